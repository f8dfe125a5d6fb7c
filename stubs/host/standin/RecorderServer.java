package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for a video recorder on this machine (127.0.0.1): it answers the app's HTTP probe, the
 * login, device facts, channel list, device-information queries, remote configuration (binary
 * config items and XML documents), live streams, PTZ and alarm-output commands on its command
 * port, from its own state, and keeps what it is sent. It is started by tests and by the start
 * class: new RecorderServer(password, family), setters, start() (returns the HTTP port, the one a
 * user types as "127.0.0.1:port"), stop().
 *
 * <h3>Wire format</h3>
 * <pre>
 * 1. HTTP probe (HttpLogin), on the HTTP port: GET /device (basic authentication) or POST /device
 *    (form user=..&amp;password=..). Reply 200, text/plain, one "key=value" per line:
 *      serverType=6|7|10   cmdPort=N   dataPort=N      (dataPort = cmdPort: one TCP port for all)
 *    The probe does not check the password; the login does.
 *
 * 2. Command port (TCP): frames in both directions, all integers little-endian:
 *      PacketHeader4 (16 bytes): int type, int flags, int length (of the body), int sequence
 *      body (length bytes)
 *    type is the command id, or for XML the caller's request tag, unchanged.
 *    flags: 1 = reply (a reply repeats the request's type and sequence), 2 = XML body.
 *    Before a successful login the server answers only the login; anything else closes the
 *    connection. A "result" is an int: 0 ok, else an error code (0x20000029 no authority).
 *
 *    0x10001 login    request body: LoginPacket (116 bytes): int sequence, userName[32],
 *                     secret[32] (the password), reserved[28], token[8], mac[6], flags[2],
 *                     int crc = CRC32 of userName[32] + secret[32]; strings UTF-8, zero-padded.
 *                     reply body: int result (0 ok; 1 refused, e.g. bad crc; 2 unknown user or
 *                     wrong password), then if 0 the device facts, UTF-8 XML:
 *                     &lt;deviceInfo&gt;&lt;serialNumber/&gt;&lt;mac/&gt;&lt;deviceName/&gt;&lt;firmwareVersion/&gt;&lt;hardwareVersion/&gt;
 *                     &lt;mcuVersion/&gt;&lt;kernelVersion/&gt;&lt;launchDate/&gt;&lt;deviceType/&gt;&lt;channelCount/&gt;
 *                     &lt;analogChannelCount/&gt;&lt;ipChannelCount/&gt;&lt;ptzChannelCount/&gt;&lt;triggerChannelCount/&gt;
 *                     &lt;extraChannelCount/&gt;&lt;digitalDeviceCount/&gt;&lt;audioChannels/&gt;&lt;alarmInputs/&gt;
 *                     &lt;alarmOutputs/&gt;&lt;abilityMask/&gt; (bit 0x100: the user may configure the device
 *                     remotely) &lt;authEnabled/&gt; &lt;channelAuthMask/&gt; (bit ch-1: the user may view ch
 *                     live) &lt;supportsPlayback/&gt;&lt;supportsAlarmStatus/&gt;&lt;supportsRecordStatus/&gt;
 *                     &lt;supportsNetworkStatus/&gt; (true|false) &lt;pushEnabled/&gt; (true|false: the device
 *                     sends its alarms to the push server) &lt;/deviceInfo&gt;.
 *                     A refused login is followed by the server closing the connection.
 *    0x10002 logout   no body, no reply; the server closes the connection.
 *    0x10003 channels no body; reply: one zero-padded UTF-8 name of 32 bytes per channel (the
 *                     camera names, config item 0x301).
 *
 *    Remote configuration. Config items are kept by id; a config block is
 *      PacketHeader3 (12): int 12, int itemCount, int 3
 *      AccountListRecord per item (8): short id, short count, short itemSize, short length
 *      the payloads, in item order (length bytes each; itemSize 0 = variable-sized elements).
 *    0x10004 enter    no body; reply result: 0 when the user has permission 0x100 (and the
 *                     device allows remote configuration), else 0x20000029.
 *    0x10005 leave    no body, no reply.
 *    0x10006 read     body: int count, int ids[count]; reply: one config block with those items
 *                     the device holds, in the order asked (unknown ids are left out).
 *    0x10007 write    body: a config block; reply result. Needs an entered configuration
 *                     (else 0x20000029). Every item is stored as sent; item 278 (the account
 *                     list) also replaces the users that may log in.
 *    0x1401 section 1 no body; reply: int mode (0/1) per IP-channel sensor.
 *    Items held from the start (ch = channels, s = sensors, o = alarm outputs; "int" = 4 bytes):
 *      0xFC01 name max length 32, 0xFC0F video formats 3, 0xFC13 max online users 10, 0xFC17
 *      video outputs 0x81, 0xFC05/0xFC06 sensor/alarm-out name length 32, 0xFC15/0xFC16 user
 *      name/password max length 32, 0xFC27 PTZ channels, 0xFC29 max cruises 8, 0xFC2A PTZ
 *      protocols (72 bytes each: int id, int 0, name[64]);
 *      0x102 device no. 1, 0x103 name[36], 0x104 video format 1 (0 NTSC, 1 PAL), 0x105 0, 0x10A 1, 0x10B 2,
 *      0x10E 0, 0x110 time sync (int 1, 2 shorts), 0x111 1, 0x112 60, 0x114 0x80, 0x118 5,
 *      0x11B disk-full hold 10, 0x116 accounts (64 x 138: int type, int permissions, int
 *      macBound, long masks record/playback/backup/ptz/remote live/live, name[36],
 *      password[36], mac[6]);
 *      0x203 serial ByteQuad[ch], 0x215 int[ch], 0x301 camera names [36][ch], 0x401 record on
 *      int[ch], 0x402 audio int[ch], 0x501..0x506 week schedules (1344 bytes: 7 x 24 longs,
 *      bit m = minute m) of record/motion/sensor[ch|s], sensor[s], alarm out[o], motion[ch];
 *      0x605 audio name[36], 0x601 and 0x703 alarm-out names [36][o], 0x701/0x702 buzzer and
 *      its hold, 0x704 hold int[o]; 0x801..0x80E sensors, 0x901..0x90D motion (0x902 area: int
 *      sensitivity, short rows, short columns, 128 bytes of cells), 0xA01..0xA0A video loss,
 *      0xF01..0xF0C other alarms, triggers 8 bytes each; 0xF800+ch presets (40: short index,
 *      short enabled, name[36]), 0xF840+ch cruises (none); 0x810 presets of a family-7
 *      device (36: int index, name[32]), 0x850 its cruises (none); 0xB01/0xB02 HTTP/server port;
 *      0xF4E lens focus mode (1 byte).
 *
 *    Device information and control (binary):
 *    393223   network settings: reply 28 bytes (ip, mask, gateway, dns1, dns2 as address bytes,
 *             short httpPort, short serverPort, byte dhcp, link, ddns, 0).
 *    393219   online users: reply int count, then per logged-in connection userName[32],
 *             address[4], 4 zero bytes.
 *    531/532  body long mask: switch the alarm outputs of the set bits (bit i = output i+1) on
 *             (531) or off (532); no reply.
 *
 *    Live streams:
 *    0x10008  body int channel (from 0), int stream (0 main 352x288, 1 sub 176x144, -1 close),
 *             int audio (1 on); reply int channel, int result (0 ok, 1 no live right, 2 no such
 *             channel, 3 more than 16 streams). While open the server sends, 5 times a second,
 *             per channel:
 *    0x10010  (no reply flag) body PacketHeader5 (17 bytes: byte type 1 video / 2 audio, byte
 *             subtype (bit 0 key frame, bit 1 sub stream), short channel, int length, short
 *             width, short height, int time (ms since the stream opened), byte frame rate) then
 *             the data: H.264 Annex B (a key frame with SPS/PPS every 10 frames, the first one a
 *             key frame) of a picture with the channel's number, or 200 ms of PCM 8 kHz mono
 *             16-bit (a 440 Hz tone) when audio is on. A live video frame of a channel that sees a
 *             face (setFaceInView) goes on after the data with int count, then per face 9 ints:
 *             left, top, right, bottom (pixels of the picture), picture width, height, label (1 or
 *             2 an alarm: drawn red), temperature in tenths, unit (1 Fahrenheit, else Celsius).
 *    0x10009  PTZ: body int channel, int command, int arg, int speed; recorded, no reply.
 *             Commands as the app builds them: 0 stop, 1-8 directions (up, down, left, right,
 *             up-left, up-right, down-left, down-right), 9/10 zoom, 11/12 focus, 13/14 iris (the
 *             first of a pair for two fingers moving apart), 15 set preset arg, 16 go to preset
 *             arg, 22/23 run/stop cruise arg, 27/28 start/stop track recording.
 *    0x1000A  cruise preview: body int channel, int cruise, int points, 4 bytes per point;
 *             recorded; reply result.
 *    0x1000B  picture colour: body int channel (from 0), int color (brightness, contrast,
 *             saturation, hue one byte each from the top), int mode: 0 read, 1 preview (the
 *             picture only, not kept), 2 restore the default 0x32323232, 3 save. Each channel
 *             keeps its saved colour. A read and a restore are answered with int channel, int
 *             color, int range 0x64646464 (the maximum of each value), int 1 after a restore
 *             (else 0).
 *
 *    Playback. Each channel holds recordings {start, end, type bits} (epoch seconds): from the
 *    start 5 minutes of schedule recording (type 2) 26 and 2 hours ago and 3 minutes of motion
 *    recording (type 4) half an hour ago, and any added with addRecording. A recording plays as
 *    the channel's main-stream picture at 5 frames a second, a key frame every 10 frames.
 *    0x10020  record days: no body; reply per channel int channel (from 0), int count, count
 *             ints yyyymmdd (this machine's time zone). The client asks once after the login.
 *    0x10021  record search: body int channel (from 0), int start, int end, int type mask (-1
 *             all); reply int channel, then per recording that overlaps: int start, int end,
 *             int type.
 *    0x10022  play: body int channel (from 0), int start, int end, int streamId, int type mask,
 *             int flags (1 reverse: key frames, last first; 2 key frames only; 4 backup: as
 *             fast as acknowledged); reply int channel, int result (0, 2 no such channel), int
 *             streamId. A play of an open stream id replaces its run: nothing of the earlier run
 *             follows the reply (nor does a stopped stream send more). The
 *             frames come as 0x10010 with subtype bit 2 set, channel = streamId and time = ms
 *             after start, from the first key frame in range, 5 a second (backup: at once), and
 *             never more than 25 beyond the last acknowledged one; after the last frame:
 *    0x10025  (from the device) end of stream: int channel, int streamId.
 *    0x10023  stop: body int streamId.   0x10024 ack: body int streamId, int frame (counted
 *             from 1 in the order sent).
 *
 *    XML (flags 2)  request body: &lt;request cmd="NAME"&gt;inner xml&lt;/request&gt;
 *                   reply body: &lt;response cmd="NAME"&gt;&lt;errorCode&gt;0&lt;/errorCode&gt;...&lt;/response&gt;
 *    4144 queryNodeList: &lt;content&gt;&lt;item id="{GUID}"&gt;&lt;name/&gt;&lt;chlIndex/&gt;&lt;sourceType/&gt;&lt;/item&gt;..
 *    4109 queryBasicInfo, 4103 queryChlStatus, 4104 queryRecStatus (recording = item 0x401),
 *    4106 queryAlarmStatus (the outputs switched on), 4108 queryDiskInfo, 4107 queryDiskStatus,
 *    4116 queryStorageInfo (&lt;diskId/&gt;), 4134 queryNetStatus, 4115 queryNetPortCfg (items
 *    0xB01/0xB02): the content the app's parsers read (see ServerClient callers).
 *    4141 getAlarmOutStatus: &lt;content&gt;&lt;item id="N"&gt;&lt;name/&gt;&lt;onlineStatus&gt;true&lt;/onlineStatus&gt;
 *         &lt;switch&gt;true|false&lt;/switch&gt;&lt;/item&gt;..; 4142 setAlarmOutStatus (&lt;switch/&gt;
 *         &lt;alarmOutIds&gt;&lt;item id="N"/&gt;..) switches them.
 *    4170 checkCloudUpgrade, 4171 prepareCloudUpgrade, 4172 startCloudUpgrade, 4173
 *         queryCloudUpgradeStatus: &lt;content&gt;&lt;status&gt;normal|newVersion|Downloading|
 *         DownloadFinish&lt;/status&gt;&lt;currentVersion/&gt;&lt;newVersion/&gt;&lt;description/&gt;&lt;percent/&gt;;
 *         each status poll while downloading adds 25 percent; at 100 the new firmware runs.
 *    Faces (the library starts with two groups and the snapshots of two strangers; every face
 *    added is also "seen" once by channel 1 at that moment):
 *    4180 addFace: &lt;content&gt;&lt;name/&gt;&lt;gender/&gt;&lt;birthday/&gt;&lt;nativePlace/&gt;&lt;idType/&gt;&lt;idNumber/&gt;&lt;phone/&gt;
 *         &lt;ptzChannel/&gt;&lt;group id="{GUID}" value=".."&gt;&lt;status/&gt;&lt;remark/&gt;&lt;/group&gt;&lt;startTime/&gt;&lt;endTime/&gt;
 *         &lt;picture width=".." height=".."&gt;base64 JPEG&lt;/picture&gt;; reply &lt;faceId/&gt;, or error
 *         0x20000074 unknown group, 0x2000007A not a JPEG, 0x20000001 picture exists, 0x20000078 full.
 *    4181 queryFaceGroup: &lt;item id="{GUID}"&gt;&lt;value/&gt;&lt;status&gt;allow|reject&lt;/status&gt;&lt;remark/&gt;&lt;/item&gt;..
 *    4182 searchFace: &lt;type&gt;picture|name|event&lt;/type&gt;&lt;channel/&gt; (from 0) &lt;startTime/&gt;&lt;endTime/&gt;
 *         (yyyy-MM-dd HH:mm:ss) and &lt;picture/&gt; (the snapshots of the library face with that very
 *         JPEG), &lt;faceId/&gt; (the snapshots of that face) or &lt;minTemperature/&gt;&lt;maxTemperature/&gt;
 *         ("" no limit); reply &lt;channel/&gt; and per snapshot &lt;item&gt;&lt;faceId/&gt;&lt;picId/&gt;&lt;channel/&gt;
 *         &lt;cameraName/&gt;&lt;snapTime/&gt;&lt;similarity/&gt; (-1 stranger) &lt;temperature/&gt;&lt;temperatureUnit/&gt;
 *         &lt;targetName/&gt;&lt;alarmType/&gt;&lt;ptzType/&gt; (4 allow, 8 reject, 16 stranger) &lt;/item&gt;.
 *    4183 queryFaceName: &lt;channel/&gt;&lt;text/&gt;&lt;page/&gt;; reply the same and &lt;more/&gt; (true when a next
 *         page of 20 follows) and &lt;item id="faceId"&gt;&lt;name/&gt;&lt;group/&gt;&lt;/item&gt; per library name
 *         containing text (any case).
 *    4184 queryFacePicture (&lt;key/&gt;&lt;picId/&gt;&lt;chlId/&gt;&lt;frameTime/&gt;: a snapshot's), 4185
 *         queryTargetPicture (&lt;key/&gt;&lt;picId/&gt; = a library faceId): reply &lt;key/&gt; and
 *         &lt;picture&gt;base64 JPEG&lt;/picture&gt;, or error 0x20000079 with &lt;key/&gt;.
 *    Any other "queryX"/"getX" answers the stored document X (&lt;content&gt; and &lt;types&gt;), or
 *    error 0x20000030 when there is none; "editX"/"setX" (needs an entered configuration, else
 *    0x20000029) merges its &lt;content&gt; into document X: elements matched by name (and id
 *    attribute), attributes and texts replaced, new ones added. Held from the start: BasicCfg,
 *    TimeCfg (currentTime runs from what was last set), SystemCaps, RecordDistributeInfo,
 *    NodeEncodeInfo (element names in ConfigData and RecordConfigData).
 *    Any other frame is recorded (getReceived) and not answered.
 * </pre>
 */
public class RecorderServer {
    static final int CMD_LOGIN = 0x10001;
    static final int CMD_LOGOUT = 0x10002;
    static final int CMD_CHANNEL_LIST = 0x10003;
    static final int CMD_ENTER_CONFIG = 0x10004;
    static final int CMD_EXIT_CONFIG = 0x10005;
    static final int CMD_CONFIG_GET = 0x10006;
    static final int CMD_CONFIG_SET = 0x10007;
    static final int CMD_STREAM = 0x10008;
    static final int CMD_PTZ = 0x10009;
    static final int CMD_CRUISE_PREVIEW = 0x1000A;
    static final int CMD_COLOR = 0x1000B;
    static final int DEFAULT_COLOR = 0x32323232;
    static final int COLOR_RANGE = 0x64646464;
    static final int CMD_MEDIA = 0x10010;
    static final int CMD_RECORD_DAYS = 0x10020;
    static final int CMD_RECORD_SEARCH = 0x10021;
    static final int CMD_PLAYBACK = 0x10022;
    static final int CMD_PLAYBACK_STOP = 0x10023;
    static final int CMD_PLAYBACK_ACK = 0x10024;
    static final int CMD_PLAYBACK_END = 0x10025;
    static final int PLAY_REVERSE = 1;
    static final int PLAY_KEY_FRAMES = 2;
    static final int PLAY_BACKUP = 4;
    static final int WINDOW = 25;
    static final int CMD_SENSOR_SECTION = 0x1401;
    static final int CMD_NET_CONFIG = 393223;
    static final int CMD_ONLINE_USERS = 393219;
    static final int CMD_ALARM_ON = 531;
    static final int CMD_ALARM_OFF = 532;
    static final int FLAG_REPLY = 1;
    static final int FLAG_XML = 2;
    static final int TAG_NODE_LIST = 4144;
    static final int LOGIN_SIZE = 116;
    static final int NAME_SIZE = 32;
    static final int NO_AUTHORITY = 0x20000029;
    static final int NO_DATA = 0x20000030;
    static final int ITEM_ACCOUNTS = 0x116;
    static final int ITEM_CAMERA_NAMES = 0x301;
    static final int ITEM_RECORD = 0x401;
    static final int ITEM_HTTP_PORT = 0xB01;
    static final int ITEM_SERVER_PORT = 0xB02;
    static final int ACCOUNT_SIZE = 138;
    static final int ACCOUNT_SLOTS = 64;
    static final int BLOB_SIZE = 36;
    static final int SCHEDULE_SIZE = 1344;
    static final int TRIGGER_SIZE = 8;
    static final int FPS = 5;
    static final int GOP = 10;

    /** A user who may log in: password, type (1 admin, 4 normal), permissions, channel masks. */
    static class Account {
        String password;
        int type;
        int permissions;
        long liveMask;
    }

    /** A stored config item: element count, element size and the payload. */
    static class Item {
        final int count;
        final int size;
        final byte[] data;

        Item(int count, int size, byte[] data) {
            this.count = count;
            this.size = size;
            this.data = data;
        }
    }

    /** A face of the library: its id, name, group, the fields it was added with and its picture. */
    static class Face {
        String id;
        String name;
        String group;
        String fields;
        byte[] jpeg;
    }

    /** A face a camera saw: picture id, channel (from 0), time, temperature, library face ("" = stranger). */
    static class Snapshot {
        String picId;
        int channel;
        long time;
        String temperature;
        String faceId;
        byte[] jpeg;
    }

    /** A playback stream of a connection: the frame times (ms) it plays, how far it got. */
    static class Playback {
        int channel;
        int start;
        int flags;
        long[] frames;
        int index = 0;
        int acked = 0;
        long next = 0;
    }

    private final int family;
    private final Map<String, Account> users = new LinkedHashMap<String, Account>();
    private String serialNumber = "N2A4C6E8G0";
    private final String mac = "00:18:AE:12:34:56";
    private final String deviceName = "Recorder";
    private String firmwareVersion = "1.4.3.0b20240101.0001.NVR(1001a-std)";
    private int channelCount = 4;
    private final int alarmInputs = 4;
    private int alarmOutputs = 1;
    private boolean remoteConfig = true;

    private final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
    private final Map<String, Element> documents = new LinkedHashMap<String, Element>();
    private long clockOffset = 0;
    private boolean[] alarmOut = new boolean[1];
    private long[] alarmOutTime = new long[1];
    private final List<int[]> ptzCommands = new CopyOnWriteArrayList<int[]>();
    private final List<byte[]> cruisePreviews = new CopyOnWriteArrayList<byte[]>();
    private final Map<Integer, Integer> colors = new HashMap<Integer, Integer>();
    private final Map<String, byte[][]> gops = new HashMap<String, byte[][]>();
    private String newerFirmware = null;
    private int upgradePercent = -1;
    // recordings by channel (from 0): {start, end, type bits}, epoch seconds
    private final Map<Integer, List<long[]>> recordings = new TreeMap<Integer, List<long[]>>();
    // face library groups {id, value, status, remark}, library faces and snapshots
    private final List<String[]> faceGroups = new ArrayList<String[]>();
    private final List<Face> faces = new ArrayList<Face>();
    private final List<Snapshot> snapshots = new ArrayList<Snapshot>();

    private ServerSocket httpSocket;
    private ServerSocket commandSocket;
    private final List<Session> sessionList = new CopyOnWriteArrayList<Session>();
    private final List<Integer> received = new CopyOnWriteArrayList<Integer>();
    // channels (from 0) whose camera sends nothing: their open streams stay silent
    private final List<Integer> stoppedChannels = new CopyOnWriteArrayList<Integer>();
    private final List<Integer> faceChannels = new CopyOnWriteArrayList<Integer>();
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger refusals = new AtomicInteger();
    private final AtomicInteger sessions = new AtomicInteger();
    private final AtomicInteger probes = new AtomicInteger();

    /** family: 6, 7 or 10, the server type the device announces. */
    public RecorderServer(String adminPassword, int family) {
        this.family = family;
        Account admin = new Account();
        admin.password = adminPassword;
        admin.type = 1;
        admin.permissions = 0xFFFF;
        admin.liveMask = -1L;
        users.put("admin", admin);
    }

    /** A normal user: may log in and view every channel, but not configure the device. */
    public synchronized void addUser(String name, String password) {
        Account user = new Account();
        user.password = password;
        user.type = 4;
        user.permissions = 0x2000 | 0x8;
        user.liveMask = -1L;
        users.put(name, user);
        items.remove(Integer.valueOf(ITEM_ACCOUNTS));
    }

    public synchronized Map<String, String> getUsers() {
        Map<String, String> passwords = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Account> e : users.entrySet()) {
            passwords.put(e.getKey(), e.getValue().password);
        }
        return passwords;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public synchronized void setAlarmOutputs(int alarmOutputs) {
        this.alarmOutputs = alarmOutputs;
        alarmOut = new boolean[alarmOutputs];
        alarmOutTime = new long[alarmOutputs];
    }

    public void setRemoteConfig(boolean remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    /** The firmware the cloud offers (null: the device runs the newest one). */
    public synchronized void setNewerFirmware(String version) {
        newerFirmware = version;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getFamily() {
        return family;
    }

    public int getChannelCount() {
        return channelCount;
    }

    /** Starts both ports on 127.0.0.1, fills the config held from the start, returns the HTTP port. */
    public int start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        httpSocket = new ServerSocket();
        httpSocket.bind(new InetSocketAddress(local, 0));
        commandSocket = new ServerSocket();
        commandSocket.bind(new InetSocketAddress(local, 0));
        seed();
        accept(httpSocket, true);
        accept(commandSocket, false);
        return httpSocket.getLocalPort();
    }

    public int getHttpPort() {
        return httpSocket.getLocalPort();
    }

    public int getCommandPort() {
        return commandSocket.getLocalPort();
    }

    public void stop() {
        close(httpSocket);
        close(commandSocket);
        dropConnections();
    }

    /** Closes every open command connection, as a device that goes off the network. */
    public void dropConnections() {
        for (Session s : sessionList) {
            close(s.socket);
        }
    }

    /** Successful logins so far. */
    public int getLoginCount() {
        return logins.get();
    }

    /** Refused logins so far. */
    public int getRefusedCount() {
        return refusals.get();
    }

    /** Connections logged in now. */
    public int getSessionCount() {
        return sessions.get();
    }

    public int getProbeCount() {
        return probes.get();
    }

    /** Types of the frames the server did not answer, in arrival order. */
    public List<Integer> getReceived() {
        return new ArrayList<Integer>(received);
    }

    /** The payload of a stored config item, or null. */
    public synchronized byte[] getItem(int id) {
        Item item = items.get(Integer.valueOf(id));
        return item == null ? null : item.data.clone();
    }

    /** A stored XML document (its content and types), or null. */
    public synchronized String getXml(String name) {
        Element doc = documents.get(name);
        return doc == null ? null : serialize(doc);
    }

    /** Forgets a stored XML document: a query for it is then answered with error 0x20000030. */
    public synchronized void removeXml(String name) {
        documents.remove(name);
    }

    /** The PTZ commands received: {channel, command, arg, speed} each. */
    public List<int[]> getPtzCommands() {
        return new ArrayList<int[]>(ptzCommands);
    }

    public List<byte[]> getCruisePreviews() {
        return new ArrayList<byte[]>(cruisePreviews);
    }

    /** The saved picture colour of channel (from 0). */
    public synchronized int getChannelColor(int channel) {
        Integer color = colors.get(Integer.valueOf(channel));
        return color == null ? DEFAULT_COLOR : color.intValue();
    }

    /** A recording of channel (from 0) from start to end (epoch seconds), type bits (1 manual, 2 schedule, 4 motion). */
    public synchronized void addRecording(int channel, long start, long end, int type) {
        List<long[]> list = recordings.get(Integer.valueOf(channel));
        if (list == null) {
            list = new ArrayList<long[]>();
            recordings.put(Integer.valueOf(channel), list);
        }
        list.add(new long[] {start, end, type});
        java.util.Collections.sort(list, (a, b) -> Long.compare(a[0], b[0]));
    }

    /** The playback streams open now over all connections: stream id -> channel (from 0). */
    public Map<Integer, Integer> getPlaybacks() {
        Map<Integer, Integer> open = new TreeMap<Integer, Integer>();
        for (Session s : sessionList) {
            synchronized (s) {
                for (Map.Entry<Integer, Playback> e : s.playbacks.entrySet()) {
                    open.put(e.getKey(), Integer.valueOf(e.getValue().channel));
                }
            }
        }
        return open;
    }

    /** The flags (1 reverse, 2 key frames only, 4 backup) of the playback streams open now: stream id -> flags. */
    public Map<Integer, Integer> getPlaybackFlags() {
        Map<Integer, Integer> open = new TreeMap<Integer, Integer>();
        for (Session s : sessionList) {
            synchronized (s) {
                for (Map.Entry<Integer, Playback> e : s.playbacks.entrySet()) {
                    open.put(e.getKey(), Integer.valueOf(e.getValue().flags));
                }
            }
        }
        return open;
    }

    /** The library faces: {id, name, group id, the fields as XML} each. */
    public synchronized List<String[]> getFaces() {
        List<String[]> list = new ArrayList<String[]>();
        for (Face f : faces) {
            list.add(new String[] {f.id, f.name, f.group, f.fields});
        }
        return list;
    }

    /** Whether each alarm output is switched on. */
    public synchronized boolean[] getAlarmOutState() {
        return alarmOut.clone();
    }

    /** A channel's camera (from 0) stops sending (true) or sends again: its streams stay open. */
    public void setChannelStopped(int channel, boolean stopped) {
        stoppedChannels.remove(Integer.valueOf(channel));
        if (stopped) {
            stoppedChannels.add(Integer.valueOf(channel));
        }
    }

    /** A channel's camera (from 0) sees a face (true) or none: its live frames carry the face's box, 36.5 degrees. */
    public void setFaceInView(int channel, boolean inView) {
        faceChannels.remove(Integer.valueOf(channel));
        if (inView) {
            faceChannels.add(Integer.valueOf(channel));
        }
    }

    /** The live streams open now over all connections: channel (from 0) -> stream (0 main, 1 sub). */
    public Map<Integer, Integer> getOpenStreams() {
        Map<Integer, Integer> open = new TreeMap<Integer, Integer>();
        for (Session s : sessionList) {
            synchronized (s) {
                for (Map.Entry<Integer, int[]> e : s.streams.entrySet()) {
                    open.put(e.getKey(), Integer.valueOf(e.getValue()[0]));
                }
            }
        }
        return open;
    }

    private void accept(final ServerSocket server, final boolean http) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (http) {
                                    serveHttp(s);
                                } else {
                                    serveCommands(s);
                                }
                            }
                        }, "RecorderServer client");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, http ? "RecorderServer http" : "RecorderServer commands");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- HTTP probe

    private void serveHttp(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            int contentLength = 0;
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    contentLength = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[contentLength];
            new DataInputStream(in).readFully(body);
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String status;
            String text = "";
            if (parts.length >= 2 && parts[1].equals("/device")) {
                probes.incrementAndGet();
                status = "200 OK";
                text = "serverType=" + family + "\r\ncmdPort=" + getCommandPort() + "\r\ndataPort="
                        + getCommandPort() + "\r\n";
            } else {
                status = "404 Not Found";
            }
            byte[] reply = text.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(reply);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken probe just ends
        } finally {
            close(s);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- command port

    /** One command connection: its user, whether it configures, its open streams. */
    private class Session {
        final Socket socket;
        final OutputStream out;
        String user = null;
        boolean configuring = false;
        // channel -> {stream, audio, frames sent, open time (low int of ms)}
        final Map<Integer, int[]> streams = new TreeMap<Integer, int[]>();
        // stream id -> playback
        final Map<Integer, Playback> playbacks = new TreeMap<Integer, Playback>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(int type, int flags, int sequence, byte[] body) throws IOException {
            ByteBuffer h = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            h.putInt(type).putInt(flags).putInt(body.length).putInt(sequence);
            synchronized (out) {
                out.write(h.array());
                out.write(body);
                out.flush();
            }
        }

        void reply(int type, int sequence, byte[] body) throws IOException {
            send(type, FLAG_REPLY, sequence, body);
        }
    }

    private void serveCommands(Socket s) {
        Session session;
        try {
            session = new Session(s);
        } catch (IOException e) {
            close(s);
            return;
        }
        sessionList.add(session);
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[16];
            while (true) {
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int type = h.getInt();
                int flags = h.getInt();
                int length = h.getInt();
                int sequence = h.getInt();
                if (length < 0 || length > 16 * 1024 * 1024) {
                    break;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                if (type == CMD_LOGIN) {
                    if (!login(session, sequence, body)) {
                        break;
                    }
                } else if (session.user == null || type == CMD_LOGOUT) {
                    break;
                } else if ((flags & FLAG_XML) != 0) {
                    String xml = answerXml(session, type, new String(body, StandardCharsets.UTF_8));
                    session.send(type, FLAG_REPLY | FLAG_XML, sequence, xml.getBytes(StandardCharsets.UTF_8));
                } else {
                    command(session, type, sequence, body);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (session.user != null) {
                sessions.decrementAndGet();
            }
            sessionList.remove(session);
            synchronized (session) {
                session.streams.clear();
                session.notifyAll();
            }
            close(s);
        }
    }

    private boolean login(Session session, int sequence, byte[] body) throws IOException {
        String name = checkLogin(body);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (name == null || name.length() < 2 || name.charAt(0) != '+') {
            refusals.incrementAndGet();
            reply.write(le(name == null ? 1 : 2));
            session.reply(CMD_LOGIN, sequence, reply.toByteArray());
            return false;
        }
        reply.write(le(0));
        reply.write(facts(name.substring(1)).getBytes(StandardCharsets.UTF_8));
        if (session.user == null) {
            sessions.incrementAndGet();
            startSender(session);
        }
        session.user = name.substring(1);
        logins.incrementAndGet();
        session.reply(CMD_LOGIN, sequence, reply.toByteArray());
        return true;
    }

    /** A binary command of a logged-in connection. */
    private void command(Session session, int type, int sequence, byte[] body) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        if (type == CMD_CHANNEL_LIST) {
            byte[] names = new byte[channelCount * NAME_SIZE];
            for (int i = 0; i < channelCount; i++) {
                byte[] name = channelName(i).getBytes(StandardCharsets.UTF_8);
                System.arraycopy(name, 0, names, i * NAME_SIZE, Math.min(name.length, NAME_SIZE));
            }
            session.reply(type, sequence, names);
        } else if (type == CMD_ENTER_CONFIG) {
            boolean allowed;
            synchronized (this) {
                Account account = users.get(session.user);
                allowed = remoteConfig && account != null && (account.permissions & 0x100) != 0;
            }
            session.configuring = allowed;
            session.reply(type, sequence, le(allowed ? 0 : NO_AUTHORITY));
        } else if (type == CMD_EXIT_CONFIG) {
            session.configuring = false;
        } else if (type == CMD_CONFIG_GET && body.length >= 4) {
            int count = b.getInt();
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < count && b.remaining() >= 4; i++) {
                ids.add(Integer.valueOf(b.getInt() & 0xFFFF));
            }
            session.reply(type, sequence, readItems(ids));
        } else if (type == CMD_CONFIG_SET) {
            int result = session.configuring ? writeItems(body) : NO_AUTHORITY;
            session.reply(type, sequence, le(result));
        } else if (type == CMD_SENSOR_SECTION) {
            session.reply(type, sequence, new byte[0]);
        } else if (type == CMD_STREAM && body.length >= 12) {
            int channel = b.getInt();
            int result = openStream(session, channel, b.getInt(), b.getInt() == 1);
            session.reply(type, sequence, concat(le(channel), le(result)));
        } else if (type == CMD_RECORD_DAYS) {
            session.reply(type, sequence, recordDays());
        } else if (type == CMD_RECORD_SEARCH && body.length >= 16) {
            int channel = b.getInt();
            List<long[]> found = findRecordings(channel, b.getInt(), b.getInt(), b.getInt());
            ByteBuffer list = ByteBuffer.allocate(4 + 12 * found.size()).order(ByteOrder.LITTLE_ENDIAN);
            list.putInt(channel);
            for (long[] r : found) {
                list.putInt((int) r[0]).putInt((int) r[1]).putInt((int) r[2]);
            }
            session.reply(type, sequence, list.array());
        } else if (type == CMD_PLAYBACK && body.length >= 24) {
            Playback play = new Playback();
            play.channel = b.getInt();
            play.start = b.getInt();
            int end = b.getInt();
            int streamId = b.getInt();
            int types = b.getInt();
            play.flags = b.getInt();
            play.frames = frameTimes(play.channel, play.start, end, types, play.flags);
            int result = play.channel < 0 || play.channel >= channelCount ? 2 : 0;
            synchronized (session) {
                if (result == 0) {
                    session.playbacks.put(Integer.valueOf(streamId), play);
                }
                session.notifyAll();
                // before any frame of the new run (the sender sends under this lock)
                session.reply(type, sequence, concat(concat(le(play.channel), le(result)), le(streamId)));
            }
        } else if (type == CMD_PLAYBACK_STOP && body.length >= 4) {
            synchronized (session) {
                session.playbacks.remove(Integer.valueOf(b.getInt()));
            }
        } else if (type == CMD_PLAYBACK_ACK && body.length >= 8) {
            synchronized (session) {
                Playback play = session.playbacks.get(Integer.valueOf(b.getInt()));
                if (play != null) {
                    play.acked = Math.max(play.acked, b.getInt());
                    session.notifyAll();
                }
            }
        } else if (type == CMD_PTZ && body.length >= 16) {
            ptzCommands.add(new int[] {b.getInt(), b.getInt(), b.getInt(), b.getInt()});
        } else if (type == CMD_CRUISE_PREVIEW) {
            cruisePreviews.add(body);
            session.reply(type, sequence, le(body.length >= 12 ? 0 : 1));
        } else if (type == CMD_COLOR && body.length >= 12) {
            int channel = b.getInt();
            int color = b.getInt();
            int mode = b.getInt();
            if (mode == 2 || mode == 3) {
                synchronized (this) {
                    colors.put(Integer.valueOf(channel), Integer.valueOf(mode == 2 ? DEFAULT_COLOR : color));
                }
            }
            if (mode == 0 || mode == 2) {
                session.reply(type, sequence, concat(concat(le(channel), le(getChannelColor(channel))),
                        concat(le(COLOR_RANGE), le(mode == 2 ? 1 : 0))));
            }
        } else if ((type == CMD_ALARM_ON || type == CMD_ALARM_OFF) && body.length >= 8) {
            long mask = b.getLong();
            synchronized (this) {
                for (int i = 0; i < alarmOut.length && i < 64; i++) {
                    if ((mask & (1L << i)) != 0) {
                        switchAlarmOut(i, type == CMD_ALARM_ON);
                    }
                }
            }
        } else if (type == CMD_NET_CONFIG) {
            ByteBuffer net = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
            byte[] local = {127, 0, 0, 1};
            net.put(local).put(new byte[] {(byte) 255, 0, 0, 0}).put(local).put(local).put(local);
            net.putShort((short) intItem(ITEM_HTTP_PORT)).putShort((short) intItem(ITEM_SERVER_PORT));
            net.put((byte) 0).put((byte) 1).put((byte) 0).put((byte) 0);
            session.reply(type, sequence, net.array());
        } else if (type == CMD_ONLINE_USERS) {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            int count = 0;
            for (Session s : sessionList) {
                if (s.user != null) {
                    list.write(fixed(s.user, 32));
                    list.write(s.socket.getInetAddress().getAddress());
                    list.write(new byte[4]);
                    count++;
                }
            }
            session.reply(type, sequence, concat(le(count), list.toByteArray()));
        } else {
            received.add(type);
        }
    }

    /** "+name" for a good login, "-" for a wrong user or password, null for a bad login body. */
    private synchronized String checkLogin(byte[] body) {
        if (body.length < LOGIN_SIZE) {
            return null;
        }
        byte[] name = Arrays.copyOfRange(body, 4, 36);
        byte[] secret = Arrays.copyOfRange(body, 36, 68);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(secret);
        int sent = ByteBuffer.wrap(body, 112, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (sent != (int) crc.getValue()) {
            return null;
        }
        Account account = users.get(text(name));
        if (account == null || !account.password.equals(text(secret))) {
            return "-";
        }
        return "+" + text(name);
    }

    private synchronized String facts(String user) {
        Account account = users.get(user);
        boolean configure = remoteConfig && (account.permissions & 0x100) != 0;
        long channels = channelCount >= 64 ? -1L : (1L << channelCount) - 1;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><deviceInfo>"
                + "<serialNumber>" + serialNumber + "</serialNumber>"
                + "<mac>" + mac + "</mac>"
                + "<deviceName>" + deviceName + "</deviceName>"
                + "<firmwareVersion>" + firmwareVersion + "</firmwareVersion>"
                + "<hardwareVersion>V1.0</hardwareVersion><mcuVersion>V1.0.2</mcuVersion>"
                + "<kernelVersion>4.9.37</kernelVersion><launchDate>2024-01-01</launchDate>"
                + "<deviceType>" + family + "</deviceType>"
                + "<channelCount>" + channelCount + "</channelCount>"
                + "<analogChannelCount>" + channelCount + "</analogChannelCount><ipChannelCount>0</ipChannelCount>"
                + "<ptzChannelCount>" + channelCount + "</ptzChannelCount>"
                + "<triggerChannelCount>" + channelCount + "</triggerChannelCount>"
                + "<extraChannelCount>0</extraChannelCount><digitalDeviceCount>0</digitalDeviceCount>"
                + "<audioChannels>1</audioChannels>"
                + "<alarmInputs>" + alarmInputs + "</alarmInputs>"
                + "<alarmOutputs>" + alarmOutputs + "</alarmOutputs>"
                + "<abilityMask>" + (configure ? 0x100 : 0) + "</abilityMask>"
                + "<authEnabled>true</authEnabled>"
                + "<channelAuthMask>" + (account.liveMask & channels) + "</channelAuthMask>"
                + "<supportsPlayback>true</supportsPlayback>"
                + "<supportsAlarmStatus>true</supportsAlarmStatus><supportsRecordStatus>true</supportsRecordStatus>"
                + "<supportsNetworkStatus>true</supportsNetworkStatus>"
                + "<pushEnabled>true</pushEnabled>"
                + "</deviceInfo>";
    }

    /** The camera name of a channel (from 0): config item 0x301. */
    private synchronized String channelName(int index) {
        Item names = items.get(Integer.valueOf(ITEM_CAMERA_NAMES));
        if (names != null && (index + 1) * BLOB_SIZE <= names.data.length) {
            String name = text(Arrays.copyOfRange(names.data, index * BLOB_SIZE, (index + 1) * BLOB_SIZE));
            if (name.length() > 0) {
                return name;
            }
        }
        return "CH" + (index + 1);
    }

    // ---------------------------------------------------------------- config items

    /** One config block with the stored items of ids, in that order. */
    private synchronized byte[] readItems(List<Integer> ids) {
        List<Integer> found = new ArrayList<Integer>();
        int payload = 0;
        for (Integer id : ids) {
            Item item = item(id.intValue());
            if (item != null) {
                found.add(id);
                payload += item.data.length;
            }
        }
        ByteBuffer block = ByteBuffer.allocate(12 + 8 * found.size() + payload).order(ByteOrder.LITTLE_ENDIAN);
        block.putInt(12).putInt(found.size()).putInt(3);
        for (Integer id : found) {
            Item item = item(id.intValue());
            block.putShort(id.shortValue()).putShort((short) item.count).putShort((short) item.size)
                    .putShort((short) item.data.length);
        }
        for (Integer id : found) {
            block.put(item(id.intValue()).data);
        }
        return block.array();
    }

    private Item item(int id) {
        if (id == ITEM_ACCOUNTS && !items.containsKey(Integer.valueOf(id))) {
            items.put(Integer.valueOf(id), accountItem());
        }
        return items.get(Integer.valueOf(id));
    }

    /** Stores the items of a config block; 0, or 1 for a malformed block. */
    private synchronized int writeItems(byte[] body) {
        if (body.length < 12) {
            return 1;
        }
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        int headerSize = b.getInt();
        int count = b.getInt();
        int offset = headerSize + 8 * count;
        if (headerSize != 12 || count < 0 || offset > body.length) {
            return 1;
        }
        Map<Integer, Item> block = new LinkedHashMap<Integer, Item>();
        for (int i = 0; i < count; i++) {
            b.position(12 + 8 * i);
            int id = b.getShort() & 0xFFFF;
            int elements = b.getShort() & 0xFFFF;
            int size = b.getShort() & 0xFFFF;
            int length = b.getShort() & 0xFFFF;
            if (offset + length > body.length) {
                return 1;
            }
            block.put(Integer.valueOf(id), new Item(elements, size, Arrays.copyOfRange(body, offset, offset + length)));
            offset += length;
        }
        items.putAll(block);
        Item accounts = block.get(Integer.valueOf(ITEM_ACCOUNTS));
        if (accounts != null) {
            readAccounts(accounts.data);
        }
        return 0;
    }

    /** The account list item (278) made from the users. */
    private Item accountItem() {
        ByteBuffer list = ByteBuffer.allocate(ACCOUNT_SLOTS * ACCOUNT_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        for (Map.Entry<String, Account> e : users.entrySet()) {
            if (list.position() == list.capacity()) {
                break;
            }
            Account a = e.getValue();
            list.putInt(a.type).putInt(a.permissions).putInt(0);
            list.putLong(-1L).putLong(-1L).putLong(-1L).putLong(-1L).putLong(a.liveMask).putLong(-1L);
            list.put(fixed(e.getKey(), 36)).put(fixed(a.password, 36)).put(new byte[6]);
        }
        return new Item(ACCOUNT_SLOTS, ACCOUNT_SIZE, list.array());
    }

    /** The users of a written account list: the records with a type above 0. */
    private void readAccounts(byte[] data) {
        Map<String, Account> accounts = new LinkedHashMap<String, Account>();
        for (int offset = 0; offset + ACCOUNT_SIZE <= data.length; offset += ACCOUNT_SIZE) {
            ByteBuffer r = ByteBuffer.wrap(data, offset, ACCOUNT_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            Account a = new Account();
            a.type = r.getInt();
            a.permissions = r.getInt();
            a.liveMask = ByteBuffer.wrap(data, offset + 12 + 32, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            a.password = text(Arrays.copyOfRange(data, offset + 96, offset + 132));
            String name = text(Arrays.copyOfRange(data, offset + 60, offset + 96)).trim();
            if (a.type > 0 && name.length() > 0) {
                accounts.put(name, a);
            }
        }
        users.clear();
        users.putAll(accounts);
    }

    private int intItem(int id) {
        byte[] data = getItem(id);
        return data == null || data.length < 4 ? 0 : ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private void put(int id, int count, int size, byte[] data) {
        if (!items.containsKey(Integer.valueOf(id))) {
            items.put(Integer.valueOf(id), new Item(count, size, data));
        }
    }

    private void putInts(int id, int count, int value) {
        ByteBuffer b = ByteBuffer.allocate(4 * count).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            b.putInt(value);
        }
        put(id, count, 4, b.array());
    }

    private void putLongs(int id, int count, long value) {
        ByteBuffer b = ByteBuffer.allocate(8 * count).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            b.putLong(value);
        }
        put(id, count, 8, b.array());
    }

    private void putNames(int id, String prefix, int count) {
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            names.write(fixed(prefix + (i + 1), BLOB_SIZE), 0, BLOB_SIZE);
        }
        put(id, count, BLOB_SIZE, names.toByteArray());
    }

    /** Week schedules of count channels, every minute on (full) or off. */
    private void putSchedules(int id, int count, boolean full) {
        ByteBuffer b = ByteBuffer.allocate(SCHEDULE_SIZE * count).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) {
            b.putLong(full ? (1L << 60) - 1 : 0L);
        }
        put(id, count, SCHEDULE_SIZE, b.array());
    }

    /** Fills the config a new device holds (items it has not been sent yet, documents alike). */
    private synchronized void seed() {
        int ch = channelCount;
        int s = alarmInputs;
        int o = alarmOutputs;
        if (alarmOut.length != o) {
            alarmOut = new boolean[o];
            alarmOutTime = new long[o];
        }
        // basic settings
        putInts(0xFC01, 1, 32);
        putInts(0xFC0F, 1, 3);
        putInts(0xFC13, 1, 10);
        putInts(0xFC17, 1, 0x81);
        putInts(0x102, 1, 1);
        put(0x103, 1, BLOB_SIZE, fixed(deviceName, BLOB_SIZE));
        putInts(0x104, 1, 1);
        putInts(0x105, 1, 0);
        putInts(0x10A, 1, 1);
        putInts(0x10B, 1, 2);
        putInts(0x10E, 1, 0);
        put(0x110, 1, 8, concat(le(1), new byte[4]));
        putInts(0x111, 1, 1);
        putInts(0x112, 1, 60);
        putInts(0x114, 1, 0x80);
        putInts(0x118, 1, 5);
        // users, live, record and network pages
        putInts(0xFC15, 1, 32);
        putInts(0xFC16, 1, 32);
        putNames(ITEM_CAMERA_NAMES, "CH", ch);
        putInts(ITEM_RECORD, ch, 1);
        putInts(0x402, ch, 0);
        putInts(ITEM_HTTP_PORT, 1, getHttpPort());
        putInts(ITEM_SERVER_PORT, 1, getCommandPort());
        // schedules: record (every minute), motion, sensor; sensor, alarm-out, motion alarms
        putSchedules(0x501, ch, true);
        putSchedules(0x502, ch, false);
        putSchedules(0x503, ch, false);
        putSchedules(0x504, s, false);
        putSchedules(0x505, o, false);
        putSchedules(0x506, ch, false);
        // alarm: name lengths, motion, sensors, video loss, other alarms, alarm outputs
        putInts(0xFC05, 1, 32);
        putInts(0xFC06, 1, 32);
        putInts(0x901, ch, 1);
        ByteBuffer areas = ByteBuffer.allocate(136 * ch).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < ch; i++) {
            areas.putInt(4).putShort((short) 18).putShort((short) 22);
            byte[] cells = new byte[128];
            Arrays.fill(cells, 0, 18 * 22 / 8, (byte) 0xFF);
            areas.put(cells);
        }
        put(0x902, ch, 136, areas.array());
        putInts(0x903, ch, 10);
        putLongs(0x904, ch, 0);
        putLongs(0x905, ch, 1);
        putLongs(0x906, ch, 0);
        putInts(0x907, ch, 0);
        put(0x909, ch * ch, TRIGGER_SIZE, new byte[TRIGGER_SIZE * ch * ch]);
        putInts(0x90C, ch, 0);
        putInts(0x90D, 1, 0);
        putInts(0x801, s, 1);
        putInts(0x802, s, 0);
        putNames(0x803, "Sensor", s);
        putInts(0x804, s, 10);
        putInts(0x805, s, 0);
        putLongs(0x806, s, 0);
        putLongs(0x807, s, 1);
        putLongs(0x808, s, 0);
        putInts(0x809, s, 0);
        put(0x80D, ch * s, TRIGGER_SIZE, new byte[TRIGGER_SIZE * ch * s]);
        putInts(0x80E, 1, 0);
        putLongs(0xA01, ch, 0);
        putLongs(0xA03, ch, 0);
        putInts(0xA04, ch, 0);
        put(0xA06, ch * ch, TRIGGER_SIZE, new byte[TRIGGER_SIZE * ch * ch]);
        putInts(0xA09, ch, 0);
        putInts(0xA0A, 1, 0);
        putInts(0x11B, 1, 10);
        for (int group = 0; group < 4; group++) {
            putInts(0xF01 + 3 * group, 1, 0);
            putLongs(0xF02 + 3 * group, 1, 0);
            putInts(0xF03 + 3 * group, 1, 0);
        }
        putInts(0x701, 1, 0);
        putInts(0x702, 1, 10);
        putNames(0x703, "Out", o);
        putInts(0x704, o, 10);
        putNames(0x601, "Out", o);
        putNames(0x605, "Audio", 1);
        // PTZ: channels, cruises, protocols, serial ports, presets, cruises of each channel
        putInts(0xFC27, 1, ch);
        putInts(0xFC29, 1, 8);
        ByteBuffer protocols = ByteBuffer.allocate(2 * 72).order(ByteOrder.LITTLE_ENDIAN);
        protocols.putInt(1).putInt(0).put(fixed("PELCOD", 64)).putInt(2).putInt(0).put(fixed("PELCOP", 64));
        put(0xFC2A, 2, 72, protocols.array());
        byte[] serial = new byte[4 * ch];
        for (int i = 0; i < ch; i++) {
            serial[4 * i] = 1;
            serial[4 * i + 1] = (byte) (i + 1);
            serial[4 * i + 2] = 6;
            serial[4 * i + 3] = 1;
        }
        put(0x203, ch, 4, serial);
        putInts(0x215, ch, 0);
        for (int i = 0; i < ch; i++) {
            ByteBuffer presets = ByteBuffer.allocate(2 * 40).order(ByteOrder.LITTLE_ENDIAN);
            for (int p = 1; p <= 2; p++) {
                presets.putShort((short) p).putShort((short) 1).put(fixed("Preset" + p, 36));
            }
            put(0xF800 + i, 2, 40, presets.array());
            put(0xF840 + i, 0, 0, new byte[0]);
        }
        ByteBuffer presets = ByteBuffer.allocate(2 * 36).order(ByteOrder.LITTLE_ENDIAN);
        for (int p = 1; p <= 2; p++) {
            presets.putInt(p).put(fixed("Preset" + p, 32));
        }
        put(0x810, 2, 36, presets.array());
        put(0x850, 0, 0, new byte[0]);
        // lens (family 7)
        put(0xF4E, 1, 1, new byte[] {1});
        // XML documents (family 10)
        seedXml();
        // recordings of each channel: 5 minutes of schedule recording 2 hours and 26 hours ago, 3
        // minutes of motion recording half an hour ago
        if (recordings.isEmpty()) {
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < ch; i++) {
                addRecording(i, now - 93600, now - 93300, 2);
                addRecording(i, now - 7200, now - 6900, 2);
                addRecording(i, now - 1800, now - 1620, 4);
            }
        }
        // faces: two library groups, two strangers seen by channels 1 and 2 an hour ago
        if (faceGroups.isEmpty()) {
            faceGroups.add(new String[] {"{F0000001-0000-0000-0000-000000000000}", "1", "allow", "Staff"});
            faceGroups.add(new String[] {"{F0000002-0000-0000-0000-000000000000}", "2", "reject", "Blocked"});
            long now = System.currentTimeMillis();
            addSnapshot(0, now - 3600000L, "36.5", "", jpeg(0x806040));
            addSnapshot(Math.min(1, ch - 1), now - 3000000L, "37.8", "", jpeg(0x406080));
        }
    }

    private void addSnapshot(int channel, long time, String temperature, String faceId, byte[] jpeg) {
        Snapshot shot = new Snapshot();
        shot.picId = String.format("{E%07X-0000-0000-0000-000000000000}", snapshots.size() + 1);
        shot.channel = channel;
        shot.time = time;
        shot.temperature = temperature;
        shot.faceId = faceId;
        shot.jpeg = jpeg;
        snapshots.add(shot);
    }

    /** A small JPEG of one colour, the stand-in's picture of a stranger. */
    private static byte[] jpeg(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            // a memory stream does not fail
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- XML

    private static String guid(int channel) {
        return String.format("{%08X-0000-0000-0000-000000000000}", channel + 1);
    }

    private void seedXml() {
        seedDocument("BasicCfg", "<content><deviceNumber>1</deviceNumber><name>" + deviceName + "</name>"
                + "<videoType>PAL</videoType><bootWizardSwitch>false</bootWizardSwitch><autoLogout>true</autoLogout>"
                + "<autoLogoutWaitTime>300</autoLogoutWaitTime><resolution>1920x1080</resolution>"
                + "<resolution2>1280x1024</resolution2></content><types><resolution><enum>1920x1080</enum>"
                + "<enum>1280x1024</enum><enum>1024x768</enum></resolution><resolution2><enum>1280x1024</enum>"
                + "<enum>1024x768</enum></resolution2></types>");
        seedDocument("TimeCfg", "<content><timezoneInfo><timeZone>GMT+8</timeZone><daylightSwitch>false</daylightSwitch>"
                + "</timezoneInfo><synchronizeInfo><type>manually</type><ntpServer>pool.ntp.org</ntpServer>"
                + "<currentTime/></synchronizeInfo><formatInfo><date>year-month-day</date><time>24</time></formatInfo>"
                + "</content><types><synchronizeType><enum>NTP</enum><enum>manually</enum></synchronizeType></types>");
        seedDocument("SystemCaps", "<content><audioInputCount>1</audioInputCount></content>");
        seedDocument("RecordDistributeInfo", "<content><recMode><mode>auto</mode><autoMode eventType=\"MOTION,ALARM\">"
                + "EVENT</autoMode></recMode><urgencyRecDuration>10</urgencyRecDuration><loopRecSwitch>true"
                + "</loopRecSwitch><expiration unit=\"d\">30</expiration></content><types><recModeType><enum>manual"
                + "</enum><enum>auto</enum></recModeType><autoModeType><enum>EVENT</enum><enum>INTENSIVE_EVENT</enum>"
                + "</autoModeType><autoModeEvent><enum>MOTION</enum><enum>ALARM</enum></autoModeEvent>"
                + "<urgencyRecDuration><enum>0</enum><enum>10</enum><enum>30</enum><enum>60</enum></urgencyRecDuration>"
                + "<expiration><enum>0</enum><enum>7</enum><enum>30</enum><enum>90</enum></expiration></types>");
        StringBuilder encode = new StringBuilder("<content type=\"list\">");
        String stream = " res=\"1920x1080\" fps=\"25\" QoI=\"2048\" audio=\"OFF\" type=\"main\"/>";
        for (int i = 0; i < channelCount; i++) {
            encode.append("<item id=\"").append(guid(i)).append("\"><name>CH").append(i + 1).append("</name>")
                    .append("<chlType>digital</chlType><main enct=\"h264\"/>")
                    .append("<mainCaps><item res=\"1920x1080\" fps=\"25\"/><item res=\"1280x720\" fps=\"30\"/></mainCaps>")
                    .append("<subCaps><item res=\"704x576\" fps=\"25\"/><item res=\"352x288\" fps=\"25\"/></subCaps>")
                    .append("<mainStreamQualityNote>512,1024,2048,4096</mainStreamQualityNote>")
                    .append("<subStreamQualityNote>256,512,768</subStreamQualityNote>")
                    .append("<mainStreamQualityCaps><item res=\"1920x1080\" enct=\"h264\">1024,2048,4096</item>")
                    .append("<item res=\"1280x720\" enct=\"h264\">512,1024,2048</item></mainStreamQualityCaps>")
                    .append("<subStreamQualityCaps><item res=\"704x576\" enct=\"h264\">256,512,768</item>")
                    .append("<item res=\"352x288\" enct=\"h264\">256,512</item></subStreamQualityCaps>")
                    .append("<me").append(stream).append("<ae").append(stream)
                    .append("<mn").append(stream).append("<an").append(stream)
                    .append("<sub res=\"704x576\" fps=\"25\" QoI=\"512\"/><rec per=\"5\" post=\"10\"/>")
                    .append("<preRecordTimeNote>0,5,10,15</preRecordTimeNote>")
                    .append("<delayedRecordTimeNote>10,30,60,120</delayedRecordTimeNote></item>");
        }
        seedDocument("NodeEncodeInfo", encode.append("</content>").toString());
    }

    private void seedDocument(String name, String xml) {
        if (!documents.containsKey(name)) {
            documents.put(name, parse("<doc>" + xml + "</doc>"));
        }
    }

    /** The reply to an XML request. */
    private String answerXml(Session session, int tag, String xml) {
        Element request = parse(xml);
        String cmd = request == null ? "" : request.getAttribute("cmd");
        StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response cmd=\"")
                .append(cmd).append("\"><errorCode>");
        String content = request == null ? null : answer(session, cmd, request);
        if (content == null) {
            reply.append(NO_DATA).append("</errorCode>");
        } else if (content.startsWith("!")) {
            int end = content.indexOf('<') < 0 ? content.length() : content.indexOf('<');
            reply.append(content, 1, end).append("</errorCode>").append(content.substring(end));
        } else {
            reply.append("0</errorCode>").append(content);
        }
        return reply.append("</response>").toString();
    }

    /** The reply content of cmd ("!code" for an error code, null when nothing answers it). */
    private synchronized String answer(Session session, String cmd, Element request) {
        StringBuilder c = new StringBuilder("<content>");
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (cmd.equals("queryNodeList")) {
            c = new StringBuilder("<content type=\"list\">");
            for (int i = 0; i < channelCount; i++) {
                c.append("<item id=\"").append(guid(i)).append("\"><name>").append(channelName(i))
                        .append("</name><chlIndex>").append(i).append("</chlIndex><sourceType>digital</sourceType></item>");
            }
        } else if (cmd.equals("queryBasicInfo")) {
            c.append("<deviceName>").append(documentText("BasicCfg", "name", deviceName)).append("</deviceName><deviceId>")
                    .append(serialNumber).append("</deviceId><hardwareVersion>V1.0</hardwareVersion><mcuVersion>V1.0.2")
                    .append("</mcuVersion><kernelVersion>4.9.37</kernelVersion><firmwareVersion>").append(firmwareVersion)
                    .append("</firmwareVersion><launchDate>2024-01-01</launchDate>");
        } else if (cmd.equals("queryChlStatus") || cmd.equals("queryRecStatus")) {
            byte[] record = items.get(Integer.valueOf(ITEM_RECORD)).data;
            for (int i = 0; i < channelCount; i++) {
                boolean on = 4 * i + 4 <= record.length && ByteBuffer.wrap(record, 4 * i, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() != 0;
                c.append("<item id=\"").append(i + 1).append("\"><name>").append(channelName(i)).append("</name>");
                if (cmd.equals("queryChlStatus")) {
                    c.append("<online>true</online><sensorStatus>noAlarming</sensorStatus><intelligentStatus>noSupport")
                            .append("</intelligentStatus><recordStatus>").append(on ? "recording" : "noRecording")
                            .append("</recordStatus>");
                } else {
                    c.append("<status>").append(on ? "on" : "off").append("</status><fps>").append(FPS)
                            .append("</fps><bitrate>512</bitrate><resolution>352x288</resolution><recordTypes>")
                            .append(on ? "manual,schedule" : "").append("</recordTypes>");
                }
                c.append("</item>");
            }
        } else if (cmd.equals("queryAlarmStatus")) {
            c.append("<alarmIn/><alarmOut>");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (int i = 0; i < alarmOut.length; i++) {
                if (alarmOut[i]) {
                    c.append("<item><source key=\"out").append(i + 1).append("\">Out").append(i + 1)
                            .append("</source><time>").append(format.format(new Date(alarmOutTime[i])))
                            .append("</time></item>");
                }
            }
            c.append("</alarmOut><sensor/><intelligent/><abnormal/>");
        } else if (cmd.equals("queryDiskInfo")) {
            c.append("<item id=\"1\"><state>read/write</state></item>");
        } else if (cmd.equals("queryDiskStatus")) {
            c.append("<item id=\"1\"><number>1</number><capacity>1863GB</capacity><freeSpace>1200GB</freeSpace>")
                    .append("<recordStart>2024-01-01 00:00:00</recordStart><recordEnd>").append(date)
                    .append("</recordEnd></item>");
        } else if (cmd.equals("queryStorageInfo")) {
            String disk = childText(request, "diskId");
            if (!disk.equals("1")) {
                return null;
            }
            c.append("<item id=\"1\"><source>local</source></item>");
        } else if (cmd.equals("queryNetPortCfg")) {
            c.append("<httpPort>").append(intItem(ITEM_HTTP_PORT)).append("</httpPort><serverPort>")
                    .append(intItem(ITEM_SERVER_PORT)).append("</serverPort><rtspPort>554</rtspPort>");
        } else if (cmd.equals("queryNetStatus")) {
            String address = "<ipAddress>127.0.0.1</ipAddress><subnetMask>255.0.0.0</subnetMask><gateway>127.0.0.1"
                    + "</gateway><macAddress>" + mac + "</macAddress><dhcpStatus>disabled</dhcpStatus><ipv6Address/>"
                    + "<ipv6PrefixLength>0</ipv6PrefixLength><ipv6Gateway/><dhcpv6Status>disabled</dhcpv6Status>";
            c.append("<portStatus>online</portStatus><faultTolerant>false</faultTolerant><mainCard>eth0</mainCard>")
                    .append(address).append("<internalPortStatus>disabled</internalPortStatus><dns1>127.0.0.1</dns1>")
                    .append("<dns2/><pppoeStatus>disabled</pppoeStatus><totalBandwidth>100</totalBandwidth>")
                    .append("<leftBandwidth>90</leftBandwidth><totalSendBandwidth>100</totalSendBandwidth>")
                    .append("<leftSendBandwidth>90</leftSendBandwidth><natStatus>false</natStatus>")
                    .append("<pushStatus>offline</pushStatus><pushHost/><pushPort>0</pushPort>")
                    .append("<card><status>online</status>").append(address).append("</card>");
        } else if (cmd.equals("getAlarmOutStatus")) {
            for (int i = 0; i < alarmOut.length; i++) {
                c.append("<item id=\"").append(i + 1).append("\"><name>Out").append(i + 1)
                        .append("</name><onlineStatus>true</onlineStatus><switch>").append(alarmOut[i])
                        .append("</switch></item>");
            }
        } else if (cmd.equals("setAlarmOutStatus")) {
            boolean on = "true".equals(childText(request, "switch"));
            NodeList ids = request.getElementsByTagName("item");
            for (int i = 0; i < ids.getLength(); i++) {
                try {
                    int index = Integer.parseInt(((Element) ids.item(i)).getAttribute("id")) - 1;
                    if (index >= 0 && index < alarmOut.length) {
                        switchAlarmOut(index, on);
                    }
                } catch (NumberFormatException e) {
                    // not an output of this device
                }
            }
        } else if (cmd.endsWith("CloudUpgrade") || cmd.equals("queryCloudUpgradeStatus")) {
            return cloud(cmd);
        } else if (cmd.equals("addFace") || cmd.contains("Face") || cmd.equals("queryTargetPicture")) {
            return face(cmd, child(request, "content"));
        } else if (cmd.startsWith("query") || cmd.startsWith("get")) {
            String name = cmd.substring(cmd.startsWith("get") ? 3 : 5);
            Element doc = documents.get(name);
            if (doc == null) {
                return null;
            }
            if (name.equals("TimeCfg")) {
                setDocumentText(doc, "currentTime", timeFormat(doc).format(new Date(System.currentTimeMillis() + clockOffset)));
            }
            return serialize(doc);
        } else if (cmd.startsWith("edit") || cmd.startsWith("set")) {
            if (!session.configuring) {
                return "!" + NO_AUTHORITY;
            }
            String name = cmd.substring(cmd.startsWith("set") ? 3 : 4);
            Element doc = documents.get(name);
            if (doc == null) {
                doc = parse("<doc><content/></doc>");
                documents.put(name, doc);
            }
            Element edit = child(request, "content");
            if (edit != null) {
                merge(child(doc, "content"), edit);
            }
            if (name.equals("TimeCfg") && edit != null && child(child(edit, "synchronizeInfo"), "currentTime") != null) {
                try {
                    String time = childText(child(edit, "synchronizeInfo"), "currentTime");
                    clockOffset = timeFormat(doc).parse(time).getTime() - System.currentTimeMillis();
                } catch (ParseException e) {
                    return "!" + NO_DATA;
                }
            }
            return "";
        } else {
            return null;
        }
        return c.append("</content>").toString();
    }

    /** The face commands: add to the library, groups, search, names, pictures. */
    private String face(String cmd, Element c) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder reply = new StringBuilder("<content>");
        if (cmd.equals("addFace")) {
            Element group = child(c, "group");
            String groupId = group == null ? "" : group.getAttribute("id");
            boolean known = false;
            for (String[] g : faceGroups) {
                known |= g[0].equals(groupId);
            }
            byte[] picture = decode(childText(c, "picture"));
            if (!known) {
                return "!" + 0x20000074;
            } else if (picture.length < 2 || picture[0] != (byte) 0xFF || picture[1] != (byte) 0xD8) {
                return "!" + 0x2000007A;
            } else if (faces.size() >= 1000) {
                return "!" + 0x20000078;
            }
            for (Face f : faces) {
                if (Arrays.equals(f.jpeg, picture)) {
                    return "!" + 0x20000001;
                }
            }
            Face f = new Face();
            f.id = String.format("{D%07X-0000-0000-0000-000000000000}", faces.size() + 1);
            f.name = childText(c, "name");
            f.group = groupId;
            child(c, "picture").setTextContent("");
            f.fields = serialize(c);
            f.jpeg = picture;
            faces.add(f);
            // the cameras see each enrolled face once: a snapshot on the first channel now
            addSnapshot(0, System.currentTimeMillis(), "36.6", f.id, picture);
            reply.append("<faceId>").append(f.id).append("</faceId>");
        } else if (cmd.equals("queryFaceGroup")) {
            for (String[] g : faceGroups) {
                reply.append("<item id=\"").append(g[0]).append("\"><value>").append(g[1]).append("</value><status>")
                        .append(g[2]).append("</status><remark>").append(g[3]).append("</remark></item>");
            }
        } else if (cmd.equals("searchFace")) {
            String type = childText(c, "type");
            int channel = toInt(childText(c, "channel"), -1);
            long start = time(format, childText(c, "startTime"), Long.MIN_VALUE);
            long end = time(format, childText(c, "endTime"), Long.MAX_VALUE);
            byte[] picture = decode(childText(c, "picture"));
            double min = toDouble(childText(c, "minTemperature"), -1000);
            double max = toDouble(childText(c, "maxTemperature"), 1000);
            reply.append("<channel>").append(channel).append("</channel>");
            for (Snapshot shot : snapshots) {
                Face f = findFace(shot.faceId);
                double temperature = toDouble(shot.temperature, 0);
                boolean match = type.equals("name") ? shot.faceId.equals(childText(c, "faceId"))
                        : type.equals("picture") ? f != null && Arrays.equals(f.jpeg, picture)
                        : temperature >= min && temperature <= max;
                if (match && shot.channel == channel && shot.time >= start && shot.time <= end) {
                    String status = f == null ? "stranger" : statusOf(f.group);
                    reply.append("<item><faceId>").append(shot.faceId).append("</faceId><picId>").append(shot.picId)
                            .append("</picId><channel>").append(shot.channel).append("</channel><cameraName>")
                            .append(channelName(shot.channel)).append("</cameraName><snapTime>")
                            .append(format.format(new Date(shot.time))).append("</snapTime><similarity>")
                            .append(f == null ? -1 : 100).append("</similarity><temperature>").append(shot.temperature)
                            .append("</temperature><temperatureUnit>celsius</temperatureUnit><targetName>")
                            .append(f == null ? "" : f.name).append("</targetName><alarmType>1</alarmType><ptzType>")
                            .append(status.equals("allow") ? 4 : status.equals("reject") ? 8 : 16)
                            .append("</ptzType></item>");
                }
            }
        } else if (cmd.equals("queryFaceName")) {
            String text = childText(c, "text");
            int page = Math.max(1, toInt(childText(c, "page"), 1));
            List<Face> found = new ArrayList<Face>();
            for (Face f : faces) {
                if (f.name.toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                    found.add(f);
                }
            }
            reply.append("<channel>").append(childText(c, "channel")).append("</channel><text>").append(escape(text))
                    .append("</text><page>").append(page).append("</page><more>").append(found.size() > page * 20)
                    .append("</more>");
            for (Face f : found.subList(Math.min(found.size(), (page - 1) * 20), Math.min(found.size(), page * 20))) {
                reply.append("<item id=\"").append(f.id).append("\"><name>").append(escape(f.name))
                        .append("</name><group>").append(escape(remarkOf(f.group))).append("</group></item>");
            }
        } else if (cmd.equals("queryFacePicture") || cmd.equals("queryTargetPicture")) {
            String picId = childText(c, "picId");
            byte[] picture = null;
            for (Snapshot shot : snapshots) {
                picture = shot.picId.equals(picId) ? shot.jpeg : picture;
            }
            Face f = findFace(picId);
            picture = cmd.equals("queryTargetPicture") ? (f == null ? null : f.jpeg) : picture;
            String key = "<key>" + escape(childText(c, "key")) + "</key>";
            if (picture == null) {
                return "!" + 0x20000079 + "<content>" + key + "</content>";
            }
            reply.append(key).append("<picture>").append(Base64.getEncoder().encodeToString(picture)).append("</picture>");
        } else {
            return null;
        }
        return reply.append("</content>").toString();
    }

    private Face findFace(String id) {
        for (Face f : faces) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    private String statusOf(String group) {
        for (String[] g : faceGroups) {
            if (g[0].equals(group)) {
                return g[2];
            }
        }
        return "stranger";
    }

    private String remarkOf(String group) {
        for (String[] g : faceGroups) {
            if (g[0].equals(group)) {
                return g[3];
            }
        }
        return "";
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static long time(SimpleDateFormat format, String text, long fallback) {
        try {
            return text.isEmpty() ? fallback : format.parse(text).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double toDouble(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void switchAlarmOut(int index, boolean on) {
        if (alarmOut[index] != on) {
            alarmOutTime[index] = System.currentTimeMillis();
        }
        alarmOut[index] = on;
    }

    /** The cloud upgrade: check, prepare, start, status polls. */
    private String cloud(String cmd) {
        if (cmd.equals("prepareCloudUpgrade")) {
            upgradePercent = -1;
        } else if (cmd.equals("startCloudUpgrade")) {
            if (newerFirmware == null) {
                return "!" + NO_DATA;
            }
            upgradePercent = 0;
        } else if (cmd.equals("queryCloudUpgradeStatus") && upgradePercent >= 0) {
            upgradePercent = Math.min(100, upgradePercent + 25);
        }
        String status = upgradePercent == 100 ? "DownloadFinish" : upgradePercent >= 0 ? "Downloading"
                : newerFirmware != null ? "newVersion" : "normal";
        String reply = "<content><status>" + status + "</status><currentVersion>" + firmwareVersion + "</currentVersion>"
                + "<newVersion>" + (newerFirmware != null ? newerFirmware : firmwareVersion) + "</newVersion>"
                + "<description>" + (newerFirmware != null ? "Firmware " + newerFirmware : "Up to date")
                + "</description><percent>" + Math.max(upgradePercent, 0) + "</percent></content>";
        if (upgradePercent == 100) {
            // downloaded: the new firmware runs from now on
            firmwareVersion = newerFirmware;
            newerFirmware = null;
            upgradePercent = -1;
        }
        return reply;
    }

    /** The clock format of the time document's date and time formats. */
    private static SimpleDateFormat timeFormat(Element doc) {
        Element format = child(child(doc, "content"), "formatInfo");
        String date = childText(format, "date");
        String pattern = date.equals("month-day-year") ? "MM/dd/yyyy" : date.equals("day-month-year") ? "dd/MM/yyyy"
                : "yyyy/MM/dd";
        pattern += childText(format, "time").equals("12") ? " hh:mm:ss a" : " HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.US);
    }

    private String documentText(String name, String tag, String fallback) {
        Element doc = documents.get(name);
        NodeList nodes = doc == null ? null : doc.getElementsByTagName(tag);
        return nodes == null || nodes.getLength() == 0 ? fallback : nodes.item(0).getTextContent();
    }

    private static void setDocumentText(Element doc, String tag, String text) {
        NodeList nodes = doc.getElementsByTagName(tag);
        if (nodes.getLength() > 0) {
            nodes.item(0).setTextContent(text);
        }
    }

    /**
     * Merges an edit into a stored element: each child is matched by name (and id attribute);
     * attributes are copied, leaves take the edit's text, new children are added.
     */
    private static void merge(Element target, Element edit) {
        NamedNodeMap attributes = edit.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            target.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        boolean leaf = true;
        for (Node n = edit.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            leaf = false;
            Element e = (Element) n;
            Element match = null;
            for (Node m = target.getFirstChild(); m != null && match == null; m = m.getNextSibling()) {
                if (m instanceof Element && m.getNodeName().equals(e.getNodeName())
                        && ((Element) m).getAttribute("id").equals(e.getAttribute("id"))) {
                    match = (Element) m;
                }
            }
            if (match == null) {
                target.appendChild(target.getOwnerDocument().importNode(e, true));
            } else {
                merge(match, e);
            }
        }
        if (leaf && child(target, null) == null) {
            target.setTextContent(edit.getTextContent());
        }
    }

    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** The children of e as text. */
    private static String serialize(Element e) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringBuilder text = new StringBuilder();
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                StringWriter w = new StringWriter();
                t.transform(new DOMSource(n), new StreamResult(w));
                text.append(w);
            }
            return text.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /** The first child element named name (any name for null). */
    private static Element child(Element parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        NodeList nodes = parent == null ? null : parent.getElementsByTagName(name);
        return nodes == null || nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    // ---------------------------------------------------------------- live streams

    /** Opens (stream 0/1) or closes (-1) a stream of a connection; the result code. */
    private int openStream(Session session, int channel, int stream, boolean audio) {
        if (channel < 0 || channel >= channelCount) {
            return 2;
        }
        synchronized (this) {
            Account account = users.get(session.user);
            if (stream >= 0 && (account == null || (account.liveMask & (1L << channel)) == 0)) {
                return 1;
            }
        }
        synchronized (session) {
            int[] open = session.streams.get(Integer.valueOf(channel));
            if (stream < 0) {
                session.streams.remove(Integer.valueOf(channel));
            } else if (open != null && open[0] == stream) {
                open[1] = audio ? 1 : 0;
            } else if (session.streams.size() < 16 || open != null) {
                session.streams.put(Integer.valueOf(channel),
                        new int[] {stream, audio ? 1 : 0, 0, (int) System.currentTimeMillis()});
            } else {
                return 3;
            }
            session.notifyAll();
        }
        return 0;
    }

    /** Sends the frames of a connection's open streams, FPS times a second, until it closes. */
    private void startSender(final Session session) {
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long nextLive = 0;
                    while (!session.socket.isClosed()) {
                        long now = System.currentTimeMillis();
                        List<int[]> due = new ArrayList<int[]>();
                        List<Object[]> played = new ArrayList<Object[]>();
                        boolean backup = false;
                        synchronized (session) {
                            if (session.streams.isEmpty() && session.playbacks.isEmpty()) {
                                session.wait(1000);
                                continue;
                            }
                            if (now >= nextLive) {
                                nextLive = now + 1000 / FPS;
                                for (Map.Entry<Integer, int[]> e : session.streams.entrySet()) {
                                    int[] s = e.getValue();
                                    due.add(new int[] {e.getKey().intValue(), s[0], s[1], s[2]++, s[3]});
                                }
                            }
                            for (java.util.Iterator<Map.Entry<Integer, Playback>> it = session.playbacks.entrySet().iterator(); it.hasNext(); ) {
                                Map.Entry<Integer, Playback> e = it.next();
                                Playback p = e.getValue();
                                backup |= (p.flags & PLAY_BACKUP) != 0;
                                int n = (p.flags & PLAY_BACKUP) != 0 ? WINDOW : now >= p.next ? 1 : 0;
                                for (; n > 0 && p.index < p.frames.length && p.index - p.acked < WINDOW; n--) {
                                    played.add(new Object[] {e.getKey(), p, Long.valueOf(p.frames[p.index++])});
                                    p.next = now + 1000 / FPS;
                                }
                                if (p.index == p.frames.length) {
                                    played.add(new Object[] {e.getKey(), p, null});
                                    it.remove();
                                }
                            }
                        }
                        for (int[] d : due) {
                            if (!stoppedChannels.contains(Integer.valueOf(d[0]))) {
                                sendFrame(session, d[0], d[1], d[2] == 1, d[3], (int) System.currentTimeMillis() - d[4]);
                            }
                        }
                        for (Object[] f : played) {
                            synchronized (session) {
                                // a stream played again or stopped meanwhile: what its earlier run
                                // had left to send is dropped, so none of it follows the answer
                                Playback p = (Playback) f[1];
                                Playback current = session.playbacks.get(f[0]);
                                if (current == p || current == null && p.index == p.frames.length) {
                                    sendPlayback(session, ((Integer) f[0]).intValue(), p, (Long) f[2]);
                                }
                            }
                        }
                        Thread.sleep(backup ? 5 : 40);
                    }
                } catch (IOException | InterruptedException e) {
                    // the connection closed
                }
            }
        }, "RecorderServer stream");
        sender.setDaemon(true);
        sender.start();
    }

    private void sendFrame(Session session, int channel, int stream, boolean audio, int frame, int time)
            throws IOException {
        int width = stream == 0 ? 352 : 176;
        int height = stream == 0 ? 288 : 144;
        byte[] data = gop(channel, width, height)[frame % GOP];
        int subtype = (frame % GOP == 0 ? 1 : 0) | (stream == 1 ? 2 : 0);
        byte[] body = concat(mediaHeader(1, subtype, channel, data.length, width, height, time), data);
        if (faceChannels.contains(Integer.valueOf(channel))) {
            // one face left of the channel's number, a quarter of the picture wide
            ByteBuffer face = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).putInt(1);
            face.putInt(width / 8).putInt(height / 4).putInt(width * 3 / 8).putInt(height * 7 / 12);
            face.putInt(width).putInt(height).putInt(0).putInt(365).putInt(0);
            body = concat(body, face.array());
        }
        session.send(CMD_MEDIA, 0, 0, body);
        if (audio) {
            byte[] pcm = tone();
            session.send(CMD_MEDIA, 0, 0, concat(mediaHeader(2, 0, channel, pcm.length, 0, 0, time), pcm));
        }
    }

    /** One playback frame (at epoch ms time) of a stream, or its end (time null). */
    private void sendPlayback(Session session, int streamId, Playback p, Long time) throws IOException {
        if (time == null) {
            session.send(CMD_PLAYBACK_END, 0, 0, concat(le(p.channel), le(streamId)));
            return;
        }
        int index = (int) (time.longValue() % 1000000000L / (1000 / FPS));
        byte[] data = gop(p.channel, 352, 288)[index % GOP];
        int subtype = (index % GOP == 0 ? 1 : 0) | 4;
        int relative = (int) (time.longValue() - p.start * 1000L);
        session.send(CMD_MEDIA, 0, 0, concat(mediaHeader(1, subtype, streamId, data.length, 352, 288, relative), data));
    }

    /** The days (yyyymmdd, this machine's time zone) with recordings: per channel int channel, int count, the days. */
    private synchronized byte[] recordDays() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        for (int channel = 0; channel < channelCount; channel++) {
            java.util.TreeSet<Integer> days = new java.util.TreeSet<Integer>();
            for (long[] r : findRecordings(channel, 0, Integer.MAX_VALUE, -1)) {
                for (long t = r[0]; t <= r[1] + 86399; t += 86400) {
                    days.add(Integer.valueOf(day.format(new Date(Math.min(t, r[1]) * 1000))));
                }
            }
            out.write(le(channel), 0, 4);
            out.write(le(days.size()), 0, 4);
            for (Integer d : days) {
                out.write(le(d.intValue()), 0, 4);
            }
        }
        return out.toByteArray();
    }

    /** The recordings of channel that overlap [start, end] and have a type of types. */
    private synchronized List<long[]> findRecordings(int channel, long start, long end, int types) {
        List<long[]> found = new ArrayList<long[]>();
        List<long[]> list = recordings.get(Integer.valueOf(channel));
        for (long[] r : list == null ? new ArrayList<long[]>() : list) {
            if (r[1] >= start && r[0] <= end && (r[2] & types) != 0) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * The times (epoch ms) of the frames a playback of [start, end] sends: FPS a second from the
     * first key frame (a key frame every GOP frames of a recording), only the key frames when
     * reversed or asked for, last first when reversed.
     */
    private long[] frameTimes(int channel, long start, long end, int types, int flags) {
        List<Long> times = new ArrayList<Long>();
        boolean keysOnly = (flags & (PLAY_KEY_FRAMES | PLAY_REVERSE)) != 0;
        for (long[] r : findRecordings(channel, start, end, types)) {
            boolean begun = false;
            for (long t = r[0] * 1000; t <= r[1] * 1000 && times.size() < 100000; t += 1000 / FPS) {
                boolean key = t / (1000 / FPS) % GOP == 0;
                begun |= key && t >= start * 1000;
                if (begun && t <= end * 1000 && (key || !keysOnly)) {
                    times.add(Long.valueOf(t));
                }
            }
        }
        if ((flags & PLAY_REVERSE) != 0) {
            java.util.Collections.reverse(times);
        }
        long[] frames = new long[times.size()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = times.get(i).longValue();
        }
        return frames;
    }

    private static byte[] mediaHeader(int type, int subtype, int channel, int length, int width, int height, int time) {
        ByteBuffer h = ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN);
        h.put((byte) type).put((byte) subtype).putShort((short) channel).putInt(length);
        h.putShort((short) width).putShort((short) height).putInt(time).put((byte) FPS);
        return h.array();
    }

    /** 200 ms of a 440 Hz tone, PCM 8 kHz mono 16-bit little-endian. */
    private static byte[] tone() {
        ByteBuffer pcm = ByteBuffer.allocate(1600 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 1600; i++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return pcm.array();
    }

    /** The encoded frames of one group of pictures of a channel: a key frame, then GOP - 1 others. */
    private byte[][] gop(int channel, int width, int height) {
        String key = channel + ":" + width;
        synchronized (gops) {
            byte[][] frames = gops.get(key);
            if (frames == null) {
                frames = new byte[GOP][];
                H264Encoder encoder = H264Encoder.createH264Encoder();
                encoder.setKeyInterval(GOP);
                Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
                for (int i = 0; i < GOP; i++) {
                    draw(picture, channel + 1, i);
                    ByteBuffer out = encoder.encodeFrame(picture, ByteBuffer.allocate(width * height * 3)).getData();
                    frames[i] = new byte[out.remaining()];
                    out.get(frames[i]);
                }
                gops.put(key, frames);
            }
            return frames;
        }
    }

    // 3x5 glyphs of "CH" and the digits, one row per 3 bits
    private static final String GLYPHS = "CH0123456789";
    private static final int[][] FONT = {
            {7, 4, 4, 4, 7}, {5, 5, 7, 5, 5}, {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7},
            {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A coloured picture with "CH" and the channel number in white, and a bar that moves with the frame. */
    private static void draw(Picture picture, int channel, int frame) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        byte[] y = picture.getPlaneData(0);
        Arrays.fill(y, (byte) (60 - 128));
        Arrays.fill(picture.getPlaneData(1), (byte) (64 + 40 * (channel % 4) - 128));
        Arrays.fill(picture.getPlaneData(2), (byte) (192 - 30 * (channel % 5) - 128));
        String text = "CH" + channel;
        int scale = Math.min(height / 12, width / (4 * text.length() + 1));
        int left = (width - text.length() * 4 * scale) / 2;
        int top = (height - 5 * scale) / 2;
        for (int g = 0; g < text.length(); g++) {
            int[] glyph = FONT[GLYPHS.indexOf(text.charAt(g))];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] & (4 >> col)) != 0) {
                        fill(y, width, left + (4 * g + col) * scale, top + row * scale, scale, scale, 235);
                    }
                }
            }
        }
        int bar = width / GOP;
        fill(y, width, 0, height - scale, width, scale, 16);
        fill(y, width, frame * bar, height - scale, bar, scale, 235);
    }

    private static void fill(byte[] plane, int stride, int x, int y, int w, int h, int luma) {
        for (int row = y; row < y + h; row++) {
            Arrays.fill(plane, row * stride + x, row * stride + x + w, (byte) (luma - 128));
        }
    }

    // ---------------------------------------------------------------- bytes

    private static String text(byte[] field) {
        int end = 0;
        while (end < field.length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    /** text as UTF-8, cut or zero-padded to size bytes. */
    private static byte[] fixed(String text, int size) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), size);
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
