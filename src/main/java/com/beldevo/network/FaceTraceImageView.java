/*
 * Image view that paints face-tracking boxes as corner brackets, with an optional score label
 * above each box. Callers replace the box list through setTraceRectList, and each draw paints
 * every box before the view's normal drawing.
 */
package com.beldevo.network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;

import unnamed.FaceUtils;

public class FaceTraceImageView extends AppCompatImageView {
    private Paint paint;

    /**
     * The view's own list of boxes, replaced in full by setTraceRectList.
     */
    private ArrayList<TraceRect> traceRects = new ArrayList<>();

    public FaceTraceImageView(Context context) {
        super(context);
        initPaint();
    }

    public FaceTraceImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public FaceTraceImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAlpha(180);
        paint.setColor(Color.RED);
        paint.setTextSize(40);
    }

    public void setTraceRectList(ArrayList<TraceRect> traceRectList) {
        // Copies the given entries, so later changes to the caller's list don't affect drawing. No
        // redraw is requested here, so new boxes appear on the next draw.
        traceRects.clear();
        traceRects.addAll(traceRectList);
    }

    @Override
    public void draw(Canvas canvas) {
        // Boxes are painted before super.draw, so the view's own content is drawn over them.
        for (TraceRect rect : traceRects) {
            drawTraceRect(canvas, rect);
        }
        super.draw(canvas);
    }

    public void drawTraceRect(Canvas canvas, TraceRect traceRect) {
        if (traceRect == null) return;

        Rect rect = traceRect.rect;
        // Null, empty or inverted rectangles are skipped.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) return;

        // Each bracket leg is a quarter of the box width and is used for both horizontal and
        // vertical legs, so a 200-pixel-wide box gets 50-pixel legs at every corner. Labels "1"
        // and "2" turn the brackets red; any other label keeps them green.
        int lineColor = Color.GREEN, wid = rect.width() / 4;
        paint.setStyle(Paint.Style.STROKE);
        if (!TextUtils.isEmpty(traceRect.label) &&
                (traceRect.label.equals("1") || traceRect.label.equals("2"))) {
            lineColor = Color.RED;
        }
        paint.setColor(lineColor);
        paint.setStrokeWidth(2);
        canvas.drawLine(rect.left, rect.top, rect.left + wid, rect.top, paint);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.top + wid, paint);
        canvas.drawLine(rect.left, rect.bottom, rect.left + wid, rect.bottom, paint);
        canvas.drawLine(rect.left, rect.bottom - wid, rect.left, rect.bottom, paint);
        canvas.drawLine(rect.right - wid, rect.top, rect.right, rect.top, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.top + wid, paint);
        canvas.drawLine(rect.right - wid, rect.bottom, rect.right, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.bottom - wid, rect.right, rect.bottom, paint);

        // A score is shown unless it is empty or exactly "0.0", with the unit text from FaceUtils
        // appended. The text is centred on the box 10 pixels above its top: a box 200 wide with
        // text 80 wide starts the text at left + 60.
        if (!TextUtils.isEmpty(traceRect.score) && !"0.0".equals(traceRect.score)) {
            String text = traceRect.score + FaceUtils.getUnitText(traceRect.unitCode);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            float textWidth = paint.measureText(text);
            canvas.drawText(text,
                    rect.left + (int) (rect.width() - textWidth) / 2,
                    rect.top - 10, paint);
        }
    }

    /**
     * Holder for one box. label defaults to empty, so boxes without a label draw green.
     */
    public static class TraceRect {
        public Rect rect;
        public String score;
        public String label = "";

        public int unitCode;

    }
}
