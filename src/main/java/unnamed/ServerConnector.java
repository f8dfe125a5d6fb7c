/*
 * Drives repeated attempts to reach one device or server and passes the outcome to listeners. The
 * constructor starts a timer whose task calls `connectAuto` every 30 seconds. `connectAuto` sends
 * an address without a dot to `connectNat`, which asks the NAT library for a device type. Other
 * addresses use stored device data, or `tryDirectConnect`'s HTTP login, before `connectServer`
 * builds and connects a `ServerClient`. A failure either cancels the timer, when `retryOnFailure`
 * is true, or sets `ready`, and is reported to `statusListener`. `onConnectResult` receives
 * results from the connection, stores the device on success and stops the timer, while `stopped`,
 * guarded by `stateLock`, makes `connectServer` return without connecting.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.NatTraveral;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

/**
 * 管理服务器的连接。
 */
public class ServerConnector {
    /**
     * 上下文对象。
     */
    private Context context = null;

    /**
     * 服务器状态信息监听器。
     */
    private ConnectListener statusListener = null;

    /**
     * 连接对象使用的监听器。
     */
    private ConnectListener connectListener = null;

    /**
     * 本次命令连接对象。
     */
    private ServerClient connection = null;
    /**
     * 服务器名称。
     */
    private String loginName = null;
    /**
     * 服务器地址。
     */
    public String address = null;
    /**
     * 用户名称。
     */
    private String user = null;
    /**
     * 用户密码。
     */
    private String password = null;

    /**
     * 服务器的数据端口。
     */
    private int serverDataPort = 0;

    /**
     * 服务器的命令端口。
     */
    private int serverCmdPort = 0;

    // --------与连接相关的操作变量。-------------------------------
    /**
     * 连接执行器。
     */
    private Timer retryTimer = null;

    /**
     * 是否是新设备。
     */
    private boolean isNewDevice = false;

    /**
     * 连接失败时，是否取消后续的重试。
     */
    private boolean retryOnFailure = false;

    /**
     * 服务器类型。
     */
    private int serverType = 0;

    /**
     * 停止引用标识。
     */
    private boolean stopped = false;

    /**
     * 状态量同步锁。
     */
    private ReentrantLock stateLock = new ReentrantLock();

    /**
     * @return 获取服务器地址。
     */
    public String getAddress() {
        // Returns the device id given to the constructor, upper-cased once `connectNat` has run.
        return address;
    }

    /**
     * 是否正在从NAT连接中。
     */
    private boolean natPending = false;

    /**
     * 连接时优先使用的服务器地址。
     */
    private String serverAddr = null;

    /**
     * 是否不保存在本地存储中。
     */
    private boolean skipStorage = false;

    /**
     * 是否改变了传入的URL地址。
     */
    private boolean addressReplaced = false;

    /**
     * 传入的URL替换值。
     */
    private String replacedAddress = "";

    /**
     * 是否发起下一次连接。
     */
    boolean ready = true;

    /**
     * 任务同步器。
     */
    Object runLock = new Object();

    /**
     * 定时器同步锁。
     */
    Object timerLock = new Object();

    SocketEngine heartbeat = null;

    /**
     * NAT穿透后创建连接所使用的连接类型。
     */
    int connectMode = 0;

    /**
     * 根据版本定义的传输模式（用于NAT连接）
     */
    public int traversalMode = 0;

