/*
 * Keeps one process-wide manager that registers a connectivity broadcast receiver on the
 * application context and passes each broadcast on to its listeners. init must run before any
 * broadcast arrives, because onConnectivityChanged reads the stored context; getInstance alone
 * registers nothing. On each broadcast every listener gets the active network. The two-argument
 * callback also fires when the connected flag differs from the last one seen. Adding and removing
 * listeners is guarded by the instance lock, and delivery works on a copy of the list.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Watches connectivity for the whole process and tells the registered listeners.
 */
public class NetworkStateManager {

    private static NetworkStateManager instance = null;

    private final ArrayList<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();
    private Context context = null;
    /**
     * Stays null until the first broadcast, so that broadcast always counts as a change, because
     * Boolean.equals(null) is false.
     */
    private Boolean connected = null;

    public static synchronized NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        return instance;
    }

    private NetworkStateManager() {
    }

    public static void init(Context context) {
        final NetworkStateManager manager = getInstance();
        // Calling init again with the same application context returns here, so no second receiver
        // is registered.
        if (manager.context == context.getApplicationContext()) {
            return;
        }
        manager.context = context.getApplicationContext();
        manager.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                manager.onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void addListener(NetworkStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    private void onConnectivityChanged() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        Boolean state = active != null && active.isConnected();
        boolean changed = !state.equals(connected);
        connected = state;

        ArrayList<NetworkStateListener> copy;
        // Copying under the lock lets a listener add or remove listeners from inside its callback.
        // No callback runs while the lock is held.
        synchronized (this) {
            copy = new ArrayList<NetworkStateListener>(listeners);
        }
        for (NetworkStateListener listener : copy) {
            listener.onNetworkStateChanged(active);
            if (changed) {
                listener.onNetworkStateChanged(state, active);
            }
        }
    }
}
