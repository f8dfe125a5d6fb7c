/*
 * Shows name search results, highlighting the part of each name that matches the keyword and
 * appending the item's group. Rows whose name does not contain the keyword show empty text.
 * updateItems replaces both the list and the keyword before redrawing. Clicks go to an optional
 * listener with the position and the item.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

public class NameListAdapter extends BaseAdapter {

    public static class NameViewHolder {
        TextView nameText;
    }

    public static class NameItem {
        public String name;
        public String group;
        public String id;

        public NameItem(String name, String group, String id) {
            this.name = name;
            this.group = group;
            this.id = id;
        }
    }

    private List<NameItem> items = new ArrayList<NameItem>();
    private OnItemClickListener listener;
    /**
     * Matched case-insensitively against each name; an empty keyword matches every name at
     * position 0 with an empty highlight.
     */
    private String keyword = "";

    public NameListAdapter(List<NameItem> items, String keyword) {
        // Entries are copied into the adapter's own list, so updateItems can clear it without
        // touching the caller's list.
        this.items.addAll(items);
        this.keyword = keyword;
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
        NameViewHolder holder = null;
        final NameItem item = items.get(position);

        if (convertView == null) {
            holder = new NameViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_search_by_name_list_item,
                    parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvFaceListItemText);
            convertView.setTag(holder);
        } else {
            holder = (NameViewHolder) convertView.getTag();
        }

        if (item.name.toLowerCase().contains(keyword.toLowerCase())) {
            // Example: the name Sample with keyword am gives startPos 1, producing S, then am in
            // the highlight colour, then ple.
            int startPos = item.name.toLowerCase().indexOf(keyword.toLowerCase());
            // the name parts are escaped so that only the highlight tag is rendered as markup
            String text = TextUtils.htmlEncode(item.name.substring(0, startPos));
            text += "<font color=\"#ff8000\">" + TextUtils.htmlEncode(item.name.substring(startPos, startPos + keyword.length())) + "</font>";
            text += TextUtils.htmlEncode(item.name.substring(startPos + keyword.length()));
            // CRLF pairs become spaces before the markup is parsed.
            holder.nameText.setText(Html.fromHtml(text.replaceAll("\r\n", " ")));
            // The group is appended as plain text after the formatted name, so it is never
            // highlighted.
            holder.nameText.append("-" + item.group);
        } else {
            // Non-matching rows stay in the list and stay clickable; only their text is blank.
            holder.nameText.setText("");
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateItems(List<NameItem> items, String keyword) {
        this.keyword = keyword;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, NameItem item);
    }
}
