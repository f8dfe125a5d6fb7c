package unnamed;

/**
 * Told by DeviceSession when the device's config session closes.
 */
public interface SessionCallback {
    void refresh();
}
