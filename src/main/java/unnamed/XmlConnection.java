package unnamed;

import org.w3c.dom.NodeList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The connection to recorders of server type 10 (NAT traversal type 20001), which answer XML
 * requests: the channel list comes from queryNodeList (tag 4144) instead of the binary list.
 */
public class XmlConnection extends ServerClient {

    public XmlConnection(ServerConnector owner, String user, String password) {
        super(owner, user, password);
    }

    @Override
    protected void requestChannelList() {
        sendXml(TAG_NODE_LIST, "queryNodeList", "<nodeType>chls</nodeType>");
    }

    @Override
    protected void onXmlReply(int tag, byte[] body) {
        if (tag == TAG_NODE_LIST) {
            try {
                NodeList items = XmlUtils.getNodesByTag(new String(body, "UTF-8"), "item");
                if (items != null) {
                    ArrayList<String> names = new ArrayList<String>();
                    for (int i = 0; i < items.getLength(); i++) {
                        names.add(items.item(i).getTextContent().trim());
                    }
                    setChannelNames(names);
                }
            } catch (UnsupportedEncodingException e) {
                // every JVM has UTF-8
            }
        }
        super.onXmlReply(tag, body);
    }
}
