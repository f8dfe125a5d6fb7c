package unnamed;

import android.view.MotionEvent;

/**
 * What a LiveVideoView reports to the view that holds it (the player grid): its touches and
 * gestures, decoder and capture results, and the play time of its frames.
 */
public interface PlayerListener {
    // 1 while the windows show device streams
    int getPlayState();

    // playback only: whether the frame at this time may be shown now
    boolean canPlayFrame(String address, int playerIndex, long timestamp);

    boolean isFaceDetectEnabled();

    void onCaptureFinished(String path, String name);

    void onRecordStopped(String thumbnailPath);

    // timestamp -256: no data for 30 s, -257: the first frame arrived
    void onPlayTimeUpdate(LiveVideoView view, int playerIndex, long timestamp);

    void onHardwareDecodeChanged(boolean hardware);

    void onHardwareDecodeStopped();

    void onFullScreenZoom();

    void onTwoFingerSwipe(boolean next);

    void onTouchUp(LiveVideoView view, int maxMoveDistance, MotionEvent event);

    void onViewTouchDown(LiveVideoView view);

    void onViewDragStart(LiveVideoView view);

    boolean onViewMove(LiveVideoView view, int dx, int dy, int totalX, int totalY, MotionEvent event, boolean dragging);

    void onViewSingleTap(LiveVideoView view);

    void onViewDoubleTap(LiveVideoView view);

    // direction 1: towards the left (next channel), 2: towards the right (previous channel)
    void onViewFling(int direction, int playerIndex, MotionEvent event);

    void onRenderViewTouched(LiveVideoView view);

    void onViewLongPress();
}
