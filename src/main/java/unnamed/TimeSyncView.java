/*
 * Builds a settings screen with two submenus: general device settings and date and time. Picking a
 * menu entry sends a request code through the session, and the reply arrives in onDataReceived.
 * The reply is parsed into a config object, and a handler message then builds the matching pane on
 * the handler's thread. On the time pane a background thread advances the shown device time once a
 * second, and a wheel dialog lets the user pick a new time. Closing the screen serialises the
 * edited controls to XML and sends them back. After a time save is confirmed, the time pane may be
 * fetched again.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.network.WheelView;
import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Menu ids 100 and 101 are also the handler message codes that build their panes. Request codes
 * 4133 and 4110 are also the reply codes matched in onDataReceived, so each pair must change
 * together.
 */
public class TimeSyncView extends DeviceSettingsView {

	/**
	 * Filled from the layout params in onLayoutDone. Until then they are 0. They size the panes,
	 * the loading overlay and the time picker.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;

	/**
	 * Created in onLayoutDone. It receives 100 and 101 from onDataReceived, and 3000 from the
	 * clock thread and the format drops. Each message is routed to handleMessage3 on the thread
	 * that created the handler, so the views are touched only there.
	 */
	private Handler messageHandler4 = null;
	/**
	 * Parsed from the 4133 reply. It stays null until that reply arrives, and buildDeviceView
	 * refuses to build without it.
	 */
	private ConfigData.DeviceConfig deviceConfig = null;
	/**
	 * Copies of the device's resolution lists in drop-entry order, so sendDeviceConfig can map a
	 * selected index back to its resolution string.
	 */
	private String[] resolutions = null;
	private String[] resolutions2 = null;
	/**
	 * Parsed from the 4110 reply. updateClock also reads its date and time format, which the
	 * format drops overwrite in place.
	 */
	private ConfigData.TimeConfig timeConfig = null;
	/**
	 * The order matters. Index i matches date-format drop entry i and the dateFormat argument of
	 * getDateFormat. The strings themselves are compared with the device's value and sent back to
	 * it.
	 */
	private String[] dateFormats = { "year-month-day", "month-day-year",
			"day-month-year" };
	/**
	 * The device's sync type strings, in the same order as the sync mode drop entries.
	 */
	private String[] syncModes = null;
	/**
	 * Loop flag shared by every clock thread started in startClock. Clearing it stops each loop at
	 * its next check, which comes after up to one second of sleep.
	 */
	boolean clockRunning = false;
	/**
	 * Device time in milliseconds as shown on the time pane. It is parsed when the pane is built,
	 * advanced by the clock thread, and replaced by a confirmed picker choice or by a confirmed
	 * save.
	 */
	private long systemTime = 0L;
	/**
	 * Set by sendTimeConfig when the current time is left out of the request. onRecordState then
	 * reloads the time pane and clears the flag.
	 */
	private boolean pendingSync = false;
	/**
	 * Milliseconds parsed from the shown time at save. onRecordState copies this value into
	 * systemTime once the save is confirmed.
	 */
	private long pendingTime = 0L;
	/**
	 * Time zone index as it was when the time pane was built. sendTimeConfig compares it with the
	 * current selection to detect a zone change.
	 */
	private int timeZoneIndex;
	/**
	 * Built once and then reused. Its order is the order of the server drop entries, and
	 * sendTimeConfig looks servers up by the selected index.
	 */
	private ArrayList<String> ntpServers;

	/**
	 * Recreated each time the picker opens. The month and year listeners and the confirm button
	 * read the current instances.
	 */
	private WheelView yearWheel = null;
	private WheelView monthWheel = null;
	private WheelView dayWheel = null;
	private WheelView hourWheel = null;
	private WheelView minuteWheel = null;
	private WheelView secondWheel = null;
	private WheelView ampmWheel = null;

	/**
	 * buildTimeView gives the time drops the ids 2000 to 2004. dropListener dispatches on those
	 * ids.
	 */
	private DropView dateFormatDrop = null, timeFormatDrop = null,
			timeZoneDrop = null, syncModeDrop = null, ntpServerDrop = null;
	private SwitchView daylightSwitch = null, localTimeSwitch = null;

	/**
	 * Holds the formatted device time. Its text is what sendTimeConfig parses and sends. Tapping
	 * it opens the picker, but only while the view is enabled, because a disabled view does not
	 * deliver clicks.
	 */
	private TextView systemTimeText = null;
	private TextView systemTimeLabel, localTimeLabel, timeServerLabel,
			daylightLabel, waitTimeLabel;

	/**
	 * Parent of the picker wheels. It is replaced each time the picker opens.
	 */
	private BaseLayout wheelContainer = null;
	/**
	 * Each item's count field carries the menu id, 100 or 101, which the click handler reads back.
	 */
	ArrayList<InfoItem> menuItems = new ArrayList<InfoItem>();
	protected int menuId;
	protected String menuTitle;
	/**
	 * The pane of the open submenu. While it is non-null, a detail page is showing; handleReturn
	 * depends on this. Every builder removes the previous pane before adding its own.
	 */
	private BaseLayout contentView = null;

	private TextView deviceNameText = null;
	private EditText deviceNumberEdit = null;
	private DropView videoTypeDrop = null, resolutionDrop = null,
			resolution2Drop = null;
	private SwitchView bootWizardSwitch = null, autoLogoutSwitch = null;
	private DropView waitTimeDrop = null;

	/**
	 * Set when the picker is confirmed. It is cleared when the time pane is built and after each
	 * save, and it decides whether sendTimeConfig includes the current time.
	 */
	private boolean timeSetByUser = false;

	public TimeSyncView(Context context, String name) {
		super(context, name);
	}

	/**
	 * Dispatches on the switch's view id. Only ids 1000 and 2005 cause changes here. Other
	 * switches that share this listener, such as boot wizard and daylight, have no effect in it.
	 */
	private SwitchListener switchListener = new SwitchListener() {

		@Override
		public void onSwitchChanged(SwitchView switchView, int id, boolean state) {

			// Auto-logout switch: the wait time drop and its label are editable only while
			// auto-logout is on.
			if (switchView.getId() == 1000) {
				waitTimeDrop.setEnabledState(state);
				waitTimeLabel.setTextColor(state ? getResources().getColor(
						video.dvc.connect.R.color.common_text) : Color.GRAY);
			} else if (switchView.getId() == 2005) {

				// Local time switch: when it is on, updateClock shows the phone's clock, so the
				// manual time field is disabled and greyed out.
				systemTimeText.setEnabled(!state);
				systemTimeText
						.setTextColor(state ? Color.GRAY
								: getResources()
										.getColor(
												video.dvc.connect.R.color.common_text));
				systemTimeLabel.setTextColor(!state ? getResources()
						.getColor(video.dvc.connect.R.color.common_text)
						: Color.GRAY);
			}

		}
	};

	/**
	 * Dispatches on the drop's view id. The format drops change how the clock is displayed. The
	 * sync mode and time zone drops enable or disable the rows that depend on them.
	 */
	private DropView.ItemSelectListener dropListener = new DropView.ItemSelectListener() {

		@Override
		public void onItemSelected(DropView dropView, BaseAdapter baseAdapter,
				int id, long state) {
			if (dropView.getId() == 2000) {
				// The new string is stored in timeConfig because updateClock formats through
				// timeConfig. Message 3000 redraws the time at once instead of waiting for the
				// next tick.
				timeConfig.dateFormat = dateFormats[dropView.getSelectedId()];
				messageHandler4.sendEmptyMessage(3000);
			} else if (dropView.getId() == 2001) {
				// The selected id here is 12 or 24, the same values the time format entries carry
				// and getDateFormat tests.
				timeConfig.timeFormat = dropView.getSelectedId();
				messageHandler4.sendEmptyMessage(3000);
			} else if (dropView.getId() == 2002) {
				// The sync mode at index 0 is treated as the mode without a server. The server row
				// is greyed, the local time switch becomes usable, and the manual field follows
				// that switch. Any other index enables the server and locks both time controls.
				if (syncModeDrop.getSelectedId() == 0) {
					ntpServerDrop.setEnabledState(false);
					timeServerLabel.setTextColor(Color.GRAY);

					localTimeSwitch.setEnabled(true);

					if (localTimeSwitch.isChecked()) {
						systemTimeText.setEnabled(false);
						systemTimeText.setTextColor(Color.GRAY);
						systemTimeLabel.setTextColor(Color.GRAY);
					} else {
						systemTimeText.setEnabled(true);
						systemTimeText
								.setTextColor(getResources()
										.getColor(
												video.dvc.connect.R.color.common_text));
						systemTimeLabel
								.setTextColor(getResources()
										.getColor(
												video.dvc.connect.R.color.common_text));
					}

				} else {
					ntpServerDrop.setEnabledState(true);
					timeServerLabel.setTextColor(getResources().getColor(
							video.dvc.connect.R.color.common_text));

					localTimeSwitch.setEnabled(false);
					localTimeLabel.setTextColor(Color.GRAY);
					systemTimeText.setEnabled(false);
					systemTimeText.setTextColor(Color.GRAY);
					systemTimeLabel.setTextColor(Color.GRAY);
				}
			} else if (dropView.getId() == 2004) {
				// DaylightSupported is indexed in time zone list order. Picking a zone turns
				// daylight on and enables it when it is supported; otherwise it unchecks and
				// disables it, replacing the user's earlier choice.
				int index = dropView.getSelectedId();
				if (daylightSwitch != null) {
					boolean eb = ConfigData.DaylightSupported[index];
					daylightSwitch.setEnabled(eb);
					daylightLabel
							.setTextColor(eb ? getResources()
									.getColor(
											video.dvc.connect.R.color.common_text)
									: Color.GRAY);
					daylightSwitch.setChecked(eb);
				}
			}
		}
	};

