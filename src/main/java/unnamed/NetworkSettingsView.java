/*
 * Shows and edits a family-6 device's HTTP port and server port as two labelled number fields on a
 * white panel below the title bar. readItem stores the int content of the two known item ids, and
 * refreshViews copies the stored ports into the fields. On close, onCloseCallback reads the fields
 * back, keeps the previous value for any invalid entry, shows the result and sends both ports
 * together in one block.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import video.dvc.connect.R;

/**
 * Network settings of a family-6 device: its HTTP port (config item 0xB01) and server port
 * (item 0xB02), one int each.
 */
public class NetworkSettingsView extends ConfigItemsView {
    static final int ITEM_HTTP_PORT = 0xB01;
    static final int ITEM_SERVER_PORT = 0xB02;

    private int httpPort;
    private int serverPort;
    private EditText httpPortEdit = null;
    private EditText serverPortEdit = null;

    public NetworkSettingsView(Context context, String title) {
        super(context, title, ITEM_HTTP_PORT, ITEM_SERVER_PORT);
    }

    @Override
    protected void buildViews() {
        // Sizes scale from a 640 x 1136 reference screen. On a 1080 x 1920 screen, marginX is
        // 21600 / 640 = 33, rowHeight is 153600 / 1136 = 135 and editHeight is 101.
        int marginX = AppConfig.screenWidth * 20 / 640;
        int rowHeight = AppConfig.screenHeight * 80 / 1136;
        int editHeight = AppConfig.screenHeight * 60 / 1136;
        int labelWidth = (layoutWidth - marginX * 2) / 2;
        AbsoluteLayout layout = addLayout(getContext(), this, layoutWidth, rowHeight * 2, 0, titleBarHeight);
        layout.setBackgroundColor(Color.WHITE);
        InputFilter[] filters = new InputFilter[]{new MaxBytesInputFilter(5)};
        addTextView(getContext(), layout, getContext().getString(R.string.Information_Network_HttpPort), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, 0, 1);
        // The edit field is centred vertically in its row at (rowHeight - editHeight) / 2 from the
        // top, which is 17 on the example screen. The second row repeats this offset below
        // rowHeight.
        httpPortEdit = addEditText(getContext(), layout, "" + httpPort, labelWidth, editHeight, marginX + labelWidth,
                (rowHeight - editHeight) / 2, 1, InputType.TYPE_CLASS_NUMBER);
        httpPortEdit.setFilters(filters);
        addTextView(getContext(), layout, getContext().getString(R.string.Information_Internal_Network_Port), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, rowHeight, 1);
        serverPortEdit = addEditText(getContext(), layout, "" + serverPort, labelWidth, editHeight, marginX + labelWidth,
                rowHeight + (rowHeight - editHeight) / 2, 1, InputType.TYPE_CLASS_NUMBER);
        serverPortEdit.setFilters(filters);
    }

    // an empty or out-of-range port keeps the value the device gave
    private int portOf(EditText edit, int current) {
        try {
            int port = Integer.parseInt(edit.getText().toString().trim());
            // Only 1..65535 is accepted: "8080" gives 8080, while "0", "70000", "" or any
            // non-numeric text returns current.
            return port > 0 && port <= 65535 ? port : current;
        } catch (NumberFormatException e) {
            return current;
        }
    }

    @Override
    protected void refreshViews() {
        httpPortEdit.setText("" + httpPort);
        serverPortEdit.setText("" + serverPort);
    }

    @Override
    public void onCloseCallback() {
        // The fields exist only once buildViews has run; before that there is nothing to read, so
        // nothing is sent.
        if (httpPortEdit == null) {
            return;
        }
        httpPort = portOf(httpPortEdit, httpPort);
        serverPort = portOf(serverPortEdit, serverPort);
        // Rewriting the fields makes a rejected entry visibly revert to the port that is kept.
        refreshViews();
        // The arrays describe two entries of 4 bytes each. httpPort is written at dataOffset() and
        // serverPort 4 bytes after it, so the order of the two writes matters.
        byte[] data = newBlock(new short[]{1, 1}, new int[]{4, 4});
        ByteUtil.writeInt(httpPort, data, dataOffset());
        ByteUtil.writeInt(serverPort, data, dataOffset() + 4);
        sendBlock(data);
    }

    @Override
    protected boolean readItem(int id, byte[] content, int offset, int length) {
        // An item with another id, or one shorter than 4 bytes, returns false and leaves both
        // ports unchanged.
        if (id == ITEM_HTTP_PORT && length >= 4) {
            httpPort = ByteUtil.readInt(content, offset);
        } else if (id == ITEM_SERVER_PORT && length >= 4) {
            serverPort = ByteUtil.readInt(content, offset);
        } else {
            return false;
        }
        return true;
    }
}
