package unnamed;

import android.content.Context;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The channel check boxes of a config page (the channels a user may use, the channels or alarm
 * outputs an alarm triggers): one numbered check box per channel, perRow in a row. Channels are
 * counted from 0; the boxes show 1, 2, ...
 */
public class ChannelSelectGrid extends AbsoluteLayout {
    private final ArrayList<SwitchView> boxes = new ArrayList<SwitchView>();
    private final int perRow;
    private final int cellHeight;
    private final int spacing;

    public ChannelSelectGrid(Context context, int perRow, int count, int width) {
        super(context);
        this.perRow = Math.max(1, perRow);
        cellHeight = Dimens.checkBoxHeight * AppConfig.screenHeight / 1136;
        spacing = Dimens.channelSpacing * AppConfig.screenWidth / 640;
        int cellWidth = (width - spacing * (this.perRow - 1)) / this.perRow;
        for (int i = 0; i < count; i++) {
            SwitchView box = new SwitchView(context);
            box.setLayoutParams(new AbsoluteLayout.LayoutParams(cellWidth, cellHeight,
                    (i % this.perRow) * (cellWidth + spacing), (i / this.perRow) * (cellHeight + spacing)));
            addView(box);
            box.configure(String.valueOf(i + 1), SwitchView.STYLE_CHECK);
            boxes.add(box);
        }
    }

    /**
     * The height of all rows of boxes.
     */
    public int getChannelViewHeight() {
        int rows = (boxes.size() + perRow - 1) / perRow;
        return rows == 0 ? 0 : rows * cellHeight + (rows - 1) * spacing;
    }

    public void setChecked(int channel, boolean checked) {
        if (channel >= 0 && channel < boxes.size()) {
            boxes.get(channel).setChecked(checked);
        }
    }

    public boolean isChecked(int channel) {
        return channel >= 0 && channel < boxes.size() && boxes.get(channel).isChecked();
    }

    /**
     * Checks or clears the channels the map names; the others keep their state.
     */
    public void setSelectedList(HashMap<Integer, Boolean> selected) {
        for (Map.Entry<Integer, Boolean> entry : selected.entrySet()) {
            setChecked(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Every channel with its state.
     */
    public HashMap<Integer, Boolean> getSelectedList() {
        HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < boxes.size(); i++) {
            selected.put(i, boxes.get(i).isChecked());
        }
        return selected;
    }
}
