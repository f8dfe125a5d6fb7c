package unnamed;

/**
 * Little-endian numbers in byte arrays, and byte copies, for the config blocks.
 */
public class ByteUtil {

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    public static void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8);
    }

    // the same two bytes read unsigned
    public static int readWord(byte[] data, int offset) {
        return readShort(data, offset) & 0xffff;
    }

    public static void writeShort(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    public static long readLong(byte[] data, int offset) {
        return (readInt(data, offset) & 0xffffffffL) | (long) readInt(data, offset + 4) << 32;
    }

    public static void writeLong(long value, byte[] data, int offset) {
        writeInt((int) value, data, offset);
        writeInt((int) (value >> 32), data, offset + 4);
    }

    /**
     * Fills target from source[sourceOffset..], as far as both reach; source and target may be
     * the same array (a shift to the left).
     */
    public static void copy(byte[] source, byte[] target, int sourceOffset) {
        int length = Math.min(target.length, source.length - sourceOffset);
        if (length > 0) {
            System.arraycopy(source, sourceOffset, target, 0, length);
        }
    }

    /**
     * Puts source into target at targetOffset, as far as target reaches.
     */
    public static void writeBytes(byte[] source, byte[] target, int targetOffset) {
        int length = Math.min(source.length, target.length - targetOffset);
        if (length > 0) {
            System.arraycopy(source, 0, target, targetOffset, length);
        }
    }
}
