package unnamed;

import com.beldevo.network.NatTraveral;

import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * One link to one device: a TCP connection on the device's command port (SocketEngine), the login
 * on it, the facts the device reports, its channel list, and the commands the pages send. The
 * subclasses are the device families ServerConnector picks by server type.
 *
 * Frames in both directions are a PacketHeader4 (16 bytes, little-endian: type = command id or
 * XML request tag, flags, body length, sequence) followed by the body. The wire format is written
 * out at the top of the recorder stand-in (stubs/host/standin/RecorderServer.java).
 */
public abstract class ServerClient {
    // link commands; a reply has the request's type and sequence and FLAG_REPLY set
    static final int CMD_LOGIN = 0x10001;
    static final int CMD_LOGOUT = 0x10002;
    static final int CMD_CHANNEL_LIST = 0x10003;
    static final int FLAG_REPLY = 1;
    // the body is UTF-8 XML: type is the caller's request tag
    static final int FLAG_XML = 2;
    // XML tag of the channel list request
    static final int TAG_NODE_LIST = 4144;
    // width of a channel name in the binary channel list
    static final int NAME_SIZE = 32;

    // getState(): not connected, logging in, logged in
    static final int STATE_IDLE = 0;
    static final int STATE_LOGIN = 1;
    static final int STATE_LOGGED_IN = 10;

    protected final ServerConnector owner;
    protected final String user;
    protected final String password;

    private ConnectListener listener = null;
    private PlayerStateListener playerListener = null;
    private boolean skipStorage = false;

    private SocketEngine engine = null;
    private byte[] readBuffer = new byte[64 * 1024];
    private int readOffset = 0;
    private int sequence = 0;

    // the device key the connector connects to (DeviceInfo.address)
    protected String address = "";
    protected int deviceType = 0;
    private int cmdPort = 0;
    private int dataPort = 0;
    private boolean viaNat = false;
    private volatile int state = STATE_IDLE;
    // the device record of the current login; ServerConnector stores it in the device list
    protected DeviceInfo info = null;
    protected final ArrayList<String> channelNames = new ArrayList<String>();

    protected ServerClient(ServerConnector owner, String user, String password) {
        this.owner = owner;
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
    }

    // ---------------------------------------------------------------- link

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    public void setPlayerStateListener(PlayerStateListener listener) {
        this.playerListener = listener;
    }

    /** A connection that is not kept in the device list reports no link loss to it. */
    public void setSkipStorage(boolean skipStorage) {
        this.skipStorage = skipStorage;
    }

    /**
     * Opens the command port of the device at addr ("host[:port]", or replacedAddr when the
     * address was replaced by a redirect) and sends the login. The result arrives later as status
     * 0 or 1 through owner.onConnectResult and the listener.
     */
    public boolean connect(int type, String addr, int dataPort, int cmdPort, boolean replaced, String replacedAddr) {
        reset();
        deviceType = type;
        address = addr;
        viaNat = false;
        this.cmdPort = cmdPort;
        this.dataPort = dataPort;
        return open(replaced ? replacedAddr : addr, cmdPort);
    }

