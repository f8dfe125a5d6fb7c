package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.sdk.mediacodec.H264Decode;
import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.RecorderInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

@SuppressLint({"NewApi"})
public class PlaybackView2 extends BaseLayout
        implements MediaPreviewView.PreviewListener, FrameListListener, PlayerStateListener, DeviceChannelLayout.DeviceChannelCallback, ClickCallback, ChannelEventListener, LifecycleCallback {

    private static String separator = " ";
    AlarmOutView host;

    private PlaybackManager playbackManager;
    private ArrayList<ChannelItem> activeChannels;
    private boolean fullScreen;
    private boolean playbackMode;
    private int screenWidth, screenHeight;
    private int titleBarHeight, statusBarHeight, buttonSize, buttonSize2, buttonSpace, gap, buttonSize3, bottomMargin;
    private Handler handler;
    private boolean dateChanging;
    private TextView floatingLabel, hardwareIcon, clarityButton, clarityButton2, statusLabel;
    private Button fishEyeButton2;

    private int lastEventType, channelIndex, frameCount, bufferLimit, videoWidth, videoHeight,
            frameRate, eventFlags;
    private long firstTime, endTime;
    private int timeOffset;
    private ArrayList<Long> timestamps;
    private ArrayList<FrameData> frames;
    private ArrayList<Long> audioChannels;
    private boolean isDecoding;
    private String channelName, channelName2;
    private final Object timerLock;
    private Timer hideTimer, delayTimer;
    private TimerTask hideTask, delayTask;
    private BaseLayout overlayView, navContainer, calendarView, bottomContainer,
                      rootLayout, frontView, alarmCircle, toolbarView, galleryContainer,
                      closeAllLayout, bottomOverlay, sideView;
    private PlaybackWidget playbackWidget;

    private BaseLayout hintView;
    private ReentrantLock frameLock;
    private ReentrantLock decodeLock;
    private RecorderInterface recorder;

    private boolean paused;

    final private int maxChannels;
    private boolean initialized = false;
    private final Object lock;
    private BaseLayout fishEyeButton, captureContainer, colorView, eventView, alarmView, alarmPanel;

    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            // Posting this message on the handler hides the control bar.
            handler.sendEmptyMessage(5377);
        }
    }

    private RefreshTask hideRunnable;

    // This holds one decoded thumbnail. index and frameIndex both hold the frame position in the
    // recording, and timestamp is that frame's entry in the timestamp list.
    public static class FrameData {
        public int index = 0;
        public int frameIndex = 0;
        public long timestamp = 0L;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int dataLength = 0;
        public int flags = 0;
    }

    class ChannelItem {
        public String name = "";
        public int index = -1;
    }

    private ArrayList<ChannelItem> pendingItems;
    private List<Integer> eventTypes;

    /**
     * Turns the record segments of a channel into time segments for its player
     * and, if the channel is still waiting, starts playback from the current time.
     */
    private void showRecordSegments(ServerClient serverClient, ArrayList<SegmentRecord> rec) {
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
            SegmentRecord sr = rec.get(i);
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
            int tmp = sr.startSecond - startTime;
            int segmentEnd = sr.endSecond - startTime;

            if (tmp < 0)
                tmp = 0;
            if (segmentEnd > 86400)
                segmentEnd = 86400;

            TimeSegment timeSegment = new TimeSegment((long) tmp, (long) segmentEnd, sr.segmentType);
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
        if (removeFromActiveList(addy, playerIdx))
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

            long playTime = playbackManager.getPlayTime(true, false);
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
            requestPlaybackRange(serverClient, lastIndex, true, 9, channelView.getChannelId(), playStart, playEnd);
        }
    }

    private void hideOverlay() {
        if (overlayView2 != null) {
            overlayView2.setVisibility(View.INVISIBLE);
        }
    }

    private BaseLayout overlayView2;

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
        // Controls stay visible in full screen and while the date is changing.
        if (fullScreen || dateChanging)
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
        } else if (calendarView != null) {
            calendarView.setVisibility(View.INVISIBLE);
        }

        if (toolbarView != null) {
            toolbarView.setVisibility(View.INVISIBLE);
        }
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.INVISIBLE);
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
        if (fullScreen) {
            return;
        }

        // This updates icons for the selected player only; nothing runs in full screen or without
        // a selection.
        LiveVideoView channelView = playbackManager.getCurrentPlayer();
        if (channelView == null) {
            return;
        }

        int mode = playbackManager.getMode();

        String addy = channelView.getServerAddress();
        DeviceInfo deviceInfo = AppConfig.deviceStore.findDevice(addy, true);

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
                if (serverClient != null && serverClient.getConnectState() == 10) {
                    if (channelView.getFilteredPlaybackInfos().size() > 0) {

                        if (serverClient.supportsPlayback(channelView.getPlayerIndex())) {
                            clarityButton.setBackgroundResource(R.drawable.clarity_gray);
                        }
                    }
                }
            }

        }

        LiveVideoView baseView = playbackManager.getCurrentPlayer();
        if (baseView == null) return;
        if (playbackMode) {
            boolean showFisheye = false;
            if (playbackManager.getMode() == 1) {
                ServerClient serverClient = baseView.getServerClient();
                if (serverClient != null && serverClient.isRecordingAt(baseView.getPlayerIndex())) {
                    showFisheye = true;
                }
            }

            int iconWidth = Dimens.iconDimen * AppConfig.displayHeight / 640;
            // The close-all layout is centred vertically in the space left between the title bars
            // and the bottom margin.
            int halfGap = (AppConfig.displayHeight - buttonSpace - titleBarHeight * 2 - bottomMargin) / 2;

            placeView(closeAllLayout, buttonSpace, buttonSpace, iconWidth, titleBarHeight + halfGap);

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
            if (calendarView != null) {
                calendarView.setVisibility(View.VISIBLE);
                calendarView.bringToFront();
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

        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.bringToFront();
        }

        if (hintView != null) {
            // The hint is hidden in full screen outside playback mode, and shown in every other
            // case.
            boolean showHint = true;
            // No hint in full screen outside playback mode
            if (!playbackMode && fullScreen)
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
        // The side buttons are laid out only in full screen.
        if (!fullScreen) {
            return;
        }

        LiveVideoView channelView = playbackManager.getCurrentPlayer();
        if (channelView == null) return;

        boolean isSlideActive;
        boolean isAutoScanActive;
        int mode = playbackManager.getMode();
        if (mode == 1) {
            ServerClient serverClient = channelView.getServerClient();
            if (serverClient != null) {
                isSlideActive = serverClient.getConnectState() == 10 && channelView.getFilteredPlaybackInfos().size() > 0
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

        boolean showAlarm = playbackMode && channelView.getServerClient() != null && channelView.getServerClient().getConnectState() == 10;

        // Every optional button is hidden first, and then only the ones that apply are shown
        // again.
        colorView.setVisibility(View.INVISIBLE);
        alarmPanel.setVisibility(View.INVISIBLE);
        alarmView.setVisibility(View.INVISIBLE);
        eventView.setVisibility(View.INVISIBLE);
        captureContainer.setVisibility(View.INVISIBLE);

        int margin = Dimens.iconDimen * AppConfig.displayWidth / 640;
        int buttonSpacing = margin * 2;
        // Buttons are placed from the right, one slot per visible button
        int xPos = (buttonSize3 + buttonSpacing) * 4;

        colorView.setVisibility(View.VISIBLE);
        placeView(colorView, -1, -1, xPos, -1);
        xPos -= this.buttonSize3 + buttonSpacing;

        if (showAlarm) {
            alarmPanel.setVisibility(View.VISIBLE);
            placeView(alarmPanel, -1, -1, xPos, -1);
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

            placeView(alarmView, -1, -1, xPos, -1);
            xPos -= this.buttonSize3 + buttonSpacing;
        }

        if (isAutoScanActive) {
            captureContainer.setVisibility(View.VISIBLE);
            placeView(captureContainer, -1, -1, xPos, -1);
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
        if (!playbackMode && fullScreen)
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
            public void run(int i) {
                long recordTime;
                // The text after the record tag key is split into channel name, second name,
                // channel index and a time stamp from the file name. Any part that is absent is
                // left as it was.
                final int keyIndex = path.indexOf(AppConfig.recordTagKey);
                if (keyIndex != -1) {

                    String newPath = path.substring(keyIndex + AppConfig.recordTagKey.length() + 1);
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
                            recordTime = AppConfig.createDateFormat("yyyy-MM-dd-HH-mm-ss").parse(timeText).getTime();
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
                iPircamDecoder.init(eventFlags, videoWidth, videoHeight, getContext());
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
                        long decodeTime = iPircamDecoder.decodeToFile(rawFrame, frameLen, videoWidth, videoHeight, localPath);
                        long l4 = System.currentTimeMillis();
                        if (decodeTime >= 0L) {
                            // The thumbnail is scaled to 30% of the display width by 20% of it. On
                            // a 1080 px display that is 324 by 216.
                            int targetWidth = AppConfig.displayWidth * 3 / 10;
                            int targetHeight = AppConfig.displayWidth / 5;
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
                iPircamDecoder.release();
                isDecoding = false;
                Message message2 = handler.obtainMessage();
                message2.what = 5379;
                message2.obj = frames;
                handler.sendMessage(message2);
            }
        });

    }
}
