/*
 * Posts alarm notifications and foreground-service notifications through a single enum instance.
 * init must run first: it stores the NotificationManager and, on 8.0 and later, creates the
 * PUSH_ALARM_ID channel that both Show methods post to; both throw if init has not run.
 * ShowNotification rotates its notification id through a small cycle so several device alarms stay
 * visible at once, while ShowTransNotification always replaces one fixed id. The static helpers
 * build the foreground-service notification and its channel, and delete a channel once an active
 * foreground notification is found on it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.beldevo.network.MainViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import video.dvc.connect.R;

/**
 * 主要处理报警相关消息通知
 *
 */
public enum NotificationHelper {

	INSTANCE;

	/**
	 * Upper bound of the device-alarm id cycle, 65539. GetNotificationAlarmId wraps back to 65537
	 * once the current id reaches it.
	 */
	static private final int MAX_NOTIFY_COUNT = 65538 + 1;
	static private final String PUSH_ALARM_ID = "1000";
	/**
	 * Not final: ShowNotification advances it on each alarm, and ShowTransNotification uses
	 * whatever value it holds at the time as its PendingIntent request code.
	 */
	private int NOTIFICATION_ALARM = 65536; //远程报警
	/**
	 * Lies outside the 65537 to 65539 cycle, so a pass-through notice never replaces a device
	 * alarm.
	 */
	static private final int NOTIFICATION_AD_ALARM = 65540; //透传报警通知

	private NotificationManager mNotificationManager = null;
	/**
	 * volatile so that the unsynchronized checks in the Show methods see the value written inside
	 * init's synchronized block.
	 */
	private volatile boolean mInitState = false;

