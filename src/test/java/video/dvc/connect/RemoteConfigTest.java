/*
 * Drives the app's remote configuration pages through the UI against a recorder server started by
 * each test. startWithDevice adds the recorder on the add-device page and logs in, and openDevice
 * reaches its config menu. openPage then opens one settings page and waits until it is built from
 * the device's reply. Most tests change a value, save it, and check the stored item on the server.
 * Family 10 checks read XML sections, while families 6 and 7 read binary items. They then reopen
 * the page to see the value come back. All waiting goes through await, which idles the main looper
 * and sleeps between checks.
 */
package video.dvc.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sdk.mediacodec.H264Decode;
import com.beldevo.skin.DropView;

import standin.RecorderServer;
import standin.ShadowH264Decode;
import unnamed.AlarmConfigPanel;
import unnamed.AddDeviceLayout;
import unnamed.AppConfig;
import unnamed.BasicSettingsView;
import unnamed.ButtonView;
import unnamed.DeviceInfo;
import unnamed.DeviceSession;
import unnamed.DeviceSettingsView;
import unnamed.InfoListView;
import unnamed.LensSettingsView;
import unnamed.LiveSettingsView;
import unnamed.LiveVideoView;
import unnamed.LiveView;
import unnamed.NetworkSettingsView;
import unnamed.PtzSettingView;
import unnamed.RecordConfigPanel;
import unnamed.RecordSettingsView;
import unnamed.RegionEditor;
import unnamed.RemoteConfigView;
import unnamed.ScheduleView;
import unnamed.SwitchView;
import unnamed.TimeSelectView;
import unnamed.TimeSyncView;
import unnamed.UserConfigView;
import unnamed.VideoRenderView;

