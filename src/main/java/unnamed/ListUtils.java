/*
 * Static helpers for the file and list screens: extension checks that choose between picture and
 * video handling, thumbnail loading and deletion that follow a recording's hidden .bmp thumbnail,
 * showing and hiding the keyboard, a half-second double-click guard kept in one static timestamp,
 * and colour and brightness lookups.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldevo.network.LaunchApplication;

import java.io.File;
import java.util.Collection;

/**
 * Small static helpers of the list and file screens.
 */
public class ListUtils {

    /**
     * Shared by every caller of isFastClick; starting at 0, the first call returns false unless
     * the clock has run less than 500 ms.
     */
    private static long lastClickTime = 0;

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        // Lower-casing lets ".JPG" and ".jpg" match alike.
        String lower = path.toLowerCase();
        return lower.endsWith(".bmp") || lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    public static boolean isVideo(String path) {
        // Matches ".avi" or ".mp4" anywhere in the path and by exact case, so "clip.mp4" counts
        // but "CLIP.MP4" does not.
        return path != null && (path.lastIndexOf(".avi") != -1 || path.lastIndexOf(".mp4") != -1);
    }

    /**
     * A video shows its hidden thumbnail, the dot-prefixed sibling with a .bmp extension.
     */
    public static void loadThumbnail(String path, ImageView imageView) {
        if (path == null || imageView == null) {
            return;
        }
        if (isVideo(path)) {
            File file = new File(path);
            String name = file.getName();
            // For example "/sd/rec/cam1.mp4" becomes "/sd/rec/.cam1.bmp".
            path = file.getParent() + "/." + name.substring(0, name.lastIndexOf('.')) + ".bmp";
        }
        int width = imageView.getLayoutParams() != null ? imageView.getLayoutParams().width : 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved width still reaches the view; a 1920-wide picture in
        // a 400-wide view gives 960 ≥ 400 → 2, 480 ≥ 400 → 4, then 240 < 400 stops, decoding 480
        // wide. A width of 0 or below keeps full size.
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Deletes a picture or recording; a recording's hidden thumbnail goes with it.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (isVideo(path)) {
            String name = file.getName();
            // Same dot-prefixed .bmp name that loadThumbnail shows.
            File thumbnail = new File(file.getParent() + "/." + name.substring(0, name.lastIndexOf('.')) + ".bmp");
            if (thumbnail.exists()) {
                thumbnail.delete();
            }
        }
        file.delete();
    }

    public static void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True for a second click within half a second of the last one.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Every call stores its time, so clicks 400 ms apart keep returning true.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * The app leaves the brightness alone on a device that has no brightness setting.
     */
    public static boolean isBrightnessLocked() {
        try {
            // Only whether the read throws matters; the brightness value is ignored.
            Settings.System.getInt(LaunchApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            return false;
        } catch (Settings.SettingNotFoundException e) {
            return true;
        }
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }
}
