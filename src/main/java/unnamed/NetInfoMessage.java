/*
 * Parses a device's network-status or network-port XML reply into one NetInfoMessage. Device-level
 * values come from the direct children of the first content element, and each card element under
 * it becomes a NetCardInfo, added to cards in document order. Text fields that are missing stay
 * empty, ports that are missing or not numeric become 0, and the flag stays false. A reply with no
 * content element returns an object holding only these defaults, never null.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * A device's network status (query 4134) or its network ports (4115, only the three ports).
 * Every field is an element of the reply's &lt;content&gt; with the field's name; each network
 * card is a &lt;card&gt; element holding NetCardInfo's fields.
 */
public class NetInfoMessage {
    public String portStatus = "";
    public ArrayList<NetCardInfo> cards = new ArrayList<NetCardInfo>();
    // with several cards: one address for all (true) or one per card
    public boolean faultTolerant = false;
    public String mainCard = "";
    public String ipAddress = "";
    public String subnetMask = "";
    public String gateway = "";
    public String macAddress = "";
    public String dhcpStatus = "";
    public String ipv6Address = "";
    public String ipv6PrefixLength = "";
    public String ipv6Gateway = "";
    public String dhcpv6Status = "";
    public String internalPortStatus = "";
    public String internalIpAddress = "";
    public String internalSubnetMask = "";
    public String dns1 = "";
    public String dns2 = "";
    public String pppoeStatus = "";
    public int httpPort;
    public int serverPort;
    public int rtspPort;
    public String totalBandwidth = "";
    public String leftBandwidth = "";
    public String totalSendBandwidth = "";
    public String leftSendBandwidth = "";
    public String natStatus = "";
    public String pushStatus = "";
    public String pushHost = "";
    public String pushPort = "";

    public static NetInfoMessage parse(String xml) {
        NetInfoMessage info = new NetInfoMessage();
        NodeList contents = XmlUtils.getNodesByTag(xml, "content");
        // Unlike NetCheckResult.parse, this returns the default-filled object rather than null, so
        // callers need no null check.
        if (contents == null || contents.getLength() == 0) {
            return info;
        }
        Element content = (Element) contents.item(0);
        info.portStatus = text(content, "portStatus");
        // Only the exact text "true" after trimming sets the flag; "TRUE", "1" or a missing
        // element leave it false.
        info.faultTolerant = "true".equals(text(content, "faultTolerant"));
        info.mainCard = text(content, "mainCard");
        info.ipAddress = text(content, "ipAddress");
        info.subnetMask = text(content, "subnetMask");
        info.gateway = text(content, "gateway");
        info.macAddress = text(content, "macAddress");
        info.dhcpStatus = text(content, "dhcpStatus");
        info.ipv6Address = text(content, "ipv6Address");
        info.ipv6PrefixLength = text(content, "ipv6PrefixLength");
        info.ipv6Gateway = text(content, "ipv6Gateway");
        info.dhcpv6Status = text(content, "dhcpv6Status");
        info.internalPortStatus = text(content, "internalPortStatus");
        info.internalIpAddress = text(content, "internalIpAddress");
        info.internalSubnetMask = text(content, "internalSubnetMask");
        info.dns1 = text(content, "dns1");
        info.dns2 = text(content, "dns2");
        info.pppoeStatus = text(content, "pppoeStatus");
        // The three ports go through toInt: "8080" gives 8080, while "" or "80a" gives 0.
        info.httpPort = toInt(text(content, "httpPort"));
        info.serverPort = toInt(text(content, "serverPort"));
        info.rtspPort = toInt(text(content, "rtspPort"));
        info.totalBandwidth = text(content, "totalBandwidth");
        info.leftBandwidth = text(content, "leftBandwidth");
        info.totalSendBandwidth = text(content, "totalSendBandwidth");
        info.leftSendBandwidth = text(content, "leftSendBandwidth");
        info.natStatus = text(content, "natStatus");
        info.pushStatus = text(content, "pushStatus");
        info.pushHost = text(content, "pushHost");
        info.pushPort = text(content, "pushPort");
        // This call matches card elements at any depth below content, not just direct children.
        // Each card's own fields are still read only from that card's direct children.
        NodeList cards = content.getElementsByTagName("card");
        for (int i = 0; i < cards.getLength(); i++) {
            Element element = (Element) cards.item(i);
            NetCardInfo card = new NetCardInfo();
            card.status = text(element, "status");
            card.ipAddress = text(element, "ipAddress");
            card.subnetMask = text(element, "subnetMask");
            card.gateway = text(element, "gateway");
            card.macAddress = text(element, "macAddress");
            card.dhcpStatus = text(element, "dhcpStatus");
            card.ipv6Address = text(element, "ipv6Address");
            card.ipv6PrefixLength = text(element, "ipv6PrefixLength");
            card.ipv6Gateway = text(element, "ipv6Gateway");
            card.dhcpv6Status = text(element, "dhcpv6Status");
            info.cards.add(card);
        }
        return info;
    }

    // the text of parent's own child element tag (a card's fields are not the device's)
    private static String text(Element parent, String tag) {
        // Text, comment and other non-element children are skipped. The first direct child element
        // whose name matches exactly supplies the value, and its whole text content is trimmed.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(node.getNodeName())) {
                return node.getTextContent().trim();
            }
        }
        return "";
    }

    private static int toInt(String value) {
        try {
            // The input arrives trimmed from text, so " 80 " is parsed as "80". Text beyond the
            // int range also throws NumberFormatException and yields 0, like any other bad text.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
