/*
 * Drives the device manager page and the device information page through the app's own screens
 * under Robolectric, against three local recorder servers. openWithDevices is the shared setup: it
 * runs the first start, stores three devices, relaunches so the app connects, waits until two are
 * online and the third has been refused, then opens the page from the main menu. Rows are found by
 * the name text inside each GridView child, and each test then presses buttons inside those rows.
 * The static store in AppConfig.deviceManager is shared by every test in the JVM, so freshMemory
 * replaces it before each test and tearDown ends its login tasks and stops the servers after each
 * one.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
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
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.RecorderServer;
import unnamed.AddDeviceLayout;
import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.DeviceListStore;
import unnamed.DeviceManagerView;
import unnamed.LiveView;

/**
 * Issue 5: the device manager page (list, search, play, edit, delete, QR code) and the device
 * information page, from the main menu, with recorders on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class DeviceManagerTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own host and no screen
     * carries over.
     */
    private final AppHost host = new AppHost();
    /**
     * Set only by openWithDevices; tearDown checks each for null because it also runs when a test
     * fails before they are created.
     */
    private RecorderServer nvr;
    private RecorderServer dvr;
    private RecorderServer locked;

    /**
     * Runs before the app is launched, so the launch reads its device list from files into an
     * empty store rather than from a store left over from an earlier test.
     */
    @Before
    public void freshMemory() {
        // each test starts with new app files: what the app keeps in memory starts empty as well
        AppConfig.deviceManager = new DeviceListStore();
        // Clears the preview device selection that a previous test's live view may have set.
        AppConfig.setPreviewDevices(null);
    }

    @After
    public void tearDown() {
        // Screens close first, then the login tasks of every stored device end, then the servers
        // stop.
        host.closeAll();
        // no connection outlives the test
        for (DeviceInfo device : new ArrayList<DeviceInfo>(AppConfig.deviceManager.getDeviceList())) {
            AppConfig.deviceManager.removeLoginTask(device.address);
        }
        for (RecorderServer server : new RecorderServer[] {nvr, dvr, locked}) {
            if (server != null) {
                server.stop();
            }
        }
    }



    /**
     * Polls at most 200 times with a 50 ms sleep, which is about ten seconds plus idle time. Each
     * pass runs the main looper through host.idle so that results posted by background threads
     * reach the views. The final assert checks once more, and its message lists every text on
     * screen.
     */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.idle();
        }
        assertTrue(what + " in " + host.texts(), condition.getAsBoolean());
    }

    private static String address(RecorderServer server) {
        return "127.0.0.1:" + server.getHttpPort();
    }

    /** Stores a device as the add-device page does. */
    private static void store(String name, String address, String password) {
        // The device is written both as a spare item and as a DeviceInfo, and the list is saved at
        // once, so the relaunch in openWithDevices finds it in the app's files.
        DeviceInfo info = new DeviceInfo();
        info.name = name;
        info.address = address;
        info.userName = "admin";
        info.password = password;
        AppConfig.deviceManager.addSpareItem(address, name, "admin", password);
        AppConfig.deviceManager.addDevice(info);
        AppConfig.deviceManager.saveDeviceList(false);
    }

    /**
     * Counts the devices whose online flag is set; openWithDevices expects 2 of its 3 devices.
     */
    private static int onlineCount() {
        int online = 0;
        for (DeviceInfo device : AppConfig.deviceManager.getDeviceList()) {
            online += device.online ? 1 : 0;
        }
        return online;
    }

    /**
     * The first start (agreement, guide skipped), three stored devices (a recorder of the XML
     * family, one of the binary family, and one whose stored password is wrong), the next start,
     * which connects them, and the device manager opened from the main menu.
     */
    private void openWithDevices() throws Exception {
        // All three servers take the password "123"; Attic is stored with "wrong", so every login
        // to the locked server is refused.
        nvr = new RecorderServer("123", 10);
        nvr.start();
        dvr = new RecorderServer("123", 6);
        dvr.start();
        locked = new RecorderServer("123", 10);
        locked.start();
        // First start: the agreement is accepted and the guide skipped by clicking the parent of
        // its label.
        host.launch();
        host.click(host.shown(R.string.Log_Crash_UserAgrement_Agrement));
        host.click((View) host.shown(R.string.Guide_Skip).getParent());
        store("Lobby", address(nvr), "123");
        store("garage", address(dvr), "123");
        store("Attic", address(locked), "wrong");
        // Devices stored while the app runs are only connected after the relaunch that follows.
        host.closeAll();
        host.launch();
        // Waiting for the refused count too makes sure the failed login for Attic has happened, so
        // its offline state is final before the rows are read.
        waitFor("two devices online", () -> onlineCount() == 2 && locked.getRefusedCount() > 0);
        openDeviceManager();
    }

    private void openDeviceManager() {
        // The menu entry is the label's parent, so the parent is clicked rather than the text.
        host.click((View) host.shown(R.string.LiveView_Device_Manager).getParent());
        assertNotNull("no device manager", host.findView(DeviceManagerView.class));
    }

    /** The names of the list's rows, top to bottom. */
    private List<String> rows() {
        // Reads the name TextView of each child the GridView currently holds, in child order.
        GridView grid = host.findView(GridView.class);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_device_manager_name)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the view with the given id inside the first row whose name equals device; fails with
     * the current row names when no row matches.
     */
    private View button(String device, int id) {
        GridView grid = host.findView(GridView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (device.equals(((TextView) row.findViewById(R.id.tv_device_manager_name)).getText().toString())) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row " + device + " in " + rows());
    }

    /** The drawable resource a view shows as its background once drawn. */
    private static int drawnBackground(View view) {
        // The view is drawn onto a bitmap of at least 1x1, because Bitmap.createBitmap rejects a
        // zero width or height before layout. Drawing first puts the background in place, and the
        // Robolectric shadow then reports the resource id it was loaded from.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Depth-first search from view; returns the first view whose background was created from the
     * given drawable, or null when none is.
     */
    private static View withBackground(View view, int drawable) {
        if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withBackground(((ViewGroup) view).getChildAt(i), drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A title-bar button of the page: pressed and released. */
    private void press(int icon) {
        // The view holding the icon is found by its background and its parent gets a touch down
        // and up at (1,1) in place of a click; settle then lets the page react.
        View button = (View) withBackground(host.findView(DeviceManagerView.class), icon).getParent();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        host.settle();
    }

    /**
     * Pixels are ARGB ints in row order, width times height of them. The ZXing reader returns the
     * decoded text and throws when it finds no code.
     */
    private static String readQrCode(int width, int height, int[] pixels) throws Exception {
        // PURE_BARCODE: without it ZXing misses a few clean codes, and the text holds the stand-in's random port
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * Order is online before offline, then by name ignoring case: plain String order would put
     * "Lobby" before "garage", since 'L' is 76 and 'g' is 103, and Attic comes last although its
     * name sorts first.
     */
    @Test
    public void listShowsOnlineDevicesFirstByNameWithTheirStateAndTheSearchBarFilters() throws Exception {
        openWithDevices();

        assertEquals(Arrays.asList("garage", "Lobby", "Attic"), rows());
        assertEquals(R.drawable.device_wifi_online, drawnBackground(button("garage", R.id.iv_device_manager_wifi)));
        assertEquals(R.drawable.device_wifi_offline, drawnBackground(button("Attic", R.id.iv_device_manager_wifi)));
        // The tip text stays hidden for an online row and is shown for an offline one.
        assertEquals(View.GONE, button("Lobby", R.id.tv_device_manager_tip).getVisibility());
        assertEquals(View.VISIBLE, button("Attic", R.id.tv_device_manager_tip).getVisibility());

        press(R.drawable.file_search_icon);
        EditText keyword = host.findView(EditText.class);
        // "LOB" finds "Lobby", so the name filter ignores case; the next keyword matches on the
        // address alone.
        keyword.setText("LOB");
        host.idle();
        assertEquals(Arrays.asList("Lobby"), rows());
        keyword.setText(address(dvr));
        host.idle();
        assertEquals(Arrays.asList("garage"), rows());
        // The close icon lives in the search bar next to the field; closing the bar clears the
        // filter and all three rows return.
        host.click(((View) keyword.getParent()).findViewById(R.id.iv_close));
        assertEquals(Arrays.asList("garage", "Lobby", "Attic"), rows());
    }

    @Test
    public void playOpensTheDeviceLiveViewAndEditOpensItsFormInEditMode() throws Exception {
        openWithDevices();

        // Play opens the live view for that device only: the garage recorder gets four open
        // streams and the Lobby recorder none.
        host.click(button("garage", R.id.iv_device_manager_play));
        assertNotNull("no live view", host.findView(LiveView.class));
        waitFor("the device's four channels stream", () -> dvr.getOpenStreams().size() == 4);
        assertTrue(nvr.getOpenStreams().isEmpty());

        // Back leaves the live view, so the device manager has to be opened again from the main
        // menu.
        host.back();
        openDeviceManager();
        host.click(button("Lobby", R.id.iv_device_manager_edit));
        assertNotNull("no add-device form", host.findView(AddDeviceLayout.class));
        // The form shows its modify title and is filled with the stored name and address.
        host.shown(R.string.DeviceManager_Modify_Device);
        assertNotNull(host.findText("Lobby"));
        assertNotNull(host.findText(address(nvr)));
    }

    @Test
    public void deletedDevicesStayGoneAfterARestart() throws Exception {
        openWithDevices();

        // Each delete needs the confirmation dialog's OK; the row is gone as soon as that dialog
        // closes.
        for (String device : new String[] {"Lobby", "garage", "Attic"}) {
            host.click(button(device, R.id.iv_device_manager_delete));
            host.click(host.findDialogText(host.text(R.string.Configure_Alarm_Trigger_OK)));
            assertFalse(rows().contains(device));
        }

        // the app's process ends and starts again: only its files remain
        host.closeAll();
        // Clearing the static store and running the application's onCreate again plays a new
        // process start, so the empty list after it can only come from the saved files.
        AppConfig.deviceManager = null;
        RuntimeEnvironment.getApplication().onCreate();
        host.launch();
        openDeviceManager();
        assertEquals(new ArrayList<String>(), rows());
    }

    @Test
    public void afterADeleteTheOtherDevicesStillPlay() throws Exception {
        openWithDevices();
        // Lobby is deleted first; Attic, the device whose login is refused, still has to open the
        // live view.
        host.click(button("Lobby", R.id.iv_device_manager_delete));
        host.click(host.findDialogText(host.text(R.string.Configure_Alarm_Trigger_OK)));

        host.click(button("Attic", R.id.iv_device_manager_play));

        // Play replaces the device manager with the live view, so the device manager is no longer
        // found.
        assertNotNull("no live view", host.findView(LiveView.class));
        assertNull(host.findView(DeviceManagerView.class));
    }

    @Test
    public void qrPanelShowsTheDeviceCodeAndSharesItAsAFile() throws Exception {
        openWithDevices();
        // The QR bitmap is made in the background after the device list loads, so the test waits
        // for it before opening the panel.
        final DeviceInfo garage = AppConfig.deviceManager.findDevice(address(dvr), true);
        waitFor("QR codes made", () -> garage.qrBitmap != null);

        host.click(button("garage", R.id.iv_device_manager_qrcode));
        assertNotNull(host.findText("garage"));
        // The panel's image is read back pixel by pixel; the code must hold the address wrapped in
        // sn tags.
        ImageView image = (ImageView) host.findView(DeviceManagerView.class).findViewById(R.id.iv_qr_img);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("<sn>" + address(dvr) + "</sn>", readQrCode(code.getWidth(), code.getHeight(), pixels));

        // A long press shares the code: the app starts a chooser that wraps an ACTION_SEND intent,
        // and its EXTRA_STREAM is a content Uri for the image file.
        image.performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(host.top()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // left open: closing a provider's stream needs java.io opened to Robolectric on Java 17
        BufferedImage shared = ImageIO.read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(file));
        // The shared file, read through the content resolver, must decode to the same text as the
        // bitmap shown on screen.
        assertEquals("<sn>" + address(dvr) + "</sn>", readQrCode(shared.getWidth(), shared.getHeight(),
                shared.getRGB(0, 0, shared.getWidth(), shared.getHeight(), null, 0, shared.getWidth())));
    }

    /**
     * Clicks the parent of the row's label, then waits until a label that only the opened subpage
     * shows appears; a timeout names the row that did not open.
     */
    private void openInfo(int row, int check) throws Exception {
        host.click((View) host.shown(row).getParent());
        waitFor(host.text(row) + " not shown", () -> host.findText(host.text(check)) != null);
    }

    @Test
    public void informationPageShowsTheRecorderStatus() throws Exception {
        openWithDevices();

        // Each subpage is opened from the information page and left with back; the first group
        // runs against the Lobby recorder.
        host.click(button("Lobby", R.id.iv_device_manager_info));
        assertNotNull("no information page", host.findView(AppConfig2.class));
        openInfo(R.string.Information_Basic_Info, R.string.Information_System_FirmwareVersion);
        assertNotNull(host.findText(nvr.getSerialNumber()));
        host.back();
        openInfo(R.string.Information_Channel_Status, R.string.Information_Recording);
        assertNotNull(host.findText("CH4"));
        host.back();
        openInfo(R.string.Information_Alarm_Status, R.string.Information_Alarm_Abnormal);
        host.back();
        openInfo(R.string.Information_Record_Status, R.string.Configure_Record_MS_Resolution);
        assertNotNull(host.findText("352x288"));
        host.back();
        openInfo(R.string.Information_Disk_Info, R.string.Information_Free_Space);
        assertNotNull(host.findText("1200GB"));
        // Two backs: one closes the disk subpage, the second leaves the information page so the
        // garage row can be clicked.
        host.back();
        host.back();

        host.click(button("garage", R.id.iv_device_manager_info));
        openInfo(R.string.Information_UI_OnlineUser, R.string.Information_Device_Online_User);
        assertNotNull(host.findText("admin"));
    }

    @Test
    public void firmwareCheckShowsTheNewerFirmwareAndTheUpgradeRunsOnTheDevice() throws Exception {
        openWithDevices();
        // The newer version is set on the server before the check, so the check finds it on its
        // first request.
        nvr.setNewerFirmware("2.0.0");

        host.click(button("Lobby", R.id.iv_device_manager_info));
        host.click((View) host.shown(R.string.DeviceManager_Cloud_Upgrade).getParent());
        waitFor("no newer firmware shown", () -> host.findText("2.0.0") != null);
        final View upgrade = host.findView(AppConfig2.class).findViewById(R.id.home_update_button);
        // The upgrade button turns enabled only once a newer version is known, so the test waits
        // for it before clicking.
        waitFor("upgrade not offered", upgrade::isEnabled);

        host.click(upgrade);
        waitFor("download not finished", () -> host.findText(host.text(R.string.Cloud_Downloaded_Package_Successed)) != null);
        // The server's firmware version has changed, so the upgrade reached the device, and the
        // app then shows its install notice.
        assertEquals("2.0.0", nvr.getFirmwareVersion());
        assertNotNull("no install notice", host.findDialogText(host.text(R.string.Cloud_Downloaded_Package_Install)));
    }
}
