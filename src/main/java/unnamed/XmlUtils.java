package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The device protocol's XML helper and the records its replies are read into.
 */
public class XmlUtils {

    /**
     * Parses the XML text and returns the elements with the given tag, or null if the text is not
     * well-formed XML.
     */
    public static NodeList getNodesByTag(String xml, String tag) {
        if (xml == null) {
            return null;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
            return doc.getElementsByTagName(tag);
        } catch (Exception e) {
            return null;
        }
    }

    /** Extra information carried with a video frame; TYPE_FACE items hold FaceRecords. */
    public static class RecordItem {
        public static final int TYPE_FACE = 1;
        public int type;
        public List<Object> dataList = new ArrayList<Object>();
    }

    /** A face found in a live frame: its box, the picture size and the match. */
    public static class FaceRecord {
        public Point hotLeftTop;
        public Point hogRightBottom;
        public int imageWidth;
        public int imageHeight;
        public int labelValue;
        public int similarityValue;
        // the temperature unit of the value shown with the box: 1 Fahrenheit, else Celsius
        public int unitCode;
    }

    /** A face picture the device sent for a channel. */
    public static class ImageInfo {
        public byte[] data;
        public int length;
    }

    public static class GroupQueryResult {
        public List<GroupItem> items = new ArrayList<GroupItem>();

        public static class GroupItem {
            // the group's id as the device writes it, e.g. "{...}"
            public String id = "";
            public int value;
            // "allow", "reject", "limited", "whiteList", "blackList" or "stranger"
            public String status = "";
            public String remark = "";
        }
    }

    /**
     * A face search reply: the faces found.
     */
    public static class FaceMessage {
        public List<FaceInfo> faces = new ArrayList<FaceInfo>();

        public static class FaceInfo {
            public String faceId = "";
            // the snapshot's picture id, asked for with ServerClient.fetchFaceImage
            public String picId = "";
            public int channel;
            public String cameraName = "";
            // "yyyy-MM-dd HH:mm:ss"
            public String snapTime = "";
            // "-1" when there is no similarity
            public String similarity = "-1";
            public boolean similarityVisible;
            public Bitmap image;
            public byte[] photoBytes;
            public String temperature = "";
            public String temperatureUnit = "";
            public int highTempFlag;
            public boolean ptzTrigger;
            public int alarmType;
            public int ptzType;
            public String targetName = "";
            public int grade;
            public int gradeFallback;
        }
    }

    public static class QueryResult {
    }

    public static class GetOnlineLogCountMSG {
    }

    public static class AudioAlarmList {
    }

    public static class Event {
    }

    /**
     * One page of the names of the device's face library that match a search text; a long list
     * comes in several pages.
     */
    public static class NameList {
        // name, group name and face id of each library face
        public List<NameListAdapter.NameItem> items = new ArrayList<NameListAdapter.NameItem>();
    }

    public static class LoginResult {
    }

    public static class StorageError {
    }

    public static class DeviceType {
    }

    public static class ConfigInfo {
    }

    public static class CloudUpgrade {
        /** Upgrade states as the device names them. */
        public enum UpdateStatus {
            normal, newVersion, DownloadFail, DownloadFinish, install;

            public String getType() {
                return name();
            }
        }
    }
}
