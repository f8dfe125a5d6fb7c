package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ScrollView;

import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * Record settings of a family-6 device: per channel whether it records (config item 0x401) and
 * whether it records audio (item 0x402), one int per channel each.
 */
public class RecordSettingsView extends DeviceSettingsView {
    static final int ITEM_RECORD = 0x401;
    static final int ITEM_AUDIO = 0x402;

    private int layoutWidth;
    private int layoutHeight;
    private int[] recordEnabled = new int[0];
    private int[] audioEnabled = new int[0];
    private SwitchView[] recordSwitches = null;
    private SwitchView[] audioSwitches = null;
    private ScrollView scrollView = null;

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the first reply builds the page, later replies refresh it
            if (scrollView == null) {
                buildViews();
            } else {
                refreshViews();
            }
        }
    };

    public RecordSettingsView(Context context, String title) {
        super(context, title);
    }

    @Override
    public void onLayoutDone() {
        layoutWidth = getLayoutParams().width;
        layoutHeight = getLayoutParams().height;
        requestItems(false);
        showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);
    }

    private void requestItems(boolean refresh) {
        ArrayList<Integer> keys = new ArrayList<Integer>();
        keys.add(ITEM_RECORD);
        keys.add(ITEM_AUDIO);
        if (session != null) session.applyChannelSelection(keys, refresh);
    }

    @Override
    public void onStop() {
        hideLoading(this);
        showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);
        requestItems(true);
    }

    @Override
    public void onPause() {
        hideLoading(this);
    }

    private void buildViews() {
        int marginX = AppConfig.screenWidth * 20 / 640;
        int rowHeight = AppConfig.screenHeight * 80 / 1136;
        int switchHeight = AppConfig.screenHeight * 50 / 1136;
        int switchWidth = switchHeight * 2;
        int columnWidth = (layoutWidth - marginX * 2) / 3;
        int count = Math.min(recordEnabled.length, audioEnabled.length);
        scrollView = addScrollView(getContext(), this, layoutWidth, layoutHeight - titleBarHeight, 0, titleBarHeight, 1);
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
        int switchX = (columnWidth - switchWidth) / 2;
        for (int i = 0; i < count; i++) {
            int y = rowHeight * (i + 1);
            addTextView(getContext(), layout, "" + (i + 1), Color.BLACK, AppConfig.textSize, Gravity.CENTER,
                    columnWidth, rowHeight, marginX, y, 1);
            recordSwitches[i] = addSwitch(getContext(), layout, "", recordEnabled[i] == 1, 1, switchWidth, switchHeight,
                    marginX + columnWidth + switchX, y + (rowHeight - switchHeight) / 2, 1);
            audioSwitches[i] = addSwitch(getContext(), layout, "", audioEnabled[i] == 1, 1, switchWidth, switchHeight,
                    marginX + columnWidth * 2 + switchX, y + (rowHeight - switchHeight) / 2, 1);
        }
        hideLoading(this);
    }

    private void refreshViews() {
        for (int i = 0; i < recordSwitches.length && i < recordEnabled.length && i < audioEnabled.length; i++) {
            recordSwitches[i].setChecked(recordEnabled[i] == 1);
            audioSwitches[i].setChecked(audioEnabled[i] == 1);
        }
        hideLoading(this);
    }

    @Override
    public void onCloseCallback() {
        if (recordSwitches == null) {
            return;
        }
        int count = recordSwitches.length;
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = 2;
        header.version = 3;
        AccountListRecord recordItem = new AccountListRecord();
        recordItem.id = ITEM_RECORD;
        recordItem.count = (short) count;
        recordItem.itemSize = 4;
        recordItem.length = recordItem.count * recordItem.itemSize;
        AccountListRecord audioItem = new AccountListRecord();
        audioItem.id = ITEM_AUDIO;
        audioItem.count = (short) count;
        audioItem.itemSize = 4;
        audioItem.length = audioItem.count * audioItem.itemSize;
        int length = PacketHeader3.getSize() + AccountListRecord.getSize() * 2 + recordItem.length + audioItem.length;
        byte[] data = new byte[length];
        int offset = RecordCodec.writeAccountListRecord(audioItem, data,
                RecordCodec.writeAccountListRecord(recordItem, data, RecordCodec.writePacketHeader3(header, data, 0)));
        for (int i = 0; i < count; i++) {
            ByteUtil.writeInt(recordSwitches[i].isChecked() ? 1 : 0, data, offset);
            offset += 4;
        }
        for (int i = 0; i < count; i++) {
            ByteUtil.writeInt(audioSwitches[i].isChecked() ? 1 : 0, data, offset);
            offset += 4;
        }
        hideLoading(this);
        showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);
        if (session != null) session.sendRawBytes(data, length);
    }

    @Override
    public void onDataReceived(int channel, byte[] content, int size) {
        if (content == null || size > content.length || size < PacketHeader3.getSize()) return;
        PacketHeader3 header = RecordCodec.readPacketHeader3(content, 0);
        int headOffset = PacketHeader3.getSize();
        int dataOffset = headOffset + header.count * AccountListRecord.getSize();
        if (header.count <= 0 || dataOffset > size) return;
        boolean seen = false;
        for (int i = 0; i < header.count; i++) {
            AccountListRecord record = RecordCodec.readAccountListRecord(content, headOffset + i * AccountListRecord.getSize());
            if (record.length < 0 || dataOffset + record.length > size) break;
            if (record.id == ITEM_RECORD || record.id == ITEM_AUDIO) {
                int[] values = new int[record.length / 4];
                for (int n = 0; n < values.length; n++) {
                    values[n] = ByteUtil.readInt(content, dataOffset + n * 4);
                }
                if (record.id == ITEM_RECORD) {
                    recordEnabled = values;
                } else {
                    audioEnabled = values;
                }
                seen = true;
            }
            dataOffset += record.length;
        }
        if (seen) {
            refreshHandler.sendEmptyMessage(0);
        }
    }
}
