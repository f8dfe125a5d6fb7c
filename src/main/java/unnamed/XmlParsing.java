package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the XML replies of a device.
 */
public class XmlParsing {

    /**
     * The elements named tag in the XML text, or null when the text is no XML.
     */
    public static NodeList getElements(String xml, String tag) {
        if (xml == null) {
            return null;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
            return document.getElementsByTagName(tag);
        } catch (Exception e) {
            LogFacade.warning("XmlParsing " + e.toString());
            return null;
        }
    }
}
