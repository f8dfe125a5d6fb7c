package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * The gesture lock laid over a screen when the app comes back from the background. The user
 * draws a path through a 3 x 3 grid; the points touched, numbered 0 to 8 row by row, form the
 * code that is checked against the stored gesture password. Repeated errors lock the pad for a
 * while (GestureSessionManager). A right code tells the ToggleListener.
 */
public class GestureLockView extends View {

    public static final int STATE_UNLOCK = 2;

    private final Activity activity;
    private final ConnectListener connectListener;
    private final ToggleListener toggleListener;

    private int lockState = STATE_UNLOCK;
    private String hint = "";
    private boolean error = false;

    private final float[] pointX = new float[9];
    private final float[] pointY = new float[9];
    private float radius = 0;
    private final ArrayList<Integer> path = new ArrayList<Integer>();
    private float touchX = -1;
    private float touchY = -1;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockView(Activity activity, ConnectListener connectListener, ToggleListener toggleListener) {
        super(activity);
        this.activity = activity;
        this.connectListener = connectListener;
        this.toggleListener = toggleListener;
    }

    public void initLockView() {
        setBackgroundColor(getResources().getColor(R.color.common_background));
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setStrokeWidth(3);
        linePaint.setStrokeWidth(6);
        linePaint.setStyle(Paint.Style.STROKE);
        resetLockView();
    }

    /**
     * Clears a path drawn so far.
     */
    public void resetLockView() {
        path.clear();
        touchX = -1;
        touchY = -1;
        error = false;
        invalidate();
    }

    /**
     * Shows the current hint: the lockout notice while errors block the pad, else the request to
     * draw the pattern.
     */
    public void updateLockView() {
        if (!GestureSessionManager.getInstance().isRetryAllowed()) {
            hint = getResources().getString(R.string.Local_GesturePsw_Lock);
            error = true;
        } else {
            hint = getResources().getString(R.string.Local_GesturePsw_Unlock);
            error = false;
        }
        invalidate();
    }

    public void setGesturePswLockState(int state) {
        lockState = state;
        updateLockView();
    }

    /**
     * The app went to the background with the lock shown: a half-drawn path is dropped.
     */
    public void handleAppBackground() {
        resetLockView();
        updateLockView();
    }

    /**
     * Device login reports reach the lock while it is shown; the lock itself starts no login,
     * so there is nothing to update.
     */
    public void updateConnectStatus(ServerClient client, DeviceInfo device, int status) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * 0.8f;
        float left = (w - side) / 2;
        float top = h - side - (h - side) / 4;
        float cell = side / 3;
        radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            pointX[i] = left + cell * (i % 3) + cell / 2;
            pointY[i] = top + cell * (i / 3) + cell / 2;
        }
        textPaint.setTextSize(w / 20f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int normal = getResources().getColor(R.color.common_text);
        int wrong = getResources().getColor(R.color.gesture_circle_error);
        int color = error ? wrong : normal;

        textPaint.setColor(color);
        canvas.drawText(hint, getWidth() / 2f, pointY[0] - radius * 4, textPaint);

        linePaint.setColor(color);
        for (int i = 1; i < path.size(); i++) {
            int a = path.get(i - 1);
            int b = path.get(i);
            canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
        }
        if (!path.isEmpty() && touchX >= 0) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(pointX[last], pointY[last], touchX, touchY, linePaint);
        }

        for (int i = 0; i < 9; i++) {
            boolean selected = path.contains(i);
            circlePaint.setColor(selected ? color : Color.GRAY);
            circlePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
            if (selected) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(pointX[i], pointY[i], radius / 3, circlePaint);
            }
        }
    }

    /**
     * The lock takes every touch, so nothing under it can be used.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockState != STATE_UNLOCK || !GestureSessionManager.getInstance().isRetryAllowed()) {
            updateLockView();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.clear();
                error = false;
                addPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                checkPath();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetLockView();
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - pointX[i];
            float dy = y - pointY[i];
            if (dx * dx + dy * dy <= radius * radius * 2 && !path.contains(i)) {
                path.add(i);
                return;
            }
        }
    }

    private void checkPath() {
        if (path.isEmpty()) {
            return;
        }
        StringBuilder code = new StringBuilder();
        for (int index : path) {
            code.append(index);
        }
        String stored = AppConfig.deviceManager.loadGesturePassword();
        if (stored != null && stored.equals(new GesturePasswordEncoder().encode(code.toString(), ""))) {
            GestureSessionManager.getInstance().reset();
            path.clear();
            error = false;
            toggleListener.onToggled(true);
            return;
        }
        GestureSessionManager.getInstance().recordError();
        error = true;
        if (GestureSessionManager.getInstance().isRetryAllowed()) {
            hint = getResources().getString(R.string.Local_GesturePsw_Failed);
        } else {
            hint = getResources().getString(R.string.Local_GesturePsw_Lock);
        }
    }
}
