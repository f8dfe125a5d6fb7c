/*
 * Turns an XML log listing into LogItem records. It takes the first "content" node that XmlUtils
 * finds, walks that node's "item" children in document order, and copies the first text node of
 * each known child element into a new LogItem. Channel ids come from "id" attributes; their braces
 * are stripped before ChannelId.fromString parses them. When the tag is missing or has no
 * children, the result is an empty list rather than null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LogItem {

    /**
     * Every field starts non-null, so a tag missing from an item leaves an empty string, a default
     * ChannelId or an empty trigger list; only a chl id made of zeros alone sets channel to null.
     */
    public String logType = "";
    public String time = "";
    public String content = "";
    public String userName = "";
    public String clientType = "";
    public ChannelId channel = new ChannelId();
    public String channelName = "";
    public List<ChannelId> triggerChannels = new ArrayList<>();

    public static List<LogItem> parseLogItems(String xml){

        List<LogItem> logItems = new ArrayList<>();
        NodeList nodeList = XmlUtils.getNodesByTag(xml, "content");
        if (nodeList == null)
            return logItems;

        Node content = nodeList.item(0);
        if (content == null || !content.hasChildNodes())
            return logItems;

        NodeList items = content.getChildNodes();
        for (int i = 0; i < items.getLength(); i++){

            Node item = items.item(i);
            if (!item.getNodeName().equals("item"))
                continue;

            NodeList nl = item.getChildNodes();
            LogItem logItem = new LogItem();

            for(int j = 0; j < nl.getLength(); j++) {
                Node n = nl.item(j);
                String name = n.getNodeName();

                // Child nodes with no first child are skipped, such as empty elements; an empty
                // chl element therefore keeps the default channel and an empty channelName.
                if (n.getFirstChild() == null)
                    continue;

                if (name.equals("logType")){
                    logItem.logType = n.getFirstChild().getNodeValue();
                } else if (name.equals("time")){
                    logItem.time = n.getFirstChild().getNodeValue();
                } else if (name.equals("content")){
                    logItem.content = n.getFirstChild().getNodeValue();
                } else if (name.equals("userName")){
                    logItem.userName = n.getFirstChild().getNodeValue();
                } else if (name.equals("clientType")){
                    logItem.clientType = n.getFirstChild().getNodeValue();
                } else if (name.equals("chl")){

                    Element ele = (Element) nl.item(j);
                    // Example: an id of "{X}" becomes "X" before parsing, while the all-zero id
                    // yields a null channel, so callers must null-check channel.
                    if (ele.getAttribute("id").equals("{00000000-0000-0000-0000-000000000000}"))
                        logItem.channel = null;
                    else
                        logItem.channel = ChannelId.fromString(ele.getAttribute("id").replace("{", "").replace("}", ""));

                    logItem.channelName = n.getFirstChild().getNodeValue();
                } else if (name.equals("triggerRecChls")){
                    // Only "item" children count, so whitespace text nodes between them fail the
                    // name check; each id is appended in order, and duplicates are kept.
                    NodeList list = n.getChildNodes();
                    for(int k = 0; k < list.getLength(); k++) {

                        if (!list.item(k).getNodeName().equals("item"))
                            continue;

                        Element samp = (Element) list.item(k);
                        ChannelId chl = ChannelId.fromString(samp.getAttribute("id").replace("{", "").replace("}", ""));
                        logItem.triggerChannels.add(chl);
                    }
                }
            }

            logItems.add(logItem);
        }

        return logItems;
    }
}
