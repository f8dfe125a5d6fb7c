/*
 * Drives the app from first start through adding a local RecorderServer as a device. It then
 * checks the live page's windows, split and paging, channel swap, close-all and the way into
 * remote playback. It also holds the helpers the other live tests call: waitFor pumps the main
 * looper while the server and decode threads run, addDeviceAndPreview fills the add-device form,
 * toolButton finds a tool-bar button by its icon, and readChannel reads the channel label from a
 * picture. Window content is checked through the decoder state ShadowH264Decode keeps and through
 * each window's visible texts. Stopped channels and open streams are set and read directly on the
 * server.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.mediacodec.H264Decode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RecorderServer;
import standin.ShadowH264Decode;
import unnamed.LiveVideoView;
import unnamed.LiveView;
import unnamed.PlaybackManager;
import unnamed.PlaybackView2;
import unnamed.VideoRenderView;

/**
 * Issue 6: the live page with a device on the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class LiveViewTest {
    /**
     * Shared with the other live tests: the server is built with it and addDeviceAndPreview types
     * it into the form.
     */
    static final String PASSWORD = "live123";

    private final AppHost host = new AppHost();
    private RecorderServer recorder;

    @Before
    public void startRecorder() throws Exception {
        recorder = new RecorderServer(PASSWORD, 7);
        recorder.start();
    }

    @After
    public void stopRecorder() {
        host.endProcess();
        recorder.stop();
    }

    static String text(int id) {
        // Resolves a string resource, so assertions follow the app's current texts rather than
        // fixed literals.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets the main looper run about as fast as real time while real threads work, until condition. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds, each advancing the main looper by 10 ms and sleeping 10 ms of real
        // time for the other threads. That gives about 15 s of looper time before giving up, and
        // the condition is checked before every round.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // still passes; otherwise the message names what was awaited.
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    private static void type(AppHost host, int hint, String value) {
        // Finds the first EditText in the top activity's window whose hint equals the given string
        // resource, so fields are located by hint, not by id.
        View edit = AppHost.first(host.top().getWindow().getDecorView(), v -> v instanceof EditText
                && ((EditText) v).getHint() != null && text(hint).equals(((EditText) v).getHint().toString()));
        assertNotNull("no field " + text(hint), edit);
        ((EditText) edit).setText(value);
    }

    /** First start: agree, then add the recorder on the add-device page and preview it. */
    static PlaybackManager addDeviceAndPreview(AppHost host, RecorderServer recorder) throws InterruptedException {
        // Starts the app and accepts the first-start agreement, after which the add-device fields
        // are filled.
        host.launch();
        host.click(host.findText(text(R.string.Log_Crash_UserAgrement_Agrement)));
        // The device address is the server's HTTP port on the loopback address, written as
        // host:port.
        type(host, R.string.GesturePsw_My_Device, "127.0.0.1:" + recorder.getHttpPort());
        type(host, R.string.Guide_Device_Name, "Shop");
        type(host, R.string.Configure_Account_Password_Username, "admin");
        type(host, R.string.GesturePassword_Forget_Account_Password, PASSWORD);
        // The button labelled with the preview string submits the form and opens the live page.
        host.click(host.findText(text(R.string.Configure_PTZ_Advanced_Cruise_Preview)));
        waitFor("live page", () -> host.findView(LiveView.class) != null);
        // Runs what the live page posted at start before the grid is returned.
        host.settle();
        return host.findView(PlaybackManager.class);
    }

    /**
     * Looks only at direct children and returns the first of the type, or null.
     */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /** The channel number drawn in the picture the window shows, or -1. */
    static int channelShown(LiveVideoView window) {
        VideoRenderView render = child(window, VideoRenderView.class);
        // The decoder is a private field of the render view; its shadow state holds the last
        // picture shown.
        H264Decode decoder = ReflectionHelpers.getField(render, "decoder");
        ShadowH264Decode.State state = ShadowH264Decode.stateOf(decoder);
        // No state or no picture yet means the window has shown nothing, which counts as -1.
        if (state == null || state.shown == null) {
            return -1;
        }
        return readChannel(state.shown);
    }

    // the stand-in's 3x5 glyphs of "CH" and the digits, one row per 3 bits
    private static final String GLYPHS = "CH0123456789";
    /**
     * Each row value is a 3-bit mask read left to right: bit 4 is the left column and bit 1 the
     * right one.
     */
    private static final int[][] FONT = {{7, 4, 4, 4, 7}, {5, 5, 7, 5, 5}, {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7},
            {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1},
            {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** Reads "CHn" (n < 100) where the stand-in draws it in white in the middle of the picture; -1 if absent. */
    static int readChannel(ShadowH264Decode.Image image) {
        for (int length = 3; length <= 4; length++) {
            // Tries "CHn" (3 glyphs), then "CHnn" (4). Each glyph takes 4 cells across (3 plus a
            // gap) and 5 down, and scale is the cell size in pixels. For a 640x480 picture and
            // length 3: scale = min(40, 49) = 40, left = (640 - 480) / 2 = 80, top = (480 - 200) /
            // 2 = 140.
            int scale = Math.min(image.height / 12, image.width / (4 * length + 1));
            int left = (image.width - length * 4 * scale) / 2;
            int top = (image.height - 5 * scale) / 2;
            StringBuilder text = new StringBuilder();
            for (int g = 0; g < length; g++) {
                for (int k = 0; k < FONT.length; k++) {
                    boolean match = true;
                    for (int cell = 0; cell < 15 && match; cell++) {
                        int row = cell / 3;
                        int col = cell % 3;
                        // Samples the centre of each cell; in the example, row 0 column 0 of the
                        // first glyph is read at x = 80 + 20 = 100, y = 140 + 20 = 160.
                        int c = image.argb[(top + row * scale + scale / 2) * image.width + left + (4 * g + col) * scale + scale / 2];
                        // A cell counts as lit when its green byte is above 160, and that must
                        // agree with the glyph's bit, where 4 >> col gives 4, 2 and 1 for columns
                        // 0, 1 and 2.
                        match = (((c >> 8) & 0xff) > 160) == ((FONT[k][row] & (4 >> col)) != 0);
                    }
                    // The first glyph whose 15 cells all agree wins; if none does, nothing is
                    // appended and the length check below rejects this try.
                    if (match) {
                        text.append(GLYPHS.charAt(k));
                        break;
                    }
                }
            }
            // Only a full match that begins with "CH" is read; the digits after it give the
            // channel number.
            if (text.length() == length && text.toString().startsWith("CH")) {
                return Integer.parseInt(text.substring(2));
            }
        }
        return -1;
    }

    private static List<String> windowTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips invisible or gone views together with all their children, so hidden overlays add
        // no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a window with only empty labels gives an empty list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the middle of a view, as a finger does, and lets a single tap be confirmed. */
    private void tap(View view) {
        int[] at = new int[2];
        // The view's position in the window plus half its size gives its centre in window
        // coordinates, which is what the top activity dispatches.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Sent to the top activity, so the whole view tree routes it like a real touch; the up
        // comes 50 ms after the down.
        host.top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.top().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /** A button of the live page's tool bar, by its icon. */
    static View toolButton(AppHost host, int icon) {
        // Matches ImageViews under the live page by the resource id their drawable was created
        // from, as recorded by Robolectric's drawable shadow, and returns the first one.
        View button = AppHost.first(host.findView(LiveView.class), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == icon);
        assertNotNull("no tool button", button);
        return button;
    }


    private static List<Integer> shownWindows(PlaybackManager grid) {
        List<Integer> shown = new ArrayList<Integer>();
        // Checks the first 16 players, so the grid must hold at least 16.
        for (int i = 0; i < 16; i++) {
            if (grid.getPlayer(i).getVisibility() == View.VISIBLE) {
                shown.add(i);
            }
        }
        return shown;
    }

    static boolean showsChannels(PlaybackManager grid, int windows) {
        for (int i = 0; i < windows; i++) {
            // Window i must show channel i + 1; the first mismatch, including -1 for no picture,
            // returns false.
            if (channelShown(grid.getPlayer(i)) != i + 1) {
                return false;
            }
        }
        return true;
    }

    private String windowName(int channel) {
        // "Shop" is the device name addDeviceAndPreview types; the label joins device name,
        // channel string and number with colons.
        return "Shop:" + text(R.string.Configure_Alarm_Trigger_Ptz_Channel) + ":" + channel;
    }

    /** Job 1: the device manager's play button opens the device's channels, one a window. */
    @Test
    public void deviceManagerPlaysEachChannelInItsWindow() throws Exception {
        addDeviceAndPreview(host, recorder);
        // Index 3 is channel 4, stopped after the first preview, so it sends nothing when the
        // channels are opened again.
        recorder.setChannelStopped(3, true);
        host.back();
        // The clickable row is the parent of the label text.
        host.click((View) host.findText(text(R.string.LiveView_Device_Manager)).getParent());
        host.click(host.top().findViewById(R.id.iv_device_manager_play));
        waitFor("live page", () -> host.findView(LiveView.class) != null);
        PlaybackManager grid = host.findView(PlaybackManager.class);

        waitFor("pictures of channels 1-3", () -> showsChannels(grid, 3));
        for (int i = 0; i < 3; i++) {
            assertEquals(List.of(windowName(i + 1)), windowTexts(grid.getPlayer(i)));
        }
        // The fourth window gets no picture but still shows its name.
        assertEquals(-1, channelShown(grid.getPlayer(3)));
        assertEquals(List.of(windowName(4)), windowTexts(grid.getPlayer(3)));

        // channel 4 sends nothing: after 30 s its window says so (the others' frames keep coming)
        for (int i = 0; i < 30; i++) {
            // Looper time moves 1 s per round while real time moves only 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // windowTexts skips hidden labels, so the no-data text counts only once it is visible.
        assertEquals(List.of(windowName(4), text(R.string.VideoView_Info_No_Data)), windowTexts(grid.getPlayer(3)));
        assertEquals(List.of(windowName(1)), windowTexts(grid.getPlayer(0)));
    }

    /** Job 2: split, page, a channel swapped into a window from the channel panel, close all. */
    @Test
    public void splitPageSwapAndCloseAll() throws Exception {
        // Set before the device is added, so it reports 16 channels and the grid opens with 9
        // windows.
        recorder.setChannelCount(16);
        PlaybackManager grid = addDeviceAndPreview(host, recorder);
        assertEquals(9, grid.getPlayerCount());
        waitFor("pictures of channels 1-9", () -> showsChannels(grid, 9));

        // The same split button steps through the layouts: 16 windows, then one, and after paging,
        // four.
        View split = toolButton(host, R.drawable.fullscreen_selector);
        host.click(split);
        assertEquals(16, grid.getPlayerCount());
        assertEquals(16, shownWindows(grid).size());
        host.click(split);
        assertEquals(List.of(0), shownWindows(grid));
        // The server's open-stream map is keyed by channel index; with only one window shown, key
        // 0 must read 0.
        waitFor("main stream", () -> recorder.getOpenStreams().get(0) == 0);

        // Paging in the one-window layout moves to window index 1, which shows channel 2.
        host.click(host.top().findViewById(R.id.iv_TurnNext));
        assertEquals(List.of(1), shownWindows(grid));
        assertEquals(2, channelShown(grid.getPlayer(1)));
        host.click(split);
        // Splitting from there shows windows 0 to 3.
        assertEquals(List.of(0, 1, 2, 3), shownWindows(grid));

        // Tapping window 2 selects it, and the "10" tapped next is in the channel panel.
        tap(grid.getPlayer(2));
        TextView ten = host.findText("10");
        tap(ten);
        waitFor("channel 10 in window 3", () -> channelShown(grid.getPlayer(2)) == 10);
        assertEquals(List.of(windowName(10)), windowTexts(grid.getPlayer(2)));
        // The swap drops the stream of channel index 2 that window 2 had before.
        waitFor("stream of channel 3 closed", () -> !recorder.getOpenStreams().containsKey(2));

        host.click(host.top().findViewById(R.id.iv_CloseAllVideo));
        for (int i = 0; i < 16; i++) {
            // Every player is detached from its channel, shown by index -1.
            assertEquals(-1, grid.getPlayer(i).getPlayerIndex());
        }
        waitFor("streams closed", () -> recorder.getOpenStreams().isEmpty());
        for (int i = 0; i < 4; i++) {
            // Windows without a channel show no text at all.
            assertEquals(List.of(), windowTexts(grid.getPlayer(i)));
        }
    }

    /** Job 3: remote playback from the main menu, and of the selected window's channel from the live page. */
    @Test
    public void remotePlaybackOpensFromTheMenuAndTheLivePage() throws Exception {
        addDeviceAndPreview(host, recorder);
        host.back();
        // Back leaves the live page for the main menu.
        assertNull(host.findView(LiveView.class));
        host.click((View) host.findText(text(R.string.Playback_Remote)).getParent());
        PlaybackView2 page = host.findView(PlaybackView2.class);
        assertNotNull("no playback page", page);
        // The page's private playbackMode flag, read by reflection, must be true from both
        // entries.
        assertTrue(ReflectionHelpers.<Boolean>getField(page, "playbackMode"));
        host.back();
        // Two backs return to the main menu with the playback page gone.
        host.back();
        assertNull(host.findView(PlaybackView2.class));

        // Opens the live view from the main menu's row; channels 1 to 4 must draw again.
        host.click((View) host.findText(text(R.string.Configure_Account_User_Liveview)).getParent());
        PlaybackManager grid = host.findView(PlaybackManager.class);
        waitFor("pictures of channels 1-4", () -> showsChannels(grid, 4));
        host.click(toolButton(host, R.drawable.instant_listener_playback));
        page = host.findView(PlaybackView2.class);
        assertNotNull("no playback page", page);
        assertNull(host.findView(LiveView.class));
        assertTrue(ReflectionHelpers.<Boolean>getField(page, "playbackMode"));
        // The page gets the device id, which is the host:port address typed when adding the
        // device, and an event-type list holding only 0.
        assertEquals("127.0.0.1:" + recorder.getHttpPort(), ReflectionHelpers.getField(page, "deviceId"));
        assertEquals(List.of(0), ReflectionHelpers.getField(page, "eventTypes"));
        // Leaving the live page closes all its streams on the server.
        waitFor("live streams closed", () -> recorder.getOpenStreams().isEmpty());
    }
}
