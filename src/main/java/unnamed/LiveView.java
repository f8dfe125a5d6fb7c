/*
 * Runs the live page: initLayout builds a title bar, the window grid (PlaybackManager), a
 * ten-button tool bar and the channel panel, and the other methods route between them. Channels
 * reach windows through playChannels, openChannel, openDevice, openPreview and onSwitchChannel,
 * which all end in startLive; closeChannel and closeAll undo them by closing the device stream and
 * then the window. The page is the grid's listener and the panel's callback, and it forwards
 * frames, audio and stream answers to the grid, posting to the UI thread the work that touches
 * views. Tool buttons open panels (PTZ, alarm output, fisheye, colour) over the channel panel's
 * area, each closed by a second press, and capturePending counts pictures still to be saved so
 * that a new capture waits for the last one.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.dvc.connect.R;

/**
 * The live page: the player grid with the live streams of the devices' channels, a tool bar
 * (split, snapshot, record, audio, PTZ, alarm output, fisheye, picture colour, close all, play
 * back the selected channel) and the channel panel (DeviceChannelLayout) below, whose channels are tapped or dragged into the
 * windows.
 *
 * The ServerClient calls it makes, with 0-based channel numbers: setStreamState(channel, main,
 * sub, audio) opens (main stream for a single window, sub stream in a split), changes and closes
 * (all false) a live stream; setAudio(channel, on, 0, 0); sendPtzCommand(channel, command, arg, 4)
 * from the PTZ panel (TitleBarHelper): the pad's directions 1-8 and 0 stop, 9/10 zoom, 11/12
 * focus, 13/14 iris, 16 go to preset arg, 22/23 run/stop cruise arg; sendQueries of the panel's
 * preset and cruise lists, sendXml(4141, "getAlarmOutStatus", "") and sendXml(4142,
 * "setAlarmOutStatus", xml), answered through onDeviceData; setChannelColor from the colour
 * panel (LiveColorView), answered through onChannelColorChanged.
 */
