/*
 * Serialises a start and end hour and minute as four ints, 16 bytes in all, matching getSize.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ScheduleRecord {
	public int startHour;
	public int startMinute;
	public int endHour;
	public int endMinute;

	public ScheduleRecord() {
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(os);
		ByteConverter converter = new ByteConverter();
		// Each field is assigned its convertInt result, and writeInt then writes that value
		// big-endian.
		startHour=converter.convertInt(startHour);
		writer.writeInt(startHour);
		startMinute=converter.convertInt(startMinute);
		writer.writeInt(startMinute);
		endHour=converter.convertInt(endHour);
		writer.writeInt(endHour);
		endMinute=converter.convertInt(endMinute);
		writer.writeInt(endMinute);
		return os.toByteArray();
	}

	public static int getSize() {
		return 16;
	}
}
