package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the push servers the app talks to (the maker's directory, TPNS and GPNS servers).
 * One TCP port on 127.0.0.1 serves all three roles. It keeps what it is sent and answers from
 * that; a test tells it to push alarm and ad frames.
 *
 * <h3>Wire format</h3>
 * Every message in both directions is one frame, as TcpSender, PushTaskPool and PushSocketClient
 * write and read it:
 * <pre>
 *   int   magic   0x38383838 ("8888", the same in either byte order)
 *   int   length  little-endian (ByteConverter.convertInt over DataOutputStream) = body bytes + 1
 *   byte[] body   UTF-8 XML, followed by one 0 byte (counted in length)
 * </pre>
 * A frame with length 0 and no body is a heartbeat. Replies carry {@code <ResponseCode>0</ResponseCode>}
 * with no padding (the client parses it with Integer.parseInt); the client's handlers match element
 * names anywhere in the document.
 *
 * <h3>One-shot requests</h3> (one frame in, one frame out, then the client closes), by MsgType:
 * <ul>
 * <li>GetTPNSServiceByApp (directory, code 256; AppIDStr, AppUserToken, DevList/DevInfo/DevSN):
 *   ResponseCode, ServiceInfos/ServiceInfo{Protocol, Address, Port, DevSN*} naming this server and
 *   the devices asked for, and GetServiceInfoInterval, CheckServiceInfoInterval,
 *   PowerOffSendTokenInterval (seconds, non-zero).</li>
 * <li>GetGPNSService (259): ResponseCode, Address, Port of the kept-open socket (this server).</li>
 * <li>SendTPNSAppToken (257; TokenInfo, PushDevs/PushDev{DevSN, DevName}): registers the devices.</li>
 * <li>SendAllDevPushCfg (258; DevPushCfgs/DevPushCfg{DevSN, DevName, PushEnable, PushTrigger,
 *   DevPushMsgCfgs}): replaces every device's push settings.</li>
 * <li>SendDevPushCfg (260; same block for one device): replaces that device's settings.</li>
 * <li>GetDevPushStatus (263; PushDevs/DevSN*): ResponseCode and DevPushStatuses/DevPushStatus{DevSN,
 *   PushStatus Y|N|U} per device asked for (Y for a registered device unless a test set another).</li>
 * <li>SendAppPushTypeCfg (261; AppPushTypeCfg{PushType, PushToken}), SendAppPushNotifyCfg: kept.</li>
 * <li>GetOfflineMsg (262, "fcm" mode only): Results{ResponseCode, LastDevPushMsgServerTime,
 *   DevPushMsgs} with no stored messages.</li>
 * </ul>
 * Every reply is a {@code <Response>} with MsgType and {@code <Results>}.
 *
 * <h3>The kept-open socket (GPNS)</h3>
 * The client connects and sends RegToGPNS (TokenInfo); the server answers with MsgType RegToGPNS,
 * ResponseCode 0 and KeepAliveInterval (seconds), keeps the socket, answers each heartbeat with a
 * heartbeat, and records the client's SendGPNSPushMsg acknowledgements (MsgID). On request it sends
 * Request/MsgType SendGPNSPushMsg frames whose PushMsg carries PushMsgType DevAlarm (MsgID,
 * PushMsgSubType, PushMsgDes, PushMsgTime "yyyy-MM-dd HH:mm:ss" UTC, DevSN, DevName, ChannelID,
 * ChannelName, RelationVideoChannels/ChannelID*, PushTrigger, IsOfflineMsg, Sound) or ADMsg (MsgID,
 * Title, Msg, MsgContent JSON).
 *
 * <h3>Reaching it</h3>
 * The app dials PushMessageUtils.serverHost ("push.example") on PushMessageUtils.serverPort (7010).
 * stubs/hosts maps the host name to 127.0.0.1 (surefire passes -Djdk.net.hosts.file=stubs/hosts).
 * The port: either start this server on 7010 ({@code new PushServer(7010)}), or start it on a free
 * port ({@code new PushServer(0)}) and point the app at it through the setting the app already
 * reads at start, SDNSAddress/SDNSPort in LocalConfig.properties (DeviceListStore.loadLocalConfig),
 * or PushMessageUtils.serverPort, which that setting fills.
 */
public class PushServer {

    public static final int MAGIC = 0x38383838;

    private final ServerSocket serverSocket;
    private volatile boolean running = true;

    // what the server tells the client
    private volatile String address = "127.0.0.1";
    private volatile int getServiceInfoInterval = 5;
    private volatile int checkServiceInfoInterval = 600;
    private volatile int powerOffSendTokenInterval = 3600;
    private volatile int keepAliveInterval = 60;

    // what the server was sent
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, String> devices = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> pushConfigs = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> pushStatus = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<String> acks = new CopyOnWriteArrayList<String>();
    private final List<Socket> gpnsClients = new CopyOnWriteArrayList<Socket>();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final AtomicInteger msgSeq = new AtomicInteger();
    private volatile String appId = "";
    private volatile String appUserToken = "";
    private volatile String pushType = "";
    private volatile String pushToken = "";

    /** Listens on 127.0.0.1; port 0 picks a free port. */
    public PushServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "PushServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : gpnsClients) {
            closeQuietly(s);
        }
        gpnsClients.clear();
    }

    // ---- settings -------------------------------------------------------------------------

    /** The address handed out for the TPNS and GPNS roles (default 127.0.0.1). */
    public void setAddress(String address) {
        this.address = address;
    }

    /** Seconds; the client retries failed requests after GetServiceInfoInterval. */
    public void setIntervals(int getServiceInfo, int checkServiceInfo, int powerOffSendToken, int keepAlive) {
        getServiceInfoInterval = getServiceInfo;
        checkServiceInfoInterval = checkServiceInfo;
        powerOffSendTokenInterval = powerOffSendToken;
        keepAliveInterval = keepAlive;
    }

    /** The push state GetDevPushStatus reports for a device: "Y", "N" or "U". */
    public void setDevicePushStatus(String devSN, String status) {
        pushStatus.put(devSN, status);
    }

    // ---- what was sent (for tests) --------------------------------------------------------

    /** Every request body received, in order (one-shot requests and GPNS frames). */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /** The MsgType of every request received, in order. */
    public List<String> getMsgTypes() {
        List<String> types = new ArrayList<String>();
        for (String r : requests) {
            types.add(tag(r, "MsgType"));
        }
        return types;
    }

    /** Devices registered by SendTPNSAppToken: DevSN to DevName. */
    public Map<String, String> getDevices() {
        synchronized (devices) {
            return new LinkedHashMap<String, String>(devices);
        }
    }

    /** Push settings per device, DevSN to its DevPushCfg element, from SendAllDevPushCfg/SendDevPushCfg. */
    public Map<String, String> getPushConfigs() {
        synchronized (pushConfigs) {
            return new LinkedHashMap<String, String>(pushConfigs);
        }
    }

    /** One device's DevPushCfg element, or null. */
    public String getPushConfig(String devSN) {
        return pushConfigs.get(devSN);
    }

    /** The MsgIDs the client acknowledged with SendGPNSPushMsg. */
    public List<String> getAcks() {
        return new ArrayList<String>(acks);
    }

    public int getHeartbeatCount() {
        return heartbeats.get();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppUserToken() {
        return appUserToken;
    }

    public String getPushType() {
        return pushType;
    }

    public String getPushToken() {
        return pushToken;
    }

    public boolean hasClient() {
        return !gpnsClients.isEmpty();
    }

    /** Waits until a client holds the kept-open socket; false after timeoutMillis. */
    public boolean waitForClient(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (gpnsClients.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    // ---- pushing to the client -------------------------------------------------------------

    /**
     * Sends a device alarm to every connected client and returns its MsgID. time is
     * "yyyy-MM-dd HH:mm:ss" (UTC), null for now. relationChannels are the RelationVideoChannels
     * entries (channel ids, or for FaceMatch, VehiclePlateMatch, temperature, mask and
     * expiredAlarmMsg the data those kinds carry there).
     */
    public String sendDevAlarm(String devSN, String devName, String subType, String channelId, String channelName,
                               String time, List<String> relationChannels) throws IOException {
        String msgId = "standin-" + msgSeq.incrementAndGet();
        if (time == null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = f.format(new Date());
        }
        StringBuilder rel = new StringBuilder();
        if (relationChannels != null) {
            for (String c : relationChannels) {
                rel.append("<ChannelID>").append(escape(c)).append("</ChannelID>");
            }
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Request><MsgType>SendGPNSPushMsg</MsgType><Params><PushMsg>"
                + "<MsgID>" + msgId + "</MsgID>"
                + "<PushMsgType>DevAlarm</PushMsgType>"
                + "<PushMsgSubType>" + escape(subType) + "</PushMsgSubType>"
                + "<PushMsgDes>" + escape(subType) + "</PushMsgDes>"
                + "<PushMsgTime>" + time + "</PushMsgTime>"
                + "<DevSN>" + escape(devSN) + "</DevSN>"
                + "<DevName>" + escape(devName) + "</DevName>"
                + "<ChannelID>" + escape(channelId == null ? "" : channelId) + "</ChannelID>"
                + "<ChannelName>" + escape(channelName == null ? "" : channelName) + "</ChannelName>"
                + "<RelationVideoChannels>" + rel + "</RelationVideoChannels>"
                + "<PushTrigger>LP</PushTrigger>"
                + "<IsOfflineMsg>N</IsOfflineMsg>"
                + "<Sound>default</Sound>"
                + "</PushMsg></Params></Request>";
        sendFrame(xml);
        return msgId;
    }

    /** Sends an ad message (PushMsgType ADMsg) with the given MsgContent JSON; returns its MsgID. */
    public String sendAdMessage(String title, String msg, String contentJson) throws IOException {
        String msgId = "standin-" + msgSeq.incrementAndGet();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Request><MsgType>SendGPNSPushMsg</MsgType><Params><PushMsg>"
                + "<MsgID>" + msgId + "</MsgID>"
                + "<PushMsgType>ADMsg</PushMsgType>"
                + "<PushMsgSubType>ad</PushMsgSubType>"
                + "<AppIDStr>" + escape(appId) + "</AppIDStr>"
                + "<AppUserToken>" + escape(appUserToken) + "</AppUserToken>"
                + "<Title>" + escape(title) + "</Title>"
                + "<Msg>" + escape(msg) + "</Msg>"
                + "<MsgContent>" + escape(contentJson) + "</MsgContent>"
                + "</PushMsg></Params></Request>";
        sendFrame(xml);
        return msgId;
    }

    /** Sends one XML frame to every client on the kept-open socket. */
    public void sendFrame(String xml) throws IOException {
        if (gpnsClients.isEmpty()) {
            throw new IOException("no push client connected");
        }
        byte[] frame = frame(xml);
        for (Socket s : gpnsClients) {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(frame);
                out.flush();
            }
        }
    }

    // ---- framing --------------------------------------------------------------------------

    static byte[] frame(String xml) {
        byte[] body = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
        int length = xml == null ? 0 : body.length + 1;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeIntLE(bos, MAGIC);
        writeIntLE(bos, length);
        if (xml != null) {
            bos.write(body, 0, body.length);
            bos.write(0);
        }
        return bos.toByteArray();
    }

    private static void writeIntLE(ByteArrayOutputStream bos, int v) {
        bos.write(v & 0xff);
        bos.write((v >>> 8) & 0xff);
        bos.write((v >>> 16) & 0xff);
        bos.write((v >>> 24) & 0xff);
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
    }

    /** Reads one frame; "" for a heartbeat, null at end of stream. */
    private static String readFrame(DataInputStream in) throws IOException {
        int magic;
        try {
            magic = readIntLE(in);
        } catch (EOFException e) {
            return null;
        }
        if (magic != MAGIC) {
            throw new IOException("bad magic " + Integer.toHexString(magic));
        }
        int length = readIntLE(in);
        if (length == 0) {
            return "";
        }
        if (length < 0 || length > 16 * 1024 * 1024) {
            throw new IOException("bad length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        int n = body.length;
        while (n > 0 && body[n - 1] == 0) {
            n--;
        }
        return new String(body, 0, n, StandardCharsets.UTF_8);
    }

    // ---- serving --------------------------------------------------------------------------

    private void acceptLoop() {
        while (running) {
            final Socket s;
            try {
                s = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(s);
                }
            }, "PushServer-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String first = readFrame(in);
            if (first == null) {
                return;
            }
            if (first.isEmpty()) {
                heartbeats.incrementAndGet();
                return;
            }
            requests.add(first);
            String type = tag(first, "MsgType");
            if ("RegToGPNS".equals(type)) {
                serveGpns(s, in, first);
                return;
            }
            String reply = handle(type, first);
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(frame(reply));
                out.flush();
            }
            // the client reads its reply and closes; drain until it does
            InputStream raw = s.getInputStream();
            byte[] buf = new byte[256];
            while (raw.read(buf) != -1) {
                // nothing more is expected on a one-shot connection
            }
        } catch (IOException ignored) {
        } finally {
            gpnsClients.remove(s);
            closeQuietly(s);
        }
    }

    private void serveGpns(Socket s, DataInputStream in, String reg) throws IOException {
        takeToken(reg);
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Response><MsgType>RegToGPNS</MsgType><Results>"
                + "<ResponseCode>0</ResponseCode><KeepAliveInterval>" + keepAliveInterval + "</KeepAliveInterval>"
                + "</Results></Response>";
        synchronized (s) {
            s.getOutputStream().write(frame(reply));
            s.getOutputStream().flush();
        }
        gpnsClients.add(s);
        while (running) {
            String msg = readFrame(in);
            if (msg == null) {
                return;
            }
            if (msg.isEmpty()) {
                heartbeats.incrementAndGet();
                synchronized (s) {
                    s.getOutputStream().write(frame(null));
                    s.getOutputStream().flush();
                }
                continue;
            }
            requests.add(msg);
            if ("SendGPNSPushMsg".equals(tag(msg, "MsgType"))) {
                acks.add(tag(msg, "MsgID"));
            }
        }
    }

    private String handle(String type, String xml) {
        takeToken(xml);
        StringBuilder results = new StringBuilder();
        if ("GetTPNSServiceByApp".equals(type)) {
            StringBuilder sns = new StringBuilder();
            for (String sn : all(xml, "DevSN")) {
                sns.append("<DevSN>").append(escape(sn)).append("</DevSN>");
            }
            results.append("<ServiceInfos><ServiceInfo><Protocol>TCP</Protocol><Address>").append(address)
                    .append("</Address><Port>").append(getPort()).append("</Port>").append(sns)
                    .append("</ServiceInfo></ServiceInfos>")
                    .append("<GetServiceInfoInterval>").append(getServiceInfoInterval).append("</GetServiceInfoInterval>")
                    .append("<CheckServiceInfoInterval>").append(checkServiceInfoInterval).append("</CheckServiceInfoInterval>")
                    .append("<PowerOffSendTokenInterval>").append(powerOffSendTokenInterval).append("</PowerOffSendTokenInterval>");
        } else if ("GetGPNSService".equals(type)) {
            results.append("<Protocol>TCP</Protocol><Address>").append(address).append("</Address><Port>")
                    .append(getPort()).append("</Port>");
        } else if ("SendTPNSAppToken".equals(type)) {
            synchronized (devices) {
                devices.clear();
                for (String dev : all(xml, "PushDev")) {
                    devices.put(unescape(tag(dev, "DevSN")), unescape(tag(dev, "DevName")));
                }
            }
        } else if ("SendAllDevPushCfg".equals(type)) {
            synchronized (pushConfigs) {
                pushConfigs.clear();
                for (String cfg : all(xml, "DevPushCfg")) {
                    pushConfigs.put(tag(cfg, "DevSN"), "<DevPushCfg>" + cfg + "</DevPushCfg>");
                }
            }
        } else if ("SendDevPushCfg".equals(type)) {
            for (String cfg : all(xml, "DevPushCfg")) {
                pushConfigs.put(tag(cfg, "DevSN"), "<DevPushCfg>" + cfg + "</DevPushCfg>");
            }
        } else if ("GetDevPushStatus".equals(type)) {
            results.append("<DevPushStatuses>");
            for (String sn : all(xml, "DevSN")) {
                String status = pushStatus.get(sn);
                if (status == null) {
                    status = isRegistered(sn) ? "Y" : "U";
                }
                results.append("<DevPushStatus><DevSN>").append(escape(sn)).append("</DevSN><PushStatus>")
                        .append(status).append("</PushStatus></DevPushStatus>");
            }
            results.append("</DevPushStatuses>");
        } else if ("SendAppPushTypeCfg".equals(type)) {
            pushType = tag(xml, "PushType");
            pushToken = tag(xml, "PushToken");
        } else if ("SendAppPushNotifyCfg".equals(type)) {
            // the notification sound setting is only kept in the request log
        } else if ("GetOfflineMsg".equals(type)) {
            results.append("<LastDevPushMsgServerTime>").append(tag(xml, "LastDevPushMsgServerTime"))
                    .append("</LastDevPushMsgServerTime><DevPushMsgs></DevPushMsgs>");
        } else {
            return response(type, "<ResponseCode>1</ResponseCode>");
        }
        return response(type, "<ResponseCode>0</ResponseCode>" + results);
    }

    private boolean isRegistered(String sn) {
        synchronized (devices) {
            for (String key : devices.keySet()) {
                if (key.replace("-", "").equals(sn)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void takeToken(String xml) {
        String id = tag(xml, "AppIDStr");
        if (!id.isEmpty()) {
            appId = id;
        }
        String token = tag(xml, "AppUserToken");
        if (!token.isEmpty()) {
            appUserToken = token;
        }
    }

    private static String response(String type, String results) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Response><MsgType>" + type + "</MsgType><Results>"
                + results + "</Results></Response>";
    }

    // ---- small XML helpers (the messages are flat enough for this) --------------------------

    /** Text of the first element with that name, "" if none. */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** Contents of every element with that name, in order. */
    static List<String> all(String xml, String name) {
        List<String> list = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            list.add(m.group(1));
        }
        return list;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
