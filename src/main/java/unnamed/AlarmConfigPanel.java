/*
 * Runs the alarm settings screen of a remote recorder. It shows a menu of alarm categories, asks
 * the device for the records of the chosen category, and turns the replies into an editable page.
 * A menu click stores the category id in currentMenu and calls sendQueryRequests. onDataReceived
 * splits each reply into records, and parseResponse stores them in the per-category arrays, then
 * posts a Handler message whose what equals the menu id; the Handler builds the page when
 * triggerPanel is null and refreshes its widgets otherwise. Trigger and area overlays write edits
 * back into those shared arrays, and onCloseCallback turns the arrays and widgets into one
 * header-plus-records packet for session.sendRawBytes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.skin.DropView;
import com.beldevo.skin.UIProgressBar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every child is placed with AbsoluteLayout coordinates computed from the screen size. The add*
 * layout helpers, the session, the player field, titleBarHeight, margin and the loading overlay
 * calls are inherited rather than declared here.
 */
public class AlarmConfigPanel extends DeviceSettingsView {
    /**
     * PTZ action dropdowns on the trigger page, one per channel, tagged 2200 + channel so
     * onDropChanged can find the row. Selected id 0 is none, 1 preset, 2 cruise and 3 track;
     * applyTrigger turns that id into the mode bytes of channelTriggers.
     */
    DropView[] ptzChannelViews;
    /**
     * Second dropdown of each PTZ row. onDropChanged rebuilds its list for the action picked in
     * ptzChannelViews: preset names, cruise names, a single "1" entry for track, or a blank entry.
     * Its selected id becomes the value byte of that mode.
     */
    DropView[] ptzTypeViews;
    /**
     * Buzzer switch of the other-alarm trigger page; applyMotionTrigger copies it into
     * buzzerEnabled at the alarm type index.
     */
    SwitchView buzzerSwitch2;
    /**
     * Email switch of the other-alarm trigger page. It is created only for types 0 and 3, which is
     * why applyMotionTrigger reads it only for those two types.
     */
    SwitchView emailSwitch2;
    /**
     * Low-disk threshold dropdown, built only for the disk-full type. Its ids are the MB amounts 0
     * to 2048, with -1 shown as none, and applyMotionTrigger stores the choice in diskFullHold.
     */
    DropView diskShortageDrop;
    /**
     * Menu id of the open category (100 or 1000 to 1006), taken from InfoItem.count. It picks the
     * records sendQueryRequests asks for and the packet builder onCloseCallback runs, and it
     * steers branches in setEnabledState, copySchedule and showTriggerPage.
     */
    protected int currentMenu;
    /**
     * Title text that closeArea, closeTriggerPage and closeMotionTrigger restore when an overlay
     * is dismissed.
     */
    protected String currentMenuTitle;
    /**
     * Channel selector of the area overlay, tagged 2300, so a change swaps the live video and the
     * region grid to the new channel.
     */
    DropView areaChannelDrop;
    /**
     * Sensitivity selector of the area overlay. Its tag 2301 causes no action in onDropChanged;
     * onAreaOk reads its value only when OK is pressed.
     */
    DropView areaSensitivityDrop;
    /**
     * Grid editor laid over the live video in the area overlay. It is fed
     * areaSettings[channel].area.data, and on OK its getValues result replaces that array.
     */
    RegionEditor regionEditor;
    /**
     * Hold-time choices for the motion page, rebuilt on each build. Ids are the seconds parsed
     * from the titles, so "20" has id 20; the final localized entry has id -1.
     */
    ArrayList<ConfigEntry> holdTimeItems;
    /**
     * Full height of this panel, read from its layout params in onLayoutDone. Every page and
     * overlay starts at titleBarHeight and is contentHeight - titleBarHeight tall.
     */
    private int contentHeight;
    /**
     * Master switch of the motion "all" row. While it is checked, setEnabledState greys the
     * per-channel widgets, and buildMotionPacket takes enable and hold for every channel from
     * allChannelsEnableSwitch and allHoldDrop.
     */
    private SwitchView allChannelsSwitch;
    /**
     * Enable switch of the motion "all" row; it is created disabled and setEnabledState enables it
     * only while the master switch is on.
     */
    private SwitchView allChannelsEnableSwitch;
    /**
     * Hold dropdown of the motion "all" row, preset to the 10 second entry.
     */
    private DropView allHoldDrop;
    /**
     * Per-channel motion widgets, sized to session.channelCount in buildMotionPage. refreshMotion
     * and setEnabledState index them up to channelCount, so the page must be built before either
     * runs.
     */
    private SwitchView[] motionEnableSwitches;
    private DropView[] motionHoldDrops;
    /**
     * Trigger "Set" buttons, tagged 2000 + channel, which open showTriggerPage.
     */
    private TextView[] motionSetButtons;
    /**
     * Area "Set" buttons, tagged 2600 + channel, which open showAreaEditor.
     */
    private TextView[] motionAreaButtons;
    /**
     * Current category page under the title bar; null means the menu list is showing. The Handler
     * builds a page when it is null and refreshes the existing widgets otherwise, and handleReturn
     * removes it to go back to the menu.
     */
    private AbsoluteLayout triggerPanel;
    /**
     * Overlay for one trigger, either the trigger page or the other-alarm trigger page. While it
     * is set, onStop skips re-querying, and onCloseCallback applies it instead of sending a
     * packet.
     */
    private AbsoluteLayout triggerSubPanel;
    /**
     * Overlay for the motion area editor. onStop, onCloseCallback and handleReturn check it before
     * triggerSubPanel.
     */
    private AbsoluteLayout areaPanel;
    /**
     * Horizontal margin, scaled from Dimens.margin against a 640 pixel wide reference screen;
     * contentWidth is the screen width minus two of these.
     */
    private int marginX;
    private int contentWidth;
    /**
     * Thickness of every separator line, fixed at 1 pixel in onLayoutDone.
     */
    private int lineHeight;
    private int switchSize;
    /**
     * Byte limit for sensor names from the -1019 record of the first-load query; the sensor name
     * edits get a MaxBytesInputFilter built from it.
     */
    private int nameLength;
    /**
     * Byte limit for alarm-output names from the -1018 record. It is used for the edit filter, and
     * buildAlarmOutPacket also rejects names whose bytes exceed it.
     */
    private int alarmOutNameLength;
    /**
     * Per-channel motion enable flags from record 2305, where 1 means enabled; refreshMotion maps
     * them onto motionEnableSwitches.
     */
    private int[] motionEnabled;
    /**
     * Per-channel motion hold times from record 2307, used directly as hold dropdown ids.
     */
    private int[] motionHold;
    /**
     * Per-channel area grid and sensitivity from record 2306. The area overlay edits entries in
     * place, and buildMotionPacket writes every entry back.
     */
    private AreaSettings[] areaSettings;
    /**
     * Buzzer flags shared by all categories. They are indexed by channel for motion and video
     * loss, by sensor for sensors, and by other-alarm type 0 to 3. Whichever reply was parsed last
     * fills the array, so its contents belong to the category currently open.
     */
    private int[] buzzerEnabled;
    /**
     * Email flags, shared between categories and indexed in the same way as buzzerEnabled.
     */
    private int[] emailEnabled;
    /**
     * Full-screen targets, one long per trigger. Bit n set means channel n + 1; showTriggerPage
     * selects the lowest set bit and applyTrigger writes back a single bit.
     */
    private long[] presetMasks;
    /**
     * Alarm-output masks, one long per trigger, with bit n for output n. Records 2308, 2054 or
     * 2561 replace the whole array; 3842, 3845, 3848 and 3851 fill single slots.
     */
    private long[] alarmOutMasks;
    /**
     * Record masks, one long per trigger, with bit n for channel n; filled from record 2309 or
     * 2055.
     */
    private long[] recordMasks;
    /**
     * PTZ actions as a flat array, one ChannelTrigger per trigger and channel at index
     * channelCount * trigger + channel. For example, with 4 channels, trigger 2 and channel 1 use
     * index 9.
     */
    private ChannelTrigger[] channelTriggers;
    /**
     * Raw bytes of the open schedule record, WeekSchedule.getSize() bytes per entry in entry
     * order. Each 1284, 1285 or 1286 reply replaces it. applySchedule and saveSchedule read and
     * write entries in place, and buildSchedulePacket sends the whole array.
     */
    private byte[] configBytes;
    private int configLength;
    /**
     * Sensor data indexed by sensor: enable flags (2049), NO/NC type ids (2050), names (2051) and
     * hold times (2052).
     */
    private int[] sensorEnabled;
    private int[] sensorType;
    private String[] sensorNames;
    private int[] sensorHold;
    /**
     * Low-disk threshold in MB from record 283; buildOtherAlarmPacket writes it as the first
     * payload value.
     */
    private int diskFullHold;
    /**
     * Buzzer flag (1793) and buzzer hold (1794) of the alarm-out page.
     */
    private int buzzerFlag;
    private int buzzerHold;
    /**
     * Alarm-output names (1795) and hold times (1796), indexed by output.
     */
    private String[] alarmOutNames;
    private int[] alarmOutHold;
    /**
     * Width of this panel from its layout params; the page layouts split it into columns by fixed
     * fractions.
     */
    private int panelWidth;
    /**
     * Master switch of the sensor "all" row. While it is checked, buildSensorPacket takes enable,
     * type and hold for every sensor from the all-row widgets.
     */
    SwitchView sensorAllSwitch;
    /**
     * One block per IP channel, parsed by onSendData from type 5121 data. Only sensors whose block
     * has mode 1 get a row, and while this is null no IP-channel sensor row is built, refreshed or
     * read.
     */
    private TriggerBlock[] triggerBlocks;
    /**
     * Switch, text and row sizes, scaled in onLayoutDone from Dimens values against a 1136 pixel
     * high reference screen.
     */
    private int switchWidth;
    private int allSwitchWidth;
    private int allSwitchHeight;
    private int textHeight;
    private int rowHeight;
    private int channelSpacing;
    /**
     * List of alarm categories; hidden while a page is shown and made visible again by
     * handleReturn.
     */
    private InfoListView menuList;
    private boolean remoteConfigSupported;
    private boolean extendedAlarmSupported;
    /**
     * Read by sendQueryRequests: for the sensor menu, this flag or an analog device allows the
     * section 1 request.
     */
    private boolean ipSensorStatusSupported;
    /**
     * Channel grid on the trigger page for record targets; it is not built for video loss.
     */
    private ChannelSelectGrid recordChannelSelector;
    /**
     * Alarm-output target grid on both trigger pages; applyTrigger and applyMotionTrigger read its
     * selected map into alarmOutMasks.
     */
    private ChannelSelectGrid motionChannelSelector;
    /**
     * Report flag of the latest sendQueryRequests call. parseResponse checks it on records 3849
     * and 3852 to decide which of them posts the other-alarm page.
     */
    private boolean pendingReport;
    /**
     * Widgets of the sensor "all" row. setEnabledState enables the switch and both dropdowns only
     * while sensorAllSwitch is checked.
     */
    SwitchView sensorAllEnableSwitch;
    EditText sensorAllNameEdit;
    DropView sensorAllTypeDrop;
    DropView sensorAllHoldDrop;
    TextView sensorAllSetButton;
    /**
     * Per-sensor widgets, sized to sensorCount. Entries of IP sensors without a row stay null, so
     * every loop over them repeats the triggerBlocks skip rule.
     */
    SwitchView[] sensorEnableSwitches;
    EditText[] sensorNameEdits;
    DropView[] sensorTypeDrops;
    DropView[] sensorHoldDrops;
    TextView[] sensorSetButtons;
    /**
     * NO/NC choices with ids 0 and 1, matching the values of record 2050.
     */
    ArrayList<ConfigEntry> sensorTypeItems;
    /**
     * Sensor hold choices, built the same way as holdTimeItems.
     */
    ArrayList<ConfigEntry> sensorHoldItems;
    /**
     * Alarm-output rows. They exist only when the device is not simple and supports alarm outputs,
     * the same condition under which buildAlarmOutPacket reads them.
     */
    EditText[] alarmOutNameEdits;
    DropView[] alarmOutHoldDrops;
    /**
     * Buzzer switch of the alarm-out page; its listener enables the time dropdown only while it is
     * on.
     */
    SwitchView alarmBuzzerSwitch;
    /**
     * Buzzer time dropdown; tag -1 keeps onDropChanged from acting on it.
     */
    DropView alarmBuzzerTimeDrop;
    /**
     * Schedule entry whose timelines are on screen. onDropChanged saves the timelines into this
     * entry before loading another one.
     */
    int scheduleIndex;
    /**
     * Seven day rows, index 0 Sunday to 6 Saturday. applySchedule and saveSchedule use the same
     * index into WeekSchedule.days.
     */
    TimeSelectView[] timelines;
    /**
     * Entry selector of the schedule page, with ids 0 to n - 1 and tag 2302.
     */
    DropView scheduleChannelDrop;
    /**
     * Copy target selector: id 0 means all entries and id k means entry k - 1.
     */
    DropView copyTargetDrop;
    /**
     * Index edited by the open trigger overlay: a channel or sensor for showTriggerPage,
     * sensorCount + 2401 for the all-sensors row, or type 0 to 3 on the other-alarm page.
     */
    int triggerIndex;
    /**
     * Trigger page widgets, read by applyTrigger. showOnDrop id 0 means none and id k means
     * channel k.
     */
    SwitchView buzzerSwitch;
    DropView showOnDrop;
    SwitchView emailSwitch;
    private ScrollView scrollView = null;
    boolean active = true;
    /**
     * Menu entries; each InfoItem's count field holds the menu id that becomes currentMenu.
     */
    ArrayList<InfoItem> menuItems = new ArrayList<>();
    /**
     * Number of columns in the channel selection grids.
     */
    int channelsPerRow = 7;
    /**
     * Receives the other-alarm "Set" buttons, whose tags are the types 0 to 3 set in
     * buildOtherAlarmPage.
     */
    private View.OnClickListener otherTriggerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the page underneath so only the overlay is visible; closeMotionTrigger shows
            // it again.
            if (triggerPanel != null) {
                triggerPanel.setVisibility(View.INVISIBLE);
            }
            showLoading(getContext(), AlarmConfigPanel.this, panelWidth, contentHeight, 0, 0);
            showOtherTriggerPage(((Integer) view.getTag()).intValue());
        }
    };
    /**
     * Dispatches on the tag ranges set by the page builders: 2000 + channel for motion and
     * video-loss triggers, 2600 + channel for motion areas, 2401 + sensor for sensor triggers, and
     * sensorCount + 2401 for the all-sensors row. The ranges are checked in this order.
     */
    private View.OnClickListener triggerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (((Integer) view.getTag()).intValue() >= 2000
                    && ((Integer) view.getTag()).intValue() < session.channelCount + 2000) {
                // For example, tag 2003 opens the trigger page for channel index 3, the fourth
                // channel.
                int triggerIndex = ((Integer) view.getTag()).intValue() - 2000;
                showLoading(getContext(), AlarmConfigPanel.this, panelWidth, contentHeight, 0, 0);
                showTriggerPage(triggerIndex);
            } else if (((Integer) view.getTag()).intValue() >= 2600
                    && ((Integer) view.getTag()).intValue() < session.channelCount + 2600) {
                // Area buttons open the area editor for the channel, for example tag 2601 for
                // channel index 1.
                int areaIndex = ((Integer) view.getTag()).intValue() - 2600;
                showLoading(getContext(), AlarmConfigPanel.this, panelWidth, contentHeight, 0, 0);
                showAreaEditor(areaIndex);
            } else if (((Integer) view.getTag()).intValue() >= 2401
                    && ((Integer) view.getTag()).intValue() < session.sensorCount + 2401) {
                // Sensor "Set" buttons, for example tag 2405 for sensor index 4.
                int sensorIndex = ((Integer) view.getTag()).intValue() - 2401;
                showLoading(getContext(), AlarmConfigPanel.this, panelWidth, contentHeight, 0, 0);
                showTriggerPage(sensorIndex);
            } else if (((Integer) view.getTag()).intValue() == session.sensorCount + 2401) {
                // The all-sensors tag is passed on unchanged; showTriggerPage recognizes it and
                // prefills the page from sensor 0.
                int allIndex = session.sensorCount + 2401;
                showLoading(getContext(), AlarmConfigPanel.this, panelWidth, contentHeight, 0, 0);
                showTriggerPage(allIndex);
            }
            // Runs after every branch, including a tag that matched no range.
            if (triggerPanel != null) {
                triggerPanel.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Shared by the motion and sensor master switches. setEnabledState uses currentMenu, not the
     * tag, to decide which widgets to toggle.
     */
    private SwitchListener allSwitchListener = new SwitchListener() {
        @Override
        public void onSwitchChanged(SwitchView switchView, int tag, boolean checked) {
            setEnabledState(checked);
        }
    };
    /**
     * Channel open in the area editor, -1 until showAreaEditor sets it; closeArea passes areaIndex
     * + 1 to switchPlayIndex.
     */
    int areaIndex = -1;
    /**
     * Preset entries collected from the first-load replies, each with id equal to its channel;
     * listTriggers filters them per channel.
     */
    private ArrayList<DeviceInfo2> zoneList = new ArrayList<>();
    /**
     * Handles the area overlay buttons: tag 2100 (OK) stores the grid, tag 2101 (Cancel) discards
     * it. addActionButtons in showAreaEditor sets both tags.
     */
    private View.OnClickListener areaButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ((Integer) view.getTag()) {
                case 2100:
                    onAreaOk();
                    break;
                case 2101:
                    closeArea();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Tags 2001 and 2002 come from the trigger page, 2500 and 2501 from the other-alarm trigger
     * page; each pair is OK then Cancel.
     */
    private View.OnClickListener triggerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ((Integer) view.getTag()) {
                case 2001:
                    applyTrigger();
                    break;
                case 2002:
                    closeTriggerPage();
                    break;
                case 2500:
                    applyMotionTrigger();
                    break;
                case 2501:
                    closeMotionTrigger();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether the fourth other-alarm type exists. sendQueryRequests(false) for menu 1005 clears
     * it, and replies 3850 to 3852 set it again. It decides between 3 and 4 rows in
     * buildOtherAlarmPage and between 10 and 13 records in buildOtherAlarmPacket.
     */
    private boolean diskErrorSupported = true;
    /**
     * True until the first sendQueryRequests call, which fetches preset lists, cruise lists and
     * name limits instead of menu data.
     */
    private boolean firstLoad = true;
    /**
     * Cruise tables collected from the first-load replies, one per cruise, with rows holding the
     * channel; listAreaChannels filters them.
     */
    ArrayList<Table> areaChannelConfigs = new ArrayList<>();
    /**
     * Created with no looper argument, so it runs on the thread that built the panel.
     * parseResponse posts the menu id, and each case either builds the page (triggerPanel null) or
     * refreshes the widgets already on screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Alarm-out schedule.
                case 100:
                    if (triggerPanel == null) {
                        showAlarmOutChannelList();
                    } else {
                        refreshAlarmOutSchedule();
                    }
                    break;
                // A motion reply posts 1000 twice, from records 2316 and 2317. The first message
                // builds the page and the second fills it through refreshMotion.
                case 1000:
                    if (triggerPanel == null) {
                        buildMotionPage();
                    } else {
                        refreshMotion();
                    }
                    break;
                // Motion schedule.
                case 1001:
                    if (triggerPanel == null) {
                        showMotionChannelList();
                    } else {
                        refreshSchedule();
                    }
                    break;
                // Sensor page, posted by record 2061.
                case 1002:
                    if (triggerPanel == null) {
                        buildSensorPage();
                    } else {
                        refreshSensor();
                    }
                    break;
                case 1003:
                    if (triggerPanel == null) {
                        showSensorChannelList();
                    } else {
                        refreshSensorSchedule();
                    }
                    break;
                // The video-loss page holds no stored values, so a later message only removes the
                // loading overlay.
                case 1004:
                    if (triggerPanel == null) {
                        buildVideoLossPage();
                    } else {
                        hideLoading(AlarmConfigPanel.this);
                    }
                    break;
                // The other-alarm page holds only buttons, so a later message only removes the
                // loading overlay.
                case 1005:
                    if (triggerPanel == null) {
                        buildOtherAlarmPage();
                    } else {
                        hideLoading(AlarmConfigPanel.this);
                    }
                    break;
                // Alarm-out page, posted by record 1796.
                case 1006:
                    if (triggerPanel == null) {
                        buildAlarmOutPage();
                    } else {
                        refreshAlarmOut();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Forwards the dropdown tag to onDropChanged. Only tags 2200 + channel, 2300 and 2302 act
     * there; the shared tags 1 and -1 fall through.
     */
    private DropView.ItemSelectListener dropSelectListener = new DropView.ItemSelectListener() {
        @Override
        public void onItemSelected(DropView dropView, BaseAdapter adapter, int position, long id) {
            int tag = (Integer) dropView.getTag();
            onDropChanged(tag);
        }
    };
    private Context viewContext;

    /**
     * Only stores the context. Widgets are built later in onLayoutDone, once the layout params
     * give the panel its size.
     */
    public AlarmConfigPanel(Context context, String title) {
        super(context, title);
        this.viewContext = context;
    }

    /**
     * Reads the device capability flags, derives all sizes from the screen, and builds the menu of
     * categories. Each menu click discards the previous page and overlays and starts a fresh
     * query; the page appears when the reply's Handler message arrives.
     */
    @Override
    public void onLayoutDone() {
        remoteConfigSupported = session.getServerClient().supportsRemoteConfig();
        extendedAlarmSupported = session.getServerClient().supportsExtendedAlarm();
        ipSensorStatusSupported = session.getServerClient().supportsIpSensorStatus();
        showActions();
        panelWidth = getLayoutParams().width;
        contentHeight = getLayoutParams().height;
        // Example: Dimens.margin 20 on a 1280 pixel wide screen gives 20 * 1280 / 640 = 40.
        marginX = (int) (Dimens.margin * AppConfig.screenWidth / 640.0F);
        contentWidth = AppConfig.screenWidth - marginX * 2;
        lineHeight = 1;
        // Integer math against a 1136 pixel reference; a 2272 pixel high screen doubles each
        // Dimens value.
        switchSize = Dimens.switchHeight * AppConfig.screenHeight / 1136;
        switchWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;
        allSwitchWidth = Dimens.allSwitchSize * AppConfig.screenHeight / 1136;
        allSwitchHeight = allSwitchWidth;
        textHeight = Dimens.editHeight * AppConfig.screenHeight / 1136;
        rowHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;
        channelSpacing = (int) (Dimens.channelSpacing * AppConfig.screenWidth / 640.0F);

        // The second InfoItem argument is the menu id, read back as count in the click handler.
        menuItems.add(new InfoItem(getContext().getText(video.dvc.connect.R.string.Configure_Alarm_UI_Motion).toString(), 1000));
        menuItems.add(new InfoItem(getContext().getText(video.dvc.connect.R.string.Configure_Alarm_UI_MotionSchedule).toString(), 1001));
        // Simple devices get no sensor entries.
        if (!session.getServerClient().isSimpleDevice()) {
            menuItems.add(new InfoItem(getContext().getText(video.dvc.connect.R.string.Configure_Alarm_UI_Sensor).toString(), 1002));
            menuItems.add(new InfoItem(getContext().getText(video.dvc.connect.R.string.Configure_Alarm_UI_SensorSchedule).toString(), 1003));
        }
        // Video loss is listed for non-analog devices, for hybrid devices, or when the device
        // reports support for it.
        if (!session.getServerClient().isAnalog() || session.getServerClient().isHybrid() || session.getServerClient().supportsVideoLoss()) {
            menuItems.add(new InfoItem(getContext().getText(video.dvc.connect.R.string.Configure_Alarm_UI_VideoLoss).toString(), 1004));
        }
        menuItems.add(new InfoItem(getContext().getText(video.dvc.connect.R.string.Configure_Alarm_UI_OtherAlarm).toString(), 1005));
        menuItems.add(new InfoItem(getContext().getText(video.dvc.connect.R.string.Configure_Alarm_UI_AlarmOut).toString(), 1006));
        // Same condition that adds the alarm-output list in buildAlarmOutPage and the four-record
        // form of buildAlarmOutPacket.
        if (!session.getServerClient().isSimpleDevice() && session.getServerClient().supportsAlarmOut()) {
            menuItems.add(new InfoItem(getContext().getText(video.dvc.connect.R.string.Configure_Alarm_UI_AlarmOutSchedule).toString(), 100));
        }
        menuList = new InfoListView(getContext());
        menuList.setItems(getContext(), menuItems);
        // The list spans the screen width minus margin, shifted right by margin / 2 so it is
        // centered, and starts below the title bar.
        addView(menuList, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth - margin, -2, margin / 2, titleBarHeight + margin));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry's id and title drive everything that follows: the query ids,
                // the page builder, and the title restored after overlays.
                currentMenu = menuItems.get(position).count;
                currentMenuTitle = menuItems.get(position).text;
                // Removing the old page makes the Handler build the new category instead of
                // refreshing the old widgets.
                if (triggerPanel != null) {
                    triggerPanel.removeAllViews();
                    removeView(triggerPanel);
                    triggerPanel = null;
                }
                // Hiding first keeps a single loading overlay when one was still shown.
                hideLoading(AlarmConfigPanel.this);
                showLoading(getContext(), AlarmConfigPanel.this, panelWidth, contentHeight, 0, 0);
                // Clears any trigger or area overlay left from the previous category.
                closeTriggerPage();
                closeMotionTrigger();
                closeArea();
                // report false: for the other-alarm menu this clears diskErrorSupported and asks
                // for the three disk-error records again.
                sendQueryRequests(false);
            }
        });
    }

    /**
     * Builds the motion table: a header, one row per channel with enable switch, hold dropdown and
     * trigger and area buttons, then an "all" row that can override every channel. The widgets
     * start without device values; refreshMotion, run from the second 1000 message, applies
     * motionEnabled and motionHold.
     */
    private void buildMotionPage() {
        if (menuList != null) {
            menuList.setVisibility(View.INVISIBLE);
        }
        if (triggerPanel != null) {
            triggerPanel.removeAllViews();
            removeView(triggerPanel);
            triggerPanel = null;
        }
        // The widget arrays are reallocated on each build, so references from an earlier page are
        // dropped.
        int channelCount = session.channelCount;
        motionEnableSwitches = new SwitchView[channelCount];
        motionHoldDrops = new DropView[channelCount];
        motionSetButtons = new TextView[channelCount];
        motionAreaButtons = new TextView[channelCount];
        // The final entry is localized text, so it gets id -1 instead of being parsed.
        String[] entries = {"5", "10", "20", "30", "60", "120",
                getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_HoldTime_Alway)};
        holdTimeItems = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.title = entries[i];
            if (i == entries.length - 1) {
                entry.priority = -1;
            } else {
                entry.priority = Integer.parseInt(entry.title);
            }
            holdTimeItems.add(entry);
        }

        int screenWidth = AppConfig.screenWidth;
        int buttonHeight = AppConfig.screenHeight * 10 / 1136;
        int panelHeight = contentHeight - titleBarHeight;
        int panelTop = titleBarHeight;
        int buttonWidth = AppConfig.screenHeight * 30 / 1136;
        int spacing = (int) (AppConfig.screenWidth * 5 / 640.0F);
        int labelWidth = switchWidth;
        int channelWidth = (int) (panelWidth * 0.1);
        // The width left after the channel column, the switch, both margins and three gaps is
        // split into three equal columns. Example: panelWidth 640, channelWidth 64, switchWidth
        // 80, marginX 20, spacing 5 give (640 - 64 - 80 - 40 - 15) / 3 = 147.
        int columnWidth = (panelWidth - channelWidth - labelWidth - marginX * 2 - spacing * 3) / 3;
        int titleTop = titleBarHeight;

        // The page is placed just below the title bar.
        triggerPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, panelTop);
        int labelLeft = marginX;
        // Header labels for channel, enable, hold, trigger and area; labelLeft advances by each
        // column width plus spacing so the rows below line up.
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, channelWidth, rowHeight, labelLeft, 0, 1);
        int channelStep = channelWidth + spacing;
        labelLeft += channelStep;
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.enable), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER, switchWidth, rowHeight, labelLeft, 0, 1);
        labelLeft += (switchWidth + spacing);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_HoldTime),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, labelLeft, 0, 1).setGravity(Gravity.CENTER);
        int columnStep = columnWidth + spacing;
        labelLeft += columnStep;
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Trigger),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, labelLeft, 0, 1).setGravity(Gravity.CENTER);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Area),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, labelLeft + columnStep, 0, 1).setGravity(Gravity.CENTER);
        // A full-width separator goes below the header; the scroll view fills the rest of the
        // page.
        int labelTop = rowHeight + 0;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        ScrollView scroll = addScrollView(getContext(), triggerPanel, panelWidth, panelHeight - labelTop, 0, labelTop, 1);
        BaseLayout layout = addLayout(getContext(), scroll, panelWidth, panelHeight - labelTop, 0, 0);

        int viewTop = 0;
        // Runs channelCount + 1 times; the extra final pass builds the "all" row below the channel
        // rows.
        for (int i = 0; i <= session.channelCount; i++) {
            if (i == session.channelCount) {
                int rowLeft = marginX;
                addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_ALL),
                        Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, -2, textHeight, rowLeft, viewTop + rowHeight - textHeight, 1);
                viewTop += rowHeight;
                addTextView(getContext(), layout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, viewTop, 1)
                        .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
                viewTop += lineHeight;
                // Master switch of the all row. Its tag is not read by allSwitchListener.
                allChannelsSwitch = addSwitch(getContext(), layout, "", false, 0, allSwitchWidth, allSwitchHeight, rowLeft,
                        viewTop + (rowHeight - allSwitchHeight) / 2, 1);
                allChannelsSwitch.setTag(Integer.valueOf(1008));
                allChannelsSwitch.setSwitchListener(allSwitchListener);
                int switchLeft = rowLeft + channelStep;
                allChannelsEnableSwitch = addSwitch(getContext(), layout, "", false, 1, switchWidth, switchSize, switchLeft,
                        viewTop + (rowHeight - switchSize) / 2, 1);
                // Stays disabled until setEnabledState(true) turns on the all-row widgets.
                allChannelsEnableSwitch.setEnabled(false);
                int dropLeft = switchLeft + (switchWidth + spacing);
                allHoldDrop = addDropView(getContext(), layout, columnWidth, textHeight, columnWidth, false, dropLeft,
                        viewTop + (rowHeight - textHeight) / 2, 1, holdTimeItems.size());
                allHoldDrop.setItemInterface(dropSelectListener);
                allHoldDrop.setValues(holdTimeItems);
                // Preselects holdTimeItems[1], the 10 second entry.
                allHoldDrop.selectById(holdTimeItems.get(1).priority);
                // Tag 1 matches no branch in onDropChanged; the value is only read when the packet
                // is built.
                allHoldDrop.setTag(Integer.valueOf(1));
                viewTop += rowHeight;
                addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, viewTop, 1)
                        .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
                viewTop += lineHeight;
            } else {
                int rowLeft = marginX;
                addTextView(getContext(), layout, Integer.toString(i + 1), Color.BLACK, AppConfig.textSize, Gravity.CENTER,
                        channelWidth, rowHeight, rowLeft, viewTop, 1);
                int switchLeft = rowLeft + channelStep;
                // Created unchecked; refreshMotion sets the stored state afterwards.
                motionEnableSwitches[i] = addSwitch(getContext(), layout, "", false, 1, switchWidth, switchSize, switchLeft,
                        viewTop + (rowHeight - switchSize) / 2, 1);
                int dropLeft = switchLeft + (switchWidth + spacing);
                motionHoldDrops[i] = addDropView(getContext(), layout, columnWidth, textHeight, columnWidth, true, dropLeft,
                        viewTop + (rowHeight - textHeight) / 2, 1, holdTimeItems.size());
                // Same hold choices as the all row; refreshMotion selects motionHold[i].
                motionHoldDrops[i].setValues(holdTimeItems);
                motionHoldDrops[i].setItemInterface(dropSelectListener);
                motionHoldDrops[i].setTag(Integer.valueOf(1));
                int setLeft = dropLeft + columnStep;
                motionSetButtons[i] = addTextView(getContext(), layout,
                        getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Set), Color.BLACK,
                        AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, setLeft, viewTop, 1);
                // Tag 2000 + i lets triggerClickListener open showTriggerPage(i).
                motionSetButtons[i].setTag(Integer.valueOf(i + 2000));
                motionSetButtons[i].setOnClickListener(triggerClickListener);
                motionAreaButtons[i] = addTextView(getContext(), layout,
                        getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Set), Color.BLACK,
                        AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, setLeft + columnStep, viewTop, 1);
                motionAreaButtons[i].setGravity(Gravity.CENTER);
                // Tag 2600 + i lets triggerClickListener open showAreaEditor(i).
                motionAreaButtons[i].setTag(Integer.valueOf(i + 2600));
                motionAreaButtons[i].setOnClickListener(triggerClickListener);
                viewTop += rowHeight;
                addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, viewTop, 1)
                        .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
                viewTop += lineHeight;
            }
        }
        // A blank spacer 200 pixels tall below the last row extends the scrollable height.
        addTextView(getContext(), layout, "", panelWidth, 200, 0, viewTop, 1);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Builds the sensor table with one row per listed sensor and an "all" row. Unlike the motion
     * page, the rows take their values at build time from sensorEnabled, sensorNames, sensorType
     * and sensorHold. It runs on the message posted by record 2061, so those arrays must already
     * have been parsed.
     */
    private void buildSensorPage() {
        if (menuList != null) {
            menuList.setVisibility(View.INVISIBLE);
        }
        if (triggerPanel != null) {
            triggerPanel.removeAllViews();
            removeView(triggerPanel);
            triggerPanel = null;
        }

        // Same hold choices as the motion page, kept in sensorHoldItems for the sensor dropdowns.
        String[] entries = {"5", "10", "20", "30", "60", "120",
                getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_HoldTime_Alway)};
        sensorHoldItems = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.title = entries[i];
            if (i == entries.length - 1) {
                entry.priority = -1;
            } else {
                entry.priority = Integer.parseInt(entry.title);
            }
            sensorHoldItems.add(entry);
        }
        // NO and NC get ids 0 and 1, the values stored in sensorType.
        String[] typeItems = {"NO", "NC"};
        sensorTypeItems = new ArrayList<>();
        for (int i = 0; i < typeItems.length; i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.title = typeItems[i];
            entry.priority = i;
            sensorTypeItems.add(entry);
        }

        int panelHeight = contentHeight - titleBarHeight;
        int panelTop = titleBarHeight;
        int channelWidth = (int) (panelWidth * 0.1);
        // The width left after the channel column, the switch, two margins and four gaps is split
        // 30 / 25 / 25 / 20 percent among name, type, hold and trigger.
        int nameWidth = (int) ((panelWidth - marginX * 2 - switchWidth - channelWidth - margin * 4) * 0.3);
        int typeWidth = (int) ((panelWidth - marginX * 2 - switchWidth - channelWidth - margin * 4) * 0.25);
        int holdWidth = (int) ((panelWidth - marginX * 2 - switchWidth - channelWidth - margin * 4) * 0.25);
        int setWidth = (int) ((panelWidth - marginX * 2 - switchWidth - channelWidth - margin * 4) * 0.2);
        int titleTop = titleBarHeight;
        int labelLeft = marginX;

        // White background so the hidden menu list does not show through.
        triggerPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, panelTop);
        triggerPanel.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, channelWidth, rowHeight, labelLeft, 0, 1).setGravity(Gravity.CENTER);
        int switchLeft = labelLeft + (channelWidth + margin);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.enable), Color.BLACK,
                AppConfig.textSize, Gravity.CENTER, switchWidth, rowHeight, switchLeft, 0, 1);
        int nameLeft = switchLeft + (switchWidth + margin);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Sensor_Name),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, nameWidth, rowHeight, nameLeft, 0, 1).setGravity(Gravity.CENTER);
        int typeLeft = nameLeft + (nameWidth + margin);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Type),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, typeWidth, rowHeight, typeLeft, 0, 1);
        int holdLeft = typeLeft + (typeWidth + margin);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_HoldTime),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, holdWidth, rowHeight, holdLeft, 0, 1);
        int setLeft = holdLeft + (holdWidth + margin);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Trigger),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, setWidth, rowHeight, setLeft, 0, 1).setGravity(Gravity.CENTER);
        int labelTop = rowHeight + 0;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        // The header stays fixed while the rows scroll underneath it.
        ScrollView scroll = addScrollView(getContext(), triggerPanel, panelWidth, panelHeight - labelTop, 0, labelTop, 1);
        BaseLayout layout = addLayout(getContext(), scroll, panelWidth, panelHeight - labelTop, 0, 0);
        // Arrays sized to the full sensor count; entries of skipped IP sensors stay null.
        int sensorCount = session.sensorCount;
        sensorEnableSwitches = new SwitchView[sensorCount];
        sensorNameEdits = new EditText[sensorCount];
        sensorTypeDrops = new DropView[sensorCount];
        sensorHoldDrops = new DropView[sensorCount];
        sensorSetButtons = new TextView[sensorCount];
        // One filter instance is shared by all name edits, sized from nameLength received on first
        // load.
        InputFilter[] filters = {new MaxBytesInputFilter(nameLength)};
        int scrollTop = 0;
        // Runs sensorCount + 1 times; the final pass builds the "all" row.
        for (int i = 0; i <= sensorCount; i++) {
            if (i == sensorCount) {
                int rowLeft = marginX;
                addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_ALL),
                        Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, -2, textHeight, rowLeft, scrollTop + rowHeight - textHeight, 1);
                scrollTop += rowHeight;
                addTextView(getContext(), layout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, scrollTop, 1)
                        .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
                scrollTop += lineHeight;
                // Both master switches share allSwitchListener; currentMenu 1002 routes it to the
                // sensor widgets.
                sensorAllSwitch = addSwitch(getContext(), layout, "", false, 0, allSwitchWidth, allSwitchHeight, rowLeft,
                        scrollTop + (rowHeight - allSwitchHeight) / 2, 1);
                sensorAllSwitch.setTag(Integer.valueOf(2400));
                sensorAllSwitch.setSwitchListener(allSwitchListener);
                int rowSwitchLeft = rowLeft + (channelWidth + margin);
                sensorAllSwitch.setTag(Integer.valueOf(2400));
                sensorAllEnableSwitch = addSwitch(getContext(), layout, "", false, 1, switchWidth, switchSize, rowSwitchLeft,
                        scrollTop + (rowHeight - switchSize) / 2, 1);
                int rowNameLeft = rowSwitchLeft + (switchWidth + margin);
                sensorAllNameEdit = addEditText(getContext(), layout, "", nameWidth, textHeight, rowNameLeft,
                        scrollTop + (rowHeight - textHeight) / 2, 1, 1);
                // The name is never taken from this edit; in all mode buildSensorPacket still
                // reads each sensor's own name edit.
                sensorAllNameEdit.setEnabled(false);
                sensorAllNameEdit.setFilters(filters);
                int rowTypeLeft = rowNameLeft + (nameWidth + margin);
                sensorAllTypeDrop = addDropView(getContext(), layout, typeWidth, textHeight, typeWidth, false, rowTypeLeft,
                        scrollTop + (rowHeight - textHeight) / 2, 2, sensorTypeItems.size());
                sensorAllTypeDrop.setTag(Integer.valueOf(1));
                sensorAllTypeDrop.setItemInterface(dropSelectListener);
                sensorAllTypeDrop.setValues(sensorTypeItems);
                // Preselects the second type entry, NC with id 1.
                sensorAllTypeDrop.selectById(sensorTypeItems.get(1).priority);
                int rowHoldLeft = rowTypeLeft + (typeWidth + margin);
                sensorAllHoldDrop = addDropView(getContext(), layout, holdWidth, textHeight, holdWidth, false, rowHoldLeft,
                        scrollTop + (rowHeight - textHeight) / 2, 2, sensorHoldItems.size());
                sensorAllHoldDrop.setTag(Integer.valueOf(1));
                sensorAllHoldDrop.setItemInterface(dropSelectListener);
                sensorAllHoldDrop.setValues(sensorHoldItems);
                // Preselects the 10 second hold entry.
                sensorAllHoldDrop.selectById(sensorHoldItems.get(1).priority);
                int rowSetLeft = rowHoldLeft + (holdWidth + margin);
                sensorAllSetButton = addTextView(getContext(), layout,
                        getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Set), Color.BLACK,
                        AppConfig.textSize, Gravity.CENTER, setWidth, rowHeight, rowSetLeft, scrollTop, 1);
                // Created disabled and grey; setEnabledState does not re-enable it.
                sensorAllSetButton.setEnabled(false);
                sensorAllSetButton.setTextColor(Color.GRAY);
                sensorAllSetButton.setTag(Integer.valueOf(i + 2401));
                sensorAllSetButton.setGravity(Gravity.CENTER);
                scrollTop += rowHeight;
                addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, scrollTop, 1)
                        .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
                scrollTop += lineHeight;
            } else {
                // the last sensors belong to IP channels and are listed only when enabled there
                if (i >= sensorCount - session.ipChannelCount) {
                    if (i < sensorCount - session.ipChannelCount) {
                        continue;
                    }
                    // Sensor i maps to triggerBlocks[i - (sensorCount - ipChannelCount)]. Example:
                    // 16 sensors and 4 IP channels map sensors 12 to 15 to blocks 0 to 3.
                    if (triggerBlocks == null || triggerBlocks[i - (sensorCount - session.ipChannelCount)].mode != 1) {
                        continue;
                    }
                }
                int rowLeft = marginX;
                addTextView(getContext(), layout, Integer.toString(i + 1), Color.BLACK, AppConfig.textSize, Gravity.CENTER,
                        channelWidth, rowHeight, rowLeft, scrollTop, 1);
                int rowSwitchLeft = rowLeft + (channelWidth + margin);
                // The switch starts checked when the stored flag is 1.
                sensorEnableSwitches[i] = addSwitch(getContext(), layout, "", sensorEnabled[i] == 1, 1, switchWidth, switchSize,
                        rowSwitchLeft, scrollTop + (rowHeight - switchSize) / 2, 1);
                int rowNameLeft = rowSwitchLeft + (switchWidth + margin);
                // Starts with the parsed name, which is empty when the stored blob held no zero
                // byte.
                sensorNameEdits[i] = addEditText(getContext(), layout, sensorNames[i], nameWidth, textHeight, rowNameLeft,
                        scrollTop + (rowHeight - textHeight) / 2, 1, 1);
                sensorNameEdits[i].setFilters(filters);
                sensorNameEdits[i].setSingleLine();
                sensorNameEdits[i].setEllipsize(TextUtils.TruncateAt.END);
                int rowTypeLeft = rowNameLeft + (nameWidth + margin);
                sensorTypeDrops[i] = addDropView(getContext(), layout, typeWidth, textHeight, typeWidth, true, rowTypeLeft,
                        scrollTop + (rowHeight - textHeight) / 2, 2, sensorTypeItems.size());
                // Tag i is below 2200, so onDropChanged ignores changes to this dropdown.
                sensorTypeDrops[i].setTag(Integer.valueOf(i));
                sensorTypeDrops[i].setValues(sensorTypeItems);
                // selectById picks the entry with that id, so 0 is NO and 1 is NC.
                sensorTypeDrops[i].selectById(sensorType[i]);
                sensorTypeDrops[i].setItemInterface(dropSelectListener);
                int rowHoldLeft = rowTypeLeft + (typeWidth + margin);
                sensorHoldDrops[i] = addDropView(getContext(), layout, holdWidth, textHeight, typeWidth, true, rowHoldLeft,
                        scrollTop + (rowHeight - textHeight) / 2, 2, sensorHoldItems.size());
                sensorHoldDrops[i].setTag(Integer.valueOf(i));
                sensorHoldDrops[i].setValues(sensorHoldItems);
                // Stored hold values of 0 were already turned into 5 by parseResponse.
                sensorHoldDrops[i].selectById(sensorHold[i]);
                sensorHoldDrops[i].setItemInterface(dropSelectListener);
                int rowSetLeft = rowHoldLeft + (holdWidth + margin);
                sensorSetButtons[i] = addTextView(getContext(), layout,
                        getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Set), Color.BLACK,
                        AppConfig.textSize, Gravity.CENTER, setWidth, rowHeight, rowSetLeft, scrollTop, 1);
                // Tag 2401 + i lets triggerClickListener open the trigger page for sensor i.
                sensorSetButtons[i].setTag(Integer.valueOf(i + 2401));
                sensorSetButtons[i].setGravity(Gravity.CENTER);
                sensorSetButtons[i].setOnClickListener(triggerClickListener);
                scrollTop += rowHeight;
                addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, scrollTop, 1)
                        .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
                scrollTop += lineHeight;
            }
        }
        // A blank spacer 200 pixels tall below the last row extends the scrollable height.
        addTextView(getContext(), layout, "", panelWidth, 200, 0, scrollTop, 1);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Lists each channel with a single "Set" button for its video-loss trigger. It reuses the 2000
     * + channel tags, so triggerClickListener opens the same showTriggerPage as the motion page;
     * with currentMenu 1004 the record grid is left out there.
     */
    private void buildVideoLossPage() {
        if (menuList != null) {
            menuList.setVisibility(View.INVISIBLE);
        }
        if (triggerPanel != null) {
            triggerPanel.removeAllViews();
            removeView(triggerPanel);
            triggerPanel = null;
        }

        int padding = (int) (AppConfig.screenWidth * 10 / 640.0F);
        int buttonHeight = AppConfig.screenHeight * 10 / 1136;
        int panelHeight = contentHeight - titleBarHeight;
        int buttonWidth = AppConfig.screenHeight * 30 / 1136;
        // Channel labels take 40 percent of the width and the buttons the remaining 60 percent
        // minus padding.
        int labelWidth = (int) (panelWidth * 0.4);
        int labelWidth2 = (int) (panelWidth * 0.6) - padding;
        int panelTop = titleBarHeight;

        triggerPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, panelTop);
        triggerPanel.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel),
                Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER, labelWidth, rowHeight, 0, 0, 1);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Trigger),
                Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER, labelWidth2, rowHeight, labelWidth, 0, 1);
        int labelTop = 0;
        int headerTop = rowHeight + 0;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, headerTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        headerTop += lineHeight;
        ScrollView scroll = addScrollView(getContext(), triggerPanel, panelWidth, panelHeight - headerTop, 0, headerTop, 1);
        BaseLayout layout = addLayout(getContext(), scroll, panelWidth, panelHeight - headerTop, 0, 0);
        // labelTop advances by one row plus one separator line per channel.
        for (int i = 0; i < session.channelCount; i++) {
            addTextView(getContext(), layout, Integer.toString(i + 1), Color.BLACK, AppConfig.textSize, Gravity.CENTER,
                    labelWidth, rowHeight, 0, labelTop, 1);
            TextView setButton = addTextView(getContext(), layout,
                    getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Set), Color.BLACK,
                    AppConfig.textSize, Gravity.CENTER, labelWidth2, rowHeight, labelWidth, labelTop, 1);
            setButton.setTag(Integer.valueOf(i + 2000));
            setButton.setOnClickListener(triggerClickListener);
            labelTop += rowHeight;
            addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, labelTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            labelTop += lineHeight;
        }
        addTextView(getContext(), layout, "", panelWidth, 200, 0, labelTop, 1);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Lists the other-alarm types, each with a "Set" button whose tag is the type index. The same
     * index selects slots 0 to 3 of buzzerEnabled, alarmOutMasks and emailEnabled, which records
     * 3841 to 3852 fill.
     */
    private void buildOtherAlarmPage() {
        if (menuList != null) {
            menuList.setVisibility(View.INVISIBLE);
        }
        if (triggerPanel != null) {
            triggerPanel.removeAllViews();
            removeView(triggerPanel);
            triggerPanel = null;
        }

        int padding = (int) (AppConfig.screenWidth * 10 / 640.0F);
        int panelHeight = contentHeight - titleBarHeight;
        int panelTop = titleBarHeight;
        int buttonWidth = AppConfig.screenHeight * 30 / 1136;
        int labelWidth = (int) (panelWidth * 0.4);
        int labelWidth2 = (int) (panelWidth * 0.6) - padding;
        int titleTop = titleBarHeight;

        triggerPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, titleTop);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_OtherA_Type),
                Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER, labelWidth, rowHeight, 0, 0, 1).setGravity(Gravity.CENTER);
        int triggerLeft = labelWidth + padding;
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Trigger),
                Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER, labelWidth2, rowHeight, triggerLeft, 0, 1).setGravity(Gravity.CENTER);
        int labelTop = 0;
        int headerTop = rowHeight + 0;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, headerTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        headerTop += lineHeight;
        ScrollView scroll = addScrollView(getContext(), triggerPanel, panelWidth, panelHeight - headerTop, 0, headerTop, 1);
        BaseLayout layout = addLayout(getContext(), scroll, panelWidth, panelHeight - headerTop, 0, 0);
        int typeCount;
        // The fourth row, disk read/write error, exists only while diskErrorSupported is true.
        if (diskErrorSupported) {
            typeCount = 4;
        } else {
            typeCount = 3;
        }
        for (int i = 0; i < typeCount; i++) {
            TextView typeLabel = addTextView(getContext(), layout, "", Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER,
                    labelWidth, rowHeight, 0, labelTop, 1);
            typeLabel.setGravity(Gravity.CENTER);
            String label;
            // Type 0 is disk full, 1 IP conflict, 2 network and 3 disk read/write error;
            // showOtherTriggerPage uses the same mapping.
            if (i == 0) {
                label = getContext().getString(video.dvc.connect.R.string.diskFull);
            } else if (i == 1) {
                label = getContext().getString(video.dvc.connect.R.string.ipConflict);
            } else if (i != 2) {
                label = getContext().getString(video.dvc.connect.R.string.diskRWError);
            } else {
                label = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_OtherA_Type_Net);
            }
            typeLabel.setText(label);
            TextView setButton = addTextView(getContext(), layout,
                    getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Set), Color.BLACK,
                    AppConfig.textSize, Gravity.CENTER, labelWidth2, rowHeight, triggerLeft, labelTop, 1);
            // Tag i routes through otherTriggerClickListener to showOtherTriggerPage(i).
            setButton.setTag(Integer.valueOf(i));
            setButton.setGravity(Gravity.CENTER);
            setButton.setOnClickListener(otherTriggerClickListener);
            labelTop += rowHeight;
            addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, labelTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            labelTop += lineHeight;
        }
        addTextView(getContext(), layout, "", panelWidth, 200, 0, labelTop, 1);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Builds the alarm-out page: the buzzer switch and buzzer time at the top and, for capable
     * devices, a list of outputs with name and hold. Values come from buzzerFlag, buzzerHold,
     * alarmOutNames and alarmOutHold, parsed before record 1796 posted the message.
     */
    private void buildAlarmOutPage() {
        // Hold choices with ids equal to the seconds and -1 for the final "always" entry; they are
        // used by both the buzzer time and the output holds.
        String[] entries = new String[7];
        entries[0] = "5";
        entries[1] = "10";
        entries[2] = "20";
        entries[3] = "30";
        entries[4] = "60";
        entries[5] = "120";
        entries[6] = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_HoldTime_Alway);
        ArrayList<ConfigEntry> configEntries = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.title = entries[i];
            if (i == entries.length - 1) {
                entry.priority = -1;
            } else {
                entry.priority = Integer.parseInt(entry.title);
            }
            configEntries.add(entry);
        }
        if (menuList != null) {
            menuList.setVisibility(View.INVISIBLE);
        }
        if (triggerPanel != null) {
            triggerPanel.removeAllViews();
            removeView(triggerPanel);
            triggerPanel = null;
        }

        int padding = (int) (AppConfig.screenWidth * 10 / 640.0F);
        int buttonHeight = AppConfig.screenHeight * 10 / 1136;
        int panelHeight = contentHeight - titleBarHeight;
        int panelTop = titleBarHeight;
        int buttonWidth = AppConfig.screenHeight * 30 / 1136;
        int numberWidth = (int) (panelWidth * 0.1);
        int columnWidth = (panelWidth - numberWidth - marginX * 3) / 2;

        triggerPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, panelTop);
        triggerPanel.setBackgroundColor(Color.WHITE);
        int halfWidth = (int) ((panelWidth - marginX * 2) * 0.5);
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Buzzer),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, halfWidth, textHeight, padding, (rowHeight - textHeight) / 2 + 0, 1);
        // The switch starts on only when the stored flag is 1.
        alarmBuzzerSwitch = addSwitch(getContext(), triggerPanel, "", buzzerFlag == 1, 1, switchWidth, switchSize,
                AppConfig.screenWidth - marginX - switchWidth, (rowHeight - switchSize) / 2 + 0, 1);
        // Keeps the time dropdown usable only while the buzzer is on.
        alarmBuzzerSwitch.setSwitchListener(new SwitchListener() {
            @Override
            public void onSwitchChanged(SwitchView switchView, int tag, boolean checked) {
                if (alarmBuzzerTimeDrop != null) {
                    alarmBuzzerTimeDrop.setEnabledState(checked);
                }
            }
        });
        int labelTop = rowHeight + 0;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, contentWidth, lineHeight, marginX, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Buzzer_Time),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER, halfWidth, textHeight, marginX, labelTop + (rowHeight - textHeight) / 2, 1);
        alarmBuzzerTimeDrop = addDropView(getContext(), triggerPanel, halfWidth, textHeight, halfWidth, true, marginX + halfWidth,
                labelTop + (rowHeight - textHeight) / 2, 2, configEntries.size());
        alarmBuzzerTimeDrop.setValues(configEntries);
        alarmBuzzerTimeDrop.selectById(buzzerHold);
        alarmBuzzerTimeDrop.setItemInterface(dropSelectListener);
        // Tag -1 matches no branch in onDropChanged.
        alarmBuzzerTimeDrop.setTag(Integer.valueOf(-1));
        // Matches the listener's rule when the page opens with the buzzer off.
        if (buzzerFlag != 1) {
            alarmBuzzerTimeDrop.setEnabledState(false);
        }
        labelTop += rowHeight;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, contentWidth, lineHeight, marginX, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        // Same condition as the menu entry and as buildAlarmOutPacket, so the widget arrays exist
        // whenever the packet reads them.
        if (!session.getServerClient().isSimpleDevice() && session.getServerClient().supportsAlarmOut()) {
            addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_PTZ_Advanced_Preset_NO),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER, numberWidth, rowHeight, marginX, labelTop, 1);
            int nameLeft = marginX + numberWidth;
            addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Out_RelayTime),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, nameLeft, labelTop, 1);
            int holdLeft = nameLeft + (columnWidth + marginX);
            addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_HoldTime),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER, columnWidth, rowHeight, holdLeft, labelTop, 1);
            int listTop = labelTop + rowHeight;
            addTextView(getContext(), triggerPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, listTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            listTop += lineHeight;
            ScrollView scroll = addScrollView(getContext(), triggerPanel, panelWidth, panelHeight - listTop, 0, listTop, 1);
            BaseLayout layout = addLayout(getContext(), scroll, panelWidth, panelHeight - listTop, 0, 0);
            alarmOutNameEdits = new EditText[session.alarmOutCount];
            alarmOutHoldDrops = new DropView[session.alarmOutCount];
            // The filter is shared by every output name edit and limited to alarmOutNameLength
            // bytes.
            InputFilter[] filters = {new MaxBytesInputFilter(alarmOutNameLength)};
            int rowTop = 0;
            for (int i = 0; i < session.alarmOutCount; i++) {
                int rowLeft = marginX;
                addTextView(getContext(), layout, Integer.toString(i + 1), Color.BLACK, AppConfig.textSize, Gravity.CENTER,
                        numberWidth, rowHeight, rowLeft, rowTop, 1);
                int editLeft = rowLeft + numberWidth;
                // alarmOutNames must hold at least alarmOutCount entries from record 1795.
                alarmOutNameEdits[i] = addEditText(getContext(), layout, alarmOutNames[i], columnWidth, textHeight, editLeft,
                        rowTop + (rowHeight - textHeight) / 2, 1, 1);
                alarmOutNameEdits[i].setFilters(filters);
                int dropLeft = editLeft + (columnWidth + marginX);
                alarmOutHoldDrops[i] = addDropView(getContext(), layout, columnWidth, textHeight, columnWidth, true, dropLeft,
                        rowTop + (rowHeight - textHeight) / 2, 2, configEntries.size());
                alarmOutHoldDrops[i].setValues(configEntries);
                // selectById uses the stored hold seconds or -1.
                alarmOutHoldDrops[i].selectById(alarmOutHold[i]);
                alarmOutHoldDrops[i].setItemInterface(dropSelectListener);
                alarmOutHoldDrops[i].setTag(Integer.valueOf(i));
                rowTop += rowHeight;
                addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, rowTop, 1)
                        .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
                rowTop += lineHeight;
            }
            addTextView(getContext(), layout, "", panelWidth, 200, 0, rowTop, 1);
        }
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Schedule page for motion channels.
     */
    private void showMotionChannelList() {
        showChannelList(1001);
    }

    /**
     * Schedule page for sensors.
     */
    private void showSensorChannelList() {
        showChannelList(1003);
    }

    /**
     * Schedule page for alarm outputs.
     */
    private void showAlarmOutChannelList() {
        showChannelList(100);
    }

    /**
     * Builds the schedule page shared by three menus: an entry selector, seven day timelines
     * loaded from configBytes, and a copy row. The menu id only decides the entry count and
     * labels. Edits live in the timelines until saveSchedule copies them into configBytes.
     */
    private void showChannelList(int menu) {
        if (menuList != null) {
            menuList.setVisibility(View.INVISIBLE);
        }
        ArrayList<ConfigEntry> items = new ArrayList<>();
        // Entry ids run from 0 to count - 1 and are labeled 1 to count.
        if (menu == 1001) {
            for (int i = 0; i < session.channelCount; i++) {
                ConfigEntry entry = new ConfigEntry();
                entry.priority = i;
                entry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel) + " "
                        + (entry.priority + 1);
                items.add(entry);
            }
        } else if (menu == 1003) {
            for (int i = 0; i < session.sensorCount; i++) {
                ConfigEntry entry = new ConfigEntry();
                entry.priority = i;
                entry.title = getContext().getString(video.dvc.connect.R.string.No_Use_Sensor) + " " + (entry.priority + 1);
                items.add(entry);
            }
        } else {
            for (int i = 0; i < session.alarmOutCount; i++) {
                ConfigEntry entry = new ConfigEntry();
                entry.priority = i;
                entry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_UI_AlarmOut) + " "
                        + (entry.priority + 1);
                items.add(entry);
            }
        }
        // The copy list starts with an "All" entry of id 0, then ids 1 to count. Example: 2 alarm
        // outputs give All (0), output 1 (1), output 2 (2).
        ArrayList<ConfigEntry> entries = new ArrayList<>();
        ConfigEntry allEntry = new ConfigEntry();
        allEntry.priority = 0;
        allEntry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_ALL);
        entries.add(allEntry);
        if (menu == 1001) {
            int selectedChannelCount = 0;
            while (selectedChannelCount < session.channelCount) {
                ConfigEntry entry = new ConfigEntry();
                selectedChannelCount++;
                entry.priority = selectedChannelCount;
                entry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel) + " "
                        + entry.priority;
                entries.add(entry);
            }
        } else if (menu == 1003) {
            int selectedChannelCount = 0;
            while (selectedChannelCount < session.sensorCount) {
                ConfigEntry entry = new ConfigEntry();
                selectedChannelCount++;
                entry.priority = selectedChannelCount;
                entry.title = getContext().getString(video.dvc.connect.R.string.No_Use_Sensor) + " " + entry.priority;
                entries.add(entry);
            }
        } else {
            int selectedChannelCount = 0;
            while (selectedChannelCount < session.alarmOutCount) {
                ConfigEntry entry = new ConfigEntry();
                selectedChannelCount++;
                entry.priority = selectedChannelCount;
                entry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_UI_AlarmOut) + " "
                        + entry.priority;
                entries.add(entry);
            }
        }

        int padding = (int) (AppConfig.screenWidth * 10 / 640.0F);
        int buttonHeight = AppConfig.screenHeight * 10 / 1136;
        int panelHeight = contentHeight - titleBarHeight;
        int titleTop = titleBarHeight;
        int labelTextTop = AppConfig.screenHeight * 13 / 1136;
        int editBarHeight = AppConfig.screenHeight * 15 / 1136;
        int paddings = padding * 3;
        int applyWidth = (int) ((panelWidth - paddings) * 0.25);
        int labelWidth1 = (int) ((panelWidth - paddings) * 0.5);
        int bytesWidth = (int) ((panelWidth - paddings) * 0.25);
        int doublePadding = padding * 2;
        int labelWidth4 = panelWidth - doublePadding;
        int panelTop = titleBarHeight;

        // Drops any page from an earlier build before adding the new one.
        if (triggerPanel != null) {
            triggerPanel.removeAllViews();
            removeView(triggerPanel);
            triggerPanel = null;
        }
        triggerPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, panelTop);
        triggerPanel.setBackgroundColor(Color.WHITE);
        // The entry selector spans the width minus padding on each side.
        scheduleChannelDrop = addDropView(getContext(), triggerPanel, labelWidth4, textHeight, labelWidth4, true, padding,
                (rowHeight - textHeight) / 2 + 0, 2, items.size());
        scheduleChannelDrop.setValues(items);
        scheduleChannelDrop.selectById(items.get(0).priority);
        // Tag 2302 makes onDropChanged save the current entry before loading the newly selected
        // one.
        scheduleChannelDrop.setTag(Integer.valueOf(2302));
        scheduleChannelDrop.setItemInterface(dropSelectListener);
        int labelTop = rowHeight + 0;
        // One timeline per day, each under its weekday label.
        timelines = new TimeSelectView[7];
        String[] days = {getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Week_Sun),
                getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Week_Mon),
                getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Week_Tue),
                getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Week_Wed),
                getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Week_Thu),
                getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Week_Fri),
                getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Week_Sat)};
        for (int i = 0; i < 7; i++) {
            addTextView(getContext(), triggerPanel, days[i], labelWidth4, labelTextTop, padding, labelTop, 1);
            labelTop += labelTextTop;
            // Timelines are indented by a tenth of the row width under their day label.
            int indent = labelWidth4 / 10;
            timelines[i] = addTimeSelectView(getContext(), triggerPanel, labelWidth4 - indent, editBarHeight, padding + indent, labelTop, 1);
            labelTop += editBarHeight;
        }
        // Entry 0 is loaded first so the timelines match the selector's initial choice.
        scheduleIndex = 0;
        applySchedule(0);
        labelTop += (rowHeight - textHeight) / 2;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, contentWidth, lineHeight, padding, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Copy_Action),
                Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, labelWidth4, rowHeight, padding, labelTop, 1);
        labelTop += rowHeight;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        addTextView(getContext(), triggerPanel, getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Copy_Apply),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, applyWidth, rowHeight, padding, labelTop, 1);
        // Copy target dropdown between the "apply to" label and the copy button.
        copyTargetDrop = addDropView(getContext(), triggerPanel, labelWidth1, textHeight, labelWidth1, true, applyWidth + padding,
                labelTop + (rowHeight - textHeight) / 2, 2, entries.size());
        ButtonView button = new ButtonView(getContext());
        button.setLayoutParams(new AbsoluteLayout.LayoutParams(bytesWidth, textHeight, applyWidth + labelWidth1 + doublePadding,
                (rowHeight - textHeight) / 2 + labelTop));
        button.setStyle(getContext().getResources().getColor(video.dvc.connect.R.color.common_button_click),
                getContext().getString(video.dvc.connect.R.string.Configure_Schedule_Copy_Action), Color.WHITE,
                AppConfig.textSize, -1, 225, 5);
        triggerPanel.addView(button);
        button.setTouch(true);
        // Copying only rewrites configBytes; nothing is sent until onCloseCallback.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                copySchedule();
            }
        });
        labelTop += rowHeight;
        addTextView(getContext(), triggerPanel, "", 0, 0, 0, contentWidth, lineHeight, padding, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        copyTargetDrop.setValues(entries);
        copyTargetDrop.selectById(entries.get(0).priority);
        copyTargetDrop.setTag(Integer.valueOf(2303));
        copyTargetDrop.setItemInterface(dropSelectListener);
        copyTargetDrop.setDirection(1);
        // Blank spacer below the copy row, five text heights tall.
        int spacerTop = labelTop + (textHeight + buttonHeight);
        addTextView(getContext(), triggerPanel, "", labelWidth4, textHeight * 5, 0, spacerTop, 1);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Loads schedule entry index from configBytes into the seven timelines. Each day holds 24
     * longs, and bit m of hour h marks minute slot h * 60 + m. configBytes must hold at least
     * (index + 1) * WeekSchedule.getSize() bytes.
     */
    private void applySchedule(int index) {
        // Entries are packed back to back, so entry 2 starts at 2 * WeekSchedule.getSize().
        WeekSchedule schedule = RecordCodec.readWeekSchedule(configBytes, index * WeekSchedule.getSize());
        for (int day = 0; day < 7; day++) {
            // Clears slots left from the previously shown entry.
            timelines[day].reset();
            for (int hour = 0; hour < 24; hour++) {
                long mask = schedule.days[day].values[hour];
                for (int minute = 0; minute < 60; minute++) {
                    // Example: hour 2 holding value 3 has bits 0 and 1 set, which marks slots 120
                    // and 121.
                    if ((mask >> minute & 1L) == 1L) {
                        TimeSelectView timeSelectView = timelines[day];
                        int slot = hour * 60 + minute;
                        timeSelectView.setSlot(slot, slot + 1);
                    }
                }
            }
            // The selection is shown once, after all 1440 slots of the day are set.
            timelines[day].showSelection();
        }
    }

    /**
     * Copies the timelines on screen into the target entries of configBytes. Target 0 writes every
     * entry of the current menu; target k writes entry k - 1; a negative target does nothing.
     */
    private void copySchedule() {
        int target = copyTargetDrop.getSelectedId();
        if (target == 0) {
            int menu = currentMenu;
            // Entry count per menu: 100 uses alarmOutCount, 1001 channelCount, 1003 sensorCount;
            // any other menu gives 0 and copies nothing.
            int listSize = menu != 100 ? menu != 1001 ? menu != 1003 ? 0 : session.sensorCount : session.channelCount
                    : session.alarmOutCount;
            for (int i = 0; i < listSize; i++) {
                saveSchedule(i);
            }
        } else if (target > 0) {
            // Copy ids are shifted by one because id 0 is "All".
            target--;
            saveSchedule(target);
        }
    }

    /**
     * Writes the seven timelines back into schedule entry index of configBytes, rebuilding each
     * hour's mask from its 60 minute slots. It is the inverse of applySchedule.
     */
    private void saveSchedule(int index) {
        // Starts from the stored entry, so only the day masks are replaced.
        WeekSchedule schedule = RecordCodec.readWeekSchedule(configBytes, WeekSchedule.getSize() * index);
        for (int day = 0; day < 7; day++) {
            for (int hour = 0; hour < 24; hour++) {
                long mask = 0L;
                for (int minute = 0; minute < 60; minute++) {
                    if (timelines[day].isSlotSet(hour * 60 + minute)) {
                        // Example: slots 120 and 121 set give hour 2 the mask 1 | 2 = 3.
                        mask |= 1L << minute;
                    }
                }
                schedule.days[day].values[hour] = mask;
            }
        }
        // Written at the same offset it was read from.
        RecordCodec.writeWeekSchedule(schedule, configBytes, index * WeekSchedule.getSize());
    }

    /**
     * Switches a page between per-row and "all" editing. With allSelected true, the row widgets
     * are disabled and greyed and the all-row enable switch and dropdowns are enabled; false does
     * the reverse. Menus other than 1000 and 1002 are left unchanged.
     */
    private void setEnabledState(boolean allSelected) {
        int menu = currentMenu;
        int i = 0;
        if (menu != 1000) {
            if (menu == 1002) {
                for (; i < session.sensorCount; i++) {
                    // Same skip rule as buildSensorPage, so only rows that were built are touched.
                    if (i >= session.sensorCount - session.ipChannelCount) {
                        if (i < session.sensorCount - session.ipChannelCount) {
                            continue;
                        }
                        if (triggerBlocks == null
                                || triggerBlocks[i - (session.sensorCount - session.ipChannelCount)].mode != 1) {
                            continue;
                        }
                    }
                    sensorEnableSwitches[i].setEnabled(!allSelected);
                    sensorNameEdits[i].setEnabled(!allSelected);
                    sensorTypeDrops[i].setEnabledState(!allSelected);
                    sensorHoldDrops[i].setEnabledState(!allSelected);
                    sensorSetButtons[i].setEnabled(!allSelected);
                    // colorFor(true) gives grey, matching the disabled state.
                    sensorSetButtons[i].setTextColor(colorFor(allSelected));
                }
                // The all-row name edit and Set button are not toggled here.
                sensorAllEnableSwitch.setEnabled(allSelected);
                sensorAllTypeDrop.setEnabledState(allSelected);
                sensorAllHoldDrop.setEnabledState(allSelected);
            }
        } else {
            // Every motion channel has widgets, so no rows are skipped.
            for (; i < session.channelCount; i++) {
                motionEnableSwitches[i].setEnabled(!allSelected);
                motionHoldDrops[i].setEnabledState(!allSelected);
                motionAreaButtons[i].setEnabled(!allSelected);
                motionAreaButtons[i].setTextColor(colorFor(allSelected));
                motionSetButtons[i].setEnabled(!allSelected);
                motionSetButtons[i].setTextColor(colorFor(allSelected));
            }
            // The all-row enable switch and hold dropdown follow the master switch.
            allChannelsEnableSwitch.setEnabled(allSelected);
            allHoldDrop.setEnabledState(allSelected);
        }
    }

    /**
     * Builds the area overlay for a motion channel: channel and sensitivity selectors, live video
     * of the channel, and a RegionEditor of the same size on top. Edits stay in the editor until
     * onAreaOk copies them into areaSettings; Cancel closes without copying.
     */
    private void showAreaEditor(int channel) {
        // A repeated open replaces the previous overlay instead of stacking a second one.
        if (areaPanel != null) {
            areaPanel.removeAllViews();
            removeView(areaPanel);
            areaPanel = null;
        }
        showTitleOnly(getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Area));
        // Recorded before playback starts, so closeArea and onDropChanged know which channel is
        // playing.
        areaIndex = channel;
        int screenWidth = AppConfig.screenWidth;
        int buttonHeight = AppConfig.screenHeight * 10 / 1136;
        int padding = titleBarHeight;
        int labelHeight = AppConfig.screenHeight * 50 / 1136;
        int panelHeight = contentHeight - padding;
        areaPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, padding);
        areaPanel.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), areaPanel, getContext().getString(video.dvc.connect.R.string.No_Use_Trigger_ToPtz), Color.BLACK,
                AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, -2, rowHeight, marginX, 0, 1);
        int labelTop = rowHeight + 0;
        addTextView(getContext(), areaPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        // Channel entries have ids 0 to channelCount - 1, matching areaSettings indexes.
        ArrayList<ConfigEntry> entries1 = new ArrayList<>();
        for (int i = 0; i < session.channelCount; i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.priority = i;
            entry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel) + (entry.priority + 1);
            entries1.add(entry);
        }
        int labelWidth = (int) ((panelWidth - marginX * 2) * 0.5);
        int sensHeight = AppConfig.screenHeight * 50 / 1136;
        int dropWidth = (int) ((panelWidth - marginX * 2) * 0.5);
        addTextView(getContext(), areaPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX,
                labelTop + (rowHeight - textHeight) / 2, 1);
        areaChannelDrop = addDropView(getContext(), areaPanel, dropWidth, textHeight, dropWidth, true, (int) (panelWidth * 0.5),
                labelTop + (rowHeight - textHeight) / 2, 2, entries1.size());
        areaChannelDrop.setValues(entries1);
        // Preselects the channel that opened the editor.
        areaChannelDrop.selectById(entries1.get(channel).priority);
        areaChannelDrop.setTag(Integer.valueOf(2300));
        areaChannelDrop.setItemInterface(dropSelectListener);
        labelTop += rowHeight;
        addTextView(getContext(), areaPanel, "", 0, 0, 0, contentWidth, lineHeight, marginX, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        ArrayList<ConfigEntry> entries2 = new ArrayList<>();
        // Eight sensitivity levels with ids 0 to 7, shown as 1 to 8.
        for (int i = 0; i < 8; i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.priority = i;
            entry.title = Integer.toString(entry.priority + 1);
            entries2.add(entry);
        }
        addTextView(getContext(), areaPanel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_AreaSet_Sensitivity),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, textHeight, marginX,
                labelTop + (rowHeight - textHeight) / 2, 1);
        areaSensitivityDrop = addDropView(getContext(), areaPanel, dropWidth, textHeight, dropWidth, true, (int) (panelWidth * 0.5),
                labelTop + (rowHeight - textHeight) / 2, 2, entries2.size());
        areaSensitivityDrop.setValues(entries2);
        // Sensitivity is selected by its stored value, which must be between 0 and 7 to match an
        // entry.
        areaSensitivityDrop.selectById(areaSettings[channel].sensitivity);
        areaSensitivityDrop.setTag(Integer.valueOf(2301));
        areaSensitivityDrop.setItemInterface(dropSelectListener);
        labelTop += rowHeight;
        addTextView(getContext(), areaPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        // The video sits four margins below the selectors.
        int videoTop = labelTop + marginX * 4;
        int videoAreaWidth = panelWidth - marginX * 2;
        // Video height is capped at two thirds of the available width.
        int maxVideoHeight = videoAreaWidth * 2 / 3;
        // size the video to whole grid cells so the region editor lines up with it
        int videoHeight = maxVideoHeight - maxVideoHeight % Math.max(1, areaSettings[channel].area.rows);
        // Example: width 600 with 22 columns gives 600 - 6 = 594, and a 400 cap with 18 rows gives
        // 396; Math.max(1, ...) avoids a modulo by zero when the grid reports 0 rows or columns.
        int videoWidth = videoAreaWidth - videoAreaWidth % Math.max(1, areaSettings[channel].area.columns);
        player = new LiveVideoView(getContext(), null);
        player.setParams(new AbsoluteLayout.LayoutParams(videoWidth, videoHeight + 1, marginX, videoTop));
        player.setBackgroundColor(Color.GRAY);
        player.layoutViews();
        areaPanel.addView(player);
        // OK and Cancel carry tags 2100 and 2101, handled by areaButtonListener.
        addActionButtons(areaPanel, 2100, 2101, areaButtonListener);
        ProgressBar progressBar = new UIProgressBar(getContext());
        progressBar.setVisibility(View.INVISIBLE);
        // A 40 by 40 progress bar is centered on the video and starts invisible.
        areaPanel.addView(progressBar, new AbsoluteLayout.LayoutParams(40, 40, marginX + videoWidth / 2 - 20,
                videoHeight / 2 - 20 + videoTop));
        // Playback takes a 1-based channel number.
        playDevice(channel + 1);
        regionEditor = new RegionEditor(getContext());
        // Same size and position as the video so grid cells line up with the picture.
        regionEditor.setLayoutParams(new AbsoluteLayout.LayoutParams(videoWidth, videoHeight, marginX, videoTop));
        regionEditor.setGridSize(areaSettings[channel].area.rows, areaSettings[channel].area.columns);
        // The stored grid bytes are fed to the editor as a stream.
        ByteArrayInputStream stream = new ByteArrayInputStream(areaSettings[channel].area.data);
        regionEditor.setValues(stream);
        areaPanel.addView(regionEditor);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Adds a bottom bar to an overlay: a separator, Cancel on the left half and OK on the right
     * half of the screen, each tagged with the given id and sent to listener.
     */
    private void addActionButtons(ViewGroup panel, int okId, int cancelId, View.OnClickListener listener) {
        // The overlay starts at titleBarHeight and is contentHeight - titleBarHeight tall, so this
        // puts the bar in its last row.
        int buttonTop = contentHeight - titleBarHeight - rowHeight;
        addTextView(getContext(), panel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, buttonTop - lineHeight, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        TextView okButton = addTextView(getContext(), panel, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_OK),
                getContext().getResources().getColor(video.dvc.connect.R.color.common_button_click), AppConfig.titleTextSize,
                Gravity.CENTER, AppConfig.screenWidth / 2, rowHeight, AppConfig.screenWidth / 2, buttonTop, 1);
        okButton.setTag(Integer.valueOf(okId));
        okButton.setOnClickListener(listener);
        okButton.setBackgroundResource(video.dvc.connect.R.drawable.cfg_btn_click);
        TextView cancelButton = addTextView(getContext(), panel, getContext().getString(video.dvc.connect.R.string.Free_Version_Alert_Cancel),
                getContext().getResources().getColor(video.dvc.connect.R.color.common_text), AppConfig.titleTextSize,
                Gravity.CENTER, AppConfig.screenWidth / 2, rowHeight, 0, buttonTop, 1);
        cancelButton.setTag(Integer.valueOf(cancelId));
        cancelButton.setOnClickListener(listener);
        cancelButton.setBackgroundResource(video.dvc.connect.R.drawable.cfg_btn_click);
    }

    /**
     * Builds the trigger overlay for one channel or sensor: buzzer, full-screen channel, email,
     * alarm-output grid, record grid (not for video loss) and, on non-analog devices, a PTZ action
     * table. Values come from the shared arrays at index trigger, and applyTrigger writes them
     * back at triggerIndex.
     */
    private void showTriggerPage(int trigger) {
        showTitleOnly(getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Trigger));
        // Replaces any trigger overlay already open.
        if (triggerSubPanel != null) {
            triggerSubPanel.removeAllViews();
            removeView(triggerSubPanel);
            triggerSubPanel = null;
        }
        triggerIndex = trigger;
        // The all-sensors row has no data slot of its own, so sensor 0's values prefill the page.
        if (triggerIndex == session.sensorCount + 2401) {
            trigger = 0;
        }

        int padding = (int) (AppConfig.screenWidth * 10 / 640.0F);
        int buttonHeight = AppConfig.screenHeight * 10 / 1136;
        int panelHeight = contentHeight - titleBarHeight;
        triggerSubPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, titleBarHeight);
        triggerSubPanel.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), triggerSubPanel, getContext().getString(video.dvc.connect.R.string.No_Use_Trigger_ToPtz),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, panelWidth, textHeight, marginX, rowHeight - textHeight + 0, 1);
        int labelTop = rowHeight + 0;
        addTextView(getContext(), triggerSubPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        ScrollView scroll = addScrollView(getContext(), triggerSubPanel, panelWidth, panelHeight - labelTop, 0, labelTop, 1);
        BaseLayout layout = addLayout(getContext(), scroll, panelWidth, panelHeight - labelTop, 0, 0);
        int labelWidth = (int) ((panelWidth - marginX * 2) * 0.5);
        int dropWidth = (int) ((panelWidth - marginX * 2) * 0.5);
        String triggerName = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel) + " "
                + (triggerIndex + 1);
        String triggerText = triggerIndex == 2401
                ? getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_ALL) : triggerName;
        addTextView(getContext(), layout, triggerText, Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, -2, textHeight,
                marginX, rowHeight + 0 - textHeight, 1);
        int viewTop = 0 + rowHeight;
        addTextView(getContext(), layout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, viewTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        viewTop += lineHeight;
        addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Buzzer),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, viewTop, 1);
        // The switch starts on when the stored flag is 1.
        buzzerSwitch = addSwitch(getContext(), layout, "", buzzerEnabled[trigger] == 1, 1, switchWidth, switchSize,
                AppConfig.screenWidth - marginX - switchWidth, viewTop + (rowHeight - switchSize) / 2, 1);
        viewTop += rowHeight;
        addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, viewTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        viewTop += lineHeight;
        ArrayList<ConfigEntry> entries = new ArrayList<>();
        // Id 0 is "none"; ids 1 to channelCount name the channels.
        for (int i = 0; i <= session.channelCount; i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.priority = i;
            entry.title = i == 0 ? getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_FS_None)
                    : getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel) + i;
            entries.add(entry);
        }
        addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Show_FS),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, viewTop, 1);
        showOnDrop = addDropView(getContext(), layout, dropWidth, textHeight, dropWidth, true, labelWidth + marginX,
                viewTop + (rowHeight - textHeight) / 2, 2, entries.size());
        showOnDrop.setValues(entries);
        showOnDrop.selectById(entries.get(0).priority);
        showOnDrop.setItemInterface(dropSelectListener);
        showOnDrop.setTag(Integer.valueOf(1));
        // Takes the lowest set bit. Example: mask 4 has bit 2 set and selects channel 3; a mask of
        // 0 leaves "none".
        long preset = presetMasks[trigger];
        for (int i = 0; i < session.channelCount; i++) {
            if ((preset >> i & 1L) == 1L) {
                showOnDrop.selectById(i + 1);
                break;
            }
        }
        viewTop += rowHeight;
        addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, viewTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        viewTop += lineHeight;
        addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Email),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, viewTop, 1);
        emailSwitch = addSwitch(getContext(), layout, "", emailEnabled[trigger] == 1, 1, switchWidth, switchSize,
                AppConfig.screenWidth - marginX - switchWidth, viewTop + (rowHeight - switchSize) / 2, 1);
        viewTop += rowHeight;
        addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, viewTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        viewTop += lineHeight;
        // Shown only when the device has alarm outputs and supports them; applyTrigger checks the
        // support flag before reading the grid.
        if (session.alarmOutCount > 0 && session.getServerClient().supportsAlarmOut()) {
            addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_ToAlarmOut),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, -2, rowHeight, marginX, viewTop, 1)
                    .setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            int gridTop = viewTop + (rowHeight + margin);
            int gridWidth = AppConfig.screenWidth - marginX * 2;
            int perRow = channelsPerRow;
            int cellGap = (gridWidth - channelSpacing * perRow) / (perRow - 1);
            int fullRows = session.alarmOutCount / channelsPerRow;
            int lastRowCount = session.alarmOutCount % channelsPerRow;
            int cellWidth = (panelWidth - padding * (channelsPerRow + 1)) / channelsPerRow;
            motionChannelSelector = addChannelGrid(getContext(), layout, channelsPerRow, session.alarmOutCount,
                    AppConfig.screenWidth - marginX * 2, -2, marginX, gridTop, 1);
            int lineTop = (int) (gridTop + (motionChannelSelector.getChannelViewHeight() + margin));
            // Every output gets an entry. Example: mask 5 marks outputs 0 and 2 selected and
            // output 1 unselected.
            HashMap<Integer, Boolean> selected = new HashMap<>();
            for (int i = 0; i < session.alarmOutCount; i++) {
                if ((alarmOutMasks[trigger] >> i & 1L) == 1L) {
                    selected.put(i, true);
                } else {
                    selected.put(i, false);
                }
            }
            motionChannelSelector.setSelectedList(selected);
            addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, lineTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            viewTop = lineTop + lineHeight;
        }
        // Video-loss triggers have no record targets; applyTrigger skips recordMasks under the
        // same condition.
        if (currentMenu != 1004) {
            addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_ToRecord),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, -2, textHeight, marginX, viewTop, 1);
            int gridTop = viewTop + (textHeight + margin);
            int gridWidth = AppConfig.screenWidth - marginX * 2;
            int perRow = channelsPerRow;
            int cellGap = (gridWidth - channelSpacing * perRow) / (perRow - 1);
            int fullRows = session.channelCount / channelsPerRow;
            int lastRowCount = session.channelCount % channelsPerRow;
            int cellWidth = (panelWidth - padding * (channelsPerRow + 1)) / channelsPerRow;
            recordChannelSelector = addChannelGrid(getContext(), layout, channelsPerRow, session.channelCount,
                    AppConfig.screenWidth - marginX * 2, -2, marginX, gridTop, 1);
            int lineTop = (int) (gridTop + (recordChannelSelector.getChannelViewHeight() + margin));
            // Record grid selection follows the same bit rule as the alarm-output grid.
            HashMap<Integer, Boolean> selected = new HashMap<>();
            for (int i = 0; i < session.channelCount; i++) {
                if ((recordMasks[trigger] >> i & 1L) == 1L) {
                    selected.put(i, true);
                } else {
                    selected.put(i, false);
                }
            }
            recordChannelSelector.setSelectedList(selected);
            addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, lineTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            viewTop = lineTop + lineHeight;
        }
        // Analog devices get no PTZ table; applyTrigger skips channelTriggers under the same
        // condition.
        if (!session.getServerClient().isAnalog()) {
            String[] inputItems = {getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Type_NOTrigger),
                    getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Type_Preset),
                    getContext().getString(video.dvc.connect.R.string.LiveView_Ptz_Cruise),
                    getContext().getString(video.dvc.connect.R.string.Configure_PTZ_Advanced_UI_Track)};
            // entries2 holds all four actions; entries3 shares the same entry objects minus the
            // last one.
            ArrayList<ConfigEntry> entries2 = new ArrayList<>();
            ArrayList<ConfigEntry> entries3 = new ArrayList<>();
            for (int i = 0; i < inputItems.length; i++) {
                ConfigEntry entry = new ConfigEntry();
                entry.priority = i;
                entry.title = inputItems[i];
                entries2.add(entry);
                // IP channels offer every action except tracking
                if (i < inputItems.length - 1) {
                    entries3.add(entry);
                }
            }
            // Channel column 10 percent; the rest, minus three margins, is split evenly between
            // the action and number dropdowns.
            int channelWidth = (int) (panelWidth * 0.1);
            int numberWidth = (int) ((panelWidth - channelWidth - marginX * 3) * 0.5);
            int typeWidth = (int) ((panelWidth - channelWidth - marginX * 3) * 0.5);
            addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_ToPtz),
                    Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, -2, textHeight, marginX,
                    viewTop + (rowHeight - textHeight), 1);
            int headerTop = viewTop + rowHeight;
            addTextView(getContext(), layout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, headerTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            headerTop += lineHeight;
            addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Channel),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER, channelWidth, textHeight, marginX,
                    headerTop + rowHeight - textHeight, 1);
            addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Type),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER, typeWidth, textHeight, channelWidth + marginX,
                    headerTop + (rowHeight - textHeight), 1).setGravity(Gravity.CENTER);
            int numberLeft = channelWidth + typeWidth;
            addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_NO),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER, numberWidth, textHeight, numberLeft + marginX * 2,
                    headerTop + rowHeight - textHeight, 1);
            viewTop = headerTop + rowHeight;
            addTextView(getContext(), layout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, viewTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            viewTop += lineHeight;
            ptzChannelViews = new DropView[session.channelCount];
            ptzTypeViews = new DropView[session.channelCount];
            // Rows cover analog channels first, then IP channels.
            for (int ch = 0; ch < session.ipChannelCount + session.analogChannelCount; ch++) {
                addTextView(getContext(), layout, Integer.toString(ch + 1), Color.BLACK, AppConfig.textSize, Gravity.CENTER,
                        channelWidth, rowHeight, marginX, viewTop, 1);
                // Tag 2200 + ch lets onDropChanged refill this row's number dropdown when the
                // action changes.
                ptzChannelViews[ch] = addDropView(getContext(), layout, typeWidth, textHeight, typeWidth, true,
                        channelWidth + marginX, viewTop + (rowHeight - textHeight) / 2, 1,
                        ch < session.analogChannelCount ? entries2.size() : entries3.size());
                ptzChannelViews[ch].setValues(ch < session.analogChannelCount ? entries2 : entries3);
                // Starts at "no action"; the stored mode below may change it.
                ptzChannelViews[ch].selectById(entries2.get(0).priority);
                ptzChannelViews[ch].setItemInterface(dropSelectListener);
                ptzChannelViews[ch].setTag(Integer.valueOf(ch + 2200));
                ptzTypeViews[ch] = addDropView(getContext(), layout, numberWidth, textHeight, numberWidth, true,
                        numberLeft + marginX * 2, viewTop + (rowHeight - textHeight) / 2, 2, 4);
                ptzTypeViews[ch].setItemInterface(dropSelectListener);
                // Tag 1 matches no branch in onDropChanged.
                ptzTypeViews[ch].setTag(Integer.valueOf(1));
                viewTop += rowHeight;
                addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, viewTop, 1)
                        .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
                viewTop += lineHeight;
                // The stored entry for this trigger and channel decides the action shown: preset
                // mode selects id 1 with the channel's preset list, cruise mode selects id 2,
                // track mode selects id 3, and otherwise the number dropdown is disabled.
                if (channelTriggers[session.channelCount * trigger + ch].presetMode == 1) {
                    ptzChannelViews[ch].selectById(entries2.get(1).priority);
                    ArrayList<ConfigEntry> presets = listTriggers(ch);
                    ptzTypeViews[ch].setValues(presets);
                    ptzTypeViews[ch].selectById(channelTriggers[session.channelCount * trigger + ch].presetValue);
                } else if (channelTriggers[session.channelCount * trigger + ch].cruiseMode == 1) {
                    ptzChannelViews[ch].selectById(entries2.get(2).priority);
                    ArrayList<ConfigEntry> cruises = listAreaChannels(ch);
                    // A channel without cruises shows a single "none" entry with id 0.
                    if (cruises.size() <= 0) {
                        ConfigEntry noneEntry = new ConfigEntry();
                        noneEntry.priority = 0;
                        noneEntry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_FS_None);
                        ArrayList<ConfigEntry> noneList = new ArrayList<>();
                        noneList.add(noneEntry);
                        ptzTypeViews[ch].setValues(noneList);
                        ptzTypeViews[ch].selectById(noneList.get(0).priority);
                    } else {
                        ptzTypeViews[ch].setValues(cruises);
                        ptzTypeViews[ch].selectById(channelTriggers[session.channelCount * trigger + ch].cruiseValue);
                    }
                } else if (channelTriggers[session.channelCount * trigger + ch].trackMode == 1) {
                    // Tracking has a single fixed entry "1" with id 0.
                    ptzChannelViews[ch].selectById(entries2.get(3).priority);
                    ConfigEntry trackEntry = new ConfigEntry();
                    trackEntry.priority = 0;
                    trackEntry.title = "1";
                    ArrayList<ConfigEntry> trackList = new ArrayList<>();
                    trackList.add(trackEntry);
                    ptzTypeViews[ch].setValues(trackList);
                    ptzTypeViews[ch].selectById(trackList.get(0).priority);
                } else {
                    ptzTypeViews[ch].setEnabledState(false);
                }
                // The row of the channel being edited is disabled, so a trigger cannot drive PTZ
                // on its own channel.
                if (ch == trigger) {
                    ptzChannelViews[ch].setEnabledState(false);
                    ptzTypeViews[ch].setEnabledState(false);
                }
            }
        }
        // Blank row so the last entries can scroll clear of the bottom bar.
        addTextView(getContext(), layout, "", panelWidth, rowHeight, 0, viewTop, 1);
        // Tags 2001 and 2002 route through triggerButtonListener to applyTrigger and
        // closeTriggerPage.
        addActionButtons(triggerSubPanel, 2001, 2002, triggerButtonListener);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Builds the trigger overlay for other-alarm type 0 to 3: buzzer, email for types 0 and 3, an
     * alarm-output grid, and the low-disk threshold for type 0. applyMotionTrigger writes the
     * values back at the same type index.
     */
    private void showOtherTriggerPage(int type) {
        if (triggerSubPanel != null) {
            triggerSubPanel.removeAllViews();
            removeView(triggerSubPanel);
            triggerSubPanel = null;
        }
        showTitleOnly(getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Motion_Trigger));
        triggerIndex = type;
        int padding = (int) (AppConfig.screenWidth * 10 / 640.0F);
        int buttonHeight = AppConfig.screenHeight * 10 / 1136;
        int labelHeight = AppConfig.screenHeight * 50 / 1136;
        int panelHeight = contentHeight - titleBarHeight;
        triggerSubPanel = addLayout(getContext(), this, panelWidth, panelHeight, 0, titleBarHeight);
        triggerSubPanel.setBackgroundColor(Color.WHITE);
        String triggerName;
        // Same type-to-label mapping as buildOtherAlarmPage.
        if (type == 0) {
            triggerName = getContext().getString(video.dvc.connect.R.string.diskFull);
        } else if (type != 1) {
            if (type == 2) {
                triggerName = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_OtherA_Type_Net);
            } else {
                triggerName = getContext().getString(video.dvc.connect.R.string.diskRWError);
            }
        } else {
            triggerName = getContext().getString(video.dvc.connect.R.string.ipConflict);
        }
        addTextView(getContext(), triggerSubPanel, triggerName, Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, -2,
                textHeight, marginX, 0, 1);
        int labelTop = 0 + rowHeight;
        addTextView(getContext(), triggerSubPanel, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, labelTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        labelTop += lineHeight;
        ScrollView scroll = addScrollView(getContext(), triggerSubPanel, panelWidth, panelHeight - labelTop, 0, labelTop, 1);
        BaseLayout layout = addLayout(getContext(), scroll, panelWidth, panelHeight - labelTop, 0, 0);
        int labelWidth = (int) ((panelWidth - marginX * 2) * 0.5);
        int dropWidth = (int) ((panelWidth - marginX * 2) * 0.5);
        addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Buzzer),
                Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, 0, 1)
                .setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        buzzerSwitch2 = addSwitch(getContext(), layout, "", buzzerEnabled[type] == 1, 1, switchWidth, switchSize,
                AppConfig.screenWidth - marginX - switchWidth, (rowHeight - switchSize) / 2 + 0, 1);
        int viewTop = rowHeight + 0;
        addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, viewTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
        viewTop += lineHeight;
        // Only disk full and disk read/write error offer email.
        if (type == 0 || type == 3) {
            addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Email),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, viewTop, 1);
            emailSwitch2 = addSwitch(getContext(), layout, "", emailEnabled[type] == 1, 1, switchWidth, switchSize,
                    AppConfig.screenWidth - marginX - switchWidth, viewTop + (rowHeight - switchSize) / 2, 1);
            viewTop += rowHeight;
            addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, viewTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            viewTop += lineHeight;
        }
        // Same alarm-output grid rule as showTriggerPage, with one bit per output in
        // alarmOutMasks[type].
        if (session.alarmOutCount > 0 && session.getServerClient().supportsAlarmOut()) {
            addTextView(getContext(), layout, getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_ToAlarmOut),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, -2, rowHeight, padding, viewTop, 1);
            int gridTop = viewTop + (rowHeight + margin);
            motionChannelSelector = addChannelGrid(getContext(), layout, channelsPerRow, session.alarmOutCount,
                    AppConfig.screenWidth - marginX * 2, -2, marginX, gridTop, 1);
            int lineTop = (int) (gridTop + (motionChannelSelector.getChannelViewHeight() + margin));
            addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, lineTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            viewTop = lineTop + lineHeight;
            HashMap<Integer, Boolean> selected = new HashMap<>();
            for (int i = 0; i < session.alarmOutCount; i++) {
                if ((alarmOutMasks[type] >> i & 1L) == 1L) {
                    selected.put(i, true);
                } else {
                    selected.put(i, false);
                }
            }
            motionChannelSelector.setSelectedList(selected);
        }
        // Only the disk-full type has a threshold.
        if (type == 0) {
            String[] items = {"0", "128", "256", "384", "512", "1024", "2048", "-1"};
            ArrayList<ConfigEntry> entries = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                ConfigEntry entry = new ConfigEntry();
                // Ids are parsed from the strings, so the final "-1" becomes id -1 and is labeled
                // none.
                entry.priority = Integer.parseInt(items[i]);
                entry.title = i == items.length - 1
                        ? getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_FS_None)
                        : items[i] + "MB";
                entries.add(entry);
            }
            // The list popup is a third of the padded panel width.
            int listWidth = (panelWidth - padding * 2) / 3;
            addTextView(getContext(), layout,
                    getContext().getString(video.dvc.connect.R.string.Configure_Alarm_OtherA_Trigger_DiskShortage),
                    Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight, marginX, viewTop, 1);
            diskShortageDrop = addDropView(getContext(), layout, dropWidth, textHeight, listWidth, true, labelWidth + marginX,
                    viewTop + (rowHeight - textHeight) / 2, 2, entries.size());
            diskShortageDrop.setValues(entries);
            // The stored diskFullHold must equal one of these ids to show a selection.
            diskShortageDrop.selectById(diskFullHold);
            diskShortageDrop.setItemInterface(dropSelectListener);
            diskShortageDrop.setTag(Integer.valueOf(-1));
            int lineTop = viewTop + rowHeight;
            addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, marginX, lineTop, 1)
                    .setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));
            int lastLineHeight = lineHeight;
        }
        // Tags 2500 and 2501 route through triggerButtonListener to applyMotionTrigger and
        // closeMotionTrigger.
        addActionButtons(triggerSubPanel, 2500, 2501, triggerButtonListener);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Builds the preset choices for a channel from zoneList: entries whose id equals channel,
     * titled with the stored name and using the stored channel field as dropdown id. An empty
     * result makes callers show a single "none" entry.
     */
    private ArrayList<ConfigEntry> listTriggers(int channel) {
        ArrayList<ConfigEntry> entries = new ArrayList<>();
        for (int i = 0; i < zoneList.size(); i++) {
            DeviceInfo2 preset = zoneList.get(i);
            if (preset.id == channel) {
                ConfigEntry entry = new ConfigEntry();
                entry.title = preset.name;
                entry.priority = preset.channel;
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Builds the cruise choices for a channel from areaChannelConfigs: tables whose rows equal
     * channel, titled with the label and using cols, the cruise index, as dropdown id.
     */
    private ArrayList<ConfigEntry> listAreaChannels(int channel) {
        ArrayList<ConfigEntry> entries = new ArrayList<>();
        for (int i = 0; i < areaChannelConfigs.size(); i++) {
            Table cruise = areaChannelConfigs.get(i);
            if (cruise.rows == channel) {
                ConfigEntry entry = new ConfigEntry();
                entry.title = cruise.label;
                entry.priority = cruise.cols;
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * With no overlay open, shows loading and asks for the current menu's records again with
     * report true; while the area or trigger overlay is open it returns without querying.
     */
    @Override
    public void onStop() {
        if (areaPanel != null) {
            return;
        }
        if (triggerSubPanel != null) {
            return;
        }
        hideLoading(AlarmConfigPanel.this);
        showLoading(getContext(), AlarmConfigPanel.this, panelWidth, contentHeight, 0, 0);
        sendQueryRequests(true);
    }

    /**
     * Sends the record ids to read for the current menu. The first call instead asks for preset
     * lists, cruise lists and the two name limits; the -1018 reply then calls back here with
     * report false, so the menu query follows once those limits are known.
     */
    private void sendQueryRequests(boolean report) {
        ArrayList<Integer> requestList = new ArrayList<>();
        pendingReport = report;
        // Only on the first call after construction, since firstLoad is cleared below.
        if (firstLoad) {
            if (!session.getServerClient().isAnalog()) {
                // One preset list request per channel; the replies arrive as short ids 63488 + ch
                // - 65536 = -2048 + ch, which parseResponse tests for.
                for (int i = 0; i < session.channelCount; i++) {
                    requestList.add(Integer.valueOf(63488 + i));
                }
                // One cruise list request per channel, seen in parseResponse as -1984 + ch.
                for (int i = 0; i < session.channelCount; i++) {
                    requestList.add(Integer.valueOf(63552 + i));
                }
            }
            // As shorts these come back as -1019 and -1018, the sensor and alarm-output name
            // limits.
            requestList.add(Integer.valueOf(64517));
            requestList.add(Integer.valueOf(64518));
            if (session != null) {
                session.applyChannelSelection(requestList, false);
            }
            firstLoad = false;
            // Returns before the menu switch; the menu records are requested after the -1018
            // reply.
            return;
        }
        switch (currentMenu) {
            case 100:
                // Each id matches a case in parseResponse, and the last one in each group posts
                // the Handler message that builds or refreshes the page.
                requestList.add(Integer.valueOf(1285));
                break;
            case 1000:
                requestList.add(Integer.valueOf(2305));
                requestList.add(Integer.valueOf(2306));
                requestList.add(Integer.valueOf(2307));
                requestList.add(Integer.valueOf(2308));
                requestList.add(Integer.valueOf(2309));
                requestList.add(Integer.valueOf(2310));
                requestList.add(Integer.valueOf(2311));
                requestList.add(Integer.valueOf(2313));
                requestList.add(Integer.valueOf(2316));
                requestList.add(Integer.valueOf(2317));
                break;
            case 1001:
                requestList.add(Integer.valueOf(1286));
                break;
            case 1002:
                // Asks for section 1 while triggerBlocks is still null, for analog devices or when
                // IP sensor status is supported.
                if ((session.getServerClient().isAnalog() || ipSensorStatusSupported) && triggerBlocks == null && session != null) {
                    session.requestSection(1);
                }
                requestList.add(Integer.valueOf(2049));
                requestList.add(Integer.valueOf(2050));
                requestList.add(Integer.valueOf(2051));
                requestList.add(Integer.valueOf(2052));
                requestList.add(Integer.valueOf(2053));
                requestList.add(Integer.valueOf(2054));
                requestList.add(Integer.valueOf(2055));
                requestList.add(Integer.valueOf(2056));
                requestList.add(Integer.valueOf(2057));
                requestList.add(Integer.valueOf(2061));
                requestList.add(Integer.valueOf(2062));
                break;
            case 1003:
                requestList.add(Integer.valueOf(1284));
                break;
            case 1004:
                requestList.add(Integer.valueOf(2561));
                requestList.add(Integer.valueOf(2563));
                requestList.add(Integer.valueOf(2564));
                requestList.add(Integer.valueOf(2566));
                requestList.add(Integer.valueOf(2569));
                requestList.add(Integer.valueOf(2570));
                break;
            case 1005:
                requestList.add(Integer.valueOf(283));
                requestList.add(Integer.valueOf(2561));
                requestList.add(Integer.valueOf(3841));
                requestList.add(Integer.valueOf(3842));
                requestList.add(Integer.valueOf(3843));
                requestList.add(Integer.valueOf(3844));
                requestList.add(Integer.valueOf(3845));
                requestList.add(Integer.valueOf(3846));
                requestList.add(Integer.valueOf(3847));
                requestList.add(Integer.valueOf(3848));
                requestList.add(Integer.valueOf(3849));
                // A fresh (non-report) query assumes the disk-error type is absent until replies
                // 3850 to 3852 set the flag again.
                if (!report) {
                    diskErrorSupported = false;
                }
                // Simplifies to !report || diskErrorSupported, so a re-query after a save skips
                // the three ids once the device has shown it lacks them.
                if (report && diskErrorSupported || !report) {
                    requestList.add(Integer.valueOf(3850));
                    requestList.add(Integer.valueOf(3851));
                    requestList.add(Integer.valueOf(3852));
                }
                break;
            case 1006:
                requestList.add(Integer.valueOf(1793));
                requestList.add(Integer.valueOf(1794));
                requestList.add(Integer.valueOf(1795));
                requestList.add(Integer.valueOf(1796));
                break;
            default:
                break;
        }
        if (session != null) {
            // The report flag is passed through, and pendingReport keeps it for parseResponse.
            session.applyChannelSelection(requestList, report);
        }
    }

    /**
     * Save action. An open area overlay is stored with onAreaOk and an open trigger overlay with
     * applyTrigger, both only into memory. Otherwise the current menu's packet is built from the
     * arrays and widgets and sent.
     */
    @Override
    public void onCloseCallback() {
        if (areaPanel != null) {
            onAreaOk();
            return;
        }
        if (triggerSubPanel != null) {
            applyTrigger();
            return;
        }
        // Hide then show keeps a single loading overlay while the packet is sent.
        hideLoading(AlarmConfigPanel.this);
        showLoading(getContext(), AlarmConfigPanel.this, panelWidth, contentHeight, 0, 0);
        switch (currentMenu) {
            case 100:
                buildAlarmOutScheduleOnly();
                break;
            case 1000:
                buildMotionPacket();
                break;
            case 1001:
                buildMotionScheduleOnly();
                break;
            case 1002:
                buildSensorPacket();
                break;
            case 1003:
                buildSensorScheduleOnly();
                break;
            case 1004:
                buildVideoLossPacket();
                break;
            case 1005:
                buildOtherAlarmPacket();
                break;
            case 1006:
                buildAlarmOutPacket();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the motion settings. Layout: packet header, record descriptors for enable 2305, area
     * 2306, hold 2307, alarm out 2308, record 2309, preset 2310, email 2311, PTZ 2313 (non-analog
     * only) and buzzer 2316, then their payloads in the same order. Example with 4 channels:
     * enable, hold, email and buzzer take 16 bytes each, the three mask blocks 32 each.
     */
    private void buildMotionPacket() {
        int channelCount = session.channelCount;
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        // Descriptor count: 8 without the PTZ record, 9 with it.
        header.count = session.getServerClient().isAnalog() ? 8 : 9;
        header.version = 3;
        int length = PacketHeader3.getSize() + 0;
        AccountListRecord enableRecord = new AccountListRecord();
        enableRecord.id = 2305;
        // Counts are stored as shorts in the descriptors.
        short count = (short) channelCount;
        enableRecord.count = count;
        enableRecord.itemSize = 4;
        enableRecord.length = enableRecord.count * enableRecord.itemSize;
        length += AccountListRecord.getSize() + enableRecord.length;
        AccountListRecord areaRecord = new AccountListRecord();
        areaRecord.id = 2306;
        areaRecord.count = count;
        areaRecord.itemSize = (short) AreaSettings.getSize();
        areaRecord.length = areaRecord.count * areaRecord.itemSize;
        length += AccountListRecord.getSize() + areaRecord.length;
        AccountListRecord holdRecord = new AccountListRecord();
        holdRecord.id = 2307;
        holdRecord.count = count;
        holdRecord.itemSize = 4;
        holdRecord.length = holdRecord.count * holdRecord.itemSize;
        length += AccountListRecord.getSize() + holdRecord.length;
        AccountListRecord alarmOutRecord = new AccountListRecord();
        alarmOutRecord.id = 2308;
        alarmOutRecord.count = count;
        alarmOutRecord.itemSize = 8;
        alarmOutRecord.length = alarmOutRecord.count * alarmOutRecord.itemSize;
        length += AccountListRecord.getSize() + alarmOutRecord.length;
        AccountListRecord recordMaskRecord = new AccountListRecord();
        recordMaskRecord.id = 2309;
        recordMaskRecord.count = count;
        recordMaskRecord.itemSize = 8;
        recordMaskRecord.length = recordMaskRecord.count * recordMaskRecord.itemSize;
        length += AccountListRecord.getSize() + recordMaskRecord.length;
        AccountListRecord presetRecord = new AccountListRecord();
        presetRecord.id = 2310;
        presetRecord.count = count;
        presetRecord.itemSize = 8;
        presetRecord.length = presetRecord.count * presetRecord.itemSize;
        length += AccountListRecord.getSize() + presetRecord.length;
        AccountListRecord emailRecord = new AccountListRecord();
        emailRecord.id = 2311;
        emailRecord.count = count;
        emailRecord.itemSize = 4;
        emailRecord.length = emailRecord.count * emailRecord.itemSize;
        length += AccountListRecord.getSize() + emailRecord.length;
        AccountListRecord ptzRecord = new AccountListRecord();
        ptzRecord.id = 2313;
        // One ChannelTrigger per trigger and channel, matching the flat channelTriggers layout; 4
        // channels give 16 entries.
        int ptzCount = channelCount * channelCount;
        ptzRecord.count = (short) ptzCount;
        ptzRecord.itemSize = (short) ChannelTrigger.getSize();
        ptzRecord.length = ptzRecord.count * ptzRecord.itemSize;
        int packetLength = !session.getServerClient().isAnalog() ? length + (AccountListRecord.getSize() + ptzRecord.length) : length;
        AccountListRecord buzzerRecord = new AccountListRecord();
        buzzerRecord.id = 2316;
        buzzerRecord.count = count;
        buzzerRecord.itemSize = 4;
        buzzerRecord.length = buzzerRecord.count * buzzerRecord.itemSize;
        packetLength += AccountListRecord.getSize() + buzzerRecord.length;
        byte[] data = new byte[packetLength];
        int buzzerIndex = 0;
        // The innermost call runs first and each returns the next free offset, so the header is
        // written first and the email descriptor last.
        int offset = RecordCodec.writeAccountListRecord(emailRecord, data,
                RecordCodec.writeAccountListRecord(presetRecord, data,
                RecordCodec.writeAccountListRecord(recordMaskRecord, data,
                RecordCodec.writeAccountListRecord(alarmOutRecord, data,
                RecordCodec.writeAccountListRecord(holdRecord, data,
                RecordCodec.writeAccountListRecord(areaRecord, data,
                RecordCodec.writeAccountListRecord(enableRecord, data, RecordCodec.writePacketHeader3(header, data, 0))))))));
        // After the buzzer descriptor, dataOffset is where the payloads begin.
        int dataOffset = RecordCodec.writeAccountListRecord(buzzerRecord, data,
                !session.getServerClient().isAnalog() ? RecordCodec.writeAccountListRecord(ptzRecord, data, offset) : offset);
        boolean useAll = allChannelsSwitch.isChecked();
        for (int i = 0; i < channelCount; i++) {
            int enabled = 1;
            // In all mode the all-row enable switch decides for every channel; otherwise each
            // channel's own switch does.
            if (useAll ? !allChannelsEnableSwitch.isChecked() : !motionEnableSwitches[i].isChecked()) {
                enabled = 0;
            }
            int intOffset = i * 4;
            ByteUtil.writeInt(enabled, data, dataOffset + intOffset);
            AreaSettings settings = areaSettings[i];
            // Area entries follow the channelCount enable ints. Example: 4 channels put areas at
            // dataOffset + 16 and holds after 4 area entries.
            int areaOffset = channelCount * 4 + dataOffset;
            RecordCodec.writeAreaSettings(settings, data, AreaSettings.getSize() * i + areaOffset);
            ByteUtil.writeInt((useAll ? allHoldDrop : motionHoldDrops[i]).getSelectedId(), data,
                    areaOffset + AreaSettings.getSize() * channelCount + intOffset);
        }
        // Skips enable and hold ints (2 * 4 bytes per channel) plus the area block, landing on the
        // alarm-out masks.
        int position = dataOffset + (channelCount * 2 * 4 + AreaSettings.getSize() * channelCount);
        for (int i = 0; i < channelCount; i++) {
            ByteUtil.writeLong(alarmOutMasks[i], data, position);
            position += 8;
        }
        for (int i = 0; i < channelCount; i++) {
            ByteUtil.writeLong(recordMasks[i], data, position);
            position += 8;
        }
        for (int i = 0; i < channelCount; i++) {
            ByteUtil.writeLong(presetMasks[i], data, position);
            position += 8;
        }
        for (int i = 0; i < channelCount; i++) {
            ByteUtil.writeInt(emailEnabled[i], data, position);
            position += 4;
        }
        // PTZ entries are present only when the descriptor above was written.
        if (!session.getServerClient().isAnalog()) {
            for (int i = 0; i < ptzCount; i++) {
                RecordCodec.writeChannelTrigger(channelTriggers[i], data, position);
                position += ChannelTrigger.getSize();
            }
        }
        // Buzzer flags come last, matching the last descriptor.
        for (; buzzerIndex < channelCount; buzzerIndex++) {
            ByteUtil.writeInt(buzzerEnabled[buzzerIndex], data, position);
            position += 4;
        }
        if (session != null) {
            session.sendRawBytes(data, packetLength);
        }
    }

    /**
     * Sends the motion schedule as record 1286.
     */
    private void buildMotionScheduleOnly() {
        buildSchedulePacket(1001);
    }

    /**
     * Sends the sensor settings. Descriptors for enable 2049, type 2050, name 2051, hold 2052,
     * buzzer 2053, alarm out 2054, record 2055, preset 2056, email 2057 and, on non-analog
     * devices, PTZ 2061, followed by payloads in the same order. An empty name on a listed row
     * stops the send with a prompt.
     */
    private void buildSensorPacket() {
        int sensorCount = session.sensorCount;
        int triggerChannels = session.triggerChannelCount;
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        // Descriptor count: 9 without PTZ, 10 with it.
        header.count = session.getServerClient().isAnalog() ? 9 : 10;
        header.version = 3;
        int length = PacketHeader3.getSize() + 0;
        AccountListRecord enableRecord = new AccountListRecord();
        enableRecord.id = 2049;
        short count = (short) sensorCount;
        enableRecord.count = count;
        enableRecord.itemSize = 4;
        enableRecord.length = enableRecord.count * enableRecord.itemSize;
        length += AccountListRecord.getSize() + enableRecord.length;
        AccountListRecord typeRecord = new AccountListRecord();
        typeRecord.id = 2050;
        typeRecord.count = count;
        typeRecord.itemSize = 4;
        typeRecord.length = typeRecord.count * typeRecord.itemSize;
        length += AccountListRecord.getSize() + typeRecord.length;
        AccountListRecord nameRecord = new AccountListRecord();
        nameRecord.id = 2051;
        nameRecord.count = count;
        nameRecord.itemSize = (short) ByteBlob.getSize();
        nameRecord.length = nameRecord.count * nameRecord.itemSize;
        length += AccountListRecord.getSize() + nameRecord.length;
        AccountListRecord holdRecord = new AccountListRecord();
        holdRecord.id = 2052;
        holdRecord.count = count;
        holdRecord.itemSize = 4;
        holdRecord.length = holdRecord.count * holdRecord.itemSize;
        length += AccountListRecord.getSize() + holdRecord.length;
        AccountListRecord buzzerRecord = new AccountListRecord();
        buzzerRecord.id = 2053;
        buzzerRecord.count = count;
        buzzerRecord.itemSize = 4;
        buzzerRecord.length = buzzerRecord.count * buzzerRecord.itemSize;
        length += AccountListRecord.getSize() + buzzerRecord.length;
        AccountListRecord alarmOutRecord = new AccountListRecord();
        alarmOutRecord.id = 2054;
        alarmOutRecord.count = count;
        alarmOutRecord.itemSize = 8;
        alarmOutRecord.length = alarmOutRecord.count * alarmOutRecord.itemSize;
        length += AccountListRecord.getSize() + alarmOutRecord.length;
        AccountListRecord recordMaskRecord = new AccountListRecord();
        recordMaskRecord.id = 2055;
        recordMaskRecord.count = count;
        recordMaskRecord.itemSize = 8;
        recordMaskRecord.length = recordMaskRecord.count * recordMaskRecord.itemSize;
        length += AccountListRecord.getSize() + recordMaskRecord.length;
        AccountListRecord presetRecord = new AccountListRecord();
        presetRecord.id = 2056;
        presetRecord.count = count;
        presetRecord.itemSize = 8;
        presetRecord.length = presetRecord.count * presetRecord.itemSize;
        length += AccountListRecord.getSize() + presetRecord.length;
        AccountListRecord emailRecord = new AccountListRecord();
        emailRecord.id = 2057;
        emailRecord.count = count;
        emailRecord.itemSize = 4;
        emailRecord.length = emailRecord.count * emailRecord.itemSize;
        length += AccountListRecord.getSize() + emailRecord.length;
        AccountListRecord ptzRecord = new AccountListRecord();
        ptzRecord.id = 2061;
        // PTZ entries cover triggerChannelCount per sensor.
        int ptzCount = triggerChannels * sensorCount;
        ptzRecord.count = (short) ptzCount;
        ptzRecord.itemSize = (short) ChannelTrigger.getSize();
        ptzRecord.length = ptzRecord.count * ptzRecord.itemSize;
        if (!session.getServerClient().isAnalog()) {
            length += AccountListRecord.getSize() + ptzRecord.length;
        }
        byte[] data = new byte[length];
        // Innermost call first, so the descriptors are written from enable to email after the
        // header.
        int dataOffset = RecordCodec.writeAccountListRecord(emailRecord, data,
                RecordCodec.writeAccountListRecord(presetRecord, data,
                RecordCodec.writeAccountListRecord(recordMaskRecord, data,
                RecordCodec.writeAccountListRecord(alarmOutRecord, data,
                RecordCodec.writeAccountListRecord(buzzerRecord, data,
                RecordCodec.writeAccountListRecord(holdRecord, data,
                RecordCodec.writeAccountListRecord(nameRecord, data,
                RecordCodec.writeAccountListRecord(typeRecord, data,
                RecordCodec.writeAccountListRecord(enableRecord, data, RecordCodec.writePacketHeader3(header, data, 0))))))))));
        if (!session.getServerClient().isAnalog()) {
            dataOffset = RecordCodec.writeAccountListRecord(ptzRecord, data, dataOffset);
        }
        boolean useAll = sensorAllSwitch.isChecked();
        for (int i = 0; i < sensorCount; i++) {
            int ipStart = sensorCount - session.ipChannelCount;
            int enabled = 1;
            // True for IP sensors that have no row on the page: no triggerBlocks, or the block's
            // mode is not 1.
            if (i >= ipStart && (i < sensorCount - session.ipChannelCount || triggerBlocks == null
                    || triggerBlocks[i - (sensorCount - session.ipChannelCount)].mode != 1)) {
                // sensors of disabled IP channels keep their stored values
                if (i >= sensorCount - session.ipChannelCount) {
                    // Mode 0 writes the stored values back, with all mode still overriding enable,
                    // type and hold; other skipped sensors leave their slots as the zero bytes of
                    // the new array.
                    if (triggerBlocks != null && triggerBlocks[i - (sensorCount - session.ipChannelCount)].mode == 0) {
                        int value = useAll ? sensorAllEnableSwitch.isChecked() ? 1 : 0 : sensorEnabled[i];
                        int intOffset = i * 4;
                        ByteUtil.writeInt(value, data, dataOffset + intOffset);
                        ByteUtil.writeInt(useAll ? sensorAllTypeDrop.getSelectedId() : sensorType[i], data,
                                sensorCount * 4 + intOffset + dataOffset);
                        ByteBlob name = new ByteBlob();
                        byte[] bytes = sensorNames[i].getBytes();
                        if (bytes != null) {
                            ByteUtil.writeBytes(bytes, name.data, 0);
                        }
                        int nameOffset = sensorCount * 2 * 4 + dataOffset;
                        RecordCodec.writeByteBlob(name, data, ByteBlob.getSize() * i + nameOffset);
                        ByteUtil.writeInt(useAll ? sensorAllHoldDrop.getSelectedId() : sensorHold[i], data,
                                nameOffset + ByteBlob.getSize() * sensorCount + intOffset);
                    }
                }
                continue;
            }
            // Rows on the page read their widgets, with the all row overriding enable, type and
            // hold.
            if (useAll ? !sensorAllEnableSwitch.isChecked() : !sensorEnableSwitches[i].isChecked()) {
                enabled = 0;
            }
            int intOffset = i * 4;
            ByteUtil.writeInt(enabled, data, dataOffset + intOffset);
            ByteUtil.writeInt((useAll ? sensorAllTypeDrop : sensorTypeDrops[i]).getSelectedId(), data,
                    sensorCount * 4 + intOffset + dataOffset);
            ByteBlob name = new ByteBlob();
            // An empty name aborts before sendRawBytes, so nothing is sent for this save.
            if (sensorNameEdits[i].getText().toString().length() <= 0) {
                messageDialog.showPrompt(getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Sensor_NameNil));
                return;
            }
            byte[] bytes = sensorNameEdits[i].getText().toString().getBytes();
            if (bytes != null) {
                ByteUtil.writeBytes(bytes, name.data, 0);
            }
            // Names follow the enable and type ints, 2 * 4 bytes per sensor.
            int nameOffset = sensorCount * 2 * 4 + dataOffset;
            RecordCodec.writeByteBlob(name, data, ByteBlob.getSize() * i + nameOffset);
            ByteUtil.writeInt((useAll ? sensorAllHoldDrop : sensorHoldDrops[i]).getSelectedId(), data,
                    nameOffset + ByteBlob.getSize() * sensorCount + intOffset);
        }
        int ptzIndex = 0;
        // Three int blocks (enable, type, hold) precede the buzzer block; position lands just
        // after the names and holds.
        int longCount = sensorCount * 3;
        int position = dataOffset + (longCount * 4 + ByteBlob.getSize() * sensorCount);
        for (int i = 0; i < sensorCount; i++) {
            int intOffset = i * 4;
            ByteUtil.writeInt(buzzerEnabled[i], data, position + intOffset);
            long mask = alarmOutMasks[i];
            // Masks start after the buzzer ints. Alarm out, record and preset are three
            // consecutive blocks of sensorCount longs, and email ints follow at 3 * sensorCount *
            // 8.
            int maskOffset = sensorCount * 4 + position;
            int longOffset = i * 8;
            ByteUtil.writeLong(mask, data, maskOffset + longOffset);
            ByteUtil.writeLong(recordMasks[i], data, sensorCount * 8 + maskOffset + longOffset);
            ByteUtil.writeLong(presetMasks[i], data, sensorCount * 2 * 8 + maskOffset + longOffset);
            ByteUtil.writeInt(emailEnabled[i], data, maskOffset + longCount * 8 + intOffset);
        }
        if (!session.getServerClient().isAnalog()) {
            // PTZ follows buzzer and email ints (2 * 4 per sensor) and the three mask blocks.
            int ptzOffset = position + (sensorCount * 2 * 4 + longCount * 8);
            for (; ptzIndex < ptzCount; ptzIndex++) {
                RecordCodec.writeChannelTrigger(channelTriggers[ptzIndex], data, ptzOffset);
                ptzOffset += ChannelTrigger.getSize();
            }
        }
        if (session != null) {
            session.sendRawBytes(data, length);
        }
    }

    /**
     * Sends the sensor schedule as record 1284.
     */
    private void buildSensorScheduleOnly() {
        buildSchedulePacket(1003);
    }

    /**
     * Sends the video-loss triggers as five records in this order: alarm out 2561, preset 2563,
     * email 2564, PTZ 2566 and buzzer 2569. The PTZ record is included whether or not the device
     * is analog.
     */
    private void buildVideoLossPacket() {
        int channelCount = session.channelCount;
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = 5;
        header.version = 3;
        int headerSize = PacketHeader3.getSize();
        int index = 0;
        AccountListRecord alarmOutRecord = new AccountListRecord();
        alarmOutRecord.id = 2561;
        short count = (short) channelCount;
        alarmOutRecord.count = count;
        alarmOutRecord.itemSize = 8;
        alarmOutRecord.length = alarmOutRecord.count * alarmOutRecord.itemSize;
        int length = headerSize + 0 + (AccountListRecord.getSize() + alarmOutRecord.length);
        AccountListRecord presetRecord = new AccountListRecord();
        presetRecord.id = 2563;
        presetRecord.count = count;
        presetRecord.itemSize = 8;
        presetRecord.length = presetRecord.count * presetRecord.itemSize;
        length += AccountListRecord.getSize() + presetRecord.length;
        AccountListRecord emailRecord = new AccountListRecord();
        emailRecord.id = 2564;
        emailRecord.count = count;
        emailRecord.itemSize = 4;
        emailRecord.length = emailRecord.count * emailRecord.itemSize;
        length += AccountListRecord.getSize() + emailRecord.length;
        AccountListRecord ptzRecord = new AccountListRecord();
        ptzRecord.id = 2566;
        // One ChannelTrigger per trigger channel and target channel.
        int ptzCount = channelCount * channelCount;
        ptzRecord.count = (short) ptzCount;
        ptzRecord.itemSize = (short) ChannelTrigger.getSize();
        ptzRecord.length = ptzRecord.count * ptzRecord.itemSize;
        length += AccountListRecord.getSize() + ptzRecord.length;
        AccountListRecord buzzerRecord = new AccountListRecord();
        buzzerRecord.id = 2569;
        buzzerRecord.count = count;
        buzzerRecord.itemSize = 4;
        buzzerRecord.length = buzzerRecord.count * buzzerRecord.itemSize;
        length += AccountListRecord.getSize() + buzzerRecord.length;
        byte[] data = new byte[length];
        // Innermost call first, so the descriptors are written from alarm out to buzzer after the
        // header.
        int position = RecordCodec.writeAccountListRecord(buzzerRecord, data,
                RecordCodec.writeAccountListRecord(ptzRecord, data,
                RecordCodec.writeAccountListRecord(emailRecord, data,
                RecordCodec.writeAccountListRecord(presetRecord, data,
                RecordCodec.writeAccountListRecord(alarmOutRecord, data, RecordCodec.writePacketHeader3(header, data, 0))))));
        for (int i = 0; i < channelCount; i++) {
            ByteUtil.writeLong(alarmOutMasks[i], data, position);
            position += 8;
        }
        for (int i = 0; i < channelCount; i++) {
            ByteUtil.writeLong(presetMasks[i], data, position);
            position += 8;
        }
        for (int i = 0; i < channelCount; i++) {
            ByteUtil.writeInt(emailEnabled[i], data, position);
            position += 4;
        }
        // channelTriggers must hold channelCount * channelCount entries from record 2566.
        for (int i = 0; i < ptzCount; i++) {
            RecordCodec.writeChannelTrigger(channelTriggers[i], data, position);
            position += ChannelTrigger.getSize();
        }
        for (; index < channelCount; index++) {
            ByteUtil.writeInt(buzzerEnabled[index], data, position);
            position += 4;
        }
        if (session != null) {
            session.sendRawBytes(data, length);
        }
    }

    /**
     * Sends the other-alarm settings: record 283 with the disk threshold, then buzzer, alarm-out
     * mask and email records for types 0 to 2 (3841 to 3849), plus type 3 (3850 to 3852) when
     * diskErrorSupported. Example: without type 3 the payload is 4 + 3 * 16 = 52 bytes after 10
     * descriptors.
     */
    private void buildOtherAlarmPacket() {
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = 10;
        header.version = 3;
        int length = PacketHeader3.getSize() + 0;
        // Three extra descriptors when the disk read/write error type exists.
        if (diskErrorSupported) {
            header.count += 3;
        }
        AccountListRecord diskRecord = new AccountListRecord();
        diskRecord.id = 283;
        diskRecord.count = 1;
        diskRecord.itemSize = 4;
        diskRecord.length = diskRecord.count * diskRecord.itemSize;
        length += AccountListRecord.getSize() + diskRecord.length;
        AccountListRecord buzzerRecord0 = new AccountListRecord();
        buzzerRecord0.id = 3841;
        buzzerRecord0.count = 1;
        buzzerRecord0.itemSize = 4;
        buzzerRecord0.length = buzzerRecord0.count * buzzerRecord0.itemSize;
        length += AccountListRecord.getSize() + buzzerRecord0.length;
        AccountListRecord alarmOutRecord0 = new AccountListRecord();
        alarmOutRecord0.id = 3842;
        alarmOutRecord0.count = 1;
        alarmOutRecord0.itemSize = 8;
        alarmOutRecord0.length = alarmOutRecord0.count * alarmOutRecord0.itemSize;
        length += AccountListRecord.getSize() + alarmOutRecord0.length;
        AccountListRecord emailRecord0 = new AccountListRecord();
        emailRecord0.id = 3843;
        emailRecord0.count = 1;
        emailRecord0.itemSize = 4;
        emailRecord0.length = emailRecord0.count * emailRecord0.itemSize;
        length += AccountListRecord.getSize() + emailRecord0.length;
        AccountListRecord buzzerRecord1 = new AccountListRecord();
        buzzerRecord1.id = 3844;
        buzzerRecord1.count = 1;
        buzzerRecord1.itemSize = 4;
        buzzerRecord1.length = buzzerRecord1.count * buzzerRecord1.itemSize;
        length += AccountListRecord.getSize() + buzzerRecord1.length;
        AccountListRecord alarmOutRecord1 = new AccountListRecord();
        alarmOutRecord1.id = 3845;
        alarmOutRecord1.count = 1;
        alarmOutRecord1.itemSize = 8;
        alarmOutRecord1.length = alarmOutRecord1.count * alarmOutRecord1.itemSize;
        length += AccountListRecord.getSize() + alarmOutRecord1.length;
        AccountListRecord emailRecord1 = new AccountListRecord();
        emailRecord1.id = 3846;
        emailRecord1.count = 1;
        emailRecord1.itemSize = 4;
        emailRecord1.length = emailRecord1.count * emailRecord1.itemSize;
        length += AccountListRecord.getSize() + emailRecord1.length;
        AccountListRecord buzzerRecord2 = new AccountListRecord();
        buzzerRecord2.id = 3847;
        buzzerRecord2.count = 1;
        buzzerRecord2.itemSize = 4;
        buzzerRecord2.length = buzzerRecord2.count * buzzerRecord2.itemSize;
        length += AccountListRecord.getSize() + buzzerRecord2.length;
        AccountListRecord alarmOutRecord2 = new AccountListRecord();
        alarmOutRecord2.id = 3848;
        alarmOutRecord2.count = 1;
        alarmOutRecord2.itemSize = 8;
        alarmOutRecord2.length = alarmOutRecord2.count * alarmOutRecord2.itemSize;
        length += AccountListRecord.getSize() + alarmOutRecord2.length;
        AccountListRecord emailRecord2 = new AccountListRecord();
        emailRecord2.id = 3849;
        emailRecord2.count = 1;
        emailRecord2.itemSize = 4;
        emailRecord2.length = emailRecord2.count * emailRecord2.itemSize;
        length += AccountListRecord.getSize() + emailRecord2.length;
        AccountListRecord buzzerRecord3 = new AccountListRecord();
        buzzerRecord3.id = 3850;
        buzzerRecord3.count = 1;
        buzzerRecord3.itemSize = 4;
        buzzerRecord3.length = buzzerRecord3.count * buzzerRecord3.itemSize;
        // Type 3 records count toward the length only when they will be written.
        if (diskErrorSupported) {
            length += AccountListRecord.getSize() + buzzerRecord3.length;
        }
        AccountListRecord alarmOutRecord3 = new AccountListRecord();
        alarmOutRecord3.id = 3851;
        alarmOutRecord3.count = 1;
        alarmOutRecord3.itemSize = 8;
        alarmOutRecord3.length = alarmOutRecord3.count * alarmOutRecord3.itemSize;
        if (diskErrorSupported) {
            length += AccountListRecord.getSize() + alarmOutRecord3.length;
        }
        AccountListRecord emailRecord3 = new AccountListRecord();
        emailRecord3.id = 3852;
        emailRecord3.count = 1;
        emailRecord3.itemSize = 4;
        emailRecord3.length = emailRecord3.count * emailRecord3.itemSize;
        if (diskErrorSupported) {
            length += AccountListRecord.getSize() + emailRecord3.length;
        }
        byte[] data = new byte[length];
        // Innermost call first: header, disk record, then types 0 to 2.
        int offset = RecordCodec.writeAccountListRecord(emailRecord2, data,
                RecordCodec.writeAccountListRecord(alarmOutRecord2, data,
                RecordCodec.writeAccountListRecord(buzzerRecord2, data,
                RecordCodec.writeAccountListRecord(emailRecord1, data,
                RecordCodec.writeAccountListRecord(alarmOutRecord1, data,
                RecordCodec.writeAccountListRecord(buzzerRecord1, data,
                RecordCodec.writeAccountListRecord(emailRecord0, data,
                RecordCodec.writeAccountListRecord(alarmOutRecord0, data,
                RecordCodec.writeAccountListRecord(buzzerRecord0, data,
                RecordCodec.writeAccountListRecord(diskRecord, data, RecordCodec.writePacketHeader3(header, data, 0)))))))))));
        // Type 3 descriptors follow type 2 in the same buzzer, mask, email order.
        if (diskErrorSupported) {
            offset = RecordCodec.writeAccountListRecord(emailRecord3, data,
                    RecordCodec.writeAccountListRecord(alarmOutRecord3, data, RecordCodec.writeAccountListRecord(buzzerRecord3, data, offset)));
        }
        // Each type's payload is an int buzzer flag, a long alarm-out mask and an int email flag,
        // 16 bytes in all.
        ByteUtil.writeInt(diskFullHold, data, offset);
        offset += 4;
        ByteUtil.writeInt(buzzerEnabled[0], data, offset);
        offset += 4;
        ByteUtil.writeLong(alarmOutMasks[0], data, offset);
        offset += 8;
        ByteUtil.writeInt(emailEnabled[0], data, offset);
        offset += 4;
        ByteUtil.writeInt(buzzerEnabled[1], data, offset);
        offset += 4;
        ByteUtil.writeLong(alarmOutMasks[1], data, offset);
        offset += 8;
        ByteUtil.writeInt(emailEnabled[1], data, offset);
        offset += 4;
        ByteUtil.writeInt(buzzerEnabled[2], data, offset);
        offset += 4;
        ByteUtil.writeLong(alarmOutMasks[2], data, offset);
        offset += 8;
        ByteUtil.writeInt(emailEnabled[2], data, offset);
        offset += 4;
        // Type 3 values reuse slots [3] filled by replies 3850 to 3852.
        if (diskErrorSupported) {
            ByteUtil.writeInt(buzzerEnabled[3], data, offset);
            int maskOffset = offset + 4;
            ByteUtil.writeLong(alarmOutMasks[3], data, maskOffset);
            ByteUtil.writeInt(emailEnabled[3], data, maskOffset + 8);
        }
        if (session != null) {
            session.sendRawBytes(data, length);
        }
    }

    /**
     * Sends the alarm-out page: buzzer flag 1793 and buzzer hold 1794, plus output names 1795 and
     * holds 1796 when the device is not simple and supports alarm outputs. Name checks stop the
     * send with a prompt before anything goes out.
     */
    private void buildAlarmOutPacket() {
        int simple;
        // Same condition as buildAlarmOutPage uses for the output list, so the widgets read below
        // exist.
        if (!session.getServerClient().isSimpleDevice() && session.getServerClient().supportsAlarmOut()) {
            simple = 0;
        } else {
            simple = 1;
        }
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        // Two descriptors in the short form, four in the full one.
        header.count = simple != 0 ? 2 : 4;
        header.version = 3;
        int length = PacketHeader3.getSize() + 0;
        AccountListRecord flagRecord = new AccountListRecord();
        flagRecord.id = 1793;
        flagRecord.count = 1;
        flagRecord.itemSize = 4;
        flagRecord.length = flagRecord.count * flagRecord.itemSize;
        length += AccountListRecord.getSize() + flagRecord.length;
        AccountListRecord delayRecord = new AccountListRecord();
        delayRecord.id = 1794;
        delayRecord.count = 1;
        delayRecord.itemSize = 4;
        delayRecord.length = delayRecord.count * delayRecord.itemSize;
        length += AccountListRecord.getSize() + delayRecord.length;
        AccountListRecord nameRecord = new AccountListRecord();
        nameRecord.id = 1795;
        nameRecord.count = (short) session.alarmOutCount;
        nameRecord.itemSize = (short) ByteBlob.getSize();
        nameRecord.length = nameRecord.count * nameRecord.itemSize;
        if (simple == 0) {
            length += AccountListRecord.getSize() + nameRecord.length;
        }
        AccountListRecord holdRecord = new AccountListRecord();
        holdRecord.id = 1796;
        holdRecord.count = (short) session.alarmOutCount;
        holdRecord.itemSize = 4;
        holdRecord.length = holdRecord.count * holdRecord.itemSize;
        if (simple == 0) {
            length += AccountListRecord.getSize() + holdRecord.length;
        }
        byte[] data = new byte[length];
        // Innermost call first: header, flag, delay, then names and holds in the full form.
        int offset = RecordCodec.writeAccountListRecord(delayRecord, data,
                RecordCodec.writeAccountListRecord(flagRecord, data, RecordCodec.writePacketHeader3(header, data, 0)));
        if (simple == 0) {
            offset = RecordCodec.writeAccountListRecord(holdRecord, data, RecordCodec.writeAccountListRecord(nameRecord, data, offset));
        }
        // Payload starts with the buzzer flag, then the buzzer time id.
        ByteUtil.writeInt(alarmBuzzerSwitch.isChecked() ? 1 : 0, data, offset);
        int delayOffset = offset + 4;
        ByteUtil.writeInt(alarmBuzzerTimeDrop.getSelectedId(), data, delayOffset);
        int listOffset = delayOffset + 4;
        if (simple == 0) {
            for (int i = 0; i < session.alarmOutCount; i++) {
                ByteBlob name = new ByteBlob();
                // An empty name stops the send and tells the user.
                if (alarmOutNameEdits[i].getText().length() <= 0) {
                    hideLoading(AlarmConfigPanel.this);
                    messageDialog.showPrompt(getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Out_NameNil));
                    return;
                }
                byte[] bytes = alarmOutNameEdits[i].getText().toString().getBytes();
                if (bytes != null) {
                    // Names over the byte limit stop the send; the check counts bytes of the
                    // default encoding, not characters.
                    if (bytes.length > alarmOutNameLength) {
                        hideLoading(AlarmConfigPanel.this);
                        messageDialog.showPrompt(getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Out_AlarmOut_Name_Blank));
                        return;
                    }
                    ByteUtil.copy(bytes, name.data, 0);
                }
                // Names are packed one ByteBlob per output after the two ints.
                RecordCodec.writeByteBlob(name, data, ByteBlob.getSize() * i + listOffset);
                // Holds follow the whole name block, one int per output.
                ByteUtil.writeInt(alarmOutHoldDrops[i].getSelectedId(), data,
                        session.alarmOutCount * ByteBlob.getSize() + listOffset + i * 4);
            }
        }
        if (session != null) {
            session.sendRawBytes(data, length);
        }
    }

    /**
     * Sends the alarm-out schedule as record 1285.
     */
    private void buildAlarmOutScheduleOnly() {
        buildSchedulePacket(100);
    }

    /**
     * Copies the edited grid and sensitivity into areaSettings for the open channel, then closes
     * the overlay; buildMotionPacket sends them on the next save.
     */
    private void onAreaOk() {
        areaSettings[areaIndex].area.data = regionEditor.getValues();
        areaSettings[areaIndex].sensitivity = areaSensitivityDrop.getSelectedId();
        closeArea();
    }

    /**
     * Stops the overlay's video, removes the overlay, restores the page title and shows the page
     * again.
     */
    private void closeArea() {
        switchPlayIndex(areaIndex + 1, true);
        if (areaPanel != null) {
            areaPanel.removeAllViews();
            removeView(areaPanel);
            areaPanel = null;
        }
        showWithTitle(currentMenuTitle);
        if (triggerPanel != null) {
            triggerPanel.setVisibility(View.VISIBLE);
        }
        restartPlayer();
    }

    /**
     * Copies the trigger page widgets into the shared arrays. For the all-sensors index, every
     * sensor from 0 to sensorCount - 1 gets the same values. Otherwise the single pass is
     * redirected to triggerIndex: with triggerIndex 3, i becomes 3, the body runs, i rises to 4
     * and the loop ends.
     */
    private void applyTrigger() {
        int loop = triggerIndex == session.sensorCount + 2401 ? session.sensorCount : 1;
        for (int i = 0; i < loop; i++) {
            if (triggerIndex != session.sensorCount + 2401) {
                i = triggerIndex;
            }
            buzzerEnabled[i] = buzzerSwitch.isChecked() ? 1 : 0;
            emailEnabled[i] = emailSwitch.isChecked() ? 1 : 0;
            // Example: channel 3 selected gives mask 1 << 2 = 4; "none" (id 0) clears the mask.
            presetMasks[i] = showOnDrop.getSelectedId() == 0 ? 0 : 1L << (showOnDrop.getSelectedId() - 1);
            if (session.getServerClient().supportsAlarmOut()) {
                // Only outputs listed in the grid's map change; other bits of the mask are kept.
                for (Map.Entry<Integer, Boolean> entry : motionChannelSelector.getSelectedList().entrySet()) {
                    int key = entry.getKey().intValue();
                    if (entry.getValue().booleanValue()) {
                        alarmOutMasks[i] |= 1L << key;
                        continue;
                    }
                    alarmOutMasks[i] &= ~(1L << key);
                }
            }
            // Skipped for video loss, where no record grid was built.
            if (currentMenu != 1004) {
                for (Map.Entry<Integer, Boolean> entry : recordChannelSelector.getSelectedList().entrySet()) {
                    int key = entry.getKey().intValue();
                    if (entry.getValue().booleanValue()) {
                        recordMasks[i] |= 1L << key;
                        continue;
                    }
                    recordMasks[i] &= ~(1L << key);
                }
            }
            // Non-analog devices only, matching the PTZ table built in showTriggerPage.
            if (!session.getServerClient().isAnalog()) {
                for (int ch = 0; ch < session.channelCount; ch++) {
                    channelTriggers[session.channelCount * i + ch].presetMode = (byte) (ptzChannelViews[ch].getSelectedId() == 1 ? 1 : 0);
                    channelTriggers[session.channelCount * i + ch].cruiseMode = (byte) (ptzChannelViews[ch].getSelectedId() == 2 ? 1 : 0);
                    channelTriggers[session.channelCount * i + ch].trackMode = (byte) (ptzChannelViews[ch].getSelectedId() == 3 ? 1 : 0);
                    // Only the value byte of the chosen mode is rewritten; the values of the other
                    // modes keep their old contents.
                    switch (ptzChannelViews[ch].getSelectedId()) {
                        case 1:
                            channelTriggers[session.channelCount * i + ch].presetValue = (byte) ptzTypeViews[ch].getSelectedId();
                            break;
                        case 2:
                            channelTriggers[session.channelCount * i + ch].cruiseValue = (byte) ptzTypeViews[ch].getSelectedId();
                            break;
                        case 3:
                            channelTriggers[session.channelCount * i + ch].trackValue = (byte) ptzTypeViews[ch].getSelectedId();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        closeTriggerPage();
    }

    /**
     * Sends one schedule record for the given menu: header, a descriptor with record id and entry
     * count, then configBytes copied after it. The on-screen timelines are saved first so unsaved
     * edits are included; configBytes must hold at least count * WeekSchedule.getSize() bytes.
     */
    private void buildSchedulePacket(int menu) {
        AccountListRecord record = new AccountListRecord();
        int menuItemCount;
        // 100 uses the alarm-output count and id 1285, 1001 the channel count and id 1286, 1003
        // the sensor count and id 1284.
        if (menu != 100) {
            if (menu != 1001) {
                if (menu != 1003) {
                    menuItemCount = 0;
                } else {
                    menuItemCount = session.sensorCount;
                    record.id = 1284;
                }
            } else {
                menuItemCount = session.channelCount;
                record.id = 1286;
            }
        } else {
            menuItemCount = session.alarmOutCount;
            record.id = 1285;
        }
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = 1;
        header.version = 3;
        int packetLength = PacketHeader3.getSize() + 0;
        record.count = (short) menuItemCount;
        record.itemSize = (short) WeekSchedule.getSize();
        record.length = record.count * record.itemSize;
        int totalLength = packetLength + (AccountListRecord.getSize() + record.length);
        // The selector id equals scheduleIndex after onDropChanged, so this saves the entry on
        // screen.
        saveSchedule(scheduleChannelDrop.getSelectedId());
        byte[] data = new byte[totalLength];
        int offset = RecordCodec.writeAccountListRecord(record, data, RecordCodec.writePacketHeader3(header, data, 0));
        ByteUtil.writeBytes(configBytes, data, offset);
        int storedLength = this.configLength;
        if (session != null) {
            session.sendRawBytes(data, totalLength);
        }
    }

    /**
     * Removes the trigger overlay without saving, shows the page again and restores its title.
     */
    private void closeTriggerPage() {
        if (triggerSubPanel != null) {
            triggerSubPanel.removeAllViews();
            removeView(triggerSubPanel);
            triggerSubPanel = null;
        }
        if (triggerPanel != null) {
            triggerPanel.setVisibility(View.VISIBLE);
        }
        showWithTitle(currentMenuTitle);
    }

    /**
     * Copies the other-alarm overlay into slot triggerIndex (type 0 to 3) of buzzerEnabled,
     * emailEnabled and alarmOutMasks, and into diskFullHold for type 0, then closes the overlay.
     */
    private void applyMotionTrigger() {
        buzzerEnabled[triggerIndex] = buzzerSwitch2.isChecked() ? 1 : 0;
        int index = this.triggerIndex;
        // emailSwitch2 is built only for types 0 and 3.
        if (index == 0 || index == 3) {
            emailEnabled[triggerIndex] = emailSwitch2.isChecked() ? 1 : 0;
        }
        if (session.getServerClient().supportsAlarmOut()) {
            // Only outputs listed in the grid's map change; other bits are kept.
            for (Map.Entry<Integer, Boolean> entry : motionChannelSelector.getSelectedList().entrySet()) {
                entry.getKey().intValue();
                if (entry.getValue().booleanValue()) {
                    alarmOutMasks[triggerIndex] |= 1L << entry.getKey().intValue();
                    continue;
                }
                alarmOutMasks[triggerIndex] &= ~(1L << entry.getKey().intValue());
            }
        }
        if (triggerIndex == 0) {
            diskFullHold = diskShortageDrop.getSelectedId();
        }
        closeMotionTrigger();
    }

    /**
     * Removes the other-alarm overlay, shows the page again and restores its title.
     */
    private void closeMotionTrigger() {
        if (triggerSubPanel != null) {
            triggerSubPanel.removeAllViews();
            removeView(triggerSubPanel);
            triggerSubPanel = null;
        }
        if (triggerPanel != null) {
            triggerPanel.setVisibility(View.VISIBLE);
        }
        showWithTitle(currentMenuTitle);
    }

    /**
     * Splits a reply into records: a header with a record count, that many descriptors, then the
     * payloads in the same order. Each payload goes to parseResponse with its descriptor. Replies
     * that are too short or inconsistent are dropped. Example: header H, 3 descriptors of size D
     * and size H + 3D + 40 leave 40 payload bytes.
     */
    @Override
    public void onDataReceived(int contentType, byte[] data, int size) {
        if (data != null && size > 0) {
            int index = 0;
            // The stated size must fit in the buffer and hold at least a header.
            if (size > data.length || size < PacketHeader3.getSize()) {
                return;
            }
            PacketHeader3 header = RecordCodec.readPacketHeader3(data, 0);
            if (header.count <= 0) {
                return;
            }
            int offset = PacketHeader3.getSize() + 0;
            // Rejects counts whose descriptors would not fit in the received bytes.
            if (header.count > (size - offset) / AccountListRecord.getSize()) {
                return;
            }
            int remaining = size - offset - header.count * AccountListRecord.getSize();
            byte[] leftData = new byte[remaining];
            // leftData gets every byte after the last descriptor, which is where the first payload
            // starts.
            ByteUtil.copy(data, leftData, header.count * AccountListRecord.getSize() + offset);
            for (; index < header.count; index++) {
                AccountListRecord record = RecordCodec.readAccountListRecord(data, offset);
                // A payload longer than the bytes left stops parsing; records already handled keep
                // their effect.
                if (record.length < 0 || record.length > remaining) {
                    return;
                }
                parseResponse(record.id, leftData, record.length, record.count);
                // drop the consumed item so the next one starts at offset 0
                ByteUtil.copy(leftData, leftData, record.length);
                remaining -= record.length;
                // Descriptors sit back to back after the header.
                offset += AccountListRecord.getSize();
            }
            return;
        }
    }

    /**
     * Stores one record's payload by record id. The first two range tests collect cruise and
     * preset lists from the first-load replies; the switch fills the per-category arrays. Records
     * that end a category post the menu id to the Handler.
     */
    private void parseResponse(short recordId, byte[] recordData, int recordLength, int itemCount) {
        int index = 0;
        // Ids are shorts, so request 63552 + ch arrives as -1984 + ch. Example: with 8 channels
        // the bound is (short) 63560 = -1976, so ids -1984 to -1977 are cruise lists for channels
        // 0 to 7.
        if (recordId >= -1984 && recordId < (short) (session.channelCount + 63552)) {
            for (int i = 0; i < itemCount; i++) {
                Table cruise = new Table();
                AreaPoint cruiseRecord = RecordCodec.readAreaPoint(recordData, AreaPoint.getSize() * i);
                // Adding 1984 back gives the channel, stored in rows for listAreaChannels.
                cruise.rows = recordId + 1984;
                cruise.cols = cruiseRecord.index;
                cruise.depth = cruiseRecord.pointCount;
                try {
                    cruise.label = new String(cruiseRecord.name, "UTF-8").trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Point entries are read from pointOffset within the same payload, one StatusBytes
                // per point.
                for (int j = 0; j < cruiseRecord.pointCount; j++) {
                    DeviceInfo2 point = new DeviceInfo2();
                    StatusBytes statusBytes = RecordCodec.readStatusBytes(recordData, cruiseRecord.pointOffset + StatusBytes.getSize() * j);
                    point.status = statusBytes.state;
                    point.flags = statusBytes.interval;
                    point.channel = statusBytes.type;
                    cruise.entries.add(point);
                }
                areaChannelConfigs.add(cruise);
            }
        } else if (recordId >= -2048 && recordId < (short) (session.channelCount + 63488)) {
            // Preset lists are sized from the payload length, not from itemCount. Request 63488 +
            // ch arrives as -2048 + ch.
            int presetCount = recordLength / Thumbnail.getSize();
            for (int i = 0; i < presetCount; i++) {
                DeviceInfo2 preset = new DeviceInfo2();
                Thumbnail presetRecord = RecordCodec.readThumbnail(recordData, Thumbnail.getSize() * i);
                // Adding 2048 back gives the channel that listTriggers matches on.
                preset.id = recordId + 2048;
                preset.port = presetRecord.height;
                preset.channel = presetRecord.width;
                try {
                    preset.name = new String(presetRecord.data, "UTF-8").trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                zoneList.add(preset);
            }
        }
        switch (recordId) {
            case -1019:
                // The first-load name limit for sensors.
                nameLength = ByteUtil.readInt(recordData, 0);
                break;
            case -1018:
                alarmOutNameLength = ByteUtil.readInt(recordData, 0);
                // This reply triggers the deferred menu query, since firstLoad is already false.
                sendQueryRequests(false);
                break;
            case 1284:
                if (this.configBytes != null) {
                    this.configBytes = null;
                }
                // Schedule records replace configBytes entirely; the schedule page works on this
                // copy.
                this.configBytes = new byte[recordLength];
                if (this.configBytes != null) {
                    ByteUtil.copy(recordData, this.configBytes, 0);
                    this.configLength = recordLength;
                }
                // 1003 builds or refreshes the sensor schedule page.
                handler.sendEmptyMessage(1003);
                break;
            case 1285:
                if (this.configBytes != null) {
                    this.configBytes = null;
                }
                this.configBytes = new byte[recordLength];
                if (this.configBytes != null) {
                    ByteUtil.copy(recordData, this.configBytes, 0);
                    this.configLength = recordLength;
                }
                handler.sendEmptyMessage(100);
                break;
            case 1286:
                if (this.configBytes != null) {
                    this.configBytes = null;
                }
                this.configBytes = new byte[recordLength];
                if (this.configBytes != null) {
                    ByteUtil.copy(recordData, this.configBytes, 0);
                    this.configLength = recordLength;
                }
                handler.sendEmptyMessage(1001);
                break;
            case 1793:
                buzzerFlag = ByteUtil.readInt(recordData, 0);
                break;
            case 1794:
                buzzerHold = ByteUtil.readInt(recordData, 0);
                break;
            case 1795: {
                int nameCount = recordLength / ByteBlob.getSize();
                alarmOutNames = new String[nameCount];
                for (int i = 0; i < nameCount; i++) {
                    ByteBlob byteBlob = RecordCodec.readByteBlob(recordData, ByteBlob.getSize() * i);
                    try {
                        String name = new String(byteBlob.data, "UTF-8");
                        // Alarm-output names keep the text before the first zero byte, or the
                        // whole decoded blob when there is none.
                        int end = name.indexOf("\0");
                        if (end != -1) {
                            alarmOutNames[i] = name.substring(0, end);
                        } else {
                            alarmOutNames[i] = name;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1796: {
                int holdCount = recordLength / 4;
                alarmOutHold = new int[holdCount];
                for (; index < holdCount; index++) {
                    alarmOutHold[index] = ByteUtil.readInt(recordData, index * 4);
                }
                // Last alarm-out record, so the page is posted here.
                handler.sendEmptyMessage(1006);
                break;
            }
            case 2049: {
                int enableCount = recordLength / 4;
                sensorEnabled = new int[enableCount];
                for (; index < enableCount; index++) {
                    sensorEnabled[index] = ByteUtil.readInt(recordData, index * 4);
                }
                break;
            }
            case 2050: {
                int typeCount = recordLength / 4;
                sensorType = new int[typeCount];
                for (; index < typeCount; index++) {
                    sensorType[index] = ByteUtil.readInt(recordData, index * 4);
                }
                break;
            }
            case 2051: {
                int nameCount = recordLength / ByteBlob.getSize();
                sensorNames = new String[nameCount];
                for (int i = 0; i < nameCount; i++) {
                    ByteBlob byteBlob = RecordCodec.readByteBlob(recordData, ByteBlob.getSize() * i);
                    try {
                        String name = new String(byteBlob.data, "UTF-8");
                        // Sensor names keep the trimmed text before the first zero byte; a blob
                        // with no zero byte gives an empty name.
                        if (name.indexOf("\0") != -1) {
                            sensorNames[i] = name.split("\0")[0].trim();
                        } else {
                            sensorNames[i] = "";
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2052: {
                int holdCount = recordLength / 4;
                sensorHold = new int[holdCount];
                for (; index < holdCount; index++) {
                    int holdOffset = index * 4;
                    // A stored hold of 0 is read as 5 seconds, the first hold choice.
                    sensorHold[index] = ByteUtil.readInt(recordData, holdOffset) == 0 ? 5 : ByteUtil.readInt(recordData, holdOffset);
                }
                break;
            }
            case 2053: {
                int buzzerCount = recordLength / 4;
                buzzerEnabled = new int[buzzerCount];
                for (; index < buzzerCount; index++) {
                    buzzerEnabled[index] = ByteUtil.readInt(recordData, index * 4);
                }
                break;
            }
            case 2054: {
                int maskCount = recordLength / 8;
                alarmOutMasks = new long[maskCount];
                for (; index < maskCount; index++) {
                    alarmOutMasks[index] = ByteUtil.readLong(recordData, index * 8);
                }
                break;
            }
            case 2055: {
                int maskCount = recordLength / 8;
                recordMasks = new long[maskCount];
                for (; index < maskCount; index++) {
                    recordMasks[index] = ByteUtil.readLong(recordData, index * 8);
                }
                break;
            }
            case 2056: {
                int maskCount = recordLength / 8;
                presetMasks = new long[maskCount];
                for (; index < maskCount; index++) {
                    presetMasks[index] = ByteUtil.readLong(recordData, index * 8);
                }
                break;
            }
            case 2057: {
                int emailCount = recordLength / 4;
                emailEnabled = new int[emailCount];
                for (; index < emailCount; index++) {
                    emailEnabled[index] = ByteUtil.readInt(recordData, index * 4);
                }
                break;
            }
            case 2061: {
                int triggerCount = recordLength / ChannelTrigger.getSize();
                channelTriggers = new ChannelTrigger[triggerCount];
                for (; index < triggerCount; index++) {
                    channelTriggers[index] = RecordCodec.readChannelTrigger(recordData, ChannelTrigger.getSize() * index);
                }
                // Last sensor record, so the page is posted here, after the other sensor arrays.
                handler.sendEmptyMessage(1002);
                break;
            }
            case 2062:
                break;
            case 2305: {
                int enableCount = recordLength / 4;
                motionEnabled = new int[enableCount];
                for (; index < enableCount; index++) {
                    motionEnabled[index] = ByteUtil.readInt(recordData, index * 4);
                }
                break;
            }
            case 2306: {
                int areaCount = recordLength / AreaSettings.getSize();
                areaSettings = new AreaSettings[areaCount];
                for (; index < areaCount; index++) {
                    areaSettings[index] = RecordCodec.readAreaSettings(recordData, AreaSettings.getSize() * index);
                }
                break;
            }
            case 2307: {
                int holdCount = recordLength / 4;
                motionHold = new int[holdCount];
                for (; index < holdCount; index++) {
                    motionHold[index] = ByteUtil.readInt(recordData, index * 4);
                }
                break;
            }
            case 2308: {
                int maskCount = recordLength / 8;
                alarmOutMasks = new long[maskCount];
                for (; index < maskCount; index++) {
                    alarmOutMasks[index] = ByteUtil.readLong(recordData, index * 8);
                }
                break;
            }
            case 2309: {
                int maskCount = recordLength / 8;
                recordMasks = new long[maskCount];
                for (; index < maskCount; index++) {
                    recordMasks[index] = ByteUtil.readLong(recordData, index * 8);
                }
                break;
            }
            case 2310: {
                int maskCount = recordLength / 8;
                presetMasks = new long[maskCount];
                for (; index < maskCount; index++) {
                    presetMasks[index] = ByteUtil.readLong(recordData, index * 8);
                }
                break;
            }
            case 2311: {
                int emailCount = recordLength / 4;
                emailEnabled = new int[emailCount];
                for (; index < emailCount; index++) {
                    emailEnabled[index] = ByteUtil.readInt(recordData, index * 4);
                }
                break;
            }
            case 2316: {
                int buzzerCount = recordLength / 4;
                buzzerEnabled = new int[buzzerCount];
                for (; index < buzzerCount; index++) {
                    buzzerEnabled[index] = ByteUtil.readInt(recordData, index * 4);
                }
                // First of two 1000 messages per motion reply: it builds the page, and the 2317
                // message then refreshes it with these values.
                handler.sendEmptyMessage(1000);
                break;
            }
            case 2317:
                // Second 1000 message, which finds triggerPanel set and runs refreshMotion.
                handler.sendEmptyMessage(1000);
                break;
            case 2563: {
                int maskCount = recordLength / 8;
                presetMasks = new long[maskCount];
                for (; index < maskCount; index++) {
                    presetMasks[index] = ByteUtil.readLong(recordData, index * 8);
                }
                break;
            }
            case 2564: {
                int emailCount = recordLength / 4;
                emailEnabled = new int[emailCount];
                for (; index < emailCount; index++) {
                    emailEnabled[index] = ByteUtil.readInt(recordData, index * 4);
                }
                break;
            }
            case 2569: {
                int buzzerCount = recordLength / 4;
                buzzerEnabled = new int[buzzerCount];
                for (; index < buzzerCount; index++) {
                    buzzerEnabled[index] = ByteUtil.readInt(recordData, index * 4);
                }
                // Last video-loss record with data, so the page is posted here.
                handler.sendEmptyMessage(1004);
                break;
            }
            case 2570:
                break;
            case 3841:
                // Creates four slots, one per other-alarm type, when the array is missing or
                // smaller, such as a per-channel array from another category.
                if (buzzerEnabled == null || buzzerEnabled.length < 4) {
                    buzzerEnabled = new int[4];
                }
                buzzerEnabled[0] = ByteUtil.readInt(recordData, 0);
                break;
            case 3842:
                if (alarmOutMasks == null || alarmOutMasks.length < 4) {
                    alarmOutMasks = new long[4];
                }
                alarmOutMasks[0] = ByteUtil.readLong(recordData, 0);
                break;
            case 3843:
                if (emailEnabled == null || emailEnabled.length < 4) {
                    emailEnabled = new int[4];
                }
                emailEnabled[0] = ByteUtil.readInt(recordData, 0);
                break;
            case 3844:
                // Relies on records 3841 to 3843 having allocated the four-slot arrays earlier in
                // the reply.
                buzzerEnabled[1] = ByteUtil.readInt(recordData, 0);
                break;
            case 3845:
                alarmOutMasks[1] = ByteUtil.readLong(recordData, 0);
                break;
            case 3846:
                emailEnabled[1] = ByteUtil.readInt(recordData, 0);
                break;
            case 3847:
                buzzerEnabled[2] = ByteUtil.readInt(recordData, 0);
                break;
            case 3848:
                alarmOutMasks[2] = ByteUtil.readLong(recordData, 0);
                break;
            case 3849:
                emailEnabled[2] = ByteUtil.readInt(recordData, 0);
                // Posts the page when this is not a report query, or when it is a report query and
                // the disk-error type is supported.
                if (pendingReport && diskErrorSupported || !pendingReport) {
                    handler.sendEmptyMessage(1005);
                }
                break;
            case 3850:
                // Receiving any type 3 record shows that the device supports it.
                diskErrorSupported = true;
                buzzerEnabled[3] = ByteUtil.readInt(recordData, 0);
                break;
            case 3851:
                diskErrorSupported = true;
                alarmOutMasks[3] = ByteUtil.readLong(recordData, 0);
                break;
            case 3852:
                emailEnabled[3] = ByteUtil.readInt(recordData, 0);
                // Reduces to pendingReport && !diskErrorSupported, the case 3849 did not post.
                if ((!pendingReport || !diskErrorSupported) && pendingReport) {
                    handler.sendEmptyMessage(1005);
                }
                diskErrorSupported = true;
                break;
            case 283:
                diskFullHold = ByteUtil.readInt(recordData, 0);
                break;
            case 2313: {
                int triggerCount = recordLength / ChannelTrigger.getSize();
                channelTriggers = new ChannelTrigger[triggerCount];
                for (; index < triggerCount; index++) {
                    channelTriggers[index] = RecordCodec.readChannelTrigger(recordData, ChannelTrigger.getSize() * index);
                }
                break;
            }
            case 2561: {
                int maskCount = recordLength / 8;
                alarmOutMasks = new long[maskCount];
                for (; index < maskCount; index++) {
                    alarmOutMasks[index] = ByteUtil.readLong(recordData, index * 8);
                }
                break;
            }
            case 2566: {
                int triggerCount = recordLength / ChannelTrigger.getSize();
                channelTriggers = new ChannelTrigger[triggerCount];
                for (; index < triggerCount; index++) {
                    channelTriggers[index] = RecordCodec.readChannelTrigger(recordData, ChannelTrigger.getSize() * index);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies motionEnabled and motionHold into the existing row widgets and switches the page back
     * to per-channel editing.
     */
    private void refreshMotion() {
        for (int i = 0; i < session.channelCount; i++) {
            SwitchView switchView = motionEnableSwitches[i];
            boolean checked = true;
            if (motionEnabled[i] != 1) {
                checked = false;
            }
            switchView.setChecked(checked);
            motionHoldDrops[i].selectById(motionHold[i]);
        }
        if (allChannelsSwitch != null) {
            allChannelsSwitch.setChecked(false);
        }
        // Resets the widgets to the per-channel state after the master switch is cleared.
        setEnabledState(false);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Reloads the selected entry from the new configBytes and resets the copy target to "All".
     */
    private void refreshSchedule() {
        applySchedule(scheduleChannelDrop.getSelectedId());
        copyTargetDrop.selectById(0);
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Copies the sensor arrays into the existing row widgets, skipping IP sensors without a row,
     * and clears all mode; does nothing before the rows exist.
     */
    private void refreshSensor() {
        if (sensorEnableSwitches != null && sensorNameEdits != null && sensorTypeDrops != null && sensorHoldDrops != null) {
            int sensorCount = session.sensorCount;
            for (int i = 0; i < sensorCount; i++) {
                int ipStart = sensorCount - session.ipChannelCount;
                boolean checked = true;
                if (i >= ipStart) {
                    if (i < sensorCount - session.ipChannelCount) {
                        continue;
                    }
                    if (triggerBlocks == null || triggerBlocks[i - (sensorCount - session.ipChannelCount)].mode != 1) {
                        continue;
                    }
                }
                SwitchView switchView = sensorEnableSwitches[i];
                if (sensorEnabled[i] != 1) {
                    checked = false;
                }
                switchView.setChecked(checked);
                sensorNameEdits[i].setText(sensorNames[i]);
                sensorTypeDrops[i].selectById(sensorType[i]);
                sensorHoldDrops[i].selectById(sensorHold[i]);
            }
            if (sensorAllSwitch != null) {
                sensorAllSwitch.setChecked(false);
            }
            setEnabledState(false);
            hideLoading(AlarmConfigPanel.this);
            return;
        }
    }

    private void refreshSensorSchedule() {
        refreshSchedule();
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Copies the alarm-out arrays into the existing widgets; the output rows are refreshed only
     * under the same capability condition that built them.
     */
    private void refreshAlarmOut() {
        boolean simpleDevice = session.getServerClient().isSimpleDevice();
        if (!simpleDevice && session.getServerClient().supportsAlarmOut()) {
            for (int i = 0; i < session.alarmOutCount; i++) {
                alarmOutNameEdits[i].setText(alarmOutNames[i]);
                alarmOutHoldDrops[i].selectById(alarmOutHold[i]);
            }
        }
        alarmBuzzerSwitch.setChecked(buzzerFlag == 1);
        alarmBuzzerTimeDrop.selectById(buzzerHold);
        hideLoading(AlarmConfigPanel.this);
    }

    private void refreshAlarmOutSchedule() {
        refreshSchedule();
    }

    /**
     * Reacts to dropdowns whose tags carry meaning. 2200 + channel refills that row's number list
     * for the chosen PTZ action. 2300 switches the area overlay to another channel's video and
     * grid. 2302 saves the shown schedule entry and loads the selected one.
     */
    private void onDropChanged(int id) {
        if (id >= 2200 && id < session.channelCount + 2200) {
            int channel = id - 2200;
            switch (ptzChannelViews[channel].getSelectedId()) {
                // "No action" shows a blank, disabled number entry.
                case 0: {
                    ptzTypeViews[channel].setEnabledState(false);
                    ConfigEntry emptyEntry = new ConfigEntry();
                    emptyEntry.priority = 0;
                    emptyEntry.title = "";
                    ArrayList<ConfigEntry> items = new ArrayList<>();
                    items.add(emptyEntry);
                    ptzTypeViews[channel].setValues(items);
                    ptzTypeViews[channel].selectById(items.get(0).priority);
                    break;
                }
                // Presets of the channel, or a single "none" entry with id 0 when the channel has
                // none.
                case 1: {
                    ptzTypeViews[channel].setEnabledState(true);
                    ArrayList<ConfigEntry> items = listTriggers(channel);
                    if (items.size() <= 0) {
                        ConfigEntry noneEntry = new ConfigEntry();
                        noneEntry.priority = 0;
                        noneEntry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_FS_None);
                        ArrayList<ConfigEntry> noneList = new ArrayList<>();
                        noneList.add(noneEntry);
                        ptzTypeViews[channel].setValues(noneList);
                        ptzTypeViews[channel].selectById(noneList.get(0).priority);
                        break;
                    }
                    ptzTypeViews[channel].setValues(items);
                    ptzTypeViews[channel].selectById(items.get(0).priority);
                    break;
                }
                // Cruises of the channel, or a single "none" entry with id 0.
                case 2: {
                    ptzTypeViews[channel].setEnabledState(true);
                    ArrayList<ConfigEntry> items = listAreaChannels(channel);
                    if (items.size() <= 0) {
                        ConfigEntry noneEntry = new ConfigEntry();
                        noneEntry.priority = 0;
                        noneEntry.title = getContext().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_FS_None);
                        ArrayList<ConfigEntry> noneList = new ArrayList<>();
                        noneList.add(noneEntry);
                        ptzTypeViews[channel].setValues(noneList);
                        ptzTypeViews[channel].selectById(noneList.get(0).priority);
                        break;
                    }
                    ptzTypeViews[channel].setValues(items);
                    ptzTypeViews[channel].selectById(items.get(0).priority);
                    break;
                }
                // Tracking offers one fixed entry "1" with id 0.
                case 3: {
                    ptzTypeViews[channel].setEnabledState(true);
                    ConfigEntry trackEntry = new ConfigEntry();
                    trackEntry.priority = 0;
                    trackEntry.title = "1";
                    ArrayList<ConfigEntry> items = new ArrayList<>();
                    items.add(trackEntry);
                    ptzTypeViews[channel].setValues(items);
                    ptzTypeViews[channel].selectById(items.get(0).priority);
                    break;
                }
                default:
                    break;
            }
        } else if (id == 2300) {
            int previous = areaIndex;
            areaIndex = areaChannelDrop.getSelectedId();
            // Playback changes only when a different channel was chosen; the 1-based numbers match
            // showAreaEditor.
            if (areaIndex != previous) {
                switchPlayIndex(previous + 1, true);
                playDevice(areaIndex + 1);
            }
            // The grid is reloaded from the stored area bytes of the newly selected channel.
            if (regionEditor != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(areaSettings[areaIndex].area.data);
                regionEditor.setValues(stream);
            }
        } else if (id != 2301 && id == 2302) {
            int selected = scheduleChannelDrop.getSelectedId();
            int previous = this.scheduleIndex;
            // Saving before loading keeps edits made to the previous entry.
            if (selected != previous) {
                saveSchedule(previous);
            }
            this.scheduleIndex = selected;
            applySchedule(selected);
        }
    }

    /**
     * Stops the current playback index and releases the decoder; the player is recreated the next
     * time the area editor opens.
     */
    @Override
    public void restartPlayer() {
        if (player != null) {
            switchPlayIndex(player.getPlayerIndex(), true);
            player.releaseDecoder();
            player = null;
        }
    }

    /**
     * Only removes the loading overlay.
     */
    @Override
    public void onPause() {
        hideLoading(AlarmConfigPanel.this);
    }

    /**
     * Back navigation peels layers in order: area overlay, trigger overlay, category page, and
     * finally the parent's own return handling.
     */
    @Override
    public void handleReturn() {
        if (areaPanel != null) {
            closeArea();
            return;
        }
        if (triggerSubPanel != null) {
            closeTriggerPage();
            return;
        }
        // Removing the page returns to the menu and makes the next Handler message build a fresh
        // page.
        if (triggerPanel != null) {
            showActions();
            if (menuList != null) {
                menuList.setVisibility(View.VISIBLE);
            }
            triggerPanel.removeAllViews();
            removeView(triggerPanel);
            triggerPanel = null;
            return;
        }
        super.handleReturn();
    }

    /**
     * Handles type 5121 data as a packed array of TriggerBlock entries; other types are ignored.
     */
    @Override
    public void onSendData(int type, byte[] data, int size) {
        if (data != null && size > 0) {
            if (type == 5121) {
                // Trailing bytes shorter than one block are ignored by the integer division.
                int count = size / TriggerBlock.getSize();
                triggerBlocks = new TriggerBlock[count];
                int i = 0;
                while (i < count) {
                    try {
                        triggerBlocks[i] = TriggerBlock.fromBytes(data, TriggerBlock.getSize() * i);
                        i++;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A parse failure stops the loop and leaves the remaining entries null.
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Text color for buttons: grey when disabled, black otherwise.
     */
    private int colorFor(boolean disabled) {
        return !disabled ? Color.BLACK : Color.GRAY;
    }
}
