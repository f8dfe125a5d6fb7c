/*
 * Shows every item of a ListAdapter as a child of one horizontal LinearLayout inside a scroll view
 * with its scroll bar hidden. All item views are built at once, not on demand. Each setAdapter
 * call, and each change or invalidation the adapter signals, removes all children and asks the
 * adapter for a fresh view per item. Passing null as the convert view means no view is reused.
 */
package com.beldevo.skin;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways: one view per adapter item, rebuilt when the
 * adapter's data change.
 */
public class HorizontialListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontialListView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer moves to the new adapter, so the old one can no longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    private void fillRow() {
        row.removeAllViews();
        // With no adapter the row stays empty.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row is passed as parent so the adapter can build layout params for it.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
