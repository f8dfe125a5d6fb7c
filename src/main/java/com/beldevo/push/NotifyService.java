package com.beldevo.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service for API levels below 21, where PushNotifyService's job scheduler is missing:
 * a sticky started service keeps the process, and with it the push socket, running.
 */
public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
