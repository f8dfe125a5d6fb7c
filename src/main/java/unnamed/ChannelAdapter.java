/*
 * Shows a list of channels, each row colored by its playing and selected flags and labelled with
 * its name, and reports taps to a listener. setChannels replaces the list, and updateChannelNames
 * can fill in the names later. Row size comes from static dimensions that setLandscape recomputes
 * from the screen size. Each holder is sized when it is created, so a size change only reaches
 * rows inflated afterwards.
 */
package unnamed;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

public class ChannelAdapter extends RecyclerView.Adapter {
    /**
     * Scaled from Dimens.channelItemHeight by the screen height over 1136; for example, 88 on a
     * 1280-high screen gives 88*1280/1136 = 99 with integer division.
     */
    private static int itemHeight = Dimens.channelItemHeight * AppConfig.screenHeight / 1136;
    /**
     * Static and shared by all adapters; the ChannelViewHolder constructor reads it.
     */
    private static int itemWidth = AppConfig.screenWidth;
    private Context context;
    private OnChannelClickListener listener;
    private List<DeviceInfo> channels = new ArrayList<>();

    public ChannelAdapter(Context context) {
        this.context = context;
    }

    public interface OnChannelClickListener {
        void onItemClick(View v, int position, DeviceInfo channel);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelViewHolder(parent, viewType);
    }

    /**
     * The row is inflated without a parent, so its layout params are set in the holder instead.
     */
    public ChannelViewHolder createChannelViewHolder(ViewGroup parent, int viewType) {
        LogFacade.logObject((Object) ("itemtype = " + viewType));
        return new ChannelViewHolder(View.inflate(parent.getContext(), R.layout.channel_recyclerview_item, null));
    }

    public void bindViewHolder(ChannelViewHolder holder, final int position) {
        LogFacade.logObject((Object) ("position = " + position));
        // A null entry leaves the row's colors and text as the recycled holder had them, and its
        // click does nothing.
        final DeviceInfo deviceInfo = channels.get(position);
        if (deviceInfo != null) {
            // The background shows the playing flag and the text color separately shows the
            // selected flag, so one row can show both.
            if (deviceInfo.playing) {
                holder.itemView.setBackgroundColor(ListUtils.getColor(this.context, R.color.live_channel_name_list_cur_select_play_bg));
            } else {
                holder.itemView.setBackgroundColor(ListUtils.getColor(this.context, R.color.playback_backgound1));
            }
            if (deviceInfo.selected) {
                holder.nameView.setTextColor(ListUtils.getColor(this.context, R.color.live_page_selected));
            } else {
                holder.nameView.setTextColor(ListUtils.getColor(this.context, R.color.live_channel_unSelected));
            }
            holder.nameView.setText(deviceInfo.channelName);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the listener receives 1-based channel numbers
                if (deviceInfo != null && ChannelAdapter.this.listener != null) {
                    ChannelAdapter.this.listener.onItemClick(view, position + 1, deviceInfo);
                }
            }
        });
    }

    /**
     * A list that ListUtils.isEmpty rejects is ignored and the previous channels stay; otherwise
     * the entries are copied into the adapter's own list.
     */
    public void setChannels(List<DeviceInfo> channels) {
        if (!ListUtils.isEmpty(channels)) {
            this.channels.clear();
            this.channels.addAll(channels);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Only changes the static sizes, so rows already created keep theirs. In landscape the screen
     * width takes the place of the height, and the row width becomes a fraction of the screen
     * height.
     */
    public void setLandscape(boolean isLandscape) {
        if (isLandscape) {
            itemHeight = (Dimens.channelItemHeight * AppConfig.screenWidth / 1136);
            itemWidth = ((int) (AppConfig.screenHeight * Dimens.channelListWidthRatio));
        } else {
            itemHeight = Dimens.channelItemHeight * AppConfig.screenHeight / 1136;
            itemWidth = AppConfig.screenWidth;
        }
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public ChannelViewHolder(View rootView) {
            super(rootView);
            // Reads the static size at creation time, which is why setLandscape does not resize
            // existing rows.
            rootView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            this.nameView = ((TextView) rootView.findViewById(R.id.tv_channel_name));
        }
    }

    public void setItemClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Names are applied only when the first channel has no name yet. The first channel stands for
     * all of them, so if the first entry is named the list is left untouched, even when other
     * entries are blank.
     */
    public void updateChannelNames(List<String> mChannelNameList) {
        if ((!ListUtils.isEmpty(mChannelNameList)) && (!ListUtils.isEmpty(this.channels))) {
            int nameSize = mChannelNameList.size();
            int chlSize = this.channels.size();
            LogFacade.logObject((Object) ("===getChannlNameList nameSize = " + nameSize + " chlSize = " + chlSize));
            // Names are matched to channels by index, so a list of a different length is ignored;
            // for example, 4 names for 8 channels change nothing.
            if (nameSize != chlSize) {
                return;
            }
            DeviceInfo dInfo = this.channels.get(0);

            if (!ListUtils.isEmpty(dInfo.channelName)) {
                return;
            }
            for (int i = 0; i < nameSize; i++) {
                DeviceInfo info = this.channels.get(i);
                if (info != null) {
                    info.channelName = mChannelNameList.get(i);
                }
            }
            notifyDataSetChanged();
        }
    }
}
