/*
 * Builds and drives the live-view side panel: a tab bar naming the current device, a grid of that
 * device's channels, a slide-in list of online devices and an optional channel-name popup. Device
 * and channel state comes from AppConfig.deviceManager through reloadDevices, which keeps
 * deviceList and channelGroups index-aligned. rebuildVisibleList derives the padded
 * filteredDeviceList that the list adapter shares by reference, and updateChannelList marks which
 * channels of the titled device are playing or selected. Playback, window hit-testing and paging
 * are handed to the PlayerCallback. Login and connection events arriving through onConnectionEvent
 * become uiHandler messages, so view changes happen in its handleMessage. The constructor loads
 * devices, but no view exists until layoutViews runs, and most later methods need its views and
 * sizes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.UpDownListView;
import com.beldevo.skin.UICHTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.dvc.connect.R;

/**
 * Serves as the channel listener for the list adapter, popup and preview grid it creates, and as
 * the dialog callback for prompts raised through messageDialog; onDialogConfirm handles the same
 * action ids that are passed to showPromptIcon. The device on show is identified by the text of
 * currentChannelTitle, not by a stored index.
 */
public class DeviceChannelLayout extends BaseLayout implements ChannelListener, DialogCallback {
    private ImageView channelListButton;
    private ImageView prevChannelButton;
    private ImageView nextChannelButton;
    private FrameLayout addDeviceParent;
    private int iconSize;
    private int marginSize;
    /**
     * Row height used to work out how many rows fill the device list. It stays zero until
     * layoutViews or applyLayoutMode sets it, and rebuildVisibleList divides by it.
     */
    private int gridSize;
    /**
     * Stays null when setupOverlay runs for playback, so every use checks it first.
     */
    private ChannelListView channelListPopup;
    /**
     * View ids that clickListener compares against view.getId(); the handler message codes begin
     * at MSG_REFRESH, and the split warning has its own dialog action id.
     */
    final int MSG_ID_TOUCH_MENU = 4097;
    final int MSG_ID_TOUCH_PREVIEW = 4098;
    final int MSG_ID_OPEN_CHANNEL = 4099;
    final int MSG_ID_CLOSE_CHANNEL = 4100;
    final int MSG_ID_SPLIT_VIEW = 4101;
    final int MSG_ID_FULL_SCREEN = 4102;
    final int MSG_ID_ZOOM = 4104;
    final int MSG_ID_RECORD = 4105;
    final int MSG_ID_AUDIO = 4112;
    final int MSG_ID_TALK = 4114;
    final int MSG_ID_PTZ = 4115;
    final int MSG_ID_COLOR = 4116;
    final int MSG_ID_STREAM = 4117;
    final int MSG_ID_SNAPSHOT = 4118;
    final int MSG_ID_LIST_UP = 4119;
    final int MSG_ID_LIST_DOWN = 4120;
    final int MSG_ID_CHANNEL_TEXT = 4121;
    final int MSG_ID_DEVICE_LIST = 4122;
    final int MSG_ID_PLAYBACK_CHANNEL = 4123;
    final int MSG_ID_TURN_PREVIOUS = 4124;
    final int MSG_ID_TURN_NEXT = 4125;
    final int MSG_ID_CLOSE_DEVICE_LAYOUT = 4126;
    /**
     * Message codes for uiHandler; onConnectionEvent posts them from the thread that reports the
     * event.
     */
    final int MSG_REFRESH = 8193;
    final int MSG_LOGIN_START = 8194;
    final int MSG_CONNECTION_SUCCESS = 8195;
    final int MSG_LOGIN_TIMEOUT = 8196;
    final int MSG_LOGIN_FAILED = 8197;
    final int MSG_HIDE_PROGRESS = 8198;
    final int MSG_CONNECTION_BROKEN = 8199;
    final int MSG_DEVICE_REMOVED = 8200;
    /**
     * Action id passed with the split-count warning prompt and matched again in onDialogConfirm.
     */
    final int DIALOG_ID_WARNING = 32769;
    final int TITLE_TEXT_SIZE = 30;
    final int BUTTON_TEXT_SIZE = 24;
    final int ITEM_HEIGHT = 45;
    final int SMALL_TEXT_SIZE = 17;
    final int NORMAL_TEXT_SIZE = 21;
    final int TIP_TEXT_SIZE = 18;
    final int MARGIN_LEFT = 6;
    final int MARGIN_TOP = 6;
    final int MARGIN_RIGHT = 6;
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private int tabHeight = 0;
    private int gapSize = 0;
    private int cellPadding = 0;
    private int dividerSize = 0;
    private int deviceListHeight = 0;
    private int rowGap = 0;
    private int columnGap = 0;
    private int scrollOffset = 0;
    private int tabWidth = 0;
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;
    private AbsoluteLayout rootLayout = null;
    private AbsoluteLayout previewLayout = null;
    private AbsoluteLayout overlayLayout = null;
    private AbsoluteLayout bottomLayout = null;
    private AbsoluteLayout tabLayout = null;
    private AbsoluteLayout topLayout = null;
    private AbsoluteLayout listLayout = null;
    private AbsoluteLayout containerLayout = null;
    /**
     * Filled by reloadDevices with the non-null devices in deviceManager order; the list at the
     * same index in channelGroups holds that device's channel entries.
     */
    public ArrayList<DeviceInfo> deviceList = null;
    /**
     * Online devices flagged recent, at most one per address, each stored as a new object holding
     * only address and name.
     */
    public ArrayList<DeviceInfo> recentDeviceList = null;
    public ArrayList<DeviceInfo> selectedDeviceList = null;
    private ArrayList<ArrayList<DeviceInfo>> channelsByDevice = null;
    /**
     * One channel list per deviceList entry at the same index, each entry carrying the device
     * address and a channelNo counting from 1. updateChannelList writes the playing, selected and
     * isMatched flags into these shared objects.
     */
    private ArrayList<ArrayList<DeviceInfo>> channelGroups = null;
    private int currentSelectedIndex = -1;
    private TextView headerText = null;
    private TextView footerText = null;
    private TextView titleText = null;
    private Button selectAllButton = null;
    private Button deleteButton = null;
    private Button doneButton = null;
    private Button cancelButton = null;
    private ExpandableListView deviceExpandList = null;
    private EditText nameInput = null;
    private EditText addressInput = null;
    private EditText portInput = null;
    private EditText passwordInput = null;
    private PlayerCallback listener = null;
    private PlayerStateListener deviceDataListener = null;
    private int pendingIndex = -1;
    private int lastIndex = -1;
    private int pendingAction = 0;
    public int channelIndex = -1;
    private int lastDeviceIndex = -1;
    /**
     * Flipped on each throttled measure while currentSelectedIndex is 5 and a search is active;
     * cancelEdit runs on every second flip.
     */
    private boolean menuToggled = false;
    private boolean searchActive = false;
    private boolean touchUp = false;
    private InputMethodManager inputMethodManager = null;
    private Dialog popupDialog = null;
    private String searchText = "";
    private Dialog addDeviceDialog = null;
    private EditText inputText = null;
    private Dialog errorDialog = null;
    private int pendingCount = 0;
    public TextView tipText = null;
    private Button editButton = null;
    private Button refreshButton = null;
    private Button loginButton = null;
    private Button logoutButton = null;
    private Button settingsButton = null;
    private Button backButton = null;
    private Button helpButton = null;
    private TextView noDeviceText = null;
    private AbsoluteLayout maskLayout = null;
    private String lastError = "";
    private boolean autoSwitch = true;
    private ServerConnector channelSelectDialogHelper = null;
    private int pendingStatus = 0;
    private ArrayList<DeviceInfo> visibleDeviceList = null;
    private int cellSpacing = 0;
    private int lastOffset = 0;
    private int cellWidth = 0;
    private int lastPage = 0;
    /**
     * Rebuilt by applyLayoutMode on each layout change; createPreviewPanel builds a grid only
     * while this is null.
     */
    private ChannelGridView previewPanel = null;
    /**
     * Resolved again from the title text on each updateChannelList; getChannelNames reads its
     * client.
     */
    private DeviceInfo currentDevice = null;
    private AbsoluteLayout parentLayout = null;
    private UpDownListView deviceListView = null;
    private View deviceListContainer = null;
    private AbsoluteLayout deviceOverlay = null;
    private AbsoluteLayout deviceListHolder = null;
    private DeviceListAdapter deviceListAdapter = null;
    /**
     * Created once and afterwards cleared and refilled in place, because the DeviceListAdapter is
     * built with this same list object; assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<DeviceInfo> filteredDeviceList = null;
    private TextView currentChannelTitle = null;
    private String defaultChannelName = "低清-CIF";
    private ImageView iconChannelList = null;
    private ImageView iconPreview = null;
    private ImageView iconSplit = null;
    private ImageView iconFull = null;
    private ImageView iconRecord = null;
    /**
     * Kept between selectDeviceByName and onDialogConfirm, together with pendingColumns, so a play
     * request held back by the split warning can be replayed.
     */
    private ArrayList<DeviceInfo> pendingChannelList = null;
    private int pendingColumns = 0;
    private TextView tabCountText = null;
    private LinearLayout channelParentView = null;
    private ImageView closeDeviceIcon = null;
    private ImageView closeAllButton = null;
    private TextView tipView = null;
    private boolean compactMode = false;
    private int channelListWidth = 0;
    /**
     * Filter passed to client.matchesChannelFilter in compact mode; set through
     * setCurrentChannelName.
     */
    private String channelFilterName = "";
    private String playbackDay = "";
    private ScreenHelper dragHintView = null;
    private Animation closeRotateAnim = null;
    private Animation upInAnim = null;
    private Animation upOutAnim = null;
    /**
     * Set true by connectAllDevices on every call, before its passive-mode check; never reset in
     * this class.
     */
    public boolean closeAllRequested = false;
    /**
     * Created on first need and reused for later prompts.
     */
    private ConfirmDialogView overMaxClientDialog = null;

