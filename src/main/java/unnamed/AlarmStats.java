/*
 * Parses an alarm-status XML reply into five lists of AlarmRecord, one per alarm kind. parse calls
 * read once for each kind. read takes only the first element of that kind's tag anywhere in the
 * reply and turns each item below it into a record. Missing parts become empty strings, false
 * flags or an empty channel list rather than errors. A kind absent from the reply leaves its list
 * empty.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * A device's alarm-status reply (query 4106): the alarms that are active now, by kind.
 */
public class AlarmStats {
    public ArrayList<AlarmRecord> alarmIn = new ArrayList<AlarmRecord>();
    public ArrayList<AlarmRecord> alarmOut = new ArrayList<AlarmRecord>();
    public ArrayList<AlarmRecord> sensor = new ArrayList<AlarmRecord>();
    public ArrayList<AlarmRecord> intelligent = new ArrayList<AlarmRecord>();
    public ArrayList<AlarmRecord> abnormal = new ArrayList<AlarmRecord>();

    /**
     * Each kind is an element of the reply (&lt;alarmIn&gt;, &lt;alarmOut&gt;, &lt;sensor&gt;, &lt;intelligent&gt;,
     * &lt;abnormal&gt;) holding one &lt;item&gt; per alarm: &lt;source key=".."&gt;name&lt;/source&gt;, &lt;time&gt;
     * (yyyy-MM-dd HH:mm:ss), &lt;abnormalType&gt;, &lt;intelligentType&gt;, &lt;recordChannels&gt; (comma
     * separated), &lt;alarmOutputs&gt;, &lt;presets&gt; and true/false in &lt;snap&gt;, &lt;buzzer&gt;,
     * &lt;videoPopup&gt;, &lt;messagePopup&gt;, &lt;email&gt;.
     */
    public static AlarmStats parse(String xml) {
        AlarmStats stats = new AlarmStats();
        read(xml, "alarmIn", stats.alarmIn);
        read(xml, "alarmOut", stats.alarmOut);
        read(xml, "sensor", stats.sensor);
        read(xml, "intelligent", stats.intelligent);
        read(xml, "abnormal", stats.abnormal);
        return stats;
    }

    private static void read(String xml, String kind, ArrayList<AlarmRecord> list) {
        // A null or empty result from XmlUtils.getNodesByTag means the kind is absent, and its
        // list stays empty.
        NodeList groups = XmlUtils.getNodesByTag(xml, kind);
        if (groups == null || groups.getLength() == 0) {
            return;
        }
        // getElementsByTagName searches at any depth, so items nested inside another item are read
        // as records too.
        NodeList items = ((Element) groups.item(0)).getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            AlarmRecord record = new AlarmRecord();
            NodeList sources = item.getElementsByTagName("source");
            if (sources.getLength() > 0) {
                // Only the first source element is read; key is an empty string when the attribute
                // is missing.
                record.source.key = ((Element) sources.item(0)).getAttribute("key");
                record.source.name = sources.item(0).getTextContent().trim();
            }
            record.time = text(item, "time");
            record.abnormalType = text(item, "abnormalType");
            record.intelligentType = text(item, "intelligentType");
            // Blank parts are dropped after trimming, so " 1, 2,,3 " gives 1, 2 and 3, while a
            // missing or empty element gives no channels.
            for (String channel : text(item, "recordChannels").split(",")) {
                if (channel.trim().length() > 0) {
                    record.recordChannels.add(channel.trim());
                }
            }
            record.alarmOutputs = text(item, "alarmOutputs");
            record.presets = text(item, "presets");
            // Only the exact lowercase text true counts; True, 1 or a missing element all give
            // false.
            record.snap = "true".equals(text(item, "snap"));
            record.buzzer = "true".equals(text(item, "buzzer"));
            record.videoPopup = "true".equals(text(item, "videoPopup"));
            record.messagePopup = "true".equals(text(item, "messagePopup"));
            record.email = "true".equals(text(item, "email"));
            list.add(record);
        }
    }

    /**
     * Returns the first matching element at any depth below the item, trimmed, or an empty string
     * when there is none.
     */
    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
