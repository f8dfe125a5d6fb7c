/*
 * Shows media files grouped under title rows in a sectioned RecyclerView, with an optional
 * multi-select mode. The base class maps each flat position to a header or a child through
 * getGroupCount and getChildCount. The bind methods draw tick icons from the checked flags stored
 * on FileGroup and FileItem. A pendingAnimation flag, set by the click handlers, makes the next
 * bind play the shared bounce animation once and then clears it. Tapping a row opens a viewer with
 * a list built by collectImages, and tapping a tick goes to onChildClick or onGroupClick, which
 * keep group and child flags in step and notify the SelectionListener. Bulk changes (setGroups,
 * removeItem, deleteSelected, selectAll) edit the lists and then call notifyDataSetChanged, so the
 * base class rebuilds its position tables.
 */
package unnamed;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

import com.beldevo.network.BigImageActivity;

import java.util.ArrayList;

import unnamed.FileGroup.FileItem;
import video.dvc.connect.R;

public class FileManagerAdapter extends SectionedRecyclerAdapter<SelectableViewHolder, FileViewHolder, RecyclerView.ViewHolder> {

    public interface SelectionListener {
        void onSelectionChanged(boolean selected);
    }

    /**
     * Public and mutable, so other code can replace or edit it; the count and lookup methods
     * therefore guard against null and out-of-range indexes.
     */
    public ArrayList<FileGroup> groups = new ArrayList<FileGroup>();

    private Context context;
    private SelectionListener selectionListener;
    /**
     * Read only while binding; setSelectMode changes it and redraws every row so the tick icons
     * show or hide together.
     */
    private boolean selectMode       = false;    //是否是多选模式
    private LayoutInflater inflater;
    /**
     * One animation instance is shared by every header and child icon that needs to bounce.
     */
    private ScaleAnimation bounceAnimation;

    /**
     * A non-empty list is adopted by reference, so later edits by setGroups, removeItem and
     * deleteSelected change the caller's list; a null or empty argument leaves the adapter's own
     * empty list in place.
     */
    public FileManagerAdapter(Context context, ArrayList<FileGroup> groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Must run before any bind, because the bind methods start bounceAnimation without
        // checking it for null.
        initAnimation();
        if (!ListUtils.isEmpty(groups)) this.groups = groups;
    }

    @Override
    protected int getGroupCount() {
        return ListUtils.isEmpty(groups) ? 0 : groups.size();
    }

    public boolean isEmpty() {
        return getGroupCount() == 0;
    }

    @Override
    protected int getChildCount(int groupIndex) {
        FileGroup group = getGroup(groupIndex);
        return (group != null && !ListUtils.isEmpty(group.children)) ? group.children.size() : 0;
    }

    @Override
    protected boolean hasFooter(int groupIndex) {
        return false;
    }

    @Override
    protected SelectableViewHolder createHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        return createTitleViewHolder(viewGroup, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    protected FileViewHolder createChildViewHolder(ViewGroup viewGroup, int viewType) {
        return createImageViewHolder(viewGroup, viewType);
    }

    protected SelectableViewHolder createTitleViewHolder(ViewGroup viewGroup, int viewType) {
        return new SelectableViewHolder(inflater.inflate(R.layout.file_manager_title_item, viewGroup, false));
    }

    protected FileViewHolder createImageViewHolder(ViewGroup viewGroup, int viewType) {
        return new FileViewHolder(inflater.inflate(R.layout.file_manager_img_item, viewGroup, false));
    }

    @Override
    protected void bindHeaderViewHolder(SelectableViewHolder titleViewHolder, int groupIndex, final int position) {
        // getGroup returns null for an index outside the list, and the header is then left as it
        // was.
        final FileGroup group = getGroup(groupIndex);
        if (group != null) {
            titleViewHolder.titleText.setText(group.title);

            if (selectMode) {
                titleViewHolder.selectAllIcon.setVisibility(View.VISIBLE);
                if (group.checked) {
                    titleViewHolder.selectAllIcon.setImageResource(R.drawable.tick_on);
                    // The flag is cleared as soon as the animation starts, so a later rebind of
                    // the same row does not bounce again.
                    if (group.pendingAnimation) {
                        titleViewHolder.selectAllIcon.startAnimation(bounceAnimation);
                        group.pendingAnimation = false;
                    }
                } else {
                    titleViewHolder.selectAllIcon.setImageResource(R.drawable.tick_off);
                }
                // The listener is set again on each bind and holds the position and group from
                // that bind; onGroupClick uses this position as the header's own position.
                titleViewHolder.selectAllIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGroupClick(position, group);
                    }
                });

            } else {
                titleViewHolder.selectAllIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int groupIndex, int position) {
    }

