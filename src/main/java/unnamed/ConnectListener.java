package unnamed;

import java.util.List;

/**
 * What a device connection tells the screens. Status values of onConnectStatus: 0 and 13 logged
 * in, 1 login refused (device.errorCode says why), 3 disconnected, 101 network failure, 102
 * unknown device.
 */
public interface ConnectListener {
    void onConnectStatus(ServerClient client, DeviceInfo device, int status);

    void onNatError(String address, int errorCode);

    void onDeviceStatusChanged(DeviceInfo device, int status);

    void onLogListLoaded(List<LogItem> items, String title);
}
