/*
 * Runs the app's own push channel as an Android service. It asks a directory server over TCP
 * (request code 256) which push servers handle the user's devices, parses the XML reply in
 * parseResponse, and syncConnections then keeps one PushSocketClient per distinct server address.
 * The steps share pushConfig (server list and intervals), deviceCache (device serial numbers) and
 * clients. onCreate loads the first two from PushMessageStore and onDestroy saves them again.
 * Socket callbacks arrive through the EventListener and PushSocketListener methods and are passed
 * on to the PushListener set by setCallback, while a refresh timer, a repeating alarm and a
 * TcpSender callback re-query servers and drive heartbeats.
 */
package com.beldevo.push;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.ServiceLauncher;
import unnamed.NotificationHelper;
import unnamed.TaskCallback;
import unnamed.EventListener;
import unnamed.DeviceTokenHandler;
import unnamed.PushListener;
import unnamed.PushMessageStore;
import unnamed.PushMessageUtils;
import unnamed.PushMessageUtils.PushKeyValue;
import unnamed.PushMessageInfo;
import unnamed.PushSocketClient;
import unnamed.TcpSender;
import unnamed.PushMessageHandler;
import unnamed.TpnsConfigHandler;
import unnamed.ServiceInfoHandler;
import unnamed.StatusFlag;
import unnamed.ChannelId;

import video.dvc.connect.R;

