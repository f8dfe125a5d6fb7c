package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * Live settings of a family-6 device: the camera name of each channel, config item 0x301
 * (ByteBlob per channel).
 */
public class LiveSettingsView extends DeviceSettingsView {
    static final int ITEM_CAMERA_NAMES = 0x301;

    private int layoutWidth;
    private int layoutHeight;
    private String[] cameraNames = new String[0];
    private EditText[] nameEdits = null;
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

    public LiveSettingsView(Context context, String title) {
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
        keys.add(ITEM_CAMERA_NAMES);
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
        int editHeight = AppConfig.screenHeight * 60 / 1136;
        int labelWidth = (layoutWidth - marginX * 2) / 3;
        int count = cameraNames.length;
        scrollView = addScrollView(getContext(), this, layoutWidth, layoutHeight - titleBarHeight, 0, titleBarHeight, 1);
        BaseLayout layout = addLayout(getContext(), scrollView, layoutWidth, rowHeight * (count + 1), 0, 0);
        layout.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), layout, getContext().getString(R.string.Configure_Live_CamearName), Color.BLACK,
                AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, layoutWidth - marginX * 2, rowHeight, marginX, 0, 1);
        nameEdits = new EditText[count];
        for (int i = 0; i < count; i++) {
            int y = rowHeight * (i + 1);
            addTextView(getContext(), layout, "" + (i + 1), Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL,
                    labelWidth, rowHeight, marginX, y, 1);
            nameEdits[i] = addEditText(getContext(), layout, cameraNames[i], layoutWidth - marginX * 2 - labelWidth,
                    editHeight, marginX + labelWidth, y + (rowHeight - editHeight) / 2, 1, InputType.TYPE_CLASS_TEXT);
            nameEdits[i].setFilters(new InputFilter[]{new MaxBytesInputFilter(32)});
            nameEdits[i].setSingleLine();
        }
        hideLoading(this);
    }

    private void refreshViews() {
        for (int i = 0; i < nameEdits.length && i < cameraNames.length; i++) {
            nameEdits[i].setText(cameraNames[i]);
        }
        hideLoading(this);
    }

    @Override
    public void onCloseCallback() {
        if (nameEdits == null) {
            return;
        }
        int count = nameEdits.length;
        for (int i = 0; i < count; i++) {
            if (nameEdits[i].getText().toString().trim().length() == 0) {
                messageDialog.showPrompt(getContext().getString(R.string.Configure_Basic_ChannelNameBlank));
                return;
            }
        }
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = 1;
        header.version = 3;
        AccountListRecord record = new AccountListRecord();
        record.id = ITEM_CAMERA_NAMES;
        record.count = (short) count;
        record.itemSize = ByteBlob.getSize();
        record.length = record.count * record.itemSize;
        int length = PacketHeader3.getSize() + AccountListRecord.getSize() + record.length;
        byte[] data = new byte[length];
        int offset = RecordCodec.writeAccountListRecord(record, data, RecordCodec.writePacketHeader3(header, data, 0));
        for (int i = 0; i < count; i++) {
            ByteBlob name = new ByteBlob();
            byte[] bytes = nameEdits[i].getText().toString().getBytes();
            System.arraycopy(bytes, 0, name.data, 0, Math.min(bytes.length, name.data.length - 1));
            offset = RecordCodec.writeByteBlob(name, data, offset);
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
        for (int i = 0; i < header.count; i++) {
            AccountListRecord record = RecordCodec.readAccountListRecord(content, headOffset + i * AccountListRecord.getSize());
            if (record.length < 0 || dataOffset + record.length > size) break;
            if (record.id == ITEM_CAMERA_NAMES) {
                int count = record.length / ByteBlob.getSize();
                String[] names = new String[count];
                for (int n = 0; n < count; n++) {
                    ByteBlob name = RecordCodec.readByteBlob(content, dataOffset + n * ByteBlob.getSize());
                    try {
                        String text = new String(name.data, "UTF-8");
                        int end = text.indexOf('\0');
                        names[n] = (end >= 0 ? text.substring(0, end) : text).trim();
                    } catch (UnsupportedEncodingException e) {
                        names[n] = "";
                    }
                }
                cameraNames = names;
                refreshHandler.sendEmptyMessage(0);
            }
            dataOffset += record.length;
        }
    }
}
