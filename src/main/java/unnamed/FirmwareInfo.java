package unnamed;

/**
 * What a device's cloud-upgrade check reports: the running and the offered firmware.
 */
public class FirmwareInfo {
    public String currentVersion = "";
    public String newVersion = "";
    public String description = "";
    // true when the device already runs the newest firmware
    public boolean latest = true;
    public boolean upgrading = false;
    // the user chose not to be reminded of this version
    public boolean ignored = false;
}