    /**
     * Only records that a finger was lifted; returning false leaves the event unconsumed, so the
     * view still handles it.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchUp = true;
            }
            return false;
        }
    };

    /**
     * Expanding a group posts MSG_REFRESH to uiHandler instead of changing views here.
     */
    ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            uiHandler.sendEmptyMessage(MSG_REFRESH);
        }
    };

    /**
     * Returns false, so long presses are never consumed here.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    /**
     * Dispatches by view id. Record and audio ids are ignored, and the ll_channel_parent row skips
     * the switch and reaches toggleDeviceList. Every other id returns inside the switch, except
     * MSG_ID_DEVICE_LIST.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == MSG_ID_RECORD || id == MSG_ID_AUDIO) {
                return;
            }
            if (id != R.id.ll_channel_parent) {
                switch (id) {
                    case MSG_ID_TOUCH_MENU:
                        cancelEdit();
                        return;
                    case MSG_ID_TOUCH_PREVIEW:
                        showDeviceLimitTip();
                        return;
                    case MSG_ID_OPEN_CHANNEL:
                        showNoUseTip();
                        return;
                    case MSG_ID_CLOSE_CHANNEL:
                        onReset();
                        return;
                    case MSG_ID_SPLIT_VIEW:
                        return;
                    case MSG_ID_CHANNEL_TEXT:
                        if (!checkViewTag(view)) {
                            ((UICHTextView) view).changeState();
                            uiHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                        return;
                    // The break leaves the switch, so this id falls through to toggleDeviceList
                    // just like the channel title row.
                    case MSG_ID_DEVICE_LIST:
                        break;
                    case MSG_ID_PLAYBACK_CHANNEL:
                        if (listener != null) {
                            DeviceInfo selectedChannel = listener.getSelectedChannel();
                            listener.stopPreview();
                            // stopPreview runs before playback starts, even when mainActivity or
                            // the selected channel is null.
                            if (mainActivity != null && selectedChannel != null) {
                                List<Integer> channels = new ArrayList<>();
                                // channelNo counts from 1 but startPlayback gets zero-based
                                // indexes, so channel 3 is passed as 2.
                                channels.add(Integer.valueOf(selectedChannel.channelNo - 1));
                                mainActivity.startPlayback(true, selectedChannel.address, selectedChannel.name, channels, 0L, null);
                            }
                        }
                        return;
                    case MSG_ID_TURN_PREVIOUS:
                        if (listener != null) {
                            listener.turnChannelPage(false);
                        }
                        return;
                    case MSG_ID_TURN_NEXT:
                        if (listener != null) {
                            listener.turnChannelPage(true);
                        }
                        return;
                    case MSG_ID_CLOSE_DEVICE_LAYOUT:
                        if (listener != null) {
                            listener.closeDeviceLayout();
                        }
                        return;
                    default:
                        return;
                }
            }
            toggleDeviceList();
        }
    };

    /**
     * The fields are assigned before reloadDevices, because it hands mainActivity and
     * deviceDataListener to every device client; bindDeviceListeners then sets the player-state
     * listener once more. The close animation is loaded here, but no view is built yet.
     */
    public DeviceChannelLayout(Context context, PlayerCallback listener, PlayerStateListener deviceDataListener, AbsoluteLayout parentLayout, MainViewActivity activity, boolean compactMode) {
        super(context, activity);
        this.listener = null;
        this.deviceDataListener = null;
        this.parentLayout = null;
        this.compactMode = false;
        this.listener = listener;
        this.deviceDataListener = deviceDataListener;
        this.parentLayout = parentLayout;
        this.compactMode = compactMode;
        this.inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        reloadDevices();
        this.closeRotateAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.close_rotate);
        bindDeviceListeners();
    }

    /**
     * Wall-clock time of the last measure pass that was not skipped.
     */
    long lastMeasureTime = 0;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (System.currentTimeMillis() - lastMeasureTime < 50) // 忽略过于频繁的测量
            return;
        lastMeasureTime = System.currentTimeMillis();
        // While a search is active and currentSelectedIndex is 5, the first measure only sets
        // menuToggled; the next one clears it and calls cancelEdit, which ends the search.
        if (currentSelectedIndex == 5 && searchActive) {
            if (menuToggled) {
                menuToggled = false;
                cancelEdit();
            } else {
                menuToggled = true;
            }
            return;
        }
        if (popupDialog != null) {
            if (touchUp) {

            }
        }
    }

    int getDeviceCount() {
        return deviceList != null ? deviceList.size() : 0;
    }

    /**
     * Synchronized on this, the monitor that cacheChannelNames and the reload in onConnectionEvent
     * also hold, so two reloads never interleave. The three lists are reused and refilled from
     * deviceManager. A null device is skipped in both deviceList and channelGroups, which keeps
     * their indexes aligned; getChannelsForDevice depends on that. Channel entries are new objects
     * on each reload, so their playing and selected flags are lost until updateChannelList sets
     * them again.
     */
    synchronized void reloadDevices() {
        if (deviceList == null) {
            deviceList = new ArrayList<DeviceInfo>();
            channelGroups = new ArrayList<ArrayList<DeviceInfo>>();
            recentDeviceList = new ArrayList<DeviceInfo>();
        } else {
            deviceList.clear();
            channelGroups.clear();
            recentDeviceList.clear();
        }
        ArrayList<DeviceInfo> devices = AppConfig.deviceManager.getDeviceList();
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo device = devices.get(i);
            if (device != null) {
                //创建通道对象
                ArrayList<DeviceInfo> channelList = new ArrayList<DeviceInfo>();
                // A device with channelCount 4 gets entries numbered 1 to 4; a count of zero or
                // less gives an empty list, but the device is still added.
                for (int j = 0; j < device.channelCount; j++) {
                    DeviceInfo channel = new DeviceInfo();
                    channel.address = device.address;
                    channel.channelNo = j + 1;
                    channelList.add(channel);
                }
                deviceList.add(device);
                channelGroups.add(channelList);

                // Only devices that are both online and flagged recent go into recentDeviceList.
                if (device.online && device.isRecent) {
                    addRecentDevice(device);
                } else if (device.online && !device.isRecent) {

                }
            }

            // On each reload every client gets mainActivity as listener and deviceDataListener for
            // player state.
            if (device != null && device.client != null) {
                device.client.setListener(this.mainActivity);
                device.client.setPlayerStateListener(this.deviceDataListener);
            }
        }
    }

    /**
     * Reattaches deviceDataListener to every client without rebuilding any list; returns at once
     * when deviceManager has no list.
     */
    public void bindDeviceListeners() {
        ArrayList<DeviceInfo> devs = AppConfig.deviceManager.getDeviceList();
        if (devs == null)
            return;
        for (int i = 0; i < devs.size(); i++) {
            DeviceInfo devInfo = devs.get(i);
            if (devInfo.client != null) {
                devInfo.client.setPlayerStateListener(this.deviceDataListener);
            }
        }
    }

    /**
     * Ignores a device whose address is already listed; otherwise it appends a fresh DeviceInfo
     * with only address and name, so later changes to the source device do not show here. Does
     * nothing while recentDeviceList is null.
     */
    void addRecentDevice(DeviceInfo device) {
        if (recentDeviceList != null) {
            for (int k = 0; k < recentDeviceList.size(); k++) {
                DeviceInfo deviceInfo = recentDeviceList.get(k);
                if (device.address.equals(deviceInfo.address))
                    return;
            }
            DeviceInfo recentDevice = new DeviceInfo();
            recentDevice.address = device.address;
            recentDevice.name = device.name;
            recentDeviceList.add(recentDevice);
        }
    }

    /**
     * Refills filteredDeviceList with the online devices of deviceList in order and sets each
     * one's hasPlaying and isMatched flags. It then pads with empty DeviceInfo rows until the rows
     * fill the list area. It needs gridSize from layoutViews: while that is zero, the modulo below
     * throws ArithmeticException. With refreshAdapter true the adapter is notified, also in the
     * early exit when deviceList is null.
     */
    void rebuildVisibleList(boolean refreshAdapter) {
        if (this.filteredDeviceList == null) {
            this.filteredDeviceList = new ArrayList<DeviceInfo>();
        }
        if (deviceList == null) {
            if (refreshAdapter && deviceListAdapter != null) {
                deviceListAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (!this.filteredDeviceList.isEmpty()) {
            this.filteredDeviceList.clear();
        }
        // The loop reads a snapshot copy of deviceList, not the field itself.
        List<DeviceInfo> tempDevices = new ArrayList<DeviceInfo>();
        tempDevices.clear();
        tempDevices.addAll(deviceList);
        for (int tempCount = 0; tempCount < tempDevices.size(); tempCount++) {
            DeviceInfo device = tempDevices.get(tempCount);
            if (device != null && device.online) {
                // hasPlaying is true when the listener reports at least one playing channel for
                // the device address.
                if (hasChannels(device.address)) {
                    device.hasPlaying = true;
                } else {
                    device.hasPlaying = false;
                }

                // Outside compact mode every online device counts as matched. In compact mode the
                // client is asked with channel 0 and the current filter, and a device without a
                // client is unmatched.
                if (compactMode) {
                    //该设备符合过滤条件，则在界面显示
                    if (device.client != null && device.client.matchesChannelFilter(0, this.channelFilterName)) {
                        device.isMatched = true;
                    } else {
                        device.isMatched = false;
                    }
                } else {
                    device.isMatched = true;
                }
                this.filteredDeviceList.add(device);
            }
        }
        // Example: layoutHeight 800, tabHeight 90 and gridSize 90 give listHeight 710. 710 % 90 is
        // 80, so rowCount is 7 + 1 = 8, and with 3 online devices 5 blank rows are added. When the
        // online count already reaches rowCount, nothing is added.
        int listHeight = layoutHeight - this.tabHeight;
        int hasRemainder = listHeight % gridSize > 0 ? 1 : 0;
        int rowCount = (listHeight / gridSize) + hasRemainder;

        int n = filteredDeviceList.size();

        n = rowCount - n;
        if (n > 0) {// 用空行填满列表
            for (int j = 0; j < n; j++) {
                this.filteredDeviceList.add(new DeviceInfo());
            }
        }
        if (refreshAdapter && deviceListAdapter != null) {
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * False when there is no listener, or when it reports null or an empty list for this address.
     */
    public boolean hasChannels(String deviceKey) {
        if (listener != null) {
            ArrayList<DeviceInfo> channelList = listener.getPlayingChannels(deviceKey);
            if (channelList != null && channelList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads its size from the current layout params, so they must be set first. Portrait sizes are
     * scaled from Dimens values by screenHeight/1136 or screenWidth/640 with integer division; for
     * example a titleHeight of 88 on a 1280-pixel-high screen gives tabHeight 88 * 1280 / 1136 =
     * 99. The tab bar, preview panel, popup and device list are then built in that order, since
     * each uses rootLayout or the sizes set above.
     */
    public void layoutViews(boolean isPlayBack) {
        this.layoutWidth = this.getLayoutParams().width;
        this.layoutHeight = this.getLayoutParams().height;
        this.tabHeight = Dimens.titleHeight * AppConfig.screenHeight / 1136;
        this.gapSize = AppConfig.screenWidth / 3;
        this.deviceListHeight = layoutHeight - this.tabHeight;
        this.dividerSize = Dimens.iconWidth * AppConfig.screenHeight / 1136;
        this.cellWidth = Dimens.itemSpace * AppConfig.screenWidth / 640;
        this.cellSpacing = this.cellWidth * 2;
        this.rootLayout = addLayout(this.getContext(), this, this.layoutWidth, this.layoutHeight, 0, 0, 1);
        this.rootLayout.setBackgroundColor(Color.WHITE);
        this.containerLayout = new AbsoluteLayout(this.getContext());
        this.containerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight, 0, 0));
        this.visibleDeviceList = new ArrayList<DeviceInfo>();
        this.iconSize = Dimens.iconWidth * AppConfig.screenHeight / 1136;
        this.marginSize = Dimens.iconMargin * AppConfig.screenHeight / 1136;
        // gridSize is computed exactly like tabHeight, so each device row is as tall as the tab
        // bar.
        this.gridSize = Dimens.titleHeight * AppConfig.screenHeight / 1136;

        createTabBar();
        createPreviewPanel(isPlayBack);
        setupOverlay(isPlayBack);
        createDeviceListView();

        // In compact mode the title starts as the first visible row's name, which is the first
        // online device, since padding rows come after the online ones.
        if (this.compactMode) {
            if (filteredDeviceList != null && filteredDeviceList.size() >= 1) {
                DeviceInfo dev = filteredDeviceList.get(0);
                if (dev != null) {
                    this.currentChannelTitle.setText(dev.name);
                }
            }
        }
        if (AppConfig.hideChannelList) {//default hide Device Channel List
            hideChannelListButton();
        }
    }

    /**
     * Builds the channel-name popup on a full-screen transparent layer in parentLayout, hidden
     * until toggled. It is called with the playback flag; in playback it returns at once and
     * channelListPopup stays null. The list part sits at y = gapSize * 2 + tabHeight * 2, so a
     * screenWidth of 720 (gapSize 240) with tabHeight 99 gives 678. Picking an entry calls
     * onChannelSelected with the entry's address and position.
     */
    private void setupOverlay(boolean isFullscreen) {
        if (isFullscreen) {
            return;
        }
        AbsoluteLayout popupLayout = new AbsoluteLayout(this.getContext());
        if (parentLayout != null)
            parentLayout.addView(popupLayout, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        popupLayout.setBackgroundColor(Color.TRANSPARENT);
        popupLayout.setVisibility(View.GONE);

        AbsoluteLayout popupListLayout = new AbsoluteLayout(this.getContext());
        popupListLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight - this.tabHeight, 0, gapSize * 2 + 2 * this.tabHeight));
        popupLayout.addView(popupListLayout);

        this.channelListPopup = new ChannelListView(popupLayout, popupListLayout);
        this.channelListPopup.setItemClickListener(new ChannelAdapter.OnChannelClickListener() {
            @Override
            public void onItemClick(View view, int position, DeviceInfo channel) {
                onChannelSelected(channel.address, position);
            }
        });
    }

    /**
     * Recomputes every size for the new orientation from the current layout params and then moves
     * the views built by layoutViews, so it may only run after layoutViews. Landscape scales by
     * screenWidth/1136 and screenHeight/640, swapping the axes used in portrait, and keeps the
     * previous gapSize. An open device overlay is hidden first, without animation.
     */
    public void applyLayoutMode(boolean isLandscape, boolean isFullscreen) {
        this.layoutWidth = this.getLayoutParams().width;
        this.layoutHeight = this.getLayoutParams().height;
        if (this.deviceOverlay != null) {
            if (this.deviceOverlay.getVisibility() == View.VISIBLE) {
                this.deviceOverlay.setVisibility(View.INVISIBLE);
            }
        }
        if (isLandscape) {
            this.tabHeight = Dimens.titleHeight * AppConfig.screenWidth / 1136;
            this.deviceListHeight = layoutHeight - this.tabHeight;
            this.dividerSize = Dimens.iconWidth * AppConfig.screenWidth / 1136;
            this.cellWidth = Dimens.itemSpace * AppConfig.screenHeight / 640;
            this.cellSpacing = this.cellWidth * 2;
            this.iconSize = Dimens.iconWidth * AppConfig.screenWidth / 1136;
            this.marginSize = Dimens.iconMargin * AppConfig.screenWidth / 1136;
            this.gridSize = Dimens.titleHeight * AppConfig.screenWidth / 1136;
            // Example in landscape with layoutWidth 720, cellWidth 10, iconSize 60 and marginSize
            // 8: outside compact mode 720 - 40 - 120 - 8 = 552; compact gives 720 - 35 - 8 - 60 =
            // 617, the cast truncating cellWidth * 3.5.
            if (compactMode) {
                this.channelListWidth = this.layoutWidth - (int) (cellWidth * 3.5) - marginSize - iconSize;
            } else {
                this.channelListWidth = this.layoutWidth - cellWidth * 4 - iconSize * 2 - marginSize;
            }
        } else {
            this.gapSize = AppConfig.screenWidth / 3;
            this.tabHeight = Dimens.titleHeight * AppConfig.screenHeight / 1136;
            this.deviceListHeight = layoutHeight - this.tabHeight;
            this.dividerSize = Dimens.iconWidth * AppConfig.screenHeight / 1136;
            this.cellWidth = Dimens.itemSpace * AppConfig.screenWidth / 640;
            this.cellSpacing = this.cellWidth * 2;
            this.iconSize = Dimens.iconWidth * AppConfig.screenHeight / 1136;
            this.marginSize = Dimens.iconMargin * AppConfig.screenHeight / 1136;
            this.gridSize = Dimens.titleHeight * AppConfig.screenHeight / 1136;
            if (compactMode) {
                this.channelListWidth = this.layoutWidth - (int) (cellWidth * 3.5) - marginSize - iconSize;
            } else {
                this.channelListWidth = this.layoutWidth - cellWidth * 7 - iconSize * 5 - marginSize;
            }
        }
        rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight, 0, 0));
        this.tabLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutWidth, this.tabHeight, 0, 0));

        // Compact mode hides paging, close-all and the channel list button in both orientations;
        // otherwise close-all shows only in portrait.
        if (compactMode) {
            nextChannelButton.setVisibility(View.GONE);
            prevChannelButton.setVisibility(View.GONE);
            closeAllButton.setVisibility(View.GONE);
            hideChannelListButton();
        } else {
            if (isLandscape) {
                closeAllButton.setVisibility(View.GONE);
                hideChannelListButton();
            } else {
                closeAllButton.setVisibility(View.VISIBLE);
            }
        }

        if (isLandscape) {
            // previewPanel is cleared before createPreviewPanel so a new grid is built with the
            // new sizes, then it is filled again without a forced read.
            if (previewPanel != null && rootLayout != null) {
                rootLayout.removeView(previewPanel);
                previewPanel = null;
                createPreviewPanel(isFullscreen);
                refreshChannelView(false);
            }
            // In landscape the device list appears at the right edge, at x = screenWidth -
            // layoutWidth just below the tab bar, and the popup is moved to the same box.
            setViewLayout(this.deviceOverlay, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            setViewLayout(this.deviceListHolder, this.layoutWidth, this.layoutHeight - this.tabHeight, AppConfig.screenWidth - this.layoutWidth, this.tabHeight);
            setViewLayout(deviceListContainer, this.layoutWidth, this.layoutHeight - this.tabHeight, 0, 0);
            layoutOverlay(isLandscape, this.layoutWidth, this.layoutHeight - this.tabHeight, AppConfig.screenWidth - this.layoutWidth, this.tabHeight);
            deviceListAdapter.setLandscape(true, 0);
        } else {
            if (previewPanel != null && rootLayout != null) {
                rootLayout.removeView(previewPanel);
                previewPanel = null;
                createPreviewPanel(isFullscreen);
                refreshChannelView(false);
            }
            setViewLayout(this.deviceOverlay, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            // In portrait the list sits below two gap widths plus tab heights: three tab heights
            // in compact mode, two otherwise.
            if (compactMode) {
                setViewLayout(this.deviceListHolder, this.layoutWidth, this.layoutHeight - this.tabHeight, 0, this.tabHeight * 3 + gapSize * 2);
                setViewLayout(deviceListContainer, this.layoutWidth, this.layoutHeight - this.tabHeight, 0, 0);
                layoutOverlay(isLandscape, this.layoutWidth, this.layoutHeight - this.tabHeight, 0, this.tabHeight * 3 + gapSize * 2);
            } else {
                setViewLayout(this.deviceListHolder, this.layoutWidth, this.layoutHeight - this.tabHeight, 0, this.tabHeight * 2 + gapSize * 2);
                setViewLayout(deviceListContainer, this.layoutWidth, this.layoutHeight - this.tabHeight, 0, 0);
                layoutOverlay(isLandscape, this.layoutWidth, this.layoutHeight - this.tabHeight, 0, this.tabHeight * 2 + gapSize * 2);
            }
            deviceListAdapter.setLandscape(false, 0);
        }
    }

    private void layoutOverlay(boolean isLandscape, int width, int height, int x, int y) {
        if (channelListPopup != null)
            channelListPopup.layout(isLandscape, width, height, x, y);
    }

    /**
     * Builds the tab row from center_channel_tab_layout inside rootLayout and wires its buttons to
     * the listener; layoutViews runs it once the sizes are known. Tapping the title area goes
     * through clickListener to toggleDeviceList. In compact mode only the title and the
     * close-device icon stay visible; otherwise the close-device icon starts hidden.
     */
    public void createTabBar() {
        if (compactMode) {
            // Example outside compact mode with layoutWidth 720, cellWidth 10, iconSize 60 and
            // marginSize 8: 720 - 70 - 300 - 8 = 342.
            this.channelListWidth = this.layoutWidth - (int) (cellWidth * 3.5) - marginSize - iconSize;
        } else {
            this.channelListWidth = this.layoutWidth - cellWidth * 7 - iconSize * 5 - marginSize;
        }
        this.tabLayout = addLayout(this.getContext(), this.rootLayout, this.layoutWidth, this.tabHeight, 0, 0, 1);
        View root = View.inflate(getContext(), R.layout.center_channel_tab_layout, null);
        root.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, this.tabHeight, 0, 0));
        tabLayout.addView(root);
        channelParentView = (LinearLayout) root.findViewById(R.id.ll_channel_parent);
        channelParentView.setOnClickListener(this.clickListener);
        currentChannelTitle = (TextView) root.findViewById(R.id.tv_tab_channel_title);
        channelListButton = (ImageView) root.findViewById(R.id.iv_channel_list);
        // When a current device is known, the popup gets names read straight from the client
        // (forced read) before it is toggled.
        channelListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelListPopup != null) {
                    if (currentDevice != null) {
                        channelListPopup.updateChannelNames(getChannelNames(currentDevice.address, true));
                    }
                    updateChannelListIcon();
                }
            }
        });
        prevChannelButton = (ImageView) root.findViewById(R.id.iv_TurnPrevious);
        prevChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false pages back and true pages forward, matching the TURN_PREVIOUS and
                // TURN_NEXT ids in clickListener.
                BurialPointUtil.getInstance().sendClickEventLiveChlLeftChange(getConfigurationState());
                LogFacade.info("operation--->Turn Previous");
                if (listener != null) {
                    listener.turnChannelPage(false);
                }
            }
        });
        nextChannelButton = (ImageView) root.findViewById(R.id.iv_TurnNext);
        nextChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BurialPointUtil.getInstance().sendClickEventLiveChlRightChange(getConfigurationState());
                LogFacade.info("operation--->Turn Next");
                if (listener != null) {
                    listener.turnChannelPage(true);
                }
            }
        });
        closeAllButton = (ImageView) root.findViewById(R.id.iv_CloseAllVideo);
        closeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogFacade.info("operation--->close all video");
                if (listener != null) {
                    listener.closeAllVideo();
                }
            }
        });
        closeDeviceIcon = (ImageView) root.findViewById(R.id.iv_CloseDeviceLayout);
        closeDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.closeDeviceLayout();
                }
            }
        });
        closeDeviceIcon.setVisibility(View.GONE);

        if (compactMode) {
            hideChannelListButton();
            prevChannelButton.setVisibility(View.GONE);
            nextChannelButton.setVisibility(View.GONE);
            closeAllButton.setVisibility(View.GONE);
            closeDeviceIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles first and then reads isShowing, so the icon and the analytics event follow the new
     * state; callers must make sure channelListPopup is not null.
     */
    private void updateChannelListIcon() {
        channelListPopup.toggle();
        if (channelListPopup.isShowing()) {
            BurialPointUtil.getInstance().sendClickEventLiveNameChlMode();
            channelListButton.setImageResource(R.drawable.channel_list_selected_selector);
        } else {
            BurialPointUtil.getInstance().sendClickEventLiveNumberChlMode();
            channelListButton.setImageResource(R.drawable.channel_list_default_selector);
        }
    }

    /**
     * Rebuilds the channel flags of the device named in the title and pushes them to the grid and
     * popup. With no device matching the title, both lists are empty and the grid is cleared. Each
     * channel is reset, then each playing channel the listener reports is marked playing at index
     * channelNo - 1, and selected when its channelNo equals channelPosition. Returns without
     * touching the grid when the listener is null or reports null, or when the device is no longer
     * online in channelGroups.
     */
    void updateChannelList(boolean isForceRead, int channelPosition) {
        ArrayList<DeviceInfo> channelList = null;
        ArrayList<DeviceInfo> connectedChannels = null;

        // prepareChannelRefresh runs before any channel state is read.
        if (listener != null)
            listener.prepareChannelRefresh();
        this.currentDevice = AppConfig.deviceManager.findDevice(currentChannelTitle.getText().toString().trim(), false);
        if (this.currentDevice == null) {
            channelList = new ArrayList<DeviceInfo>();
            connectedChannels = new ArrayList<DeviceInfo>();
        } else {
            channelList = this.getChannelsForDevice(this.currentDevice.address);
            if (listener != null) {
                connectedChannels = listener.getPlayingChannels(this.currentDevice.address);
            }
        }

        if (channelList == null || connectedChannels == null)
            return;
        for (int j = 0; j < channelList.size(); j++) {
            DeviceInfo channel = channelList.get(j);
            channel.playing = false;
            channel.selected = false;
            // In compact mode a channel is matched only when the client accepts its number,
            // counting from 1, against channelFilterName; without a client it stays unmatched.
            if (this.compactMode) {
                channel.isMatched = false;
                if (this.currentDevice != null && this.currentDevice.client != null) {
                    channel.isMatched = this.currentDevice.client.matchesChannelFilter(j + 1, this.channelFilterName);
                }
            }
        }
        for (int j = 0; j < connectedChannels.size(); j++) {
            DeviceInfo connectedChannel = connectedChannels.get(j);
            // A playing channel outside 1..channelList.size() is skipped: channelNo 3 marks index
            // 2, while channelNo 0 or 17 on a 16-channel device is ignored.
            if (connectedChannel.channelNo - 1 < 0 || connectedChannel.channelNo - 1 >= channelList.size()) {
                continue;
            }
            if (channelPosition == connectedChannel.channelNo) {
                channelList.get(connectedChannel.channelNo - 1).selected = true;
            }
            channelList.get(connectedChannel.channelNo - 1).playing = true;
        }
        if (previewPanel == null)
            return;
        previewPanel.setChannels(channelList, isForceRead);
        if (this.channelListPopup != null) {
            // Only devices with deviceType 10 get names in the popup and a shown list button,
            // unless AppConfig.channelListDisabled hides it; for other devices the popup closes
            // and the button is hidden.
            if (currentDevice != null && 10 == currentDevice.deviceType) {
                this.channelListPopup.setChannels(channelList, getChannelNames(currentDevice.address, false));
                if (!AppConfig.channelListDisabled)
                    channelListButton.setVisibility(View.VISIBLE);
                else
                    channelListButton.setVisibility(View.GONE);
            } else {
                hideChannelListButton();
            }
        }
    }

    /**
     * Resets the icon to its default look and closes the popup. GONE removes the button from the
     * tab row's layout, while INVISIBLE, used when lists are allowed outside compact mode, keeps
     * its space in the row.
     */
    private void hideChannelListButton() {
        channelListButton.setImageResource(R.drawable.channel_list_default_selector);
        if (AppConfig.channelListDisabled || this.compactMode)
            channelListButton.setVisibility(View.GONE);
        else
            channelListButton.setVisibility(View.INVISIBLE);
        if (channelListPopup != null) {
            channelListPopup.hide();
        }
    }

    /**
     * Reads the selected window's channel position from the listener (-1 without one) and rebuilds
     * the channel flags with it.
     */
    void refreshChannelView(boolean isForceRead) {
        int channelPosition = getSelectChannelIndex();
        updateChannelList(isForceRead, channelPosition);
    }


    /**
     * Builds the channel grid once, just below the tab bar with the full width and
     * deviceListHeight; while previewPanel is non-null nothing happens, which is why
     * applyLayoutMode clears it first.
     */
    void createPreviewPanel(boolean isPlayBack) {
        if (previewPanel == null) {
            previewPanel = new ChannelGridView(this.getContext(), parentLayout, DeviceChannelLayout.this);
            previewPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutWidth, deviceListHeight, 0, this.tabHeight));
            previewPanel.initLayout();
            previewPanel.setPlayback(isPlayBack);
            rootLayout.addView(previewPanel);
        }
    }

    public DeviceInfo getCurChooseDevice() {
        return currentDevice;
    }

    /**
     * Builds the slide-in device list: a full-screen transparent overlay on parentLayout whose tap
     * closes the list, a holder placed below the tab area, and the inflated list whose adapter
     * shares filteredDeviceList. rebuildVisibleList runs first so the adapter starts with the
     * padded rows. Everything starts invisible until toggleDeviceList.
     */
    void createDeviceListView() {
        rebuildVisibleList(false);
        deviceOverlay = new AbsoluteLayout(this.getContext());
        if (parentLayout != null) {
            parentLayout.addView(deviceOverlay, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        }
        deviceOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDeviceList();
            }
        });
        deviceOverlay.setBackgroundColor(Color.TRANSPARENT);
        deviceOverlay.setVisibility(View.INVISIBLE);
        deviceListHolder = new AbsoluteLayout(this.getContext());
        deviceListContainer = View.inflate(this.getContext(), R.layout.devices_listview_layout, null);
        this.addDeviceParent = (FrameLayout) deviceListContainer.findViewById(R.id.fl_add_device_parent);
        this.deviceListView = (UpDownListView) deviceListContainer.findViewById(R.id.lv_device_list);
        // Compact mode places the holder one pixel lower than the three-tab offset and hides the
        // add-device button.
        if (compactMode) {
            deviceListHolder.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight - this.tabHeight, 0, this.tabHeight * 3 + gapSize * 2 + 1));
            this.deviceOverlay.addView(deviceListHolder);
            deviceListContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight - this.tabHeight, 0, 0));
            addDeviceParent.setVisibility(View.GONE);
        } else {
            deviceListHolder.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight - this.tabHeight, 0, this.tabHeight * 2 + gapSize * 2));
            this.deviceOverlay.addView(deviceListHolder);
            deviceListContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight - this.tabHeight, 0, 0));
        }
        this.deviceListAdapter = new DeviceListAdapter(this.getContext(), this.filteredDeviceList, this, 1, 0,this.compactMode);
        this.deviceListAdapter.bindListView(this.parentLayout,deviceListView, (int)(AppConfig.screenWidth*0.6));
        this.deviceListView.setAdapter(this.deviceListAdapter);
        deviceListHolder.addView(deviceListContainer);
        deviceListContainer.setVisibility(View.INVISIBLE);
        // Outside compact mode the add-device button shows while scrolling up and hides while
        // scrolling down.
        this.deviceListView.setOnScrollChanged(new UpDownListView.ScrollListener() {
            @Override
            public void onScrollDirection(boolean isUpScroll) {
                if (!compactMode) {
                    if (isUpScroll) {
                        addDeviceParent.setVisibility(View.VISIBLE);
                    } else {
                        addDeviceParent.setVisibility(View.GONE);
                    }
                }
            }
        });

        addDeviceParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BurialPointUtil.getInstance().sendClickEventLiveDevListAdding();
                onAddDeviceClick(v);
            }
        });
    }

    /**
     * Does nothing without a listener. At 100 or more devices only a toast is shown. When the
     * connection manager reports a normal connection and the count has reached maxClientDevices, a
     * confirmation dialog appears instead; every other case opens server info with 1.
     */
    private void onAddDeviceClick(View v) {
        if (this.listener != null) {
            if (this.deviceList.size() >= 100) {
                showToast(this.getContext(), this.getResources().getString(R.string.ServerList_Device_Greater_than_20));
                return;
            }
            if (ConnectManager.INSTANCE.isConnectNormal() && deviceList.size() >= AppConfig.maxClientDevices) {
                // Example: on a 720 x 1280 screen the dialog is 600 wide and 1280 * 492 / 1136 =
                // 554 high.
                int width = AppConfig.screenWidth * 5 / 6;
                int height = AppConfig.screenHeight * 492 / 1136;
                if (overMaxClientDialog == null) {
                    overMaxClientDialog = new ConfirmDialogView(getContext(), null);
                }
                overMaxClientDialog.showDialog(new ConfirmDialogView.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming switches to a passive connection, stops all devices and the
                        // preview, opens server info, then marks every known device offline.
                        ConnectManager.INSTANCE.setConnectPassive();
                        AppConfig.activeConnect = false;
                        AppConfig.deviceManager.stopAllDevices();
                        if (listener != null) {
                            listener.stopPreview();
                            listener.openServerInfo(1);
                        }
                        logoutAllDevices();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, width, height, getResources().getString(R.string.Over_Max_Client_Tip));
            } else
                listener.openServerInfo(1);
        }
    }

    /**
     * Shows the named device when it is online; otherwise it rebuilds the device rows and picks a
     * fallback title: pendingChannelName if set (then cleared), else the first visible row's name,
     * else empty. Both paths end in updateChannelList, which resolves the device from the title
     * just set. A null name does nothing.
     */
    public void switchChannel(String channelName, int selectedPosition) {
        if (channelName == null)
            return;
        DeviceInfo currentDevice = AppConfig.deviceManager.findDevice(channelName, false);
        boolean currentChannelState = false;
        if (currentDevice != null) {
            currentChannelState = currentDevice.online;
        }
        if (!channelName.equals("") && currentChannelState) {
            currentChannelTitle.setText(channelName);
            updateChannelList(!currentChannelTitle.getText().toString().equals(channelName), selectedPosition);
        } else {
            rebuildVisibleList(true);
            if (currentChannelTitle != null) {
                if (!ListUtils.isEmpty(this.pendingChannelName)) {
                    currentChannelTitle.setText(this.pendingChannelName);
                    this.pendingChannelName = "";
                } else {
                    if (filteredDeviceList != null && filteredDeviceList.size() > 0) {
                        DeviceInfo dev = filteredDeviceList.get(0);
                        if (dev != null) {
                            this.currentChannelTitle.setText(dev.name);
                        }
                    } else {
                        this.currentChannelTitle.setText("");
                    }
                }
            }
            updateChannelList(true, selectedPosition);
        }
    }

    /**
     * Slides the device list out when the overlay is visible, otherwise slides it in. The overlay
     * is hidden only when the out-animation ends, so until then further calls still take the
     * closing branch. Both animations are loaded once and reused. Opening rebuilds the rows when
     * the slide-in ends.
     */
    public void toggleDeviceList() {
        if (!compactMode) {
            BurialPointUtil.getInstance().sendClickEventLiveDevList();
        }
        if (this.deviceOverlay != null && this.deviceOverlay.getVisibility() == View.VISIBLE) {
            if (upOutAnim == null) {
                upOutAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.up_out);
                upOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        deviceOverlay.setVisibility(View.INVISIBLE);
                        // After the list closes, compact mode reloads the channel grid with a
                        // forced read.
                        if (compactMode) {
                            refreshChannelView(true);
                        }
                    }
                });
            }
            deviceListContainer.startAnimation(upOutAnim);
        } else {
            if (deviceOverlay != null) {
                //使用动画代替界面显示
                if (upInAnim == null) {
                    upInAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.up_in);
                    upInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            rebuildVisibleList(true);
                        }
                    });
                }
                // The overlay is made visible and raised before the animation starts, so the list
                // appears above the other children of parentLayout.
                deviceOverlay.setVisibility(View.VISIBLE);
                deviceOverlay.bringToFront();
                deviceListContainer.startAnimation(upInAnim);
                deviceListContainer.setVisibility(View.VISIBLE);
                // Opening the list drops any pending name, so only a playDevice started from the
                // open list can leave one for switchChannel.
                this.pendingChannelName = "";
                if (this.addDeviceParent != null && !compactMode) {
                    this.addDeviceParent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Finds the first online device whose address matches and returns the channel list at the same
     * index in channelGroups, relying on reloadDevices keeping both aligned. The stored list
     * itself is returned, so flags set on it persist. Returns null before the first reload, for an
     * offline device, or when no address matches.
     */
    ArrayList<DeviceInfo> getChannelsForDevice(String deviceId) {
        if (channelGroups == null)
            return null;
        List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        deviceList.clear();
        deviceList.addAll(this.deviceList);
        for (int m = 0; m < deviceList.size(); m++) {
            DeviceInfo device = deviceList.get(m);
            if (device != null && device.address.equals(deviceId) && device.online) {
                if (m < channelGroups.size()) {
                    return channelGroups.get(m);
                }
            }
        }
        return null;
    }

    /**
     * Outside a search it clears the pending index and both search texts, then calls onBack;
     * during a search it hides the keyboard for headerText and ends the search instead.
     */
    void cancelEdit() {
        if (!searchActive) {
            pendingIndex = -1;
            searchText = "";
            AppConfig.searchKeyword = "";
            if (listener != null) {
                listener.onBack();
            }
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(headerText.getWindowToken(), 0);
        headerText.setCursorVisible(false);
        searchActive = false;
        this.menuToggled = false;
    }

    /**
     * Prompts with the device-limit text once deviceList reaches maxClientDevices; pendingIndex is
     * cleared in both cases.
     */
    void showDeviceLimitTip() {
        pendingIndex = -1;
        if (deviceList.size() >= AppConfig.maxClientDevices) {
            messageDialog.showPrompt(this.getResources().getString(R.string.ServerList_Device_Greater_than_20));
            return;
        }
    }

    /**
     * Throws NullPointerException for a null tag and NumberFormatException when either side of '@'
     * is not an integer; otherwise returns true.
     */
    boolean checkViewTag(View view) {
        // 标签格式为 "设备序号@通道序号"
        String idAndIndex = (String) view.getTag();
        int pos = idAndIndex.indexOf("@");
        if (pos != -1) {
            String deviceStr = idAndIndex.substring(0, pos);
            String channelStr = idAndIndex.substring(pos + 1);
            Integer.parseInt(deviceStr);
            Integer.parseInt(channelStr);
        }
        return true;
    }

    /**
     * The prompt carries MSG_ID_OPEN_CHANNEL, which onDialogConfirm accepts without any action.
     */
    void showNoUseTip() {
        messageDialog.showPromptIcon(this.getResources().getString(R.string.No_Use_Tip14), MSG_ID_OPEN_CHANNEL, -1);
    }

    /**
     * Plays the first channels of the first device whose name matches exactly. computeGridSize
     * gives how many channels to open and the split count, and compact mode caps both at 4. The
     * pending list holds min(count, channelCount) entries numbered from 1 and marked playing. A
     * split above 9 asks for confirmation first unless AppConfig.splitWarningConfirmed is set, and
     * onDialogConfirm then plays the same pending list. An unknown name returns with
     * pendingColumns left at 0.
     */
    void selectDeviceByName(String deviceName) {
        if (deviceName.equals("")) {
            return;
        }
        DeviceInfo device = null;
        pendingColumns = 0;
        List<DeviceInfo> sourceList = new ArrayList<DeviceInfo>();
        sourceList.clear();
        sourceList.addAll(deviceList);
        int sz = sourceList.size();
        for (int m = 0; m < sz; m++) {
            DeviceInfo sourceDevice = sourceList.get(m);
            if (sourceDevice != null && sourceDevice.name.equals(deviceName)) {
                device = sourceDevice;
                break;
            }
        }
        if (device == null) {
            return;
        }
        int[] maxAndCurrent = computeGridSize(device);
        if (maxAndCurrent == null) {
            return;
        }
        int maxCount = maxAndCurrent[0];
        pendingColumns = maxAndCurrent[1];
        // Example: a 16-channel device with 16 windows gives 16 and 16; compact mode turns that
        // into 4 channels in 4 splits, which stays under the warning limit.
        if (compactMode && maxCount > 4) {
            maxCount = 4;
            pendingColumns = 4;
        }
        if (pendingChannelList == null) {
            pendingChannelList = new ArrayList<DeviceInfo>();
        } else {
            pendingChannelList.clear();
        }
        for (int m = 0; m < maxCount && m < device.channelCount; m++) {
            DeviceInfo channel = new DeviceInfo();
            channel.address = device.address;
            channel.channelNo = m + 1;
            channel.playing = true;
            pendingChannelList.add(channel);
        }
        // Example: outside compact mode 16 splits exceed 9, so the first time the warning is shown
        // and playback waits for the dialog.
        if (AppConfig.splitWarningConfirmed != true && pendingColumns > 9) {
            messageDialog.showPromptIcon(this.getContext().getString(R.string.Warning), DIALOG_ID_WARNING, -1);
            return;
        }
        if (listener != null) {
            listener.playChannels(pendingChannelList, pendingColumns);
        }
    }

    /**
     * 根据设备信息，计算最多播放的通道数及分屏数；
     *
     * @param deviceInfo 设备信息
     * @return [0]为最大播放量，[1]为分屏数
     */
    public int[] computeGridSize(DeviceInfo deviceInfo) {
        // Returns null without a device or listener. With a window maximum of 16, 3 channels give
        // {3, 16} and 20 give {16, 16}. With a maximum of 9, 20 channels give {9, 9}. With a
        // maximum of 4, 3 channels give {3, 4} and 6 fall in the 5..6 band, giving {6, 6}.
        if (deviceInfo == null || listener == null) {
            return null;
        }
        int[] maxAndColumn = new int[2];
        int maxCount = listener.getMaxWindowCount();
        // A device that fits in the window maximum keeps its channel count, and the maximum
        // becomes the split count.
        if (deviceInfo.channelCount <= maxCount) {
            maxAndColumn[0] = deviceInfo.channelCount;
            maxAndColumn[1] = maxCount;
        } else if (deviceInfo.channelCount > maxCount && maxCount <= 9) {
            if (deviceInfo.channelCount == 1) {
                maxAndColumn[0] = deviceInfo.channelCount;
                maxAndColumn[1] = 1;
            } else if (deviceInfo.channelCount > 1 && deviceInfo.channelCount <= 2) {
                maxAndColumn[0] = deviceInfo.channelCount;
                maxAndColumn[1] = 2;
            } else if (deviceInfo.channelCount > 2 && deviceInfo.channelCount <= 4) {
                maxAndColumn[0] = deviceInfo.channelCount;
                maxAndColumn[1] = 4;
            } else if (deviceInfo.channelCount > 4 && deviceInfo.channelCount <= 6) {
                maxAndColumn[0] = deviceInfo.channelCount;
                maxAndColumn[1] = 6;
            } else if (deviceInfo.channelCount > 6 && deviceInfo.channelCount <= 8) {
                maxAndColumn[0] = deviceInfo.channelCount;
                maxAndColumn[1] = 8;
            } else if (deviceInfo.channelCount > 8) {
                maxAndColumn[0] = 9;
                maxAndColumn[1] = 9;
            }
        } else if (deviceInfo.channelCount > maxCount && maxCount > 9) {
            maxAndColumn[0] = maxCount;
            maxAndColumn[1] = maxCount;
        }
        return maxAndColumn;
    }

    /**
     * Refuses a channel that is already playing, with a toast and false; otherwise asks the
     * listener to open it in window selectedWindow (-1 when picked from the popup) and returns
     * true, also when no listener is set.
     */
    boolean addChannelToDevice(String serverName, int selectedChannel, int selectedWindow) {
        if (isChannelAdded(serverName, selectedChannel)) {
            this.showToast(this.getContext(), this.getResources().getString(R.string.Serverlist_Same_Channel));
            return false;
        }
        if (listener != null) {
            listener.openChannel(serverName, selectedChannel, selectedWindow, false);
        }
        return true;
    }

    /**
     * Matches address and channel number against the playing list that the listener returns for an
     * empty key; false without a listener or list.
     */
    public boolean isChannelAdded(String serverName, int selectedChannel) {
        if (listener != null) {
            ArrayList<DeviceInfo> deviceList = listener.getPlayingChannels("");
            if (deviceList == null)
                return false;
            boolean addState = false;
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceInfo device = deviceList.get(i);
                if (device.address.equals(serverName) && device.channelNo == selectedChannel) {
                    addState = true;
                    break;
                }
            }
            return addState;
        }
        return false;
    }

    /**
     * Positions past the end of filteredDeviceList are ignored. The title is set before
     * refreshChannelView, which resolves the device from it, and toggleDeviceList then closes the
     * list this was called from; the listener hears about the device last.
     */
    public void selectDeviceAt(int position) {
        if (filteredDeviceList.size() - 1 < position) {
            return;
        }
        DeviceInfo device = filteredDeviceList.get(position);
        if (device != null) {
            currentChannelTitle.setText(device.name);
        }
        refreshChannelView(true);
        deviceListAdapter.notifyDataSetChanged();
        toggleDeviceList();
        if (listener != null && device != null) {
            listener.onDeviceSelected(device.address);
        }
    }

    public int getSelectChannelIndex() {
        int channelPosition = -1;
        if (listener != null) {
            channelPosition = listener.getSelectChannelPosition();
        }
        return channelPosition;
    }

    /**
     * With isForceRead the names come straight from the current device's client and, when
     * non-empty, are cached under the client's server address. Otherwise the cache is read under
     * deviceId, falling back to the client on a miss and caching that result. Only currentDevice's
     * client is ever asked, so deviceId just picks the cache entry. The result may be null or
     * empty, and without a current device or client it is null.
     */
    public List<String> getChannelNames(String deviceId, boolean isForceRead) {
        LogFacade.logObject("-----getChannlNameList isForceRead " + isForceRead);
        List<String> channelNameList = null;
        if (this.currentDevice != null && this.currentDevice.client != null) {
            if (isForceRead) {
                channelNameList = this.currentDevice.client.getChannelNameList();
                if (!ListUtils.isEmpty(channelNameList)) {
                    LogFacade.logObject("-----getChannlNameList isForceRead Get " + channelNameList.size());
                    cacheChannelNames(this.currentDevice.client.getServerAddress(), (ArrayList<String>) channelNameList);
                }
            } else {
                if (!ListUtils.isEmpty(deviceId)) {
                    channelNameList = channelNameCache.get(deviceId);
                    if (ListUtils.isEmpty(channelNameList)) {
                        channelNameList = this.currentDevice.client.getChannelNameList();
                        if (!ListUtils.isEmpty(channelNameList)) {
                            LogFacade.logObject("-----getChannlNameList cache null ");
                            cacheChannelNames(this.currentDevice.client.getServerAddress(), (ArrayList<String>) channelNameList);
                        }
                    } else
                        LogFacade.logObject("-----getChannlNameList cache " + channelNameList.size());
                }
            }
            return channelNameList;
        }
        return null;
    }

    /**
     * Empty keys or lists are not stored, so a later lookup falls back to the client; puts hold
     * the monitor of this, as reloadDevices does.
     */
    public void cacheChannelNames(String deviceId, ArrayList<String> sources) {
        if (!ListUtils.isEmpty(deviceId) && !ListUtils.isEmpty(sources)) {
            synchronized (this) {
                channelNameCache.put(deviceId, sources);
            }
        }
    }

    /**
     * Channel names per device key, filled by cacheChannelNames; entries are replaced but never
     * removed in this class.
     */
    private Map<String, ArrayList<String>> channelNameCache = new HashMap<String, ArrayList<String>>();

    /**
     * Rebuilds only once createDeviceListView has made the adapter, which also means layoutViews
     * has set gridSize.
     */
    public void refreshDeviceAdapter() {
        if (this.deviceListAdapter != null) {
            rebuildVisibleList(true);
        }
    }

    /**
     * Reconnects offline devices whose name equals serverName: an existing login task restarts its
     * connect timer, otherwise a new connector is scheduled. It works on a snapshot copy of
     * deviceList and sleeps 200 ms after each match, blocking the calling thread. The adapter
     * refresh is posted to uiHandler rather than run here.
     */
    public void connectOfflineDevices(String serverName) {
        List<DeviceInfo> tempList = new ArrayList<DeviceInfo>();
        tempList.clear();
        tempList.addAll(deviceList);
        int size = tempList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo device = tempList.get(i);
            if (device != null && !device.online && device.name.equals(serverName)) {
                ServerConnector connector = AppConfig.deviceManager.findLoginTask(device.address);
                if (connector != null) {
                    connector.startConnectTimer();
                } else {
                    addDevice(device.name, device.address, device.localAddress, device.userName, device.password, false, false, device.deviceType, true);
                }
                SystemClock.sleep(200);
            }
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets closeAllRequested before anything else, so it is set even when passive mode makes the
     * method return at once. Otherwise every offline device is reconnected as in
     * connectOfflineDevices, with a 200 ms pause each; 5 offline devices block the caller for
     * about one second. No adapter refresh is posted.
     */
    public void connectAllDevices() {
        closeAllRequested = true;
        if(ConnectManager.INSTANCE.isConnectPassive()){
            return;
        }
        List<DeviceInfo> tempList = new ArrayList<DeviceInfo>();
        tempList.clear();
        tempList.addAll(deviceList);
        int size = tempList.size();
        LogFacade.info("informations-->The total number of devices:"+size);
        for (int i = 0; i < size; i++) {
            DeviceInfo device = tempList.get(i);
            if (device != null && !device.online) {
                ServerConnector connector = AppConfig.deviceManager.findLoginTask(device.address);
                if (connector != null) {
                    connector.startConnectTimer();
                } else {
                    addDevice(device.name, device.address, device.localAddress, device.userName, device.password, false, false, device.deviceType, true);
                }
                SystemClock.sleep(200);
            }
        }
    }

    /**
     * Builds the ServerConnector inside a callback scheduled on TcpSender and registers it with
     * deviceManager as a login task; attach also makes mainActivity its listener.
     */
    void addDevice(final String deviceName, final String address, final String port, final String user, final String password, final boolean newDevice, final boolean autoConnect, final int type, final boolean attach) {
        TcpSender.getInstance().scheduleCallback(0, 0L, new TaskCallback() {
            @Override
            public void onTask(int requestId) {
                ServerConnector connector = new ServerConnector(getContext(), mainActivity, deviceName, address, port, user, password, newDevice, autoConnect, type);
                if (attach)
                    connector.setListener(mainActivity);
                AppConfig.deviceManager.addLoginTask(connector);
            }
        });
    }

    /**
     * Confirming the split warning stores AppConfig.splitWarningConfirmed, so later
     * selectDeviceByName calls skip the dialog, and plays the channels saved when it was raised.
     * MSG_ID_OPEN_CHANNEL and other actions do nothing.
     */
    @Override
    public void onDialogConfirm(int action) {
        switch (action) {
            case MSG_ID_OPEN_CHANNEL:
                break;
            case DIALOG_ID_WARNING: {
                AppConfig.splitWarningConfirmed = true;
                if (listener != null)
                    listener.playChannels(pendingChannelList, pendingColumns);
                break;
            }
        }
    }

    /**
     * Any cancelled dialog drops the pending device name.
     */
    @Override
    public void onDialogCancel(int selectedState) {
        this.pendingChannelName = "";

    }

    /**
     * Turns a client event into uiHandler messages so views change in its handleMessage. Events 0
     * and 13 reload devices and post MSG_CONNECTION_SUCCESS; 3 and 12296 reload under the monitor
     * of this and post MSG_CONNECTION_BROKEN; 1, 101 and 102 post MSG_LOGIN_FAILED with a text in
     * the "errorCode" bundle entry. Each event ends with MSG_REFRESH, unless deviceInfo is null.
     */
    public void onConnectionEvent(ServerClient client, DeviceInfo deviceInfo, int eventType) {
        if (deviceInfo == null) {
            return;
        }
        switch (eventType) {
            case 1: {
                lastError = "";
                String errorTip = "";
                // errorCode values not listed leave the tip empty, so the listener receives an
                // empty text.
                switch (deviceInfo.errorCode) {
                    case 1:
                        errorTip = this.getContext().getString(R.string.No_Use_Tip8);
                        break;
                    case 2:
                        errorTip = this.getContext().getString(R.string.Root_Login_Failed);
                        break;
                    case 3:
                        errorTip = this.getContext().getString(R.string.Login_Failed_Over_Flow);
                        break;
                    case 4:
                        errorTip = this.getContext().getString(R.string.Root_Login_Net_Limit);
                        break;
                    case 5:
                        errorTip = this.getContext().getString(R.string.Configure_No_Authority);
                        break;
                    case 18:
                        errorTip = this.getContext().getString(R.string.Login_FAIL_SYSTEM_BUSY);
                        break;
                    case 19:
                        errorTip = this.getContext().getString(R.string.Login_Fail_User_Locked);
                        break;
                }
                final Message errorMsg = new Message();
                errorMsg.what = MSG_LOGIN_FAILED;
                errorMsg.obj = deviceInfo;
                Bundle errorData = new Bundle();
                errorData.putString("errorCode", errorTip);
                errorMsg.setData(errorData);
                uiHandler.sendMessage(errorMsg);
                break;
            }
            case 3:
            case 12296: {
                // reloadDevices is synchronized on this as well; Java monitors are reentrant, so
                // taking it again here does not block.
                synchronized (this) {
                    reloadDevices();
                    Message refreshMsg = uiHandler.obtainMessage();
                    refreshMsg.obj = deviceInfo;
                    refreshMsg.what = MSG_CONNECTION_BROKEN;
                    uiHandler.sendMessage(refreshMsg);
                }
                break;
            }
            case 0:
            case 13: {
                reloadDevices();
                //刷新通道信息
                final Message latestsMsg = uiHandler.obtainMessage();
                latestsMsg.obj = deviceInfo;
                latestsMsg.what = MSG_CONNECTION_SUCCESS;
                uiHandler.sendMessage(latestsMsg);
                break;
            }
            case 101: {
                lastError = "";
                // Event 101 first runs the whole event 3 path, reload and disconnect message, and
                // then reports a network failure, so two MSG_REFRESH messages follow.
                onConnectionEvent(client, deviceInfo, 3);
                final Message connMsg = new Message();
                connMsg.what = MSG_LOGIN_FAILED;
                connMsg.obj = deviceInfo;
                Bundle connData = new Bundle();
                connData.putString("errorCode", this.getResources().getString(R.string.ServerListViewLayout_Network_Connect_Failure));
                connMsg.setData(connData);
                uiHandler.sendMessage(connMsg);
                break;
            }
            case 102: {
                lastError = "";
                final Message unknownMsg = new Message();
                unknownMsg.what = MSG_LOGIN_FAILED;
                unknownMsg.obj = deviceInfo;
                Bundle unknownData = new Bundle();
                unknownData.putString("errorCode", this.getResources().getString(R.string.No_Use_Unknown_Device));
                unknownMsg.setData(unknownData);
                uiHandler.sendMessage(unknownMsg);
                break;
            }
            default:
                break;
        }
        uiHandler.sendEmptyMessage(MSG_REFRESH);
    }

    private Handler uiHandler = new MessageHandler(new MessageHandler.MessageCallback() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTION_SUCCESS: {
                    final DeviceInfo info = (DeviceInfo) msg.obj;
                    // A newly connected device becomes the title only while no device is shown.
                    if (currentChannelTitle.getText().toString().trim().equals("")) {
                        currentChannelTitle.setText(info.name);
                        refreshChannelView(true);
                    }
                    if (listener != null) {
                        listener.onDeviceConnected(info.address);
                    }
                }
                break;
                case MSG_LOGIN_TIMEOUT: {
                    messageDialog.dismissProgress();
                    messageDialog.showPrompt(getResources().getString(R.string.Serverlist_Login_Timeout));
                }
                break;
                case MSG_LOGIN_FAILED: {
                    DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                    Bundle data = msg.getData();
                    if (listener != null && data != null) {
                        // Missing "errorCode" data gives an empty text.
                        listener.onLoginFailed(deviceInfo.address, data.getString("errorCode", ""));
                    }
                }
                break;
                case MSG_HIDE_PROGRESS: {
                    messageDialog.dismissProgress();
                }
                break;
                case MSG_CONNECTION_BROKEN: {
                    final DeviceInfo device = (DeviceInfo) msg.obj;
                    if (device == null)
                        return;
                    if (listener != null)
                        listener.onDeviceDisconnected(device.address);
                    // Only when the lost device is the one shown does the title move to the first
                    // visible row, or become empty, before the grid reloads; rebuildVisibleList
                    // runs first so that row comes from the current online devices.
                    if (device.name.equals(currentChannelTitle.getText().toString().trim())) {
                        rebuildVisibleList(true);
                        if (filteredDeviceList != null && filteredDeviceList.size() > 0) {
                            DeviceInfo dev = filteredDeviceList.get(0);
                            if (dev != null) {
                                currentChannelTitle.setText(dev.name);
                            }
                        } else {
                            currentChannelTitle.setText("");
                        }
                        refreshChannelView(true);
                    }
                    Log.e("ServerListViewLayout2", "serverListViewlayout:CONNECTION_BROKEN:showChsView:" + device.name + "~~" + currentChannelTitle.getText().toString().trim());
                }
                break;
            }
        }

    });
    private Object lock = new Object();
    /**
     * Device name set by playDevice and used once by switchChannel when it needs a fallback title;
     * that use, opening the device list and any dialog cancel all clear it.
     */
    private String pendingChannelName = "";

    /**
     * The chosen index is passed as the selected position, so the popup's pick is marked selected
     * once it plays; nothing refreshes when the channel was already playing.
     */
    @Override
    public void onChannelSelected(String deviceKey, int channelIndex) {
        if (addChannelToDevice(deviceKey, channelIndex, -1)) {
            updateChannelList(false, channelIndex);
        }
    }

    /**
     * The adapter mode picks the action: 8 shows the row's device, 9 plays its channels, and any
     * other mode ignores the tap.
     */
    @Override
    public void onItemAction(int position, String deviceKey) {
        switch (deviceListAdapter.getMode()) {
            case 8: {
                BurialPointUtil.getInstance().sendClickEventLiveDevListSelect();
                selectDeviceAt(position);
                break;
            }
            case 9: {
                BurialPointUtil.getInstance().sendClickEventLiveDevListPlay();
                playDevice(deviceKey);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 播放设备通道
     */
    private void playDevice(String deviceKey) {
        // The name becomes pending before playback is started, so a later switchChannel fallback
        // can pick it.
        this.pendingChannelName = deviceKey;
        if (!ListUtils.isEmpty(deviceKey)) {
            //选择设备并显示所有的通道
            selectDeviceByName(deviceKey);
            // The title is set after selectDeviceByName and before refreshChannelView, which
            // resolves the device from it; toggleDeviceList then closes the list when this came
            // from it.
            currentChannelTitle.setText(deviceKey);
            refreshChannelView(true);
            deviceListAdapter.notifyDataSetChanged();
            toggleDeviceList();
        }
    }

    /**
     * The drop point is the drag start plus half of x and y: a start of (100, 200) with x 80 and y
     * 40 tests (140, 220). The device plays only if the listener reports the point inside its
     * area, and the drag hint is dismissed in every case.
     */
    @Override
    public void onGesturePlayDevice(int startX, int startY, String deviceKey, int x, int y) {
        BurialPointUtil.getInstance().sendClickEventLiveDevListPlay();
        startX = startX + x / 2;
        startY = startY + y / 2;
        if (listener != null) {
            boolean playState = listener.containsPoint(startX, startY);
            if (playState) {
                playDevice(deviceKey);
            }
        }
        if (this.dragHintView != null) {
            this.dragHintView.dismiss();
        }
    }

    /**
     * Same hit test as onGesturePlayDevice, but a hit only calls selectDeviceByName, leaving the
     * title and the list as they are.
     */
    @Override
    public void onGestureDragServer(int startX, int startY, String deviceKey, int x, int y) {
        startX = startX + x / 2;
        startY = startY + y / 2;
        if (listener != null) {
            boolean recordState = listener.containsPoint(startX, startY);
            if (recordState) {
                selectDeviceByName(deviceKey);
                LogFacade.info("operation--->gesture Drag Server:" + deviceKey);
            }
        }
        if (this.dragHintView != null) {
            this.dragHintView.dismiss();
        }
    }

    /**
     * The start point is moved by one grid cell size on each axis before the listener is asked
     * which window lies there; -1 means none and the drop is ignored. Otherwise the channel opens
     * in that window and the grid flags refresh without a forced read.
     */
    @Override
    public void onGestureDropChannel(int startX, int startY, String deviceKey, int channelIndex) {
        if (listener != null && previewPanel != null) {
            startX = startX + previewPanel.getCellSize();
            startY = startY + previewPanel.getCellSize();
            int playIndex = listener.getWindowIndexAt(startX, startY);
            if (playIndex != -1) {
                LogFacade.info("operation--->gesture Drag Channel:" + channelIndex);
                addChannelToDevice(deviceKey, channelIndex, playIndex);
                refreshChannelView(false);
            }
        }
        if (this.dragHintView != null) {
            this.dragHintView.dismiss();
        }
    }

    /**
     * Same as tapping the title area; analytics are sent only outside compact mode.
     */
    @Override
    public void onTitleClick(TextView titleView) {
        if (!compactMode) {
            BurialPointUtil.getInstance().sendClickEventLiveDevList();
        }
        toggleDeviceList();
    }

    /**
     * 设置过滤通道名称
     *
     * @param channelName 过滤用的通道名称
     */
    public void setCurrentChannelName(String channelName) {
        this.channelFilterName = channelName;
        // The forced refresh applies the new filter to the channel flags at once; the device rows
        // take it up on the next rebuildVisibleList.
        refreshChannelView(true);
    }

    /**
     * The day (yyyy-MM-dd) whose recordings the playback page shows; the channels are shown again
     * for it.
     */
    public void setDate(String day) {
        this.playbackDay = day;
        refreshChannelView(true);
    }

    @Override
    public void onPlayEvent(int action, String deviceKey) {
    }

    void onReset() {
    }

    /**
     * Returning false leaves touches on this layout unconsumed, so they go back to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Creates one ScreenHelper on first use and reuses it; onShowMenu shows the same instance.
     */
    @Override
    public void onShowDragHint() {
        if (this.dragHintView == null) {
            this.dragHintView = new ScreenHelper();
        }
        this.dragHintView.show(this.mainActivity);
    }

    @Override
    public void onHideDragHint() {
        if (this.dragHintView != null) {
            this.dragHintView.dismiss();
        }
    }

    /**
     * 关闭过程动画
     */
    public void animateCloseButton() {
        if (closeDeviceIcon != null && closeRotateAnim != null)
            closeDeviceIcon.startAnimation(closeRotateAnim);
    }

    /**
     * 快速隐藏设备列表对话框
     */
    public void hideDeviceListQuick() {
        // Hides at once without the slide-out animation, so the compact-mode channel refresh that
        // follows an animated close does not run.
        if (this.deviceOverlay != null && this.deviceOverlay.getVisibility() == View.VISIBLE) {
            this.deviceOverlay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onShowMenu() {
        if (this.dragHintView == null) {
            this.dragHintView = new ScreenHelper();
        }
        this.dragHintView.show(this.mainActivity);
    }

    @Override
    public void onHideMenu() {
        if (this.dragHintView != null) {
            this.dragHintView.dismiss();
        }
    }

    /**
     * Detaches the player-state listener from every client, empties deviceList and drops both
     * callbacks; afterwards the listener checks make most actions do nothing, and
     * getChannelsForDevice finds no device.
     */
    @Override
    public void release() {
        if (deviceList != null) {
            for (DeviceInfo device : deviceList) {
                if (device != null && device.client != null) {
                    device.client.setPlayerStateListener((PlayerStateListener) null);
                }
            }
            deviceList.clear();
        }
        listener = null;
        deviceDataListener = null;
    }

    //退出所有设备登录
    private void logoutAllDevices() {
        // Stopping the devices is scheduled on TcpSender, while the local online flags below are
        // cleared on the caller's thread whenever that stop runs.
        TcpSender.getInstance().scheduleCallback(0, 0L, new TaskCallback() {
            @Override
            public void onTask(int requestId) {
                AppConfig.deviceManager.stopAllDevices();
            }
        });
        // Entries are non-null because reloadDevices never adds a null device.
        int sz = deviceList.size();
        for (int m = 0; m < sz; m++) {
            DeviceInfo servInfo = deviceList.get(m);
            servInfo.online = false;
            deviceList.set(m, servInfo);
        }
    }

    public void cancelOverMaxDialog() {
        if (overMaxClientDialog != null) {
            overMaxClientDialog.dismissDialog();
        }
    }

    /**
     * Implemented by the owner of the player windows; this layout calls it for playback, paging
     * and hit tests, and to report device events.
     */
    public interface PlayerCallback {
        void onDeviceConnected(String serverName);

        void onDeviceDisconnected(String deviceName);

        void openServerInfo(int selectedEvent);

        void onLoginFailed(String str, String str2);

        void closeDeviceLayout();

        void stopPreview();

        DeviceInfo getSelectedChannel();

        /**
         * Receives pendingColumns as its second argument.
         */
        void playChannels(ArrayList<DeviceInfo> streamMappings, int targetIndex);

        int getMaxWindowCount();

        void openChannel(String serverKey, int channelIndex, int currentChannelIndex, boolean fromWall);

        /**
         * Entries are read for address and a channelNo counting from 1; this class treats null as
         * no channels.
         */
        ArrayList<DeviceInfo> getPlayingChannels(String str);

        /**
         * The result is compared with channelNo, counting from 1, in updateChannelList.
         */
        int getSelectChannelPosition();

        void onDeviceSelected(String deviceKey);

        void prepareChannelRefresh();

        void onBack();

        /**
         * true turns to the next page, false to the previous one.
         */
        void turnChannelPage(boolean showNextChannel);

        void closeAllVideo();

        /**
         * Returns a window index, or -1 when no window lies at the point.
         */
        int getWindowIndexAt(int x, int y);

        boolean containsPoint(int startX, int startY);
    }
}
