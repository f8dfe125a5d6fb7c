/*
 * Offers a popup with four choices (1, 4, 9 or 16) and reports the tapped one to a
 * PlaybackModeListener before closing. The content is inflated from either a portrait or a
 * landscape layout. updateLayout re-inflates it and swaps it into the window when one exists. The
 * window is created lazily on the first showAtLocation, and each close reports onDismiss2.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import video.dvc.connect.R;

public class PlaybackModePopup {

    private View contentView;
    private int width;
    private int height;
    private PopupWindow popupWindow;
    private PlaybackModeListener listener;

    private Context context;

    private ImageView mode1View;
    private ImageView mode4View;
    private ImageView mode9View;
    private ImageView mode16View;

    public PlaybackModePopup(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        // Starts with the portrait layout; updateLayout can switch it.
        inflateContent(true);
    }

    /**
     * Each call builds a new content view and binds fresh click handlers to its four image views,
     * replacing the views from any earlier inflation.
     */
    private void inflateContent(boolean isPortrait) {

        this.contentView = LayoutInflater.from(context).inflate(isPortrait ? R.layout.playback_mode_view : R.layout.playback_mode_land_view, null);
        this.contentView.setLayoutParams(new LinearLayout.LayoutParams(this.width, this.height));
        // Setting an empty listener makes the panel clickable, so taps between the choices are
        // consumed here.
        this.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Portrait and landscape layouts use different view ids for the same four choices.
        this.mode1View = contentView.findViewById(isPortrait ? R.id.playback_mode_1 : R.id.playback_mode_land_1);
        this.mode4View = contentView.findViewById(isPortrait ? R.id.playback_mode_4 : R.id.playback_mode_land_4);
        this.mode9View = contentView.findViewById(isPortrait ? R.id.playback_mode_9 : R.id.playback_mode_land_9);
        this.mode16View = contentView.findViewById(isPortrait ? R.id.playback_mode_16 : R.id.playback_mode_land_16);

        bindClicks();
    }

    /**
     * If the window does not exist yet, createPopup later uses the new content and size.
     */
    public void updateLayout(boolean isPortrait, int w, int h) {

        this.width = w;
        this.height = h;

        inflateContent(isPortrait);

        if (this.popupWindow != null) {
            this.popupWindow.setContentView(this.contentView);
            this.popupWindow.setWidth(this.width);
            this.popupWindow.setHeight(this.height);
        }
    }

    private void bindClicks() {

        // Each choice notifies the listener first and then closes. The close also triggers
        // onDismiss2 through the dismiss listener.
        this.mode1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onMode1Selected();
                }

                dismiss();
            }
        });

        this.mode4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onMode4Selected();
                }

                dismiss();
            }
        });

        this.mode9View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onMode9Selected();
                }

                dismiss();
            }
        });

        this.mode16View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onMode16Selected();
                }

                dismiss();
            }
        });
    }

    /**
     * The background drawable and outside touch let a tap outside close the window. Animation
     * style 0 turns off the window animation.
     */
    private void createPopup() {
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(0);
        // Runs on every close, including the one after a mode is chosen.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });
    }

    /**
     * Returns false before the first show, since no window exists yet.
     */
    public boolean isShowing() {
        if (this.popupWindow != null) {
            return this.popupWindow.isShowing();
        }
        return false;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow == null) {
            createPopup();
        }

        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Does nothing before the first show.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setListener(PlaybackModeListener listener) {
        this.listener = listener;
    }

    /**
     * onDismiss2 is called on each close, after any onModeNSelected call for that tap.
     */
    public interface PlaybackModeListener {
        void onMode1Selected();

        void onMode4Selected();

        void onMode9Selected();

        void onMode16Selected();

        void onDismiss2();
    }
}
