package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.backup.BackupBroadcast;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import video.dvc.connect.R;

/**
 * 回放视图类 - 支持多窗口回放
 */
@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements PreviewPanel.PreviewListener, FrameListListener, PlayerStateListener
        , DeviceChannelLayout.DeviceChannelCallback, ClickCallback, ChannelEventListener, LifecycleCallback{

    /**
     * Name and channel index pair queued for playback; an index of -1 means no channel has been
     * assigned yet.
     */
    class ChannelItem {
        public String name = "";   // 通道名称
        public int index = -1;     // 通道索引
    }

    /**
     * 录像回放帧数据类 - 缓存视频帧信息
     */
    public static class FrameData {
        public int width = 0;
        public int height = 0;
        public long timestamp = 0; // 帧时间戳
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int frameType =0;
        public int height2 = 0;
    }

    /**
     * 发送刷新消息(5377)
     */
    public class RefreshTask implements Runnable {
        /**
         * Posts message 5377 instead of doing the work here, so the refresh runs on the handler's
         * thread even when a Timer thread calls this.
         */
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

    private static String spaceText = " ";
    private BackupBroadcast backupBroadcast;
    AlarmInfoConfig alarmConfig;
    private boolean layoutReady;
    private int bottomBarHeight2;
    private int buttonGap;
    /** 背景颜色 */
    private int backgroundColor;
    private int backgroundColor2;
    /** 文字颜色 */
    private int textColor;
    private TextView closeTitle;
    private Button exitButton;
    private BaseLayout closeButton;
    /** 关闭所有视频按钮 */
    private TextView closeAllButton;
    private PlaybackDialog playbackDialog;
    private ShareHelper.Listener shareListener;
    private LoadingView loadingView;
    private BaseLayout closeAllLayout;
    private ControlPanel2 captureController;
    private boolean released = false;
    private final int maxChannels = 0;
    private final Object syncLock = new Object();
    private boolean stopped = false;
    private ReentrantLock queueLock = new ReentrantLock();
    private ArrayList<ChannelItem> queuedChannels = new ArrayList<>();
    private ReentrantLock channelLock = new ReentrantLock();
    private ArrayList<ChannelItem> channelQueue = new ArrayList<>();
    private ReentrantLock playLock = new ReentrantLock();
    private RecorderInterface recorder = null;
    /** 根布局  */
    private BaseLayout rootLayout  = null;
    private BaseLayout overlayView = null;
    /** 播放管理器-控制回放过程 */
    private PlaybackManager playbackManager = null;
    private BaseLayout toolbarView = null;
    private BaseLayout calendarView = null;
    private BaseLayout navContainer = null;
    private BaseLayout alarmLayout = null;
    private BaseLayout overlayView2      = null;
    /** 设备通道显示布局 */
    private DeviceChannelLayout  channelList     = null;
    private BaseLayout  leftButtonArea  = null;
    private DateContainerView dateContainer= null;
    private BaseLayout alarmCircle    = null;
    private BaseLayout frontView  = null;
    private BaseLayout eventPanel       = null;
    private PreviewPanel bottomOverlay    = null;
    private BaseLayout colorView = null;
    private BaseLayout eventView = null;
    private BaseLayout alarmView = null;
    private BaseLayout alarmPanel = null;
    private BaseLayout channelHeader   = null;
    private BaseLayout galleryContainer   = null;
    private BaseLayout captureContainer   = null;
    private BaseLayout fishEyeButton   = null;
    private BaseLayout channelLabel      = null;
    private TextView titleSubLabel  = null;
    private TextView titleText  = null;
    private TextView fullscreenView      = null;
    private TextView statusLabel   = null;
    private TextView backupTimeLabel      = null;
    private TextView infoLabel = null;
    /** 横竖屏切换标识 (true:竖. false:横) */
    private boolean portrait = true;
    /** 是否播放回放模式 */
    private  boolean    playbackMode        = false;
    private String deviceId = "";
    private String currentServer = "";
    /** 事件类型列表 */
    private List<Integer> eventTypes = null;
    /** 播放视图宽度 */
    private int screenWidth = 0;
    /** 播放视图高度 */
    private int screenHeight = 0;
    private int titleBarHeight = 0;
    private int buttonSpace = 0;
    private int buttonSize = 0;
    private int buttonSize2 = 0;
    private int statusBarHeight = 0;
    private int gap = 0;
    private int bottomBarHeight = 0;
    private int buttonSize3 = 0;
    private int bottomMargin = 0;
    private int controlBarOffset = 0;
    private int pointSize = 0;

    // Handler消息处理
    private Handler handler = null;
    private Timer      hideTimer = null;
    private TimerTask  hideTask  = null;
    private Timer      delayTimer= null;
    private TimerTask  delayTask = null;
    private Timer      refreshTimer = null;
    private TimerTask  refreshTask = null;
    /** 播放/暂停按钮 */
    private Button           playButton = null;
    private Button           rewindButton = null;
    private Button           forwardButton = null;
    private Button           singleFrameButton = null;
    private Button           audioButton = null;
    private Button           captureButton = null;
    private Button           audioButton2 = null;
    /** 报警按钮 */
    private TextView         alarmIcon = null;
    /** 鱼眼按钮 */
    private TextView         cornerLabel2 = null;
    private TextView         dateText = null;
    private TextView         leftLabel = null;
    private TextView         dateText2 = null;
    private PlaybackTimeBar toolbarTimeBar = null;
    /** 日历弹窗 */
    private CalendarPopup calendarPopup = null;
    private WeekCalendarView bottomOverlay2 = null;
    private FrameLayout  bottomFrame = null;
    private FrameLayout  backupContainer = null;
    private EventTimeline backupPanel = null;
    private TextView timeText = null;
    private TextView dividerMiddle = null;
    private TextView bottomDivider = null;
    private boolean dateChanging = false;
    private PlaybackEventPopup eventPopup = null;
    /** 录像回放控制面板 */
    private PlaybackOperationView operationView = null;
    private PlaybackModePopup modePopup = null;
    private ControlsHelper controlsHelper = null;
    private ConstraintLayout backupFloatView = null;
    private TextView redPointView = null;
    private BackupFilesView backupMenu = null;
    private TextView floatingLabel = null;
    private TextView hardwareIcon = null;
    private TextView clarityButton = null;
    private TextView clarityButton2 = null;
    private TextView alarmIcon2 = null;
    private TextView fishEyeIcon = null;
    private Button fishEyeButton2 = null;
    private LinearLayout audioContainer = null;
    private ConstraintLayout controlsLayout = null;
    private ConstraintLayout closeContainer = null;
    private ConstraintLayout fishContainer = null;
    private boolean audioEnabled = true;
    private boolean pausedAudio = false;
    private boolean audioReady = false;
    private int   selectedOffset = 0;
    private int lastEventType = 0;
    private int bufferLimit =  4608;
    private int  currentIndex = 0;
    private int channelIndex = 0;
    private int channelCount = 0;
    private int frameRate = 0;
    private int eventFlags = 0;
    private int frameCount = 0;
    private int playWindowIndex = 0;
    private int lastUpdateIndex = 0;
    private long  firstTime = 0;
    private long  endTime = 0;
    private int timeOffset = 0;
    private ArrayList<Long> timestamps = null;
    private long  seekTime = 30;
    private long currentTime = 0;
    private  Date startDate = null;
    private boolean ready = false;
    private  ActivityCallbacks timeBarState = null;
    private  boolean    connected      = false;
    private int pendingCount = 0;
    private int pendingIndex = 0;
    /** 回放开始时间 */
    private long startTime = 0;
    private boolean hintShown = false;
    private ScreenHelper snapshotHelper = null;
    private MediaPlayer audioPlayer = null;
    private  boolean audioPending = false;
    private String channelName = "";
    private ScreenHelper shakeHelper = null;
    private Gallery              channelGallery = null;
    private ChannelAdapter galleryAdapter = null;
    private ArrayList<FrameData> frames = new ArrayList<FrameData>();
    private ArrayList<Long> audioChannels = new ArrayList<>();
    private int eventMode = 4608;
    ArrayList<AlarmPresetView> alarms   = new ArrayList<AlarmPresetView>();
    private Animation.AnimationListener animationListener = null;
    private Animation.AnimationListener hideAnimationListener = null;
    private int currentWindow = -1;
    private boolean isDecoding = false;
    private PushMessageInfo channelInfoList = null;
    private String channelName2 = null;
    private int pageIndex = 0;
    private int selectedIndex = -1;
    private String serverName = "";
    private KeyFrameCache frameCache = null;
    private int dragOffset = 0;
    private int dragStart  = 0;
    private int  cursorPosition  = 0;
    private LiveVideoView playerView =  null;
    private BaseLayout sideView        = null;
    private KeyFrameCache[] frameCaches =new KeyFrameCache[4];
    private TextView emptyLabel = null;
    private ListView channelListView = null;
    private PresetListAdapter channelAdapter = null;
    private ArrayList<DeviceInfo> channelItems = null;
    private PopupWindow audioPopup = null;
    private int mode =  0;
    private PopupWindow          bottomPopup  = null;
    private final Object timerLock    = new Object();
    private int          counter      = 0;
    private RefreshTask  hideRunnable      = new RefreshTask();
    /**
     * 点击事件监听器 - 统一处理播放/暂停/快退/快进/全屏等按钮
     */
    private View.OnClickListener clickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                // 播放/暂停
                case 4096: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackPause(getConfigurationState());
                    LogFacade.info("operation--->BUTTON_PLAY");
                    togglePlayPause();
                    break;
                }

                // 快退
                case 4097: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackFR(getConfigurationState());
                    LogFacade.info("operation--->BUTTON_REWIND");
                    rewindPlayback();
                    break;
                }

                // 快进
                case 4098: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackFF(getConfigurationState());
                    LogFacade.info("operation--->BUTTON_FORWARD");
                    fastForwardPlayback();
                    break;
                }

                // 单帧
                case 4099: {
                    LogFacade.info("operation--->BUTTON_SINGLE_FRAME");
                    singleFrameStep();
                    break;
                }

                // 全屏
                case 4100: {
                    LogFacade.info("operation--->BUTTON_FULL_SCREEN");
                    toggleFullScreen();
                    break;
                }

                // 打开日期选择
                case 4101: {
                    LogFacade.info("operation--->BUTTON_OPEN_DATE");
                    BurialPointUtil.getInstance().sendClickEventPlaybackDateChange(getConfigurationState());
                    openDatePicker();
                    break;
                }

                // 分屏模式1(单画面)
                case 4102: {
                    LogFacade.info("operation--->BUTTON_ONE_MODE");
                    BurialPointUtil.getInstance().sendClickEventPlaybackDivisionMode(getConfigurationState());
                    // After this click the id becomes 4103, so the next click on the same button
                    // selects four windows.
                    setWindowCount(1); // 分屏数1
                    v.setId(4103);
                    break;
                }

                // 分屏模式4
                case 4103: {
                    LogFacade.info("operation--->BUTTON_FOUR_MODE");
                    BurialPointUtil.getInstance().sendClickEventPlaybackDivisionMode(getConfigurationState());
                    // Sets the id back to 4102, so the next click returns to a single window.
                    setWindowCount(4); // 分屏数4
                    v.setId(4102);
                    break;
                }

                // 硬件
                case 4104: {
                    LogFacade.info("operation--->BUTTON_HARDWARE");
                    updateRecordButtons();
                    break;
                }

                // 画质切换
                case 4105: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackIPCVideoDefinition(getConfigurationState());
                    LogFacade.info("operation--->BUTTON_CLARITY");
                    toggleMenu();
                    break;
                }

                // 打开事件列表
                case 4106: {
                    LogFacade.info("operation--->BUTTON_OPEN_EVENT");
                    BurialPointUtil.getInstance().sendClickEventPlaybackRecordingType(getConfigurationState());
                    showEventPopup();
                    break;
                }

                // 鱼眼模式切换
                case 4108: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackIPCFishEyeMode(getConfigurationState());
                    toggleFishEyeView();
                    break;
                }

                // 下载
                case 4109: {
                    // The first press, or any press while the backup panel is hidden, opens the
                    // panel. A press while the panel is showing opens the seek popup for the range
                    // currently chosen in that panel.
                    if(backupPanel == null || !backupPanel.isShowing()){
                        BurialPointUtil.getInstance().sendClickEventPlaybackDownload();
                        showBackupPanel();
                        break;
                    }
                    showSeekPopup(backupPanel.getStartTime(),backupPanel.getEndTime());
                    break;
                }

                default:
                    break;
            }

            // 横屏模式下，重置自动隐藏计时
            if (!portrait) {
                cancelAutoHide(); // 取消自动隐藏
                // Full-screen toggling changes the layout, so no new hide countdown is started for
                // it.
                if (id == 4100) {
                    return; // 全屏切换不重新计时
                }
                scheduleAutoHide(); // 重置隐藏计时
            }
        }
    };

    /**
     * 触摸事件监听器 - 处理按下/松开事件
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            int action = event.getAction();
            // Any touch counts as user activity, including touches on ids with no case below.
            onTouchActivity();

            switch (id) {
                // 关闭所有视频
                case 4107: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        closeAllButton.setBackgroundResource(R.drawable.closeallvideo_on);
                    } else if (action == MotionEvent.ACTION_UP) {
                        closeAllButton.setBackgroundResource(R.drawable.closeallvideo_white);
                        showCloseAllTip();
                    }
                    break;
                }

                // 鱼眼按钮
                case 4108: {
                    // Fish-eye touches are ignored unless the current player's channel reports
                    // itself as a fish-eye channel, so the button image never changes for other
                    // channels.
                    if (playbackManager == null) break;
                    LiveVideoView playerView = playbackManager.getCurrentPlayer();
                    if (playerView == null || playerView.getServerClient() == null ||
                            !playerView.getServerClient().isFishEyeChannel(playerView.getPlayerIndex())) break;

                    if (action == MotionEvent.ACTION_DOWN) {
                        cornerLabel2.setBackgroundResource(R.drawable.fish_eye_on);
                    } else if (action == MotionEvent.ACTION_UP) {
                        BurialPointUtil.getInstance().sendClickEventPlaybackIPCFishEyeMode(getConfigurationState());
                        cornerLabel2.setBackgroundResource(R.drawable.fish_eye_normal);
                        toggleFishEyeView();
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        cornerLabel2.setBackgroundResource(R.drawable.fish_eye_normal);
                    }
                    break;
                }

                // 设备/通道选择按钮
                case 4352: {
                    if (action == MotionEvent.ACTION_UP) {
                        BurialPointUtil.getInstance().sendClickEventPlaybackDevSelect(getConfigurationState());
                        openDeviceSelector();
                    }
                    break;
                }

                // 抓拍按钮
                case 4353: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // 按压显示主题色
                        v.setBackgroundResource(R.drawable.capture_themecolor);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        // 取消恢复默认
                        v.setBackgroundResource(R.drawable.capturewhite);
                    } else if (action == MotionEvent.ACTION_UP) {
                        BurialPointUtil.getInstance().sendClickEventPlaybackCamera(getConfigurationState());
                        v.setBackgroundResource(R.drawable.capturewhite);
                        captureSnapshot();
                    }
                    break;
                }

                // 录像按钮
                case 4354: {
                    // Recording starts on ACTION_DOWN, not on release, unlike capture and alarm,
                    // which act on ACTION_UP.
                    if (action == MotionEvent.ACTION_DOWN) {
                        BurialPointUtil.getInstance().sendClickEventPlaybackRecord(getConfigurationState());
                        beginRecord();
                    }
                    break;
                }

                case 4355: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        pressForward();
                    }
                    break;
                }

                case 4356: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        pressRewind();
                    }
                    break;
                }

                case 4357: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        pressSingleFrame();
                    }
                    break;
                }

                case 4359: {
                    if (action == MotionEvent.ACTION_UP) {
                        openShareMenu();
                    }
                    break;
                }

                // 报警按钮
                case 4360: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        alarmIcon.setBackgroundResource(R.drawable.alarm_themecolor_with_shadow);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        alarmIcon.setBackgroundResource(R.drawable.alarm_white_with_shadow);
                    } else if (action == MotionEvent.ACTION_UP) {
                        alarmIcon.setBackgroundResource(R.drawable.alarm_white_with_shadow);
                        toggleAlarmPanel();
                    }
                    break;
                }

                // 日历弹窗显示/隐藏
                case 4361: {
                    if (calendarPopup != null) {
                        if (calendarPopup.isShowing()) {
                            calendarPopup.dismiss();
                        } else {
                            // The calendar is shown below the top bar. When a main activity
                            // exists, its top inset is added to that offset.
                            int offset = AppConfig.topBarHeight;
                            int totalOffset = mainActivity != null ? offset + mainActivity.getTopInset() : offset;
                            calendarPopup.show(rootLayout, 0, 0, buttonSpace + totalOffset);
                        }
                    }
                    break;
                }

                default:
                    break;
            }

            // 横屏模式下处理隐藏计时
            if (!portrait) {
                cancelAutoHide();
                scheduleAutoHide();
                return true;
            }
            return true;
        }
    };

    private boolean audioEnabled2 = false;
    /** 解码线程运行标识 */
    private  boolean threadFinished = false;
    private  boolean dirty = true;
    private boolean recording = false;
    /**
     * 解码Runnable实现（在后台线程循环调用deliverNextFrame）
     */
    private Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            // This flag is raised here at thread start, so stopping the loop only works if it is
            // cleared after the thread has begun running.
            threadFinished = true;
            dirty = true;
            while (threadFinished) {
                if (!dirty) {
                    try {
                        // Sleeps 1 ms while idle so the loop polls the flags instead of spinning
                        // at full CPU.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                dirty = false;
                boolean finished = deliverNextFrame();
                if (!finished) {
                    // 未处理时继续检查
                    dirty = true;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 线程结束
            audioEnabled2 = true;
        }
    };

    private BaseLayout instantView = null;
    private BaseLayout remoteView  = null;
    private BaseLayout localView = null;
    private int frameIndex = 0;
    private long lastFrameTime = 0;
    /** 音频播放器 */
    private AudioTrack    audioTrack = null;
    /** 音频数据锁  */
    private ReentrantLock audioLock  = new ReentrantLock();

    /**
     * 构造回放视图
     * @param context Android上下文
     * @param server 主界面
     * @param playbackMode 回放模式标识
     * @param deviceId 设备ID
     * @param channelName 通道名称
     * @param eventTypes 事件类型列表
     * @param callbacks 回调
     * @param playbackTime 回放开始时间
     * @param channelNames 通道名称列表
     */
    public PlaybackView2(Context context, MainViewActivity server, boolean playbackMode, String deviceId, String channelName
                 , final List<Integer> eventTypes
                 , ActivityCallbacks callbacks, long playbackTime,ArrayList<String> channelNames)
    {
        // The event types are copied, so later changes to the caller's list do not affect this
        // view. A null list leaves the copy empty.
        super(context, server);
        this.playbackMode = playbackMode;
        this.deviceId = deviceId;
        this.currentServer = channelName;
        this.eventTypes = new ArrayList<Integer>();
        if(eventTypes != null) {
            this.eventTypes.addAll(eventTypes);
        }
        this.timeBarState = callbacks;
        this.startTime = playbackTime;

        // 通知主界面进入回放模式
        if (server != null) {
            // The main activity is switched to playback mode before the handler or any layout
            // exists.
            server.enterPlaybackMode();
        }

        // Messages are sent to handleMessage through this callback. Code holding the handler can
        // post work, such as the 5377 refresh, without touching views directly.
        handler = new MessageHandler(new MessageHandler.MessageCallback() {
            @Override
            public void onMessage(Message message) {
                PlaybackView2.this.handleMessage(message);
            }
        });

        shakeHelper = new ScreenHelper();
    }

    /**
     * 更新回放模式、设备等参数并重新播放
     */
    public void updatePlayback(final boolean playbackMode,String deviceId,String channelName, List<Integer> eventTypes, long startTime)
    {
        // Unlike the constructor, eventTypes must not be null here, because addAll on a null
        // collection throws NullPointerException.
        this.playbackMode  = playbackMode;
        this.deviceId = deviceId;
        this.currentServer = channelName;
        this.eventTypes.clear();
        this.eventTypes.addAll(eventTypes);
        this.startTime  = startTime;

        //刷新播放视图
        startPlayback(startTime);

        //更新通道列表
        if(this.channelList != null)
        {
            this.channelList.updateChannelList(true, this.getSelectChannelIndex());
        }
    }

    /**
     * 停止所有回放通道并释放窗口
     */
    public void refreshPlayback()
    {
        // 仅在回放模式下工作
        if(playbackMode != true)
            return;

        // 无效对象
        if(playbackManager == null)
            return;

        // 停止回放
        stopAllPlayback();
        playbackManager.release();

        int playerCount = playbackManager.getChannelCount();
        // Single mode still walks four players, so the hidden windows are also stopped and
        // released.
        if(playbackManager.isSingleMode() == true)
        {
            playerCount = 4;
        }

        // 停止所有回放通道
        for(int i=0; i < playerCount; i++)
        {
            LiveVideoView playerView = playbackManager.getPlayer(i);
            if(playerView != null)
            {
                int playerIndex = playerView.getPlayerIndex();
                if(playerIndex != -1)
                {
                    // The audio state is read before any reset, so the stop command carries the
                    // state the window had.
                    boolean audioState = playerView.getAudioState();

                    //请求回放
                    sendPlaybackCommand(playerView.getServerClient(), playerIndex, audioState
                            , playerView.getTimeOffset()
                            , playerView.getTimeOffset()+(86400 - 1)
                            , false
                            , playerView.getChannelId()
                            , playerView.getPreCodeStream()
                            , playerView.getEventType()
                    );

                    // 音频状态
                    if(audioState == true)
                    {
                        // When audio was on, it is turned off and the hardware decoder is flushed,
                        // so buffered frames do not play after the stop.
                        playerView.setAudioState(false);
                        playerView.flushHardwareDecoder();
                    }

                    // 录像状态
                    if(playerView.getRecordState() == true)
                    {
                        playerView.toggleRecord();
                    }

                    // 音频状态
                    if(playerView.getAudioState() == true)
                    {
                        playerView.setAudioState(false);
                    }

                    // 选中状态
                    if(playerView.getSelectState() == true)
                    {
                        // Only the selected window updates the shared controls: the audio button
                        // is reset and control state 2 is turned off.
                        if(operationView != null)
                        {
                            operationView.setAudioState(0);
                        }

                        if(captureController != null)
                        {
                            captureController.applyState(2, false);
                        }
                    }

                    playerView.setPlayMode(4608);

                    // 设置渲染状态
                    playerView.setRenderReady(true);
                }

                // 窗口释放播放通道
                playbackManager.removePlayer(playerView);
            }
        }
    }


    /**
     * 停止播放
     */
    public void onPause()
    {
        if (playbackManager != null) {
            LiveVideoView currentPlayer = playbackManager.getCurrentPlayer();
            if (currentPlayer != null) {
                currentPlayer.resetPlayback();
            }
        }
        // Audio is stopped before the button states refresh, so the buttons show audio as off.
        // pausedAudio then records that the pause came from here.
        RecorderInterface currentRecorder = recorder;
        stopAudio();
        updateButtonStates2();

        pausedAudio = true;
    }

    /**
     * 初始化各子布局并创建完整UI
     */
    public void initLayout()
    {
        // 计算当前是否是竖屏布局
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        int width, height;
        // 横屏
        if(portrait == false)
        {
            AppConfig.measureScreen(getContext());

            // 宽度大于高度时交换
            if(AppConfig.screenWidth > AppConfig.screenHeight)
            {
                int temp = AppConfig.screenHeight;
                AppConfig.screenHeight = AppConfig.screenWidth;
                AppConfig.screenWidth = temp;
            }

            backgroundColor = getResources().getColor(R.color.playback_background_land);
            backgroundColor2 =  Color.WHITE;
            textColor = Color.BLACK;
        }
        // 竖屏
        else
        {
            backgroundColor = getResources().getColor(R.color.playback_backgound);
            backgroundColor2 = getResources().getColor(R.color.playback_backgound1);
            textColor =  getResources().getColor(R.color.common_text);
        }
        width  = this.getLayoutParams().width;
        height = this.getLayoutParams().height;
        screenWidth = width;  //-- 设置视图宽度
        screenHeight = height; //--设置视图高度

        // 按1136为基准缩放尺寸
        titleBarHeight = Dimens.titleBarHeight * AppConfig.screenHeight / 1136;
        statusBarHeight = Dimens.statusBarHeight * AppConfig.screenHeight / 1136;
        buttonSize = Dimens.buttonSize * AppConfig.screenHeight / 1136;
        buttonSize2 = Dimens.buttonSize * AppConfig.screenHeight / 1136;
        gap =  Dimens.gap * AppConfig.screenHeight / 1136;
        bottomMargin = Dimens.bottomMargin * AppConfig.screenHeight / 1136;
        bottomBarHeight = Dimens.bottomBarHeight * AppConfig.screenHeight / 1136;
        buttonSize3 = Dimens.smallButtonSize * AppConfig.screenHeight / 1136;
        controlBarOffset = Dimens.controlBarOffset * AppConfig.screenHeight / 1136;
        buttonGap = Dimens.buttonGap * AppConfig.screenHeight / 1136;
        bottomBarHeight2 = Dimens.secondBarHeight * AppConfig.screenHeight / 1136;

        /** 回放父视图 */
        rootLayout = this.createLayout(this.getContext(), this, width, height, 0, 0);
        rootLayout.setBackgroundColor(backgroundColor);

        // 占位布局
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // These sub-layouts are built in this order on top of rootLayout. Later steps may rely on
        // views created by earlier ones, so the order should be kept.
        setupTitleBar();
        createPlayerView();
        setupControlBar();
        setupAlarmView();
        layoutTimeBar();
        layoutOperationBar();
        layoutChannelArea();
        layoutPicker();
        layoutFullscreenButton();
        initSidePanel();
        initMenu();
        initGallery();
        initPopup();
        createFishEyeView();
        createFishEyeButton();
        initCalendarViews();
        initZoomPopup();
        initModePopup();
        initCapturePanel();
        initBackupPanel();
        finishLayout();

        // Set before the guide check, so it is true even when a guide stops playback from starting
        // here.
        AppConfig.playbackShown = true;

        //设置引导
        boolean result = false;
        if( this.portrait == true && playbackMode == true){
            result = showPlaybackHint();
        } else if(this.portrait == true &&  playbackMode == false ){
            result = showLocalPlaybackGuide();
        }

        // When a guide is shown, this method returns without applying the landscape layout or
        // starting playback.
        if(result == true){
            return;
        }

        // 全屏
        if(portrait == false)
        {
            audioButton.setBackgroundResource(R.drawable.playback_exitfs_black);
            AppConfig.hideSystemBars(this.getContext());
            // In landscape the play button starts with its disabled pause image until playback
            // updates it.
            playButton.setBackgroundResource(R.drawable.playback_pause_disable);

            // 全屏布局
            layoutViews(false);
        }
        // 非全屏
        else
        {
            if(playbackMode == false){
                this.showPortraitHeaderGuide();
            }
        }
        // 开始播放
        startPlayback(startTime);

        // For online devices of type 10 or 7 with a player, the stream type is set to -1 after
        // playback starts.
        for (DeviceInfo devInfo : AppConfig.deviceManager.getDevices()) {
            if (devInfo != null && devInfo.online && devInfo.player != null && (devInfo.deviceType ==  10 || devInfo.deviceType == 7)) {
                devInfo.player.setStreamType(-1);
            }
        }
    }

}
