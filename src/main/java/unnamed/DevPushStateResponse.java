package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the GetDevPushStatus reply: ResponseCode, then one DevPushStatus element per
 * device with its DevSN and PushStatus (Y, N or U). Each device becomes a StatusFlag with the
 * serial number as label and the status as code.
 */
public class DevPushStateResponse extends DefaultHandler {

    public int responseCode = -1;
    public List<StatusFlag> devStates = new ArrayList<StatusFlag>();

    private String currentElement = null;
    private StatusFlag currentState = null;
    private StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        currentElement = localName;
        text.setLength(0);
        if (localName.equals("DevPushStatus")) {
            currentState = new StatusFlag();
            currentState.code = StatusFlag.FlagValues.UNKNOWN;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String value = text.toString().trim();
        if (localName.equals("ResponseCode")) {
            responseCode = Integer.parseInt(value);
        } else if (localName.equals("DevSN") && currentState != null) {
            currentState.label = value;
        } else if (localName.equals("PushStatus") && currentState != null) {
            currentState.code = value;
        } else if (localName.equals("DevPushStatus") && currentState != null) {
            devStates.add(currentState);
            currentState = null;
        }
        currentElement = null;
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (currentElement != null) {
            text.append(ch, start, length);
        }
    }
}
