package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One recording of a record search reply (device types 6, 7 and 9): the zero-based channel, start
 * and end in epoch seconds and the record type bits (1 manual, 2 schedule, 4 motion, 8 sensor, ...).
 * 16 bytes, four little-endian ints in that order.
 */
class PacketEntry {
    public int channelIndex;
    public int startTime;
    public int endTime;
    public int type;

    // reads the entry that starts at offset
    public static PacketEntry fromBytes(byte[] data, int offset) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        ByteConverter bc = new ByteConverter();
        PacketEntry entry = new PacketEntry();
        byte[] buf = new byte[4];
        dis.skipBytes(offset);
        dis.readFully(buf);
        entry.channelIndex = bc.toInt(buf);
        dis.readFully(buf);
        entry.startTime = bc.toInt(buf);
        dis.readFully(buf);
        entry.endTime = bc.toInt(buf);
        dis.readFully(buf);
        entry.type = bc.toInt(buf);
        dis.close();
        bais.close();
        return entry;
    }

    public static int getSize() {
        return 16;
    }
}
