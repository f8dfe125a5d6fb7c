package unnamed;

import java.io.IOException;

/**
 * One preset of a type-7 device's preset list (item 2064): preset index and 32-byte name.
 */
public class PresetRecord {
    public int channel;
    public byte[] data = new byte[32];

    public static int getSize() {
        return 4 + 32;
    }

    public static PresetRecord fromBytes(byte[] bytes, int offset) throws IOException {
        if (bytes == null || offset < 0 || offset + getSize() > bytes.length) {
            throw new IOException("preset record out of range");
        }
        PresetRecord record = new PresetRecord();
        record.channel = ByteUtil.readInt(bytes, offset);
        System.arraycopy(bytes, offset + 4, record.data, 0, record.data.length);
        return record;
    }
}
