package com.beldevo.network;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * One page of the picture viewer. A picture can be pinched (1x to 4x), panned while enlarged,
 * enlarged to 2x and back with a double tap, and turned in steps of 90 degrees. A recording's page
 * shows its thumbnail; a double tap on it is reported to the listener, which plays it. Taps and long
 * presses are reported on both kinds of page.
 */
public class ZoomImageView extends ImageView {

    public interface OnCustomClickListener {
        void onClick();

        void onDoubleClick();

        void onLongClick();
    }

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** The page of the pager this view shows. */
    private final int position;
    private final boolean isImage;
    private boolean isResDrawable = false;
    private OnCustomClickListener clickListener;

    /** The turn of the picture in degrees, a multiple of 90. */
    private int rotation = 0;
    /** The zoom on top of the fitted picture, 1 when it just fits. */
    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context, int position, boolean isImage) {
        super(context);
        this.position = position;
        this.isImage = isImage;
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) clickListener.onClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!ZoomImageView.this.isImage) {
                    if (clickListener != null) clickListener.onDoubleClick();
                } else if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomAt(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (clickListener != null) clickListener.onLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1f) {
                    return false;
                }
                translateX -= distanceX;
                translateY -= distanceY;
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAt(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setCustomOnClickListener(OnCustomClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Marks the bitmap as one of the app's resources, which release must not recycle.
     */
    public void setIsResDrawable(boolean isResDrawable) {
        this.isResDrawable = isResDrawable;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        isResDrawable = false;
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
        applyMatrix();
    }

    /**
     * Turns the picture by degrees (-90 or 90) and fits it again.
     */
    public void rotate(int degrees) {
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
        applyMatrix();
    }

    /**
     * Back to the picture as it was opened: not enlarged and not turned.
     */
    public void clearZoom() {
        rotation = 0;
        resetZoom();
    }

    /**
     * Back to the fitted size, keeping the turn.
     */
    public void resetZoom() {
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
        applyMatrix();
    }

    public void onConfigChanged(Configuration newConfig) {
        resetZoom();
    }

    /**
     * Frees the bitmap unless it belongs to the app's resources.
     */
    public void release() {
        Drawable drawable = getDrawable();
        super.setImageDrawable(null);
        if (!isResDrawable && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isImage) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        // While enlarged, a drag pans the picture instead of turning the page.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private void zoomAt(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float factor = newScale / scale;
        // The point under the focus stays where it is.
        float centerX = getWidth() / 2f + translateX;
        float centerY = getHeight() / 2f + translateY;
        translateX += (focusX - centerX) * (1 - factor);
        translateY += (focusY - centerY) * (1 - factor);
        scale = newScale;
        if (scale == 1f) {
            translateX = 0f;
            translateY = 0f;
        }
        applyMatrix();
    }

    /**
     * Fits the turned picture into the view, then applies the zoom and the pan, keeping the
     * enlarged picture over the whole view where it is larger than the view.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        boolean sideways = rotation % 180 != 0;
        float rw = sideways ? dh : dw;
        float rh = sideways ? dw : dh;
        float fit = Math.min(viewWidth / rw, viewHeight / rh);
        float total = fit * scale;

        float shownWidth = rw * total;
        float shownHeight = rh * total;
        float maxX = Math.max(0f, (shownWidth - viewWidth) / 2f);
        float maxY = Math.max(0f, (shownHeight - viewHeight) / 2f);
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));

        Matrix matrix = new Matrix();
        matrix.postTranslate(-dw / 2f, -dh / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(total, total);
        matrix.postTranslate(viewWidth / 2f + translateX, viewHeight / 2f + translateY);
        setImageMatrix(matrix);
    }
}
