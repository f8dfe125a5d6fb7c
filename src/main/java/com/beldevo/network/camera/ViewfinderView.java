/*
 * Shades the screen around the scan window and draws dots where the decoder reports candidate
 * points. A decoding thread calls addPossibleResultPoint, which keeps only the newest MAX_POINTS
 * under a lock on the list. It then requests a redraw with postInvalidate, so it works off the UI
 * thread. onDraw reads the same list under the same lock and takes the window from
 * CameraManager.get() on every draw.
 */
package com.beldevo.network.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraManager;

/**
 * The QR scanner's overlay, after the ZXing Android sample: the screen is dimmed outside the scan
 * window, and the candidate points the decoder reports are drawn as dots.
 */
public final class ViewfinderView extends View {
    /**
     * The oldest point is dropped first, so after 21 adds only the last 20 remain.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshViewfinder() {
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the manager exists there is no window to frame, so nothing is drawn, not even the
        // shade.
        if (CameraManager.get() == null) {
            return;
        }
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x60000000);
        // Four rectangles cover the band above, the strips left and right of the window, and the
        // band below, leaving the window itself unshaded.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setColor(0xC0FFBD21);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // View coordinates are scaled by window size over view size and shifted to the
                // window corner; e.g. x 300 in a 600 px view with a 400 px window at left 100
                // lands at 100 + 300 * 400 / 600 = 300.
                canvas.drawCircle(frame.left + point.getX() * frame.width() / width,
                        frame.top + point.getY() * frame.height() / height, 6.0f, paint);
            }
        }
    }
}