	private boolean pendingRequestUnused = false;

	/**
	 * Runs once the view's size is known. It fixes the pane dimensions, builds the two-entry menu
	 * and creates the handler. The handler must exist before any reply or tick posts a message to
	 * it.
	 */
	@Override
	public void onLayoutDone() {
		// The server list is built on the first call only, so its order, and therefore the drop
		// indexes, stay stable on later visits.
		if (ntpServers == null) {
			ntpServers = new ArrayList<String>();
			ntpServers.add("time.windows.com");
			ntpServers.add("time.nist.gov");
			ntpServers.add("time-nw.nist.gov");
			ntpServers.add("time-a.nist.gov");
			ntpServers.add("time-b.nist.gov");
			// When the configured preferences prefix equals this value, one more server is
			// appended at the end. This keeps the earlier indexes unchanged.
			if (AppConfig.preferencesPrefix.equals("ProvisionCam2")) {
				ntpServers.add("time.vendor.example");
			}
		}

		showDefaultTitle();
		// Read from the layout params rather than measured, so these are the sizes the parent
		// assigned to this view.
		contentWidth = getLayoutParams().width;
		contentHeight = getLayoutParams().height;

		// The second argument is the menu id. requestMenu, handleMessage3 and onCloseCallback all
		// branch on it.
		menuItems
				.add(new InfoItem(getContext().getString(
						video.dvc.connect.R.string.Configure_Account_User_General),
						100));
		menuItems
				.add(new InfoItem(
						getContext()
								.getString(
										video.dvc.connect.R.string.Configure_NVMS_Basic_DateTime),
						101));

		InfoListView menuList = new InfoListView(getContext());
		menuList.setItems(getContext(), menuItems);
		// Placed below the title bar with half a margin of spacing, spanning the full screen
		// width.
		this.addView(menuList, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, titleBarHeight + margin / 2));

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Drops any pane that is already open, so a stale page never shows while the new
				// data loads.
				if (contentView != null) {
					contentView.removeAllViews();
					TimeSyncView.this.removeView(contentView);
					contentView = null;
				}

				// Hiding first keeps repeated taps from stacking several loading overlays.
				TimeSyncView.this.hideLoading(TimeSyncView.this);
				TimeSyncView.this
						.showLoading(getContext(), TimeSyncView.this, contentWidth,
								contentHeight, 0, 0);

