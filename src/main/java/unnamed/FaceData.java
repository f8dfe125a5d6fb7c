package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The face records the face screens pass around: live face boxes from video frames, the
 * recognised faces of the live list, picked faces and the pictures fetched from a device.
 */
public class FaceData {

    /** A point of a face box, in the pixels of the picture the box was found in. */
    public static class Point {
        public int x;
        public int y;
    }

    /**
     * A face box of a live frame. leftTop and rightBottom come from the frame; rightTop and
     * leftBottom are filled from them.
     */
    public static class Face {
        public Point leftTop;
        public Point rightTop = new Point();
        public Point leftBottom = new Point();
        public Point rightBottom;
        public int imageWidth;
        public int imageHeight;
        // the value shown above the box (a temperature), "0.0" for none
        public String score = "";
        public String label = "";
        public int unitCode;
    }

    /** The face boxes of one frame. */
    public static class FaceBatch {
        public List<Face> faces = new ArrayList<Face>();
    }

    /** The bytes of a picture that came with a face record. */
    public static class ImageData {
        public byte[] data;
    }

    /** A recognised face of the live list: the snapshot and, when it matched, the library face. */
    public static class FaceInfo {
        public long faceId;
        // true when the face matched a face of the device's library
        public boolean isTarget;
        public ImageData snapImage;
        public ImageData targetImage;
        public String name = "";
        public int confidence;
        public String deviceName = "";
        public String groupName = "";
        // milliseconds
        public long timestamp;
        public String temperature = "";
        public String temperatureUnit = "";
        // non-zero: the temperature is out of range
        public String temperatureState = "";
    }

    /** A face picture that can be checked in a face grid. */
    public static class FaceItem {
        public byte[] image;
        public boolean checked;
    }

    /** The faces of one group, for the grouped face grid. */
    public static class FaceGroupItem {
        public List<FaceItem> items = new ArrayList<FaceItem>();
    }

    /** A picture a device sent back for a picture request. */
    public static class PictureResult {
        public byte[] data;
    }

    /** A favourite group of the device (plate lists). */
    public static class FavoriteGroup {
        public String groupId = "";
        public String groupName = "";
    }
}
