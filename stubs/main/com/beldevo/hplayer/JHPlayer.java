package com.beldevo.hplayer;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the maker's hardware video player (MediaCodec decoding into its own SurfaceView).
 * The library is not available, so this player is plain: it keeps its surface, size, mode,
 * rotation and running state, but has no decoder. The first frame it is given is answered with
 * onDecodeError, which makes LiveVideoView fall back to its software decoder; a capture is
 * answered with onRecordResult(false, "", ""), the "hardware cannot capture" case.
 */
public class JHPlayer {
    private final SurfaceView surfaceView;
    private OnDecodeListener listener = null;
    private int mode = 0;
    private int rotation = 0;
    private int width = 0;
    private int height = 0;
    private boolean ready = false;
    private boolean running = false;
    private boolean errorReported = false;

    public JHPlayer(Context context) {
        surfaceView = new SurfaceView(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void init() {
        ready = true;
        errorReported = false;
    }

    public void setListener(OnDecodeListener listener) {
        this.listener = listener;
    }

    public void release() {
        ready = false;
        running = false;
    }

    public void stop() {
        running = false;
    }

    public void start(int width, int height) {
        this.width = width;
        this.height = height;
        running = true;
        errorReported = false;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isReady() {
        return ready;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void capture(String path, String name) {
        if (listener != null) {
            listener.onRecordResult(false, "", "");
        }
    }

    public void decodeFrame(byte[] data, int length, long timestamp, long extTimestamp, int width, int height, boolean keyFrame) {
        if (!running || errorReported) {
            return;
        }
        errorReported = true;
        if (listener != null) {
            listener.onDecodeError();
        }
    }

    public void decodeAudio(byte[] data, int length, long timestamp, long extTimestamp) {
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void applyRotation() {
    }

    public void flush() {
    }

    public interface OnDecodeListener {
        void onDecodeError();

        void onDecodeSuccess(int width, int height);

        void onRecordResult(boolean success, String path, String name);
    }
}
