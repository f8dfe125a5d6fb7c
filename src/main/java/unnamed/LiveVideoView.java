package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdk.mediacodec.AudioCodec;
import com.sdk.mediacodec.H264Decode;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.feedback.interfaceJNI;
import com.beldevo.hplayer.JHPlayer;
import com.beldevo.network.FaceTraceImageView;
import com.beldevo.skin.UIProgressBar;
import com.beldevo.skin.barrage.BarrageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

@SuppressLint({ "NewApi" })
@TargetApi(5)
public class LiveVideoView extends BaseLayout implements VideoRenderView.RenderCallback, JHPlayer.OnDecodeListener {
    private int logoSize;
    private long firstFrameTime;
    private long lastAudioTime;
    private FaceTraceImageView faceTraceView;
    private long lastTimestamp;
    private String recordPath;
    private float touchStartY;
    private float pinchStartDistance;
    private float videoScaleValue;
    private AnimatorSet moveAnimatorSet;
    private ScheduledExecutorService autoCruiseExecutor;
    private float touchDownX;
    private float touchDownY;
    private float touchStartX;
    private int viewId;
    private ReentrantLock resizeLock;
    private ReentrantLock stateLock;
    boolean selected;
    private String serverName;
    private String serverAddress;
    private int playerIndex;
    private int prePlayerIndex;
    private String preServerAddr;
    int prePlayerIndexOfFull;
    ProgressBar progressBar;
    private boolean playVideoState;
    private ViewGroup.LayoutParams preShowLayout;
    private ViewGroup.LayoutParams preProgressLayout;
    private ServerClient serverClient;
    public boolean snapshotPending;
    private long currentTimestamp;
    private long systemTimestamp;
    private long timeMarkA;
    private long timeMarkB;
    private boolean recording;
    private boolean audioOn;
    private boolean ipcTalkOn;
    private boolean ptzShowing;
    private boolean canPtzShow;
    private boolean colorShowing;
    private boolean canColorShow;
    private boolean cornerBtnNeverShow;
    private boolean recordPending;
    private String recordFilePath;
    private Timer recordTimer;
    private TimerTask recordTimerTask;
    private long recordBytes;
    private H264Decode recordDecoder;
    private ReentrantLock decoderLock;
    private Object recordSyncLock;
    Matrix drawMatrix;
    Rect drawRect;
    Paint strokePaint;
    Paint textPaint;
    Paint warnPaint;
    Paint fillPaint;
    private int videoWidth;
    private int videoHeight;
    private int streamType;
    private int codecType;
    private int frameRate;
    private boolean awaitingFirstFrame;
    private DeviceInfo channelInfo;
    private boolean remoteLive;
    private ImageView flashlightView;
    private VideoRenderView videoView;
    private TextView nameText;
    private TextView overlayText;
    private TextView audioIcon;
    private TextView recordIcon;
    private TextView ipcTalkIcon;
    private TextView statusCircle;
    private TextView offlineText;
    private TextView ptzHint;
    private TextView colorHint;
    private TextView logoView;
    private TextView timeText;
    private BarrageView barrageView;
    private ReentrantLock barrageLock;
    ArrayList<String> barrageQueue;
    private AbsoluteLayout overlayLayout;
    private int iconSize;
    private int nameHeight;
    private int circleSize;
    private int iconGap;
    private int viewWidth;
    private int viewHeight;
    private boolean preCodeStream;
    private boolean layoutReady;
    ByteBuffer frameBuffer;
    private float flingStartX;
    private float flingEndX;
    private float flingStartY;
    private float flingEndY;
    private boolean zoomed;
    private boolean swipeConsumed;
    private PlayerListener listener;
    private GestureDetector gestureDetector;
    private JHPlayer player;
    private VideoStatistics videoStats;
    private SurfaceView surfaceView;
    private Bitmap snapshotBitmap;
    private long idleSince;
    private int frameCounter;
    private long lastDecodeTime;
    private long lastRenderTime;
    private Timer noDataTimer;
    private TimerTask noDataTimerTask;
    private Thread idleThread;
    private ShapeDrawable borderDrawable;
    private int borderWidth;
    private float pinchStartDist;
    private float pinchCurDist;
    private boolean stopPending;
    private boolean modeChanged;
    private boolean backupState;
    private boolean decodeRunning;
    private boolean stopDecode;
    private boolean shouldRender;
    private boolean frameRequested;
    private ArrayList<PendingPacket> frameQueue;
    private ArrayList<Integer> noDataCounts;
    private boolean waitingNoData;
    private ReentrantLock frameListLock;
    private int maxQueueSize;
    private Thread decodeThread;
    private String decodeThreadName;
    private boolean decodeThreadStarted;
    private int origPosition;
    private AbsoluteLayout.LayoutParams layoutParams;
    private boolean liveMode;
    private boolean firstFrameFlag;
    private int snapshotCount;
    private boolean showResolution;
    private boolean frameReady;
    public float panX;
    public float panY;
    public float renderScale;
    private int touchMode;
    private int gestureMode;
    private Timer pendingTimer;
    private TimerTask pendingTimerTask;
    private ArrayList<ParamBlock> videoEncodeInfos;
    private int windowIndex;
    Handler messageHandler;
    private boolean receiveNoData;
    private int renderModel;
    private ReentrantLock faceLock;
    private boolean recordStartPending;
    private final int sampleRate;
    private final int channelCount;
    private final int audioSampleRate;
    private boolean resetLayout;
    private boolean lostSignal;
    private boolean hardwareDecoding;
    private long lastHardwareTime;
    private boolean decodeOk;
    private int playbackFrameIndex;
    private final Object frameSyncLock;
    private long lastFrameDelta;
    private long frameInterval;
    private long prevSyncTime;
    private long lastSyncTime;
    private long lastSleepTime;
    private int snapshotIndex;
    private float lastRawX;
    private float lastRawY;
    private float curRawX;
    private float curRawY;
    private float downRawX;
    private float downRawY;
    private float dragStartX;
    private float dragStartY;
    private float dragX;
    private float dragY;
    private int maxMoveDistance;
    private boolean translating;
    private float touchX0Down;
    private float touchX0Up;
    private float touchX1Down;
    private float touchX1Up;
    private float touchY0Down;
    private float touchY0Up;
    private float zoomFactor;
    private float zoomBase;
    private boolean zoomingIn;
    private TranslateTask longPressTask;
    private ResetTouchTask resetTouchTask;
    private float pinchScale;
    private NoDataTimeoutTask noDataRunnable;
    private boolean longPressEnabled;
    private boolean flingSuppressed;
    private boolean touchOnlyMode;
    private int latencyCount;
    private long latencyTotal;
    private AudioCodec audioCodec;
    final int rotationCodeA;
    final int rotationCodeB;
    private boolean pendingHardwareSwitch;
    public Runnable decodeLoop;
    private int frameWidth;
    private int frameHeight;
    private H264Decode frameDecoder;
    private PendingPacket keyFrame;
    private int playMode;
    private int timeOffset;
    private int channelId;
    private ArrayList<TimeSegment> playbackInfos;
    private long maxPlaybackTime;
    private int rewindIndex;
    private long pushTime;
    private ParamBlock encodeInfo;
    private long syncDelay;
    private String playerId;
    private PushMessageInfo faceMessageInfo;
    private int eventType;
    private int moveDirectionType;
    private boolean moveRight;
    private int moveDirection;
    private long touchDownTime;
    private float lastPinchRatio;
    private boolean autoCruise;
    private boolean twoFingerDrag;
    private int retryCount;
    List<FaceData.Face> faceList;
    
