/*
 * Mutable record for one device group. ChannelTreeAdapter counts its device rows only while
 * visible is true and picks the header tick image from expanded.
 */
package unnamed;

import android.widget.ListView;

import java.util.ArrayList;

public class DeviceGroup {
	public boolean expanded						= false;
	public String key							= "";
	public String displayName					= "";
	public String description					= "";
	public ArrayList<DeviceInfo> devices		= new ArrayList<DeviceInfo>();
	public int selectedIndex					= 0;
	public ListView listView					= null;
	public PresetListAdapter owner				= null;
	public boolean visible						= true;
	public int deviceCount						= 0;
}
