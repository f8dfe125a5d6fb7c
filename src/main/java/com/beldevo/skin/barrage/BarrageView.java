/*
 * Scrolls short text messages leftward across the view, one per row, with each row 1.4 times the
 * text size. addItem measures a message and starts it at the right edge. It uses the first row
 * whose last message has fully come into view, then starts the frame loop. onDraw draws, moves and
 * drops messages, and keeps posting frames while any remain and scrolling is on. Callers on other
 * threads share the items list, so every access holds its lock.
 */
package com.beldevo.skin.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.BarrageItem;

/**
 * Text messages that scroll from the right edge to the left over a video window, one row per
 * message, reusing a row once its last message has moved clear of the right edge.
 */
public class BarrageView extends View {
    /**
     * Delay between frames in milliseconds: about 62 frames per second, moving 3 pixels each.
     */
    private static final int FRAME_DELAY = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Guarded by its own monitor, because addItem may run off the UI thread while onDraw reads and
     * removes entries.
     */
    private final ArrayList<Running> items = new ArrayList<Running>();
    private boolean scrolling = true;

    /**
     * x is the left end of the text in pixels, width its measured width and row the zero-based row
     * index.
     */
    private static class Running {
        String text;
        float x;
        int row;
        float width;
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    /**
     * Null items and null texts are ignored. postInvalidate lets this run on any thread, and
     * turning scrolling back on restarts a loop that stopScroll ended.
     */
    public void addItem(BarrageItem item) {
        if (item == null || item.text == null) {
            return;
        }
        Running running = new Running();
        running.text = item.text;
        running.width = paint.measureText(item.text);
        running.x = getWidth();
        running.row = freeRow();
        synchronized (items) {
            items.add(running);
        }
        scrolling = true;
        postInvalidate();
    }

    /**
     * Frozen messages stay drawn; onDraw stops moving them and schedules no further frames until
     * the next addItem.
     */
    public void stopScroll() {
        scrolling = false;
    }

    /**
     * Calls invalidate, so it belongs on the UI thread.
     */
    public void clear() {
        synchronized (items) {
            items.clear();
        }
        invalidate();
    }

    /**
     * With the text size of 28 this is 39 pixels (28 × 1.4 = 39.2, truncated).
     */
    private int rowHeight() {
        return (int) (paint.getTextSize() * 1.4f);
    }

    /**
     * A row is busy while any of its messages still reaches past the right edge. With a 200-pixel
     * height there are 5 rows (200 / 39). If every row is busy, the message shares row 0.
     */
    private int freeRow() {
        int rows = Math.max(1, getHeight() / rowHeight());
        for (int row = 0; row < rows; row++) {
            boolean busy = false;
            synchronized (items) {
                for (Running running : items) {
                    if (running.row == row && running.x + running.width > getWidth()) {
                        busy = true;
                        break;
                    }
                }
            }
            if (!busy) {
                return row;
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean more = false;
        synchronized (items) {
            // Walking backwards lets items.remove(i) drop a message without skipping the next one.
            for (int i = items.size() - 1; i >= 0; i--) {
                Running running = items.get(i);
                // The baseline of row r is rowHeight × (r + 1), so the text of row 0 sits inside
                // the first row band.
                canvas.drawText(running.text, running.x, rowHeight() * (running.row + 1), paint);
                if (scrolling) {
                    running.x -= 3;
                }
                // A message is removed once its right end has passed the left edge.
                if (running.x + running.width < 0) {
                    items.remove(i);
                } else {
                    more = true;
                }
            }
        }
        if (more && scrolling) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
