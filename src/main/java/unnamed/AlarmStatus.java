/*
 * Reads a device's reply to an alarm-output command. The first item element anywhere gives the
 * output's id and settings, and the first errorCode element gives the result. Both parts are
 * optional: a reply without an item keeps the defaults, and one without errorCode keeps result at
 * -1.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The device's answer about one alarm output after a command: &lt;item id=".."&gt; with the
 * output's settings as child elements, and the command's &lt;errorCode&gt; (0 succeeded) as result.
 */
public class AlarmStatus {
    public String id = "";
    public int delay;
    public String mode = "";
    public String schedule = "";
    public String option = "";
    public int result = -1;

    public static AlarmStatus parse(String xml) {
        AlarmStatus status = new AlarmStatus();
        NodeList items = XmlUtils.getNodesByTag(xml, "item");
        if (items != null && items.getLength() > 0) {
            Element item = (Element) items.item(0);
            status.id = item.getAttribute("id");
            // delay is 0 when the element is missing or not a whole number.
            status.delay = toInt(text(item, "delay"), 0);
            status.mode = text(item, "mode");
            status.schedule = text(item, "schedule");
            status.option = text(item, "option");
        }
        NodeList codes = XmlUtils.getNodesByTag(xml, "errorCode");
        if (codes != null && codes.getLength() > 0) {
            // An errorCode that is not a whole number also gives -1, so only a parsed 0 counts as
            // success.
            status.result = toInt(codes.item(0).getTextContent().trim(), -1);
        }
        return status;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
