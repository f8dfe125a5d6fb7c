/*
 * Lays out pictures and recordings in the app's storage folders for stored devices, then drives
 * the file manager, its search screen and the picture viewer. storeDevice adds an offline device
 * to AppConfig.deviceManager, placeFile writes a file into the folder the app derives from that
 * device, and startWithFiles launches the app past its first-start screens and places four files
 * for two of three devices. Each list label joins the device name, the channel and the time from
 * the file name, and the tests walk up from a label to its cell to reach its buttons. tearDown
 * removes the stored devices and sets landscape mode back to off.
 */
package video.dvc.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.BigImageActivity;
import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.SearchFileActivity;
import com.beldevo.network.ZoomImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import unnamed.AddDeviceLayout;
import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.LocalConfigView;
import unnamed.PrivacyAgreementView;
import unnamed.ReceiverRegistry;

/**
 * Issue 11: the local file manager, its search and the picture viewer, on snapshots and
 * recordings laid out in the app's folders as the live view saves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.QUALIFIERS)
public class FilesTest {

    /**
     * One host per test; the device list collects what storeDevice added, so tearDown can remove
     * it.
     */
    private final AppHost host = new AppHost();
    private final ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /**
     * Same pattern as the date at the start of the file names, so a file named with it falls in
     * today's group; Locale.ENGLISH keeps the digits ASCII.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());



    /** A device in the stored device list (a closed port: it stays offline). */
    private DeviceInfo storeDevice(String name, String serial) throws IOException {
        // Port 0 takes a free port and the socket is closed right away, so nothing in the test
        // listens there and the device stays offline.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DeviceInfo device = new DeviceInfo();
        device.name = name;
        device.serialNumber = serial;
        device.address = "127.0.0.1:" + port;
        device.userName = "admin";
        device.password = "admin";
        AppConfig.deviceManager.addDevice(device);
        AppConfig.deviceManager.saveDeviceList(false);
        devices.add(device);
        return device;
    }

    /** A file where the live view saves it: root/app folder/encrypted device folder/channel/name. */
    private File placeFile(DeviceInfo device, int channel, String name) throws IOException {
        String key = device.serialNumber + "#@#" + device.address.replace(":", "_");
        // Base64 flag 2 is NO_WRAP, so no line breaks enter the input; slashes in the encrypted
        // result become "@" so it stays a single folder name.
        String folder = new String(interfaceJNI.getInstance().aes256_encrypt_string(Base64.encode(key.getBytes(), 2))).replaceAll("/", "@");
        // Layout: storage root, app folder, device folder, channel number, file.
        File dir = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + folder + "/" + channel);
        dir.mkdirs();
        File file = new File(dir, name);
        // .bmp files get a real 64 by 48 picture so the viewer can decode it; any other file gets
        // 8192 zero bytes.
        if (name.endsWith(".bmp")) {
            writePicture(file, "bmp");
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[8192]);
            }
        }
        return file;
    }

    /**
     * Creates the parent folders first; the picture is a blank 64 by 48 RGB image in the given
     * format.
     */
    private static void writePicture(File file, String format) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), format, file);
    }

    /** Two devices with files, one without; the app started to its main page. */
    private void startWithFiles() throws IOException {
        // Attic gets no files, so the search's device list must leave it out.
        DeviceInfo garage = storeDevice("Garage", "GA0001");
        DeviceInfo porch = storeDevice("Porch", "PO0002");
        storeDevice("Attic", "AT0003");
        host.launch();
        // The agreement and the guide are answered only when shown, so the setup works both on a
        // first start and when they were already passed.
        if (host.findView(PrivacyAgreementView.class) != null) {
            host.click(host.shown(host.text(R.string.Log_Crash_UserAgrement_Agrement)));
        }
        if (host.findView(AddDeviceLayout.class) != null) {
            host.click((View) host.shown(host.text(R.string.Guide_Skip)).getParent());
        }
        assertTrue(host.top() instanceof MainViewActivity);
        // Garage channel 1 gets today's snapshot, shown as "Garage-1 (10:20:30_01)", and a
        // recording of an older day, shown as "Garage-1 (11:00:00)".
        placeFile(garage, 1, today + "-10-20-30-01.bmp");
        placeFile(garage, 1, "2024-01-02-11-00-00.mp4");
        // A dot-named picture with the recording's time; it is expected to go when that day is
        // deleted.
        placeFile(garage, 1, ".2024-01-02-11-00-00.bmp");
        // Porch channel 2 gets one snapshot on the same older day.
        placeFile(porch, 2, "2024-01-02-09-15-00-01.bmp");
    }

    /**
     * The main menu entry is the label's parent; returns the file manager activity.
     */
    private Activity openFileManager() {
        host.click((View) host.shown(host.text(R.string.LiveView_File_Manager)).getParent());
        assertTrue(host.top() instanceof FileManagerActivity);
        return host.top();
    }

    /**
     * The device store is not replaced between tests here, so the devices this test added are
     * removed from it; landscapeMode is a static flag that the first test turns on.
     */
    @After
    public void tearDown() {
        host.closeAll();
        for (DeviceInfo device : devices) {
            AppConfig.deviceManager.removeDevice(device);
        }
        AppConfig.landscapeMode = false;
    }

    /**
     * Climbs from a label to the item view that sits directly under the RecyclerView.
     */
    private static View cell(TextView label) {
        View view = label;
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Fails with "no confirmation" when no dialog shows the OK text.
     */
    private void confirmDialog() {
        TextView ok = host.findDialogText(host.text(R.string.Configure_Alarm_Trigger_OK));
        assertNotNull("no confirmation", ok);
        host.click(ok);
    }

    /**
     * Column count is the span count of the grid's GridLayoutManager.
     */
    private int columns() {
        RecyclerView list = host.top().findViewById(R.id.rv_file_manager_list);
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    public void fileManagerGroupsByDaySelectsAndDeletes() throws IOException {
        startWithFiles();
        Activity files = openFileManager();

        // Newest day first, the recording marked with the play icon, two columns upright.
        assertEquals(2, columns());
        ArrayList<String> texts = new ArrayList<String>(host.texts());
        // Today's title must come before the older day's title, so the newest day is listed first.
        assertTrue(texts.toString(), texts.indexOf(today) >= 0 && texts.indexOf(today) < texts.indexOf("2024-01-02"));
        // Only the recording carries the play icon; both snapshots hide it.
        assertEquals(View.VISIBLE, cell(host.shown("Garage-1 (11:00:00)")).findViewById(R.id.iv_file_manager_play).getVisibility());
        assertEquals(View.GONE, cell(host.shown("Garage-1 (10:20:30_01)")).findViewById(R.id.iv_file_manager_play).getVisibility());
        assertEquals(View.GONE, cell(host.shown("Porch-2 (09:15:00_01)")).findViewById(R.id.iv_file_manager_play).getVisibility());

        // A snapshot saved elsewhere comes in through "add.img.video".
        File added = placeFile(devices.get(1), 2, "2024-01-02-12-00-00-01.bmp");
        ReceiverRegistry.notifyFileAdded(added.getAbsolutePath());
        host.settle();
        host.shown("Porch-2 (12:00:00_01)");

        // Edit mode: tick one item and delete it after the confirmation.
        host.click(files.findViewById(R.id.iv_file_manager_edit));
        host.click(cell(host.shown("Porch-2 (12:00:00_01)")).findViewById(R.id.iv_file_manager_img_select));
        host.click(files.findViewById(R.id.fl_delete_parent));
        confirmDialog();
        assertFalse(added.exists());
        assertNull(host.findText("Porch-2 (12:00:00_01)"));

        // A whole day: its title's tick.
        TextView day = host.shown("2024-01-02");
        host.click(((View) day.getParent()).findViewById(R.id.iv_file_manager_select_all));
        host.click(files.findViewById(R.id.fl_delete_parent));
        confirmDialog();
        assertNull(host.findText("2024-01-02"));
        assertNull(host.findText("Garage-1 (11:00:00)"));
        // hasFile searches every folder, so these prove the recording and its dot-named picture
        // were removed, while today's picture stays.
        assertFalse(hasFile("2024-01-02-11-00-00.mp4"));
        assertFalse(hasFile(".2024-01-02-11-00-00.bmp"));
        host.shown("Garage-1 (10:20:30_01)");

        // Select all, delete: the list is empty and edit mode ends.
        host.click(files.findViewById(R.id.iv_file_manager_select));
        host.click(files.findViewById(R.id.fl_delete_parent));
        confirmDialog();
        assertNull(host.findText(today));
        assertFalse(hasFile(today + "-10-20-30-01.bmp"));
        assertEquals(View.VISIBLE, files.findViewById(R.id.iv_file_manager_edit).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.fl_delete_parent).getVisibility());

        // In landscape mode (local settings) the grid has three columns.
        host.back();
        host.click((View) host.shown(host.text(R.string.No_Use_LocalCfg)).getParent());
        host.click(host.findView(LocalConfigView.class).findViewById(4127));
        host.back();
        openFileManager();
        // On reopening, the file manager runs in landscape and the grid has three columns instead
        // of two.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, host.top().getResources().getConfiguration().orientation);
        assertEquals(3, columns());
    }

    /**
     * Looks for the exact file name anywhere under the app folder.
     */
    private boolean hasFile(String name) {
        return find(new File(AppConfig.storageDir + "/" + AppConfig.appFolder), name);
    }

    /**
     * listFiles gives null for a missing folder or a plain file, which counts as not found;
     * otherwise the search goes depth-first.
     */
    private static boolean find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.getName().equals(name) || (file.isDirectory() && find(file, name))) {
                return true;
            }
        }
        return false;
    }

    /** The system gallery's content provider: one picture. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query answers with this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Any query, whatever its arguments, returns one row with a single _data column holding
         * path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Every Uri is reported as a JPEG; insert, delete and update change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void searchByKeywordsByDateAndDeviceAndFromTheGallery() throws IOException {
        startWithFiles();
        openFileManager();
        host.click(host.top().findViewById(R.id.iv_file_manager_search));
        Activity search = host.top();
        assertTrue(search instanceof SearchFileActivity);

        // The hint is today's date; typing it finds today's files.
        EditText keyword = search.findViewById(R.id.et_keyword);
        // The hint is today's date with spaces in place of dashes; typing it shows today's group
        // and not the older day.
        String hint = keyword.getHint().toString();
        assertEquals(today.replace("-", " "), hint);
        keyword.setText(hint);
        host.settle();
        host.shown(today);
        host.shown("Garage-1 (10:20:30_01)");
        assertNull(host.findText("2024-01-02"));

        // A device name, then a further word narrows the matches.
        keyword.setText("porch");
        host.settle();
        host.shown("Porch-2 (09:15:00_01)");
        assertNull(host.findText("Garage-1 (11:00:00)"));
        // The keyword is built from separate appends, each a text change, into "garage 11:"; the
        // extra word keeps only the 11:00:00 file of Garage.
        keyword.setText("garage");
        keyword.append(" ");
        keyword.append("1");
        keyword.append("1");
        keyword.append(":");
        host.settle();
        host.shown("Garage-1 (11:00:00)");
        assertNull(host.findText("Garage-1 (10:20:30_01)"));

        // Advanced search: the devices with files, a day, one device.
        host.click(search.findViewById(R.id.iv_search_right));
        ListView deviceList = search.findViewById(R.id.lv_search_device_list);
        assertEquals(2, deviceList.getAdapter().getCount());
        host.shown("Garage");
        assertNull(host.findText("Attic"));
        // Picks Porch, then a date range over the Porch file's day, so the search shows that file
        // alone.
        host.click(cell(host.shown("Porch"), deviceList));
        ViewGroup dates = search.findViewById(R.id.al_date_container);
        setDate((ViewGroup) dates.getChildAt(0), 2024, 1, 1);
        setDate((ViewGroup) dates.getChildAt(1), 2024, 1, 2);
        host.click(search.findViewById(R.id.tv_advance_search));
        host.shown("Porch-2 (09:15:00_01)");
        assertNull(host.findText("Garage-1 (11:00:00)"));
        assertNull(host.findText(today));

        // The album button opens the gallery; the picked picture opens in the viewer.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/holiday.jpg");
        writePicture(picture, "jpg");
        GalleryProvider.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        host.click(search.findViewById(R.id.iv_search_right));
        search.findViewById(R.id.tv_advance_albumn).performClick();
        host.idle();
        // The album button starts ACTION_PICK with request code 1; the result's content Uri
        // resolves through the provider to the picture, which opens in the viewer under its file
        // name.
        ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(host.settle() instanceof BigImageActivity);
        host.shown("holiday.jpg");
    }

    /**
     * Porch's only file is opened from the search results and deleted in the viewer; back on the
     * search screen both its cell and its day title are gone.
     */
    @Test
    public void deletingASearchResultInTheViewerDropsItAndItsDay() throws IOException {
        startWithFiles();
        openFileManager();
        host.click(host.top().findViewById(R.id.iv_file_manager_search));
        EditText keyword = host.top().findViewById(R.id.et_keyword);
        keyword.setText("porch");
        host.settle();
        host.click(cell(host.shown("Porch-2 (09:15:00_01)")));
        assertTrue(host.top() instanceof BigImageActivity);
        host.click(host.top().findViewById(R.id.iv_big_img_delete));
        confirmDialog();
        assertTrue(host.top() instanceof SearchFileActivity);
        assertNull(host.findText("Porch-2 (09:15:00_01)"));
        assertNull(host.findText("2024-01-02"));
    }

    /**
     * Climbs from a label to the row view that is a direct child of list.
     */
    private static View cell(TextView label, ListView list) {
        View view = label;
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The picker's first three children are the year, month and day NumberPickers, set in that
     * order.
     */
    private static void setDate(ViewGroup picker, int year, int month, int day) {
        ((NumberPicker) picker.getChildAt(0)).setValue(year);
        ((NumberPicker) picker.getChildAt(1)).setValue(month);
        ((NumberPicker) picker.getChildAt(2)).setValue(day);
    }

    /**
     * The down time equals the event time; the event is recycled once dispatched.
     */
    private void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Copies the view's image matrix and returns its 9 values.
     */
    private static float[] matrix(ZoomImageView view) {
        float[] values = new float[9];
        new Matrix(view.getImageMatrix()).getValues(values);
        return values;
    }

    @Test
    public void viewerSwipesZoomsRotatesSharesAndDeletes() throws IOException {
        startWithFiles();
        openFileManager();
        host.click(cell(host.shown("Garage-1 (10:20:30_01)")));
        Activity viewer = host.top();
        assertTrue(viewer instanceof BigImageActivity);
        ViewPager pager = viewer.findViewById(R.id.vp_big_img);
        // The pager holds three pages and starts on the opened file; its title adds the date to
        // the label.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        host.shown("Garage-1 (" + today + " 10:20:30_01)");

        // A swipe to the left shows the next file.
        long t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN, 600, 600);
        for (int i = 1; i <= 5; i++) {
            touch(pager, t + i * 10, MotionEvent.ACTION_MOVE, 600 - i * 100, 600);
        }
        touch(pager, t + 60, MotionEvent.ACTION_UP, 100, 600);
        host.settle();
        assertEquals(1, pager.getCurrentItem());
        host.shown("Garage-1 (2024-01-02 11:00:00)");
        // Back to the first page without animation before the zoom checks.
        pager.setCurrentItem(0, false);
        host.settle();

        // A double tap zooms the picture, the rotate button turns it.
        ZoomImageView page = host.findView(ZoomImageView.class);
        // The fitted matrix is kept to compare with.
        float[] fitted = matrix(page);
        // Two taps 150 ms apart at one point are a double tap, which doubles the scale: a fitted
        // scale of 1.5 becomes 3.0.
        t = SystemClock.uptimeMillis();
        touch(page, t, MotionEvent.ACTION_DOWN, 360, 600);
        touch(page, t + 50, MotionEvent.ACTION_UP, 360, 600);
        touch(page, t + 150, MotionEvent.ACTION_DOWN, 360, 600);
        touch(page, t + 200, MotionEvent.ACTION_UP, 360, 600);
        host.settle();
        assertEquals(2 * fitted[Matrix.MSCALE_X], matrix(page)[Matrix.MSCALE_X], 0.01f);
        host.click(viewer.findViewById(R.id.iv_big_img_right_rotation));
        // After a quarter turn the cosine terms are 0, so the x scale entry is 0 and the skew
        // entry holds the rotated scale.
        assertEquals(0f, matrix(page)[Matrix.MSCALE_X], 0.01f);
        assertNotEquals(0f, matrix(page)[Matrix.MSKEW_X], 0.01f);

        // A tap hides the bars, another shows them.
        View bars = viewer.findViewById(R.id.ll_big_img_bottom_parent);
        t = SystemClock.uptimeMillis();
        touch(page, t, MotionEvent.ACTION_DOWN, 360, 600);
        touch(page, t + 50, MotionEvent.ACTION_UP, 360, 600);
        host.settle();
        assertEquals(View.INVISIBLE, bars.getVisibility());
        t = SystemClock.uptimeMillis();
        touch(page, t, MotionEvent.ACTION_DOWN, 360, 600);
        touch(page, t + 50, MotionEvent.ACTION_UP, 360, 600);
        host.settle();
        assertEquals(View.VISIBLE, bars.getVisibility());

        // Share: the system chooser with the picture.
        viewer.findViewById(R.id.iv_big_img_share).performClick();
        host.idle();
        Intent chooser = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete each file; the viewer closes after the last, the file manager is empty.
        for (int left = 2; left >= 0; left--) {
            host.click(viewer.findViewById(R.id.iv_big_img_delete));
            confirmDialog();
            if (left > 0) {
                assertEquals(left, pager.getAdapter().getCount());
            }
        }
        assertFalse(hasFile(today + "-10-20-30-01.bmp"));
        assertFalse(hasFile("2024-01-02-11-00-00.mp4"));
        assertFalse(hasFile(".2024-01-02-11-00-00.bmp"));
        // Deleting all three Garage files ends on the file manager with the opened file's cell and
        // the older day's title gone.
        assertTrue(host.top() instanceof FileManagerActivity);
        assertNull(host.findText("Garage-1 (10:20:30_01)"));
        assertNull(host.findText("2024-01-02"));
    }
}
