package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player grid: a fixed set of LiveVideoView windows shown 1, 4, 9 or 16 at a time (any count
 * up to the window count), one of them selected. The windows beyond the split are paged through;
 * a window can be shown alone (double tap), dragged onto another window to swap the two, or
 * dragged off the grid to close it. Frames and audio from the device connections are handed to
 * the windows that show their channel; the audio of the window whose audio is on is played.
 */
public class PlaybackManager extends BaseLayout implements PlayerListener {

    /**
     * What the grid reports to the page that holds it.
     */
    public interface Listener {
        // a window was dropped onto another one and took its place
        void onServerClientChanged(LiveVideoView view, ServerClient client, int playerIndex, boolean dropped);

        // a window was dragged off the grid: its channel is to be closed
        void onPlaybackClosed(LiveVideoView view, ServerClient client, int playerIndex);

        // id 1: the selected window asks for the next (true) or previous channel
        boolean onSwitchChannel(LiveVideoView view, int id, boolean next);

        void onCaptureFinished(String path, String name);

        // a window was tapped and is now the selected one
        void onPlayerSelected(LiveVideoView view);

        // the state of the selected window changed (recording stopped, page turned)
        void onPlayerUnselected(LiveVideoView view);

        void onPlayTimeUpdate(LiveVideoView view, int playerIndex, long timestamp);

        // the window was shown alone or back in the split
        void onPlayerClicked(LiveVideoView view);

        // a window was selected by the grid itself
        void onSelectPlayer(LiveVideoView view);

        // a dragged window is over (true) or off (false) the grid
        void onShowChannels(boolean show);

        void onHardwareStateChanged();

        // a window was taken up for dragging; the page raises its own controls above the grid
        void bringViewsToFront();
    }

    // PCM from the devices: 8 kHz, mono, 16 bit
    private static final int AUDIO_SAMPLE_RATE = 8000;

    private final Listener listener;
    private final PlayerStateListener dataListener;
    private final boolean deviceStream;
    private final ArrayList<LiveVideoView> players = new ArrayList<LiveVideoView>();
    private int playerCount = 1;
    private int firstIndex = 0;
    private int selectedIndex = 0;
    private boolean singleMode = false;
    private boolean swipeEnabled = true;
    private LiveVideoView touchedView = null;
    private LiveVideoView dragView = null;
    private AudioPlayer audioPlayer = null;
    private final Object audioLock = new Object();

    public PlaybackManager(Context context, Listener listener, PlayerStateListener dataListener, boolean deviceStream) {
        super(context);
        this.listener = listener;
        this.dataListener = dataListener;
        this.deviceStream = deviceStream;
    }

    // ---------------------------------------------------------------- windows and split

