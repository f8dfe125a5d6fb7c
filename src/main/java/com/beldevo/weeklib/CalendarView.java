/*
 * Calendar of one week or six weeks. first holds the Sunday in the top-left cell; showDay sets it
 * from the selected day and showMonth from a month, and each cell's day is first plus its index.
 * Days are compared through keys of year × 10000 + month × 100 + day, which sort in the same order
 * as the days. These keys mark the selected day, days with events and days after today. A tap maps
 * a cell back to its day and either selects it or reports it as out of range.
 */
package com.beldevo.weeklib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.List;

import unnamed.CalendarEvent;

/**
 * Calendar of one week (the default) or one month: a row of weekday names above the days. The
 * selected day is circled, days with events (recordings) carry a dot, days after today are grey
 * and cannot be picked. Tapping a day selects it.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        // a day after today was tapped
        void onCalendarOutOfRange(Calendar calendar);

        // isClick: picked by the user rather than by scrollToCalendar
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /**
     * Column 0 is Sunday, matching first.
     */
    private static final String[] WEEKDAYS = {"S", "M", "T", "W", "T", "F", "S"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Keys in the dayKey form, so membership ignores the time of day.
     */
    private final HashSet<Long> eventDays = new HashSet<Long>();
    private OnCalendarSelectListener listener;
    private boolean monthMode = false;
    // first day shown (a Sunday), and the month shown in month mode
    private final java.util.Calendar first = java.util.Calendar.getInstance();
    /**
     * Zero-based month, unlike the 1..12 of Calendar; read only in month mode, to grey days of
     * neighbouring months.
     */
    private int shownMonth;
    /**
     * Starts as today and is never null.
     */
    private Calendar selected;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        selected = new Calendar(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH));
        // Shows the week that contains today.
        showDay(selected);
    }

    /** Shows whole months instead of single weeks. */
    public void setMonthMode(boolean monthMode) {
        this.monthMode = monthMode;
        // Recomputes first, because a week starts on the selected day's Sunday but a month grid
        // starts on the Sunday before day 1. requestLayout is needed because the measured height
        // is 2 rows in week mode and 7 in month mode.
        showDay(selected);
        requestLayout();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** The week (month) before the one shown. */
    public void scrollToPre() {
        if (monthMode) {
            // first may lie in the previous month; seven days later it always falls on day 2 to 8
            // of the shown month. The month step therefore lands in the target month before
            // showMonth rebuilds the grid.
            first.add(java.util.Calendar.DAY_OF_MONTH, 7);
            first.add(java.util.Calendar.MONTH, -1);
            showMonth(first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH));
        } else {
            // Only the shown week moves; the selection and the listener are untouched.
            first.add(java.util.Calendar.DAY_OF_MONTH, -7);
        }
        invalidate();
    }

    /** The week (month) after the one shown. */
    public void scrollToNext() {
        if (monthMode) {
            first.add(java.util.Calendar.DAY_OF_MONTH, 7);
            first.add(java.util.Calendar.MONTH, 1);
            showMonth(first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH));
        } else {
            first.add(java.util.Calendar.DAY_OF_MONTH, 7);
        }
        invalidate();
    }

    /** Selects the day (month 1..12) and shows its week or month. */
    public void scrollToCalendar(int year, int month, int day) {
        // Unlike a tap, this does not check the day against today; the listener gets isClick
        // false.
        selected = new Calendar(year, month, day);
        showDay(selected);
        invalidate();
        if (listener != null) {
            listener.onCalendarSelect(selected, false);
        }
    }

    /** Marks the days of the events; the marks of an earlier call are dropped. */
    public void addEvents(List<CalendarEvent> events) {
        eventDays.clear();
        for (CalendarEvent event : events) {
            // Keyed by the local calendar day of each event time.
            eventDays.add(dayKey(event.time));
        }
        invalidate();
    }

    private void showDay(Calendar day) {
        if (monthMode) {
            showMonth(day.getYear(), day.getMonth() - 1);
        } else {
            // getTimeInMillis gives local midnight, so first carries no time of day.
            first.setTimeInMillis(day.getTimeInMillis());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday (4) steps back 3 days.
            first.add(java.util.Calendar.DAY_OF_MONTH, 1 - first.get(java.util.Calendar.DAY_OF_WEEK));
        }
    }

    private void showMonth(int year, int month) {
        shownMonth = month;
        // clear drops the time of day, so set yields midnight of day 1.
        first.clear();
        first.set(year, month, 1);
        first.add(java.util.Calendar.DAY_OF_MONTH, 1 - first.get(java.util.Calendar.DAY_OF_WEEK));
    }

    private int rows() {
        // Six weeks hold any month: at most 6 leading days plus 31 days is 37 of the 42 cells.
        return monthMode ? 6 : 1;
    }

    private static long dayKey(long millis) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Uses the default time zone, with the month stored as 1..12.
        return c.get(java.util.Calendar.YEAR) * 10000L + (c.get(java.util.Calendar.MONTH) + 1) * 100 + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    private java.util.Calendar dayAt(int index) {
        // A clone, so drawing and tapping never move the grid origin.
        java.util.Calendar c = (java.util.Calendar) first.clone();
        c.add(java.util.Calendar.DAY_OF_MONTH, index);
        return c;
    }

    private float rowHeight() {
        // 40 dp per row, used only to ask for a height; drawing and taps divide the actual height
        // instead.
        return 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // One extra row holds the weekday names.
        int height = (int) (rowHeight() * (rows() + 1));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = getHeight() / (float) (rows() + 1);
        long today = dayKey(System.currentTimeMillis());
        // Follows the dayKey formula; the month of Calendar is already 1..12.
        long chosen = selected.getYear() * 10000L + selected.getMonth() * 100 + selected.getDay();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(rowHeight * 0.4f);
        for (int i = 0; i < 7; i++) {
            paint.setColor(Color.GRAY);
            canvas.drawText(WEEKDAYS[i], cellWidth * (i + 0.5f), rowHeight * 0.65f, paint);
        }
        for (int i = 0; i < rows() * 7; i++) {
            java.util.Calendar day = dayAt(i);
            long key = dayKey(day.getTimeInMillis());
            float cx = cellWidth * (i % 7 + 0.5f);
            // Row 0 holds the names, so week w is centred at rowHeight × (w + 1.5).
            float cy = rowHeight * (i / 7 + 1.5f);
            if (key == chosen) {
                paint.setColor(Color.rgb(0, 102, 255));
                canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.4f, paint);
            }
            boolean otherMonth = monthMode && day.get(java.util.Calendar.MONTH) != shownMonth;
            // The selected day is white over the blue circle. Future days, and in month mode days
            // of other months, are light grey.
            paint.setColor(key == chosen ? Color.WHITE : (key > today || otherMonth ? Color.LTGRAY : Color.BLACK));
            canvas.drawText(String.valueOf(day.get(java.util.Calendar.DAY_OF_MONTH)), cx, cy + rowHeight * 0.15f, paint);
            if (eventDays.contains(key)) {
                paint.setColor(Color.rgb(255, 147, 38));
                // Orange dot under the number on days with events.
                canvas.drawCircle(cx, cy + rowHeight * 0.32f, rowHeight * 0.06f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming the down event is needed to receive the up that follows.
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float rowHeight = getHeight() / (float) (rows() + 1);
        // Subtracting one skips the weekday row; touches there map to -1 and are ignored below.
        int row = (int) (event.getY() / rowHeight) - 1;
        int column = (int) (event.getX() / (getWidth() / 7f));
        // Also ignores releases that land outside the grid.
        if (row < 0 || row >= rows() || column < 0 || column > 6) {
            return true;
        }
        java.util.Calendar day = dayAt(row * 7 + column);
        Calendar picked = new Calendar(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                day.get(java.util.Calendar.DAY_OF_MONTH));
        // Days after today are reported and never become the selection.
        if (dayKey(day.getTimeInMillis()) > dayKey(System.currentTimeMillis())) {
            if (listener != null) {
                listener.onCalendarOutOfRange(picked);
            }
            return true;
        }
        // In month mode a day of a neighbouring month can be picked; the shown month stays as it
        // is.
        selected = picked;
        invalidate();
        if (listener != null) {
            listener.onCalendarSelect(selected, true);
        }
        return true;
    }
}
