/*
 * Drives the live page's tool-bar panels against a local RecorderServer, then checks what reaches
 * the device and what the views show. Each test first calls LiveViewTest.addDeviceAndPreview to
 * add the server as a device. It waits until the windows draw their channels, then clicks a tool
 * button found by its icon and works the panel that opens. Results are read back from the server
 * (PTZ commands, channel colour, alarm output states) and from the decoder state kept by
 * ShadowH264Decode. The server is started before each test and stopped after it, once the app
 * process has been ended.
 */
package video.dvc.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.mediacodec.H264Decode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.RecorderServer;
import standin.ShadowH264Decode;
import unnamed.AlarmOutView;
import unnamed.FishEyeModelPanel;
import unnamed.LiveColorView;
import unnamed.LiveVideoView;
import unnamed.LiveVideoView2;
import unnamed.PlaybackManager;
import unnamed.PlaybackSeekBar;
import unnamed.TitleBarHelper;
import unnamed.VideoRenderView;

/**
 * Issue 7 jobs 3-5: PTZ, manual alarm output, fisheye and picture colour from the live page's tool bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class LiveControlTest {

    /**
     * Drives the app's activities for one test; stopRecorder ends its process before the server
     * stops.
     */
    private final AppHost host = new AppHost();
    private RecorderServer recorder;

    @Before
    public void startRecorder() throws Exception {
        // A new server for every test, built with the password the add-device form types, so
        // recorded commands, colours and alarm outputs never carry over between tests.
        recorder = new RecorderServer(LiveViewTest.PASSWORD, 7);
        recorder.start();
    }

    @After
    public void stopRecorder() {
        host.endProcess();
        recorder.stop();
    }

    /**
     * Turns each recorded int[4] command into "a,b,c,d", because arrays compare by identity and
     * List.equals and contains can only match them as strings. The server's list holds every
     * command since it started, in arrival order.
     */
    private static List<String> commands(RecorderServer recorder) {
        List<String> list = new ArrayList<String>();
        for (int[] c : recorder.getPtzCommands()) {
            list.add(c[0] + "," + c[1] + "," + c[2] + "," + c[3]);
        }
        return list;
    }

    /**
     * Builds a two-finger event with both pointers on the horizontal line through (cx, cy), at cx
     * - spread and cx + spread, so the fingers are 2 * spread apart; spread 20 puts them 40 px
     * apart and spread 100 puts them 200 px apart.
     */
    private static MotionEvent twoFingers(int action, float spread, float cx, float cy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -spread : spread);
            coords[i].y = cy;
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Pointer count 2, then meta and button state 0, x and y precision 1, and device id, edge
        // flags, source and flags all 0; down time and event time are the same instant.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Job 3: a finger held on the top of the pad turns the camera up until lifted; a pinch apart zooms in. */
    @Test
    public void ptzPadSendsTheCommandsToTheDevice() throws Exception {
        PlaybackManager grid = LiveViewTest.addDeviceAndPreview(host, recorder);
        LiveViewTest.waitFor("pictures", () -> LiveViewTest.showsChannels(grid, 4));

        host.click(LiveViewTest.toolButton(host, R.drawable.cfg_ptz));
        LiveVideoView2 pad = host.findView(LiveVideoView2.class);
        assertNotNull("no PTZ pad", pad);
        // Taps the horizontal middle at one eighth of the height, in the top part of the pad;
        // press and lift together must yield exactly two commands.
        host.tap(pad, pad.getWidth() / 2f, pad.getHeight() / 8f);
        LiveViewTest.waitFor("up and stop", () -> commands(recorder).size() == 2);
        // Exact equality also proves that nothing else was sent for the tap.
        assertEquals(List.of("0,1,0,4", "0,0,0,4"), commands(recorder));

        float cx = pad.getWidth() / 2f;
        float cy = pad.getHeight() / 2f;
        // The second finger (pointer index 1, put into the action through
        // ACTION_POINTER_INDEX_SHIFT) goes down 40 px from the first. The move spreads them to 200
        // px and the same finger lifts, which makes a pinch apart.
        pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, cx, cy));
        pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, cx, cy));
        pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, cx, cy));
        // Runs what the gesture posted on the main looper before the server is polled.
        host.settle();
        // The server's list is cumulative, so after the tap's two commands the pinch must bring
        // the total to exactly four, and only entries 2 and 3 are checked.
        LiveViewTest.waitFor("zoom in and stop", () -> commands(recorder).size() == 4);
        assertEquals(List.of("0,9,0,4", "0,0,0,4"), commands(recorder).subList(2, 4));
    }

    /** Job 3: the PTZ panel lists the device's presets; tapping one sends the camera there. */
    @Test
    public void ptzPanelCallsAPresetOfTheDevice() throws Exception {
        PlaybackManager grid = LiveViewTest.addDeviceAndPreview(host, recorder);
        LiveViewTest.waitFor("pictures", () -> LiveViewTest.showsChannels(grid, 1));

        host.click(LiveViewTest.toolButton(host, R.drawable.cfg_ptz));
        TitleBarHelper panel = host.findView(TitleBarHelper.class);
        assertNotNull("no PTZ panel", panel);
        // The presets control is looked up by its numeric id inside the panel and tapped at its
        // centre.
        View presets = panel.findViewById(4099);
        host.tap(presets, presets.getWidth() / 2f, presets.getHeight() / 2f);
        // The list comes from the device over the network, so each poll settles the looper before
        // looking for the text.
        LiveViewTest.waitFor("presets listed", () -> {
            host.settle();
            return host.findText("Preset2") != null;
        });
        host.click(host.findText("Preset2"));
        // Uses contains rather than equality, so other commands the panel sends before or after do
        // not fail the test.
        LiveViewTest.waitFor("go to preset 2", () -> commands(recorder).contains("0,16,2,4"));
    }

    /** The colour panel shows the channel's colour; a saved change is kept by the device and read back. */
    @Test
    public void colorPanelSavesTheChannelColor() throws Exception {
        PlaybackManager grid = LiveViewTest.addDeviceAndPreview(host, recorder);
        LiveViewTest.waitFor("pictures", () -> LiveViewTest.showsChannels(grid, 1));
        // Kept because the same button is clicked three times below.
        View colorButton = LiveViewTest.toolButton(host, R.drawable.ipc_camera_color);

        host.click(colorButton);
        LiveColorView panel = host.findView(LiveColorView.class);
        assertNotNull("no colour panel", panel);
        // The panel first shows the value read from the device for channel 0; "50" appearing means
        // that read has finished.
        LiveViewTest.waitFor("brightness 50 shown", () -> {
            host.settle();
            return host.findText("50") != null;
        });
        PlaybackSeekBar slider = (PlaybackSeekBar) AppHost.first(panel, v -> v instanceof PlaybackSeekBar);
        // A tap one pixel inside the right end moves the slider to the far end of its range.
        host.tap(slider, slider.getWidth() - 1, slider.getHeight() / 2f);
        host.click(host.findText(LiveViewTest.text(R.string.Configure_Alarm_AreaSet_Save)));
        // The packed colour int on the server changes only after the save button sends it.
        LiveViewTest.waitFor("saved on the device", () -> recorder.getChannelColor(0) == 0x64323232);

        // Two clicks close the panel and open it again, so the "100" awaited below must be read
        // back from the device after saving, not left over from the slider.
        host.click(colorButton);
        host.click(colorButton);
        LiveViewTest.waitFor("brightness 100 read back", () -> {
            host.settle();
            return host.findText("100") != null;
        });
    }

    /** Job 4: the popup lists the device's alarm outputs; switching one on reaches the device and shows. */
    @Test
    public void alarmOutPopupSwitchesAnOutputOfTheDevice() throws Exception {
        // Set before the device is added, so the device reports two alarm outputs from the start.
        recorder.setAlarmOutputs(2);
        PlaybackManager grid = LiveViewTest.addDeviceAndPreview(host, recorder);
        LiveViewTest.waitFor("pictures", () -> LiveViewTest.showsChannels(grid, 1));

        host.click(LiveViewTest.toolButton(host, R.drawable.alarm_white_with_shadow));
        AlarmOutView popup = host.findView(AlarmOutView.class);
        assertNotNull("no alarm out popup", popup);
        LiveViewTest.waitFor("outputs listed", () -> {
            host.settle();
            return host.findText("Out2") != null;
        });
        assertNotNull(host.findText("Out1"));

        // Each output's name and its toggle share a row view, so the toggle is found from the
        // name's parent.
        View row = (View) host.findText("Out2").getParent();
        View toggle = row.findViewById(R.id.tvNvrTrigger);
        // The toggle starts unselected, so the click has to switch it on.
        assertTrue(!toggle.isSelected());
        host.click(toggle);
        // Index 1 of the server's state array is the second output; the first must stay false.
        LiveViewTest.waitFor("output 2 on", () -> recorder.getAlarmOutState()[1]);
        assertArrayEquals(new boolean[] {false, true}, recorder.getAlarmOutState());
        // Looks the row up afresh on each poll and waits until its toggle is selected.
        LiveViewTest.waitFor("popup shows output 2 on", () -> {
            host.settle();
            TextView name = host.findText("Out2");
            return name != null && ((View) name.getParent()).findViewById(R.id.tvNvrTrigger).isSelected();
        });
        ListView list = (ListView) AppHost.first(popup, v -> v instanceof ListView);
        // One row per output the device reports.
        assertEquals(2, list.getAdapter().getCount());
    }


    /** Job 5: the fisheye panel's mode buttons switch the selected window's renderer. */
    @Test
    public void fishEyePanelSwitchesTheRenderMode() throws Exception {
        PlaybackManager grid = LiveViewTest.addDeviceAndPreview(host, recorder);
        LiveViewTest.waitFor("pictures", () -> LiveViewTest.showsChannels(grid, 4));
        // The selected window at this point; the fisheye panel acts on it.
        LiveVideoView window = grid.getSelectedPlayer();
        VideoRenderView render = (VideoRenderView) AppHost.first(window, v -> v instanceof VideoRenderView);
        // The decoder is read from the render view's private field, so its shadow state can show
        // which render mode reached the decoder.
        H264Decode decoder = ReflectionHelpers.getField(render, "decoder");

        host.click(LiveViewTest.toolButton(host, R.drawable.fish_eye_normal));
        FishEyeModelPanel panel = host.findView(FishEyeModelPanel.class);
        assertNotNull("no fisheye panel", panel);
        // The mode buttons are found by numeric ids inside the panel. The window's render model
        // changes on the click itself, while the decoder picks it up on another thread, hence the
        // wait.
        host.click(panel.findViewById(2));
        assertEquals(2, window.getRenderModel());
        LiveViewTest.waitFor("cylinder drawn", () -> ShadowH264Decode.stateOf(decoder).renderMode == 2);
        host.click(panel.findViewById(3));
        LiveViewTest.waitFor("wall drawn", () -> ShadowH264Decode.stateOf(decoder).renderMode == 3);

        // Clicking the view with id 7 must leave the panel INVISIBLE.
        host.click(panel.findViewById(7));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }
}
