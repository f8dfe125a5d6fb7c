/*
 * Keeps at most one pending timeout on its own daemon Timer thread; the timer field marks the live
 * one and changes only under the enum's lock.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared single-shot timeout: a new start replaces the pending one.
 */
public enum CheckTimeoutManager {
    INSTANCE;

    public interface TimeoutCallback {
        void onTimeout();
    }

    private Timer timer = null;

    public synchronized void startCheckTimeOut(long timeoutMillis, final TimeoutCallback callback) {
        stopCheckTimeOut();
        final Timer current = new Timer("CheckTimeout", true);
        timer = current;
        current.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CheckTimeoutManager.this) {
                    // A task whose timer was stopped or replaced in the meantime sees a different
                    // field value and returns without calling back.
                    if (timer != current) {
                        return;
                    }
                    timer = null;
                }
                current.cancel();
                // Runs outside the lock, so a slow callback does not hold up start or stop calls.
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }, timeoutMillis);
    }

    public synchronized void stopCheckTimeOut() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
