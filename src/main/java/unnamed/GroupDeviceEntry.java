package unnamed;

/**
 * One device line of an old favourite-group list: the device and a 0/1 flag per channel.
 */
public class GroupDeviceEntry {
	public String name							= "";
	public String address						= "";
	public String userName						= "";
	public String password						= "";
	public String localAddress					= "";
	public String mac							= "";
	public int[] channelFlags					= new int[64];
}
