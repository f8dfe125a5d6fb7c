/*
 * Plain data holder grouping a ChannelId with four int fields, with no behavior.
 */
package unnamed;

class RecordDay {
	public ChannelId header = new ChannelId();
	public int index;
	public int length;
	public int checksum;
	public int offset;

}
