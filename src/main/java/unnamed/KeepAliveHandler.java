/*
 * SAX handler that copies the text of ResponseCode and KeepAliveInterval elements into public int
 * fields. If an element is absent, its field keeps -1 or 0. startElement records the element name
 * and endElement clears it, so characters only sees text that sits inside an element.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class KeepAliveHandler extends DefaultHandler {

	// XML node name
	private String currentElement = null;
	public int responseCode = -1;
	public int keepAliveInterval = 0;

	public KeepAliveHandler() {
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

		// Text reported after endElement has cleared the name is skipped. Non-numeric content
		// makes Integer.parseInt throw NumberFormatException, which ends the parse.
		if (null != currentElement) {
			String value = new String(ch, start, length);
			if (currentElement.equals("ResponseCode")) {
				responseCode = Integer.parseInt(value);
			} else if (currentElement.equals("KeepAliveInterval")) {
				keepAliveInterval = Integer.parseInt(value);
			}
		}
	}

}
