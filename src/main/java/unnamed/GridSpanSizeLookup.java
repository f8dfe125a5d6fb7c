package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Lets headers and footers span the full grid width while each child takes a single cell.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{
    protected SectionedRecyclerAdapter<?, ?, ?> adapter = null;
    protected GridLayoutManager layoutManager = null;

    public GridSpanSizeLookup(SectionedRecyclerAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // return whole number of spans when an item in recycler
        // view is header or footer view
        return adapter.isHeader(position) || adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
    }
}
