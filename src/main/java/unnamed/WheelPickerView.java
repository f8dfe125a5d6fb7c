/*
 * Draws a vertical wheel of text items over horizontal bands, with the second band highlighted,
 * and reports the item covering the vertical midpoint through a ScrollListener. Each WheelItem
 * keeps a committed offset plus a temporary dragOffset. Touch moves set dragOffset, and flingTo or
 * animateTo fold it into offset and shift every item so one sits at the midpoint. Fling and snap
 * animations run on plain background threads that change items and post what=1 messages, which the
 * Handler turns into onSelected calls. When autoSnap is on, onDraw also calls snapToNearest on
 * every redraw.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.ArrayList;

public class WheelPickerView extends BaseLayout {

    private float viewWidth;
    private float viewHeight;
    private int sectionCount;
    private float itemHeight;
    private Paint dividerPaint, highlightPaint;

    private int touchSlop;
    private long clickDuration;
    private boolean autoSnap;
    private boolean paused;
    private boolean enabled;

    private boolean pressed;
    /**
     * Touch-down position and time. Every MOVE and UP measures from these, so offsets are totals
     * since the finger went down, not per-event deltas.
     */
    private int downY;
    private long downTime;
    private ArrayList<WheelItem> items;
    private ScrollListener callback;

    public void setCallback(ScrollListener callback) {
        this.callback = callback;
    }

    /**
     * Consumes every event, even when disabled, so views beneath never receive touches. A gesture
     * that is both quicker than clickDuration and longer than touchSlop goes to the animated
     * fling. Any slower or shorter gesture is committed at once by flingTo(0, delta).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return true;
        }
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downY = (int) event.getY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                int abs = y - downY;
                abs = abs > 0 ? abs : (-1) * abs;
                if (!(System.currentTimeMillis() - downTime < clickDuration && abs > touchSlop)) {
                    flingTo(0, y - downY);
                } else {
                    fling(y - downY);
                }
                snapToNearest();
                pressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Sets, rather than adds to, each item's dragOffset: a finger moved from y=200 to
                // y=260 gives every item dragOffset 60.
                scrollBy(y - downY);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With sectionCount 3 and itemHeight 100, the bands are 0–96, 96–204 (highlighted) and
        // 204–300, so the middle band reaches 4 pixels past an item's span on each side.
        int top = 0, bottom = (int) (itemHeight - 4f);
        for (int i = 0; i < sectionCount; i++) {
            canvas.drawRect(new Rect(0, top, (int) viewWidth, bottom), i == 1 ? highlightPaint : dividerPaint);
            top = bottom;
            bottom = i == 0 ? (int) (itemHeight * 2 + 4) : (int) (itemHeight * 3);
        }
        // draw values
        drawItems(canvas);
        snapToNearest();
    }

    /**
     * Skips all item drawing while paused. fling and animateTo are synchronized on the view as
     * well, but they hold the lock only while starting their threads.
     */
    private synchronized void drawItems(Canvas canvas) {
        if (paused) {
            return;
        }
        for (WheelItem item : items) {
            item.draw(canvas);
        }
    }

    private synchronized void fling(final int direction) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int duration;
                // Steps dragOffset from 0 toward three item heights, 10 pixels every 5 ms, so only
                // the sign of direction matters. With itemHeight 100 that is 30 steps, the last at
                // 290, and the loop ends with duration 300. The -10 passed to flingTo therefore
                // commits the last offset actually applied.
                for (duration = 0; duration < itemHeight * 3; duration += 10) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    scrollStep(direction > 0 ? duration : (-1) * duration);
                }
                flingTo(1, direction > 0 ? duration - 10 : (-1) * duration + 10);
                snapToNearest();
            }
        }).start();
    }

    /**
     * Does nothing unless autoSnap is set, or while some item covers the midpoint. Otherwise it
     * moves every item so the first one is centred when its distance is negative, and else so the
     * last one is centred. Example with viewHeight 300 and itemHeight 100: the centred top is 100,
     * so a first item at 180 has distance -80 and all items move up 80.
     */
    private void snapToNearest() {
        if (!autoSnap) {
            return;
        }
        for (WheelItem i : items) {
            if (i.isAtCenter()) {
                return;
            }
        }
        // first or last
        int distance = (int) items.get(0).distanceToCenter();
        if (distance < 0) {
            offsetItems(distance);
        } else {
            offsetItems((int) items.get(items.size() - 1).distanceToCenter());
        }

        for (WheelItem i : items) {
            if (i.isAtCenter()) {
                // Reports a new centre item only if the shift actually centred one.
                handler.sendEmptyMessage(1);
                return;
            }
        }
    }

    private void scrollBy(int offset) {
        for (WheelItem item : items) {
            item.setDragOffset(offset);
        }
        invalidate();
    }

    /**
     * Called from the fling thread. It sets dragOffset without invalidate, and the posted what=1
     * message only reports the centred item to the callback.
     */
    private void scrollStep(int offset) {
        for (WheelItem item : items) {
            item.setDragOffset(offset);
        }
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Chooses the snap distance before committing the drag. Dragging down (direction > 0) uses the
     * first item when its top is at or below 0, and otherwise the first item covering the
     * midpoint. Dragging up uses the last item when its top is within two item heights of 0, and
     * otherwise the last one covering the midpoint. If nothing matches, the distance stays 0.
     */
    private void flingTo(final int automatic, int direction) {
        int offset = 0;
        if (direction > 0) {
            for (int j = 0; j < items.size(); j++) {
                if (j == 0 && items.get(j).isBelowStart()) {
                    offset = (int) items.get(j).distanceToCenter();
                    break;
                } else if (items.get(j).isAtCenter()) {
                    offset = (int) items.get(j).distanceToCenter();
                    break;
                }
            }
        } else {
            for (int j = items.size() - 1; j >= 0; j--) {
                if (j == items.size() - 1 && items.get(j).isNearEnd()) {
                    offset = (int) items.get(j).distanceToCenter();
                    break;
                } else if (items.get(j).isAtCenter()) {
                    offset = (int) items.get(j).distanceToCenter();
                    break;
                }
            }
        }
        // moveBy clears dragOffset and adds direction to offset, so when direction equals the
        // current drag the drawn position does not change: offset 100 with drag 60 becomes offset
        // 160 with drag 0.
        for (WheelItem item : items) {
            item.moveBy(0 + direction);
        }

        // snap at the center
        animateTo(offset);
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                for (WheelItem i : items) {
                    if (i.isAtCenter()) {
                        if (callback != null) {
                            callback.onSelected(i.value);
                        }
                        return;
                    }
                }
            }
        }
    };

    /**
     * Moves every item one pixel per step toward the target, pausing 2 ms and posting what=1 after
     * each step so the callback follows the motion. The sign of offset picks the direction, and an
     * offset of 0 moves nothing.
     */
    private synchronized void animateTo(final int offset) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int distance = offset <= 0 ? (-1) * offset : offset;
                int direction = offset > 0 ? 1 : -1;
                while (--distance > 0) {
                    for (WheelItem i : items) {
                        i.moveBy(1 * direction);
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                for (WheelItem i : items) {
                    i.moveBy(distance * direction);
                }
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Shifts every item at once, which also clears their drags, and reports the centred item
     * through the handler.
     */
    private void offsetItems(int offset) {
        for (WheelItem item : items) {
            item.moveBy(offset);
        }
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * 功能：是否可以响应滑动事件
     */
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    /**
     * 功能：滚动到指定元素并居中
     */
    public void setDefault(int element) {
        // Finds the first non-null item whose value equals element and shifts all items so that
        // item sits at the centred position; an unknown value leaves the wheel where it is.
        // Example: with viewHeight 300 and itemHeight 100, an item at 400 has distance 150-50-400
        // = -300.
        int index = -1;
        for (int i = 0, size = items.size(); i < size; i++) {
            WheelItem item = items.get(i);
            if (item != null && item.value == element) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        int off;
        WheelItem item = items.get(index);
        off = (int) item.distanceToCenter();
        offsetItems(off);
    }

    /**
     * One wheel entry. Its drawn vertical position is offset + dragOffset, where offset is
     * committed and dragOffset is the live drag that moveBy resets. x shifts the text
     * horizontally, and owner supplies the view and item sizes.
     */
    class WheelItem {
        public String label;
        public int value;
        public int x, offset, dragOffset;
        private Paint textPaint;
        private Rect textBounds;
        WheelPickerView owner;

        public void draw(Canvas canvas) {
            if (textPaint == null) {
                textPaint = new Paint();
                textPaint.setAntiAlias(true);
            }
            if (textBounds == null) {
                textBounds = new Rect();
            }
            // The centred item is drawn at 2/5 of itemHeight and the others at 1/3: 40 and about
            // 33.3 for itemHeight 100.
            if (isAtCenter()) {
                textPaint.setTextSize(owner.itemHeight * 2f / 5);
            } else {
                textPaint.setTextSize(owner.itemHeight / 3f);
            }
            // Bounds are measured before the visibility check because isVisible reads textBounds.
            textPaint.getTextBounds(label, 0, label.length(), textBounds);

            if (!isVisible()) {
                return;
            }
            // Centres the text horizontally in the view and places the baseline half the text
            // height below the item's vertical middle.
            canvas.drawText(label, x + owner.viewWidth / 2 - textBounds.width() / 2, offset + dragOffset + owner.itemHeight / 2f + textBounds.height() / 2, textPaint);
        }

        public boolean isVisible() {
            // Hidden once the top passes the view's bottom or the baseline rises above 0.
            return !(offset + dragOffset > owner.viewHeight) &&
                    !(offset + dragOffset + owner.itemHeight / 2f + textBounds.height() / 2 < 0);
        }

        public void setDragOffset(int offset) {
            this.dragOffset = offset;
        }

        public void moveBy(int offset) {
            dragOffset = 0;
            this.offset += offset;
        }

        /**
         * Through its last clause, an item counts as centred when its top is at most 1 pixel below
         * the midpoint and its bottom at least 1 pixel above it. With viewHeight 300 and
         * itemHeight 100, tops from 49 to 151 qualify. Two neighbours can therefore both match
         * when an edge lies near 150, and callers take the first one found.
         */
        public boolean isAtCenter() {
            return offset + dragOffset >= owner.viewHeight / 2f + 1f && offset + dragOffset <= owner.viewHeight / 2f - 1f ||
                    offset + dragOffset + owner.itemHeight >= owner.viewHeight / 2f + 1f && offset + dragOffset + owner.itemHeight <= owner.viewHeight / 2f - 1f ||
                    offset + dragOffset <= owner.viewHeight / 2f + 1f && offset + dragOffset + owner.itemHeight >= owner.viewHeight / 2f - 1f;
        }

        public boolean isBelowStart() {
            return offset + dragOffset >= 0;
        }

        public boolean isNearEnd() {
            // True while the top is no more than two item heights below 0.
            return offset + dragOffset <= owner.itemHeight * 2f;
        }

        public float distanceToCenter() {
            // The distance to move this item so its middle lands on the view's middle; a positive
            // value means move down.
            return owner.viewHeight / 2f - owner.itemHeight / 2f - (offset + dragOffset);
        }

    }

    protected WheelPickerView() {
        super(null);
    }

    /**
     * onSelected receives the centred item's value and is called only from the handler's thread.
     */
    public interface ScrollListener {
        void onChanged();

        void onSelected(int value);
    }
}
