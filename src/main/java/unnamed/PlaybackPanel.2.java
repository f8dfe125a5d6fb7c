package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import com.beldevo.backup.BackupBroadcast;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import video.dvc.connect.R;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements ChannelChangeListener.ChannelPanelListener, PlaybackCallback,
        DeviceEventListener, ChannelSelector.PlayerCallback, ChannelListener, ChannelAdapterListener, FullscreenListener {

    private static String separator = " ";
    private BackupBroadcast backupBroadcast;
    ChannelListView host;
    private int bottomBarHeight2;
    private ConnectionListener bigImgCallback;
    private BaseView hintView;
    private AudioControl captureController;
    private boolean paused = false;
    private final int maxChannels;
    private final Object syncLock;
    private boolean stopping;
    private ReentrantLock pendingLock;
    private ArrayList<ChannelItem> pendingItems;
    private ReentrantLock activeLock;
    private ArrayList<ChannelItem> activeChannels;

    private BaseView rootLayout;
    private BaseView overlayView;
    private PlaybackManager playbackManager;
    private BaseView controlLayer;
    private BaseView calendarView;
    private BaseView bottomContainer;

    private ChannelSelector channelSelector;
    private ControlPanel controlPanel;
    private BaseView capturePanel;
    private BaseView modeAdjustView;
    private BaseView backupPanel;

    private TextView titleText;
    private TextView backupRightTime;
    private boolean landscape;
    private boolean playbackMode;

    private String currentServer;
    private List<Integer> eventTypes;

    private int screenWidth;
    private int screenHeight;
    private int titleBarHeight;
    private int statusBarHeight;
    private int buttonSpace;
    private int bottomBarHeight;
    private int buttonSize3;
    private int bottomMargin;

    private Handler handler;

    private TimerTask refreshTask;

    private Button playButton;
    private Button rewindButton;
    private Button audioButton;
    private TextView floatingLabel;
    private PlaybackTimeBar timeBar;
    private DateBar calendarPopup;

    private WeekView bottomOverlay2;
    private FrameLayout bottomFrame;

    private FrameLayout backupContainer;
    private PopupController backupPanel2;

    private PlaybackEventPopup eventPopup;
    private PlaybackOperationView operationView;
    private PlaybackModePopup modePopup;
    private RecordPopup controlsHelper;

    private ConstraintLayout backupFloatView;
    private TextView redPointView;
    private TypeDialog backupMenu;

    private TextView hardwareIcon;
    private TextView clarityButton2;
    private TextView fishEyeIcon;
    private TextView statusLabel;

    public void notifyPlaybackStop() {
        ConnectionListener bigImgCallback = this.bigImgCallback;
        if (bigImgCallback != null) {
            bigImgCallback.onStop();
        }
    }

    public void reconnectDevices() {
        // Nothing is done while the connection is normal; reconnects are requested only when it is
        // not.
        if (ConnectManager.INSTANCE.isConnectNormal()) {
            return;
        }
        int count = playbackManager.getWindowCount();
        for (int i = 0; i < count; i++) {
            PlayerWindow playerWindow = playbackManager.getWindow(i);
            if (playerWindow != null && playerWindow.getServerAddress() != null) {
                DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(playerWindow.getServerAddress(), true);
                if (deviceInfo != null) {
                    // reconnectRequested is set and saved before reconnect is called, so each
                    // device is asked to reconnect only once even when several windows show it.
                    if (!deviceInfo.reconnectRequested && channelSelector != null) {
                        deviceInfo.reconnectRequested = true;
                        AppConfig.deviceManager.saveDevice(deviceInfo);
                        channelSelector.reconnect(deviceInfo.deviceId);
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
        playbackManager.setLayout(columnCount, false);

        // Windows 0..count-1 are set active after the layout change; windows at or above count are
        // left as they are.
        for (int i = 0; i < count; i++) {
            PlayerWindow player = playbackManager.getWindow(i);
            if (player != null) {
                player.setActive(true);
            }
        }
    }

    private void stopPlayerByAddress(String address, int index) {
        if (playbackManager == null) {
            return;
        }

        int count = playbackManager.getWindowCount();
        boolean isFullscreen = playbackManager.isSingleMode();

        for (int i = 0; i < count; i++) {
            PlayerWindow player = playbackManager.getWindow(i);

            // In single-window mode, or with only one window, every pass checks the current window
            // instead of window i, so the match is made against the visible player.
            if (isFullscreen || count == 1) {
                player = playbackManager.getCurrentWindow();
            }

            if (player != null && player.getServerAddress() != null && player.getServerAddress().equals(address) &&
                player.getPlayerIndex() == index + 1) {
                player.stopPlay();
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
                Logger.logObject((Object) ("Week onDaySelected11 date is " + AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
                if (bottomOverlay2 != null) {
                    bottomOverlay2.setDate(date);
                }
                selectDate(date);
            }
        });

        // The week bar shows only the simple view outside playback mode.
        bottomOverlay2 = new WeekView(getContext(), bottomFrame);
        if (!playbackMode) {
            bottomOverlay2.setSimpleMode();
        }
        bottomOverlay2.setListener(new WeekView.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                BurialPointUtil.getInstance().sendClickEventPlaybackTimeChange();
                Logger.logObject((Object) ("onDaySelected time " + AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
                if (calendarPopup != null) {
                    calendarPopup.setDate(date);
                }
                selectDate(date);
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

        if (landscape) {
            int marginTop = AppConfig.topOffset;
            if (toolbarView != null) {
                marginTop += toolbarView.getBarHeight();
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
        calendarPopup.setTime(calendarTime);

        refreshPlayerInfo();
    }

    private void refreshPlayerInfo() {
        if (playbackManager == null) {
            return;
        }
        PlayerWindow player = playbackManager.getCurrentWindow();
        if (player != null) {
            // Record dates are refreshed for the current window's client and player index only.
            refreshDateList(player.getServerClient(), (long) player.getPlayerIndex());
        }
    }

    private void initZoomPopup() {
        int width = screenWidth;
        int height = getResources().getDimensionPixelSize(R.dimen.screen_size_766px);
        eventPopup = new PlaybackEventPopup(getContext(), width, height);
        eventPopup.setListener(new BasePopup.PlaybackEventCallback() {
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

        if (landscape) {
            int marginTop = AppConfig.topOffset;
            if (toolbarView != null) {
                marginTop += toolbarView.getBarHeight();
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

        hintView = createFloatView(getContext(), rootLayout, point.x, point.y, AppConfig.screenWidth - point.x, titleBarHeight);

        View controlView = View.inflate(getContext(), R.layout.playback_cap_rec_view, null);
        // Outside playback mode the capture-only layout is used instead of the capture and record
        // layout.
        if (!playbackMode)
            controlView = View.inflate(getContext(), R.layout.playback_capture_view, null);
        controlView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));

        hintView.addView(controlView);
        hintView.setVisibility(View.GONE);

        captureController = new AudioControl(controlView, playbackMode);
        captureController.setClickCallback(this);
        captureController.setStateCallback(this);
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
        moveFloatView(hintView, point.x, point.y, AppConfig.screenWidth - point.x, titleBarHeight);
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void onViewClicked(int index) {
        switch (index) {
            case R.id.iv_record_bg:
                BurialPointUtil.getInstance().sendClickEventPlaybackRecord(getConfigurationState());
                toggleRecord();
                break;
            case R.id.iv_capture_bg:
            case R.id.iv_capture_src:
                BurialPointUtil.getInstance().sendClickEventPlaybackCamera(getConfigurationState());
                takeSnapshot();
                break;
        }
    }


    public void hideControlBar(boolean enable) {
        if (playbackManager != null) {
            playbackManager.hideControlBar(enable);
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

        backupPanel2 = new PopupController(getContext(), backupContainer);
        backupPanel2.setListener(new PopupController.Listener() {
            @Override
            public void onPlayRange(int start, int end) {
                PlayerWindow playerWindow = playbackManager.getCurrentWindow();
                if (playerWindow == null) {
                    return;
                }
                playerWindow.setBackupState(true);
                playerWindow.setPlayState(4608);

                cancelHideCallback();

                // Two commands are sent in order: first the whole day (dayStart to dayStart +
                // 86399) with the last flag false, then the chosen start..end with the flag true.
                // Here start and end are passed as given, whereas the seek popup adds dayStart to
                // its seconds.
                sendPlaybackCommand(playerWindow.getServerClient(), playerWindow.getPlayerIndex(), false,
                        playerWindow.getDayStart(), playerWindow.getDayStart() + 86399, false, playerWindow.getStreamType(), playerWindow.getPreCodeStream(), playerWindow.getEventType());
                sendPlaybackCommand(playerWindow.getServerClient(), playerWindow.getPlayerIndex(), false, start, end, true,
                        playerWindow.getStreamType(), playerWindow.getPreCodeStream(), playerWindow.getEventType());
            }

            @Override
            public void onDownloadRange(int start, int end) {
                PlayerWindow playerWindow = playbackManager.getCurrentWindow();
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

                ChannelInfo2 channelInfo = ChannelInfo2.getInstance();
                String channelPath = playerWindow.buildFileName(true, false);
                String taskPath = PlaybackRecords.getInstance().buildTaskName(channelPath);
                // The task is recorded under the account id with the channel's file name, the task
                // name built from it, the address, player index, start, end and event type.
                PlaybackRecords.getInstance().addTask(channelInfo.getAccountId(), channelPath, taskPath, playerWindow.getServerAddress(), playerWindow.getPlayerIndex(), start, end, playerWindow.getEventType());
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
                selectDate(date);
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

        backupRightTime.setBackgroundResource(R.drawable.playback_backup_time_selector);

        toolbarView.refreshState();

        titleText.setText(getContext().getString(R.string.About_Share_Donwload));

        PlayerWindow activePlayer = playbackManager.getCurrentWindow();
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

        ArrayList<RecordDay> recordDays = serverClient.getRecordDays(activePlayer.getPlayerIndex());
        if (recordDays == null) {
            return;
        }
        int count = recordDays.size();
        // A null RecordDay leaves a null entry at that place in formatDays, so the array keeps the
        // same length and order as recordDays.
        String[] formatDays = new String[count];
        for (int i = 0; i < count; i++) {
            RecordDay record = recordDays.get(i);
            if (record == null) {
                continue;
            }
            // Days are built as year-month-day with no zero padding, for example 2024-3-5.
            formatDays[i] = record.year + "-" + record.month + "-" + record.day;
        }

        List timeSlices = activePlayer.getRecordSegments();

        Date currentDate = bottomOverlay2.getDate();

        backupPanel2.setEventType(activePlayer.getEventType());
        backupPanel2.setRecordDays(formatDays);
        backupPanel2.setDate(currentDate);
        backupPanel2.setSegments(timeSlices);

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
            backupPanel2.setTimeRange(startTimeSec, endTimeSec);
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
            controlsHelper = new RecordPopup(getContext(), rootLayout, seekWidth, seekHeight);
            controlsHelper.setListener(new RecordPopup.TimeSelectListener() {
                @Override
                public void onTimeSelected(int startSec, int endSec) {
                    backupPanel2.setTimeRange(startSec, endSec);

                    PlayerWindow playerWindow = playbackManager.getCurrentWindow();
                    if (playerWindow == null) {
                        return;
                    }
                    playerWindow.setBackupState(true);
                    playerWindow.setPlayState(4608);

                    updateForPlayer(playerWindow);

                    // startSec and endSec from the popup are seconds within the day, so dayStart
                    // is added before they are sent; the whole-day command goes first, as in
                    // onPlayRange.
                    int dayStart = playerWindow.getDayStart();
                    int pauseEndSec = dayStart + 86399;
                    sendPlaybackCommand(playerWindow.getServerClient(), playerWindow.getPlayerIndex(), false, dayStart, pauseEndSec, false,
                            playerWindow.getStreamType(), playerWindow.getPreCodeStream(), playerWindow.getEventType());
                    sendPlaybackCommand(playerWindow.getServerClient(), playerWindow.getPlayerIndex(), false,
                            dayStart + startSec, dayStart + endSec, true, playerWindow.getStreamType(), playerWindow.getPreCodeStream(), playerWindow.getEventType());
                }
            });
        }
        controlsHelper.setTimeRange(startTimeSec, endTimeSec);

        int marginTop = AppConfig.topOffset;
        if (toolbarView != null) {
            marginTop += toolbarView.getBarHeight();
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
        backupMenu = new TypeDialog(getContext(), rootLayout);
        // A new menu is made on each tap and filled with the current task list from
        // PlaybackRecords.
        backupMenu.setTasks(PlaybackRecords.getInstance().getTasks());

        backupMenu.setListener(new TypeDialog.BackupFilesListener() {
            @Override
            public void onClose() {
                handleBack();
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

    private void startRecordingFor(PlayerWindow player) {
        player.setPlayState(4608);
        setWindowCount(1);

        // getPlayTime() is divided by 1,000,000 to get seconds; a result of 0 means no play time
        // yet, so the time bar's start date in seconds is used instead.
        int startTime = (int) (player.getPlayTime() / 1000000L);
        if (startTime == 0) {
            startTime = (int) (timeBar.getStartDate().getTime() / 1000L);
        }
        // The end of the day is dayStart + 86399, the last second of the day the player is on.
        int endTime = player.getDayStart() + 86399;
        // The first command restarts normal playback from startTime with the player's current
        // audio state; audio is stopped only after it is sent, and the second command, flagged
        // true, is issued once the backup state is set.
        sendPlaybackCommand(player.getServerClient(), player.getPlayerIndex(), player.getAudioState(), startTime, endTime, false,
                player.getStreamType(), player.getPreCodeStream(), player.getEventType());
        player.stopAudio();
        player.setAudioState(false);

        player.setBackupState(true);
        sendPlaybackCommand(player.getServerClient(), player.getPlayerIndex(), false, startTime, player.getDayStart() + 86399, true,
                player.getStreamType(), player.getPreCodeStream(), player.getEventType());

        updateForPlayer(player);
        resetAutoHide();
        showControls(true);

        if (toolbarView != null) {
            toolbarView.refreshState();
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
    public void onResumeView() {

    }

    @Override
    public void onPauseView() {

    }

    @Override
    public void onDeviceOffline(String deviceAddress) {

    }

    @Override
    public void onEnterFullscreen() {

    }

    @Override
    public void onWindowSelected(int index) {

    }

    @Override
    public void onExitFullscreen() {

    }

    @Override
    public void onPlayerChanged(PlayerWindow playerWindow) {

    }

    @Override
    public void onHeaderClicked() {

    }

    @Override
    public void onListRefreshed() {

    }

    @Override
    public void onShowOffline(boolean showOffline) {

    }

    @Override
    public DeviceInfo getSelectedDevice() {
        return null;
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void onChannelSelected(int index) {

    }

    @Override
    public void onChannelOpened(String deviceId, int channelNo) {

    }

    @Override
    public void onChannelResult(boolean result, String deviceId, int channelNo) {

    }

    @Override
    public void onDeviceRemoved(String deviceId) {

    }

    @Override
    public void onEvent(String deviceId, int channelNo, int channelType, int fisheyeType, boolean isCrypto) {

    }

    @Override
    public void onConfigReceived(ProtocolConstants.ConfigInfo configInfo, int channelNo) {

    }

    @Override
    public void onDeviceType(String deviceId, int channelNo, ProtocolConstants.DeviceType deviceType) {

    }

    @Override
    public void onLoginResult(String deviceId, int channelNo, ProtocolConstants.LoginResult loginResult) {

    }

    @Override
    public void onLogoutResult(String deviceId, int channelNo, ProtocolConstants.LoginResult loginResult) {

    }

    @Override
    public void onStorageError(String deviceId, int channelNo, ProtocolConstants.StorageError storageError) {

    }

    @Override
    public void onOfflineVisibility(boolean showOffline) {

    }

    @Override
    public void onCaptureChanged(boolean capture) {

    }

    @Override
    public void onStateChanged(boolean first, boolean second) {

    }

    @Override
    public void handleTouch(MotionEvent event) {

    }

    @Override
    public void onPanelShown() {

    }

    @Override
    public boolean isPanelActive() {
        return true;
    }

    @Override
    public void onPanelHidden() {

    }

    @Override
    public void onCollapseChanged(boolean collapsed) {

    }

    @Override
    public boolean isLiveView() {
        return false;
    }

    @Override
    public void onFaceImage(int playerIndex, FaceData.ImageInfo imageData, ServerClient client, int bindResult) {

    }

    @Override
    public void onAudioLevel(double level, boolean available) {

    }

    @Override
    public void onStreamChanged(ServerClient client, int playerIndex, int streamCode) {

    }

    @Override
    public void onClientData(ServerClient client, int playerIndex, byte[] frameData, int errorCode) {

    }

    @Override
    public void onRawData(byte[] data, int offset, int length, ServerClient client) {

    }

    @Override
    public void onAccountData(byte[] data, ChannelInfo2 channelInfo) {

    }

    @Override
    public void onPlayError(int playerIndex, int errorCode, String deviceId, int viewNo, int playError) {

    }

    @Override
    public void onFrameData(int playerIndex, byte[] frameData, int length) {

    }

    @Override
    public void onChannelClosed(int playerIndex) {

    }

    @Override
    public void onAudioData(int playerIndex, byte[] data, int state) {

    }

    @Override
    public void onDeviceMessage(int playerIndex, String deviceId) {

    }

    @Override
    public void onClientClosed(ServerClient client, int playerIndex) {

    }

    @Override
    public void onTalkData(byte[] data, int size) {

    }

    class ChannelAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<FrameData> items = new ArrayList<FrameData>();
        private int itemWidth = 0;
        private int itemHeight = 0;
        private int highlight = 0;

        public ChannelAdapter(Context context, ArrayList<FrameData> items, int itemWidth, int itemHeight) {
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

    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            // Each run sends message 5377 to the panel's handler.
            handler.sendEmptyMessage(5377);
        }
    }

    public static class FrameData {
        public int channel = 0;
        public int index = 0;
        public long time = 0;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int width = 0;
        public int height2 = 0;
    }

    class ChannelItem {
        public String address = "";
        public int channel = -1;
    }

}