				// The id and title are recorded before the request, because the builders and
				// onCloseCallback read them later.
				menuId = menuItems.get(position).count;
				menuTitle = menuItems.get(position).text;
				requestMenu(menuId);
			}
		});

		messageHandler4 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleMessage3(msg);
			}
		};
	}

	/**
	 * Maps a menu id to the request code that fetches its data. It then clears the current pane
	 * and shows the loading overlay until onDataReceived delivers the reply.
	 */
	private void requestMenu(int id) {
		ArrayList<Integer> requestList = new ArrayList<Integer>();
		switch (id) {
		case 100:
			requestList.add(Integer.valueOf(4133));
			break;
		case 101:
			requestList.add(Integer.valueOf(4110));
			break;
		}
		// An id with no request code returns here, leaving the current pane and overlay as they
		// are.
		if (requestList.size() == 0)
			return;

		if (contentView != null) {
			contentView.removeAllViews();

			TimeSyncView.this.removeView(contentView);
			contentView = null;
		}

		showLoading(getContext(), this, contentWidth, contentHeight,
				0, 0);

		// Without a session nothing is requested, and the loading overlay stays up.
		if (session != null) {
			session.applyChannelSelection(requestList, false);
		}
	}

	/**
	 * 100 builds the device pane and 101 builds the time pane; both are posted by onDataReceived.
	 * 3000 redraws the clock text and is posted by the clock thread and the format drops. Other
	 * codes are ignored.
	 */
	private void handleMessage3(Message msg) {
		switch (msg.what) {
		case 100:
			buildDeviceView();
			break;
		case 101:
			buildTimeView();
			break;
		case 3000:
			updateClock();
			break;
		}
	}

	/**
	 * Lays out the device rows top to bottom inside a scroll view, each row followed by a 1-pixel
	 * divider. The row values come from deviceConfig.
	 */
	private void buildDeviceView() {
		showWithTitle(menuTitle);
		hideConfigure();

		// An empty resolution list is treated as a failed fetch. The user gets a prompt, the
		// overlay is cleared and no pane is built.
		if (deviceConfig == null || deviceConfig.resolutions.size() == 0) {
			messageDialog.showPrompt(getContext()
					.getString(
							video.dvc.connect.R.string.Configure_NVMS_Get_Data_Fail));
			hideLoading(this);
			return;
		}

		if (contentView != null) {
			contentView.removeAllViews();
			this.removeView(contentView);
			contentView = null;
		}

		// The pane fills the view below the title bar.
		int paneHeight = contentHeight - titleBarHeight;
		int paneTop = titleBarHeight;
		contentView = addLayout(getContext(), this, this.contentWidth,
				paneHeight, 0, paneTop);
		contentView.setBackgroundColor(getResources().getColor(
				video.dvc.connect.R.color.common_background_single));
		ScrollView scrollView = addScrollView(getContext(), contentView,
				this.contentWidth, paneHeight, 0, 0, 1);
		BaseLayout centerLayout = addLayout(getContext(), scrollView,
				this.contentWidth, paneHeight, 0, 0);

		int viewContentWidth = contentWidth;

		// Base dimensions are scaled from a 640 by 1136 design size. On a 1280-pixel-wide screen,
		// for example, the side margin doubles. Switch width is scaled by screen height, like
		// switch height.
		int baseMargin = Dimens.sideMargin * AppConfig.screenWidth / 640;
		int sysHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;
		int txtHeight = Dimens.editHeight * AppConfig.screenHeight / 1136;
		// Centres the edit box in its row. A 100-pixel row with a 60-pixel edit gives a top offset
		// of 20.
		int txtMargin = (sysHeight - txtHeight) / 2;

		int fixWidth = AppConfig.screenWidth - baseMargin * 2;
		// Labels take 40% of the width and values 60%, each less one margin. With a 720-pixel
		// width and a 30-pixel margin, the label is 258 pixels wide and the value starts at 288
		// with a width of 402.
		int txtWidth = (int) (viewContentWidth * 0.4) - baseMargin;
		int edtWidth = (int) (viewContentWidth * 0.6) - baseMargin;
		int switchHeight = Dimens.switchHeight * AppConfig.screenHeight / 1136;
		int switchWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;
		// Aligns the switch to the right edge, one margin in from the side.
		int switchLeft = AppConfig.screenWidth - baseMargin - switchWidth;
		int switchMargin = (sysHeight - switchHeight) / 2;

		// Limits the name to 32 bytes and the device number to 2 bytes.
		InputFilter[] nameFilter = { new MaxBytesInputFilter(32) };
		InputFilter[] numberFilter = { new MaxBytesInputFilter(2) };

		// The video type drop holds only the device's own value and hides its triangle, so it is
		// effectively read-only.
		ArrayList<ConfigEntry> videoTypes = new ArrayList<ConfigEntry>();
		ConfigEntry entry1 = new ConfigEntry();
		entry1.title = deviceConfig.videoType;
		entry1.priority = 0;
		videoTypes.add(entry1);

		ArrayList<ConfigEntry> resolutionList = new ArrayList<ConfigEntry>();
		// Each entry's priority is its index, matching the resolutions array.
		resolutions = new String[deviceConfig.resolutions.size()];
		for (int i = 0; i < deviceConfig.resolutions.size(); i++) {
			String resolution = deviceConfig.resolutions.get(i);
			resolutions[i] = resolution;
			ConfigEntry entry = new ConfigEntry();
			entry.title = resolution;
			entry.priority = i;
			resolutionList.add(entry);
		}
		ArrayList<ConfigEntry> resolutionDual = new ArrayList<ConfigEntry>();
		resolutions2 = new String[deviceConfig.resolutions2.size()];
		for (int i = 0; i < deviceConfig.resolutions2.size(); i++) {
			String resolution = deviceConfig.resolutions2.get(i);
			resolutions2[i] = resolution;
			ConfigEntry entry = new ConfigEntry();
			entry.title = resolution;
			entry.priority = i;
			resolutionDual.add(entry);
		}
		// Each priority is the number of seconds. The device's wait time therefore selects its
		// entry directly, and sendDeviceConfig sends the selected id back as seconds. For example,
		// the entry "30" carries id 30.
		String[] waitTimes = { "10", "30", "60", "120", "180", "300", "600" };
		ArrayList<ConfigEntry> waitTimeList = new ArrayList<ConfigEntry>();
		for (int i = 0; i < waitTimes.length; i++) {
			ConfigEntry entry = new ConfigEntry();
			entry.title = waitTimes[i]
					+ getContext()
							.getString(
									video.dvc.connect.R.string.Configure_NVMS_Basic_Seconds);
			entry.priority = Integer.parseInt(waitTimes[i]);
			waitTimeList.add(entry);
		}

		// Running top offset of the next row. Each row adds the row height and then 1 for the
		// divider. With 100-pixel rows, the rows start at 0, 101, 202 and so on.
		int gapHeight = 0;

		addTextView(getContext(), centerLayout, getContext().getString(
				video.dvc.connect.R.string.Configure_Basic_DeviceName),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, txtWidth, sysHeight, baseMargin, gapHeight, 1);

		this.deviceNameText = addEditText(getContext(), centerLayout,
				deviceConfig.name, edtWidth, txtHeight, baseMargin
						+ txtWidth, gapHeight + txtMargin, 1, 1);
		this.deviceNameText.setEllipsize(TextUtils.TruncateAt.END);
		this.deviceNameText.setFilters(nameFilter);
		this.deviceNameText.setPadding(AppConfig.screenWidth * 5 / 640, 0, 0, 0);

		gapHeight += sysHeight;
		View lineView = addTextView(getContext(), centerLayout, "", 0, 0, 0,
				fixWidth, 1, baseMargin, gapHeight, 1);
		lineView.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		gapHeight += 1;

		addTextView(getContext(), centerLayout, getContext().getString(
				video.dvc.connect.R.string.Information_System_DeviceID),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, txtWidth, sysHeight, baseMargin, gapHeight, 1);
		this.deviceNumberEdit = addEditText(getContext(), centerLayout,
				String.valueOf(deviceConfig.deviceNumber), edtWidth, txtHeight, baseMargin
						+ txtWidth, gapHeight + txtMargin, 1, 2);
		this.deviceNumberEdit.setEllipsize(TextUtils.TruncateAt.END);
		this.deviceNumberEdit.setFilters(numberFilter);
		this.deviceNumberEdit.setPadding(AppConfig.screenWidth * 5 / 640, 0, 0, 0);
		gapHeight += sysHeight;
		lineView = addTextView(getContext(), centerLayout, "", 0, 0, 0,
				fixWidth, 1, baseMargin, gapHeight, 1);
		lineView.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		gapHeight += 1;

		addTextView(getContext(), centerLayout, getContext().getString(
				video.dvc.connect.R.string.Configure_Basic_VideoFormat),
				Color.GRAY, AppConfig.textSize, 19, txtWidth, sysHeight,
				baseMargin, gapHeight, 1);

		videoTypeDrop = addDropView(getContext(), centerLayout,
				edtWidth, txtHeight, edtWidth, false,
				baseMargin + txtWidth, gapHeight + txtMargin, 2,
				videoTypes.size());
		videoTypeDrop.setValues(videoTypes);
		videoTypeDrop.setTriangleVisible(false);
		videoTypeDrop.selectById(0);

		gapHeight += sysHeight;
		lineView = addTextView(getContext(), centerLayout, "", 0, 0, 0,
				fixWidth, 1, baseMargin, gapHeight, 1);
		lineView.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		gapHeight += 1;

		// Adds the suffix "1" only when a second resolution list exists, to pair with the "2" row
		// below.
		addTextView(getContext(), centerLayout,
				getContext().getString(
						video.dvc.connect.R.string.Configure_Record_MS_Resolution)
						+ (resolutionDual.size() == 0 ? "" : "1"), Color.GRAY,
				AppConfig.textSize, 19, txtWidth, sysHeight, baseMargin,
				gapHeight, 1);

		this.resolutionDrop = addDropView(getContext(), centerLayout,
				edtWidth, txtHeight, edtWidth, false,
				baseMargin + txtWidth, gapHeight + txtMargin, 2,
				resolutionList.size());
		this.resolutionDrop.setTriangleVisible(false);
		this.resolutionDrop.setValues(resolutionList);
		// indexOf falls back to 0 when the device's value is not in the list, so the first
		// resolution is selected.
		this.resolutionDrop
				.selectById(indexOf(this.resolutions, deviceConfig.resolution));

		gapHeight += sysHeight;
		lineView = addTextView(getContext(), centerLayout, "", 0, 0, 0,
				fixWidth, 1, baseMargin, gapHeight, 1);
		lineView.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		gapHeight += 1;

		// The second resolution row exists only when the device reports a second list. Otherwise
		// resolution2Drop stays null.
		if (resolutionDual.size() > 0) {
			addTextView(getContext(), centerLayout,
					getContext().getString(
							video.dvc.connect.R.string.Configure_Record_MS_Resolution)
							+ "2", Color.GRAY, AppConfig.textSize, 19,
					txtWidth, sysHeight, baseMargin, gapHeight, 1);

			resolution2Drop = addDropView(getContext(), centerLayout,
					edtWidth, txtHeight, edtWidth, false,
					baseMargin + txtWidth, gapHeight + txtMargin, 2,
					resolutionDual.size());
			resolution2Drop.setTriangleVisible(false);
			resolution2Drop.setValues(resolutionDual);
			resolution2Drop.selectById(indexOf(
					resolutions2, deviceConfig.resolution2));
			gapHeight += sysHeight;
			lineView = addTextView(getContext(), centerLayout, "", 0, 0, 0,
					fixWidth, 1, baseMargin, gapHeight, 1);
			lineView.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
			gapHeight += 1;
		}
		addTextView(getContext(), centerLayout, getContext().getString(
				video.dvc.connect.R.string.Configure_NVMS_Basic_Enable_Wizard),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, txtWidth, sysHeight, baseMargin,
				gapHeight, 1);
		this.bootWizardSwitch = addSwitch(getContext(), centerLayout, "",
				deviceConfig.bootWizard, 1, switchWidth, switchHeight, switchLeft, gapHeight
						+ switchMargin, 1);

		this.bootWizardSwitch.setSwitchListener(switchListener);
		gapHeight += sysHeight;
		lineView = addTextView(getContext(), centerLayout, "", 0, 0, 0,
				fixWidth, 1, baseMargin, gapHeight, 1);
		lineView.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		gapHeight += 1;

		addTextView(getContext(), centerLayout, getContext().getString(
				video.dvc.connect.R.string.Configure_NVMS_Basic_Auto_Logout),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, txtWidth, sysHeight, baseMargin,
				gapHeight, 1);

		this.autoLogoutSwitch = addSwitch(getContext(), centerLayout,
				"", deviceConfig.autoLogout, 1, switchWidth, switchHeight,
				switchLeft, gapHeight + switchMargin, 1);
		// Id 1000 is what makes switchListener update the wait time row.
		this.autoLogoutSwitch.setId(1000);

		this.autoLogoutSwitch.setSwitchListener(switchListener);
		gapHeight += sysHeight;
		lineView = addTextView(getContext(), centerLayout, "", 0, 0, 0,
				fixWidth, 1, baseMargin, gapHeight, 1);
		lineView.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		gapHeight += 1;

		this.waitTimeLabel = addTextView(getContext(), centerLayout,
				getContext().getString(
						video.dvc.connect.R.string.Configure_NVMS_Basic_Wait_Time),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, txtWidth, sysHeight, baseMargin,
				gapHeight, 1);

		this.waitTimeDrop = addDropView(getContext(), centerLayout,
				edtWidth, txtHeight, edtWidth, true, baseMargin
						+ txtWidth, gapHeight + txtMargin, 2,
				waitTimeList.size());
		this.waitTimeDrop.setReferenceView(this.contentView);
		this.waitTimeDrop.setValues(waitTimeList);
		// Selected by seconds, as the entry ids are seconds.
		this.waitTimeDrop.selectById(deviceConfig.autoLogoutWaitTime);
		// Matches the initial state to the switch. From then on, switchListener keeps the two in
		// step.
		if (!deviceConfig.autoLogout) {
			this.waitTimeDrop.setEnabledState(false);
			this.waitTimeLabel.setTextColor(Color.GRAY);
		}
		gapHeight += sysHeight;
		lineView = addTextView(getContext(), centerLayout, "", 0, 0, 0,
				fixWidth, 1, baseMargin, gapHeight, 1);
		lineView.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		gapHeight += 1;

		// An empty 200-pixel row at the end of the scroll content, after the last divider.
		addTextView(getContext(), centerLayout, "",
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, this.contentWidth, 200, 0,
				gapHeight, 1);

		hideLoading(TimeSyncView.this);
	}

	/**
	 * Lays out the time rows: local time switch, device time, date and time format, sync mode,
	 * server, time zone and daylight. It derives their enabled states from the device config and
	 * starts the clock.
	 */
	private void buildTimeView() {
		// Clearing the flag stops a clock left from an earlier build, since startClock sets it
		// again for the new thread. The user-set flag also starts fresh.
		clockRunning = false;
		timeSetByUser = false;
		showWithTitle(menuTitle);
		hideConfigure();

		// A config with no sync types is treated as a failed fetch.
		if (this.timeConfig == null || this.timeConfig.syncTypes.size() == 0) {
			messageDialog.showPrompt(getContext()
					.getString(
							video.dvc.connect.R.string.Configure_NVMS_Get_Data_Fail));
			hideLoading(this);
			return;
		}

		if (contentView != null) {
			contentView.removeAllViews();
			this.removeView(contentView);
			contentView = null;
		}

		// Priorities 0 to 2 line up with the order of dateFormats.
		ArrayList<ConfigEntry> dateFormatList = new ArrayList<ConfigEntry>();
		ConfigEntry entry = new ConfigEntry();
		entry.priority = 0;
		entry.title = getContext()
				.getString(
						video.dvc.connect.R.string.Configure_Basic_DateFormat_Y_M_D);
		dateFormatList.add(entry);
		entry = new ConfigEntry();
		entry.priority = 1;
		entry.title = getContext()
				.getString(
						video.dvc.connect.R.string.Configure_Basic_DateFormat_M_D_Y);
		dateFormatList.add(entry);
		entry = new ConfigEntry();
		entry.priority = 2;
		entry.title = getContext()
				.getString(
						video.dvc.connect.R.string.Configure_Basic_DateFormat_D_M_Y);
		dateFormatList.add(entry);

		// These ids are 12 and 24, which getDateFormat and the picker test directly.
		ArrayList<ConfigEntry> timeFormatList = new ArrayList<ConfigEntry>();
		entry = new ConfigEntry();
		entry.priority = 12;
		entry.title = getContext()
				.getString(
						video.dvc.connect.R.string.Configure_Basic_TimeFormat_12);
		timeFormatList.add(entry);
		entry = new ConfigEntry();
		entry.priority = 24;
		entry.title = getContext()
				.getString(
						video.dvc.connect.R.string.Configure_Basic_TimeFormat_24);
		timeFormatList.add(entry);

		// The order must match ConfigData.TimeZoneNames and ConfigData.DaylightSupported, because
		// the zone drop's index is used in both arrays.
		String[] timeZoneStrings = {
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative12),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative11),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative10),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative9),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative8),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative7),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative6),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative6_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative5),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative5_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_30),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_2),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_3),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_4),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3_30),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3_2),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3_3),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative2),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative0),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive1_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_2),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_3),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_4),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_5),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive3),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive3_30),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive4),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive4_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive4_2),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive4_30),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive5),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive5_30),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive5_45),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive6),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive6_30),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive7),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive8),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive8_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive9),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive9_30),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive9_30_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive10),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive10_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive11),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive11_30),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12_1),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12_2),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12_3),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12_45),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive13),
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive13_1) };
		ArrayList<ConfigEntry> timeZoneList = new ArrayList<ConfigEntry>();
		for (int i = 0; i < timeZoneStrings.length; i++) {
			entry = new ConfigEntry();
			entry.priority = i;
			entry.title = timeZoneStrings[i];
			timeZoneList.add(entry);
		}
		ArrayList<ConfigEntry> syncTypeList = new ArrayList<ConfigEntry>();
		// An "NTP" type gets the NTP label; any other type gets the manual label.
		int modeCount = this.timeConfig.syncTypes.size();
		syncModes = new String[modeCount];
		for (int i = 0; i < modeCount; i++) {
			String mode = this.timeConfig.syncTypes.get(i);
			syncModes[i] = mode;

			String modeText = mode.equals("NTP") ? getContext().getString(
					video.dvc.connect.R.string.Configure_NVMS_Basic_Syn_NTP)
					: getContext()
							.getString(
									video.dvc.connect.R.string.Configure_NVMS_Basic_Manaul);

			entry = new ConfigEntry();
			entry.priority = i;
			entry.title = modeText;
			syncTypeList.add(entry);
		}
		ArrayList<ConfigEntry> ntpServerList = new ArrayList<ConfigEntry>();
		for (int i = 0; i < ntpServers.size(); i++) {
			entry = new ConfigEntry();
			entry.priority = i;
			entry.title = ntpServers.get(i);
			ntpServerList.add(entry);
		}

		// Parses the device's time text with the device's own date and time formats. Text that
		// cannot be parsed yields 0.
		systemTime = parseTimeMillis(this.timeConfig.currentTime, indexOf(
				this.dateFormats, this.timeConfig.dateFormat), this.timeConfig.timeFormat);

		int paneHeight = this.contentHeight - titleBarHeight;
		int paneTop = titleBarHeight;
		contentView = addLayout(getContext(), this, this.contentWidth,
				paneHeight, 0, paneTop);
		contentView.setBackgroundColor(getResources().getColor(
				video.dvc.connect.R.color.common_background_single));
		ScrollView scrollView = addScrollView(getContext(), contentView,
				this.contentWidth, paneHeight, 0, 0, 1);
		BaseLayout rowLayout = addLayout(getContext(), scrollView,
				this.contentWidth, paneHeight, 0, 0);

		int paneContentWidth = contentWidth;

		int rowMargin = Dimens.sideMargin * AppConfig.screenWidth / 640;
		int rowHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;
		int valueHeight = Dimens.editHeight * AppConfig.screenHeight / 1136;
		int valueTop = (rowHeight - valueHeight) / 2;

		int lineWidth = AppConfig.screenWidth - rowMargin * 2;
		int labelWidth = (int) (paneContentWidth * 0.4) - rowMargin;
		int valueWidth = (int) (paneContentWidth * 0.6) - rowMargin;
		int toggleHeight = Dimens.switchHeight * AppConfig.screenHeight / 1136;
		int toggleWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;
		int toggleLeft = AppConfig.screenWidth - rowMargin - toggleWidth;
		int toggleTop = (rowHeight - toggleHeight) / 2;

		this.localTimeLabel = addTextView(
				getContext(),
				rowLayout,
				getContext().getString(
						video.dvc.connect.R.string.Configure_NVMS_Basic_Syn_Local_Time),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, labelWidth, rowHeight, rowMargin, 0, 1);

		// Starts unchecked on every build; no config value sets it.
		this.localTimeSwitch = addSwitch(getContext(), rowLayout, "", false, 1,
				toggleWidth, toggleHeight, toggleLeft, toggleTop + 0, 1);
		this.localTimeSwitch.setId(2005);
		this.localTimeSwitch.setSwitchListener(this.switchListener);
		int y = rowHeight + 0;
		View line = addTextView(getContext(), rowLayout, "", 0, 0, 0,
				lineWidth, 1, rowMargin, y, 1);

		line.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		y = y + 1;
		// Corner radius for the time field's background, scaled as 3 out of 640 pixels of screen
		// width.
		int stroke = AppConfig.screenWidth * 3 / 640;
		float[] innerRadii = { stroke, stroke, stroke, stroke, stroke, stroke,
				stroke, stroke };
		RoundRectShape roundRectShape = new RoundRectShape(innerRadii, null,
				null);
		ShapeDrawable titleRect = new ShapeDrawable(roundRectShape);
		titleRect.setColorFilter(getResources().getColor(
						video.dvc.connect.R.color.common_background_single),
				PorterDuff.Mode.SRC_ATOP);
		this.systemTimeLabel = addTextView(getContext(), rowLayout,
				getContext().getString(
						video.dvc.connect.R.string.Configure_NVMS_Basic_SystemTime),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, labelWidth, rowHeight, rowMargin, y, 1);

		this.systemTimeText = addTextView(getContext(), rowLayout, "",
				valueWidth, rowHeight, rowMargin + labelWidth, y, 1);

		this.systemTimeText.setTextColor(getResources().getColor(
				video.dvc.connect.R.color.common_text));
		this.systemTimeText.setTextSize(AppConfig.textSize);

		// Shows the parsed time in the device's formats until the clock starts redrawing it.
		this.systemTimeText.setText(formatTime(systemTime, indexOf(
				this.dateFormats, this.timeConfig.dateFormat), this.timeConfig.timeFormat));

		this.systemTimeText.setId(2006);
		this.systemTimeText.setBackgroundDrawable(titleRect);
		this.systemTimeText
				.setTextColor(localTimeSwitch.isChecked() ? Color.GRAY
						: getResources()
								.getColor(
										video.dvc.connect.R.color.common_text));
		// Enabled here and narrowed at the end of the build. Since a disabled view delivers no
		// clicks, the enabled state decides whether tapping opens the picker.
		this.systemTimeText.setEnabled(true);
		this.systemTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showTimePicker();
			}
		});
		y = y + rowHeight;
		line = addTextView(getContext(), rowLayout, "", 0, 0, 0,
				lineWidth, 1, rowMargin, y, 1);
		line.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		y = y + 1;

		addTextView(getContext(), rowLayout, getContext().getString(
				video.dvc.connect.R.string.Configure_Basic_DateFormat),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, labelWidth, rowHeight, rowMargin, y, 1);

		this.dateFormatDrop = addDropView(getContext(), rowLayout,
				valueWidth, valueHeight, valueWidth, true, rowMargin
						+ labelWidth, y + valueTop, 2, dateFormatList.size());

		this.dateFormatDrop.setValues(dateFormatList);
		this.dateFormatDrop.selectById(indexOf(this.dateFormats,
				this.timeConfig.dateFormat));
		this.dateFormatDrop.setId(2000);

		this.dateFormatDrop.setItemInterface(this.dropListener);
		y = y + rowHeight;
		line = addTextView(getContext(), rowLayout, "", 0, 0, 0,
				lineWidth, 1, rowMargin, y, 1);
		line.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		y = y + 1;
		addTextView(getContext(), rowLayout, getContext().getString(
				video.dvc.connect.R.string.Configure_Basic_TimeFormat),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, labelWidth, rowHeight, rowMargin, y, 1);
		this.timeFormatDrop = addDropView(getContext(), rowLayout,
				valueWidth, valueHeight, valueWidth, true, rowMargin
						+ labelWidth, y + valueTop, 2, timeFormatList.size());
		this.timeFormatDrop.setValues(timeFormatList);
		// Selected by the format value itself, 12 or 24.
		this.timeFormatDrop.selectById(this.timeConfig.timeFormat);
		this.timeFormatDrop.setId(2001);
		this.timeFormatDrop.setItemInterface(this.dropListener);
		y = y + rowHeight;

		line = addTextView(getContext(), rowLayout, "", 0, 0, 0,
				lineWidth, 1, rowMargin, y, 1);
		line.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		y = y + 1;

		addTextView(getContext(), rowLayout, getContext().getString(
				video.dvc.connect.R.string.Configure_NVMS_Basic_Syn_Mode),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, labelWidth, rowHeight, rowMargin, y, 1);

		// The popup is as wide as the whole pane, rather than the value column.
		this.syncModeDrop = addDropView(getContext(), rowLayout,
				valueWidth, valueHeight, this.contentWidth, true,
				rowMargin + labelWidth, y + valueTop, 2, syncTypeList.size());

		this.syncModeDrop.setReferenceView(this.contentView);
		this.syncModeDrop.setValues(syncTypeList);
		this.syncModeDrop.selectById(indexOf(this.syncModes,
				this.timeConfig.syncType));
		this.syncModeDrop.setId(2002);

		this.syncModeDrop.setItemInterface(this.dropListener);
		y = y + rowHeight;
		line = addTextView(getContext(), rowLayout, "", 0, 0, 0,
				lineWidth, 1, rowMargin, y, 1);
		line.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		y = y + 1;
		this.timeServerLabel = addTextView(getContext(), rowLayout,
				getContext().getString(
						video.dvc.connect.R.string.Configure_NVMS_Basic_Time_Server),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, labelWidth, rowHeight, rowMargin, y, 1);

		this.ntpServerDrop = addDropView(getContext(), rowLayout,
				valueWidth, valueHeight, valueWidth, true, rowMargin
						+ labelWidth, y + valueTop, 2, ntpServerList.size());

		this.ntpServerDrop.setValues(ntpServerList);
		// Falls back to the first server when the device's server is not in the list.
		this.ntpServerDrop.selectById(indexOf(this.ntpServers,
				this.timeConfig.ntpServer));
		this.ntpServerDrop.setId(2003);
		this.ntpServerDrop.setItemInterface(this.dropListener);
		// Index 0 is the mode without a server, consistent with dropListener.
		if (this.syncModeDrop.getSelectedId() == 0) {
			this.ntpServerDrop.setEnabledState(false);
			this.timeServerLabel.setTextColor(Color.GRAY);
		}

		y = y + rowHeight;
		line = addTextView(getContext(), rowLayout, "", 0, 0, 0,
				lineWidth, 1, rowMargin, y, 1);
		line.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		y = y + 1;
		// The baseline used by sendTimeConfig to tell whether the zone changed.
		this.timeZoneIndex = indexOf(ConfigData.TimeZoneNames, this.timeConfig.timeZone);

		addTextView(getContext(), rowLayout, getContext().getString(
				video.dvc.connect.R.string.Configure_Basic_TimeZone),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, labelWidth, rowHeight, rowMargin, y, 1);

		this.timeZoneDrop = addDropView(getContext(), rowLayout,
				valueWidth, valueHeight, this.contentWidth, true,
				rowMargin + labelWidth, y + valueTop, 2, timeZoneList.size());

		this.timeZoneDrop.setReferenceView(this.contentView);
		this.timeZoneDrop.setValues(timeZoneList);
		this.timeZoneDrop.selectById(indexOf(ConfigData.TimeZoneNames,
				this.timeConfig.timeZone));
		this.timeZoneDrop.setId(2004);
		this.timeZoneDrop.setItemInterface(this.dropListener);
		y = y + rowHeight;
		line = addTextView(getContext(), rowLayout, "", 0, 0, 0,
				lineWidth, 1, rowMargin, y, 1);
		line.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
		y = y + 1;
		this.daylightLabel = addTextView(getContext(), rowLayout,
				getContext().getString(
						video.dvc.connect.R.string.Configure_NVMS_Basic_Daylight),
				getResources()
						.getColor(video.dvc.connect.R.color.common_text),
				AppConfig.textSize, 19, labelWidth, rowHeight, rowMargin, y, 1);

		this.daylightSwitch = addSwitch(getContext(), rowLayout, "", false, 1,
				toggleWidth, toggleHeight, toggleLeft, y + toggleTop, 1);
		this.daylightSwitch.setId(2007);
		this.daylightSwitch.setSwitchListener(this.switchListener);
		// Applies the device's daylight value, then forces it off and disabled when the selected
		// zone does not support daylight.
		this.daylightSwitch.setChecked(this.timeConfig.daylightSwitch);
		if (!ConfigData.DaylightSupported[this.timeZoneDrop.getSelectedId()]) {
			this.daylightSwitch.setEnabled(false);
			this.daylightSwitch.setChecked(false);
			this.daylightLabel.setTextColor(Color.GRAY);
		}
		y = y + rowHeight;
		line = addTextView(getContext(), rowLayout, "", 0, 0, 0,
				lineWidth, 1, rowMargin, y, 1);
		line.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

		// Under NTP, both time controls are locked, whatever the local time switch is set to.
		if (this.timeConfig.syncType.equals("NTP")) {
			this.localTimeSwitch.setEnabled(false);
			this.systemTimeText.setEnabled(false);
			this.systemTimeText.setTextColor(Color.GRAY);
			this.localTimeLabel.setTextColor(Color.GRAY);
			this.systemTimeLabel.setTextColor(Color.GRAY);
		} else {
			this.systemTimeText.setEnabled(!this.localTimeSwitch.isChecked());
		}

		// Started after systemTimeText exists, because every tick calls updateClock, which writes
		// to that view.
		startClock();

		hideLoading(TimeSyncView.this);
	}

	/**
	 * Builds a dialog of date and time wheels, preset from systemTime. Confirming stores the
	 * chosen time in systemTime and marks it as set by the user. Cancelling changes nothing.
	 */
	private void showTimePicker() {
		// Under the 24-hour format, the hour wheel has 24 entries and there is no AM/PM wheel.
		boolean hrir24 = (timeFormatDrop.getSelectedId() == 24);

		// Entries 0 to 2999, so a year's item index equals the year number.
		String[] years = new String[3000];
		String[] months = new String[12];
		// Day lists for 28, 29, 30 and 31 days. The month and year listeners swap between them.
		String[] days = new String[28];
		String[] days2 = new String[29];
		String[] days3 = new String[30];
		String[] days4 = new String[31];
		// Hours run 0 to 23 under the 24-hour format, otherwise 0 to 11.
		String[] hours = new String[hrir24 ? 24 : 12];
		String[] minutes = new String[60];
		String[] ampm = new String[2];

		ArrayList<Integer> arryYear = new ArrayList<Integer>();
		for (int i = 0; i < years.length; i++) {
			years[i] = "" + i;
			arryYear.add(Integer.valueOf(i));
		}

		ArrayList<Integer> arryMonth = new ArrayList<Integer>();
		for (int i = 0; i < months.length; i++) {
			months[i] = ("" + (i + 1));
			arryMonth.add(Integer.valueOf(i + 1));
		}

		ArrayList<Integer> arryDay = new ArrayList<Integer>();
		for (int i = 0; i < days4.length; i++) {
			if (i < 28) {
				days[i] = ("" + (i + 1));
			}

			if (i < 29) {
				days2[i] = ("" + (i + 1));
			}

			if (i < 30) {
				days3[i] = ("" + (i + 1));
			}

			days4[i] = ("" + (i + 1));
			arryDay.add(Integer.valueOf(i + 1));
		}

		ArrayList<Integer> arryHour = new ArrayList<Integer>();
		for (int i = 0; i < hours.length; i++) {
			hours[i] = ("" + i);
			arryHour.add(Integer.valueOf(i));
		}

		ArrayList<Integer> arryMin = new ArrayList<Integer>();
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = ("" + i);
			arryMin.add(Integer.valueOf(i));
		}

		ampm[0] = "AM";
		ampm[1] = "PM";

		// With a 720-pixel content width, the dialog is 648 wide. The year wheel is 129 and the
		// gap 16. Each other wheel is 97 under 24 hours or 81 under 12 hours, totalling 630 or
		// 631.
		int width = contentWidth * 9 / 10;
		int height = contentHeight * 2 / 3;
		int yearWidth = width / 5;
		int monthWidth = hrir24 ? width * 3 / 20 : width * 5 / 40;
		int dayWidth = monthWidth;
		int hourWidth = dayWidth;
		int minuteWidth = hourWidth;
		int secondWidth = minuteWidth;
		int ampmWidth = secondWidth;
		int gap = width / 40;

		// The container from an earlier opening is emptied and replaced.
		if (wheelContainer != null) {
			wheelContainer.removeAllViews();
			wheelContainer = null;
		}

		wheelContainer = new BaseLayout(getContext());
		wheelContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, height, 0, 0));

		yearWheel = new WheelView(getContext());
		yearWheel.setLayoutParams(new AbsoluteLayout.LayoutParams(yearWidth,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, gap, 0));
		yearWheel.setCyclic(false);
		yearWheel.setVisibleItems(5);

		wheelContainer.addView(yearWheel);

		int monthLeft = gap + yearWidth;
		monthWheel = new WheelView(getContext());
		monthWheel.setLayoutParams(new AbsoluteLayout.LayoutParams(monthWidth,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, monthLeft, 0));
		monthWheel.setCyclic(true);
		monthWheel.setVisibleItems(5);

		wheelContainer.addView(monthWheel);

		int dayLeft = monthLeft + monthWidth;
		dayWheel = new WheelView(getContext());
		dayWheel.setLayoutParams(new AbsoluteLayout.LayoutParams(dayWidth,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, dayLeft, 0));
		dayWheel.setCyclic(true);
		dayWheel.setVisibleItems(5);

		wheelContainer.addView(dayWheel);

		int hourLeft = dayLeft + dayWidth;
		hourWheel = new WheelView(getContext());
		hourWheel.setLayoutParams(new AbsoluteLayout.LayoutParams(hourWidth,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, hourLeft, 0));
		hourWheel.setCyclic(true);
		hourWheel.setVisibleItems(5);

		wheelContainer.addView(hourWheel);

		int minuteLeft = hourLeft + hourWidth;
		minuteWheel = new WheelView(getContext());
		minuteWheel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				minuteWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				minuteLeft, 0));
		minuteWheel.setCyclic(true);
		minuteWheel.setVisibleItems(5);

		wheelContainer.addView(minuteWheel);

		int secondLeft = minuteLeft + minuteWidth;
		secondWheel = new WheelView(getContext());
		secondWheel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				secondWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				secondLeft, 0));
		secondWheel.setCyclic(true);
		secondWheel.setVisibleItems(5);

		wheelContainer.addView(secondWheel);

		// The AM/PM wheel is added only for the 12-hour format, sitting after the seconds wheel.
		if (!hrir24) {
			int ampmLeft = secondLeft + secondWidth;
			ampmWheel = new WheelView(getContext());
			ampmWheel.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ampmWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					ampmLeft, 0));
			ampmWheel.setCyclic(false);
			ampmWheel.setVisibleItems(5);
			ampmWheel.setAdapter(new ArrayWheelAdapter<String>(ampm));
			wheelContainer.addView(ampmWheel);
		}

		yearWheel.setAdapter(new ArrayWheelAdapter<String>(years));
		monthWheel.setAdapter(new ArrayWheelAdapter<String>(months));
		// Starts with the 31-day list. The listeners below shorten it as the month or year
		// changes.
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(days4));

		// February gets 29 days in years divisible by four
		yearWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only February, at index 1, depends on the year.
				if (monthWheel.getCurrentItem() == 1) {
					if (yearWheel.getCurrentItem() % 4 == 0)
						dayWheel.setAdapter(new ArrayWheelAdapter<String>(
								days2));
					else
						dayWheel.setAdapter(new ArrayWheelAdapter<String>(
								days));
				}
			}
		});
		// Index 1 is February. Indexes 0, 2, 4, 6, 7, 9 and 11 are the 31-day months, and the rest
		// get 30 days.
		this.monthWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel.getCurrentItem() == 1) {
					if ((yearWheel != null)
							&& (yearWheel.getCurrentItem() % 4 == 0)) {
						dayWheel.setAdapter(new ArrayWheelAdapter<String>(
								days2));
					} else
						dayWheel.setAdapter(new ArrayWheelAdapter<String>(
								days));
				} else if ((wheel.getCurrentItem() == 0)
						|| (wheel.getCurrentItem() == 2)
						|| (wheel.getCurrentItem() == 4)
						|| (wheel.getCurrentItem() == 6)
						|| (wheel.getCurrentItem() == 7)
						|| (wheel.getCurrentItem() == 9)
						|| (wheel.getCurrentItem() == 11)) {
					dayWheel.setAdapter(new ArrayWheelAdapter<String>(days4));
				} else {
					dayWheel.setAdapter(new ArrayWheelAdapter<String>(days3));
				}
			}
		});
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(hours));
		minuteWheel.setAdapter(new ArrayWheelAdapter<String>(minutes));
		secondWheel.setAdapter(new ArrayWheelAdapter<String>(minutes));

		// These later calls take effect, so the year wheel, created non-cyclic, is cyclic when
		// shown.
		yearWheel.setCyclic(true);
		dayWheel.setCyclic(true);
		hourWheel.setCyclic(true);
		minuteWheel.setCyclic(true);
		secondWheel.setCyclic(true);
		monthWheel.setCyclic(true);

		Date now = new Date(systemTime);
		int year = Integer.parseInt(AppConfig.getDateFormat("yyyy").format(now));
		int month = Integer.parseInt(AppConfig.getDateFormat("MM").format(now));
		// Lowered by one because the day wheel is zero-based.
		int day = Integer.parseInt(AppConfig.getDateFormat("dd").format(now)) - 1;
		int hour = Integer.parseInt(AppConfig.getDateFormat("HH").format(now));
		int minute = Integer.parseInt(AppConfig.getDateFormat("mm").format(now));
		int second = Integer.parseInt(AppConfig.getDateFormat("ss").format(now));

		yearWheel.setCurrentItem(year);
		// Lowered by one because the month wheel is zero-based.
		monthWheel.setCurrentItem(month - 1);
		dayWheel.setCurrentItem(day);
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);
		secondWheel.setCurrentItem(second);
		// The AM/PM wheel starts on PM when the 24-hour value is above 12.
		if ((ampmWheel != null) && (hour > 12)) {
			ampmWheel.setCurrentItem(1);
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setView(wheelContainer);
		dialog.setPositiveButton(
				getContext()
						.getString(
								video.dvc.connect.R.string.Configure_Alarm_Trigger_OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						// Marks the time as chosen by the user, so sendTimeConfig always includes
						// the current time.
						timeSetByUser = true;

						int hour = hourWheel.getCurrentItem();
						// PM adds 12 to the hour, so 3 PM becomes 15.
						if ((!hrir24) && (ampmWheel.getCurrentItem() == 1)) {
							hour += 12;
						}

						StringBuffer timeBuffer = new StringBuffer();
						timeBuffer.append(yearWheel.getCurrentItem()).append(
								"-");
						timeBuffer.append(monthWheel.getCurrentItem() + 1)
								.append("-");
						timeBuffer.append(dayWheel.getCurrentItem() + 1).append(
								" ");
						timeBuffer.append(hour).append(":");
						timeBuffer.append(minuteWheel.getCurrentItem()).append(
								":");
						timeBuffer.append(secondWheel.getCurrentItem());

						// This Timestamp constructor takes the year minus 1900 and a zero-based
						// month, so the month wheel index is passed unchanged and the zero-based
						// day gets one added.
						Timestamp stamp = new Timestamp(
								yearWheel.getCurrentItem() - 1900,
								monthWheel.getCurrentItem(),
								dayWheel.getCurrentItem() + 1,
								hour,
								minuteWheel.getCurrentItem(),
								secondWheel.getCurrentItem(), 0);

						// The shown text catches up on the next clock tick, within a second, and
						// keeps advancing from the chosen time.
						systemTime = stamp.getTime();

						dlg.cancel();
					}
				});
		dialog.setNegativeButton(
				getContext()
						.getString(
								video.dvc.connect.R.string.Free_Version_Alert_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						dlg.cancel();
					}
				});
		dialog.show();
	}

	// Advances the displayed device time once a second while the time page is shown
	private void startClock() {
		// Set before the thread starts, so the loop runs at least once. Each call starts another
		// thread.
		clockRunning = true;

		new Thread() {
			@Override
			public void run() {
				while (clockRunning) {
					try {
						// An interrupt ends only the current sleep; the interrupt flag is restored
						// and the loop continues.
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}

					// Advances by a fixed second per loop instead of reading a clock. The field is
					// written here and read on the handler's thread.
					systemTime += 1000L;
					// The redraw is posted to the handler, because this worker thread must not
					// touch views.
					messageHandler4.sendEmptyMessage(3000);
				}
			}
		}.start();
	}

	/**
	 * Formats through AppConfig.getDateFormat, the same source that parseDate and the picker's
	 * field extraction use.
	 */
	private String formatDate(Date date, String format) {
		return AppConfig.getDateFormat(format).format(date);
	}

	private Date parseDate(String dateText, String format) throws ParseException {
		return AppConfig.getDateFormat(format).parse(dateText);
	}

	/**
	 * Looks up the pattern for the date format index and the 12 or 24 time format, then formats
	 * the time. For example, index 1 with 12 uses "MM/dd/yyyy hh:mm:ss a".
	 */
	private String formatTime(long time, int dateFormat, int timeFormat) {
		String spec = getDateFormat(dateFormat, timeFormat);
		return formatDate(new Date(time), spec);
	}

	/**
	 * Returns 0 on any failure, including text that does not match the pattern or an unknown
	 * format pair. For an unknown pair getDateFormat gives no pattern.
	 */
	private long parseTimeMillis(String timeText, int dateFormat, int timeFormat) {
		String spec = getDateFormat(dateFormat, timeFormat);
		try {
			return parseDate(timeText, spec).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		}
	}

	/**
	 * Returns the first equal element's index, or 0 when no element matches. Callers rely on this
	 * to select the first entry for an unknown value.
	 */
	private int indexOf(String[] values, String target) {
		for (int i = 0; i < values.length; i++)
			if (values[i].equals(target))
				return i;
		return 0;
	}

	/**
	 * Same as the array version, with the same fallback to 0.
	 */
	private int indexOf(ArrayList<String> values, String target) {
		for (int i = 0; i < values.size(); i++)
			if (values.get(i).equals(target))
				return i;
		return 0;
	}

	/**
	 * Shows the phone's current time while the local time switch is on, and the ticking device
	 * time otherwise. Either way it uses the device's current formats.
	 */
	private void updateClock() {
		long timeMillis = systemTime;
		if (localTimeSwitch.isChecked()) {
			timeMillis = System.currentTimeMillis();
		}

		String displayTime = formatTime(timeMillis, indexOf(
				dateFormats, timeConfig.dateFormat), timeConfig.timeFormat);

		systemTimeText.setText(displayTime);
	}

	/**
	 * Decodes the reply as UTF-8 and parses it by command code. It then posts the matching build
	 * message, so the pane is built on the handler's thread.
	 */
	@Override
	public void onDataReceived(int cmd, byte[] data, int len) {
		super.onDataReceived(cmd, data, len);
		String xml = null;
		try {
			xml = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}

		switch (cmd) {
		case 4110:
			timeConfig = ConfigData.TimeConfig.parse(xml);
			messageHandler4.sendEmptyMessage(101);
			break;
		case 4133:
			deviceConfig = ConfigData.DeviceConfig.parse(xml);
			messageHandler4.sendEmptyMessage(100);
		}
	}

	/**
	 * Saves whichever submenu was opened last, by menu id. With no menu opened, menuId is 0 and
	 * nothing is sent.
	 */
	@Override
	public void onCloseCallback() {
		super.onCloseCallback();

		if (menuId == 100) {
			sendDeviceConfig();
		} else if (menuId == 101) {
			sendTimeConfig();
		}
	}

	/**
	 * Applies only when the time page was the last opened and the device confirmed the save.
	 * systemTime takes the saved time, and when pendingSync was set, the time config is fetched
	 * again so the pane shows the time the device kept.
	 */
	@Override
	public void onRecordState(boolean timeOk) {
		if ((timeOk) && (menuId == 101)) {
			systemTime = pendingTime;

			if (pendingSync) {
				pendingSync = false;

				ArrayList<Integer> requestList = new ArrayList<Integer>();
				requestList.add(Integer.valueOf(4110));

				if (requestList.size() == 0)
					return;

				if (contentView != null) {
					contentView.removeAllViews();

					TimeSyncView.this.removeView(contentView);
					contentView = null;
				}

				// The pane is removed and the overlay shown, as in requestMenu, before the reload.
				showLoading(getContext(), this, contentWidth,
						contentHeight, 0, 0);

				if (session != null) {
					// The clock is stopped and one second passes before the request. This gives
					// the running clock thread, which checks its flag after each one-second sleep,
					// time to exit before the rebuild starts another.
					clockRunning = false;

					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					session.applyChannelSelection(requestList, false);
				}
			}
		}
	}

	/**
	 * Checks that the name and number are present, then sends one XML document built from the
	 * edited controls. An empty field shows a prompt and sends nothing.
	 */
	private void sendDeviceConfig() {
		if (deviceNameText.getText().toString().trim().equals("")) {
			messageDialog.showPrompt(getContext()
					.getString(
							video.dvc.connect.R.string.Configure_Basic_Alert_DeviceNameNil));
			return;
		}

		if (deviceNumberEdit.getText().toString()
				.equals("")) {
			messageDialog.showPrompt(
					getContext()
							.getString(
									video.dvc.connect.R.string.Configure_NVMS_Basic_Alert_DeviceNumberNil));
			return;
		}

		int deviceNumber = Integer.parseInt(deviceNumberEdit.getText().toString());
		// Only the name is XML-escaped. The other values come from drops, switches or the parsed
		// number.
		String name = escapeXml(deviceNameText.getText().toString().trim());
		String videoType = videoTypeDrop.getText().trim();
		String bootWizardSw = bootWizardSwitch.isChecked() ? "true" : "false";
		String autoLogoutSw = autoLogoutSwitch.isChecked() ? "true" : "false";
		// The selected id is the wait time in seconds.
		int autoLogoutWiatTime = waitTimeDrop.getSelectedId();
		// The selected index maps back to the device's own resolution string.
		String resolution = resolutions[resolutionDrop.getSelectedId()];

		String edit = AppConfig.format("<content><deviceNumber>%s</deviceNumber><name>%s</name><videoType type=\"videoType\">%s</videoType><bootWizardSwitch>%s</bootWizardSwitch><autoLogout>%s</autoLogout><autoLogoutWaitTime unit=\"s\">%s</autoLogoutWaitTime><resolution type=\"resolution\">%s</resolution></content>", new Object[] {
				String.valueOf(deviceNumber), name, videoType,
				bootWizardSw, autoLogoutSw,
				String.valueOf(autoLogoutWiatTime),
				resolution });
		// Sent as command 4117 only when a session exists; otherwise the edits are dropped.
		if (session != null)
			session.sendCommand(4117, "editBasicCfg", edit);
	}

	// Escapes characters with a special meaning in XML element content
	private static String escapeXml(String text) {
		// The ampersand is replaced first, so the entities added afterwards are not escaped again.
		// For example, "A<B&C" becomes "A&lt;B&amp;C".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Collects the time settings by selected index. The shown time text is sent as the current
	 * time unless the zone changed without the user setting a time; in that case the time is left
	 * out and pendingSync asks onRecordState to reload.
	 */
	private void sendTimeConfig() {
		String timeZone = ConfigData.TimeZoneNames[timeZoneDrop.getSelectedId()];
		String daylight = daylightSwitch.isChecked() ? "true" : "false";
		String syncType = syncModes[syncModeDrop.getSelectedId()];
		String timeSynServer = ntpServers.get(ntpServerDrop.getSelectedId());
		// The current time sent is the text on screen, in the selected date and time format.
		String currentTime = systemTimeText.getText().toString().trim();

		String dateFormat = dateFormats[dateFormatDrop.getSelectedId()];
		String timeFormat = String.valueOf(timeFormatDrop.getSelectedId());

		// Parsed with the drops' current formats, so it matches the text being sent. It becomes
		// systemTime once onRecordState confirms the save.
		pendingTime = parseTimeMillis(currentTime, indexOf(dateFormats, dateFormat), timeFormatDrop.getSelectedId());
		String needRcoding;
		// A changed time zone without a user-set time lets the device keep its clock, then reloads
		if ((timeZoneIndex != timeZoneDrop.getSelectedId())
				&& (!localTimeSwitch.isChecked()) && (!timeSetByUser)) {
			// Only this branch sets pendingSync.
			pendingSync = true;

			needRcoding = "<content><timezoneInfo><timeZone><![CDATA[%s]]></timeZone><daylightSwitch>%s</daylightSwitch></timezoneInfo><synchronizeInfo><type type=\"synchronizeType\">%s</type><ntpServer><![CDATA[%s]]></ntpServer></synchronizeInfo><formatInfo><date type=\"dateFormat\">%s</date><time type=\"timeFormat\">%s</time></formatInfo></content>";
			needRcoding = AppConfig.format(needRcoding, new Object[] { timeZone, daylight, syncType, timeSynServer, dateFormat, timeFormat });
		} else {
			// The current time is wrapped in CDATA, as are the zone and server.
			needRcoding = "<content><timezoneInfo><timeZone><![CDATA[%s]]></timeZone><daylightSwitch>%s</daylightSwitch></timezoneInfo><synchronizeInfo><type type=\"synchronizeType\">%s</type><ntpServer><![CDATA[%s]]></ntpServer><currentTime><![CDATA[%s]]></currentTime></synchronizeInfo><formatInfo><date type=\"dateFormat\">%s</date><time type=\"timeFormat\">%s</time></formatInfo></content>";
			needRcoding = AppConfig.format(needRcoding, new Object[] { timeZone, daylight, syncType, timeSynServer, currentTime, dateFormat, timeFormat });
		}
		// Reset after every save, so a later save needs a fresh picker choice to count as
		// user-set.
		timeSetByUser = false;

		// Sent as command 4118 only when a session exists.
		if (session != null)
			session.sendCommand(4118, "editTimeCfg", needRcoding);
	}

	/**
	 * When a submenu pane is open, returning closes it and goes back to the menu. This hides the
	 * keyboard, stops the clock and removes the pane. Only when no pane is open does the base
	 * class handle the return.
	 */
	@Override
	public void handleReturn() {
		if (contentView != null) {
			// "input_method" is the system service name for the input method manager.
			InputMethodManager inputmanger = (InputMethodManager) getContext()
					.getSystemService("input_method");
			if (inputmanger.isAcceptingText()) {
				inputmanger.hideSoftInputFromWindow(getWindowToken(), 0);
			}

			clockRunning = false;

			showDefaultTitle();
			contentView.removeAllViews();
			this.removeView(contentView);
			contentView = null;
			return;
		}
		super.handleReturn();
	}

	/**
	 * Dismisses the popup of every drop that was created. Drops from a pane that was never opened
	 * are still null and are skipped.
	 */
	@Override
	public void onDestroy() {
		if (dateFormatDrop != null)
			dateFormatDrop.dismiss();
		if (timeFormatDrop != null)
			timeFormatDrop.dismiss();
		if (timeZoneDrop != null)
			timeZoneDrop.dismiss();
		if (syncModeDrop != null)
			syncModeDrop.dismiss();
		if (ntpServerDrop != null)
			ntpServerDrop.dismiss();
		if (videoTypeDrop != null)
			videoTypeDrop.dismiss();
		if (resolutionDrop != null)
			resolutionDrop.dismiss();
		if (resolution2Drop != null)
			resolution2Drop.dismiss();
		if (waitTimeDrop != null)
			waitTimeDrop.dismiss();
	}

	/**
	 * Returns the date pattern for a date format index from 0 to 2 and a time format. The value 12
	 * gives a 12-hour clock with an AM/PM marker; any other time format gives 24 hours. Any other
	 * date index yields null.
	 */
	private String getDateFormat(int dateFormat, int timeFormat) {
		if (timeFormat == 12) {
			if (dateFormat == 0) {
				return "yyyy/MM/dd hh:mm:ss a";
			}
			if (dateFormat == 1) {
				return "MM/dd/yyyy hh:mm:ss a";
			}
			if (dateFormat == 2) {
				return "dd/MM/yyyy hh:mm:ss a";
			}
		} else {
			if (dateFormat == 0) {
				return "yyyy/MM/dd HH:mm:ss";
			}
			if (dateFormat == 1) {
				return "MM/dd/yyyy HH:mm:ss";
			}
			if (dateFormat == 2) {
				return "dd/MM/yyyy HH:mm:ss";
			}
		}
		return null;
	}
}
