package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * An icon button. The icon (iconWidth x iconHeight) is centred in the button box by padding. It
 * shows the normal image, or the active image while its click state is set or while it is held
 * down, and the disabled image (if one was given) while disabled. A toggle button flips its click
 * state on every tap; the listener then gets the state after the tap.
 */
public class ActionButton extends ImageView {
    private int normalRes = 0;
    private int activeRes = 0;
    private int disabledRes = -1;
    private boolean toggle = false;
    private boolean clickState = false;
    private boolean pressedDown = false;
    private ButtonClickListener listener = null;

    public ActionButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * disabledRes -1 (or 0) means the button keeps its normal image when disabled.
     */
    public void setup(int normalRes, int activeRes, int disabledRes, boolean toggle,
                      int width, int iconWidth, int height, int iconHeight) {
        this.normalRes = normalRes;
        this.activeRes = activeRes;
        this.disabledRes = disabledRes;
        this.toggle = toggle;
        setIconPadding(width, iconWidth, height, iconHeight);
        refreshImage();
    }

    /**
     * Moves and resizes the button inside its AbsoluteLayout parent.
     */
    public void setBounds(int width, int iconWidth, int height, int iconHeight, int x, int y) {
        setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        setIconPadding(width, iconWidth, height, iconHeight);
    }

    /**
     * Changes the images and the bounds at once; the toggle mode stays as set up.
     */
    public void setButtonLayout(int normalRes, int activeRes, int disabledRes, int width, int iconWidth,
                                int height, int iconHeight, int x, int y) {
        this.normalRes = normalRes;
        this.activeRes = activeRes;
        this.disabledRes = disabledRes;
        setBounds(width, iconWidth, height, iconHeight, x, y);
        refreshImage();
    }

    public void setClickState(boolean state) {
        clickState = state;
        refreshImage();
    }

    public void setCustomClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public boolean getEnabled() {
        return isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pressedDown = false;
        refreshImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedDown = true;
                refreshImage();
                break;
            case MotionEvent.ACTION_MOVE:
                boolean inside = event.getX() >= 0 && event.getY() >= 0
                        && event.getX() < getWidth() && event.getY() < getHeight();
                if (inside != pressedDown) {
                    pressedDown = inside;
                    refreshImage();
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean tapped = pressedDown;
                pressedDown = false;
                if (tapped) {
                    if (toggle) {
                        clickState = !clickState;
                    }
                    refreshImage();
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    if (listener != null) {
                        listener.onSelectionChanged(this, clickState);
                    }
                } else {
                    refreshImage();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedDown = false;
                refreshImage();
                break;
        }
        return true;
    }

    private void setIconPadding(int width, int iconWidth, int height, int iconHeight) {
        int padX = Math.max(0, (width - iconWidth) / 2);
        int padY = Math.max(0, (height - iconHeight) / 2);
        setPadding(padX, padY, padX, padY);
    }

    private void refreshImage() {
        int res;
        if (!isEnabled() && disabledRes != -1 && disabledRes != 0) {
            res = disabledRes;
        } else if (clickState != pressedDown) {
            // Holding a button down shows the image of the other state.
            res = activeRes;
        } else {
            res = normalRes;
        }
        if (res != 0) {
            setImageResource(res);
        }
    }
}
