/*
 * Keeps a long-lived TCP connection to a push message server and turns the XML packets it receives
 * into listener callbacks. Control starts in requestService, which queues a service lookup on the
 * PushTaskPool. onTaskResult parses the reply, and connect then opens the socket, starts the
 * reader thread and sends the RegToGPNS registration. The reader frames incoming bytes by
 * PacketHeader, parses each body with one shared SAX parser guarded by readLock, and answers
 * DevAlarm pushes, while onHeartbeat sends empty frames and forces a new lookup after three checks
 * with no data. Other requests leave as queued pool tasks or direct TcpSender messages, whose
 * outcomes return through onTaskResult, onData and onEvent, and the socketClient flag set by
 * setPushType decides which of these paths run.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * the push message socket client
 */
public class PushSocketClient implements EventListener, PushTaskPool.TaskResultListener {

    /**
     * Byte size of the frame header that precedes every body; the reader needs at least this many
     * unparsed bytes before it can read a header.
     */
    private static final int HEADER_LENGTH = PacketHeader.headerSize();
    private PushSocketListener listener = null;
    private ConnectionConfig config = null;
    private String appId = "";
    private String singleId = "";

    private Socket socket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;
    private PushTaskPool connection = null;
    private TcpSender httpManager = null;
    private SAXParser parser = null;
    /**
     * Serialises use of the single shared parser between the reader thread and the pool and sender
     * callback threads, because a SAXParser instance must not parse on two threads at once.
     */
    private ReentrantLock readLock = new ReentrantLock();
    /**
     * Guards copying and replacing config.devices, so updateDevices takes its snapshot and
     * sendDevices swaps the list without interleaving.
     */
    private ReentrantLock devLock = new ReentrantLock();
    /**
     * Set true by the reader thread when it starts and false by closeSocket; the reader loop runs
     * only while it is true, and afterwards the reader checks it again to decide whether to
     * reconnect on its own.
     */
    private boolean running = false;
    /**
     * True until the reader thread finishes; closeSocket polls it to give the reader a short
     * chance to stop before the socket is closed.
     */
    private boolean readerActive = true;
    /**
     * Receive buffer: bytes are appended at bufIndex, complete frames are consumed by advancing
     * lastIndex, and the unparsed tail is moved to the front once a read reaches the end.
     */
    private byte[] buffer = new byte[102400];
    private Timer heartTimer = null;
    private TimerTask heartTask = null;
    /**
     * Counts reads that returned data since the last heartbeat check; onHeartbeat treats any
     * nonzero value as proof the link is alive and resets it.
     */
    private int heartbeatCount = 0;
    /**
     * Consecutive heartbeat checks that saw no received data; requestService resets it so each new
     * connection starts with a clean count.
     */
    private int missedHeartbeats = 0;
    /**
     * True unless setPushType chose "fcm"; while true, sendSoundConfig and sendLastDevPushTime
     * return at once, and while false, requestService and onHeartbeat do nothing.
     */
    private boolean socketClient = true;

    /**
     * Copies tags and devices into new lists, so the clears in stop never touch the caller's
     * lists; a null list makes addAll throw. Nothing connects until start2 is called.
     */
    public PushSocketClient(String appId, String singleId, String address, int port, long reconnectInterval, List<String> tags,
                            List<PushMessageUtils.PushKeyValue> devices, PushSocketListener listener) {
        if (null == this.appId || singleId == null) {
            throw new NullPointerException("appId is null or singleId is null");
        }

        config = new ConnectionConfig();
        config.host = address;
        config.port = port;
        config.retryInterval = reconnectInterval;
        config.tags = new ArrayList<String>();
        config.tags.addAll(tags);
        config.devices = new ArrayList<PushMessageUtils.PushKeyValue>();
        config.devices.addAll(devices);
        this.appId = appId;
        this.singleId = singleId;
        connection = new PushTaskPool(this);
        httpManager = TcpSender.getInstance();
        this.listener = listener;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The push handlers match element names by localName, which only a namespace-aware parser
        // fills.
        spf.setNamespaceAware(true);

        // If creation fails, parser stays null; each later parse call then throws, and every
        // caller catches that and carries on.
        try {
            parser = spf.newSAXParser();
        } catch (Exception e) {
            e.printStackTrace();
        }

        log("Init PushMessage Socket! single ID = " + singleId + ",app ID = " + appId);
    }

    /**
     * Prefixes every line with this client's host and port, so lines from clients on different
     * servers differ.
     */
    private void log(String s) {
        LogFacade.info("PushMessageSocket " + config.host + ":" + config.port + " " + s);
    }

