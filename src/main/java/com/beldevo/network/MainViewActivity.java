/*
 * Runs the app's single window as a stack of views on one AbsoluteLayout root. The main menu page
 * sits at index 0, with at most one page (currentPage) above it, plus the first-run guide, a local
 * settings view over the guide (subView) and a launch advert. Menu clicks, switchView codes and
 * push or alarm intents all open pages through closePage and showPage, which keep currentPage,
 * pageMode and allowClick in step. The activity binds PushMessageService and relays its callbacks,
 * device connection events and permission and activity results to the guide or page that is
 * showing, posting to the UI thread in several callbacks before touching views. Alarm extras read
 * at creation wait until the guide closes with switchView code 3.
 */
package com.beldevo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.push.PushMessageService;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AboutView;
import unnamed.AddDeviceLayout;
import unnamed.AdsInfo;
import unnamed.AdsManager;
import unnamed.AdsView;
import unnamed.AppConfig;
import unnamed.BaseLayout;
import unnamed.Clock;
import unnamed.ConfigEntry;
import unnamed.ConnectListener;
import unnamed.DeviceInfo;
import unnamed.DeviceManagerView;
import unnamed.DevicePushConfig;
import unnamed.Dimens;
import unnamed.GuideView;
import unnamed.HelpOverlayView;
import unnamed.ListenerRegistry;
import unnamed.LiveVideoView;
import unnamed.LiveView;
import unnamed.LiveViewActivity;
import unnamed.LocalConfigView;
import unnamed.LogFacade;
import unnamed.PushConfigManager;
import unnamed.PlaybackView2;
import unnamed.PushConfigView;
import unnamed.PushListener;
import unnamed.PushMessageHandler;
import unnamed.PushMessageInfo;
import unnamed.PushMessageLayout;
import unnamed.PushMessageStore;
import unnamed.RemoteConfigView;
import unnamed.ResultCallback;
import unnamed.RotationSensor;
import unnamed.ServerClient;
import unnamed.StatusFlag;
import unnamed.UpdateChecker;

import video.dvc.connect.R;

/**
 * The app's main screen. It hosts every page over its root layout: the first-run guide, the main
 * page with the main menu, and the page a menu row opens. Pages call back into it to switch
 * (switchView) and for the work that outlives a page (device list, push messages and settings).
 */
public class MainViewActivity extends LiveViewActivity implements ConnectListener, PushListener {

    /**
     * The running instance, for screens outside this activity.
     */
    public static MainViewActivity mainView = null;

    /**
     * False while a page slides in or out; clicks that would switch pages are ignored then.
     */
    public boolean allowClick = true;

    /**
     * Set by the playback page when its record list came back empty.
     */
    public boolean finishPending = false;

    /**
     * Passed to FileManagerActivity.start; onActivityResult does not check the request code and
     * forwards every result.
     */
    private static final int REQUEST_FILE_MANAGER = 2;

    /**
     * The menu ids also serve as the row view ids set in buildMainPage, so the click listener
     * recovers the choice from view.getId().
     */
    private static final int MENU_LIVE = 0;
    private static final int MENU_PLAYBACK = 1;
    private static final int MENU_DEVICE_MANAGER = 2;
    private static final int MENU_FILE_MANAGER = 3;
    private static final int MENU_REMOTE_CONFIG = 4;
    private static final int MENU_LOCAL_CONFIG = 5;
    private static final int MENU_PUSH_CONFIG = 6;
    private static final int MENU_PUSH_MESSAGE = 7;
    private static final int MENU_HELP = 8;
    private static final int MENU_ABOUT = 9;

    /**
     * 1 while a page covers the main page, 0 on the main page.
     */
    private int pageMode = 0;
    /**
     * The content view; the main page, every page, the guide, subView and the advert are all its
     * children, each sized by fullScreen.
     */
    private AbsoluteLayout rootLayout = null;
    private AbsoluteLayout mainPage = null;
    private TextView unreadView = null;
    private GuideView guideView = null;
    /**
     * The one page over the main page, or null; showPage sets it and closePage releases and clears
     * it.
     */
    private BaseLayout currentPage = null;
    /**
     * The local settings opened over the guide by skipLocalConfig; it is kept apart from
     * currentPage and closed by closeSubView.
     */
    private LocalConfigView subView = null;
    /**
     * Set through setDeviceLoaded; switchView code 3 consumes it to restart push once.
     */
    private boolean deviceLoaded = false;
    /**
     * The address of the launch-setting device that is still waiting to be opened;
     * openLaunchDevice clears it once it opens the device.
     */
    private String launchAddress = null;

    /**
     * Extras of the intent that opened the app, stored as empty strings rather than null until
     * openAlarm consumes them.
     */
    private String alarmType = "";
    private String alarmData = "";

    private AdsView adsView = null;
    private RotationSensor rotationSensor = null;
    /**
     * Read by the rotation sensor callback; startFishEyeRender and stopFishEyeRender toggle it
     * without touching the sensor.
     */
    private boolean fishEyeRendering = false;

