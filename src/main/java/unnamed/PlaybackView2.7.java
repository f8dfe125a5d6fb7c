package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import video.dvc.connect.R;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements MediaPreviewView.ChannelPanelListener, FrameListListener, PlayerStateListener, DeviceChannelLayout.PlayerCallback, ClickCallback, ChannelEventListener, LifecycleCallback
{
    private boolean initialized = false;
    ChannelListView host;
    private Handler handler;
    private ControlPanel2 captureController;
    private DeviceChannelLayout channelList;

    private final int maxChannels;
    private PlayerGroup playbackManager;
    private final Object lock;
    private boolean paused;
    private BaseLayout toolbarView;
    private BaseLayout bottomContainer;
    private BaseLayout rootLayout;
    private DatePicker calendarPopup;
    private MediaPreviewView eventPanel;
    private boolean fullscreen;
    private PlaybackOperationView operationView;
    private BaseLayout calendarView;
    private BaseLayout alarmLayout;
    private PlaybackTimeBar timeBar;
    private BaseLayout colorView;
    private int statusBarHeight;
    private TextView clarityButton2;
    private FishEyeModelPanel bottomPanel;
    private boolean playbackMode;
    private Timer hideTimer;
    private Button playButton;
    private Button rewindButton;
    private Button forwardButton;
    private TextView fishEyeIcon;
    private Button singleFrameButton;
    private TextView alarmIcon;
    private Button captureButton;
    private Button audioButton2;
    private boolean frameStepping;
    private boolean audioReady;
    private boolean audioEnabledFlag;
    private int lastEventType;
    private int buttonSize2;
    private long seekTime;
    private long currentTime;
    private int buttonSpace;
    private int buttonSize3;
    private int controlBarOffset;
    private int pointSize;
    class ChannelItem
    {
        public String name = "";
        public int index = -1;
    }

    private ArrayList<ChannelItem> pendingItems;
    private BaseLayout alarmCircle;
    private ReentrantLock listLock;
    private ActivityCallbacks timeBarState;
    private ReentrantLock frameLock;
    private int pendingCount;
    private int mode;
    private ArrayList<Long> audioChannels;
    private static String separator = " ";
    private Timer delayTimer;
    private TimerTask refreshTask;

    public class RefreshTask implements Runnable
    {
        @Override
        public void run()
        {
            handler.sendEmptyMessage(5377);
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

    private KeyFrameCache playbackTask;
    private TimerTask hideTask;
    private boolean audioEnabled2;

    private void toggleRewind()
    {
        PlayerGroup manager = playbackManager;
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
        if (view.getPlaybackInfos().size() == 0)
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
        stopPlaybackTimer();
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
            final long timeUs = !AppConfig.syncPlayback ? view.getBufferedTimestamp() : pos;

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

                if (AppConfig.syncPlayback || video.getSelectState())
                {
                    video.setPlayMode(lastEventType);
                    if (video.getPlaybackInfos().size() == 0)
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
                            sendPlaybackCommandFlagged(serverClient, video.getPlayerIndex(), audioOn, false, startSec, video.getTimeOffset() + 86399, channelId,
                                    video.getPreCodeStream(), video.getEventType());
                        }
                    }
                    else
                    {
                        // When switching into rewind, a ranged request is sent with the direction
                        // flag false and speed mode 9.
                        requestPlaybackRange(serverClient, video.getPlayerIndex(), false, speedMode, channelId, startSec, baseSec + 86399);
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
        PlayerGroup manager = playbackManager;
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
        if (view.getPlaybackInfos().size() == 0)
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
        stopPlaybackTimer();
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
            final long timeUs = !AppConfig.syncPlayback ? view.getBufferedTimestamp() : pos;

            int i = 0;
            while (i < count)
            {
                // With only one player, or in single mode, each pass uses the selected player.
                final LiveVideoView video = (manager.isSingleMode() || count == 1) ? manager.getSelectedPlayer() : manager
                        .getPlayer(i);

                // When playback is not synchronized, only selected players are changed.
                if (video == null || !AppConfig.syncPlayback && !video.getSelectState())
                {
                    i++;
                    continue;
                }
                video.setPlayMode(lastEventType);
                if (video.getPlaybackInfos().size() == 0)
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
                        sendPlaybackCommandFlagged(serverClient, video.getPlayerIndex(), video.getAudioState(), false, startSec, baseSec + 86399,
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
                    requestPlaybackRange(serverClient, video.getPlayerIndex(), true, speedMode, channelId, startSec, baseSec + 86399);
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
        PlayerGroup manager = playbackManager;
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

                if (video == null || !AppConfig.syncPlayback

                && !video.getSelectState())
                {
                    i++;
                    continue;
                }
                video.nextFrame();
                i++;
            }
        }
        else
        {
            player.nextFrame();
            // Outside playback mode, a single step marks audio as ready.
            audioReady = true;
        }
    }

    private void stopProgressTimer()
    {
        if (playbackMode)
        {
            if (playbackPanel != null)
            {
                playbackPanel.stopTimer();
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
        if (alarmLayout == null)
        {
            return;
        }

        // Visibility 4 is INVISIBLE. When the alarm layout is hidden, players are suspended before
        // it is shown.
        if (alarmLayout.getVisibility() == 4)
        {
            playbackManager.suspendPlayers();
            alarmLayout.setVisibility(BaseLayout.VISIBLE);

            toolbarView.setVisibility(4);

            if (channelList != null)
            {
                // The channel list is filtered to the day chosen in the calendar, formatted as
                // yyyy-MM-dd.
                Date date = calendarPopup.getSelectedDate();
                String day = AppConfig.getDateFormat("yyyy-MM-dd").format(date);
                channelList.resetList();
                channelList.setDate(day);
            }

            hideAllPanels(true);

            LiveVideoView video = playbackManager.getSelectedPlayer();
            // A player index of -1 means no channel is bound, so nothing is selected in the list.
            if (video != null && video.getPlayerIndex() > -1)
            {
                DeviceInfo device = AppConfig.deviceList.findDevice(video.getServerName(), false);

                if (device != null && device.searchEnabled)
                {
                    DeviceChannelLayout channelListView = channelList;
                    if (channelListView != null)
                    {
                        channelListView.selectChannel(video.getServerName(), video.getPlayerIndex());
                    }
                }

            }

        }
        else
        {
            alarmLayout.setVisibility(4);

            toolbarView.setVisibility(BaseLayout.VISIBLE);

            PlayerGroup manager = playbackManager;

            if (manager != null)
            {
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
        if (fullscreen)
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

        alarmLayout.setVisibility(4);

        PlaybackOperationView operationView = this.operationView;
        if (operationView != null)
        {
            operationView.setDeviceState(0);
        }
        if (fullscreen)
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
        if (AppConfig.segModeScreenShot)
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
            pendingCount = AppConfig.screenShotNum;
            bFull = playbackManager.isCaptureBusy();
        }
        Logger.info("operation--->capture" + "-m_bSegModeScreenShot=" + AppConfig.segModeScreenShot +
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

        if (captureController != null)
        {
            captureController.setButtonBackground(1, R.drawable.capture_disable);
        }

        if (fullscreen)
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
            messageDialog.show(getResources().getString(R.string.LiveView_Record_Tips), 5633);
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
            captureController.setButtonState(2, video.getRecordState());
        }

        if (fullscreen) {
            return;
        }

        cancelAutoHide();
        scheduleAutoHide();
    }

    private boolean toggleAudio()
    {
        PlayerGroup manager = playbackManager;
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
        DeviceInfo info = AppConfig.deviceList.findDevice(video.getServerAddress(), true);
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
				int bridgeChannelId = AppConfig.newChannelId();
				video.setChannelId(bridgeChannelId);

				sendPlaybackCommand(client, playerIndex, false, (int) (video.getCurrentTimestamp() / 1000000),
					video.getTimeOffset() + 86399, true, bridgeChannelId,
					video.getPreCodeStream(), video.getEventType());

			} else {
				client.sendPlayCommand(playerIndex, false, 0, 0);
			}

            video.setAudioState(false);
            video.closeAudio();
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
                    client.sendPlayCommand(playerIndex, true, 0, 0);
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
                        requestPlaybackRange(client, playerIndex, true, 9, video.getChannelId(), startSec, baseSec + 86399);
                    } else if (lastEventType == 4611) {
                        requestPlaybackRange(client, playerIndex, false, 9, video.getChannelId(), startSec, baseSec + 86399);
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
        if (fullscreen)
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
        refreshControls();
    }

    private void onDateSelected(Date selectedDate)
    {
        if (timeBar == null)
        {
            return;
        }
        Logger.logObject((Object) ("DateResponse time " + AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(selectedDate)));

        // The selected date is copied and truncated to midnight so the time bar starts at the
        // beginning of the day. The original time is kept as the play position.
        final Date day = new Date(selectedDate.getTime());
        day.setHours(0);
        day.setMinutes(0);
        day.setSeconds(0);
        timeBar.setStartDate(day);
        timeBar.setCurrentDate(day);

        PlayerGroup manager = playbackManager;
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
            if (video == null || !AppConfig.syncPlayback && !video.getSelectState())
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
                    captureController.setButtonState(2, false);
                }
            }

            // The render model and auto-cruise are saved before stopping, because stopping resets
            // them. They are restored only if the channel is playing again.
            int renderModel = video.getRenderModel();
            boolean autoCruise = video.getAutoCruise();

            manager.stopPlayer(video);

            video.setLoading(true);

            if (video.getPlayMode() == 4609 || video.getPlayMode() == 4615)
            {
                video.setPlayMode(4608);
            }
            // Segments are cleared and a new channel id is issued, so data arriving from the old
            // day's stream is not matched to this player.
            video.setPlaybackInfos(new ArrayList<TimeSegment>());
            frameStepping = true;
            int bridgeChannelId = AppConfig.newChannelId();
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
            sendPlaybackRequest(client, client.getState(), playerIndex, dayStart,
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
            if (fullscreen)
            {
                int top = AppConfig.statusBarHeight;
                if (playbackPanel != null)
                {
                    top += playbackPanel.getPanelHeight();
                }

                // In fullscreen, the popup is placed below the status bar and the playback panel.
                calendarPopup.showAt(rootLayout, 0, 0, top + pointSize);
            }
            else
            {
                // 8388613 is Gravity.END, which anchors the popup to the end edge.
                calendarPopup.showAt(rootLayout, 8388613, 0, 0);
            }
        }

        PlayerGroup manager = playbackManager;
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
                             int alert, int snapshot, int eventType, List<NetProtocol.RecordItem> list)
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
                playbackTask.onFrameData(operId, raw, dataSize, timestamp, keyFrame, width, height,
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
        PlayerGroup manager = playbackManager;
        if (manager != null)
        {
            manager.onAudioData(streamIndex, pcmData, sampleCount, timestamp, serverClientPtr);
        }
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight)
    {
        PlayerGroup manager = playbackManager;
        if (manager != null)
        {
            manager.onResize(newWidth, newHeight);
        }
    }
}
