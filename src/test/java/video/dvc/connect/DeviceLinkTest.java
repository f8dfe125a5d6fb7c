/*
 * Robolectric tests that drive the app through AppHost against a RecorderServer started on this
 * machine for each test. Each test adds or edits a device through the app's forms, then checks the
 * result in three places: the stored device list in AppConfig.deviceManager, the server's login
 * and session counts, and what the screen or toasts show. Waits go through waitFor, which sleeps
 * real time so network threads can run and idles the main looper between checks. Teardown first
 * ends the app's process, so its device links close, and then stops the server.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldevo.skin.DropView;
import com.beldevo.skin.WifiAnimationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.RecorderServer;
import unnamed.ActionButton;
import unnamed.AddDeviceLayout;
import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.DeviceManagerView;
import unnamed.LiveView;

/**
 * Issue 4: adding, editing and keeping devices, against the recorder stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class DeviceLinkTest {

    /**
     * The admin password the server is built with; tests that log in as "admin" must send exactly
     * this.
     */
    private static final String PASSWORD = "rec0rder";

    private final AppHost host = new AppHost();
    private RecorderServer recorder;
    private String address;

    @Before
    public void startRecorder() throws IOException {
        // A new server for each test; the value start() returns becomes the port part of every
        // address the tests type.
        recorder = new RecorderServer(PASSWORD, 10);
        address = "127.0.0.1:" + recorder.start();
    }

    @After
    public void stopAll() {
        // The app goes first, so its login tasks are removed while the server they point at still
        // exists.
        endProcess();
        recorder.stop();
    }

    /** The app's process ends: its links close and its memory goes (statics outlive a test). */
    private void endProcess() {
        host.endProcess();
        // The preview-device static is not touched by host.endProcess, and it would otherwise
        // carry into the next test or the simulated restart.
        AppConfig.setPreviewDevices(null);
    }



    /**
     * Polls up to 1200 times with a 50 ms real sleep, so about 60 s of wall time. Each round also
     * idles the main looper for one second of app time, letting results posted from network
     * threads reach the UI. The final settle follows any activity changes the condition caused
     * before the assertion.
     */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.idle();
        }
        host.settle();
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * True if any toast with this text was shown so far in the test, not only the latest one.
     */
    private boolean toastShown(int id) {
        return ShadowToast.showedToast(host.text(id));
    }

    /** The first shown view under root that passes the test, in view-tree order. */

    private EditText field(int hint) {
        // Fields are matched by their hint string, and only shown ones count, so a hidden form's
        // fields are skipped.
        String wanted = host.text(hint);
        View edit = AppHost.first(host.top().getWindow().getDecorView(), v -> v.isShown() && v instanceof EditText
                && ((EditText) v).getHint() != null && wanted.equals(((EditText) v).getHint().toString()));
        assertNotNull("no field " + wanted, edit);
        return (EditText) edit;
    }

    /** Types into the add-device form: address, name, user, password. */
    private void fill(String address, String name, String user, String password) {
        // Each field is looked up anew through its hint, so this only works while the add-device
        // form is the top screen.
        field(R.string.GesturePsw_My_Device).setText(address);
        field(R.string.Guide_Device_Name).setText(name);
        field(R.string.Configure_Account_Password_Username).setText(user);
        field(R.string.GesturePassword_Forget_Account_Password).setText(password);
    }

    /** First start: the privacy agreement, agreed; the guide's add-device page comes up. */
    private AddDeviceLayout guideAddPage() {
        host.launch();
        host.click(host.shown(R.string.Log_Crash_UserAgrement_Agrement));
        AddDeviceLayout page = host.findView(AddDeviceLayout.class);
        assertNotNull("no add-device page", page);
        return page;
    }

    /** From the guide: the device logs in through "preview" and its channels open live. */
    private void addFromGuide(String name, String user, String password) throws InterruptedException {
        guideAddPage();
        fill(address, name, user, password);
        host.click(host.shown(R.string.Configure_PTZ_Advanced_Cruise_Preview));
        waitFor("the live view did not open", () -> host.findView(LiveView.class) != null);
    }

    /** From the main page: the device manager's list. */
    private DeviceManagerView openDeviceManager() {
        // Clicks the label's parent rather than the label itself.
        host.click((View) host.shown(R.string.LiveView_Device_Manager).getParent());
        DeviceManagerView page = host.findView(DeviceManagerView.class);
        assertNotNull("no device manager", page);
        return page;
    }

    /** The row of the device manager's list that shows this name. */
    private View row(String name) {
        // Only the grid's current child views are checked, so a row not laid out yields null
        // rather than a failure.
        GridView grid = host.findView(GridView.class);
        assertNotNull("no device list", grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.tv_device_manager_name);
            if (name.equals(label.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The row's wifi icon, as drawn. */
    private boolean shownOnline(String name) {
        View row = row(name);
        if (row == null) {
            return false;
        }
        // The view is drawn once into a 1×1 bitmap so whatever it sets while drawing is in place.
        // Online means its background was made from device_wifi_online.
        WifiAnimationView wifi = row.findViewById(R.id.iv_device_manager_wifi);
        wifi.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return wifi.getBackground() != null
                && shadowOf(wifi.getBackground()).getCreatedFromResId() == R.drawable.device_wifi_online;
    }

    @Test
    public void addDeviceFromTheGuideLogsInStoresItAndOpensItLive() throws Exception {
        addFromGuide("Hall", "admin", PASSWORD);

        DeviceInfo device = AppConfig.deviceManager.findDevice(address, true);
        assertNotNull("not stored", device);
        assertEquals("Hall", device.name);
        assertTrue(device.online);
        // A single session shows the login from the guide was not repeated when the live view
        // opened.
        assertEquals(1, recorder.getSessionCount());
        // The stored profile must exist and contain a "value" key, yet must not contain the device
        // name in plain text.
        String profile = AppConfig.readTextFile(AppConfig.dataDir + "/fav.txt");
        assertTrue("no profile written", profile != null && profile.contains("\"value\""));
        assertFalse("profile not encrypted", profile.contains("Hall"));
    }

    @Test
    public void addDeviceFromTheDeviceManagerShowsItOnline() throws Exception {
        host.launch();
        host.click(host.shown(R.string.Log_Crash_UserAgrement_Agrement));
        // Skips the guide so the main page, with its device manager entry, comes up.
        host.click((View) host.shown(R.string.Guide_Skip).getParent());
        DeviceManagerView manager = openDeviceManager();
        // The add button acts on touches, so a click would do nothing.
        tap(addButton(manager));
        assertNotNull("no add-device page", host.findView(AddDeviceLayout.class));

        fill(address, "Yard", "admin", PASSWORD);
        host.click(host.shown(R.string.Configure_Alarm_AreaSet_Save));

        assertNotNull("not stored", AppConfig.deviceManager.findDevice(address, true));
        waitFor("not shown online", () -> shownOnline("Yard"));
    }

    /** A finger down and up on the view (buttons that act on touches, not clicks). */
    private void tap(View view) {
        // Both events go straight to the view at its local (1, 1) and carry zero times; the view
        // only needs a down followed by an up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        host.settle();
    }

    /** The device manager's add button: the title bar's right-hand layout with the add icon. */
    private View addButton(DeviceManagerView manager) {
        // The icon is found by the drawable resource its background was made from; its parent
        // layout is what takes the touch.
        View icon = AppHost.first(manager, v -> v.isShown() && v.getBackground() != null
                && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.adddevice_white);
        assertNotNull("no add button", icon);
        return (View) icon.getParent();
    }

    @Test
    public void wrongPasswordUnreachablePortAndEmptyAddressAreRefused() throws Exception {
        guideAddPage();
        fill(address, "Hall", "admin", "wrong");
        host.click(host.shown(R.string.Configure_PTZ_Advanced_Cruise_Preview));
        // A refused login must leave the device list empty.
        waitFor("no refusal", () -> toastShown(R.string.Root_Login_Failed));
        assertTrue(AppConfig.deviceManager.getDeviceList().isEmpty());

        // Binding to port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there when the app connects.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        fill("127.0.0.1:" + closed, "Hall", "admin", PASSWORD);
        host.click(host.shown(R.string.Configure_PTZ_Advanced_Cruise_Preview));
        waitFor("no network failure", () -> toastShown(R.string.ServerListViewLayout_Network_Connect_Failure));

        // An empty address is refused at once with a toast, without waiting on the network.
        fill("", "Hall", "admin", PASSWORD);
        host.click(host.shown(R.string.Configure_PTZ_Advanced_Cruise_Preview));
        assertTrue(toastShown(R.string.No_Use_Login_Address_Invalid));
        assertTrue(AppConfig.deviceManager.getDeviceList().isEmpty());
        // The count stays at zero after both failed attempts above.
        assertEquals(0, recorder.getLoginCount());
    }

    @Test
    public void editingTheStoredPasswordLogsTheDeviceInAgain() throws Exception {
        recorder.addUser("guest", "old");
        addFromGuide("Hall", "guest", "old");
        host.back();
        openDeviceManager();
        waitFor("not shown online", () -> shownOnline("Hall"));
        // From here the server takes "new" for guest, so the edited password is the one that can
        // log in again.
        recorder.addUser("guest", "new");

        host.click(row("Hall").findViewById(R.id.iv_device_manager_edit));
        // The edit form must come up holding the stored password.
        assertEquals("old", field(R.string.GesturePassword_Forget_Account_Password).getText().toString());
        field(R.string.GesturePassword_Forget_Account_Password).setText("new");
        host.click(host.shown(R.string.Configure_Alarm_AreaSet_Save));

        // One login came from the guide and one must follow the save.
        waitFor("no second login", () -> recorder.getLoginCount() >= 2);
        waitFor("not shown online", () -> shownOnline("Hall"));
        assertEquals("new", AppConfig.deviceManager.findDevice(address, true).password);
    }

    @Test
    public void theDeviceListSurvivesARestartAndReconnects() throws Exception {
        addFromGuide("Hall", "admin", PASSWORD);
        // Drops the app's statics and links; onCreate and launch then rebuild the app as a fresh
        // start would, reading the stored list back from disk.
        endProcess();

        host.application().onCreate();
        host.launch();

        DeviceInfo device = AppConfig.deviceManager.findDevice(address, true);
        assertNotNull("the device list was not read back", device);
        assertEquals("Hall", device.name);
        assertEquals(PASSWORD, device.password);
        // A second login proves the app reconnects by itself at start, and the device must then be
        // marked online.
        waitFor("no reconnect at start", () -> recorder.getLoginCount() >= 2 && AppConfig.deviceManager.findDevice(address, true).online);
        assertNotNull("the last preview did not open", host.findView(LiveView.class));
        host.back();
        openDeviceManager();
        waitFor("not shown online", () -> shownOnline("Hall"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedQrPictureFillsTheForm() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        // A fixed text: the app reads without ZXing's try-harder hint, which misses some codes (some ports)
        BitMatrix code = new QRCodeWriter().encode("<sn>N1234567</sn><user>viewer</user><ip>127.0.0.1</ip><port>6036</port>",
                BarcodeFormat.QR_CODE, 300, 300);
        // Copies the QR matrix into a 300×300 RGB picture: black where a bit is set, white
        // elsewhere.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", picture);
        AddDeviceLayout page = guideAddPage();
        EditText addressField = field(R.string.GesturePsw_My_Device);

        // The form's action button opens the bar whose last child starts the picture picker.
        tap(AppHost.first(page, v -> v.isShown() && v instanceof ActionButton));
        ViewGroup bar = (ViewGroup) host.shown(R.string.Help_Man_QRCode).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Activity activity = host.top();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick is delivered by hand as an OK result carrying the file's URI, which is what the
        // app then decodes.
        assertEquals(256, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The address field takes the <sn> value from the code, and the user field takes <user>.
        waitFor("the form was not filled", () -> "N1234567".equals(addressField.getText().toString()));
        assertEquals("viewer", field(R.string.Configure_Account_Password_Username).getText().toString());
        assertFalse(field(R.string.Guide_Device_Name).getText().toString().isEmpty());
        // Once the picture is read, the QR bar's title is gone from the screen.
        assertNull(host.findText(host.text(R.string.Help_Man_QRCode)));
    }

    @Test
    public void theLanSearchListOpensAndFindsNothingWhereNothingAnswers() throws Exception {
        AddDeviceLayout page = guideAddPage();
        DropView drop = (DropView) AppHost.first(page, v -> v.isShown() && v instanceof DropView);

        // The drop view's last child opens the LAN search popup.
        host.click(drop.getChildAt(drop.getChildCount() - 1));
        PopupWindow popup = shadowOf(host.application()).getLatestPopupWindow();
        assertTrue("the search list did not open", popup != null && popup.isShowing());
        ViewGroup list = (ViewGroup) popup.getContentView();
        assertEquals(host.text(R.string.ServerList_Radar_Device), ((TextView) list.getChildAt(1)).getText().toString());
        // Real time passes so the search can end with nothing having answered; settle then brings
        // its result to the list.
        Thread.sleep(2500);
        host.settle();
        assertEquals(0, ((ListView) list.getChildAt(list.getChildCount() - 1)).getCount());

        popup.dismiss();
        host.settle();
        // Dismissing the popup must also clear the drop view's own showing flag.
        assertFalse(drop.popupShowing);
    }
}
