/*
 * Holds per-frame metadata and serializes it into a 12-byte record: frameIndex and timestamp as
 * 4-byte ints, dataLength as 2 bytes, then frameType and flags as single bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * FrameInfo = 帧信息 (Frame Information)
 *
 * 数据结构：存储帧的元数据信息，可序列化为字节数组。
 */

class FrameInfo {
	/** 帧索引 (Frame Index) */
	public int frameIndex;
	/**
	 * Declared second but written fifth, after dataLength.
	 */
	public byte frameType;
	/** timestamp = 帧时间戳 (Frame Timestamp) */
	public int timestamp;
	public short dataLength;
	public byte flags;

    /**
     * 序列化为字节数组
     */
	public byte[] toBytes() throws IOException{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(outStream);

		ByteConverter counter = new ByteConverter();

		// frameIndex and timestamp are overwritten with their converted values, so the object
		// changes with each toBytes call.
		frameIndex=counter.convertInt(frameIndex);
		dos.writeInt(frameIndex);
		timestamp=counter.convertInt(timestamp);
		dos.writeInt(timestamp);
		byte[] shortBytes =counter.toBytes(dataLength);
		dos.write(shortBytes, 0, 2);
		dos.writeByte(frameType);
		dos.writeByte(flags);

		byte[] bytes = outStream.toByteArray();

		dos.close();
		outStream.close();
		return bytes;
	}

	public static int getSize() {
		return 12;
	}
}
