/*
 * Encodes and decodes a 4-byte schedule header: a weekday byte, a type byte and two reserved
 * bytes, in the same order both ways.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ScheduleHeader {
	public byte weekday;
	public byte type;
	public byte[] reserved;

	public ScheduleHeader() {
		reserved = new byte[2];
	}

	/**
	 * Yields 4 bytes, matching getSize, as long as reserved keeps its length of 2.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(os);
		writer.writeByte(weekday);
		writer.writeByte(type);
		writer.write(reserved, 0, reserved.length);
		return os.toByteArray();
	}

	public static int getSize() {
		return 4;
	}

	public static ScheduleHeader parse(byte[] input, int offset) throws IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(input);
		DataInputStream reader = new DataInputStream(is);
		ScheduleHeader header = new ScheduleHeader();

		reader.skip(offset);

		// readByte throws EOFException when no byte is left after offset, while the reserved read
		// just leaves zeros.
		header.weekday = reader.readByte();
		header.type = reader.readByte();
		reader.read(header.reserved, 0, header.reserved.length);
		is.close();
		reader.close();
		return header;
	}
}
