/*
 * Shows a thumbnail of a just-saved capture or recording in a `PopupWindow` near the top of the
 * anchor view. It hides after four seconds, and a tap hides it and reports the file to a
 * `FullscreenListener`. Callers run `initView` once to inflate and attach the share view, then
 * `setSaveInfo` to record the type and file. `showImage` then recomputes the layout when the
 * orientation value changes, loads the bitmap and shows the popup. `show` and `hide` toggle
 * `parentView`'s visibility together with the popup, and handler message 1 drives the timed hide.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import video.dvc.connect.R;

public class SharePopup {
    private BaseView parentView = null;
    private BaseView anchorView;
    private PopupWindow popupWindow;
    private View shareView;
    private TextView titleView;
    private ImageView imageView;
    private Context context;
    private int popupWidth = 0;
    private int popupHeight = 0;
    /**
     * Computed once at construction, halving `dimenLowAa` before scaling by screen width over 640.
     * For example, 20 on a 1280-pixel-wide screen gives 10 * 1280 / 640 = 20.
     */
    private int margin = Dimens.dimenLowAa / 2 * AppConfig.screenWidth / 640;
    private String filePath = "";
    private String fileName = "";
    private int yOffset;
    private int toolbarHeight;
    private FullscreenListener listener = null;
    private int saveType = -1;
    /**
     * Message 1 is the timed hide that `show` posts; the handler runs on the looper of the thread
     * that builds this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            switch (message.what) {
                case 1:
                    hide();
                    break;

                default:
                    break;
            }
        }
    };
    private int orientation = 0;

    public SharePopup(BaseView activity, BaseView anchor, int offset, int toolbarHeight) {
        parentView = activity;
        this.anchorView = anchor;
        LogFacade.logObject("shareH = " + activity.getHeight());
        context = activity.getContext();
        popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(activity.getLayoutParams().width);
        popupWindow.setHeight(activity.getLayoutParams().height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(0);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissing the popup by any route drops a pending timed hide, so it cannot fire
                // later.
                handler.removeMessages(1);
            }
        });
        // `toolbarHeight` is kept separately because `updateLayout` adds it again in portrait.
        yOffset = offset + toolbarHeight + AppConfig.statusBarHeight;
        this.toolbarHeight = toolbarHeight;
    }

    public void setListener(FullscreenListener listener) {
        this.listener = listener;
    }

    public void initView(int iScreenOrientation, int x, int y) {
        // Only the first call inflates and attaches the view, so later calls with other
        // coordinates have no effect.
        if (shareView == null) {
            orientation = iScreenOrientation;
            // For a 1080-pixel screen and a margin of 10: (int)(1080 * 0.22) = 237, minus 20 gives
            // 217 wide and 325 high. These sizes are used when loading the thumbnail.
            popupWidth = (int) (AppConfig.screenWidth * 0.22) - margin * 2;
            popupHeight = popupWidth * 3 / 2;
            shareView = View.inflate(context, R.layout.add_share_on_video_layout, null);
            imageView = (ImageView) shareView.findViewById(R.id.iv_share_src);
            titleView = (TextView) shareView.findViewById(R.id.tv_share_title);
            int height = parentView.getLayoutParams().height;
            int width = parentView.getLayoutParams().width;
            android.widget.AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(width, height, x, y);
            shareView.setLayoutParams(lp);
            parentView.addView(shareView);
            parentView.setOnTouchListener(new View.OnTouchListener() {
                // The listener consumes every event. Only `ACTION_UP` acts: it hides the popup and
                // reports the path and name last given to `setSaveInfo`.
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            hide();
                            if (listener != null) {
                                listener.onShareClick(filePath, fileName);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    public void hide() {
        // Calling it while already hidden changes nothing.
        if (parentView.getVisibility() == View.VISIBLE) {
            parentView.setVisibility(View.INVISIBLE);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void show() {
        // `titleView` is set only by `initView`, so `initView` must run before any image is shown.
        updateSaveTip();
        if (parentView.getVisibility() != View.VISIBLE) {
            parentView.setVisibility(View.VISIBLE);
        }
        if (popupWindow != null) {
            popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, yOffset);
        }
        // Removing the pending message first restarts the four-second countdown on each show.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 4 * 1000);
    }

    private void updateSaveTip() {
        // Type 2 selects the recording tip and 1 the capture tip; any other type leaves the
        // previous text.
        if (2 == saveType) {
            titleView.setText(context.getResources().getText(R.string.LiveView_Record_Save_Tips));
        } else if (1 == saveType) {
            titleView.setText(context.getResources().getText(R.string.LiveView_Capture_Save_Tips));
        }
    }

    public void showImage(String fullFilePath, int width, int iScreenOrientation) {
        if (!ListUtils.isEmpty(fullFilePath)) {
            // `updateLayout` hides the popup first, so a failed thumbnail load leaves it hidden.
            updateLayout(width, iScreenOrientation);
            Bitmap bitmap = AppConfig.deviceManager.loadThumbnail(context, fullFilePath, popupHeight, popupWidth,
                    false);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                show();
            } else {
                hide();
            }
        } else {
            hide();
        }
    }

    public void setSaveInfo(int type, String filePath, String title) {
        saveType = type;
        this.filePath = filePath;
        // For a recording with no title, the name is the path cut before ".bmp", so
        // "/sd/rec/clip.bmp" gives "/sd/rec/clip". Otherwise the title is used as given, even if
        // empty.
        if (2 == type && ListUtils.isEmpty(title) && !ListUtils.isEmpty(filePath)) {
            if (filePath.endsWith(".bmp")) {
                fileName = filePath.split(".bmp")[0];
            } else {
                fileName = filePath;
            }
        } else {
            fileName = title;
        }
    }

    public void updateLayout(int width, int iScreenOrientation) {
        hide();
        // Sizes are recomputed only when `iScreenOrientation` differs from the stored value. That
        // value also serves as the base from which the height is subtracted for `yOffset`.
        if (iScreenOrientation != orientation) {
            orientation = iScreenOrientation;
            int height;
            int yOffset;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = (int) (Dimens.dimenLowAZ * AppConfig.screenWidth * 1.0f / 1136);
                yOffset = (iScreenOrientation - height - Dimens.dimenLowAq * AppConfig.screenWidth / 1136);
            } else {
                // Portrait example: `dimenLowAZ` 100 and screen height 1136 give height 100. With
                // `iScreenOrientation` 900, `yOffset` is 800, and adding a status bar of 50 and
                // toolbar of 100 gives 950.
                height = (int) (Dimens.dimenLowAZ * AppConfig.screenHeight * 1.0f / 1136);
                yOffset = (iScreenOrientation - height);
            }
            parentView.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(width, height, 0, 0));
            shareView.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(width, height, 0, 0));
            if (popupWindow != null) {
                popupWindow.setWidth(width);
                popupWindow.setHeight(height);
            }
            // The local `yOffset` shadows the field until this assignment. Landscape uses it as
            // computed, while portrait adds the status bar and toolbar heights.
            this.yOffset = yOffset;
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                this.yOffset = this.yOffset + AppConfig.statusBarHeight + toolbarHeight;
            }
        }
    }
}
