package com.beldevo.network;

import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs beside the activities and announces when all of the app's windows have been hidden.
 */
public class AppStatusService extends Service {

    public static final String ACTION_BACKGROUND = "com.beldevo.network.app.background";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Intent intent = new Intent(ACTION_BACKGROUND);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }
}
