/*
 * Draws a value slider and turns touches into values. Its state is min, max and progress, with
 * progress kept inside the range by setProgress. thumbOffset maps progress to pixels for onDraw,
 * and onTouchEvent maps a touch position back to a value, so the two mappings must stay inverse to
 * each other. A drag sets dragging, and only then is a tip set by showTip drawn; lifting or
 * cancelling the touch ends the drag. setSwitchState(false) stops a drag and blocks touches until
 * the slider is switched on again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import video.dvc.connect.R;

/**
 * A slider with a thumb image on a bar, horizontal or vertical (a vertical bar has its minimum at
 * the bottom). Dragging reports each position to SeekListener.onPreview and the final one to
 * onValueChanged. A switched-off slider is dimmed and ignores touches.
 */
public class PlaybackSeekBar extends View {
    /**
     * Null when the constructor got resource id 0; then no thumb is drawn, but the bar and touches
     * still work.
     */
    private Drawable thumb;
    /**
     * Thumb edge length in pixels; the thumb's travel is the view length minus this, so the thumb
     * never leaves the view.
     */
    private int thumbSize;
    private int barHeight;
    private boolean horizontal = true;
    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private boolean switchedOn = true;
    /**
     * True from a down or move until the next up or cancel; the tip is drawn only while it is set.
     */
    private boolean dragging = false;
    private String tip = null;
    private SeekListener listener = null;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface SeekListener {
        void onPreview(int value);

        void onValueChanged(int value);
    }

    public PlaybackSeekBar(Context context, int thumbRes, int thumbSize, int barHeight, boolean horizontal) {
        super(context);
        if (thumbRes != 0) {
            thumb = context.getResources().getDrawable(thumbRes);
        }
        this.thumbSize = thumbSize;
        this.barHeight = barHeight;
        this.horizontal = horizontal;
        tipPaint.setColor(getResources().getColor(R.color.common_button_click));
        tipPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHorizontal(boolean horizontal, int thumbSize, int barHeight) {
        this.horizontal = horizontal;
        this.thumbSize = thumbSize;
        this.barHeight = barHeight;
        layoutViews();
    }

    /**
     * Lays the bar out again after its size or orientation changed.
     */
    public void layoutViews() {
        requestLayout();
        invalidate();
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        // Re-clamps the current value into the new range, so a value outside it snaps to the
        // nearest end.
        setProgress(progress);
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public void setProgressWithMax(int progress, int max) {
        this.max = max;
        setProgress(progress);
    }

    public void setSwitchState(boolean on) {
        switchedOn = on;
        setAlpha(on ? 1.0f : 0.4f);
        if (!on) {
            dragging = false;
            tip = null;
        }
        invalidate();
    }

    /**
     * Shows a text above the thumb until the drag ends.
     */
    public void showTip(String text) {
        tip = text;
        invalidate();
    }

    public void setRemoteRecTouched(SeekListener listener) {
        this.listener = listener;
    }

    private int trackLength() {
        // At least 1 so the divisions in thumbOffset and onTouchEvent never divide by zero, for
        // example before layout while the size is still 0, or when the view is no longer than the
        // thumb.
        return Math.max(1, (horizontal ? getWidth() : getHeight()) - thumbSize);
    }

    /** Offset of the thumb's start along the bar. */
    private int thumbOffset() {
        if (max <= min) {
            // An empty range puts the thumb at the minimum end: left when horizontal, bottom when
            // vertical.
            return horizontal ? 0 : trackLength();
        }
        // The long product avoids int overflow for large ranges. Example: range 0..100, progress
        // 25, width 400, thumbSize 40: track 360, along 25 * 360 / 100 = 90.
        int along = (int) ((long) (progress - min) * trackLength() / (max - min));
        // Vertical bars count from the bottom, so the same numbers on a height of 400 give offset
        // 360 - 90 = 270.
        return horizontal ? along : trackLength() - along;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int offset = thumbOffset();
        // A quarter of barHeight, at least 2 px.
        int bar = Math.max(2, barHeight / 4);
        int thumbCenter = offset + thumbSize / 2;
        if (horizontal) {
            int cy = getHeight() / 2;
            barPaint.setColor(getResources().getColor(R.color.common_button_click));
            // The part from the start to the thumb centre shows the value in the highlight colour,
            // and the rest is drawn in the line colour.
            canvas.drawRect(thumbSize / 2, cy - bar / 2, thumbCenter, cy + bar / 2, barPaint);
            barPaint.setColor(getResources().getColor(R.color.common_line));
            canvas.drawRect(thumbCenter, cy - bar / 2, getWidth() - thumbSize / 2, cy + bar / 2, barPaint);
            if (thumb != null) {
                thumb.setBounds(offset, cy - thumbSize / 2, offset + thumbSize, cy + thumbSize / 2);
                thumb.draw(canvas);
            }
            if (tip != null && dragging) {
                tipPaint.setTextSize(Math.max(12, getHeight() / 3));
                // The text is centred on the thumb, clamped to the view width, with its baseline
                // one text size below the top.
                canvas.drawText(tip, Math.max(0, Math.min(getWidth(), thumbCenter)), tipPaint.getTextSize(), tipPaint);
            }
        } else {
            int cx = getWidth() / 2;
            barPaint.setColor(getResources().getColor(R.color.common_line));
            // The minimum is at the bottom, so the highlight runs from the thumb centre down and
            // the plain line from the top to the thumb.
            canvas.drawRect(cx - bar / 2, thumbSize / 2, cx + bar / 2, thumbCenter, barPaint);
            barPaint.setColor(getResources().getColor(R.color.common_button_click));
            canvas.drawRect(cx - bar / 2, thumbCenter, cx + bar / 2, getHeight() - thumbSize / 2, barPaint);
            if (thumb != null) {
                thumb.setBounds(cx - thumbSize / 2, offset, cx + thumbSize / 2, offset + thumbSize);
                thumb.draw(canvas);
            }
            if (tip != null && dragging) {
                tipPaint.setTextSize(Math.max(12, getWidth() / 3));
                canvas.drawText(tip, cx, Math.max(tipPaint.getTextSize(), offset), tipPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when blocked, so the touch is consumed and not passed on.
        if (!switchedOn || !isEnabled() || max <= min) {
            return true;
        }
        float pos = horizontal ? event.getX() : event.getY();
        // Subtracting half the thumb lets the thumb centre follow the finger; the result is
        // clamped to the track.
        float along = Math.max(0, Math.min(trackLength(), pos - thumbSize / 2f));
        if (!horizontal) {
            along = trackLength() - along;
        }
        // Example, vertical: height 400, thumbSize 40, range 0..100, touch at y 100. along is 80,
        // inverted to 280, and the value is round(280 * 100 / 360) = 78.
        int value = min + Math.round(along * (max - min) / trackLength());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Keeps a scrolling parent from taking over the gesture while dragging.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A down always reports a preview, even at an unchanged value; a move reports only
                // a change.
                if (value != progress || event.getAction() == MotionEvent.ACTION_DOWN) {
                    setProgress(value);
                    if (listener != null) {
                        listener.onPreview(progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                tip = null;
                // Up and cancel both report a final value through onValueChanged, taken from that
                // last event's position.
                setProgress(value);
                if (listener != null) {
                    listener.onValueChanged(progress);
                }
                break;
        }
        return true;
    }
}
