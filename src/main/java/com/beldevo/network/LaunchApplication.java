package com.beldevo.network;

import android.app.Application;
import android.util.Log;

import com.beldevo.feedback.BurialPointUtil;

import unnamed.NetworkStateManager;
import unnamed.PushMessageStore;

public class LaunchApplication extends Application {

    private static LaunchApplication instance = null;

    public static LaunchApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LaunchApplication","====LaunchApplication onCreate()");
        // The instance is set before the init calls below, so they can already reach
        // getInstance(). getInstance() returns null before onCreate.
        instance = LaunchApplication.this;
        BurialPointUtil.getInstance().init(LaunchApplication.this);
        PushMessageStore.getInstance().init(LaunchApplication.this);
        NetworkStateManager.init(LaunchApplication.this);
        NatTraveral.getInstance().InitNatGlobal();
    }

}
