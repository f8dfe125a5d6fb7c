/*
 * Shows each device's push-notification settings as a list and opens a full-screen detail panel
 * for editing one device at a time. reload builds the frame, refreshListView fetches pushConfigs
 * and savedPushConfigs from mainActivity into ConfigListAdapter, and tapping a row runs
 * loadSavedConfig and then openConfig, which builds switches and dialog spinners from the matching
 * DevicePushConfig. Saving copies widget state into that entry and hands a list to mainActivity.
 * Toggling the device-notify switch calls applyPushState instead. Replies come back through
 * onSendResult or showSaveResult, are filtered by the request-id queue in isLatestSave, and reach
 * the screen through uiHandler messages. selectedAddress keys every lookup into pushConfigs, and
 * saveRequestId, pendingSaveIds and stateLock are shared by the save and toggle paths.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DialogSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

/**
 * Calls such as addTextView, addSwitch, addLayout, showLoading, showToast, messageDialog and
 * mainActivity are not declared here, so they come from BaseLayout. The overridden back, pause and
 * dialog hooks are how the hosting activity drives this view.
 */
public class PushConfigView extends BaseLayout {
    //保存结果状态
    public static int RESULT_SUCCEED = 0x0100;
    /**
     * onSendResult maps a device reply of 0 to RESULT_SUCCEED and every other reply to
     * RESULT_FAILED. Timeouts are reported as RESULT_TIMEOUT. The handler and showSaveResult
     * compare against these fields with ==, so their four values must stay distinct.
     */
    public static int RESULT_FAILED = 0x0101;
    //超时状态
    public static int RESULT_TIMEOUT = 0x0102;
    //无权限状态
    public static int RESULT_NO_AUTHORITY = 0x0103;

    /**
     * Set in the constructor and cleared at the end of checkBatteryOptimization, so the
     * battery-optimisation prompt is offered at most once per instance of this view.
     */
    private boolean needBatteryCheck;

    /**
     * Timeout in milliseconds (30 s) handed to CheckTimeoutManager by both onSaveClicked and
     * applyPushState.
     */
    private final long TimeOut4j = 30000L;
    /**
     * Bundle key under which onDeviceEvent stores the device address; sd is the key for the event
     * code. Both are attached to the 4102 message.
     */
    private String val = "Server_Address";
    private String sd = "Server_Code";

    /**
     * Like the other size fields below, this is scaled in buildLayout. The list rows and
     * openConfig read these sizes, so buildLayout must run before either of them.
     */
    private int iconSize;

    /**
     * Copied from this view's own layout params in buildLayout. These values size the loading
     * overlay in onSaveClicked and become the adapter's row width.
     */
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int headerHeight = 0;
    private int buttonSize = 0;
    private int padding = 0;
    private int switchHeight = 0;
    private int switchWidth = 0;
    private int rowHeight = 0;

    public ArrayList<DeviceInfo> devices = null;
    /**
     * Working list returned by mainActivity.loadPushConfigs. Its entries are mutated in place by
     * saves, restores and device events, and the whole list is replaced on each refreshListView.
     */
    public ArrayList<DevicePushConfig> pushConfigs = null;
    /**
     * Last persisted snapshot. restoreFromSaved reads it to undo unsaved edits, and persistConfigs
     * passes it back to mainActivity. refreshListView fills it from loadSavedConfigs, while
     * loadSavedConfig fills it from loadCachedConfigs.
     */
    public ArrayList<DevicePushConfig> savedPushConfigs = null;

    // 布局: 基本布局
    private AbsoluteLayout rootLayout = null;
    private AbsoluteLayout listLayout = null;
    private Context context = null;
    /**
     * buildLayout stores the title-bar label in this field. The "no configured device" hint it
     * creates is a local variable with the same name.
     */
    private TextView emptyHint = null;

    // 布局: 设备列表
    private ListView configListView = null;
    private ConfigListAdapter adapter = null;

    /**
     * Created in openConfig. It is enabled only while the device-notify switch is on, and
     * switchListener and showSaveResult keep the two in step.
     */
    private ActionButton saveButton;

    private ScrollView settingsScroll;
    private DialogSpinner triggerSpinner = null;
    private DialogSpinner motionSpinner = null;
    private DialogSpinner sensorSpinner = null;
    private DialogSpinner oscSpinner = null;
    private DialogSpinner avdSpinner = null;
    private DialogSpinner tripwireSpinner = null;
    private DialogSpinner peaSpinner = null;
    private DialogSpinner faceSpinner = null;
    private AbsoluteLayout alarmSettingsLayout = null;

    /**
     * Non-null from openConfig until the close animation ends in hideDetailPanel. goBack uses it
     * to decide between closing the panel and leaving the screen.
     */
    private BaseLayout detailPanel;

    private TextView pushLabel;
    private SwitchView pushSwitch;

    private SwitchView noDiscSwitch;
    private SwitchView diskRwErrorSwitch;
    private SwitchView diskFullSwitch;
    private SwitchView illegalAccessSwitch;
    private SwitchView offlineSwitch;
    private SwitchView videoLossSwitch;
    private SwitchView pullOutSwitch;
    private SwitchView faceComparisonSwitch;

    private ArrayList<ConfigEntry> pendingSettings = null;

    private ArrayList<ConfigEntry> cachedSettings = null;

    private ServerClient deviceGroup = null;
    /**
     * Address of the device whose detail panel was opened last. Lookups in pushConfigs match on
     * it, and loadSavedConfig, collectUiState and restoreFromSaved all act on this one entry.
     */
    private String selectedAddress = null;

    private DeviceConfigSource settingsHelper = null;

    // 保存结果返回后是否关闭详情页
    private boolean pendingSave = false;

    /**
     * Guards saveRequestId and pendingSaveIds. These are touched from timeout callbacks and result
     * callbacks as well as from the click handlers, so every read-modify-write on them happens
     * between lock and unlock.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    /**
     * Queue of outstanding request ids. Each request appends one id; isLatestSave pops the newest
     * one and a save timeout removes the oldest one.
     */
    private List<Integer> pendingSaveIds = new ArrayList<Integer>();
    /**
     * Incremented for every save and every push toggle, then wrapped back to 0 on reaching
     * Integer.MAX_VALUE. isLatestSave accepts a reply only when the newest pending id equals this
     * counter.
     */
    private int saveRequestId = 0;
    private BaseLayout pushRowContainer;
    private TextView deviceNotifyLabel;
    private SwitchView deviceNotifySwitch;
    private int arrowSize;
    private BaseLayout pushSwitchGroup;

    private TextView basicAlarmLabel;
    private TextView intelligentLabel;

    // UI线程消息处理
    Handler uiHandler = new MessageHandler(new MessageHandler.MessageCallback() {
        @Override
        public void handleMessage(final Message msg) {
            // Handles messages on the handler's thread. 4102 comes from onDeviceEvent and reloads
            // the list. 8192 comes from the push-toggle timeout and reports a timeout. 4098
            // carries the outcome of a full save in arg1 and is sent by onSendResult or by the
            // save timeout.
            switch (msg.what) {
                case 4102: {
                    refreshListView();
                }
                break;
                case 8192: {
                    showSaveResult(RESULT_TIMEOUT);
                }
                break;
                case 4098: {
                    hideLoading(PushConfigView.this);

                    // arg1 is RESULT_SUCCEED or RESULT_FAILED from onSendResult, or RESULT_TIMEOUT
                    // from the timeout callback in onSaveClicked.
                    int result = msg.arg1;

                    // 保存配置设置
                    if (result == RESULT_SUCCEED) {
                        // collectUiState must run before persistConfigs. It copies the widget
                        // values into the pushConfigs entry, so reversing the two calls would
                        // persist the values from before the edit.
                        collectUiState();
                        persistConfigs();
                        showToast(getContext(), getContext().getString(R.string.Configure_Save_Succeed));
                    } else {
                        deviceNotifySwitch.isChecked();
                        // Inside this branch, any result other than RESULT_FAILED is shown with
                        // the timeout text. That includes RESULT_TIMEOUT and any unexpected code.
                        String tip = result == RESULT_FAILED ? getContext().getString(R.string.Configure_Save_Failed) :
                                getResources().getString(R.string.PushConfigure_Save_Timeout);
                        showToast(getContext(), tip);
                    }
                    // When the save started from the back-navigation prompt, the list is refreshed
                    // and the panel closes whatever the outcome. A save from the Save button
                    // clears pendingSave, so the panel stays open.
                    if (pendingSave) {
                        // 显示列表
                        adapter.setItems(pushConfigs);
                        if (detailPanel != null) {
                            // 隐藏
                            hideDetailPanel();
                        }

                    }
                }
                break;
                default:
                    break;
            }
        }
    });

