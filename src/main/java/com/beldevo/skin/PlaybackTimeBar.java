/*
 * Draws a timeline where progress, in seconds from startDate, sits under a fixed red line at the
 * centre and scale seconds span the width. onDraw draws the recording bars, filtered by eventType
 * and coloured by their first matching type bit. It then draws ticks spaced 1 to 240 minutes
 * apart, then the cursor. One finger drags progress, and a second finger, if zoom is allowed,
 * changes scale by the ratio of finger spacings. Long presses come through the GestureDetector.
 * Each touch phase is reported to the listener, with the cursor time in epoch seconds.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.TimeSegment;

/**
 * Playback timeline: a time scale that scrolls under a fixed cursor in the middle, with the day's
 * recordings drawn as bars coloured by record type. The position (progress) is in seconds from the
 * start date. Dragging moves the scale, two fingers zoom it, a long press asks for a preview.
 */
public class PlaybackTimeBar extends View {

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(PlaybackTimeBar bar);

        // time: the time under the cursor in epoch seconds
        void onProgressChanged(PlaybackTimeBar bar, float x, float y, long time, int touchCount);

        // seconds: the time under the cursor in epoch seconds; action: the MotionEvent action
        void onStopTrackingTouch(PlaybackTimeBar bar, long seconds, int action);

        void onStartZoom(PlaybackTimeBar bar, float x, float y);

        void onStopZoom(PlaybackTimeBar bar, float scale);

