package unnamed;

import android.view.MotionEvent;

/**
 * What the live screen's control panels ask of the screen that shows them: the PTZ panel
 * (TitleBarHelper), the lens trigger panel (TriggerPanel) and the picture settings panel
 * (CameraImageSettingsView).
 */
public interface OnVideoControlListener {
    // PTZ panel: touches on the video, a direction (1 up .. 8 down-right), zoom/focus/iris held
    // (mode is the panel's zoom/focus/iris button id), release, close, a preset called, a cruise
    // started or stopped
    void onPtzTouch(MotionEvent event);

    void onPtzDirection(int direction);

    void onPtzAdjust(boolean up, int mode, boolean start);

    void onPtzStop();

    void onPtzClose();

    void onPresetSelected(int preset);

    void onCruiseControl(int cruise, boolean run);

    // Trigger panel: the day/night radio, a button held (by a type-7 device or a type-10 one),
    // and its release
    void onRadioChanged(boolean off);

    void onDeviceControl(boolean systemButton, int buttonId, boolean start);

    void onControl(boolean systemButton, int buttonId, boolean start);

    void stopDeviceControl();

    void stopControl();

    // Picture settings panel: colour saved, IR-cut mode of a type-7 device, zoom or focus held
    // (type 7 / the others) and its release (type 7 / the others), a firmware too old for a lens
    // reset, one-key focus of a type-7 device
    void onColorSaved();

    void onIrModeChanged(boolean on);

    void onFocusMoved(boolean in, int mode, boolean stop);

    void onLensMoved(boolean in, int mode, boolean stop);

    void onFocusStart();

    void onStop();

    void onPromptUpgrade();

    void onResetLens();
}
