package unnamed;

import java.util.UUID;

/**
 * A channel GUID: 16 bytes as the device protocol carries them (Windows GUID layout: a 4-byte,
 * two 2-byte little-endian parts, then 8 bytes), written as 32 upper-case hex digits without
 * dashes or braces, e.g. channel 1 is "00000001000000000000000000000000". The shared instance
 * hands out fresh ids (wake-lock tags, request ids, list item ids).
 */
public class ChannelId implements java.io.Serializable {

    private static final int SIZE = 16;
    private static ChannelId instance;

    private byte[] data = new byte[SIZE];

    public ChannelId() {
    }

    public static synchronized ChannelId getInstance() {
        if (instance == null) {
            instance = new ChannelId();
        }
        return instance;
    }

    /** A new unique id as 32 hex digits. */
    public String getId() {
        return create().getGuid();
    }

    /** A new random GUID. */
    public static ChannelId create() {
        UUID uuid = UUID.randomUUID();
        return fromString(uuid.toString());
    }

    public static int getSize() {
        return SIZE;
    }

    /** The id of a device's channel (counted from 1): the number in the first part, the rest zero. */
    public static ChannelId forChannel(int channel) {
        ChannelId id = new ChannelId();
        ByteUtil.writeInt(channel, id.data, 0);
        return id;
    }

    public static ChannelId fromBytes(byte[] bytes, int offset) {
        ChannelId id = new ChannelId();
        System.arraycopy(bytes, offset, id.data, 0, SIZE);
        return id;
    }

    public byte[] toBytes() {
        return data.clone();
    }

    /**
     * Reads 32 hex digits; dashes and braces are ignored. Text that is not a GUID gives the zero
     * GUID.
     */
    public static ChannelId fromString(String text) {
        ChannelId id = new ChannelId();
        if (text == null) {
            return id;
        }
        String hex = text.replace("-", "").replace("{", "").replace("}", "").trim();
        if (hex.length() != SIZE * 2) {
            return id;
        }
        byte[] b = new byte[SIZE];
        try {
            for (int i = 0; i < SIZE; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
        } catch (NumberFormatException e) {
            return id;
        }
        // the text shows the first three parts most significant byte first
        id.data[0] = b[3];
        id.data[1] = b[2];
        id.data[2] = b[1];
        id.data[3] = b[0];
        id.data[4] = b[5];
        id.data[5] = b[4];
        id.data[6] = b[7];
        id.data[7] = b[6];
        System.arraycopy(b, 8, id.data, 8, 8);
        return id;
    }

    public String getGuid() {
        byte[] d = data;
        byte[] b = new byte[]{d[3], d[2], d[1], d[0], d[5], d[4], d[7], d[6],
                d[8], d[9], d[10], d[11], d[12], d[13], d[14], d[15]};
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    public boolean matches(ChannelId other) {
        return other != null && java.util.Arrays.equals(data, other.data);
    }
}
