/*
 * Copies compressed video frames, unchanged, from a RecorderInterface reader into one MediaMuxer
 * track, taking the track format from the parameter sets of the first usable key frame. Calls go
 * prepare, then start. prepare stores the source and cache target paths, and start copies them
 * into locals and runs transfer on a worker thread. cancel and release only set a volatile flag,
 * which the frame loop checks before each frame. Results reach the caller through Listener:
 * progress percentages, the finished path, a deleteFile request after a cancel, or a failure code
 * with the target path.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.beldevo.network.LaunchApplication;
import com.beldevo.network.RecorderInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Turns one of the app's own .avi recordings, which other apps cannot play, into an .mp4 in the
 * app's cache for sharing: the video frames are read with RecorderInterface and written with
 * MediaMuxer (the sound is not carried over). A standard AVI (a RIFF file) needs no turning.
 * prepare reports which case it is; in the second it announces the transfer through
 * onTransferStart, and start runs it on a thread of its own.
 */
public class FileTransfer {

    /**
     * onTransferStart is called synchronously from prepare. All other callbacks arrive on the
     * worker thread, so implementations must pass any UI work back to their own thread.
     */
    public interface Listener {
        void onTransferDone(String file);

        void onTransferFailed(int errorCode, String file);

        void onTransferProgress(int progress);

        void onTransferStart();

        void deleteFile(String path);
    }

    private final Listener listener;
    private String sourcePath;
    private String targetPath;
    /**
     * Volatile because the caller's thread writes it and the worker thread reads it between
     * frames.
     */
    private volatile boolean cancelled = false;
    /**
     * Non-null while a transfer runs. It is read and written under this object's monitor, so start
     * refuses to launch a second worker.
     */
    private Thread worker;

    public FileTransfer(Listener listener) {
        this.listener = listener;
    }

    /**
     * True when path can be shared as it is. Otherwise the transfer to an .mp4 is set up and
     * announced, and false is returned.
     */
    public boolean prepare(String path) {
        if (isRiffAvi(path)) {
            return true;
        }
        sourcePath = path;
        String name = new File(path).getName();
        // The name must contain a dot: otherwise lastIndexOf returns -1 and substring(0, -1)
        // throws. For example, "clip.avi" becomes "clip.mp4" in the cache directory.
        targetPath = new File(LaunchApplication.getInstance().getCacheDir(),
                name.substring(0, name.lastIndexOf('.')) + ".mp4").getAbsolutePath();
        listener.onTransferStart();
        return false;
    }

    private static boolean isRiffAvi(String path) {
        byte[] head = new byte[12];
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // A file shorter than 12 bytes is not treated as RIFF, so it goes on to be
            // transferred.
            if (in.read(head) != 12) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Bytes 4 to 7 hold the RIFF size and are skipped, and only the first three bytes of the
        // form type are compared.
        return head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'A' && head[9] == 'V' && head[10] == 'I';
    }

