package unnamed;

/**
 * The sequence parameter set of a recording's video stream as DataEntry stores it: a 4-byte
 * little-endian length, then up to 64 bytes of data.
 */
class MediaHeader {
	public int length;
	public byte[] data = new byte[64];

	public static MediaHeader parse(byte[] buffer, int offset) {
		MediaHeader header = new MediaHeader();
		ByteConverter counter = new ByteConverter();
		byte[] intBytes = new byte[4];
		System.arraycopy(buffer, offset, intBytes, 0, 4);
		header.length = counter.toInt(intBytes);
		System.arraycopy(buffer, offset + 4, header.data, 0, header.data.length);
		return header;
	}

	public static int getSize() {
		return 68;
	}
}
