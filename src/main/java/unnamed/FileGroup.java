/*
 * Tree for a grouped file list: each FileGroup has a title and child FileItems, and each level
 * keeps its own tick state and a pending-animation flag.
 */
package unnamed;

import java.util.ArrayList;

public class FileGroup {
    public boolean checked;
    public boolean pendingAnimation = false;
    public ArrayList<FileItem> children;
    public String title;

    static public class FileItem {
        public String path;
        public String label;
        public boolean checked;
        public boolean pendingAnimation = false;
    }
}
