/*
 * Sets up process-wide services once, when the application starts. It stores itself as the static
 * instance, then initializes event tracking, the push message store, a file logger, network state
 * monitoring and the NAT global state, in that order.
 */
package com.beldevo.network;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.beldevo.feedback.BurialPointUtil;

import unnamed.AppConfig;
import unnamed.ForwardingLogger;
import unnamed.LogFacade;
import unnamed.NetworkStateManager;
import unnamed.PushMessageStore;

public class LaunchApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before that.
     */
    private static LaunchApplication instance = null;

    public static LaunchApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LaunchApplication","====LaunchApplication onCreate()");
        instance = LaunchApplication.this;
        BurialPointUtil.getInstance().init(LaunchApplication.this);
        PushMessageStore.getInstance().init(LaunchApplication.this);
        // LogFacade writes to the logger folder of the log system, whose files "send log" uploads.
        String logRoot = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? AppConfig.storageDir : getFilesDir().getAbsolutePath();
        LogFacade.plant(new ForwardingLogger(logRoot + "/" + AppConfig.appFolder + "/logsys/logger/"));
        NetworkStateManager.init(LaunchApplication.this);
        NatTraveral.getInstance().InitNatGlobal();
    }

}
