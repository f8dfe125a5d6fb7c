package unnamed;

/**
 * Told by SharePopup when the user taps the thumbnail of a just-saved file.
 */
public interface FullscreenListener {
    void onShareClick(String path, String name);
}
