/*
 * Lists found devices, each with a tick the user toggles, and filters stored media by the ticked
 * devices and a date range. getView reuses row views through a ViewHolder stored as the view's
 * tag, colours each row by its selected flag, and flips that flag on a tap. filterByDateRange
 * loads every local media item, keeps those whose device serial number and address match a ticked
 * device and whose date prefix is inside the range, and returns them grouped.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

public class SearchDevicesAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * A non-empty list from the constructor is adopted by reference, so selection changes are
     * visible to the caller.
     */
    ArrayList<DeviceSelection> items = new ArrayList<DeviceSelection>();


    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    public SearchDevicesAdapter(Context context, ArrayList<DeviceSelection> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (!ListUtils.isEmpty(items)) this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public DeviceSelection getEntry(int position) {
        // There is no bounds check; an out-of-range position makes ArrayList throw.
        return items.get(position);
    }

    public boolean hasChecked() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) return true;
        }
        return false;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row builds a ViewHolder, which stores itself as the view's tag; a recycled row
        // reads it back from that tag.
        if (view == null) {
            view = inflater.inflate(R.layout.search_devices_list_item, viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final DeviceSelection selection = items.get(position);
        DeviceInfo info = selection.device;

        holder.nameView.setText(info.name);
        Resources resources = context.getResources();
        // Selected rows show their name in the highlight colour and a ticked icon.
        holder.nameView.setTextColor(selection.selected ? resources.getColor(R.color.common_button_click) : resources.getColor(R.color.common_text));
        holder.checkView.setImageResource(selection.selected ? R.drawable.tick_on : R.drawable.tick_off);

        // The listener is set again on each bind, so a recycled row always toggles the item it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection.selected = !selection.selected;
                notifyDataSetChanged();
            }
        });

        return view;
    }



    public ArrayList<FileGroup> filterByDateRange(String start, String end) {
        // A new list is built for each call; the adapter's items are only read, never changed.
        ArrayList<MediaItem> results = new ArrayList<MediaItem>();
        ArrayList<MediaItem> mediaItems = LocalFileHelper.loadAll();

        //过滤日期范围
        for (int i = 0, count = mediaItems.size(); i < count; i++) {
            // Takes the first 10 characters of the time as the date, so each time string needs at
            // least 10 characters.
            String date = mediaItems.get(i).time.substring(0, 10);

            //过滤选中设备
            boolean passed = false;
            // The item passes if any ticked device matches it; with no devices ticked, nothing
            // passes and the result is empty.
            for (int j = 0; j < items.size(); j++) {
                // A file passes only when both its device serial number and its address match a
                // selected device.
                if (items.get(j).selected && mediaItems.get(i).deviceId.equals(items.get(j).device.serialNumber) && mediaItems.get(i).address.equals(items.get(j).device.address)) {
                    passed = true;
                }
            }


            // Both bounds are inclusive and compared as strings, which follows date order only
            // when start, end and the time prefix share the same fixed-width, zero-padded,
            // year-first format.
            if (passed && date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                results.add(mediaItems.get(i));
            }
        }

        return LocalFileHelper.toGroups(results);
    }






    static class ViewHolder {
        TextView nameView;
        ImageView checkView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_search_device_name);
            checkView = (ImageView) view.findViewById(R.id.iv_search_device_selected);
            // The holder is stored on the view so getView can get it back when the row is
            // recycled.
            view.setTag(this);
        }
    }
}
