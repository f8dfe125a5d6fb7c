/*
 * Builds an Android screen of device information for one device, drawn on absolute layouts. It
 * starts as a root menu whose rows depend on the device type and online state, and each menu row
 * slides a page in over that menu. A row click records a request id under `opLock`, starts a
 * 20-second timeout and sends queries through the device's `ServerClient`. Replies come back
 * through the `PlayerStateListener` callbacks (`onRawData`, `onDeviceData`), which parse the data
 * into fields and post a code to `handler`; the handler builds the page only if `isLatestRequest`
 * accepts the reply. Call `loadDevice` before `initLayout`, because `buildMenu` reads the device.
 * Cloud upgrade runs its own path: a check, a dialog, one-second status polling and progress
 * updates.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.other.HomeWatcherReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

public class AppConfig2 extends BaseLayout implements PlayerStateListener {

	/**
	 * Codes posted to `handler` when a reply is ready. The menu rows use the same values as their
	 * view ids, so `onMenuClick` receives the value that later brings up that row's page.
	 */
	private final int msgBasic = 0;
	private final int msgNetwork = 1;
	private final int msgOnlineUsers = 2;

	private final int msgNetPorts = 3;
	private final int msgOffline = 5;

	private final int msgRefresh = 11;

	/**
	 * Posted by the 20-second timeout callback from a menu click; the handler shows a timeout
	 * toast and removes the loading overlay.
	 */
	private final int msgTimeout = 4096;

	private final int msgChannel = 101;
	private final int msgAlarm = 102;
	private final int msgRecord = 103;
	private final int msgDisk = 104;
	private final int msgManual = 105;

	/**
	 * View ids of the five alarm summary rows, and also the `alarmType` selector that
	 * `showAlarmList`, `showAlarmDetail` and `countAlarms` switch on. Prev, next and goto are the
	 * ids of the pager controls, and `alarmRefresh` is a handler code that runs
	 * `finishUpgradeCheck`.
	 */
	private final int alarmIn = 256;
	private final int alarmOut = 257;
	private final int alarmSensor = 258;
	private final int alarmAbnormal = 259;
	private final int alarmPrev = 260;
	private final int alarmNext = 261;
	private final int alarmGoto = 262;
	private final int alarmIntelligent = 263;
	private final int alarmRefresh = 264;

	/**
	 * The handler turns the string in `msg.obj` into a QR bitmap of `iconSize` by `iconSize` and
	 * shows it in `snapshotView`.
	 */
	private final int msgImage = 512;

	/**
	 * Handler codes for the cloud upgrade. `msgLatest` hides the spinner, shows an already-latest
	 * toast and hides the menu dot. `msgUpgradeBegin` opens an OK/Cancel prompt with dialog code
	 * 17.
	 */
	private final int msgLatest = 513;
	private final int msgUpgradeBegin = 514;

	/**
	 * View ids of the two bottom buttons of the manual alarm page; `manualClick` compares the
	 * clicked id with `btnManualAlarm` to choose between set and clear.
	 */
	private final int btnManualAlarm = 1000;
	private final int btnClearAlarm = 1001;

	private ViewClickListener returnListener;

	/**
	 * Copied from this view's own layout params in `initLayout`; they stay 0 until then, so any
	 * page built before `initLayout` gets zero-sized layouts.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Scaled sizes filled in by `initLayout` from `Dimens` values drawn for a 640x1136 reference
	 * screen. For example, a value of 88 on a 1920-pixel-high screen becomes 88*1920/1136 = 148,
	 * with integer division dropping the fraction.
	 */
	private int viewHeightTitle;

	private int rowHeightX;

	private int smallMarginX;
	private int textPaddingY;
	private int halfPaddingY;
	private int iconSize = 0;
	private int halfScreenWidth;

	private int colorText;
	private int colorTextRight;
	private int colorTextAbnormal;
	/**
	 * Height of a section header in `showNetworkInfo`, scaled the same way as the row height.
	 */
	private int listOffset = 0;
	private BaseLayout titleLayout;
	private TextView subTitle;

	/**
	 * Three stacked layers. `rootLayout` holds the menu. `titleLayout`, made in `createHeader`,
	 * slides over it and contains `contentLayout`, where every page is drawn. `alarmDetailLayout`
	 * is pushed over `titleLayout` for single alarm records and is discarded when popped.
	 */
	private BaseLayout rootLayout = null;
	private BaseLayout contentLayout = null;
	private BaseLayout alarmDetailLayout = null;
	private TextView rootTitle = null;

	/**
	 * Set by `loadDevice`; `onMenuClick`, `onRawData` and the handler read it without a null
	 * check.
	 */
	private DeviceInfo device = null;
	private boolean pending = false;

	private Context context = null;

	private AbsoluteLayout menuLayout = null;
	private int startup = 0;

	/**
	 * Used only by the type-8 network page (`showNetworkInfo`). They are built on its first call
	 * and kept for later calls.
	 */
	private ListView basicList = null;
	private ListView networkList = null;
	private ListView pppoeList = null;
	/**
	 * Parsed replies: `onRawData` writes them and the `show...` methods read them once the handler
	 * message arrives. Each is null until its reply has been parsed.
	 */
	private NetConfigMessage netConfig = null;
	private OnlineUserMessage[] onlineUsers = null;
	private NetStatusMessage netStatus = null;
	private UserNetMessage[] userNets = null;
	private int pendingCount = 0;
	/**
	 * Upgrade status polling: `startPolling` creates the timer and task, and `stopPolling` (also
	 * called from `release`) cancels and nulls both.
	 */
	private Timer refreshTimer;
	private TimerTask refreshTask;

	private ChannelGridView channelGrid = null;
	private InfoAdapter basicAdapter = null;
	private InfoAdapter networkAdapter = null;
	private InfoAdapter pppoeAdapter = null;
	private ScrollView networkScroll = null;

	private HomeWatcherReceiver homeWatcher = null;
	private IntentFilter homeFilter = null;

	private ListView alarmList = null;
	private InfoAdapter alarmAdapter = null;
	private TextView pageLabel = null;
	private EditText pageInput = null;
	/**
	 * Zero-based index of the alarm record on screen, and the alarm type it belongs to;
	 * `pageClick` moves the index only after `showAlarmDetail` accepts the new value.
	 */
	private int alarmPage = 0;
	private int alarmType = 0;
	private ArrayList<ChannelStatus> channels = null;
	private ArrayList<RecordEntry> records = null;
	/**
	 * Starts as an empty `AlarmStats` and is replaced whole by each reply to query 4106.
	 */
	private AlarmStats alarmStats = new AlarmStats();
	private ArrayList<ChannelStatus> channelStatus = null;
	private ArrayList<DiskEntry> disks = null;
	private String deviceDesc = "";
	private ImageView snapshotView = null;
	/**
	 * One entry per manual alarm output, refilled by `parseManualAlarmItem` for item type 1795;
	 * its size sets the row count of the manual alarm page.
	 */
	private ArrayList<ByteBlob> manualAlarms = new ArrayList<ByteBlob>();
	private AudioConfig audioConfig = new AudioConfig();
	/**
	 * One switch per manual alarm row; switch i becomes bit i of the mask in `setManualAlarm`.
	 */
	private SwitchView[] manualChecks = null;
	private NetInfoMessage netInfo = null;

	/**
	 * Request tracking. Each menu click increments `opCounter` and appends it to `opIds`, and each
	 * timeout removes the oldest entry. `isLatestRequest` accepts a reply only while the last
	 * entry equals the counter, then pops it. Example: click A gives 1 and click B gives 2, so
	 * `opIds` is [1,2]. The first reply sees 2==2, is shown, and leaves [1]; a second reply sees
	 * 1!=2 and is dropped.
	 */
	private ReentrantLock opLock = new ReentrantLock();
	private List<Integer> opIds = new ArrayList<Integer>();
	private int opCounter = 0;
	/**
	 * Set when the cloud-upgrade row is clicked and cleared by the timeout or by
	 * `finishUpgradeCheck`; the upgrade page opens only while it is still true.
	 */
	public static boolean isUpgrading;

	private boolean unusedFlag = false;

	private TextView upgradeDot = null;
	private TextView versionText = null;

	/**
	 * Cloud upgrade page views. `upgradeLayout` is inflated once and reused; the other views are
	 * looked up again each time `showCloudUpgrade` runs.
	 */
	private ConstraintLayout upgradeLayout = null;
	private ConstraintLayout downloadLayout = null;
	private ProgressBar downloadBar = null;
	private TextView downloadPercent = null;
	private TextView downloadTip = null;
	private TextView upgradeButton = null;

	/**
	 * mainActivity.allowClick works as a "ready for back" flag. It is cleared while a slide animation runs
	 * and set again once it ends, so goBack ignores presses during an animation.
	 */
	Animation.AnimationListener animListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation param1Animation)
		{
			if (mainActivity != null)
				mainActivity.allowClick = false;
		}

		@Override
		public void onAnimationEnd(Animation param1Animation)
		{
			// Runs the cleanup on a later pass of the message loop instead of inside the animation
			// callback itself.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mainActivity != null)
						mainActivity.allowClick = true;
					// Checks the top layer first. A visible alarm detail layer is removed and
					// nulled so that `showAlarmList` builds a new one; otherwise the title layer
					// is only hidden and its page cleared, because `createHeader` made it once for
					// reuse.
					if ((alarmDetailLayout != null) && (alarmDetailLayout.getVisibility() == View.VISIBLE)) {
						removeView(alarmDetailLayout);
						alarmDetailLayout = null;
					} else if ((titleLayout != null) && (titleLayout.getVisibility() == View.VISIBLE)) {
						titleLayout.setVisibility(View.INVISIBLE);
						contentLayout.removeAllViews();
					}
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation param1Animation)
		{
		}
	};
	/**
	 * Built lazily by `showMessageDialog`; the title and message views are kept so that later
	 * calls only change their text.
	 */
	private Dialog messageDialog0 = null;
	private TextView dialogTitle = null;
	private TextView dialogMessage = null;

	/**
	 * Only stores the context; no views exist until `initLayout` runs.
	 */
	public AppConfig2(Context context0, MainViewActivity main) {

		super(context0, main);
		this.context = context0;
	}

	/**
	 * Looks up the device by serial and registers this view as its client's player state listener,
	 * so the replies reach `onRawData` and `onDeviceData`. A null serial, or no match, leaves
	 * `device` unchanged.
	 */
	public void loadDevice(String sn) {

		if((sn == null))
			return;
		this.device = AppConfig.deviceManager.findDevice(sn, true);
		if(this.device != null) {
			if(this.device.client != null)
				this.device.client.setPlayerStateListener(this);
			this.deviceDesc = "<sn>" + this.device.address + "</sn>\r\n<user>" + this.device.userName + "</user>";
		}
	}


	/**
	 * 初始化界面
	 */
	public void initLayout() {

		// The width and height come from layout params set by the caller, so those params must be
		// in place before `initLayout` is called.
		this.viewWidth = this.getLayoutParams().width;
		this.viewHeight = this.getLayoutParams().height;
		// Vertical sizes scale by screen height over 1136 and horizontal ones by screen width over
		// 640, keeping the proportions of the reference design.
		this.viewHeightTitle = Dimens.titleBarHeight * AppConfig.screenHeight / 1136;
		this.smallMarginX = Dimens.returnMargin * AppConfig.screenHeight / 1136;
		this.halfScreenWidth = AppConfig.screenWidth / 2;
		this.textPaddingY = Dimens.textPadding * AppConfig.screenWidth / 640;
		this.halfPaddingY = this.textPaddingY / 2;
		this.rowHeightX = Dimens.rowHeight * AppConfig.screenHeight / 1136;
		this.listOffset = Dimens.sectionHeight * AppConfig.screenHeight / 1136;
		this.startup = 1;
		// A third of the view width, used as the QR image size in the `msgImage` handler case.
		iconSize = viewWidth/3;

		//根布局
		this.rootLayout = new BaseLayout(this.context);
		this.rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(this.viewWidth, this.viewHeight, 0, 0));
		this.rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));

		colorText = getResources().getColor(R.color.common_text);
		colorTextRight = getResources().getColor(R.color.common_text_right);
		colorTextAbnormal = getResources().getColor(R.color.common_text_abnormal);

		// The root layer is added first; `createHeader` adds `titleLayout` afterwards, so the
		// title layer is drawn above the menu when it is made visible.
		this.addView(this.rootLayout);
		this.rootTitle = createTitleBar(rootLayout);

		buildMenu();
		createHeader();
	}

	private void createHeader(){

		// `titleLayout` covers the whole view, and `contentLayout` sits below its title bar, with
		// height reduced by `viewHeightTitle`. Both stay hidden until a page calls `pushView`.
		this.titleLayout = addLayout(getContext(), this, viewWidth, viewHeight, 0, 0);
		this.contentLayout = addLayout(getContext(), this.titleLayout,viewWidth,viewHeight-viewHeightTitle,0,viewHeightTitle);
		titleLayout.setVisibility(INVISIBLE);

		titleLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		subTitle = createTitleBar(titleLayout);

	}

	/**
	 * 创建菜单
	 */
	public void buildMenu() {
		// Builds the menu from the device's state. With no device, `type` is 0 and `flag` is
		// false, so only the basic-information row appears.
		ServerClient commHandler = null;

		boolean flag;
		int type;
		if(this.device != null)
		{
			flag = this.device.online;
			type = this.device.deviceType;
			commHandler = this.device.client;
			int version = this.device.protocolVersion;
		} else
		{
			type = 0;
			flag = false;
		}

		ArrayList<MenuItem> items = new ArrayList<MenuItem>();

        //创建基础信息菜单项
        MenuItem item = new MenuItem();
        item.id = msgBasic;
        item.title = getResources().getString(R.string.Information_Basic_Info);
		items.add(item);

		// The extra rows need both a client and an online device. Types 6 and 9 add network and
		// online users. Type 10 adds channel, alarm, record, network and disk rows, and the alarm,
		// record and network rows are greyed out unless the device reports support. Any other type
		// shows the basic row alone.
		if((commHandler != null) && (flag == true)) {

			if((type == 6) || (type == 9)) {

				item = new MenuItem();
				item.id = msgNetwork;
				item.title = getResources().getString(R.string.Information_Network_Info);
				items.add(item);

				item = new MenuItem();
				item.id = msgOnlineUsers;
				item.title = getResources().getString(R.string.Information_UI_OnlineUser);
				items.add(item);
			}
			else if(type == 10) {

				item = new MenuItem();
				item.id = msgChannel;
				item.title = getResources().getString(R.string.Information_Channel_Status);
				items.add(item);

				item = new MenuItem();
				item.id = msgAlarm;
				item.title = getResources().getString(R.string.Information_Alarm_Status);
				flag = this.device.supportsAlarmStatus;
				item.enabled = flag;
				items.add(item);

				item = new MenuItem();
				item.id = msgRecord;
				item.title = getResources().getString(R.string.Information_Record_Status);
				flag = this.device.supportsRecordStatus;
				item.enabled = flag;
				items.add(item);

				item = new MenuItem();
				item.id = msgNetwork;
				item.title = getResources().getString(R.string.Information_Network_Info);
				flag = this.device.supportsNetworkStatus;
				item.enabled = flag;
				items.add(item);

				item = new MenuItem();
				item.id = msgDisk;
				item.title = getResources().getString(R.string.Information_Disk_Info);
				items.add(item);

				// The cloud-upgrade row appears only when the client reports cloud upgrade support
				// and lite mode is off. It carries the same id as the disk row, so its click
				// handlers recognise it by comparing the title string.
				flag = commHandler.supportsCloudUpgrade();
				if(flag && !AppConfig.isLiteMode()) {
					item = new MenuItem();
					item.id = msgDisk;
					item.title = getResources().getString(R.string.DeviceManager_Cloud_Upgrade);
					flag = this.device.supportsNetworkStatus;
					item.enabled = flag;
					items.add(item);
				}


			}

		}

		// Rows are stacked inside a scroll view starting at `halfPaddingY`, and each one moves
		// `pageY` down by `rowHeightX`.
		int pageHeight = this.viewHeight - this.viewHeightTitle;
		int arrowSize = Dimens.arrowSize * AppConfig.screenWidth / 640;
		int pageY = halfPaddingY;
		this.menuLayout = addLayout(this.context, this.rootLayout, this.viewWidth, pageHeight, 0, this.viewHeightTitle);
		menuLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		ScrollView scroll = addScrollView(getContext(), this.menuLayout, AppConfig.screenWidth, pageHeight - halfPaddingY, 0, 0, 1);
		BaseLayout scrollLayout = addLayout(getContext(), scroll, AppConfig.screenWidth, pageHeight - halfPaddingY, 0, halfPaddingY);
		int menuSize = items.size();
		for(int itemIndex = 0; itemIndex < menuSize; ++itemIndex) {
			item = items.get(itemIndex);
			if(item != null) {
				AbsoluteLayout row = addLayout(this.context, scrollLayout, AppConfig.screenWidth, rowHeightX, 0, pageY);
				// Only enabled rows get a click background, an id and listeners. Disabled rows get
				// a flat background, grey text and a disabled arrow, and do nothing when pressed.
				if(item.enabled) {
					row.setBackgroundResource(R.drawable.cfg_btn_click);
					row.setId(item.id);
					final MenuItem item1 = item;
					row.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View param1View) {
							// The counter is bumped under the lock because the timeout callback
							// and `isLatestRequest` also touch `opIds`. After the increment it is
							// reset to 0 once it reaches `Integer.MAX_VALUE`, so it never wraps to
							// a negative value.
							opLock.lock();
							++opCounter;
							if(opCounter >= Integer.MAX_VALUE)
								opCounter = 0;
							opIds.add(Integer.valueOf(opCounter));
							opLock.unlock();
							LogFacade.info("operation--->info:" + item1.title);
							// If no accepted reply stops the timer within 20 s, the oldest id is
							// dropped and `msgTimeout` is posted so the toast and spinner removal
							// run through the handler; `isUpgrading` is cleared as well.
							CheckTimeoutManager.INSTANCE.startCheckTimeOut(20000L, new CheckTimeoutManager.TimeoutCallback() {
								@Override
								public void onTimeout() {
									opLock.lock();
									if(opIds.size() > 0)
										opIds.remove(0);
									opLock.unlock();
									handler.sendEmptyMessage(msgTimeout);
									isUpgrading = false;
								}
							});
							// The upgrade row shows the spinner and asks the client to check for
							// an update. The result is read by `finishUpgradeCheck`, which runs
							// when `requestRefresh` posts `alarmRefresh`. Every other row goes to
							// `onMenuClick` with its id.
							if(item1.title.equals(getResources().getString(R.string.DeviceManager_Cloud_Upgrade))) {
								if((device != null) && (device.client != null)) {
									showLoading(context, rootLayout, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
									isUpgrading = true;
									device.client.checkCloudUpgrade();
								}
							} else
								onMenuClick(param1View.getId());
						}
					});
					row.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View param1View) {
							// A long press on the upgrade row shows the pending version in a
							// dialog, but only while `versionText` is visible, which `buildMenu`
							// allows only when an update is known.
							if(item1.title.equals(getResources().getString(R.string.DeviceManager_Cloud_Upgrade)) && (versionText.getVisibility() == View.VISIBLE))
								showMessageDialog(getResources().getString(R.string.Information_System_FirmwareVersion), versionText.getText().toString().trim());
							return true;
						}
					});
				} else
					row.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
				// The title takes the left half of the row minus padding, and the arrow is square
				// and placed `textPaddingY` from the right edge, centred vertically.
				TextView title = addTextView(this.context, row, item.title, AppConfig.screenWidth / 2 - this.textPaddingY, this.rowHeightX, this.textPaddingY, 0, 1);
				title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				title.setSingleLine();
				title.setEllipsize(TextUtils.TruncateAt.END);
				title.setTextColor(item.enabled ? (this.getResources().getColor(R.color.common_text)) : (this.getResources().getColor(R.color.common_text_right)));
				title.setTextSize(AppConfig.textSizeMedium);
				title = addTextView(this.context, row, "", arrowSize, arrowSize, AppConfig.screenWidth - this.textPaddingY - arrowSize, (rowHeightX - arrowSize) / 2, 1);
				title.setGravity(Gravity.CENTER);
				title.setBackgroundResource(item.enabled ? R.drawable.arrow_right : R.drawable.arrow_right_disable);
				// Only the upgrade row gets a version label and a dot. Both start hidden and are
				// shown here only if the client already holds firmware info whose `latest` flag is
				// false.
				if(item.title.equals(getResources().getString(R.string.DeviceManager_Cloud_Upgrade))) {
					int height1 = AppConfig.screenWidth * 10 / 640;
					this.versionText = addTextView(this.context, row, "V1.0.0", AppConfig.screenWidth / 2 - height1 - arrowSize * 3 - this.textPaddingY * 2, this.rowHeightX, AppConfig.screenWidth / 2, 0, 1);
					this.versionText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					this.versionText.setTextColor(getResources().getColor(R.color.common_text_right));
					this.versionText.setTextSize(AppConfig.textSizeMedium);
					this.versionText.setSingleLine();
					this.versionText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					this.versionText.setVisibility(View.INVISIBLE);
					// The dot is `height1` (10/640 of the screen width) square and sits to the
					// left of the arrow, three arrow widths back from the right edge.
					this.upgradeDot = addTextView(this.context, row, "", height1, height1, AppConfig.screenWidth - this.textPaddingY / 2 - height1 - arrowSize * 3, (this.rowHeightX - height1) / 2, 1);
					this.upgradeDot.setGravity(Gravity.CENTER);
					this.upgradeDot.setBackgroundResource(R.drawable.cloud_update_circle);
					this.upgradeDot.setVisibility(View.INVISIBLE);
					if(this.device != null && this.device.client != null) {
						FirmwareInfo update = this.device.client.getFirmwareInfo();
						if(update != null && !update.latest) {
							this.upgradeDot.setVisibility(View.VISIBLE);
							this.versionText.setVisibility(View.VISIBLE);
							this.versionText.setText(update.newVersion);
						}

					}
				}


				// A one-pixel divider at the bottom pixel of each row, left off the last row.
				if(itemIndex != menuSize - 1) {
					TextView line = addTextView(this.context, row, "", AppConfig.screenWidth, 1, 0, this.rowHeightX - 1, 1);
					line.setGravity(Gravity.CENTER);
					line.setBackgroundColor(getResources().getColor(R.color.common_line));
				}

				pageY += this.rowHeightX;
			}
		}

	}

	/**
	 * Runs through the handler after `requestRefresh`. It stops the timeout, takes the device's
	 * stored firmware version when the info carries no current version, and opens the upgrade page
	 * only if `isUpgrading` is still set, meaning the timeout has not fired.
	 */
	public void finishUpgradeCheck() {
		CheckTimeoutManager.INSTANCE.stopCheckTimeOut();
		if(device != null && device.client != null) {
			FirmwareInfo update = device.client.getFirmwareInfo();
			if(update != null) {
				String name = update.currentVersion;
				if(TextUtils.isEmpty(name))
					name = device.firmwareVersion;
				if(isUpgrading)
					showCloudUpgrade(update.latest, name, update.newVersion, update.description, update.upgrading);
				isUpgrading = false;
				hideLoading(rootLayout);
			}
		} else
			isUpgrading = false;
	}

	/**
	 * 显示基础信息
	 */
	public void showBasicInfo()
	{
		// Each page follows the same steps: read the content size, clear the old page, slide the
		// title layer in, retitle it, build `InfoItem` rows and show them in one list that fills
		// the content area.
		if(null == this.contentLayout)
		{
			return;
		}

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;

		this.contentLayout.removeAllViews();

		pushView(rootLayout, this.titleLayout);
		this.subTitle.setText(getResources().getString(R.string.Information_Basic_Info));

		ArrayList<InfoItem> items = new ArrayList<InfoItem>();

		InfoItem deviceNameItem = new InfoItem();
		deviceNameItem.title = getResources().getString(R.string.Configure_Basic_DeviceName);
		items.add(deviceNameItem);

		InfoItem deviceIdItem = new InfoItem();
		// The device-id row, like the hardware, MCU and kernel rows below, appears only when
		// `showDeviceDetails` is on and the device is online and of type 6, 8 or 10. Its value is
		// still assigned later even when the row is left out.
		if(AppConfig.showDeviceDetails && (this.device != null) && this.device.online &&
				((this.device.deviceType == 6) || (this.device.deviceType == 8) || (this.device.deviceType == 10)))
		{
			deviceIdItem.title = getResources().getString(R.string.Information_System_DeviceID);
			items.add(deviceIdItem);
		}

		InfoItem hardVersionItem = new InfoItem();
		hardVersionItem.title = getResources().getString(R.string.Information_System_HardVersion);

		InfoItem mcuVersionItem = new InfoItem();
		mcuVersionItem.title = getResources().getString(R.string.Information_System_MCUVersion);

		InfoItem kernelVersionItem = new InfoItem();
		kernelVersionItem.title = getResources().getString(R.string.Information_System_KernelVersion);

		InfoItem firmwareVersionItem = new InfoItem();
		firmwareVersionItem.title = getResources().getString(R.string.Information_System_FirmwareVersion);

		if(AppConfig.showDeviceDetails && (this.device != null) && this.device.online &&
				((this.device.deviceType == 6) || (this.device.deviceType == 8) || (this.device.deviceType == 10)))
		{
			items.add(hardVersionItem);
			items.add(mcuVersionItem);
			items.add(kernelVersionItem);
		}

		items.add(firmwareVersionItem);

		InfoItem timeItem = new InfoItem();
		timeItem.title = getResources().getString(R.string.Information_System_LaunchDate);
		items.add(timeItem);


		// An offline device still lists every title, but all values are empty strings.
		if((this.device != null) && this.device.online)
		{
			deviceNameItem.value = this.device.deviceName;
			deviceIdItem.value = "" + this.device.deviceId;
			hardVersionItem.value = this.device.hardwareVersion;
			mcuVersionItem.value = this.device.mcuVersion;
			kernelVersionItem.value = this.device.kernelVersion;
			firmwareVersionItem.value = this.device.firmwareVersion;
			timeItem.value = this.device.launchDate;
		}
		else
		{
			deviceNameItem.value = "";
			deviceIdItem.value = "";
			hardVersionItem.value = "";
			mcuVersionItem.value = "";
			kernelVersionItem.value = "";
			firmwareVersionItem.value = "";
			timeItem.value = "";
		}

		ListView listView = new ListView(this.context);
		listView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				param_w, param_h, 0, 0));
		listView.setBackgroundColor(getResources().getColor(R.color.common_background_single));
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setAdapter(new InfoAdapter(this.context,items, param_w,true));
		this.contentLayout.addView(listView);

		hideLoading(rootLayout);
	}

	/**
	 * 显示网络信息
	 */
	void showNetworkInfo() {
		// Type-8 network page. Unlike the other pages it draws into a scroll view added directly
		// to `rootLayout` and changes the root title; `goBack` hides that scroll view rather than
		// popping a layer.
		this.rootTitle.setText(this.getResources().getString(R.string.Information_Network_Info));//网络信息

		ArrayList<InfoItem> basicArray = new ArrayList<InfoItem>();
		InfoItem item = new InfoItem();
		InfoItem item1 = item;
		item1.title = this.getResources().getString(R.string.Information_Network_Status);
		// `activeAdapter` picks the adapter entry that every field below reads; a link status of 1
		// counts as connected.
		boolean flag = this.netStatus.adapters[this.netStatus.activeAdapter].linkStatus == 1;
		if(flag)
			item1.value = this.getResources().getString(R.string.Information_Network_Connected);
		else
			item1.value = this.getResources().getString(R.string.Information_Network_UnConnected);
		item1.value = flag ? (this.getResources().getString(R.string.Information_Network_Connected)) : (this.getResources().getString(R.string.Information_Network_UnConnected));
		basicArray.add(item1);
		// A mode of 1 takes the address fields from `ipConfig`; any other mode takes them from
		// `staticConfig`.
		short ipKind = this.netStatus.adapters[this.netStatus.activeAdapter].ipConfig.mode;
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.Information_Network_IPAddress);
		item.value = ipKind == 1 ? (new String(this.netStatus.adapters[this.netStatus.activeAdapter].ipConfig.ipAddress)) : (new String(this.netStatus.adapters[this.netStatus.activeAdapter].staticConfig.ipAddress));
		basicArray.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.Information_Network_SubMask);
		item.value = ipKind == 1 ? (new String(this.netStatus.adapters[this.netStatus.activeAdapter].ipConfig.subnetMask)) : (String.valueOf(this.netStatus.adapters[this.netStatus.activeAdapter].staticConfig.subnetMask));
		basicArray.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.Information_Network_Gateway);
		item.value = ipKind == 1 ? (new String(this.netStatus.adapters[this.netStatus.activeAdapter].ipConfig.gateway)) : (String.valueOf(this.netStatus.adapters[this.netStatus.activeAdapter].staticConfig.gateway));
		basicArray.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.Information_Network_OneDNS);
		item.value = ipKind == 1 ? (new String(this.netStatus.adapters[this.netStatus.activeAdapter].ipConfig.dns1)) : (String.valueOf(this.netStatus.adapters[this.netStatus.activeAdapter].staticConfig.dns1));
		basicArray.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.Information_Network_TwoDNS);
		item.value = ipKind == 1 ? (new String(this.netStatus.adapters[this.netStatus.activeAdapter].ipConfig.dns2)) : (String.valueOf(this.netStatus.adapters[this.netStatus.activeAdapter].staticConfig.dns2));
		basicArray.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.No_Use_DVR4_10);
		item.value = new String(this.netStatus.hostConfig.hostName);
		basicArray.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.Information_Network_HttpPort);
		item.value = String.valueOf(this.netStatus.httpPort);
		basicArray.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.Information_Network_ServerPort);
		item.value = String.valueOf(this.netStatus.serverPort);
		basicArray.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.Information_Network_MAC);
		item.value = this.device.mac;
		basicArray.add(item);
		ArrayList<InfoItem> ipv4Array = new ArrayList<InfoItem>();
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.No_Use_DVR4_14);
		item.value = this.netStatus.ddnsConfig.enabled == 1 ? (this.getResources().getString(R.string.No_Use_DVR4_22)) : (this.getResources().getString(R.string.No_Use_DVR4_23));
		ipv4Array.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.No_Use_DVR4_15);
		item.value = new String(this.netStatus.ddnsConfig.server);
		ipv4Array.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.No_Use_DVR4_16);
		item.value = new String(this.netStatus.ddnsConfig.domain);
		ipv4Array.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.No_Use_DVR4_17);
		item.value = new String(this.netStatus.ddnsConfig.userName);
		ipv4Array.add(item);
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.No_Use_DVR4_18);
		item.value = new String(this.netStatus.ddnsConfig.password);
		ipv4Array.add(item);
		ArrayList<InfoItem> pppoeArray = new ArrayList<InfoItem>();
		item = new InfoItem();
		item.title = this.getResources().getString(R.string.No_Use_DVR4_19);
		item.value = this.netStatus.adapters[this.netStatus.activeAdapter].pppoe.enabled == 1 ? (this.getResources().getString(R.string.enable)) : (this.getResources().getString(R.string.disabled));
		pppoeArray.add(item);
		// Built on the first call only; later calls make the existing scroll view visible again
		// and tell the three adapters to redraw.
		if(this.networkScroll == null) {
			this.networkScroll = new ScrollView(this.context);
			this.networkScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - this.viewHeightTitle, 0, this.viewHeightTitle));
			this.rootLayout.addView(this.networkScroll);
			AbsoluteLayout contentLayout = new AbsoluteLayout(this.context);
			contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - this.viewHeightTitle, 0, 0));
			contentLayout.setBackgroundColor(this.getResources().getColor(R.color.common_background));
			this.networkScroll.addView(contentLayout);

			TextView title = this.rootLayout.addTextView(this.context, contentLayout, this.getResources().getString(R.string.No_Use_DVR4_1), AppConfig.screenWidth - this.textPaddingY * 4, this.listOffset, this.textPaddingY * 2, 0, 1);
			title.setTextColor(colorText);
			title.setTextSize(AppConfig.textSizeHeader);
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// The sections stack as header, list, header, list, header, list. With `rowHeightX`
			// 100 and `listOffset` 60, the 10-row list sits at y 60, the next header at 1060, the
			// 5-row list at 1120, the PPPoE header at 1620 and its one row at 1680.
			int nextY = 0 + this.listOffset;
			this.basicList = new ListView(this.context);
			// Each list is exactly row count times row height tall, so it shows all its rows
			// inside the outer scroll view.
			this.basicList.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, basicArray.size() * this.rowHeightX, 0, nextY));
			this.basicList.setBackgroundColor(Color.WHITE);
			this.basicList.setDivider(null);
			this.basicList.setCacheColorHint(Color.WHITE);
			this.basicList.setSelector(new ColorDrawable(Color.WHITE));
			contentLayout.addView(this.basicList);
			this.basicAdapter = new InfoAdapter(this.context, basicArray, AppConfig.screenWidth, false);
			this.basicList.setAdapter(this.basicAdapter);
			nextY += basicArray.size() * this.rowHeightX;
			title = this.rootLayout.addTextView(this.context, contentLayout, this.getResources().getString(R.string.No_Use_DVR4_2), AppConfig.screenWidth - this.textPaddingY * 4, this.listOffset, this.textPaddingY * 2, nextY, 1);
			title.setTextColor(colorText);
			title.setTextSize(AppConfig.textSizeHeader);
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			nextY += this.listOffset;
			this.networkList = new ListView(this.context);
			this.networkList.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, ipv4Array.size() * this.rowHeightX, 0, nextY));
			this.networkList.setBackgroundColor(Color.WHITE);
			this.networkList.setDivider(null);
			this.networkList.setCacheColorHint(Color.WHITE);
			this.networkList.setSelector(new ColorDrawable(Color.WHITE));
			contentLayout.addView(this.networkList);
			this.networkAdapter = new InfoAdapter(this.context, ipv4Array, AppConfig.screenWidth, false);
			this.networkList.setAdapter(this.networkAdapter);
			nextY += ipv4Array.size() * this.rowHeightX;
			title = this.rootLayout.addTextView(this.context, contentLayout, this.getResources().getString(R.string.Information_Network_PPPoE), AppConfig.screenWidth - this.textPaddingY * 4, this.listOffset, this.textPaddingY * 2, nextY, 1);
			title.setTextColor(colorText);
			title.setTextSize(AppConfig.textSizeHeader);
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			nextY += this.listOffset;
			this.pppoeList = new ListView(this.context);
			this.pppoeList.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, pppoeArray.size() * this.rowHeightX, 0, nextY));
			this.pppoeList.setBackgroundColor(Color.WHITE);
			this.pppoeList.setDivider(null);
			this.pppoeList.setCacheColorHint(Color.WHITE);
			this.pppoeList.setSelector(new ColorDrawable(Color.WHITE));
			contentLayout.addView(this.pppoeList);
			this.pppoeAdapter = new InfoAdapter(this.context, pppoeArray, AppConfig.screenWidth, false);
			this.pppoeList.setAdapter(this.pppoeAdapter);
		} else {
			this.networkScroll.setVisibility(View.VISIBLE);
			this.basicAdapter.notifyDataSetChanged();
			this.networkAdapter.notifyDataSetChanged();
			this.pppoeAdapter.notifyDataSetChanged();
		}

		hideLoading(this.rootLayout);
	}

	/**
	 * 显示网络ip端口信息
	 */
	void showNetworkPorts()
	{
		// Type-6 network page, filled from the `netConfig` that `onRawData` parsed from reply
		// 393223.
		if(null == this.contentLayout)
		{
			return;
		}

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;

		this.contentLayout.removeAllViews();

		pushView(rootLayout, this.titleLayout);
		this.subTitle.setText(getResources().getString(R.string.Information_Network_Info));

		ArrayList<InfoItem> items = new ArrayList<InfoItem>();

		InfoItem httpItem = new InfoItem();
		httpItem.title = getResources().getString(R.string.Information_Network_HttpPort);
		items.add(httpItem);

		InfoItem serverItem = new InfoItem();
		serverItem.title = getResources().getString(R.string.Information_Network_ServerPort);
		items.add(serverItem);

		InfoItem ipItem = new InfoItem();
		ipItem.title = getResources().getString(R.string.Information_Network_IPAddress);
		items.add(ipItem);

		InfoItem maskItem = new InfoItem();
		maskItem.title = getResources().getString(R.string.Information_Network_SubMask);
		items.add(maskItem);

		InfoItem gatewayItem = new InfoItem();
		gatewayItem.title = getResources().getString(R.string.Information_Network_Gateway);
		items.add(gatewayItem);

		InfoItem oneDNSItem = new InfoItem();
		oneDNSItem.title = getResources().getString(R.string.Information_Network_OneDNS);
		items.add(oneDNSItem);

		InfoItem towDNSItem = new InfoItem();
		towDNSItem.title = getResources().getString(R.string.Information_Network_TwoDNS);
		items.add(towDNSItem);

		InfoItem approachItem = new InfoItem();
		approachItem.title = getResources().getString(R.string.Information_Network_Approach);
		items.add(approachItem);

		InfoItem statusItem = new InfoItem();
		statusItem.title = getResources().getString(R.string.Information_Network_Status);
		items.add(statusItem);

		InfoItem ddnsItem = new InfoItem();
		ddnsItem.title = getResources().getString(R.string.Information_Network_DDNS);
		items.add(ddnsItem);

		InfoItem MACItem = new InfoItem();
		MACItem.title = getResources().getString(R.string.Information_Network_MAC);
		items.add(MACItem);


		// The int cast makes the concatenation print the port as a number.
		httpItem.value = "" + (int) this.netConfig.httpPort;
		serverItem.value = "" + (int) this.netConfig.serverPort;
		ipItem.value = AppConfig.ipToString(this.netConfig.ipAddress);
		maskItem.value = AppConfig.ipToString(this.netConfig.subnetMask);
		gatewayItem.value = AppConfig.ipToString(this.netConfig.gateway);
		oneDNSItem.value = AppConfig.ipToString(this.netConfig.dns1);
		towDNSItem.value = AppConfig.ipToString(this.netConfig.dns2);
		byte dhcpFlag = this.netConfig.dhcp;

		approachItem.value = getResources().getString(R.string.Information_Network_StaticIP);
		statusItem.value = this.netConfig.linkStatus == 1 ? getResources().getString(R.string.Information_Network_Connected) :
				getResources().getString(R.string.Information_Network_UnConnected);
		ddnsItem.value = this.netConfig.ddnsStatus == 1 ? getResources().getString(R.string.Information_Network_Connected) :
				getResources().getString(R.string.Information_Network_UnConnected);
		MACItem.value = this.device.mac;

		ListView listView = new ListView(this.context);
		listView.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
		listView.setBackgroundColor(getResources().getColor(R.color.common_background_single));
		listView.setCacheColorHint(0);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setDividerHeight(0);
		listView.setAdapter(new InfoAdapter(this.context,items, param_w,true));
		this.contentLayout.addView(listView);

		hideLoading(rootLayout);
	}

	/**
	 * 显示在线用户信息
	 */
	void showOnlineUsers()
	{
		// Online users page. Type 6 lists name and IP from `onlineUsers`, type 8 lists name and
		// address from `userNets`, and any other type shows an empty list.
		if(null == this.contentLayout)
		{
			return;
		}

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;


		this.contentLayout.removeAllViews();

		pushView(rootLayout, this.titleLayout);
		this.subTitle.setText(getResources().getString(R.string.Information_Device_Online_User));

		ArrayList<InfoItem> items = new ArrayList<InfoItem>();
		// If UTF-8 decoding throws, the rows added so far are still shown, because the exception
		// is caught outside the loop.
		try
		{
			if(this.device.deviceType == 6)
			{
				int usersCount = this.onlineUsers.length;

				for(int i = 0;i < usersCount;i ++)
				{
					OnlineUserMessage user = this.onlineUsers[i];
					InfoItem item = new InfoItem();
					item.title = new String(user.userName,"UTF-8");
					item.value = AppConfig.ipToString(user.ipAddress);

					items.add(item);
				}
			}
			else if(this.device.deviceType == 8)
			{
				int usersCount = this.userNets.length;

				for(int i = 0;i < usersCount;i ++)
				{
					UserNetMessage userNet = this.userNets[i];
					InfoItem item = new InfoItem();
					item.title = new String(userNet.userName,"UTF-8");
					item.value = new String(userNet.address,"UTF-8");

					items.add(item);
				}
			}
		}
		catch(UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
		}

		ListView listView = new ListView(this.context);
		listView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				param_w, param_h, 0, 0));
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setDivider(null);
		listView.setAdapter(new InfoAdapter(this.context,items, param_w,true));
		this.contentLayout.addView(listView);

		hideLoading(rootLayout);

	}

	/**
	 * 创建顶部标题
	 */
	TextView createTitleBar(ViewGroup viewGroup) {

		// Adds a full-width title bar at the top of the given group, with a back button that calls
		// `goBack`. It returns the title text view so callers can set their own title; it is used
		// for the root, the title layer and the alarm detail layer.
		AbsoluteLayout titleLayout = new AbsoluteLayout(this.context);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
		int dimen = Dimens.textPadding * AppConfig.screenWidth / 640;
		viewGroup.addView(titleLayout, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.viewHeightTitle, 0, 0));

		TextView title_view = addTextView(this.context, titleLayout, this.context.getString(R.string.Information_UI_Device_Info),
				getResources().getColor(R.color.common_title_text), AppConfig.textSizeTitle, Gravity.CENTER, AppConfig.screenWidth, this.viewHeightTitle, 0, 0, 1);
		title_view.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));

		addActionButton(getContext(), titleLayout, R.drawable.returnbtn_white,
				R.drawable.returnbtn_clicked, -1, false, new ButtonClickListener() {
					@Override
					public void onSelectionChanged(View view, boolean b) {
						goBack();
					}
				}, this.smallMarginX + dimen * 2, this.smallMarginX, this.viewHeightTitle, this.smallMarginX, 0, 0);

		return title_view;

	}

	/**
	 * 菜单点击事件
	 */
	void onMenuClick(final int clickType) {
		// Queries use the client only while the device is online. Basic information on types other
		// than 10 comes from fields already held in `device`, so the page is shown at once and the
		// timeout stopped; type 10 asks for query 4109 first.
		ServerClient commHandler = null;
		if(this.device.online)
			commHandler = this.device.client;
		if(commHandler != null) {
			if(clickType == msgBasic) {
				if(commHandler.getDeviceType() != 10) {
					CheckTimeoutManager.INSTANCE.stopCheckTimeOut();
					showBasicInfo();
					return;
				}
				ArrayList<Integer> cmds = new ArrayList<Integer>();
				cmds.add(4109);
				commHandler.sendQueries(cmds, false);
			} else if(clickType == msgNetwork) {
				commHandler.queryNetworkInfo();
			} else if(clickType == msgOnlineUsers) {
				//在线用户
				commHandler.queryOnlineUsers();
			} else if(clickType == msgNetPorts) {
				ArrayList<Integer> cmds = new ArrayList<Integer>();
				cmds.add(1541);
				cmds.add(1795);
				commHandler.sendQueries(cmds, false);
			} else if(clickType == msgChannel) {
				ArrayList<Integer> cmds = new ArrayList<Integer>();
				cmds.add(4103);
				commHandler.sendQueries(cmds, false);
			} else if(clickType == msgAlarm) {
				ArrayList<Integer> cmds = new ArrayList<Integer>();
				cmds.add(4106);
				commHandler.sendQueries(cmds, false);
			} else if(clickType == msgRecord) {
				ArrayList<Integer> cmds = new ArrayList<Integer>();
				cmds.add(4104);
				commHandler.sendQueries(cmds, false);
			} else if(clickType == msgDisk) {
				ArrayList<Integer> cmds = new ArrayList<Integer>();
				cmds.add(4108);
				commHandler.sendQueries(cmds, false);
			} else if(clickType == msgManual) {
				ArrayList<Integer> cmds = new ArrayList<Integer>();
				cmds.add(1541);
				cmds.add(1795);
				commHandler.sendQueries(cmds, false);
			}
			// Every branch that sent a query leaves a loading overlay, removed by the page's
			// `hideLoading` or by the timeout.
			showLoading(this.context, this.rootLayout, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
		} else if(clickType == msgBasic) {
			CheckTimeoutManager.INSTANCE.stopCheckTimeOut();
			showBasicInfo();
		}
	}

	/**
	 * 返回
	 */
	void goBack() {
		// Presses are ignored while a slide animation runs. Otherwise the topmost visible layer is
		// removed: alarm detail, then the title page, then the network scroll view, and finally
		// the whole view through `release` and `returnListener`.
		if((this.mainActivity != null) && (!this.mainActivity.allowClick))
			return;
		if((this.alarmDetailLayout != null) && (this.alarmDetailLayout.getVisibility() == View.VISIBLE)) {
			popView(this.contentLayout, this.alarmDetailLayout);
			// popView sets popAnimation, and the listener has to be attached after that. Its end
			// callback then removes or hides the layer that was popped.
			this.popAnimation.setAnimationListener(this.animListener);
		} else if((this.titleLayout != null) && (this.titleLayout.getVisibility() == View.VISIBLE)) {
			popView(this.rootLayout, this.titleLayout);
			this.popAnimation.setAnimationListener(this.animListener);
		} else if((this.networkScroll != null) && (this.networkScroll.getVisibility() == View.VISIBLE)) {
			this.networkScroll.setVisibility(View.INVISIBLE);
			// Closing the network scroll view resets the root title because `showNetworkInfo`
			// changed it.
			this.rootTitle.setText(context.getString(R.string.Free_Version_Alert_Professional));
		} else {
			this.release();
			if(this.returnListener != null)
				this.returnListener.onViewClicked(this);
		}
	}

	/**
	 * Builds the dialog on first use: a box 4/5 of the screen wide (864 px on a 1080-px screen),
	 * with a title, separator lines, a message and an OK button that dismisses it. Later calls
	 * only replace the texts.
	 */
	private void showMessageDialog(String title, String message) {
		if(this.messageDialog0 == null) {
			int width = AppConfig.screenWidth * 4 / 5;
			int height = AppConfig.screenHeight * 192 / 1136;
			int buttonHeight = AppConfig.screenHeight * 80 / 1136;
			int titleHeight = Dimens.titleBarHeight * AppConfig.screenHeight / 1136;
			LinearLayout box = new LinearLayout(this.getContext());
			box.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
			box.setBackgroundResource(R.drawable.background_graybox_fillet);
			box.setOrientation(LinearLayout.VERTICAL);
			this.dialogTitle = new TextView(this.getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.dialogTitle.setPadding(this.textPaddingY, 0, this.textPaddingY, 0);
			this.dialogTitle.setMinHeight(titleHeight);
			this.dialogTitle.setLayoutParams(param);
			this.dialogTitle.setGravity(Gravity.CENTER);
			this.dialogTitle.setTextSize(AppConfig.textSizeDialog);
			this.dialogTitle.setText(title);
			this.dialogTitle.setTextColor(this.getResources().getColor(R.color.dialogSpinner_text));
			this.dialogTitle.setBackgroundColor(this.getResources().getColor(R.color.dialogSpinner_title_bg));
			box.addView(this.dialogTitle);
			addTextView(this.getContext(), box, "", 0, 0, 0, width, 1, 0, 0, 0)
					.setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
			this.dialogMessage = new TextView(this.getContext());
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.dialogMessage.setPadding(this.textPaddingY, this.textPaddingY / 2, this.textPaddingY, this.textPaddingY);
			this.dialogMessage.setLayoutParams(param1);
			this.dialogMessage.setMinHeight(height);
			this.dialogMessage.setGravity(Gravity.CENTER);
			this.dialogMessage.setTextSize(AppConfig.textSizeDialog);
			this.dialogMessage.setText(message);
			this.dialogMessage.setTextColor(this.colorTextRight);
			box.addView(this.dialogMessage);
			addTextView(this.getContext(), box, "", 0, 0, 0, width, 1, 0, 0, 0)
					.setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
			Button button = addButton(this.getContext(), box, this.getContext().getString(R.string.Configure_Alarm_Trigger_OK), width, buttonHeight, 0, 0, 0);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(this.getResources().getColor(R.color.promp_box_button_text));
			button.setTextSize(AppConfig.textSizeMedium);
			button.setBackgroundResource(R.drawable.promp_box_left_btn_click);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View button1) {
					messageDialog0.dismiss();
				}
			});
			this.messageDialog0 = new Dialog(this.getContext(), R.style.MyDialog);
			this.messageDialog0.setContentView(box);
			this.messageDialog0.setCancelable(true);
			this.messageDialog0.setCanceledOnTouchOutside(true);
		}
		this.dialogTitle.setText(title);
		this.dialogMessage.setText(message);
		this.messageDialog0.show();
	}


	/**
	 * Every reply callback posts a code here. The page codes pass through `isLatestRequest`, so
	 * only the reply to the newest click builds a page; offline, timeout, image and upgrade codes
	 * skip that check.
	 */
	Handler handler = new MessageHandler(new MessageHandler.MessageCallback() {
		@Override
		public void handleMessage(Message msg_x) {
			switch(msg_x.what) {
				case msgBasic:
					if(!isLatestRequest())
						break;
					showBasicInfo();
					break;
				// The network page is chosen by device type: 6 shows ports, 8 shows the scrolling
				// network info, and 10 shows the detailed card view.
				case msgNetwork:
					if(!isLatestRequest())
						break;
					if(device.deviceType == 6)
						showNetworkPorts();
					else if(device.deviceType == 8)
						showNetworkInfo();
					else if(device.deviceType == 10)
						showNetworkDetail();
					break;
				case msgOnlineUsers:
					if(!isLatestRequest())
						break;
					showOnlineUsers();
					break;
				case msgOffline:
					showToast(getContext(), getResources().getString(R.string.No_Use_Device_Offline));
					break;
				case msgTimeout:
					showToast(context, getResources().getString(R.string.Query_Data_Timeout));
					hideLoading(rootLayout);
					break;
				case msgChannel:
					if(!isLatestRequest())
						break;
					showChannelStatus();
					break;
				case msgAlarm:
					if(!isLatestRequest())
						break;
					showAlarmStatus();
					break;
				case msgRecord:
					if(!isLatestRequest())
						break;
					showRecordStatus();
					break;
				case msgDisk:
					if(!isLatestRequest())
						break;
					showDiskInfo();
					break;
				case msgManual:
					if(!isLatestRequest())
						break;
					showManualAlarm();
					break;

				case msgImage:
					Bitmap image = AppConfig.deviceManager.createQrCode((String)msg_x.obj, iconSize, iconSize, false, null);
					if(image != null)
						snapshotView.setImageBitmap(image);
					break;
				// Posted by `onDeviceUpdated` with type 0; it only dismisses the input on
				// `messageDialog`.
				case msgRefresh:
					messageDialog.dismissInput();
					break;
				case alarmRefresh:
					finishUpgradeCheck();
					break;
				case msgLatest:
					hideLoading(rootLayout);
					showToast(context, getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Already_Latest_Version));
					if(upgradeDot != null)
						upgradeDot.setVisibility(View.INVISIBLE);
					break;
				// Code 17 links this prompt to `onDialogConfirm` and `onDialogCancel`.
				case msgUpgradeBegin:
					hideLoading(rootLayout);
					if(messageDialog != null)
						messageDialog.showPromptOkCancel(getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Begin), 17);
					break;
			}
		}
	});

	/**
	 * 显示详细网络信息
	 */
	void showNetworkDetail() {
		// Type-10 network page built from `netInfo`. It has three layouts: several cards in
		// fault-tolerant mode, several cards with their own addresses, or a single port. Shared
		// rows for DNS, PPPoE, ports, bandwidth, NAT and push follow. Titles starting with four
		// spaces mark sub-rows of the row above.
		if(null == this.contentLayout)
		{
			return;
		}

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;

		this.contentLayout.removeAllViews();

		pushView(this.rootLayout, this.titleLayout);
		this.subTitle.setText(this.getResources().getString(R.string.Information_Network_Info));

		// `statusLabel` turns the port status word into display text, or an empty string for an
		// unknown word.
		String portStatus = this.statusLabel(this.netInfo.portStatus);
		ArrayList<InfoItem> items = new ArrayList<InfoItem>();


		InfoItem workModelItem = new InfoItem();
		// More than one card selects a multi-card layout, and `faultTolerant` decides which of the
		// two.
		if(this.netInfo.cards.size() > 1) {
			workModelItem.title = this.getResources().getString(R.string.INFORMATION_NETWORK_INFO_WORK_MODEL);
			workModelItem.value = this.netInfo.faultTolerant ? (this.getResources().getString(R.string.INFORMATION_NETWORK_INFO_NETWORK_FAULT_TOLERANT)) : (this.getResources().getString(R.string.INFORMATION_NETWORK_INFO_MULIT_ADDR_TYPE));
			items.add(workModelItem);
			if(this.netInfo.faultTolerant) {
				InfoItem ipItem = new InfoItem();
				ipItem.title = "    " + this.getResources().getString(R.string.Information_Network_IPAddress);
				ipItem.value = this.netInfo.ipAddress;
				items.add(ipItem);
				InfoItem maskItem = new InfoItem();
				maskItem.title = "    " + this.getResources().getString(R.string.Information_Network_SubMask);
				maskItem.value = this.netInfo.subnetMask;
				items.add(maskItem);
				InfoItem gatewayItem = new InfoItem();
				gatewayItem.title = "    " + this.getResources().getString(R.string.Information_Network_Gateway);
				gatewayItem.value = this.netInfo.gateway;
				items.add(gatewayItem);
				InfoItem onePortItem = new InfoItem();
				onePortItem.title = "    " + this.getResources().getString(R.string.INFORMATION_NETWORK_INFO_MAIN_NETWORK_CARD);
				onePortItem.value = "" + this.netInfo.mainCard;
				items.add(onePortItem);
				String dhcpStatus = "";
				// DHCP words map as disabled, success to connected and fail to disconnected; any
				// other word leaves the value empty.
				if(this.netInfo.dhcpStatus.equals("disabled")) {
					dhcpStatus = this.getResources().getString(R.string.disabled);
				} else if(this.netInfo.dhcpStatus.equals("success")) {
					dhcpStatus = this.getResources().getString(R.string.Information_Network_Connected);
				} else if(this.netInfo.dhcpStatus.equals("fail")) {
					dhcpStatus = this.getResources().getString(R.string.Information_Network_UnConnected);
				}
				InfoItem dhcpItem = new InfoItem();
				dhcpItem.title = "    " + this.getResources().getString(R.string.Information_N9000_DHCP);
				dhcpItem.value = dhcpStatus;
				items.add(dhcpItem);
				// In fault-tolerant mode the IPv6 rows appear only when an IPv6 address is
				// present.
				if(!this.netInfo.ipv6Address.equals("")) {
					InfoItem ipItem6 = new InfoItem();
					ipItem6.title = "    " + this.getResources().getString(R.string.Information_Network_IPV6);
					ipItem6.value = this.netInfo.ipv6Address;
					items.add(ipItem6);
					InfoItem subItem6 = new InfoItem();
					subItem6.title = "    " + this.getResources().getString(R.string.Information_Network_IPV6_SubLength);
					subItem6.value = this.netInfo.ipv6PrefixLength;
					items.add(subItem6);
					InfoItem gateItem6 = new InfoItem();
					gateItem6.title = "    " + this.getResources().getString(R.string.Information_Network_GatewayV6);
					gateItem6.value = this.netInfo.ipv6Gateway;
					items.add(gateItem6);
					String dhcpStatusV6 = "";
					if(this.netInfo.dhcpv6Status.equals("disabled")) {
						dhcpStatusV6 = this.getResources().getString(R.string.disabled);
					} else if(this.netInfo.dhcpv6Status.equals("success")) {
						dhcpStatusV6 = this.getResources().getString(R.string.Information_Network_Connected);
					} else if(this.netInfo.dhcpv6Status.equals("fail")) {
						dhcpStatusV6 = this.getResources().getString(R.string.Information_Network_UnConnected);
					}
					InfoItem dhcpItem6 = new InfoItem();
					dhcpItem6.title = "    " + this.getResources().getString(R.string.Information_Network_DhcpStatusV6);
					dhcpItem6.value = dhcpStatusV6;
					items.add(dhcpItem6);
				}

				// Fault-tolerant mode lists each card's status and MAC only, numbered from 1.
				for(int i = 0; i < this.netInfo.cards.size(); ++i) {
					InfoItem infoPort = new InfoItem();
					infoPort.title = this.getResources().getString(R.string.Information_Network_Card) + (i + 1);
					infoPort.value = this.statusLabel(this.netInfo.cards.get(i).status);
					items.add(infoPort);
					InfoItem infoPortMac = new InfoItem();
					infoPortMac.title = "    " + this.getResources().getString(R.string.Information_Network_MAC);
					infoPortMac.value = this.netInfo.cards.get(i).macAddress;
					items.add(infoPortMac);
				}
			} else {
				for(int i = 0; i < this.netInfo.cards.size(); ++i) {
					NetCardInfo card = this.netInfo.cards.get(i);
					// A null card is skipped, but numbering still uses the loop index, so the
					// remaining cards keep their positions in the numbering.
					if(card != null) {
						InfoItem portItem = new InfoItem();
						portItem.title = this.getResources().getString(R.string.Information_Network_Card) + (i + 1);
						portItem.value = this.statusLabel(card.status);
						items.add(portItem);
						InfoItem ipItem = new InfoItem();
						ipItem.title = "    " + this.getResources().getString(R.string.Information_Network_IPAddress);
						ipItem.value = card.ipAddress;
						items.add(ipItem);
						InfoItem maskItem = new InfoItem();
						maskItem.title = "    " + this.getResources().getString(R.string.Information_Network_SubMask);
						maskItem.value = card.subnetMask;
						items.add(maskItem);
						// The gateway row appears only when the card has a non-empty gateway.
						if((card.gateway != null) && (!card.gateway.equals(""))) {
							InfoItem gateItem = new InfoItem();
							gateItem.title = "    " + this.getResources().getString(R.string.Information_Network_Gateway);
							gateItem.value = card.gateway;
							items.add(gateItem);
						}

						InfoItem macItem = new InfoItem();
						macItem.title = "    " + this.getResources().getString(R.string.Information_Network_MAC);
						macItem.value = card.macAddress;
						items.add(macItem);
						InfoItem dhcpItem1 = new InfoItem();
						dhcpItem1.title = "    " + this.getResources().getString(R.string.Information_N9000_DHCP);
						// Card DHCP status goes through `statusLabel`, which knows disabled,
						// online and offline, not the success and fail words used by the
						// single-port layout.
						dhcpItem1.value = this.statusLabel(card.dhcpStatus);
						items.add(dhcpItem1);
						InfoItem ipItem6 = new InfoItem();
						ipItem6.title = "    " + this.getResources().getString(R.string.Information_Network_IPV6);
						ipItem6.value = card.ipv6Address;
						items.add(ipItem6);
						InfoItem subItem6 = new InfoItem();
						subItem6.title = "    " + this.getResources().getString(R.string.Information_Network_IPV6_SubLength);
						subItem6.value = card.ipv6PrefixLength;
						items.add(subItem6);
						InfoItem gateItem6 = new InfoItem();
						gateItem6.title = "    " + this.getResources().getString(R.string.Information_Network_GatewayV6);
						gateItem6.value = card.ipv6Gateway;
						items.add(gateItem6);
						String dhcpStatusV61 = "";
						if(card.dhcpv6Status.equals("disabled")) {
							dhcpStatusV61 = this.getResources().getString(R.string.disabled);
						} else if(card.dhcpv6Status.equals("success")) {
							dhcpStatusV61 = this.getResources().getString(R.string.Information_Network_Connected);
						} else if(card.dhcpv6Status.equals("fail")) {
							dhcpStatusV61 = this.getResources().getString(R.string.Information_Network_UnConnected);
						}

						InfoItem dhcpItem61 = new InfoItem();
						dhcpItem61.title = "    " + this.getResources().getString(R.string.Information_Network_DhcpStatusV6);
						dhcpItem61.value = dhcpStatusV61;
						items.add(dhcpItem61);
					}
				}
			}
		} else {
			InfoItem portItem = new InfoItem();
			portItem.title = this.getResources().getString(R.string.Information_Network_Port);
			portItem.value = portStatus;
			items.add(portItem);
			InfoItem ipItem = new InfoItem();
			ipItem.title = "    " + this.getResources().getString(R.string.Information_Network_IPAddress);
			ipItem.value = this.netInfo.ipAddress;
			items.add(ipItem);
			InfoItem maskItem = new InfoItem();
			maskItem.title = "    " + this.getResources().getString(R.string.Information_Network_SubMask);
			maskItem.value = this.netInfo.subnetMask;
			items.add(maskItem);
			InfoItem gateItem = new InfoItem();
			gateItem.title = "    " + this.getResources().getString(R.string.Information_Network_Gateway);
			gateItem.value = this.netInfo.gateway;
			items.add(gateItem);
			String dhcpStatus = "";
			if(this.netInfo.dhcpStatus.equals("disabled")) {
				dhcpStatus = this.getResources().getString(R.string.disabled);
			} else if(this.netInfo.dhcpStatus.equals("success")) {
				dhcpStatus = this.getResources().getString(R.string.Information_Network_Connected);
			} else if(this.netInfo.dhcpStatus.equals("fail")) {
				dhcpStatus = this.getResources().getString(R.string.Information_Network_UnConnected);
			}

			InfoItem dhcpItem = new InfoItem();
			dhcpItem.title = "    " + this.getResources().getString(R.string.Information_N9000_DHCP);
			dhcpItem.value = dhcpStatus;
			items.add(dhcpItem);
			InfoItem ipItem6 = new InfoItem();
			ipItem6.title = "    " + this.getResources().getString(R.string.Information_Network_IPV6);
			ipItem6.value = this.netInfo.ipv6Address;
			items.add(ipItem6);
			InfoItem subItem6 = new InfoItem();
			subItem6.title = "    " + this.getResources().getString(R.string.Information_Network_IPV6_SubLength);
			subItem6.value = this.netInfo.ipv6PrefixLength;
			items.add(subItem6);
			InfoItem gateItem6 = new InfoItem();
			gateItem6.title = "    " + this.getResources().getString(R.string.Information_Network_GatewayV6);
			gateItem6.value = this.netInfo.ipv6Gateway;
			items.add(gateItem6);
			InfoItem macItem = new InfoItem();
			macItem.title = "    " + this.getResources().getString(R.string.Information_Network_MAC);
			macItem.value = this.netInfo.macAddress;
			items.add(macItem);
			String dhcpStatusV6 = "";
			if(this.netInfo.dhcpv6Status.equals("disabled")) {
				dhcpStatusV6 = this.getResources().getString(R.string.disabled);
			} else if(this.netInfo.dhcpv6Status.equals("success")) {
				dhcpStatusV6 = this.getResources().getString(R.string.Information_Network_Connected);
			} else if(this.netInfo.dhcpv6Status.equals("fail")) {
				dhcpStatusV6 = this.getResources().getString(R.string.Information_Network_UnConnected);
			}

			InfoItem dhcpItem61 = new InfoItem();
			dhcpItem61.title = "    " + this.getResources().getString(R.string.Information_Network_DhcpStatusV6);
			dhcpItem61.value = dhcpStatusV6;
			items.add(dhcpItem61);
			String internalStaus = "";
			if(this.netInfo.internalPortStatus.equals("disabled")) {
				internalStaus = this.getResources().getString(R.string.disabled);
			} else if(this.netInfo.internalPortStatus.equals("online")) {
				internalStaus = this.getResources().getString(R.string.Information_Network_Connected);
			} else if(this.netInfo.internalPortStatus.equals("offline")) {
				internalStaus = this.getResources().getString(R.string.Information_Network_UnConnected);
			}

			// Internal port rows appear only when the internal status is one of disabled, online
			// or offline.
			if(!internalStaus.equals("")) {
				InfoItem port = new InfoItem();
				port.title = this.getResources().getString(R.string.Information_Internal_Network_Port);
				port.value = internalStaus;
				items.add(port);
				InfoItem inIP = new InfoItem();
				inIP.title = "    " + this.getResources().getString(R.string.Information_Network_IPAddress);
				inIP.value = this.netInfo.internalIpAddress;
				items.add(inIP);
				InfoItem inMask = new InfoItem();
				inMask.title = "    " + this.getResources().getString(R.string.Information_Network_SubMask);
				inMask.value = this.netInfo.internalSubnetMask;
				items.add(inMask);
			}
		}

		InfoItem oneDNSItem = new InfoItem();
		oneDNSItem.title = this.getResources().getString(R.string.Information_Network_OneDNS);
		oneDNSItem.value = this.netInfo.dns1;
		items.add(oneDNSItem);
		InfoItem twoDNSItem = new InfoItem();
		twoDNSItem.title = this.getResources().getString(R.string.Information_Network_TwoDNS);
		twoDNSItem.value = this.netInfo.dns2;
		items.add(twoDNSItem);
		String pppoeStatus = "";
		if(this.netInfo.pppoeStatus.equals("disabled")) {
			pppoeStatus = this.getResources().getString(R.string.disabled);
		} else if(this.netInfo.pppoeStatus.equals("disconnected")) {
			pppoeStatus = this.getResources().getString(R.string.Information_Network_UnConnected);
		} else if(this.netInfo.pppoeStatus.equals("connected")) {
			pppoeStatus = this.getResources().getString(R.string.Information_Network_Connected);
		}

		InfoItem pppoeItem = new InfoItem();
		pppoeItem.title = this.getResources().getString(R.string.Information_Network_PPPoE);
		pppoeItem.value = pppoeStatus;
		items.add(pppoeItem);
		// The email row has an empty value and acts as a heading for the three indented port rows
		// below it.
		InfoItem emailItem = new InfoItem();
		emailItem.title = this.getResources().getString(R.string.Configure_Network_Email_Port);
		emailItem.value = "";
		items.add(emailItem);
		InfoItem httpItem = new InfoItem();
		httpItem.title = "    " + this.getResources().getString(R.string.Information_Network_HttpPort);
		httpItem.value = "" + this.netInfo.httpPort;
		items.add(httpItem);
		InfoItem serverItem = new InfoItem();
		serverItem.title = "    " + this.getResources().getString(R.string.Information_Network_ServerPort);
		serverItem.value = "" + this.netInfo.serverPort;
		items.add(serverItem);
		InfoItem rtspItem = new InfoItem();
		rtspItem.title = "    " + this.getResources().getString(R.string.Information_RTSP);
		rtspItem.value = "" + this.netInfo.rtspPort;
		items.add(rtspItem);
		InfoItem totalItem = new InfoItem();
		totalItem.title = this.getResources().getString(R.string.Information_Total_Bandwidth);
		totalItem.value = this.netInfo.totalBandwidth;
		items.add(totalItem);
		InfoItem leftItem = new InfoItem();
		leftItem.title = this.getResources().getString(R.string.Information_Left_Bandwidth);
		leftItem.value = this.netInfo.leftBandwidth;
		items.add(leftItem);
		InfoItem sendTotalItem = new InfoItem();
		sendTotalItem.title = this.getResources().getString(R.string.Information_Total_Send_Bandwidth);
		sendTotalItem.value = this.netInfo.totalSendBandwidth;
		items.add(sendTotalItem);
		InfoItem sendLeftItem = new InfoItem();
		sendLeftItem.title = this.getResources().getString(R.string.Information_Left_Send_Bandwidth);
		sendLeftItem.value = this.netInfo.leftSendBandwidth;
		items.add(sendLeftItem);
		String natStatus = "";
		if(this.netInfo.natStatus.equals("false")) {
			natStatus = this.getResources().getString(R.string.disabled);
		} else if(this.netInfo.natStatus.equals("true")) {
			natStatus = this.getResources().getString(R.string.enable);
		}

		// The NAT row appears only for the words true or false.
		if(!natStatus.equals("")) {
			InfoItem natItem = new InfoItem();
			natItem.title = this.getResources().getString(R.string.Information_NAT_Status);
			natItem.value = natStatus;
			items.add(natItem);
		}

		// Push status renders as host:port(Online) or host:port(Offline), as a dash with Offline
		// when the status is noip, or as the closed text when disabled; any other word adds no
		// row.
		String pushStatus = "";
		if(this.netInfo.pushStatus.equals("online")) {
			pushStatus = this.netInfo.pushHost + ":" + this.netInfo.pushPort + "(" + this.getResources().getString(R.string.Information_Online) + ")";
		} else if(this.netInfo.pushStatus.equals("noip")) {
			pushStatus = "-(" + this.getResources().getString(R.string.Information_Offline) + ")";
		} else if(this.netInfo.pushStatus.equals("offline")) {
			pushStatus = this.netInfo.pushHost + ":" + this.netInfo.pushPort + "(" + this.getResources().getString(R.string.Information_Offline) + ")";
		} else if(this.netInfo.pushStatus.equals("disabled")) {
			pushStatus = this.getResources().getString(R.string.LocalConfig_Recv_Push_Status_Close);
		}

		if(!pushStatus.equals("")) {
			InfoItem pushItem = new InfoItem();
			pushItem.title = this.getResources().getString(R.string.Information_Push_Status);
			pushItem.value = pushStatus;
			items.add(pushItem);
		}

		ListView listView = new ListView(this.getContext());
		listView.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
		listView.setBackgroundColor(this.getResources().getColor(R.color.common_list_bg));
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setAdapter(new InfoAdapter(this.getContext(), items, param_w, true));
		this.contentLayout.addView(listView);
		this.hideLoading(this.rootLayout);
	}

	/**
	 * Maps disabled, online and offline to display strings; any other value returns an empty
	 * string.
	 */
	private String statusLabel(String status) {
		String description = "";
		if(status.equals("disabled")) {
			description = this.getResources().getString(R.string.disabled);
		} else if(status.equals("online")) {
			description = this.getResources().getString(R.string.Information_Network_Connected);
		} else if(status.equals("offline")) {
			description = this.getResources().getString(R.string.Information_Network_UnConnected);
		}

		return description;
	}

	/**
	 * 显示通道信息
	 */
	void showChannelStatus() {
		// One card per channel, stacked in a scroll view. Each card is a list sized to its five
		// rows, and each card moves `margin_top` down by its height plus `halfPaddingY`. With a
		// row height of 100 and a gap of 10, the cards start at 10, 520, 1030 and so on.
		if(null == this.contentLayout)
		{
			return;
		}

		int channel_count = channels.size();

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;

		this.contentLayout.removeAllViews();

		pushView(this.rootLayout, this.titleLayout);
		this.subTitle.setText(this.getResources().getString(R.string.Information_Channel_Status));

		int margin_top = this.halfPaddingY;

		ScrollView scrollview = new ScrollView(this.getContext());
		scrollview.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
		this.contentLayout.addView(scrollview);


		AbsoluteLayout alh2 = new AbsoluteLayout(this.getContext());
		alh2.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
		scrollview.addView(alh2);

		String item_text_1;
		for(int i = 0;i < channel_count;i ++)
		{
			ChannelStatus channelInfo = channels.get(i);
			if(channelInfo == null)
				continue;

			item_text_1 = "";

			ArrayList<InfoItem> items = new ArrayList<InfoItem>();

			//通道名称
			InfoItem channelItem = new InfoItem();
			channelItem.title = this.getResources().getString(R.string.Configure_Live_CamearName);
			channelItem.value = channelInfo.name;
			items.add(channelItem);

			//通道状态
            if(channelInfo.online.equals("true"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_Online);
            }
            else if(channelInfo.online.equals("false"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_Offline);
            }

            InfoItem statusItem = new InfoItem();
			statusItem.title = this.getResources().getString(R.string.Information_Status);
			statusItem.value = item_text_1;
			items.add(statusItem);

            //传感器状态
            item_text_1 = "";

            if(channelInfo.sensorStatus.equals("alarming"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_Alarming);
            }
            else if(channelInfo.sensorStatus.equals("noAlarming"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_No_Alarm);
            }
            else if(channelInfo.sensorStatus.equals("off"))
            {
                item_text_1 = "--";
            }

            InfoItem sensorItem = new InfoItem();
			sensorItem.title = this.getResources().getString(R.string.Information_Sensor);
			sensorItem.value = item_text_1;
			items.add(sensorItem);

            //智能报警状态
            if(channelInfo.intelligentStatus.equals("oscAlarming"))
            {
                item_text_1 = this.getResources().getString(R.string.PushConfigure_Message_OSC);
            }
            else if(channelInfo.intelligentStatus.equals("peaAlarming"))
            {
                item_text_1 = this.getResources().getString(R.string.PushConfigure_Message_PEA);
            }
            else if(channelInfo.intelligentStatus.equals("tripwireAlarming"))
            {
                item_text_1 = this.getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
            }
            else if(channelInfo.intelligentStatus.equals("avdAlarming"))
            {
                item_text_1 = this.getResources().getString(R.string.PushConfigure_Message_AVD);
            }
            else if(channelInfo.intelligentStatus.equals("noAlarming"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_No_Alarm);
            }
            else if(channelInfo.intelligentStatus.equals("noSupport"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_Record_Abnormal);
            }
			else
			{
				item_text_1 = "--";
			}

			InfoItem intelligentItem = new InfoItem();
			intelligentItem.title = this.getResources().getString(R.string.Search_Intelligent_Alarm);
			intelligentItem.value = item_text_1;
			items.add(intelligentItem);

			//录像状态
            item_text_1 = "";

            if(channelInfo.recordStatus.equals("recording"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_Recording);
            }
            else if(channelInfo.recordStatus.equals("noRecording"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_No_Record);
            }
            else if(channelInfo.recordStatus.equals("off"))
            {
                item_text_1 = "--";
            }
            else if(channelInfo.recordStatus.equals("recordingAbnormal"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_Record_Abnormal);
            }

			InfoItem recordItem = new InfoItem();
			recordItem.title = this.getResources().getString(R.string.Configure_Record_RB_Record);
			recordItem.value = item_text_1;
			items.add(recordItem);

			ListView listView = new ListView(this.getContext());
			listView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					param_w, this.rowHeightX * items.size(), 0, margin_top));
			listView.setBackgroundResource(R.drawable.background_angle_info);
			listView.setCacheColorHint(0);
			listView.setDividerHeight(0);
			listView.setSelector(R.drawable.info_listview_shape);
			listView.setVerticalScrollBarEnabled(false);
			alh2.addView(listView);
			listView.setAdapter(new InfoAdapter(this.getContext(),items, param_w,false));

			margin_top += items.size() * this.rowHeightX + this.halfPaddingY;

		}

		// A one-pixel view placed below the last card makes the scrolled content extend past the
		// final card and its gap.
		addTextView(this.getContext(), alh2, "", param_w, 1, 0, margin_top, 1);

		hideLoading(this.rootLayout);

	}

	/**
	 * 显示报警状态
	 */
	void showAlarmStatus() {
		// Alarm summary page. Each of five rows shows Normal, or the record count followed by the
		// abnormal text in the abnormal colour, for example 3 followed by that text. A row's id is
		// its alarm type, so `itemClick` opens that type's records.
		if(null == this.contentLayout)
		{
			return;
		}

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;

		this.titleLayout.setVisibility(View.VISIBLE);
		this.contentLayout.setVisibility(View.VISIBLE);
		this.contentLayout.removeAllViews();
		this.subTitle.setText(this.getResources().getString(R.string.Information_Alarm_Status));
		pushView(this.rootLayout, this.titleLayout);

		ArrayList<MenuItem> listItems = new ArrayList<MenuItem>();

		String status_text = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
		int text_color = this.colorTextRight;
		if (alarmStats.alarmIn.size() > 0)
		{
			status_text = alarmStats.alarmIn.size() + this.getResources().getString(R.string.Information_Abnormal);
			text_color = colorTextAbnormal;
		}

		MenuItem item = new MenuItem();
		item.id = alarmIn;
		item.title = this.getResources().getString(R.string.Information_Alarm_In);
		item.status = status_text;
		item.statusColor = text_color;
		listItems.add(item);

		status_text = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
		text_color = colorTextRight;
		if (alarmStats.alarmOut.size() > 0)
		{
			status_text = alarmStats.alarmOut.size() + this.getResources().getString(R.string.Information_Abnormal);
			text_color = colorTextAbnormal;
		}

		item = new MenuItem();
		item.id = alarmOut;
		item.title = this.getResources().getString(R.string.Configure_Alarm_UI_AlarmOut);
		item.status = status_text;
		item.statusColor = text_color;
		listItems.add(item);

		status_text = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
		text_color = colorTextRight;
		if (alarmStats.sensor.size() > 0)
		{
			status_text = alarmStats.sensor.size() + this.getResources().getString(R.string.Information_Abnormal);
			text_color = colorTextAbnormal;
		}

		item = new MenuItem();
		item.id = alarmSensor;
		item.title = this.getResources().getString(R.string.Information_Sensor);
		item.status = status_text;
		item.statusColor = text_color;
		listItems.add(item);

		status_text = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
		text_color = colorTextRight;
		if (alarmStats.intelligent.size() > 0)
		{
			status_text = alarmStats.intelligent.size() + this.getResources().getString(R.string.Information_Abnormal);
			text_color = colorTextAbnormal;
		}

		item = new MenuItem();
		item.id = alarmIntelligent;
		item.title = this.getResources().getString(R.string.PushConfigure_Message_INTELLIGENT);
		item.status = status_text;
		item.statusColor = text_color;
		listItems.add(item);

		status_text = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
		text_color = colorTextRight;
		if(alarmStats.abnormal.size() > 0){
			status_text = alarmStats.abnormal.size() + this.getResources().getString(R.string.Information_Abnormal);
			text_color = colorTextAbnormal;
		}

		item = new MenuItem();
		item.id = alarmAbnormal;
		item.title = this.getResources().getString(R.string.Information_Alarm_Abnormal);
		item.status = status_text;
		item.statusColor = text_color;
		listItems.add(item);

		// Arrow size, also used as the right margin when placing the status text.
		int rightMargin = Dimens.arrowSize * AppConfig.screenWidth / 640;

		int margin_top = halfPaddingY;
		int menu_count = listItems.size();

		for (int i = 0; i < menu_count; i++)
		{
			item = listItems.get(i);
			if (item != null)
			{
				AbsoluteLayout alh1 = addLayout(this.context, this.contentLayout,param_w,
						this.rowHeightX, 0, margin_top);
				alh1.setBackgroundResource(R.drawable.cfg_btn_click);
				alh1.setId(item.id);
				alh1.setOnClickListener(itemClick);


				// The title takes half the width. The status takes 40% and ends before the arrow:
				// on a 1080-px page it is 432 wide and starts at 648 minus twice the padding minus
				// the arrow size.
				TextView title_view_1 = addTextView(this.context, alh1, item.title, (int) (param_w * .5), this.rowHeightX, this.textPaddingY, 0, 1);
				title_view_1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				title_view_1.setTextColor(colorText);
				title_view_1.setTextSize(AppConfig.textSizeMedium);

				title_view_1 = addTextView(this.getContext(), alh1, item.status, (int) (param_w * .4), this.rowHeightX,
						(int) (param_w * .6) - this.textPaddingY * 2 - rightMargin, 0, 1);
				title_view_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				title_view_1.setTextColor(item.statusColor);
				title_view_1.setTextSize(AppConfig.textSizeMedium);

				title_view_1 = addTextView(this.context, alh1, "", rightMargin, rightMargin, param_w - this.textPaddingY - rightMargin, (this.rowHeightX - rightMargin) / 2, 1);
				title_view_1.setGravity(Gravity.CENTER);
				title_view_1.setBackgroundResource(R.drawable.arrow_right);

				if(i != menu_count - 1)
				{
					TextView line = addTextView(this.context, alh1, "", param_w, 1, 0, this.rowHeightX - 1, 1);
					line.setGravity(Gravity.CENTER);
					line.setBackgroundColor(getResources().getColor(R.color.common_line));
				}

				margin_top += this.rowHeightX;
			}
		}
		this.hideLoading(this.rootLayout);
	}

	/**
	 * Opens the record viewer for one alarm type, showing one record per page. An empty type
	 * returns without any visible change. Otherwise a new full-screen layer is pushed over the
	 * title layer, with a list, the first record and a bottom pager.
	 */
	private void showAlarmList(int alarmType0)
	{
		ArrayList<AlarmRecord> alarmArray = new ArrayList<AlarmRecord>();

		if(alarmType0 == alarmIn)
		{
			alarmArray.addAll(alarmStats.alarmIn);
		}
		else if(alarmType0 == alarmOut)
		{
			alarmArray.addAll(alarmStats.alarmOut);
		}
		else if(alarmType0 == alarmSensor)
		{
			alarmArray.addAll(alarmStats.sensor);
		}
		else if(alarmType0 == alarmAbnormal)
		{
			alarmArray.addAll(alarmStats.abnormal);
		}
		else if(alarmType0 == alarmIntelligent)
		{
			alarmArray.addAll(alarmStats.intelligent);
		}

		int pageSize = alarmArray.size();
		if(pageSize == 0)
			return;

		// `alarmType` is stored only after the empty check, so `pageClick` keeps paging the last
		// type that had records.
		this.alarmType = alarmType0;

		if(this.alarmDetailLayout != null)
		{
			this.alarmDetailLayout.removeAllViews();
			this.alarmDetailLayout = null;
		}

		int param_w = this.viewWidth;
		int param_h = this.viewHeight;
		int arrowSize = Dimens.arrowSize * AppConfig.screenWidth / 640;

		// The list fills the layer below the title bar with a half-padding gap above and below;
		// when there is more than one record the pager row is subtracted as well.
		int listHeight = param_h - this.halfPaddingY * 2 - this.viewHeightTitle;
		if(pageSize > 1)
			listHeight -= this.rowHeightX;

		this.alarmDetailLayout = addLayout(this.getContext(), this, param_w, param_h, 0, 0);
		this.alarmDetailLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		pushView(this.titleLayout, this.alarmDetailLayout);

		createTitleBar(this.alarmDetailLayout).setText(getResources().getString(R.string.Information_Alarm_Status));

		this.alarmList = new ListView(this.getContext());
		this.alarmList.setLayoutParams(new AbsoluteLayout.LayoutParams(
				param_w, listHeight, 0, this.halfPaddingY + this.viewHeightTitle));
		this.alarmList.setDividerHeight(0);
		this.alarmList.setSelector(R.drawable.info_listview_shape);
		this.alarmList.setBackgroundColor(this.getResources().getColor(R.color.common_list_bg));
		this.alarmList.setCacheColorHint(0);
		this.alarmDetailLayout.addView(this.alarmList);
		this.alarmAdapter = new InfoAdapter(this.getContext(),new ArrayList<InfoItem>(), param_w,true);
		this.alarmList.setAdapter(this.alarmAdapter);

		// Starts at the first record; `showAlarmDetail` fills the adapter, and the page label is
		// created just below with the same text.
		this.alarmPage = 0;
		this.showAlarmDetail(this.alarmType, this.alarmPage);

		// Pager controls are laid out left to right: previous arrow, the 1/N label, next arrow, a
		// skip-to label, a number field and the goto button. Widths are 120/640 and 150/640 of the
		// screen width.
		int margin_left = this.textPaddingY;
		int param_120 = AppConfig.screenWidth * 120 / 640;
		int param_150 = AppConfig.screenWidth * 150 / 640;
		int param_150_1 = AppConfig.screenWidth * 150 / 640;
		int param_60 = AppConfig.screenHeight * 60 / 1136;

		AbsoluteLayout alh2 = addLayout(this.getContext(), this.alarmDetailLayout, param_w, this.rowHeightX, 0, param_h - this.rowHeightX);
		alh2.setBackgroundColor(this.getResources().getColor(R.color.common_list_bg));

		addTextView(this.getContext(), alh2, "", param_w, 1, 0, 0, 1)
				.setBackgroundColor(Color.rgb(215, 215, 215));

		ImageView image_view0 = addImageView(this.getContext(), alh2, R.drawable.arrow_left,
				arrowSize + this.textPaddingY * 2, this.rowHeightX, 0, 0, 1);
		image_view0.setId(alarmPrev);
		image_view0.setOnClickListener(this.pageClick);
		int pagePad = (this.rowHeightX - arrowSize) / 2;
		image_view0.setPadding(this.textPaddingY, pagePad, this.textPaddingY, pagePad);

		int text_margin_left = margin_left + arrowSize;
		this.pageLabel = addTextView(this.getContext(), alh2, this.alarmPage + 1 + "/" + pageSize, this.getResources().getColor(R.color.common_button_click), AppConfig.textSizeMedium, Gravity.CENTER, param_120, param_60, text_margin_left, (this.rowHeightX - param_60) / 2, 1);
		text_margin_left += param_120;
		image_view0 = addImageView(this.getContext(), alh2, R.drawable.arrow_right, arrowSize + this.textPaddingY * 2, this.rowHeightX, text_margin_left - this.textPaddingY, 0, 1);
		image_view0.setPadding(this.textPaddingY, pagePad, this.textPaddingY, pagePad);
		image_view0.setId(alarmNext);
		image_view0.setOnClickListener(this.pageClick);
		text_margin_left += arrowSize;
		addTextView(this.getContext(), alh2, this.getResources().getString(R.string.Information_Skip_To), this.getResources().getColor(R.color.common_button_click), AppConfig.textSizeMedium, Gravity.CENTER, param_150, param_60, text_margin_left, (this.rowHeightX - param_60) / 2, 1);
		text_margin_left += param_150;
		this.pageInput = addEditText(this.getContext(), alh2, "", param_150_1, param_60, text_margin_left, (this.rowHeightX - param_60) / 2, 1, 2);

		text_margin_left += param_150_1;
		ButtonView button0 = new ButtonView(this.getContext());
		button0.setStyle(this.getResources().getColor(R.color.common_button_click), this.getResources().getString(R.string.QRcode_URL_Goto), this.getResources().getColor(R.color.button_rect_text), AppConfig.textSizeMedium, -1, 225, DisplayUtil.dip2px(this.getContext(), 5.0F));
		button0.setId(alarmGoto);
		button0.setOnClickListener(this.pageClick);
		// The goto button is centred in the space left after the number field: x = left + (page
		// width - left - button width) / 2.
		alh2.addView(button0, new AbsoluteLayout.LayoutParams(
				param_120, param_60, text_margin_left + (param_w - text_margin_left - param_120) / 2, (this.rowHeightX - param_60) / 2
		));
		// A single record needs no paging, so the pager row stays hidden and the list keeps that
		// space empty.
		if(pageSize == 1)
			alh2.setVisibility(View.INVISIBLE);
	}

	/**
	 * Uses the clicked row's view id as the alarm type.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View param1View) {
			int viewId = param1View.getId();
			showAlarmList(viewId);
		}
	};

	/**
	 * Fills the shared alarm adapter with the record at `index` of the chosen type. It returns
	 * false, changing nothing, when the index is out of range, so the pager can call it with
	 * `alarmPage`±1 safely. Rows vary by type: alarm output shows only source and time, and the
	 * others add status, triggers and actions.
	 */
	private boolean showAlarmDetail(int alarmType, int index)
	{
		ArrayList<AlarmRecord> alarmArray = new ArrayList<AlarmRecord>();

		if(alarmType == alarmIn)
		{
			alarmArray.addAll(alarmStats.alarmIn);
		}
		else if(alarmType == alarmOut)
		{
			alarmArray.addAll(alarmStats.alarmOut);
		}
		else if(alarmType == alarmSensor)
		{
			alarmArray.addAll(alarmStats.sensor);
		}
		else if(alarmType == alarmAbnormal)
		{
			alarmArray.addAll(alarmStats.abnormal);
		}
		else if(alarmType == alarmIntelligent)
		{
			alarmArray.addAll(alarmStats.intelligent);
		}

		if(index < 0 || index >= alarmArray.size())
			return false;

		AlarmRecord record = alarmArray.get(index);

		ArrayList<InfoItem> items = new ArrayList<InfoItem>();

		InfoItem sourceItem = new InfoItem();
		sourceItem.title = getResources().getString(R.string.Information_Alarm_Source);
		sourceItem.value = record.source.name;
		items.add(sourceItem);

		InfoItem timeItem = new InfoItem();
		timeItem.title = getResources().getString(R.string.Information_Alarm_Time);
		timeItem.value = TimeFormatter.formatDateTime(this.context, record.time);
		items.add(timeItem);

		String item_text_1 = "";

		// 报警输出只显示来源和时间
		if (alarmType != alarmOut)
		{
			if (alarmType == alarmAbnormal)
			{
				String status = record.abnormalType;
				if(status.equals("frontEndOffline")) {
					item_text_1 = getResources().getString(R.string.Information_Front_Offline);
				} else if(status.equals("noDisk")) {
					item_text_1 = getResources().getString(R.string.ERROR_NO_DISC);
				} else if(status.equals("diskFull")) {
					item_text_1 = getResources().getString(R.string.diskFull);
				} else if(status.equals("ipConflict")) {
					item_text_1 = getResources().getString(R.string.Information_Alarm_Status_IllegalAccess);
				} else if(status.equals("diskRWError")) {
					item_text_1 = getResources().getString(R.string.Information_Disk_RWError);
				} else if(status.equals("videoLoss")) {
					item_text_1 = getResources().getString(R.string.Information_Alarm_Status_VideoLoss);
				} else if(status.equals("signalShelter")) {
					item_text_1 = getResources().getString(R.string.Push_Configu_Signal_Shelter);
				} else if(status.equals("networkBreak")) {
					// A network-break record whose source key contains eth is labelled with a card
					// number one above the digits that follow: a key ending eth1 gives card 2.
					String nameIndex = "";
					int indexNetwork = record.source.key.indexOf("eth");
					if(indexNetwork != -1)
						nameIndex = "(" + getResources().getString(R.string.Information_Network_Card) + (Integer.parseInt(record.source.key.substring(indexNetwork + 3)) + 1) + ")";
					item_text_1 = getResources().getString(R.string.Push_Alarm_Network_Break) + nameIndex;
				} else if(status.equals("hddPullOut")) {
					item_text_1 = getResources().getString(R.string.Push_Alarm_Hdd_Pull_Out);
					InfoItem diskItem = items.get(0);
					diskItem.value = getResources().getString(R.string.Information_Disk) + record.source.name;
					items.set(0, diskItem);
				} else {
					item_text_1 = this.getResources().getString(R.string.Information_Alarm_Abnormal);
				}

				InfoItem statusItem = new InfoItem();
				statusItem.title = getResources().getString(R.string.Information_Status);
				statusItem.value = item_text_1;
				items.add(statusItem);
			}
			else if((alarmType == alarmIntelligent))
			{
				// Known intelligent types are translated; any other type text is shown as
				// received.
				item_text_1 = record.intelligentType;
				if(item_text_1.equals("osc"))
					item_text_1 = this.getResources().getString(R.string.PushConfigure_Message_OSC);
				else if(item_text_1.equals("avd"))
					item_text_1 = this.getResources().getString(R.string.PushConfigure_Message_AVD);
				else if(item_text_1.equals("tripwire"))
					item_text_1 = this.getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
				else if(item_text_1.equals("pea"))
					item_text_1 = this.getResources().getString(R.string.PushConfigure_Message_PEA);

				InfoItem statusItem = new InfoItem();
				statusItem.title = getResources().getString(R.string.Information_Status);
				statusItem.value = item_text_1;
				items.add(statusItem);
			}

			if (alarmType == alarmIn)
			{
				// Shows Have when at least one record channel is listed, otherwise the none text.
				item_text_1 = getResources().getString(R.string.Information_Have);
				if(record.recordChannels.size() == 0)
					item_text_1 = getResources().getString(R.string.Configure_Alarm_Trigger_FS_None);

				InfoItem clipItem = new InfoItem();
				clipItem.title = getResources().getString(R.string.Information_Trigger_Rec_Channel);
				clipItem.value = item_text_1;
				items.add(clipItem);
			}

			InfoItem outItem = new InfoItem();
			outItem.title = getResources().getString(R.string.Information_Trigger_Alarm_Out);
			outItem.value = record.alarmOutputs;
			items.add(outItem);

			if ((alarmType == alarmIn) || (alarmType == alarmSensor) || (alarmType == alarmAbnormal)
					|| (alarmType == alarmIntelligent))
			{
				InfoItem presetItem = new InfoItem();
				presetItem.title = getResources().getString(R.string.Information_Trigger_Preset);
				presetItem.value = record.presets;
				items.add(presetItem);
			}

			if ((alarmType == alarmIn) || (alarmType == alarmSensor)
					|| (alarmType == alarmIntelligent))
			{
				InfoItem snapItem = new InfoItem();
				snapItem.title = getResources().getString(R.string.Information_Snap);
				snapItem.value = record.snap ? (this.getResources().getString(R.string.Configure_NVMS_Record_Open)) : (this.getResources().getString(R.string.Configure_NVMS_Record_Close));
				items.add(snapItem);
			}

			// Abnormal records add a snapshot row only for front-end offline and video loss.
			if((alarmType == alarmAbnormal) && (record.abnormalType.equals("frontEndOffline") || record.abnormalType.equals("videoLoss")))
			{
				InfoItem snapItem = new InfoItem();
				snapItem.title = getResources().getString(R.string.Information_Snap);
				snapItem.value = record.snap ? (this.getResources().getString(R.string.Configure_NVMS_Record_Open)) : (this.getResources().getString(R.string.Configure_NVMS_Record_Close));
				items.add(snapItem);
			}

			InfoItem buzzerItem = new InfoItem();
			buzzerItem.title = getResources().getString(R.string.Information_Trigger_Buzzer);
			buzzerItem.value = record.buzzer ? (this.getResources().getString(R.string.Configure_NVMS_Record_Open)) : (this.getResources().getString(R.string.Configure_NVMS_Record_Close));
			items.add(buzzerItem);

			if((alarmType == alarmAbnormal) && (record.abnormalType.equals("frontEndOffline") || record.abnormalType.equals("videoLoss"))) {
				InfoItem videoPushItem = new InfoItem();
				videoPushItem.title = getResources().getString(R.string.Information_Trigger_Video_Pop);
				videoPushItem.value = record.videoPopup ? (this.getResources().getString(R.string.Configure_NVMS_Record_Open)) : (this.getResources().getString(R.string.Configure_NVMS_Record_Close));
				items.add(videoPushItem);
			}


			if ((alarmType == alarmIn) || (alarmType == alarmSensor)
					|| (alarmType == alarmIntelligent))
			{
				InfoItem videoPushItem = new InfoItem();
				videoPushItem.title = getResources().getString(R.string.Information_Trigger_Video_Pop);
				videoPushItem.value = record.videoPopup ? (this.getResources().getString(R.string.Configure_NVMS_Record_Open)) : (this.getResources().getString(R.string.Configure_NVMS_Record_Close));
				items.add(videoPushItem);
			}

			if ((alarmType == alarmIn) || (alarmType == alarmAbnormal))
			{
				InfoItem msgPushItem = new InfoItem();
				msgPushItem.title = getResources().getString(R.string.Information_Trigger_Msg_Pop);
				msgPushItem.value = record.messagePopup ? (this.getResources().getString(R.string.Configure_NVMS_Record_Open)) : (this.getResources().getString(R.string.Configure_NVMS_Record_Close));
				items.add(msgPushItem);
			}

			InfoItem emailItem = new InfoItem();
			emailItem.title = getResources().getString(R.string.Information_Trigger_Email);
			emailItem.value = record.email ? (this.getResources().getString(R.string.Configure_NVMS_Record_Open)) : (this.getResources().getString(R.string.Configure_NVMS_Record_Close));
			items.add(emailItem);
		}

		// Any row still empty shows the none text instead of a blank.
		for (int n = 0; n < items.size(); n++)
		{
			InfoItem item = items.get(n);
			if (item.value.equals(""))
			{
				item.value = getResources().getString(R.string.Configure_Alarm_Trigger_FS_None);
			}
			items.set(n, item);
		}

		// `setItems` replaces the adapter's own copy of the rows, so the notify call is what
		// redraws the list.
		this.alarmAdapter.setItems(items);
		this.alarmAdapter.notifyDataSetChanged();

		if(this.pageLabel != null) {
			this.pageLabel.setText(String.valueOf(index + 1) + "/" + alarmArray.size());
		}

		return true;
	}

    /**
     * 显示录像状态
     */
	void showRecordStatus()
    {
        // Record status page. There is one card per channel with its status, FPS, bitrate in Kbps,
        // resolution and a slash-joined list of record types, and cards stack with the same
        // spacing as the channel page.
        if(null == this.contentLayout)
        {
            return;
        }

        int row_count = records.size();

        int param_w = this.contentLayout.getLayoutParams().width;
        int param_h = this.contentLayout.getLayoutParams().height;

        this.contentLayout.removeAllViews();

        pushView(this.rootLayout, this.titleLayout);
        this.subTitle.setText(this.getResources().getString(R.string.Information_Record_Status));

        int margin_top = this.halfPaddingY;

        ScrollView scrollview = new ScrollView(this.getContext());
        scrollview.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
        this.contentLayout.addView(scrollview);


        AbsoluteLayout alh2 = new AbsoluteLayout(this.getContext());
        alh2.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
        scrollview.addView(alh2);

        String item_text_1;
        for(int i = 0;i < row_count;i ++)
        {
            RecordEntry record = records.get(i);
            if(record == null)
                continue;

            item_text_1 = "";

            if(record.status.equals("on"))
            {
                item_text_1 = this.getResources().getString(R.string.Configure_NVMS_Record_Open);
            }
            else if(record.status.equals("off"))
            {
                item_text_1 = this.getResources().getString(R.string.Configure_NVMS_Record_Close);
            }
            else if(record.status.equals("abnormal"))
            {
                item_text_1 = this.getResources().getString(R.string.Information_Abnormal);
            }

            String recordType = "";

            // Types are translated and joined with /: manual plus motion gives the manual text, a
            // slash, then the `Information_Sensor` text. Unknown types are kept as received.
            for(int n = 0;n < record.recordTypes.size();n ++)
            {
                String t = record.recordTypes.get(n);
                if(t.equals("manual"))
                {
                    t = this.getResources().getString(R.string.Configure_NVMS_Basic_Manaul);
                }
                else if(t.equals("schedule"))
                {
                    t = this.getResources().getString(R.string.Information_Schedule);
                }
                else if(t.equals("motion"))
                {
                    t = this.getResources().getString(R.string.Information_Sensor);
                }
                else if(t.equals("sensor"))
                {
                    t = this.getResources().getString(R.string.No_Use_Sensor);
                }
                else if(t.equals("osc"))
				{
					t = this.getResources().getString(R.string.PushConfigure_Message_OSC);
				}
                else if(t.equals("avd"))
				{
					t = this.getResources().getString(R.string.PushConfigure_Message_AVD);
				}
                else if(t.equals("tripwire"))
				{
					t = this.getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
				}
                else if(t.equals("pea"))
				{
					t = this.getResources().getString(R.string.PushConfigure_Message_PEA);
				}

				if(recordType.equals(""))
                {
                    recordType += t;
                }
                else
                {
                    recordType += "/";
                    recordType += t;
                }
            }

			ArrayList<InfoItem> items = new ArrayList<InfoItem>();

            //Live_CamearName
			InfoItem channelItem = new InfoItem();
			channelItem.title = this.getResources().getString(R.string.Configure_Live_CamearName);
			channelItem.value = record.name;
			items.add(channelItem);

			//Information_Record_Status
			InfoItem statusItem = new InfoItem();
			statusItem.title = this.getResources().getString(R.string.Information_Record_Status);
			statusItem.value = item_text_1;
			items.add(statusItem);

			//录像FPS
			InfoItem fpsItem = new InfoItem();
			fpsItem.title = this.getResources().getString(R.string.Configure_Record_MS_FPS);
			fpsItem.value = String.valueOf(record.fps);
			items.add(fpsItem);

			//录像码率
			InfoItem bitrateItem = new InfoItem();
			bitrateItem.title = this.getResources().getString(R.string.Configure_NVMS_Record_Bitrate);
			bitrateItem.value = String.valueOf(record.bitrate) + "Kbps";
			items.add(bitrateItem);

			//Resolution
			InfoItem resItem = new InfoItem();
			resItem.title = this.getResources().getString(R.string.Configure_Record_MS_Resolution);
			resItem.value = record.resolution;
			items.add(resItem);

			InfoItem recTypeItem = new InfoItem();
			recTypeItem.title = this.getResources().getString(R.string.ServerNVMS9000_Record_Type);
			recTypeItem.value = recordType;
			items.add(recTypeItem);

            ListView listView = new ListView(this.getContext());
            listView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    param_w, items.size() * this.rowHeightX, 0, margin_top));
            listView.setBackgroundResource(R.drawable.background_angle_info);
            listView.setCacheColorHint(0);
            listView.setDividerHeight(0);
            listView.setSelector(R.drawable.info_listview_shape);
            listView.setVerticalScrollBarEnabled(false);
            listView.setAdapter(new InfoAdapter(this.getContext(),items, param_w,false));
            alh2.addView(listView);


            margin_top += items.size() * this.rowHeightX + this.halfPaddingY;

        }

        addTextView(this.getContext(), alh2, "", param_w, 1, 0, margin_top, 1);

        hideLoading(this.rootLayout);
    }

	/**
	 * 显示磁盘信息
	 */
	void showDiskInfo()
	{
		// Disk page. There is one card per disk with a 1-based number taken from its list
		// position, label, capacity, free space, state, source and record period.
		if(null == this.contentLayout)
		{
			return;
		}

		int disk_count = disks.size();

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;

		this.contentLayout.removeAllViews();

		pushView(this.rootLayout, this.titleLayout);
		this.subTitle.setText(this.getResources().getString(R.string.Information_Disk_Info));

		int margin_top = this.halfPaddingY;

		ScrollView scrollview = new ScrollView(this.getContext());
		scrollview.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
		this.contentLayout.addView(scrollview);


		AbsoluteLayout alh2 = new AbsoluteLayout(this.getContext());
		alh2.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
		scrollview.addView(alh2);

		String item_text_1;
		for(int i = 0;i < disk_count;i ++)
		{
			DiskEntry disk = disks.get(i);
			if(disk == null)
				continue;


			ArrayList<InfoItem> items = new ArrayList<InfoItem>();

			//No
			InfoItem indexItem = new InfoItem();
			indexItem.title = this.getResources().getString(R.string.Configure_PTZ_Advanced_Preset_NO);
			indexItem.value = String.valueOf(i + 1);
			items.add(indexItem);

			//磁盘号
			InfoItem diskItem = new InfoItem();
			diskItem.title = this.getResources().getString(R.string.Information_Disk);
			diskItem.value = this.getResources().getString(R.string.Information_Disk) + disk.number;
			items.add(diskItem);

			//磁盘容量
			InfoItem capacityItem = new InfoItem();
			capacityItem.title = this.getResources().getString(R.string.Information_Capacity);
			capacityItem.value = String.valueOf(disk.capacity);
			items.add(capacityItem);

			//可用容量
			InfoItem freeSpaceItem = new InfoItem();
			freeSpaceItem.title = this.getResources().getString(R.string.Information_Free_Space);
			freeSpaceItem.value = String.valueOf(disk.freeSpace);
			items.add(freeSpaceItem);

			//磁盘状态
			item_text_1 = "";
			if(disk.state.equals("read/write"))
			{
				item_text_1 = this.getResources().getString(R.string.Information_Write_Read);
			}
			else if(disk.state.equals("read"))
			{
				item_text_1 = this.getResources().getString(R.string.Information_Read);
			}
			else if(disk.state.equals("bad"))
			{
				item_text_1 = this.getResources().getString(R.string.Information_Damage);
			}

			//Status
			InfoItem statusItem = new InfoItem();
			statusItem.title = this.getResources().getString(R.string.Information_Status);
			statusItem.value = item_text_1;
			items.add(statusItem);

			//来源
			item_text_1 = "";
			if(disk.source.equals("local"))
			{
				item_text_1 = this.getResources().getString(R.string.local);
			}
			else if(disk.source.equals("net"))
			{
				item_text_1 = this.getResources().getString(R.string.Information_Net);
			}

			//Source
			InfoItem sourceItem = new InfoItem();
			sourceItem.title = this.getResources().getString(R.string.Information_Source);
			sourceItem.value = item_text_1;
			items.add(sourceItem);

			//录像区间
			String recordTime = disk.recordStart;
			if(!disk.recordEnd.equals(disk.recordStart))
			{
				recordTime += "~" + disk.recordEnd;
			}

			InfoItem timeItem = new InfoItem();
			timeItem.title = this.getResources().getString(R.string.Information_Record_Period);
			timeItem.value = recordTime;
			items.add(timeItem);

			ListView listView = new ListView(this.getContext());
			listView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					param_w, items.size() * this.rowHeightX, 0, margin_top));
			listView.setBackgroundResource(R.drawable.background_angle_info);
			listView.setCacheColorHint(0);
			listView.setDividerHeight(0);
			listView.setSelector(R.drawable.info_listview_shape);
			listView.setVerticalScrollBarEnabled(false);
			alh2.addView(listView);
			listView.setAdapter(new InfoAdapter(this.getContext(),items, param_w,false));

			margin_top += items.size() * this.rowHeightX + this.halfPaddingY;

		}

		addTextView(this.getContext(), alh2, "", param_w, 1, 0, margin_top, 1);

		hideLoading(this.rootLayout);
	}

	/**
	 * Manual alarm page. A header row has four columns at 20/30/30/20% of the width, a scroll list
	 * has one row per `manualAlarms` entry, and two half-width buttons sit at the bottom. Every
	 * switch starts unchecked each time the page is built.
	 */
	void showManualAlarm()
	{
		if(null == this.contentLayout)
		{
			return;
		}

		int itemCount = manualAlarms.size();

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;

		this.contentLayout.removeAllViews();

		pushView(this.rootLayout, this.titleLayout);
		this.subTitle.setText(this.getResources().getString(R.string.Information_Manaul_Alarm));

		// On a 1080-px page the columns are 216, 324, 324 and 216 wide, starting at x 0, 216, 540
		// and 864.
		int param_120 = (int)(param_w * 0.2);
		int param_150 = (int)(param_w * 0.3);
		int param_70 = Dimens.rowHeight * AppConfig.screenHeight / 1136;

		int midX = param_w/2;
		int param_38 = Dimens.titleBarHeight * AppConfig.screenHeight / 1136;
		int param_57 = Dimens.checkBoxHeight * AppConfig.screenHeight / 1136;
		int param_43 = Dimens.checkBoxWidth * AppConfig.screenHeight / 1136;


		AbsoluteLayout layout0 = addLayout(this.getContext(), this.contentLayout, param_w, param_h, 0, 0);
		layout0.setBackgroundColor(Color.WHITE);
		// 编号
		addTextView(this.getContext(), this.contentLayout, this.getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_NO), this.colorText, AppConfig.textSizeSmall, Gravity.CENTER, param_120, param_70*1, 0, 0, 1);
		addTextView(this.getContext(), this.contentLayout, this.getResources().getString(R.string.Configure_Alarm_Out_RelayTime), this.colorText, AppConfig.textSizeSmall, Gravity.CENTER,  param_150, param_70*1, param_120, 0, 1);
		addTextView(this.getContext(), this.contentLayout, this.getResources().getString(R.string.Configure_PTZ_SerialPort_Address), this.colorText, AppConfig.textSizeSmall, Gravity.CENTER, param_150, param_70*1, param_120 + param_150, 0, 1);
		addTextView(this.getContext(), this.contentLayout, this.getResources().getString(R.string.Configure_Alarm_Motion_Trigger), this.colorText, AppConfig.textSizeSmall, Gravity.CENTER, param_120, param_70*1, param_120+param_150+param_150, 0, 1);

		int offsetY = 0 + param_70;
		addTextView(this.getContext(), this.contentLayout, "", param_w, 1, 0, offsetY - 1, 1).setBackgroundColor(getResources().getColor(R.color.common_line));

		ScrollView layout1 = new ScrollView(this.getContext());
		// The list fills the space between the header row and the button bar, less a half padding.
		layout1.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h - param_70 - param_38 - this.halfPaddingY, 0, offsetY));
		layout1.setBackgroundColor(Color.WHITE);
		this.contentLayout.addView(layout1);

		AbsoluteLayout layoutN = addLayout(this.getContext(), layout1, param_w, param_h - param_70 - param_38 - this.halfPaddingY, 0, 0);

		int rowHeight = param_70;

		this.manualChecks = new SwitchView[itemCount];

		// The same audio name is shown in every row.
		String audioName = AppConfig.bytesToString(audioConfig.name);

		int offY = 0;
		for (int n=0;n<itemCount;n++) {

			ByteBlob item = manualAlarms.get(n);
			String itemName = "";
			try {
				// `trim` strips characters up to the space, including trailing NULs. The `indexOf`
				// cut then drops anything after an inner NUL, so Door, NUL, junk becomes Door.
				itemName = new String(item.data, "UTF-8").trim();
				int index = itemName.indexOf("\0");
				if (index!=-1) {
					itemName = itemName.substring(0, index);
				}
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}

			AbsoluteLayout layout = addLayout(this.getContext(), layoutN, param_w, rowHeight, 0, offY);
			// 编号
			TextView itemText = addTextView(this.getContext(), layout, String.valueOf(n+1), this.colorText, AppConfig.textSizeSmall, Gravity.CENTER, param_120, rowHeight, 0, 0, 1);
			itemText.setSingleLine();
			itemText = addTextView(this.getContext(), layout, itemName, this.colorText, AppConfig.textSizeSmall, Gravity.CENTER,  param_150, rowHeight, param_120, 0, 1);
			itemText.setSingleLine();
			itemText = addTextView(this.getContext(), layout, audioName, this.colorText, AppConfig.textSizeSmall, Gravity.CENTER, param_150, rowHeight, param_120 + param_150, 0, 1);
			itemText.setSingleLine();

			// The switch is centred in the last column: (column width - switch width) / 2 past the
			// start of that column.
			manualChecks[n] = addSwitch(this.getContext(), layout, "", false, 1, param_43, param_57, (param_120-param_43)/2+param_120+param_150+param_150, (rowHeight-param_57)/2, 1);
			manualChecks[n].setChecked(false);

			TextView line = addTextView(this.getContext(), layout, "", param_w - this.textPaddingY*2, 1, this.textPaddingY, rowHeight - 1, 1);
			line.setBackgroundColor(getResources().getColor(R.color.common_line));

			offY += rowHeight;
		}

		// The button bar is pinned to the bottom of the page, with a one-pixel line above it.
		offsetY = param_h - param_38;
		addTextView(this.getContext(), this.contentLayout, "", param_w, 1, 0, offsetY - 1, 1).setBackgroundColor(getResources().getColor(R.color.common_line));

		Button buttonWrite = addButton(this.getContext(), this.contentLayout, this.getResources().getString(R.string.Information_Manaul_Alarm), midX, param_38, 0, offsetY, 1);
		buttonWrite.setTextSize(AppConfig.textSizeSmall);
		buttonWrite.setGravity(Gravity.CENTER);
		buttonWrite.setTextColor(getResources().getColor(R.color.common_title_bg));
		buttonWrite.setId(btnManualAlarm);
		buttonWrite.setOnClickListener(manualClick);

		Button buttonClear = addButton(this.getContext(), this.contentLayout, this.getResources().getString(R.string.Information_Clear_Alarm), midX, param_38, midX, offsetY, 1);
		buttonClear.setTextSize(AppConfig.textSizeSmall);
		buttonClear.setGravity(Gravity.CENTER);
		buttonClear.setTextColor(getResources().getColor(R.color.common_button_click));
		buttonClear.setId(btnClearAlarm);
		buttonClear.setOnClickListener(manualClick);

		this.hideLoading(this.rootLayout);
	}

	View.OnClickListener manualClick = new View.OnClickListener() {
		@Override
		public void onClick(View param1View) {
			int viewID = param1View.getId();
			setManualAlarm(viewID == btnManualAlarm);
		}
	};

	/**
	 * Next and previous change `alarmPage` only when `showAlarmDetail` accepted the new index, so
	 * paging stops at both ends. Goto reads a 1-based number (3 gives index 2). Text that does not
	 * parse leaves index 0, which opens the first record, and an out-of-range number is ignored.
	 */
	View.OnClickListener pageClick = new View.OnClickListener() {
		@Override
		public void onClick(View param1View) {
			int viewID = param1View.getId();
			if(viewID == alarmNext) {
				if(showAlarmDetail(alarmType, alarmPage + 1))
                    ++alarmPage;
			} else if(viewID == alarmPrev) {
				if(showAlarmDetail(alarmType, alarmPage - 1))
                    --alarmPage;
			} else if(viewID == alarmGoto) {

				int index = 0;
			    try {
					index = Integer.parseInt(pageInput.getText().toString().trim()) - 1;
				} catch (Exception ex) {
				}

				if(index < 0 || index >= countAlarms(alarmType))
				    return;

				if(showAlarmDetail(alarmType, index))
                    alarmPage = index;
            }
		}
	};

	/**
	 * Builds a mask with bit i set for each checked switch: switches 0 and 2 checked give 1|4 = 5.
	 * Command 531 is sent for the manual button and 532 for clear. Java takes shift distances
	 * modulo 32, so the mask holds 32 switches.
	 */
	private void setManualAlarm(boolean flag)
	{
		if(this.device == null)
			return;
		int onMask = 0;
		for(int i=0;i<manualChecks.length;i++) {
			if(manualChecks[i].isChecked())
				onMask |= 1 << i;
		}
		if(this.device.client != null) {
			int cmdId = flag ? 531 : 532;
			this.device.client.sendCommand(cmdId, (long) onMask);
		}
    }

	/**
	 * Number of records of the given alarm type; an unknown type counts 0.
	 */
	private int countAlarms(int alarmType)
	{
		ArrayList<AlarmRecord> alarmArray = new ArrayList<AlarmRecord>();

		if(alarmType == alarmIn)
		{
			alarmArray.addAll(alarmStats.alarmIn);
		}
		else if(alarmType == alarmOut)
		{
			alarmArray.addAll(alarmStats.alarmOut);
		}
		else if(alarmType == alarmSensor)
		{
			alarmArray.addAll(alarmStats.sensor);
		}
		else if(alarmType == alarmAbnormal)
		{
			alarmArray.addAll(alarmStats.abnormal);
		}
		else if(alarmType == alarmIntelligent)
		{
			alarmArray.addAll(alarmStats.intelligent);
		}

		return alarmArray.size();
	}

	@Override
	public void onBackPressed() {
		this.goBack();
	}

	public void setOnClickReturnListener(ViewClickListener listener) {
		this.returnListener = listener;
	}

	/**
	 * Accepts a reply only when the newest request id equals the current counter. It then removes
	 * that id and stops the timeout, so a second reply for the same click is rejected.
	 */
	private boolean isLatestRequest() {
		this.opLock.lock();
		boolean latest = false;
		if(this.opIds.size() > 0 && (((Integer) this.opIds.get(this.opIds.size() - 1)).intValue() == this.opCounter)) {
			this.opIds.remove(this.opIds.size() - 1);
			latest = true;
			CheckTimeoutManager.INSTANCE.stopCheckTimeOut();
		}
		this.opLock.unlock();
		return latest;
	}

	/**
	 * 解析手动报警相关的结构化数据
	 */
	@Override
	public void onDeviceData(String sn, int type, String extra, byte[] data, int length) {
		if(data != null && length > 0) {
			PacketHeader3 header = RecordCodec.readPacketHeader3(data, 0);
			if(header.count <= 0)
				return;
			int offset = PacketHeader3.getSize() + 0;
			if(length > data.length || length < offset || (long) header.count * AccountListRecord.getSize() > length - offset)
				return;
			byte[] payload = new byte[length - offset - header.count * AccountListRecord.getSize()];
			ByteUtil.copy(data, payload, header.count * AccountListRecord.getSize() + offset);
			int remaining = payload.length;
			for(int i = 0; i < header.count; i++) {
				// Item records are read from `data` at `offset`, which moves one record size per
				// loop. A record longer than the unread payload stops parsing without posting
				// `msgManual`.
				AccountListRecord structItem = RecordCodec.readAccountListRecord(data, offset);
				if(structItem.length < 0 || structItem.length > remaining)
					return;
				// `parseManualAlarmItem` always reads from the start of `payload`; the
				// `ByteUtil.copy` call with the item length runs before the next item, and
				// `remaining` counts the unread bytes.
				parseManualAlarmItem(structItem.id, payload, structItem.length, structItem.count);
				ByteUtil.copy(payload, payload, structItem.length);
				remaining -= structItem.length;
				offset += AccountListRecord.getSize();
			}
			this.handler.sendEmptyMessage(msgManual);
		}
	}

	/**
	 * Item type 1541 replaces `audioConfig`, and type 1795 replaces the manual alarm list; other
	 * types are ignored. These are the two codes that `onMenuClick` sends for the manual alarm
	 * row.
	 */
	private void parseManualAlarmItem(short type, byte[] data, int length, int index) {
		if(type != 1541) {
			if(type == 1795) {
				if(this.manualAlarms == null)
					this.manualAlarms = new ArrayList<ByteBlob>();
				this.manualAlarms.clear();
				// Whole blobs only: a length of 100 with a blob size of 32 gives 3 blobs, and the
				// 4 leftover bytes are skipped.
				int count = length / ByteBlob.getSize();
				for(int i = 0; i < count; i++) {
					ByteBlob blob = RecordCodec.readByteBlob(data, ByteBlob.getSize() * i);
					this.manualAlarms.add(blob);
				}
			}
		} else {
			try {
				this.audioConfig = AudioConfig.parse(data, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onProgress(double percent, boolean upgrade) {

	}

	@Override
	public void onFrameInfo(int param1Int1, int param1Int2, int param1Int3, ServerClient param1ServerClient, int param1Int4, int param1Int5, int param1Int6) {

	}

	@Override
	public void onClientEvent(ServerClient param1ServerClient, int param1Int) {

	}

	@Override
	public void onClientStatus(ServerClient param1ServerClient, int param1Int1, int param1Int2) {

	}

	/**
	 * Type 3 for this device posts the offline toast and clears the client, so later clicks can
	 * open only the basic page. Type 0 posts `msgRefresh`; other types do nothing.
	 */
	@Override
	public void onDeviceUpdated(final ServerClient client, final DeviceInfo info, final int type) {
		if(type != 0) {
			if(type == 3 && (this.device != null) && (info != null) && info.address.equals(this.device.address)) {
				this.handler.sendEmptyMessage(msgOffline);
				this.device.client = null;
			}
		} else {
			this.handler.sendEmptyMessage(msgRefresh);
		}

	}

	@Override
	public void onClientMessage(ServerClient param1ServerClient, int param1Int1, byte[] param1ArrayOfbyte, int param1Int2) {

	}

	@Override
	public void onClientNotice(ServerClient param1ServerClient, int param1Int) {

	}

	@Override
	public void onPrimaryResult(boolean param1Boolean) {

	}


	/**
	 * Routes a raw reply by device type, then by command: it parses the data into the matching
	 * field and, for most commands, posts the handler code that shows the page.
	 */
	@Override
	public void onRawData(final int cmd, final byte[] data, final int len) {
		if(device.deviceType == 6)
		{
			if(cmd == 393223)
			{
				try
				{
					this.netConfig = NetConfigMessage.parse(data, 0);
					this.handler.sendEmptyMessage(this.msgNetwork);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd == 393219)
			{
				// The reply starts with a 4-byte count. Entry i starts at i*stride+4, where the
				// stride is the entry size plus 4. The count is limited to available/stride, so
				// the last entry ends at count*stride, within the data. With a stride of 64 and
				// 260 bytes, at most 4 entries fit.
				if(data == null || data.length < 4)
					return;
				ByteConverter converter = new ByteConverter();
				int num = converter.toInt(data);
				int offset = OnlineUserMessage.size();
				offset += 4;
				int available = Math.min(len, data.length);
				if(num < 0 || num > available / offset)
					return;
				this.onlineUsers = new OnlineUserMessage[num];
				try
				{
					for(int i = 0;i < num;i ++)
					{
						int pos = i * offset + 4;
						this.onlineUsers[i] = OnlineUserMessage.parse(data, pos);
					}
					this.handler.sendEmptyMessage(this.msgOnlineUsers);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(this.device.deviceType == 8)
		{
			if(cmd == 113)
			{
				try
				{
					this.netStatus = NetStatusMessage.parse(data, 0);
					this.handler.sendEmptyMessage(this.msgNetwork);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd == 114)
			{
				// Type-8 users come as back-to-back records; the count is the available bytes
				// divided by the record size, and null data gives an empty array.
				int num = (data == null) ? 0 : Math.min(len, data.length) / UserNetMessage.size();
				this.userNets = new UserNetMessage[num];
				int offset = 0;
				try
				{
					for(int i = 0;i < num;i ++)
					{
						this.userNets[i] = UserNetMessage.parse(data, offset);
						offset += UserNetMessage.size();
					}
					this.handler.sendEmptyMessage(this.msgOnlineUsers);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(this.device.deviceType == 10)
		{
			if(cmd == 4103)
			{
				//解析通道信息
				try
				{
					String item2 = new String(data, "UTF-8");
					this.channels = ChannelStatus.parseList(item2);
					this.handler.sendEmptyMessage(this.msgChannel);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd == 4106)
			{
				//解析报警信息
				try
				{
					String item2 = new String(data,"UTF-8");
					this.alarmStats = AlarmStats.parse(item2);
					this.handler.sendEmptyMessage(this.msgAlarm);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd == 4104)
			{
				//解析录像信息
				try
				{
					long time1 = System.currentTimeMillis();
					String item2 = new String(data, "UTF-8");
					this.records = RecordEntry.parseList(item2);
					long time2 = System.currentTimeMillis();
					LogFacade.info("----3------CONFIG_QUERY_REC_STATUS-----------time1 - time = " + (time2 - time1));
					this.handler.sendEmptyMessage(this.msgRecord);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

			}
			else if(cmd == 4134)
			{
				// Reply 4134 only stores `netInfo`. Reply 4115 then copies its three ports into
				// that object and posts the page, so 4134 has to arrive before 4115.
				try
				{
					long start = System.currentTimeMillis();
					String item2 = new String(data,"UTF-8");
					this.netInfo = NetInfoMessage.parse(item2);
					long time2 = System.currentTimeMillis();
					LogFacade.info("----2------INFO_QUERY_NET_STATUS-----------time1 - time = " + (time2 - start));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd == 4115)
			{
				try
				{
					long time1 = System.currentTimeMillis();
					String item2 = new String(data,"UTF-8");
					NetInfoMessage param = NetInfoMessage.parse(item2);
					long time2 = System.currentTimeMillis();
					LogFacade.info("----1------CONFIG_QUERY_NETPORT------------time1 - time = " + (time2 - time1));
					this.netInfo.httpPort = param.httpPort;
					this.netInfo.serverPort = param.serverPort;
					this.netInfo.rtspPort = param.rtspPort;
					this.handler.sendEmptyMessage(this.msgNetwork);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd == 4108)
			{
				try
				{
					// Reply 4108 only stores the disk list; the page waits for replies 4107 and
					// 4116 to complete the entries.
					String item2 = new String(data,"UTF-8");
					this.disks = DiskEntry.parseList(item2);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd == 4107)
			{
				//磁盘状态
				try
				{
					String item2 = new String(data,"UTF-8");
					ArrayList<DiskEntry> disksTemp = DiskEntry.parseStatusList(item2);
					int disks_count = this.disks.size();
					int disk_count_temp = disksTemp.size();
					for(int i = 0;i < disks_count;i ++)
					{
						DiskEntry disk = this.disks.get(i);
						for(int j = 0;j < disk_count_temp;j ++)
						{
							DiskEntry disk_temp = disksTemp.get(j);
							// `String.matches` treats the second id as a regular expression, so it
							// compares as plain equality for ids without pattern characters.
							if(disk.id.matches(disk_temp.id))
							{
								disk.capacity = disk_temp.capacity;
								disk.number = disk_temp.number;
								disk.freeSpace = disk_temp.freeSpace;
								disk.recordStart = disk_temp.recordStart;
								disk.recordEnd = disk_temp.recordEnd;
								this.disks.set(i, disk);
							}
						}
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				// This reply posts the disk page only when the list is empty; otherwise the page
				// is posted from reply 4116.
				if(this.disks.size() == 0)
				{
					//显示磁盘信息
					this.handler.sendEmptyMessage(msgDisk);
				}
			}
			else if(cmd == 4116)
			{
				try
				{
					String item2 = new String(data,"UTF-8");
					// Each 4116 reply sets one disk's source and raises its `updateCount`. The
					// page is posted once the counts of all disks add up to the disk count: three
					// disks answering once each give 3 of 3. The sum is what is checked, so one
					// disk answering twice and another once also reach 3.
					DiskEntry diskSpace = DiskEntry.parseSpace(item2);
					int disks_count = this.disks.size();
					int total = 0;
					for(int i = 0;i < disks_count;i ++)
					{
						DiskEntry disk = this.disks.get(i);
						if(diskSpace.id.matches(disk.id))
						{
							disk.source = diskSpace.source;
							disk.updateCount ++;
							this.disks.set(i, disk);
						}

						total += disk.updateCount;
					}

					if(total == this.disks.size())
					{
						//显示磁盘信息
						this.handler.sendEmptyMessage(msgDisk);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd == 4109)
			{
				try
				{
					// The parsed fields overwrite the device's stored basic information, and
					// `msgBasic` is posted even when parsing returns null, in which case the old
					// values are shown.
					String item2 = new String(data,"UTF-8");
					NetCheckResult checkResult = NetCheckResult.parse(item2);
					if(checkResult != null)
					{
						this.device.deviceName = checkResult.deviceName;
						this.device.deviceId = checkResult.deviceId;
						this.device.hardwareVersion = checkResult.hardwareVersion;
						this.device.mcuVersion = checkResult.mcuVersion;
						this.device.kernelVersion = checkResult.kernelVersion;
						this.device.firmwareVersion = checkResult.firmwareVersion;
						this.device.launchDate = checkResult.launchDate;
					}
					this.handler.sendEmptyMessage(msgBasic);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onGroupQueryResult(String param1String, int param1Int, XmlUtils.GroupQueryResult param1GroupQueryResult) {

	}

	@Override
	public void onEvent(String param1String, int param1Int, XmlUtils.Event param1Event) {

	}

	@Override
	public void onFaceMessage(String param1String, int param1Int, XmlUtils.FaceMessage param1FaceMessage) {

	}

	@Override
	public void onFaceImage(int param1Int1, XmlUtils.ImageInfo param1Info, ServerClient param1ServerClient, int param1Int2) {

	}

	@Override
	public void onAudioData(int param1Int1, byte[] param1ArrayOfbyte, int param1Int2, long param1Long1, long param1Long2) {

	}

	@Override
	public void onAudioAlarmList(XmlUtils.AudioAlarmList param1AudioAlarmList, int param1Int) {

	}

	@Override
	public void onAlarmData(String param1String, int param1Int) {

	}

	@Override
	public void onRecordingChanged(String param1String, int param1Int1, int param1Int2) {

	}

	@Override
	public void onDeviceConnected(String param1String) {

	}

	@Override
	public void onEventEnd(String param1String, int param1Int, XmlUtils.Event param1Event) {

	}

	@Override
	public void onOperationResult(boolean param1Boolean, String param1String, int param1Int) {

	}

	@Override
	public void onPacket(byte[] param1ArrayOfbyte, PacketHeader param1ChannelId) {

	}

	@Override
	public void onVideoFrame(int param1Int, byte[] param1ArrayOfbyte, int param1Int2, long param1Long1, boolean param1Boolean, int param1Int3, int param1Int4, long param1Long2, ServerClient param1ServerClient, int param1Int5, int param1Int6, int param1Int7, int param1Int8, int param1Int9, List<XmlUtils.RecordItem> param1ArrayList) {

	}

	@Override
	public void onDataReceived(ServerClient param1ServerClient, byte[] param1ArrayOfbyte, int param1Int1, int param1Int2) {

	}

	@Override
	public void onClientPacket(byte[] param1ArrayOfbyte, int param1Int1, int param1Int2, ServerClient param1ServerClient) {

	}

	@Override
	public void onLogState(String param1String1, int param1Int1, int param1Int2, int param1Int3, boolean param1Boolean) {

	}

	@Override
	public void onFileEvent(String param1String1, int param1Int1, String param1String2, int param1Int2) {

	}

	@Override
	public void onLoginResult(boolean param1Boolean) {

	}

	@Override
	public void onSecondaryResult(boolean param1Boolean) {

	}

	@Override
	public void onSizeChanged(int param1Int1, int param1Int2) {

	}

	/**
	 * Code 17 answers the upgrade prompt; cancelling it shows the menu's dot and version label
	 * again with the known new version.
	 */
	@Override
	public void onDialogCancel(int cmd) {
		if(cmd == 17) {
			if(this.upgradeDot != null)
				this.upgradeDot.setVisibility(View.VISIBLE);
			if(this.versionText != null) {
				FirmwareInfo update = this.device.client.getFirmwareInfo();
				if(update != null) {
					this.versionText.setText(update.newVersion);
					this.versionText.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	public void onRawPacket(byte[] param1ArrayOfbyte, int param1Int) {

	}

	@Override
	public void onMessage(int param1Int1, byte[] param1ArrayOfbyte, int param1Int2) {

	}

	/**
	 * Confirming code 17 prepares and starts the cloud upgrade and hides the menu markers. Code 18
	 * comes from the install prompt after a download: it clears the upgrading flag, empties the
	 * page, stops polling and closes the view through `returnListener`.
	 */
	@Override
	public void onDialogConfirm(int cmd) {
		super.onDialogConfirm(cmd);
		if(cmd == 17) {
			if((this.device != null) && (this.device.client != null)) {
				this.device.client.prepareUpgrade();
				showToast(this.context, this.getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Attention));
				if(this.upgradeDot != null)
					this.upgradeDot.setVisibility(View.INVISIBLE);
				if(this.versionText != null)
					this.versionText.setVisibility(View.INVISIBLE);

				this.device.client.startCloudUpgrade();
			}
		} else if(cmd == 18) {
			if((this.device != null) && (this.device.client != null)) {
				FirmwareInfo update = this.device.client.getFirmwareInfo();
				if((update != null) && (update.upgrading))
					update.upgrading = false;
			}
			this.contentLayout.removeAllViews();
			this.release();
			if(this.returnListener != null)
				this.returnListener.onViewClicked(this);
		}

	}

	/**
	 * Only stops upgrade polling; the view tree and the listener registration set up by
	 * `loadDevice` are left in place.
	 */
	@Override
	public void release() {
		stopPolling();
	}

	@Override
	public void onSessionStart() {

	}

	@Override
	public void onSessionEnd() {

	}

	/**
	 * Routes the upgrade check result through the handler, so `finishUpgradeCheck` runs on the
	 * handler's thread.
	 */
	public void requestRefresh() {
		this.handler.sendEmptyMessage(this.alarmRefresh);
	}

	/**
	 * Shows the upgrade page: `mCurrentVersion` is the installed version and `currentVersion` the
	 * new one. An empty new version hides the new-version, instructions and remark views and shows
	 * the version-name text. The button stays disabled until `onDownloadProgress` sees a ready
	 * status.
	 */
	private void showCloudUpgrade(boolean isNew, String mCurrentVersion, String currentVersion, String updateContent, boolean hasUpgraded) {
		if(null == this.contentLayout)
		{
			return;
		}

		int param_w = this.contentLayout.getLayoutParams().width;
		int param_h = this.contentLayout.getLayoutParams().height;

		this.contentLayout.removeAllViews();

		pushView(this.rootLayout, this.titleLayout);
		this.subTitle.setText(this.getResources().getString(R.string.DeviceManager_Cloud_Upgrade));

		if(this.upgradeLayout == null) {
			this.upgradeLayout = (ConstraintLayout) LayoutInflater.from(this.context).inflate(R.layout.info_update_view, this.rootLayout, false);
			this.upgradeLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(param_w, param_h, 0, 0));
		}

		// `removeAllViews` above detached the reused layout, so it can be added again here.
		this.contentLayout.addView(this.upgradeLayout);
		this.upgradeLayout.setVisibility(View.VISIBLE);

		TextView upgradeCurrentVersionTxt = (TextView) this.upgradeLayout.findViewById(R.id.home_update_current_version);
		TextView upgradeCurrentVersionNameTxt = (TextView) this.upgradeLayout.findViewById(R.id.home_update_current_version_name_txt);
		TextView upgradeNewVersionTxt = (TextView) this.upgradeLayout.findViewById(R.id.home_update_new_version);
		TextView upgradeUpdateContentTxt = (TextView) this.upgradeLayout.findViewById(R.id.home_update_content);
		TextView upgradeUpdateRemarkTxt = (TextView) this.upgradeLayout.findViewById(R.id.home_update_remark);
		this.upgradeButton = (TextView) this.upgradeLayout.findViewById(R.id.home_update_button);
		this.upgradeButton.setEnabled(false);

		ConstraintLayout upgradeNewVersionLayout = (ConstraintLayout) this.upgradeLayout.findViewById(R.id.home_update_new_version_layout);
		ConstraintLayout upgradeInstructionsLayout = (ConstraintLayout) this.upgradeLayout.findViewById(R.id.home_update_instructions_layout);
		if(TextUtils.isEmpty(currentVersion)) {
			upgradeNewVersionLayout.setVisibility(View.GONE);
			upgradeInstructionsLayout.setVisibility(View.GONE);
			upgradeUpdateRemarkTxt.setVisibility(View.GONE);
			upgradeCurrentVersionNameTxt.setVisibility(View.VISIBLE);
		} else {
			upgradeNewVersionLayout.setVisibility(View.VISIBLE);
			upgradeInstructionsLayout.setVisibility(View.VISIBLE);
			upgradeUpdateRemarkTxt.setVisibility(View.VISIBLE);
			upgradeCurrentVersionNameTxt.setVisibility(View.GONE);
		}

		this.downloadLayout = (ConstraintLayout) this.upgradeLayout.findViewById(R.id.home_download_container);
		this.downloadBar = (ProgressBar) this.upgradeLayout.findViewById(R.id.home_download_bar);
		this.downloadPercent = (TextView) this.upgradeLayout.findViewById(R.id.home_download_progress);
		this.downloadTip = (TextView) this.upgradeLayout.findViewById(R.id.home_download_tip);

		upgradeCurrentVersionTxt.setText(mCurrentVersion);
		upgradeNewVersionTxt.setText(currentVersion);
		upgradeUpdateContentTxt.setText(updateContent);

		// Starting the upgrade from the page also disables the button, shows the download area and
		// starts polling for progress.
		this.upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View param1View) {
				if((device != null) && (device.client != null)) {
					device.client.prepareUpgrade();
					showToast(context, getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Attention));
					if(upgradeDot != null)
						upgradeDot.setVisibility(View.INVISIBLE);
					if(versionText != null)
						versionText.setVisibility(View.INVISIBLE);
					device.client.startCloudUpgrade();
					param1View.setEnabled(false);
					downloadLayout.setVisibility(View.VISIBLE);
					startPolling();
				}
			}
		});

		// Polling starts on its own whenever a new version exists.
		if(!TextUtils.isEmpty(currentVersion))
			startPolling();
	}

	/**
	 * Only a failure shows feedback; success needs no action here.
	 */
	public void onCloudUpdateResult(boolean hasUpgraded) {
		if(!hasUpgraded) {
			showToast(this.context, this.getResources().getString(R.string.Cloud_Update_Fail));
			return;
		}
	}

	/**
	 * Cancels both the timer and the task and nulls them, so `startPolling` can create fresh ones.
	 */
	private void stopPolling() {
		if(this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}

		if(this.refreshTask != null) {
			this.refreshTask.cancel();
			this.refreshTask = null;
		}
	}

	/**
	 * `stopPolling` first keeps at most one timer alive. The task asks for upgrade status right
	 * away and then every 1000 ms on the timer's own thread.
	 */
	private void startPolling() {
		this.stopPolling();
		this.refreshTask = new TimerTask() {
			@Override
			public void run() {
				if(device.client != null)
					device.client.queryUpgradeStatus();
			}
		};
		this.refreshTimer = new Timer();
		this.refreshTimer.schedule(this.refreshTask, 0L, 1000L);
	}

	/**
	 * Acts only while the upgrade page is visible. A report for another serial stops polling. The
	 * ready statuses enable the button, and losing the connection mid-upgrade reports failure.
	 * Only statuses containing Download move the progress bar; fail stops with a message, and
	 * finish or install opens the install prompt with code 18.
	 */
	public void onDownloadProgress(String sn, String status, int percent, String message, boolean isConnected) {
		if((this.upgradeLayout != null) && (this.upgradeLayout.getVisibility() == View.VISIBLE)) {
			if(!sn.equals(device.address)) {
				stopPolling();
				return;
			}

			XmlUtils.CloudUpgrade.UpdateStatus ok = null;
			if((message != null && message.length() > 0) && (status.equals(ok.normal.getType()) || status.equals(ok.newVersion.getType())))
				this.upgradeButton.setEnabled(true);

			if(!isConnected) {
				FirmwareInfo update = null;
				if(device.client != null)
					update = this.device.client.getFirmwareInfo();
				stopPolling();
				if((update != null) && (update.upgrading)) {
					update.upgrading = false;
					showToast(this.context, this.getResources().getString(R.string.Cloud_Update_Fail));
					downloadLayout.setVisibility(View.GONE);
					return;
				}
			}

			if(!(status.contains("Download"))) {
				return;
			}

			downloadLayout.setVisibility(View.VISIBLE);
			if(status.equals(ok.DownloadFail.getType())) {
				stopPolling();
				downloadTip.setText(this.getResources().getString(R.string.Cloud_Downloaded_Package_Failed));
				return;
			}

			downloadBar.setProgress(percent);
			downloadPercent.setText(percent + "%");
			if(status.equals(ok.DownloadFinish.getType()) || status.equals(ok.install.getType())) {
				stopPolling();
				downloadTip.setText(this.getResources().getString(R.string.Cloud_Downloaded_Package_Successed));
				messageDialog.showPromptOk(this.getResources().getString(R.string.Cloud_Downloaded_Package_Install), 18);
			} else {
				downloadTip.setText(this.getResources().getString(R.string.Cloud_Downloading_Package));
			}
		}
	}


	/**
	 * `statusColor` copies `colorText` when the item is created, so items made before `initLayout`
	 * get 0.
	 */
	class MenuItem {

	    public String title = "";
	    public int id = -1;
	    public String status = "";
	    public int statusColor = colorText;
	    public boolean enabled = true;

    }

	/**
	 * Row adapter that keeps its own copy of the rows. Each row shows the title in the left half
	 * and the value on the right, with a divider that is hidden on the last row unless
	 * `showDivider` is set. Tapping a row shows its full title and value in a dialog, since both
	 * texts are cut to a single line.
	 */
	class InfoAdapter extends BaseAdapter{

		private ArrayList<InfoItem> items = null;
        private boolean flag = false;
        private Context context = null;
        private int paddingLeft = 10;
        private int paddingTop = 12;
		private int textLeft = AppConfig2.this.textPaddingY;
        /**
         * Replaced by the width passed to the constructor.
         */
        private int rowWidth = AppConfig.screenWidth - textLeft;

		private boolean showLastDivider = false;

        public InfoAdapter(Context context0, ArrayList<InfoItem> array1, int w, boolean showDivider) {
            this.context = context0;
            this.items = new ArrayList<InfoItem>();
            this.items.addAll(array1);
			this.rowWidth = w;
			this.showLastDivider = showDivider;
            this.paddingLeft = this.paddingLeft * AppConfig.screenWidth / 640;
            this.paddingTop = this.paddingTop * AppConfig.screenHeight / 1136;

        }

        public void setItems(ArrayList<InfoItem> newItems) {
            this.items.clear();
            this.items.addAll(newItems);

        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int item) {
            return this.items.get(item);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Row views are reused; the holder keeps the three text views so a reused row skips
            // the layout work.
            if(view == null) {
                AbsoluteLayout absoluteLayout = new AbsoluteLayout(this.context);
                view = absoluteLayout;
                holder = new ViewHolder();
                holder.titleView = new TextView(this.context);
                holder.titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig2.this.halfScreenWidth, AppConfig2.this.rowHeightX - 1, this.textLeft, 0));
                holder.titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                holder.titleView.setTextColor(colorText);
                holder.titleView.setTextSize(AppConfig.textSizeMedium);
                holder.titleView.setSingleLine();
                holder.titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                absoluteLayout.addView(holder.titleView);
                holder.valueView = new TextView(this.context);
                // The value starts `textLeft` past the middle and ends `textLeft` before the row's
                // right edge: a 1080 row with a half-width of 540 and `textLeft` 30 gives width
                // 480 at x 570.
                holder.valueView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.rowWidth - this.textLeft * 2 - AppConfig2.this.halfScreenWidth, AppConfig2.this.rowHeightX - 1, AppConfig2.this.halfScreenWidth + this.textLeft, 0));
                holder.valueView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                holder.valueView.setTextColor(colorTextRight);
                holder.valueView.setTextSize(AppConfig.textSizeMedium);
                holder.valueView.setSingleLine();
                holder.valueView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                absoluteLayout.addView(holder.valueView);
                holder.lineView = new TextView(this.context);
                holder.lineView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.rowWidth - this.textLeft * 2, 1, this.textLeft, AppConfig2.this.rowHeightX - 1));
                holder.lineView.setBackgroundColor(getResources().getColor(R.color.common_line));
                absoluteLayout.addView(holder.lineView);
                view.setTag(holder);
                view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The row's id holds its position, set at the end of `getView`, and that
						// position indexes the row's item.
						InfoItem item = (InfoItem)InfoAdapter.this.getItem(view.getId());
						if(item != null){
							showMessageDialog(item.title, item.value);
						}
					}
				});
            } else {
                holder = (ViewHolder)view.getTag();
            }

            InfoItem item1 = this.items.get(position);
            TextView textView1 = holder.titleView;
            textView1.setText(item1.title);
            textView1 = holder.valueView;
            textView1.setText(item1.value.trim());
            // The divider is made visible again first because a reused view may come from a last
            // row where it was hidden.
            holder.lineView.setVisibility(View.VISIBLE);
			if(position == getCount() - 1 && !showLastDivider) {
				holder.lineView.setVisibility(View.INVISIBLE);
			}

            view.setId(position);
            return view;
        }

		class ViewHolder {

	        public TextView titleView = null;
	        public TextView valueView = null;
	        public TextView lineView = null;

	    }

	}

	/**
	 * Both fields start as empty strings, so the `trim` and `equals` calls on them work until a
	 * caller assigns null.
	 */
	class InfoItem {

	    public String title = "";
	    public String value = "";

	}

}