public class LiveView extends BaseLayout implements PlaybackManager.Listener, PlayerStateListener,
        DeviceChannelLayout.PlayerCallback {
    /**
     * Request tags for sendXml; replies to TAG_ALARM_OUT_STATUS come back through onDeviceData
     * under the same tag.
     */
    private static final int TAG_ALARM_OUT_STATUS = 4141;
    private static final int TAG_SET_ALARM_OUT = 4142;
    /**
     * Zoom out, focus and iris numbers are not listed here but derived from PTZ_ZOOM_IN in
     * onPtzAdjust.
     */
    private static final int PTZ_STOP = 0;
    private static final int PTZ_ZOOM_IN = 9;
    private static final int PTZ_PRESET_GO = 16;
    private static final int PTZ_CRUISE_RUN = 22;
    private static final int PTZ_CRUISE_STOP = 23;
    private static final int PTZ_SPEED = 4;
    /**
     * Window counts that the split button cycles through; splitFor picks the smallest one that
     * holds a given number of channels.
     */
    private static final int[] SPLITS = {1, 4, 9, 16};

    private PlaybackManager grid = null;
    private DeviceChannelLayout channelPanel = null;
    private BaseLayout toolBar = null;
    private ImageView recordButton = null;
    private ImageView audioButton = null;
    private ImageView playbackButton = null;
    private TitleBarHelper ptzPanel = null;
    private AlarmOutView alarmOutView = null;
    private FishEyeModelPanel fishEyePanel = null;
    private LiveColorView colorView = null;
    private int gridHeight = 0;
    /**
     * Pictures of the last capture not yet reported by onCaptureFinished; while above 0 a new
     * capture is refused.
     */
    private int capturePending = 0;

    public LiveView(Context context, MainViewActivity activity) {
        super(context, activity);
    }

    /**
     * Builds the page; its layout params must be set before.
     */
    public void initLayout() {
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        int titleHeight = Dimens.titleHeight * AppConfig.screenHeight / 1136;
        int barHeight = Dimens.itemHeight * AppConfig.screenHeight / 1136;
        // The grid is 4:3 over the full page width; a 720-wide page gives a 540-high grid.
        gridHeight = width * 3 / 4;
        setBackgroundColor(Color.WHITE);
        setOnTouchListener(touchListener);

        BaseLayout titleBar = addLayout(getContext(), this, width, titleHeight, 0, 0);
        titleBar.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
        TextView title = addTextView(getContext(), titleBar, getResources().getString(R.string.LiveView_Title), width, titleHeight, 0, 0, 1);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(AppConfig.titleTextSize);
        ImageView back = addImageView(getContext(), titleBar, R.drawable.returnbtn_white, titleHeight, titleHeight, 0, 0, 1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        grid = new PlaybackManager(getContext(), this, this, true);
        addView(grid, new AbsoluteLayout.LayoutParams(width, gridHeight, 0, titleHeight));
        // The loops over windows 0 to 15 further down match the 16 windows set here.
        grid.setWindowCount(16);
        grid.setPlayerCount(4, false);

        toolBar = addLayout(getContext(), this, width, barHeight, 0, titleHeight + gridHeight);
        toolBar.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        int[] icons = {R.drawable.fullscreen_selector, R.drawable.capturewhite, R.drawable.recordwhite, R.drawable.audiowhite,
                R.drawable.cfg_ptz, R.drawable.alarm_white_with_shadow, R.drawable.fish_eye_normal, R.drawable.ipc_camera_color,
                R.drawable.closeallvideo_white, R.drawable.instant_listener_playback};
        // Ten equal slots; each icon is two thirds of the smaller of slot width and bar height,
        // centred in its slot.
        int slot = width / icons.length;
        int icon = Math.min(slot, barHeight) * 2 / 3;
        for (int i = 0; i < icons.length; i++) {
            ImageView button = addImageView(getContext(), toolBar, icons[i], icon, icon, slot * i + (slot - icon) / 2, (barHeight - icon) / 2, 1);
            // The id is the button's index, which toolListener switches on; button 9 later gets
            // the panel's id instead.
            button.setId(i);
            button.setOnClickListener(toolListener);
            if (i == 2) {
                recordButton = button;
            } else if (i == 3) {
                audioButton = button;
            } else if (i == 9) {
                playbackButton = button;
            }
        }

        int panelTop = titleHeight + gridHeight + barHeight;
        channelPanel = new DeviceChannelLayout(getContext(), this, this, this, mainActivity, false);
        channelPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - panelTop, 0, panelTop));
        addView(channelPanel);
        channelPanel.layoutViews(false);
        channelPanel.updateChannelList(true, -1);
        // "play back this channel" is handled by the channel panel, by its id
        playbackButton.setId(channelPanel.MSG_ID_PLAYBACK_CHANNEL);
        playbackButton.setOnClickListener(channelPanel.clickListener);
    }

    // ---------------------------------------------------------------- opening channels

    /**
     * Plays the channels of the device with this address: the ones the preview list holds for
     * it, else all of its channels.
     */
    public void openDevice(String address) {
        // A null address is looked up as an empty one.
        DeviceInfo device = AppConfig.deviceManager.findDevice(address == null ? "" : address, true);
        if (device == null) {
            return;
        }
        ArrayList<DeviceInfo> channels = new ArrayList<DeviceInfo>();
        for (DeviceInfo entry : AppConfig.getCachedDevices()) {
            // Entries of other devices, and entries with a channel number of 0 or below, are
            // skipped.
            if (device.address.equals(entry.address) && entry.channelNo > 0) {
                channels.add(entry);
            }
        }
        // With no preview entries for this device, channels 1 to channelCount are played; an
        // 8-channel device then fills a 9-window split.
        if (channels.size() == 0) {
            for (int i = 1; i <= device.channelCount; i++) {
                DeviceInfo entry = new DeviceInfo();
                entry.address = device.address;
                entry.channelNo = i;
                channels.add(entry);
            }
        }
        playChannels(channels, splitFor(channels.size()));
    }

    /**
     * Plays the channels of the preview list (AppConfig.setPreviewDevices).
     */
    public void openPreview() {
        ArrayList<DeviceInfo> channels = new ArrayList<DeviceInfo>();
        for (DeviceInfo entry : AppConfig.getCachedDevices()) {
            if (entry.channelNo > 0) {
                channels.add(entry);
            }
        }
        if (channels.size() > 0) {
            playChannels(channels, splitFor(channels.size()));
            // kept for the launch setting's last preview after a restart
            AppConfig.deviceManager.backupDefaultChannels(channels, splitFor(channels.size()));
        }
    }

    /**
     * Five channels give 9, sixteen give 16, and any count above 16 still gives 16; 0 gives 1.
     */
    private static int splitFor(int count) {
        for (int split : SPLITS) {
            if (count <= split) {
                return split;
            }
        }
        return SPLITS[SPLITS.length - 1];
    }

    /**
     * Channel numbers here are 1-based; the stream request sends channel - 1.
     */
    private void startLive(LiveVideoView view, DeviceInfo device, int channel) {
        view.setLiveMode(true);
        view.setChannelInfo(device);
        grid.openPlayer(device.address, device.client, channel, view, device.name);
        // A new channel id is taken on every call, even for an offline device.
        view.setChannelId(AppConfig.nextChannelId());
        // For an offline or unconnected device the window is bound to the channel and shows the
        // offline text, but no stream is asked for; onDeviceConnected calls startLive again once
        // it connects.
        if (device.client == null || !device.online) {
            view.showOfflineText(true);
            return;
        }
        view.setServerClient(device.client);
        view.setCanPtzShow(true);
        view.setCanColorShow(true);
        view.startNoDataTimer();
        // A single window asks for the main stream, a split for the sub stream, with audio off.
        device.client.setStreamState(channel - 1, isSingleWindow(), !isSingleWindow(), false);
    }

    private void closeChannel(LiveVideoView view) {
        ServerClient client = view.getServerClient();
        // A player index of -1 means the window holds no channel, so no close is sent to a device
        // for it.
        if (client != null && view.getPlayerIndex() != -1) {
            client.setStreamState(view.getPlayerIndex() - 1, false, false, false);
        }
        grid.closeView(view);
    }

    private boolean isSingleWindow() {
        // True while one window fills the grid, either through a one-window split or the grid's
        // single mode.
        return grid.getPlayerCount() == 1 || grid.isSingleMode();
    }

    private void closeAll() {
        // Each open window is closed, then the record and audio icons follow the now empty
        // selection.
        for (int i = 0; i < 16; i++) {
            LiveVideoView view = grid.getPlayer(i);
            if (view != null && view.getPlayerIndex() != -1) {
                closeChannel(view);
            }
        }
        updateButtons();
    }

    // ---------------------------------------------------------------- tool bar

    private final View.OnClickListener toolListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selected window may be null or empty; each handler checks what it needs.
            LiveVideoView view = grid.getSelectedPlayer();
            switch (v.getId()) {
                case 0:
                    changeSplit();
                    break;
                case 1:
                    capture();
                    break;
                case 2:
                    // The record button passes the selected window to grid.openView and then
                    // redraws the record icon from the window's state.
                    if (view != null && view.getPlayerIndex() != -1) {
                        grid.openView(view.getServerClient(), view);
                        updateButtons();
                    }
                    break;
                case 3:
                    toggleAudio(view);
                    break;
                case 4:
                    togglePtz(view);
                    break;
                case 5:
                    toggleAlarmOut(view);
                    break;
                case 6:
                    toggleFishEye(view);
                    break;
                case 7:
                    toggleColor(view);
                    break;
                case 8:
                    closeAll();
                    break;
                default:
                    break;
            }
        }
    };

    private void changeSplit() {
        int count = grid.getPlayerCount();
        // Steps to the next split and wraps from 16 back to 1; a count not in SPLITS also goes to
        // 1.
        int next = SPLITS[0];
        for (int i = 0; i < SPLITS.length; i++) {
            if (SPLITS[i] == count) {
                next = SPLITS[(i + 1) % SPLITS.length];
            }
        }
        grid.setPlayerCount(next, false);
        // The split decides main or sub stream, so every open window's stream is requested again.
        updateStreams();
    }

    // main stream for a single window, sub streams in a split
    private void updateStreams() {
        for (int i = 0; i < 16; i++) {
            LiveVideoView view = grid.getPlayer(i);
            if (view != null && view.getPlayerIndex() != -1 && view.getServerClient() != null) {
                view.getServerClient().setStreamState(view.getPlayerIndex() - 1, isSingleWindow(), !isSingleWindow(), view.getAudioState());
            }
        }
    }

    private void capture() {
        // While a capture is still being saved, a tip is shown and nothing starts.
        if (capturePending > 0) {
            showToast(getContext(), getResources().getString(R.string.NO_Use_Tip2));
            return;
        }
        // grid.capture returns the number of windows captured; 4 windows with a burst setting of 3
        // wait for 12 pictures unless segmentationShot is set, in which case they wait for 4.
        int windows = grid.capture();
        // one picture per window, or a burst of screenShotNumber pictures of the selected one
        capturePending = AppConfig.segmentationShot ? windows : windows * Math.max(1, AppConfig.screenShotNumber);
    }

    private void toggleAudio(LiveVideoView view) {
        if (view == null || view.getPlayerIndex() == -1 || view.getServerClient() == null) {
            return;
        }
        if (!view.hasAudio()) {
            showToast(getContext(), getResources().getString(R.string.Live_View_No_Audio_Author));
            return;
        }
        // Turning audio on restarts the window's player through the grid, turning it off calls
        // applyAudio(false); either way the device is then told through setAudio.
        boolean on = !view.getAudioState();
        if (on) {
            grid.restartPlayer(view.getServerClient(), view.getPlayerIndex());
        } else {
            grid.applyAudio(false);
        }
        view.getServerClient().setAudio(view.getPlayerIndex() - 1, on, 0, 0);
        updateButtons();
    }

    private void updateButtons() {
        LiveVideoView view = grid.getSelectedPlayer();
        // The icons follow only the selected window; with none selected both show off.
        boolean recording = view != null && view.getRecordState();
        boolean audio = view != null && view.getAudioState();
        recordButton.setImageResource(recording ? R.drawable.recordlittle : R.drawable.recordwhite);
        audioButton.setImageResource(audio ? R.drawable.audio_themecolor : R.drawable.audiowhite);
    }

    private void togglePtz(final LiveVideoView view) {
        // A second PTZ press removes the panel; the panel's own close reaches here through
        // togglePtz(null).
        if (ptzPanel != null) {
            removeView(ptzPanel);
            ptzPanel = null;
            return;
        }
        if (view == null || view.getPlayerIndex() == -1 || view.getServerClient() == null) {
            return;
        }
        final ServerClient client = view.getServerClient();
        final int channel = view.getPlayerIndex() - 1;
        DeviceInfo device = AppConfig.deviceManager.findDevice(view.getServerAddress(), true);
        if (device == null) {
            return;
        }
        ptzPanel = new TitleBarHelper(getContext(), new OnVideoControlListener() {
            @Override
            public void onPtzDirection(int direction) {
                // Every callback below captures the client and 0-based channel of the window
                // selected when the panel opened.
                client.sendPtzCommand(channel, direction, 0, PTZ_SPEED);
            }

            @Override
            public void onPtzStop() {
                client.sendPtzCommand(channel, PTZ_STOP, 0, PTZ_SPEED);
            }

            // zoom (also while the preset or cruise list is open), focus or iris
            @Override
            public void onPtzAdjust(boolean up, int mode, boolean start) {
                // Mode 1 gives 9 + 2 = 11 (focus), mode 2 gives 13 (iris), any other mode gives 9
                // (zoom); a down press adds 1, so iris down is 14. Releasing sends the stop
                // command instead.
                int command = (mode == 1 || mode == 2 ? PTZ_ZOOM_IN + mode * 2 : PTZ_ZOOM_IN) + (up ? 0 : 1);
                client.sendPtzCommand(channel, start ? command : PTZ_STOP, 0, PTZ_SPEED);
            }

            @Override
            public void onPtzClose() {
                togglePtz(null);
            }

            @Override
            public void onPresetSelected(int preset) {
                client.sendPtzCommand(channel, PTZ_PRESET_GO, preset, PTZ_SPEED);
            }

            @Override
            public void onCruiseControl(int cruise, boolean run) {
                client.sendPtzCommand(channel, run ? PTZ_CRUISE_RUN : PTZ_CRUISE_STOP, cruise, PTZ_SPEED);
            }
        });
        // the panel's pad lies over the bottom of the grid, its buttons and lists below it
        AbsoluteLayout.LayoutParams gridParams = (AbsoluteLayout.LayoutParams) grid.getLayoutParams();
        // The panel starts two thirds of the screen width above the grid's bottom, 480 pixels on a
        // 720-wide screen, and reaches down to the page's bottom.
        int top = gridParams.y + gridParams.height - AppConfig.screenWidth / 3 * 2;
        ptzPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(gridParams.width, getLayoutParams().height - top, 0, top));
        addView(ptzPanel);
        ptzPanel.buildLayout();
        ptzPanel.setCurDeviceItem(device);
        // the preset and cruise lists: items 2064/2128 of a type-7 device, else 0xF800/0xF840 + channel
        ArrayList<Integer> items = new ArrayList<Integer>();
        // Channel index 2 of a device of another type asks for items 0xF802 and 0xF842.
        items.add(Integer.valueOf(device.deviceType == 7 ? 2064 : 0xF800 + channel));
        items.add(Integer.valueOf(device.deviceType == 7 ? 2128 : 0xF840 + channel));
        client.sendQueries(items, false);
    }

    private AbsoluteLayout.LayoutParams panelParams() {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) channelPanel.getLayoutParams();
        // A copy, so each panel gets its own params placed over the channel panel's area.
        return new AbsoluteLayout.LayoutParams(params.width, params.height, params.x, params.y);
    }

    private void toggleAlarmOut(LiveVideoView view) {
        // The alarm panel is hidden and kept for the next opening, while the PTZ and colour panels
        // are removed.
        if (alarmOutView != null && alarmOutView.getVisibility() == View.VISIBLE) {
            alarmOutView.setShown(false);
            alarmOutView.setVisibility(View.INVISIBLE);
            return;
        }
        if (view == null || view.getServerClient() == null) {
            return;
        }
        final ServerClient client = view.getServerClient();
        if (alarmOutView == null) {
            AbsoluteLayout.LayoutParams params = panelParams();
            alarmOutView = new AlarmOutView(getContext());
            alarmOutView.setLayoutParams(params);
            alarmOutView.setBackgroundColor(getResources().getColor(R.color.common_background_single));
            alarmOutView.setOnTouchListener(touchListener);
            addView(alarmOutView);
            // Built once at first use, sized to the channel panel's area.
            alarmOutView.setData(params.width, params.height, null);
        }
        // The listener is replaced on every opening so it sends to the device of the window
        // selected now.
        alarmOutView.setListener(new AlarmOutView.AlarmOutListener() {
            @Override
            public void onTriggerClicked(int index) {
            }

            @Override
            public void onClearClicked(int index) {
            }

            @Override
            public void onSwitchChanged(String xml) {
                // A switch change sets the status and reads it again, so the list shows the state
                // the device reports.
                client.sendXml(TAG_SET_ALARM_OUT, "setAlarmOutStatus", xml);
                client.sendXml(TAG_ALARM_OUT_STATUS, "getAlarmOutStatus", "");
            }

            @Override
            public void onEditItem(String id) {
            }

            @Override
            public void onNameChanged(String xml) {
                client.sendXml(TAG_SET_ALARM_OUT, "setAlarmOutStatus", xml);
            }
        });
        alarmOutView.setVisibility(View.VISIBLE);
        alarmOutView.bringToFront();
        alarmOutView.setShown(true);
        // The list stays empty until the status reply arrives through onDeviceData.
        alarmOutView.updateItems(new ArrayList<AlarmOutItem>());
        client.sendXml(TAG_ALARM_OUT_STATUS, "getAlarmOutStatus", "");
    }

    private void toggleFishEye(final LiveVideoView view) {
        if (fishEyePanel != null && fishEyePanel.getVisibility() == View.VISIBLE) {
            fishEyePanel.setVisibility(View.INVISIBLE);
            return;
        }
        if (view == null || view.getPlayerIndex() == -1) {
            return;
        }
        if (fishEyePanel == null) {
            fishEyePanel = new FishEyeModelPanel(getContext(), mainActivity);
            fishEyePanel.setLayoutParams(panelParams());
            addView(fishEyePanel);
            fishEyePanel.buildViews();
        }
        // Replaced on each opening, so it acts on the window selected when the panel was opened.
        fishEyePanel.setCallback(new FishEyeModelPanel.ModelListener() {
            @Override
            public void onModelSelected(int id) {
                // The close entry hides the panel, ends touch mode and stops the cruise; the
                // cruise entry follows the panel's toggle; any other id is a render model applied
                // at once.
                if (fishEyePanel.isCloseId(id)) {
                    fishEyePanel.setVisibility(View.INVISIBLE);
                    view.setTouchState(false);
                    view.stopAutoCruise();
                } else if (fishEyePanel.isCruiseId(id)) {
                    view.setAutoCruise(fishEyePanel.getCruised());
                    if (fishEyePanel.getCruised()) {
                        view.startAutoCruise();
                    } else {
                        view.stopAutoCruise();
                    }
                } else {
                    view.setRenderModel(id);
                    view.requestRender();
                }
            }
        });
        fishEyePanel.setModel(view.getRenderModel());
        // The window takes touches while the panel is shown; the close entry turns that off again.
        view.setTouchState(true);
        fishEyePanel.setVisibility(View.VISIBLE);
        fishEyePanel.bringToFront();
    }

    private void toggleColor(LiveVideoView view) {
        if (colorView != null) {
            removeView(colorView);
            colorView = null;
            return;
        }
        if (view == null || view.getPlayerIndex() == -1 || view.getServerClient() == null) {
            return;
        }
        DeviceInfo device = AppConfig.deviceManager.findDevice(view.getServerAddress(), true);
        if (device == null) {
            return;
        }
        colorView = new LiveColorView(getContext());
        colorView.setLayoutParams(panelParams());
        addView(colorView);
        colorView.buildLayout();
        // Colour replies reach this view through onChannelColorChanged.
        colorView.bind(device, view.getPlayerIndex(), true);
    }

    @Override
    public void onBackPressed() {
        if (mainActivity != null) {
            mainActivity.switchView("", 2);
        }
    }

    @Override
    public void onDeviceEvent(ServerClient client, DeviceInfo device, int state) {
        if (channelPanel != null) {
            channelPanel.onConnectionEvent(client, device, state);
        }
    }

    @Override
    public void release() {
        // Streams are closed while the grid and the channel panel still exist, before they are
        // released.
        closeAll();
        if (grid != null) {
            grid.release();
        }
        if (channelPanel != null) {
            channelPanel.release();
        }
        super.release();
    }

    // ---------------------------------------------------------------- PlaybackManager.Listener

    @Override
    public void onServerClientChanged(LiveVideoView view, ServerClient client, int playerIndex, boolean dropped) {
        // The window whose client changed becomes the selected one.
        grid.setPlayerSelected(view);
        updateButtons();
    }

    @Override
    public void onPlaybackClosed(LiveVideoView view, ServerClient client, int playerIndex) {
        closeChannel(view);
        updateButtons();
    }

    @Override
    public boolean onSwitchChannel(LiveVideoView view, int id, boolean next) {
        // Only id 1 switches channel, and only in a window that holds one.
        if (id != 1 || view.getPlayerIndex() == -1) {
            return false;
        }
        DeviceInfo device = AppConfig.deviceManager.findDevice(view.getServerAddress(), true);
        if (device == null || device.channelCount <= 1) {
            return false;
        }
        int channel = view.getPlayerIndex();
        // Wraps both ways: on a 4-channel device, next from 4 gives 1 and previous from 1 gives 4.
        channel = next ? (channel == device.channelCount ? 1 : channel + 1) : (channel == 1 ? device.channelCount : channel - 1);
        closeChannel(view);
        // The same window reopens on the new channel, and the channel panel then marks it.
        startLive(view, device, channel);
        channelPanel.updateChannelList(false, channel);
        return true;
    }

    @Override
    public void onCaptureFinished(final String path, String name) {
        // called on the window's decode thread
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so capturePending is only changed there.
                if (capturePending > 0) {
                    capturePending--;
                }
                // A failed picture still counts down, so a burst cannot stay pending for ever.
                if (path == null || path.equals("")) {
                    return;
                }
                ReceiverRegistry.notifyFileAdded(path);
                // Sound and toast come once, with the last picture of the capture.
                if (capturePending == 0) {
                    MediaPlayer player = MediaPlayer.create(getContext(), R.raw.captureaudio);
                    if (player != null) {
                        player.start();
                    }
                    showToast(getContext(), getResources().getString(R.string.LiveView_Capture_Save_Tips));
                }
            }
        });
    }

    @Override
    public void onPlayerSelected(LiveVideoView view) {
        updateButtons();
        if (view.getPlayerIndex() != -1) {
            // The channel panel marks the window's device and channel.
            channelPanel.switchChannel(view.getServerName(), view.getPlayerIndex());
        }
    }

    @Override
    public void onPlayerUnselected(LiveVideoView view) {
        updateButtons();
    }

    // live windows have no time line; the no-data text is shown by the window itself
    @Override
    public void onPlayTimeUpdate(LiveVideoView view, int playerIndex, long timestamp) {
    }

    @Override
    public void onPlayerClicked(LiveVideoView view) {
        // A click may switch between single and split view, so every stream is requested again.
        updateStreams();
        updateButtons();
    }

    @Override
    public void onSelectPlayer(LiveVideoView view) {
        updateButtons();
    }

    // the windows keep playing while a window is dragged; nothing else moves
    @Override
    public void onShowChannels(boolean show) {
    }

    @Override
    public void onHardwareStateChanged() {
        updateButtons();
    }

    @Override
    public void bringViewsToFront() {
        // Keeps the tool bar drawn above the grid.
        toolBar.bringToFront();
    }

    // ---------------------------------------------------------------- PlayerStateListener

    @Override
    public void onVideoFrame(int channel, byte[] data, int length, long timestamp, boolean keyFrame, int width, int height,
                             long extTimestamp, ServerClient client, int frameIndex, int channelId, int codec, int frameKind,
                             int flags, List<XmlUtils.RecordItem> extInfos) {
        grid.onVideoFrame(channel, data, length, timestamp, keyFrame, width, height, extTimestamp, client, frameIndex,
                channelId, codec, frameKind, flags, extInfos);
    }

    @Override
    public void onFrameInfo(int channel, int width, int height, ServerClient client, int codec, int frameIndex, int frameRate) {
        grid.onStreamChanged(client, channel, width, height, codec, frameIndex, frameRate);
    }

    @Override
    public void onAudioData(int channel, byte[] data, int length, long timestamp, long pts) {
        grid.onAudioData(channel, data, length, timestamp, pts);
    }

    // the device's answer to a stream request: the window shows it
    @Override
    public void dispatchData(final int operId, final int tag, final int playerIndex, final ServerClient client,
                             final int requestPlayIndex, final int errorCode, final int mode) {
        post(new Runnable() {
            @Override
            public void run() {
                // The grid's handling touches views, so it runs on the UI thread.
                grid.dispatchData(operId, tag, playerIndex, client, requestPlayIndex, errorCode, mode);
            }
        });
    }

    @Override
    public void onDeviceData(String mac, int tag, String key, final byte[] data, final int length) {
        TitleBarHelper panel = ptzPanel;
        // A tag-0 block is read as the preset and cruise lists only while the PTZ panel is open;
        // the local copy keeps the panel the same throughout the loop.
        if (tag == 0 && panel != null && data != null && length >= PacketHeader3.getSize()) {
            // the preset and cruise lists: a config block (PacketHeader3, an AccountListRecord per
            // item, then the payloads in item order)
            int count = RecordCodec.readPacketHeader3(data, 0).count;
            // Payloads start after the header and all item records; with 2 items they begin at the
            // header size plus two record sizes.
            int offset = PacketHeader3.getSize() + count * AccountListRecord.getSize();
            for (int i = 0; i < count && offset <= length; i++) {
                AccountListRecord item = RecordCodec.readAccountListRecord(data, PacketHeader3.getSize() + i * AccountListRecord.getSize());
                // A negative or overrunning length stops the parse; items before it have already
                // been delivered.
                if (item.length < 0 || offset + item.length > length) {
                    break;
                }
                // Each payload is copied out, so the panel gets its own array.
                panel.onDataReceived(item.id, Arrays.copyOfRange(data, offset, offset + item.length), item.length, item.count);
                offset += item.length;
            }
        }
        if (tag != TAG_ALARM_OUT_STATUS || data == null) {
            return;
        }
        // The alarm list is parsed and shown on the UI thread because it changes alarmOutView.
        post(new Runnable() {
            @Override
            public void run() {
                if (alarmOutView == null) {
                    return;
                }
                ArrayList<AlarmOutItem> items = AlarmOutItem.parseItems(new String(data, 0, length));
                // Walks backwards so removals do not skip entries; outputs that are offline are
                // dropped from the list.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (!items.get(i).onlineStatus) {
                        items.remove(i);
                    }
                }
                alarmOutView.updateItems(items);
            }
        });
    }

    @Override
    public void onChannelColorChanged(String host, int channel, int color, int range, boolean isPreview) {
        // A local copy, so a panel closed in the meantime is not looked up twice.
        LiveColorView view = colorView;
        if (view != null) {
            view.postColor(host, channel, color, range, isPreview);
        }
    }

    // ---------------------------------------------------------------- DeviceChannelLayout.PlayerCallback

    @Override
    public void onDeviceConnected(final String address) {
        post(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread; every window showing a channel of this device is
                // started again, after having shown it offline.
                DeviceInfo device = AppConfig.deviceManager.findDevice(address, true);
                if (device == null) {
                    return;
                }
                for (int i = 0; i < 16; i++) {
                    LiveVideoView view = grid.getPlayer(i);
                    if (view != null && view.getPlayerIndex() != -1 && address.equals(view.getServerAddress())) {
                        startLive(view, device, view.getPlayerIndex());
                    }
                }
            }
        });
    }

    @Override
    public void onDeviceDisconnected(String address) {
        for (int i = 0; i < 16; i++) {
            LiveVideoView view = grid.getPlayer(i);
            if (view != null && view.getPlayerIndex() != -1 && address.equals(view.getServerAddress())) {
                // The windows keep their channel and show the offline text until onDeviceConnected
                // starts them again.
                view.cancelNoDataTimer();
                view.resetPlayback();
                view.showOfflineText(true);
            }
        }
    }

    // adding a device over the limit, or in passive mode: the device manager is on the main page
    @Override
    public void openServerInfo(int selectedEvent) {
        onBackPressed();
    }

    @Override
    public void onLoginFailed(String name, String reason) {
        showToast(getContext(), name + " " + reason);
    }

    @Override
    public void closeDeviceLayout() {
        channelPanel.hideDeviceListQuick();
    }

    @Override
    public void stopPreview() {
        closeAll();
    }

    @Override
    public DeviceInfo getSelectedChannel() {
        LiveVideoView view = grid.getSelectedPlayer();
        if (view == null || view.getPlayerIndex() == -1) {
            return null;
        }
        DeviceInfo device = AppConfig.deviceManager.findDevice(view.getServerAddress(), true);
        if (device == null) {
            return null;
        }
        // A new entry holding only address, name and the 1-based channel number.
        DeviceInfo channel = new DeviceInfo();
        channel.address = device.address;
        channel.name = device.name;
        channel.channelNo = view.getPlayerIndex();
        return channel;
    }

    @Override
    public void playChannels(ArrayList<DeviceInfo> channels, int split) {
        // Old windows are closed first; the requested split is at least 1 and rounded up to a
        // value in SPLITS.
        closeAll();
        grid.setPlayerCount(splitFor(Math.max(1, split)), false);
        grid.restartPlayback();
        int window = 0;
        for (DeviceInfo entry : channels) {
            DeviceInfo device = AppConfig.deviceManager.findDevice(entry.address, true);
            LiveVideoView view = grid.getPlayer(window);
            // A skipped entry uses no window, so the next channel takes the same one.
            if (device == null || view == null || entry.channelNo <= 0) {
                continue;
            }
            startLive(view, device, entry.channelNo);
            window++;
        }
        updateButtons();
    }

    @Override
    public int getMaxWindowCount() {
        return grid.getPlayerCount();
    }

    @Override
    public void openChannel(String address, int channel, int windowIndex, boolean fromWall) {
        DeviceInfo device = AppConfig.deviceManager.findDevice(address, true);
        if (device == null) {
            return;
        }
        // A channel already playing in any window is not opened a second time.
        if (grid.findPlayer(address, channel) != null) {
            showToast(getContext(), getResources().getString(R.string.Serverlist_Same_Channel));
            return;
        }
        // A window index of -1 means the selected window.
        LiveVideoView view = windowIndex == -1 ? grid.getSelectedPlayer() : grid.getPlayer(windowIndex);
        if (view == null) {
            return;
        }
        // Whatever the window held is closed before the new channel starts.
        if (view.getPlayerIndex() != -1) {
            closeChannel(view);
        }
        grid.setPlayerSelected(view);
        startLive(view, device, channel);
        updateButtons();
    }

    @Override
    public ArrayList<DeviceInfo> getPlayingChannels(String address) {
        ArrayList<DeviceInfo> channels = new ArrayList<DeviceInfo>();
        for (int i = 0; i < 16; i++) {
            LiveVideoView view = grid.getPlayer(i);
            if (view != null && view.getPlayerIndex() != -1 && view.getServerAddress().equals(address)) {
                DeviceInfo channel = new DeviceInfo();
                channel.address = address;
                channel.channelNo = view.getPlayerIndex();
                channels.add(channel);
            }
        }
        return channels;
    }

    @Override
    public int getSelectChannelPosition() {
        LiveVideoView view = grid.getSelectedPlayer();
        // The selected window's 1-based channel, or -1 when no window is selected or it is empty.
        return view == null ? -1 : view.getPlayerIndex();
    }

    @Override
    public void onDeviceSelected(String deviceKey) {
        // With -1 as the channel, the panel moves to the device without choosing a channel.
        channelPanel.switchChannel(deviceKey, -1);
    }

    @Override
    public void prepareChannelRefresh() {
        channelPanel.refreshDeviceAdapter();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void turnChannelPage(boolean next) {
        grid.turnPage(next);
    }

    @Override
    public void closeAllVideo() {
        closeAll();
    }

    @Override
    public int getWindowIndexAt(int x, int y) {
        LiveVideoView view = grid.getWindowAt(x, y);
        return view == null ? -1 : view.getVideoWindowIndex();
    }

    @Override
    public boolean containsPoint(int x, int y) {
        int[] location = new int[2];
        grid.getLocationOnScreen(location);
        // Compares screen coordinates with the grid's on-screen rectangle, right and bottom edges
        // excluded.
        return x >= location[0] && x < location[0] + grid.getWidth() && y >= location[1] && y < location[1] + grid.getHeight();
    }
}
