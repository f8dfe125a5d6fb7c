package unnamed;

/**
 * PTZ settings slot of DeviceConfig; nothing reads its contents.
 */
class PtzConfig {
}
