package unnamed;

/**
 * The size in pixels ImageLoader2 decodes a picture for; 0 or less leaves that side free.
 */
public class TargetSize {
    public final int width;
    public final int height;

    public TargetSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
