package unnamed;

/**
 * Marks the source of the per-device push settings (PushConfigManager).
 */
public interface DeviceConfigSource {
}
