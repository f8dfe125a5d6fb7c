/*
 * List adapter that shows one row per DeviceInfo with a name, an optional count taken from that
 * name, and add and play icons. Row height and alignment come from listHeight and landscape, set
 * at construction or through setLandscape. Clicks record a connection type in connType before
 * reporting the row to ChannelAdapterListener, and that type also decides whether selected rows
 * are highlighted.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

public class SingleDeviceRateAdapter extends BaseAdapter {
    private static final int VISIBLE_ROWS = 6;

    private Context context;
    private ArrayList<DeviceInfo> deviceList;
    private ChannelAdapterListener listener;
    private int connType;
    private int listHeight;
    private boolean landscape;

    /**
     * splitNum is stored as the list height and connEnable as the landscape flag; the list is kept
     * by reference, not copied.
     */
    public SingleDeviceRateAdapter(Context context, ArrayList<DeviceInfo> infos, ChannelAdapterListener listener, int connType, int splitNum, boolean connEnable) {
        this.context = context;
        this.deviceList = infos;
        this.listener = listener;
        this.connType = connType;
        this.listHeight = splitNum;
        this.landscape = connEnable;
    }

    public int getConnType() {
        return connType;
    }

    public void setConnType(int connType) {
        this.connType = connType;
    }

    /** Rows fill a sixth of the list height each; in landscape they are centred. */
    public void setLandscape(boolean landscape, int listHeight) {
        this.landscape = landscape;
        this.listHeight = listHeight;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fav_group_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // Layout params are set on every call, recycled view or not, so a height from setLandscape
        // takes effect: a 600-pixel list gives 100-pixel rows, and any height under 6 still gives
        // 1.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Math.max(1, listHeight / VISIBLE_ROWS)));
        ((LinearLayout) convertView).setGravity(landscape ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        DeviceInfo deviceInfo = deviceList.get(position);
        String string = deviceInfo.name;

        // "Front(3)" splits into "Front" and "3)", and the count label shows "(3)". A name without
        // "(" is shown whole with no count. Parts after a second "(" are not shown.
        String[] stringInfo = splitNameAndCount(string);
        // A name with a leading "(" such as "(3)" shows an empty name part and the count "(3)".
        if (stringInfo == null) {
            holder.nameView.setText(string);
            holder.countView.setText("");
        } else {
            holder.nameView.setText(stringInfo[0]);
            holder.countView.setText("("+stringInfo[1]);
        }

        // Selected rows are highlighted only while connType is not 5, so after a play-icon click
        // every row is drawn as unselected.
        if (deviceInfo.selected && getConnType() != 5) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.playback_list_video));
            holder.addIcon.setImageResource(R.drawable.fav_add_select);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.login_edit_text));
            holder.addIcon.setImageResource(R.drawable.fav_add_default);
        }
        // A new listener is made on every bind, carrying this row's position and untrimmed name;
        // the name is trimmed only when it is reported.
        ItemClickListener itemClickListener = new ItemClickListener(position, deviceInfo.name);
        convertView.setOnLongClickListener(itemClickListener);
        convertView.setOnClickListener(itemClickListener);
        holder.playIcon.setOnClickListener(itemClickListener);
        return convertView;
    }

    private static String[] splitNameAndCount(String string){
        // Returns null for an empty string or one without "(", which makes getView show the name
        // whole.
        if (ListUtils.isEmpty(string) || !string.contains("(")) {
            return null;
        }
        return string.split("[(]");
    }

    static class ViewHolder {
        private ImageView addIcon;
        private TextView nameView;
        private TextView countView;
        private ImageView playIcon;

        public ViewHolder(View view) {
            addIcon = (ImageView) view.findViewById(R.id.iv_fav_add_icon);
            nameView = (TextView) view.findViewById(R.id.tv_fav_name);
            countView = (TextView) view.findViewById(R.id.tv_fav_play_count);
            playIcon = (ImageView) view.findViewById(R.id.iv_fav_play_icon);
            // The holder sets itself as the view's tag, so the setTag call in getView stores the
            // same object again.
            view.setTag(this);
        }
    }

    class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {
        int position;
        String name;

        public ItemClickListener(int position, String name) {
            this.position = position;
            this.name = name;
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored for empty names and for clicks that ListUtils.isFastClick
            // reports as too quick.
            if (listener == null || ListUtils.isEmpty(name)) {
                return;
            }
            if (ListUtils.isFastClick()) {
                return;
            }

            // A container click sets type 4 and a play-icon click type 5 before the listener runs;
            // other views keep the current type.
            switch (view.getId()) {
                case R.id.fl_fav_container:
                    setConnType(4);
                    break;
                case R.id.iv_fav_play_icon:
                    setConnType(5);
                    break;
                default:
                    break;
            }
            listener.onItemClick(position, name.trim());
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener == null || ListUtils.isEmpty(name)) {
                return true;
            }

            // A long press always sets type 4 and returns true, consuming the event even when
            // nothing is reported.
            setConnType(4);
            listener.onItemLongClick(position, name.trim());
            return true;
        }
    }
}
