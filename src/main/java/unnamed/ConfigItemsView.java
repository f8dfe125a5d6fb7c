package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * A settings page of a family-6/7 device that edits a few config items: it asks the device for
 * them when laid out and on each refresh, builds its views on the first reply and refreshes
 * them on later ones, and sends the edited items back in one block (PacketHeader3, one
 * AccountListRecord per item, then the items' data in the same order).
 */
public abstract class ConfigItemsView extends DeviceSettingsView {
    protected int layoutWidth;
    protected int layoutHeight;
    private final int[] itemIds;
    private boolean built = false;

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the first reply builds the page, later replies refresh it
            if (!built) {
                built = true;
                buildViews();
            } else {
                refreshViews();
            }
            hideLoading(ConfigItemsView.this);
        }
    };

    public ConfigItemsView(Context context, String title, int... itemIds) {
        super(context, title);
        this.itemIds = itemIds;
    }

    protected abstract void buildViews();

    protected abstract void refreshViews();

    /** Takes one item of a reply; true when it is one of this page's. */
    protected abstract boolean readItem(int id, byte[] content, int offset, int length);

    @Override
    public void onLayoutDone() {
        layoutWidth = getLayoutParams().width;
        layoutHeight = getLayoutParams().height;
        requestItems(false);
        showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);
    }

    private void requestItems(boolean refresh) {
        ArrayList<Integer> keys = new ArrayList<Integer>();
        for (int id : itemIds) {
            keys.add(id);
        }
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

    /** A block of all this page's items, counts[i] records of itemSizes[i] bytes each; the data goes from dataOffset(). */
    protected byte[] newBlock(short[] counts, int[] itemSizes) {
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = itemIds.length;
        header.version = 3;
        int length = PacketHeader3.getSize();
        AccountListRecord[] records = new AccountListRecord[itemIds.length];
        for (int i = 0; i < itemIds.length; i++) {
            records[i] = new AccountListRecord();
            records[i].id = (short) itemIds[i];
            records[i].count = counts[i];
            records[i].itemSize = itemSizes[i];
            records[i].length = records[i].count * records[i].itemSize;
            length += AccountListRecord.getSize() + records[i].length;
        }
        byte[] data = new byte[length];
        int offset = RecordCodec.writePacketHeader3(header, data, 0);
        for (AccountListRecord record : records) {
            offset = RecordCodec.writeAccountListRecord(record, data, offset);
        }
        return data;
    }

    /** Where the items' data starts in a block of this page. */
    protected int dataOffset() {
        return PacketHeader3.getSize() + itemIds.length * AccountListRecord.getSize();
    }

    protected void sendBlock(byte[] data) {
        hideLoading(this);
        showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);
        if (session != null) session.sendRawBytes(data, data.length);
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
            seen |= readItem(record.id, content, dataOffset, record.length);
            dataOffset += record.length;
        }
        if (seen) {
            refreshHandler.sendEmptyMessage(0);
        }
    }
}
