/*
 * SAX handler that collects ResponseCode, Protocol, Address and Port from an XML reply into public
 * fields. Other elements are ignored. Fields whose element is missing keep -1, empty strings or 0.
 * startElement records the current name and endElement clears it, so only text inside an element
 * is read.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ServerConfigHandler extends DefaultHandler {

	// XML node name
	private String currentElement = null;
	public int responseCode = -1;
	public String protocol = "";
	public String address = "";
	public int port = 0;

	public ServerConfigHandler() {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		currentElement = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		currentElement = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		if (null != currentElement) {
			String value = new String(ch, start, length);
			if (currentElement.equals("ResponseCode")) {
				responseCode = Integer.parseInt(value);
			} else if (currentElement.equals("Protocol")) {
				protocol = value;
			} else if (currentElement.equals("Address")) {
				address = value;
			} else if (currentElement.equals("Port")) {
				// ResponseCode and Port go through Integer.parseInt, which throws
				// NumberFormatException on non-numeric text.
				port = Integer.parseInt(value);
			}
		}
	}

}
