/*
 * Builds the favourite-group page in code on an AbsoluteLayout: a title bar with a back control,
 * and a list with one row per stored favourite group. initView must run before the page is used,
 * because it computes the shared title and row sizes and creates the adapter. refresh fills rows
 * from the device manager and makes the list redraw. Each row's switch flips the group's visible
 * flag and saves through the device manager. The return listener is told when the back area is
 * tapped.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * The favourite group page of the local settings: the favourite groups with their channel counts.
 * The switch of a group shows or hides the group (DeviceGroup.visible), saved with the favourite
 * groups.
 */
public class OverlayView extends AbsoluteLayout {

    private ViewClickListener returnListener;
    private final ArrayList<DeviceGroup> rows = new ArrayList<DeviceGroup>();
    private GroupAdapter adapter;
    private int titleHeight;
    private int rowHeight;
    private int margin;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickReturnListener(ViewClickListener listener) {
        returnListener = listener;
    }

    public void initView() {
        int width = AppConfig.screenWidth;
        int height = AppConfig.screenHeight;
        // Sizes are given for a 640x1136 reference screen and scaled to the real one with integer
        // division. Heights scale by screen height and the margin by width. On a 2272-pixel-tall
        // screen, for example, every height value doubles.
        titleHeight = Dimens.titleHeight * height / 1136;
        rowHeight = Dimens.rowHeight * height / 1136;
        margin = Dimens.margin * width / 640;
        int buttonSize = Dimens.returnButtonSize * height / 1136;
        setBackgroundColor(getResources().getColor(R.color.common_background));

        TextView title = new TextView(getContext());
        title.setText(getResources().getString(R.string.LiveView_Edit_Favorite_Group));
        title.setTextColor(getResources().getColor(R.color.common_title_text));
        title.setTextSize(AppConfig.titleTextSize);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        addView(title, new AbsoluteLayout.LayoutParams(width, titleHeight, 0, 0));

        View back = new View(getContext());
        back.setBackgroundResource(R.drawable.returnbtn_white);
        // The back icon is inset by one margin and centred vertically in the title bar.
        addView(back, new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, margin, (titleHeight - buttonSize) / 2));
        // This transparent view is the real tap target. It is the icon width plus a margin on each
        // side and the full title height. It is added after the icon so it lies above it.
        View backArea = new View(getContext());
        backArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnListener != null) {
                    returnListener.onViewClicked(OverlayView.this);
                }
            }
        });
        addView(backArea, new AbsoluteLayout.LayoutParams(buttonSize + margin * 2, titleHeight, 0, 0));

        ListView list = new ListView(getContext());
        // Rows draw their own bottom line, so the list's divider is removed.
        list.setDivider(null);
        // A hint of 0 (transparent) keeps the list background from flashing a solid colour while
        // scrolling.
        list.setCacheColorHint(0);
        adapter = new GroupAdapter();
        list.setAdapter(adapter);
        addView(list, new AbsoluteLayout.LayoutParams(width, height - titleHeight, 0, titleHeight));
        // Shows the groups already in memory without reading the file again.
        refresh(false);
    }

    /**
     * Rebuilds the rows from the stored favourite groups; reload reads them from the file first.
     */
    public void refresh(boolean reload) {
        if (reload) {
            AppConfig.deviceManager.loadFavGroups();
        }
        // Null entries from getFavGroups are skipped, so rows holds only real groups.
        rows.clear();
        ArrayList<DeviceGroup> groups = AppConfig.deviceManager.getFavGroups();
        for (DeviceGroup group : groups) {
            if (group != null) {
                rows.add(group);
            }
        }
        // The adapter is null until initView runs. Before that, refresh only fills rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The page opens no popup windows of its own, so there is nothing to close.
     */
    public void hidePopups() {
    }

    /**
     * Backs the list with rows. getView builds a new row on every call and does not reuse
     * convertView.
     */
    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DeviceGroup group = rows.get(position);
            int width = AppConfig.screenWidth;
            AbsoluteLayout item = new AbsoluteLayout(getContext());
            item.setLayoutParams(new AbsListView.LayoutParams(width, rowHeight));
            item.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            label.setTextColor(getResources().getColor(R.color.common_text));
            label.setTextSize(AppConfig.normalTextSize);
            int switchWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;
            int switchHeight = Dimens.switchHeight * AppConfig.screenHeight / 1136;
            label.setText(group.displayName + "(" + group.deviceCount + ")");
            // The label width leaves a margin on the left, between the label and the switch, and
            // on the right. That is width minus 3 margins minus the switch width.
            item.addView(label, new AbsoluteLayout.LayoutParams(width - margin * 3 - switchWidth, rowHeight, margin, 0));
            final TextView visibleSwitch = new TextView(getContext());
            visibleSwitch.setBackgroundResource(group.visible ? R.drawable.switch_open : R.drawable.switch_close);
            visibleSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group object in rows is changed in place, then saveFavChannels is called
                    // to store the favourite data.
                    group.visible = !group.visible;
                    visibleSwitch.setBackgroundResource(group.visible ? R.drawable.switch_open : R.drawable.switch_close);
                    AppConfig.deviceManager.saveFavChannels();
                }
            });
            item.addView(visibleSwitch, new AbsoluteLayout.LayoutParams(switchWidth, switchHeight,
                    width - margin - switchWidth, (rowHeight - switchHeight) / 2));
            View line = new View(getContext());
            line.setBackgroundColor(getResources().getColor(R.color.common_line));
            // A one-pixel line on the row's bottom edge takes the place of the list divider
            // removed above.
            item.addView(line, new AbsoluteLayout.LayoutParams(width, 1, 0, rowHeight - 1));
            return item;
        }
    }
}
