/*
 * A flag byte, a 36-byte bit array, and start and end minutes.
 */
package unnamed;

public class ChannelSchedule {

	public byte flag;
	public byte[] bits;
	public int startMinute;
	public int endMinute;

	public ChannelSchedule() {
		bits = new byte[36];
	}

}
