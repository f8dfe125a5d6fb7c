/*
 * Turns a four-field header of type, flags, length and sequence into a byte array and back. Each
 * field is stored as a 4-byte int and passed through ByteConverter on the way in or out.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class PacketHeader4 {
	int type;
	int flags;
	int length;
	int sequence;
	
	public byte[] toBytes() throws IOException {
		byte[] buffer = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		ByteConverter bc = new ByteConverter();
		
		// Each field is overwritten with its converted value before it is written. After toBytes
		// the object holds the converted values, and a second call converts them again.
		type = bc.convertInt(type);
		dos.writeInt(type);
		flags = bc.convertInt(flags);
		dos.writeInt(flags);
		length = bc.convertInt(length);
		dos.writeInt(length);
		sequence = bc.convertInt(sequence);
		dos.writeInt(sequence);
		
		buffer = baos.toByteArray();
		
		dos.close();
		baos.close();
		
		return buffer;
	}
	
	public static PacketHeader4 fromBytes(byte[] data, int len)
			throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		PacketHeader4 header = new PacketHeader4();
		ByteConverter bc = new ByteConverter();
		
		dis.read(data, 0, len);
		byte[] pBuf = new byte[4];
		
		dis.read(pBuf, 0, 4);
		header.type = bc.toInt(pBuf);
		dis.read(pBuf, 0, 4);
		header.flags = bc.toInt(pBuf);
		dis.read(pBuf, 0, 4);
		header.length = bc.toInt(pBuf);
		dis.read(pBuf, 0, 4);
		header.sequence = bc.toInt(pBuf);
		
		bais.close();
		dis.close();
		
		return header;
	}
	
	/**
	 * DataOutputStream.writeInt writes 4 bytes per field, so toBytes returns exactly this many
	 * bytes, 16.
	 */
	public static int headerSize() {
		return 4 + 4 + 4 + 4; //16
	}
}
