package unnamed;

/**
 * Told the new path when the image editor saved over the picture under another name (a .bmp is
 * saved as .png).
 */
public interface ImagePathCallback {
    void onImagePathChanged(String path);
}
