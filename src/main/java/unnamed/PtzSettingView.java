package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import video.dvc.connect.R;

public class PtzSettingView extends DeviceSettingsView {
    private ArrayList<ConfigEntry> protocolOptions;
    private TextView[] motionSetButtons;
    private TextView[] cruiseButtons;
    private TextView[] trackButtons;
    private DropView[] presetDrops;
    private DropView[] timeDrops;
    private DropView[] speedDrops;
    private SwitchView[] presetEnableToggles;
    private EditText[] presetNameInputs;
    private TextView[] presetMotionButtons;
    private EditText cruiseNameInput;
    private int currentChannel;
    private DropView channelDrop;
    private DropView presetDrop;
    private DropView trackDrop;
    private TextView recordButton;
    private AbsoluteLayout detailLayout;
    private ByteQuad[] channelSettings;
    private Counter[] channelFlags;
    private ArrayList<String> protocolNames;
    private ArrayList<Integer> protocolIds;
    private ArrayList<Integer> protocolExtras;
    private ArrayList<Table> cruiseList;
    private ListView cruiseListView;
    private CruiseAdapter cruiseAdapter;
    private int marginX;
    private int innerWidth;
    private int lineHeight;
    private int rowHeight4;
    private int fieldHeight;
    private InfoListView menuList;
    private SwitchView[] alarmToggles;
    private SwitchView allAlarmToggle;
    protected int menuType;
    protected String currentTitle;
    int selectedChannel;
    AbsoluteLayout overlayLayout;
    boolean isEditing;
    boolean pendingRefresh;
    int maxCruiseCount;
    int channelCount;
    Table currentCruise;
    private int panelWidth;
    private int panelHeight;
    private AbsoluteLayout mainLayout;
    private SwitchView previewToggle;
    private SwitchView presetToggle;
    private EditText alarmInput;
    private DropView sequenceDrop;
    private DropView protocolDrop;
    private SwitchView[] channelToggles;
    private EditText[] channelAddressInputs;
    private DropView[] channelBaudDrops;
    private DropView[] channelProtocolDrops;
    private ArrayList<ConfigEntry> baudRateOptions;
    private ArrayList<DeviceInfo2> alarmPresets = new ArrayList<>();
    private ArrayList<Table> cruiseRecords = new ArrayList<>();
    private int editIndex = 0;
    ArrayList<InfoItem> menuItems = new ArrayList<>();
    private boolean firstLoad = true;
    private SwitchListener toggleListener = new SwitchListener() {
        @Override
        public void onSwitchChanged(SwitchView v, int state, boolean isOn) {
            PtzSettingView.this.updateEnabled(isOn, 1000);
        }
    };
    private DropView.ItemSelectListener dropListener = new DropView.ItemSelectListener() {
        @Override
        public void onItemSelected(DropView view, BaseAdapter adapter, int position, long adapterId) {
            ConfigEntry item = (ConfigEntry) adapter.getItem(position);
            if (view == PtzSettingView.this.channelDrop) {
                PtzSettingView.this.selectedChannel = item.priority;
                if (PtzSettingView.this.player != null && PtzSettingView.this.selectedChannel + 1 != PtzSettingView.this.player.getPlayerIndex()) {
                    PtzSettingView.this.switchPlayIndex(PtzSettingView.this.player.getPlayerIndex(), true);
                    PtzSettingView.this.playDevice(PtzSettingView.this.selectedChannel + 1);
                }
            } else if (view == PtzSettingView.this.presetDrop) {
                if (PtzSettingView.this.presetDrop.getSelectedId() != -1) {
                    PtzSettingView.this.sendCruiseCommand(PtzSettingView.this.presetDrop.getSelectedId());
                }
            } else if (view == PtzSettingView.this.trackDrop) {
                PtzSettingView.this.currentChannel = item.priority;
                PtzSettingView.this.selectedChannel = PtzSettingView.this.currentChannel;
                if (PtzSettingView.this.player != null && PtzSettingView.this.selectedChannel + 1 != PtzSettingView.this.player.getPlayerIndex()) {
                    PtzSettingView.this.switchPlayIndex(PtzSettingView.this.player.getPlayerIndex(), true);
                    PtzSettingView.this.playDevice(PtzSettingView.this.currentChannel + 1);
                }
            }
        }
    };
    private View.OnClickListener motionSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((Integer) v.getTag()).intValue() - 1100;
            for (int i = 0; i < PtzSettingView.this.session.channelCount; i++) {
                if (index == i) {
                    PtzSettingView.this.showPresetEditor(index);
                    PtzSettingView.this.mainLayout.setVisibility(4);
                    return;
                }
            }
        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (((Integer) v.getTag()).intValue()) {
                case 1400:
                    PtzSettingView.this.savePresets();
                    return;
                case 1401:
                    PtzSettingView.this.closeDetail();
                    return;
                case 1402:
                    PtzSettingView.this.applyCruise();
                    return;
                case 1403:
                    PtzSettingView.this.closeCruiseEditor();
                    return;
                case 1404:
                    PtzSettingView.this.saveCruise();
                    return;
                case 1405:
                    PtzSettingView.this.closeOverlay();
                    return;
                case 1406:
                    PtzSettingView.this.toggleRecord();
                    return;
                case 1407:
                    PtzSettingView.this.stopTrack();
                    return;
                case 1506:
                    PtzSettingView.this.closePreview();
                    return;
                default:
                    return;
            }
        }
    };
    private View.OnClickListener presetMotionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PtzSettingView.this.showLoading(PtzSettingView.this.getContext(), PtzSettingView.this, PtzSettingView.this.panelWidth, PtzSettingView.this.panelHeight, 0, 0);
            PtzSettingView.this.showCruiseEditor(((Integer) v.getTag()).intValue());
        }
    };
    private View.OnClickListener cruiseEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PtzSettingView.this.showLoading(PtzSettingView.this.getContext(), PtzSettingView.this, PtzSettingView.this.panelWidth, PtzSettingView.this.panelHeight, 0, 0);
            int index = ((Integer) v.getTag()).intValue();
            for (int i = 0; i < PtzSettingView.this.session.channelCount; i++) {
                if (index == i) {
                    PtzSettingView.this.showCruiseList(index);
                    PtzSettingView.this.mainLayout.setVisibility(4);
                    return;
                }
            }
        }
    };
    int selectedRow = 0;
    int pendingAction = 0;
    private View.OnClickListener cruiseActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (((Integer) v.getTag()).intValue()) {
                case 1500:
                    PtzSettingView.this.pendingAction = 1500;
                    PtzSettingView.this.startAddCruise();
                    return;
                case 1501:
                    PtzSettingView.this.pendingAction = 1501;
                    PtzSettingView.this.startModifyCruise();
                    return;
                case 1502:
                    PtzSettingView.this.deleteCruise();
                    return;
                case 1503:
                    PtzSettingView.this.showCruisePreview();
                    return;
                case 1504:
                    PtzSettingView.this.confirmCruise();
                    return;
                case 1505:
                    PtzSettingView.this.refreshCruiseList();
                    return;
                default:
                    return;
            }
        }
    };
    private boolean isPreviewing = false;
    private View.OnClickListener trackRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PtzSettingView.this.showLoading(PtzSettingView.this.getContext(), PtzSettingView.this, PtzSettingView.this.panelWidth, PtzSettingView.this.panelHeight, 0, 0);
            int index = ((Integer) v.getTag()).intValue();
            for (int i = 0; i < PtzSettingView.this.session.channelCount; i++) {
                if (index == i) {
                    PtzSettingView.this.showTrackEditor(index);
                    PtzSettingView.this.mainLayout.setVisibility(4);
                    return;
                }
            }
        }
    };
    boolean isRecording = false;
    private Handler messageHandler6 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (PtzSettingView.this.mainLayout == null) {
                        PtzSettingView.this.showSerialPage();
                        return;
                    } else {
                        PtzSettingView.this.refreshValues();
                        return;
                    }
                case 1001:
                    if (PtzSettingView.this.mainLayout == null) {
                        PtzSettingView.this.showTriggerPage();
                        return;
                    } else {
                        PtzSettingView.this.hideLoading(PtzSettingView.this);
                        return;
                    }
                case 1603:
                    PtzSettingView.this.hideLoading(PtzSettingView.this);
                    PtzSettingView.this.showLoading(PtzSettingView.this.getContext(), PtzSettingView.this, PtzSettingView.this.panelWidth, PtzSettingView.this.panelHeight, 0, 0);
                    return;
                default:
                    return;
            }
        }
    };

    public PtzSettingView(Context context, String IP) {
        super(context, IP);
    }

    @Override
    public void onLayoutDone() {
        showDefaultTitle();
        this.panelWidth = getLayoutParams().width;
        this.panelHeight = getLayoutParams().height;
        this.marginX = (Dimens.dimenLowL * AppConfig.screenWidth) / 640;
        this.innerWidth = AppConfig.screenWidth - (this.marginX * 2);
        this.lineHeight = 1;
        this.rowHeight4 = (Dimens.dimenLowR * AppConfig.screenHeight) / 1136;
        this.fieldHeight = (Dimens.dimenLowAn * AppConfig.screenHeight) / 1136;
        this.menuItems.add(new InfoItem(getContext().getString(R.string.Configure_PTZ_SerialPort), 1000));
        this.menuItems.add(new InfoItem(getContext().getString(R.string.Configure_PTZ_Advanced), 1001));
        this.menuList = new InfoListView(getContext());
        this.menuList.setItems(getContext(), this.menuItems);
        addView(this.menuList, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth - this.margin, -2, this.margin / 2, this.titleBarHeight + this.margin));
        this.menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long arg3) {
                PtzSettingView.this.menuType = PtzSettingView.this.menuItems.get(index).count;
                PtzSettingView.this.currentTitle = PtzSettingView.this.menuItems.get(index).text;
                if (PtzSettingView.this.mainLayout != null) {
                    PtzSettingView.this.mainLayout.removeAllViews();
                    PtzSettingView.this.removeView(PtzSettingView.this.mainLayout);
                    PtzSettingView.this.mainLayout = null;
                }
                PtzSettingView.this.hideLoading(PtzSettingView.this);
                PtzSettingView.this.showLoading(PtzSettingView.this.getContext(), PtzSettingView.this, PtzSettingView.this.panelWidth, PtzSettingView.this.panelHeight, 0, 0);
                PtzSettingView.this.closeCruiseEditor();
                PtzSettingView.this.closeDetail();
                PtzSettingView.this.closeOverlay();
                PtzSettingView.this.stopTrack();
                PtzSettingView.this.requestConfig(false);
            }
        });
    }

    private void requestConfig(boolean isUpdata) {
        ArrayList<Integer> orders = new ArrayList<>();
        if (this.firstLoad) {
            orders.add(64553);
            orders.add(64551);
            orders.add(64554);
            if (this.session != null) {
                this.session.applyChannelSelection(orders, false);
            }
            this.firstLoad = false;
            return;
        }
        switch (this.menuType) {
            case 1000:
                orders.add(515);
                orders.add(533);
                break;
            case 1001:
                this.alarmPresets.clear();
                this.cruiseRecords.clear();
                for (int i = 0; i < this.session.channelCount; i++) {
                    orders.add(Integer.valueOf(63488 + i));
                }
                for (int i2 = 0; i2 < this.session.channelCount; i2++) {
                    orders.add(Integer.valueOf(63552 + i2));
                }
                break;
            default:
                break;
        }
        if (this.session != null) {
            this.session.applyChannelSelection(orders, isUpdata);
        }
    }

    @Override
    public void onStop() {
        hideLoading(this);
        showLoading(getContext(), this, this.panelWidth, this.panelHeight, 0, 0);
        requestConfig(true);
    }

    private void showSerialPage() {
        int switchSize = (Dimens.dimenLowO * AppConfig.screenHeight) / 1136;
        if (this.menuList != null) {
            this.menuList.setVisibility(4);
        }
        if (this.mainLayout != null) {
            this.mainLayout.removeAllViews();
            removeView(this.mainLayout);
            this.mainLayout = null;
        }
        String[] baudTexts = {"110", "300", "600", "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800", "921600", ""};
        this.baudRateOptions = new ArrayList<>();
        for (int i = 0; i < baudTexts.length; i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.title = baudTexts[i];
            entry.priority = i;
            this.baudRateOptions.add(entry);
        }
        this.protocolOptions = new ArrayList<>();
        for (int i = 0; i < this.protocolNames.size(); i++) {
            ConfigEntry entry = new ConfigEntry();
            entry.title = this.protocolNames.get(i);
            entry.priority = this.protocolIds.get(i).intValue();
            this.protocolOptions.add(entry);
        }
        int totalChannels = this.session.ptzChannelCount + this.session.extraChannelCount;
        int contentHeight = this.panelHeight - this.titleBarHeight;
        this.mainLayout = addLayout(getContext(), this, this.panelWidth, contentHeight, 0, this.titleBarHeight);
        int sideWidth = (int) (this.panelWidth * 0.1);
        int gap = (Dimens.dimenLowN * AppConfig.screenWidth) / 640;
        int toggleHeight = (Dimens.dimenLowP * AppConfig.screenHeight) / 1136;
        int toggleWidth = (Dimens.dimenLowQ * AppConfig.screenHeight) / 1136;
        int dropWidth = (this.panelWidth - this.marginX * 2 - gap * 3 - sideWidth - toggleWidth) / 3;
        int columnWidth = ((int) (this.panelWidth * 0.25)) - this.margin;
        GridTableLayout grid = new GridTableLayout(getContext());
        grid.setLayoutParams(new AbsoluteLayout.LayoutParams(this.panelWidth, contentHeight, 0, 0));
        grid.setCellSize(columnWidth + this.margin, this.rowHeight4);
        grid.setSpacing((AppConfig.screenWidth * 10) / 640);
        this.mainLayout.addView(grid);
        ViewGroup topGroup = grid.getCornerView();
        ViewGroup contentGroup = grid.getColumnHeaderView();
        ViewGroup footerGroup = grid.getRowHeaderView();
        ViewGroup sideGroup = grid.getContentView();
        addTextView(getContext(), topGroup, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, 0, 0, 1).setGravity(17);
        addTextView(getContext(), topGroup, "", 0, 0, 0, columnWidth + this.margin, this.lineHeight, 0, this.rowHeight4 - this.lineHeight, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        addTextView(getContext(), contentGroup, getContext().getString(R.string.enable), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, 0, 0, 1).setGravity(17);
        addTextView(getContext(), contentGroup, getContext().getString(R.string.Configure_PTZ_SerialPort_Address), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, columnWidth * 1 + this.margin * 1, 0, 1).setGravity(17);
        addTextView(getContext(), contentGroup, getContext().getString(R.string.Configure_PTZ_SerialPort_BaudRate), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, 2 * columnWidth + this.margin * 2, 0, 1).setGravity(17);
        addTextView(getContext(), contentGroup, getContext().getString(R.string.Configure_PTZ_SerialPort_Protocol), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, 3 * columnWidth + this.margin * 3, 0, 1).setGravity(17);
        addTextView(getContext(), contentGroup, getContext().getString(R.string.Configure_PTZ_SerialPort_CruiseType), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, 4 * columnWidth + 4 * this.margin, 0, 1).setGravity(17);
        addTextView(getContext(), contentGroup, "", 0, 0, 0, columnWidth * 5 + this.margin * 5, this.lineHeight, 0, this.rowHeight4 - this.lineHeight, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        grid.setColumnCount(5);
        int fieldTop = (this.rowHeight4 - this.fieldHeight) / 2;
        this.channelToggles = new SwitchView[totalChannels];
        this.channelAddressInputs = new EditText[totalChannels];
        this.channelBaudDrops = new DropView[totalChannels];
        this.channelProtocolDrops = new DropView[totalChannels];
        this.alarmToggles = new SwitchView[totalChannels];
        InputFilter[] inputFilters = {new MaxBytesInputFilter(3)};
        int rowY = 0;
        // the extra last row holds the "all channels" controls
        for (int row = 0; row <= totalChannels; row++) {
            if (row == totalChannels) {
                int footerY = this.rowHeight4 * totalChannels;
                addTextView(getContext(), footerGroup, getContext().getString(R.string.Configure_Alarm_Trigger_ALL), -16777216, AppConfig.titleTextSize, 17, columnWidth, this.rowHeight4, 0, footerY, 1);
                addTextView(getContext(), footerGroup, "", 0, 0, 0, columnWidth + this.margin, this.lineHeight, 0, footerY + this.rowHeight4 - this.lineHeight, 1)
                        .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
                addTextView(getContext(), sideGroup, "", 0, 0, 0, grid.getColumnCount() * columnWidth + this.margin * grid.getColumnCount(), this.lineHeight, 0, footerY + this.rowHeight4 - this.lineHeight, 1)
                        .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
                rowY = footerY + this.rowHeight4;
                this.previewToggle = addSwitch(getContext(), footerGroup, "", false, 0, switchSize, switchSize, (columnWidth - switchSize) / 2, rowY + (this.rowHeight4 - switchSize) / 2, 1);
                this.previewToggle.setSwitchListener(this.toggleListener);
                addTextView(getContext(), footerGroup, "", 0, 0, 0, columnWidth, this.lineHeight, this.margin, rowY + this.rowHeight4 - this.lineHeight, 1)
                        .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
                int column = 0;
                int toggleOffset = (columnWidth - toggleWidth) / 2;
                this.presetToggle = addSwitch(getContext(), sideGroup, "", false, 1, toggleWidth, toggleHeight, column * columnWidth + column * this.margin + toggleOffset, rowY + (this.rowHeight4 - toggleHeight) / 2, 1);
                column++;
                this.presetToggle.setEnabled(false);
                int fieldY = rowY + fieldTop;
                this.alarmInput = addEditText(getContext(), sideGroup, "", columnWidth, this.fieldHeight, column * columnWidth + column * this.margin, fieldY, 1, 2);
                column++;
                this.alarmInput.setEnabled(false);
                this.alarmInput.setFilters(inputFilters);
                this.sequenceDrop = addDropView(getContext(), sideGroup, dropWidth, this.fieldHeight, dropWidth, false, column * columnWidth + column * this.margin, fieldY, 2, this.baudRateOptions.size());
                column++;
                this.sequenceDrop.setItemInterface(this.dropListener);
                this.sequenceDrop.setValues(this.baudRateOptions);
                this.sequenceDrop.selectById(this.channelSettings[0].third);
                this.protocolDrop = addDropView(getContext(), sideGroup, dropWidth, this.fieldHeight, dropWidth, false, column * columnWidth + column * this.margin, fieldY, 2, this.protocolOptions.size());
                column++;
                this.protocolDrop.setItemInterface(this.dropListener);
                this.protocolDrop.setValues(this.protocolOptions);
                this.protocolDrop.selectById(this.channelSettings[0].fourth);
                this.allAlarmToggle = addSwitch(getContext(), sideGroup, "", false, 1, toggleWidth, toggleHeight, column * columnWidth + column * this.margin + toggleOffset, rowY + (this.rowHeight4 - toggleHeight) / 2, 1);
                this.allAlarmToggle.setEnabled(false);
                addTextView(getContext(), sideGroup, "", 0, 0, 0, grid.getColumnCount() * columnWidth + this.margin * (grid.getColumnCount() - 1), this.lineHeight, 0, rowY + this.rowHeight4 - this.lineHeight, 1)
                        .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            } else {
                addTextView(getContext(), footerGroup, "" + (row + 1), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, 0, rowY, 1);
                addTextView(getContext(), footerGroup, "", 0, 0, 0, columnWidth, this.lineHeight, this.margin, rowY + this.rowHeight4 - this.lineHeight, 1)
                        .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
                int column = 0;
                int toggleOffset = (columnWidth - toggleWidth) / 2;
                this.channelToggles[row] = addSwitch(getContext(), sideGroup, "", false, 1, toggleWidth, toggleHeight, column * columnWidth + column * this.margin + toggleOffset, rowY + (this.rowHeight4 - toggleHeight) / 2, 1);
                column++;
                this.channelToggles[row].setChecked(this.channelSettings[row].first == 1);
                int fieldY = rowY + fieldTop;
                this.channelAddressInputs[row] = addEditText(getContext(), sideGroup, "", dropWidth, this.fieldHeight, column * columnWidth + column * this.margin, fieldY, 1, 2);
                column++;
                this.channelAddressInputs[row].setText("" + (this.channelSettings[row].second & 0xff));
                this.channelAddressInputs[row].setFilters(inputFilters);
                this.channelBaudDrops[row] = addDropView(getContext(), sideGroup, dropWidth, this.fieldHeight, dropWidth, true, column * columnWidth + column * this.margin, fieldY, 2, this.baudRateOptions.size());
                column++;
                this.channelBaudDrops[row].setValues(this.baudRateOptions);
                this.channelBaudDrops[row].selectById(this.channelSettings[row].third);
                this.channelBaudDrops[row].setItemInterface(this.dropListener);
                this.channelProtocolDrops[row] = addDropView(getContext(), sideGroup, dropWidth, this.fieldHeight, dropWidth, true, column * columnWidth + column * this.margin, fieldY, 2, 4);
                column++;
                this.channelProtocolDrops[row].setValues(this.protocolOptions);
                this.channelProtocolDrops[row].selectById(this.channelSettings[row].fourth);
                this.channelProtocolDrops[row].setItemInterface(this.dropListener);
                this.alarmToggles[row] = addSwitch(getContext(), sideGroup, "", false, 1, toggleWidth, toggleHeight, column * columnWidth + column * this.margin + toggleOffset, rowY + (this.rowHeight4 - toggleHeight) / 2, 1);
                column++;
                this.alarmToggles[row].setChecked(this.channelFlags[row].value == 1);
                addTextView(getContext(), sideGroup, "", 0, 0, 0, columnWidth * column + this.margin * (column - 1), this.lineHeight, 0, rowY + this.rowHeight4 - this.lineHeight, 1)
                        .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
                rowY += this.rowHeight4;
                if (row >= this.session.ptzChannelCount) {
                    this.channelToggles[row].setEnabled(false);
                    this.channelAddressInputs[row].setEnabled(false);
                    this.channelBaudDrops[row].setEnabledState(false);
                    this.channelProtocolDrops[row].setEnabledState(false);
                    this.alarmToggles[row].setEnabled(false);
                }
            }
        }
        hideLoading(this);
    }

    private void refreshValues() {
        for (int i = 0; i < this.session.channelCount; i++) {
            this.channelToggles[i].setChecked(this.channelSettings[i].first == 1);
            this.channelAddressInputs[i].setText("" + (this.channelSettings[i].second & 0xff));
            this.channelBaudDrops[i].selectById(this.channelSettings[i].third);
            this.channelProtocolDrops[i].selectById(this.channelSettings[i].fourth);
            this.alarmToggles[i].setChecked(this.channelFlags[i].value == 1);
        }
        if (this.previewToggle != null) {
            this.previewToggle.setChecked(false);
        }
        updateEnabled(false, this.menuType);
        hideLoading(this);
    }

    private void sendCruiseCommand(int cmdId) {
        if (this.session.getServerClient() != null) {
            this.session.getServerClient().sendPtzCommand(this.currentChannel, 16, cmdId, 4);
        }
    }

    private void updateEnabled(boolean isAllOn, int pageId) {
        switch (pageId) {
            case 1000:
                if (isAllOn) {
                    for (int i = 0; i < this.session.channelCount; i++) {
                        this.channelToggles[i].setEnabled(false);
                        this.channelAddressInputs[i].setEnabled(false);
                        this.channelBaudDrops[i].setEnabledState(false);
                        this.channelProtocolDrops[i].setEnabledState(false);
                        this.alarmToggles[i].setEnabled(false);
                    }
                    this.presetToggle.setEnabled(true);
                    this.sequenceDrop.setEnabledState(true);
                    this.protocolDrop.setEnabledState(true);
                    this.allAlarmToggle.setEnabled(true);
                    return;
                }
                for (int i2 = 0; i2 < this.session.channelCount; i2++) {
                    this.channelToggles[i2].setEnabled(true);
                    this.channelAddressInputs[i2].setEnabled(true);
                    this.channelBaudDrops[i2].setEnabledState(true);
                    this.channelProtocolDrops[i2].setEnabledState(true);
                    this.alarmToggles[i2].setEnabled(true);
                    if (i2 >= this.session.ptzChannelCount) {
                        this.channelToggles[i2].setEnabled(false);
                        this.channelAddressInputs[i2].setEnabled(false);
                        this.channelBaudDrops[i2].setEnabledState(false);
                        this.channelProtocolDrops[i2].setEnabledState(false);
                        this.alarmToggles[i2].setEnabled(false);
                    }
                }
                this.presetToggle.setEnabled(false);
                this.sequenceDrop.setEnabledState(false);
                this.protocolDrop.setEnabledState(false);
                this.allAlarmToggle.setEnabled(false);
                return;
            default:
                return;
        }
    }

    private void showTriggerPage() {
        if (this.menuList != null) {
            this.menuList.setVisibility(4);
        }
        if (this.mainLayout != null) {
            this.mainLayout.removeAllViews();
            removeView(this.mainLayout);
            this.mainLayout = null;
        }
        int paddingX = (AppConfig.screenWidth * 10) / 640;
        int paddingY = (AppConfig.screenHeight * 10) / 1136;
        int totalChannels = this.session.channelCount;
        int contentHeight = this.panelHeight - this.titleBarHeight;
        this.mainLayout = addLayout(getContext(), this, this.panelWidth, contentHeight, 0, this.titleBarHeight);
        int sideWidth = (int) (this.panelWidth * 0.1);
        int headerHeight = (AppConfig.screenHeight * 30) / 1136;
        int columnWidth = (this.panelWidth - sideWidth - this.marginX * 2) / 3;
        addTextView(getContext(), this.mainLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel), -16777216, AppConfig.textSize, 17, sideWidth, this.fieldHeight, this.marginX, this.rowHeight4 + 0 - this.fieldHeight, 1);
        int x = this.marginX + sideWidth;
        addTextView(getContext(), this.mainLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset), -16777216, AppConfig.textSize, 17, columnWidth, this.fieldHeight, x, this.rowHeight4 + 0 - this.fieldHeight, 1);
        x += columnWidth;
        addTextView(getContext(), this.mainLayout, getContext().getString(R.string.LiveView_Ptz_Cruise), -16777216, AppConfig.textSize, 17, columnWidth, this.fieldHeight, x, this.rowHeight4 + 0 - this.fieldHeight, 1);
        addTextView(getContext(), this.mainLayout, getContext().getString(R.string.Configure_PTZ_Advanced_UI_Track), -16777216, AppConfig.textSize, 17, columnWidth, this.fieldHeight, x + columnWidth, this.rowHeight4 + 0 - this.fieldHeight, 1);
        int top = this.rowHeight4 + 0;
        addTextView(getContext(), this.mainLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        int listHeight = contentHeight - top;
        ScrollView sv = addScrollView(getContext(), this.mainLayout, this.panelWidth, listHeight, 0, top, 1);
        AbsoluteLayout layout = addLayout(getContext(), sv, this.panelWidth, listHeight, 0, 0);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.motionSetButtons = new TextView[totalChannels];
        this.cruiseButtons = new TextView[totalChannels];
        this.trackButtons = new TextView[totalChannels];
        int rowY = 0;
        for (int i = 0; i < totalChannels; i++) {
            int left = this.marginX;
            addTextView(getContext(), layout, "" + (i + 1), -16777216, AppConfig.textSize, 17, sideWidth, this.rowHeight4, left, rowY, 1);
            left += sideWidth;
            this.motionSetButtons[i] = addTextView(getContext(), layout, getContext().getString(R.string.Configure_Alarm_Motion_Set), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, left, rowY, 1);
            this.motionSetButtons[i].setTag(Integer.valueOf(i + 1100));
            this.motionSetButtons[i].setOnClickListener(this.motionSetListener);
            this.motionSetButtons[i].setGravity(17);
            left += columnWidth;
            this.cruiseButtons[i] = addTextView(getContext(), layout, getContext().getString(R.string.Configure_Alarm_Motion_Set), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, left, rowY, 1);
            this.cruiseButtons[i].setTag(Integer.valueOf(i));
            this.cruiseButtons[i].setOnClickListener(this.cruiseEditListener);
            this.cruiseButtons[i].setGravity(17);
            this.trackButtons[i] = addTextView(getContext(), layout, getContext().getString(R.string.Configure_Alarm_Motion_Set), -16777216, AppConfig.textSize, 17, columnWidth, this.rowHeight4, left + columnWidth, rowY, 1);
            this.trackButtons[i].setTag(Integer.valueOf(i));
            this.trackButtons[i].setOnClickListener(this.trackRecordListener);
            this.trackButtons[i].setGravity(17);
            rowY += this.rowHeight4;
            addTextView(getContext(), layout, "", 0, 0, 0, this.innerWidth, this.lineHeight, this.marginX, rowY, 1)
                    .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            rowY += this.lineHeight;
        }
        addTextView(getContext(), layout, "", this.panelWidth, 200, 0, rowY, 1);
        hideLoading(this);
    }

    private ArrayList<Table> getCruisesForChannel(int index) {
        ArrayList<Table> filtered = new ArrayList<>();
        for (int i = 0; i < this.cruiseRecords.size(); i++) {
            Table r = this.cruiseRecords.get(i);
            if (r.rows == index) {
                filtered.add(r);
            }
        }
        return filtered;
    }

    private ArrayList<DeviceInfo2> getAlarmPresets(int index) {
        ArrayList<DeviceInfo2> filtered = new ArrayList<>();
        for (int i = 0; i < this.alarmPresets.size(); i++) {
            DeviceInfo2 p = this.alarmPresets.get(i);
            if (p.channel == index) {
                filtered.add(p);
            }
        }
        return filtered;
    }

    private Table buildCruiseRecord() {
        Table r = new Table();
        r.rows = this.currentChannel;
        r.label = this.cruiseNameInput.getText().toString();
        for (int i = 0; i < this.channelCount; i++) {
            if (this.presetDrops[i].getSelectedId() != -1) {
                DeviceInfo2 point = new DeviceInfo2();
                point.status = this.speedDrops[i].getSelectedId();
                point.flags = (short) this.timeDrops[i].getSelectedId();
                point.id = this.presetDrops[i].getSelectedId();
                r.entries.add(point);
            }
        }
        r.depth = r.entries.size();
        r.cols = this.isEditing ? this.currentChannel : buildPresetList(this.currentChannel).size();
        return r;
    }

    private ArrayList<ConfigEntry> buildPresetList(int index) {
        ArrayList<ConfigEntry> cruiseIds = new ArrayList<>();
        for (int i = 0; i < this.cruiseRecords.size(); i++) {
            Table r = this.cruiseRecords.get(i);
            if (r.rows == index) {
                ConfigEntry it = new ConfigEntry();
                it.title = r.label;
                it.priority = r.cols;
                cruiseIds.add(it);
            }
        }
        return cruiseIds;
    }

    private void showPresetEditor(int index) {
        showWithTitle(getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset));
        showLoading(getContext(), this, this.panelWidth, this.panelHeight, 0, 0);
        if (index < 0) {
            return;
        }
        if (this.mainLayout != null) {
            this.mainLayout.setVisibility(4);
        }
        if (this.detailLayout != null) {
            this.detailLayout.removeAllViews();
            removeView(this.detailLayout);
            this.detailLayout = null;
        }
        this.currentChannel = index;
        int gap = (AppConfig.screenWidth * 10) / 640;
        int paddingX = (AppConfig.screenWidth * 10) / 640;
        int rowGap = (AppConfig.screenHeight * 10) / 1136;
        int buttonWidth = (AppConfig.screenWidth * 110) / 640;
        int bottomHeight = (AppConfig.screenHeight * 50) / 1136;
        int contentHeight = this.panelHeight - this.titleBarHeight;
        this.detailLayout = addLayout(getContext(), this, this.panelWidth, contentHeight, 0, this.titleBarHeight);
        this.detailLayout.setBackgroundColor(-1);
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + (index + 1), -16777216, AppConfig.titleTextSize, 16, this.panelWidth - this.marginX, this.fieldHeight, this.marginX, this.rowHeight4 - this.fieldHeight + 0, 1);
        int top = this.rowHeight4;
        addTextView(getContext(), this.detailLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        int numberWidth = (int) (this.panelWidth * 0.1);
        int toggleHeight = (Dimens.dimenLowP * AppConfig.screenHeight) / 1136;
        int toggleWidth = (Dimens.dimenLowQ * AppConfig.screenHeight) / 1136;
        int freeWidth = this.panelWidth - numberWidth - this.marginX * 2 - gap * 2 - toggleWidth;
        int headerY = top + this.rowHeight4 - this.fieldHeight;
        int buttonColumnWidth = (int) (freeWidth * 0.3);
        int nameWidth = (int) (freeWidth * 0.7);
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_PTZ_Advanced_Preset_NO), -16777216, AppConfig.textSize, 17, numberWidth, this.fieldHeight, this.marginX, headerY, 1);
        int x = this.marginX + numberWidth;
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.enable), -16777216, AppConfig.textSize, 17, toggleWidth, this.fieldHeight, x, headerY, 1).setGravity(17);
        int toggleStep = toggleWidth + gap;
        x += toggleStep;
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_PTZ_Advanced_Preset_Name), -16777216, AppConfig.textSize, 17, nameWidth, this.fieldHeight, x, headerY, 1).setGravity(17);
        int nameStep = nameWidth + gap;
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset), -16777216, AppConfig.textSize, 17, buttonColumnWidth, this.fieldHeight, x + nameStep, headerY, 1).setGravity(17);
        top += this.rowHeight4;
        addTextView(getContext(), this.detailLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        int listHeight = contentHeight - bottomHeight - top;
        ScrollView sv = addScrollView(getContext(), this.detailLayout, this.panelWidth, listHeight, 0, top, 1);
        BaseLayout layout = addLayout(getContext(), sv, this.panelWidth, listHeight, 0, 0);
        ArrayList<DeviceInfo2> presets = getAlarmPresets(index);
        int count = presets.size();
        this.presetEnableToggles = new SwitchView[count];
        this.presetNameInputs = new EditText[count];
        this.presetMotionButtons = new TextView[count];
        InputFilter[] inputFilters = {new MaxBytesInputFilter(32)};
        int rowY = 0;
        for (int i = 0; i < count; i++) {
            int left = this.marginX;
            DeviceInfo2 preset = presets.get(i);
            addTextView(getContext(), layout, "" + (i + 1), -16777216, AppConfig.textSize, 17, numberWidth, this.rowHeight4, 0, rowY, 1);
            left += numberWidth;
            this.presetEnableToggles[i] = addSwitch(getContext(), layout, "", preset.port == 1, 1, toggleWidth, toggleHeight, left, rowY + (this.rowHeight4 - toggleHeight) / 2, 1);
            this.presetEnableToggles[i].setChecked(preset.port == 1);
            left += toggleStep;
            this.presetNameInputs[i] = addEditText(getContext(), layout, "", nameWidth, this.fieldHeight, left, rowY + (this.rowHeight4 - this.fieldHeight) / 2, 1, 1);
            this.presetNameInputs[i].setFilters(inputFilters);
            this.presetNameInputs[i].setText(preset.name);
            this.presetMotionButtons[i] = addTextView(getContext(), layout, getContext().getString(R.string.Configure_Alarm_Motion_Set), -16777216, AppConfig.textSize, 17, buttonColumnWidth, this.rowHeight4, left + nameStep, rowY, 1);
            this.presetMotionButtons[i].setOnClickListener(this.presetMotionListener);
            this.presetMotionButtons[i].setTag(Integer.valueOf(i));
            rowY += this.fieldHeight + rowGap;
            addTextView(getContext(), layout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, rowY, 1)
                    .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            rowY += this.lineHeight;
        }
        addTextView(getContext(), layout, "", this.panelWidth, this.rowHeight4, 0, rowY, 1);
        hideLoading(this);
        addButtonRow(this.detailLayout, 1400, 1401, this.menuClickListener);
    }

    private void savePresets() {
        ArrayList<DeviceInfo2> presets = getAlarmPresets(this.currentChannel);
        int count = presets.size();
        int total = this.alarmPresets.size();
        for (int i = 0; i < count; i++) {
            DeviceInfo2 x = presets.get(i);
            for (int j = 0; j < total; j++) {
                DeviceInfo2 p = this.alarmPresets.get(j);
                if (x == p) {
                    p.name = this.presetNameInputs[i].getText().toString();
                    p.port = this.presetEnableToggles[i].isChecked() ? 1 : 0;
                    this.alarmPresets.set(j, p);
                    break;
                }
            }
        }
        closeDetail();
    }

    private void closeDetail() {
        if (this.detailLayout != null) {
            this.detailLayout.removeAllViews();
            removeView(this.detailLayout);
            this.detailLayout = null;
        }
        showWithTitle(this.currentTitle);
        if (this.mainLayout != null) {
            this.mainLayout.setVisibility(0);
        }
        restartPlayer();
    }

    private void showCruiseEditor(int index) {
        this.selectedChannel = this.currentChannel;
        if (this.detailLayout != null) {
            this.detailLayout.setVisibility(4);
        }
        if (this.overlayLayout != null) {
            this.overlayLayout.removeAllViews();
            removeView(this.overlayLayout);
            this.overlayLayout = null;
        }
        ArrayList<ConfigEntry> channelOptions = new ArrayList<>();
        for (int i = 0; i < this.session.channelCount; i++) {
            ConfigEntry option = new ConfigEntry();
            option.title = getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + (i + 1);
            option.priority = i;
            channelOptions.add(option);
        }
        ArrayList<ConfigEntry> presetIds = buildPresetOptions(this.currentChannel);
        ConfigEntry none = new ConfigEntry();
        none.title = getContext().getString(R.string.Configure_Alarm_Trigger_FS_None);
        none.priority = -1;
        presetIds.add(none);
        int paddingX = (AppConfig.screenWidth * 10) / 640;
        int paddingY = (AppConfig.screenHeight * 10) / 1136;
        int buttonWidth = (AppConfig.screenWidth * 110) / 640;
        int bottomHeight = (AppConfig.screenHeight * 50) / 1136;
        int contentHeight = this.panelHeight - this.titleBarHeight;
        this.overlayLayout = addLayout(getContext(), this, this.panelWidth, contentHeight, 0, this.titleBarHeight);
        addTextView(getContext(), this.overlayLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset), -16777216, AppConfig.titleTextSize, 16, this.panelWidth - this.marginX, this.fieldHeight, this.marginX, this.rowHeight4 + 0 - this.fieldHeight, 1);
        int top = 0 + this.rowHeight4;
        addTextView(getContext(), this.overlayLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        int labelWidth = (int) ((this.panelWidth - this.marginX * 2) * 0.2);
        int dropWidth = (int) ((this.panelWidth - this.marginX * 2) * 0.3);
        addTextView(getContext(), this.overlayLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel), -16777216, AppConfig.textSize, 17, labelWidth, this.rowHeight4, this.marginX, top, 1);
        int x = this.marginX + labelWidth;
        this.channelDrop = addDropView(getContext(), this.overlayLayout, dropWidth, this.fieldHeight, dropWidth, true, x, top + (this.rowHeight4 - this.fieldHeight) / 2, 1, channelOptions.size());
        this.channelDrop.setValues(channelOptions);
        this.channelDrop.selectById(channelOptions.get(this.currentChannel).priority);
        this.channelDrop.setItemInterface(this.dropListener);
        x += dropWidth;
        addTextView(getContext(), this.overlayLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset), -16777216, AppConfig.textSize, 17, labelWidth, this.rowHeight4, x, top, 1);
        this.presetDrop = addDropView(getContext(), this.overlayLayout, dropWidth, this.fieldHeight, dropWidth, true, x + labelWidth, top + (this.rowHeight4 - this.fieldHeight) / 2, 1, presetIds.size());
        this.presetDrop.setValues(presetIds);
        this.presetDrop.selectById(presetIds.get(index).priority);
        this.presetDrop.setItemInterface(this.dropListener);
        top += this.rowHeight4;
        addTextView(getContext(), this.overlayLayout, "", 0, 0, 0, this.innerWidth, this.lineHeight, this.marginX, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        int previewWidth = this.panelWidth - this.marginX * 2;
        int previewHeight = previewWidth * 2 / 3;
        attachVideo(true, addLayout(getContext(), this.overlayLayout, previewWidth, previewHeight, this.marginX, (contentHeight + top - this.rowHeight4 - this.lineHeight - previewHeight) / 2));
        playDevice(this.currentChannel + 1);
        hideLoading(this);
        addButtonRow(this.overlayLayout, 1404, 1405, this.menuClickListener);
    }

    private void addButtonRow(ViewGroup group, int okTag, int cancelTag, View.OnClickListener listener) {
        int buttonY = this.panelHeight - this.titleBarHeight - this.rowHeight4;
        addTextView(getContext(), group, "", 0, 0, 0, AppConfig.screenWidth, this.lineHeight, 0, buttonY - this.lineHeight, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        TextView okButton = addTextView(getContext(), group, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_button_click), AppConfig.titleTextSize, 17, AppConfig.screenWidth / 2, this.rowHeight4, AppConfig.screenWidth / 2, buttonY, 1);
        okButton.setTag(Integer.valueOf(okTag));
        okButton.setOnClickListener(listener);
        okButton.setBackgroundResource(R.drawable.cfg_btn_click);
        TextView cancelButton = addTextView(getContext(), group, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_text), AppConfig.titleTextSize, 17, AppConfig.screenWidth / 2, this.rowHeight4, 0, buttonY, 1);
        cancelButton.setTag(Integer.valueOf(cancelTag));
        cancelButton.setOnClickListener(listener);
        cancelButton.setBackgroundResource(R.drawable.cfg_btn_click);
    }

    private void saveCruise() {
        int channel = this.channelDrop.getSelectedId();
        int preset = this.presetDrop.getSelectedId();
        if (this.session.getServerClient() != null) {
            this.session.getServerClient().sendPtzCommand(channel, 15, preset, 4);
        }
        closeOverlay();
    }

    private void closeOverlay() {
        stopPreview();
        if (this.overlayLayout != null) {
            this.overlayLayout.removeAllViews();
            removeView(this.overlayLayout);
            this.overlayLayout = null;
        }
        if (this.detailLayout != null) {
            this.detailLayout.setVisibility(0);
        }
    }

    private void attachVideo(boolean showControls, AbsoluteLayout layout) {
        int width = layout.getLayoutParams().width;
        int height = layout.getLayoutParams().height;
        this.player = new LiveVideoView(getContext(), null);
        this.player.setBackgroundColor(-16777216);
        this.player.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        this.player.layoutViews();
        layout.addView(this.player);
        this.player.setPlayVideoState(false);
        this.player.layoutViews();
        if (showControls) {
            LiveVideoView2 controlView = new LiveVideoView2(getContext(), new ClickCallback() {
                @Override
                public void onReset() {}

                @Override
                public void onItemClick(int direction) {}

                @Override
                public void onTouch(MotionEvent event) {}

                @Override
                public void onToggled(boolean first, boolean second) {}

                @Override
                public void onLongPress(int value) {}

                @Override
                public void onIndexChanged(int value) {}
            }, false, true);
            controlView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
            controlView.initViews();
            controlView.setBackgroundColor(0);
            layout.addView(controlView);
            controlView.setCurDeviceItem(getCurrentDevice());
            controlView.setControlEnabled(false);
        }
    }

    private void showCruiseList(int index) {
        if (index < 0) {
            return;
        }
        if (this.mainLayout != null) {
            this.mainLayout.setVisibility(4);
        }
        if (this.detailLayout != null) {
            this.detailLayout.removeAllViews();
            removeView(this.detailLayout);
            this.detailLayout = null;
        }
        showWithTitle(getContext().getString(R.string.LiveView_Ptz_Cruise));
        this.currentChannel = index;
        this.selectedChannel = index;
        if (this.cruiseList == null) {
            this.cruiseList = getCruisesForChannel(index);
        }
        int paddingX = (AppConfig.screenWidth * 10) / 640;
        int rowGap = (AppConfig.screenHeight * 10) / 1136;
        int buttonWidth = (AppConfig.screenWidth * 110) / 640;
        int bottomHeight = (AppConfig.screenHeight * 50) / 1136;
        int contentHeight = this.panelHeight - this.titleBarHeight;
        this.detailLayout = addLayout(getContext(), this, this.panelWidth, contentHeight, 0, this.titleBarHeight);
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.No_Use_Cruise_Settting), -16777216, AppConfig.titleTextSize, 16, this.panelWidth - this.marginX, this.fieldHeight, this.marginX, this.rowHeight4 + 0 - this.fieldHeight, 1).setTextSize(AppConfig.titleTextSize);
        int top = this.rowHeight4 + 0;
        addTextView(getContext(), this.detailLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        int listHeight = contentHeight - top;
        ScrollView sv = addScrollView(getContext(), this.detailLayout, this.panelWidth, listHeight, 0, top, 1);
        BaseLayout layout = addLayout(getContext(), sv, this.panelWidth, listHeight, 0, 0);
        TextView addButton = addTextView(getContext(), layout, getContext().getString(R.string.Configure_Account_UI_Add), getContext().getResources().getColor(R.color.common_button_click), AppConfig.textSize, 17, this.panelWidth / 3, this.fieldHeight, 0, this.rowHeight4 - this.fieldHeight + 0, 1);
        addButton.setTag(Integer.valueOf(1500));
        addButton.setOnClickListener(this.cruiseActionListener);
        TextView modifyButton = addTextView(getContext(), layout, getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_Table_Modify), getContext().getResources().getColor(R.color.common_button_click), AppConfig.textSize, 17, this.panelWidth / 3, this.fieldHeight, this.panelWidth / 3, this.rowHeight4 - this.fieldHeight, 1);
        modifyButton.setTag(Integer.valueOf(1501));
        modifyButton.setOnClickListener(this.cruiseActionListener);
        TextView deleteButton = addTextView(getContext(), layout, getContext().getString(R.string.Help_Man_Delete), getContext().getResources().getColor(R.color.common_button_click), AppConfig.textSize, 17, this.panelWidth / 3, this.fieldHeight, this.panelWidth * 2 / 3, this.rowHeight4 - this.fieldHeight, 1);
        deleteButton.setTag(Integer.valueOf(1502));
        deleteButton.setOnClickListener(this.cruiseActionListener);
        int listTop = this.rowHeight4 + 0;
        addTextView(getContext(), layout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, listTop, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        listTop += this.lineHeight;
        this.cruiseListView = addListView(getContext(), layout, this.panelWidth, listHeight - AppConfig.screenHeight * 50 / 1136 - rowGap, 0, listTop, 1);
        this.cruiseAdapter = new CruiseAdapter(getContext(), this.cruiseList, this);
        this.cruiseListView.setAdapter(this.cruiseAdapter);
        this.cruiseListView.setCacheColorHint(0);
        this.cruiseListView.setScrollingCacheEnabled(false);
        this.cruiseListView.setDivider(null);
        this.cruiseListView.setSelector(R.drawable.info_listview_shape);
        hideLoading(this);
        addButtonRow(this.detailLayout, 1402, 1403, this.menuClickListener);
    }

    private void selectRow(int index) {
        if (index == -1) {
            this.messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Select_Alert));
            return;
        }
        this.selectedRow = index;
    }

    private void showCruisePreview() {
        this.isPreviewing = true;
        showWithTitle(getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_Preview));
        if (this.detailLayout != null) {
            this.detailLayout.setVisibility(4);
        }
        if (this.overlayLayout != null) {
            this.overlayLayout.removeAllViews();
            removeView(this.overlayLayout);
            this.overlayLayout = null;
        }
        int paddingX = (AppConfig.screenWidth * 10) / 640;
        int paddingY = (AppConfig.screenHeight * 10) / 1136;
        int halfButtonWidth = AppConfig.screenWidth * 50 / 640 / 2;
        int halfButtonHeight = AppConfig.screenHeight * 50 / 1136 / 2;
        int contentHeight = this.panelHeight - this.titleBarHeight;
        this.overlayLayout = addLayout(getContext(), this, this.panelWidth, contentHeight, 0, this.titleBarHeight);
        int previewWidth = this.panelWidth - this.marginX * 2;
        int previewHeight = previewWidth * 2 / 3;
        attachVideo(false, addLayout(getContext(), this.overlayLayout, previewWidth, previewHeight, this.marginX, (contentHeight + 0 - previewHeight) / 2));
        playDevice(this.currentChannel + 1);
        previewCruise(this.editIndex);
    }

    private void closePreview() {
        restartPlayer();
        if (this.overlayLayout != null) {
            this.overlayLayout.removeAllViews();
            removeView(this.overlayLayout);
            this.overlayLayout = null;
        }
        if (this.detailLayout != null) {
            this.detailLayout.setVisibility(0);
            this.isPreviewing = false;
            if (this.isEditing) {
                showWithTitle(getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_Table_Modify));
            } else {
                showWithTitle(getContext().getString(R.string.Configure_Account_UI_Add));
            }
        }
    }

    private void stopPreview() {
        if (this.player != null) {
            if (this.session.getServerClient() != null) {
                this.session.getServerClient().requestStream(this.player.getPlayerIndex(), false, true, false);
            }
            this.player.resetPlayback();
            this.player = null;
            this.firstPlay = true;
        }
    }

    private void startAddCruise() {
        showWithTitle(getContext().getString(R.string.Configure_Account_UI_Add));
        showLoading(getContext(), this, this.panelWidth, this.panelHeight, 0, 0);
        showCruiseForm(false, 0);
    }

    private void startModifyCruise() {
        if (this.selectedRow == -1) {
            return;
        }
        if (this.cruiseList.size() <= 0) {
            return;
        }
        showWithTitle(getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_Table_Modify));
        showLoading(getContext(), this, this.panelWidth, this.panelHeight, 0, 0);
        showCruiseForm(true, this.selectedRow);
    }

    private void deleteCruise() {
        if (this.selectedRow == -1) {
            return;
        }
        if (this.cruiseList != null && this.cruiseList.size() != 0) {
            if (this.cruiseList.size() > this.selectedRow) {
                this.cruiseList.remove(this.selectedRow);
                this.selectedRow = 0;
                this.cruiseAdapter.notifyDataSetChanged();
            }
        }
    }

    private void confirmCruise() {
        if (this.cruiseNameInput.getText().toString().trim().equals("")) {
            this.messageDialog.showPrompt(getContext().getString(R.string.No_Use_Cruise_Name_No_Empty));
            return;
        }
        Table r = buildCruiseRecord();
        if (this.pendingAction == 1500) {
            this.cruiseList.add(r);
            refreshCruiseList();
        } else if (this.pendingAction == 1501) {
            this.cruiseList.set(this.selectedRow, r);
            refreshCruiseList();
        }
    }

    private void refreshCruiseList() {
        showLoading(getContext(), this, this.panelWidth, this.panelHeight, 0, 0);
        showCruiseList(this.currentChannel);
        this.pendingRefresh = false;
    }

    private void showCruiseForm(boolean isEdit, int index) {
        Table r;
        this.editIndex = index;
        if (isEdit) {
            if (this.cruiseList.size() > this.maxCruiseCount) {
                this.messageDialog.showPrompt(getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_MaxCount));
                hideLoading(this);
                return;
            }
        } else if (this.cruiseList.size() >= this.maxCruiseCount) {
            this.messageDialog.showPrompt(getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_MaxCount));
            hideLoading(this);
            return;
        }
        this.isEditing = isEdit;
        this.pendingRefresh = true;
        if (this.detailLayout != null) {
            this.detailLayout.removeAllViews();
            removeView(this.detailLayout);
            this.detailLayout = null;
        }
        if (isEdit) {
            r = this.cruiseList.get(index);
        } else {
            r = null;
        }
        ArrayList<ConfigEntry> presetOptions = buildPresetOptions(this.currentChannel);
        ConfigEntry none = new ConfigEntry();
        none.title = getContext().getString(R.string.Configure_Alarm_Trigger_FS_None);
        none.priority = -1;
        presetOptions.add(none);
        String[] delayTexts = {"5", "10", "15", "20", "30", "60"};
        ArrayList<ConfigEntry> delayOptions = new ArrayList<>();
        for (int i = 0; i < delayTexts.length; i++) {
            ConfigEntry it = new ConfigEntry();
            it.title = delayTexts[i];
            it.priority = Integer.parseInt(it.title);
            delayOptions.add(it);
        }
        String[] speedTexts = {"1", "2", "3", "4", "5", "6", "7", "8"};
        ArrayList<ConfigEntry> speedOptions = new ArrayList<>();
        for (int i2 = 0; i2 < speedTexts.length; i2++) {
            ConfigEntry it2 = new ConfigEntry();
            it2.title = speedTexts[i2];
            it2.priority = Integer.parseInt(it2.title);
            speedOptions.add(it2);
        }
        int gap = (Dimens.dimenLowN * AppConfig.screenWidth) / 640;
        int paddingX = (AppConfig.screenWidth * 10) / 640;
        int rowY = (AppConfig.screenHeight * 10) / 1136;
        int numberWidth = (int) (this.panelWidth * 0.1);
        int dropWidth = (this.panelWidth - this.marginX * 2 - numberWidth - gap * 2) / 3;
        int contentHeight = this.panelHeight - this.titleBarHeight;
        this.detailLayout = addLayout(getContext(), this, this.panelWidth, contentHeight, 0, this.titleBarHeight);
        this.detailLayout.setBackgroundColor(-1);
        addTextView(getContext(), this.detailLayout, getResources().getString(R.string.LiveView_Ptz_Cruise), -16777216, AppConfig.textSize, 16, this.panelWidth / 3 - this.marginX, this.rowHeight4, this.marginX, 0, 1);
        this.cruiseNameInput = addEditText(getContext(), this.detailLayout, "Cruise", this.panelWidth * 2 / 3 - this.marginX, this.fieldHeight, this.panelWidth / 3, (this.rowHeight4 - this.fieldHeight) / 2 + 0, 1, 1);
        int top = this.rowHeight4 + 0;
        addTextView(getContext(), this.detailLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        InputFilter[] inputFilters = {new MaxBytesInputFilter(32)};
        this.cruiseNameInput.setFilters(inputFilters);
        this.cruiseNameInput.setSingleLine();
        if (isEdit) {
            this.cruiseNameInput.setText(r.label);
        }
        int x = this.marginX;
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_PTZ_Advanced_Preset_NO), -16777216, AppConfig.textSize, 17, numberWidth, this.fieldHeight, x, top + (this.rowHeight4 - this.fieldHeight), 1).setGravity(17);
        x += numberWidth;
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset), -16777216, AppConfig.textSize, 17, dropWidth, this.fieldHeight, x, top + (this.rowHeight4 - this.fieldHeight), 1).setGravity(17);
        int step = dropWidth + gap;
        x += step;
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_Preset_Time), -16777216, AppConfig.textSize, 17, dropWidth, this.fieldHeight, x, top + (this.rowHeight4 - this.fieldHeight), 1).setGravity(17);
        addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_Preset_Speed), -16777216, AppConfig.textSize, 17, dropWidth, this.fieldHeight, x + step, top + (this.rowHeight4 - this.fieldHeight), 1).setGravity(17);
        top += this.rowHeight4;
        addTextView(getContext(), this.detailLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        int listHeight = contentHeight - top;
        ScrollView sv = addScrollView(getContext(), this.detailLayout, this.panelWidth, listHeight, 0, top, 1);
        BaseLayout content = addLayout(getContext(), sv, this.panelWidth, listHeight, 0, 0);
        this.presetDrops = new DropView[this.channelCount];
        this.timeDrops = new DropView[this.channelCount];
        this.speedDrops = new DropView[this.channelCount];
        for (int i = 0; i < this.channelCount; i++) {
            int left = this.marginX;
            addTextView(getContext(), content, "" + (i + 1), -16777216, AppConfig.textSize, 17, numberWidth, this.rowHeight4, left, rowY, 1);
            left += numberWidth;
            int dropY = rowY + (this.rowHeight4 - this.fieldHeight) / 2;
            this.presetDrops[i] = addDropView(getContext(), content, dropWidth, this.fieldHeight, dropWidth, true, left, dropY, 1, presetOptions.size());
            this.presetDrops[i].setValues(presetOptions);
            this.presetDrops[i].selectById(presetOptions.get(presetOptions.size() - 1).priority);
            this.presetDrops[i].setItemInterface(this.dropListener);
            this.presetDrops[i].setSelection(0);
            left += step;
            this.timeDrops[i] = addDropView(getContext(), content, dropWidth, this.fieldHeight, dropWidth, true, left, dropY, 2, delayOptions.size());
            this.timeDrops[i].setValues(delayOptions);
            this.timeDrops[i].selectById(delayOptions.get(delayOptions.size() - 1).priority);
            this.timeDrops[i].setItemInterface(this.dropListener);
            this.timeDrops[i].setSelection(0);
            this.speedDrops[i] = addDropView(getContext(), content, dropWidth, this.fieldHeight, dropWidth, true, left + step, dropY, 2, speedOptions.size());
            this.speedDrops[i].setValues(speedOptions);
            this.speedDrops[i].selectById(speedOptions.get(speedOptions.size() - 1).priority);
            this.speedDrops[i].setItemInterface(this.dropListener);
            this.speedDrops[i].setSelection(0);
            if (isEdit && i < r.entries.size()) {
                DeviceInfo2 point = r.entries.get(i);
                this.presetDrops[i].selectById(point.id);
                this.timeDrops[i].selectById(point.flags);
                this.speedDrops[i].selectById(point.status);
            }
            rowY += this.rowHeight4;
            addTextView(getContext(), content, "", 0, 0, 0, this.innerWidth, this.lineHeight, this.marginX, rowY, 1)
                    .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            rowY += this.lineHeight;
        }
        addTextView(getContext(), content, "", this.panelWidth, 200, 0, rowY, 1);
        hideLoading(this);
        int buttonY = this.panelHeight - this.titleBarHeight - this.rowHeight4;
        TextView cancelButton = addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_text), AppConfig.titleTextSize, 17, this.panelWidth / 3, this.rowHeight4, 0, buttonY, 1);
        cancelButton.setTag(Integer.valueOf(1505));
        cancelButton.setOnClickListener(this.cruiseActionListener);
        TextView previewButton = addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Configure_PTZ_Advanced_Cruise_Preview), getContext().getResources().getColor(R.color.common_text), AppConfig.titleTextSize, 17, this.panelWidth / 3, this.rowHeight4, this.panelWidth / 3, buttonY, 1);
        previewButton.setTag(Integer.valueOf(1503));
        previewButton.setOnClickListener(this.cruiseActionListener);
        TextView okButton = addTextView(getContext(), this.detailLayout, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_button_click), AppConfig.titleTextSize, 17, this.panelWidth / 3, this.rowHeight4, this.panelWidth * 2 / 3, buttonY, 1);
        okButton.setTag(Integer.valueOf(1504));
        okButton.setOnClickListener(this.cruiseActionListener);
        addTextView(getContext(), this.detailLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, rowY + this.rowHeight4, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
    }

    private ArrayList<ConfigEntry> buildPresetOptions(int channelId) {
        ArrayList<ConfigEntry> options = new ArrayList<>();
        for (int i = 0; i < this.alarmPresets.size(); i++) {
            DeviceInfo2 p = this.alarmPresets.get(i);
            if (p.channel == channelId) {
                ConfigEntry it = new ConfigEntry();
                it.title = p.name;
                it.priority = p.id;
                options.add(it);
            }
        }
        return options;
    }

    private void applyCruise() {
        int i = 0;
        while (i < this.cruiseRecords.size()) {
            if (this.cruiseRecords.get(i).rows == this.currentChannel) {
                this.cruiseRecords.remove(i);
                i = 0;
                continue;
            }
            i++;
        }
        for (int k = 0; k < this.cruiseList.size(); k++) {
            Table r = this.cruiseList.get(k);
            this.cruiseRecords.add(r);
        }
        closeCruiseEditor();
    }

    private void closeCruiseEditor() {
        if (this.detailLayout != null) {
            this.detailLayout.removeAllViews();
            removeView(this.detailLayout);
            this.detailLayout = null;
        }
        showWithTitle(this.currentTitle);
        if (this.mainLayout != null) {
            this.mainLayout.setVisibility(0);
        }
        this.cruiseList = null;
    }

    private void showTrackEditor(int index) {
        if (this.mainLayout != null) {
            this.mainLayout.setVisibility(4);
        }
        if (this.detailLayout != null) {
            this.detailLayout.setVisibility(4);
        }
        if (this.overlayLayout != null) {
            this.overlayLayout.removeAllViews();
            removeView(this.overlayLayout);
            this.overlayLayout = null;
        }
        showWithTitle(getContext().getString(R.string.Configure_PTZ_Advanced_UI_Track));
        this.currentChannel = index;
        this.selectedChannel = index;
        ArrayList<ConfigEntry> channels = new ArrayList<>();
        for (int i = 0; i < this.session.channelCount; i++) {
            ConfigEntry it = new ConfigEntry();
            it.title = getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + (i + 1);
            it.priority = i;
            channels.add(it);
        }
        int paddingX = (AppConfig.screenWidth * 10) / 640;
        int paddingY = (AppConfig.screenHeight * 10) / 1136;
        int buttonWidth = (AppConfig.screenWidth * 110) / 640;
        int bottomHeight = (AppConfig.screenHeight * 50) / 1136;
        int contentHeight = this.panelHeight - this.titleBarHeight;
        this.overlayLayout = addLayout(getContext(), this, this.panelWidth, contentHeight, 0, this.titleBarHeight);
        int top = this.lineHeight + 0;
        int halfWidth = (int) ((this.panelWidth - this.marginX * 2) * 0.5);
        addTextView(getContext(), this.overlayLayout, getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel), -16777216, AppConfig.textSize, 17, halfWidth, this.rowHeight4, this.marginX, top, 1).setGravity(16);
        this.trackDrop = addDropView(getContext(), this.overlayLayout, halfWidth, this.fieldHeight, halfWidth, true, this.panelWidth / 2, top + (this.rowHeight4 - this.fieldHeight) / 2, 2, channels.size());
        this.trackDrop.setValues(channels);
        this.trackDrop.selectById(channels.get(this.currentChannel).priority);
        this.trackDrop.setItemInterface(this.dropListener);
        top += this.rowHeight4;
        addTextView(getContext(), this.overlayLayout, "", 0, 0, 0, this.innerWidth, this.lineHeight, this.marginX, top, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        top += this.lineHeight;
        int previewWidth = this.panelWidth - this.marginX * 2;
        int previewHeight = previewWidth * 2 / 3;
        AbsoluteLayout previewLayout = addLayout(getContext(), this.overlayLayout, previewWidth, previewHeight, this.marginX, (contentHeight + top - this.rowHeight4 - this.lineHeight - previewHeight) / 2);
        previewLayout.setBackgroundColor(-65536);
        attachVideo(true, previewLayout);
        playDevice(index + 1);
        hideLoading(this);
        int buttonY = this.panelHeight - this.titleBarHeight - this.rowHeight4;
        addTextView(getContext(), this.overlayLayout, "", 0, 0, 0, this.panelWidth, this.lineHeight, 0, buttonY - this.lineHeight, 1)
                .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        this.recordButton = addTextView(getContext(), this.overlayLayout, getContext().getString(R.string.Configure_PTZ_Advanced_Track_StartRecord), getContext().getResources().getColor(R.color.common_button_click), AppConfig.titleTextSize, 17, this.panelWidth / 2, this.rowHeight4, this.panelWidth / 2, buttonY, 1);
        this.recordButton.setTag(Integer.valueOf(1406));
        this.recordButton.setBackgroundResource(R.drawable.cfg_btn_click);
        this.recordButton.setOnClickListener(this.menuClickListener);
        TextView act = addTextView(getContext(), this.overlayLayout, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_text), AppConfig.titleTextSize, 17, this.panelWidth / 2, this.rowHeight4, 0, buttonY, 1);
        act.setTag(Integer.valueOf(1407));
        act.setOnClickListener(this.menuClickListener);
        act.setBackgroundResource(R.drawable.cfg_btn_click);
    }

    private void toggleRecord() {
        this.isRecording = !this.isRecording;
        this.recordButton.setText(this.isRecording ? getContext().getString(R.string.Configure_PTZ_Advanced_Track_StopRecord) : getContext().getString(R.string.Configure_PTZ_Advanced_Track_StartRecord));
        this.trackDrop.setEnabledState(!this.isRecording);
        if (this.session.getServerClient() != null) {
            this.session.getServerClient().sendPtzCommand(this.currentChannel, this.isRecording ? 27 : 28, 0, 4);
        }
    }

    private void stopTrack() {
        if (this.session.getServerClient() != null && this.isRecording) {
            this.session.getServerClient().sendPtzCommand(this.currentChannel, 28, 0, 4);
            this.isRecording = false;
        }
        stopPreview();
        if (this.overlayLayout != null) {
            this.overlayLayout.removeAllViews();
            removeView(this.overlayLayout);
            this.overlayLayout = null;
        }
        if (this.mainLayout != null) {
            this.mainLayout.setVisibility(0);
        }
        showWithTitle(this.currentTitle);
    }

    @Override
    public void onCloseCallback() {
        hideLoading(this);
        showLoading(getContext(), this, this.panelWidth, this.panelHeight, 0, 0);
        switch (this.menuType) {
            case 1000:
                sendSerialConfig();
                return;
            case 1001:
                sendCruiseConfig();
                return;
            default:
                return;
        }
    }

    private void sendSerialConfig() {
        int totalChannels = this.session.channelCount;
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = 1;
        header.version = 3;
        int leadLen = PacketHeader3.getSize() + 0;
        AccountListRecord config = new AccountListRecord();
        config.id = 515;
        short channelTotal = config.count = (short) totalChannels;
        config.itemSize = (short) ByteQuad.getSize();
        config.length = config.count * config.itemSize;
        int leadLen2 = leadLen + (AccountListRecord.getSize() + config.length);
        byte[] wire = new byte[leadLen2];
        int writeOffset = RecordCodec.writeAccountListRecord(config, wire, RecordCodec.writePacketHeader3(header, wire, 0));
        boolean useGroup = this.previewToggle.isChecked();
        for (int i = 0; i < totalChannels; i++) {
            ByteQuad config2 = new ByteQuad();
            if (this.channelAddressInputs[i].getText().length() <= 0) {
                this.messageDialog.showPrompt(getContext().getString(R.string.Configure_PTZ_SerialPort_Address_Nil));
                hideLoading(this);
                return;
            }
            int address = Integer.parseInt(this.channelAddressInputs[i].getText().toString());
            if (address > 255) {
                this.channelAddressInputs[i].setText(new StringBuilder().append("").append(255).toString());
                address = 255;
            }
            if (address <= 0) {
                this.channelAddressInputs[i].setText(new StringBuilder().append("").append(1).toString());
                address = 1;
            }
            if (i < this.session.ptzChannelCount) {
                config2.first = (byte) ((useGroup ? this.presetToggle.isChecked() : this.channelToggles[i].isChecked()) ? 1 : 0);
                config2.second = (byte) address;
                config2.third = (byte) (useGroup ? this.sequenceDrop : this.channelBaudDrops[i]).getSelectedId();
                config2.fourth = (byte) (useGroup ? this.protocolDrop : this.channelProtocolDrops[i]).getSelectedId();
            } else {
                config2.first = (byte) (this.channelToggles[i].isChecked() ? 1 : 0);
                config2.second = (byte) address;
                config2.third = (byte) this.channelBaudDrops[i].getSelectedId();
                config2.fourth = (byte) this.channelProtocolDrops[i].getSelectedId();
            }
            writeOffset = RecordCodec.writeByteQuad(config2, wire, writeOffset);
        }
        if (this.session != null) {
            this.session.sendRawBytes(wire, leadLen2);
        }
        AccountListRecord nameCfg = new AccountListRecord();
        nameCfg.id = 533;
        nameCfg.count = channelTotal;
        nameCfg.itemSize = 4;
        nameCfg.length = nameCfg.count * nameCfg.itemSize;
        int leadLen3 = leadLen2 + (AccountListRecord.getSize() + nameCfg.length);
        byte[] names = new byte[leadLen3];
        int nameOffset = RecordCodec.writeAccountListRecord(nameCfg, names, RecordCodec.writePacketHeader3(header, names, 0));
        for (int i2 = 0; i2 < totalChannels; i2++) {
            if (i2 < this.session.ptzChannelCount) {
                Counter counter = new Counter();
                counter.value = (useGroup ? this.allAlarmToggle.isChecked() : this.alarmToggles[i2].isChecked()) ? 1 : 0;
                nameOffset = RecordCodec.writeCounter(counter, names, nameOffset);
            } else {
                Counter counter2 = new Counter();
                counter2.value = this.alarmToggles[i2].isChecked() ? 1 : 0;
                nameOffset = RecordCodec.writeCounter(counter2, names, nameOffset);
            }
        }
        if (this.session != null) {
            this.session.sendRawBytes(names, leadLen3);
        }
        this.allAlarmToggle.isChecked();
    }

    private void sendCruiseConfig() {
        int blockCount = this.session.channelCount;
        int totalPages = blockCount + 0;
        for (int i = 0; i < blockCount; i++) {
            totalPages++;
        }
        PacketHeader3 header = new PacketHeader3();
        header.size = PacketHeader3.getSize();
        header.count = totalPages;
        header.version = 3;
        int leadLen = PacketHeader3.getSize() + totalPages * AccountListRecord.getSize();
        for (int i = 0; i < blockCount; i++) {
            ArrayList<DeviceInfo2> presets = getAlarmPresets(i);
            if (presets != null) {
                leadLen += presets.size() * Thumbnail.getSize();
            }
            ArrayList<Table> cruises = getCruisesForChannel(i);
            if (cruises != null) {
                leadLen += cruises.size() * AreaPoint.getSize();
                for (int j = 0; j < cruises.size(); j++) {
                    Table r = cruises.get(j);
                    if (r != null) {
                        leadLen += r.entries.size() * StatusBytes.getSize();
                    }
                }
            }
        }
        byte[] wire = new byte[leadLen];
        int writeOffset = RecordCodec.writePacketHeader3(header, wire, 0);
        // record headers: one per channel for presets, then one per channel for cruises
        for (int i2 = 0; i2 < blockCount; i2++) {
            ArrayList<DeviceInfo2> presets2 = getAlarmPresets(i2);
            if (presets2 != null) {
                AccountListRecord record = new AccountListRecord();
                record.id = (short) (63488 + i2);
                record.count = (short) presets2.size();
                record.itemSize = (short) Thumbnail.getSize();
                record.length = record.count * record.itemSize;
                writeOffset = RecordCodec.writeAccountListRecord(record, wire, writeOffset);
            }
        }
        for (int i3 = 0; i3 < blockCount; i3++) {
            ArrayList<Table> cruises2 = getCruisesForChannel(i3);
            if (cruises2 != null) {
                AccountListRecord record2 = new AccountListRecord();
                record2.id = (short) (63552 + i3);
                record2.count = (short) cruises2.size();
                record2.length = 0;
                for (int j2 = 0; j2 < cruises2.size(); j2++) {
                    record2.length += AreaPoint.getSize();
                    Table r2 = cruises2.get(j2);
                    if (r2 != null) {
                        record2.length += r2.entries.size() * StatusBytes.getSize();
                    }
                }
                writeOffset = RecordCodec.writeAccountListRecord(record2, wire, writeOffset);
            }
        }
        for (int i4 = 0; i4 < blockCount; i4++) {
            ArrayList<DeviceInfo2> presets3 = getAlarmPresets(i4);
            if (presets3 != null) {
                for (int j3 = 0; j3 < presets3.size(); j3++) {
                    DeviceInfo2 p = presets3.get(j3);
                    if (p != null) {
                        Thumbnail thumb = new Thumbnail();
                        thumb.height = (short) p.port;
                        thumb.width = (short) p.id;
                        byte[] nameBytes = p.name.getBytes();
                        if (nameBytes != null) {
                            ByteUtil.copy(nameBytes, thumb.data, 0);
                        }
                        writeOffset = RecordCodec.writeThumbnail(thumb, wire, writeOffset);
                    }
                }
            }
        }
        for (int i5 = 0; i5 < blockCount; i5++) {
            ArrayList<Table> cruises3 = getCruisesForChannel(i5);
            if (cruises3 != null) {
                // the points follow all cruise heads of this channel
                int pointOffset = cruises3.size() * AreaPoint.getSize();
                for (int j4 = 0; j4 < cruises3.size(); j4++) {
                    AreaPoint head = new AreaPoint();
                    head.pointOffset = pointOffset;
                    Table r3 = cruises3.get(j4);
                    if (r3 != null) {
                        head.index = j4;
                        byte[] nameBytes2 = r3.label.getBytes();
                        if (nameBytes2 != null) {
                            ByteUtil.copy(nameBytes2, head.name, 0);
                        }
                        head.pointCount = r3.entries.size();
                        pointOffset += head.pointCount * StatusBytes.getSize();
                    }
                    writeOffset = RecordCodec.writeAreaPoint(head, wire, writeOffset);
                }
                for (int j5 = 0; j5 < cruises3.size(); j5++) {
                    Table r4 = cruises3.get(j5);
                    if (r4 != null) {
                        for (int k = 0; k < r4.entries.size(); k++) {
                            DeviceInfo2 point = r4.entries.get(k);
                            if (point != null) {
                                StatusBytes bytes = new StatusBytes();
                                bytes.state = (byte) point.status;
                                bytes.interval = point.flags;
                                bytes.type = (byte) point.id;
                                writeOffset = RecordCodec.writeStatusBytes(bytes, wire, writeOffset);
                            }
                        }
                    }
                }
            }
        }
        if (this.session != null) {
            this.session.sendRawBytes(wire, leadLen);
        }
    }

    @Override
    public void onDataReceived(int cmd, byte[] buffer, int length) {
        if (buffer != null && length > 0 && length <= buffer.length) {
            if (length < PacketHeader3.getSize()) {
                return;
            }
            PacketHeader3 header = RecordCodec.readPacketHeader3(buffer, 0);
            if (header.count <= 0) {
                return;
            }
            int index = PacketHeader3.getSize() + 0;
            if ((long) index + (long) header.count * AccountListRecord.getSize() > length) {
                return;
            }
            byte[] payload = new byte[length - index - header.count * AccountListRecord.getSize()];
            ByteUtil.copy(buffer, payload, header.count * AccountListRecord.getSize() + index);
            int remaining = payload.length;
            for (int i = 0; i < header.count; i++) {
                AccountListRecord entry = RecordCodec.readAccountListRecord(buffer, index);
                if (entry.length < 0 || entry.length > remaining) {
                    return;
                }
                remaining -= entry.length;
                dispatchPacket(entry.id, payload, entry.length, entry.count);
                // drop the consumed block from the front of the payload
                ByteUtil.copy(payload, payload, entry.length);
                index += AccountListRecord.getSize();
            }
        }
    }

    private void dispatchPacket(short type, byte[] payload, int size, int count) {
        if (type > -1024 && type < -965) {
            if (type == -982) {
                int count2 = size / ConfigBlock.getSize();
                this.protocolNames = new ArrayList<>();
                this.protocolIds = new ArrayList<>();
                this.protocolExtras = new ArrayList<>();
                for (int i = 0; i < count2; i++) {
                    ConfigBlock item = RecordCodec.readConfigBlock(payload, ConfigBlock.getSize() * i);
                    try {
                        String name = new String(item.payload, "UTF-8").trim();
                        int endIndex = name.indexOf("\u0000");
                        if (endIndex != -1) {
                            name = name.substring(0, endIndex);
                        }
                        this.protocolNames.add(name);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    this.protocolIds.add(Integer.valueOf(item.offset));
                    this.protocolExtras.add(Integer.valueOf(item.length));
                }
                requestConfig(false);
            }
        } else if (type >= -2048 && type < (short) (this.session.channelCount + 63488)) {
            int count3 = size / Thumbnail.getSize();
            for (int i2 = 0; i2 < count3; i2++) {
                DeviceInfo2 entry = new DeviceInfo2();
                Thumbnail model = RecordCodec.readThumbnail(payload, Thumbnail.getSize() * i2);
                entry.channel = type + 2048;
                entry.port = model.height;
                entry.id = model.width;
                try {
                    entry.name = new String(model.data, "UTF-8").trim();
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                this.alarmPresets.add(entry);
            }
        } else if (type >= -1984 && type < (short) (this.session.channelCount + 63552)) {
            int cruiseCount = Math.min(count, size / AreaPoint.getSize());
            for (int i3 = 0; i3 < cruiseCount; i3++) {
                AreaPoint body = RecordCodec.readAreaPoint(payload, AreaPoint.getSize() * i3);
                if (body.pointCount < 0 || body.pointOffset < 0
                        || (long) body.pointOffset + (long) StatusBytes.getSize() * body.pointCount > size) {
                    continue;
                }
                Table record = new Table();
                record.rows = type + 1984;
                record.cols = body.index;
                record.depth = body.pointCount;
                try {
                    record.label = new String(body.name, "UTF-8").trim();
                } catch (UnsupportedEncodingException e3) {
                    e3.printStackTrace();
                }
                for (int j = 0; j < body.pointCount; j++) {
                    DeviceInfo2 point = new DeviceInfo2();
                    StatusBytes status = RecordCodec.readStatusBytes(payload, body.pointOffset + StatusBytes.getSize() * j);
                    point.status = status.state;
                    point.flags = status.interval;
                    point.id = status.type;
                    record.entries.add(point);
                }
                this.cruiseRecords.add(record);
            }
            if (type == (short) (this.session.channelCount + 63552 - 1)) {
                this.messageHandler6.sendEmptyMessage(1001);
            }
        }
        if (type != -985) {
            if (type != -983) {
                if (type != 515) {
                    if (type == 533) {
                        int count4 = size / 4;
                        this.channelFlags = new Counter[count4];
                        for (int i4 = 0; i4 < count4; i4++) {
                            this.channelFlags[i4] = RecordCodec.readCounter(payload, i4 * 4);
                        }
                        this.messageHandler6.sendEmptyMessage(1000);
                    }
                } else {
                    int count5 = size / ByteQuad.getSize();
                    this.channelSettings = new ByteQuad[count5];
                    for (int i5 = 0; i5 < count5; i5++) {
                        this.channelSettings[i5] = RecordCodec.readByteQuad(payload, ByteQuad.getSize() * i5);
                    }
                }
            } else if (size >= 4) {
                this.maxCruiseCount = ByteUtil.readInt(payload, 0);
            }
        } else if (size >= 4) {
            this.channelCount = ByteUtil.readInt(payload, 0);
        }
    }

    @Override
    public void restartPlayer() {
        if (this.session.getServerClient() != null) {
            this.session.getServerClient().sendPtzCommand(this.currentChannel, 23, this.editIndex, 4);
        }
        if (this.player != null) {
            switchPlayIndex(this.player.getPlayerIndex(), true);
            this.player.releaseDecoder();
            this.player = null;
        }
    }

    public void previewCruise(int index) {
        this.currentCruise = buildCruiseRecord();
        int channelIndex = this.currentChannel;
        int pointCount = this.currentCruise.depth;
        int pointSize = StatusBytes.getSize() * pointCount;
        int writeOffset = 12;
        int length = pointSize + 12;
        byte[] wire = new byte[length];
        ByteUtil.writeInt(channelIndex, wire, 0);
        ByteUtil.writeInt(index, wire, 4);
        ByteUtil.writeInt(pointCount, wire, 8);
        for (int i = 0; i < pointCount; i++) {
            DeviceInfo2 point = this.currentCruise.entries.get(i);
            if (point != null) {
                StatusBytes bytes = new StatusBytes();
                bytes.state = (byte) point.status;
                bytes.interval = point.flags;
                bytes.type = (byte) point.id;
                writeOffset = RecordCodec.writeStatusBytes(bytes, wire, writeOffset);
            }
        }
        if (this.session != null) {
            this.session.getServerClient().sendCruisePreviewData(wire, length);
        }
    }

    @Override
    public void onPlayStateChanged(boolean start) {
        if (start) {
            if (this.session != null) {
                this.session.getServerClient().sendPtzCommand(this.currentChannel, 22, this.currentCruise.cols, 4);
            }
        } else {
            this.messageDialog.showPrompt(getResources().getString(R.string.Configure_PTZ_Advanced_Cruise_Preview_Failed));
        }
    }

    @Override
    public void onPause() {
        hideLoading(this);
    }

    @Override
    public void handleReturn() {
        if (this.isPreviewing) {
            closePreview();
        } else if (this.overlayLayout != null) {
            if (this.detailLayout != null) {
                closeOverlay();
            } else {
                stopTrack();
            }
        } else if (this.pendingRefresh) {
            refreshCruiseList();
        } else if (this.detailLayout != null) {
            closeDetail();
        } else if (this.mainLayout != null) {
            showDefaultTitle();
            if (this.menuList != null) {
                this.menuList.setVisibility(0);
            }
            this.mainLayout.removeAllViews();
            removeView(this.mainLayout);
            this.mainLayout = null;
        } else {
            super.handleReturn();
        }
    }

    class CruiseAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<Table> cruises = null;
        private View selectedView = null;
        private PtzSettingView owner = null;

        public CruiseAdapter(Context ctx, ArrayList<Table> cruises, PtzSettingView owner) {
            this.context = ctx;
            this.cruises = cruises;
            this.owner = owner;
        }

        @Override
        public int getCount() {
            return this.cruises.size();
        }

        @Override
        public Object getItem(int position) {
            return this.cruises.get(position);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup group) {
            View view;
            if (convertView == null) {
                int width = group.getLayoutParams().width;
                AbsoluteLayout layout = new AbsoluteLayout(this.context);
                view = layout;
                layout.setBackgroundColor(0);
                int rowHeight = (Dimens.dimenLowR * AppConfig.screenHeight) / 1136;
                ItemHolder holder = new ItemHolder();
                holder.nameView = PtzSettingView.this.addTextView(this.context, layout, "", width, rowHeight, PtzSettingView.this.marginX, 0, 1);
                holder.nameView.setGravity(16);
                holder.nameView.setTextSize(AppConfig.textSize);
                holder.nameView.setTextColor(-16777216);
                holder.valueView = PtzSettingView.this.addTextView(PtzSettingView.this.getContext(), layout, "", 0, 0, 0, PtzSettingView.this.innerWidth, PtzSettingView.this.lineHeight, PtzSettingView.this.marginX, rowHeight, 1);
                holder.valueView.setBackgroundColor(PtzSettingView.this.getContext().getResources().getColor(R.color.common_line));
                view.setTag(holder);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CruiseAdapter.this.select(v);
                        if (CruiseAdapter.this.selectedView != null) {
                            CruiseAdapter.this.owner.selectRow(CruiseAdapter.this.selectedView.getId());
                        } else {
                            CruiseAdapter.this.owner.selectRow(-1);
                        }
                    }
                });
            } else {
                view = convertView;
            }
            if (PtzSettingView.this.selectedRow == index) {
                select(view);
            }
            view.setId(index);
            Table r = this.cruises.get(index);
            ((ItemHolder) view.getTag()).nameView.setText(r.label);
            return view;
        }

        void select(View v) {
            if (this.selectedView == v) {
                return;
            }
            if (this.selectedView != null) {
                this.selectedView.setBackgroundColor(0);
                this.selectedView.setBackgroundResource(R.drawable.select_no_bg);
            }
            this.selectedView = v;
            if (this.selectedView != null) {
                this.selectedView.setBackgroundColor(PtzSettingView.this.getContext().getResources().getColor(R.color.bg_gray));
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ItemHolder {
            TextView nameView;
            TextView valueView;
        }
    }
}
