/*
 * Picker wheel that draws adapter items in rows, with the current item between two divider lines.
 * Measurement sizes the view to visibleItems rows. onTouchEvent adds finger movement to
 * dragOffset, and onDraw splits it into whole rows and a pixel remainder to shift the items. On
 * release the offset is rounded to whole rows and currentItem moves by that many, wrapping when
 * cyclic and clamped otherwise. The listener is told only if the item changed.
 */
package com.beldevo.timelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import unnamed.WheelAdapter;
import unnamed.WheelItemSelectedListener;

/**
 * Vertical picker wheel: the current item sits in the middle row between two divider lines, the
 * items around it above and below. Dragging moves the items; on release the wheel settles on the
 * nearest item.
 */
public class WheelView extends View {

    /**
     * FILL draws the dividers across the whole width; WRAP draws them only under the current
     * item's text, centred.
     */
    public enum DividerType {
        FILL, WRAP
    }

    private WheelAdapter adapter;
    /**
     * Index into the adapter; setAdapter keeps it below the item count.
     */
    private int currentItem;
    private boolean cyclic = true;
    /**
     * Rows counted into the measured height; onDraw also draws one extra row above and one below.
     */
    protected int visibleItems = 5;
    /**
     * Row height as a multiple of the text size.
     */
    private float lineSpacingMultiplier = 1.6f;
    /**
     * Appended only to the text of the centre row; setLabel turns null into an empty label.
     */
    private String label = "";
    private int gravity = Gravity.CENTER;
    private boolean touchEnabled = true;
    private int textColorOut = Color.GRAY;
    private int textColorCenter = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private DividerType dividerType = DividerType.FILL;
    private WheelItemSelectedListener selectedListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    /**
     * Pixels the finger has moved since the last settle, positive when dragged down. lastY is the
     * previous touch Y.
     */
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 sp converted to pixels, for example 32 px at a scaled density of 2.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // An empty or null adapter sets currentItem to 0.
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // Does not call onItemChanged, so the listener only hears of changes made by touch.
        currentItem = item;
        dragOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setTextSize(float size) {
        // Non-positive sizes are ignored. requestLayout is needed because the row height, and with
        // it the measured height, follow the text size.
        if (size > 0) {
            textPaint.setTextSize(size);
            requestLayout();
            invalidate();
        }
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 0) {
            lineSpacingMultiplier = multiplier;
            requestLayout();
            invalidate();
        }
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    /**
     * Only onTouchEvent reads this; drawing is unaffected.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnItemSelectedListener(WheelItemSelectedListener listener) {
        selectedListener = listener;
    }

    // called when the wheel settles on another item
    protected void onItemChanged(int oldItem, int newItem) {
        // Subclasses can override this hook; the default passes only the new index on.
        if (selectedListener != null) {
            selectedListener.onItemSelected(newItem);
        }
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private float itemHeight() {
        // For example, 32 px text × 1.6 gives 51.2 px per row.
        return textPaint.getTextSize() * lineSpacingMultiplier;
    }

    // the item index shown at a row, or -1 when the row is empty
    private int indexAt(int item) {
        int count = itemCount();
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            // The double modulo maps negatives into range: with 10 items, -3 % 10 is -3, plus 10
            // gives 7.
            return ((item % count) + count) % count;
        }
        // Without cycling, rows beyond either end of the list stay empty.
        return item >= 0 && item < count ? item : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 51.2 × 5 = 256 px with the defaults, used unless the parent fixes the height exactly.
        int height = (int) (itemHeight() * visibleItems);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the wheel asks for four text sizes; AT_MOST and EXACTLY both take
        // the given size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (textPaint.getTextSize() * 4);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || itemCount() == 0) {
            // Returning false when touch is off or the list is empty leaves the gesture to other
            // views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Must return true to receive the moves and the release that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to the nearest row. With 51.2 px rows a drag of +80 px is 1.56, so 2
                // steps, and item 5 becomes 3, since dragging down shows earlier items.
                int steps = Math.round(dragOffset / itemHeight());
                dragOffset = 0;
                int oldItem = currentItem;
                int newItem = currentItem - steps;
                if (cyclic) {
                    newItem = indexAt(newItem);
                } else {
                    // Clamping needs at least one item, which the check at the top of the method
                    // ensures.
                    newItem = Math.max(0, Math.min(itemCount() - 1, newItem));
                }
                currentItem = newItem;
                invalidate();
                if (newItem != oldItem) {
                    onItemChanged(oldItem, newItem);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerTop = (getHeight() - itemHeight) / 2;
        // For 5 visible items this is 3 rows on each side, which fills the gap a partial drag
        // opens at either end.
        int half = visibleItems / 2 + 1;
        // The cast truncates toward zero. A dragOffset of 80 with 51.2 px rows gives shift 1 and
        // rest 28.8 px: the items move one whole index plus 28.8 px.
        int shift = (int) (dragOffset / itemHeight);
        float rest = dragOffset - shift * itemHeight;
        for (int row = -half; row <= half; row++) {
            int index = indexAt(currentItem - shift + row);
            if (index < 0) {
                continue;
            }
            String text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float top = centerTop + row * itemHeight + rest;
            // The row within half a row of the centre takes the centre colour and the label.
            boolean center = Math.abs(top - centerTop) < itemHeight / 2;
            if (center && label.length() > 0) {
                text = text + label;
            }
            textPaint.setColor(center ? textColorCenter : textColorOut);
            float textWidth = textPaint.measureText(text);
            float x;
            // Only the horizontal bits are compared; any value other than LEFT or RIGHT centres
            // the text.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                x = 0;
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x = getWidth() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2;
            }
            // ascent is negative, so this puts the middle of the glyphs at the middle of the row.
            float baseline = top + (itemHeight - textPaint.descent() - textPaint.ascent()) / 2;
            canvas.drawText(text, x, baseline, textPaint);
        }
        dividerPaint.setColor(dividerColor);
        float left = 0;
        float right = getWidth();
        // WRAP measures the plain item text, without the label, and centres the lines whatever the
        // gravity; a null text gives zero-length lines at the centre.
        if (dividerType == DividerType.WRAP && adapter != null && indexAt(currentItem) >= 0) {
            String text = adapter.getItemText(indexAt(currentItem));
            float textWidth = text == null ? 0 : textPaint.measureText(text);
            left = (getWidth() - textWidth) / 2;
            right = left + textWidth;
        }
        // The two lines mark the top and bottom of the centre row.
        canvas.drawLine(left, centerTop, right, centerTop, dividerPaint);
        canvas.drawLine(left, centerTop + itemHeight, right, centerTop + itemHeight, dividerPaint);
    }
}