    /**
     * Receives changes from the two switches built in openConfig and tells them apart by the ids
     * 4100 and 4099 assigned there. Other switches get no listener, so they never reach this code.
     */
    SwitchListener switchListener = new SwitchListener() {
        @Override
        public void onSwitchChanged(SwitchView src, int id, boolean status) {
            // Id 4100 is the push switch and id 4099 is the device-notify switch. Both are set
            // with setId in openConfig.
            switch (src.getId()) {
                case 4100:
                    BurialPointUtil.getInstance().sendStateEventPushSettingSubscription(status);
                    if (status) {
                        LogFacade.info("operation---> Push config DEVICE_PUSH :" + status);
                        // 设备不在线则不显示
                        DevicePushConfig config = null;
                        // There is no break, so if several entries share the address the last one
                        // wins. This matches findConfig.
                        for (DevicePushConfig config1 : pushConfigs) {
                            if (config1.address.equals(selectedAddress)) {
                                config = config1;
                            }
                        }
                        // The settings list is shown only when the push switch is turned on and
                        // the selected device is known and online. If no entry matches, the list
                        // stays hidden.
                        if (config != null && config.online) {
                            settingsScroll.setVisibility(View.VISIBLE);
                        } else {
                            settingsScroll.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        settingsScroll.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4099:
                    LogFacade.info("operation---> Push config DEVICE_NOTIFY:" + status);
                    BurialPointUtil.getInstance().sendStateEventPushSettingDev(status);
                    // The Save button follows the device-notify switch. With notifications off
                    // there is nothing for the detailed settings to save.
                    saveButton.setEnabled(status);
                    if (status) {
                        pushRowContainer.setVisibility(View.VISIBLE);

                        // Turning notifications back on reveals the settings list only if the push
                        // switch was already on. Otherwise only the push row reappears.
                        if (pushSwitch.isChecked()) {
                            settingsScroll.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pushRowContainer.setVisibility(View.INVISIBLE);
                        settingsScroll.setVisibility(View.INVISIBLE);
                        deviceNotifySwitch.setChecked(status);
                    }
                    // The new state is sent to the device right away rather than waiting for Save.
                    // If the send fails or times out, showSaveResult flips the switch and the
                    // dependent rows back.
                    applyPushState(status);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only stores the context and arms the one-time battery check. No views exist until
     * buildLayout (via reload) runs.
     */
    public PushConfigView(Context context, MainViewActivity activity) {
        super(context, activity);
        this.context = context;
        needBatteryCheck = true;
    }

    public void buildLayout() {
        // getLayoutParams must already be set by the caller. If it returns null, this line throws
        // before any view is built.
        panelWidth = getLayoutParams().width;
        panelHeight = getLayoutParams().height;

        // Design sizes are scaled against a 640 x 1136 reference, heights by screenHeight and
        // margins by screenWidth. Multiplying before the integer division keeps precision. For
        // example, a design value of 88 on a 1920-pixel-tall screen gives 88 * 1920 / 1136 = 148,
        // truncated from 148.7.
        buttonSize = Dimens.titleButtonSize * AppConfig.screenHeight / 1136;
        headerHeight = Dimens.titleBarHeight * AppConfig.screenHeight / 1136;
        padding = Dimens.margin * AppConfig.screenWidth / 640;

        iconSize = Dimens.statusIconSize * AppConfig.screenHeight / 1136;
        switchHeight = Dimens.switchHeight * AppConfig.screenHeight / 1136;
        switchWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;

        arrowSize = Dimens.arrowSize * AppConfig.screenHeight / 1136;
        rowHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;

        // 根布局
        rootLayout = new AbsoluteLayout(context);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        // 阻止传递触控事件
        rootLayout.setOnTouchListener(touchListener);
        addView(rootLayout, new AbsoluteLayout.LayoutParams(
                AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));

        // 1 设置列表
        ScrollView scroll = new ScrollView(getContext());
        // The scroll area starts below the title bar and takes the rest of the screen height, so
        // the header stays fixed while the list scrolls.
        scroll.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - headerHeight, 0, headerHeight));
        rootLayout.addView(scroll);

        // 设备列表布局
        listLayout = new AbsoluteLayout(context);
        listLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        // 阻止传递触控事件
        listLayout.setOnTouchListener(touchListener);
        // listLayout holds both the empty-state hint and, later, the ListView created in
        // refreshListView. Because the ListView is added after the hint, it draws on top of it.
        scroll.addView(listLayout, new AbsoluteLayout.LayoutParams(
                AppConfig.screenWidth, AppConfig.screenHeight - headerHeight, 0, 0));

        // 无配置时提示
        TextView emptyHint = addTextView(context, listLayout, getResources().getString(R.string.Push_Configure_No_Config_Device), AppConfig.screenWidth, headerHeight, 0, padding * 2, 1);
        emptyHint.setTextSize(AppConfig.textSizeBody);
        emptyHint.setTextColor(getResources().getColor(R.color.common_text_right));
        emptyHint.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // 3 标题栏
        this.emptyHint = addTextView(context, rootLayout, getResources().getString(R.string.Help_Sence_PushCfg), AppConfig.screenWidth, headerHeight, 0, 0, 1);
        // The title bar is a full-width text view at the top of rootLayout, drawn over the area
        // the scroll view leaves free.
        this.emptyHint.setTextSize(AppConfig.textSizeTitle);
        this.emptyHint.setTextColor(getResources().getColor(R.color.common_title_text));
        this.emptyHint.setGravity(Gravity.CENTER);
        this.emptyHint.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));

        // 4 返回按钮
        // 监听事件
        ButtonClickListener listener = new ButtonClickListener() {
            @Override
            public void onSelectionChanged(View view, boolean Selected) {
                goBack();
            }
        };
        // The back button in the header corner calls goBack. That method also serves the system
        // back key and the back button on the detail panel.
        addActionButton(getContext(), rootLayout, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false,
                listener, buttonSize + padding * 2, buttonSize, headerHeight, buttonSize, 0, 0);

    }

    // 检查是否修改
    public boolean hasUnsavedChanges() {
        // Compares the stored entry for selectedAddress with the current widget values. It needs
        // openConfig to have created the widgets. It returns false when pushConfigs or
        // selectedAddress is null or when no entry matches. Because of the || chains, once a
        // difference is found the later widget reads are skipped.
        boolean modified = false;

        if (pushConfigs != null && selectedAddress != null) {
            // 查找对应的配置
            DevicePushConfig config = null;
            for (DevicePushConfig config1 : pushConfigs) {
                if (config1.address.equals(selectedAddress)) {
                    config = config1;
                }
            }
            if (config == null) {
                return false;
            }
            // 是否修改
            modified = modified || (config.pushEnabled != pushSwitch.isChecked());

            // 触发设置
            modified = modified || (config.pushTrigger != triggerSpinner.getSelectedValue());

            // 基础设置
            modified = modified || (config.noDiskEnabled != noDiscSwitch.isChecked());
            // Each basic alarm flag is compared directly with its switch. videoLossSwitch is the
            // only one that may be absent, because openConfig creates it only for devices that
            // support video loss.
            modified = modified || (config.diskRWErrorEnabled != diskRwErrorSwitch.isChecked());
            modified = modified || (config.diskFullEnabled != diskFullSwitch.isChecked());
            modified = modified || (config.illegalAccessEnabled != illegalAccessSwitch.isChecked());
            modified = modified || (config.frontEndOfflineEnabled != offlineSwitch.isChecked());
            if (videoLossSwitch != null) {
                modified = modified || (config.videoLossEnabled != videoLossSwitch.isChecked());
            }
            modified = modified || (config.hddPullOutEnabled != pullOutSwitch.isChecked());

            // 报警设置
            do {
                // 基础
                ArrayList<ConfigEntry> items = motionSpinner.getItems();
                // Entry lists are compared index by index, and only their enabled flags, up to the
                // shorter of the two lengths. For example, 3 stored motion entries against 2
                // spinner items compares indices 0 and 1 only. A length difference alone does not
                // count as a change.
                for (int i = 0; i < config.motionEntries.size() && items.size() > i; i++) {
                    ConfigEntry alarm = config.motionEntries.get(i);
                    ConfigEntry configSet486Item = items.get(i);
                    if (alarm.enabled != configSet486Item.enabled) {
                        modified = true;
                        break;
                    }
                }

                items = sensorSpinner.getItems();
                for (int i = 0; i < config.sensorEntries.size() && items.size() > i; i++) {
                    ConfigEntry alarm = config.sensorEntries.get(i);
                    ConfigEntry configSet486Item = items.get(i);
                    if (alarm.enabled != configSet486Item.enabled) {
                        modified = true;
                        break;
                    }
                }

                // 智能
                items = oscSpinner.getItems();
                for (int i = 0; i < config.oscEntries.size() && items.size() > i; i++) {
                    ConfigEntry alarm = config.oscEntries.get(i);
                    ConfigEntry configSet486Item = items.get(i);
                    if (alarm.enabled != configSet486Item.enabled) {
                        modified = true;
                        break;
                    }
                }

                items = avdSpinner.getItems();
                for (int i = 0; i < config.avdEntries.size() && items.size() > i; i++) {
                    ConfigEntry alarm = config.avdEntries.get(i);
                    ConfigEntry configSet486Item = items.get(i);
                    if (alarm.enabled != configSet486Item.enabled) {
                        modified = true;
                        break;
                    }
                }

                items = tripwireSpinner.getItems();
                for (int i = 0; i < config.tripwireEntries.size() && items.size() > i; i++) {
                    ConfigEntry alarm = config.tripwireEntries.get(i);
                    ConfigEntry configSet486Item = items.get(i);
                    if (alarm.enabled != configSet486Item.enabled) {
                        modified = true;
                        break;
                    }
                }

                items = peaSpinner.getItems();
                for (int i = 0; i < config.peaEntries.size() && items.size() > i; i++) {
                    ConfigEntry alarm = config.peaEntries.get(i);
                    ConfigEntry configSet486Item = items.get(i);
                    if (alarm.enabled != configSet486Item.enabled) {
                        modified = true;
                        break;
                    }
                }

                items = faceSpinner.getItems();
                for (int i = 0; i < config.vfdEntries.size() && items.size() > i; i++) {
                    ConfigEntry alarm = config.vfdEntries.get(i);
                    ConfigEntry configSet486Item = items.get(i);
                    if (alarm.enabled != configSet486Item.enabled) {
                        modified = true;
                        break;
                    }
                }
                // The do { } while (false) block runs exactly once. The break statements inside it
                // leave only the inner for loops, so every group is always examined.
                modified = modified || (config.faceMatchEnabled != faceComparisonSwitch.isChecked());
            } while (false);
        }
        return modified;
    }

    /**
     * Shows the loading overlay, registers a request id and starts the 30 s timeout before
     * anything is sent. If the device-notify switch differs from the stored status, it updates
     * only that status and the list. Otherwise it copies every widget value into the selected
     * entry and passes the list to mainActivity through notifyConfigUpdated.
     */
    public void onSaveClicked() {
        LogFacade.info("operation---> Click save");
        hideLoading(this);
        showLoading(getContext(), this, panelWidth, panelHeight, 0, 0);
        // Id registration happens under stateLock because result and timeout callbacks read the
        // same queue. The wrap check keeps the counter from overflowing: 2147483646 + 1 reaches
        // Integer.MAX_VALUE and is reset to 0.
        stateLock.lock();
        saveRequestId++;
        if (saveRequestId >= Integer.MAX_VALUE) {
            saveRequestId = 0;
        }
        pendingSaveIds.add(saveRequestId);
        stateLock.unlock();
        // 30秒超时
        CheckTimeoutManager.INSTANCE.startCheckTimeOut(TimeOut4j, new CheckTimeoutManager.TimeoutCallback() {
            // On timeout the oldest pending id is dropped and a 4098 message with RESULT_TIMEOUT
            // is posted directly, without going through isLatestSave. The handler then hides the
            // loading overlay and shows the timeout toast.
            @Override
            public void onTimeout() {
                stateLock.lock();
                if (pendingSaveIds.size() > 0) {
                    pendingSaveIds.remove(0);
                }
                stateLock.unlock();
                Message msg = uiHandler.obtainMessage();
                msg.what = 4098;
                msg.arg1 = RESULT_TIMEOUT;
                uiHandler.sendMessage(msg);
            }
        });
        DevicePushConfig config = null;
        // ArrayList.clone is shallow, so the clone holds the same DevicePushConfig objects. The
        // edits below therefore also change the entry inside pushConfigs.
        ArrayList<DevicePushConfig> clone = (ArrayList<DevicePushConfig>) pushConfigs.clone();
        int index = 0;
        // The loop stops at the first matching address and keeps its index, which is later used to
        // write the entry back into the clone.
        for (index = 0; index < clone.size(); index++) {
            DevicePushConfig devicePushConfig = clone.get(index);
            if (devicePushConfig.address.equals(selectedAddress)) {
                config = devicePushConfig;
                break;
            }
        }
        // If no entry matches, nothing is sent. The loading overlay and the running timer are
        // cleared only when the timeout message reaches the handler.
        if (config == null) {
            return;
        }

        // Compares the stored status (YES or not) with the device-notify switch. When they differ,
        // only the status is written and the list row is refreshed.
        if (config.status.equals(StatusFlag.FlagValues.YES) != deviceNotifySwitch.isChecked()) {
            config.status = deviceNotifySwitch.isChecked() ? StatusFlag.FlagValues.YES : StatusFlag.FlagValues.NO;
            adapter.setItems(pushConfigs);
        } else {

            // From here to the end of the else branch the widget values are copied into the shared
            // entry. collectUiState repeats the same steps after a successful reply.
            config.pushEnabled = pushSwitch.isChecked();

            // 触发设置
            config.pushTrigger = triggerSpinner.getSelectedValue();

            // 报警设置
            ArrayList<ConfigEntry> items = null;
            // 基础
            items = motionSpinner.getItems();
            // The motion and sensor loops are bounded only by the stored list, so the spinner must
            // hold at least as many items. A shorter item list would throw
            // IndexOutOfBoundsException. The intelligent-alarm loops below also check
            // items.size().
            for (int i = 0; i < config.motionEntries.size(); i++) {
                ConfigEntry alarm = config.motionEntries.get(i);
                ConfigEntry configSet486Item = items.get(i);
                // Copying settings, title and enabled field by field keeps the stored ConfigEntry
                // objects in place, so other code holding references to them sees the new values.
                alarm.settings = configSet486Item.settings;
                alarm.title = configSet486Item.title;
                alarm.enabled = configSet486Item.enabled;
            }

            items = sensorSpinner.getItems();
            for (int i = 0; i < config.sensorEntries.size(); i++) {
                ConfigEntry alarm = config.sensorEntries.get(i);
                ConfigEntry configSet486Item = items.get(i);
                alarm.settings = configSet486Item.settings;
                alarm.title = configSet486Item.title;
                alarm.enabled = configSet486Item.enabled;
            }

            // 智能
            items = oscSpinner.getItems();
            for (int i = 0; i < config.oscEntries.size() && i < items.size(); i++) {
                ConfigEntry alarm = config.oscEntries.get(i);
                ConfigEntry configSet486Item = items.get(i);
                alarm.settings = configSet486Item.settings;
                alarm.title = configSet486Item.title;
                alarm.enabled = configSet486Item.enabled;
            }

            items = avdSpinner.getItems();
            for (int i = 0; i < config.avdEntries.size() && i < items.size(); i++) {
                ConfigEntry alarm = config.avdEntries.get(i);
                ConfigEntry configSet486Item = items.get(i);
                alarm.settings = configSet486Item.settings;
                alarm.title = configSet486Item.title;
                alarm.enabled = configSet486Item.enabled;
            }

            items = tripwireSpinner.getItems();
            for (int i = 0; i < config.tripwireEntries.size() && i < items.size(); i++) {
                ConfigEntry alarm = config.tripwireEntries.get(i);
                ConfigEntry configSet486Item = items.get(i);
                alarm.settings = configSet486Item.settings;
                alarm.title = configSet486Item.title;
                alarm.enabled = configSet486Item.enabled;
            }

            items = peaSpinner.getItems();
            for (int i = 0; i < config.peaEntries.size() && i < items.size(); i++) {
                ConfigEntry alarm = config.peaEntries.get(i);
                ConfigEntry configSet486Item = items.get(i);
                alarm.settings = configSet486Item.settings;
                alarm.title = configSet486Item.title;
                alarm.enabled = configSet486Item.enabled;
            }

            items = faceSpinner.getItems();
            for (int i = 0; i < config.vfdEntries.size() && i < items.size(); i++) {
                ConfigEntry alarm = config.vfdEntries.get(i);
                ConfigEntry configSet486Item = items.get(i);
                alarm.settings = configSet486Item.settings;
                alarm.title = configSet486Item.title;
                alarm.enabled = configSet486Item.enabled;
            }

            // 基础
            config.noDiskEnabled = noDiscSwitch.isChecked();
            config.diskRWErrorEnabled = diskRwErrorSwitch.isChecked();
            config.diskFullEnabled = diskFullSwitch.isChecked();
            config.illegalAccessEnabled = illegalAccessSwitch.isChecked();
            config.frontEndOfflineEnabled = offlineSwitch.isChecked();
            if (videoLossSwitch != null) {
                config.videoLossEnabled = videoLossSwitch.isChecked();
            }
            config.hddPullOutEnabled = pullOutSwitch.isChecked();

            //人脸对比
            config.faceMatchEnabled = faceComparisonSwitch.isChecked();
            // The clone goes to mainActivity together with the device address and serial number.
            // The reply is expected to arrive later through onSendResult.
            clone.set(index, config);
            notifyConfigUpdated(clone, selectedAddress, config.serialNumber);
        }

    }

    /**
     * Forwards the edited list to the activity. When mainActivity is null the update is dropped
     * without any error.
     */
    public void notifyConfigUpdated(ArrayList<DevicePushConfig> configs, String address, String serverCode) {
        if (mainActivity != null) {
            mainActivity.onConfigUpdated(configs, address, serverCode);
        }
    }

    /**
     * Animates rootLayout back in and the detail panel out. Clicks are blocked while the animation
     * runs. Removal is posted to uiHandler from onAnimationEnd, so the panel is removed outside
     * the animation callback. detailPanel becomes null and the list is reloaded.
     */
    private void hideDetailPanel() {
        rootLayout.clearAnimation();
        detailPanel.clearAnimation();
        rootLayout.startAnimation(inAnimation);
        detailPanel.startAnimation(popAnimation);

        // Blocking clicks at animation start makes goBack return early, so a second back press
        // cannot start another transition halfway through.
        popAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainActivity.allowClick = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(detailPanel);
                        detailPanel = null;
                        mainActivity.allowClick = true;
                        refreshListView();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Handles two levels of back navigation. While the detail panel is visible, back either
     * prompts to save (tag 4097) or restores the saved values and closes the panel. Otherwise the
     * whole view slides out and mainActivity switches screens. Nothing happens while allowClick is
     * false.
     */
    public void goBack() {
        // 正在切换
        if (!mainActivity.allowClick) {
            return;
        }
        // 在配置界面中，则返回
        if (detailPanel != null && detailPanel.getVisibility() == View.VISIBLE) {

            //设置状态
            pendingSave = true;
            // 是否修改
            if (hasUnsavedChanges()) {
                // Choosing save in the prompt calls onDialogConfirm, which saves; cancelling calls
                // onDialogCancel, which closes without saving. pendingSave was set just before
                // this call so that a save started here also closes the panel once its result
                // arrives.
                messageDialog.showPromptIcon(getResources().getString(R.string.UIPushConfigureView_Save_Warning),
                        4097, -1);
            } else {
                // 恢复为保存的配置
                restoreFromSaved();
                // With no differences, the entry is still reset from savedPushConfigs before the
                // panel closes, which undoes any in-place change that did not go through a save.
                hideDetailPanel();
            }
            return;
        }

        // Leaving the screen waits for the slide-out animation and then calls
        // mainActivity.switchView("", 2) on uiHandler. allowClick stays false until that call has
        // been made.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainActivity.allowClick = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mainActivity != null) {
                            mainActivity.switchView("", 2);
                            mainActivity.allowClick = true;
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    // 按下系统返回键
    @Override
    public void onBackPressed() {
        // While isBusy reports true the back key is ignored, so navigation cannot start during an
        // operation in progress.
        if (isBusy()) return;
        goBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog spinners' popups so they do not stay on screen after the view is
        // paused.
        dismissSpinners();
    }

    // 处理设置保存提示
    @Override
    public void onDialogConfirm(int tag) {
        // 4097 is the save prompt shown by goBack. 4101 is the battery-optimisation prompt shown
        // by checkBatteryOptimization.
        switch (tag) {
            case 4097:
                onSaveClicked();
                break;
            case 4101:
                BatteryUtil.openSettings(mainActivity);
                break;
            default:
                break;
        }
    }

    // 处理设置保存取消
    @Override
    public void onDialogCancel(int tag) {
        // Cancelling the save prompt drops the edits. They only ever lived in the widgets and in
        // the spinner item lists from cloneSettings, so resetting the adapter from pushConfigs and
        // closing the panel discards them.
        super.onDialogCancel(tag);
        switch (tag) {
            case 4097:
                adapter.setItems(pushConfigs);
                if (detailPanel != null) {
                    hideDetailPanel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters. buildLayout creates listLayout, which refreshListView needs, and
     * refreshListView loads pushConfigs, which requestStatusRefresh walks.
     */
    public void reload() {
        buildLayout();

        // 列表
        refreshListView();

        requestStatusRefresh();
    }

    // 更新设备状态
    public void requestStatusRefresh() {
        // Online entries that have a config object are refreshed through it directly. Every other
        // entry is requested in one batch by serial number. For example, with A online and
        // configured, B offline and C online without a config, A.refresh() is called and [B, C]
        // are sent. Null entries are skipped, and nothing is sent when the batch is empty.
        ArrayList<String> serverCodes = new ArrayList<String>();
        for (DevicePushConfig config : pushConfigs) {
            if (config == null) {
                continue;
            }
            if (config.online && config.config != null) {
                config.config.refresh();
                continue;
            }
            serverCodes.add(config.serialNumber);
        }
        if (serverCodes.size() > 0) {
            if (mainActivity != null) {
                mainActivity.requestDeviceStatus(serverCodes);
            }
        }
    }

    /**
     * Each call reloads both lists from mainActivity. The ListView and adapter are created on the
     * first call only; later calls just hand the new list to the adapter, whose own copy otherwise
     * stays stale.
     */
    public void refreshListView() {
        pushConfigs = mainActivity.loadPushConfigs();
        savedPushConfigs = mainActivity.loadSavedConfigs();

        // 列表
        if (configListView == null) {
            configListView = new ListView(context);
            // The list fills the scroll area below the header, with a gap of half the padding at
            // the top and at the bottom.
            configListView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - headerHeight - padding, 0, padding / 2));
            configListView.setCacheColorHint(0);
            configListView.setDivider(null);
            configListView.setSelector(R.drawable.info_listview_shape);
            listLayout.addView(configListView);

            adapter = new ConfigListAdapter(context, pushConfigs);
            configListView.setAdapter(adapter);
        } else {
            adapter.setItems(pushConfigs);
        }

    }

    public void loadSavedConfig() {
        // 读取保存的配置
        if (mainActivity != null) {
            // This method uses loadCachedConfigs rather than the loadSavedConfigs source read in
            // refreshListView, and overwrites savedPushConfigs with the result.
            savedPushConfigs = mainActivity.loadCachedConfigs();
        }
        // Nothing is overwritten unless both lists and a selected address exist and an entry with
        // that address is found in pushConfigs.
        if (savedPushConfigs == null || pushConfigs == null || selectedAddress == null) {
            return;
        }
        // 查找对应的配置
        DevicePushConfig config = null;
        for (DevicePushConfig config1 : pushConfigs) {
            if (config1.address.equals(selectedAddress)) {
                config = config1;
            }
        }
        if (config == null) {
            return;
        }
        // Only the first cached snapshot with the same address is applied; the break at the end
        // stops the search.
        for (int i = 0; i < savedPushConfigs.size(); i++) {
            DevicePushConfig configSet486Entity = savedPushConfigs.get(i);
            if (configSet486Entity.address.equals(config.address)) {
                config.pushEnabled = configSet486Entity.pushEnabled;

                // 触发设置
                config.pushTrigger = configSet486Entity.pushTrigger;

                // 报警设置
                ArrayList<ConfigEntry> items = null;
                // 基础
                items = configSet486Entity.motionEntries;
                // Entries are copied by position. Any stored entry beyond the end of the cached
                // list is switched on. For example, 4 current motion entries against 2 cached ones
                // copies indices 0 and 1 and sets 2 and 3 to enabled.
                for (int j = 0; j < config.motionEntries.size(); j++) {
                    ConfigEntry alarm = config.motionEntries.get(j);
                    if (items.size() > j) {
                        ConfigEntry configSet486Item = items.get(j);
                        alarm.settings = configSet486Item.settings;
                        alarm.title = configSet486Item.title;
                        alarm.enabled = configSet486Item.enabled;
                    } else {
                        alarm.enabled = true;
                    }
                }
                items = configSet486Entity.sensorEntries;
                for (int j = 0; j < config.sensorEntries.size(); j++) {
                    ConfigEntry alarm = config.sensorEntries.get(j);
                    if (items.size() > j) {
                        ConfigEntry configSet486Item = items.get(j);
                        alarm.settings = configSet486Item.settings;
                        alarm.title = configSet486Item.title;
                        alarm.enabled = configSet486Item.enabled;
                    } else {
                        alarm.enabled = true;
                    }
                }
                // 智能
                items = configSet486Entity.oscEntries;
                for (int j = 0; j < config.oscEntries.size(); j++) {
                    ConfigEntry alarm = config.oscEntries.get(j);
                    if (items.size() > j) {
                        ConfigEntry configSet486Item = items.get(j);
                        alarm.settings = configSet486Item.settings;
                        alarm.title = configSet486Item.title;
                        alarm.enabled = configSet486Item.enabled;
                    } else {
                        alarm.enabled = true;
                    }
                }
                items = configSet486Entity.avdEntries;
                for (int j = 0; j < config.avdEntries.size(); j++) {
                    ConfigEntry alarm = config.avdEntries.get(j);
                    if (items.size() > j) {
                        ConfigEntry configSet486Item = items.get(j);
                        alarm.settings = configSet486Item.settings;
                        alarm.title = configSet486Item.title;
                        alarm.enabled = configSet486Item.enabled;
                    } else {
                        alarm.enabled = true;
                    }
                }
                items = configSet486Entity.tripwireEntries;
                for (int j = 0; j < config.tripwireEntries.size(); j++) {
                    ConfigEntry alarm = config.tripwireEntries.get(j);
                    if (items.size() > j) {
                        ConfigEntry configSet486Item = items.get(j);
                        alarm.settings = configSet486Item.settings;
                        alarm.title = configSet486Item.title;
                        alarm.enabled = configSet486Item.enabled;
                    } else {
                        alarm.enabled = true;
                    }
                }
                items = configSet486Entity.peaEntries;
                for (int j = 0; j < config.peaEntries.size(); j++) {
                    ConfigEntry alarm = config.peaEntries.get(j);
                    if (items.size() > j) {
                        ConfigEntry configSet486Item = items.get(j);
                        alarm.settings = configSet486Item.settings;
                        alarm.title = configSet486Item.title;
                        alarm.enabled = configSet486Item.enabled;
                    } else {
                        alarm.enabled = true;
                    }
                }
                items = configSet486Entity.vfdEntries;
                for (int j = 0; j < config.vfdEntries.size(); j++) {
                    ConfigEntry alarm = config.vfdEntries.get(j);
                    if (items.size() > j) {
                        ConfigEntry configSet486Item = items.get(j);
                        alarm.settings = configSet486Item.settings;
                        alarm.title = configSet486Item.title;
                        alarm.enabled = configSet486Item.enabled;
                    } else {
                        alarm.enabled = true;
                    }
                }
                // 基础
                config.noDiskEnabled = configSet486Entity.noDiskEnabled;
                config.diskRWErrorEnabled = configSet486Entity.diskRWErrorEnabled;
                config.diskFullEnabled = configSet486Entity.diskFullEnabled;
                config.illegalAccessEnabled = configSet486Entity.illegalAccessEnabled;
                config.frontEndOfflineEnabled = configSet486Entity.frontEndOfflineEnabled;
                config.videoLossEnabled = configSet486Entity.videoLossEnabled;
                config.hddPullOutEnabled = configSet486Entity.hddPullOutEnabled;
                //人脸对比
                config.faceMatchEnabled = configSet486Entity.faceMatchEnabled;
                // Stops after the first matching cached snapshot, so later duplicates with the
                // same address are ignored.
                break;
            }
        }
    }

    /**
     * Builds the detail panel for one device. A missing config is not checked, so an unknown
     * address throws a NullPointerException at config.name.
     */
    public void openConfig(String address) {
        // Returns without building anything when the list has not been loaded. Otherwise
        // selectedAddress is set before the matching entry is searched for, so later saves and
        // restores target this device.
        if (pushConfigs == null) {
            return;
        }
        selectedAddress = address;
        final int rWidth = AppConfig.screenWidth;
        int itemHeight = rowHeight;
        // 查找对应的配置
        DevicePushConfig config = null;
        // There is no break, so if several entries share the address the last one wins.
        for (DevicePushConfig config1 : pushConfigs) {
            if (config1.address.equals(address)) {
                config = config1;
            }
        }
        // The panel covers the whole screen and its touch listener returns true, so taps never
        // reach the device list underneath.
        detailPanel = addLayout(context, this, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
        detailPanel.setBackgroundColor(getResources().getColor(R.color.common_background));
        detailPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // UI
        pushView(rootLayout, detailPanel);

        // An empty full-width label draws the title bar background. The device-name label on top
        // of it is inset by headerHeight on each side so it does not overlap the corner buttons.
        final TextView titleLabel = addTextView(context, detailPanel, "", getResources().getColor(R.color.common_title_text), AppConfig.textSizeTitle, Gravity.CENTER, AppConfig.screenWidth, headerHeight, 0, 0, 1);
        titleLabel.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));

        // 标题栏
        TextView labelTitle = addTextView(context, detailPanel, config.name,
                getResources().getColor(R.color.common_title_text),
                AppConfig.textSizeTitle, Gravity.CENTER,
                AppConfig.screenWidth - headerHeight * 2, headerHeight,
                headerHeight, 0, 1);
        // A long device name stays on one line and ends with an ellipsis rather than wrapping into
        // the content below.
        labelTitle.setSingleLine();
        labelTitle.setEllipsize(TextUtils.TruncateAt.END);

        // 返回按钮
        ButtonClickListener back = new ButtonClickListener() {
            @Override
            public void onSelectionChanged(View view, boolean Selected) {
                goBack();
            }
        };
        addActionButton(getContext(), detailPanel,
                R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false, back, buttonSize + padding * 2, buttonSize, headerHeight, buttonSize, 0, 0);


        // 保存按钮
        ButtonClickListener saveConfig = new ButtonClickListener() {
            @Override
            public void onSelectionChanged(View view, boolean selected) {
                pendingSave = false;
                onSaveClicked();
            }
        };

        // The Save button sits flush with the right edge: x = screenWidth - (buttonSize + padding
        // * 2). Its third drawable is the disabled look used while device notifications are off.
        saveButton = addActionButton(getContext(), detailPanel, R.drawable.configure_save, R.drawable.configure_save_click, R.drawable.configure_save_disable, false,
                saveConfig, buttonSize + padding * 2, buttonSize, headerHeight, buttonSize, AppConfig.screenWidth - (buttonSize + padding * 2), 0);
        // yOffset is a running vertical cursor for rows added to the panel. For example, with
        // headerHeight 100 and padding 20 the notify row starts at 110 and the push row at 110 +
        // rowHeight + 10.
        int yOffset = headerHeight + padding / 2;


        pushSwitchGroup = addLayout(context, detailPanel, rWidth, rowHeight, 0, yOffset);
        pushSwitchGroup.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        deviceNotifyLabel = addTextView(context, pushSwitchGroup,
                getResources().getString(R.string.PushConfig_DeviceNotify),
                getResources().getColor(R.color.common_text),
                AppConfig.textSizeBody, Gravity.LEFT | Gravity.CENTER_VERTICAL, rWidth - padding * 3 - switchWidth, rowHeight,
                padding, 0, 1);
        deviceNotifySwitch = addSwitch(context, pushSwitchGroup, "", true, 1,
                switchWidth, switchHeight,
                rWidth - switchWidth - padding, (rowHeight - switchHeight) / 2, 1);
        deviceNotifySwitch.setSwitchListener(switchListener);
        // These ids are the keys switchListener dispatches on, so changing them means changing
        // that switch statement as well.
        deviceNotifySwitch.setId(4099);
        deviceNotifySwitch.setTag(config.status);
        deviceNotifySwitch.setEnabled(config.online);
        // Only YES and NO set the switch and the Save button explicitly. Any other status, such as
        // UNKNOWN, leaves both as addSwitch and addActionButton created them.
        if (config.status.equals(StatusFlag.FlagValues.YES)) {
            deviceNotifySwitch.setChecked(true);
            saveButton.setEnabled(true);
        } else if (config.status.equals(StatusFlag.FlagValues.NO)) {
            deviceNotifySwitch.setChecked(false);
            saveButton.setEnabled(false);
        }
        // A device found in the device manager with pushDevice false gets its notify switch locked
        // with setEnabled2(false), and its alarm settings are hidden further below.
        DeviceInfo device = AppConfig.deviceManager.findDevice(config.address, true);
        if (device != null && !device.pushDevice) {
            deviceNotifySwitch.setEnabled2(false);
        }

        // The push row sits half a padding below the notify row. The settings scroll area then
        // starts directly under it, with no gap.
        yOffset += rowHeight + (padding / 2);
        pushRowContainer = addLayout(context, detailPanel, rWidth, rowHeight, 0, yOffset);
        pushRowContainer.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        // 推送标签
        pushLabel = addTextView(context, pushRowContainer, getResources().getString(R.string.PushConfig_Push),
                getResources().getColor(R.color.common_text), AppConfig.textSizeBody, Gravity.LEFT | Gravity.CENTER_VERTICAL, rWidth - padding * 3 - switchWidth, rowHeight,
                padding, 0, 1);

        // 开启推送开关
        pushSwitch = addSwitch(context, pushRowContainer, "", true, 1, switchWidth, switchHeight,
                rWidth - switchWidth - padding, (rowHeight - switchHeight) / 2, 1);
        pushSwitch.setChecked(config.pushEnabled);
        pushSwitch.setSwitchListener(switchListener);
        pushSwitch.setId(4100);

        yOffset += rowHeight;

        // 设置列表
        settingsScroll = new ScrollView(getContext());
        // The settings area runs from the current cursor to the bottom of the screen.
        settingsScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - yOffset, 0, yOffset));
        detailPanel.addView(settingsScroll);

        // The settings list is hidden when push is off or when the device is offline. Either
        // condition alone is enough.
        if (!pushSwitch.isChecked()) {
            settingsScroll.setVisibility(View.INVISIBLE);
        }
        if (!config.online) {
            settingsScroll.setVisibility(View.INVISIBLE);
        }

        AbsoluteLayout settingsPanel = new AbsoluteLayout(context);
        settingsPanel.setBackgroundColor(getResources().getColor(R.color.common_background));
        // 阻止传递触控事件
        settingsPanel.setOnTouchListener(touchListener);
        settingsScroll.addView(settingsPanel, new AbsoluteLayout.LayoutParams(
                AppConfig.screenWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));

        // The trigger spinner offers two fixed choices with priorities 0 and 1. selectByValue then
        // picks the one matching the stored pushTrigger.
        ArrayList<ConfigEntry> items = new ArrayList<ConfigEntry>();

        ConfigEntry i1 = new ConfigEntry();
        i1.priority = 0;
        i1.title = getResources().getString(R.string.LiveView_Title);
        items.add(i1);

        ConfigEntry i2 = new ConfigEntry();
        i2.priority = 1;
        i2.title = getResources().getString(R.string.Playback_Remote);
        items.add(i2);

        // 触发设置
        yOffset = padding / 2;
        // From here on, yOffset is measured inside settingsPanel, starting half a padding from its
        // top.
        triggerSpinner = addDialogSpinner(getContext(), settingsPanel, rWidth, rowHeight, 0, yOffset, 2,
                getResources().getString(R.string.UIPushConfigureView_Push_Trigger), switchWidth * 2, false, 0);
        triggerSpinner.setValues(items);
        triggerSpinner.selectByValue(config.pushTrigger);
        yOffset += rowHeight;
        // 背景
        alarmSettingsLayout = addLayout(context, settingsPanel, rWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, yOffset);
        alarmSettingsLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

        if (device != null && !device.pushDevice) {
            alarmSettingsLayout.setVisibility(View.INVISIBLE);
        }

        intelligentLabel = addTextView(context, alarmSettingsLayout, getResources().getString(R.string.PushConfigure_Message_INTELLIGENT),
                getResources().getColor(R.color.common_text_right), AppConfig.textSizeCaption, Gravity.LEFT | Gravity.CENTER_VERTICAL, rWidth,
                AppConfig.screenHeight * 50 / 1136, 0, 0, 1);
        intelligentLabel.setPadding(padding, -1, -1, -1);
        intelligentLabel.setBackgroundColor(getResources().getColor(R.color.common_background));
        // Inside alarmSettingsLayout the cursor starts again below the caption, whose height is
        // screenHeight * 50 / 1136 (50 on the 1136 reference).
        yOffset = AppConfig.screenHeight * 50 / 1136;

        // 智能: AVD
        ArrayList<ConfigEntry> avdItems = cloneSettings(config.avdEntries);
        // The alarm-group spinners are multiple-choice. Each is filled from cloneSettings, so
        // ticking items changes the spinner's list, and nothing reaches the stored entry until
        // collectUiState or onSaveClicked copies it back. updateCheckAllState refreshes the
        // spinner's select-all state after its values are set.
        avdSpinner = addDialogSpinner(getContext(), alarmSettingsLayout, rWidth, rowHeight, 0, yOffset, 4,
                getResources().getString(R.string.PushConfigure_Message_AVD), switchWidth * 3, false, 0);
        avdSpinner.setMultipleChoice(true);
        avdSpinner.setValues(avdItems);
        avdSpinner.updateCheckAllState();

        // A one-pixel divider is drawn at y = yOffset + rowHeight - 1, the bottom edge of the row
        // just added. It is indented by padding on both sides.
        addTextView(context, alarmSettingsLayout, "", rWidth - padding * 2, 1, padding, yOffset + rowHeight - 1, 1)
                .setBackgroundColor(getResources().getColor(R.color.common_line));
        yOffset += rowHeight;

        // OSC
        ArrayList<ConfigEntry> oscItems = cloneSettings(config.oscEntries);
        oscSpinner = addDialogSpinner(getContext(), alarmSettingsLayout, rWidth, rowHeight, 0, yOffset, 4,
                getResources().getString(R.string.PushConfigure_Message_OSC), switchWidth * 3, false, 0);
        oscSpinner.setMultipleChoice(true);
        oscSpinner.setValues(oscItems);
        oscSpinner.updateCheckAllState();

        addTextView(context, alarmSettingsLayout, "", rWidth - padding * 2, 1, padding, yOffset + rowHeight - 1, 1)
                .setBackgroundColor(getResources().getColor(R.color.common_line));
        yOffset += rowHeight;

        // PEA
        ArrayList<ConfigEntry> peaItems = cloneSettings(config.peaEntries);
        peaSpinner = addDialogSpinner(getContext(), alarmSettingsLayout, rWidth, rowHeight, 0, yOffset, 4,
                getResources().getString(R.string.PushConfigure_Message_PEA), switchWidth * 3, false, 0);
        peaSpinner.setMultipleChoice(true);
        peaSpinner.setValues(peaItems);
        peaSpinner.updateCheckAllState();

        addTextView(context, alarmSettingsLayout, "", rWidth - padding * 2, 1, padding, yOffset + rowHeight - 1, 1)
                .setBackgroundColor(getResources().getColor(R.color.common_line));
        yOffset += rowHeight;

        // TRIPWIRE
        ArrayList<ConfigEntry> tripwireItems = cloneSettings(config.tripwireEntries);
        tripwireSpinner = addDialogSpinner(getContext(), alarmSettingsLayout, rWidth, rowHeight, 0, yOffset, 4,
                getResources().getString(R.string.PushConfigure_Message_TRIPWIRE), switchWidth * 3, false, 0);
        tripwireSpinner.setMultipleChoice(true);
        tripwireSpinner.setValues(tripwireItems);
        tripwireSpinner.updateCheckAllState();

        addTextView(context, alarmSettingsLayout, "", rWidth - padding * 2, 1, padding, yOffset + rowHeight - 1, 1)
                .setBackgroundColor(getResources().getColor(R.color.common_line));
        yOffset += rowHeight;

        // 人脸侦测
        ArrayList<ConfigEntry> faceItems = cloneSettings(config.vfdEntries);
        faceSpinner = addDialogSpinner(getContext(), alarmSettingsLayout, rWidth, rowHeight, 0, yOffset, 4,
                getResources().getString(R.string.FaceFeature_Alarm_Face_Detection), switchWidth * 3, false, 0);
        faceSpinner.setMultipleChoice(true);
        faceSpinner.setValues(faceItems);
        faceSpinner.updateCheckAllState();
        // 分隔符
        TextView faceDetail = addTextView(context, alarmSettingsLayout, "", rWidth - padding * 2, 1, padding, yOffset + rowHeight - 1, 1);
        faceDetail.setBackgroundColor(getResources().getColor(R.color.common_line));
        yOffset += rowHeight;

        // The face-comparison row and the divider above it are hidden when the device's config
        // reports supports(0) as false. The extra subtraction cancels the following increment, so
        // the basic-alarm caption moves up one row. With no config object, the row stays visible.
        faceComparisonSwitch = createSwitchRow(getResources().getString(R.string.FaceFeature_Alarm_Face_Comparison), yOffset, alarmSettingsLayout, false);
        if (config.config != null && !config.config.supports(0)) {
            faceComparisonSwitch.setVisibility(View.GONE);
            faceDetail.setVisibility(View.GONE);
            yOffset -= rowHeight;
        }
        yOffset += rowHeight;

        basicAlarmLabel = addTextView(context, alarmSettingsLayout, getResources().getString(R.string.PUSHCONFIG_BASIC_ALARM),
                getResources().getColor(R.color.common_text_right), AppConfig.textSizeCaption, Gravity.LEFT | Gravity.CENTER_VERTICAL, rWidth,
                AppConfig.screenHeight * 50 / 1136, 0, yOffset, 1);
        basicAlarmLabel.setPadding(padding, -1, -1, -1);
        basicAlarmLabel.setBackgroundColor(getResources().getColor(R.color.common_background));
        // The cursor advances past the basic-alarm caption, which has the same scaled height as
        // the intelligent caption.
        yOffset += AppConfig.screenHeight * 50 / 1136;

        // 基础: 运动侦测
        ArrayList<ConfigEntry> motionItems = cloneSettings(config.motionEntries);
        motionSpinner = addDialogSpinner(getContext(), alarmSettingsLayout, rWidth, rowHeight, 0, yOffset, 4,
                getResources().getString(R.string.No_Use_Motion_Alarm), switchWidth * 3, false, 0);
        motionSpinner.setMultipleChoice(true);
        motionSpinner.setValues(motionItems);
        motionSpinner.updateCheckAllState();

        addTextView(context, alarmSettingsLayout, "", rWidth - padding * 2, 1, padding, yOffset + rowHeight - 1, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
        yOffset += rowHeight;

        // 传感器
        ArrayList<ConfigEntry> cfgset486ItemList = cloneSettings(config.sensorEntries);
        sensorSpinner = addDialogSpinner(getContext(), alarmSettingsLayout, rWidth, rowHeight, 0, yOffset, 4,
                getResources().getString(R.string.Configure_Alarm_UI_Sensor), switchWidth * 3, false, 0);
        sensorSpinner.setMultipleChoice(true);
        sensorSpinner.setValues(cfgset486ItemList);
        sensorSpinner.updateCheckAllState();

        addTextView(context, alarmSettingsLayout, "", rWidth - padding * 2, 1, padding, yOffset + rowHeight - 1, 1).
                setBackgroundColor(getResources().getColor(R.color.common_line));
        yOffset += rowHeight;

        offlineSwitch = createSwitchRow(getResources().getString(R.string.Information_Front_Offline), yOffset, alarmSettingsLayout, true);
        // The video-loss row exists only for devices whose config reports supportsVideoLoss. When
        // it is present, every switch below moves down one row and videoLossSwitch is non-null,
        // which the save and compare code checks for.
        if (config.config != null && config.config.supportsVideoLoss()) {
            yOffset += rowHeight;
            videoLossSwitch = createSwitchRow(getResources().getString(R.string.Information_Alarm_Status_VideoLoss), yOffset, alarmSettingsLayout, true);
        }
        yOffset += rowHeight;

        diskRwErrorSwitch = createSwitchRow(getResources().getString(R.string.Information_Disk_RWError), yOffset, alarmSettingsLayout, true);
        yOffset += rowHeight;
        diskFullSwitch = createSwitchRow(getResources().getString(R.string.diskFull), yOffset, alarmSettingsLayout, true);
        yOffset += rowHeight;
        noDiscSwitch = createSwitchRow(getResources().getString(R.string.ERROR_NO_DISC), yOffset, alarmSettingsLayout, true);
        yOffset += rowHeight;
        pullOutSwitch = createSwitchRow(getResources().getString(R.string.Push_Alarm_Hdd_Pull_Out), yOffset, alarmSettingsLayout, true);
        yOffset += rowHeight;
        illegalAccessSwitch = createSwitchRow(getResources().getString(R.string.Information_Alarm_Status_IllegalAccess), yOffset, alarmSettingsLayout, true);

        // descriptionOffset works out to padding * 4 + iconSize. An empty view is then placed
        // rowHeight * 3 + descriptionOffset below the last row, which stretches the WRAP_CONTENT
        // settingsPanel so the last switches can scroll fully into view.
        int descriptionOffset = padding + padding * 3 + iconSize;

        // 撑开滚动区域
        addTextView(context, settingsPanel, "", rWidth, rowHeight, 0, yOffset + (rowHeight * 3 + descriptionOffset), 1);

        // 设置
        noDiscSwitch.setChecked(config.noDiskEnabled);
        // The switches get their stored values only after every row exists. createSwitchRow
        // attaches no listener, so these calls start no requests.
        diskRwErrorSwitch.setChecked(config.diskRWErrorEnabled);
        diskFullSwitch.setChecked(config.diskFullEnabled);
        illegalAccessSwitch.setChecked(config.illegalAccessEnabled);
        offlineSwitch.setChecked(config.frontEndOfflineEnabled);
        if (videoLossSwitch != null) {
            videoLossSwitch.setChecked(config.videoLossEnabled);
        }
        pullOutSwitch.setChecked(config.hddPullOutEnabled);

        if (!deviceNotifySwitch.isChecked()) {
            // With device notifications off, both the push row and the settings area are hidden
            // regardless of the earlier visibility checks.
            pushRowContainer.setVisibility(View.INVISIBLE);
            settingsScroll.setVisibility(View.INVISIBLE);
        }
        // Face comparison is set last and always, even when its row was hidden because the device
        // reports no support.
        faceComparisonSwitch.setChecked(config.faceMatchEnabled);
    }

    // 复制报警项列表
    public ArrayList<ConfigEntry> cloneSettings(ArrayList<ConfigEntry> list) {
        // Delegates the list copy to mainActivity. Without an activity it returns null, and that
        // null is what the spinner then receives.
        if (mainActivity != null) {
            return mainActivity.cloneSettings(list);
        }
        return null;
    }

    // 设备列表适配器
    class ConfigListAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own ArrayList copy of the configs, so a change to pushConfigs
         * shows on screen only after setItems.
         */
        private Context context = null;
        private ArrayList<DevicePushConfig> items = null;
        int rowWidth = 0;

        // 构造函数
        public ConfigListAdapter(Context mContext, List<DevicePushConfig> mItems) {
            context = mContext;
            items = new ArrayList<DevicePushConfig>();
            if (mItems != null) {
                items.addAll(mItems);
            }
            // Row width is copied once from panelWidth, so buildLayout must have run before the
            // adapter is created.
            rowWidth = panelWidth;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        class ViewHolder {
            TextView iconView;
            TextView titleView;
            TextView statusView;
            TextView dividerView;
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Rows are recycled through the ListView's convertView. The ViewHolder is stored under the
         * push_view_tag key, and the address under push_address_tag is rewritten on every bind.
         * That way the click listener attached once to a reused row opens whichever device the row
         * currently shows.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = null;
            if (arg1 == null) {
                AbsoluteLayout layout = new AbsoluteLayout(context);
                view = layout;

                layout.setBackgroundResource(R.drawable.cfg_btn_click);
                ViewHolder holder = new ViewHolder();
                holder.iconView = new TextView(context);
                holder.iconView.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize, iconSize, padding, (rowHeight - iconSize) / 2));
                holder.iconView.setBackgroundResource(R.drawable.device_wifi_online);
                layout.addView(holder.iconView);

                holder.titleView = new TextView(context);
                // The title takes whatever width remains after the icon, the status text
                // (switchWidth * 5 / 2), the arrow and five paddings. The status text is
                // right-aligned just before the arrow.
                holder.titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(rowWidth - padding * 5 - arrowSize - switchWidth * 5 / 2 - iconSize,
                        rowHeight, iconSize + padding * 2, 0));
                holder.titleView.setTextSize(AppConfig.textSizeBody);
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text));
                holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.titleView.setSingleLine();
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                layout.addView(holder.titleView);

                holder.statusView = new TextView(context);
                holder.statusView.setLayoutParams(new AbsoluteLayout.LayoutParams(switchWidth * 5 / 2, rowHeight, rowWidth - (padding * 2) - arrowSize - (switchWidth * 5 / 2), 0));
                holder.statusView.setTextColor(getResources().getColor(R.color.common_text_right));
                holder.statusView.setTextSize(AppConfig.textSizeSmall);
                holder.statusView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.statusView.setSingleLine();
                holder.statusView.setEllipsize(TextUtils.TruncateAt.END);
                layout.addView(holder.statusView);

                TextView arrowView = addTextView(context, layout,
                        "", arrowSize, arrowSize, rowWidth - padding - arrowSize, (rowHeight - arrowSize) / 2, 1);
                arrowView.setBackgroundResource(R.drawable.arrow_right);

                holder.dividerView = addTextView(context, layout, "", rowWidth, 1, 0, rowHeight - 1, 1);
                holder.dividerView.setBackgroundColor(getResources().getColor(R.color.common_line));

                // The holder is attached only when the row is first built. Recycled rows rely on
                // the holder already being present under this key.
                view.setTag(R.id.push_view_tag, holder);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String address = (String) view.getTag(R.id.push_address_tag);
                        // loadSavedConfig reads selectedAddress, which at this moment still holds
                        // the previously opened device's address. openConfig assigns the new
                        // address afterwards, so the order of these two calls decides which entry
                        // is refreshed from the cache.
                        loadSavedConfig();
                        openConfig(address);
                    }
                });
            } else {
                view = arg1;
            }

            DevicePushConfig entity = items.get(arg0);

            ViewHolder holder = (ViewHolder) view.getTag(R.id.push_view_tag);
            view.setTag(R.id.push_address_tag, entity.address);

            holder.titleView.setId(arg0);
            holder.statusView.setId(arg0);

            // A row is clickable when the device is online or its notify status is YES, but an
            // UNKNOWN status disables it in every case because it is checked second. For example,
            // online with UNKNOWN status ends up disabled.
            if (entity.online || entity.status.equals(StatusFlag.FlagValues.YES)) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
            if (entity.status.equals(StatusFlag.FlagValues.UNKNOWN)) {
                view.setEnabled(false);
            }

            // 设备名称
            holder.titleView.setText(entity.name);
            if (entity.online) {
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text));
                holder.iconView.setBackgroundResource(R.drawable.device_wifi_online);
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.common_text_right));
                holder.iconView.setBackgroundResource(R.drawable.device_wifi_offline);
            }

            // 推送状态
            if (entity.status.equals(StatusFlag.FlagValues.YES)) {
                // For status YES the row shows subscribed or unsubscribed depending on
                // pushEnabled. NO shows closed, and UNKNOWN shows a separate placeholder string.
                String openedText = getResources().getString(R.string.PushConfig_Opened);
                String subscribedText = entity.pushEnabled ?
                        getResources().getString(R.string.PushConfigure_Message_Subscribed) :
                        getResources().getString(R.string.PushConfigure_Message_UnSubscribed);
                holder.statusView.setText(subscribedText);
            } else if (entity.status.equals(StatusFlag.FlagValues.NO)) {
                holder.statusView.setText(getResources().getString(R.string.PushConfig_Closed));
            } else if (entity.status.equals(StatusFlag.FlagValues.UNKNOWN)) {
                holder.statusView.setText(getResources().getString(R.string.LiveView_Lowest_NONE_Clearance));
            }

            // The last row hides its bottom divider. Rows are recycled, so every bind must set
            // this visibility explicitly.
            if (arg0 == items.size() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            LogFacade.info("operation---> Push config list-server=" + entity.address + ";status=" + holder.statusView.getText());
            return view;
        }

        /**
         * Replaces the adapter's private copy and redraws. mItems must not be null, because addAll
         * would throw.
         */
        public void setItems(List<DevicePushConfig> mItems) {
            items.clear();
            items.addAll(mItems);
            notifyDataSetChanged();
        }
    }


    /**
     * Builds one labelled switch row at yOffset. The switch is centred vertically: y = yOffset +
     * (rowHeight - switchHeight) / 2, so a 100-pixel row with a 60-pixel switch places it 20
     * pixels down. The returned switch has no listener and its initial state is given by the
     * caller.
     */
    public SwitchView createSwitchRow(String title, int yOffset, AbsoluteLayout output, boolean divider) {
        int rW = AppConfig.screenWidth;
        addTextView(context, output, title,
                getResources().getColor(R.color.common_text), AppConfig.textSizeBody, Gravity.LEFT | Gravity.CENTER_VERTICAL, rW - padding * 3 - switchWidth, rowHeight,
                padding, yOffset, 1);
        // 开关
        SwitchView pushSwitch = addSwitch(context, output, "", false, 1, switchWidth, switchHeight,
                rW - switchWidth - padding, yOffset + (rowHeight - switchHeight) / 2, 1);

        if (divider) {
            addTextView(context, output, "", rW - padding * 2, 1, padding, yOffset + rowHeight - 1, 1).
                    setBackgroundColor(getResources().getColor(R.color.common_line));
        }
        return pushSwitch;
    }

    // 接收到保存设置结果
    public void onSendResult(int result) {
        // Replies that do not belong to the newest pending request are dropped here. An accepted
        // reply is posted to uiHandler as message 4098 with success or failure in arg1, so the
        // screen update runs on the handler's thread.
        if (!isLatestSave()) {
            return;
        }
        LogFacade.info("operation---> Click save-onSendPushConfigResult" + (result == 0 ? "success" : "failed"));
        Message msg = uiHandler.obtainMessage();
        msg.what = 4098;
        msg.arg1 = result == 0 ? RESULT_SUCCEED : RESULT_FAILED;
        uiHandler.sendMessage(msg);
    }

    // 保存配置
    private void persistConfigs() {
        // Passes both the edited list and the saved snapshot to the activity. Nothing is stored
        // when mainActivity is null.
        if (mainActivity != null) {
            mainActivity.onConfigsPersisted(pushConfigs, savedPushConfigs);
        }
    }

    // 查找配置
    private DevicePushConfig findConfig(String address) {
        // Returns the last entry whose address matches, or null. pushConfigs must already be
        // loaded; a null list throws here.
        DevicePushConfig config = null;
        for (DevicePushConfig cached : pushConfigs) {
            if (cached.address.equals(address)) {
                config = cached;
            }
        }
        return config;
    }

    /**
     * Every non-null entry with the address is replaced, not just the first one.
     */
    private void replaceConfig(DevicePushConfig newConfig, String address) {
        for (int i = 0; i < pushConfigs.size(); i++) {
            DevicePushConfig cached = pushConfigs.get(i);
            if (cached == null) {
                continue;
            }
            if (cached.address.equals(address)) {
                pushConfigs.set(i, newConfig);
            }
        }
    }

    // 保存推送状态
    public void applyPushState(boolean enabled) {
        // 超时机制
        stateLock.lock();
        // The toggle draws a request id from the same counter and queue as full saves, so
        // whichever request started last is the only one whose reply isLatestSave accepts.
        saveRequestId++;
        if (saveRequestId >= Integer.MAX_VALUE) {
            saveRequestId = 0;
        }
        pendingSaveIds.add(saveRequestId);
        stateLock.unlock();

        DevicePushConfig config = findConfig(selectedAddress);
        // With no entry, no config object, or an offline device, failure is reported at once.
        // Because the id was queued just above, showSaveResult passes isLatestSave and rolls the
        // switch back.
        if (config == null || config.config == null || !config.online) {
            showSaveResult(RESULT_FAILED);
            return;
        }
        // 发送请求，修改推送设置
        config.config.setPushEnabled(enabled);

        // 显示进度条
        messageDialog.showProgress();
        // 定时超时
        CheckTimeoutManager.INSTANCE.startCheckTimeOut(TimeOut4j, new CheckTimeoutManager.TimeoutCallback() {

            @Override
            public void onTimeout() {
                uiHandler.sendEmptyMessage(8192);
            }
        });
    }

    // 收到推送状态保存结果
    public void showSaveResult(int result) {
        // Reports the result of a push toggle and consumes the newest pending id. On success it
        // stores the notify status, persists it and reloads the list. On any other result it
        // reverses the switch: turning notifications on and failing leaves restored = false, which
        // unchecks the switch, disables Save and hides both the push row and the settings list.
        if (!isLatestSave()) {
            return;
        }
        messageDialog.dismissProgress();
        String msg = "";
        if (result == RESULT_SUCCEED) {
            msg = getResources().getString(R.string.Configure_Save_Succeed);
        } else if (result == RESULT_FAILED) {
            msg = getResources().getString(R.string.Configure_Save_Failed);
        } else if (result == RESULT_NO_AUTHORITY) {
            msg = getResources().getString(R.string.Configure_No_Authority);
        } else {
            // Every result not matched above, RESULT_TIMEOUT among them, is shown with the timeout
            // text.
            msg = getResources().getString(R.string.PushConfigure_Save_Timeout);
        }
        showToast(getContext(), msg);
        // 更新或恢复Switch状态
        DevicePushConfig config = findConfig(selectedAddress);
        // The toast is shown before this lookup, so even when no entry matches the user still sees
        // the outcome, and only the switch handling is skipped.
        if (config == null) {
            return;
        }
        if (result == RESULT_SUCCEED) {
            config.status = deviceNotifySwitch.isChecked() ? StatusFlag.FlagValues.YES : StatusFlag.FlagValues.NO;
            replaceConfig(config, selectedAddress);
            persistConfigs();
            refreshListView();
        } else {
            boolean restored = !deviceNotifySwitch.isChecked();
            deviceNotifySwitch.setChecked(restored);
            saveButton.setEnabled(restored);

            pushRowContainer.setVisibility(restored ? View.VISIBLE : View.INVISIBLE);
            // After a rollback the settings list is shown only if notifications are back on and
            // the stored entry has push enabled.
            settingsScroll.setVisibility(restored && config.pushEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * When the one-time check is still armed and the app is not exempt from battery optimisation,
     * a prompt with tag 4101 is shown; confirming it opens the system settings. The flag is
     * cleared whether or not the prompt appears.
     */
    public void checkBatteryOptimization() {
        boolean detailVisible;
        if (detailPanel != null) {
            detailVisible = detailPanel.getVisibility() == View.VISIBLE;
        } else {
            detailVisible = false;
        }
        if (needBatteryCheck && !BatteryUtil.isIgnoringOptimization(context)) {
            String title = getResources().getString(R.string.Push_Configure_Ignoring_Battery);
            String message = getResources().getString(R.string.Push_Configure_Ignoring_Battery_Add);
            String cancel = getResources().getString(R.string.Free_Version_Alert_Cancel);
            messageDialog.showPromptButtons(title, message, cancel, 4101);
        }
        needBatteryCheck = false;
    }

    @Override
    public synchronized void onDeviceEvent(final ServerClient group, final DeviceInfo device, final int code) {
        // Events for a null device, or for one with eventsEnabled false, are ignored. The method
        // is synchronized, and pushConfigs is changed on the calling thread before the list reload
        // is posted to uiHandler.
        if (device == null || !device.eventsEnabled) {
            return;
        }
        int count = pushConfigs.size();
        // In a non-zero device mode only the matching entry changes. Code 3 on an online device
        // marks it offline, and code 0 marks it online; both set the status to UNKNOWN, and a
        // status refresh is requested for any code. In mode 0 every entry not already UNKNOWN is
        // marked offline and UNKNOWN.
        boolean singleDeviceEvent = AppConfig.getDeviceMode(context) != 0;
        if (singleDeviceEvent) {
            for (int i = 0; i < count; i++) {
                DevicePushConfig config = pushConfigs.get(i);
                if (config == null || !config.address.equals(device.address)) {
                    continue;
                }
                if (config.online && 3 == code) {
                    config.online = false;
                    config.status = StatusFlag.FlagValues.UNKNOWN;
                } else if (code == 0) {
                    config.online = true;
                    config.status = StatusFlag.FlagValues.UNKNOWN;
                }
                // The entry is the same object that was read, so set only reaffirms its slot.
                // requestStatusRefresh then asks for fresh status, including for the device that
                // just came online.
                pushConfigs.set(i, config);
                requestStatusRefresh();
                break;
            }
        } else {
            for (int i = 0; i < count; i++) {
                DevicePushConfig config = pushConfigs.get(i);
                if (config.status.equals(StatusFlag.FlagValues.UNKNOWN)) {
                    continue;
                }
                config.online = false;
                config.status = StatusFlag.FlagValues.UNKNOWN;
                pushConfigs.set(i, config);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString(val, device.address);
        bundle.putInt(sd, code);
        Message msg = uiHandler.obtainMessage();
        msg.obj = bundle;
        msg.what = 4102;
        uiHandler.sendMessage(msg);
    }

    // 判断是否是最新的保存请求
    private boolean isLatestSave() {
        // Accepts a reply only when the newest pending id equals the current counter. On
        // acceptance it pops that id and stops the timeout timer. For example, with saves 5 and 6
        // pending, the first reply finds 6 == 6 and is accepted, leaving [5]. The next reply finds
        // 5 != 6 and is dropped.
        boolean validSave = false;
        stateLock.lock();
        if (pendingSaveIds.size() > 0) {
            int last = pendingSaveIds.get(pendingSaveIds.size() - 1);
            if (saveRequestId == last) {
                pendingSaveIds.remove(pendingSaveIds.size() - 1);
                // 停定时器
                CheckTimeoutManager.INSTANCE.stopCheckTimeOut();
                validSave = true;
            }
        }
        stateLock.unlock();
        return validSave;
    }

    // 消除下拉框
    public void dismissSpinners() {
        // Every spinner is checked for null because the spinners exist only after openConfig has
        // built a detail panel.
        if (triggerSpinner != null) {
            triggerSpinner.dismissPopup();
        }
        if (motionSpinner != null) {
            motionSpinner.dismissPopup();
        }
        if (sensorSpinner != null) {
            sensorSpinner.dismissPopup();
        }
        if (oscSpinner != null) {
            oscSpinner.dismissPopup();
        }
        if (avdSpinner != null) {
            avdSpinner.dismissPopup();
        }
        if (tripwireSpinner != null) {
            tripwireSpinner.dismissPopup();
        }
        if (peaSpinner != null) {
            peaSpinner.dismissPopup();
        }
    }

    // 从缓存恢复
    private void restoreFromSaved() {
        // Resets the selected entry from its saved snapshot. Scalar flags are copied directly.
        // Alarm entries are matched by settings.matches rather than by position, and only their
        // enabled flag is taken over. Entries with no saved match keep their current value. If
        // savedPushConfigs is null or holds no entry for the address, nothing changes.
        for (int i = 0; i < pushConfigs.size(); i++) {
            DevicePushConfig cached = pushConfigs.get(i);
            // The outer loop skips every other device, and the break at the end stops after the
            // selected one, so at most one entry is touched.
            if (cached == null || !cached.address.equals(selectedAddress) || savedPushConfigs == null) {
                continue;
            }
            DevicePushConfig saved = null;
            for (DevicePushConfig entity : savedPushConfigs) {
                if (entity != null && entity.address.equals(selectedAddress)) {
                    saved = entity;
                    break;
                }
            }
            if (saved == null) {
                break;
            }
            cached.pushEnabled = saved.pushEnabled;

            // 触发设置
            cached.pushTrigger = saved.pushTrigger;

            // 基础设置
            cached.noDiskEnabled = saved.noDiskEnabled;
            cached.diskRWErrorEnabled = saved.diskRWErrorEnabled;
            cached.diskFullEnabled = saved.diskFullEnabled;
            cached.illegalAccessEnabled = saved.illegalAccessEnabled;
            cached.frontEndOfflineEnabled = saved.frontEndOfflineEnabled;
            cached.videoLossEnabled = saved.videoLossEnabled;
            cached.hddPullOutEnabled = saved.hddPullOutEnabled;

            // 报警设置
            // 基础
            for (int j = 0; j < cached.motionEntries.size(); j++) {
                ConfigEntry cachedItem = cached.motionEntries.get(j);
                for (ConfigEntry savedItem : saved.motionEntries) {
                    if (cachedItem == null || savedItem == null) {
                        continue;
                    }
                    if (cachedItem.settings.matches(savedItem.settings)) {
                        cachedItem.enabled = savedItem.enabled;
                        cached.motionEntries.set(j, cachedItem);
                        break;
                    }
                }
            }
            for (int j = 0; j < cached.sensorEntries.size(); j++) {
                ConfigEntry cachedItem = cached.sensorEntries.get(j);
                for (ConfigEntry savedItem : saved.sensorEntries) {
                    if (cachedItem == null || savedItem == null) {
                        continue;
                    }
                    if (cachedItem.settings.matches(savedItem.settings)) {
                        cachedItem.enabled = savedItem.enabled;
                        cached.sensorEntries.set(j, cachedItem);
                        break;
                    }
                }
            }
            // 智能
            for (int j = 0; j < cached.oscEntries.size(); j++) {
                ConfigEntry cachedItem = cached.oscEntries.get(j);
                for (ConfigEntry savedItem : saved.oscEntries) {
                    if (cachedItem == null || savedItem == null) {
                        continue;
                    }
                    if (cachedItem.settings.matches(savedItem.settings)) {
                        cachedItem.enabled = savedItem.enabled;
                        cached.oscEntries.set(j, cachedItem);
                        break;
                    }
                }
            }
            for (int j = 0; j < cached.avdEntries.size(); j++) {
                ConfigEntry cachedItem = cached.avdEntries.get(j);
                for (ConfigEntry savedItem : saved.avdEntries) {
                    if (cachedItem == null || savedItem == null) {
                        continue;
                    }
                    if (cachedItem.settings.matches(savedItem.settings)) {
                        cachedItem.enabled = savedItem.enabled;
                        cached.avdEntries.set(j, cachedItem);
                        break;
                    }
                }
            }
            for (int j = 0; j < cached.tripwireEntries.size(); j++) {
                ConfigEntry cachedItem = cached.tripwireEntries.get(j);
                for (ConfigEntry savedItem : saved.tripwireEntries) {
                    if (cachedItem == null || savedItem == null) {
                        continue;
                    }
                    if (cachedItem.settings.matches(savedItem.settings)) {
                        cachedItem.enabled = savedItem.enabled;
                        cached.tripwireEntries.set(j, cachedItem);
                        break;
                    }
                }
            }
            for (int j = 0; j < cached.peaEntries.size(); j++) {
                ConfigEntry cachedItem = cached.peaEntries.get(j);
                for (ConfigEntry savedItem : saved.peaEntries) {
                    if (cachedItem == null || savedItem == null) {
                        continue;
                    }
                    if (cachedItem.settings.matches(savedItem.settings)) {
                        cachedItem.enabled = savedItem.enabled;
                        cached.peaEntries.set(j, cachedItem);
                        break;
                    }
                }
            }
            for (int j = 0; j < cached.vfdEntries.size(); j++) {
                ConfigEntry cachedItem = cached.vfdEntries.get(j);
                for (ConfigEntry savedItem : saved.vfdEntries) {
                    if (cachedItem == null || savedItem == null) {
                        continue;
                    }
                    if (cachedItem.settings.matches(savedItem.settings)) {
                        cachedItem.enabled = savedItem.enabled;
                        cached.vfdEntries.set(j, cachedItem);
                        break;
                    }
                }
            }
            cached.faceMatchEnabled = saved.faceMatchEnabled;
            pushConfigs.set(i, cached);
            break;
        }
    }

    // 保存设置项
    private void collectUiState() {
        // Runs after a successful save reply to write the widget values into pushConfigs before
        // they are persisted. It stops at the first matching address, and index is the position
        // where that match was found. It needs the detail panel's widgets and has the same
        // item-count precondition for the motion and sensor lists as onSaveClicked.
        DevicePushConfig config = null;
        int index = 0;
        for (DevicePushConfig config1 : pushConfigs) {
            if (config1.address.equals(selectedAddress)) {
                config = config1;
                break;
            }
            index++;
        }
        if (config == null) {
            return;
        }

        config.pushEnabled = pushSwitch.isChecked();

        // 触发设置
        config.pushTrigger = triggerSpinner.getSelectedValue();

        // 报警设置
        ArrayList<ConfigEntry> items = null;
        // 基础
        items = motionSpinner.getItems();
        for (int i = 0; i < config.motionEntries.size(); i++) {
            ConfigEntry alarm = config.motionEntries.get(i);
            ConfigEntry configSet486Item = items.get(i);
            alarm.settings = configSet486Item.settings;
            alarm.title = configSet486Item.title;
            alarm.enabled = configSet486Item.enabled;
        }

        items = sensorSpinner.getItems();
        for (int i = 0; i < config.sensorEntries.size(); i++) {
            ConfigEntry alarm = config.sensorEntries.get(i);
            ConfigEntry configSet486Item = items.get(i);
            alarm.settings = configSet486Item.settings;
            alarm.title = configSet486Item.title;
            alarm.enabled = configSet486Item.enabled;
        }

        // 智能
        items = oscSpinner.getItems();
        for (int i = 0; i < config.oscEntries.size() && i < items.size(); i++) {
            ConfigEntry alarm = config.oscEntries.get(i);
            ConfigEntry configSet486Item = items.get(i);
            alarm.settings = configSet486Item.settings;
            alarm.title = configSet486Item.title;
            alarm.enabled = configSet486Item.enabled;
        }

        items = avdSpinner.getItems();
        for (int i = 0; i < config.avdEntries.size() && i < items.size(); i++) {
            ConfigEntry alarm = config.avdEntries.get(i);
            ConfigEntry configSet486Item = items.get(i);
            alarm.settings = configSet486Item.settings;
            alarm.title = configSet486Item.title;
            alarm.enabled = configSet486Item.enabled;
        }

        items = tripwireSpinner.getItems();
        for (int i = 0; i < config.tripwireEntries.size() && i < items.size(); i++) {
            ConfigEntry alarm = config.tripwireEntries.get(i);
            ConfigEntry configSet486Item = items.get(i);
            alarm.settings = configSet486Item.settings;
            alarm.title = configSet486Item.title;
            alarm.enabled = configSet486Item.enabled;
        }

        items = peaSpinner.getItems();
        for (int i = 0; i < config.peaEntries.size() && i < items.size(); i++) {
            ConfigEntry alarm = config.peaEntries.get(i);
            ConfigEntry configSet486Item = items.get(i);
            alarm.settings = configSet486Item.settings;
            alarm.title = configSet486Item.title;
            alarm.enabled = configSet486Item.enabled;
        }

        items = faceSpinner.getItems();
        for (int i = 0; i < config.vfdEntries.size() && i < items.size(); i++) {
            ConfigEntry alarm = config.vfdEntries.get(i);
            ConfigEntry configSet486Item = items.get(i);
            alarm.settings = configSet486Item.settings;
            alarm.title = configSet486Item.title;
            alarm.enabled = configSet486Item.enabled;
        }

        // 基础设置
        config.noDiskEnabled = noDiscSwitch.isChecked();
        config.diskRWErrorEnabled = diskRwErrorSwitch.isChecked();
        config.diskFullEnabled = diskFullSwitch.isChecked();
        config.illegalAccessEnabled = illegalAccessSwitch.isChecked();
        config.frontEndOfflineEnabled = offlineSwitch.isChecked();
        if (videoLossSwitch != null) {
            config.videoLossEnabled = videoLossSwitch.isChecked();
        }
        config.hddPullOutEnabled = pullOutSwitch.isChecked();
        //人脸对比
        config.faceMatchEnabled = faceComparisonSwitch.isChecked();
        pushConfigs.set(index, config);
    }
}
