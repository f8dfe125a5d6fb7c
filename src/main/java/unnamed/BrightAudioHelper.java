package unnamed;

import android.app.Activity;

/**
 * Screen brightness of the picture viewer while its player runs: the brightness chosen in the app
 * (BrightnessManager) is applied to the viewer's window, and the player's brightness slider sets it
 * while enabled.
 */
public class BrightAudioHelper {

    public interface PlaybackListener {
        // create: the slider was just shown; pressed: the user is moving it; level: 0..255
        void onSeekChanged(boolean create, boolean pressed, int level, boolean playing);
    }

    private final Activity activity;
    private boolean enabled = true;

    private final BrightnessListener brightnessListener = new BrightnessListener() {
        @Override
        public void onBrightnessChanged(int brightness) {
            BrightnessTools.setBrightness(activity, brightness);
            BrightnessTools.activityBrightness = brightness;
        }
    };

    public BrightAudioHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach() {
        if (BrightnessTools.activityBrightness != -1) {
            BrightnessTools.setBrightness(activity, BrightnessTools.activityBrightness);
        }
        BrightnessManager.getInstance().addListener(brightnessListener);
    }

    public void detach() {
        BrightnessManager.getInstance().removeListener(brightnessListener);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /** The window keeps its brightness across rotation; it is applied again for the new layout. */
    public void setPortrait(boolean portrait) {
        if (BrightnessTools.activityBrightness != -1) {
            BrightnessTools.setBrightness(activity, BrightnessTools.activityBrightness);
        }
    }

    public void onSeekChanged(boolean create, boolean pressed, int level, boolean playing) {
        if (!enabled || create || !pressed) {
            return;
        }
        brightnessListener.onBrightnessChanged(level);
    }
}
