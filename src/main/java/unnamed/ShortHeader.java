/*
 * Holds an int count plus major and minor shorts; getSize returns 8, which equals 4 + 2 + 2.
 */
package unnamed;

class ShortHeader
{
	public int count;
	public short major;
	public short minor;
	public static int getSize()
	{
		return 8;
	}
}
