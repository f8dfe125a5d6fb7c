package com.beldevo.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

/**
 * The canvas of the image editor: shows the picture fitted into its display area and, while the
 * view is enabled, paints mosaic where the finger moves. The strokes are kept apart from the
 * original picture, so resetEdits goes back to it and getBitmapCopy gives the picture with them.
 */
public class ImageEditorView extends View {
    private Bitmap original;
    private Bitmap edited;
    private Canvas editCanvas;
    private final ArrayList<Path> strokes = new ArrayList<Path>();
    private final Paint mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF shown = new RectF();
    private float lastX;
    private float lastY;

    public ImageEditorView(Context context) {
        super(context);
        mosaicPaint.setStyle(Paint.Style.STROKE);
        mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
        mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setBitmap(Bitmap bitmap) {
        setOriginaBitmap(bitmap);
        refresh();
    }

    /**
     * The picture the edits start from; strokes made before are taken to be part of it. The pen
     * paints the picture in blocks of a 64th of its longer side.
     */
    public void setOriginaBitmap(Bitmap bitmap) {
        original = bitmap;
        strokes.clear();
        int block = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 64);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / block),
                Math.max(1, bitmap.getHeight() / block), false);
        Bitmap mosaic = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
        mosaicPaint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        mosaicPaint.setStrokeWidth(block * 3);
    }

    /**
     * Draws the picture again from the original and the strokes.
     */
    public void refresh() {
        if (original == null) {
            return;
        }
        edited = original.copy(Bitmap.Config.ARGB_8888, true);
        editCanvas = new Canvas(edited);
        for (Path stroke : strokes) {
            editCanvas.drawPath(stroke, mosaicPaint);
        }
        invalidate();
    }

    public void resetEdits() {
        strokes.clear();
        refresh();
    }

    public Bitmap getBitmapCopy() {
        return edited.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Places the editor at (x, y) with size width x height and fits the picture into it.
     */
    public void setDisplayArea(int width, int height, int x, int y, boolean portrait) {
        setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        fitImage(width, height);
    }

    /**
     * Scales the picture to the largest size that fits width x height and centres it there.
     */
    public void fitImage(int width, int height) {
        if (edited == null) {
            return;
        }
        float scale = Math.min((float) width / edited.getWidth(), (float) height / edited.getHeight());
        float w = edited.getWidth() * scale;
        float h = edited.getHeight() * scale;
        shown.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (edited != null) {
            canvas.drawBitmap(edited, null, shown, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || edited == null || shown.isEmpty()) {
            return false;
        }
        float x = (event.getX() - shown.left) * edited.getWidth() / shown.width();
        float y = (event.getY() - shown.top) * edited.getHeight() / shown.height();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Path stroke = new Path();
                stroke.moveTo(x, y);
                strokes.add(stroke);
                editCanvas.drawPoint(x, y, mosaicPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokes.isEmpty()) {
                    return true;
                }
                strokes.get(strokes.size() - 1).lineTo(x, y);
                editCanvas.drawLine(lastX, lastY, x, y, mosaicPaint);
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
