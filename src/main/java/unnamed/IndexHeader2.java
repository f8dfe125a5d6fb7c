/*
 * Decodes a 16-byte header of four ints from a byte array with ByteConverter, after moving past
 * the first length bytes the same way FileHeader.parse does.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class  IndexHeader2 {
    public int magic;
    public int pageCount;
    public int pageSize;
    public int dataOffset;

    public static IndexHeader2 parse(byte[] bytes, int length) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bis);
        ByteConverter counter = new ByteConverter();
        IndexHeader2 header = new IndexHeader2();

        dis.read(bytes, 0, length);
        byte[] bb = new byte[4];
        dis.read(bb, 0, 4);
        header.magic = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.pageCount = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.pageSize = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.dataOffset = counter.toInt(bb);
        return header;
    }

    /**
     * Returns 16, the byte count parse decodes after the skipped prefix; it must change together
     * with the reads in parse.
     */
    public static int headerSize() {
        return 4 + 4 + 4 + 4;
    }
}