    private PushConfigManager pushConfigManager = null;
    private PushMessageService pushService = null;
    /**
     * Holds bindService's result, so onDestroy unbinds only a binding that was actually made.
     */
    private boolean pushBound = false;
    private ServiceConnection pushConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a PushMessageService.LocalBinder is used; any other binder leaves pushService
            // null, and each push call in this class checks for null first.
            if (!(binder instanceof PushMessageService.LocalBinder)) {
                return;
            }
            pushService = ((PushMessageService.LocalBinder) binder).getService();
            pushService.setCallback(MainViewActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the push calls do nothing (onConfigUpdated reports -1) until the
            // service connects again.
            pushService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static handle is set before the pages below are built; onDestroy clears it only
        // while it still points at this instance.
        mainView = this;

        rootLayout = new AbsoluteLayout(this);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        setContentView(rootLayout);

        // Alarm extras are only stored here; openAlarm runs when switchView gets code 3 or, for
        // later intents, from onNewIntent.
        readAlarmExtras(getIntent());
        // buildMainPage inserts the main page at index 0, so the guide added next lies above it.
        buildMainPage();

        if (!AppConfig.skipPushService) {
            pushBound = bindService(new Intent(this, PushMessageService.class), pushConnection, Context.BIND_AUTO_CREATE);
        }

        // The guide is always added; menu clicks stay ignored until closeGuide removes it.
        guideView = new GuideView(this, this);
        rootLayout.addView(guideView, fullScreen());
        guideView.checkFirstRun();

        // The advert is added last, so it lies above the guide.
        showLaunchAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the first one.
        setIntent(intent);
        // A push tip intent from showPushMessage carries "TipType" and is handled alone; its alarm
        // extras are not read.
        if (intent.hasExtra("TipType")) {
            showPopupMessage(intent.getStringExtra("TipMsgId"), intent.getStringExtra("TipType"), intent.getStringExtra("TipUrl"));
            return;
        }
        readAlarmExtras(intent);
        // While the guide shows, the alarm waits for switchView code 3; otherwise it opens at
        // once.
        if (guideView == null) {
            openAlarm();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentPage != null) {
            currentPage.onResume();
        }
        // Re-reads the shared message store, picking up changes made while the activity was
        // paused.
        refreshUnreadCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentPage != null) {
            currentPage.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is released first, then the activity-level playback, advert and push binding.
        if (currentPage != null) {
            currentPage.release();
            currentPage = null;
        }
        stopPlayback();
        if (adsView != null) {
            adsView.destroyAd();
        }
        // unbindService throws IllegalArgumentException for a connection that was never bound, so
        // the bind result is checked.
        if (pushBound) {
            unbindService(pushConnection);
        }
        releaseActivity();
        // Another instance may already have replaced the static handle; only this instance's own
        // reference is cleared.
        if (mainView == this) {
            mainView = null;
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------
    // Pages
    // ------------------------------------------------------------------

    private AbsoluteLayout.LayoutParams fullScreen() {
        // Each overlay takes the screen size stored in AppConfig; onOrientationChanged applies it
        // again after a rotation.
        return new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
    }

    /**
     * The main page: a title bar and the main menu, one row per page.
     */
    private void buildMainPage() {
        // Called again on orientation change; the old page is removed first so only one main page
        // exists.
        if (mainPage != null) {
            rootLayout.removeView(mainPage);
        }
        int width = AppConfig.screenWidth;
        // Sizes are scaled from a 640 x 1136 design with integer division: a design padding of 20
        // on a 1080-wide screen gives 20 * 1080 / 640 = 33.
        int padding = Dimens.paddingSize * AppConfig.screenWidth / 640;
        int titleHeight = Dimens.controlHeightLarge * AppConfig.screenHeight / 1136;
        int rowHeight = Dimens.controlHeightMedium * AppConfig.screenHeight / 1136;
        int arrowWidth = Dimens.arrowSize * AppConfig.screenWidth / 640;

        mainPage = new AbsoluteLayout(this);
        mainPage.setBackgroundColor(getResources().getColor(R.color.common_background));
        // Index 0 keeps the rebuilt main page below the guide, page and advert already in the
        // root.
        rootLayout.addView(mainPage, 0, fullScreen());

        TextView titleView = new TextView(this);
        titleView.setText(getResources().getString(R.string.app_name));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(AppConfig.textSizeLarge);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
        mainPage.addView(titleView, new AbsoluteLayout.LayoutParams(width, titleHeight, 0, 0));

        // ids and texts are parallel arrays: row i gets ids[i] and texts[i], so both must keep the
        // same length and order.
        int[] ids = {MENU_LIVE, MENU_PLAYBACK, MENU_DEVICE_MANAGER, MENU_FILE_MANAGER, MENU_REMOTE_CONFIG,
                MENU_LOCAL_CONFIG, MENU_PUSH_CONFIG, MENU_PUSH_MESSAGE, MENU_HELP, MENU_ABOUT};
        int[] texts = {R.string.Configure_Account_User_Liveview, R.string.Playback_Remote,
                R.string.LiveView_Device_Manager, R.string.LiveView_File_Manager, R.string.LiveView_Remote_Config,
                R.string.No_Use_LocalCfg, R.string.Help_Sence_PushCfg, R.string.Help_Sence_Msg,
                R.string.Help_Sence_Title, R.string.LiveView_About};
        // The menu starts half a padding below the title bar, and the scroll view fills the rest
        // of the screen height.
        int top = titleHeight + padding / 2;
        ScrollView scrollView = new ScrollView(this);
        mainPage.addView(scrollView, new AbsoluteLayout.LayoutParams(width, AppConfig.screenHeight - top, 0, top));
        AbsoluteLayout menuLayout = new AbsoluteLayout(this);
        menuLayout.setBackgroundColor(Color.WHITE);
        // The menu's height is exactly rows times rowHeight, e.g. 10 rows of 88 make 880, so the
        // ScrollView scrolls when that exceeds the space below the title.
        scrollView.addView(menuLayout, new ViewGroup.LayoutParams(width, rowHeight * ids.length));
        for (int i = 0; i < ids.length; i++) {
            AbsoluteLayout row = new AbsoluteLayout(this);
            row.setId(ids[i]);
            row.setBackgroundResource(R.drawable.cfg_btn_click);
            row.setOnClickListener(menuClickListener);
            // Rows are stacked by absolute position, row i at top rowHeight * i.
            menuLayout.addView(row, new AbsoluteLayout.LayoutParams(width, rowHeight, 0, rowHeight * i));

            TextView label = new TextView(this);
            label.setText(getResources().getString(texts[i]));
            label.setTextColor(getResources().getColor(R.color.common_text));
            label.setTextSize(AppConfig.textSizeSmall);
            label.setGravity(Gravity.CENTER_VERTICAL);
            // The label's width leaves room on the right for the unread count and the arrow.
            row.addView(label, new AbsoluteLayout.LayoutParams(width - padding * 3 - arrowWidth * 3, rowHeight, padding, 0));

            if (ids[i] == MENU_PUSH_MESSAGE) {
                // A new unreadView is made on each rebuild; refreshUnreadCount at the end fills
                // it.
                unreadView = new TextView(this);
                unreadView.setTextColor(getResources().getColor(R.color.common_text));
                unreadView.setTextSize(AppConfig.textSizeSmall);
                unreadView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                // The count box is two arrows wide and ends at width - 2 * padding - arrowWidth,
                // leaving one padding before the arrow at width - padding - arrowWidth.
                row.addView(unreadView, new AbsoluteLayout.LayoutParams(arrowWidth * 2, rowHeight, width - padding * 2 - arrowWidth * 3, 0));
            }

            View arrow = new View(this);
            arrow.setBackgroundResource(R.drawable.arrow_right);
            // The arrow is centred vertically, with top (rowHeight - arrowWidth) / 2.
            row.addView(arrow, new AbsoluteLayout.LayoutParams(arrowWidth, arrowWidth, width - padding - arrowWidth, (rowHeight - arrowWidth) / 2));

            // A one-pixel divider sits at the bottom of each row except the last.
            if (i != ids.length - 1) {
                View line = new View(this);
                line.setBackgroundColor(getResources().getColor(R.color.common_line));
                row.addView(line, new AbsoluteLayout.LayoutParams(width, 1, 0, rowHeight - 1));
            }
        }
        refreshUnreadCount();
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored during a slide, while a page is open, or while the guide shows,
            // so the menu opens pages only from the bare main page.
            if (!allowClick || currentPage != null || guideView != null) {
                return;
            }
            openMenuPage(view.getId());
        }
    };

    private void openMenuPage(int id) {
        switch (id) {
            case MENU_LIVE:
                // currentPage is null here, so openLiveView always builds a new live page, which
                // previews the channel list AppConfig holds.
                openLiveView().openPreview();
                break;
            case MENU_PLAYBACK:
                // No device and no channels, with time 0, the page's default.
                startPlayback(true, "", "", null, 0, null);
                break;
            case MENU_DEVICE_MANAGER: {
                DeviceManagerView page = new DeviceManagerView(this, this, false);
                showPage(page);
                page.setupOrientation();
                break;
            }
            case MENU_FILE_MANAGER:
                // The file manager is a separate activity, not a page, so currentPage stays null.
                FileManagerActivity.start(this, REQUEST_FILE_MANAGER);
                break;
            case MENU_REMOTE_CONFIG:
                showPage(new RemoteConfigView(this, this));
                break;
            case MENU_LOCAL_CONFIG: {
                LocalConfigView page = new LocalConfigView(this, this, false);
                showPage(page);
                page.setupLayout();
                break;
            }
            case MENU_PUSH_CONFIG: {
                PushConfigView page = new PushConfigView(this, this);
                showPage(page);
                page.reload();
                break;
            }
            case MENU_PUSH_MESSAGE: {
                PushMessageLayout page = new PushMessageLayout(this, this);
                showPage(page);
                // The page is filled with the stored messages when it opens; later arrivals are
                // added by onMessageChanged.
                page.updateMessages(PushMessageStore.getInstance().getMessages());
                break;
            }
            case MENU_HELP: {
                HelpOverlayView page = new HelpOverlayView(this, this);
                showPage(page);
                page.initLayout();
                break;
            }
            case MENU_ABOUT: {
                AboutView page = new AboutView(this, this);
                showPage(page);
                page.initLayout();
                break;
            }
        }
    }

    /**
     * Lays the page over the whole root and slides it in; the caller builds its content after.
     */
    private void showPage(BaseLayout page) {
        // pageMode is set here; closePage sets it back to 0.
        currentPage = page;
        pageMode = 1;
        rootLayout.addView(page, fullScreen());
        // allowClick is false only between the slide's start and end callbacks.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                allowClick = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                allowClick = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        page.startAnimation(animation);
    }

    private void closePage() {
        if (currentPage != null) {
            // currentPage is cleared before release, so anything that reads it during release
            // already sees no page.
            BaseLayout page = currentPage;
            currentPage = null;
            // A running slide is stopped; allowClick is set true below whether or not the slide
            // finished.
            page.clearAnimation();
            page.release();
            rootLayout.removeView(page);
        }
        pageMode = 0;
        // Both are reset even when no page was open, which also clears a page mode set by
        // enterPlaybackMode.
        allowClick = true;
    }

    private void closeGuide() {
        // The settings over the guide go first, then the guide; each removed view is released.
        if (subView != null) {
            closeSubView();
        }
        if (guideView != null) {
            GuideView guide = guideView;
            guideView = null;
            guide.release();
            rootLayout.removeView(guide);
        }
    }

    /**
     * Switches pages by the callers' codes: 0 opens the live view of the device with address id,
     * 1 previews the channels set by AppConfig.setPreviewDevices, 2 closes the open page, 3 leaves
     * the guide for the main page (and the live view the launch setting names, if any).
     */
    public void switchView(String id, int code) {
        // Every code closes the guide first; an unknown code only closes nothing further and
        // refreshes the count.
        LogFacade.info("MainViewActivity switchView id=" + id + " code=" + code);
        switch (code) {
            case 0:
                closeGuide();
                // openLiveView reuses an open live page or replaces any other page.
                openLiveView().openDevice(id);
                break;
            case 1:
                closeGuide();
                openLiveView().openPreview();
                break;
            case 2:
                closeGuide();
                closePage();
                break;
            case 3:
                closeGuide();
                closePage();
                // deviceLoaded is consumed, so push restarts once per load.
                if (deviceLoaded) {
                    // The guide loaded the device list: their push subscriptions are new.
                    deviceLoaded = false;
                    restartPush();
                }
                // Reconnects all devices; their status comes back through onConnectStatus.
                if (AppConfig.autoConnect) {
                    startAutoConnect();
                }
                // the launch setting (local settings): 0 nothing, 1 a favourite group, 2 a device, 3 the last preview
                if (AppConfig.launchSetIndex == 1 && AppConfig.launchFavGroup >= 0 && AppConfig.launchFavGroup < AppConfig.deviceManager.getFavGroups().size()) {
                    ArrayList<DeviceInfo> group = AppConfig.deviceManager.getFavGroups().get(AppConfig.launchFavGroup).devices;
                    openLiveView().playChannels(group, group.size());
                } else if (AppConfig.launchSetIndex == 2) {
                    // The address is kept; openLaunchDevice opens the device now only if it is
                    // already online, and onConnectStatus retries later.
                    launchAddress = AppConfig.launchDevice;
                    openLaunchDevice();
                } else if (AppConfig.launchSetIndex == 3) {
                    // An empty preview list is refilled with the default channels, and the preview
                    // opens only if that produced channels.
                    if (AppConfig.getCachedDevices().isEmpty()) {
                        AppConfig.deviceManager.restoreDefaultChannels();
                    }
                    if (!AppConfig.getCachedDevices().isEmpty()) {
                        openLiveView().openPreview();
                    }
                }
                // A pending alarm is handled after the launch setting; openAlarm calls closePage,
                // so the message list replaces any page opened above.
                openAlarm();
                break;
        }
        // The count is refreshed for every code, including unknown ones.
        refreshUnreadCount();
    }

    /**
     * The live page, reused when it is already open.
     */
    private LiveView openLiveView() {
        // An open live page is returned as it is, without a new slide.
        if (currentPage instanceof LiveView) {
            return (LiveView) currentPage;
        }
        // Any other page is closed and released first.
        closePage();
        LiveView page = new LiveView(this, this);
        showPage(page);
        page.initLayout();
        return page;
    }

    /**
     * The launch setting's device, once it is logged in (its channels are known then), while the
     * main page shows.
     */
    private void openLaunchDevice() {
        // A null launchAddress, meaning already opened or never set, leaves device null and ends
        // here.
        DeviceInfo device = launchAddress == null ? null : AppConfig.deviceManager.findDevice(launchAddress, true);
        // The device waits while it is offline or a page is open; launchAddress is cleared before
        // switchView, so the device opens only once.
        if (device != null && device.online && currentPage == null) {
            launchAddress = null;
            switchView(device.address, 0);
        }
    }

    /**
     * handleBack sends the back key to currentPage only while pageMode is non-zero.
     */
    public void setPageMode(int mode) {
        pageMode = mode;
    }

    // ------------------------------------------------------------------
    // Guide
    // ------------------------------------------------------------------

    /**
     * The guide's local configuration button: the local settings open over the guide.
     */
    public void skipLocalConfig(boolean embedded) {
        // The view lies above the guide; handleBack gives it the back key before the guide.
        subView = new LocalConfigView(this, this, embedded);
        rootLayout.addView(subView, fullScreen());
        subView.setupLayout();
    }

    /**
     * Closes the local settings opened over the guide.
     */
    public void closeSubView() {
        // Nothing happens when no settings view is open.
        if (subView != null) {
            LocalConfigView view = subView;
            subView = null;
            view.release();
            rootLayout.removeView(view);
        }
    }

    public void setDeviceLoaded(boolean loaded) {
        deviceLoaded = loaded;
    }

    /**
     * A backup was restored at start: the devices and their push subscriptions are new.
     */
    public void onDataRestored() {
        // The flag is cleared first, so the restore is handled once.
        AppConfig.dataRestored = false;
        restartPush();
    }

    // ------------------------------------------------------------------
    // Alarm extras
    // ------------------------------------------------------------------

    private void readAlarmExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra("AlarmType");
        String data = intent.getStringExtra("AlarmData");
        // Missing extras become empty strings, so an intent without alarm extras also clears a
        // pending alarm.
        alarmType = type == null ? "" : type;
        alarmData = data == null ? "" : data;
    }