    public synchronized void start() {
        // Does nothing before prepare, after release, or while an earlier worker is still running.
        if (sourcePath == null || worker != null) {
            return;
        }
        cancelled = false;
        // These locals keep the running transfer unaffected when release later clears the fields.
        final String source = sourcePath;
        final String target = targetPath;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(source, target);
                // Cleared under the lock so that a later start can launch a new worker.
                synchronized (FileTransfer.this) {
                    worker = null;
                }
            }
        }, "FileTransfer");
        worker.start();
    }

    /**
     * The loop stops before the next frame. The muxer is then finalized and the output is passed
     * to deleteFile rather than onTransferDone.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Stops a running transfer and forgets the file it was given.
     */
    public synchronized void release() {
        cancelled = true;
        // With sourcePath null, start stays a no-op until prepare is called again.
        sourcePath = null;
        targetPath = null;
    }

    private void transfer(String source, String target) {
        RecorderInterface reader = new RecorderInterface();
        long handle = reader.openReadFile(source);
        // As for playback: 0 to -6 means the file could not be opened.
        if (!(handle > 0L || handle < -6L)) {
            listener.onTransferFailed(4098, target);
            return;
        }
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        int track = -1;
        try {
            // Removes a leftover output from an earlier run before the muxer creates the file.
            new File(target).delete();
            try {
                muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                listener.onTransferFailed(4104, target);
                return;
            }
            int frameCount = reader.getFrameCount();
            int width = reader.getVideoWidth();
            int height = reader.getVideoHeight();
            long firstTime = -1;
            int lastProgress = -1;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < frameCount; i++) {
                if (cancelled) {
                    break;
                }
                reader.setFramePosition(i);
                byte[] data = reader.readFrame(i);
                int length = reader.readFrameLength(i);
                boolean keyFrame = reader.readFrameKey(i) > 0;
                long time = reader.readFrameTimestamp(i);
                if (data == null || length <= 0) {
                    continue;
                }
                // Clamps the reported length so the wrap below never reads past the array.
                length = Math.min(length, data.length);
                if (!muxerStarted) {
                    // The stream starts at its first key frame, which carries the codec set-up.
                    if (!keyFrame) {
                        continue;
                    }
                    MediaFormat format = buildFormat(data, length, width, height);
                    if (format == null) {
                        listener.onTransferFailed(4096, target);
                        return;
                    }
                    track = muxer.addTrack(format);
                    muxer.start();
                    muxerStarted = true;
                    // Timestamps are rebased on the first key frame. If that frame has time
                    // 5000000, a frame at 5040000 gets 40000, and Math.max turns any earlier time
                    // into 0.
                    firstTime = time;
                }
                info.offset = 0;
                info.size = length;
                info.presentationTimeUs = Math.max(0L, time - firstTime);
                info.flags = keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(track, ByteBuffer.wrap(data, 0, length), info);
                // With 250 frames, i = 124 gives 125 * 100 / 250 = 50. Only a change in the value
                // is reported, and skipped frames report nothing.
                int progress = (i + 1) * 100 / frameCount;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onTransferProgress(progress);
                }
            }
            // No key frame with data was found (code 4097). The finally block still closes the
            // reader.
            if (!muxerStarted) {
                listener.onTransferFailed(4097, target);
                return;
            }
            muxer.stop();
            muxer.release();
            // Nulled so the finally block does not stop or release the muxer a second time.
            muxer = null;
            if (cancelled) {
                listener.deleteFile(target);
                return;
            }
            listener.onTransferDone(target);
        } catch (RuntimeException e) {
            LogFacade.info("FileTransfer failed: " + e);
            // Catches runtime failures, such as those from the muxer's start, writeSampleData or
            // stop. The finally block then stops a started muxer and releases it.
            listener.onTransferFailed(4101, target);
        } finally {
            if (muxer != null) {
                try {
                    if (muxerStarted) muxer.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                muxer.release();
            }
            reader.closeReadFile();
        }
    }

    /**
     * The track format from the parameter sets at the head of a key frame (Annex B): SPS and PPS
     * for H.264, VPS, SPS and PPS for H.265. Null when the frame carries none.
     */
    private static MediaFormat buildFormat(byte[] data, int length, int width, int height) {
        byte[] vps = null, sps = null, pps = null;
        boolean hevc = false;
        int start = nextStartCode(data, 0, length);
        while (start != -1) {
            // A 1 in the third byte means a 3-byte start code; otherwise it is the 4-byte form.
            int nal = start + (data[start + 2] == 1 ? 3 : 4);
            int next = nextStartCode(data, nal, length);
            int end = next == -1 ? length : next;
            if (nal < end) {
                int avcType = data[nal] & 0x1F;
                // The same header byte is read both ways. For example, 0x67 gives AVC type 7 (SPS)
                // and HEVC type 51, while 0x40 gives HEVC type 32 (VPS).
                int hevcType = (data[nal] >> 1) & 0x3F;
                // Each unit keeps its start code, because csd buffers are taken in Annex B form. A
                // later unit of the same type replaces an earlier one.
                byte[] unit = Arrays.copyOfRange(data, start, end);
                // A frame is treated as H.265 only once a VPS appears, so its SPS and PPS must
                // come after the VPS.
                if (hevcType == 32) {
                    hevc = true;
                    vps = unit;
                } else if (hevc && hevcType == 33) {
                    sps = unit;
                } else if (hevc && hevcType == 34) {
                    pps = unit;
                } else if (!hevc && avcType == 7) {
                    sps = unit;
                } else if (!hevc && avcType == 8) {
                    pps = unit;
                }
            }
            start = next;
        }
        if (sps == null || pps == null) {
            return null;
        }
        MediaFormat format;
        if (hevc) {
            if (vps == null) {
                return null;
            }
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, width, height);
            // H.265 puts VPS, SPS and PPS together in csd-0, while H.264 splits SPS and PPS into
            // csd-0 and csd-1.
            byte[] csd = new byte[vps.length + sps.length + pps.length];
            System.arraycopy(vps, 0, csd, 0, vps.length);
            System.arraycopy(sps, 0, csd, vps.length, sps.length);
            System.arraycopy(pps, 0, csd, vps.length + sps.length, pps.length);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
        } else {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        }
        return format;
    }

    /**
     * The index of the next 00 00 01 or 00 00 00 01 at or after from, or -1.
     */
    private static int nextStartCode(byte[] data, int from, int length) {
        // The bound keeps data[i + 3] in range. With length 10 the last i checked is 6, so a
        // 3-byte code in the final three bytes is not found.
        for (int i = from; i + 3 < length; i++) {
            if (data[i] == 0 && data[i + 1] == 0) {
                if (data[i + 2] == 1) {
                    return i;
                }
                if (data[i + 2] == 0 && data[i + 3] == 1) {
                    return i;
                }
            }
        }
        return -1;
    }
}
