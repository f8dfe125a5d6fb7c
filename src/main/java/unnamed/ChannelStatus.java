package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * One channel of a device's channel-status reply (query 4103): its name and the states the device
 * reports, as the device words them.
 */
public class ChannelStatus {
    public String name = "";
    // "true" or "false"
    public String online = "";
    // alarming, noAlarming or off
    public String sensorStatus = "";
    // oscAlarming, peaAlarming, tripwireAlarming, avdAlarming, noAlarming or noSupport
    public String intelligentStatus = "";
    // recording, noRecording, off or recordingAbnormal
    public String recordStatus = "";

    /**
     * One entry per &lt;item&gt; of the reply, e.g. &lt;item id="1"&gt;&lt;name&gt;CH1&lt;/name&gt;&lt;online&gt;true&lt;/online&gt;...&lt;/item&gt;.
     */
    public static ArrayList<ChannelStatus> parseList(String xml) {
        ArrayList<ChannelStatus> list = new ArrayList<ChannelStatus>();
        NodeList items = XmlUtils.getNodesByTag(xml, "item");
        for (int i = 0; items != null && i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            ChannelStatus channel = new ChannelStatus();
            channel.name = text(item, "name");
            channel.online = text(item, "online");
            channel.sensorStatus = text(item, "sensorStatus");
            channel.intelligentStatus = text(item, "intelligentStatus");
            channel.recordStatus = text(item, "recordStatus");
            list.add(channel);
        }
        return list;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
