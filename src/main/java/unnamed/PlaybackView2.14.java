package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.backup.BackupBroadcast;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

/**
 * 远程回放界面
 */
@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements MediaPreviewView.PreviewListener, FrameListListener, PlayerStateListener, DeviceChannelPanel.DeviceChannelCallback, ClickCallback, ChannelEventListener, LifecycleCallback {

    private boolean initialized = false;
    private final int viewType;
    private final Object lockObject;
    private boolean layoutDone;
    private ReentrantLock frameLock;
    private ArrayList<ChannelItem> channelItems;
    private ReentrantLock channelLock;
    private ReentrantLock searchLock;
    private RecorderInterface recorder;
    private PlaybackManager playbackManager;
    private DeviceChannelPanel channelPanel;
    AlarmOutView host;
    private BaseLayout rootLayout;
    private BaseLayout bottomBar;
    private BaseLayout frontView;
    private BaseLayout eventView;
    private BaseLayout alarmPanel;
    private BaseLayout alarmView;
    private BaseLayout colorView;
    private BaseLayout overlayView;
    private BaseLayout colorLayout;
    private BaseLayout overlayView2;
    private BaseLayout channelHeader;
    private BaseLayout instantView;
    private BaseLayout remoteView;
    private BaseLayout localView;
    private boolean portrait;
    private boolean playbackMode;
    private String currentAddress;
    private int screenWidth;
    private int screenHeight;
    private int titleBarHeight;
    private int statusBarHeight;
    private int buttonSize;
    private int buttonSpace;
    private int itemSpacing;
    private int bottomMargin;
    private int bottomBarHeight2;
    private Handler handler;

    /**
     * Decoded frame record passed in by updateFrames; every field starts at zero or null, so a
     * consumer must check bitmap and data before use.
     */
    public static class FrameData {

        public int width = 0;
        public int height = 0;
        public long timestamp = 0;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int frameType = 0;
        public int height2 = 0;
    }

    /**
     * Pairs a device address with a channel index; index -1 means no channel is assigned yet.
     */
    class ChannelItem {

        public String address = "";
        public int index = -1;
    }

    public void requestAlarmOutStatus() {
        if (alarms != null) {
            alarms.clear();
        }
        ResSyncManager.info("operation---> Alarm Response");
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
        if (device != null && device.loggedIn && device.protocol != null) {
            device.protocol.requestConfig(4141, "getAlarmOutStatus", "");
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
        if (device != null && device.loggedIn && device.protocol != null) {
            device.protocol.applyConfig(4142, "setAlarmOutStatus", data);
        }
    }

    private BigImageCallback bigImgCallback = null;

    public void setBigImgCallBack(BigImageCallback info) {
        this.bigImgCallback = info;
    }

    private BrightAudioView.Callback brightAudioCallback = null;

    public void setBrightAudioCallBack(BrightAudioView.Callback listener) {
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
            eventPopup.show(rootLayout, Gravity.BOTTOM, 0, 0);

        } else {
            eventPopup.show(rootLayout, Gravity.END, 0, 0);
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
        eventPopup.setEventType(videoMode);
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

        if (AppConfig.syncPlayback) {
            currentWindow = eventType;
        }

        if (timeBar != null) {
            timeBar.setEventType(eventType);
        }

        // In half screen only the selected player is handled, so the loop runs once and takes that
        // player instead of player i.
        int playbackLimit = playbackManager.getPlayerCount();
        boolean bHalf = playbackManager.isHalfScreen();
        if (bHalf) {
            playbackLimit = 1;
        }

        // getCurrentTime appears to return microseconds. Dividing by 1,000,000 gives seconds, and
        // with syncPlayback every channel seeks to this shared time.
        long currentTime = playbackManager.getCurrentTime(true, false) / 1000000L;
        for (int i = 0; i < playbackLimit; i++) {

            LiveVideoView video = playbackManager.getPlayer(i);
            if (bHalf) {
                video = playbackManager.getSelectedPlayer();
            }

            if (video == null) {
                continue;
            }

            if (!AppConfig.syncPlayback && !video.getSelectState()) {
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
            sendPlaybackCommand(client, playerIndex, video.getAudioState(), video.getStartTime(), video.getStartTime() + 86399, false, video.getStreamType(),
                video.getPreCodeStream(), video.getEventType());

            video.clearRecordData();
            video.setEventType(eventType);

            // A fresh sequence number marks the new request, so replies tied to the old sequence
            // can be told apart.
            video.setSequence(AppConfig.nextSequence());

            video.setMoveDirectionType(5123);

            int playMode = video.getPlayMode();
            int selectTime = (int) (video.getSelectTime() / 1000000L);

            if (AppConfig.syncPlayback) {
                selectTime = (int) currentTime;
            }

            int startTime = video.getStartTime();
            int endTime = startTime + 86399;

            // No record list yet: the play mode is stepped back (4609 and 4615 to 4608, 4616 to
            // 4610, 4617 to 4611) and the day's record list is requested for the new event type.
            if (video.getRecordList().size() == 0) {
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

                int channelNo = AppConfig.nextSequence();
                video.setSequence(channelNo);
                sendPlaybackRequest(client, client.getDeviceType(), playerIndex, startTime, endTime, channelNo, eventType);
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
                        video.getStreamType(), video.getPreCodeStream(), video.getEventType());

                    if (realPlayMode == 4610) {
                        requestPlaybackRange(client, playerIndex, true, 9, video.getStreamType(), selectTime, endTime);
                    } else if (realPlayMode == 4611) {
                        requestPlaybackRange(client, playerIndex, false, 9, video.getStreamType(), selectTime, endTime);
                    }
                    resetThumbnail();
                    requestThumbnail(0, 0);
                } else {
                    video.setModeChanged(false);
                    video.setPlayMode(4615);
                    updateForPlayer(video);
                    video.showNoRecord();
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

        boolean bHalf = playbackManager.isHalfScreen();

        if (bHalf) {
            return;
        }

        int maxStartTime = playbackManager.getMaxStartTime();
        long currentTime = playbackManager.getCurrentTime(true, false);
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

            sendPlaybackCommand(client, playerIndex, video.getAudioState(), video.getStartTime(), video.getStartTime() + 86399, false, video.getStreamType(),
                video.getPreCodeStream(), video.getEventType());

            video.setSequence(AppConfig.nextSequence());
            video.setPlayMode(4608);

            // A channel on a different day reloads its record list for the shared day. A channel
            // on the same day plays from the shared offset with the current event type.
            if (maxStartTime != video.getStartTime()) {
                configurePlaybackItem(video, client, playerIndex);
                int cmd = client != null ? client.getDeviceType() : 0;
                sendPlaybackRequest(client, cmd, playerIndex, maxStartTime, maxStartTime + 86399, video.getStreamType(), video.getEventType());
                continue;
            } else {//播放
                video.setEventType(currentWindow);
                sendPlaybackCommand(client, playerIndex, video.getAudioState(), maxStartTime + selectTime, maxStartTime + 86399, true,
                    video.getStreamType(), video.getPreCodeStream(), video.getEventType());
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
        boolean bHalf = playbackManager.isHalfScreen();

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
            tipHelper.hide();
        }
    }

    private void showCloseAllChannelTip() {
        BurialPointUtil.getInstance().sendClickEventPlaybackClose(getConfigurationState());
        if (playbackManager == null) {
            return;
        }
        // The tip is shown only while channels are playing.
        if (!playbackManager.getIfPlayChs()) {
            return;
        }
        if (tipHelper != null) {
            tipHelper.show(getResources().getString(R.string.Shake_Phone_Close_All_Channel_Tip), 5376);
        }
    }

    private View.OnTouchListener touchListener = null;

    private TextView cornerLabel2;
    private FishEyeModelPanel bottomPanel;
    private BaseLayout fishEyeButton;

    private void createFishEyeView() {
        final int width = screenWidth;
        int height = screenHeight - statusBarHeight - bottomBarHeight2;

        bottomPanel = new FishEyeModelPanel(getContext(), mainActivity);
        bottomPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, statusBarHeight));
        bottomPanel.init();
        bottomPanel.setCallback(new FishEyeModelPanel.ModelListener() {

            @Override
            public void onModelSelected(int model) {
                LiveVideoView video = playbackManager.getSelectedPlayer();
                if (video == null) {
                    return;
                }

                if (video.isFishEyeActive()) {
                    video.updateRenderer();
                    video.requestRender();
                }

                if (bottomPanel.isCloseModel(model)) {
                    setFishEyeVisible(false);
                } else if (bottomPanel.isCruiseModel(model) && video.getRenderModel() != 0) {
                    boolean checked = bottomPanel.getCruised();
                    video.setAutoCruise(checked);
                    if (checked) {
                        video.startCruise();
                    } else {
                        video.stopCruise();
                    }
                } else {

                    if (video.isFishEyeActive()) {
                        video.requestRender();
                    }

                    // A hard-render model is kept only if the activity supports it. Otherwise the
                    // panel reverts to the player's current model and a toast is shown.
                    if (bottomPanel.isHardRenderModel(model)) {
                        boolean supported = mainActivity.setFishEyeRender(true);
                        if (supported) {
                            video.setRenderModel(model);
                            mainActivity.startFishEyeRender();
                        } else {
                            bottomPanel.setModel(video.getRenderModel());
                            showToast(getContext(), getResources().getString(R.string.No_Support), 2000);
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
                video.startCruise();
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
            video.resetView();
            video.stopCruise();
            video.setTouchState(false);
        }

        if (video.isFishEyeActive()) {
            video.updateRenderer();
            video.requestRender();
        }
        bottomPanel.setModel(video.getRenderModel());
        bottomPanel.setAutoCruise(video.getAutoCruise());
    }

    public void disableControls() {
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            setFishEyeVisible(false);
        }
    }

    public void createFishEyeButton() {
        int margin = buttonSpace;
        int size = buttonSize;
        int x = Dimens.fishEyeButtonLeft * AppConfig.screenSize / 640;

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

    private PlaybackTimeBar timeBar;
    private DatePicker calendarPopup;
    private PlaybackEventPopup eventPopup;
    private PlaybackOperationView operationView;
    private PlaybackModePopup modePopup;
    private BackupTimePopup controlsHelper;
    private TextView fishEyeIcon;
    private TextView titleSubLabel;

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
				return video.hasRecordAt(yyyymmdd);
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

	private long firstTime;
	private long endTime;

    private ArrayList<FrameData> frames;

    private BackupBroadcast backupBroadcast;

    private int eventMode;
    ArrayList<AlarmOutItem> alarms;

    private int currentWindow;

    private PopupWindow audioPopup;
    private PopupWindow bottomPopup;

    /**
     * 循环事件
     */
    public class RefreshTask implements Runnable {

        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

    private boolean audioEnabled;
    private boolean pausedAudio;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private AudioTrack audioTrack;
    private boolean audioReady;
    private int bufferLimit;
    private int frameIndex;
    private int currentIndex;
    private ArrayList<Long> timestamps;
    private boolean audioEnabled2;
    private boolean audioEnabledFlag;
    private ReentrantLock audioLock;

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

    private static String separator = " ";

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
    public void updateFrames(ArrayList<PlaybackView2.FrameData> list, int mode) {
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

    @Override
    public void applyTransform(float[] matrix) {
        if (playbackManager == null) {
            return;
        }
        LiveVideoView v = playbackManager.getSelectedPlayer();
        if (v == null) {
            return;
        }
        v.setTransform(matrix);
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

        boolean bHalf = playbackManager.isHalfScreen();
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
                    v.updateRenderer();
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
            video.stopCruise();
        }
        if (bottomPanel != null) {
            bottomPanel.setModel(1);
            bottomPanel.setAutoCruise(true);
        }
    }

    @Override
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
}
