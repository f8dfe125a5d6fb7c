/*
 * Holds three public, non-final static numbers shared across the program.
 */
package unnamed;

public class MediaConstants
{
	public static int VERSION_CODE = 20110919;
	public static long BUILD_STAMP = 4020131118L;
	public static int BUFFER_SIZE = 131072;
}