/**
 * Issue 9: remote configuration from the main menu against the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class RemoteConfigTest {

    /**
     * JUnit makes a new instance for each test, so server belongs to the current test only. It
     * stays null until startWithDevice runs.
     */
    private final AppHost host = new AppHost();
    private RecorderServer server;

    /** The app's process ends (statics outlive a test), then the recorder. */
    @After
    public void tearDown() {
        // The app's process ends first, and then the recorder stops. server can still be null if
        // its constructor threw before the assignment.
        host.endProcess();
        if (server != null) {
            server.stop();
        }
    }




    /** Waits (idling the main looper) until the condition holds. */
    private void await(String what, java.util.function.BooleanSupplier condition) {
        // Polls up to 300 times, idling the main looper and sleeping 50 ms each round. After the
        // loop the condition is asserted once more, so a condition that turns true on the last
        // round still passes. On failure, the message lists the visible texts, any showing
        // dialog's texts, and the latest toast.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            host.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(what + ": " + host.texts() + (dialog != null && dialog.isShowing() ? " dialog " + dialogTexts() : "")
                + " toast " + ShadowToast.getTextOfLatestToast(),
                condition.getAsBoolean());
    }

    /** First start with a recorder of this family added on the add-device page, logged in as user. */
    private void startWithDevice(int family, String user, String password) throws Exception {
        // The recorder is created with password "123456", which the tests use for admin. Any other
        // user is added to it before it starts, so that user can log in.
        server = new RecorderServer("123456", family);
        if (!user.equals("admin")) {
            server.addUser(user, password);
        }
        int port = server.start();
        host.launch();
        host.click(host.shown(R.string.Log_Crash_UserAgrement_Agrement));
        // Each field is found by its hint on the add-device page, so the order of fields on the
        // page does not matter.
        field(R.string.GesturePsw_My_Device).setText("127.0.0.1:" + port);
        field(R.string.Guide_Device_Name).setText("Recorder" + family);
        field(R.string.Configure_Account_Password_Username).setText(user);
        field(R.string.GesturePassword_Forget_Account_Password).setText(password);
        host.click(host.shown(R.string.Configure_PTZ_Advanced_Cruise_Preview));
        // Login counts as done when any saved device is online and the live view is shown.
        await("no login", () -> loggedIn() && host.findView(LiveView.class) != null);
    }

    /** A field of the add-device page, by its hint. */
    private EditText field(int hint) {
        // Fields without a hint are skipped, and the hint must equal the string exactly.
        for (EditText e : all(host.findView(AddDeviceLayout.class), EditText.class)) {
            if (e.getHint() != null && host.text(hint).equals(e.getHint().toString())) {
                return e;
            }
        }
        throw new AssertionError("no field " + host.text(hint));
    }

    private boolean loggedIn() {
        // This is true as soon as any device in the list is online, not only the recorder of this
        // test.
        for (DeviceInfo d : AppConfig.deviceManager.getDeviceList()) {
            if (d.online) {
                return true;
            }
        }
        return false;
    }

    /** Main menu -> remote config -> the device: its config menu. */
    private void openDevice() {
        // Backs out at most three times until the remote config entry is visible, so this works
        // from live view and from a settings page.
        for (int i = 0; i < 3 && !host.texts().contains(host.text(R.string.LiveView_Remote_Config)); i++) {
            host.back();
        }
        host.click((View) host.shown(R.string.LiveView_Remote_Config).getParent());
        assertNotNull(host.findView(RemoteConfigView.class));
        // The device row is found by the recorder's own name, so the stored name must still match
        // the recorder's name.
        host.click((View) host.shown(server.getDeviceName()).getParent());
        host.shown(R.string.Configure_UI_Tilte);
    }

    /** Taps a row of the device's config menu and waits for the page to be built from the device's reply. */
    private <T extends DeviceSettingsView> T openPage(int row, Class<T> type, Class<? extends View> built) {
        host.click((View) host.shown(row).getParent());
        // The page counts as built only when a shown view of type built appears inside it. A page
        // added before the device's reply has none, so this keeps waiting.
        await("no " + type.getSimpleName(), () -> host.findView(type) != null && !all(host.findView(type), built).isEmpty());
        return host.findView(type);
    }

    /** Taps the row with this text in a list (an AdapterView) of the page. */
    private void tapRow(String text) {
        // Climbs from the text to the direct child of the nearest AdapterView, since only that row
        // view has a position in the list.
        View row = host.shown(text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    /** The page's save button (title bar: return, configure, save). */
    private void save(DeviceSettingsView page) {
        // Only direct ImageView children of the page are counted. Index 2 is the third of them,
        // which is why the title bar order of return, configure, save matters.
        ArrayList<ImageView> buttons = new ArrayList<ImageView>();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof ImageView) {
                buttons.add((ImageView) page.getChildAt(i));
            }
        }
        host.click(buttons.get(2));
    }

    /** Picks the entry at this position of a drop-down list, as a tap on its row does. */
    private void pick(DropView drop, int position) {
        // A throwaway ListView serves as the parent of the entry's row view. The click goes to
        // that row's own listener, which does the picking, without opening the drop-down.
        ListView list = new ListView(drop.getContext());
        drop.getAdapter().getView(position, null, list).performClick();
        host.settle();
    }

    private EditText edit(String text) {
        // Finds a field by its current text in the topmost window. For example, edit("CH2") finds
        // the camera name field that still shows CH2.
        for (EditText e : all(host.top().getWindow().getDecorView(), EditText.class)) {
            if (e.getText().toString().equals(text)) {
                return e;
            }
        }
        throw new AssertionError("no field with " + text + " in " + host.texts());
    }

    /**
     * Gathers shown views of one type in pre-order, already cast to that type.
     */
    private static <T extends View> ArrayList<T> all(View view, Class<T> type) {
        ArrayList<T> found = new ArrayList<T>();
        collect(view, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** Saves the page; the device stores the change and the page says so. */
    private void saveAndAwait(DeviceSettingsView page, String what, java.util.function.BooleanSupplier stored) {
        // The toasts are reset first, so a success toast left over from an earlier save cannot
        // satisfy the wait.
        ShadowToast.reset();
        save(page);
        await(what + " not stored", stored);
        awaitToast(R.string.Configure_Save_Succeed);
    }

    private void awaitToast(int id) {
        await("no toast " + host.text(id), () -> host.text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private String item(int id) {
        byte[] data = server.getItem(id);
        // A missing item reads as "", so startsWith and contains checks keep failing and await
        // keeps polling.
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    private int intItem(int id, int index) {
        // Reads the little-endian int at byte index*4. For example, index 0 reads bytes 0 to 3. It
        // needs the item to exist.
        return ByteBuffer.wrap(server.getItem(id)).order(ByteOrder.LITTLE_ENDIAN).getInt(index * 4);
    }

    @Test
    public void deviceListOpensTheConfigMenuAndEntersConfig() throws Exception {
        startWithDevice(10, "admin", "123456");
        openDevice();
        // A family-10 admin sees only the title and two menu entries, in this order.
        assertEquals(Arrays.asList(host.text(R.string.Configure_UI_Tilte), host.text(R.string.Configure_UI_Item_Basic),
                host.text(R.string.Configure_UI_Item_Record)), host.texts());

        openPage(R.string.Configure_UI_Item_Basic, TimeSyncView.class, InfoListView.class);
        host.shown(R.string.Configure_Account_User_General);
        host.shown(R.string.Configure_NVMS_Basic_DateTime);
    }

    @Test
    public void userWithoutTheConfigRightIsRefused() throws Exception {
        // The guest logs in but lacks the config right. The basic page is refused with a toast,
        // while the user page is sent to the device, which refuses entry.
        startWithDevice(6, "guest", "1111");
        openDevice();

        host.click((View) host.shown(R.string.Configure_UI_Item_Basic).getParent());
        awaitToast(R.string.Configure_No_Authority);
        // the user page may be tried without the right: the device refuses to enter its configuration
        host.click((View) host.shown(R.string.Configure_UI_Item_User).getParent());
        awaitToast(R.string.Configure_Enter_Failed);
        assertNull(host.findView(DeviceSettingsView.class));
    }

    @Test
    public void family6BasicSettingsAskBeforeChangingTheVideoFormatAndKeepWhatIsSaved() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        BasicSettingsView page = openPage(R.string.Configure_UI_Item_Basic, BasicSettingsView.class, EditText.class);
        edit(server.getDeviceName()).setText("Lobby");
        DropView format = all(page, DropView.class).get(0);
        // Picking entry 0 makes item 0x104 read 0 after saving. Save first shows the
        // Configure_Basic_Alert dialog, and only its OK sends the change.
        pick(format, 0); // NTSC
        save(page);
        assertEquals(host.text(R.string.Configure_Basic_Alert), dialogTexts().get(0));
        ShadowToast.reset();
        clickDialog(host.text(R.string.Configure_Alarm_Trigger_OK));
        // The name is stored NUL-terminated at the start of item 0x103.
        await("name not stored", () -> item(0x103).startsWith("Lobby\0"));
        awaitToast(R.string.Configure_Save_Succeed);
        assertEquals(0, intItem(0x104, 0));

        host.back();
        openPage(R.string.Configure_UI_Item_Basic, BasicSettingsView.class, EditText.class);
        // Reopening the page must show the stored name again. edit fails if no field holds it.
        edit("Lobby");
    }

    @Test
    public void family6LiveRecordAndNetworkPagesKeepWhatIsSaved() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        LiveSettingsView live = openPage(R.string.Configure_UI_Item_Live, LiveSettingsView.class, EditText.class);
        edit("CH2").setText("Gate");
        // The check skips the first 36 characters of item 0x301's text before looking for the
        // NUL-terminated name.
        saveAndAwait(live, "camera name", () -> item(0x301).substring(36).startsWith("Gate\0"));
        host.back();

        RecordSettingsView record = openPage(R.string.Configure_UI_Item_Record, RecordSettingsView.class, SwitchView.class);
        SwitchView firstRecord = all(record, SwitchView.class).get(0);
        boolean recording = firstRecord.isChecked();
        host.click(firstRecord);
        // The switch was toggled, so the expected int is the opposite of what it showed: 0 if it
        // was on, 1 if it was off.
        saveAndAwait(record, "recording", () -> intItem(0x401, 0) == (recording ? 0 : 1));
        host.back();

        NetworkSettingsView network = openPage(R.string.Configure_UI_Item_Network, NetworkSettingsView.class, EditText.class);
        // The port field is found by the value the device holds in item 0xB01 before the change.
        edit("" + intItem(0xB01, 0)).setText("8080");
        saveAndAwait(network, "HTTP port", () -> intItem(0xB01, 0) == 8080);
        host.back();

        openPage(R.string.Configure_UI_Item_Live, LiveSettingsView.class, EditText.class);
        edit("Gate");
        host.back();
        record = openPage(R.string.Configure_UI_Item_Record, RecordSettingsView.class, SwitchView.class);
        // The reopened pages must show the saved values, read again from the device.
        assertEquals(!recording, all(record, SwitchView.class).get(0).isChecked());
        host.back();
        openPage(R.string.Configure_UI_Item_Network, NetworkSettingsView.class, EditText.class);
        edit("8080");
    }

    @Test
    public void family10GeneralAndDateTimeKeepWhatIsSaved() throws Exception {
        startWithDevice(10, "admin", "123456");
        openDevice();
        TimeSyncView page = openPage(R.string.Configure_UI_Item_Basic, TimeSyncView.class, InfoListView.class);
        tapRow(host.text(R.string.Configure_Account_User_General));
        await("no general page", () -> host.texts().contains(server.getDeviceName()));
        edit(server.getDeviceName()).setText("Lobby");
        // The general and date/time pages open inside the same TimeSyncView, so page stays valid
        // after back and keeps saving.
        saveAndAwait(page, "name", () -> server.getXml("BasicCfg").contains("<name>Lobby</name>"));
        host.back();

        tapRow(host.text(R.string.Configure_NVMS_Basic_DateTime));
        await("no date/time page", () -> host.texts().contains(host.text(R.string.Configure_Basic_DateFormat)));
        // The date format drop-down is looked up by id 2000. After picking entry 1, TimeCfg must
        // end its date with month-day-year.
        DropView dateFormat = (DropView) page.findViewById(2000);
        pick(dateFormat, 1);
        saveAndAwait(page, "date format", () -> server.getXml("TimeCfg").contains("month-day-year</date>"));
        host.back();

        tapRow(host.text(R.string.Configure_Account_User_General));
        await("no general page", () -> host.texts().contains("Lobby"));
        host.back();
        tapRow(host.text(R.string.Configure_NVMS_Basic_DateTime));
        await("no date/time page", () -> host.texts().contains(host.text(R.string.Configure_Basic_DateFormat)));
        // After reopening, the drop-down's selected id is the picked entry 1 again.
        assertEquals(1, ((DropView) page.findViewById(2000)).getSelectedId());
    }

    @Test
    public void family7LensPageKeepsTheFocusMode() throws Exception {
        startWithDevice(7, "admin", "123456");
        openDevice();
        LensSettingsView page = openPage(R.string.RemoteConfig_Lens_Adjustment, LensSettingsView.class, SwitchView.class);
        SwitchView focus = all(page, SwitchView.class).get(0);
        boolean auto = focus.isChecked();
        host.click(focus);
        // Family 7 keeps the focus mode in the first byte of item 3918, which must become the
        // opposite of the switch's first state.
        saveAndAwait(page, "focus mode", () -> server.getItem(3918)[0] == (auto ? 0 : 1));
        host.back();

        page = openPage(R.string.RemoteConfig_Lens_Adjustment, LensSettingsView.class, SwitchView.class);
        assertEquals(!auto, all(page, SwitchView.class).get(0).isChecked());
    }

    @Test
    public void deviceGoingOfflineReturnsToTheDeviceList() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        openPage(R.string.Configure_UI_Item_Live, LiveSettingsView.class, EditText.class);

        // Dropping every connection ends the device session. The app must leave configuration and
        // show the remote config list again.
        server.dropConnections();
        await("still configuring", () -> host.findView(DeviceSession.class) == null);
        assertNotNull(host.findView(RemoteConfigView.class));
        host.shown(R.string.LiveView_Remote_Config);
    }

    @Test
    public void family6ScheduleCopiesOneChannelToAll() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        ScheduleView page = openPage(R.string.Configure_UI_Item_Schedule, ScheduleView.class, InfoListView.class);
        tapRow(host.text(R.string.Configure_Schedule_UI_Schedule));
        await("no week grid", () -> !all(page, TimeSelectView.class).isEmpty());
        // channel 1 records all week: Sunday's first half is wiped, then copied to every channel
        TimeSelectView sunday = all(page, TimeSelectView.class).get(0);
        // Dragging from the left edge to half the width wipes that span. Slot 60 lies in it, while
        // slot 23*60 in the second half stays set.
        drag(sunday, 0, sunday.getWidth() / 2f);
        assertFalse(sunday.isSlotSet(60));
        // Every shown ButtonView with the copy label is clicked.
        for (ButtonView button : all(page, ButtonView.class)) {
            if (button.getText().toString().equals(host.text(R.string.Configure_Schedule_Copy_Action))) {
                host.click(button);
            }
        }
        saveAndAwait(page, "copied schedule", () -> {
            for (int ch = 0; ch < server.getChannelCount(); ch++) {
                // Each channel takes 1344 bytes, and two longs are checked per channel. For
                // channel 2 they are at bytes 2696 and 2872. The first must be 0, and the second
                // must be -1L >>> 4, which has its lowest 60 bits set.
                if (longItem(0x501, ch * 1344 + 8) != 0 || longItem(0x501, ch * 1344 + 8 * 23) != -1L >>> 4) {
                    return false;
                }
            }
            return true;
        });

        host.back();
        tapRow(host.text(R.string.Configure_Schedule_UI_Schedule));
        await("no week grid", () -> !all(page, TimeSelectView.class).isEmpty());
        // Entry 3 of the page's first drop-down must show the same copied day: slot 60 wiped and
        // slot 23*60 still set.
        pick(all(page, DropView.class).get(0), 3);
        sunday = all(page, TimeSelectView.class).get(0);
        assertFalse(sunday.isSlotSet(60));
        assertTrue(sunday.isSlotSet(23 * 60));
    }

    @Test
    public void family6MotionAlarmWithAreaEditorAndPreview() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        AlarmConfigPanel page = openPage(R.string.IPC_Alarm_Configuration, AlarmConfigPanel.class, InfoListView.class);
        tapRow(host.text(R.string.Configure_Alarm_UI_Motion));
        await("no motion page", () -> all(page, SwitchView.class).size() > 0);
        SwitchView enable = all(page, SwitchView.class).get(0);
        boolean enabled = enable.isChecked();
        host.click(enable);

        // the area of channel 1: the grid over the channel's live picture
        host.click(nth(host.text(R.string.Configure_Alarm_Motion_Set), 1));
        RegionEditor editor = all(page, RegionEditor.class).get(0);
        await("no live picture", () -> shownPicture(all(page, LiveVideoView.class).get(0)));
        assertEquals(Integer.valueOf(1), server.getOpenStreams().get(0));
        byte[] before = editor.getValues();
        // A tap on the bottom-right pixel must change the editor's values. Confirming closes the
        // preview, and the recorder's stream under key 0 must go away.
        tap(editor, editor.getWidth() - 1, editor.getHeight() - 1);
        assertFalse(Arrays.equals(before, editor.getValues()));
        host.click(confirmButton());
        await("preview not closed", () -> !server.getOpenStreams().containsKey(0));

        saveAndAwait(page, "motion", () -> intItem(0x901, 0) == (enabled ? 0 : 1));
        // Bytes 8 to 135 of item 0x902 must equal the editor's first 128 values. Arrays.copyOf
        // pads with zeros if the editor holds fewer.
        byte[] area = Arrays.copyOfRange(server.getItem(0x902), 8, 8 + 128);
        assertArrayEquals(Arrays.copyOf(editor.getValues(), 128), area);

        host.back();
        tapRow(host.text(R.string.Configure_Alarm_UI_Motion));
        await("no motion page", () -> all(page, SwitchView.class).size() > 0);
        assertEquals(!enabled, all(page, SwitchView.class).get(0).isChecked());
    }

    @Test
    public void family6SensorVideoLossOtherAndAlarmOutKeepWhatIsSaved() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        AlarmConfigPanel page = openPage(R.string.IPC_Alarm_Configuration, AlarmConfigPanel.class, InfoListView.class);

        tapRow(host.text(R.string.Configure_Alarm_UI_Sensor));
        await("no sensor page", () -> all(page, SwitchView.class).size() > 0);
        // Each alarm page below toggles its first switch. The stored int is then checked to be the
        // opposite: 0 if the switch was on, 1 if it was off.
        boolean sensor = all(page, SwitchView.class).get(0).isChecked();
        host.click(all(page, SwitchView.class).get(0));
        saveAndAwait(page, "sensor", () -> intItem(0x801, 0) == (sensor ? 0 : 1));
        host.back();

        // video loss and other alarms: the buzzer of their trigger page
        tapRow(host.text(R.string.Configure_Alarm_UI_VideoLoss));
        await("no video loss page", () -> host.texts().contains(host.text(R.string.Configure_Alarm_Motion_Set)));
        // The first text with this label opens the trigger page. Its buzzer is the first switch
        // there, and the trigger page must be confirmed before the page is saved.
        host.click(nth(host.text(R.string.Configure_Alarm_Motion_Set), 0));
        boolean lossBuzzer = all(page, SwitchView.class).get(0).isChecked();
        host.click(all(page, SwitchView.class).get(0));
        host.click(confirmButton());
        saveAndAwait(page, "video loss buzzer", () -> intItem(0xA09, 0) == (lossBuzzer ? 0 : 1));
        host.back();

        tapRow(host.text(R.string.Configure_Alarm_UI_OtherAlarm));
        await("no other alarm page", () -> host.texts().contains(host.text(R.string.diskFull)));
        host.click(nth(host.text(R.string.Configure_Alarm_Motion_Set), 0));
        boolean diskFullBuzzer = all(page, SwitchView.class).get(0).isChecked();
        host.click(all(page, SwitchView.class).get(0));
        host.click(confirmButton());
        saveAndAwait(page, "disk full buzzer", () -> intItem(0xF01, 0) == (diskFullBuzzer ? 0 : 1));
        host.back();

        tapRow(host.text(R.string.Configure_Alarm_UI_AlarmOut));
        await("no alarm out page", () -> host.texts().contains(host.text(R.string.Configure_Alarm_Trigger_Buzzer)));
        boolean buzzer = all(page, SwitchView.class).get(0).isChecked();
        host.click(all(page, SwitchView.class).get(0));
        saveAndAwait(page, "alarm out buzzer", () -> intItem(0x701, 0) == (buzzer ? 0 : 1));
        host.back();

        // The sensor and alarm-out pages are reopened to check the values come back from the
        // device.
        tapRow(host.text(R.string.Configure_Alarm_UI_Sensor));
        await("no sensor page", () -> all(page, SwitchView.class).size() > 0);
        assertEquals(!sensor, all(page, SwitchView.class).get(0).isChecked());
        host.back();
        tapRow(host.text(R.string.Configure_Alarm_UI_AlarmOut));
        await("no alarm out page", () -> host.texts().contains(host.text(R.string.Configure_Alarm_Trigger_Buzzer)));
        assertEquals(!buzzer, all(page, SwitchView.class).get(0).isChecked());
    }

    @Test
    public void family6PtzSerialPortKeepsWhatIsSaved() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        PtzSettingView page = openPage(R.string.IPC_PTZ_Configuration, PtzSettingView.class, InfoListView.class);
        tapRow(host.text(R.string.Configure_PTZ_SerialPort));
        await("no serial page", () -> all(page, EditText.class).size() > 0);
        all(page, EditText.class).get(0).setText("7");
        // The address entered in the first field is stored in byte 1 of item 0x203.
        saveAndAwait(page, "address", () -> server.getItem(0x203)[1] == 7);

        host.back();
        tapRow(host.text(R.string.Configure_PTZ_SerialPort));
        await("no serial page", () -> all(page, EditText.class).size() > 0);
        assertEquals("7", all(page, EditText.class).get(0).getText().toString());
    }

    @Test
    public void family6PtzPresetsAndCruisesKeepWhatIsSaved() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        PtzSettingView page = openPage(R.string.IPC_PTZ_Configuration, PtzSettingView.class, InfoListView.class);
        tapRow(host.text(R.string.Configure_PTZ_Advanced));
        await("no advanced page", () -> host.texts().contains(host.text(R.string.LiveView_Ptz_Cruise)));

        // channel 1's row has three buttons: presets, cruises, track
        host.click(nth(host.text(R.string.Configure_Alarm_Motion_Set), 0));
        edit("Preset1").setText("Door");
        host.click(confirmButton());
        host.click(nth(host.text(R.string.Configure_Alarm_Motion_Set), 1));
        host.click(host.shown(R.string.Configure_Account_UI_Add));
        edit("Cruise").setText("Round");
        pick(all(page, DropView.class).get(0), 0);
        // Preview sends the cruise to the recorder, which must log exactly one. Back closes the
        // preview, then the confirms close the cruise editor and the cruise list.
        host.click(host.shown(R.string.Configure_PTZ_Advanced_Cruise_Preview));
        await("no cruise preview", () -> server.getCruisePreviews().size() == 1);
        host.back();
        host.click(confirmButton());
        host.shown("Round");
        host.click(confirmButton());
        saveAndAwait(page, "cruise", () -> item(0xF840).contains("Round"));
        // The cruise is stored in item 0xF840 and the preset name in item 0xF800.
        assertTrue(item(0xF800).contains("Door"));

        host.back();
        tapRow(host.text(R.string.Configure_PTZ_Advanced));
        await("no advanced page", () -> host.texts().contains(host.text(R.string.LiveView_Ptz_Cruise)));
        host.click(nth(host.text(R.string.Configure_Alarm_Motion_Set), 1));
        host.shown("Round");
        host.back();
        host.click(nth(host.text(R.string.Configure_Alarm_Motion_Set), 0));
        edit("Door");
    }

    @Test
    public void family6UsersAddEditDeleteAndChangePassword() throws Exception {
        startWithDevice(6, "admin", "123456");
        openDevice();
        UserConfigView page = openPage(R.string.Configure_UI_Item_User, UserConfigView.class, ListView.class);
        await("no account list", () -> host.texts().contains("admin"));

        addUser(page, "op");
        addUser(page, "temp");
        // op loses the PTZ right
        host.click((View) host.shown("op").getParent());
        // The first text with this label on the op row's page opens its rights. The PTZ right
        // starts on and is turned off.
        host.click(nth(host.text(R.string.Configure_Alarm_Motion_Set), 0));
        SwitchView ptz = (SwitchView) host.shown(R.string.Configure_Account_User_PTZ);
        assertTrue(ptz.isChecked());
        host.click(ptz);
        host.click(confirmButton());
        // temp goes
        host.click((View) host.shown("temp").getParent());
        host.click(host.shown(R.string.Help_Man_Delete));
        clickDialog(host.text(R.string.Configure_Alarm_Trigger_OK));
        // the logged-in user's password
        host.click(host.shown(R.string.Configure_Account_UI_ChangePassword));
        // Field 0 is not filled in. Fields 1 to 3 receive the current password and then the new
        // one twice.
        ArrayList<EditText> fields = all(page, EditText.class);
        fields.get(1).setText("123456");
        fields.get(2).setText("654321");
        fields.get(3).setText("654321");
        host.click(confirmButton());

        // Nothing reaches the device until the page is saved. Then op exists, temp is gone, and
        // admin has its new password.
        saveAndAwait(page, "accounts", () -> server.getUsers().containsKey("op") && !server.getUsers().containsKey("temp"));
        assertEquals("654321", server.getUsers().get("admin"));
        assertEquals("pw", server.getUsers().get("op"));
        // The PTZ right turned off for op shows as bit 0x20 clear in the int at byte 142 of item
        // 0x116.
        int permissions = ByteBuffer.wrap(server.getItem(0x116)).order(ByteOrder.LITTLE_ENDIAN).getInt(138 + 4);
        assertEquals(0, permissions & 0x20);

        host.back();
        openPage(R.string.Configure_UI_Item_User, UserConfigView.class, ListView.class);
        await("no account list", () -> host.texts().contains("op"));
        assertFalse(host.texts().contains("temp"));
    }

    /**
     * Field 0 is the name and fields 1 and 2 are the password twice. The new row must be shown
     * after confirming.
     */
    private void addUser(UserConfigView page, String name) {
        host.click(host.shown(R.string.Configure_Account_UI_Add));
        ArrayList<EditText> fields = all(page, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText("pw");
        fields.get(2).setText("pw");
        host.click(confirmButton());
        host.shown(name);
    }

    @Test
    public void family10RecordParametersKeepWhatIsSaved() throws Exception {
        startWithDevice(10, "admin", "123456");
        openDevice();
        RecordConfigPanel page = openPage(R.string.Configure_UI_Item_Record, RecordConfigPanel.class, InfoListView.class);
        tapRow(host.text(R.string.Configure_NVMS_Record_Parameter));
        await("no parameter page", () -> host.texts().contains(host.text(R.string.Configure_NVMS_Record_Loop)));
        SwitchView loop = all(page, SwitchView.class).get(0);
        boolean looping = loop.isChecked();
        host.click(loop);
        // The XML holds the switch state as true or false, and after the toggle it must be the
        // opposite.
        saveAndAwait(page, "loop recording", () -> server.getXml("RecordDistributeInfo")
                .contains("<loopRecSwitch>" + !looping + "</loopRecSwitch>"));

        host.back();
        tapRow(host.text(R.string.Configure_NVMS_Record_Parameter));
        await("no parameter page", () -> host.texts().contains(host.text(R.string.Configure_NVMS_Record_Loop)));
        assertEquals(!looping, all(page, SwitchView.class).get(0).isChecked());
    }

    @Test
    public void family10ErrorCodeInAReplyShowsItsMessage() throws Exception {
        startWithDevice(10, "admin", "123456");
        // Once this section is removed from the recorder, opening the record page must show the
        // data-failure toast instead of a page.
        server.removeXml("RecordDistributeInfo");
        openDevice();
        host.click((View) host.shown(R.string.Configure_UI_Item_Record).getParent());
        awaitToast(R.string.Configure_NVMS_Get_Data_Fail);
    }

    private long longItem(int id, int offset) {
        // Reads the little-endian long at a byte offset, not at an index.
        return ByteBuffer.wrap(server.getItem(id)).order(ByteOrder.LITTLE_ENDIAN).getLong(offset);
    }

    /** Whether the window has drawn a decoded picture. */
    private static boolean shownPicture(LiveVideoView window) {
        // Only the first VideoRenderView child is examined. Its private decoder field is read by
        // reflection to look up its decoder state. A null window, no render view, or no state each
        // give false.
        for (int i = 0; window != null && i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof VideoRenderView) {
                H264Decode decoder = ReflectionHelpers.getField(window.getChildAt(i), "decoder");
                ShadowH264Decode.State state = ShadowH264Decode.stateOf(decoder);
                return state != null && state.shown != null;
            }
        }
        return false;
    }

    /** A finger drawn across the view from x1 to x2, halfway down. */
    private void drag(View view, float x1, float x2) {
        // The down, move and up events are 50 ms apart in event time, at mid height. They go
        // straight to the view, so its parents cannot intercept them.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
        host.settle();
    }

    private void tap(View view, float x, float y) {
        // Down and up at the same point, 50 ms apart, then the UI is settled.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /** The n-th shown text view (from 0) with exactly this text, in view-tree order. */
    private TextView nth(String text, int n) {
        ArrayList<TextView> found = new ArrayList<TextView>();
        // Matches are counted in pre-order within the topmost window. The assert fails with the
        // visible texts if fewer than n+1 are shown.
        for (TextView t : all(host.top().getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(text)) {
                found.add(t);
            }
        }
        assertTrue("no " + text + " #" + n + " in " + host.texts(), found.size() > n);
        return found.get(n);
    }

    /** The confirming button of a button row: the right-hand one of OK / Cancel. */
    private TextView confirmButton() {
        TextView best = null;
        // Only OK- or Cancel-labeled views placed by AbsoluteLayout are considered, and the one
        // with the largest x wins. For example, with Cancel at x=40 and OK at x=200, OK is
        // returned. On a tie the first one found stays.
        for (TextView t : all(host.top().getWindow().getDecorView(), TextView.class)) {
            String label = t.getText().toString();
            if ((label.equals(host.text(R.string.Configure_Alarm_Trigger_OK)) || label.equals(host.text(R.string.Free_Version_Alert_Cancel)))
                    && t.getLayoutParams() instanceof AbsoluteLayout.LayoutParams
                    && (best == null || ((AbsoluteLayout.LayoutParams) t.getLayoutParams()).x
                    > ((AbsoluteLayout.LayoutParams) best.getLayoutParams()).x)) {
                best = t;
            }
        }
        assertNotNull("no button row in " + host.texts(), best);
        return best;
    }

    private List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ArrayList<String> texts = new ArrayList<String>();
        // Unlike the message-text helpers, the buttons' texts are kept, and the texts are not
        // trimmed.
        for (TextView t : all(dialog.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().length() > 0) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    private void clickDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks the first text view in the latest dialog whose text equals the label exactly.
        for (TextView t : all(dialog.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(button)) {
                host.click(t);
                return;
            }
        }
        throw new AssertionError("no " + button + " in " + dialogTexts());
    }
}
