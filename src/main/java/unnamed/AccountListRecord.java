package unnamed;

/**
 * Head of one item in a config block (8 bytes): item id, element count, element size and
 * payload length (count * itemSize).
 */
public class AccountListRecord {
    public short id;
    public short count;
    public int itemSize;
    public int length;

    public static int getSize() {
        return 8;
    }
}
