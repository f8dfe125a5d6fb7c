/*
 * Turns a device's XML list reply into AlarmItem rows. The three public parse methods all delegate
 * to parseItems, which walks every item element in document order and fills each field from the
 * matching child element. A field whose child element is absent keeps its default. A null or
 * unparsable string prints its exception and returns the list as far as it got, usually empty but
 * never null.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One alarm output of the manual alarm list. The device's lists are read as
 * &lt;item id=".."&gt; elements whose child elements are named like these fields.
 */
public class AlarmItem {
    public String id = "";
    public String name = "";
    public int state;
    public boolean available = true;
    public int delay;
    public String mode = "";
    public String schedule = "";
    public String option = "";

    public static ArrayList<AlarmItem> parseAlarmOutList(String xml) {
        return parseItems(xml);
    }

    public static ArrayList<AlarmItem> parseDeviceInfoList(String xml) {
        return parseItems(xml);
    }

    public static ArrayList<AlarmItem> parseAlarmStatusList(String xml) {
        return parseItems(xml);
    }

    private static ArrayList<AlarmItem> parseItems(String xml) {
        ArrayList<AlarmItem> items = new ArrayList<AlarmItem>();
        try {
            // getElementsByTagName matches item elements at any depth, so an item nested inside
            // another item also becomes a row of its own.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))
                    .getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                AlarmItem item = new AlarmItem();
                item.id = element.getAttribute("id");
                item.name = text(element, "name", item.name);
                // state and delay fall back to 0 both when the element is missing and when its
                // text is not a whole number, such as "2.5" or an empty string.
                item.state = toInt(text(element, "state", "0"));
                // Only the exact text "false" marks an output unavailable; a missing element,
                // "False" or any other text leaves it available.
                item.available = !"false".equals(text(element, "available", "true"));
                item.delay = toInt(text(element, "delay", "0"));
                item.mode = text(element, "mode", item.mode);
                item.schedule = text(element, "schedule", item.schedule);
                item.option = text(element, "option", item.option);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Only direct children are searched, so a same-named element deeper inside the item is
     * ignored; the first direct match wins and its text is trimmed.
     */
    private static String text(Element parent, String name, String fallback) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return node.getTextContent().trim();
            }
        }
        return fallback;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
