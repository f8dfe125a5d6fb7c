/*
 * Builds the screen for entering a device's address, name, user name and password, then saves the
 * device to the shared device manager, updates an existing entry, or logs in to it right away.
 * After construction, initLayout computes sizes from the screen dimensions and builds the title
 * bar and then the form. Which rows and buttons appear depends on enterType (1, 2 or 3) and on the
 * isInit flag, which becomes editMode. Save and preview clicks go through saveDevice, which checks
 * the fields and then either rewrites the matched entry or calls addOrConnectDevice. Connecting
 * paths schedule a ServerConnector, start a 30-second timer thread and wait for onDeviceEvent,
 * which matches pendingAddress and posts results to uiHandler. Radar scan results fill the address
 * drop list, and the QR view fills the form through onResult and applyQrCode.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.push.PushMessageService;
import com.beldevo.skin.DropView;
import com.beldevo.superliveplus.wxapi.WXEntryActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.dvc.connect.R;

/**
 * Keeps its own copy of the device list for duplicate checks, while every change is written
 * through AppConfig.deviceManager. The timer thread, the connector callback and the UI all share
 * pendingAddress, connector and timerRunning.
 */
public class AddDeviceLayout extends BaseLayout {

	/**
	 * Replaced by setDeviceList or loadEditDevice and read by isDeviceKnown, isAddressExist,
	 * isNameExist and findDeviceByIndex. It starts empty and is never null, so an empty list makes
	 * every duplicate check return false.
	 */
	private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

	/**
	 * 1 shows save and preview buttons with a back button. 2 shows only preview, plus a skip area
	 * in the title bar instead of a back button. 3 is gesture-password login, with a login button
	 * and no device-name row.
	 */
	private int enterType = 1;

	/**
	 * Set by initContent from its isInit argument. When true, the save button calls
	 * saveDevice(false, ...), which reads addressEdit and rewrites the entry at editIndex instead
	 * of adding a new one.
	 */
	private boolean editMode;

	/**
	 * DeviceInfo.index of the entry being modified. It stays -1 until loadEditDevice finds a
	 * match, so findDeviceByIndex finds nothing unless some entry carries index -1.
	 */
	private int editIndex = -1;

	/**
	 * Filled by computeSizes from Dimens values scaled against a 640-wide, 1136-tall reference
	 * screen.
	 */
	private int titleHeight;
	private int rowHeight;
	private int dividerHeight;
	private int fieldHeight;
	private int buttonMargin;
	private int contentWidth;
	private int backButtonSize;
	private int dropWidth;
	private int iconSize;
	private int padding;

	/**
	 * Copied from this view's own layout params in computeSizes, so the params must be set before
	 * initLayout runs.
	 */
	private int viewWidth;
	private int viewHeight;

	/**
	 * Taken from the autoReturn constructor argument. When true, showQrCodeView adds the QR view
	 * without the pushView transition.
	 */
	private boolean hideQr = false;
	private QrCodeView qrCodeView;
	private LoginLayoutListener task;
	private ServerConnector connector;
	/**
	 * Address of the login in flight. onDeviceEvent acts only when an event's address equals it,
	 * and each handled outcome, as well as the timer's timeout, resets it to "" so later events
	 * for that address are ignored.
	 */
	private String pendingAddress = "";
	/**
	 * Volatile because stopConnectTimer writes it from the calling thread while the timer thread
	 * reads it in its loop.
	 */
	private volatile boolean timerRunning = true;
	/**
	 * Set to true when a preview button is pressed; callers read it through getPreview.
	 */
	private boolean preview = false;
	private boolean isPortrait = true;
	/**
	 * Thin vertical bar drawn next to the QR button; adjustForLandscape hides it.
	 */
	TextView dropHint = null;
	private ButtonView confirmButton;
	private ButtonView previewButton;
	private ActionButton qrButton;

	/**
	 * Entries shown in the address drop list, each with a title and a DeviceInfo config. Radar
	 * callbacks fill it; for enterType 3, initLayout creates it empty before initContent hands it
	 * to the drop view.
	 */
	private ArrayList<ConfigEntry> dropDevices;
	private PlaybackController radarScanner;
	private DropView addressDrop;
	private EditText addressEdit;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText deviceNameEdit;
	private TextView titleView;
	private AlertDialog tipDialog;
	private PopupWindow popup = null;
	private AlertDialog serverDialog = null;
	private BaseLayout rootLayout;
	/**
	 * Rebuilt on each showNatServerDialog call; list item positions index straight into it.
	 */
	private ArrayList<String> natServers = null;
	private ViewClickListener returnListener;
	private final InputMethodManager inputManager;

	private WXEntryActivity wxActivity = null;

	/**
	 * "ip:port" taken from a tagged QR code. saveDevice clears it when the typed address has a dot
	 * or does not match the QR serial, and the modify path copies it into DeviceInfo.localAddress.
	 */
	private String serverAddr;

	/**
	 * Serial and user name from the last applyQrCode call.
	 */
	private String qrSerial;
	private String qrUser;
	/**
	 * Message codes for uiHandler. 111 refreshes the drop list and 0 only dismisses the progress
	 * dialog; both are used as literals.
	 */
	final int msgError = 4;
	final int msgSuccess = 1;

	public boolean handled = false;

