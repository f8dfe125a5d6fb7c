/*
 * Base activity that gives each screen built on it the shared screen brightness, a tip popup for
 * push alarms, and a network-change listener. onCreate applies brightness, registers the push and
 * brightness listeners, builds the popup and adds the network listener, and onDestroy removes the
 * listeners again. Subclasses add behaviour through showPopupMessage, handleVolumeKey and
 * handleBack, which do nothing here. The activity field lets the anonymous listeners reach the
 * concrete subclass.
 */
package unnamed;

import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;

import com.beldevo.network.MainViewActivity;

import video.dvc.connect.R;

public class LiveViewActivity
        extends BaseActivity
        implements NetworkStateListener {

    /**
     * Set to this in onCreate; the listeners use it as their context and to tell which subclass is
     * running.
     */
    protected LiveViewActivity activity;
    private PushTipDialog pushPopup=null;

    /**
     * Called for each incoming push. A non-silent message with a sound is posted to the popup.
     * Otherwise only a DeviceUpgrade message with a String extra shows a system tip, and any other
     * message is dropped. Relies on pushPopup, which setupMessageTip creates during onCreate.
     */
    private ResultCallback pushMsgListener=new ResultCallback() {
        @Override
        public void onResult(boolean[] shouldShow, PushMessageInfo pushInfo, boolean silence) {
            if (!silence && !pushInfo.sound.equals(""))
            {
                LogFacade.logObject((Object) "====show Push msg====");
                boolean isFaceMsg=false;
                // FaceMatch, temperature and mask messages are flagged as face messages, and
                // VehiclePlateMatch as other, for the popup.
                if (pushInfo.pushMsgSubType.equals("FaceMatch")||pushInfo.pushMsgSubType.equals("temperature")||pushInfo.pushMsgSubType.equals("mask"))
                {
                    isFaceMsg=true;
                }
                boolean isOtherMsg=false;
                if (pushInfo.pushMsgSubType.equals("VehiclePlateMatch"))
                {
                    isOtherMsg=true;
                }
                // Expired-alarm messages carry the device name instead of the built notification
                // text, and they are the only ones posted with the sixth argument true.
                if (!pushInfo.pushMsgSubType.equals("expiredAlarmMsg"))
                {
                    pushPopup.postTipMessage(PushMessageUtils.getAlarmDescription(activity,pushInfo.pushMsgSubType, pushInfo.pushMsgDes,pushInfo.relationVideoChannels),
                            TimeFormatter.formatShortDateTime(activity,Clock.toLocalTime(pushInfo.pushMsgTime)),
                            PushMessageUtils.buildNotificationText(activity, pushInfo),
                            pushInfo.msgId, pushInfo.sound, false, isFaceMsg, isOtherMsg, shouldShow[0],null);
                }else
                {
                    pushPopup.postTipMessage(PushMessageUtils.getAlarmDescription(activity,pushInfo.pushMsgSubType, pushInfo.pushMsgDes,pushInfo.relationVideoChannels),
                            TimeFormatter.formatShortDateTime(activity,Clock.toLocalTime(pushInfo.pushMsgTime)),
                            pushInfo.devName, pushInfo.msgId, pushInfo.sound, true, isFaceMsg, isOtherMsg, shouldShow[0],null);
                }
            } else if ("DeviceUpgrade".equals(pushInfo.pushMsgSubType)) {
                // Upgrade notices are skipped when AppConfig.hideUpgradeNotice is set, and they
                // also need a String extra.
                if (!AppConfig.hideUpgradeNotice)
                {
                    LogFacade.logObject((Object) ("====message.extraObject " + pushInfo.extra));
                    if ((pushInfo.extra != null) && ((pushInfo.extra instanceof String)))
                    {
                        pushPopup.showTip(getResources().getString(R.string.Push_System_Msg), pushInfo.pushMsgDes, (String)pushInfo.extra);
                    }
                }
            }
        }
    };

    /**
     * Applies each brightness change to this activity and stores it in
     * BrightnessTools.activityBrightness, so later activities start from that value.
     */
    BrightnessListener brightnessListener = new BrightnessListener()
    {
        @Override
        public void onBrightnessChanged(int brightness)
        {
            BrightnessTools.setBrightness(LiveViewActivity.this.activity, brightness);
            BrightnessTools.activityBrightness = brightness;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.activity = this;

        // Brightness is applied and the push listener registered before setupMessageTip creates
        // the pushPopup that the push listener uses.
        initBrightness();
        ListenerRegistry.addListener(pushMsgListener);

        setupMessageTip();

        registerListeners();
    }

    /**
     * When brightness is locked, nothing is applied and the brightness listener is not registered.
     * Otherwise a stored value other than -1 is reapplied; with -1 the system brightness is used,
     * or auto brightness when the system has it on.
     */
    private void initBrightness() {
        if (ListUtils.isBrightnessLocked()) {
            return;
        }
        LogFacade.logObject((Object) ("=====BrightnessTools.activityBrightness " + BrightnessTools.activityBrightness));
        if (-1 != BrightnessTools.activityBrightness) {
            BrightnessTools.setBrightness(activity, BrightnessTools.activityBrightness);
        } else {
            BrightnessTools brightnessTools = new BrightnessTools(this);
            if (!brightnessTools.isAutoBrightness()) {
                BrightnessTools.setBrightness(activity, brightnessTools.getSystemBrightness());
            } else {
                brightnessTools.applyAutoBrightness();
            }
        }
        BrightnessManager.getInstance().addListener(brightnessListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterListeners();
        // Each field is nulled only when its removal succeeded.
        if (ListenerRegistry.removeListener(pushMsgListener))
        {
            LogFacade.logObject((Object)"----removePushMsgListener succ----");
            pushMsgListener=null;
        }
        if (BrightnessManager.getInstance().removeListener(brightnessListener))
        {
            brightnessListener=null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {

        // Back and volume keys go to the subclass hooks first; only a true result consumes the
        // key, otherwise the default handling runs.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            if (handleBack()) {
                return true;
            }
        }else if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN) {
            // While brightness is locked, the volume keys skip handleVolumeKey.
            if (ListUtils.isBrightnessLocked()) {
                return super.onKeyDown(keyCode, keyEvent);
            }
            if (handleVolumeKey(false)){
                return true;
            }
        }else if (keyCode==KeyEvent.KEYCODE_VOLUME_UP) {
            if (ListUtils.isBrightnessLocked()) {
                return super.onKeyDown(keyCode, keyEvent);
            }
            if (handleVolumeKey(true)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration)
    {

        super.onConfigurationChanged(newConfiguration);
        refreshPopupLayout();

    }

    /**
     * Sizes the tip popup in portrait terms. In landscape the stored screen size is refreshed and
     * swapped so that screenWidth is the shorter side while the popup is laid out, and it is
     * refreshed again afterwards.
     */
    public void setupMessageTip()
    {
        LogFacade.logObject((Object)(getClass().getSimpleName() + "------->SetupMessageTipUI"));
        boolean isPortrait = getResources().getConfiguration().orientation == 1;
        if (!isPortrait)
        {
            AppConfig.updateScreenSize(this);
            if (AppConfig.screenWidth > AppConfig.screenHeight)
            {
                int tmp = AppConfig.screenHeight;
                AppConfig.screenHeight = AppConfig.screenWidth;
                AppConfig.screenWidth = tmp;
            }
        }

        // For example, with a 720 by 1280 screen and a margin of 40: 40*1280/1136 = 45, so the
        // width is 720 - 45 = 675.
        int width=AppConfig.screenWidth - Dimens.pushTipMargin * AppConfig.screenHeight / 1136;
        int height=Dimens.pushTipHeight * AppConfig.screenHeight / 1136;
        pushPopup = new PushTipDialog(this, new PushTipDialog.TipTriggerListener() {

            @Override
            public void onTrigger(String typeMsg, String timeStr, String nameStr)
            {
                // MainViewActivity shows the message through its own showPopupMessage; every other
                // screen hands it to MainViewActivity.showPushMessage.
                if ("MainViewActivity".equals(activity.getClass().getSimpleName())) {
                    showPopupMessage(typeMsg, timeStr, nameStr);
                    return;
                }
                MainViewActivity.showPushMessage(activity, typeMsg, timeStr, nameStr);
            }
        });
        pushPopup.layoutViews(width, height);
        if (!isPortrait)
        {
            // Restores the landscape size that was swapped above, then hides the popup.
            AppConfig.updateScreenSize(this);
            refreshPopupLayout();
        }
    }

    /**
     * Hides the popup instead of laying it out again; it runs after orientation changes and after
     * a landscape setup, and does nothing before setupMessageTip has run.
     */
    private void refreshPopupLayout() {
        if (pushPopup == null) {
            return;
        }
        pushPopup.hide();
    }

    protected void hideToBackground()
    {
        // Does nothing if the popup was never created.
        if (null != pushPopup)
        {
            pushPopup.dismissTip();
            LogFacade.info("----1111-------HideToBackgroud()-----------");
        }
    }

    /**
     * Hooks for subclasses; the defaults show nothing and return false, so keys fall through to
     * the default handling.
     */
    protected void showPopupMessage(String msgType, String msgTime, String devName) {}
    public boolean handleVolumeKey(boolean isUp){return false;}
    public boolean handleBack(){return false;}

    private void registerListeners() {
        NetworkStateManager.getInstance().addListener(this);
    }

    private void unregisterListeners() {
        NetworkStateManager.getInstance().removeListener(this);
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo active) {}
    @Override
    public void onNetworkStateChanged(Boolean state, NetworkInfo info) {}

    /**
     * Every state save also clears the app session through clearSession.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
        clearSession();
    }

    public void clearSession()
    {
        AppSessionManager.getInstance().clearSession();
    }
}
