package unnamed;

import android.view.MotionEvent;

/**
 * Events of a touch control (an image button, a PTZ pad): a tap on the view with the given id,
 * and the press, toggle, release and raw-touch events a pad reports. Only the tap must be
 * handled; a listener overrides the other events it uses.
 */
public interface ClickCallback {
    void onItemClick(int id);

    default void onLongPress(int id) {
    }

    default void onIndexChanged(int index) {
    }

    default void onToggled(boolean first, boolean second) {
    }

    default void onReset() {
    }

    default void onTouch(MotionEvent event) {
    }
}
