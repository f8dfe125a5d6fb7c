/*
 * SAX handler that reads a service-discovery reply. Each ServiceInfo element starts a new record
 * that collects Protocol, Address, Port and DevSN text, and the record is appended to serviceInfos
 * when the element closes. ResponseCode and the three interval elements fill fields on the handler
 * itself. Numbers are parsed with Integer.parseInt or Long.parseLong, which throw
 * NumberFormatException for text that is not a plain number.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceInfoHandler extends DefaultHandler {

    /**
     * Stays -1 until a ResponseCode element is read.
     */
    public int responseCode = -1;

    public List<ServiceInfo> serviceInfos = new ArrayList<>();

    public long getServiceInfoInterval = 0;
    public long checkServiceInfoInterval = 0;
    public long powerOffSendTokenInterval = 0;

    private String currentElement = null;
    /**
     * Non-null only between a ServiceInfo start tag and its end tag; a Protocol, Address, Port or
     * DevSN element outside one would dereference null.
     */
    private ServiceInfo currentService = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        currentElement = localName;
        if (localName.equals("ServiceInfo")){
            currentService = new ServiceInfo();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equals("ServiceInfo")){
            serviceInfos.add(currentService);
            currentService = null;
        }

        // Cleared after every end tag so that whitespace between elements is not matched to the
        // last element name.
        currentElement = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (currentElement == null)
            return;

        String data = new String(ch, start, length);

        if (currentElement.equals("ResponseCode")){
            responseCode = Integer.parseInt(data);
        } else if (currentElement.equals("Protocol")){
            currentService.protocol = data;
        } else if (currentElement.equals("Address")){
            currentService.address = data;
        } else if (currentElement.equals("Port")){
            currentService.port = Integer.parseInt(data);
        } else if (currentElement.equals("DevSN")){
            // Every DevSN element adds an entry, so one service can list several serial numbers,
            // with duplicates kept.
            currentService.devSNs.add(data);
        } else if (currentElement.equals("GetServiceInfoInterval")){
            getServiceInfoInterval = Long.parseLong(data);
        } else if (currentElement.equals("CheckServiceInfoInterval")){
            checkServiceInfoInterval = Long.parseLong(data);
        } else if (currentElement.equals("PowerOffSendTokenInterval")){
            powerOffSendTokenInterval = Long.parseLong(data);
        }
    }

    public static class ServiceInfo {
        public String protocol = "";
        public String address = "";
        public int port = 0;
        public List<String> devSNs = new ArrayList<>();

    }

}
