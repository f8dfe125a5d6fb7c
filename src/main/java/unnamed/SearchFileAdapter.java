/*
 * Shows search results as media files grouped under title rows in a sectioned RecyclerView, with
 * no selection mode. The base class turns getGroupCount and getChildCount into flat positions, and
 * the bind methods fill each header with its group title and each child with its label, thumbnail
 * and play icon. Tapping a child opens that one file in the viewer, with the group title added to
 * its caption. setGroups, removeItem and clear edit the group list and call notifyDataSetChanged,
 * which makes the base class rebuild its position tables.
 */
package unnamed;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldevo.network.BigImageActivity;

import java.util.ArrayList;

import unnamed.FileGroup.FileItem;
import video.dvc.connect.R;

public class SearchFileAdapter extends SectionedRecyclerAdapter<SearchTitleViewHolder, SearchMediaViewHolder, RecyclerView.ViewHolder> {


    /**
     * Public and mutable, so the count and lookup methods guard against null and out-of-range
     * indexes.
     */
    public ArrayList<FileGroup> groups = new ArrayList<FileGroup>();

    private Context context;
    private LayoutInflater inflater;

    /**
     * The adapter starts with an empty list; results arrive through setGroups.
     */
    public SearchFileAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getGroupCount() {
        return ListUtils.isEmpty(groups) ? 0 : groups.size();
    }

    @Override
    protected int getChildCount(int groupIndex) {
        FileGroup group = getGroup(groupIndex);
        // A group with a null or empty child list counts as zero children, leaving just its title
        // row.
        return (group != null && !ListUtils.isEmpty(group.children)) ? group.children.size() : 0;
    }

    @Override
    protected boolean hasFooter(int groupIndex) {
        return false;
    }

    @Override
    protected SearchTitleViewHolder createHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        return createTitleViewHolder(viewGroup, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    protected SearchMediaViewHolder createChildViewHolder(ViewGroup viewGroup, int viewType) {
        return createImageViewHolder(viewGroup, viewType);
    }


    protected SearchTitleViewHolder createTitleViewHolder(ViewGroup viewGroup, int viewType) {
        return new SearchTitleViewHolder(inflater.inflate(R.layout.search_file_title_item, viewGroup, false));
    }

    protected SearchMediaViewHolder createImageViewHolder(ViewGroup viewGroup, int viewType) {
        return new SearchMediaViewHolder(inflater.inflate(R.layout.search_file_img_item, viewGroup, false));
    }

    @Override
    protected void bindHeaderViewHolder(SearchTitleViewHolder titleViewHolder, int groupIndex, final int position) {
        final FileGroup group = getGroup(groupIndex);
        // Only the title is bound; there is no tick icon or click handler on result headers.
        if (group != null) titleViewHolder.titleText.setText(group.title);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int groupIndex, int position) {
    }

    @Override
    protected void bindChildViewHolder(SearchMediaViewHolder imageViewHolder, final int groupIndex, final int childIndex, final int position) {
        // getChild returns null for an out-of-range index, and the else branch then hides the
        // cell.
        final FileItem item = getChild(groupIndex, childIndex);
        if (item != null) {
            imageViewHolder.itemView.setVisibility(View.VISIBLE);
            imageViewHolder.dateText.setText(item.label);
            ListUtils.loadThumbnail(item.path, imageViewHolder.imageView);
            if (ListUtils.isVideo(item.path)) {
                imageViewHolder.playIcon.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.playIcon.setVisibility(View.GONE);
            }

            // Safe to dereference here, because a non-null item from getChild means getGroup found
            // the group.
            final String groupTitle = getGroup(groupIndex).title;
            imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every "(" in the label gets the group title inserted after it; "a(b)" in
                    // group "T" becomes "a(T b)".
                    String txt = item.label.replace("(", "(" + groupTitle + " ");
                    BigImageActivity.startImage(context, item.path, txt, false);
                }
            });

        } else {
            // INVISIBLE keeps the cell's space in the layout instead of collapsing it.
            imageViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    public FileGroup getGroup(int groupIndex) {
        // This bounds check is why the bind methods can treat null as "nothing at this index".
        if ((!ListUtils.isEmpty(groups)) && (groupIndex > -1) && (groups.size() > groupIndex)) {
            return groups.get(groupIndex);
        }
        return null;
    }

    public FileItem getChild(int groupIndex, int childIndex) {
        FileGroup group = getGroup(groupIndex);
        if (group != null && !ListUtils.isEmpty(group.children) && (childIndex > -1) && (group.children.size() > childIndex)) {
            return group.children.get(childIndex);
        }
        return null;
    }

    public void setGroups(ArrayList<FileGroup> groups) {
        // The held list is cleared and refilled in place, so the caller's list is copied, not
        // kept.
        this.groups.clear();
        if (!ListUtils.isEmpty(groups)) this.groups.addAll(groups);
        // This fires the base class's data observer, which recounts items and rebuilds positions.
        notifyDataSetChanged();
    }

    /**
     * 删除特定的条目
     */
    public void removeItem(String path) {
        // A null or empty path returns without scanning or redrawing.
        if (ListUtils.isEmpty(path)) return;

        for (int i = 0; i < groups.size(); i++) {
            ArrayList<FileItem> items = groups.get(i).children;
            if (!ListUtils.isEmpty(items)) {
                for (int j = 0; j < items.size(); j++) {
                    FileItem item = items.get(j);
                    if (item != null && path.equals(item.path)) {
                        // Only the first matching item is removed; the method returns right after
                        // it.
                        items.remove(j);
                        // A group that loses its last child is dropped, so its title row goes with
                        // it.
                        if (ListUtils.isEmpty(items)) groups.remove(i);
                        // A full refresh is used because the item count changed, and the base
                        // class rebuilds its positions only on onChanged.
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    public void clear() {
        // The list is emptied in place, so getGroupCount returns 0 and the refresh leaves no rows.
        groups.clear();
        notifyDataSetChanged();
    }
}
