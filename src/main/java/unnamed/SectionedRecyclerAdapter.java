package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Turns groups of children into a flat list of adapter positions: a header, its children, then an
 * optional footer. The position tables are rebuilt from the abstract counts whenever the data
 * changes.
 */
public abstract class SectionedRecyclerAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each table has one slot per adapter position and all four are rebuilt together by refresh().
     */
    private int[] groupIndexes = null;     // list of group indexes in Positions array
    private int[] childIndexes = null;     // list of child indexes in Positions array
    private boolean[] headerFlags = null;  // list of header flags in Positions array
    private boolean[] footerFlags = null;

    //cached item count after last update
    private int itemCount = 0;

    protected abstract int getGroupCount();
    protected abstract int getChildCount(int groupIndex);
    protected abstract boolean hasFooter(int groupIndex);
    protected abstract H createHeaderViewHolder(ViewGroup viewGroup, int viewType);
    protected abstract F createFooterViewHolder(ViewGroup viewGroup, int viewType);
    protected abstract VH createChildViewHolder(ViewGroup viewGroup, int viewType);
    protected abstract void bindFooterViewHolder(F viewHolder, int groupIndex, int position);
    protected abstract void bindHeaderViewHolder(H titleViewHolder, int groupIndex, int position);
    protected abstract void bindChildViewHolder(VH viewHolder, int groupIndex, int childIndex, int position);
    /**
     * Default view types: header -1, footer -2 and child -3. Overrides must keep header and footer
     * types distinct from child types, or onCreateViewHolder builds the wrong holder.
     */
    protected int getChildViewType(int groupIndex, int childIndex) { return -3; }

    protected int getHeaderViewType(int groupIndex) { return -1; }
    protected int getFooterViewType(int groupIndex) { return -2; }
    protected boolean isHeaderViewType(int viewType) { return viewType == -1; }
    protected boolean isFooterViewType(int viewType) { return viewType == -2; }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return isHeaderViewType(viewType) ? createHeaderViewHolder(parent, viewType) :
                (isFooterViewType(viewType) ? createFooterViewHolder(parent, viewType) : createChildViewHolder(parent, viewType));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tables must already cover this position; only notifyDataSetChanged rebuilds them,
        // and single notifyItem calls do not.
        int groupIndex = groupIndexes[position];
        int childIndex = childIndexes[position];
        if (isHeader(position))
        {
            bindHeaderViewHolder((H)holder , groupIndex , position);
        }
        else if(isFooter(position))
        {
            bindFooterViewHolder((F)holder , groupIndex , position);
        }
        else
        {
            bindChildViewHolder((VH)holder , groupIndex , childIndex ,position );
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type can be asked for before the adapter is attached, so the tables are built
        // then if they are missing.
        if (groupIndexes == null) {
            refresh();
        }
        int groupIndex = groupIndexes[position];
        int childIndex = childIndexes[position];
        return isHeader(position) ?
                getHeaderViewType(groupIndex) :
                isFooter(position) ?
                        getFooterViewType(groupIndex) :
                        getChildViewType(groupIndex, childIndex);
    }

    @Override
    public int getItemCount() {
        // Returns the count cached at the last refresh, not a live count, so a data change must be
        // followed by notifyDataSetChanged.
        return itemCount;
    }

    public SectionedRecyclerAdapter()
    {
        super();
        // Registered in the constructor so that every notifyDataSetChanged rebuilds the position
        // tables.
        registerAdapterDataObserver(new DataObserver());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        refresh(); // initial calculation of positions is done as soon as the adapter is attached
    }


    private void refresh()
    {
        // count items and reallocate arrays
        itemCount = countItems();
        allocateArrays(itemCount);
        // fill header/footer flags depending on if position is a child, a header or a footer, also set indexes of corresponding groups.
        buildPositions();
    }


    /**
     * counts total number of items in all sections
     *
     * @return total number of items in all sections
     */
    private int countItems()
    {
        int count = 0;
        int numberOfGroups = getGroupCount();
        for (int i = 0; i < numberOfGroups; i++) {
            // For example, groups with 3 and 0 children and no footers give (3+1)+(0+1)=5
            // positions.
            count += (getChildCount(i) + 1 + (hasFooter(i)?1:0)); // 1 for group header view
        }
        return count;
    }

    private void buildPositions()
    {
        int currentPosition = 0;
        int groupCount = getGroupCount();

        // each group takes one header position, then one position per child, then an optional footer position
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++)
        {
            // Headers and footers store child index 0, which is never read for them.
            setPosition(currentPosition, true, false, groupIndex, 0);
            currentPosition++;
            int itemCount = getChildCount(groupIndex);
            for (int i = 0; i < itemCount; i++)
            {
                setPosition(currentPosition, false, false, groupIndex, i);
                currentPosition++;
            }
            if(hasFooter(groupIndex))
            {
                setPosition(currentPosition, false, true, groupIndex, 0);
                currentPosition++;
            }
        }
    }


    /**
     * Reallocated on each refresh rather than reused, because the item count may have changed.
     */
    private void allocateArrays(int size) {
        groupIndexes = new int[size];
        childIndexes = new int[size];
        headerFlags = new boolean[size];
        footerFlags = new boolean[size];
    }

    private void setPosition(int position, boolean header, boolean footer, int groupIndex, int childIndex) {
        headerFlags[position] = header;
        footerFlags[position] = footer;
        groupIndexes[position] = groupIndex;
        childIndexes[position] = childIndex;
    }

    public boolean isHeader(int position) {
        if (headerFlags == null) refresh();
        return headerFlags[position];
    }

    public boolean isFooter(int position) {
        if(footerFlags == null) refresh();
        return footerFlags[position];
    }

    /**
     * Reacts only to onChanged; range and move notifications do not recalculate the positions.
     */
    class DataObserver extends RecyclerView.AdapterDataObserver
    {
        @Override
        public void onChanged() {
            refresh(); // when data in adapter changes, positions array must be recalculated
        }
    }
}
