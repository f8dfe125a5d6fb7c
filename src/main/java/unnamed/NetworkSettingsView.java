package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * Network settings of a family-6 device: its HTTP port (config item 0xB01) and server port
 * (item 0xB02), one int each.
 */
public class NetworkSettingsView extends DeviceSettingsView {
    static final int ITEM_HTTP_PORT = 0xB01;
    static final int ITEM_SERVER_PORT = 0xB02;

    private int layoutWidth;
    private int layoutHeight;
    private int httpPort;
    private int serverPort;
    private EditText httpPortEdit = null;
    private EditText serverPortEdit = null;

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the first reply builds the page, later replies refresh it
            if (httpPortEdit == null) {
                buildViews();
            } else {
                httpPortEdit.setText("" + httpPort);
                serverPortEdit.setText("" + serverPort);
                hideLoading(NetworkSettingsView.this);
            }
        }
    };

    public NetworkSettingsView(Context context, String title) {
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
        keys.add(ITEM_HTTP_PORT);
        keys.add(ITEM_SERVER_PORT);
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
        int labelWidth = (layoutWidth - marginX * 2) / 2;
        AbsoluteLayout layout = addLayout(getContext(), this, layoutWidth, rowHeight * 2, 0, titleBarHeight);
        layout.setBackgroundColor(Color.WHITE);
        InputFilter[] filters = new InputFilter[]{new MaxBytesInputFilter(5)};
        addTextView(getContext(), layout, getContext().getString(R.string.Information_Network_HttpPort), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, 0, 1);
        httpPortEdit = addEditText(getContext(), layout, "" + httpPort, labelWidth, editHeight, marginX + labelWidth,
                (rowHeight - editHeight) / 2, 1, InputType.TYPE_CLASS_NUMBER);
        httpPortEdit.setFilters(filters);
        addTextView(getContext(), layout, getContext().getString(R.string.Information_Internal_Network_Port), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, rowHeight, 1);
        serverPortEdit = addEditText(getContext(), layout, "" + serverPort, labelWidth, editHeight, marginX + labelWidth,
                rowHeight + (rowHeight - editHeight) / 2, 1, InputType.TYPE_CLASS_NUMBER);
        serverPortEdit.setFilters(filters);
        hideLoading(this);
    }

    // an empty or out-of-range port keeps the value the device gave
    private int portOf(EditText edit, int current) {
        try {
            int port = Integer.parseInt(edit.getText().toString().trim());
            return port > 0 && port <= 65535 ? port : current;
        } catch (NumberFormatException e) {
            return current;
        }
    }

    @Override
    public void onCloseCallback() {
        if (httpPortEdit == null) {
            return;
        }
        httpPort = portOf(httpPortEdit, httpPort);
        serverPort = portOf(serverPortEdit, serverPort);
        httpPortEdit.setText("" + httpPort);
        serverPortEdit.setText("" + serverPort);
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = 2;
        header.version = 3;
        AccountListRecord httpItem = new AccountListRecord();
        httpItem.id = ITEM_HTTP_PORT;
        httpItem.count = 1;
        httpItem.itemSize = 4;
        httpItem.length = httpItem.count * httpItem.itemSize;
        AccountListRecord serverItem = new AccountListRecord();
        serverItem.id = ITEM_SERVER_PORT;
        serverItem.count = 1;
        serverItem.itemSize = 4;
        serverItem.length = serverItem.count * serverItem.itemSize;
        int length = PacketHeader3.getSize() + AccountListRecord.getSize() * 2 + httpItem.length + serverItem.length;
        byte[] data = new byte[length];
        int offset = RecordCodec.writeAccountListRecord(serverItem, data,
                RecordCodec.writeAccountListRecord(httpItem, data, RecordCodec.writePacketHeader3(header, data, 0)));
        ByteUtil.writeInt(httpPort, data, offset);
        ByteUtil.writeInt(serverPort, data, offset + 4);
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
            if (record.id == ITEM_HTTP_PORT && record.length >= 4) {
                httpPort = ByteUtil.readInt(content, dataOffset);
                seen = true;
            } else if (record.id == ITEM_SERVER_PORT && record.length >= 4) {
                serverPort = ByteUtil.readInt(content, dataOffset);
                seen = true;
            }
            dataOffset += record.length;
        }
        if (seen) {
            refreshHandler.sendEmptyMessage(0);
        }
    }
}
