package unnamed;

/**
 * GuideView keeps an unused field of this type; nothing else refers to it.
 */
public class DeviceHelper {
}
