package unnamed;

import android.view.MotionEvent;

/**
 * What the live screen's control panels ask of the screen that shows them: the PTZ panel
 * (TitleBarHelper), the lens trigger panel (TriggerPanel) and the picture settings panel
 * (CameraImageSettingsView). Every event is ignored unless the screen overrides it: each screen
 * handles the events of the panels it shows.
 */
public interface OnVideoControlListener {
    // PTZ panel: touches on the video, a direction (1 up .. 8 down-right), zoom/focus/iris held
    // (mode: the panel's selected button, 0 zoom, 1 focus, 2 iris, 3 preset, 4 cruise), release,
    // close, a preset called, a cruise started or stopped
    default void onPtzTouch(MotionEvent event) {
    }

    default void onPtzDirection(int direction) {
    }

    default void onPtzAdjust(boolean up, int mode, boolean start) {
    }

    default void onPtzStop() {
    }

    default void onPtzClose() {
    }

    default void onPresetSelected(int preset) {
    }

    default void onCruiseControl(int cruise, boolean run) {
    }

    // Trigger panel: the day/night radio, a button held (by a type-7 device or a type-10 one),
    // and its release
    default void onRadioChanged(boolean off) {
    }

    default void onDeviceControl(boolean systemButton, int buttonId, boolean start) {
    }

    default void onControl(boolean systemButton, int buttonId, boolean start) {
    }

    default void stopDeviceControl() {
    }

    default void stopControl() {
    }

    // Picture settings panel: colour saved, IR-cut mode of a type-7 device, zoom or focus held
    // (type 7 / the others) and its release (type 7 / the others), a firmware too old for a lens
    // reset, one-key focus of a type-7 device
    default void onColorSaved() {
    }

    default void onIrModeChanged(boolean on) {
    }

    default void onFocusMoved(boolean in, int mode, boolean stop) {
    }

    default void onLensMoved(boolean in, int mode, boolean stop) {
    }

    default void onFocusStart() {
    }

    default void onStop() {
    }

    default void onPromptUpgrade() {
    }

    default void onResetLens() {
    }
}
