/*
 * Plain holder for name, id, status, channel, port and flags, with no methods.
 */
package unnamed;

public class DeviceInfo2
{
	public String name;
	
	public int id;
	
	public int status;
	
	public int channel;
	public int port;
	
	public short flags;
	
}
