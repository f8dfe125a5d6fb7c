package unnamed;

import java.util.ArrayList;

/**
 * The spare device list (SpareList.txt), kept as JSON inside the profile AES envelope.
 */
public class SpareListData {
	public String version						= "";
	public String guid							= "";
	public ArrayList<SpareItem> items			= new ArrayList<SpareItem>();

	public static class SpareItem {
		public String id						= "";
		public String address					= "";
		public String name						= "";
		public String userName					= "";
		public String password					= "";
		// 2: user name and password stored plain, else encrypted with CryptoUtil
		public int kind							= 0;
	}
}
