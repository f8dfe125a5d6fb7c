/*
 * Keeps one shared list of brightness listeners; all access goes through synchronized methods, so
 * threads see a consistent list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Holds the activities' brightness listeners.
 */
public class BrightnessManager {

    private static BrightnessManager instance = null;

    private final ArrayList<BrightnessListener> listeners = new ArrayList<BrightnessListener>();

    public static synchronized BrightnessManager getInstance() {
        // The single instance is created lazily on first use.
        if (instance == null) {
            instance = new BrightnessManager();
        }
        return instance;
    }

    private BrightnessManager() {
    }

    public synchronized boolean addListener(BrightnessListener listener) {
        // Null and already registered listeners are refused with false, so each listener is held
        // at most once.
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public synchronized boolean removeListener(BrightnessListener listener) {
        return listeners.remove(listener);
    }
}
