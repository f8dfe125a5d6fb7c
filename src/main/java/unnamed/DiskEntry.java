package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * One disk of a device, put together from three replies that name it by the same id: the disk
 * list (query 4108: state), the disk status (4107: number, sizes, recorded period) and one space
 * reply per disk (4116: source).
 */
public class DiskEntry {
    public String id = "";
    public String number = "";
    public String capacity = "";
    public String freeSpace = "";
    // read/write, read or bad
    public String state = "";
    // local or net
    public String source = "";
    public String recordStart = "";
    public String recordEnd = "";
    // space replies matched so far
    public int updateCount = 0;

    /** The disk list: &lt;item id="1"&gt;&lt;state&gt;read/write&lt;/state&gt;&lt;/item&gt; per disk. */
    public static ArrayList<DiskEntry> parseList(String xml) {
        ArrayList<DiskEntry> list = new ArrayList<DiskEntry>();
        NodeList items = XmlUtils.getNodesByTag(xml, "item");
        for (int i = 0; items != null && i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            DiskEntry disk = new DiskEntry();
            disk.id = item.getAttribute("id");
            disk.state = text(item, "state");
            list.add(disk);
        }
        return list;
    }

    /**
     * The disk status: per disk &lt;item id="1"&gt; with &lt;number&gt;, &lt;capacity&gt;, &lt;freeSpace&gt;,
     * &lt;recordStart&gt; and &lt;recordEnd&gt;.
     */
    public static ArrayList<DiskEntry> parseStatusList(String xml) {
        ArrayList<DiskEntry> list = new ArrayList<DiskEntry>();
        NodeList items = XmlUtils.getNodesByTag(xml, "item");
        for (int i = 0; items != null && i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            DiskEntry disk = new DiskEntry();
            disk.id = item.getAttribute("id");
            disk.number = text(item, "number");
            disk.capacity = text(item, "capacity");
            disk.freeSpace = text(item, "freeSpace");
            disk.recordStart = text(item, "recordStart");
            disk.recordEnd = text(item, "recordEnd");
            list.add(disk);
        }
        return list;
    }

    /** One disk's space reply: &lt;item id="1"&gt;&lt;source&gt;local&lt;/source&gt;&lt;/item&gt;. */
    public static DiskEntry parseSpace(String xml) {
        DiskEntry disk = new DiskEntry();
        NodeList items = XmlUtils.getNodesByTag(xml, "item");
        if (items != null && items.getLength() > 0) {
            Element item = (Element) items.item(0);
            disk.id = item.getAttribute("id");
            disk.source = text(item, "source");
        }
        return disk;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
