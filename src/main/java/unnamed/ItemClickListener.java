/*
 * Receives group header clicks and grid item clicks from ExpandableGridAdapter.
 */
package unnamed;

import android.view.View;

public interface ItemClickListener {
	public void onGroupClick(View arg0, int groupPosition);
	public void onChildClick(View arg0, int groupPosition, int childPosition);
}
