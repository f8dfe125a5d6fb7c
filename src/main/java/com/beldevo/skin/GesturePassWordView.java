/*
 * Lets the user trace a path over a 3 x 3 grid of circles and turns the touched circles, in order,
 * into a digit string. A down resets and starts the path, each move may add one circle and tracks
 * the finger for a trailing line, and an up finishes it. A finished path is either refused through
 * the owner's showError or passed to the listener as a code. onSizeChanged places the grid, so
 * circle positions and radius are zero until the view has a size. initView sets the stroke widths
 * and line style.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.BaseLayout;
import unnamed.GeometryUtil;
import video.dvc.connect.R;

/**
 * The 3 x 3 pad on which a gesture password is drawn. The points touched, numbered 0 to 8 row by
 * row, form the code, the same digits GestureLockView checks. A path of fewer than MIN_POINTS
 * points is refused through the owner's showError.
 */
public class GesturePassWordView extends View {

    public interface OnCompleteListener {
        void onComplete(String passwdcode);

        void onGestureStart();

        void onGestureEnd();
    }

    /**
     * Shortest accepted path; one to three touched circles end in the error state instead of a
     * code.
     */
    private static final int MIN_POINTS = 4;

    private final BaseLayout owner;
    private OnCompleteListener listener;

    /**
     * Centres of the nine circles; index i sits in column i % 3 and row i / 3.
     */
    private final float[] pointX = new float[9];
    private final float[] pointY = new float[9];
    private float radius = 0;
    /**
     * Circle indices in touch order; each appears at most once because addPoint skips indices
     * already present.
     */
    private final ArrayList<Integer> path = new ArrayList<Integer>();
    /**
     * Finger position for the line trailing from the last circle; -1 means no finger is down,
     * which onDraw checks.
     */
    private float touchX = -1;
    private float touchY = -1;
    private boolean error = false;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GesturePassWordView(Context context, BaseLayout owner) {
        super(context);
        this.owner = owner;
    }

    public void initView() {
        circlePaint.setStrokeWidth(3);
        linePaint.setStrokeWidth(6);
        linePaint.setStyle(Paint.Style.STROKE);
        reset();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the drawn path and the error colour.
     */
    public void reset() {
        path.clear();
        touchX = -1;
        touchY = -1;
        error = false;
        invalidate();
    }

    /**
     * Shows the last path in the error colour until the next touch.
     */
    public void showErrorState() {
        error = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is a square of three cells fitted to the shorter side and centred; e.g. 900 x
        // 600 gives cell 200, left 150, top 0, radius 50 and point 4 at (450, 300).
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            pointX[i] = left + cell * (i % 3) + cell / 2;
            pointY[i] = top + cell * (i / 3) + cell / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One colour serves lines and touched circles: the error colour after showErrorState, the
        // normal text colour otherwise.
        int color = getResources().getColor(error ? R.color.gesture_circle_error : R.color.common_text);

        linePaint.setColor(color);
        for (int i = 1; i < path.size(); i++) {
            int a = path.get(i - 1);
            int b = path.get(i);
            canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
        }
        // The segment to the finger is drawn only during a move, since up, cancel and reset put
        // touchX back to -1.
        if (!path.isEmpty() && touchX >= 0) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(pointX[last], pointY[last], touchX, touchY, linePaint);
        }

        for (int i = 0; i < 9; i++) {
            // Touched circles get the path colour and a filled dot of a third of the radius;
            // untouched ones only a grey ring.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes the old path and error colour before the first point is
                // tested.
                reset();
                if (listener != null) {
                    listener.onGestureStart();
                }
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
                if (listener != null) {
                    listener.onGestureEnd();
                }
                // The listener hears onGestureEnd before it can get onComplete, and before any
                // error is shown.
                finishPath();
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        invalidate();
        // Returning true keeps the view receiving the moves and the up that follow the down.
        return true;
    }

    private void addPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            // The hit test uses 1.5 times the drawn radius, and at most one circle is added per
            // event: the lowest-indexed untouched one that passes.
            if (!path.contains(i) && GeometryUtil.isWithinRadius(x, y, radius * 1.5f, pointX[i], pointY[i])) {
                path.add(i);
                return;
            }
        }
    }

    private void finishPath() {
        // A touch that hit no circle ends quietly, with no error and no callback.
        if (path.isEmpty()) {
            return;
        }
        if (path.size() < MIN_POINTS) {
            showErrorState();
            if (owner != null) {
                owner.showError(getResources().getString(R.string.Local_GesturePsw_Failed));
            }
            return;
        }
        // Digits are joined in touch order; e.g. an L down the left column and along the bottom,
        // 0, 3, 6, 7, gives 0367.
        StringBuilder code = new StringBuilder();
        for (int index : path) {
            code.append(index);
        }
        if (listener != null) {
            listener.onComplete(code.toString());
        }
    }
}
