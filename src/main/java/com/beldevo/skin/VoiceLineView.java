/*
 * Draws a row of vertical bars, one per recent volume sample, each centred on the view's middle
 * line. setVolume pushes a new sample onto the front of a fixed-length history and drops the
 * oldest, so the newest value appears at the left edge and older ones move right. onDraw reads
 * that history under the same lock, since setVolume may run off the UI thread and only requests a
 * redraw through postInvalidate.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class VoiceLineView extends View {

	/**
	 * Length of the sample history and the number of bars; init fills the history with 28 zeros.
	 */
	private final float barCount = 28;
	
	/**
	 * Samples at or below this value draw at minimum height; each unit above it adds 1/40 of the
	 * spare height, so a sample of 80 or more fills the view.
	 */
	private final float maxVolume = 40;
	private final float minBarHeight = 2;
	
	private Paint paint = null;
	
	private LinkedList<Double> volumes = null;
	
	private ReentrantLock lock = null;
	
	private float barGap = 2;
	
	public VoiceLineView(Context context) {
		this(context, null);
	}
	
	public VoiceLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VoiceLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	private void init() {
		paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        
        volumes = new LinkedList<Double>();
        for(int i = 0; i < barCount; i++) {
        	volumes.add((double)0);
        }
        
        lock = new ReentrantLock();
	}
	
	/**
	 * Sets the pixel gap between bars; onDraw reads it on the next draw.
	 */
	public void setValues(float linewidth) {
		barGap = linewidth;
	}
	
	public void setPaintColor(int color) {
		paint.setColor(color);
		
		postInvalidate();
	}
	
	public void setVolume(double volume) {
		lock.lock();
		if(volumes.size() >= barCount) {
			volumes.removeLast();
        }
		volumes.add(0, volume);
		lock.unlock();
		
		this.postInvalidate();
	}
	
	/**
	 * Zeroes every sample in place and keeps 28 entries, so all bars shrink to minimum height when
	 * the view is next drawn.
	 */
	public void reset() {
		
		lock.lock();
	
		int size = volumes.size();
		for(int i = 0; i < size; i++) {
			volumes.set(i, (double)0);
		}
		
		lock.unlock();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    
    	super.onDraw(canvas);
    	
    	// The bars and the 27 gaps between them share the full width; at 300 px with a 2 px gap,
    	// each bar is (300 - 54) / 28, about 8.8 px.
    	float barWidth = (this.getWidth() - barGap * (barCount - 1)) / barCount;
    	float canvasHeight = this.getHeight();
    	
    	float x1 = 0;
    	float y1 = canvasHeight / 2;
    	float y2 = y1;
    	float x2 = barWidth;
    	float barHeight = minBarHeight;
    	
    	lock.lock();
    	int size = volumes.size();
    	for(int i = 0; i < size; i++) {
    		double database = volumes.get(i) - maxVolume;
    		if(database < 0) database = 0;
    		// In a 100 px tall view, a sample of 60 is 20 above the floor and gives a height of 98
    		// * 20 / 40 + 2 = 51 px.
    		barHeight = (float)(((canvasHeight - minBarHeight) * database) / maxVolume) + minBarHeight;
    		if(barHeight > canvasHeight) {
    			barHeight = canvasHeight;
    		}
        	y1 = (canvasHeight - barHeight) / 2;
        	y2 = y1 + barHeight;
    		canvas.drawRect(new RectF(x1, y1, x2, y2), paint);
    		
    		x1 += barGap + barWidth;
    		x2 = x1 + barWidth;
    	}
    	lock.unlock();
    }
}
