/*
 * Holds an int offset, an int length and a 64-byte payload; getSize returns 72, which equals 4 + 4
 * + 64.
 */
package unnamed;

class ConfigBlock
{
	public int offset;
	public int length;
	public byte[] payload = new byte[64];
	public static int getSize()
	{
		return 72;
	}
}
