package unnamed;

/**
 * Fixed 64-byte text field, used for device names longer than a ByteBlob holds.
 */
public class PaddedBlob {
    public byte[] data = new byte[64];
}
