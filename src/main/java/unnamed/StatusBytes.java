/*
 * Holds type and state bytes and a short interval; getSize returns 4, which equals 1 + 1 + 2.
 */
package unnamed;

public class StatusBytes
{
	public byte type;
	public byte state;
	public short interval;
	
	public static int getSize()
	{
		return 4;
	}
}
