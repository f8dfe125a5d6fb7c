/*
 * Parses a packet header from a byte array: after consuming the first len bytes, it reads type and
 * subtype bytes, then channel, length, video width and video height through ByteConverter, 12
 * bytes in all.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class PacketHeader5 {
	public byte type;
	public byte subtype;
	public byte[] padding = new byte[3];
	public short channel;
	public int length;
	
	public short videoWidth;
	public short videoHeight;
	public long time;
	public byte extraFlags;
	public int[] offsets = new int[6];

    public static PacketHeader5 parse(byte[] data, int len, int packetSize) throws IOException {
    	ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        PacketHeader5 header = new PacketHeader5();
        byte[] buffer = new byte[4];
        ByteConverter byteCounter = new ByteConverter();
        dis.read(data, 0, len);
        header.type = dis.readByte();
        header.subtype = dis.readByte();
        dis.read(buffer, 0, 2);
        header.channel = byteCounter.toShort(buffer);
        dis.read(buffer, 0, 4);
        header.length = byteCounter.toInt(buffer);
        dis.read(buffer, 0, 2);
        header.videoWidth = byteCounter.toShort(buffer);
        dis.read(buffer, 0, 2);
        header.videoHeight = byteCounter.toShort(buffer);
        // Only packets longer than 12 bytes carry four more bytes of time, copied into the first
        // half of a zeroed 8-byte array for toLong, followed by one extraFlags byte; parse leaves
        // padding and offsets untouched.
        if (12 < packetSize) {
        	dis.read(buffer, 0, 4);
        	byte[] buffer2 = new byte[8];
        	System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
        	header.time = byteCounter.toLong(buffer2);
            header.extraFlags = dis.readByte();
            
        }
        dis.close();
        bais.close();
        return header;
    }
}
