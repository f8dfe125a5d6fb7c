/*
 * Shows a list of image and video entries in a swipeable pager, one zoomable page per entry, with
 * a top bar and a bottom button bar laid over it. PreviewAdapter builds each page from the shared
 * items list. Images are decoded directly and capped in size. Videos show a hidden sibling .bmp
 * thumbnail scaled to the screen width. Page taps fade the bars, a double tap posts the page's
 * path and time text to the owner's handler, and a long press hides the bars. addImage,
 * updateImagePath and onDialogConfirm change the items list and then call notifyDataSetChanged,
 * which rebuilds pages and refreshes the title and button states.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.beldevo.network.ZoomImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * 预览图片Layout
 */
@Deprecated
public class MediaPreviewView extends BaseLayout implements ActivityCallbacks {

    /**
     * Pager adapter that reads all of its state through owner: the page count is
     * owner.items.size() and each page is a ZoomImageView built from the entry at that position.
     */
    public class PreviewAdapter extends PagerAdapter {

        MediaPreviewView owner;

        @Override
        public int getCount() {
            return owner.items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged destroys and re-creates
         * the visible pages; this is what makes a changed path or a removed entry appear on
         * screen.
         */
        @Override
        public int getItemPosition(Object object) {
            // 始终重建页面
            return -2;
        }



        private Context context;
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            // Each page is released before it leaves the pager, so its bitmap is not left with a
            // detached view.
            ZoomImageView disView = (ZoomImageView) view;
            disView.release();
            collection.removeView(disView);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            final String path = owner.items.get(position).path;
            // Only the text before the first "-" of the description is kept, e.g. "abc-def" gives
            // "abc"; a description without a dash is kept whole.
            final String timeString = owner.items.get(position).description.split("-")[0];
            LogFacade.info("operation--->Slide switch the image:" + position);
            ZoomImageView zoomImageView = null;
            Bitmap bitmap = null;
            // In imageOnly mode every path is decoded as a picture; otherwise the extension picks
            // either a video thumbnail or a direct decode, and any other path gets no view.
            if (owner.imageOnly) {
                bitmap = decodeScaled(path, false);
                zoomImageView = new ZoomImageView(context, position, true);
            } else {
                if (path.contains(".avi") || path.contains(".mp4")) {
                    bitmap = loadThumbnail(path);
                    zoomImageView = new ZoomImageView(context, position, false);
                } else if (path.contains(".bmp") || path.contains(".png") || path.contains(".jpg")) {
                    bitmap = decodeScaled(path, false);
                    zoomImageView = new ZoomImageView(context, position, true);
                }
            }

            if (zoomImageView != null) {
                // A view exists but decoding failed (missing file or unreadable data), so the
                // playback_error resource image is shown and the view is flagged as holding a
                // resource bitmap.
                if (bitmap == null) {
                    bitmap = ((BitmapDrawable)owner.getContext().getResources().getDrawable(R.drawable.playback_error)).getBitmap();
                    zoomImageView.setImageBitmap(bitmap);
                    zoomImageView.setIsResDrawable(true);
                } else {
                    zoomImageView.setImageBitmap(bitmap);
                }
                zoomImageView.setCustomOnClickListener(new ZoomImageView.OnCustomClickListener() {
                    @Override
                    public void onClick() {
                        // The bottom view's visibility decides the direction, and both bars get
                        // the same fade animation so they stay in step.
                        if(owner.bottomView.getVisibility() == View.VISIBLE) {
                            owner.bottomBar.startAnimation(owner.fadeOutAnimation);
                            owner.bottomView.startAnimation(owner.fadeOutAnimation);
                        }else {
                            //显示
                            owner.bottomBar.startAnimation(owner.fadeInAnimation);
                            owner.bottomView.startAnimation(owner.fadeInAnimation);
                        }

                    }

                    @Override
                    public void onDoubleClick() {
                        //双击时切换大小图
                        Message message = owner.handler.obtainMessage();
                        // The receiver of message 4096 gets path and time text joined by "###" and
                        // must split on that marker.
                        message.what = 4096;
                        message.obj = path+"###"+timeString;
                        owner.handler.sendMessage(message);

                    }

                    @Override
                    public void onLongClick() {
                        //长按时隐藏分享及保存
                        if(owner.bottomView.getVisibility() == View.VISIBLE) {
                            // Unlike a tap, this hides both bars at once without animation, and
                            // only while the bottom view is showing.
                            owner.bottomBar.setVisibility(View.INVISIBLE);
                            owner.bottomView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                        AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
                collection.addView(zoomImageView, lp);
                return zoomImageView;
            } else {
                // When no view was built, the container itself is returned as the page key.
                return collection;
            }
        }

        // 解析图片
        private Bitmap decodeScaled(String path, boolean dynamic) {
            File imgFile = new File(path);
            if (!imgFile.exists()) {
                return null;
            }
            Bitmap bitmap = null;
            try {
                FileInputStream fis = new FileInputStream(imgFile);
                if (dynamic) {
                    bitmap = BitmapFactory.decodeStream(fis);
                    if(bitmap == null)return null;

                    //根据原图宽度设置缩放比例
                    float imageScale = AppConfig.screenWidth/(float)bitmap.getWidth();
                    Matrix m = new Matrix();
                    m.setScale(imageScale, imageScale);
                    Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
                    // The source is recycled only when createBitmap returned a different object;
                    // recycling a returned source would leave the caller a dead bitmap.
                    if (bitmap != null && !bitmap2.equals(bitmap)) {
                        if(!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    return bitmap2;

                } else {
                    bitmap = BitmapFactory.decodeStream(fis);
                    if(bitmap == null)return null;
                    // The smaller of the two ratios keeps both sides within 1620 with the aspect
                    // ratio kept, e.g. 3240x1620 gives ratios 0.5 and 1.0, so the scale is 0.5 and
                    // the result is 1620x810.
                    if(bitmap.getWidth() > 1620 || bitmap.getHeight() > 1620) {
                        float scaleWidth = (float) 1620 / bitmap.getWidth();
                        float scaleHeight = (float) 1620 / bitmap.getHeight();
                        float value = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
                        Matrix m = new Matrix();
                        m.setScale(value, value);
                        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), m, true);
                        if (bitmap != null && !bitmap2.equals(bitmap)) {

                            if(!bitmap.isRecycled()) {
                                bitmap.recycle();

                            }
                        }
                        return bitmap2;
                    }
                    return bitmap;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Holds whichever page the pager last reported as primary through setPrimaryItem.
         */
        private ZoomImageView currentView;

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentView = (ZoomImageView) object;
        }

        /**
         * After the base refresh, the title shows the current entry's description, or is cleared
         * when the list is empty. A video entry forces both bars visible and disables share and
         * save, while an image enables them.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (owner.items.size() == 0) {
                owner.titleView.setText("");
            } else {
                owner.titleView.setText(owner.items.get(owner.viewPager.getCurrentItem()).description);
                if (owner.items.get(owner.viewPager.getCurrentItem()).path.indexOf(".avi") != -1 || owner.items.get(owner.viewPager.getCurrentItem()).path.indexOf(".mp4") != -1) {
                    if (owner.bottomBar.getVisibility() == View.INVISIBLE) {
                        owner.bottomBar.setVisibility(View.VISIBLE);
                    }
                    if (owner.bottomView.getVisibility() == View.INVISIBLE) {
                        owner.bottomView.setVisibility(View.VISIBLE);
                    }
                    owner.setShareEnable(false);
                } else {
                    owner.setShareEnable(true);
                }
            }
        }

        @SuppressLint("NewApi")
        Bitmap loadThumbnail(String path) {
            File file = new File(path);
            if (!file.exists())
                return null;
            String thumbFileName = "";
            if (file.getName().contains(".avi")) {
                thumbFileName = file.getParent() + "/." + file.getName().replace(".avi", ".bmp");
            } else if (file.getName().contains(".mp4")) {
                thumbFileName = file.getParent() + "/." + file.getName().replace(".mp4", ".bmp");
            }
            return decodeScaled(thumbFileName, true);

        }

    }

    /**
     * onImageDeleted fires after every confirmed deletion; onListEmpty fires when a deletion
     * empties the list, or from onBackKeyPressed when no menu is open.
     */
    public interface PreviewListener {
        void onImageDeleted();

        void onListEmpty();
    }

    ZoomImageView zoomView;
    PlaybackView2 videoView;
    /**
     * Entries in display order, newest first because addImage inserts at index 0; the adapter
     * reads this list directly.
     */
    ArrayList<ImageEntry> items;
    protected boolean busy;
    BaseView overlayView;
    private PreviewPager viewPager;
    private PreviewAdapter adapter;
    private BaseLayout contentView;
    private ViewGroup bottomBar;
    private TextView titleView;
    private ActionButton topLeftButton;
    private ActionButton topRightButton;
    private ActionButton playButton;
    private ActionButton saveButton;
    private ActionButton shareButton;
    private ActionButton downloadButton;

    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    private PreviewListener listener;
    private ShareFileView menuView;
    private boolean imageOnly;
    private ConnectionListener playbackController;
    /**
     * One-based page counter used by addImage and updateImagePath; pager index is currentPage - 1.
     */
    private int currentPage;
    private int topBarHeight;
    private int bottomHeight;
    private int iconSize;
    private int buttonPadding;
    private int buttonSize;


    private Handler handler;
    private BaseLayout bottomView;
    private ImageBrowserView fileManagerLayout;

    protected MediaPreviewView() {
        super(null);
    }

    public void setFileManagerLayout(ImageBrowserView layout) {
        fileManagerLayout = layout;
    }

    /**
     * Each size multiplies before dividing so integer truncation happens once, e.g. 88 * 1080 /
     * 1136 gives 83. Portrait uses the opposite screen side for each value compared with
     * landscape.
     */
    private void applyLayoutSizes() {
        Configuration configuration = getContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBarHeight = Dimens.dimenLowA * AppConfig.screenWidth / 1136;
            iconSize = Dimens.dimenQ * AppConfig.screenWidth / 1136;
            buttonPadding = Dimens.dimenLowAa * AppConfig.screenHeight / 640;
            bottomHeight = Dimens.dimenLowB * AppConfig.screenWidth / 1136;
            buttonSize = Dimens.dimenR * AppConfig.screenWidth / 1136;
        } else {
            topBarHeight = Dimens.dimenLowA * AppConfig.screenHeight / 1136;
            iconSize = Dimens.dimenQ * AppConfig.screenHeight / 1136;
            buttonPadding = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
            bottomHeight = Dimens.dimenLowB * AppConfig.screenHeight / 1136;
            buttonSize = Dimens.dimenR * AppConfig.screenHeight / 1136;
        }
    }

    /**
     * Calls applyLayoutSizes first because every bound below depends on the sizes it sets.
     */
    public void layoutViews() {
        applyLayoutSizes();
        // 图片详情
        contentView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight,
                0, 0));

        int screenWidth = AppConfig.screenWidth;
        int screenHeight = AppConfig.screenHeight;

        viewPager.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT,
                0, 0));
        this.adapter.notifyDataSetChanged();

        this.bottomBar
                .setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, topBarHeight, 0, 0));
        // The title spans the width left after two icon slots of iconSize + 2 * buttonPadding and
        // starts after the left slot, so it sits between the two top buttons.
        this.titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth
                - (iconSize + 2 * buttonPadding) * 2, topBarHeight, iconSize + 2 * buttonPadding, 0));

        this.topLeftButton.setBounds(iconSize + 2 * buttonPadding, iconSize, topBarHeight, iconSize, 0, 0);
        this.topRightButton.setBounds(iconSize + 2 * buttonPadding, iconSize, topBarHeight, iconSize,
                AppConfig.screenWidth - (iconSize + 2 * buttonPadding), 0);

        this.bottomView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, bottomHeight,
                0, screenHeight - topBarHeight));
        // Splits the bottom bar into thirds and offsets the first button to centre it in its
        // third, e.g. width 1080 and a 120 slot give a margin of (360 - 120) / 2 = 120, then 480
        // and 840 for the next buttons.
        int bottomItemWidth = screenWidth / 3;
        int bottomItemLeftMargin = (bottomItemWidth - (iconSize + buttonPadding * 2)) / 2; // 确保第一个元素可以居中
        this.playButton.setBounds(buttonSize + 2 * buttonPadding, buttonSize, bottomHeight, buttonSize, bottomItemLeftMargin, 0);
        bottomItemLeftMargin += bottomItemWidth;
        this.saveButton.setBounds(buttonSize + 2 * buttonPadding, buttonSize, bottomHeight, buttonSize, bottomItemLeftMargin, 0);
        bottomItemLeftMargin += bottomItemWidth;
        this.shareButton.setBounds(buttonSize + 2 * buttonPadding, buttonSize, bottomHeight, buttonSize, bottomItemLeftMargin, 0);
        this.downloadButton.setBounds(buttonSize + 2 * buttonPadding, buttonSize, bottomHeight, buttonSize, bottomItemLeftMargin + bottomItemWidth, 0);
        // With play hidden, the width left after two button slots is split into three equal gaps,
        // e.g. (1080 - 240) / 3 = 280 puts save at 280 and share at 2 * 280 + 120 = 680.
        if (AppConfig.singleButtonMode) {
            this.playButton.setVisibility(View.INVISIBLE);
            bottomItemWidth = (screenWidth - 2 * (buttonSize + 2 * buttonPadding)) / 3;
            this.saveButton.setBounds(buttonSize + 2 * buttonPadding, buttonSize, bottomHeight, buttonSize, bottomItemWidth, 0);
            this.shareButton.setBounds(buttonSize + 2 * buttonPadding, buttonSize, bottomHeight, buttonSize, 2 * bottomItemWidth + buttonSize + 2 * buttonPadding, 0);
        }
    }

    /**
     * Creates the list on first use, puts the new entry first, refreshes the pages and moves the
     * pager to index 0 so the new entry is shown.
     */
    public void addImage(String path, String desc) {
        if (items == null) {
            items = new ArrayList<ImageEntry>();
        }
        ImageEntry entry = new ImageEntry();
        entry.path = path;
        entry.description = desc;
        items.add(0, entry);
        adapter.notifyDataSetChanged();
        currentPage = 1;
        viewPager.setCurrentItem(currentPage - 1);
    }

    public void updateImagePath(String newPath) {
        // Requires items to exist and currentPage to be at least 1, as addImage leaves it;
        // otherwise the get throws. The path change shows because the adapter rebuilds pages on
        // notify.
        items.get(currentPage-1).path = newPath;
        viewPager.setCurrentItem(currentPage - 1);
        adapter.notifyDataSetChanged();

        if (fileManagerLayout != null) {
            // Keeps the browser's thumbnail in step with the renamed or replaced file.
            fileManagerLayout.getImageListView().loadThumbnail(newPath);
        }
    }

    /**
     * Share and save are always switched together; in single-button mode play is disabled whatever
     * the argument.
     */
    private void setShareEnable(boolean enable) {
        shareButton.setEnabled(enable);
        saveButton.setEnabled(enable);
        if (AppConfig.singleButtonMode) {
            playButton.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onDialogConfirm(int mode) {
        super.onDialogConfirm(mode);
        switch (mode) {
            // Mode 11 deletes the current entry: its file is removed from disk, then the entry is
            // removed from the list, and the pages are refreshed before the listener is told.
            // onListEmpty follows only when the last entry is gone, and nothing is reported when
            // no listener is set.
            case 11:
                int currentPage = viewPager.getCurrentItem();
                LogFacade.info("operation--->Make sure to delete the image:" + currentPage);
                int index = items.get(currentPage).groupIndex;
                int childIndex = items.get(currentPage).childIndex;
                viewPager.removeView(viewPager.getChildAt(currentPage));
                new File(items.get(currentPage).path).delete();
                items.remove(currentPage);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onImageDeleted();
                    if (items.size() == 0) {
                        listener.onListEmpty();
                    }
                }
                break;
        }
    }

    //对Viewpage进行包装，重写onTouchEvent和onInterceptTouchEvent，处理两根手指缩放抛出的异常。
    class PreviewPager extends ViewPager {

        protected PreviewPager() {
            super(null);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A visible video view takes the back press alone; otherwise a visible overlay is released
        // and the busy flag cleared.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            this.videoView.onShow();
            return;
        }
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.release();
        }
        if (this.busy) {
            this.busy = false;
        }
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        super.onConfigChanged(configuration);
        // Resizes the full-screen child that exists, checking the video view first and then the
        // zoom view, and re-lays out the preview only when neither exists. The overlay and menu
        // get the change whenever present.
        if (videoView != null) {
            setViewLayout(videoView, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            // 视频控件
            videoView.onConfigurationChanged(configuration);
        } else if (zoomView != null) {
            setViewLayout(zoomView, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            zoomView.onConfigChanged(configuration);
        } else {
            layoutViews();
        }
        if (overlayView != null) {
            setViewLayout(overlayView, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            overlayView.onConfigChanged(configuration);
        }
        if (menuView != null) {
            menuView.onConfigChanged(configuration);
        }
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    @Override
    public void onConnectionChanged(boolean enabled) {
        // Connection changes and playback-state changes both go to the same onDeviceChanged call.
        playbackController.onDeviceChanged(enabled);
    }

    @Override
    public void onPlaybackStateChanged(boolean visible) {
        playbackController.onDeviceChanged(visible);
    }

    public void onBackKeyPressed() {
        // An open menu takes the back key first; otherwise onListEmpty is used to signal that the
        // preview should close.
        if (menuView != null && menuView.isConfigVisible()) {
            menuView.onBack();
        } else {
            if (listener != null) {
                listener.onListEmpty();
            }
        }
    }
}
