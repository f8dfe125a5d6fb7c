/*
 * Carries backup task events between components as broadcasts limited to this app. The static send
 * packs an event name, a task id and a progress value into one intent. An instance registered with
 * register unpacks that intent in onReceive and calls the listener method that matches the event.
 * Events arrive only while an instance is registered; unregister may be called even if register
 * never ran.
 */
package com.beldevo.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import unnamed.BackupListener;

/**
 * Receives the backup task events PlaybackRecords sends and hands them to a BackupListener.
 */
public class BackupBroadcast extends BroadcastReceiver {

    /**
     * The action that send stamps on each intent and that register filters for; the seven
     * constants below are the values of the "event" extra that onReceive switches on.
     */
    public static final String ACTION = "com.beldevo.backup.TASK";
    public static final String ADDED = "added";
    public static final String STARTED = "started";
    public static final String FINISHED = "finished";
    public static final String FAILED = "failed";
    public static final String REMOVED = "removed";
    public static final String PAUSED = "paused";
    public static final String PROGRESS = "progress";

    private final BackupListener listener;

    public BackupBroadcast(BackupListener listener) {
        this.listener = listener;
    }

    /**
     * Sends one event of task taskId to the receivers of this app.
     */
    public static void send(Context context, String event, String taskId, int progress) {
        // A null context sends nothing and does not throw.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION);
        // setPackage delivers the intent only to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("event", event);
        intent.putExtra("id", taskId);
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION);
        // From API 33 the export flag is passed, so other apps cannot deliver this action to the
        // receiver; older versions have no such parameter.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it makes a second unregister call harmless.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("event");
        String taskId = intent.getStringExtra("id");
        // Nothing happens without a listener or an event name; a null task id is still passed on.
        if (listener == null || event == null) {
            return;
        }
        switch (event) {
            case ADDED:
                listener.onAdded(taskId);
                break;
            case STARTED:
                listener.onStarted(taskId);
                break;
            case FINISHED:
                listener.onFinished(taskId);
                break;
            case FAILED:
                listener.onFailed(taskId);
                break;
            case REMOVED:
                listener.onRemoved(taskId);
                break;
            case PAUSED:
                listener.onPaused(taskId);
                break;
            case PROGRESS:
                // Only the progress event reads the extra; it falls back to 0 when the extra is
                // missing.
                listener.onProgress(taskId, intent.getIntExtra("progress", 0));
                break;
            // Unknown event names are dropped.
            default:
                break;
        }
    }
}
