/*
 * Draws an editable grid of on/off cells over the video and keeps the cells as a packed bit array.
 * setGridSize sets the dimensions and setValues loads the bits independently, so the byte array is
 * never resized to fit the grid: cells past its end read as off and cannot be set. Each touch is
 * mapped to a cell, and the first touch decides whether a drag turns cells on or off. onDraw fills
 * set cells before drawing the grid lines over them, and getValues hands back a copy of the bits.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;

/**
 * Motion area grid laid over the video: rows x columns cells, one bit per cell, row by row
 * (bit c%8 of byte c/8 for cell c). A touch toggles the cell under the finger and dragging paints
 * the cells it crosses with the same state.
 */
public class RegionEditor extends View {
    private int rows;
    private int columns;
    /**
     * Cell bits; cell 10 is bit 2 (mask 0x04) of byte 1.
     */
    private byte[] values = new byte[0];
    /**
     * State chosen when the finger goes down and applied to every cell crossed while it moves.
     */
    private boolean paintState;
    private final Paint linePaint = new Paint();
    private final Paint cellPaint = new Paint();

    public RegionEditor(Context context) {
        super(context);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(1);
        // Translucent red, so the video stays visible under set cells.
        cellPaint.setColor(Color.argb(96, 255, 0, 0));
    }

    public void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        invalidate();
    }

    public void setValues(ByteArrayInputStream stream) {
        // Takes every byte still available in the stream as the new bit array, replacing the old
        // one whatever its size.
        values = new byte[stream.available()];
        stream.read(values, 0, values.length);
        invalidate();
    }

    public byte[] getValues() {
        // Returns a copy, so changes made by the caller do not alter the grid.
        return values.clone();
    }

    private boolean isSet(int cell) {
        return cell / 8 < values.length && (values[cell / 8] & (1 << (cell % 8))) != 0;
    }

    private void set(int cell, boolean on) {
        if (cell / 8 >= values.length) {
            return;
        }
        if (on) {
            values[cell / 8] |= (byte) (1 << (cell % 8));
        } else {
            values[cell / 8] &= (byte) ~(1 << (cell % 8));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rows <= 0 || columns <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        // Maps the touch to a cell by scaling; on a 640-pixel-wide view with 22 columns, x = 100
        // gives 100 * 22 / 640 = 3.4, so column 3.
        int column = (int) (event.getX() * columns / getWidth());
        int row = (int) (event.getY() * rows / getHeight());
        // A drag that leaves the grid is still consumed but changes nothing.
        if (column < 0 || column >= columns || row < 0 || row >= rows) {
            return true;
        }
        int cell = row * columns + column;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touching an off cell starts painting cells on; touching an on cell starts erasing.
            paintState = !isSet(cell);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            set(cell, paintState);
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rows <= 0 || columns <= 0) {
            return;
        }
        // Float cell sizes let the last row and column end at the view edge even when the size
        // does not divide evenly.
        float cellWidth = (float) getWidth() / columns;
        float cellHeight = (float) getHeight() / rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (isSet(row * columns + column)) {
                    canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth,
                            (row + 1) * cellHeight, cellPaint);
                }
            }
        }
        // Draws rows + 1 lines so that both outer edges are drawn as well.
        for (int row = 0; row <= rows; row++) {
            canvas.drawLine(0, row * cellHeight, getWidth(), row * cellHeight, linePaint);
        }
        for (int column = 0; column <= columns; column++) {
            canvas.drawLine(column * cellWidth, 0, column * cellWidth, getHeight(), linePaint);
        }
    }
}
