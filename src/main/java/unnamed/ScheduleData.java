/*
 * Type, size and count fields with a fixed 128-byte buffer.
 */
package unnamed;

class ScheduleData {
	public int type;
	public int size;
	public int count;
	public byte[] buffer;

	public ScheduleData() {
		buffer = new byte[128];
	}
}
