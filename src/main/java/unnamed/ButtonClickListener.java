/*
 * Callback that passes a child view and its new checked state.
 */
package unnamed;

import android.view.View;

public interface ButtonClickListener {
    void onSelectionChanged(View childView, boolean checked);
}
