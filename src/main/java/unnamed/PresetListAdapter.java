/*
 * Adapts a list of DeviceInfo entries to plain text rows sized to the list height. In mode 7 a
 * row's highlight comes from selectedPosition; in other modes it comes from each item's own
 * selected flag. A tap goes only to the ChannelEventListener, with the row position and the item's
 * deviceId, and the adapter changes no selection itself. The owner moves the mark with
 * setSelectedPosition, which also scrolls a ListView bound by bindListView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the PTZ panel's preset (mode 6) or cruise (mode 7) list: one name per row, the
 * selected row highlighted. A tap selects the row and tells the listener.
 */
public class PresetListAdapter extends BaseAdapter {
    /**
     * Row height is the list height divided by this, so six rows fill the list: a list 600 px tall
     * gives 100 px rows and a left padding of 600 / 24 = 25 px.
     */
    private static final int VISIBLE_ROWS = 6;

    private final Context context;
    private final ArrayList<DeviceInfo> items;
    private final ChannelEventListener listener;
    private int mode;
    private int listHeight;
    private boolean landscape;
    /**
     * -1 means no row is marked.
     */
    private int selectedPosition = -1;
    private ListView listView;

    public PresetListAdapter(Context context, ArrayList<DeviceInfo> items, ChannelEventListener listener,
                             int mode, int listHeight, boolean landscape) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.mode = mode;
        this.listHeight = listHeight;
        this.landscape = landscape;
    }

    public void bindListView(ListView listView) {
        this.listView = listView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        // Scrolls only when a ListView was bound and the position is a real row.
        if (listView != null && position >= 0) {
            listView.smoothScrollToPosition(position);
        }
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void updateLayout(boolean landscape, int listHeight) {
        this.landscape = landscape;
        // Nothing is redrawn here; the new sizes apply to rows built by later getView calls.
        this.listHeight = listHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only if it is a TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Math.max(1, listHeight / VISIBLE_ROWS)));
        row.setGravity(Gravity.CENTER_VERTICAL | (landscape ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT));
        row.setPadding(listHeight / (VISIBLE_ROWS * 4), 0, 0, 0);
        final DeviceInfo item = items.get(position);
        row.setText(item.name);
        // in the cruise list the chosen row stays marked; in the preset list the tapped one
        boolean selected = mode == 7 ? position == selectedPosition : item.selected;
        row.setTextColor(selected ? Color.BLUE : Color.BLACK);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler captures this position and item, so it reports the row as it was
                // when it was bound.
                if (listener != null) {
                    listener.onListItemSelected(position, item.deviceId);
                }
            }
        });
        return row;
    }
}
