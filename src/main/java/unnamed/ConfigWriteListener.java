package unnamed;

/**
 * Told, off the caller's thread, the user token and device address that TcpSender reported.
 */
public interface ConfigWriteListener {
    void onDeviceAddress(String userName, String channel);
}
