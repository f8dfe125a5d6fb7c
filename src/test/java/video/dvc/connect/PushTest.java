/*
 * Drives the app's push alarm features through its real UI against a local push server and a
 * recorder server, both started before each test. storeDevice saves one recorder as a push device,
 * so each test begins as a later app start would. startApp then launches the app and waits until
 * the push link has settled at the push server. alarm sends an alarm and waits for its
 * acknowledgement. The tests then check the message store, notifications, dialogs and the settings
 * XML the push server keeps. The store, the device manager and the push port are shared statics,
 * so tearDown resets them for the next test.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import com.beldevo.skin.DialogSpinner;

import standin.PushServer;
import standin.RecorderServer;
import unnamed.ActionButton;
import unnamed.AppConfig;
import unnamed.ChannelId;
import unnamed.DeviceInfo;
import unnamed.LiveView;
import unnamed.PlaybackView2;
import unnamed.PushConfigManager;
import unnamed.PushMessageInfo;
import unnamed.PushMessageLayout;
import unnamed.PushMessageStore;
import unnamed.PushMessageUtils;
import unnamed.SwitchView;

/**
 * Issue 10: push alarms from the app's start with a device stored: the push service and the push
 * server stand-in, alarms (store, notification, in-app tip), the push messages page and the push
 * settings page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class PushTest {

    /**
     * JUnit makes a new instance for each test method, so these fields start fresh in every test
     * and are filled in storeDevice.
     */
    private final AppHost host = new AppHost();
    private PushServer push;
    private RecorderServer recorder;
    private DeviceInfo device;
    private String sn;

    /**
     * The app as an earlier run left it: one recorder in the device list (a push device) with its
     * push subscription, and the push server setting pointing at the stand-in.
     */
    @Before
    public void storeDevice() throws Exception {
        // The recorder accepts the password "admin1", which the saved device uses below, and it is
        // built with family 10, which matches deviceType.
        push = new PushServer(0);
        recorder = new RecorderServer("admin1", 10);
        int port = recorder.start();
        sn = recorder.getSerialNumber();

        // The app's push code reads this static port, so it must be set before the app starts;
        // tearDown puts back 7010.
        PushMessageUtils.serverPort = push.getPort();
        AppConfig.deviceManager.saveLocalConfig();
        device = new DeviceInfo();
        device.name = "Shop";
        device.address = "127.0.0.1:" + port;
        device.userName = "admin";
        device.password = "admin1";
        device.deviceType = 10;
        device.serialNumber = sn;
        device.pushDevice = true;
        // The device is added before the lists are saved, so both saved lists already contain it
        // when startApp launches the app.
        AppConfig.deviceManager.addDevice(device);
        AppConfig.deviceManager.saveDeviceList(false);
        AppConfig.deviceManager.saveDeviceList(true);
        // the app's push settings keep a subscription for each new device and save it
        new PushConfigManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The app's services and windows are shut down first, and only then are both servers
        // closed. The shared statics are reset last, so the next test starts from an empty store
        // and the default port.
        host.stopServices();
        host.closeAll();
        push.close();
        recorder.stop();
        AppConfig.deviceManager.removeDevice(device);
        PushMessageStore.getInstance().clearMessages();
        PushMessageUtils.serverPort = 7010;
        AppConfig.resetConfig();
    }



    /** Waits (bounded) for the app's threads and the stand-ins while the main looper runs along. */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper by 50 ms of scheduled time, checks the condition,
        // then sleeps 50 ms of real time so the app's threads and the servers can run. This gives
        // at most 200 checks before it fails with the given description.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** The app's start: the Application started the push service; the privacy agreement, then the main page. */
    private void startApp() throws Exception {
        host.startServices();
        host.launch();
        host.click(host.shown(R.string.Log_Crash_UserAgrement_Agrement));
        host.shown(R.string.Help_Sence_Msg);
        host.updateRunningTasks();
        // a first run restarts the push link once the device list is loaded: wait until the link
        // is registered on the server's socket and has been quiet for a second
        int[] seen = {-1, 0};
        // seen[0] is the message count at the last poll and seen[1] is how many polls in a row it
        // has not changed. For example, with counts 5, 7, 7, 7, the counter goes 0, 0, 1, 2. The
        // first poll always resets, because seen[0] starts at -1. Ten unchanged polls are needed,
        // and the last RegToGPNS must come after the last GetGPNSService.
        waitFor("a settled push link", () -> {
            List<String> types = push.getMsgTypes();
            seen[1] = types.size() == seen[0] ? seen[1] + 1 : 0;
            seen[0] = types.size();
            return seen[1] >= 10 && push.hasClient() && push.getPushConfig(sn) != null
                    && types.lastIndexOf("RegToGPNS") > types.lastIndexOf("GetGPNSService");
        });
    }

    /**
     * The result is a UTC timestamp in the alarm format. The multiplication uses 1000L, so it is
     * done in long arithmetic.
     */
    private static String utc(int secondsAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
    }

    private String alarm(String devSN, String subType, int secondsAgo, String... relation) throws Exception {
        // A serial the push server has no registered name for is sent with the device name
        // "Other". The alarm test uses this for UNKNOWN01.
        String id = push.sendDevAlarm(devSN, push.getDevices().containsKey(devSN) ? push.getDevices().get(devSN) : "Other",
                subType, "1", "CH1", utc(secondsAgo), Arrays.asList(relation));
        // Waiting for the push server to record this id's acknowledgement shows the app received
        // the alarm. The following idle lets the UI show its result.
        waitFor("ack of " + id, () -> push.getAcks().contains(id));
        host.idle();
        return id;
    }

    /**
     * The ids come back in the store's own order, which the tests expect to be newest first.
     */
    private List<String> storedIds() {
        List<String> ids = new ArrayList<String>();
        for (PushMessageInfo message : PushMessageStore.getInstance().getMessages()) {
            ids.add(message.msgId);
        }
        return ids;
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * This is a depth-first, pre-order walk. A view that is not shown is skipped along with all
     * its children, so hidden pages and dialogs never match.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The view in root that answers a tap (root's own row of a composite view). */
    private static View tappable(View root) {
        // Returns the first view, in pre-order, that has a click listener, which may be root
        // itself. It fails if no shown view in root has one.
        List<View> views = new ArrayList<View>();
        collect(root, View.class, views);
        for (View view : views) {
            if (view.hasOnClickListeners()) {
                return view;
            }
        }
        throw new AssertionError("nothing to tap in " + root);
    }

    /**
     * Returns null rather than failing when no shown view of that type exists.
     */
    private static View collectFirst(View root, Class<?> type) {
        List<View> views = new ArrayList<View>();
        collect(root, type, views);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * Texts are trimmed, and empty ones are dropped. Buttons are left out, so only the dialog's
     * message text is compared.
     */
    private static List<String> texts(Dialog dialog) {
        List<View> views = new ArrayList<View>();
        collect(dialog.getWindow().getDecorView(), TextView.class, views);
        List<String> texts = new ArrayList<String>();
        for (View view : views) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty() && !(view instanceof Button)) {
                texts.add(text);
            }
        }
        return texts;
    }

    /**
     * The list is in view-tree order. The tests rely on this order: in the detail dialog, index 0
     * opens live view, index 1 opens playback, and the last one deletes.
     */
    private static List<View> buttons(Dialog dialog) {
        List<View> views = new ArrayList<View>();
        collect(dialog.getWindow().getDecorView(), Button.class, views);
        return views;
    }

    /** A page's first-use help ("I know") is closed as the user does. */
    private void closeFirstUseTips() {
        // Runs at most three times, so a page that keeps showing the tip cannot loop forever.
        for (int i = 0; i < 3 && host.findText(host.text(R.string.Instant_Konw)) != null; i++) {
            host.click(host.shown(R.string.Instant_Konw));
        }
    }

    private PushMessageLayout openMessages() {
        host.click((View) host.shown(R.string.Help_Sence_Msg).getParent());
        PushMessageLayout page = host.findView(PushMessageLayout.class);
        assertNotNull("no push messages page in " + host.texts(), page);
        return page;
    }

    /** Taps a row of the message list and returns the detail dialog. */
    private Dialog tapMessage(int position) {
        // getChildAt takes a child index, not an adapter position. The two only match while the
        // list shows its first row at the top.
        ListView list = host.findView(ListView.class);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        host.idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue("no detail", detail.isShowing());
        return detail;
    }

    /** The page's footer: clear all, then mark all read. */
    private List<View> footerButtons(View page) {
        List<View> views = new ArrayList<View>();
        collect(page, Button.class, views);
        return views;
    }

    /** The view of that type in the label's row (the label, then the view, in one parent). */
    private <T extends View> T inRow(int label, Class<T> type) {
        // Only the siblings after the label in the same parent are searched. A matching view
        // placed before the label is not found.
        ViewGroup row = (ViewGroup) host.shown(label).getParent();
        for (int i = row.indexOfChild(host.shown(label)) + 1; i < row.getChildCount(); i++) {
            if (type.isInstance(row.getChildAt(i))) {
                return type.cast(row.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " after " + host.text(label));
    }

    private DialogSpinner spinner(int title) {
        List<View> spinners = new ArrayList<View>();
        // The spinner is picked by a label inside it whose text equals the title exactly, searched
        // in the topmost window.
        collect(host.top().getWindow().getDecorView(), DialogSpinner.class, spinners);
        for (View spinner : spinners) {
            List<View> labels = new ArrayList<View>();
            collect(spinner, TextView.class, labels);
            for (View label : labels) {
                if (host.text(title).equals(((TextView) label).getText().toString())) {
                    return (DialogSpinner) spinner;
                }
            }
        }
        throw new AssertionError("no spinner " + host.text(title));
    }

    /** The push settings of the device: the list, then its row. */
    private void openDeviceSettings() {
        // Lands on the subscribed device list, then opens the "Shop" row saved by storeDevice.
        host.click((View) host.shown(R.string.Help_Sence_PushCfg).getParent());
        closeFirstUseTips();
        host.shown(R.string.PushConfigure_Message_Subscribed);
        host.click((View) host.findText("Shop").getParent());
        host.shown(R.string.PushConfig_DeviceNotify);
    }

    @Test
    public void pushServiceRegistersTheDeviceAndSendsItsSettings() throws Exception {
        startApp();

        // The push server saw the device registered under its serial, with the name given in
        // storeDevice.
        assertEquals("Shop", push.getDevices().get(sn));
        String settings = push.getPushConfig(sn);
        assertTrue(settings, settings.contains("<DevName>Shop</DevName>"));
        assertTrue(settings, settings.contains("<PushEnable>Y</PushEnable>"));
        assertTrue(settings, settings.contains("<PushTrigger>LP</PushTrigger>"));
        assertEquals("tvt", push.getPushType());
        assertFalse(push.getAppId().isEmpty());
    }

    @Test
    public void alarmIsStoredTippedInFrontNotifiedInBackground() throws Exception {
        startApp();

        // While the app is in front, an alarm is stored and shows a tip dialog with its alarm
        // kind, but it does not post a notification.
        String first = alarm(sn, "motion", 120, "1");
        assertEquals(Arrays.asList(first), storedIds());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue("no tip", tip != null && tip.isShowing());
        assertTrue(texts(tip).toString(), texts(tip).contains(host.text(R.string.No_Use_Motion_Alarm)));
        assertTrue(notifications().isEmpty());

        // Once the app is in the background, the next alarm is posted as a notification. Its text
        // holds the device name joined to the channel.
        host.home();
        String second = alarm(sn, "sensor", 60, "1");
        assertEquals(Arrays.asList(second, first), storedIds());
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Shop-CH1"));

        // An alarm from an unknown serial is acknowledged but neither stored nor notified.
        alarm("UNKNOWN01", "motion", 30, "1");
        assertEquals(Arrays.asList(second, first), storedIds());
        assertEquals(1, notifications().size());

        // The 99 extra alarms are 3600 to 3698 seconds old, all older than the first two. The
        // order by alarm time is second (60 s), first (120 s), then extra 0 to 98. The 101st,
        // extra 98, is the oldest, and it is the one dropped to keep 100.
        List<String> expected = new ArrayList<String>(Arrays.asList(second, first));
        for (int i = 0; i < 99; i++) {
            expected.add(alarm(sn, "motion", 3600 + i, "1"));
        }
        assertEquals("newest first, the oldest dropped", expected.subList(0, 100), storedIds());
    }

    @Test
    public void messagesPageShowsDeletesMarksClearsAndOpensAlarms() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The recording covers the last 600 seconds, so the 180-second-old motion alarm lies
        // inside it and playback has something to play.
        recorder.addRecording(1, now - 600, now, 4);
        startApp();
        // The three alarms are 180, 120 and 60 seconds old, so the list shows plate at row 0, face
        // at row 1 and normal at row 2.
        String normal = alarm(sn, "motion", 180, "2");
        String face = alarm(sn, "FaceMatch", 120, "", "", "1", "pic7", "", "2024-01-01 10:00:00", "", "Alice",
                "pic7", "lib3", "", "Alice", "success", "t_0_0_0_x_0");
        String plate = alarm(sn, "VehiclePlateMatch", 60, "", "", "1", "AB123", "", "", "", "", "");

        PushMessageLayout page = openMessages();
        closeFirstUseTips();
        // The counter reads unread/total. Opening a message's detail marks it read.
        assertNotNull("unread/total " + host.texts(), host.findText("3/3"));

        // Row 1 is the face alarm; reading it leaves 2 of 3 unread.
        Dialog detail = tapMessage(1);
        assertTrue(texts(detail).toString(), texts(detail).contains(host.text(R.string.FaceFeature_Alarm_Face_Comparison)));
        assertTrue(texts(detail).toString(), texts(detail).contains(host.text(R.string.FaceFeature_Name) + ":Alice"));
        detail.cancel();
        host.idle();
        assertNotNull(host.texts().toString(), host.findText("2/3"));

        // Row 0 is the plate alarm. Its last dialog button deletes it, leaving face and normal,
        // with only normal unread: 1/2.
        detail = tapMessage(0);
        assertTrue(texts(detail).toString(), texts(detail).contains(host.text(R.string.Face_Plate_Number) + ":AB123"));
        List<View> actions = buttons(detail);
        host.click(actions.get(actions.size() - 1));
        assertEquals(Arrays.asList(face, normal), storedIds());
        assertNotNull(host.texts().toString(), host.findText("1/2"));

        // Footer button 1 marks everything read, so the count becomes 0/2.
        host.click(footerButtons(page).get(1));
        assertNotNull(host.texts().toString(), host.findText("0/2"));
        assertTrue(PushMessageStore.getInstance().findById(normal).isRead);

        // After the delete, row 1 is the motion alarm. Its first dialog button opens live view,
        // and the recorder must report an open stream under key 1.
        detail = tapMessage(1);
        assertTrue(texts(detail).toString(), texts(detail).contains(host.text(R.string.No_Use_Motion_Alarm)));
        host.click(buttons(detail).get(0));
        assertNotNull("live view did not open", host.findView(LiveView.class));
        waitFor("live stream of the alarm's channel", () -> recorder.getOpenStreams().containsKey(1));
        host.back();

        page = openMessages();
        detail = tapMessage(1);
        // Each back press leaves the message page, so it is opened again before row 1's second
        // button, playback, is used.
        host.click(buttons(detail).get(1));
        assertNotNull("playback did not open", host.findView(PlaybackView2.class));
        closeFirstUseTips();
        waitFor("playback of the alarm's channel", () -> recorder.getPlaybacks().containsValue(1));
        // This backs out of playback with at most three presses.
        for (int i = 0; i < 3 && host.findView(PlaybackView2.class) != null; i++) {
            host.back();
        }

        page = openMessages();
        // Footer button 0 clears all messages, but only after the OK in its confirmation dialog.
        host.click(footerButtons(page).get(0));
        host.click(host.findDialogText(host.text(R.string.Configure_Alarm_Trigger_OK)));
        assertNotNull(host.texts().toString(), host.findText("0/0"));
        assertTrue(storedIds().isEmpty());
    }

    @Test
    public void settingsPageSendsTheAlarmKindsAndShowsThemAgain() throws Exception {
        startApp();
        // The motion spinner lists one item per recorder channel. This wait ensures the device is
        // online with all four channel names first.
        waitFor("the recorder's channels", () -> {
            DeviceInfo linked = AppConfig.deviceManager.findDevice(device.address, true);
            return linked.online && linked.client.getChannelNameList().size() == 4;
        });

        openDeviceSettings();
        DialogSpinner motion = spinner(R.string.No_Use_Motion_Alarm);
        // One item per channel of the four-channel recorder.
        assertEquals(4, motion.getItems().size());
        host.click(tappable(motion));
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView channels = (ListView) collectFirst(popup.getWindow().getDecorView(), ListView.class);
        // Row 1 of the popup is the second channel. After saving, the XML lists forChannel(2) for
        // motion with PushEnable N. forChannel(1), the first channel, does not appear at all.
        host.click(channels.getChildAt(1));
        popup.cancel();
        // Turns off the disk-full switch. After reopening, it reads unchecked while the pull-out
        // switch, left alone, is still checked.
        host.click(inRow(R.string.diskFull, SwitchView.class));
        List<View> actions = new ArrayList<View>();
        collect(host.top().getWindow().getDecorView(), ActionButton.class, actions);
        View save = actions.get(actions.size() - 1);
        // The save button is the last ActionButton in the top window. It is tapped at its centre
        // with a touch, not with a click.
        host.tap(save, save.getWidth() / 2f, save.getHeight() / 2f);

        // the push server keeps the settings before it answers; the answer brings the toast
        waitFor("the saved settings at the push server", () -> push.getPushConfig(sn).contains("diskFull")
                && host.text(R.string.Configure_Save_Succeed).equals(ShadowToast.getTextOfLatestToast()));
        String settings = push.getPushConfig(sn);
        assertTrue(settings, settings.contains("<PushMsgType>motion</PushMsgType><ChannelID>"
                + ChannelId.forChannel(2).getGuid() + "</ChannelID><PushEnable>N</PushEnable>"));
        assertFalse(settings, settings.contains(ChannelId.forChannel(1).getGuid()));
        assertEquals(host.text(R.string.Configure_Save_Succeed), ShadowToast.getTextOfLatestToast());

        host.back();
        host.back();
        openDeviceSettings();
        // Two back presses leave the device page and the push settings page. Reopening them shows
        // the values as reloaded, not as left on screen.
        assertFalse(inRow(R.string.diskFull, SwitchView.class).isChecked());
        assertTrue(inRow(R.string.Push_Alarm_Hdd_Pull_Out, SwitchView.class).isChecked());
        // Item 0, the first channel, stays enabled. Item 1 is the channel turned off before
        // saving.
        motion = spinner(R.string.No_Use_Motion_Alarm);
        assertTrue(motion.getItems().get(0).enabled);
        assertFalse(motion.getItems().get(1).enabled);
    }
}
