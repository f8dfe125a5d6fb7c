/*
 * Image check box whose selected flag and picture are always changed together through showState,
 * starting unselected. A tap flips the state and then reports the new value to the listener if one
 * is set. select and unselect set the state silently, so state set from code never triggers the
 * callback.
 */
package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import video.dvc.connect.R;

/**
 * A check box image. A tap flips the selection and tells the OnSelectListener the new state;
 * select() and unselect() set the state without telling it.
 */
public class ClickImageView extends ImageView {
    private OnSelectListener listener = null;

    public interface OnSelectListener {
        void onSelect(View view, boolean selected);
    }

    public ClickImageView(Context context) {
        this(context, null);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showState(!isSelected());
                if (listener != null) {
                    // isSelected is read after showState, so the listener receives the new state,
                    // not the old one.
                    listener.onSelect(ClickImageView.this, isSelected());
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void select() {
        showState(true);
    }

    public void unselect() {
        showState(false);
    }

    /**
     * The only place the state changes, keeping the selected flag and the checked_on or
     * checked_off image in step.
     */
    private void showState(boolean selected) {
        setSelected(selected);
        setImageResource(selected ? R.drawable.checked_on : R.drawable.checked_off);
    }
}
