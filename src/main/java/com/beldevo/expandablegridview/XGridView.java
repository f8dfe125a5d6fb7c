package com.beldevo.expandablegridview;

import android.content.Context;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, for a grid inside a scrolling list: it does not scroll
 * itself.
 */
public class XGridView extends GridView {

    public XGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
