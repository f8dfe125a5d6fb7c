/*
 * Plays raw PCM audio through a streaming AudioTrack that a background thread feeds. init creates
 * and starts the track, then starts the decode thread. Producers push buffers onto frameQueue,
 * guarded by lock, through enqueueFrame or enqueueTimedFrame, and the thread polls them in order
 * and writes them to the track. running keeps the loop alive, threadActive lets release wait for
 * the loop to exit, and paused makes the thread drop frames instead of playing them. release comes
 * last: it stops the thread, then drops the queue and the track.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

public class AudioPlayer {
    /**
     * True while the decode thread should keep looping; both enqueue methods drop frames while it
     * is false.
     */
    boolean running = false;
    /**
     * Set true by release and cleared by the decode thread as it exits, so release can tell when
     * the loop has stopped.
     */
    boolean threadActive = false;
    boolean ready = false;

    boolean stereo = false;
    private AudioTrack audioTrack = null;

    byte[] pcmBuffer = null;
    int bufferSize = 0;

    private ReentrantLock lock = new ReentrantLock();
    private long lastTimestamp = 0L;

    /**
     * Null until init succeeds and again after release; both enqueue methods check it under lock
     * before using it.
     */
    Queue<BufferHolder> frameQueue = null;

    private boolean paused = false;

    /**
     * The stereo flag only picks the sample encoding, 16-bit when true and 8-bit when false; the
     * channel configuration passed is the same in both cases.
     */
    public void init(boolean stereo, int sampleRate) {
        int audioFormat;
        this.stereo = stereo;
        // The format chosen here matches the encoding passed to the constructor below, so the
        // minimum buffer size is computed for the same format.
        if (stereo) {
            audioFormat = 2;
        } else {
            audioFormat = 3;
        }

        int channelConfig = 2;
        try {
            // The track is given exactly the platform minimum buffer for this rate and format.
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            audioTrack = new AudioTrack(3, sampleRate, channelConfig,
                    (stereo) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT, minBufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            // On bad arguments no queue is created and no thread starts, so later enqueue calls
            // return at their null-queue check.
            LogFacade.trace("Initialize AudioTrack exception " + e.toString(), new Object[0]);
            return;
        }
        // 1 is AudioTrack.STATE_INITIALIZED; a track that failed to initialise is never played,
        // and the queue stays null.
        if (audioTrack.getState() != 1) {
            return;
        }

        // Created before the thread starts, because the decode loop reads the queue's size
        // straight away.
        frameQueue = new LinkedList<>();

        audioTrack.play();
        // Only the first init starts a thread; a later init replaces the track and queue fields,
        // which the running loop then reads.
        if (!running) {
            startDecodeThread();
        }
    }

    void enqueueFrame(byte[] data, int count) {
        lock.lock();
        if (frameQueue == null) {
            lock.unlock();
            return;
        }
        // Caps the backlog: with 21 buffers already queued, new untimed frames are dropped, while
        // with 20 queued one more is still added.
        if (frameQueue.size() > 20) {
            lock.unlock();
            return;
        }
        lock.unlock();

        // Frames that arrive before the thread starts, or after release has cleared running, are
        // discarded.
        if (running) {
            BufferHolder bufferHolder = new BufferHolder();
            bufferHolder.bytes = data;
            bufferHolder.count = count;
            lock.lock();
            frameQueue.offer(bufferHolder);
            lock.unlock();
        }
    }

    /**
     * Unlike enqueueFrame this has no backlog cap, and it stores the timestamp for the decode
     * thread's pacing step.
     */
    void enqueueTimedFrame(byte[] data, int count, long timestamp) {
        lock.lock();
        if (frameQueue == null) {
            lock.unlock();
            return;
        }
        lock.unlock();
        if (running) {
            BufferHolder bufferHolder = new BufferHolder();
            bufferHolder.bytes = data;
            bufferHolder.count = count;
            bufferHolder.timestamp = timestamp;
            lock.lock();
            frameQueue.offer(bufferHolder);
            lock.unlock();
        }
    }

    /**
     * Waits up to about 50 ms, in 1 ms sleeps, for the decode thread to clear threadActive before
     * the queue and track are dropped.
     */
    void release() {
        if (running) {
            running = false;
            int i = 0;
            threadActive = true;
            while (threadActive && i++ < 50) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the wait continues until the count runs out or
                    // the thread exits.
                    Thread.currentThread().interrupt();
                }
            }
        }
        lock.lock();
        if (frameQueue != null) {
            frameQueue.clear();
            frameQueue = null;
        }
        lock.unlock();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    void startDecodeThread() {
        running = true;
        paused = false;
        new Thread("Audio decode Thread") {
            @Override
            public void run() {
                while (running) {
                    try {
                        // start marks the beginning of this pass, so the time spent writing can be
                        // taken off the pacing sleep.
                        long start = System.currentTimeMillis();
                        lock.lock();
                        int len = frameQueue.size();
                        lock.unlock();
                        if (len > 0) {
                            lock.lock();
                            // A frame is removed even when playback is paused or the track is
                            // gone, so paused audio is discarded rather than held back.
                            BufferHolder bufferHolder = frameQueue.poll();
                            lock.unlock();
                            if (audioTrack == null) {
                                continue;
                            }
                            if (bufferHolder != null && !paused) {
                                audioTrack.write(bufferHolder.bytes, 0, bufferHolder.count);
                                // Drops the holder's reference to the data once it has been
                                // written.
                                bufferHolder.bytes = null;
                                // pace playback by half the gap between consecutive frame timestamps
                                if (lastTimestamp != 0L) {
                                    // Both terms are divided by 1000. Timestamps 80000 apart with
                                    // 3 ms spent writing give 80 - 0 = 80, so the thread sleeps
                                    // 40. A result of zero or less, or of 1000 or more, skips the
                                    // sleep.
                                    long diff = (bufferHolder.timestamp - lastTimestamp) / 1000L - (System.currentTimeMillis() - start) / 1000L;
                                    if (diff < 1000L && diff > 0L) {
                                        SystemClock.sleep(diff / 2L);
                                    }
                                }
                                // Updated only for frames that were played, so the next gap is
                                // measured from the last played frame.
                                lastTimestamp = bufferHolder.timestamp;
                            }
                        }
                        if (len <= 0) {
                            // nothing queued: wait for the next frame instead of spinning
                            SystemClock.sleep(1L);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Tells release that the loop has finished.
                threadActive = false;
            }
        }.start();
    }

    /**
     * Takes effect at the decode thread's next poll; frames polled while paused are not written.
     */
    void setPaused(boolean paused) {
        this.paused = paused;
    }
}
