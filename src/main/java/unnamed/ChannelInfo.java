/*
 * Holds an index plus twenty ints; getSize's 84 is 4 + 20 × 4 bytes.
 */
package unnamed;

class ChannelInfo {
	public int index;
	public int[] values;

	public ChannelInfo() {
		values = new int[20];
	}

	public static int getSize() {
		return 84;
	}
}
