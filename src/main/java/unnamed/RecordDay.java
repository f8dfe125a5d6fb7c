package unnamed;

/**
 * A plain holder with no serialisation of its own.
 */
class RecordDay {
	public ChannelInfo2 header = new ChannelInfo2();
	public int index;
	public int length;
	public int checksum;
	public int offset;

}
