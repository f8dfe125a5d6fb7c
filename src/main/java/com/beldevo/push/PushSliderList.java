/*
 * A ListView whose rows can be dragged sideways to reveal an area hidden by negative row padding.
 * On ACTION_DOWN onTouchEvent picks the row under the finger and reads its padding into leftOffset
 * or rightOffset. A mostly horizontal move past the touch slop starts a drag that scrolls the
 * row's content directly, and on ACTION_UP settle opens or closes it. The Scroller then animates
 * the row through computeScroll; while a row is open the next touch only closes it.
 */
package com.beldevo.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Scroller;

public class PushSliderList extends ListView {

	/**
	 * 可以同时侧滑左右
	 */
	public static int MODE_BOTH = 3;
	
	/**
	 * 可以侧滑左边
	 */
	public static int MODE_LEFT = 1;
	
	/**
	 * 可以侧滑右边
	 */
	public static int MODE_RIGHT = 2;
	
	/**
	 * 不能侧滑
	 */
	public static int MODE_NONE = 0;
	
	private Scroller scroller;
	private int downX, downY;
	private int touchSlop;
	private int downPosition;
	private View currentChild;
	/**
	 * Only right-side reveals by default.
	 */
	private int mode = MODE_RIGHT;
	private int leftOffset = 0;
	private int rightOffset = 0;
	private boolean isDragging = false;
	private boolean isOpened =false;
	private boolean needResetHeight =false;
	
	public PushSliderList(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}
	
	public PushSliderList(Context context) {
		this(context, null);
	}
	
	public PushSliderList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@TargetApi(8)
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int) ev.getX();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			if(mode == MODE_NONE){
				return super.onTouchEvent(ev);
			}
			// While a row is open, a touch only closes it; returning false on DOWN drops the rest
			// of that gesture.
			if(isOpened){
				closeItem();
				return false;
			}
			// New gestures are ignored while an open or close animation runs.
			if(!scroller.isFinished()) {
				return false;
			}
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			downPosition = pointToPosition(downX, downY);
			if(downPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			currentChild = getChildAt(downPosition - getFirstVisiblePosition());
			if(currentChild != null){
				if(mode == MODE_BOTH){
					// Rows hide the action area with negative padding; paddingRight -150 gives
					// rightOffset 150. Offsets for a disabled side keep their earlier value.
					leftOffset = -currentChild.getPaddingLeft();
					rightOffset = -currentChild.getPaddingRight();
				}else if(mode == MODE_LEFT){
					leftOffset = -currentChild.getPaddingLeft();
				}else if(mode == MODE_RIGHT){
					rightOffset = -currentChild.getPaddingRight();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isDragging){
				isDragging = false;
				settle();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts when horizontal travel exceeds the slop while vertical travel stays
			// under it; a leftward move (downX > x) reveals the right side. The copied
			// ACTION_CANCEL lets the ListView drop its pressed and click state.
			if(!isDragging 
					&& downPosition != INVALID_POSITION
					&& Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				if (downX - x > 0 && (mode == MODE_BOTH || mode == MODE_RIGHT)) {
					isDragging = true;
				} else if (downX - x < 0 && (mode == MODE_BOTH || mode == MODE_LEFT)) {
					isDragging = true;
				} else {
					isDragging = false;
				}
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << 8));
				onTouchEvent(cancelEvent);
			}
			if(isDragging){
				requestDisallowInterceptTouchEvent(true);
				// The row follows the finger directly: down at 300 and now at 220 gives scrollX
				// 80.
				if(downX - x < 0 && (mode == MODE_BOTH || mode == MODE_LEFT)){
					if(currentChild != null)
						currentChild.scrollTo(downX - x, 0);
					return true;
				}
				if(downX - x > 0 && (mode == MODE_BOTH || mode == MODE_RIGHT)){
					if(currentChild != null)
						currentChild.scrollTo(downX - x, 0);
					return true;
				}
				// A move toward a disabled side keeps the row at rest but still consumes the
				// event.
				if(currentChild != null)
				currentChild.scrollTo(0, 0);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void settle() {
		if(mode == MODE_NONE){
			return;
		}
		if(currentChild != null){
			if(currentChild.getScrollX() > 0
					&& (mode == MODE_BOTH || mode == MODE_RIGHT)){
				// A row opens past half its offset: with rightOffset 150, scrollX 80 opens it and
				// 60 closes it; the left side mirrors this with negative scrollX.
				if (currentChild.getScrollX() >= rightOffset / 2) {
					openRight();
				} else {
					closeItem();
				}
			}else if(currentChild.getScrollX() < 0
					&& (mode == MODE_BOTH || mode == MODE_LEFT)){
				if (currentChild.getScrollX() <= -leftOffset / 2) {
					openLeft();
				} else {
					closeItem();
				}
			}else{
				closeItem();
			}
		}
	}
	
	private void openLeft(){
		isOpened = true;
		if(currentChild != null){
			int dx = leftOffset + currentChild.getScrollX();
			// The animation ends at -leftOffset over |dx| ms; scrollX -80 with leftOffset 150
			// moves 70 px in 70 ms.
			scroller.startScroll(currentChild.getScrollX(), 0, -dx, 0, Math.abs(dx));
		}
		postInvalidate();
	}

	private void openRight() {
		isOpened = true;
		if(currentChild != null){
			// For example, rightOffset 150 minus scrollX 80 gives 70, ending at scrollX 150.
			int dx = rightOffset - currentChild.getScrollX();
			scroller.startScroll(currentChild.getScrollX(), 0, dx, 0, Math.abs(dx));
		}
		postInvalidate();
	}

	private void closeItem() {
		isOpened = false;
		if(currentChild != null){
			scroller.startScroll(currentChild.getScrollX(), 0, -currentChild.getScrollX(), 0, Math.abs(currentChild.getScrollX()));
		}
		postInvalidate();
	}
	
	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()){
			if(currentChild != null){
				// Each frame moves the row to the Scroller's position, and postInvalidate asks for
				// the next frame until it finishes.
				currentChild.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
			postInvalidate();
		}
	}
	
	public void closeSlider(){
		if(currentChild != null){
			closeItem();
		}
	}
	
	public void setNeedResetHeight(boolean r){
		needResetHeight = r;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the MeasureSpec size bits, and AT_MOST makes the list
		// measure all rows to its full height.
		heightMeasureSpec = needResetHeight ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
