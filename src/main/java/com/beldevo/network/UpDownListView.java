/*
 * Turns a ListView's scroll callbacks into up-or-down notifications. The list registers itself as
 * its own scroll listener, compares the first visible position and the top offset of its first
 * child with the values saved on the previous callback, and tells the ScrollListener set through
 * setOnScrollChanged which way the content moved.
 */
package com.beldevo.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class UpDownListView extends ListView implements AbsListView.OnScrollListener {

	public int lastTop = 0;
	public int lastFirstItem = 0;
	private ScrollListener listener;

	public UpDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.registerScrollListener();
	}

	public UpDownListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	private void registerScrollListener() {
		// The view registers itself, so a later setOnScrollListener call by other code would
		// replace it and stop the direction reports.
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (listener != null) {
			View c = view.getChildAt(0);
			// An empty list has no first child, so its top counts as 0.
			int top = c == null ? 0 : c.getTop();

			int[] status = { -1 };// -1 not moved, 2 up, 1 down

			// Position changes take precedence; the top offset decides only when the first visible
			// item is the same, e.g. top going from -10 to -40 counts like a higher first item and
			// reports false.
			if (firstVisibleItem > this.lastFirstItem) {
				status[0] = 1;
			} else if (firstVisibleItem < this.lastFirstItem) {
				status[0] = 2;
			} else if (top < this.lastTop) {
				status[0] = 1;
			} else if (top > this.lastTop) {
				status[0] = 2;
			}

			// Saved on every callback with a listener set, so the next comparison uses only the
			// most recent scroll step.
			this.lastFirstItem = firstVisibleItem;
			this.lastTop = top;

			// No callback is made when neither position nor offset changed.
			if (status[0] == 2) {
				listener.onScrollDirection(true);
			} else if (status[0] == 1) {
				listener.onScrollDirection(false);
			}
		}
	}

	public abstract static class ScrollListener {
		/**
		 * list view scroll up
		 */
		public abstract void onScrollDirection(boolean up);
	}

	public void setOnScrollChanged(ScrollListener listener) {
		this.listener = listener;
	}
}
