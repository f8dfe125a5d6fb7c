/*
 * Lays eight colour dots in equal cells along the panel's long axis and remembers the picked
 * index, which starts at 0, white. setLayout chooses the axis, and both drawing and touch handling
 * divide it through cellSize, so a tap lands on the dot drawn there.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import video.dvc.connect.R;

/**
 * The colour strip of the image editor's tool panels: a row (portrait) or a column (landscape) of
 * colour dots. A touch picks the colour under the finger, which is then ringed.
 */
public class ColorPanel extends View {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.BLUE, 0xFF9C27B0};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean horizontal = true;
    private int selected;

    public ColorPanel(Context context) {
        super(context);
    }

    public void setLayout(int w, int h, int x, int y, boolean portrait) {
        setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        horizontal = portrait;
        invalidate();
    }

    /**
     * One cell's length along the axis, e.g. a 400-pixel row gives 50; it is 0 until the view has
     * a size.
     */
    private float cellSize() {
        return (horizontal ? getWidth() : getHeight()) / (float) COLORS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        float thickness = horizontal ? getHeight() : getWidth();
        // Radius is 30% of the cell or the strip thickness, whichever is smaller, so the ring at
        // 1.25 times it still fits its cell.
        float radius = Math.min(cell, thickness) * 0.3f;
        for (int i = 0; i < COLORS.length; i++) {
            float along = cell * i + cell / 2;
            float cx = horizontal ? along : thickness / 2;
            float cy = horizontal ? thickness / 2 : along;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            if (i == selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 4);
                paint.setColor(getResources().getColor(R.color.common_button_click));
                canvas.drawCircle(cx, cy, radius * 1.25f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float cell = cellSize();
            if (cell > 0) {
                // Maps the finger to a cell and clamps it, so dragging past either end keeps the
                // first or last colour; x=130 with 50-pixel cells gives index 2, red.
                int index = (int) ((horizontal ? event.getX() : event.getY()) / cell);
                selected = Math.max(0, Math.min(COLORS.length - 1, index));
                invalidate();
            }
        }
        // Returning true claims the gesture, so the move events that follow keep arriving.
        return true;
    }
}