    /** Connects to a device found by serial number through NAT traversal (natHandle). */
    public boolean connectNat(int mode, String serial, String natServer, int traversalMode, long natHandle) {
        reset();
        deviceType = mode;
        address = serial;
        viaNat = true;
        String peer = NatTraveral.getInstance().GetPeerAddress(natHandle);
        int colon = peer == null ? -1 : peer.lastIndexOf(':');
        if (colon <= 0) {
            return false;
        }
        try {
            cmdPort = Integer.parseInt(peer.substring(colon + 1));
            dataPort = cmdPort;
            return open(peer.substring(0, colon), cmdPort);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Another connector learned that this device now has another server type. */
    public void onServerTypeChanged(int type) {
        deviceType = type;
    }

    /** Closes any link and forgets the last login, before a new connect. */
    public void reset() {
        closeLink();
        state = STATE_IDLE;
        info = null;
        channelNames.clear();
    }

    /** Logs out and closes the link. */
    public void release() {
        if (engine != null && state == STATE_LOGGED_IN) {
            sendPacket(CMD_LOGOUT, 0, new byte[0]);
        }
        closeLink();
        state = STATE_IDLE;
        if (info != null) {
            info.online = false;
        }
    }

    /**
     * Marks the link as up or down; a status of 0 or more is also reported to the listener (3 when
     * the app stops all devices).
     */
    public void setConnectState(boolean connected, int status) {
        if (!connected) {
            closeLink();
            state = STATE_IDLE;
            if (info != null) {
                info.online = false;
            }
        }
        if (status >= 0) {
            ConnectListener l = listener;
            if (l != null) {
                l.onConnectStatus(this, info != null ? info : newDeviceInfo(), status);
            }
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The device key, as the device list stores it. */
    public String getServerAddress() {
        return address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** True for a direct connection, false for one made through NAT traversal. */
    public boolean isLocalConnection() {
        return !viaNat;
    }

    private boolean open(String host, int port) {
        int colon = host.indexOf(':');
        if (colon != -1) {
            host = host.substring(0, colon);
        }
        SocketEngine e = new SocketEngine(this, 0);
        engine = e;
        state = STATE_LOGIN;
        // onConnected sends the login
        if (!e.connect(host, String.valueOf(port))) {
            engine = null;
            state = STATE_IDLE;
            e.disconnect();
            return false;
        }
        return true;
    }

    private void closeLink() {
        SocketEngine e = engine;
        engine = null;
        readOffset = 0;
        if (e != null) {
            e.disconnect();
        }
    }

    private DeviceInfo newDeviceInfo() {
        DeviceInfo device = new DeviceInfo();
        device.address = address;
        device.deviceType = deviceType;
        device.serverCmdPort = cmdPort;
        device.dataPort = dataPort;
        device.client = this;
        return device;
    }

    /** Tells the connector first (it stores the device), then the screens. */
    private void report(DeviceInfo device, int status) {
        if (owner != null) {
            owner.onConnectResult(this, device, status);
        }
        ConnectListener l = listener;
        if (l != null) {
            l.onConnectStatus(this, device, status);
        }
    }

    // ---------------------------------------------------------------- SocketEngine callbacks

    byte[] getReadBuffer() {
        return readBuffer;
    }

    int getReadOffset() {
        return readOffset;
    }

    void onConnected() {
        sendLogin();
    }

    /** length new bytes were read into the read buffer at the read offset. */
    void onData(SocketEngine source, byte[] buffer, int length) {
        if (source != engine) {
            return;
        }
        readOffset += length;
        int headerSize = PacketHeader4.headerSize();
        while (readOffset >= headerSize) {
            PacketHeader4 header;
            try {
                header = PacketHeader4.fromBytes(readBuffer, 0);
            } catch (IOException e) {
                notifyDisconnect(false, -1);
                return;
            }
            if (header.length < 0) {
                notifyDisconnect(false, -1);
                return;
            }
            int total = headerSize + header.length;
            if (total > readBuffer.length) {
                readBuffer = Arrays.copyOf(readBuffer, total);
            }
            if (readOffset < total) {
                break;
            }
            byte[] body = Arrays.copyOfRange(readBuffer, headerSize, total);
            System.arraycopy(readBuffer, total, readBuffer, 0, readOffset - total);
            readOffset -= total;
            onPacket(header, body);
            if (engine != source) {
                return;
            }
        }
        if (readOffset == readBuffer.length) {
            readBuffer = Arrays.copyOf(readBuffer, readBuffer.length * 2);
        }
    }

    /** The link dropped (reason -1: read error or end of stream). */
    void notifyDisconnect(boolean byUser, int reason) {
        int was;
        synchronized (this) {
            if (engine == null) {
                return;
            }
            was = state;
            closeLink();
            state = STATE_IDLE;
        }
        DeviceInfo device = info != null ? info : newDeviceInfo();
        device.online = false;
        if (was == STATE_LOGGED_IN) {
            if (!skipStorage && AppConfig.deviceManager != null) {
                AppConfig.deviceManager.handleSocketDisconnect(address, reason);
            }
            report(device, 3);
        } else {
            report(device, 101);
        }
    }

    // ---------------------------------------------------------------- frames

    private boolean sendPacket(int type, int flags, byte[] body) {
        SocketEngine e = engine;
        if (e == null) {
            return false;
        }
        try {
            PacketHeader4 header = new PacketHeader4();
            header.type = type;
            header.flags = flags;
            header.length = body.length;
            synchronized (this) {
                header.sequence = ++sequence;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(header.toBytes());
            out.write(body);
            byte[] frame = out.toByteArray();
            return e.sendBytes(frame, frame.length);
        } catch (IOException ex) {
            return false;
        }
    }

    private void sendLogin() {
        try {
            LoginPacket login = new LoginPacket();
            login.sequence = 1;
            byte[] name = user.getBytes("UTF-8");
            byte[] secret = password.getBytes("UTF-8");
            System.arraycopy(name, 0, login.userName, 0, Math.min(name.length, login.userName.length));
            System.arraycopy(secret, 0, login.secret, 0, Math.min(secret.length, login.secret.length));
            CRC32 crc = new CRC32();
            crc.update(login.userName);
            crc.update(login.secret);
            login.crc = (int) crc.getValue();
            sendPacket(CMD_LOGIN, 0, login.toBytes());
        } catch (IOException e) {
            notifyDisconnect(false, -1);
        }
    }

    private void onPacket(PacketHeader4 header, byte[] body) {
        if (header.type == CMD_LOGIN) {
            onLoginReply(body);
        } else if (header.type == CMD_CHANNEL_LIST) {
            setChannelNames(body);
        } else if ((header.flags & FLAG_XML) != 0) {
            onXmlReply(header.type, body);
        } else {
            PlayerStateListener l = playerListener;
            if (l != null) {
                l.onRawData(header.type, body, body.length);
            }
        }
    }

    /** Login reply: int result (0 or the refusal code), then on success the device facts as XML. */
    private void onLoginReply(byte[] body) {
        ByteConverter bc = new ByteConverter();
        int result = body.length >= 4 ? bc.toInt(body) : 1;
        DeviceInfo device = newDeviceInfo();
        if (result != 0) {
            device.errorCode = result;
            closeLink();
            state = STATE_IDLE;
            report(device, 1);
            return;
        }
        String xml;
        try {
            xml = new String(body, 4, body.length - 4, "UTF-8");
        } catch (IOException e) {
            xml = "";
        }
        device.serialNumber = text(xml, "serialNumber");
        device.deviceId = device.serialNumber;
        device.mac = text(xml, "mac");
        device.deviceName = text(xml, "deviceName");
        device.firmwareVersion = text(xml, "firmwareVersion");
        device.channelCount = number(xml, "channelCount");
        device.alarmInputs = number(xml, "alarmInputs");
        device.ioCount = number(xml, "alarmOutputs");
        device.abilityMask = number(xml, "abilityMask");
        boolean remoteConfig = (device.abilityMask & 0x100) != 0;
        device.basicConfigEnabled = remoteConfig;
        device.recordConfigEnabled = remoteConfig;
        device.lastUpdateTime = System.currentTimeMillis();
        device.online = true;
        device.state = STATE_LOGGED_IN;
        info = device;
        state = STATE_LOGGED_IN;
        report(device, 0);
        requestChannelList();
    }

    /** Asks for the channel names (binary: N names of NAME_SIZE bytes). */
    protected void requestChannelList() {
        sendPacket(CMD_CHANNEL_LIST, 0, new byte[0]);
    }

    private void setChannelNames(byte[] body) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i + NAME_SIZE <= body.length; i += NAME_SIZE) {
            int end = i;
            while (end < i + NAME_SIZE && body[end] != 0) {
                end++;
            }
            try {
                names.add(new String(body, i, end - i, "UTF-8").trim());
            } catch (IOException e) {
                names.add("");
            }
        }
        setChannelNames(names);
    }

    protected void setChannelNames(List<String> names) {
        synchronized (channelNames) {
            channelNames.clear();
            channelNames.addAll(names);
        }
    }

    /**
     * Sends an XML request: type = tag, body = &lt;request cmd="cmd"&gt;xml&lt;/request&gt;. The
     * reply goes to the PlayerStateListener's onDeviceData with the same tag.
     */
    public boolean sendXml(int tag, String cmd, String xml) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request cmd=\"" + cmd + "\">"
                + (xml == null ? "" : xml) + "</request>";
        try {
            return sendPacket(tag, FLAG_XML, body.getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    protected void onXmlReply(int tag, byte[] body) {
        PlayerStateListener l = playerListener;
        if (l != null) {
            l.onDeviceData(info != null ? info.mac : "", tag, "", body, body.length);
        }
    }

    static String text(String xml, String tag) {
        NodeList nodes = XmlUtils.getNodesByTag(xml, tag);
        if (nodes == null || nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent().trim();
    }

    private static int number(String xml, String tag) {
        try {
            return Integer.parseInt(text(xml, tag));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- device facts

    public int getChannelCount() {
        DeviceInfo device = info;
        return device != null ? device.channelCount : 0;
    }

    public ArrayList<String> getChannelNameList() {
        synchronized (channelNames) {
            return new ArrayList<String>(channelNames);
        }
    }

    /** channel counts from 1. */
    public boolean hasChannel(int channel) {
        return channel >= 1 && channel <= getChannelCount();
    }

    public boolean isChannelOnline(int channel) {
        return state == STATE_LOGGED_IN && hasChannel(channel);
    }

    /** Whether a channel name from index start on contains filter (any channel for an empty one). */
    public boolean matchesChannelFilter(int start, String filter) {
        if (filter == null || filter.trim().length() == 0) {
            return true;
        }
        String key = filter.trim().toUpperCase();
        List<String> names = getChannelNameList();
        for (int i = Math.max(start, 0); i < names.size(); i++) {
            if (names.get(i).toUpperCase().contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** The device's firmware version (the only version the login reports). */
    public String getVersion(String key) {
        DeviceInfo device = info;
        return device != null ? device.firmwareVersion : "";
    }

    public boolean supportsRemoteConfig() {
        DeviceInfo device = info;
        return device != null && (device.abilityMask & 0x100) != 0;
    }

    public boolean supportsAlarmOut() {
        DeviceInfo device = info;
        return device != null && device.ioCount > 0;
    }

    public boolean supportsPtz() {
        DeviceInfo device = info;
        return device != null && device.supportPtz;
    }

    public boolean supportsPlayback() {
        DeviceInfo device = info;
        return device != null && device.supportsPlayback;
    }

    /** Remote configuration is open to a logged-in user with the remote-config right. */
    public void enterRemoteConfig() {
        PlayerStateListener l = playerListener;
        if (l != null) {
            l.onLoginResult(state == STATE_LOGGED_IN && supportsRemoteConfig());
        }
    }

    /** Nothing is held open for remote configuration, so leaving it needs no command. */
    public void exitRemoteConfig() {
    }

    // ---------------------------------------------------------------- live, playback, config and
    // face commands: declared for their callers; they get their wire commands with those areas.

    public boolean sendQueries(ArrayList<Integer> items, boolean login) {
        return false;
    }

    public boolean writeData(byte[] data, int length) {
        return false;
    }

    public boolean writeControl(byte[] data, int length) {
        return false;
    }

    public boolean writeItemList(int type, int count, ArrayList<SegmentHeader> items) {
        return false;
    }

    public boolean writeMessage(int command, byte[] data, int length) {
        return false;
    }

    public boolean writeParamPair(String key, String value) {
        return false;
    }

    public boolean writeParamToggle(String key, boolean enabled) {
        return false;
    }

    public void requestSection(int section) {
    }

    public void requestMainStream(int channel) {
    }

    public void requestSubStream(int channel) {
    }

    public void requestStream(int channel, int streamType, int subType) {
    }

    public void requestStream(int channel, boolean main, boolean sub, boolean audio) {
    }

    public void setStreamState(int channel, boolean main, boolean sub, boolean audio) {
    }

    public void markFrameShown(int width) {
    }

    public void updateStreamType(int channel, int width, int height) {
    }

    public void ackPlaybackFrame(int player, int frame, int channel) {
    }

    public void onDecodeFailed(int player) {
    }

    public void setHardwareDecode(int player, boolean enabled) {
    }

    public void setAudio(int player, boolean enabled, int arg1, int arg2) {
    }

    public void sendPtzCommand(int channel, int command, int arg, int speed) {
    }

    public void sendCruisePreviewData(byte[] data, int length) {
    }

    public void setChannelColor(int channel, int arg1, int arg2) {
    }

    public void stopAlarm(int channel) {
    }

    public void stopPush(int channel) {
    }

    public void sendCommand(int command, long value) {
    }

    public void sendCommand(int player, boolean enabled, int arg1, int arg2) {
    }

    public void sendCommand(int command, int channel, byte[] body) {
    }

    public void sendPlaybackControl(int command, int channel, boolean reverse, int start, int end, int stream,
                                    boolean sync, int event) {
    }

    public void sendTimeControl(int command, int channelMask, int rate, int flags, int start, int end) {
    }

    public void sendRequest(int command, int channelMask, int arg1, int arg2, int arg3, int arg4) {
    }

    public void searchRecords(int channel, int start, int end) {
    }

    public void resetPlayback() {
    }

    public boolean supportsPlayback(int channel) {
        return false;
    }

    public boolean supportsDualStream(int channel) {
        return false;
    }

    public boolean supportsFishEye(int channel) {
        return false;
    }

    public boolean isFishEyeChannel(int channel) {
        return false;
    }

    public boolean isPreviewable(int channel) {
        return false;
    }

    public boolean isPlayerOpen(int player) {
        return false;
    }

    public boolean isChannelPlaying(int channel) {
        return false;
    }

    public boolean isRecordingAt(int channel) {
        return false;
    }

    public boolean isAnalog() {
        return false;
    }

    public boolean isHybrid() {
        return false;
    }

    public boolean isSimpleDevice() {
        return false;
    }

    public boolean isSensorUnsupported() {
        return false;
    }

    public boolean isSecondaryMode() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean supports(int feature) {
        return false;
    }

    public boolean supportsVideoLoss() {
        return false;
    }

    public boolean supportsExtendedAlarm() {
        return false;
    }

    public boolean supportsIpSensorStatus() {
        return false;
    }

    public void refresh() {
    }

    public ArrayList<PushConfig> getMotionConfigs() {
        return new ArrayList<PushConfig>();
    }

    public ArrayList<PushConfig> getSensorConfigs() {
        return new ArrayList<PushConfig>();
    }

    public ArrayList<ChannelItem> getOscChannels() {
        return new ArrayList<ChannelItem>();
    }

    public ArrayList<ChannelItem> getAvdChannels() {
        return new ArrayList<ChannelItem>();
    }

    public ArrayList<ChannelItem> getTripwireChannels() {
        return new ArrayList<ChannelItem>();
    }

    public ArrayList<ChannelItem> getPeaChannels() {
        return new ArrayList<ChannelItem>();
    }

    public ArrayList<ChannelItem> getVfdChannels() {
        return new ArrayList<ChannelItem>();
    }

    public void setPushEnabled(boolean enabled) {
    }

    public void requestGroupList() {
    }

    public void resetFaceState() {
    }

    public void resetPlateState() {
    }

    public void queryNetworkInfo() {
    }

    public void queryOnlineUsers() {
    }

    public FirmwareInfo getFirmwareInfo() {
        return null;
    }

    public boolean hasNewVersion() {
        return false;
    }

    public boolean supportsCloudUpgrade() {
        return false;
    }

    public void checkCloudUpgrade() {
    }

    public void queryUpgradeStatus() {
    }

    public void prepareUpgrade() {
    }

    public void startCloudUpgrade() {
    }
}
