/*
 * Builds a vertical RecyclerView of channels inside the given parent layout and shows or hides a
 * separate panel view. Channel data, names, the click listener and the landscape flag all pass
 * straight to the ChannelAdapter created in the constructor.
 */
package unnamed;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import video.dvc.connect.R;

public class ChannelListView {

    private ViewGroup panel;
    private ChannelAdapter adapter;
    private final RecyclerView recyclerView;
    private final ViewGroup parentLayout;
    private Context context;

    public ChannelListView(ViewGroup panel, ViewGroup view) {
        this.panel = panel;
        this.parentLayout = view;
        this.context = this.parentLayout.getContext();
        // The view is inflated with a null root, and addView then gives it -1 by -1 params, which
        // is MATCH_PARENT in both directions.
        View recycler = View.inflate(this.context, R.layout.channel_recycleview_layout, null);
        this.parentLayout.addView(recycler, new ViewGroup.LayoutParams(-1, -1));

        this.recyclerView = ((RecyclerView) recycler.findViewById(R.id.rv_channel_list));

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));

        this.adapter = new ChannelAdapter(this.context);

        this.recyclerView.setAdapter(this.adapter);
    }

    public void toggle() {
        int status = this.panel.getVisibility();
        // 0 is View.VISIBLE, so a visible panel is hidden and an INVISIBLE or GONE one is shown.
        if (status == 0) {
            hide();
        } else {
            show();
        }
    }

    public boolean isShowing() {
        boolean result = false;
        if (this.panel.getVisibility() == 0) {
            result = true;
        }
        return result;
    }

    public void setItemClickListener(ChannelAdapter.OnChannelClickListener listener) {
        this.adapter.setItemClickListener(listener);
    }

    public void setChannels(List<DeviceInfo> channels, List<String> channelNameList) {
        this.adapter.setChannels(channels);

        updateChannelNames(channelNameList);
    }

    public void show() {
        this.panel.setVisibility(0);
        // bringToFront moves the panel to the top of its parent's child order, so it draws over
        // its siblings.
        this.panel.bringToFront();
    }

    public void hide() {
        // 8 is View.GONE, so the hidden panel also takes no layout space.
        this.panel.setVisibility(8);
    }

    public void updateChannelNames(List<String> mChannelNameList) {
        this.adapter.updateChannelNames(mChannelNameList);
    }

    public void layout(boolean isLandscape, int orientationW, int orientationH, int portraitW, int portraitH) {
        this.adapter.setLandscape(isLandscape);

        // The panel is sized from AppConfig's screen dimensions with zero for the last two values,
        // while the list's parent uses the four values passed in.
        BaseLayout.setViewLayout(this.panel, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
        BaseLayout.setViewLayout(this.parentLayout, orientationW, orientationH, portraitW, portraitH);
    }
}
