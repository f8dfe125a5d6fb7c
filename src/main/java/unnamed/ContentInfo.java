/*
 * Reads the id and name children of the first content element into a ContentInfo. Both fields
 * start empty, so missing XML or missing children leave them empty.
 */
package unnamed;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ContentInfo {
    public String name = "";
    public String id = "";

    ContentInfo() {
    }

    public static ContentInfo parse(String str) {
        ContentInfo ret = new ContentInfo();
        NodeList list = XmlParsing.getElements(str, "content");
        if (list == null) return ret;

        Node node;
        node = list.item(0);
        if (node == null || !node.hasChildNodes()) return ret;

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); ++i) {
            node = nodeList.item(i);

            String nodeName = node.getNodeName();

            // If a child is repeated, the later one overwrites the earlier value. An empty name
            // element keeps the default name.
            if (nodeName.equals("id")) {
                ret.id = node.getFirstChild().getNodeValue();
            }else if (nodeName.equals("name") && node.hasChildNodes()) {
                ret.name = node.getFirstChild().getNodeValue();
            }
        }

        return ret;
    }
}
