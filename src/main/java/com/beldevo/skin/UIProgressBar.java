/*
 * Builds an indeterminate spinner in code by wrapping the progressbar1 drawable in a
 * RotateDrawable that turns through a full 360 degrees about its centre. The ProgressBar animates
 * the rotation by stepping the drawable's level while it is shown.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import video.dvc.connect.R;

/**
 * The app's busy spinner: an indeterminate ProgressBar turning the progressbar1 image.
 */
public class UIProgressBar extends ProgressBar {

    public UIProgressBar(Context context) {
        this(context, null);
    }

    public UIProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        RotateDrawable spinner = new RotateDrawable();
        spinner.setDrawable(context.getResources().getDrawable(R.drawable.progressbar1));
        spinner.setFromDegrees(0f);
        spinner.setToDegrees(360f);
        spinner.setPivotX(0.5f);
        spinner.setPivotY(0.5f);
        setIndeterminate(true);
        setIndeterminateDrawable(spinner);
    }
}