	public void init(Context context) {
		// The lock together with the flag makes init run once; later calls, even with a different
		// Context, change nothing.
		synchronized(this) {
			if (!mInitState) {
				mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				mInitState = true;

				// 适配Android 8.0 消息通知
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					NotificationChannel pushNotifyChannel = new NotificationChannel(PUSH_ALARM_ID, context.getResources().getString(R.string.Guide_Page_Alarm_Notify_Push), NotificationManager.IMPORTANCE_DEFAULT);
					pushNotifyChannel.enableLights(true);
					pushNotifyChannel.setLightColor(Color.GREEN); //闪光灯：绿色
					pushNotifyChannel.setShowBadge(true);
					mNotificationManager.createNotificationChannel(pushNotifyChannel);
				}
			}
		}
	}

	/**
	 * Builds the notice from notify.title and notify.msg, and the tap intent carries AlarmType
	 * ADMsg with notify serialized to JSON as AlarmData. The fixed id is cancelled before each
	 * post, so only the newest notice is shown.
	 */
	public void ShowTransNotification(Context context, final PushMessageHandler notify) {
		if (!mInitState)
			throw new RuntimeException("this is not init!");

		Intent intent = new Intent(context, MainViewActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		long timeStamp = System.currentTimeMillis();
		Gson gson = new Gson();
		String alarmExtra = gson.toJson(notify);
		intent.putExtra("AlarmType", "ADMsg");
		intent.putExtra("AlarmData", alarmExtra);
		// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras,
		// so a tap delivers the latest AlarmData.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder nBuil = null;
		NotificationCompat.Builder nBuil2 = null;

		mNotificationManager.cancel(NOTIFICATION_AD_ALARM);

		// From 8.0 a notification must name a channel, so the framework builder gets
		// PUSH_ALARM_ID. Older versions use the compat builder without a channel and a different
		// small icon.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			nBuil = new Notification.Builder(context, PUSH_ALARM_ID);
			//8.0
			nBuil.setSmallIcon(R.drawable.icon2)
					.setContentTitle(notify.title)
					.setContentText(notify.msg)
					.setWhen(timeStamp)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_LIGHTS);

			mNotificationManager.notify(NOTIFICATION_AD_ALARM, nBuil.build());
		} else {
			nBuil2 = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon58)
					.setContentTitle(notify.title)
					.setContentText(notify.msg)
					.setWhen(timeStamp)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_LIGHTS);

			mNotificationManager.notify(NOTIFICATION_AD_ALARM, nBuil2.build());
		}
	}

	/**
	 * 显示通知
	 */
	public void ShowNotification(Context context, final PushMessageInfo push) {
		if (!mInitState)
			throw new RuntimeException("this is not init!");

		// Nothing is shown for a null message or for one flagged as offline.
		if( null == push || push.isOfflineMsg == true) {
			return;
		}

		Intent intent = new Intent(context, MainViewActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		ArrayList<String> relationVideoChannels  = new ArrayList<String>();

		String subType = push.pushMsgSubType;
		// For these subtypes the related channels are reduced to the message's own channelId. This
		// changes push itself, so both the title built below and the serialized AlarmData see only
		// that channel.
		if(subType.equals("motion")
			|| subType.equals("osc")
			|| subType.equals("avd")
			|| subType.equals("tripwire")
			|| subType.equals("pea")) {
			relationVideoChannels.add(push.channelId);
			push.relationVideoChannels.clear();
			push.relationVideoChannels.addAll(relationVideoChannels);
		}

		// Starts from the current time and is replaced by the event time when pushMsgTime,
		// converted to local time, parses as yyyy-MM-dd HH:mm:ss. On ParseException the current
		// time is kept.
		long timeStamp = Clock.now();
		SimpleDateFormat format = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			String localTimeStr = Clock.toLocalTime(push.pushMsgTime);
			Date date = format.parse(localTimeStr);
			timeStamp = date.getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		Gson gson = new Gson();
		String alarmExtra = gson.toJson(push);
		intent.putExtra("AlarmType", "DevAlarm");
		intent.putExtra("AlarmData", alarmExtra);
		// Advancing the id before building the PendingIntent gives each alarm its own request code
		// and notification id. With three ids in rotation, the fourth alarm reuses the first
		// alarm's id and replaces it.
		NOTIFICATION_ALARM = GetNotificationAlarmId(NOTIFICATION_ALARM);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder nBuil = null;
		NotificationCompat.Builder nBuil2 = null;

		mNotificationManager.cancel(NOTIFICATION_ALARM);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			nBuil = new Notification.Builder(context, PUSH_ALARM_ID);
			//8.0
			nBuil.setSmallIcon(R.drawable.icon2)
					.setContentTitle(PushMessageUtils.getAlarmDescription(context, push.pushMsgSubType, push.pushMsgDes, push.relationVideoChannels))
					.setContentText(AppConfig.format("%s", PushMessageUtils.buildNotificationText(context, push)))
					.setWhen(timeStamp)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_LIGHTS);

			//过期报警消息显示设备名称
			if (push.pushMsgSubType.equals("expiredAlarmMsg")) {
				nBuil.setContentText(AppConfig.format("%s", push.devName));
			}
			//带有声音的推送消息使用全部默认效果
			if (!push.sound.equals("")) {
				nBuil.setDefaults(Notification.DEFAULT_ALL);
			}
			mNotificationManager.notify(NOTIFICATION_ALARM, nBuil.build());
		} else {
			nBuil2 = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon58)
					.setContentTitle(PushMessageUtils.getAlarmDescription(context, push.pushMsgSubType, push.pushMsgDes, push.relationVideoChannels))
					.setContentText(AppConfig.format("%s", PushMessageUtils.buildNotificationText(context, push)))
					.setWhen(timeStamp)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_LIGHTS);
			//过期报警消息显示设备名称
			if (push.pushMsgSubType.equals("expiredAlarmMsg")) {
				nBuil2.setContentText(AppConfig.format("%s", push.devName));
			}
			//带有声音的推送消息使用全部默认效果
			if (!push.sound.equals("")) {
				nBuil2.setDefaults(Notification.DEFAULT_ALL);
			}
			mNotificationManager.notify(NOTIFICATION_ALARM, nBuil2.build());
		}
	}

	/**
	 * 以前台服务方式运行，Android 8.0及以上先创建通知渠道
	 * @param service
	 */
	public static void startForeground(Service service) {
		// Stays empty below 8.0, where the compat builder needs no channel.
		String CHANNEL_ID = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//当手机操作系统在8.0以上时
			CHANNEL_ID = createNotificationChannel(service);
		}
		// Posts an ongoing, minimum-priority notification with id 1 as the service's foreground
		// notification.
		service.startForeground(1, new NotificationCompat.Builder(service, CHANNEL_ID)
				.setOngoing(true)
				.setSmallIcon(R.drawable.icon2)
				.setPriority(Notification.PRIORITY_MIN)
				.setContentTitle("service")
				.build());
	}

	@TargetApi(Build.VERSION_CODES.O)
	private static String createNotificationChannel(Context context) {
		// Without a context no channel is created, but the id is still returned so the caller can
		// build its notification.
		if (context == null) {
			return PUSH_ALARM_ID;
		}

		String CHANNEL_ID = PUSH_ALARM_ID;
		String channelName = context.getResources().getString(R.string.Guide_Page_Alarm_Notify_Push);
		// Reuses PUSH_ALARM_ID, the id init registers for alarms, here with IMPORTANCE_NONE.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
				channelName, NotificationManager.IMPORTANCE_NONE);
		channel.setLightColor(Color.BLUE);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager service = (NotificationManager) context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		if (service != null) {
			service.createNotificationChannel(channel);
		}
		return CHANNEL_ID;
	}

	/**
	 * Below 8.0 this returns true at once. From 8.0 it returns false when channelId names no
	 * channel. It deletes the channel and returns true only when an active notification on that
	 * channel carries the foreground-service flag; otherwise it returns false.
	 */
	public static boolean cancelServiceNotifyForAndroid26(Context context, String channelId) {
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//当手机操作系统在8.0以上时
			NotificationChannel channel = notifyMgr.getNotificationChannel(channelId);
			if (null == channel) {
				return false;
			}

			if (isForegroundService(notifyMgr, channelId)) {
				notifyMgr.deleteNotificationChannel(channelId);
				return true;
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Decides from the first active notification found on channelId. A null manager, an empty id
	 * or no match gives false.
	 */
	private static boolean isForegroundService(NotificationManager notifyMgr, String channelId) {
		if (notifyMgr != null && !TextUtils.isEmpty(channelId)) {
			StatusBarNotification [] statusBarNotifications = notifyMgr.getActiveNotifications();
			for (StatusBarNotification statusBarNotification : statusBarNotifications) {
				Notification notification = statusBarNotification.getNotification();
				if (notification != null && channelId.equals(notification.getChannelId())) {
					return isForegroundService(notification);
				}
			}
		}
		return false;
	}

	public static boolean isForegroundService(Notification notification) {
		return ((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
	}

	/**
	 * Counts the active notifications on channelId. It returns -1 when the manager is null or the
	 * id is empty, which tells "no count taken" apart from a real count of 0.
	 */
	private static int getNotificationNumbers(NotificationManager notifyMgr, String channelId){
		if (notifyMgr != null && !TextUtils.isEmpty(channelId)){
			StatusBarNotification [] statusBarNotifications = notifyMgr.getActiveNotifications();
			int count = 0;
			for (StatusBarNotification statusBarNotification : statusBarNotifications) {
				Notification notification = statusBarNotification.getNotification();
				if (notification != null && channelId.equals(notification.getChannelId())) {
					count++;
				}
			}
			return count;
		}
		return -1;
	}

	/**
	 * Returns the next alarm id: 65536 gives 65537, then 65538 and 65539, and from 65539 (the cap)
	 * it returns to 65537, so ids cycle through three values.
	 */
	private int GetNotificationAlarmId(int currentId) {
		if (currentId >= MAX_NOTIFY_COUNT) {
			return 65537;
		}

		return currentId + 1;
	}
}