/**
 * 消息推送服务
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class PushMessageService extends Service implements EventListener, PushSocketClient.PushSocketListener{
    /**
     * Set in onCreate from AppConfig.getDeviceId and sent with every server request and every new
     * socket client; it is static, so code holding no service instance can read it.
     */
    public static String userToken;
	/**
	 * onCreate replaces this with getPackageName(); the literal is kept only when skipPushService
	 * makes onCreate return early.
	 */
	private String PACKAGE_NAME_STRING = "com.beldevo.superliveplus";
	private String NOTIFY_SERVICE_STRING = "com.beldevo.push.NotifyService";
    private String PUSH_NOTIFY_SERVICE_STRING ="com.beldevo.push.PushNotifyService";
    /**
     * Handed out by LocalBinder.getService so bound callers reach this instance.
     */
    private PushMessageService selfService = this;
    private Context context = this;
    private String appId = "";
    private PushListener listener = null;
    private TpnsConfigHandler pushConfig = new TpnsConfigHandler();
    private DeviceTokenHandler deviceCache = new DeviceTokenHandler();
    /**
     * Held in updateDevices while deviceCache.deviceSns is copied and while it is replaced.
     */
    private ReentrantLock lock = new ReentrantLock();
    private Timer timer = null;
    private TimerTask refreshTask = null;
    /**
     * Connections keyed by "address:port"; syncConnections adds and removes entries, disconnectAll
     * empties the list.
     */
    private List<PushSocketClient> clients = new ArrayList<PushSocketClient>();

    /**
     * Heartbeat period in ms from onRegisterDelay; it stays 0 until then, which turns off the
     * throttle in registerNetworkListener.
     */
    private long registerTime = 0;
    private PowerManager.WakeLock wakeLock = null;
    private AlarmManager alarmManager = null;
    /**
     * Extra that marks starts coming from the repeating alarm set in scheduleAlarm.
     */
    private String EXTRA_STRING_HEART_TIME = "HeartTime";

	@Override
	public void onCreate() {
		super.onCreate();
        // With this flag set, nothing is loaded and no connection or request is made.
        if (AppConfig.skipPushService){
            return;
        }

		PACKAGE_NAME_STRING = getPackageName();

        userToken = readUserToken();
        appId = getAppString(getString(R.string.app_name), 0);

        // 保持Wifi的唤醒状态
        keepWifiAwake(context);

        PushMessageStore.getInstance().loadMessages();
        pushConfig = PushMessageStore.getInstance().loadServer();
        deviceCache = PushMessageStore.getInstance().loadDeviceToken();
        // Only when both the stored device list and the stored server list are empty is the cache
        // seeded from the device manager, taking every non-null device flagged pushDevice.
        if (deviceCache.deviceSns.size() == 0 && pushConfig.serverInfos.size() == 0) {
            // A clone is iterated so the manager's own list is not walked while something else
            // changes it.
            for (DeviceInfo deviceInfo:(ArrayList<DeviceInfo>)AppConfig.deviceManager.getDeviceList().clone()) {
                if (deviceInfo != null && deviceInfo.pushDevice){
                    PushKeyValue pushKeyValue = new PushKeyValue();
                    pushKeyValue.setName(deviceInfo.serialNumber);
                    pushKeyValue.setValue(deviceInfo.name);
                    deviceCache.deviceSns.add(pushKeyValue);
                }
            }
        }

        // Sockets need both device serials and known servers; otherwise the server request below
        // must fill pushConfig first.
        if (deviceCache.deviceSns.size() > 0 && null != pushConfig && pushConfig.serverInfos.size() > 0) {
            syncConnections();
        }

        // The request is skipped when the app is on top, and requestServerInfoIfHasDevices sends
        // nothing while no device serials are cached.
        if (!isAppInForeground(this, PACKAGE_NAME_STRING)){
            requestServerInfoIfHasDevices();
        }
        startNotifyServiceIfNeeded();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind, but each one returns this same service instance.
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on a later bind instead of onBind.
        sendBroadcast(new Intent("com.beldevo.superliveplus.push.restart"));
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService on Android 8.0+ must call startForeground
        // soon after starting; it is dropped again at once so no notification stays.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.startForeground(this);
            stopForeground(true);
        }

        // Each start holds a partial wake lock for one second (see acquireWakeLock).
        acquireWakeLock(this);
        System.out.println("isTopActivity(this, PACKAGE_NAME_STRING) = "+isAppInForeground(this, PACKAGE_NAME_STRING));
        boolean isStartFromHeart = false;

        if (intent != null) {
            isStartFromHeart = intent.getBooleanExtra(EXTRA_STRING_HEART_TIME, false);
        }

        boolean isStartFromForeground = false;
        if (intent != null) {
            isStartFromForeground = intent.getBooleanExtra("isStartFromFroeground", false);
        }

        // Unless the intent carries isStartFromFroeground=true, the service stops and asks not to
        // be recreated when the app is not on top and a Firebase token already exists.
        if (!isStartFromForeground) {
            if (!isAppInForeground(this, PACKAGE_NAME_STRING)
                    && FirebaseInstanceId.getInstance().getToken()!=null){
                stopSelf();
                return Service.START_NOT_STICKY;
            }
        }

        registerNetworkListener();

        int result = super.onStartCommand(intent, Service.START_STICKY, startId);

        return result;
    }

    @Override
    public void onDestroy() {
        PushMessageStore.getInstance().saveMessages();
        PushMessageStore.getInstance().saveServer(pushConfig);
        PushMessageStore.getInstance().saveDeviceToken(deviceCache);
        disconnectAll();
        sendBroadcast(new Intent("com.beldevo.superliveplus.push.restart"));
    }

    @Override
    public void onData(int msgCode, byte[] data, byte[] extraData) {
        switch (msgCode) {
            // Code 256 is the request code used by requestServerInfo, so this is the directory
            // server's reply.
            case 256: {
                parseResponse(data, false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onEvent(int msgCode, int error, String desc, int eventId) {
        switch (msgCode) {
            case 256: {
                // An event for the server request schedules a new request after reconnectInterval
                // ms, even when no device serials are cached.
                requestServerInfo(pushConfig.reconnectInterval, false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAdMessage(PushMessageHandler messageInfo) {
        PushMessageStore.getInstance().showTransMessage(this,messageInfo);
    }

    @Override
    public void onDevAlarm(PushMessageInfo messageInfo) {
        // Read before the store call, so the listener gets the flag the message arrived with.
        boolean isOffline = messageInfo.isOfflineMsg;
        // The listener is notified only when the store reports that the message was added.
        if (PushMessageStore.getInstance().addMessage(this, messageInfo)) {
            if (null != listener) {
                listener.onMessageChanged(messageInfo,isOffline);
            }
        }
    }

    @Override
    public void onDevPushState(int alarmState, ArrayList<StatusFlag> pushList) {
        if (null != listener) {
            listener.onMessagesLoaded(alarmState, pushList);
        }
    }

    public void setCallback(PushListener messageListener) {
        // A null listener is ignored and the previous one stays in place.
        if (null == messageListener) {
            return;
        }

        listener = messageListener;
        List<PushMessageInfo> messageList = PushMessageStore.getInstance().getMessages();
        // Every stored message is replayed to the new listener; the ones not yet offline are then
        // marked offline, so a later listener receives them with isOfflineMsg true.
        for (int i = 0; i < messageList.size(); i++) {
            PushMessageInfo message = messageList.get(i);
            listener.onMessageChanged(message,message.isOfflineMsg);
            if (!message.isOfflineMsg) {
                message.isOfflineMsg = true;
                messageList.set(i,message);
            }
        }
    }

    public String getAppString(String key, int type) {
        return AppConfig.getProductName(key, type);
    }

    @Override
    public void onSendResult(int t) {
        if (null != listener) {
            listener.onUnreadChanged(t);
        }
    }


    // 上次收到推送消息的时间
    @Override
    public void onDataReceived() {
        // parseResponse compares this time with powerOffTokenInterval to detect a long gap without
        // pushes.
        pushConfig.gpnsLastReceiveTime = System.currentTimeMillis();
    }

    @Override
    public void onReconnecting() {
        // Zeroing the last check time makes the next refresh-timer run request server info.
        resetLastRequestTime();
    }

    @Override
    public void onRegisterDelay(long delay) {
        registerTime = delay;
        // The delay is also the heartbeat throttle in registerNetworkListener; for example 240000
        // gives an alarm every 4 minutes and at most one heartbeat round per 120000 ms.
        scheduleAlarm(PushMessageService.this, registerTime);
    }

    private void requestServerInfoIfHasDevices() {
        requestServerInfo(0, true);
    }

	private boolean isAppInForeground(Context context,String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
        if (taskList.size() <= 0) {
            return false;
        }
        ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
        if (taskInfo == null) {
            return false;
        }
        String pkg = taskInfo.topActivity.getPackageName();
        if (!TextUtils.isEmpty(pkg) && pkg.equals(packageName)) {
            return true;
        }
	    return false;
    }
	
	private boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Compares full class names of running services with className; stops at the first match.
		List<ActivityManager.RunningServiceInfo> runningServiceList = manager
				.getRunningServices(9999);
		if (runningServiceList.size() <= 0) {
			return false;
		}

		boolean serviceRunning = false;
		for (int i = 0; i < runningServiceList.size(); i++) {
			ActivityManager.RunningServiceInfo info = runningServiceList
					.get(i);
			if (info.service.getClassName().equals(className) == true) {
				serviceRunning = true;
				break;
			}
		}
		return serviceRunning;
	}

    public String readUserToken() {
        return AppConfig.getDeviceId(context);
    }

    /**
     * Two passes: the reverse loop drops null clients and stops clients whose getAddress() matches
     * no server's address + ":" + port (reverse order keeps indices valid while removing); the
     * second pass re-queries a matching client with a copy of that server's serials or else
     * creates, configures and starts a new one. Example: servers A:1 and B:2 with clients A:1 and
     * C:3 stop C:3, query A:1 and create B:2.
     */
    private void syncConnections() {
        boolean isExist = false;
        for (int i = clients.size() - 1; i >= 0; i--) {
            PushSocketClient psClient = clients.get(i);
            if (null == psClient) {
                clients.remove(i);
                continue;
            }
            isExist = false;
            for (ServiceInfoHandler.ServiceInfo serviceInfo : pushConfig.serverInfos) {
                if (null == serviceInfo) {
                    continue;
                }
                if (psClient.getAddress().equals(serviceInfo.address + ":" + serviceInfo.port)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                psClient.stop();
                clients.remove(i);
            }
        }
        for (ServiceInfoHandler.ServiceInfo serviceInfo : pushConfig.serverInfos) {
            if (null == serviceInfo) {
                continue;
            }
            isExist = false;
            for (PushSocketClient psClient : clients) {
                if (psClient.getAddress().equals(serviceInfo.address + ":" + serviceInfo.port)) {
                    psClient.queryDevPushStatus(new ArrayList<String>(serviceInfo.devSNs));
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                PushSocketClient pushSocketClient = new PushSocketClient(
                        appId, userToken, serviceInfo.address, serviceInfo.port,
                        pushConfig.reconnectInterval, serviceInfo.devSNs, deviceCache.deviceSns, this);
                clients.add(pushSocketClient);

                // A new client is given the push type and Firebase token and asked for offline
                // messages before start2 is called.
                pushSocketClient.setPushType(appId, userToken, AppConfig.getPushType(), FirebaseInstanceId.getInstance().getToken());
                pushSocketClient.sendLastDevPushTime("GetOfflineMsg",appId, userToken);
                pushSocketClient.start2();
            }
        }
    }

	/**
	 * With skipIfNoDevice true nothing is sent while the device cache is empty.
	 */
	public void requestServerInfo(long delay, boolean skipIfNoDevice) {
        if (skipIfNoDevice) {
            if (deviceCache.deviceSns.size() == 0) {
                return;
            }
        }

		// 设置消息内容
		StringBuilder builder = new StringBuilder();
        StringBuilder devSNsBuilder = new StringBuilder();
        // Each cached serial becomes one <DevInfo><DevSN>…</DevSN></DevInfo> element of the
        // DevList parameter.
        for (PushKeyValue devInfo : deviceCache.deviceSns) {
            devSNsBuilder.append("<DevInfo><DevSN>").append(devInfo.getName()).append("</DevSN></DevInfo>");
        }
        String msgContent = AppConfig.format(
                "<Request><MsgType>%s</MsgType><Params><ServiceName>TPNSService</ServiceName><AppIDStr>%s</AppIDStr><AppUserToken>%s</AppUserToken><DevList>%s</DevList></Params></Request>",
                "GetTPNSServiceByApp",
                appId, userToken, devSNsBuilder.toString());
		builder.append(getXmlHeader());
		builder.append(msgContent);
		try {
            // Sent as UTF-8 under code 256 after delay ms, with this service as the listener, so
            // the reply reaches onData and failures reach onEvent; send exceptions are only
            // printed.
            TcpSender.getInstance().sendTcpMessage(256, PushMessageUtils.serverHost,PushMessageUtils.serverPort,builder.toString().getBytes("UTF-8"),delay,this,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private String getXmlHeader(){
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	}

	/**
	 * Synchronized so replies handled on different threads do not update pushConfig at the same
	 * time; isFromThread is passed on as skipIfNoDevice when a retry is needed.
	 */
	public synchronized void parseResponse(byte data[],boolean isFromThread) {
		ServiceInfoHandler serviceHandler = new ServiceInfoHandler();
        // 解析
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handlers match element names by localName, which only a namespace-aware parser fills.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			try {
				// If the parser rejects either feature, the exception is swallowed and parsing
				// goes on with its defaults.
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持时保持默认设置
			}
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			parser.parse(inputStream, serviceHandler);
			inputStream.close();
		} catch (Exception e) {
			// A parse failure is only printed; the code below then acts on whatever responseCode
			// the handler holds.
			e.printStackTrace();
		}

        // 刷新成功
        if (serviceHandler.responseCode == 0) {
            // Computed with the previous receive time and the previous powerOffTokenInterval, so
            // it must run before the fields are overwritten. Example: last receive 1000000, now
            // 5000000, interval 3600000 gives 4000000 > 3600000, a long power-off.
            long powerOffInterval = System.currentTimeMillis() - pushConfig.gpnsLastReceiveTime;
            boolean isLongPowerOff = powerOffInterval > pushConfig.powerOffTokenInterval;
            String serviceInfo = new String(data);
            serviceInfo = extractServiceInfos(serviceInfo);
            // True when the <ServiceInfos> text equals the text saved from the previous reply.
            boolean isServiceChange = serviceInfo.equals(pushConfig.reservedString);
            // 保存服务器信息
            pushConfig.serverInfos.clear();
            pushConfig.serverInfos.addAll(serviceHandler.serviceInfos);
            // The server sends seconds; for example 30 is stored as 30000 ms.
            pushConfig.reconnectInterval = serviceHandler.getServiceInfoInterval * 1000L;
            pushConfig.checkServiceInterval = serviceHandler.checkServiceInfoInterval * 1000L;
            pushConfig.powerOffTokenInterval = serviceHandler.powerOffSendTokenInterval * 1000L;
            pushConfig.checkServiceLastTime = System.currentTimeMillis();
            pushConfig.reservedString = serviceInfo;

            PushMessageStore.getInstance().saveServer(pushConfig);

            // Must follow the replacement of serverInfos, because sockets are matched against the
            // new list.
            syncConnections();

            // 如果在线服务发生变化
            if (!isServiceChange || isLongPowerOff) {
                refreshDevices();
            }

            // A refresh timer starts only when none is running, the push type is "tvt" and a
            // Firebase token exists.
            if (null == timer
                    && AppConfig.getPushType().equals("tvt")
                    && FirebaseInstanceId.getInstance().getToken() != null) {
                startRefreshTimer();
            }

            if (AppConfig.getPushType().equals("tvt")
                    && FirebaseInstanceId.getInstance().getToken() != null) {// 拉取离线消息
                fetchOfflineMessages();
            }
        } else {
            requestServerInfo(pushConfig.reconnectInterval, isFromThread);
        }
	}

    /**
     * Returns the text from the opening tag through the closing tag inclusive, or "" when a tag is
     * missing or the closing tag comes first. Example: "<a><ServiceInfos>x</ServiceInfos></a>"
     * yields "<ServiceInfos>x</ServiceInfos>".
     */
    private String extractServiceInfos(String response) {
        int start = response.indexOf("<ServiceInfos>");
        int end = response.indexOf("</ServiceInfos>");
        if (start < 0 || end < start) {
            return "";
        }
        return response.substring(start, end + "</ServiceInfos>".length());
    }

    /**
     * Setting both fields to null lets parseResponse's null check start a new timer later.
     */
    private void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != refreshTask) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    private void startRefreshTimer() {
        cancelTimer();

        // The task runs once, 10 minutes after scheduling; it requests server info and ends the
        // timer only when checkServiceInterval has passed since the last successful check, with
        // one second of slack. Example: interval 600000 and last check at T; a run at T+600000
        // gives 601000 ≥ 600000.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                long checkTime = System.currentTimeMillis() + 1000;
                if (checkTime - pushConfig.checkServiceLastTime >= pushConfig.checkServiceInterval) {
                    requestServerInfo(0, false);
                    cancelTimer();
                }
            }
        };

        long checkInterval = 10 * 60 * 1000;
        timer = new Timer();
        timer.schedule(refreshTask, checkInterval);
    }

    private void refreshDevices() {
        // An empty list triggers mergeAndSaveLists and a second read before filtering.
        ArrayList<DeviceInfo> devList = AppConfig.deviceManager.getDeviceList();
        if (devList.size() == 0) {
            AppConfig.deviceManager.mergeAndSaveLists();
            devList = AppConfig.deviceManager.getDeviceList();
        }

        ArrayList<PushKeyValue> devSNList = new ArrayList<PushKeyValue>();
        int size = devList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo info = devList.get(i);
            // Only push-enabled devices with deviceType 10 are sent, unlike the seeding in
            // onCreate, which does not check the type.
            if (info != null && info.pushDevice && info.deviceType == 10) {
                PushKeyValue devInfo = new PushKeyValue();
                devInfo.setName(info.serialNumber);
                devInfo.setValue(info.name);
                devSNList.add(devInfo);
            }
        }

        // With isCheckExcured false the cache is replaced without comparison and no new server
        // request follows.
        updateDevices(devSNList, 0, false);
    }

    public synchronized boolean updateDevices(ArrayList<PushKeyValue> deviceSNs, int channel, boolean isCheckExcured) {
        if (null == deviceSNs){
            return false;
        }

        ArrayList<PushKeyValue> currentDeveviceSNs = new ArrayList<PushKeyValue>();
        lock.lock();
        currentDeveviceSNs.addAll(deviceCache.deviceSns);
        lock.unlock();

        int currentSize = currentDeveviceSNs.size();
        // With isCheckExcured true, an update happens only if the sizes differ or some new (name,
        // value) pair is missing from the current list; order does not matter. Example: current
        // [(A,cam1)] and new [(A,cam2)] update; new [(A,x),(A,x)] against current [(A,x),(B,y)]
        // does not.
        boolean isNeedUpdate = !isCheckExcured || currentSize != deviceSNs.size();
        if (!isNeedUpdate) {
            for (PushKeyValue info : deviceSNs) {
                boolean isExist = false;
                for (PushKeyValue currentInfo : currentDeveviceSNs) {
                    if (info.getName().equals(currentInfo.getName()) && info.getValue().equals(currentInfo.getValue())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    isNeedUpdate = true;
                    break;
                }
            }
        }

        if (!isNeedUpdate) {
            return false;
        }

        lock.lock();
        deviceCache.deviceSns.clear();
        deviceCache.deviceSns.addAll(deviceSNs);
        lock.unlock();

        boolean isNeedNextStep = false;

        // The result is true if any client reports a change, or when there are no clients at all.
        for (PushSocketClient client : clients) {
            if (null == client) {
                continue;
            }
            if (client.updateDevices(deviceSNs, channel, isCheckExcured)) {
                isNeedNextStep = true;
            }
        }

        if (clients.size() == 0) {
            isNeedNextStep = true;
        }


        PushMessageStore.getInstance().saveDeviceToken(deviceCache);
        if (isCheckExcured) {
            // After a checked update the server is asked straight away which servers now hold the
            // devices.
            requestServerInfo(0, false);
        }

        return isNeedNextStep;
    }

    /**
     * Passes the same serial list to queryDevPushStatus on every non-null client.
     */
    public void forwardMessages(ArrayList<String> deviceSNs) {
        for (PushSocketClient client : clients) {
            if (null == client) {
                continue;
            }
            client.queryDevPushStatus(deviceSNs);
        }
    }

    public void disconnectAll() {
        for (PushSocketClient client : clients) {
            if (null == client) {
                continue;
            }
            client.stop();
        }
        // The list is emptied after stopping, so the next syncConnections builds every client
        // anew.
        clients.clear();
    }


    public void resetConnections(){
        disconnectAll();
        // Sockets come back only once the reply to this request reaches parseResponse and
        // syncConnections.
        requestServerInfo(0, false);
    }


    public class LocalBinder extends Binder {
		public PushMessageService getService() {
			return selfService;
		}
    }

    public void keepWifiAwake(Context context) {
        // Only for push types other than "fcm"; the Wi-Fi sleep policy is set to never, so Wi-Fi
        // stays on while the screen is off.
        if (!isNotFcmChannel())
            return;
        ContentResolver contentResolver = context.getContentResolver();
        int value = android.provider.Settings.System.getInt(contentResolver,
                android.provider.Settings.System.WIFI_SLEEP_POLICY,
                android.provider.Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
        if (android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER != value) {
            android.provider.Settings.System.putInt(contentResolver,
                    android.provider.Settings.System.WIFI_SLEEP_POLICY,
                    android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER);
        }
    }

    /**
     * The lock is created once and tagged with the ChannelId value; each call holds it for 1000 ms
     * and the timeout releases it.
     */
    public void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            String wakeLockTag = ChannelId.getInstance().getId();
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        }
        wakeLock.acquire(1000);
    }

    private void scheduleAlarm(Context context, long startTime) {
        Intent intent = new Intent(this, PushMessageService.class);
        intent.putExtra(EXTRA_STRING_HEART_TIME, true);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
        // cancel removes the earlier alarm before the new repeating one is set; since Android 4.4
        // repeating alarms are inexact.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        alarmManager.cancel(pendingIntent);
        // First fire at now + startTime, then every startTime ms, waking the device and restarting
        // this service with the HeartTime extra.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startTime, startTime, pendingIntent);
    }

    private void startNotifyServiceIfNeeded() {
        if (!isNotFcmChannel())
            return;

        // The companion service is checked by class name: PushNotifyService on API 21+,
        // NotifyService below.
        boolean isStart = isServiceRunning(this, Build.VERSION.SDK_INT >= 21 ? PUSH_NOTIFY_SERVICE_STRING : NOTIFY_SERVICE_STRING);
        if (!isStart) {
            ServiceLauncher.startService(this,
                    Build.VERSION.SDK_INT >= 21 ? (new Intent(getApplicationContext(), PushNotifyService.class)) : (new Intent(
                            getApplicationContext(), NotifyService.class)));

        }
    }

    /**
     * The payload goes to the first client whose tags contain devSN; when none has it, -1 is
     * reported through onSendResult.
     */
    public void deliverToChannel(final String payloadText,final String devSN){
        boolean isFind = false;
        for (PushSocketClient client : clients) {
            if (null == client) {
                continue;
            }
            if (client.containsTag(devSN)){
                isFind = true;
                client.sendDevPushConfig(payloadText);
                break;
            }
        }
        if (!isFind){
            onSendResult(-1);
        }
    }

    public void resetLastRequestTime(){
        pushConfig.checkServiceLastTime = 0;
    }

    private long lastPollTime = 0;
    private void registerNetworkListener() {
        // Each callback heartbeats every client, but no more often than once per registerTime/2
        // ms; while registerTime is 0 the gap test is never true, so every callback goes through.
        TcpSender.getInstance().scheduleCallback(0, 0L,
                new TaskCallback() {
                    @Override
                    public void onTask(int error) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastPollTime < registerTime / 2){
                            return;
                        }
                        lastPollTime = currentTime;
                        for (PushSocketClient psClient : clients) {
                            if (null != psClient) {
                                psClient.onHeartbeat();
                            }
                        }
                    }
                });
    }

    /**
     * The parameters hide the fields: the service's own appId and userToken are sent first, and
     * the arguments go in the push-type and token positions, the same order syncConnections uses.
     */
    public void subscribeTopic(String appId,String token) {
        for (PushSocketClient client : clients) {
            if (null == client) {
                continue;
            }
            client.setPushType(this.appId,this.userToken,appId,token);
        }
    }

    public void fetchOfflineMessages() {
        for (PushSocketClient client : clients) {
            client.sendLastDevPushTime("GetOfflineMsg",appId,userToken);
        }
    }

    public void ackMessage(String msgId){
        for (PushSocketClient client : clients) {
            client.sendSoundConfig(msgId);
        }
    }

    /**
     * True for any push type other than "fcm".
     */
    private boolean isNotFcmChannel(){
        if (AppConfig.getPushType().equals("fcm")){
            return false;
        }else {
            return true;
        }
    }
}