    /**
     * Sets how many windows the grid holds (16 for device streams, 1 for a local file).
     */
    public void setWindowCount(int count) {
        if (count < 1) {
            count = 1;
        }
        while (players.size() < count) {
            LiveVideoView view = new LiveVideoView(getContext(), this);
            int index = players.size();
            view.setVideoWindowIndex(index);
            view.setOrigPosition(index);
            view.setVisibility(View.INVISIBLE);
            players.add(view);
            addView(view, new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
        }
        while (players.size() > count) {
            LiveVideoView view = players.remove(players.size() - 1);
            view.resetPlayback();
            view.releaseDecoderNow();
            removeView(view);
        }
        if (playerCount > count) {
            playerCount = count;
        }
        if (selectedIndex >= count) {
            selectedIndex = 0;
        }
        if (players.size() > 0) {
            players.get(selectedIndex).setSelected(true);
        }
        layoutPlayers();
    }

    /**
     * Shows count windows at a time, starting with the page of the selected window; single shows
     * the selected window alone.
     */
    public void setPlayerCount(int count, boolean single) {
        if (count < 1) {
            count = 1;
        }
        if (count > players.size()) {
            count = players.size();
        }
        playerCount = count;
        singleMode = single;
        firstIndex = playerCount > 0 ? (selectedIndex / playerCount) * playerCount : 0;
        layoutPlayers();
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public void setSingleMode(boolean single) {
        if (singleMode == single) {
            return;
        }
        singleMode = single;
        layoutPlayers();
    }

    /**
     * Shows the page that holds window index and selects that window.
     */
    public void switchToWindow(int index) {
        if (index < 0 || index >= players.size()) {
            return;
        }
        select(index);
        firstIndex = (index / playerCount) * playerCount;
        layoutPlayers();
    }

    /**
     * Shows the next or previous page of windows and selects its first window.
     */
    public void turnPage(boolean next) {
        if (playerCount >= players.size()) {
            return;
        }
        int pages = (players.size() + playerCount - 1) / playerCount;
        int page = firstIndex / playerCount;
        page = next ? (page + 1) % pages : (page + pages - 1) % pages;
        firstIndex = page * playerCount;
        singleMode = false;
        select(firstIndex);
        layoutPlayers();
        if (listener != null) {
            listener.onPlayerUnselected(getSelectedPlayer());
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    // the grid's size changed with the screen layout (full screen or not)
    public void setFullScreen(boolean fullScreen) {
        layoutPlayers();
    }

    /**
     * Lays the windows out again in the grid's present size.
     */
    public void refreshLayout() {
        layoutPlayers();
    }

    public void onResize(int width, int height) {
        layoutPlayers();
    }

    public void setVisibleFlag(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private static int columns(int count) {
        if (count <= 1) {
            return 1;
        }
        if (count <= 4) {
            return 2;
        }
        if (count <= 9) {
            return 3;
        }
        return 4;
    }

    private void layoutPlayers() {
        if (!(getLayoutParams() instanceof AbsoluteLayout.LayoutParams)) {
            return;
        }
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        int cols = columns(playerCount);
        int rows = (playerCount + cols - 1) / cols;
        for (int i = 0; i < players.size(); i++) {
            LiveVideoView view = players.get(i);
            boolean shown = singleMode ? i == selectedIndex : i >= firstIndex && i < firstIndex + playerCount;
            // a hidden window keeps a cell's size, so its texts can be set while it is not shown
            int w = width / cols;
            int h = height / rows;
            int x = 0;
            int y = 0;
            if (shown && singleMode) {
                w = width;
                h = height;
            } else if (shown) {
                int position = i - firstIndex;
                x = (position % cols) * w;
                y = (position / cols) * h;
            }
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            view.setParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
            view.layoutViews();
            view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        layoutPlayers();
    }

    // ---------------------------------------------------------------- selection and lookup

    public LiveVideoView getPlayer(int index) {
        if (index < 0 || index >= players.size()) {
            return null;
        }
        return players.get(index);
    }

    public LiveVideoView getSelectedPlayer() {
        return getPlayer(selectedIndex);
    }

    /**
     * The window index of the selected window, or -1 when it shows no channel.
     */
    public int getSelectedIndex() {
        LiveVideoView view = getSelectedPlayer();
        if (view == null || view.getPlayerIndex() == -1) {
            return -1;
        }
        return selectedIndex;
    }

    private void select(int index) {
        for (int i = 0; i < players.size(); i++) {
            players.get(i).setSelected(i == index);
        }
        selectedIndex = index;
    }

    public void setPlayerSelected(LiveVideoView view) {
        int index = players.indexOf(view);
        if (index != -1) {
            select(index);
        }
    }

    public LiveVideoView findPlayer(String address, int playerIndex) {
        if (address == null) {
            return null;
        }
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() == playerIndex && address.equals(view.getServerAddress())) {
                return view;
            }
        }
        return null;
    }

    private LiveVideoView findPlayer(ServerClient client, int playerIndex) {
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() == playerIndex && (client == null || view.getServerClient() == client)) {
                return view;
            }
        }
        return null;
    }

    // the highest channel number shown in the page
    public int getMaxWindowCount() {
        int max = 0;
        for (int i = firstIndex; i < firstIndex + playerCount && i < players.size(); i++) {
            max = Math.max(max, players.get(i).getPlayerIndex());
        }
        return max;
    }

    // the lowest channel number shown in the page
    public int getMinWindowCount() {
        int min = -1;
        for (int i = firstIndex; i < firstIndex + playerCount && i < players.size(); i++) {
            int index = players.get(i).getPlayerIndex();
            if (index > 0 && (min == -1 || index < min)) {
                min = index;
            }
        }
        return min == -1 ? 1 : min;
    }

    /**
     * The devices whose channels the windows show, each once.
     */
    public ArrayList<DeviceInfo> getPlayerDevice() {
        ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        ArrayList<String> addresses = new ArrayList<String>();
        for (LiveVideoView view : players) {
            String address = view.getServerAddress();
            if (view.getPlayerIndex() == -1 || address == null || address.equals("") || addresses.contains(address)) {
                continue;
            }
            addresses.add(address);
            DeviceInfo device = AppConfig.deviceManager.findDevice(address, true);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * The device of the selected window (selected) or of the first window that shows a channel;
     * with online, only a device that is online.
     */
    public DeviceInfo getDeviceInfo(boolean selected, boolean online) {
        LiveVideoView view = selected ? getSelectedPlayer() : null;
        if (view == null || view.getPlayerIndex() == -1) {
            view = null;
            for (LiveVideoView player : players) {
                if (player.getPlayerIndex() != -1) {
                    view = player;
                    break;
                }
            }
        }
        if (view == null || view.getServerAddress() == null) {
            return null;
        }
        DeviceInfo device = AppConfig.deviceManager.findDevice(view.getServerAddress(), true);
        if (device != null && online && !device.online) {
            return null;
        }
        return device;
    }

    // ---------------------------------------------------------------- state of all windows

    public boolean getIfPlayChs() {
        return getPlayChsCount() > 0;
    }

    public int getPlayChsCount() {
        int count = 0;
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() != -1) {
                count++;
            }
        }
        return count;
    }

    public int getRecordingCount() {
        int count = 0;
        for (LiveVideoView view : players) {
            if (view.getRecordState()) {
                count++;
            }
        }
        return count;
    }

    public boolean isCaptureBusy() {
        LiveVideoView view = getSelectedPlayer();
        return view != null && view.snapshotPending;
    }

    public boolean isSegCaptureBusy() {
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() != -1 && view.snapshotPending) {
                return true;
            }
        }
        return false;
    }

