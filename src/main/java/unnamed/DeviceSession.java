/*
 * Runs the remote-configuration screen for one device. setDeviceInfo copies the device's counts
 * and flags into public fields and registers this object as the ServerClient's player listener.
 * initLayout builds a title bar and a menu list whose rows depend on configType, and tapping a row
 * opens a full-screen settings page through showPage. Client callbacks either pass data straight
 * to the open page (onDeviceData, onRawData, onVideoFrame) or post codes to messageHandler and
 * resultHandler, which do the view work on the thread that built the session. The send methods
 * hand their arguments to serverClient and do nothing while it is null. The menu reads configType,
 * isLocalOnly and deviceInfo, so setDeviceInfo has to run before initLayout.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.dvc.connect.R;

public class DeviceSession extends BaseLayout implements ConnectListener, PlayerStateListener {
    /**
     * Codes for messageHandler. Its switch uses the same values as literals, so any change here
     * has to be made there as well.
     */
    final int MSG_REFRESH_STATE = 0;
    final int MSG_LOGIN = 1;
    final int MSG_LOGOUT = 2;
    final int MSG_STREAM_SWITCH_OK = 3;
    final int MSG_STREAM_SWITCH_FAILED = 4;
    final int MSG_DEVICE_OFFLINE = 5;
    final int MSG_CLOSE = 6;
    final int MSG_REMOVE_ALL = 7;
    final int RETURN_BACK_HANDLE = 8;
    BaseLayout firstLayout = null;
    BaseLayout secondLayout = null;
    private AbsoluteLayout titleBar = null;
    /**
     * Title bar height and title button inset, both scaled from Dimens by initLayout to the
     * current screen height; they stay zero until initLayout runs.
     */
    private int titleHeight = 0;
    private int titleTopOffset = 0;
    // 标题
    private TextView titleText = null;
    /**
     * Type passed to the last showPage call that built a page, or -1 before any page was shown.
     * Removing the page does not reset it.
     */
    int currentPageType = -1;
    // 返回按钮
    private ImageView backButton = null;
    // 内容
    private BaseLayout contentView = null;
    /**
     * Horizontal spacing scaled to the screen width; the title bar, the list offset and the back
     * button position all derive from it.
     */
    private int margin = 0;
    // 返回监听器
    private ViewClickListener returnListener = null;
    private AbsoluteLayout bottomLayout = null;

    /**
     * The single settings page shown over the menu, or null. Every path that tears it down calls
     * onDestroy on it first.
     */
    private DeviceSettingsView currentPage = null;
    // 与设备的连接
    private ServerClient serverClient = null;
    // 设备信息
    private DeviceInfo deviceInfo = null;
    /**
     * Capability counts and identity copied from DeviceInfo by setDeviceInfo. They are snapshots
     * and change only when setDeviceInfo runs again.
     */
    public int channelCount = 0;
    public int sensorCount = 0;
    public int deviceModel = 0;
    public int audioChannels = 0;
    public int alarmOutCount = 0;
    public int ipChannelCount = 0;
    public int analogChannelCount = 0;
    public int triggerChannelCount = 0;
    public int ptzChannelCount = 0;
    public int extraChannelCount = 0;
    public int digitalDeviceCount = 0;
    public String userName = "";
    public boolean authEnabled = false;
    public long channelAuthMask = 0;
    public boolean supportsPlayback = false;
    public long lastUpdateTime = -1;
    public String deviceName = null;
    /**
     * Selects the menu that buildConfigList shows. 6 gives up to eight items. 10 gives two items,
     * or page 102 directly when AppConfig.configTarget is set. 7 gives a single lens item. Any
     * other value gives an empty list.
     */
    public int configType = 0;
    public String deviceId = null;
    public boolean isOnline = false;
    public boolean isConnected = false;
    /**
     * Assigned only when a client exists. When it is true, buildConfigList lists PTZ only if the
     * client reports PTZ support.
     */
    public boolean isLocalOnly = false;
    public boolean isReady = false;
    public int displayMode = 0;
    public int orientation = 0;
    private String firmwareVersion = "";
    /**
     * Context used to build every view and read strings in this session.
     */
    private Context appContext = null;

    /**
     * Set by onLoginResult. It decides whether a row tap opens its page directly or first calls
     * startStreaming, and whether the close paths call stopStreaming.
     */
    public boolean isLoggedIn = false;
    /**
     * Id of the last tapped menu row; resultHandler opens that page once a successful login result
     * arrives.
     */
    private int selectedItemId = 0;
    AlertDialog dialog = null;
    /**
     * Asked to refresh when message 6 closes the session; message 7 removes views only when this
     * is set.
     */
    private SessionCallback parentCallback;
    // the device menu's list; a state refresh redraws its rows
    private ConfigAdapter permissionListAdapter = null;
    // 回调监听
    PlayerStateListener eventListener = this;
    /**
     * Calls hidePage, which closes the whole session rather than just a page.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hidePage();
        }
    };
    // 统一处理连接各种相应的状态刷新
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Redraws the menu rows, for example after onConnectStatus has re-copied the
                // device fields, so enabled and disabled rows follow the current flags.
                case 0://update state
                    if (permissionListAdapter != null) permissionListAdapter
                            .notifyDataSetChanged();
                    break;
                // Stream switch results from onClientEvent (event 5 posts 3, event 6 posts 4)
                // reach the open page as true or false.
                case 3:
                    currentPage.onPlayStateChanged(true);
                    break;
                case 4:
                    currentPage.onPlayStateChanged(false);
                    break;
                // The device went offline. Any open page is destroyed and the layout is rebuilt,
                // and the toast is shown whether or not a page was open.
                case 5:
                    if (currentPage != null) {
                        // 设备离线时关闭当前页面并重建布局
                        currentPage.onDestroy();
                        initLayout();
                    }
                    showToast(getContext(), getResources().getString(R.string.No_Use_Device_Offline));
                    break;
                // Closes the session. If logged in, it leaves remote config. It then destroys the
                // page and lets the parent refresh. Last, it detaches this listener from the
                // client so no further callbacks reach the closed session.
                case 6:
                    if (isLoggedIn)
                        stopStreaming();
                    if (currentPage != null) {
                        currentPage.onDestroy();
                    }
                    if (parentCallback != null) {
                        parentCallback.refresh();
                    }
                    if (serverClient != null) {
                        serverClient.setPlayerStateListener((PlayerStateListener) null);
                    }
                    break;
                // Stops streaming if logged in, then removes every child view, but only when a
                // parent callback exists.
                case 7:
                    if (isLoggedIn)
                        stopStreaming();
                    if (parentCallback != null) {
                        removeAllViews();
                    }
                    break;
                // Posted when a page's slide-out animation ends. It re-enables the clicks that
                // onAnimationStart disabled, then detaches and destroys the page.
                case 8:
                    if (mainActivity != null) {
                        mainActivity.allowClick = true;
                    }
                    removeCurrentPage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switches the activity to page mode 1 as soon as the session is built; the callback is kept
     * for the close path.
     */
    public DeviceSession(MainViewActivity activity, Context context, SessionCallback callback) {
        super(context, activity);
        appContext = context;
        parentCallback = callback;
        if (mainActivity != null) {
            mainActivity.setPageMode(1);
        }
    }

    public ServerClient getServerClient() {
        return serverClient;
    }


    /**
     * Copies the device's fields into this session and takes its ServerClient. A null argument
     * clears deviceInfo but keeps the earlier copied values and client. Registering as the
     * client's player listener routes the data and status callbacks below to this class.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        if (this.deviceInfo != null) {
            deviceId = this.deviceInfo.deviceId;
            serverClient = this.deviceInfo.client;
            channelCount = this.deviceInfo.channelCount;
            // Note the renames: alarmInputs feeds sensorCount, ioCount feeds alarmOutCount, and
            // deviceType becomes configType.
            sensorCount = this.deviceInfo.alarmInputs;
            deviceModel = this.deviceInfo.deviceModel;
            audioChannels = this.deviceInfo.audioChannels;
            alarmOutCount = this.deviceInfo.ioCount;
            ipChannelCount = this.deviceInfo.ipChannelCount;
            analogChannelCount = this.deviceInfo.analogChannelCount;
            triggerChannelCount = this.deviceInfo.triggerChannelCount;
            ptzChannelCount = this.deviceInfo.ptzChannelCount;
            extraChannelCount = this.deviceInfo.extraChannelCount;
            digitalDeviceCount = this.deviceInfo.digitalDeviceCount;
            userName = this.deviceInfo.userName;
            authEnabled = this.deviceInfo.authEnabled;
            channelAuthMask = this.deviceInfo.channelAuthMask;
            supportsPlayback = this.deviceInfo.supportsPlayback;
            lastUpdateTime = this.deviceInfo.lastUpdateTime;
            deviceName = this.deviceInfo.deviceName;
            configType = this.deviceInfo.deviceType;
            displayMode = this.deviceInfo.displayMode;
            orientation = this.deviceInfo.orientation;
            firmwareVersion = deviceInfo.firmwareVersion;
        }
        // Checked after the copy, so the client taken from the new DeviceInfo is the one that gets
        // this listener.
        if (serverClient != null) {
            isLocalOnly = serverClient.isLocalConnection();
            serverClient.setPlayerStateListener((PlayerStateListener) this);
        }
    }

    /**
     * 初始化
     */
    public void initLayout() {
        // Scales design sizes to the screen: spacing by width/640, heights by height/1136. With
        // screenWidth 1280, a spacing of 20 becomes 40. Multiplying before dividing keeps the
        // integer result from truncating to zero for small sizes.
        margin = Dimens.spacing
                * AppConfig.screenWidth / 640;
        titleHeight = Dimens.titleBarHeight
                * AppConfig.screenHeight / 1136;
        titleTopOffset = Dimens.titleButtonInset * AppConfig.screenHeight / 1136;

        // The content view fills the screen. Its empty click listener makes it clickable, so it
        // takes in taps instead of letting them pass to views beneath.
        contentView = new BaseLayout(appContext);
        contentView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        contentView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        addView(contentView);
        contentView.setBackgroundColor(getResources().getColor(R.color.common_background));

        // 标题栏
        initTitleBar();
        // 设备配置菜单列表
        buildConfigList();
    }

    /**
     * 设置配置
     */
    void buildConfigList() {
        // For configType 10 with a config target set, the menu is skipped and page 102 opens
        // directly. No adapter is built here, so refresh messages find nothing to redraw.
        if ((configType == 10) && !TextUtils.isEmpty(
                AppConfig.configTarget)) {
            if (configType == 10) {
                showPage(102);
            }
            return;
        }
        // The list sits just below the title bar, offset by half a margin.
        ListView configListView = addListView(appContext, contentView,
                AppConfig.screenWidth,
                LayoutParams.WRAP_CONTENT, 0,
                titleHeight + margin / 2, 1);
        // 创建配置项数据列表
        ArrayList<ConfigItem> items = new ArrayList<ConfigItem>();
        // Item ids double as page types for showPage, so a tapped row's id opens the matching
        // page. A new item needs a matching case there.
        if (configType == 6) {
            // 添加配置项
            items.add(new ConfigItem(1, R.drawable.cfg_basic, appContext.getString(
                    R.string.Configure_UI_Item_Basic)));
            items.add(new ConfigItem(2, R.drawable.cfg_live, appContext.getString(
                    R.string.Configure_UI_Item_Live)));
            items.add(new ConfigItem(3, R.drawable.cfg_record, appContext.getString(
                    R.string.Configure_UI_Item_Record)));
            items.add(new ConfigItem(4, R.drawable.cfg_schedule, appContext.getString(
                    R.string.Configure_UI_Item_Schedule)));
            items.add(new ConfigItem(5, R.drawable.cfg_alarm, appContext.getString(
                    R.string.IPC_Alarm_Configuration)));
            items.add(new ConfigItem(6, R.drawable.cfg_network, appContext.getString(
                    R.string.Configure_UI_Item_Network)));
            // Short-circuit: supportsPtz is asked only for local-only connections, and remote
            // connections always list PTZ.
            if (!isLocalOnly || serverClient.supportsPtz()) {
                items.add(new ConfigItem(7, R.drawable.cfg_ptz, appContext.getString(
                        R.string.IPC_PTZ_Configuration)));
            }
            items.add(new ConfigItem(8, R.drawable.cfg_user, appContext.getString(
                    R.string.Configure_UI_Item_User)));
        } else if (configType == 10) {
            items.add(new ConfigItem(100, R.drawable.cfg_basic, appContext.getString(
                    R.string.Configure_UI_Item_Basic)));
            items.add(new ConfigItem(101, R.drawable.cfg_record, appContext.getString(
                    R.string.Configure_UI_Item_Record)));
        } else if (configType == 7) {
            items.add(new ConfigItem(200, R.drawable.cfg_basic, getResources().getString(
                    R.string.RemoteConfig_Lens_Adjustment)));
        }
        // 设置Adapter
        permissionListAdapter = new ConfigAdapter(appContext, items, this);
        // The adapter is kept in permissionListAdapter so that message 0 can redraw the rows after
        // a status refresh.
        configListView.setAdapter(permissionListAdapter);
        // A zero cache color hint and a disabled scrolling cache make the list draw its own
        // background colour while scrolling.
        configListView.setCacheColorHint(0);
        configListView.setScrollingCacheEnabled(false);
        configListView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        configListView.setDividerHeight(0);
        configListView.setSelector(R.drawable.info_listview_shape);
    }

    void initTitleBar() {
        // 初始化标题栏
        titleBar = new AbsoluteLayout(appContext);
        contentView.addView(titleBar, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth
                , titleHeight, 0, 0));
        // 创建标题
        titleText = addTextView(appContext, titleBar,
                appContext.getString(R.string.Configure_UI_Tilte), getResources().getColor(
                        R.color.common_title_text), AppConfig.titleTextSize,
                Gravity.CENTER,
                AppConfig.screenWidth, titleHeight, 0, 0, 1);
        titleText.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        //返回按钮
        backButton = addActionButton(appContext, titleBar, R.drawable.returnbtn_white, R.drawable
                .returnbtn_clicked, -1,
                false, new ButtonClickListener() {
                    @Override
                    public void onSelectionChanged(View v, boolean isClick) {
                        hidePage();
                    }
                }, titleTopOffset + margin * 2, titleTopOffset, titleHeight,
                titleTopOffset, 0, 0);
    }


    /**
     * 显示各个配置项页面
     */
    void showPage(int pageType) {
        // Only one page exists at a time: any open page is destroyed and detached before the new
        // one is built.
        if (currentPage != null) {
            currentPage.onDestroy();
            removeView(currentPage);
            currentPage = null;
        }
        // An unknown type leaves currentPage null and returns below, so the old page is gone with
        // no replacement.
        switch (pageType) {
            case 100:
                currentPage = new TimeSyncView(appContext, appContext.getResources().getString(
                        R.string.Configure_UI_Item_Basic));
                break;
            case 101:
                currentPage = new RecordConfigPanel(appContext, appContext.getResources().getString(
                        R.string.Configure_UI_Item_Record));
                break;
            case 1:
                currentPage = new BasicSettingsView(appContext, appContext.getString(
                        R.string.Configure_UI_Item_Basic));
                break;
            case 2:
                currentPage = new LiveSettingsView(appContext, appContext.getString(
                        R.string.Configure_UI_Item_Live));
                break;
            case 3:
                currentPage = new RecordSettingsView(appContext, appContext.getString(
                        R.string.Configure_UI_Item_Record));
                break;
            case 4:
                currentPage = new ScheduleView(appContext,
                        appContext.getString(R.string.Configure_UI_Item_Schedule));
                break;
            case 5:
                currentPage = new AlarmConfigPanel(appContext, appContext.getString(
                        R.string.IPC_Alarm_Configuration));
                break;
            case 6:
                currentPage = new NetworkSettingsView(appContext, appContext.getString(
                        R.string.Configure_UI_Item_Network));
                break;
            case 7:
                currentPage = new PtzSettingView(appContext, appContext.getString(
                        R.string.IPC_PTZ_Configuration));
                break;
            case 8:
                currentPage = new UserConfigView(appContext, appContext
                        .getString(R.string.Configure_UI_Item_User));
                break;
            // Page 102 is the one opened directly by buildConfigList for configType 10 with a
            // target; it gets an empty title.
            case 102:
                currentPage = new PlaceholderConfigView(appContext, "");
                break;
            case 200:
                currentPage = new LensSettingsView(appContext, getResources().getString(
                        R.string.RemoteConfig_Lens_Adjustment));
                break;
        }
        if (currentPage == null) return;
        currentPageType = pageType;

        // The back reference is set before layoutForDevice and onInfo run, so the page holds this
        // session during those calls.
        currentPage.session = this;
        currentPage.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth,
                AppConfig.screenHeight,
                0, 0));
        // 布置各个配置子项的布局
        currentPage.layoutForDevice(deviceInfo);
        // 设置当前配置的设备的信息
        currentPage.onInfo(
                AppConfig.configTarget, formatVersion(firmwareVersion), getBrandCode(getContext().getPackageName()));
        // 设置不可点击到下面一层布局
        currentPage.setOnTouchListener(new OnTouchListener() {
            // Returning true takes in every touch, so taps never reach the menu list under the
            // page.
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        pushView(contentView, currentPage);
        addView(currentPage);
        // 添加返回监听
        currentPage.setOnClickReturnListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View v) {
                if (mainActivity != null) {
                    // While a slide animation runs, allowClick is false and further back
                    // presses are ignored. It is set back to true in the RETURN_BACK_HANDLE
                    // message.
                    if (!mainActivity.allowClick) {
                        return;
                    }
                }
                popView(contentView, currentPage);
                // The listener is attached to the animation that popView just set up, so it must
                // be set after that call.
                popAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        if (mainActivity != null) {
                            mainActivity.allowClick = false;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // With configType 10 and a target there is no menu behind the page, so the
                        // end of the animation closes the whole session. Otherwise message 8
                        // removes only the page and re-enables clicks.
                        if ((configType == 10) && !TextUtils.isEmpty(
                                AppConfig.configTarget)) {
                            hidePage();
                        } else {
                            messageHandler.sendEmptyMessage(
                                    RETURN_BACK_HANDLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * 退回界面
     */
    void hidePage() {
        // Posts message 6 instead of closing inline, so the close work runs on the handler's
        // thread after the current event is finished.
        messageHandler.sendEmptyMessage(6);
    }

    /**
     * 删除所有界面
     */
    void RemoveAllView() {
        // Posts message 7, so removing all child views happens on the handler's thread.
        messageHandler.sendEmptyMessage(7);
    }

    @Override
    public void onBackPressed() {
        // A back press goes to the open page first, which decides how to return; without a page it
        // closes the session.
        if (currentPage != null) {
            currentPage.handleReturn();
        } else {
            hidePage();
        }
    }

    /**
     * 设置主码流
     */
    public void setMainStream(int channel) {
        // Asks the client for the main stream of a channel; ignored while no client is set.
        if (serverClient != null) {
            serverClient.requestMainStream(channel);
        }
    }

    /**
     * 设置子码流
     */
    public void setSubStream(int channel) {
        // Asks the client for the sub stream of a channel; ignored while no client is set.
        if (serverClient != null) {
            serverClient.requestSubStream(channel);
        }
    }

    /**
     * Enters remote-config mode on the client. The row tap that calls this does not open its page
     * itself; resultHandler opens it later, once onLoginResult reports success.
     */
    void startStreaming() {
        if (serverClient != null) {
            serverClient.enterRemoteConfig();
        }
    }

    /**
     * Leaves remote-config mode. The close, remove-all and release paths call it only while
     * isLoggedIn is true.
     */
    public void stopStreaming() {
        if (serverClient != null) {
            serverClient.exitRemoteConfig();
        }
    }

    /**
     * Writes the first length bytes of data to the client unchanged.
     */
    public void sendRawBytes(byte[] data, int length) {
        if (serverClient != null) {
            serverClient.writeData(data, length);
        }
    }

    /**
     * 发送带参数的报文
     */
    public void sendCommand(int channelId, String key, String value) {
        // Uses the same client call as sendQuery; here the first argument is a channel id, there
        // it is a type.
        if (serverClient != null) {
            serverClient.sendXml(channelId, key, value);
        }
    }

    public void applyChannelSelection(ArrayList<Integer> channels, boolean login) {
        if (serverClient != null) {
            // Passes the channel list and the login flag to the client's query sender as they are.
            serverClient.sendQueries(channels, login);
        }
    }

    /**
     * 发送查询报文
     */
    public void sendQuery(int type, String key, String value) {
        if (serverClient != null) {
            serverClient.sendXml(type, key, value);
        }
    }

    public void applyItemList(int type, int listSize, ArrayList<SegmentHeader> items) {
        if (serverClient != null) {
            // Passes the list size and segment headers to the client together, so both stay
            // consistent with what the caller built.
            serverClient.writeItemList(type, listSize, items);
        }
    }

    public void sendControlBytes(byte[] data, int length) {
        if (serverClient != null) {
            // Writes control bytes through a different client call than sendRawBytes.
            serverClient.writeControl(data, length);
        }
    }

    /**
     * Asks for one status section; the reply reaches the page through onRawData.
     */
    public void requestSection(int section) {
        if (serverClient != null) {
            serverClient.requestSection(section);
        }
    }

    /**
     * Callback when data is received on async call.
     */
    @Override
    public void onDeviceData(String macAddr, int channelId, String securityKey, byte[] data, int
            length) {
        // Drops data with no device address, and data for other devices, by comparing against
        // deviceInfo.mac. Data with a non-empty key goes to onPacketReceived, the rest to
        // onDataReceived, and nothing happens without an open page.
        if (macAddr == null || TextUtils.isEmpty(macAddr)) return;
        if (deviceInfo != null && deviceInfo.mac.equals(macAddr)) {
            if (currentPage != null) {
                if (securityKey != null && !TextUtils.isEmpty(securityKey)) {
                    currentPage.onPacketReceived(channelId, securityKey,
                            data, length);
                } else {
                    currentPage.onDataReceived(channelId, data, length);
                }
            }
        }
    }

    @Override
    public void onPrimaryResult(boolean result) {
        // Primary and secondary results reach the page as save and test results respectively; with
        // no page open they are dropped.
        if (currentPage != null) {
            currentPage.onSaveResult(result);
        }
    }

    @Override
    public void onSecondaryResult(boolean result) {
        if (currentPage != null) {
            currentPage.onTestResult(result);
        }
    }

    @Override
    public void onRawData(int msgCode, byte[] content, int length) {
        if (currentPage != null) {
            // Passes the code and payload to the page's onSendData without change.
            currentPage.onSendData(msgCode, content, length);
        }
    }

    public void sendParamPair(final String key, final String value) {
        if (serverClient != null) {
            // Sends one key/value parameter through the client.
            serverClient.writeParamPair(key, value);
        }
    }

    public void sendParamToggle(final String key, final boolean channelSelections) {
        if (serverClient != null) {
            // Sends a key with an on/off flag through the client.
            serverClient.writeParamToggle(key, channelSelections);
        }
    }

    /**
     * 移除当前配置页面
     */
    public void removeCurrentPage() {
        // Detaches the page, then destroys it and clears the field so later callbacks skip it.
        removeView(currentPage);
        if (currentPage != null) {
            currentPage.onDestroy();
            currentPage = null;
        }
    }

    public void setOnClickReturnListener(ViewClickListener returnListener) {
        this.returnListener = returnListener;
    }

    @Override
    public void onSessionEnd() {

    }

    @Override
    public void onSessionStart() {
    }

    /**
     * 登录结果
     */
    @Override
    public void onLoginResult(boolean isLogin) {
        // Records the login state and hands the result to resultHandler, so the toast or the
        // opening of a page happens on the handler's thread.
        isLoggedIn = isLogin;
        Message msg = resultHandler.obtainMessage();
        msg.obj = isLoggedIn;
        msg.what = 1000;
        resultHandler.sendMessage(msg);
    }

    /**
     * On failure shows a toast. On success opens the page of the last tapped row, selectedItemId.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // onLoginResult always puts a boxed Boolean in msg.obj, and the unboxing here depends
            // on that.
            boolean isLogin = (Boolean) msg.obj;
            switch (msg.what) {
                case 1000:
                    if (!isLogin) {
                        showToast(getContext(), getResources().getString(
                                R.string.Configure_Enter_Failed));
                    } else {
                        showPage(selectedItemId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReady() {
    }

    @Override
    public void onAlarmData(String macAddr, int type) {

    }

    @Override
    public void onClientMessage(ServerClient source, int msgType, byte[] content, int length) {

    }

    @Override
    public void onFileEvent(String macAddr, int channelID, String fileName, int groupCount) {

    }

    @Override
    public void onAudioAlarmList(XmlUtils.AudioAlarmList audioAlarmList, int arg1) {

    }

    @Override
    public void onClientPacket(byte[] data, int length, int type, ServerClient serverClient) {

    }

    @Override
    public void onDeviceConnected(String channelId) {

    }

    @Override
    public void onLogListLoaded(List<LogItem> logItemList, String deviceUID) {

    }

    @Override
    public void onLogState(String macAddress, int channelId, int state, int logCount, boolean oldMessage) {

    }

    @Override
    public void onGroupQueryResult(String macAddress, int channelId, XmlUtils.GroupQueryResult groupQueryResult) {

    }

    @Override
    public void onQueryResult(String macAddress, int channelId, XmlUtils.QueryResult queryResult) {

    }

    @Override
    public void onQueryUpdate(String macAddress, int channelId, XmlUtils.QueryResult queryResult) {

    }

    @Override
    public void onSizeChanged(int msgCode, int state) {

    }

    @Override
    public void onDataReceived(ServerClient serverClient, byte[] content, int type, int length) {

    }

    @Override
    public void onClientNotice(ServerClient serverClient, int msgCode) {

    }

    @Override
    public void onClientEvent(ServerClient serverClient, int eventState) {
        // Only events 5 and 6 are handled; they become the stream-switch success and failure
        // messages 3 and 4.
        switch (eventState) {
            case 5:
                messageHandler.sendEmptyMessage(3);
                break;
            case 6:
                messageHandler.sendEmptyMessage(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClientStatus(ServerClient serverClient, int msgCode, int eventState) {

    }

    @Override
    public void onConnectStatus(ServerClient serverClient, DeviceInfo deviceInfo, int msgCode) {
        // Code 0: when the report is for this device, re-copy this session's own DeviceInfo (not
        // the argument) into the fields, then redraw the menu. Code 3: post the offline message
        // when both infos exist.
        switch (msgCode) {
            case 0:
                if (this.deviceInfo != null && this.deviceInfo.mac.equals(deviceInfo.mac)) {
                    setDeviceInfo(this.deviceInfo);
                }
                messageHandler.sendEmptyMessage(0);
                break;
            case 3:
                if (this.deviceInfo != null && deviceInfo != null) {
                    messageHandler.sendEmptyMessage(5);
                }
                break;
        }
    }

    @Override
    public void onDeviceUpdated(ServerClient serverClient, DeviceInfo deviceInfo, int msgCode) {

    }

    @Override
    public void onDeviceStatusChanged(DeviceInfo deviceInfo, int msgCode) {

    }

    @Override
    public void onProgress(double progress, boolean finished) {

    }

    @Override
    public void onFaceImage(int channelId, XmlUtils.ImageInfo channelInfo, ServerClient serverClient, int state) {

    }

    @Override
    public void onMessage(int msgCode, byte[] content, int length) {

    }

    @Override
    public void onAudioData(int channelId, byte[] data, int length, long timestamp, long pts) {

    }

    @Override
    public void onNatError(String macAddress, int channelId) {

    }

    @Override
    public void onOperationResult(boolean success, String macAddress, int msgCode) {

    }

    @Override
    public void onPacket(byte[] data, PacketHeader header) {

    }

    @Override
    public void onVideoFrame(int channelId, byte[] data, int length, long timestamp, boolean isVideoTrack, int codecId, int width, long pts, ServerClient serverClient, int cameraOrientation, int streamIdx, int fps, int bitrate, int frameRate, List<XmlUtils.RecordItem> alarmIndicators) {
        // Video frames go to the open page's player if it has one; frames that arrive with no page
        // or player are dropped.
        if (currentPage != null && currentPage.getPlayer() != null) {
            currentPage.getPlayer().onVideoFrame(channelId,
                    data, length, timestamp, isVideoTrack, codecId,
                    width, pts, cameraOrientation, streamIdx, fps, bitrate,
                    frameRate, alarmIndicators);
        }
    }

    @Override
    public void onFrameInfo(int width, int height, int presentedPts, ServerClient serverClient, int duration, int evtCode, int extraPts) {
        // Frame info updates the page's player. The client is then told a frame of this width was
        // shown, even when no page is open.
        if (currentPage != null && currentPage.getPlayer() != null) {
            currentPage.getPlayer().onStreamChanged(width, height,
                    presentedPts, duration, evtCode, extraPts);
        }
        if (this.serverClient != null) {
            this.serverClient.markFrameShown(width);
        }
    }

    /**
     * 结束当前界面
     */
    @Override
    public void release() {
        // Tears down the page and leaves remote config if logged in. Unlike message 6, it neither
        // refreshes the parent nor detaches the client listener.
        if (currentPage != null) {
            currentPage.onDestroy();
            currentPage.removeAllViews();
            currentPage = null;
        }
        if (isLoggedIn) {
            stopStreaming();
        }
    }

    @Override
    public void onOnlineLogCount(String macAddress, int channelId, XmlUtils.GetOnlineLogCountMSG msg) {

    }

    @Override
    public void onRecordingChanged(String macAddress, int channelId, int enable) {

    }

    @Override
    public void onRawPacket(byte[] data, int length) {

    }

    public void sendMessageData(int msgCode, byte[] content, int length) {
        if (serverClient != null) {
            // Sends a message code with its payload through the client.
            serverClient.writeMessage(msgCode, content, length);
        }
    }


    /**
     * 刷新当前界面
     */
    public void refreshPage() {
        // Calls onPause on the open page; nothing else is redrawn here.
        if (currentPage != null) {
            currentPage.onPause();
        }
    }

    /**
     * 配置项列表适配器
     */
    class ConfigAdapter extends BaseAdapter {
        // 上下文Context
        private Context context = null;
        // 配置项数据列表
        private ArrayList<ConfigItem> items = null;
        /**
         * The row most recently marked as selected; setSelectedView clears the old row's
         * background when it changes.
         */
        private View selectedView = null;
        /**
         * Session whose showPage and state a tapped row uses.
         */
        private DeviceSession owner = null;

        public ConfigAdapter(Context context, ArrayList<ConfigItem> items, DeviceSession owner) {
            this.context = context;
            this.items = items;
            this.owner = owner;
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
        public long getItemId(int position) {
            // Returns the row position; navigation uses the view id set in getView instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConfigItemViewHolder holder = null;
            // A row is built once per new view and reused through the holder stored in its tag.
            // The view id and the placement of icon, label and arrow are set only on creation.
            if (convertView == null) {
                holder = new ConfigItemViewHolder();
                int parentWidth = parent.getLayoutParams().width;
                // Same scaling as initLayout: with screenHeight 2272, a listItemHeight of 100
                // becomes 200.
                int itemHeight = Dimens.listItemHeight
                        * AppConfig.screenHeight / 1136;
                int margin = Dimens.spacing
                        * AppConfig.screenWidth / 640;
                // 创建子项目的Layout
                AbsoluteLayout layout = new AbsoluteLayout(context);
                layout.setLayoutParams(new AbsListView.LayoutParams(parentWidth, itemHeight));

                // 获得配置项数据
                ConfigItem item = items.get(position);
                int iconSize = Dimens.listIconSize
                        * AppConfig.screenHeight / 1136;
                int arrowSize = Dimens.arrowSize
                        * AppConfig.screenWidth / 640;

                // The row's view id carries the item id; the click handler and the disabled check
                // read it back.
                layout.setId(item.getId());

                // 配置子项目布局
                holder.titleView = addTextView(context, layout, "", iconSize, iconSize, margin, (itemHeight -
                        iconSize) / 2, 1);
                holder.titleView.setBackgroundResource(item.getIconRes());

                // The label starts after the icon plus two margins and spans the rest of the row.
                holder.labelView = addTextView(context, layout, item.getTitle(), getContext().getResources().
                        getColor(R.color.common_text), AppConfig.textSize, Gravity.CENTER_VERTICAL | Gravity.LEFT, parentWidth -
                        iconSize, itemHeight, iconSize + margin * 2, 0, 1);

                // The arrow sits one margin from the right edge, vertically centered.
                holder.arrowView = addImageView(context, layout, R.drawable.arrow_right, arrowSize, arrowSize,
                        parentWidth - margin - arrowSize, (itemHeight - arrowSize) / 2, 1);

                // A one-pixel divider along the bottom edge of the row.
                holder.dividerView = addImageView(context, layout, 0, parentWidth, 1, 0, itemHeight - 1, 1);

                layout.setTag(holder);
                convertView = layout;
            } else {
                holder = (ConfigItemViewHolder) convertView.getTag();
            }

            // Only rows before the last get a line colour: with three items, rows 0 and 1 get it
            // and row 2 does not.
            if (position < items.size() - 1) {
                holder.dividerView.setBackgroundColor(getResources().getColor(R.color.common_line));
            }
            // Rows 100 and 101 are greyed out, with the plain list background and a disabled
            // arrow, when the device disables basic or record config; this branch attaches no
            // click listener. && binds tighter than ||, so each id is checked against its own
            // flag.
            if (convertView.getId() == 100 && !deviceInfo.
                    basicConfigEnabled || convertView.getId() == 101 && !deviceInfo.recordConfigEnabled) {
                holder.labelView.setTextColor(getResources().getColor(R.color.common_text_right));
                convertView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                holder.arrowView.setImageResource(R.drawable.arrow_right_disable);
            }else{
                holder.arrowView.setImageResource(R.drawable.arrow_right);
                holder.labelView.setTextColor(getResources().getColor(R.color.common_text));
                convertView.setBackgroundResource(R.drawable.cfg_btn_click);
                // Enabled rows get the pressable background and a click handler that checks
                // connection and rights before opening anything.
                convertView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        setSelectedView(v);
                        if (selectedView != null) {
                            selectedItemId = selectedView.getId();
                            // A tap needs a client and an online device; otherwise the offline
                            // toast is shown.
                            if (serverClient != null && deviceInfo.online) {
                                // 没有远程配置权限时只允许进入用户配置
                                if ((deviceInfo.abilityMask
                                        & 0x100)
                                        == 256
                                        || selectedItemId == 8) {
                                    // 0x100 is one bit, so the test passes only when that bit is
                                    // set, or for item 8. A first tap while logged out only enters
                                    // remote config.
                                    if (!isLoggedIn) {
                                        startStreaming();
                                    } else {
                                        owner.showPage(selectedView.getId());
                                    }
                                } else {
                                    showToast(getContext(), getResources().getString(R.string.Configure_No_Authority));
                                }
                            } else {
                                showToast(getContext(), getResources().getString(R.string.No_Use_Device_Offline));
                            }
                        }

                    }
                });
            }

            // Whenever row 0 is drawn it becomes the selected view, which clears the background of
            // the row selected before.
            if (position == 0) {
                setSelectedView(convertView);
            }
            return convertView;
        }

        /**
         * Selecting the same view again does nothing; otherwise the old row's background is set to
         * transparent (0) before the switch.
         */
        void setSelectedView(View view) {
            if (selectedView == view) {
                return;
            }
            if (selectedView != null) {
                selectedView.setBackgroundColor(0);
            }
            selectedView = view;
        }

        /**
         * 设定配置子项目ViewHolder
         */
        class ConfigItemViewHolder {
            /**
             * 图标
             */
            TextView titleView;
            /**
             * 名称
             */
            TextView labelView;
            /**
             * 分割线
             */
            ImageView dividerView;
            /**
             * 右箭头
             */
            ImageView arrowView;
        }
    }

    /**
     * 设定配置列表项目类
     */
    class ConfigItem {
        /**
         * 项目Id
         */
        private int id = 0;
        /**
         * 图标
         */
        private int iconRes = 0;

        /**
         * 标题
         */
        private String title = "";

        public ConfigItem(int id, int iconRes, String title) {
            // Holds one menu row: the id that doubles as a page type, an icon resource and a
            // title.
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
        }

        int getId() {
            return id;
        }

        int getIconRes() {
            return iconRes;
        }

        String getTitle() {
            return title;
        }
    }


    /**
     * 从包名得到公司分支代码
     */
    private String getBrandCode(String packageName) {
        // Maps the app's package name to a code that pages receive through onInfo. One package
        // gets the first code, three share the second, one gets the third, and any other name
        // falls through to the default.
        if (packageName.equals("com.brandone.app")) {
            return "u2a";
        }
        if (packageName.equals("com.brandtwo.network") ||
                packageName.equals("com.brandthree.camera") ||
                packageName.equals("com.brandtwo.viewpro")) {
            return "u3a";
        }
        if (packageName.equals("com.brandfour.app")) {
            return "u1j";
        }
        return "u1a";
    }

    /**
     * Parse and re-format version info.
     */
    private String formatVersion(String version) {
        // Fallback used when neither pattern matches; after its last part is trimmed it yields
        // 1_0_0.
        String vGroup = "1.0.0.0";

        String vBuild7075 = "^((?:\\d+\\.){3}\\d+)b(?:[^.]+\\.){2}(\\w+)(?:\\(\\d+([a-z]).+\\)).*$";
        Pattern pattern = Pattern.compile(vBuild7075, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(version);
        if (matcher.matches()) {
            vGroup = matcher.group(1);
        } else {
            String vBuild7122 =
                    "^((?:\\d+\\.){3}\\d+)r\\d+\\.b(?:[^.]+\\.){3}(\\w+)(?:\\(\\d+([a-z]).+\\)).*$";
            pattern = Pattern.compile(vBuild7122, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(version);
            if (matcher.matches()) {
                vGroup = matcher.group(1);
            }
        }

        int lastIndex = vGroup.lastIndexOf(".");
        if (lastIndex != -1) {
            vGroup = vGroup.substring(0, lastIndex);
        }

        // Compares against 1.0.0 with a dot as separator; a result of 1 replaces the version with
        // 1.0.0.
        int compareChunk = AppConfig.compareVersion("1.0.0", vGroup, "\\.");
        if (compareChunk == 1) {
            vGroup = "1.0.0";
        }

        // Dots become underscores, so 2.3.4 is returned as 2_3_4.
        vGroup = vGroup.replaceAll("\\.", "_");

        return vGroup;
    }
}
