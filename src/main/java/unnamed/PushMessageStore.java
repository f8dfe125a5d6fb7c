/*
 * A singleton store for push messages from the app's bound devices, kept newest first in memory
 * and saved as JSON files under AppConfig.dataDir. init must run first, because it sets up
 * app-wide services and the directory that every file path here is built from. addMessage filters
 * incoming messages against the device list, duplicates and a 100-item cap, then inserts by
 * timestamp. It shows a notification when the app is not in front and rewrites
 * LocalPushMessage.txt. The mark, remove and clear methods change the list under messageLock and
 * save it again, and server settings and device tokens are stored the same way in their own files.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

//线程安全的PushMessage存储单例类
public class PushMessageStore {

    /**
     * Taken by loadServer and loadDeviceToken while Gson builds the object; writeLock plays the
     * same role for the two save methods.
     */
    private ReentrantLock readLock = new ReentrantLock();
    /**
     * Guards messages in each method here that reads or changes the list, except getMessages.
     */
    private ReentrantLock messageLock = new ReentrantLock();
    /**
     * Ordered newest first by pushMsgTime, with at most 100 entries after addMessage runs;
     * loadMessages replaces the whole list.
     */
    private List<PushMessageInfo> messages = new ArrayList<>();
    private ReentrantLock writeLock = new ReentrantLock();

    private String packageName;//推送应用的包名
    private PushListener listener = null;

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile PushMessageStore instance = null;

    private PushMessageStore() { }

    public static PushMessageStore getInstance() {
        if (instance == null) {
            synchronized(PushMessageStore.class) {
                if (instance == null) {
                    instance = new PushMessageStore();
                }
            }
        }
        return instance;
    }

    /**
     * Throws on a null context. The start-up branch below runs only while AppConfig.serviceCreated
     * is false, and packageName, which addMessage and showTransMessage use for the foreground
     * check, is set only inside that branch.
     */
    public void init(Context context) {
        if (context == null) {
            throw new NullPointerException("PushMessageDataUtil context is null");
        }

        String packageName = context.getPackageName();
        PushInitializer initializer = new PushInitializer();
        initializer.start(context, packageName);

        AppConfig.initApp(context);
        AppConfig.deviceManager.loadTraversalAddress();
        NotificationHelper.INSTANCE.init(context);
        CryptoUtil.getInstance().setup(context, "tvt");
        if (!AppConfig.serviceCreated) {
            LogFacade.info("PushMessageService onCreate");
            this.packageName = context.getPackageName();

            // dataDir must be set before any of the load and save methods, which build their file
            // paths from it.
            AppConfig.dataDir = context.getFilesDir().getAbsolutePath();
            AppConfig.configDir = AppConfig.dataDir;
            AppConfig.storageHelper.init(context);
            // Without external storage, logs, storage and media all fall back to the internal
            // files directory.
            if (!AppConfig.storageHelper.isExternalAvailable()) {
                AppConfig.logDir = AppConfig.dataDir;
                AppConfig.storageDir = AppConfig.dataDir;
                AppConfig.mediaDir = AppConfig.dataDir;
            } else {
	            AppConfig.storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                AppConfig.mediaDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                AppConfig.logDir = AppConfig.storageHelper.getExternalPath();
            }
            AppConfig.deviceManager.loadLocalConfig();
            // The device list saved last time (fav.txt) is read first; saving writes it.
            AppConfig.deviceManager.loadDeviceList(false);
            // An empty list after loading triggers a merge of local data.
            if (AppConfig.deviceManager.getDeviceList().size() == 0) {
                AppConfig.deviceManager.mergeAndSaveLists();//合并本地数据
            }
        }
    }

    public void loadMessages() {
        try {
            String filePath = AppConfig.dataDir + "/LocalPushMessage.txt";
            File file = new File(filePath);
            if (file.exists()) {
                String content = AppConfig.readTextFile(filePath);
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    // TypeToken keeps the generic element type, so Gson builds PushMessageInfo
                    // objects rather than maps.
                    Type type = new TypeToken<List<PushMessageInfo>>(){}.getType();
                    messageLock.lock();
                    // The parsed list replaces messages as a whole; its order and size are taken
                    // as stored.
                    messages = gson.fromJson(content, type);
                    messageLock.unlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the lock only if this thread still holds it, so a failure inside the locked
            // section does not leave it held.
            if (messageLock.isHeldByCurrentThread()) messageLock.unlock();
        }
    }

    public void saveMessages() {
        //持久化所有push消息
        String filePath = AppConfig.dataDir + "/LocalPushMessage.txt";
        File file = new File(filePath);
        try {
            // Creates the file on the first save; if creation fails, nothing is written.
            if (file.exists() || file.createNewFile()) {
                Gson gson = new Gson();
                String content = "";
                messageLock.lock();
                // Serializes under the lock so the JSON is a consistent snapshot; the file write
                // happens after the lock is released.
                content = gson.toJson(messages);
                messageLock.unlock();
                FileWriter outAppend = null;
                try {
                    // Passing false overwrites the file, so each save replaces its contents with
                    // the whole list.
                    outAppend = new FileWriter(filePath, false);
                    outAppend.write(content);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outAppend != null) {
                        try {
                            outAppend.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveServer(TpnsConfigHandler configHandler) {
        //持久化服务器信息
        String filePath = AppConfig.dataDir + "/LocalServer.txt";
        File file = new File(filePath);
        try {
            if (file.exists() || file.createNewFile()) {
                Gson gson = new Gson();
                String content = "";
                writeLock.lock();
                content = gson.toJson(configHandler);
                writeLock.unlock();
                FileWriter outAppend = null;
                try {
                    outAppend = new FileWriter(filePath, false);
                    outAppend.write(content);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outAppend != null) {
                        try {
                            outAppend.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TpnsConfigHandler loadServer() {
        TpnsConfigHandler configHandler = null;
        try {
            String filePath = AppConfig.dataDir + "/LocalServer.txt";
            File file = new File(filePath);
            if (file.exists()) {
                String content = AppConfig.readTextFile(filePath);
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    readLock.lock();
                    configHandler = gson.fromJson(content, TpnsConfigHandler.class);
                    readLock.unlock();
                    return configHandler;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (readLock.isLocked()) readLock.unlock();
        }
        // A missing, empty or unreadable file yields a fresh TpnsConfigHandler rather than null.
        return new TpnsConfigHandler();
    }

    public void saveDeviceToken(DeviceTokenHandler configHandler) {
        //持久化接收到的设备SN信息
        String filePath = AppConfig.dataDir + "/LocalDeviceToken.txt";
        File file = new File(filePath);
        try {
            if (file.exists() || file.createNewFile()) {
                Gson gson = new Gson();
                String content = "";
                writeLock.lock();
                // Gson writes the handler's non-static fields, including deviceSns and both state
                // flags.
                content = gson.toJson(configHandler);
                writeLock.unlock();
                FileWriter outAppend = null;
                try {
                    outAppend = new FileWriter(filePath, false);
                    outAppend.write(content);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outAppend != null) {
                        try {
                            outAppend.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public DeviceTokenHandler loadDeviceToken() {
        DeviceTokenHandler configHandler = null;
        try {
            String filePath = AppConfig.dataDir + "/LocalDeviceToken.txt";
            File file = new File(filePath);
            if (file.exists()) {
                String content = AppConfig.readTextFile(filePath);
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    readLock.lock();
                    configHandler = gson.fromJson(content, DeviceTokenHandler.class);
                    readLock.unlock();
                    return configHandler;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (readLock.isLocked()) readLock.unlock();
        }
        // Same fallback as loadServer: a new handler with an empty serial list and both flags
        // true.
        return new DeviceTokenHandler();
    }

    /**
     * Returns the position that keeps the list newest first: the index of the first entry whose
     * time is earlier than now, or the list size if there is none. For example, with times 12:00,
     * 11:00 and 10:00 and now at 11:30, the 11:00 entry at index 1 is the first earlier one, so 1
     * is returned. A message with an equal time goes after the existing entries.
     */
    private int findInsertIndex(String now) {
        SimpleDateFormat sdf = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
        long ts = 0;
        try {
            // An unparsable time leaves ts at 0, so no entry from 1970 on counts as earlier and
            // the message goes to the end.
            ts = sdf.parse(now).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        messageLock.lock();
        int size = messages.size();
        for (int i = 0; i < size; ++i) {
            PushMessageInfo m = messages.get(i);
            if (m != null) {
                long ms = 0;
                try {
                    // An entry whose time fails to parse counts as 0, which makes it earlier than
                    // any parsable time after 1970.
                    ms = sdf.parse(m.pushMsgTime).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (ms < ts) {
                    messageLock.unlock();
                    return i;//返回第一条比现在早的下标
                }
            }
        }
        messageLock.unlock();
        return size;//返回链表末尾
    }

    /**
     * Strict parsing makes a value such as month 13 fail instead of rolling over into the next
     * year.
     */
    private boolean isValidDate(String date) {
        boolean convertSuccess = true;
        SimpleDateFormat fmt = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // 设置lenient为false，否则SimpleDateFormat会比较宽松的验证日期
            fmt.setLenient(false);
            fmt.parse(date);
        } catch (ParseException e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }

    /**
     * Asks only for the top running task and compares the package of its top activity with pkg. A
     * null manager, an empty task list or a null task all count as not in front.
     */
    private boolean isAppForeground(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null) return false;

        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if(tasks.size() > 0) {
            ActivityManager.RunningTaskInfo task = tasks.get(0);
            if(task == null) return false;

            String clsPkg = task.topActivity.getPackageName();
            return !TextUtils.isEmpty(clsPkg) && clsPkg.equals(pkg);
        }

        return false;
    }

    /**
     * Returns true only when the message was stored. The method is synchronized on the store, so
     * two addMessage calls cannot interleave their duplicate check and insert.
     */
    public synchronized boolean addMessage(Context context, PushMessageInfo message) {
        if (context == null) return false;
        if (message == null) return false;
        if (message.pushMsgSubType.equals("expiredAlarmMsg")) {
            // For this subtype, the first two relationVideoChannels entries must both be full
            // date-times in the strict format.
            if (!isValidDate(message.relationVideoChannels.get(0)) || !isValidDate(message.relationVideoChannels.get(1))) {
                return false;
            }
        }

        if (!message.sound.equals(AppConfig.defaultNotifySound))//把同样声音改为特定值
            message.sound = AppConfig.defaultNotifySound;

        //判断是否是已绑定的设备
        boolean isOK = false;
        ArrayList<DeviceInfo> deviceInfoList = AppConfig.deviceManager.getDeviceList();
        // An empty device list gets one merge attempt before matching.
        if (deviceInfoList.size() == 0) {
            AppConfig.deviceManager.mergeAndSaveLists();//合并本地数据
            deviceInfoList = AppConfig.deviceManager.getDeviceList();
        }
        int fcnt = deviceInfoList.size();
        for (int i = 0; i < fcnt; ++i) {
            DeviceInfo devInfo = deviceInfoList.get(i);
            if (devInfo != null) {
                // A message is kept only if some device matches both its serial number and its
                // name.
                if (devInfo.serialNumber.equals(message.devSN)
                 && devInfo.name.equals(message.devName)) {
                    isOK = true;
                    break;
                }
            }
        }
        if (!isOK) return false;

        //判断消息是否是重复消息
        messageLock.lock();
        int size = messages.size();
        for (int i = 0; i < size; ++i) {
            // Equal msgId marks a duplicate, so the first copy stored is the one kept.
            if (message.msgId.equals(messages.get(i).msgId)) {//是重复数据，则丢弃
                messageLock.unlock();
                return false;
            }
        }
        messageLock.unlock();

        int index = findInsertIndex(message.pushMsgTime);
        // For example, with 100 stored messages that are all newer, findInsertIndex returns 100
        // and this message is dropped.
        if (index >= 100) return false;//老消息超出阈值，则丢弃

        // The notification is shown before the message is stored, and only when another app is in
        // front.
        boolean foreGround = isAppForeground(context, packageName);
        if (!foreGround) NotificationHelper.INSTANCE.ShowNotification(context, message);
        boolean isOfflineMsg = message.isOfflineMsg;
        // Stored copies are flagged as sent and offline, however they arrived.
        message.isSend = true;
        message.isOfflineMsg = true;

        messageLock.lock();
        // size was taken during the duplicate check, and dropping the last (oldest) entry keeps
        // the list at 100. With 100 entries and index 40, the entry at 99 is removed and the new
        // one goes in at 40.
        if (size >= 100) {//删掉最老一条
            messages.remove(size - 1);
        }
        messages.add(index, message);//插入
        messageLock.unlock();

        // The whole list is rewritten to disk for each accepted message.
        saveMessages();//持久化所有push消息
        return true;
    }

    /**
     * Handles an advert-style push. It drops the push once its valid time has passed; otherwise it
     * notifies when the app is in the background, sets up AdsManager on first use, saves the ad
     * info and starts a download sized to the screen.
     */
    public void showTransMessage(Context context, PushMessageHandler messageHandler) {
        long invalidTime = 0;
        SimpleDateFormat sdf = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The valid time goes through Clock.toLocalTime before parsing; a parse failure leaves
            // invalidTime at 0, so the message is treated as expired.
            Date dateTime = sdf.parse(Clock.toLocalTime(messageHandler.msgContent.getAdData().getAdInfo().getInfo().getValidTime()));
            invalidTime = dateTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (System.currentTimeMillis() > invalidTime) {
            return;
        }

        LogFacade.setTag(messageHandler.toString());

        boolean foreGround = isAppForeground(context, packageName);
        if (!foreGround) {
            NotificationHelper.INSTANCE.ShowTransNotification(context, messageHandler);
        }

        if(!AdsManager.INSTANCE.isInitialize()) {
            String versionName = "";
            try {
                // The version name is passed to AdsManager; a failed lookup leaves it empty.
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            AdsManager.INSTANCE.Initialize(AppConfig.getDeviceId(context), AppConfig.getProductName(context.getResources().getString(R.string.app_name), 0),
                    versionName, AppConfig.dataDir,
                    AppConfig.mediaDir + File.separator + AppConfig.adsFileName);//广告处理类初始化
        }
        messageHandler.msgContent.setDownloadState(0);
        AdsManager.INSTANCE.saveAdsInfo(messageHandler.msgContent);
        int[] resolution = AppConfig.getScreenSize(context);
        // Falls back to the configured default size when the screen size is unknown.
        int resWidth = AppConfig.defaultWidth, resHeight = AppConfig.defaultHeight;
        if (resolution != null) {
            resWidth = resolution[0];
            resHeight = resolution[1];
        }
        AdsManager.INSTANCE.DownloadFile(messageHandler.msgContent, resWidth, resHeight, new AdsManager.AdsListener() {
            @Override
            public void onDownloadResult(int progress) {
                LogFacade.info("onDownloadRet code = %d", progress);
            }

            @Override
            public void onAdsResult(int progress, PushMessageHandler.PushMsgContent contentInfo) {
            }
        });
    }

    /**
     * Returns true only if an unread message with this id was found and marked. The list is saved
     * even when nothing changed.
     */
    public boolean markRead(String messageId) {
        boolean isOK = false;
        messageLock.lock();
        int size = messages.size();
        for (int i = 0; i < size; ++i) {
            PushMessageInfo m = messages.get(i);
            if (m != null) {
                if (m.msgId.equals(messageId)) {
                    if (!m.isRead) {
                        isOK = true;
                        m.isRead = true;
                        messages.set(i, m);
                        break;
                    }
                }
            }
        }
        messageLock.unlock();
        saveMessages();
        return isOK;
    }

    /**
     * Saves even when every message was already read.
     */
    public void markAllRead() {
        messageLock.lock();
        int size = messages.size();
        for (int i = 0; i < size; ++i) {
            PushMessageInfo m = messages.get(i);
            if (m != null) {
                if (!m.isRead){
                    m.isRead = true;
                    messages.set(i, m);
                }
            }
        }
        messageLock.unlock();
        saveMessages();
    }

    /**
     * Removes only the first message with this id, and saves whether or not one was found.
     */
    public void removeMessage(String messageId) {
        messageLock.lock();
        int size = messages.size();
        for (int i = 0; i < size; ++i) {
            PushMessageInfo m = messages.get(i);
            if (m != null) {
                if (m.msgId.equals(messageId)) {
                    messages.remove(i);
                    break;
                }
            }
        }
        messageLock.unlock();
        saveMessages();
    }

    public void clearMessages() {
        messageLock.lock();
        messages.clear();
        messageLock.unlock();
        saveMessages();
    }

    public void removeByKeys(String deviceName, String serialNumber) {
        if (serialNumber == null || deviceName == null) return;
        messageLock.lock();
        // Iterates from the end so that removing an entry does not shift the ones still to be
        // checked; every message whose serial number and device name both match is removed.
        for (int i = messages.size() - 1; i >= 0; --i) {
            PushMessageInfo m = messages.get(i);
            if (m != null) {
                if (m.devSN.equals(serialNumber)) {
                    if (m.devName.equals(deviceName)) {
                        messages.remove(i);
                    }
                }
            }
        }
        messageLock.unlock();
        saveMessages();
    }

    public int unreadCount() {
        int cnt = 0;
        messageLock.lock();
        int size = messages.size();
        for (int i = 0; i < size; ++i) {
            PushMessageInfo m = messages.get(i);
            if (m != null) {
                if (!m.isRead)
                    cnt++;
            }
        }
        messageLock.unlock();
        return cnt;
    }

    /**
     * Returns the live list reference without taking messageLock; loadMessages may later swap in a
     * different list.
     */
    public List<PushMessageInfo> getMessages() {
        return messages;
    }

    /**
     * Scans the whole list, so if ids repeat, the last match wins; returns null when none matches.
     * messageId must not be null, since equals is called on it.
     */
    public PushMessageInfo findById(String messageId) {
        PushMessageInfo message = null;
        messageLock.lock();
        int size = messages.size();
        for (int i = 0; i < size; ++i) {
            PushMessageInfo m = messages.get(i);
            if (m != null) {
                if (messageId.equals(m.msgId)) {
                    message = m;
                }
            }
        }
        messageLock.unlock();
        return message;
    }

    /**
     * Renames messages from device name pkgName to channelName where the serial number also
     * matches. Unlike the other changes, this one is not saved to disk and stays in memory until
     * the next save.
     */
    public synchronized void updateMessageKey(String pkgName, String channelName, String serialNumber) {
        if (pkgName == null || channelName == null || serialNumber == null) return;

        messageLock.lock();
        int size = messages.size();
        for (int i = 0; i < size; ++i) {
            PushMessageInfo m = messages.get(i);
            if (m != null) {
                if (m.devName.equals(pkgName)) {
                    if (m.devSN.equals(serialNumber)) {
                        m.devName = channelName;
                        messages.set(i, m);
                    }
                }
            }
        }
        messageLock.unlock();
    }
}
