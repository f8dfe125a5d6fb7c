/*
 * Sets an activity window's brightness from a 0-255 level and reads the system brightness
 * settings. The static setter works on its own, while the instance methods use the activity given
 * to the constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window brightness of an activity, on the system's 0-255 scale.
 */
public class BrightnessTools {

    /**
     * The brightness the user chose in the app; -1 while none was chosen.
     */
    public static int activityBrightness = -1;

    private Activity activity;

    public BrightnessTools(Activity activity) {
        this.activity = activity;
    }

    public static void setBrightness(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Any negative level, such as -1 for none chosen, hands the window back to the system
        // brightness.
        if (brightness < 0) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // The level is clamped to 1..255 before it is scaled to 0..1, so 0 gives 1/255 and 300
            // gives 1.0; 128 becomes about 0.502.
            params.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        }
        window.setAttributes(params);
    }

    public boolean isAutoBrightness() {
        ContentResolver resolver = activity.getContentResolver();
        try {
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            // A missing mode setting counts as manual brightness.
            return false;
        }
    }

    public int getSystemBrightness() {
        // 255, the top of the scale, is returned when the setting cannot be read.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Lets the system drive the window brightness again.
     */
    public void applyAutoBrightness() {
        setBrightness(activity, -1);
    }
}
