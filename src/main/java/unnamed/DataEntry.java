/*
 * Reads a media descriptor from a byte array: a MediaHeader block followed by four ints for width,
 * height, frame rate and bit rate, each converted through ByteConverter.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class DataEntry {
	public MediaHeader sps=new MediaHeader();
	public int videoWidth;
	public int videoHeight;
	public int frameRate;
	public int bitRate;

	public static DataEntry parse(byte[] dataSource, int dataLength) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(dataSource);
		DataInputStream dataInput = new DataInputStream(inputStream);

		DataEntry mediaInfo=new DataEntry();
		// One scratch buffer of MediaHeader size is reused for every field, and the int reads fill
		// only its first 4 bytes.
		byte[] buffer = new byte[MediaHeader.getSize()];
		ByteConverter counter = new ByteConverter();

		// Advances the stream past the first dataLength bytes by copying them onto themselves, so
		// the header is read starting at offset dataLength.
		dataInput.read(dataSource, 0, dataLength);
		dataInput.read(buffer, 0, MediaHeader.getSize());
		mediaInfo.sps=MediaHeader.parse(buffer, 0);

		dataInput.read(buffer, 0, 4);
		// Each 4-byte field is converted by ByteConverter.toInt, in the field order sps, width,
		// height, frame rate, bit rate.
		mediaInfo.videoWidth=counter.toInt(buffer);

		dataInput.read(buffer, 0, 4);
		mediaInfo.videoHeight=counter.toInt(buffer);

		dataInput.read(buffer, 0, 4);
		mediaInfo.frameRate=counter.toInt(buffer);

		dataInput.read(buffer, 0, 4);
		mediaInfo.bitRate=counter.toInt(buffer);

		dataInput.close();
		inputStream.close();
		return mediaInfo;
	}

	public static int getSize() {
		return 84;
	}
}
