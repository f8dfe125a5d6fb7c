package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.beldevo.backup.BackupBroadcast;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout
        implements MediaPreviewView.PreviewListener, PlayerStateListener, FrameListListener, DeviceChannelLayout.Callback, DeviceEventListener, ClickCallback, ChannelEventListener {
    private BaseLayout headerBar;
    private PlayerGridView playbackManager;
    private BaseLayout controlLayout;
    private boolean initialized = false;
    private boolean paused;
    private DeviceChannelLayout channelList;
    private PlaybackOperationView operationView;
    private BackupBroadcast backupBroadcast;
    private ControlPanel2 captureController;
    private EventTimeline backupPanel;
    private DatePicker calendarPopup;
    private TextView fishEyeIcon;
    private Button rewindButton;
    private BaseLayout calendarView;
    private boolean active;
    private Handler handler;
    private TimerTask delayTask;
    private Timer refreshTimer;
    private int buttonSize3;
    private KeyFrameCache playbackTask;
    private ReentrantLock listLock;
    private BaseLayout rootLayout;
    private BaseLayout toolbarView;
    private BaseLayout colorView;
    private MediaPreviewView eventPanel;
    private BaseLayout overlayView;
    private BaseLayout galleryContainer;
    private BaseLayout alarmLayout;
    private boolean overlayShown;
    private int lastEventType;
    private long startTime;
    private PushMessageInfo channelInfoList;
    private boolean audioEnabled;
    private int mode;
    ChannelListView host;
    private final int maxChannels;
    private final Object lock;
    private int titleBarHeight;
    private int statusBarHeight;
    private static String separator = " ";
    ArrayList<ChannelEntry> alarms;
    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    };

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

    class ChannelItem {
        public String name = "";
        public int index = -1;
    }

    /**
     * 设备连接后，对该设备的窗口开始播放
     */
    @Override
    public void onDeviceConnected(String ip) {
        if (!active) {
            return;
        }

        if (playbackManager == null || mainView == null) {
            return;
        }

        int result = 0;
        DeviceListStore deviceListStore = AppConfig.deviceStore;
        DeviceInfo deviceInfo = deviceListStore.findDevice(ip, true);
        if (deviceInfo == null) {
            return;
        }

        int count = playbackManager.getCount();
        LiveVideoView livevideoView = playbackManager.getPlayer(0);
        //关联报警画面单通道播放
        if (livevideoView != null) {
            // A single window showing the alarm-linked player on this device is expanded to one
            // window per device channel, capped by clampWindowCount. Each channel's id is recorded
            // in relationVideoChannels before face-match playback starts at startTime.
            if (count == 1 && livevideoView.getServerAddress().equals(ip) && livevideoView.getPlayerID().equals(AlarmLinkage.playerId) && livevideoView.getPlayerIndex() == AlarmLinkage.playerIndex) {
                count = clampWindowCount(deviceInfo.channelCount);
                playbackManager.setCount(count, false);
                for (int i = 0; i < count; i++) {
                    // Channels here are numbered from 1, so window i maps to device channel i + 1.
                    channelInfoList.relationVideoChannels.add(deviceInfo.client.getChannel(i + 1).getId());
                }
                startFaceMatchPlayback(startTime);
            }
        }

        if (livevideoView != null && livevideoView.getFaceMessageInfo() != null) {
            boolean notify = livevideoView.getFaceMessageInfo().type.equals("FaceMatch") || livevideoView.getFaceMessageInfo().type.equals("vfd");
            if (notify && mainView != null) {
                mainView.onFaceMessage(livevideoView.getFaceMessageInfo());
            }
            livevideoView.setFaceMessageInfo(null);
        }

        // Once the device reconnects, every window on this address gets its player index refreshed
        // from the device's channel list by player id. A result of 0 leaves the old index in
        // place.
        for (int i = 0; i < count; i++) {
            LiveVideoView livevideoview = playbackManager.getPlayer(i);

            if (livevideoview.getServerAddress() == null || !livevideoview.getServerAddress().equals(ip)) {
                continue;
            }

            ServerClient serverClient = deviceInfo.client;
            String id = livevideoview.getPlayerID();
            int channel = serverClient.findChannelIndex(ChannelId.toId(id));
            if (channel != 0) {
                livevideoview.setPlayerIndex(channel);
            }
        }
        // The count is read again because the alarm-linkage branch above may have changed the
        // number of windows.
        count = playbackManager.getCount();

        // In single mode only the selected window is restarted. Otherwise every window bound to
        // this address with a valid index gets a new channel id and its playback restarted.
        if (playbackManager.isSingleMode() || count == 1) {
            LiveVideoView livevideoView_pos0 = playbackManager.getSelected();
            if (livevideoView_pos0 == null) {
                return;
            }

            int playerIndex = livevideoView_pos0.getPlayerIndex();
            if (playerIndex < 0 || livevideoView_pos0.getServerAddress() == null || !livevideoView_pos0.getServerAddress().equals(ip)) {
                return;
            }

            livevideoView_pos0.setServerClient(deviceInfo.client);
            // A fresh channel id is taken for each restart, so frames belonging to the previous
            // session's id can be told apart from the new stream.
            int selectId = AppConfig.nextChannelId();

            livevideoView_pos0.setChannelId(selectId);

            if (mode == 0 && AppConfig.splitMode == 1) {
                result = 1;
            }


            if (result == 0 && deviceInfo.client.getDeviceType() == 10) {
                deviceInfo.client.isPlayerOpen(playerIndex);
            }
            // The requested span is the window's time offset plus 86399 seconds, so it covers one
            // day: 86400 seconds minus one, ending at the last second of that day.
            startPlayback(deviceInfo.client, deviceInfo.deviceType, playerIndex, livevideoView_pos0.getTimeOffset(), livevideoView_pos0.getTimeOffset() + 86399, selectId, livevideoView_pos0.getEventType());
            livevideoView_pos0.startNoDataTimer();
            if (this.channelList != null && livevideoView_pos0.getSelectState()) {
                this.channelList.updateChannelList(false, this.getSelectChannelIndex());
            }
            if (mainView != null) {
                mainView.onFaceMessage(channelInfoList);
            }
        } else {
            for (int i = 0; i < count; i++) {
                LiveVideoView livevideoView_pos = playbackManager.getPlayer(i);
                if (livevideoView_pos == null) {
                    continue;
                }

                int playerIndex = livevideoView_pos.getPlayerIndex();
                if (playerIndex < 0 || livevideoView_pos.getServerAddress() == null || !livevideoView_pos.getServerAddress().equals(ip)) {
                    continue;
                }

                livevideoView_pos.setServerClient(deviceInfo.client);
                int selectId = AppConfig.nextChannelId();
                livevideoView_pos.setChannelId(selectId);

                // This check only matches when there is one window. It mirrors the single-mode
                // branch so that the split-mode case skips the isPlayerOpen call below.
                if (count == 1 && mode == 0 && AppConfig.splitMode == 1) {
                    result = 1;
                }


                if (result == 0 && deviceInfo.client.getDeviceType() == 10) {
                    deviceInfo.client.isPlayerOpen(playerIndex);
                }

                startPlayback(deviceInfo.client, deviceInfo.deviceType, playerIndex, livevideoView_pos.getTimeOffset(), livevideoView_pos.getTimeOffset() + 86399, selectId, livevideoView_pos.getEventType());
                livevideoView_pos.startNoDataTimer();
                //判断当前的窗口是否被选定，如果选择了，则更新通道列表
                if (this.channelList != null && livevideoView_pos.getSelectState()) {
                    this.channelList.updateChannelList(false, this.getSelectChannelIndex());
                }
            }
        }


    }

    /**
     * 在窗口分隔线宽度内，则窗口值为无效值
     */
    @Override
    public int findPlayerAt(int x, int y) {
        if (playbackManager == null) {
            return -1;
        }

        int[] pos = new int[2];
        // The scan goes over AppConfig.maxWindows rather than getCount(), so getPlayer must
        // tolerate indexes above the current window count. In single mode, only the selected
        // window can be hit.
        for (int i = 0; i < AppConfig.maxWindows; ++i) {
            LiveVideoView player = playbackManager.getPlayer(i);
            //单画面模式
            if (playbackManager.isSingleMode()) {
                if (!player.getSelectState()) {
                    continue;
                }
            }

            if (player != null) {
                player.getLocationOnScreen(pos);
                int left = pos[0];
                int top = pos[1];
                // The comparisons are strict, so a point exactly on a window edge belongs to no
                // window and -1 is returned.
                if ((left < x) && ((left + player.getWidth()) > x) && (top < y) && ((top + player.getHeight()) > y)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public boolean isPointInPlayer(int x, int y) {
        int[] pos = new int[2];
        playbackManager.getLocationOnScreen(pos);
        // The bounds are checked against the origin and the title bar height rather than against
        // pos, so the on-screen location read above does not affect the result.
        return (x > 0) &&
                ((0 + playbackManager.getWidth()) > x) &&
                (titleBarHeight + 0 < y) &&
                ((0 + playbackManager.getHeight()) > y);
    }

    @Override
    public void onDeviceEvent(ServerClient lpNVDevice, int nEventType) {
        int nChannels = 0;
        String lpszDevice = "";

        if (lpNVDevice != null) {
            nChannels = lpNVDevice.getChannelCount();
            lpszDevice = lpNVDevice.getSerial();
        }
        // 连接中断
        if (nEventType == 7) {
            handler.sendEmptyMessage(4875);
        }
        // 报警事件发生
        else if (nEventType >= 4096 && nEventType < (4096 + nChannels)) {
            Message message = handler.obtainMessage();
            message.what = 5380;
            message.arg1 = nEventType - 4096;
            message.obj = lpszDevice;
            handler.sendMessage(message);
        }
        //登录cms命令
        else if (nEventType == 12295) {
            final String curServer = lpszDevice;
            // The state update is posted so that it runs on the handler's thread rather than on
            // the thread delivering the event.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateDeviceState(curServer, false);
                }
            });
        }
        // 告警解除
        else if (nEventType == 12300) {
            Message message = handler.obtainMessage();
            message.what = 5381;
            message.arg1 = 0;
            message.obj = lpszDevice;
            handler.sendMessage(message);
        }
        // 搜索到设备
        else if (nEventType == 12302) {
            Message message = handler.obtainMessage();
            message.what = 5634;
            handler.sendMessage(message);
        }
    }

    /**
     * 录像状态发生改变,启动录像或关闭录像,如果是服务器端录像，则nPlayChannelId大于1000
     */
    @Override
    public void onRecordingChanged(String lpszName, int nPlayChannelId, int nChannelId) {
        if (playbackManager == null) {
            return;
        }

        LiveVideoView livevideoView = null;
        int count = playbackManager.getCount();
        boolean isSingle = playbackManager.isSingleMode();

        for (int i = 0; i < count; ++i) {
            // In single or one-window mode the same selected view is used on every pass. The
            // return statements below end the loop after the first match.
            if (isSingle || count == 1) {
                livevideoView = playbackManager.getSelected();
            } else {
                livevideoView = playbackManager.getPlayer(i);
            }

            if (livevideoView == null) {
                continue;
            }

            /**远程录像*/
            if (nPlayChannelId > 1000) {
                if (playbackTask != null) {
                    long[] period = playbackTask.findMissingSpan(livevideoView.getTimeOffset() + livevideoView.getEarliestPlaybackTime(), livevideoView.getTimeOffset() + livevideoView.getLatestPlaybackTime());
                    if (period != null) {
                        clearThumbnails();
                        playbackTask.clearPending();
                        requestThumbnail((int) period[0], (int) period[1]);
                    }
                }

                return;
            }

            if (!livevideoView.getServerAddress().equals(lpszName)) {
                continue;
            }

            if (livevideoView.getPlayerIndex() != nPlayChannelId) {
                continue;
            }

            ServerClient lpNVDevice = livevideoView.getServerClient();
            if (lpNVDevice == null) {
                continue;
            }

            // A channel id of 0 or less matches any window; a positive id must equal the window's
            // own channel id.
            if ((nChannelId > 0) && (nChannelId != livevideoView.getChannelId())) {
                continue;
            }

            boolean isAudioOn = livevideoView.getAudioState();
            int currentTimeOffset = livevideoView.getTimeOffset();

            if (lpNVDevice.getDeviceType() == 7) {
                livevideoView.clearFrameQueue();
            }

            // Playback is stopped first, the false flag marking a stop. Recording and audio are
            // then turned off so the window's state matches a stopped stream.
            sendPlaybackCommand(lpNVDevice, nPlayChannelId, isAudioOn, currentTimeOffset, currentTimeOffset + 86399, false, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());

            if (livevideoView.getRecordState()) {
                livevideoView.toggleRecord();
            }

            if (livevideoView.getAudioState()) {
                livevideoView.setAudioState(false);
            }

            if (livevideoView.getSelectState()) {
                handler.sendEmptyMessage(4884);
            }

            Message msg = handler.obtainMessage();
            msg.obj = livevideoView;
            msg.what = 4885;
            handler.sendMessage(msg);

            return;
        }
    }

    /**
     * 接收到录像文件信息列表
     */
    @Override
    public void onDataReceived(ServerClient lpNVDevice, byte[] lpBuffer, int nStartIndex, int nPackets) {
        if (lpNVDevice == null || lpBuffer == null) {
            return;
        }

        try {
            if (lpNVDevice.getDeviceType() == 6 || lpNVDevice.getDeviceType() == 9) {
                ArrayList<PacketEntry> indx5s = new ArrayList<PacketEntry>();
                int nIndex = 0;

                // Each record is read at nStartIndex and the offset advances by one fixed record
                // size. nPackets must not exceed what lpBuffer holds, or parsing throws and the
                // catch below drops the whole batch.
                for (int i = 0; i < nPackets; ++i) {
                    PacketEntry indx5 = PacketEntry.fromBytes(lpBuffer, nStartIndex);
                    // For these device types the channel comes from the last record's zero-based
                    // index plus one.
                    nIndex = indx5.index + 1;
                    indx5s.add(indx5);
                    nStartIndex += PacketEntry.getSize();
                }

                // An empty list means the device has no recordings. Its entry is taken out of the
                // pending channel list and the removed position is reported to the handler.
                if (indx5s.size() == 0) {
                    int pos = removeChannelByName(lpNVDevice.getSerial());
                    if (pos == -1) {
                        return;
                    }

                    DeviceInfo deviceInfo = AppConfig.deviceStore.findDeviceByConnection(lpNVDevice);
                    if (deviceInfo == null) {
                        return;
                    }

                    Message message = handler.obtainMessage();
                    message.what = 4867;
                    message.obj = deviceInfo.deviceName;
                    message.arg1 = pos;
                    handler.sendMessage(message);
                } else {
                    removeFromChannelList(lpNVDevice.getSerial(), nIndex);
                    showRecordSegments(lpNVDevice, indx5s);
                }
            }
            else if (lpNVDevice.getDeviceType() == 10) {
                ArrayList<IndexHeader> indx5s = new ArrayList<IndexHeader>();
                int nIndex = 0;

                for (int i = 0; i < nPackets; ++i) {
                    IndexHeader indx5 = IndexHeader.fromBytes(lpBuffer, nStartIndex);
                    // For device type 10 the channel is looked up once, from the first record's
                    // channel field, and used for the whole batch.
                    if (nIndex == 0) {
                        nIndex = lpNVDevice.findChannelIndex(indx5.sps.channel);
                    }
                    indx5s.add(indx5);
                    nStartIndex += IndexHeader.getSize();
                }

                if (indx5s.size() == 0) {
                    int pos = removeChannelByName(lpNVDevice.getSerial());
                    if (pos == -1) {
                        return;
                    }

                    DeviceInfo deviceInfo = AppConfig.deviceStore.findDeviceByConnection(lpNVDevice);
                    if (deviceInfo == null) {
                        return;
                    }

                    resetThumbnail();
                    Message message = handler.obtainMessage();
                    message.what = 4867;
                    message.obj = deviceInfo.deviceName;
                    message.arg1 = pos;
                    handler.sendMessage(message);
                } else {
                    // Segments are only applied when the device was still waiting in the channel
                    // list.
                    if (removeFromChannelList(lpNVDevice.getSerial(), nIndex)) {
                        applyPlaybackSegments(lpNVDevice, indx5s);
                    }
                }
            }
            else if (lpNVDevice.getDeviceType() == 7) {
                ArrayList<PacketEntry> indx5s = new ArrayList<PacketEntry>();
                int nIndex = 0;

                for (int i = 0; i < nPackets; ++i) {
                    PacketEntry indx5 = PacketEntry.fromBytes(lpBuffer, nStartIndex);
                    nIndex = indx5.index + 1;
                    indx5s.add(indx5);
                    nStartIndex += PacketEntry.getSize();
                }

                if (indx5s.size() == 0) {
                    int pos = removeChannelByName(lpNVDevice.getSerial());
                    if (pos == -1) {
                        return;
                    }

                    DeviceInfo deviceInfo = AppConfig.deviceStore.findDeviceByConnection(lpNVDevice);
                    if (deviceInfo == null) {
                        return;
                    }

                    Message message = handler.obtainMessage();
                    message.what = 4867;
                    message.obj = deviceInfo.deviceName;
                    message.arg1 = pos;
                    handler.sendMessage(message);
                } else {
                    removeFromChannelList(lpNVDevice.getSerial(), nIndex);
                    applyRecordSegments(lpNVDevice, indx5s);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTagsReceived(String pSerialNumber, int tagsLen, String TagsXml, byte[] pBinData, int binDataSize) {
        /**获取通道报警信息*/
        if (tagsLen == 4141) {
            try {
                alarms = ChannelEntry.parseItems(new String(pBinData, "UTF-8"));
                // The list is walked backward so that removing offline entries does not skip the
                // element that shifts into the removed slot.
                for (int i = alarms.size() - 1; i >= 0; --i) {
                    if (alarms.get(i).onlineStatus == false) {
                        alarms.remove(i);
                    }
                }
                handler.sendEmptyMessage(5378);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAudioToggle(boolean isEnabled) {
        if (channelList == null || playbackManager == null) {
            return;
        }

        LiveVideoView livevideoView = playbackManager.getSelected();
        if (livevideoView == null) {
            return;
        }

        DeviceInfo deviceInfo = channelList.getCurChooseDevice();
        if (deviceInfo == null) {
            return;
        }

        //当前设备，是否与列表中的设备相同
        boolean isSame = false;
        // With one window, or when every window shows a single device, the selected device counts
        // as the same device. Otherwise all windows are stopped and refilled from the chosen
        // device.
        if (playbackManager.getCount() == 1) {
            isSame = true;
        } else {
            ArrayList<DeviceInfo> deviceInfoList = playbackManager.getPlayerDevice();
            if (deviceInfoList != null && deviceInfoList.size() == 1) {
                isSame = true;
            }

            if (isSame == false) {
                applyPlaybackSeek(true, deviceInfo, isEnabled);
                return;
            }
        }


        if (deviceInfo.address.equals(livevideoView.getServerAddress()) && isSame) {
            applyPlaybackSeek(false, deviceInfo, isEnabled);
        } else {
            applyPlaybackSeek(true, deviceInfo, isEnabled);
        }

    }

    private void applyPlaybackSeek(boolean bStopVideoAndAudio, DeviceInfo deviceInfo, boolean isPlayNext) {
        if (deviceInfo == null || playbackManager == null) {
            return;
        }
        // Only device types 6 and 10 support this channel sweep; other types leave the windows as
        // they are.
        if (deviceInfo.deviceType != 6 &&
                deviceInfo.deviceType != 10) {
            return;
        }
        int seek = isPlayNext ? playbackManager.getMaxWindowCount() : playbackManager.getMinWindowCount();
        int startTime = 0;

        /**执行断开所有连接，保存当前的时间值*/
        int count = playbackManager.getCount();
        // First pass: stop every active window and remember the selected window's playback time,
        // in seconds, as the restart point.
        for (int i = 0; i < count; i++) {
            LiveVideoView livevideoview = playbackManager.getPlayer(i);
            if (count == 1) {
                livevideoview = playbackManager.getSelected();//单画面模式或者只有一个画面保存时间
            }

            if (livevideoview == null) {
                continue;
            }

            int channelIndex = livevideoview.getPlayerIndex();
            ServerClient client = livevideoview.getServerClient();
            // A window with no channel or no connection is only marked selected and is not
            // stopped.
            if (channelIndex == -1 || client == null) {
                playbackManager.setPlayerSelected(livevideoview);
                continue;
            }

            if (livevideoview.getRecordState()) {
                livevideoview.toggleRecord();
            }

            if (livevideoview.getAudioState()) {
                livevideoview.setAudioState(false);
            }

            if (livevideoview.getSelectState()) {
                if (operationView != null) {
                    operationView.setAudioState(0);
                }
                if (captureController != null) {
                    captureController.setItemState(2, false);
                }
            }

            // getCurrentTimestamp is divided by 1,000,000 to get seconds, so a timestamp of
            // 1,700,000,000,000,000 becomes 1,700,000,000. The cast to int keeps second values
            // below about 2.1 billion.
            int curTime = (int) (livevideoview.getCurrentTimestamp() / 1000000);
            if (livevideoview.getSelectState()) {
                startTime = curTime;
            }

            sendPlaybackCommand(client, channelIndex, livevideoview.getAudioState(), livevideoview.getTimeOffset(), livevideoview.getTimeOffset() + 86399, false, livevideoview.getChannelId(), livevideoview.getPreCodeStream(), livevideoview.getEventType());
            playbackManager.setPlayerSelected(livevideoview);
        }

        //如果当前时间为0,则设置成日期控件的时间
        if (startTime == 0 && calendarPopup != null) {
            startTime = (int) (calendarPopup.getDate().getTime() / 1000);
        }

        updateButtonStates2();

        int channelCount = deviceInfo.channelCount;

        // When the device differs from the one on screen, the sweep restarts from channel 0 going
        // forward, so the first window gets channel 1.
        if (bStopVideoAndAudio == true) {
            seek = 0;
            isPlayNext = true;
        }
        // At most as many windows as the device has channels are filled. With 4 windows and a
        // 2-channel device, nChannels is 2.
        int nChannels = (channelCount >= count) ? count : channelCount;
        int channelIndex = seek;

        // 只在取到窗口时才移到下一个窗口
        int playerPos = 0;
        int i = 0;
        // playerPos only advances after a window is filled. A null window still uses up one of the
        // nChannels iterations without taking a channel.
        for (; i < nChannels; i++) {
            LiveVideoView livevideoview = playbackManager.getPlayer(playerPos);
            if (count == 1) {
                livevideoview = playbackManager.getSelected();
            }

            if (livevideoview == null) {
                continue;
            }

            // The channel number steps forward or backward and wraps within 1..channelCount. With
            // 8 channels, stepping forward from 8 gives 1, and stepping back from 1 gives 8.
            channelIndex = isPlayNext ? (++channelIndex) : (--channelIndex);
            if (channelIndex > channelCount) {
                channelIndex = 1;
            } else if (channelIndex <= 0) {
                channelIndex = channelCount;
            }

            /**切换设备时，关闭所有通道录像，启动新的通道录像*/
            livevideoview.setLiveMode(true);
            lastEventType = 4608;
            livevideoview.setPlayMode(lastEventType);

            audioEnabled = true;
            livevideoview.setLiveMode(true);
            ServerClient lpNVDevice = deviceInfo.client;
            configurePlaybackItem(livevideoview, lpNVDevice, channelIndex);
            int hashid = AppConfig.nextChannelId();
            livevideoview.setChannelId(hashid);

            boolean isPreCodeStream = false;
            if (nChannels == 1 && mode == 1 && AppConfig.splitMode == 1) {
                isPreCodeStream = true;
            }

            livevideoview.setPreCodeStream(isPreCodeStream);

            int deviceType = 0;
            if (lpNVDevice != null) {
                deviceType = lpNVDevice.getDeviceType();
            }

            startPlayback(lpNVDevice, deviceType, channelIndex, startTime, startTime + 86399, hashid, livevideoview.getEventType());
            livevideoview.startNoDataTimer();
            playerPos++;
        }

        if (channelList != null) {
            channelList.updateChannelList(false, getSelectChannelIndex());
        }
    }

    @Override
    public void bringViewsToFront() {
        // The overlay is created lazily the first time views are raised.
        if (!overlayShown) {
            initOverlay();
        }
        // Every child except the player grid is raised, so the grid stays underneath. The control
        // layout is raised only while the calendar is hidden, and the header bar is raised last so
        // it stays on top.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View childAt = rootLayout.getChildAt(i);
            if (childAt != playbackManager) {
                if (childAt == overlayView) {
                    if (overlayShown) {
                        childAt.bringToFront();
                    }
                } else if (childAt == controlLayout) {
                    if (calendarView.getVisibility() == View.INVISIBLE) {
                        childAt.bringToFront();
                    }
                } else {
                    childAt.bringToFront();
                }
            }
        }
        if (headerBar != null) {
            headerBar.bringToFront();
        }
    }

    @Override
    public void refreshSelectedChannel() {
        if (channelList != null) {
            channelList.updateChannelList(false, getSelectChannelIndex());
        }
        if (playbackManager != null) {
            selectPlayer(playbackManager.getSelected());
        }
    }

    @Override
    public void onDeviceNameChanged(String address, String name) {
        if (address == null || playbackManager == null) {
            return;
        }
        for (int i = 0; i < playbackManager.getCount(); i++) {
            LiveVideoView livevideoView = playbackManager.getPlayer(i);
            if (livevideoView.getServerAddress().equals(address)) {
                livevideoView.setDeviceName(name);
            }
        }
    }

    @Override
    public void onPlayerClicked(LiveVideoView livevideoView) {
        if (playbackManager == null) {
            return;
        }
        if (backupPanel != null && backupPanel.isShowing()) {
            return;
        }

        int count = playbackManager.getCount();
        if (count == 1) {
            if (livevideoView != null && livevideoView.getServerClient() != null) {
                // The key-frame cache is created once and pointed at the clicked window's device
                // and channel. Thumbnails are only requested in single-window layout.
                if (playbackTask == null) {
                    playbackTask = new KeyFrameCache(getContext());
                }
                playbackTask.setListener(this);
                playbackTask.setServerClient(livevideoView.getServerClient());
                playbackTask.setChannel(livevideoView.getPlayerIndex());
            }
            resetThumbnail();
            requestThumbnail(0, 0);
        } else {
            resetThumbnail();
        }

        boolean isPreCodeStream;
        // The pre-coded stream is used only with one window, split mode 1 and mode 1.
        if (count == 1 && AppConfig.splitMode == 1) {
            isPreCodeStream = mode == 1;
        } else {
            isPreCodeStream = false;
        }

        if (livevideoView == null) {
            return;
        }
        playbackManager.getSelected();

        ServerClient lpNVDevice = livevideoView.getServerClient();
        if (lpNVDevice == null) {
            return;
        }

        int channelIndex = livevideoView.getPlayerIndex();
        if (channelIndex == -1) {
            return;
        }

        // 码流类型改变时，重新打开回放
        boolean oldPreCodeStream = livevideoView.getPreCodeStream();
        // On a type-10 device with an open player, a stream-type change stops the old stream and
        // reopens it at the current position. A timestamp of 0 falls back to the window's time
        // offset. Play mode 4610 or 4611 is then reapplied.
        if (oldPreCodeStream != isPreCodeStream && lpNVDevice.getDeviceType() == 10 && lpNVDevice.isPlayerOpen(channelIndex)) {
            int curTime = (int) (livevideoView.getCurrentTimestamp() / 1000000L);
            if (curTime == 0) {
                curTime = livevideoView.getTimeOffset();
            }
            ServerClient oldClient = livevideoView.getServerClient();
            boolean isAudioOn = livevideoView.getAudioState();
            int channelId = livevideoView.getChannelId();
            int eventType = livevideoView.getEventType();
            int endTime = curTime + 86399;
            sendPlaybackCommand(oldClient, channelIndex, isAudioOn, curTime, endTime, false, channelId, oldPreCodeStream, eventType);
            sendPlaybackCommand(livevideoView.getServerClient(), channelIndex, livevideoView.getAudioState(), curTime, endTime, true, livevideoView.getChannelId(), isPreCodeStream, livevideoView.getEventType());
            livevideoView.startNoDataTimer();
            int playMode = livevideoView.getPlayMode();
            if (playMode == 4610) {
                requestPlaybackRange(lpNVDevice, channelIndex, true, 9, livevideoView.getChannelId(), curTime, curTime);
            } else if (playMode == 4611) {
                requestPlaybackRange(lpNVDevice, channelIndex, false, 9, livevideoView.getChannelId(), curTime, curTime);
            }
            livevideoView.setPreCodeStream(isPreCodeStream);
        }

        // Hardware decoding is started only for a single window at high quality with a non-zero
        // render model, and only on device type 6 or 9 or when no player is open for the channel.
        if (count == 1 && livevideoView.getVideoQuality() >= FrameListListener.Quality.HIGH
                && (lpNVDevice.getDeviceType() == 6 || lpNVDevice.getDeviceType() == 9 || !lpNVDevice.isPlayerOpen(livevideoView.getPlayerIndex()))
                && livevideoView.getRenderModel() != 0) {
            livevideoView.startHardware();
            livevideoView.setHardwareDecode(true);
        }

        if (channelList != null) {
            channelList.updateChannelList(false, getSelectChannelIndex());
        }
        updateDeviceState(livevideoView.getServerAddress(), true);
        updatePlayerControls(livevideoView);
    }

    @Override
    public void onShow() {
        super.onShow();

        if (eventPanel != null && eventPanel.getVisibility() == View.VISIBLE) {
            eventPanel.onShow();
        }

        playbackManager.setVisibleFlag(true);
    }

    private void pausePlayback() {
        if (playbackManager == null) {
            return;
        }

        // While inactive, the pause is only remembered in paused and no commands are sent.
        if (!active) {
            paused = true;
            return;
        }

        LiveVideoView livevideoView = null;
        int count = playbackManager.getCount();
        boolean isSingle = playbackManager.isSingleMode();
        for (int i = 0; i < count; i++) {
            if (isSingle || count == 1) {
                livevideoView = playbackManager.getSelected();
            } else {
                livevideoView = playbackManager.getPlayer(i);
            }

            if (livevideoView == null) {
                continue;
            }

            /**获取通道号，如果通道号是-1，说明通道没有启用，此时不管它*/
            int channelIndex = livevideoView.getPlayerIndex();
            if (channelIndex == -1) {
                continue;
            }

            if (livevideoView.getSelectState()) {
                if (captureController != null) {
                    captureController.setItemState(2, false);
                }
                if (livevideoView.getAudioState()) {
                    if (operationView != null) {
                        operationView.setAudioState(0);
                    }
                }
            }

            if (livevideoView.getRecordState()) {
                livevideoView.toggleRecord();
            }

            ServerClient lpNVDevice = livevideoView.getServerClient();

            boolean isAudioEnabled = livevideoView.getAudioState();
            // The stop command starts from the current position in seconds and ends at the last
            // second of the window's day.
            sendPlaybackCommand(lpNVDevice, channelIndex, isAudioEnabled, (int) (livevideoView.getCurrentTimestamp() / 1000000), livevideoView.getTimeOffset() + 86399, false, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());

            if (isAudioEnabled && lpNVDevice != null) {
                if (lpNVDevice.getDeviceType() == 10 || lpNVDevice.getDeviceType() == 7) {
                    lpNVDevice.sendCommand(livevideoView.getPlayerIndex(), false, 0, 0);
                }

                if (lpNVDevice.getDeviceType() == 7) {
                    livevideoView.clearFrameQueue();
                }
            }

            livevideoView.setAudioState(false);

        }
    }

    private void resumePlayback() {
        if (playbackManager == null) {
            return;
        }
        // While inactive, resuming only clears the paused flag.
        if (!active) {
            paused = false;
            return;
        }

        LiveVideoView livevideoView = null;
        int count = playbackManager.getCount();
        boolean isSingle = playbackManager.isSingleMode();
        for (int i = 0; i < count; i++) {
            if (isSingle || count == 1) {
                livevideoView = playbackManager.getSelected();
            } else {
                livevideoView = playbackManager.getPlayer(i);
            }

            if (livevideoView == null) {
                continue;
            }

            /**获取通道号，如果通道号是-1，说明通道没有启用，此时不管它*/
            int channelIndex = livevideoView.getPlayerIndex();
            if (channelIndex == -1) {
                continue;
            }

            ServerClient lpNVDevice = livevideoView.getServerClient();
            if (lpNVDevice == null) {
                continue;
            }

            /**硬解码*/
            if (livevideoView.isHardwarePlaying()) {
                livevideoView.startHardware();
            }

            int curTime = (int) (livevideoView.getCurrentTimestamp() / 1000000);
            int initTime = (int) livevideoView.getTimeOffset();
            boolean audioEnabled = livevideoView.getAudioState();

            // A current timestamp of 0 means nothing has played yet, so playback resumes from the
            // window's time offset.
            if (curTime == 0) {
                curTime = initTime;
            }

            lastEventType = livevideoView.getPlayMode();
            // Play mode 4610 resumes forward over the rest of the day.
            if (lastEventType == 4610) {
                sendPlaybackCommand(lpNVDevice, channelIndex, audioEnabled, curTime, initTime + 86399, true, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());
                requestPlaybackRange(lpNVDevice, channelIndex, true, 9, livevideoView.getChannelId(), curTime, initTime + 86399);
            }
            //倒放
            else if (lastEventType == 4611) {
                // Type 10 devices play reverse over the span from the day start to the current
                // position. Other devices get the forward span instead.
                if (lpNVDevice.getDeviceType() == 10) {
                    sendPlaybackCommand(lpNVDevice, channelIndex, audioEnabled, initTime, curTime, true, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());
                } else {
                    sendPlaybackCommand(lpNVDevice, channelIndex, audioEnabled, curTime, initTime + 86399, true, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());
                }
                requestPlaybackRange(lpNVDevice, channelIndex, false, 9, livevideoView.getChannelId(), curTime, initTime + 86399);
            } else {
                sendPlaybackCommand(lpNVDevice, channelIndex, audioEnabled, curTime, initTime + 86399, true, livevideoView.getChannelId(), livevideoView.getPreCodeStream(), livevideoView.getEventType());
            }

            /**开启定时器*/
            livevideoView.startNoDataTimer();
        }
    }
}
