package com.beldevo.feedback;

import android.app.Application;

/**
 * Stand-in for the maker's analytics library ("burial points": click, state and timing events).
 * The library is not available, so every event method does nothing; the app never reads a result.
 */
public class BurialPointUtil {

    private static BurialPointUtil instance = null;

    public static synchronized BurialPointUtil getInstance() {
        if (instance == null) {
            instance = new BurialPointUtil();
        }
        return instance;
    }

    private BurialPointUtil() {
    }

    public void init(Application application) {}

    public void addDataId(String address, String deviceId) {}

    public void sendTimeForConnDev(String address) {}

    public void sendTimeShowLive(String address) {}

    public void sendStateEventMenuLocalNotification(boolean on) {}

    public void sendStateEventPushSettingSubscription(boolean on) {}

    public void sendStateEventPushSettingDev(boolean on) {}

    public void sendClickEventLiveChlLeftChange(boolean playbackMode) {}

    public void sendClickEventLiveChlRightChange(boolean playbackMode) {}

    public void sendClickEventLiveDevList() {}

    public void sendClickEventLiveDevListAdding() {}

    public void sendClickEventLiveDevListPlay() {}

    public void sendClickEventLiveDevListSelect() {}

    public void sendClickEventLiveNameChlMode() {}

    public void sendClickEventLiveNumberChlMode() {}

    public void sendClickEventMenuDevListAdding() {}

    public void sendClickEventMenuDevListDel() {}

    public void sendClickEventMenuDevListEdit() {}

    public void sendClickEventMenuDevListInfo() {}

    public void sendClickEventMenuDevListPlay() {}

    public void sendClickEventMenuDevListQRcode() {}

    public void sendClickEventMenuFileAdvSearch() {}

    public void sendClickEventMenuFileSearch() {}

    public void sendClickEventMenuLocalCollection() {}

    public void sendClickEventPlaybackAudio(boolean playbackMode) {}

    public void sendClickEventPlaybackCamera(boolean playbackMode) {}

    public void sendClickEventPlaybackClose(boolean playbackMode) {}

    public void sendClickEventPlaybackDateChange(boolean playbackMode) {}

    public void sendClickEventPlaybackDevSelect(boolean playbackMode) {}

    public void sendClickEventPlaybackDivisionMode(boolean playbackMode) {}

    public void sendClickEventPlaybackDownload() {}

    public void sendClickEventPlaybackFF(boolean playbackMode) {}

    public void sendClickEventPlaybackFR(boolean playbackMode) {}

    public void sendClickEventPlaybackIPCAlarmManual() {}

    public void sendClickEventPlaybackIPCFishEyeMode(boolean playbackMode) {}

    public void sendClickEventPlaybackIPCVideoDefinition(boolean playbackMode) {}

    public void sendClickEventPlaybackNextFrame(boolean playbackMode) {}

    public void sendClickEventPlaybackPause(boolean playbackMode) {}

    public void sendClickEventPlaybackRecord(boolean playbackMode) {}

    public void sendClickEventPlaybackRecordingType(boolean playbackMode) {}

    public void sendClickEventPlaybackTimeChange() {}
}
