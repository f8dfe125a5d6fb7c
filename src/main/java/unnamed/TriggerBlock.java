/*
 * Reads one 4-byte sensor mode block from a reply buffer at a given offset.
 */
package unnamed;

import java.io.IOException;

/**
 * Mode of one IP-channel sensor (section 5121): 0 or 1.
 */
public class TriggerBlock {
    public int mode;

    public static int getSize() {
        return 4;
    }

    public static TriggerBlock fromBytes(byte[] data, int offset) throws IOException {
        // Rejects the read before it starts, e.g. offset 8 in a 10-byte buffer fails because 8 + 4
        // > 10.
        if (data == null || offset < 0 || offset + getSize() > data.length) {
            throw new IOException("trigger block out of range");
        }
        TriggerBlock block = new TriggerBlock();
        block.mode = ByteUtil.readInt(data, offset);
        return block;
    }
}
