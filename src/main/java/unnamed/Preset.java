package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds a channel, an integer index and a byte payload, read either from a fixed binary layout or
 * from the "item" entries of "presets" elements in XML. Both readers use the same channel, index,
 * payload order, and the XML reader takes each item's channel from the most recent "chl" element
 * before it.
 */
public class Preset
{
	/**
	 * Unlike Cruise, this starts with a fresh ChannelId, but both parsers replace it: the XML path
	 * may replace it with null.
	 */
	public Preset()
	{
		channel = new ChannelId();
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
	 * decoded from the reused words array after the 4-byte read.
	 */
	public static Preset fromBytes(byte[] buffer, int len) throws IOException
	{
		ByteArrayInputStream byteArrayInputStream = new java.io.ByteArrayInputStream(buffer);
		java.io.DataInputStream reader = new java.io.DataInputStream(byteArrayInputStream);
		Preset preset = new Preset();
		byte[] words = new byte[ChannelId.getSize()];
		ByteConverter conv = new ByteConverter();
		// skip the leading len bytes
		reader.read(buffer, 0, len);
		reader.read(words, 0, ChannelId.getSize());
		preset.channel = ChannelId.fromBytes(words,0);
		reader.read(words, 0, 4);
		preset.index = conv.toInt(words);
		reader.read(preset.data, 0, preset.data.length);
		reader.close();
		byteArrayInputStream.close();
		return preset;
	}
	/**
	 * Returns an empty list when no "content" element exists or the first one lacks children.
	 * Items seen before any "chl" element get a null channel.
	 */
	public static ArrayList<Preset> parseXml(String xml)
	{
		ArrayList<Preset> presets = new ArrayList<Preset>();
		NodeList xNodeList = XmlUtils.getNodesByTag(xml, "content");
		if (xNodeList == null)
			return presets;
		Node root = xNodeList.item(0);
		if (root == null ||  !root.hasChildNodes())
			return presets;
		NodeList nodeList = root.getChildNodes();
		Node node = null;
		Node childnode = null;
		ChannelId currentChl = null;
		//parse all result nodes and get the result
		for(int i = 0; i< nodeList.getLength();i++)
		{
			node = nodeList.item(i);
			// Childless elements are skipped, so an empty "chl" element does not change the
			// current channel.
			if (node.getFirstChild() == null)
				continue;
			String nodename = node.getNodeName();
			if (nodename.equals("chl"))
			{
				currentChl = ChannelId.fromString(((Element) nodeList.item(i)).getAttribute("id").replace("{", "").replace("}",""));
				continue;
			}
			if (!nodename.equals("presets"))
				continue;
			NodeList cList = node.getChildNodes();
			for (int j = 0; j < cList .getLength(); j++)
			{
				childnode = cList.item(j);
				nodename = childnode.getNodeName();
				if (childnode.getFirstChild() == null || !nodename.equals("item"))
					continue;
				Preset preset = new Preset();
				preset.channel = currentChl;
				// A non-numeric index attribute makes Integer.parseInt throw
				// NumberFormatException, which ends the whole parse.
				preset.index = Integer.parseInt(((Element)cList.item(j)).getAttribute("index"));
				// The payload is the item's text encoded in the platform default charset, so its
				// length follows the text instead of staying at 36 bytes.
				preset.data = childnode.getFirstChild().getNodeValue().getBytes();
				presets.add(preset);	
			}
		}
		return presets;
	}
}
