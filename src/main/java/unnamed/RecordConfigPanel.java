/*
 * Android settings panel that reads a device's recording configuration over the base view's
 * session, lets the user edit it on five pages, and sends the edits back as XML commands. A menu
 * tap sets currentPage and sends that page's queries. onDataReceived parses each reply by request
 * code into a per-page list or record and posts a message to messageHandler5, whose
 * handlePageMessage builds the page's views. Edited values live in DropView and SwitchView arrays
 * indexed like the channel lists, and onCloseCallback turns them into edit commands. Tapping an
 * auto-mode switch opens a per-channel stream dialog, and its result waits in advancedXml until
 * the mode page is saved.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import video.dvc.connect.R;

/**
 * Relies on DeviceSettingsView for session, titleBarHeight, margin, messageDialog, the loader
 * calls and the add* view factories. The fields below fall into groups: message codes, page codes,
 * view ids, layout metrics, per-page data, and the widgets built from that data.
 */
public class RecordConfigPanel extends DeviceSettingsView {
    /**
     * Message codes posted to messageHandler5 by onDataReceived and onSaveResult.
     * handlePageMessage maps each one to a page builder, to save-result handling or to error
     * handling, so every view change happens on the handler's thread.
     */
    private final int msgRefresh = 100;
    private final int msgDayList = 101;
    private final int msgEventList = 102;
    private final int msgIntensiveList = 103;
    private final int msgSubList = 104;
    private final int msgChannelList = 105;
    private final int msgSaveDone = 106;
    private final int msgError = 107;

    /**
     * Page codes, carried in the count field of each menu InfoItem and copied into currentPage.
     * sendPageRequest and onCloseCallback switch on them. onLayoutDone adds the same values as the
     * literals 1000 to 1004, so the two places must stay in step.
     */
    private final int pageRecordModel = 1000;
    private final int pageRecordParameter = 1001;
    private final int pageEvent = 1002;
    private final int pageIntensive = 1003;
    private final int pageSubStream = 1004;

    /**
     * View ids are built as a base plus a row or button index, and itemListener and
     * modeButtonListener subtract the base to find the row again. For example, the event
     * resolution drop of the fourth channel gets 30000 + 3 = 30003, and the listener recovers cTag
     * 3. The gap between two bases limits how many rows fit before one range runs into the next;
     * idChannelMainBase and idChannelSubBase leave room for 100 rows.
     */
    private final int idModeSpinner = 10000;
    private final int idModeButtonBase = 10001;
    private final int idChannelMainBase = 10100;
    private final int idChannelSubBase = 10200;
    private final int idOkButton = 10300;
    private final int idCancelButton = 10301;
    private final int idAdvOkButton = 10302;
    private final int idAdvCancelButton = 10303;
    /**
     * showAdvancedDialog gives every advanced switch this same id. modeButtonListener therefore
     * sends them all to its advanced branch and tells them apart only by their tags.
     */
    private final int idAdvModeBase = 10400;
    private final int idRecPreBase = 20000;
    private final int idRecPostBase = 20200;
    /**
     * buildParameterPage gives this id to every expiration drop, not to the loop switch. As a
     * result, the listener's idLoopSwitch branch copies a new expiration choice to all channel
     * rows.
     */
    private final int idLoopSwitch = 20400;
    private final int idEventBase = 30000;
    private final int idIntensiveBase = 40000;
    private final int idSubBase = 50000;
    /**
     * Used as a message code, not as a view id. The first queryRecordDistributeInfo reply posts
     * it, and handlePageMessage only hides the loader for it.
     */
    private final int msgRefreshPage = 60000;

    /**
     * Result codes for checkAdvancedMode. The values match the literals it returns and the ones
     * modeButtonListener tests before choosing a toast.
     */
    private final int resultOk = 0;
    private final int resultLimitReached = 1;
    private final int resultAlreadyIncluded = 2;

    /**
     * Panel size, read from the layout params in onLayoutDone. Every page, dialog and loader is
     * sized from these two values, so they must be set before any page is built.
     */
    private int panelWidth = 0;
    private int panelHeight = 0;
    protected String pageTitle;
    protected int currentPage;
    private BaseLayout contentFrame = null;
    private int margin2; // margin distance
    private int rowHeight3; // height of row
    private int buttonHeight; // height of button
    private int checkboxSize; // size of checkbox button
    private int rowPadding; // top/bottom padding of row
    private int labelWidth; // width of left column
    private int dropWidth; // width of right column
    private int dividerHeight; // height of divider
    private int contentWidth; // screen width without the side margins

    /**
     * Created in onLayoutDone. onDataReceived and onSaveResult both post to it, so no reply or
     * save result can be handled before onLayoutDone has run.
     */
    private Handler messageHandler5 = null;
    /**
     * Set from the mode string in the first distribute-info reply, from the mode's position at the
     * end of buildModePage, and from the mode drop's id after a successful save. sendPageRequest
     * and the event and intensive pages read it to choose between the manual and auto stream
     * blocks.
     */
    private int recModeType = -1; // 0: manual, 1: auto
    private RecordConfigData.RecordDistributeInfo recordInfo = null;  // page 0 data
    /**
     * modeNames keeps recordInfo.modes in order, so a mode drop id, which is an index, maps back
     * to the mode string. autoModes does the same for the raw auto-mode switches and is indexed by
     * switch id minus idModeButtonBase.
     */
    private String[] modeNames = null;
    private String[] autoModes = null;
    private DropView modeDropView = null;
    /**
     * Mode-page switches, indexed by id minus idModeButtonBase. selectedModeButton is the switch
     * currently checked. selectedModeIndex is the last confirmed choice, which cancelModeSelection
     * restores.
     */
    private SwitchView[] modeButtons = null;
    private int selectedModeIndex = 0;
    private SwitchView selectedModeButton = null;
    private DropView durationDrop = null;
    /**
     * Filled by the 4121 reply after a mode switch is tapped. Row i matches index i of the main
     * and sub drop arrays used by the stream dialog.
     */
    private ArrayList<RecordConfigData.ChannelRecordConfig> channelList = new ArrayList<>();

    /**
     * Stream dialog built by buildChannelPage. normalTab, advancedTab and normalGrid hold content
     * only when the selected mode's tag contains INTENSIVE.
     */
    private Dialog modeDialog = null;
    private TextView normalTab = null;
    private TextView advancedTab = null;
    private GridTableLayout normalGrid = null;
    private GridTableLayout intensiveGrid = null;
    /**
     * Per-channel drops for the dialog grid kept in intensiveGrid. That grid shows each channel's
     * autoEvent settings, and buildAdvancedXml writes them as the ae element.
     */
    private DropView[] mainResDrops = null;
    private DropView[] mainFpsDrops = null;
    private DropView[] mainBitrateDrops = null;
    private DropView[] mainAudioDrops = null;
    /**
     * Per-channel drops for the grid kept in normalGrid, showing autoNormal settings and written
     * as the an element. They are replaced only when the selected mode is intensive, so otherwise
     * they keep earlier contents or stay null.
     */
    private DropView[] subResDrops2 = null;
    private DropView[] subFpsDrops2 = null;
    private DropView[] subBitrateDrops = null;
    private DropView[] subAudioDrops = null;

    /**
     * Filled by every 4125 reply. buildParameterPage reads it when the 4123 reply arrives, so it
     * holds whatever the most recent 4125 reply carried.
     */
    private ArrayList<RecordConfigData.ChannelRecordConfig> recordChannelList = new ArrayList<>();
    private RecordConfigData.RecordDistributeInfo recordDistribution = null; // page 1 data
    /**
     * Parameter-page widgets. The expiration drops are one per channel, yet all of them show and
     * save a single shared expiration value.
     */
    private SwitchView loopSwitch = null;
    private DropView[] preRecordDrops = null;
    private DropView[] postRecordDrops = null;
    private DropView[] expirationDrops = null;

    private ArrayList<RecordConfigData.ChannelRecordConfig> eventChannelList = new ArrayList<>(); // page 2 data
    /**
     * Event-page drops, one per channel in eventChannelList order, with resolution drop ids
     * starting at idEventBase.
     */
    private DropView[] eventMainResDrops = null;
    private DropView[] eventMainFpsDrops = null;
    private DropView[] eventMainBitrateDrops = null;
    private DropView[] eventAudioDrops = null;

    private ArrayList<RecordConfigData.ChannelRecordConfig> intensiveChannelList = new ArrayList<>(); // page 3 data
    /**
     * Intensive-page drops, one per channel in intensiveChannelList order, with resolution drop
     * ids starting at idIntensiveBase.
     */
    private DropView[] intensiveMainResDrops = null;
    private DropView[] intensiveMainFpsDrops = null;
    private DropView[] intensiveMainBitrateDrops = null;
    private DropView[] intensiveAudioDrops = null;

    private ArrayList<RecordConfigData.ChannelRecordConfig> subChannelList = new ArrayList<>(); // page 4 data
    /**
     * Sub-stream page drops, one per channel in subChannelList order. This page has no audio
     * column.
     */
    private DropView[] subResDrops = null;
    private DropView[] subFpsDrops = null;
    private DropView[] subStreamBitrateDrops = null;

    /**
     * Save bookkeeping for the mode page. savePending marks that stream settings went out with the
     * save. While canSave is false, handlePageMessage drops one save result. advancedXml is the
     * stream command body built when the stream dialog is confirmed.
     */
    private boolean savePending = false;
    private boolean canSave = true;
    private String advancedXml = null;
    private Dialog advancedDialog = null;
    private SwitchView[] advancedModeButtons = null;
    /**
     * Opens the advanced-mode dialog. The mode drop enables or disables it together with the mode
     * switches.
     */
    private Button advancedButton = null;

    /**
     * Menu entries. Each entry's count field carries the page code that the click handler copies
     * into currentPage.
     */
    ArrayList<InfoItem> pageMenuItems = new ArrayList<InfoItem>();
    /**
     * False until the first distribute-info reply. That first reply only sets recModeType and
     * clears the loader. Later replies rebuild the mode page.
     */
    private boolean modesLoaded = false;

    /**
     * recordCaps supplies audioInputCount for the audio-enable check. streamRules maps channel ids
     * to the source type and index used by isRecorderStream and getStreamLimit. While either is
     * null, the audio check is skipped and no channel counts as recorder-sourced.
     */
    private RecordConfigData.RecordCaps recordCaps = null;
    private RecordConfigData.StreamRules streamRules = null;

    /**
     * Shared listeners created in the constructor, so every page build attaches the same instances
     * and one handler covers all rows.
     */
    private DropView.ItemSelectListener itemListener;
    private SwitchListener modeButtonListener;
    private View.OnClickListener dialogClickListener;

