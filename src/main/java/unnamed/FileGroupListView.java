/*
 * Shows groups of files as a list whose groups all stay expanded. Each group has a header row with
 * a title, a check box and a divider, and each child row packs two cells in portrait or three in
 * landscape, each cell with a thumbnail, a label and a check mark. computeSizes turns the screen
 * size into pixel sizes once, in initAdapter, and the inner adapter reads those shared fields
 * whenever it builds a header or a row. Selection lives in the checked and pendingAnimation flags
 * of FileGroup and item objects, which the outer list and the adapter's copy share. Taps on a
 * title or a check mark change those flags through toggleGroup or toggleChild, which push the list
 * back through setGroups so the adapter redraws and plays a bounce once for each newly checked
 * mark.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

@SuppressLint("NewApi")
public class FileGroupListView extends ListSupport
{

    /**
     * Created only by initAdapter; until then setGroups does nothing.
     */
    private FileGroupAdapter adapter;
    /**
     * Master list that the toggle methods read and change. It must be assigned before initAdapter,
     * whose adapter copies the element references, so both lists point at the same FileGroup
     * objects.
     */
    ArrayList<FileGroup> groups;
    /**
     * These pixel sizes are filled in by computeSizes and read by the adapter when it lays out
     * headers and rows; they are not computed again when views are rebuilt.
     */
    private int margin;
    private int cellWidth;
    private int cellHeight;
    private int halfMargin;
    private int groupHeight;
    private int checkSize;
    private int innerPadding;
    private int titleHeight;
    private int playIconSize;
    /**
     * True gives three cells per row, false gives two; getChild, getChildrenCount and getChildView
     * all branch on it, so it has to match the row views in use.
     */
    private boolean landscape;
    private boolean stopped;
    private int columns;
    private int screenWidth;
    /**
     * One scale animation shared by headers and cells, created by whichever binding needs it
     * first.
     */
    private ScaleAnimation checkAnimation;

    public void setStop(boolean b)
    {
        stopped = b;
    }

    /**
     * Scales each size from a reference layout to the real screen: short-side sizes use a 640 base
     * and long-side sizes use an 1136 base, so the height is used for short-side values in
     * landscape and the width in portrait.
     */
    private void computeSizes()
    {
        landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape)
        {
            // Margin is doubled from halfMargin, so it is always even and halfMargin is exactly
            // half of it.
            halfMargin = AppConfig.screenHeight * Dimens.listMargin / 640 / 2;
            margin = halfMargin * 2;
            screenWidth = AppConfig.screenWidth;
            groupHeight = AppConfig.screenWidth * Dimens.groupTitleHeight / 1136;
            checkSize = AppConfig.screenHeight * Dimens.checkIconSize / 640;
            playIconSize = AppConfig.screenHeight * Dimens.playIconSize / 640;
            // Three cells share the width with four margins; with screenWidth 1136 and margin 20,
            // cellWidth = (1136 - 80) / 3 = 352 and cellHeight = 352 * 7 / 10 = 246.
            cellWidth = (screenWidth - margin * 4) / 3;
            cellHeight = cellWidth * 7 / 10;
            columns = 3;
            innerPadding = AppConfig.screenHeight * (Dimens.listMargin / 2) / 640;
            titleHeight = AppConfig.screenWidth * 40 / 1136;
        }
        else
        {
            halfMargin = AppConfig.screenWidth * Dimens.listMargin / 640 / 2;
            margin = halfMargin * 2;
            screenWidth = AppConfig.screenWidth;
            groupHeight = AppConfig.screenHeight * Dimens.groupTitleHeight / 1136;
            checkSize = AppConfig.screenWidth * Dimens.checkIconSize / 640;
            playIconSize = AppConfig.screenWidth * Dimens.playIconSize / 640;
            // Two cells share the width with three margins; with screenWidth 640 and margin 20,
            // cellWidth = (640 - 60) / 2 = 290 and cellHeight = 290 * 7 / 10 = 203.
            cellWidth = (screenWidth - margin * 3) / 2;
            cellHeight = cellWidth * 7 / 10;
            columns = 2;
            innerPadding = AppConfig.screenWidth * (Dimens.listMargin / 2) / 640;
            titleHeight = AppConfig.screenHeight * 40 / 1136;
        }
    }

    /**
     * Sizes are computed before the adapter is made, so the first views it builds already use
     * them; groups must be set by this point.
     */
    public void initAdapter()
    {
        computeSizes();
        adapter = new FileGroupAdapter(this.getContext(),groups);
        this.setAdapter(adapter);
        // Every group is expanded up front, and the group click listener below keeps them that
        // way.
        for (int i = 0; i < adapter.getGroupCount(); i++)
        {
            expandGroup(i);
        }
        // Returning true consumes the header click, so the list never expands or collapses a group
        // by itself; selection is done by the title's own listener in getGroupView.
        setOnGroupClickListener(new OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                return true;
            }
        });
        // Removes the expand arrow, since groups cannot be collapsed.
        this.setGroupIndicator(null);
    }

    /**
     * Sets every group and every item to the same state, for example all selected or none, without
     * flagging any animation, then rebinds through setGroups.
     */
    public void setdelChildListChecked(boolean isShowAll)
    {
        for (int i = 0, length = groups.size(); i < length; i++)
        {
            groups.get(i).checked = isShowAll;
            for (int j = 0, childLength = groups.get(i).children.size(); j < childLength; j++)
            {
                groups.get(i).children.get(j).checked = isShowAll;
            }
        }
        setGroups(groups);
    }

    /**
     * Has no effect before initAdapter. The adapter copies the list, then each group is expanded
     * again because the new list may hold groups that were not expanded before.
     */
    public void setGroups(ArrayList<FileGroup> groups)
    {
        if (adapter != null)
        {
            adapter.setGroups(groups);
            for (int i = 0; i < adapter.getGroupCount(); i++)
            {
                expandGroup(i);
            }
        }
    }

    /**
     * Flips the group and forces every item in it to the new state; an index outside the list is
     * ignored. The group is flagged for animation only when it turns on, and each item is flagged
     * when it was off before the flip; the adapter animates only flags that end up checked.
     */
    private void toggleGroup(int index)
    {
        if (index < groups.size() && index >= 0)
        {
            FileGroup group = groups.get(index);
            boolean isChecked = group.checked;
            if (!isChecked)
            {
                group.pendingAnimation = true;
            }
            isChecked = !isChecked;
            group.checked = isChecked;
            groups.set(index, group);
            for (int i = 0, length = groups.get(index).children.size(); i < length; i++)
            {
                if (!groups.get(index).children.get(i).checked)
                {
                    groups.get(index).children.get(i).pendingAnimation = true;
                }
                groups.get(index).children.get(i).checked = isChecked;
            }
            // Rebinding through setGroups makes the adapter redraw with the new flags.
            setGroups(groups);
        }
    }

    /**
     * Flips one item, then sets the group checked only if all of its items are checked. Example:
     * with two of three items checked, checking the third makes the group checked, and because it
     * was unchecked before, the header gets pendingAnimation too. Unchecking any item clears the
     * group without animation. Indexes come from a bound cell and are not range-checked here.
     */
    private void toggleChild(int groupIndex, int childIndex)
    {
        boolean isChecked = groups.get(groupIndex).children.get(childIndex).checked;
        if (!isChecked)
        {
            groups.get(groupIndex).children.get(childIndex).pendingAnimation = true;
        }
        groups.get(groupIndex).children.get(childIndex).checked = !isChecked;
        int length = groups.get(groupIndex).children.size();
        boolean groupChecked = groups.get(groupIndex).checked;
        // Starts as checked and is cleared at the first unchecked item.
        groups.get(groupIndex).checked = true;
        for (int i = 0; i < length; i++)
        {
            if (!groups.get(groupIndex).children.get(i).checked)
            {
                groups.get(groupIndex).checked = false;
                break;
            }
        }
        if (!groupChecked && groups.get(groupIndex).checked)
        {
            groups.get(groupIndex).pendingAnimation = true;
        }
        setGroups(groups);
    }

    @SuppressLint("NewApi")
    public Bitmap decodeThumbnail(final String path)
    {

        return null;
    }

    public void loadThumbnail(final String path)
    {
        decodeThumbnail(path);

    }

    /**
     * For a video path whose file exists, shows a hidden bitmap beside it instead of the video;
     * for example /sdcard/DCIM/clip.mp4 becomes /sdcard/DCIM/.clip.bmp. The test uses lastIndexOf,
     * so ".avi" or ".mp4" anywhere in the path counts, and .avi is tested first. A missing video
     * and any other file keep their own path.
     */
    public void displayThumbnail(String mPath, ImageView iv)
    {
        if (mPath.lastIndexOf(".avi") != -1)
        {
            File mFile = new File(mPath);
            if (mFile.exists())
            {
                // String.replace changes every occurrence of the extension in the name, not only
                // the ending.
                mPath = mFile.getParent() + "/." + mFile.getName().replace(".avi", ".bmp");
            }
        }
        else if (mPath.lastIndexOf(".mp4") != -1)
        {
            File mFile = new File(mPath);
            if (mFile.exists())
            {
                mPath = mFile.getParent() + "/." + mFile.getName().replace(".mp4", ".bmp");
            }
        }
        ImageLoader2 imageLoader = ImageLoader2.getInstance();
        // The target size is read from the ImageView's layout params, so the view must already
        // have its width and height set when this runs.
        imageLoader.displayImage("file:///" + mPath, iv, new TargetSize(iv.getLayoutParams().width, iv.getLayoutParams().height));
    }

    /**
     * Maps each group to one header and its items to rows of cells, so a child position here is a
     * row, not an item.
     */
    class FileGroupAdapter extends BaseExpandableListAdapter
    {
        private Context context;
        /**
         * The adapter has its own list, but it holds the same FileGroup objects as the outer
         * groups field, so flags written on either side are seen by both.
         */
        private ArrayList<FileGroup> groups = new ArrayList<FileGroup>();

        /**
         * Clearing and then adding keeps this same list instance and replaces only its contents
         * before the redraw.
         */
        public void setGroups(ArrayList<FileGroup> groups)
        {
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }

        public FileGroupAdapter(Context context, ArrayList<FileGroup> groups)
        {
            this.groups.addAll(groups);
            this.context = context;
        }

        /**
         * Returns the items of one row as an array with one slot per column; slots past the
         * group's end stay null. Example: in portrait, row 1 of a group with three items gives
         * [item 2, null].
         */
        @Override
        public Object getChild(int arg0, int arg1)
        {
            FileGroup.FileItem[] items;
            if (landscape)
            {
                items = new FileGroup.FileItem[3];
                items[0] = groups.get(arg0).children.get(arg1 * 3);
                if (groups.get(arg0).children.size() > arg1 * 3 + 1)
                {
                    items[1] = groups.get(arg0).children.get(arg1 * 3 + 1);
                }
                if (groups.get(arg0).children.size() > arg1 * 3 + 2)
                {
                    items[2] = groups.get(arg0).children.get(arg1 * 3 + 2);
                }
            }
            else
            {
                items = new FileGroup.FileItem[2];
                items[0] = groups.get(arg0).children.get(arg1 * 2);
                if (groups.get(arg0).children.size() > arg1 * 2 + 1)
                {
                    items[1] = groups.get(arg0).children.get(arg1 * 2 + 1);
                }
            }
            return items;
        }

        /**
         * The row position serves as id; with hasStableIds false, the list does not rely on it
         * across data changes.
         */
        @Override
        public long getChildId(int arg0, int arg1)
        {
            return arg1;
        }

        /**
         * Builds a row only when no view is given for reuse, keeps its widgets in a holder stored
         * as the view's tag, and on later calls only rebinds the cells.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getChildView(final int groupIndex, final int childIndex, boolean arg2, View arg3,
                ViewGroup arg4)
        {
            ChildViewHolder holder;
            View baseView;
            if (arg3 == null)
            {
                holder = new ChildViewHolder();
                BaseLayout bl = new BaseLayout(context);
                // A row is one cell high plus one margin above and one below.
                bl.setLayoutParams(new AbsListView.LayoutParams(AppConfig.screenWidth, margin * 2 + cellHeight));
                bl.setBackgroundColor(getResources().getColor(R.color.common_background));
                holder.container = bl.addLayout(context, bl, screenWidth, margin * 2 + cellHeight, 0, 0, 1);
                holder.container.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                // cell A
                holder.thumb1 = bl.addImageView(context, holder.container, R.drawable.playback_error, cellWidth,
                        cellHeight, margin, margin, 1);
                // The play icon is centred in the cell, at x = margin + (cellWidth - playIconSize)
                // / 2.
                holder.playIcon1 = bl.addImageView(context, holder.container, R.drawable.file_play, playIconSize, playIconSize,
                        margin + (cellWidth - playIconSize) / 2, margin + (cellHeight - playIconSize) / 2, 1);
                // The label strip covers the bottom titleHeight pixels of the thumbnail.
                holder.label1 = bl.addTextView(context, holder.container, "", -1, AppConfig.smallTextSize,
                        Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        cellWidth, titleHeight, margin, margin + cellHeight - titleHeight, 1);
                holder.label1.setBackgroundColor(Color.BLACK);
                // An alpha of 150 out of 255 makes the black strip partly see-through.
                holder.label1.getBackground().setAlpha(150);
                holder.label1.setPadding(innerPadding, 0, 0, 0);
                holder.label1.setSingleLine();
                holder.label1.setEllipsize(TextUtils.TruncateAt.END);
                // The check view is checkSize plus innerPadding on each side, placed so its
                // bottom-right corner meets the cell's corner; the padding makes the tap area
                // bigger while the image stays checkSize.
                holder.check1 = bl.addImageView(context, holder.container, 0, checkSize + 2 * innerPadding, checkSize + 2
                        * innerPadding, cellWidth + margin - (checkSize + 2 * innerPadding), cellHeight + margin
                        - (checkSize + 2 * innerPadding), 1);
                holder.check1.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                // cell B
                holder.thumb2 = bl.addImageView(context, holder.container, R.drawable.playback_error, cellWidth, cellHeight,
                        cellWidth + margin * 2, margin, 1);
                // Cell B starts at cellWidth + 2 * margin, one cell and one gap to the right of
                // cell A.
                holder.playIcon2 = bl.addImageView(context, holder.container, R.drawable.file_play, playIconSize, playIconSize,
                        cellWidth + margin * 2 + (cellWidth - playIconSize) / 2, margin + (cellHeight - playIconSize)
                                / 2, 1);
                holder.label2 = bl.addTextView(context, holder.container, "", -1, AppConfig.smallTextSize,
                        Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        cellWidth, titleHeight, cellWidth + margin * 2, margin + cellHeight - titleHeight, 1);
                holder.label2.setBackgroundColor(Color.BLACK);
                holder.label2.getBackground().setAlpha(150);
                holder.label2.setPadding(innerPadding, 0, 0, 0);
                holder.label2.setSingleLine();
                holder.label2.setEllipsize(TextUtils.TruncateAt.END);
                holder.check2 = bl.addImageView(context, holder.container, 0, checkSize + 2 * innerPadding, checkSize + 2
                        * innerPadding, cellWidth + cellWidth + margin * 2 - (checkSize + 2 * innerPadding),
                        cellHeight + margin - (checkSize + 2 * innerPadding), 1);
                holder.check2.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                // The third cell's widgets exist only in rows built in landscape; in portrait rows
                // they stay null.
                if (landscape)
                {
                    // cell C
                    holder.thumb3 = bl.addImageView(context, holder.container, R.drawable.playback_error, cellWidth,
                            cellHeight, cellWidth * 2 + margin * 3, margin, 1);
                    // Cell C starts at 2 * cellWidth + 3 * margin.
                    holder.playIcon3 = bl.addImageView(context, holder.container, R.drawable.file_play, playIconSize,
                            playIconSize, cellWidth * 2 + margin * 3 + (cellWidth - playIconSize) / 2, margin
                                    + (cellHeight - playIconSize) / 2, 1);
                    holder.label3 = bl.addTextView(context, holder.container, "", -1, AppConfig.smallTextSize,
                            Gravity.LEFT | Gravity.CENTER_VERTICAL,
                            cellWidth, titleHeight, cellWidth * 2 + margin * 3, margin + cellHeight - titleHeight,
                            1);
                    holder.label3.setBackgroundColor(Color.BLACK);
                    holder.label3.getBackground().setAlpha(150);
                    holder.label3.setPadding(innerPadding, 0, 0, 0);
                    holder.label3.setSingleLine();
                    holder.label3.setEllipsize(TextUtils.TruncateAt.END);
                    holder.check3 = bl.addImageView(context, holder.container, 0, checkSize + 2 * innerPadding, checkSize + 2
                            * innerPadding, cellWidth + cellWidth * 2 + margin * 3 - (checkSize + 2 * innerPadding),
                            cellHeight + margin - (checkSize + 2 * innerPadding), 1);
                    holder.check3.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                }
                baseView = bl;
                bl.setTag(holder);
            }
            else
            {
                baseView = arg3;
                // A reused row keeps the positions and the cell count it was built with.
                holder = (ChildViewHolder)baseView.getTag();
            }
            // item indexes of the cells in this row
            int index1 = childIndex * (landscape ? 3 : 2);
            int index2 = childIndex * (landscape ? 3 : 2) + 1;
            // index3 always uses the landscape step of three and is bound only in landscape; for
            // example, landscape row 2 covers items 6, 7 and 8.
            int index3 = childIndex * 3 + 2;
            // Each cell is bound on its own, so a short last row hides the cells it has no items
            // for.
            bindChild(groupIndex, index1, holder.label1, holder.check1, holder.playIcon1, holder.thumb1);
            bindChild(groupIndex, index2, holder.label2, holder.check2, holder.playIcon2, holder.thumb2);
            if (landscape)
            {
                bindChild(groupIndex, index3, holder.label3, holder.check3, holder.playIcon3, holder.thumb3);
            }

            return baseView;
        }

        /**
         * Fills one cell with the given item, or hides it when the group has no such item.
         */
        private void bindChild(final int groupIndex, final int childIndex, TextView label, ImageView check,
                ImageView playIcon, ImageView pic)
        {
            // childIndex here is an item's index within its group, not a row index.
            if (groups.get(groupIndex).children.size() > childIndex)
            {
                label.setVisibility(View.VISIBLE);
                check.setVisibility(View.VISIBLE);
                FileGroup.FileItem item = groups.get(groupIndex).children.get(childIndex);
                String path = item.path;
                label.setText(item.label);
                // only videos show the play icon
                if (path.lastIndexOf(".avi") != -1 || path.lastIndexOf(".mp4") != -1)
                {
                    playIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    playIcon.setVisibility(View.INVISIBLE);
                }

                // The listener captures this item's indexes, so rebinding a reused cell replaces
                // it with one for the current item.
                check.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // toggle child && group
                        toggleChild(groupIndex, childIndex);
                    }
                });
                // A check mark turned on by a toggle plays the bounce once, because its flag is
                // cleared right after the animation starts.
                if (item.checked)
                {
                    check.setImageResource(R.drawable.checked_on);
                    if (item.pendingAnimation)
                    {
                        if (checkAnimation == null)
                        {
                            checkAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF,
                                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            checkAnimation.setDuration(500);
                            checkAnimation.setInterpolator(new BounceInterpolator());
                        }
                        check.startAnimation(checkAnimation);
                        // This goes through the outer list, but it is the same item object the
                        // adapter holds.
                        FileGroupListView.this.groups.get(groupIndex).children.get(childIndex).pendingAnimation = false;
                    }
                }
                else
                {
                    check.setImageResource(R.drawable.checked_off);
                }
                // A thumbnail tap passes the group index and item index to the listener, which
                // setImageClickListener must have set first.
                pic.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        LogFacade.info("onImageClick");
                        imageClickListener.onImageClick(groupIndex, childIndex);
                    }
                });
                displayThumbnail(path, pic);
            }
            else
            {
                // Clearing the bitmap keeps a reused cell from showing the previous item's
                // thumbnail.
                pic.setImageBitmap(null);
                label.setVisibility(View.INVISIBLE);
                check.setVisibility(View.INVISIBLE);
                playIcon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The row count is the item count divided by the column count, rounded up: five items give
         * 3 rows in portrait and 2 in landscape, and zero items give none.
         */
        @Override
        public int getChildrenCount(int groupIndex)
        {
            int size = groups.get(groupIndex).children.size();
            if (landscape)
            {
                if (size % 3 == 0)
                {
                    return size / 3;
                }
                else
                {
                    return size / 3 + 1;
                }
            }
            else
            {
                if (size % 2 == 0)
                {
                    return size / 2;
                }
                else
                {
                    return size / 2 + 1;
                }
            }

        }

        @Override
        public Object getGroup(int index)
        {
            return groups.get(index);
        }

        @Override
        public int getGroupCount()
        {
            return groups.size();
        }

        @Override
        public long getGroupId(int index)
        {
            return index;
        }

        /**
         * Builds a header only when no view is given for reuse; a reused header gets its layout
         * params set again from the current size fields before binding.
         */
        @Override
        public View getGroupView(final int groupIndex, boolean arg1, View arg2, ViewGroup arg3)
        {
            GroupViewHolder viewHolder;
            View contentView;
            if (arg2 == null)
            {
                viewHolder = new GroupViewHolder();
                BaseLayout bowl = new BaseLayout(context);
                bowl.setLayoutParams(new AbsListView.LayoutParams(AppConfig.screenWidth, -2));
                bowl.setBackgroundColor(getResources().getColor(R.color.common_background));
                // The content sits halfMargin below the top, leaving a gap above each header.
                viewHolder.container = bowl.addLayout(context, bowl, screenWidth, -2, 0, halfMargin, 1);
                viewHolder.container.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                viewHolder.titleView = bowl.addTextView(context, viewHolder.container, "", context.getResources().getColor(
                        R.color.common_text), AppConfig.titleTextSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, -1,
                        groupHeight, margin, 0,
                        1);
                // The check box is centred vertically in the title band and set in by one margin
                // from the right edge.
                viewHolder.checkBox = bowl.addClickableImageView(context, viewHolder.container, 0, checkSize, checkSize,
                        screenWidth - margin - checkSize, (groupHeight - checkSize) / 2,
                        R.color.common_button_click);
                // The divider runs just under the title band, across the width minus one margin on
                // each side.
                viewHolder.divider = bowl.addImageView(context, viewHolder.container, 0, screenWidth - margin * 2,
                        AppConfig.screenHeight / 1136 * 2, margin, groupHeight, 1);
                contentView = bowl;
                contentView.setTag(viewHolder);
            }
            else
            {
                contentView = arg2;
                viewHolder = (GroupViewHolder)contentView.getTag();
                contentView.setLayoutParams(new AbsListView.LayoutParams(AppConfig.screenWidth, -2));
                viewHolder.titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, groupHeight, margin, 0));
                viewHolder.checkBox
                        .setLayoutParams(new AbsoluteLayout.LayoutParams(checkSize, checkSize, screenWidth
                                - margin - checkSize, (groupHeight - checkSize) / 2));
                viewHolder.divider
                        .setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth - margin * 2,
                                AppConfig.screenHeight / 1136 * 2, margin, groupHeight));
            }
            viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            FileGroup group = groups.get(groupIndex);
            viewHolder.titleView.setText(group.title);
            // The view id carries the group index for the click listener, and it is set on every
            // bind so a reused header toggles the right group.
            viewHolder.titleView.setId(groupIndex);
            viewHolder.titleView.setOnClickListener(new OnClickListener()
            {

                public void onClick(View v)
                {
                    int index = v.getId();
                    toggleGroup(index);
                }
            });
            if (group.checked)
            {
                viewHolder.checkBox.setImageResource(R.drawable.checked_on);
                // The flag is cleared right after the animation starts, so the header bounces only
                // once per change; group is the same object as in the outer list.
                if (group.pendingAnimation)
                {
                    if (checkAnimation == null)
                    {
                        checkAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        checkAnimation.setDuration(500);
                        checkAnimation.setInterpolator(new BounceInterpolator());
                    }
                    viewHolder.checkBox.startAnimation(checkAnimation);
                    group.pendingAnimation = false;
                }
            }
            else
            {
                // The background is cleared so an unchecked header shows only the tick_off image.
                viewHolder.checkBox.setImageResource(R.drawable.tick_off);
                viewHolder.checkBox.setBackgroundColor(Color.TRANSPARENT);

            }
            return contentView;
        }

        /**
         * Rows cannot be selected; cells handle their own taps on the check mark and thumbnail.
         */
        @Override
        public boolean isChildSelectable(int arg0, int arg1)
        {
            return false;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        class GroupViewHolder
        {
            AbsoluteLayout container;
            TextView titleView;
            ImageView checkBox;
            ImageView divider;
        }

        /**
         * Slots ending in 3 are filled only in rows built in landscape.
         */
        class ChildViewHolder
        {
            AbsoluteLayout container;
            ImageView thumb1;
            ImageView playIcon1;
            ImageView check1;
            TextView label1;
            ImageView thumb2;
            ImageView playIcon2;
            ImageView check2;
            TextView label2;
            ImageView thumb3;
            ImageView playIcon3;
            ImageView check3;
            TextView label3;
        }
    }

    static public ReentrantLock lock = new ReentrantLock();
    private ImageClickListener imageClickListener;

    public void setImageClickListener(ImageClickListener listener)
    {
        imageClickListener = listener;
    }

    /**
     * Receives the group index and the item's index within that group, not its row.
     */
    interface ImageClickListener
    {
        void onImageClick(int groupIndex, int childIndex);
    }
}
