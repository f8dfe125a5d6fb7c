package unnamed;

/**
 * Fixed 36-byte text field (device, sensor and alarm-out names).
 */
public class ByteBlob {
    public byte[] data = new byte[36];

    public static int getSize() {
        return 36;
    }
}
