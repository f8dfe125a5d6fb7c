/*
 * A lazily created singleton that keeps callbacks in a LinkedList; the static helpers all act on
 * the shared instance. New listeners go to the front, so getFirstListener returns the one added
 * most recently, or null when none remain.
 */
package unnamed;

import java.util.LinkedList;

//线程安全的单例类
public class ListenerRegistry {

    private static ListenerRegistry instance;
    private LinkedList<ResultCallback> listeners = new LinkedList<>();

    private ListenerRegistry() { }

    public synchronized static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * Null is ignored; adding the same listener twice keeps two entries.
     */
    public static void addListener(ResultCallback listener) {
        if (listener != null) {
            getInstance().listeners.offerFirst(listener);
        }
    }

    public static boolean removeListener(ResultCallback listener) {
        if (listener != null) {
            // Removes only the first matching entry and reports whether one was found.
            return getInstance().listeners.remove(listener);
        }
        return false;
    }

    public static ResultCallback getFirstListener() {
        return getInstance().listeners.peekFirst();
    }
}