    @Override
    protected void bindChildViewHolder(FileViewHolder imageViewHolder, final int groupIndex, final int childIndex, final int position) {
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

            if (selectMode) {
                imageViewHolder.selectIcon.setVisibility(View.VISIBLE);
                if (item.checked) {
                    imageViewHolder.selectIcon.setImageResource(R.drawable.checked_on);
                    // The flag is set by onChildClick or onGroupClick and is used here only when
                    // the item is ticked.
                    if (item.pendingAnimation) {
                        imageViewHolder.selectIcon.startAnimation(bounceAnimation);
                        item.pendingAnimation = false;
                    }
                } else {
                    imageViewHolder.selectIcon.setImageResource(R.drawable.checked_off);
                }
            } else {
                imageViewHolder.selectIcon.setVisibility(View.GONE);
            }

            // A row tap opens the viewer in either mode; only the tick icon changes the selection.
            imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ImageEntry> entries = new ArrayList<ImageEntry>();
                    // startIndex is 1-based (see collectImages), and 0 means the target was not
                    // collected.
                    int startIndex = collectImages(item, entries);
                    BigImageActivity.startImages(context, entries, startIndex);
                }
            });
            imageViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildClick(position, item, groupIndex, childIndex);
                }
            });

        } else {
            // INVISIBLE rather than GONE keeps the cell's space in the layout.
            imageViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 把选中的图片放入ArrayList
     * 如果没有选中的组， 则把所有图片放入列表
     *
     * @return 目标图片加入后列表的长度
     */
    private int collectImages(FileItem target, ArrayList<ImageEntry> entries) {
        // A null list gives 0, the same result as a target that is not collected.
        if (entries == null) return 0;

        int index = 0;
        int groupCount = groups.size();
        // noneChecked looks only at the group flags, so when no group is ticked every child is
        // collected, even if some children are ticked one by one.
        boolean no_child_checked = noneChecked();

        for (int i = 0; i < groupCount; i++) {
            ArrayList<FileItem> children = groups.get(i).children;
            if (!ListUtils.isEmpty(children)) {
                int childCount = children.size();
                for (int j = 0; j < childCount; j++) {
                    FileItem child = children.get(j);
                    // Example: two groups of three children, no group ticked, and the target is
                    // the second child of the second group; all six are collected and index ends
                    // at 5.
                    if (child == target || child.checked || no_child_checked) {
                        ImageEntry entry = new ImageEntry();
                        entry.path = child.path;
                        entry.groupIndex = i;
                        entry.childIndex = j;
                        // Every "(" in the label gets the group title inserted after it; the label
                        // "a(b)" in group "T" becomes "a(T b)".
                        entry.description = child.label.replace("(", "(" + groups.get(i).title + " ");
                        entries.add(entry);
                        // The size is read after the add, so index is 1-based; if the target is
                        // the first entry collected, index is 1.
                        if (child == target) index = entries.size();
                    }
                }
            }
        }

        return index;
    }

    private void initAnimation() {
        // The icon grows from 70% to full size in both axes, pivoting on its own center (0.5 of
        // its width and height).
        bounceAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The 500 ms run uses BounceInterpolator, so the icon overshoots and settles instead of
        // growing evenly.
        bounceAnimation.setDuration(500);
        bounceAnimation.setInterpolator(new BounceInterpolator());
    }

    public FileGroup getGroup(int groupIndex) {
        // This bounds check is why the bind methods can treat a null result as "nothing at this
        // index".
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
        // The held list is cleared and refilled in place instead of being replaced, so the
        // reference given to the constructor stays the one in use.
        this.groups.clear();
        if (!ListUtils.isEmpty(groups)) this.groups.addAll(groups);
        // This fires the base class's data observer, which recounts items and rebuilds the
        // position tables before the next layout.
        notifyDataSetChanged();
    }

    public boolean hasChecked() {
        // Unlike isAllSelected and noneChecked, this method also looks at each child's flag, so a
        // single ticked child is enough to return true.
        for (int i = groups.size() - 1; i >= 0; i--) {
            FileGroup group = groups.get(i);
            if (group != null) {
                if (group.checked) {
                    return true;
                }
                if (group.children != null) {
                    for (int j = group.children.size() - 1; j >= 0; j--) {
                        FileItem item = group.children.get(j);
                        if (item.checked) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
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
                    // Only the first item whose path matches is removed; the method returns right
                    // after it.
                    if (item != null && path.equals(item.path)) {
                        items.remove(j);
                        // When the last child goes, the group goes too, so no title row is left
                        // with nothing under it.
                        if (ListUtils.isEmpty(items)) groups.remove(i);
                        // A full refresh is needed because the item count changed, and the base
                        // class rebuilds its positions only through onChanged.
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 删除选中的图片，如果选中了标题则删除组内图片
     */
    public void deleteSelected() {
        // Walking backwards lets groups.remove(i) run without shifting the groups that have not
        // been visited yet.
        for (int i = groups.size() - 1; i >= 0; i--) {
            FileGroup group = groups.get(i);
            if (group != null) {
                // For a ticked group, every child's file is deleted and the whole group is
                // dropped; this loop reads group.children without a null check, so a ticked group
                // needs a non-null list.
                if (group.checked) {
                    for (FileItem item : group.children) {
                        ListUtils.deleteFile(item.path);
                    }
                    groups.remove(i);
                } else {
                    if (group.children != null) {
                        // Children are walked backwards for the same reason, because remove(j)
                        // shifts only the later indexes.
                        for (int j = group.children.size() - 1; j >= 0; j--) {
                            FileItem item = group.children.get(j);
                            if (item != null && item.checked) {
                                ListUtils.deleteFile(item.path);
                                group.children.remove(j);
                            }
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // Because isAllSelected looks only at group flags, an empty group list counts as all
        // selected, and the toggle then clears the selection.
        if (isAllSelected()) {
            selectAll(false);
        } else {
            selectAll(true);
        }
    }

    public boolean isAllSelected() {
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            FileGroup group = groups.get(i);
            // Each group here must be non-null, unlike in selectAll, which skips null groups.
            if (!group.checked) return false;
        }
        return true;
    }

    private boolean noneChecked() {
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            FileGroup group = groups.get(i);
            if (group.checked) return false;
        }
        return true;
    }

    public void selectAll(boolean select) {
        int count = groups.size();
        for (int i = 0; i < count; i++) {
            FileGroup group = groups.get(i);
            if (group == null) continue;

            // The group flag and every child flag are set to the same value, keeping the two
            // levels in step.
            group.checked = select;
            if (group.children != null) {
                int childCount = group.children.size();
                for (int j = 0; j < childCount; j++) {
                    group.children.get(j).checked = select;
                }
            }
        }
        // No pendingAnimation is set here, so a bulk select redraws without bouncing.
        notifyDataSetChanged();
    }

    private void onChildClick(int position, FileItem item, int groupIndex, int childIndex) {
        // The group is dereferenced below without a check, so groupIndex must still be valid when
        // the tick is tapped.
        FileGroup group = getGroup(groupIndex);
        boolean checked = !item.checked;
        item.checked = checked;

        boolean all_checked = true;
        int child_count = group.children.size();

        // When a child is ticked, the scan finds out whether it completed its group; the first
        // unticked sibling ends it and clears the group flag.
        if (checked) {
            item.pendingAnimation = true;
            for (int i = 0; i < child_count; i++) {
                FileItem child = group.children.get(i);
                if (!child.checked) {
                    all_checked = false;
                    group.checked = false;
                    break;
                }
            }

            if (all_checked) {
                group.checked = true;
                group.pendingAnimation = true;
                // The header sits childIndex + 1 rows above this child: with the header at 5, the
                // child with index 2 is at 8, and 8 - 3 = 5; child_count + 1 rows covers the
                // header and every child.
                notifyItemRangeChanged(position - (childIndex + 1), child_count + 1);
            } else {
                // Only this child's row is redrawn, because the group stays unticked.
                notifyItemChanged(position);
            }
        } else {
            // Unticking any child always unticks its group, so the header is redrawn with the
            // children.
            group.checked = false;
            group.pendingAnimation = false;
            item.pendingAnimation = false;
            notifyItemRangeChanged(position - (childIndex + 1), child_count + 1);
        }

        // The listener gets the new state of the item just tapped, not whether anything is still
        // selected; hasChecked answers that.
        if (selectionListener != null) selectionListener.onSelectionChanged(checked);
    }

    private void onGroupClick(int position, FileGroup group) {
        if (group == null) return;

        boolean check = !group.checked;
        group.checked = check;
        // The group's icon is set to bounce only when it becomes ticked.
        if (check) group.pendingAnimation = true;

        int count = group.children.size();
        for (int i = 0; i < count; i++) {
            FileItem item = group.children.get(i);
            // Only children that were unticked before this tap get the flag, so children that were
            // already ticked do not bounce again when the whole group is ticked.
            if (!item.checked) item.pendingAnimation = true;
            item.checked = check;
        }

        // position is the header's own position, so count + 1 rows redraw the header and all of
        // its children.
        notifyItemRangeChanged(position, count + 1);
        if (selectionListener != null) selectionListener.onSelectionChanged(check);
    }


    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns notifications off.
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }


}
