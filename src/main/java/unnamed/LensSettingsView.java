package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * Lens adjustment of a family-7 camera: the focus mode, config item 3918 (one byte, 1 = on), as
 * the camera image panel reads it.
 */
public class LensSettingsView extends DeviceSettingsView {
    static final int ITEM_FOCUS_MODE = 3918;

    private int layoutWidth;
    private int layoutHeight;
    private int focusMode;
    private SwitchView focusSwitch = null;

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the first reply builds the page, later replies refresh it
            if (focusSwitch == null) {
                buildViews();
            } else {
                focusSwitch.setChecked(focusMode == 1);
                hideLoading(LensSettingsView.this);
            }
        }
    };

    public LensSettingsView(Context context, String title) {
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
        keys.add(ITEM_FOCUS_MODE);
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
        AbsoluteLayout layout = addLayout(getContext(), this, layoutWidth, rowHeight, 0, titleBarHeight);
        layout.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), layout, getContext().getString(R.string.LiveView_Auto_Focus), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER_VERTICAL, layoutWidth - marginX * 3 - switchWidth, rowHeight, marginX, 0, 1);
        focusSwitch = addSwitch(getContext(), layout, "", focusMode == 1, 1, switchWidth, switchHeight,
                layoutWidth - marginX - switchWidth, (rowHeight - switchHeight) / 2, 1);
        hideLoading(this);
    }

    @Override
    public void onCloseCallback() {
        if (focusSwitch == null) {
            return;
        }
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = 1;
        header.version = 3;
        AccountListRecord record = new AccountListRecord();
        record.id = ITEM_FOCUS_MODE;
        record.count = 1;
        record.itemSize = 1;
        record.length = record.count * record.itemSize;
        int length = PacketHeader3.getSize() + AccountListRecord.getSize() + record.length;
        byte[] data = new byte[length];
        int offset = RecordCodec.writeAccountListRecord(record, data, RecordCodec.writePacketHeader3(header, data, 0));
        data[offset] = (byte) (focusSwitch.isChecked() ? 1 : 0);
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
        for (int i = 0; i < header.count; i++) {
            AccountListRecord record = RecordCodec.readAccountListRecord(content, headOffset + i * AccountListRecord.getSize());
            if (record.length < 0 || dataOffset + record.length > size) break;
            if (record.id == ITEM_FOCUS_MODE && record.length >= 1) {
                focusMode = content[dataOffset];
                refreshHandler.sendEmptyMessage(0);
            }
            dataOffset += record.length;
        }
    }
}
