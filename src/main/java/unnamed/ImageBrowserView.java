/*
 * Shows locally stored media and lets the user delete checked files. Every child view is placed at
 * absolute pixel positions, scaled from a 640 by 1136 reference layout. Sizes are worked out in
 * computeLayoutSizes, applied in layoutViews and read again by the device-list adapter rows, so
 * they are recomputed after each orientation change. Scanning walks from each storage root to a
 * device folder named id#@#number, then to its sub-folders, then to their files. It builds
 * MediaItem records only for devices in deviceList, records those device keys in selectedKeys, and
 * sorts the items by name in descending order. A confirmed delete removes the checked files and
 * their thumbnails, then rescans from disk.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import video.dvc.connect.R;

@SuppressLint("NewApi")
@Deprecated
public class ImageBrowserView extends BaseView {
    /**
     * Receives the events of the slide-out animation started in slideOut.
     */
    Animation.AnimationListener animationListener;
    private AbsoluteLayout contentPanel;
    private LinearLayout bottomSheet;
    private BaseView topPanel;
    private BaseView previewView;
    private BaseView listPanel;
    private AbsoluteLayout rootLayout;
    private FileGroupListView imageListView;
    private ImageView titleBar;
    private ImageView footerBar;

    private ActionButton topStrip;
    private ActionButton secondStrip;
    private ActionButton thirdStrip;
    private ActionButton fourthStrip;

    private ActionButton fifthStrip;

    private View filterView;
    private ImageView leftIcon;
    private ImageView centerIcon;

    private EditText searchInput;
    private BaseView sideButton;
    private ImageView overlayView;
    private TextView countLabel;

    private ImageView backdrop;
    private ImageView dividerTop;
    private TextView leftTab;
    private TextView rightTab;
    private ListView listView;
    private DeviceAdapter adapter;
    private ImageView dividerBottom;
    private ScrollHandle leftScroller;
    private ScrollHandle rightScroller;
    private ImageView overlayIconA;
    private ImageView overlayIconB;
    private ImageView overlayIconC;
    private TextView leftLabel;
    private TextView rightLabel;
    /**
     * Known devices used to match folder names. A media file becomes a MediaItem only if its
     * folder's id and address both match an entry here.
     */
    private ArrayList<DeviceInfo> deviceList;
    private ArrayList<DeviceSelection> deviceItems;
    /**
     * Keys of the form id#@#number, one per device that had media in the last scan, each added at
     * most once. getLocalImageDevices removes the keys it matches, and the list is cleared before
     * each rescan that follows a deletion.
     */
    ArrayList<String> selectedKeys;
    /**
     * Scan results sorted by baseName in descending order, so timestamped names run from newest to
     * oldest.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * Groups shown by imageListView. onDialogConfirm removes deleted files and fully checked
     * groups from this list in place, then hands it back to the list view.
     */
    private ArrayList<FileGroup> imageGroups;
    private int scrollOffset;
    private int menuHeight;
    private Handler handler;
    /**
     * Thickness of divider lines, set to 1 in both orientations.
     */
    private int barHeight;

    private int dividerHeight;
    /**
     * Always equal to itemHeight; the strip offsets in layoutViews depend on that.
     */
    private int spacing;
    private int iconSize;
    private int itemPadding;
    private int columnWidth;
    private int buttonHeight;
    private int contentHeight;
    private int listWidth;
    private int leftIconSize;
    private int sheetHeight;
    private int tabHeight;
    private int itemHeight;
    /**
     * Decremented once for every file deleted in onDialogConfirm.
     */
    private int pendingCount;
    private boolean paused;

    public FileGroupListView getImageListView() {
        return imageListView;
    }

    /**
     * Unregistered and cleared in release.
     */
    BroadcastReceiver receiver;

    @Override
    public void onDialogCancel(int index) {
    }

    /**
     * Converts the design sizes in Dimens into pixels for the current orientation. In landscape,
     * values based on the 1136 side scale with screenWidth and values based on the 640 side scale
     * with screenHeight; in portrait the roles swap. Integer division truncates: with screenWidth
     * 1080 in portrait, columnWidth is 1080 * 2 / 7 = 308.
     */
    private void computeLayoutSizes() {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.barHeight = 1;

            this.contentHeight = Dimens.dimenLowA * AppConfig.screenWidth / 1136;
            this.itemHeight = Dimens.dimenQ * AppConfig.screenWidth / 1136;
            this.spacing = itemHeight;

            this.dividerHeight = Dimens.dimenLowAa * AppConfig.screenHeight / 640;
            this.iconSize = Dimens.dimenM * AppConfig.screenHeight / 640;
            this.itemPadding = Dimens.dimenLowAa * AppConfig.screenHeight / 640;
            this.columnWidth = AppConfig.screenHeight * 2 / 7;
            this.buttonHeight = Dimens.dimenLowAn * AppConfig.screenWidth / 1136;
            // Width left for the filter area: the full width minus three divider gaps and the
            // count label column.
            this.listWidth = AppConfig.screenWidth - dividerHeight * 3 - columnWidth;
            this.leftIconSize = Dimens.dimenM * AppConfig.screenHeight / 640;
            // In landscape the sheet fills the screen below one content row.
            this.sheetHeight = AppConfig.screenHeight - this.contentHeight;
            this.menuHeight = Dimens.dimenLowE * AppConfig.screenWidth / 1136;
            this.tabHeight = Dimens.dimenN * AppConfig.screenWidth / 1136;
        } else {
            this.barHeight = 1;

            this.contentHeight = Dimens.dimenLowA * AppConfig.screenHeight / 1136;
            this.itemHeight = Dimens.dimenQ * AppConfig.screenHeight / 1136;
            this.spacing = itemHeight;

            this.dividerHeight = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
            this.iconSize = Dimens.dimenM * AppConfig.screenWidth / 640;
            this.itemPadding = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
            this.columnWidth = AppConfig.screenWidth * 2 / 7;
            this.buttonHeight = Dimens.dimenLowAn * AppConfig.screenHeight / 1136;
            this.listWidth = AppConfig.screenWidth - dividerHeight * 3 - columnWidth;
            this.leftIconSize = Dimens.dimenM * AppConfig.screenWidth / 640;
            // In portrait the sheet takes three fifths of the height, for example 1920 * 3 / 5 =
            // 1152 pixels, which matches the distance hideBottomSheet slides it.
            this.sheetHeight = AppConfig.screenHeight * 3 / 5;
            this.menuHeight = Dimens.dimenLowE * AppConfig.screenHeight / 1136;
            this.tabHeight = Dimens.dimenN * AppConfig.screenHeight / 1136;
        }
        // The full-screen preview background is created on the first call only; later calls, such
        // as after a rotation, resize it to the new screen size.
        if (previewView == null) {
            previewView = addLayout(getContext(), this, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            previewView.setBackgroundColor(getResources().getColor(R.color.common_background));
        } else {
            previewView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        }
    }

    /**
     * Applies the sizes from computeLayoutSizes to the child views, giving each fresh layout
     * params so nothing keeps values from the previous orientation. overlayView and bottomSheet,
     * together with the views tied to them, are touched only when they exist.
     */
    private void layoutViews() {
        computeLayoutSizes();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (overlayView != null) {
                overlayView.setVisibility(View.INVISIBLE);
                overlayIconA.setVisibility(View.INVISIBLE);
                overlayIconB.setVisibility(View.INVISIBLE);
            }
        }
        // The toolbar row spans the top of the screen with height contentHeight; topPanel takes
        // the second row.
        rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.contentHeight, 0, 0));
        // strips are laid out from the right edge towards the left, each one button width apart
        topStrip.setBounds(spacing + dividerHeight * 2, spacing, contentHeight, spacing, 0, 0);
        // Because spacing equals itemHeight, the step itemHeight + dividerHeight * 2 between
        // strips equals the first value passed to setBounds. Each strip therefore sits exactly
        // that far left of the previous one.
        secondStrip.setBounds(spacing + dividerHeight * 2, spacing, contentHeight, spacing, AppConfig.screenWidth - dividerHeight * 2 - spacing, 0);
        thirdStrip.setBounds(spacing + dividerHeight * 2, spacing, contentHeight, spacing, AppConfig.screenWidth - dividerHeight * 2 - spacing - (itemHeight + dividerHeight * 2), 0);
        fourthStrip.setBounds(spacing + dividerHeight * 2, spacing, contentHeight, spacing, AppConfig.screenWidth - dividerHeight * 2 - spacing - (itemHeight + dividerHeight * 2) * 2, 0);

        fifthStrip.setBounds(spacing + dividerHeight * 2, spacing, contentHeight, spacing, AppConfig.screenWidth - dividerHeight * 2 - spacing - (itemHeight + dividerHeight * 2) * 3, 0);

        // The image list fills the height below the two top rows, starting at y = contentHeight *
        // 2 with height screenHeight - contentHeight * 2.
        imageListView.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.screenHeight - contentHeight * 2, 0, contentHeight * 2));
        imageListView.initAdapter();

        topPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.contentHeight, 0, this.contentHeight));
        // A line barHeight thick along the bottom edge of the top row, at y = contentHeight -
        // barHeight.
        titleBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.barHeight, 0, this.contentHeight - this.barHeight));

        // (contentHeight - buttonHeight) / 2 centres a control buttonHeight tall inside a row; the
        // same offset recurs below.
        filterView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.listWidth, this.buttonHeight, this.dividerHeight, (this.contentHeight - this.buttonHeight) / 2));
        centerIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(this.spacing, this.itemHeight, (this.buttonHeight - this.itemHeight) / 2 + this.dividerHeight, (this.contentHeight - this.itemHeight) / 2));
        // The search field starts to the right of the centre icon and its margin. Its width gives
        // up that icon's width (spacing), one leftIconSize and the extra margin buttonHeight -
        // itemHeight.
        searchInput.setLayoutParams(new AbsoluteLayout.LayoutParams(this.listWidth - this.spacing - this.leftIconSize - (this.buttonHeight - this.itemHeight), this.buttonHeight, this.spacing + (this.buttonHeight - this.itemHeight) / 2 + this.dividerHeight, (this.contentHeight - this.buttonHeight) / 2));
        // The side button is three icon sizes wide and right-aligned in the filter area. Its right
        // edge falls at listWidth + dividerHeight minus half of buttonHeight - itemHeight.
        sideButton.setLayoutParams(new AbsoluteLayout.LayoutParams(this.leftIconSize * 3, this.contentHeight, this.listWidth + this.dividerHeight - this.leftIconSize * 3 - (this.buttonHeight - this.itemHeight) / 2, (this.contentHeight - this.buttonHeight) / 2));
        // x = leftIconSize * 2 puts the icon in the rightmost third of the side button, centred
        // vertically within buttonHeight.
        leftIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(this.leftIconSize, this.leftIconSize, this.leftIconSize * 2, (this.buttonHeight - this.leftIconSize) / 2));

        if (this.overlayView != null) {
            // The overlay covers exactly the area of the image list.
            this.overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - this.contentHeight * 2, 0, this.contentHeight * 2));
        }

        // The backdrop covers the whole screen; hideBottomSheet fades it out.
        this.backdrop.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        // The count label is right-aligned in a column of columnWidth, one divider width from the
        // right edge; that column is the width subtracted when computing listWidth.
        this.countLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(this.columnWidth, this.buttonHeight, AppConfig.screenWidth - this.dividerHeight - this.columnWidth, (this.contentHeight - this.buttonHeight) / 2));

        if (this.bottomSheet != null) {
            // The sheet is anchored to the bottom of the screen at y = screenHeight - sheetHeight.
            this.bottomSheet.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.sheetHeight, 0, AppConfig.screenHeight - this.sheetHeight));

            this.listPanel.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.leftTab.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth / 2, this.contentHeight, 0, 0));
            this.rightTab.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth / 2, this.contentHeight, AppConfig.screenWidth / 2, 0));
            // A short bar one ninth of the screen wide and two lines thick, centred in the sheet's
            // first row. With a width of 1080 it is 120 pixels wide at x = (1080 - 120) / 2 = 480.
            this.overlayIconC.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth / 9, this.barHeight * 2, (AppConfig.screenWidth - AppConfig.screenWidth / 9) / 2, (this.contentHeight - this.barHeight * 2) / 2));
            this.dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.barHeight, 0, this.contentHeight));
            // The two scroll handles start just under the header row and its divider, one under
            // each half of the tabs.
            this.leftScroller.setOffset(0, this.contentHeight + this.barHeight);
            this.rightScroller.setOffset(AppConfig.screenWidth / 2, this.contentHeight + this.barHeight);
            this.dividerTop.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.screenWidth, this.barHeight));

            // Weight 1 lets the device list take whatever height the sheet's linear layout has
            // left after its fixed-height children.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppConfig.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1.0f;
            this.listView.setLayoutParams(lp);
            // getView reads contentHeight, iconSize and itemPadding from this view, so refreshing
            // makes the rows pick up the new dimensions.
            this.adapter.notifyDataSetChanged();

            this.footerBar.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.screenWidth, this.barHeight));
            this.contentPanel.setLayoutParams(new LinearLayout.LayoutParams(AppConfig.screenWidth, this.contentHeight));
            this.leftLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth / 2, this.contentHeight, 0, 0));
            this.rightLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth / 2, this.contentHeight, AppConfig.screenWidth / 2, 0));
        }
    }

    /**
     * Fades the backdrop and slides the sheet down by three fifths of the screen height over 300
     * ms. A TranslateAnimation moves only the drawing, not the view, so the sheet is hidden when
     * the animation ends; otherwise it would appear again at its laid-out position.
     */
    private void hideBottomSheet() {
        this.fadeOut(this.backdrop);
        this.bottomSheet.clearAnimation();
        final TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (AppConfig.screenHeight * 3 / 5));
        anim.setDuration(300L);
        anim.setAnimationListener((Animation.AnimationListener) new Animation.AnimationListener() {
            public void onAnimationStart(final Animation animation) {
            }

            public void onAnimationEnd(final Animation animation) {
                // Posted to the handler, so the visibility change runs as its own message after
                // the animation callback returns.
                ImageBrowserView.this.handler.post((Runnable) new Runnable() {
                    @Override
                    public void run() {
                        ImageBrowserView.this.bottomSheet.setVisibility(View.INVISIBLE);
                    }
                });
            }

            public void onAnimationRepeat(final Animation animation) {
            }
        });
        this.bottomSheet.startAnimation((Animation) anim);
    }

    /**
     * Fades the given view from opaque to transparent in 300 ms, then hides it. overlayIconA and
     * overlayIconB are hidden too, whatever view was passed in.
     */
    private void fadeOut(final ImageView view) {
        view.clearAnimation();
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300L);
        anim.setAnimationListener((Animation.AnimationListener) new Animation.AnimationListener() {
            public void onAnimationStart(final Animation animation) {
            }

            public void onAnimationEnd(final Animation animation) {
                ImageBrowserView.this.handler.post((Runnable) new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                        ImageBrowserView.this.overlayIconA.setVisibility(View.INVISIBLE);
                        ImageBrowserView.this.overlayIconB.setVisibility(View.INVISIBLE);
                    }
                });
            }

            public void onAnimationRepeat(final Animation animation) {
            }
        });
        view.startAnimation((Animation) anim);
    }

    /**
     * Scans up to three roots, each formed as root/appFolder/: the main storage directory always,
     * plus the primary and secondary storage paths when the storage helper returns them. Each root
     * is first moved to the id#@#number folder layout, so media from old-style folders is found in
     * the same pass. Results build up in list and tag across all roots and are sorted once at the
     * end.
     */
    private void scanMediaFiles(ArrayList<MediaItem> list, ArrayList<String> tag) {
        StringBuffer buffer_0 = new StringBuffer();
        buffer_0.append(AppConfig.storageDir);
        buffer_0.append("/");
        buffer_0.append(AppConfig.appFolder);
        buffer_0.append("/");
        this.migrateFolders(buffer_0.toString());

        scanFolderRoots(tag, list, buffer_0.toString(), buffer_0.toString());

        if (AppConfig.storage.primaryPath() != null) {
            StringBuffer buffer_2 = new StringBuffer();
            buffer_2.append(AppConfig.storage.primaryPath());
            buffer_2.append("/");
            buffer_2.append(AppConfig.appFolder);
            buffer_2.append("/");
            this.migrateFolders(buffer_2.toString());
            scanFolderRoots(tag, list, buffer_2.toString(), buffer_2.toString());
        }
        if (AppConfig.storage.secondaryPath() != null) {
            StringBuffer buffer_3 = new StringBuffer();
            buffer_3.append(AppConfig.storage.secondaryPath());
            buffer_3.append("/");
            buffer_3.append(AppConfig.appFolder);
            buffer_3.append("/");
            this.migrateFolders(buffer_3.toString());
            scanFolderRoots(tag, list, buffer_3.toString(), buffer_3.toString());
        }
        // An empty list gives end = -1, which quickSort treats as nothing to sort.
        quickSort(list, 0, list.size() - 1);//快速排序
    }

    /**
     * Considers only directories whose names are longer than 17 characters and split on #@# into
     * exactly two parts. The first part is the device id; in the second, underscores become colons
     * again, so id#@#AA_BB yields device number AA:BB. Bare 17-character folders are left to
     * migrateFolders. A path that cannot be listed yields nothing.
     */
    private void scanFolderRoots(ArrayList<String> tag, ArrayList<MediaItem> list, String path, String root_path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (int length = files.length, i = 0; i < length; ++i) {
            if (files[i].isDirectory() && files[i].getName().length() > 17) {
                String[] info = files[i].getName().split("#@#");
                if (info.length == 2) {
                    this.scanDeviceDirs(list, files[i].getPath(), root_path, info[0], info[1].replace("_", ":"));
                }
            }
        }
    }

    /**
     * Treats each sub-directory of a device folder as a media folder and passes its name on as
     * folderName; files lying directly in the device folder are ignored.
     */
    private void scanDeviceDirs(ArrayList<MediaItem> list, String path, final String root_path, final String device_id, final String device_number) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (int length = files.length, i = 0; i < length; ++i) {
            if (files[i].isDirectory()) {
                this.scanMediaFolder(list, files[i].getPath(), root_path, device_id, device_number, files[i].getName());
            }
        }

    }


    /**
     * Turns the media files in one folder into MediaItem records. A file is kept only if its name
     * is 23 or 26 characters long, it belongs to a device in deviceList, and its base name is 19
     * to 22 characters long.
     */
    private void scanMediaFolder(ArrayList<MediaItem> list, String temp_str, String root_path, String device_id, String device_number, String folderName) {
        String temp_key = device_id + "#@#" + device_number;
        device_id.length();
        File[] files = new File(temp_str).listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0, length = files.length; i < length; ++i) {
            if (files[i].isFile()) {
                final String path = files[i].getAbsolutePath();
                // The grouping is (not starting with a dot and containing .avi, .mp4 or .bmp) or
                // containing .png, so any path containing .png passes this test.
                if ((path.indexOf(".") != 0 && (path.contains(".avi") || path.contains(".mp4") || path.contains(".bmp")) || path.contains(".png")))
                {
                    // Files whose path contains _watermark.png are deleted on each scan and never
                    // listed.
                    if (path.indexOf("_watermark.png") != -1) {
                        File watermarkfile = new File(path);
                        if (watermarkfile.exists()) {
                            watermarkfile.delete();
                        }
                    } else {
                        int catalog_item_id = files[i].getName().length();
                        // 23 characters fits a 19-character yyyy-mm-dd HH-MM-SS name plus an
                        // extension such as .mp4; 26 fits the same name with a three-character -xx
                        // tag before the extension.
                        if (catalog_item_id == 23 || catalog_item_id == 26) {
                            StringBuffer stringBuffer_2 = new StringBuffer();
                            final MediaItem mediaItem = new MediaItem();
                            // Every device is checked. A match on both serial number and address
                            // names the item (the last match wins) and records the device key
                            // once.
                            for (DeviceInfo device : this.deviceList) {
                                if (device.serialNumber.equals(device_id) && device.address.equals(device_number)) {
                                    mediaItem.deviceName = device.name;//device name
                                    if (!this.selectedKeys.contains(temp_key)) {
                                        this.selectedKeys.add(temp_key);
                                    }
                                }
                            }
                            // Files of devices not in deviceList, or whose device name is empty,
                            // are skipped.
                            if (mediaItem.deviceName != null && !mediaItem.deviceName.equals("")) {
                                mediaItem.path = files[i].getAbsolutePath();//文件路径
                                mediaItem.deviceId = device_id;
                                mediaItem.address = device_number;
                                mediaItem.folderName = folderName;
                                mediaItem.baseName = files[i].getName().split("\\.")[0];
                                if (mediaItem.baseName.length() >= 19 && mediaItem.baseName.length() <= 22) {//yyyy-mm-dd HH-MM-SS
                                    // substring(0, 10) gives yyyy-mm-dd; substring(11, 19) skips
                                    // the space and gives HH-MM-SS.
                                    mediaItem.date = mediaItem.baseName.substring(0, 10);
                                    mediaItem.time = mediaItem.baseName.substring(11, 19).replace("-", ":");//yyyy-mm-dd HH:MM:SS
                                    final String name = files[i].getName();
                                    // A dash at index 19, right after the timestamp, marks a tag.
                                    // For yyyy-mm-dd HH-MM-SS-xx.mp4 the suffix is xx; names
                                    // without the tag leave suffix unset.
                                    if (name.lastIndexOf("-") == 19) {
                                        mediaItem.suffix = name.split("\\.")[0].substring(name.lastIndexOf("-") + 1);
                                    }
                                    // The key has the form yyyy-mm-dd/device name/folder/HH:MM:SS.
                                    mediaItem.key = stringBuffer_2.append(mediaItem.date).append("/").append(mediaItem.deviceName).append("/").append(folderName).append("/").append(mediaItem.time).toString();
                                    list.add(mediaItem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds device choices from the device manager's list, keeping devices whose id and address
     * appear in selectedKeys; each entry starts unselected. Matched keys are removed, so a second
     * call without a rescan returns an empty list. Keys left over belong to devices the manager
     * does not list.
     */
    private ArrayList<DeviceSelection> getLocalImageDevices() {
        final ArrayList<DeviceInfo> deviceInfos = AppConfig.deviceManager.getDeviceList();
        final ArrayList<DeviceSelection> list = new ArrayList<DeviceSelection>();
        for (int length = deviceInfos.size(), i = 0; i < length; ++i) {
            // Walks backwards so that removing key j does not shift keys not yet visited.
            for (int j = this.selectedKeys.size() - 1; j >= 0; --j) {
                final String[] array = this.selectedKeys.get(j).split("#@#");
                if (array[0].equals(deviceInfos.get(i).serialNumber) && array[1].equals(deviceInfos.get(i).address)) {
                    list.add(new DeviceSelection(deviceInfos.get(i), false));
                    this.selectedKeys.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * Recursive quicksort of list[start..end], both ends inclusive, by baseName in descending
     * order; a range of fewer than two items ends the recursion.
     */
    private void quickSort(ArrayList<MediaItem> list, int start, int end) {
        if (start < end) {
            int new_start = this.partition(list, start, end);
            this.quickSort(list, start, new_start - 1);
            this.quickSort(list, new_start + 1, end);
        }
    }

    /**
     * Hole-filling partition with the first item as pivot. Scanning from the right, items greater
     * than the pivot move into the hole on the left; scanning from the left, smaller items move
     * into the hole on the right. The pivot finally fills the hole at i. Example: names C, A, D
     * become D, C, A and the method returns 1.
     */
    private int partition(ArrayList<MediaItem> list, int i, int j) {
        final MediaItem mediaItem = list.get(i);
        final String val = list.get(i).baseName;
        while (i < j) {
            while (i < j && list.get(j).baseName.compareTo(val) <= 0) {
                --j;
            }
            list.set(i, list.get(j));
            while (i < j && list.get(i).baseName.compareTo(val) >= 0) {
                ++i;
            }
            list.set(j, list.get(i));
        }
        list.set(i, mediaItem);
        return i;
    }

    // Moves media from folders named by device id only into "id#@#number" folders.
    private void migrateFolders(String path) {
        try {
            File[] files = new File(path).listFiles();
            if (files == null) {
                return;
            }
            for (int length = files.length, i = 0; i < length; ++i) {
                if (files[i].isDirectory()) {
                    // Only directories named by a bare 17-character id are in the old layout;
                    // migrated folder names are longer because they carry #@# and the address.
                    if (files[i].getName().length() == 17) {
                        for (DeviceInfo deviceDto : this.deviceList) {
                            if (deviceDto.serialNumber.equals(files[i].getName())) {

                                // The target folder is the old name plus #@# and the device
                                // address with colons turned into underscores, the form that
                                // scanFolderRoots parses back.
                                File file = new File(files[i].getPath() + "#@#" + deviceDto.address.replace(":", "_"));//yy_yy_yy_yy
                                if (!file.exists()) {
                                    file.mkdir();
                                }

                                final File[] listFiles = new File(files[i].getPath()).listFiles();
                                // An empty or unreadable old folder is skipped and not deleted.
                                if (listFiles == null || listFiles.length < 1) {
                                    continue;
                                }
                                // Each sub-folder is created again under the new device folder
                                // before its files are copied there.
                                for (int j = 0; j < listFiles.length; ++j) {
                                    if (listFiles[j].isDirectory()) {
                                        File file1 = new File(file.getAbsoluteFile() + "/" + listFiles[j].getName());
                                        if (!file1.exists()) {
                                            file1.mkdir();
                                        }

                                        File[] array2 = new File(listFiles[j].getPath()).listFiles();
                                        for (int k = 0; k < array2.length; ++k) {
                                            if (array2[k].isFile()) {
                                                String path2 = array2[k].getAbsolutePath();
                                                // A file moves if it is .avi or .bmp and does not
                                                // start with a dot, or if it contains .png or .mp4;
                                                // any other file stays in the old folder.
                                                if (!(path2.indexOf(".") != 0 && (path2.indexOf(".avi") != -1 || path2.indexOf(".bmp") != -1))) {
                                                    if (path2.indexOf(".png") == -1 && path2.indexOf(".mp4") == -1) {
                                                        continue;
                                                    }
                                                }
                                                // The destination path replaces the old folder name
                                                // with the new one inside the full path, which puts
                                                // the copy in the sub-folder created above.
                                                String newPath = path2.replace(files[i].getName(), files[i].getName() + "#@#" + deviceDto.address.replace(":", "_"));
                                                File file3 = new File(newPath);
                                                if (!file3.exists()) {
                                                    file3.createNewFile();
                                                }
                                                this.copyFile(array2[k], file3);
                                                array2[k].delete();
                                            }
                                        }
                                    }
                                }
                                // Then the old sub-folders and the old folder are deleted.
                                // File.delete removes only empty directories, so any folder that
                                // still holds skipped files stays.
                                for (int j = 0; j < listFiles.length; ++j) {
                                    listFiles[j].delete();
                                }
                                files[i].delete();

                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from createNewFile ends the migration of the whole root; folders
            // already moved stay moved.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Copies src into dsc through a 1 KB buffer, truncating any existing dsc, and closes both
     * streams in finally even after an error. Exceptions are printed and not rethrown, so the
     * method returns normally either way.
     */
    public void copyFile(File src, File dsc) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dsc);
            int len;
            byte[] buf = new byte[1024];
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes a media file and, for .avi or .mp4 paths, the hidden thumbnail beside it: deleting
     * dir/clip.mp4 also removes dir/.clip.bmp. If the path does not exist, nothing is deleted, not
     * even the thumbnail.
     */
    private void deleteMediaFile(final String s) {
        final File file = new File(s);
        if (file.exists()) {
            if (s.indexOf(".avi") != -1) {
                final File file2 = new File(file.getParent() + "/." + file.getName().replace(".avi", ".bmp"));
                if (file2.exists()) {
                    file2.delete();
                }
            }
            if (s.indexOf(".mp4") != -1) {
                final File file2 = new File(file.getParent() + "/." + file.getName().replace(".mp4", ".bmp"));
                if (file2.exists()) {
                    file2.delete();
                }
            }
            file.delete();
        }
    }

    @Override
    public void onDialogConfirm(final int n) {
        super.onDialogConfirm(n);
        // Dialog code 10 confirms deletion of the checked media.
        if (n == 10) {
            // Groups are walked from the end so removals do not shift indexes not yet visited. A
            // checked group loses all its files and is removed whole; otherwise only its checked
            // children are deleted, again walking from the end.
            for (int i = this.imageGroups.size() - 1; i >= 0; --i) {
                if (this.imageGroups.get(i).checked) {
                    for (FileGroup.FileItem fileItem : this.imageGroups.get(i).children) {
                        this.deleteMediaFile(fileItem.path);
                        this.pendingCount--;
                    }
                    this.imageGroups.remove(i);
                } else {
                    for (int j = this.imageGroups.get(i).children.size() - 1; j >= 0; --j) {
                        if (this.imageGroups.get(i).children.get(j).checked) {
                            this.deleteMediaFile(this.imageGroups.get(i).children.get(j).path);
                            this.imageGroups.get(i).children.remove(j);
                            this.pendingCount--;
                        }
                    }
                }
            }

            LogFacade.info("operation--->Make sure to delete the images ");
            this.imageListView.setGroups(this.imageGroups);
            // After the list view gets the edited groups, the scan results are rebuilt from disk.
            // selectedKeys is cleared first because the scan only adds keys.
            this.mediaItems.clear();
            this.selectedKeys.clear();
            this.scanMediaFiles(this.mediaItems, this.selectedKeys);
            this.scrollOffset = 0;
        }
    }

    /**
     * Does nothing while the activity blocks clicks. Otherwise it starts the right-out animation,
     * cancels pending image loads and clears the image cache.
     */
    private void slideOut(final boolean b) {
        if (this.mainActivity != null && !this.mainActivity.allowClick) {
            return;
        }
        final Animation loadAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.right_out_for_view);
        loadAnimation.setAnimationListener(this.animationListener);
        this.startAnimation(loadAnimation);
        ImageLoader2.getInstance().cancelAll();
        ImageLoader2.getInstance().clearCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        // If the overlay is showing when the view pauses, it is hidden along with its two icons.
        if (this.overlayView.getVisibility() == View.VISIBLE) {
            this.overlayView.setVisibility(View.INVISIBLE);
            this.overlayIconA.setVisibility(View.INVISIBLE);
            this.overlayIconB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All sizes depend on orientation, so a configuration change recomputes them and applies them
     * again.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.layoutViews();
    }

    @Override
    public void onVisibilityChanged(final int n, final boolean checked) {
        super.onVisibilityChanged(n, checked);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back first closes a visible bottom sheet; the view slides out only when the sheet is not
     * showing.
     */
    @Override
    public void onBackPressed() {
        if (this.bottomSheet != null && this.bottomSheet.getVisibility() == View.VISIBLE) {
            this.hideBottomSheet();
            return;
        }
        this.slideOut(true);
    }

    protected ImageBrowserView() {
        super(null);
    }

    @Override
    public void release() {
        super.release();
        if (receiver != null) {
            ReceiverRegistry.unregister(receiver);
            // Cleared after unregistering, so a repeated release does not unregister the receiver
            // twice.
            receiver = null;
        }
    }

    /**
     * One row per DeviceSelection: the device name on the left, a tick icon on the right and a
     * divider line at the bottom. Row sizes come from the owning view's fields, so the rows follow
     * the current orientation.
     */
    class DeviceAdapter extends BaseAdapter {
        ArrayList<DeviceSelection> devices;
        Context context;
        ImageBrowserView owner;

        public int getCount() {
            return this.devices.size();
        }

        public Object getItem(final int n) {
            return this.devices.get(n);
        }

        public long getItemId(final int n) {
            return n;
        }

        public View getView(final int n, final View view, final ViewGroup viewGroup) {
            View layout;
            RowHolder holder;
            // New rows create their three children and store a RowHolder as the tag. Recycled rows
            // reuse the holder but get fresh layout params, because the owner's sizes may have
            // changed since the row was built.
            if (view == null) {
                holder = new RowHolder();
                layout = new AbsoluteLayout(this.context);
                // -1 is MATCH_PARENT, so each row spans the list width; its height is one content
                // row.
                layout.setLayoutParams(new AbsListView.LayoutParams(-1, this.owner.contentHeight));
                holder.label = new TextView(this.context);
                ((AbsoluteLayout) layout).addView(holder.label, new AbsoluteLayout.LayoutParams(-2, -1, this.owner.itemPadding, 0));
                holder.label.setGravity(19);
                holder.label.setTextSize((float) AppConfig.textSize);
                // The tick icon sits at x = screenWidth - itemPadding - iconSize and is centred
                // vertically in the row.
                holder.icon = new ImageView(this.context);
                ((AbsoluteLayout) layout).addView(holder.icon, new AbsoluteLayout.LayoutParams(this.owner.iconSize, this.owner.iconSize, AppConfig.screenWidth - this.owner.itemPadding - this.owner.iconSize, (this.owner.contentHeight - this.owner.iconSize) / 2));
                holder.divider = new ImageView(this.context);
                ((AbsoluteLayout) layout).addView(holder.divider, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth - this.owner.itemPadding * 2, this.owner.barHeight, this.owner.itemPadding, this.owner.contentHeight - this.owner.barHeight));
                layout.setTag(holder);
            } else {
                layout = view;
                view.setLayoutParams(new AbsListView.LayoutParams(-1, this.owner.contentHeight));
                holder = (RowHolder) view.getTag();
                holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(-2, -1, this.owner.itemPadding, 0));
                holder.icon.setLayoutParams(new AbsoluteLayout.LayoutParams(this.owner.iconSize, this.owner.iconSize, AppConfig.screenWidth - this.owner.itemPadding - this.owner.iconSize, (this.owner.contentHeight - this.owner.iconSize) / 2));
                holder.divider.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth - this.owner.itemPadding * 2, this.owner.barHeight, this.owner.itemPadding, this.owner.contentHeight - this.owner.barHeight));
            }
            holder.divider.setBackgroundColor(this.context.getResources().getColor(R.color.common_line));
            final DeviceInfo deviceDto = this.devices.get(n).device;
            holder.label.setText(deviceDto.name);
            int img_id;
            // Selected rows show the ticked icon and the highlight text colour; other rows show
            // the empty tick and the normal text colour.
            if (this.devices.get(n).selected) {
                img_id = R.drawable.tick_on;
            } else {
                img_id = R.drawable.tick_off;
            }
            holder.icon.setImageResource(img_id);
            int color;
            if (this.devices.get(n).selected) {
                color = this.context.getResources().getColor(R.color.common_button_click);
            } else {
                color = this.owner.getContext().getResources().getColor(R.color.common_text);
            }
            holder.label.setTextColor(color);
            layout.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                public void onClick(final View view) {
                    // Toggles the entry at this position in the owner's deviceItems, using the
                    // state read from devices, so both lists must hold the same entries in the
                    // same order. The refresh redraws the tick.
                    DeviceAdapter.this.owner.deviceItems.get(n).selected = !DeviceAdapter.this.devices.get(n).selected;
                    DeviceAdapter.this.notifyDataSetChanged();
                }
            });
            return layout;
        }

        /**
         * Keeps a row's child views in its tag so recycled rows do not create them again.
         */
        class RowHolder {
            TextView label;
            ImageView icon;
            ImageView divider;

            RowHolder() {
            }
        }
    }
}
