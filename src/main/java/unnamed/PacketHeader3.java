package unnamed;

/**
 * Head of a config block (12 bytes): header size, number of item heads, version (3).
 */
public class PacketHeader3 {
    public int size;
    public int count;
    public int version;

    public static int getSize() {
        return 12;
    }
}
