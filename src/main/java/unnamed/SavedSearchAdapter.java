/*
 * List adapter for saved searches that shows each entry's name, with a delete area and a name area
 * that report clicks separately. The constructor and setItems copy the given list into the
 * adapter's own list, and setItems also refreshes the rows. Rows are recycled through a
 * SavedSearchViewHolder kept as the row's tag.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

public class SavedSearchAdapter extends BaseAdapter {

    private List<SavedSearchItem> items = new ArrayList<>();

    private ItemActionListener listener;

    public SavedSearchAdapter(List<SavedSearchItem> searchList) {
        items.addAll(searchList);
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
        final SavedSearchViewHolder viewHolder;
        final SavedSearchItem item = items.get(position);
        if (convertView == null) {
            viewHolder = new SavedSearchViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_search_by_event_save_list_item, parent, false);
            viewHolder.nameView = convertView.findViewById(R.id.tvFaceSearchByEventItemName);
            viewHolder.deleteLayout = convertView.findViewById(R.id.clFaceSearchByEventItemDel);
            viewHolder.nameLayout = convertView.findViewById(R.id.clFaceSearchByEventItemName);
            viewHolder.selected = false;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SavedSearchViewHolder) convertView.getTag();
        }
        // A null item or name leaves the text unchanged, so a recycled row keeps the name it
        // showed before.
        if (item != null && item.name != null) {
            viewHolder.nameView.setText(item.name);
        }

        // Both handlers are set again on every call and capture this position and item, so
        // recycled rows report the right entry. They do nothing while no listener is set.
        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(position, item);
                }
            }
        });
        viewHolder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
        return convertView;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SavedSearchItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Both callbacks receive the row position and its item. The adapter removes nothing itself, so
     * the listener has to call setItems to change the list.
     */
    public interface ItemActionListener {
        void onItemDelete(int position, SavedSearchItem item);

        void onItemClick(int position, SavedSearchItem item);
    }

    public static class SavedSearchViewHolder {
        TextView nameView;
        ConstraintLayout deleteLayout;
        ConstraintLayout nameLayout;
        boolean selected;
    }
}
