/*
 * Empty abstract base for list adapters; it adds nothing to the platform BaseAdapter.
 */
package unnamed;

import android.widget.BaseAdapter;

public abstract class AdBaseAdapter extends BaseAdapter {
}
