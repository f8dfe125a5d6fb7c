package unnamed;

import java.util.HashMap;

/**
 * Values that live for one run of the app; cleared on exit and when the system saves the
 * activity's state.
 */
public class AppSessionManager {

    private static AppSessionManager instance = null;

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public static synchronized AppSessionManager getInstance() {
        if (instance == null) {
            instance = new AppSessionManager();
        }
        return instance;
    }

    private AppSessionManager() {
    }

    public synchronized void clearSession() {
        values.clear();
    }
}