    /**
     * An alarm notification opened the app: its message is shown in the push message list.
     */
    private void openAlarm() {
        // Anything but a "DevAlarm" with data is discarded, so a stale alarm cannot open later.
        if (!"DevAlarm".equals(alarmType) || TextUtils.isEmpty(alarmData)) {
            alarmType = "";
            alarmData = "";
            return;
        }
        // Gson returns null for JSON that is the literal null, which is handled below.
        PushMessageInfo info = new Gson().fromJson(alarmData, PushMessageInfo.class);
        // The extras are cleared before the page opens, so the alarm opens only once.
        alarmType = "";
        alarmData = "";
        if (info == null) {
            return;
        }
        closePage();
        PushMessageLayout page = new PushMessageLayout(this, this);
        showPage(page);
        page.updateMessages(PushMessageStore.getInstance().getMessages());
        // The stored message with the same msgId is shown when found; otherwise the parsed one is
        // shown.
        PushMessageInfo stored = PushMessageStore.getInstance().findById(info.msgId);
        page.showMessageDialog(stored != null ? stored : info);
    }

    // ------------------------------------------------------------------
    // Back key, lifecycle and results
    // ------------------------------------------------------------------

    @Override
    public boolean handleBack() {
        // Back key order is advert, settings over the guide, guide, page (only with pageMode
        // non-zero), else the task moves to the back without finishing. Returning true marks the
        // key as handled in every case.
        if (adsView != null) {
            adsView.onBackPressed();
        } else if (subView != null) {
            subView.onBackPressed();
        } else if (guideView != null) {
            guideView.onBackPressed();
        } else if (pageMode != 0 && currentPage != null) {
            currentPage.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
        return true;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape, Configuration newConfig) {
        super.onOrientationChanged(isLandscape, newConfig);
        // The main page is rebuilt at the new size, then each overlay is resized and told of the
        // new configuration.
        buildMainPage();
        if (guideView != null) {
            guideView.setLayoutParams(fullScreen());
            guideView.onConfigChanged(newConfig);
        }
        if (subView != null) {
            subView.setLayoutParams(fullScreen());
            subView.onConfigChanged(newConfig);
        }
        if (currentPage != null) {
            currentPage.setLayoutParams(fullScreen());
            currentPage.onConfigChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked here; the guide and the device pages each receive every
        // result.
        if (guideView != null) {
            guideView.forwardActivityResult(requestCode, resultCode, data);
        }
        if (currentPage instanceof DeviceManagerView) {
            ((DeviceManagerView) currentPage).onActivityResultView(requestCode, resultCode, data);
        } else if (currentPage instanceof AddDeviceLayout) {
            ((AddDeviceLayout) currentPage).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted is true only when there is at least one result and all are granted: [GRANTED,
        // DENIED] gives false, and an empty array counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (guideView != null) {
            guideView.onPermissionResult(requestCode, granted);
        }
        if (currentPage != null) {
            currentPage.onPermissionResult(requestCode, granted);
        }
    }

    /**
     * Called before a picker or scanner opens, so that coming back does not raise the gesture
     * lock.
     */
    public void setLaunchingExternal(boolean launching) {
        // The flag is global in AppConfig, not held by this activity.
        AppConfig.gestureLockSuppressed = launching;
    }

    // ------------------------------------------------------------------
    // Devices
    // ------------------------------------------------------------------

    public void startAutoConnect() {
        AppConfig.deviceManager.reconnectAll(this, this);
    }

    @Override
    public void onConnectStatus(ServerClient client, DeviceInfo device, int status) {
        // The guide and page get the event on the calling thread; only the launch device check is
        // posted to the UI thread.
        super.onConnectStatus(client, device, status);
        if (guideView != null) {
            guideView.onDeviceEvent(client, device, status);
        }
        if (currentPage != null) {
            currentPage.onDeviceEvent(client, device, status);
        }
        // A status of 0 from any device retries; openLaunchDevice itself checks that the launch
        // device is the one online.
        if (status == 0 && launchAddress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openLaunchDevice();
                }
            });
        }
    }