    /**
     * Exact, case-sensitive match against the configured tags; a null argument gives false and
     * null entries are skipped.
     */
    public boolean containsTag(String tag) {
        if (null == tag) {
            return false;
        }

        for (String s: config.tags) {
            if (null == s) {
                continue;
            }

            if (s.equals(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Joins host and port with a colon, the same form used inside the state file names below.
     */
    public String getAddress() {
        return config.host + ":" + config.port;
    }

    /**
     * Begins the connection cycle with an immediate lookup; in the non-socket mode requestService
     * returns and nothing is sent.
     */
    public void start2() {
        requestService(0);
    }

    /**
     * Closes the socket and timers first, then empties the tag and device lists and stops the task
     * pool.
     */
    public void stop() {
        log("Stop");
        closeSocket();
        config.tags.clear();
        config.devices.clear();

        if (null != connection) {
            connection.stop();
        }
    }

    /**
     *
     * @param delay        milliseconds delay
     */
    private void requestService(long delay) {
        // In the non-socket mode no lookup is queued, so neither start2 nor a reconnect opens a
        // socket.
        if (!socketClient) return;
        // Resets the miss count so a fresh connection gets three full heartbeat checks before
        // onHeartbeat tears it down.
        missedHeartbeats = 0;
        String str = AppConfig.format("<Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo></Params></Request>",
                "GetGPNSService", appId, singleId);
        String payload = xmlHeader() + str;

        if (null != connection) {
            // Task type 259 marks a service lookup; on success onTaskResult passes its reply to
            // handleServiceResponse, which calls connect, so the socket is opened on that callback
            // thread rather than here.
            connection.enqueueTask(259, config.host, config.port, payload, delay);
        }
    }

    /**
     * Connects with a 20 second timeout, wraps both streams, starts the reader and only then
     * registers, so the RegToGPNS reply is read by that reader; any failure is printed and no
     * retry is scheduled here.
     */
    private void connect(String serverIp, int serverPort) {
        try {
            LogFacade.info("operation--->StartConnectGPNS-server:" + serverIp);
            // connect to the push message server
            InetSocketAddress addr = new InetSocketAddress(serverIp, serverPort);
            socket = new Socket();
            socket.connect(addr, 20000);
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            // The thread name carries host and port, which tells reader threads of different
            // clients apart in thread dumps.
            new Thread(readerRunnable, "PushSocketThread--->" + config.host + ":" + config.port).start();
            registerService(serverIp, serverPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the RegToGPNS request over the live socket; the reader recognises the reply by its
     * MsgType and hands it to handleRegisterResponse.
     */
    private void registerService(String serverIp, int serverPort) {
        LogFacade.info("operation--->RegisterGPNSService");
        //after connect success
        //send the register message
        String str;
        StringBuilder strBuf = new StringBuilder();
        str = AppConfig.format("<Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo></Params></Request>",
                "RegToGPNS", appId, singleId);
        strBuf.append(xmlHeader());
        strBuf.append(str);

        try {
            sendPacket(strBuf.toString().getBytes("UTF-8"), strBuf.length());
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }
    }

    /**
     * handle register result
     *
     * @param body
     * @param off
     * @param len
     */
    private void handleRegisterResponse(byte[] body, int off, int len) {
        //返回的是KeepAliveHandler的消息
        KeepAliveHandler handler = new KeepAliveHandler();
        // Parses the registration reply with KeepAliveHandler under readLock; a zero responseCode
        // reports the keep-alive interval to the listener, any other code closes the socket and
        // queues a new lookup after retryInterval.
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(body, off, len);

            readLock.lock();
            parser.parse(bais, handler);
            readLock.unlock();
            bais.close();
        } catch (Exception e) {
            //解析错误
            e.printStackTrace();

            // The exception can come from parse while the lock is still held, so it is released
            // here when isLocked reports it held.
            if (readLock.isLocked()) {
                readLock.unlock();
            }
        }
        // A nonzero code means the server refused registration; reconnect closes the socket and
        // asks for a fresh server address after the retry delay.
        if (handler.responseCode != 0) {
            //if register error close the connection
            reconnect();


        } else {
            log("接收到GPNS注册回复消息");
            // Converts the interval from seconds to milliseconds, so a value of 60 is passed on as
            // 60000; onIdle itself ignores it.
            onIdle(handler.keepAliveInterval * 1000);

            if (listener != null) {
                listener.onRegisterDelay(handler.keepAliveInterval * 1000);
            }
        }
    }

    /**
     * Closing first stops the reader and cancels timers before the delayed lookup is queued, so
     * the old socket is gone when the new one opens.
     */
    private void reconnect() {
        closeSocket();
        requestService(config.retryInterval);
    }

    /**
     * Send XML packet to the server
     *
     * @param xmlBuffer XML packet buffer
     * @param length    XML packet size
     */
    private void sendPacket(byte[] xmlBuffer, int length) {
        // A frame is the header, the body and one trailing zero byte, assembled in memory and sent
        // with a single write and flush; when output is null (no connection) nothing is sent, and
        // an IOException is only printed.
        if (output != null) {
            PacketHeader pack = new PacketHeader();
            pack.magic = 943208504;
            // Zero stays zero and marks a heartbeat frame that the reader skips; otherwise one is
            // added for the trailing zero, so a 100-byte body goes out with length 101 and the
            // reader parses pack.length - 1 bytes.
            pack.length = length == 0 ? length : length + 1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(baos);

            try {
                das.write(pack.toBytes(), 0, PacketHeader.headerSize());

                // With a null buffer, as onHeartbeat passes, only the header goes out.
                if (xmlBuffer != null) {
                    das.write(xmlBuffer);
                    das.writeByte(0);
                }
                output.write(baos.toByteArray(), 0, baos.size());
                output.flush();
                das.close();
                baos.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * SendGPNSPushMsg
     *
     * @param msgId       message id
     * @param responseCode
     */
    public void sendPushResponse(String msgId, int responseCode, String pushMsgType) {
        // Acknowledges a received push by its message id; the reader calls this with code 0 after
        // each DevAlarm, and it is dropped when no socket is open because sendPacket needs output.
        String str = AppConfig.format("<Response><MsgType>%s</MsgType><MsgID>%s</MsgID><Results><ResponseCode>%d</ResponseCode><PushMsgType>%s</PushMsgType></Results></Response>",
                "SendGPNSPushMsg", msgId, Integer.valueOf(responseCode), pushMsgType);
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(xmlHeader());
        strBuf.append(str);

        try {
            sendPacket(strBuf.toString().getBytes("UTF-8"), strBuf.length());
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }
    }

    /**
     * sends an empty heartbeat packet and reconnects after three checks without received data
     */
    public void onHeartbeat() {
        // The empty frame is sent before the check, and sendPacket skips it when no socket is
        // open. Trace: data arrives, then three checks see none; the third raises missedHeartbeats
        // to 3, so the socket is closed and an immediate lookup is queued.
        if (!socketClient) return;
        sendPacket((byte[]) null, 0);

        if (heartbeatCount > 0) {
            missedHeartbeats = 0;
            heartbeatCount = 0;
        } else {
            missedHeartbeats++;
            if (missedHeartbeats >= 3 && heartbeatCount == 0) {
                missedHeartbeats = 0;
                heartbeatCount = 0;
                closeSocket();
                requestService(0);
            }
        }
    }

    /**
     * Null checks make repeated calls harmless; both fields are cleared so a later call does
     * nothing.
     */
    private void cancelTimers() {
        if (null != heartTimer) {
            heartTimer.cancel();
            heartTimer = null;
        }

        if (null != heartTask) {
            heartTask.cancel();
            heartTask = null;
        }
    }

    /**
     * Sets running false to ask the reader to stop, waits briefly for readerActive to fall, then
     * shuts down both directions and closes streams and socket; a reader blocked in read does not
     * see the flag, and it ends when the closed socket makes that read throw.
     */
    private void closeSocket() {
        cancelTimers();
        int ms = 0;
        running = false;

        // Each pass sleeps 1 ms, so the wait gives up after 51 passes, about 50 ms, whether or not
        // the reader has finished.
        while (readerActive) {
            SystemClock.sleep(1);
            ms++;

            if (ms > 50) {
                ms = 0;
                break;
            }
        }

        // The finally block closes and clears the streams even when shutdown throws; a null output
        // makes later sendPacket calls skip, and a null input makes a still-running reader leave
        // its loop.
        if (null != socket) {
            try {
                socket.shutdownInput();
                socket.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != input) {
                        input.close();
                    }

                    if (null != output) {
                        output.close();
                    }

                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null != input) {
                    input = null;
                }

                if (null != output) {
                    output = null;
                }
            }
        }
    }

    /**
     * Reader thread body: bufIndex is where the next read writes and lastIndex is the start of the
     * first unparsed frame. It ends when running turns false, the stream ends, input is null or an
     * exception is thrown.
     */
    private Runnable readerRunnable = new Runnable() {

        @Override
        public void run() {
            // Stays true when the loop ends on end of stream or an exception; only an outside stop
            // or a missing stream clears it.
            boolean bDisconnectSelf = true;
            running = true;
            readerActive = true;
            int bufIndex = 0;
            int lastIndex = 0;

            while (true) {
                if (running) {
                    try {
                        if (null != input) {
                            // Blocks until bytes arrive; returns -1 at end of stream.
                            int n = input.read(buffer, bufIndex, buffer.length - bufIndex);

                            // When a read reaches the end of the buffer, the unparsed tail from
                            // lastIndex is moved to the front. Example: lastIndex 102000 and a
                            // read that fills to 102400 leave bufIndex 400, holding those 400
                            // bytes at index 0, with lastIndex 0.
                            if (bufIndex + n >= buffer.length) {
                                bufIndex = bufIndex + n - lastIndex;
                                byte[] tempBuffer = new byte[bufIndex];
                                System.arraycopy(buffer, lastIndex, tempBuffer, 0, bufIndex);
                                System.arraycopy(tempBuffer, 0, buffer, 0, bufIndex);
                                lastIndex = 0;
                            } else if (n > 0) {
                                bufIndex = bufIndex + n;
                            }

                            // Any read with data counts as life for onHeartbeat, including
                            // header-only heartbeat frames from the server.
                            if (n > 0) {
                                if (listener != null) {
                                    listener.onDataReceived();
                                }

                                // Yes, we have received some data
                                heartbeatCount++;

                                // parse packet
                                while (true) {
                                    // Parses every complete frame now buffered; a partial header
                                    // or body stays in place until more bytes arrive.
                                    int remain = bufIndex - lastIndex;

                                    if (remain < HEADER_LENGTH) {
                                        break;
                                    }

                                    PacketHeader pack = PacketHeader.parse(buffer, lastIndex);

                                    // A zero-length frame is a heartbeat: only its header is
                                    // consumed and parsing continues with the next frame.
                                    if (pack.length == 0) {
                                        lastIndex = lastIndex + HEADER_LENGTH;
                                        log("heart message");
                                        continue;
                                    }

                                    // The body has not fully arrived; wait for the next read.
                                    if (remain < HEADER_LENGTH + pack.length) {
                                        break;
                                    }

                                    // The body is parsed without its trailing zero byte. This
                                    // first pass only pulls out MsgType and PushMsgType, and the
                                    // same stream is then reparsed by a handler chosen from them.
                                    readLock.lock();
                                    log(new String(buffer, HEADER_LENGTH + lastIndex, pack.length - 1, "UTF-8"));
                                    PushMessageUtils.PushResponseHandler pushResHandler = new PushMessageUtils.PushResponseHandler();
                                    ByteArrayInputStream bais = new ByteArrayInputStream(buffer, HEADER_LENGTH + lastIndex, pack.length - 1);
                                    parser.parse(bais, pushResHandler);
                                    readLock.unlock();
                                    String res = pushResHandler.msgType;
                                    LogFacade.info(res);

                                    // The registration reply is parsed again from the same buffer
                                    // slice; the lock was released above, so
                                    // handleRegisterResponse takes it afresh.
                                    if (res.equals("RegToGPNS")) {
                                        log("接收到GPNS注册回复消息");
                                        handleRegisterResponse(buffer, HEADER_LENGTH + lastIndex, pack.length - 1);
                                    }

                                    // Both checks run on each frame, so a frame is tested for a
                                    // push type even after the RegToGPNS branch.
                                    String pushMsgType = pushResHandler.pushMsgType;

                                    if (pushMsgType.equals("DevAlarm")) {
                                        log("接收到报警消息");
                                        PushMessageInfo message = new PushMessageInfo();
                                        readLock.lock();
                                        // reset returns to the offset the stream was created with,
                                        // because a ByteArrayInputStream built from an offset
                                        // marks that offset, so the second parse starts at the
                                        // body's first byte.
                                        bais.reset();
                                        parser.parse(bais, message);
                                        readLock.unlock();

                                        if (listener != null) {
                                            listener.onDevAlarm(message);
                                        }

                                        // sendSoundConfig returns at once while socketClient is
                                        // true, so this request goes out only in the non-socket
                                        // mode.
                                        if (!message.sound.equals(AppConfig.defaultNotifySound)) {
                                            sendSoundConfig(AppConfig.defaultNotifySound);
                                        }

                                        sendPushResponse(message.msgId, 0, message.pushMsgType);
                                    } else if (pushMsgType.equals("ADMsg")) {
                                        PushMessageHandler adMessageHandler = new PushMessageHandler();
                                        readLock.lock();
                                        bais.reset();
                                        parser.parse(bais, adMessageHandler);
                                        readLock.unlock();

                                        if (listener != null) {
                                            listener.onAdMessage(adMessageHandler);
                                        }
                                    }

                                    // Moves past the header and the whole body, trailing zero
                                    // included, to the next frame.
                                    lastIndex = lastIndex + HEADER_LENGTH + pack.length;
                                    bais.close();
                                }
                                // After data, go straight back to read without the idle sleep.
                                continue;
                            } else if (n == -1) {
                                // End of stream leaves bDisconnectSelf true, so the code after the
                                // loop can reconnect.
                                break;
                            }

                            // IO operations without any data, have a rest to save CPU
                            SystemClock.sleep(1);
                            continue;
                        }
                    } catch (Exception e) {
                        log("PushMessageService IOException e.toString = " + e.toString());
                        e.printStackTrace();

                        if (readLock.isLocked()) {
                            try {
                                readLock.unlock();
                            } catch (IllegalMonitorStateException ex1) {
                                ex1.printStackTrace();
                                log("PushMessageService unlock = " + ex1.toString());
                            }
                        }

                        break;
                    }
                }

                // stopped from outside or there is no input stream
                bDisconnectSelf = false;
                break;
            }

            // Lets closeSocket's wait loop finish early.
            readerActive = false;
            log("Stop socket running bDisconnectSelf = " + bDisconnectSelf);

            // 如果不是上层Stop应用的，则说明连接已经岩断开，我们自己主动发送一个断断开，
            // 让service可以重连，重新手动重新请求服务地址
            if (bDisconnectSelf) {
                // Reconnects only when the reader itself saw the link drop and no one stopped it;
                // closeSocket sets running false, then a lookup is queued after retryInterval and
                // the listener is told.
                if (running) {
                    closeSocket();
                    requestService(config.retryInterval);
                    log("socket disconnect and connect sdns");
                    if (listener != null) {
                        listener.onReconnecting();
                    }
                }
            }
        }
    };

    /**
     * Builds the GetTPNSServiceByApp request carrying only the app id; handleServiceResponse sends
     * it to PushMessageUtils.serverHost and serverPort, not to the configured host, when the
     * lookup fails.
     */
    private String buildTpnsRequest() {
        String request = AppConfig.format("<Request><MsgType>%s</MsgType><Params><ServiceName>TPNSService</ServiceName><AppIDStr>%s</AppIDStr></Params></Request>",
                "GetTPNSServiceByApp", appId);
        return xmlHeader() + request;
    }

    //Response that task is finished.
    @Override
    public void onTaskResult(int type, String host, int port, String xml, int result, byte[] buf) {

        // Failed tasks are queued again after retryInterval with buf decoded as the request text;
        // types 260 and 262 are retried only while the reader is running, other types always.
        LogFacade.info(new String(buf) + ",code = " + result);
        if (result != 0) {
            //request task failed
            if (null != connection) {
                try {
                    if (type == 260 || type == 262) {
                        if (running) {
                            connection.enqueueTask(type, host, port, new String(buf, "UTF-8"), config.retryInterval);
                        }
                    } else {
                        connection.enqueueTask(type, host, port, new String(buf, "UTF-8"), config.retryInterval);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // On success, 259 connects via handleServiceResponse, 257 (device upload) triggers
        // sendAllDevPushConfig, 260 is read as a registration reply, 262 carries pushed device
        // messages, and 261 reads the xml argument rather than buf.
        if (type == 259) {
            handleServiceResponse(buf);
        } else if (type == 257) {
            sendAllDevPushConfig();
        } else if (type == 260) {
            handleRegisterResponse(buf, 0, buf.length);
        } else if (type == 262) {
            // Decodes with the platform default charset, unlike the UTF-8 used when requests are
            // sent.
            handleDevPushXml(new String(buf, 0, buf.length));
        } else if (type == 261) {
            if (null == xml) {
                return;
            }

            // Walks Request, Params and AppPushTypeCfg; any missing level returns without saving,
            // while a missing PushType or PushToken is saved as an empty string.
            try {
                SAXReader sr = new SAXReader();
                Document document = sr.read(new StringReader(xml));
                Element root = document.getRootElement();
                if (root == null) {
                    return;
                }

                Element params = root.element("Params");

                if (params == null) {
                    return;
                }

                Element appPushTypeCfg= params.element("AppPushTypeCfg");

                if (appPushTypeCfg == null) {
                    return;
                }

                Element element = appPushTypeCfg.element("PushType");
                String pushType  = "";
                if (null != element) {
                    pushType = element.getStringValue();
                }

                element = appPushTypeCfg.element("PushToken");
                String pushToken  = "";
                if (null != element) {
                    pushToken = element.getStringValue();
                }

                PushTypeConfig pushTypeConfig = new PushTypeConfig();
                // The saved pair is what setPushType compares against, so storing it here makes an
                // identical later call send nothing.
                pushTypeConfig.pushType = pushType == null ? "" : pushType.trim();
                pushTypeConfig.tokenId = pushToken == null ? "" : pushToken.trim();
                savePushType(pushTypeConfig);
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A zero code connects to the address and port from the reply on this callback thread; any
     * other code queues the TPNS lookup through enqueueReplacingTips after retryInterval.
     */
    private void handleServiceResponse(byte[] buf) {
        //服务器回复消息
        ServerConfigHandler handler = new ServerConfigHandler();
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            readLock.lock();
            parser.parse(bais, handler);
            readLock.unlock();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();

            if (readLock.isLocked()) {
                readLock.unlock();
            }
        }

        if (handler.responseCode == 0) {
            connect(handler.address, handler.port);
        } else {
            if (null != connection) {
                connection.enqueueReplacingTips(false, PushMessageUtils.serverHost,
                        PushMessageUtils.serverPort, buildTpnsRequest(),
                        config.retryInterval);
            }
        }
    }

    /**
     * Replaces the tags.
     *
     * @param tags Tag list
     */
    public void setTags(List<String> tags) {
        // Replaces the list contents in place; a null argument leaves the current tags unchanged.
        if (null == config.tags || null == tags) {
            return;
        }

        config.tags.clear();
        config.tags.addAll(tags);
    }

    /**
     * Update devices
     *
     * @param devices       New device list
     * @param futureSeconds Delay before executing the update
     * @param compare       Set if tag matching required
     * @return Whether the tags will be updated. If compare is set and the old tags is the same as the new ones, returns false.
     */
    public synchronized boolean updateDevices(ArrayList<PushMessageUtils.PushKeyValue> devices,
                                              int futureSeconds, boolean compare) {
        // A null list returns false with nothing sent and no tags removed.
        if (null == devices) {
            return false;
        }

        // Snapshot taken under devLock so the comparison sees a consistent list; the method is
        // synchronized, so two updates never interleave.
        ArrayList<PushMessageUtils.PushKeyValue> oldDevices = new ArrayList<PushMessageUtils.PushKeyValue>();
        devLock.lock();
        oldDevices.addAll(config.devices);
        devLock.unlock();
        int cnt = oldDevices.size();

        // compare if the old tags are exactly the same as the new ones
        if (compare && cnt == devices.size()) {
            boolean matched = false;
            boolean matchedAll = true;

            for (PushMessageUtils.PushKeyValue newd : devices) {
                matched = false;

                for (PushMessageUtils.PushKeyValue oldd : oldDevices) {
                    if (newd.getName().equals(oldd.getName()) &&
                            newd.getValue().equals(oldd.getValue())) {
                        matched = true;
                        break;
                    }
                }

                if (matched) {
                    continue;
                } else {
                    matchedAll = false;
                    break;
                }
            }

            if (matchedAll) {
                return false;
            }
        }

        // futureSeconds is passed on as the queue delay, and sendDevices replaces config.devices
        // before queuing.
        sendDevices(config.host, config.port, devices, futureSeconds);

        // we need to remove non-existing tags
        for (int i = config.tags.size() - 1; i >= 0; i--) {
            String tag = config.tags.get(i);
            boolean exists = false;

            for (PushMessageUtils.PushKeyValue d : devices) {
                if (tag.equals(d.getName())) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                config.tags.remove(i);
            }
        }

        return true;
    }

    /**
     * 发送设备列表给服务器
     *
     * @param devices 设备列表
     */
    private void sendDevices(String host, int port, ArrayList<PushMessageUtils.PushKeyValue> devices, int futureSeconds) {
        // Stores the new list under devLock, then builds one PushDev entry per device with only
        // the value escaped, and queues it as task 257; when that succeeds, onTaskResult sends the
        // full push configuration.
        if (null == devices) {
            return;
        }

        devLock.lock();
        config.devices.clear();
        config.devices.addAll(devices);
        devLock.unlock();

        StringBuilder strBuff = new StringBuilder();
        int cnt = devices.size();

        for (int i = 0; i < cnt; i++) {
            strBuff.append(AppConfig.format("<PushDev><DevSN>%s</DevSN><DevName>%s</DevName></PushDev>", devices.get(i).getName(),
                    PushMessageUtils.escapeXml(devices.get(i).getValue())));
        }

        String str = AppConfig.format("<Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo><PushDevs>%s</PushDevs></Params></Request>",
                "SendTPNSAppToken", appId, singleId, strBuff.toString());
        log("SendAppToken message = " + str);
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(xmlHeader());
        strBuf.append(str);
        log("SendAppToken request = " + str);

        if (null != connection) {
            connection.enqueueTask(257, host, port, strBuf.toString(), futureSeconds);
        }
    }

    /**
     * Builds the configuration XML from the device manager's saved push config and sends it as
     * SendAllDevPushCfg.
     */
    private void sendAllDevPushConfig() {
        String message = PushConfigManager.buildPushConfigXml(AppConfig.deviceManager.loadPushConfig(true), null);
        // Logs the size in bytes under the platform default charset before the message.
        log(message.getBytes().length + " message = " + message);
        sendAllConfigMessage(message);
    }

    /**
     * 发送通知配置消息
     */
    private void sendAllConfigMessage(String content) {
        // The content goes into Params unescaped, so it must already be well-formed XML; task 258
        // is queued with no delay.
        String str = AppConfig.format("<Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo>%s</Params></Request>",
                "SendAllDevPushCfg", appId, singleId, content);
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(xmlHeader());
        strBuf.append(str);
        log("SendAllConfigMessage request = " + str);

        if (null != connection) {
            connection.enqueueTask(258, config.host,
                    config.port, strBuf.toString(), 0);
        }
    }

    /**
     * 发送通知配置消息
     */
    public void sendDevPushConfig(String config) {
            // Pauses the task pool, then sends SendDevPushCfg straight through TcpSender as type
            // 260; onData or onEvent for 260 unpause the pool and report 0 or -1. The parameter
            // hides the config field, hence this.config below.
            if (null != connection) {
                connection.setPaused(true);
            }
        String str = AppConfig.format("<Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo>%s</Params></Request>",
                "SendDevPushCfg", appId, singleId, config);
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(xmlHeader());
        strBuf.append(str);
        try {
            httpManager.sendTcpMessage(260, this.config.host,
                    this.config.port, strBuf.toString().getBytes("UTF-8"), 0, this, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询指定设备通知状态
     */
    public void queryDevPushStatus(ArrayList<String> sns) {
        // Removes, in the caller's own list, every serial not among the known devices, then strips
        // hyphens and sends GetDevPushStatus as type 263. Example: ["AB-12","ZZ"] with one device
        // named "AB-12" leaves ["AB-12"] and sends <DevSN>AB12</DevSN>; if none match, PushDevs is
        // sent empty.
        if (null == sns) {
            return;
        }

        if (sns.size() <= 0) {
            return;
        }

        boolean exists = false;

        for (int i = sns.size() - 1; i >= 0; i--) {
            String sn = sns.get(i);
            exists = false;

            for (PushMessageUtils.PushKeyValue d : config.devices) {
                if (sn.equals(d.getName())) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                sns.remove(i);
            }
        }

        String devlist = "";
        for (int i = 0; i < sns.size(); i++) {
            devlist = devlist + AppConfig.format("<DevSN>%s</DevSN>", sns.get(i).replaceAll("-", ""));
        }

        String str = AppConfig.format("<Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo><PushDevs>%s</PushDevs></Params></Request>",
                "GetDevPushStatus", appId, singleId, devlist);
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(xmlHeader());
        strBuf.append(str);

        try {
            httpManager.sendTcpMessage(263, this.config.host,
                    this.config.port, strBuf.toString().getBytes("UTF-8"), 0, this, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void sendSoundConfig(String sound) {
        // Runs only in the non-socket mode and is sent directly as type 262; the onData and
        // onEvent shown here act only on types 260 and 263.
        if (socketClient) return;
        String str = AppConfig.format("<Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo><AppPushNotifyCfg><Sound>%s</Sound></AppPushNotifyCfg></Params></Request>",
                "SendAppPushNotifyCfg", appId, singleId, sound);
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(xmlHeader());
        strBuf.append(str);

        if (null != httpManager) {
            try {
                httpManager.sendTcpMessage(262, this.config.host,
                        this.config.port, strBuf.toString().getBytes("UTF-8"), 0, this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onData(int type, byte[] buf, byte[] buf1) {
        // Success path for direct sends: 260 reports 0 and unpauses the pool; 263 parses the state
        // list under readLock, and code stays -1 if parsing throws, with device states passed on
        // only when the code is 0.
        LogFacade.info(type + "--->" + new String(buf));

        if (type == 260) {
            if (null != listener) {
                listener.onSendResult(0);
            }
          if (null != connection) {
                connection.setPaused(false);
            }
        } else if (type == 263) {
            int code = -1;
            readLock.lock();
            ArrayList<StatusFlag> failed = new ArrayList<StatusFlag>();
            try {
                LogFacade.info("onGetDevPushStateRet = " + new String(buf));
                DevPushStateResponse res = new DevPushStateResponse();
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                parser.parse(bais, res);
                code = res.responseCode;

                if (code == 0) {
                    failed.addAll(res.devStates);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            readLock.unlock();
            if (null != listener) {
                listener.onDevPushState(code, failed);
            }
        }
    }

    @Override
    public void onEvent(int type, int code, String ServerName, int ServerPort) {
        // Failure path for direct sends: 260 unpauses the pool and reports -1; 263 reports -1 with
        // an empty list; other types are ignored.
        if (type == 260) {
                if (null != connection) {
                    connection.setPaused(false);
                }
            if (null != listener) {
                listener.onSendResult(-1);
            }
        } else if (type == 263) {
                if (null != listener) {
                    listener.onDevPushState(-1, new ArrayList<StatusFlag>());
                }
        }
    }

    //set push type to server

    /**
     * @param appId     app id
     * @param singleId  single id
     * @param pushType  push type
     * @param pushToken token_id
     */

    public void setPushType(String appId, String singleId, String pushType, String pushToken) {
        // A missing or empty token forces type "tvt" with an empty token; socketClient becomes
        // false only for "fcm" and is updated even when nothing is sent. The request, built from
        // the parameters rather than the fields, goes out as task 261 only if the pair differs
        // from the last saved one.
        if (pushToken == null || TextUtils.isEmpty(pushToken)) {
            pushToken = "";
            pushType = "tvt";
        }

        socketClient = true;
        if (pushType.equals("fcm")) {
            socketClient = false;
        }

        PushTypeConfig oldPushType = readLastPushType();

        if (oldPushType != null && oldPushType.pushType.equals(pushType) && oldPushType.tokenId.equals(pushToken)) {
            LogFacade.info("push type is not change!");
            return;
        }

        LogFacade.info("pushType: " + pushType
                + ", mSocketClient: " + socketClient);

        String str = AppConfig.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo><AppPushTypeCfg><PushType>%s</PushType><PushToken>%s</PushToken></AppPushTypeCfg></Params></Request>",
                "SendAppPushTypeCfg", appId, singleId, pushType, pushToken);

        if (null != connection) {
            connection.enqueueTask(261, config.host,
                    config.port, str, 0);
        }
    }

    /**
     * Reads the last device message time from a per-server file with CRLF removed; a missing or
     * empty file or any error gives the fixed default timestamp.
     */
    private String readLastDevTime() {
        try {
            String fileName = AppConfig.dataDir + "/" + config.host + ":" + config.port + "_LastDevTime.txt";
            File f = new File(fileName);

            if (f.exists()) {
                String time = AppConfig.readTextFile(fileName);

                if (!TextUtils.isEmpty(time)) {
                    time = time.replaceAll("\r\n", "");
                    return time;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "1970-01-01 00:00:00.000";
    }

    /**
     * Overwrites the per-server file with the given time; if the file cannot be created nothing is
     * written, and IO errors are only printed.
     */
    private void saveLastDevTime(String devTime) {
        String fileName = AppConfig.dataDir + "/" + config.host + ":" + config.port + "_LastDevTime.txt";
        File f = new File(fileName);
        FileWriter fw = null;

        try {

            if (!f.exists()) {

                boolean bRet = f.createNewFile();

                if (!bRet) {
                    return;
                }
            }

            fw = new FileWriter(fileName, false);

            if (fw != null) {
                fw.write(devTime);
                fw.flush();
            }

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (fw != null) {

                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the last saved push type from its JSON file, or null when the file is missing, empty
     * or unparsable.
     */
    private PushTypeConfig readLastPushType() {
        Gson gson = new Gson();

        try {
            String file =  AppConfig.dataDir + "/" + config.host + ":" + config.port + "_LastPushType.txt";
            File f = new File(file);

            if (f.exists()) {
                String messageStr = AppConfig.readTextFile(file);

                if (!TextUtils.isEmpty(messageStr)) {
                    return gson.fromJson(messageStr, PushTypeConfig.class);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Saves the pair as JSON, replacing any earlier content; creation failure returns and IO
     * errors are only printed.
     */
    private void savePushType(PushTypeConfig pushType) {
        Gson gson = new Gson();
        String fileName = AppConfig.dataDir + "/" + config.host + ":" + config.port + "_LastPushType.txt";
        File f = new File(fileName);
        FileWriter fw = null;

        try {

            if (!f.exists()) {
                boolean bRet = f.createNewFile();

                if (!bRet) {
                    return;
                }
            }

            String messageStr = gson.toJson(pushType);
            fw = new FileWriter(fileName, false);

            if (fw != null) {
                fw.write(messageStr);
                fw.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }
            }
        }
    }

    //设备推送通知主动请求
    public void sendLastDevPushTime(String xmlHeader, String appId, String singleId) {
        // Runs only in the non-socket mode and only when AppConfig reports "fcm"; it asks for
        // device messages since the stored time as task 262, whose success reply reaches
        // handleDevPushXml. The xmlHeader argument fills the MsgType slot.
        if (socketClient) return;
        String str = AppConfig.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><MsgType>%s</MsgType><Params><TokenInfo><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken></TokenInfo><LastDevPushMsgServerTime>%s</LastDevPushMsgServerTime></Params></Request>",
                xmlHeader, appId, singleId, readLastDevTime());
        LogFacade.setPrefix(str);

        if (null != connection) {
            if (AppConfig.getPushType().equals("fcm")) {
                connection.enqueueTask(262, config.host,
                        config.port, str, 0);
            }
        }
    }

    /**
     * Does nothing unless Results holds ResponseCode 0 and a LastDevPushMsgServerTime. The new
     * time is saved before any message is parsed, then each child of DevPushMsgs is parsed with a
     * fresh local parser, so readLock is not needed, and passed to onDevAlarm with no
     * acknowledgement.
     */
    public void handleDevPushXml(String xmlPush) {
        if (null == xmlPush || TextUtils.isEmpty(xmlPush)) {
            return;
        }

        LogFacade.info(xmlPush);

        try {
            SAXReader sr = new SAXReader();
            Document document = sr.read(new StringReader(xmlPush));
            Element root = document.getRootElement();

            if (root == null) {
                return;
            }

            Element results = root.element("Results");

            if (results == null) {
                return;
            }

            Element response = results.element("ResponseCode");

            if (response == null) {
                return;
            }

            int responseCode = Integer.parseInt(response.getStringValue());

            if (responseCode != 0) {
                return;
            }

            Element lastDevPushMsg = results.element("LastDevPushMsgServerTime");

            if (lastDevPushMsg == null) {
                return;
            }

            String newLastDevPushMsg = lastDevPushMsg.getStringValue().trim();
            saveLastDevTime(newLastDevPushMsg);
            Element devMsgs = results.element("DevPushMsgs");

            if (devMsgs == null) {
                return;
            }

            Iterator<Element> its = devMsgs.elementIterator();

            if (its == null) {
                return;
            }

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser parser = spf.newSAXParser();

            while (its.hasNext()) {
                Element dev = its.next();

                if (dev == null) {
                    continue;
                }

                String str = dev.asXML();
                PushMessageInfo message = new PushMessageInfo();
                // Bytes come from the platform default charset, and the parser reads them under
                // its own encoding detection.
                ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes(), 0, str.getBytes().length);
                parser.parse(bais, message);

                if (listener != null) {
                    listener.onDevAlarm(message);
                }
            }
        } catch (DocumentException e) {
            LogFacade.trace(e.toString());
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for the owner: onDataReceived, onAdMessage and onReconnecting run on the reader
     * thread, onDevAlarm on the reader or a task callback thread, the rest on pool or sender
     * callback threads.
     */
    public interface PushSocketListener {
        void onDataReceived();

        void onSendResult(int result);

        void onDevPushState(int res, ArrayList<StatusFlag> failDevs);

        void onRegisterDelay(long newTime);

        void onDevAlarm(PushMessageInfo message);

        void onAdMessage(PushMessageHandler messageHandler);

        void onReconnecting();
    }

    /**
     * Per-connection settings; the constructor fills every field, replacing the 10000 ms retry
     * default and the null lists.
     */
    class ConnectionConfig {
        String host = "";
        int port = 0;
        List<String> tags = null;
        List<PushMessageUtils.PushKeyValue> devices = null;
        long retryInterval = 10000;

        private ConnectionConfig() {
        }
    }

    /**
     * Gson form of the stored push type; the serialized names fix the JSON keys read back by
     * readLastPushType.
     */
    static class PushTypeConfig {
        @SerializedName("pushType")
        public String pushType;

        @SerializedName("tokenId")
        public String tokenId;

        private PushTypeConfig() {
        }
    }

    /**
     * Declaration prepended to most requests; setPushType and sendLastDevPushTime embed their own
     * instead.
     */
    private String xmlHeader() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    }

    /**
     * Receives the keep-alive interval in milliseconds from handleRegisterResponse; the body is
     * empty.
     */
    private void onIdle(int bufIndex) {
        // do nothing
    }
}
