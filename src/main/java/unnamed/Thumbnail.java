/*
 * Holds width and height shorts and a 36-byte data array; getSize returns 40, which equals 2 + 2 +
 * 36.
 */
package unnamed;

public class Thumbnail
{
	public short width;
	public short height;
	public byte[] data = new byte[36];
		public static int getSize()
	{
			return 40;
	}
}
