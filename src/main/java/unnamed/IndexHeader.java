package unnamed;

import java.io.IOException;

/**
 * One recording of a record search reply of device type 10: the channel's 32-hex id, the record
 * type bits (0: an entry that only carries the device's current time in endTime), start and end in
 * epoch seconds (end 0 while the recording runs). 28 bytes: the 16-byte channel id (ChannelId
 * layout), then three little-endian ints.
 */
class IndexHeader {
    public String channel;
    public int type;
    public int startTime;
    public int endTime;

    // reads the entry that starts at offset
    public static IndexHeader fromBytes(byte[] data, int offset) throws IOException {
        if (offset + getSize() > data.length) {
            throw new IOException("short record");
        }
        IndexHeader header = new IndexHeader();
        ByteConverter bc = new ByteConverter();
        header.channel = ChannelId.fromBytes(data, offset).getGuid();
        byte[] buf = new byte[4];
        int pos = offset + ChannelId.getSize();
        System.arraycopy(data, pos, buf, 0, 4);
        header.type = bc.toInt(buf);
        System.arraycopy(data, pos + 4, buf, 0, 4);
        header.startTime = bc.toInt(buf);
        System.arraycopy(data, pos + 8, buf, 0, 4);
        header.endTime = bc.toInt(buf);
        return header;
    }

    public static int getSize() {
        return ChannelId.getSize() + 12;
    }
}
