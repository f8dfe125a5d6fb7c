/*
 * Turns touches on a layer over the live picture into PTZ callbacks. One finger pressed reports,
 * through onItemClick, the direction of the touch point from the view's centre; lifting it, or a
 * second finger landing, reports onReset. With two fingers, the first change in their distance
 * beyond PINCH_STEP pixels reports a zoom start once through onToggled(in, true), and a finger
 * lifting ends it with onToggled(in, false). The setters keep the side arrows visible only while
 * arrows are wanted, control is enabled and a device is set, optionally fading them out.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import video.dvc.connect.R;

/**
 * The PTZ pad laid over a live video: a finger held in a part of the picture turns the camera
 * that way until it is lifted, two fingers pinching apart or together zoom in or out. Arrows at
 * the sides hint that the picture can be steered.
 *
 * Directions: 1 up, 2 down, 3 left, 4 right, 5 up-left, 6 up-right, 7 down-left, 8 down-right.
 */
public class LiveVideoView2 extends BaseLayout {
    /**
     * Pixels the two-finger distance must change by before a zoom starts.
     */
    private static final int PINCH_STEP = 40;
    private final ClickCallback callback;
    private boolean landscape;
    private final boolean showArrows;
    private boolean controlEnabled = true;
    private boolean animationRestart = false;
    private DeviceInfo device = null;
    private int selectedIndex = 0;
    private ImageView leftArrow = null;
    private ImageView rightArrow = null;
    private boolean moving = false;
    private float pinchStart = 0.0f;
    /**
     * 1 while zooming in, -1 while zooming out, 0 otherwise; it lets only one zoom start go out
     * per pinch.
     */
    private int zoomState = 0;

    public LiveVideoView2(Context context, ClickCallback callback, boolean landscape, boolean showArrows) {
        super(context);
        this.callback = callback;
        this.landscape = landscape;
        this.showArrows = showArrows;
    }

    /**
     * Builds the hint arrows; the layout params must be set before.
     */
    public void initViews() {
        if (leftArrow == null) {
            leftArrow = new ImageView(getContext());
            leftArrow.setImageResource(R.drawable.arrow_left);
            rightArrow = new ImageView(getContext());
            rightArrow.setImageResource(R.drawable.arrow_right);
            addView(leftArrow);
            addView(rightArrow);
        }
        layoutArrows();
        showHint();
    }

    private void layoutArrows() {
        if (leftArrow == null || getLayoutParams() == null) {
            return;
        }
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        // Arrows are an eighth of the shorter side, at least 1 pixel, half an arrow in from each
        // edge and centred vertically; a 640x480 view gives 60-pixel arrows at x 30 and 550.
        int size = Math.max(1, Math.min(width, height) / 8);
        leftArrow.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, size / 2, (height - size) / 2));
        rightArrow.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, width - size * 3 / 2, (height - size) / 2));
    }

    private void showHint() {
        int visibility = showArrows && controlEnabled && device != null ? View.VISIBLE : View.INVISIBLE;
        if (leftArrow != null) {
            leftArrow.setVisibility(visibility);
            rightArrow.setVisibility(visibility);
            // With animationRestart set, every showing resets both arrows to opaque and fades them
            // out over two seconds.
            if (animationRestart && visibility == View.VISIBLE) {
                leftArrow.setAlpha(1.0f);
                rightArrow.setAlpha(1.0f);
                leftArrow.animate().alpha(0.0f).setDuration(2000).start();
                rightArrow.animate().alpha(0.0f).setDuration(2000).start();
            }
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        bringToFront();
        showHint();
    }

    public void clear() {
        device = null;
        selectedIndex = 0;
        // Any move or zoom in progress is reported as ended before the hint is hidden.
        stopMoving();
        showHint();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        // Only the arrows are laid out again; landscape is not read elsewhere in this class.
        layoutArrows();
    }

    public void setCurDeviceItem(DeviceInfo device) {
        this.device = device;
        showHint();
    }

    public void setAnimationRestart(boolean restart) {
        animationRestart = restart;
        showHint();
    }

    public void setControlEnabled(boolean enabled) {
        controlEnabled = enabled;
        if (!enabled) {
            stopMoving();
        }
        showHint();
    }

    private int directionAt(float x, float y) {
        float dx = x - getWidth() / 2.0f;
        float dy = y - getHeight() / 2.0f;
        // dy is negated because screen y grows downward, so the angle runs counter-clockwise from
        // the right, as in mathematics.
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        // Adding 22.5 centres each 45-degree sector on its direction, and the table maps sectors
        // round from right; 135 degrees gives (135 + 22.5) / 45 = 3.5, sector 3, direction 5
        // (up-left), while 350 degrees gives 8.27, and 8 % 8 = 0, direction 4 (right).
        int sector = (int) ((angle + 22.5) / 45) % 8;
        int[] directions = {4, 6, 1, 5, 3, 7, 2, 8};
        return directions[sector];
    }

    private void stopMoving() {
        // onReset goes out only if a direction was sent, and the zoom ends with the same in/out
        // flag it started with.
        if (moving && callback != null) {
            callback.onReset();
        }
        moving = false;
        if (zoomState != 0 && callback != null) {
            callback.onToggled(zoomState > 0, false);
        }
        zoomState = 0;
    }

    private float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!controlEnabled || callback == null) {
            return false;
        }
        // Every event is passed on first, including the ones ignored below.
        callback.onTouch(event);
        // Masking drops the pointer index bits that multi-touch actions carry.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                moving = true;
                callback.onItemClick(directionAt(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops the direction move, so a pinch does not also steer.
                if (moving) {
                    callback.onReset();
                    moving = false;
                }
                if (event.getPointerCount() == 2) {
                    // The distance when the second finger lands is the pinch's reference.
                    pinchStart = pinchDistance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Fingers 200 pixels apart spreading to 250 give a change of 50 > 40, a zoom in;
                // at 230 nothing is sent yet.
                if (event.getPointerCount() == 2 && zoomState == 0) {
                    float change = pinchDistance(event) - pinchStart;
                    if (Math.abs(change) > PINCH_STEP) {
                        zoomState = change > 0 ? 1 : -1;
                        callback.onToggled(zoomState > 0, true);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Any finger lifting ends both a move and a zoom.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopMoving();
                break;
            default:
                break;
        }
        // Consuming every event keeps the following moves and lifts coming to this view.
        return true;
    }
}
