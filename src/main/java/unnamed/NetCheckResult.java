/*
 * Turns the XML reply of a device-information query into a NetCheckResult. It finds the first
 * content element and copies the trimmed text of seven named elements under it into string fields.
 * A field that is missing stays an empty string. A reply without a content element gives null
 * instead of an object.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A device's basic information (query 4109): each field is an element of the reply's
 * &lt;content&gt; with the field's name.
 */
public class NetCheckResult {
    public String deviceName = "";
    public String deviceId = "";
    public String hardwareVersion = "";
    public String mcuVersion = "";
    public String kernelVersion = "";
    public String firmwareVersion = "";
    public String launchDate = "";

    /** Null when the reply has no &lt;content&gt;. */
    public static NetCheckResult parse(String xml) {
        NodeList contents = XmlUtils.getNodesByTag(xml, "content");
        if (contents == null || contents.getLength() == 0) {
            return null;
        }
        Element content = (Element) contents.item(0);
        NetCheckResult result = new NetCheckResult();
        result.deviceName = text(content, "deviceName");
        result.deviceId = text(content, "deviceId");
        result.hardwareVersion = text(content, "hardwareVersion");
        result.mcuVersion = text(content, "mcuVersion");
        result.kernelVersion = text(content, "kernelVersion");
        result.firmwareVersion = text(content, "firmwareVersion");
        result.launchDate = text(content, "launchDate");
        return result;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // getElementsByTagName searches all descendants, not only direct children, and the first
        // match in document order supplies the value.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
