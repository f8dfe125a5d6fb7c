/*
 * Edits the camera names of a device's channels, held in one config item as a fixed-size ByteBlob
 * per channel. readItem splits the item into records and decodes each name; buildViews then makes
 * one numbered text field per name, and refreshViews refills them. On close, onCloseCallback
 * refuses any blank name, otherwise writes each field into a record and sends the whole block.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ScrollView;

import java.io.UnsupportedEncodingException;

import video.dvc.connect.R;

/**
 * Live settings of a family-6 device: the camera name of each channel, config item 0x301
 * (ByteBlob per channel).
 */
public class LiveSettingsView extends ConfigItemsView {
    static final int ITEM_CAMERA_NAMES = 0x301;

    private String[] cameraNames = new String[0];
    private EditText[] nameEdits = null;

    public LiveSettingsView(Context context, String title) {
        super(context, title, ITEM_CAMERA_NAMES);
    }

    @Override
    protected void buildViews() {
        int marginX = AppConfig.screenWidth * 20 / 640;
        int rowHeight = AppConfig.screenHeight * 80 / 1136;
        int editHeight = AppConfig.screenHeight * 60 / 1136;
        int labelWidth = (layoutWidth - marginX * 2) / 3;
        // The count comes from the last readItem; before one arrives the array is empty and only
        // the heading row is built.
        int count = cameraNames.length;
        ScrollView scrollView = addScrollView(getContext(), this, layoutWidth, layoutHeight - titleBarHeight, 0, titleBarHeight, 1);
        // One heading row plus one row per channel, inside a scroll view that fills the space
        // below the title bar.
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
    }

    @Override
    protected void refreshViews() {
        // Both lengths are checked because a later readItem may replace cameraNames with a
        // different count than the fields built.
        for (int i = 0; i < nameEdits.length && i < cameraNames.length; i++) {
            nameEdits[i].setText(cameraNames[i]);
        }
    }

    @Override
    public void onCloseCallback() {
        if (nameEdits == null) {
            return;
        }
        int count = nameEdits.length;
        for (int i = 0; i < count; i++) {
            // One blank or all-space name shows a prompt and nothing is sent.
            if (nameEdits[i].getText().toString().trim().length() == 0) {
                messageDialog.showPrompt(getContext().getString(R.string.Configure_Basic_ChannelNameBlank));
                return;
            }
        }
        // One item holding count records, each ByteBlob.getSize() bytes long.
        byte[] data = newBlock(new short[]{(short) count}, new int[]{ByteBlob.getSize()});
        int offset = dataOffset();
        for (int i = 0; i < count; i++) {
            ByteBlob name = new ByteBlob();
            byte[] bytes = nameEdits[i].getText().toString().getBytes();
            // Copies at most one byte less than the record's array, so its last byte is left
            // untouched and longer names are cut short.
            System.arraycopy(bytes, 0, name.data, 0, Math.min(bytes.length, name.data.length - 1));
            // writeByteBlob returns the offset after the record it wrote, so the records follow
            // back to back.
            offset = RecordCodec.writeByteBlob(name, data, offset);
        }
        sendBlock(data);
    }

    @Override
    protected boolean readItem(int id, byte[] content, int offset, int length) {
        if (id != ITEM_CAMERA_NAMES) {
            return false;
        }
        // Bytes past the last whole record are ignored; with 32-byte records, a length of 100
        // gives 3 names.
        int count = length / ByteBlob.getSize();
        String[] names = new String[count];
        for (int n = 0; n < count; n++) {
            ByteBlob name = RecordCodec.readByteBlob(content, offset + n * ByteBlob.getSize());
            try {
                String text = new String(name.data, "UTF-8");
                // The name ends at the first NUL byte and is then trimmed.
                int end = text.indexOf('\0');
                names[n] = (end >= 0 ? text.substring(0, end) : text).trim();
            } catch (UnsupportedEncodingException e) {
                names[n] = "";
            }
        }
        cameraNames = names;
        return true;
    }
}
