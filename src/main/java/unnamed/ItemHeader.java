/*
 * Reads one 20-byte item: a 4-byte sequence number converted by ByteConverter, then a 16-byte
 * payload.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class ItemHeader {
	public int sequence;
	byte[] payload;

	public static int getSize() {
		return 16 + 4;
	}

	public ItemHeader() {
		payload = new byte[16];
	}

	public static ItemHeader parse(byte[] input, int offset) throws IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(input);
		DataInputStream reader = new DataInputStream(is);
		ByteConverter converter = new ByteConverter();
		ItemHeader header = new ItemHeader();
		// Bytes before offset are skipped; if input ends early, read leaves the rest of each
		// buffer as zeros.
		reader.skip(offset);

		int size = 4;
		byte[] bytes = new byte[size];
		reader.read(bytes, 0, bytes.length);
		header.sequence = converter.toInt(bytes);
		reader.read(header.payload, 0, header.payload.length);

		is.close();
		reader.close();
		return header;
	}

}
