package unnamed;

/**
 * What the in-app player reports to the picture viewer that opened it.
 */
public interface ConnectionListener {
    void onDeviceChanged(boolean success);

    void onCloseShare();

    /**
     * The player was closed; the viewer takes it away.
     */
    void onPlaybackStopped(boolean isSettings);

    /**
     * A snapshot taken in the player, to be shown first in the viewer.
     */
    void onAddImage(String filePath, String fileName);
}
