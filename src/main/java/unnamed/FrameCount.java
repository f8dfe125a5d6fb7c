/*
 * Holds a frame count and serializes it as one 4-byte int written after ByteConverter conversion.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * FrameCount = 帧计数器 (Frame Count)
 *
 * 数据结构：保存帧的数量信息，可序列化为字节数组。
 */
class FrameCount {
	/** frameCount = 帧总数 (Total Frame Count) */
	public int frameCount;

    /**
     * 序列化为字节数组
     */
	public byte[] toBytes() throws IOException{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(outStream);

		ByteConverter counter = new ByteConverter();
		// The converted value replaces frameCount, so after toBytes the field no longer holds the
		// plain count.
		frameCount=counter.convertInt(frameCount);
		dos.writeInt(frameCount);
		byte[] bytes = outStream.toByteArray();
		
		dos.close();
		outStream.close();
		return bytes;
	}
	
	public static int getSize() {
		return 4;
	}
}
