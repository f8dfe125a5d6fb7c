package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceLauncher {

    /**
     * From API 26 a service started while the app may be in the background must be started as a
     * foreground service; the started service then calls startForeground itself.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
