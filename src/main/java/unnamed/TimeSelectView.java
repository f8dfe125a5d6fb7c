package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * TimeSelectView maps the minutes of a day onto its width
 * and lets the user select ranges by dragging a finger
 * along the view. A drag that starts inside an existing
 * range removes the dragged range instead of adding it.
 */
public class TimeSelectView extends View {
    /**
     * startX and endX hold the current drag range in view coordinates and are also reused while
     * painting segments in onDraw.
     */
    private float startX = 0;
    private float endX = 0;
    private Context context;

    /**
     * top and bottom define the ordinates
     * of the top and bottom lines.
     */
    private float top = 0;
    private float bottom = 0;
    private float width = 0, height = 0;

    /**
     * limitX defines the maximum value in x coordinate permitted.
     */
    private float limitX = 0;
    private Paint paint = null;
    private Canvas bitmapCanvas = null;
    private Bitmap bitmap = null;
    private ArrayList<Segment> segments = new ArrayList<Segment>();

    // true -- add markers, false -- delete markers
    private boolean addMode = true;

    float touchMinX;
    float touchMaxX;
    float pixelsPerMinute;

    boolean dirty = false;

    Canvas drawCanvas = null;

    /**
     * cursor and unusedIndex are not read anywhere in this class.
     */
    int cursor = -10;

    int unusedIndex = 0;

    // minuteFlags is an array, each slot represents a minute in a day
    // true indicates the minute lies in a selected range
    boolean[] minuteFlags = new boolean[1440];

    /**
     * TimeSelectView constructor
     * @param context
     * @param left - not used
     * @param right - right edge of the bitmap
     * @param bottomOfTop - top of the drawing area
     * @param top - bottom of the drawing area
     */
    public TimeSelectView(Context context, int left, int right,
                          int bottomOfTop, int top) {
        super(context);
        this.context = context;
        endX = right;
        this.limitX = right;
        this.top = bottomOfTop;
        this.bottom = top;
        width = endX - startX;
        // 1440 is the number of minutes in a day, so a view 720 pixels wide gives 0.5 pixels per
        // minute.
        pixelsPerMinute = width / 1440.0F;
        // The drawing area's height is the distance between the two given ordinates, and the
        // bitmap is sized from it.
        height = (float) (bottom - this.top);

        // create the bitmap backing the drawn ranges
        bitmap = Bitmap.createBitmap(
                (int)(endX - startX),
                (int)(height),
                Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);

        setBackgroundColor(getBgColor());
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(getBgColor());
        invalidate();

        // initialize minuteFlags
        if (minuteFlags == null) {
            minuteFlags = new boolean[1440];
        }
        for (int i = 0; i < minuteFlags.length; i++) {
            minuteFlags[i] = false;
        }
    }

    private int getBgColor() {
        return context.getResources().getColor(R.color.common_background);
    }

