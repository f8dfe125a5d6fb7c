package unnamed;

import android.graphics.Point;
import android.os.Looper;
import android.util.Base64;

import com.beldevo.network.NatTraveral;
import com.sdk.mediacodec.H264Decode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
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
    // remote configuration: enter (reply int result), leave, read items (body int count, int
    // ids[count]; reply one config block), write a config block (reply int result)
    static final int CMD_ENTER_CONFIG = 0x10004;
    static final int CMD_EXIT_CONFIG = 0x10005;
    static final int CMD_CONFIG_GET = 0x10006;
    static final int CMD_CONFIG_SET = 0x10007;
    // live stream of a channel: body int channel (0-based), int stream (0 main, 1 sub, -1 close),
    // int audio (1 on); reply int channel, int result (0 ok, 1 no right, 2 channel offline)
    static final int CMD_STREAM = 0x10008;
    // body int channel, int command, int arg, int speed; no reply
    static final int CMD_PTZ = 0x10009;
    // body: the cruise to preview; reply int result
    static final int CMD_CRUISE_PREVIEW = 0x1000A;
    // picture colour of a channel: body int channel (0-based), int color, int mode (0 read, 1
    // preview, 2 restore the default, 3 save); a read and a restore are answered with int channel,
    // int color, int range, int 1 for the restored default (else 0)
    static final int CMD_COLOR = 0x1000B;
    // from the device: a PacketHeader5 (MEDIA_HEADER_SIZE bytes) and the frame
    static final int CMD_MEDIA = 0x10010;
    static final int MEDIA_HEADER_SIZE = 17;
    static final int MEDIA_VIDEO = 1;
    static final int MEDIA_AUDIO = 2;
    // playback: the days with recordings (no body; reply per channel int channel (from 0), int
    // count, count ints yyyymmdd), a record search (body int channel (from 0), int start, int
    // end, int type mask; reply int channel, then per recording int start, int end, int type),
    // a playback stream (body int channel (from 0), int start, int end, int streamId, int type
    // mask, int flags PLAY_*; reply int channel, int result, int streamId, after which nothing
    // of the run it replaces comes; frames come as CMD_MEDIA with subtype bit 2, the stream id
    // as the channel and the time in ms from start), stop (body int streamId), frame ack (body
    // int streamId, int frame) and, from the device, the end of a stream (int channel, int
    // streamId)
    static final int CMD_RECORD_DAYS = 0x10020;
    static final int CMD_RECORD_SEARCH = 0x10021;
    static final int CMD_PLAYBACK = 0x10022;
    static final int CMD_PLAYBACK_STOP = 0x10023;
    static final int CMD_PLAYBACK_ACK = 0x10024;
    static final int CMD_PLAYBACK_END = 0x10025;
    static final int PLAY_REVERSE = 1;
    static final int PLAY_KEY_FRAMES = 2;
    static final int PLAY_BACKUP = 4;
    // requestSection(n) asks for type SECTION_BASE + n; the reply has that type
    static final int SECTION_BASE = 0x1400;
    // network settings and online users: families 6/9, and family 8
    static final int CMD_NET_CONFIG = 393223;
    static final int CMD_ONLINE_USERS = 393219;
    static final int CMD_NET_STATUS = 113;
    static final int CMD_USER_LIST = 114;
    // ConnectListener.onDeviceStatusChanged codes of the cloud upgrade: check answered, status
    // polled, upgrade ended (DeviceInfo packed as DeviceManagerView.postInfoUpdate packs it)
    public static final int STATUS_UPGRADE_CHECKED = 30;
    public static final int STATUS_UPGRADE_PROGRESS = 31;
    public static final int STATUS_UPGRADE_RESULT = 32;

    // getState(): not connected, logging in, logged in
    static final int STATE_IDLE = 0;
    static final int STATE_LOGIN = 1;
    static final int STATE_LOGGED_IN = 10;

    // writes the frames sent from the main thread, in the order sent (its thread ends when idle)
    private static final ThreadPoolExecutor WRITER = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static {
        WRITER.allowCoreThreadTimeOut(true);
    }

    protected final ServerConnector owner;
    protected final String user;
    protected final String password;

    private ConnectListener listener = null;
    protected PlayerStateListener playerListener = null;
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
    // open live streams: channel (0-based) -> stream (0 main, 1 sub); channels with audio
    private final Map<Integer, Integer> streams = new HashMap<Integer, Integer>();
    private final Set<Integer> audioChannels = new HashSet<Integer>();
    // per channel: the last picture size and the frames delivered since it
    private final Map<Integer, int[]> frameState = new HashMap<Integer, int[]>();
    // playback streams by stream id; backups
    private final Map<Integer, Playback> playbacks = new HashMap<Integer, Playback>();
    private final Map<Integer, Backup> backups = new HashMap<Integer, Backup>();
    private int backupStreams = 0;
    // days with recordings by channel (from 1), as the device reported them after the login
    private final Map<Integer, ArrayList<RecordDate>> recordDays = new HashMap<Integer, ArrayList<RecordDate>>();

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
        synchronized (streams) {
            streams.clear();
            audioChannels.clear();
            frameState.clear();
        }
        endBackups();
    }

    /** The link is gone: playback streams end and unfinished backups fail. */
    private void endBackups() {
        ArrayList<Backup> failed;
        synchronized (playbacks) {
            playbacks.clear();
            failed = new ArrayList<Backup>(backups.values());
            backups.clear();
        }
        for (Backup backup : failed) {
            if (backup.started) {
                backup.recorder.stopRecording();
            }
            backup.listener.onFinished(false);
        }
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

    protected DeviceInfo newDeviceInfo() {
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
        PlayerStateListener p = playerListener;
        if (p != null) {
            p.onDeviceUpdated(this, device, status);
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
        endBackups();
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

    protected boolean sendPacket(int type, int flags, byte[] body) {
        final SocketEngine e = engine;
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
            final byte[] frame = out.toByteArray();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // the engine would hand each frame of the main thread to a thread of its own, and
                // a request could overtake the one sent before it: they leave one by one from here
                WRITER.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (e) {
                            e.sendBytes(frame, frame.length);
                        }
                    }
                });
                return true;
            }
            synchronized (e) {
                return e.sendBytes(frame, frame.length);
            }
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
        PlayerStateListener l = playerListener;
        int result = body.length >= 4 ? ByteUtil.readInt(body, 0) : -1;
        if (header.type == CMD_LOGIN) {
            onLoginReply(body);
        } else if (header.type == CMD_CHANNEL_LIST) {
            setChannelNames(body);
        } else if (header.type == CMD_MEDIA) {
            onMedia(body);
        } else if (header.type == CMD_RECORD_DAYS) {
            setRecordDays(body);
        } else if (header.type == CMD_PLAYBACK_END && body.length >= 8) {
            onPlaybackEnd(ByteUtil.readInt(body, 4));
        } else if (header.type == CMD_PLAYBACK && body.length >= 12) {
            onPlaybackAnswer(ByteUtil.readInt(body, 8));
        } else if (header.type == CMD_RECORD_SEARCH && l != null) {
            onRecordList(l, body);
        } else if ((header.flags & FLAG_XML) != 0) {
            onXmlReply(header.type, body);
        } else if (l == null) {
            return;
        } else if (header.type == CMD_ENTER_CONFIG) {
            l.onLoginResult(result == 0);
        } else if (header.type == CMD_CONFIG_GET) {
            l.onDeviceData(info != null ? info.mac : "", 0, null, body, body.length);
        } else if (header.type == CMD_CONFIG_SET) {
            l.onPrimaryResult(result == 0);
        } else if (header.type == CMD_CRUISE_PREVIEW) {
            l.onClientEvent(this, result == 0 ? 5 : 6);
        } else if (header.type == CMD_COLOR && body.length >= 16) {
            l.onChannelColorChanged(address, result + 1, ByteUtil.readInt(body, 4), ByteUtil.readInt(body, 8),
                    ByteUtil.readInt(body, 12) == 1);
        } else if (header.type == CMD_STREAM && body.length >= 8) {
            int player = result + 1;
            l.dispatchData(CMD_STREAM, header.sequence, player, this, player, ByteUtil.readInt(body, 4), 0);
        } else {
            l.onRawData(header.type, body, body.length);
        }
    }

    /** A media frame: PacketHeader5 (subtype bit 0 key frame, bit 1 sub stream; extraFlags fps). */
    private void onMedia(byte[] body) {
        PacketHeader5 head;
        try {
            head = PacketHeader5.parse(body, 0, MEDIA_HEADER_SIZE);
        } catch (IOException e) {
            return;
        }
        int length = Math.min(head.length, body.length - MEDIA_HEADER_SIZE);
        PlayerStateListener l = playerListener;
        if (l == null || length < 0) {
            return;
        }
        byte[] data = Arrays.copyOfRange(body, MEDIA_HEADER_SIZE, MEDIA_HEADER_SIZE + length);
        if ((head.subtype & 4) != 0) {
            onPlaybackFrame(l, head, data);
            return;
        }
        int player = head.channel + 1;
        long time = head.time * 1000L;
        if (head.type == MEDIA_AUDIO) {
            l.onAudioData(player, data, length, time, time);
            return;
        }
        boolean key = (head.subtype & 1) != 0;
        int stream = (head.subtype & 2) != 0 ? 1 : 0;
        int[] last;
        boolean changed;
        synchronized (streams) {
            last = frameState.get(Integer.valueOf(head.channel));
            changed = last == null || last[0] != head.videoWidth || last[1] != head.videoHeight;
            if (changed) {
                last = new int[] {head.videoWidth, head.videoHeight, 0};
                frameState.put(Integer.valueOf(head.channel), last);
            }
            last[2]++;
        }
        if (changed) {
            l.onFrameInfo(player, head.videoWidth, head.videoHeight, this, 0, last[2], head.extraFlags);
        }
        l.onVideoFrame(player, data, length, time, key, head.videoWidth, head.videoHeight, time, this, last[2], stream, 0,
                0, 0, faceRecords(body, MEDIA_HEADER_SIZE + length));
    }

    /** The face boxes a live video frame carries after its data: int count, 9 ints per face; null when none. */
    private static List<XmlUtils.RecordItem> faceRecords(byte[] body, int offset) {
        if (body.length < offset + 4) {
            return null;
        }
        XmlUtils.RecordItem item = new XmlUtils.RecordItem();
        item.type = XmlUtils.RecordItem.TYPE_FACE;
        int count = ByteUtil.readInt(body, offset);
        for (int p = offset + 4; count > 0 && p + 36 <= body.length; count--, p += 36) {
            XmlUtils.FaceRecord face = new XmlUtils.FaceRecord();
            face.hotLeftTop = new Point(ByteUtil.readInt(body, p), ByteUtil.readInt(body, p + 4));
            face.hogRightBottom = new Point(ByteUtil.readInt(body, p + 8), ByteUtil.readInt(body, p + 12));
            face.imageWidth = ByteUtil.readInt(body, p + 16);
            face.imageHeight = ByteUtil.readInt(body, p + 20);
            face.labelValue = ByteUtil.readInt(body, p + 24);
            face.similarityValue = ByteUtil.readInt(body, p + 28);
            face.unitCode = ByteUtil.readInt(body, p + 32);
            item.dataList.add(face);
        }
        List<XmlUtils.RecordItem> infos = new ArrayList<XmlUtils.RecordItem>();
        infos.add(item);
        return infos;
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
        device.hardwareVersion = text(xml, "hardwareVersion");
        device.mcuVersion = text(xml, "mcuVersion");
        device.kernelVersion = text(xml, "kernelVersion");
        device.launchDate = text(xml, "launchDate");
        device.ipChannelCount = number(xml, "ipChannelCount");
        device.analogChannelCount = number(xml, "analogChannelCount");
        device.triggerChannelCount = number(xml, "triggerChannelCount");
        device.ptzChannelCount = number(xml, "ptzChannelCount");
        device.extraChannelCount = number(xml, "extraChannelCount");
        device.digitalDeviceCount = number(xml, "digitalDeviceCount");
        device.audioChannels = number(xml, "audioChannels");
        device.userName = user;
        device.authEnabled = "true".equals(text(xml, "authEnabled"));
        device.channelAuthMask = number(xml, "channelAuthMask");
        device.supportPtz = device.ptzChannelCount > 0;
        device.supportsPlayback = "true".equals(text(xml, "supportsPlayback"));
        device.supportsAlarmStatus = "true".equals(text(xml, "supportsAlarmStatus"));
        device.supportsRecordStatus = "true".equals(text(xml, "supportsRecordStatus"));
        device.supportsNetworkStatus = "true".equals(text(xml, "supportsNetworkStatus"));
        device.statusFlag = "true".equals(text(xml, "pushEnabled"));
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
        sendPacket(CMD_RECORD_DAYS, 0, new byte[0]);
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

    /** An XML reply goes to onDeviceData; the reply to an edit or set also to onPrimaryResult. */
    protected void onXmlReply(int tag, byte[] body) {
        PlayerStateListener l = playerListener;
        if (onFaceReply(tag, new String(body, StandardCharsets.UTF_8))) {
            return;
        }
        if (l != null) {
            l.onDeviceData(info != null ? info.mac : "", tag, "", body, body.length);
            String xml = new String(body, StandardCharsets.UTF_8);
            NodeList replies = XmlUtils.getNodesByTag(xml, "response");
            String cmd = replies != null && replies.getLength() > 0
                    ? ((Element) replies.item(0)).getAttribute("cmd") : "";
            if (cmd.startsWith("edit") || cmd.startsWith("set")) {
                l.onPrimaryResult("0".equals(text(xml, "errorCode")));
            }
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

    /**
     * Asks the device to open remote configuration; it refuses a user without the remote-config
     * right. The answer reaches the player listener's onLoginResult.
     */
    public void enterRemoteConfig() {
        PlayerStateListener l = playerListener;
        if (!sendPacket(CMD_ENTER_CONFIG, 0, new byte[0]) && l != null) {
            l.onLoginResult(false);
        }
    }

    public void exitRemoteConfig() {
        sendPacket(CMD_EXIT_CONFIG, 0, new byte[0]);
    }

    // ---------------------------------------------------------------- config items

    /**
     * Reads config items (ids as the pages number them); the device answers with one config block
     * (PacketHeader3, an AccountListRecord per item, the payloads) that reaches onDeviceData with
     * tag 0. refresh only tells why the page asks: the device answers the same either way.
     */
    public boolean sendQueries(ArrayList<Integer> items, boolean refresh) {
        byte[] body = new byte[4 + 4 * items.size()];
        ByteUtil.writeInt(items.size(), body, 0);
        for (int i = 0; i < items.size(); i++) {
            ByteUtil.writeInt(items.get(i).intValue(), body, 4 + 4 * i);
        }
        return sendPacket(CMD_CONFIG_GET, 0, body);
    }

    /** Writes a config block; the device stores its items and the result reaches onPrimaryResult. */
    public boolean writeData(byte[] data, int length) {
        return sendPacket(CMD_CONFIG_SET, 0, Arrays.copyOf(data, length));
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

    /** Asks for a status section (1: the IP sensors' modes); the reply reaches onRawData as 0x1400 + section. */
    public void requestSection(int section) {
        sendPacket(SECTION_BASE + section, 0, new byte[0]);
    }

    // ---------------------------------------------------------------- live streams

    /** Opens (stream 0 main, 1 sub) or closes (-1) the live stream of channel, counted from 0. */
    private boolean sendStream(int channel, int stream, boolean audio) {
        Integer key = Integer.valueOf(channel);
        synchronized (streams) {
            if (stream < 0) {
                streams.remove(key);
                audioChannels.remove(key);
            } else {
                streams.put(key, Integer.valueOf(stream));
                if (audio) {
                    audioChannels.add(key);
                } else {
                    audioChannels.remove(key);
                }
            }
            frameState.remove(key);
        }
        byte[] body = new byte[12];
        ByteUtil.writeInt(channel, body, 0);
        ByteUtil.writeInt(stream, body, 4);
        ByteUtil.writeInt(audio ? 1 : 0, body, 8);
        return sendPacket(CMD_STREAM, 0, body);
    }

    private boolean isStreaming(int channel) {
        synchronized (streams) {
            return streams.containsKey(Integer.valueOf(channel));
        }
    }

    /** The channel (counted from 1) of an open stream switches to the main stream. */
    public void requestMainStream(int channel) {
        if (isStreaming(channel - 1)) {
            sendStream(channel - 1, 0, audioChannels.contains(Integer.valueOf(channel - 1)));
        }
    }

    public void requestSubStream(int channel) {
        if (isStreaming(channel - 1)) {
            sendStream(channel - 1, 1, audioChannels.contains(Integer.valueOf(channel - 1)));
        }
    }

    /**
     * The preview of a config page (playerIndex counts from 1): opens the sub stream, or closes it
     * when stop is set. A repeated open (first false) of a channel that streams already sends
     * nothing.
     */
    public void requestStream(int playerIndex, boolean first, boolean stop, boolean audio) {
        if (stop) {
            sendStream(playerIndex - 1, -1, false);
        } else if (first || !isStreaming(playerIndex - 1)) {
            sendStream(playerIndex - 1, 1, audio);
        }
    }

    /** A live window (channel counts from 0): main or sub stream, or closed when neither is set. */
    public void setStreamState(int channel, boolean main, boolean sub, boolean audio) {
        sendStream(channel, main ? 0 : sub ? 1 : -1, audio);
    }

    public void markFrameShown(int width) {
    }

    public void updateStreamType(int channel, int width, int height) {
    }

    /** The player has shown frame `frame` of playback stream streamId: the device may send more. */
    public void ackPlaybackFrame(int player, int frame, int streamId) {
        byte[] body = new byte[8];
        ByteUtil.writeInt(streamId, body, 0);
        ByteUtil.writeInt(frame, body, 4);
        sendPacket(CMD_PLAYBACK_ACK, 0, body);
    }

    public void onDecodeFailed(int player) {
    }

    public void setHardwareDecode(int player, boolean enabled) {
    }

    /** Turns the audio of an open live stream (channel counted from 0) on or off. */
    public void setAudio(int channel, boolean enabled, int arg1, int arg2) {
        Integer stream;
        synchronized (streams) {
            stream = streams.get(Integer.valueOf(channel));
        }
        if (stream != null) {
            sendStream(channel, stream.intValue(), enabled);
        }
    }

    public void sendPtzCommand(int channel, int command, int arg, int speed) {
        byte[] body = new byte[16];
        ByteUtil.writeInt(channel, body, 0);
        ByteUtil.writeInt(command, body, 4);
        ByteUtil.writeInt(arg, body, 8);
        ByteUtil.writeInt(speed, body, 12);
        sendPacket(CMD_PTZ, 0, body);
    }

    /** Previews a cruise (int channel, int cruise, int point count, the points); the result reaches onClientEvent. */
    public void sendCruisePreviewData(byte[] data, int length) {
        sendPacket(CMD_CRUISE_PREVIEW, 0, Arrays.copyOf(data, length));
    }

    /** The picture colour of channel (from 0), mode as CMD_COLOR; the answer reaches onChannelColorChanged. */
    public void setChannelColor(int channel, int color, int mode) {
        byte[] body = new byte[12];
        ByteUtil.writeInt(channel, body, 0);
        ByteUtil.writeInt(color, body, 4);
        ByteUtil.writeInt(mode, body, 8);
        sendPacket(CMD_COLOR, 0, body);
    }

    public void stopAlarm(int channel) {
    }

    public void stopPush(int channel) {
    }

    /** A command with a 64-bit value, e.g. 531/532 trigger/clear manual alarm (value: bit i = output i+1). */
    public void sendCommand(int command, long value) {
        byte[] body = new byte[8];
        ByteUtil.writeLong(value, body, 0);
        sendPacket(command, 0, body);
    }

    /** Triggers (on) or clears one manual alarm output, index from 0. */
    public void setAlarmOutState(boolean on, int index) {
        sendCommand(on ? 531 : 532, 1L << index);
    }

    /** Switches the outputs the XML lists (setAlarmOutStatus); the reply comes with tag 8214. */
    public boolean sendAlarmOutCommand(String xml) {
        return sendXml(8214, "setAlarmOutStatus", xml);
    }

    public void sendCommand(int player, boolean enabled, int arg1, int arg2) {
    }

    /**
     * Type 10: 2059 plays fast forward (key frames only), 2061 fast backward, from a time (body
     * TimeRangeRequest: long start in ms, int end in s: the end of the day forward, its start
     * backward) on the open playback stream of channel (from 1; + 1000 the key-frame stream).
     */
    public void sendCommand(int command, int channel, byte[] body) {
        if ((command != 2059 && command != 2061) || body == null || body.length < 12) {
            return;
        }
        int streamId = -1;
        synchronized (playbacks) {
            for (Map.Entry<Integer, Playback> e : playbacks.entrySet()) {
                if (e.getValue().player == channel && !backups.containsKey(e.getKey())) {
                    streamId = e.getKey().intValue();
                }
            }
        }
        int time = (int) (ByteUtil.readLong(body, 0) / 1000);
        int bound = ByteUtil.readInt(body, 8);
        if (streamId != -1) {
            playAgain(channel, streamId, command == 2061 ? bound : time, command == 2061 ? time : bound,
                    PLAY_KEY_FRAMES | (command == 2061 ? PLAY_REVERSE : 0));
        }
    }

    /**
     * Starts (2051, 2307, 2310, 1282, 1284) or stops (2055, 2312, 1283, 1287) the playback of the
     * recordings of channel in [start, end]: channel counts from 1 (+ 1000: the key-frame stream;
     * types 6/9: a bit mask). Frames reach onVideoFrame with streamId; eventType is a record type
     * mask, -1 all.
     */
    public void sendPlaybackControl(int command, int channel, boolean reverse, int start, int end, int streamId,
                                    boolean subStream, int eventType) {
        int player = deviceType == 6 || deviceType == 9 ? Integer.numberOfTrailingZeros(channel) + 1 : channel;
        if (command == 2051 || command == 2307 || command == 2310 || command == 1282 || command == 1284) {
            playStream(player, start, end, streamId, eventType,
                    (reverse ? PLAY_REVERSE : 0) | (player > 1000 ? PLAY_KEY_FRAMES : 0));
        } else if (command == 2055 || command == 2312 || command == 1283 || command == 1287) {
            stopStream(streamId);
        }
    }

    private void playStream(int player, int start, int end, int streamId, int types, int flags) {
        synchronized (playbacks) {
            Playback earlier = playbacks.get(Integer.valueOf(streamId));
            playbacks.put(Integer.valueOf(streamId), new Playback(player, start, end, types,
                    earlier == null ? 1 : earlier.unanswered + 1, earlier != null && earlier.dropping));
        }
        byte[] body = new byte[24];
        ByteUtil.writeInt((player > 1000 ? player - 1000 : player) - 1, body, 0);
        ByteUtil.writeInt(start, body, 4);
        ByteUtil.writeInt(end, body, 8);
        ByteUtil.writeInt(streamId, body, 12);
        ByteUtil.writeInt(types, body, 16);
        ByteUtil.writeInt(flags, body, 20);
        sendPacket(CMD_PLAYBACK, 0, body);
    }

    private void stopStream(int streamId) {
        synchronized (playbacks) {
            playbacks.remove(Integer.valueOf(streamId));
        }
        byte[] body = new byte[4];
        ByteUtil.writeInt(streamId, body, 0);
        sendPacket(CMD_PLAYBACK_STOP, 0, body);
    }

    /** A playback frame: to the player, or into the file of a backup. */
    private void onPlaybackFrame(PlayerStateListener l, PacketHeader5 head, byte[] data) {
        Integer streamId = Integer.valueOf(head.channel & 0xFFFF);
        Playback stream;
        Backup backup;
        synchronized (playbacks) {
            stream = playbacks.get(streamId);
            backup = backups.get(streamId);
            if (stream == null || stream.dropping) {
                return;
            }
            stream.frames++;
        }
        long time = (stream.start * 1000L + head.time) * 1000L;
        boolean key = (head.subtype & 1) != 0;
        if (backup != null) {
            backup.write(data, key, stream, (int) (head.time / 1000));
            ackPlaybackFrame(0, stream.frames, streamId.intValue());
        } else if (l != null && head.type == MEDIA_AUDIO) {
            l.onAudioData(stream.player, data, data.length, time, time);
        } else if (l != null) {
            if (stream.frames == 1) {
                l.onFrameInfo(stream.player, head.videoWidth, head.videoHeight, this, 0, stream.frames, streamId.intValue());
            }
            l.onVideoFrame(stream.player, data, data.length, time, key, head.videoWidth, head.videoHeight, time, this, stream.frames,
                    streamId.intValue(), 0, 0, 0, null);
        }
    }

    /** The device answered a start of streamId: the frames after it belong to the last start. */
    private void onPlaybackAnswer(int streamId) {
        synchronized (playbacks) {
            Playback stream = playbacks.get(Integer.valueOf(streamId));
            if (stream != null && stream.unanswered > 0 && --stream.unanswered == 0) {
                stream.dropping = false;
            }
        }
    }

    /**
     * The open stream streamId of player plays again over [from, to] (epoch s) with flags PLAY_*;
     * the frames of the run it replaces are dropped.
     */
    private void playAgain(int player, int streamId, int from, int to, int flags) {
        int types;
        synchronized (playbacks) {
            Playback stream = playbacks.get(Integer.valueOf(streamId));
            types = stream != null ? stream.types : -1;
        }
        playStream(player, from, to, streamId, types, flags);
        resetPlayback();
    }

    private void onPlaybackEnd(int streamId) {
        Backup backup;
        synchronized (playbacks) {
            playbacks.remove(Integer.valueOf(streamId));
            backup = backups.remove(Integer.valueOf(streamId));
        }
        if (backup != null) {
            backup.finish();
        }
    }

    /** A playback stream: its player, its range (epoch s), its record type mask and the frames delivered. */
    private static class Playback {
        final int player;
        final int start;
        final int end;
        final int types;
        int frames = 0;
        // starts the device has not answered yet, and whether the frames are dropped until then
        int unanswered;
        boolean dropping;

        Playback(int player, int start, int end, int types, int unanswered, boolean dropping) {
            this.player = player;
            this.start = start;
            this.end = end;
            this.types = types;
            this.unanswered = unanswered;
            this.dropping = dropping;
        }
    }

    /** A backup being written: the recordings of a range saved as an MP4 through the recorder. */
    private static class Backup {
        final String path;
        final PlaybackRecords.DownloadListener listener;
        final H264Decode recorder = new H264Decode();
        boolean started = false;
        int frames = 0;
        int percent = -1;

        Backup(String path, PlaybackRecords.DownloadListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void write(byte[] data, boolean key, Playback stream, int seconds) {
            if (!started) {
                started = recorder.startRecording(path, 0, 8000, 1, 8000L, 200);
            }
            recorder.writeVideoFrame(data, data.length, key);
            frames++;
            int length = Math.max(1, stream.end - stream.start);
            int now = Math.min(99, seconds * 100 / length);
            if (now != percent) {
                percent = now;
                listener.onProgress(now);
            }
        }

        void finish() {
            if (started) {
                recorder.stopRecording();
            }
            listener.onFinished(started && frames > 0);
        }
    }

    /**
     * Saves the recordings of channel (from 1) in [start, end] (record type mask eventType, -1
     * all) as an MP4 at filePath; progress and the end reach listener. Returns at once.
     */
    public void downloadRecord(int channel, int startTime, int endTime, int eventType, String filePath,
                               PlaybackRecords.DownloadListener listener) {
        int streamId;
        synchronized (playbacks) {
            streamId = 0x7000 + backupStreams++ % 0x1000;
            backups.put(Integer.valueOf(streamId), new Backup(filePath, listener));
        }
        playStream(channel, startTime, endTime, streamId, eventType, PLAY_BACKUP);
    }

    /** Stops the backup to filePath; its file is closed and its listener hears no more. */
    public void stopDownload(String filePath) {
        Integer streamId = null;
        Backup backup = null;
        synchronized (playbacks) {
            for (Map.Entry<Integer, Backup> e : backups.entrySet()) {
                if (e.getValue().path.equals(filePath)) {
                    streamId = e.getKey();
                    backup = e.getValue();
                }
            }
            if (streamId != null) {
                backups.remove(streamId);
            }
        }
        if (streamId != null) {
            stopStream(streamId.intValue());
            if (backup.started) {
                backup.recorder.stopRecording();
            }
        }
    }

    /**
     * Types 6/9: 1285 plays the open stream streamId of the channel in channelMask fast forward
     * from start to end, 1286 fast backward from start to the start of the day; start and end
     * count seconds from the midnight of the stream's day. rate is the speed mode of the play
     * buttons: 9 fast (key frames only), 6 normal (every frame).
     */
    public void sendTimeControl(int command, int channelMask, int rate, int streamId, int start, int end) {
        Playback stream;
        synchronized (playbacks) {
            stream = playbacks.get(Integer.valueOf(streamId));
        }
        if (stream == null || (command != 1285 && command != 1286)) {
            return;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(stream.start * 1000L);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int midnight = (int) (day.getTimeInMillis() / 1000);
        int player = Integer.numberOfTrailingZeros(channelMask) + 1;
        int flags = rate == 9 ? PLAY_KEY_FRAMES : 0;
        if (command == 1286) {
            playAgain(player, streamId, midnight, midnight + start, flags | PLAY_REVERSE);
        } else {
            playAgain(player, streamId, midnight + start, midnight + end, flags);
        }
    }

    /** The recordings of channel (from 0) in [start, end]: reply to onDataReceived. */
    public void searchRecords(int channel, int start, int end) {
        byte[] body = new byte[16];
        ByteUtil.writeInt(channel, body, 0);
        ByteUtil.writeInt(start, body, 4);
        ByteUtil.writeInt(end, body, 8);
        ByteUtil.writeInt(-1, body, 12);
        sendPacket(CMD_RECORD_SEARCH, 0, body);
    }

    /**
     * A record search reply, handed on as the device type's entries: type 10 IndexHeader (channel
     * GUID, type, start, end), else PacketEntry (channel from 0, start, end, type).
     */
    private void onRecordList(PlayerStateListener l, byte[] body) {
        if (body.length < 4) {
            return;
        }
        int channel = ByteUtil.readInt(body, 0);
        int count = (body.length - 4) / 12;
        boolean guid = deviceType == 10;
        byte[] list = new byte[count * (guid ? IndexHeader.getSize() : 16)];
        for (int i = 0, at = 0; i < count; i++) {
            int start = ByteUtil.readInt(body, 4 + 12 * i);
            int end = ByteUtil.readInt(body, 8 + 12 * i);
            int type = ByteUtil.readInt(body, 12 + 12 * i);
            if (guid) {
                System.arraycopy(ChannelId.forChannel(channel + 1).toBytes(), 0, list, at, ChannelId.getSize());
                at += ChannelId.getSize();
                ByteUtil.writeInt(type, list, at);
                ByteUtil.writeInt(start, list, at + 4);
                ByteUtil.writeInt(end, list, at + 8);
                at += 12;
            } else {
                ByteUtil.writeInt(channel, list, at);
                ByteUtil.writeInt(start, list, at + 4);
                ByteUtil.writeInt(end, list, at + 8);
                ByteUtil.writeInt(type, list, at + 12);
                at += 16;
            }
        }
        l.onDataReceived(this, list, 0, count);
    }

    /**
     * Types 6/9, right after a start: the frames of the streams whose starts the device has not
     * answered yet are dropped until it does; they are still those of the run a start replaces.
     */
    public void resetPlayback() {
        synchronized (playbacks) {
            for (Playback stream : playbacks.values()) {
                if (stream.unanswered > 0) {
                    stream.dropping = true;
                }
            }
        }
    }

    /**
     * A raw request of device types 6 and 9: a StreamRequest of type 2 (40 bytes: type, streamId,
     * channel mask, long timestamp, start, end, ...) is their record search, one per channel.
     */
    public void sendData(byte[] data) {
        if (data == null || data.length < 28 || ByteUtil.readInt(data, 0) != 2) {
            return;
        }
        int mask = ByteUtil.readInt(data, 8);
        for (int channel = 0; channel < 32; channel++) {
            if ((mask & (1 << channel)) != 0) {
                searchRecords(channel, ByteUtil.readInt(data, 20), ByteUtil.readInt(data, 24));
            }
        }
    }

    /** Days with recordings of the channel (counted from 1), as the playback calendars mark them. */
    public ArrayList<RecordDate> getRecordDays(int channel) {
        synchronized (recordDays) {
            ArrayList<RecordDate> days = recordDays.get(Integer.valueOf(channel));
            return days == null ? new ArrayList<RecordDate>() : new ArrayList<RecordDate>(days);
        }
    }

    private void setRecordDays(byte[] body) {
        synchronized (recordDays) {
            recordDays.clear();
            for (int at = 0; at + 8 <= body.length; ) {
                int channel = ByteUtil.readInt(body, at);
                int count = ByteUtil.readInt(body, at + 4);
                at += 8;
                ArrayList<RecordDate> days = new ArrayList<RecordDate>();
                for (int i = 0; i < count && at + 4 <= body.length; i++, at += 4) {
                    int date = ByteUtil.readInt(body, at);
                    days.add(new RecordDate(date / 10000, date / 100 % 100, date % 100));
                }
                recordDays.put(Integer.valueOf(channel + 1), days);
            }
        }
    }

    /** The channel (counted from 1) of a 32-hex channel id (ChannelId.forChannel), or 0 when none. */
    public int findChannelIndex(String channelId) {
        for (int channel = 1; channel <= getChannelCount(); channel++) {
            if (ChannelId.forChannel(channel).getGuid().equalsIgnoreCase(channelId)) {
                return channel;
            }
        }
        return 0;
    }

    /** -1: the next frame of every open stream counts as a new format (onFrameInfo comes first). */
    public void setStreamType(int streamType) {
        synchronized (streams) {
            frameState.clear();
        }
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

    /** Whether the live stream of player (counted from 1) is open. */
    public boolean isPlayerOpen(int player) {
        return isStreaming(player - 1);
    }

    public boolean isChannelPlaying(int channel) {
        return isStreaming(channel - 1);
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

    /** The motion alarm of each channel, to push or not (null before the login). */
    public ArrayList<PushConfig> getMotionConfigs() {
        if (info == null) {
            return null;
        }
        ArrayList<PushConfig> configs = new ArrayList<PushConfig>();
        List<String> names = getChannelNameList();
        for (int channel = 1; channel <= getChannelCount(); channel++) {
            PushConfig config = new PushConfig();
            config.channel = ChannelId.forChannel(channel);
            config.deviceName = channel <= names.size() ? names.get(channel - 1) : "";
            configs.add(config);
        }
        return configs;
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

    // ---------------------------------------------------------------- faces (XML requests)

    static final int TAG_FACE_ADD = 4180;
    static final int TAG_FACE_GROUPS = 4181;
    static final int TAG_FACE_SEARCH = 4182;
    static final int TAG_FACE_NAMES = 4183;
    static final int TAG_FACE_PICTURE = 4184;
    static final int TAG_TARGET_PICTURE = 4185;
    // picture requests waiting for their replies, by the key the device echoes
    private final Map<String, FaceCallbacks.ImageLoadListener> pictureRequests =
            new HashMap<String, FaceCallbacks.ImageLoadListener>();

    private static String element(String tag, String text) {
        String value = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + value + "</" + tag + ">";
    }

    private static String picture(byte[] jpeg, int width, int height) {
        return "<picture width=\"" + width + "\" height=\"" + height + "\">"
                + (jpeg == null ? "" : Base64.encodeToString(jpeg, Base64.NO_WRAP)) + "</picture>";
    }

    /** Adds a face to the device's library; the device's result code reaches onOperationResult. */
    public void addFaceFeature(String name, String gender, String birthday, String nativePlace, String idType,
                               String idNumber, String phone, String ptzChannel, String groupId, int groupValue,
                               String groupRemark, String groupStatus, String startTime, String endTime, byte[] jpeg,
                               int width, int height) {
        sendXml(TAG_FACE_ADD, "addFace", "<content>" + element("name", name) + element("gender", gender)
                + element("birthday", birthday) + element("nativePlace", nativePlace) + element("idType", idType)
                + element("idNumber", idNumber) + element("phone", phone) + element("ptzChannel", ptzChannel)
                + "<group id=\"" + groupId + "\" value=\"" + groupValue + "\">" + element("status", groupStatus)
                + element("remark", groupRemark) + "</group>" + element("startTime", startTime)
                + element("endTime", endTime) + picture(jpeg, width, height) + "</content>");
    }

    /** The face library's groups: reply to onGroupQueryResult. */
    public void requestGroupList() {
        sendXml(TAG_FACE_GROUPS, "queryFaceGroup", "");
    }

    private void searchFaces(String type, int channel, String startTime, String endTime, String more) {
        sendXml(TAG_FACE_SEARCH, "searchFace", "<content>" + element("type", type) + element("channel", String.valueOf(channel))
                + element("startTime", startTime) + element("endTime", endTime) + more + "</content>");
    }

    /** The snapshots of faces like the picture (results to onFaceMessage). */
    public void searchFaceByPicture(int channel, String startTime, String endTime, byte[] jpeg, int width, int height) {
        searchFaces("picture", channel, startTime, endTime, picture(jpeg, width, height));
    }

    /** The snapshots matched to a library face. */
    public void searchFaceByName(int channel, String startTime, String endTime, String faceId) {
        searchFaces("name", channel, startTime, endTime, element("faceId", faceId));
    }

    /** The snapshots in a temperature range ("" = no limit). */
    public void searchFaceByEvent(int channel, String startTime, String endTime, String minTemperature,
                                  String maxTemperature) {
        searchFaces("event", channel, startTime, endTime, element("minTemperature", minTemperature)
                + element("maxTemperature", maxTemperature));
    }

    /** The library names containing text: first page to onNameListLoaded, the next ones to onNameListPage. */
    public void requestNameList(int channel, String text) {
        requestNamePage(channel, text, 1);
    }

    private void requestNamePage(int channel, String text, int page) {
        sendXml(TAG_FACE_NAMES, "queryFaceName", "<content>" + element("channel", String.valueOf(channel))
                + element("text", text) + element("page", String.valueOf(page)) + "</content>");
    }

    /** A snapshot's picture; the reply goes to listener with key "picId=..,chlId=..,frameTime=..". */
    public void fetchFaceImage(String picId, String chlId, String frameTime, FaceCallbacks.ImageLoadListener listener) {
        String key = AppConfig.format("picId=%s,chlId=%s,frameTime=%s", picId, chlId, frameTime);
        requestPicture(TAG_FACE_PICTURE, "queryFacePicture", key, element("picId", picId) + element("chlId", chlId)
                + element("frameTime", frameTime), listener);
    }

    /** The library picture of a matched face; the reply goes to listener with key taskId. */
    public void fetchTargetImage(String picId, String taskId, FaceCallbacks.ImageLoadListener listener) {
        requestPicture(TAG_TARGET_PICTURE, "queryTargetPicture", taskId, element("picId", picId), listener);
    }

    private void requestPicture(int tag, String cmd, String key, String content,
                                FaceCallbacks.ImageLoadListener listener) {
        synchronized (pictureRequests) {
            pictureRequests.put(key, listener);
        }
        if (!sendXml(tag, cmd, "<content>" + element("key", key) + content + "</content>")) {
            synchronized (pictureRequests) {
                pictureRequests.remove(key);
            }
            listener.onImageLoaded(-1, key, null);
        }
    }

    /** A new face detail: replies to earlier picture requests are dropped. */
    public void resetFaceState() {
        synchronized (pictureRequests) {
            pictureRequests.clear();
        }
    }

    /** A face reply (tags 4180-4185); false for any other tag. */
    private boolean onFaceReply(int tag, String xml) {
        if (tag < TAG_FACE_ADD || tag > TAG_TARGET_PICTURE) {
            return false;
        }
        PlayerStateListener l = playerListener;
        String mac = info != null ? info.mac : "";
        int code = number(xml, "errorCode");
        NodeList items = XmlUtils.getNodesByTag(xml, "item");
        int count = items == null ? 0 : items.getLength();
        if (tag == TAG_FACE_PICTURE || tag == TAG_TARGET_PICTURE) {
            FaceCallbacks.ImageLoadListener listener;
            String key = text(xml, "key");
            synchronized (pictureRequests) {
                listener = pictureRequests.remove(key);
            }
            FaceData.PictureResult result = new FaceData.PictureResult();
            result.data = Base64.decode(text(xml, "picture"), Base64.DEFAULT);
            if (listener != null) {
                listener.onImageProgress(result.data.length, key, result.data.length);
                listener.onImageLoaded(code, key, code == 0 ? result : null);
            }
        } else if (l == null) {
            return true;
        } else if (tag == TAG_FACE_ADD) {
            l.onOperationResult(code == 0, mac, code);
        } else if (tag == TAG_FACE_GROUPS) {
            XmlUtils.GroupQueryResult result = new XmlUtils.GroupQueryResult();
            for (int i = 0; i < count; i++) {
                Element e = (Element) items.item(i);
                XmlUtils.GroupQueryResult.GroupItem group = new XmlUtils.GroupQueryResult.GroupItem();
                group.id = e.getAttribute("id");
                group.value = number(childText(e, "value"));
                group.status = childText(e, "status");
                group.remark = childText(e, "remark");
                result.items.add(group);
            }
            l.onGroupQueryResult(mac, 0, result);
        } else if (tag == TAG_FACE_SEARCH) {
            XmlUtils.FaceMessage message = new XmlUtils.FaceMessage();
            for (int i = 0; i < count; i++) {
                Element e = (Element) items.item(i);
                XmlUtils.FaceMessage.FaceInfo face = new XmlUtils.FaceMessage.FaceInfo();
                face.faceId = childText(e, "faceId");
                face.picId = childText(e, "picId");
                face.channel = number(childText(e, "channel"));
                face.cameraName = childText(e, "cameraName");
                face.snapTime = childText(e, "snapTime");
                face.similarity = childText(e, "similarity");
                face.similarityVisible = !"-1".equals(face.similarity);
                face.temperature = childText(e, "temperature");
                face.temperatureUnit = childText(e, "temperatureUnit");
                face.targetName = childText(e, "targetName");
                face.alarmType = number(childText(e, "alarmType"));
                face.ptzType = number(childText(e, "ptzType"));
                message.faces.add(face);
            }
            l.onFaceMessage(mac, number(xml, "channel"), message);
        } else if (tag == TAG_FACE_NAMES) {
            XmlUtils.NameList list = new XmlUtils.NameList();
            for (int i = 0; i < count; i++) {
                Element e = (Element) items.item(i);
                list.items.add(new NameListAdapter.NameItem(childText(e, "name"), childText(e, "group"), e.getAttribute("id")));
            }
            int channel = number(xml, "channel");
            int page = number(xml, "page");
            if (page <= 1) {
                l.onNameListLoaded(mac, channel, list);
            } else {
                l.onNameListPage(mac, channel, list);
            }
            if ("true".equals(text(xml, "more"))) {
                requestNamePage(channel, text(xml, "text"), page + 1);
            }
        }
        return true;
    }

    private static String childText(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void resetPlateState() {
    }

    // ---------------------------------------------------------------- device information

    /** Network settings: reply CMD_NET_CONFIG (NetConfigMessage) to onRawData. */
    public void queryNetworkInfo() {
        sendPacket(CMD_NET_CONFIG, 0, new byte[0]);
    }

    /** The users logged in now: reply CMD_ONLINE_USERS to onRawData. */
    public void queryOnlineUsers() {
        sendPacket(CMD_ONLINE_USERS, 0, new byte[0]);
    }

    /** The last cloud-upgrade check (null before one, and on devices without cloud upgrade). */
    public FirmwareInfo getFirmwareInfo() {
        return null;
    }

    public boolean hasNewVersion() {
        FirmwareInfo firmware = getFirmwareInfo();
        return firmware != null && !firmware.latest;
    }

    public boolean supportsCloudUpgrade() {
        return false;
    }

    // cloud upgrade: only XmlConnection's devices offer it, so these send nothing here
    public void checkCloudUpgrade() {
    }

    public void queryUpgradeStatus() {
    }

    public void prepareUpgrade() {
    }

    public void startCloudUpgrade() {
    }

    /** Tells the ConnectListener a device status (the cloud-upgrade codes above). */
    protected void reportStatus(DeviceInfo device, int status) {
        ConnectListener l = listener;
        if (l != null) {
            l.onDeviceStatusChanged(device, status);
        }
    }
}
