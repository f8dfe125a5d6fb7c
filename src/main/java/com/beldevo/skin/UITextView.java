package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view the skin layouts declare (the device manager rows).
 */
public class UITextView extends TextView {

    public UITextView(Context context) {
        super(context);
    }

    public UITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
