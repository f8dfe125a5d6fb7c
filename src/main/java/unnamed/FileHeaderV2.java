/*
 * Holds start and end day and time plus an extra int; getSize returns 16, which equals 2 + 4 + 2 +
 * 4 + 4.
 */
package unnamed;

class FileHeaderV2
{
	public short startDay;
	public int startTime;
	
	public short endDay;
	public int endTime;
	
	public int extra;
	public static int getSize()
	{
		return 16;
	}
}
