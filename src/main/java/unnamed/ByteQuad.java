/*
 * Holds four raw bytes; getSize reports their total width of 4.
 */
package unnamed;

class ByteQuad
{
	public byte first;
	public byte second;
	public byte third;
	public byte fourth;
	public static int getSize()
	{
		return 4;
	}
}