    /**
     * Only creates the three shared listeners and initializes RecordModelManager with the context.
     * Sizes and views are built later, in onLayoutDone.
     */
    public RecordConfigPanel(Context paramContext, String paramString) {
        super(paramContext, paramString);

        // Reacts to drop selections by view id. The mode drop toggles the auto-mode controls, the
        // expiration drops stay in sync, and each resolution drop rebuilds the FPS and bitrate
        // choices of its own row.
        itemListener = new DropView.ItemSelectListener() {
            public void onItemSelected(DropView paramAnonymousDropView, BaseAdapter paramAnonymousBaseAdapter, int paramAnonymousInt, long paramAnonymousLong) {
                int tag = paramAnonymousDropView.getId();
                boolean enabled = true;
                int j = 0;
                // Id 0 is the first entry of recordInfo.modes. Selecting it disables the auto-mode
                // switches and the advanced button; any other entry enables them.
                if (tag == idModeSpinner) {
                    if (paramAnonymousDropView.getSelectedId() != 0) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    for (int i = 0; i < modeButtons.length; i++) {
                        modeButtons[i].setEnabled2(enabled);
                    }
                    if (advancedButton != null) {
                        advancedButton.setEnabled(enabled);
                    }
                } else if (tag == idLoopSwitch) {
                    // Every expiration drop carries idLoopSwitch, so a choice made in one row is
                    // copied to all rows. This is why saveParameterPage can read row 0 alone.
                    int selectedId = paramAnonymousDropView.getSelectedId();
                    for (j = 0; j < expirationDrops.length; j++) {
                        expirationDrops[j].selectById(selectedId);
                    }
                } else if (tag >= idChannelMainBase && tag < (idChannelMainBase + channelList.size())) {
                    int cTag = tag - idChannelMainBase;
                    RecordConfigData.ChannelRecordConfig channelInfo = channelList.get(cTag);
                    // The FPS ceiling comes from the capability entry whose resolution equals the
                    // drop's new text. If nothing matches, maxFps stays 0 and the FPS list comes
                    // out empty.
                    int optionCount = channelInfo.mainCaps.size();
                    String selectedRes = mainResDrops[cTag].getText();
                    int maxFps = 0;
                    for (int i = 0; i < optionCount; i++) {
                        RecordConfigData.CountOption option = channelInfo.mainCaps.get(i);
                        if (selectedRes.equals(option.resolution)) {
                            maxFps = option.maxFps;
                            break;
                        }
                    }
                    // FPS choices run from 1 to maxFps, each id equal to its value. For example,
                    // maxFps 15 gives ids 1 to 15, and an earlier choice of 25 is clamped to 15
                    // before it is selected again, so the selection stays inside the new list.
                    ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
                    for (int i = 0; i < maxFps; i++) {
                        ConfigEntry entry = new ConfigEntry();
                        entry.title = String.valueOf(i + 1);
                        entry.priority = (i + 1);
                        fpsList.add(entry);
                    }
                    int currentFps = mainFpsDrops[cTag].getSelectedId();
                    if (currentFps > maxFps) {
                        currentFps = maxFps;
                    }
                    mainFpsDrops[cTag].setValues(fpsList);
                    mainFpsDrops[cTag].selectById(currentFps);
                    // Bitrates are looked up for the resolution held in channelInfo.autoEvent and
                    // for the channel's encode type. A null result leaves the bitrate drop as it
                    // was.
                    ArrayList<Integer> bitrateList = findBitrates(channelInfo.autoEvent.resolution, channelInfo.encodeType, channelInfo.mainBitrates, channelInfo.mainQualityCaps);
                    if (bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int currentBitrate = mainBitrateDrops[cTag].getSelectedId();
                        boolean found = false;
                        // Rebuilds the bitrate list and keeps the earlier choice if it is still
                        // offered; otherwise the first entry is chosen. For example, with 4096
                        // selected and a new list of 512, 1024 and 2048, the drop falls back to
                        // 512.
                        ArrayList<ConfigEntry> brList = new ArrayList<ConfigEntry>();
                        for (int i = 0; i < bitrateCount; i++) {
                            int br = bitrateList.get(i).intValue();
                            ConfigEntry entry = new ConfigEntry();
                            entry.title = br + "Kbps";
                            entry.priority = br;
                            brList.add(entry);
                            if (currentBitrate == br) {
                                found = true;
                            }
                        }
                        mainBitrateDrops[cTag].setValues(brList);
                        if (!found && brList.size() > 0) {
                            currentBitrate = ((ConfigEntry) brList.get(0)).priority;
                        }
                        mainBitrateDrops[cTag].selectById(currentBitrate);
                    }
                } else if (tag >= idChannelSubBase && tag < (idChannelSubBase + channelList.size())) {
                    int cTag = tag - idChannelSubBase;
                    RecordConfigData.ChannelRecordConfig channelInfo = channelList.get(cTag);
                    int optionCount = channelInfo.mainCaps.size();
                    String selectedRes = subResDrops2[cTag].getText();
                    int maxFps = 0;
                    for (int i = 0; i < optionCount; i++) {
                        RecordConfigData.CountOption option = channelInfo.mainCaps.get(i);
                        if (selectedRes.equals(option.resolution)) {
                            maxFps = option.maxFps;
                            break;
                        }
                    }
                    ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
                    for (int i = 0; i < maxFps; i++) {
                        ConfigEntry entry = new ConfigEntry();
                        entry.title = String.valueOf(i + 1);
                        entry.priority = (i + 1);
                        fpsList.add(entry);
                    }
                    int currentFps = subFpsDrops2[cTag].getSelectedId();
                    if (currentFps > maxFps) {
                        currentFps = maxFps;
                    }
                    subFpsDrops2[cTag].setValues(fpsList);
                    subFpsDrops2[cTag].selectById(currentFps);
                    ArrayList<Integer> bitrateList = findBitrates(channelInfo.autoNormal.resolution, channelInfo.encodeType, channelInfo.mainBitrates, channelInfo.mainQualityCaps);
                    if (bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int currentBitrate = subBitrateDrops[cTag].getSelectedId();
                        boolean found = false;
                        ArrayList<ConfigEntry> brList = new ArrayList<ConfigEntry>();
                        for (int i = 0; i < bitrateCount; i++) {
                            int br = bitrateList.get(i).intValue();
                            ConfigEntry entry = new ConfigEntry();
                            entry.title = br + "Kbps";
                            entry.priority = br;
                            brList.add(entry);
                            if (currentBitrate == br) {
                                found = true;
                            }
                        }
                        subBitrateDrops[cTag].setValues(brList);
                        if (!found && brList.size() > 0) {
                            currentBitrate = ((ConfigEntry) brList.get(0)).priority;
                        }
                        subBitrateDrops[cTag].selectById(currentBitrate);
                    }
                } else if (tag >= idEventBase && tag < (idEventBase + eventChannelList.size())) {
                    int cTag = tag - idEventBase;
                    RecordConfigData.ChannelRecordConfig channelInfo = eventChannelList.get(cTag);
                    int optionCount = channelInfo.mainCaps.size();
                    String selectedRes = eventMainResDrops[cTag].getText();
                    int maxFps = 0;
                    for (int i = 0; i < optionCount; i++) {
                        RecordConfigData.CountOption option = channelInfo.mainCaps.get(i);
                        if (selectedRes.equals(option.resolution)) {
                            maxFps = option.maxFps;
                            break;
                        }
                    }
                    ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
                    for (int i = 0; i < maxFps; i++) {
                        ConfigEntry entry = new ConfigEntry();
                        entry.title = String.valueOf(i + 1);
                        entry.priority = (i + 1);
                        fpsList.add(entry);
                    }
                    int currentFps = eventMainFpsDrops[cTag].getSelectedId();
                    if (currentFps > maxFps) {
                        currentFps = maxFps;
                    }
                    eventMainFpsDrops[cTag].setValues(fpsList);
                    eventMainFpsDrops[cTag].selectById(currentFps);
                    // The bitrate lookup uses the resolution stored for the channel, not the text
                    // just picked, so only the FPS list follows the new resolution right away.
                    String recordMode = (recModeType == 0 ? channelInfo.manualEvent : channelInfo.autoEvent).resolution;
                    ArrayList<Integer> bitrateList = findBitrates(recordMode, channelInfo.encodeType, channelInfo.mainBitrates, channelInfo.mainQualityCaps);
                    if (bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int currentBitrate = eventMainBitrateDrops[cTag].getSelectedId();
                        boolean found = false;
                        ArrayList<ConfigEntry> brList = new ArrayList<ConfigEntry>();
                        for (int i = 0; i < bitrateCount; i++) {
                            int br = bitrateList.get(i).intValue();
                            ConfigEntry entry = new ConfigEntry();
                            entry.title = br + "Kbps";
                            entry.priority = br;
                            brList.add(entry);
                            if (currentBitrate == br) {
                                found = true;
                            }
                        }
                        eventMainBitrateDrops[cTag].setValues(brList);
                        if (!found && brList.size() > 0) {
                            currentBitrate = ((ConfigEntry) brList.get(0)).priority;
                        }
                        eventMainBitrateDrops[cTag].selectById(currentBitrate);
                    }
                } else if (tag >= idIntensiveBase && tag < (idIntensiveBase + intensiveChannelList.size())) {
                    int cTag = tag - idIntensiveBase;
                    RecordConfigData.ChannelRecordConfig channelInfo = intensiveChannelList.get(cTag);
                    int optionCount = channelInfo.mainCaps.size();
                    String selectedRes = intensiveMainResDrops[cTag].getText();
                    int maxFps = 0;
                    for (int i = 0; i < optionCount; i++) {
                        RecordConfigData.CountOption option = channelInfo.mainCaps.get(i);
                        if (selectedRes.equals(option.resolution)) {
                            maxFps = option.maxFps;
                            break;
                        }
                    }
                    ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
                    for (int i = 0; i < maxFps; i++) {
                        ConfigEntry entry = new ConfigEntry();
                        entry.title = String.valueOf(i + 1);
                        entry.priority = (i + 1);
                        fpsList.add(entry);
                    }
                    int currentFps = intensiveMainFpsDrops[cTag].getSelectedId();
                    if (currentFps > maxFps) {
                        currentFps = maxFps;
                    }
                    intensiveMainFpsDrops[cTag].setValues(fpsList);
                    intensiveMainFpsDrops[cTag].selectById(currentFps);
                    String recordMode = (recModeType == 0 ? channelInfo.manualNormal : channelInfo.autoNormal).resolution;
                    ArrayList<Integer> bitrateList = findBitrates(recordMode, channelInfo.encodeType, channelInfo.mainBitrates, channelInfo.mainQualityCaps);
                    if (bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int currentBitrate = intensiveMainBitrateDrops[cTag].getSelectedId();
                        boolean found = false;
                        ArrayList<ConfigEntry> brList = new ArrayList<ConfigEntry>();
                        for (int i = 0; i < bitrateCount; i++) {
                            int br = bitrateList.get(i).intValue();
                            ConfigEntry entry = new ConfigEntry();
                            entry.title = br + "Kbps";
                            entry.priority = br;
                            brList.add(entry);
                            if (currentBitrate == br) {
                                found = true;
                            }
                        }
                        intensiveMainBitrateDrops[cTag].setValues(brList);
                        if (!found && brList.size() > 0) {
                            currentBitrate = ((ConfigEntry) brList.get(0)).priority;
                        }
                        intensiveMainBitrateDrops[cTag].selectById(currentBitrate);
                    }
                } else if (tag >= idSubBase && tag < (idSubBase + subChannelList.size())) {
                    int cTag = tag - idSubBase;
                    RecordConfigData.ChannelRecordConfig channelInfo = subChannelList.get(cTag);
                    int optionCount = channelInfo.subCaps.size();
                    int maxFps = 0;
                    for (int i = 0; i < optionCount; i++) {
                        if (channelInfo.subCaps.get(i).resolution.equals(paramAnonymousDropView.getText())) {
                            maxFps = channelInfo.subCaps.get(i).maxFps;
                            break;
                        }
                    }
                    ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
                    for (int i = 0; i < maxFps; i++) {
                        ConfigEntry entry = new ConfigEntry();
                        entry.title = String.valueOf(i + 1);
                        entry.priority = (i + 1);
                        fpsList.add(entry);
                    }
                    int currentFps = subFpsDrops[cTag].getSelectedId();
                    subFpsDrops[cTag].setValues(fpsList);
                    if (currentFps > maxFps) {
                        currentFps = maxFps;
                    }
                    subFpsDrops[cTag].selectById(currentFps);
                    ArrayList<Integer> bitrateList = findBitrates(channelInfo.subStream.resolution, channelInfo.encodeType, channelInfo.subBitrates, channelInfo.subQualityCaps);
                    if (bitrateList != null) {
                        int bitrateCount = bitrateList.size();
                        int currentBitrate = subStreamBitrateDrops[cTag].getSelectedId();
                        boolean found = false;
                        ArrayList<ConfigEntry> brList = new ArrayList<ConfigEntry>();
                        for (int i = 0; i < bitrateCount; i++) {
                            int br = bitrateList.get(i).intValue();
                            ConfigEntry entry = new ConfigEntry();
                            entry.title = br + "Kbps";
                            entry.priority = br;
                            brList.add(entry);
                            if (currentBitrate == br) {
                                found = true;
                            }
                        }
                        subStreamBitrateDrops[cTag].setValues(brList);
                        if (!found && brList.size() > 0) {
                            currentBitrate = ((ConfigEntry) brList.get(0)).priority;
                        }
                        subStreamBitrateDrops[cTag].selectById(currentBitrate);
                    }
                }
            }
        };
        // Handles both the mode-page switches and the advanced-dialog switches; the id range
        // decides which branch runs.
        modeButtonListener = new SwitchListener() {
            public void onSwitchChanged(SwitchView paramAnonymousMKSwitchButton, int paramAnonymousInt, boolean paramAnonymousBoolean) {
                int tag = paramAnonymousMKSwitchButton.getId();
                // Mode switches act as radio buttons: the tapped one is forced checked and the
                // previous one cleared. Every tap, even on the current mode, calls
                // sendSaveRequest. That call fetches channel settings, and its reply leads to
                // buildChannelPage and the stream dialog.
                if (tag >= idModeButtonBase && tag <= (RecordModelManager.INSTANCE.GetRecordModelSize() + idModeButtonBase)) {
                    paramAnonymousMKSwitchButton.setChecked(true);
                    if ((selectedModeButton != null) && (selectedModeButton.getId() != tag)) {
                        selectedModeButton.setChecked(false);
                        // selectedModeButton moves only when a different switch is tapped.
                        // selectedModeIndex keeps the old index until the dialog is confirmed, so
                        // Cancel can restore it.
                        selectedModeButton = modeButtons[(tag - idModeButtonBase)];
                    }
                    sendSaveRequest(tag - idModeButtonBase);
                } else {
                    // All advanced switches carry idAdvModeBase, which always falls inside this
                    // range. Their tag is the model key passed to GetRecModelInfo.
                    List<RecordModelManager.ModelInfo> advancedModels = RecordModelManager.INSTANCE.GetAdvancedRecModelList(recordInfo.autoModes, recordInfo.autoModeCaps);
                    if ((tag < idAdvModeBase) || (tag > (advancedModels.size() + idAdvModeBase))) {
                        return;
                    }
                    String tagJsonArray = (String) paramAnonymousMKSwitchButton.getTag();
                    // A non-zero result from checkAdvancedMode undoes the toggle by setting the
                    // opposite state, then explains why: code 1 for too many advanced modes, code
                    // 2 for the mode that is already the selected basic one.
                    int n = checkAdvancedMode(RecordModelManager.INSTANCE.GetRecModelInfo(tagJsonArray), paramAnonymousBoolean);
                    if (n != 0) {
                        paramAnonymousMKSwitchButton.setChecked(!paramAnonymousBoolean);
                        if (n == 1) {
                            Toast.makeText(getContext(), getResources().getString(R.string.Configure_NVMS_Record_Model_Advanced_Full), Toast.LENGTH_SHORT).show();
                        } else if (n == 2) {
                            Toast.makeText(getContext(), getResources().getString(R.string.Configure_NVMS_Record_Model_Advanced_Selected), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        // Closes the stream dialog or the advanced dialog by button id. The dialog field is
        // cleared before the follow-up call, so a rebuild can create a fresh dialog. Advanced
        // Cancel only closes, leaving the mode page unchanged.
        dialogClickListener = new OnClickListener() {
            public void onClick(View paramAnonymousView) {
                int tag = paramAnonymousView.getId();
                if (tag == idOkButton) {
                    if (modeDialog != null) {
                        modeDialog.dismiss();
                        modeDialog = null;
                    }
                    // OK keeps the newly tapped mode and turns the dialog's drops into advancedXml
                    // for the next save.
                    confirmModeSelection();
                } else if (tag == idCancelButton) {
                    if (modeDialog != null) {
                        modeDialog.dismiss();
                        modeDialog = null;
                    }
                    // Cancel checks the previously confirmed mode again and unchecks the tapped
                    // one.
                    cancelModeSelection();
                } else if (tag == idAdvOkButton) {
                    if (advancedDialog != null) {
                        advancedDialog.dismiss();
                        advancedDialog = null;
                    }
                    // Rebuilds the mode page with the checked advanced models appended after the
                    // basic ones.
                    confirmAdvancedSelection();
                } else if (tag == idAdvCancelButton) {
                    if (advancedDialog != null) {
                        advancedDialog.dismiss();
                        advancedDialog = null;
                    }
                }
            }
        };

        // RecordModelManager is a shared singleton. It is initialized here, before onLayoutDone
        // can lead to buildModePage or any listener asking it for model lists.
        RecordModelManager.INSTANCE.Initialize(paramContext);
    }

    /**
     * Runs once the panel has its size. It derives the layout metrics, adds the page menu, creates
     * the message handler and asks for the mode-page data. The handler exists before the first
     * request goes out, so every reply has a target.
     */
    @Override
    public void onLayoutDone() {
        showDefaultTitle();

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        panelWidth = layoutParams.width;
        panelHeight = layoutParams.height;

        // Widths are scaled by screenWidth / 640 and heights by screenHeight / 1136, with integer
        // division. For example, a value of 20 on a 1080-pixel-wide screen gives 20 * 1080 / 640 =
        // 33.
        margin2 = (Dimens.dimenLowL * AppConfig.screenWidth / 640);
        rowHeight3 = (Dimens.dimenLowE + 4) * AppConfig.screenHeight / 1136;
        buttonHeight = Dimens.dimenLowAn * AppConfig.screenHeight / 1136;
        checkboxSize = Dimens.dimenLowV * AppConfig.screenHeight / 1136;
        // Vertical offset that centers a button of buttonHeight inside a row of rowHeight3. For a
        // 100-pixel row and a 60-pixel button it is 20.
        rowPadding = (rowHeight3 - buttonHeight) / 2;
        // Two-column rows split the panel 40/60, each column less one margin. With panelWidth 1080
        // and margin2 33 that gives 432 - 33 = 399 and 648 - 33 = 615.
        labelWidth = (int) (panelWidth * 0.4) - margin2;
        dropWidth = (int) (panelWidth * 0.6) - margin2;
        // Width of most separator lines. They start at margin2, so they end one margin2 before the
        // screen's right edge.
        contentWidth = AppConfig.screenWidth - 2 * margin2;
        dividerHeight = 1;

        // The second argument of each entry is the page code that the click handler copies into
        // currentPage and passes to sendPageRequest.
        pageMenuItems.add(new InfoItem(getContext().getString(R.string.Configure_NVMS_Record_Model), 1000));
        pageMenuItems.add(new InfoItem(getContext().getString(R.string.Configure_NVMS_Record_Parameter), 1001));
        pageMenuItems.add(new InfoItem(getContext().getString(R.string.Configure_NVMS_Record_Event), 1002));
        pageMenuItems.add(new InfoItem(getContext().getString(R.string.Configure_NVMS_Record_Normal), 1003));
        pageMenuItems.add(new InfoItem(getContext().getString(R.string.Configure_NVMS_Record_Substream), 1004));

        InfoListView listView = new InfoListView(getContext());
        listView.setItems(getContext(), pageMenuItems);
        // The menu sits just under the title bar. Each page's contentFrame is later added from
        // titleBarHeight down, over the menu.
        addView(listView, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 0, titleBarHeight + margin / 2));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                int count = pageMenuItems.get(paramAnonymousInt).count;
                if (recModeType == 1) ;
                // Removes any open page first, so only one contentFrame exists at a time. The
                // loader is then reset and the new page's queries are sent.
                if (contentFrame != null) {
                    contentFrame.removeAllViews();
                    removeView(contentFrame);
                    contentFrame = null;
                }
                hideLoading(RecordConfigPanel.this);
                showLoading(getContext(), RecordConfigPanel.this, panelWidth, panelHeight, 0, 0);
                // currentPage and pageTitle must be set before the reply arrives, because the page
                // builders show pageTitle and the save paths switch on currentPage.
                currentPage = pageMenuItems.get(paramAnonymousInt).count;
                pageTitle = pageMenuItems.get(paramAnonymousInt).text;
                sendPageRequest(currentPage);
            }
        });
        // A Handler made with no arguments binds to the looper of the thread running onLayoutDone.
        // All page building therefore runs on that thread.
        messageHandler5 = new Handler() {
            public void handleMessage(Message paramAnonymousMessage) {
                handlePageMessage(paramAnonymousMessage);
            }
        };

        // First load of mode-page data. Since modesLoaded is still false, the reply only fixes
        // recModeType and hides the loader instead of building the page. currentPage stays at its
        // default 0 until a menu item is tapped.
        showLoading(getContext(), this, panelWidth, panelHeight, 0, 0);
        sendPageRequest(pageRecordModel);
    }

    /**
     * Dispatches messages from onDataReceived and onSaveResult to the page builders.
     * msgRefreshPage only clears the loader.
     */
    private void handlePageMessage(Message message) {
        int what = message.what;
        if (what != msgRefreshPage) {
            switch (what) {
                case msgDayList:
                    buildParameterPage();
                    return;
                case msgEventList:
                    buildEventPage();
                    return;
                case msgIntensiveList:
                    buildIntensivePage();
                    return;
                case msgSubList:
                    buildSubStreamPage();
                    return;
                case msgChannelList:
                    buildChannelPage();
                    return;
                // Save results. On the mode page, a result that arrives while canSave is false is
                // not shown; it only sets canSave back to true. Because buildAdvancedXml clears
                // canSave, the first result after a confirmed stream dialog is the one dropped.
                // Any other result hides the loader, passes the outcome to onRecordState and shows
                // a toast.
                case msgSaveDone: {
                    if (this.canSave || this.currentPage != 1000) {
                        boolean ok = ((Boolean) message.obj).booleanValue();
                        hideLoading(RecordConfigPanel.this);
                        onRecordState(ok);
                        showToast(ok ? getContext().getString(R.string.Configure_Save_Succeed) : getContext().getString(R.string.Configure_Save_Failed));
                        // After a save that included stream settings, a failure rebuilds the mode
                        // page from the last fetched recordInfo, which resets the switches.
                        // canSave is then cleared again, so the next result on this page is
                        // dropped as well.
                        if (this.savePending && this.currentPage == 1000) {
                            this.savePending = false;
                            if (!ok) {
                                buildModePage(null);
                            }
                            this.canSave = false;
                        }
                        return;
                    }
                    this.canSave = true;
                    return;
                }
                // Error replies show their message, drop the loader and go back one level through
                // handleReturn, which closes the open page or leaves the panel.
                case msgError:
                    showToast((String) message.obj);
                    hideLoading(RecordConfigPanel.this);
                    handleReturn();
                    return;
                // A later distribute-info reply rebuilds the mode page with no advanced list, so
                // the advanced entry is derived again from recordInfo.
                case msgRefresh:
                    buildModePage(null);
                    return;
                default:
                    return;
            }
        } else {
            hideLoading(RecordConfigPanel.this);
        }
    }

    /**
     * Builds the mode page from recordInfo: the record mode drop, one switch per auto mode or
     * recording model, the advanced button, and the manual duration drop. When advancedModelList
     * is not null, it is appended to the basic models in place of the single advanced entry
     * derived from recordInfo.
     */
    private void buildModePage(final List<RecordModelManager.ModelInfo> advancedModelList) {
        RecordModelManager.ModelInfo advancedSelection;

        showSaveWithTitle(pageTitle);

        // With no data or no modes the page is not built. A prompt is shown, and the previous
        // contentFrame, if any, stays in place.
        if ((this.recordInfo == null) || (this.recordInfo.modes.size() == 0)) {
            messageDialog.showPrompt(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(RecordConfigPanel.this);
            return;
        }
        // Drop ids are positions in recordInfo.modes, which modeNames keeps in the same order.
        // Only the exact string auto gets the auto label; every other mode is shown with the
        // manual label.
        ArrayList<ConfigEntry> modeList = new ArrayList<ConfigEntry>();
        int modeCount = this.recordInfo.modes.size();
        this.modeNames = new String[modeCount];
        for (int i = 0; i < modeCount; i++) {
            String modelName = (String) this.recordInfo.modes.get(i);
            this.modeNames[i] = modelName;
            String displayName = modelName.equals("auto") ? getContext().getString(R.string.Configure_NVMS_Record_Auto) : getContext().getString(R.string.Configure_NVMS_Basic_Manaul);
            ConfigEntry entry = new ConfigEntry();
            entry.title = displayName;
            entry.priority = i;
            modeList.add(entry);
        }
        int autoCount = this.recordInfo.autoModes.size();
        this.autoModes = new String[autoCount];
        for (int i = 0; i < autoCount; i++) {
            this.autoModes[i] = ((String) this.recordInfo.autoModes.get(i));
        }
        // Duration ids are the minute values themselves, so selectById can take
        // recordInfo.urgencyRecDuration directly. 0 is shown with the manual label, 1 with the
        // singular unit, and larger values with the plural unit. For example, 5 is shown as 5
        // followed by the minutes string.
        ArrayList<ConfigEntry> durationList = new ArrayList<ConfigEntry>();
        int durationCount = this.recordInfo.urgencyDurations.size();
        for (int i = 0; i < durationCount; i++) {
            int minutes = ((Integer) this.recordInfo.urgencyDurations.get(i)).intValue();
            String label;
            if (minutes == 0) {
                label = getContext().getString(R.string.Configure_NVMS_Basic_Manaul);
            } else if (minutes > 1) {
                label = String.valueOf(minutes) + getContext().getString(R.string.Configure_NVMS_Record_Minutes);
            } else {
                label = String.valueOf(minutes) + getContext().getString(R.string.Configure_NVMS_Record_Minute);
            }
            ConfigEntry entry = new ConfigEntry();
            entry.title = label;
            entry.priority = minutes;
            durationList.add(entry);
        }
        if (this.contentFrame != null) {
            this.contentFrame.removeAllViews();
            removeView(this.contentFrame);
            this.contentFrame = null;
        }
        // This local shadows the contentWidth field. Here it is the full panel width, while
        // separator lines that use this.contentWidth span the screen width less both margins.
        int contentWidth = panelWidth;
        int contentHeight = panelHeight - titleBarHeight;
        // Switch rows start at 2 * margin2. This width keeps them 2 * margin2 short of the panel's
        // right edge.
        int dropContainerWidth = contentWidth - 4 * margin2;

        // Builds the page top-down. currentY tracks the next free y inside the scroll content:
        // each row adds rowHeight3 and each divider adds dividerHeight.
        contentFrame = addLayout(getContext(), this, contentWidth, contentHeight, 0, titleBarHeight);
        contentFrame.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        ScrollView scrollView = addScrollView(getContext(), contentFrame, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 1);
        BaseLayout content = addLayout(getContext(), scrollView, contentWidth, contentHeight, 0, 0);

        int currentY = 0;

        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_RecMode), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeTitle, 19, contentWidth, this.rowHeight3, this.margin2, 0, 1);
        currentY += this.rowHeight3;
        addTextView(getContext(), content, "", 0, 0, 0, contentWidth, this.dividerHeight, 0, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        currentY += this.dividerHeight;

        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_Mode), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 19, this.labelWidth, this.rowHeight3, this.margin2, currentY, 1);
        // The mode drop fills the right column. Its id lets itemListener enable or disable the
        // mode switches.
        this.modeDropView = addDropView(getContext(), content, this.dropWidth, this.buttonHeight, this.dropWidth, true, this.labelWidth + this.margin2, currentY + this.rowPadding, 2, modeList.size());
        this.modeDropView.setValues(modeList);
        int selectedModeIndex = findIndex(this.modeNames, this.recordInfo.mode);
        this.modeDropView.selectById(selectedModeIndex);
        this.modeDropView.setItemInterface(itemListener);
        this.modeDropView.setId(idModeSpinner);
        currentY += this.rowHeight3;
        addTextView(getContext(), content, "", 0, 0, 0, this.contentWidth, this.dividerHeight, this.margin2, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        currentY += this.dividerHeight;
        // Switches start enabled only when a mode other than the first is selected, the same rule
        // itemListener applies to later changes.
        boolean enabled = this.modeDropView.getSelectedId() != 0;

        // When any auto mode name contains EVENT, the switches come from RecordModelManager models
        // and are tagged with model keys. Otherwise there is one switch per raw auto-mode name,
        // tagged with that name. The tag kind decides which XML saveRecordModelPage sends.
        if (containsEvent(this.recordInfo.autoModes)) {
            List<RecordModelManager.ModelInfo> basicModelList = RecordModelManager.INSTANCE.GetBasicRecModelList(this.recordInfo.autoModes, this.recordInfo.autoModeCaps);
            // A caller's advanced list replaces the derived advanced entry. Without one, the entry
            // is the device's current mode when its event list includes INTELLIGENT; otherwise it
            // is a fixed INTENSIVE_EVENT model over motion, alarm and intelligent events.
            if (advancedModelList != null) {
                basicModelList.addAll(advancedModelList);
            } else {
                if (containsIntelligent(this.recordInfo.autoModeEvents)) {
                    advancedSelection = RecordModelManager.INSTANCE.GetRecodeMode(this.recordInfo.autoMode, this.recordInfo.autoModeEvents);
                    if (advancedSelection != null) {
                        basicModelList.add(advancedSelection);
                    }
                } else {
                    List<String> eventTypes = new ArrayList<String>();
                    eventTypes.add("MOTION");
                    eventTypes.add("ALARM");
                    eventTypes.add("INTELLIGENT");
                    advancedSelection = RecordModelManager.INSTANCE.GetRecodeMode("INTENSIVE_EVENT", eventTypes);
                    if (advancedSelection != null) {
                        basicModelList.add(advancedSelection);
                    }
                }
            }
            int modelCount2 = basicModelList.size();
            this.modeButtons = new SwitchView[modelCount2];
            for (int i = 0; i < modelCount2; i++) {
                advancedSelection = basicModelList.get(i);
                // A switch starts checked when its model equals the device's current auto mode and
                // event set. The last switch that matches becomes selectedModeButton and sets
                // selectedModeIndex.
                boolean selected = advancedSelection.isSameAs(RecordModelManager.INSTANCE.GetRecodeMode(this.recordInfo.autoMode, this.recordInfo.autoModeEvents));
                this.modeButtons[i] = addSwitch(getContext(), content, advancedSelection.text, selected, 0, dropContainerWidth, this.checkboxSize, 2 * this.margin2, currentY + (this.rowHeight3 - this.checkboxSize) / 2, 1);
                this.modeButtons[i].setLabelGravity(19);
                this.modeButtons[i].setId(idModeButtonBase + i);
                this.modeButtons[i].setSwitchListener(modeButtonListener);
                this.modeButtons[i].setTag(advancedSelection.key);
                this.modeButtons[i].setTextSize(AppConfig.textSizeSmall);
                if (selected) {
                    this.selectedModeButton = this.modeButtons[i];
                    this.selectedModeIndex = i;
                }
                this.modeButtons[i].setEnabled2(enabled);
                currentY += this.rowHeight3;
            }
            // If no switch matched and no earlier selection is still held in selectedModeButton,
            // the first switch becomes the selection, so buildChannelPage and the save code have a
            // switch to read.
            if (this.selectedModeButton == null) {
                this.selectedModeButton = this.modeButtons[0];
            }
            String advLabel = getResources().getString(R.string.Configure_NVMS_Record_Model_Advanced);
            // The advanced button fills the left column. It is two thirds of a row high and
            // centered by a rowHeight3 / 6 offset.
            this.advancedButton = addButton(getContext(), content, advLabel, this.labelWidth, 2 * this.rowHeight3 / 3, this.margin2, currentY + this.rowHeight3 / 6, 1);
            this.advancedButton.setTextColor(-1);
            this.advancedButton.setGravity(17);
            this.advancedButton.setBackgroundResource(R.drawable.cfg_btn_click1);
            this.advancedButton.setEnabled(enabled);
            this.advancedButton.setOnClickListener(new OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    showAdvancedDialog();
                }
            });
            currentY += this.rowHeight3 + this.margin2;
        } else {
            // Raw auto-mode path. Labels come from getModeLabel, so names it does not know are
            // shown with an empty label.
            int modelCount3 = this.recordInfo.autoModes.size();
            this.modeButtons = new SwitchView[modelCount3];
            for (int i = 0; i < modelCount3; i++) {
                String model = this.recordInfo.autoModes.get(i);
                boolean selected = model.equals(this.recordInfo.autoMode);
                this.modeButtons[i] = addSwitch(getContext(), content, getModeLabel(model), selected, 0, dropContainerWidth, this.checkboxSize, 2 * this.margin2, currentY + (this.rowHeight3 - this.checkboxSize) / 2, 1);
                this.modeButtons[i].setLabelGravity(19);
                this.modeButtons[i].setId(idModeButtonBase + i);
                this.modeButtons[i].setSwitchListener(modeButtonListener);
                this.modeButtons[i].setTag(model);
                this.modeButtons[i].setTextSize(AppConfig.textSizeSmall);
                if (selected) {
                    this.selectedModeButton = this.modeButtons[i];
                    this.selectedModeIndex = i;
                }
                this.modeButtons[i].setEnabled2(enabled);
                currentY += this.rowHeight3;
            }
        }
        addTextView(getContext(), content, "", 0, 0, 0, this.contentWidth, this.dividerHeight, this.margin2, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        currentY += this.dividerHeight;
        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_Manual_Options), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeTitle, 19, contentWidth, this.rowHeight3, this.margin2 * 2, currentY, 1);

        // build manual rec options...
        currentY += this.rowHeight3;
        addTextView(getContext(), content, "", 0, 0, 0, contentWidth, this.dividerHeight, 0, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        currentY += this.dividerHeight;
        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_Manual_Time), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 19, this.labelWidth, this.rowHeight3, this.margin2, currentY, 1);
        // The duration drop uses the panel itself as its reference view, while the other pages
        // pass contentFrame.
        this.durationDrop = addDropView(getContext(), content, this.dropWidth, this.buttonHeight, this.dropWidth, true, this.labelWidth + this.margin2, currentY + this.rowPadding, 2, durationList.size());
        this.durationDrop.setReferenceView(this);
        this.durationDrop.setValues(durationList);
        this.durationDrop.selectById(recordInfo.urgencyRecDuration);

        // add bottom space block...
        currentY += this.rowHeight3;
        addTextView(getContext(), content, "", 0, 0, 0, this.contentWidth, this.dividerHeight, this.margin2, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        currentY += this.dividerHeight;
        // Blank trailing block, 50 scaled units high, that adds space below the last row of the
        // scroll content.
        addTextView(getContext(), content, "", getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, contentWidth, 50 * AppConfig.screenHeight / 1136, 0, currentY, 1);

        // set current mode type
        this.recModeType = findIndex(this.modeNames, this.recordInfo.mode);

        // The loader is hidden only after the whole page, including the recModeType update above,
        // is done.
        hideLoading(this);
    }

    /**
     * Builds the parameter page from recordChannelList and recordDistribution: a loop-recording
     * switch and a four-column table of channel name, pre-record time, post-record time and
     * expiration. Each channel row gets its own three drops at index i.
     */
    private void buildParameterPage() {
        showSaveWithTitle(pageTitle);

        // Only the channel list is checked here. recordDistribution is set by the same reply that
        // triggers this build.
        if ((this.recordChannelList == null) || (this.recordChannelList.size() == 0)) {
            messageDialog.showPrompt(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(RecordConfigPanel.this);
            return;
        }
        if (this.contentFrame != null) {
            this.contentFrame.removeAllViews();
            removeView(this.contentFrame);
            this.contentFrame = null;
        }

        // Expiration ids are day counts. 0 is shown with the never-expires string, 1 with the
        // singular unit, and other values with the plural.
        ArrayList<ConfigEntry> durationList = new ArrayList<ConfigEntry>();
        int durationCount = this.recordDistribution.expirationDays.size();
        for (int i = 0; i < durationCount; i++) {
            int days = ((Integer) this.recordDistribution.expirationDays.get(i)).intValue();
            ConfigEntry entry = new ConfigEntry();
            entry.title = (String.valueOf(days) + (days == 1 ? getContext().getString(R.string.Configure_NVMS_Record_Day) : getContext().getString(R.string.Configure_NVMS_Record_Days)));
            if (days == 0) {
                entry.title = getContext().getString(R.string.COnfigure_NVMS_Record_Never_Expires);
            }
            entry.priority = days;
            durationList.add(entry);
        }
        int contentWidth = panelWidth;
        int contentHeight = panelHeight - titleBarHeight;
        int rowHeightPx = AppConfig.screenHeight * 50 / 1136;
        int offsetY = titleBarHeight;
        // Four equal columns separated by five margin2 gaps. With panelWidth 1080 and margin2 33,
        // each column is (1080 - 165) / 4 = 228 pixels wide, and column k starts at k * (228 +
        // 33).
        int halfLabelWidth = (panelWidth - margin2 * 5) / 4;
        int switchHeightPx = Dimens.dimenLowP * AppConfig.screenHeight / 1136;
        int switchWidthPx = Dimens.dimenLowQ * AppConfig.screenHeight / 1136;
        int dropWidth = (int) (panelWidth * 0.32);

        contentFrame = addLayout(getContext(), this, contentWidth, contentHeight, 0, offsetY);
        contentFrame.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        ScrollView scrollView = addScrollView(getContext(), contentFrame, contentWidth, contentHeight, 0, 0, 1);
        BaseLayout content = addLayout(getContext(), scrollView, contentWidth, contentHeight, 0, 0);
        int currentY = 0;
        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_RecMode), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeTitle, 19, contentWidth, this.rowHeight3, this.margin2, 0, 1);
        currentY += this.rowHeight3;
        addTextView(getContext(), content, "", 0, 0, 0, contentWidth, this.dividerHeight, 0, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        currentY += this.dividerHeight;
        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_Loop), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 19, this.labelWidth, this.rowHeight3, this.margin2, currentY, 1);
        // The switch sits flush right, margin2 from the screen edge, and is vertically centered in
        // the row.
        this.loopSwitch = addSwitch(getContext(), content, "", recordDistribution.loopRecSwitch, 1, switchWidthPx, switchHeightPx, AppConfig.screenWidth - this.margin2 - switchWidthPx, currentY + (this.rowHeight3 - switchHeightPx) / 2, 1);

        currentY += this.rowHeight3;
        addTextView(getContext(), content, "", 0, 0, 0, this.contentWidth, this.dividerHeight, this.margin2, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        currentY += this.dividerHeight;
        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_Channel_Parameter), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeTitle, 19, contentWidth, this.rowHeight3, this.margin2, currentY, 1);
        currentY += this.rowHeight3;
        addTextView(getContext(), content, "", 0, 0, 0, contentWidth, this.dividerHeight, 0, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        currentY += this.dividerHeight;

        addTextView(getContext(), content, getContext().getString(R.string.Configure_Live_CamearName), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, halfLabelWidth, this.rowHeight3 + margin, 0, currentY, 1).setGravity(17);
        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_Pre_Time), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, halfLabelWidth, this.rowHeight3 + margin, halfLabelWidth + this.margin2, currentY, 1).setGravity(17);
        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_Post_Time), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, halfLabelWidth, this.rowHeight3 + margin, 2 * halfLabelWidth + 2 * this.margin2, currentY, 1).setGravity(17);
        addTextView(getContext(), content, getContext().getString(R.string.Configure_NVMS_Record_Delay_Time), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, halfLabelWidth, this.rowHeight3 + margin, 3 * halfLabelWidth + 3 * this.margin2, currentY, 1).setGravity(17);

        currentY += this.rowHeight3 + margin;
        addTextView(getContext(), content, "", 0, 0, 0, this.contentWidth, this.dividerHeight, margin, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        currentY += this.dividerHeight;

        int channelCount = this.recordChannelList.size();
        this.preRecordDrops = new DropView[channelCount];
        this.postRecordDrops = new DropView[channelCount];
        this.expirationDrops = new DropView[channelCount];
        for (int i = 0; i < channelCount; i++) {
            RecordConfigData.ChannelRecordConfig channelConfig = (RecordConfigData.ChannelRecordConfig) this.recordChannelList.get(i);
            // Pre- and post-record ids are the second counts, so the channel's current values
            // select their entries directly. Both 0 and 1 use the singular unit.
            ArrayList<ConfigEntry> preRecList = new ArrayList<ConfigEntry>();
            int preRecCount = channelConfig.preRecordTimes.size();
            for (int j = 0; j < preRecCount; j++) {
                int sec = ((Integer) channelConfig.preRecordTimes.get(j)).intValue();
                ConfigEntry entry = new ConfigEntry();
                entry.title = (String.valueOf(sec) + ((sec == 1) || (sec == 0) ? getContext().getString(R.string.Configure_NVMS_Basic_Second) : getContext().getString(R.string.Configure_NVMS_Basic_Seconds)));
                entry.priority = sec;
                preRecList.add(entry);
            }
            ArrayList<ConfigEntry> postRecList = new ArrayList<ConfigEntry>();
            int postRecCount = channelConfig.postRecordTimes.size();
            for (int j = 0; j < postRecCount; j++) {
                int sec = ((Integer) channelConfig.postRecordTimes.get(j)).intValue();
                ConfigEntry entry = new ConfigEntry();
                entry.title = (String.valueOf(sec) + ((sec == 1) || (sec == 0) ? getContext().getString(R.string.Configure_NVMS_Basic_Second) : getContext().getString(R.string.Configure_NVMS_Basic_Seconds)));
                entry.priority = sec;
                postRecList.add(entry);
            }
            TextView nameText = addTextView(getContext(), content, channelConfig.name, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, halfLabelWidth, this.rowHeight3, 0, currentY, 1);
            nameText.setGravity(17);
            this.preRecordDrops[i] = addDropView(getContext(), content, halfLabelWidth, this.buttonHeight, dropWidth, true, halfLabelWidth + this.margin2, currentY + this.rowPadding, 2, preRecList.size());
            this.preRecordDrops[i].setReferenceView(this.contentFrame);
            this.preRecordDrops[i].setValues(preRecList);
            this.preRecordDrops[i].selectById(channelConfig.preRecordTime);
            this.preRecordDrops[i].setId(idRecPreBase + i);
            this.preRecordDrops[i].setItemInterface(this.itemListener);

            this.postRecordDrops[i] = addDropView(getContext(), content, halfLabelWidth, this.buttonHeight, dropWidth, true, 2 * halfLabelWidth + 2 * this.margin2, currentY + this.rowPadding, 2, postRecList.size());
            this.postRecordDrops[i].setReferenceView(this.contentFrame);
            this.postRecordDrops[i].setValues(postRecList);
            this.postRecordDrops[i].selectById(channelConfig.postRecordTime);
            this.postRecordDrops[i].setId(idRecPostBase + i);
            this.postRecordDrops[i].setItemInterface(this.itemListener);

            this.expirationDrops[i] = addDropView(getContext(), content, halfLabelWidth, this.buttonHeight, dropWidth, true, 3 * halfLabelWidth + 3 * this.margin2, currentY + this.rowPadding, 2, durationList.size());
            this.expirationDrops[i].setReferenceView(this.contentFrame);
            this.expirationDrops[i].setValues(durationList);
            // Every row selects the same recordDistribution.expiration, which matches the sync
            // rule in itemListener.
            this.expirationDrops[i].selectById(this.recordDistribution.expiration);
            this.expirationDrops[i].setId(idLoopSwitch);
            this.expirationDrops[i].setItemInterface(this.itemListener);

            currentY += this.rowHeight3;
            addTextView(getContext(), content, "", 0, 0, 0, this.contentWidth, this.dividerHeight, margin, currentY, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            currentY += this.dividerHeight;

            // Channels whose stream rule has source type recorder are shown but locked: their
            // drops are disabled and the name is dimmed. saveParameterPage still writes their pre
            // and post values.
            boolean isRecorder = isRecorderStream(ChannelId.fromString(channelConfig.id));
            if (isRecorder) {
                this.preRecordDrops[i].setEnabledState(false);
                this.postRecordDrops[i].setEnabledState(false);
                this.expirationDrops[i].setEnabledState(false);
                nameText.setTextColor(-7829368);
            }
        }
        addTextView(getContext(), content, "", getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, contentWidth, rowHeightPx, 0, currentY, 1);
        hideLoading(RecordConfigPanel.this);
    }

    /**
     * Builds the event recording table from eventChannelList in a GridTableLayout. Channel names
     * go in the row header; each row has stream type, resolution, FPS, bitrate, audio and
     * recording-stream columns. Values come from manualEvent when recModeType is 0 and from
     * autoEvent otherwise.
     */
    private void buildEventPage() {
        showSaveWithTitle(pageTitle);

        if (this.contentFrame != null) {
            this.contentFrame.removeAllViews();
            removeView(this.contentFrame);
            this.contentFrame = null;
        }
        int itemCount = this.eventChannelList.size();
        if (itemCount == 0) {
            messageDialog.showPrompt(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(RecordConfigPanel.this);
            return;
        }
        int contentWidth = panelWidth;
        int contentHeight = panelHeight - titleBarHeight;
        // Each cell is 30% of the panel less one margin, and a margin is added between cells, so
        // the six columns need about 1.8 panel widths.
        int cellWidth = (int) (panelWidth * 0.3) - margin;
        int rowHeightPx = AppConfig.screenHeight * 40 / 1136;
        int offsetY = titleBarHeight;

        this.contentFrame = addLayout(getContext(), this, contentWidth, contentHeight, 0, offsetY);
        this.contentFrame.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        GridTableLayout gridLayout = new GridTableLayout(getContext());
        gridLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
        gridLayout.setCellSize(margin + cellWidth, this.rowHeight3);
        gridLayout.setSpacing(10 * AppConfig.screenWidth / 640);
        this.contentFrame.addView(gridLayout);

        ViewGroup headerPanel = gridLayout.getCornerView();
        ViewGroup mainStreamPanel = gridLayout.getColumnHeaderView();
        ViewGroup subStreamPanel = gridLayout.getRowHeaderView();
        ViewGroup optionsPanel = gridLayout.getContentView();
        addTextView(getContext(), headerPanel, getContext().getString(R.string.Configure_Live_CamearName), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, 0, 1);
        addTextView(getContext(), headerPanel, "", 0, 0, 0, cellWidth + margin, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Stream_Type), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_Record_MS_Resolution), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 1 + margin * 1, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_Record_MS_FPS), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 2 + margin * 2, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Bitrate), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 3 + margin * 3, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_Record_RB_Audio), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 4 + margin * 4, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_RecStream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 5 + margin * 5, 0, 1);
        addTextView(getContext(), mainStreamPanel, "", 0, 0, 0, cellWidth * 6 + margin * 6, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        gridLayout.setColumnCount(6);

        this.eventMainResDrops = new DropView[itemCount];
        this.eventMainFpsDrops = new DropView[itemCount];
        this.eventMainBitrateDrops = new DropView[itemCount];
        this.eventAudioDrops = new DropView[itemCount];
        int rowOffset = 0;
        int i = 0;
        while (i < itemCount) {
            RecordConfigData.ChannelRecordConfig channelConfig = this.eventChannelList.get(i);
            // Resolution ids are list positions, and the drop is selected by text, so a stored
            // resolution missing from mainCaps selects no entry. maxFps comes from the capability
            // whose resolution equals the stored one.
            ArrayList<ConfigEntry> resolutionList = new ArrayList<ConfigEntry>();
            int resolutionCount = channelConfig.mainCaps.size();
            int maxFps = 0;
            int resIndex = 0;
            while (resIndex < resolutionCount) {
                String resName = ((RecordConfigData.CountOption) channelConfig.mainCaps.get(resIndex)).resolution;
                String recordMode = (recModeType == 0 ? channelConfig.manualEvent : channelConfig.autoEvent).resolution;
                if (resName.equals(recordMode)) {
                    maxFps = ((RecordConfigData.CountOption) channelConfig.mainCaps.get(resIndex)).maxFps;
                }
                ConfigEntry resEntry = new ConfigEntry();
                resEntry.title = resName;
                resEntry.priority = resIndex;
                resolutionList.add(resEntry);
                resIndex++;
            }
            ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
            for (int f = 0; f < maxFps; f++) {
                ConfigEntry fpsEntry = new ConfigEntry();
                fpsEntry.title = String.valueOf(f + 1);
                fpsEntry.priority = (f + 1);
                fpsList.add(fpsEntry);
            }
            ArrayList<ConfigEntry> bitrateList = new ArrayList<ConfigEntry>();
            String recordMode = (recModeType == 0 ? channelConfig.manualEvent : channelConfig.autoEvent).resolution;
            ArrayList<Integer> bitrateValues = findBitrates(recordMode, channelConfig.encodeType, channelConfig.mainBitrates, channelConfig.mainQualityCaps);
            if (bitrateValues != null) {
                int bitrateCount = bitrateValues.size();
                for (int b = 0; b < bitrateCount; b++) {
                    int bitrate = ((Integer) bitrateValues.get(b)).intValue();
                    ConfigEntry brEntry = new ConfigEntry();
                    brEntry.title = (String.valueOf(bitrate) + "Kbps");
                    brEntry.priority = bitrate;
                    bitrateList.add(brEntry);
                }
            }
            // Audio choice ids: 0 means open and 1 means close. The save code maps id 0 to ON and
            // any other id to OFF.
            ArrayList<ConfigEntry> audioList = new ArrayList<ConfigEntry>();
            ConfigEntry audioOpen = new ConfigEntry();
            audioOpen.title = getContext().getResources().getString(R.string.Configure_NVMS_Record_Open);
            audioOpen.priority = 0;
            audioList.add(audioOpen);
            ConfigEntry audioClose = new ConfigEntry();
            audioClose.title = getContext().getResources().getString(R.string.Configure_NVMS_Record_Close);
            audioClose.priority = 1;
            audioList.add(audioClose);

            addTextView(getContext(), subStreamPanel, channelConfig.name, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, rowOffset, 1);
            addTextView(getContext(), subStreamPanel, "", 0, 0, 0, cellWidth, this.dividerHeight, margin, this.rowHeight3 - this.dividerHeight + rowOffset, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            TextView mainStreamText = addTextView(getContext(), optionsPanel, getContext().getResources().getString(R.string.Configure_Local_Main_Code_Stream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 0 + margin * 0, rowOffset, 1);
            this.eventMainResDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth + margin, true, cellWidth * 1 + margin * 1, rowOffset + this.rowPadding, 2, resolutionList.size());
            this.eventMainResDrops[i].setReferenceView(this.contentFrame);
            this.eventMainResDrops[i].setValues(resolutionList);
            this.eventMainResDrops[i].selectByText((recModeType == 0 ? channelConfig.manualEvent : channelConfig.autoEvent).resolution);
            this.eventMainResDrops[i].setId(idEventBase + i);
            this.eventMainResDrops[i].setItemInterface(this.itemListener);

            this.eventMainFpsDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 2 + margin * 2, rowOffset + this.rowPadding, 2, fpsList.size());
            this.eventMainFpsDrops[i].setReferenceView(this.contentFrame);
            this.eventMainFpsDrops[i].setValues(fpsList);
            // FPS ids equal frame rates, so the stored value selects its entry directly. A stored
            // rate above maxFps finds no entry.
            this.eventMainFpsDrops[i].selectById((recModeType == 0 ? channelConfig.manualEvent : channelConfig.autoEvent).fps);
            this.eventMainBitrateDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth + margin, true, cellWidth * 3 + margin * 3, rowOffset + this.rowPadding, 2, bitrateList.size());
            this.eventMainBitrateDrops[i].setReferenceView(this.contentFrame);
            this.eventMainBitrateDrops[i].setValues(bitrateList);
            // Bitrate ids are the Kbps values, so the stored bitrate selects its entry directly
            // when findBitrates offered it.
            this.eventMainBitrateDrops[i].selectById((recModeType == 0 ? channelConfig.manualEvent : channelConfig.autoEvent).bitrate);
            this.eventAudioDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 4 + margin * 4, rowOffset + this.rowPadding, 2, audioList.size());
            this.eventAudioDrops[i].setReferenceView(this.contentFrame);
            this.eventAudioDrops[i].setValues(audioList);
            // The audio drop selects 0 when the stored audio flag is on and 1 when it is off, the
            // reverse of the mapping the save code uses.
            this.eventAudioDrops[i].selectById((recModeType == 0 ? channelConfig.manualEvent.audio : channelConfig.autoEvent.audio) ? 0 : 1);

            // Audio can be changed only when the channel's rule index is below the device's audio
            // input count. For example, with 4 inputs, index 2 stays enabled and index 4 is
            // disabled. A channel without a rule gets index 0, so it is enabled whenever at least
            // one input exists.
            if (this.recordCaps != null) {
                int streamLimit = getStreamLimit(ChannelId.fromString(channelConfig.id));
                this.eventAudioDrops[i].setEnabledState(streamLimit < this.recordCaps.audioInputCount);
            }
            TextView dualStreamText = addTextView(getContext(), optionsPanel, getContext().getString(R.string.Configure_NVMS_Record_Dual_Stream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 5 + margin * 5, rowOffset, 1);
            dualStreamText.setGravity(17);

            // Row divider spanning all columns: columnCount cells plus the margins between them.
            addTextView(getContext(), optionsPanel, "", 0, 0, 0, cellWidth * gridLayout.getColumnCount() + margin * (gridLayout.getColumnCount() - 1), this.dividerHeight, 0, rowOffset + this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            // Rows with no resolutions or a recorder source are disabled. saveEventPage tests
            // isDropEnabled on the resolution drop and leaves such rows out.
            if ((resolutionList.size() == 0) || (isRecorderStream(ChannelId.fromString(channelConfig.id)))) {
                mainStreamText.setTextColor(-7829368);
                this.eventMainResDrops[i].setEnabledState(false);
                this.eventMainFpsDrops[i].setEnabledState(false);
                this.eventMainBitrateDrops[i].setEnabledState(false);
                this.eventAudioDrops[i].setEnabledState(false);
                dualStreamText.setTextColor(-7829368);
            }
            rowOffset += this.rowHeight3;
            i++;
        }
        // The row count is given to the grid once all rows have been added.
        gridLayout.setRowCount(itemCount);
        hideLoading(RecordConfigPanel.this);
    }

    /**
     * Same table as buildEventPage, driven by intensiveChannelList and by manualNormal or
     * autoNormal, with resolution drop ids from idIntensiveBase.
     */
    private void buildIntensivePage() {
        showSaveWithTitle(pageTitle);

        if (this.contentFrame != null) {
            this.contentFrame.removeAllViews();
            removeView(this.contentFrame);
            this.contentFrame = null;
        }
        int itemCount = this.intensiveChannelList.size();
        if (itemCount == 0) {
            messageDialog.showPrompt(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(RecordConfigPanel.this);
            return;
        }
        int contentWidth = panelWidth;
        int contentHeight = panelHeight - titleBarHeight;
        int cellWidth = (int) (panelWidth * 0.3) - margin;
        int rowHeightPx = AppConfig.screenHeight * 40 / 1136;
        int offsetY = titleBarHeight;

        this.contentFrame = addLayout(getContext(), this, contentWidth, contentHeight, 0, offsetY);
        this.contentFrame.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        GridTableLayout gridLayout = new GridTableLayout(getContext());
        gridLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
        gridLayout.setCellSize(margin + cellWidth, this.rowHeight3);
        gridLayout.setSpacing(10 * AppConfig.screenWidth / 640);
        this.contentFrame.addView(gridLayout);

        ViewGroup headerPanel = gridLayout.getCornerView();
        ViewGroup mainStreamPanel = gridLayout.getColumnHeaderView();
        ViewGroup subStreamPanel = gridLayout.getRowHeaderView();
        ViewGroup optionsPanel = gridLayout.getContentView();
        addTextView(getContext(), headerPanel, getContext().getString(R.string.Configure_Live_CamearName), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, 0, 1);
        addTextView(getContext(), headerPanel, "", 0, 0, 0, cellWidth + margin, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Stream_Type), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_Record_MS_Resolution), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 1 + margin * 1, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_Record_MS_FPS), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 2 + margin * 2, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Bitrate), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 3 + margin * 3, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_Record_RB_Audio), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 4 + margin * 4, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_RecStream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 5 + margin * 5, 0, 1);
        addTextView(getContext(), mainStreamPanel, "", 0, 0, 0, cellWidth * 6 + margin * 6, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        gridLayout.setColumnCount(6);

        this.intensiveMainResDrops = new DropView[itemCount];
        this.intensiveMainFpsDrops = new DropView[itemCount];
        this.intensiveMainBitrateDrops = new DropView[itemCount];
        this.intensiveAudioDrops = new DropView[itemCount];
        int rowOffset = 0;
        int i = 0;
        while (i < itemCount) {
            RecordConfigData.ChannelRecordConfig channelConfig = intensiveChannelList.get(i);
            ArrayList<ConfigEntry> resolutionList = new ArrayList<ConfigEntry>();
            int resolutionCount = channelConfig.mainCaps.size();
            int maxFps = 0;
            int resIndex = 0;
            while (resIndex < resolutionCount) {
                String resName = ((RecordConfigData.CountOption) channelConfig.mainCaps.get(resIndex)).resolution;
                // The stored resolution for the current mode type sets maxFps, so the FPS list
                // fits the channel's current normal-recording setting.
                String recordMode = (recModeType == 0 ? channelConfig.manualNormal : channelConfig.autoNormal).resolution;
                if (resName.equals(recordMode)) {
                    maxFps = ((RecordConfigData.CountOption) channelConfig.mainCaps.get(resIndex)).maxFps;
                }
                ConfigEntry resEntry = new ConfigEntry();
                resEntry.title = resName;
                resEntry.priority = resIndex;
                resolutionList.add(resEntry);
                resIndex++;
            }
            ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
            for (int f = 0; f < maxFps; f++) {
                ConfigEntry fpsEntry = new ConfigEntry();
                fpsEntry.title = String.valueOf(f + 1);
                fpsEntry.priority = (f + 1);
                fpsList.add(fpsEntry);
            }
            ArrayList<ConfigEntry> bitrateList = new ArrayList<ConfigEntry>();
            String recordMode = (recModeType == 0 ? channelConfig.manualNormal : channelConfig.autoNormal).resolution;
            ArrayList<Integer> bitrateValues = findBitrates(recordMode, channelConfig.encodeType, channelConfig.mainBitrates, channelConfig.mainQualityCaps);
            if (bitrateValues != null) {
                int bitrateCount = bitrateValues.size();
                for (int b = 0; b < bitrateCount; b++) {
                    int bitrate = ((Integer) bitrateValues.get(b)).intValue();
                    ConfigEntry brEntry = new ConfigEntry();
                    brEntry.title = (String.valueOf(bitrate) + "Kbps");
                    brEntry.priority = bitrate;
                    bitrateList.add(brEntry);
                }
            }
            ArrayList<ConfigEntry> audioList = new ArrayList<ConfigEntry>();
            ConfigEntry audioOpen = new ConfigEntry();
            audioOpen.title = getContext().getString(R.string.Configure_NVMS_Record_Open);
            audioOpen.priority = 0;
            audioList.add(audioOpen);
            ConfigEntry audioClose = new ConfigEntry();
            audioClose.title = getContext().getString(R.string.Configure_NVMS_Record_Close);
            audioClose.priority = 1;
            audioList.add(audioClose);

            addTextView(getContext(), subStreamPanel, channelConfig.name, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, rowOffset, 1);
            addTextView(getContext(), subStreamPanel, "", 0, 0, 0, cellWidth, this.dividerHeight, margin, this.rowHeight3 - this.dividerHeight + rowOffset, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            TextView mainStreamText = addTextView(getContext(), optionsPanel, getContext().getString(R.string.Configure_Local_Main_Code_Stream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 0 + margin * 0, rowOffset, 1);
            this.intensiveMainResDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth + margin, true, cellWidth * 1 + margin * 1, rowOffset + this.rowPadding, 2, resolutionList.size());
            this.intensiveMainResDrops[i].setReferenceView(this.contentFrame);
            this.intensiveMainResDrops[i].setValues(resolutionList);
            this.intensiveMainResDrops[i].selectByText((recModeType == 0 ? channelConfig.manualNormal : channelConfig.autoNormal).resolution);
            this.intensiveMainResDrops[i].setId(idIntensiveBase + i);
            this.intensiveMainResDrops[i].setItemInterface(this.itemListener);

            this.intensiveMainFpsDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 2 + margin * 2, rowOffset + this.rowPadding, 2, fpsList.size());
            this.intensiveMainFpsDrops[i].setReferenceView(this.contentFrame);
            this.intensiveMainFpsDrops[i].setValues(fpsList);
            this.intensiveMainFpsDrops[i].selectById((recModeType == 0 ? channelConfig.manualNormal : channelConfig.autoNormal).fps);
            this.intensiveMainBitrateDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth + margin, true, cellWidth * 3 + margin * 3, rowOffset + this.rowPadding, 2, bitrateList.size());
            this.intensiveMainBitrateDrops[i].setReferenceView(this.contentFrame);
            this.intensiveMainBitrateDrops[i].setValues(bitrateList);
            this.intensiveMainBitrateDrops[i].selectById((recModeType == 0 ? channelConfig.manualNormal : channelConfig.autoNormal).bitrate);
            this.intensiveAudioDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 4 + margin * 4, rowOffset + this.rowPadding, 2, audioList.size());
            this.intensiveAudioDrops[i].setReferenceView(this.contentFrame);
            this.intensiveAudioDrops[i].setValues(audioList);
            this.intensiveAudioDrops[i].selectById((recModeType == 0 ? channelConfig.manualNormal.audio : channelConfig.autoNormal.audio) ? 0 : 1);

            // Same audio rule as the event page: audio is enabled when the rule index is below
            // audioInputCount.
            if (this.recordCaps != null) {
                int streamLimit = getStreamLimit(ChannelId.fromString(channelConfig.id));
                this.intensiveAudioDrops[i].setEnabledState(streamLimit < this.recordCaps.audioInputCount);
            }
            TextView dualStreamText = addTextView(getContext(), optionsPanel, getContext().getString(R.string.Configure_NVMS_Record_Dual_Stream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 5 + margin * 5, rowOffset, 1);

            addTextView(getContext(), optionsPanel, "", 0, 0, 0, cellWidth * gridLayout.getColumnCount() + (gridLayout.getColumnCount() - 1) * margin, this.dividerHeight, 0, rowOffset + this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            // Disabled rows are skipped by saveIntensivePage, which tests the resolution drop.
            if ((resolutionList.size() == 0) || (isRecorderStream(ChannelId.fromString(channelConfig.id)))) {
                mainStreamText.setTextColor(-7829368);
                this.intensiveMainResDrops[i].setEnabledState(false);
                this.intensiveMainFpsDrops[i].setEnabledState(false);
                this.intensiveMainBitrateDrops[i].setEnabledState(false);
                this.intensiveAudioDrops[i].setEnabledState(false);
                dualStreamText.setTextColor(-7829368);
            }
            rowOffset += this.rowHeight3;
            i++;
        }
        gridLayout.setRowCount(itemCount);
        hideLoading(RecordConfigPanel.this);
    }

    /**
     * Builds a four-column table of each channel's subStream settings: stream type, resolution,
     * FPS and bitrate, using subCaps and the sub-stream bitrate data. There is no audio column.
     */
    private void buildSubStreamPage() {
        showSaveWithTitle(pageTitle);

        if (this.contentFrame != null) {
            this.contentFrame.removeAllViews();
            removeView(this.contentFrame);
            this.contentFrame = null;
        }
        int itemCount = this.subChannelList.size();
        if (itemCount == 0) {
            messageDialog.showPrompt(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(RecordConfigPanel.this);
            return;
        }
        int contentWidth = panelWidth;
        int contentHeight = panelHeight - titleBarHeight;
        int cellWidth = (int) (panelWidth * 0.3) - margin;
        int rowHeightPx = AppConfig.screenHeight * 40 / 1136;
        int offsetY = titleBarHeight;

        this.contentFrame = addLayout(getContext(), this, contentWidth, contentHeight, 0, offsetY);
        this.contentFrame.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        GridTableLayout gridLayout = new GridTableLayout(getContext());
        gridLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
        gridLayout.setCellSize(margin + cellWidth, this.rowHeight3);
        gridLayout.setSpacing(10 * AppConfig.screenWidth / 640);
        this.contentFrame.addView(gridLayout);

        ViewGroup headerPanel = gridLayout.getCornerView();
        ViewGroup mainStreamPanel = gridLayout.getColumnHeaderView();
        ViewGroup subStreamPanel = gridLayout.getRowHeaderView();
        ViewGroup optionsPanel = gridLayout.getContentView();
        addTextView(getContext(), headerPanel, getContext().getString(R.string.Configure_Live_CamearName), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, 0, 1);
        addTextView(getContext(), headerPanel, "", 0, 0, 0, cellWidth + margin, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Stream_Type), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_Record_MS_Resolution), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 1 + margin * 1, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_Record_MS_FPS), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 2 + margin * 2, 0, 1);
        addTextView(getContext(), mainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Bitrate), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 3 + margin * 3, 0, 1);
        addTextView(getContext(), mainStreamPanel, "", 0, 0, 0, cellWidth * 4 + margin * 4, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        gridLayout.setColumnCount(4);

        this.subResDrops = new DropView[itemCount];
        this.subFpsDrops = new DropView[itemCount];
        this.subStreamBitrateDrops = new DropView[itemCount];
        int rowOffset = 0;
        for (int i = 0; i < itemCount; i++) {
            RecordConfigData.ChannelRecordConfig channelConfig = this.subChannelList.get(i);
            ArrayList<ConfigEntry> resolutionList = new ArrayList<ConfigEntry>();
            int resolutionCount = channelConfig.subCaps.size();
            int maxFps = 0;
            for (int resIndex = 0; resIndex < resolutionCount; resIndex++) {
                String resName = ((RecordConfigData.CountOption) channelConfig.subCaps.get(resIndex)).resolution;
                // maxFps is taken from the sub capability matching the stored sub-stream
                // resolution. If nothing matches, the FPS list is empty.
                String recordStreamRes = channelConfig.subStream.resolution;
                if (resName.equals(recordStreamRes)) {
                    maxFps = ((RecordConfigData.CountOption) channelConfig.subCaps.get(resIndex)).maxFps;
                }
                ConfigEntry resEntry = new ConfigEntry();
                resEntry.title = resName;
                resEntry.priority = resIndex;
                resolutionList.add(resEntry);
            }
            ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
            for (int f = 0; f < maxFps; f++) {
                ConfigEntry fpsEntry = new ConfigEntry();
                fpsEntry.title = String.valueOf(f + 1);
                fpsEntry.priority = (f + 1);
                fpsList.add(fpsEntry);
            }
            ArrayList<ConfigEntry> bitrateList = new ArrayList<ConfigEntry>();
            ArrayList<Integer> bitrateValues = findBitrates(channelConfig.subStream.resolution, channelConfig.encodeType, channelConfig.subBitrates, channelConfig.subQualityCaps);
            if (bitrateValues != null) {
                int bitrateCount = bitrateValues.size();
                for (int b = 0; b < bitrateCount; b++) {
                    int bitrate = ((Integer) bitrateValues.get(b)).intValue();
                    ConfigEntry brEntry = new ConfigEntry();
                    brEntry.title = (String.valueOf(bitrate) + "Kbps");
                    brEntry.priority = bitrate;
                    bitrateList.add(brEntry);
                }
            }
            addTextView(getContext(), subStreamPanel, channelConfig.name, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, rowOffset, 1);
            addTextView(getContext(), subStreamPanel, "", 0, 0, 0, cellWidth, this.dividerHeight, margin, this.rowHeight3 - this.dividerHeight + rowOffset, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            // The label reads main only when subStream.streamType is exactly main; any other value
            // shows the sub-stream label.
            String streamText = channelConfig.subStream.streamType.equals("main") ? getContext().getString(R.string.Configure_Local_Main_Code_Stream) : getContext().getString(R.string.Configure_NVMS_Record_Sub_Stream);
            TextView mainStreamText = addTextView(getContext(), optionsPanel, streamText, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 0 + this.margin2 * 0, rowOffset, 1);
            this.subResDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth + margin, true, cellWidth * 1 + margin * 1, rowOffset + this.rowPadding, 2, resolutionList.size());
            this.subResDrops[i].setReferenceView(this.contentFrame);
            this.subResDrops[i].setValues(resolutionList);
            this.subResDrops[i].selectByText(channelConfig.subStream.resolution);
            this.subResDrops[i].setId(idSubBase + i);
            this.subResDrops[i].setItemInterface(this.itemListener);

            this.subFpsDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 2 + margin * 2, rowOffset + this.rowPadding, 2, fpsList.size());
            this.subFpsDrops[i].setReferenceView(this.contentFrame);
            this.subFpsDrops[i].setValues(fpsList);
            this.subFpsDrops[i].selectById(channelConfig.subStream.fps);
            this.subStreamBitrateDrops[i] = addDropView(getContext(), optionsPanel, cellWidth, this.buttonHeight, cellWidth + margin, true, cellWidth * 3 + margin * 3, rowOffset + this.rowPadding, 2, bitrateList.size());
            this.subStreamBitrateDrops[i].setReferenceView(this.contentFrame);
            this.subStreamBitrateDrops[i].setValues(bitrateList);
            this.subStreamBitrateDrops[i].selectById(channelConfig.subStream.bitrate);
            addTextView(getContext(), optionsPanel, "", 0, 0, 0, cellWidth * gridLayout.getColumnCount() + (gridLayout.getColumnCount() - 1) * margin, this.dividerHeight, 0, rowOffset + this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            // Rows without resolutions or with a recorder source are locked and then skipped by
            // saveSubStreamPage.
            if ((resolutionList.size() == 0) || (isRecorderStream(ChannelId.fromString(channelConfig.id)))) {
                this.subResDrops[i].setEnabledState(false);
                this.subFpsDrops[i].setEnabledState(false);
                this.subStreamBitrateDrops[i].setEnabledState(false);
                mainStreamText.setTextColor(-7829368);
            }
            rowOffset += this.rowHeight3;
        }
        gridLayout.setRowCount(itemCount);
        hideLoading(RecordConfigPanel.this);
    }

    /**
     * Builds the modal stream dialog shown after a mode switch is tapped, from channelList and the
     * selected switch's tag. A tag containing INTENSIVE gives two tabs, one grid for autoNormal
     * and one for autoEvent; otherwise only the autoEvent grid is visible. Only OK and Cancel
     * close it.
     */
    private void buildChannelPage() {
        this.selectedModeButton.getId();
        // The tag is either a model key or a raw mode name. In both cases, the substring INTENSIVE
        // selects the two-grid layout.
        String modeJsonArray = (String) this.selectedModeButton.getTag();

        int itemCount = this.channelList.size();
        if (itemCount == 0) {
            messageDialog.showPrompt(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(RecordConfigPanel.this);
            return;
        }
        boolean isIntensive = modeJsonArray.contains("INTENSIVE");
        // Number of buttonHeight bands taken from each grid's height: 3 when the tab bar is
        // present, 2 otherwise.
        int headerButtonCount = isIntensive ? 3 : 2;

        int contentWidth = panelWidth;
        // Fixed dialog height of eight rows. With rowHeight3 100 and buttonHeight 60, a plain
        // dialog's grid is 800 - 120 = 680 pixels high and an intensive one is 620.
        int contentHeight = this.rowHeight3 * 8;
        int cellWidth = (int) (contentWidth * 0.3) - margin;
        int rowHeightPx = AppConfig.screenHeight * 40 / 1136;

        BaseLayout container = new BaseLayout(getContext());
        container.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
        container.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        // tabHeight pushes both grids below the tab bar, but only when the tab bar exists.
        int tabHeight = 0;
        if (isIntensive) {
            String advLabel = RecordModelManager.INSTANCE.GetRecModelSubText(modeJsonArray);
            this.normalTab = addTextView(getContext(), container, getContext().getString(R.string.Configure_NVMS_Record_Normal_Rec), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, contentWidth / 2, this.buttonHeight, 0, 0, 1);
            this.normalTab.setGravity(17);
            this.normalTab.setBackgroundColor(Color.argb(122, 200, 200, 200));
            // The tabs swap which grid is visible. Both grids already hold a row for every
            // channel, so switching tabs never rebuilds anything.
            this.normalTab.setOnClickListener(new OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    RecordConfigPanel.this.normalGrid.setVisibility(View.VISIBLE);
                    RecordConfigPanel.this.intensiveGrid.setVisibility(View.INVISIBLE);
                    RecordConfigPanel.this.normalTab.setBackgroundColor(Color.argb(122, 200, 200, 200));
                    RecordConfigPanel.this.advancedTab.setBackgroundColor(Color.TRANSPARENT);
                }
            });
            this.advancedTab = addTextView(getContext(), container, advLabel, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, contentWidth / 2, this.buttonHeight, contentWidth / 2, 0, 1);
            this.advancedTab.setGravity(17);
            this.advancedTab.setOnClickListener(new OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    RecordConfigPanel.this.normalGrid.setVisibility(View.INVISIBLE);
                    RecordConfigPanel.this.intensiveGrid.setVisibility(View.VISIBLE);
                    RecordConfigPanel.this.normalTab.setBackgroundColor(Color.TRANSPARENT);
                    RecordConfigPanel.this.advancedTab.setBackgroundColor(Color.argb(122, 200, 200, 200));
                }
            });
            tabHeight = this.buttonHeight + 0;
        }
        // normalGrid gets the autoNormal rows and intensiveGrid the autoEvent rows. intensiveGrid
        // headers are always added, while normalGrid headers are added only when isIntensive.
        this.normalGrid = new GridTableLayout(getContext());
        this.normalGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - this.buttonHeight * headerButtonCount, 0, tabHeight));
        this.normalGrid.setCellSize(cellWidth + margin, this.rowHeight3);
        this.normalGrid.setSpacing(10 * AppConfig.screenWidth / 640);
        container.addView(this.normalGrid);
        ViewGroup normalHeaderPanel = this.normalGrid.getCornerView();
        ViewGroup normalMainStreamPanel = this.normalGrid.getColumnHeaderView();
        ViewGroup normalSubStreamPanel = this.normalGrid.getRowHeaderView();
        ViewGroup normalOptionsPanel = this.normalGrid.getContentView();

        this.intensiveGrid = new GridTableLayout(getContext());
        this.intensiveGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - headerButtonCount * this.buttonHeight, 0, tabHeight));
        this.intensiveGrid.setCellSize(cellWidth + margin, this.rowHeight3);
        this.intensiveGrid.setSpacing(10 * AppConfig.screenWidth / 640);
        container.addView(this.intensiveGrid);
        ViewGroup intensiveHeaderPanel = this.intensiveGrid.getCornerView();
        ViewGroup intensiveMainStreamPanel = this.intensiveGrid.getColumnHeaderView();
        ViewGroup intensiveSubStreamPanel = this.intensiveGrid.getRowHeaderView();
        ViewGroup intensiveOptionsPanel = this.intensiveGrid.getContentView();

        addTextView(getContext(), intensiveHeaderPanel, getContext().getString(R.string.Configure_Live_CamearName), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, 0, 1);
        addTextView(getContext(), intensiveHeaderPanel, "", 0, 0, 0, cellWidth + margin, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        addTextView(getContext(), intensiveMainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Stream_Type), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, margin, 0, 1);
        addTextView(getContext(), intensiveMainStreamPanel, getContext().getString(R.string.Configure_Record_MS_Resolution), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 1 + margin * 1, 0, 1);
        addTextView(getContext(), intensiveMainStreamPanel, getContext().getString(R.string.Configure_Record_MS_FPS), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 2 + margin * 2, 0, 1);
        addTextView(getContext(), intensiveMainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Bitrate), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 3 + margin * 3, 0, 1);
        addTextView(getContext(), intensiveMainStreamPanel, getContext().getString(R.string.Configure_Record_RB_Audio), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 4 + margin * 4, 0, 1);
        addTextView(getContext(), intensiveMainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_RecStream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 5 + margin * 5, 0, 1);
        addTextView(getContext(), intensiveMainStreamPanel, "", 0, 0, 0, cellWidth * 6 + margin * 6, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        this.intensiveGrid.setColumnCount(6);
        // Starting visibility: an intensive mode opens on normalGrid, matching the highlighted
        // Normal tab; a plain mode hides normalGrid, leaving intensiveGrid as the only table.
        if (isIntensive) {
            addTextView(getContext(), normalHeaderPanel, getContext().getString(R.string.Configure_Live_CamearName), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, 0, 1);
            addTextView(getContext(), normalHeaderPanel, "", 0, 0, 0, cellWidth + margin, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            addTextView(getContext(), normalMainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Stream_Type), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, margin, 0, 1).setGravity(17);
            addTextView(getContext(), normalMainStreamPanel, getContext().getString(R.string.Configure_Record_MS_Resolution), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 1 + margin * 1, 0, 1).setGravity(17);
            addTextView(getContext(), normalMainStreamPanel, getContext().getString(R.string.Configure_Record_MS_FPS), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 2 + margin * 2, 0, 1).setGravity(17);
            addTextView(getContext(), normalMainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_Bitrate), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 3 + margin * 3, 0, 1).setGravity(17);
            addTextView(getContext(), normalMainStreamPanel, getContext().getString(R.string.Configure_Record_RB_Audio), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 4 + margin * 4, 0, 1).setGravity(17);
            addTextView(getContext(), normalMainStreamPanel, getContext().getString(R.string.Configure_NVMS_Record_RecStream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 5 + margin * 5, 0, 1).setGravity(17);
            addTextView(getContext(), normalMainStreamPanel, "", 0, 0, 0, cellWidth * 6 + margin * 6, this.dividerHeight, 0, this.rowHeight3 - this.dividerHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            this.normalGrid.setColumnCount(6);
            this.intensiveGrid.setVisibility(View.INVISIBLE);
        } else {
            this.normalGrid.setVisibility(View.INVISIBLE);
        }
        this.mainResDrops = new DropView[itemCount];
        this.mainFpsDrops = new DropView[itemCount];
        this.mainBitrateDrops = new DropView[itemCount];
        this.mainAudioDrops = new DropView[itemCount];
        // The second set of arrays is replaced only for intensive modes, and buildAdvancedXml
        // reads it only then.
        if (isIntensive) {
            this.subResDrops2 = new DropView[itemCount];
            this.subFpsDrops2 = new DropView[itemCount];
            this.subBitrateDrops = new DropView[itemCount];
            this.subAudioDrops = new DropView[itemCount];
        }
        int rowOffset = 0;
        for (int i = 0; i < itemCount; i++) {
            RecordConfigData.ChannelRecordConfig channelConfig = this.channelList.get(i);
            ArrayList<ConfigEntry> resolutionList = new ArrayList<ConfigEntry>();
            int resolutionCount = channelConfig.mainCaps.size();
            int maxFps = 0;
            // maxFps comes from the mainCaps entry that matches autoEvent's stored resolution. The
            // autoEvent grid's FPS list runs from 1 to maxFps.
            for (int resIndex = 0; resIndex < resolutionCount; resIndex++) {
                String resName = ((RecordConfigData.CountOption) channelConfig.mainCaps.get(resIndex)).resolution;
                String mainStreamRes = channelConfig.autoEvent.resolution;
                if (resName.equals(mainStreamRes)) {
                    maxFps = ((RecordConfigData.CountOption) channelConfig.mainCaps.get(resIndex)).maxFps;
                }
                ConfigEntry resEntry = new ConfigEntry();
                resEntry.title = resName;
                resEntry.priority = resIndex;
                resolutionList.add(resEntry);
            }
            ArrayList<ConfigEntry> fpsList = new ArrayList<ConfigEntry>();
            for (int f = 0; f < maxFps; f++) {
                ConfigEntry fpsEntry = new ConfigEntry();
                fpsEntry.title = String.valueOf(f + 1);
                fpsEntry.priority = (f + 1);
                fpsList.add(fpsEntry);
            }
            ArrayList<ConfigEntry> bitrateList = new ArrayList<ConfigEntry>();
            ArrayList<Integer> bitrateValues = findBitrates(channelConfig.autoEvent.resolution, channelConfig.encodeType, channelConfig.mainBitrates, channelConfig.mainQualityCaps);
            if (bitrateValues != null) {
                int bitrateCount = bitrateValues.size();
                for (int b = 0; b < bitrateCount; b++) {
                    int bitrate = ((Integer) bitrateValues.get(b)).intValue();
                    ConfigEntry brEntry = new ConfigEntry();
                    brEntry.title = (String.valueOf(bitrate) + "Kbps");
                    brEntry.priority = bitrate;
                    bitrateList.add(brEntry);
                }
            }
            ArrayList<ConfigEntry> audioList = new ArrayList<ConfigEntry>();
            ConfigEntry audioOpen = new ConfigEntry();
            audioOpen.title = getContext().getString(R.string.Configure_NVMS_Record_Open);
            audioOpen.priority = 0;
            audioList.add(audioOpen);
            ConfigEntry audioClose = new ConfigEntry();
            audioClose.title = getContext().getString(R.string.Configure_NVMS_Record_Close);
            audioClose.priority = 1;
            audioList.add(audioClose);

            // Row labels go to intensiveGrid's row header. Each channel uses the same rowOffset in
            // both grids, so the rows line up.
            addTextView(getContext(), intensiveSubStreamPanel, channelConfig.name, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, rowOffset, 1).setGravity(17);

            // Stream label: main for the value main, the sub-stream label for any other non-empty
            // type, and blank when the type is empty.
            String streamLabel = "";
            if (channelConfig.autoEvent.streamType.equals("main")) {
                streamLabel = getContext().getString(R.string.Configure_Local_Main_Code_Stream);
            } else if (!channelConfig.autoEvent.streamType.equals("")) {
                streamLabel = getContext().getString(R.string.Configure_NVMS_Record_Sub_Stream);
            }
            TextView mainStreamText = addTextView(getContext(), intensiveOptionsPanel, streamLabel, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 0 + margin * 0, rowOffset, 1);
            mainStreamText.setGravity(17);
            this.mainResDrops[i] = addDropView(getContext(), intensiveOptionsPanel, cellWidth, this.buttonHeight, cellWidth + margin, true, cellWidth * 1 + margin * 1, rowOffset + this.rowPadding, 2, resolutionList.size());
            this.mainResDrops[i].setReferenceView(container);
            this.mainResDrops[i].setValues(resolutionList);
            this.mainResDrops[i].selectByText(channelConfig.autoEvent.resolution);
            this.mainResDrops[i].setItemInterface(this.itemListener);
            this.mainResDrops[i].setId(idChannelMainBase + i);
            this.mainFpsDrops[i] = addDropView(getContext(), intensiveOptionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 2 + margin * 2, rowOffset + this.rowPadding, 2, fpsList.size());
            this.mainFpsDrops[i].setReferenceView(container);
            this.mainFpsDrops[i].setValues(fpsList);
            this.mainFpsDrops[i].selectById(channelConfig.autoEvent.fps);
            this.mainBitrateDrops[i] = addDropView(getContext(), intensiveOptionsPanel, cellWidth, this.buttonHeight, cellWidth + margin, true, cellWidth * 3 + margin * 3, rowOffset + this.rowPadding, 2, bitrateList.size());
            this.mainBitrateDrops[i].setReferenceView(container);
            this.mainBitrateDrops[i].setValues(bitrateList);
            this.mainBitrateDrops[i].selectById(channelConfig.autoEvent.bitrate);
            this.mainAudioDrops[i] = addDropView(getContext(), intensiveOptionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 4 + margin * 4, rowOffset + this.rowPadding, 2, audioList.size());
            this.mainAudioDrops[i].setReferenceView(container);
            this.mainAudioDrops[i].setValues(audioList);
            this.mainAudioDrops[i].selectById(channelConfig.autoEvent.audio ? 0 : 1);

            // Audio lock uses the same stream-rule index check as the pages.
            if (this.recordCaps != null) {
                int streamLimit = getStreamLimit(ChannelId.fromString(channelConfig.id));
                this.mainAudioDrops[i].setEnabledState(streamLimit < this.recordCaps.audioInputCount);
            }
            TextView dualStreamText = addTextView(getContext(), intensiveOptionsPanel, getContext().getString(R.string.Configure_NVMS_Record_Dual_Stream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 5 + margin * 5, rowOffset, 1);
            dualStreamText.setGravity(17);
            // Disabled rows are left out of advancedXml, because buildAdvancedXml tests
            // isDropEnabled on mainResDrops.
            if ((resolutionList.size() == 0) || (isRecorderStream(ChannelId.fromString(channelConfig.id)))) {
                mainStreamText.setTextColor(-7829368);
                this.mainResDrops[i].setEnabledState(false);
                this.mainFpsDrops[i].setEnabledState(false);
                this.mainBitrateDrops[i].setEnabledState(false);
                this.mainAudioDrops[i].setEnabledState(false);
                dualStreamText.setTextColor(-7829368);
            }
            if (isIntensive) {
                ArrayList<ConfigEntry> intensiveResolutionList = new ArrayList<ConfigEntry>();
                // maxFps is not reset here. If autoNormal's resolution matches no mainCaps entry,
                // the FPS list keeps the ceiling found for autoEvent.
                resolutionCount = channelConfig.mainCaps.size();
                for (int resIndex = 0; resIndex < resolutionCount; resIndex++) {
                    String resName = ((RecordConfigData.CountOption) channelConfig.mainCaps.get(resIndex)).resolution;
                    String intensiveRes = channelConfig.autoNormal.resolution;
                    if (resName.equals(intensiveRes)) {
                        maxFps = ((RecordConfigData.CountOption) channelConfig.mainCaps.get(resIndex)).maxFps;
                    }
                    ConfigEntry resEntry = new ConfigEntry();
                    resEntry.title = resName;
                    resEntry.priority = resIndex;
                    intensiveResolutionList.add(resEntry);
                }
                ArrayList<ConfigEntry> intensiveFpsList = new ArrayList<ConfigEntry>();
                for (int f = 0; f < maxFps; f++) {
                    ConfigEntry fpsEntry = new ConfigEntry();
                    fpsEntry.title = String.valueOf(f + 1);
                    fpsEntry.priority = (f + 1);
                    intensiveFpsList.add(fpsEntry);
                }
                ArrayList<ConfigEntry> intensiveBitrateList = new ArrayList<ConfigEntry>();
                ArrayList<Integer> intensiveBitrateValues = findBitrates(channelConfig.autoNormal.resolution, channelConfig.encodeType, channelConfig.mainBitrates, channelConfig.mainQualityCaps);
                if (intensiveBitrateValues != null) {
                    int bitrateCount = intensiveBitrateValues.size();
                    for (int b = 0; b < bitrateCount; b++) {
                        int bitrate = ((Integer) intensiveBitrateValues.get(b)).intValue();
                        ConfigEntry brEntry = new ConfigEntry();
                        brEntry.title = (String.valueOf(bitrate) + "Kbps");
                        brEntry.priority = bitrate;
                        intensiveBitrateList.add(brEntry);
                    }
                }
                addTextView(getContext(), normalSubStreamPanel, channelConfig.name, getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, 0, rowOffset, 1).setGravity(17);
                TextView intensiveMainStreamText = addTextView(getContext(), normalOptionsPanel, getContext().getString(R.string.Configure_Local_Main_Code_Stream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 0 + margin * 0, rowOffset, 1);
                intensiveMainStreamText.setGravity(17);
                this.subResDrops2[i] = addDropView(getContext(), normalOptionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 1 + margin * 1, rowOffset + this.rowPadding, 2, intensiveResolutionList.size());
                this.subResDrops2[i].setReferenceView(container);
                this.subResDrops2[i].setValues(intensiveResolutionList);
                this.subResDrops2[i].selectByText(channelConfig.autoNormal.resolution);
                this.subResDrops2[i].setItemInterface(this.itemListener);
                this.subResDrops2[i].setId(idChannelSubBase + i);
                this.subFpsDrops2[i] = addDropView(getContext(), normalOptionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 2 + margin * 2, rowOffset + this.rowPadding, 2, intensiveFpsList.size());
                this.subFpsDrops2[i].setReferenceView(container);
                this.subFpsDrops2[i].setValues(intensiveFpsList);
                this.subFpsDrops2[i].selectById(channelConfig.autoNormal.fps);
                this.subBitrateDrops[i] = addDropView(getContext(), normalOptionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 3 + margin * 3, rowOffset + this.rowPadding, 2, intensiveBitrateList.size());
                this.subBitrateDrops[i].setReferenceView(container);
                this.subBitrateDrops[i].setValues(intensiveBitrateList);
                this.subBitrateDrops[i].selectById(channelConfig.autoNormal.bitrate);
                this.subAudioDrops[i] = addDropView(getContext(), normalOptionsPanel, cellWidth, this.buttonHeight, cellWidth, true, cellWidth * 4 + margin * 4, rowOffset + this.rowPadding, 2, audioList.size());
                this.subAudioDrops[i].setReferenceView(container);
                this.subAudioDrops[i].setValues(audioList);
                this.subAudioDrops[i].selectById(channelConfig.autoNormal.audio ? 0 : 1);

                if (this.recordCaps != null) {
                    int streamLimit = getStreamLimit(ChannelId.fromString(channelConfig.id));
                    this.subAudioDrops[i].setEnabledState(streamLimit < this.recordCaps.audioInputCount);
                }
                TextView intensiveDualStreamText = addTextView(getContext(), normalOptionsPanel, getContext().getString(R.string.Configure_NVMS_Record_Dual_Stream), getContext().getResources().getColor(R.color.common_text), AppConfig.textSizeNormal, 17, cellWidth, this.rowHeight3, cellWidth * 5 + margin * 5, rowOffset, 1);
                intensiveDualStreamText.setGravity(17);
                // The autoNormal row is locked on its own condition, but buildAdvancedXml still
                // decides per row from mainResDrops alone.
                if ((intensiveResolutionList.size() == 0) || (isRecorderStream(ChannelId.fromString(channelConfig.id)))) {
                    intensiveMainStreamText.setTextColor(-7829368);
                    this.subResDrops2[i].setEnabledState(false);
                    this.subFpsDrops2[i].setEnabledState(false);
                    this.subBitrateDrops[i].setEnabledState(false);
                    this.subAudioDrops[i].setEnabledState(false);
                    intensiveDualStreamText.setTextColor(-7829368);
                }
            }
            rowOffset += this.rowHeight3;
        }
        // The buttons go below the autoEvent grid, one extra row lower when the tab bar is
        // present. With the numbers above, that is 620 + 100 = 720 for an intensive dialog and 680
        // for a plain one.
        int totalHeight = this.intensiveGrid.getLayoutParams().height;
        if (isIntensive) {
            totalHeight += this.rowHeight3;
        }
        TextView divLayout = addTextView(getContext(), container, "", 0, 0, 0, contentWidth, this.dividerHeight, 0, totalHeight - this.dividerHeight, 1);
        divLayout.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        // Two buttons at 30% width with three equal gaps. For width 1080, each button is 324
        // pixels wide and each gap is (1080 - 648) / 3 = 144.
        int buttonWidth = (int) (contentWidth * 0.3);
        int buttonSpacing = (contentWidth - buttonWidth * 2) / 3;

        Button okButton = addButton(getContext(), container, getContext().getString(R.string.Configure_Alarm_Trigger_OK), buttonWidth, this.buttonHeight, buttonSpacing, totalHeight + this.rowPadding, 1);
        okButton.setGravity(17);
        okButton.setTextColor(getContext().getResources().getColor(R.color.common_text));
        okButton.setTextSize(AppConfig.textSizeNormal);
        okButton.setId(idOkButton);
        okButton.setOnClickListener(this.dialogClickListener);

        Button cancelButton = addButton(getContext(), container, getContext().getString(R.string.Free_Version_Alert_Cancel), buttonWidth, this.buttonHeight, contentWidth - buttonWidth - buttonSpacing, totalHeight + this.rowPadding, 1);
        cancelButton.setGravity(17);
        cancelButton.setTextColor(getContext().getResources().getColor(R.color.common_text));
        cancelButton.setTextSize(AppConfig.textSizeNormal);
        cancelButton.setId(idCancelButton);
        cancelButton.setOnClickListener(this.dialogClickListener);

        // Any earlier dialog is closed first, so modeDialog tracks only one dialog.
        if (this.modeDialog != null) {
            this.modeDialog.dismiss();
            this.modeDialog = null;
        }
        this.modeDialog = new Dialog(getContext(), R.style.MyDialog);
        this.modeDialog.setContentView(container);
        // Back presses and outside taps are ignored, so the mode choice is always settled through
        // OK or Cancel.
        this.modeDialog.setCancelable(false);
        this.modeDialog.setCanceledOnTouchOutside(false);
        this.modeDialog.show();
        hideLoading(RecordConfigPanel.this);
    }

    /**
     * Commits the tapped switch as the confirmed index, then stores the dialog's values in
     * advancedXml for the next mode-page save. Nothing is sent here.
     */
    private void confirmModeSelection() {
        this.selectedModeIndex = (selectedModeButton.getId() - idModeButtonBase);
        buildAdvancedXml();
    }

    /**
     * Unchecks the tapped switch and checks again the switch at selectedModeIndex, which still
     * points at the last confirmed choice.
     */
    private void cancelModeSelection() {
        selectedModeButton.setChecked(false);
        modeButtons[selectedModeIndex].setChecked(true);
        selectedModeButton = modeButtons[selectedModeIndex];
    }

    /**
     * Linear search for an exact string match. A value that is not present returns 0, so the first
     * entry is selected.
     */
    private int findIndex(String[] paramArrayOfString, String paramString) {
        for (int i = 0; i < paramArrayOfString.length; i++) {
            if (paramArrayOfString[i].equals(paramString)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps raw auto-mode names to localized labels. EVENT, INTENSIVE_EVENT and any unknown name
     * give an empty string.
     */
    private String getModeLabel(String modeName) {
        String label = "";
        if (modeName.equals("MOTION")) {
            label = getContext().getString(R.string.Configure_NVMS_Record_Motion_Rec);
        } else if (modeName.equals("ALARM")) {
            label = getContext().getString(R.string.Configure_NVMS_Record_Sensor_Rec);
        } else if (modeName.equals("MOTION_ALARM")) {
            label = getContext().getString(R.string.Configure_NVMS_Record_Motion_Sensor_Rec);
        } else if (modeName.equals("INTENSIVE_MOTION")) {
            label = getContext().getString(R.string.Configure_NVMS_Record_Enhanced_Motion_Rec);
        } else if (modeName.equals("INTENSIVE_ALARM")) {
            label = getContext().getString(R.string.Configure_NVMS_Record_Enhanced_Sensor_Rec);
        } else if (modeName.equals("INTENSIVE_MOTION_ALARM")) {
            label = getContext().getString(R.string.Configure_NVMS_Record_Enhanced_Motion_Sensor_Rec);
        } else if (modeName.equals("EVENT")) {
            label = "";
        } else if (modeName.equals("INTENSIVE_EVENT")) {
            label = "";
        }

        return label;
    }

    /**
     * Sends the queries a page needs; onDataReceived matches the replies by request code. Without
     * a session nothing is sent, but the loader is still shown.
     */
    private void sendPageRequest(int paramInt) {
        ArrayList localArrayList = new ArrayList();
        if (paramInt == pageRecordModel) {
            if (session != null) {
                // The mode page asks for stream rules (4144), capabilities (4140) and distribution
                // info (4112). Only the 4112 reply posts a message, so the page is built with
                // whatever rules and caps have been handled by then.
                session.sendQuery(4144, "queryNodeList", "<nodeType type=\"nodeType\">chls</nodeType><requireField>chlIndex</requireField>");
                session.sendQuery(4140, "querySystemCaps", "");
                session.sendQuery(4112, "queryRecordDistributeInfo", "");
            }
        } else if (paramInt == pageRecordParameter) {
            if (session != null) {
                // Parameter page: the 4125 reply fills recordChannelList without posting, and the
                // 4123 reply fills recordDistribution and posts msgDayList. The build reads
                // whatever recordChannelList holds when the 4123 reply is handled.
                session.sendQuery(4125, "queryNodeEncodeInfo", "<requireField><rec/><preRecordTimeNote/><delayedRecordTimeNote/></requireField>");
                session.sendQuery(4123, "queryRecordDistributeInfo", "");
            }
        } else if (paramInt == pageEvent) {
            // The event page asks for the ae block when recModeType is 1 and the me block
            // otherwise. The same request goes out as 4125 and 4127: only the 4127 reply builds
            // the page, while the 4125 reply replaces recordChannelList.
            String localObject3 = AppConfig.format("<requireField><chlType/><mainCaps/><main/><mainStreamQualityNote/><mainStreamQualityCaps/><%s/></requireField>", new Object[]{recModeType == 1 ? "ae" : "me"});
            if (session != null) {
                session.sendQuery(4125, "queryNodeEncodeInfo", localObject3);
                session.sendQuery(4127, "queryNodeEncodeInfo", localObject3);
            }
        } else if (paramInt == pageIntensive) {
            // The intensive page asks for the an block when recModeType is 1 and the mn block
            // otherwise.
            String localObject3 = AppConfig.format("<requireField><chlType/><mainCaps/><main/><mainStreamQualityNote/><mainStreamQualityCaps/><%s/></requireField>", new Object[]{recModeType == 1 ? "an" : "mn"});
            if (session != null) {
                session.sendQuery(4129, "queryNodeEncodeInfo", localObject3);
            }
        } else if (paramInt == pageSubStream) {
            if (session != null) {
                // The sub-stream page asks for sub-stream caps, quality data and current settings,
                // together with the main block.
                session.sendQuery(4131, "queryNodeEncodeInfo", "<requireField><chlType/><subCaps/><subStreamQualityNote/><sub/><main/><subStreamQualityCaps/></requireField>");
            }
        }
        showLoading(getContext(), RecordConfigPanel.this, panelWidth, panelHeight, 0, 0);
    }

    /**
     * Only queries channel encode info (4121) for the stream dialog; the reply fills channelList
     * and triggers buildChannelPage. Switch indexes 0 to 2 request the ae block only, and higher
     * indexes also request an.
     */
    private void sendSaveRequest(int paramInt) {
        String str;
        showLoading(getContext(), RecordConfigPanel.this, panelWidth, panelHeight, 0, 0);
        if ((paramInt == 0) || (paramInt == 1) || (paramInt == 2)) {
            str = "<requireField><chlType/><mainCaps/><main/><mainStreamQualityNote/><mainStreamQualityCaps/><ae/></requireField>";
        } else {
            str = "<requireField><chlType/><mainCaps/><main/><mainStreamQualityNote/><mainStreamQualityCaps/><ae/><an/></requireField>";
        }
        if (session != null) {
            session.sendQuery(4121, "queryNodeEncodeInfo", str);
        }
    }

    /**
     * Decodes each reply as UTF-8 and turns any errorCode into a message. Otherwise it stores the
     * parsed data by request code and posts the UI work to messageHandler5.
     */
    @Override
    public void onDataReceived(int paramInt1, byte[] paramArrayOfByte, int paramInt2) {
        super.onDataReceived(paramInt1, paramArrayOfByte, paramInt2);
        try {
            String s = new String(paramArrayOfByte, "UTF-8");
            // A non-zero errorCode stops processing. Two codes have their own messages; every
            // other code uses the generic unknown-error text.
            int errCode = parseErrorCode(s);
            if (errCode != 0) {
                String errorMsg = getResources().getString(R.string.Playback_Device_Unknown_Error);
                if (errCode == 536870953) {
                    errorMsg = getResources().getString(R.string.Configure_No_Authority);
                } else if (errCode == 536870960) {
                    errorMsg = getResources().getString(R.string.Configure_NVMS_Get_Data_Fail);
                }
                Message msg = this.messageHandler5.obtainMessage();
                msg.what = msgError;
                msg.obj = errorMsg;
                this.messageHandler5.sendMessage(msg);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 4112: the first reply only sets recModeType from whether the mode is auto, and clears
        // the loader. Later replies rebuild the mode page.
        if (paramInt1 == 4112) {
            try {
                recordInfo = RecordConfigData.RecordDistributeInfo.parse(new String(paramArrayOfByte, "UTF-8"));
                if (modesLoaded) {
                    messageHandler5.sendEmptyMessage(msgRefresh);
                } else {
                    recModeType = (recordInfo.mode.equals("auto") ? 1 : 0);
                    messageHandler5.sendEmptyMessage(msgRefreshPage);
                    modesLoaded = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (paramInt1 == 4121) {
            // 4121: channel settings for the stream dialog, requested after a mode switch is
            // tapped.
            try {
                channelList = RecordConfigData.ChannelRecordConfig.parse(new String(paramArrayOfByte, "UTF-8"));
                messageHandler5.sendEmptyMessage(msgChannelList);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (paramInt1 == 4123) {
            try {
                recordDistribution = RecordConfigData.RecordDistributeInfo.parse(new String(paramArrayOfByte, "UTF-8"));
                messageHandler5.sendEmptyMessage(msgDayList);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (paramInt1 == 4125) {
            // 4125 stores its data but posts nothing; see sendPageRequest for which pages read it.
            try {
                recordChannelList = RecordConfigData.ChannelRecordConfig.parse(new String(paramArrayOfByte, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (paramInt1 == 4127) {
            try {
                eventChannelList = RecordConfigData.ChannelRecordConfig.parse(new String(paramArrayOfByte, "UTF-8"));
                messageHandler5.sendEmptyMessage(msgEventList);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (paramInt1 == 4129) {
            try {
                intensiveChannelList = RecordConfigData.ChannelRecordConfig.parse(new String(paramArrayOfByte, "UTF-8"));
                messageHandler5.sendEmptyMessage(msgIntensiveList);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (paramInt1 == 4131) {
            try {
                subChannelList = RecordConfigData.ChannelRecordConfig.parse(new String(paramArrayOfByte, "UTF-8"));
                messageHandler5.sendEmptyMessage(msgSubList);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (paramInt1 == 4140) {
            try {
                recordCaps = RecordConfigData.RecordCaps.parse(new String(paramArrayOfByte, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (paramInt1 == 4144) {
            try {
                streamRules = RecordConfigData.StreamRules.parse(new String(paramArrayOfByte, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a successful save, recModeType becomes the mode drop's selected index, so later event
     * and intensive page requests ask for the matching block.
     */
    @Override
    public void onRecordState(boolean paramBoolean) {
        super.onRecordState(paramBoolean);
        if ((paramBoolean) && (this.modeDropView != null)) {
            recModeType = this.modeDropView.getSelectedId();
        }
    }

    /**
     * Turns the stream dialog into an editNodeEncodeInfo list. Each enabled channel gets one item
     * with an optional encode type, the ae settings, and for intensive modes the an settings. For
     * a channel with id X and encodeType E, the item starts as <item id="{X}"><main
     * enct="E"></main><ae res=... and closes with </item>.
     */
    private void buildAdvancedXml() {
        selectedModeButton.getId();
        String selectedJson = (String) selectedModeButton.getTag();
        boolean isIntensive = selectedJson.contains("INTENSIVE");
        int itemCount = channelList.size();

        // total is the channel count, including any rows skipped below.
        String xml = AppConfig.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(itemCount)});
        for (int i = 0; i < itemCount; i++) {
            if (mainResDrops[i].isDropEnabled()) {
                RecordConfigData.ChannelRecordConfig channelConfig = channelList.get(i);
                String mainStream = AppConfig.format("<ae res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></ae>", new Object[]{
                        mainResDrops[i].getSelectedText(),
                        Integer.valueOf(mainFpsDrops[i].getSelectedId()),
                        Integer.valueOf(mainBitrateDrops[i].getSelectedId()),
                        mainAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF"
                });
                String subStream = "";
                if (isIntensive) {
                    subStream = AppConfig.format("<an res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></an>", new Object[]{
                            subResDrops2[i].getSelectedText(),
                            Integer.valueOf(subFpsDrops2[i].getSelectedId()),
                            Integer.valueOf(subBitrateDrops[i].getSelectedId()),
                            subAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF"
                    });
                }
                String serviceEncode = channelList.get(i).encodeType;
                String encodeXml = "";
                // The encode element is left out when encodeType is null, blank, or contains the
                // text null.
                if ((serviceEncode != null) && (!serviceEncode.trim().equals("")) && (!serviceEncode.contains("null"))) {
                    encodeXml = AppConfig.format("<main enct=\"%s\"></main>", new Object[]{serviceEncode});
                }
                String item = "<item id=\"{" + channelConfig.id + "}\">" +
                        encodeXml + mainStream + subStream + "</item>";
                xml += item;
            }
        }
        advancedXml = xml + "</content>";
        // Clearing canSave makes handlePageMessage drop the next save result that arrives while
        // the mode page is current.
        if (session != null) {
            canSave = false;
        }
    }

    /**
     * Saves the page currently shown. With currentPage 0, as after startup before any menu tap,
     * nothing is sent.
     */
    @Override
    public void onCloseCallback() {
        super.onCloseCallback();
        switch (currentPage) {
            case pageRecordModel:  // 1000
                saveRecordModelPage();
                break;
            case pageRecordParameter:  // 1001
                saveParameterPage();
                break;
            case pageEvent:  // 1002
                saveEventPage();
                break;
            case pageIntensive:  // 1003
                saveIntensivePage();
                break;
            case pageSubStream:  // 1004
                saveSubStreamPage();
                break;
            default:
                break;
        }
    }

    private void saveRecordModelPage() {
        // modeDropView ids are indexes into modeNames, because buildModePage sets entry.priority = i.
        String recordMode = modeNames[modeDropView.getSelectedId()];
        // Duration ids are minutes, as set up in buildModePage.
        int urgencyDuration = durationDrop.getSelectedId();
        String model = "";
        // Model-based devices send the model's modes and event type. Raw-mode devices send the
        // auto-mode name at the selected switch's index. If the model key is unknown, model stays
        // empty and the empty body is still sent.
        if (containsEvent(recordInfo.autoModes)) {
            RecordModelManager.ModelInfo modelInfo = RecordModelManager.INSTANCE.GetRecModelInfo((String) selectedModeButton.getTag());
            if (modelInfo != null) {
                model = AppConfig.format("<content><recMode><mode>%s</mode><autoMode eventType=\"%s\">%s</autoMode></recMode><urgencyRecDuration>%d</urgencyRecDuration></content>", new Object[]{
                        recordMode,
                        modelInfo.modes,
                        modelInfo.eventType,
                        Integer.valueOf(urgencyDuration)
                });
            }
        } else {
            String autoMode = autoModes[(selectedModeButton.getId() - idModeButtonBase)];
            model = AppConfig.format("<content><recMode><mode>%s</mode><autoMode>%s</autoMode></recMode><urgencyRecDuration>%d</urgencyRecDuration></content>", new Object[]{
                    recordMode,
                    autoMode,
                    Integer.valueOf(urgencyDuration)
            });
        }
        if (session != null) {
            // Stream settings from the dialog are sent first, and only when the mode drop is at
            // index 1. savePending then tells handlePageMessage to rebuild the page on failure.
            if ((advancedXml != null) && (modeDropView.getSelectedId() == 1)) {
                savePending = true;
                session.sendCommand(4122, "editNodeEncodeInfo", advancedXml);
            }
            session.sendCommand(4120, "editRecordDistributeInfo", model);
        }
    }

    /**
     * Sends per-channel pre- and post-record times (4126), then the loop switch and the shared
     * expiration (4124). Row 0's expiration stands for all rows, since itemListener keeps them in
     * sync.
     */
    private void saveParameterPage() {
        int channelCount = recordChannelList.size();
        if (channelCount == 0) {
            return;
        }
        String xml = AppConfig.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});
        for (int i = 0; i < channelCount; i++) {
            String item = AppConfig.format("<item id=\"{%s}\"><rec per=\"%d\" post=\"%d\"/></item>", new Object[]{
                    recordChannelList.get(i).id,
                    Integer.valueOf(preRecordDrops[i].getSelectedId()),
                    Integer.valueOf(postRecordDrops[i].getSelectedId())
            });
            xml = xml + item;
        }
        xml = xml + "</content>";
        if (session != null) {
            session.sendCommand(4126, "editNodeEncodeInfo", xml);
        }
        String loopXml = AppConfig.format("<content><loopRecSwitch>%s</loopRecSwitch><expiration unit=\"d\">%d</expiration></content>", new Object[]{
                loopSwitch.isChecked() ? "true" : "false", Integer.valueOf(expirationDrops[0].getSelectedId())
        });
        if (session != null) {
            session.sendCommand(4124, "editRecordDistributeInfo", loopXml);
        }
    }

    /**
     * Writes each enabled event row as me, or as ae when recModeType is 1, and sends the list as
     * 4128.
     */
    private void saveEventPage() {
        int channelCount = eventChannelList.size();
        String xml = AppConfig.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});
        for (int i = 0; i < channelCount; i++) {
            if (eventMainResDrops[i].isDropEnabled()) {
                RecordConfigData.ChannelRecordConfig channelConfig = eventChannelList.get(i);
                String mainStream = AppConfig.format("<me res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></me>", new Object[]{
                        eventMainResDrops[i].getSelectedText(),
                        Integer.valueOf(eventMainFpsDrops[i].getSelectedId()),
                        Integer.valueOf(eventMainBitrateDrops[i].getSelectedId()),
                        eventAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF"
                });
                if (recModeType == 1) {
                    mainStream = AppConfig.format("<ae res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></ae>", new Object[]{
                            eventMainResDrops[i].getSelectedText(),
                            Integer.valueOf(eventMainFpsDrops[i].getSelectedId()),
                            Integer.valueOf(eventMainBitrateDrops[i].getSelectedId()),
                            eventAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF"
                    });
                }
                String serviceEncode = eventChannelList.get(i).encodeType;
                String encodeXml = "";
                if ((serviceEncode != null) && (!serviceEncode.trim().equals("")) && (!serviceEncode.contains("null"))) {
                    encodeXml = AppConfig.format("<main enct=\"%s\"></main>", new Object[]{serviceEncode});
                }
                String item = "<item id=\"{" + channelConfig.id + "}\">" + encodeXml + mainStream + "</item>";
                Log.i(getClass().getSimpleName(), "SaveRecordEven:" + item);
                xml = xml + item;
            }
        }
        xml = xml + "</content>";
        if (session != null) {
            session.sendCommand(4128, "editNodeEncodeInfo", xml);
        }
    }

    /**
     * Same as saveEventPage but with mn, or an when recModeType is 1, sent as 4130.
     */
    private void saveIntensivePage() {
        int channelCount = intensiveChannelList.size();
        String xml = AppConfig.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});
        for (int i = 0; i < channelCount; i++) {
            if (intensiveMainResDrops[i].isDropEnabled()) {
                RecordConfigData.ChannelRecordConfig channelConfig = intensiveChannelList.get(i);
                String mainStream = AppConfig.format("<mn res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></mn>", new Object[]{
                        intensiveMainResDrops[i].getSelectedText(),
                        Integer.valueOf(intensiveMainFpsDrops[i].getSelectedId()),
                        Integer.valueOf(intensiveMainBitrateDrops[i].getSelectedId()),
                        intensiveAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF"
                });
                if (recModeType == 1) {
                    mainStream = AppConfig.format("<an res=\"%s\" fps=\"%d\" QoI=\"%d\" audio=\"%s\" type=\"main\"></an>", new Object[]{
                            intensiveMainResDrops[i].getSelectedText(),
                            Integer.valueOf(intensiveMainFpsDrops[i].getSelectedId()),
                            Integer.valueOf(intensiveMainBitrateDrops[i].getSelectedId()),
                            intensiveAudioDrops[i].getSelectedId() == 0 ? "ON" : "OFF"
                    });
                }
                String serviceEncode = intensiveChannelList.get(i).encodeType;
                String encodeXml = "";
                if ((serviceEncode != null) && (!serviceEncode.trim().equals("")) && (!serviceEncode.contains("null"))) {
                    encodeXml = AppConfig.format("<main enct=\"%s\"></main>", new Object[]{serviceEncode});
                }
                String item = "<item id=\"{" + channelConfig.id + "}\">" + encodeXml + mainStream + "</item>";
                xml = xml + item;
            }
        }
        xml = xml + "</content>";
        if (session != null) {
            session.sendCommand(4130, "editNodeEncodeInfo", xml);
        }
    }

    /**
     * Writes each enabled row as a sub element with resolution, FPS and bitrate but no audio. It
     * is sent with the same request code as the intensive page.
     */
    private void saveSubStreamPage() {
        int channelCount = subChannelList.size();
        String xml = AppConfig.format("<content type=\"list\" total=\"%d\">", new Object[]{Integer.valueOf(channelCount)});
        for (int i = 0; i < channelCount; i++) {
            if (subResDrops[i].isDropEnabled()) {
                RecordConfigData.ChannelRecordConfig channelConfig = subChannelList.get(i);
                String item = AppConfig.format("<sub res=\"%s\" fps=\"%d\" QoI=\"%d\"></sub>", new Object[]{
                        subResDrops[i].getSelectedText(),
                        Integer.valueOf(subFpsDrops[i].getSelectedId()),
                        Integer.valueOf(subStreamBitrateDrops[i].getSelectedId())});
                String serviceEncode = subChannelList.get(i).encodeType;
                String encodeXml = "";
                if ((serviceEncode != null) && (!serviceEncode.trim().equals("")) && (!serviceEncode.contains("null"))) {
                    encodeXml = AppConfig.format("<main enct=\"%s\"></main>", new Object[]{serviceEncode});
                }
                String header = "<item id=\"{" + channelConfig.id + "}\">" + encodeXml;
                String footer = "</item>";
                xml = xml + header + item + footer;
            }
        }
        xml = xml + "</content>";
        if (session != null) {
            session.sendCommand(4130, "editNodeEncodeInfo", xml);
        }
    }

    /**
     * Forwards the save outcome as a Boolean through the handler, so handlePageMessage handles it
     * on the handler's thread.
     */
    @Override
    public void onSaveResult(boolean paramBoolean) {
        Message localMessage = this.messageHandler5.obtainMessage();
        localMessage.obj = Boolean.valueOf(paramBoolean);
        localMessage.what = msgSaveDone;
        this.messageHandler5.sendMessage(localMessage);
    }

    /**
     * Back from an open page returns to the menu and restores the default title; back from the
     * menu leaves through the base class.
     */
    @Override
    public void handleReturn() {
        if (this.contentFrame != null) {
            showDefaultTitle();
            this.contentFrame.removeAllViews();
            removeView(this.contentFrame);
            this.contentFrame = null;
        } else {
            super.handleReturn();
        }
    }

    /**
     * Returns the chlIndex of the first rule whose channel id matches. Returns 0 when there are no
     * rules or no match.
     */
    public int getStreamLimit(ChannelId channelId) {
        if (this.streamRules == null) {
            return 0;
        }
        int count = this.streamRules.items.size();
        for (int i = 0; i < count; i++) {
            RecordConfigData.StreamRule rule = this.streamRules.items.get(i);
            if ((rule != null) && (rule.channelId.matches(channelId))) {
                return rule.chlIndex;
            }
        }
        return 0;
    }

    /**
     * True only when the first matching rule's sourceType is exactly recorder. No rules, or no
     * matching rule, counts as not recorder.
     */
    public boolean isRecorderStream(ChannelId channelId) {
        if (this.streamRules == null) {
            return false;
        }
        int count = this.streamRules.items.size();
        for (int i = 0; i < count; i++) {
            RecordConfigData.StreamRule rule = this.streamRules.items.get(i);
            if ((rule != null) && (rule.channelId.matches(channelId))) {
                return rule.sourceType.equals("recorder");
            }
        }
        return false;
    }

    /**
     * Reads the first errorCode element's text as an int. A missing or empty element counts as
     * success (0), and non-numeric text makes parseInt throw NumberFormatException.
     */
    private int parseErrorCode(String paramString) {
        NodeList nodeList = XmlUtils.getNodesByTag(paramString, "errorCode");
        if (nodeList == null) {
            return 0;
        }
        Node node = nodeList.item(0);
        if (node == null) {
            return 0;
        }
        if (!node.hasChildNodes()) {
            return 0;
        }
        return Integer.parseInt(node.getFirstChild().getNodeValue());
    }

    /**
     * Picks the bitrate choices for a resolution and encode type. A non-empty explicit list wins;
     * next comes a quality-table entry matching both values, then the 0x0 entry for that encode
     * type. Returns null when any input is missing or empty, or when nothing matches.
     */
    private ArrayList<Integer> findBitrates(String paramString1, String paramString2, ArrayList<Integer> paramArrayList, ArrayList<RecordConfigData.BitrateTable> paramArrayList2) {
        if ((paramArrayList == null) || (paramArrayList2 == null) || (paramString1 == null) || (paramString1.equals("")) || (paramString2 == null) || (paramString2.equals(""))) {
            return null;
        }
        if (paramArrayList.size() > 0) {
            return paramArrayList;
        }
        // For example, with an empty explicit list, resolution 1280x720 and a table holding only a
        // 0x0 entry for the same encode type, this loop finds nothing and the next loop returns
        // the 0x0 bitrates.
        Iterator paramBuilder = paramArrayList2.iterator();
        while (paramBuilder.hasNext()) {
            RecordConfigData.BitrateTable bitrateTable = (RecordConfigData.BitrateTable) paramBuilder.next();
            if ((bitrateTable != null) && (bitrateTable.resolution.equals(paramString1)) && (bitrateTable.encodeType.equals(paramString2))) {
                return bitrateTable.bitrates;
            }
        }
        // fall back to the generic "0x0" resolution entry
        paramBuilder = paramArrayList2.iterator();
        while (paramBuilder.hasNext()) {
            RecordConfigData.BitrateTable bitrateTable = (RecordConfigData.BitrateTable) paramBuilder.next();
            if ((bitrateTable != null) && (bitrateTable.resolution.equals("0x0")) && (bitrateTable.encodeType.equals(paramString2))) {
                return bitrateTable.bitrates;
            }
        }
        return null;
    }

    /**
     * Dismisses every popup this panel may have opened: the two mode-page drops, all per-channel
     * drop arrays and both dialogs. Arrays and entries are null-checked because pages are built
     * only on demand.
     */
    @Override
    public void onDestroy() {
        if (this.modeDropView != null) {
            this.modeDropView.dismiss();
        }
        if (this.durationDrop != null) {
            this.durationDrop.dismiss();
        }
        int m;
        int n;
        if (mainResDrops != null) {
            n = mainResDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = mainResDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (mainFpsDrops != null) {
            n = mainFpsDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = mainFpsDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (mainBitrateDrops != null) {
            n = mainBitrateDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = mainBitrateDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (mainAudioDrops != null) {
            n = mainAudioDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = mainAudioDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (subResDrops2 != null) {
            n = subResDrops2.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = subResDrops2[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (subFpsDrops2 != null) {
            n = subFpsDrops2.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = subFpsDrops2[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (subBitrateDrops != null) {
            n = subBitrateDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = subBitrateDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (subAudioDrops != null) {
            n = subAudioDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = subAudioDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (preRecordDrops != null) {
            n = preRecordDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = preRecordDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (postRecordDrops != null) {
            n = postRecordDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = postRecordDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (expirationDrops != null) {
            n = expirationDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = expirationDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (eventMainResDrops != null) {
            n = eventMainResDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = eventMainResDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (eventMainFpsDrops != null) {
            n = eventMainFpsDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = eventMainFpsDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (eventMainBitrateDrops != null) {
            n = eventMainBitrateDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = eventMainBitrateDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (eventAudioDrops != null) {
            n = eventAudioDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = eventAudioDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (intensiveMainResDrops != null) {
            n = intensiveMainResDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = intensiveMainResDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (intensiveMainFpsDrops != null) {
            n = intensiveMainFpsDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = intensiveMainFpsDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (intensiveMainBitrateDrops != null) {
            n = intensiveMainBitrateDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = intensiveMainBitrateDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (intensiveAudioDrops != null) {
            n = intensiveAudioDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = intensiveAudioDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (subResDrops != null) {
            n = subResDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = subResDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (subFpsDrops != null) {
            n = subFpsDrops.length;
            for (m = 0; m < n; m++) {
                DropView itemDrop = subFpsDrops[m];
                if (itemDrop != null) {
                    itemDrop.dismiss();
                }
            }
        }
        if (subStreamBitrateDrops != null) {
            n = subStreamBitrateDrops.length;
            for (m = 0; m < n; m++) {
                DropView drop = subStreamBitrateDrops[m];
                if (drop != null) {
                    drop.dismiss();
                }
            }
        }
        if ((this.modeDialog != null) && (this.modeDialog.isShowing())) {
            this.modeDialog.dismiss();
        }
        if ((this.advancedDialog != null) && (this.advancedDialog.isShowing())) {
            this.advancedDialog.dismiss();
        }
    }

    /**
     * Exact match for INTELLIGENT. A null list returns false.
     */
    private boolean containsIntelligent(List<String> paramList) {
        if (paramList == null) {
            return false;
        }
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();
            if ((str != null) && (str.equals("INTELLIGENT"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring match, so both EVENT and INTENSIVE_EVENT count. The list must not be null.
     */
    private boolean containsEvent(List<String> paramList) {
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();
            if ((str != null) && (str.contains("EVENT"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the model equals the model behind any mode-page switch, so advanced entries
     * already on the page start checked in the dialog.
     */
    private boolean matchesSelectedMode(RecordModelManager.ModelInfo paramModelInfo) {
        if (paramModelInfo == null) {
            return false;
        }
        SwitchView[] arrayOfMKSwitchButton = modeButtons;
        int i = arrayOfMKSwitchButton.length;
        for (int j = 0; j < i; j++) {
            SwitchView localMKSwitchButton = arrayOfMKSwitchButton[j];
            if (localMKSwitchButton != null) {
                String str = (String) localMKSwitchButton.getTag();
                RecordModelManager.ModelInfo localModelInfo = RecordModelManager.INSTANCE.GetRecModelInfo(str);
                if (localModelInfo.isSameAs(paramModelInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows a modal list of advanced recording models with switches, between a title and the OK
     * and Cancel buttons. confirmAdvancedSelection later collects the checked models.
     */
    private void showAdvancedDialog() {
        List<RecordModelManager.ModelInfo> modelList = RecordModelManager.INSTANCE.GetAdvancedRecModelList(recordInfo.autoModes, recordInfo.autoModeCaps);
        int model_size = modelList.size();

        int contentWidth = panelWidth;
        int itemHeight = this.rowHeight3;
        int itemWidth = contentWidth - margin2 * 4;

        BaseLayout container = new BaseLayout(getContext());
        container.setBackgroundColor(getResources().getColor(R.color.common_background_single));
        container.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, -2, 0, 0));

        TextView titleText = addTextView(getContext(), container, getResources().getString(R.string.Configure_NVMS_Record_Model_Advanced), panelWidth, rowHeight3, 0, 0, 1);
        titleText.setTextColor(getResources().getColor(R.color.common_text));
        titleText.setTextSize(AppConfig.textSizeNormal);
        titleText.setGravity(17);

        // contentHeight tracks the next free y. Each model row adds rowHeight3, and the buttons go
        // below the last row.
        int contentHeight = 0 + rowHeight3;
        TextView divLayout = addTextView(getContext(), container,
                "",
                contentWidth - 2 * margin2,
                1,
                margin2,
                contentHeight,
                1);
        divLayout.setBackgroundColor(getResources().getColor(R.color.common_text));

        advancedModeButtons = new SwitchView[model_size];

        // A null model leaves a null slot and adds no row. The loops over advancedModeButtons skip
        // null entries.
        for (int i = 0; i < model_size; i++) {
            RecordModelManager.ModelInfo model = (RecordModelManager.ModelInfo) modelList.get(i);
            if (model != null) {
                boolean isSelected = matchesSelectedMode(model);
                advancedModeButtons[i] = addSwitch(getContext(), container,
                        model.text, isSelected,
                        0, itemWidth, checkboxSize, 2 * margin2,
                        contentHeight + (rowHeight3 - checkboxSize) / 2,
                        1);
                advancedModeButtons[i].setLabelGravity(19);
                advancedModeButtons[i].setTag(model.key);
                advancedModeButtons[i].setSwitchListener(modeButtonListener);
                // All switches share idAdvModeBase, which routes them to the advanced branch of
                // modeButtonListener.
                advancedModeButtons[i].setId(idAdvModeBase);
                advancedModeButtons[i].setTextSize(AppConfig.textSizeSmall);
                contentHeight += rowHeight3;
            }
        }
        divLayout = addTextView(getContext(), container, "", 0, 0, 0,
                contentWidth - 2 * margin2,
                dividerHeight, margin2,
                contentHeight - dividerHeight,
                1);
        divLayout.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

        int buttonWidth = (int) (contentWidth * 0.3);
        int buttonSpacing = (contentWidth - buttonWidth * 2) / 3;

        Button okButton = addButton(getContext(), container, getContext().getString(R.string.Configure_Alarm_Trigger_OK), buttonWidth, buttonHeight, buttonSpacing, contentHeight + rowPadding, 1);
        okButton.setGravity(17);
        okButton.setTextColor(getContext().getResources().getColor(R.color.common_text));
        okButton.setTextSize(AppConfig.textSizeNormal);
        okButton.setId(idAdvOkButton);
        okButton.setOnClickListener(this.dialogClickListener);

        Button cancelButton = addButton(getContext(), container, getContext().getString(R.string.Free_Version_Alert_Cancel), buttonWidth, buttonHeight, contentWidth - buttonWidth - buttonSpacing, contentHeight + rowPadding, 1);
        cancelButton.setGravity(17);
        cancelButton.setTextColor(getContext().getResources().getColor(R.color.common_text));
        cancelButton.setTextSize(AppConfig.textSizeNormal);
        cancelButton.setId(idAdvCancelButton);
        cancelButton.setOnClickListener(this.dialogClickListener);

        if (advancedDialog != null) {
            advancedDialog.dismiss();
            advancedDialog = null;
        }
        advancedDialog = new Dialog(getContext(), R.style.MyDialog);
        advancedDialog.setContentView(container);
        advancedDialog.setCancelable(false);
        advancedDialog.setCanceledOnTouchOutside(false);
        advancedDialog.show();
    }

    // 2: already the selected basic mode, 1: too many advanced modes checked, 0: accepted
    private int checkAdvancedMode(RecordModelManager.ModelInfo model, boolean isChecked) {
        // The switch matching the already selected basic mode is always rejected, and otherwise
        // unchecking always passes. Checking counts the checked advanced switches that have a
        // known model, and a count above 3 rejects, so at most three stay checked. For example,
        // with three already checked, checking a fourth gives a count of 4 and returns 1, provided
        // the switch already reports its new state.
        RecordModelManager.ModelInfo currentModel = RecordModelManager.INSTANCE.GetRecModelInfo((String) selectedModeButton.getTag());
        if ((currentModel != null) && (currentModel.isSameAs(model))) {
            return 2;
        }
        if (!isChecked) {
            return 0;
        }
        SwitchView[] modeButtons = this.advancedModeButtons;
        int checkedCount = 0;
        for (SwitchView switchButton : modeButtons) {
            if ((switchButton != null) && (switchButton.isChecked())) {
                String json = (String) switchButton.getTag();
                RecordModelManager.ModelInfo info = RecordModelManager.INSTANCE.GetRecModelInfo(json);
                if (info != null) {
                    checkedCount++;
                }
            }
        }
        return checkedCount > 3 ? 1 : 0;
    }

    /**
     * Collects the models of the checked switches and rebuilds the mode page with them appended.
     * Nothing is sent until the page is saved.
     */
    private void confirmAdvancedSelection() {
        List<RecordModelManager.ModelInfo> selectedModels = new ArrayList<RecordModelManager.ModelInfo>();
        for (SwitchView modeButton : advancedModeButtons) {
            if ((modeButton != null) && (modeButton.isChecked())) {
                String json = (String) modeButton.getTag();
                RecordModelManager.ModelInfo info = RecordModelManager.INSTANCE.GetRecModelInfo(json);
                if (info != null) {
                    selectedModels.add(info);
                }
            }
        }
        buildModePage(selectedModels);
    }

}
