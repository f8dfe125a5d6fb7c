package unnamed;

import java.util.ArrayList;

/** PlaybackCallback = 回放回调接口 (Playback Callback Interface) */
interface PlaybackCallback {
    /** 
     * 帧数据可用时的回调 (Callback when frame data is available)
     * @param frameData 解码后的帧数据列表
     * 被调用：KeyFrameCache
     */
	void onFramesReady(ArrayList<PlaybackView2.FrameData> frameData, int state);
}