    /**
     * Cloud upgrade answers for the device information page inside the device manager, as the
     * client reports them: the check was answered, a polled status (address, updateUrl = status,
     * channelIndex = percent, updateTip = message, recommendUpdate = connected), the upgrade ended
     * (recommendUpdate = success).
     */
    @Override
    public void onDeviceStatusChanged(final DeviceInfo device, final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Answers are dropped unless the device manager page is open.
                if (!(currentPage instanceof DeviceManagerView)) {
                    return;
                }
                DeviceManagerView page = (DeviceManagerView) currentPage;
                if (code == ServerClient.STATUS_UPGRADE_CHECKED) {
                    page.sendBackMessage();
                } else if (code == ServerClient.STATUS_UPGRADE_RESULT) {
                    page.postInfoState(device.recommendUpdate);
                } else if (code == ServerClient.STATUS_UPGRADE_PROGRESS) {
                    page.postInfoUpdate(device.address, device.updateUrl, device.channelIndex, device.updateTip, device.recommendUpdate);
                }
            }
        });
    }

    /**
     * A device's details changed (name, address): its push subscription follows.
     */
    public void updateDeviceList(ArrayList<DeviceInfo> devices) {
        for (DeviceInfo device : devices) {
            getPushConfigManager().updateDevice(device);
        }
    }

    /**
     * The stored push messages follow a renamed device.
     */
    public void renameDevice(String oldName, String newName, String deviceKey) {
        // The store is saved right after the keys change.
        PushMessageStore.getInstance().updateMessageKey(oldName, newName, deviceKey);
        PushMessageStore.getInstance().saveMessages();
    }

    public void removeDevice(DeviceInfo device) {
        getPushConfigManager().removeDevice(device);
    }

    /**
     * A cloud device was deleted: its push messages go with it.
     */
    public void removeCloudDevice(String name, String cloudId) {
        PushMessageStore.getInstance().removeByKeys(name, cloudId);
    }

    /**
     * The device's channels leave the preview list.
     */
    public void closeDevicePreview(DeviceInfo device) {
        // A copy is edited and set back; removing from the end keeps the remaining indexes valid,
        // e.g. removing index 3 before index 1.
        ArrayList<DeviceInfo> preview = new ArrayList<DeviceInfo>(AppConfig.getCachedDevices());
        for (int i = preview.size() - 1; i >= 0; i--) {
            if (device.address.equals(preview.get(i).address)) {
                preview.remove(i);
            }
        }
        AppConfig.setPreviewDevices(preview);
    }

    /**
     * The preview keeps only channels of devices that are still in the list.
     */
    public void updatePreviewDevices(ArrayList<DeviceInfo> devices) {
        // Kept channels stay in the cached order and are matched by address only; an empty device
        // list empties the preview.
        ArrayList<DeviceInfo> preview = new ArrayList<DeviceInfo>();
        for (DeviceInfo channel : AppConfig.getCachedDevices()) {
            for (DeviceInfo device : devices) {
                if (device.address.equals(channel.address)) {
                    preview.add(channel);
                    break;
                }
            }
        }
        AppConfig.setPreviewDevices(preview);
    }

    // ------------------------------------------------------------------
    // Playback page
    // ------------------------------------------------------------------

    /**
     * Opens the remote playback page (or the open one plays the new choice): the device address,
     * its name, the 0-based channels and the time in milliseconds (0: the page's default).
     */
    public void startPlayback(boolean playbackMode, String address, String name, List<Integer> channels, long time, ArrayList<String> channelNames) {
        closeGuide();
        // An open playback page is updated in place without a new slide, with null channels passed
        // as an empty list; a new page gets channels as given.
        if (currentPage instanceof PlaybackView2) {
            ((PlaybackView2) currentPage).updatePlayback(playbackMode, address, name,
                    channels == null ? new ArrayList<Integer>() : channels, time);
            return;
        }
        closePage();
        PlaybackView2 page = new PlaybackView2(this, this, playbackMode, address, name, channels, null, time, channelNames);
        showPage(page);
        page.initLayout();
    }

    /**
     * A playback page was created: it covers the main page.
     */
    public void enterPlaybackMode() {
        // Only the mode changes; currentPage is left as it is.
        pageMode = 1;
    }

    /**
     * The local player of the big image screen closed; only an open page keeps the page mode.
     */
    public void onPlaybackClosed() {
        pageMode = currentPage != null ? 1 : 0;
    }

    /**
     * The playback page is released: the fisheye VR view stops following the phone.
     */
    public void stopPlayback() {
        stopFishEyeRender();
        // setFishEyeRender(false) unregisters the sensor, but the sensor object is kept for reuse.
        setFishEyeRender(false);
    }

    /**
     * The playback page left its backup panel: clicks work again.
     */
    public void reset() {
        allowClick = true;
    }

    /**
     * The page's top edge in the window; popups of the page are placed below it.
     */
    public int getTopInset() {
        int[] location = new int[2];
        // location[1] is the root's y offset in the window.
        rootLayout.getLocationInWindow(location);
        return location[1];
    }

    /**
     * No bar of this screen lies over a page: pages take the whole root.
     */
    public int getPanelHeight() {
        return 0;
    }

    /**
     * The playback page shows or hides its controls; this screen lays none over the page.
     */
    public void showControls() {
    }

    public void hideControls() {
    }

    public void onToolbarStateChanged(boolean seeking, boolean playing, int state, boolean fullScreen) {
    }

    /**
     * The playback page's progress runs on its own timer; this screen keeps none.
     */
    public void stopTimer() {
    }

    public void refreshLayout() {
        rootLayout.requestLayout();
    }

    /**
     * A face match shown during playback comes up in the push tip.
     */
    public void onFaceMessage(PushMessageInfo message) {
        // The first flag is false here and true in onMessageChanged; nothing is shown without a
        // registered tip or a message.
        ResultCallback tip = ListenerRegistry.getFirstListener();
        if (tip != null && message != null) {
            tip.onResult(new boolean[]{false}, message, false);
        }
    }

    /**
     * The fisheye VR view follows the phone's rotation sensor. Returns false when the phone has
     * none.
     */
    public boolean setFishEyeRender(boolean on) {
        if (!on) {
            // Only an active sensor is unregistered; turning off always returns true.
            if (rotationSensor != null && rotationSensor.isActive()) {
                rotationSensor.unregister();
            }
            return true;
        }
        if (rotationSensor == null) {
            // The sensor is created on the first call and reused.
            rotationSensor = new RotationSensor(this, new RotationSensor.RotationListener() {
                @Override
                public void onRotationChanged(final float[] rotationMatrix) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Updates are dropped unless rendering is on and a page is open.
                            if (fishEyeRendering && currentPage != null) {
                                applyRotation(currentPage, rotationMatrix);
                            }
                        }
                    });
                }
            });
        }
        // An active sensor is not registered again; otherwise register's result is returned.
        return rotationSensor.isActive() || rotationSensor.register();
    }

    public void startFishEyeRender() {
        fishEyeRendering = true;
    }

    public void stopFishEyeRender() {
        fishEyeRendering = false;
    }

    private void applyRotation(View view, float[] rotationMatrix) {
        // The page's view tree is walked recursively: each LiveVideoView with fisheye active gets
        // the matrix, and other leaf views are skipped.
        if (view instanceof LiveVideoView) {
            LiveVideoView player = (LiveVideoView) view;
            if (player.isFishEyeActive()) {
                player.setVideoMatrix(rotationMatrix);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyRotation(group.getChildAt(i), rotationMatrix);
            }
        }
    }

    // ------------------------------------------------------------------
    // Launch advert
    // ------------------------------------------------------------------

    /**
     * An advert downloaded earlier covers the start screen until it is skipped or its time runs
     * out; the ad service is then asked for the next one.
     */
    private void showLaunchAd() {
        // The ad manager is initialised once and reused on later launches.
        if (!AdsManager.INSTANCE.isInitialize()) {
            AdsManager.INSTANCE.Initialize(AppConfig.getDeviceId(this),
                    AppConfig.getProductName(getResources().getString(R.string.app_name), 0), AppConfig.versionName,
                    AppConfig.dataDir, AppConfig.mediaDir + File.separator + AppConfig.adsFileName);
        }
        AdsInfo info = AdsManager.INSTANCE.getAdsInfo();
        // The advert shows only when its download state is 1 and its file exists.
        if (info != null && info.downloadState == 1 && new File(info.filePath).exists()) {
            adsView = new AdsView(this, this);
            rootLayout.addView(adsView, fullScreen());
            adsView.setCallback(new AdsView.SkipCallback() {
                @Override
                public void onSkip() {
                    // The null check keeps a repeated skip from removing or destroying the advert
                    // twice.
                    if (adsView != null) {
                        adsView.destroyAd();
                        rootLayout.removeView(adsView);
                        adsView = null;
                    }
                }
            });
            adsView.showAd(rootLayout, info.resType, info.filePath, info.linkUrl, info.startTime);
            adsView.startCountdown(info.startTime);
        }
        // The next advert is requested whether or not one is shown; both results are ignored.
        AdsManager.INSTANCE.UpdateAdsFile(AppConfig.screenWidth, AppConfig.screenHeight, new AdsManager.AdsListener() {
            @Override
            public void onAdsResult(int code, PushMessageHandler.PushMsgContent content) {
            }

            @Override
            public void onDownloadResult(int code) {
            }
        });
    }

    // ------------------------------------------------------------------
    // About
    // ------------------------------------------------------------------

    public boolean isNewerVersion(String latest, String current) {
        // An empty version on either side means no update.
        if (TextUtils.isEmpty(latest) || TextUtils.isEmpty(current)) {
            return false;
        }
        // The third argument is a regex for a literal dot, the version separator; a positive
        // result means latest is newer.
        return AppConfig.compareVersion(latest, current, "\\.") > 0;
    }

    public void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.ServerList_Warning_New_VerSion) + " " + AppConfig.latestVersion)
                .setPositiveButton(getResources().getString(R.string.ShowMessage_Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL lookup runs on a worker thread; the intent starts on the UI
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String url = UpdateChecker.getInstance().getUpdateUrl(0);
                                if (TextUtils.isEmpty(url)) {
                                    // The fallback order is the update checker's URL, then
                                    // downloadUrl, then rateUrl.
                                    url = TextUtils.isEmpty(AppConfig.downloadUrl) ? AppConfig.rateUrl : AppConfig.downloadUrl;
                                }
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If no app can open the URL, nothing starts, which avoids
                                        // ActivityNotFoundException.
                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.ShowMessage_No), null)
                .show();
    }

    // ------------------------------------------------------------------
    // Push messages
    // ------------------------------------------------------------------

    private void refreshUnreadCount() {
        updateUnreadCount(PushMessageStore.getInstance().unreadCount());
    }

    public void updateUnreadCount(int count) {
        if (unreadView != null) {
            // A count of zero shows nothing rather than "0".
            unreadView.setText(count > 0 ? String.valueOf(count) : "");
        }
    }

    public void clearAll() {
        PushMessageStore.getInstance().clearMessages();
        refreshUnreadCount();
    }

    public void deleteMessage(String messageId) {
        PushMessageStore.getInstance().removeMessage(messageId);
        refreshUnreadCount();
    }

    public void markAllRead() {
        PushMessageStore.getInstance().markAllRead();
        refreshUnreadCount();
    }

    public void notifyRead(String messageId) {
        PushMessageStore.getInstance().markRead(messageId);
        refreshUnreadCount();
    }

    /**
     * "LP" live view, "PB" playback at the alarm's time, "MA" live view for manual recording, of
     * the alarm's channels. The relation channels are 32-hex channel ids whose first 8 digits hold
     * the channel number.
     */
    public void openPlayer(String type, PushMessageInfo message) {
        if (message == null) {
            return;
        }
        // The serial is matched without dashes, together with the device name; an unknown device
        // ends here.
        DeviceInfo device = AppConfig.deviceManager.findDeviceBySerial(message.devSN.replaceAll("-", ""), message.devName);
        if (device == null) {
            return;
        }
        ArrayList<Integer> channels = new ArrayList<Integer>();
        for (String id : message.relationVideoChannels) {
            try {
                // The first 8 hex digits give the channel number, e.g. "00000003…" gives 3; ids
                // that are too short or not hex throw RuntimeExceptions and are skipped.
                channels.add(Integer.parseInt(id.substring(0, 8), 16));
            } catch (RuntimeException e) {
                // not a channel id
            }
        }
        if ("PB".equals(type)) {
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            for (int channel : channels) {
                // The playback page takes 0-based indexes, so channel 3 becomes index 2.
                indexes.add(channel - 1);
            }
            startPlayback(true, device.address, device.name, indexes, alarmTime(message), null);
            return;
        }
        // Every type other than "PB" replaces the preview with the alarm's channels and opens the
        // device's live view.
        ArrayList<DeviceInfo> preview = new ArrayList<DeviceInfo>();
        for (int channel : channels) {
            DeviceInfo info = new DeviceInfo();
            info.address = device.address;
            info.channelNo = channel;
            info.channelIndex = channel - 1;
            info.selected = true;
            preview.add(info);
        }
        AppConfig.setPreviewDevices(preview);
        switchView(device.address, 0);
    }

    /**
     * The alarm's time in milliseconds; the push server sends it as UTC text.
     */
    private long alarmTime(PushMessageInfo message) {
        try {
            // The UTC text is turned into local time before parsing; a parse failure returns 0,
            // the playback page's default time.
            return AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").parse(Clock.toLocalTime(message.pushMsgTime)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The push server is asked again for the messages the app missed.
     */
    public void requestExpiredAlarm(String serialNumber, String deviceName, String startTime, String endTime) {
        // The arguments are not sent on; the service fetches all offline messages.
        if (pushService != null) {
            pushService.fetchOfflineMessages();
        }
    }

    /**
     * A tapped push tip: the alarm's view, or its message in the message list.
     */
    @Override
    protected void showPopupMessage(String messageId, String triggerType, String upgradeUrl) {
        PushMessageInfo message = PushMessageStore.getInstance().findById(messageId);
        // Upgrade tips need no stored message; an empty URL opens nothing.
        if ("DeviceUpgrade".equals(triggerType)) {
            if (!TextUtils.isEmpty(upgradeUrl)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl)));
            }
            return;
        }
        if (message == null) {
            return;
        }
        if ("LP".equals(triggerType) || "PB".equals(triggerType) || "MA".equals(triggerType)) {
            openPlayer(triggerType, message);
            return;
        }
        // Other types open the message list with the message's dialog.
        closeGuide();
        closePage();
        PushMessageLayout page = new PushMessageLayout(this, this);
        showPage(page);
        page.updateMessages(PushMessageStore.getInstance().getMessages());
        page.showMessageDialog(message);
    }

    /**
     * A push tip tapped in another screen: this screen comes to the front and handles it.
     */
    public static void showPushMessage(Activity activity, String messageId, String triggerType, String upgradeUrl) {
        // The tip extras are read by onNewIntent, which checks "TipType" first.
        Intent intent = new Intent(activity, MainViewActivity.class);
        intent.putExtra("TipMsgId", messageId);
        intent.putExtra("TipType", triggerType);
        intent.putExtra("TipUrl", upgradeUrl);
        activity.startActivity(intent);
    }

    @Override
    public void onMessagesLoaded(int result, ArrayList<StatusFlag> states) {
        // A failed load leaves the stored statuses unchanged.
        if (result != 0) {
            return;
        }
        for (StatusFlag state : states) {
            for (DevicePushConfig config : getPushConfigManager().getDevices()) {
                // the server answers with the serial numbers as queried, without dashes
                if (config.serialNumber.replaceAll("-", "").equals(state.label)) {
                    // Every config whose serial matches takes the code; configs with no matching
                    // state keep their old status.
                    config.status = state.code;
                }
            }
        }
        // The list refreshes on the UI thread, and only while the push config page is open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentPage instanceof PushConfigView) {
                    ((PushConfigView) currentPage).refreshListView();
                }
            }
        });
    }

    @Override
    public void onMessageChanged(final PushMessageInfo message, final boolean offline) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentPage instanceof PushMessageLayout) {
                    PushMessageLayout page = (PushMessageLayout) currentPage;
                    page.addMessage(message);
                    // An offline message also answers the page's expired-message request, but only
                    // when consumeExpiredToken returns true.
                    if (offline && page.consumeExpiredToken()) {
                        page.onExpiredMessageResult(0, null);
                    }
                }
                // the in-app tip of the newest live screen; it stays silent for offline messages
                ResultCallback tip = ListenerRegistry.getFirstListener();
                if (tip != null) {
                    tip.onResult(new boolean[]{true}, message, offline);
                }
                // The count is refreshed for each message, whichever page is open.
                refreshUnreadCount();
            }
        });
    }

    /**
     * The push server's answer to a sent setting: 0 done, -1 failed.
     */
    @Override
    public void onUnreadChanged(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the push config and local config pages receive the result; otherwise it is
                // dropped.
                if (currentPage instanceof PushConfigView) {
                    ((PushConfigView) currentPage).onSendResult(result);
                } else if (currentPage instanceof LocalConfigView) {
                    ((LocalConfigView) currentPage).onNotifyResult(result);
                }
            }
        });
    }

    /**
     * The push server is told the new notification sound; the answer comes to onUnreadChanged.
     */
    public void setNotifySound(String sound) {
        if (pushService != null) {
            pushService.ackMessage(sound);
        }
    }

    public void restartPush() {
        // The device data is rebuilt and merged before the service reconnects, so the connections
        // use the new list.
        getPushConfigManager().initDeviceData();
        getPushConfigManager().mergeDevices();
        if (pushService != null) {
            pushService.resetConnections();
        }
    }

    // ------------------------------------------------------------------
    // Push configuration
    // ------------------------------------------------------------------

    private PushConfigManager getPushConfigManager() {
        // Created on first use and reused afterwards.
        if (pushConfigManager == null) {
            pushConfigManager = new PushConfigManager(this);
        }
        return pushConfigManager;
    }

    public ArrayList<DevicePushConfig> loadPushConfigs() {
        // the records follow the devices' links: online, their channels and their own push switch
        for (DeviceInfo device : AppConfig.deviceManager.getDeviceList()) {
            getPushConfigManager().updateDevice(device);
        }
        return getPushConfigManager().getDevices();
    }

    public ArrayList<DevicePushConfig> loadSavedConfigs() {
        return getPushConfigManager().getSavedDevices();
    }

    public ArrayList<DevicePushConfig> loadCachedConfigs() {
        return getPushConfigManager().loadSavedDevices();
    }

    public ArrayList<ConfigEntry> cloneSettings(ArrayList<ConfigEntry> entries) {
        return getPushConfigManager().copyMsgList(entries);
    }

    public void onConfigsPersisted(ArrayList<DevicePushConfig> configs, ArrayList<DevicePushConfig> savedConfigs) {
        getPushConfigManager().replaceDevices(configs, savedConfigs);
    }

    public void requestDeviceStatus(ArrayList<String> serialNumbers) {
        if (pushService != null) {
            pushService.forwardMessages(serialNumbers);
        }
    }

    /**
     * Sends one device's push settings to the push server.
     */
    public void onConfigUpdated(ArrayList<DevicePushConfig> configs, String address, String serialNumber) {
        // Without the service the call is reported as a failure through onUnreadChanged(-1), so
        // the page still gets an answer.
        if (pushService == null) {
            onUnreadChanged(-1);
            return;
        }
        // The address's settings are built into XML and sent under the device's serial number.
        pushService.deliverToChannel(PushConfigManager.buildPushConfigXml(configs, address), serialNumber);
    }
}
