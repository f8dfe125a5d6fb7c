/*
 * Serializable record for one image or video passed to the viewer.
 */
package unnamed;

import java.io.Serializable;

public class ImageEntry implements Serializable {
    public String path;
    public String description;
    public int groupIndex;
    public int childIndex;
}
