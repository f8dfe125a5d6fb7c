package unnamed;

/**
 * Little-endian helpers for the device structs. DataInputStream and DataOutputStream are
 * big-endian, so an int is passed through convertInt before writeInt, and the readers take the
 * first bytes of an array low byte first.
 */
public class ByteConverter {

    /** Swaps the byte order of an int. */
    public int convertInt(int value) {
        return Integer.reverseBytes(value);
    }

    /** The first 4 bytes (fewer if the array is shorter), low byte first. */
    public int toInt(byte[] data) {
        return (int) read(data, 4);
    }

    /** The first 2 bytes, low byte first. */
    public short toShort(byte[] data) {
        return (short) read(data, 2);
    }

    /** The first 8 bytes, low byte first. */
    public long toLong(byte[] data) {
        return read(data, 8);
    }

    /** 4 bytes, low byte first. */
    public byte[] toBytes(int value) {
        return write(value, 4);
    }

    /** 2 bytes, low byte first. */
    public byte[] toBytes(short value) {
        return write(value, 2);
    }

    private static long read(byte[] data, int size) {
        long value = 0;
        int n = Math.min(size, data.length);
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }

    private static byte[] write(long value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }
}
