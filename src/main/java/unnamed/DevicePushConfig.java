package unnamed;

import java.util.ArrayList;

/**
 * One device's push subscription: which alarms the push server forwards to this app. Built by
 * PushConfigManager from the device list, saved by DeviceListStore and edited on PushConfigView.
 * New devices push every alarm kind until the user turns one off.
 */
public class DevicePushConfig {
    // the device's key in the device list (DeviceInfo.address)
    public String address = "";
    public String serialNumber = "";
    public String name = "";
    public String model = "";
    public boolean online = false;
    // the device's link while it is connected; it knows the device's alarm channels
    public ServerClient config = null;

    public boolean pushEnabled = true;
    // whether the device itself sends push: StatusFlag.FlagValues YES, NO or UNKNOWN
    public String status = StatusFlag.FlagValues.UNKNOWN;
    // 0 opens live view from a push message, any other value playback
    public int pushTrigger = 0;

    public ArrayList<ConfigEntry> motionEntries = new ArrayList<ConfigEntry>();
    public ArrayList<ConfigEntry> sensorEntries = new ArrayList<ConfigEntry>();
    public ArrayList<ConfigEntry> oscEntries = new ArrayList<ConfigEntry>();
    public ArrayList<ConfigEntry> avdEntries = new ArrayList<ConfigEntry>();
    public ArrayList<ConfigEntry> tripwireEntries = new ArrayList<ConfigEntry>();
    public ArrayList<ConfigEntry> peaEntries = new ArrayList<ConfigEntry>();
    public ArrayList<ConfigEntry> vfdEntries = new ArrayList<ConfigEntry>();

    public boolean faceMatchEnabled = true;
    public boolean diskRWErrorEnabled = true;
    public boolean diskFullEnabled = true;
    public boolean illegalAccessEnabled = true;
    public boolean noDiskEnabled = true;
    public boolean frontEndOfflineEnabled = true;
    public boolean videoLossEnabled = true;
    public boolean hddPullOutEnabled = true;
}
