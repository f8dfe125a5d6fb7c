/*
 * Turns an XML string into a list of AlarmOutItem records, each holding an id, a name, an online
 * flag and an enabled flag. XmlParsing.getElements finds the first content element, and each item
 * child of it is read in turn.
 */
package unnamed;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class AlarmOutItem {
    public boolean onlineStatus;
    public String name;
    public boolean enabled;//这个表示使能
    public String id;

    AlarmOutItem() {
    }

    public static ArrayList<AlarmOutItem> parseItems(String str) {
        ArrayList<AlarmOutItem> ret = new ArrayList<AlarmOutItem>();
        // If the content element is missing or has no children, the result is an empty list rather
        // than null.
        NodeList list = XmlParsing.getElements(str, "content");
        if (list == null) return ret;

        Node node;
        node = list.item(0);
        if (node == null || !node.hasChildNodes()) return ret;

        NodeList nodeList = node.getChildNodes();
        // Children not named item are skipped, for example whitespace text nodes between elements.
        for(int i = 0; i < nodeList.getLength(); ++i) {
            node = nodeList.item(i);
            String nodeName = node.getNodeName();
            AlarmOutItem item = new AlarmOutItem();
            if (nodeName.equals("item")) {
                if (nodeName.equals("item")) {
                    item.id = ((Element)node).getAttribute("id");
                }

                // An item element with no children is not added to the list, even if it has an id.
                if (node.hasChildNodes()) {
                    NodeList subList = node.getChildNodes();
                    for (int j = 0; j < subList.getLength(); ++j) {
                        Node subNode = subList.item(j);
                        String subNodeName = subNode.getNodeName();
                        if (subNodeName.equals("name")) {
                            item.name = subNode.getFirstChild().getNodeValue();
                        }else if (subNodeName.equals("onlineStatus")) {
                            // The onlineStatus and switch flags are true only for the exact text
                            // "true"; any other text leaves them false.
                            item.onlineStatus = subNode.getFirstChild().getNodeValue().equals("true");
                        }else if (subNodeName.equals("switch")) {
                            item.enabled = subNode.getFirstChild().getNodeValue().equals("true");
                        }
                    }
                    ret.add(item);
                }
            }
        }

        return ret;
    }
}
