package unnamed;

/**
 * The 8-byte extra block of a record file header, kept as raw bytes.
 */
class ExtraInfo {
	public byte[] data = new byte[8];

	public static int getSize() {
		return 8;
	}

	public static ExtraInfo parse(byte[] buffer, int offset) {
		ExtraInfo info = new ExtraInfo();
		System.arraycopy(buffer, offset, info.data, 0, info.data.length);
		return info;
	}

	public byte[] toBytes() {
		return data.clone();
	}
}
