/*
 * Turns the system's close-dialogs broadcast into an onBackground call on the listener given at
 * construction, but only when the broadcast's reason extra is the home or recent-apps key.
 */
package com.beldevo.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppStatusListener;

/**
 * Reports the home and recent-apps keys, which the system announces by closing its dialogs.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private final AppStatusListener listener;

    public HomeWatcherReceiver(AppStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        // A missing reason is null and fails both equals checks, so such broadcasts are ignored.
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            listener.onBackground();
        }
    }
}
