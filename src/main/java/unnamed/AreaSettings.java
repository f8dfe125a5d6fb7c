package unnamed;

/**
 * Motion area of one channel: sensitivity and the detection grid.
 */
public class AreaSettings {
    public int sensitivity;
    public BlobRecord2 area = new BlobRecord2();

    public static int getSize() {
        return 4 + BlobRecord2.size();
    }
}
