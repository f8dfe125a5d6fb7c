package unnamed;

/**
 * The screen that hosts a PlaybackView2, as the player calls it.
 */
public interface ActivityCallbacks {
    void onConnectionChanged(boolean connected);

    /**
     * The player was released (closed); the host takes it away.
     */
    void onPlaybackStateChanged(boolean isSettings);

    /**
     * The player stopped its progress; a host without a progress timer of its own has nothing to
     * stop.
     */
    default void stopTimer() {
    }
}
