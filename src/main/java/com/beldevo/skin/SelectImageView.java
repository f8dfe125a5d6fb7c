package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.ClickCallback;

/**
 * An image button that reports taps to a ClickCallback with its view id. While not allowed it is
 * dimmed and ignores taps; reset() allows it again and clears its selected state.
 */
public class SelectImageView extends ImageView {
    private ClickCallback callback = null;
    private boolean allowed = true;

    public SelectImageView(Context context) {
        this(context, null);
    }

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allowed && isEnabled() && callback != null) {
                    callback.onItemClick(getId());
                }
            }
        });
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
        setAlpha(allowed ? 1.0f : 0.4f);
    }

    public void reset() {
        setSelected(false);
        setAllowed(true);
    }

    public void setSelectedState(boolean selected) {
        setSelected(selected);
    }
}
