/*
 * Generic list adapter for face entries that leaves the row layout and field binding to
 * subclasses. getView inflates getLayoutId only for rows that are not recycled and caches the
 * known child views in a ViewHolder stored as the row's tag. It then calls bindViewHolder for the
 * position and attaches a click handler that passes the whole item list and the position to the
 * listener.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

public abstract class FaceListAdapter<T> extends BaseAdapter {

    /**
     * getItems returns this same list, so changes made through it reach the adapter;
     * notifyDataSetChanged is still needed to refresh the rows.
     */
    protected List<T> items = new ArrayList<>();

    protected FaceListView.FaceInfoClickListener<T> listener;

    public void setListener(FaceListView.FaceInfoClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Any id missing from the subclass layout leaves that holder field null, so
            // bindViewHolder must not touch fields its layout does not provide.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.tvFaceListItemName);
            viewHolder.timeView = convertView.findViewById(R.id.tvFaceListItemTime);
            viewHolder.similarView = convertView.findViewById(R.id.tvFaceListItemSimilar);
            viewHolder.lineView = convertView.findViewById(R.id.tvFaceListItemLine);
            viewHolder.imageView = convertView.findViewById(R.id.ivFaceListItemImg);
            viewHolder.tempLayout = convertView.findViewById(R.id.clFaceListItemTemp);
            viewHolder.tempView = convertView.findViewById(R.id.tvFaceListItemTemp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(viewHolder, position);
        // The handler is replaced on every bind, so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onListClick(items, position);
                }
            }
        });
        return convertView;
    }

    public List<T> getItems() {
        return items;
    }

    abstract int getLayoutId();

    abstract void bindViewHolder(ViewHolder viewHolder, int position);


    public static class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView similarView;

        TextView tempView;
        View lineView;
        ImageView imageView;

        ConstraintLayout tempLayout;
    }


}
