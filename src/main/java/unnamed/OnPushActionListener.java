/*
 * Callback for an action on a list item, given its view, position, type and value.
 */
package unnamed;

import android.view.View;

interface OnPushActionListener {
    void onItemAction(View view, int position, int type, String value);
}
