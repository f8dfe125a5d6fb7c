/*
 * Reports the app going to the background through one listener call, onBackground. register
 * creates two receivers: a HomeWatcherReceiver for close-system-dialogs broadcasts, and an inner
 * receiver for screen-off and AppStatusService's background action. unregister removes both.
 * statusReceiver doubles as the registered flag, so repeated register or unregister calls do
 * nothing.
 */
package com.beldevo.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.beldevo.other.HomeWatcherReceiver;

import unnamed.AppStatusListener;

/**
 * Tells its listener when the app goes to the background: home or recent-apps key, screen off,
 * or AppStatusService's notice that all windows are hidden.
 */
public class AppStatusRecevier {

    private final Context context;
    private final AppStatusListener listener;
    private HomeWatcherReceiver homeWatcher = null;
    private BroadcastReceiver statusReceiver = null;

    public AppStatusRecevier(Context context, AppStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        // A non-null statusReceiver means both receivers are registered, so a second register
        // returns before registering either again.
        if (statusReceiver != null) {
            return;
        }
        homeWatcher = new HomeWatcherReceiver(listener);
        context.registerReceiver(homeWatcher, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions lead to the same call; the intent is not inspected.
                listener.onBackground();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(AppStatusService.ACTION_BACKGROUND);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(statusReceiver, filter);
        }
    }

    public void unregister() {
        if (statusReceiver == null) {
            return;
        }
        // homeWatcher is set together with statusReceiver in register, so it is non-null here.
        context.unregisterReceiver(homeWatcher);
        context.unregisterReceiver(statusReceiver);
        homeWatcher = null;
        statusReceiver = null;
    }
}
