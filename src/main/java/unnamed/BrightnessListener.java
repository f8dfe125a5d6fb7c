package unnamed;

public interface BrightnessListener {
    /**
     * brightness runs from 0 to 255, like the system setting.
     */
    void onBrightnessChanged(int brightness);
}
