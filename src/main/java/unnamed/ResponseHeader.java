/*
 * Reads a 48-byte response header from a byte array: type, flags and length as three 4-byte ints
 * through ByteConverter, then a 36-byte body, giving 12 + 36 = 48.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResponseHeader {
	public int type;
	public int flags;
	public int length;
	public byte[] body;

	public static int getSize() {
		return 48;
	}

	public ResponseHeader() {
		body = new byte[12 * 3];
	}

	public static ResponseHeader parse(byte[] input, int offset) throws IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(input);
		DataInputStream reader = new DataInputStream(is);
		ByteConverter converter = new ByteConverter();
		ResponseHeader header = new ResponseHeader();
		final int bytesRequired = 4;
		// One 4-byte buffer is reused for all three ints; each read overwrites it before toInt
		// consumes it.
		byte[] bytes = new byte[bytesRequired];
		reader.skip(offset);

		reader.read(bytes, 0, bytes.length);
		header.type = converter.toInt(bytes);

		reader.read(bytes, 0, bytes.length);
		header.flags = converter.toInt(bytes);

		reader.read(bytes, 0, bytes.length);
		header.length = converter.toInt(bytes);

		reader.read(header.body, 0, header.body.length);

		is.close();
		reader.close();
		return header;
	}

}
