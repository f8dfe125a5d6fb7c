/*
 * Extends the library wheel so that callers can set how many rows show. Each item change goes to
 * the base class first, then to every listener added here.
 */
package com.beldevo.network;

import android.content.Context;

import java.util.ArrayList;

/**
 * The picker wheel with a set number of visible rows and listeners told of each change.
 */
public class WheelView extends com.beldevo.timelib.WheelView {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
    }

    /**
     * Writes the inherited row count and requests a layout so that the new count takes effect.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // No duplicate check, so a listener added twice is called twice per change.
        changingListeners.add(listener);
    }

    @Override
    protected void onItemChanged(int oldItem, int newItem) {
        super.onItemChanged(oldItem, newItem);
        // Listeners run in the order they were added.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldItem, newItem);
        }
    }
}
