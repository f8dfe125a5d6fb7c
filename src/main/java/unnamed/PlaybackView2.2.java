package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.beldevo.feedback.BurialPointUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import video.dvc.connect.R;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements MediaPreviewView.PreviewListener, FrameListListener, PlayerStateListener, DeviceChannelLayout.DeviceChannelCallback, ClickCallback, ChannelEventListener, LifecycleCallback {
    // ==================================================================================
    // 1. 静态常量 (Static) / 类成员变量
    // ==================================================================================
    private final int maxChannels;

    private static String separator = " "; // 分隔符

    AttachedData attachedData;

    // ==================================================================================
    // 2. 配置与依赖 (Config & Dependencies) / 基础数据源
    // ==================================================================================
    private String deviceId; // 当前设备ID
    private boolean playbackMode; // 是否为远程回放
    private boolean clickBlocked; // 标志当前是否屏蔽点击事件

    private List<Integer> eventTypes; // 需要回放的通道索引列表
    private int mode;

    // ==================================================================================
    // 3. 状态管理 (State) / 运行时逻辑状态
    // ==================================================================================
    private ArrayList<ChannelItem> pendingItems;

    private ArrayList<ChannelItem> activeChannels;

    public class RefreshTask implements Runnable {

        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }

    }

    private Handler handler;

    /**
     * 帧数据容器
     */
    public static class FrameData {
        public int width = 0;
        public int height = 0;
        public long timestamp = 0;
        public Bitmap bitmap = null;     // 图片对象
        public byte[] data = null;       // 帧数据字节数组
        public int frameType = 0;
        public int height2 = 0;
    }

    class ChannelItem {
        public String name = "";    // 通道名称
        public int index = -1;      // 通道索引
    }

    // ==================================================================================
    // 5. UI 组件 (UI Components)
    // ==================================================================================

    // --- 根布局 ---
    private BaseLayout rootLayout;      // 回放模式容器
    private BaseLayout overlayView;            // 标题容器

    private BaseLayout toolbarView;          // 中间控制容器
    private BaseLayout alarmLayout;       // 预警容器
    private DeviceChannelLayout channelList;

    // --- 播放器核心 ---
    private PlayerLayout playbackManager;           // 播放器视图管理者

    // --- 标题栏 ---
    private TextView titleText;        // 标题文本
    private TextView titleSubLabel;
    private TextView fullscreenView;   // 全屏按钮
    private TextView backupTimeLabel;       // 备份按钮

    // --- 底部控制条 ---
    private LinearLayout audioContainer;           // 控制条容器
    private TextView clarityButton;              // 倍速按钮

    // --- 弹出层 ---
    private DatePicker calendarPopup;
    private WeekCalendarView bottomOverlay2;

    private MediaPreviewView eventPanel;
    private BaseLayout alarmCircle;
    private TextView alarmIcon;     // 预警图标

    // --- 提示标签 ---
    private TextView floatingLabel;
    private TextView channelLabel;
    private TextView dividerLine;      // 分割线TextView

    // --- 控制按钮容器 ---
    private ConstraintLayout controlsLayout;    // 倍速控制行容器
    private ConstraintLayout closeContainer;
    private ConstraintLayout fishContainer;
    private Button playButton;
    private Button rewindButton;
    private Button forwardButton;
    private Button singleFrameButton;
    private Button audioButton;

    private Button closeButton;
    private TextView closeAllButton;
    private BaseLayout closeAllLayout;

    private Button fishEyeButton2;

    // ==================================================================================
    // 6. 尺寸与定位 (Layout & Dimensions)
    // ==================================================================================
    private int screenWidth;      // 屏幕宽度
    private int screenHeight;     // 屏幕高度

    private int statusBarHeight;     // 播放区域高度 + 标题栏高度
    private int titleBarHeight;     // 标题栏高度
    private int bottomBarHeight;
    private int bottomMargin;    // 底部预留高度

    private int buttonSize;
    private int buttonSpace;            // 圆形按钮容器大小
    private int buttonSize2;      // 标题栏按钮大小
    private int buttonSize3;

    // ==================================================================================
    // 12. 其他杂项 (Misc)
    // ==================================================================================

    private boolean initialized = false;
    private int lastUpdateTime;                 // 上次记录时间(秒)

    private PushMessageInfo channelInfoList;   // 人脸消息信息

    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    // ==================================================================================
    // 10. 核心业务逻辑 (Core Business Logic)
    // ==================================================================================
    /**
     * 启动回放
     */
    public void startPlayback(long timestamp) {
        // Record the start time in whole seconds. The int cast is safe until the epoch-seconds
        // value passes Integer.MAX_VALUE.
        lastUpdateTime = (int) (Clock.now() / 1000);
        // Local playback never uses the multi-window remote path below. It loads the recording for
        // deviceId and stops there.
        if (!playbackMode) {
            loadRecording(deviceId);
            return;
        }
        // An empty channel list, no device, or no player layout silently does nothing. The layout
        // is still reset to one window only after these checks pass.
        if (eventTypes.size() == 0 || deviceId == null || playbackManager == null) {
            return;
        }
        playbackManager.setPlayerCount(1, false);
        DeviceInfo device = AppConfig.deviceManager.getDevice(deviceId, true);
        if (device == null) {
            return;
        }
        // An offline device does not take a direct remote session. It falls through to the
        // push-message path, which builds its windows from PushMessageInfo data.
        if (!device.online) {
            startFaceMatchPlayback(timestamp);
            return;
        }
        int deviceType = device.deviceType;
        // Device types 6, 9 and 10 skip the supportsPlayback check entirely. A null client also
        // passes this test and is rejected by the null check that follows.
        if (deviceType != 6 && deviceType != 9
                && deviceType != 10 && device.client != null && !device.client.supportsPlayback()) {
            showMessage(getContext(), getResources().getString(R.string.Playback_Not_Support_Playback));
            return;
        }
        DeviceClient client = device.client;
        if (client == null) {
            return;
        }
        // A timestamp of 0 or less keeps a single window that shows the first channel in
        // eventTypes.
        int count = 1;
        // 根据 timestamp 决定播放窗口数量
        if (timestamp > 0) {
            count = eventTypes.size();
            // At most four windows are opened at once, however many channels are listed. For
            // example, 7 selected channels give 4 windows.
            if (count > 4) count = 4;
            playbackManager.setPlayerCount(getColumnCount(count), false);
        }
        // 判断是否为单画面回放（用于码流切换）
        boolean isSingleRemotePlayback = count == 1
                && AppConfig.playbackType == 1
                && mode == 1;

        int playerIndex = 0;
        for (int i = 0; i < count; i++) {

            // eventTypes holds zero-based indexes, while the device protocol counts channels from
            // 1. Index 0 therefore requests channel 1.
            int channel = eventTypes.get(i) + 1;
            // playerIndex advances even when a slot returns null. A missing window skips its
            // channel instead of shifting the later channels onto it.
            LiveVideoView player = playbackManager.getPlayer(playerIndex++);
            if (player == null) {
                continue;
            }
            // 设置播放模式为回放
            player.setPlayMode(4608);
            // 设置窗口渲染准备
            player.setRenderReady(true);
            // 分配唯一通道ID给该播放窗口
            int channelId = AppConfig.nextChannelId();
            player.setChannelId(channelId);

            configurePlaybackItem(player, client, channel);
            // On device type 10, a channel that cannot be previewed is forced onto the alternate
            // stream. The single-window rule above takes precedence over this.
            if (!isSingleRemotePlayback && deviceType == 10
                    && !client.isPreviewable(channel)) {
                player.setPreCodeStream(true);
            } else {
                player.setPreCodeStream(isSingleRemotePlayback);
            }
            // 配置回放起始时间
            if (timestamp != 0) {

                // 将 timestamp 转换为当天的零点时间
                Date date = new Date(timestamp);
                // The time is cut back to local midnight, so the request covers the calendar day
                // that contains the timestamp. Milliseconds are left as they are but are dropped
                // by the division by 1000.
                date.setHours(0);
                date.setMinutes(0);
                date.setSeconds(0);
                player.setTimeOffset((int) (date.getTime() / 1000));
                // The same timestamp value is passed to Date as milliseconds and is also scaled by
                // 1000 for the player. Any change to its unit must keep both uses consistent.
                player.setCurrentTimestamp(timestamp * 1000);
                player.setPushTime(timestamp * 1000);
            }

            // 发送回放请求（请求当天的录像数据）
            this.sendPlaybackRequest(client,
                    deviceType,
                    channel, player.getTimeOffset(),
                    player.getTimeOffset() + 86399, channelId, player.getEventType());

            // The timer starts after the request is sent, so a window that receives no data can be
            // detected.
            player.startNoDataTimer();

            // 为选中窗口刷新日期列表
            if (player.getSelectState()) {
                this.refreshDateList(client, channel);
            }
        }
        // Button states and the channel list highlight are refreshed once, after every window is
        // configured.
        updateButtonStates2();
        if (channelList != null) {
            channelList.switchChannel(deviceId, getSelectChannelIndex());
        }
    }

    /**
     * 启动人脸匹配回放
     * 用于分析人脸消息关联的多通道录像
     *
     * @param timestamp 时间戳
     */
    private void startFaceMatchPlayback(long timestamp) {
        // 1. 前置检查
        if (eventTypes.size() == 0 || deviceId == null || playbackManager == null || faceMatchSource == null) {
            return;
        }
        // 获取设备信息
        DeviceInfo device = AppConfig.deviceManager.getDevice(deviceId, true);
        if (device == null) {
            return;
        }

        // 2. 获取人脸消息信息
        if (channelInfoList == null) {
            channelInfoList = faceMatchSource.getPendingInfo();
        }
        // With no message available, windows beyond the selected channel count are stopped, and
        // nothing new is started.
        if (channelInfoList == null) {
            // 未获取到消息信息时返回
            stopPlayersAbove(eventTypes.size());
            return;
        }
        // The pending message is taken exactly once. Clearing it here keeps a later call from
        // replaying the same message.
        faceMatchSource.clearPendingInfo();

        AppConfig.loadingFaceMatch = true; // 标记正在加载人脸回放

        // 3. 确定需要回放的通道列表
        int faceMode = 0;
        List<String> channelIds = new ArrayList<>();
        // pushMsgSubType must be non-null, because equals is called on it directly. These five
        // subtypes are all treated as the single-window message kind.
        boolean isFaceType = channelInfoList.pushMsgSubType.equals("FaceMatch")
                || channelInfoList.pushMsgSubType.equals("vfd") || channelInfoList.pushMsgSubType.equals("VehiclePlateMatch")
                || channelInfoList.pushMsgSubType.equals("temperature") || channelInfoList.pushMsgSubType.equals("mask");
        if (isFaceType) {
            faceMode = 1;
        }
        // 使用消息中指定的关联通道
        channelIds.addAll(channelInfoList.relationVideoChannels);
        // 人脸相关消息只回放关联通道中的特定索引
        if (faceMode != 0 && channelIds.size() > 0) {
            channelIds.clear();
            channelIds.add(channelInfoList.relationVideoChannels.get(2)); // 取第3个关联通道
        }

        // 4. 计算布局列数
        int channelCount = channelIds.size();
        // An empty channel list still opens one window. That window falls back to the
        // PushMessageUtils index and name.
        if (channelCount == 0) {
            channelCount = 1; // 至少保证有一个窗口
        }
        int columnCount = getColumnCount(channelCount);
        playbackManager.setPlayerCount(columnCount, false);

        // 5. 配置每个窗口的播放参数
        Date timeObj = new Date(timestamp);
        timeObj.setHours(0);
        timeObj.setMinutes(0);
        timeObj.setSeconds(0);
        // This is midnight of the message's day in seconds. It is computed once and shared by
        // every window.
        int timeOffset = (int) (timeObj.getTime() / 1000); // 当天零点时间戳

        for (int i = 0; i < channelCount; i++) {
            LiveVideoView player = playbackManager.getPlayer(i);
            if (player == null) {
                continue;
            }
            // 设置基本信息
            player.setServerAddress(device.address);
            player.setServerName(device.name);       // 设备名称
            player.setPlayMode(4608); // 回放模式
            player.setRenderReady(true);        // 渲染就绪
            player.setChannelId(AppConfig.nextChannelId()); // 唯一通道ID
            player.setCanColorShow(false);      // 禁用彩色
            player.setCanPtzShow(false);        // 禁用云台
            player.setLiveMode(false);          // 非直播
            // State is reset before reuse, so values left by an earlier session do not leak into
            // this one.
            player.resetState();
            player.setPlaybackActive(true);

            // 码流策略：单画面且 mode 与 playbackType 均为 1 时使用预码流
            boolean usePreCode = channelCount == 1
                    && mode == 1
                    && AppConfig.playbackType == 1;
            player.setPreCodeStream(usePreCode);

            // 设置时间参数
            player.setTimeOffset(timeOffset); // 时间偏移
            player.setCurrentTimestamp(timestamp * 1000);
            player.setPushTime(timestamp * 1000);

            // 设置通道ID/标识
            if (channelIds.size() > i) {
                player.setPlayerID(channelIds.get(i));
            } else {
                player.setPlayerIndex(PushMessageUtils.bufferSize);
                player.setPlayerID(PushMessageUtils.channelName);
            }

            // 标记人脸回放
            if (isFaceType) {
                player.setFaceMessageInfo(channelInfoList); // 绑定消息信息
            }
            player.startNoDataTimer();
        }
        // 6. 清空已处理的消息
        if (channelIds.size() > 0) {
            channelInfoList = null;
        }
        if (channelList != null) {
            channelList.connectAllDevices();
        }
        // 同步UI显示的日期
        if (calendarPopup != null) {
            calendarPopup.setDate(timeObj);
        }
        if (bottomOverlay2 != null) {
            bottomOverlay2.scrollToDate(timeObj);
        }
    }
    // ==================================================================================
    // 11. UI 更新与初始化 (UI Updates & Initialization)
    // ==================================================================================

    // 设置标题栏布局
    private void setupTitleBar() {


        int iconSize = buttonSize2;
        // Margins scale with screen height against a 640 reference. For example, a height of 1280
        // doubles UiDimens.sideMargin.
        int sideMargin = UiDimens.sideMargin * AppConfig.screenHeight / 640;
        // The offset centres the icon vertically. For a 96 bar and 64 icon it is 16.
        int iconTop = (titleBarHeight - buttonSize2) / 2;

        // 标题栏容器
        overlayView = addLayout(getContext(),
                rootLayout,
                screenWidth,
                titleBarHeight,
                0, 0);

        overlayView.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

        // 点击标题栏区域时隐藏控制栏
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While clicks are blocked, taps on the bar are ignored and the auto-hide timer is
                // left running.
                if (!clickBlocked) {
                    hideControls();
                    cancelAutoHide();
                }
            }
        });

        // 返回按钮区域
        AbsoluteLayout backArea = addLayout(getContext(),
                overlayView,
                iconSize + sideMargin * 2,
                titleBarHeight,
                0, 0);

        // 返回按钮
        addIconView(getContext(),
                backArea, "",
                buttonSize2,
                buttonSize2,
                sideMargin, iconTop, 1)
                .setBackgroundResource(R.drawable.returnbtn_white);

        // 返回按钮点击事件
        backArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // 标题文本（根据回放类型显示远程/本地）
        String title = getResources().getString(R.string.Playback_Remote);
        if (!playbackMode) {
            title = getResources().getString(R.string.Playback_Local);
        }

        titleText = addTextView(getContext(), overlayView,
                title,
                getResources().getColor(R.color.common_title_text),
                AppConfig.textSize,
                Gravity.CENTER,
                screenWidth, titleBarHeight,
                0, 0, 1);

        // 全屏按钮
        fullscreenView = addButton(getContext(),
                overlayView, "",
                buttonSize2,
                buttonSize2,
                screenWidth - buttonSize2 - sideMargin, iconTop, 1);
        // The fullscreen and backup buttons occupy the same right-hand slot. Both start GONE, and
        // at most one should be shown at a time.
        fullscreenView.setId(4100);   // 按钮ID
        // All buttons share clickListener, which tells them apart by view id.
        fullscreenView.setOnClickListener(clickListener); // 点击监听器
        fullscreenView.setBackgroundResource(R.drawable.fullscreen_selector); // 按钮背景（状态选择器）
        fullscreenView.setVisibility(GONE); // 初始隐藏

        // 备份按钮
        backupTimeLabel = addButton(getContext(),
                overlayView, "",
                buttonSize2,
                buttonSize2,
                screenWidth - buttonSize2 - sideMargin, iconTop, 1);

        backupTimeLabel.setId(4109);   // 按钮ID
        backupTimeLabel.setOnClickListener(clickListener); // 点击监听器
        backupTimeLabel.setBackgroundResource(R.drawable.playback_backup_selector); // 按钮背景（状态选择器）
        backupTimeLabel.setVisibility(GONE);

    }

    // 创建播放布局
    private void createPlayerView() {
        // 播放区域高度 = 屏幕高度 * 2/3 + 标题栏高度
        statusBarHeight = AppConfig.screenHeight * 2 / 3 + titleBarHeight;

        // 创建播放器布局管理器
        playbackManager = new PlayerLayout(getContext(), this, this, true);
        // 设置布局参数（全屏宽度，指定高度）
        playbackManager.setLayoutParams(new AbsoluteLayout.LayoutParams(
                screenWidth,
                statusBarHeight,
                0,
                0
        ));

        // 根据回放类型设置窗口数量
        if (playbackMode) {
            // Remote playback can open up to 16 windows. Local playback is limited to 1.
            playbackManager.setWindowCount(16); // 远程回放支持最多16个窗口
        } else {
            playbackManager.setWindowCount(1);  // 本地回放只支持1个窗口
        }

        // 设置初始窗口数量为1
        playbackManager.setPlayerCount(1, false);

        // 将播放器布局添加到根布局
        rootLayout.addView(playbackManager);

        // 更新应用配置中的播放器尺寸
        AppConfig.playerWidth = screenWidth;
        // The recorded player height leaves out the title bar, unlike statusBarHeight.
        AppConfig.playerHeight = AppConfig.screenHeight * 2 / 3;

        // 本地回放禁用手势滑动
        if (!playbackMode) {
            // Swiping is turned off locally because only one window exists to swipe between.
            playbackManager.setSwipeEnabled(false);
        }
    }

    // 设置关闭全部按钮布局
    private void setupCloseButton() {
        // 计算按钮位置和边距
        int buttonRight = buttonSpace;
        int buttonSize = this.buttonSize; // 关闭按钮大小
        int marginRight = UiDimens.sideMargin * AppConfig.screenHeight / 640; // 右边距

        // 区域高度（从标题栏底部到控制栏顶部的可用空间）
        int areaHeight;
        int spaceBetween; // 按钮间的间距

        if (playbackMode) {
            // Remote mode reserves space for three circular buttons and splits the rest into
            // quarters. Local mode reserves one and splits into halves. A small screen can make
            // these values negative.
            areaHeight = screenHeight - titleBarHeight * 2 - bottomMargin - buttonRight * 3;
            spaceBetween = areaHeight / 4; // 将可用空间分成4份
        } else {
            areaHeight = screenHeight - titleBarHeight * 2 - bottomMargin - buttonRight;
            spaceBetween = areaHeight / 2; // 将可用空间分成2份
        }

        // 计算Y轴位置
        int closeButtonY = titleBarHeight + spaceBetween;

        // ==================================================================================
        // 创建关闭全部按钮布局（仅远程回放）
        // ==================================================================================
        if (playbackMode) {
            closeAllLayout = addLayout(getContext(),
                    rootLayout,
                    buttonRight,
                    buttonRight,
                    screenWidth - buttonRight - marginRight, // X位置（右侧）
                    closeButtonY + spaceBetween + buttonSize);

            // 设置圆形背景
            closeAllLayout.setBackgroundResource(R.drawable.background_circle);
            // 0xB2 is 178 of 255, which makes the circle about 70% opaque.
            closeAllLayout.getBackground().setAlpha(0xB2); // 设置透明度
            // This shares id 4107 with closeButton in the control bar, so both reach the same
            // handling in touchListener.
            closeAllLayout.setId(4107); // 按钮ID
            closeAllLayout.setOnTouchListener(touchListener); // 触摸监听器
            closeAllLayout.setVisibility(INVISIBLE); // 初始隐藏

            // 创建关闭全部按钮
            closeAllButton = addIconView(getContext(),
                    closeAllLayout, "",
                    buttonSize,
                    buttonSize,
                    (buttonRight - buttonSize) / 2, // X居中
                    (buttonRight - buttonSize) / 2, // Y居中
                    1);
            closeAllButton.setBackgroundResource(R.drawable.closeallvideo_white); // 设置白色图标背景
        }
    }

    // 设置预警按钮布局
    public void setupAlarmView() {
        // 计算布局参数
        int buttonRight = buttonSpace;
        int buttonSize = this.buttonSize;
        int margin = UiDimens.sideMargin * AppConfig.screenHeight / 640; // 左边距
        // The alarm circle is centred vertically in the space between the title bar and the bottom
        // reserve.
        int topOffset = titleBarHeight + (screenHeight - titleBarHeight * 2 - bottomMargin - buttonRight) / 2;

        int sideBySideY = topOffset;

        // ==================================================================================
        // 创建预警按钮
        // ==================================================================================
        alarmLayout = addLayout(getContext(),
                rootLayout,
                buttonRight,
                buttonRight,
                margin, // 左侧位置
                sideBySideY);

        // 设置圆形背景
        alarmLayout.setBackgroundResource(R.drawable.background_circle);
        alarmLayout.getBackground().setAlpha(0xB2); // 设置透明度
        alarmLayout.setId(4360); // 按钮ID
        alarmLayout.setOnTouchListener(touchListener); // 触摸监听器
        alarmLayout.setVisibility(INVISIBLE); // 初始隐藏

        // 创建预警图标按钮
        alarmIcon = addIconView(getContext(),
                alarmLayout, "",
                buttonSize,
                buttonSize,
                (buttonRight - buttonSize) / 2, // X居中
                (buttonRight - buttonSize) / 2, // Y居中
                1);
        alarmIcon.setGravity(Gravity.CENTER); // 图标居中
        alarmIcon.setBackgroundResource(R.drawable.alarm_white_with_shadow); // 带阴影的白色预警图标

    }

    // 设置底部控制栏布局
    private void setupControlBar() {
        // 按钮数量：远程回放5个，本地回放4个
        int buttonCount = 4;
        if (playbackMode) {
            buttonCount = 5;
        }

        // 计算布局参数
        int width = screenWidth;   // 总宽度
        int height = titleBarHeight; // 高度
        int buttonSize = this.buttonSize; // 按钮大小

        // 计算按钮间的间距
        int totalSpace = width - buttonCount * buttonSize; // 可用空间
        // The edge margin is the free width divided by twice the button count. For a width of
        // 1080, 5 buttons and a size of 120, free space is 480, startX is 48, and the gap is
        // (480-96)/4 = 96. A count of 1 would divide by zero in the gap.
        int startX = totalSpace / (buttonCount * 2);       // 起始X位置
        int centerY = (height - buttonSize) / 2;            // Y居中
        int buttonSpace = (totalSpace - startX * 2) / (buttonCount - 1); // 按钮间距

        // 创建工具栏容器布局
        toolbarView = addLayout(getContext(),
                rootLayout,
                width, height,
                0, statusBarHeight // 位于播放器区域下方
        );
        toolbarView.setBackgroundColor(getResources().getColor(R.color.playback_middle_bg));
        toolbarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickBlocked) {
                    cancelAutoHide();
                    scheduleAutoHide();
                }
            }
        });

        // 使用LayoutInflater加载控制栏布局文件
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // 根据回放类型选择布局
        audioContainer = (LinearLayout) inflater.inflate(R.layout.playback_remote_control_view, null);
        // The remote layout is always inflated first and then replaced for local playback. Local
        // mode must not look up the remote-only views.
        if (!playbackMode) {
            audioContainer = (LinearLayout) inflater.inflate(R.layout.playback_local_control_view, null);
        }

        toolbarView.addView(audioContainer, new AbsoluteLayout.LayoutParams(
                width,
                height,
                0,
                0
        ));

        // 获取各个按钮的引用
        singleFrameButton = (Button) audioContainer.findViewById(R.id.playback_control_single_frame);
        // 为每个按钮设置ID和点击事件
        singleFrameButton.setId(4099);
        // The tag false keeps single-frame input disabled until another part of the code sets it
        // true. The cast requires the tag to be a Boolean.
        singleFrameButton.setTag(false);
        singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
        singleFrameButton.setOnTouchListener(new OnTouchListener() {
            //单帧播放
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean flag = (boolean) view.getTag();
                // Touches are consumed even while disabled. Returning true stops them reaching
                // parent views.
                if (flag && isCurrentPlayerReady()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_click);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            singleFrameButton.setBackgroundResource(!clickBlocked ? R.drawable.playback_single_frame_lan : R.drawable.playback_single_frame);
                            break;
                        case MotionEvent.ACTION_UP:
                            // 埋点统计：回放下一帧
                            BurialPointUtil.getInstance().sendClickEventPlaybackNextFrame(getConfigurationState());
                            singleFrameButton.setBackgroundResource(!clickBlocked ? R.drawable.playback_single_frame_lan : R.drawable.playback_single_frame);
                            // 处理单帧播放逻辑
                            stepSingleFrame();
                            break;
                    }
                    // Any handled touch restarts the auto-hide countdown.
                    cancelAutoHide();
                    scheduleAutoHide();
                }
                return true;
            }
        });

        rewindButton = (Button) audioContainer.findViewById(R.id.playback_control_previous);
        rewindButton.setId(4097);
        rewindButton.setOnClickListener(clickListener);
        rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);

        forwardButton = (Button) audioContainer.findViewById(R.id.playback_control_next);
        forwardButton.setId(4098);
        forwardButton.setOnClickListener(clickListener);
        forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);

        playButton = (Button) audioContainer.findViewById(R.id.playback_control_play);
        playButton.setId(4096);       // 播放/暂停按钮
        playButton.setOnClickListener(clickListener);
        playButton.setBackgroundResource(R.drawable.playback_play_disable);

        // 获取远程回放专用的控制按钮模块
        if (playbackMode) {
            // ==================================================================================
            // 创建控制栏组件
            // ==================================================================================

            // 分割线
            dividerLine = new TextView(getContext());
            dividerLine.setBackgroundColor(getResources().getColor(R.color.common_line));

            // 关闭按钮布局
            closeContainer = (ConstraintLayout) audioContainer.findViewById(R.id.playback_control_close_parent);
            closeButton = (Button) audioContainer.findViewById(R.id.playback_control_close);
            closeButton.setId(4107);
            closeButton.setBackgroundResource(R.drawable.closeallvideo_black);
            closeButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            closeButton.setBackgroundResource(R.drawable.closeallvideo_on);
                            break;
                        // Releasing the button only shows a confirmation tip. Windows are not
                        // closed directly here.
                        case MotionEvent.ACTION_UP:
                            closeButton.setBackgroundResource(R.drawable.closeallvideo_black);
                            showCloseAllTip();
                            break;
                    }
                    return true;
                }
            });
            // 鱼眼按钮布局
            fishContainer = (ConstraintLayout) audioContainer.findViewById(R.id.playback_control_fish_parent);
            fishEyeButton2 = (Button) audioContainer.findViewById(R.id.playback_control_fish);
            fishEyeButton2.setId(4108);
            fishEyeButton2.setOnClickListener(clickListener);
            fishContainer.setVisibility(GONE);
            // 倍速按钮布局
            controlsLayout = (ConstraintLayout) audioContainer.findViewById(R.id.playback_control_rate_parent);
            clarityButton = (TextView) audioContainer.findViewById(R.id.playback_control_rate);
            clarityButton.setId(4105);
            clarityButton.setOnClickListener(clickListener);
            clarityButton.setBackgroundResource(R.drawable.clarity_gray);
            controlsLayout.setVisibility(GONE);
        }

        // ==================================================================================
        // 创建底部独立按钮（与控制栏按钮同级）
        // ==================================================================================

        // 全屏按钮
        audioButton = addButton(getContext(),
                toolbarView, "",
                buttonSize,
                buttonSize, startX + 0 * (buttonSize + buttonSpace), centerY, 1);
        // This id 4100 matches fullscreenView in the title bar, so both trigger the same action.
        audioButton.setId(4100);
        audioButton.setOnClickListener(clickListener);
        audioButton.setBackgroundResource(R.drawable.fullscreen_selector);
        audioButton.setVisibility(INVISIBLE); // 初始隐藏

        floatingLabel = addButton(getContext(),
                toolbarView, "",
                buttonSize,
                buttonSize, startX + 1 * (buttonSize + buttonSpace), centerY, 1);
        floatingLabel.setId(4104);
        floatingLabel.setOnClickListener(clickListener);
        floatingLabel.setBackgroundResource(R.drawable.hardware_gray_with_shadow);
        floatingLabel.setVisibility(INVISIBLE); // 初始隐藏

        // 底部边框线
        addIconView(getContext(),
                toolbarView, "",
                width, 1,
                0, height - 1, 1
        ).setBackgroundColor(Color.rgb(215, 215, 215));
    }
}
