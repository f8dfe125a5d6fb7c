/*
 * Builds Cruise records from either a fixed binary layout or an XML document. Each record pairs a
 * channel identifier with an integer index and a raw byte payload. fromBytes reads the channel,
 * the index and 36 payload bytes in that order after a leading offset. parseXml walks sibling
 * elements, and each "chl" element sets the channel given to the "item" entries of any later
 * "cruises" element.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Cruise
{
	/**
	 * The payload array starts at 36 bytes to match the binary layout, and channel stays null
	 * until one of the parsers assigns it.
	 */
	public Cruise()
	{
		data = new byte[36];
	}
	public ChannelId channel;
	public int index;
	public byte[] data;
	public static int getSize()
	{
		return 56;
	}
	/**
	 * Reads sequentially from the start of buffer, so len acts as a byte offset. The index is
	 * decoded from the words array after it is reused for the 4-byte read.
	 */
	public static Cruise fromBytes(byte[] buffer, int len) throws IOException
	{
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
		DataInputStream reader = new DataInputStream(byteArrayInputStream);
		Cruise cruise = new Cruise();
		byte[] words = new byte[ChannelId.getSize()];
		ByteConverter conv = new ByteConverter();
		// skip the leading len bytes
		reader.read(buffer, 0, len);
		reader.read(words, 0, ChannelId.getSize());
		cruise.channel = ChannelId.fromBytes(words,0);
		reader.read(words, 0, 4);
		cruise.index = conv.toInt(words);
		reader.read(cruise.data, 0, cruise.data.length);
		reader.close();
		byteArrayInputStream.close();
		return cruise;
	}
	/**
	 * Returns an empty list when no "content" element exists or the first one has no children.
	 * Items that come before any "chl" element get a null channel.
	 */
	public static ArrayList<Cruise> parseXml(String xml)
	{
		ArrayList<Cruise> cruises = new ArrayList<Cruise>();
		NodeList xNodeList = XmlUtils.getNodesByTag(xml, "content");
		if (xNodeList == null)
			return cruises;
		Node root = xNodeList.item(0);
		if (root == null ||  !root.hasChildNodes())
			return cruises;
		NodeList nodeList = root.getChildNodes();
		Node node = null;
		Node childnode = null;
		ChannelId currentChl = null;
		//parse all result nodes and get the result
		for(int i = 0; i< nodeList.getLength();i++)
		{
			node = nodeList.item(i);
			// Childless elements are skipped, so an empty "chl" element leaves the previous
			// channel in force.
			if (node.getFirstChild() == null)
				continue;
			String nodename = node.getNodeName();
			if (nodename.equals("chl"))
			{
				currentChl = ChannelId.fromString(((Element) nodeList.item(i)).getAttribute("id").replace("{", "").replace("}",""));
				continue;
			}
			if (!nodename.equals("cruises"))
				continue;
			NodeList cList = node.getChildNodes();
			for (int j = 0; j < cList .getLength(); j++)
			{
				childnode = cList.item(j);
				nodename = childnode.getNodeName();
				if (childnode.getFirstChild() == null || !nodename.equals("item"))
					continue;
				Cruise cruise = new Cruise();
				cruise.channel = currentChl;
				// Integer.parseInt throws NumberFormatException on a non-numeric index attribute,
				// which aborts the whole parse.
				cruise.index = Integer.parseInt(((Element)cList.item(j)).getAttribute("index"));
				// The payload becomes the item's text encoded in the platform default charset, so
				// its length follows the text, not the 36 bytes set by the constructor.
				cruise.data = childnode.getFirstChild().getNodeValue().getBytes();
				cruises.add(cruise);	
			}
		}
		return cruises;
	}
	
}
