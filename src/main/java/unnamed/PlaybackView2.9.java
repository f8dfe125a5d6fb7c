package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import video.dvc.connect.R;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements PreviewView.PreviewListener,
            FrameListListener,PlayerStateListener,DeviceChannelLayout.DeviceChannelCallback,
            ClickCallback,ChannelEventListener,LifecycleCallback {

    private static String SEPARATOR = " ";

    OverlayPanel host;

    private int backgroundColor;
    private int backgroundColor2;
    private int textColor;
    private BaseLayout closeAllLayout;
    private SidePanel sidePanel;
    private CaptureController captureController;
    private boolean viewReady = false;
    private final int layoutMode;
    private boolean stopRequested;

    private ReentrantLock pendingItemsLock;
    private ArrayList<ChannelItem> pendingItems;
    private ReentrantLock frameLock;

    private RecorderInterface recorder;

    private BaseLayout rootLayout;
    private BaseLayout overlayView;
    private PlayerManager playbackManager;
    private BaseLayout bottomToolbar;
    private BaseLayout toolbarView;
    private BaseLayout operationContainer;
    private BaseLayout audioToolbar;
    private BaseLayout rightPanel;
    private DeviceChannelLayout channelList;
    private BaseLayout dateContainer;
    private BaseLayout navContainer;
    private BaseLayout alarmLayout;
    private BaseLayout bottomOverlay;
    private BaseLayout colorView;
    private BaseLayout channelHeader;
    private BaseLayout galleryContainer;
    private BaseLayout calendarView;

    private TextView channelLabel;
    private TextView titleText;
    private TextView fullscreenView;
    private boolean isOnlineMode;
    private boolean playbackMode;

    private int screenWidth;
    private int screenHeight;
    private int titleBarHeight;
    private int buttonSize;
    private int buttonSize2;
    private int buttonSpace;
    private int buttonSize3;
    private int bottomMargin;
    private int pointSize;

    private Handler handler;
    private Button playButton;
    private Button rewindButton;
    private Button forwardButton;
    private Button singleFrameButton;
    private Button audioButton;
    private Button captureButton;
    private Button audioButton2;

    private TextView leftLabel;
    private TextView dateText;
    private TextView dateText2;

    private PlaybackTimeBar timeBar;

    private PlaybackDatePopup calendarPopup;
    private WeekCalendarView weekCalendar;
    private TextView timeText;
    private TextView dividerMiddle;
    private TextView bottomDivider;
    private boolean dateChanging;

    private PlaybackEventPopup eventPopup;

    private PlaybackOperationView operationView;
    private PlaybackModePopup modePopup;
    private BackupTimePopup controlsHelper;
    private TextView fishEyeIcon;

    private LinearLayout audioContainer;
    private ConstraintLayout controlsLayout;
    private ConstraintLayout closeContainer;
    private ConstraintLayout fishContainer;
    private boolean initialized;
    private boolean paused;
    private boolean stepRequested;
    private int playState;
    private int playerIndex;
    private int frameCount;
    private int currentIndex;
    private int frameWidth;
    private int frameHeight;
    private int encodeType;

    private ArrayList<Long> timestamps;
    private Date startDate;
    private int seekIndex;
    private Gallery channelGallery;
    private GalleryAdapter galleryAdapter;
    private ArrayList<Long> audioChannels;
    private KeyFrameCache playbackTask;
    private BaseLayout galleryHolder;
    private TextView emptyLabel;
    private ListView channelListView;
    private PresetListAdapter channelAdapter;
    private PopupWindow audioPopup;
    private PopupWindow bottomPopup;
    private boolean audioEnabled2;
    private boolean audioEnabledFlag;
    private Runnable playbackTask2;

    /**
     * Posts message 5377 to the handler so the refresh runs on the handler's thread rather than
     * the caller's.
     */
    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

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
     * Records which channel of which server address a stream was requested for; index stays -1 and
     * name empty until filled in.
     */
    class ChannelItem {
        public String name = "";
        public int index = -1;
    }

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
        int btnSize3Top = Dimens.baseMargin * AppConfig.displayHeight / 640;
        if (playbackMode && closeAllLayout != null) {
            closeAllLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSpace, buttonSpace, availW - buttonSpace - btnSize3Top, titleBarHeight + (screenHeight - titleBarHeight * 2 - bottomMargin - buttonSpace * 3) * 2 / 4 + buttonSpace));
            closeAllLayout.setVisibility(View.INVISIBLE);
        }
        if (playbackMode && calendarView != null) {
            calendarView.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSpace, buttonSpace, availW - buttonSpace - btnSize3Top, titleBarHeight + (screenHeight - titleBarHeight * 2 - bottomMargin - buttonSpace * 3) * 3 / 4 + buttonSpace * 2));
            calendarView.setVisibility(View.INVISIBLE);
        }
        if (navContainer == null) createNavContainer();
        navContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSpace, buttonSpace, btnSize3Top, titleBarHeight + (screenHeight - titleBarHeight * 2 - bottomMargin - buttonSpace) / 2));
        navContainer.setVisibility(View.INVISIBLE);
        dateText.setVisibility(View.INVISIBLE);
        dateText2.setVisibility(View.INVISIBLE);
        overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, titleBarHeight, 0, 0));
        overlayView.setBackgroundResource(0);
        titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, titleBarHeight, 0, 0));
        titleText.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.INVISIBLE);
        int btnSize2Top = Dimens.baseMargin * AppConfig.displayWidth / 640;
        fullscreenView.setVisibility(View.VISIBLE);
        placeView(fullscreenView, buttonSize2, buttonSize2, screenWidth - buttonSize2 - btnSize2Top, (titleBarHeight - buttonSize2) / 2);
        playbackManager.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, screenHeight, 0, 0));
        playbackManager.setFullLayout(true);
        int halfMid;
        int buttonWidth;
        int firstButtonX;
        if (playbackMode) {
            // In playback mode the left area takes five button slots of the width, e.g. 11 buttons
            // leave 5/11 of the screen; otherwise it is a fixed fifth.
            halfMid = screenWidth * 5 / buttonCount;
            buttonWidth = screenWidth - halfMid;
            operationContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(halfMid, titleBarHeight, 0, screenHeight - titleBarHeight));
            operationContainer.setVisibility(View.INVISIBLE);
            operationContainer.setBackgroundColor(backgroundColor2);
            operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(halfMid, titleBarHeight, 0, 0));
            operationView.setFullMode(false);
            if (rightPanel.getVisibility() == View.INVISIBLE) {
                operationView.setDeviceState(0);
            }
            firstButtonX = halfGap;
        } else {
            halfMid = screenWidth / 5;
            buttonWidth = screenWidth - halfMid;
            audioToolbar.setLayoutParams(new AbsoluteLayout.LayoutParams(halfMid, titleBarHeight, 0, screenHeight - titleBarHeight));
            audioToolbar.setVisibility(View.INVISIBLE);
            audioToolbar.setBackgroundColor(backgroundColor2);
            audioButton2.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, (halfMid - buttonSize) / 2, btnY));
            captureButton.setVisibility(View.INVISIBLE);
            if (!audioEnabledFlag) {
                if (audioChannels.size() > 0) audioButton2.setBackgroundResource(R.drawable.audiogray);
                else  audioButton2.setBackgroundResource(R.drawable.audio_disable);
            } else audioButton2.setBackgroundResource(audioEnabled2 ? R.drawable.audio_themecolor : R.drawable.audio_disable);
            firstButtonX = btnGap;
        }
        audioContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, titleBarHeight, 0, 0));
        bottomToolbar.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, titleBarHeight, halfMid, screenHeight - titleBarHeight));
        bottomToolbar.setVisibility(View.INVISIBLE);
        bottomToolbar.setBackgroundColor(backgroundColor2);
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
        channelLabel.setVisibility(View.INVISIBLE);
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
                if (captureController != null) captureController.setButtonImage(1, R.drawable.capture_disable);
            } else if (pbState == 4609) {
                playButton.setBackgroundResource(isOnlineMode ? R.drawable.playback_play : R.drawable.playback_play_lan);
            }
        }
        if (!playbackMode) updateForPlayer(sourceView);
        rightPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, screenHeight, screenWidth - panelWidth, 0));
        rightPanel.setBackgroundColor(-1);
        if (channelList != null) {
            channelList.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, screenHeight, 0, 0));
            channelList.updateLayout(true, true);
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
        toolbarView.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, totalH_timeBar, 0, titleBarHeight));
        toolbarView.setVisibility(View.INVISIBLE);
        dividerMiddle.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, 1, 0, totalH_timeBar - bottomMargin - 1));
        bottomDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(availW, 1, 0, totalH_timeBar - 1));
        leftLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(1, bottomMargin, availW * 2 / 5 - 1, totalH_timeBar - bottomMargin));
        dateContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(availW * 2 / 5, bottomMargin, 0, totalH_timeBar - bottomMargin));
        dateContainer.setBackgroundColor(backgroundColor2);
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
        placeView(channelListView, panelWidth, screenHeight, -1, -1);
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
        int iconY = AppConfig.displayHeight - iconH - bottomMargin - titleBarHeight;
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
        bottomPopup.setHeight(AppConfig.displayHeight);
        sidePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, screenHeight, screenWidth - panelWidth, 0));
        sidePanel.refreshLayout();
        sidePanel.bringToFront();
        // An open side panel hides the alarm icon even when withPanel made it visible just above.
        if (sidePanel.getVisibility() == View.VISIBLE) {
            alarmLayout.setVisibility(View.INVISIBLE);
        }
        modePopup.updateLayout(false, panelWidth, screenHeight);
        calendarPopup.setSize((int)((float)screenWidth * 0.44f), screenHeight);
        eventPopup.setSize((int)((float)screenWidth * 0.44f), screenHeight);
        updatePopupLayout();
        weekCalendar.refresh();
    }

    private void startChannelStream(ServerClient client, int deviceType, int channel, int streamType, int subType, int flags, int option) {
        if (client == null) {
            return;
        }
        ChannelItem item = new ChannelItem();
        item.index = channel;
        item.name = client.getAddress();
        // The item is queued before the stream request goes out, so it is already present if a
        // reply arrives at once.
        pendingItemsLock.lock();
        pendingItems.add(item);
        pendingItemsLock.unlock();
        // The first branch sends only for device types 10 and 7; any other type leaves the queued
        // item without a request.
        if (deviceType != 6 && client.getDeviceType() != 9) {
            if (deviceType == 10) {
                client.requestStream(channel - 1, streamType, subType);
            } else if (deviceType == 7) {
                client.requestStream(channel - 1, streamType, subType);
            }
        } else {
            // Device types 6 and 9 address channels as a bit mask built from the one-based channel
            // number, so channel 3 becomes 1 << 2 = 4; other types take the zero-based index
            // instead.
            int channelMask = 1 << (channel - 1);
            try {
                StreamRequest request = new StreamRequest();
                request.type = 2;
                request.streamId = AppConfig.nextStreamId();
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
                PlayerManager manager = playbackManager;
                if (manager == null) {
                    return;
                }
                LiveVideoView player = manager.findPlayer(client.getAddress(), channel);
                if (player == null) {
                    return;
                }
                int command = 2059;
                TimeRangeRequest request = new TimeRangeRequest();
                // Forward searches run to the last second of the player's day (start plus 86399
                // seconds); backward searches end at the day start and use command 2061.
                request.endTime = player.getDayStartTime() + 86399;
                if (!forward) {
                    request.endTime = player.getDayStartTime();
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
        channelIndex = playbackTask.getChannel();
        if (channelIndex == -1 || channelIndex != sourceView.getPlayerIndex()) return;
        ServerClient serverClient = playbackTask.getServerClient();
        TimeRangeRequest builder = new TimeRangeRequest();
        // A zero start covers the player's whole day; a zero end takes the task's next end time,
        // falling back to the day end, and starts 60 seconds earlier but never before the day
        // start.
        if (startTime == 0) {
            startTime = sourceView.getDayStartTime();
            builder.endTime = startTime + 86399;
        } else if (endTime == 0) {
            builder.endTime = playbackTask.getNextEndTime((long) startTime);
            if (builder.endTime == 0) builder.endTime = sourceView.getDayStartTime() + 86399;
            startTime = startTime - 60;
            if (startTime < sourceView.getDayStartTime()) startTime = sourceView.getDayStartTime();
        } else {
            builder.endTime = endTime;
        }
        builder.startTime.setMillis(1000L * (long) startTime);
        // A stream id of zero means none is assigned, so a new one is allocated on first use and
        // reused afterwards.
        if (playbackTask.getStreamId() == 0) playbackTask.setStreamId(AppConfig.nextStreamId());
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
        channelIndex = playbackTask.getChannel();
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
            playbackTask.clearThumbnails();
            playbackTask.setNeedRefresh(true);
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
        playState = 4608;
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
        // playbackTask2 runs on its own thread each call; audio starts afterwards only when audio
        // channels exist.
        Thread thread = new Thread(playbackTask2, "LocalPlayback");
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
        if (this.playState == 4613 && this.seekIndex > 0) {
            this.currentIndex = this.seekIndex;
            this.seekIndex = 0;
        }

        byte[] frameData;
        boolean foundFrame;
        long timestampUs;
        int frameLength;
        // Only the normal play states (4608, 4609) read exactly one frame per call, key or not,
        // and advance the index by one; the other branch searches for a key frame.
        if (playState == 4608 || playState == 4609) {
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
        } else if (playState == 4610 || playState == 4616 || playState == 4611 || playState == 4617
                || playState == 4613) {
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
                    if (playState == 4613) {
                        playState = 5120;
                        if (playbackManager != null && playbackManager.getSelectedPlayer() != null)
                            playState = playbackManager.getSelectedPlayer().getPlayState();
                    }
                }
                if (playState == 4610 || playState == 4616 || playState == 4613) {
                    currentIndex++;
                } else if (playState == 4611 || playState == 4617) {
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
        playbackManager.inputFrame(playerIndex, frameData, frameLength, timestampUs, foundFrame, frameWidth,
                frameHeight, timestampUs, null, 0, 0, encodeType, 0, 0, null);
        return true;
    }

}
