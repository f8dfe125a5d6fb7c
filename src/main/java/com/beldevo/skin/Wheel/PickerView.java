/*
 * Shows a scrollable column of strings, with the chosen one drawn between two guide lines in the
 * middle. The view does not move an index; it rotates the item list so the selection stays at the
 * same position, while scrollOffset holds the part-step drag distance that shifts all text
 * vertically. Each touch move adds to that offset and rotates the list whenever the offset passes
 * half an item step. On release a Timer task posts to a Handler every 10 ms, and the handler eases
 * the offset back to zero, then reports the centred item to the listener.
 */
package com.beldevo.skin.Wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    // text gradual change
    private static final float TEXT_NEAR = 255.0f;
    private static final float TEXT_FAR = 120.0f;

	public interface OnSelectListener {
        public void onSelect(String text);
    }
	
	private int selectedIndex;
	private Paint paint;
	
	private float lastTouchY;	
	private float radius = 80;	
	private float itemSpacing = 40;	
	/**
	 * Alpha bounds that scaleFactor blends between, from 255 at the centre down to 120 far from
	 * it.
	 */
	private float maxAlpha = TEXT_NEAR;	
	private float minAlpha = TEXT_FAR;
	private int textColor =  0x333333;
	private float scrollOffset = 0.0f;
    private Timer timer;
	private ScrollTask scrollTask;
	private OnSelectListener listener;
	private List<String> items;
	private int viewWidth;
	private int viewHeight;
	private boolean measured = false;
	
    public PickerView(Context context) {
        super(context);
        initView();
    }
    
    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public void setOnSelectListener(OnSelectListener listener) {
    	this.listener = listener;
    }
    
    private void notifySelected() {
    	if (listener != null) {
    		listener.onSelect(items.get(selectedIndex));
    	}
    }
    
    /**
     * Keeps the caller's list itself, which later rotations reorder in place, and selects the
     * middle element; with 5 items that is index 2.
     */
    public void setData(List<String> items) {
    	this.items = items;
    	selectedIndex = items.size() / 2;
        invalidate();
    }
    
    /**
     * Rotates the list until the requested item sits at index size / 2, keeping the selection
     * centred. With 10 items and a request of 7, d is -2, so two forward rotations move that item
     * from 7 to 5 while selectedIndex follows it down.
     */
    public void setSelected(int selected) {
    	selectedIndex = selected;
    	int d = items.size() / 2 - selectedIndex;
    	if (d < 0) {
    		for (int i = 0; i < -d; i++) {
    			rotateForward();
    			selectedIndex--;
    		}
    	} else if (d > 0) {
    		for (int i = 0; i < d; i++) {
    			rotateBackward();
    			selectedIndex++;
    		}
    	}
    	
        invalidate();
    }
    
    /**
     * Items must be decimal integer strings here, or Integer.parseInt throws
     * NumberFormatException.
     */
    public int getSelected() {
    	return Integer.parseInt(items.get(selectedIndex));
    }
    
    /**
     * Moves the first item to the end, so every other item's index drops by one.
     */
    private void rotateForward() {
    	String s = items.get(0);
		items.remove(0);
		items.add(s);
    }
    
    private void rotateBackward() {
    	String s = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, s);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // The row step and the fade distance both come from the height; a 400 px view gives a
        // radius of 100, a spacing of 50 and a step of 140 px between rows.
        radius = viewHeight / 4.f;
        itemSpacing = radius / 2.f;
        measured = true;
        invalidate();
    }
    
    private void initView() {
    	timer = new Timer();
    	items = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        
    	super.onDraw(canvas);

    	// Drawing waits for the first measure because viewWidth and viewHeight are zero before it.
    	if (measured) {
    		drawWheel(canvas);
    	}
    }
    
    private void drawWheel(Canvas canvas) {
    	float f = scaleFactor(viewHeight / 4.0f, scrollOffset);

    	float initialTextSize = radius;
		float initialItemOffset = itemSpacing;
		paint.setTextSize(viewHeight / 6.0f);
	    paint.setAlpha((int)(minAlpha + (maxAlpha - minAlpha) * f));
	    float x = (float)(viewWidth / 2.0);
	    float y = (float)(viewHeight / 2.0 + scrollOffset);
	    Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
	    // Shifts the baseline by the midpoint of the font's top and bottom, so the glyphs are
	    // centred on y rather than sitting on it.
	    float baseline = (float)(y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawLine(viewWidth / 4.f, viewHeight / 3.f, viewWidth * 3 / 4.f, viewHeight / 3.f, paint);
		canvas.drawText(items.get(selectedIndex), x, baseline, paint);
		canvas.drawLine(viewWidth / 4.f, viewHeight * 2 / 3.f, viewWidth * 3 / 4.f, viewHeight * 2 / 3.f, paint);
		
		int i = 1;
		// Draws items above the selection down to index 0, then items below it up to the last
		// index, each row one step further away.
		while (true) {
			if (selectedIndex - i >= 0) {
				drawItem(canvas, i, -1);
			} else {
				break;
			}
			i++;
		}
		i = 1;
		while (true) {
			if (selectedIndex + i < items.size()) {
				drawItem(canvas, i, 1);
			} else {
				break;
			}
			i++;
		}
    }
    
    /**
     * Returns 1 - (x / offset)^2 clamped at 0, so text is fully opaque at the centre and reaches
     * the minimum alpha at a distance of offset; with offset 100, a row 50 px away gets 0.75.
     */
    private float scaleFactor(float offset, float x) {
    	float y = (float)(1 - Math.pow(x / offset, 2));
        y = (y < 0) ? 0 : y;
        return y;
    }

    
    private void drawItem(Canvas canvas, int offset, int sign) {
		// Multiplying by sign again in the y formula below makes every row move by the same
		// scrollOffset, whether it is above or below the centre.
		float newItemOffset = itemSpacing * 2.8f * offset + sign * scrollOffset;		
		float f = scaleFactor(viewHeight / 4.0f, newItemOffset);
		float initialTextSize = radius;
		float initialItemOffset = itemSpacing;
		paint.setTextSize(viewHeight / 6.0f);
	    paint.setAlpha((int)(minAlpha + (maxAlpha - minAlpha) * f));
	    float y = (float)(viewHeight / 2.0 + sign * newItemOffset);
	    Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
	    float baseline = (float)(y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(items.get(selectedIndex + sign * offset), (float)(viewWidth / 2.0), baseline, paint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		onTouchDown(event);
        		break;
        	case MotionEvent.ACTION_MOVE:
        		onTouchMove(event);
        		break;
        	case MotionEvent.ACTION_UP:
        		onTouchUp(event);
        		break;
        }
        // Returning true keeps move and up events coming after the down event.
        return true;
    }
    
    private void onTouchDown(MotionEvent event) {
    	// A new touch stops any settling animation, so the finger takes over from the current
    	// offset.
    	if (scrollTask != null) {
	    	scrollTask.cancel();
	    	scrollTask = null;
    	}
    	
    	lastTouchY = event.getY();
    }
    
    private void onTouchMove(MotionEvent event) {
    	scrollOffset += event.getY() - lastTouchY;
    	// Once the drag passes half a step, the list rotates by one item and the offset wraps by a
    	// full step, keeping it within about half a step of zero; with a 140 px step, an offset of
    	// 75 becomes -65 after a backward rotation.
    	if (scrollOffset > itemSpacing * 2.8f / 2) {
    		rotateBackward();
    		scrollOffset -= itemSpacing * 2.8f;
    	} else if (scrollOffset < itemSpacing * -2.8f / 2) {
    		rotateForward();
    		scrollOffset += itemSpacing * 2.8f;
    	}
    	lastTouchY = event.getY();
    	invalidate();
    }
    
    private void onTouchUp(MotionEvent event) {
    	// A release with no drag leaves nothing to settle and does not notify the listener.
    	if (Math.abs(scrollOffset) < 0.0001) {	      
	    	scrollOffset = 0.0f;
	    	return;
    	}

    	if (scrollTask != null) {
	    	scrollTask.cancel();
	    	scrollTask = null;
    	}
    	scrollTask = new ScrollTask(scrollHandler);
    	// Fires the task at once and then every 10 ms on the Timer's own thread; the task only
    	// posts a message, so the offset is changed on the handler's thread.
    	timer.schedule(scrollTask, 0, 10);
    }
    
    Handler scrollHandler = new Handler() {        
        @Override
        public void handleMessage(Message msg) {
        	// Moves the offset 2 px toward zero per tick; once it is within 2 px it snaps to zero,
        	// stops the task and reports the selection, so an offset of 65 settles in 33 ticks.
        	if (Math.abs(scrollOffset) < 2.0f) {	      
        		scrollOffset = 0.0f;
        		if (scrollTask != null) {
        			scrollTask.cancel();
			    	scrollTask = null;
			    	notifySelected();
        		}    		
        	} else {
        		scrollOffset = scrollOffset - (scrollOffset) / Math.abs(scrollOffset) * 2.0f;	        		
        	}
        	invalidate();
        }

    };
    
    /**
     * Timer task that only forwards each tick to the handler as an empty message.
     */
    class ScrollTask extends TimerTask {
    	
    	Handler handler;

        public ScrollTask(Handler handler){
            this.handler = handler;
        }

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}
}
