/*
 * Decodes a fixed binary header from a byte array into public fields in one pass through a
 * DataInputStream. parse first moves the stream past the first length bytes. It then reads seven
 * 4-byte ints, two 2-byte values, a 16-byte guid, an 8-byte timestamp, eight 2-byte shorts and
 * four 68-byte sections, 344 bytes in all. Numeric fields pass through one scratch buffer and
 * ByteConverter, while the byte-array fields are filled directly. The order of reads is the field
 * layout, so moving one read shifts every later field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

class FileHeader {
    public int codecId;
    public int frameCount;
    public int frameRate;

    public int width;

    public int height;

    public int bitrate;

    public int duration;

    public int channels;

    public int sampleRate;

    public byte guid[] = new byte[16];

    public byte timestamp[] = new byte[8];

    public short flags;

    public short reserved1;

    public short reserved2;

    public short reserved3;

    public short reserved4;

    public short reserved5;

    public short reserved6;

    public short reserved7;

    public byte section1[] = new byte[68];

    public byte section2[] = new byte[68];

    public byte section3[] = new byte[68];

    public byte section4[] = new byte[68];

    /**
     * Every field is decoded with ByteConverter; short reads are not checked and leave earlier
     * bytes in bb.
     */
    public static FileHeader parse(byte[] bytes, int length) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bis);
        ByteConverter counter = new ByteConverter();
        FileHeader header = new FileHeader();

        // Reading length bytes into the same array copies them onto themselves; the only effect is
        // to advance the stream so decoding starts at offset length, e.g. length 16 puts codecId
        // at bytes 16 to 19.
        dis.read(bytes, 0, length);
        // Scratch buffer reused for every numeric field; only its first 4 bytes are ever written.
        byte[] bb = new byte[68];
        dis.read(bb, 0, 4);
        header.codecId = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.frameCount = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.frameRate = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.width = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.height = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.bitrate = counter.toInt(bb);
        dis.read(bb, 0, 4);
        header.duration = counter.toInt(bb);
        // Zeroing before a 2-byte read keeps bytes 2 and 3 from still holding the previous int
        // when toInt decodes the buffer.
        Arrays.fill(bb, (byte) 0);
        dis.read(bb, 0, 2);
        header.channels = counter.toInt(bb);
        Arrays.fill(bb, (byte) 0);
        dis.read(bb, 0, 2);
        header.sampleRate = counter.toInt(bb);
        dis.read(header.guid, 0, header.guid.length);
        dis.read(header.timestamp, 0, header.timestamp.length);
        dis.read(bb, 0, 2);
        header.flags = counter.toShort(bb);
        dis.read(bb, 0, 2);
        header.reserved1 = counter.toShort(bb);
        dis.read(bb, 0, 2);
        header.reserved2 = counter.toShort(bb);
        dis.read(bb, 0, 2);
        header.reserved3 = counter.toShort(bb);
        dis.read(bb, 0, 2);
        header.reserved4 = counter.toShort(bb);
        dis.read(bb, 0, 2);
        header.reserved5 = counter.toShort(bb);
        dis.read(bb, 0, 2);
        header.reserved6 = counter.toShort(bb);
        dis.read(bb, 0, 2);
        header.reserved7 = counter.toShort(bb);
        dis.read(header.section1, 0, header.section1.length);
        dis.read(header.section2, 0, header.section2.length);
        dis.read(header.section3, 0, header.section3.length);
        dis.read(header.section4, 0, header.section4.length);
        bis.close();
        dis.close();
        return header;
    }
}
