/*
 * Lists configuration entries with a tick mark per row, and clicking a row flips that entry's
 * enabled flag and redraws. After each change the adapter tells an optional listener whether every
 * entry is now enabled. Because notifyDataSetChanged is overridden, any redraw also sends that
 * report.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

public class GroupListAdapter extends BaseAdapter {

    public static class GroupViewHolder {
        TextView nameText;
        TextView markText;
    }

    private ArrayList<ConfigEntry> items = new ArrayList<ConfigEntry>();
    private OnSelectionChangedListener listener;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (items != null) {
            boolean allSelect = true;
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).enabled) {
                    allSelect = false;
                }
            }
            if (listener != null) {
                listener.onSelectionChanged(allSelect);
            }
        }
    }

    public GroupListAdapter(ArrayList<ConfigEntry> configs) {
        // Only the list is copied; the ConfigEntry objects are shared, so toggling enabled here
        // changes the caller's entries too.
        items.addAll(configs);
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

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_search_by_name_group_list_item,
                    parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvFaceGroupListItemText);
            holder.markText = (TextView) convertView.findViewById(R.id.tvFaceGroupListItemImg);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // 防止数组越界
        if (position <= (items.size() - 1) && position >= 0) {
            ConfigEntry entry = items.get(position);
            holder.nameText.setText(entry.title);

            holder.markText.setSelected(entry.enabled);
            holder.nameText.setSelected(entry.enabled);

            // 处理事件
            convertView.setId(position);
            holder.markText.setId(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfigEntry entry = items.get(view.getId());
                    entry.enabled = !entry.enabled;
                    boolean all = true;
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).enabled == false) {
                                all = false;
                            }
                        }
                    }
                    // The listener is told here and again by the overridden notifyDataSetChanged
                    // below, so one click reports the same value twice.
                    if (listener != null) {
                        listener.onSelectionChanged(all);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean isAll);
    }
}
