/*
 * Builds and runs a settings screen from absolutely positioned layers: a scrolling list of
 * switches and spinners, a launch-preview picker, a favourite-group overlay, and pages to create,
 * confirm, change or clear a gesture password. Each switch keeps its on/off value as a Boolean tag
 * that one shared click listener flips by view id, and saveSettings copies those tags and the
 * spinner values into AppConfig before persisting them through the device manager. Sub-pages slide
 * over contentLayer through pushView and popView, and pageState records which page is in front.
 * When a page needs a follow-up step, stateAnimListener runs as the animation ends: it rebuilds
 * the list, commits the launch choice or moves pageState on. handleBack chooses which page to pop
 * from pageState, and leaving the list saves first. The views exist only after setupLayout has
 * called initViews, so every other method depends on that call having run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DialogSpinner;
import com.beldevo.skin.GesturePassWordView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import video.dvc.connect.R;

public class LocalConfigView extends BaseLayout implements DialogSpinner.OnItemSelectListener {

	/**
	 * Recycle-recording switch, whose Boolean tag is the current choice; saveSettings copies it
	 * into AppConfig.recordRecycle.
	 */
	private TextView recycleSwitch;
	/**
	 * Title-bar height. In initViews it is Dimens.titleHeight scaled by screenHeight/1136, and
	 * layoutSettings recomputes it from screenWidth for landscape.
	 */
	private int titleBarHeight;
	/**
	 * Set in initViews to 240 dp converted to pixels for the current density.
	 */
	private int listHeightPx;
	/**
	 * Height of one list row, Dimens.rowHeight * screenHeight / 1136 with integer division. For
	 * example, a constant of 88 on a 1920-pixel-tall screen gives 168960 / 1136 = 148.
	 */
	private int rowHeight;
	/**
	 * Side of the right-arrow icons, scaled from screen width over 640.
	 */
	private int iconSize;

	final int maxSelectableCount = 10;
	final int minPanelHeight = 240;
	final int labelWidth = 35;
	final int smallGap = 12;
	final int largeGap = 100;
	final int centerGravity = 17;
	final int stateHidden = 0;
	final int stateShown = 1;
	final int stateBusy = 2;
	final int stateReady = 3;
	final int stateDone = 4;
	final int stateError = 5;
	final int stateRetry = 6;
	final int stateClosed = 7;

	/**
	 * Read from this view's layout params in initViews and again in layoutSettings. It is the
	 * width used for title labels and launch-page rows.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * Set to 1 in initViews; it is the thickness of the divider in the change-gesture panel.
	 */
	private int dividerHeight = 0;

	/**
	 * Root layer that holds the title bar and settingsLayer. It is the parent that sub-pages are
	 * pushed from and popped back to, and the instant tip is added on top of it.
	 */
	private AbsoluteLayout contentLayer = null;
	private AbsoluteLayout settingsLayer = null;
	/**
	 * Stays null until the first buildSettingsPanel, and that null check makes the list get built
	 * only once.
	 */
	private ScrollView settingsScroll = null;
	/**
	 * Rows are added in a fixed order: playback, reserve, snapshot, favourite, launch, gesture,
	 * orientation, OSD, PTZ direction, PTZ gesture, auto connect, landscape, then a bottom line.
	 * layoutSettings addresses them by these positions.
	 */
	private AbsoluteLayout settingsItemsLayer = null;
	/**
	 * Each page layer is created on first use, added to this view once and then reused.
	 */
	private AbsoluteLayout createGestureLayer = null;
	private AbsoluteLayout verifyGestureLayer = null;
	private AbsoluteLayout changeGestureLayer = null;
	private AbsoluteLayout launchSetLayer = null;

	private TextView audioSwitch = null;
	private TextView autoSaveSwitch = null;
	/**
	 * Snapshot display-mode switch. While its tag is true, the snapshot count spinner is made
	 * unclickable.
	 */
	private TextView snapSwtich = null;
	private TextView osdSwitch = null;
	private TextView orientationSwitch = null;
	private TextView spareSwitch = null;
	private TextView ptzDirectionSwitch = null;
	private TextView gestureOftenSwitch = null;
	private TextView autoConnectSwitch = null;
	private TextView landscapeSwitch = null;

	final int textSizeSmall = 16;
	final int dialogMaxHeight = 300;

	private int initialState = 1;
	/**
	 * Side of the square return button, computed in initTitleBar from screen height.
	 */
	private int buttonSize = 0;
	private TextView unusedHintLabel = null;
	// Current page: 0 settings list, 1 create-gesture page, 2 and 5 gesture drawing,
	// 3 change-gesture page, 4 launch settings; 6 and 7 mark pending transitions.
	private int pageState = 0;
	private GesturePassWordView gesturePad = null;
	/**
	 * Holds the first drawing until the confirming drawing arrives. An empty string means no first
	 * drawing yet. It is cleared after a successful match and when a drawing page has been popped.
	 */
	private String firstGesture = "";
	private TextView gestureHintLabel = null;
	private TextView gestureTitleLabel = null;
	private TextView gestureStatusLabel = null;
	/**
	 * Right-aligned summary of the launch choice in the settings list. It is updated in
	 * refreshSwitches and when the launch page closes.
	 */
	private TextView launchStatusLabel = null;
	/**
	 * Context passed to the constructor. It is used for the overlay, for toasts from the handler
	 * and for orientation checks.
	 */
	private Context appContext = null;
	/**
	 * Horizontal margin. initTitleBar sets it to Dimens.margin * screenWidth / 640, and
	 * layoutSettings replaces it with a landscape value.
	 */
	private int gapSize = 0;

	private DialogSpinner reserveSpaceSpinner = null;
	private DialogSpinner snapshotCountSpinner = null;
	private DialogSpinner spareSpinner = null;
	/**
	 * When true, leaving closes the sub view instead of animating out, the playback block is
	 * hidden, notify changes are not sent and the instant tip is skipped.
	 */
	private boolean isEmbedded = false;
	/**
	 * Favourite-group editor, created on the first showOverlay. While it is visible, handleBack
	 * pops it before looking at pageState.
	 */
	private OverlayView overlayView = null;
	/**
	 * Boolean tags on both launch spinners mark which launch option is currently selected.
	 */
	private DialogSpinner favGroupSpinner = null;
	private DialogSpinner deviceSpinner = null;
	/**
	 * Its Boolean tag is true when "none" is the chosen launch option.
	 */
	private TextView previewNoneLabel = null;
	private AbsoluteLayout lastPreviewLayer = null;
	/**
	 * Its tag is an Integer, not a Boolean: 1 selected, 0 not selected, -1 disabled because there
	 * are no devices.
	 */
	private TextView lastPreviewLabel = null;
	/**
	 * Spinner entry lists reused across openings of the launch page; they are cleared and refilled
	 * rather than replaced.
	 */
	private ArrayList<ConfigEntry> favGroupItems = null;
	private ArrayList<ConfigEntry> deviceItems = null;
	/**
	 * False when there are no devices. clearSelections and onSelectionDone then do nothing.
	 */
	private boolean launchSetEnabled = true;
	private ArrayList<DeviceInfo> onlineDevices = null;
	private ArrayList<DeviceInfo> offlineDevices = null;
	private ArrayList<DeviceInfo> sortBuffer = null;
	/**
	 * Holds the list returned by getDeviceList, which sortDevices clears and refills in
	 * online-then-offline name order.
	 */
	private ArrayList<DeviceInfo> allDevices = null;
	private EditText inputEditText = null;

	private Animation.AnimationListener returnAnimListener = null;
	private Animation.AnimationListener slideOutListener = null;
	private Animation.AnimationListener fadeInListener = null;
	private Animation.AnimationListener fadeOutListener = null;
	private Animation.AnimationListener pushInListener = null;
	private Animation.AnimationListener pushOutListener = null;
	/**
	 * Right-out animation loaded on the first non-embedded exit and reused afterwards.
	 */
	private Animation exitAnimation = null;

	/**
	 * Pre-playback time spinner with the values 10, 15, 30 and 60.
	 */
	private DialogSpinner delaySpinner = null;
	/**
	 * Push notification spinner with value 0 or 1. It shows 1 while AppConfig.pushSound is
	 * non-empty.
	 */
	private DialogSpinner notifySpinner = null;
	/**
	 * Read and rearmed by onNotifyResult; a false value makes that method drop the next result.
	 */
	private boolean ignoreNextResult = true;
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;
	/**
	 * Created in setupLayout and routes messages to handleMessage2.
	 */
	private Handler handler = null;
	private boolean isPortrait = true;
	private AbsoluteLayout returnButtonLayer = null;
	private BaseLayout instantTipLayer = null;
	/**
	 * Set when auto connect is turned on or its switch-off is confirmed. The delayed return
	 * message then calls startAutoConnect.
	 */
	private boolean needReconnect = false;

	/**
	 * Message codes handled by handleMessage2: a notify-change timeout and the return after the
	 * exit animation.
	 */
	private static final int TIMEOUT_MSG_WHAT = 0x2000;
	private static final int DELANY_RETURN = 0x3000;

	/**
	 * Shared listener that is attached only to the push or pop animations that need a follow-up
	 * step. It blocks clicks while the animation runs and unblocks them at its end.
	 */
	Animation.AnimationListener stateAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// handleBack checks allowClick, so back presses during the animation are ignored.
			mainActivity.allowClick = false;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A visible overlay means this is the end of popping it. Hiding it makes the next back
			// press act on pageState instead.
			if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
				overlayView.setVisibility(View.INVISIBLE);
			} else if (pageState == 4) {
				buildSettingsPanel();
				// The options are checked in a fixed order (none, last preview, group, device),
				// and the first one tagged as selected wins.
				if (previewNoneLabel != null && (Boolean) previewNoneLabel.getTag()) {
					launchStatusLabel.setText(getContext().getString(R.string.Local_Null));
					AppConfig.launchSetIndex = 0;
				} else if (lastPreviewLabel != null && ((Integer) lastPreviewLabel.getTag()).intValue() == 1) {
					launchStatusLabel.setText(getContext().getString(R.string.Local_Last_Preview_CHs));
					AppConfig.launchSetIndex = 3;
				} else if (favGroupSpinner != null && (Boolean) favGroupSpinner.getTag()) {
					int index = favGroupSpinner.getSelectedIndex();
					ArrayList<DeviceGroup> groupArray = AppConfig.deviceManager.getFavGroups();
					// If the spinner index is outside the current group list, both the label and
					// launchSetIndex keep their previous values.
					if (index >= 0 && index < groupArray.size()) {
						launchStatusLabel.setText(getContext().getString(R.string.Local_Preview_FavGroup));
						AppConfig.launchSetIndex = 1;
					}
				} else if (deviceSpinner != null && (Boolean) deviceSpinner.getTag()) {
					String dev = deviceSpinner.getValueText();
					// The entry title carries a status suffix in brackets, so the text before the
					// last "(" is used as the device name; for example, "Door(x)" gives "Door".
					if (AppConfig.deviceManager.findDevice(dev.substring(0, dev.lastIndexOf("(")), false) != null) {
						launchStatusLabel.setText(getContext().getString(R.string.Local_Preview_Device));
						AppConfig.launchSetIndex = 2;
					}
				}

				// The group index is stored whichever launch option was chosen.
				if (favGroupSpinner != null) {
					AppConfig.launchFavGroup = favGroupSpinner.getSelectedIndex();
				}

				String deviceText = "";
				if (deviceSpinner != null) {
					deviceText = deviceSpinner.getValueText();
				}
				// With no device entry the method returns before saveLocalConfig, so the mode and
				// group index set above stay in memory until saveSettings stores them.
				if (TextUtils.isEmpty(deviceText)) {
					mainActivity.allowClick = true;
					return;
				}

				// The same suffix stripping as above, but the whole text is kept when it has no
				// "(".
				int index = deviceText.lastIndexOf("(");
				String deviceName = index != -1 ? deviceText.substring(0, index) : deviceText;
				DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(deviceName, false);
				if (deviceInfo != null) {
					// The address is stored rather than the name. buildLaunchSetPanel matches
					// entries by address when it preselects the device.
					AppConfig.launchDevice = deviceInfo.address;
				}
				AppConfig.deviceManager.saveLocalConfig();
			} else if (pageState == 1) {
				buildSettingsPanel();
			} else if (pageState != 2 && pageState != 5) {
				if (pageState == 3) {
					buildSettingsPanel();
				} else if (pageState == 6) {
					pageState = 1;
				} else if (pageState == 7) {
					pageState = 5;
				}
			} else {
				// A drawing page was popped, so any half-finished first drawing is discarded. The
				// new state is 3 (change page) when a password is stored, else 1 (create page).
				firstGesture = "";
				String password = AppConfig.deviceManager.loadGesturePassword();
				AbsoluteLayout layer = verifyGestureLayer;
				if (pageState == 2) {
					AbsoluteLayout previousLayer = createGestureLayer;
				}
				if (password != null && !password.equals("")) {
					pageState = 3;
				} else {
					pageState = 1;
				}
			}
			// The early return above unblocks clicks itself.
			mainActivity.allowClick = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			saveSettings();
		}
	};

	/**
	 * One listener serves every clickable row and switch; it dispatches on the id that was given
	 * to the view with setId.
	 */
	View.OnClickListener settingsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case 4097:
			case 4098:
			case 4099:
			case 4121:
			case 4122:
			case 4123:
			case 4124:
			case 4125:
			case 4126:
				// Plain toggle in which the tag and the drawable always change together. Views
				// built with these ids include the recycle, OSD, PTZ direction, PTZ gesture and
				// auto-connect switches. The values reach AppConfig only when saveSettings runs.
				if ((Boolean) view.getTag()) {
					view.setTag(Boolean.valueOf(false));
					view.setBackgroundResource(R.drawable.switch_close);
				} else {
					view.setTag(Boolean.valueOf(true));
					view.setBackgroundResource(R.drawable.switch_open);
				}
				break;

			case 4102:
				// the snapshot count can only be chosen while this mode is off
				if ((Boolean) view.getTag()) {
					view.setTag(Boolean.valueOf(false));
					view.setBackgroundResource(R.drawable.switch_close);
					snapshotCountSpinner.setViewClickable(true);
				} else {
					view.setTag(Boolean.valueOf(true));
					view.setBackgroundResource(R.drawable.switch_open);
					snapshotCountSpinner.setViewClickable(false);
				}
				break;

			// 4105 is the id of every page's return button. All of them go through handleBack,
			// which picks the page to pop from pageState.
			case 4105:
				handleBack();
				break;

			// Turning this on runs mergeAndSaveLists and reconnects only when that returns true;
			// otherwise it shows a failure toast. Turning it off only flips the switch.
			case 4106:
				if ((Boolean) view.getTag()) {
					view.setTag(Boolean.valueOf(false));
					view.setBackgroundResource(R.drawable.switch_close);
					break;
				}
				view.setTag(Boolean.valueOf(true));
				view.setBackgroundResource(R.drawable.switch_open);
				if (AppConfig.deviceManager.mergeAndSaveLists()) {
					AppConfig.deviceManager.reconnectAll(getContext(), mainActivity);
					showToast(getContext(), getResources().getString(R.string.DeviceMana_Syn_Succ));
					break;
				}
				showToast(getContext(), getResources().getString(R.string.DeviceMana_Syn_Fail));
				break;

			// 4107 is the gesture row: with a stored password it opens the change page, otherwise
			// the create page.
			case 4107: {
				String password = AppConfig.deviceManager.loadGesturePassword();
				if (password != null && !password.equals(""))
					showChangeGesture(contentLayer);
				else
					showCreateGesture(contentLayer);
				break;
			}

			// 4108 is the button on the create page. It opens the drawing page in create mode with
			// the create page underneath.
			case 4108:
				showGestureSetup(createGestureLayer, true);
				break;

			case 4109:
				// The answer arrives in onDialogConfirm under the same id, 4109.
				messageDialog.showPromptIcon(getResources().getString(R.string.Local_Confirm_Clear_GesturePsw),
						4109, -1);
				break;

			// 4110 is the change row; the drawing page opens over the change page with pageState
			// 7.
			case 4110:
				showGestureSetup(changeGestureLayer, false);
				break;

			// 4111 is the favourite-group row. It reports the click through BurialPointUtil and
			// then slides in the overlay.
			case 4111:
				BurialPointUtil.getInstance().sendClickEventMenuLocalCollection();
				showOverlay();
				break;

			// 4112 is the launch row, which fills and pushes the launch page.
			case 4112:
				buildLaunchSetPanel();
				break;

			// The "none" row. Its mark is applied even when clearSelections returned early because
			// the launch items are disabled.
			case 4113:
				clearSelections();
				if (previewNoneLabel != null) {
					previewNoneLabel.setTextColor(getResources().getColor(R.color.common_button_click));
					previewNoneLabel.setTag(Boolean.valueOf(true));
				}
				break;

			// The last-preview row is ignored while its tag is -1, the disabled state.
			case 4114:
				if (lastPreviewLabel != null && ((Integer) lastPreviewLabel.getTag()).intValue() != -1) {
					clearSelections();
					lastPreviewLabel.setTextColor(getResources().getColor(R.color.common_button_click));
					lastPreviewLabel.setTag(Integer.valueOf(1));
				}
				break;

			// 4117 is the orientation switch; it follows the same plain toggle as the group above.
			case 4117:
			case 4118:
				if ((Boolean) view.getTag()) {
					view.setTag(Boolean.valueOf(false));
					view.setBackgroundResource(R.drawable.switch_close);
				} else {
					view.setTag(Boolean.valueOf(true));
					view.setBackgroundResource(R.drawable.switch_open);
				}
				break;

			// Unlike the other switches, landscape mode is saved at once through setLandscapeMode
			// instead of waiting for saveSettings.
			case 4127: {
				boolean enable = (Boolean) view.getTag();
				view.setTag(Boolean.valueOf(!enable));
				view.setBackgroundResource(enable ? R.drawable.switch_close : R.drawable.switch_open);
				showToast(getContext(), getResources().getString(R.string.LocalConfig_Landscape_Mode_Tip));
				AppConfig.setLandscapeMode(getContext(), !enable);
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Only stores references; no views are created until setupLayout is called.
	 */
	public LocalConfigView(MainViewActivity activity, Context context, boolean embedded) {
		super(context, activity);

		mainActivity = activity;
		appContext = context;
		isEmbedded = embedded;
		if (mainActivity != null)
			mainActivity.setPageMode(1);
	}

	public void setupLayout() {
		// A no-argument Handler binds to the Looper of the thread that calls setupLayout, and it
		// forwards each message to handleMessage2.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handleMessage2(msg);
			}
		};

		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// In landscape the stored screen size is swapped to portrait shape before the views are
		// built. For example, 1920x1080 becomes width 1080 and height 1920, so every portrait
		// ratio in initViews applies.
		if (!isPortrait) {
			AppConfig.updateScreenSize(getContext());
			if (AppConfig.screenWidth > AppConfig.screenHeight) {
				int temp = AppConfig.screenHeight;
				AppConfig.screenHeight = AppConfig.screenWidth;
				AppConfig.screenWidth = temp;
			}
		}

		// initViews must come first, because refreshSwitches sets tags and drawables on views it
		// creates.
		initViews();
		refreshSwitches();

		// Reloads the real landscape size and then moves the already built rows into their
		// landscape positions.
		if (!isPortrait) {
			AppConfig.updateScreenSize(getContext());
			layoutSettings(true);
		}
	}

	/**
	 * Places the launch page's children by their position in the order buildLaunchSetPanel adds
	 * them: title, back button, "none" row, then dividers between rows. The spinners and the
	 * last-preview row are placed through their fields.
	 */
	public void layoutLaunchSet(boolean autoOpen) {
		if (!autoOpen || launchSetLayer == null)
			return;

		ViewGroup vg;

		setViewLayout(launchSetLayer, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);

		int count = launchSetLayer.getChildCount();
		if (count >= 1) {
			setViewLayout(launchSetLayer.getChildAt(0), AppConfig.screenWidth, titleBarHeight, 0, 0);
		}

		if (count >= 2) {
			vg = (ViewGroup) launchSetLayer.getChildAt(1);
			setViewLayout(vg, buttonSize + gapSize * 2, titleBarHeight, 0, 0);
			if (vg.getChildCount() >= 1) {
				setViewLayout(vg.getChildAt(0), buttonSize, buttonSize, gapSize, (titleBarHeight - buttonSize) / 2);
			}
		}

		// Rows start a third of a gap below the title; buildLaunchSetPanel uses half a gap in
		// portrait.
		int y = gapSize / 3 + titleBarHeight;

		if (count >= 3) {
			setViewLayout(launchSetLayer.getChildAt(2), contentWidth, rowHeight, 0, y);
			setViewLayout(previewNoneLabel, contentWidth - gapSize, rowHeight, gapSize, 0);
		}

		// Each row is followed by a 1-pixel divider, so the next row starts rowHeight + 1 lower.
		// With titleBarHeight 100, gapSize 30 and rowHeight 90, the rows start at 110, 201, 292
		// and 383.
		int dividerY = y + rowHeight;
		if (count >= 4) {
			setViewLayout(launchSetLayer.getChildAt(3), contentWidth, 1, 0, dividerY);
		}

		y = dividerY + 1;
		setViewLayout(favGroupSpinner, contentWidth, rowHeight, 0, y);
		favGroupSpinner.layoutViews(true);

		dividerY = y + rowHeight;
		if (count >= 6) {
			setViewLayout(launchSetLayer.getChildAt(5), contentWidth, 1, 0, dividerY);
		}

		y = dividerY + 1;
		setViewLayout(deviceSpinner, contentWidth, rowHeight, 0, y);
		deviceSpinner.layoutViews(true);

		dividerY = y + rowHeight;
		if (count >= 8) {
			setViewLayout(launchSetLayer.getChildAt(7), contentWidth, 1, 0, dividerY);
		}

		y = dividerY + 1;
		setViewLayout(lastPreviewLayer, contentWidth, rowHeight, 0, y);
		setViewLayout(lastPreviewLabel, contentWidth - gapSize, rowHeight, gapSize, 0);
	}

	/**
	 * Only acts when the landscape-mode setting is on. It recomputes the title height and margin
	 * from landscape ratios, then repositions each settings row by its child position. It hides
	 * the playback, favourite, gesture and orientation rows and stacks the rest with a third-gap
	 * spacing.
	 */
	public void layoutSettings(boolean autoOpen) {
		if (!autoOpen || !AppConfig.landscapeMode)
			return;

		ViewGroup vg;
		int subCount;

		// Marks the view as landscape, so a later buildLaunchSetPanel skips the portrait layout
		// pass.
		isPortrait = false;
		contentWidth = getLayoutParams().width;
		contentHeight = getLayoutParams().height;
		// Uses screenWidth in the 1136 ratio, because the long side is the width here. For
		// example, a constant of 80 with screenWidth 1920 gives 153600 / 1136 = 135.
		titleBarHeight = Dimens.titleHeightLand * AppConfig.screenWidth / 1136;
		gapSize = Dimens.marginLand * AppConfig.screenHeight / 640;

		setViewLayout(contentLayer, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
		setViewLayout(settingsLayer, AppConfig.screenWidth, AppConfig.screenHeight - titleBarHeight, 0, titleBarHeight);
		setViewLayout(unusedHintLabel, AppConfig.screenWidth, titleBarHeight, 0, 0);
		setViewLayout(returnButtonLayer, buttonSize + gapSize * 2, titleBarHeight, 0, 0);
		if (returnButtonLayer.getChildCount() >= 1) {
			setViewLayout(returnButtonLayer.getChildAt(0), buttonSize, buttonSize, gapSize,
					(titleBarHeight - buttonSize) / 2);
		}

		// Reads back the size just given to settingsLayer: full width, and screen height minus the
		// title bar.
		int width = settingsLayer.getLayoutParams().width;
		int height = settingsLayer.getLayoutParams().height;
		// The switch size is scaled from width here, whereas buildSettingsPanel scales it from
		// height.
		int switchHeight = Dimens.switchHeight * AppConfig.screenWidth / 1136;
		int switchWidth = Dimens.switchWidth * AppConfig.screenWidth / 1136;
		int y = gapSize / 3;

		setViewLayout(settingsScroll, width, height, 0, 0);

		// The items layer sits inside the ScrollView, so it carries FrameLayout params; it is
		// given the scroll view's size.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) settingsItemsLayer.getLayoutParams();
		params.width = width;
		params.height = height;
		settingsItemsLayer.setLayoutParams(params);

		int count = settingsItemsLayer.getChildCount();

		// A hidden row gets zero height and GONE, and y does not advance, so the next visible row
		// takes its place.
		if (count >= 1) {
			vg = (ViewGroup) settingsItemsLayer.getChildAt(0);
			setViewLayout(vg, AppConfig.screenWidth, 0, 0, y);
			vg.setVisibility(View.GONE);
		}

		if (count >= 2) {
			vg = (ViewGroup) settingsItemsLayer.getChildAt(1);
			// The block is two rows plus a 1-pixel divider between them.
			setViewLayout(vg, AppConfig.screenWidth, rowHeight * 2 + 1, 0, y);
			setViewLayout(reserveSpaceSpinner, width, rowHeight, 0, 0);
			reserveSpaceSpinner.layoutViews(true);
			// The recycle switch sits in the second row: rowHeight + 1 down, then centred
			// vertically.
			setViewLayout(recycleSwitch, switchWidth, switchHeight, width - gapSize - switchWidth,
					rowHeight + 1 + (rowHeight - switchHeight) / 2);
			subCount = vg.getChildCount();
			if (subCount >= 2) {
				setViewLayout(vg.getChildAt(1), width - gapSize * 2, 1, gapSize, rowHeight);
			}
			if (subCount >= 3) {
				setViewLayout(vg.getChildAt(2), width - gapSize * 3 - switchWidth, rowHeight, gapSize, rowHeight + 1);
			}
		}

		if (count >= 3) {
			// Moves past the reserve block and a third-gap spacing. With rowHeight 90 and gapSize
			// 30, that is 181 + 10 = 191.
			y += rowHeight * 2 + 1 + gapSize / 3;
			vg = (ViewGroup) settingsItemsLayer.getChildAt(2);
			setViewLayout(vg, AppConfig.screenWidth, rowHeight * 2 + 1, 0, y);
			setViewLayout(snapshotCountSpinner, width, rowHeight, 0, 0);
			snapshotCountSpinner.layoutViews(true);
			setViewLayout(snapSwtich, switchWidth, switchHeight, width - gapSize - switchWidth,
					rowHeight + 1 + (rowHeight - switchHeight) / 2);
			subCount = vg.getChildCount();
			if (subCount >= 2) {
				setViewLayout(vg.getChildAt(1), width - gapSize * 2, 1, gapSize, rowHeight);
			}
			if (subCount >= 3) {
				setViewLayout(vg.getChildAt(2), width - gapSize * 3 - switchWidth, rowHeight, gapSize, rowHeight + 1);
			}
		}

		if (count >= 4) {
			// The favourite row is hidden in landscape, but its children are still resized.
			vg = (ViewGroup) settingsItemsLayer.getChildAt(3);
			vg.setVisibility(View.GONE);
			setViewLayout(vg, AppConfig.screenWidth, 0, 0, y);
			subCount = vg.getChildCount();
			if (subCount >= 1) {
				setViewLayout(vg.getChildAt(0), width - gapSize * 3 - iconSize, rowHeight, gapSize, 0);
			}
			if (subCount >= 2) {
				setViewLayout(vg.getChildAt(1), iconSize, iconSize, width - gapSize - iconSize,
						(rowHeight - iconSize) / 2);
			}
		}

		if (count >= 5) {
			// Advances past the snapshot block by two rows plus a third gap.
			y += rowHeight * 2 + gapSize / 3;
			vg = (ViewGroup) settingsItemsLayer.getChildAt(4);
			setViewLayout(vg, AppConfig.screenWidth, rowHeight, 0, y);
			// The status label is three switch widths wide and right-aligned just left of the
			// arrow icon.
			int statusWidth = switchWidth * 3;
			setViewLayout(launchStatusLabel, statusWidth, rowHeight, width - gapSize * 2 - iconSize - statusWidth, 0);
			subCount = vg.getChildCount();
			if (subCount >= 1) {
				setViewLayout(vg.getChildAt(0), width - gapSize * 3 - iconSize - statusWidth, rowHeight, gapSize, 0);
			}
			// Child 2 is the arrow; child 1 is launchStatusLabel, which is placed above through
			// its field.
			if (subCount >= 3) {
				setViewLayout(vg.getChildAt(2), iconSize, iconSize, width - gapSize - iconSize,
						(rowHeight - iconSize) / 2);
			}
		}

		// The gesture-password row is hidden in landscape.
		if (count >= 6) {
			vg = (ViewGroup) settingsItemsLayer.getChildAt(5);
			setViewLayout(vg, AppConfig.screenWidth, 0, 0, y);
			vg.setVisibility(View.GONE);
		}

		// The orientation row is hidden in landscape.
		if (count >= 7) {
			vg = (ViewGroup) settingsItemsLayer.getChildAt(6);
			setViewLayout(vg, AppConfig.screenWidth, 0, 0, y);
			vg.setVisibility(View.GONE);
		}

		if (count >= 8) {
			// Each single-row switch item advances by one row plus a third gap.
			y += rowHeight + gapSize / 3;
			vg = (ViewGroup) settingsItemsLayer.getChildAt(7);
			setViewLayout(vg, AppConfig.screenWidth, rowHeight, 0, y);
			setViewLayout(osdSwitch, switchWidth, switchHeight, width - gapSize - switchWidth,
					(rowHeight - switchHeight) / 2);
			if (vg.getChildCount() >= 1) {
				// The label width leaves room for the icon and for three switch widths on the
				// right.
				setViewLayout(vg.getChildAt(0), width - gapSize * 3 - iconSize - switchWidth * 3, rowHeight, gapSize, 0);
			}
		}

		if (count >= 9) {
			y += rowHeight + gapSize / 3;
			vg = (ViewGroup) settingsItemsLayer.getChildAt(8);
			setViewLayout(vg, AppConfig.screenWidth, rowHeight, 0, y);
			setViewLayout(ptzDirectionSwitch, switchWidth, switchHeight, width - gapSize - switchWidth,
					(rowHeight - switchHeight) / 2);
			if (vg.getChildCount() >= 1) {
				setViewLayout(vg.getChildAt(0), width - gapSize * 3 - iconSize - switchWidth * 3, rowHeight, gapSize, 0);
			}
		}

		if (count >= 10) {
			y += rowHeight + gapSize / 3;
			vg = (ViewGroup) settingsItemsLayer.getChildAt(9);
			setViewLayout(vg, AppConfig.screenWidth, rowHeight, 0, y);
			setViewLayout(gestureOftenSwitch, switchWidth, switchHeight, width - gapSize - switchWidth,
					(rowHeight - switchHeight) / 2);
			if (vg.getChildCount() >= 1) {
				setViewLayout(vg.getChildAt(0), width - gapSize * 3 - iconSize - switchWidth * 3, rowHeight, gapSize, 0);
			}
		}

		if (count >= 11) {
			y += rowHeight + gapSize / 3;
			vg = (ViewGroup) settingsItemsLayer.getChildAt(10);
			setViewLayout(vg, AppConfig.screenWidth, rowHeight, 0, y);
			setViewLayout(autoConnectSwitch, switchWidth, switchHeight, width - gapSize - switchWidth,
					(rowHeight - switchHeight) / 2);
			if (vg.getChildCount() >= 1) {
				setViewLayout(vg.getChildAt(0), width - gapSize * 3 - iconSize - switchWidth * 3, rowHeight, gapSize, 0);
			}
		}

		if (count >= 12) {
			y += rowHeight + gapSize / 3;
			vg = (ViewGroup) settingsItemsLayer.getChildAt(11);
			setViewLayout(vg, AppConfig.screenWidth, rowHeight, 0, y);
			setViewLayout(landscapeSwitch, switchWidth, switchHeight, width - gapSize - switchWidth,
					(rowHeight - switchHeight) / 2);
			if (vg.getChildCount() >= 1) {
				setViewLayout(vg.getChildAt(0), width - gapSize * 3 - iconSize - switchWidth * 3, rowHeight, gapSize, 0);
			}
		}

		// replace the bottom line so it follows the new layout
		settingsItemsLayer.removeViewAt(count - 1);

		// The new bottom line goes one row plus a third gap below the top of the last row.
		int lineY = y + (rowHeight + gapSize / 3);
		// Added last, so that the next call's removal of the final child removes this line again.
		addTextView(getContext(), settingsItemsLayer, "", width - gapSize * 2, 1, gapSize, lineY, 1);

		// The launch page exists only after it has been opened once. When it does, it gets the
		// same positions that layoutLaunchSet computes, using the landscape sizes set above.
		if (launchSetLayer != null) {
			setViewLayout(launchSetLayer, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);

			int launchCount = launchSetLayer.getChildCount();
			if (launchCount >= 1) {
				setViewLayout(launchSetLayer.getChildAt(0), AppConfig.screenWidth, titleBarHeight, 0, 0);
			}

			if (launchCount >= 2) {
				vg = (ViewGroup) launchSetLayer.getChildAt(1);
				setViewLayout(vg, buttonSize + gapSize * 2, titleBarHeight, 0, 0);
				if (vg.getChildCount() >= 1) {
					setViewLayout(vg.getChildAt(0), buttonSize, buttonSize, gapSize,
							(titleBarHeight - buttonSize) / 2);
				}
			}

			int y2 = gapSize / 3 + titleBarHeight;

			if (launchCount >= 3) {
				setViewLayout(launchSetLayer.getChildAt(2), contentWidth, rowHeight, 0, y2);
				setViewLayout(previewNoneLabel, contentWidth - gapSize, rowHeight, gapSize, 0);
			}

			int dividerY = y2 + rowHeight;
			if (launchCount >= 4) {
				setViewLayout(launchSetLayer.getChildAt(3), contentWidth, 1, 0, dividerY);
			}

			y2 = dividerY + 1;
			setViewLayout(favGroupSpinner, contentWidth, rowHeight, 0, y2);
			favGroupSpinner.layoutViews(true);

			dividerY = y2 + rowHeight;
			if (launchCount >= 6) {
				setViewLayout(launchSetLayer.getChildAt(5), contentWidth, 1, 0, dividerY);
			}

			y2 = dividerY + 1;
			setViewLayout(deviceSpinner, contentWidth, rowHeight, 0, y2);
			deviceSpinner.layoutViews(true);

			dividerY = y2 + rowHeight;
			if (launchCount >= 8) {
				setViewLayout(launchSetLayer.getChildAt(7), contentWidth, 1, 0, dividerY);
			}

			y2 = dividerY + 1;
			setViewLayout(lastPreviewLayer, contentWidth, rowHeight, 0, y2);
			setViewLayout(lastPreviewLabel, contentWidth - gapSize, rowHeight, gapSize, 0);
		}
	}

	/**
	 * Used when no saved configuration loads. It puts the widgets back to their defaults and sets
	 * the launch mode to 3 (last preview) with no device and no group; the other AppConfig fields
	 * change only when saveSettings runs.
	 */
	public void resetDefaults() {
		if (reserveSpaceSpinner != null)
			reserveSpaceSpinner.selectByValue(50);
		recycleSwitch.setTag(Boolean.valueOf(true));
		recycleSwitch.setBackgroundResource(R.drawable.switch_open);

		if (audioSwitch != null) {
			audioSwitch.setTag(Boolean.valueOf(true));
			audioSwitch.setBackgroundResource(R.drawable.switch_open);
		}

		if (autoSaveSwitch != null) {
			autoSaveSwitch.setTag(Boolean.valueOf(true));
			autoSaveSwitch.setBackgroundResource(R.drawable.switch_open);
		}

		snapshotCountSpinner.selectByValue(1);
		snapSwtich.setTag(Boolean.valueOf(false));
		snapSwtich.setBackgroundResource(R.drawable.switch_close);

		// Snapshot mode is off, so the count can be chosen.
		snapshotCountSpinner.setViewClickable(true);

		osdSwitch.setTag(Boolean.valueOf(false));
		osdSwitch.setBackgroundResource(R.drawable.switch_close);

		ptzDirectionSwitch.setTag(Boolean.valueOf(false));
		ptzDirectionSwitch.setBackgroundResource(R.drawable.switch_close);

		gestureOftenSwitch.setTag(Boolean.valueOf(false));
		gestureOftenSwitch.setBackgroundResource(R.drawable.switch_close);

		// Auto connect follows the current AppConfig value instead of a fixed default.
		autoConnectSwitch.setTag(Boolean.valueOf(AppConfig.autoConnect));
		autoConnectSwitch.setBackgroundResource(AppConfig.autoConnect ? R.drawable.switch_open : R.drawable.switch_close);

		launchStatusLabel.setText(getContext().getString(R.string.Local_Last_Preview_CHs));
		AppConfig.launchSetIndex = 3;
		AppConfig.launchDevice = "";
		AppConfig.launchFavGroup = -1;
	}

	void initViews() {
		// The display metrics are cached in AppConfig on first use and shared afterwards.
		if (AppConfig.displayMetrics == null) {
			AppConfig.displayMetrics = getContext().getResources().getDisplayMetrics();
		}

		contentWidth = getLayoutParams().width;
		contentHeight = getLayoutParams().height;

		LogFacade.info("----localconfigure-------m_iViewHeight = " + contentHeight + ",GlobalUnit.m_iScreenHeight = "
				+ AppConfig.screenHeight);

		// For example, a density of 3.0 turns 240 dp into 720 px.
		listHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240.0F, AppConfig.displayMetrics);
		rowHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;
		dividerHeight = 1;
		// The title height uses the same screen-height ratio as rowHeight.
		titleBarHeight = Dimens.titleHeight * AppConfig.screenHeight / 1136;
		iconSize = Dimens.arrowSize * AppConfig.screenWidth / 640;

		contentLayer = new AbsoluteLayout(getContext());
		contentLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
		contentLayer.setOnTouchListener(touchListener);
		addView(contentLayer);

		settingsLayer = new AbsoluteLayout(getContext());
		settingsLayer.setBackgroundColor(getResources().getColor(R.color.common_background));
		// The settings area starts below the title bar and fills the rest of the height.
		settingsLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(
				contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
		contentLayer.addView(settingsLayer);

		// Must run before buildSettingsPanel, because it sets gapSize and buttonSize, which the
		// list uses for margins.
		initTitleBar();
		buildSettingsPanel();
		// Added last, so the tip layer lies above the list on contentLayer.
		showInstantTip();
	}

	void initTitleBar() {
		// Both sizes come from Dimens constants scaled to the screen: the button from height over
		// 1136, the margin from width over 640.
		buttonSize = Dimens.returnButtonSize * AppConfig.screenHeight / 1136;
		gapSize = Dimens.margin * AppConfig.screenWidth / 640;

		unusedHintLabel = addTextView(getContext(), contentLayer,
				getResources().getString(R.string.No_Use_LocalCfg), contentWidth, titleBarHeight,
				0, 0, 1);
		unusedHintLabel.setTextColor(getResources().getColor(R.color.common_title_text));
		unusedHintLabel.setGravity(centerGravity);
		unusedHintLabel.setTextSize(AppConfig.titleTextSize);
		unusedHintLabel.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

		returnButtonLayer = addLayout(getContext(), contentLayer,
				buttonSize + gapSize * 2, titleBarHeight,
				0, 0);
		// The shared id makes this button go through handleBack, like the return buttons on the
		// other pages.
		returnButtonLayer.setId(4105);
		returnButtonLayer.setOnClickListener(settingsClickListener);
		addTextView(getContext(), returnButtonLayer, "", buttonSize, buttonSize, gapSize, (titleBarHeight - buttonSize) / 2, 1)
				.setBackgroundResource(R.drawable.returnbtn_white);
	}

	@Override
	public void showError(String errorString) {
		gestureHintLabel.setText(errorString);
		gestureHintLabel.setTextColor(getResources().getColor(R.color.gesture_circle_error));
	}

	/**
	 * Builds the list on the first call, guarded by settingsScroll being null. Every call then
	 * refreshes the gesture status text and returns pageState to 0, which is why stateAnimListener
	 * calls it when a sub-page is popped.
	 */
	void buildSettingsPanel() {
		int normalTextSize = AppConfig.normalTextSize;
		int smallTextSize = AppConfig.smallTextSize;

		if (settingsScroll == null) {
			int width = settingsLayer.getLayoutParams().width;
			int height = settingsLayer.getLayoutParams().height;
			// Switch size is scaled from screen height in portrait.
			int switchHeight = Dimens.switchHeight * AppConfig.screenHeight / 1136;
			int switchWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;
			int listBgColor = getContext().getResources().getColor(R.color.common_list_bg);
			int lineColor = getResources().getColor(R.color.common_line);
			int textColor = getResources().getColor(R.color.common_text);
			int rightTextColor = getResources().getColor(R.color.common_text_right);
			(new InputFilter[1])[0] = new InputFilter.LengthFilter(5);

			settingsScroll = new ScrollView(getContext());
			settingsScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
			settingsLayer.addView(settingsScroll);

			settingsItemsLayer = new AbsoluteLayout(getContext());
			settingsItemsLayer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			settingsScroll.addView(settingsItemsLayer);

			// pre-playback time and push notification
			int playbackY = gapSize / 2;
			// The block holds two rows and a divider. Each block is followed by half a gap before
			// the next block.
			int playbackHeight = rowHeight * 2 + 1;
			AbsoluteLayout playbackLayer = addLayout(getContext(), settingsItemsLayer, width, playbackHeight, 0, playbackY);
			playbackLayer.setBackgroundColor(listBgColor);

			ArrayList<ConfigEntry> playbackTimes = new ArrayList<>();
			ConfigEntry entry = new ConfigEntry();
			// priority is the value that selectByValue matches and getSelectedValue returns; title
			// is the text shown.
			entry.priority = 10;
			entry.title = String.valueOf(10);
			playbackTimes.add(entry);
			entry = new ConfigEntry();
			entry.priority = 15;
			entry.title = String.valueOf(15);
			playbackTimes.add(entry);
			entry = new ConfigEntry();
			entry.priority = 30;
			entry.title = String.valueOf(30);
			playbackTimes.add(entry);
			entry = new ConfigEntry();
			entry.priority = 60;
			entry.title = String.valueOf(60);
			playbackTimes.add(entry);

			int spinnerLabelWidth = switchWidth * 2;
			// The final argument is the button id that reaches onItemSelected. It is 0 here, while
			// the notify spinner passes 4096.
			delaySpinner = addDialogSpinner(getContext(), playbackLayer, width, rowHeight, 0, 0, 4,
					getContext().getString(R.string.LocalConfig_Pre_Playback_Time), spinnerLabelWidth, false, 0);
			delaySpinner.setValues(playbackTimes);
			delaySpinner.selectByValue(AppConfig.prePlaybackTime);

			int lineY = rowHeight + 0;
			addTextView(getContext(), playbackLayer, "", width - gapSize * 2, 1, gapSize, lineY, 1)
					.setBackgroundColor(lineColor);

			ArrayList<ConfigEntry> notifyItems = new ArrayList<>();
			entry = new ConfigEntry();
			entry.priority = 0;
			entry.title = getResources().getString(R.string.LocalConfig_Push_Notify_Disdisturb);
			notifyItems.add(entry);
			entry = new ConfigEntry();
			entry.priority = 1;
			entry.title = getResources().getString(R.string.LocalConfig_Push_Notify_Sound);
			notifyItems.add(entry);

			notifySpinner = addDialogSpinner(getContext(), playbackLayer, width, rowHeight, 0, lineY + 1, 4,
					getContext().getString(R.string.LocalConfig_Push_Notify), spinnerLabelWidth, false, 4096);
			notifySpinner.setValues(notifyItems);
			// Starts at 1 when a push sound is configured, else at 0. applyNotifyChange later
			// compares against this same rule.
			notifySpinner.selectByValue(!AppConfig.pushSound.equals("") ? 1 : 0);
			notifySpinner.setItemInterface(this);
			// A tap on the spinner reports whether sound (value 1) is currently selected.
			notifySpinner.setBaseClickCallback(new DialogSpinner.OnBaseClickListener() {
				@Override
				public void onBaseClick() {
					if (notifySpinner != null) {
						BurialPointUtil.getInstance()
								.sendStateEventMenuLocalNotification(notifySpinner.getSelectedValue() == 1);
					}
				}
			});

			// reserved disk space and recycle recording
			int reserveY = playbackY + (playbackHeight + gapSize / 2);
			// When embedded, the playback block is made invisible and the reserve block moves up
			// to the top, so it takes the playback block's spot.
			if (isEmbedded) {
				reserveY = gapSize / 2;
				playbackLayer.setVisibility(View.INVISIBLE);
			}
			int reserveHeight = rowHeight * 2 + 1;
			AbsoluteLayout reserveLayer = addLayout(getContext(), settingsItemsLayer, width, reserveHeight, 0, reserveY);
			reserveLayer.setBackgroundColor(listBgColor);

			ArrayList<ConfigEntry> reserveList = new ArrayList<>();
			entry = new ConfigEntry();
			// Sizes 50 to 1024. saveSettings falls back to 50 when the spinner is absent, and
			// resetDefaults selects 50.
			entry.priority = 50;
			entry.title = String.valueOf(50);
			reserveList.add(entry);
			entry = new ConfigEntry();
			entry.priority = 100;
			entry.title = String.valueOf(100);
			reserveList.add(entry);
			entry = new ConfigEntry();
			entry.priority = 200;
			entry.title = String.valueOf(200);
			reserveList.add(entry);
			entry = new ConfigEntry();
			entry.priority = 500;
			entry.title = String.valueOf(500);
			reserveList.add(entry);
			entry = new ConfigEntry();
			entry.priority = 1024;
			entry.title = String.valueOf(1024);
			reserveList.add(entry);

			reserveSpaceSpinner = addDialogSpinner(getContext(), reserveLayer, width, rowHeight, 0, 0, 4,
					getContext().getString(R.string.UILocalConfigureView_Disk_Reserve_Space), spinnerLabelWidth,
					false, 0);
			reserveSpaceSpinner.setValues(reserveList);
			reserveSpaceSpinner.selectByValue(AppConfig.reservedSize);

			int recycleY = rowHeight + 0;
			addTextView(getContext(), reserveLayer, "", width - gapSize * 2, 1, gapSize, recycleY, 1)
					.setBackgroundColor(lineColor);
			recycleY += 1;

			TextView recycleLabel = addTextView(getContext(), reserveLayer,
					getContext().getString(R.string.Configure_Record_RB_RecycleRecord),
					width - gapSize * 3 - switchWidth, rowHeight, gapSize, recycleY, 1);
			recycleLabel.setTextColor(textColor);
			float textSize = normalTextSize;
			recycleLabel.setTextSize(textSize);

			// Centres the switch vertically in the second row, which starts one row and one
			// divider down.
			int recycleSwitchY = recycleY + (rowHeight - switchHeight) / 2;
			recycleSwitch = addTextView(getContext(), reserveLayer, "", switchWidth, switchHeight,
					width - gapSize - switchWidth, recycleSwitchY, 1);
			recycleSwitch.setBackgroundResource(R.drawable.switch_open);
			recycleSwitch.setTag(Boolean.valueOf(true));
			recycleSwitch.setId(4097);
			recycleSwitch.setOnClickListener(settingsClickListener);

			int itemSpacing = Dimens.itemSpacing * AppConfig.screenHeight / 1136;

			// snapshot count and snapshot display mode
			int snapshotY = reserveY + (reserveHeight + gapSize / 2);
			int snapshotHeight = rowHeight * 2 + 1;
			AbsoluteLayout snapshotLayer = addLayout(getContext(), settingsItemsLayer, width, snapshotHeight, 0, snapshotY);
			snapshotLayer.setBackgroundColor(listBgColor);
			int switchOffset = (rowHeight - switchHeight) / 2;

			ArrayList<ConfigEntry> snapshotCounts = new ArrayList<>();
			int snapshotCount = 0;
			// The counter is increased before use, so the entries are 1, 2, 3 and 4.
			while (snapshotCount < 4) {
				entry = new ConfigEntry();
				snapshotCount++;
				entry.priority = snapshotCount;
				entry.title = String.valueOf(snapshotCount);
				snapshotCounts.add(entry);
			}

			snapshotCountSpinner = addDialogSpinner(getContext(), snapshotLayer, width, rowHeight, 0, 0, 4,
					getContext().getString(R.string.Local_Snapshot), spinnerLabelWidth, false, 0);
			snapshotCountSpinner.setValues(snapshotCounts);
			// Starts at 4; refreshSwitches replaces this with the saved count when a config loads.
			snapshotCountSpinner.selectByValue(4);

			// This works out to rowHeight, because the offset is added and then subtracted again.
			// With rowHeight 90 and switchHeight 40 it is 25 + 65 = 90.
			int snapLineY = switchOffset + (rowHeight - (rowHeight - switchHeight) / 2);
			addTextView(getContext(), snapshotLayer, "", width - gapSize * 2, 1, gapSize, snapLineY, 1)
					.setBackgroundColor(lineColor);
			snapLineY += 1;

			TextView snapLabel = addTextView(getContext(), snapshotLayer,
					getResources().getString(R.string.Local_DisplayMode_Snap),
					width - gapSize * 3 - switchWidth, rowHeight, gapSize, snapLineY, 1);
			snapLabel.setTextColor(textColor);
			snapLabel.setTextSize(textSize);

			int snapSwitchY = snapLineY + (rowHeight - switchHeight) / 2;
			snapSwtich = addTextView(getContext(), snapshotLayer, "", switchWidth, switchHeight,
					width - gapSize - switchWidth, snapSwitchY, 1);
			snapSwtich.setBackgroundResource(R.drawable.switch_close);
			snapSwtich.setTag(Boolean.valueOf(false));
			snapSwtich.setId(4102);
			snapSwtich.setOnClickListener(settingsClickListener);

			// favorite group editing
			int favoriteY = snapshotY + (snapshotHeight + gapSize / 2);
			int favoriteHeight = rowHeight;
			AbsoluteLayout favoriteLayer = addLayout(getContext(), settingsItemsLayer, width, favoriteHeight, 0, favoriteY);
			// A clickable row with a pressed-state background. Its id routes taps to the overlay.
			favoriteLayer.setBackgroundResource(R.drawable.cfg_btn_click);
			favoriteLayer.setId(4111);
			favoriteLayer.setOnClickListener(settingsClickListener);

			TextView favoriteLabel = addTextView(getContext(), favoriteLayer,
					getResources().getString(R.string.LiveView_Edit_Favorite_Group),
					width - gapSize * 3 - iconSize, rowHeight, gapSize, 0, 1);
			favoriteLabel.setTextColor(textColor);
			favoriteLabel.setTextSize(textSize);

			int favoriteArrowY = (rowHeight - iconSize) / 2 + 0;
			addTextView(getContext(), favoriteLayer, "", iconSize, iconSize, width - gapSize - iconSize, favoriteArrowY, 1)
					.setBackgroundResource(R.drawable.arrow_right);

			// launch settings
			int launchY = favoriteY + (favoriteHeight + gapSize / 2);
			int launchHeight = rowHeight;
			AbsoluteLayout launchLayer = addLayout(getContext(), settingsItemsLayer, width, launchHeight, 0, launchY);
			launchLayer.setBackgroundResource(R.drawable.cfg_btn_click);
			launchLayer.setId(4112);
			launchLayer.setOnClickListener(settingsClickListener);

			int launchLabelWidth = width - gapSize * 3 - iconSize;
			int statusWidth = switchWidth * 3;
			TextView launchLabel = addTextView(getContext(), launchLayer,
					getResources().getString(R.string.Local_Launch_Set),
					launchLabelWidth - statusWidth, rowHeight, gapSize, 0, 1);
			launchLabel.setTextColor(textColor);
			launchLabel.setTextSize(textSize);

			// Shows "none" until refreshSwitches or the launch page sets the real mode.
			launchStatusLabel = addTextView(getContext(), launchLayer, getResources().getString(R.string.Local_Null),
					statusWidth, rowHeight, width - gapSize * 2 - iconSize - statusWidth, 0, 1);
			launchStatusLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			launchStatusLabel.setTextColor(rightTextColor);
			float smallSize = smallTextSize;
			launchStatusLabel.setTextSize(smallSize);
			launchStatusLabel.setSingleLine();
			launchStatusLabel.setEllipsize(TextUtils.TruncateAt.END);

			int launchArrowY = (rowHeight - iconSize) / 2 + 0;
			addTextView(getContext(), launchLayer, "", iconSize, iconSize, width - gapSize - iconSize, launchArrowY, 1)
					.setBackgroundResource(R.drawable.arrow_right);

			// gesture password
			int gestureY = launchY + (gapSize / 2 + launchHeight);
			int gestureHeight = rowHeight;
			AbsoluteLayout gestureLayer = addLayout(getContext(), settingsItemsLayer, width, gestureHeight, 0, gestureY);
			gestureLayer.setBackgroundResource(R.drawable.cfg_btn_click);
			gestureLayer.setId(4107);
			gestureLayer.setOnClickListener(settingsClickListener);

			TextView gestureLabel = addTextView(getContext(), gestureLayer,
					getResources().getString(R.string.Local_Set_GesturePsw),
					width - gapSize * 4 - switchWidth - iconSize, rowHeight, gapSize, 0, 1);
			gestureLabel.setTextColor(textColor);
			gestureLabel.setTextSize(textSize);

			gestureStatusLabel = addTextView(getContext(), gestureLayer,
					getResources().getString(R.string.Local_GesturePsw_Null),
					spinnerLabelWidth, rowHeight, width - gapSize * 2 - iconSize - spinnerLabelWidth, 0, 1);
			gestureStatusLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			gestureStatusLabel.setTextColor(rightTextColor);
			gestureStatusLabel.setTextSize(smallSize);

			int gestureArrowY = (rowHeight - iconSize) / 2 + 0;
			TextView gestureArrow = addTextView(getContext(), gestureLayer, "", iconSize, iconSize,
					width - gapSize - iconSize, gestureArrowY, 1);
			gestureArrow.setBackgroundResource(R.drawable.arrow_right);
			gestureArrow.setTag(Boolean.valueOf(false));

			// orientation correction
			int itemHeight = rowHeight;
			// Placed below the gesture row. launchHeight equals itemHeight here, since both are
			// rowHeight.
			int orientationY = gestureY + (gapSize / 2 + launchHeight);
			AbsoluteLayout orientationLayer = addLayout(getContext(), settingsItemsLayer, width, itemHeight, 0, orientationY);
			orientationLayer.setBackgroundColor(listBgColor);

			TextView orientationLabel = addTextView(getContext(), orientationLayer,
					getResources().getString(R.string.Local_Orientation_Correction),
					width - gapSize * 3 - switchWidth, rowHeight, gapSize, 0, 1);
			orientationLabel.setTextColor(textColor);
			orientationLabel.setTextSize(AppConfig.normalTextSize);

			int orientationSwitchY = (rowHeight - switchHeight) / 2 + 0;
			orientationSwitch = addTextView(getContext(), orientationLayer, "", switchWidth, switchHeight,
					width - gapSize - switchWidth, orientationSwitchY, 1);
			orientationSwitch.setBackgroundResource(AppConfig.orientation ? R.drawable.switch_open
					: R.drawable.switch_close);
			orientationSwitch.setTag(Boolean.valueOf(AppConfig.orientation));
			orientationSwitch.setId(4117);
			orientationSwitch.setOnClickListener(settingsClickListener);
			// In simple mode the row is hidden and y is pulled back by one step, so the next row
			// lands exactly where this one would have been.
			if (AppConfig.isSimpleMode()) {
				orientationLayer.setVisibility(View.GONE);
				orientationY -= gapSize / 2 + launchHeight;
			}

			// OSD
			int osdY = orientationY + (gapSize / 2 + itemHeight);
			AbsoluteLayout osdLayer = addLayout(getContext(), settingsItemsLayer, width, itemHeight, 0, osdY);
			osdLayer.setBackgroundColor(listBgColor);

			TextView osdLabel = addTextView(getContext(), osdLayer,
					getResources().getString(R.string.LocalConfigure_OSD),
					width - gapSize * 3 - switchWidth, rowHeight, gapSize, 0, 1);
			osdLabel.setTextColor(textColor);
			osdLabel.setTextSize(AppConfig.normalTextSize);

			int osdSwitchY = (rowHeight - switchHeight) / 2 + 0;
			osdSwitch = addTextView(getContext(), osdLayer, "", switchWidth, switchHeight,
					width - gapSize - switchWidth, osdSwitchY, 1);
			osdSwitch.setBackgroundResource(R.drawable.switch_close);
			osdSwitch.setTag(Boolean.valueOf(false));
			osdSwitch.setId(4123);
			osdSwitch.setOnClickListener(settingsClickListener);

			// PTZ direction
			int ptzY = osdY + (gapSize / 2 + itemHeight);
			AbsoluteLayout ptzLayer = addLayout(getContext(), settingsItemsLayer, width, itemHeight, 0, ptzY);
			ptzLayer.setBackgroundColor(listBgColor);

			TextView ptzLabel = addTextView(getContext(), ptzLayer,
					getResources().getString(R.string.LocalConfigure_PTZ_Direction),
					width - gapSize * 3 - switchWidth, rowHeight, gapSize, 0, 1);
			ptzLabel.setTextColor(textColor);
			ptzLabel.setTextSize(AppConfig.normalTextSize);

			int ptzSwitchY = (rowHeight - switchHeight) / 2 + 0;
			ptzDirectionSwitch = addTextView(getContext(), ptzLayer, "", switchWidth, switchHeight,
					width - gapSize - switchWidth, ptzSwitchY, 1);
			ptzDirectionSwitch.setBackgroundResource(R.drawable.switch_close);
			ptzDirectionSwitch.setTag(Boolean.valueOf(false));
			ptzDirectionSwitch.setId(4124);
			ptzDirectionSwitch.setOnClickListener(settingsClickListener);
			if (AppConfig.isSimpleMode()) {
				ptzLayer.setVisibility(View.GONE);
				ptzY -= launchHeight + gapSize / 2;
			}

			// PTZ gesture always shown
			int gestureOftenY = ptzY + (gapSize / 2 + itemHeight);
			AbsoluteLayout gestureOftenLayer = addLayout(getContext(), settingsItemsLayer, width, itemHeight, 0, gestureOftenY);
			gestureOftenLayer.setBackgroundColor(listBgColor);

			TextView gestureOftenLabel = addTextView(getContext(), gestureOftenLayer,
					getResources().getString(R.string.LocalConfigure_PTZ_Gesture_Often_Show),
					width - gapSize * 3 - switchWidth, rowHeight, gapSize, 0, 1);
			gestureOftenLabel.setTextColor(textColor);
			gestureOftenLabel.setTextSize(AppConfig.normalTextSize);

			int gestureOftenSwitchY = (rowHeight - switchHeight) / 2 + 0;
			gestureOftenSwitch = addTextView(getContext(), gestureOftenLayer, "", switchWidth, switchHeight,
					width - gapSize - switchWidth, gestureOftenSwitchY, 1);
			gestureOftenSwitch.setBackgroundResource(R.drawable.switch_close);
			gestureOftenSwitch.setTag(Boolean.valueOf(false));
			gestureOftenSwitch.setId(4125);
			gestureOftenSwitch.setOnClickListener(settingsClickListener);
			if (AppConfig.isSimpleMode()) {
				gestureOftenLayer.setVisibility(View.GONE);
				gestureOftenY -= launchHeight + gapSize / 2;
			}

			// auto connect
			int autoConnectY = gestureOftenY + (gapSize / 2 + itemHeight);
			AbsoluteLayout autoConnectLayer = addLayout(getContext(), settingsItemsLayer, width, itemHeight, 0, autoConnectY);
			autoConnectLayer.setBackgroundColor(listBgColor);

			TextView autoConnectLabel = addTextView(getContext(), autoConnectLayer,
					getResources().getString(R.string.Local_Configure_AutoConnect),
					width - gapSize * 3 - switchWidth, rowHeight, gapSize, 0, 1);
			autoConnectLabel.setTextColor(textColor);
			autoConnectLabel.setTextSize(AppConfig.normalTextSize);

			int autoConnectSwitchY = (rowHeight - switchHeight) / 2 + 0;
			autoConnectSwitch = addTextView(getContext(), autoConnectLayer, "", switchWidth, switchHeight,
					width - gapSize - switchWidth, autoConnectSwitchY, 1);
			int closeResource = R.drawable.switch_close;
			autoConnectSwitch.setBackgroundResource(R.drawable.switch_close);
			autoConnectSwitch.setTag(Boolean.valueOf(false));
			autoConnectSwitch.setId(4126);
			autoConnectSwitch.setOnClickListener(settingsClickListener);
			// With more devices than the limit, the switch ignores taps; refreshSwitches gives it
			// a disabled-looking drawable.
			if (AppConfig.deviceManager.getDeviceList().size() > AppConfig.autoConnectMaxDevices) {
				autoConnectSwitch.setEnabled(false);
			}

			// landscape mode
			int landscapeY = autoConnectY + (gapSize / 2 + itemHeight);
			AbsoluteLayout landscapeLayer = addLayout(getContext(), settingsItemsLayer, width, itemHeight, 0, landscapeY);
			landscapeLayer.setBackgroundColor(listBgColor);

			TextView landscapeLabel = addTextView(getContext(), landscapeLayer,
					getResources().getString(R.string.Guide_Land_Screen),
					width - gapSize * 3 - switchWidth, rowHeight, gapSize, 0, 1);
			landscapeLabel.setTextColor(textColor);
			landscapeLabel.setTextSize(AppConfig.normalTextSize);

			int landscapeSwitchY = (rowHeight - switchHeight) / 2 + 0;
			landscapeSwitch = addTextView(getContext(), landscapeLayer, "", switchWidth, switchHeight,
					width - gapSize - switchWidth, landscapeSwitchY, 1);
			landscapeSwitch.setBackgroundResource(AppConfig.landscapeMode ? R.drawable.switch_open : closeResource);
			landscapeSwitch.setTag(Boolean.valueOf(AppConfig.landscapeMode));
			landscapeSwitch.setId(4127);
			landscapeSwitch.setOnClickListener(settingsClickListener);

			// Bottom line one item below the last row. It remains the last child, which
			// layoutSettings relies on.
			int bottomY = landscapeY + (itemHeight + gapSize / 2);
			addTextView(getContext(), settingsItemsLayer, "", width - gapSize * 2, 1, gapSize, bottomY, 1);
		}

		// Runs on every call, so the status follows passwords that were set or cleared on the
		// gesture pages.
		String password = AppConfig.deviceManager.loadGesturePassword();
		if (password != null && !password.equals("")) {
			gestureStatusLabel.setText(getResources().getString(R.string.Local_GesturePsw_Succ));
		} else {
			gestureStatusLabel.setText(getResources().getString(R.string.Local_GesturePsw_Null));
		}
		pageState = 0;
	}

	void showOverlay() {
		// The first call creates and initialises the overlay. Later calls show it again, bring it
		// to the front and refresh its data.
		if (overlayView == null) {
			overlayView = new OverlayView(appContext, null);
			overlayView.setOnTouchListener(touchListener);
			addView(overlayView, new AbsoluteLayout.LayoutParams(
					AppConfig.screenWidth, AppConfig.screenHeight,
					0, 0));
			overlayView.initView();
		} else {
			overlayView.setVisibility(View.VISIBLE);
			overlayView.bringToFront();
			overlayView.refresh(true);
		}

		pushView(contentLayer, overlayView);

		// The push has no follow-up step; pageState is left as it was, and handleBack detects the
		// overlay from its visibility instead.
		pushAnimation.setAnimationListener(null);

		// The overlay's own return control goes through handleBack, which pops the overlay first.
		overlayView.setOnClickReturnListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View view) {
				handleBack();
			}
		});
	}

	/**
	 * Builds the page once. Every call refills the group and device entries, restores the saved
	 * selection, and pushes the page with pageState 4 so that popping it commits the choice.
	 */
	public void buildLaunchSetPanel() {
		if (launchSetLayer == null) {
			int switchWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;

			launchSetLayer = new AbsoluteLayout(getContext());
			launchSetLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(
					AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
			launchSetLayer.setBackgroundColor(getResources().getColor(R.color.common_background));
			launchSetLayer.setOnTouchListener(touchListener);

			TextView view = addTextView(getContext(), launchSetLayer,
					getResources().getString(R.string.Local_Launch_Set), contentWidth, titleBarHeight,
					0, 0, 1);
			view.setTextColor(getResources().getColor(R.color.common_title_text));
			view.setGravity(centerGravity);
			view.setTextSize(AppConfig.titleTextSize);
			view.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

			AbsoluteLayout backButtonLayer = addLayout(getContext(), launchSetLayer,
					gapSize * 2 + buttonSize, titleBarHeight,
					0, 0);
			backButtonLayer.setId(4105);
			backButtonLayer.setOnClickListener(settingsClickListener);

			addTextView(getContext(), backButtonLayer, "", buttonSize, buttonSize, gapSize, (titleBarHeight - buttonSize) / 2, 1)
					.setBackgroundResource(R.drawable.returnbtn_white);

			int y;
			// Portrait rows start half a gap below the title, landscape rows a third of a gap.
			if (isPortrait)
				y = gapSize / 2 + titleBarHeight;
			else
				y = gapSize / 3 + titleBarHeight;

			AbsoluteLayout itemLayer = addLayout(getContext(), launchSetLayer,
					contentWidth, rowHeight,
					0, y);
			itemLayer.setBackgroundResource(R.drawable.cfg_btn_click);
			itemLayer.setId(4113);
			itemLayer.setOnClickListener(settingsClickListener);

			previewNoneLabel = addTextView(getContext(), itemLayer,
					getContext().getString(R.string.Local_Null), contentWidth - gapSize, rowHeight,
					gapSize, 0, 1);
			previewNoneLabel.setTextColor(getResources().getColor(R.color.common_text));
			previewNoneLabel.setTextSize(AppConfig.normalTextSize);
			// Starts unselected; the switch at the end of this method marks the saved option.
			previewNoneLabel.setTag(Boolean.valueOf(false));

			y += rowHeight;
			addTextView(getContext(), launchSetLayer, "", contentWidth, 1, 0, y, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));

			y++;

			favGroupSpinner = addDialogSpinner(getContext(), launchSetLayer,
					contentWidth, rowHeight, 0, y,
					4, getContext().getString(R.string.Local_Preview_FavGroup), switchWidth * 2, true, 4115);
			favGroupSpinner.setItemInterface(this);
			favGroupSpinner.setTag(Boolean.valueOf(false));
			favGroupSpinner.setIsShowNameSelect(false);

			y += rowHeight;
			addTextView(getContext(), launchSetLayer, "", contentWidth, 1, 0, y, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));

			y++;

			deviceSpinner = addDialogSpinner(getContext(), launchSetLayer,
					contentWidth, rowHeight, 0, y,
					4, getContext().getString(R.string.Local_Preview_Device), switchWidth * 3, true, 4116);
			deviceSpinner.setItemInterface(this);
			deviceSpinner.setTag(Boolean.valueOf(false));
			deviceSpinner.setIsShowNameSelect(false);

			y += rowHeight;
			addTextView(getContext(), launchSetLayer, "", contentWidth, 1, 0, y, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));

			y += 1;

			lastPreviewLayer = addLayout(getContext(), launchSetLayer,
					contentWidth, rowHeight,
					0, y);
			lastPreviewLayer.setBackgroundResource(R.drawable.cfg_btn_click);
			lastPreviewLayer.setId(4114);
			lastPreviewLayer.setOnClickListener(settingsClickListener);

			lastPreviewLabel = addTextView(getContext(), lastPreviewLayer,
					getContext().getString(R.string.Local_Last_Preview_CHs), contentWidth - gapSize, rowHeight,
					gapSize, 0, 1);
			lastPreviewLabel.setTextColor(getResources().getColor(R.color.common_text));
			lastPreviewLabel.setTextSize(AppConfig.normalTextSize);
			// 0 means the option is available but not selected.
			lastPreviewLabel.setTag(Integer.valueOf(0));

			// Added to this view directly, above contentLayer, so the push animation can slide it
			// in.
			addView(launchSetLayer);
		}

		// In landscape, the positions set at creation or by layoutSettings are kept.
		if (isPortrait)
			layoutLaunchSet(true);

		ArrayList<DeviceGroup> arrGroup = AppConfig.deviceManager.getFavGroups();
		boolean firstBuild;

		// The first build uses setValues and preselects the saved device and group; later builds
		// only report changed items.
		if (favGroupItems == null) {
			favGroupItems = new ArrayList<ConfigEntry>();
			firstBuild = true;
		} else {
			favGroupItems.clear();
			firstBuild = false;
		}

		for (int i = 0; i < arrGroup.size(); i++) {
			DeviceGroup group = arrGroup.get(i);
			if (group != null) {
				ConfigEntry e = new ConfigEntry();
				// priority is the group's index in getFavGroups, so it lines up with
				// launchFavGroup and with the range check in stateAnimListener. A null group is
				// skipped and leaves a gap in the priorities.
				e.priority = i;
				// The title is the name followed by the device count in brackets, for example
				// "Home(3)".
				e.title = group.displayName + "(" + group.deviceCount + ")";
				favGroupItems.add(e);
			}

			// In simple mode the loop stops after the first group.
			if (AppConfig.isSimpleMode())
				break;
		}

		if (firstBuild) {
			if (favGroupSpinner != null)
				favGroupSpinner.setValues(favGroupItems);
		} else {
			if (favGroupSpinner != null)
				favGroupSpinner.notifyItemsChanged(favGroupItems);
		}

		allDevices = AppConfig.deviceManager.getDeviceList();
		// Reorders allDevices so that online devices come first, each part sorted by name.
		sortDevices();

		if (deviceItems == null)
			deviceItems = new ArrayList<ConfigEntry>();
		else
			deviceItems.clear();

		int selectedIndex = -1;
		for (int i = 0; i < allDevices.size(); i++) {
			DeviceInfo deviceInfo = allDevices.get(i);
			if (deviceInfo == null)
				continue;

			ConfigEntry e = new ConfigEntry();
			// priority is the position in deviceItems, not in allDevices, so skipped nulls leave
			// no gaps.
			e.priority = deviceItems.size();
			if (deviceInfo.online)
				e.title = deviceInfo.name + "(" + getResources().getString(R.string.Information_Online) + ")";
			else
				e.title = deviceInfo.name + "(" + getResources().getString(R.string.Information_Offline) + ")";
			deviceItems.add(e);

			// Only on the first build, the entry whose address equals the saved launch device is
			// preselected; if none matches, -1 is used.
			if (firstBuild && deviceInfo.address.equals(AppConfig.launchDevice))
				selectedIndex = deviceItems.size() - 1;
		}

		if (firstBuild) {
			deviceSpinner.setValues(deviceItems);
			// Accepts -1 up to the last group entry, so a saved index that points past the list is
			// not selected.
			if (AppConfig.launchFavGroup >= -1 && AppConfig.launchFavGroup < favGroupItems.size()) {
				favGroupSpinner.selectByValue(AppConfig.launchFavGroup);
			}
			deviceSpinner.selectByValue(selectedIndex);
		} else {
			if (deviceSpinner != null)
				deviceSpinner.notifyItemsChanged(deviceItems);
		}

		// Without devices, both spinners and the last-preview row are disabled and the launch mode
		// is forced to "none". With devices, the last-preview tag is reset to 0 before the switch
		// below marks it.
		if (AppConfig.deviceManager.getDeviceList().size() <= 0)
			setLaunchSetItemsClickbale(false);
		else
			setLaunchSetItemsClickbale(true);

		// Highlights the saved mode. The group mode is highlighted only if a group index is saved,
		// and the device mode only if the device spinner holds a selection.
		switch (AppConfig.launchSetIndex) {
		case 0:
			if (previewNoneLabel != null) {
				clearSelections();
				previewNoneLabel.setTextColor(getResources().getColor(R.color.common_button_click));
				previewNoneLabel.setTag(Boolean.valueOf(true));
			}
			break;

		case 1:
			if (favGroupSpinner != null && AppConfig.launchFavGroup != -1) {
				clearSelections();
				favGroupSpinner.setLabelHighlight(true);
				favGroupSpinner.setTag(Boolean.valueOf(true));
			}
			break;

		case 2:
			if (deviceSpinner != null && deviceSpinner.getSelectedValue() != -1) {
				clearSelections();
				deviceSpinner.setLabelHighlight(true);
				deviceSpinner.setTag(Boolean.valueOf(true));
			}
			break;

		case 3:
			if (lastPreviewLabel != null) {
				clearSelections();
				lastPreviewLabel.setTextColor(getResources().getColor(R.color.common_button_click));
				lastPreviewLabel.setTag(Integer.valueOf(1));
			}
			break;

		default:
			break;
		}

		// Set before the push, so a back press pops this page and stateAnimListener stores the
		// choice.
		pageState = 4;
		pushView(contentLayer, launchSetLayer);
		pushAnimation.setAnimationListener(null);
	}

	/**
	 * Enabling restores the clickable look and sets the last-preview tag to 0. Disabling sets that
	 * tag to -1, which the click handler and stateAnimListener skip, and switches the launch mode
	 * to "none".
	 */
	public void setLaunchSetItemsClickbale(boolean enabled) {
		launchSetEnabled = enabled;

		if (enabled) {
			favGroupSpinner.setViewClickable(true);
			deviceSpinner.setViewClickable(true);
			lastPreviewLayer.setBackgroundResource(R.drawable.cfg_btn_click);
			lastPreviewLabel.setTextColor(getResources().getColor(R.color.common_text));
			lastPreviewLabel.setTag(Integer.valueOf(0));
		} else {
			favGroupSpinner.setViewClickable(false);
			deviceSpinner.setViewClickable(false);
			lastPreviewLayer.setBackgroundResource(R.drawable.background_whitebox_for_launchset);
			lastPreviewLabel.setTextColor(getResources().getColor(R.color.common_text_right));
			lastPreviewLabel.setTag(Integer.valueOf(-1));
			AppConfig.launchSetIndex = 0;
		}
	}

	/**
	 * Builds the create page once and pushes it over parent. When pageState is 6 (coming from a
	 * clear), stateAnimListener sets pageState to 1 after the push; otherwise it is set to 1
	 * immediately and no listener runs.
	 */
	public void showCreateGesture(ViewGroup parent) {
		if (createGestureLayer == null) {
			int sideMargin = Dimens.gestureSideMargin * AppConfig.screenWidth / 640;
			int iconWidth = Dimens.gesturePadSize * AppConfig.screenHeight / 1136;
			// The icon is taller than it is wide by 20/1136 of the screen height; for example,
			// 1920 * 20 / 1136 = 33 pixels.
			int iconHeight = iconWidth + AppConfig.screenHeight * 20 / 1136;
			int iconTop = AppConfig.screenHeight * 128 / 1136;
			int buttonHeight = Dimens.buttonHeight * AppConfig.screenHeight / 1136;
			int buttonMargin = Dimens.buttonMargin * AppConfig.screenWidth / 640;
			int buttonBottom = AppConfig.screenHeight * 160 / 1136;

			createGestureLayer = new AbsoluteLayout(getContext());
			createGestureLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
			createGestureLayer.setBackgroundColor(getContext().getResources().getColor(
					R.color.common_background_single));
			createGestureLayer.setOnTouchListener(touchListener);

			TextView createTitleLabel = addTextView(getContext(), createGestureLayer,
					getResources().getString(R.string.Local_GesturePsw_Lock), contentWidth, titleBarHeight,
					0, 0, 1);
			createTitleLabel.setTextColor(getResources().getColor(R.color.common_title_text));
			createTitleLabel.setGravity(centerGravity);
			createTitleLabel.setTextSize(AppConfig.titleTextSize);
			createTitleLabel.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

			AbsoluteLayout createReturnLayer = addLayout(getContext(), createGestureLayer,
					gapSize * 2 + buttonSize, titleBarHeight,
					0, 0);
			createReturnLayer.setId(4105);
			createReturnLayer.setOnClickListener(settingsClickListener);

			addTextView(getContext(), createReturnLayer, "",
					buttonSize, buttonSize,
					gapSize, (titleBarHeight - buttonSize) / 2, 1)
					.setBackgroundResource(R.drawable.returnbtn_white);

			int y = iconTop + titleBarHeight;
			TextView iconLabel = addTextView(getContext(), createGestureLayer, "",
					iconWidth, iconHeight,
					(AppConfig.screenWidth - iconWidth) / 2, y, 1);
			iconLabel.setBackgroundResource(R.drawable.creategesture);
			iconLabel.setGravity(centerGravity);

			y += iconHeight;
			// The label fills the height between the bottom of the icon and the top of the button.
			TextView createLabel = addTextView(getContext(), createGestureLayer,
					getResources().getString(R.string.Local_GesturePsw_Action), AppConfig.screenWidth - sideMargin * 2,
					AppConfig.screenHeight - y - buttonBottom - buttonHeight,
					gapSize, y, 1);
			createLabel.setTextColor(getResources().getColor(R.color.common_text));
			createLabel.setTextSize(AppConfig.normalTextSize);
			createLabel.setGravity(centerGravity);

			// The button's bottom edge sits 160/1136 of the screen height above the bottom of the
			// screen.
			int buttonY = AppConfig.screenHeight - buttonBottom - buttonHeight;
			ButtonView createButton = addButton(getContext(), createGestureLayer,
					getResources().getColor(R.color.login_button_stroke),
					getResources().getColor(R.color.login_button), buttonHeight / 2,
					getContext().getResources().getString(R.string.Local_Create_GesturePsw),
					getResources().getColor(R.color.login_button_text), AppConfig.buttonTextSize,
					contentWidth - buttonMargin * 2, buttonHeight, buttonMargin, buttonY);
			createButton.setId(4108);
			createButton.setOnClickListener(settingsClickListener);

			addView(createGestureLayer);
		}

		if (pageState == 6) {
			pushView(parent, createGestureLayer);
			pushAnimation.setAnimationListener(stateAnimListener);
		} else {
			pageState = 1;
			pushView(parent, createGestureLayer);
			pushAnimation.setAnimationListener(null);
		}
	}

	/**
	 * One drawing page serves both creating and changing a password; only the title differs.
	 * Change mode sets pageState 7, which stateAnimListener turns into 5 when the push ends.
	 * Create mode sets 2 at once.
	 */
	void showGestureSetup(ViewGroup parent, boolean doCreate) {
		if (verifyGestureLayer == null) {
			int padSize = Dimens.gesturePadSize * AppConfig.screenHeight / 1136;
			int hintTop = AppConfig.screenHeight * 20 / 1136;
			int hintHeight = AppConfig.screenHeight * 270 / 1136;

			verifyGestureLayer = new AbsoluteLayout(getContext());
			verifyGestureLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
			verifyGestureLayer.setBackgroundColor(getResources().getColor(R.color.common_background_single));
			verifyGestureLayer.setOnTouchListener(touchListener);

			gestureTitleLabel = addTextView(getContext(), verifyGestureLayer,
					"", contentWidth, titleBarHeight,
					0, 0, 1);
			gestureTitleLabel.setTextColor(getResources().getColor(R.color.common_title_text));
			gestureTitleLabel.setGravity(centerGravity);
			gestureTitleLabel.setTextSize(AppConfig.titleTextSize);
			gestureTitleLabel.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

			AbsoluteLayout returnLayer = addLayout(getContext(), verifyGestureLayer,
					gapSize * 2 + buttonSize, titleBarHeight,
					0, 0);
			returnLayer.setId(4105);
			returnLayer.setOnClickListener(settingsClickListener);
			addTextView(getContext(), returnLayer, "", buttonSize, buttonSize, gapSize, (titleBarHeight - buttonSize) / 2, 1)
					.setBackgroundResource(R.drawable.returnbtn_white);

			int y = hintTop + titleBarHeight;
			gestureHintLabel = addTextView(getContext(), verifyGestureLayer,
					getResources().getString(R.string.Local_GesturePsw_Unlock), AppConfig.screenWidth - gapSize, hintHeight,
					gapSize / 2, y, 1);
			gestureHintLabel.setTextColor(getResources().getColor(R.color.common_text));
			gestureHintLabel.setTextSize(AppConfig.hintTextSize);
			gestureHintLabel.setGravity(centerGravity);

			gesturePad = new GesturePassWordView(getContext(), this);
			gesturePad.setLayoutParams(new AbsoluteLayout.LayoutParams(
					padSize, padSize,
					(AppConfig.screenWidth - padSize) / 2, y + hintHeight));
			gesturePad.initView();
			verifyGestureLayer.addView(gesturePad);

			gesturePad.setOnCompleteListener(new GesturePassWordView.OnCompleteListener() {
				@Override
				public void onComplete(String passwdcode) {
					// The pad is cleared after every drawing, so each attempt starts empty.
					gesturePad.reset();
					// Two steps: the first drawing is stored, and the second must match it
					// exactly.
					if (firstGesture.equals("")) {
						// first drawing, ask for confirmation
						firstGesture = passwdcode;
						gestureHintLabel.setText(getResources().getString(R.string.Local_Confirm_GesturePsw));
						gestureHintLabel.setTextColor(getResources().getColor(R.color.common_text));
					} else if (passwdcode.equals(firstGesture)) {
						showToast(getContext(), getResources().getString(R.string.Local_GesturePsw_Set_Succ));

						// Only the encoded form is stored, and gesturePsw is set so the
						// lock takes effect.
						String keys = new GesturePasswordEncoder().encode(passwdcode, "");
						AppConfig.deviceManager.saveGesturePassword(keys);
						AppConfig.gesturePsw = true;
						AppConfig.deviceManager.saveLocalConfig();

						// pageState is 2 or 5 here. showChangeGesture therefore pushes (2) or pops
						// (5) with stateAnimListener, whose end clears the drawing and sets
						// pageState 3.
						firstGesture = "";
						showChangeGesture(verifyGestureLayer);
					} else {
						// On a mismatch the first drawing is kept, so the next attempt is compared
						// against it again.
						gestureHintLabel.setText(getResources().getString(R.string.Local_GesturePsw_Failed));
						gestureHintLabel.setTextColor(getResources().getColor(R.color.gesture_circle_error));
						gesturePad.showErrorState();
					}
				}

				@Override
				public void onGestureStart() {
					// The hint shows which of the two steps the user is on.
					if (firstGesture.equals(""))
						gestureHintLabel.setText(getResources().getString(R.string.Local_GesturePsw_Unlock));
					else
						gestureHintLabel.setText(getResources().getString(R.string.Local_Confirm_GesturePsw));

					gestureHintLabel.setTextColor(getResources().getColor(R.color.common_text));
				}

				@Override
				public void onGestureEnd() {
				}
			});

			addView(verifyGestureLayer);
		}

		String title;
		if (doCreate)
			title = getResources().getString(R.string.Local_Create_GesturePsw);
		else
			title = getResources().getString(R.string.Local_Change_GesturePsw);
		gestureTitleLabel.setText(title);
		pushView(parent, verifyGestureLayer);
		if (!doCreate) {
			pageState = 7;
			pushAnimation.setAnimationListener(stateAnimListener);
		} else {
			pageState = 2;
			pushAnimation.setAnimationListener(null);
		}

		// Reset on every opening, which clears an error left from an earlier visit.
		gestureHintLabel.setText(getResources().getString(R.string.Local_GesturePsw_Unlock));
		gestureHintLabel.setTextColor(getResources().getColor(R.color.common_text));
	}

	/**
	 * Page with a "change" row and a "clear" row. From state 5 it is popped back to; after a
	 * creation started from the create page (state 2) it is pushed with stateAnimListener;
	 * otherwise it is pushed with pageState set to 3 at once.
	 */
	void showChangeGesture(ViewGroup parent) {
		if (changeGestureLayer == null) {
			changeGestureLayer = new AbsoluteLayout(getContext());
			changeGestureLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight,
					0, 0));
			changeGestureLayer.setBackgroundColor(getResources().getColor(R.color.common_background));
			changeGestureLayer.setOnTouchListener(touchListener);

			TextView chagengeTitleLabel = addTextView(getContext(), changeGestureLayer,
					getResources().getString(R.string.Local_GesturePsw_Lock), contentWidth, titleBarHeight,
					0, 0, 1);
			chagengeTitleLabel.setTextColor(getResources().getColor(R.color.common_title_text));
			chagengeTitleLabel.setGravity(centerGravity);
			chagengeTitleLabel.setTextSize(AppConfig.titleTextSize);
			chagengeTitleLabel.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

			AbsoluteLayout changeReturnLayer = addLayout(getContext(), changeGestureLayer,
					gapSize * 2 + buttonSize, titleBarHeight,
					0, 0);
			changeReturnLayer.setId(4105);
			changeReturnLayer.setOnClickListener(settingsClickListener);

			addTextView(getContext(), changeReturnLayer,
					"", buttonSize, buttonSize,
					gapSize, (titleBarHeight - buttonSize) / 2, 1)
					.setBackgroundResource(R.drawable.returnbtn_white);

			// The panel holds two rows with a divider between them.
			AbsoluteLayout panelLayer = addLayout(getContext(), changeGestureLayer,
					AppConfig.screenWidth, dividerHeight + rowHeight * 2,
					0, gapSize / 2 + titleBarHeight);
			panelLayer.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

			AbsoluteLayout changeGestureButtonLayer = addLayout(getContext(), panelLayer,
					AppConfig.screenWidth, rowHeight,
					0, 0);
			changeGestureButtonLayer.setBackgroundResource(R.drawable.cfg_btn_click);
			changeGestureButtonLayer.setId(4110);
			changeGestureButtonLayer.setOnClickListener(settingsClickListener);

			TextView createLabel = addTextView(getContext(), changeGestureButtonLayer,
					getResources().getString(R.string.Local_Change_GesturePsw),
					AppConfig.screenWidth - gapSize * 2 - iconSize, rowHeight,
					gapSize, 0, 1);
			createLabel.setGravity(Gravity.LEFT | Gravity.CENTER);
			createLabel.setTextColor(getResources().getColor(R.color.common_text));
			createLabel.setTextSize(AppConfig.normalTextSize);

			TextView iconLabel = addTextView(getContext(), changeGestureButtonLayer,
					"", iconSize, iconSize,
					AppConfig.screenWidth - gapSize - iconSize, (rowHeight - iconSize) / 2, 1);
			iconLabel.setGravity(centerGravity);
			iconLabel.setBackgroundResource(R.drawable.arrow_right);

			createLabel = addTextView(getContext(), panelLayer,
					"", AppConfig.screenWidth, dividerHeight,
					0, rowHeight, 1);
			createLabel.setGravity(centerGravity);
			createLabel.setBackgroundColor(getResources().getColor(R.color.common_line));

			AbsoluteLayout clearGestureButtonLayer = addLayout(getContext(), panelLayer,
					AppConfig.screenWidth, rowHeight,
					0, dividerHeight + rowHeight);
			clearGestureButtonLayer.setBackgroundResource(R.drawable.cfg_btn_click);
			clearGestureButtonLayer.setId(4109);
			clearGestureButtonLayer.setOnClickListener(settingsClickListener);

			createLabel = addTextView(getContext(), clearGestureButtonLayer,
					getResources().getString(R.string.Local_Clear_GesturePsw),
					AppConfig.screenWidth - gapSize * 2 - iconSize, rowHeight,
					gapSize, 0, 1);
			createLabel.setGravity(Gravity.LEFT | Gravity.CENTER);
			createLabel.setTextColor(getResources().getColor(R.color.common_text));
			createLabel.setTextSize(AppConfig.normalTextSize);

			iconLabel = addTextView(getContext(), clearGestureButtonLayer, "",
					iconSize, iconSize,
					AppConfig.screenWidth - gapSize - iconSize, (rowHeight - iconSize) / 2, 1);
			iconLabel.setGravity(centerGravity);
			iconLabel.setBackgroundResource(R.drawable.arrow_right);

			addView(changeGestureLayer);
		}

		if (pageState == 5) {
			popView(changeGestureLayer, parent);
			popAnimation.setAnimationListener(stateAnimListener);
		} else if (pageState == 2) {
			pushView(parent, changeGestureLayer);
			pushAnimation.setAnimationListener(stateAnimListener);
		} else {
			pushView(parent, changeGestureLayer);
			pageState = 3;
			pushAnimation.setAnimationListener(null);
		}
	}

	void refreshSwitches() {
		// When a saved config loads, the AppConfig values are copied into the switches; otherwise
		// resetDefaults fills them in.
		if (AppConfig.deviceManager.loadLocalConfig()) {
			boolean recycle = AppConfig.recordRecycle;
			int autoConnectResource = R.drawable.switch_open;
			if (recycle) {
				recycleSwitch.setTag(Boolean.valueOf(true));
				recycleSwitch.setBackgroundResource(R.drawable.switch_open);
			} else {
				recycleSwitch.setTag(Boolean.valueOf(false));
				recycleSwitch.setBackgroundResource(R.drawable.switch_close);
			}

			boolean audioEnabled = AppConfig.audioAlarm;
			boolean autoSaveEnabled = AppConfig.autoSync;

			// The count spinner is selectable only while segmented snapshots are off, matching the
			// 4102 click case.
			snapshotCountSpinner.selectByValue(AppConfig.screenShotNumber);
			if (AppConfig.segmentationShot) {
				snapSwtich.setTag(Boolean.valueOf(true));
				snapSwtich.setBackgroundResource(R.drawable.switch_open);
				snapshotCountSpinner.setViewClickable(false);
			} else {
				snapSwtich.setTag(Boolean.valueOf(false));
				snapSwtich.setBackgroundResource(R.drawable.switch_close);
				snapshotCountSpinner.setViewClickable(true);
			}

			osdSwitch.setTag(Boolean.valueOf(AppConfig.osd));
			osdSwitch.setBackgroundResource(AppConfig.osd ? R.drawable.switch_open
					: R.drawable.switch_close);

			ptzDirectionSwitch.setTag(Boolean.valueOf(AppConfig.ptzDirection));
			ptzDirectionSwitch.setBackgroundResource(AppConfig.ptzDirection ? R.drawable.switch_open
					: R.drawable.switch_close);

			gestureOftenSwitch.setTag(Boolean.valueOf(AppConfig.ptzGesture));
			gestureOftenSwitch.setBackgroundResource(AppConfig.ptzGesture ? R.drawable.switch_open
					: R.drawable.switch_close);

			autoConnectSwitch.setTag(Boolean.valueOf(AppConfig.autoConnect));

			// too many devices: the switch is shown in its disabled look
			boolean overLimit = AppConfig.deviceManager.getDeviceList().size() > AppConfig.autoConnectMaxDevices;
			// Four looks: on, on but disabled when over the limit, off, and off but disabled when
			// over the limit.
			if (AppConfig.autoConnect) {
				if (overLimit) {
					autoConnectResource = R.drawable.switch_on_disabled;
				}
			} else {
				autoConnectResource = overLimit ? R.drawable.switchbtndisableleft : R.drawable.switch_close;
			}
			autoConnectSwitch.setBackgroundResource(autoConnectResource);

			// With no devices, the launch mode falls back to "none" before the label is chosen.
			if (AppConfig.deviceManager.getDeviceList().size() <= 0) {
				AppConfig.launchSetIndex = 0;
			}

			switch (AppConfig.launchSetIndex) {
			case 0:
				launchStatusLabel.setText(getContext().getString(R.string.Local_Null));
				break;
			case 1:
				launchStatusLabel.setText(getContext().getString(R.string.Local_Preview_FavGroup));
				break;
			case 2:
				// A saved device that can no longer be found has its address cleared, but the
				// label still shows the device mode.
				if (AppConfig.deviceManager.findDevice(AppConfig.launchDevice, true) == null) {
					AppConfig.launchDevice = "";
				}
				launchStatusLabel.setText(getContext().getString(R.string.Local_Preview_Device));
				break;
			case 3:
				launchStatusLabel.setText(getContext().getString(R.string.Local_Last_Preview_CHs));
				break;
			default:
				break;
			}
		} else {
			resetDefaults();
		}
	}

	/**
	 * Copies every widget value into AppConfig and persists it. It returns false without
	 * persisting when auto connect is being switched off, because the warning dialog decides that.
	 * The fields copied before that point have already been written to AppConfig by then.
	 */
	public boolean saveSettings() {
		// Must run before pushSound is overwritten below, because it compares the spinner with the
		// old pushSound.
		applyNotifyChange();

		AppConfig.reservedSize = reserveSpaceSpinner != null ? reserveSpaceSpinner.getSelectedValue() : 50;
		AppConfig.recordRecycle = (Boolean) recycleSwitch.getTag();
		AppConfig.screenShotNumber = snapshotCountSpinner.getSelectedValue();
		AppConfig.segmentationShot = (Boolean) snapSwtich.getTag();
		AppConfig.orientation = (Boolean) orientationSwitch.getTag();
		AppConfig.prePlaybackTime = delaySpinner.getSelectedValue();
		AppConfig.pushSound = notifySpinner.getSelectedValue() == 0 ? "" : AppConfig.defaultNotifySound;
		AppConfig.osd = (Boolean) osdSwitch.getTag();
		AppConfig.ptzDirection = (Boolean) ptzDirectionSwitch.getTag();
		AppConfig.ptzGesture = (Boolean) gestureOftenSwitch.getTag();

		boolean autoConnect = (Boolean) autoConnectSwitch.getTag();
		// Only a change matters. Switching on is committed directly and asks for a reconnect on
		// return.
		if (autoConnect != AppConfig.autoConnect) {
			if (!autoConnect) {
				// turning auto connect off needs the user's confirmation first
				showAutoConnectWarning();
				return false;
			}
			needReconnect = true;
			AppConfig.autoConnect = true;
		}

		// gesturePsw is recomputed from the stored password, so it matches any set or clear done
		// on the gesture pages.
		String password = AppConfig.deviceManager.loadGesturePassword();
		if (password != null && !password.equals(""))
			AppConfig.gesturePsw = true;
		else
			AppConfig.gesturePsw = false;

		AppConfig.deviceManager.saveLocalConfig();
		return true;
	}

	/**
	 * Unmarks all four launch options. It is skipped while the items are disabled, so the -1 tag
	 * on lastPreviewLabel stays.
	 */
	public void clearSelections() {
		if (!launchSetEnabled)
			return;

		if (favGroupSpinner != null) {
			favGroupSpinner.setLabelHighlight(false);
			favGroupSpinner.setTag(Boolean.valueOf(false));
		}

		if (deviceSpinner != null) {
			deviceSpinner.setLabelHighlight(false);
			deviceSpinner.setTag(Boolean.valueOf(false));
		}

		if (previewNoneLabel != null) {
			previewNoneLabel.setTextColor(getResources().getColor(R.color.common_text));
			previewNoneLabel.setTag(Boolean.valueOf(false));
		}

		if (lastPreviewLabel != null) {
			lastPreviewLabel.setTextColor(getResources().getColor(R.color.common_text));
			lastPreviewLabel.setTag(Integer.valueOf(0));
		}
	}

	@Override
	public void onDialogConfirm(int id) {
		super.onDialogConfirm(id);

		// 4109 is the clear-password confirmation. The password is emptied and persisted, the
		// gesture session is reset, and the create page is pushed with pageState 6, so that
		// stateAnimListener sets it to 1 after the push.
		if (id == 4109) {
			AppConfig.deviceManager.saveGesturePassword("");
			AppConfig.gesturePsw = false;
			AppConfig.deviceManager.saveLocalConfig();

			showToast(getContext(), getResources().getString(R.string.Local_Clear_Getsture_Succ));
			GestureSessionManager.getInstance().reset();

			pageState = 6;
			showCreateGesture(changeGestureLayer);
		}
	}

	/**
	 * Ignored when the check fails. On a pass, states 2, 3 and 5 open the create page over the
	 * change page, state 0 refreshes the list, and other states do nothing.
	 */
	public void onGestureCheckResult(int result, boolean passed) {
		if (passed) {
			int state = pageState;
			if (state != 3 && state != 2 && state != 5) {
				if (state == 0) {
					buildSettingsPanel();
				}
			} else {
				showCreateGesture(changeGestureLayer);
			}
		}
	}

	@Override
	public void onViewHidden() {
		// Closes any open spinner or overlay popup when the view is hidden.
		super.onViewHidden();
		hideSpinners();
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onItemSelected(DialogSpinner spinner, BaseAdapter adapter, int position, int buttonId) {
		// 4096 is the notify spinner, which needs no launch handling. Picking a group or device
		// makes that option the single selected launch option.
		if (buttonId != 4096) {
			switch (buttonId) {
			case 4115:
				clearSelections();
				favGroupSpinner.setLabelHighlight(true);
				favGroupSpinner.setTag(Boolean.valueOf(true));
				break;

			case 4116:
				clearSelections();
				deviceSpinner.setLabelHighlight(true);
				deviceSpinner.setTag(Boolean.valueOf(true));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reselects a spinner only when it holds a valid value. The group check uses the saved
	 * launchFavGroup, not the spinner.
	 */
	@Override
	public void onSelectionDone(int buttonId) {
		if (!launchSetEnabled)
			return;

		switch (buttonId) {
		case 4115:
			if (AppConfig.launchFavGroup != -1) {
				clearSelections();
				favGroupSpinner.setLabelHighlight(true);
				favGroupSpinner.setTag(Boolean.valueOf(true));
			}
			break;

		case 4116:
			if (deviceSpinner.getSelectedValue() != -1) {
				clearSelections();
				deviceSpinner.setLabelHighlight(true);
				deviceSpinner.setTag(Boolean.valueOf(true));
			}
			break;

		default:
			break;
		}
	}

	// online devices first, each part ordered by name
	public void sortDevices() {
		// Does nothing until the launch page has loaded allDevices.
		if (allDevices == null)
			return;

		if (onlineDevices == null) {
			onlineDevices = new ArrayList<DeviceInfo>();
			offlineDevices = new ArrayList<DeviceInfo>();
		} else {
			onlineDevices.clear();
			offlineDevices.clear();
		}

		for (int i = 0; i < allDevices.size(); i++) {
			DeviceInfo device = allDevices.get(i);
			if (device.online)
				onlineDevices.add(device);
			else
				offlineDevices.add(device);
		}

		// sortByName returns the same list object reordered; the reassignment keeps the fields
		// pointing at that result.
		onlineDevices = sortByName(onlineDevices);
		offlineDevices = sortByName(offlineDevices);
		// allDevices is refilled in place, so the launch page's later loop sees the new order.
		allDevices.clear();
		allDevices.addAll(onlineDevices);
		allDevices.addAll(offlineDevices);
	}

	/**
	 * Lists of size 0 or 1 are returned unchanged. Otherwise the names are sorted
	 * case-insensitively, and for each sorted name the device with that exact name is written into
	 * that slot. For example, "b", "A", "c" become "A", "b", "c".
	 */
	public ArrayList<DeviceInfo> sortByName(ArrayList<DeviceInfo> arrayList) {
		if (arrayList != null && arrayList.size() > 1) {
			if (sortBuffer == null)
				sortBuffer = new ArrayList<DeviceInfo>();
			else
				sortBuffer.clear();

			String[] names = new String[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				names[i] = arrayList.get(i).name;
			}
			Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);

			// Works from a copy, because arrayList is overwritten slot by slot while devices are
			// still being looked up.
			sortBuffer.addAll(arrayList);

			for (int j = 0; j < names.length; j++) {
				for (int k = 0; k < sortBuffer.size(); k++) {
					DeviceInfo device = sortBuffer.get(k);
					if (device.name.equals(names[j])) {
						arrayList.set(j, device);
					}
				}
			}
		}
		return arrayList;
	}

	private void handleBack() {
		// Ignored while an animation has blocked clicks.
		if (!mainActivity.allowClick)
			return;

		if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
			popView(contentLayer, overlayView);
			popAnimation.setAnimationListener(stateAnimListener);
			return;
		}

		// Pops the page in front back to the one beneath: create page (1) and change page (3) to
		// the list, drawing page (2) to the create page, drawing page (5) to the change page, and
		// launch page (4) to the list. States 6 and 7 do nothing, and state 0 leaves the screen.
		int state = pageState;
		if (state == 0) {
			exitLocalConfig();
		} else if (state == 1) {
			popView(contentLayer, createGestureLayer);
			popAnimation.setAnimationListener(stateAnimListener);
		} else if (state == 2) {
			if (createGestureLayer != null) {
				popView(createGestureLayer, verifyGestureLayer);
				popAnimation.setAnimationListener(stateAnimListener);
			}
		} else if (state == 5) {
			if (changeGestureLayer != null) {
				popView(changeGestureLayer, verifyGestureLayer);
				popAnimation.setAnimationListener(stateAnimListener);
			}
		} else if (state == 3) {
			popView(contentLayer, changeGestureLayer);
			popAnimation.setAnimationListener(stateAnimListener);
		} else if (state == 4) {
			popView(contentLayer, launchSetLayer);
			popAnimation.setAnimationListener(stateAnimListener);
		}
	}

	private void exitLocalConfig() {
		// Stops when saveSettings returns false, which happens while the auto-connect warning is
		// pending. Both of that dialog's buttons call this method again after making the values
		// agree.
		if (!saveSettings())
			return;

		// Embedded views close at once. Otherwise the right-out animation plays, and its end posts
		// DELANY_RETURN.
		if (isEmbedded) {
			if (mainActivity != null)
				mainActivity.closeSubView();
		} else {
			if (exitAnimation == null)
				exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);

			if (returnAnimListener == null)
				returnAnimListener = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						mainActivity.allowClick = false;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The view switch is done through the handler, so it runs after this
						// animation callback has returned.
						handler.sendEmptyMessage(DELANY_RETURN);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				};
			exitAnimation.setAnimationListener(returnAnimListener);
			startAnimation(exitAnimation);
		}
	}

	private void applyNotifyChange() {
		// The saved state is 1 when pushSound is non-empty. If the spinner differs and the view is
		// not embedded, the activity is asked to apply the new sound. For example, pushSound ""
		// and spinner 1 lead to setNotifySound with the default sound.
		if (!isEmbedded && (!AppConfig.pushSound.equals("") ? 1 : 0) != notifySpinner.getSelectedValue()) {
			if (mainActivity != null) {
				mainActivity.setNotifySound(notifySpinner.getSelectedValue() == 0 ? "" : AppConfig.defaultNotifySound);
			}
			notifySpinner.dismissPopup();
		}
	}

	/**
	 * Cancels both the timer and the task and nulls them, so repeated calls do nothing.
	 */
	private void cancelTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}

	private void handleMessage2(Message msg) {
		// On timeout the spinner goes back to the saved sound state, the input dialog closes and a
		// toast reports the timeout.
		if (msg.what == TIMEOUT_MSG_WHAT) {
			notifySpinner.selectByValue(AppConfig.pushSound.equals("") ? 0 : 1);

			messageDialog.dismissInput();
			showToast(appContext, getResources().getString(R.string.LocalConfigure_Modify_Notify_Timeout));
		} else if (msg.what == DELANY_RETURN && mainActivity != null) {
			if (needReconnect)
				mainActivity.startAutoConnect();

			mainActivity.switchView("", 2);
			mainActivity.allowClick = true;
		}
	}

	public void onNotifyResult(int result) {
		// The timer is cancelled first, so the timeout task does not fire after a result has
		// arrived.
		cancelTimeout();

		// A false flag drops this one result and rearms the flag.
		if (!ignoreNextResult) {
			ignoreNextResult = true;
			return;
		}
		ignoreNextResult = true;

		String msgString;

		// A non-zero result means failure: the spinner is set back to the saved sound state.
		if (result != 0) {
			notifySpinner.selectByValue(AppConfig.pushSound.equals("") ? 0 : 1);
			msgString = getResources().getString(R.string.LocalConfigure_Modify_Notify_Failed);
		} else {
			AppConfig.pushSound = notifySpinner.getSelectedValue() == 0 ? "" : AppConfig.defaultNotifySound;
			msgString = getResources().getString(R.string.LocalConfigure_Modify_Notify_Success);

			// pushSound was just updated, so applyNotifyChange inside saveSettings sees no
			// difference and sends no second request.
			saveSettings();
		}

		messageDialog.dismissInput();
		showToast(appContext, msgString);
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {
		super.onConfigChanged(newConfig);

		// Only a switch to landscape re-lays out the view, and layoutSettings itself returns
		// unless the landscape setting is on.
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			layoutSettings(true);
	}

	// one-time hint layer shown over the settings list
	private void showInstantTip() {
		if (AppConfig.landscapeMode)
			return;
		if (AppConfig.isSimpleMode())
			return;
		if (isEmbedded)
			return;

		// Reads the "Instant_local" flag from the app's preferences file; it holds "true" once the
		// tip has been dismissed.
		String shown = getContext()
				.getSharedPreferences(getResources().getString(R.string.app_name) + AppConfig.prefsSuffix, 0)
				.getString("Instant_local", "");
		if (shown != null && shown.equals("true"))
			return;

		int row = Dimens.tipLineHeight * AppConfig.screenHeight / 1136;
		int buttonWidth = contentWidth * 2 / 5;

		instantTipLayer = addLayout(getContext(), contentLayer,
				contentWidth, contentHeight,
				0, 0);
		instantTipLayer.setBackgroundResource(R.drawable.instant_listener_localcfg);

		// An empty click listener makes the tip layer take taps, so the list beneath does not
		// react.
		instantTipLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		TextView tipLabel = addTextView(getContext(), instantTipLayer, "",
				(int) (contentWidth * 0.75), row * 3,
				gapSize, (int) (titleBarHeight * 4.1), 1);
		tipLabel.setTextSize(AppConfig.normalTextSize);
		tipLabel.setText(getResources().getString(R.string.LocalConfig_Notify_ConfigItem));
		tipLabel.setGravity(Gravity.TOP | Gravity.LEFT);

		// The button is two fifths of the width, centred, one title height tall and two title
		// heights above the bottom. With contentWidth 1080 it is 432 wide at x 324.
		Button knowButton = addButton(getContext(), instantTipLayer,
				getResources().getString(R.string.Instant_Konw),
				buttonWidth, titleBarHeight,
				(contentWidth - buttonWidth) / 2, contentHeight - titleBarHeight * 2, 1);
		knowButton.setGravity(centerGravity);
		knowButton.setTextColor(-1);
		knowButton.setTextSize(AppConfig.hintTextSize);
		knowButton.setBackgroundResource(R.drawable.background_whitecolorbox_click);

		knowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (instantTipLayer != null)
					instantTipLayer.setVisibility(View.INVISIBLE);
				saveInstantTipShown();
			}
		});
	}

	private void saveInstantTipShown() {
		// Writes the dismissal flag; commit writes synchronously, so the tip stays hidden on the
		// next opening.
		SharedPreferences.Editor editor = getContext().getSharedPreferences(
				getResources().getString(R.string.app_name) + AppConfig.prefsSuffix, 0).edit();
		editor.putString("Instant_local", "true");
		editor.commit();
	}

	public void hideSpinners() {
		// Closes every spinner popup that exists, plus the overlay's popups when the overlay is
		// visible.
		if (reserveSpaceSpinner != null)
			reserveSpaceSpinner.dismissPopup();

		if (snapshotCountSpinner != null)
			snapshotCountSpinner.dismissPopup();

		if (spareSpinner != null)
			spareSpinner.dismissPopup();

		if (favGroupSpinner != null)
			favGroupSpinner.dismissPopup();

		if (deviceSpinner != null)
			deviceSpinner.dismissPopup();

		if (delaySpinner != null)
			delaySpinner.dismissPopup();

		if (notifySpinner != null)
			notifySpinner.dismissPopup();

		if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
			overlayView.hidePopups();
		}
	}

	@Override
	public boolean isTipShowing() {
		// True only while the tip layer exists and is visible.
		return instantTipLayer != null && instantTipLayer.getVisibility() == View.VISIBLE;
	}

	private void showAutoConnectWarning() {
		// The dialog is 5/6 of the width and 492/1136 of the height, for example 900 x 831 on a
		// 1080 x 1920 screen. In landscape (orientation 2) the two axes are swapped.
		int width = AppConfig.screenWidth * 5 / 6;
		int height = AppConfig.screenHeight * 492 / 1136;

		if (appContext.getResources().getConfiguration().orientation == 2) {
			width = AppConfig.screenHeight * 5 / 6;
			height = AppConfig.screenWidth * 492 / 1136;
		}
		new ConfirmDialogView(appContext, mainActivity).showDialog(new ConfirmDialogView.ConfirmListener() {
			@Override
			public void onCancel() {
				// Cancel restores the switch tag to the saved value, so the next saveSettings sees
				// no change and the exit goes ahead.
				autoConnectSwitch.setTag(Boolean.valueOf(AppConfig.autoConnect));
				exitLocalConfig();
			}

			@Override
			public void onConfirm() {
				// Confirm stores the switch's off value and asks for a reconnect, so saveSettings
				// now sees matching values.
				needReconnect = true;
				AppConfig.autoConnect = (Boolean) autoConnectSwitch.getTag();
				exitLocalConfig();
			}
		}, width, height, getResources().getString(R.string.Local_Configure_AutoConnect_Close_Tips));
	}

	public void onItemClick(int parentCount) {
	}

	@Override
	public void release() {
		super.release();
	}
}