    /**
     * 初始化一个管理服务器连接的类。
     *
     * @param context         运行上下文对象。
     * @param connectListener 连接对象使用的监听器。
     * @param loginName       用户登录的服务器名称。
     * @param deviceid        服务器的设备ID
     * @param serverAddr      连接时优先使用的服务器地址。
     * @param user            用户名称，登录服务器所使用的。
     * @param pswd            登录服务器的密码。
     * @param newDevice       是否是新设备。
     * @param retryOnFailure  连接失败时，是否取消后续的重试。
     * @param serverType      服务器类型。
     */
    public ServerConnector(Context context,
                           ConnectListener connectListener, String loginName,
                           String deviceid, String serverAddr, String user, String pswd, boolean newDevice,
                           boolean retryOnFailure, int serverType) {
        // Only the application context is kept, not the context object the caller passed in.
        this.context = context.getApplicationContext();
        this.connectListener = connectListener;
        this.loginName = loginName;
        this.address = deviceid;
        this.user = user;
        this.password = pswd;
        this.isNewDevice = newDevice;
        this.retryOnFailure = retryOnFailure;
        this.serverAddr = serverAddr;
        this.serverType = serverType;
        // A null `serverAddr` becomes "", so later `equals("")` checks treat it as absent and fall
        // back to `address`.
        if (this.serverAddr == null) {
            this.serverAddr = "";
        }
        traversalMode = defaultTraversalMode();
        // Construction starts the timer at once, so the first attempt can run on the timer thread
        // before the caller gets to `setListener`.
        startConnectTimer();
    }

