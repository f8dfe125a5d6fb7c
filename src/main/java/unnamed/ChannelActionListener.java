/*
 * Callbacks for header confirm and edit taps and for child row taps and checks.
 */
package unnamed;

public interface ChannelActionListener {
	public void onGroupConfirm(int position);
	
	public void onGroupEdit(int position);
	
	public void onChildClick(int groupPosition, int childPosition);
	
	public void onChildCheck(int groupPosition, int childPosition);
}