    public LiveVideoView(final Context context, final PlayerListener listener) {
        super(context);
        this.viewId = 0;
        this.resizeLock = new ReentrantLock();
        this.stateLock = new ReentrantLock();
        this.selected = false;
        this.serverName = "";
        this.serverAddress = "";
        this.playerIndex = -1;
        this.prePlayerIndex = -1;
        this.preServerAddr = "";
        this.prePlayerIndexOfFull = -1;
        this.progressBar = null;
        this.playVideoState = false;
        this.preShowLayout = null;
        this.preProgressLayout = null;
        this.serverClient = null;
        this.snapshotPending = false;
        this.currentTimestamp = 0L;
        this.systemTimestamp = 0L;
        this.timeMarkA = 0L;
        this.timeMarkB = 0L;
        this.recording = false;
        this.audioOn = false;
        this.ipcTalkOn = false;
        this.ptzShowing = false;
        this.canPtzShow = false;
        this.colorShowing = false;
        this.canColorShow = false;
        this.cornerBtnNeverShow = false;
        this.recordPending = false;
        this.recordFilePath = null;
        this.recordTimer = null;
        this.recordTimerTask = null;
        this.recordBytes = 0L;
        this.recordDecoder = null;
        this.decoderLock = new ReentrantLock();
        this.recordSyncLock = new Object();
        this.drawMatrix = new Matrix();
        this.drawRect = new Rect();
        this.strokePaint = new Paint();
        this.textPaint = new Paint();
        this.warnPaint = new Paint();
        this.fillPaint = new Paint();
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.streamType = 0;
        this.codecType = 0;
        this.frameRate = 0;
        this.awaitingFirstFrame = true;
        this.channelInfo = null;
        this.remoteLive = false;
        this.flashlightView = null;
        this.videoView = null;
        this.nameText = null;
        this.overlayText = null;
        this.audioIcon = null;
        this.recordIcon = null;
        this.ipcTalkIcon = null;
        this.statusCircle = null;
        this.offlineText = null;
        this.ptzHint = null;
        this.colorHint = null;
        this.logoView = null;
        this.timeText = null;
        this.barrageView = null;
        this.barrageLock = new ReentrantLock();
        this.barrageQueue = new ArrayList<String>();
        this.overlayLayout = null;
        this.iconSize = 0;
        this.nameHeight = 0;
        this.circleSize = 0;
        this.iconGap = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.preCodeStream = false;
        this.layoutReady = false;
        this.frameBuffer = null;
        this.flingStartX = 0.0f;
        this.flingEndX = 0.0f;
        this.flingStartY = 0.0f;
        this.flingEndY = 0.0f;
        this.zoomed = false;
        this.swipeConsumed = false;
        this.listener = null;
        this.gestureDetector = null;
        this.player = null;
        this.videoStats = null;
        this.surfaceView = null;
        this.snapshotBitmap = null;
        this.idleSince = 0L;
        this.frameCounter = 0;
        this.lastDecodeTime = 0L;
        this.lastRenderTime = 0L;
        this.noDataTimer = null;
        this.noDataTimerTask = null;
        this.idleThread = null;
        this.borderDrawable = null;
        this.borderWidth = 0;
        this.pinchStartDist = 0.0f;
        this.pinchCurDist = 0.0f;
        this.stopPending = false;
        this.decodeRunning = false;
        this.stopDecode = false;
        this.shouldRender = true;
        this.frameRequested = false;
        this.frameQueue = null;
        this.noDataCounts = new ArrayList<Integer>();
        this.waitingNoData = false;
        this.frameListLock = new ReentrantLock();
        this.maxQueueSize = 9;
        this.decodeThread = null;
        this.decodeThreadName = "";
        this.decodeThreadStarted = false;
        this.origPosition = 0;
        this.layoutParams = null;
        this.liveMode = true;
        this.firstFrameFlag = false;
        this.snapshotCount = 0;
        this.showResolution = false;
        this.frameReady = false;
        this.panX = 0.0f;
        this.panY = 0.0f;
        this.renderScale = 1.0f;
        this.touchMode = 4096;
        this.gestureMode = 4096;
        this.pendingTimer = null;
        this.pendingTimerTask = null;
        this.videoEncodeInfos = new ArrayList<ParamBlock>();
        this.windowIndex = 0;
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                LiveVideoView.this.dispatchMessage(message);
            }
        };
        this.receiveNoData = false;
        this.renderModel = 0;
        this.faceLock = new ReentrantLock();
        this.recordStartPending = false;
        this.sampleRate = 8000;
        this.channelCount = 1;
        this.audioSampleRate = 8000;
        this.resetLayout = true;
        this.lostSignal = false;
        this.hardwareDecoding = false;
        this.lastHardwareTime = 0L;
        this.decodeOk = true;
        this.playbackFrameIndex = 0;
        this.frameSyncLock = new Object();
        this.lastFrameDelta = 0L;
        this.frameInterval = 0L;
        this.prevSyncTime = 0L;
        this.lastSyncTime = 0L;
        this.lastSleepTime = 0L;
        this.snapshotIndex = 1;
        this.lastRawX = 0.0f;
        this.lastRawY = 0.0f;
        this.curRawX = 0.0f;
        this.curRawY = 0.0f;
        this.downRawX = 0.0f;
        this.downRawY = 0.0f;
        this.dragStartX = 0.0f;
        this.dragStartY = 0.0f;
        this.dragX = 0.0f;
        this.dragY = 0.0f;
        this.maxMoveDistance = 0;
        this.translating = false;
        this.touchX0Down = 0.0f;
        this.touchX0Up = 0.0f;
        this.touchX1Down = 0.0f;
        this.touchX1Up = 0.0f;
        this.touchY0Down = 0.0f;
        this.touchY0Up = 0.0f;
        this.zoomFactor = 1.0f;
        this.zoomBase = 0.0f;
        this.zoomingIn = false;
        this.longPressTask = new TranslateTask();
        this.resetTouchTask = new ResetTouchTask();
        this.pinchScale = 0.0f;
        this.noDataRunnable = new NoDataTimeoutTask();
        this.longPressEnabled = true;
        this.flingSuppressed = false;
        this.touchOnlyMode = false;
        this.latencyCount = 0;
        this.latencyTotal = 0L;
        this.audioCodec = null;
        this.rotationCodeA = 6;
        this.rotationCodeB = 17;
        this.pendingHardwareSwitch = false;
        this.decodeLoop = new Runnable() {
            @Override
            public void run() {
                LiveVideoView.this.runDecodeLoop();
            }
        };
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.frameDecoder = null;
        this.keyFrame = null;
        this.playMode = 0;
        this.timeOffset = 0;
        this.channelId = 0;
        this.playbackInfos = new ArrayList<TimeSegment>();
        this.maxPlaybackTime = 0L;
        this.rewindIndex = 0;
        this.pushTime = 0L;
        this.encodeInfo = null;
        this.syncDelay = 0L;
        this.playerId = "";
        this.faceMessageInfo = null;
        this.eventType = -1;
        this.moveDirectionType = 5120;
        this.moveRight = false;
        this.moveDirection = 0;
        this.touchDownTime = 0L;
        this.lastPinchRatio = 0.0f;
        this.autoCruise = true;
        this.twoFingerDrag = false;
        this.retryCount = 0;
        this.faceList = new ArrayList<FaceData.Face>();
        this.listener = listener;
        this.videoStats = VideoStatistics.getInstance();
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(AppConfig.smallTextSize);
        this.warnPaint.setColor(-65536);
        this.warnPaint.setTextSize(AppConfig.smallTextSize);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(1.0f);
        this.fillPaint.setColor(-1);
        this.setWillNotDraw(false);
        if (null != this.player) {
            this.player.release();
            this.player = null;
        }
        this.player = new JHPlayer(context);
        if (AppConfig.sdkVersion >= 16) {
            this.player.setMode(1);
        }
        this.player.init();
        this.player.setListener(this);
    }
    
    void dispatchMessage(final Message message) {
        switch (message.what) {
            case 4096: {
                this.refreshOverlay();
                break;
            }
            case 4098: {
                if (null != this.listener) {
                    this.listener.onRecordStopped(this.recordPath);
                }
                break;
            }
            case 4100: {
                this.fadeOutView(this.flashlightView);
                break;
            }
            case 4101: {
                this.setSurfaceVisibility(true);
                this.showVideo();
                break;
            }
            case 4104: {
                this.onSurfaceRestore();
                break;
            }
            case 4105: {
                this.stopHardware();
                this.showVideo();
                break;
            }
            case 4106: {
                this.refreshOverlay();
                break;
            }
            case 4108: {
                this.hideOverlayLayout();
                if (this.hardwareDecoding) {
                    this.stopHardware();
                }
                this.showStatusText(this.getResources().getString(R.string.VideoView_Device_Poor));
                break;
            }
            case 4109: {
                this.hideStatusText();
                break;
            }
            case 4110: {
                // restart the hardware decoder with the new frame size
                this.hardwareDecoding = false;
                this.hideVideo();
                this.setSurfaceVisibility(true);
                if (this.player != null) {
                    this.player.stop();
                    this.player.release();
                }
                this.setSurfaceVisibility(false);
                if (null != this.player) {
                    this.player.start(this.videoWidth, this.videoHeight);
                }
                this.hardwareDecoding = true;
                break;
            }
            case 4112: {
                this.onIdleTick();
                break;
            }
            case 4113: {
                this.snapshotPending = true;
                --this.snapshotCount;
                break;
            }
            case 4114: {
                this.showToast(this.getContext(), this.getResources().getString(R.string.VideoView_Hardware_Not_Support_Capture));
                break;
            }
            case 4116: {
                this.showVideo();
                break;
            }
            case 4117: {
                this.touchMode = 4096;
                break;
            }
            case 4118: {
                this.hideOverlayLayout();
                break;
            }
            case 4119: {
                this.hideVideo();
                this.showVideo();
                break;
            }
            case 4120: {
                this.onStreamResume();
                break;
            }
            case 4121: {
                this.onStreamStop();
                break;
            }
            case 4122: {
                this.showNextBarrage();
                break;
            }
            case 4123: {
                this.faceLock.lock();
                if (this.faceTraceView != null && this.faceList.size() > 0 && this.videoWidth > 0 && this.viewWidth > 0) {
                    this.setViewLayout(this.faceTraceView, this.viewWidth, this.viewHeight, 0, 0);
                    if (this.faceTraceView.getVisibility() != View.VISIBLE) {
                        this.faceTraceView.setVisibility(View.VISIBLE);
                    }
                    final ArrayList<FaceTraceImageView.TraceRect> list = new ArrayList<FaceTraceImageView.TraceRect>();
                    for (final FaceData.Face face : this.faceList) {
                        if (face.rightTop != null && face.rightBottom != null) {
                            final Rect rect = new Rect();
                            rect.left = face.leftTop.x;
                            rect.top = face.leftTop.y;
                            if (face.imageWidth > 0) {
                                rect.left = rect.left * this.viewWidth / face.imageWidth;
                            }
                            if (face.imageHeight > 0) {
                                rect.top = rect.top * this.viewHeight / face.imageHeight;
                            }
                            int width = face.rightTop.x - face.leftTop.x;
                            int height = face.rightBottom.y - face.rightTop.y;
                            if (face.imageWidth > 0) {
                                width = width * this.viewWidth / face.imageWidth;
                            }
                            if (face.imageHeight > 0) {
                                height = height * this.viewHeight / face.imageHeight;
                            }
                            rect.right = rect.left + width;
                            rect.bottom = rect.top + height;
                            final FaceTraceImageView.TraceRect traceRect = new FaceTraceImageView.TraceRect();
                            traceRect.rect = rect;
                            traceRect.score = face.score;
                            traceRect.label = face.label;
                            traceRect.unitCode = face.unitCode;
                            list.add(traceRect);
                        }
                    }
                    this.faceTraceView.setTraceRectList(list);
                    this.faceTraceView.invalidate();
                    this.messageHandler.sendEmptyMessageDelayed(4124, 500L);
                }
                else if (this.faceTraceView != null) {
                    this.faceTraceView.setVisibility(View.GONE);
                }
                this.faceLock.unlock();
                break;
            }
            case 4124: {
                if (this.faceTraceView != null) {
                    this.faceTraceView.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public void setZOrderMediaOverlay(final boolean b) {
        if (this.videoView != null) {
            this.videoView.setZOrderMediaOverlay(b);
        }
    }
    
    private void initViews() {
        (this.videoView = new VideoRenderView(this.getContext())).setBackgroundDrawable(null);
        this.videoView.setDrawingCacheEnabled(false);
        this.videoView.setWillNotCacheDrawing(false);
        this.videoView.setListener(this);
        this.borderWidth = AppConfig.screenWidth * 4 / 640;
        this.borderWidth = this.borderWidth / 2 * 2;
        this.iconSize = AppConfig.screenHeight * 30 / 1136;
        this.circleSize = Dimens.statusCircleSize * AppConfig.screenWidth / 640;
        this.nameHeight = AppConfig.screenHeight * 40 / 1136;
        this.iconGap = AppConfig.screenWidth * 10 / 640;
        this.logoSize = Dimens.logoSize * AppConfig.screenHeight / 1136;
        this.borderDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f }, null, null));
        this.borderDrawable.getPaint().setColor(this.getResources().getColor(R.color.live_video_bg));
        this.borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
        this.borderDrawable.getPaint().setStrokeWidth((float)this.borderWidth);
        this.nameText = new TextView(this.getContext());
        this.overlayText = new TextView(this.getContext());
        this.audioIcon = new TextView(this.getContext());
        this.recordIcon = new TextView(this.getContext());
        this.ipcTalkIcon = new TextView(this.getContext());
        this.statusCircle = new TextView(this.getContext());
        this.ptzHint = new TextView(this.getContext());
        this.colorHint = new TextView(this.getContext());
        this.barrageView = new BarrageView(this.getContext(), null);
        this.surfaceView = this.player.getSurfaceView();
        this.surfaceView.setVisibility(4);
        this.timeText = new TextView(this.getContext());
        this.timeText.setTextColor(-1);
        this.timeText.setTextSize(AppConfig.normalTextSize);
        this.timeText.setGravity(8388613);
        this.timeText.setSingleLine();
        this.timeText.setEllipsize(TextUtils.TruncateAt.END);
        this.timeText.setPadding(-1, -1, AppConfig.screenWidth * 5 / 640, -1);
        this.timeText.setVisibility(8);
        this.overlayLayout = new AbsoluteLayout(this.getContext());
        this.overlayLayout.setBackgroundColor(this.getResources().getColor(R.color.live_videoview_novideo));
        (this.logoView = new TextView(this.getContext())).setBackgroundResource(R.drawable.logo_for_videoview);
        this.logoView.setGravity(17);
        this.overlayLayout.addView((View)this.logoView);
        this.progressBar = new UIProgressBar(this.getContext());
        this.progressBar.setVisibility(4);
        this.overlayLayout.addView((View)this.progressBar);
        (this.offlineText = new TextView(this.getContext())).setText((CharSequence)this.getContext().getString(R.string.MediaPlayer_OffLine));
        this.offlineText.setGravity(17);
        this.offlineText.setTextColor(this.getResources().getColor(R.color.live_videoview_novideo_text));
        this.offlineText.setTextSize(AppConfig.largeTextSize);
        this.offlineText.setVisibility(4);
        this.overlayLayout.addView((View)this.offlineText);
        this.flashlightView = new ImageView(this.getContext());
        this.flashlightView.setBackgroundResource(R.drawable.flashlight);
        this.flashlightView.setVisibility(4);
        (this.faceTraceView = new FaceTraceImageView(this.getContext())).setVisibility(View.GONE);
        this.addView((View)this.surfaceView);
        this.addView((View)this.videoView);
        this.addView((View)this.timeText);
        this.addView((View)this.overlayLayout);
        this.addView((View)this.nameText);
        this.addView((View)this.overlayText);
        this.addView((View)this.audioIcon);
        this.addView((View)this.recordIcon);
        this.addView((View)this.ipcTalkIcon);
        this.addView((View)this.statusCircle);
        this.addView((View)this.barrageView);
        this.addView((View)this.flashlightView);
        this.addView((View)this.faceTraceView);
        this.nameText.setTextColor(-1);
        this.nameText.setSingleLine();
        this.nameText.setEllipsize(TextUtils.TruncateAt.END);
        this.nameText.setTextSize(AppConfig.normalTextSize);
        this.nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                if (null == LiveVideoView.this.listener) {
                    return false;
                }
                if (LiveVideoView.this.listener.getPlayState() == 1) {
                    LiveVideoView.this.showResolution = true;
                }
                return false;
            }
        });
        this.overlayText.setBackgroundColor(0);
        this.audioIcon.setBackgroundResource(R.drawable.audiolittle);
        this.recordIcon.setBackgroundResource(R.drawable.recordlittle);
        this.ipcTalkIcon.setBackgroundResource(R.drawable.ipctalklittle);
        this.statusCircle.setBackgroundResource(R.drawable.blackcircle);
        this.statusCircle.setGravity(17);
        this.statusCircle.setTextColor(-1);
        this.statusCircle.setTextSize(AppConfig.smallTextSize);
        this.barrageView.setBackgroundColor(0);
        this.gestureDetector = new GestureDetector(this.getContext(), new TouchGestureListener());
    }
    
    public void layoutViews() {
        if (!this.layoutReady) {
            this.initViews();
            this.layoutReady = true;
        }
        if (this.getLayoutParams() == null) {
            return;
        }
        this.viewWidth = this.getLayoutParams().width - this.borderWidth;
        this.viewHeight = this.getLayoutParams().height - this.borderWidth;
        final int n = this.borderWidth / 2;
        if (this.videoView != null && this.viewWidth <= AppConfig.screenWidth && this.viewHeight <= AppConfig.screenHeight) {
            this.setViewLayout(this.videoView, this.viewWidth, this.viewHeight, n, n);
        }
        if (this.surfaceView != null) {
            this.setViewLayout(this.surfaceView, this.viewWidth, this.viewHeight, n, n);
        }
        this.setViewLayout(this.nameText, this.viewWidth / 2, this.nameHeight, this.borderWidth / 2, this.borderWidth / 2);
        this.setViewLayout(this.overlayText, this.getLayoutParams().width, this.getLayoutParams().height, 0, 0);
        final int n2 = this.viewHeight - this.circleSize - this.borderWidth / 2 - this.iconGap + this.borderWidth;
        this.setViewLayout(this.statusCircle, this.circleSize, this.circleSize, this.borderWidth / 2 + this.iconGap, n2);
        this.setViewLayout(this.offlineText, this.viewWidth, this.viewHeight, this.borderWidth / 2, this.borderWidth / 2);
        this.setViewLayout(this.overlayLayout, this.viewWidth, this.viewHeight, n, n);
        this.setViewLayout(this.logoView, this.logoSize, this.logoSize, (this.viewWidth - this.logoSize) / 2, (this.viewHeight - this.logoSize) / 2);
        this.setViewLayout(this.progressBar, this.viewWidth / 6, this.viewHeight / 6, this.viewWidth * 5 / 12, this.viewHeight * 5 / 12);
        this.setViewLayout(this.flashlightView, this.getLayoutParams().width, this.getLayoutParams().height, 0, 0);
        this.setViewLayout(this.timeText, this.viewWidth / 2, -2, this.viewWidth / 2, AppConfig.screenWidth * 5 / 640);
        this.timeText.setTextSize(AppConfig.normalTextSize * this.viewWidth * 1.0f / AppConfig.screenWidth);
        this.setViewLayout(this.barrageView, this.viewWidth / 2 - 20, this.viewHeight - 80, n + 20, n + 40);
        this.updateOverlays();
    }
    
    private void updateOverlays() {
        this.viewWidth = this.getLayoutParams().width - this.borderWidth;
        this.viewHeight = this.getLayoutParams().height - this.borderWidth;
        final StringBuilder sb = new StringBuilder();
        if (!this.serverName.equals("")) {
            sb.append(this.serverName);
            sb.append(":");
            sb.append(this.getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel));
            sb.append(":");
            sb.append(String.valueOf(this.playerIndex));
        }
        if (this.showResolution) {
            sb.append("," + String.valueOf(this.videoWidth) + "X" + String.valueOf(this.videoHeight));
        }
        this.nameText.setText((CharSequence)sb.toString().trim());
        this.nameText.setVisibility(AppConfig.osd ? 0 : 4);
        if (this.audioIcon.getVisibility() == 0) {
            this.audioIcon.setVisibility(4);
        }
        if (this.recordIcon.getVisibility() == 0) {
            this.recordIcon.setVisibility(4);
        }
        if (this.ipcTalkIcon.getVisibility() == 0) {
            this.ipcTalkIcon.setVisibility(4);
        }
        int n2 = this.viewWidth + this.borderWidth / 2;
        final int n3 = this.viewHeight - this.iconSize - this.iconGap / 2;
        if (this.recording) {
            n2 -= this.iconGap + this.iconSize;
            this.setViewLayout(this.recordIcon, this.iconSize, this.iconSize, n2, n3);
            this.recordIcon.setVisibility(0);
        }
        if (this.audioOn) {
            n2 -= this.iconGap + this.iconSize;
            this.setViewLayout(this.audioIcon, this.iconSize, this.iconSize, n2, n3);
            this.audioIcon.setVisibility(0);
        }
        if (this.ipcTalkOn) {
            final int n4 = n2 - (this.iconGap + this.iconSize);
            this.setViewLayout(this.ipcTalkIcon, this.iconSize, this.iconSize, n4, n3);
            this.ipcTalkIcon.setVisibility(0);
        }
        if (this.liveMode && this.playerIndex > 0) {
            this.statusCircle.setVisibility(0);
        }
        else {
            this.statusCircle.setVisibility(4);
        }
        this.timeText.setText((CharSequence)AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(this.currentTimestamp / 1000L)));
        this.setViewLayout(this.barrageView, this.viewWidth - AppConfig.screenWidth * 40 / 640, this.viewHeight - AppConfig.screenHeight * 80 / 1136, AppConfig.screenWidth * 20 / 640, AppConfig.screenHeight * 40 / 1136);
        this.showNextBarrage();
    }
    
    public void addBarrageText(final String s) {
        if (this.getPlayState() != 1) {
            return;
        }
        this.barrageLock.lock();
        if (s != null && s.length() > 0) {
            this.barrageQueue.add(s);
        }
        this.barrageLock.unlock();
    }
    
    public void showNextBarrage() {
        if (this.getPlayState() != 1) {
            this.barrageView.setVisibility(4);
            this.barrageLock.lock();
            this.barrageQueue.clear();
            this.barrageLock.unlock();
            return;
        }
        final boolean b = AppConfig.isAppPackage(this.getContext(), "video.dvc.connect");
        this.barrageLock.lock();
        if (this.barrageQueue.size() > 0) {
            this.barrageView.setVisibility(0);
            final String s = this.barrageQueue.remove(0);
            if (b) {
                this.barrageView.addItem(new BarrageItem(s));
            }
            this.messageHandler.sendEmptyMessageDelayed(4122, 500L);
        }
        this.barrageLock.unlock();
        if (!b) {
            this.barrageView.stopScroll();
        }
    }
    
    public void setStatusCircle(final int n) {
        if (this.statusCircle == null) {
            return;
        }
        switch (n) {
            case 0: {
                this.statusCircle.setBackgroundResource(R.drawable.initcircle);
                break;
            }
            case 1: {
                this.statusCircle.setBackgroundResource(R.drawable.darkbluecircle);
                break;
            }
            case 2:
            case 9:
            case 10: {
                this.statusCircle.setBackgroundResource(R.drawable.yellowcircle);
                break;
            }
            case 3: {
                this.statusCircle.setBackgroundResource(R.drawable.redcircle);
                break;
            }
            case 11: {
                this.statusCircle.setBackgroundResource(R.drawable.intelligent_rec_type);
                break;
            }
            case 6: {
                this.statusCircle.setBackgroundResource(R.drawable.lightgreencircle);
                break;
            }
            case 7: {
                this.statusCircle.setBackgroundResource(R.drawable.manualgreencircle);
                break;
            }
            case 8: {
                this.statusCircle.setBackgroundResource(R.drawable.redcircle);
                break;
            }
            default: {
                this.statusCircle.setBackgroundResource(R.drawable.blackcircle);
                break;
            }
        }
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final Paint paint = new Paint();
        if (this.selected) {
            paint.setColor(this.getResources().getColor(R.color.live_videoview_selected));
        }
        else {
            paint.setColor(this.getResources().getColor(R.color.live_videoview_unselected));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6.0f);
        final int n = this.getLayoutParams().width - 3;
        final int n2 = this.getLayoutParams().height - 3;
        canvas.drawLine(0.0f, 0.0f, (float)n, 0.0f, paint);
        canvas.drawLine((float)n, 0.0f, (float)n, (float)(n2 + 3), paint);
        canvas.drawLine((float)(n + 3), (float)n2, 0.0f, (float)n2, paint);
        canvas.drawLine(0.0f, (float)n2, 0.0f, 0.0f, paint);
    }
    
    @Override
    public int getId() {
        return this.viewId;
    }
    
    @Override
    public void setId(final int n) {
        this.viewId = n;
    }
    
    public void setLongPressResponse(final boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
    }
    
    public void setPreShowlayout(final ViewGroup.LayoutParams preShowLayout) {
        this.preShowLayout = preShowLayout;
    }
    
    public ViewGroup.LayoutParams getPreShowlayout() {
        return this.preShowLayout;
    }
    
    public void setPreProgresslayout(final ViewGroup.LayoutParams preProgressLayout) {
        this.preProgressLayout = preProgressLayout;
    }
    
    public ViewGroup.LayoutParams getPreProgresslayout() {
        return this.preProgressLayout;
    }
    
    public void releaseDecoder() {
        LogFacade.trace("VideoView ReleaseDecode is running", new Object[0]);
        if (null != this.videoView) {
            this.videoView.onFrameReady();
        }
    }
    
    public void resetPlayback() {
        this.awaitingFirstFrame = true;
        if (null != this.videoView) {
            this.videoView.setRenderModel(0);
            this.videoView.onFrameReady();
        }
        this.stopDecodeThread();
        this.clearFrameQueue();
        this.snapshotPending = false;
        this.showResolution = false;
        this.encodeInfo = null;
        this.serverClient = null;
        this.channelInfo = null;
        this.firstFrameFlag = true;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.streamType = 0;
        this.playbackFrameIndex = 0;
        this.frameReady = false;
        this.hardwareDecoding = false;
        this.decodeOk = true;
        this.syncDelay = 0L;
        this.lastSleepTime = 0L;
        this.systemTimestamp = 0L;
        this.playerId = "";
        this.faceMessageInfo = null;
        this.videoEncodeInfos.clear();
        this.autoCruise = true;
        this.renderModel = 0;
        this.messageHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveVideoView.this.barrageView.clear();
            }
        });
        this.stopAutoCruise();
        this.keyFrame = null;
    }
    
    public boolean getRecordState() {
        return this.recording;
    }
    
    public void startRecording() {
        this.recordStartPending = true;
        this.recording = true;
        this.recordPending = true;
    }
    
    public void toggleRecord() {
        if (!this.recording) {
            final String s = this.buildRecordPath(true, false);
            final int lastIndex = (s != null) ? s.lastIndexOf("@@@") : -1;
            if (lastIndex != -1) {
                this.recordFilePath = s.substring(0, lastIndex);
            }
            else {
                this.recordFilePath = s;
            }
            if (this.recordFilePath == null) {
                return;
            }
            this.recordDecoder = new H264Decode();
            if (null != this.recordDecoder) {
                try {
                    if (!AppConfig.recordRecycle && !AppConfig.storageUtil.hasFreeSpace(AppConfig.reservedSize + AppConfig.recordFileSize)) {
                        this.messageHandler.sendEmptyMessage(4098);
                    }
                    else if (this.recordDecoder.startRecording(this.recordFilePath, this.codecType, 8000, 1, 8000L, (int)this.frameInterval / 1000)) {
                        this.recordStartPending = true;
                        this.recording = true;
                        this.recordPending = true;
                        this.recordBytes = 0L;
                        this.cancelRecordTimer();
                        this.startRecordTimer();
                    }
                }
                catch (Exception ex) {}
            }
        }
        else {
            this.stopRecord();
            this.messageHandler.sendEmptyMessage(4098);
        }
    }
    
    public void stopRecord() {
        this.cancelRecordTimer();
        this.recording = false;
        this.codecType = 0;
        this.decoderLock.lock();
        if (null != this.recordDecoder) {
            this.recordDecoder.stopRecording();
            if (this.audioCodec != null) {
                this.audioCodec.destroy();
                this.audioCodec = null;
            }
            this.recordDecoder = null;
            this.deleteTempFile();
        }
        this.decoderLock.unlock();
        this.recordBytes = 0L;
    }
    
    public void startRecordTimer() {
        this.recordTimer = new Timer("createRecordTimer");
        this.recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                LiveVideoView.this.checkRecordSpace();
            }
        };
        this.recordTimer.schedule(this.recordTimerTask, 0L, 5000L);
    }
    
    public void cancelRecordTimer() {
        if (this.recordTimer != null) {
            this.recordTimer.cancel();
            this.recordTimer = null;
        }
        if (this.recordTimerTask != null) {
            this.recordTimerTask.cancel();
            this.recordTimerTask = null;
        }
    }
    
    public void requestRender() {
        final Message message = new Message();
        message.what = 4096;
        message.obj = true;
        this.messageHandler.sendMessage(message);
    }
    
    public void refreshOverlay() {
        if (!this.shouldRender || !this.decodeRunning) {
            return;
        }
        if (this.playMode == 4615) {
            return;
        }
        if (this.videoView == null || this.videoView.getVisibility() != 0) {
            if (this.surfaceView == null || this.surfaceView.getVisibility() != 0) {
                return;
            }
        }
        if (null != this.channelInfo) {
            if (null != this.listener && this.listener.getPlayState() == 1 && this.getResources().getConfiguration().orientation == 1) {
                if (this.channelInfo.supportPtz) {
                    this.canPtzShow = true;
                }
                if (this.channelInfo.supportColor) {
                    this.canColorShow = true;
                }
                if ((this.canPtzShow || this.canColorShow) && this.resetLayout) {
                    this.resetLayout = false;
                }
            }
        }
        this.hideOverlayLayout();
        this.updateOverlays();
    }
    
    public void resetRenderSizes() {
        this.touchMode = 4096;
        this.gestureMode = 4096;
        this.zoomed = false;
    }
    
    public void setAudioState(final boolean audioOn) {
        this.audioOn = audioOn;
    }
    
    public void setIPCTalkState(final boolean ipcTalkOn) {
        this.ipcTalkOn = ipcTalkOn;
    }
    
    public boolean getIPCTalkState() {
        return this.ipcTalkOn;
    }
    
    public boolean getAudioState() {
        return this.audioOn;
    }
    
    public void setCornerBtnNeverShow(final boolean cornerBtnNeverShow) {
        this.cornerBtnNeverShow = cornerBtnNeverShow;
    }
    
    public void setCanPtzShow(final boolean canPtzShow) {
        this.canPtzShow = canPtzShow;
    }
    
    public void setCanColorShow(final boolean canColorShow) {
        this.canColorShow = canColorShow;
    }
    
    public void setPtzShowingState(final boolean ptzShowing) {
        this.ptzShowing = ptzShowing;
    }
    
    public void setColorShowingState(final boolean colorShowing) {
        this.colorShowing = colorShowing;
    }
    
    public void resetSnapshotCount() {
        this.snapshotCount = AppConfig.screenShotNumber - 1;
    }
    
    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
        this.invalidate();
    }
    
    public boolean isSameChannel(final LiveVideoView liveVideoView) {
        return this.serverAddress.equals(liveVideoView.getServerAddress()) && this.serverName.equals(liveVideoView.getServerName()) && this.playerIndex == liveVideoView.getPlayerIndex() && this.origPosition == liveVideoView.getOrigPosition();
    }
    
    public boolean getSelectState() {
        return this.selected;
    }
    
    public void setOrigPosition(final int origPosition) {
        this.origPosition = origPosition;
    }
    
    public int getOrigPosition() {
        return this.origPosition;
    }
    
    public void setPlayerIndex(final int playerIndex) {
        this.playerIndex = playerIndex;
        this.playerId = "";
        if (playerIndex != -1) {
            this.firstFrameTime = System.currentTimeMillis();
        }
    }
    
    public int getPlayerIndex() {
        return this.playerIndex;
    }
    
    public void setPrePlayIndex(final int prePlayerIndex) {
        this.prePlayerIndex = prePlayerIndex;
    }
    
    public int getPrePlayerIndex() {
        return this.prePlayerIndex;
    }
    
    public void setPreServerAddr(final String preServerAddr) {
        this.preServerAddr = ((preServerAddr == null) ? "" : preServerAddr);
    }
    
    public String getPreServerAddr() {
        return this.preServerAddr;
    }
    
    public int getPrePlayerIndexOfFull() {
        return this.prePlayerIndexOfFull;
    }
    
    public void setPrePlayerIndexOfFull(final int prePlayerIndexOfFull) {
        this.prePlayerIndexOfFull = prePlayerIndexOfFull;
    }
    
    public void setProgressBar(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    
    public ProgressBar getProgressBar() {
        return this.progressBar;
    }
    
    public ImageView getM_iFlashImageView() {
        return this.flashlightView;
    }
    
    public void setM_iFlashImageView(final ImageView flashlightView) {
        this.flashlightView = flashlightView;
    }
    
    public void setParams(final AbsoluteLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        this.setLayoutParams(this.layoutParams);
    }
    
    public void showLoading(final boolean b) {
        if (null != this.overlayLayout) {
            this.overlayLayout.setVisibility(0);
            this.overlayLayout.bringToFront();
        }
        this.hideStatusText();
        if (this.progressBar != null) {
            this.progressBar.setVisibility(b ? 0 : 4);
        }
        if (this.logoView != null) {
            this.logoView.setVisibility(b ? 4 : 0);
        }
    }
    
    public void hideOverlayLayout() {
        if (null != this.overlayLayout && this.overlayLayout.getVisibility() == 0) {
            this.overlayLayout.setVisibility(4);
        }
    }
    
    public void showVideo() {
        if (this.playerIndex == -1) {
            return;
        }
        if (null != this.videoView && this.videoView.getVisibility() == 4) {
            this.videoView.setVisibility(0);
            this.offlineText.setVisibility(4);
        }
    }
    
    @SuppressLint({ "NewApi" })
    public void hideVideo() {
        if (null != this.videoView && this.videoView.getVisibility() == 0) {
            this.videoView.setVisibility(4);
            this.ptzHint.setVisibility(4);
            this.colorHint.setVisibility(4);
        }
        if (null != this.statusCircle) {
            this.statusCircle.setVisibility(4);
        }
    }
    
    public void setPlayVideoState(final boolean playVideoState) {
        this.playVideoState = playVideoState;
    }
    
    public boolean getPlayVideoState() {
        return this.playVideoState;
    }
    
    // a new stream comes next: wait for its key frame and restart the pacing
    public void resetState() {
        this.clearFrameQueue();
        this.awaitingFirstFrame = true;
        this.firstFrameFlag = true;
        this.frameReady = false;
        this.frameInterval = 0L;
        this.lastTimestamp = 0L;
        this.lastSleepTime = 0L;
        this.syncDelay = 0L;
        this.playbackFrameIndex = 0;
        this.rewindIndex = 0;
    }
    
    public void setModeChanged(final boolean modeChanged) {
        this.modeChanged = modeChanged;
    }
    
    public void setBackupState(final boolean backupState) {
        this.backupState = backupState;
    }
    
    public void setClosed(final boolean closed) {
        this.stopPending = closed;
    }
    
    public void setActive(final boolean active) {
        this.stopPending = !active;
    }
    
    public void setHasData(final boolean hasData) {
        this.lostSignal = !hasData;
    }
    
    // audio can be asked for when the device of this window has audio inputs
    public boolean hasAudio() {
        return this.playerIndex != -1 && this.channelInfo != null && this.channelInfo.audioChannels > 0;
    }
    
    public int getConnectState() {
        if (this.serverClient == null) {
            return 0;
        }
        return this.serverClient.getState();
    }
    
    // 1: the pre-coded (single window) stream, 0: the normal stream
    public int getClarityMode() {
        return this.preCodeStream ? 1 : 0;
    }
    
    // seconds from the start of the day to the frame shown
    public int getPlayOffset() {
        if (this.currentTimestamp == 0L) {
            return 0;
        }
        return (int)(this.currentTimestamp / 1000000L) - this.timeOffset;
    }
    
    public void onStreamChanged(final int n, final int n2, final int n3, final int streamType, final int n4, final int frameRate) {
        if (this.playerIndex != n || 0 == n2 || 0 == n3) {
            return;
        }
        if (!this.liveMode) {
            this.dispatchFrameToClient(this.serverClient, true, n, n4 + 1, frameRate);
        }
        if (this.liveMode || !this.decodeRunning) {
            this.frameInterval = 0L;
            this.lastTimestamp = 0L;
            this.lastFrameDelta = 0L;
            this.prevSyncTime = 0L;
            this.streamType = streamType;
            if (null != this.videoView) {
                this.videoView.onRotation(streamType);
            }
            this.stopDecodeThread();
            this.clearFrameQueue();
            this.decodeThreadStarted = this.startDecodeThread();
        }
    }
    
    private void dispatchFrameToClient(final ServerClient serverClient, final boolean b, final int n, final int n2, final int n3) {
        if (this.liveMode) {
            return;
        }
        if (null == serverClient) {
            return;
        }
        final int playbackType = serverClient.getDeviceType();
        if (playbackType == 6 || playbackType == 9) {
            serverClient.ackPlaybackFrame(n, n2, n3);
            this.playbackFrameIndex = n2;
        }
        else if (playbackType == 10 && this.channelId == n3) {
            serverClient.ackPlaybackFrame(n, n2, n3);
            this.playbackFrameIndex = n2;
        }
        else if (playbackType == 7 && this.frameQueue != null && this.frameQueue.size() < 100) {
            serverClient.ackPlaybackFrame(n, n2, n3);
            this.playbackFrameIndex = n2;
        }
    }
    
    public void onChannelMessage(final int n, final String s) {
        if (this.playerIndex == n) {
            this.addBarrageText(s);
        }
    }
    
    public boolean onVideoFrame(final int playerIndex, final byte[] array, final int n, final long n2, final boolean b, final int width, final int height, final long extTimestamp, final int n3, final int n4, final int codecType, final int frameKind, final int flags, final List<XmlUtils.RecordItem> extInfos) {
        if (this.lastTimestamp != 0L) {
            this.frameInterval = Math.abs(extTimestamp - this.lastTimestamp);
        }
        this.lastTimestamp = extTimestamp;
        synchronized (this.frameSyncLock) {
            if (this.playerIndex != playerIndex) {
                return false;
            }
            if (width == 0 || height == 0) {
                return false;
            }
            if (!this.decodeRunning) {
                if (playerIndex == this.prePlayerIndex) {
                    return false;
                }
                this.decodeThreadStarted = this.startDecodeThread();
            }
            if (this.awaitingFirstFrame && !b) {
                this.clearFrameQueue();
                if (!this.liveMode) {
                    this.dispatchFrameToClient(this.serverClient, b, playerIndex, n3, n4);
                    if (null != this.listener) {
                        this.listener.onPlayTimeUpdate(this, playerIndex, n2);
                    }
                }
                return false;
            }
            this.awaitingFirstFrame = false;
            if (null != this.frameQueue) {
                final PendingPacket pendingPacket = new PendingPacket();
                pendingPacket.init(playerIndex, array, n, n2, b, width, height, extTimestamp, null, n3, n4, codecType);
                pendingPacket.flags = flags;
                pendingPacket.frameKind = frameKind;
                pendingPacket.frameInfos = extInfos;
                this.frameListLock.lock();
                this.frameQueue.add(pendingPacket);
                this.frameListLock.unlock();
                if (this.waitingNoData) {
                    if (this.noDataCounts == null) {
                        this.noDataCounts = new ArrayList<Integer>();
                    }
                    this.noDataCounts.add(1);
                }
            }
        }
        return true;
    }
    
    public synchronized boolean renderVideoFrame(final int playerIndex, final byte[] array, final int n, final long n2, final boolean b, final int width, final int height, final long extTimestamp, final int frameIndex, final int channelId, final int streamType, final int frameKind) {
        if (this.playerIndex != playerIndex) {
            return false;
        }
        if (this.pendingHardwareSwitch && b) {
            this.pendingHardwareSwitch = false;
            this.hardwareDecoding = !this.hardwareDecoding;
            if (this.hardwareDecoding) {
                if (this.player != null) {
                    this.player.start(this.videoWidth, this.videoHeight);
                }
                this.messageHandler.sendEmptyMessage(4120);
            }
            else {
                this.messageHandler.sendEmptyMessage(4121);
            }
        }
        if (this.videoWidth != width || this.videoHeight != height || this.streamType != streamType) {
            this.videoWidth = width;
            this.videoHeight = height;
            this.streamType = streamType;
            boolean b2;
            if (this.videoWidth > AppConfig.maxSoftDecodeSize || this.videoHeight > AppConfig.maxSoftDecodeSize) {
                b2 = true;
            }
            else {
                b2 = false;
            }
            if (b2) {
                this.messageHandler.sendEmptyMessage(4108);
            }
            else {
                this.messageHandler.sendEmptyMessage(4109);
            }
            if (!b2 && this.listener != null && this.listener.getPlayState() == 1 && this.renderModel == 0) {
                if (this.streamType == 0 && this.videoHeight >= PlayerStateListener.HardwareLimit.minHeight) {
                    if (this.hardwareDecoding) {
                        if (null != this.player) {
                            this.player.setRunning(false);
                        }
                        this.hardwareDecoding = true;
                        this.messageHandler.sendEmptyMessage(4110);
                    }
                    else {
                        this.hardwareDecoding = true;
                        this.messageHandler.sendEmptyMessage(4104);
                    }
                }
                else {
                    if (this.hardwareDecoding) {
                        this.messageHandler.sendEmptyMessage(4105);
                    }
                    this.hardwareDecoding = false;
                }
            }
            this.firstFrameFlag = true;
        }
        if (this.frameRate == 0 && 0L != this.currentTimestamp && n2 != this.currentTimestamp) {
            final int iT = (int)((n2 - this.currentTimestamp) / 1000L);
            if (0 != iT) {
                this.frameRate = 1000 / iT;
            }
        }
        if (n2 > 0L) {
            this.currentTimestamp = n2;
        }
        else {
            this.currentTimestamp = extTimestamp;
        }
        this.systemTimestamp = extTimestamp;
        this.cancelNoDataTimer();
        if (!this.frameReady && null != this.listener) {
            this.listener.onPlayTimeUpdate(this, this.playerIndex, -257L);
        }
        this.frameReady = true;
        boolean b3;
        if (width > AppConfig.maxSoftDecodeSize || height > AppConfig.maxSoftDecodeSize) {
            b3 = true;
        }
        else {
            b3 = false;
        }
        if (b3) {
            this.messageHandler.sendEmptyMessage(4108);
            return false;
        }
        this.messageHandler.sendEmptyMessage(4109);
        if (this.rewindIndex > 0) {
            --this.rewindIndex;
            if (this.rewindIndex < 0) {
                this.rewindIndex = 0;
            }
        }
        // in playback, hold the frame until the listener lets it play
        while (!this.liveMode && !this.firstFrameFlag && this.decodeRunning && !this.listener.canPlayFrame(this.serverAddress, this.playerIndex, this.currentTimestamp) && this.rewindIndex <= 0) {
            if (this.playMode != 4611) {
                PendingPacket pendingPacket = null;
                this.frameListLock.lock();
                if (this.frameQueue.size() > 0) {
                    pendingPacket = this.frameQueue.get(0);
                }
                this.frameListLock.unlock();
                if (null != pendingPacket && n2 > pendingPacket.timestamp) {
                    break;
                }
            }
            SystemClock.sleep(1L);
        }
        if (this.hardwareDecoding) {
            if (null != this.player) {
                while (!this.player.isReady()) {
                    if (!this.hardwareDecoding) {
                        return true;
                    }
                    SystemClock.sleep(1L);
                }
                if (this.firstFrameFlag && !b) {
                    return false;
                }
                if (b && this.firstFrameFlag) {
                    this.firstFrameFlag = false;
                    BurialPointUtil.getInstance().sendTimeShowLive(this.serverAddress);
                }
                if (this.snapshotPending) {
                    if (AppConfig.sdkVersion >= 21) {
                        final String buildRecordPath = this.buildRecordPath(false, !AppConfig.segmentationShot);
                        final String[] paths = new String[2];
                        final int lastIndex = buildRecordPath.lastIndexOf("@@@");
                        if (-1 != lastIndex) {
                            paths[0] = buildRecordPath.substring(0, lastIndex);
                            paths[1] = buildRecordPath.substring(lastIndex + "@@@".length());
                        }
                        this.player.capture(paths[0], paths[1]);
                        this.snapshotPending = false;
                        if (!AppConfig.segmentationShot) {
                            if (this.snapshotCount > 0) {
                                this.snapshotPending = true;
                                --this.snapshotCount;
                            }
                            else {
                                this.snapshotIndex = 1;
                            }
                        }
                    }
                    else {
                        if (!AppConfig.segmentationShot) {
                            --this.snapshotCount;
                        }
                        this.snapshotPending = false;
                        this.messageHandler.sendEmptyMessage(4114);
                        if (null != this.listener) {
                            this.listener.onCaptureFinished("", "");
                        }
                    }
                }
                this.player.decodeFrame(array, n, n2, extTimestamp, width, height, b);
                this.syncDelay = 0L;
            }
            if (playerIndex == this.playerIndex) {
                this.messageHandler.sendEmptyMessage(4106);
            }
            SystemClock.sleep(1L);
            return true;
        }
        if (this.firstFrameFlag && !b) {
            return false;
        }
        if (b && this.firstFrameFlag) {
            this.firstFrameFlag = false;
            BurialPointUtil.getInstance().sendTimeShowLive(this.serverAddress);
        }
        this.playVideoState = true;
        if (null != this.videoView) {
            while ((!this.videoView.isReady() || !this.videoView.isRendering()) && !this.hardwareDecoding) {
                SystemClock.sleep(1L);
            }
            if (this.snapshotPending) {
                final String buildRecordPath2 = this.buildRecordPath(false, !AppConfig.segmentationShot);
                final String[] paths2 = new String[2];
                final int lastIndex2 = buildRecordPath2.lastIndexOf("@@@");
                if (-1 != lastIndex2) {
                    paths2[0] = buildRecordPath2.substring(0, lastIndex2);
                    paths2[1] = buildRecordPath2.substring(lastIndex2 + "@@@".length());
                }
                this.videoView.setPendingInfo(paths2[0], paths2[1]);
                this.snapshotPending = false;
                if (!AppConfig.segmentationShot) {
                    if (this.snapshotCount > 0) {
                        this.snapshotPending = true;
                        --this.snapshotCount;
                    }
                    else {
                        this.snapshotIndex = 1;
                    }
                }
            }
            if (this.decodeRunning) {
                this.videoView.decodeFrame(array, n, width, height, streamType, frameKind);
            }
            if (playerIndex == this.playerIndex) {
                this.messageHandler.sendEmptyMessage(4096);
            }
            return true;
        }
        return true;
    }
    
    public void deleteTempFile() {
        final int index = this.recordFilePath.indexOf(".mp4");
        if (index != -1) {
            this.recordFilePath = this.recordFilePath.substring(0, index + ".mp4".length());
        }
        final File file = new File(this.recordFilePath);
        if (!file.exists()) {
            return;
        }
        if (file.length() <= 4096L || this.recordBytes <= 4096L) {
            file.delete();
        }
    }
    
    String buildRecordPath(final boolean b, final boolean b2) {
        final String string = this.serverName + "-" + this.playerIndex;
        if (null == this.channelInfo) {
            return null;
        }
        final String rootPath = AppConfig.storageDir;
        if (!this.ensureDirectory(rootPath)) {
            return null;
        }
        final String string2 = rootPath + "/";
        final String string3 = string2 + AppConfig.appFolder;
        if (!this.ensureDirectory(string3)) {
            return null;
        }
        final String string4 = string3 + "/";
        final String deviceKey = this.channelInfo.serialNumber + "#@#" + this.channelInfo.address.replace(":", "_");
        final String string5 = string4 + new String(interfaceJNI.getInstance().aes256_encrypt_string(Base64.encode(deviceKey.getBytes(), 2))).replaceAll("/", "@");
        if (!this.ensureDirectory(string5)) {
            return null;
        }
        final String string6 = string5 + "/";
        final String string7 = string6 + this.playerIndex;
        if (!this.ensureDirectory(string7)) {
            return null;
        }
        final String string8 = string7 + "/";
        final String date = AppConfig.getDateString("-");
        final String time = AppConfig.getTimeString("-");
        final String string9 = date + "-" + time;
        String string10 = string + " (" + date + " " + time.replace("-", ":");
        String string11;
        if (b) {
            this.recordPath = string8 + "." + string9 + ".bmp";
            final String string12 = string8 + string9;
            final String string13 = string12 + ".mp4";
            string11 = string13 + "\u0000";
        }
        else {
            String s = string8 + string9;
            if (b2) {
                s = s + AppConfig.format("-%02d", new Object[] { Integer.valueOf(this.snapshotIndex) });
                string10 = string10 + "_" + AppConfig.format("%02d", new Object[] { Integer.valueOf(this.snapshotIndex) });
                ++this.snapshotIndex;
            }
            string11 = s + ".bmp";
        }
        return string11 + "@@@" + (string10 + ")");
    }
    
    boolean ensureDirectory(final String pathname) {
        final File file = new File(pathname);
        return file.exists() || file.mkdir();
    }
    
    void checkRecordSpace() {
        if (!this.recording || this.recordFilePath == null) {
            return;
        }
        if (!AppConfig.storageUtil.hasFreeSpace(AppConfig.reservedSize)) {
            this.moveRecordedFiles();
        }
        else if (new File(this.recordFilePath.trim()).exists() && AppConfig.storageUtil.toMegabytes(this.recordBytes) >= AppConfig.recordFileSize) {
            this.toggleRecord();
            this.toggleRecord();
        }
    }
    
    public synchronized void moveRecordedFiles() {
        if (!AppConfig.recordRecycle) {
            this.toggleRecord();
            this.messageHandler.sendEmptyMessage(4098);
            return;
        }
        this.stopRecord();
        AppConfig.fileList.clear();
        AppConfig.collectFiles(AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + this.channelInfo.serialNumber);
        AppConfig.collectFiles(AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + this.channelInfo.serialNumber);
        AppConfig.collectFiles(AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + this.channelInfo.serialNumber + "#@#" + this.channelInfo.address.replace(":", "_"));
        AppConfig.collectFiles(AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + this.channelInfo.serialNumber + "#@#" + this.channelInfo.address.replace(":", "_"));
        final String deviceKey = this.channelInfo.serialNumber + "#@#" + this.channelInfo.address.replace(":", "_");
        final String encryptedKey = new String(interfaceJNI.getInstance().aes256_encrypt_string(Base64.encode(deviceKey.getBytes(), 2)));
        AppConfig.collectFiles(AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + encryptedKey);
        AppConfig.sortFileList();
        if (!AppConfig.storageUtil.hasFreeSpace(AppConfig.reservedSize)) {
            // free the oldest files until one record file fits again
            long n = 0L;
            final long n2 = AppConfig.recordFileSize * 1024 * 1024;
            while (n < n2) {
                if (AppConfig.fileList.size() < 1) {
                    this.messageHandler.sendEmptyMessage(4098);
                    return;
                }
                final String filePath = AppConfig.fileList.get(0);
                final File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(file);
                        n += (long)in.available();
                        out = new FileOutputStream(file, false);
                        out.write(0);
                    }
                    catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                    finally {
                        if (null != in) {
                            try {
                                in.close();
                            }
                            catch (IOException ex3) {
                                ex3.printStackTrace();
                            }
                        }
                        if (null != out) {
                            try {
                                out.close();
                            }
                            catch (IOException ex4) {
                                ex4.printStackTrace();
                            }
                        }
                    }
                    final Uri fromFile = Uri.fromFile(file);
                    final Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(fromFile);
                    this.getContext().sendBroadcast(intent);
                    file.delete();
                }
                AppConfig.fileList.remove(0);
            }
        }
        this.toggleRecord();
    }
    
    public void setServerName(final String serverName) {
        this.serverName = serverName;
    }
    
    public String getServerName() {
        return this.serverName;
    }
    
    public void setServerAddress(final String serverAddress) {
        this.serverAddress = serverAddress;
    }
    
    public String getServerAddress() {
        return this.serverAddress;
    }
    
    public boolean getIfScaleWithTwoFingers() {
        return this.zoomed || this.gestureMode == 4099;
    }
    
    public void resetZoom() {
        if (this.videoView != null) {
            this.zoomFactor = 1.0f;
            this.renderScale = 1.0f;
            this.panX = 0.0f;
            this.panY = 0.0f;
            this.videoView.setTransform(1.0f, 0.0f, 0.0f);
        }
    }
    
    public void setServerClient(final ServerClient serverClient) {
        this.serverClient = serverClient;
        if (null != serverClient) {
            this.channelInfo = AppConfig.deviceManager.findDeviceByConnection(this.serverClient);
            this.resetLayout = true;
        }
    }
    
    public ServerClient getServerClient() {
        return this.serverClient;
    }
    
    public void setRemoteLive(final boolean remoteLive) {
        this.remoteLive = remoteLive;
    }
    
    public void fadeOutView(final View view) {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                LiveVideoView.this.hideFlashlight();
            }
            
            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
            
            @Override
            public void onAnimationStart(final Animation animation) {
            }
        });
        view.clearAnimation();
        view.startAnimation((Animation)alphaAnimation);
    }
    
    public void hideFlashlight() {
        if (null != this.flashlightView) {
            this.flashlightView.setVisibility(4);
        }
    }
    
    public void showOfflineText(final boolean b) {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(4);
        }
        if (this.logoView != null) {
            this.logoView.setVisibility(4);
        }
        if (null != this.overlayLayout) {
            this.overlayLayout.setVisibility(0);
        }
        this.offlineText.setText((CharSequence)this.getContext().getResources().getString(R.string.MediaPlayer_OffLine));
        this.offlineText.setVisibility(0);
    }
    
    public void showNoAuthority(final boolean b) {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(4);
        }
        if (this.logoView != null) {
            this.logoView.setVisibility(4);
        }
        if (null != this.overlayLayout) {
            this.overlayLayout.setVisibility(0);
        }
        this.offlineText.setText((CharSequence)this.getContext().getResources().getString(R.string.Configure_No_Authority));
        this.offlineText.setVisibility(0);
    }
    
    public void showRequestStreamFail(final boolean b) {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(4);
        }
        if (this.logoView != null) {
            this.logoView.setVisibility(4);
        }
        if (null != this.overlayLayout) {
            this.overlayLayout.setVisibility(0);
        }
        this.offlineText.setText((CharSequence)this.getContext().getResources().getString(R.string.Playback_Device_Request_Stream_Fail));
        this.offlineText.setVisibility(0);
    }
    
    public void showChannelOffline() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(4);
        }
        if (this.logoView != null) {
            this.logoView.setVisibility(4);
        }
        if (null != this.overlayLayout) {
            this.overlayLayout.setVisibility(0);
        }
        this.offlineText.setText((CharSequence)this.getContext().getResources().getString(R.string.LiveView_Chnn_Offline));
        this.offlineText.setVisibility(0);
    }
    
    public void showStatusText(final String s) {
        if (this.progressBar != null && this.progressBar.getVisibility() == 0) {
            this.progressBar.setVisibility(4);
        }
        if (this.logoView != null && this.logoView.getVisibility() == 0) {
            this.logoView.setVisibility(4);
        }
        if (this.overlayLayout != null && this.overlayLayout.getVisibility() == 4) {
            this.overlayLayout.setVisibility(0);
        }
        this.offlineText.setText((CharSequence)s);
        if (this.offlineText.getVisibility() == 4) {
            this.offlineText.setVisibility(0);
        }
    }
    
    public void hideStatusText() {
        if (this.playMode == 4615) {
            return;
        }
        if (null != this.offlineText && this.offlineText.getVisibility() == 0 && this.shouldRender) {
            this.offlineText.setVisibility(4);
        }
    }
    
    public boolean getPreCodeStream() {
        return this.preCodeStream;
    }
    
    public void setPreCodeStream(final boolean preCodeStream) {
        this.preCodeStream = preCodeStream;
    }
    
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }
    
    @SuppressLint({ "NewApi" })
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        if (this.touchOnlyMode && !this.hardwareDecoding && this.renderModel != 0) {
            this.handleRenderTouch(motionEvent);
            return this.gestureDetector != null && this.gestureDetector.onTouchEvent(motionEvent);
        }
        if (motionEvent.getPointerCount() == 2) {
            switch (motionEvent.getAction() & 0xFF) {
                case 5:
                case 261: {
                    this.removeCallbacks((Runnable)this.longPressTask);
                    this.removeCallbacks((Runnable)this.resetTouchTask);
                    if (this.hardwareDecoding) {
                        this.gestureMode = 4097;
                    }
                    else {
                        this.touchMode = 4097;
                    }
                    this.pinchStartDist = this.pinchDistance(motionEvent);
                    this.touchX0Down = motionEvent.getX(0);
                    this.touchX1Down = motionEvent.getX(1);
                    this.touchY0Down = motionEvent.getY(0);
                    this.zoomBase = this.zoomFactor;
                    this.pinchScale = (float)Math.sqrt(this.viewWidth * this.viewWidth + (float)this.viewHeight * this.viewHeight) / 6.0f;
                    break;
                }
                case 6:
                case 262: {
                    this.pinchCurDist = this.pinchDistance(motionEvent);
                    this.touchX0Up = motionEvent.getX(0);
                    this.touchX1Up = motionEvent.getX(1);
                    this.touchY0Up = motionEvent.getY(0);
                    if (this.pinchCurDist - this.pinchStartDist < -200.0f) {
                        if (this.playerIndex == -1) {
                            this.pinchStartDist = 0.0f;
                            this.pinchCurDist = 0.0f;
                            this.touchX0Down = 0.0f;
                            this.touchX0Up = 0.0f;
                            this.touchX1Down = 0.0f;
                            this.touchX1Up = 0.0f;
                            this.touchY0Down = 0.0f;
                            this.touchY0Up = 0.0f;
                            return true;
                        }
                        LogFacade.info("operation--->gesture-Zoom");
                        if (null != this.listener && this.listener.getPlayState() == 1 && this.hardwareDecoding) {
                            this.listener.onFullScreenZoom();
                            this.setViewLayout(this, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
                            this.layoutViews();
                            this.setTranslationX(0.0f);
                            this.setTranslationY(0.0f);
                            this.gestureMode = 4100;
                        }
                    }
                    else if (this.pinchCurDist - this.pinchStartDist > 200.0f) {
                        if (this.playerIndex == -1) {
                            this.pinchStartDist = 0.0f;
                            this.pinchCurDist = 0.0f;
                            this.touchX0Down = 0.0f;
                            this.touchX0Up = 0.0f;
                            this.touchX1Down = 0.0f;
                            this.touchX1Up = 0.0f;
                            this.touchY0Down = 0.0f;
                            this.touchY0Up = 0.0f;
                            return true;
                        }
                        LogFacade.info("operation--->gesture-Zoom");
                        if (null != this.listener && this.listener.getPlayState() == 1 && this.hardwareDecoding) {
                            this.listener.onFullScreenZoom();
                            this.setViewLayout(this, AppConfig.screenWidth * 3, AppConfig.screenHeight * 3, AppConfig.screenWidth * -1, AppConfig.screenHeight * -1);
                            this.layoutViews();
                            this.gestureMode = 4099;
                        }
                    }
                    else if (!this.zoomed && this.gestureMode == 4096) {
                        if (this.touchX0Up - this.touchX0Down > 100.0f && this.touchX1Up - this.touchX1Down > 100.0f && Math.abs(this.touchY0Up - this.touchY0Down) < 100.0f) {
                            this.swipeConsumed = true;
                            if (null != this.listener) {
                                this.listener.onTwoFingerSwipe(false);
                            }
                        }
                        else if (this.touchX0Down - this.touchX0Up > 100.0f && this.touchX1Down - this.touchX1Up > 100.0f && Math.abs(this.touchY0Up - this.touchY0Down) < 100.0f) {
                            this.swipeConsumed = true;
                            if (null != this.listener) {
                                this.listener.onTwoFingerSwipe(true);
                            }
                        }
                    }
                    this.pinchStartDist = 0.0f;
                    this.pinchCurDist = 0.0f;
                    this.touchX0Down = 0.0f;
                    this.touchX0Up = 0.0f;
                    this.touchX1Down = 0.0f;
                    this.touchX1Up = 0.0f;
                    this.touchY0Down = 0.0f;
                    this.touchY0Up = 0.0f;
                    this.swipeConsumed = false;
                    this.postDelayed((Runnable)this.resetTouchTask, 200L);
                    break;
                }
                case 2: {
                    if (this.listener != null && this.listener.getPlayState() == 1 && !this.hardwareDecoding) {
                        this.touchMode = 4098;
                        if (this.playerIndex == -1) {
                            break;
                        }
                        this.pinchCurDist = this.pinchDistance(motionEvent);
                        Math.abs(this.pinchCurDist - this.pinchStartDist);
                        if (this.pinchCurDist < this.pinchStartDist) {
                            this.zoomFactor = this.zoomBase - (this.pinchStartDist - this.pinchCurDist) / this.pinchScale;
                            this.zoomingIn = false;
                        }
                        else {
                            this.zoomFactor = this.zoomBase + (this.pinchCurDist - this.pinchStartDist) / this.pinchScale;
                            this.zoomingIn = true;
                        }
                        if (this.zoomFactor < 1.0f) {
                            this.zoomFactor = 1.0f;
                            this.panX = 0.0f;
                            this.panY = 0.0f;
                        }
                        else if (this.zoomFactor > 6.0f) {
                            this.zoomFactor = 6.0f;
                        }
                        if (this.frameReady && null != this.videoView) {
                            if (this.zoomFactor == 1.0f) {
                                this.zoomed = false;
                                this.videoView.setTransform(this.zoomFactor, 0.0f, 0.0f);
                                break;
                            }
                            this.zoomed = true;
                            this.panX = this.panX * this.zoomFactor / this.renderScale;
                            this.panY = this.panY * this.zoomFactor / this.renderScale;
                            final float n = this.zoomFactor * AppConfig.screenWidth;
                            final float n2 = this.zoomFactor * AppConfig.screenHeight;
                            if (this.panX >= 0.0f && this.panX >= Math.abs((n - AppConfig.screenWidth) / 2.0f)) {
                                this.panX = Math.abs((n - AppConfig.screenWidth) / 2.0f);
                            }
                            else if (this.panX < 0.0f && Math.abs(this.panX) >= Math.abs((n - AppConfig.screenWidth) / 2.0f)) {
                                this.panX = -Math.abs((n - AppConfig.screenWidth) / 2.0f);
                            }
                            if (this.panY >= 0.0f && this.panY >= Math.abs((n2 - AppConfig.screenHeight) / 2.0f)) {
                                this.panY = Math.abs((n2 - AppConfig.screenHeight) / 2.0f);
                            }
                            else if (this.panY < 0.0f && Math.abs(this.panY) >= Math.abs((n2 - AppConfig.screenHeight) / 2.0f)) {
                                this.panY = -Math.abs((n2 - AppConfig.screenHeight) / 2.0f);
                            }
                            this.videoView.setTransform(this.zoomFactor, this.panX * 2.0f / AppConfig.screenWidth, -this.panY * 2.0f / AppConfig.screenHeight);
                            this.renderScale = this.zoomFactor;
                        }
                    }
                    break;
                }
                case 3: {
                    this.touchMode = 4096;
                    if (null != this.listener && !this.swipeConsumed) {
                        this.listener.onTouchUp(this, this.maxMoveDistance, motionEvent);
                    }
                    break;
                }
            }
            return true;
        }
        if (motionEvent.getPointerCount() == 1) {
            final int n3 = motionEvent.getAction() & 0xFF;
            if ((this.touchMode == 4096 && !this.zoomed && this.gestureMode == 4096 && !this.swipeConsumed) || n3 == 1) {
                switch (n3) {
                    case 0: {
                        if (this.longPressEnabled) {
                            this.postDelayed((Runnable)this.longPressTask, 150L);
                        }
                        this.lastRawX = motionEvent.getRawX();
                        this.lastRawY = motionEvent.getRawY();
                        this.downRawX = motionEvent.getRawX();
                        this.downRawY = motionEvent.getRawY();
                        if (null != this.listener) {
                            if (AppConfig.layoutMode != 2) {
                                this.listener.onViewTouchDown(this);
                                break;
                            }
                            this.listener.onViewDragStart(this);
                        }
                        break;
                    }
                    case 1:
                    case 3: {
                        this.removeCallbacks((Runnable)this.longPressTask);
                        if (this.gestureMode == 4100) {
                            this.gestureMode = 4096;
                            if (this.listener.getPlayState() == 1) {
                                this.setTranslationX(0.0f);
                                this.setTranslationY(0.0f);
                                this.setViewLayout(this, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
                                this.layoutViews();
                            }
                        }
                        else if (this.gestureMode != 4099) {
                            this.gestureMode = 4096;
                            if (null != this.listener && !this.swipeConsumed) {
                                this.listener.onTouchUp(this, this.maxMoveDistance, motionEvent);
                            }
                            if (this.swipeConsumed) {
                                this.swipeConsumed = false;
                                break;
                            }
                            if (this.translating) {
                                this.setTranslationX(0.0f);
                                this.setTranslationY(0.0f);
                            }
                            this.lastRawX = 0.0f;
                            this.lastRawY = 0.0f;
                            this.curRawX = 0.0f;
                            this.curRawY = 0.0f;
                            this.maxMoveDistance = 0;
                            this.translating = false;
                        }
                        break;
                    }
                    case 2: {
                        this.curRawX = motionEvent.getRawX();
                        this.curRawY = motionEvent.getRawY();
                        if (this.lastRawX != 0.0f || this.lastRawY != 0.0f) {
                            final int iDX = (int)(this.curRawX - this.lastRawX);
                            final int iDY = (int)(this.curRawY - this.lastRawY);
                            final int n4 = (int)(this.curRawX - this.downRawX);
                            final int n5 = (int)(this.curRawY - this.downRawY);
                            if (null != this.listener && this.listener.onViewMove(this, iDX, iDY, n4, n5, motionEvent, this.translating)) {
                                this.flingSuppressed = true;
                            }
                            if ((!this.translating && Math.abs(iDX) > 10) || Math.abs(iDY) > 10) {
                                this.removeCallbacks((Runnable)this.longPressTask);
                            }
                            this.maxMoveDistance = ((Math.abs(iDX) > this.maxMoveDistance) ? Math.abs(iDX) : this.maxMoveDistance);
                            this.maxMoveDistance = ((Math.abs(iDY) > this.maxMoveDistance) ? Math.abs(iDY) : this.maxMoveDistance);
                        }
                        this.lastRawX = this.curRawX;
                        this.lastRawY = this.curRawY;
                        break;
                    }
                }
            }
            if (this.hardwareDecoding) {
                if ((this.getWidth() > AppConfig.screenWidth || this.getHeight() > AppConfig.screenHeight) && this.listener.getPlayState() == 1) {
                    switch (n3) {
                        case 0: {
                            AppConfig.isDragging = true;
                            this.dragStartX = motionEvent.getRawX();
                            this.dragStartY = motionEvent.getRawY();
                            break;
                        }
                        case 1:
                        case 3: {
                            this.dragStartX = 0.0f;
                            this.dragStartY = 0.0f;
                            this.dragX = 0.0f;
                            this.dragY = 0.0f;
                            if (AppConfig.isDragging) {
                                AppConfig.isDragging = false;
                            }
                            break;
                        }
                        case 2: {
                            AppConfig.isDragging = true;
                            this.dragX = motionEvent.getRawX();
                            this.dragY = motionEvent.getRawY();
                            if (this.dragStartX != 0.0f || this.dragStartY != 0.0f) {
                                float n6 = this.dragX - this.dragStartX;
                                float n7 = this.dragY - this.dragStartY;
                                if (Math.abs(n6) < 10.0f && Math.abs(n7) < 10.0f) {
                                    break;
                                }
                                if (this.frameReady) {
                                    if (this.getTranslationX() + n6 > AppConfig.screenWidth) {
                                        n6 = AppConfig.screenWidth - this.getTranslationX();
                                    }
                                    else if (this.getTranslationX() + n6 < -AppConfig.screenWidth) {
                                        n6 = -AppConfig.screenWidth - this.getTranslationX();
                                    }
                                    if (this.getTranslationY() + n7 > AppConfig.screenHeight) {
                                        n7 = AppConfig.screenHeight - this.getTranslationY();
                                    }
                                    else if (this.getTranslationY() + n7 < -AppConfig.screenHeight) {
                                        n7 = -AppConfig.screenHeight - this.getTranslationY();
                                    }
                                    this.setTranslationX(this.getTranslationX() + n6);
                                    this.setTranslationY(this.getTranslationY() + n7);
                                }
                            }
                            this.dragStartX = this.dragX;
                            this.dragStartY = this.dragY;
                            break;
                        }
                    }
                }
            }
            else if (this.zoomFactor > 1.0 && this.listener.getPlayState() == 1 && this.touchMode == 4096) {
                switch (n3) {
                    case 0: {
                        AppConfig.isDragging = true;
                        this.dragStartX = motionEvent.getRawX();
                        this.dragStartY = motionEvent.getRawY();
                        break;
                    }
                    case 1:
                    case 3: {
                        this.dragStartX = 0.0f;
                        this.dragStartY = 0.0f;
                        this.dragX = 0.0f;
                        this.dragY = 0.0f;
                        if (AppConfig.isDragging) {
                            AppConfig.isDragging = false;
                        }
                        break;
                    }
                    case 2: {
                        AppConfig.isDragging = true;
                        this.dragX = motionEvent.getRawX();
                        this.dragY = motionEvent.getRawY();
                        if (this.dragStartX != 0.0f || this.dragStartY != 0.0f) {
                            float n8 = this.dragX - this.dragStartX;
                            float n9 = this.dragY - this.dragStartY;
                            if (Math.abs(n8) < 10.0f && Math.abs(n9) < 10.0f) {
                                break;
                            }
                            if (this.frameReady && null != this.videoView) {
                                final float n10 = this.renderScale * AppConfig.screenWidth;
                                final float n11 = this.renderScale * AppConfig.screenHeight;
                                if (this.panX + n8 >= 0.0f && this.panX + n8 >= Math.abs((n10 - AppConfig.screenWidth) / 2.0f)) {
                                    n8 = Math.abs((n10 - AppConfig.screenWidth) / 2.0f) - this.panX;
                                }
                                else if (this.panX + n8 < 0.0f && Math.abs(this.panX + n8) >= Math.abs((n10 - AppConfig.screenWidth) / 2.0f)) {
                                    n8 = -Math.abs((n10 - AppConfig.screenWidth) / 2.0f) - this.panX;
                                }
                                if (this.panY + n9 >= 0.0f && this.panY + n9 >= Math.abs((n11 - AppConfig.screenHeight) / 2.0f)) {
                                    n9 = Math.abs((n11 - AppConfig.screenHeight) / 2.0f) - this.panY;
                                }
                                else if (this.panY + n9 < 0.0f && Math.abs(this.panY + n9) >= Math.abs((n11 - AppConfig.screenHeight) / 2.0f)) {
                                    n9 = -Math.abs((n11 - AppConfig.screenHeight) / 2.0f) - this.panY;
                                }
                                this.videoView.setOffset((this.panX + n8) * 2.0f / AppConfig.screenWidth, -(this.panY + n9) * 2.0f / AppConfig.screenHeight);
                                this.panX += n8;
                                this.panY += n9;
                            }
                        }
                        this.dragStartX = this.dragX;
                        this.dragStartY = this.dragY;
                        break;
                    }
                }
            }
            return this.gestureDetector != null && !this.translating && this.gestureDetector.onTouchEvent(motionEvent);
        }
        return true;
    }
    
    void onTapped() {
        if (null != this.listener) {
            this.listener.onViewSingleTap(this);
        }
    }
    
    void onDoubleTapZoom() {
        if (null == this.listener) {
            return;
        }
        if (!this.zoomed && this.gestureMode != 4099) {
            if (this.touchOnlyMode && null != this.videoView) {
                this.startScaleAnimation();
            }
            else {
                this.listener.onViewDoubleTap(this);
            }
        }
        else if (this.listener.getPlayState() == 1) {
            this.listener.onFullScreenZoom();
            this.setTranslationX(0.0f);
            this.setTranslationY(0.0f);
            this.setViewLayout(this, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            this.layoutViews();
            this.gestureMode = 4096;
            this.zoomed = false;
            this.videoView.setTransform(1.0f, 0.0f, 0.0f);
            this.renderScale = 1.0f;
            this.zoomFactor = 1.0f;
            this.panX = 0.0f;
            this.panY = 0.0f;
        }
    }
    
    void onFlingGesture(final int n, final MotionEvent motionEvent) {
        if (null != this.listener && this.playerIndex != -1) {
            this.listener.onViewFling(n, this.playerIndex, motionEvent);
        }
    }
    
    @Override
    public void onDecodeError() {
        LogFacade.trace("VideoView onDecodeErr \u901a\u9053\u4e3a\uff1a" + this.serverAddress + ":" + this.playerIndex, new Object[0]);
        this.hardwareDecoding = false;
        this.firstFrameFlag = true;
        this.decodeOk = false;
        if (null != this.listener) {
            this.listener.onHardwareDecodeChanged(false);
        }
        if (null != this.serverClient) {
            this.serverClient.onDecodeFailed(this.playerIndex);
            this.serverClient.setHardwareDecode(this.playerIndex, false);
        }
        if (null != this.player) {
            this.player.stop();
            this.player.release();
        }
        this.messageHandler.sendEmptyMessage(4101);
    }
    
    public void releaseDecoderNow() {
        if (null != this.player) {
            this.player.stop();
            this.player.release();
        }
    }
    
    public void setSurfaceVisibility(final boolean b) {
        if (null != this.surfaceView) {
            if (b) {
                if (this.surfaceView.getVisibility() == 0) {
                    this.surfaceView.setVisibility(4);
                }
            }
            else if (this.surfaceView.getVisibility() == 4) {
                this.surfaceView.setVisibility(0);
            }
        }
    }
    
    public int getStreamState() {
        if (this.streamType != 1 && this.videoHeight >= PlayerStateListener.HardwareLimit.minHeight && this.renderModel == 0) {
            if (!this.decodeOk) {
                return 4099;
            }
            if (this.hardwareDecoding) {
                return 4097;
            }
            if (this.videoHeight >= PlayerStateListener.HardwareLimit.minHeight) {
                return 4098;
            }
            return 4096;
        }
        return 4096;
    }
    
    public boolean isHardwarePlaying() {
        return this.hardwareDecoding;
    }
    
    public void setHardwareDecode(final boolean hardware) {
        if (null != this.serverClient) {
            this.serverClient.setHardwareDecode(this.playerIndex, hardware);
        }
    }
    
    public void onAudioData(final int n, final byte[] array, final int n2, final long n3, final long n4) {
        if (this.lastAudioTime != 0L) {
            final long interval = n4 - this.lastAudioTime;
            this.latencyTotal += interval;
            ++this.latencyCount;
            Log.i("VideoView", "onAudioData Frame internal:" + interval + ",aver internal:" + this.latencyTotal / this.latencyCount + ",lRelativeTime:" + n4);
        }
        this.lastAudioTime = n4;
        if (null != this.player && this.hardwareDecoding && AppConfig.sdkVersion < 16) {
            this.player.decodeAudio(array, n2, n3, n4);
        }
        if (this.recording && !this.recordPending) {
            this.decoderLock.lock();
            if (null != this.recordDecoder) {
                this.recordDecoder.writeAudioFrame(array, n2);
                this.recordBytes += (long)n2;
            }
            this.decoderLock.unlock();
        }
    }
    
    public void setDecodeRotation(final int n, final int n2) {
        if (n != this.playerIndex) {
            return;
        }
        if (n2 == 6) {
            if (null != this.player) {
                this.player.setRotation(0);
                this.player.applyRotation();
            }
        }
        else if (n2 == 17) {
            if (null != this.player) {
                this.player.setRotation(2);
                this.player.applyRotation();
            }
        }
        else if (null != this.player) {
            this.player.setRotation(0);
            this.player.applyRotation();
        }
    }
    
    public void flushHardwareDecoder() {
        if (null != this.player && this.hardwareDecoding) {
            this.player.flush();
        }
    }
    
    @Override
    public void onDecodeSuccess(final int n, final int n2) {
        LogFacade.trace("VideoView OnDecodeSuc \u901a\u9053\u4e3a\uff1a" + this.serverAddress + ":" + this.playerIndex, new Object[0]);
        this.decodeOk = true;
        this.messageHandler.sendEmptyMessage(4106);
        this.videoStats.reportResolution(this.serverAddress, this.playerIndex - 1, this.videoWidth, this.videoHeight, true);
        if (null != this.listener) {
            this.listener.onHardwareDecodeChanged(true);
        }
    }
    
    public boolean requestHardwareSwitch() {
        this.pendingHardwareSwitch = true;
        if (!this.hardwareDecoding) {
            this.setSurfaceVisibility(false);
            if (null != this.player) {
                this.player.init();
            }
        }
        return !this.hardwareDecoding;
    }
    
    private void onStreamResume() {
        if (!this.hardwareDecoding) {
            return;
        }
        this.hideVideo();
        this.frameReady = false;
        this.decodeOk = true;
    }
    
    private void onStreamStop() {
        this.showVideo();
        this.setSurfaceVisibility(true);
        this.frameReady = false;
        this.hardwareDecoding = false;
        this.decodeOk = true;
        if (null != this.player) {
            this.player.setRunning(false);
        }
    }
    
    private void onSurfaceRestore() {
        if (!this.hardwareDecoding) {
            return;
        }
        this.hideVideo();
        this.setSurfaceVisibility(false);
        if (null != this.player) {
            this.player.start(this.videoWidth, this.videoHeight);
        }
        this.frameReady = false;
        this.decodeOk = true;
        this.firstFrameFlag = true;
        if (null != this.listener) {
            this.listener.onHardwareDecodeChanged(true);
        }
    }
    
    public void startHardware() {
        Log.e("VideoView", "StartHardware");
        this.hideVideo();
        this.setSurfaceVisibility(false);
        this.hardwareDecoding = true;
        this.firstFrameFlag = true;
        this.frameReady = false;
        this.decodeOk = true;
        this.lastSleepTime = 0L;
        if (null != this.player) {
            this.player.init();
            if (this.player.isReady()) {
                this.player.start(this.videoWidth, this.videoHeight);
            }
            else {
                TcpSender.getInstance().scheduleCallback(0, 0L, new TaskCallback() {
                    @Override
                    public void onTask(final int n) {
                        while (LiveVideoView.this.hardwareDecoding) {
                            if (LiveVideoView.this.player.isReady()) {
                                LiveVideoView.this.player.start(LiveVideoView.this.videoWidth, LiveVideoView.this.videoHeight);
                                return;
                            }
                            SystemClock.sleep(1L);
                        }
                    }
                });
            }
        }
    }
    
    public void stopHardware() {
        this.setSurfaceVisibility(true);
        this.frameReady = false;
        this.hardwareDecoding = false;
        this.firstFrameFlag = true;
        this.decodeOk = true;
        if (null != this.player) {
            this.player.setRunning(false);
        }
        if (null != this.listener) {
            this.listener.onHardwareDecodeStopped();
        }
    }
    
    @Override
    public void onRecordResult(final boolean b, final String s, final String s2) {
        if (b) {
            this.messageHandler.sendEmptyMessage(4100);
            if (null != this.listener) {
                this.listener.onCaptureFinished(s, s2);
            }
        }
        else if (this.hardwareDecoding) {
            if (!AppConfig.segmentationShot) {
                --this.snapshotCount;
            }
            this.snapshotPending = false;
            this.messageHandler.sendEmptyMessage(4114);
            if (null != this.listener) {
                this.listener.onCaptureFinished("", "");
            }
        }
    }
    
    private float pinchDistance(final MotionEvent motionEvent) {
        final float n = motionEvent.getX(0) - motionEvent.getX(1);
        final float n2 = motionEvent.getY(0) - motionEvent.getY(1);
        return (float)Math.sqrt(n * n + n2 * n2);
    }
    
    public void runDecodeLoop() {
        this.decodeRunning = true;
        while (this.decodeRunning) {
            if (!Thread.currentThread().getName().equals(this.decodeThreadName)) {
                break;
            }
            if (!this.shouldRender) {
                if (!this.frameRequested) {
                    SystemClock.sleep(1L);
                    continue;
                }
                this.frameRequested = false;
            }
            if (this.stopDecode) {
                break;
            }
            if (this.frameQueue == null) {
                if (this.playerIndex != -1) {
                    SystemClock.sleep(1L);
                }
                else {
                    break;
                }
            }
            else {
                this.frameListLock.lock();
                final int size = this.frameQueue.size();
                this.frameListLock.unlock();
                if (size <= 0) {
                    SystemClock.sleep(1L);
                    if (this.playerIndex != -1) {
                        continue;
                    }
                    break;
                }
                else {
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (this.liveMode) {
                        this.trimFrameQueue();
                    }
                    this.frameListLock.lock();
                    PendingPacket pendingPacket;
                    if (null != this.frameQueue && this.frameQueue.size() > 0) {
                        pendingPacket = this.frameQueue.get(0);
                        this.frameQueue.remove(0);
                    }
                    else {
                        pendingPacket = null;
                    }
                    this.frameListLock.unlock();
                    if (null != pendingPacket) {
                        this.processDecodedFrame(pendingPacket);
                        this.handleFaceInfo(pendingPacket);
                        this.renderVideoFrame(pendingPacket.type, pendingPacket.data, pendingPacket.size, pendingPacket.timestamp, pendingPacket.keyFrame, pendingPacket.frameWidth, pendingPacket.frameHeight, pendingPacket.pts, pendingPacket.channel, pendingPacket.codecId, pendingPacket.codecType, pendingPacket.frameKind);
                        pendingPacket.release();
                        if (0L != this.firstFrameTime && this.playerIndex != -1) {
                            LogFacade.info("performance --->DecodeVideoFrame-straddress:" + this.serverAddress + ";playindex:" + this.playerIndex + ";firstOneFrame" + (System.currentTimeMillis() - this.firstFrameTime));
                        }
                        this.firstFrameTime = 0L;
                        if (!this.liveMode) {
                            this.dispatchFrameToClient(this.serverClient, pendingPacket.keyFrame, pendingPacket.type, pendingPacket.channel, pendingPacket.codecId);
                            if (null != this.listener && pendingPacket.codecId == this.channelId) {
                                this.listener.onPlayTimeUpdate(this, pendingPacket.type, pendingPacket.timestamp);
                            }
                        }
                        if (pendingPacket.frameKind == 4) {
                            continue;
                        }
                        final long n = System.currentTimeMillis() - currentTimeMillis;
                        long l1;
                        if (0L == pendingPacket.pts) {
                            l1 = pendingPacket.timestamp;
                        }
                        else {
                            l1 = pendingPacket.pts;
                        }
                        // pace rendering by the frame timestamps
                        if (0L != this.lastSleepTime) {
                            final long l2 = (l1 - this.lastSleepTime) / 1000L - n - this.syncDelay;
                            if (this.playMode == 4610 || this.playMode == 4611) {
                                final long min = Math.min(Math.abs(l2) / 8L, 1000L);
                                SystemClock.sleep(min);
                            }
                            else if (l2 > 0L && l2 < 1000L && this.decodeRunning) {
                                SystemClock.sleep(l2);
                            }
                            else {
                                SystemClock.sleep(1L);
                            }
                        }
                        this.lastSleepTime = l1;
                    }
                }
            }
        }
        this.stopDecode = false;
    }
    
    boolean trimFrameQueue() {
        this.frameListLock.lock();
        int size = this.frameQueue.size();
        this.frameListLock.unlock();
        boolean b = false;
        while (size > this.maxQueueSize) {
            this.frameListLock.lock();
            size = this.frameQueue.size();
            boolean b2 = false;
            for (int i = 0; i < size; ++i) {
                boolean keyFrame = false;
                try {
                    keyFrame = this.frameQueue.get(i).keyFrame;
                }
                catch (Exception ex) {
                    return false;
                }
                if (keyFrame) {
                    b2 = true;
                    break;
                }
            }
            this.frameListLock.unlock();
            if (!b2) {
                return b;
            }
            // drop frames up to the next key frame
            while (true) {
                PendingPacket pendingPacket = null;
                this.frameListLock.lock();
                if (this.frameQueue.size() > 0) {
                    pendingPacket = this.frameQueue.get(0);
                }
                this.frameListLock.unlock();
                if (null == pendingPacket) {
                    break;
                }
                if (pendingPacket.keyFrame) {
                    return b;
                }
                if (!this.liveMode) {
                    this.dispatchFrameToClient(this.serverClient, pendingPacket.keyFrame, pendingPacket.type, pendingPacket.channel, pendingPacket.codecId);
                }
                pendingPacket.release();
                this.frameListLock.lock();
                this.frameQueue.remove(0);
                this.frameListLock.unlock();
                --size;
                b = true;
            }
        }
        return b;
    }
    
    private synchronized void processDecodedFrame(final PendingPacket pendingPacket) {
        if (pendingPacket.keyFrame && pendingPacket.flags != -128) {
            this.keyFrame = pendingPacket.copy();
        }
        if (!this.recording) {
            this.frameWidth = pendingPacket.frameWidth;
            this.frameHeight = pendingPacket.frameHeight;
            this.codecType = pendingPacket.codecType;
            return;
        }
        if (this.recording) {
            // restart the recording when the stream format changes
            if (this.frameWidth != 0 && this.frameHeight != 0 && (pendingPacket.frameWidth != this.frameWidth || pendingPacket.frameHeight != this.frameHeight || pendingPacket.codecType != this.codecType) && this.recording) {
                this.stopRecord();
                this.frameWidth = pendingPacket.frameWidth;
                this.frameHeight = pendingPacket.frameHeight;
                this.codecType = pendingPacket.codecType;
                this.toggleRecord();
                this.recordPending = true;
            }
            this.frameWidth = pendingPacket.frameWidth;
            this.frameHeight = pendingPacket.frameHeight;
            this.codecType = pendingPacket.codecType;
            if (pendingPacket.keyFrame) {
                this.recordPending = false;
            }
            this.decoderLock.lock();
            if (null == this.recordDecoder) {
                this.decoderLock.unlock();
                return;
            }
            this.decoderLock.unlock();
            if (this.recordDecoder != null && !this.recordPending && AppConfig.storageUtil.hasFreeSpace(AppConfig.reservedSize)) {
                if (this.frameDecoder == null && this.recordStartPending) {
                    (this.frameDecoder = new H264Decode()).initialize(pendingPacket.codecType, pendingPacket.frameWidth, pendingPacket.frameHeight, this.getContext());
                }
                if (this.recordStartPending) {
                    final String recordPath = this.recordPath;
                    if (null != this.keyFrame) {
                        this.frameDecoder.decodeOneFrame(this.keyFrame.data, this.keyFrame.size, this.keyFrame.frameWidth, this.keyFrame.frameHeight, null);
                    }
                    if (this.frameDecoder.saveImage(pendingPacket.data, pendingPacket.size, pendingPacket.frameWidth, pendingPacket.frameHeight, recordPath) >= 0) {
                        this.frameDecoder.destroy();
                        this.frameDecoder = null;
                        this.recordStartPending = false;
                    }
                    if (null != this.keyFrame) {
                        this.decoderLock.lock();
                        this.recordDecoder.writeVideoFrame(this.keyFrame.data, this.keyFrame.size, this.keyFrame.keyFrame);
                        this.recordBytes += (long)this.keyFrame.size;
                        this.decoderLock.unlock();
                    }
                }
                this.decoderLock.lock();
                if (null != this.recordDecoder) {
                    this.recordDecoder.writeVideoFrame(pendingPacket.data, pendingPacket.size, pendingPacket.keyFrame);
                    this.recordBytes += (long)pendingPacket.size;
                }
                this.decoderLock.unlock();
            }
        }
    }
    
    public void clearFrameQueue() {
        try {
            if (this.frameListLock != null) {
                this.frameListLock.lock();
                if (null != this.frameQueue) {
                    while (this.frameQueue.size() > 0) {
                        final PendingPacket pendingPacket = this.frameQueue.get(0);
                        if (null != pendingPacket) {
                            if (!this.liveMode) {
                                this.dispatchFrameToClient(this.serverClient, pendingPacket.keyFrame, pendingPacket.type, pendingPacket.channel, pendingPacket.codecId);
                            }
                            pendingPacket.release();
                        }
                        this.frameQueue.remove(0);
                    }
                }
                this.frameListLock.unlock();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public boolean getDecodeThreadRunning() {
        return this.decodeRunning;
    }
    
    void stopDecodeThread() {
        if (this.decodeRunning) {
            this.decodeThreadName = "";
            this.decodeRunning = false;
            this.stopDecode = true;
            int n = 0;
            while (this.stopDecode) {
                try {
                    Thread.sleep(1L);
                }
                catch (InterruptedException ex) {
                    LogFacade.warning(ex.getStackTrace()[0].getMethodName() + " " + ex.toString());
                }
                if (++n > 50) {
                    break;
                }
            }
            this.stopDecode = false;
        }
    }
    
    public boolean startDecodeThread() {
        this.messageHandler.sendEmptyMessage(4116);
        if (null == this.frameQueue) {
            this.frameQueue = new ArrayList<PendingPacket>();
        }
        this.decodeRunning = true;
        this.decodeThreadName = this.serverAddress + ",Channel:" + String.valueOf(this.playerIndex) + " " + String.valueOf(System.currentTimeMillis()) + " Decode Thread";
        this.decodeThread = new Thread(null, this.decodeLoop, this.decodeThreadName);
        if (this.decodeThread == null) {
            return false;
        }
        this.decodeThread.setPriority(5);
        this.decodeThread.start();
        this.lastSleepTime = 0L;
        return true;
    }
    
    public void setBufferFrameCount(final int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }
    
    public boolean isFrameStepping() {
        return this.frameRequested;
    }
    
    public void setLiveMode(final boolean liveMode) {
        this.liveMode = liveMode;
        if (liveMode) {
            this.maxQueueSize = 9;
        }
        else {
            this.maxQueueSize = 20;
        }
    }
    
    public boolean isLiveMode() {
        return this.liveMode;
    }
    
    public void setRenderReady(final boolean shouldRender) {
        this.shouldRender = shouldRender;
    }
    
    public boolean isRenderReady() {
        return this.shouldRender;
    }
    
    public void requestNextFrame() {
        this.frameRequested = true;
    }
    
    public void setPlayMode(final int playMode) {
        this.playMode = playMode;
    }
    
    public int getPlayMode() {
        return this.playMode;
    }
    
    public void setTimeOffset(final int timeOffset) {
        this.timeOffset = timeOffset;
    }
    
    public int getTimeOffset() {
        return this.timeOffset;
    }
    
    public void setCurrentTimestamp(final long currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }
    
    public long getCurrentTimestamp() {
        return this.currentTimestamp;
    }
    
    public void setChannelId(final int channelId) {
        this.channelId = channelId;
    }
    
    public int getChannelId() {
        return this.channelId;
    }
    
    public long getPushTime() {
        return this.pushTime;
    }
    
    public void setPushTime(final long pushTime) {
        this.pushTime = pushTime;
    }
    
    public void setPlaybackInfos(final ArrayList<TimeSegment> list) {
        this.playbackInfos.clear();
        this.playbackInfos.addAll(list);
        this.maxPlaybackTime = 0L;
        for (int size = this.playbackInfos.size(), i = 0; i < size; ++i) {
            final TimeSegment segment = this.playbackInfos.get(i);
            if (null != segment && segment.endTime > this.maxPlaybackTime) {
                this.maxPlaybackTime = segment.endTime;
            }
        }
        LogFacade.trace("VideoView SetPlaybackTime m_iPlaybackInfos.size() = " + this.playbackInfos.size(), new Object[0]);
    }
    
    public long getLatestPlaybackTime() {
        if (this.eventType == -1) {
            return this.maxPlaybackTime;
        }
        final List<TimeSegment> list = new ArrayList<TimeSegment>();
        list.clear();
        list.addAll(this.playbackInfos);
        long maxPlaybackTime = 0L;
        for (int size = list.size(), i = 0; i < size; ++i) {
            final TimeSegment segment = list.get(i);
            if (null != segment && segment.endTime > maxPlaybackTime && (segment.type & this.eventType) == segment.type) {
                maxPlaybackTime = segment.endTime;
            }
        }
        return maxPlaybackTime;
    }
    
    public long getEarliestPlaybackTime() {
        final List<TimeSegment> list = new ArrayList<TimeSegment>();
        list.clear();
        list.addAll(this.playbackInfos);
        final int size = list.size();
        long n = this.maxPlaybackTime;
        for (int i = 0; i < size; ++i) {
            final TimeSegment segment = list.get(i);
            if (null != segment && segment.startTime < n) {
                n = segment.startTime;
            }
        }
        return n;
    }
    
    public ArrayList<TimeSegment> getFilteredPlaybackInfos() {
        final List<TimeSegment> list = new ArrayList<TimeSegment>();
        list.clear();
        list.addAll(this.playbackInfos);
        final ArrayList<TimeSegment> list2 = new ArrayList<TimeSegment>();
        for (final TimeSegment segment : list) {
            if (null != segment && (segment.type & this.eventType) == segment.type) {
                list2.add(segment);
            }
        }
        return list2;
    }
    
    public void setChannelInfo(final DeviceInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
    
    public void setEncodeInfo(final ParamBlock encodeInfo, final boolean b) {
        this.encodeInfo = encodeInfo;
    }
    
    public ParamBlock getEncodeInfo() {
        return this.encodeInfo;
    }
    
    @SuppressWarnings("unchecked")
    public ArrayList<ParamBlock> getVideoEncodeInfoList() {
        return (ArrayList<ParamBlock>)this.videoEncodeInfos.clone();
    }
    
    public void setVideoEncodeInfoList(final ArrayList<ParamBlock> list) {
        this.videoEncodeInfos.clear();
        if (null != list) {
            this.videoEncodeInfos.addAll(list);
        }
    }
    
    public int getVideoWidth() {
        return this.videoWidth;
    }
    
    public int getVideoHeight() {
        return this.videoHeight;
    }
    
    @Override
    public void setSyncDelay(final long syncDelay) {
        this.syncDelay = syncDelay;
    }
    
    @Override
    public void onRenderTouch() {
        if (null != this.listener) {
            this.listener.onRenderViewTouched(this);
        }
    }
    
    @Override
    public void onRenderReset() {
        if (this.hardwareDecoding) {
            return;
        }
        if (!this.shouldRender || !this.decodeRunning) {
            return;
        }
        if (this.playMode == 4615) {
            return;
        }
        this.messageHandler.sendEmptyMessage(4119);
    }
    
    public void showNoData() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(4);
        }
        if (this.logoView != null) {
            this.logoView.setVisibility(4);
        }
        if (null != this.overlayLayout) {
            this.overlayLayout.setVisibility(0);
        }
        this.offlineText.setText((CharSequence)this.getContext().getResources().getString(R.string.Playback_Search_NoData));
        this.offlineText.setVisibility(0);
    }
    
    public void showPlayEnd() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(4);
        }
        if (this.logoView != null) {
            this.logoView.setVisibility(4);
        }
        if (null != this.overlayLayout) {
            this.overlayLayout.setVisibility(0);
        }
        this.offlineText.setText((CharSequence)this.getContext().getResources().getString(R.string.Playback_Play_End));
        this.offlineText.setVisibility(0);
    }
    
    public void showNoInfo() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(4);
        }
        if (this.logoView != null) {
            this.logoView.setVisibility(4);
        }
        if (null != this.overlayLayout) {
            this.overlayLayout.setVisibility(0);
        }
        this.offlineText.setText((CharSequence)this.getContext().getResources().getString(R.string.VideoView_Info_No_Data));
        this.offlineText.setVisibility(0);
    }
    
    public void cancelNoDataTimer() {
        if (this.receiveNoData) {
            this.receiveNoData = false;
            this.waitingNoData = false;
            this.removeCallbacks((Runnable)this.noDataRunnable);
        }
    }
    
    public void startNoDataTimer() {
        this.cancelNoDataTimer();
        if (this.noDataCounts != null) {
            this.noDataCounts.clear();
        }
        this.waitingNoData = true;
        this.receiveNoData = true;
        this.postDelayed((Runnable)this.noDataRunnable, 30000L);
    }
    
    public boolean isFrameReady() {
        return this.frameReady;
    }
    
    public void setFrameReady(final boolean frameReady) {
        this.frameReady = frameReady;
    }
    
    public void setRewindIndex(final int rewindIndex) {
        this.rewindIndex = rewindIndex;
        LogFacade.trace("VideoView setRewindIndex = " + rewindIndex, new Object[0]);
    }
    
    public int getRewindIndex() {
        return this.rewindIndex;
    }
    
    public int getZoomedHeight() {
        return (int)(this.videoHeight * this.zoomFactor);
    }
    
    public int getStreamType() {
        return this.streamType;
    }
    
    // -1 makes the next frame count as a new format
    public void setStreamType(final int streamType) {
        this.streamType = streamType;
    }
    
    public int getPlayState() {
        if (null != this.listener) {
            return this.listener.getPlayState();
        }
        return 0;
    }
    
    public long getBufferedTimestamp() {
        long currentTimestamp = this.currentTimestamp;
        this.frameListLock.lock();
        if (null == this.frameQueue) {
            this.frameListLock.unlock();
            return currentTimestamp;
        }
        final int size = this.frameQueue.size();
        if (size > 0) {
            final PendingPacket pendingPacket = this.frameQueue.get(size - 1);
            if (null != pendingPacket) {
                if (0L != this.currentTimestamp && 0L != this.systemTimestamp) {
                    currentTimestamp = this.currentTimestamp + pendingPacket.pts - this.systemTimestamp;
                }
                else {
                    currentTimestamp = pendingPacket.timestamp;
                }
            }
        }
        this.frameListLock.unlock();
        return currentTimestamp;
    }
    
    public void setPlayerID(final String playerId) {
        this.playerId = playerId;
    }
    
    public String getPlayerID() {
        return this.playerId;
    }
    
    public void setFaceMessageInfo(final PushMessageInfo faceMessageInfo) {
        this.faceMessageInfo = faceMessageInfo;
    }
    
    public PushMessageInfo getFaceMessageInfo() {
        return this.faceMessageInfo;
    }
    
    public void setEventType(final int eventType) {
        this.eventType = eventType;
    }
    
    public int getEventType() {
        return this.eventType;
    }
    
    public void setMoveDirectionType(final int moveDirectionType) {
        this.moveDirectionType = moveDirectionType;
    }
    
    public int getMoveDirectionType() {
        return this.moveDirectionType;
    }
    
    public int getServerChannelNo() {
        if (null != this.channelInfo) {
            return this.channelInfo.channelNo;
        }
        return 0;
    }
    
    public int getServerChannelId() {
        if (null != this.channelInfo) {
            return this.channelInfo.channelId;
        }
        return 0;
    }
    
    public boolean hasEventType(final int type) {
        if (type == -1) {
            return this.playbackInfos.size() > 0;
        }
        final List<TimeSegment> list = new ArrayList<TimeSegment>();
        list.clear();
        list.addAll(this.playbackInfos);
        for (final TimeSegment segment : list) {
            if ((segment.type & type) == segment.type) {
                return true;
            }
        }
        return false;
    }
    
    public void setVideoWindowIndex(final int windowIndex) {
        this.windowIndex = windowIndex;
    }
    
    public int getVideoWindowIndex() {
        return this.windowIndex;
    }
    
    public boolean getReceiveNoDataState() {
        return this.receiveNoData;
    }
    
    public void setRenderModel(final int renderModel) {
        this.renderModel = renderModel;
        if (this.videoView != null) {
            this.videoView.setRenderModel(renderModel);
        }
        if (renderModel != 0) {
            this.timeText.setVisibility(0);
        }
        else {
            this.timeText.setVisibility(8);
        }
        this.cancelMoveAnimation();
    }
    
    public void stopAutoCruise() {
        if (this.autoCruiseExecutor != null) {
            this.autoCruiseExecutor.shutdown();
            this.autoCruiseExecutor = null;
        }
    }
    
    public void startAutoCruise() {
        this.stopAutoCruise();
        this.autoCruiseExecutor = Executors.newSingleThreadScheduledExecutor();
        this.autoCruiseExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                LiveVideoView.this.applyVideoMove(0.005f, LiveVideoView.this.renderModel == 3, true);
            }
        }, 50L, 50L, TimeUnit.MILLISECONDS);
    }
    
    public void setAutoCruise(final boolean autoCruise) {
        this.autoCruise = autoCruise;
    }
    
    public boolean getAutoCruise() {
        return this.autoCruise;
    }
    
    public int getRenderModel() {
        return this.renderModel;
    }
    
    public float computeAngle(final TouchPoint touchPoint, final TouchPoint touchPoint2, final TouchPoint touchPoint3) {
        final float n = touchPoint2.pointX - touchPoint.pointX;
        final float n2 = touchPoint2.pointY - touchPoint.pointY;
        final float n3 = touchPoint3.pointX - touchPoint.pointX;
        final float n4 = touchPoint3.pointY - touchPoint.pointY;
        final float n5 = (float)Math.sqrt(n * n + n2 * n2) * (float)Math.sqrt(n3 * n3 + n4 * n4);
        if (n5 == 0.0f) {
            return -1.0f;
        }
        return (float)Math.acos((n * n3 + n2 * n4) / n5);
    }
    
    public void setTouchState(final boolean touchOnlyMode) {
        this.touchOnlyMode = touchOnlyMode;
    }
    
    public boolean isFishEyeActive() {
        return this.touchOnlyMode;
    }
    
    private void applyVideoMove(final float n, final boolean b, final boolean b2) {
        final float n2 = b ? n : (-n);
        if (this.renderModel == 2) {
            this.videoView.setFloatPair(this.moveDirection, b2 ? (-n2 * 0.8f) : (n2 * 0.6f), 0.0f);
        }
        else if (this.renderModel == 3) {
            this.videoView.setFloatPair(this.moveDirection, n2, 0.0f);
        }
        else if (this.renderModel == 4) {
            if (!b2) {
                this.videoView.setFloatParam(this.moveDirection, -(n2 * 0.025f));
            }
            else {
                final float n3 = n2 * 0.5f;
                for (int i = 0; i < 4; ++i) {
                    if (i != this.moveDirection || null == this.moveAnimatorSet || !this.moveAnimatorSet.isRunning()) {
                        this.videoView.setFloatParam(i, -n3);
                    }
                }
            }
        }
        else {
            this.videoView.setFloatParam(this.moveDirection, b2 ? (-n2 * 0.5f) : (-n2 * 0.8f));
        }
    }
    
    public void setVideoMoving(final float n) {
        this.applyVideoMove(n, this.moveRight, false);
    }
    
    public void setVideoMatrix(final float[] array) {
        if (this.videoView == null) {
            return;
        }
        this.videoView.setColorMatrix(array);
    }
    
    public void cancelMoveAnimation() {
        if (this.moveAnimatorSet != null) {
            this.moveAnimatorSet.cancel();
        }
    }
    
    private void endMoveAnimation() {
        if (this.moveAnimatorSet != null) {
            this.moveAnimatorSet.end();
        }
    }
    
    private void startInertia(final int moveDirection, final TouchPoint touchPoint, final TouchPoint touchPoint2, final TouchPoint touchPoint3, final float n) {
        final float n2 = Math.abs(this.computeAngle(touchPoint, touchPoint2, touchPoint3)) / (n / 100.0f);
        if (n2 == Float.NaN) {
            if (this.autoCruise) {
                this.startAutoCruise();
            }
            return;
        }
        float n3;
        if (n2 > 1.5f && this.renderModel != 4) {
            n3 = 1.5f;
        }
        else {
            n3 = n2;
        }
        final float n4 = touchPoint3.pointX - touchPoint2.pointX;
        final float n5 = touchPoint3.pointY - touchPoint2.pointY;
        final float n6 = Math.abs(n4) / (float)Math.sqrt(Math.abs(n4) * Math.abs(n4) + Math.abs(n5) * Math.abs(n5));
        this.moveRight = (touchPoint3.pointX - touchPoint2.pointX > 0.0f);
        this.moveDirection = moveDirection;
        final float n7 = (float)(Math.pow(n3, 2.0) * 0.10000000149011612);
        if (n6 < 0.5f && (this.renderModel == 1 || this.renderModel == 4)) {
            if (this.autoCruise) {
                this.startAutoCruise();
            }
            return;
        }
        this.endMoveAnimation();
        final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this, "videoMoving", new float[] { n7, 0.0f });
        ofFloat.setDuration(1500L);
        (this.moveAnimatorSet = new AnimatorSet()).setInterpolator(new DecelerateInterpolator());
        this.moveAnimatorSet.play((Animator)ofFloat);
        this.moveAnimatorSet.start();
        this.moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                if (LiveVideoView.this.autoCruise) {
                    LiveVideoView.this.startAutoCruise();
                }
            }
            
            @Override
            public void onAnimationCancel(final Animator animator) {
            }
            
            @Override
            public void onAnimationRepeat(final Animator animator) {
            }
            
            @Override
            public void onAnimationStart(final Animator animator) {
            }
        });
    }
    
    public void setVideoScale(final float videoScaleValue) {
        if (this.videoView == null) {
            return;
        }
        if (videoScaleValue > 1.0f || this.videoScaleValue >= 1.0f) {
            return;
        }
        this.videoView.setFloatParam2((videoScaleValue >= 1.0f) ? -101 : -100, videoScaleValue - this.videoScaleValue);
        this.videoScaleValue = videoScaleValue;
    }
    
    private void startScaleAnimation() {
        if (this.renderModel != 1) {
            return;
        }
        this.videoScaleValue = 0.0f;
        final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this, "videoScale", new float[] { 0.0f, 1.0f });
        ofFloat.setDuration(1000L);
        ofFloat.setAutoCancel(true);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play((Animator)ofFloat);
        animatorSet.start();
    }
    
    private void handleRenderTouch(final MotionEvent motionEvent) {
        switch (motionEvent.getAction() & 0xFF) {
            case 5: {
                this.pinchStartDistance = this.pinchDistance(motionEvent);
                break;
            }
            case 2: {
                if (motionEvent.getPointerCount() == 2) {
                    this.twoFingerDrag = true;
                    final float n = this.pinchDistance(motionEvent) - this.pinchStartDistance;
                    if (Math.abs(n) <= 1.0f) {
                        break;
                    }
                    final float n2 = n / this.viewWidth;
                    if (this.renderModel == 1 || this.renderModel == 4) {
                        this.videoView.setFloatParam2(this.moveDirection, n2 - this.lastPinchRatio);
                    }
                    this.lastPinchRatio = n2;
                    break;
                }
                if (!this.twoFingerDrag) {
                    final float n3 = motionEvent.getRawX() - this.touchDownX;
                    final float n4 = motionEvent.getRawY() - this.touchDownY;
                    final float n5 = motionEvent.getRawX() - this.touchStartX;
                    final float n6 = motionEvent.getRawY() - this.touchStartY;
                    final float n7 = Math.abs(n5) / (float)Math.sqrt(Math.abs(n5) * Math.abs(n5) + Math.abs(n6) * Math.abs(n6));
                    if (this.renderModel == 2) {
                        final float n8 = (float)(n3 * 0.1f / this.viewWidth * 180.0f / 3.141592653589793);
                        final int turns = (int)(n8 / 360.0f);
                        final float angle = (turns != 0) ? (n8 - turns * 360.0f) : n8;
                        this.videoView.setFloatPair(this.moveDirection, angle, n4);
                    }
                    else if (this.renderModel == 3) {
                        this.videoView.setFloatPair(this.moveDirection, n3 / 360.0f, 0.0f);
                    }
                    else if (n7 < 0.5f) {
                        this.videoView.setFloatPair(this.moveDirection, n3, n4);
                    }
                    else {
                        final float n9 = (float)(0.1f * n3 / this.viewWidth * 180.0f / 3.141592653589793);
                        final int turns2 = (int)(n9 / 360.0f);
                        final float angle2 = (turns2 != 0) ? (n9 - turns2 * 360.0f) : n9;
                        this.videoView.setFloatParam(this.moveDirection, -angle2);
                        this.videoView.setFloatPair(this.moveDirection, n3, n4);
                    }
                    this.touchDownX = motionEvent.getRawX();
                    this.touchDownY = motionEvent.getRawY();
                }
                break;
            }
            case 1:
            case 3: {
                if (!this.twoFingerDrag) {
                    final TouchPoint touchPoint = new TouchPoint(this.viewWidth / 2, this.viewHeight);
                    final TouchPoint touchPoint2 = (this.moveDirection == 0) ? new TouchPoint(this.viewWidth / 4, this.viewHeight / 2) : touchPoint;
                    final TouchPoint touchPoint3 = (this.moveDirection == 1) ? new TouchPoint(this.viewWidth * 3 / 4, this.viewHeight / 2) : touchPoint2;
                    final TouchPoint touchPoint4 = (this.moveDirection == 2) ? new TouchPoint(this.viewWidth / 4, this.viewHeight) : touchPoint3;
                    final TouchPoint touchPoint5 = (this.moveDirection == 3) ? new TouchPoint(this.viewWidth * 3 / 4, this.viewHeight) : touchPoint4;
                    this.startInertia(this.moveDirection, touchPoint5, new TouchPoint(this.touchStartX, this.touchStartY), new TouchPoint(motionEvent.getRawX(), motionEvent.getRawY()), (float)(System.currentTimeMillis() - this.touchDownTime));
                }
                else if (motionEvent.getPointerCount() == 1 && this.autoCruise) {
                    this.startAutoCruise();
                }
                this.removeCallbacks((Runnable)this.longPressTask);
                this.pinchStartDistance = 0.0f;
                this.lastPinchRatio = 0.0f;
                this.touchDownTime = 0L;
                this.touchDownX = 0.0f;
                this.touchDownY = 0.0f;
                this.touchStartX = 0.0f;
                this.touchStartY = 0.0f;
                if (motionEvent.getPointerCount() == 1) {
                    this.twoFingerDrag = false;
                }
                break;
            }
            case 0: {
                this.cancelMoveAnimation();
                if (this.renderModel != 4) {
                    this.stopAutoCruise();
                }
                AppConfig.isDragging = true;
                this.touchDownX = motionEvent.getRawX();
                this.touchDownY = motionEvent.getRawY();
                this.touchStartX = motionEvent.getRawX();
                this.touchStartY = motionEvent.getRawY();
                this.touchDownTime = System.currentTimeMillis();
                this.moveDirection = -1;
                // in four-way mode pick the quadrant that was touched
                if (this.renderModel == 4) {
                    if (motionEvent.getX() < this.viewWidth / 2 && motionEvent.getY() < this.viewHeight / 2) {
                        this.moveDirection = 0;
                    }
                    else if (motionEvent.getX() > this.viewWidth / 2 && motionEvent.getY() < this.viewHeight / 2) {
                        this.moveDirection = 1;
                    }
                    else if (motionEvent.getX() < this.viewWidth / 2 && motionEvent.getY() > this.viewHeight / 2) {
                        this.moveDirection = 2;
                    }
                    else if (motionEvent.getX() > this.viewWidth / 2 && motionEvent.getY() > this.viewHeight / 2) {
                        this.moveDirection = 3;
                    }
                }
                break;
            }
        }
    }
    
    public boolean isFrameAtTime(final long n) {
        final List<TimeSegment> list = new ArrayList<TimeSegment>();
        list.clear();
        list.addAll(this.playbackInfos);
        final long n2 = n - this.getTimeOffset();
        for (int size = list.size(), i = 0; i < size; ++i) {
            final TimeSegment segment = list.get(i);
            if (null != segment && ((this.eventType == -1 && segment.startTime <= n2 && segment.endTime >= n2) || ((segment.type & this.eventType) == segment.type && segment.startTime <= n2 && segment.endTime >= n2))) {
                return true;
            }
        }
        return false;
    }
    
    public void increaseRetry() {
        ++this.retryCount;
    }
    
    public void resetRetry() {
        this.retryCount = 0;
    }
    
    public boolean hasRetriesLeft() {
        return this.retryCount != 2;
    }
    
    public long getLastFrameTime() {
        long timestamp = 0L;
        this.frameListLock.lock();
        final int size = this.frameQueue.size();
        if (size > 0) {
            timestamp = this.frameQueue.get(size - 1).timestamp;
        }
        this.frameListLock.unlock();
        return timestamp;
    }
    
    public void onFaceInfo(final int n, final FaceData.FaceBatch faceBatch) {
        if (null != this.listener && this.listener.getPlayState() == 1) {
            if (n == 4096) {
                this.faceLock.lock();
                this.faceList.clear();
                if (faceBatch.faces != null && faceBatch.faces.size() > 0) {
                    this.faceList.addAll(faceBatch.faces);
                }
                this.faceLock.unlock();
                this.messageHandler.removeMessages(4124);
                this.messageHandler.sendEmptyMessage(4123);
            }
        }
    }
    
    public void handleFaceInfo(final PendingPacket pendingPacket) {
        if (pendingPacket == null || pendingPacket.frameInfos == null || pendingPacket.frameInfos.size() <= 0) {
            return;
        }
        if (null != this.listener && !this.listener.isFaceDetectEnabled() && this.liveMode) {
            return;
        }
        Log.i("NVRFaceInfo", "handleFrameExtInfo enter");
        FaceData.FaceBatch faceBatch = null;
        for (final XmlUtils.RecordItem recordItem : pendingPacket.frameInfos) {
            if (recordItem != null && recordItem.dataList != null && recordItem.dataList.size() > 0) {
                Log.i("NVRFaceInfo", "handleFrameExtInfo desc.dataList\uff1a" + recordItem.dataList.size());
                if (recordItem.type != XmlUtils.RecordItem.TYPE_FACE) {
                    continue;
                }
                for (final Object item : recordItem.dataList) {
                    if (item == null) {
                        continue;
                    }
                    final XmlUtils.FaceRecord faceRecord = (XmlUtils.FaceRecord)item;
                    final FaceData.Face face = new FaceData.Face();
                    face.score = String.valueOf(FaceUtils.toSimilarity(faceRecord.similarityValue));
                    face.label = "" + (int)faceRecord.labelValue;
                    face.unitCode = faceRecord.unitCode;
                    face.imageWidth = faceRecord.imageWidth;
                    face.imageHeight = faceRecord.imageHeight;
                    if (faceRecord.hotLeftTop != null) {
                        Log.i("NVRFaceInfo", "handleFrameExtInfo stHotLeftTop X\uff1a" + faceRecord.hotLeftTop.x + ",faceInfo.stHotLeftTop.Y:" + faceRecord.hotLeftTop.y);
                        face.leftTop = new FaceData.Point();
                        face.leftTop.x = faceRecord.hotLeftTop.x;
                        face.leftTop.y = faceRecord.hotLeftTop.y;
                        face.rightTop.y = faceRecord.hotLeftTop.y;
                        face.leftBottom.x = faceRecord.hotLeftTop.x;
                    }
                    if (faceRecord.hogRightBottom != null) {
                        Log.i("NVRFaceInfo", "handleFrameExtInfo stHogRightBottom X\uff1a" + faceRecord.hogRightBottom.x + ",faceInfo.stHogRightBottom.Y:" + faceRecord.hogRightBottom.y);
                        face.rightBottom = new FaceData.Point();
                        face.rightBottom.x = faceRecord.hogRightBottom.x;
                        face.rightBottom.y = faceRecord.hogRightBottom.y;
                        face.leftBottom.y = faceRecord.hogRightBottom.y;
                        face.rightTop.x = faceRecord.hogRightBottom.x;
                    }
                    if (null == faceBatch) {
                        faceBatch = new FaceData.FaceBatch();
                        faceBatch.faces = new ArrayList<FaceData.Face>();
                    }
                    faceBatch.faces.add(face);
                }
            }
        }
        if (null != faceBatch && faceBatch.faces.size() > 0) {
            this.onFaceInfo(4096, faceBatch);
        }
    }
    
    private void onIdleTick() {
    }
    
    class TouchPoint
    {
        public float pointX;
        public float pointY;
        
        private TouchPoint(final float pointX, final float pointY) {
            this.pointX = pointX;
            this.pointY = pointY;
        }
    }
    
    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        long lastTapTime;
        
        TouchGestureListener() {
            this.lastTapTime = 0L;
        }
        
        @Override
        public boolean onDoubleTap(final MotionEvent motionEvent) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (0L == this.lastTapTime) {
                LiveVideoView.this.onDoubleTapZoom();
            }
            else if (currentTimeMillis - this.lastTapTime > 1000L) {
                LiveVideoView.this.onDoubleTapZoom();
            }
            if (motionEvent.getAction() == 3 || motionEvent.getAction() == 1) {
                LiveVideoView.this.removeCallbacks((Runnable)LiveVideoView.this.longPressTask);
            }
            this.lastTapTime = currentTimeMillis;
            return true;
        }
        
        @Override
        public boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float n, final float n2) {
            if (LiveVideoView.this.touchOnlyMode) {
                return false;
            }
            if (LiveVideoView.this.flingSuppressed) {
                LiveVideoView.this.flingSuppressed = false;
                return false;
            }
            if (LiveVideoView.this.playerIndex == -1) {
                return false;
            }
            if (motionEvent == null || motionEvent2 == null) {
                return false;
            }
            if (!LiveVideoView.this.zoomed && LiveVideoView.this.touchMode == 4096) {
                LiveVideoView.this.flingStartX = motionEvent.getX();
                LiveVideoView.this.flingEndX = motionEvent2.getX();
                LiveVideoView.this.flingStartY = motionEvent.getY();
                LiveVideoView.this.flingEndY = motionEvent2.getY();
                final int n3 = AppConfig.screenWidth * 60 / 640;
                final float n4 = LiveVideoView.this.flingEndX - LiveVideoView.this.flingStartX;
                final float n5 = LiveVideoView.this.flingEndY - LiveVideoView.this.flingStartY;
                final float n6 = Math.abs(n4) / (float)Math.sqrt(Math.abs(n4) * Math.abs(n4) + Math.abs(n5) * Math.abs(n5));
                if (LiveVideoView.this.flingStartX - LiveVideoView.this.flingEndX < -n3 && n > 1000.0f && n6 > 0.7f) {
                    LiveVideoView.this.onFlingGesture(2, motionEvent);
                }
                else if (LiveVideoView.this.flingStartX - LiveVideoView.this.flingEndX > n3 && n < -1000.0f && n6 > 0.7f) {
                    LiveVideoView.this.onFlingGesture(1, motionEvent);
                }
                LiveVideoView.this.flingStartX = 0.0f;
                LiveVideoView.this.flingEndX = 0.0f;
                LiveVideoView.this.flingStartY = 0.0f;
                LiveVideoView.this.flingEndY = 0.0f;
            }
            return true;
        }
        
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
            LiveVideoView.this.onTapped();
            return true;
        }
        
        @Override
        public boolean onDoubleTapEvent(final MotionEvent motionEvent) {
            return true;
        }
        
        @Override
        public boolean onDown(final MotionEvent motionEvent) {
            return true;
        }
        
        @Override
        public void onLongPress(final MotionEvent motionEvent) {
        }
        
        @Override
        public boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float n, final float n2) {
            return true;
        }
        
        @Override
        public void onShowPress(final MotionEvent motionEvent) {
        }
        
        @Override
        public boolean onSingleTapUp(final MotionEvent motionEvent) {
            return true;
        }
    }
    
    public class ResetTouchTask implements Runnable
    {
        @Override
        public void run() {
            LiveVideoView.this.touchMode = 4096;
            if (LiveVideoView.this.gestureMode == 4100) {
                LiveVideoView.this.gestureMode = 4096;
            }
        }
    }
    
    class NoDataTimeoutTask implements Runnable
    {
        private NoDataTimeoutTask() {
        }
        
        @Override
        public void run() {
            if (LiveVideoView.this.noDataCounts != null && LiveVideoView.this.noDataCounts.size() <= 0) {
                LiveVideoView.this.waitingNoData = false;
                LiveVideoView.this.showStatusText(LiveVideoView.this.getResources().getString(R.string.VideoView_Info_No_Data));
                if (null != LiveVideoView.this.listener) {
                    LiveVideoView.this.listener.onPlayTimeUpdate(LiveVideoView.this, LiveVideoView.this.playerIndex, -256L);
                }
            }
        }
    }
    
    public class TranslateTask implements Runnable
    {
        @Override
        public void run() {
            LiveVideoView.this.translating = true;
            LiveVideoView.this.setTranslationY(LiveVideoView.this.getTranslationY() + 10.0f);
            LiveVideoView.this.setTranslationX(LiveVideoView.this.getTranslationX() + 10.0f);
            if (null != LiveVideoView.this.listener && LiveVideoView.this.listener.getPlayState() == 1) {
                LiveVideoView.this.listener.onViewLongPress();
            }
        }
    }
}
