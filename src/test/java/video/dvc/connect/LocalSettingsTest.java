/*
 * Robolectric tests that drive the app from its first start, through the privacy agreement and
 * past the add-device page, into the local settings, gesture password, About, help and launch
 * advert pages, checking both what is shown and the static AppConfig state behind it. Local
 * servers answer recorder, update, log and advert traffic; the update, log and advert servers are
 * reached by pointing the http.proxyHost and http.proxyPort system properties at them. AppConfig,
 * the device manager and the gesture session are process-wide statics shared by every test in the
 * JVM, so newInstall runs before each test and again after it. restartApp imitates a new process
 * by resetting the in-memory settings and rerunning the application's onCreate. Helpers find views
 * by walking the view tree, and waitFor polls conditions on background work while it idles the
 * main looper.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.skin.DialogSpinner;
import com.beldevo.skin.GesturePassWordView;
import com.beldevo.superliveplus.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.AdServer;
import standin.LogServer;
import standin.RecorderServer;
import standin.UpdateServer;
import unnamed.AboutView;
import unnamed.AdsInfo;
import unnamed.AdsManager;
import unnamed.AdsView;
import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.GestureLockView;
import unnamed.GestureSessionManager;
import unnamed.HelpOverlayView;
import unnamed.LiveView;
import unnamed.LocalConfigView;

/**
 * Issue 12: local settings, gesture password, About, help pages, share chooser and launch advert,
 * each from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class LocalSettingsTest {

    private final AppHost host = new AppHost();

    /**
     * The app keeps its settings, devices, previewed channels, gesture error count and advert for its
     * process, and the tests of this JVM share one: each test starts, and leaves, as a new install.
     */
    @Before
    public void newInstall() {
        // An earlier test's values would otherwise still sit in the static fields when this test
        // starts.
        resetSettingsInMemory();
        AppConfig.latestVersion = "";
        // The addresses are read from the list before it is cleared below; after the clear there
        // would be nothing left to remove each login task by.
        for (DeviceInfo device : AppConfig.deviceManager.getDeviceList()) {
            AppConfig.deviceManager.removeLoginTask(device.address);
        }
        AppConfig.deviceManager.getDeviceList().clear();
        AppConfig.setPreviewDevices(null);
        // Resets the gesture session held in memory, so a lock or error count from an earlier test
        // does not carry over.
        GestureSessionManager.getInstance().reset();
    }

    @After
    public void leaveAsNewInstall() {
        // Everything the app shows is closed first, so no page acts on the state while it is being
        // reset.
        host.closeAll();
        // The server helpers set these properties; left in place, the next test's HTTP would go to
        // a server that has already stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Running the same reset after the test means the next test starts from the same state
        // whatever this one changed.
        newInstall();
        // The downloaded advert is a file on disk and outlives the in-memory reset; deleting it
        // keeps a later launch from finding it. The manager is asked for it only once it reports
        // being initialized.
        AdsInfo advert = AdsManager.INSTANCE.isInitialize() ? AdsManager.INSTANCE.getAdsInfo() : null;
        if (advert != null) {
            new File(advert.filePath).delete();
        }
    }

    /** The local settings a new process holds until it reads what was stored. */
    private static void resetSettingsInMemory() {
        // The test treats these values as a new process's defaults; restartApp sets them before
        // onCreate, so any changed value seen after a restart must have been read back from
        // storage rather than left over in memory.
        AppConfig.reservedSize = 50;
        AppConfig.recordRecycle = true;
        AppConfig.screenShotNumber = 1;
        AppConfig.prePlaybackTime = 10;
        AppConfig.osd = true;
        AppConfig.ptzGesture = false;
        AppConfig.autoConnect = true;
        AppConfig.gesturePsw = false;
        AppConfig.launchSetIndex = 3;
        AppConfig.launchFavGroup = -1;
        AppConfig.launchDevice = "";
    }



    /** First start: privacy agreement, agree, then the add-device page, skipped. */
    private void firstStartToMainPage() {
        host.launch();
        host.click(host.shown(R.string.Log_Crash_UserAgrement_Agrement));
        // The tap goes to the label's parent, the row container, as it does in openPage and row.
        host.click((View) host.shown(R.string.Guide_Skip).getParent());
        // Serves as the check that the main page, with its device manager entry, is up.
        host.shown(R.string.LiveView_Device_Manager);
    }

    private <T extends View> T openPage(int row, Class<T> page) {
        // Taps the menu row that holds the label, then looks for the page of the given class; the
        // failure message lists the texts on screen to show where the app actually went.
        host.click((View) host.shown(row).getParent());
        T view = host.findView(page);
        assertNotNull(page.getSimpleName() + " did not open: " + host.texts(), view);
        return view;
    }

    /** The local settings from the main menu, past their one-time tip. */
    private LocalConfigView openLocalConfig() {
        LocalConfigView page = openPage(R.string.No_Use_LocalCfg, LocalConfigView.class);
        TextView tip = host.findText(host.text(R.string.Instant_Konw));
        // The tip shows only on the first open in a fresh install, so later opens in the same test
        // find nothing here and skip the tap.
        if (tip != null) {
            host.click(tip);
        }
        return page;
    }

    /** The spinner whose row carries this label. */
    private DialogSpinner spinner(int label) {
        View view = host.shown(label);
        // Climbs from the label through its parents until it reaches the spinner; if the label
        // sits in no spinner, the climb leaves the view tree and the cast to View fails.
        while (!(view instanceof DialogSpinner)) {
            view = (View) view.getParent();
        }
        return (DialogSpinner) view;
    }

    /** Opens the spinner's list and taps the entry with this text. */
    private void pick(DialogSpinner spinner, String value) {
        // The spinner's first child is the part that opens its list dialog.
        host.click(spinner.getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no list for " + value, dialog != null && dialog.isShowing());
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // A list in a dialog that has not been laid out has no row views; measuring it exactly at
        // its layout size and laying it out makes it create the rows that fit, so only those rows
        // can be searched and an entry further down ends in the error below.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = find(row, TextView.class);
            // Matches the first TextView of each row on its whole text, so "50" does not match an
            // entry "500".
            if (label != null && value.equals(label.getText().toString())) {
                host.click(row);
                return;
            }
        }
        throw new AssertionError("no entry " + value);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Gives the first view of the type in the subtree; when there is none, the cast of null
        // returns null.
        return type.cast(AppHost.first(view, type::isInstance));
    }

    /** The shown view of the latest dialog with exactly this text. */
    private TextView dialogText(String text) {
        // Only the most recent dialog is searched, and it must still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog for " + text, dialog != null && dialog.isShowing());
        TextView view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("not in the dialog: " + text, view);
        return view;
    }

    private static TextView findText(View view, String text) {
        // Depth-first, checking the view itself before its children, and returning the first exact
        // match or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean switchOn(View page, int id) {
        // The switch keeps its on or off state as a Boolean in its tag; a missing tag would throw
        // when unboxed.
        return (Boolean) page.findViewById(id).getTag();
    }

    /** Waits, in real time, for work on other threads; the main looper runs meanwhile. */
    private void waitFor(String what, int seconds, BooleanSupplier condition) {
        // The deadline is in wall-clock time because the work runs on real threads; the long
        // multiplication keeps the product from overflowing, e.g. 30 seconds gives 30000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before any sleep, so one that already holds returns at once; a
        // timeout fails the test with the given description.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Robolectric's main looper runs only when told to; idling it lets callbacks posted by
            // the background threads reach the views that the condition looks at.
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.settle();
    }

    /**
     * The app is closed and started again as a new process: the settings it holds in memory are
     * the defaults again, its start runs and reads what it stored.
     */
    private void restartApp() {
        // The order matters: pages are closed, the in-memory settings go back to their defaults,
        // and only then does onCreate read the stored values, so what the test sees afterwards
        // came from storage.
        host.closeAll();
        resetSettingsInMemory();
        host.application().onCreate();
        host.launch();
        host.shown(R.string.LiveView_Device_Manager);
    }

    // ------------------------------------------------------------------
    // 1. Local settings
    // ------------------------------------------------------------------

    @Test
    public void localSettingsAreSavedAndShownAgainAfterARestart() {
        firstStartToMainPage();
        LocalConfigView page = openLocalConfig();

        pick(spinner(R.string.UILocalConfigureView_Disk_Reserve_Space), "500");
        pick(spinner(R.string.Local_Snapshot), "3");
        pick(spinner(R.string.LocalConfig_Pre_Playback_Time), "30");
        // Each switch's state is read before it is tapped, so the expected value after the restart
        // is its inverse whatever the default turned out to be.
        boolean recycle = switchOn(page, 4097);
        host.click(page.findViewById(4097));
        boolean osd = switchOn(page, 4123);
        host.click(page.findViewById(4123));
        // This switch's state is not read first: the test expects it off beforehand and on after
        // the restart, matching the false that the reset gives AppConfig.ptzGesture.
        host.click(page.findViewById(4125));
        // Nothing is checked until the page has closed, so the choices must survive both leaving
        // the page and the restart.
        host.back();
        assertNull("the page did not close", host.findView(LocalConfigView.class));

        restartApp();

        // in force where the code reads them, before the page is opened again
        assertEquals(500, AppConfig.reservedSize);
        assertEquals(!recycle, AppConfig.recordRecycle);
        assertEquals(3, AppConfig.screenShotNumber);
        assertEquals(30, AppConfig.prePlaybackTime);
        assertEquals(!osd, AppConfig.osd);
        assertTrue(AppConfig.ptzGesture);

        page = openLocalConfig();
        assertEquals(500, spinner(R.string.UILocalConfigureView_Disk_Reserve_Space).getSelectedValue());
        assertEquals(3, spinner(R.string.Local_Snapshot).getSelectedValue());
        assertEquals(30, spinner(R.string.LocalConfig_Pre_Playback_Time).getSelectedValue());
        assertEquals(!recycle, switchOn(page, 4097));
        assertEquals(!osd, switchOn(page, 4123));
        assertTrue(switchOn(page, 4125));
    }

    @Test
    public void turningAutoConnectOffAsksFirstAndKeepsTheAnswer() {
        firstStartToMainPage();
        LocalConfigView page = openLocalConfig();
        // Auto-connect starts on, as set by resetSettingsInMemory.
        assertTrue(switchOn(page, 4126));

        host.click(page.findViewById(4126));
        host.back();
        // the warning holds the page; cancel keeps auto-connect on
        host.click(dialogText(host.text(R.string.Free_Version_Alert_Cancel)));
        // After cancel the page has closed and the setting is unchanged.
        assertNull(host.findView(LocalConfigView.class));
        assertTrue(AppConfig.autoConnect);

        page = openLocalConfig();
        assertTrue(switchOn(page, 4126));
        host.click(page.findViewById(4126));
        host.back();
        // This time leaving is held by the dialog, so the page is still there until it is
        // answered.
        assertNotNull(host.findView(LocalConfigView.class));
        // OK counts down before it can be pressed
        final String ok = host.text(R.string.Configure_Alarm_Trigger_OK);
        // Polls for up to 15 seconds, tapping nothing, until the OK label appears in the latest
        // dialog.
        waitFor("the OK countdown", 15, () -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ok) != null);
        host.click(dialogText(ok));
        assertNull(host.findView(LocalConfigView.class));

        restartApp();
        // The off answer came back from storage, because restartApp reset the field to true before
        // onCreate.
        assertFalse(AppConfig.autoConnect);
        page = openLocalConfig();
        assertFalse(switchOn(page, 4126));
    }

    /** A device of the recorder stand-in in the stored list, not logged in yet. */
    private DeviceInfo storeDevice(RecorderServer recorder) {
        DeviceInfo device = new DeviceInfo();
        device.name = "Shop";
        // The device points at the recorder server on the loopback address and its HTTP port, with
        // the credentials that server was created with.
        device.address = "127.0.0.1:" + recorder.getHttpPort();
        device.userName = "admin";
        device.password = "admin";
        AppConfig.deviceManager.addDevice(device);
        // Stored as well as added, so a restart reads the device back from storage.
        AppConfig.deviceManager.saveDeviceList(false);
        return device;
    }

    @Test
    public void theLaunchDeviceIsKeptAcrossARestartAndOpensAtStart() throws Exception {
        RecorderServer recorder = new RecorderServer("admin", 7);
        recorder.start();
        try {
            firstStartToMainPage();
            storeDevice(recorder);

            openLocalConfig();
            // Opens the launch settings section, which holds the preview device spinner.
            host.click(row(R.string.Local_Launch_Set));
            // The entry carries the offline label because the device has not been logged in yet.
            pick(spinner(R.string.Local_Preview_Device), "Shop(" + host.text(R.string.Information_Offline) + ")");
            host.back();
            assertNotNull("the launch choice is not shown", host.findText(host.text(R.string.Local_Preview_Device)));
            host.back();
            assertNull(host.findView(LocalConfigView.class));

            // the start logs the device in and opens its live view, every channel playing
            restartApp();
            // Waits up to 30 seconds until the live view exists and the recorder reports one open
            // stream for each of its channels.
            waitFor("the launch device's live view", 30, () -> host.findView(LiveView.class) != null
                    && recorder.getOpenStreams().size() == recorder.getChannelCount());

            host.back();
            openLocalConfig();
            assertNotNull(host.findText(host.text(R.string.Local_Preview_Device)));
            host.click(row(R.string.Local_Launch_Set));
            DialogSpinner devices = spinner(R.string.Local_Preview_Device);
            // After the start has logged the device in, the same entry carries the online label.
            assertEquals("Shop(" + host.text(R.string.Information_Online) + ")", devices.getValueText());
            // The spinner's tag is read as a Boolean that marks the device as the chosen launch.
            assertTrue("the device is not the chosen launch", (Boolean) devices.getTag());
        } finally {
            recorder.stop();
        }
    }

    // ------------------------------------------------------------------
    // 2. Gesture password
    // ------------------------------------------------------------------

    /** Draws a path through the pad's points, numbered 0..8 row by row. */
    private void draw(GesturePassWordView pad, int... points) {
        // The pad must have been laid out, since every touch point is computed from its size.
        assertTrue("the pad has no size", pad.getWidth() > 0);
        // The three-by-three grid is a square centred in the pad; for a 900 by 1200 pad, cell is
        // 300, left 0 and top 150, and point 5 (column 2, row 1) is touched at x 750, y 600.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - cell * 3) / 2;
        float top = (pad.getHeight() - cell * 3) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3) + cell / 2;
            float y = top + cell * (points[i] / 3) + cell / 2;
            // The first point is a press and each later one a move 10 ms after the one before; the
            // release comes 5 ms after the last move, at the same place.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, x, y, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
            if (i == points.length - 1) {
                event = MotionEvent.obtain(time, time + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0);
                pad.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        host.settle();
    }

    /** The lock's pad while the lock is shown, else the settings' pad. */
    private GesturePassWordView pad() {
        GestureLockView lock = host.findView(GestureLockView.class);
        // While the lock is shown its pad is taken first, so a settings pad still in the tree
        // behind it is not picked.
        GesturePassWordView pad = lock != null ? find(lock, GesturePassWordView.class) : host.findView(GesturePassWordView.class);
        assertNotNull("no gesture pad in " + host.texts(), pad);
        return pad;
    }

    private String storedGesture() {
        return AppConfig.deviceManager.loadGesturePassword();
    }

    @Test
    public void gesturePasswordLocksTheAppOnReturnFromTheBackground() {
        firstStartToMainPage();
        openLocalConfig();
        // The settings say no gesture password is set yet.
        host.shown(R.string.Local_GesturePsw_Null);

        // create: draw twice
        host.click((View) host.shown(R.string.Local_Set_GesturePsw).getParent());
        host.click(host.shown(R.string.Local_Create_GesturePsw));
        draw(pad(), 0, 1, 2, 5);
        host.shown(R.string.Local_Confirm_GesturePsw);
        draw(pad(), 0, 1, 2, 5);
        // The second, matching drawing confirms the pattern, stores it and turns
        // AppConfig.gesturePsw on.
        assertEquals(host.text(R.string.Local_GesturePsw_Set_Succ), ShadowToast.getTextOfLatestToast());
        String first = storedGesture();
        assertFalse(first.isEmpty());
        assertTrue(AppConfig.gesturePsw);

        // change
        host.click((View) host.shown(R.string.Local_Change_GesturePsw).getParent());
        // Changing takes a new pattern drawn twice; the stored value must then differ from the
        // first one.
        draw(pad(), 0, 3, 6, 7, 8);
        draw(pad(), 0, 3, 6, 7, 8);
        String second = storedGesture();
        assertFalse(second.isEmpty());
        assertFalse(second.equals(first));
        host.back();
        host.shown(R.string.Local_GesturePsw_Succ);
        host.back();
        assertNull(host.findView(LocalConfigView.class));

        // back from the background: the lock; a wrong pattern counts, the right one opens
        host.home();
        host.settle();
        assertNotNull("no lock", host.findView(GestureLockView.class));
        // The first pattern is now wrong, since it was replaced.
        draw(pad(), 0, 1, 2, 5);
        host.shown(R.string.Local_GesturePsw_Failed);
        // The error count is kept in the "settings" preferences as JSON text; one wrong drawing
        // makes it 1, and the right one below puts it back to 0.
        assertTrue(host.application().getSharedPreferences("settings", 0).getString("GesturePwdErrorKey", "").contains("\"errorCount\":1"));
        draw(pad(), 0, 3, 6, 7, 8);
        assertNull("still locked", host.findView(GestureLockView.class));
        assertTrue(host.application().getSharedPreferences("settings", 0).getString("GesturePwdErrorKey", "").contains("\"errorCount\":0"));

        // clear
        openLocalConfig();
        host.click((View) host.shown(R.string.Local_Set_GesturePsw).getParent());
        host.click((View) host.shown(R.string.Local_Clear_GesturePsw).getParent());
        // Clearing asks for confirmation; after OK the stored pattern is empty and the flag is
        // off, so the next return from the background shows no lock.
        host.click(dialogText(host.text(R.string.Configure_Alarm_Trigger_OK)));
        assertEquals("", storedGesture());
        assertFalse(AppConfig.gesturePsw);
        host.home();
        host.settle();
        assertNull(host.findView(GestureLockView.class));
    }

    @Test
    public void threeWrongPatternsLockThePadOut() {
        firstStartToMainPage();
        openLocalConfig();
        host.click((View) host.shown(R.string.Local_Set_GesturePsw).getParent());
        host.click(host.shown(R.string.Local_Create_GesturePsw));
        draw(pad(), 0, 1, 2, 5);
        draw(pad(), 0, 1, 2, 5);
        host.back();
        host.back();
        assertNull(host.findView(LocalConfigView.class));

        host.home();
        host.settle();
        // Three wrong drawings in a row trigger the lock-out message.
        for (int i = 0; i < 3; i++) {
            draw(pad(), 6, 7, 8, 5);
        }
        host.shown(R.string.Local_GesturePsw_Lock);
        // while locked out even the right pattern is refused
        draw(pad(), 0, 1, 2, 5);
        assertNotNull(host.findView(GestureLockView.class));
    }

    /** The text field with this hint on the top screen. */
    private EditText field(int hint) {
        // Searches the top screen's window for a visible text field whose hint is this string and
        // returns the first such field.
        for (EditText edit : all(host.top().getWindow().getDecorView(), EditText.class)) {
            if (edit.isShown() && edit.getHint() != null && host.text(hint).equals(edit.getHint().toString())) {
                return edit;
            }
        }
        throw new AssertionError("no field " + host.text(hint));
    }

    @Test
    public void forgottenGestureIsClearedByLoggingInToAStoredDevice() throws Exception {
        RecorderServer recorder = new RecorderServer("admin", 7);
        recorder.start();
        try {
            firstStartToMainPage();
            DeviceInfo device = storeDevice(recorder);
            openLocalConfig();
            host.click((View) host.shown(R.string.Local_Set_GesturePsw).getParent());
            host.click(host.shown(R.string.Local_Create_GesturePsw));
            draw(pad(), 0, 1, 2, 5);
            draw(pad(), 0, 1, 2, 5);
            host.back();
            host.back();
            host.home();
            host.settle();

            // "forgot": the device login over the lock; a wrong password keeps the gesture
            host.click(host.shown(R.string.GesturePassword_Forget_Login));
            field(R.string.GesturePsw_My_Device).setText(device.address);
            field(R.string.Configure_Account_Password_Username).setText("admin");
            field(R.string.GesturePassword_Forget_Account_Password).setText("wrong");
            host.click(host.shown(R.string.GesturePassword_Forget_Login));
            final String refused = host.text(R.string.Root_Login_Failed);
            // Waits up to 30 seconds for the refusal toast; the recorder must have refused exactly
            // one login, and the gesture must still be set and the lock still shown.
            waitFor("the refusal", 30, () -> refused.equals(toast()));
            assertEquals(1, recorder.getRefusedCount());
            assertTrue(AppConfig.gesturePsw);
            assertFalse(storedGesture().isEmpty());
            assertNotNull(host.findView(GestureLockView.class));

            field(R.string.GesturePassword_Forget_Account_Password).setText("admin");
            host.click(host.shown(R.string.GesturePassword_Forget_Login));
            // The correct password opens the lock, clears the stored gesture and turns the flag
            // off.
            waitFor("the lock to open", 30, () -> host.findView(GestureLockView.class) == null);
            assertEquals("", storedGesture());
            assertFalse(AppConfig.gesturePsw);
            host.shown(R.string.LiveView_Device_Manager);
        } finally {
            recorder.stop();
        }
    }

    // ------------------------------------------------------------------
    // 3. About
    // ------------------------------------------------------------------

    private UpdateServer startUpdateServer(String version) throws Exception {
        UpdateServer server = new UpdateServer(0, version);
        // Routing the app's plain HTTP through this local proxy lets requests meant for the update
        // host reach the server without changing any address in the app.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    private View row(int label) {
        return (View) host.shown(label).getParent();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aboutChecksForUpdatesAgainstTheUpdateServer() throws Exception {
        // Serving the app's own version should make the check answer that it is up to date.
        UpdateServer server = startUpdateServer(AppConfig.versionName);
        try {
            firstStartToMainPage();
            openPage(R.string.LiveView_About, AboutView.class);
            assertNotNull(host.findText(host.text(R.string.UI_About_Software_Version) + ":" + host.text(R.string.app_name) + " " + AppConfig.versionName));

            host.click(row(R.string.About_Check_New_Version));
            final String upToDate = host.text(R.string.About_Current_New_Version);
            waitFor("up to date", 15, () -> upToDate.equals(toast()));
        } finally {
            server.stop();
        }
        // A second server serves a different version, so the check should show the update dialog
        // with that version at the end of its message.
        server = startUpdateServer("9.9.9");
        try {
            host.click(row(R.string.About_Check_New_Version));
            waitFor("the update dialog", 15, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" 9.9.9"));
            // Reads the last request's parameters, which must name the version action and carry
            // the running version.
            Map<String, String> request = server.getRequests().get(server.getRequests().size() - 1);
            assertEquals("GetVersion", request.get("Action"));
            assertEquals(AppConfig.versionName, request.get("AppVerNum"));
        } finally {
            server.stop();
        }
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        // Copies the ARGB pixels into a luminance source for ZXing; if the image holds no QR code,
        // decode throws and the test fails.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void aboutSharesTheAppAsAQrCodeThroughTheShareChooser() throws Exception {
        UpdateServer server = startUpdateServer("9.9.9");
        try {
            firstStartToMainPage();
            openPage(R.string.LiveView_About, AboutView.class);
            // the link is fetched while the page opens; until then a tap only says it failed
            waitFor("the share page", 15, () -> {
                host.click(row(R.string.About_Share_Application));
                return host.findText(host.text(R.string.About_LongPress_Share_Application)) != null;
            });
            ImageView qr = null;
            // Climbs from the hint text parent by parent until an ImageView turns up in that
            // subtree; the first one found is taken as the QR code.
            for (View view = host.findText(host.text(R.string.About_LongPress_Share_Application)); qr == null; view = (View) view.getParent()) {
                qr = find(view, ImageView.class);
            }
            String link = decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
            // Checks the decoded link's prefix: the update server's host, the download path and
            // its first query parameters.
            assertTrue(link, link.startsWith("http://" + UpdateServer.HOST + "/Download.aspx?UniversalDown=1&AppId="));

            qr.performLongClick();
            // The long press opens the share chooser; settle returns the activity then on top,
            // which must be the chooser with each share target listed below.
            Activity chooser = host.settle();
            assertTrue(chooser instanceof WXEntryActivity);
            host.shown(R.string.Image_Share_Twitter);
            host.shown(R.string.Image_Share_Facebook);
            host.shown(R.string.No_Use_WhatsApp);
            host.shown(R.string.Configure_Alarm_Trigger_Email);
            host.shown(R.string.Image_Share_Configure);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aboutOpensTheStatementAndThePrivacyAgreement() {
        firstStartToMainPage();
        openPage(R.string.LiveView_About, AboutView.class);

        host.click(row(R.string.About_statement));
        WebView page = host.findView(WebView.class);
        // Each entry opens a WebView, checked by the asset URL it loaded last; back must close it
        // again.
        assertEquals("file:///android_asset/UEPlan_en.html", shadowOf(page).getLastLoadedUrl());
        host.back();
        assertNull(host.findView(WebView.class));

        host.click(row(R.string.Log_Crash_UserAgrement));
        page = host.findView(WebView.class);
        assertEquals("file:///android_asset/PrivateProtovol_en.html", shadowOf(page).getLastLoadedUrl());
        host.back();
        assertNull(host.findView(WebView.class));
    }

    @Test
    public void aboutSendsTheLogToTheLogServer() throws Exception {
        LogServer server = new LogServer(0);
        // The log server is reached through the same proxy properties as the update server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            firstStartToMainPage();
            openPage(R.string.LiveView_About, AboutView.class);
            host.click(row(R.string.Log_Title_Log));
            final File logs = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + "/logsys/logger/");
            // list() is null while the folder does not exist, so the wait covers both the folder
            // and its first file.
            waitFor("a log file", 10, () -> logs.list() != null && logs.list().length > 0);

            host.click(host.shown(R.string.Log_Send_Repition));
            final String sent = host.text(R.string.Log_Crash_Upload_Success);
            waitFor("the upload", 20, () -> sent.equals(toast()));
            // Exactly one upload must arrive, and it must carry at least one file.
            assertEquals(1, server.getUploads().size());
            assertFalse(server.getUploads().get(0).files().isEmpty());
        } finally {
            server.stop();
        }
    }

    // ------------------------------------------------------------------
    // 4. Help
    // ------------------------------------------------------------------

    /** The help topic page now shown: screenshots, more than one screen of them, paged through. */
    private void pageThrough(HelpOverlayView help, int title) {
        assertNotNull(host.findText(host.text(title)));
        ScrollView page = null;
        // Keeps the last shown ScrollView in tree order as the topic page now on screen.
        for (ScrollView view : all(help, ScrollView.class)) {
            if (view.isShown()) {
                page = view;
            }
        }
        assertNotNull("no topic page", page);
        boolean screenshot = false;
        for (TextView view : all(page, TextView.class)) {
            // A screenshot counts as a TextView whose background is a bitmap drawable holding a
            // bitmap.
            screenshot |= view.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) view.getBackground()).getBitmap() != null;
        }
        assertTrue("no screenshot on " + host.text(title), screenshot);
        int pages = 1;
        // Scrolls one page height at a time until it cannot scroll further down, counting screens;
        // content two and a half screens tall takes two scrolls and gives 3.
        while (page.canScrollVertically(1)) {
            page.scrollBy(0, page.getHeight());
            host.settle();
            pages++;
        }
        assertTrue("one screen only: " + host.text(title), pages > 1);
    }

    private static <T extends View> List<T> all(View view, Class<T> type) {
        // Collects matches depth-first, the view itself first, so results come in tree order.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(all(group.getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void helpPagesOpenFromTheMenuAndPageThroughTheirTopics() {
        firstStartToMainPage();
        HelpOverlayView help = openPage(R.string.Help_Sence_Title, HelpOverlayView.class);
        // Each of these topics opens straight from the help menu, and back returns to it; the file
        // manager topic below needs one more level.
        int[] topics = {R.string.Configure_Account_User_Liveview, R.string.Playback_Remote,
                R.string.LiveView_Device_Manager, R.string.LiveView_Remote_Config, R.string.No_Use_LocalCfg,
                R.string.Help_Sence_PushCfg, R.string.Help_Sence_Msg};
        for (int topic : topics) {
            host.click(row(topic));
            pageThrough(help, topic);
            host.back();
            assertNotNull(host.findText(host.text(R.string.Help_Sence_Title)));
        }
        host.click(row(R.string.LiveView_File_Manager));
        host.click(row(R.string.Help_File_Manager_List));
        pageThrough(help, R.string.Help_File_Manager_List);
        host.back();
        assertNotNull(host.findText(host.text(R.string.LiveView_File_Manager)));
        // Two backs: one leaves the file manager list, the next leaves help.
        host.back();
        host.back();
        assertNull(host.findView(HelpOverlayView.class));
    }

    // ------------------------------------------------------------------
    // 5. Launch advert
    // ------------------------------------------------------------------

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid image of known size, so the advert shown can be matched to the one served by its
        // width and height.
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private AdServer startAdServer(String adInfoJson, byte[] resource) throws Exception {
        AdServer server = new AdServer(0, adInfoJson, resource);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    @Test
    public void theLaunchAdvertShowsWhatTheAdServerServes() throws Exception {
        // With no advert data the server answers without an advert; after the first start has sent
        // its request, a new launch must show none.
        AdServer server = startAdServer(null, null);
        try {
            firstStartToMainPage();
            waitFor("the ad request", 10, () -> !server.getRequests().isEmpty());
            host.closeAll();
            host.launch();
            assertNull("an advert without one served", host.findView(AdsView.class));
        } finally {
            server.stop();
        }

        // The served advert asks for a 3 second show, which is why the skip label starts at 3
        // below.
        final AdServer adServer = startAdServer("{\"id\":7,\"addata\":{\"adinfo\":{\"resource\":{"
                + "\"base_url\":\"http://" + AdServer.HOST + "/res\",\"bus_type\":\"launch\",\"res_type\":\"png\","
                + "\"res_name\":\"spring\",\"resolution\":[\"720_1280\"]},"
                + "\"info\":{\"show_time\":3,\"valid_time\":\"2099-01-01 00:00:00\",\"ad_url\":\"\"}}}}", png(36, 64));
        try {
            host.closeAll();
            host.launch();
            // Waits for at least two requests to this server and for the manager to stop reporting
            // a download.
            waitFor("the advert download", 15, () -> adServer.getRequests().size() >= 2 && !AdsManager.INSTANCE.getDownloadState());
            // The advert is checked on the launch after the download, not on the one that fetched
            // it.
            host.closeAll();
            host.launch();
            AdsView ad = host.findView(AdsView.class);
            assertNotNull("no advert", ad);
            Bitmap shown = ((BitmapDrawable) find(ad, ImageView.class).getDrawable()).getBitmap();
            // The shown image has the served PNG's 36 by 64 size.
            assertEquals(36, shown.getWidth());
            assertEquals(64, shown.getHeight());
            final String skip = host.text(R.string.Guide_Skip);
            assertNotNull(host.findText(skip + " 3"));
            // The countdown reaches 1 and the advert closes within 5 seconds each, after which the
            // main page is shown.
            waitFor("the countdown", 5, () -> host.findText(skip + " 1") != null);
            waitFor("the end of the advert", 5, () -> host.findView(AdsView.class) == null);
            host.shown(R.string.LiveView_Device_Manager);
        } finally {
            adServer.stop();
        }
    }
}
