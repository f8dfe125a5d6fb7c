/*
 * Shows recorded video for one device channel: a title bar with a back button, a video view, a
 * seek bar with start, end and current-time labels, and play, previous and next buttons.
 * initLayout builds the widgets and opens the stream, which searches the device's records for the
 * time window; onSearchLiveData then assigns a fresh session id and asks the device to start
 * sending. onStreamData forwards only frames that match that session and channel to the player,
 * and the player's time reports are posted through the handler, which moves the seek bar and date
 * label. The host is told of back, previous, next, resume and end of stream through
 * PlaybackCallback, and a record search that finds nothing advances to the next item after three
 * seconds.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import video.dvc.connect.R;

public class PlaybackView extends BaseLayout implements PlayerListener {
    /**
     * Width and height come from the layout params in initLayout; topOffset and barHeight are
     * scaled to the screen height.
     */
    private int width = 0;
    private int height = 0;
    private int topOffset = 0;
    private int barHeight = 0;

    private LiveVideoView player;
    private PlaybackSeekBar seekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView dateText;
    private ActionButton playButton;
    private ActionButton previousButton;
    private ActionButton nextButton;

    private PlaybackCallback callback;

    /**
     * startTime and endTime hold seconds, not milliseconds, and playerIndex is one-based;
     * setPlayback sets all of these.
     */
    private String serverAddress;
    private int playerIndex;
    private int startTime;
    private int endTime;
    /**
     * Session of the current stream; onSearchLiveData replaces it, and onStreamData drops frames
     * whose request session differs from it.
     */
    private int sessionId = 0;
    /**
     * True while the seek thumb is being dragged, so time updates change the date label but not
     * the thumb.
     */
    private boolean seeking = false;
    /**
     * Set by the host to mark the stream as ended; cleared when play resumes, on resume, or when
     * search results arrive.
     */
    private boolean endFlag = false;
    private List<ChannelId> records = new ArrayList<>();

    /**
     * Forwards each message to handleMessage on the handler's thread, so player callbacks can
     * update widgets safely.
     */
    private Handler handler = new MessageHandler(new MessageHandler.MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            PlaybackView.this.handleMessage(msg);
        }
    });

    private ButtonClickListener buttonListener = new ButtonClickListener() {
        @Override
        public void onSelectionChanged(View view, boolean checked) {
            // The ids match those set on the buttons in createTopBar and createBottomBar.
            switch (view.getId()) {
                case 0x1000:
                    onBackClick();
                    break;
                case 0x1001:
                    // The play button toggles: switched to its paused image it pauses rendering
                    // and cancels the auto-advance; switched back it resumes play.
                    if (checked) {
                        pauseStream();
                    } else {
                        togglePlay();
                    }
                    break;
                case 0x1002:
                    onPreviousClick();
                    break;
                case 0x1003:
                    onNextClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Implemented by the host screen; this view never changes which recording plays by itself, it
     * only reports these events.
     */
    public interface PlaybackCallback {
        void onBackClicked();
        void onPreviousClicked();
        void onNextClicked();
        void onPlaybackFinished();
        void onResumeRequested();
    }

    public PlaybackView(Context context, MainViewActivity activity) {
        super(context, activity);
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            // no record found: show the empty view, then move on to the next item
            case 65536:
                player.showNoData();
                // Unless pauseStream or onPreviousClick removes it first, the delayed message
                // triggers onNextClicked.
                handler.sendEmptyMessageDelayed(65538, 3000L);
                break;
            // playback time update
            case 65537:
                // After a seek, onValueChanged sets direction 5121 and rewind index 30, so time
                // updates are ignored while that index stays above zero.
                if (player != null && player.getMoveDirectionType() == 5121) {
                    if (player.getRewindIndex() > 0) {
                        return;
                    }
                }
                Date date = (Date) msg.obj;
                if (!seeking) {
                    // Maps the frame time to the seek range, using long and double math so that
                    // seconds times 1000 cannot overflow int. Example: start 1000 s, end 1100 s,
                    // date 1,050,000 ms, max 100 gives 50,000 * 100 / 100,000 = 50.
                    int progress = (int) ((double) (date.getTime() - (long) startTime * 1000) * seekBar.getMax() / ((long) endTime * 1000 - (long) startTime * 1000));
                    seekBar.setProgress(progress);
                }
                dateText.setText(AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                break;
            case 65538:
                if (callback != null) {
                    callback.onNextClicked();
                }
                break;
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Milliseconds become whole seconds, and the zero-based index is stored plus one;
     * requestRecordData subtracts the one again for the search.
     */
    public void setPlayback(String serverAddress, int playerIndex, long startTime, long endTime) {
        this.serverAddress = serverAddress;
        this.playerIndex = playerIndex + 1;
        this.startTime = (int) (startTime / 1000);
        this.endTime = (int) (endTime / 1000);
    }

    public void setEndFlag(boolean endFlag) {
        this.endFlag = endFlag;
    }

    /**
     * Needs layout params already set. The player is made before the bottom bar, which sits right
     * under it at width*2/3, and openStream needs that player and the seek widgets.
     */
    public void initLayout() {
        width = getLayoutParams().width;
        height = getLayoutParams().height;
        // Scales design sizes in proportion to AppConfig.screenHeight over 1136.
        topOffset = Dimens.titleHeight * AppConfig.screenHeight / 1136;
        barHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;
        createTopBar();
        createPlayer();
        createBottomBar();
        openStream();
    }

    /**
     * Requires initLayout to have run, since it writes to the labels and seek bar.
     */
    public void switchPlayback(String serverAddress, int playerIndex, long startTime, long endTime) {
        // Uses the fields still holding the old recording to send a stop request (start false)
        // before setPlayback overwrites them.
        DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(this.serverAddress, true);
        if (deviceInfo != null && deviceInfo.client != null) {
            sendSearchRequest(deviceInfo.client, this.playerIndex, this.startTime, this.endTime, false, sessionId, false, -1);
        }
        SimpleDateFormat timeFormat = AppConfig.getDateFormat("HH:mm:ss");
        // These arguments are still in milliseconds here, unlike the fields, so they go straight
        // into Date.
        startTimeText.setText(timeFormat.format(new Date(startTime)));
        endTimeText.setText(timeFormat.format(new Date(endTime)));
        SimpleDateFormat dateFormat = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
        dateText.setText(dateFormat.format(new Date(startTime)));
        seekBar.setProgress(0);
        playButton.setClickState(false);
        setPlayback(serverAddress, playerIndex, startTime, endTime);
        openStream();
        LogFacade.info("---------SwitchPlayback-----------");
    }

    public void setPreviousEnable(boolean enabled) {
        if (previousButton != null) {
            previousButton.setEnabled(enabled);
        }
    }

    public void setNextEnable(boolean enabled) {
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
    }

    /**
     * True shows the button's paused image; the player itself is left alone.
     */
    public void setPlayState(boolean paused) {
        if (playButton != null) {
            playButton.setClickState(paused);
        }
    }

    /**
     * Only shows the player's no-data view; rendering and decoding are not stopped here.
     */
    public void pausePlayback() {
        if (player != null) {
            player.showNoData();
        }
    }

    /**
     * While the decode thread runs, a resume just re-enables rendering. Otherwise the stream must
     * be restarted: onResumeRequested fires once if endFlag is set, then a start request goes out
     * for the current session.
     */
    private void togglePlay() {
        if (player != null) {
            if (player.getDecodeThreadRunning()) {
                player.setRenderReady(true);
            } else {
                if (endFlag) {
                    if (callback != null) {
                        callback.onResumeRequested();
                    }
                    endFlag = false;
                }
                DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(serverAddress, true);
                if (deviceInfo != null && deviceInfo.client != null) {
                    sendSearchRequest(deviceInfo.client, playerIndex, startTime, endTime, true, sessionId, false, -1);
                }
                playButton.setClickState(false);
                player.setRenderReady(true);
            }
        }
    }

    /**
     * Cancels the pending auto-advance so a paused no-data screen does not skip to the next item.
     */
    private void pauseStream() {
        handler.removeMessages(65538);
        if (player != null) {
            player.setRenderReady(false);
        }
    }

    /**
     * Clears any pending auto-advance before moving back, so the queued next-item message cannot
     * follow it.
     */
    private void onPreviousClick() {
        handler.removeMessages(65538);
        if (callback != null) {
            callback.onPreviousClicked();
        }
    }

    private void onNextClick() {
        if (callback != null) {
            callback.onNextClicked();
        }
    }

    /**
     * Puts the player in non-live playback with rendering on, binds the device client if one is
     * known, asks for the record search, and starts the player's no-data timer.
     */
    private void openStream() {
        player.setPlayerIndex(playerIndex);
        player.resetState();
        player.setPlayVideoState(true);
        player.setLiveMode(false);
        player.setServerAddress(serverAddress);
        player.setRenderReady(true);
        DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(serverAddress, true);
        if (deviceInfo != null) {
            player.setServerClient(deviceInfo.client);
        }
        requestRecordData(serverAddress, playerIndex, startTime, endTime);
        player.startNoDataTimer();
    }

    private void createTopBar() {
        int margin = Dimens.iconSize * AppConfig.screenHeight / 1136;
        // Scaled by screen width over 640; the back button's width is margin plus two of these.
        int buttonWidth = Dimens.spacing * AppConfig.screenWidth / 640;
        setBackgroundColor(getResources().getColor(R.color.common_background));
        setOnTouchListener(touchListener);
        TextView titleView = addTextView(getContext(), this, getResources().getString(R.string.FaceFeature_Trace_PlayBack), width, topOffset, 0, 0, 1);
        titleView.setTextSize(AppConfig.titleTextSize);
        titleView.setTextColor(getResources().getColor(R.color.common_title_text));
        titleView.setGravity(17);
        titleView.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        ActionButton backBtn = addActionButton(getContext(), this, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false, buttonListener, margin + buttonWidth * 2, margin, topOffset, margin, 0, 0);
        backBtn.setId(0x1000);
    }

    private void createPlayer() {
        int videoWidth = width;
        // Video keeps a 3:2 shape, e.g. a width of 600 gives a height of 400.
        int videoHeight = videoWidth * 2 / 3;
        int topPos = topOffset;
        player = new LiveVideoView(getContext(), this);
        player.setParams(new AbsoluteLayout.LayoutParams(videoWidth, videoHeight, 0, topPos));
        player.layoutViews();
        addView(player);
    }

    private void createBottomBar() {
        int sliderHeight = Dimens.thumbSize * AppConfig.screenHeight / 1136;
        int textHeight = Dimens.seekBarHeight * AppConfig.screenHeight / 1136;
        int pad = Dimens.spacing * AppConfig.screenWidth / 640;
        // Starts right under the video, whose height createPlayer set to width*2/3.
        int topPos = topOffset + width * 2 / 3;
        int rowHeight = Dimens.iconSize * AppConfig.screenHeight / 1136;

        AbsoluteLayout sliderLayout = addLayout(getContext(), this, width, pad * 2 + textHeight + pad, 0, topPos);
        sliderLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

        int sliderRow = topPos + pad;
        seekBar = addSeekBar(getContext(), this, R.drawable.camera_thumb3, sliderHeight, textHeight, true, width - pad * 8, textHeight, pad * 4, sliderRow, 1);
        seekBar.layoutViews();
        seekBar.setRange(0, 100);
        seekBar.setProgress(0);
        // The listener's preview sets seeking, and its value-changed call clears it once the new
        // position is requested.
        seekBar.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
            @Override
            public void onValueChanged(int progress) {
                DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(serverAddress, true);
                if (deviceInfo != null && deviceInfo.client != null) {
                    sendSearchRequest(deviceInfo.client, playerIndex, startTime, endTime, false, sessionId, false, -1);
                    int target = (int) ((float) (endTime - startTime) * progress / (float) seekBar.getMax()) + startTime;
                    sendSearchRequest(deviceInfo.client, playerIndex, target, endTime, true, sessionId, false, -1);
                }
                if (playButton != null) {
                    playButton.setClickState(false);
                }
                if (player != null) {
                    player.setRenderReady(true);
                    // Makes handleMessage ignore time updates until the player's rewind index
                    // drops to zero, so stale frame times do not pull the thumb back.
                    player.setMoveDirectionType(5121);
                    player.setRewindIndex(30);
                }
                seeking = false;
            }

            @Override
            public void onPreview(int progress) {
                seeking = true;
                // Integer math in seconds; the product of span and progress must fit in an int.
                // The result is turned to milliseconds only for display.
                int target = (endTime - startTime) * progress / seekBar.getMax() + startTime;
                SimpleDateFormat format = AppConfig.getDateFormat("HH:mm:ss");
                seekBar.showTip(format.format(new Date((long) target * 1000)));
            }
        });

        SimpleDateFormat timeFormat = AppConfig.getDateFormat("HH:mm:ss");
        int timeRow = sliderRow + textHeight;
        // Both range labels are pad*8 wide, which matches the pad*4 margin on each side of the
        // seek bar.
        startTimeText = addTextView(getContext(), this, timeFormat.format(new Date((long) startTime * 1000)), pad * 8, pad * 2, 0, timeRow, 1);
        startTimeText.setTextSize(AppConfig.smallTextSize);
        startTimeText.setTextColor(getResources().getColor(R.color.common_text_right));
        startTimeText.setGravity(17);

        endTimeText = addTextView(getContext(), this, timeFormat.format(new Date((long) endTime * 1000)), pad * 8, pad * 2, width - pad * 8, timeRow, 1);
        endTimeText.setTextSize(AppConfig.smallTextSize);
        endTimeText.setTextColor(getResources().getColor(R.color.common_text_right));
        endTimeText.setGravity(17);

        SimpleDateFormat dateFormat = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
        int dateRow = timeRow + pad * 2;
        dateText = addTextView(getContext(), this, dateFormat.format(new Date((long) startTime * 1000)), width, barHeight, 0, dateRow, 1);
        dateText.setTextSize(AppConfig.normalTextSize);
        dateText.setTextColor(getResources().getColor(R.color.common_text));
        dateText.setGravity(17);

        int controlRow = dateRow + barHeight;
        AbsoluteLayout controlBar = addLayout(getContext(), this, width, barHeight, 0, controlRow);
        controlBar.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

        int buttonGap = pad * 3;
        int totalWidth = width;
        // Centers three buttons of width rowHeight + pad*2 with two gaps of pad*3. Example: width
        // 640, rowHeight 80, pad 20 gives button width 120 and a group of 360 + 120 = 480, so left
        // = 80.
        int buttonLeft = (totalWidth - (rowHeight + pad * 2) * 3 - buttonGap * 2) / 2;

        // Created with click state true and paused by default, unlike previous and next;
        // switchPlayback and togglePlay set it back to false.
        playButton = addActionButton(getContext(), controlBar, R.drawable.playback_pause, R.drawable.playback_play, R.drawable.playprevious_disable, true, buttonListener, rowHeight + pad * 2, rowHeight, barHeight, rowHeight, buttonLeft, 0);
        playButton.setId(0x1001);

        previousButton = addActionButton(getContext(), controlBar, R.drawable.playprevious, R.drawable.playprevious_yellow, R.drawable.playprevious_disable, false, buttonListener, rowHeight + pad * 2, rowHeight, barHeight, rowHeight, buttonLeft + buttonGap + rowHeight + pad * 2, 0);
        previousButton.setId(0x1002);

        nextButton = addActionButton(getContext(), controlBar, R.drawable.playnext, R.drawable.playnext_yellow, R.drawable.playnext_disable, false, buttonListener, rowHeight + pad * 2, rowHeight, barHeight, rowHeight, buttonLeft + buttonGap * 2 + (rowHeight + pad * 2) * 2, 0);
        nextButton.setId(0x1003);
    }

    /**
     * Gives up when there is no address or no connected client. Each call that gets as far as the
     * search adds another ChannelId to records.
     */
    private void requestRecordData(String serverAddress, int playerIndex, int startTime, int endTime) {
        LogFacade.info("------1-----RequestSearchData------------------");
        if (serverAddress == null || TextUtils.isEmpty(serverAddress)) {
            return;
        }
        DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(serverAddress, true);
        if (deviceInfo != null && deviceInfo.client != null) {
            records.add(ChannelId.create());
            // The search takes the zero-based channel, hence the minus one.
            deviceInfo.client.searchRecords(playerIndex - 1, startTime, endTime);
            LogFacade.info("------2-----RequestSearchData------------------");
        }
    }

    /**
     * Reads count fixed-size index headers from data starting at offset. The channel index is
     * looked up from the first header and again on later ones while the lookup returns 0. Any
     * exception is printed and swallowed.
     */
    public void onSearchLiveData(ServerClient client, byte[] data, int offset, int count) {
        endFlag = false;
        LogFacade.info("-----------onSearchLiveData------------------");
        if (client == null || data == null) {
            return;
        }
        try {
            // Anything other than client state 10 is ignored.
            if (client.getState() == 10) {
                List<IndexHeader> headers = new ArrayList<>();
                int index = 0;
                for (int i = 0; i < count; i++) {
                    IndexHeader header = IndexHeader.fromBytes(data, offset);
                    if (index == 0) {
                        index = client.findChannelIndex(header.channel);
                    }
                    headers.add(header);
                    offset += IndexHeader.getSize();
                }
                // No headers (count zero or less) posts the no-data message with the device name,
                // unless the index is -1 or the client's device is not found.
                if (headers.size() == 0) {
                    if (index == -1) {
                        return;
                    }
                    DeviceInfo deviceInfo = AppConfig.deviceManager.findDeviceByConnection(client);
                    if (deviceInfo == null) {
                        return;
                    }
                    Message message = handler.obtainMessage();
                    message.what = 65536;
                    message.obj = deviceInfo.deviceName;
                    message.arg1 = index;
                    handler.sendMessage(message);
                    return;
                }
                LogFacade.info("-----------RequestSearchData success mStartTime = " + startTime + ",mEndTime = " + endTime);
                // A new session id is given to both this view and the player before the start
                // request, so frames from earlier sessions get filtered out.
                sessionId = AppConfig.nextChannelId();
                player.setChannelId(sessionId);
                sendSearchRequest(client, index, startTime, endTime, true, sessionId, false, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null client is ignored. start true sends command 2051 and false sends 2055; the other
     * arguments are passed through, with the fourth always true.
     */
    private void sendSearchRequest(ServerClient client, int playerIndex, int startTime, int endTime, boolean start, int sessionId, boolean flag, int value) {
        if (client == null) {
            return;
        }
        int command = start ? 2051 : 2055;
        client.sendPlaybackControl(command, playerIndex, true, startTime, endTime, sessionId, flag, value);
    }

    public void onStreamData(int channel, byte[] data, int width, long timestamp, boolean keyFrame, int availableSize, int totalSize, long frameTime, ServerClient client, int sessionId, int requestSessionId, int playback, List<XmlUtils.RecordItem> items) {
        if (client == null || serverAddress == null) {
            return;
        }
        // Frames must match the one-based channel, the current session and this server address;
        // all others are dropped.
        if (channel == playerIndex && this.sessionId == requestSessionId) {
            if (!client.getServerAddress().equals(serverAddress)) {
                return;
            }
            if (player != null) {
                player.onVideoFrame(channel, data, width, timestamp, keyFrame, availableSize, totalSize, frameTime, sessionId, requestSessionId, playback, 0, 0, items);
            }
        }
    }

    /**
     * Ignores end reports for other servers or channels. The last frame time is pushed through
     * onPlayTimeUpdate so the bar and date show the final position before decoding stops and the
     * queue is cleared.
     */
    public void onStreamEnded(String serverAddress, int playerIndex, int result) {
        if (serverAddress == null || this.serverAddress == null || playerIndex != this.playerIndex || !serverAddress.equals(this.serverAddress)) {
            return;
        }
        long lastFrameTime = player.getLastFrameTime();
        onPlayTimeUpdate(player, 1, lastFrameTime);
        if (player != null) {
            player.stopDecodeThread();
            player.clearFrameQueue();
        }
        if (callback != null) {
            callback.onPlaybackFinished();
        }
    }

    private void onBackClick() {
        if (callback != null) {
            callback.onBackClicked();
        }
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    public void onResume() {
        endFlag = false;
        DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(serverAddress, true);
        if (deviceInfo != null && deviceInfo.client != null) {
            sendSearchRequest(deviceInfo.client, playerIndex, startTime, endTime, false, sessionId, false, -1);
        }
        if (player != null) {
            player.resetPlayback();
        }
    }

    @Override
    public void onPlayTimeUpdate(LiveVideoView view, int index, long time) {
        // frame time is given in microseconds
        Date date = new Date(time / 1000);
        Message message = handler.obtainMessage();
        message.obj = date;
        message.what = 65537;
        handler.sendMessage(message);
    }

    /**
     * These gesture, recording and decoder callbacks do nothing in playback.
     */
    @Override
    public void onViewDoubleTap(LiveVideoView view) {
    }

    @Override
    public void onViewLongPress() {
    }

    @Override
    public void onRenderViewTouched(LiveVideoView view) {
    }

    @Override
    public void onViewSingleTap(LiveVideoView view) {
    }

    @Override
    public void onRecordStopped(String message) {
    }

    @Override
    public void onCaptureFinished(String type, String message) {
    }

    @Override
    public void onTwoFingerSwipe(boolean loading) {
    }

    @Override
    public void onHardwareDecodeChanged(boolean fullScreen) {
    }

    @Override
    public void onViewFling(int x, int y, MotionEvent event) {
    }

    @Override
    public void onTouchUp(LiveVideoView view, int index, MotionEvent event) {
    }

    @Override
    public int getPlayState() {
        return 0;
    }

    @Override
    public boolean onViewMove(LiveVideoView view, int x, int y, int width, int height, MotionEvent event, boolean swipeLeft) {
        return false;
    }

    @Override
    public boolean canPlayFrame(String url, int index, long timestamp) {
        return true;
    }

    @Override
    public void onFullScreenZoom() {
    }

    @Override
    public void onViewDragStart(LiveVideoView view) {
    }

    @Override
    public void onViewTouchDown(LiveVideoView view) {
    }

    @Override
    public boolean isFaceDetectEnabled() {
        return false;
    }

    @Override
    public void onHardwareDecodeStopped() {
    }
}
