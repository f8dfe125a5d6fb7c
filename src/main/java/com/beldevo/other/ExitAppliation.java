/*
 * Singleton registry of open activities, guarded by the instance lock, where addActivity ignores
 * duplicates and exit finishes every registered one. exit copies and clears the list under the
 * lock, then calls finish outside it. That way, removeActivity calls made while activities finish
 * cannot change the list being walked.
 */
package com.beldevo.other;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the open activities so that leaving the app can close all of them.
 */
public class ExitAppliation {

    private static ExitAppliation instance = null;

    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static synchronized ExitAppliation getInstance() {
        if (instance == null) {
            instance = new ExitAppliation();
        }
        return instance;
    }

    private ExitAppliation() {
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        ArrayList<Activity> open;
        synchronized (this) {
            open = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            // Activities already finishing are skipped rather than finished twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
