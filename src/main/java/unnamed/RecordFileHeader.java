/*
 * Reads and writes a fixed-layout record file header. The fields come in this order: version,
 * flags, codec and profile bytes, a ChannelId, duration, an ExtraInfo block, then width and
 * height. parse and toBytes walk the fields in that same order, converting each int and the short
 * through ByteConverter and delegating the two nested blocks to their own classes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RecordFileHeader {
	public int version;
	public short flags;
	public byte codec;
	public byte profile;
	public ChannelId sps;
	public ExtraInfo extra;
	public int width;
	public int height;
	public int duration;
	
	/**
	 * Only extra is created here; sps stays null until parse fills it, so a header built directly
	 * needs sps assigned before toBytes.
	 */
	RecordFileHeader() {
		extra=new ExtraInfo();
	}
	
	public static RecordFileHeader parse(byte[] strBytes, int dataLen) throws IOException{
		ByteArrayInputStream byteStream = new ByteArrayInputStream(strBytes);
		DataInputStream dataStream = new DataInputStream(byteStream);

		RecordFileHeader header=new RecordFileHeader();
		ByteConverter intConverter = new ByteConverter();

		// One scratch buffer sized to ChannelId serves every field. This assumes no field is
		// larger than ChannelId.getSize().
		byte[] intBytes = new byte[ChannelId.getSize()];

		// Consumes the first dataLen bytes of the stream, so the fields are read starting at
		// offset dataLen.
		dataStream.read(strBytes, 0, dataLen);

		dataStream.read(intBytes, 0, 4);
		header.version=intConverter.toInt(intBytes);

		// flags takes two bytes and is converted by ByteConverter.toShort.
		dataStream.read(intBytes, 0, 2);
		header.flags=intConverter.toShort(intBytes);

		// readByte throws EOFException if the input ends here, whereas the read calls just fill
		// fewer bytes.
		header.codec=dataStream.readByte();
		header.profile=dataStream.readByte();

		dataStream.read(intBytes, 0, ChannelId.getSize());
		header.sps=ChannelId.fromBytes(intBytes, 0);

		dataStream.read(intBytes, 0, 4);
		header.duration=intConverter.toInt(intBytes);

		dataStream.read(intBytes, 0, ExtraInfo.getSize());
		header.extra=ExtraInfo.parse(intBytes, 0);

		dataStream.read(intBytes, 0, 4);
		header.width=intConverter.toInt(intBytes);

		dataStream.read(intBytes, 0, 4);
		header.height=intConverter.toInt(intBytes);

		dataStream.close();
		byteStream.close();
		return header;
	}

	public byte[] toBytes() throws IOException{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		ByteConverter intConverter = new ByteConverter();

		// Each int field is overwritten with its converted value before writing, so after toBytes
		// the object holds the converted forms of version, duration, width and height.
		version=intConverter.convertInt(version);
		dataStream.writeInt(version);

		byte[] intBytes =intConverter.toBytes(flags);
		dataStream.write(intBytes, 0, 2);

		dataStream.writeByte(codec);
		dataStream.writeByte(profile);
		dataStream.write(sps.toBytes(), 0, ChannelId.getSize());

		duration=intConverter.convertInt(duration);
		dataStream.writeInt(duration);

		dataStream.write(extra.toBytes(), 0, ExtraInfo.getSize());
		width=intConverter.convertInt(width);
		dataStream.writeInt(width);
		height=intConverter.convertInt(height);
		dataStream.writeInt(height);

		byte[] bytes=byteStream.toByteArray();

		dataStream.close();
		byteStream.close();
		return bytes;
	}

	public static int getSize() {
		return 44;
	}
}
