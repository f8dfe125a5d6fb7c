package unnamed;

import java.util.List;

class PendingPacket implements Cloneable {
	public int type;
	public byte[] data;
	public int size;
	public long timestamp;
	public boolean keyFrame;
	public int frameWidth;
	public int frameHeight;
	public long pts;
	public int channel;
	public int codecId;
	public int codecType;
	public int frameKind;
	public int flags = 0;
    public int capacity;
    public int offset;
	List<XmlUtils.RecordItem> frameInfos;

	@Override
	public Object clone() {
		return copy();
	}
	/**
	 * When codecType is 0 (H.264), size is rounded up to a multiple of 4 (for example, 10 becomes
	 * 12). The array has 1024 spare bytes, and only the original size bytes are copied, leaving
	 * the rest zero.
	 */
	void init(int type, byte[] data, int size, long timestamp, boolean keyFrame, int frameWidth, int frameHeight,long pts, ServerClient server, int channel, int codecId, int codecType) {
        this.size = size;

        // pad the buffer size to a multiple of 4
        if (0 == codecType) {
            if (this.size % 4 != 0) {
                this.size += (4 - this.size % 4);
            }
        }
        this.data = new byte[this.size + 1024];

		this.type = type;
		System.arraycopy(data, 0, this.data, 0, size);
		this.timestamp = timestamp;
		this.keyFrame = keyFrame;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.pts = pts;
		this.channel = channel;
		this.codecId = codecId;
		this.codecType = codecType;
	}
	public void release() {
		data = null;
		size = 0;
	}
	/**
	 * data is copied deeply, but frameInfos is shared with the copy. Calling copy after release()
	 * throws NullPointerException because data is null.
	 */
	public PendingPacket copy() {
		PendingPacket pkt = null;
		try {
			pkt = (PendingPacket)super.clone();
			pkt.data = data.clone();
		} catch (CloneNotSupportedException e) {
		}
		return pkt;
	}
}
