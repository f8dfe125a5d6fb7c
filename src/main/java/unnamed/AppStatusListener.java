package unnamed;

public interface AppStatusListener {
    /**
     * The app left the foreground: home key, recent apps, screen off or all its windows hidden.
     */
    void onBackground();
}
