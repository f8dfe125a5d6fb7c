package standin;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Stand-in for the device's sleeping threads. Under Robolectric's paused looper SystemClock.sleep
 * does not block but moves the shared fake clock on, so the app's worker loops (decode threads,
 * socket readers, pacing waits) would spin and make the main looper's delayed messages fall due
 * at once. Here SystemClock.sleep on any thread but the main one sleeps for real and leaves the
 * fake clock to the main looper; on the main thread it keeps Robolectric's behaviour.
 */
@Implements(SystemClock.class)
public class ShadowBackgroundSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        // as SystemClock.sleep: the whole time, through interrupts, which are kept for after
        long end = System.nanoTime() + Math.max(0, millis) * 1000000L;
        boolean interrupted = false;
        for (long left = end - System.nanoTime(); left > 0; left = end - System.nanoTime()) {
            try {
                Thread.sleep(left / 1000000L, (int) (left % 1000000L));
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