    /**
     * 设置状态回调监听器。
     *
     * @param statusListener 中间量，为界面提供连接状态信息。
     */
    public void setListener(ConnectListener statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * A connector that logs in automatically (gesture login) keeps retrying after a failure.
     *
     * @param autoLogin whether the connector logs in automatically.
     */
    public void setAutoLogin(boolean autoLogin) {
        // `true` clears `retryOnFailure` so failures keep the timer running; `false` leaves the
        // current value unchanged.
        if (autoLogin) {
            retryOnFailure = false;
        }
    }

    /**
     * 设置不保存在本地。
     *
     * @param skipStorage 如果跳过则不保存本地。
     */
    public void setSkipStorage(boolean skipStorage) {
        this.skipStorage = skipStorage;
    }

    /**
     * 启动“连接执行器”，默认30秒尝试一次。
     */
    public void startConnectTimer() {
        // `timerLock` keeps two concurrent starts from both creating timers. Any previous timer is
        // cancelled first, and `stopped` is cleared so `connectServer` accepts attempts again
        // after `stop` or `disconnect`.
        synchronized (timerLock) {
            cancelTimers();
            ready = true;
            stopped = false;
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    // A suspended tick is skipped but the timer keeps firing, so attempts resume
                    // on the next tick after the flag is cleared.
                    if (AppConfig.connectSuspended)
                        return;
                    // `ready` is cleared here, and the tick goes on to `connectAuto` whatever its
                    // earlier value was.
                    if (ready) {
                        ready = false;
                    }
                    // `connectServer` measures its logged connect time from this moment.
                    connectStartTime = System.currentTimeMillis();
                    connectAuto();
                }
            };

            // 启动30秒的定时器
            retryTimer = new Timer("Login.startConnect,addr = "
                    + address);
            // A delay of 0 runs the first attempt immediately, then every 30 000 ms. All runs
            // share the timer's single thread, so a long attempt delays the next one.
            retryTimer.schedule(retryTask, 0, 30 * 1000);
        }
    }

    /**
     * 本次连接开始的时间。
     */
    private long connectStartTime;

    /**
     * 关闭已存在的连接，并且释放资源。
     *
     * @param deleteAddressMapping 是否删除地址映射。
     */
    public void disconnect(boolean deleteAddressMapping) {
        // Setting `stopped` under `stateLock` makes any later `connectServer` call return before
        // creating or connecting a connection.
        stateLock.lock();
        stopped = true;
        stateLock.unlock();
        if (deleteAddressMapping) {
            AppConfig.deviceManager.removeAddressMapping(address);
        }
        // The connection is released but the field keeps the object. The listeners are cleared
        // afterwards, so results arriving later are not reported to the interface.
        cancelTimers();
        if (connection != null)
            connection.release();
        statusListener = null;
        connectListener = null;
    }

    /**
     * 取消所有正在执行的连接。
     */
    public void stop() {
        // 指定停止此连接的初始化动作。
        stateLock.lock();
        // Unlike `disconnect`, the timer keeps firing. Of the connect paths only `connectServer`
        // checks `stopped`, so `connectNat` attempts still run.
        stopped = true;
        stateLock.unlock();
    }

    /**
     * 是否准备发起连接。
     *
     * @param ready 之前是否完成了一次连接。
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * 结束定时的连接操作。
     */
    public void cancelTimers() {
        // When called from inside the running timer task, `Timer.cancel` lets the current attempt
        // finish and prevents further runs.
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }

        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
        // `ready` is set even when nothing was scheduled, so repeated calls leave the same state.
        ready = true;
    }

    /**
     * 通过HTTP登录目标服务器地址，若成功则不需要使用NAT穿透连接。
     */
    private void tryDirectConnect() {
        // `runLock` keeps two HTTP login attempts on this connector from running at the same time.
        synchronized (runLock) {
            if (!address.equals("")
                    && address.indexOf(".") == -1) {
                // 地址中不含"."时视为设备序列号，使用NAT穿透连接。
                natPending = true;
                connectNat();
                return;
            }
            // 使用用户提供的地址，进行DDNS的检查。
            String url;
            // `serverAddr` takes priority over `address` whenever it is non-empty.
            if (serverAddr.equals("")) {
                url = address;
            } else {
                url = serverAddr;
            }

            if (!url.contains("http://")) {
                url = "http://" + url;
            }
            boolean loginWhether = false;
            HttpLogin httpLogin = new HttpLogin();
            if (AppConfig.isUrlResolveLogin()) {
                String urls = UrlUtils.resolveRedirect(url);
                if (!urls.equals(url)) {
                    if (urls.lastIndexOf("/") != -1) {
                        urls = urls
                                .substring(0, urls.length() - 1);
                    }
                    if (urls.contains("http://")) {
                        urls = urls.replace("http://", "");
                    }
                    addressReplaced = true;
                    replacedAddress = urls;
                }

                loginWhether = httpLogin.login(urls, user, password);
            } else if (AppConfig.isAltLogin()) {
                // The alternate login is tried first, and the standard login only if it fails.
                loginWhether = httpLogin.loginAlternate(url, user, password);
                if (!loginWhether) {
                    loginWhether = httpLogin.login(url, user, password);
                }
            } else {
                loginWhether = httpLogin.login(url, user, password);
            }

            // With `retryOnFailure` true, one failed login stops the timer; otherwise `ready` is
            // set and the next tick retries.
            if (!loginWhether) {// 登录失败
                if (retryOnFailure) {
                    cancelTimers();
                    // 失败一次则取消所有重试的连接。
                } else {
                    ready = true;
                }
                if (statusListener != null) {
                    DeviceInfo device = new DeviceInfo();
                    device.address = url.substring(url
                            .indexOf("http://") + 7);
                    statusListener.onConnectStatus(connection, device,
                            101);
                }
            } else {// 登录成功
                natPending = false; // 若登录成功则不用尝试NAT连接。
                // Type and ports come from the HTTP reply. `disableChange` false means a connect
                // failure is reported inside `connectServer` rather than returned as false.
                connectServer(httpLogin.getServerType(),
                        httpLogin.getCmdPort(), httpLogin.getDataPort(), false);
            }
        }
    }

    /**
     * 任务执行器。
     */
    private TimerTask retryTask;

    /**
     * 自动检测网络，判断是否进行DDNS还是NAT穿透的登录。
     */
    public void connectAuto() {
        // 根据网络类型设置网络标识。
        if (AppConfig.getNetworkType(context) >= 3) {
            // The global `networkFlag` is set before every attempt: network type 3 or higher gives
            // 1, lower values give 0.
            AppConfig.networkFlag = 1;
        } else {
            AppConfig.networkFlag = 0;
        }
        DeviceInfo server = AppConfig.deviceManager.findDevice(address, true);
        if (!address.equals("") && address.indexOf(".") == -1) {
            // 地址中不含"."时视为设备序列号，使用NAT穿透连接。
            natPending = true;
            connectNat();
        } else {
            // Stored data is tried first unless URL-resolve login is on. `disableChange` true
            // makes `connectServer` return false on failure without reporting it, so
            // `tryDirectConnect` runs next.
            if (server != null && server.deviceType > 0 && !AppConfig.isUrlResolveLogin()) {
                // 本地存储中存在此地址的服务器信息。
                boolean connected = connectServer(server.deviceType,
                        server.serverCmdPort, server.serverCmdPort, true);
                if (!connected) {
                    tryDirectConnect();
                }
            } else {
                // 本地存储中没有此地址的服务器信息。
                tryDirectConnect();
            }

        }
    }

    /**
     * 连接服务器。
     *
     * @param serverType     服务器类型；
     * @param serverCmdPort  服务器命令端口号；
     * @param serverDataPort 服务器数据端口号；
     * @param disableChange  是否禁止连接地址的变更；
     * @return 是否执行了连接。
     */
    public boolean connectServer(int serverType, int serverCmdPort,
                                 int serverDataPort, boolean disableChange) {
        // Type 0 returns false, which `connectAuto` treats like a failed stored connect and falls
        // back to HTTP login.
        if (serverType == 0) {
            // 服务器类型未初始化。
            return false;
        }
        stateLock.lock();
        // A stopped connector returns true so `connectAuto` does not try another route. Every
        // early return must unlock `stateLock` first.
        if (stopped) {
            // 停止发起连接。
            stateLock.unlock();
            return true;
        }
        // The connection is created once, for the first accepted type. Later calls reuse it even
        // when `serverType` differs. Types 6 and 9 share `P2pConnection`, and any type other than
        // 4 to 10 returns false.
        if (connection == null) {
            if (serverType == 4) {
                connection = new HttpConnection(this, user, password);
            } else if (serverType == 5) {
                connection = new RtspConnection(this, user, password);
            } else if (serverType == 6
                    || serverType == 9) {
                connection = new P2pConnection(this, user, password);
            } else if (serverType == 7) {
                connection = new CameraConnection(this, user, password);
            } else if (serverType == 8) {
                connection = new ProxyConnection(this, user, password);
            } else if (serverType == 10) {
                connection = new XmlConnection(this, user, password);
            } else {
                stateLock.unlock();
                return false;
            }
        }
        // The lock covers only creation; the steps below read `connection` without it.
        stateLock.unlock();
        if (connection != null) {
            connection.reset();
            if (connectListener != null) {
                // 设置连接监听器。
                connection.setListener(connectListener);
            }
            connection.setSkipStorage(skipStorage);
        }
        // The ports are kept so `onConnectResult` can copy them into a device that has no stored
        // record.
        this.serverCmdPort = serverCmdPort;
        this.serverDataPort = serverDataPort;
        String addr;
        if (serverAddr.equals("")) {
            addr = address;
        } else {
            addr = serverAddr;
        }
        // When storage is in use, the connector that `deviceManager` holds for this address is
        // told the new server type through its connection.
        if (!skipStorage) {
            // 在本地存储列表中获取此连接相关的旧连接信息。
            ServerConnector oldConn = AppConfig.deviceManager
                    .findLoginTask(addr);
            if (oldConn != null && oldConn.connection != null) {
                // 通知旧连接新的服务器类型。
                oldConn.connection.onServerTypeChanged(serverType);
            }
        }
        if (connection != null) {
            // `addressReplaced` and `replacedAddress` carry any redirect result from
            // `tryDirectConnect`.
            boolean connected = connection.connect(serverType, addr,
                    serverDataPort, serverCmdPort, addressReplaced, replacedAddress);
            long l_end = System.currentTimeMillis();
            // The elapsed time counts from the last timer tick, because only the tick sets
            // `connectStartTime`.
            long s = l_end - connectStartTime;
            LogFacade.info("informations-->strAddress = " + addr + ",iServerType = " + serverType + ",iServerDataPort = " + serverDataPort + ",iServerCmdPort = " + serverCmdPort + ", connect state = " + connected);
            LogFacade.info("performance --->connect time-strAddress = " + addr + ";time" + s);
            // Success returns at once. With `disableChange`, a failure returns false without
            // touching the timers, `ready` or the listener.
            if (connected) {
                // 连接成功。
                return true;
            } else if (disableChange) {
                // 连接失败，并且不允许变更。
                return false;
            }
            // Otherwise `ready` is set and the connection reset, so the next tick can reuse the
            // same object.
            if (retryOnFailure) {
                // 失败一次则取消所有重试的连接。
                cancelTimers();
            } else {
                ready = true;
                if (connection != null)
                    connection.reset();
            }

            // 界面报告返回信息。
            if (statusListener != null) {
                // Status 101 reports the failure with the address that was actually tried.
                DeviceInfo device = new DeviceInfo();
                device.address = addr;
                statusListener.onConnectStatus(connection, device,
                        101);
            }
        } else {
            if (retryOnFailure) {
                // 失败一次则取消所有重试的连接。
                cancelTimers();
            } else {
                ready = true;
            }

            // 界面报告返回信息。
            if (statusListener != null) {
                DeviceInfo device = new DeviceInfo();
                device.address = addr;
                statusListener.onConnectStatus(connection, device,
                        102);
            }
        }
        // `true` means an attempt was made, not that it succeeded.
        return true;
    }

    /**
     * 根据随机UUID生成一个数据ID。
     *
     * @return 设备的数据ID。
     */
    public static String generateDeviceId() {
        // The UUID string's hash is made non-negative and zero-padded to 15 digits behind a
        // leading 1. For example, a hash of -4821 gives "1000000000004821", 16 characters.
        String result = UUID.randomUUID().toString();
        int hash = result.hashCode();
        return "1" + String.format("%015d", hash < 0 ? -hash : hash);
    }

    /**
     * 之前调用NAT的连接返回码，用于失败重试时再次发起连接。
     */
    private int errorCode = -1;

    /**
     * 上次连接获取的错误号，用于重新设置连接方式。
     *
     * @param code 错误号。
     */
    public void setErrorCode(int code) {
        // -2 switches the next NAT attempt to traversal mode 1, and `connectNat` restores the
        // default after reading it. -3 sets `forceNatMode`, which nothing in this class clears.
        // Other codes are only stored.
        errorCode = code;

        if (errorCode == -2) {
            traversalMode = 1;
        } else if (errorCode == -3) {
            forceNatMode = true;
        }
    }

    /**
     * 是否强制使用NAT连接模式。
     */
    private boolean forceNatMode = false;

    /**
     * 获取默认的NAT连接方式。
     *
     * @return 传输类型。
     */
    private int defaultTraversalMode() {
        // `connectNat` uses this value to reset `traversalMode` after each attempt.
        return 0;
    }

    /**
     * 用NAT穿透的连接方式。
     */
    public void connectNat() {
        // 重置
        address = address.toUpperCase();
        // The upper-cased address has just been written back to the field, so `getAddress` and the
        // `deviceManager` keys use this form from now on.
        NatTraveral nat = NatTraveral.getInstance();
        long pointer = 0;
        long sock = AppConfig.deviceManager
                .getEchoClient(address);
        // A positive stored handle belongs to an earlier attempt for this address. It is
        // interrupted and given 20 ms before a new client replaces it in `deviceManager`.
        if (sock > 0) {
            nat.Interrupt(sock);
            SystemClock.sleep(20);
        }

        pointer = nat.InitEchoClient();
        AppConfig.deviceManager.putEchoClient(address, pointer);

        // 目标主机地址。
        int hostIndex = AppConfig.traversalAddress.indexOf(":");
        int port = 80;
        String host = "";
        int dataPort = 9998;
        String dataHost = AppConfig.nat2Address;
        // Splits "host:port" at the first colon, so "relay.local:8000" gives host relay.local and
        // port 8000. Without a colon the port stays 80. A non-numeric port makes `parseInt` throw
        // `NumberFormatException` out of `connectNat`.
        if (hostIndex != -1) {
            host = AppConfig.traversalAddress.substring(0, hostIndex);
            port = Integer.parseInt(AppConfig.traversalAddress.substring(hostIndex + 1));
        } else {
            host = AppConfig.traversalAddress;
        }
        // 获取第二个服务器地址
        hostIndex = AppConfig.nat2Address.indexOf(":");
        // The second server is parsed the same way, with a default port of 9998. Without a colon,
        // `dataHost` keeps the whole string.
        if (hostIndex != -1) {
            dataHost = AppConfig.nat2Address.substring(0, hostIndex);
            dataPort = Integer.parseInt(AppConfig.nat2Address
                    .substring(hostIndex + 1));
        }

        if (address.startsWith("K")
                && "video.dvc.connect".equals("com.example.partnerapp")) {
            hostIndex = "client.partner-p2p.example:50002".indexOf(":");
            if (hostIndex != -1) {
                host = "client.partner-p2p.example:50002".substring(0,
                        hostIndex);
                port = Integer
                        .parseInt("client.partner-p2p.example:50002"
                                .substring(hostIndex + 1));
            } else {
                host = "client.partner-p2p.example:50002";
            }
        }

        /**************************************************
         * 设备的登录信息。
         **************************************************/
        int net = 0;
        // `buf` is passed to `GetVersionType` and not read afterwards in this method.
        byte[] buf = new byte[66];
        int slaveType = 0;
        // Login mode 4 sets `slaveType` 1 for the version query; every other mode sends 0.
        if (AppConfig.loginMode == 4) {
            slaveType = 1;
        }
        // 打点
        BurialPointUtil.getInstance().addDataId(address, generateDeviceId());
        BurialPointUtil.getInstance().sendTimeForConnDev(address);
        // `mode` holds this attempt's traversal mode, and `traversalMode` is reset at once. A
        // switch from `setErrorCode(-2)` therefore lasts one attempt: mode 1 now, 0 next time.
        int mode = traversalMode;
        traversalMode = defaultTraversalMode();
        LogFacade.info("APP Login start connect DeviceSN=" + address + ",mode="
                + mode + ",mErrorCode = " + errorCode
                + ", mTraversalMode = " + traversalMode);
        net = nat.GetVersionType(pointer, address, host, port,
                dataHost, dataPort, buf, slaveType, mode,
                forceNatMode, AppConfig.clientId, "AND", AppConfig.appChannel,
                AppConfig.getProductName(context.getString(R.string.app_name), 0), AppConfig.versionName);
        // This local `errorCode` shadows the field, so the value stored by `setErrorCode` stays
        // unchanged. The local value is what `onNatError` receives.
        int errorCode = nat.GetErrorCode(pointer);

        LogFacade.info("Nat_Traversal", "APP Login GetDeviceType DeviceSN="
                + address + ",mode=" + mode + ",iDeviceType=" + net
                + ",iErrorCode=" + errorCode);
        // The connection from an earlier attempt is released, so each NAT attempt ends up with a
        // new object or none.
        if (connection != null) {
            connection.release();
            connection = null;
        }
        AppConfig.deviceManager.resetDevice(address);
        // Each `connectMode` value matches the type number `connectServer` uses for the same
        // class: 8 proxy, 7 camera, 6 P2P, 10 XML.
        switch (net) {
            case 4: {
                connection = new ProxyConnection(this, user, password);
                connectMode = 8;
                break;
            }
            case 10001: {
                connection = new CameraConnection(this, user, password);
                connectMode = 7;
                break;
            }
            case 3:
                connection = new P2pConnection(this, user, password);
                connectMode = 6;
                break;
            case 20001:
                connection = new XmlConnection(this, user, password);

                connectMode = 10;
                break;
            default: {
                LogFacade.trace(address + ",iDeviceType = " + net + ",iErrorCode = " + errorCode);
                // An unknown type destroys the echo client and leaves `connection` null, so the
                // failure branch below reports status 101 with the login name.
                nat.DestroyEchoClient(pointer);
                pointer = 0;
                break;
            }
        }
        if (connection == null) {
            if (retryOnFailure) {// 失败一次则取消所有重试的连接。
                cancelTimers();
            } else {
                ready = true;
            }
            if (statusListener != null) {// 界面报告返回信息。
                DeviceInfo device = new DeviceInfo();
                device.address = address;
                device.name = loginName;
                statusListener.onConnectStatus(connection, device,
                        101);
            }
            return;
        }

        if (connectListener != null) {
            // 连接代理监听器。
            connection.setListener(connectListener);
        }
        // 连接设备
        boolean connectState = connection.connectNat(connectMode, address, AppConfig.traversalAddress,
                mode, pointer);

        // On failure status 101 is reported and the echo client destroyed. `onNatError` is called
        // only while `AppConfig.reportNatErrorCode` is set.
        if (!connectState) {
            if (retryOnFailure)
                // 失败一次则取消所有重试的连接。
                cancelTimers();
            else
                ready = true;

            if (statusListener != null) {
                // 界面报告返回信息。
                DeviceInfo device = new DeviceInfo();
                device.address = address;
                LogFacade.info("Nat_Traversal",
                        "APP Login createConnect error http_code_error DeviceSN="
                                + address + ",mode=" + mode);
                statusListener.onConnectStatus(connection, device,
                        101);
                if (AppConfig.reportNatErrorCode) {
                    statusListener.onNatError(address, errorCode);
                }

            }
            nat.DestroyEchoClient(pointer);
        }
    }

    /**
     * 连接状态的回调。
     *
     * @param connection 状态操作的连接对象。
     * @param device     所操作的设备信息。
     * @param status     服务器连接状态码。
     */
    public void onConnectResult(ServerClient connection,
                                DeviceInfo device, int status) {
        /**
         * 标识新的连接可以进行。
         */
        ready = true;
        // Statuses 0 and 13 are handled as success and 1 as a login failure; any other status only
        // sets `ready`.
        switch (status) {
            case 0:
            case 13:
                String deviceIdInConnection = address;
                // The device is recorded only when its client reports this connector's address.
                // The timers are cancelled below in either case.
                if ((device.client.getServerAddress().equals(deviceIdInConnection))) {
                    DeviceInfo server = AppConfig.deviceManager
                            .findDevice(deviceIdInConnection, true);
                    // Without a stored record, the connector's own name, credentials, ports and
                    // preferred address fill the device. With one, the stored name, address,
                    // credentials and local address are used instead.
                    if (server == null) {
                        device.name = this.loginName;
                        device.address = this.address;
                        device.userName = this.user;
                        device.password = this.password;
                        device.serverCmdPort = serverCmdPort;
                        device.dataPort = serverDataPort;
                        device.localAddress = serverAddr;
                    } else {
                        device.name = server.name;
                        device.address = server.address;
                        device.userName = server.userName;
                        device.password = server.password;
                        device.localAddress = server.localAddress;
                    }
                    device.online = true;

                    // With `skipStorage` nothing is saved and `retryOnFailure` is left as it was,
                    // but the timers still stop.
                    if (skipStorage) {
                        cancelTimers();
                        return;
                    }
                    // `isNewDevice` chooses add over merge once; it is cleared after saving, so
                    // later successes merge.
                    if (isNewDevice) {
                        AppConfig.deviceManager.addDevice(device);
                    } else {
                        AppConfig.deviceManager.mergeDevice(device);
                    }

                    AppConfig.deviceManager.saveDeviceList(false);
                    isNewDevice = false;
                }

                // Clearing `retryOnFailure` and cancelling the timers ends the retry loop after a
                // success.
                retryOnFailure = false;
                cancelTimers();
                return;
            case 1:
                // Only `errorCode` 2 stops retrying; other login failures leave the timer running
                // for the next tick.
                if (device != null && device.errorCode == 2) {
                    // 登录失败且错误类型为2时，取消所有登录请求。
                    cancelTimers();
                }
                return;
            default:
                return;
        }

    }

}
