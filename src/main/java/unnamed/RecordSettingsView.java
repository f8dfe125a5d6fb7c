/*
 * Shows one row per channel with a switch for recording and one for audio, and writes the switches
 * back to the device as one block. readItem stores the two int arrays the device sends, and
 * buildViews builds the table from them. refreshViews copies changed values into the existing
 * switches, and onCloseCallback packs every switch state and sends it. The arrays start empty, so
 * if buildViews runs before any item is read, the table has only its header row.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ScrollView;

import video.dvc.connect.R;

/**
 * Record settings of a family-6 device: per channel whether it records (config item 0x401) and
 * whether it records audio (item 0x402), one int per channel each.
 */
public class RecordSettingsView extends ConfigItemsView {
    static final int ITEM_RECORD = 0x401;
    static final int ITEM_AUDIO = 0x402;

    /**
     * Values per channel as the device sent them; only 1 counts as enabled.
     */
    private int[] recordEnabled = new int[0];
    private int[] audioEnabled = new int[0];
    private SwitchView[] recordSwitches = null;
    private SwitchView[] audioSwitches = null;

    public RecordSettingsView(Context context, String title) {
        super(context, title, ITEM_RECORD, ITEM_AUDIO);
    }

    @Override
    protected void buildViews() {
        // Sizes scale from a 640 by 1136 reference screen; on a 1080 by 1920 screen marginX is 33,
        // rowHeight 135 and switchHeight 84, so switches are 168 wide.
        int marginX = AppConfig.screenWidth * 20 / 640;
        int rowHeight = AppConfig.screenHeight * 80 / 1136;
        int switchHeight = AppConfig.screenHeight * 50 / 1136;
        int switchWidth = switchHeight * 2;
        // Three equal columns: channel number, record switch, audio switch.
        int columnWidth = (layoutWidth - marginX * 2) / 3;
        // Taking the shorter array ensures each row's two switches both have a value behind them.
        int count = Math.min(recordEnabled.length, audioEnabled.length);
        ScrollView scrollView = addScrollView(getContext(), this, layoutWidth, layoutHeight - titleBarHeight, 0, titleBarHeight, 1);
        // One extra row holds the column headings.
        BaseLayout layout = addLayout(getContext(), scrollView, layoutWidth, rowHeight * (count + 1), 0, 0);
        layout.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), layout, getContext().getString(R.string.Configure_Live_CamearName), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, marginX, 0, 1);
        addTextView(getContext(), layout, getContext().getString(R.string.Configure_Record_RB_Record), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, marginX + columnWidth, 0, 1);
        addTextView(getContext(), layout, getContext().getString(R.string.Configure_Record_RB_Audio), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, marginX + columnWidth * 2, 0, 1);
        recordSwitches = new SwitchView[count];
        audioSwitches = new SwitchView[count];
        // Centres each switch horizontally in its column; the y offset passed below centres it
        // vertically in its row.
        int switchX = (columnWidth - switchWidth) / 2;
        for (int i = 0; i < count; i++) {
            int y = rowHeight * (i + 1);
            // Channels are numbered from 1 in the first column.
            addTextView(getContext(), layout, "" + (i + 1), Color.BLACK, AppConfig.textSize, Gravity.CENTER,
                    columnWidth, rowHeight, marginX, y, 1);
            recordSwitches[i] = addSwitch(getContext(), layout, "", recordEnabled[i] == 1, 1, switchWidth, switchHeight,
                    marginX + columnWidth + switchX, y + (rowHeight - switchHeight) / 2, 1);
            audioSwitches[i] = addSwitch(getContext(), layout, "", audioEnabled[i] == 1, 1, switchWidth, switchHeight,
                    marginX + columnWidth * 2 + switchX, y + (rowHeight - switchHeight) / 2, 1);
        }
    }

    @Override
    protected void refreshViews() {
        // Bounded by all three lengths so that arrays read after the table was built cannot be
        // indexed past either end; extra channels appear only when the table is rebuilt.
        for (int i = 0; i < recordSwitches.length && i < recordEnabled.length && i < audioEnabled.length; i++) {
            recordSwitches[i].setChecked(recordEnabled[i] == 1);
            audioSwitches[i].setChecked(audioEnabled[i] == 1);
        }
    }

    @Override
    public void onCloseCallback() {
        // The table was never built, so there are no switch states to send.
        if (recordSwitches == null) {
            return;
        }
        int count = recordSwitches.length;
        // Describes two items of count entries each, 4 bytes per entry.
        byte[] data = newBlock(new short[]{(short) count, (short) count}, new int[]{4, 4});
        int offset = dataOffset();
        // All record values come first, then all audio values; with 4 channels that is 16 bytes of
        // record flags followed by 16 bytes of audio flags, each flag 1 or 0.
        for (int i = 0; i < count; i++) {
            ByteUtil.writeInt(recordSwitches[i].isChecked() ? 1 : 0, data, offset);
            offset += 4;
        }
        for (int i = 0; i < count; i++) {
            ByteUtil.writeInt(audioSwitches[i].isChecked() ? 1 : 0, data, offset);
            offset += 4;
        }
        sendBlock(data);
    }

    @Override
    protected boolean readItem(int id, byte[] content, int offset, int length) {
        // Returns false for other item ids, leaving them to the caller.
        if (id != ITEM_RECORD && id != ITEM_AUDIO) {
            return false;
        }
        // Reads length / 4 ints; a length of 16 gives 4 values, and trailing bytes short of a
        // whole int are ignored.
        int[] values = new int[length / 4];
        for (int n = 0; n < values.length; n++) {
            values[n] = ByteUtil.readInt(content, offset + n * 4);
        }
        // The new array replaces the old one, so its length sets the channel count used by the
        // next build.
        if (id == ITEM_RECORD) {
            recordEnabled = values;
        } else {
            audioEnabled = values;
        }
        return true;
    }
}