        void onLongPressed();
    }

    // record type bits and their colours, as in the event filter popup
    private static final int[] TYPES = {36864, 4194304, 1024, 1574912, 2573056, 1, 8, 4, 8192, 2};
    /**
     * Matched to TYPES by index; the last entry also colours a type that has none of the listed
     * bits.
     */
    private static final int[] COLORS = {
            Color.rgb(0, 204, 255), Color.rgb(0, 128, 0), Color.rgb(255, 0, 255), Color.rgb(255, 255, 0),
            Color.rgb(102, 255, 255), Color.rgb(0, 255, 0), Color.rgb(255, 0, 0), Color.rgb(255, 147, 38),
            Color.rgb(131, 0, 255), Color.rgb(0, 102, 255)};
    /**
     * Zoom limits: one minute to one day across the width.
     */
    private static final float MIN_SCALE = 60f;
    private static final float MAX_SCALE = 86400f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private OnSeekBarChangeListener listener;
    private List<TimeSegment> segments = new ArrayList<TimeSegment>();
    private Date startDate = new Date();
    private Date currentDate = new Date();
    /**
     * Dragging keeps this between -86400 and 172800; setProgress does not limit it.
     */
    private float progress = 0f;
    // seconds shown across the width
    private float scale = 21600f;
    private boolean canZoom = true;
    private int orientation = 0;
    /**
     * Both -1 and 0 mean no filter in onDraw.
     */
    private int eventType = -1;
    private int backgroundColor = Color.WHITE;
    private int scaleColor = Color.GRAY;
    private int textColor = Color.BLACK;
    /**
     * Pointer count at the latest touch event, set to 0 when the gesture ends.
     */
    private int pointCount = 0;
    private float lastX;
    /**
     * Finger spacing, horizontal only, and scale when the second finger came down; zoom is
     * computed from these, not step by step.
     */
    private float zoomStartDistance;
    private float zoomStartScale;
    private boolean zooming = false;

    public PlaybackTimeBar(Context context) {
        super(context);
        // Only long presses are taken from the detector; every other gesture is handled in
        // onTouchEvent.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPressed();
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setStartDate(Date date) {
        startDate = date;
        invalidate();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setCurrentDate(Date date) {
        // Only stored for callers; drawing and touch use startDate and progress.
        currentDate = date;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** The recordings of the day, in seconds from the start date. */
    public void setPlaybackTime(List<TimeSegment> segments) {
        // The list is copied, so later changes to the caller's list do not alter what is drawn.
        this.segments = new ArrayList<TimeSegment>(segments);
        invalidate();
    }

    /** Shows only recordings with one of the type bits of mask; -1 (or 0) shows all. */
    public void setEventType(int mask) {
        eventType = mask;
        invalidate();
    }

    public void setColors(int background, int scale, int text) {
        backgroundColor = background;
        scaleColor = scale;
        textColor = text;
        invalidate();
    }

    /** Seconds shown across the whole width. */
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    /** 0: time labels above the ticks, 1: below. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /** Fingers on the bar now. */
    public int getPointCount() {
        return pointCount;
    }

    /** "yyyy-MM-dd HH:mm:ss" of the given progress. */
    public String formatTime(float progress) {
        // The cast drops the fraction, so 90.9 counts as 90 s; e.g. progress 3725 from a start at
        // local midnight formats as 01:02:05.
        long millis = startDate.getTime() + (long) progress * 1000L;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    private long cursorSeconds() {
        // Same truncation as formatTime, in whole epoch seconds.
        return startDate.getTime() / 1000L + (long) progress;
    }

    private int colorOf(int type) {
        // The order of TYPES decides: a type sharing bits with several entries takes the earliest
        // entry's colour.
        for (int i = 0; i < TYPES.length; i++) {
            if ((type & TYPES[i]) != 0) {
                return COLORS[i];
            }
        }
        return COLORS[COLORS.length - 1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(backgroundColor);
        // Nothing but the background is drawn before the view has a width.
        if (width == 0) {
            return;
        }
        float pixelsPerSecond = width / scale;
        // Seconds at the left edge, half a scale before the centred cursor; e.g. progress 43200 at
        // scale 21600 shows seconds 32400 to 54000.
        float left = progress - scale / 2;
        // recordings
        for (TimeSegment segment : segments) {
            if (eventType != -1 && eventType != 0 && (segment.type & eventType) == 0) {
                continue;
            }
            // Segments wholly off screen are skipped; visible ones are clipped to the edges and
            // made at least 1 px wide so short recordings still show.
            float x1 = (segment.startTime - left) * pixelsPerSecond;
            float x2 = (segment.endTime - left) * pixelsPerSecond;
            if (x2 < 0 || x1 > width) {
                continue;
            }
            paint.setColor(colorOf(segment.type));
            canvas.drawRect(Math.max(0, x1), height * 0.45f, Math.min(width, Math.max(x2, x1 + 1)), height * 0.8f, paint);
        }
        // ticks: about six labelled steps across the width
        long[] steps = {60, 300, 600, 1800, 3600, 7200, 14400};
        long step = steps[steps.length - 1];
        for (long s : steps) {
            // The smallest step giving at most six intervals wins; e.g. scale 21600 gives 3600
            // (six intervals) and scale 3000 gives 600 (five); only a setScale above 86400 leaves
            // more than six.
            if (scale / s <= 6) {
                step = s;
                break;
            }
        }
        paint.setTextSize(height * 0.18f);
        paint.setTextAlign(Paint.Align.CENTER);
        long offset = startDate.getTime() / 1000L;
        SimpleDateFormat label = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Ticks start at the last whole multiple of step at or before the left edge, so the first
        // may sit just off screen.
        for (long t = (long) Math.floor(left / step) * step; t <= left + scale; t += step) {
            float x = (t - left) * pixelsPerSecond;
            paint.setColor(scaleColor);
            canvas.drawLine(x, height * 0.3f, x, height * 0.45f, paint);
            paint.setColor(textColor);
            float y = orientation == 1 ? height * 0.97f : height * 0.25f;
            // Labels show clock time, startDate's epoch seconds plus the tick offset, in the
            // default time zone.
            canvas.drawText(label.format(new Date((offset + t) * 1000L)), x, y, paint);
        }
        // cursor
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2f);
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
        // Width goes back to 0 because the same paint draws the bars and ticks on the next frame.
        paint.setStrokeWidth(0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first so it can time a long press; its result is
        // ignored and the switch still runs.
        gestureDetector.onTouchEvent(event);
        pointCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                zooming = false;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of exactly a second finger starts a zoom, so a third finger
                // does not restart it.
                if (canZoom && event.getPointerCount() == 2) {
                    zooming = true;
                    zoomStartDistance = Math.abs(event.getX(0) - event.getX(1));
                    zoomStartScale = scale;
                    if (listener != null) {
                        listener.onStartZoom(this, event.getX(), event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    float distance = Math.abs(event.getX(0) - event.getX(1));
                    if (distance > 10 && zoomStartDistance > 10) {
                        // The new scale is the start scale times start spacing over current
                        // spacing, clamped; spreading from 200 to 400 px at 21600 gives 10800, a
                        // zoom in. Spacings of 10 px or less are ignored to avoid huge jumps.
                        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, zoomStartScale * zoomStartDistance / distance));
                    }
                } else if (!zooming && getWidth() > 0) {
                    float dx = event.getX() - lastX;
                    lastX = event.getX();
                    // A drag of dx pixels shifts dx * scale / width seconds, moving right to
                    // earlier time; e.g. 100 px right at scale 21600 on 1080 px takes progress
                    // back 2000 s.
                    progress = Math.max(-86400f, Math.min(2 * 86400f, progress - dx * scale / getWidth()));
                }
                invalidate();
                if (listener != null) {
                    // Sent on every move, zoom moves included, with the time now under the cursor.
                    listener.onProgressChanged(this, event.getX(), event.getY(), cursorSeconds(), event.getPointerCount());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // dragging goes on with the finger that stays
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                // Lifting either finger ends the zoom and reports the final scale.
                if (zooming) {
                    zooming = false;
                    if (listener != null) {
                        listener.onStopZoom(this, scale);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pointCount = 0;
                if (listener != null) {
                    // The action is passed on so a listener can tell a release from a cancel.
                    listener.onStopTrackingTouch(this, cursorSeconds(), event.getActionMasked());
                }
                break;
            default:
                break;
        }
        // True for every event, so the view receives the whole gesture.
        return true;
    }
}
