package unnamed;

import android.graphics.Bitmap;

/**
 * One device of the device list, or one channel entry of a device (address plus channelNo), as the
 * lists and views pass it around. The stored fields are written by DeviceListStore; the facts are
 * filled by the device's ServerClient when it logs in.
 */
public class DeviceInfo {
    // stored device record
    public int index = 0;
    public int uiIndex = 0;
    public String name = "";
    // the key of a device: "host:port", or a serial number reached through NAT traversal
    public String address = "";
    // address tried before address when connecting (empty: use address)
    public String localAddress = "";
    public String userName = "";
    public String password = "";
    // 6/9, 7, 8, 10 ...: the server type found by the HttpLogin probe, which picks the connection
    public int deviceType = 0;
    public int deviceVersion = 0;
    public int serverCmdPort = 0;
    public int dataPort = 0;
    public String mac = "";
    public String serialNumber = "";
    public String model = "";
    public boolean pushDevice = false;
    public int flag = 0;
    public long timestamp = 0;
    public int extraType = 0;
    // command and data port of the old text format
    public int[] ports = new int[2];

    // link state
    public ServerClient client = null;
    public boolean online = false;
    public int state = 0;
    public boolean pendingState = false;
    public int reconnectCount = 0;
    // why a login was refused: 1 generic, 2 bad password, 3 too many users, 4 network limit,
    // 5 no authority, 18 busy, 19 user locked
    public int errorCode = -1;
    public boolean activeConnect = false;
    public boolean loginAttempted = false;
    public boolean previewing = false;
    public Object loginInfo = null;
    public String loginToken = "";

    // facts the device reports at login
    public String deviceId = "";
    public String deviceName = "";
    public String firmwareVersion = "";
    public String hardwareVersion = "";
    public String mcuVersion = "";
    public String kernelVersion = "";
    public String launchDate = "";
    public int protocolVersion = 0;
    public int deviceModel = 0;
    public int channelCount = 0;
    public int alarmInputs = 0;
    public int ioCount = 0;
    public int audioChannels = 0;
    public int ipChannelCount = 0;
    public int analogChannelCount = 0;
    public int triggerChannelCount = 0;
    public int ptzChannelCount = 0;
    public int extraChannelCount = 0;
    public int digitalDeviceCount = 0;
    public boolean authEnabled = false;
    public long channelAuthMask = 0;
    // bit 0x100: the user may change the device's configuration
    public int abilityMask = 0;
    public boolean supportsPlayback = false;
    public boolean supportPtz = false;
    public boolean supportColor = false;
    public boolean basicConfigEnabled = false;
    public boolean recordConfigEnabled = false;
    public boolean supportsAlarmStatus = false;
    public boolean supportsRecordStatus = false;
    public boolean supportsNetworkStatus = false;
    public long lastUpdateTime = -1;
    public int displayMode = 0;
    public int orientation = 0;
    public String versionKey = "";

    // channel entry
    public int channelNo = 0;
    public int channelIndex = 0;
    public int channelId = 0;
    public String channelName = "";
    public String title = "";
    public boolean selected = false;
    public boolean playing = false;
    public boolean hasData = false;
    public boolean highlighted = false;
    public boolean hasPlaying = false;
    public boolean isMatched = false;
    public boolean isRecent = false;
    public int audioRight = 0;
    public int userRight = 0;
    public int channelLimit = 0;
    public int playbackType = 0;
    public int streamFlag = 0;
    public boolean reconnectRequested = false;
    public boolean searchEnabled = false;

    // device manager list
    public String qrContent = "";
    public Bitmap qrBitmap = null;
    public String qrFilePath = "";
    public String cloudId = "";
    public String updateUrl = "";
    public String updateTip = "";
    public boolean recommendUpdate = false;

    // push
    public boolean eventsEnabled = true;
    public boolean statusFlag = false;
    public boolean confirmed = false;
}
