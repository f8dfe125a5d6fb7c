package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.beldevo.backup.BackupBroadcast;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import video.dvc.connect.R;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements
        ChannelChangeListener.ChannelPanelListener,
        PlaybackCallback,
        DeviceEventListener,
        ChannelSelector.PlayerCallback,
        ChannelListener,
        ChannelAdapterListener,
        FullscreenListener
{
    private static String separator = " ";
    private BackupBroadcast backupBroadcast;
    ViewHelper viewHelper;
    private boolean recording;
    private AudioControl captureController;
    private boolean processingEvents = false;
    private final int maxChannels;
    private boolean initialized;
    private ReentrantLock listLock;
    private ReentrantLock frameLock;
    private ArrayList<ChannelItem> activeChannels;
    private ReentrantLock decodeLock;
    private BaseView rootLayout;
    private PlayerManager playbackManager;
    private BaseView frontView;
    private ChannelSelector channelList;
    private BaseView overlayView;
    private BaseView timePopup;
    private BaseView instantGroup;
    private ChannelChangeListener eventPanel;
    private BaseView galleryContainer;
    private TextView titleText;
    private TextView backupButton;
    private boolean isRemote;
    private boolean playbackMode;
    private String currentServer;
    private int bottomMargin;
    private int bottomBarHeight;
    private int buttonSize3;
    private int gap;
    private int statusBarHeight;
    private Handler handler;
    private Button playButton;
    private Button rewindButton;
    private Button forwardButton;
    private Button singleFrameButton;
    private Button captureButton;
    private PlaybackTimeBar timeBar;
    private DateBar calendarPopup;
    private FrameLayout backupContainer;
    private PopupController backupPanel;
    private TextView timeText;
    private PlaybackEventPopup eventPopup;
    PlaybackOperationView operationView;
    private ConstraintLayout backupFloatView;
    private TypeDialog backupMenu;
    private TextView floatingLabel;
    private TextView hardwareIcon;
    private TextView clarityButton;
    private TextView clarityButton2;
    boolean audioEnabled;
    private boolean pausedAudio;
    private int lastEventType;
    private int playerIndex;
    private int frameCount;
    private int currentIndex;
    private int channelIndex;
    private int channelCount;
    private int frameRate;
    private int eventFlags;
    private long firstTime;
    private long endTime;
    private ArrayList<Long> timestamps;
    private long seekTime;
    private long currentTime;
    private Date startDate;
    ActivityCallbacks timeBarState;
    private boolean connected;
    private long startTime;
    private String channelName;
    private ChannelAdapter galleryAdapter;
    private ArrayList<PlaybackPanel.FrameData> frames;
    private ArrayList<Long> audioChannels;
    private Animation.AnimationListener animationListener;
    private boolean isDecoding;
    private String channelName2;
    private TimeSearcher playbackTask;
    private boolean threadFinished;
    private boolean audioEnabled2;
    private boolean dirty;
    private boolean audioEnabledFlag;
    private BaseView instantView;
    private BaseView remoteView;

    public class RefreshTask implements Runnable
    {
        @Override
        public void run()
        {
            PlaybackPanel.this.handler.sendEmptyMessage(5377);
        }
    }

    public static class FrameData
    {
        public int width = 0;
        public int height = 0;
        public long timestamp = 0;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int frameType = 0;
        public int height2 = 0;
    }

    class ChannelItem
    {
        public String name = "";
        public int index = -1;
    }

    private void applyPlaybackRange(boolean apply)
    {
        if (apply) {
            if (timestamps.size()==0) {
                showTip(getContext(),getResources().getString(R.string.No_Use_Tip5)+"0");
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
            PlayerManager c = playbackManager;
            if (c != null) {
                PlayerWindow p = c.getPlayer(0);
                if (p != null) {
                    DeviceInfo info = new DeviceInfo();
                    info.channelName = channelName;
                    info.serverAddress = currentServer;
                    info.deviceName = channelName2;
                    p.setChannelInfo(info);
                    p.setLiveMode(false);
                    p.setPlaybackInfos(segments);
                    // Opens the player before its frames are cleared and the stream request is
                    // sent. The request uses playerIndex and channelIndex, not the player fetched
                    // at index 0.
                    playbackManager.openPlayer(info.serverAddress, null, playerIndex, p, "");
                    p.clearFrames();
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
                if (!isRemote && playbackMode) {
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
                PlayerWindow current = playbackManager.getCurrentPlayer();
                if (current != null) {
                    current.setPlaying(true);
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
            showFrame(0);
        } else {
            // The tip text ends in "0" or "1", which tells the two failure paths apart: no
            // timestamps versus apply set to false.
            showTip(getContext(),getResources().getString(R.string.No_Use_Tip5)+"1");
        }
    }

    @Override
    public void release()
    {
        // Stopping playback first lets the worker thread see that it should finish, which the wait
        // loop below depends on.
        if (playbackHandler != null)
        {
            playbackHandler.stopPlayback();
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
        closeAllStreams();
        clearThumbnails();

        if (timeBarState != null)
        {
            timeBarState.onConnectionChanged(this.connected);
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
    private void handleBack()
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
            calendarPopup.hide();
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
            backupButton.setBackgroundResource(R.drawable.playback_backup_selector);
            // Removes the views added for the backup panel and unregisters the broadcast once,
            // then nulls it so a later back press cannot unregister it a second time.
            rootLayout.removeView(backupContainer);
            rootLayout.removeView(backupFloatView);
            if (backupBroadcast != null) {
                backupBroadcast.unregister(getContext());
                backupBroadcast = null;
            }
            backupPanel = null;
            playbackHandler.reset();
            titleText.setText(getContext().getString(R.string.Playback_Remote));
            return;
        }
        if (PlaybackRecords.getInstance().isBackingUp()) {
            messageDialog.showMessage(getResources().getString(R.string.Backup_Stop_All_Tip), 5635);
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
                                if (playbackHandler != null)
                                    playbackHandler.switchView("", 2);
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
            if (captureController != null) captureController.setButtonState(1, false);
            if (isRemote) {
                playButton.setBackgroundResource(R.drawable.playback_pause);
                captureButton.setEnabled(true);
                captureButton.setBackgroundResource(R.drawable.capturewhite);

            } else {
                playButton.setBackgroundResource(R.drawable.playback_pause_lan);
            }
        }

        if (rewindButton != null) {
            rewindButton.setBackgroundResource(isRemote ? R.drawable.playback_rewind : R.drawable.playback_rewind_lan);
        }
        if (forwardButton != null) {
            forwardButton.setBackgroundResource(isRemote ? R.drawable.playback_forward : R.drawable.playback_forward_lan);
        }
        if (singleFrameButton != null) {
            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);

        }

        if (operationView != null && playbackManager != null) {
            PlayerWindow currentPlayer = playbackManager.getCurrentPlayer();
            if (currentPlayer != null) {
                ServerClient client = currentPlayer.getServerClient();
                // Protocol type 10 is the only one that enables the event button. State 1 is shown
                // while the event popup is visible, 0 otherwise, and 2 for any other protocol.
                if (client != null && client.getProtocolType() == 10) {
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

    public void updateForPlayer(PlayerWindow p)
    {
        if (p == null)
        {
            return;
        }
        // A player with no index or an empty record list has nothing to control, so every
        // transport button shows as disabled.
        if (p.getPlayerIndex() == -1||p.getRecordList().size()==0)
        {
            // 没有有效的会话 → 灰色
            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);

            rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
            playButton.setBackgroundResource(R.drawable.playback_play_disable);


            if (captureController != null)captureController.setButtonResource(1,R.drawable.capture_disable);
            if (captureController != null)captureController.setButtonResource(2,R.drawable.record_disable);
        }
        else
        {
            // 有有效的会话
            if (captureController != null)captureController.setButtonState(1, false);
            if (captureController != null)captureController.setButtonState(2,p.getRecordState());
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
            if (isRemote) {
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
                        isRemote ? R.drawable.playback_play :
                                R.drawable.playback_play_lan);

                if (captureController != null)captureController.setButtonResource(1,R.drawable.capture_disable);
                if (captureController != null)captureController.setButtonResource(2,R.drawable.record_disable);
                if (isRemote) {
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
                if (captureController != null)captureController.setButtonResource(1,R.drawable.capture_disable);
                if (isRemote) {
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
        if (p.getPlayMode() == 4615 && p.getRecordList().size()!=0) {
            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);

            rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);

            if (captureController != null)captureController.setButtonResource(1,R.drawable.capture_disable);
            if (captureController != null)captureController.setButtonResource(2,R.drawable.record_disable);
            if (isRemote) {
                playButton.setBackgroundResource(R.drawable.playback_play);
                captureButton.setEnabled(false);
                captureButton.setBackgroundResource(R.drawable.capture_disable);

            } else {
                playButton.setBackgroundResource(R.drawable.playback_play_lan);
            }

        }

        if (operationView != null && playbackManager != null) {
            PlayerWindow currentPlayer = playbackManager.getCurrentPlayer();
            if (currentPlayer != null) {
                ServerClient client = currentPlayer.getServerClient();
                if (client != null && client.getProtocolType() == 10) {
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
        backupButton.setVisibility(8);
        if (p.getPlayerIndex()!=-1&&p.getServerClient()!=null&&p.getServerClient().getProtocolType() == 10&&isRemote) {


            backupButton.setVisibility(0);
        }
        // 离线通道判断
        if (p.getPlayerIndex() != -1 && p.getServerClient() != null
                && p.getServerClient().getProtocolType() == 10
                && !p.getServerClient().isChannelOnline(p.getPlayerIndex())) {
            singleFrameButton.setTag(false);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);

            rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
            playButton.setBackgroundResource(R.drawable.playback_play_disable);


            if (captureController != null)captureController.setButtonResource(1,R.drawable.capture_disable);
            if (captureController != null)captureController.setButtonResource(2,R.drawable.record_disable);
            if (operationView != null) {
                operationView.setEventState(2);
                operationView.setAudioState(2);  // 禁用音频按钮
            }
        }
    }

    public boolean isCurrentPlayerReady() {
        PlayerManager c = playbackManager;
        if (c == null) {
            return false;
        }
        PlayerWindow p = c.getCurrentPlayer();
        if (p == null) {
            return false;
        }
        return p.isReady();
    }

    private void togglePlayPause() {
        PlayerManager c = playbackManager;
        if (c == null) {
            return;
        }
        PlayerWindow p = c.getCurrentPlayer();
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

        if (p.getRecordList().size()==0) {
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
                sendSeek(p.getBaseTime()
                        + p.getPlayOffset());
                return;
            }
            // audioEnabled holds the new playing state here, and the same state is copied to every
            // player that is not selected when multiSelect is on.
            audioEnabled = !p.isPlaying();
            p.setPlaying(audioEnabled);
            if (AppConfig.multiSelect) {
                int playerCount = playbackManager.getPlayerCount();
                for (int i = 0; i < playerCount; i++) {
                    PlayerWindow otherP = playbackManager.getPlayer(i);
                    if (otherP != null && !otherP.getSelectState()) {
                        otherP.setPlayMode(lastEventType);
                        otherP.setPlaying(audioEnabled);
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
            p.setPlaying(!audioEnabled);
            dirty = true;
            audioEnabled = !audioEnabled;
        }

        if (audioEnabled) {
            layoutButtons();
            updateButtonStates();
        }
    }
}
