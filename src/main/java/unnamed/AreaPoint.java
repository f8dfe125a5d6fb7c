package unnamed;

/**
 * Head of one PTZ cruise: cruise index, number of points, name, and where its points
 * (StatusBytes) start, counted from the start of the item's payload.
 */
public class AreaPoint {
    public int index;
    public int pointCount;
    public byte[] name = new byte[36];
    public int pointOffset;

    public static int getSize() {
        return 4 + 4 + 36 + 4;
    }
}
