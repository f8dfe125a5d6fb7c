package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.beldevo.backup.BackupBroadcast;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.UIProgressBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import com.sdk.mediacodec.H264Decode;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import video.dvc.connect.R;

/**
 * 回放视图类 - 支持多窗口回放
 */
@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements PlaybackCallback, PlayerStateListener
        , DeviceChannelLayout.PlayerCallback, ClickCallback, ChannelAdapterListener, PlaybackManager.Listener{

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
        public int index = 0;
        public int frameIndex = 0;
        public long time = 0L;
        public int type = 0;
        public int recordType = 0;
        public byte[] jpegData = null;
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
    private Button closeButton;
    /** 关闭所有视频按钮 */
    private TextView closeAllButton;
    private BaseLayout closeAllLayout;
    private ViewPairController captureController;
    private boolean released = false;
    private final int maxChannels = 0;
    private final Object lock = new Object();
    private boolean stopped = false;
    private ReentrantLock listLock = new ReentrantLock();
    private ArrayList<ChannelItem> pendingItems = new ArrayList<>();
    private ReentrantLock frameLock = new ReentrantLock();
    private ArrayList<ChannelItem> activeChannels = new ArrayList<>();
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
    private BaseLayout alarmCircle    = null;
    private BaseLayout frontView  = null;
    private MediaPreviewView eventPanel       = null;
    private BaseLayout bottomOverlay    = null;
    private BaseLayout colorView = null;
    private BaseLayout eventView = null;
    private BaseLayout alarmView = null;
    private BaseLayout alarmPanel = null;
    private BaseLayout channelHeader   = null;
    private BaseLayout galleryContainer   = null;
    private BaseLayout fishEyeButton   = null;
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
    private DateBar calendarPopup = null;
    private WeekCalendarView bottomOverlay2 = null;
    private FrameLayout  bottomFrame = null;
    private FrameLayout  backupContainer = null;
    private PopupController backupPanel = null;
    private TextView timeText = null;
    private boolean dateChanging = false;
    private PlaybackEventPopup eventPopup = null;
    /** 录像回放控制面板 */
    private PlaybackOperationView operationView = null;
    private PlaybackModePopup modePopup = null;
    private BackupTimePopup controlsHelper = null;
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
    private GalleryAdapter galleryAdapter = null;
    private ArrayList<FrameData> frames = new ArrayList<FrameData>();
    private ArrayList<Long> audioChannels = new ArrayList<>();
    private int eventMode = 4608;
    ArrayList<AlarmOutItem> alarms   = new ArrayList<AlarmOutItem>();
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
    private SingleDeviceRateAdapter channelAdapter = null;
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
                    BurialPointUtil.getInstance().sendClickEventPlaybackPause(getRemoteState());
                    LogFacade.info("operation--->BUTTON_PLAY");
                    togglePlayPause();
                    break;
                }

                // 快退
                case 4097: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackFR(getRemoteState());
                    LogFacade.info("operation--->BUTTON_REWIND");
                    toggleRewind();
                    break;
                }

                // 快进
                case 4098: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackFF(getRemoteState());
                    LogFacade.info("operation--->BUTTON_FORWARD");
                    toggleForward();
                    break;
                }

                // 单帧
                case 4099: {
                    LogFacade.info("operation--->BUTTON_SINGLE_FRAME");
                    stepFrame();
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
                    BurialPointUtil.getInstance().sendClickEventPlaybackDateChange(getRemoteState());
                    toggleCalendar();
                    break;
                }

                // 分屏模式1(单画面)
                case 4102: {
                    LogFacade.info("operation--->BUTTON_ONE_MODE");
                    BurialPointUtil.getInstance().sendClickEventPlaybackDivisionMode(getRemoteState());
                    // After this click the id becomes 4103, so the next click on the same button
                    // selects four windows.
                    setWindowCount(1); // 分屏数1
                    v.setId(4103);
                    break;
                }

                // 分屏模式4
                case 4103: {
                    LogFacade.info("operation--->BUTTON_FOUR_MODE");
                    BurialPointUtil.getInstance().sendClickEventPlaybackDivisionMode(getRemoteState());
                    // Sets the id back to 4102, so the next click returns to a single window.
                    setWindowCount(4); // 分屏数4
                    v.setId(4102);
                    break;
                }

                // 硬件
                case 4104: {
                    LogFacade.info("operation--->BUTTON_HARDWARE");
                    updateHardwareButtons();
                    break;
                }

                // 画质切换
                case 4105: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackIPCVideoDefinition(getRemoteState());
                    LogFacade.info("operation--->BUTTON_CLARITY");
                    toggleMenu();
                    break;
                }

                // 打开事件列表
                case 4106: {
                    LogFacade.info("operation--->BUTTON_OPEN_EVENT");
                    BurialPointUtil.getInstance().sendClickEventPlaybackRecordingType(getRemoteState());
                    showEventPopup();
                    break;
                }

                // 鱼眼模式切换
                case 4108: {
                    BurialPointUtil.getInstance().sendClickEventPlaybackIPCFishEyeMode(getRemoteState());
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
                        showCloseAllChannelTip();
                    }
                    break;
                }

                // 鱼眼按钮
                case 4108: {
                    // Fish-eye touches are ignored unless the current player's channel reports
                    // itself as a fish-eye channel, so the button image never changes for other
                    // channels.
                    if (playbackManager == null) break;
                    LiveVideoView playerView = playbackManager.getSelectedPlayer();
                    if (playerView == null || playerView.getServerClient() == null ||
                            !playerView.getServerClient().isFishEyeChannel(playerView.getPlayerIndex())) break;

                    if (action == MotionEvent.ACTION_DOWN) {
                        cornerLabel2.setBackgroundResource(R.drawable.fish_eye_on);
                    } else if (action == MotionEvent.ACTION_UP) {
                        BurialPointUtil.getInstance().sendClickEventPlaybackIPCFishEyeMode(getRemoteState());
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
                        BurialPointUtil.getInstance().sendClickEventPlaybackDevSelect(getRemoteState());
                        toggleAlarmLayout();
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
                        BurialPointUtil.getInstance().sendClickEventPlaybackCamera(getRemoteState());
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
                        BurialPointUtil.getInstance().sendClickEventPlaybackRecord(getRemoteState());
                        onRecordClick();
                    }
                    break;
                }

                case 4355: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        toggleForward();
                    }
                    break;
                }

                case 4356: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        toggleRewind();
                    }
                    break;
                }

                case 4357: {
                    if (action == MotionEvent.ACTION_DOWN) {
                        stepFrame();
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
                        requestAlarmOutStatus();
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
                            calendarPopup.showAtLocation(rootLayout, 0, 0, buttonSpace + totalOffset);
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
            public void handleMessage(Message message) {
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
        stopPlayback();
        playbackManager.release();

        int playerCount = playbackManager.getPlayerCount();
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
                            captureController.setEnabledAt(2, false);
                        }
                    }

                    playerView.setPlayMode(4608);

                    // 设置渲染状态
                    playerView.setRenderReady(true);
                }

                // 窗口释放播放通道
                playbackManager.closeView(playerView);
            }
        }
    }


    /**
     * 停止播放
     */
    public void onPause()
    {
        if (playbackManager != null) {
            LiveVideoView currentPlayer = playbackManager.getSelectedPlayer();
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
            AppConfig.updateScreenSize(getContext());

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
        rootLayout = this.addLayout(this.getContext(), this, width, height, 0, 0);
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
        setupCloseButton();
        setupAlarmView();
        initTimeBarLayout();
        initOperationLayout();
        initLiveControlLayout();
        initChannelPanel();
        initTipLayout();
        initFullScreenLayout();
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
            result = showInstantPlaybackGuide();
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
                this.layoutPortraitHeader();
            }
        }
        // 开始播放
        startPlayback(startTime);

        // For online devices of type 10 or 7 with a player, the stream type is set to -1 after
        // playback starts.
        for (DeviceInfo devInfo : AppConfig.deviceManager.getDeviceList()) {
            if (devInfo != null && devInfo.online && devInfo.client != null && (devInfo.deviceType ==  10 || devInfo.deviceType == 7)) {
                devInfo.client.setStreamType(-1);
            }
        }
    }


    private static String separator = " "; // 分隔符

    AttachedData attachedData;
    private boolean clickBlocked; // 标志当前是否屏蔽点击事件
    private TextView dividerLine;      // 分割线TextView

    // ==================================================================================
    // 12. 其他杂项 (Misc)
    // ==================================================================================

    private boolean initialized = false;
    private int lastUpdateTime;                 // 上次记录时间(秒)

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
        DeviceInfo device = AppConfig.deviceManager.findDevice(deviceId, true);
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
            showToast(getContext(), getResources().getString(R.string.Playback_Not_Support_Playback));
            return;
        }
        ServerClient client = device.client;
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
            this.startChannelStream(client,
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
        if (eventTypes.size() == 0 || deviceId == null || playbackManager == null || attachedData == null) {
            return;
        }
        // 获取设备信息
        DeviceInfo device = AppConfig.deviceManager.findDevice(deviceId, true);
        if (device == null) {
            return;
        }

        // 2. 获取人脸消息信息
        if (channelInfoList == null) {
            channelInfoList = attachedData.getPendingInfo();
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
        attachedData.clearPendingInfo();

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
            player.setPlayVideoState(true);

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
            bottomOverlay2.setDate(timeObj);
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
        int sideMargin = Dimens.sideMargin * AppConfig.screenHeight / 640;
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
        addTextView(getContext(),
                backArea, "",
                buttonSize2,
                buttonSize2,
                sideMargin, iconTop, 1)
                .setBackgroundResource(R.drawable.returnbtn_white);

        // 返回按钮点击事件
        backArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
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
        // 播放区域高度 = 屏幕宽度 * 2/3 + 标题栏高度 (3:2)
        statusBarHeight = AppConfig.screenWidth * 2 / 3 + titleBarHeight;

        // 创建播放器布局管理器
        playbackManager = new PlaybackManager(getContext(), this, this, true);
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
        AppConfig.playerHeight = AppConfig.screenWidth * 2 / 3;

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
        int marginRight = Dimens.sideMargin * AppConfig.screenHeight / 640; // 右边距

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
            closeAllButton = addTextView(getContext(),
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
        int margin = Dimens.sideMargin * AppConfig.screenHeight / 640; // 左边距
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
        alarmIcon = addTextView(getContext(),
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
                            BurialPointUtil.getInstance().sendClickEventPlaybackNextFrame(getRemoteState());
                            singleFrameButton.setBackgroundResource(!clickBlocked ? R.drawable.playback_single_frame_lan : R.drawable.playback_single_frame);
                            // 处理单帧播放逻辑
                            stepFrame();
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
                            showCloseAllChannelTip();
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
        addTextView(getContext(),
                toolbarView, "",
                width, 1,
                0, height - 1, 1
        ).setBackgroundColor(Color.rgb(215, 215, 215));
    }

	// Replaces the space between date and time in the date label
	private static String blankText = " ";
	private int operationButtonSize;
	private ReentrantLock decodeLock;
	private BaseLayout contentLayout;
	private BaseLayout timeBarContainer;
	private BaseLayout operationLayout;
	private BaseLayout channelPanel;
	private BaseLayout tipLayout;
	private TipView tipView;
	private BaseLayout dateLabelLayout;
	private BaseLayout fullScreenLayout;
	private BaseLayout overlayLayout;
	private BaseLayout previewLayout;
	private TextView channelPanelDivider;
	private TextView titleLabel;
	private TextView subtitleLabel;
	private int fullScreenButtonSize;
	private int thumbnailHeight;
	private TextView timeBarTopDivider;
	private TextView operationBarDivider;
	private TextView liveControlDivider;
	private PlaybackTimeBar timeBar;
	private FrameLayout timeBarFrame;
	private TextView dateLabelDivider;
	private TextView timeBarDivider;
	private boolean isTouchingTimeBar;
	private int maxProgress;
	private Gallery thumbnailGallery;
	private KeyFrameCache thumbnailLoader;
	private BaseLayout loadingLayout;
	private TextView noThumbnailLabel;
	private View.OnTouchListener buttonTouchListener;

	private void initTimeBarLayout() {
		int width = screenWidth;
		int areaHeight = screenHeight - statusBarHeight - bottomBarHeight2;
		int dateLabelTop = areaHeight - this.controlBarOffset - this.titleBarHeight;
		int scaledThumbnailWidth = Dimens.thumbnailWidth * AppConfig.screenHeight / 1136;
		thumbnailHeight = Dimens.thumbnailHeight * AppConfig.screenHeight / 1136;
		timeBarContainer = addLayout(getContext(), rootLayout, width, areaHeight, 0, statusBarHeight);
		// Start of today, or of the day of the requested start time
		Calendar calendar = new GregorianCalendar();
		// Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so this zeroes the
		// clock on today's date; milliseconds are left as they are.
		calendar.set(11, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		Date time = calendar.getTime();
		long startTime = this.startTime;
		// A non-zero startTime is in milliseconds and overrides today; it is truncated to midnight
		// of that day in the same way.
		if (startTime != 0L) {
			time = new Date(startTime);
			time.setHours(0);
			time.setMinutes(0);
			time.setSeconds(0);
		}
		timeBarFrame = new FrameLayout(getContext());
		int labelHeight;
		timeBarContainer.addView(timeBarFrame,
				new AbsoluteLayout.LayoutParams(width, dateLabelTop - (labelHeight = this.titleBarHeight), 0, labelHeight));
		dateLabelLayout = addLayout(getContext(), timeBarContainer, width, this.titleBarHeight, 0, dateLabelTop);
		dateLabelLayout.setId(4101);
		dateLabelLayout.setBackgroundColor(backgroundColor2);
		int textSize = AppConfig.defaultTextSize;
		this.timeText = addTextView(getContext(), dateLabelLayout, "",
				getResources().getColor(video.dvc.connect.R.color.common_text), textSize, 17, width,
				this.titleBarHeight, 0, 0, 1);
		timeBarTopDivider = addTextView(getContext(), timeBarContainer, "", width, 1, 0, 0, 1);
		timeBarTopDivider.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));
		dateLabelDivider = addTextView(getContext(), timeBarContainer, "", width, 1, 0, dateLabelTop - 1, 1);
		dateLabelDivider.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));
		timeBarDivider = addTextView(getContext(), timeBarContainer, "", width, 1, 0, areaHeight - this.controlBarOffset - 1, 1);
		timeBarDivider.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));
		this.timeBar = new PlaybackTimeBar(getContext());
		int barHeight;
		this.timeBar.setLayoutParams(
				new AbsoluteLayout.LayoutParams(width, barHeight = this.controlBarOffset, 0, areaHeight - barHeight));
		this.timeBar.setOrientation(1);
		this.timeBar.setCurrentDate(time);
		// Subtracting zero leaves the start date at the midnight computed above, with any
		// sub-second part dropped by the divide and multiply.
		Date date = new Date((time.getTime() / 1000L - 0L) * 1000L);
		this.timeBar.setStartDate(date);
		// 43200 seconds is twelve hours, so the bar first opens at noon of the chosen day;
		// progress is always seconds from the start date.
		this.timeBar.setProgress(time.getTime() / 1000L + 43200L - date.getTime() / 1000L);
		this.timeBar.setColors(backgroundColor2, backgroundColor, textColor);
		this.timeBar.setOnSeekBarChangeListener(new PlaybackTimeBar.OnSeekBarChangeListener() {
			@Override
			public void onStopZoom(PlaybackTimeBar bar, float scale) {
				LogFacade.info("-----------onStopZoom-------------");
				if (!PlaybackView2.this.portrait) {
					PlaybackView2.this.cancelHideTimer();
					PlaybackView2.this.scheduleAutoHide();
				}
				PlaybackView2.this.isTouchingTimeBar = false;
			}

			@Override
			public void onStopTrackingTouch(PlaybackTimeBar bar, long seconds, int action) {
				LogFacade.info("-----------onStopTrackingTouch-------------");
				if (PlaybackView2.this.previewLayout != null && PlaybackView2.this.previewLayout.getVisibility() == 0) {
					PlaybackView2.this.previewLayout.setVisibility(4);
				}
				if (PlaybackView2.this.thumbnailLoader != null) {
					PlaybackView2.this.thumbnailLoader.setGalleryUpdateTime(0L);
				}
				if (bar != null && PlaybackView2.this.playbackManager != null) {
					if (!PlaybackView2.this.portrait) {
						PlaybackView2.this.scheduleAutoHide();
					}
					if (seconds == 0L) {
						return;
					}
					Date currentDate = bar.getCurrentDate();
					if (currentDate == null) {
						return;
					}
					int direction = 5121;
					// Offset is seconds since the bar's start date; a drop past maxProgress pins
					// the bar there and switches every window to the 5122 direction type instead
					// of 5121.
					long offset = seconds - bar.getStartDate().getTime() / 1000L;
					if (offset > PlaybackView2.this.maxProgress) {
						bar.setProgress(offset);
						direction = 5122;
					}
					// With several windows shown and onlyCurrentWindow off, each window gets the
					// direction; otherwise the selected window is used, and onlyCurrentWindow
					// stops after one pass.
					int count = PlaybackView2.this.playbackManager.getPlayerCount();
					for (int index = 0; index < count; index++) {
						LiveVideoView window;
						if (!AppConfig.onlyCurrentWindow && !PlaybackView2.this.playbackManager.isSingleMode()
								&& count != 1) {
							window = PlaybackView2.this.playbackManager.getPlayer(index);
						} else {
							window = PlaybackView2.this.playbackManager.getSelectedPlayer();
						}
						if (window != null) {
							window.setMoveDirectionType(direction);
						}
						if (AppConfig.onlyCurrentWindow) {
							break;
						}
					}
					// The listener reports seconds, so it is scaled to milliseconds for Date.
					Date date = new Date(1000L * seconds);
					if (PlaybackView2.this.calendarPopup != null) {
						PlaybackView2.this.calendarPopup.setDate(date);
						PlaybackView2.this.bottomOverlay2.setDate(date);
					}
					if (PlaybackView2.this.timeText != null) {
						PlaybackView2.this.timeText.setText(AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
						String s = PlaybackView2.this.timeText.getText().toString();
						// In portrait playback the space between date and time is swapped for
						// blankText; indexOf(" ") assumes the formatted text contains a space, as
						// the "yyyy-MM-dd HH:mm:ss" pattern does.
						String s1 = !PlaybackView2.this.portrait && PlaybackView2.this.playbackMode
								? s.substring(0, s.indexOf(" ")) + PlaybackView2.blankText + s.substring(s.indexOf(" ") + 1)
								: s;
						PlaybackView2.this.timeText.setText(s1);
					}
					String s = AppConfig.getDateFormat("yyyy-MM-dd").format(date);
					String s1 = AppConfig.getDateFormat("yyyy-MM-dd").format(currentDate);
					// Dragged onto another day: reload that day
					if (PlaybackView2.this.playbackMode && !s.equals(s1)) {
						PlaybackView2.this.onDateSelected(date);
						PlaybackView2.this.isTouchingTimeBar = false;
						return;
					}
					// isTouchingTimeBar is cleared only on the two paths that act on the drop; a
					// zero time or a null date returns with it still set.
					PlaybackView2.this.seekToTime(seconds);
					PlaybackView2.this.isTouchingTimeBar = false;
					return;
				}
			}

			@Override
			public void onStartZoom(PlaybackTimeBar bar, float x, float y) {
				PlaybackView2.this.isTouchingTimeBar = true;
				PlaybackView2.this.cancelHideTimer();
			}

			@Override
			public void onProgressChanged(PlaybackTimeBar bar, float x, float y, long time, int touchCount) {
				// seekTime holds the bar time as an int, so it is shared with the thumbnail and
				// record checks below.
				PlaybackView2.this.seekTime = (int) time;
				PlaybackView2.this.isTouchingTimeBar = true;
				PlaybackView2.this.cancelHideTimer();
				String s = bar.formatTime(bar.getProgress());
				if (PlaybackView2.this.timeText != null) {
					String s1 = !PlaybackView2.this.portrait && PlaybackView2.this.playbackMode
							? s.substring(0, s.indexOf(" ")) + PlaybackView2.blankText + s.substring(s.indexOf(" ") + 1)
							: s;
					PlaybackView2.this.timeText.setText(s1);
				}
				// Outside playback the gallery follows the drag: the thumbnail index is looked up
				// from absolute seconds, progress plus the start date.
				if (!PlaybackView2.this.playbackMode) {
					if (PlaybackView2.this.previewLayout != null && PlaybackView2.this.thumbnailGallery != null) {
						if (PlaybackView2.this.previewLayout.getVisibility() == 4) {
							PlaybackView2.this.previewLayout.setVisibility(0);
							PlaybackView2.this.previewLayout.bringToFront();
						}
						PlaybackView2 view = PlaybackView2.this;
						if (!view.isWithinPlaybackRange((long) view.seekTime)) {
							PlaybackView2.this.noThumbnailLabel.setVisibility(0);
						} else {
							PlaybackView2.this.noThumbnailLabel.setVisibility(4);
							int index = PlaybackView2.this.findFrameIndex(
									(long) bar.getProgress() + bar.getStartDate().getTime() / 1000L);
							PlaybackView2.this.thumbnailGallery.setSelection(index);
							PlaybackView2.this.galleryAdapter.setHighlight(index);
						}
					}
				} else {
					// A two-finger gesture is a zoom, so the preview is hidden and the selected
					// thumbnail time is reset to zero rather than shown.
					if (touchCount >= 2) {
						if (PlaybackView2.this.previewLayout != null && PlaybackView2.this.previewLayout.getVisibility() == 0) {
							PlaybackView2.this.previewLayout.setVisibility(4);
						}
						if (PlaybackView2.this.thumbnailLoader != null) {
							PlaybackView2.this.thumbnailLoader.setGalleryUpdateTime(0L);
						}
						return;
					}
					// Only a single window whose server type is 10 shows drag previews;
					// previewLayout and loadingLayout are used without null checks here.
					if (PlaybackView2.this.isSingleCameraDevice() && PlaybackView2.this.thumbnailLoader != null) {
						if (PlaybackView2.this.calendarPopup != null && PlaybackView2.this.calendarPopup.isShowing()) {
							PlaybackView2.this.calendarPopup.dismiss();
						}
						if (PlaybackView2.this.previewLayout.getVisibility() == 4) {
							PlaybackView2.this.previewLayout.setVisibility(0);
							PlaybackView2.this.previewLayout.bringToFront();
						}
						PlaybackView2 view = PlaybackView2.this;
						if (!view.hasRecordAt((long) view.seekTime)) {
							PlaybackView2.this.loadingLayout.setVisibility(4);
							PlaybackView2.this.noThumbnailLabel.setVisibility(0);
						} else {
							PlaybackView2.this.noThumbnailLabel.setVisibility(4);
							// The loading indicator stays up until the loader has the thumbnail
							// for this time; with an empty adapter the no-thumbnail label is shown
							// as well.
							if (PlaybackView2.this.thumbnailLoader.selectKeyFrames((long) PlaybackView2.this.seekTime)) {
								PlaybackView2.this.loadingLayout.setVisibility(4);
							} else {
								PlaybackView2.this.loadingLayout.setVisibility(0);
								if (PlaybackView2.this.galleryAdapter.getCount() == 0) {
									PlaybackView2.this.noThumbnailLabel.setVisibility(0);
								}
							}
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(PlaybackTimeBar bar) {
				PlaybackView2.this.isTouchingTimeBar = true;
				PlaybackView2.this.cancelHideTimer();
			}

			@Override
			public void onLongPressed() {
				LogFacade.info("----------1-------onLongPressed-------------");
				if (!PlaybackView2.this.playbackMode) {
					return;
				}
				// A long press with more or fewer than one touch point cancels the preview, the
				// same as a zoom.
				if (PlaybackView2.this.timeBar != null && PlaybackView2.this.timeBar.getPointCount() != 1) {
					if (PlaybackView2.this.previewLayout != null && PlaybackView2.this.previewLayout.getVisibility() == 0) {
						PlaybackView2.this.previewLayout.setVisibility(4);
					}
					if (PlaybackView2.this.thumbnailLoader != null) {
						PlaybackView2.this.thumbnailLoader.setGalleryUpdateTime(0L);
					}
					return;
				}
				PlaybackView2 view = PlaybackView2.this;
				if (!view.hasRecordAt((long) view.seekTime)) {
					return;
				}
				// A thumbnail is requested only when the time has a record and is not loaded yet;
				// playback is stopped and the loader cleared first so the new request replaces any
				// earlier one.
				if (PlaybackView2.this.isSingleCameraDevice() && PlaybackView2.this.thumbnailLoader != null
						&& !PlaybackView2.this.thumbnailLoader.selectKeyFrames((long) PlaybackView2.this.seekTime)) {
					PlaybackView2.this.stopPlayback();
					PlaybackView2.this.thumbnailLoader.clearCache(true);
					PlaybackView2.this.thumbnailLoader.setGalleryUpdateTime((long) PlaybackView2.this.seekTime);
					PlaybackView2 target = PlaybackView2.this;
					target.requestThumbnail((int) target.seekTime, 0);
				}
			}
		});
		timeBarContainer.addView(this.timeBar);
		if (!playbackMode) {
			// Outside playback the bar is fixed: no zooming, a fixed scale and a fixed progress
			// value.
			this.timeBar.setCanZoom(false);
			this.timeBar.setScale(120.0F);
			this.timeBar.setProgress(1.2528E06F);
			TextView label = this.timeText;
			PlaybackTimeBar bar = this.timeBar;
			label.setText(bar.formatTime(bar.getProgress()));
		} else {
			long requestedTime = this.startTime;
			// A requested start time in milliseconds moves the cursor to that second, measured
			// from the start date.
			if (requestedTime > 0L) {
				PlaybackTimeBar bar = this.timeBar;
				bar.setProgress(requestedTime / 1000L - bar.getStartDate().getTime() / 1000L);
			}
			TextView label = this.timeText;
			PlaybackTimeBar bar = this.timeBar;
			label.setText(bar.formatTime(bar.getProgress()));
		}
	}

	/**
	 * Expects exactly one window with a selected window present; getSelectedWindow() is
	 * dereferenced without a check.
	 */
	public boolean isSingleCameraDevice() {
		if (playbackManager.getPlayerCount() == 1) {
			LiveVideoView window = playbackManager.getSelectedPlayer();
			if (window.getServerClient() != null && window.getServerClient().getDeviceType() == 10) {
				return true;
			}
		}
		return false;
	}

	private void initOperationLayout() {
		int width = screenWidth;
		int barHeight = this.bottomBarHeight2;
		int buttonSize = this.operationButtonSize;
		// Four button widths are taken from the screen width, and the rest is split into eighths
		// for items and thirds for spacing.
		int usableWidth = width - buttonSize * 4;
		int itemWidth = usableWidth / 8;
		int buttonTop = (barHeight - buttonSize) / 2;
		int spacing = (usableWidth - itemWidth * 2) / 3;
		// The bar is pinned to the bottom of the screen; navContainer takes the same
		// rectangle, and only one of the two is visible for a given mode.
		operationLayout = addLayout(getContext(), rootLayout, width, barHeight, 0, screenHeight - barHeight);
		operationLayout.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_title_bg));
		// Clicking the bar in portrait restarts the auto-hide timer, so the controls stay up while
		// in use.
		operationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!PlaybackView2.this.portrait) {
					PlaybackView2.this.cancelHideTimer();
					PlaybackView2.this.scheduleAutoHide();
				}
			}
		});
		operationBarDivider = addTextView(getContext(), operationLayout, "", width, 1, 0, 0, 1);
		operationBarDivider.setBackgroundColor(Color.rgb(215, 215, 215));
		operationView = new PlaybackOperationView(getContext());
		operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, barHeight, 0, 0));
		operationView.init();
		operationView.setEventState(2);
		operationView.setCallback(new PlaybackOperationView.Callback() {
			@Override
			public void onDeviceSelect() {
				BurialPointUtil.getInstance().sendClickEventPlaybackDevSelect(PlaybackView2.this.getRemoteState());
				PlaybackView2.this.toggleAlarmLayout();
			}

			@Override
			public void onAudio() {
				BurialPointUtil.getInstance().sendClickEventPlaybackAudio(PlaybackView2.this.getRemoteState());
				// If audio cannot be turned on, the button is set back to state 0 so it does not
				// look active.
				if (!PlaybackView2.this.toggleAudio()) {
					PlaybackView2.this.operationView.setAudioState(0);
				}
			}

			@Override
			public void onDivisionMode(View view) {
				BurialPointUtil.getInstance().sendClickEventPlaybackDivisionMode(PlaybackView2.this.getRemoteState());
				PlaybackView2.this.toggleModePopup(view);
			}

			@Override
			public void onRecordingType() {
				BurialPointUtil.getInstance().sendClickEventPlaybackRecordingType(PlaybackView2.this.getRemoteState());
				PlaybackView2.this.showEventPopup();
			}

			@Override
			public void onDateChange() {
				BurialPointUtil.getInstance().sendClickEventPlaybackDateChange(PlaybackView2.this.getRemoteState());
				PlaybackView2.this.toggleCalendar();
			}
		});
		operationLayout.addView(operationView);
		if (!playbackMode) {
			operationLayout.setVisibility(4);
		}
	}

	private void initLiveControlLayout() {
		int width = screenWidth;
		int barHeight = this.bottomBarHeight2;
		int buttonSize = this.buttonSize;
		// The two buttons split the width into four equal gaps: the capture button starts after
		// one gap and the audio button after three gaps plus one button width.
		int buttonSpacing = (width - buttonSize * 2) / 4;
		int buttonTop = (barHeight - buttonSize) / 2;
		this.navContainer = addLayout(getContext(), rootLayout, width, barHeight, 0, screenHeight - barHeight);
		this.navContainer.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_title_bg));
		// Swallows clicks so they do not reach the views below
		this.navContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {}
		});
		liveControlDivider = addTextView(getContext(), this.navContainer, "", width, 1, 0, 0, 1);
		liveControlDivider.setBackgroundColor(Color.rgb(215, 215, 215));
		Context context = getContext();
		BaseLayout layout = this.navContainer;
		int buttonHeight = buttonSize;
		captureButton = addButton(context, layout, "", buttonSize, buttonHeight, buttonSpacing, buttonTop, 1);
		captureButton.setId(4353);
		captureButton.setBackgroundResource(video.dvc.connect.R.drawable.capturewhite);
		captureButton.setOnTouchListener(buttonTouchListener);
		audioButton2 = addButton(getContext(), this.navContainer, "", buttonSize, buttonHeight,
				buttonSize + buttonSpacing * 3, buttonTop, 1);
		audioButton2.setId(4356);
		audioButton2.setBackgroundResource(video.dvc.connect.R.drawable.audiowhite);
		audioButton2.setOnTouchListener(buttonTouchListener);
		if (playbackMode) {
			this.navContainer.setVisibility(4);
		}
	}

	private void initChannelPanel() {
		int width = screenWidth;
		// The panel fills the area between the video and the bottom bar, shifted down by
		// titleBarHeight, and starts hidden.
		int panelHeight = screenHeight - statusBarHeight - bottomBarHeight2 - titleBarHeight;
		channelPanel = addLayout(getContext(), rootLayout, width, panelHeight, 0, statusBarHeight + titleBarHeight);
		channelPanel.setBackgroundColor(-1);
		channelPanelDivider = addTextView(getContext(), channelPanel, "", width, 1, 0, 0, 1);
		channelPanelDivider.setBackgroundColor(Color.rgb(215, 215, 215));
		if (playbackMode) {
			channelList = new DeviceChannelLayout(getContext(), this, this, rootLayout, mainActivity, true);
			// The list starts one pixel down so the top divider stays visible.
			channelList.setLayoutParams(new AbsoluteLayout.LayoutParams(width, panelHeight - 1, 0, 1));
			channelList.layoutViews(true);
			channelList.updateChannelList(true, getSelectChannelIndex());
			channelPanel.addView(channelList);
		}
		channelPanel.setVisibility(4);
	}

	private void initTipLayout() {
		int tipWidth = screenWidth * 2 / 5;
		// The tip is two fifths of the screen width and a quarter of the video height below the
		// title bar, centred vertically in that area and kept a scaled margin from the right edge.
		int tipHeight = (this.statusBarHeight - this.titleBarHeight) / 4;
		int rightMargin = AppConfig.screenWidth * 5 / 640;
		Context context = getContext();
		BaseLayout parent = this.rootLayout;
		int tipLeft = screenWidth - tipWidth - rightMargin;
		int areaHeight = this.statusBarHeight;
		int topOffset = this.titleBarHeight;
		tipLayout = addLayout(context, parent, tipWidth, tipHeight, tipLeft, (areaHeight - topOffset - tipHeight) / 2 + topOffset);
		tipLayout.setVisibility(4);
		tipView = new TipView(getContext());
		tipView.setLayoutParams(new AbsoluteLayout.LayoutParams(tipWidth, tipHeight, 0, 0));
		tipView.init();
		tipLayout.addView(tipView);
		tipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tip is hidden before the click is handled, so the handler sees it gone.
				PlaybackView2.this.hideTipLayout();
				PlaybackView2.this.toggleAlarmLayout();
			}
		});
	}

	private void initFullScreenLayout() {
		Context context = getContext();
		BaseLayout parent = this.rootLayout;
		int buttonSize;
		int layoutHeight = buttonSize = this.fullScreenButtonSize;
		fullScreenLayout = addLayout(context, parent, buttonSize, layoutHeight, 0, 0);
		fullScreenLayout.setBackgroundColor(0);
		Context labelContext = getContext();
		BaseLayout labelParent = fullScreenLayout;
		int labelSize;
		int labelHeight = labelSize = this.fullScreenButtonSize;
		TextView view = addTextView(labelContext, labelParent, "", labelSize, labelHeight, 0, 0, 1);
		view.setGravity(17);
		view.setBackgroundResource(video.dvc.connect.R.drawable.enterfs_white_with_shadow);
		fullScreenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PlaybackView2.this.channelPanel == null) {
					return;
				}
				// Only closes an open channel panel; in landscape it stops after hiding, without
				// restoring the window layout or restarting the hide timer.
				if (PlaybackView2.this.channelPanel.getVisibility() == 0) {
					PlaybackView2.this.channelPanel.setVisibility(4);
					if (PlaybackView2.this.operationView != null) {
						PlaybackView2.this.operationView.setDeviceState(0);
					}
					if (PlaybackView2.this.portrait) {
						return;
					}
					if (PlaybackView2.this.playbackManager != null) {
						PlaybackView2.this.playbackManager.refreshLayout();
					}
					PlaybackView2.this.refreshSelectedChannel();
					PlaybackView2.this.cancelHideTimer();
					PlaybackView2.this.scheduleAutoHide();
				}
			}
		});
		fullScreenLayout.setVisibility(4);
	}


    private BaseLayout fishEyeContainer;
    private BaseLayout galleryHolder;
    private FishEyeModelPanel bottomPanel;
    private boolean dropDownMode;

    /**
     * Lays out a strip of five equal square slots, right-aligned below the title bar. With
     * displayW = 1280 and iconMargin = 10, btnIconSize = 20 and btnSize = buttonSize3 + 40. The
     * icon sits inside each slot with a 20 px inset on every side.
     */
    private void initSidePanel() {
        final int displayW = AppConfig.screenWidth;
        int btnIconSize = Dimens.iconMargin * displayW / 640;
        int btnSize = buttonSize3 + btnIconSize * 2;
        int btnW = btnSize * 5;
        int offsetX = displayW - btnW;

        // Slot x positions are multiples of btnSize from the strip's left edge. Fullscreen takes
        // slot 4 (rightmost), alarm slot 3 and clarity slot 1.
        bottomOverlay = addLayout(getContext(), rootLayout,
                btnW, btnSize, offsetX, titleBarHeight);
        colorView = addLayout(getContext(), bottomOverlay,
                btnSize, btnSize, btnW - btnSize, 0);
        colorView.setVisibility(View.INVISIBLE);

        TextView iconView = addTextView(getContext(), colorView, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        iconView.setGravity(Gravity.CENTER);
        iconView.setBackgroundResource(R.drawable.enterfs_white_with_shadow);

        View.OnTouchListener selectListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.enterfs_themecolor_with_shadow);
                    break;
                case MotionEvent.ACTION_UP:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.enterfs_white_with_shadow);
                    // Fullscreen entry hides the control bar, stops the hide timers and hides the
                    // overlay in one step, so no pending timer can change the overlay afterwards.
                    hideControlBar(false);
                    cancelAutoHide();
                    bottomOverlay.setVisibility(View.INVISIBLE);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.enterfs_white_with_shadow);
                    break;
                }
                // Returning true for ACTION_DOWN is what makes the view receive the later
                // ACTION_UP and ACTION_CANCEL for the same gesture.
                return true;
            }
        };
        colorView.setOnTouchListener(selectListener);

        alarmPanel = addLayout(getContext(), bottomOverlay,
                btnSize, btnSize, btnW - btnSize * 2, 0);
        alarmPanel.setVisibility(View.INVISIBLE);
        alarmIcon2 = addTextView(getContext(), alarmPanel, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        alarmIcon2.setGravity(Gravity.CENTER);
        alarmIcon2.setBackgroundResource(R.drawable.alarm_white_with_shadow);
        alarmPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.alarm_themecolor_with_shadow);
                    break;
                case MotionEvent.ACTION_UP:
                    BurialPointUtil.getInstance().sendClickEventPlaybackIPCAlarmManual();

                    // Restart the 5-second auto-hide only while the overlay is showing. Cancelling
                    // first keeps a single hide callback pending, so repeated taps push the
                    // deadline back instead of queueing several hides.
                    if (bottomOverlay != null && bottomOverlay.getVisibility() == View.VISIBLE) {
                        cancelHideCallback();
                        bottomOverlay.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideRunnable, 5000L);
                    }
                    hideFishEyeView();
                    requestAlarmOutStatus();
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.alarm_white_with_shadow);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.alarm_white_with_shadow);
                    break;
                }
                return true;
            }
        });

        alarmView = addLayout(getContext(), bottomOverlay,
                btnSize, btnSize, btnW - btnSize * 4, 0);
        alarmView.setVisibility(View.INVISIBLE);
        clarityButton2 = addTextView(getContext(), alarmView, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        clarityButton2.setGravity(Gravity.CENTER);
        clarityButton2.setBackgroundResource(R.drawable.clarity_white_with_shadow);
        alarmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All touch phases are ignored unless a current player exists, is not in one of
                // the three excluded play modes and has at least one filtered playback record. The
                // event is still consumed, so no other view handles it.
                LiveVideoView pv = playbackManager.getSelectedPlayer();
                if (pv != null && pv.getPlayMode() != 4609
                        && pv.getPlayMode() != 4616
                        && pv.getPlayMode() != 4617
                        && pv.getFilteredPlaybackInfos().size() != 0) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.clarity_themecolor);
                        break;
                    case MotionEvent.ACTION_UP:
                        BurialPointUtil.getInstance().sendClickEventPlaybackIPCVideoDefinition(getRemoteState());
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.clarity_white_with_shadow);

                        // Same hide-timer restart as the alarm button: cancel any pending hide,
                        // then post a fresh one 5000 ms out, so the bar stays up for 5 s after the
                        // last tap.
                        if (bottomOverlay != null && bottomOverlay.getVisibility() == View.VISIBLE) {
                            cancelHideCallback();
                            bottomOverlay.setVisibility(View.VISIBLE);
                            handler.postDelayed(hideRunnable, 5000L);
                        }
                        hideFishEyeView();
                        toggleMenu();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.clarity_white_with_shadow);
                        break;
                    }
                    return true;
                }
                return true;
            }
        });

        // The event button and the fish-eye container both sit at slot 0, at the same position.
        eventView = addLayout(getContext(), bottomOverlay, btnSize, btnSize, 0, 0);
        eventView.setVisibility(View.INVISIBLE);
        hardwareIcon = addTextView(getContext(), eventView, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        hardwareIcon.setGravity(Gravity.CENTER);
        hardwareIcon.setBackgroundResource(R.drawable.hardware_white_with_shadow);
        eventView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each guard returns true instead of false. The touch is swallowed even when the
                // button is inert, so it never falls through to views behind the overlay.
                if (playbackManager == null) return true;
                if (playbackManager.getPlayState() != 1) return true;
                LiveVideoView pv = playbackManager.getSelectedPlayer();
                if (pv == null || pv.getPlayMode() == 4609
                        || pv.getFilteredPlaybackInfos().size() == 0)
                    return true;
                int state = pv.getStreamState();
                if (state == 4096 || state == 4099) return true;

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
                    break;
                case MotionEvent.ACTION_UP:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.hardware_white_with_shadow);

                    // Same hide-timer restart as the other buttons, done before the record buttons
                    // are updated.
                    if (bottomOverlay != null && bottomOverlay.getVisibility() == View.VISIBLE) {
                        cancelHideCallback();
                        bottomOverlay.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideRunnable, 5000L);
                    }
                    updateHardwareButtons();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.hardware_white_with_shadow);
                    break;
                }
                return true;
            }
        });

        fishEyeContainer = addLayout(getContext(), bottomOverlay, btnSize, btnSize, 0, 0);
        fishEyeContainer.setVisibility(View.INVISIBLE);
        fishEyeIcon = addTextView(getContext(), fishEyeContainer, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        fishEyeIcon.setGravity(Gravity.CENTER);
        fishEyeIcon.setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
        fishEyeContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fish-eye button only reacts when the current player's client reports
                // fish-eye support for that player index. Otherwise the touch is consumed without
                // feedback.
                if (playbackManager == null) return true;
                if (playbackManager.getPlayState() != 1) return true;
                LiveVideoView pv = playbackManager.getSelectedPlayer();
                if (pv == null || pv.getServerClient() == null
                        || !pv.getServerClient().supportsFishEye(pv.getPlayerIndex()))
                    return true;

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The pressed icon shows the state a tap will switch to: "on" while the panel
                    // is hidden or not yet created, "normal" while it is visible.
                    if (bottomPanel == null || bottomPanel.getVisibility() != View.VISIBLE) {
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.fish_eye_on_with_shadow);
                    } else {
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    BurialPointUtil.getInstance().sendClickEventPlaybackIPCFishEyeMode(getRemoteState());
                    toggleFishEyeView();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
                    break;
                }
                return true;
            }
        });
        // Every button starts invisible, and so does the whole strip. Showing the overlay alone
        // does not reveal a button until that button is made visible.
        bottomOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * The popup fills the screen width and the height between the status bar and the bottom bar.
     */
    private void initMenu() {
        int menuW = screenWidth;
        int menuH = screenHeight - statusBarHeight - bottomBarHeight2;

        channelItems = new ArrayList<DeviceInfo>();

        // Item order matters: sub stream is index 0 and starts checked, and mode is set to 0 to
        // match it.
        DeviceInfo subStream = new DeviceInfo();
        subStream.name = getResources().getString(R.string.Configure_NVMS_Record_Sub_Stream);
        subStream.selected = true;
        channelItems.add(subStream);

        DeviceInfo mainStream = new DeviceInfo();
        mainStream.name = getResources().getString(R.string.Configure_Local_Main_Code_Stream);
        mainStream.selected = false;
        channelItems.add(mainStream);

        mode = 0;

        channelHeader = new BaseLayout(getContext());
        channelHeader.setBackgroundColor(Color.WHITE);
        channelListView = addListView(getContext(), channelHeader, menuW, menuH,
                0, 0, 1);
        channelListView.setCacheColorHint(0);
        channelListView.setDivider(null);
        channelListView.setSelector(R.drawable.info_listview_shape);
        channelListView.setVerticalScrollBarEnabled(true);
        channelListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        channelAdapter = new SingleDeviceRateAdapter(getContext(), channelItems, this,
                3, menuH, false);
        channelListView.setAdapter(channelAdapter);

        audioPopup = new PopupWindow(channelHeader);
        audioPopup.setWidth(menuW);
        audioPopup.setHeight(menuH);
        // A non-null background drawable is what lets PopupWindow close on outside touches.
        // Without it, setOutsideTouchable has no effect on many Android versions.
        audioPopup.setBackgroundDrawable(new BitmapDrawable());
        audioPopup.setOutsideTouchable(true);
        audioPopup.setFocusable(true);
    }

    /**
     * The gallery band is the display height minus the status, title, control and bottom bars,
     * aligned just above the bottom bars. Thumbnails use a 3:2 aspect: h = 200 gives thumbW = 300,
     * centred at (w - 300) / 2.
     */
    private void initGallery() {
        int offsetX = Dimens.iconMargin * AppConfig.screenWidth / 640;
        int w = AppConfig.screenWidth;
        int h = AppConfig.screenHeight - statusBarHeight - bottomBarHeight2
                - controlBarOffset - bottomBarHeight - titleBarHeight;
        int thumbW = h * 3 / 2;

        galleryContainer = addLayout(getContext(), rootLayout, w, h, offsetX,
                AppConfig.screenHeight - h - controlBarOffset - bottomBarHeight - bottomBarHeight2);

        channelGallery = new ReversedGallery(getContext());
        channelGallery.setCallbackDuringFling(false);
        // Negative spacing makes neighbouring thumbnails overlap. With screenWidth = 1280, -44.8
        // truncates toward zero to -44 px.
        int spacing = (int) (-screenWidth * 0.035);
        channelGallery.setSpacing(spacing);
        channelGallery.setLayoutParams(
                new AbsoluteLayout.LayoutParams(thumbW, h, (w - thumbW) / 2, 0));
        galleryContainer.addView(channelGallery);

        // The adapter shares the frames list rather than copying it, so changes to frames appear
        // after the adapter is notified.
        galleryAdapter = new GalleryAdapter(getContext(), frames, thumbW, h);
        channelGallery.setAdapter(galleryAdapter);
        galleryContainer.setVisibility(View.INVISIBLE);

        // The error label and the loading holder share the gallery's size and position. They are
        // meant to cover the centre thumbnail and start hidden.
        emptyLabel = addTextView(getContext(), galleryContainer, "",
                thumbW, h, (w - thumbW) / 2, 0, 1);
        emptyLabel.setBackgroundResource(R.drawable.playback_error);
        emptyLabel.setVisibility(View.INVISIBLE);

        galleryHolder = addLayout(getContext(), galleryContainer,
                thumbW, h, (w - thumbW) / 2, 0);
        galleryHolder.setBackgroundColor(Color.BLACK);
        // An alpha of 170 out of 255 dims the thumbnail under the spinner instead of hiding it.
        galleryHolder.getBackground().setAlpha(170);
        ProgressBar ring = new UIProgressBar(getContext());
        // The spinner is an h/3 square, centred horizontally and placed one third down, so it is
        // also centred vertically. With h = 300 it is 100 px at y = 100.
        ring.setLayoutParams(new AbsoluteLayout.LayoutParams(
                h / 3, h / 3, (thumbW - h / 3) / 2, h / 3));
        galleryHolder.addView(ring);
        galleryHolder.setVisibility(View.INVISIBLE);
    }

    /**
     * A showing popup is always dismissed first, whatever the player state, so the menu can be
     * closed even after playback has stopped.
     */
    private void toggleMenu() {
        if (audioPopup == null) return;
        if (audioPopup.isShowing()) {
            audioPopup.dismiss();
            return;
        }
        // The menu opens only in playback mode, with manager state 1, an allowed play mode, a
        // client in login state 10, a ready frame and an opened player for that index. Any failed
        // check silently does nothing.
        if (!playbackMode) return;
        if (playbackManager == null) return;
        if (playbackManager.getPlayState() != 1) return;

        LiveVideoView pv = playbackManager.getSelectedPlayer();
        if (pv == null) return;
        if (pv.getPlayMode() == 4609
                || pv.getPlayMode() == 4616
                || pv.getPlayMode() == 4617)
            return;

        ServerClient client = pv.getServerClient();
        if (client == null) return;
        if (client.getDeviceType() != 10) return;
        if (!pv.isFrameReady()) return;
        if (!client.isPlayerOpen(pv.getPlayerIndex())) return;

        // In drop-down mode the popup is anchored below the playback manager view. Otherwise it is
        // pinned to the right edge of the root layout.
        if (dropDownMode) {
            audioPopup.showAsDropDown(playbackManager);
        } else {
            audioPopup.showAtLocation(rootLayout, Gravity.RIGHT, 0, 0);
        }

        // Auto-hide is cancelled and the controls hidden only after the popup is actually shown,
        // so a refused open leaves the controls untouched.
        cancelAutoHide();
        hideControls();
    }

	AlarmOutView host;
	private ConnectionListener bigImgCallback;
	private int viewMode;
	private boolean paused;
	private BaseLayout galleryLayout;
	private boolean liveLayout;
	private int menuWidth;
	private int menuHeight;
	private boolean snapshotDone;
	private KeyFrameCache playbackTask;

	/**
	 * Every UI update from playback callbacks is routed through here by message id; ids with no
	 * case, and 4864, 4865, 4873, 4881 and 4883, are deliberately ignored.
	 */
	private void handleMessage(Message message) {
		if (message == null)
			return;
		int msgId = message.what;
		switch (msgId) {
		case 5124:
			if (captureController != null) {
				captureController.setEnabledAt(2, false);
			}
			if (recording) {
				recording = false;
				showToast(
						getContext(),
						getResources().getString(
								video.dvc.connect.R.string.LiveView_Record_Stop_Tips));
			}
			break;
		case 5634:
			refreshSelectedChannel();
			break;
		case 4864:
		case 4865:
			break;
		// Tears down one player window found by server index and id. The timeline and clock are
		// rewound only when that window is the selected one, so another window's loss does not
		// move the visible time bar.
		case 4867: {
			String serverId = (String) message.obj;
			int serverIdx = message.arg1;
			PlaybackManager manager = playbackManager;
			if (manager == null)
				break;
			LiveVideoView wnd = manager.findPlayer(serverId, serverIdx);
			if (wnd == null)
				break;
			if (wnd.getSelectState()) {
				if (timeBar != null) {
					timeBar.setPlaybackTime(new ArrayList<>());
					// Progress is in whole seconds from the bar's start date, so both dates are
					// truncated to seconds before subtracting.
					timeBar.setProgress(timeBar.getCurrentDate().getTime()
							/ 1000L - timeBar.getStartDate().getTime() / 1000L);
					if (timeText != null) {
						String dateText = timeBar.formatTime(timeBar
								.getProgress());
						// In playback layout the first space between date and time is replaced by
						// the separator; live layout keeps the text as formatted.
						if (!liveLayout && playbackMode) {
							dateText = dateText.substring(0,
									dateText.indexOf(" "))
									+ separator
									+ dateText.substring(dateText
											.indexOf(" ") + 1);
						}
						timeText.setText(dateText);
					}
				}
			}
			// Playback state is cleared and the decoder stopped before the no-data view is shown
			// and its timer cancelled, so the window ends idle instead of waiting on a new no-data
			// timeout.
			wnd.setFrameReady(false);
			wnd.setPlaybackInfos(new ArrayList<TimeSegment>());
			wnd.stopDecodeThread();
			wnd.stopHardware();
			wnd.resetState();
			wnd.setPlayVideoState(false);
			wnd.setCanPtzShow(false);
			wnd.setCanColorShow(false);
			wnd.showNoData();
			wnd.cancelNoDataTimer();
			wnd.setCurrentTimestamp(0L);
			if (wnd.getSelectState()) {
				updateForPlayer(wnd);
			}
			if (channelList != null) {
				channelList
						.updateChannelList(false, getSelectChannelIndex());
			}
		}
			break;
		case 4868: {
			// Marked done before parsing, so the flag is set even when the message carries no
			// info.
			snapshotDone = true;
			String info = (String) message.obj;
			String path = "";
			if (info != null) {
				// The message carries "path/&&/detail"
				path = info.split("/&&/")[0];
				String detail = info.split("/&&/")[1];
				if (bigImgCallback != null)
					bigImgCallback.onAddImage(path, detail);
			}
			if (liveLayout) {
				if (captureButton != null) {
					captureButton.setEnabled(true);
					captureButton
							.setBackgroundResource(video.dvc.connect.R.drawable.capturewhite);
				}
			}
			if (captureController != null) {
				captureController.setEnabledAt(1, false);
			}
			updateTimeDisplay(playbackManager.getCurrentDate());
			ReceiverRegistry.notifyFileAdded(path);
		}
			break;
		case 4869:
			showControls();
			break;
		case 4870:
			hideControls();
			break;
		case 4871: {
			ArrayList segments = (ArrayList) message.obj;
			if (timeBar != null) {
				timeBar.setPlaybackTime(segments);
			}
			if (backupPanel != null) {
				backupPanel.setSegments(segments);
			}
			PlaybackManager manager = playbackManager;
			if (manager != null) {
				updateTimeDisplay(manager.getCurrentDate());
			}
		}
			break;
		case 4872: {
			// arg1 is the new position in seconds from the time bar's start, the same unit
			// setProgress uses.
			int posTime = message.arg1;
			if (timeBar == null) {
				break;
			}

			playbackManager.getCurrentDate();
			timeBar.setProgress(posTime);
			if (timeText != null) {
				String dateText = timeBar.formatTime(timeBar.getProgress());
				if (!liveLayout && playbackMode) {
					dateText = dateText.substring(0, dateText.indexOf(" "))
							+ separator
							+ dateText.substring(dateText.indexOf(" ") + 1);
				}
				timeText.setText(dateText);
			}

			// The backup panel follows the position only while it is visible.
			if (backupPanel != null && backupPanel.isShowing()) {
				backupPanel.seekTo((long) posTime);
			}
		}
			break;
		case 4873:
		case 4881:
		case 4883:
			break;
		case 4874:
			stopPlayback();
			break;
		case 4875:
			showToast(getContext(), getResources().getString(
					video.dvc.connect.R.string.No_Use_Tip11));
			break;
		case 4876: {
			LiveVideoView wnd = (LiveVideoView) message.obj;
			if (wnd == null || !wnd.getSelectState())
				break;
			if (operationView != null) {
				operationView.setAudioState(0);
			}
			if (captureController != null) {
				captureController.setEnabledAt(2, false);
			}
		}
			break;
		case 4877:
			hideControlBar(false);
			break;
		case 4878:
			if (this.channelList != null) {
				Date d = this.calendarPopup.getSelectedDate();
				String dateText = AppConfig.getDateFormat("yyyy-MM-dd")
						.format(d);
				this.channelList.setCurrentChannelName(dateText);
			}
			break;
		case 4879:
			if (liveLayout) {
				if (channelPanel != null && channelPanel.getVisibility() == 0) {
					layoutButtons();
				}
			}
			if (floatingLabel != null) {
				floatingLabel
						.setBackgroundResource(video.dvc.connect.R.drawable.hardware_themecolor_with_shadow);
			}
			if (hardwareIcon != null) {
				hardwareIcon
						.setBackgroundResource(video.dvc.connect.R.drawable.hardware_themecolor_with_shadow);
			}
			break;
		case 4880:
			if (floatingLabel != null) {
				floatingLabel
						.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
			}
			if (hardwareIcon != null) {
				hardwareIcon
						.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
			}
			break;
		case 4882:
			resetPlayback();
			break;
		case 4884:
			if (operationView != null) {
				operationView.setAudioState(0);
			}
			if (captureController != null) {
				captureController.setEnabledAt(2, false);
			}
			break;
		case 4885: {
			LiveVideoView wnd = (LiveVideoView) message.obj;
			if (wnd == null) {
				break;
			}
			wnd.stopDecodeThread();
			wnd.clearFrameQueue();
			wnd.showPlayEnd();
			wnd.setPlayMode(4615);
			if (wnd.getSelectState()) {
				updateForPlayer(wnd);
			}
		}
			break;
		case 4886: {
			LiveVideoView wnd = (LiveVideoView) message.obj;
			if (wnd == null || !wnd.getSelectState())
				break;
			updateForPlayer(wnd);
		}
			break;
		case 4887:
			applyPlaybackRange(((Boolean) message.obj).booleanValue());
			hideLoading(rootLayout);
			break;
		case 4888:
			this.timeBar.setProgress((Float) message.obj);
			break;
		case 4889:
			refreshPlayerInfo();
			break;
		case 4890:
			updateTimeDisplay(playbackManager.getCurrentDate());
			break;
		// Sent when the window has no recording for its event type; unlike 4867 it keeps the
		// decoder and segments and only shows the no-data view.
		case 4891: {
			LiveVideoView wnd = (LiveVideoView) message.obj;
			wnd.setRenderReady(false);
			wnd.setPlayMode(4615);
			wnd.showNoData();
			updateForPlayer(wnd);
			if (wnd.getSelectState()) {
				if (timeBar != null) {
					timeBar.setProgress(timeBar.getCurrentDate().getTime()
							/ 1000L - timeBar.getStartDate().getTime() / 1000L);
					if (timeText != null) {
						String dateText = timeBar.formatTime(timeBar
								.getProgress());
						if (!liveLayout && playbackMode) {
							dateText = dateText.substring(0,
									dateText.indexOf(" "))
									+ separator
									+ dateText.substring(dateText
											.indexOf(" ") + 1);
						}
						timeText.setText(dateText);
					}
				}
			}
		}
			break;
		case 4892:
			if (galleryLayout != null) {
				if (galleryAdapter != null) {
					galleryAdapter.replaceItems(frames);
				}
				if (calendarPopup != null && calendarPopup.isShowing()) {
					calendarPopup.dismiss();
				}
				// Visibility 4 is INVISIBLE and 0 is VISIBLE; the gallery is raised above sibling
				// views only when it was hidden.
				if (galleryLayout.getVisibility() == 4) {
					galleryLayout.setVisibility(0);
					galleryLayout.bringToFront();
				}
				galleryHolder.setVisibility(4);
				emptyLabel.setVisibility(4);
				int position = message.arg1;
				channelGallery.setSelection(position);
				if (galleryAdapter != null) {
					galleryAdapter.setHighlight(position);
				}
				KeyFrameCache thumbnail = this.playbackTask;
			}
			break;
		case 4893:
			if (galleryAdapter != null)
				galleryAdapter.replaceItems(frames);
			break;
		case 5377:
			hideControlBar(true);
			break;
		case 5378:
			host.setShown(false);
			host.updateItems(alarms);
			break;
		case 5379:
			if (galleryAdapter != null) {
				galleryAdapter.setItems((ArrayList) message.obj);
			}
			break;
		case 5380:
			activateChannel((String) message.obj, message.arg1);
			break;
		case 5381:
			stopPlayerByAddress((String) message.obj, message.arg1);
			break;
		default:
			break;
		}
	}

	void initPopup() {
		int width = screenWidth;
		// The list fills the screen below the status bar and above the bottom bar.
		int height = screenHeight - statusBarHeight - bottomBarHeight2;
		if (host == null) {
			host = new AlarmOutView(getContext());
			host.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
					height, 0, 0));
			host.setBackgroundColor(getResources().getColor(
					video.dvc.connect.R.color.common_background_single));
			host.setOnTouchListener(touchListener);
			host.setData(width, height, null);
			host.setListener(new AlarmOutView.AlarmOutListener() {

				@Override
				public void onSwitchChanged(String flagName) {
					PlaybackView2.this.sendAlarmOutStatus(flagName);
				}

				@Override
				public void onClearClicked(int channelIndex) {

				}

				@Override
				public void onTriggerClicked(int channelIndex) {

				}

				@Override
				public void onNameChanged(String newName) {

				}

				@Override
				public void onEditItem(String oldName) {

				}

			});
		}
		if (bottomPopup == null) {
			bottomPopup = new PopupWindow(host);
			bottomPopup.setWidth(width);
			bottomPopup.setHeight(height);
			// A background drawable is set so the popup window reacts to outside touches and can
			// be dismissed by them.
			bottomPopup.setBackgroundDrawable(new BitmapDrawable());
			bottomPopup.setOutsideTouchable(true);
			bottomPopup.setFocusable(true);
		}
	}

	private void togglePopup(ArrayList<AlarmOutItem> alarms) {

		// Closing empties the list so stale alarm items are not shown the next time it opens.
		if (bottomPopup.isShowing()) {
			if (host != null) {
				host.setShown(false);
				host.updateItems(new ArrayList<AlarmOutItem>());
			}

			bottomPopup.dismiss();
		} else {
			hideControls();
			cancelAutoHide();

			// Landscape shows the list at the right edge, portrait below the player area
			if (getContext().getResources().getConfiguration().orientation == 2) {
				bottomPopup.showAtLocation(rootLayout, 0,
						AppConfig.screenWidth
								- (int) (Dimens.dimenLowAU * screenHeight), 0);
			} else
				bottomPopup.showAsDropDown(playbackManager);
			host.setShown(true);
			host.updateItems(alarms);
		}
	}

	/**
	 * Prepares a player window for playback of the date chosen in the calendar; any missing
	 * dependency leaves the window unchanged.
	 */
	private void configurePlaybackItem(LiveVideoView item,
			ServerClient selectServer, int selectChannel) {
		if (item == null)
			return;
		if (playbackManager == null)
			return;
		if (selectServer == null)
			return;
		if (calendarPopup == null)
			return;

		Date date = calendarPopup.getSelectedDate();
		if (date == null)
			return;

		// Start of the chosen day in epoch seconds; every later segment and seek time is stored
		// relative to this offset.
		int playbackStartTime = (int) (date.getTime() / 1000L);

		DeviceInfo deviceInfo = AppConfig.deviceManager.findDeviceByConnection(selectServer);
		if (deviceInfo == null)
			return;

		int eventType;
		// With time sync on, all windows share the current window value as event type; otherwise
		// -1 is used.
		if (AppConfig.timeSyncEnabled) {
			eventType = this.currentWindow;
		} else {
			eventType = -1;
		}
		item.setEventType(eventType);
		if (item.getSelectState())
			timeBar.setEventType(eventType);

		item.setMoveDirectionType(5120);
		item.setCanColorShow(false);
		item.setCanPtzShow(false);
		item.setLiveMode(false);
		item.resetState();
		item.setPlayVideoState(true);
		item.setTimeOffset(playbackStartTime);

		playbackManager.bindPlayer(deviceInfo.playbackType, selectServer,
				selectChannel, item, deviceInfo.streamFlag);
		// For device type 10, a channel the server does not list is played without the pre-coded
		// stream.
		if (selectServer.getDeviceType() == 10
				&& !selectServer.hasChannel(selectChannel)) {
			item.setPreCodeStream(false);
		}

	}

	/**
	 * Converts a server's record list into day-relative segments for one player, then starts
	 * playback from where that player left off.
	 */
	private void applySegments(ServerClient client,
			ArrayList<PacketEntry> segments) {
		if (segments != null && segments.size() != 0 && client != null) {

			if (playbackManager == null)
				return;

			ArrayList<TimeSegment> timelineSegments = new ArrayList<TimeSegment>();
			LiveVideoView player = null;
			int playbackStartTime = 0;
			int startTime = 0;
			int baseChannelIdx = 0;
			int channel = 0;
			for (int idx = 0; idx < segments.size(); idx++) {
				PacketEntry segment = segments.get(idx);
				channel = segment.channelIndex;
				// The player and its day offset are looked up from the first entry that yields
				// one; while the offset is still 0 each entry tries again.
				if (playbackStartTime == 0) {
					// Entry channel numbers are zero-based while players are looked up one-based,
					// hence the +1.
					player = playbackManager.findPlayer(
							client.getServerAddress(), channel + 1);
					if (player != null) {
						baseChannelIdx = player.getChannelId();
						playbackStartTime = player.getTimeOffset();
						// Timestamps are in microseconds, so dividing by 1,000,000 gives seconds;
						// for example a timestamp of 1,700,000,100,000,000 with an offset of
						// 1,700,000,000 gives 100.
						startTime = (int) (player.getCurrentTimestamp()
								/ 1000000L - playbackStartTime);

						if (player.getCurrentTimestamp() == 0L)
							startTime = 0;

						// Wrap the offset into one day
						while (startTime < 0)
							startTime += 86400;
						while (startTime > 86400)
							startTime -= 86400;
					}
				}

				int beginTime = segment.startTime - playbackStartTime;
				int endTime = segment.endTime - playbackStartTime;

				// Segments reaching outside the day are clipped to 0..86400 seconds.
				if (beginTime < 0) {
					beginTime = 0;
				}
				if (endTime > 86400)
					endTime = 86400;
				timelineSegments.add(new TimeSegment((long) beginTime,
						(long) endTime, segment.type));

			}
			if (player != null) {
				player.setPlaybackInfos(timelineSegments);
				if (player.getSelectState()) {
					Message msg = handler.obtainMessage();
					msg.obj = timelineSegments;
					msg.what = 4871;
					handler.sendMessage(msg);
				}
			}
			String address = client.getServerAddress();
			int playerIndex = channel + 1;
			// A channel still waiting in the active list stops here after its segments are stored.
			if (removeActiveChannel(address, playerIndex))
				return;
			if (player == null)
				return;
			if (player.getPlayerIndex() != playerIndex)
				return;
			if (!player.getServerAddress().equals(client.getServerAddress()))
				return;
			// This move direction always starts from the beginning of the day.
			if (player.getMoveDirectionType() == 5120) {
				startTime = 0;
			}

			this.lastEventType = player.getPlayMode();
			// With time sync on, the shared playback position overrides this player's own position
			// so all windows seek to the same second.
			if (AppConfig.timeSyncEnabled) {
				long currentTimestamp = playbackManager
						.getPlayPosition(true, false);
				startTime = (int) (currentTimestamp / 1000000L - playbackStartTime);
				if (currentTimestamp == 0L)
					startTime = 0;

				while (startTime < 0)
					startTime += 86400;
				while (startTime > 86400)
					startTime -= 86400;
			}

			int bpTime = playbackStartTime + startTime;
			// The last second of the day, 86399 seconds after its start.
			int dayEnd = playbackStartTime + 86399;
			sendPlaybackCommand(client, playerIndex, false, bpTime, dayEnd,
					true, baseChannelIdx, true, player.getEventType());
			player.startNoDataTimer();
			int playMode = this.lastEventType;
			if (playMode == 4610) {
				sendTimeCommand(client, playerIndex, true, 9,
						player.getChannelId(), bpTime, dayEnd);
			} else if (playMode == 4611) {
				sendTimeCommand(client, playerIndex, false, 9,
						player.getChannelId(), bpTime, dayEnd);
			}
		}

	}

	/**
	 * Same flow as applySegments for the IndexHeader record format, where channels are found by name
	 * and indices are already one-based.
	 */
	private void applyPlaybackSegments(ServerClient client,
			ArrayList<IndexHeader> dataPaths) {
		if (client == null || dataPaths == null)
			return;

		int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
		ArrayList<TimeSegment> timelineSegments = new ArrayList<TimeSegment>();
		int size = dataPaths.size();
		LiveVideoView player = null;
		int startMin = 0;
		int endMax = 0;
		int baseChannelIdx = 0;
		int startTime = 0;
		int channelIdx = -1;
		int playbackStartTime = 0;
		for (int i = 0; i < size; i++) {

			IndexHeader dataPath = dataPaths.get(i);
			if (dataPath == null)
				continue;
			// An entry of type 0 only carries the current device time
			if (dataPath.type == 0) {
				nowSeconds = dataPath.endTime;
				continue;
			}

			channelIdx = client.findChannelIndex(dataPath.channel);
			// A name that resolves to 0 or below matches no channel and is skipped.
			if (channelIdx <= 0)
				continue;

			if (playbackStartTime == 0) {
				player = playbackManager.findPlayer(
						client.getServerAddress(), channelIdx);
				if (player == null)
					continue;
				baseChannelIdx = player.getChannelId();
				playbackStartTime = player.getTimeOffset();
				startTime = (int) (player.getCurrentTimestamp()
						/ 1000000L - playbackStartTime);

				if (player.getCurrentTimestamp() == 0L)
					startTime = 0;

				while (startTime < 0)
					startTime += 86400;
				while (startTime > 86400)
					startTime -= 86400;
			}

			int startSeconds = dataPath.startTime - playbackStartTime;
			int endSeconds = dataPath.endTime - playbackStartTime;

			if (startSeconds < 0)
				startSeconds = 0;
			if (endSeconds > 86400)
				endSeconds = 86400;

			// A record without an end time is still running
			if (endSeconds <= 0) {
				endSeconds = nowSeconds - playbackStartTime;
			}

			if (startMin > startSeconds) {
				startMin = startSeconds;
			}
			if (endMax < endSeconds) {
				endMax = endSeconds;
			}

			timelineSegments.add(new TimeSegment((long) startSeconds,
					(long) endSeconds, dataPath.type));

		}

		boolean bSelectStream;
		if (player != null) {
			bSelectStream = player.getPreCodeStream();
			player.setPlaybackInfos(timelineSegments);
			if (player.getSelectState()) {
				Message msg = handler.obtainMessage();
				msg.obj = timelineSegments;
				msg.what = 4871;
				handler.sendMessage(msg);
			}
		} else {
			bSelectStream = false;
		}
		if (removeActiveChannel(client.getServerAddress(), channelIdx))
			return;

		if (player == null)
			return;
		if (player.getPlayerIndex() != channelIdx)
			return;
		if (!player.getServerAddress().equals(client.getServerAddress()))
			return;
		// With no recording for the window's event type, playback is not requested and the no-data
		// path of message 4891 runs instead.
		if (!player.hasEventType(player.getEventType())) {
			Message msg = handler.obtainMessage();
			msg.obj = player;
			msg.what = 4891;
			handler.sendMessage(msg);
			return;
		}
		if (player.getMoveDirectionType() == 5120
				&& player.getPushTime() > 0L) {
			player.setPushTime(0L);
		}

		if (AppConfig.timeSyncEnabled) {
			long currentTimestamp = playbackManager.getPlayPosition(
					true, false);
			startTime = (int) (currentTimestamp / 1000000L - playbackStartTime);

			// A position before the day start is moved to 0 here rather than wrapped by the loops
			// below.
			if (startTime < 0)
				startTime = 0;
			if (currentTimestamp == 0L) {
				startTime = 0;
			}

			while (startTime < 0)
				startTime += 86400;
			while (startTime > 86400)
				startTime -= 86400;

		}

		this.lastEventType = player.getPlayMode();
		int playMode = this.lastEventType;
		if (playMode == 4610) {
			int bpTime = playbackStartTime + startTime;
			int dayEnd = playbackStartTime + 86399;
			sendPlaybackCommand(client, channelIdx, false, bpTime, dayEnd,
					true, baseChannelIdx, bSelectStream, player.getEventType());
			// The range request ends one second before the day end sent with the playback command.
			sendTimeCommand(client, channelIdx, true, 9,
					player.getChannelId(), bpTime, dayEnd - 1);
		} else if (playMode == 4611) {
			sendPlaybackCommand(client, channelIdx, false, playbackStartTime,
					playbackStartTime + 86399, true, baseChannelIdx,
					bSelectStream, player.getEventType());
			// In mode 4611 the range is requested from one second before the start point back to
			// the day start.
			sendTimeCommand(client, channelIdx, false, 9,
					player.getChannelId(), playbackStartTime + startTime - 1,
					playbackStartTime);
		} else {
			sendPlaybackCommand(client, channelIdx, false, playbackStartTime
					+ startTime, playbackStartTime + 86399, true,
					baseChannelIdx, bSelectStream, player.getEventType());
		}

		// Only layout mode 1 shows thumbnails; the task is reused and retargeted to this client
		// and channel on each call.
		if (playbackManager != null && playbackManager.getPlayState() == 1) {
			if (playbackTask == null) {
				playbackTask = new KeyFrameCache(getContext());
			}
			playbackTask.setListener(this);
			playbackTask.setServerClient(client);
			playbackTask.setTargetIndex(channelIdx);
			LogFacade.info("-----1---m_PBThumbnail.setChannel = " + channelIdx);
			resetThumbnail();
			requestThumbnail(0, 0);
		}
		// Started last, after every request has been sent.
		player.startNoDataTimer();
	}


    private int videoWidth, videoHeight;

    private BaseLayout hintView;

    /**
     * Turns the record segments of a channel into time segments for its player
     * and, if the channel is still waiting, starts playback from the current time.
     */
    private void showRecordSegments(ServerClient serverClient, ArrayList<PacketEntry> rec) {
        // Null or empty input is ignored, so a channel that gets no records keeps its old
        // segments.
        if (rec == null || rec.size() == 0 || serverClient == null)
            return;
        if (playbackManager == null)
            return;

        LiveVideoView channelView = null;

        ArrayList<TimeSegment> result = new ArrayList<>();
        int startTime = 0, duration = 0, type = 0;
        int lastIndex = 0;
        for (int i = 0; i < rec.size(); i++) {
            PacketEntry sr = rec.get(i);
            lastIndex = sr.channelIndex;

            // The player is only looked up while startTime is still 0. If the player is missing or
            // has a zero offset, it is looked up again for each record.
            if (startTime == 0) {
                channelView = playbackManager.findPlayer(serverClient.getServerAddress(), lastIndex + 1);
                if (channelView != null) {
                    type = channelView.getChannelId();
                    startTime = channelView.getTimeOffset();
                    // Converts the player's current timestamp from microseconds to seconds and
                    // takes it relative to the day start. It is then folded into 0 to 86400, so
                    // -3600 becomes 82800.
                    duration = (int) ((channelView.getCurrentTimestamp() / 1000000L) - startTime);

                    // A zero timestamp means no position yet, so playback starts at the beginning
                    // of the day.
                    if (channelView.getCurrentTimestamp() == 0L) {
                        duration = 0;
                    }

                    while (duration < 0) {
                        duration += 86400;
                    }
                    while (duration > 86400) {
                        duration -= 86400;
                    }
                }
            }

            // Segment bounds are made relative to startTime and clamped to the day, from 0 to
            // 86400 seconds.
            int tmp = sr.startTime - startTime;
            int segmentEnd = sr.endTime - startTime;

            if (tmp < 0)
                tmp = 0;
            if (segmentEnd > 86400)
                segmentEnd = 86400;

            TimeSegment timeSegment = new TimeSegment((long) tmp, (long) segmentEnd, sr.type);
            result.add(timeSegment);
        }

        if (channelView != null) {
            channelView.setPlaybackInfos(result);
            if (channelView.getSelectState()) {
                Message newMsg = handler.obtainMessage();
                newMsg.obj = result;
                newMsg.what = 4871;
                handler.sendMessage(newMsg);
            }
        }

        String addy = serverClient.getServerAddress();
        int playerIdx = lastIndex + 1;
        // If the channel was still in the active list, removing it ends the work here and no
        // playback command is sent.
        if (removeActiveChannel(addy, playerIdx))
            return;

        if (channelView == null)
            return;

        // The command is only sent when the found player still belongs to this server and channel.
        if (channelView.getPlayerIndex() != playerIdx)
            return;

        if (!channelView.getServerAddress().equals(serverClient.getServerAddress()))
            return;

        // In this move direction, playback restarts at the day start rather than at the current
        // position.
        if (channelView.getMoveDirectionType() == 5120)
            duration = 0;
        lastEventType = channelView.getPlayMode();

        // With record offsets enabled, the start point comes from the manager's play time instead.
        // A zero play time keeps the day start, and the value is folded into a single day as
        // above.
        if (AppConfig.useRecordOffset) {
            duration = 0;

            long playTime = playbackManager.getPlayPosition(true, false);
            int offset = (int) ((playTime / 1000000L) - startTime);
            if (playTime != 0L)
                duration = offset;

            while (duration < 0) {
                duration += 86400;
            }
            while (duration > 86400) {
                duration -= 86400;
            }
        }

        // Playback runs from the chosen point to the last second of the day. For example,
        // startTime 0 with duration 3600 gives 3600 to 86399.
        int playStart = startTime + duration;
        int playEnd = startTime + 86399;
        sendPlaybackCommand(serverClient, playerIdx, false, playStart, playEnd, true, type, true, channelView.getEventType());
        channelView.startNoDataTimer();

        // In this play mode, a range request for the same window also follows the playback
        // command.
        if (lastEventType == 4610) {
            sendTimeCommand(serverClient, lastIndex, true, 9, channelView.getChannelId(), playStart, playEnd);
        }
    }

    private void hideOverlay() {
        if (overlayView2 != null) {
            overlayView2.setVisibility(View.INVISIBLE);
        }
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    private void hideControls() {
        // Controls stay visible in portrait and while the date is changing.
        if (portrait || dateChanging)
            return;

        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
        }

        // Outside playback mode the navigation bar is hidden; in playback mode the calendar is
        // hidden.
        if (!playbackMode) {
            if (navContainer != null) {
                navContainer.setVisibility(View.INVISIBLE);
            }
        } else if (operationLayout != null) {
            operationLayout.setVisibility(View.INVISIBLE);
        }

        if (toolbarView != null) {
            toolbarView.setVisibility(View.INVISIBLE);
        }
        if (timeBarContainer != null) {
            timeBarContainer.setVisibility(View.INVISIBLE);
        }
        if (alarmCircle != null) {
            alarmCircle.setVisibility(View.INVISIBLE);
        }
        if (fishEyeButton != null) {
            fishEyeButton.setVisibility(View.INVISIBLE);
        }

        if (closeAllLayout != null) {
            closeAllLayout.setVisibility(View.INVISIBLE);
        }

        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    private void updateButtonStates() {
        if (portrait) {
            return;
        }

        // This updates icons for the selected player only; nothing runs in portrait or without
        // a selection.
        LiveVideoView channelView = playbackManager.getSelectedPlayer();
        if (channelView == null) {
            return;
        }

        int mode = playbackManager.getPlayState();

        String addy = channelView.getServerAddress();
        DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(addy, true);

        if (alarmCircle != null){
            if (deviceInfo != null && deviceInfo.online && deviceInfo.deviceType == 10) {
                alarmCircle.setVisibility(View.VISIBLE);
                alarmCircle.bringToFront();
            } else {
                alarmCircle.setVisibility(View.INVISIBLE);
            }
            alarmCircle.setVisibility(View.GONE);
        }

        int streamState;

        if (floatingLabel != null) {
            // The hardware icon reflects stream state only in mode 1; every other mode shows the
            // failed icon.
            if (mode == 1) {
                streamState = channelView.getStreamState();
                if (streamState == 4096 || streamState == 4099) {
                    floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
                } else if (streamState == 4097) {
                    floatingLabel.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
                } else {
                    floatingLabel.setBackgroundResource(R.drawable.hardware_gray_with_shadow);
                }
            } else {
                floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
            }

        }

        if (clarityButton != null) {
            // The clarity button starts disabled. It turns gray only when the server is connected,
            // the player has filtered segments, and playback is supported for this channel.
            clarityButton.setBackgroundResource(R.drawable.clarity_disable);
            if (mode == 1) {
                ServerClient serverClient = channelView.getServerClient();
                if (serverClient != null && serverClient.getDeviceType() == 10) {
                    if (channelView.getFilteredPlaybackInfos().size() > 0) {

                        if (serverClient.supportsPlayback(channelView.getPlayerIndex())) {
                            clarityButton.setBackgroundResource(R.drawable.clarity_gray);
                        }
                    }
                }
            }

        }

        LiveVideoView baseView = playbackManager.getSelectedPlayer();
        if (baseView == null) return;
        if (playbackMode) {
            boolean showFisheye = false;
            if (playbackManager.getPlayState() == 1) {
                ServerClient serverClient = baseView.getServerClient();
                if (serverClient != null && serverClient.isRecordingAt(baseView.getPlayerIndex())) {
                    showFisheye = true;
                }
            }

            int iconWidth = Dimens.iconDimen * AppConfig.screenHeight / 640;
            // The close-all layout is centred vertically in the space left between the title bars
            // and the bottom margin.
            int halfGap = (AppConfig.screenHeight - buttonSpace - titleBarHeight * 2 - bottomMargin) / 2;

            setViewLayout(closeAllLayout, buttonSpace, buttonSpace, iconWidth, titleBarHeight + halfGap);

            if (fishEyeButton2 != null) {
                if (showFisheye) {
                    fishEyeButton2.setEnabled(true);
                } else {
                    fishEyeButton2.setEnabled(false);
                }
            }

            if (fishEyeButton != null)
                fishEyeButton.setVisibility(View.GONE);
        }
    }

    private void showControls() {
        if (playbackManager == null) return;

        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.bringToFront();
        }

        if (frontView != null) {
            frontView.bringToFront();
        }

        if (!playbackMode) {
            if (navContainer != null) {
                navContainer.setVisibility(View.VISIBLE);
                navContainer.bringToFront();
            }
        } else {
            if (operationLayout != null) {
                operationLayout.setVisibility(View.VISIBLE);
                operationLayout.bringToFront();
            }
        }

        if (toolbarView != null) {
            toolbarView.setVisibility(View.VISIBLE);
            toolbarView.bringToFront();
        }

        if (closeAllLayout != null) {
            closeAllLayout.setVisibility(View.VISIBLE);
            closeAllLayout.bringToFront();
        }

        if (playbackMode) {
            if (fishEyeButton != null) {
                fishEyeButton.setVisibility(View.VISIBLE);
                fishEyeButton.bringToFront();
            }
        }

        if (galleryContainer != null) {
            galleryContainer.bringToFront();
        }

        if (timeBarContainer != null) {
            timeBarContainer.setVisibility(View.VISIBLE);
            timeBarContainer.bringToFront();
        }

        if (hintView != null) {
            // The hint is hidden in portrait outside playback mode, and shown in every other
            // case.
            boolean showHint = true;
            // No hint in portrait outside playback mode
            if (!playbackMode && portrait)
                showHint = false;
            if (showHint) {
                hintView.setVisibility(View.VISIBLE);
                hintView.bringToFront();
            }
        }

        // Button states are refreshed after every show, and a new auto-hide countdown replaces any
        // previous one.
        updateButtonStates();
        scheduleAutoHide();
    }

    private void scheduleAutoHide() {
        // Any pending countdown is cancelled first, so at most one timer is ever alive.
        if (delayTask != null) {
            cancelAutoHide();
        }

        // Creating and cancelling the timer share timerLock, because the timer thread calls
        // cancelAutoHide itself.
        synchronized (timerLock) {
            TimerTask newTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer clears itself before posting the hide message, and the hide then
                    // runs on the handler thread.
                    cancelAutoHide();
                    handler.sendEmptyMessage(4870);
                }
            };
            delayTask = newTask;
            Timer newTimer = new Timer();
            delayTimer = newTimer;
            // The controls hide 10 seconds after they were last shown.
            newTimer.schedule(newTask, 10000L);
        }
    }

    private void cancelAutoHide() {
        synchronized (timerLock) {
            if (delayTask != null) {
                delayTask.cancel();
                delayTask = null;
            }

            if (delayTimer != null) {
                delayTimer.cancel();
                delayTimer = null;
            }
        }
    }

    private void layoutButtons() {
        // The side buttons are laid out only in portrait.
        if (!portrait) {
            return;
        }

        LiveVideoView channelView = playbackManager.getSelectedPlayer();
        if (channelView == null) return;

        boolean isSlideActive;
        boolean isAutoScanActive;
        int mode = playbackManager.getPlayState();
        if (mode == 1) {
            ServerClient serverClient = channelView.getServerClient();
            if (serverClient != null) {
                isSlideActive = serverClient.getDeviceType() == 10 && channelView.getFilteredPlaybackInfos().size() > 0
                        && serverClient.supportsPlayback(channelView.getPlayerIndex());

                // With hint mode 0, the clarity slot never appears.
                if (AppConfig.hintMode == 0) {
                    isSlideActive = false;
                }

                isAutoScanActive = serverClient.isRecordingAt(channelView.getPlayerIndex());
            } else {
                isAutoScanActive = false;
                isSlideActive = false;
            }

            int streamState = channelView.getStreamState();
            // In stream state 4096 the hardware icon is left unchanged.
            if (streamState != 4096) {
                if (streamState == 4099) {
                    if (hardwareIcon != null) {
                        hardwareIcon.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
                    }
                } else {
                    if (hardwareIcon != null) {
                        hardwareIcon.setBackgroundResource(channelView.isHardwarePlaying() ? R.drawable.hardware_themecolor_with_shadow : R.drawable.hardware_white_with_shadow);
                    }
                }
            }
        } else {
            isAutoScanActive = false;
            isSlideActive = false;
        }

        boolean showAlarm = playbackMode && channelView.getServerClient() != null && channelView.getServerClient().getDeviceType() == 10;

        // Every optional button is hidden first, and then only the ones that apply are shown
        // again.
        colorView.setVisibility(View.INVISIBLE);
        alarmPanel.setVisibility(View.INVISIBLE);
        alarmView.setVisibility(View.INVISIBLE);
        eventView.setVisibility(View.INVISIBLE);
        fishEyeContainer.setVisibility(View.INVISIBLE);

        int margin = Dimens.iconDimen * AppConfig.screenWidth / 640;
        int buttonSpacing = margin * 2;
        // Buttons are placed from the right, one slot per visible button
        int xPos = (buttonSize3 + buttonSpacing) * 4;

        colorView.setVisibility(View.VISIBLE);
        setViewLayout(colorView, -1, -1, xPos, -1);
        xPos -= this.buttonSize3 + buttonSpacing;

        if (showAlarm) {
            alarmPanel.setVisibility(View.VISIBLE);
            setViewLayout(alarmPanel, -1, -1, xPos, -1);
            xPos -= this.buttonSize3 + buttonSpacing;
        }

        if (isSlideActive) {
            if (alarmView != null) {
                alarmView.setVisibility(View.VISIBLE);
            }

            TextView textView2 = clarityButton2;
            if (textView2 != null) {
                textView2.setBackgroundResource(R.drawable.clarity_white_with_shadow);
            }

            setViewLayout(alarmView, -1, -1, xPos, -1);
            xPos -= this.buttonSize3 + buttonSpacing;
        }

        if (isAutoScanActive) {
            fishEyeContainer.setVisibility(View.VISIBLE);
            setViewLayout(fishEyeContainer, -1, -1, xPos, -1);
        }
    }

    public void toggleControlBar() {
        if (bottomOverlay == null) {
            // The side panel is built lazily the first time the bar is toggled.
            initSidePanel();
        }
        layoutButtons();
        // A visibility of 0 means VISIBLE. An already visible bar only restarts its 5-second hide
        // delay, while a hidden bar slides in and starts the delay when the animation ends.
        if (bottomOverlay.getVisibility() == 0) {
            cancelHideCallback();
            handler.postDelayed(hideRunnable, 5000L);
            bottomOverlay.bringToFront();
        } else {
            Animation rightIn = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
            rightIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    cancelHideCallback();
                    handler.postDelayed(hideRunnable, 5000L);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            bottomOverlay.startAnimation(rightIn);
            bottomOverlay.setVisibility(View.VISIBLE);
            bottomOverlay.bringToFront();
        }

        boolean showHint = true;
        if (!playbackMode && portrait)
            showHint = false;

        if (showHint && hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            hintView.bringToFront();
        }
    }

    public void cancelHideCallback() {
        handler.removeCallbacks(hideRunnable);
    }

    public void hideControlBar(boolean useAnimation) {
        // A pending auto-hide is cancelled so it cannot fire during or after this hide.
        cancelHideCallback();
        // With animation, the views are hidden only when the slide-out ends. Without it, they are
        // hidden at once.
        if (useAnimation) {
            Animation rightOut = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
            rightOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomOverlay.setVisibility(View.INVISIBLE);
                    colorView.setVisibility(View.INVISIBLE);
                    alarmPanel.setVisibility(View.INVISIBLE);
                    alarmView.setVisibility(View.INVISIBLE);
                    eventView.setVisibility(View.INVISIBLE);

                    if (hintView != null) {
                        hintView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            bottomOverlay.startAnimation(rightOut);
            return;
        }
        bottomOverlay.setVisibility(View.INVISIBLE);
        colorView.setVisibility(View.INVISIBLE);
        alarmPanel.setVisibility(View.INVISIBLE);
        alarmView.setVisibility(View.INVISIBLE);
        eventView.setVisibility(View.INVISIBLE);
        if (this.hintView != null)
            hintView.setVisibility(View.GONE);

    }

    /**
     * Opens a recorded file, reads its frame index and decodes the key frames
     * into thumbnails in the background.
     */
    private void loadRecording(final String path) {
        // A null or empty path does nothing, and the loading indicator is not shown.
        if (path == null || path.equals("")) {
            return;
        }

        // isDecoding is set before the background task starts, so that task's loop can be stopped
        // by clearing it.
        isDecoding = true;
        showLoading(getContext(), rootLayout, screenWidth, screenHeight, 0, 0);
        TcpSender.getInstance().scheduleCallback(0, 0L, new TaskCallback() {
            @Override
            public void onTask(int i) {
                long recordTime;
                // The text after the record tag key is split into channel name, second name,
                // channel index and a time stamp from the file name. Any part that is absent is
                // left as it was.
                final int keyIndex = path.indexOf(AppConfig.appFolder);
                if (keyIndex != -1) {

                    String newPath = path.substring(keyIndex + AppConfig.appFolder.length() + 1);
                    String[] split = newPath.split("#@#");
                    // A name with exactly one "#@#" separator is used as it is. Otherwise the
                    // first path element is decrypted and Base64 decoded before parsing.
                    boolean newRecordMethod = split.length == 2;
                    if (!newRecordMethod) {
                        String[] split1 = newPath.split("/");
                        int i1 = newPath.indexOf("/");
                        if (i1 != -1) {
                            newPath = new String(Base64.decode(interfaceJNI.getInstance().aes256_decrypt_string("1.0", split1[0].replaceAll("@", "/").getBytes()), 2)).trim() + newPath.substring(i1);
                        }

                    }
                    int i5 = newPath.indexOf("#@#");
                    if (i5 != -1) {
                        channelName = newPath.substring(0, i5);
                        newPath = newPath.substring(i5 + 3, newPath.length());
                    }
                    int i6 = newPath.indexOf("/");
                    if (i6 != -1) {
                        channelName2 = newPath.substring(0, i6);
                        newPath = newPath.substring(i6 + 1, newPath.length());
                    }
                    int i7 = newPath.indexOf("/");

                    if (i7 != -1) {
                        try {
                            // A non-numeric index is logged and channelIndex keeps its previous
                            // value.
                            channelIndex = Integer.parseInt(newPath.substring(0, i7));
                        } catch (NumberFormatException e2) {
                            Log.e("error", e2.toString());
                        }

                        newPath = newPath.substring(i7 + 1, newPath.length());
                    }

                    int i8 = newPath.indexOf(".");
                    if (i8 != -1) {
                        try {
                            String timeText = newPath.substring(0, i8);
                            // The file name before the first dot is parsed as yyyy-MM-dd-HH-mm-ss.
                            // If parsing fails, recordTime is 0 and any synthetic frame times
                            // start at zero.
                            recordTime = AppConfig.getDateFormat("yyyy-MM-dd-HH-mm-ss").parse(timeText).getTime();
                        } catch (Exception e5) {
                            e5.printStackTrace();
                            recordTime = 0L;
                        }
                    } else {
                        recordTime = 0L;
                    }
                } else {
                    recordTime = 0L;
                }
                // Any reader from an earlier recording is closed before a new one is opened.
                if (recorder != null) {
                    recorder.closeReadFile();
                    recorder = null;
                }

                recorder = new RecorderInterface();
                long fileHandle = recorder.openReadFile(path);
                ArrayList<Integer> keyframes = new ArrayList<>();
                boolean success;
                // Handles above zero and below -6 are taken as an open file; zero through -6 skip
                // indexing, and the loaded message then carries false.
                if (fileHandle > 0L || fileHandle < -6L) { // 0 to -6 means the file could not be opened
                    timestamps = new ArrayList<>();
                    frameCount = recorder.getFrameCount();
                    videoWidth = recorder.getVideoWidth();
                    videoHeight = recorder.getVideoHeight();
                    frameRate = recorder.getFrameRate();
                    eventFlags = recorder.readFrameType2();
                    bufferLimit = recorder.getAudioCount2();
                    endTime = 0L;
                    firstTime = 0L;

                    frames.clear();

                    // Both ends are zero at this point, so the offset always starts at zero here.
                    timeOffset = (int) (endTime / 1000L - firstTime / 1000L);

                    boolean offsetApplied = false;

                    for (int i2 = 0; i2 < frameCount; i2++) {
                        // Seek and read run under frameLock so no other thread moves the recorder
                        // position between setFramePosition and the reads that follow.
                        frameLock.lock();
                        recorder.setFramePosition(i2);
                        recorder.readFrame(i2);
                        recorder.readFrameLength(i2);
                        boolean isKeyFrame = recorder.readFrameKey(i2) > 0;
                        long frameTime = recorder.readFrameTimestamp(i2) / 1000L;
                        frameLock.unlock();

                        // Timestamps repeat: switch to times computed from the frame rate
                        if (frameTime == firstTime && firstTime != 0L) {
                            firstTime = recordTime;
                            offsetApplied = true;
                        }

                        if (offsetApplied) {
                            frameTime = ((1000 / frameRate) * i2) + recordTime;
                        }

                        if (endTime < frameTime) {
                            endTime = frameTime;
                        }
                        // The list holds a running maximum rather than the raw frame time, so it
                        // never decreases and always has one entry per frame index. Thumbnail
                        // lookups by frame index later depend on that.
                        timestamps.add(endTime);
                        // The first frame's time becomes the reference for detecting repeated
                        // timestamps.
                        if (firstTime == 0L) {
                            firstTime = endTime;
                        }
                        if (isKeyFrame) {
                            keyframes.add(i2);
                        }

                    }

                    for (int i4 = 0; i4 < bufferLimit; i4++) {
                        recorder.readAudio(i4);
                        long audioTime = recorder.readAudioTimestamp(i4) / 1000L;
                        audioChannels.add(audioTime);
                    }
                    success = true;
                } else {
                    success = false;
                }

                Message result = handler.obtainMessage();
                result.obj = success;
                result.what = 4887;
                handler.sendMessage(result);

                String localPath = getFileName();
                H264Decode iPircamDecoder = new H264Decode();
                iPircamDecoder.initialize(eventFlags, videoWidth, videoHeight, getContext());
                // The loop stops early once isDecoding is cleared, so decoding can be abandoned
                // between key frames.
                for (int i6 = 0; i6 < keyframes.size() && isDecoding; i6++) {
                    frameLock.lock();
                    int frameIndex = keyframes.get(i6);
                    recorder.setFramePosition(frameIndex);
                    byte[] rawFrame = recorder.readFrame(frameIndex);
                    int frameLen = recorder.readFrameLength(frameIndex);
                    boolean isKey = recorder.readFrameKey(frameIndex) > 0;
                    frameLock.unlock();
                    if (isKey) {
                        long l3 = System.currentTimeMillis();
                        // Each key frame is decoded into the same temporary file and reloaded as a
                        // scaled bitmap. A negative result skips that frame.
                        long decodeTime = iPircamDecoder.decodeOneFrame(rawFrame, frameLen, videoWidth, videoHeight, localPath);
                        long l4 = System.currentTimeMillis();
                        if (decodeTime >= 0L) {
                            // The thumbnail is scaled to 30% of the display width by 20% of it. On
                            // a 1080 px display that is 324 by 216.
                            int targetWidth = AppConfig.screenWidth * 3 / 10;
                            int targetHeight = AppConfig.screenWidth / 5;
                            Bitmap image = loadBitmap(getContext(), localPath, targetWidth, targetHeight);
                            if (image != null) {
                                FrameData fk = new FrameData();
                                fk.bitmap = image;
                                fk.frameIndex = frameIndex;
                                fk.index = frameIndex;
                                fk.timestamp = timestamps.get(frameIndex);
                                // If decoding was cancelled while this frame was loading, its
                                // bitmap is recycled instead of being kept.
                                if (isDecoding) {
                                    frames.add(fk);
                                } else {
                                    image.recycle();
                                }
                            }
                        }

                        // A partial list goes to the UI each time the count is a multiple of five.
                        // The final message below always delivers the full list.
                        if (frames.size() % 5 == 0) {
                            Message message2 = handler.obtainMessage();
                            message2.what = 5379;
                            message2.obj = frames;
                            handler.sendMessage(message2);
                        }
                    }
                }
                // Decoding is over: remove the temporary file and deliver the thumbnails
                File file = new File(localPath);
                if (file.exists()) {
                    file.delete();
                }
                iPircamDecoder.destroy();
                isDecoding = false;
                Message message2 = handler.obtainMessage();
                message2.what = 5379;
                message2.obj = frames;
                handler.sendMessage(message2);
            }
        });

    }

    private boolean frameStepping;
    private boolean audioEnabledFlag;

    private void toggleRewind()
    {
        PlaybackManager manager = playbackManager;
        if (manager == null)
        {
            return;
        }
        final LiveVideoView view = manager.getSelectedPlayer();

        if (view == null)
        {
            return;
        }
        if (view.getPlayerIndex() == -1)
        {
            return;
        }
        if (!isCurrentPlayerReady())
        {
            return;
        }
        lastEventType = view.getPlayMode();
        // Play modes 4609, 4615, 4616 and 4617 block this toggle, and the method returns without
        // changing anything.
        if (lastEventType == 4609 || lastEventType == 4617 ||
            lastEventType == 4616 || lastEventType == 4615)
        {
            return;
        }
        if (view.getFilteredPlaybackInfos().size() == 0)
        {
            return;
        }
        // A server channel id of 7 blocks speed changes.
        if (view.getServerChannelId() == 7)
        {
            return;
        }
        if (view.getRecordState())
        {
            showToast(getContext(), getResources().getString(R.string.Playback_Cannot_Record));
            return;
        }

        // The playback timer is stopped before the play mode changes, so it does not run on with
        // the old mode.
        stopProgressTimer();
        int speedMode;
        // Pressing rewind while already rewinding returns to play mode 4608 with speed mode 6. Any
        // other mode enters rewind (4611) with speed mode 9.
        if (lastEventType == 4611)
        {
            lastEventType = 4608;
            speedMode = 6;
        }
        else
        {
            lastEventType = 4611;
            if (rewindButton != null)
            {
                rewindButton.setBackgroundResource(R.drawable.playback_rewind_click);
            }

            speedMode = 9;
        }

        view.setPlayMode(lastEventType);
        if (playbackMode)
        {
            final int count = manager.getPlayerCount();
            final long pos = manager.getPlayPosition(false, true);
            // When playback is synchronized, every player uses the shared group position.
            // Otherwise the selected player's buffered timestamp is used.
            final long timeUs = !AppConfig.synPlayback ? view.getBufferedTimestamp() : pos;

            int i = 0;
            while (i < count)
            {
                // In single mode, every pass of the loop works on the selected player instead of
                // the player at index i.
                final LiveVideoView video = manager.isSingleMode() ? manager.getSelectedPlayer() : manager.getPlayer(i);

                if (video == null)
                {
                    i++;
                    continue;
                }
                if (video.getSelectState())
                {
                    video.setPlayMode(lastEventType);
                }

                if (AppConfig.synPlayback || video.getSelectState())
                {
                    video.setPlayMode(lastEventType);
                    if (video.getFilteredPlaybackInfos().size() == 0)
                    {
                        i++;
                        continue;
                    }

                    final ServerClient serverClient = video.getServerClient();
                    if (serverClient == null)
                    {
                        i++;
                        continue;
                    }
                    final int channelId = video.getChannelId();
                    // The timestamp is in microseconds, so dividing by 1,000,000 gives whole
                    // seconds; for example, 3,600,000,000 becomes 3600.
                    int startSec = (int) (timeUs / 1000000);
                    final int baseSec = video.getTimeOffset();
                    // A start second earlier than the player's time offset is moved forward by 60
                    // seconds, so the request does not begin before the base of the day.
                    if (startSec < baseSec)
                    {
                        startSec += 60;
                    }

                    if (speedMode == 6)
                    {
                        int state = serverClient.getState();
                        boolean audioOn = video.getAudioState();
                        if (state != 6 && serverClient.getState() != 9)
                        {
                            if (state == 10)
                            {
                                boolean preCodeStream = video.getPreCodeStream();
                                int playerIndex = video.getPlayerIndex();
                                int eventType = video.getEventType();
                                // The range ends one second before the next day begins: the base
                                // second plus 86,399 covers a full 86,400-second day, ending at
                                // 23:59:59.
                                int endOfDay = baseSec + 86399;
                                // The same command is sent twice, first with the flag false and
                                // then with it true. Both sends happen before the no-data timer
                                // starts, so the order must stay.
                                sendPlaybackCommand(serverClient, playerIndex, audioOn, startSec, endOfDay, false, channelId, preCodeStream, eventType);
                                sendPlaybackCommand(serverClient, video.getPlayerIndex(), audioOn, startSec, endOfDay, true, channelId, preCodeStream,
                                        video.getEventType());
                                video.startNoDataTimer();
                            }
                        }
                        else
                        {
                            // For client states 6 and 9, a single flagged command replaces the
                            // two-step pair used for state 10.
                            sendPlaybackStateCommand(serverClient, video.getPlayerIndex(), audioOn, false, startSec, video.getTimeOffset() + 86399, channelId,
                                    video.getPreCodeStream(), video.getEventType());
                        }
                    }
                    else
                    {
                        // When switching into rewind, a ranged request is sent with the direction
                        // flag false and speed mode 9.
                        sendTimeCommand(serverClient, video.getPlayerIndex(), false, speedMode, channelId, startSec, baseSec + 86399);
                    }

                }
                i++;
            }
        }
        else
        {
            // Outside playback mode, no command is sent and only the current time is reset to the
            // seek time.
            currentTime = seekTime;
        }
    }

    private void toggleForward()
    {
        PlaybackManager manager = playbackManager;
        if (manager == null)
        {
            return;
        }
        final LiveVideoView view = manager.getSelectedPlayer();
        if (view == null)
        {
            return;
        }

        if (view.getPlayerIndex() == -1)
        {
            return;
        }

        if (!isCurrentPlayerReady())
        {
            return;
        }
        lastEventType = view.getPlayMode();
        if (lastEventType == 4609 || lastEventType == 4617 ||
            lastEventType == 4616 || lastEventType == 4615)
        {
            return;
        }
        if (view.getFilteredPlaybackInfos().size() == 0)
        {
            return;
        }
        if (view.getServerChannelId() == 7)
        {
            return;
        }
        if (view.getRecordState())
        {
            showToast(getContext(), getResources().getString(R.string.Playback_Cannot_Record));
            return;
        }
        stopProgressTimer();
        boolean bReverse = false;
        int speedMode;
        if (lastEventType == 4610)
        {
            lastEventType = 4608;
            speedMode = 6;
        }
        else
        {
            // Switching from rewind straight to forward needs the paired stream commands first, so
            // the flag is remembered here before the mode is overwritten.
            if (lastEventType == 4611)
            {
                bReverse = true;
            }

            lastEventType = 4610;
            if (forwardButton != null)
            {
                forwardButton.setBackgroundResource(R.drawable.playback_forward_click);
            }

            speedMode = 9;
        }

        view.setPlayMode(lastEventType);

        if (playbackMode)
        {
            final int count = manager.getPlayerCount();
            // pos 需要被下面用到，不能删除。
            long pos = manager.getPlayPosition(true, true);
            // When playback is not synchronized, the position read above is not used, but the call
            // is still made.
            final long timeUs = !AppConfig.synPlayback ? view.getBufferedTimestamp() : pos;

            int i = 0;
            while (i < count)
            {
                // With only one player, or in single mode, each pass uses the selected player.
                final LiveVideoView video = (manager.isSingleMode() || count == 1) ? manager.getSelectedPlayer() : manager
                        .getPlayer(i);

                // When playback is not synchronized, only selected players are changed.
                if (video == null || !AppConfig.synPlayback && !video.getSelectState())
                {
                    i++;
                    continue;
                }
                video.setPlayMode(lastEventType);
                if (video.getFilteredPlaybackInfos().size() == 0)
                {
                    i++;
                    continue;
                }

                final ServerClient serverClient = video.getServerClient();
                if (serverClient == null)
                {
                    i++;
                    continue;
                }

                final boolean audioOn = video.getAudioState();
                int startSec = (int) (timeUs / 1000000);
                final int baseSec = video.getTimeOffset();
                final int channelId = video.getChannelId();
                int state = serverClient.getState();
                // A start past the end of the day, which is the base plus 86,399, is pulled back
                // by 60 seconds.
                if (startSec > baseSec + 86399)
                {
                    startSec -= 60;
                }
                if (speedMode == 6)
                {
                    if (state == 6 || serverClient.getState() == 9)
                    {
                        sendPlaybackStateCommand(serverClient, video.getPlayerIndex(), video.getAudioState(), false, startSec, baseSec + 86399,
                                channelId, video.getPreCodeStream(), video.getEventType());
                    }
                    else if (state == 10)
                    {
                        sendPlaybackCommand(serverClient, video.getPlayerIndex(), audioOn, startSec, baseSec + 86399, false, channelId,
                                video.getPreCodeStream(), video.getEventType());
                        sendPlaybackCommand(serverClient, video.getPlayerIndex(), audioOn, startSec, baseSec + 86399, true, channelId,
                                video.getPreCodeStream(), video.getEventType());
                        video.startNoDataTimer();
                    }
                }
                else
                {
                    // Coming out of rewind, the two-step command pair restarts the stream before
                    // the forward range is requested.
                    if (bReverse)
                    {
                        sendPlaybackCommand(serverClient, video.getPlayerIndex(), audioOn, startSec, baseSec + 86399, false, channelId,
                            video.getPreCodeStream(), video.getEventType());
                        sendPlaybackCommand(serverClient, video.getPlayerIndex(), audioOn, startSec, baseSec + 86399, true, channelId,
                                video.getPreCodeStream(), video.getEventType());
                        video.startNoDataTimer();
                    }
                    // Forward speed requests set the direction flag true. Rewind requests set it
                    // false.
                    sendTimeCommand(serverClient, video.getPlayerIndex(), true, speedMode, channelId, startSec, baseSec + 86399);
                }
                i++;
            }
        }
        else
        {
            currentTime = seekTime;
        }
    }

    private void stepFrame()
    {
        PlaybackManager manager = playbackManager;
        if (manager == null)
        {
            return;
        }
        LiveVideoView player = manager.getSelectedPlayer();
        if (player == null)
        {
            return;
        }
        if (player.getPlayerIndex() == -1)
        {
            return;
        }
        // While a frame step is still in progress, a new one is not started.
        frameStepping = player.isFrameStepping();
        if (frameStepping)
        {
            return;
        }
        if (playbackMode)
        {
            if (playbackManager == null)
            {
                return;
            }
            final int count = playbackManager.getPlayerCount();

            int i = 0;
            while (i < count)
            {

                final LiveVideoView video = (playbackManager.isSingleMode() || count == 1) ? playbackManager.getSelectedPlayer() : playbackManager.getPlayer(i);

                if (video == null || !AppConfig.synPlayback

                && !video.getSelectState())
                {
                    i++;
                    continue;
                }
                video.requestNextFrame();
                i++;
            }
        }
        else
        {
            player.requestNextFrame();
            // Outside playback mode, a single step marks audio as ready.
            audioReady = true;
        }
    }

    private void stopProgressTimer()
    {
        if (playbackMode)
        {
            if (mainActivity != null)
            {
                mainActivity.stopTimer();
            }
        }
        else
        {
            if (timeBarState != null)
            {
                timeBarState.stopTimer();
            }
        }
    }

    private void toggleAlarmLayout()
    {
        if (channelPanel == null)
        {
            return;
        }

        // Visibility 4 is INVISIBLE. When the alarm layout is hidden, players are suspended before
        // it is shown.
        if (channelPanel.getVisibility() == 4)
        {
            playbackManager.suspend();
            channelPanel.setVisibility(BaseLayout.VISIBLE);

            toolbarView.setVisibility(4);

            if (channelList != null)
            {
                // The channel list is filtered to the day chosen in the calendar, formatted as
                // yyyy-MM-dd.
                Date date = calendarPopup.getSelectedDate();
                String day = AppConfig.getDateFormat("yyyy-MM-dd").format(date);
                channelList.refreshDeviceAdapter();
                channelList.setDate(day);
            }

            hideAllPanels(true);

            LiveVideoView video = playbackManager.getSelectedPlayer();
            // A player index of -1 means no channel is bound, so nothing is selected in the list.
            if (video != null && video.getPlayerIndex() > -1)
            {
                DeviceInfo device = AppConfig.deviceManager.findDevice(video.getServerName(), false);

                if (device != null && device.searchEnabled)
                {
                    DeviceChannelLayout channelListView = channelList;
                    if (channelListView != null)
                    {
                        channelListView.switchChannel(video.getServerName(), video.getPlayerIndex());
                    }
                }

            }

        }
        else
        {
            channelPanel.setVisibility(4);

            toolbarView.setVisibility(BaseLayout.VISIBLE);

            PlaybackManager manager = playbackManager;

            if (manager != null)
            {
                manager.resumeAll();
                LiveVideoView video = manager.getSelectedPlayer();

                if (video != null)
                {
                    // When the alarm layout closes, the date list for the selected player is
                    // refreshed.
                    refreshDateList(video.getServerClient(), video.getPlayerIndex());
                }
            }
            PlaybackOperationView operationView = this.operationView;
            if (operationView != null)
            {
                operationView.setDeviceState(0);
            }
        }
        // In fullscreen, layout and auto-hide are left unchanged.
        if (portrait)
        {
            return;
        }
        layoutViews(true);
        cancelAutoHide();
        scheduleAutoHide();
    }

    private void switchToLiveLayout()
    {
        // This only applies while the toolbar is INVISIBLE and the calendar view exists.
        if(toolbarView == null || toolbarView.getVisibility() != 4 || calendarView == null) {
            return;
        }

        toolbarView.setVisibility(VISIBLE);
        calendarView.setVisibility(VISIBLE);

        channelPanel.setVisibility(4);

        PlaybackOperationView operationView = this.operationView;
        if (operationView != null)
        {
            operationView.setDeviceState(0);
        }
        if (portrait)
        {
            return;
        }
        cancelAutoHide();
        scheduleAutoHide();
    }

    private void captureSnapshot()
    {
        if (playbackManager == null)
        {
            return;
        }

        boolean bFull;

        // In segment mode, the capture count comes from the number of playing channels. Otherwise
        // it uses the configured screenshot number and needs a selected player.
        if (AppConfig.segmentationShot)
        {
            pendingCount = playbackManager.getPlayChsCount();
            bFull = playbackManager.isSegCaptureBusy();
        }
        else
        {
            if (playbackManager.getSelectedIndex() == -1)
            {
                return;
            }
            pendingCount = AppConfig.screenShotNumber;
            bFull = playbackManager.isCaptureBusy();
        }
        LogFacade.info("operation--->capture" + "-m_bSegModeScreenShot=" + AppConfig.segmentationShot +
                ";m_iCurScreenShotNum=" + pendingCount);
        // A busy capture state shows a tip and stops here, before the count is checked.
        if (bFull)
        {
            showToast(getContext(), getResources().getString(R.string.NO_Use_Tip2));
            return;
        }

        // With nothing to capture, the buttons stay enabled.
        if (pendingCount == 0)
        {
            return;
        }
        playbackManager.capture();

        if (captureController != null)
        {
            captureController.setImageAt(1, R.drawable.capture_disable);
        }

        if (portrait)
        {
            captureButton.setEnabled(false);
            captureButton.setBackgroundResource(R.drawable.capture_disable);
        }

        // The capture itself runs one second later through message 0x1304, after the buttons have
        // been disabled.
        Message msg = handler.obtainMessage();
        msg.what = 0x1304;
        handler.sendMessageDelayed(msg, 1000);
    }

    private void onRecordClick() {
        if (playbackManager == null) {
            return;
        }
        final LiveVideoView video = playbackManager.getSelectedPlayer();
        if (video == null) {
            return;
        }

        int playMode = video.getPlayMode();

        // Recording is refused while the player is in play modes 4610, 4611, 4616 or 4617.
        if (playMode == 4610 || playMode == 4611
            || playMode == 4616 || playMode == 4617)
        {
            showToast(getContext(), getResources().getString(R.string.Playback_Cannot_Record));
            return;
        }

        int recordCount = playbackManager.getRecordingCount();
        // Without multi-record, a second recording is refused while another one runs. A player
        // that is already recording can still toggle.
        if (!AppConfig.multiRecord && recordCount >= 1 && !video.getRecordState()) {
            messageDialog.showPromptOkCancel(getResources().getString(R.string.LiveView_Record_Tips), 5633);
            return;
        }

        startRecord(video);
    }

    private void startRecord(final LiveVideoView video) {
        if (playbackManager == null) {
            return;
        }
        playbackManager.openView(video.getServerClient(), video);

        if (captureController != null) {
            captureController.setEnabledAt(2, video.getRecordState());
        }

        if (portrait) {
            return;
        }

        cancelAutoHide();
        scheduleAutoHide();
    }

    private boolean toggleAudio()
    {
        PlaybackManager manager = playbackManager;
        if (manager == null) {
            return false;
        }
        final LiveVideoView video = manager.getSelectedPlayer();
        if (video == null || !video.hasAudio()) {
            return false;
        }
        final ServerClient client = video.getServerClient();
        if (client == null) {
            return false;
        }
        int playerIndex = video.getPlayerIndex();
        if (playerIndex == -1) {
            return false;
        }
        DeviceInfo info = AppConfig.deviceManager.findDevice(video.getServerAddress(), true);
        if (info == null) {
            return false;
        }

        cancelAutoHide();
        scheduleAutoHide();

        final int deviceType = info.deviceType;

        // An audio permission check applies to device type 6 or client state 9, and only when user
        // and audio rights are positive.
        if ((deviceType ==6 || client.getState() ==9) && info.userRight > 0
                && info.audioRight > 0)
        {
            if (playerIndex > info.channelLimit && playerIndex <= info.channelLimit)
            {
                showToast(getContext(), getResources().getString(R.string.Live_View_No_Audio_Author));
                return false;
            }
        }

        boolean audioOn = video.getAudioState();
        if (audioOn) {
            if (operationView != null) {
                operationView.setAudioState(0);
            }
			// Device types 10 and 7 switch audio with a direct play command. Other types restart
			// the stream on a new channel id without audio.
			if (deviceType !=10 && deviceType !=7)
			{
				sendPlaybackCommand(client, playerIndex, false, (int) (video.getCurrentTimestamp() / 1000000),
						video.getTimeOffset() + 86399, false, video.getChannelId(),
						video.getPreCodeStream(), video.getEventType());

				// A new channel id is issued so the restarted stream is kept apart from the one
				// just stopped.
				int bridgeChannelId = AppConfig.nextChannelId();
				video.setChannelId(bridgeChannelId);

				sendPlaybackCommand(client, playerIndex, false, (int) (video.getCurrentTimestamp() / 1000000),
					video.getTimeOffset() + 86399, true, bridgeChannelId,
					video.getPreCodeStream(), video.getEventType());

			} else {
				client.setAudio(playerIndex, false, 0, 0);
			}

            video.setAudioState(false);
            video.flushHardwareDecoder();
        } else {
            // The audio state is read again after the restart. The player may leave audio off, and
            // then no command is sent.
            reopenAudioStreams();
            playbackManager.restartPlayer(video.getServerClient(), playerIndex);

            boolean audioState = video.getAudioState();
            if (audioState) {

                if (operationView != null) {
                    operationView.setAudioState(1);
                }
                if(deviceType ==10 || deviceType ==7) {
                    client.setAudio(playerIndex, true, 0, 0);
                } else {
                    int startSec = (int) (video.getCurrentTimestamp() / 1000000);
                    int baseSec = video.getTimeOffset();
                    // The local audio state is false on this branch, so the unflagged command is
                    // always sent first.
                    if (!audioOn) {
                        sendPlaybackCommand(client, playerIndex, video.getAudioState(), startSec,
                                baseSec + 86399, false, video.getChannelId(), video.getPreCodeStream(),
                                video.getEventType());
                    }

                    sendPlaybackCommand(client, playerIndex, video.getAudioState(), startSec,
                            baseSec + 86399, true, video.getChannelId(), video.getPreCodeStream(),
                            video.getEventType());
                    // After the stream restarts, any active forward or rewind speed is requested
                    // again, because the restart would otherwise drop it.
                    if (lastEventType == 4610) {
                        sendTimeCommand(client, playerIndex, true, 9, video.getChannelId(), startSec, baseSec + 86399);
                    } else if (lastEventType == 4611) {
                        sendTimeCommand(client, playerIndex, false, 9, video.getChannelId(), startSec, baseSec + 86399);
                    }
                }
            }
        }
        return true;
    }

    private void toggleAudioFlag()
    {
        if (audioChannels == null || audioChannels.size() <= 0)
        {
            return;
        }
        if (!audioEnabled2)
        {
            return;
        }
        // This assumes a selected player exists whenever audio channels are present.
        LiveVideoView video = playbackManager.getSelectedPlayer();
        audioEnabledFlag = !video.getAudioState();
        video.setAudioState(audioEnabledFlag);
        if (portrait)
        {
            audioButton2.setBackgroundResource(!audioEnabledFlag ? R.drawable.audiowhite : R.drawable.audio_themecolor);
        }
        else
        {
            audioButton2.setBackgroundResource(!audioEnabledFlag ? R.drawable.audiogray : R.drawable.audio_themecolor);
        }
    }

    private void refreshBoth()
    {
        refreshPlayers();
        updateButtonStates();
    }

    private void onDateSelected(Date selectedDate)
    {
        if (timeBar == null)
        {
            return;
        }
        LogFacade.logObject((Object) ("DateResponse time " + AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(selectedDate)));

        // The selected date is copied and truncated to midnight so the time bar starts at the
        // beginning of the day. The original time is kept as the play position.
        final Date day = new Date(selectedDate.getTime());
        day.setHours(0);
        day.setMinutes(0);
        day.setSeconds(0);
        timeBar.setStartDate(day);
        timeBar.setCurrentDate(day);

        PlaybackManager manager = playbackManager;
        if (manager == null) {
            return;
        }

        if (channelList != null)
        {
            Date date = day;
            String day1 = AppConfig.getDateFormat("yyyy-MM-dd").format(date);
            channelList.setDate(day1);
        }
        int count = manager.getPlayerCount();
        boolean requested = false;
        for (int i = 0; i < count; i++)
        {
            LiveVideoView video = !manager.isSingleMode() && count != 1 ? manager.getPlayer(i) : manager.getSelectedPlayer();
            if (video == null || !AppConfig.synPlayback && !video.getSelectState())
            {
                continue;
            }
            int playerIndex = video.getPlayerIndex();
            if (playerIndex == -1)
            {
                continue;
            }
            ServerClient client = video.getServerClient();
            if (client == null)
            {
                continue;
            }

            // The current stream is stopped before the player is reset, and recording and audio
            // are turned off before it stops.
            sendPlaybackCommand(video.getServerClient(), video.getPlayerIndex(), video.getAudioState(),
                    (int) (video.getCurrentTimestamp() / 1000000), video.getTimeOffset() + 86399, false,
                    video.getChannelId(), video.getPreCodeStream(), video.getEventType());

            if (video.getRecordState())
            {
                video.stopRecord();
            }
            if (video.getAudioState())
            {
                video.setAudioState(false);
            }
            if (video.getSelectState())
            {
                if (operationView != null)
                {
                    operationView.setAudioState(0);
                }

                if (captureController != null)
                {
                    captureController.setEnabledAt(2, false);
                }
            }

            // The render model and auto-cruise are saved before stopping, because stopping resets
            // them. They are restored only if the channel is playing again.
            int renderModel = video.getRenderModel();
            boolean autoCruise = video.getAutoCruise();

            manager.stopPlayer(video);

            video.showLoading(true);

            if (video.getPlayMode() == 4609 || video.getPlayMode() == 4615)
            {
                video.setPlayMode(4608);
            }
            // Segments are cleared and a new channel id is issued, so data arriving from the old
            // day's stream is not matched to this player.
            video.setPlaybackInfos(new ArrayList<TimeSegment>());
            frameStepping = true;
            int bridgeChannelId = AppConfig.nextChannelId();
            video.setChannelId(bridgeChannelId);
            video.setPrePlayIndex(-1);
            // The event type is saved and restored around the configuration step, which may
            // overwrite it.
            int eventType = video.getEventType();
            configurePlaybackItem(video, client, playerIndex);
            video.setEventType(eventType);
            timeBar.setEventType(eventType);
            // Milliseconds are divided by 1,000 to give seconds. The request covers dayStart to
            // dayStart + 86,399, a single day.
            int dayStart = (int) (day.getTime() / 1000);
            // Milliseconds are multiplied by 1,000 to give the microseconds that the player
            // timestamps use.
            video.setCurrentTimestamp(selectedDate.getTime() * 1000);
            video.setPreCodeStream(mode == 1);
            startChannelStream(client, client.getState(), playerIndex, dayStart,
                    dayStart + 86399, bridgeChannelId, video.getEventType());
            video.startNoDataTimer();

            if (video.getServerClient() != null
                    && video.getServerClient().isChannelPlaying(video.getPlayerIndex()))
            {
                video.setRenderModel(renderModel);
                video.setAutoCruise(autoCruise);

                if (bottomPanel != null && video.getSelectState())
                {
                    bottomPanel.setModel(renderModel);
                    bottomPanel.setAutoCruise(autoCruise);
                }
            }

            resetThumbnail();
            requested = true;
        }

        // When no player was asked for data, the time bar still moves through message 0x1308. The
        // offset is the seconds from the bar start plus 43,200, which places it at noon of the
        // selected day.
        if (!requested)
        {
            Message msg = handler.obtainMessage();
            msg.arg1 = (int) ((day.getTime() - timeBar.getStartDate().getTime()) / 1000) + 43200;
            msg.what = 0x1308;
            handler.sendMessage(msg);
        }
    }

    private void updateCalendarPopup()
    {
        if (calendarPopup == null) {
            return;
        }
        if (!playbackMode) {
            return;
        }
        if (calendarPopup.isShowing())
        {
            calendarPopup.dismiss();
        }
        else
        {
            if (portrait)
            {
                int top = AppConfig.statusBarHeight;
                if (mainActivity != null)
                {
                    top += mainActivity.getPanelHeight();
                }

                // In fullscreen, the popup is placed below the status bar and the playback panel.
                calendarPopup.showAtLocation(rootLayout, 0, 0, top + pointSize);
            }
            else
            {
                // 8388613 is Gravity.END, which anchors the popup to the end edge.
                calendarPopup.showAtLocation(rootLayout, 8388613, 0, 0);
            }
        }

        PlaybackManager manager = playbackManager;
        if (manager == null) {
            return;
        }
        LiveVideoView video = manager.getSelectedPlayer();
        if (video == null) {
            return;
        }
        refreshDateList(video.getServerClient(), video.getPlayerIndex());
    }

    @Override
    public void dispatchData(int operId, int tag, int playerIndex, ServerClient serverClient, int requestPlayIndex, int errorCode, int initialMode)
    {
        if (serverClient == null || playbackManager == null)
        {
            return;
        }

        // Only operation ids of 1,000 or less with a positive mode reach the player group.
        if (initialMode <= 0 || operId > 1000)
        {
            return;
        }

        synchronized (lock)
        {
            playbackManager.dispatchData(operId, tag, playerIndex, serverClient, requestPlayIndex, errorCode, initialMode);
        }
    }

    @Override
    public void onVideoFrame(int operId, byte[] raw, int dataSize, long timestamp, boolean keyFrame, int width, int height, long timestampUs, ServerClient client, int bridgeIndex, int initialMode,
                             int alert, int snapshot, int eventType, List<XmlUtils.RecordItem> list)
    {
        if (initialMode <= 0)

        {
            return;
        }

        // Frames with ids above 1,000 go to the key-frame cache instead of the players. Both paths
        // hold the lock that dispatchData also uses.
        synchronized (lock)
        {
            if (operId <= 1000)
            {
                if (playbackManager != null)
                {
                    playbackManager.onVideoFrame(operId, raw, dataSize, timestamp, keyFrame, width,
                            height, timestampUs, client, bridgeIndex, initialMode, alert, snapshot,
                            eventType, list);
                }

                return;
            }

            if (playbackTask != null)
            {
                playbackTask.pushFrame(operId, raw, dataSize, timestamp, keyFrame, width, height,
                        timestampUs, bridgeIndex, initialMode, alert, list);
            }
        }

    }

    @Override
    public void onFileEvent(String path, int playerIndex, String alertJson, int fileType)
    {
        // Only file type 0 is passed on.
        if (fileType == 0 && playbackManager != null)
        {
            playbackManager.onFileEvent(path, playerIndex, alertJson);
        }
    }

    @Override
    public void onAudioData(int streamIndex, byte[] pcmData, int sampleCount, long timestamp, long serverClientPtr)
    {
        PlaybackManager manager = playbackManager;
        if (manager != null)
        {
            manager.onAudioData(streamIndex, pcmData, sampleCount, timestamp, serverClientPtr);
        }
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight)
    {
        PlaybackManager manager = playbackManager;
        if (manager != null)
        {
            manager.onResize(newWidth, newHeight);
        }
    }

    private BaseLayout timeTextContainer;
    private BaseLayout channelListContainer;
    private int headerOffset;
    private TextView hintText;
    private TextView statusText;
    private TextView topDivider;

    // Turns audio off on the first player that has it on and restarts that player's stream.
    private void reopenAudioStreams() {
        PlaybackManager playbackManager = this.playbackManager;

        // There may be no manager yet, and then there are no players to walk through.
        if (playbackManager == null) {
            return;
        }

        int i = playbackManager.getPlayerCount();

        for (int i2 = 0; i2 < i; ++i2) {
            LiveVideoView player = this.playbackManager.getPlayer(i2);
            if (player != null && player.getAudioState()) {
                player.setAudioState(false);
                player.flushHardwareDecoder();
                // Device types 10 and 7 keep streaming with their audio off; any other type, or a
                // player with no server client, gets its playback request sent again.
                if (player.getServerClient() == null || (player.getServerClient().getDeviceType() != 10 && player.getServerClient().getDeviceType() != 7)) {
                    // The current timestamp is divided by 1,000,000 before the cast to int, so
                    // 5,000,000,000 becomes 5000. The second time value is 86399 plus the player's
                    // offset, which with an offset of 0 is the last second of a day.
                    this.sendPlaybackCommand(player.getServerClient(), player.getPlayerIndex(), false, (int) (player.getCurrentTimestamp() / 1000000L),
                            86399 + player.getTimeOffset(), true, player.getChannelId(), player.getPreCodeStream(), player.getEventType());
                    // Only the first matching player is restarted. The method returns here, so any
                    // later players with audio on are left unchanged.
                    return;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The new size is read from this view's own layout params, so they must already hold the
        // new orientation's size before this method is called.
        screenWidth = getLayoutParams().width;
        screenHeight = getLayoutParams().height;
        rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
        // An orientation of 2 means landscape. Every other value, including undefined, is handled
        // as portrait.
        this.portrait = configuration.orientation != 2;
        // The bottom popup is sized for the old orientation, so it is closed and the host's items
        // are cleared rather than resized.
        if (this.bottomPopup != null && this.bottomPopup.isShowing()) {
            if (this.host != null) {
                this.host.setShown(false);
                this.host.updateItems(new ArrayList<>());
            }

            this.bottomPopup.dismiss();
        }

        if (this.isBusy()) {
            this.layoutLoadingView(this.getContext(), this.screenWidth, this.screenHeight, 0, 0);
        }

        if (this.playbackManager != null) {
            this.playbackManager.refreshLayout();
        }

        this.hideAllPanels(false);
        if (!this.portrait) {
            this.backgroundColor = this.getResources().getColor(R.color.playback_background_land);
            // Landscape uses white for the secondary background and opaque black for the text, as
            // ARGB ints.
            this.backgroundColor2 = -1;
            this.textColor = -16777216;
            // In landscape the controls take the expanded layout whenever the alarm layout or the
            // bottom panel is visible, since 0 is View.VISIBLE.
            this.layoutViews(channelPanel.getVisibility() == 0 || bottomPanel.getVisibility() == 0);
        } else {
            this.backgroundColor = this.getResources().getColor(R.color.playback_backgound);
            this.backgroundColor2 = this.getResources().getColor(R.color.playback_backgound1);
            this.textColor = this.getResources().getColor(R.color.common_text);
            // In portrait the controls stay on screen, so any pending auto-hide is cancelled
            // before they are shown.
            this.cancelAutoHide();
            this.showControls();
            this.layoutPortraitHeader();
        }

        if (this.playbackManager != null) {
            LiveVideoView player = this.playbackManager.getSelectedPlayer();
            if (player != null) {
                this.refreshDateList(player.getServerClient(), (long) player.getPlayerIndex());
            }
        }

        // Playback state is refreshed only in playback mode while the audio flag is off.
        if (!this.audioEnabled && this.playbackMode) {
            this.updateButtonStates2();
        }

    }

    @Override
    public void onDeviceEvent(ServerClient serverClient, DeviceInfo deviceInfo, int i) {
        super.onDeviceEvent(serverClient, deviceInfo, i);
        if (this.channelList != null) {
            this.channelList.onConnectionEvent(serverClient, deviceInfo, i);
        }

        // A login (result 0) resets the client's stream type to -1, as initLayout does for the
        // online devices, after the channel list has already seen the result.
        if (i == 0) {
            serverClient.setStreamType(-1);
        }
    }

    /**
     * Lays out the whole portrait screen from top to bottom: the title bar, the video area of
     * statusBarHeight, the toolbar, the alarm and channel list, and the bottom bar.
     * playbackManager, the current player, host and the popups must all be set before this runs. A
     * null current player fails at getPlayMode.
     */
    private void layoutPortraitHeader() {
        this.rootLayout.setBackgroundColor(this.backgroundColor);
        if (this.leftLabel != null) this.leftLabel.setVisibility(View.VISIBLE);
        if (this.dateText2 != null) this.dateText2.setVisibility(View.VISIBLE);
        this.overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, this.titleBarHeight, 0, 0));
        this.titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, this.titleBarHeight, 0, 0));
        this.titleText.setVisibility(View.VISIBLE);
        this.overlayView.setVisibility(View.VISIBLE);
        this.overlayView.setBackgroundColor(this.getResources().getColor(R.color.common_title_bg));
        this.fullscreenView.setVisibility(View.GONE);
        // The margin is scaled from a 640-pixel-wide design to the real screen width.
        int margin = Dimens.buttonMargin * AppConfig.screenWidth / 640;
        this.setViewLayout(this.backupTimeLabel, this.buttonSize2, this.buttonSize2, this.screenWidth - this.buttonSize2 - margin,
                (this.titleBarHeight - this.buttonSize2) / 2);
        if (this.closeAllLayout != null) {
            this.closeAllLayout.setVisibility(View.INVISIBLE);
        }

        if (this.alarmCircle != null) {
            this.alarmCircle.setVisibility(View.INVISIBLE);
        }

        this.playbackManager.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, this.statusBarHeight, 0, 0));
        this.playbackManager.setFullScreen(false);
        LiveVideoView player = this.playbackManager.getSelectedPlayer();
        // Playback mode spaces the toolbar for 5 slots and live mode for 4. i is never 1, so the
        // division by i - 1 below is safe.
        int i = playbackMode ? 5 : 4;
        int width = screenWidth;
        int titleBarHeight = this.titleBarHeight;
        int buttonSize = this.buttonSize;
        // pN is half of the free space each slot gets. For example, with width 720, 5 slots and
        // buttonSize 80, pN = 320 / 10 = 32 and pSpace = (720 - 400 - 64) / 4 = 64.
        int pN = (width - i * buttonSize) / (2 * i);
        int pSpace = (width - i * buttonSize - 2 * pN) / (i - 1);
        int top = (titleBarHeight - buttonSize) / 2;
        this.audioContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, titleBarHeight, 0, 0));
        this.toolbarView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, titleBarHeight, 0, this.statusBarHeight));
        this.toolbarView.setBackgroundColor(this.getResources().getColor(R.color.playback_middle_bg));
        if (playbackMode) {
            this.closeContainer.setVisibility(View.VISIBLE);
            this.fishContainer.setVisibility(View.GONE);
            this.controlsLayout.setVisibility(View.GONE);
        }

        this.audioButton.setLayoutParams(
                new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, 2 * pN + 0 * (pN + pSpace), top));
        this.audioButton.setVisibility(View.INVISIBLE);
        this.floatingLabel.setLayoutParams(
                new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, 2 * pN + 1 * (pN + pSpace), top));
        this.floatingLabel.setVisibility(View.INVISIBLE);
        this.updateForPlayer(player);
        this.lastEventType = player.getPlayMode();
        // The alarm layout fills the height left after the status bar, the title bar and the
        // bottom bar.
        int cHeight = this.screenHeight - this.statusBarHeight - this.bottomBarHeight2 - this.titleBarHeight;
        this.channelPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, cHeight, 0, this.statusBarHeight + this.titleBarHeight));
        this.channelPanel.setBackgroundColor(Color.WHITE);
        channelPanel.bringToFront();
        this.channelPanelDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(width, 1, 0, 0));
        this.channelPanelDivider.setVisibility(View.VISIBLE);
        if (this.channelList != null) {
            // The list starts at y 1, below the 1-pixel channelLabel line, so it is one pixel
            // shorter.
            this.channelList.setLayoutParams(new AbsoluteLayout.LayoutParams(width, cHeight - 1, 0, 1));
            this.channelList.applyLayoutMode(false, true);
        }

        if (this.frontView != null) this.frontView.setVisibility(View.INVISIBLE);
        // The date area is two fifths of the screen width, and a quarter of the space between the
        // video height and the title bar height.
        int galleryY = (width * 2) / 5;
        int galleryHeight = (this.statusBarHeight - this.titleBarHeight) / 4;
        int margin2 = 5 * AppConfig.screenWidth / 640;

        this.tipLayout
                .setLayoutParams(
                        new AbsoluteLayout.LayoutParams(galleryY, galleryHeight, screenWidth - galleryY - margin2, this.titleBarHeight
                                + (this.statusBarHeight - this.titleBarHeight - galleryHeight) / 2));
        this.tipView.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryY, galleryHeight, 0, 0));
        if (playbackMode) {
            this.operationLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, this.bottomBarHeight2, 0, this.screenHeight - this.bottomBarHeight2));
            this.operationLayout.setVisibility(View.VISIBLE);
            this.operationLayout.setBackgroundColor(this.getResources().getColor(R.color.common_title_bg));
            operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, bottomBarHeight2, 0, 0));
            operationView.setFullMode(true);
            // The operation view's device state is reset only while the alarm layout is hidden.
            if (channelPanel.getVisibility() == View.INVISIBLE) {
                operationView.setDeviceState(0);
            }
        } else {
            // In live mode there are two bottom buttons. Each is centred in half the width, so
            // margin3 is a quarter of the leftover space.
            int margin3 = (screenWidth - 2 * buttonSize) / 4;
            int top2 = (this.bottomBarHeight2 - buttonSize) / 2;
            this.navContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(this.screenWidth, this.bottomBarHeight2, 0, this.screenHeight - this.bottomBarHeight2));
            this.navContainer.setVisibility(View.VISIBLE);
            this.navContainer.setBackgroundColor(this.getResources().getColor(R.color.common_title_bg));
            this.captureButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, margin3, top2));
            this.captureButton.setVisibility(View.VISIBLE);
            this.audioButton2.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, margin3 * 3 + buttonSize, top2));
            // Without the flag, the audio icon needs at least one audio channel as well as audio
            // being on. With the flag, it only checks whether audio is on.
            if (!this.audioEnabledFlag) {
                this.audioButton2.setBackgroundResource((audioChannels.size() > 0 && audioEnabled2) ? R.drawable.audiowhite : R.drawable.audio_disable);
            } else {
                this.audioButton2.setBackgroundResource(audioEnabled2 ? R.drawable.audio_themecolor : R.drawable.audio_disable);
            }
        }

        // The content area runs from below the video to above the bottom bar. Its top part of
        // height `height` is left for the alarm and date views, above the time text and the time
        // bar.
        int contentHeight = this.screenHeight - this.statusBarHeight - this.bottomBarHeight2;
        int height = contentHeight - controlBarOffset - titleBarHeight;

        int pWidth = playbackMode ? (int) (width * .26) : 0;
        if (playbackMode) {
            int pointSpace = (pWidth - pointSize) / 4;
        }

        // The progress bar height is scaled from an 1136-pixel-tall design to the real screen
        // height.
        int progress = Dimens.seekBarHeight * AppConfig.screenHeight / 1136;
        // The time bar's progress is saved first and put back after its colors and size change, so
        // a relayout does not lose the position.
        float progress1 = timeBar.getProgress();
        this.timeBarContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, contentHeight, 0, this.statusBarHeight));

        if (channelPanel.getVisibility() == View.VISIBLE) {
            this.timeBarContainer.setVisibility(View.INVISIBLE);
        }

        this.timeBarTopDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(width, 1, 0, 0));
        this.dateLabelDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(width, 1, 0, height - 1));
        this.dateLabelLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(width, this.titleBarHeight, 0, height));
        this.dateLabelLayout.setBackgroundColor(this.backgroundColor2);
        this.timeText.setLayoutParams(new AbsoluteLayout.LayoutParams(width, this.titleBarHeight, 0, 0));
        this.timeText.setGravity(Gravity.CENTER);
        // The separator is a single space here, so this replace leaves the text as it is.
        String timeString = this.timeText.getText().toString().replace(separator, " ");
        this.timeText.setText(timeString);
        this.timeBarDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(width, 1, 0, contentHeight - this.controlBarOffset - 1));
        this.timeBar.setLayoutParams(
                new AbsoluteLayout.LayoutParams(width, this.controlBarOffset, 0, contentHeight - this.controlBarOffset));
        this.timeBar.setColors(this.backgroundColor2, this.backgroundColor, this.textColor);
        this.timeBar.setProgress(progress1);
        this.timeBar.invalidate();
        this.dateLabelLayout.setBackgroundColor(this.backgroundColor2);
        this.timeText.setTextColor(this.textColor);
        setViewLayout(channelListView, screenWidth, this.screenHeight - this.statusBarHeight - buttonSpace, -1, -1);
        this.channelHeader.setBackgroundColor(-1);
        // A cache color hint of 0 stops the list drawing a dark background while it scrolls over
        // the white list.
        channelListView.setCacheColorHint(0);
        this.channelListView.setBackgroundColor(-1);
        channelAdapter.setLandscape(false, this.screenHeight - this.statusBarHeight - buttonSpace);
        channelAdapter.notifyDataSetChanged();
        this.audioPopup.setWidth(screenWidth);
        this.audioPopup.setHeight(this.screenHeight - this.statusBarHeight - buttonSpace);
        // The audio popup is resized and then closed, so it must be opened again by the user after
        // a rotation.
        this.audioPopup.dismiss();
        int pHeight = galleryContainer.getLayoutParams().height;
        // Gallery items keep a 3:2 aspect ratio at the container's current height. For example, a
        // height of 120 gives items 180 wide.
        int pWidth2 = 3 * pHeight / 2;
        this.galleryContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, pHeight, 0,
                AppConfig.screenHeight - pHeight - controlBarOffset - headerOffset - bottomBarHeight2));
        this.channelGallery.setLayoutParams(new AbsoluteLayout.LayoutParams(pWidth2, pHeight, (width - pWidth2) / 2, 0));
        this.galleryAdapter.setItemSize(pWidth2, pHeight);
        this.emptyLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(pWidth2, pHeight, (width - pWidth2) / 2, 0));
        this.galleryHolder.setLayoutParams(new AbsoluteLayout.LayoutParams(pWidth2, pHeight, (width - pWidth2) / 2, 0));
        View gallery = this.galleryHolder.getChildAt(0);
        if (gallery != null) {
            // The first child is a third of the item's height and is drawn in the middle of the
            // item's height.
            gallery.setLayoutParams(new AbsoluteLayout.LayoutParams(pHeight / 3, pHeight / 3, pHeight * 7 / 12, pHeight / 3));
        }

        int height2 = this.screenHeight - this.statusBarHeight - this.bottomBarHeight2;
        // Alpha 255 makes the host's background fully opaque again.
        this.host.getBackground().setAlpha(255);
        this.host.setData(width, height2, null);
        this.bottomPopup.setWidth(screenWidth);
        this.bottomPopup.setHeight(height2);
        this.bottomPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, height2, 0, this.statusBarHeight));
        this.bottomPanel.updateLayout();
        bottomPanel.bringToFront();
        this.fishEyeButton.setVisibility(View.INVISIBLE);
        this.modePopup.updateLayout(true, width, height2);

        this.calendarPopup.setSize(width, (int) this.getResources().getDimension(R.dimen.screen_size_920px));
        this.eventPopup.setSize(width, this.getResources().getDimensionPixelSize(R.dimen.screen_size_766px));
        // The frame starts one pixel above headerOffset so it overlaps the divider line there.
        this.timeBarFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - headerOffset, 0, headerOffset - 1));
        this.hideCapturePanel();
        if (playbackMode) {
            this.bottomOverlay2.show();
        }
    }


    private static String SEPARATOR = " ";
    private boolean viewReady = false;
    private int layoutMode;
    private boolean stopRequested;
    private boolean isOnlineMode;
    private boolean stepRequested;
    private int playerIndex;

    /**
     * Recomputes every child position for the current screen size; withPanel reserves the right
     * panel's width, which is panelWidth = panelWidthRatio times screenHeight, from the usable
     * width.
     */
    private void layoutViews(boolean withPanel) {
        rootLayout.setBackgroundColor(backgroundColor);
        int buttonCount;
        if (playbackMode) {
            buttonCount = 11;
        } else {
            buttonCount = 5;
        }
        if (AppConfig.compactToolbar) {
            buttonCount -= 2;
        }
        int availW = screenWidth;
        int panelWidth = (int) (Dimens.panelWidthRatio * screenHeight);
        if (withPanel) {
            availW -= panelWidth;
        }
        int btnY = (titleBarHeight - buttonSize) / 2;
        // The gap is the leftover width divided evenly per button, e.g. 1000 px wide with 5
        // buttons of 100 px gives a 100 px gap; if the buttons do not fit the gap becomes
        // negative.
        int btnGap = (availW - buttonCount * buttonSize) / buttonCount;
        int halfGap = btnGap / 2;
        int btnSize3Top = Dimens.baseMargin * AppConfig.screenHeight / 640;
        if (playbackMode && closeAllLayout != null) {
            closeAllLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSpace, buttonSpace, availW - buttonSpace - btnSize3Top, titleBarHeight + (screenHeight - titleBarHeight * 2 - bottomMargin - buttonSpace * 3) * 2 / 4 + buttonSpace));
            closeAllLayout.setVisibility(View.INVISIBLE);
        }
        if (playbackMode && calendarView != null) {
            calendarView.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSpace, buttonSpace, availW - buttonSpace - btnSize3Top, titleBarHeight + (screenHeight - titleBarHeight * 2 - bottomMargin - buttonSpace * 3) * 3 / 4 + buttonSpace * 2));
            calendarView.setVisibility(View.INVISIBLE);
        }
        navContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSpace, buttonSpace, btnSize3Top, titleBarHeight + (screenHeight - titleBarHeight * 2 - bottomMargin - buttonSpace) / 2));
        navContainer.setVisibility(View.INVISIBLE);
        if (dateText != null) dateText.setVisibility(View.INVISIBLE);
        if (dateText2 != null) dateText2.setVisibility(View.INVISIBLE);
        overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, titleBarHeight, 0, 0));
        overlayView.setBackgroundResource(0);
        titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, titleBarHeight, 0, 0));
        titleText.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.INVISIBLE);
        int btnSize2Top = Dimens.baseMargin * AppConfig.screenWidth / 640;
        fullscreenView.setVisibility(View.VISIBLE);
        setViewLayout(fullscreenView, buttonSize2, buttonSize2, screenWidth - buttonSize2 - btnSize2Top, (titleBarHeight - buttonSize2) / 2);
        playbackManager.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, screenHeight, 0, 0));
        playbackManager.setFullScreen(true);
        int halfMid;
        int buttonWidth;
        int firstButtonX;
        if (playbackMode) {
            // In playback mode the left area takes five button slots of the width, e.g. 11 buttons
            // leave 5/11 of the screen; otherwise it is a fixed fifth.
            halfMid = screenWidth * 5 / buttonCount;
            buttonWidth = screenWidth - halfMid;
            operationLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(halfMid, titleBarHeight, 0, screenHeight - titleBarHeight));
            operationLayout.setVisibility(View.INVISIBLE);
            operationLayout.setBackgroundColor(backgroundColor2);
            operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(halfMid, titleBarHeight, 0, 0));
            operationView.setFullMode(false);
            if (channelPanel.getVisibility() == View.INVISIBLE) {
                operationView.setDeviceState(0);
            }
            firstButtonX = halfGap;
        } else {
            halfMid = screenWidth / 5;
            buttonWidth = screenWidth - halfMid;
            navContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(halfMid, titleBarHeight, 0, screenHeight - titleBarHeight));
            navContainer.setVisibility(View.INVISIBLE);
            navContainer.setBackgroundColor(backgroundColor2);
            audioButton2.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, (halfMid - buttonSize) / 2, btnY));
            captureButton.setVisibility(View.INVISIBLE);
            if (!audioEnabledFlag) {
                if (audioChannels.size() > 0) audioButton2.setBackgroundResource(R.drawable.audiogray);
                else  audioButton2.setBackgroundResource(R.drawable.audio_disable);
            } else audioButton2.setBackgroundResource(audioEnabled2 ? R.drawable.audio_themecolor : R.drawable.audio_disable);
            firstButtonX = btnGap;
        }
        audioContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, titleBarHeight, 0, 0));
        toolbarView.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, titleBarHeight, halfMid, screenHeight - titleBarHeight));
        toolbarView.setVisibility(View.INVISIBLE);
        toolbarView.setBackgroundColor(backgroundColor2);
        // In compact mode the first button is shifted one slot left, so it starts off screen by
        // one gap plus one button width.
        int leftEdge = AppConfig.compactToolbar ? -1 : 0;
        if (playbackMode) {
            fishContainer.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        }
        if (playbackMode && closeContainer != null) closeContainer.setVisibility(View.GONE);
        int btnXPos = firstButtonX + leftEdge * (btnGap + buttonSize);
        audioButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, btnXPos, btnY));
        if (AppConfig.compactToolbar) audioButton.setVisibility(View.INVISIBLE);
        else audioButton.setVisibility(View.INVISIBLE);
        channelPanelDivider.setVisibility(View.INVISIBLE);
        singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
        LiveVideoView sourceView = playbackManager.getSelectedPlayer();
        if (sourceView != null) {
            int pbState = sourceView.getPlayState();
            if (pbState != 4610) {
                forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
            }
            if (pbState != 4611) {
                rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            }
            if (pbState == 4608) {
                playButton.setBackgroundResource(R.drawable.playback_pause_disable);
                if (captureController != null) captureController.setImageAt(1, R.drawable.capture_disable);
            } else if (pbState == 4609) {
                playButton.setBackgroundResource(isOnlineMode ? R.drawable.playback_play : R.drawable.playback_play_lan);
            }
        }
        if (!playbackMode) updateForPlayer(sourceView);
        channelPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, screenHeight, screenWidth - panelWidth, 0));
        channelPanel.setBackgroundColor(-1);
        if (channelList != null) {
            channelList.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, screenHeight, 0, 0));
            channelList.applyLayoutMode(true, true);
        }
        alarmLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize3, buttonSize3, screenWidth - panelWidth - buttonSize3 - halfGap, halfGap));
        alarmLayout.setVisibility(View.INVISIBLE);
        if (withPanel) alarmLayout.setVisibility(View.VISIBLE);
        int totalH_timeBar = screenHeight - titleBarHeight - titleBarHeight;
        int zoomBtnWidth = playbackMode ? (int)((double)availW * 0.3 * 2.0 / 5.0) : 0;
        int halfHeight = totalH_timeBar / 2;
        int padding = 0;
        if (playbackMode) padding = (zoomBtnWidth - pointSize) / 4;
        // The time bar progress is saved before its layout and colours change and restored
        // afterwards, so relayout does not move the playback position.
        float progress = timeBar.getProgress();
        timeBarContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, totalH_timeBar, 0, titleBarHeight));
        timeBarContainer.setVisibility(View.INVISIBLE);
        dateLabelDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, 1, 0, totalH_timeBar - bottomMargin - 1));
        timeBarDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, 1, 0, totalH_timeBar - 1));
        timeBarTopDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(1, bottomMargin, availW * 2 / 5 - 1, totalH_timeBar - bottomMargin));
        dateLabelLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(availW * 2 / 5, bottomMargin, 0, totalH_timeBar - bottomMargin));
        dateLabelLayout.setBackgroundColor(backgroundColor2);
        timeText.setLayoutParams(new AbsoluteLayout.LayoutParams(availW * 2 / 5, bottomMargin, 0, 0));
        timeText.setGravity(Gravity.CENTER);
        String labelText = timeText.getText().toString();
        // Only the first space in the time label is replaced with SEPARATOR; the text after it is
        // kept as is.
        if (playbackMode && !labelText.equals("") && labelText.contains(" ")) {
            labelText = labelText.substring(0, labelText.indexOf(" ")) + PlaybackView2.SEPARATOR + labelText.substring(labelText.indexOf(" ") + 1);
        }
        timeText.setText(labelText);
        timeText.setTextColor(this.textColor);
        timeBar.setLayoutParams(new AbsoluteLayout.LayoutParams(availW * 3 / 5, bottomMargin, availW * 2 / 5, totalH_timeBar - bottomMargin));
        timeBar.setColors(backgroundColor2, backgroundColor, this.textColor);
        timeBar.setProgress(progress);
        if (!playbackMode) timeText.setLayoutParams(new AbsoluteLayout.LayoutParams(availW * 2 / 5, bottomMargin, 0, 0));
        hideControlBar(false);
        setViewLayout(channelListView, panelWidth, screenHeight, -1, -1);
        channelHeader.setBackgroundColor(backgroundColor2);
        channelListView.setCacheColorHint(0);
        channelListView.setBackgroundColor(0);
        channelAdapter.setLandscape(true, screenHeight);
        channelAdapter.notifyDataSetChanged();
        audioPopup.setWidth(panelWidth);
        audioPopup.setHeight(screenHeight);
        audioPopup.dismiss();
        int iconH = galleryContainer.getLayoutParams().height;
        // The gallery sits above the bottom margin and title bar, measured from the full display
        // height rather than screenHeight.
        int iconY = AppConfig.screenHeight - iconH - bottomMargin - titleBarHeight;
        galleryContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, iconH, 0, iconY));
        galleryContainer.bringToFront();
        // The gallery cell is 3:2 and centred, e.g. a 120 px high cell is 180 px wide.
        int galleryWidth = iconH * 3 / 2;
        int galleryX = (availW - galleryWidth) / 2;
        channelGallery.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryWidth, iconH, galleryX, 0));
        galleryAdapter.setItemSize(galleryWidth, iconH);
        emptyLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryWidth, iconH, galleryX, 0));
        galleryHolder.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryWidth, iconH, galleryX, 0));
        View emptyIcon = this.galleryHolder.getChildAt(0);
        if (emptyIcon != null) emptyIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(iconH / 3, iconH / 3, iconH * 7 / 12, iconH / 3));
        host.getBackground().setAlpha(230);
        host.setData(panelWidth, screenHeight, null);
        bottomPopup.setWidth(panelWidth);
        bottomPopup.setHeight(AppConfig.screenHeight);
        bottomPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, screenHeight, screenWidth - panelWidth, 0));
        bottomPanel.updateLayout();
        bottomPanel.bringToFront();
        // An open side panel hides the alarm icon even when withPanel made it visible just above.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            alarmLayout.setVisibility(View.INVISIBLE);
        }
        modePopup.updateLayout(false, panelWidth, screenHeight);
        calendarPopup.setSize((int)((float)screenWidth * 0.44f), screenHeight);
        eventPopup.setSize((int)((float)screenWidth * 0.44f), screenHeight);
        updatePopupLayout();
        bottomOverlay2.refresh();
    }

    private void startChannelStream(ServerClient client, int deviceType, int channel, int streamType, int subType, int flags, int option) {
        if (client == null) {
            return;
        }
        ChannelItem item = new ChannelItem();
        item.index = channel;
        item.name = client.getServerAddress();
        // The item is queued before the stream request goes out, so it is already present if a
        // reply arrives at once.
        listLock.lock();
        pendingItems.add(item);
        listLock.unlock();
        // The first branch sends only for device types 10 and 7; any other type leaves the queued
        // item without a request.
        if (deviceType != 6 && client.getDeviceType() != 9) {
            if (deviceType == 10) {
                client.searchRecords(channel - 1, streamType, subType);
            } else if (deviceType == 7) {
                client.searchRecords(channel - 1, streamType, subType);
            }
        } else {
            // Device types 6 and 9 address channels as a bit mask built from the one-based channel
            // number, so channel 3 becomes 1 << 2 = 4; other types take the zero-based index
            // instead.
            int channelMask = 1 << (channel - 1);
            try {
                StreamRequest request = new StreamRequest();
                request.type = 2;
                request.streamId = AppConfig.nextChannelId();
                request.channelMask = channelMask;
                request.timestamp = 0L;
                request.streamType = streamType;
                request.subType = subType;
                request.flags = 0;
                request.index = -1;
                request.reserved = 0;
                client.sendData(request.toBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendPlaybackCommand(ServerClient client, int channel, boolean reverse, int startTime, int endTime,
            boolean start, int streamId, boolean syncFlag, int eventType) {
        if (client == null) {
            return;
        }
        int deviceType = client.getDeviceType();
        // The first branch is skipped when either the passed or the client's device type is 9,
        // since getDeviceType is checked again here.
        if (deviceType != 6 && client.getDeviceType() != 9) {
            if (deviceType == 10) {
                client.sendPlaybackControl(!start ? 2055 : 2051, channel, reverse, startTime, endTime, streamId, syncFlag, eventType);
            } else if (deviceType == 7) {
                client.sendPlaybackControl(!start ? 2312 : 2307, channel, reverse, startTime, endTime, streamId, syncFlag, eventType);
            }
        } else {
            // For mask-addressed devices a start also calls resetPlayback after the control
            // command, and the command carries the channel mask rather than the number.
            client.sendPlaybackControl(!start ? 1287 : 1282, 1 << (channel - 1), reverse, startTime, endTime, streamId, syncFlag, eventType);
            if (start) {
                client.resetPlayback();
            }
        }
    }

    private void sendPlaybackStateCommand(ServerClient client, int channel, boolean reverse, boolean paused,
            int startTime, int endTime, int streamId, boolean syncFlag, int eventType) {
        if (client == null) {
            return;
        }
        int deviceType = client.getDeviceType();
        if (deviceType != 6 && client.getDeviceType() != 9) {
            if (deviceType == 10) {
                client.sendPlaybackControl(paused ? 2055 : 2051, channel, reverse, startTime, endTime, streamId, syncFlag, eventType);
            } else if (deviceType == 7) {
                client.sendPlaybackControl(paused ? 2312 : 2310, channel, reverse, startTime, endTime, streamId, syncFlag, eventType);
            }
        } else {
            client.sendPlaybackControl(paused ? 1283 : 1284, 1 << (channel - 1), reverse, startTime, endTime, streamId, syncFlag, eventType);
        }
    }

    private void sendTimeCommand(ServerClient client, int channel, boolean forward, int rate, int flags, int startTime, int endTime) {
        if (client == null) {
            return;
        }
        int deviceType = client.getDeviceType();
        if (deviceType != 6 && client.getDeviceType() != 9) {
            if (deviceType == 10) {
                PlaybackManager manager = playbackManager;
                if (manager == null) {
                    return;
                }
                LiveVideoView player = manager.findPlayer(client.getServerAddress(), channel);
                if (player == null) {
                    return;
                }
                int command = 2059;
                TimeRangeRequest request = new TimeRangeRequest();
                // Forward searches run to the last second of the player's day (start plus 86399
                // seconds); backward searches end at the day start and use command 2061.
                request.endTime = player.getTimeOffset() + 86399;
                if (!forward) {
                    request.endTime = player.getTimeOffset();
                    command = 2061;
                }
                // Seconds are converted to milliseconds here; the multiplication uses a long so
                // large second counts do not overflow int.
                request.startTime.setMillis(startTime * 1000L);
                try {
                    client.sendCommand(command, channel, request.toBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            int command = 1286;
            if (forward) {
                command = 1285;
            }
            int channelMask = 1 << (channel - 1);
            int dayOffset = 0;
            // For mask-addressed devices the start and end times are sent relative to the selected
            // calendar day, in seconds; without a calendar popup the offset stays zero and
            // absolute times are sent.
            if (calendarPopup != null) {
                dayOffset = (int) (calendarPopup.getSelectedDate().getTime() / 1000L);
            }
            client.sendTimeControl(command, channelMask, rate, flags, startTime - dayOffset, endTime - dayOffset);
        }
    }

    public void requestThumbnail(int startTime, int endTime) {
        LiveVideoView sourceView;
        int channelIndex;
        // Thumbnails are requested only for single-camera devices and only when the cached task's
        // channel matches the selected player.
        if (!isSingleCameraDevice()) return;
        if (playbackTask == null || playbackTask.getServerClient() == null) return;
        sourceView = playbackManager.getSelectedPlayer();
        if (sourceView == null) return;
        channelIndex = playbackTask.getTargetIndex();
        if (channelIndex == -1 || channelIndex != sourceView.getPlayerIndex()) return;
        ServerClient serverClient = playbackTask.getServerClient();
        TimeRangeRequest builder = new TimeRangeRequest();
        // A zero start covers the player's whole day; a zero end takes the task's next end time,
        // falling back to the day end, and starts 60 seconds earlier but never before the day
        // start.
        if (startTime == 0) {
            startTime = sourceView.getTimeOffset();
            builder.endTime = startTime + 86399;
        } else if (endTime == 0) {
            builder.endTime = playbackTask.getPrevKeyFrameSecond((long) startTime);
            if (builder.endTime == 0) builder.endTime = sourceView.getTimeOffset() + 86399;
            startTime = startTime - 60;
            if (startTime < sourceView.getTimeOffset()) startTime = sourceView.getTimeOffset();
        } else {
            builder.endTime = endTime;
        }
        builder.startTime.setMillis(1000L * (long) startTime);
        // A stream id of zero means none is assigned, so a new one is allocated on first use and
        // reused afterwards.
        if (playbackTask.getStreamId() == 0) playbackTask.setStreamId(AppConfig.nextChannelId());
        LogFacade.info("-------------RequestThumbnailData------------2----m_iThumbnailStreamID = " + playbackTask.getStreamId() + ",m_strThumbnailServerAddr = " + sourceView.getServerAddress() + ",m_iThumbnailChannel = " + channelIndex + ",iStartTime = " + startTime);
        // Thumbnail requests add 1000 to the channel number, and stopThumbnail applies the same
        // offset so both refer to the same stream.
        channelIndex += 1000;
        sendPlaybackCommand(serverClient, channelIndex, false, startTime, builder.endTime, true, playbackTask.getStreamId(), false, sourceView.getEventType());
        playbackTask.setStartTime(startTime);
        playbackTask.setEndTime(builder.endTime);
        try {
            serverClient.sendCommand(2059, channelIndex, builder.toBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopThumbnail() {
        LiveVideoView sourceView;
        int channelIndex;
        if (playbackTask == null || playbackTask.getServerClient() == null || playbackTask.getStreamId() == 0)
            return;
        sourceView = playbackManager.getSelectedPlayer();
        if (sourceView == null) return;
        channelIndex = playbackTask.getTargetIndex();
        if (channelIndex == -1) return;
        LogFacade.info("------------StopThumbnailData----------iChannel = " + channelIndex + ",m_iThumbnailStreamID = " + playbackTask.getStreamId());
        sendPlaybackCommand(playbackTask.getServerClient(), channelIndex + 1000, false, playbackTask.getStartTime(), playbackTask.getEndTime(), false, playbackTask.getStreamId(), false, sourceView.getEventType());
        playbackTask.setStartTime(0);
        playbackTask.setEndTime(0);
        // Clearing the stream id to zero makes later stopThumbnail calls return early until a new
        // request is made.
        playbackTask.setStreamId(0);
    }

    public void resetThumbnail() {
        stopThumbnail();

        if (playbackTask != null) {
            playbackTask.clearCache(true);
            playbackTask.clearPending();
        }
        // Stopping comes first, so the thumbnail stream is closed before the cached thumbnails are
        // discarded and 4893 is posted.
        clearThumbnails();
        handler.sendEmptyMessage(4893);
    }

    /**
     * Sets the state read by deliverNextFrame before the playback thread starts, so the thread
     * begins at pos in state 4608 without a pause.
     */
    private void startPlayback(int pos) {
        initialized = true;
        currentIndex = pos;
        paused = false;
        lastEventType = 4608;
        if (audioButton2 != null) {
            LiveVideoView sv = playbackManager != null ? playbackManager.getSelectedPlayer() : null;
            boolean panelOpen = sv != null ? sv.getAudioState() : false;
            if (audioChannels != null) {
                if (audioChannels.size() > 0) {
                    audioButton2.setEnabled(true);
                    audioButton2.setBackgroundResource(panelOpen ? R.drawable.audio_themecolor :
                            (isOnlineMode ? R.drawable.audiowhite : R.drawable.audiogray));
                } else {
                    audioButton2.setEnabled(false);
                    audioButton2.setBackgroundResource(R.drawable.audio_disable);
                }
            }
        }
        // decodeRunnable runs on its own thread each call; audio starts afterwards only when audio
        // channels exist.
        Thread thread = new Thread(decodeRunnable, "LocalPlayback");
        thread.start();
        if (audioChannels != null && audioChannels.size() > 0) {
            startAudio();
        }
    }

    // Reads the next frame of the local recording and passes it to the player;
    // returns false when no frame was delivered.
    private boolean deliverNextFrame() {
        if (stopRequested) {
            return false;
        }
        if (paused) {
            return false;
        }
        // A single step (stepRequested) lets one frame through before initialization and is
        // consumed here, so each request yields at most one frame.
        if (!initialized && !stepRequested) {
            return false;
        }
        if (stepRequested) {
            stepRequested = false;
        }
        if (recorder == null) {
            return false;
        }
        if (playbackManager == null) {
            return false;
        }
        // Running off either end of the recording posts 4874 and still returns true, so the caller
        // treats the end of the file as handled rather than as "no frame".
        if (currentIndex < 0) {
            handler.sendEmptyMessage(4874);
            return true;
        }
        if (currentIndex >= frameCount) {
            handler.sendEmptyMessage(4874);
            return true;
        }
        // A pending seek index is taken only in state 4613 and only when above zero; it is then
        // cleared so the jump happens once.
        if (this.lastEventType == 4613 && this.pendingIndex > 0) {
            this.currentIndex = this.pendingIndex;
            this.pendingIndex = 0;
        }

        byte[] frameData;
        boolean foundFrame;
        long timestampUs;
        int frameLength;
        // Only the normal play states (4608, 4609) read exactly one frame per call, key or not,
        // and advance the index by one; the other branch searches for a key frame.
        if (lastEventType == 4608 || lastEventType == 4609) {
            // Position, data, length and key flag are read under frameLock so the four reads refer
            // to the same frame while other code may move the recorder position.
            frameLock.lock();
            recorder.setFramePosition(currentIndex);
            frameData = recorder.readFrame(currentIndex);
            frameLength = recorder.readFrameLength(currentIndex);
            foundFrame = (recorder.readFrameKey(currentIndex) > 0);
            frameLock.unlock();
            // The stored timestamps are in milliseconds and are scaled to microseconds, e.g. 1500
            // ms becomes 1,500,000 us.
            timestampUs = timestamps.get(currentIndex) * 1000L;
            currentIndex++;
        } else if (lastEventType == 4610 || lastEventType == 4616 || lastEventType == 4611 || lastEventType == 4617
                || lastEventType == 4613) {
            frameData = null;
            timestampUs = 0L;
            foundFrame = false;
            frameLength = 0;
            // step frame by frame in the play direction until a key frame is found
            while (!foundFrame) {
                if (currentIndex < 0 || currentIndex >= frameCount) {
                    handler.sendEmptyMessage(4874);
                    return true;
                }
                frameLock.lock();
                recorder.setFramePosition(currentIndex);
                frameData = recorder.readFrame(currentIndex);
                foundFrame = (recorder.readFrameKey(currentIndex) > 0);
                frameLength = recorder.readFrameLength(currentIndex);
                frameLock.unlock();
                if (foundFrame) {
                    timestampUs = timestamps.get(currentIndex) * 1000L;
                    // State 4613 is left as soon as its first key frame is found: it falls back to
                    // 5120, or to the selected player's state when one exists, so later calls stop
                    // using the seek index.
                    if (lastEventType == 4613) {
                        lastEventType = 5120;
                        if (playbackManager != null && playbackManager.getSelectedPlayer() != null)
                            lastEventType = playbackManager.getSelectedPlayer().getPlayMode();
                    }
                }
                if (lastEventType == 4610 || lastEventType == 4616 || lastEventType == 4613) {
                    currentIndex++;
                } else if (lastEventType == 4611 || lastEventType == 4617) {
                    currentIndex--;
                }
            }
        } else {
            frameData = null;
            timestampUs = 0L;
            frameLength = 0;
            foundFrame = false;
        }

        // A zero length means nothing usable was read, so the player gets no input and the caller
        // sees false.
        if (frameLength == 0) return false;
        // Progress is not posted while the date is changing or when the advanced index has left
        // the timestamp list.
        if (!this.dateChanging && this.currentIndex < this.timestamps.size() &&
                this.currentIndex >= 0) {
            Message msg = handler.obtainMessage();
            // arg1 is whole seconds since startDate: for example, 1,700,000,005,000,000 us minus a
            // start of 1,700,000,000,000 ms gives 5 seconds.
            msg.arg1 = (int) ((timestampUs / 1000L - this.startDate.getTime()) / 1000L);
            msg.arg2 = currentIndex;
            msg.what = 4872;
            handler.sendMessage(msg);
        }
        playbackManager.onVideoFrame(playerIndex, frameData, frameLength, timestampUs, foundFrame, videoWidth,
                videoHeight, timestampUs, null, 0, 0, eventFlags, 0, 0, null);
        return true;
    }

	private boolean seekRequested;
	private void stopPlayback() {
		if(playbackManager != null)
			playbackManager.suspend();
		if(playbackMode)
			return;
		clearState();
		this.paused = true;
		this.audioEnabled2=false;
		if(playbackManager != null){
			LiveVideoView player = playbackManager.getSelectedPlayer();
			if(player!=null){
				player.showPlayEnd();
				lastEventType=4614;
				player.setPlayMode(4614);
			}
		}
		if (this.playButton != null) {
			if(captureController!=null)
				this.captureController.setImageAt(1, video.dvc.connect.R.drawable.capture_disable);
			if (this.portrait) {
				this.playButton
						.setBackgroundResource(video.dvc.connect.R.drawable.playback_play);
				if (this.captureButton != null) {
					this.captureButton.setEnabled(false);
					this.captureButton
							.setBackgroundResource(video.dvc.connect.R.drawable.capture_disable);
				}
				if (this.audioButton2 != null) {
					this.audioButton2.setEnabled(false);
					this.audioButton2
							.setBackgroundResource(video.dvc.connect.R.drawable.audio_disable);
				}
			} else {
				this.playButton
						.setBackgroundResource(video.dvc.connect.R.drawable.playback_play_lan);
				if(captureController!=null)
					this.captureController.setImageAt(1, video.dvc.connect.R.drawable.capture_disable);
			}
			this.rewindButton
					.setBackgroundResource(video.dvc.connect.R.drawable.playback_rewind_disable);
			this.forwardButton
					.setBackgroundResource(video.dvc.connect.R.drawable.playback_forward_disable);
		}
	}

	private void seekToTime(long time) { //时间条 选择时间
		if(playbackManager==null)
			return;
		LiveVideoView player = playbackManager.getSelectedPlayer();
		if (player == null)
			return;
		if (!this.playbackMode) {   //不是播放模式
			int playMode = 4610;
			if (this.timestamps == null)
				return;
			// The timeline passes seconds, but timestamps and audioChannels hold values in
			// milliseconds. For example, 3600 becomes 3600000 before the comparisons below.
			time *= 1000;
			int size = this.timestamps.size();
			// Throws on an empty timestamps list, because size - 1 is -1. A time past the last
			// entry gets the no-data toast and nothing changes.
			if (time > this.timestamps.get(size - 1)) {
				this.showToast(this.getContext(), this.getResources().getString(
						video.dvc.connect.R.string.VideoView_Info_No_Data));
				return;
			}
			int index;
			// Picks the first entry at or after the requested time. If none matches, pendingIndex
			// keeps its earlier value.
			for (index = 0; index < size; index++) {
				if (this.timestamps.get(index) >= time) {
					this.pendingIndex = index;
					break;
				}
			}
			// Reads audioChannels without a null check, so it must be set whenever timestamps is
			// set.
			size = this.audioChannels.size();
			for (index = 0; index < size; index++) {
				if (this.audioChannels.get(index) >= time) {
					this.frameIndex = index;
					break;
				}
			}
			this.updateButtonStates2();
			this.seekTime = this.currentTime;
			this.lastEventType = 4613;
			eventMode = 4618;
			this.seekRequested = true;
			// A stopped session has to be reopened before it plays. The channel is opened,
			// playback is requested, then playback starts at pendingIndex, and only after that is
			// the mode set to 4608.
			if (this.paused) {
				this.paused = false;
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.name = this.channelName;
				player.setChannelInfo(deviceInfo);
				player.setLiveMode(false);
				this.playbackManager.openPlayer("", null, this.playerIndex,
						player, "");
				this.dirty = true;
				player.setRenderReady(true);
				player.resetState();
				this.playbackManager.sendRequest(this.playerIndex, this.channelIndex,
						this.channelCount, null, this.eventFlags, 0, 0);
				this.startPlayback( this.pendingIndex);
				player.setPlayMode(4608);
				return;
			}
			// Maps the current mode to the mode to resume in. 4609 resumes as 4608, 4617 as 4611,
			// 4616 keeps the starting value 4610, and any other mode is kept.
			int currentMode = player.getPlayMode();
			switch (currentMode) {
			case 4609:
				playMode = 4608;
				break;
			case 4616:
				// keeps the initial mode
				break;
			case 4617:
				playMode = 4611;
				break;
			default:
				playMode = currentMode;
				break;
			}
			this.dirty = true;
			player.setRenderReady(true);
			player.setPlayMode(playMode);
			this.updateForPlayer(player);
			return;
		}
		// In single mode, or with a single view, every pass works on the selected view and never
		// on view i.
		int j = this.playbackManager.getPlayerCount();
		for (int i = 0; i < j; i++) {
			LiveVideoView previewView = (this.playbackManager.isSingleMode() || (j == 1)) ? this.playbackManager
					.getSelectedPlayer() : this.playbackManager
					.getPlayer(i);
			// Without sync playback, only selected views are seeked. With sync playback, every
			// view that is bound to a client and channel is seeked.
			if ((previewView == null) || (!(AppConfig.synPlayback || previewView.getSelectState())))
				continue;
			ServerClient serverClient = previewView.getServerClient();
			if (serverClient == null)
				continue;
			int playerIndex =previewView.getPlayerIndex();
			if (playerIndex==-1)
				continue;
			if (previewView.getRecordState())  //停止录像
					if (previewView.getSelectState()) {
						this.startRecord(previewView);
					} else {
						previewView.stopRecord();
					}
			this.lastEventType = previewView.getPlayMode();
			int timeOffset =previewView.getTimeOffset();
			// A paused view, or one in mode 4615, is only switched back to 4608 here. Any other
			// view first gets a stop command for its current day, from timeOffset through
			// timeOffset + 86399, which is 23:59:59 of that day.
			if (this.paused || (this.lastEventType == 4615)) {
				if (previewView.getSelectState())
					this.updateButtonStates2();
				previewView.setRenderReady(true);
				this.dirty = true;
				this.lastEventType = 4608;
				previewView.setPlayMode(4608);
			} else {
				sendPlaybackCommand(serverClient, playerIndex, previewView.getAudioState(), timeOffset, timeOffset + 86399, false, previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
			}
			previewView.clearFrameQueue();
			// Seeks on the server only when the target, taken relative to the view's day start, is
			// at or before the latest time the view has received. Otherwise the local decoder is
			// restarted at the new time.
			if (((time - timeOffset) <= previewView.getLatestPlaybackTime()) && (previewView.getLatestPlaybackTime() != 0)) {
				// Modes 4610, 4616, 4611 and 4617 keep a short 5-frame buffer and drop queued
				// frames. All other modes keep a 30-frame buffer.
				if ((this.lastEventType == 4610)
						|| (this.lastEventType == 4616)
						|| (this.lastEventType == 4611)
						|| (this.lastEventType == 4617)) {
					previewView.clearFrameQueue();
					previewView.setBufferFrameCount(5);
				} else {
					previewView.setBufferFrameCount(30);
				}
				if ((this.lastEventType == 4610) || (this.lastEventType == 4616)) {
					boolean audioState = previewView.getAudioState();
					sendPlaybackCommand(serverClient, playerIndex, audioState, (int) time,
							timeOffset + 86399, true,previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
					// A 10 ms pause separates the play command from the range request that follows
					// it.
					SystemClock.sleep(10L);
					// The boolean is true for 4610 and 4616 and false for 4611 and 4617, so the
					// range request is sent in two variants.
					sendTimeCommand(serverClient, playerIndex, true, 9,previewView.getChannelId(),
							(int) time, timeOffset + 86399);
					previewView.setPlayMode(4610);
				} else if ((this.lastEventType == 4611) || (this.lastEventType == 4617)) {
					if (serverClient.getDeviceType() == 10) {
						sendPlaybackCommand(serverClient, playerIndex, previewView.getAudioState(), (int) time,
								timeOffset + 86399, true,previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
					} else {
						sendPlaybackCommand(serverClient, playerIndex, previewView.getAudioState(), (int) time,
								timeOffset + 86399, true,previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
					}
					SystemClock.sleep(10L);
					sendTimeCommand(serverClient, playerIndex, false, 9,previewView.getChannelId(),
							(int) time, timeOffset + 86399);
					previewView.setPlayMode(4611);
				} else {
					sendPlaybackCommand(serverClient, playerIndex, previewView.getAudioState(), (int) time,
							timeOffset + 86399, true,previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
					previewView.setPlayMode(4608);
				}
				previewView.resetState();
				previewView.setRenderReady(true);
				if (previewView.getSelectState())
					this.updateForPlayer(previewView);
			} else {
				previewView.stopDecodeThread();
				previewView.setPlayMode(4615);
				// Converts seconds to microseconds, which is the unit getCurrentTimestamp uses
				// elsewhere, such as the division by 1000000L in onPlaybackClosed.
				previewView.setCurrentTimestamp(time * 1000 * 1000);
				if (previewView.getSelectState()) {
					updateForPlayer(previewView);
				}
				// Stays false until the restarted decode thread is running, so stale frames are
				// not drawn.
				previewView.setRenderReady(false);
				previewView.startDecodeThread();

			}
		}
	}



	private boolean removePendingItem(String name, int index) {
		if (this.pendingItems == null)
			return false;
		// The lock is held while the list is scanned and while the match is removed. Only the
		// first entry with that name and index is removed.
		this.listLock.lock();
		int j = this.pendingItems.size();
		boolean ret = false;
		for (int i = 0; i < j; i++) {
			ChannelItem item = this.pendingItems.get(i);
			if ((item.index == index) && (item.name.equals(name))) {
				this.pendingItems.remove(i);
				ret = true;
				break;
			}
		}
		this.listLock.unlock();
		return ret;
	}

	/**
	 * Returns the index of the first pending item with this name and removes that item. Returns -1
	 * when there is no match or no list.
	 */
	private int takePendingIndex(String paramString) {
		if (this.pendingItems == null)
			return -1;
		this.listLock.lock();
		int j = this.pendingItems.size();
		int i = -1;
		for (int result = 0; ; result++) {
			if (result >= j)
				break;
			ChannelItem localChannelItem =  this.pendingItems.get(result);
			if (localChannelItem.name.equals(paramString)) {
				i = localChannelItem.index;
				this.pendingItems.remove(result);
				break;
			}
		}
		this.listLock.unlock();
		return i;
	}

	private boolean removeActiveChannel(String name, int index) {
		if (this.activeChannels == null)
			return false;
		// activeChannels is guarded by frameLock, not by listLock, so the two lists have separate
		// locks.
		this.frameLock.lock();
		int j = this.activeChannels.size();
		boolean ret = false;
		for (int i = 0; i < j; i++) {
			ChannelItem item =this.activeChannels.get(i);
			if ((item != null) && (item.name.equals(name))
					&& (item.index == index)) {
				this.activeChannels.remove(item);
				ret = true;
				break;
			}
		}
		this.frameLock.unlock();
		return ret;
	}

	@Override
	public void onServerClientChanged(LiveVideoView videoView, ServerClient server, int index,boolean paramBoolean)
	{
		if ((videoView == null) || (server==null))
			return;
		videoView.setRenderReady(true);
		this.lastEventType = 4608;
		this.dirty = true;
		videoView.setRenderReady(true);

		if (AppConfig.synPlayback) {
			// With sync playback, a newly bound view takes the shared device info and the selected
			// view's mode, so all views stay in step.
			DeviceInfo deviceInfo = this.playbackManager.getDeviceInfo(true, false);
			videoView.setChannelInfo(deviceInfo);
			LiveVideoView podSurface = this.playbackManager.getSelectedPlayer();
			if (podSurface != null)
				this.lastEventType = podSurface.getPlayMode();
		}
		videoView.setPlayMode(this.lastEventType);
		// These values are read before bindServerClient and written back after it, so rebinding
		// keeps the view's day, event type and position.
		int timeOffset = videoView.getTimeOffset();
		int streamType = AppConfig.getStreamType();
		int eventType =  videoView.getEventType();
		long timeStamp = videoView.getCurrentTimestamp();
		videoView.setStreamType(streamType);
		configurePlaybackItem(videoView, server, index);

		videoView.setTimeOffset(timeOffset);
		videoView.setMoveDirectionType(5123);
		videoView.setPreCodeStream(videoView.getPreCodeStream());
		videoView.setEventType(eventType);
		videoView.setCurrentTimestamp(timeStamp);
		// Requests the whole day, from timeOffset through timeOffset + 86399 seconds.
		this.startChannelStream(server, server.getDeviceType(), index, videoView.getTimeOffset(), videoView.getTimeOffset()+ 86399, streamType, videoView.getEventType());
		videoView.resetState();
		if ( videoView.getSelectState()) {
			this.refreshDateList(server, (long) index);
		}
	}

	@Override
	public void onPlaybackClosed(LiveVideoView videoView, ServerClient serverClient, int index) {
		if ((videoView == null) || (serverClient==null))
			return;
		// Sends a stop command at the view's current position. The microsecond timestamp is
		// divided by 1000000L to give seconds.
		sendPlaybackCommand(serverClient, index,videoView.getAudioState(), (int) (videoView.getCurrentTimestamp() / 1000000L),
				videoView.getTimeOffset() + 86399, false, videoView.getChannelId(),videoView.getPreCodeStream(),videoView.getEventType());
		this.resetThumbnail();
		videoView.setPlayMode(4608);
		this.dirty = true;
		videoView.setRenderReady(true);
		videoView.setPlaybackInfos(new ArrayList<TimeSegment>());
		if (videoView.getSelectState()) {
			if(this.captureController!=null)
				this.captureController.setEnabledAt(2, false);
			if(operationView!=null)
			{
				operationView.setAudioState(0);
			}
			if (this.timeBar != null)
				this.timeBar.setPlaybackTime(new ArrayList<>());
			if (this.calendarPopup != null) {
				// The placeholder "0-0-0" stands for a list with no record dates.
				String[] arr = new String[] { "0-0-0" };
				this.calendarPopup.addEvents(arr);
				bottomOverlay2.addEvents(arr);
			}
			videoView.setCurrentTimestamp(0L);
		}
		if (videoView.getRecordState())
			videoView.stopRecord();
		if (videoView.getAudioState())
			videoView.setAudioState(false);
		if (this.playbackManager != null) {
			this.playbackManager.closeView(videoView);
			// When closing a view turns sync playback from off to on, currentWindow is reset and
			// the unselected channels are reset.
			boolean ac =AppConfig.synPlayback;
			AppConfig.synPlayback =this.playbackManager
					.isSyncPlayback();
			if ((ac==false)&& (AppConfig.synPlayback)) {
				this.currentWindow = -1;
				this.resetUnselectedChannels();
			}
		}
		if (this.bottomPanel != null) {
			this.hideFishEyeView();
		}
	}

	@Override
	public boolean onSwitchChannel(LiveVideoView videoView, int id,boolean paramBoolean) {
		if (videoView == null)
			return false;
		if ((this.backupPanel != null) && (this.backupPanel.isShowing())) {
			return false;
		}
		switch (id) {
		case 1:
			int i = videoView.getPlayerIndex();
			if (i == -1)
				return false;
			DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(
					videoView.getServerAddress(), true);
			if (deviceInfo == null)
				return false;
			int index = deviceInfo.channelCount;
			// Channel numbers run from 1 to channelCount and wrap around at both ends. For
			// example, next after channelCount gives 1, and previous from 1 gives channelCount.
			if (paramBoolean == true) //下一通道
				i = (i == index) ? 1 : (i + 1);
			else if (i == 1)  //第一个
				i = index;
			else
				i--;

			this.openChannel(videoView.getServerAddress(),i,-1,true);
			if (this.channelList != null)
				this.channelList.updateChannelList(true, getSelectChannelIndex());

			if (this.bottomPanel != null) {
				this.hideFishEyeView();
			}
			if (!this.portrait) {
				if ((this.operationView != null)
						&& (this.operationView.getVisibility() == 0))
					this.hideControls();
			}
			break;
		}
		return true;
	}

	private void playCaptureSound()
	{
		// If the first sound resource cannot be loaded, the second is tried. A player in an
		// invalid state is released and rebuilt once.
		if(this.audioPlayer==null){
			this.audioPlayer= MediaPlayer.create(this.getContext(),video.dvc.connect.R.raw.captureaudio);
			if(this.audioPlayer==null)
				this.audioPlayer= MediaPlayer.create(this.getContext(),video.dvc.connect.R.raw.captureaudio1);
			if(this.audioPlayer!=null)
				this.audioPlayer.start();
		}
		else{
			try {
				this.audioPlayer.start();
			}catch (IllegalStateException e){
				e.printStackTrace();
				this.audioPlayer.release();
				this.audioPlayer=null;
				this.audioPlayer= MediaPlayer.create(this.getContext(),video.dvc.connect.R.raw.captureaudio);
				if(this.audioPlayer==null)
					this.audioPlayer= MediaPlayer.create(this.getContext(),video.dvc.connect.R.raw.captureaudio1);
				if(this.audioPlayer!=null)
					this.audioPlayer.start();
			}

		}

	}

	@Override
	public void onCaptureFinished(String path, String soundPath) {
		// The sound is flagged unless the path is the empty string. A null path also sets the
		// flag.
		if ((path == null) || (!path.equals(""))) {
			this.audioPending = true;
		}
		// The sound and message 4868 are sent only once, when the last pending capture finishes.
		// The message carries "path/&&/soundPath" only when both are non-empty.
		this.pendingCount--;
		if ((this.pendingCount == 0) && (this.audioPending == true)){
			this.playCaptureSound();
			this.audioPending = false;
		}
		if (this.pendingCount == 0) {
			Message message = this.handler.obtainMessage();
			message.what = 4868;
			// soundPath is dereferenced without a null check whenever path is non-empty.
			if ((path != null) && (!path.equals("")) && (!soundPath.equals(""))) {
				message.obj = path + "/&&/" + soundPath;
			}
			this.handler.sendMessage(message);
		}
	}

	@Override
	public void onPlayerSelected(final LiveVideoView playbackSurface) {
		if (playbackSurface == null) {
			return;
		}
		if ((this.backupPanel != null) && (this.backupPanel.isShowing()))
			return;
		if (!this.portrait){
			if( (this.eventPopup!=null) && (this.eventPopup.isShowing()))
				return;
			if(this.calendarPopup!=null && this.calendarPopup.isShowing())
				return;
			int count = 1;
			if (this.playbackManager != null)
				count = this.playbackManager.getPlayerCount();
			if ((this.overlayView != null) && (this.overlayView.getVisibility() == 4)) {
				if ((this.channelPanel != null) && (this.channelPanel.getVisibility() == 4)
						&& (this.bottomPanel != null) && (this.bottomPanel.getVisibility() == 4)) {
					this.showControls();
				}
			} else if (count == 1) {
				this.hideAllPanels(false);
				this.hideControls();
			} else {
				this.showControls();
			}
		}else{
			toggleControlBar();
		}
		if (!playbackMode)
			return;
		this.handler.sendEmptyMessage(4868);
		String serverName = playbackSurface.getServerName();
		if ((serverName != null) && (!serverName.equals("")) && (this.channelList != null)) {
			this.channelList.switchChannel(serverName,playbackSurface.getPlayerIndex());
		}
		this.dirty = playbackSurface.isRenderReady();
		updateForPlayer(playbackSurface);
		int time = playbackSurface.getTimeOffset();
		// A view with no day set takes the calendar's selected date, stored in seconds.
		if (time == 0){
			time = (int) (this.calendarPopup.getSelectedDate().getTime() / 1000L);
			playbackSurface.setTimeOffset(time);
		}
		Date date = new Date(time * 1000L);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		if (this.timeBar != null) {
			this.timeBar.setEventType(playbackSurface.getEventType());
			this.timeBar.setPlaybackTime(playbackSurface.getFilteredPlaybackInfos());
			int progressTime = (int) (playbackSurface.getCurrentTimestamp() / 1000000);
			if (progressTime == 0) {
				// With no position, or no filtered recordings, the bar is placed at noon (43200 s)
				// of the view's day.
				progressTime = time + 43200;
			}
			if(playbackSurface.getFilteredPlaybackInfos().size() == 0)
				progressTime = time + 43200;
			this.timeBar.setCurrentDate(date);

			this.timeBar.setStartDate(date);
			// The bar's progress counts seconds from the start date, which is midnight of the
			// view's day.
			progressTime = (int) (progressTime- this.timeBar.getStartDate().getTime()/ 1000L);
			this.timeBar.setProgress(progressTime);
		}
		if (playbackSurface.getTimeOffset() != 0) {
			this.calendarPopup.setDate(date);
			bottomOverlay2.setDate(date);
			refreshDateList(playbackSurface.getServerClient(), (long) playbackSurface.getPlayerIndex());
		}
		if (this.timeText != null) {
			    String dateStr="";
			    if(timeBar!=null)
			    	dateStr = timeBar.formatTime(timeBar.getProgress());
				if (!this.portrait && this.playbackMode) {
					// Assumes the time text has a space in it. If it has none, indexOf returns -1
					// and substring throws.
					dateStr = dateStr.substring(0, dateStr.indexOf(" ")) + separator
							+ dateStr.substring(dateStr.indexOf(" ") + 1);
				}
				this.timeText.setText(dateStr);

		}
	}

	@Override
	public void onPlayerUnselected(final LiveVideoView playbackSurface) {
		if (playbackSurface == null) {
			return;
		}
		if ((this.backupPanel != null) && (this.backupPanel.isShowing()))
			return;
		if (this.captureController != null)
			this.captureController.setEnabledAt(2 , playbackSurface.getRecordState());
		if (playbackSurface.getAudioState()) {
			if(operationView!=null)
				operationView.setAudioState(1);
			audioButton2
					.setBackgroundResource(video.dvc.connect.R.drawable.audio_themecolor);
		} else {
			if(this.portrait)
			   audioButton2
					.setBackgroundResource(video.dvc.connect.R.drawable.audiowhite);
			else
				audioButton2
						.setBackgroundResource(video.dvc.connect.R.drawable.audiogray);
			if(operationView!=null)
				operationView.setAudioState(0);
			if (this.audioChannels != null)
				if (this.audioChannels.size() <= 0) {
					audioButton2
							.setBackgroundResource(video.dvc.connect.R.drawable.audio_disable);
				}
		}
		updateForPlayer(playbackSurface);
		int time = playbackSurface.getTimeOffset();
		if (playbackSurface.getPlayerIndex()==-1)
			time=0;
		if (time == 0){
			time = (int) (this.calendarPopup.getSelectedDate().getTime() / 1000L);
			playbackSurface.setTimeOffset(time);
		}

		Date date = new Date(time * 1000L);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		if (this.timeBar != null) {
			this.timeBar.setPlaybackTime(playbackSurface.getFilteredPlaybackInfos());
			time = (int) (playbackSurface.getCurrentTimestamp() / 1000000);
            if (time == 0) {
				time = playbackSurface.getTimeOffset() + 43200;
			}
			this.timeBar.setCurrentDate(date);

			this.timeBar.setStartDate(date);
			time = (int) (time- this.timeBar.getStartDate().getTime()/ 1000L);
			this.timeBar.setProgress(time);
		}
        if (playbackSurface.getTimeOffset() != 0) {
            this.calendarPopup.setDate(date);
            bottomOverlay2.setDate(date);
            refreshDateList(playbackSurface.getServerClient(), (long) playbackSurface.getPlayerIndex());
        }

		if (this.timeText != null) {
				String dateStr="";
			if(this.timeBar!=null)
			    dateStr= this.timeBar.formatTime(timeBar.getProgress());
			if (!this.portrait && this.playbackMode) {
				dateStr = dateStr.substring(0, dateStr.indexOf(" ")) + separator
						+ dateStr.substring(dateStr.indexOf(" ") + 1);
			}
			this.timeText.setText(dateStr);
		}
	}

	@Override
	public void onPlayTimeUpdate(LiveVideoView playbackSurface, int playbackViewId, long timestamp) {
		if(timestamp == 0)
			return;
		if(!playbackMode){
			dirty = true;
			return;
		}
		if (this.timeBar == null)
			return;
		if (playbackSurface == null) {
			return;
		}
		if (!playbackSurface.getSelectState()) {
			return;
		}
		if(playbackSurface.getPlayerIndex() != playbackViewId){
			return;
		}
		if (playbackSurface.getPlayMode() == 4614) {
			return;
		}
		// The values -256 and -257 are signals, not times. Each is forwarded as its own handler
		// message.
		if(timestamp == -256L){
			handler.sendEmptyMessage(4889);
			return;
		}
		else if(timestamp == -257L){
			handler.sendEmptyMessage(4890);
			return;
		}
		if ((this.dateChanging)) {
			return;
		}
		// Converts the microsecond timestamp to seconds from the bar's start date. For example,
		// 1000000 µs past a midnight start gives 1.
		int data = (int) (timestamp / 1000000 - this.timeBar.getStartDate().getTime()/1000L);
		// While a 5122 or 5121 move with a rewind index above 0 is running, progress updates are
		// ignored.
		if ((playbackSurface.getMoveDirectionType() == 5122)
				&& (playbackSurface.getRewindIndex() > 0)) {
			return;
		}
		if ((playbackSurface.getMoveDirectionType() == 5121)
				&& (playbackSurface.getRewindIndex() > 0)) {
			return;
		}
		playbackSurface.setMoveDirectionType(5120);
		Date date = new Date(timestamp/ 1000L);
		Date d = calendarPopup.getSelectedDate();
		if(d==null)
			return;
		// the playing day differs from the selected day
		if(playbackMode)
		if(!AppConfig.getDateFormat("yyyy-MM-dd").format(date).equals(AppConfig.getDateFormat("yyyy-MM-dd").format(d)))
		  if(playbackSurface.getPlayMode()==4611)
		    if((playbackSurface.getServerClient().getDeviceType()==6)||(playbackSurface.getServerClient().getDeviceType()==9))
			  sendSwitchMessage(playbackSurface);
		selectedOffset = data;
		Message m = handler.obtainMessage();
		m.arg1 = selectedOffset;
		m.what = 4872;
		handler.sendMessage(m);

	}
	private void sendSwitchMessage(LiveVideoView videoView)
	{
		Message m = handler.obtainMessage();
		m.obj = videoView;
		m.what = 4885;
		handler.sendMessage(m);
	}

	
	@Override
	public void openChannel(String addr, int index, int windowIndex, boolean cache) {
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hideControlBar(false);
		}
		
		if (playbackManager == null)
			return;
		
		handler.sendEmptyMessage(4868);

		int playerCount = playbackManager.getPlayerCount();
		
		DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(addr, true);
		
		if(deviceInfo == null)
			return;
		
		int deviceType = deviceInfo.deviceType;
		
		// Product types 6, 9 and 10 skip the capability check. For other types a null client also
		// passes here, but the method returns later when the client is null.
		if (deviceType != 6 &&
			deviceType != 9 &&
			deviceType != 10 &&
			deviceInfo.client != null &&
			!deviceInfo.client.supportsPlayback()) 
		{
			String message = getResources().getString(R.string.Playback_Not_Support_Playback);
			showToast(getContext(), message);
			return;
		}
		
		playbackManager.prepare();
	
		LiveVideoView selectedPlayer;
		// A windowIndex of -1 means the currently selected window is the target.
		if (windowIndex == -1) {
			selectedPlayer = playbackManager.getSelectedPlayer();
		} else {
			selectedPlayer = playbackManager.getPlayer(windowIndex);
		}
		
		if (selectedPlayer == null)
			return;
		
		// A channel already open in any window is refused, so the same stream is never opened
		// twice.
		if (playbackManager.findPlayer(addr, index) != null) {	
			String message = getResources().getString(
					R.string.Serverlist_Same_Channel);
			showToast(this.getContext(), message);
			return;
		}
		
		if (bottomPanel != null)
		{
			hideFishEyeView();
		}

		if (playbackManager.isSingleMode()) {
			playbackManager.setSingleMode(false);
		}

		// In sync mode, the mode this window will use is worked out before the old channel is
		// stopped. A window that was already playing leaves sync when its mode is 4616, 4617 or
		// 4609. An empty window in a multi-window layout copies the first other active window.
		if (AppConfig.synPlayback) {
			if (selectedPlayer.getPlayerIndex() != -1 && selectedPlayer.getPlayMode() != 4615) {
				int prevMode = selectedPlayer.getPlayMode();
				if (prevMode == 4616 || prevMode == 4617 || prevMode == 4609) {
					stopSyncPlayback();
				}
			} else if (playerCount != 1) {
				// take over the mode of the first other playing channel
				int nextMode = 4608;
				for (int i = 0; i < playerCount; i++) {
					LiveVideoView player = playbackManager.getPlayer(i);
					if (player == null)
						continue;
					if (!player.getSelectState() && player.getPlayerIndex() != -1 &&
							player.getPlayMode() != 4615) {
						
						nextMode = player.getPlayMode();
						break;
					}
				}
				selectedPlayer.setPlayMode(nextMode);
			} else {
				selectedPlayer.setPlayMode(4608);
			}
		}
		
		int selectTime = 0;
		
		if (selectedPlayer.getPlayerIndex() != -1 && selectedPlayer.getFilteredPlaybackInfos().size() > 0) {
			// getCurrentTimestamp is in microseconds; dividing by 1,000,000 gives epoch seconds,
			// e.g. 1,700,000,000,000,000 becomes 1,700,000,000. Zero means no position yet, so the
			// start of the day is used instead.
			selectTime = (int) (selectedPlayer.getCurrentTimestamp() / (1000 * 1000));
			if (selectTime == 0) {
				selectTime = selectedPlayer.getTimeOffset();
			}
			
			// Sends a stop for the channel the window was playing. It passes the old serial and
			// stream flag, so this must run before the window is reset and given a new serial.
			sendPlaybackCommand(
					selectedPlayer.getServerClient(),
					selectedPlayer.getPlayerIndex(), 
					selectedPlayer.getAudioState(),
					selectedPlayer.getTimeOffset(), 
					selectedPlayer.getTimeOffset() + 86400 - 1, 
					false, 
					selectedPlayer.getChannelId(),
					selectedPlayer.getPreCodeStream(),
					selectedPlayer.getEventType());

			if (selectedPlayer.getRecordState()) {
				selectedPlayer.toggleRecord();
			}
			if (selectedPlayer.getAudioState()) {
				selectedPlayer.setAudioState(false);
			}
			if (selectedPlayer.getSelectState()) {
				if (operationView != null) {
					operationView.setAudioState(0);
				}
				if (captureController != null) {
					captureController.setEnabledAt(2, false);
				}
				if (timeBar != null) {
					timeBar.setPlaybackTime(new ArrayList<TimeSegment>());
				}
			}
			
		}
		
		int prevEventType = selectedPlayer.getEventType();
		// The return value is discarded, so this call has no effect on the flow below.
		selectedPlayer.getPlayMode();
		// Resetting clears the window's previous channel state, so the getters used for the stop
		// command above would no longer return the old values.
		playbackManager.resetState();
		playbackManager.closeView(selectedPlayer);
		selectedPlayer.setCurrentTimestamp(0);

		resetThumbnail();
		currentWindow = -1;

		if (selectedPlayer.getSelectState()) {
			updateButtonStates2();
		}
		selectedPlayer.showLoading(true);

		audioEnabled = true;

		selectedPlayer.showLoading(true);

		ServerClient client = deviceInfo.client;

		if (client == null)
			return;
		
		// Each request gets a fresh serial. Replies that carry an older serial can then be told
		// apart from the stream just requested.
		int channelNumber = AppConfig.nextChannelId();

		configurePlaybackItem(selectedPlayer, client, index);

		// The preceding "true" is always overwritten. The cache or main stream is used only for a
		// single window with streamMode 1 and mode 1. Product type 10 channels without dual-stream
		// support are forced back to true because they have only one stream.
		boolean usecache = true;
		if (playerCount == 1 && AppConfig.streamMode == 1) {
			usecache = (mode == 1);
		} else {
			usecache = false;
		}
		if (!usecache) {
			if (deviceType == 10
					&& !client.supportsDualStream(index)) {
				usecache = true;
			}
		}

		// This holds the sync flag from before this channel joined. The two branches below compare
		// it with the newly computed syncability.
		boolean wasPlaying = AppConfig.synPlayback;
		AppConfig.synPlayback = playbackManager.isSyncPlayback();

		// Sync has just become possible. Every window is aligned to the latest start time among
		// the players, and the calendar and week strip follow that date. maxStartSeconds is
		// widened to long before multiplying, so 1,700,000,000 s becomes 1,700,000,000,000 ms
		// without int overflow.
		if (!wasPlaying && AppConfig.synPlayback) {
			int maxStartSeconds = playbackManager.getMaxStartTime();
			Date maxSeekDate = new Date(maxStartSeconds * (long) 1000);
			selectedPlayer.setTimeOffset(maxStartSeconds);
			calendarPopup.setDate(maxSeekDate);
			bottomOverlay2.setDate(maxSeekDate);
			resetUnselectedChannels();
		} else if (!AppConfig.synPlayback) {
			selectedPlayer.setPlayMode(4608);
		}

		// A single window always plays in mode 4608. With cache set it resumes from the position
		// saved above, converted back from seconds to microseconds.
		if (playerCount == 1) {
			selectedPlayer.setPlayMode(4608);
			if (cache) {
				selectedPlayer.setCurrentTimestamp(selectTime * (long) 1000000);
			}
		} else if (playerCount == 4 && wasPlaying && AppConfig.synPlayback) {
			selectedPlayer.setEventType(prevEventType);
			if (timeBar != null) {
				timeBar.setEventType(prevEventType);
			}
		}

		selectedPlayer.setChannelId(channelNumber);
		selectedPlayer.setPreCodeStream(usecache);
		selectedPlayer.setRenderReady(true);

		startChannelStream(
				client, 
				deviceType, 
				index, 
				selectedPlayer.getTimeOffset(),
				selectedPlayer.getTimeOffset() + 86400 - 1, 
				channelNumber,
				selectedPlayer.getEventType()
				);
		
		selectedPlayer.startNoDataTimer();

		if (selectedPlayer.getSelectState()) {
			refreshDateList(client, index);
		}
	}

	@Override
	public void playChannels(ArrayList<DeviceInfo> deviceInfos, int type) {
	
		if (playbackManager == null) {
			return;
		}

		if (deviceInfos == null) {
			return;
		}

		// With exactly one device it is checked up front, so the user gets a toast. In the
		// multi-device loop, unsupported devices are skipped silently.
		int playCount = deviceInfos.size();
		
		if(playCount == 1) {
			DeviceInfo tmp = AppConfig.deviceManager.findDevice(deviceInfos.get(0).address, true);
			
			if(tmp == null) {
				String message = getResources().getString(R.string.Playback_Not_Support_Playback);
				showToast(getContext(), message);
				return;
			} else {
				if (tmp.deviceType != 6 &&
					tmp.deviceType != 9 &&
					tmp.deviceType != 10 &&
					tmp.client != null &&
					!tmp.client.supportsPlayback()) 
				{
					String message = getResources().getString(R.string.Playback_Not_Support_Playback);
					showToast(getContext(), message);
					return;
				}
			}
		}
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hideControlBar(true);
		}

		// Existing players are cleared before the layout is switched, so old streams do not keep
		// running in the new windows.
		refreshPlayback();

		if (playCount == 1) {
			playbackManager.setPlayerCount(1, false);
		} else {
			playbackManager.setPlayerCount(4, false);
		}
		
		currentWindow = -1;
		
		// A device at position k goes into window k. Entries beyond the number of windows in the
		// layout get a null player and are skipped.
		for (int k = 0; k < playCount; k++) {
			
			LiveVideoView player = playbackManager.getPlayer(k);
			if (player == null)
				continue;
			
			DeviceInfo deviceInfo = deviceInfos.get(k);
			if (deviceInfo == null) {
				continue;
			}
			
			DeviceInfo tmp = AppConfig.deviceManager.findDevice(deviceInfo.address, true);
			
			if(tmp == null) {
				continue;
			} else {
				// This condition reduces to productType == 7. Only type 7 devices are checked for
				// a client and for playback support here, but a null client is skipped just below
				// for every type.
				if (tmp.deviceType != 6 &&
					tmp.deviceType != 9 &&
					tmp.deviceType != 10 &&
					tmp.deviceType == 7) 	
				{
					if(tmp.client == null) {
						continue;
					} else if(!tmp.client.supportsPlayback()){
						continue;
					}
				}
			}

			ServerClient client = tmp.client;

			if (client == null)
				continue;

			configurePlaybackItem(player, client, deviceInfo.channelIndex);

			int serial = AppConfig.nextChannelId();

			player.setChannelId(serial);
			
			boolean usecache = true;
			if (playCount == 1) {
				if (mode == 1 && AppConfig.streamMode == 1) {
					usecache = true;
				} else {
					usecache = false;
				}
			} else {
				usecache = false;
			}

			if (!usecache) {
				if (client.getDeviceType() == 10
						&& !client.supportsDualStream(deviceInfo.channelIndex)) {
					usecache = true;
				}
			}
			player.setPreCodeStream(usecache);
			player.showLoading(true);
			player.setPlayMode(4608);
			player.setRenderReady(true);
			player.setCurrentTimestamp(0);
			// When a window is reopened on the channel it last played, the previous index is
			// cleared so the window is not treated as a continuation.
			if (player.getPreServerAddr().equals(player.getServerAddress())
					&& player.getPrePlayerIndex() == player.getPlayerIndex()) {
				player.setPrePlayIndex(-1);
			}
			
			startChannelStream(
					client, 
					client.getDeviceType(), 
					deviceInfo.channelIndex,
					player.getTimeOffset(), 
					player.getTimeOffset() + 86400 - 1, 
					serial,
					player.getEventType()
					);
			player.startNoDataTimer();
		}
		if (channelList != null) {
			channelList.updateChannelList(false, getSelectChannelIndex());
		}
		
		LiveVideoView mainActivity = playbackManager.getSelectedPlayer();
		updateForPlayer(mainActivity);
		
		// This is set unconditionally, so multi-channel playback always starts in sync mode.
		AppConfig.synPlayback = true;
		if (bottomPanel != null)
		{
			hideFishEyeView();
		}

	}

	public void setWindowCount(int count) 
	{
		hideFishEyeView();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			hideControlBar(false);
		}

		if (playbackManager == null)
			return;

		if (count == 1) {
			// This assumes a selected player exists. A null selected player throws here.
			playbackManager.switchToWindow(playbackManager.getSelectedPlayer().getVideoWindowIndex());
		} else {
			resetThumbnail();
			if (playbackManager.isSingleMode()) {
				playbackManager.switchToWindow(playbackManager.getSelectedPlayer().getVideoWindowIndex());
			}
			LiveVideoView mainPlayer = playbackManager.getSelectedPlayer();

			// map the selected player's mode onto the mode used for the new layout
			int prevMode = mainPlayer.getPlayMode();
			// Modes 4609 and 4615 fall back to 4608. Mode 4616 maps to 4610 and 4617 maps to 4611.
			// Any other mode is kept.
			if (prevMode != 4609
					&& prevMode != 4615) {
				if (prevMode == 4616) {
					prevMode = 4610;
				} else if (prevMode == 4617) {
					prevMode = 4611;
				}
			} else {
				prevMode = 4608;
			}
			mainPlayer.showLoading(true);
			mainPlayer.setPlayMode(prevMode);
			
			updateForPlayer(mainPlayer);

			ServerClient client = mainPlayer.getServerClient();
			
			int j = mainPlayer.getPlayerIndex();
			if (client != null) {
				int maxCount = client.getChannelCount();

				// Unselected windows are filled with the channels after the selected one on the
				// same device, wrapping from maxCount back to 1. For example, selected channel 3
				// of 4 fills channels 4, 1 and 2. The window count is capped at the device's
				// channel count.
				int k = 0;
				int end = count < maxCount ? count : maxCount;
				while (k < end) {
					LiveVideoView player = playbackManager.getPlayer(k);
					if (!player.getSelectState()) {
						j++;
						if (j > maxCount) {
							j = 1;
						}
						player.setChannelId(AppConfig.nextChannelId());

						configurePlaybackItem(player, client, j);

						player.setPreCodeStream(true);
						player.setPlayMode(prevMode);
						player.showLoading(true);
						player.setEventType(mainPlayer.getEventType());
					}
					k++;
				}
			}
		}
		
		playbackManager.prepare();
		
		playbackManager.setPlayerCount(count, false);
		
		if (count == 1) {
			LiveVideoView lastPlayer = playbackManager.getSelectedPlayer();
			if (lastPlayer != null) {
				if (lastPlayer.getServerClient() != null) {
					if (playbackTask == null) {
						playbackTask = new KeyFrameCache(getContext());
					}
					playbackTask.setListener(PlaybackView2.this);
					playbackTask.setServerClient(lastPlayer.getServerClient());
					playbackTask.setTargetIndex(lastPlayer.getPlayerIndex());
				}
			}
			resetThumbnail();
			requestThumbnail(0, 0);
		}
		
		AppConfig.synPlayback = true;
		if (bottomPanel != null)
		{
			hideFishEyeView();
		}
		
		boolean useCache = false;
		if (count == 1 && mode == 1 && AppConfig.streamMode == 1) {
			useCache = true;
		}
		
		// All 16 possible windows are visited. Windows at or beyond count are stopped and hidden,
		// and windows inside count are switched to the stream that suits the new layout.
		for (int i = 0; i < 16; i++) {
			LiveVideoView player = playbackManager.getPlayer(i);
			if (player == null) {
				continue;
			}
			
			int seekTime = (int) (player.getCurrentTimestamp() / (1000 * 1000));
			if (seekTime == 0) {
				seekTime = player.getTimeOffset();
			}
			
			if (player.getPlayerIndex() == -1) {
				player.setCurrentTimestamp(0);
				continue;
			}

			if (i < count) {
				ServerClient client = player.getServerClient();
				if (client == null) {
					continue;
				}

				// Only windows whose cache flag differs from the target layout restart their
				// stream. A channel without dual stream always stays on the cache stream.
				if (!(player.getPreCodeStream() == useCache)) {
					boolean usecache = true;
					if (!client.supportsDualStream(player.getPlayerIndex())) {
						usecache = true;
					} else {
						usecache = useCache;
					}

					if (player.getSelectState()) {
						int channelType = client.getDeviceType();
						if (channelType == 10) {
							if (player.getFilteredPlaybackInfos().size() > 0) {
								// For the selected type 10 window, the old stream is stopped and a
								// new one is started at the same seek time. A 4610 or 4611 mode
								// then reissues the range request.
								sendPlaybackCommand(
										player.getServerClient(),
										player.getPlayerIndex(),
										player.getAudioState(),
										seekTime,
										player.getTimeOffset() + 86400 - 1, 
										false, 
										player.getChannelId(),
										usecache,
										player.getEventType()
										);

								player.startNoDataTimer();

								player.setAudioState(false);
								
								sendPlaybackCommand(
										player.getServerClient(),
										player.getPlayerIndex(),
										false,
										seekTime,
										player.getTimeOffset() + 86400 - 1,
										true, 
										player.getChannelId(),
										usecache,
										player.getEventType()
										);
								
								int playbackMode = player.getPlayMode();
								if (playbackMode == 4610) {
									sendTimeCommand(
											client, 
											player.getPlayerIndex(), 
											true, 
											9, 
											player.getChannelId(), 
											seekTime,
											player.getTimeOffset());
								} else if (playbackMode == 4611) {
									sendTimeCommand(
											client, 
											player.getPlayerIndex(),
											false, 
											9, 
											player.getChannelId(), 
											seekTime,
											player.getTimeOffset());
								}
							}
						}
					} else {
						if (AppConfig.synPlayback) {
							player.setCurrentTimestamp(seekTime * (long) 1000000);
						}

						player.startNoDataTimer();

						player.setMoveDirectionType(5123);
						
						startChannelStream(
								client, 
								client.getDeviceType(),
								player.getPlayerIndex(), 
								player.getTimeOffset(), 
								player.getTimeOffset() + 86400 - 1, 
								player.getChannelId(),
								player.getEventType()
								);
					}
					player.setPreCodeStream(usecache);
				} else if (player.getAudioState()) {
					ServerClient client1 = player.getServerClient();
					int channelType = client.getDeviceType();
					if (channelType == 6
							|| channelType == 9) {
						
						sendPlaybackCommand(
								client, 
								player.getPlayerIndex(), 
								false,
								seekTime,
								player.getTimeOffset() + 86400 - 1, 
								false, 
								player.getChannelId(),
								player.getPreCodeStream(),
								player.getEventType()
								);
						
						player.setChannelId(AppConfig.nextChannelId());
						
						sendPlaybackCommand(
								client1, 
								player.getPlayerIndex(), 
								false,
								seekTime, 
								player.getTimeOffset() + 86400 - 1, 
								true, 
								player.getChannelId(),
								useCache,
								player.getEventType()
								);
					} else if (channelType == 10 || channelType == 7) {
						client1.setAudio(player.getPlayerIndex(), false, 0, 0);
					}
					player.setAudioState(false);
				}

				if (count == 1) {
					// Hardware decoding is started only in single-window view and when the zoomed
					// height reaches the minimum. It also needs a type 6 or 9 device, or a channel
					// without dual stream.
					if (player.getZoomedHeight() >= PlayerStateListener.HardwareLimit.minHeight) {
						int channelType = client.getDeviceType();
						if (channelType == 6
								|| channelType == 9
								|| !client.supportsDualStream(player.getPlayerIndex())) {
							if (player.getRenderModel() != 0) {
								player.startHardware();
								player.setHardwareDecode(true);
							}
						}
					}
				}

				if (player.getRecordState()) {
					player.toggleRecord();
				}
				if (player.getSelectState()) {
					if (operationView != null) {
						operationView.setAudioState(0);
					}
					if (captureController != null) {
						captureController.setEnabledAt(2, false);
					}
				}
				
				String serverAddr = player.getServerAddress();
				updateRenderModes(serverAddr, false);
			} else {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.address = player.getServerAddress();
				deviceInfo.channelIndex = player.getPlayerIndex();

				
				if (player.getServerClient() != null) {
					
					sendPlaybackCommand(
							player.getServerClient(),
							player.getPlayerIndex(),
							player.getAudioState(),
							seekTime, 
							player.getTimeOffset() + 86400 - 1, 
							false, 
							player.getChannelId(),
							player.getPreCodeStream(),
							player.getEventType());

					if (player.getRecordState()) {
						player.toggleRecord();
					}
					if (player.getAudioState()) {
						player.setAudioState(false);
					}
					if (player.getSelectState()) {
						if (operationView != null) {
							operationView.setAudioState(0);
						}
						if (captureController != null) {
							captureController.setEnabledAt(2, false);
						}
					}
					
					
					// The window's recording segments are cleared. In the lines below it is made
					// invisible and reset, so it starts empty if it is shown again.
					player.setPlaybackInfos(new ArrayList<TimeSegment>());
				}

				player.setCurrentTimestamp(0);
				player.setPreCodeStream(false);
				player.setVisibility(View.INVISIBLE);
				playbackManager.closeView(player);
			}
		}

		LiveVideoView selectPlayer = playbackManager.getSelectedPlayer();

		if (selectPlayer != null) {
			
			
			if (count == 1) {
				eventView.setVisibility(GONE);
				int hwState = selectPlayer.getStreamState();
				if (hwState == 4096) {
					eventView.setVisibility(INVISIBLE);
					if (floatingLabel != null) {
						floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
					}
				} else if (hwState == 4099) {
					if (hardwareIcon != null) {
						hardwareIcon.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
					}
					if (floatingLabel != null) {
						floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
					}
				} else {
					if (hardwareIcon != null) {
						hardwareIcon.setBackgroundResource(selectPlayer.isHardwarePlaying() ? R.drawable.hardware_themecolor_with_shadow
								: R.drawable.hardware_white_with_shadow);
					}
					if (floatingLabel != null) {
						floatingLabel.setBackgroundResource(selectPlayer.isHardwarePlaying() ? R.drawable.hardware_themecolor_with_shadow
								: R.drawable.hardware_gray_with_shadow);
					}
				}
				
				ServerClient tempClient = selectPlayer.getServerClient();

				boolean isAlarm;
				if (tempClient != null) {
					alarmView.setVisibility(VISIBLE);
					int productType = tempClient.getDeviceType();
					isAlarm = productType == 10
							&& selectPlayer.getPlayVideoState() && AppConfig.streamMode != 0
							&& tempClient.supportsDualStream(selectPlayer.getPlayerIndex()) ;
					if (!isAlarm) {
						alarmView.setVisibility(INVISIBLE);
					}
					if (clarityButton != null) {
						clarityButton.setBackgroundResource(productType == 10 &&
								tempClient.supportsDualStream(selectPlayer.getPlayerIndex())?
								R.drawable.clarity_gray:
								R.drawable.clarity_disable);
					}
					if (clarityButton2 != null) {
						clarityButton2.setBackgroundResource(productType == 10 &&
								tempClient.supportsDualStream(selectPlayer.getPlayerIndex())?
								R.drawable.clarity_white_with_shadow:
								R.drawable.clarity_disable);
					}
				} else {
					alarmView.setVisibility(INVISIBLE);
					isAlarm = false;
				}
				
				setRecordingState(isAlarm);
				
				if (timeBar != null) {
					timeBar.setPlaybackTime(selectPlayer.getFilteredPlaybackInfos());

					// The position is converted from microseconds to seconds, then made relative
					// to the time bar's start date, which is in milliseconds and divided by 1000.
					int useTime = (int) (selectPlayer.getCurrentTimestamp() / (1000 * 1000));
					
					if (useTime != 0) {
						int seconds = (int) (useTime - timeBar.getStartDate().getTime() / 1000);
						timeBar.setProgress(seconds);
					}
				}
				
				refreshDateList(selectPlayer.getServerClient(),
						selectPlayer.getPlayerIndex());
				
				updateForPlayer(selectPlayer);	
			} else {
				eventView.setVisibility(INVISIBLE);
				if (floatingLabel != null) {
					floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
				}
				alarmView.setVisibility(INVISIBLE);
				if (clarityButton != null) {
					clarityButton.setBackgroundResource(R.drawable.clarity_disable);
				}
			}
			
			if (channelList != null) {
				channelList.updateChannelList(false, getSelectChannelIndex());
			}
		}
	}

	public int getSelectChannelIndex() {
		if (playbackManager != null) {
			LiveVideoView lastPlayer = playbackManager.getSelectedPlayer();
			if (lastPlayer != null) {
				return lastPlayer.getPlayerIndex();
			}
		}
		return -1;
	}

	@Override
	public int getSelectChannelPosition() {
		
		return getSelectChannelIndex();
	}

	@Override
	public int getMaxWindowCount() {
		if (playbackManager != null) {
			return playbackManager.getPlayerCount();
		}
		return 0;
	}

	
	@Override
	public ArrayList<DeviceInfo> getPlayingChannels(String addr) {
		ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();

		if (playbackManager == null)
			return deviceInfos;

		for (int i = 0; i < playbackManager.getPlayerCount(); i++) {
			LiveVideoView player = null;
			// With one window, the selected player is the one shown, whatever its position.
			if (playbackManager.getPlayerCount() == 1) {
				player = playbackManager.getSelectedPlayer();
			} else {
				player = playbackManager.getPlayer(i);
			}
			if (player == null)
				continue;

			if (player.getPlayerIndex() == -1) {
				continue;
			}
			// An empty address matches every active window.
			if (addr.equals("")) {
				DeviceInfo tmp = new DeviceInfo();
				tmp.address = player.getServerAddress();
				tmp.channelIndex = player.getPlayerIndex();
				deviceInfos.add(tmp);
			} else {
				
				if (player.getServerAddress().equals(addr)) {
					DeviceInfo tmp = new DeviceInfo();
					tmp.address = player.getServerAddress();
					tmp.channelIndex = player.getPlayerIndex();
					deviceInfos.add(tmp);
				}
			}
		}
		return deviceInfos;
	}

	@Override
	public void onDeviceDisconnected(String addr) {

		// This does nothing unless playback mode is on.
		if (!playbackMode)
			return;

		if (playbackManager == null || addr == null)
			return;

		for (int i = 0; i < playbackManager.getPlayerCount(); i++) {
			LiveVideoView player = playbackManager.getPlayer(i);
			if (player == null)
				continue;
			String str = player.getServerAddress();
			if (str == null)
				continue;
			if (str.equals(addr)) {
				ServerClient client = player.getServerClient();
				if (client != null && player.getAudioState()) {
					player.setAudioState(false);
				}
				
				if (player.getRecordState()) {
					player.toggleRecord();
				}
				if (player.getAudioState()) {
					player.setAudioState(false);
				}
				if (player.getSelectState()) {
					if (operationView != null) {
						operationView.setAudioState(0);
					}
					if (captureController != null) {
						captureController.setEnabledAt(2, false);
					}
				}
				
				if (player.snapshotPending) {
					player.snapshotPending = false;
				}

				// Stops the stream at the current position, converted from microseconds to
				// seconds. This is sent before the player's state is reset, because it reads the
				// current serial and stream values.
				sendPlaybackCommand(client, player.getPlayerIndex(),
						false, 
						(int) (player.getCurrentTimestamp() / (1000 * 1000)),
						player.getTimeOffset() + 86400 - 1, 
						false, 
						player.getChannelId(),
						player.getPreCodeStream(),
						player.getEventType());

				player.resetPlayback();
				player.stopHardware();
				player.hideVideo();
				player.cancelNoDataTimer();

				
				player.showOfflineText(true);

				// let the handler finish the disconnect for this player
				Message msg = handler.obtainMessage();
				msg.obj = player;
				msg.what = 4876;
				handler.sendMessage(msg);
			}
		}
	}

    private BaseLayout headerBar;
    private BaseLayout controlLayout;
    private boolean active;
    private boolean overlayShown;

    /**
     * 设备连接后，对该设备的窗口开始播放
     */
    @Override
    public void onDeviceConnected(String ip) {
        if (!active) {
            return;
        }

        if (playbackManager == null || mainActivity == null) {
            return;
        }

        int result = 0;
        DeviceListStore deviceListStore = AppConfig.deviceManager;
        DeviceInfo deviceInfo = deviceListStore.findDevice(ip, true);
        if (deviceInfo == null) {
            return;
        }

        int count = playbackManager.getPlayerCount();
        LiveVideoView livevideoView = playbackManager.getPlayer(0);
        //关联报警画面单通道播放
        if (livevideoView != null) {
            // A single window showing the alarm-linked player on this device is expanded to one
            // window per device channel, capped by clampWindowCount. Each channel's id is recorded
            // in relationVideoChannels before face-match playback starts at startTime.
            if (count == 1 && livevideoView.getServerAddress().equals(ip) && livevideoView.getPlayerID().equals(PushMessageUtils.channelName) && livevideoView.getPlayerIndex() == PushMessageUtils.bufferSize) {
                count = clampWindowCount(deviceInfo.channelCount);
                playbackManager.setPlayerCount(count, false);
                for (int i = 0; i < count; i++) {
                    // Channels here are numbered from 1, so window i maps to device channel i + 1.
                    channelInfoList.relationVideoChannels.add(ChannelId.forChannel(i + 1).getGuid());
                }
                startFaceMatchPlayback(startTime);
            }
        }

        if (livevideoView != null && livevideoView.getFaceMessageInfo() != null) {
            boolean notify = livevideoView.getFaceMessageInfo().pushMsgSubType.equals("FaceMatch") || livevideoView.getFaceMessageInfo().pushMsgSubType.equals("vfd");
            if (notify && mainActivity != null) {
                mainActivity.onFaceMessage(livevideoView.getFaceMessageInfo());
            }
            livevideoView.setFaceMessageInfo(null);
        }

        // Once the device reconnects, every window on this address gets its player index refreshed
        // from the device's channel list by player id. A result of 0 leaves the old index in
        // place.
        for (int i = 0; i < count; i++) {
            LiveVideoView livevideoview = playbackManager.getPlayer(i);

            if (livevideoview.getServerAddress() == null || !livevideoview.getServerAddress().equals(ip)) {
                continue;
            }

            ServerClient serverClient = deviceInfo.client;
            String id = livevideoview.getPlayerID();
            int channel = serverClient.findChannelIndex(ChannelId.fromString(id).getGuid());
            if (channel != 0) {
                livevideoview.setPlayerIndex(channel);
            }
        }
        // The count is read again because the alarm-linkage branch above may have changed the
        // number of windows.
        count = playbackManager.getPlayerCount();

        // In single mode only the selected window is restarted. Otherwise every window bound to
        // this address with a valid index gets a new channel id and its playback restarted.
        if (playbackManager.isSingleMode() || count == 1) {
            LiveVideoView livevideoView_pos0 = playbackManager.getSelectedPlayer();
            if (livevideoView_pos0 == null) {
                return;
            }

            int playerIndex = livevideoView_pos0.getPlayerIndex();
            if (playerIndex < 0 || livevideoView_pos0.getServerAddress() == null || !livevideoView_pos0.getServerAddress().equals(ip)) {
                return;
            }

            livevideoView_pos0.setServerClient(deviceInfo.client);
            // A fresh channel id is taken for each restart, so frames belonging to the previous
            // session's id can be told apart from the new stream.
            int selectId = AppConfig.nextChannelId();

            livevideoView_pos0.setChannelId(selectId);

            if (mode == 0 && AppConfig.splitMode == 1) {
                result = 1;
            }


            if (result == 0 && deviceInfo.client.getDeviceType() == 10) {
                deviceInfo.client.isPlayerOpen(playerIndex);
            }
            // The requested span is the window's time offset plus 86399 seconds, so it covers one
            // day: 86400 seconds minus one, ending at the last second of that day.
            startChannelStream(deviceInfo.client, deviceInfo.deviceType, playerIndex, livevideoView_pos0.getTimeOffset(), livevideoView_pos0.getTimeOffset() + 86399, selectId, livevideoView_pos0.getEventType());
            livevideoView_pos0.startNoDataTimer();
            if (this.channelList != null && livevideoView_pos0.getSelectState()) {
                this.channelList.updateChannelList(false, this.getSelectChannelIndex());
            }
            if (mainActivity != null) {
                mainActivity.onFaceMessage(channelInfoList);
            }
        } else {
            for (int i = 0; i < count; i++) {
                LiveVideoView livevideoView_pos = playbackManager.getPlayer(i);
                if (livevideoView_pos == null) {
                    continue;
                }

                int playerIndex = livevideoView_pos.getPlayerIndex();
                if (playerIndex < 0 || livevideoView_pos.getServerAddress() == null || !livevideoView_pos.getServerAddress().equals(ip)) {
                    continue;
                }

                livevideoView_pos.setServerClient(deviceInfo.client);
                int selectId = AppConfig.nextChannelId();
                livevideoView_pos.setChannelId(selectId);

                // This check only matches when there is one window. It mirrors the single-mode
                // branch so that the split-mode case skips the isPlayerOpen call below.
                if (count == 1 && mode == 0 && AppConfig.splitMode == 1) {
                    result = 1;
                }


                if (result == 0 && deviceInfo.client.getDeviceType() == 10) {
                    deviceInfo.client.isPlayerOpen(playerIndex);
                }

                startChannelStream(deviceInfo.client, deviceInfo.deviceType, playerIndex, livevideoView_pos.getTimeOffset(), livevideoView_pos.getTimeOffset() + 86399, selectId, livevideoView_pos.getEventType());
                livevideoView_pos.startNoDataTimer();
                //判断当前的窗口是否被选定，如果选择了，则更新通道列表
                if (this.channelList != null && livevideoView_pos.getSelectState()) {
                    this.channelList.updateChannelList(false, this.getSelectChannelIndex());
                }
            }
        }


    }

    /**
     * 在窗口分隔线宽度内，则窗口值为无效值
     */
    @Override
    public int getWindowIndexAt(int x, int y) {
        if (playbackManager == null) {
            return -1;
        }

        int[] pos = new int[2];
        // The scan goes over AppConfig.maxWindows rather than getCount(), so getPlayer must
        // tolerate indexes above the current window count. In single mode, only the selected
        // window can be hit.
        for (int i = 0; i < AppConfig.maxWindows; ++i) {
            LiveVideoView player = playbackManager.getPlayer(i);
            //单画面模式
            if (playbackManager.isSingleMode()) {
                if (!player.getSelectState()) {
                    continue;
                }
            }

            if (player != null) {
                player.getLocationOnScreen(pos);
                int left = pos[0];
                int top = pos[1];
                // The comparisons are strict, so a point exactly on a window edge belongs to no
                // window and -1 is returned.
                if ((left < x) && ((left + player.getWidth()) > x) && (top < y) && ((top + player.getHeight()) > y)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public boolean containsPoint(int x, int y) {
        int[] pos = new int[2];
        playbackManager.getLocationOnScreen(pos);
        // The bounds are checked against the origin and the title bar height rather than against
        // pos, so the on-screen location read above does not affect the result.
        return (x > 0) &&
                ((0 + playbackManager.getWidth()) > x) &&
                (titleBarHeight + 0 < y) &&
                ((0 + playbackManager.getHeight()) > y);
    }

    @Override
    public void onClientEvent(ServerClient lpNVDevice, int nEventType) {
        int nChannels = 0;
        String lpszDevice = "";

        if (lpNVDevice != null) {
            nChannels = lpNVDevice.getChannelCount();
            lpszDevice = lpNVDevice.getServerAddress();
        }
        // 连接中断
        if (nEventType == 7) {
            handler.sendEmptyMessage(4875);
        }
        // 报警事件发生
        else if (nEventType >= 4096 && nEventType < (4096 + nChannels)) {
            Message message = handler.obtainMessage();
            message.what = 5380;
            message.arg1 = nEventType - 4096;
            message.obj = lpszDevice;
            handler.sendMessage(message);
        }
        //登录cms命令
        else if (nEventType == 12295) {
            final String curServer = lpszDevice;
            // The state update is posted so that it runs on the handler's thread rather than on
            // the thread delivering the event.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateRenderModes(curServer, false);
                }
            });
        }
        // 告警解除
        else if (nEventType == 12300) {
            Message message = handler.obtainMessage();
            message.what = 5381;
            message.arg1 = 0;
            message.obj = lpszDevice;
            handler.sendMessage(message);
        }
        // 搜索到设备
        else if (nEventType == 12302) {
            Message message = handler.obtainMessage();
            message.what = 5634;
            handler.sendMessage(message);
        }
    }

    /**
     * 录像状态发生改变,启动录像或关闭录像,如果是服务器端录像，则nPlayChannelId大于1000
     */
    @Override
    public void onRecordingChanged(String lpszName, int nPlayChannelId, int nChannelId) {
        if (playbackManager == null) {
            return;
        }

        LiveVideoView livevideoView = null;
        int count = playbackManager.getPlayerCount();
        boolean isSingle = playbackManager.isSingleMode();

        for (int i = 0; i < count; ++i) {
            // In single or one-window mode the same selected view is used on every pass. The
            // return statements below end the loop after the first match.
            if (isSingle || count == 1) {
                livevideoView = playbackManager.getSelectedPlayer();
            } else {
                livevideoView = playbackManager.getPlayer(i);
            }

            if (livevideoView == null) {
                continue;
            }

            /**远程录像*/
            if (nPlayChannelId > 1000) {
                if (playbackTask != null) {
                    long[] period = playbackTask.findMissingSpan(livevideoView.getTimeOffset() + livevideoView.getEarliestPlaybackTime(), livevideoView.getTimeOffset() + livevideoView.getLatestPlaybackTime());
                    if (period != null) {
                        clearThumbnails();
                        playbackTask.clearPending();
                        requestThumbnail((int) period[0], (int) period[1]);
                    }
                }

                return;
            }

            if (!livevideoView.getServerAddress().equals(lpszName)) {
                continue;
            }

            if (livevideoView.getPlayerIndex() != nPlayChannelId) {
                continue;
            }

            ServerClient lpNVDevice = livevideoView.getServerClient();
            if (lpNVDevice == null) {
                continue;
            }

            // A channel id of 0 or less matches any window; a positive id must equal the window's
            // own channel id.
            if ((nChannelId > 0) && (nChannelId != livevideoView.getChannelId())) {
                continue;
            }

            boolean isAudioOn = livevideoView.getAudioState();
            int currentTimeOffset = livevideoView.getTimeOffset();

            if (lpNVDevice.getDeviceType() == 7) {
                livevideoView.clearFrameQueue();
            }

            // Playback is stopped first, the false flag marking a stop. Recording and audio are
            // then turned off so the window's state matches a stopped stream.
            sendPlaybackCommand(lpNVDevice, nPlayChannelId, isAudioOn, currentTimeOffset, currentTimeOffset + 86399, false, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());

            if (livevideoView.getRecordState()) {
                livevideoView.toggleRecord();
            }

            if (livevideoView.getAudioState()) {
                livevideoView.setAudioState(false);
            }

            if (livevideoView.getSelectState()) {
                handler.sendEmptyMessage(4884);
            }

            Message msg = handler.obtainMessage();
            msg.obj = livevideoView;
            msg.what = 4885;
            handler.sendMessage(msg);

            return;
        }
    }

    /**
     * 接收到录像文件信息列表
     */
    @Override
    public void onDataReceived(ServerClient lpNVDevice, byte[] lpBuffer, int nStartIndex, int nPackets) {
        if (lpNVDevice == null || lpBuffer == null) {
            return;
        }

        try {
            if (lpNVDevice.getDeviceType() == 6 || lpNVDevice.getDeviceType() == 9) {
                ArrayList<PacketEntry> indx5s = new ArrayList<PacketEntry>();
                int nIndex = 0;

                // Each record is read at nStartIndex and the offset advances by one fixed record
                // size. nPackets must not exceed what lpBuffer holds, or parsing throws and the
                // catch below drops the whole batch.
                for (int i = 0; i < nPackets; ++i) {
                    PacketEntry indx5 = PacketEntry.fromBytes(lpBuffer, nStartIndex);
                    // For these device types the channel comes from the last record's zero-based
                    // index plus one.
                    nIndex = indx5.channelIndex + 1;
                    indx5s.add(indx5);
                    nStartIndex += PacketEntry.getSize();
                }

                // An empty list means the device has no recordings. Its entry is taken out of the
                // pending channel list and the removed position is reported to the handler.
                if (indx5s.size() == 0) {
                    int pos = takePendingIndex(lpNVDevice.getServerAddress());
                    if (pos == -1) {
                        return;
                    }

                    DeviceInfo deviceInfo = AppConfig.deviceManager.findDeviceByConnection(lpNVDevice);
                    if (deviceInfo == null) {
                        return;
                    }

                    Message message = handler.obtainMessage();
                    message.what = 4867;
                    message.obj = deviceInfo.deviceName;
                    message.arg1 = pos;
                    handler.sendMessage(message);
                } else {
                    removePendingItem(lpNVDevice.getServerAddress(), nIndex);
                    showRecordSegments(lpNVDevice, indx5s);
                }
            }
            else if (lpNVDevice.getDeviceType() == 10) {
                ArrayList<IndexHeader> indx5s = new ArrayList<IndexHeader>();
                int nIndex = 0;

                for (int i = 0; i < nPackets; ++i) {
                    IndexHeader indx5 = IndexHeader.fromBytes(lpBuffer, nStartIndex);
                    // For device type 10 the channel is looked up once, from the first record's
                    // channel field, and used for the whole batch.
                    if (nIndex == 0) {
                        nIndex = lpNVDevice.findChannelIndex(indx5.channel);
                    }
                    indx5s.add(indx5);
                    nStartIndex += IndexHeader.getSize();
                }

                if (indx5s.size() == 0) {
                    int pos = takePendingIndex(lpNVDevice.getServerAddress());
                    if (pos == -1) {
                        return;
                    }

                    DeviceInfo deviceInfo = AppConfig.deviceManager.findDeviceByConnection(lpNVDevice);
                    if (deviceInfo == null) {
                        return;
                    }

                    resetThumbnail();
                    Message message = handler.obtainMessage();
                    message.what = 4867;
                    message.obj = deviceInfo.deviceName;
                    message.arg1 = pos;
                    handler.sendMessage(message);
                } else {
                    // Segments are only applied when the device was still waiting in the channel
                    // list.
                    if (removePendingItem(lpNVDevice.getServerAddress(), nIndex)) {
                        applyPlaybackSegments(lpNVDevice, indx5s);
                    }
                }
            }
            else if (lpNVDevice.getDeviceType() == 7) {
                ArrayList<PacketEntry> indx5s = new ArrayList<PacketEntry>();
                int nIndex = 0;

                for (int i = 0; i < nPackets; ++i) {
                    PacketEntry indx5 = PacketEntry.fromBytes(lpBuffer, nStartIndex);
                    nIndex = indx5.channelIndex + 1;
                    indx5s.add(indx5);
                    nStartIndex += PacketEntry.getSize();
                }

                if (indx5s.size() == 0) {
                    int pos = takePendingIndex(lpNVDevice.getServerAddress());
                    if (pos == -1) {
                        return;
                    }

                    DeviceInfo deviceInfo = AppConfig.deviceManager.findDeviceByConnection(lpNVDevice);
                    if (deviceInfo == null) {
                        return;
                    }

                    Message message = handler.obtainMessage();
                    message.what = 4867;
                    message.obj = deviceInfo.deviceName;
                    message.arg1 = pos;
                    handler.sendMessage(message);
                } else {
                    removePendingItem(lpNVDevice.getServerAddress(), nIndex);
                    applySegments(lpNVDevice, indx5s);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDeviceData(String pSerialNumber, int tagsLen, String TagsXml, byte[] pBinData, int binDataSize) {
        /**获取通道报警信息*/
        if (tagsLen == 4141) {
            try {
                alarms = AlarmOutItem.parseItems(new String(pBinData, "UTF-8"));
                // The list is walked backward so that removing offline entries does not skip the
                // element that shifts into the removed slot.
                for (int i = alarms.size() - 1; i >= 0; --i) {
                    if (alarms.get(i).onlineStatus == false) {
                        alarms.remove(i);
                    }
                }
                handler.sendEmptyMessage(5378);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void turnChannelPage(boolean isEnabled) {
        if (channelList == null || playbackManager == null) {
            return;
        }

        LiveVideoView livevideoView = playbackManager.getSelectedPlayer();
        if (livevideoView == null) {
            return;
        }

        DeviceInfo deviceInfo = channelList.getCurChooseDevice();
        if (deviceInfo == null) {
            return;
        }

        //当前设备，是否与列表中的设备相同
        boolean isSame = false;
        // With one window, or when every window shows a single device, the selected device counts
        // as the same device. Otherwise all windows are stopped and refilled from the chosen
        // device.
        if (playbackManager.getPlayerCount() == 1) {
            isSame = true;
        } else {
            ArrayList<DeviceInfo> deviceInfoList = playbackManager.getPlayerDevice();
            if (deviceInfoList != null && deviceInfoList.size() == 1) {
                isSame = true;
            }

            if (isSame == false) {
                applyPlaybackSeek(true, deviceInfo, isEnabled);
                return;
            }
        }


        if (deviceInfo.address.equals(livevideoView.getServerAddress()) && isSame) {
            applyPlaybackSeek(false, deviceInfo, isEnabled);
        } else {
            applyPlaybackSeek(true, deviceInfo, isEnabled);
        }

    }

    private void applyPlaybackSeek(boolean bStopVideoAndAudio, DeviceInfo deviceInfo, boolean isPlayNext) {
        if (deviceInfo == null || playbackManager == null) {
            return;
        }
        // Only device types 6 and 10 support this channel sweep; other types leave the windows as
        // they are.
        if (deviceInfo.deviceType != 6 &&
                deviceInfo.deviceType != 10) {
            return;
        }
        int seek = isPlayNext ? playbackManager.getMaxWindowCount() : playbackManager.getMinWindowCount();
        int startTime = 0;

        /**执行断开所有连接，保存当前的时间值*/
        int count = playbackManager.getPlayerCount();
        // First pass: stop every active window and remember the selected window's playback time,
        // in seconds, as the restart point.
        for (int i = 0; i < count; i++) {
            LiveVideoView livevideoview = playbackManager.getPlayer(i);
            if (count == 1) {
                livevideoview = playbackManager.getSelectedPlayer();//单画面模式或者只有一个画面保存时间
            }

            if (livevideoview == null) {
                continue;
            }

            int channelIndex = livevideoview.getPlayerIndex();
            ServerClient client = livevideoview.getServerClient();
            // A window with no channel or no connection is only marked selected and is not
            // stopped.
            if (channelIndex == -1 || client == null) {
                playbackManager.setPlayerSelected(livevideoview);
                continue;
            }

            if (livevideoview.getRecordState()) {
                livevideoview.toggleRecord();
            }

            if (livevideoview.getAudioState()) {
                livevideoview.setAudioState(false);
            }

            if (livevideoview.getSelectState()) {
                if (operationView != null) {
                    operationView.setAudioState(0);
                }
                if (captureController != null) {
                    captureController.setEnabledAt(2, false);
                }
            }

            // getCurrentTimestamp is divided by 1,000,000 to get seconds, so a timestamp of
            // 1,700,000,000,000,000 becomes 1,700,000,000. The cast to int keeps second values
            // below about 2.1 billion.
            int curTime = (int) (livevideoview.getCurrentTimestamp() / 1000000);
            if (livevideoview.getSelectState()) {
                startTime = curTime;
            }

            sendPlaybackCommand(client, channelIndex, livevideoview.getAudioState(), livevideoview.getTimeOffset(), livevideoview.getTimeOffset() + 86399, false, livevideoview.getChannelId(), livevideoview.getPreCodeStream(), livevideoview.getEventType());
            playbackManager.setPlayerSelected(livevideoview);
        }

        //如果当前时间为0,则设置成日期控件的时间
        if (startTime == 0 && calendarPopup != null) {
            startTime = (int) (calendarPopup.getSelectedDate().getTime() / 1000);
        }

        updateButtonStates2();

        int channelCount = deviceInfo.channelCount;

        // When the device differs from the one on screen, the sweep restarts from channel 0 going
        // forward, so the first window gets channel 1.
        if (bStopVideoAndAudio == true) {
            seek = 0;
            isPlayNext = true;
        }
        // At most as many windows as the device has channels are filled. With 4 windows and a
        // 2-channel device, nChannels is 2.
        int nChannels = (channelCount >= count) ? count : channelCount;
        int channelIndex = seek;

        // 只在取到窗口时才移到下一个窗口
        int playerPos = 0;
        int i = 0;
        // playerPos only advances after a window is filled. A null window still uses up one of the
        // nChannels iterations without taking a channel.
        for (; i < nChannels; i++) {
            LiveVideoView livevideoview = playbackManager.getPlayer(playerPos);
            if (count == 1) {
                livevideoview = playbackManager.getSelectedPlayer();
            }

            if (livevideoview == null) {
                continue;
            }

            // The channel number steps forward or backward and wraps within 1..channelCount. With
            // 8 channels, stepping forward from 8 gives 1, and stepping back from 1 gives 8.
            channelIndex = isPlayNext ? (++channelIndex) : (--channelIndex);
            if (channelIndex > channelCount) {
                channelIndex = 1;
            } else if (channelIndex <= 0) {
                channelIndex = channelCount;
            }

            /**切换设备时，关闭所有通道录像，启动新的通道录像*/
            livevideoview.setLiveMode(true);
            lastEventType = 4608;
            livevideoview.setPlayMode(lastEventType);

            audioEnabled = true;
            livevideoview.setLiveMode(true);
            ServerClient lpNVDevice = deviceInfo.client;
            configurePlaybackItem(livevideoview, lpNVDevice, channelIndex);
            int hashid = AppConfig.nextChannelId();
            livevideoview.setChannelId(hashid);

            boolean isPreCodeStream = false;
            if (nChannels == 1 && mode == 1 && AppConfig.splitMode == 1) {
                isPreCodeStream = true;
            }

            livevideoview.setPreCodeStream(isPreCodeStream);

            int deviceType = 0;
            if (lpNVDevice != null) {
                deviceType = lpNVDevice.getDeviceType();
            }

            startChannelStream(lpNVDevice, deviceType, channelIndex, startTime, startTime + 86399, hashid, livevideoview.getEventType());
            livevideoview.startNoDataTimer();
            playerPos++;
        }

        if (channelList != null) {
            channelList.updateChannelList(false, getSelectChannelIndex());
        }
    }

    @Override
    public void bringViewsToFront() {
        // The overlay is created lazily the first time views are raised.
        if (!overlayShown) {
            initOverlay();
        }
        // Every child except the player grid is raised, so the grid stays underneath. The control
        // layout is raised only while the calendar is hidden, and the header bar is raised last so
        // it stays on top.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View childAt = rootLayout.getChildAt(i);
            if (childAt != playbackManager) {
                if (childAt == overlayView) {
                    if (overlayShown) {
                        childAt.bringToFront();
                    }
                } else if (childAt == controlLayout) {
                    if (calendarView.getVisibility() == View.INVISIBLE) {
                        childAt.bringToFront();
                    }
                } else {
                    childAt.bringToFront();
                }
            }
        }
        if (headerBar != null) {
            headerBar.bringToFront();
        }
    }

    public void refreshSelectedChannel() {
        if (channelList != null) {
            channelList.updateChannelList(false, getSelectChannelIndex());
        }
        if (playbackManager != null) {
            updateForPlayer(playbackManager.getSelectedPlayer());
        }
    }

    public void onDeviceNameChanged(String address, String name) {
        if (address == null || playbackManager == null) {
            return;
        }
        for (int i = 0; i < playbackManager.getPlayerCount(); i++) {
            LiveVideoView livevideoView = playbackManager.getPlayer(i);
            if (livevideoView.getServerAddress().equals(address)) {
                livevideoView.setServerName(name);
            }
        }
    }

    @Override
    public void onPlayerClicked(LiveVideoView livevideoView) {
        if (playbackManager == null) {
            return;
        }
        if (backupPanel != null && backupPanel.isShowing()) {
            return;
        }

        int count = playbackManager.getPlayerCount();
        if (count == 1) {
            if (livevideoView != null && livevideoView.getServerClient() != null) {
                // The key-frame cache is created once and pointed at the clicked window's device
                // and channel. Thumbnails are only requested in single-window layout.
                if (playbackTask == null) {
                    playbackTask = new KeyFrameCache(getContext());
                }
                playbackTask.setListener(this);
                playbackTask.setServerClient(livevideoView.getServerClient());
                playbackTask.setTargetIndex(livevideoView.getPlayerIndex());
            }
            resetThumbnail();
            requestThumbnail(0, 0);
        } else {
            resetThumbnail();
        }

        boolean isPreCodeStream;
        // The pre-coded stream is used only with one window, split mode 1 and mode 1.
        if (count == 1 && AppConfig.splitMode == 1) {
            isPreCodeStream = mode == 1;
        } else {
            isPreCodeStream = false;
        }

        if (livevideoView == null) {
            return;
        }
        playbackManager.getSelectedPlayer();

        ServerClient lpNVDevice = livevideoView.getServerClient();
        if (lpNVDevice == null) {
            return;
        }

        int channelIndex = livevideoView.getPlayerIndex();
        if (channelIndex == -1) {
            return;
        }

        // 码流类型改变时，重新打开回放
        boolean oldPreCodeStream = livevideoView.getPreCodeStream();
        // On a type-10 device with an open player, a stream-type change stops the old stream and
        // reopens it at the current position. A timestamp of 0 falls back to the window's time
        // offset. Play mode 4610 or 4611 is then reapplied.
        if (oldPreCodeStream != isPreCodeStream && lpNVDevice.getDeviceType() == 10 && lpNVDevice.isPlayerOpen(channelIndex)) {
            int curTime = (int) (livevideoView.getCurrentTimestamp() / 1000000L);
            if (curTime == 0) {
                curTime = livevideoView.getTimeOffset();
            }
            ServerClient oldClient = livevideoView.getServerClient();
            boolean isAudioOn = livevideoView.getAudioState();
            int channelId = livevideoView.getChannelId();
            int eventType = livevideoView.getEventType();
            int endTime = curTime + 86399;
            sendPlaybackCommand(oldClient, channelIndex, isAudioOn, curTime, endTime, false, channelId, oldPreCodeStream, eventType);
            sendPlaybackCommand(livevideoView.getServerClient(), channelIndex, livevideoView.getAudioState(), curTime, endTime, true, livevideoView.getChannelId(), isPreCodeStream, livevideoView.getEventType());
            livevideoView.startNoDataTimer();
            int playMode = livevideoView.getPlayMode();
            if (playMode == 4610) {
                sendTimeCommand(lpNVDevice, channelIndex, true, 9, livevideoView.getChannelId(), curTime, curTime);
            } else if (playMode == 4611) {
                sendTimeCommand(lpNVDevice, channelIndex, false, 9, livevideoView.getChannelId(), curTime, curTime);
            }
            livevideoView.setPreCodeStream(isPreCodeStream);
        }

        // Hardware decoding is started only for a single window at high quality with a non-zero
        // render model, and only on device type 6 or 9 or when no player is open for the channel.
        if (count == 1 && livevideoView.getVideoHeight() >= PlayerStateListener.HardwareLimit.minHeight
                && (lpNVDevice.getDeviceType() == 6 || lpNVDevice.getDeviceType() == 9 || !lpNVDevice.isPlayerOpen(livevideoView.getPlayerIndex()))
                && livevideoView.getRenderModel() != 0) {
            livevideoView.startHardware();
            livevideoView.setHardwareDecode(true);
        }

        if (channelList != null) {
            channelList.updateChannelList(false, getSelectChannelIndex());
        }
        updateRenderModes(livevideoView.getServerAddress(), true);
        updateForPlayer(livevideoView);
    }

    public void onShow() {

        if (eventPanel != null && eventPanel.getVisibility() == View.VISIBLE) {
            eventPanel.onResume();
        }

        playbackManager.setVisibleFlag(true);
    }

    private void pausePlayback() {
        if (playbackManager == null) {
            return;
        }

        // While inactive, the pause is only remembered in paused and no commands are sent.
        if (!active) {
            paused = true;
            return;
        }

        LiveVideoView livevideoView = null;
        int count = playbackManager.getPlayerCount();
        boolean isSingle = playbackManager.isSingleMode();
        for (int i = 0; i < count; i++) {
            if (isSingle || count == 1) {
                livevideoView = playbackManager.getSelectedPlayer();
            } else {
                livevideoView = playbackManager.getPlayer(i);
            }

            if (livevideoView == null) {
                continue;
            }

            /**获取通道号，如果通道号是-1，说明通道没有启用，此时不管它*/
            int channelIndex = livevideoView.getPlayerIndex();
            if (channelIndex == -1) {
                continue;
            }

            if (livevideoView.getSelectState()) {
                if (captureController != null) {
                    captureController.setEnabledAt(2, false);
                }
                if (livevideoView.getAudioState()) {
                    if (operationView != null) {
                        operationView.setAudioState(0);
                    }
                }
            }

            if (livevideoView.getRecordState()) {
                livevideoView.toggleRecord();
            }

            ServerClient lpNVDevice = livevideoView.getServerClient();

            boolean isAudioEnabled = livevideoView.getAudioState();
            // The stop command starts from the current position in seconds and ends at the last
            // second of the window's day.
            sendPlaybackCommand(lpNVDevice, channelIndex, isAudioEnabled, (int) (livevideoView.getCurrentTimestamp() / 1000000), livevideoView.getTimeOffset() + 86399, false, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());

            if (isAudioEnabled && lpNVDevice != null) {
                if (lpNVDevice.getDeviceType() == 10 || lpNVDevice.getDeviceType() == 7) {
                    lpNVDevice.sendCommand(livevideoView.getPlayerIndex(), false, 0, 0);
                }

                if (lpNVDevice.getDeviceType() == 7) {
                    livevideoView.clearFrameQueue();
                }
            }

            livevideoView.setAudioState(false);

        }
    }

    private void resumePlayback() {
        if (playbackManager == null) {
            return;
        }
        // While inactive, resuming only clears the paused flag.
        if (!active) {
            paused = false;
            return;
        }

        LiveVideoView livevideoView = null;
        int count = playbackManager.getPlayerCount();
        boolean isSingle = playbackManager.isSingleMode();
        for (int i = 0; i < count; i++) {
            if (isSingle || count == 1) {
                livevideoView = playbackManager.getSelectedPlayer();
            } else {
                livevideoView = playbackManager.getPlayer(i);
            }

            if (livevideoView == null) {
                continue;
            }

            /**获取通道号，如果通道号是-1，说明通道没有启用，此时不管它*/
            int channelIndex = livevideoView.getPlayerIndex();
            if (channelIndex == -1) {
                continue;
            }

            ServerClient lpNVDevice = livevideoView.getServerClient();
            if (lpNVDevice == null) {
                continue;
            }

            /**硬解码*/
            if (livevideoView.isHardwarePlaying()) {
                livevideoView.startHardware();
            }

            int curTime = (int) (livevideoView.getCurrentTimestamp() / 1000000);
            int initTime = (int) livevideoView.getTimeOffset();
            boolean audioEnabled = livevideoView.getAudioState();

            // A current timestamp of 0 means nothing has played yet, so playback resumes from the
            // window's time offset.
            if (curTime == 0) {
                curTime = initTime;
            }

            lastEventType = livevideoView.getPlayMode();
            // Play mode 4610 resumes forward over the rest of the day.
            if (lastEventType == 4610) {
                sendPlaybackCommand(lpNVDevice, channelIndex, audioEnabled, curTime, initTime + 86399, true, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());
                sendTimeCommand(lpNVDevice, channelIndex, true, 9, livevideoView.getChannelId(), curTime, initTime + 86399);
            }
            //倒放
            else if (lastEventType == 4611) {
                // Type 10 devices play reverse over the span from the day start to the current
                // position. Other devices get the forward span instead.
                if (lpNVDevice.getDeviceType() == 10) {
                    sendPlaybackCommand(lpNVDevice, channelIndex, audioEnabled, initTime, curTime, true, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());
                } else {
                    sendPlaybackCommand(lpNVDevice, channelIndex, audioEnabled, curTime, initTime + 86399, true, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());
                }
                sendTimeCommand(lpNVDevice, channelIndex, false, 9, livevideoView.getChannelId(), curTime, initTime + 86399);
            } else {
                sendPlaybackCommand(lpNVDevice, channelIndex, audioEnabled, curTime, initTime + 86399, true, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());
            }

            /**开启定时器*/
            livevideoView.startNoDataTimer();
        }
    }

	private BrightAudioHelper.PlaybackListener brightAudioCallback;
	private boolean remoteMode;
	private TimerTask timeoutTask;
	private TextView remoteHardwareIcon;
	private PopupWindow clarityPopup;
	private int clarityIndex;

	public void onHide() {
		// Every player is suspended and paused before popups are dismissed and the manager is
		// released. Open backup views are closed through onBackPressed so that its usual back
		// handling runs.
		if(playbackManager != null)
			playbackManager.suspend();
		pausePlayback();

		if(clarityPopup != null && clarityPopup.isShowing())
			clarityPopup.dismiss();
		if(playbackManager != null)
			playbackManager.release();
		if(controlsHelper != null && controlsHelper.isShowing())
			controlsHelper.dismiss();
		if(backupMenu != null && backupMenu.isShowing())
			onBackPressed();
		if(backupPanel!=null&&backupPanel.isShowing()){
			onBackPressed();
		}
		// The alarm-out host is cleared, with an empty item list, before its popup is dismissed.
		if(bottomPopup !=null && bottomPopup.isShowing()){
			if(host != null){
				host.setShown(false);
				host.updateItems(new ArrayList<AlarmOutItem>());
			}
			bottomPopup.dismiss();
		}
	}

    public void onRecordFileSelected(String startTime, String recordType) {
    	// A null or empty start time is ignored before any playback state is changed.
    	if(startTime == null || startTime.equals("")){
    		return;
    	}
    	if(operationView != null)
    		operationView.setAudioState(0);
    	if(captureController != null)
			captureController.setEnabledAt(2, false);
    	// Audio is turned off and playback is paused and cleared before the file manager opens. In
    	// playback mode the file manager is started from hostView; otherwise it is started from
    	// the current activity.
    	initialized = true;
    	playbackManager.applyAudio(false);
    	pausePlayback();
    	playbackManager.restoreState();
    	playbackManager.clearSession();
		if(playbackMode)
			FileManagerActivity.start(mainActivity, 2);
		else
			FileManagerActivity.start((Activity) getContext(), 2);
    }

    public void onListEmpty() {
    	// This resumes what onRecordFileSelected paused once the record list comes back empty.
    	playbackManager.resumeAll();
    	resumePlayback();
		mainActivity.finishPending = true;
	}

	@Override
	public void onVisibilityChanged(int oldState, boolean landscape) {
    	super.onVisibilityChanged(oldState, landscape);
    	if(mainActivity != null){
    		if(instantView == null || instantView.getVisibility() != View.VISIBLE)
    			mainActivity.hideControls();
    		else
    			mainActivity.showControls();
    	}

		resumePlayback();

		// The hardware decoder is restarted only when exactly one player is shown. In stream state
		// 0x1001 the current decoder is released first and then restarted. In state 0x1002 it is
		// restarted directly.
		if(playbackManager != null && playbackManager.getPlayerCount() == 1){
    		LiveVideoView player = playbackManager.getSelectedPlayer();
    		if(player != null){
    			if(player.getStreamState() == 0x1002)
    				player.startHardware();
    			else if(player.getStreamState() == 0x1001){
    				player.releaseDecoderNow();
    				player.startHardware();
    			}
    		}
    	}
	}

	public void bringOverlaysToFront() {
		if(overlayView != null)
			overlayView.bringToFront();
		if(bottomOverlay != null)
			bottomOverlay.bringToFront();
	}

	public void onActivated() {
		cancelAutoHide();
		if(!remoteMode){
			layoutViews(false);
		}
		if(calendarPopup != null && calendarPopup.isShowing())
			dismissCalendar();
	}

    private void refreshDateList(ServerClient sc, long currentTime) {
    	if(calendarPopup != null){
    		// The calendars are cleared first, so a null client, or a null list from the server,
    		// leaves them empty rather than showing dates from the previous server.
    		String[] dateArray = new String[0];
    		calendarPopup.addEvents(dateArray);
    		bottomOverlay2.addEvents(dateArray);
    	}
    	if(sc == null)
    		return ;
    	// The current time is cast to int before it is passed, so it must fit in 32 bits.
    	ArrayList<RecordDate> list = sc.getRecordDays((int)currentTime);
		if(list == null)
			return;
		int size = list.size();
		// A null entry in the list leaves a null slot in the array, because the loop skips it
		// without compacting. Dates are built without zero padding, for example 2024-3-5.
		String[] dateArray = new String[size];
		for(int i=0;i < size;i++){
			RecordDate info = list.get(i);
			if(info == null)
				continue;
			dateArray[i] = info.year + "-" + info.month  + "-" + info.day;
		}
		if(calendarPopup != null){
			calendarPopup.addEvents(dateArray);
			Log.d("DefaultWeekView", "DefaultWeekView dateArray111  "+dateArray.toString());
			bottomOverlay2.addEvents(dateArray);
			Log.d("DefaultWeekView", "DefaultWeekView dateArray222  "+dateArray.toString());
		}
		if(backupPanel != null)
			backupPanel.setRecordDays(dateArray);
    }

	/**
	 * Returns true only when the guide overlays were created. It returns false when instant
	 * playback is disabled, when running on a tablet, or when the Instant_Playback preference
	 * already reads true.
	 */
	private boolean showInstantPlaybackGuide() {
		if (AppConfig.instantPlaybackDisabled) {
			return false;
		}
		if (AppConfig.isTablet) {
			return false;
		}
		// The preferences file name is the app name plus AppConfig.prefsSuffix. The mark methods
		// below write to the same file.
		if (getContext().getSharedPreferences(getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0)
				.getString("Instant_Playback", "").equals("true")) {
			return false;
		}
		if(mainActivity != null)
			mainActivity.showControls();
		// The layout values are scaled from 1136-wide and 640-high reference designs. For example,
		// with a widthScale of 1136 the value of leftY equals GuideDimens.textHeight.
		int leftX = screenWidth / 2;
		int leftY = Dimens.textHeight * AppConfig.screenHeight / 1136;
		int bgWidth = (screenWidth * 2) / 5;
		int bgHeight = Dimens.boxHeight * AppConfig.screenHeight / 1136;
		int iconSize = Dimens.marginUnit * AppConfig.screenWidth / 640;

		instantView = addLayout(getContext(),rootLayout,screenWidth, screenHeight,0,0);
		instantView.setBackgroundResource(video.dvc.connect.R.drawable.instant_listener_playback);
		// This empty click handler consumes taps so they do not reach the views under the overlay.
		instantView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		remoteView = addLayout(getContext(),rootLayout,screenWidth, screenHeight,0,0);
		remoteView.setBackgroundResource(video.dvc.connect.R.drawable.instant_listener_playback1);
		remoteView.setVisibility(View.INVISIBLE);
		remoteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		//步骤一
		TextView tipOne = addTextView(
				getContext(),
				instantView,
				"",
				(int)(screenWidth * 0.75),
				leftY,
				iconSize * 4,
				screenHeight - (int)(titleBarHeight * 4.6),
				1);
		tipOne.setTextSize(AppConfig.textSizeSmall);
		tipOne.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_Select_Date));
		tipOne.setGravity(Gravity.CENTER);
		//步骤二
		TextView tipTwo = addTextView(
				getContext(),
				instantView,
				"",
				(int)(screenWidth * 0.42),
				(int)(leftY * 1.5),
				iconSize,
				screenHeight - (int)(titleBarHeight * 1.8),
				1);

		tipTwo.setTextSize(AppConfig.textSizeSmall);
		tipTwo.setText(getResources().getString(video.dvc.connect.R.string.Remote_Playback_Select_Record_Type_Btn));
		tipTwo.setGravity(Gravity.END | Gravity.BOTTOM);

		Button okBtn = addButton(
				getContext(),
				instantView,
				getResources().getString(video.dvc.connect.R.string.Instant_Konw),
				bgWidth,
				leftY,
				(screenWidth - bgWidth) / 2,
				screenHeight / 4,
				1);
		okBtn.setGravity(Gravity.CENTER);
		okBtn.setTextColor(Color.WHITE);
		okBtn.setTextSize(AppConfig.textSizeLarge);
		okBtn.setBackgroundResource(video.dvc.connect.R.drawable.background_whitecolorbox_click);
		// The first step hides the instant overlay and shows the second, remote overlay. Playback
		// starts only after the second step is confirmed.
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(instantView != null)
					instantView.setVisibility(View.INVISIBLE);
				if(remoteView != null)
					remoteView.setVisibility(View.VISIBLE);
			}
		});
		// The three hint labels below split the width, after iconSize is removed, into thirds,
		// with offsets of 0, 1 and 2 times that width.
		int timebarWidth = (screenWidth - iconSize) / 3;
		TextView tipFour = addTextView(
				getContext(),
				remoteView,
				"",
				timebarWidth,
				leftY * 3,
				iconSize / 2,
				screenHeight - (int)(titleBarHeight * 8.7),
				1);
		tipFour.setTextSize(AppConfig.textSizeSmall);
		tipFour.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_Has_Record_Day));
		tipFour.setGravity(Gravity.BOTTOM);
		TextView tipFive = addTextView(
				getContext(),
				remoteView,
				"",
				timebarWidth,
				leftY * 3,
				iconSize / 2 + timebarWidth,
				screenHeight - (int)(titleBarHeight * 8.2),
				1);
		tipFive.setTextSize(AppConfig.textSizeSmall);
		tipFive.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_None_Record_Day));
		tipFive.setGravity(Gravity.BOTTOM);

		TextView tipSix = addTextView(
				getContext(),
				remoteView,
				"",
				timebarWidth,
				leftY * 3,
				iconSize / 2 + timebarWidth * 2,
				screenHeight - (int)(titleBarHeight * 7.6),
				1);
		tipSix.setTextSize(AppConfig.textSizeSmall);
		tipSix.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_Current_Day));
		tipSix.setGravity(Gravity.BOTTOM);

		TextView tipSeven = addTextView(
				getContext(),
				remoteView,
				"",
				timebarWidth,
				leftY * 2,
				(int)(iconSize * 10.5),
				screenHeight - (int)(titleBarHeight * 1.9),
				1);
		tipSeven.setTextSize(AppConfig.textSizeSmall);
		tipSeven.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_Select_Day));
		tipSeven.setGravity(Gravity.TOP);

		Button okBtn6 = addButton(
				getContext(),
				remoteView,
				getResources().getString(video.dvc.connect.R.string.Instant_Konw),
				bgWidth,
				leftY,
				(screenWidth - bgWidth) / 2,
				screenHeight / 4,
				1);
		okBtn6.setGravity(Gravity.CENTER);
		okBtn6.setTextColor(Color.WHITE);
		okBtn6.setTextSize(AppConfig.textSizeLarge);
		okBtn6.setBackgroundResource(video.dvc.connect.R.drawable.background_whitecolorbox_click);
		// Playback starts only after the seen flag has been written, so the guide is not shown
		// again.
		okBtn6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(instantView != null)
					instantView.setVisibility(View.INVISIBLE);
				if(remoteView != null)
					remoteView.setVisibility(View.INVISIBLE);
				markInstantPlaybackTipSeen();
				startPlayback(startTime);
			}
		});
		return true;
	}

	/**
	 * This is the same scheme as the instant guide, but it uses the Instant_Playback_local key and
	 * has no tablet check.
	 */
	private boolean showLocalPlaybackGuide() {

		if (AppConfig.instantPlaybackDisabled) {
			return false;
		}
		if (getContext().getSharedPreferences(getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0)
				.getString("Instant_Playback_local", "").equals("true")) {
			return false;
		}
		if(mainActivity != null)
			mainActivity.showControls();
		int leftY = Dimens.textHeight * AppConfig.screenHeight / 1136;
		int bgWidth = (screenWidth * 2) / 5;
		int bgHeight = Dimens.boxHeight * AppConfig.screenHeight / 1136;
		int iconSize = Dimens.marginUnit * AppConfig.screenWidth / 640;
		localView = addLayout(getContext(),rootLayout,screenWidth, screenHeight,0,0);
		localView.setBackgroundResource(video.dvc.connect.R.drawable.instant_listener_playback_local);
		localView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		//步骤一
		TextView tipOne = addTextView(
				getContext(),
				localView,
				"",
				(int)(screenWidth * 0.5),
				leftY * 2,
				(int)(iconSize * 8.5),
				(int)(titleBarHeight * 4.3),
				1);
		tipOne.setTextSize(AppConfig.textSizeSmall);
		tipOne.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tipOne.setText(getResources().getString(video.dvc.connect.R.string.Help_File_Manager_Thumbnails));
		//步骤二
		TextView tipTwo = addTextView(
				getContext(),
				localView,
				"",
				screenWidth,
				leftY * 2,
				0,
				screenHeight - (int)(titleBarHeight * 4.2),
				1);
		tipTwo.setTextSize(AppConfig.textSizeSmall);
		tipTwo.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tipTwo.setText(getResources().getString(video.dvc.connect.R.string.Playback_Select_Time));

		Button okBtn = addButton(
				getContext(),
				localView,
				getResources().getString(video.dvc.connect.R.string.Instant_Konw),
				bgWidth,
				titleBarHeight,
				(screenWidth - bgWidth) / 2,
				screenHeight / 3,
				1);
		okBtn.setGravity(Gravity.CENTER);
		okBtn.setTextColor(Color.WHITE);
		okBtn.setTextSize(AppConfig.textSizeLarge);
		okBtn.setBackgroundResource(video.dvc.connect.R.drawable.background_whitecolorbox_click);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(localView != null)
					localView.setVisibility(View.INVISIBLE);
				markLocalPlaybackTipSeen();
				layoutPortraitHeader();
				startPlayback(startTime);
			}
		});
		return true;
	}

	private void markLocalPlaybackTipSeen() {
		SharedPreferences.Editor editor = getContext()
				.getSharedPreferences(getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0).edit();
		editor.putString("Instant_Playback_local", "true");
		// commit writes synchronously, so the flag is stored before playback starts.
		editor.commit();
		if(mainActivity != null)
			mainActivity.hideControls();
	}

	private void markInstantPlaybackTipSeen() {
		SharedPreferences.Editor editor = getContext()
				.getSharedPreferences(getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0).edit();
		editor.putString("Instant_Playback", "true");
		editor.commit();
		if(mainActivity != null)
			mainActivity.hideControls();
	}

	public void onToolbarStateChanged(boolean z, boolean z1, int state, boolean z2) {
		// Toolbar changes are not passed on while the backup panel is showing.
		if(backupPanel != null && backupPanel.isShowing())
			return;
		if(mainActivity != null)
			mainActivity.onToolbarStateChanged(z, z1, state, z2);
		if(brightAudioCallback != null)
			brightAudioCallback.onSeekChanged(z, z1, state, z2);
	}

	@Override
	public void onSelectPlayer(LiveVideoView player) {
		// Controls are not refreshed while the date is changing.
		if(!dateChanging)
			updateButtonStates();
	}

	@Override
	public void onShowChannels(boolean show) {
		// Shown channels send message 4879, and hidden channels send 4880.
		handler.sendEmptyMessage(show ? 4879 : 4880);
	}

	private void updateHardwareButtons() {
		if(playbackManager == null)
			return;
		// Hardware icons are updated only in single-player view. Players in play mode 4609, and
		// players with an empty record list, leave the icons unchanged.
		if(playbackManager.getPlayerCount() != 1)
			return;
		playbackManager.suspend();
		LiveVideoView player = playbackManager.getSelectedPlayer();
		if(player == null)
			return;
		if(player.getPlayMode() == 4609)
			return;
		if(player.getFilteredPlaybackInfos().size() == 0)
			return;
		int streamState = player.getStreamState();
		// States 4096 and 4099 show the failed hardware icon. Any other state shows gray or white
		// when hardware decoding is off for the current mode (remote playback or local), and the
		// theme color when it is on.
		if(streamState != 4096 && streamState != 4099){
			if(playbackMode ? !playbackManager.isHardwareDecodeEnabled() : !playbackManager.isHardwareDecodeEnabled()){
				if(hardwareIcon != null)
					hardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_gray_with_shadow);
				if(remoteHardwareIcon != null)
					remoteHardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_white_with_shadow);
			}else {
				if(hardwareIcon != null)
					hardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_themecolor_with_shadow);
				if(remoteHardwareIcon != null)
					remoteHardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_themecolor_with_shadow);
			}
			return;
		}
		if(remoteHardwareIcon != null)
			remoteHardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
		if(hardwareIcon != null)
			hardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
	}

	private void refreshClaritySelection() {
		if(channelItems == null)
			return;
		int size = channelItems.size();
		for(int i = 0; i < size; i++){
			DeviceInfo item = channelItems.get(i);
			item.selected = false;
			if(i == clarityIndex)
				item.selected = true;
			channelItems.set(i, item);
		}
		if(channelAdapter != null)
			channelAdapter.notifyDataSetChanged();
	}

	private void switchClarity(int index) {
		if(playbackManager == null)
			return;
		playbackManager.suspend();
		LiveVideoView player = playbackManager.getSelectedPlayer();
		if(player == null)
			return;
		// The new index is stored before the server client and player index are checked. If either
		// check returns early, the selection list still shows the new entry even though no command
		// was sent.
		this.clarityIndex = index;
		boolean codeStream;
		// The alternate code stream is chosen only for clarity entry 1 and only when
		// AppConfig.codeStreamMode is 1. Every other index or mode requests the default stream.
		if(index == 1 && AppConfig.codeStreamMode == 1)
			codeStream = true;
		else
			codeStream = false;
		if(player.getServerClient() == null)
			return;
		int playerIndex = player.getPlayerIndex();
		if(playerIndex == -1)
			return;
		LogFacade.info("operation---> Clarity-bCodeStream:" + codeStream);
		// the requested range covers the whole day of the player's timestamp
		sendPlaybackCommand(player.getServerClient(), playerIndex, player.getAudioState(), (int)(player.getCurrentTimestamp() / 1000000L),
				(int)(player.getCurrentTimestamp() / 1000000L) + 86399, false, player.getChannelId(), player.getPreCodeStream(), player.getEventType());
		sendPlaybackCommand(player.getServerClient(), playerIndex, player.getAudioState(), (int)(player.getCurrentTimestamp() / 1000000L),
				(int)(player.getCurrentTimestamp() / 1000000L) + 86399, true, player.getChannelId(), codeStream, player.getEventType());
		player.resetState();
		player.setPlayMode(4608);
		// The new flag is saved after both commands are sent, so the first command above still
		// reads the stream that was in use before the switch.
		player.setPreCodeStream(codeStream);
		refreshClaritySelection();
		updateForPlayer(player);
		updateButtonStates();
	}

	@Override
	public void onItemClick(int position, String text) {
		if(position < 0)
			return;
		// A position past the end of the clarity list is ignored, and so is reselecting the entry
		// that is already active.
		if(position > channelItems.size() - 1)
			return;
		if(clarityIndex == position)
			return;
		switchClarity(position);
	}

	public void showPlaybackHint() {
		if(snapshotHelper == null)
			snapshotHelper = new ScreenHelper();
		snapshotHelper.show(mainActivity);
	}

	public void onDismissRequested() {
		onBackPressed();
	}

	@Override
	public void onHardwareStateChanged() {
		if(playbackManager == null)
			return;
		int count = playbackManager.getPlayerCount();
		LiveVideoView player = playbackManager.getSelectedPlayer();
		if(player == null)
			return;
		int streamState = player.getStreamState();
		int themeIcon = video.dvc.connect.R.drawable.hardware_themecolor_with_shadow;
		if(remoteMode){
			// In remote mode, showing more than one player hides the event view, and no icon is
			// changed.
			if(count != 1){
				if(eventView != null)
					eventView.setVisibility(View.INVISIBLE);
				return;
			}
			if(streamState == 4096){
				if(eventView != null)
					eventView.setVisibility(View.INVISIBLE);
			}else if(streamState == 4099){
				if(remoteHardwareIcon != null)
					remoteHardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
			}else {
				if(remoteHardwareIcon != null)
					remoteHardwareIcon.setBackgroundResource(!player.isHardwarePlaying() ? video.dvc.connect.R.drawable.hardware_white_with_shadow : themeIcon);
			}
			return;
		}
		// Local mode uses the gray icon for software decoding, while remote mode above uses the
		// white icon for the same case.
		if(streamState != 4096 && streamState != 4099){
			if(hardwareIcon != null)
				hardwareIcon.setBackgroundResource(!player.isHardwarePlaying() ? video.dvc.connect.R.drawable.hardware_gray_with_shadow : themeIcon);
		}else {
			if(hardwareIcon != null)
				hardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
		}
	}

	public void onSnapshotRequested(String remotePath) {
		handler.sendEmptyMessage(5124);
	}

	@Override
	public void onDialogConfirm(int what) {
		// Dialog code 5376 is the shake prompt: it stops every channel and resets each player's
		// progress, time, segments and play mode before restarting. Code 5633 forces a refresh of
		// the current player. Code 5635 stops all backup tasks and closes the view.
		if(what == 5376){
			stopPlayback();
			if(playbackManager == null)
				return;
			int count = playbackManager.getPlayerCount();
			for(int i = 0; i < count; i++){
				LiveVideoView player = playbackManager.getPlayer(i);
				if(player != null){
					player.setTimeOffset(0);
					player.setCurrentTimestamp(0L);
					player.setPlaybackInfos(new ArrayList<TimeSegment>());
					player.setPlayMode(4608);
				}
			}
			playbackManager.resetAll();
			if(timeBar != null)
				timeBar.setPlaybackTime(new ArrayList<>());
			if(channelList != null)
				channelList.updateChannelList(false, getSelectChannelIndex());
			updateForPlayer(playbackManager.getSelectedPlayer());
			if(remoteMode){
				refreshRemoteView();
				setTimeBarVisible(false);
			}else {
				updateButtonStates2();
			}
			playbackManager.restartPlayback();
		}else if(what == 5633){
			AppConfig.forceRefresh = true;
			if(playbackManager != null)
				startRecord(playbackManager.getSelectedPlayer());
		}else if(what == 5635){
			PlaybackRecords.getInstance().stopAll();
			onBackPressed();
		}
	}

	public void onShakeDetected() {
		if(playbackManager == null)
			return;
		// The shake prompt is offered only while channels are playing.
		if(!playbackManager.getIfPlayChs())
			return;
		if(messageDialog != null)
			messageDialog.showPromptOkCancel(getResources().getString(video.dvc.connect.R.string.Shake_Phone_Close_All_Channel_Tip), 5376);
		if(shakeHelper != null)
			shakeHelper.show(getContext());
	}

	private String getFileName(){
		String dirPath = AppConfig.storageDir + "/" + AppConfig.appFolder;
		File file = new File(dirPath);

	    // If the folder is missing and cannot be created, the folder path is returned without a
	    // file name.
	    if(!file.exists() && !file.mkdir())
	    	return dirPath;
	    dirPath += "/" + AppConfig.getDateString("-") + "-" + AppConfig.getTimeString("-") + ".bmp";
	    return dirPath;
	}

	// index of the first frame after the given time (seconds), or the last frame if all are earlier
	private int findFrameIndex(long time) {
		GalleryAdapter adapter = this.galleryAdapter;
		int index = 0;
		if(adapter == null)
			return 0;
		long target = time * 1000L;
		int count = adapter.getCount();
		for(int i = 0; i < count; i++){
			FrameData item = (FrameData) this.galleryAdapter.getItem(i);
			if(item != null && item.timestamp > target){
				index = i;
				break;
			}
		}
		// This check applies only when there are at least two frames. If the last frame is still
		// earlier than the target, the last index is returned instead of 0. For example, with
		// timestamps 1000, 2000 and 3000 and a time of 5 seconds, the result is 2.
		if(count > 1){
			int last = count - 1;
			// This cast and dereference assume the last adapter item is a non-null FrameData.
			if(((FrameData) this.galleryAdapter.getItem(last)).timestamp < target)
				return last;
		}
		return index;
	}

    private int viewType;
    private boolean layoutDone;
    private ReentrantLock searchLock;
    private BaseLayout bottomBar;
    private BaseLayout colorLayout;
    private String currentAddress;
    private int itemSpacing;

    public void requestAlarmOutStatus() {
        if (alarms != null) {
            alarms.clear();
        }
        LogFacade.info("operation---> Alarm Response");
        togglePopup(alarms);
        hideControls();

        cancelAutoHide();
        if (playbackManager == null) {
            return;
        }
        LiveVideoView video = playbackManager.getSelectedPlayer();
        if (video == null) {
            return;
        }
        String address = video.getServerAddress();
        DeviceInfo device = AppConfig.deviceManager.findDevice(address, true);
        if (device != null && device.online && device.client != null) {
            device.client.sendXml(4141, "getAlarmOutStatus", "");
        }
    }

    public void sendAlarmOutStatus(String data) {
        if (playbackManager == null) {
            return;
        }
        LiveVideoView video = playbackManager.getSelectedPlayer();
        if (video == null) {
            return;
        }
        String address = video.getServerAddress();
        DeviceInfo device = AppConfig.deviceManager.findDevice(address, true);
        if (device != null && device.online && device.client != null) {
            device.client.sendXml(4142, "setAlarmOutStatus", data);
        }
    }

    public void setBigImgCallBack(ConnectionListener info) {
        this.bigImgCallback = info;
    }

    public void setBrightAudioCallBack(BrightAudioHelper.PlaybackListener listener) {
        this.brightAudioCallback = listener;
    }

    /**
     * 获取回放界面状态
     *
     * @return boolean
     */
    public boolean getRemoteState() {
        return playbackMode;
    }

    /**
     * 显示录像搜索结果
     */
    private void showEventPopup() {
        if (eventPopup == null) {
            return;
        }

        // The method toggles: a showing popup is only dismissed. Otherwise the calendar is closed
        // and the popup opens for device type 10 only.
        if (eventPopup.isShowing()) {
            eventPopup.dismiss();
            return;
        }

        if (calendarPopup != null && calendarPopup.isShowing()) {
            calendarPopup.dismiss();
            if (operationView != null) {
                operationView.setCalendarState(0);
            }
        }

        if (playbackManager == null || rootLayout == null) {
            return;
        }

        LiveVideoView playbackWin = playbackManager.getSelectedPlayer();
        if (playbackWin == null) {
            return;
        }

        if (playbackWin.getPlayerIndex() == -1) {
            return;
        }

        ServerClient client = playbackWin.getServerClient();
        if (client == null) {
            return;
        }

        if (client.getDeviceType() != 10) {
            return;
        }

        if (portrait) {
            int popupHeight = AppConfig.remoteSearchHeight;
            if (mainActivity != null) {
                mainActivity.refreshLayout();
            }
            eventPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

        } else {
            eventPopup.showAtLocation(rootLayout, Gravity.END, 0, 0);
            cancelAutoHide();
            hideControls();
        }

        // The calendar popup is dismissed again after showing the event popup, since refreshLayout
        // or show may have run in between.
        if (calendarPopup != null && calendarPopup.isShowing()) {
            calendarPopup.dismiss();
            if (operationView != null) {
                operationView.setCalendarState(0);
            }
        }

        int videoMode = playbackWin.getEventType();
        eventPopup.applyFilter(videoMode);
    }

    /**
     * 开始某种类型的录像搜索
     *
     * @param eventType
     */
    private void setEventTypeForChannels(int eventType) {

        if (playbackManager == null) {
            return;
        }

        if (AppConfig.synPlayback) {
            currentWindow = eventType;
        }

        if (timeBar != null) {
            timeBar.setEventType(eventType);
        }

        // In half screen only the selected player is handled, so the loop runs once and takes that
        // player instead of player i.
        int playbackLimit = playbackManager.getPlayerCount();
        boolean bHalf = playbackManager.isSingleMode();
        if (bHalf) {
            playbackLimit = 1;
        }

        // getCurrentTime appears to return microseconds. Dividing by 1,000,000 gives seconds, and
        // with syncPlayback every channel seeks to this shared time.
        long currentTime = playbackManager.getPlayPosition(true, false) / 1000000L;
        for (int i = 0; i < playbackLimit; i++) {

            LiveVideoView video = playbackManager.getPlayer(i);
            if (bHalf) {
                video = playbackManager.getSelectedPlayer();
            }

            if (video == null) {
                continue;
            }

            if (!AppConfig.synPlayback && !video.getSelectState()) {
                continue;
            }
            ServerClient client = video.getServerClient();
            if (client == null) {
                continue;
            }
            if (client.getDeviceType() != 10) {
                continue;
            }

            int playerIndex = video.getPlayerIndex();

            // The current playback on the channel is stopped (the false argument) before the event
            // type changes. The range covers one day: start plus 86399 seconds.
            sendPlaybackCommand(client, playerIndex, video.getAudioState(), video.getTimeOffset(), video.getTimeOffset() + 86399, false, video.getChannelId(),
                video.getPreCodeStream(), video.getEventType());

            video.setPlaybackInfos(new ArrayList<TimeSegment>());
            video.setEventType(eventType);

            // A fresh sequence number marks the new request, so replies tied to the old sequence
            // can be told apart.
            video.setChannelId(AppConfig.nextChannelId());

            video.setMoveDirectionType(5123);

            int playMode = video.getPlayMode();
            int selectTime = (int) (video.getCurrentTimestamp() / 1000000L);

            if (AppConfig.synPlayback) {
                selectTime = (int) currentTime;
            }

            int startTime = video.getTimeOffset();
            int endTime = startTime + 86399;

            // No record list yet: the play mode is stepped back (4609 and 4615 to 4608, 4616 to
            // 4610, 4617 to 4611) and the day's record list is requested for the new event type.
            if (video.getFilteredPlaybackInfos().size() == 0) {
                if (playMode == 4609 || playMode == 4615) {
                    video.setPlayMode(4608);
                    video.setModeChanged(true);
                } else if (playMode == 4616) {
                    video.setPlayMode(4610);
                    video.setModeChanged(true);
                } else if (playMode == 4617) {
                    video.setPlayMode(4611);
                    video.setModeChanged(true);
                }

                if (video.getSelectState()) {
                    updateForPlayer(video);
                }

                int channelNo = AppConfig.nextChannelId();
                video.setChannelId(channelNo);
                startChannelStream(client, client.getDeviceType(), playerIndex, startTime, endTime, channelNo, eventType);
            } else {
                // Records exist for this event type: the mode is stepped back the same way and
                // playback restarts at selectTime. Modes 4610 and 4611 also request a range, with
                // the boolean differing between them.
                if (video.hasEventType(eventType)) {
                    if (playMode == 4609 || playMode == 4615) {
                        video.setPlayMode(4608);
                        video.setModeChanged(true);
                    } else if (playMode == 4616) {
                        video.setPlayMode(4610);
                        video.setModeChanged(true);
                    } else if (playMode == 4617) {
                        video.setPlayMode(4611);
                        video.setModeChanged(true);
                    }

                    int realPlayMode = video.getPlayMode();

                    if (video.getSelectState()) {
                        updateForPlayer(video);
                    }

                    sendPlaybackCommand(client, playerIndex, video.getAudioState(), selectTime, endTime, true,
                        video.getChannelId(), video.getPreCodeStream(), video.getEventType());

                    if (realPlayMode == 4610) {
                        sendTimeCommand(client, playerIndex, true, 9, video.getChannelId(), selectTime, endTime);
                    } else if (realPlayMode == 4611) {
                        sendTimeCommand(client, playerIndex, false, 9, video.getChannelId(), selectTime, endTime);
                    }
                    resetThumbnail();
                    requestThumbnail(0, 0);
                } else {
                    video.setModeChanged(false);
                    video.setPlayMode(4615);
                    updateForPlayer(video);
                    video.showNoData();
                    resetThumbnail();
                }
            }
        }
    }

    /**
     * 重新选择那些没有被选中的通道,如果日期和视窗的日期不相等就重新获取数据,否则用服务端对应的时间去请求播放
     */
    private void resetUnselectedChannels() {
        if (playbackManager == null) {
            return;
        }
        int playbackLimit = playbackManager.getPlayerCount();

        // Single-window and half-screen layouts have no unselected channels to resync.
        if (playbackLimit == 1) {
            return;
        }

        boolean bHalf = playbackManager.isSingleMode();

        if (bHalf) {
            return;
        }

        int maxStartTime = playbackManager.getMaxStartTime();
        long currentTime = playbackManager.getPlayPosition(true, false);
        // Offset in seconds from the latest start day. currentTime 0 means there is no playback
        // time yet, so playback starts at the beginning of the day.
        int selectTime = (int) (currentTime / 1000000L - maxStartTime);

        if (currentTime == 0) {
            selectTime = 0;
        }

        // selectTime is wrapped into the range 0 to 86400. For example, -3600 becomes 82800.
        while (selectTime < 0) {
            selectTime += 86400;
        }
        while (selectTime > 86400) {
            selectTime -= 86400;
        }

        for (int i = 0; i < playbackLimit; i++) {

            LiveVideoView video = playbackManager.getPlayer(i);

            if (video == null) {
                continue;
            }
            if (video.getPlayerIndex() == -1) {
                continue;
            }

            if (video.getSelectState()) {
                continue;
            }
            ServerClient client = video.getServerClient();
            int playerIndex = video.getPlayerIndex();

            sendPlaybackCommand(client, playerIndex, video.getAudioState(), video.getTimeOffset(), video.getTimeOffset() + 86399, false, video.getChannelId(),
                video.getPreCodeStream(), video.getEventType());

            video.setChannelId(AppConfig.nextChannelId());
            video.setPlayMode(4608);

            // A channel on a different day reloads its record list for the shared day. A channel
            // on the same day plays from the shared offset with the current event type.
            if (maxStartTime != video.getTimeOffset()) {
                configurePlaybackItem(video, client, playerIndex);
                int cmd = client != null ? client.getDeviceType() : 0;
                startChannelStream(client, cmd, playerIndex, maxStartTime, maxStartTime + 86399, video.getChannelId(), video.getEventType());
                continue;
            } else {//播放
                video.setEventType(currentWindow);
                sendPlaybackCommand(client, playerIndex, video.getAudioState(), maxStartTime + selectTime, maxStartTime + 86399, true,
                    video.getChannelId(), video.getPreCodeStream(), video.getEventType());
            }
        }
    }

    /**
     * 远程回放数据刷新
     *
     * @param address
     * @param chIndex
     */
    private void activateChannel(String address, int chIndex) {

        if (playbackManager == null) {
            return;
        }

        int playbackLimit = playbackManager.getPlayerCount();
        boolean bHalf = playbackManager.isSingleMode();

        for (int i = 0; i < playbackLimit; i++) {

            LiveVideoView video = playbackManager.getPlayer(i);
            // With one window or in half screen only the selected player is shown, so that player
            // is checked on every pass.
            if (bHalf || playbackLimit == 1) {
                video = playbackManager.getSelectedPlayer();
            }
            if (video == null) {
                continue;
            }

            if (video.getSelectState()) {
                updateForPlayer(video);
            }

            // The player's index is compared with chIndex plus one, so chIndex here counts from
            // zero and player indexes count from one. A match stops the no-data timer.
            if (video.getServerAddress().equals(address) && video.getPlayerIndex() == chIndex + 1) {
                video.cancelNoDataTimer();
                video.setHasData(true);
                break;
            }
        }
    }

    public void hideAllPanels(boolean bHideBuyTip) {

        if (audioPopup != null && audioPopup.isShowing()) {
            audioPopup.dismiss();
        }

        if (bottomPopup != null && bottomPopup.isShowing()) {
            bottomPopup.dismiss();
        }

        if (eventPopup != null && eventPopup.isShowing()) {
            eventPopup.dismiss();
            if (operationView != null) {
                operationView.setEventState(0);
            }
        }

        if (calendarPopup != null && calendarPopup.isShowing()) {
            calendarPopup.dismiss();
            if (operationView != null) {
                operationView.setCalendarState(0);
            }
        }

        if (modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
            if (operationView != null) {
                operationView.setModeState(0);
            }
        }

        if (controlsHelper != null && controlsHelper.isShowing()) {
            controlsHelper.dismiss();
        }

        if (backupBroadcast != null) {
            backupBroadcast.unregister(getContext());
        }
        if (playbackManager != null) {
            playbackManager.hidePopups();
        }

        // Pass true to also hide the tip.
        if (bHideBuyTip) {
            messageDialog.dismissMessage();
        }
    }

    private void showCloseAllChannelTip() {
        BurialPointUtil.getInstance().sendClickEventPlaybackClose(getRemoteState());
        if (playbackManager == null) {
            return;
        }
        // The tip is shown only while channels are playing.
        if (!playbackManager.getIfPlayChs()) {
            return;
        }
        if (messageDialog != null) {
            messageDialog.showPromptOkCancel(getResources().getString(R.string.Shake_Phone_Close_All_Channel_Tip), 5376);
        }
    }

    private void createFishEyeView() {
        final int width = screenWidth;
        int height = screenHeight - statusBarHeight - bottomBarHeight2;

        bottomPanel = new FishEyeModelPanel(getContext(), mainActivity);
        bottomPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, statusBarHeight));
        bottomPanel.buildViews();
        bottomPanel.setCallback(new FishEyeModelPanel.ModelListener() {

            @Override
            public void onModelSelected(int model) {
                LiveVideoView video = playbackManager.getSelectedPlayer();
                if (video == null) {
                    return;
                }

                if (video.isFishEyeActive()) {
                    video.resetRenderSizes();
                    video.requestRender();
                }

                if (bottomPanel.isCloseId(model)) {
                    setFishEyeVisible(false);
                } else if (bottomPanel.isCruiseId(model) && video.getRenderModel() != 0) {
                    boolean checked = bottomPanel.getCruised();
                    video.setAutoCruise(checked);
                    if (checked) {
                        video.startAutoCruise();
                    } else {
                        video.stopAutoCruise();
                    }
                } else {

                    if (video.isFishEyeActive()) {
                        video.requestRender();
                    }

                    // A hard-render model is kept only if the activity supports it. Otherwise the
                    // panel reverts to the player's current model and a toast is shown.
                    if (bottomPanel.isVrId(model)) {
                        boolean supported = mainActivity.setFishEyeRender(true);
                        if (supported) {
                            video.setRenderModel(model);
                            mainActivity.startFishEyeRender();
                        } else {
                            bottomPanel.setModel(video.getRenderModel());
                            showTimedToast(getContext(), getResources().getString(R.string.No_Support), 2000);
                        }
                    } else {
                        video.setRenderModel(model);
                        mainActivity.setFishEyeRender(false);
                        mainActivity.stopFishEyeRender();
                    }
                }

            }
        });
        bottomPanel.setFocusable(true);
        bottomPanel.setFocusableInTouchMode(true);
        rootLayout.addView(bottomPanel);
        bottomPanel.setVisibility(4);
    }

    private void toggleFishEyeView() {
        if (bottomPanel == null) {
            createFishEyeView();
        }

        // The panel is created lazily. Visibility 4 is INVISIBLE, so a hidden panel is shown and a
        // shown panel is hidden.
        setFishEyeVisible(bottomPanel.getVisibility() == 4);
    }

    private void setFishEyeVisible(boolean visible) {
        // Assumes a selected player exists. video is used without a null check.
        LiveVideoView video = playbackManager.getSelectedPlayer();
        if (visible) {
            bottomPanel.setVisibility(View.VISIBLE);
            bottomPanel.bringToFront();

            if (!portrait) {
                layoutViews(true);
                hideControlBar(false);
                hideControls();
                if (frontView != null) {
                    frontView.setVisibility(4);
                }
            }
            video.setTouchState(true);
            if (video.getAutoCruise()) {
                video.startAutoCruise();
            }
            if (mainActivity != null && video.getRenderModel() == 5) {
                mainActivity.setFishEyeRender(true);
                mainActivity.startFishEyeRender();
            }
        } else {
            if (!portrait) {
                layoutViews(false);
                hideControlBar(false);
            }
            MainViewActivity activity = mainActivity;
            bottomPanel.setVisibility(4);
            fishEyeIcon.setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
            video.resetZoom();
            video.stopAutoCruise();
            video.setTouchState(false);
        }

        if (video.isFishEyeActive()) {
            video.resetRenderSizes();
            video.requestRender();
        }
        bottomPanel.setModel(video.getRenderModel());
        bottomPanel.setAutoCruise(video.getAutoCruise());
    }

    public void hideFishEyeView() {
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            setFishEyeVisible(false);
        }
    }

    public void createFishEyeButton() {
        int margin = buttonSpace;
        int size = buttonSize;
        int x = Dimens.fishEyeButtonLeft * AppConfig.screenWidth / 640;

        int topHeight = titleBarHeight;
        int bottomHeight = bottomMargin;
        // The space left between the two title bars, the bottom margin and the button margins is
        // split into thirds. The button sits one third down from the title bar.
        int availableSize = (screenHeight - topHeight * 2 - bottomHeight - margin * 2) / 3;
        int y = topHeight + availableSize;

        fishEyeButton = addLayout(getContext(), rootLayout, margin, margin, x, y);
        fishEyeButton.setBackgroundResource(R.drawable.background_circle);
        fishEyeButton.getBackground().setAlpha(178);
        fishEyeButton.setId(4108);
        fishEyeButton.setOnTouchListener(touchListener);
        fishEyeButton.setVisibility(View.INVISIBLE);

        // Centres a label of the given size inside the square button.
        x = (margin - size) / 2;
        y = (margin - size) / 2;
        cornerLabel2 = addTextView(getContext(), fishEyeButton, "", size, size, x, y, 1);
        cornerLabel2.setGravity(Gravity.CENTER);
        cornerLabel2.setBackgroundResource(R.drawable.fish_eye_normal);
    }

    /**
     * 一个通道是否录像了
     *
     * @param yyyymmdd
     * @return boolean
     */
	public boolean hasRecordAt(long yyyymmdd) {
		// Recording dates are answered only in single-window mode. Otherwise this returns false.
		if (playbackManager.getPlayerCount() == 1) {
			LiveVideoView video = playbackManager.getSelectedPlayer();
			if (video != null) {
				return video.isFrameAtTime(yyyymmdd);
			}
		}
		return false;
	}

    /**
     * 某一个特定日是否为第一个通道录像时间和最后一个通道录像时间范围之间
     *
     * @param seconds
     * @return boolean
     */
	public boolean isWithinPlaybackRange(long seconds) {
		// firstTime and endTime are divided by 1000 before comparing, so they are kept at a finer
		// unit than seconds.
		return seconds >= (firstTime / 1000) && seconds <= (endTime / 1000);
	}

    private void startAudio() {
        // Minimum buffer for 8000 Hz mono 16-bit PCM. The constants 2 and 2 match the
        // CHANNEL_CONFIGURATION_MONO and ENCODING_PCM_16BIT values used below.
        int bufferSize = AudioTrack.getMinBufferSize(8000, 2, 2);
        // The track is created and started under audioLock, the same lock the pump thread and
        // stopAudio use.
        audioLock.lock();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, //
            8000, //
            AudioFormat.CHANNEL_CONFIGURATION_MONO, //
            AudioFormat.ENCODING_PCM_16BIT, //
            bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
        audioLock.unlock();
        frameIndex = 0;

        Thread audioThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Audio pump loop. It runs until audioEnabled2 is cleared, polling every
                    // millisecond while paused, while audio is off and not ready, or while no
                    // frame is buffered past frameIndex.
                    while (audioEnabled2) {
                        if (pausedAudio) {
                            Thread.sleep(1);
                            continue;
                        }
                        if (!audioEnabled && !audioReady) {
                            Thread.sleep(1);
                            continue;
                        }
                        if (frameIndex >= bufferLimit) {
                            Thread.sleep(1);
                            continue;
                        }

                        int z;
                        LiveVideoView video;
                        if (playbackManager != null && (video = playbackManager.getSelectedPlayer()) != null) {
                            z = video.getPlayMode();
                        } else {
                            z = 4608;
                        }

                        // In play modes 4610 and 4611 audio frames are skipped, not played.
                        // frameIndex still advances so the reader keeps pace with the video.
                        if (z == 4610 || z == 4611) {
                            frameIndex++;
                            Thread.sleep(1);
                            continue;
                        }

                        BufferHolder holder = new BufferHolder();
                        recorder.readFrameTimestamp(frameIndex);
                        holder.bytes = recorder.readAudio(frameIndex);
                        holder.count = recorder.readAudioLength(frameIndex);
                        holder.timestamp = recorder.readAudioTimestamp(frameIndex) / 1000;

                        frameIndex++;

                        // Holds the audio frame back until the video catches up. Each pass sleeps
                        // for the square root of the lead in milliseconds, so a 400 ms lead sleeps
                        // 20 ms and then checks again. The loop ends once the lead reaches zero or
                        // there is no next video timestamp to compare with.
                        while (true) {
                            int playPtsIndex = currentIndex + 1;
                            if (playPtsIndex < 0 || playPtsIndex > timestamps.size() - 1) {
                                break;
                            }

                            long delta = holder.timestamp - timestamps.get(playPtsIndex);
                            if (delta <= 0) {
                                break;
                            }
                            // Event mode 4618 is consumed here once and reset to 4608, so a single
                            // frame goes out without waiting for sync.
                            if (eventMode == 4618) {
                                eventMode = 4608;
                                break;
                            }
                            // When audio is turned off mid-wait, frameIndex is stepped back so
                            // this frame is read again once audio resumes.
                            if (!audioEnabled) {
                                frameIndex--;
                                break;
                            }
                            if (!audioEnabled2) {
                                break;
                            }

                            Thread.sleep((long) Math.sqrt(delta));
                        }

                        //延迟过期丢弃数据
                        int playPtsIndex = currentIndex + 1;
                        // A frame more than 100 ms behind the next video timestamp is dropped
                        // instead of played late.
                        if (playPtsIndex >= 0 && playPtsIndex <= timestamps.size() - 1
                            && holder.timestamp - timestamps.get(playPtsIndex) < -100) {
                            continue;
                        }

                        // The write is done under audioLock so stopAudio cannot release the track
                        // while a write is in progress. All three flags are checked again because
                        // they may have changed during the sync wait.
                        audioLock.lock();
                        if (audioEnabled && audioEnabled2 && audioEnabledFlag && audioTrack != null) {
                            audioTrack.write(holder.bytes, 0, holder.count);
                        }
                        audioLock.unlock();
                        holder.bytes = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        audioThread.start();
    }

    /**
     * Stops and releases the track under audioLock and nulls it. The pump thread's null check then
     * skips writes. The thread itself only exits when audioEnabled2 is cleared.
     */
    private void stopAudio() {
        audioLock.lock();
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        audioLock.unlock();
    }

    /**
     * Every failure path returns the playback_error drawable instead of null: an empty name, a
     * missing file, a failed decode, or an exception.
     */
    public static Bitmap loadBitmap(Context context, String filename, int aspectRatio, int alignMode) {
        try {
            if (filename.equals("")) {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.playback_error);
            }

            File file = new File(filename);
            if (!file.exists()) {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.playback_error);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filename, options);
            // The sample size is one more than the integer ratio, so the decoded width never
            // exceeds aspectRatio. For example, width 1920 with aspectRatio 640 gives a sample
            // size of 4. aspectRatio must not be zero.
            int sampleSize = options.outWidth / aspectRatio + 1;
            options.inSampleSize = sampleSize;
            options.outWidth = aspectRatio;
            options.outHeight = options.outHeight / sampleSize;

            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            Bitmap bm = BitmapFactory.decodeFile(filename, options);
            if (bm == null) {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.playback_error);
            }
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.playback_error);
    }

    @Override
    public void onFramesReady(ArrayList<PlaybackView2.FrameData> list, int mode) {
        // The list is copied into frames, and the handler is told with message 4892 carrying the
        // mode.
        if (frames == null || list == null) {
            return;
        }
        this.frames.clear();
        this.frames.addAll(list);

        Message msg = handler.obtainMessage();
        msg.what = 4892;
        msg.arg1 = mode;
        handler.sendMessage(msg);
    }

    public void applyTransform(float[] matrix) {
        if (playbackManager == null) {
            return;
        }
        LiveVideoView v = playbackManager.getSelectedPlayer();
        if (v == null) {
            return;
        }
        v.setVideoMatrix(matrix);
    }

    /**
     * 根据远程回放通道的设备地址修改该设备下的所有通道
     *
     * @param mediaId
     * @param allChannels
     */
    private void updateRenderModes(String mediaId, boolean allChannels) {
        if (playbackManager == null || mediaId == null) {
            return;
        }

        boolean bHalf = playbackManager.isSingleMode();
        // In half screen only the centre player is visited.
        int count = bHalf ? 1 : playbackManager.getPlayerCount(); //通道总数(视图控件)

        for (int i = 0; i < count; i++) {
            LiveVideoView v = playbackManager.getPlayer(i);
            if (bHalf) {
                v = playbackManager.getSelectedPlayer(); //半屏的时候，显示控件为中心播放视图
            }
            if (v == null) {
                continue;
            }
            ServerClient serverClient = v.getServerClient();
            if (serverClient == null || !serverClient.isFishEyeChannel(v.getPlayerIndex())) {
                continue;
            }
            if (allChannels || v.getServerAddress().equals(mediaId)) {

                // A fish-eye channel with render model 0 gets model 1 with cruise on. A selected
                // channel takes the model and cruise setting from the bottom panel.
                if (v.getRenderModel() == 0) {
                    v.setRenderModel(1);
                    v.setAutoCruise(true);
                    if (bottomPanel != null && v.getSelectState()) {
                        bottomPanel.setModel(1);
                        bottomPanel.setAutoCruise(true);
                    }
                } else if (v.getSelectState()) {
                    if (bottomPanel != null) {
                        v.setRenderModel(bottomPanel.getModel());
                        v.setAutoCruise(bottomPanel.getCruised());
                    }
                }

                if (v.isFishEyeActive()) {
                    v.resetRenderSizes();
                    v.requestRender();
                }
            }
        }

        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            layoutButtons();
        }
    }

    public void resetRenderModels() {
        if (playbackManager == null) {
            return;
        }
        int count = playbackManager.getPlayerCount();
        for (int i = 0; i < count; i++) {
            LiveVideoView video = playbackManager.getPlayer(i);
            if (video == null) {
                continue;
            }
            video.setRenderModel(0);
            video.setAutoCruise(true);
            video.stopAutoCruise();
        }
        if (bottomPanel != null) {
            bottomPanel.setModel(1);
            bottomPanel.setAutoCruise(true);
        }
    }

    public boolean isAnyArrowVisible() {
        if (instantView != null && instantView.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (remoteView != null && remoteView.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (localView != null && localView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    private boolean processingEvents = false;
    private BaseLayout timePopup;
    private BaseLayout instantGroup;

    private void applyPlaybackRange(boolean apply)
    {
        if (apply) {
            if (timestamps.size()==0) {
                showToast(getContext(),getResources().getString(R.string.No_Use_Tip5)+"0");
                return;
            }
            // Average step between the first and last timestamp, in seconds per frame: the
            // millisecond span is divided by 1000 and then by frameCount. frameCount of zero
            // throws ArithmeticException here; an empty timestamps list already returned above.
            seekTime = (int) ((endTime - firstTime) / 1000 / frameCount);
            // Odd values are rounded down to even, so 7 becomes 6. A negative odd value moves one
            // step further from zero, for example -3 becomes -4.
            if (seekTime % 2 != 0) seekTime = seekTime - 1;

            // 计算时间范围
            currentTime = seekTime;
            // Non-positive steps fall back to the per-frame interval in milliseconds, 1000 /
            // frameRate; at 25 fps that gives 40. A frameRate of zero throws here.
            if (currentTime <= 0) currentTime = 1000 / frameRate;
            // Steps above 2000 also fall back to 1000 / frameRate. The 330 fallback below only
            // applies when that result still exceeds 2000, which integer division allows only for
            // frameRate of zero or less.
            if (currentTime > 2000) currentTime = 1000 / frameRate;
            if (currentTime > 2000) currentTime = 330;
            seekTime = currentTime;

            // 设置初始日期
            Date dateRef = new Date(firstTime);
            // Truncates the first timestamp to local midnight of its day. The segment offsets and
            // the time bar start are then seconds since that midnight.
            dateRef.setHours(0);
            dateRef.setMinutes(0);
            dateRef.setSeconds(0);

            // 构建时间片段列表
            ArrayList<TimeSegment> segments = new ArrayList<TimeSegment>();
            // One segment spans firstTime to endTime, in seconds from midnight. For example,
            // 01:00:00 to 01:00:30 gives 3600 to 3630.
            segments.add(new TimeSegment(
                    (firstTime - dateRef.getTime()) / 1000,
                    (endTime - dateRef.getTime()) / 1000,
                    1  // segment type
            ));

            // 配置 PlayerWindow
            PlaybackManager c = playbackManager;
            if (c != null) {
                LiveVideoView p = c.getPlayer(0);
                if (p != null) {
                    DeviceInfo info = new DeviceInfo();
                    info.channelName = channelName;
                    info.address = currentServer;
                    info.deviceName = channelName2;
                    p.setChannelInfo(info);
                    p.setLiveMode(false);
                    p.setPlaybackInfos(segments);
                    // Opens the player before its frames are cleared and the stream request is
                    // sent. The request uses playerIndex and channelIndex, not the player fetched
                    // at index 0.
                    playbackManager.openPlayer(info.address, null, playerIndex, p, "");
                    p.clearFrameQueue();
                    playbackManager.sendRequest(playerIndex, channelIndex,
                            channelCount, null, eventFlags, 0, 0);
                }
            }
            if (timeBar != null) {
                // Subtracting 0 and converting seconds back to milliseconds only drops sub-second
                // precision, so startDate equals dateRef to the whole second.
                startDate = new Date((dateRef.getTime() / 1000 - 0) * 1000);
                timeBar.setCurrentDate(dateRef);
                timeBar.setStartDate(startDate);
                // Progress is in seconds since midnight. Because startDate equals dateRef, it
                // matches the segment's start value.
                timeBar.setProgress((firstTime - startDate.getTime()) / 1000);
                timeBar.setPlaybackTime(segments);

                String newTime = timeBar.formatTime(timeBar.getProgress());
                if (!portrait && playbackMode) {
                    // Rebuilds the text with separator in place of the first space. If the
                    // formatted time had no space, indexOf returns -1 and substring(0, -1) throws.
                    newTime = newTime.substring(0, newTime.indexOf(" ")) +
                            separator +
                            newTime.substring(newTime.indexOf(" ") + 1);
                }
                timeText.setText(newTime);
            }
            if (playbackManager != null) {
                // 4608 is the play mode that togglePlayPause switches to from 4609 or 4614.
                // Setting it here starts the current player in that mode.
                lastEventType = 4608;
                LiveVideoView current = playbackManager.getSelectedPlayer();
                if (current != null) {
                    current.setRenderReady(true);
                    current.setPlayMode(lastEventType);
                    // Audio is enabled only when at least one audio channel exists and
                    // audioEnabledFlag is set.
                    boolean hasAudioChannels = audioChannels.size() > 0 ? audioEnabledFlag : false;
                    current.setAudioState(hasAudioChannels);
                }
            }
            if (galleryAdapter != null) {
                galleryAdapter.setItems(frames);
            }

            updateButtonStates2();
            startPlayback(0);
        } else {
            // The tip text ends in "0" or "1", which tells the two failure paths apart: no
            // timestamps versus apply set to false.
            showToast(getContext(),getResources().getString(R.string.No_Use_Tip5)+"1");
        }
    }

    @Override
    public void release()
    {
        // Stopping playback first lets the worker thread see that it should finish, which the wait
        // loop below depends on.
        if (mainActivity != null)
        {
            mainActivity.stopPlayback();
        }
        int eventPanelWaitCount = 0;
        this.audioEnabled2 = false;
        // 最多等待约 100 毫秒，直到工作线程结束
        while (!this.threadFinished && ++eventPanelWaitCount < 100)
        {
            try
            {
                Thread.sleep(1L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // State, streams and thumbnails are cleared only after the wait, so a worker that finished
        // in time no longer touches them.
        clearPlaybackState();
        refreshPlayback();
        clearThumbnails();

        if (timeBarState != null)
        {
            timeBarState.onPlaybackStateChanged(this.connected);
        }
        if (galleryContainer != null) {
            galleryContainer.setVisibility(4);
        }
        if (playbackTask != null)
        {
            playbackTask.release();
            playbackTask = null;
        }
        if (channelList != null)
        {
            channelList.release();
            channelList = null;
        }
        this.recording = true;
    }

    /**
     * Clear bitmaps in thumbnails.
     */
    public void clearThumbnails()
    {
        if (frames != null && frames.size() > 0)
        {
            // Loops over a shallow copy so the list itself is only cleared after all bitmaps are
            // recycled. Null entries and null bitmaps are skipped.
            for (FrameData frame : (ArrayList<FrameData>) frames.clone())
            {
                if (frame != null && frame.bitmap != null)
                {
                    frame.bitmap.recycle();
                    frame.bitmap = null;
                }
            }
            frames.clear();
        }
    }

    /**
     * The back action closes the topmost layer and returns: first the instant or remote view, then
     * the calendar, the backup menu, and the backup panel. Only when none of these is open does it
     * block during an active backup, wait for a running slide-out to end, and then leave the
     * panel.
     */
    public void onBackPressed()
    {
        if (instantView != null && instantView.getVisibility() == 0) {
            if (instantView != null) {
                instantView.setVisibility(4);
            }
            // Closing the instant or remote view restarts playback from startTime rather than
            // leaving the panel.
            startPlayback(startTime);
            return;
        }

        if (remoteView != null && remoteView.getVisibility() == 0) {
            if (remoteView != null) {
                remoteView.setVisibility(4);
            }
            startPlayback(startTime);
            return;
        }

        if (calendarPopup != null && calendarPopup.isShowing())
        {
            calendarPopup.dismiss();
            operationView.setCalendarState(0);
            return;
        }
        if (backupMenu != null && backupMenu.isShowing()) {
            backupMenu.dismiss();
            backupMenu = null;
            return;
        }
        if (backupPanel != null && backupPanel.isShowing()) {
            backupPanel.hide();
            backupTimeLabel.setBackgroundResource(R.drawable.playback_backup_selector);
            // Removes the views added for the backup panel and unregisters the broadcast once,
            // then nulls it so a later back press cannot unregister it a second time.
            rootLayout.removeView(backupContainer);
            rootLayout.removeView(backupFloatView);
            if (backupBroadcast != null) {
                backupBroadcast.unregister(getContext());
                backupBroadcast = null;
            }
            backupPanel = null;
            mainActivity.reset();
            titleText.setText(getContext().getString(R.string.Playback_Remote));
            return;
        }
        if (PlaybackRecords.getInstance().isBackingUp()) {
            messageDialog.showPromptOkCancel(getResources().getString(R.string.Backup_Stop_All_Tip), 5635);
            return;
        }
        // A slide-out that is still running means leaving is already underway; returning here
        // prevents release() from running twice.
        if (slideOutAnimation != null && !slideOutAnimation.hasEnded())
        {
            return;
        }
        isDecoding = false;
        audioEnabled2 = false;
        pausedAudio = true;
        // -1 marks that no player is selected. updateForPlayer and togglePlayPause treat this
        // index as having no session.
        playerIndex = -1;
        currentIndex = 0;
        release();

        if (playbackManager != null)
            playbackManager.stopAll();
        // Only playback mode animates out. The view switch happens in onAnimationEnd and is posted
        // to the handler, so it runs after the animation callback returns.
        if (playbackMode) {
            if (slideOutAnimation == null)
            {
                slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);
            }
            // The listener is created once and reused on later back presses.
            if (animationListener == null)
            {
                animationListener = new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (mainActivity != null)
                                    mainActivity.switchView("", 2);
                            }
                        });
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationStart(Animation animation) {}
                };
            }
            slideOutAnimation.setAnimationListener(animationListener);
            startAnimation(slideOutAnimation);
        }
    }

    private void updateButtonStates2() {
        if (playButton != null) {
            if (captureController != null) captureController.setEnabledAt(1, false);
            if (portrait) {
                playButton.setBackgroundResource(R.drawable.playback_pause);
                captureButton.setEnabled(true);
                captureButton.setBackgroundResource(R.drawable.capturewhite);

            } else {
                playButton.setBackgroundResource(R.drawable.playback_pause_lan);
            }
        }

        if (rewindButton != null) {
            rewindButton.setBackgroundResource(portrait ? R.drawable.playback_rewind : R.drawable.playback_rewind_lan);
        }
        if (forwardButton != null) {
            forwardButton.setBackgroundResource(portrait ? R.drawable.playback_forward : R.drawable.playback_forward_lan);
        }
        if (singleFrameButton != null) {
            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);

        }

        if (operationView != null && playbackManager != null) {
            LiveVideoView currentPlayer = playbackManager.getSelectedPlayer();
            if (currentPlayer != null) {
                ServerClient client = currentPlayer.getServerClient();
                // Protocol type 10 is the only one that enables the event button. State 1 is shown
                // while the event popup is visible, 0 otherwise, and 2 for any other protocol.
                if (client != null && client.getDeviceType() == 10) {
                    if (eventPopup != null && eventPopup.isShowing()) {
                        operationView.setEventState(1);
                    } else {
                        operationView.setEventState(0);
                    }
                } else {
                    operationView.setEventState(2);
                }
            }
        }
    }

    public void disableControls() {
        singleFrameButton.setTag(false);
        singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
        rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
        forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
        playButton.setBackgroundResource(R.drawable.playback_play_disable);
        if (operationView != null) operationView.setEventState(2);
    }

    public void updateForPlayer(LiveVideoView p)
    {
        if (p == null)
        {
            return;
        }
        // A player with no index or an empty record list has nothing to control, so every
        // transport button shows as disabled.
        if (p.getPlayerIndex() == -1||p.getFilteredPlaybackInfos().size()==0)
        {
            // 没有有效的会话 → 灰色
            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);

            rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
            playButton.setBackgroundResource(R.drawable.playback_play_disable);


            if (captureController != null)captureController.setImageAt(1,R.drawable.capture_disable);
            if (captureController != null)captureController.setImageAt(2,R.drawable.record_disable);
        }
        else
        {
            // 有有效的会话
            if (captureController != null)captureController.setEnabledAt(1, false);
            if (captureController != null)captureController.setEnabledAt(2,p.getRecordState());
            if (clarityButton != null) {
                if(1 == p.getClarityMode()){
                    clarityButton.setBackgroundResource(R.drawable.clarity_gray);
                }else{
                    clarityButton.setBackgroundResource(R.drawable.clarity_disable);
                }

            }
            if (clarityButton2 != null) {
                clarityButton2.setBackgroundResource(R.drawable.clarity_white_with_shadow);

            }
            if (operationView != null){
                if (p.getAudioState()){
                    operationView.setAudioState(1);

                }else {
                    operationView.setAudioState(0);
                }
            }

            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
            // 播放状态按钮更新
            if (portrait) {
                rewindButton.setBackgroundResource(R.drawable.playback_rewind);
                playButton.setBackgroundResource(R.drawable.playback_pause);
                forwardButton.setBackgroundResource(R.drawable.playback_forward);
                captureButton.setEnabled(true);
                captureButton.setBackgroundResource(R.drawable.capturewhite);

            } else {
                rewindButton.setBackgroundResource(R.drawable.playback_rewind_lan);
                playButton.setBackgroundResource(R.drawable.playback_pause_lan);
                forwardButton.setBackgroundResource(R.drawable.playback_forward_lan);
            }
            int playMode = p.getPlayMode();
            // These three modes show the play icon and enable single-frame stepping. Tag true is
            // the marker other code reads to tell that single-frame is available.
            if (playMode == 4609
                    || playMode == 4617
                    || playMode == 4616) {

                playButton.setBackgroundResource(
                        portrait ? R.drawable.playback_play :
                                R.drawable.playback_play_lan);

                if (captureController != null)captureController.setImageAt(1,R.drawable.capture_disable);
                if (captureController != null)captureController.setImageAt(2,R.drawable.record_disable);
                if (portrait) {
                    singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame);
                    captureButton.setEnabled(false);
                    captureButton.setBackgroundResource(R.drawable.capture_disable);

                } else {
                    singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_lan);
                }
                singleFrameButton.setTag(true);
                rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
                forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);

                floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
                hardwareIcon.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
                if (clarityButton != null) {
                    clarityButton.setBackgroundResource(R.drawable.clarity_disable);
                }
                if (clarityButton2 != null) {
                    clarityButton2.setBackgroundResource(R.drawable.clarity_disable);
                }

            } else if (playMode == 4610)
            {
                forwardButton.setBackgroundResource(R.drawable.playback_forward_click);
            } else if (playMode == 4611)
            {
                rewindButton.setBackgroundResource(R.drawable.playback_rewind_click);
            } else if (playMode == 4614 && playButton != null)
            {
                if (captureController != null)captureController.setImageAt(1,R.drawable.capture_disable);
                if (portrait) {
                    playButton.setBackgroundResource(R.drawable.playback_play);
                    captureButton.setEnabled(false);
                    captureButton.setBackgroundResource(R.drawable.capture_disable);

                } else {
                    playButton.setBackgroundResource(R.drawable.playback_play_lan);
                }
                rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
                forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
            }
            // State 7 disables seeking. States 6, 7 and 9 also disable the clarity buttons,
            // overriding whatever was set above.
            if (p.getConnectState() == 7) {

                rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
                forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
            }
            if (p.getConnectState() == 7 || p.getConnectState() == 6 || p.getConnectState() == 9) {
                if (clarityButton != null) {
                    clarityButton.setBackgroundResource(R.drawable.clarity_disable);
                }
                if (clarityButton2 != null) {
                    clarityButton2.setBackgroundResource(R.drawable.clarity_disable);
                }
            }
        }
        // Mode 4615 overrides the earlier branches when records exist: transport, capture and
        // record are disabled and the play icon is shown.
        if (p.getPlayMode() == 4615 && p.getFilteredPlaybackInfos().size()!=0) {
            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);

            rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);

            if (captureController != null)captureController.setImageAt(1,R.drawable.capture_disable);
            if (captureController != null)captureController.setImageAt(2,R.drawable.record_disable);
            if (portrait) {
                playButton.setBackgroundResource(R.drawable.playback_play);
                captureButton.setEnabled(false);
                captureButton.setBackgroundResource(R.drawable.capture_disable);

            } else {
                playButton.setBackgroundResource(R.drawable.playback_play_lan);
            }

        }

        if (operationView != null && playbackManager != null) {
            LiveVideoView currentPlayer = playbackManager.getSelectedPlayer();
            if (currentPlayer != null) {
                ServerClient client = currentPlayer.getServerClient();
                if (client != null && client.getDeviceType() == 10) {
                    if (eventPopup != null && eventPopup.isShowing()) {
                        operationView.setEventState(1);
                    } else {
                        operationView.setEventState(0);
                    }
                } else {
                    operationView.setEventState(2);
                }
            }
        }
        if (p.getPlayerIndex() == -1) {
            if (operationView != null) {
                    operationView.setAudioState(0);
            }

        }
        // Backup is shown only for a selected remote player on protocol 10. In every other case it
        // stays hidden.
        backupTimeLabel.setVisibility(8);
        if (p.getPlayerIndex()!=-1&&p.getServerClient()!=null&&p.getServerClient().getDeviceType() == 10&&portrait) {


            backupTimeLabel.setVisibility(0);
        }
        // 离线通道判断
        if (p.getPlayerIndex() != -1 && p.getServerClient() != null
                && p.getServerClient().getDeviceType() == 10
                && !p.getServerClient().isChannelOnline(p.getPlayerIndex())) {
            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);

            rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
            playButton.setBackgroundResource(R.drawable.playback_play_disable);


            if (captureController != null)captureController.setImageAt(1,R.drawable.capture_disable);
            if (captureController != null)captureController.setImageAt(2,R.drawable.record_disable);
            if (operationView != null) {
                operationView.setEventState(2);
                operationView.setAudioState(2);  // 禁用音频按钮
            }
        }
    }

    public boolean isCurrentPlayerReady() {
        PlaybackManager c = playbackManager;
        if (c == null) {
            return false;
        }
        LiveVideoView p = c.getSelectedPlayer();
        if (p == null) {
            return false;
        }
        return p.isFrameReady();
    }

    private void togglePlayPause() {
        PlaybackManager c = playbackManager;
        if (c == null) {
            return;
        }
        LiveVideoView p = c.getSelectedPlayer();
        if (p == null) {
            return;
        }
        if (p.getPlayerIndex() == -1) {
            return;
        }
        // A player that is not ready blocks toggling only in playback mode. In the other mode the
        // toggle goes ahead anyway.
        if (!isCurrentPlayerReady()) {
            if (playbackMode) {
                return;
            }
        }

        if (p.getFilteredPlaybackInfos().size()==0) {
            return;
        }

        updateButtonStates2();

        lastEventType = p.getPlayMode();
        int oldEventType = lastEventType;
        // 切换到对应的播放/暂停模式
        if (oldEventType == 4616)
            lastEventType = 4610;
        else if (oldEventType == 4617)
            lastEventType = 4611;
        else if (oldEventType == 4610)
            lastEventType = 4616;
        else if (oldEventType == 4611)
            lastEventType = 4617;
        else if (oldEventType == 4609 || oldEventType == 4614)
            lastEventType = 4608;
        else if (oldEventType == 4608)
            lastEventType = 4609;
        p.setPlayMode(lastEventType);
        updateForPlayer(p);
        if (playbackMode) {
            // Mode 4615 is never produced by the mapping above. It is reached only when the player
            // was already in 4615, and then the toggle seeks to base time plus offset instead of
            // toggling.
            if (lastEventType == 4615) {
                seekToTime(p.getTimeOffset()
                        + p.getPlayOffset());
                return;
            }
            // audioEnabled holds the new playing state here, and the same state is copied to every
            // player that is not selected when multiSelect is on.
            audioEnabled = !p.isRenderReady();
            p.setRenderReady(audioEnabled);
            if (AppConfig.multiSelect) {
                int playerCount = playbackManager.getPlayerCount();
                for (int i = 0; i < playerCount; i++) {
                    LiveVideoView otherP = playbackManager.getPlayer(i);
                    if (otherP != null && !otherP.getSelectState()) {
                        otherP.setPlayMode(lastEventType);
                        otherP.setRenderReady(audioEnabled);
                    }
                }
            }
        } else {
            // In the other mode, once audio has been paused by leaving, a toggle reapplies the
            // full playback range instead of only flipping state.
            if (pausedAudio) {
                applyPlaybackRange(true);
                return;
            }
            p.setRenderReady(!audioEnabled);
            dirty = true;
            audioEnabled = !audioEnabled;
        }

        if (audioEnabled) {
            layoutButtons();
            updateButtonStates();
        }
    }

    private boolean stopping;
    private BaseLayout controlLayer;
    private ViewPairController controlPanel;
    private BaseLayout capturePanel;
    private BaseLayout modeAdjustView;

    public void notifyPlaybackStop() {
        ConnectionListener bigImgCallback = this.bigImgCallback;
        if (bigImgCallback != null) {
            bigImgCallback.onPlaybackStopped(false);
        }
    }

    public void reconnectDevices() {
        // Nothing is done while the connection is normal; reconnects are requested only when it is
        // not.
        if (ConnectManager.INSTANCE.isConnectNormal()) {
            return;
        }
        int count = playbackManager.getPlayerCount();
        for (int i = 0; i < count; i++) {
            LiveVideoView playerWindow = playbackManager.getPlayer(i);
            if (playerWindow != null && playerWindow.getServerAddress() != null) {
                DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(playerWindow.getServerAddress(), true);
                if (deviceInfo != null) {
                    // reconnectRequested is set and saved before reconnect is called, so each
                    // device is asked to reconnect only once even when several windows show it.
                    if (!deviceInfo.reconnectRequested && channelList != null) {
                        deviceInfo.reconnectRequested = true;
                        AppConfig.deviceManager.mergeDevice(deviceInfo);
                        channelList.connectOfflineDevices(deviceInfo.name);
                    }
                }
            }
        }
    }

    private void stopPlayersAbove(int count) {
        if (playbackManager == null) {
            return;
        }

        // getColumnCount gives 1 for a count of 0 or 1 and 4 for anything larger.
        int columnCount = getColumnCount(count);
        playbackManager.setPlayerCount(columnCount, false);

        // Windows 0..count-1 are set active after the layout change; windows at or above count are
        // left as they are.
        for (int i = 0; i < count; i++) {
            LiveVideoView player = playbackManager.getPlayer(i);
            if (player != null) {
                player.setActive(true);
            }
        }
    }

    private void stopPlayerByAddress(String address, int index) {
        if (playbackManager == null) {
            return;
        }

        int count = playbackManager.getPlayerCount();
        boolean isFullscreen = playbackManager.isSingleMode();

        for (int i = 0; i < count; i++) {
            LiveVideoView player = playbackManager.getPlayer(i);

            // In single-window mode, or with only one window, every pass checks the current window
            // instead of window i, so the match is made against the visible player.
            if (isFullscreen || count == 1) {
                player = playbackManager.getSelectedPlayer();
            }

            if (player != null && player.getServerAddress() != null && player.getServerAddress().equals(address) &&
                player.getPlayerIndex() == index + 1) {
                player.resetPlayback();
                player.setClosed(true);
                // Only the first matching window is stopped and marked closed.
                break;
            }
        }
    }

    private void initCalendarViews() {
        int dateBarWidth = screenWidth;
        int dateBarHeight = (int) getResources().getDimension(R.dimen.screen_size_920px);
        calendarPopup = new DateBar(getContext(), dateBarWidth, dateBarHeight, titleBarHeight);
        calendarPopup.setListener(new DateBar.Listener() {
            @Override
            public void onDismiss() {
                if (operationView != null) {
                    operationView.setCalendarState(0);
                }
            }

            @Override
            public void onDaySelected(Date date) {
                LogFacade.logObject((Object) ("Week onDaySelected11 date is " + AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
                if (bottomOverlay2 != null) {
                    bottomOverlay2.setDate(date);
                }
                onDateSelected(date);
            }
        });

        // The week bar shows only the simple view outside playback mode.
        bottomOverlay2 = new WeekCalendarView(getContext(), timeBarFrame);
        if (!playbackMode) {
            bottomOverlay2.setSimpleMode();
        }
        bottomOverlay2.setListener(new WeekCalendarView.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                BurialPointUtil.getInstance().sendClickEventPlaybackTimeChange();
                LogFacade.logObject((Object) ("onDaySelected time " + AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
                if (calendarPopup != null) {
                    calendarPopup.setDate(date);
                }
                onDateSelected(date);
            }
        });

        refreshPlayerInfo();
    }

    private void toggleCalendar() {
        if (calendarPopup == null) {
            return;
        }
        if (calendarPopup.isShowing()) {
            calendarPopup.dismiss();
            return;
        }

        //close eventPopup
        if (eventPopup != null && eventPopup.isShowing()) {
            eventPopup.dismiss();
            if (operationView != null) {
                operationView.setEventState(0);
            }
        }

        if (portrait) {
            int marginTop = AppConfig.topOffset;
            if (mainActivity != null) {
                marginTop += mainActivity.getTopInset();
            }
            calendarPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        } else {
            calendarPopup.showAtLocation(rootLayout, Gravity.END, 0, 0);
            cancelAutoHide();
            hideControls();
        }

        // progress is clamped to one day in seconds
        long progress = (long) timeBar.getProgress();
        // Progress is held to 0..86399 so the calendar time stays inside the day that starts at
        // timeBar.getStartDate(); example: progress 90000 maps to start + 86399000 ms.
        if (progress < 0) {
            progress = 0;
        } else if (progress >= 86399) {
            progress = 86399;
        }
        // getStartDate() is in milliseconds while progress is in seconds, hence the multiply by
        // 1000.
        long calendarTime = timeBar.getStartDate().getTime() + progress * 1000L;
        calendarPopup.setDate(new Date(calendarTime));

        refreshPlayerInfo();
    }

    private void refreshPlayerInfo() {
        if (playbackManager == null) {
            return;
        }
        LiveVideoView player = playbackManager.getSelectedPlayer();
        if (player != null) {
            // Record dates are refreshed for the current window's client and player index only.
            refreshDateList(player.getServerClient(), (long) player.getPlayerIndex());
        }
    }

    private void initZoomPopup() {
        int width = screenWidth;
        int height = getResources().getDimensionPixelSize(R.dimen.screen_size_766px);
        eventPopup = new PlaybackEventPopup(getContext(), width, height);
        eventPopup.setListener(new PlaybackEventFilter.PlaybackEventCallback() {
            @Override
            public void onSelected(int index) {
                setEventTypeForChannels(index);
            }

            @Override
            public void onChanged() {
                if (operationView != null && operationView.getEventEnable()) {
                    operationView.setEventState(0);
                }
            }
        });
    }

    private void initModePopup() {
        int modeMenuWidth = screenWidth;
        // The mode menu fills the screen height minus the status bar and the second bottom bar.
        int modeMenuHeight = screenHeight - statusBarHeight - bottomBarHeight2;
        modePopup = new PlaybackModePopup(getContext(), modeMenuWidth, modeMenuHeight);
        modePopup.setListener(new PlaybackModePopup.PlaybackModeListener() {
            @Override
            public void onMode1Selected() {
                setWindowCount(1);
            }

            @Override
            public void onMode4Selected() {
                setWindowCount(4);
            }

            @Override
            public void onMode9Selected() {
                setWindowCount(9);
            }

            @Override
            public void onMode16Selected() {
                setWindowCount(16);
            }

            @Override
            public void onDismiss2() {
                if (operationView != null) {
                    operationView.setModeState(0);
                }
            }
        });
    }

    private void toggleModePopup(View anchor) {
        if (modePopup == null) {
            return;
        }

        if (modePopup.isShowing()) {
            modePopup.dismiss();
            return;
        }

        if (portrait) {
            int marginTop = AppConfig.topOffset;
            if (mainActivity != null) {
                marginTop += mainActivity.getTopInset();
            }
            // In landscape the menu is placed below the top offset, the toolbar and the status
            // bar.
            modePopup.showAtLocation(rootLayout, 0, 0, marginTop + statusBarHeight);
        } else {
            modePopup.showAtLocation(rootLayout, Gravity.RIGHT, 0, 0);
            // In portrait, opening the popup stops auto-hide and hides the controls.
            cancelAutoHide();
            hideControls();
        }
    }

    private void initCapturePanel() {
        Point point = getLandFloatViewParams();

        hintView = addLayout(getContext(), rootLayout, point.x, point.y, AppConfig.screenWidth - point.x, titleBarHeight);

        View controlView = View.inflate(getContext(), R.layout.playback_cap_rec_view, null);
        // Outside playback mode the capture-only layout is used instead of the capture and record
        // layout.
        if (!playbackMode)
            controlView = View.inflate(getContext(), R.layout.playback_capture_view, null);
        controlView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));

        hintView.addView(controlView);
        hintView.setVisibility(View.GONE);

        captureController = new ViewPairController(controlView);
        captureController.setImageCallback(this);
        captureController.setToggleCallback(this);
    }

    private Point getLandFloatViewParams() {
        int x = 0;
        int y = 0;

        // In portrait the x offset is scaled against screen width, in landscape against screen
        // height, both on a 640 base; example: content width 100 on a 1280 wide screen gives x =
        // 200.
        boolean isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            int contentWidth = Dimens.buttonWidth + Dimens.buttonMargin;
            x = contentWidth * AppConfig.screenWidth / 640;

            y = statusBarHeight - titleBarHeight;
        } else {
            int contentWidth = Dimens.buttonWidth + Dimens.buttonMargin;
            x = contentWidth * AppConfig.screenHeight / 640;
            y = AppConfig.screenHeight - titleBarHeight * 2 - bottomMargin;
        }
        return new Point(x, y);
    }

    private void hideCapturePanel() {
        Point point = getLandFloatViewParams();
        // The float view is moved back to its starting place before being hidden, so it reopens
        // there.
        setViewLayout(hintView, point.x, point.y, AppConfig.screenWidth - point.x, titleBarHeight);
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int index) {
        switch (index) {
            case R.id.iv_record_bg:
                BurialPointUtil.getInstance().sendClickEventPlaybackRecord(getRemoteState());
                onRecordClick();
                break;
            case R.id.iv_capture_bg:
            case R.id.iv_capture_src:
                BurialPointUtil.getInstance().sendClickEventPlaybackCamera(getRemoteState());
                captureSnapshot();
                break;
        }
    }

    /**
     * While the calendar popup is showing, returning false hands no touch to this panel or its
     * children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (calendarPopup != null && calendarPopup.isShowing()) {
            // touches are swallowed while the calendar is showing
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initBackupPanel() {
        int backupHeight = screenHeight - statusBarHeight;
        backupContainer = new FrameLayout(getContext());
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                screenWidth, backupHeight, 0, screenHeight - backupHeight);
        rootLayout.addView(backupContainer, params);

        backupPanel = new PopupController(getContext(), backupContainer);
        backupPanel.setListener(new PopupController.Listener() {
            @Override
            public void onPlayRange(int start, int end) {
                LiveVideoView playerWindow = playbackManager.getSelectedPlayer();
                if (playerWindow == null) {
                    return;
                }
                playerWindow.setBackupState(true);
                playerWindow.setPlayMode(4608);

                cancelHideCallback();

                // Two commands are sent in order: first the whole day (dayStart to dayStart +
                // 86399) with the last flag false, then the chosen start..end with the flag true.
                // Here start and end are passed as given, whereas the seek popup adds dayStart to
                // its seconds.
                sendPlaybackCommand(playerWindow.getServerClient(), playerWindow.getPlayerIndex(), false,
                        playerWindow.getTimeOffset(), playerWindow.getTimeOffset() + 86399, false, playerWindow.getChannelId(), playerWindow.getPreCodeStream(), playerWindow.getEventType());
                sendPlaybackCommand(playerWindow.getServerClient(), playerWindow.getPlayerIndex(), false, start, end, true,
                        playerWindow.getChannelId(), playerWindow.getPreCodeStream(), playerWindow.getEventType());
            }

            @Override
            public void onDownloadRange(int start, int end) {
                LiveVideoView playerWindow = playbackManager.getSelectedPlayer();
                if (playerWindow == null) {
                    return;
                }

                DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(playerWindow.getServerAddress(), true);
                // A device that is found and offline stops the download with a toast; a device
                // that cannot be found is not blocked.
                if (deviceInfo != null && !deviceInfo.online) {
                    ToastUtil.show(getContext(), getContext().getString(R.string.MediaPlayer_OffLine));
                    return;
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.Add_Download_Task_Success));

                String channelPath = playerWindow.buildRecordPath(true, false);
                String taskPath = PlaybackRecords.getInstance().buildTaskName(channelPath);
                // The task is recorded under the account id with the channel's file name, the task
                // name built from it, the address, player index, start, end and event type.
                PlaybackRecords.getInstance().addTask(channelPath, taskPath, playerWindow.getServerAddress(), playerWindow.getPlayerIndex(), start, end, playerWindow.getEventType());
                refreshRedPoint();
            }

            @Override
            public void onDateSelected(Date date) {
                if (calendarPopup != null) {
                    calendarPopup.setDate(date);
                }
                if (bottomOverlay2 != null) {
                    bottomOverlay2.setDate(date);
                }
                onDateSelected(date);
            }
        });
    }

    /**
     * Order matters: the backup container and float view must exist before refreshRedPoint, which
     * uses redPointView, and before backupFloatView is made visible.
     */
    private void showBackupPanel() {
        setBackupMode(true);
        initBackupPanel();
        initBackupFloatView();
        refreshRedPoint();

        backupFloatView.setVisibility(View.VISIBLE);

        backupTimeLabel.setBackgroundResource(R.drawable.playback_backup_time_selector);

        mainActivity.refreshLayout();

        titleText.setText(getContext().getString(R.string.About_Share_Donwload));

        LiveVideoView activePlayer = playbackManager.getSelectedPlayer();
        if (activePlayer == null) {
            return;
        }
        ServerClient serverClient = activePlayer.getServerClient();
        if (serverClient == null) {
            return;
        }

        // Playback is switched to the backup state and a single window before the record days and
        // segments are read for the panel.
        startRecordingFor(activePlayer);

        ArrayList<RecordDate> recordDays = serverClient.getRecordDays(activePlayer.getPlayerIndex());
        if (recordDays == null) {
            return;
        }
        int count = recordDays.size();
        // A null RecordDate leaves a null entry at that place in formatDays, so the array keeps the
        // same length and order as recordDays.
        String[] formatDays = new String[count];
        for (int i = 0; i < count; i++) {
            RecordDate record = recordDays.get(i);
            if (record == null) {
                continue;
            }
            // Days are built as year-month-day with no zero padding, for example 2024-3-5.
            formatDays[i] = record.year + "-" + record.month + "-" + record.day;
        }

        List timeSlices = activePlayer.getFilteredPlaybackInfos();

        Date currentDate = bottomOverlay2.getSelectedDate();

        backupPanel.setEventType(activePlayer.getEventType());
        backupPanel.setRecordDays(formatDays);
        backupPanel.setDate(currentDate);
        backupPanel.setSegments(timeSlices);

        // default backup range is 30 minutes, ending no later than the last second of the day
        int currentTimeSec = (int) timeBar.getProgress();
        // Example: progress 85000 gives end 86800, clamped to 86399, so start becomes 84599; the
        // range stays 30 minutes by moving the start back rather than shortening the window.
        int endTimeSec = currentTimeSec + 30 * 60;
        if (endTimeSec > 3600 * 24 - 1) {
            endTimeSec = 3600 * 24 - 1;
        }
        int startTimeSec = endTimeSec - 30 * 60;
        // The 30-minute window is applied only when it does not land on exactly noon (43200) or
        // when the player has record segments; otherwise the panel keeps its own range.
        if (startTimeSec != 12 * 3600 || timeSlices.size() > 0) {
            backupPanel.setTimeRange(startTimeSec, endTimeSec);
        }

        // Each backup event is passed to the task menu if it is open; the red point is refreshed
        // on every event except progress.
        backupBroadcast = new BackupBroadcast(new BackupListener() {
            @Override
            public void onAdded(String arg2) {
                if (backupMenu != null) {
                    backupMenu.addTask(arg2);
                }
                refreshRedPoint();
            }

            @Override
            public void onStarted(String arg2) {
                if (backupMenu != null) {
                    backupMenu.startTask(arg2);
                }
                refreshRedPoint();
            }

            @Override
            public void onFinished(String arg2) {
                if (backupMenu != null) {
                    backupMenu.finishTask(arg2);
                }
                refreshRedPoint();
            }

            @Override
            public void onFailed(String arg2) {
                if (backupMenu != null) {
                    backupMenu.failTask(arg2);
                }
                refreshRedPoint();
            }

            @Override
            public void onRemoved(String arg2) {
                if (backupMenu != null) {
                    backupMenu.removeTask(arg2);
                }
                refreshRedPoint();
            }

            @Override
            public void onProgress(String arg2, int arg3) {
                if (backupMenu != null) {
                    backupMenu.updateProgress(arg2, arg3);
                }
            }

            @Override
            public void onPaused(String arg2) {
                if (backupMenu != null) {
                    backupMenu.pauseTask(arg2);
                }
                refreshRedPoint();
            }
        });
        // The receiver is registered with the panel's context each time the backup panel is shown.
        backupBroadcast.register(getContext());
    }

    private void showSeekPopup(long startTimeSec, long endTimeSec) {
        int seekWidth = screenWidth;
        int seekHeight = getContext().getResources().getDimensionPixelSize(R.dimen.screen_size_766px);
        // The seek popup and its listener are made once and reused; only the time range is reset
        // on each call.
        if (controlsHelper == null) {
            controlsHelper = new BackupTimePopup(getContext(), rootLayout, seekWidth, seekHeight);
            controlsHelper.setOnTimeSelectedListener(new BackupTimePopup.TimeSelectListener() {
                @Override
                public void onTimeSelected(int startSec, int endSec) {
                    backupPanel.setTimeRange(startSec, endSec);

                    LiveVideoView playerWindow = playbackManager.getSelectedPlayer();
                    if (playerWindow == null) {
                        return;
                    }
                    playerWindow.setBackupState(true);
                    playerWindow.setPlayMode(4608);

                    updateForPlayer(playerWindow);

                    // startSec and endSec from the popup are seconds within the day, so dayStart
                    // is added before they are sent; the whole-day command goes first, as in
                    // onPlayRange.
                    int dayStart = playerWindow.getTimeOffset();
                    int pauseEndSec = dayStart + 86399;
                    sendPlaybackCommand(playerWindow.getServerClient(), playerWindow.getPlayerIndex(), false, dayStart, pauseEndSec, false,
                            playerWindow.getChannelId(), playerWindow.getPreCodeStream(), playerWindow.getEventType());
                    sendPlaybackCommand(playerWindow.getServerClient(), playerWindow.getPlayerIndex(), false,
                            dayStart + startSec, dayStart + endSec, true, playerWindow.getChannelId(), playerWindow.getPreCodeStream(), playerWindow.getEventType());
                }
            });
        }
        controlsHelper.setTimeRange(startTimeSec, endTimeSec);

        int marginTop = AppConfig.topOffset;
        if (mainActivity != null) {
            marginTop += mainActivity.getTopInset();
        }
        controlsHelper.show(rootLayout, 0, statusBarHeight + marginTop);
    }

    private void initBackupFloatView() {
        backupFloatView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.playback_backup_floating_view, rootLayout, false);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) backupFloatView.getLayoutParams();
        // The float view is placed at its own width plus a 20px margin from the right edge of the
        // screen.
        params.x = screenWidth - params.width - getResources().getDimensionPixelSize(R.dimen.screen_size_20px);
        params.y = getResources().getDimensionPixelSize(R.dimen.screen_size_110px);
        rootLayout.addView(backupFloatView, params);

        TextView btnFloating = (TextView) backupFloatView.findViewById(R.id.floatingBtn);
        btnFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupMenu();
            }
        });
        redPointView = (TextView) backupFloatView.findViewById(R.id.tvRedPoint);
    }

    private void showBackupMenu() {
        backupMenu = new BackupFilesView(getContext(), rootLayout);
        // A new menu is made on each tap and filled with the current task list from
        // PlaybackRecords.
        backupMenu.setTasks(PlaybackRecords.getInstance().getTasks());

        backupMenu.setListener(new BackupFilesView.BackupFilesListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onStartTask(String taskId) {
                // Empty or null task ids and paths are ignored rather than passed on to
                // PlaybackRecords.
                if (TextUtils.isEmpty(taskId)) {
                    return;
                }
                PlaybackRecords.getInstance().startTask(taskId);
            }

            @Override
            public void onStopTask(String path) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                PlaybackRecords.getInstance().stopTask(path);
            }

            @Override
            public void onDeleteTask(String path) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                PlaybackRecords.getInstance().removeTask(path);
            }
        });
    }

    /**
     * The red point shows the count of unfinished tasks and is hidden when there are none.
     */
    private void refreshRedPoint() {
        int count = PlaybackRecords.getInstance().getUnfinishedCount();

        redPointView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        redPointView.setText(String.valueOf(count));
    }

    private void startRecordingFor(LiveVideoView player) {
        player.setPlayMode(4608);
        setWindowCount(1);

        // getPlayTime() is divided by 1,000,000 to get seconds; a result of 0 means no play time
        // yet, so the time bar's start date in seconds is used instead.
        int startTime = (int) (player.getCurrentTimestamp() / 1000000L);
        if (startTime == 0) {
            startTime = (int) (timeBar.getStartDate().getTime() / 1000L);
        }
        // The end of the day is dayStart + 86399, the last second of the day the player is on.
        int endTime = player.getTimeOffset() + 86399;
        // The first command restarts normal playback from startTime with the player's current
        // audio state; audio is stopped only after it is sent, and the second command, flagged
        // true, is issued once the backup state is set.
        sendPlaybackCommand(player.getServerClient(), player.getPlayerIndex(), player.getAudioState(), startTime, endTime, false,
                player.getChannelId(), player.getPreCodeStream(), player.getEventType());
        player.flushHardwareDecoder();
        player.setAudioState(false);

        player.setBackupState(true);
        sendPlaybackCommand(player.getServerClient(), player.getPlayerIndex(), false, startTime, player.getTimeOffset() + 86399, true,
                player.getChannelId(), player.getPreCodeStream(), player.getEventType());

        updateForPlayer(player);
        scheduleAutoHide();
        showControls();

        if (mainActivity != null) {
            mainActivity.refreshLayout();
        }
    }

    private void setRecordingState(boolean recording) {
    }

    /**
     * Returns 1 for zero or one window and 4 for more.
     */
    public int getColumnCount(int count) {
        if (count <= 1) {
            return 1;
        }
        return 4;
    }

    @Override
    public void onResume() {

    }

    public void onPauseView() {

    }

    public void onDeviceOffline(String deviceAddress) {

    }

    public void onEnterFullscreen() {

    }

    public void onWindowSelected(int index) {

    }

    public void onExitFullscreen() {

    }

    public void onPlayerChanged(LiveVideoView playerWindow) {

    }

    public void onHeaderClicked() {

    }

    public void onListRefreshed() {

    }

    public void onShowOffline(boolean showOffline) {

    }

    public DeviceInfo getSelectedDevice() {
        return null;
    }

    public void onDestroyView() {

    }

    public void onConnected() {

    }

    public void onDisconnected() {

    }

    public void onViewReady() {

    }

    public void onChannelSelected(int index) {

    }

    public void onChannelOpened(String deviceId, int channelNo) {

    }

    public void onChannelResult(boolean result, String deviceId, int channelNo) {

    }

    public void onDeviceRemoved(String deviceId) {

    }

    public void onEvent(String deviceId, int channelNo, int channelType, int fisheyeType, boolean isCrypto) {

    }

    public void onConfigReceived(XmlUtils.ConfigInfo configInfo, int channelNo) {

    }

    public void onDeviceType(String deviceId, int channelNo, XmlUtils.DeviceType deviceType) {

    }

    public void onLoginResult(String deviceId, int channelNo, XmlUtils.LoginResult loginResult) {

    }

    public void onLogoutResult(String deviceId, int channelNo, XmlUtils.LoginResult loginResult) {

    }

    public void onStorageError(String deviceId, int channelNo, XmlUtils.StorageError storageError) {

    }

    public void onOfflineVisibility(boolean showOffline) {

    }

    public void onCaptureChanged(boolean capture) {

    }

    public void onStateChanged(boolean first, boolean second) {

    }

    public void handleTouch(MotionEvent event) {

    }

    public void onPanelShown() {

    }

    public boolean isPanelActive() {
        return true;
    }

    public void onPanelHidden() {

    }

    public void onCollapseChanged(boolean collapsed) {

    }

    public boolean isLiveView() {
        return false;
    }

    @Override
    public void onFaceImage(int playerIndex, XmlUtils.ImageInfo imageData, ServerClient client, int bindResult) {

    }

    public void onAudioLevel(double level, boolean available) {

    }

    public void onStreamChanged(ServerClient client, int playerIndex, int streamCode) {

    }

    @Override
    public void onClientMessage(ServerClient client, int playerIndex, byte[] frameData, int errorCode) {

    }

    public void onRawData(byte[] data, int offset, int length, ServerClient client) {

    }

    public void onAccountData(byte[] data, ChannelId channelInfo) {

    }

    public void onPlayError(int playerIndex, int errorCode, String deviceId, int viewNo, int playError) {

    }

    public void onFrameData(int playerIndex, byte[] frameData, int length) {

    }

    public void onChannelClosed(int playerIndex) {

    }

    public void onAudioData(int playerIndex, byte[] data, int state) {

    }

    public void onDeviceMessage(int playerIndex, String deviceId) {

    }

    @Override
    public void onClientNotice(ServerClient client, int playerIndex) {

    }

    public void onTalkData(byte[] data, int size) {

    }

    class GalleryAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<FrameData> items = new ArrayList<FrameData>();
        private int itemWidth = 0;
        private int itemHeight = 0;
        private int highlight = 0;

        public GalleryAdapter(Context context, ArrayList<FrameData> items, int itemWidth, int itemHeight) {
            this.context = context;
            this.items.addAll(items);
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        /**
         * Items are copied into the adapter's own list, so later changes to the caller's list are
         * not seen.
         */
        public synchronized void setItems(ArrayList<FrameData> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public synchronized void replaceItems(ArrayList<FrameData> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setItemSize(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public void setHighlight(int highlight) {
            this.highlight = highlight;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps the bitmap it was made with; only a new view gets the item's
            // bitmap, and only if it is present and not recycled.
            ImageView img = (ImageView) convertView;
            if (img == null) {
                img = new ImageView(context);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                if (items.get(position).bitmap != null && !items.get(position).bitmap.isRecycled()) {
                    img.setImageBitmap(items.get(position).bitmap);
                }
            }
            // The size is reapplied on every call so setItemSize takes effect on views already
            // made.
            img.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
            return img;
        }

        public long getItemId(int position) {
            return position;
        }
    }

    // Own members that the pieces use but none of them wrote.

    // The local recording goes back to its first frame, with no step or seek pending and no sound.
    private void clearState() {
        stepRequested = false;
        currentIndex = 0;
        pendingIndex = 0;
        stopAudio();
    }

    // Ends the frame pump (the thread of decodeRunnable) and the thumbnail decoding and closes the
    // local recording.
    private void clearPlaybackState() {
        clearState();
        threadFinished = false;
        initialized = false;
        isDecoding = false;
        frameLock.lock();
        try {
            if (recorder != null) {
                recorder.closeReadFile();
                recorder = null;
            }
        } finally {
            frameLock.unlock();
        }
        frameCount = 0;
        if (timestamps != null) {
            timestamps.clear();
        }
        audioChannels.clear();
    }

    // The backup panel is built with the layout but opens only from the download button.
    private void finishLayout() {
        if (backupPanel != null) {
            backupPanel.hide();
        }
    }

    // From the first raise on, the title overlay is raised with the other views.
    private void initOverlay() {
        overlayShown = overlayView != null;
    }

    private void refreshPlayers() {
        if (playbackManager != null) {
            playbackManager.refreshLayout();
        }
    }

    // With every channel closed, the tip asks for channels (a tap opens the channel list).
    private void refreshRemoteView() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
            tipLayout.bringToFront();
        }
    }

    private void resetPlayback() {
        if (playbackManager != null) {
            LiveVideoView player = playbackManager.getSelectedPlayer();
            if (player != null) {
                player.resetPlayback();
            }
        }
    }

    // Backup mode closes the popups and the channel list, which the backup panel replaces.
    private void setBackupMode(boolean backup) {
        if (!backup) {
            return;
        }
        hideAllPanels(false);
        if (channelPanel != null && channelPanel.getVisibility() == View.VISIBLE) {
            toggleAlarmLayout();
        }
    }

    // The windows leave a shared pause or fast play and play on at normal speed.
    private void stopSyncPlayback() {
        if (playbackManager == null) {
            return;
        }
        int count = playbackManager.getPlayerCount();
        for (int i = 0; i < count; i++) {
            LiveVideoView player = playbackManager.getPlayer(i);
            if (player != null && player.getPlayerIndex() != -1) {
                player.setPlayMode(4608);
            }
        }
        lastEventType = 4608;
    }

    // The backup panel's container follows the new screen size.
    private void updatePopupLayout() {
        if (backupContainer != null) {
            backupContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - statusBarHeight,
                    0, statusBarHeight));
        }
    }

    // A touch on a control keeps the side buttons up for another 5 seconds.
    private void onTouchActivity() {
        if (bottomOverlay != null && bottomOverlay.getVisibility() == View.VISIBLE) {
            cancelHideCallback();
            handler.postDelayed(hideRunnable, 5000L);
        }
    }

    // The local player shares the recording it plays.
    private void openShareMenu() {
        if (playbackMode || deviceId == null) {
            return;
        }
        new ShareIntent.Builder(getContext())
                .setType("video/*")
                .setUri(FileUriHelper.getUriForFile(getContext(), "video/*", new File(deviceId)))
                .setTitle(getResources().getString(R.string.Help_Live_Enter_Image_View))
                .build()
                .show();
    }

    // The time label shows the time the selected window plays.
    private void updateTimeDisplay(Date date) {
        if (timeText == null || date == null) {
            return;
        }
        String text = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        if (!liveLayout && playbackMode) {
            text = text.substring(0, text.indexOf(" ")) + separator + text.substring(text.indexOf(" ") + 1);
        }
        timeText.setText(text);
    }
    private Animation slideOutAnimation;

    private void dismissCalendar() {
        if (calendarPopup != null && calendarPopup.isShowing()) {
            calendarPopup.dismiss();
        }
    }

    private void hideTipLayout() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setTimeBarVisible(boolean visible) {
        if (timeBar != null) {
            timeBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Full screen is landscape: the orientation change reaches onConfigurationChanged.
    private void toggleFullScreen() {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(portrait
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // Window layouts are 1, 4, 9 or 16 windows.
    private int clampWindowCount(int count) {
        if (count <= 1) {
            return 1;
        }
        if (count <= 4) {
            return 4;
        }
        if (count <= 9) {
            return 9;
        }
        return 16;
    }

    // DeviceChannelLayout.PlayerCallback members that no piece wrote under any name.
    @Override
    public void closeAllVideo() {
        showCloseAllChannelTip();
    }

    @Override
    public void stopPreview() {
        stopPlayback();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void closeDeviceLayout() {
        if (channelPanel != null && channelPanel.getVisibility() == View.VISIBLE) {
            toggleAlarmLayout();
        }
    }

    @Override
    public DeviceInfo getSelectedChannel() {
        if (playbackManager == null) {
            return null;
        }
        LiveVideoView video = playbackManager.getSelectedPlayer();
        if (video == null || video.getServerAddress() == null) {
            return null;
        }
        return AppConfig.deviceManager.findDevice(video.getServerAddress(), true);
    }

    // Over the client limit, or in passive mode: the device manager is on the main page.
    @Override
    public void openServerInfo(int selectedEvent) {
        onBackPressed();
    }

    @Override
    public void onLoginFailed(String name, String reason) {
        showToast(getContext(), name + " " + reason);
    }

    @Override
    public void onDeviceSelected(String deviceKey) {
        refreshSelectedChannel();
    }

    @Override
    public void prepareChannelRefresh() {
        channelList.refreshDeviceAdapter();
    }
}
