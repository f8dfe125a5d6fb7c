package unnamed;

import android.widget.ListView;

import java.util.ArrayList;

public class DeviceGroup {
	public boolean expanded						= false;
	public String name							= "";
	public String description					= "";
	public ArrayList<DeviceInfo> children		= new ArrayList<DeviceInfo>();
	public int selectedIndex					= 0;
	public ListView listView					= null;
	public PresetListAdapter owner				= null;
	public boolean visible						= true;
}
