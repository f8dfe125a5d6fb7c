/*
 * Reads an 8-byte info record from a byte array: two single bytes, then a 2-byte count and a
 * 4-byte value, both decoded by ByteConverter.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class PacketInfo {
	public byte kind;
	public byte level;
	public short count;
	public int value;
	
	public static PacketInfo fromBytes(byte[] data, int len)
			throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		ByteConverter bc = new ByteConverter();
		PacketInfo info = new PacketInfo();
		
		dis.read(data, 0, len);
		
		info.kind = dis.readByte();
		info.level = dis.readByte();
		byte[] pBuf = new byte[4];
		// Only the first two of pBuf's four bytes are filled here; the other two are still zero
		// from allocation.
		dis.read(pBuf, 0, 2);
		info.count = bc.toShort(pBuf);
		dis.read(pBuf, 0, 4);
		info.value = bc.toInt(pBuf);
		
		dis.close();
		bais.close();
		
		return info;
	}
	
	public static int infoSize() {
		return 1 + 1 + 2 + 4; //8
	}
}
