package standin;

import com.sdk.mediacodec.H264Decode;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.logging.LogLevel;
import org.jcodec.common.logging.Logger;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.Yuv420pToRgb;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for libH264Decode.so, the native half of com.sdk.mediacodec.H264Decode (FFmpeg decoder,
 * GL renderer, MP4 recorder). Decoding is JCodec's H.264 decoder, into ARGB pictures; snapshots are
 * 24-bit BMP files; the recorder is JCodec's MP4 muxer (H.264 track with avcC, 16-bit PCM audio
 * track). There is no GL under Robolectric: the renderer calls keep their values in the handle's
 * State and OnDrawFrame marks the last decoded picture as shown (see stateOf). H.265 is not decoded
 * (-1) and not recorded (no handle); the encoder natives have no caller and report failure.
 * Paths end at a NUL, as for the C library (the recorder's path carries one).
 */
@Implements(H264Decode.class)
public class ShadowH264Decode {

    /** A decoded picture: ARGB pixels, cropped size. */
    public static final class Image {
        public final int[] argb;
        public final int width, height;

        Image(int[] argb, int width, int height) {
            this.argb = argb;
            this.width = width;
            this.height = height;
        }
    }

    /** What a decoder handle holds: the decoder, the last picture and the renderer's values. */
    public static final class State {
        H264Decoder decoder;
        byte[][] buffer;
        public volatile Image decoded, shown;
        public volatile int codec, renderMode, viewWidth, viewHeight, drawCount;
        public volatile float scale = 1, offsetX, offsetY;
        public volatile int fishEyeCmd;
        public volatile float fishEyeX, fishEyeY, fishEyeAngle, fishEyeScale;
        public volatile float[] vrMatrix;
    }

    /** An MP4 being recorded. */
    static final class Recording {
        FileChannelWrapper out;
        MP4Muxer muxer;
        MuxerTrack video;
        MuxerTrack audio;
        AudioFormat audioFormat;
        int frameMs;
        long frames;
    }

    private static final Map<Long, State> states = new ConcurrentHashMap<>();
    private static final Map<Long, Recording> recordings = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** The state behind a decoder's current handle (null when it has none): for tests. */
    public static State stateOf(H264Decode decoder) {
        long handle = ReflectionHelpers.getField(decoder, "decoderHandle");
        return states.get(handle);
    }

    @Implementation
    protected static int GetTextureWidth() {
        return 4096;
    }

    @Implementation
    protected static int GetMaxTextureWidth() {
        return 8192;
    }

    /** The callers pass the codec (0 = H.264, 1 = H.265), width and height. */
    @Implementation
    protected static long Initialize(long handle, int codec, int width, int height) {
        State s = states.get(handle);
        if (s == null) {
            s = new State();
            handle = nextHandle.getAndIncrement();
            states.put(handle, s);
        }
        synchronized (s) {
            s.codec = codec;
            s.buffer = null;
            s.decoder = codec == 0 ? newDecoder() : null;
        }
        return handle;
    }

    /** One decoder on the calling thread: JCodec's slice thread pool is shut down. */
    private static H264Decoder newDecoder() {
        H264Decoder d = new H264Decoder();
        ExecutorService pool = ReflectionHelpers.getField(d, "tp");
        if (pool != null) {
            pool.shutdown();
        }
        ReflectionHelpers.setField(d, "threaded", false);
        return d;
    }

    @Implementation
    protected static void Destroy(long handle) {
        states.remove(handle);
    }

    @Implementation
    protected static int DecodeOneFrame(long handle, byte[] data, int size, int width, int height, String savePath) {
        State s = states.get(handle);
        if (s == null || !decode(s, data, size)) {
            return -1;
        }
        return savePath == null || writeBmp(cPath(savePath), s.decoded) ? 0 : -1;
    }

    /** Decodes the frame and writes it as a BMP (the recording's thumbnail). */
    @Implementation
    protected static int SaveImage(long handle, byte[] data, int size, int width, int height, String savePath) {
        State s = states.get(handle);
        if (s == null || savePath == null || !decode(s, data, size)) {
            return -1;
        }
        return writeBmp(cPath(savePath), s.decoded) ? 0 : -1;
    }

    @Implementation
    protected static long InitGraphics(long handle, int width, int height) {
        State s = states.get(handle);
        if (s == null) {
            handle = Initialize(0, 0, width, height);
            s = states.get(handle);
        }
        s.viewWidth = width;
        s.viewHeight = height;
        return handle;
    }

    @Implementation
    protected static int InitEncode(long handle, int width, int height, int bitrate, int frameRate) {
        return -1;
    }

    @Implementation
    protected static int EncodeOneFrame(long handle, int width, byte[] yuv) {
        return -1;
    }

    @Implementation
    protected static int DestroyEncoder(long handle) {
        return -1;
    }

    /** Draws the last decoded picture: it becomes the shown one. */
    @Implementation
    protected static int OnDrawFrame(long handle) {
        State s = states.get(handle);
        if (s == null) {
            return -1;
        }
        s.shown = s.decoded;
        s.drawCount++;
        return 0;
    }

    /** VideoRenderView passes scale, x offset, y offset in this order. */
    @Implementation
    protected static int SurfaceMove(long handle, float scale, float offsetX, float offsetY) {
        State s = states.get(handle);
        if (s == null) {
            return -1;
        }
        s.scale = scale;
        s.offsetX = offsetX;
        s.offsetY = offsetY;
        return 0;
    }

    @Implementation
    protected static int SizeChanged(long handle, int width, int height) {
        State s = states.get(handle);
        if (s == null) {
            return -1;
        }
        s.viewWidth = width;
        s.viewHeight = height;
        return 0;
    }

    @Implementation
    protected static int setRenderMode(long handle, int mode) {
        State s = states.get(handle);
        if (s == null) {
            return -1;
        }
        s.renderMode = mode;
        return 0;
    }

    /** The fisheye calls pass the touch command (LiveVideoView's moveDirection) first. */
    @Implementation
    protected static int FishEyeMove(long handle, int cmd, float x, float y) {
        State s = states.get(handle);
        if (s == null) {
            return -1;
        }
        s.fishEyeCmd = cmd;
        s.fishEyeX = x;
        s.fishEyeY = y;
        return 0;
    }

    @Implementation
    protected static int FishEyeRotate(long handle, int cmd, float angle) {
        State s = states.get(handle);
        if (s == null) {
            return -1;
        }
        s.fishEyeCmd = cmd;
        s.fishEyeAngle = angle;
        return 0;
    }

    @Implementation
    protected static int FishEyeScale(long handle, int cmd, float scale) {
        State s = states.get(handle);
        if (s == null) {
            return -1;
        }
        s.fishEyeCmd = cmd;
        s.fishEyeScale = scale;
        return 0;
    }

    @Implementation
    protected static int FishEyeVR(long handle, float[] matrix) {
        State s = states.get(handle);
        if (s == null || matrix == null) {
            return -1;
        }
        s.vrMatrix = matrix.clone();
        return 0;
    }

    /** The decoder library's log: JCodec's. */
    @Implementation
    protected void setFFMpegLog(boolean log) {
        Logger.setLevel(log ? LogLevel.DEBUG : LogLevel.ERROR);
    }

    /**
     * LiveVideoView passes the codec, the audio rate, the audio channels, the audio rate again and
     * the frame interval in ms. The file is created here; the tracks start with the first frames.
     */
    @Implementation
    protected long Mp4RecorderStartReord(String path, int codec, int audioRate, int audioChannels, long sampleRate,
            int frameMs) {
        if (path == null || codec != 0) {
            return 0;
        }
        Recording r = new Recording();
        try {
            r.out = NIOUtils.writableFileChannel(cPath(path));
            r.muxer = MP4Muxer.createMP4MuxerToChannel(r.out);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        r.audioFormat = new AudioFormat(audioRate > 0 ? audioRate : 8000, 16, audioChannels > 0 ? audioChannels : 1,
                true, false);
        r.frameMs = frameMs > 0 ? frameMs : 40;
        long handle = nextHandle.getAndIncrement();
        recordings.put(handle, r);
        return handle;
    }

    /** Frames before the first one that carries an SPS are dropped: nothing could decode them. */
    @Implementation
    protected boolean Mp4RecorderWriteVideoFrame(long handle, byte[] data, int length, boolean keyFrame) {
        Recording r = recordings.get(handle);
        if (r == null || data == null) {
            return false;
        }
        synchronized (r) {
            try {
                ByteBuffer frame = ByteBuffer.wrap(Arrays.copyOf(data, trimmed(data, length)));
                if (r.video == null) {
                    List<ByteBuffer> sps = H264Utils.getRawSPS(frame.duplicate());
                    if (sps.isEmpty()) {
                        return false;
                    }
                    r.video = r.muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                            H264Utils.getPicSize(H264Utils.readSPS(copy(sps.get(0)))), ColorSpace.YUV420));
                }
                r.video.addFrame(Packet.createPacket(frame, r.frames * r.frameMs, 1000, r.frameMs, r.frames,
                        keyFrame ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                r.frames++;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /** 16-bit little-endian PCM, as the device delivers it to LiveVideoView.onAudioData. */
    @Implementation
    protected boolean Mp4RecorderWriteAudioFrame(long handle, byte[] data, int length) {
        Recording r = recordings.get(handle);
        if (r == null || data == null) {
            return false;
        }
        synchronized (r) {
            int frame = r.audioFormat.getChannels() * 2;
            int n = Math.min(length, data.length) / frame * frame;
            try {
                if (r.audio == null) {
                    r.audio = r.muxer.addPCMAudioTrack(r.audioFormat);
                }
                r.audio.addFrame(Packet.createPacket(ByteBuffer.wrap(Arrays.copyOf(data, n)), 0,
                        r.audioFormat.getSampleRate(), n / frame, 0, Packet.FrameType.KEY, null));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /** Writes the index (moov) and closes the file. A recording without frames is left as it is. */
    @Implementation
    protected boolean Mp4RecorderStopReord(long handle) {
        Recording r = recordings.remove(handle);
        if (r == null) {
            return false;
        }
        synchronized (r) {
            try {
                if (r.video != null || r.audio != null) {
                    r.muxer.finish();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    r.out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Decodes one Annex-B access unit into s.decoded; false when no picture came out. */
    private static boolean decode(State s, byte[] data, int size) {
        if (data == null) {
            return false;
        }
        synchronized (s) {
            if (s.decoder == null) {
                return false;
            }
            // JCodec unescapes NAL units in place: it works on copies, the caller keeps its frame.
            int n = trimmed(data, size);
            try {
                for (ByteBuffer sps : H264Utils.getRawSPS(ByteBuffer.wrap(Arrays.copyOf(data, n)))) {
                    org.jcodec.codecs.h264.io.model.SeqParameterSet p = H264Utils.readSPS(sps);
                    int w = (p.picWidthInMbsMinus1 + 1) << 4;
                    int h = org.jcodec.codecs.h264.io.model.SeqParameterSet.getPicHeightInMbs(p) << 4;
                    if (s.buffer == null || s.buffer[0].length != w * h) {
                        s.buffer = Picture.create(w, h, ColorSpace.YUV420).getData();
                    }
                }
                if (s.buffer == null) {
                    return false;
                }
                Picture frame = s.decoder.decodeFrame(ByteBuffer.wrap(Arrays.copyOf(data, n)), s.buffer);
                if (frame == null) {
                    return false;
                }
                Picture yuv = frame.cropped();
                Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
                new Yuv420pToRgb().transform(yuv, rgb);
                byte[] p = rgb.getPlaneData(0);
                int[] argb = new int[yuv.getWidth() * yuv.getHeight()];
                for (int i = 0; i < argb.length; i++) {
                    argb[i] = 0xff000000 | ((p[3 * i] + 128) << 16) | ((p[3 * i + 1] + 128) << 8) | (p[3 * i + 2] + 128);
                }
                s.decoded = new Image(argb, yuv.getWidth(), yuv.getHeight());
                return true;
            } catch (RuntimeException e) {
                // a broken frame, or one that needs a reference picture this decoder has not seen
                return false;
            }
        }
    }

    /** The frame's length without the zero padding after its last NAL unit. */
    private static int trimmed(byte[] data, int size) {
        int n = Math.max(0, Math.min(size, data.length));
        while (n > 0 && data[n - 1] == 0) {
            n--;
        }
        return n;
    }

    private static ByteBuffer copy(ByteBuffer b) {
        ByteBuffer c = ByteBuffer.allocate(b.remaining());
        c.put(b.duplicate()).flip();
        return c;
    }

    static String cPath(String path) {
        int end = path.indexOf('\0');
        return end < 0 ? path : path.substring(0, end);
    }

    /** A 24-bit bottom-up BMP of the picture. */
    static boolean writeBmp(String path, Image image) {
        if (image == null) {
            return false;
        }
        int w = image.width, h = image.height, row = (w * 3 + 3) & ~3, size = 54 + row * h;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54);
        b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h)
                .putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = h - 1; y >= 0; y--) {
            int start = b.position();
            for (int x = 0; x < w; x++) {
                int c = image.argb[y * w + x];
                b.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16));
            }
            b.position(start + row);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(b.array());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
