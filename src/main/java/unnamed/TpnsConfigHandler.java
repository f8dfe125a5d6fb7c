/*
 * SAX handler that overlays stored push-service settings. The text of each recognized element
 * replaces the matching public field, and elements that are absent leave the field's initial value
 * in place. Text is parsed with Long.parseLong or Integer.parseInt, so a non-numeric value in a
 * numeric element throws NumberFormatException and stops the parse.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TpnsConfigHandler extends DefaultHandler {

    /**
     * This handler itself never adds to the list; it starts empty.
     */
    public List<ServiceInfoHandler.ServiceInfo> serverInfos = new ArrayList<>();

    /**
     * These initial values stand until the document supplies replacements.
     */
    public long reconnectInterval = 30000L;
    public long checkServiceInterval = 3600000L;
    /**
     * Both last-time fields start at the construction time in epoch milliseconds and keep that
     * value when the document lacks them.
     */
    public long checkServiceLastTime = System.currentTimeMillis();
    public long powerOffTokenInterval = 86400000L;

    public String tpnsServerAddress = "";
    public int tpnsServerPort = 0;

    public String gpnsServerAddress = "";
    public int gpnsServerPort = 0;
    public long gpnsLastReceiveTime = System.currentTimeMillis();

    public String reservedString = "";
    public long reservedTimeout = 60000;

    private String currentElement = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        currentElement = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Clearing the name here keeps whitespace between elements from being parsed as a value,
        // which would make parseLong throw.
        currentElement = null;
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (currentElement == null)
            return;

        String data = new String(ch, start,  length);

        // Each branch takes the text of a single characters call, with no trimming or range check.
        if (currentElement.equals("TPNS_RECONNECT_INTERVAL")){
            reconnectInterval = Long.parseLong(data);
        } else if (currentElement.equals("CHECK_TPNS_SERVICE_INTERVAL")){
            checkServiceInterval = Long.parseLong(data);
        } else if (currentElement.equals("CHECK_TPNS_SERVICE_LAST_TIME")){
            checkServiceLastTime = Long.parseLong(data);
        } else if (currentElement.equals("POWEROFF_TPNS_TOKEN_INTERVAL")){
            powerOffTokenInterval = Long.parseLong(data);
        } else if (currentElement.equals("TPNS_SERVER_ADDRESS")){
            // Addresses and ports are stored exactly as read, so an empty or malformed address
            // passes through unchanged.
            tpnsServerAddress = data;
        } else if (currentElement.equals("TPNS_SERVER_PORT")){
            tpnsServerPort = Integer.parseInt(data);
        } else if (currentElement.equals("GPNS_SERVER_ADDRESS")){
            gpnsServerAddress = data;
        } else if (currentElement.equals("GPNS_SERVER_PORT")){
            gpnsServerPort = Integer.parseInt(data);
        } else if (currentElement.equals("GPNS_LAST_RECEIVE_TIME")){
            gpnsLastReceiveTime = Long.parseLong(data);
        }
    }

}