    public boolean isHardwareDecodeEnabled() {
        LiveVideoView view = getSelectedPlayer();
        return view != null && view.isHardwarePlaying();
    }

    /**
     * Sync playback is possible while every window with a channel plays the same day.
     */
    public boolean isSyncPlayback() {
        int day = -1;
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() == -1) {
                continue;
            }
            if (day == -1) {
                day = view.getTimeOffset();
            } else if (day != view.getTimeOffset()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The latest day start (seconds) among the windows with a channel.
     */
    public int getMaxStartTime() {
        int max = 0;
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() != -1 && view.getTimeOffset() > max) {
                max = view.getTimeOffset();
            }
        }
        return max;
    }

    /**
     * The play position (µs) of the windows with a channel: the latest one, or the earliest;
     * playingOnly leaves out windows that show no frame yet.
     */
    public long getPlayPosition(boolean latest, boolean playingOnly) {
        long position = 0L;
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() == -1 || view.getCurrentTimestamp() == 0L) {
                continue;
            }
            if (playingOnly && !view.isFrameReady()) {
                continue;
            }
            long time = view.getCurrentTimestamp();
            if (position == 0L || (latest ? time > position : time < position)) {
                position = time;
            }
        }
        return position;
    }

    /**
     * The date and time the selected window shows, or now.
     */
    public Date getCurrentDate() {
        LiveVideoView view = getSelectedPlayer();
        if (view == null || view.getCurrentTimestamp() == 0L) {
            return new Date();
        }
        return new Date(view.getCurrentTimestamp() / 1000L);
    }

    // ---------------------------------------------------------------- channels in windows

    /**
     * Puts the channel of a device connection in a window (a local file when client is null).
     */
    public void openPlayer(String address, ServerClient client, int playerIndex, LiveVideoView view, String name) {
        if (view == null) {
            return;
        }
        view.setServerAddress(address == null ? "" : address);
        view.setServerName(name == null ? "" : name);
        if (client != null) {
            view.setServerClient(client);
            if (dataListener != null) {
                client.setPlayerStateListener(dataListener);
            }
        }
        view.setPlayerIndex(playerIndex);
        view.resetState();
        view.showLoading(true);
        view.showVideo();
        // the window's name shows the channel before its first picture
        view.layoutViews();
    }

    /**
     * Puts channel playerIndex of a device connection in a window for remote playback.
     */
    public void bindPlayer(int playbackType, ServerClient client, int playerIndex, LiveVideoView view, int streamFlag) {
        if (view == null || client == null) {
            return;
        }
        DeviceInfo device = AppConfig.deviceManager.findDeviceByConnection(client);
        view.setServerClient(client);
        if (dataListener != null) {
            client.setPlayerStateListener(dataListener);
        }
        view.setServerAddress(client.getServerAddress());
        view.setServerName(device != null ? device.name : "");
        view.setPlayerIndex(playerIndex);
        view.setPreCodeStream(playbackType == 1 && streamFlag != 0 && playerCount == 1);
        view.showLoading(true);
        view.showVideo();
    }

    /**
     * A window showing playerIndex is ready for the frames of a request (a local file when
     * client is null, whose frames come through onVideoFrame and carry codecType themselves).
     */
    public void sendRequest(int playerIndex, int channelIndex, int channelCount, ServerClient client, int codecType, int startTime, int endTime) {
        LiveVideoView view = findPlayer(client, playerIndex);
        if (view == null) {
            return;
        }
        view.resetState();
        view.startNoDataTimer();
    }

    /**
     * Empties a window: no channel, no stream, the logo shown.
     */
    public void closeView(LiveVideoView view) {
        if (view == null) {
            return;
        }
        if (view.getRecordState()) {
            view.stopRecord();
        }
        view.setAudioState(false);
        view.cancelNoDataTimer();
        view.stopHardware();
        view.resetPlayback();
        view.setPlayerIndex(-1);
        view.setServerAddress("");
        view.setServerName("");
        view.setPlayVideoState(false);
        view.showLoading(false);
        view.hideVideo();
        view.layoutViews();
    }

    /**
     * Stops the stream of a window that keeps its channel (its stream is asked for again).
     */
    public void stopPlayer(LiveVideoView view) {
        if (view == null) {
            return;
        }
        view.cancelNoDataTimer();
        view.stopHardware();
        view.stopDecodeThread();
        view.resetState();
    }

    /**
     * Starts or stops the recording of a window.
     */
    public void openView(ServerClient client, LiveVideoView view) {
        if (view == null || view.getPlayerIndex() == -1) {
            return;
        }
        view.toggleRecord();
    }

    /**
     * Takes a snapshot of the selected window, or of every window with a channel when each
     * window gets its own picture (segmentation shot); returns how many windows take one.
     */
    public int capture() {
        int count = 0;
        for (LiveVideoView view : players) {
            boolean take = AppConfig.segmentationShot ? view.getPlayerIndex() != -1 : view == getSelectedPlayer() && view.getPlayerIndex() != -1;
            if (!take || !view.isFrameReady()) {
                continue;
            }
            view.resetSnapshotCount();
            view.snapshotPending = true;
            count++;
        }
        return count;
    }

    // ---------------------------------------------------------------- audio

    /**
     * Turns the audio of the window showing playerIndex of client on; every other window's audio
     * goes off, as only one window is heard.
     */
    public void restartPlayer(ServerClient client, int playerIndex) {
        LiveVideoView target = findPlayer(client, playerIndex);
        if (target == null) {
            return;
        }
        for (LiveVideoView view : players) {
            if (view != target && view.getAudioState()) {
                view.setAudioState(false);
                view.flushHardwareDecoder();
            }
        }
        target.setAudioState(true);
        synchronized (audioLock) {
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
                audioPlayer.init(true, AUDIO_SAMPLE_RATE);
            }
        }
    }

    /**
     * Turns the audio of all windows off (on: of the selected window on).
     */
    public void applyAudio(boolean on) {
        LiveVideoView selected = getSelectedPlayer();
        if (on && selected != null) {
            restartPlayer(selected.getServerClient(), selected.getPlayerIndex());
            return;
        }
        for (LiveVideoView view : players) {
            if (view.getAudioState()) {
                view.setAudioState(false);
                view.flushHardwareDecoder();
            }
        }
        releaseAudio();
    }

    private void releaseAudio() {
        synchronized (audioLock) {
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
        }
    }

    // ---------------------------------------------------------------- data from the connections

    public void onVideoFrame(int playerIndex, byte[] data, int length, long timestamp, boolean keyFrame, int width, int height,
                             long extTimestamp, ServerClient client, int frameIndex, int channelId, int codecType, int frameKind,
                             int flags, List<XmlUtils.RecordItem> extInfos) {
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() != playerIndex || (client != null && view.getServerClient() != client)) {
                continue;
            }
            view.onVideoFrame(playerIndex, data, length, timestamp, keyFrame, width, height, extTimestamp, frameIndex,
                    channelId, codecType, frameKind, flags, extInfos);
        }
    }

    public void onStreamChanged(ServerClient client, int playerIndex, int width, int height, int codecType, int frameIndex, int frameRate) {
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() == playerIndex && (client == null || view.getServerClient() == client)) {
                view.onStreamChanged(playerIndex, width, height, codecType, frameIndex, frameRate);
            }
        }
    }

    public void onAudioData(int playerIndex, byte[] data, int length, long timestamp, long extTimestamp) {
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() != playerIndex) {
                continue;
            }
            view.onAudioData(playerIndex, data, length, timestamp, extTimestamp);
            if (view.getAudioState()) {
                synchronized (audioLock) {
                    if (audioPlayer != null) {
                        byte[] copy = new byte[length];
                        System.arraycopy(data, 0, copy, 0, length);
                        audioPlayer.enqueueTimedFrame(copy, length, extTimestamp);
                    }
                }
            }
        }
    }

    /**
     * The answer to a stream request of a window: 0 the stream comes, 1 no right to the channel,
     * 2 the channel is offline, else the request failed.
     */
    public void dispatchData(int operId, int tag, int playerIndex, ServerClient client, int requestPlayIndex, int errorCode, int mode) {
        LiveVideoView view = findPlayer(client, playerIndex);
        if (view == null) {
            return;
        }
        if (errorCode == 0) {
            view.startNoDataTimer();
        } else if (errorCode == 1) {
            view.cancelNoDataTimer();
            view.showNoAuthority(true);
        } else if (errorCode == 2) {
            view.cancelNoDataTimer();
            view.showChannelOffline();
        } else {
            view.cancelNoDataTimer();
            view.showRequestStreamFail(true);
        }
    }

    /**
     * A text message for a channel of a device (address), shown scrolling over its window.
     */
    public void onFileEvent(String address, int playerIndex, String message) {
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() == playerIndex && address != null && address.equals(view.getServerAddress())) {
                view.onChannelMessage(playerIndex, message);
            }
        }
    }

    // ---------------------------------------------------------------- whole grid

    public void prepare() {
        setVisibility(View.VISIBLE);
        layoutPlayers();
    }

    public void resetState() {
        dragView = null;
        touchedView = null;
    }

    public void hidePopups() {
        LiveVideoView view = dragView;
        dragView = null;
        if (view != null) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }
    }

    // stops drawing in every window (the page is hidden or paused)
    public void suspend() {
        for (LiveVideoView view : players) {
            view.setRenderReady(false);
        }
    }

    public void resumeAll() {
        for (LiveVideoView view : players) {
            view.setRenderReady(true);
        }
    }

    public void restoreState() {
        hidePopups();
        if (singleMode) {
            setSingleMode(false);
        }
    }

    public void clearSession() {
        for (LiveVideoView view : players) {
            if (view.isHardwarePlaying()) {
                view.stopHardware();
            }
        }
        releaseAudio();
    }

    // empties every window
    public void resetAll() {
        for (LiveVideoView view : players) {
            closeView(view);
        }
        releaseAudio();
    }

    // back to the first page with its first window selected
    public void restartPlayback() {
        firstIndex = 0;
        singleMode = false;
        select(0);
        layoutPlayers();
    }

    public void stopAll() {
        for (LiveVideoView view : players) {
            view.cancelNoDataTimer();
            if (view.getRecordState()) {
                view.stopRecord();
            }
            view.resetPlayback();
        }
        releaseAudio();
    }

    @Override
    public void release() {
        stopAll();
        for (LiveVideoView view : players) {
            view.releaseDecoderNow();
        }
        super.release();
    }

    // ---------------------------------------------------------------- PlayerListener

    @Override
    public int getPlayState() {
        return deviceStream ? 1 : 0;
    }

    /**
     * In sync playback a window waits while it is more than a second ahead of another playing
     * window.
     */
    @Override
    public boolean canPlayFrame(String address, int playerIndex, long timestamp) {
        if (!AppConfig.synPlayback) {
            return true;
        }
        for (LiveVideoView view : players) {
            if (view.getPlayerIndex() == -1 || (view.getPlayerIndex() == playerIndex && view.getServerAddress().equals(address))) {
                continue;
            }
            if (!view.getDecodeThreadRunning() || !view.isFrameReady() || view.getCurrentTimestamp() == 0L) {
                continue;
            }
            if (timestamp - view.getCurrentTimestamp() > 1000000L) {
                return false;
            }
        }
        return true;
    }

    // face boxes are drawn whenever the device sends them
    @Override
    public boolean isFaceDetectEnabled() {
        return deviceStream;
    }

    @Override
    public void onCaptureFinished(String path, String name) {
        if (listener != null) {
            listener.onCaptureFinished(path, name);
        }
    }

    @Override
    public void onRecordStopped(String thumbnailPath) {
        if (listener != null) {
            listener.onPlayerUnselected(getSelectedPlayer());
        }
    }

    @Override
    public void onPlayTimeUpdate(LiveVideoView view, int playerIndex, long timestamp) {
        if (listener != null) {
            listener.onPlayTimeUpdate(view, playerIndex, timestamp);
        }
    }

    @Override
    public void onHardwareDecodeChanged(boolean hardware) {
        if (listener != null) {
            listener.onHardwareStateChanged();
        }
    }

    @Override
    public void onHardwareDecodeStopped() {
        if (listener != null) {
            listener.onHardwareStateChanged();
        }
    }

    // a zoomed (hardware) window covers the grid: the others are hidden until it is shown normally again
    @Override
    public void onFullScreenZoom() {
        singleMode = !singleMode;
        if (singleMode) {
            for (int i = 0; i < players.size(); i++) {
                if (i != selectedIndex) {
                    players.get(i).setVisibility(View.INVISIBLE);
                }
            }
            players.get(selectedIndex).bringToFront();
        } else {
            layoutPlayers();
        }
    }

    @Override
    public void onTwoFingerSwipe(boolean next) {
        if (!swipeEnabled || singleMode || dragView != null) {
            return;
        }
        turnPage(next);
    }

    @Override
    public void onTouchUp(LiveVideoView view, int maxMoveDistance, MotionEvent event) {
        touchedView = null;
        if (dragView == null || view != dragView) {
            return;
        }
        dragView = null;
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        if (listener != null) {
            listener.onShowChannels(false);
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (!bounds.contains(x, y)) {
            if (view.getPlayerIndex() != -1 && listener != null) {
                listener.onPlaybackClosed(view, view.getServerClient(), view.getPlayerIndex());
            }
            return;
        }
        LiveVideoView target = getWindowAt(x, y);
        if (target == null || target == view) {
            layoutPlayers();
            return;
        }
        swapWindows(view, target);
        if (listener != null && view.getServerClient() != null) {
            listener.onServerClientChanged(view, view.getServerClient(), view.getPlayerIndex(), true);
        }
    }

    /**
     * The shown window under a point of the screen, or null.
     */
    public LiveVideoView getWindowAt(int rawX, int rawY) {
        int[] location = new int[2];
        for (LiveVideoView view : players) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            view.getLocationOnScreen(location);
            if (rawX >= location[0] && rawX < location[0] + view.getWidth()
                    && rawY >= location[1] && rawY < location[1] + view.getHeight()) {
                return view;
            }
        }
        return null;
    }

    private void swapWindows(LiveVideoView a, LiveVideoView b) {
        int ia = players.indexOf(a);
        int ib = players.indexOf(b);
        players.set(ia, b);
        players.set(ib, a);
        a.setVideoWindowIndex(ib);
        b.setVideoWindowIndex(ia);
        if (selectedIndex == ia) {
            selectedIndex = ib;
        } else if (selectedIndex == ib) {
            selectedIndex = ia;
        }
        layoutPlayers();
    }

    @Override
    public void onViewTouchDown(LiveVideoView view) {
        touchedView = view;
    }

    @Override
    public void onViewDragStart(LiveVideoView view) {
        touchedView = view;
        startDrag(view);
    }

    @Override
    public void onViewLongPress() {
        if (touchedView != null && touchedView.getPlayerIndex() != -1 && !singleMode) {
            startDrag(touchedView);
        }
    }

    private void startDrag(LiveVideoView view) {
        dragView = view;
        view.bringToFront();
        if (listener != null) {
            listener.bringViewsToFront();
            listener.onShowChannels(true);
        }
    }

    @Override
    public boolean onViewMove(LiveVideoView view, int dx, int dy, int totalX, int totalY, MotionEvent event, boolean dragging) {
        if (view != dragView) {
            return false;
        }
        view.setTranslationX(view.getTranslationX() + dx);
        view.setTranslationY(view.getTranslationY() + dy);
        return true;
    }

    @Override
    public void onViewSingleTap(LiveVideoView view) {
        setPlayerSelected(view);
        if (listener != null) {
            listener.onPlayerSelected(view);
        }
    }

    @Override
    public void onViewDoubleTap(LiveVideoView view) {
        setPlayerSelected(view);
        if (playerCount > 1) {
            setSingleMode(!singleMode);
        }
        if (listener != null) {
            listener.onPlayerClicked(view);
        }
    }

    @Override
    public void onViewFling(int direction, int playerIndex, MotionEvent event) {
        if (!swipeEnabled || listener == null) {
            return;
        }
        LiveVideoView view = getSelectedPlayer();
        if (view != null && view.getPlayerIndex() == playerIndex) {
            listener.onSwitchChannel(view, 1, direction == 1);
        }
    }

    // the window's surface went away; it draws again when the surface is back
    @Override
    public void onRenderViewTouched(LiveVideoView view) {
        view.requestRender();
    }
}
