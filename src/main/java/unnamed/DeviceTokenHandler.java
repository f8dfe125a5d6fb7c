/*
 * A SAX handler that collects device serial numbers and two Y/N flags from an XML reply. The tag
 * name stored by startElement decides what characters does with the text that follows. Each
 * DeviceSN text becomes one PushKeyValue. SendState and ConfigState become true only for the exact
 * text "Y". The serial list is emptied whenever a new document starts.
 */
package unnamed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceTokenHandler extends DefaultHandler {
    /**
     * Besides being filled by parsing, instances are written and read back through Gson by
     * PushMessageStore.
     */
    public ArrayList<PushMessageUtils.PushKeyValue> deviceSns = new ArrayList<>();
    public boolean sendState = true;
    public boolean configState = true;
    private String currentTag = "";

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        deviceSns.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        currentTag = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Resetting to null keeps text between elements, such as whitespace, from being taken as a
        // value.
        currentTag = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (currentTag != null) {
            String value = new String(ch, start, length);
            if (currentTag.equals("DeviceSN")) {
                PushMessageUtils.PushKeyValue kv = new PushMessageUtils.PushKeyValue();
                kv.setName(value);
                deviceSns.add(kv);
            } else if (currentTag.equals("DeviceName")) {
                //不保存设备名
            } else if (currentTag.equals("SendState")) {
                // Any other text, including a lowercase "y", sets the flag to false.
                sendState = value.equals("Y");
            } else if (currentTag.equals("ConfigState")) {
                configState = value.equals("Y");
            }
        }
    }
}
