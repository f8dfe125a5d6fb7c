package unnamed;

import java.util.List;

/**
 * What a device connection delivers to the page that shows its data (frames, replies, results).
 * A ServerClient has one such listener (setPlayerStateListener). Every slot ignores the event
 * unless the page overrides it.
 */
public interface PlayerStateListener {
    // one video frame of channel (counted from 1; timestamps in microseconds; stream 0 main, 1
    // sub; codec 0 H.264, 1 H.265); extInfos carries face boxes and similar extras
    default void onVideoFrame(int channel, byte[] data, int length, long timestamp, boolean keyFrame, int width, int height,
                              long extTimestamp, ServerClient client, int frameIndex, int stream, int codec, int frameKind,
                              int flags, List<XmlUtils.RecordItem> extInfos) {
    }

    // a stream's picture size, before its first frame of that size
    default void onFrameInfo(int channel, int width, int height, ServerClient client, int codec, int frameIndex, int frameRate) {
    }

    default void onAudioData(int channel, byte[] data, int length, long timestamp, long pts) {
    }

    default void onFaceImage(int channel, XmlUtils.ImageInfo image, ServerClient client, int result) {
    }

    // an XML reply: data holds the reply of request tag `tag`
    default void onDeviceData(String mac, int tag, String key, byte[] data, int length) {
    }

    // a binary command reply
    default void onRawData(int command, byte[] data, int length) {
    }

    default void onMessage(int command, byte[] data, int length) {
    }

    default void onRawPacket(byte[] data, int length) {
    }

    default void onPacket(byte[] data, PacketHeader header) {
    }

    default void onDataReceived(ServerClient client, byte[] data, int offset, int count) {
    }

    default void onClientMessage(ServerClient client, int type, byte[] data, int length) {
    }

    default void onClientPacket(byte[] data, int length, int type, ServerClient client) {
    }

    // results of config writes
    default void onPrimaryResult(boolean result) {
    }

    default void onSecondaryResult(boolean result) {
    }

    // the result of entering remote configuration
    default void onLoginResult(boolean loggedIn) {
    }

    default void onSessionStart() {
    }

    default void onSessionEnd() {
    }

    default void onReady() {
    }

    // a channel's picture colour (channel from 1): brightness, contrast, saturation and hue one
    // byte each from the top, range the maximum of each in the same layout; isPreview: the
    // device's default colour, applied on the Default button
    default void onChannelColorChanged(String host, int channel, int color, int range, boolean isPreview) {
    }

    // 5: stream switch done, 6: stream switch failed
    default void onClientEvent(ServerClient client, int event) {
    }

    // the answer to a stream request of playerIndex: errorCode 0 the stream comes, 1 no right to
    // the channel, 2 channel offline, else the request failed
    default void dispatchData(int operId, int tag, int playerIndex, ServerClient client, int requestPlayIndex, int errorCode,
                              int mode) {
    }

    default void onClientNotice(ServerClient client, int code) {
    }

    default void onClientStatus(ServerClient client, int code, int state) {
    }

    default void onDeviceUpdated(ServerClient client, DeviceInfo device, int code) {
    }

    default void onDeviceConnected(String address) {
    }

    default void onRecordingChanged(String address, int playChannel, int channel) {
    }

    default void onAlarmData(String mac, int type) {
    }

    default void onFileEvent(String path, int channel, String info, int type) {
    }

    default void onLogState(String mac, int channel, int state, int count, boolean old) {
    }

    default void onOperationResult(boolean success, String mac, int code) {
    }

    default void onProgress(double progress, boolean finished) {
    }

    default void onSizeChanged(int width, int height) {
    }

    default void onAudioAlarmList(XmlUtils.AudioAlarmList list, int channel) {
    }

    default void onGroupQueryResult(String mac, int channel, XmlUtils.GroupQueryResult result) {
    }

    default void onQueryResult(String mac, int channel, XmlUtils.QueryResult result) {
    }

    default void onQueryUpdate(String mac, int channel, XmlUtils.QueryResult result) {
    }

    default void onOnlineLogCount(String mac, int channel, XmlUtils.GetOnlineLogCountMSG count) {
    }

    default void onEvent(String mac, int channel, XmlUtils.Event event) {
    }

    default void onEventEnd(String mac, int channel, XmlUtils.Event event) {
    }

    default void onFaceMessage(String mac, int channel, XmlUtils.FaceMessage message) {
    }

    // the first page of the face library names that match a text, and the pages after it
    default void onNameListLoaded(String mac, int channel, XmlUtils.NameList list) {
    }

    default void onNameListPage(String mac, int channel, XmlUtils.NameList list) {
    }

    // hardware decoding is used from this picture height up
    class HardwareLimit {
        public static int minHeight = 720;
    }
}
