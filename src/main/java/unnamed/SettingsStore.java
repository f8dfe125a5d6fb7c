package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldevo.network.LaunchApplication;

/**
 * Small string settings kept in the app's preferences.
 */
public class SettingsStore {

    private static SharedPreferences preferences() {
        return LaunchApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never stored.
     */
    public static String get(String key) {
        return preferences().getString(key, null);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
