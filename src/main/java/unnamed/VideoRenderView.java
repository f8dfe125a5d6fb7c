/*
 * GL surface view that feeds H264 frames to an H264Decode instance and draws them on the render
 * thread. decodeFrame decodes under lock and calls requestRender on success; Renderer.onDrawFrame
 * then pushes the latest scale, offsets and render mode to the decoder and draws. Setters store
 * values or forward them to the decoder and ask for a redraw. RenderCallback receives the sync
 * delay, a record result after the next decoded frame, and surface changes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;

import com.sdk.mediacodec.H264Decode;
import com.beldevo.network.MyGLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class VideoRenderView extends MyGLSurfaceView {
    private boolean rendering = false;
    public int rotation = 0;
    private boolean surfaceReady = false;
    private float offsetX = 0;
    private float offsetY = 0;
    private float scale = 1.0f;
    private int renderMode = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private H264Decode decoder = new H264Decode();
    private boolean pendingInfo = false;
    private String pendingTitle = null;
    private String pendingSubtitle = null;
    /**
     * Guards the decoder, the transform fields and the frame state shared by decodeFrame, the
     * setters and the render thread.
     */
    private final Object lock = new Object();
    private long lastFrameTime = 0;
    private boolean paused = false;
    private RenderCallback listener = null;
    /**
     * Holds the scale and offsets last sent to surfaceMove, so onDrawFrame resends them only when
     * one differs; setColorMatrix does not use it.
     */
    private float[] colorMatrix = new float[]{ 1, 0, 0};

    public VideoRenderView(Context context) {
        super(context);
        setup(true, 0, 0);
    }

    private void setup(boolean needMP4, int width, int height) {
        setEGLContextClientVersion(2);
        if (needMP4)
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(new Renderer());
        setRenderMode(0);
    }

    public void decodeFrame(byte[] data, int stamp, int width, int height, int rotation, int cmd) {
        synchronized (lock) {
            rendering = false;
            boolean result;
            // The decoder is re-initialised whenever size or rotation differs from the stored
            // values; onFrameReady zeroes the stored size so the next frame re-initialises.
            if (this.viewWidth != width || this.viewHeight != height || this.rotation != rotation) {
                if (null != decoder)
                    decoder.initialize(rotation, width, height, getContext());
                this.rotation = rotation;
                this.viewWidth = width;
                this.viewHeight = height;
            }
            int extraData = -1;
            if (null != decoder) {
                extraData = decoder.decodeOneFrame(data, stamp, width, height, pendingTitle);
                // With cmd 4 the frame is decoded but no redraw is requested, and pending record
                // info stays queued for a later frame.
                if (cmd == 4)
                    return;
                // A non-negative result counts as a decoded picture: its time is kept for the sync
                // delay and a redraw is requested.
                if (extraData >= 0) {
                    lastFrameTime = System.currentTimeMillis();
                    requestRender();
                } else {
                    rendering = true;
                }
                // Info set through setPendingInfo is reported once, on the first frame decoded
                // after it, with success taken from the decode result, and then cleared.
                if (pendingInfo) {
                    if (null != listener) {
                        result = extraData >= 0;
                        listener.onRecordResult(result, pendingTitle, pendingSubtitle);
                    }
                    pendingTitle = null;
                    pendingSubtitle = null;
                    pendingInfo = false;
                }
            }
        }
    }

    /**
     * Zeroing the stored size makes the next decodeFrame call initialize the decoder again after
     * destroy.
     */
    public void onFrameReady() {
        synchronized (lock) {
            viewWidth = 0;
            viewHeight = 0;
            renderMode = 0;
            rendering = true;
            if (null != decoder)
                decoder.destroy();
        }
    }

    public void setPendingInfo(String title, String subTitle) {
        pendingTitle = title;
        pendingSubtitle = subTitle;
        pendingInfo = true;
    }

    public boolean isReady() {
        return surfaceReady;
    }

    public boolean isRendering() {
        return true;
    }

    /**
     * The stored size is not updated here, so a later decodeFrame whose size differs from the
     * stored values re-initialises with the frame's own size.
     */
    public void startDecoder() {
        if (null != decoder)
            decoder.initialize(2, 2600, 2000, getContext());
    }

    public void setListener(RenderCallback listener) {
        this.listener = listener;
    }

    /**
     * The offsets are stored only when a decoder exists, but a redraw is requested either way;
     * onDrawFrame applies them.
     */
    public void setOffset(float x, float y) {
        synchronized (lock) {
            if (null != decoder) {
                offsetX = x;
                offsetY = y;
            }
        }
        requestRender();
    }

    public void setTransform(float scale, float offsetX, float offsetY) {
        synchronized (lock) {
            if (null != decoder) {
                this.offsetX = offsetX;
                this.offsetY = offsetY;
                this.scale = scale;
                requestRender();
            }
        }
    }

    /**
     * The mode takes effect on the next onDrawFrame through setRenderMode2.
     */
    public void setRenderModel(int mode) {
        renderMode = mode;
        H264Decode decoder = this.decoder;
        requestRender();
    }

    public void setFloatPair(int cmd, float x, float y) {
        // NaN values are dropped, so they never reach the fish-eye calls.
        if (Float.isNaN(x) || Float.isNaN(y))
            return;
        H264Decode decoder = this.decoder;
        if (null != decoder)
            decoder.fishEyeMove(cmd, x, y);
        requestRender();
    }

    public void setFloatParam(int cmd, float v) {
        if (Float.isNaN(v))
            return;
        H264Decode decoder = this.decoder;
        if (null != decoder)
            decoder.fishEyeRotate(cmd, v);
        requestRender();
    }

    public void setFloatParam2(int cmd, float v) {
        H264Decode decoder = this.decoder;
        if (null != decoder)
            decoder.fishEyeScale(cmd, v);
        requestRender();
    }

    public void setColorMatrix(float[] array) {
        H264Decode decoder = this.decoder;
        if (null != decoder)
            decoder.fishEyeVR(array);
    }

    public void onRotation(int rotation) {
    }

    class Renderer implements MyGLSurfaceView.SurfaceRenderer {

        @Override
        public void onDrawFrame(GL10 gl) {
            synchronized (lock) {
                if (null != decoder) {
                    // only push the transform when it changed
                    if (colorMatrix[0] != scale || colorMatrix[1] != offsetX || colorMatrix[2] != offsetY) {
                        colorMatrix[0] = scale;
                        colorMatrix[1] = offsetX;
                        colorMatrix[2] = offsetY;
                        decoder.surfaceMove(scale, offsetX, offsetY);
                    }
                    decoder.setRenderMode2(renderMode);
                    decoder.onDrawFrame();
                }
                if (null != listener) {
                    // The sync delay is reported only when drawing within 100 ms of the last
                    // decoded frame: a frame decoded at 1000 ms and drawn at 1040 ms reports 40,
                    // while one drawn at 1150 ms reports nothing.
                    long time = System.currentTimeMillis() - lastFrameTime;
                    if (time < 100)
                        listener.setSyncDelay(time);
                }
                rendering = true;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The viewport follows the new surface size before the listener and the decoder are
            // told.
            GLES20.glViewport(0, 0, width, height);
            if (null != listener)
                listener.onRenderReset();

            if (null != decoder) {
                decoder.sizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceDestroyed() {
            if (null != listener)
                listener.onRenderTouch();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Graphics are set up only on the first surface creation, sized from the layout
            // params, so those params must be set before the surface is created.
            if (!surfaceReady) {
                decoder.initGraphics(getLayoutParams().width, getLayoutParams().height);
                decoder.setRenderMode2(0);
            }
            surfaceReady = true;
            // Texture limits are filled in once for the whole app, one below what the decoder
            // reports; a reported 4096 stores 4095, and a maximum that comes out at zero or less
            // is not stored.
            if (AppConfig.textureWidthLimit == 0) {
                int maxWidth =decoder.getMaxTextureWidth() -1;
                if(maxWidth > 0)
                    AppConfig.maxTextureWidthLimit =  maxWidth;

                AppConfig.textureWidthLimit = decoder.getTextureWidth() - 1;
            }
        }
    }

    public interface RenderCallback {
        public void setSyncDelay(long time);

        public void onRecordResult(boolean flag, String title, String subTitle);

        public void onRenderReset();

        public void onRenderTouch();
    }
}