    // onDraw is called whenever a frame is to be re-drawn
    // canvas is: frame buffer
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Only the first canvas passed in is kept.
        if (drawCanvas == null) {
            drawCanvas = canvas;
        }

        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(getBgColor());
        }

        // draw the bitmap holding the previous drawing
        canvas.drawBitmap(bitmap, 0, top, paint);
        // draw highlight time range markers
        if (dirty == true) {
            // paint the gap before each segment in the background color,
            // then the segment itself in the highlight color
            for (int i = 0; i < segments.size(); i++) {

                Segment segment = segments.get(i);
                float newStartX = segment.start;
                float newEndX = segment.end;
                // endX still holds the previous segment's end (or the last drag end before the
                // first segment), so the rectangle below clears the gap between the two.
                startX = newStartX;
                paint.setColor(getBgColor());

                // case: non-marker
                // on the device canvas
                canvas.drawRect(endX, 0, startX, height, paint);
                // on the bitmap
                bitmapCanvas.drawRect(endX, 0, startX, height, paint);
                // color the marker
                endX = newEndX;
                paint.setColor(getResources().getColor(R.color.common_button_click));

                // case: marker
                // on the device canvas
                canvas.drawRect(newStartX, 0, newEndX, height, paint);
                // on the bitmap
                bitmapCanvas.drawRect(newStartX, 0, newEndX, height, paint);
            }
        }

        // current range between startX and endX
        // on the bitmap
        bitmapCanvas.drawRect(startX, 0, endX, height, paint);
        // on the device canvas
        canvas.drawRect(startX, top, endX, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // true is always returned so that the view keeps receiving MOVE and UP events after DOWN.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                touchMinX = startX;
                touchMaxX = startX;
                // A press inside an existing segment switches to delete mode for the whole
                // gesture, and the paint color follows the mode.
                addMode = !hitsSegment(startX);
                paint.setColor(addMode?
                        getResources().getColor(R.color.common_button_click):
                        getBgColor());
                break;

            case MotionEvent.ACTION_UP:
                endX = event.getX();
                if(endX > limitX)
                    endX = limitX;
                bitmapCanvas.drawRect(startX, 0, endX, height, paint);
                // A drag may wander beyond where it ends, so the committed range is widened to the
                // extremes recorded during MOVE.
                if (touchMinX < startX) {
                    startX = touchMinX;
                }
                if (touchMaxX > endX) {
                    endX = touchMaxX;
                }
                addSegment(startX, endX);
                break;

            case MotionEvent.ACTION_MOVE:
                // record min and max of this touch action
                endX = event.getX();
                if (endX > limitX) {
                    endX = limitX;
                }
                // Only the side of startX that the finger is on updates its bound, so touchMinX
                // never exceeds startX and touchMaxX is never below it.
                if (endX > startX) {
                    if (endX > touchMaxX) {
                        touchMaxX = endX;
                    }
                } else {
                    if (endX < touchMinX) {
                        touchMinX = endX;
                    }
                }
                // Once the user drags, onDraw stops repainting the whole segment list and paints
                // only the live range.
                if (dirty)
                    dirty = false;
                invalidate();
                break;
        }
        return true;
    }


    /**
     * isInSegment returns true if the given
     * coordinate lands in any of the existing
     * segments.
     * @param coordinate
     * @return
     */
    boolean isInSegment(float coordinate) {

        for (int i = 0; i < segments.size(); i++) {
            Segment seg = segments.get(i);
            if (coordinate >= seg.start && coordinate <= seg.end) {
                return true;
            }
        }
        return false;
    }

    /**
     * addSegment adds the range between the
     * given x coordinates to the segments, or
     * removes it from them when not in add mode.
     * @param fromX
     * @param toX
     */
    void addSegment(float fromX, float toX) {
        if (fromX > toX) {
            float temp = toX;
            toX = fromX;
            fromX = temp;
        }
        if (addMode) {
            Segment newSegment = new Segment();
            newSegment.start = fromX;
            newSegment.end = toX;

            // Added segments are not merged, so overlapping segments can coexist; the lookups only
            // ask whether any segment contains a point.
            segments.add(newSegment);

        } else {
            // iterate through all segments and delete the part
            // of each segment that overlaps with the given range.
            // Segments lying entirely inside the range are removed.

            int size = segments.size();
            // size is the count before this loop, so a piece added by a split is not visited again
            // on this pass.
            for (int i = 0; i < size; i++) {
                Segment segment = segments.get(i);
                if (segment.start < fromX) {
                    if (segment.end < fromX) {
                        continue;
                    }
                    // The segment is clipped to end at fromX, and when it stretched past toX the
                    // remainder from toX onward is kept as a new segment.
                    float tempToX = segment.end;
                    segment.end = fromX;
                    segments.set(i, segment);
                    if (tempToX > toX) {
                        Segment seg3 = new Segment();
                        seg3.start = toX;
                        seg3.end = tempToX;
                        segments.add(i, seg3);
                    }
                } else if (segment.start > toX) {
                    continue;
                } else {
                    if (segment.end < toX) {
                        // i and size are stepped back so the element that shifted into slot i is
                        // examined next.
                        segments.remove(i);
                        i--;
                        size--;
                        continue;
                    }
                    segment.start = toX;
                    segments.set(i, segment);
                }
            }
        }
        refreshSlots();
    }


    /**
     * refreshSlots sets each minute slot to
     * whether its x coordinate lies in one
     * of the segments.
     */
    void refreshSlots() {
        System.currentTimeMillis();
        for (int i = 0; i < minuteFlags.length; i++) {
            // Minute i is tested at its left pixel edge, i * pixelsPerMinute; at 0.5 pixels per
            // minute, minute 10 is tested at x 5.
            minuteFlags[i] = isInSegment(i * pixelsPerMinute);
        }
    }

    /**
     * returns true if the given
     * x coordinate lands in one of the
     * segments.
     * @param x
     * @return true if x lies in a segment
     */
    boolean hitsSegment(float x) {
        for (int i = 0; i < segments.size(); i++) {
            Segment seg = segments.get(i);
            float startX = seg.start;
            float endX = seg.end;
            if ((x >= startX) && (x <= endX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * isSlotSet finds if the given entry in the minuteFlags
     * array is on.
     * @param i
     */
    public boolean isSlotSet(int i) {
        return (this.minuteFlags[i]);
    }

    /**
     * n is ignored, and slots are only ever set, never cleared, through this method.
     */
    public void setSlot(int i, int n) {
        this.minuteFlags[i] = true;
    }

    /**
     * buildSegments reads the minuteFlags
     * and detects continuous runs of set
     * flags. Then it pushes the start
     * and end of each run into the segments Arraylist.
     */
    void buildSegments() {
        int start = 0;
        // Here segmentOpened being true means that no run is open and the loop is looking for a
        // set slot.
        boolean segmentOpened = true;
        // Segments are appended and the list is not cleared first, so repeated calls add
        // duplicates.
        for (int i = 0; i < minuteFlags.length; i++) {
            if (segmentOpened) {
                // looking for the first set slot of a new segment
                if (minuteFlags[i]) {
                    segmentOpened = false;
                    start = i;
                }
            } else {
                // A segment is being built. In order to check if the segment
                // should end at this slot, two conditions are checked.
                // (1) if this is the last iteration, we need to pretend the slot after this
                // one is free, so that the segment ends at this slot.
                // (2) the slot is free, so we are at the end of the segment.
                if (i == minuteFlags.length - 1 && minuteFlags[i]) {
                    Segment newSegment = new Segment();
                    newSegment.start = start * pixelsPerMinute;
                    newSegment.end = i * pixelsPerMinute;
                    this.segments.add(newSegment);
                    segmentOpened = true;
                } else if (!minuteFlags[i]) {
                    Segment newSegment = new Segment();
                    newSegment.start = (start) * pixelsPerMinute;
                    newSegment.end = i * pixelsPerMinute;
                    this.segments.add(newSegment);
                    segmentOpened = true;
                }
            }
        }
    }

    /**
     * reset returns this view to its original "full screen viewing mode" state.
     * State includes:
     * (1) clean the drawing
     * (2) Reset color to the background color
     * (3) Clear the segments Arraylist
     * (4) reset all minuteFlags to be not on
     */
    public void reset() {
        segments.clear();
        paint.setColor(getBgColor());
        startX = 0;
        // width is the full span from 0, so the next onDraw fills the whole bitmap with the
        // background color.
        endX = width;
        if (bitmap != null) {
            // The old bitmap is recycled before a fresh, empty one of the same size replaces it,
            // along with a new canvas over it.
            bitmap.recycle();
            bitmap = Bitmap.createBitmap((int)(endX - startX),
                    (int)( bottom - top), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        for (int i = 0; i < minuteFlags.length; i++) {
            minuteFlags[i] = false;
        }
        invalidate();
    }

    /**
     * showSelection builds the segments from the minuteFlags
     * and redraws them if there are any.
     */
    public void showSelection() {
        buildSegments();
        if (segments.size() > 0) {
            paint.setColor(getResources().getColor(R.color.common_button_click));
            // dirty makes onDraw repaint every segment until the next drag clears it.
            dirty = true;
            invalidate();
        }
    }

    /**
     * Segment is a segment of the selected range.
     */
    class Segment {
        // start and end are in terms of the screen coordinates.
        float start;
        float end;
    }

}
