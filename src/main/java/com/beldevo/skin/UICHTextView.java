package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that is switched on and off by taps; on, it is drawn selected.
 */
public class UICHTextView extends TextView {
    private boolean checked = false;

    public UICHTextView(Context context) {
        super(context);
    }

    public UICHTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeState() {
        checked = !checked;
        setSelected(checked);
    }
}
