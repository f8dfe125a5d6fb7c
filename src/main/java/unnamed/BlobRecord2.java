package unnamed;

/**
 * Motion detection grid: rows, columns and one bit per cell, row by row.
 */
public class BlobRecord2 {
    public short rows;
    public short columns;
    public byte[] data = new byte[128];

    public static int size() {
        return 2 + 2 + 128;
    }
}
