/*
 * Landscape-only step that measures the screen in landscape, loads screen preferences and the data
 * path into AppConfig, and then opens MainViewActivity with the alarm extras. If onCreate starts
 * in portrait, it only requests landscape and builds nothing. If the rotation is then delivered to
 * onConfigurationChanged, the handler reads the size from the display instead. In landscape,
 * onCreate shows a splash view. The first layout or focus callback records the measured size,
 * guarded by the lock and layoutHandled as in MainActivity.
 */
package com.beldevo.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnWindowFocusChangeListener;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import unnamed.AppConfig;
import unnamed.LogFacade;

import video.dvc.connect.R;

@SuppressLint("NewApi")
public class MainActivity2 extends Activity {
    /**
     * Built only when onCreate starts in landscape; it stays null otherwise.
     */
    AbsoluteLayout rootLayout;
    private Object lock = new Object();
    /**
     * Set by whichever callback acts first, so the other returns without routing.
     */
    private boolean layoutHandled = false;
    private String alarmData = "";
    private String alarmType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFacade.info("MainActivity2.ORIENTATION:" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
        // A portrait start only requests landscape; no view, listener or content is set up here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            AppConfig.init(MainActivity2.this);
            rootLayout = new AbsoluteLayout(MainActivity2.this);
            int iLayoutW = ViewGroup.LayoutParams.MATCH_PARENT;
            int iLayoutH = ViewGroup.LayoutParams.MATCH_PARENT;

            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(iLayoutW, iLayoutH, 0, 0);
            rootLayout.setLayoutParams(params);

            rootLayout.setBackgroundResource(R.drawable.sflash_landscape);
            // The logo is scaled from a 640-wide reference. Example: screenWidth 1080 gives iLog
            // 675, a 675x337 logo, and screenHeight 1920 gives iLogY 202.
            int iLog = AppConfig.screenWidth * 400 / 640;
            int iLogW = iLog;
            int iLogH = iLog / 2;
            int iLogX = (AppConfig.screenHeight - iLog) / 2;
            int iLogY = AppConfig.screenHeight * 120 / 1136;
            TextView logoView = new TextView(MainActivity2.this);
            // Size, position and background are applied only for one specific app name; otherwise
            // an empty TextView with default layout params is added.
            if (getResources().getString(R.string.app_name).equals("SuperLive Plus")) {
                logoView.setLayoutParams(new AbsoluteLayout.LayoutParams(iLogW, iLogH, iLogX, iLogY));
                logoView.setBackgroundResource(R.drawable.sflash1);
            }

            rootLayout.addView(logoView);

            Intent in = getIntent();
            if (in != null) {
                // Either value is null when the intent lacks that extra.
                alarmData = in.getStringExtra("AlarmData");
                alarmType = in.getStringExtra("AlarmType");
            }

            ViewTreeObserver vto = rootLayout.getViewTreeObserver();
            if (Build.VERSION.SDK_INT < 18) {
                vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Before API 18, the listener removes itself and routes at once, with no
                        // orientation check.
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        AppConfig.landscapeWidth = rootLayout.getWidth();
                        AppConfig.landscapeHeight = rootLayout.getHeight();
                        AppConfig.loadScreenPreferences(getSharedPreferences(AppConfig.preferencesPrefix + AppConfig.versionName, Context.MODE_PRIVATE));
                        AppConfig.loadDataPath(getFilesDir().getAbsolutePath() + AppConfig.dataDirSuffix);
                        Intent in = new Intent(MainActivity2.this, MainViewActivity.class);
                        in = putAlarmExtras(in, alarmType, alarmData);
                        startActivity(in);
                        finish();
                    }
                });
            } else {
                vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        synchronized (lock) {
                            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (layoutHandled) {
                                return;
                            }
                            layoutHandled = true;
                            AppConfig.landscapeWidth = rootLayout.getWidth();
                            AppConfig.landscapeHeight = rootLayout.getHeight();
                            // If layout happens before the rotation to landscape, this only
                            // requests landscape again. layoutHandled is already true, so neither
                            // callback acts later, and routing then relies on
                            // onConfigurationChanged.
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                AppConfig.loadScreenPreferences(getSharedPreferences(AppConfig.preferencesPrefix + AppConfig.versionName, Context.MODE_PRIVATE));
                                AppConfig.loadDataPath(getFilesDir().getAbsolutePath() + AppConfig.dataDirSuffix);
                                Intent in = new Intent(MainActivity2.this, MainViewActivity.class);
                                in = putAlarmExtras(in, alarmType, alarmData);
                                startActivity(in);
                                finish();
                            }
                        }
                    }
                });

                vto.addOnWindowFocusChangeListener(new OnWindowFocusChangeListener() {

                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        synchronized (lock) {
                            rootLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                            if (layoutHandled) {
                                return;
                            }
                            layoutHandled = true;
                            AppConfig.landscapeWidth = rootLayout.getWidth();
                            AppConfig.landscapeHeight = rootLayout.getHeight();
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                AppConfig.loadScreenPreferences(getSharedPreferences(AppConfig.preferencesPrefix + AppConfig.versionName, Context.MODE_PRIVATE));
                                AppConfig.loadDataPath(getFilesDir().getAbsolutePath() + AppConfig.dataDirSuffix);
                                Intent in = new Intent(MainActivity2.this, MainViewActivity.class);
                                in = putAlarmExtras(in, alarmType, alarmData);
                                startActivity(in);
                                finish();
                            }
                        }
                    }
                });
            }
            // The content view is set after the listeners are registered; they fire only once the
            // view is laid out.
            setContentView(rootLayout);
        }

    }

    /**
     * Routing used when landscape arrives through onConfigurationChanged. It takes the size from
     * the default display rather than a measured view and reads the alarm extras again from the
     * intent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Display display = getWindowManager().getDefaultDisplay();
            AppConfig.landscapeWidth = display.getWidth();
            AppConfig.landscapeHeight = display.getHeight();
            AppConfig.loadScreenPreferences(getSharedPreferences(AppConfig.preferencesPrefix + AppConfig.versionName, Context.MODE_PRIVATE));
            AppConfig.loadDataPath(getFilesDir().getAbsolutePath() + AppConfig.dataDirSuffix);
            Intent in = new Intent(MainActivity2.this, MainViewActivity.class);
            in = putAlarmExtras(in, getIntent().getStringExtra("AlarmType"), getIntent().getStringExtra("AlarmData"));
            startActivity(in);
            finish();
        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every landscape change posts message 0 to the handler; a change to any other orientation
        // requests landscape again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handler.sendEmptyMessage(0);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Adds both alarm extras, even when null or empty, and returns the same intent.
     */
    private Intent putAlarmExtras(Intent intent, String alarmType, String alarmData) {
        intent.putExtra("AlarmType", alarmType);
        intent.putExtra("AlarmData", alarmData);
        return intent;
    }
}
