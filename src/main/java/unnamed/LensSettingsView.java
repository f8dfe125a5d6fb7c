/*
 * Shows one switch for the lens focus mode of a single config item and writes it back when the
 * panel closes. readItem keeps the item's byte in focusMode, buildViews and refreshViews draw the
 * switch from it, and onCloseCallback packs the switch state into a one-item block for sendBlock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;

import video.dvc.connect.R;

/**
 * Lens adjustment of a family-7 camera: the focus mode, config item 3918 (one byte, 1 = on), as
 * the camera image panel reads it.
 */
public class LensSettingsView extends ConfigItemsView {
    static final int ITEM_FOCUS_MODE = 3918;

    private int focusMode;
    private SwitchView focusSwitch = null;

    public LensSettingsView(Context context, String title) {
        super(context, title, ITEM_FOCUS_MODE);
    }

    @Override
    protected void buildViews() {
        // Sizes scale from a 640x1136 reference screen; on a 1080-wide screen marginX is 1080 * 20
        // / 640 = 33 pixels.
        int marginX = AppConfig.screenWidth * 20 / 640;
        int rowHeight = AppConfig.screenHeight * 80 / 1136;
        int switchHeight = AppConfig.screenHeight * 50 / 1136;
        int switchWidth = switchHeight * 2;
        AbsoluteLayout layout = addLayout(getContext(), this, layoutWidth, rowHeight, 0, titleBarHeight);
        layout.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), layout, getContext().getString(R.string.LiveView_Auto_Focus), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER_VERTICAL, layoutWidth - marginX * 3 - switchWidth, rowHeight, marginX, 0, 1);
        // The switch sits one margin from the right edge and is centred in the row; the label's
        // width leaves room for three margins plus the switch.
        focusSwitch = addSwitch(getContext(), layout, "", focusMode == 1, 1, switchWidth, switchHeight,
                layoutWidth - marginX - switchWidth, (rowHeight - switchHeight) / 2, 1);
    }

    @Override
    protected void refreshViews() {
        focusSwitch.setChecked(focusMode == 1);
    }

    @Override
    public void onCloseCallback() {
        // Nothing is sent if the views were never built.
        if (focusSwitch == null) {
            return;
        }
        // The single payload byte at dataOffset() carries the switch: 1 on, 0 off.
        byte[] data = newBlock(new short[]{1}, new int[]{1});
        data[dataOffset()] = (byte) (focusSwitch.isChecked() ? 1 : 0);
        sendBlock(data);
    }

    @Override
    protected boolean readItem(int id, byte[] content, int offset, int length) {
        // An empty item is refused, so content[offset] is never read for it.
        if (id != ITEM_FOCUS_MODE || length < 1) {
            return false;
        }
        // Only a byte of exactly 1 shows the switch on.
        focusMode = content[offset];
        return true;
    }
}
