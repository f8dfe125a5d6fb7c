/*
 * Shows a device's alarm outputs in a dropdown popup, fetches their current state from the device,
 * and sends the user's changes back. show validates the device, empties the list and calls
 * requestStatus, which registers callback on the device client and sends a query chosen by
 * deviceType. Replies reach callback off the UI thread and are posted to the main looper, where
 * each status code or message type is routed to a parse method. The parse methods rebuild
 * alarmItems and push it into alarmListView. List actions go back to the client through the
 * listener set in initListeners, and dismissing the popup unregisters callback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;


import java.util.ArrayList;

// Popup that shows and changes the manual alarm output status of a device.
public class ManualAlarmPopupWindow {

    /**
     * Set by show before any validation, so it keeps the last device passed in even when show
     * returns early; every listener and parser reads it.
     */
    public DeviceInfo deviceItem;
    public PopupWindow popupWindow;
    public Context context;
    /**
     * The rows currently shown; the parse methods replace or refill it, so other code should not
     * hold on to an old reference.
     */
    public ArrayList<AlarmItem> alarmItems = new ArrayList<AlarmItem>();
    /**
     * Per-output states from the deviceType 14 status reply, kept so they can be merged by index
     * into the list that a later device-info reply builds.
     */
    public ArrayList<AlarmItem> savedItems = new ArrayList<AlarmItem>();
    public AlarmListView alarmListView;

    /**
     * The views must exist before initListeners runs, because it attaches the action listener to
     * alarmListView.
     */
    public ManualAlarmPopupWindow(Context context) {
        this.context = context;
        initViews();
        initListeners();
    }
    // region Public interface
    public void show(View parent, DeviceInfo deviceItem, int preferredHeight) {
        this.deviceItem = deviceItem;

        if (parent == null) {
            Log.e("ManualAlarmPopupWindow", "showAsDropDown view is null");
            return;
        }

        if (deviceItem == null) {
            Log.e("ManualAlarmPopupWindow", "showAsDropDown deviceItem is null");
            return;
        }

        if (!deviceItem.online) {
            Log.e("ManualAlarmPopupWindow", "showAsDropDown loginState is false");
            return;
        }

        // Dismissing first lets the popup be shown again under a new parent with the new height.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (deviceItem != null) {
            alarmListView.setDeviceType(deviceItem.deviceType);
        }
        // Empties the list so the previous device's rows are not shown while this device's replies
        // are pending.
        alarmListView.setAlarmStatusList(new ArrayList<>());
        requestStatus();
        // preferredHeight overrides the default popup height that initViews set, on both the list
        // view and the window.
        AbsoluteLayout.LayoutParams tParams = new AbsoluteLayout.LayoutParams(-1, preferredHeight, 0, 0);
        alarmListView.setLayoutParams(tParams);
        alarmListView.setViewSize(AppConfig.screenWidth, preferredHeight, null);
        popupWindow.setHeight(preferredHeight);

        popupWindow.showAsDropDown(parent);
    }

    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    // endregion
    public final void initListeners() {
        // Handles user actions from the alarm list
        alarmListView.setOnAlarmActionListener(new AlarmListView.OnAlarmActionListener() {

            @Override
            public void onAlarmOutOff(int position) {
                // A missing device or client makes every action a no-op, so the view may fire
                // actions before a device is set.
                if ((deviceItem == null) || (deviceItem.client == null)) {
                    return;
                }
                deviceItem.client.setAlarmOutState(false, position);
            }

            @Override
            public void onEditParam(String config) {
                editAlarmOutParam(config);
            }

            @Override
            public void onSetStatus(String status) {
                // setAlarmOutStatus only sends for types 10 and 11, so for type 7 the loop below
                // does all the work, turning off outputs 0 to size minus 1 one by one.
                setAlarmOutStatus(status);
                if (deviceItem == null) {
                    return;
                }
                if (deviceItem.deviceType == 7) {
                    for (int i = 0; i < alarmItems.size(); i++) {
                        onAlarmOutOff(i);
                    }
                }
            }

            @Override
            public void onAlarmOutToggled(int position, boolean isArming) {
                if ((deviceItem == null) || (deviceItem.client == null)) {
                    return;
                }

                // Type 14 numbers its outputs from one, so list position 0 is sent as output 1;
                // other types use the position as it is.
                if (deviceItem.deviceType == 14) {
                    // The request sends the opposite of isArming as the new output state.
                    deviceItem.client.setAlarmOutState(!isArming, position + 1);
                } else {
                    deviceItem.client.setAlarmOutState(!isArming, position);
                }
            }

            @Override
            public void onSendCommand(String config) {
                if ((deviceItem == null) || (deviceItem.client == null)) {
                    return;
                }
                deviceItem.client.sendAlarmOutCommand(config);
            }

        });
    }

    public final void initViews() {
        alarmListView = new AlarmListView(context);
        AbsoluteLayout.LayoutParams tParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.getPopupHeight(context),
                0,
                0
        );
        alarmListView.setLayoutParams(tParams);
        alarmListView.setBackgroundColor(context.getResources().getColor(video.dvc.connect.R.color.common_list_bg));
        alarmListView.setViewSize(AppConfig.screenWidth, ViewUtils.getPopupHeight(context), null);
        // The final true makes the popup focusable, and it starts at the default height until show
        // resizes it.
        popupWindow = new PopupWindow(alarmListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getPopupHeight(context), true);
        popupWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (deviceItem == null) {
                            return;
                        }
                        ServerClient c = deviceItem.client;
                        if (c != null) {
                            // Unregistering the listener on dismiss stops replies from reaching
                            // this popup after it closes; show registers it again through
                            // requestStatus.
                            c.setPlayerStateListener(null);
                        }
                    }

                });
    }

    /**
     * Handles the 8214 reply: it parses the status, copies its fields onto the matching item, and
     * then shows the result.
     */
    public final void updateAlarmItem(byte[] callBackData) {
        final AlarmStatus status;

        try {
            if (alarmListView == null) {
                return;
            }

            String strAlarmStatus = new String(callBackData, "UTF-8");
            status = AlarmStatus.parse(strAlarmStatus);
            // Scans from the end and stops at the first item whose id equals the reply's id,
            // refreshing only the view's data. An empty id on either side never matches.
            for (int i = (alarmItems.size() - 1); i >= 0; i--) {

                AlarmItem item = alarmItems.get(i);
                if (TextUtils.isEmpty(item.id) || TextUtils.isEmpty(status.id)) {
                    continue;
                }

                if (item.id.equals(status.id)) {
                    item.delay = status.delay;
                    item.mode = status.mode;
                    item.schedule = status.schedule;
                    item.option = status.option;
                    alarmListView.setAlarmStatusListOnlyData(alarmItems);
                    break;
                }
            }

            // The result is shown 100 ms later whether or not an item matched; a parse failure
            // jumps to the catch block and nothing is shown.
            alarmListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    alarmListView.showEditResult(status.result);
                }

            }, 100);
        } catch (Exception e) {
            Log.e("ManualAlarmPopupWindow", "An error occurred", e);
        }
    }

    /**
     * Only item 0x601 is handled. Each name takes a fixed 36-byte slot, so num 3 needs at least
     * 108 bytes; the long product keeps a huge num from overflowing past that check.
     */
    public final void parseAlarmNames(short itemID, int num, byte[] data) {
        if (alarmListView == null) {
            return;
        }

        if (itemID == 0x601) {
            if ((data == null) || (num < 0) || ((long) num * 36 > data.length)) {
                return;
            }
            alarmItems.clear();
            for (int i = 0; i < num; i++) {
                AlarmItem tempItem = new AlarmItem();
                byte[] chData = new byte[36];
                System.arraycopy(data, i * 36, chData, 0, 36);
                // Decodes with the platform default charset; trim also strips NUL padding, since
                // it removes every char at or below U+0020 at both ends.
                tempItem.name = new String(chData).trim();
                alarmItems.add(tempItem);
            }

            // Names from this path come with a false NVR state, unlike parseAlarmList, which sets
            // it to true.
            alarmListView.setNvrState(false);
            alarmListView.setAlarmStatusList(alarmItems);
        }
    }

    public final void parseAlarmList(byte[] callBackData) {
        try {
            if (alarmListView == null) {
                return;
            }

            String str = new String(callBackData, "UTF-8");
            alarmItems = AlarmItem.parseAlarmOutList(str);
            // Removes unavailable entries from the end backwards, so each removal leaves the
            // indices still to be visited unchanged.
            for (int i = (alarmItems.size() - 1); i >= 0; i--) {
                if (!alarmItems.get(i).available) {
                    alarmItems.remove(i);
                }
            }
            alarmListView.setNvrState(true);
            alarmListView.setAlarmStatusList(alarmItems);

        } catch (Exception e) {
            Log.e("ManualAlarmPopupWindow", "An error occurred", e);
        }
    }

    /**
     * Handles the 4177 reply for type 14; it builds the list from device info and copies states
     * from savedItems by index, but only when the counts match. With 4 saved and 4 parsed, item i
     * takes saved state i; with 3 and 4, no state is copied.
     */
    public final void mergeAlarmList(byte[] callBackData) {
        try {
            if (alarmListView == null) {
                return;
            }

            String str = new String(callBackData, "UTF-8");
            alarmItems = AlarmItem.parseDeviceInfoList(str);
            if ((savedItems != null) && (savedItems.size() == alarmItems.size())) {
                for (int i = 0; i < alarmItems.size(); i++) {
                    AlarmItem item = alarmItems.get(i);
                    item.state = savedItems.get(i).state;
                }
            }
            alarmListView.setNvrState(deviceItem.deviceType == 14);
            alarmListView.setAlarmStatusList(alarmItems);

        } catch (Exception e) {
            Log.e("ManualAlarmPopupWindow", "An error occurred", e);
        }
    }

    /**
     * Counterpart of mergeAlarmList for the 4141 reply on type 14: the two replies may arrive in
     * either order, and whichever lands second applies the states. The view is refreshed only when
     * the counts match.
     */
    public final void parseSavedStates(byte[] callBackData) {
        try {
            String str = new String(callBackData, "UTF-8");
            savedItems = AlarmItem.parseAlarmStatusList(str);
            if ((alarmItems != null) && (alarmItems.size() == savedItems.size())) {
                for (int i = 0; i < savedItems.size(); i++) {
                    AlarmItem item = alarmItems.get(i);
                    item.state = savedItems.get(i).state;
                }
                alarmListView.setAlarmStatusList(alarmItems);
            }

        } catch (Exception e) {
            Log.e("ManualAlarmPopupWindow", "An error occurred", e);
        }
    }

    /**
     * Called on the 8213 reply, which follows an edit sent by editAlarmOutParam.
     */
    public final void resetAlarmList() {
        if (alarmListView != null) {
            alarmListView.onParamEdited();
        }
    }

    public final void parseConfigBlocks(byte[] data, int length) {
        if ((data == null) || (length <= 0)) {
            return;
        }

        // Bounds all reads by the smaller of the reported length and the real array, so length 500
        // with a 400-byte array is treated as 400.
        int available = Math.min(length, data.length);
        if (available < PacketHeader3.getSize()) {
            return;
        }

        int offset = 0;
        PacketHeader3 ncfgBlockHead = RecordCodec.readPacketHeader3(data, offset);

        if (ncfgBlockHead.count <= 0) {
            return;
        }
        offset += PacketHeader3.getSize();

        // Computed in long so a large count cannot overflow int and slip past the bounds check.
        // With count 3, the item data starts after the block head plus three item heads.
        long itemHeadsEnd = offset + (long) ncfgBlockHead.count * AccountListRecord.getSize();
        if (itemHeadsEnd > available) {
            return;
        }

        // The buffer holds the bytes after the block head and all item heads, that is, the item
        // payloads in order.
        byte[] buffer = new byte[available - (int) itemHeadsEnd];
        ByteUtil.copy(data, buffer, (int) itemHeadsEnd);
        for (int i = 0; i < ncfgBlockHead.count; i++) {
            AccountListRecord ncfgItemHead = RecordCodec.readAccountListRecord(data, offset);
            // A negative length, or one larger than the remaining payload, stops parsing of the
            // rest of the block.
            if ((ncfgItemHead.length < 0) || (ncfgItemHead.length > buffer.length)) {
                return;
            }
            // Each item head supplies its id and entry count; parseAlarmNames ignores every id
            // except 0x601.
            parseAlarmNames(ncfgItemHead.id, ncfgItemHead.count, buffer);
            // Shifts the buffer left by this item's length, so the next item's data starts at index 0
            // for the next pass.
            ByteUtil.copy(buffer, buffer, ncfgItemHead.length);
            offset += AccountListRecord.getSize();
        }
    }

    /**
     * Expects deviceItem to be set, which show guarantees before calling. Types 10 and 11 send the
     * same query, type 7 asks for item 0x601, and type 14 sends two queries whose replies are
     * merged. For any other type the listener is registered but nothing is sent.
     */
    public final void requestStatus() {
        if (deviceItem.client != null) {
            deviceItem.client.setPlayerStateListener(callback);
            if (deviceItem.deviceType == 10) {
                deviceItem.client.sendXml(4141, "getAlarmOutStatus", "");

            } else if (deviceItem.deviceType == 11) {
                deviceItem.client.sendXml(4141, "getAlarmOutStatus", "");

            } else if (deviceItem.deviceType == 7) {
                ArrayList<Integer> tempArr = new ArrayList<Integer>();
                tempArr.add(0x601);
                deviceItem.client.sendQueries(tempArr, false);

            } else if (deviceItem.deviceType == 14) {
                deviceItem.client.sendXml(4141, "GetAlarmStatus_I", "");
                deviceItem.client.sendXml(4177, "GetDeviceInfo_I", "");
            }
        }
    }

    /**
     * Only types 10 and 11 send the edit; other types ignore it, and the device confirms with code
     * 8213.
     */
    public final void editAlarmOutParam(String config) {
        if (deviceItem == null) {
            return;
        }

        if (deviceItem.client == null) {
            return;
        }

        if (deviceItem.deviceType == 10) {
            deviceItem.client.sendXml(8213, "editAlarmOutParam", config);

        } else if (deviceItem.deviceType == 11) {
            deviceItem.client.sendXml(8213, "editAlarmOutParam", config);
        }
    }

    public final void setAlarmOutStatus(String status) {
        if (deviceItem == null) {
            return;
        }

        if (deviceItem.client == null) {
            return;
        }

        if (deviceItem.deviceType == 10) {
            deviceItem.client.sendXml(4142, "setAlarmOutStatus", status);

        } else if (deviceItem.deviceType == 11) {
            deviceItem.client.sendXml(4142, "setAlarmOutStatus", status);
        }
    }

    /**
     * Handles every reply for this popup while it is registered on the device client.
     */
    public PlayerStateListener callback = new PlayerStateListener() {

        @Override
        public void onDeviceData(String ip, final int status_code, String phone_id, final byte[] callBackData, final int data_len) {
            // Replies are posted to the main looper because the handlers change the list view.
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {

                        @Override
                        public void run() {
                            // Code 4141 is the status reply; type 14 sends its states separately,
                            // so it goes to parseSavedStates, while other types get a full list
                            // from parseAlarmList.
                            if (status_code == 4141) {
                                if ((deviceItem != null) && (deviceItem.deviceType == 14)) {
                                    parseSavedStates(callBackData);
                                } else {
                                    parseAlarmList(callBackData);
                                }

                            } else if (status_code == 8214) {
                                updateAlarmItem(callBackData);

                            } else if (status_code == 8213) {
                                resetAlarmList();

                            } else if (status_code == 4177) {
                                mergeAlarmList(callBackData);
                            }
                        }

                    }
            );
        }

        @Override
        public void onClientMessage(ServerClient dc, final int type, final byte[] data, final int dataSize) {
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {

                        @Override
                        public void run() {
                            // Both message types carry the binary config blocks that the type 7
                            // query in requestStatus asks for.
                            if ((type == 16778245) || (type == 0x40002)) {
                                parseConfigBlocks(data, dataSize);
                            }
                        }

                    }
            );
        }

        public void onConnectionState(String ip, int port, int state, int progress, boolean enableWrite) {

        }

        @Override
        public void onClientNotice(ServerClient client, int code) {
            if (alarmListView != null) {
                alarmListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAlarmStatus();
                    }
                }, 1000);
            }
        }

        public void onSerialResult(int serialID) {
        }

        @Override
        public void onOperationResult(boolean success, String mac, int errorCode) {
        }

        // Sends the same status query whatever the device type, and the reply comes back through
        // onDeviceData as code 4141.
        private void requestAlarmStatus() {
            if ((deviceItem == null) || (deviceItem.client == null)) {
                return;
            }

            deviceItem.client.sendXml(4141, "GetAlarmStatus_I", "");
        }

    };

}
