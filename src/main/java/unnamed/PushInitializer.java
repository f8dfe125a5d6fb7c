package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the push message service when the app starts.
 */
public class PushInitializer {

    public void start(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, PushMessageUtils.serviceClassName);
        // The service reads this key with the same spelling; a start from the app's own start
        // keeps the service running even when a Firebase token exists.
        intent.putExtra("isStartFromFroeground", true);
        ServiceLauncher.startService(context, intent);
    }
}
