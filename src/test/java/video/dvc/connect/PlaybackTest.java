package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.BigImageActivity;
import com.beldevo.network.RecorderInterface;
import com.beldevo.network.ZoomImageView;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.weeklib.CalendarView;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import standin.RecorderServer;
import standin.ShadowH264Decode;
import unnamed.AppConfig;
import unnamed.BackupTimePopup;
import unnamed.DateBar;
import unnamed.DeviceInfo;
import unnamed.LiveVideoView;
import unnamed.PlaybackManager;
import unnamed.PlaybackRecords;
import unnamed.PlaybackView2;
import unnamed.TimeSegment;
import unnamed.VideoRenderView;

/**
 * Issue 8: remote playback against the recorder stand-in, and local recordings from the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class PlaybackTest {
    private static final String PASSWORD = "play123";

    private static final List<String> TODAY = Arrays.asList("600-1200:2", "1800-2100:1");

    private final AppHost host = new AppHost();
    private RecorderServer recorder;

    @Before
    public void startRecorder() throws Exception {
        // a phone with room for recordings
        ShadowStatFs.registerStats("/", 1 << 22, 1 << 21, 1 << 21);
        startRecorder(10);
    }

    /** The recorder of a family (server type), with its recordings. */
    private void startRecorder(int family) throws Exception {
        recorder = new RecorderServer(PASSWORD, family);
        // channel 1: two recordings three days back (motion at 10:00, schedule at 11:00), two today
        // (schedule at 00:10, manual at 00:30)
        recorder.addRecording(0, midnight(-3) + 36000, midnight(-3) + 36300, 4);
        recorder.addRecording(0, midnight(-3) + 39600, midnight(-3) + 40200, 2);
        recorder.addRecording(0, midnight(0) + 600, midnight(0) + 1200, 2);
        recorder.addRecording(0, midnight(0) + 1800, midnight(0) + 2100, 1);
        // channel 2: half an hour of schedule recording from 00:10 today
        recorder.addRecording(1, midnight(0) + 600, midnight(0) + 2400, 2);
        recorder.start();
    }

    @After
    public void stopAll() {
        host.endProcess();
        recorder.stop();
    }



    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.idle();
        }
        assertTrue("timed out: " + what + " " + host.texts(), condition.getAsBoolean());
    }

    /** First start (agreement, guide skipped), the recorder stored as the add-device page stores it, the next start. */
    private void startWithDevice() throws InterruptedException {
        host.launch();
        host.click(host.shown(R.string.Log_Crash_UserAgrement_Agrement));
        host.click((View) host.shown(R.string.Guide_Skip).getParent());
        String address = "127.0.0.1:" + recorder.getHttpPort();
        DeviceInfo info = new DeviceInfo();
        info.name = "Shop";
        info.address = address;
        info.userName = "admin";
        info.password = PASSWORD;
        AppConfig.deviceManager.addSpareItem(address, "Shop", "admin", PASSWORD);
        AppConfig.deviceManager.addDevice(info);
        AppConfig.deviceManager.saveDeviceList(false);
        host.closeAll();
        host.launch();
        waitFor("device online", () -> recorder.getSessionCount() > 0);
    }

    /** Midnight (epoch seconds) of today plus days. */
    private static long midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000;
    }

    /** The main menu's remote playback row; its two first-use guides are read and closed. */
    private PlaybackView2 openPlayback() throws InterruptedException {
        startWithDevice();
        host.click((View) host.shown(R.string.Playback_Remote).getParent());
        PlaybackView2 page = host.findView(PlaybackView2.class);
        assertNotNull("no playback page " + host.texts(), page);
        host.click(host.shown(R.string.Instant_Konw));
        host.click(host.shown(R.string.Instant_Konw));
        return page;
    }

    /** The channel button opens the channel panel; a channel number there is tapped. */
    private void pickChannel(String number) {
        host.click(host.shown(R.string.Help_Man_Sel_Channel));
        TextView channel = host.findText(number);
        assertNotNull("no channel " + number + " in " + host.texts(), channel);
        host.tap(channel, channel.getWidth() / 2f, channel.getHeight() / 2f);
    }

    /**
     * The recordings the timeline draws, "start-end:type" in seconds from its day's midnight: those
     * it holds that have a bit of its record type filter (-1 all).
     */
    private static List<String> segments(PlaybackView2 page) {
        PlaybackTimeBar bar = ReflectionHelpers.getField(page, "timeBar");
        List<TimeSegment> list = ReflectionHelpers.getField(bar, "segments");
        int filter = ReflectionHelpers.getField(bar, "eventType");
        List<String> shown = new ArrayList<String>();
        for (TimeSegment segment : list) {
            if (filter == -1 || (segment.type & filter) != 0) {
                shown.add(segment.startTime + "-" + segment.endTime + ":" + segment.type);
            }
        }
        return shown;
    }

    @Test
    public void calendarMarksRecordDaysAndADayShowsItsRecordingsOnTheTimeline() throws Exception {
        PlaybackView2 page = openPlayback();
        pickChannel("01");
        waitFor("today's recordings", () -> segments(page).equals(TODAY));
        assertTrue(recorder.getPlaybacks().containsValue(0));

        host.click(host.shown(R.string.Help_Man_Sel_Date));
        DateBar popup = ReflectionHelpers.getField(page, "calendarPopup");
        assertTrue(popup.isShowing());
        CalendarView month = ReflectionHelpers.getField(popup, "calendarView");
        Set<Long> marked = ReflectionHelpers.getField(month, "eventDays");
        assertEquals(new HashSet<Long>(Arrays.asList(dayKey(midnight(-3)), dayKey(midnight(0)))), marked);

        // the day three days back, in the month grid (a Sunday-first week per row)
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(midnight(-3) * 1000);
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            host.click(textIn(popup.getContentView(), "<"));
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.DAY_OF_MONTH, 1 - first.get(Calendar.DAY_OF_WEEK));
        int index = (int) Math.round((day.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0);
        float cell = month.getWidth() / 7f;
        float row = month.getHeight() / 7f;
        host.tap(month, cell * (index % 7 + 0.5f), row * (index / 7 + 1.5f));
        assertFalse(popup.isShowing());
        waitFor("the day's recordings", () -> segments(page).equals(Arrays.asList("36000-36300:4", "39600-40200:2")));
    }

    /** The TextView under root showing exactly text, or null. */
    private static TextView textIn(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = textIn(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The number of pictures the window has drawn, and the channel number in the last one (-1: none). */
    private static int[] picture(LiveVideoView window) {
        ShadowH264Decode.State state = ShadowH264Decode.stateOf(ReflectionHelpers.getField(child(window), "decoder"));
        return state == null ? new int[] {0, -1} : new int[] {state.drawCount, state.shown == null ? -1 : readChannel(state.shown)};
    }

    private static VideoRenderView child(LiveVideoView window) {
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof VideoRenderView) {
                return (VideoRenderView) window.getChildAt(i);
            }
        }
        return null;
    }

    // the stand-in's 3x5 digits, one row per 3 bits
    private static final int[][] DIGITS = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7},
            {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The digit of "CHn" where the stand-in draws it. */
    private static int readChannel(ShadowH264Decode.Image image) {
        int scale = Math.min(image.height / 12, image.width / 13);
        int left = (image.width - 12 * scale) / 2 + 8 * scale;
        int top = (image.height - 5 * scale) / 2;
        for (int d = 0; d < DIGITS.length; d++) {
            boolean match = true;
            for (int row = 0; row < 5 && match; row++) {
                for (int col = 0; col < 3 && match; col++) {
                    int c = image.argb[(top + row * scale + scale / 2) * image.width + left + col * scale + scale / 2];
                    match = (((c >> 8) & 0xff) > 160) == ((DIGITS[d][row] & (4 >> col)) != 0);
                }
            }
            if (match) {
                return d;
            }
        }
        return -1;
    }

    /** Lets real time pass (the stand-in streams) while the main looper runs. */
    private void pass(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            host.idle();
        }
    }

    /** A finger drags along the view, through its window, from x1 to x2 of the view at half its height. */
    private void swipe(View view, float x1, float x2) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        float y = at[1] + view.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x1, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, at[0] + x1 + (x2 - x1) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, at[0] + x2, y, 0));
        host.settle();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playPauseStepResumeSpeedSeekAndTheEventFilter() throws Exception {
        PlaybackView2 page = openPlayback();
        pickChannel("01");
        host.click(host.shown(R.string.Help_Man_Sel_Channel));
        LiveVideoView window = ((PlaybackManager) ReflectionHelpers.getField(page, "playbackManager")).getSelectedPlayer();
        // the recorded picture of channel 1, from the playback stream (no live stream is open)
        waitFor("the recorded picture", () -> picture(window)[0] > 3 && picture(window)[1] == 1);
        assertTrue(recorder.getOpenStreams().isEmpty());
        assertFalse(recorder.getPlaybacks().isEmpty());

        // pause: the picture stands; a step shows the next frame (200 ms on); play goes on
        View play = page.findViewById(4096);
        host.click(play);
        long paused = window.getCurrentTimestamp();
        pass(1000);
        assertEquals(paused, window.getCurrentTimestamp());
        View step = page.findViewById(4099);
        host.tap(step, step.getWidth() / 2f, step.getHeight() / 2f);
        waitFor("the next frame", () -> window.getCurrentTimestamp() == paused + 200000);
        pass(500);
        assertEquals(paused + 200000, window.getCurrentTimestamp());
        host.click(play);
        waitFor("playing again", () -> window.getCurrentTimestamp() > paused + 1000000);

        // fast forward, then back to normal speed
        View forward = page.findViewById(4098);
        host.click(forward);
        assertEquals(R.drawable.playback_forward_click, background(forward));
        long fast = window.getCurrentTimestamp();
        waitFor("playing fast", () -> window.getCurrentTimestamp() > fast + 600000);
        host.click(forward);
        assertEquals(4608, window.getPlayMode());

        // drag the timeline to 00:31, inside the manual recording: it plays from there
        PlaybackTimeBar bar = ReflectionHelpers.getField(page, "timeBar");
        assertTrue(bar.isShown() && bar.getHeight() > 0);
        float middle = bar.getWidth() / 2f;
        swipe(bar, middle, middle - (1860 - bar.getProgress()) * bar.getWidth() / 21600f);
        waitFor("played from the new time", () -> window.getCurrentTimestamp() / 1000000 >= midnight(0) + 1800
                && window.getCurrentTimestamp() / 1000000 < midnight(0) + 2100 && picture(window)[1] == 1);

        // the record type filter: only manual recordings stay on the timeline
        host.click(host.shown(R.string.Remote_Playback_Select_Record_Type_Btn));
        PopupWindow filter = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "eventPopup"), "popupWindow");
        assertTrue(filter.isShowing());
        View list = filter.getContentView();
        host.click(textIn(list, host.text(R.string.Playback_Event_UnSel_All)));
        host.click((View) textIn(list, host.text(R.string.Configure_NVMS_Basic_Manaul)).getParent());
        host.click(list.findViewById(R.id.tvOk));
        waitFor("manual recordings only", () -> segments(page).equals(Arrays.asList("1800-2100:1")));
    }

    @Test
    public void aFamilySixRecorderPlaysFastForwardAndBackwardThroughTimeControl() throws Exception {
        recorder.stop();
        startRecorder(6);
        PlaybackView2 page = openPlayback();
        pickChannel("01");
        host.click(host.shown(R.string.Help_Man_Sel_Channel));
        LiveVideoView window = ((PlaybackManager) ReflectionHelpers.getField(page, "playbackManager")).getSelectedPlayer();
        waitFor("the recorded picture", () -> picture(window)[0] > 3 && picture(window)[1] == 1);
        Integer stream = Integer.valueOf(window.getChannelId());
        assertEquals(Integer.valueOf(0), recorder.getPlaybackFlags().get(stream));

        // fast forward: the recorder sends the stream's key frames only, and the picture runs ahead
        host.click(page.findViewById(4098));
        long ahead = window.getCurrentTimestamp() + 20000000;
        waitFor("fast forward", () -> Integer.valueOf(2).equals(recorder.getPlaybackFlags().get(stream)));
        waitFor("playing fast", () -> window.getCurrentTimestamp() > ahead && picture(window)[1] == 1);

        // rewind: key frames, last first, from where it was back to the start of the recording
        host.click(page.findViewById(4097));
        long back = window.getCurrentTimestamp();
        waitFor("rewind", () -> Integer.valueOf(3).equals(recorder.getPlaybackFlags().get(stream)));
        waitFor("playing backwards", () -> window.getCurrentTimestamp() < back - 6000000
                && window.getCurrentTimestamp() >= (midnight(0) + 600) * 1000000L && picture(window)[1] == 1);
    }

    @Test
    public void thePageTurnsToLandscapeAndBackWithItsTimelineAndControls() throws Exception {
        PlaybackView2 page = openPlayback();
        pickChannel("01");
        host.click(host.shown(R.string.Help_Man_Sel_Channel));
        waitFor("today's recordings", () -> segments(page).equals(TODAY));
        LiveVideoView window = ((PlaybackManager) ReflectionHelpers.getField(page, "playbackManager")).getSelectedPlayer();
        PlaybackTimeBar bar = ReflectionHelpers.getField(page, "timeBar");
        View play = page.findViewById(4096);

        // the phone turns: the picture fills the screen; a tap on it brings up the controls, with
        // the timeline at the right of the bottom row
        host.top().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.settle();
        assertTrue(page.getWidth() > page.getHeight());
        assertEquals(page.getWidth(), window.getWidth());
        assertFalse(bar.isShown() || play.isShown());
        host.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        assertTrue(bar.isShown() && play.isShown());
        assertEquals(page.getWidth() * 3 / 5, bar.getWidth());

        // and back upright: the timeline under the picture again, with today's recordings
        host.top().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.settle();
        assertTrue(page.getHeight() > page.getWidth());
        assertTrue(bar.isShown() && bar.getHeight() > 0 && play.isShown());
        assertEquals(page.getWidth(), bar.getWidth());
        assertEquals(TODAY, segments(page));
    }

    /** The files below the app's folder, as paths relative to it. */
    private static Set<String> files() {
        Set<String> found = new TreeSet<String>();
        collect(new File(AppConfig.storageDir + "/" + AppConfig.appFolder), "", found);
        return found;
    }

    private static void collect(File dir, String prefix, Set<String> found) {
        File[] list = dir.listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].isDirectory()) {
                collect(list[i], prefix + list[i].getName() + "/", found);
            } else {
                found.add(prefix + list[i].getName());
            }
        }
    }

    /** The files the app added below its folder since before, ending in suffix. */
    private static List<String> added(Set<String> before, String suffix) {
        List<String> added = new ArrayList<String>();
        for (String file : files()) {
            if (!before.contains(file) && file.endsWith(suffix)) {
                added.add(file);
            }
        }
        return added;
    }

    @Test
    public void snapshotAndRecordingDuringPlaybackAreSavedLikeLiveOnes() throws Exception {
        PlaybackView2 page = openPlayback();
        pickChannel("01");
        host.click(host.shown(R.string.Help_Man_Sel_Channel));
        LiveVideoView window = ((PlaybackManager) ReflectionHelpers.getField(page, "playbackManager")).getSelectedPlayer();
        waitFor("the recorded picture", () -> picture(window)[0] > 3 && picture(window)[1] == 1);
        // a tap on the picture brings up the controls with the snapshot and record buttons
        host.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);
        View buttons = ReflectionHelpers.getField(page, "hintView");
        assertTrue(buttons.isShown());
        Set<String> before = files();

        host.click(buttons.findViewById(R.id.iv_capture_src));
        waitFor("a snapshot", () -> added(before, ".bmp").size() == 1);
        // in the device's folder, in the channel's folder, named by the time, as live snapshots are
        assertTrue(added(before, ".bmp").get(0), added(before, ".bmp").get(0).matches("[^/]+/1/\\d{4}(-\\d\\d){5}-01\\.bmp"));

        View record = buttons.findViewById(R.id.iv_record_bg);
        host.click(record);
        assertTrue(window.getRecordState());
        pass(3000);
        host.click(record);
        waitFor("a recording", () -> added(before, ".mp4").size() == 1);
        String recording = added(before, ".mp4").get(0);
        assertTrue(recording, recording.matches("[^/]+/1/\\d{4}(-\\d\\d){5}\\.mp4"));
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + recording)) {
            assertEquals(8, in.read(head));
        }
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
    }

    @Test
    public void backupOfATimeRangeIsListedWithProgressAndSavedForTheFileManager() throws Exception {
        PlaybackView2 page = openPlayback();
        pickChannel("02");
        host.click(host.shown(R.string.Help_Man_Sel_Channel));
        LiveVideoView window = ((PlaybackManager) ReflectionHelpers.getField(page, "playbackManager")).getSelectedPlayer();
        waitFor("the recorded picture", () -> picture(window)[0] > 3 && picture(window)[1] == 2);
        host.tap(window, window.getWidth() / 2f, window.getHeight() / 2f);

        // the backup button opens the backup panel on the playing day, with half an hour from
        // where it plays; pressed again it shows that span to confirm
        View backup = page.findViewById(4109);
        waitFor("the backup button", backup::isShown);
        host.click(backup);
        View panel = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "backupPanel"), "panel");
        assertNotNull(textIn(panel, "00:10:00 - 00:40:00"));
        host.click(backup);
        BackupTimePopup span = ReflectionHelpers.getField(page, "controlsHelper");
        assertTrue(span.isShowing());
        host.click(((PopupWindow) ReflectionHelpers.getField(span, "popupWindow")).getContentView().findViewById(R.id.tvOk));
        assertFalse(span.isShowing());

        Set<String> before = files();
        host.click(textIn(panel, host.text(R.string.About_Share_Donwload)));
        assertEquals(host.text(R.string.Add_Download_Task_Success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) page.findViewById(R.id.tvRedPoint)).getText().toString());

        // the task list: the running task is stopped, started again, and runs to the end
        host.click(page.findViewById(R.id.floatingBtn));
        RecyclerView list = page.findViewById(R.id.rvFilesList);
        TextView action = textIn(list, "\u25A0");
        assertNotNull(host.texts().toString(), action);
        host.click(action);
        assertEquals(PlaybackRecords.RecordStatus.RecordPause, PlaybackRecords.getInstance().getTasks().get(0).recordStatus);
        host.click(textIn(list, "\u25B6"));
        waitFor("progress", () -> rowText(list).matches(".*00:10:00 - 00:40:00   [1-9]\\d?%.*"));
        waitFor("the whole span saved", () -> rowText(list).contains("00:10:00 - 00:40:00   100%"));

        // the file lies with the channel's recordings, and the file screens are told
        List<String> saved = added(before, ".mp4");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).matches("[^/]+/2/\\d{4}(-\\d\\d){5}\\.mp4"));
        String path = AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + saved.get(0);
        boolean told = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "add.img.video".equals(intent.getAction()) && new File(path).equals(new File(intent.getStringExtra("imgPath")));
        }
        assertTrue(told);

        // a long press deletes the task; the saved file stays
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performLongClick();
        host.settle();
        assertEquals(0, list.getChildCount());
        assertTrue(PlaybackRecords.getInstance().getTasks().isEmpty());
        assertTrue(new File(path).isFile());
    }

    private static String rowText(View list) {
        StringBuilder text = new StringBuilder();
        collectTexts(list, text);
        return text.toString();
    }

    private static void collectTexts(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The grid cell of the file manager that holds the label. */
    private static View cell(TextView label) {
        View view = label;
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Two taps in quick succession on the middle of the view, to its own touch handling. */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * An older recording as the live view wrote them, an AVI through RecorderInterface: seconds
     * of a red picture from start (epoch ms), 5 frames a second, a key frame each second.
     */
    private static void writeAvi(File file, long start, int seconds) {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(5);
        Picture picture = Picture.create(352, 288, ColorSpace.YUV420J);
        Arrays.fill(picture.getPlaneData(0), (byte) (88 - 128));
        Arrays.fill(picture.getPlaneData(1), (byte) (101 - 128));
        Arrays.fill(picture.getPlaneData(2), (byte) (208 - 128));
        RecorderInterface avi = new RecorderInterface();
        avi.createAviFile(file.getAbsolutePath(), 352, 288, 5, 8000, null);
        for (int i = 0; i < 5 * seconds; i++) {
            ByteBuffer frame = encoder.encodeFrame(picture, ByteBuffer.allocate(352 * 288 * 3)).getData();
            byte[] data = new byte[frame.remaining()];
            frame.get(data);
            avi.writeVideoFrame(data, 0, data.length, (start + i * 200) * 1000L);
        }
        avi.closeWriteFile();
    }

    /** The folder where the live view keeps the recordings of the device's channel 1. */
    private File channelFolder() throws InterruptedException {
        waitFor("the device's serial number", () -> AppConfig.deviceManager.getDeviceList().get(0).serialNumber.length() > 0);
        DeviceInfo device = AppConfig.deviceManager.getDeviceList().get(0);
        String key = device.serialNumber + "#@#" + device.address.replace(":", "_");
        File channel = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + "/"
                + new String(interfaceJNI.getInstance().aes256_encrypt_string(Base64.encode(key.getBytes(), 2))).replaceAll("/", "@") + "/1");
        channel.mkdirs();
        return channel;
    }

    /** The recording's file in the file manager, opened in the viewer and played there (guide read). */
    private PlaybackView2 playInViewer(String label) {
        host.click(cell(host.findText(label)));
        doubleTap(host.findView(ZoomImageView.class));
        host.settle();
        PlaybackView2 player = host.findView(PlaybackView2.class);
        assertNotNull(player);
        host.click(host.shown(R.string.Instant_Konw));
        return player;
    }

    /** A 12-second recording of the channel from start, opened from the file manager in the app's player. */
    private PlaybackView2 playTwelveSeconds(long start) throws Exception {
        writeAvi(new File(channelFolder(), "2024-01-02-10-00-00.avi"), start, 12);
        host.click((View) host.shown(R.string.LiveView_File_Manager).getParent());
        waitFor("the recording listed", () -> host.findText("Shop-1 (10:00:00)") != null);
        return playInViewer("Shop-1 (10:00:00)");
    }

    private static LiveVideoView selectedWindow(PlaybackView2 player) {
        return ((PlaybackManager) ReflectionHelpers.getField(player, "playbackManager")).getSelectedPlayer();
    }

    @Test
    public void theViewerHandsAnMp4ToTheSystemPlayerAndPlaysAnAviItself() throws Exception {
        startWithDevice();
        // two recordings of channel 1 where the live view keeps them
        File channel = channelFolder();
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-01-02 10:00:00").getTime();
        writeAvi(new File(channel, "2024-01-02-10-00-00.avi"), start, 2);
        try (FileOutputStream out = new FileOutputStream(new File(channel, "2024-01-02-11-00-00.mp4"))) {
            out.write(new byte[8192]);
        }
        host.click((View) host.shown(R.string.LiveView_File_Manager).getParent());
        waitFor("the recordings listed", () -> host.findText("Shop-1 (11:00:00)") != null);

        // the .mp4: a double tap in the viewer hands it to the system's video player
        host.click(cell(host.findText("Shop-1 (11:00:00)")));
        Activity viewer = host.top();
        assertTrue(viewer instanceof BigImageActivity);
        doubleTap(host.findView(ZoomImageView.class));
        Intent play = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        host.back();

        // the .avi: the app's own player plays it to the end, guide read first
        PlaybackView2 player = playInViewer("Shop-1 (10:00:00)");
        LiveVideoView window = selectedWindow(player);
        waitFor("the end of the recording", () -> host.findText(host.text(R.string.Playback_Play_End)) != null);
        // the picture went through the recording's two seconds, red as recorded
        assertTrue(window.getCurrentTimestamp() >= (start + 1600) * 1000);
        ShadowH264Decode.Image last = ShadowH264Decode.stateOf(ReflectionHelpers.getField(child(window), "decoder")).shown;
        int middle = last.argb[last.width * last.height / 2 + last.width / 2];
        assertTrue(Integer.toHexString(middle), ((middle >> 16) & 0xff) > 180 && ((middle >> 8) & 0xff) < 80 && (middle & 0xff) < 80);
        assertNotNull(host.texts().toString(), host.findText("2024-01-02 10:00:01"));
    }

    @Test
    public void aDragOnTheLocalTimelinePlaysTheRecordingFromThere() throws Exception {
        startWithDevice();
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-01-02 10:00:00").getTime();
        PlaybackView2 player = playTwelveSeconds(start);
        LiveVideoView window = selectedWindow(player);
        waitFor("six seconds played", () -> window.getCurrentTimestamp() >= (start + 6000) * 1000);

        // the timeline dragged back to 10:00:01: the recording plays from there again, to its end
        PlaybackTimeBar bar = ReflectionHelpers.getField(player, "timeBar");
        long back = bar.getStartDate().getTime() / 1000 + (long) bar.getProgress() - (start / 1000 + 1);
        float perSecond = bar.getWidth() / (float) ReflectionHelpers.getField(bar, "scale");
        swipe(bar, bar.getWidth() / 2f, bar.getWidth() / 2f + back * perSecond);
        waitFor("played from the new time", () -> window.getCurrentTimestamp() < (start + 4000) * 1000);
        waitFor("the end of the recording", () -> host.findText(host.text(R.string.Playback_Play_End)) != null);
    }

    @Test
    public void theLocalPlayButtonPausesAndResumesTheRecording() throws Exception {
        startWithDevice();
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-01-02 10:00:00").getTime();
        PlaybackView2 player = playTwelveSeconds(start);
        LiveVideoView window = selectedWindow(player);
        waitFor("playing", () -> window.getCurrentTimestamp() >= (start + 1000) * 1000);

        View play = player.findViewById(4096);
        host.click(play);
        long paused = window.getCurrentTimestamp();
        pass(1500);
        assertEquals(paused, window.getCurrentTimestamp());
        host.click(play);
        waitFor("playing again", () -> window.getCurrentTimestamp() > paused + 1000000);
    }

    private static long dayKey(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
