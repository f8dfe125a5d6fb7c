package unnamed;

/**
 * Settings shared by the code-built list views.
 */
public class ListViewBase {

    /**
     * Where a list sits in its AbsoluteLayout parent: size and position in pixels.
     */
    public static class ListConfig {
        public int width;
        public int height;
        public int x;
        public int y;

        public ListConfig(int width, int height, int x, int y) {
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
        }
    }
}
