package unnamed;

import android.net.NetworkInfo;

public interface NetworkStateListener {
    /**
     * Called on every connectivity broadcast with the active network (null when there is none).
     */
    void onNetworkStateChanged(NetworkInfo active);

    /**
     * Called when the connected state flips.
     */
    void onNetworkStateChanged(Boolean state, NetworkInfo info);
}