	/**
	 * Receives results from radar callbacks, the connect timer thread and onDeviceEvent, so all
	 * view changes happen where the handler runs.
	 */
	Handler uiHandler = new MessageHandler(new MessageHandler.MessageCallback() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Posted after the list is cleared and after each new radar find, so the drop view
				// always shows the current dropDevices.
				case 111:
					if (addressDrop != null) {
						addressDrop.updateItems(dropDevices);
					}
					break;
				case 1:
					// For gesture login, message 1 means success: the form is cleared and the
					// listener task runs.
					if (enterType == 3) {
						addressDrop.setText("");
						usernameEdit.setText("");
						passwordEdit.setText("");
						if (task != null) {
							task.execute();
						}
						break;
					}
					// arg1 == 1 marks a real device login posted by onDeviceEvent.
					// msg.obj then carries the device address.
					if (msg.arg1 == 1) {
						messageDialog.dismissProgress();
						DeviceInfo info = AppConfig.deviceManager.findDevice(msg.obj.toString(), true);
						if (info != null && info.online == true) {
							ArrayList<DeviceInfo> localDeviceList = new ArrayList<DeviceInfo>();
							int channelCount;
							// Preview opens at most nine channels. For example, a 16-channel
							// device gives entries with channelNo 1 to 9 and channelIndex 0 to 8,
							// all selected.
							if (info.channelCount <= 9) {
								channelCount = info.channelCount;
							} else {
								channelCount = 9;
							}
							for (int i = 0; i < channelCount; i++) {
								DeviceInfo tempInfo = new DeviceInfo();
								tempInfo.address = info.address;
								tempInfo.channelNo = i + 1;
								tempInfo.selected = true;
								tempInfo.channelIndex = i;
								localDeviceList.add(tempInfo);
							}
							// The preview list is stored before the view switch.
							AppConfig.setPreviewDevices(localDeviceList);
							if (mainActivity != null) {
								mainActivity.switchView("", 1);
							}
							// Only enterType 2 also notifies the task after switching to preview.
							if (2 == enterType) {
								if (task != null) {
									task.execute();
								}
							}
						}
					}
					break;
				// msg.obj carries the text to show; the toast stays for 3000 ms.
				case msgError:
					messageDialog.dismissProgress();
					showTimedToast(getContext(), msg.obj.toString(), 3000);
					break;
				case 0:
					messageDialog.dismissProgress();
					break;
			}
		}
	});

	/**
	 * Constructor for a main-activity host. inputManager is fetched here because it is final; the
	 * views are built later by initLayout.
	 */
	public AddDeviceLayout(Context context, MainViewActivity activity, boolean autoReturn, int enterType) {
		super(context, activity);
		hideQr = autoReturn;
		this.enterType = enterType;
		LogFacade.info("LoginLayout:iEnterType" + enterType);
		inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Constructor for a WXEntryActivity host. createConnector uses wxActivity when mainActivity is
	 * null.
	 */
	public AddDeviceLayout(Context context, WXEntryActivity activity, boolean autoReturn, int enterType) {
		super(context);
		hideQr = autoReturn;
		this.enterType = enterType;
		wxActivity = activity;
		LogFacade.info("LoginLayout:iEnterType" + enterType);
		inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * A null argument leaves the current list as it is; otherwise the list is replaced by a copy
	 * of the given contents.
	 */
	public void setDeviceList(ArrayList<DeviceInfo> tempList) {
		if (tempList == null) return;

		deviceList.clear();
		deviceList.addAll(tempList);
	}

	/**
	 * Must run after initLayout, because it uses titleView and previewButton. In edit mode it
	 * fills the form from the entry whose index matches; if several match, the last one wins and
	 * sets editIndex.
	 */
	public void loadEditDevice(ArrayList<DeviceInfo> tempList, int index) {
		deviceList.clear();
		deviceList.addAll(tempList);

		if (editMode) {
			titleView.setText(getResources().getString(R.string.DeviceManager_Modify_Device));
			previewButton.setVisibility(INVISIBLE);
			for (int i = 0; i < tempList.size(); i++) {
				if (index == tempList.get(i).index) {
					editIndex = index;
					DeviceInfo deviceInfo = tempList.get(i);
					// addressEdit exists only when initContent ran with isInit true, which is also
					// what sets editMode.
					addressEdit.setText(deviceInfo.address);
					deviceNameEdit.setText(deviceInfo.name);
					usernameEdit.setText(deviceInfo.userName);
					passwordEdit.setText(deviceInfo.password);
				}
			}
		} else {
			titleView.setText(getResources().getString(R.string.Guide_Add_Device));
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initTitleBar() {
		titleView = addTextView(getContext(), rootLayout, getResources().getString(R.string.Guide_Add_Device), getResources().getColor(R.color.common_title_text), AppConfig.textSizeTitle, Gravity.CENTER, viewWidth, titleHeight, 0, 0, 1);
		titleView.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));

		if (enterType == 3) {
			titleView.setText(getResources().getString(R.string.GesturePsw_Device_Login));
		} else if (enterType == 2) {
			// The skip area covers the right quarter of the bar. For a 720-wide view it is 180
			// wide and starts at x 540.
			AbsoluteLayout layout = addLayout(getContext(), rootLayout, viewWidth / 4, titleHeight, viewWidth - viewWidth / 4, 0);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mainActivity != null) {
						mainActivity.switchView("", 3);
					}
				}
			});
			final TextView skipView = addTextView(getContext(), layout, getResources().getString(R.string.Guide_Skip), viewWidth / 4, titleHeight, 0, 0, 1);
			skipView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			skipView.setPadding(0, 0, padding, 0);
			skipView.setTextSize(AppConfig.textSizeSmall);
			skipView.setTextColor(Color.WHITE);
			skipView.setSingleLine();
			skipView.setEllipsize(TextUtils.TruncateAt.END);
			// Dims the skip text while pressed and restores it on release or cancel. It returns
			// false, so the click listener still receives the tap.
			layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							skipView.setTextColor(Color.argb(100, 255, 255, 255));
							break;
						}
						case MotionEvent.ACTION_UP: {
							skipView.setTextColor(Color.WHITE);
							break;
						}
						case MotionEvent.ACTION_CANCEL: {
							skipView.setTextColor(Color.WHITE);
							break;
						}
					}
					return false;
				}
			});
			return;
		}
		addActionButton(getContext(), rootLayout, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, Color.WHITE, false, new ButtonClickListener() {

			@Override
			public void onSelectionChanged(View view, boolean longClick) {
				// Clicks are ignored while allowClick is false, which onResult sets during the QR
				// close animation.
				if (mainActivity.allowClick == true) {
					inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
					if (returnListener != null) returnListener.onViewClicked(AddDeviceLayout.this);
				}
			}
		}, backButtonSize + padding * 2, backButtonSize, titleHeight, backButtonSize, 0, 0);
	}

	@SuppressWarnings("deprecation")
	void initLayout(boolean isInit) {
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// In landscape, width and height are swapped while the views are built, so the portrait
		// proportions apply. For example, 1920x1080 becomes 1080 wide by 1920 tall;
		// updateScreenSize is called again before adjustForLandscape.
		if (!isPortrait) {
			AppConfig.updateScreenSize(getContext());
			if (AppConfig.screenWidth > AppConfig.screenHeight) {
				int tempWidth = AppConfig.screenHeight;
				AppConfig.screenHeight = AppConfig.screenWidth;
				AppConfig.screenWidth = tempWidth;
			}
		}

		// enterType 3 needs an empty list before initContent passes it to the drop view. Types 1
		// and 2 create theirs inside initContent.
		if (enterType == 3)//手势密码登录操作
		{
			dropDevices = new ArrayList<ConfigEntry>();
			LogFacade.info("init:mDropDevices:" + dropDevices.size());
		}

		computeSizes();
		initTitleBar();

		initContent(isInit);

		if (!isPortrait) {
			AppConfig.updateScreenSize(getContext());
			adjustForLandscape(isInit);
		}
	}

	/**
	 * Stacks the rows top-down, moving currentY by fieldHeight + dividerHeight per row. isInit
	 * true uses a plain addressEdit for the address; otherwise a DropView is used. Then come the
	 * name row (not for type 3), user, password, a hint for type 3, and the buttons for the type.
	 */
	private void initContent(boolean isInit) {
		editMode = isInit;
		// Byte caps: name 24, user name 63, password 16. The name also rejects the punctuation set
		// in getSpecialChatFilter.
		InputFilter[] filtersDeviceName = {new MaxBytesInputFilter(24), getSpecialChatFilter()};
		InputFilter[] filtersUserName = {new MaxBytesInputFilter(63)};
		InputFilter[] filtersPwd = {new MaxBytesInputFilter(16)};
		int background = getResources().getColor(R.color.login_background);
		int divider = getContext().getResources().getColor(R.color.common_line);

		// The first row starts half a padding below the title bar.
		int currentY = titleHeight + padding / 2;

		if (isInit) {
			TextView textView;
			BaseLayout viewLayout = addLayout(getContext(), rootLayout, contentWidth, fieldHeight + dividerHeight, 0, currentY);
			textView = addTextView(getContext(), viewLayout, "", viewWidth, dividerHeight, 0, 0, 1);
			textView.setBackgroundColor(divider);
			viewLayout.setBackgroundColor(background);
			addressEdit = new EditText(getContext());
			addressEdit.setTextSize(AppConfig.textSizeNormal);
			addressEdit.setTextColor(getResources().getColor(R.color.login_edit_text));
			addressEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			addressEdit.setPadding(5, -1, 0, -1);
			addressEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			addressEdit.setSingleLine();
			String address = getResources().getString(R.string.GesturePsw_My_Device);
			addressEdit.setHint(address);
			addressEdit.setHintTextColor(getResources().getColor(R.color.common_text_hint));
			// The edit starts past the icon at x = iconSize + 3 * padding and is centred
			// vertically: (fieldHeight - rowHeight) / 2.
			addressEdit.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth - iconSize - padding * 3, rowHeight, iconSize + padding * 3, (fieldHeight - rowHeight) / 2));
			addressEdit.setBackgroundColor(Color.TRANSPARENT);
			viewLayout.addView(addressEdit);
			addImageView(getContext(), viewLayout, R.drawable.login_serveraddr, iconSize, iconSize, padding, (fieldHeight - iconSize) / 2, 1);
			addTextView(getContext(), viewLayout, "", viewWidth, dividerHeight, 0, fieldHeight, 1).setBackgroundColor(divider);
		} else {
			BaseLayout viewLayout = addLayout(getContext(), rootLayout, viewWidth, fieldHeight + 1, 0, currentY);
			viewLayout.setBackgroundColor(background);
			addTextView(getContext(), viewLayout, "", viewWidth, dividerHeight, 0, 0, 1).setBackgroundColor(divider);
			if (enterType != 3) {
				dropDevices = new ArrayList<ConfigEntry>();
				// For types 1 and 2 the drop has an arrow and radar support, and is made narrower
				// (dropWidth) so the QR button fits at the right.
				addressDrop = addDropView(getContext(), viewLayout, dropWidth, rowHeight, AppConfig.screenWidth, R.drawable.editfavgroup_arrow_down, true, 0, (fieldHeight - rowHeight) / 2, 0, 4, getResources().getColor(R.color.common_text), false, false, iconSize, padding, R.drawable.login_serveraddr, true);
				addressDrop.setHint(getResources().getString(R.string.GesturePsw_My_Device));
				addressDrop.setValues(dropDevices);
				addressDrop.setShowTextColor(getResources().getColor(R.color.login_edit_text));
				// Opening the popup clears old results, shows the empty list and starts a new
				// scan; closing or dismissing it stops the scanner.
				addressDrop.setOnShowPopupWindowListener(new DropView.PopupStateListener() {
					@Override
					public void onPopupStateChanged(boolean visible) {
						if (visible) {
							LogFacade.info("operation--->Start RadarConnect Device");
							dropDevices.clear();
							uiHandler.sendEmptyMessage(111);
							startRadarScan();
						} else {
							if (radarScanner != null) {
								radarScanner.stop();
							}
						}
					}

					@Override
					public void onPopupDismiss() {
						if (radarScanner != null) {
							radarScanner.stop();
						}
					}
				});

				addressDrop.setItemInterface(new DropView.ItemSelectListener() {
					@Override
					public void onItemSelected(DropView dropview, BaseAdapter adapter, int position, long id) {
						// Checked because the list can change while scan results keep arriving.
						if (position < 0 || position > dropDevices.size() - 1) {
							return;
						}
						DeviceInfo info = dropDevices.get(position).config;
						addressDrop.setText(info.address);
						LogFacade.info("operation---> RadarConnect Device：" + info.address);
					}
				});
				// A 1-pixel-wide bar, three quarters of the field height, starting fieldHeight / 8
				// from the top, placed just left of the QR button.
				dropHint = addTextView(getContext(), viewLayout, "", 1, fieldHeight * 3 / 4, viewWidth - (backButtonSize + padding * 2 - 1), fieldHeight / 8, 1);
				dropHint.setBackgroundColor(getResources().getColor(R.color.common_line));
				qrButton = addActionButton(getContext(), viewLayout, R.drawable.login_qrcode, R.drawable.login_qrcode_click, Color.WHITE, false, new ButtonClickListener() {

					@Override
					public void onSelectionChanged(View view, boolean longClick) {
						showQrCodeView();
					}
				}, backButtonSize + padding * 2, backButtonSize, fieldHeight, backButtonSize, viewWidth - (backButtonSize + padding * 2), 0);
			} else {
				// For gesture login the drop has no arrow, radar or QR button and uses the whole
				// width; its list is the empty dropDevices from initLayout.
				addressDrop = addDropView(getContext(), viewLayout, viewWidth, rowHeight, viewWidth, 0, false, 0, (fieldHeight - rowHeight) / 2, 0, 4, getResources().getColor(R.color.common_text), false, false, iconSize, padding, R.drawable.login_serveraddr, false);
				addressDrop.setHint(getResources().getString(R.string.GesturePsw_My_Device));
				addressDrop.setShowTextColor(getResources().getColor(R.color.login_edit_text));
				addressDrop.setValues(dropDevices);
				LogFacade.info("mDropDevices:" + dropDevices.size());
				addressDrop.setOnShowPopupWindowListener(new DropView.PopupStateListener() {
					@Override
					public void onPopupStateChanged(boolean visible) {
					}

					@Override
					public void onPopupDismiss() {

					}
				});

				addressDrop.setItemInterface(new DropView.ItemSelectListener() {
					@Override
					public void onItemSelected(DropView dropview, BaseAdapter adapter, int position, long id) {
						// Unlike the radar branch, the position is not range-checked here.
						DeviceInfo deviceInfo = dropDevices.get(position).config;
						addressDrop.setText(dropDevices.get(position).config.address);
					}
				});
				// Typing is locked only when there are entries to pick from, so with the empty
				// list the address can be typed.
				if (dropDevices != null && dropDevices.size() > 0) addressDrop.setEditEnabled(false);
				else addressDrop.setEditEnabled(true);
			}
			addTextView(getContext(), viewLayout, "", viewWidth, dividerHeight, 0, fieldHeight, 1).setBackgroundColor(divider);
		}

		currentY += fieldHeight + dividerHeight;

		if (enterType != 3) {
			BaseLayout viewLayout = addLayout(getContext(), rootLayout, viewWidth, fieldHeight + dividerHeight, 0, currentY);
			viewLayout.setBackgroundColor(background);
			deviceNameEdit = new EditText(getContext());
			deviceNameEdit.setTextSize(AppConfig.textSizeNormal);
			deviceNameEdit.setTextColor(getResources().getColor(R.color.login_edit_text));
			deviceNameEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			deviceNameEdit.setPadding(0, -1, 0, -1);
			deviceNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
			deviceNameEdit.setSingleLine();
			String devName = getResources().getString(R.string.Guide_Device_Name);
			deviceNameEdit.setHint(devName);
			deviceNameEdit.setHintTextColor(getResources().getColor(R.color.common_text_hint));
			deviceNameEdit.setFilters(filtersDeviceName);
			deviceNameEdit.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth - iconSize - padding * 3, rowHeight, iconSize + padding * 3, (fieldHeight - rowHeight) / 2));
			deviceNameEdit.setBackgroundColor(Color.TRANSPARENT);
			viewLayout.addView(deviceNameEdit);
			addImageView(getContext(), viewLayout, R.drawable.login_servername, iconSize, iconSize, padding, (fieldHeight - iconSize) / 2, 1);
			// Second guard on the 24-byte name limit. If the text grows past 24 UTF-8 bytes, it is
			// reset to the trimmed part before the change. For example, 23 bytes plus a 3-byte
			// character gives 26, so the new character is dropped. setText calls this again, but
			// the shorter text then passes.
			deviceNameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						String temp = s.subSequence(0, start).toString().trim();
						int devNameBytes = s.toString().getBytes("UTF-8").length;
						if (devNameBytes > 24) {
							deviceNameEdit.setText(temp);
							deviceNameEdit.setSelection(temp.trim().length());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			addTextView(getContext(), viewLayout, "", viewWidth, dividerHeight, 0, fieldHeight, 1).setBackgroundColor(divider);

			currentY += fieldHeight + dividerHeight;
		}

		BaseLayout viewLayout = addLayout(getContext(), rootLayout, viewWidth, fieldHeight + dividerHeight, 0, currentY);
		viewLayout.setBackgroundColor(background);
		usernameEdit = new EditText(getContext());
		usernameEdit.setTextSize(AppConfig.textSizeNormal);
		usernameEdit.setTextColor(getResources().getColor(R.color.login_edit_text));
		usernameEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		usernameEdit.setPadding(5, -1, 0, -1);
		usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		usernameEdit.setSingleLine();
		String userName = getResources().getString(R.string.Configure_Account_Password_Username);
		usernameEdit.setHint(userName);
		usernameEdit.setHintTextColor(getResources().getColor(R.color.common_text_hint));
		usernameEdit.setFilters(filtersUserName);
		usernameEdit.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth - iconSize - padding * 3, rowHeight, iconSize + padding * 3, (fieldHeight - rowHeight) / 2));
		usernameEdit.setBackgroundColor(Color.TRANSPARENT);
		viewLayout.addView(usernameEdit);
		addImageView(getContext(), viewLayout, R.drawable.login_username, iconSize, iconSize, padding, (fieldHeight - iconSize) / 2, 1);
		addTextView(getContext(), viewLayout, "", viewWidth, dividerHeight, 0, fieldHeight, 1).setBackgroundColor(divider);

		currentY += fieldHeight + dividerHeight;
		viewLayout = addLayout(getContext(), rootLayout, viewWidth, fieldHeight + dividerHeight, 0, currentY);
		viewLayout.setBackgroundColor(background);
		passwordEdit = new EditText(getContext());
		passwordEdit.setTextSize(AppConfig.textSizeNormal);
		passwordEdit.setTextColor(getResources().getColor(R.color.login_edit_text));
		passwordEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		passwordEdit.setPadding(5, -1, 0, -1);
		passwordEdit.setSingleLine();
		String pwdName = getResources().getString(R.string.GesturePassword_Forget_Account_Password);
		passwordEdit.setHint(pwdName);
		passwordEdit.setHintTextColor(getResources().getColor(R.color.common_text_hint));
		passwordEdit.setFilters(filtersPwd);
		passwordEdit.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth - iconSize - padding * 3, rowHeight, iconSize + padding * 3, (fieldHeight - rowHeight) / 2));
		passwordEdit.setBackgroundColor(Color.TRANSPARENT);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		viewLayout.addView(passwordEdit);
		addImageView(getContext(), viewLayout, R.drawable.login_password, iconSize, iconSize, padding, (fieldHeight - iconSize) / 2, 1);

		addTextView(getContext(), viewLayout, "", viewWidth, dividerHeight, 0, fieldHeight, 1).setBackgroundColor(divider);
		currentY += fieldHeight + dividerHeight;
		if (enterType == 3) {
			addTextView(getContext(), rootLayout, getResources().getString(R.string.GesturePsw_Login_Succ_Clear_Psw), getResources().getColor(R.color.common_text_right), AppConfig.textSizeSmall, Gravity.CENTER, viewWidth - padding * 2, rowHeight, padding, currentY, 1);
		}

		// Button height is 76/1136 of the screen height; for a 1920-tall screen that is 128. rootW
		// is a vertical offset from the bottom, and each enterType branch replaces the default.
		int rootH = AppConfig.screenHeight * 76 / 1136;
		int rootW;
		rootW = (viewHeight - currentY - rowHeight) / 2;

		if (enterType == 1) {
			rootW = AppConfig.screenHeight * 230 / 1136;
			// With height 1920, rootW is 388, so save sits at y = 1920 - 388 - 256 - padding / 2
			// and preview at 1920 - 388 - 128 = 1404, one button height below.
			confirmButton = addButton(getContext(), rootLayout, getResources().getColor(R.color.login_button_stroke), getResources().getColor(R.color.login_button), rootH / 2, getContext().getResources().getString(R.string.Configure_Alarm_AreaSet_Save), getResources().getColor(R.color.login_button_text), AppConfig.textSizeLarge, viewWidth - buttonMargin * 2, rootH, buttonMargin, AppConfig.screenHeight - rootW - rootH * 2 - padding / 2);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean isValid;
					// Edit mode passes connect = false, which reads addressEdit and modifies the
					// entry; otherwise connect = true adds from addressDrop. Only a true result
					// tags the view and returns.
					if (editMode) {
						isValid = saveDevice(false, false);
					} else {
						isValid = saveDevice(true, false);
					}
					if (isValid && returnListener != null) {
						AddDeviceLayout.this.setTag(R.id.tag_first, true);
						returnListener.onViewClicked(AddDeviceLayout.this);
					}
				}
			});
			previewButton = addButton(getContext(), rootLayout, getResources().getColor(R.color.login_button_stroke), getResources().getColor(R.color.common_background), rootH / 2, getResources().getString(R.string.Configure_PTZ_Advanced_Cruise_Preview), getResources().getColor(R.color.login_button_text_1), AppConfig.textSizeLarge, viewWidth - buttonMargin * 2, rootH, buttonMargin, AppConfig.screenHeight - rootW - rootH);
			previewButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Preview sets the flag and calls saveDevice with radar = true, which logs in
					// first and adds the device only after onDeviceEvent reports success.
					preview = true;
					saveDevice(true, true);
				}
			});
		} else if (enterType == 2) {
			rootW = AppConfig.screenHeight * 240 / 1136;
			previewButton = addButton(getContext(), rootLayout, getResources().getColor(R.color.login_button_stroke), getResources().getColor(R.color.login_button), rootH / 2, getContext().getResources().getString(R.string.Configure_PTZ_Advanced_Cruise_Preview), getResources().getColor(R.color.login_button_text), AppConfig.textSizeLarge, viewWidth - buttonMargin * 2, rootH, buttonMargin, AppConfig.screenHeight - rootW - rootH);
			previewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					preview = true;
					saveDevice(true, true);
				}
			});
		} else if (enterType == 3) {
			rootW = AppConfig.screenHeight * 240 / 1136;
			previewButton = addButton(getContext(), rootLayout, getResources().getColor(R.color.login_button_stroke), getResources().getColor(R.color.login_button), rootH / 2, getContext().getResources().getString(R.string.GesturePassword_Forget_Login), getResources().getColor(R.color.login_button_text), AppConfig.textSizeLarge, viewWidth - buttonMargin * 2, rootH, buttonMargin, AppConfig.screenHeight - rootW - rootH);
			previewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					gestureLogin();
				}
			});
		}
	}

	/**
	 * Each size is a Dimens value scaled by screen height over 1136 or width over 640; for example
	 * 88 on a 1920-tall screen gives 88 * 1920 / 1136 = 148. It also creates rootLayout, which
	 * every later view attaches to.
	 */
	private void computeSizes() {
		titleHeight = Dimens.barHeight * AppConfig.screenHeight / 1136;
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
		padding = Dimens.padding * AppConfig.screenWidth / 640;
		rowHeight = Dimens.editHeight * AppConfig.screenHeight / 1136;
		fieldHeight = Dimens.fieldHeight * AppConfig.screenHeight / 1136;
		iconSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
		buttonMargin = Dimens.sideMargin * AppConfig.screenWidth / 640;
		contentWidth = viewWidth;
		// Equals viewWidth - rowHeight - padding, leaving room at the right for the QR button.
		dropWidth = viewWidth - (rowHeight - padding) - padding * 2;
		dividerHeight = 1;
		backButtonSize = Dimens.backButtonSize * AppConfig.screenHeight / 1136;
		rootLayout = addLayout(getContext(), this, viewWidth, viewHeight, 0, 0);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));
	}

	boolean getPreview() {
		return this.preview;
	}

	/**
	 * Only one QR view exists at a time; a second call does nothing until onResult removes it and
	 * sets it to null.
	 */
	public void showQrCodeView() {
		hideKeyboard();
		if (qrCodeView == null) {
			LogFacade.info("operation--->Click Qrcode");
			qrCodeView = new QrCodeView(getContext(), this, mainActivity);
			qrCodeView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
			qrCodeView.setupViews();
			if (!hideQr) {
				pushView(rootLayout, qrCodeView);
			}
			addView(qrCodeView);
			qrCodeView.resumeScanning();
		}
	}

	/**
	 * Each call creates a new scanner. Each found device not already known becomes an entry titled
	 * "model(address)" and triggers a refresh through message 111.
	 */
	protected boolean startRadarScan() {
		radarScanner = new PlaybackController();
		radarScanner.start();
		radarScanner.setRadarCallback(new PlaybackController.RadarCallback() {
			@Override
			public void onDeviceFound(DeviceInfo deviceInfo) {
				if (isDeviceKnown(deviceInfo) == true) {
					return;
				}

				ConfigEntry pair = new ConfigEntry();
				pair.title = (new StringBuffer()).append(deviceInfo.model).append("(").append(deviceInfo.address).append(")").toString();
				pair.config = deviceInfo;
				dropDevices.add(pair);
				uiHandler.sendEmptyMessage(111);
			}
		});
		return true;
	}

	/**
	 * True when the address already appears in the drop list or in deviceList. An exception while
	 * walking dropDevices is caught, and the check goes on with deviceList.
	 */
	private boolean isDeviceKnown(DeviceInfo deviceInfo) {
		try {
			for (int i = 0; i < dropDevices.size(); i++) {
				DeviceInfo info = dropDevices.get(i).config;
				if (info != null) {
					if (info.address.equals(deviceInfo.address)) {
						return true;
					}
				}
			}
		} catch (Exception e) {

		}

		int numDevices = deviceList.size();
		for (int i = 0; i < numDevices; i++) {
			DeviceInfo info = deviceList.get(i);
			if ((info != null) && (info.address.equals(deviceInfo.address))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Addresses without a dot are uppercased before the exact comparison, so "abc123" matches a
	 * stored "ABC123". With changedIndex true, the entry at editIndex is skipped so an edited
	 * device does not clash with itself.
	 */
	public boolean isAddressExist(String address, boolean changedIndex) {
		if (deviceList == null) {
			return false;
		}

		if (address.indexOf(".") == -1) {
			address = address.toUpperCase();
		}
		for (int i = 0; i < deviceList.size(); i++) {
			DeviceInfo deviceInfo = deviceList.get(i);
			if (changedIndex == false) {
				if (deviceInfo.address.equals(address)) {
					return true;
				}
			} else {
				if (deviceInfo.index != editIndex) {
					if (deviceInfo.address.equals(address)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Exact, case-sensitive name match. saveDevice passes !connect, so only the modify path skips
	 * the entry at editIndex.
	 */
	public boolean isNameExist(String name, boolean original) {
		if (deviceList == null) {
			return false;
		}

		for (int i = 0; i < deviceList.size(); i++) {
			DeviceInfo deviceInfo = deviceList.get(i);
			if (original == false) {
				if (deviceInfo.name.equals(name)) {
					return true;
				}
			} else {
				if (deviceInfo.index != editIndex) {
					if (deviceInfo.name.equals(name)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Compares the typed address, ignoring case, with the <sn> value of the last scan. If the scan
	 * has no such tag, extractTag gives "" and any non-empty address counts as not the QR serial.
	 */
	public boolean isNotQrSerial(String serial) {
		String tstSerial = serial.toUpperCase();
		String tagSerialNumber = AppConfig.scanResult;
		tagSerialNumber = extractTag(tagSerialNumber, "<sn>", "</sn>");
		tagSerialNumber = tagSerialNumber.toUpperCase();
		if (!tagSerialNumber.equals(tstSerial)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the text between the first "first" marker and the next "last" marker found from
	 * there, or "" if either is missing. For example, "<sn>AB12</sn>" gives "AB12".
	 */
	String extractTag(String target, String first, String last) {
		int startIndex = target.indexOf(first);
		if (startIndex != -1) {
			int endIndex = target.indexOf(last, startIndex);
			if (endIndex != -1) {
				target = target.substring(startIndex + first.length(), endIndex);
			} else {
				target = "";
			}
		} else {
			target = "";
		}

		return target;
	}

	/**
	 * Returns the first entry whose index equals the argument, or null for an empty list or no
	 * match.
	 */
	private DeviceInfo findDeviceByIndex(int index) {
		if (deviceList == null || deviceList.size() == 0) {
			return null;
		}

		int num = deviceList.size();
		for (int i = 0; i < num; i++) {
			DeviceInfo deviceInfo = deviceList.get(i);
			if (deviceInfo != null) {
				if (deviceInfo.index == index) {
					return deviceInfo;
				}
			}
		}
		return null;
	}

	/**
	 * connect chooses the source field and the path: false rewrites the entry at editIndex, true
	 * adds or logs in. It returns false when a configuration dialog opens, a check fails or the
	 * NAT tip is shown; the callers close the screen only on true.
	 */
	public boolean saveDevice(boolean connect, boolean radar) {
		String newName = deviceNameEdit.getText().toString().trim();
		String newAddress;
		if (connect) {
			newAddress = addressDrop.getText().trim();
		} else {
			newAddress = addressEdit.getText().toString().trim();
		}
		String newUserName = usernameEdit.getText().toString().trim();
		String newPwd = passwordEdit.getText().toString().trim();
		int port;
		// Configured user and password pairs from AppConfig open configuration dialogs before any
		// field check.
		if (newUserName.equals(AppConfig.natMenuUser) && newPwd.equals(AppConfig.natMenuPassword)) {
			showNatServerDialog();
			return false;
		} else if (newUserName.equals(AppConfig.pushMenuUser) && newPwd.equals(AppConfig.pushMenuPassword)) {
			showPushConfigDialog();
			return false;
		} else if (newUserName.equals(AppConfig.networkMenuUser) && newPwd.equals(AppConfig.networkMenuPassword)) {
			showNetworkConfigDialog();
			return false;
		} else if (newUserName.equals(AppConfig.serverMenuUser) && newPwd.equals(AppConfig.serverMenuPassword)) {
			showServerAddressDialog();
			return false;
		} else {
			if (newAddress.contains(".") == true) {
				port = 80;
				serverAddr = "";
				int offset = newAddress.indexOf(":");
				if (offset == -1) {
					newAddress += ":" + port;
				} else {
					try {
						port = Integer.parseInt(newAddress.substring(offset + 1));
					} catch (NumberFormatException e) {
						showToast(getContext(), getResources().getString(R.string.No_Use_Tip13));
						return false;
					}
				}
			} else {
				// An address without a dot is taken as a serial: uppercased and limited to 30
				// characters.
				port = 80;
				newAddress = newAddress.toUpperCase();
				if (newAddress.length() > 30) {
					String error = getResources().getString(R.string.Login_Address_Invalid);
					showToast(getContext(), error);
					return false;
				}
			}

			// serverAddr from the QR code is kept only while the address still equals the scanned
			// serial.
			if (isNotQrSerial(newAddress)) {
				serverAddr = "";
			}
		}

		// An empty field has no dot, passes the serial branch and is rejected here.
		if (newAddress.equals("")) {
			String error = getResources().getString(R.string.No_Use_Login_Address_Invalid);
			showToast(getContext(), error);
			if (connect) {
				if (addressDrop != null) {
					addressDrop.focusInput();
				}
			} else {
				if (addressEdit != null) {
					addressEdit.requestFocus();
				}
			}

			return false;
		}

		// Only host addresses set a parsed port, so "host:70000" or a negative port parsed by
		// parseInt fails here.
		if (port < 0 || port > 65535) {
			String error = getResources().getString(R.string.No_Use_Tip13);
			showToast(getContext(), error);
			return false;
		}

		if (newName.equals("")) {
			String error = getResources().getString(R.string.No_Use_DeviceNameNil);
			showToast(getContext(), error);
			if (deviceNameEdit != null) {
				deviceNameEdit.requestFocus();
			}
			return false;
		}

		if (isNameExist(newName, !connect)) {
			String error = getResources().getString(R.string.ServerList_Already_Exist);
			showToast(getContext(), error);
			return false;
		}

		if (newUserName.equals("")) {
			String error = getResources().getString(R.string.Login_Username_Invalid);
			showToast(getContext(), error);
			if (usernameEdit != null) {
				usernameEdit.requestFocus();
			}
			return false;
		}

		// Modify path: find the edited entry and check that its new address does not belong to
		// another entry.
		if (connect == false) {
			DeviceInfo deviceInfo = findDeviceByIndex(editIndex);
			if (deviceInfo != null) {
				if (isAddressExist(newAddress, true) == false) {
					AppConfig.deviceManager.updateSpareItem(deviceInfo.address, newAddress, newName, newUserName, newPwd);
					// Only the name changed: rename in place, update groups, tell the main
					// activity if the device is online in state 10, then save. If nothing changed
					// at all, nothing is saved.
					if ((deviceInfo.address.equals(newAddress) == true) && (deviceInfo.userName.equals(newUserName) == true) && (deviceInfo.password.equals(newPwd) == true)) {
						if (deviceInfo.name.equals(newName) == false) {
							String oldName = deviceInfo.name;
							deviceInfo.name = newName;
							deviceInfo.localAddress = serverAddr;
							syncDeviceNameInGroups(deviceInfo);
							if (deviceInfo.online == true) {
								if (deviceInfo.state == 10) {
									if (mainActivity != null) {
										mainActivity.updateDeviceList(deviceList);
										mainActivity.renameDevice(oldName, newName, deviceInfo.address);
									}
								}
							}

							if (AppConfig.autoSync == true) {
								AppConfig.deviceManager.mergeAndSaveLists();
							} else {
								AppConfig.deviceManager.saveDeviceList(false);
							}
							if (task != null) {
								task.execute();
							}
						}
					} else {
						// Address or credentials changed: close the old session, rewrite the
						// fields, reset the state and reconnect when allowed.
						boolean updateUI = false;
						if (deviceInfo.address.equals(newAddress) == false) {
							AppConfig.deviceManager.removeDevice(deviceInfo);
							mainActivity.removeDevice(deviceInfo);
							if (deviceInfo.online == true) {
								if (deviceInfo.state == 10) {
									if (mainActivity != null) {
										updateUI = true;
									}
								}
							}
						}
						// The login task is removed and the client released while deviceInfo still
						// holds the old address, since removeLoginTask is keyed by address.
						AppConfig.deviceManager.removeLoginTask(deviceInfo.address);
						if (deviceInfo.client != null) {
							deviceInfo.client.release();
						}
						// Address mapping and login tokens are cleared only when the address or
						// user changed; a password-only change keeps them.
						if ((deviceInfo.address.equals(newAddress) == false) || (deviceInfo.userName.equals(newUserName) == false)) {
							AppConfig.deviceManager.removeAddressMapping(deviceInfo.address);
							deviceInfo.loginInfo = null;
							deviceInfo.loginToken = "";
						}
						if (deviceInfo.address.equals(newAddress) == false) {
							deviceInfo.activeConnect = false;
						}
						deviceInfo.name = newName;
						deviceInfo.address = newAddress;
						deviceInfo.userName = newUserName;
						deviceInfo.password = newPwd;
						deviceInfo.online = false;
						deviceInfo.localAddress = serverAddr;
						deviceInfo.online = false;
						deviceInfo.state = 0;
						deviceInfo.errorCode = -1;
						// Reconnects only when the connect mode is normal or the device is active;
						// activeConnect was cleared above if the address changed.
						if ((ConnectManager.INSTANCE.isConnectNormal()) || (deviceInfo.activeConnect == true)) {
							createConnector(newName, newAddress, "", newUserName, newPwd, false, false, 0, false);
						}
						if (updateUI == true) {
							mainActivity.updateDeviceList(deviceList);
						}

						if (AppConfig.autoSync) {
							AppConfig.deviceManager.mergeAndSaveLists();
						} else {
							AppConfig.deviceManager.saveDeviceList(false);
						}
						if (task != null) {
							task.execute();
						}

						LogFacade.info("operation---> Save-Modify device:" + deviceInfo.address);
					}
				} else {
					String error = getResources().getString(R.string.NO_Use_Tip4);
					showToast(getContext(), error);
					return false;
				}
			}
			// The keyboard is hidden after the modify path even when no entry matched editIndex.
			inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
		} else {
			if (isAddressExist(newAddress, false) == true) {
				String error = getResources().getString(R.string.NO_Use_Tip4);
				showToast(getContext(), error);
				return false;
			}
			// Serial addresses may first show the NAT tip dialog. Its button continues through
			// addOrConnectDevice, so false is returned here and the screen stays open.
			if ((newAddress.contains(".") == false) && (shouldShowTip())) {
				showNatTipDialog(connect, radar,
						getResources().getString(R.string.FaceFeature_Camera_Kindly_Reminder),
						getResources().getString(R.string.DeviceMana_Not_Prompt),
						getResources().getString(R.string.Instant_Konw),
						getResources().getString(R.string.ServerList_NAT_Connect_Tip)
				);
				return false;
			} else {
				boolean success = addOrConnectDevice(radar);
				if (success == false) {
					return false;
				}
			}
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private boolean addOrConnectDevice(boolean radar) {
		String devName = deviceNameEdit.getText().toString().trim();
		String address = addressDrop.getText().trim();
		String userName = usernameEdit.getText().toString().trim();
		String pwds = passwordEdit.getText().toString().trim();
		DeviceInfo info;

		if (radar == false) {
			info = new DeviceInfo();
			info.name = devName;
			info.address = address;
			info.userName = userName;
			info.password = pwds;
			info.activeConnect = !ConnectManager.INSTANCE.isConnectPassive();
			AppConfig.deviceManager.addSpareItem(address, devName, userName, pwds);
			AppConfig.deviceManager.addDevice(info);
			if (ConnectManager.INSTANCE.isConnectNormal()) {
				createConnector(devName, address, "", userName, pwds, false, false, 0, false);
			}
			if (AppConfig.autoSync) {
				AppConfig.deviceManager.mergeAndSaveLists();
			} else {
				AppConfig.deviceManager.saveDeviceList(false);
			}
			if (task != null) {
				task.execute();
			}

			inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
			return true;
		}
		// pendingAddress is set before the connector is scheduled, so an event arriving early
		// still matches.
		pendingAddress = address;
		createConnector(devName, address, "", userName, pwds, false, false, 0, true);

		startConnectTimer();
		// The progress dialog is dismissed later by uiHandler messages 0, 1 or msgError.
		messageDialog.showProgress();

		return true;
	}

	/**
	 * Applies the same address rules as saveDevice, then requires the address to be one of the
	 * manager's devices unless that list is empty. The password is not trimmed here. The connector
	 * is created with switchMode true, so it is not registered as a login task.
	 */
	public void gestureLogin() {
		String deviceAddr = addressDrop.getText().toString().trim();
		String userName = usernameEdit.getText().toString().trim();
		String pwds = passwordEdit.getText().toString();
		int port = 80;
		if (deviceAddr.indexOf(".") != -1) {
			int offset = deviceAddr.indexOf(":");
			if (offset == -1) {
				deviceAddr += ":" + port;
			} else {
				try {
					port = Integer.parseInt(deviceAddr.substring(offset + 1));
				} catch (NumberFormatException e) {
					String error = getResources().getString(R.string.No_Use_Tip13);
					showToast(getContext(), error);
					return;
				}
			}
		} else {
			deviceAddr = deviceAddr.toUpperCase();
			if (deviceAddr.length() > 30) {
				String error = getResources().getString(R.string.Login_Address_Invalid);
				showToast(getContext(), error);
				return;
			}
		}

		if (deviceAddr.equals("")) {
			String error = getResources().getString(R.string.No_Use_Login_Address_Invalid);
			showToast(getContext(), error);
			return;
		}

		if (port < 0 || port > 65535) {
			String error = getResources().getString(R.string.No_Use_Tip13);
			showToast(getContext(), error);
			return;
		}

		if (userName.equals("")) {
			String error = getResources().getString(R.string.Login_Username_Invalid);
			showToast(getContext(), error);
			return;
		}
		boolean exist = false;
		List<DeviceInfo> devices = AppConfig.deviceManager.getDeviceList();
		for (DeviceInfo deviceInfo : devices) {
			if (deviceInfo.address.equals(deviceAddr)) {
				exist = true;
				break;
			}
		}
		// For example, with two saved devices and no address match, login is refused; with no
		// saved devices any address may try.
		if (!exist && devices.size() > 0) {
			String error = getResources().getString(R.string.Gesture_Login_Device_Not_Exists);
			showToast(getContext(), error);
			return;
		}

		messageDialog.showProgress();

		pendingAddress = deviceAddr;
		createConnector("", deviceAddr, "", userName, pwds, false, true, 0, true);

		startConnectTimer();
	}

	/**
	 * Lists fixed traversal servers. The dialog cannot be cancelled, so picking an item is the
	 * only way out.
	 */
	private void showNatServerDialog() {
		natServers = new ArrayList<String>();
		natServers.add("nat1.example:40002");
		natServers.add("nat2.example:80");
		natServers.add("nat3.example:80");
		natServers.add("nat4.example:80");
		natServers.add("nat5.example:80");
		natServers.add("nat6.example:80");
		natServers.add("nat7.example:80");
		natServers.add("nat8.example:40002");
		int padding = Dimens.padding * AppConfig.screenWidth / 640;
		int rowHeight = Dimens.barHeight * AppConfig.screenHeight / 1136;
		int viewWidth = getLayoutParams().width;
		int contentWidth = viewWidth - padding * 2;
		// One title row, four list rows and one padding.
		int contentHeight = rowHeight * 5 + padding * 1;
		BaseLayout viewLayout = new BaseLayout(getContext());
		viewLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
		viewLayout.setBackgroundResource(R.drawable.background_whitebox_fillet);
		TextView textView;
		textView = addTextView(getContext(), viewLayout, getResources().getString(R.string.No_Use_Nat_Server_Addr), contentWidth, rowHeight, 0, 0, 1);
		textView.setTextColor(getResources().getColor(R.color.common_text));
		textView.setTextSize(AppConfig.textSizeNormal);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.background_bluebox_fillet);
		addTextView(getContext(), viewLayout, "", contentWidth, 1, 0, rowHeight - 1, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
		ListView listView = addListView(getContext(), viewLayout, contentWidth, rowHeight * 4, 0, rowHeight, 1);

		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		listView.setDivider(null);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The flag is toggled on every pick, whichever server is chosen.
				AppConfig.natServerChanged = !AppConfig.natServerChanged;
				serverDialog.dismiss();
				if (position < 0 || position > parent.getCount()) {
					return;
				}
				saveNatServer(natServers.get(position));
			}
		});
		AddressAdapter adapter = new AddressAdapter(getContext(), natServers, contentWidth);
		listView.setAdapter(adapter);
		serverDialog = new AlertDialog.Builder(getContext()).create();
		serverDialog.getWindow().setLayout(contentWidth, contentHeight);
		serverDialog.show();
		serverDialog.setCanceledOnTouchOutside(false);
		serverDialog.setCancelable(false);
		serverDialog.setContentView(viewLayout);
	}

	@SuppressWarnings("deprecation")
	private void saveNatServer(String address) {
		if (address == null) {
			return;
		}
		Properties properties = new Properties();
		properties.put("address", address);
		AppConfig.deviceManager.saveTraversalProperties(properties);
		AppConfig.traversalAddress = address;
	}

	/**
	 * Copies the edited name to every group entry with the same address, so the groups show the
	 * new name.
	 */
	public void syncDeviceNameInGroups(DeviceInfo example) {
		ArrayList<DeviceGroup> tempGroupList = AppConfig.deviceManager.getFavGroups();
		if (tempGroupList == null || tempGroupList.size() <= 0) {
			return;
		}

		for (int i = 0; i < tempGroupList.size(); i++) {
			ArrayList<DeviceInfo> tempDeviceList = tempGroupList.get(i).devices;
			for (int j = 0; j < tempDeviceList.size(); j++) {
				DeviceInfo temp = tempDeviceList.get(j);
				if (temp.address.equals(example.address)) {
					temp.name = example.name;
					tempDeviceList.set(j, temp);
				}
			}
		}
	}

	/**
	 * Builds the connector on a TcpSender callback rather than on the calling thread. mainActivity
	 * is used first and wxActivity otherwise; if both are null, connector keeps its previous
	 * value. canRetry sets the host as listener, gesture login turns on auto-login, and only
	 * switchMode false registers a login task.
	 */
	void createConnector(final String name, final String address, final String ePlex, final String username, final String pwds, final boolean needLogin, final boolean switchMode, final int channelNumber, final boolean canRetry) {

		TcpSender.getInstance().scheduleCallback(0, 0L, new TaskCallback() {
			@Override
			public void onTask(int destId) {
				if (mainActivity != null) {
					connector = new ServerConnector(getContext(), mainActivity, name, address, ePlex, username, pwds, needLogin, switchMode, channelNumber);
					if (canRetry) {
						connector.setListener(mainActivity);
					}
				} else if (wxActivity != null) {
					connector = new ServerConnector(getContext(), wxActivity, name, address, ePlex, username, pwds, needLogin, switchMode, channelNumber);
					if (canRetry) {
						connector.setListener(wxActivity);
					}
				}

				if (enterType == 3) {
					connector.setAutoLogin(true);
				}

				if (!switchMode) {
					AppConfig.deviceManager.addLoginTask(connector);
				}
			}
		});
	}

	public void startConnectTimer() {
		// Polls until timerRunning goes false, either from stopConnectTimer or from its own
		// 30-second timeout. On timeout it closes the connector, clears pendingAddress so later
		// login callbacks are ignored, and posts msgError with the timeout text. Setting timer to
		// 0 keeps the elapsed test true, but timerRunning is already false, so the loop exits.
		// set before the thread starts, so that a login that ends first still stops it
		timerRunning = true;
		// The thread holds no reference to the attempt that started it; it reads the shared
		// connector and pendingAddress fields when it times out.
		new Thread("Connect Timer Thread in GesturePswLcok") {
			@Override
			public void run() {
				long timer = System.currentTimeMillis();
				while (timerRunning) {
					if ((System.currentTimeMillis() - timer) >= 30 * 1000) {
						if (connector != null)
							connector.disconnect(false);
						timerRunning = false;
						pendingAddress = "";
						Message msg = uiHandler.obtainMessage();
						msg.what = msgError;
						msg.obj = getResources().getString(R.string.No_Use_Tip7);
						uiHandler.sendMessage(msg);
						timer = 0;
					}
				}
			}
		}.start();
	}

	/**
	 * Only clears the flag; the timer thread leaves its loop at its next check.
	 */
	public void stopConnectTimer() {
		timerRunning = false;
	}

	/**
	 * The task is run after a successful save, modify or login.
	 */
	public void setLoginLayoutInterface(LoginLayoutListener i) {
		this.task = i;
	}

	public void setOnClickReturnListener(ViewClickListener event) {
		returnListener = event;
	}

	@Override
	public void onDeviceEvent(final ServerClient device, final DeviceInfo info, final int state) {
		if (info == null) {
			return;
		}
		if (pendingAddress == null) {
			return;
		}
		boolean isPending = false;
		if (pendingAddress.equals(info.address)) {
			if (enterType == 3) {
				uiHandler.sendEmptyMessage(0);
			}
			stopConnectTimer();
			isPending = true;
		}
		Message msg;
		switch (state) {
			// State 0 is treated as a successful login. For gesture login (enterType 3), the
			// connector is closed and the gesture password is cleared. For the other entry
			// types, the connector and device are kept and saved, and the preview is opened
			// through message 1.
			case 0:
				if (isPending) {
					pendingAddress = "";
					if (enterType == 3) {
						if (connector != null) {
							connector.setListener(null);
							connector.disconnect(false);
						}
						AppConfig.deviceManager.saveGesturePassword("");
						AppConfig.gesturePsw = false;
						AppConfig.deviceManager.saveLocalConfig();
						uiHandler.sendEmptyMessage(1);
						break;
					}
					AppConfig.deviceManager.addLoginTask(connector);
					AppConfig.deviceManager.addDevice(info);
					if (AppConfig.autoSync) {
						AppConfig.deviceManager.mergeAndSaveLists();
					} else {
						AppConfig.deviceManager.saveDeviceList(false);
					}
					msg = uiHandler.obtainMessage();
					msg.arg1 = 1;
					msg.obj = info.address;
					msg.what = 1;
					uiHandler.sendMessage(msg);
				}
				break;
			// Login failure: errorCode picks the text. Codes not listed leave the text empty,
			// which is still posted.
			case 1:
				LogFacade.info("onBaseDeviceLoginStateChanged m_iReconnectCount = 1", new Object[0]);
				if (isPending) {
					pendingAddress = "";
					if (connector != null) {
						connector.setListener(null);
						connector.disconnect(false);
					}
					String error = "";
					switch (info.errorCode) {
						case 1:
							error = getContext().getString(R.string.No_Use_Tip8);
							break;
						case 2:
							error = getContext().getString(R.string.Root_Login_Failed);
							break;
						case 3:
							error = getContext().getString(R.string.Login_Failed_Over_Flow);
							break;
						case 4:
							error = getContext().getString(R.string.Root_Login_Net_Limit);
							break;
						case 5:
							error = getContext().getString(R.string.Configure_No_Authority);
							break;
						case 18:
							error = getContext().getString(R.string.Login_FAIL_SYSTEM_BUSY);
							break;
						case 19:
							error = getContext().getString(R.string.Login_Fail_User_Locked);
							break;
						default:
							break;
					}
					msg = uiHandler.obtainMessage();
					msg.what = msgError;
					msg.obj = error;
					uiHandler.sendMessage(msg);
				}
				break;
			// States 3, 101 and 102 each close the connector and post a fixed failure text.
			case 3:
				if (isPending) {
					pendingAddress = "";
					if (connector != null) {
						connector.setListener(null);
						connector.disconnect(false);
					}
					msg = uiHandler.obtainMessage();
					msg.what = msgError;
					msg.obj = getResources().getString(R.string.NO_Use_Connect_Stop);
					uiHandler.sendMessage(msg);
				}
				break;
			case 101:
				if (isPending) {
					pendingAddress = "";
					if (connector != null) {
						connector.setListener(null);
						connector.disconnect(false);
					}
					msg = uiHandler.obtainMessage();
					msg.what = msgError;
					msg.obj = getResources().getString(R.string.ServerListViewLayout_Network_Connect_Failure);
					uiHandler.sendMessage(msg);
				}
				break;
			case 102:
				if (isPending) {
					pendingAddress = "";
					if (connector != null) {
						connector.setListener(null);
						connector.disconnect(false);
					}
					msg = uiHandler.obtainMessage();
					msg.what = msgError;
					msg.obj = getResources().getString(R.string.No_Use_Unknown_Device);
					uiHandler.sendMessage(msg);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResult(final int result) {
		rootLayout.setVisibility(VISIBLE);
		popView(rootLayout, qrCodeView);
		popAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (mainActivity != null)
					mainActivity.allowClick = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				uiHandler.post(new Runnable() {
					public void run() {
						if (mainActivity != null)//动画播放结束后才能恢复推动
							mainActivity.allowClick = true;
						if (result == 0) {
							showToast(getContext(), getResources().getString(R.string.QRCode_Invalid));
						} else if (result == 1) {
							if (!AppConfig.scanResult.equals("")) {
								applyQrCode(AppConfig.scanResult);
							}
						}

						if (qrCodeView != null) {
							qrCodeView.setVisibility(View.INVISIBLE);
							qrCodeView.removeAllViews();
							// Removing the view and setting it to null lets showQrCodeView build a
							// new one next time.
							rootLayout.removeView(qrCodeView);
							qrCodeView = null;
						}
					}
				});
			}
		});
	}

	/**
	 * A tagged code fills the serial, the user and serverAddr as "ip:port", with port 80 if the
	 * port tag is empty. An untagged http or https link opens a prompt whose confirm reaches
	 * onDialogConfirm with id 0. Any other text becomes the serial with user "admin". onResult
	 * passes AppConfig.scanResult, so url and scanResult are the same text.
	 */
	void applyQrCode(String url) {
		qrSerial = AppConfig.deviceManager.substringBetween(url, "<sn>", "</sn>");
		if (!qrSerial.equals("")) {
			qrUser = AppConfig.deviceManager.substringBetween(url, "<user>", "</user>");
			serverAddr = AppConfig.deviceManager.substringBetween(url, "<ip>", "</ip>");
			String temp = AppConfig.deviceManager.substringBetween(url, "<port>", "</port>");
			int port = 80;
			if (!temp.equals("")) {
				port = Integer.parseInt(temp);
			}
			serverAddr += ":" + port;
			serverAddr = AppConfig.deviceManager.formatAddress(serverAddr);
		} else {
			if (AppConfig.scanResult.toUpperCase().startsWith("HTTP://") || AppConfig.scanResult.toUpperCase().startsWith("HTTPS://")) {
				if (messageDialog != null) {
					messageDialog.showPromptButtons(AppConfig.scanResult, getResources().getString(R.string.QRcode_URL_Goto), getResources().getString(R.string.Free_Version_Alert_Cancel), 0);
				}
				return;
			} else {
				qrSerial = AppConfig.scanResult;
				qrUser = "admin";
				serverAddr = "";
			}
		}
		if (qrSerial.equals("")) {
			String error = getResources().getString(R.string.QRCode_Invalid);
			showToast(getContext(), error);
			return;
		}
		String name = AppConfig.deviceManager.nextDeviceName();
		// Keeps the last 24 characters, so a 30-character name keeps characters 6 to 29.
		if (name.length() > 24) {
			name = name.substring(name.length() - 24, name.length());
		}
		deviceNameEdit.setText(name);
		addressDrop.setText(qrSerial);
		usernameEdit.setText(qrUser);
		passwordEdit.setText("");
		LogFacade.info("operation--->add server By qrcode-serveradd=" + qrSerial);
	}

	@Override
	public void release() {
		super.release();
		if (addressDrop != null) {
			addressDrop.dismiss();
		}
		if (qrCodeView != null && qrCodeView.getVisibility() == View.VISIBLE) {
			qrCodeView.release();
		}
	}

	@Override
	public void onBackPressed() {
		if (qrCodeView != null && qrCodeView.getVisibility() == View.VISIBLE) {
			qrCodeView.stopScanning();
			int result = 2;
			onResult(result);
		} else {
			inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
			if (returnListener != null) returnListener.onViewClicked(this);
		}
	}

	@Override
	public void onPermissionResult(int requestCode, boolean resultCode) {
		super.onPermissionResult(requestCode, resultCode);

		if (qrCodeView != null && qrCodeView.getVisibility() == View.VISIBLE) {
			qrCodeView.onPermissionResult(requestCode, resultCode);
		}
	}

	/**
	 * Activity results go to the QR view only while it is visible.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (qrCodeView != null && qrCodeView.getVisibility() == View.VISIBLE) {
			qrCodeView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings("deprecation")
	@TargetApi(8)
	private void showPushConfigDialog() {
		int padding = Dimens.padding * AppConfig.screenWidth / 640;
		int rowHeight = Dimens.barHeight * AppConfig.screenHeight / 1136;
		int viewWidth = getLayoutParams().width;
		int contentWidth = viewWidth - padding * 2;
		int contentHeight = rowHeight * 5 + padding * 6;
		BaseLayout viewLayout = new BaseLayout(getContext());
		viewLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
		viewLayout.setBackgroundResource(R.drawable.background_whitebox_fillet);
		TextView textView;
		textView = addTextView(getContext(), viewLayout, getResources().getString(R.string.Help_Sence_PushCfg), contentWidth, rowHeight, 0, 0, 1);
		textView.setTextColor(getResources().getColor(R.color.common_text));
		textView.setTextSize(AppConfig.textSizeNormal);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.background_bluebox_fillet);
		addTextView(getContext(), viewLayout, "", contentWidth, 1, 0, rowHeight - 1, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
		final EditText ipAddress = addEditText(getContext(), viewLayout, PushMessageUtils.serverHost + ":" + PushMessageUtils.serverPort, contentWidth - padding * 2, rowHeight, padding, rowHeight + padding, 1, 1);
		ipAddress.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		ipAddress.setFocusable(true);
		ipAddress.setFocusableInTouchMode(true);
		ipAddress.requestFocus();
		ipAddress.setTextColor(Color.BLACK);
		final TextView token = addTextView(getContext(), viewLayout, PushMessageService.userToken, contentWidth - padding * 2, rowHeight, padding, padding * 2 + rowHeight * 2, 1);
		token.setTextColor(Color.BLACK);
		token.setTextSize(AppConfig.textSizeNormal);
		token.setBackgroundResource(R.drawable.background_themecolorbox_fillet);

		addTextView(getContext(), viewLayout, "", contentWidth, 1, 0, rowHeight - 1, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
		final EditText ePlex = addEditText(getContext(), viewLayout, AppConfig.getPushExtra(), contentWidth - padding * 2, rowHeight, padding, rowHeight * 3 + padding * 3, 1, 1);
		ePlex.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		ePlex.setTextColor(Color.BLACK);

		TextView cancel = addTextView(getContext(), viewLayout, getResources().getString(R.string.Configure_Alarm_AreaSet_Save), contentWidth - padding * 2, rowHeight, padding, rowHeight * 4 + padding * 4, 1);
		cancel.setTextColor(Color.BLACK);
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextSize(AppConfig.textSizeNormal);
		cancel.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String temp = ipAddress.getText().toString().trim();
				int offset = temp.indexOf(":");
				boolean changed = true;
				if (offset != -1) {
					String ip = temp.substring(0, offset);
					int port = Integer.parseInt(temp.substring(offset + 1));
					if (PushMessageUtils.serverHost.equals(temp.substring(0, offset)) && (PushMessageUtils.serverPort == port)) {
						changed = false;
					}
					PushMessageUtils.serverHost = ip;
					PushMessageUtils.serverPort = port;
				} else {
					if (PushMessageUtils.serverHost.equals(temp) && (PushMessageUtils.serverPort == 80)) {
						changed = false;
					}
					PushMessageUtils.serverHost = temp;
					PushMessageUtils.serverPort = 80;
				}

				// The extra string and the local config are saved whether or not the server
				// changed.
				AppConfig.setPushExtra(ePlex.getText().toString().trim());
				AppConfig.deviceManager.saveLocalConfig();

				if (changed) {
					if (mainActivity != null) {
						mainActivity.restartPush();
					}
				}
				popup.dismiss();
				popup = null;
			}
		});
		addTextView(getContext(), viewLayout, "", contentWidth, 1, 0, rowHeight * 4 + padding * 4, 1);

		popup = new PopupWindow(viewLayout);
		popup.setWidth(contentWidth);
		popup.setHeight(contentHeight);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		popup.showAtLocation(AddDeviceLayout.this, Gravity.CENTER, 0, 0);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling the soft input brings up the keyboard for the focused address field.
		imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * In landscape it hides the QR button and its bar, widens the drop to the full screen width
	 * and puts the buttons side by side. With isInit, only the save button is placed, centred. For
	 * example, height 1080, title 100, fields 90 and width 1920 give rootH 128 and offsetY = 1080
	 * - 128 - (1080 - 100 - 360 - 128) / 2 = 706.
	 */
	public void adjustForLandscape(boolean isInit) {

		if (!isPortrait) {
			if (dropHint != null) dropHint.setVisibility(View.INVISIBLE);
			if (qrButton != null) qrButton.setVisibility(View.INVISIBLE);
			if (addressDrop != null) {
				setViewLayout(addressDrop, AppConfig.screenWidth, rowHeight, 0, (fieldHeight - rowHeight) / 2);
				addressDrop.layoutRadar(AppConfig.screenWidth);
			}
			int rootH = AppConfig.screenWidth * 76 / 1136;
			int rootW = AppConfig.screenWidth * 230 / 1136;
			int buttonWidth = (viewWidth - buttonMargin * 4) / 2;
			int offsetY = AppConfig.screenHeight - rootH - (AppConfig.screenHeight - titleHeight - fieldHeight * 4 - rootH) / 2;
			if (confirmButton != null) {
				if (isInit) {
					setViewLayout(confirmButton, buttonWidth, rootH, (AppConfig.screenWidth - buttonWidth) / 2, offsetY);
				} else {
					setViewLayout(confirmButton, buttonWidth, rootH, buttonMargin, offsetY);
				}
			}

			if (previewButton != null && !isInit) {
				setViewLayout(previewButton, buttonWidth, rootH, AppConfig.screenWidth - buttonMargin - buttonWidth, offsetY);
			}
		}
	}

	/**
	 * Closes the progress and input dialogs and any open drop list.
	 */
	public void closePopups() {
		messageDialog.dismissProgress();
		messageDialog.dismissInput();
		if (addressDrop != null) {
			addressDrop.dismiss();
		}
	}

	@Override
	public void onDialogConfirm(int operationID) {
		super.onDialogConfirm(operationID);

		if (operationID == 0 && mainActivity != null) {
			Intent intent = new Intent();
			// 设置intent的action属性
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(AppConfig.scanResult));

			mainActivity.startActivity(intent);
		}
	}

	@SuppressWarnings("deprecation")
	private void showNetworkConfigDialog() {
		int padding = Dimens.padding * AppConfig.screenWidth / 640;
		int rowHeight = Dimens.barHeight * AppConfig.screenHeight / 1136;
		int viewWidth = getLayoutParams().width;
		int contentWidth = viewWidth - padding * 2;
		int contentHeight = rowHeight * 3 + padding * 4;
		BaseLayout viewLayout = new BaseLayout(getContext());
		viewLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
		viewLayout.setBackgroundResource(R.drawable.background_whitebox_fillet);
		TextView textView;
		textView = addTextView(getContext(), viewLayout, getResources().getString(R.string.Configure_UI_Item_Network), contentWidth, rowHeight, 0, 0, 1);
		textView.setTextColor(getResources().getColor(R.color.common_text));
		textView.setTextSize(AppConfig.textSizeNormal);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.background_bluebox_fillet);
		addTextView(getContext(), viewLayout, "", contentWidth, 1, 0, rowHeight - 1, 1).setBackgroundColor(getResources().getColor(R.color.common_line));

		final EditText ipAddress = addEditText(getContext(), viewLayout, AppConfig.networkAddress, contentWidth - padding * 2, rowHeight, padding, rowHeight + padding, 1, 1);
		ipAddress.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		ipAddress.setFocusable(true);
		ipAddress.setFocusableInTouchMode(true);
		ipAddress.requestFocus();
		ipAddress.setTextColor(Color.BLACK);

		TextView cancel = addTextView(getContext(), viewLayout, getResources().getString(R.string.Configure_Alarm_AreaSet_Save), contentWidth - padding * 2, rowHeight, padding, padding * 2 + rowHeight * 2, 1);
		cancel.setTextColor(Color.BLACK);
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextSize(AppConfig.textSizeNormal);
		cancel.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppConfig.networkAddress = ipAddress.getText().toString().trim();
				AppConfig.saveNetworkAddress(getContext(), AppConfig.networkAddress);
				popup.dismiss();
				popup = null;
			}
		});
		addTextView(getContext(), viewLayout, "", contentWidth, 1, 0, rowHeight * 4 + padding * 4, 1);

		popup = new PopupWindow(viewLayout);
		popup.setWidth(contentWidth);
		popup.setHeight(contentHeight);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		popup.showAtLocation(AddDeviceLayout.this, Gravity.CENTER, 0, 0);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Does nothing if no input method service is returned.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/**
	 * Rejects the whole inserted chunk if any of its characters is in the class in regEx. For
	 * example, pasting "cam#1" inserts nothing. The pattern is compiled on each call.
	 */
	private InputFilter getSpecialChatFilter() {
		InputFilter filter = new InputFilter() {
			String regEx = "[`~!@#$%^&*()+=|{}'\":;',\\[\\].<>\uff1c\uff1e\u300a\u300b\uff5e/?\uff01\uffe5\u00a5\u20ac\u00a3\u2022\u2026\u2026\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u300c\u300d\u300e\u300f\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(source.toString());
				if (matcher.find()) {
					return "";
				}
				return source;

			}
		};
		return filter;
	}

	@SuppressWarnings("deprecation")
	private void showServerAddressDialog() {
		int padding = Dimens.padding * AppConfig.screenWidth / 640;
		int rowHeight = Dimens.barHeight * AppConfig.screenHeight / 1136;
		int viewWidth = getLayoutParams().width;
		int contentWidth = viewWidth - padding * 2;
		int contentHeight = rowHeight * 3 + padding * 4;
		BaseLayout viewLayout = new BaseLayout(getContext());
		viewLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
		viewLayout.setBackgroundResource(R.drawable.background_whitebox_fillet);
		TextView textView;
		textView = addTextView(getContext(), viewLayout, getResources().getString(R.string.Configure_UI_Item_Network), contentWidth, rowHeight, 0, 0, 1);
		textView.setTextColor(getResources().getColor(R.color.common_text));
		textView.setTextSize(AppConfig.textSizeNormal);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.background_bluebox_fillet);
		addTextView(getContext(), viewLayout, "", contentWidth, 1, 0, rowHeight - 1, 1).setBackgroundColor(getResources().getColor(R.color.common_line));

		final EditText ipAddress = addEditText(getContext(), viewLayout, AppConfig.configServerAddress, contentWidth - padding * 2, rowHeight, padding, rowHeight + padding, 1, 1);
		ipAddress.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		ipAddress.setFocusable(true);
		ipAddress.setFocusableInTouchMode(true);
		ipAddress.requestFocus();
		ipAddress.setTextColor(Color.BLACK);

		TextView cancel = addTextView(getContext(), viewLayout, getResources().getString(R.string.Configure_Alarm_AreaSet_Save), contentWidth - padding * 2, rowHeight, padding, padding * 2 + rowHeight * 2, 1);
		cancel.setTextColor(Color.BLACK);
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextSize(AppConfig.textSizeNormal);
		cancel.setBackgroundResource(R.drawable.background_themecolorbox_fillet);
		cancel.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				Properties properties = new Properties();
				properties.put("address", ipAddress.getText().toString());
				AppConfig.deviceManager.saveNat2Traversal(properties);
				AppConfig.configServerAddress = ipAddress.getText().toString();
				popup.dismiss();
				popup = null;
			}
		});
		addTextView(getContext(), viewLayout, "", contentWidth, 1, 0, rowHeight * 4 + padding * 4, 1);

		popup = new PopupWindow(viewLayout);
		popup.setWidth(contentWidth);
		popup.setHeight(contentHeight);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		popup.showAtLocation(AddDeviceLayout.this, Gravity.CENTER, 0, 0);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@SuppressWarnings("deprecation")
	private boolean shouldShowTip() {
		SharedPreferences sharedPreferences = getContext().getSharedPreferences("SNEnableTable",
				Context.MODE_PRIVATE);
		boolean isShowTip = sharedPreferences.getBoolean("state", true);
		return (isShowTip && AppConfig.isNatTipEnabled());
	}

	@SuppressWarnings("deprecation")
	private void setShowTipState(boolean isShow) {
		SharedPreferences sharedPreferences = getContext().getSharedPreferences("SNEnableTable",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("state", isShow);
		editor.apply();
	}

	/**
	 * Reuses tipDialog if one exists, cancelling it and showing it again with new content. The
	 * button closes it, stores "don't show" if the box is ticked, then continues through
	 * addOrConnectDevice. A non-radar success closes the screen like the save button; radar
	 * results arrive through onDeviceEvent.
	 */
	private void showNatTipDialog(final boolean connect, final boolean radar, final String title, final String checkboxTip, final String leftBtnStr, final String... tips) {
		int textSpace = AppConfig.screenWidth * 4 / 5;
		// Four fifths of the width, rounded down to a multiple of 6: 1080 gives 864, while 1000
		// gives 800 - 2 = 798.
		int dialogWidth = textSpace - textSpace % 6;
		int dialogHeight = AppConfig.screenHeight * 192 / 1136;
		// The scale factor makes this round to 0 on common widths (1080 * 0.3 / 1136 is 0.28), so
		// the minimum of 1 applies.
		int dividerLineHeight = (int) (AppConfig.screenWidth * 0.3 / 1136.0);
		int min = 1;
		if (dividerLineHeight < min) {
			dividerLineHeight = min;
		}

		// For a height of 1920: 324 - 135 - 1 = 188. Text views below subtract buttonHeight again,
		// giving a minimum of 53.
		int textMinHeight = AppConfig.screenHeight * 192 / 1136 - AppConfig.screenHeight * 80 / 1136 - dividerLineHeight;

		int padding = Dimens.padding * AppConfig.screenWidth / 640;
		int sideMargin = Dimens.sideMargin * AppConfig.screenWidth / 640;
		int textMarginLeft = Dimens.textMargin * AppConfig.screenWidth / 640;
		int buttonWidth = AppConfig.screenWidth * 344 / 640;
		int checkButtonWidth = Dimens.checkBoxSize * AppConfig.screenWidth / 640;
		int buttonHeight = AppConfig.screenHeight * 80 / 1136;
		if (tipDialog != null) {
			tipDialog.cancel();
		} else {
			tipDialog = new AlertDialog.Builder(getContext()).create();
			tipDialog.setCancelable(false);
			tipDialog.getWindow().setLayout(dialogWidth, dialogHeight);
		}
		tipDialog.show();

		LinearLayout dialogLayout = new LinearLayout(getContext());
		dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogLayout.setBackgroundResource(R.drawable.background_promp_box);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		tipDialog.setContentView(dialogLayout);
		tipDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		TextView textView;

		textView = new TextView(getContext());
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParam.topMargin = Dimens.titleTopMargin * AppConfig.screenHeight / 1136;
		textView.setPadding(-1, -1, -1, -1);
		textView.setLayoutParams(textParam);
		textView.setMinHeight(textMinHeight - buttonHeight);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(AppConfig.textSizeLarge);
		textView.setText(title);
		textView.setTextColor(getContext().getResources().getColor(R.color.login_button_text_1));
		dialogLayout.addView(textView);

		// One row per tip string. The first uses tipTopMargin, later rows use padding scaled by
		// the height.
		for (int i = 0; i < tips.length; i++) {
			LinearLayout subLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				layoutParam.topMargin = Dimens.tipTopMargin * AppConfig.screenHeight / 1136;
			} else {
				layoutParam.topMargin = Dimens.padding * AppConfig.screenHeight / 1136;
			}
			layoutParam.leftMargin = sideMargin;
			layoutParam.rightMargin = sideMargin;
			subLayout.setLayoutParams(layoutParam);
			subLayout.setGravity(Gravity.CENTER_VERTICAL);
			subLayout.setOrientation(LinearLayout.HORIZONTAL);
			dialogLayout.addView(subLayout);

			textView = new TextView(getContext());
			LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(dialogWidth - sideMargin * 2 - checkButtonWidth - textMarginLeft, LinearLayout.LayoutParams.WRAP_CONTENT);
			subParam.leftMargin = textMarginLeft;
			textView.setPadding(-1, -1, -1, -1);
			textView.setLayoutParams(subParam);
			textView.setMinHeight(textMinHeight - buttonHeight);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER);
			textView.setTextSize(AppConfig.textSizeNormal);
			textView.setText(tips[i]);
			textView.setTextColor(getContext().getResources().getColor(R.color.showmessage_text));
			subLayout.addView(textView);
		}

		LinearLayout checkLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams checkParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		checkParam.topMargin = Dimens.checkTopMargin * AppConfig.screenHeight / 1136;
		checkLayout.setLayoutParams(checkParam);
		checkLayout.setGravity(Gravity.CENTER);
		checkLayout.setOrientation(LinearLayout.HORIZONTAL);
		dialogLayout.addView(checkLayout);

		final CheckBox checkBox = new CheckBox(getContext());
		// The selector background draws the box, and an empty ColorDrawable removes the default
		// button image.
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(checkButtonWidth * 2, checkButtonWidth * 2));
		checkBox.setBackgroundResource(R.drawable.face_tip_check_box_selector);
		checkBox.setButtonDrawable(new ColorDrawable(0));
		checkLayout.addView(checkBox);

		textView = new TextView(getContext());
		LinearLayout.LayoutParams checkTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setPadding(padding / 2, -1, padding / 2, -1);
		textView.setLayoutParams(checkTextParam);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(AppConfig.textSizeTiny);
		textView.setText(checkboxTip);
		textView.setTextColor(getContext().getResources().getColor(R.color.common_text_right));
		checkLayout.addView(textView);

		// Tapping the label toggles the box as well.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

		ButtonView button;
		button = new ButtonView(getContext());
		button.setStyle(getResources().getColor(R.color.login_button_stroke), getResources().getColor(R.color.login_button), leftBtnStr, getContext().getResources().getColor(R.color.login_button_text), AppConfig.textSizeSmall, buttonHeight / 2, 255);
		button.setTouch(true);
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonLayout.leftMargin = (dialogWidth - buttonWidth) / 2;
		buttonLayout.topMargin = Dimens.textMargin * AppConfig.screenHeight / 1136;
		buttonLayout.bottomMargin = AppConfig.screenHeight * 30 / 1136;
		dialogLayout.addView(button, buttonLayout);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tipDialog != null) {
					tipDialog.dismiss();
					tipDialog = null;
				}
				if (checkBox.isChecked()) {
					setShowTipState(false);
				}
				boolean tempBool;
				tempBool = addOrConnectDevice(radar);
				if (tempBool == true && radar == false) {
					if (returnListener != null) {
						AddDeviceLayout.this.setTag(R.id.tag_first, true);
						returnListener.onViewClicked(AddDeviceLayout.this);
					}
				}
			}
		});
	}

	/**
	 * Shows a copy of the server list as fixed-height centred rows, and highlights the entry equal
	 * to AppConfig.traversalAddress.
	 */
	class AddressAdapter extends BaseAdapter {

		private Context context = null;
		private ArrayList<String> items = null;
		private int itemWidth = 0;
		private int itemHeight = 0;

		public AddressAdapter(Context con, List<String> serverList, int width) {
			context = con;
			items = new ArrayList<String>();
			items.addAll(serverList);
			itemWidth = width;
			itemHeight = Dimens.barHeight * AppConfig.screenHeight / 1136;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int id, View convertView, ViewGroup parent) {

			// The row and its holder are built once and kept in the view tag; recycled views reuse
			// them.
			if (convertView == null) {
				AbsoluteLayout dropdownLayout = new AbsoluteLayout(context);
				convertView = dropdownLayout;

				ViewHolder holder = new ViewHolder();
				holder.label = new TextView(context);
				holder.label.setTextSize(AppConfig.textSizeNormal);
				holder.label.setTextColor(getResources().getColor(R.color.common_text));
				holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(itemWidth - padding * 2, itemHeight, padding, 0));
				holder.label.setGravity(Gravity.CENTER);

				dropdownLayout.addView(holder.label);

				holder.divider = new ImageView(context);
				holder.divider.setLayoutParams(new AbsoluteLayout.LayoutParams(itemWidth - padding * 2, 1, padding, itemHeight - 1));
				holder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));
				dropdownLayout.addView(holder.divider);

				convertView.setTag(holder);
			}

			// An out-of-range position returns the view unchanged.
			if (id > items.size() - 1 || id < 0) {
				return convertView;
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			convertView.setId(id);
			String text = items.get(id);
			holder.label.setText(text);

			holder.divider.setVisibility(View.VISIBLE);

			// The current traversal server gets the click colour; every other row is black.
			if ((text.equals(AppConfig.traversalAddress)) == true) {
				holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
			} else {
				holder.label.setTextColor(Color.BLACK);
			}

			return convertView;
		}

		/**
		 * Holds the row's label and the bottom divider line.
		 */
		class ViewHolder {
			TextView label;
			ImageView divider;
		}
	}

}
