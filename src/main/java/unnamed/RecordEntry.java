package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * One channel of a device's record-status reply (query 4104).
 */
public class RecordEntry {
    public String name = "";
    // on, off or abnormal
    public String status = "";
    public int fps;
    // Kbps
    public int bitrate;
    public String resolution = "";
    // manual, schedule, motion, sensor, osc, avd, tripwire, pea
    public ArrayList<String> recordTypes = new ArrayList<String>();

    /**
     * One entry per &lt;item&gt; of the reply; &lt;recordTypes&gt; lists the types separated by commas.
     */
    public static ArrayList<RecordEntry> parseList(String xml) {
        ArrayList<RecordEntry> list = new ArrayList<RecordEntry>();
        NodeList items = XmlUtils.getNodesByTag(xml, "item");
        for (int i = 0; items != null && i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            RecordEntry record = new RecordEntry();
            record.name = text(item, "name");
            record.status = text(item, "status");
            record.fps = toInt(text(item, "fps"));
            record.bitrate = toInt(text(item, "bitrate"));
            record.resolution = text(item, "resolution");
            for (String type : text(item, "recordTypes").split(",")) {
                if (type.trim().length() > 0) {
                    record.recordTypes.add(type.trim());
                }
            }
            list.add(record);
        }
        return list;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
