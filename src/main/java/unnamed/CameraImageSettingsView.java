/*
 * Builds and drives a panel for editing one camera channel's picture settings. Five category
 * buttons pick a tab, the MenuPanel lists that tab's items, and selectMenu rebuilds contentPanel
 * with the slider, switch, radio group or drop list for the chosen item. When deviceMode is 10,
 * values come from parsed XML in imageParams and each edit goes back as XML through
 * sendImageParams. Otherwise brightness, contrast, saturation and hue travel as one packed int
 * through setChannelColor and return through onChannelColorChanged. Device replies become handler
 * messages before any view changes, and layoutPanels must run before setDevice because setDevice
 * uses views it creates.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.skin.DropView;
import com.beldevo.skin.UITextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

/**
 * Shared state ties the methods together. currentMenu names the item whose view is on screen,
 * picks the XML section sendImageParams writes, and is the view that applyOrientation and message
 * 5 rebuild. deviceMode is copied from the device in setDevice and chooses between the XML path
 * and the packed-color path; for type 7 it also routes lens, focus and IR actions to the callback.
 * The five ControlPanel buttons carry ids 1 to 5, which selectTab handles, while menu items carry
 * ids 259 to 279, which selectMenu handles.
 */
public class CameraImageSettingsView extends BaseLayout implements ClickCallback, MenuPanel.Callback {

    /**
     * In decimal these are 8199, 8200 and 8201. They are the ids given to the wide dynamic,
     * sharpen and denoise switch views, and the cases switchListener tests.
     */
    public final int WDR_SWITCH = 0x2007;
    public final int SHARPEN_SWITCH = 0x2008;
    public final int DENOISE_SWITCH = 0x2009;
    /**
     * Created in the constructor. Device replies reach the views only by posting messages to it,
     * with what values 1 to 5 handled in dispatchMessage.
     */
    private Handler handler = null;
    /**
     * The values 1 to 5 equal the ids that createPanelViews sets on the color, balance, camera,
     * image and az buttons, and the cases in selectTab.
     */
    public final int menuColor = 1;
    public final int menuBalance = 2;
    public final int menuCamera = 3;
    public final int menuImage = 4;
    public final int menuAz = 5;
    private Context context;
    private BaseLayout rootPanel;
    private BaseLayout imagePanel;
    private BaseLayout contentPanel;
    private BaseLayout titleBar;
    private ControlPanel colorButton;
    private ControlPanel balanceButton;
    private ControlPanel cameraButton;
    private ControlPanel imageButton;
    private ControlPanel azButton;
    private LiveVideoView2 loadingView;
    private TextView titleLabel;
    private TextView titleView;
    private MenuPanel menuList;
    private int panelHeight;
    private int panelWidth;
    private int titleHeight;
    private int topPanelHeight;
    private int bottomPanelHeight;
    private int rootWidth;
    private int loadingWidth;
    private int menuHeight;
    private int bottomBarHeight;
    private int rowSize;
    private int smallRowSize;
    private int itemWidth;
    private int thumbWidth;
    private int sliderWidth;
    private int sliderHeight;
    private int iconSize;
    private int iconPad;
    private int sideMargin;
    private int menuSpacing;
    private int menuStep;
    private int thumbOffsetX;
    private int thumbOffsetY;
    private TextView leftDivider;
    private TextView rightDivider;
    private int contentHeight;
    private int thumbAreaWidth;
    private int baseRowSize;
    private int tallRowSize;
    private int innerWidth;
    private int thumbSize;
    private int buttonWidth;
    private int buttonHeight;
    private boolean portrait;
    private final int valueOne = 1;
    private final int valueTwo = 2;
    private final int valueThree = 3;
    private final int valueFour = 4;
    private final int valueFive = 5;
    /**
     * These hold, in hex, the item ids the code writes as decimal literals. 0x103 to 0x10E are 259
     * to 270, 0x110 and 0x111 are 272 and 273, and 0x112 to 0x117 are 274 to 279. The same numbers
     * serve as MenuPanel item ids, selectMenu cases and values of currentMenu; no item uses 271.
     */
    private final int modeBrightness = 0x103;
    private final int modeContrast = 0x104;
    private final int modeSaturation = 0x105;
    private final int modeHue = 0x106;
    private final int modeWhiteBalance = 0x107;
    private final int modeRedGain = 0x108;
    private final int modeBlueGain = 0x109;
    private final int modeWideDynamic = 0x10A;
    private final int modeSharpen = 0x10B;
    private final int modeDenoise = 0x10C;
    private final int modeShift = 0x10D;
    private final int modeBlc = 0x10E;
    private final int modeZoom = 0x112;
    private final int modeMirror = 0x110;
    private final int modeFlip = 0x111;
    private final int modeIrChange = 0x113;
    private final int modeFocusType = 0x114;
    private final int modeManualFocus = 0x115;
    private final int modeFocus = 0x116;
    private final int modeReset = 0x117;
    /**
     * 256 and 257 are the ids of the Save and Default text buttons in titleBar, which
     * clickListener matches.
     */
    private final int buttonSave = 256;
    private final int buttonDefault = 257;
    /**
     * Replaced as a whole each time a 4160 reply arrives. A field left at -1 disables the matching
     * menu item or tab, and onDialogConfirm leaves out sections whose value is -1 or null.
     */
    private ImageParams imageParams = new ImageParams();
    /**
     * Copied from imageParams field by field after each successful 4160 parse.
     */
    private CameraImageSettingsView.ParamSnapshot paramSnapshot = new CameraImageSettingsView.ParamSnapshot();
    /**
     * Four value-and-maximum pairs unpacked from the packed ints of messages 3 and 5. The color
     * sliders read these instead of imageParams whenever deviceMode is not 10.
     */
    private CameraImageSettingsView.ColorValues colorValues = new CameraImageSettingsView.ColorValues();
    /**
     * Filled from lens replies 4152 and 3918. Its enabled flag decides, in message 2, whether the
     * az button can be used.
     */
    private CameraImageSettingsView.LensState lensState = new CameraImageSettingsView.LensState();
    private int[] modeTextIds = new int[]{
            R.string.Configure_NVMS_Record_Auto,
            R.string.Configure_NVMS_Basic_Manaul,
            R.string.UI_IPC_Config_Balance_White_Outside,
            R.string.UI_IPC_Config_Balance_White_Inside
    };
    /**
     * Holds two labels, so the IR, mirror and flip views each build two radio buttons. Radio index
     * 0 stands for the value 1 and index 1 for the value 0.
     */
    private int[] switchTextIds = new int[]{R.string.LocalConfig_Recv_Push_Status_Open, R.string.LocalConfig_Recv_Push_Status_Close};
    private int[] focusTextIds = new int[]{R.string.LiveView_Auto_Focus, R.string.LiveView_Auto_Focus};
    /**
     * The channel passed to setDevice, or -1 before that. setChannelColor always receives
     * channelIndex - 1, so a setDevice index of 1 addresses channel 0 there.
     */
    private int channelIndex = -1;
    /**
     * Starts at 259, so the first selectMenu call from applyOrientation builds the brightness
     * view. Each view builder that sets it also decides which section later sends carry.
     */
    private int currentMenu = 259;
    /**
     * The packed color last recorded as the committed one. -1 means none is recorded, and
     * setDevice resets it to -1 for each device.
     */
    private int savedColor = -1;
    private OnVideoControlListener callback = null;
    private ScheduleListener titleCallback = null;
    /**
     * 0 while the zoom view is open and 1 while the manual focus view is open; onToggled forwards
     * it to the callback.
     */
    private int ptzMode = 0;
    /**
     * A copy of the last device's type. It starts at 10, so a first setDevice for a type-10 device
     * does not relayout the buttons. 10 selects the XML path and a lens menu with zoom only; 7
     * sends lens moves, IR changes and one-key focus to the callback instead of the client.
     */
    private int deviceMode = 10;
    private DropView modeDropView;
    private DropView valueDropView;
    private DeviceInfo deviceInfo;
    private LensInfo lensInfo;
    private TextView sharpenLabel;
    private SwitchView sharpenSwitch;
    private PlaybackSeekBar sharpenThumb;
    private TextView denoiseLabel;
    private SwitchView denoiseSwitch;
    private PlaybackSeekBar denoiseThumb;
    private TextView wideDynamicLabel;
    private SwitchView wideDynamicSwitch;
    private PlaybackSeekBar wideDynamicThumb;
    private PlaybackSeekBar shiftThumb;
    private TextView shiftLabel;
    private PlaybackSeekBar brightnessThumb;
    private TextView brightnessLabel;
    private PlaybackSeekBar contrastThumb;
    private TextView contrastLabel;
    private PlaybackSeekBar saturationThumb;
    private TextView saturationLabel;
    private PlaybackSeekBar hueThumb;
    private TextView hueLabel;
    private PlaybackSeekBar redThumb;
    private TextView redLabel;
    private PlaybackSeekBar blueThumb;
    private TextView blueLabel;
    /**
     * Handles the two titleBar buttons. 256 commits through saveColor and 257 restores defaults
     * through restoreDefaultColor; any other id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case 256:
                    CameraImageSettingsView.this.saveColor();
                    break;

                case 257:
                    CameraImageSettingsView.this.restoreDefaultColor();
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Serves the three drop lists made in createBlcView (280 and 281) and createFocusView (282).
     * The chosen index comes from getSelectedId, not from the i argument.
     */
    private DropView.ItemSelectListener dropItemListener = new DropView.ItemSelectListener() {
        @Override
        public void onItemSelected(DropView dropView, BaseAdapter baseAdapter, int i, long l) {
            int dropId = dropView.getId();
            int index = dropView.getSelectedId();
            switch(dropId) {
                case 280:
                    // Picking BLC mode "HWDR" enables the level list. Any other mode disables it
                    // and sets its text color to the same value createBlcView uses for the
                    // disabled state. Either way the new mode goes into imageParams and is sent;
                    // currentMenu is 270 here because createBlcView set it when building the
                    // lists.
                    if (imageParams.blcModes.get(index).equals("HWDR")) {
                        valueDropView.setEnabledState(true);
                    } else {
                        valueDropView.setEnabledState(false);
                        valueDropView.setTextColor(-7829368);
                    }
                    imageParams.blcMode = imageParams.blcModes.get(index);
                    sendImageParams();
                    break;
                case 281:
                    // The level list shows names from qualityName, but this stores and sends the
                    // raw string at the same index in hwdrLevels.
                    imageParams.hwdrLevel = imageParams.hwdrLevels.get(index);
                    sendImageParams();
                    break;
                case 282:
                    // Sends lensState's current focusType and focusInterval with request 4153;
                    // this code does not read the entry just picked.
                    String content = AppConfig.format("<content> <chl id=\"{%s}\"><focusType type=\"focusType\">%s</focusType><timeInterval unit=\"s\">%s</timeInterval></chl></content> ", lensState.channelName, lensState.focusType, lensState.focusInterval);
                    deviceInfo.client.sendXml(4153, "editCameraLensCtrlParam", content);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Each case stores 1 or 0 in imageParams, passes the state to the matching seekbar through
     * setSwitchState, and sends. currentMenu was set to 266, 267 or 268 when that switch's view
     * was built, so sendImageParams writes the matching section.
     */
    private SwitchListener switchListener = new SwitchListener() {
        @Override
        public void onSwitchChanged(SwitchView switchView, int text, boolean isCheck) {
            switch(switchView.getId()) {
                case 8199:
                    imageParams.wdrSwitch = isCheck ? 1 : 0;
                    wideDynamicThumb.setSwitchState(isCheck);
                    sendImageParams();
                    break;
                case 8200:
                    imageParams.sharpenSwitch = isCheck ? 1 : 0;
                    sharpenThumb.setSwitchState(isCheck);
                    sendImageParams();
                    break;
                case 8201:
                    imageParams.denoiseSwitch = isCheck ? 1 : 0;
                    denoiseThumb.setSwitchState(isCheck);
                    sendImageParams();
                    break;
                default:
                    break;
            }

        }
    };

    public CameraImageSettingsView(Context context, OnVideoControlListener callback, ScheduleListener callback2) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.titleCallback = callback2;
        // The Handler is made without a Looper argument, so it binds to the Looper of the thread
        // running the constructor, and posted messages are handled on that thread. Constructing on
        // a thread with no Looper throws.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                CameraImageSettingsView.this.dispatchMessage(message);
            }
        };
    }

    /**
     * Message codes: 1 rebuilds the tab states after image parameters arrive, 2 sets the az button
     * from lensState, 3 takes a non-preview packed color with its ranges, 4 drops the loading
     * overlay, and 5 applies a preview color without touching the ranges.
     */
    private void dispatchMessage(Message message) {
        switch(message.what) {
            case 1:
                this.refreshColorMenu();
                break;
            case 2:
                // The az button becomes usable only when lens data marked the channel enabled.
                // Otherwise it gets the disabled icon and stays disabled.
                if (this.lensState != null && this.lensState.enabled) {
                    this.azButton.setButtonSelected(false);
                    this.azButton.setEnabled(true);
                } else {
                    this.azButton.setIconRes(R.drawable.ipc_camera_az_disable);
                    this.azButton.setEnabled(false);
                }
                break;
            case 3:
                // obj carries the current colour values, arg1 the maximum of each value
                int color = (Integer) message.obj;
                if(savedColor == -1) {
                    savedColor = color;
                }

                // Each byte of range is one maximum and each byte of color one value, high byte
                // first. range 0x64646464 gives 100 for all four maxima; color 0x80402010 gives
                // brightness 128, contrast 64, saturation 32 and hue 16. The & 255 mask matters
                // because >> keeps the sign: 0x80402010 >> 24 is 0xFFFFFF80 before masking.
                int range = message.arg1;
                this.colorValues.brightnessMax = range >> 24 & 255;
                this.colorValues.contrastMax = range >> 16 & 255;
                this.colorValues.saturationMax = range >> 8 & 255;
                this.colorValues.hueMax = range >> 0 & 255;
                this.colorValues.brightnessValue = color >> 24 & 255;
                this.colorValues.contrastValue = color >> 16 & 255;
                this.colorValues.saturationValue = color >> 8 & 255;
                this.colorValues.hueValue = color >> 0 & 255;
                // Sends the received color back to channel channelIndex - 1 with flag 1, then
                // rebuilds the color tab from the new maxima.
                this.deviceInfo.client.setChannelColor(this.channelIndex - 1, color, 1);
                this.refreshColorMenu();
                break;
            case 4:
                // isBusy guards the call, so hideLoading runs only while an overlay is shown.
                if (isBusy()) {
                    hideLoading(rootPanel);
                }
                break;
            case 5:
                // Only the four values change here; the maxima keep what message 3 last set. The
                // open color slider is rebuilt so its thumb and label show the new value, and any
                // other menu falls back to refreshColorMenu.
                int val = (Integer) message.obj;
                this.colorValues.brightnessValue = val >> 24 & 255;
                this.colorValues.contrastValue = val >> 16 & 255;
                this.colorValues.saturationValue = val >> 8 & 255;
                this.colorValues.hueValue = val >> 0 & 255;
                switch(this.currentMenu) {
                    case 259:
                        this.createBrightnessView();
                        break;
                    case 260:
                        this.createContrastView();
                        break;
                    case 261:
                        this.createSaturationView();
                        break;
                    case 262:
                        this.createHueView();
                        break;
                    default:
                        this.refreshColorMenu();
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reads this view's own layout params, so they must be set before the call. It derives every
     * size from the screen and orientation, creates the child views, and then hands off to
     * applyOrientation, which recomputes the sizes and places every view.
     */
    public void layoutPanels() {
        this.panelWidth = this.getLayoutParams().width;
        this.panelHeight = this.getLayoutParams().height;
        boolean landscape;
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the settings panel spans the full height, with rootWidth taken from
            // landscapeWidthRatio; a 1920-pixel screen and a ratio of 0.4 give 768. loadingWidth
            // uses itemWidth, which only the portrait branch sets. applyOrientation later replaces
            // loadingWidth with panelWidth - rootWidth.
            this.topPanelHeight = this.panelHeight;
            this.rootWidth = (int) (AppConfig.screenWidth * Dimens.landscapeWidthRatio);
            this.loadingWidth = this.panelWidth - this.itemWidth;
            this.bottomPanelHeight = this.panelHeight;
            // Sizes scale a reference value by the screen, multiplying before dividing so integer
            // division does not lose precision. A marginUnit of 10 on a 1280-wide screen gives 10
            // * 1280 / 640 = 20.
            this.thumbWidth = Dimens.marginUnit * AppConfig.screenWidth / 640;
            this.sliderWidth = Dimens.sliderWidth * AppConfig.screenWidth / 640;
            this.sliderHeight = Dimens.sliderHeight * AppConfig.screenHeight / 1136;
            this.rowSize = Dimens.rowHeight * AppConfig.screenHeight / 1136;
            this.iconSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
            this.iconPad = Dimens.iconPadding * AppConfig.screenWidth / 1136;
            // Spreads five icons evenly down the panel. With panelHeight 1080 and iconSize 120:
            // (1080 - 600) / 6 + 120 = 200.
            this.menuSpacing = (this.panelHeight - this.iconSize * 5) / 6 + this.iconSize;
            this.menuStep = this.panelHeight / 5;
            this.bottomBarHeight = Dimens.bottomBarHeight * AppConfig.screenHeight / 1136;
            this.titleHeight = Dimens.titleHeight * AppConfig.screenHeight / 1136;
            this.menuHeight = Dimens.menuHeight * AppConfig.screenHeight / 1136;
            this.buttonWidth = Dimens.buttonWidth * AppConfig.screenHeight / 1136;
            this.buttonHeight = Dimens.buttonHeight * AppConfig.screenHeight / 1136;
            this.thumbOffsetY = Dimens.switchHeight * AppConfig.screenHeight / 1136;
            this.thumbOffsetX = Dimens.switchWidth * AppConfig.screenHeight / 1136;
            landscape = true;
        } else {
            this.rowSize = Dimens.rowHeight * AppConfig.screenWidth / 1136;
            this.loadingWidth = this.panelWidth;
            // The integer division runs first, so a 1920-pixel screen gives 640 * 2 = 1280. The
            // settings panel then gets the remaining panelHeight - 1280 at the bottom.
            this.bottomPanelHeight = AppConfig.screenHeight / 3 * 2;
            this.topPanelHeight = this.panelHeight - this.bottomPanelHeight;
            this.rootWidth = this.panelWidth;
            this.thumbWidth = Dimens.marginUnit * AppConfig.screenHeight / 640;
            this.sliderWidth = Dimens.sliderWidth * AppConfig.screenHeight / 640;
            this.sliderHeight = Dimens.sliderHeight * AppConfig.screenWidth / 1136;
            this.iconSize = Dimens.iconSize * AppConfig.screenWidth / 1136;
            this.iconPad = Dimens.iconPadding * AppConfig.screenHeight / 640;
            // Only the second assignment survives, so each of the five buttons is panelWidth / 5
            // wide; 1080 gives 216.
            this.itemWidth = (this.panelWidth - this.iconSize * 5 - this.thumbWidth) / 6 + this.iconSize;
            this.itemWidth = this.panelWidth / 5;
            this.bottomBarHeight = Dimens.bottomBarHeight * AppConfig.screenWidth / 1136;
            this.titleHeight = Dimens.titleHeight * AppConfig.screenWidth / 1136;
            this.menuHeight = Dimens.menuHeight * AppConfig.screenWidth / 1136;
            this.buttonWidth = Dimens.buttonWidth * AppConfig.screenWidth / 1136;
            this.buttonHeight = Dimens.buttonHeight * AppConfig.screenWidth / 1136;
            this.thumbOffsetY = Dimens.switchHeight * AppConfig.screenWidth / 1136;
            this.thumbOffsetX = Dimens.switchWidth * AppConfig.screenWidth / 1136;
            landscape = false;
        }

        // Derived sizes. With panelWidth 1080 and iconSize 120, sideMargin is (216 - 120) / 2 =
        // 48. A rowSize of 100 gives tallRowSize 70 (also used as thumbSize) and smallRowSize 25.
        this.sideMargin = (this.panelWidth / 5 - this.iconSize) / 2;
        this.thumbAreaWidth = this.thumbWidth * 6;
        this.baseRowSize = this.rowSize;
        this.tallRowSize = (int)((double)this.baseRowSize * 0.7D);
        this.innerWidth = this.panelWidth - this.sideMargin * 2;
        this.thumbSize = this.tallRowSize;
        this.smallRowSize = (int)((double)this.baseRowSize * 0.25D);
        // loadingView is added before rootPanel, so where the two overlap rootPanel draws on top.
        // It stays GONE until the zoom or manual focus view shows it.
        this.loadingView = new LiveVideoView2(this.context, this, false, false);
        this.addView(this.loadingView);
        this.loadingView.setVisibility(View.GONE);
        this.loadingView.initViews();
        this.rootPanel = super.addLayout(this.context, this, this.rootWidth, this.topPanelHeight, 0, this.bottomPanelHeight);
        this.rootPanel.setBackgroundColor(this.getResources().getColor(R.color.camera_configure_background));
        // Returning true consumes every touch that lands on the panel, so none reaches the
        // loadingView beneath it.
        this.rootPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.portrait = !landscape;
        // The order matters. createPanelViews makes titleView, menuList, imagePanel, the buttons
        // and titleBar; createContentPanel adds contentPanel after them; applyOrientation needs
        // all of them in place, because it lays each one out and rebuilds the current item's view.
        this.createPanelViews(landscape);
        this.createContentPanel();
        this.contentHeight = this.contentPanel.getLayoutParams().height;
        this.applyOrientation(landscape);
    }

    /**
     * Binds the panel to a device and channel, then shows the loading overlay over the settings
     * area. The overlay stays until refreshColorMenu (messages 1 and 3) or message 4 removes it.
     */
    public void setDevice(DeviceInfo devInfo, int chIndex) {
        this.loadingView.setVisibility(View.GONE);
        this.savedColor = -1;
        this.deviceInfo = devInfo;
        this.channelIndex = chIndex;
        // layoutButtons reads deviceInfo.deviceType, already stored above, so the button count
        // switches between 5 and 2 before deviceMode is updated.
        if (this.deviceMode != this.deviceInfo.deviceType) {
            this.layoutButtons(!this.portrait);
            this.deviceMode = this.deviceInfo.deviceType;
        }
        // titleBar child 2 is the Save button, the third child createPanelViews adds. Type 10
        // stops alarm and push for the channel, passing chIndex without subtracting one, and
        // relabels Save.
        if (this.deviceInfo.deviceType == 10) {
            this.deviceInfo.client.stopAlarm(chIndex);
            this.deviceInfo.client.stopPush(chIndex);
            ((TextView) this.titleBar.getChildAt(2)).setText(this.getResources().getString(R.string.PushConfig_Closed));
        } else if (this.deviceInfo.deviceType == 7) {
            ((TextView) this.titleBar.getChildAt(2)).setText(this.getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
            // Type 7 sends color 0 with flag 0 and queries 3918. The reply to that query sets
            // lensState.focusMode in onDataReceived.
            ArrayList<Integer> cmd = new ArrayList<>();
            this.deviceInfo.client.setChannelColor(chIndex - 1, 0, 0);
            cmd.add(3918);
            this.deviceInfo.client.sendQueries(cmd, false);
        }
        // Removes any overlay already shown, so repeated setDevice calls leave at most one.
        if (this.isBusy()) {
            super.hideLoading(this.rootPanel);
        }
        super.showLoading(this.context, this.rootPanel, this.rootWidth, this.topPanelHeight, 0, 0);
    }

    /**
     * Recomputes every size for the new orientation and moves existing views; nothing here creates
     * the panel's fixed views again, so layoutPanels must have run first.
     */
    public void applyOrientation(boolean landscape) {
        // Runs first so that a previewed but unsaved color goes back to the device before the
        // views are rebuilt.
        this.restoreSavedColor();
        this.portrait = !landscape;
        this.panelWidth = this.getLayoutParams().width;
        this.panelHeight = this.getLayoutParams().height;
        if (landscape) {
            this.topPanelHeight = this.panelHeight;
            this.rootWidth = (int) (AppConfig.screenWidth * Dimens.landscapeWidthRatio);
            this.loadingWidth = this.panelWidth - this.rootWidth;
            this.bottomPanelHeight = this.panelHeight;
            this.thumbWidth = Dimens.marginUnit * AppConfig.screenWidth / 640;
            this.sliderWidth = Dimens.sliderWidth * AppConfig.screenWidth / 640;
            this.sliderHeight = Dimens.sliderHeight * AppConfig.screenHeight / 1136;
            this.rowSize = Dimens.rowHeight * AppConfig.screenHeight / 1136;
            this.iconSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
            this.iconPad = Dimens.iconPadding * AppConfig.screenWidth / 640;
            this.thumbOffsetY = Dimens.switchHeight * AppConfig.screenHeight / 1136;
            this.thumbOffsetX = Dimens.switchWidth * AppConfig.screenHeight / 1136;
        } else {
            this.rowSize = Dimens.rowHeight * AppConfig.screenWidth / 1136;
            this.loadingWidth = this.panelWidth;
            this.bottomPanelHeight = AppConfig.screenHeight / 3 * 2;
            this.topPanelHeight = this.panelHeight - this.bottomPanelHeight;
            this.rootWidth = this.panelWidth;
            this.thumbWidth = Dimens.marginUnit * AppConfig.screenHeight / 640;
            this.sliderWidth = Dimens.sliderWidth * AppConfig.screenHeight / 640;
            this.sliderHeight = Dimens.sliderHeight * AppConfig.screenWidth / 1136;
            this.iconSize = Dimens.iconSize * AppConfig.screenWidth / 1136;
            this.iconPad = Dimens.iconPadding * AppConfig.screenHeight / 640;
            this.thumbOffsetY = Dimens.switchHeight * AppConfig.screenWidth / 1136;
            this.thumbOffsetX = Dimens.switchWidth * AppConfig.screenWidth / 1136;
        }

        // With panelWidth 1080 and iconSize 120 this gives (180 - 120) / 2 = 30.
        this.sideMargin = (this.panelWidth / 6 - this.iconSize) / 2;
        this.thumbAreaWidth = this.thumbWidth * 6;
        this.baseRowSize = this.rowSize;
        this.tallRowSize = (int)((double)this.baseRowSize * 0.7D);
        this.innerWidth = this.panelWidth - this.sideMargin * 2;
        this.thumbSize = this.tallRowSize;
        this.smallRowSize = (int)((double)this.baseRowSize * 0.25D);
        // Arguments follow the width, height, x, y order of AbsoluteLayout.LayoutParams. In
        // landscape topPanelHeight equals panelHeight, so the panel sits at y 0 and x panelWidth -
        // rootWidth (1920 - 768 = 1152). In portrait it sits at x 0 and y bottomPanelHeight.
        setViewLayout(this.rootPanel, this.rootWidth, this.topPanelHeight, this.panelWidth - this.rootWidth, landscape ? this.panelHeight - this.topPanelHeight : this.bottomPanelHeight);
        // The video view stays at the origin: above the panel in portrait, left of it in
        // landscape.
        setViewLayout(this.loadingView, this.loadingWidth, this.bottomPanelHeight, 0, 0);
        this.loadingView.setLandscape(landscape);
        this.layoutButtons(landscape);
        // Drop-list popups are dismissed so none stays open across the change of orientation.
        if (this.modeDropView != null) {
            this.modeDropView.dismiss();
        }
        if (this.valueDropView != null) {
            this.valueDropView.dismiss();
        }
        this.menuList.applyOrientation(landscape);
        // Rebuilds the open item's view at the new sizes; with the initial currentMenu of 259 this
        // builds the brightness view.
        this.selectMenu(this.currentMenu);
        this.layoutLoadingView(this.getContext(), this.rootWidth, this.topPanelHeight, 0, 0);
    }

    /**
     * Places the category buttons, menuList, title views, titleBar and contentPanel for one
     * orientation, and hides the balance, camera and image buttons when only two buttons apply.
     */
    private void layoutButtons(boolean landscape) {
        int rowHeight = this.rowSize;
        // Type 7 shows only the color and az buttons. Any other type, or no device yet, shows all
        // five.
        int buttonCount = this.deviceInfo != null && this.deviceInfo.deviceType == 7 ? 2 : 5;
        int rowPart = rowHeight / 5;
        int itemHeight;
        int pathHeight;
        int switchXY;
        if (landscape) {
            itemHeight = Dimens.iconSize * AppConfig.screenHeight / 1136;
            pathHeight = this.panelHeight;
            switchXY = Dimens.sideBarWidth * AppConfig.screenWidth / 640;
            int w = Dimens.rowHeight * AppConfig.screenWidth / 640;
            int menuListTopMargin = Dimens.menuHeight * AppConfig.screenWidth / 640;
            int pathWidth = Dimens.headerHeight * AppConfig.screenWidth / 640;
            int menuListWidth = Dimens.titleTextHeight * AppConfig.screenWidth / 640;
            int menuHeight2 = Dimens.dividerMargin * AppConfig.screenHeight / 1136;
            // Landscape example: panelHeight 1080 with menuListTopMargin 120 leaves 960 for the
            // button column. Five buttons get 192 each and two get 480 each.
            int titleBarBottom = this.panelHeight - menuListTopMargin;
            int menuHeight = titleBarBottom / buttonCount;
            setViewLayout(this.imagePanel, switchXY, titleBarBottom, this.rootWidth - switchXY, 0);
            setViewLayout(this.imagePanel.getChildAt(0), 1, this.panelHeight - menuListTopMargin, 0, 0);
            setViewLayout(this.colorButton, switchXY, menuHeight, 0, 0);
            this.colorButton.setRadius(itemHeight);
            int buttonY;
            // buttonY accumulates so each button sits just below the previous one. With two
            // buttons the az button lands directly below color at y menuHeight.
            if (buttonCount == 5) {
                setViewLayout(this.balanceButton, switchXY, menuHeight, 0, menuHeight);
                this.balanceButton.setRadius(itemHeight);
                this.balanceButton.setVisibility(View.VISIBLE);
                buttonY = menuHeight + menuHeight;
                setViewLayout(this.cameraButton, switchXY, menuHeight, 0, buttonY);
                this.cameraButton.setRadius(itemHeight);
                this.cameraButton.setVisibility(View.VISIBLE);
                buttonY += menuHeight;
                setViewLayout(this.imageButton, switchXY, menuHeight, 0, buttonY);
                this.imageButton.setRadius(itemHeight);
                this.imageButton.setVisibility(View.VISIBLE);
                buttonY += menuHeight;
            } else {
                this.balanceButton.setVisibility(View.INVISIBLE);
                this.cameraButton.setVisibility(View.INVISIBLE);
                this.imageButton.setVisibility(View.INVISIBLE);
                buttonY = menuHeight;
            }

            setViewLayout(this.azButton, switchXY, menuHeight, 0, buttonY);
            this.azButton.setRadius(itemHeight);
            // titleBar spans the bottom strip. Child 1 (Default) fills the left half and child 2
            // (Save) the right half. Child 3 is a 1-pixel separator between them, centered
            // vertically: a strip of 120 gives height 79 starting at y 20.
            setViewLayout(this.titleBar, this.rootWidth, menuListTopMargin, 0, pathHeight - menuListTopMargin);
            setViewLayout(this.titleBar.getChildAt(0), pathHeight, 1, 0, 0);
            setViewLayout(this.titleBar.getChildAt(1), this.rootWidth / 2, menuListTopMargin - 1, 0, 1);
            setViewLayout(this.titleBar.getChildAt(3), 1, menuListTopMargin * 2 / 3 - 1, this.rootWidth / 2, menuListTopMargin / 6);
            setViewLayout(this.titleBar.getChildAt(2), this.rootWidth / 2, menuListTopMargin - 1, this.rootWidth / 2, 1);
            // The left column stacks titleLabel, a divider, titleView, another divider and
            // contentPanel. menuList is a vertical strip between that column and the button
            // column.
            setViewLayout(this.titleLabel, this.rootWidth - w - switchXY, pathWidth, 0, 0);
            this.titleLabel.setTextSize(AppConfig.headerTextSize);
            this.titleLabel.setVisibility(View.VISIBLE);
            this.leftDivider.setVisibility(View.VISIBLE);
            setViewLayout(this.titleView, this.rootWidth - w - switchXY, menuListWidth, 0, pathWidth + 1);
            this.titleView.setTextSize(AppConfig.smallTitleTextSize);
            this.titleView.setBackgroundColor(0);
            setViewLayout(this.leftDivider, this.rootWidth - w - switchXY - menuHeight2 * 2, 1, menuHeight2, pathWidth);
            setViewLayout(this.rightDivider, this.rootWidth - w - switchXY - menuHeight2 * 2, 1, menuHeight2, pathWidth + menuListWidth + 1);
            setViewLayout(this.menuList, w, pathHeight - menuListTopMargin, this.rootWidth - w - switchXY, 0);
            this.menuList.setCompact(false);
            setViewLayout(this.contentPanel, this.rootWidth - w - switchXY, pathHeight - menuListWidth - pathWidth - menuListTopMargin, 0, pathWidth + menuListWidth);
        } else {
            // Portrait: the buttons share one row across the full width, so switchXY is 1080 / 5 =
            // 216 with five buttons or 540 with two.
            itemHeight = Dimens.iconSize * AppConfig.screenWidth / 1136;
            pathHeight = this.panelWidth;
            switchXY = pathHeight / buttonCount;
            setViewLayout(this.imagePanel, this.rootWidth, rowHeight, 0, this.topPanelHeight - rowHeight - this.bottomBarHeight);
            setViewLayout(this.imagePanel.getChildAt(0), this.rootWidth, 1, 0, 0);
            setViewLayout(this.colorButton, switchXY, rowHeight, 0, 0);
            this.colorButton.setRadius(itemHeight);
            // w is the x offset of the next button; with two buttons the az button starts right
            // after color, at 540.
            int w = 0 + switchXY;
            if (buttonCount == 5) {
                setViewLayout(this.balanceButton, switchXY, rowHeight, w, 0);
                this.balanceButton.setRadius(itemHeight);
                this.balanceButton.setVisibility(View.VISIBLE);
                w += switchXY;
                setViewLayout(this.cameraButton, switchXY, rowHeight, w, 0);
                this.cameraButton.setRadius(itemHeight);
                this.cameraButton.setVisibility(View.VISIBLE);
                w += switchXY;
                setViewLayout(this.imageButton, switchXY, rowHeight, w, 0);
                this.imageButton.setRadius(itemHeight);
                this.imageButton.setVisibility(View.VISIBLE);
                w += switchXY;
            } else {
                this.balanceButton.setVisibility(View.INVISIBLE);
                this.cameraButton.setVisibility(View.INVISIBLE);
                this.imageButton.setVisibility(View.INVISIBLE);
            }

            setViewLayout(this.azButton, switchXY, rowHeight, w, 0);
            this.azButton.setRadius(itemHeight);
            // Portrait stack from the top: titleView, contentPanel, menuList, the button row, then
            // titleBar. contentPanel takes what remains: topPanelHeight 640, row 100, bar 90,
            // title 80 and menu 120 leave 250.
            setViewLayout(this.titleBar, this.panelWidth, this.bottomBarHeight, 0, this.topPanelHeight - this.bottomBarHeight);
            setViewLayout(this.titleBar.getChildAt(0), this.panelWidth, 1, 0, 0);
            setViewLayout(this.titleBar.getChildAt(1), this.panelWidth / 2, this.bottomBarHeight - 1, 0, 1);
            setViewLayout(this.titleBar.getChildAt(3), 1, this.bottomBarHeight * 2 / 3 - 1, this.panelWidth / 2, this.bottomBarHeight / 6);
            setViewLayout(this.titleBar.getChildAt(2), this.panelWidth / 2, this.bottomBarHeight - 1, this.panelWidth / 2, 1);
            this.titleLabel.setVisibility(View.INVISIBLE);
            setViewLayout(this.titleView, this.panelWidth, this.titleHeight, 0, 0);
            this.titleView.setTextSize(AppConfig.normalTextSize);
            this.titleView.setBackgroundColor(this.getResources().getColor(R.color.camera_configure_title_background));
            this.leftDivider.setVisibility(View.INVISIBLE);
            setViewLayout(this.rightDivider, this.panelWidth, 1, 0, this.titleHeight - 1);
            setViewLayout(this.menuList, this.panelWidth, this.menuHeight, 0, this.topPanelHeight - this.bottomBarHeight - this.rowSize - this.menuHeight);
            this.menuList.setCompact(true);
            setViewLayout(this.contentPanel, this.rootWidth, this.topPanelHeight - this.rowSize - this.bottomBarHeight - this.titleHeight - this.menuHeight, 0, this.titleHeight);
        }

    }

    /**
     * Sizes contentPanel only provisionally; layoutButtons resizes it, and every view builder
     * reads its layout params.
     */
    public void createContentPanel() {
        int contentHeight = this.topPanelHeight - this.bottomBarHeight - this.titleHeight - this.menuHeight;
        this.contentPanel = super.addLayout(this.context, this.rootPanel, this.rootWidth, contentHeight, 0, this.titleHeight);
    }

    /**
     * Creates the panel's fixed views. Several later lookups index children by position, so the
     * order of addTextView and addControlButton calls here is part of the contract.
     */
    private void createPanelViews(boolean landscape) {
        int mw = this.panelWidth;
        int mh = this.rowSize;
        int hh = this.menuHeight;
        this.titleView = super.addTextView(this.context, this.rootPanel, "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.normalTextSize, Gravity.CENTER, mw, this.titleHeight, 0, 0, 1);
        this.titleView.setBackgroundColor(this.getResources().getColor(R.color.camera_configure_title_background));
        this.titleLabel = super.addTextView(this.context, this.rootPanel, this.context.getString(R.string.Help_Live_Color), this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, mw, 0, 0, 0, 1);
        this.titleLabel.setBackgroundColor(0);
        this.titleLabel.setVisibility(View.INVISIBLE);
        this.leftDivider = super.addTextView(this.context, this.rootPanel, "", mw, 1, 0, this.titleHeight - 1, 1);
        this.leftDivider.setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
        this.leftDivider.setVisibility(View.INVISIBLE);
        this.rightDivider = super.addTextView(this.context, this.rootPanel, "", mw, 1, 0, this.titleHeight - 1, 1);
        this.rightDivider.setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
        this.menuList = new MenuPanel(this.getContext(), this.iconSize);
        // Placed just above the button row: y is topPanelHeight minus the row, the bottom bar and
        // its own height.
        this.menuList.setLayoutParams(new AbsoluteLayout.LayoutParams(mw, hh, 0, this.topPanelHeight - mh - this.bottomBarHeight - hh));
        this.menuList.init();
        this.menuList.setCallback(this);
        this.menuList.setBackgroundColor(this.getResources().getColor(R.color.camera_configure_title_background));
        this.rootPanel.addView(this.menuList);
        this.imagePanel = super.addLayout(this.context, this.rootPanel, mw, mh, 0, this.topPanelHeight - mh - this.bottomBarHeight);
        this.imagePanel.setBackgroundColor(this.getResources().getColor(R.color.camera_configure_title_background));
        // This 1-pixel line is imagePanel's child 0, which layoutButtons resizes through
        // getChildAt(0).
        super.addTextView(this.context, this.imagePanel, "", this.itemWidth * 6, 1, 0, 0, 1).setBackgroundColor(this.context.getResources().getColor(R.color.common_line));
        // Ids 1 to 5 feed selectTab. Color starts selected; the az button starts with the disabled
        // icon and is disabled until message 2 reports lens support.
        this.colorButton = super.addControlButton(this.context, this.imagePanel, this, R.drawable.ipc_camera_color, R.drawable.ipc_camera_color_on, this.itemWidth, mh, 0, 0, this.iconSize, false);
        this.colorButton.setId(1);
        this.colorButton.setButtonSelected(true);
        this.balanceButton = super.addControlButton(this.context, this.imagePanel, this, R.drawable.ipc_camera_color_balance, R.drawable.ipc_camera_color_balance_on, this.itemWidth, mh, this.itemWidth, 0, this.iconSize, false);
        this.balanceButton.setId(2);
        this.balanceButton.setButtonSelected(false);
        this.cameraButton = super.addControlButton(this.context, this.imagePanel, this, R.drawable.ipc_camera_camera, R.drawable.ipc_camera_camera_on, this.itemWidth, mh, this.itemWidth * 2, 0, this.iconSize, false);
        this.cameraButton.setId(3);
        this.cameraButton.setButtonSelected(false);
        this.imageButton = super.addControlButton(this.context, this.imagePanel, this, R.drawable.ipc_camera_image, R.drawable.ipc_camera_image_on, this.itemWidth, mh, this.itemWidth * 3, 0, this.iconSize, false);
        this.imageButton.setId(4);
        this.imageButton.setButtonSelected(false);
        this.azButton = super.addControlButton(this.context, this.imagePanel, this, R.drawable.ipc_camera_az, R.drawable.ipc_camera_az_on, this.itemWidth, mh, this.itemWidth * 4, 0, this.iconSize, false);
        this.azButton.setId(5);
        this.azButton.setButtonSelected(false);
        this.azButton.setIconRes(R.drawable.ipc_camera_az_disable);
        this.azButton.setEnabled(false);
        // titleBar children are, in order: 0 the top line, 1 Default (id 257), 2 Save (id 256), 3
        // the separator. getChildAt calls in setDevice, selectTab and refreshColorMenu depend on
        // this order.
        this.titleBar = super.addLayout(this.context, this.rootPanel, mw, this.bottomBarHeight, 0, this.topPanelHeight - this.bottomBarHeight);
        this.titleBar.setBackgroundColor(Color.WHITE);
        super.addTextView(this.context, this.titleBar, "", mw, 1, 0, 0, 1).setBackgroundColor(this.context.getResources().getColor(R.color.common_line));
        // Default and Save split the bar in half, and the separator sits at x button_W between
        // them.
        int button_W = mw / 2;
        TextView defButton = super.addTextView(this.context, this.titleBar, "", button_W, this.bottomBarHeight - 1, 0, 1, 1);
        defButton.setGravity(Gravity.CENTER);
        defButton.setTextColor(this.getResources().getColor(R.color.camera_configure_text));
        defButton.setTextSize(AppConfig.buttonTextSize);
        defButton.setId(257);
        defButton.setText(this.getResources().getString(R.string.ServerList_Button_Default));
        defButton.setBackgroundResource(R.drawable.cfg_ipc_btn_click);
        defButton.setOnClickListener(this.clickListener);
        TextView saveButton = super.addTextView(this.context, this.titleBar, "", button_W, this.bottomBarHeight - 1, button_W, 1, 1);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setTextColor(this.getResources().getColor(R.color.camera_configure_text));
        saveButton.setTextSize(AppConfig.buttonTextSize);
        saveButton.setId(256);
        saveButton.setText(this.getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
        saveButton.setOnClickListener(this.clickListener);
        saveButton.setBackgroundResource(R.drawable.cfg_ipc_btn_click);
        super.addTextView(this.context, this.titleBar, "", 1, this.bottomBarHeight * 2 / 3 - 1, button_W, this.bottomBarHeight / 6, 1).setBackgroundColor(this.context.getResources().getColor(R.color.common_line));
        if (landscape) {
            this.titleView.setBackgroundColor(0);
        }

    }

    /**
     * For type 10, each edit already went out through sendImageParams, and with the az tab active
     * nothing is pending, so Save only hides loading and notifies the callback. Otherwise the
     * current packed color becomes savedColor and is sent with flag 3.
     */
    private void saveColor() {
        if (this.deviceMode == 10) {
            hideLoading(this.rootPanel);
            if (this.callback != null) {
                this.callback.onColorSaved();
            }
        } else if (this.azButton.isActive()) {
            hideLoading(this.rootPanel);
            if (this.callback != null) {
                this.callback.onColorSaved();
            }
        } else {
            this.savedColor = this.getCurrentColor();
            this.deviceInfo.client.setChannelColor(this.channelIndex - 1, this.savedColor, 3);
        }

    }

    /**
     * Type 10 asks for confirmation first, and onDialogConfirm performs the reset. Other types
     * send color 0 with flag 2 at once.
     */
    private void restoreDefaultColor() {
        if (this.deviceMode == 10) {
            if (super.messageDialog != null) {
                super.messageDialog.showPromptOkCancel(this.getResources().getString(R.string.IPC_Confirm_Default), 0);
            }
        } else {
            this.deviceInfo.client.setChannelColor(this.channelIndex - 1, 0, 2);
        }

    }

    /**
     * Each of these builders appends one section of the channel XML. Integer flags become "false"
     * for 0 and "true" for any other value, so -1 is written as "true".
     */
    private void setBLCModeBuffer(StringBuffer strBuf) {
        strBuf.append(AppConfig.format("<backlightCompensation> <mode type=\"BLCMode\" default=\"%s\">%s</mode>", this.imageParams.blcModeDefault, this.imageParams.blcMode));
        strBuf.append(AppConfig.format(" <HWDRLevel type=\"HWDRLevel\" default=\"%s\">%s</HWDRLevel></backlightCompensation>", this.imageParams.hwdrLevelDefault, this.imageParams.hwdrLevel));
    }

    private void setSharpenBuffer(StringBuffer strBuf) {
        strBuf.append(AppConfig.format("<sharpen> <switch type=\"boolean\" default=\"%s\">%s</switch>", this.imageParams.sharpenSwitchDefault == 0 ? "false" : "true", this.imageParams.sharpenSwitch == 0 ? "false" : "true"));
        strBuf.append(AppConfig.format("<value type=\"uint8\" min=\"%d\" max=\"%d\" default=\"%d\">%d</value></sharpen>", this.imageParams.sharpenMin, this.imageParams.sharpenMax, this.imageParams.sharpenDefault, this.imageParams.sharpenValue));
    }

    private void setDenoiseBuffer(StringBuffer strBuf) {
        strBuf.append(AppConfig.format("<denoise><switch type=\"boolean\" default=\"%s\">%s</switch>", this.imageParams.denoiseSwitchDefault == 0 ? "false" : "true", this.imageParams.denoiseSwitch == 0 ? "false" : "true"));
        strBuf.append(AppConfig.format("<value  type=\"uint8\" min=\"%d\" max=\"%d\" default=\"%d\">%d</value></denoise>", this.imageParams.denoiseMin, this.imageParams.denoiseMax, this.imageParams.denoiseDefault, this.imageParams.denoiseValue));
    }

    private void setWhiteBalanceBuffer(StringBuffer strBuf) {
        strBuf.append(AppConfig.format("<whiteBalance><mode type=\"whiteBalance\" default=\"%s\">%s</mode>", this.imageParams.whiteBalanceModeDefault, this.imageParams.whiteBalanceMode));
        strBuf.append(AppConfig.format("<red min=\"%d\" max=\"%d\" default=\"%d\">%d</red>", this.imageParams.redMin, this.imageParams.redMax, this.imageParams.redDefault, this.imageParams.redValue));
        strBuf.append(AppConfig.format("<blue min=\"%d\" max=\"%d\" default=\"%d\">%d</blue></whiteBalance>", this.imageParams.blueMin, this.imageParams.blueMax, this.imageParams.blueDefault, this.imageParams.blueValue));
    }

    private void setWDRBuffer(StringBuffer strBuf) {
        strBuf.append(AppConfig.format("<WDR> <switch default=\"%s\">%s</switch><value min=\"%d\" max=\"%d\" default=\"%d\">%d</value></WDR>", this.imageParams.wdrSwitchDefault == 0 ? "false" : "true", this.imageParams.wdrSwitch == 0 ? "false" : "true", this.imageParams.wdrMin, this.imageParams.wdrMax, this.imageParams.wdrValueDefault, this.imageParams.wdrValue));
    }

    private void setImageShiftBuffer(StringBuffer strBuf) {
        strBuf.append(AppConfig.format("<imageShift min=\"%d\" max=\"%d\" default=\"%d\">%d</imageShift>", this.imageParams.imageShiftMin, this.imageParams.imageShiftMax, this.imageParams.imageShiftDefault, this.imageParams.imageShift));
    }

    private void setFlipBuffer(StringBuffer strBuf) {
        strBuf.append(AppConfig.format("<flipSwitch default=\"%s\">%s</flipSwitch>", this.imageParams.flipDefault == 0 ? "false" : "true", this.imageParams.flip == 0 ? "false" : "true"));
    }

    private void setMirrorBuffer(StringBuffer strBuf) {
        strBuf.append(AppConfig.format("<mirrorSwitch default=\"%s\">%s</mirrorSwitch>", this.imageParams.mirrorDefault == 0 ? "false" : "true", this.imageParams.mirror == 0 ? "false" : "true"));
    }

    /**
     * Appends one of the four color fields for ids 259 to 262; any other id appends nothing.
     */
    private void appendModeBuffer(StringBuffer strBuf, int modeId) {
        switch(modeId) {
            case 259:
                strBuf.append(AppConfig.format("<bright min=\"%d\" max=\"%d\" defalut=\"%d\">%d</bright>", this.imageParams.brightnessMin, this.imageParams.brightnessMax, this.imageParams.brightnessDefault, this.imageParams.brightness));
                break;
            case 260:
                strBuf.append(AppConfig.format("<contrast min=\"%d\" max=\"%d\" defalut=\"%d\">%d</contrast>", this.imageParams.contrastMin, this.imageParams.contrastMax, this.imageParams.contrastDefault, this.imageParams.contrast));
                break;
            case 261:
                strBuf.append(AppConfig.format("<saturation min=\"%d\" max=\"%d\" defalut=\"%d\">%d</saturation>", this.imageParams.saturationMin, this.imageParams.saturationMax, this.imageParams.saturationDefault, this.imageParams.saturation));
                break;
            case 262:
                strBuf.append(AppConfig.format("<hue min=\"%d\" max=\"%d\" defalut=\"%d\">%d</hue>", this.imageParams.hueMin, this.imageParams.hueMax, this.imageParams.hueDefault, this.imageParams.hue));
                break;
            default:
                break;
        }

    }

    /**
     * Sends only the section for currentMenu, wrapped in the channel element. 263 writes the whole
     * whiteBalance block, red and blue included, and ids with no case, such as 274, send an empty
     * channel element. Brightness 40 on channel X becomes <content> <chl id="{X}"><bright
     * ...>40</bright></chl></content>.
     */
    private void sendImageParams() {
        StringBuffer strBuff = new StringBuffer(AppConfig.format("<content> <chl  id=\"{%s}\">", this.imageParams.channelId));
        switch(this.currentMenu) {
            case 259:
            case 260:
            case 261:
            case 262:
                this.appendModeBuffer(strBuff, this.currentMenu);
                break;
            case 263:
                this.setWhiteBalanceBuffer(strBuff);
                break;
            case 266:
                this.setWDRBuffer(strBuff);
                break;
            case 267:
                this.setSharpenBuffer(strBuff);
                break;
            case 268:
                this.setDenoiseBuffer(strBuff);
                break;
            case 269:
                this.setImageShiftBuffer(strBuff);
                break;
            case 270:
                this.setBLCModeBuffer(strBuff);
                break;
            case 272:
                this.setMirrorBuffer(strBuff);
                break;
            case 273:
                this.setFlipBuffer(strBuff);
                break;
            default:
                break;
        }

        strBuff.append("</chl></content>");
        this.deviceInfo.client.sendXml(4161, "editChlVideoParam", strBuff.toString());
    }

    /**
     * Type 7 passes the boolean to the callback. Other types send it as "true" or "false" in an
     * IrchangeFocus element with request 4153.
     */
    private void sendIrChange() {
        if (this.deviceMode == 7) {
            if (this.callback != null) {
                this.callback.onIrModeChanged(this.lensState.focusMode == 1);
            }
        } else {
            String content = AppConfig.format("<content> <chl id=\"{%s}\"><IrchangeFocus>%s</IrchangeFocus> </chl></content> ", this.lensState.channelName, String.valueOf(this.lensState.focusMode == 1));
            this.deviceInfo.client.sendXml(4153, "editCameraLensCtrlParam", content);
        }

    }

    /**
     * ptzMode tells the callback whether zoom (0) or focus (1) is moving. Only the type-7 branch
     * checks callback for null.
     */
    @Override
    public void onToggled(boolean isLeave, boolean moveOut) {
        if (this.deviceMode == 7) {
            if (this.callback != null) {
                this.callback.onFocusMoved(isLeave, this.ptzMode, moveOut);
            }
        } else {
            this.callback.onLensMoved(isLeave, this.ptzMode, moveOut);
        }

    }

    /**
     * Type 7 asks the callback to start focus; other types ask it to stop.
     */
    @Override
    public void onReset() {
        if (this.callback != null) {
            if (this.deviceMode == 7) {
                this.callback.onFocusStart();
            } else {
                this.callback.onStop();
            }
        }

    }

    /**
     * Routes the tab id (1 to 5) to selectTab.
     */
    @Override
    public void onMenuSelected(int menuId) {
        this.selectTab(menuId);
    }

    /**
     * Stop wins whenever moveOut is true. Otherwise 274 maps to ZoomIn or ZoomOut and 277 to Near
     * or Far, chosen by isLeave, and any other id keeps OneKeyFocus. sendLensAction(274, false,
     * false) sends "ZoomOut"; the manual focus button's call with id 0 sends "OneKeyFocus".
     */
    private void sendLensAction(int actionId, boolean isLeave, boolean moveOut) {
        String ptzValue = "OneKeyFocus";
        if (moveOut) {
            ptzValue = "Stop";
        } else if (actionId == 274) {
            ptzValue = isLeave ? "ZoomIn" : "ZoomOut";
        } else if (actionId == 277) {
            ptzValue = isLeave ? "Near" : "Far";
        }

        String content = AppConfig.format("<content> <chlId>{%s}</chlId><actionType>%s</actionType></content>", this.imageParams.channelId, ptzValue);
        this.deviceInfo.client.sendXml(4154, "cameraLensCtrlCall", content);
    }

    /**
     * Handles three replies by request code and ends each by posting a handler message rather than
     * touching views directly.
     */
    public void onDataReceived(int request, byte[] data, int reason) {
        if (request == 4160) {
            try {
                if (data != null) {
                    // The reply body is decoded as UTF-8 XML; the snapshot then copies the loaded
                    // values. Mirror is copied from mirrorDefault and the rest from the live
                    // fields.
                    this.imageParams = ImageParams.parse(new String(data, "UTF-8"));
                    this.paramSnapshot.brightness = this.imageParams.brightness;
                    this.paramSnapshot.contrast = this.imageParams.contrast;
                    this.paramSnapshot.hue = this.imageParams.hue;
                    this.paramSnapshot.saturation = this.imageParams.saturation;
                    this.paramSnapshot.mirror = this.imageParams.mirrorDefault;
                    this.paramSnapshot.flip = this.imageParams.flip;
                    this.paramSnapshot.imageShift = this.imageParams.imageShift;
                    this.paramSnapshot.wdrSwitch = this.imageParams.wdrSwitch;
                    this.paramSnapshot.wdrValue = this.imageParams.wdrValue;
                    this.paramSnapshot.whiteBalanceMode = this.imageParams.whiteBalanceMode;
                    this.paramSnapshot.red = this.imageParams.redValue;
                    this.paramSnapshot.blue = this.imageParams.blueValue;
                    this.paramSnapshot.denoiseSwitch = this.imageParams.denoiseSwitch;
                    this.paramSnapshot.denoiseValue = this.imageParams.denoiseValue;
                    this.paramSnapshot.sharpenSwitch = this.imageParams.sharpenSwitch;
                    this.paramSnapshot.sharpenValue = this.imageParams.sharpenValue;
                    this.paramSnapshot.blcMode = this.imageParams.blcMode;
                    this.paramSnapshot.hwdrLevel = this.imageParams.hwdrLevel;
                } else {
                    // A null body resets to a fresh ImageParams instead of keeping the old one.
                    this.imageParams = new ImageParams();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Posted even when the body was null or decoding failed, so refreshColorMenu still
            // runs and removes the loading overlay.
            this.handler.sendEmptyMessage(1);
        } else if (request == 4152) {
            try {
                this.lensInfo = LensInfo.parse(new String(data, "UTF-8"));
                if (this.lensInfo != null) {
                    this.lensState.channelName = this.lensInfo.channelName;
                    // The channel counts as enabled only with a non-null, non-empty channelName.
                    this.lensState.enabled = this.lensInfo.channelName != null && !this.lensInfo.channelName.equals("");
                    this.lensState.focusMode = this.lensInfo.focusMode;
                    this.lensState.focusTypes.clear();
                    this.lensState.focusTypes.addAll(this.lensInfo.focusTypes);
                    this.lensState.focusType = this.lensInfo.focusType;
                    this.lensState.focusInterval = this.lensInfo.focusInterval;
                    // The comma list becomes the options of the focus drop list; "auto,manual"
                    // yields two entries. A null list leaves the previous array in place.
                    if (this.lensInfo.focusTypeList != null) {
                        this.lensState.focusTypeList = this.lensInfo.focusTypeList.split(",");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            this.handler.sendEmptyMessage(2);
        } else if (request == 3918) {
            // The first byte of the body is taken as focusMode, so this reply needs at least one
            // byte; it also marks lens control enabled.
            this.lensState.enabled = true;
            this.lensState.focusMode = data[0];
            this.handler.sendEmptyMessage(2);
        }

    }

    /**
     * Records color as savedColor right away, then posts message 5 for a preview or 3 otherwise,
     * with color in obj and range in arg1.
     */
    public void onChannelColorChanged(String host, int channel, int color, int range, boolean isPreview) {
        this.savedColor = color;
        LogFacade.info("~~~~~~~~~~~onChannelColor:" + this.savedColor);
        Message msg = this.handler.obtainMessage();
        msg.obj = color;
        msg.arg1 = range;
        msg.what = isPreview ? 5 : 3;
        this.handler.sendMessage(msg);
    }

    /**
     * Clears the category highlights first, then opens the tab's menu.
     */
    private void selectTab(int tabId) {
        this.hideMenuHighlights();
        switch(tabId) {
            case 1:
                // Tabs 1 to 4 hide the video view and re-enable the Default button with the normal
                // text color.
                this.loadingView.setVisibility(View.GONE);
                ((TextView) this.titleBar.getChildAt(1)).setEnabled(true);
                ((TextView) this.titleBar.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.camera_configure_text));
                if (this.deviceMode == 7) {
                    ((TextView) this.titleBar.getChildAt(2)).setText(this.getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
                }

                this.showColorMenu();
                break;
            case 2:
                this.loadingView.setVisibility(View.GONE);
                ((TextView) this.titleBar.getChildAt(1)).setEnabled(true);
                ((TextView) this.titleBar.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.camera_configure_text));
                this.showBalanceMenu();
                break;
            case 3:
                this.loadingView.setVisibility(View.GONE);
                ((TextView) this.titleBar.getChildAt(1)).setEnabled(true);
                ((TextView) this.titleBar.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.camera_configure_text));
                this.titleBar.getChildAt(1).setEnabled(true);
                this.showSharpenMenu();
                break;
            case 4:
                this.loadingView.setVisibility(View.GONE);
                ((TextView) this.titleBar.getChildAt(1)).setEnabled(true);
                ((TextView) this.titleBar.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.camera_configure_text));
                this.showImageManager();
                break;
            // The lens tab disables Default and shows it in another color. For type 7 it also
            // relabels Save, which case 1 switches back.
            case 5:
                ((TextView) this.titleBar.getChildAt(1)).setEnabled(false);
                ((TextView) this.titleBar.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.common_text_right));
                if (this.deviceMode == 7) {
                    ((TextView) this.titleBar.getChildAt(2)).setText(this.getResources().getString(R.string.PushConfig_Closed));
                }

                this.showLensMenu();
                break;
            default:
                break;
        }

    }

    /**
     * Builds the view for item ids 259 to 279. 279 starts a lens reset instead of building a view,
     * and unknown ids do nothing.
     */
    @Override
    public void selectMenu(int menuId) {
        String title = "";
        switch(menuId) {
            case 259:
                title = this.createBrightnessView();
                break;
            case 260:
                title = this.createContrastView();
                break;
            case 261:
                title = this.createSaturationView();
                break;
            case 262:
                title = this.createHueView();
                break;
            case 263:
                title = this.createBalanceView();
                break;
            case 264:
                title = this.createRedView();
                break;
            case 265:
                title = this.createBlueView();
                break;
            case 266:
                title = this.createWideDynamicView();
                break;
            case 267:
                title = this.createSharpenView();
                break;
            case 268:
                title = this.createDenoiseView();
                break;
            case 269:
                title = this.createImageShiftView();
                break;
            case 270:
                title = this.createBlcView();
                break;
            case 272:
                title = this.createImageReversalView();
                break;
            case 273:
                title = this.createMirrorFlipView();
                break;
            case 274:
                title = this.createZoomView();
                break;
            case 275:
                title = this.createIrChangeView();
                break;
            case 276:
                title = this.createFocusModeView();
                break;
            case 277:
                title = this.createManualFocusView();
                break;
            case 278:
                title = this.createFocusView();
                break;
            case 279:
                this.showReset();
                break;
            default:
                break;
        }

        // A builder returns "" when it builds nothing, such as a color slider whose maximum is 0
        // or a balance view without modes, and the previous title then stays.
        if (!title.equals("")) {
            this.titleView.setText(title);
        }

    }

    /**
     * Builds one drop list of focus types. In portrait, buttonWidth is 1.5 times the field; a
     * 1080-wide panel with 300-wide lists gives a horizontal gap of (1080 - 600) / 3 = 160 for the
     * left slot, and the list is centered vertically.
     */
    private String createFocusView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 278;
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        int buttonWidth = this.buttonWidth * 3 / 2;
        int itemTopMargin = (panelWidth - buttonWidth * 2) / 3;
        int itemLeftMargin = (panelHeight - this.buttonHeight) / 2;
        // Landscape centers the list horizontally and uses the upper of two vertical slots
        // instead.
        if (!this.portrait) {
            itemTopMargin = (panelWidth - buttonWidth) / 2;
            itemLeftMargin = (panelHeight - this.buttonHeight * 2) / 3;
        }

        ArrayList<ConfigEntry> dropValues = new ArrayList<>();

        // lensState.focusTypeList must be non-null here; only a 4152 reply with a list sets it.
        for(int i = 0; i < this.lensState.focusTypeList.length; ++i) {
            ConfigEntry val = new ConfigEntry();
            val.title = this.lensState.focusTypeList[i];
            val.priority = i;
            dropValues.add(val);
        }

        DropView focusDrop = super.addDropView(this.context, this.contentPanel, buttonWidth, this.buttonHeight, buttonWidth, true, itemTopMargin, itemLeftMargin, 2, this.lensState.focusTypeList.length);
        focusDrop.setValues(dropValues);
        // The list is preselected by looking up focusInterval in the focus type names; with no
        // match it falls back to index 0.
        focusDrop.selectById(this.indexOfStringArray(this.lensState.focusTypeList, this.lensState.focusInterval));
        focusDrop.setItemInterface(this.dropItemListener);
        focusDrop.setId(282);
        return this.getResources().getString(R.string.LiveView_Auto_Focus);
    }

    /**
     * Builds two drop lists: BLC modes in the first slot and HWDR levels in the second. The level
     * list can be used only while the mode is "HWDR".
     */
    private String createBlcView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 270;
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        int buttonWidth = this.buttonWidth * 3 / 2;
        int itemTopMargin = (panelWidth - buttonWidth * 2) / 3;
        int itemLeftMargin = (panelHeight - this.buttonHeight) / 2;
        if (!this.portrait) {
            itemTopMargin = (panelWidth - buttonWidth) / 2;
            itemLeftMargin = (panelHeight - this.buttonHeight * 2) / 3;
        }

        ArrayList<ConfigEntry> blcModeDatas = new ArrayList<>();

        for(int modeData = 0; modeData < this.imageParams.blcModes.size(); ++modeData) {
            ConfigEntry levelData = new ConfigEntry();
            levelData.title = this.imageParams.blcModes.get(modeData);
            levelData.priority = modeData;
            blcModeDatas.add(levelData);
        }

        ArrayList<ConfigEntry> hwdrLevelDatas = new ArrayList<>();

        for(int modeData = 0; modeData < this.imageParams.hwdrLevels.size(); ++modeData) {
            ConfigEntry levelData = new ConfigEntry();
            levelData.title = this.qualityName(this.imageParams.hwdrLevels.get(modeData));
            levelData.priority = modeData;
            hwdrLevelDatas.add(levelData);
        }

        this.modeDropView = super.addDropView(this.context, this.contentPanel, buttonWidth, this.buttonHeight, buttonWidth, true, itemTopMargin, itemLeftMargin, 2, 2);
        this.modeDropView.setValues(blcModeDatas);
        this.modeDropView.selectById(this.indexOfString(this.imageParams.blcModes, this.imageParams.blcMode));
        this.modeDropView.setItemInterface(this.dropItemListener);
        this.modeDropView.setId(280);
        // The second list sits in the second slot: in portrait at x 2 * 160 + 300 = 620 for the
        // example sizes, in landscape at y 2 * gap + buttonHeight.
        this.valueDropView = super.addDropView(this.context, this.contentPanel, buttonWidth, this.buttonHeight, buttonWidth, true, this.portrait ? itemTopMargin * 2 + buttonWidth : itemTopMargin, this.portrait ? itemLeftMargin : itemLeftMargin * 2 + this.buttonHeight, 2, 2);
        this.valueDropView.setValues(hwdrLevelDatas);
        this.valueDropView.selectById(this.indexOfString(this.imageParams.hwdrLevels, this.imageParams.hwdrLevel));
        this.valueDropView.setItemInterface(this.dropItemListener);
        this.valueDropView.setId(281);
        // blcMode must be non-null here. showColorBalanceMenu disables this item when it is null
        // or empty.
        if (this.imageParams.blcMode.equals("HWDR")) {
            this.valueDropView.setEnabledState(true);
            this.valueDropView.setTextColor(this.getResources().getColor(R.color.camera_configure_text));
        } else {
            this.valueDropView.setEnabledState(false);
            this.valueDropView.setTextColor(-7829368);
        }

        return this.getResources().getString(R.string.IPC_Backlight_Compensation);
    }

    /**
     * Maps "low", "medium" and "high" to localized labels; any other level is shown as received.
     */
    private String qualityName(String name) {
        switch(name) {
            case "low":
                return this.getResources().getString(R.string.Configure_Network_SB_Quality_Low);
            case "medium":
                return this.getResources().getString(R.string.Configure_Network_SB_Quality_Medium);
            case "high":
                return this.getResources().getString(R.string.UI_IPC_Config_Sensitivity_High);
            default:
                return name;
        }
    }

    /**
     * Returns the first matching index, or 0 when the string is absent or the list is empty, so a
     * drop list falls back to its first entry.
     */
    private int indexOfString(ArrayList<String> strings, String str) {

        for(int i = 0; i < strings.size(); ++i) {
            if (strings.get(i).equals(str)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Same lookup for arrays: 0 when there is no match.
     */
    private int indexOfStringArray(String[] strings, String str) {
        for(int i = 0; i < strings.length; ++i) {
            if (strings[i].equals(str)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Starts a lens reset when the firmware version is at least "4.0", and otherwise asks the
     * callback to prompt for an upgrade.
     */
    private void showReset() {
        this.loadingView.setVisibility(View.INVISIBLE);
        // String.compareTo compares character by character, so "4.2" passes and "3.9" does not.
        if (this.deviceInfo.firmwareVersion.compareTo("4.0") >= 0) {
            this.sendLensReset();
        } else if (this.callback != null) {
            this.callback.onPromptUpgrade();
        }

    }

    /**
     * Shows the video view, sets ptzMode 1 for focus moves, and centers a single one-key focus
     * button.
     */
    private String createManualFocusView() {
        this.contentPanel.removeAllViews();
        this.ptzMode = 1;
        this.currentMenu = 277;
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.show();
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        // Type 7 hands one-key focus to the callback through onZoomDone; other types send
        // OneKeyFocus with request 4154.
        ButtonClickListener onkeyListener = new ButtonClickListener() {
            @Override
            public void onSelectionChanged(View view, boolean bool) {
                if (CameraImageSettingsView.this.deviceMode == 7) {
                    CameraImageSettingsView.this.onZoomDone();
                } else {
                    CameraImageSettingsView.this.sendLensAction(0, false, false);
                }

            }
        };
        // The button is a square of side iconPad + 2 * thumbWidth, centered in contentPanel. With
        // iconPad 20, thumbWidth 40 and a 1080 by 300 panel, the side is 100 and it sits at x 490,
        // y 100.
        this.addActionButton(this.context, this.contentPanel, R.drawable.ipc_az_onkey, R.drawable.ipc_az_onkey_on, R.drawable.ipc_az_onkey_disable, false, onkeyListener, this.iconPad + this.thumbWidth * 2, this.iconPad, this.iconPad + this.thumbWidth * 2, this.iconPad, (panelWidth - this.iconPad - this.thumbWidth * 2) / 2, (panelHeight - this.iconPad - this.thumbWidth * 2) / 2);
        return this.getResources().getString(R.string.IPC_AZ_Foucs_Mode_Manual);
    }

    private void onZoomDone() {
        if (this.callback != null) {
            this.callback.onResetLens();
        }

    }

    /**
     * Builds one radio button per focus type. It does not set currentMenu, so sends made
     * afterwards still use the previous item's section.
     */
    private String createFocusModeView() {
        this.contentPanel.removeAllViews();
        this.loadingView.setVisibility(View.INVISIBLE);
        int w = this.contentPanel.getLayoutParams().width;
        int h = this.contentPanel.getLayoutParams().height;
        int focusTypeCount = this.lensState.focusTypes.size();
        // Portrait spaces n buttons evenly with a gap before each: 1080 - 2 * 300 = 480, divided
        // by 3, gives 160.
        int mainWidth = w - this.buttonWidth * focusTypeCount;
        int gapLR = mainWidth / (focusTypeCount + 1);
        int gapTB = (h - this.buttonHeight) / 2;
        RadioGroup radioGroup = new RadioGroup(this.context);
        AbsoluteLayout.LayoutParams vl = new AbsoluteLayout.LayoutParams(w, h, 0, 0);
        radioGroup.setLayoutParams(vl);
        radioGroup.setOrientation(0);
        this.contentPanel.addView(radioGroup);
        // Landscape switches the group to vertical, centers each button horizontally and spaces
        // the buttons down the height instead.
        if (!this.portrait) {
            radioGroup.setOrientation(1);
            gapLR = (w - this.buttonWidth) / 2;
            gapTB = (h - this.buttonHeight * focusTypeCount) / (focusTypeCount + 1);
        }

        for(int i = 0; i < focusTypeCount; ++i) {
            RadioButton rb = new RadioButton(this.context);
            rb.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
            rb.setBackground(null);
            rb.setBackgroundResource(R.drawable.camera_radio_selector);
            rb.setTextColor(this.getResources().getColorStateList(R.color.camera_radio_color));
            rb.setGravity(Gravity.CENTER);
            rb.setTextSize(AppConfig.normalTextSize);
            // The listener is attached before setChecked, so the initial check fires it. The
            // equality guard keeps that first call from changing focusType or the menu state.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkedButton, boolean isChecked) {
                    String focusMode = CameraImageSettingsView.this.lensState.focusTypes.get(checkedButton.getId());
                    if (isChecked && !CameraImageSettingsView.this.lensState.focusType.equals(focusMode)) {
                        CameraImageSettingsView.this.lensState.focusType = focusMode;
                        CameraImageSettingsView.this.applyFocusMode(checkedButton.getId());
                    }

                }
            });
            rb.setId(i);
            rb.setText(this.lensState.focusTypes.get(i));
            if (this.lensState.focusType.equals(this.lensState.focusTypes.get(i))) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            this.applyFocusMode(i);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this.buttonWidth, this.buttonHeight);
            params.setMargins(gapLR, gapTB, 0, 0);
            radioGroup.addView(rb, params);
        }

        return this.getResources().getString(R.string.IPC_AZ_Foucs_Mode);
    }

    /**
     * Item 277 is enabled unless the given focus type, trimmed, is "manual"; item 278 is enabled
     * unless it is "auto".
     */
    private void applyFocusMode(int focusType) {
        this.menuList.setItemEnabled(277, !this.lensState.focusTypes.get(focusType).trim().equals("manual"));
        this.menuList.setItemEnabled(278, !this.lensState.focusTypes.get(focusType).trim().equals("auto"));
    }

    /**
     * Builds two radio buttons for IR change focus, laid out like the focus type view, and leaves
     * currentMenu unchanged.
     */
    private String createIrChangeView() {
        this.contentPanel.removeAllViews();
        this.loadingView.setVisibility(View.INVISIBLE);
        int w = this.contentPanel.getLayoutParams().width;
        int h = this.contentPanel.getLayoutParams().height;
        int focusTypeCount = this.switchTextIds.length;
        int mainWidth = w - this.buttonWidth * focusTypeCount;
        int gapLR = mainWidth / (focusTypeCount + 1);
        int gapTB = (h - this.buttonHeight) / 2;
        RadioGroup radioGroup = new RadioGroup(this.context);
        AbsoluteLayout.LayoutParams vl = new AbsoluteLayout.LayoutParams(w, h, 0, 0);
        radioGroup.setLayoutParams(vl);
        radioGroup.setOrientation(0);
        this.contentPanel.addView(radioGroup);
        if (!this.portrait) {
            radioGroup.setOrientation(1);
            gapLR = (w - this.buttonWidth) / 2;
            gapTB = (h - this.buttonHeight * focusTypeCount) / (focusTypeCount + 1);
        }

        for(int i = 0; i < focusTypeCount; ++i) {
            RadioButton rb = new RadioButton(this.context);
            rb.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
            rb.setBackground(null);
            rb.setBackgroundResource(R.drawable.camera_radio_selector);
            rb.setTextColor(this.getResources().getColorStateList(R.color.camera_radio_color));
            rb.setGravity(Gravity.CENTER);
            rb.setTextSize(AppConfig.normalTextSize);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkedButton, boolean isChecked) {
                    // Radio 0 means focusMode 1 and radio 1 means focusMode 0; only a real change
                    // calls sendIrChange.
                    int focusMode = checkedButton.getId() == 0 ? 1 : 0;
                    if (isChecked && CameraImageSettingsView.this.lensState.focusMode != focusMode) {
                        CameraImageSettingsView.this.lensState.focusMode = focusMode;
                        CameraImageSettingsView.this.sendIrChange();
                    }

                }
            });
            rb.setId(i);
            rb.setText(this.switchTextIds[i]);
            // focusMode 1 checks radio 0; any other value, including the initial -1, checks radio
            // 1. With focusMode still -1, that initial check fires the listener, which sets
            // focusMode to 0 and sends.
            int focusMode = this.lensState.focusMode == 1 ? 0 : 1;
            if (focusMode == i) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this.buttonWidth, this.buttonHeight);
            params.setMargins(gapLR, gapTB, 0, 0);
            radioGroup.addView(rb, params);
        }

        return this.getResources().getString(R.string.IPC_AZ_IRChange_Focus);
    }

    /**
     * Shows the video view and sets ptzMode 0 so onToggled reports zoom; contentPanel stays empty.
     */
    private String createZoomView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 274;
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.show();
        this.ptzMode = 0;
        return this.getResources().getString(R.string.LiveView_Ptz_Zoom);
    }

    /**
     * Builds the on/off radios for imageParams.flip under item 273. Radio 0 stores 1 and radio 1
     * stores 0, and a change is sent at once.
     */
    private String createMirrorFlipView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 273;
        int w = this.contentPanel.getLayoutParams().width;
        int h = this.contentPanel.getLayoutParams().height;
        int focusTypeCount = this.switchTextIds.length;
        int mainWidth = w - this.buttonWidth * focusTypeCount;
        int gapLR = mainWidth / (focusTypeCount + 1);
        int gapTB = (h - this.buttonHeight) / 2;
        RadioGroup radioGroup = new RadioGroup(this.context);
        AbsoluteLayout.LayoutParams vl = new AbsoluteLayout.LayoutParams(w, h, 0, 0);
        radioGroup.setLayoutParams(vl);
        radioGroup.setOrientation(0);
        this.contentPanel.addView(radioGroup);
        if (!this.portrait) {
            radioGroup.setOrientation(1);
            gapLR = (w - this.buttonWidth) / 2;
            gapTB = (h - this.buttonHeight * focusTypeCount) / (focusTypeCount + 1);
        }

        for(int i = 0; i < focusTypeCount; ++i) {
            RadioButton rb = new RadioButton(this.context);
            rb.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
            rb.setBackground(null);
            rb.setBackgroundResource(R.drawable.camera_radio_selector);
            rb.setTextColor(this.getResources().getColorStateList(R.color.camera_radio_color));
            rb.setGravity(Gravity.CENTER);
            rb.setTextSize(AppConfig.normalTextSize);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkedButton, boolean isChecked) {
                    int mirror = checkedButton.getId() == 0 ? 1 : 0;
                    if (isChecked && CameraImageSettingsView.this.imageParams.flip != mirror) {
                        CameraImageSettingsView.this.imageParams.flip = mirror;
                        CameraImageSettingsView.this.sendImageParams();
                    }

                }
            });
            rb.setId(i);
            rb.setText(this.switchTextIds[i]);
            // flip 1 checks radio 0. Because the listener is already attached, a flip of 0 or -1
            // checks radio 1, and a stored -1 then changes to 0 and is sent.
            int mirror = this.imageParams.flip == 1 ? 0 : 1;
            if (mirror == i) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this.buttonWidth, this.buttonHeight);
            params.setMargins(gapLR, gapTB, 0, 0);
            radioGroup.addView(rb, params);
        }

        return this.getResources().getString(R.string.UI_IPC_Config_ImageReversal);
    }

    /**
     * Builds the on/off radios for imageParams.mirror under item 272, using the same
     * index-to-value mapping as the flip view.
     */
    private String createImageReversalView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 272;
        int w = this.contentPanel.getLayoutParams().width;
        int h = this.contentPanel.getLayoutParams().height;
        int focusTypeCount = this.switchTextIds.length;
        int mainWidth = w - this.buttonWidth * focusTypeCount;
        int gapLR = mainWidth / (focusTypeCount + 1);
        int gapTB = (h - this.buttonHeight) / 2;
        RadioGroup radioGroup = new RadioGroup(this.context);
        AbsoluteLayout.LayoutParams vl = new AbsoluteLayout.LayoutParams(w, h, 0, 0);
        radioGroup.setLayoutParams(vl);
        radioGroup.setOrientation(0);
        this.contentPanel.addView(radioGroup);
        if (!this.portrait) {
            radioGroup.setOrientation(1);
            gapLR = (w - this.buttonWidth) / 2;
            gapTB = (h - this.buttonHeight * focusTypeCount) / (focusTypeCount + 1);
        }

        for(int i = 0; i < focusTypeCount; ++i) {
            RadioButton rb = new RadioButton(this.context);
            rb.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
            rb.setBackground(null);
            rb.setBackgroundResource(R.drawable.camera_radio_selector);
            rb.setTextColor(this.getResources().getColorStateList(R.color.camera_radio_color));
            rb.setGravity(Gravity.CENTER);
            rb.setTextSize(AppConfig.normalTextSize);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkedButton, boolean isChecked) {
                    // Radio 1 stores 0 and radio 0 stores 1; the guard sends only when the value
                    // changes.
                    int mirror = checkedButton.getId() == 1 ? 0 : 1;
                    if (isChecked && CameraImageSettingsView.this.imageParams.mirror != mirror) {
                        CameraImageSettingsView.this.imageParams.mirror = mirror;
                        CameraImageSettingsView.this.sendImageParams();
                    }

                }
            });
            rb.setId(i);
            rb.setText(this.switchTextIds[i]);
            int mirror = this.imageParams.mirror == 1 ? 0 : 1;
            if (mirror == i) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this.buttonWidth, this.buttonHeight);
            params.setMargins(gapLR, gapTB, 0, 0);
            radioGroup.addView(rb, params);
        }

        return this.getResources().getString(R.string.UI_IPC_Config_ImageMirror);
    }

    /**
     * Builds the image shift slider with a value label beside it in portrait or below it in
     * landscape. The slider covers imageShiftMin to imageShiftMax, and releasing it sends the new
     * shift.
     */
    private String createImageShiftView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 269;
        int sliderHeight;
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        // The label strip is 4 margin units wide in portrait and 2 in landscape, scaled by
        // screenHeight / 640.
        int valueRightMargin = (this.portrait ? Dimens.marginUnit * 4 : Dimens.marginUnit * 2) * AppConfig.screenHeight / 640;
        sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
        int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbWidth;
        this.shiftThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - valueRightMargin - this.thumbWidth : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - valueRightMargin - this.thumbWidth, sliderHeight, sliderHeight2, 1);
        this.shiftThumb.setRange(this.imageParams.imageShiftMin, this.imageParams.imageShiftMax);
        this.shiftThumb.setProgress(this.imageParams.imageShift);
        this.shiftThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
            @Override
            public void onPreview(int value) {
                CameraImageSettingsView.this.shiftLabel.setText(value + "");
            }

            @Override
            public void onValueChanged(int value) {
                CameraImageSettingsView.this.imageParams.imageShift = value;
                CameraImageSettingsView.this.sendImageParams();
            }
        });
        this.shiftLabel = super.addTextView(this.context, this.contentPanel, this.imageParams.brightness + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, this.portrait ? panelWidth - valueRightMargin : 0, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
        // Replaces the initial label text, so the label shows the current shift.
        this.shiftLabel.setText(this.imageParams.imageShift + "");
        return this.getResources().getString(R.string.IPC_Image_Shift);
    }

    /**
     * Builds the denoise slider, its on/off switch (id 8201) and a value label. The slider gets
     * the switch state, and switchListener keeps the two in step.
     */
    private String createDenoiseView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 268;
        int denoiseSwitchSize = Dimens.switchSpacing * AppConfig.screenWidth / 640;
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        // The multiplication happens inside the ternary, before the single division by 640.
        int valueRightMargin = (this.portrait ? Dimens.marginUnit * 3 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
        int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
        int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbOffsetY + denoiseSwitchSize * 2;
        this.denoiseThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - this.thumbOffsetX - this.thumbWidth * 2 - valueRightMargin : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - this.thumbOffsetY - denoiseSwitchSize * 2 - valueRightMargin, sliderHeight, sliderHeight2, 1);
        this.denoiseThumb.setProgressWithMax(this.imageParams.denoiseValue, this.imageParams.denoiseMax);
        this.denoiseThumb.setSwitchState(this.imageParams.denoiseSwitch == 1);
        this.denoiseThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
            @Override
            public void onPreview(int value) {
                CameraImageSettingsView.this.denoiseLabel.setText(value + "");
            }

            @Override
            public void onValueChanged(int value) {
                // Only the release stores and sends; onPreview updates just the label.
                CameraImageSettingsView.this.imageParams.denoiseValue = value;
                CameraImageSettingsView.this.denoiseLabel.setText(value + "");
                CameraImageSettingsView.this.sendImageParams();
            }
        });
        sliderHeight = this.portrait ? panelWidth - this.thumbOffsetX - this.thumbWidth : (panelWidth - this.thumbOffsetX) / 2;
        this.denoiseSwitch = super.addSwitch(this.context, this.contentPanel, "", this.imageParams.denoiseSwitch == 1, 1, this.thumbOffsetX, this.thumbOffsetY, sliderHeight, this.portrait ? (panelHeight - this.thumbOffsetY) / 2 : denoiseSwitchSize, 1);
        this.denoiseSwitch.setId(8201);
        this.denoiseSwitch.setSwitchListener(this.switchListener);
        int pillStartX = this.portrait ? panelWidth - this.thumbOffsetX - this.thumbWidth - valueRightMargin : 0;
        this.denoiseLabel = super.addTextView(this.context, this.contentPanel, this.imageParams.denoiseValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, pillStartX, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
        return this.getResources().getString(R.string.UI_IPC_Config_Denoise);
    }

    /**
     * Builds the wide dynamic slider, its switch (id 8199) and a value label, with the same layout
     * and behavior as the denoise view.
     */
    private String createWideDynamicView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 266;
        int denoiseSwitchSize = Dimens.switchSpacing * AppConfig.screenWidth / 640;
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        int valueRightMargin = (this.portrait ? Dimens.marginUnit * 3 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
        int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
        int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbOffsetY + denoiseSwitchSize * 2;
        this.wideDynamicThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - this.thumbOffsetX - this.thumbWidth * 2 - valueRightMargin : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - this.thumbOffsetY - denoiseSwitchSize * 2 - valueRightMargin, sliderHeight, sliderHeight2, 1);
        this.wideDynamicThumb.setProgressWithMax(this.imageParams.wdrValue, this.imageParams.wdrMax);
        this.wideDynamicThumb.setSwitchState(this.imageParams.wdrSwitch == 1);
        this.wideDynamicThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
            @Override
            public void onPreview(int value) {
                CameraImageSettingsView.this.wideDynamicLabel.setText(value + "");
            }

            @Override
            public void onValueChanged(int value) {
                CameraImageSettingsView.this.imageParams.wdrValue = value;
                CameraImageSettingsView.this.wideDynamicLabel.setText(value + "");
                CameraImageSettingsView.this.sendImageParams();
            }
        });
        sliderHeight = this.portrait ? panelWidth - this.thumbOffsetX - this.thumbWidth : (panelWidth - this.thumbOffsetX) / 2;
        this.wideDynamicSwitch = super.addSwitch(this.context, this.contentPanel, "", this.imageParams.wdrSwitch == 1, 1, this.thumbOffsetX, this.thumbOffsetY, sliderHeight, this.portrait ? (panelHeight - this.thumbOffsetY) / 2 : denoiseSwitchSize, 1);
        this.wideDynamicSwitch.setId(8199);
        this.wideDynamicSwitch.setSwitchListener(this.switchListener);
        int pillStartX = this.portrait ? panelWidth - this.thumbOffsetX - this.thumbWidth - valueRightMargin : 0;
        this.wideDynamicLabel = super.addTextView(this.context, this.contentPanel, this.imageParams.wdrValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, pillStartX, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
        return this.getResources().getString(R.string.UI_IPC_Config_Wide_Dynamic);
    }

    /**
     * Builds the sharpen slider, its switch (id 8200) and a value label, with the same layout as
     * the denoise view.
     */
    private String createSharpenView() {
        this.contentPanel.removeAllViews();
        this.currentMenu = 267;
        int denoiseSwitchSize = Dimens.switchSpacing * AppConfig.screenWidth / 640;
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        int valueRightMargin = (this.portrait ? Dimens.marginUnit * 3 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
        int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
        int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbOffsetY + denoiseSwitchSize * 2;
        this.sharpenThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - this.thumbOffsetX - valueRightMargin - this.thumbWidth * 2 : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - this.thumbOffsetY - denoiseSwitchSize * 2 - valueRightMargin, sliderHeight, sliderHeight2, 1);
        this.sharpenThumb.setProgressWithMax(this.imageParams.sharpenValue, this.imageParams.sharpenMax);
        this.sharpenThumb.setSwitchState(this.imageParams.sharpenSwitch == 1);
        this.sharpenThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
            @Override
            public void onPreview(int value) {
                // Unlike the other sliders, a preview already writes sharpenValue, so a later
                // switch toggle sends the previewed value too.
                CameraImageSettingsView.this.imageParams.sharpenValue = value;
                CameraImageSettingsView.this.sharpenLabel.setText(value + "");
            }

            @Override
            public void onValueChanged(int value) {
                CameraImageSettingsView.this.imageParams.sharpenValue = value;
                CameraImageSettingsView.this.sharpenLabel.setText(value + "");
                CameraImageSettingsView.this.sendImageParams();
            }
        });
        sliderHeight = this.portrait ? panelWidth - this.thumbOffsetX - this.thumbWidth : (panelWidth - this.thumbOffsetX) / 2;
        this.sharpenSwitch = super.addSwitch(this.context, this.contentPanel, "", this.imageParams.sharpenSwitch == 1, 1, this.thumbOffsetX, this.thumbOffsetY, sliderHeight, this.portrait ? (panelHeight - this.thumbOffsetY) / 2 : denoiseSwitchSize, 1);
        this.sharpenSwitch.setId(8200);
        this.sharpenSwitch.setSwitchListener(this.switchListener);
        int pillStartX = this.portrait ? panelWidth - this.thumbOffsetX - this.thumbWidth - valueRightMargin : 0;
        this.sharpenLabel = super.addTextView(this.context, this.contentPanel, this.imageParams.sharpenValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, pillStartX, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
        return this.getResources().getString(R.string.UI_IPC_Config_Sharpen);
    }

    /**
     * Builds a scrollable radio group of white balance modes. It builds nothing and returns ""
     * unless both the mode list and the current mode are present.
     */
    private String createBalanceView() {
        this.contentPanel.removeAllViews();
        if (this.imageParams.whiteBalanceModes != null && this.imageParams.whiteBalanceMode != null) {
            this.currentMenu = 263;
            int w = this.contentPanel.getLayoutParams().width;
            int h = this.contentPanel.getLayoutParams().height;
            int focusTypeCount = this.imageParams.whiteBalanceModes.size();
            int mainWidth = w - this.buttonWidth * (this.portrait ? focusTypeCount : 2);
            int gapLR = mainWidth / ((this.portrait ? focusTypeCount : 2) + 1);
            // Too many modes make the gap negative: 1080 - 4 * 300 = -120, and -120 / 5 = -24, so
            // the gap falls back to twice thumbWidth and the row scrolls.
            if (gapLR < 0) {
                gapLR = this.thumbWidth * 2;
            }

            int gapTB = (h - this.buttonHeight) / 2;
            RadioGroup radioGroup = new RadioGroup(this.context);
            AbsoluteLayout.LayoutParams vl;
            // Landscape stacks the radios in a vertical ScrollView whose content height covers
            // every button and gap.
            if (!this.portrait) {
                radioGroup.setOrientation(1);
                gapLR = (w - this.buttonWidth) / 2;
                gapTB = (h - this.buttonHeight * focusTypeCount) / (focusTypeCount + 1);
                if (gapLR < 0) {
                    gapTB = this.thumbWidth * 2;
                }

                vl = new AbsoluteLayout.LayoutParams(w, gapTB * (focusTypeCount + 1) + this.buttonHeight * focusTypeCount, 0, 0);
                radioGroup.setLayoutParams(vl);
                ScrollView hsv = new ScrollView(this.getContext());
                hsv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                hsv.setVerticalScrollBarEnabled(false);
                this.contentPanel.addView(hsv);
                hsv.addView(radioGroup);
            } else {
                HorizontalScrollView scrollView = new HorizontalScrollView(this.getContext());
                scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                scrollView.setVerticalScrollBarEnabled(false);
                // The row is sized for all buttons plus n + 2 gaps, so it can scroll wider than
                // the panel.
                vl = new AbsoluteLayout.LayoutParams(this.buttonWidth * focusTypeCount + gapLR * (focusTypeCount + 2), h, 0, 0);
                radioGroup.setLayoutParams(vl);
                radioGroup.setOrientation(0);
                this.contentPanel.addView(scrollView);
                scrollView.addView(radioGroup);
            }

            for(int i = 0; i < focusTypeCount; ++i) {
                RadioButton rb = new RadioButton(this.context);
                rb.setButtonDrawable(this.getResources().getDrawable(android.R.color.transparent));
                rb.setBackground(null);
                rb.setBackgroundResource(R.drawable.camera_radio_selector);
                rb.setTextColor(this.getResources().getColorStateList(R.color.camera_radio_color));
                rb.setGravity(Gravity.CENTER);
                rb.setTextSize(AppConfig.normalTextSize);
                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkedButton, boolean isChecked) {
                        String focustype = CameraImageSettingsView.this.imageParams.whiteBalanceModes.get(checkedButton.getId());
                        if (isChecked && !CameraImageSettingsView.this.imageParams.whiteBalanceMode.equals(focustype)) {
                            CameraImageSettingsView.this.imageParams.whiteBalanceMode = focustype;
                            CameraImageSettingsView.this.applyBalanceFocus(checkedButton.getId());
                            CameraImageSettingsView.this.sendImageParams();
                        }

                    }
                });
                rb.setId(i);
                rb.setText(this.balanceName(this.imageParams.whiteBalanceModes.get(i)));
                // Checking the current mode also applies its red and blue enable state. The guard
                // in the listener stops that first check from sending.
                if (this.imageParams.whiteBalanceMode.equals(this.imageParams.whiteBalanceModes.get(i))) {
                    rb.setChecked(true);
                    this.applyBalanceFocus(i);
                } else {
                    rb.setChecked(false);
                }

                RadioGroup.LayoutParams params;
                // Buttons wrap their text with 5 dp padding but never shrink below buttonWidth
                // (portrait) or buttonHeight (landscape).
                if (this.portrait) {
                    params = new RadioGroup.LayoutParams(-2, this.buttonHeight);
                    int padding = DisplayUtil.dp2px(5.0F);
                    rb.setPadding(padding, 0, padding, 0);
                    rb.setMinWidth(this.buttonWidth);
                } else {
                    params = new RadioGroup.LayoutParams(this.buttonWidth, -2);
                    int padding = DisplayUtil.dp2px(5.0F);
                    rb.setPadding(0, padding, 0, padding);
                    rb.setMinHeight(this.buttonHeight);
                }

                // Only the last button gets a trailing margin, so scrolled content ends with a
                // gap.
                params.setMargins(gapLR, gapTB, this.portrait && i == focusTypeCount - 1 ? gapLR : 0, !this.portrait && i == focusTypeCount - 1 ? gapTB : 0);
                radioGroup.addView(rb, params);
            }

            this.menuList.setSelectedItem(263);
            return this.getResources().getString(R.string.UI_IPC_Config_Balance_White);
        } else {
            return "";
        }
    }

    /**
     * Maps known white balance codes to localized labels and returns null for any other code.
     */
    private String balanceName(String mode) {
        switch(mode) {
            case "auto":
                return this.context.getResources().getString(R.string.Configure_NVMS_Record_Auto);
            case "manual":
                return this.context.getResources().getString(R.string.Configure_NVMS_Basic_Manaul);
            case "outdoor":
                return this.context.getResources().getString(R.string.UI_IPC_Config_Balance_White_Outside);
            case "indoor":
                return this.context.getResources().getString(R.string.UI_IPC_Config_Balance_White_Inside);
            case "atw":
                return this.getResources().getString(R.string.IPC_Balance_White_Atw);
            case "lamp":
                return this.getResources().getString(R.string.IPC_Balance_White_Lamp);
            default:
                return null;
        }
    }

    /**
     * Builds the red gain slider and label. It does not set currentMenu, so a red change reaches
     * the device through the whiteBalance block that case 263 writes, which needs currentMenu to
     * still be 263.
     */
    private String createRedView() {
        this.contentPanel.removeAllViews();
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        int valueRightMargin = (this.portrait ? Dimens.marginUnit * 4 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
        int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
        int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbWidth;
        this.redThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - valueRightMargin - this.thumbWidth : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - valueRightMargin - this.thumbWidth, sliderHeight, sliderHeight2, 1);
        this.redThumb.setProgressWithMax(this.imageParams.redValue, this.imageParams.redMax);
        this.redThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
            @Override
            public void onPreview(int value) {
                CameraImageSettingsView.this.redLabel.setText(value + "");
            }

            @Override
            public void onValueChanged(int value) {
                CameraImageSettingsView.this.imageParams.redValue = value;
                CameraImageSettingsView.this.redLabel.setText(value + "");
                CameraImageSettingsView.this.sendImageParams();
            }
        });
        this.redLabel = super.addTextView(this.context, this.contentPanel, this.imageParams.redValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, this.portrait ? panelWidth - valueRightMargin : 0, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
        return this.getResources().getString(R.string.UI_IPC_Config_Red_Rain);
    }

    /**
     * Builds the blue gain slider and label; like the red view, it relies on currentMenu still
     * being 263 when it sends.
     */
    private String createBlueView() {
        this.contentPanel.removeAllViews();
        int panelWidth = this.contentPanel.getLayoutParams().width;
        int panelHeight = this.contentPanel.getLayoutParams().height;
        int valueRightMargin = (this.portrait ? Dimens.marginUnit * 4 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
        int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
        int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbWidth;
        this.blueThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - valueRightMargin - this.thumbWidth : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - valueRightMargin - this.thumbWidth, sliderHeight, sliderHeight2, 1);
        this.blueThumb.setProgressWithMax(this.imageParams.blueValue, this.imageParams.blueMax);
        this.blueThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
            @Override
            public void onPreview(int value) {
                CameraImageSettingsView.this.blueLabel.setText(value + "");
            }

            @Override
            public void onValueChanged(int value) {
                CameraImageSettingsView.this.blueLabel.setText(value + "");
                CameraImageSettingsView.this.imageParams.blueValue = value;
                CameraImageSettingsView.this.sendImageParams();
            }
        });
        this.blueLabel = super.addTextView(this.context, this.contentPanel, this.imageParams.blueValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, this.portrait ? panelWidth - valueRightMargin : 0, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
        return this.getResources().getString(R.string.UI_IPC_Config_Blue_Rain);
    }

    /**
     * Items 264 and 265 are disabled when the chosen mode, trimmed, is "manual", and enabled for
     * any other mode.
     */
    private void applyBalanceFocus(int index) {
        if (this.imageParams.whiteBalanceModes.get(index).trim().equals("manual")) {
            this.menuList.setItemEnabled(264, false);
            this.menuList.setItemEnabled(265, false);
        } else {
            this.menuList.setItemEnabled(264, true);
            this.menuList.setItemEnabled(265, true);
        }

    }

    /**
     * Builds the hue slider and picks its source by deviceMode: imageParams for type 10,
     * colorValues otherwise. With a maximum of 0 or less it clears the content, still sets
     * currentMenu 262, and returns "".
     */
    private String createHueView() {
        int sliderValue;
        int sliderMax;
        if (this.deviceMode == 10) {
            sliderValue = this.imageParams.hue;
            sliderMax = this.imageParams.hueMax;
        } else {
            sliderValue = this.colorValues.hueValue;
            sliderMax = this.colorValues.hueMax;
        }

        this.contentPanel.removeAllViews();
        this.currentMenu = 262;
        if (sliderMax <= 0) {
            return "";
        } else {
            int panelWidth = this.contentPanel.getLayoutParams().width;
            int panelHeight = this.contentPanel.getLayoutParams().height;
            int valueRightMargin = (this.portrait ? Dimens.marginUnit * 4 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
            int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
            int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbWidth;
            this.hueThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - valueRightMargin - this.thumbWidth : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - valueRightMargin - this.thumbWidth, sliderHeight, sliderHeight2, 1);
            this.hueThumb.setProgressWithMax(sliderValue, sliderMax);
            this.hueThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {

                @Override
                public void onPreview(int value) {
                    CameraImageSettingsView.this.hueLabel.setText(value + "");
                }

                @Override
                public void onValueChanged(int value) {
                    CameraImageSettingsView.this.hueLabel.setText(value + "");
                    if (CameraImageSettingsView.this.deviceMode == 10) {
                        CameraImageSettingsView.this.imageParams.hue = value;
                        CameraImageSettingsView.this.sendImageParams();
                    } else {
                        CameraImageSettingsView.this.colorValues.hueValue = value;
                        // Outside type 10 the whole packed color is sent with flag 1 each time the
                        // slider is released.
                        CameraImageSettingsView.this.deviceInfo.client.setChannelColor(CameraImageSettingsView.this.channelIndex - 1, CameraImageSettingsView.this.getCurrentColor(), 1);
                    }

                }
            });
            this.hueLabel = super.addTextView(this.context, this.contentPanel, sliderValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, this.portrait ? panelWidth - valueRightMargin : 0, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
            return this.getResources().getString(R.string.Help_Live_Color_tone);
        }
    }

    /**
     * Builds the saturation slider the same way as the hue view, as item 261.
     */
    private String createSaturationView() {
        int sliderValue;
        int sliderMax;
        if (this.deviceMode == 10) {
            sliderValue = this.imageParams.saturation;
            sliderMax = this.imageParams.saturationMax;
        } else {
            sliderValue = this.colorValues.saturationValue;
            sliderMax = this.colorValues.saturationMax;
        }

        this.contentPanel.removeAllViews();
        this.currentMenu = 261;
        if (sliderMax <= 0) {
            return "";
        } else {
            int panelWidth = this.contentPanel.getLayoutParams().width;
            int panelHeight = this.contentPanel.getLayoutParams().height;
            int valueRightMargin = (this.portrait ? Dimens.marginUnit * 4 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
            int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
            int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbWidth;
            this.saturationThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - valueRightMargin - this.thumbWidth : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - valueRightMargin - this.thumbWidth, sliderHeight, sliderHeight2, 1);
            this.saturationThumb.setProgressWithMax(sliderValue, sliderMax);
            this.saturationThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
                @Override
                public void onPreview(int value) {
                    CameraImageSettingsView.this.saturationLabel.setText(value + "");
                }

                @Override
                public void onValueChanged(int value) {
                    CameraImageSettingsView.this.saturationLabel.setText(value + "");
                    if (CameraImageSettingsView.this.deviceMode == 10) {
                        CameraImageSettingsView.this.imageParams.saturation = value;
                        CameraImageSettingsView.this.sendImageParams();
                    } else {
                        CameraImageSettingsView.this.colorValues.saturationValue = value;
                        CameraImageSettingsView.this.deviceInfo.client.setChannelColor(CameraImageSettingsView.this.channelIndex - 1, CameraImageSettingsView.this.getCurrentColor(), 1);
                    }

                }
            });
            this.saturationLabel = super.addTextView(this.context, this.contentPanel, sliderValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, this.portrait ? panelWidth - valueRightMargin : 0, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
            return this.getResources().getString(R.string.Help_Live_Saturation);
        }
    }

    /**
     * Builds the contrast slider the same way as the hue view, as item 260.
     */
    private String createContrastView() {
        int sliderValue;
        int sliderMax;
        if (this.deviceMode == 10) {
            sliderValue = this.imageParams.contrast;
            sliderMax = this.imageParams.contrastMax;
        } else {
            sliderValue = this.colorValues.contrastValue;
            sliderMax = this.colorValues.contrastMax;
        }

        this.contentPanel.removeAllViews();
        this.currentMenu = 260;
        if (sliderMax <= 0) {
            return "";
        } else {
            int panelWidth = this.contentPanel.getLayoutParams().width;
            int panelHeight = this.contentPanel.getLayoutParams().height;
            int valueRightMargin = (this.portrait ? Dimens.marginUnit * 4 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
            int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
            int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbWidth;
            this.contrastThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - valueRightMargin - this.thumbWidth : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - valueRightMargin - this.thumbWidth, sliderHeight, sliderHeight2, 1);
            this.contrastThumb.setProgressWithMax(sliderValue, sliderMax);
            this.contrastThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
                @Override
                public void onPreview(int value) {
                    CameraImageSettingsView.this.contrastLabel.setText(value + "");
                }

                @Override
                public void onValueChanged(int value) {
                    CameraImageSettingsView.this.contrastLabel.setText(value + "");
                    if (CameraImageSettingsView.this.deviceMode == 10) {
                        CameraImageSettingsView.this.imageParams.contrast = value;
                        CameraImageSettingsView.this.sendImageParams();
                    } else {
                        CameraImageSettingsView.this.colorValues.contrastValue = value;
                        CameraImageSettingsView.this.deviceInfo.client.setChannelColor(CameraImageSettingsView.this.channelIndex - 1, CameraImageSettingsView.this.getCurrentColor(), 1);
                    }

                }
            });
            this.contrastLabel = super.addTextView(this.context, this.contentPanel, sliderValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, this.portrait ? panelWidth - valueRightMargin : 0, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
            return this.getResources().getString(R.string.Help_Live_Contrast);
        }
    }

    /**
     * Builds the brightness slider the same way as the hue view, as item 259.
     */
    private String createBrightnessView() {
        int sliderValue;
        int sliderMax;
        if (this.deviceMode == 10) {
            sliderValue = this.imageParams.brightness;
            sliderMax = this.imageParams.brightnessMax;
        } else {
            sliderValue = this.colorValues.brightnessValue;
            sliderMax = this.colorValues.brightnessMax;
        }

        this.contentPanel.removeAllViews();
        this.currentMenu = 259;
        if (sliderMax <= 0) {
            return "";
        } else {
            int panelWidth = this.contentPanel.getLayoutParams().width;
            int panelHeight = this.contentPanel.getLayoutParams().height;
            int valueRightMargin = (this.portrait ? Dimens.marginUnit * 4 * AppConfig.screenHeight : Dimens.marginUnit * 3 * AppConfig.screenWidth) / 640;
            int sliderHeight = this.portrait ? this.thumbWidth : (panelWidth - this.thumbSize) / 2;
            int sliderHeight2 = this.portrait ? (panelHeight - this.sliderHeight) / 2 : this.thumbWidth;
            this.brightnessThumb = super.addSeekBar(this.context, this.contentPanel, R.drawable.camera_thumb, this.sliderWidth, this.sliderHeight, this.portrait, this.portrait ? panelWidth - valueRightMargin - this.thumbWidth : this.thumbSize, this.portrait ? this.thumbSize : panelHeight - valueRightMargin - this.thumbWidth, sliderHeight, sliderHeight2, 1);
            this.brightnessThumb.setProgressWithMax(sliderValue, sliderMax);
            this.brightnessThumb.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
                @Override
                public void onValueChanged(int value) {
                    CameraImageSettingsView.this.brightnessLabel.setText(value + "");
                    if (CameraImageSettingsView.this.deviceMode == 10) {
                        CameraImageSettingsView.this.imageParams.brightness = value;
                        CameraImageSettingsView.this.sendImageParams();
                    } else {
                        CameraImageSettingsView.this.colorValues.brightnessValue = value;
                        CameraImageSettingsView.this.deviceInfo.client.setChannelColor(CameraImageSettingsView.this.channelIndex - 1, CameraImageSettingsView.this.getCurrentColor(), 1);
                    }

                }

                @Override
                public void onPreview(int value) {
                    CameraImageSettingsView.this.brightnessLabel.setText(value + "");
                }
            });
            this.brightnessLabel = super.addTextView(this.context, this.contentPanel, sliderValue + "", this.getResources().getColor(R.color.camera_configure_text), AppConfig.buttonTextSize, Gravity.CENTER, this.portrait ? valueRightMargin : panelWidth, this.portrait ? panelHeight : valueRightMargin, this.portrait ? panelWidth - valueRightMargin : 0, this.portrait ? 0 : panelHeight - valueRightMargin, 1);
            return this.getResources().getString(R.string.Help_Live_Brightness);
        }
    }

    /**
     * If the packed color now shown differs from savedColor and a client exists, sends savedColor
     * back with flag 1, undoing unsaved slider moves. With savedColor 0x32323232 and current
     * 0x40323232, 0x32323232 is sent.
     */
    private void restoreSavedColor() {
        int color = this.getCurrentColor();
        LogFacade.info("------1---LiveColorView.resetColor() m_iSavedColor = " + this.savedColor + ",color = " + color);
        if (this.savedColor != color && this.deviceInfo != null && this.deviceInfo.client != null) {
            LogFacade.info("-----2----LiveColorView.resetColor() m_iSavedColor = " + this.savedColor + ",color = " + color);
            this.deviceInfo.client.setChannelColor(this.channelIndex - 1, this.savedColor, 1);
        }

    }

    // Packs brightness, contrast, saturation and hue into one int, one byte each.
    private int getCurrentColor() {
        // Each value must stay within 0 to 255, or it spills into the next byte. Brightness 50,
        // contrast 60, saturation 70 and hue 80 pack to 0x323C4650, the inverse of the unpacking
        // in dispatchMessage.
        int r = this.colorValues.brightnessValue;
        int g = this.colorValues.contrastValue;
        int b = this.colorValues.saturationValue;
        int a = this.colorValues.hueValue;
        return r << 24 | g << 16 | b << 8 | a;
    }

    /**
     * Highlights the image button, fills the menu with mirror and flip, and shows the tab title
     * locally and through titleCallback.
     */
    private void showImageManager() {
        if (this.imageButton != null) {
            this.imageButton.setButtonSelected(true);
        }

        this.showImageMenu();
        String message = this.context.getString(R.string.IPCConfigure_Image_Manager);
        this.titleLabel.setText(message);
        if (this.titleCallback != null) {
            this.titleCallback.showMessage(message);
        }

    }

    /**
     * Builds the mirror (272) and flip (273) items, each disabled when its value is -1.
     */
    private void showImageMenu() {
        List<MenuPanel.MenuItem> items = new ArrayList<>();
        new MenuPanel.MenuItem();
        MenuPanel.MenuItem mirror = new MenuPanel.MenuItem();
        mirror.setIconRes(R.drawable.ipc_camera_mirror);
        mirror.setIconOnRes(R.drawable.ipc_camera_mirror_on);
        mirror.setDisabledIconRes(R.drawable.ipc_camera_mirror_disable);
        mirror.setItemId(272);
        mirror.setDisabled(this.imageParams.mirror == -1);
        items.add(mirror);
        MenuPanel.MenuItem flip = new MenuPanel.MenuItem();
        flip.setIconRes(R.drawable.ipc_camera_flip);
        flip.setIconOnRes(R.drawable.ipc_camera_flip_on);
        flip.setDisabledIconRes(R.drawable.ipc_camera_flip_disable);
        flip.setItemId(273);
        flip.setDisabled(this.imageParams.flip == -1);
        items.add(flip);
        this.menuList.setItems(items);
        // Opens mirror, or flip if mirror is unsupported. With both at -1, no item is selected and
        // the previous content stays.
        if (this.imageParams.mirror != -1) {
            this.selectMenu(272);
        } else if (this.imageParams.flip != -1) {
            this.selectMenu(273);
        }

    }

    /**
     * Highlights the az button, fills the lens menu and shows the lens title.
     */
    private void showLensMenu() {
        if (this.azButton != null) {
            this.azButton.setButtonSelected(true);
        }

        this.showAzMenu();
        String message = this.context.getString(R.string.RemoteConfig_Lens_Adjustment);
        this.titleLabel.setText(message);
        if (this.titleCallback != null) {
            this.titleCallback.showMessage(message);
        }

    }

    /**
     * The menu always has zoom and opens on it, which shows the video view.
     */
    private void showAzMenu() {
        List<MenuPanel.MenuItem> items = new ArrayList<>();
        new MenuPanel.MenuItem();
        MenuPanel.MenuItem zoom = new MenuPanel.MenuItem();
        zoom.setIconRes(R.drawable.ipc_az_zoom);
        zoom.setIconOnRes(R.drawable.ipc_az_zoom_on);
        zoom.setDisabledIconRes(R.drawable.ipc_az_zoom_disable);
        zoom.setItemId(274);
        items.add(zoom);
        // Except on type 10, it adds IR change, manual focus and a reset item, created invisible.
        if (this.deviceMode != 10) {
            MenuPanel.MenuItem ircheck = new MenuPanel.MenuItem();
            ircheck.setIconRes(R.drawable.ipc_az_irchange);
            ircheck.setIconOnRes(R.drawable.ipc_az_irchange_on);
            ircheck.setDisabledIconRes(R.drawable.ipc_az_irchange_disable);
            ircheck.setItemId(275);
            items.add(ircheck);
            MenuPanel.MenuItem focus = new MenuPanel.MenuItem();
            focus.setIconRes(R.drawable.ipc_az_manual);
            focus.setIconOnRes(R.drawable.ipc_az_manual_on);
            focus.setDisabledIconRes(R.drawable.ipc_az_manual_diable);
            focus.setItemId(277);
            items.add(focus);
            MenuPanel.MenuItem reset = new MenuPanel.MenuItem();
            reset.setIconRes(R.drawable.ipc_az_reset);
            reset.setIconOnRes(R.drawable.ipc_az_reset_on);
            reset.setDisabledIconRes(R.drawable.ipc_az_reset_disable);
            reset.setItemId(279);
            reset.setVisible(false);
            items.add(reset);
        }

        this.menuList.setItems(items);
        this.selectMenu(274);
    }

    /**
     * Opens the camera tab: sharpen, WDR, denoise, shift and BLC items, with the image manager
     * title.
     */
    private void showSharpenMenu() {
        if (this.cameraButton != null) {
            this.cameraButton.setButtonSelected(true);
        }

        this.showColorBalanceMenu();
        String message = this.context.getString(R.string.IPCConfigure_Image_Manager);
        this.titleLabel.setText(message);
        if (this.titleCallback != null) {
            this.titleCallback.showMessage(message);
        }

    }

    /**
     * Each item is disabled when its backing value is -1, so the device reply decides what this
     * tab offers.
     */
    private void showColorBalanceMenu() {
        List<MenuPanel.MenuItem> items = new ArrayList<>();
        new MenuPanel.MenuItem();
        MenuPanel.MenuItem sharpen = new MenuPanel.MenuItem();
        sharpen.setIconRes(R.drawable.ipc_camera_sharpen);
        sharpen.setIconOnRes(R.drawable.ipc_camera_sharpen_on);
        sharpen.setDisabledIconRes(R.drawable.ipc_camera_sharpen_disable);
        sharpen.setItemId(267);
        sharpen.setDisabled(this.imageParams.sharpenValue == -1);
        items.add(sharpen);
        MenuPanel.MenuItem widDynamic = new MenuPanel.MenuItem();
        widDynamic.setIconRes(R.drawable.ipc_camera_wide_dynamic);
        widDynamic.setIconOnRes(R.drawable.ipc_camera_wide_dynamic_on);
        widDynamic.setDisabledIconRes(R.drawable.ipc_camera_wide_dynamic_disable);
        widDynamic.setItemId(266);
        widDynamic.setDisabled(this.imageParams.wdrValue == -1);
        items.add(widDynamic);
        MenuPanel.MenuItem denoise = new MenuPanel.MenuItem();
        denoise.setIconRes(R.drawable.ipc_camera_denoise);
        denoise.setIconOnRes(R.drawable.ipc_camera_denoise_on);
        denoise.setDisabledIconRes(R.drawable.ipc_camera_denoise_disable);
        denoise.setItemId(268);
        denoise.setDisabled(this.imageParams.denoiseValue == -1);
        items.add(denoise);
        MenuPanel.MenuItem offset = new MenuPanel.MenuItem();
        offset.setIconRes(R.drawable.ipc_camera_shift);
        offset.setIconOnRes(R.drawable.ipc_camera_shift_on);
        offset.setDisabledIconRes(R.drawable.ipc_camera_shift_disable);
        offset.setItemId(269);
        // Shift is disabled only when value, default, maximum and minimum are all -1.
        offset.setDisabled(this.imageParams.imageShift == -1 && this.imageParams.imageShiftDefault == -1 && this.imageParams.imageShiftMax == -1 && this.imageParams.imageShiftMin == -1);
        items.add(offset);
        MenuPanel.MenuItem blc = new MenuPanel.MenuItem();
        blc.setIconRes(R.drawable.ipc_camera_blc);
        blc.setIconOnRes(R.drawable.ipc_camera_blc_on);
        blc.setDisabledIconRes(R.drawable.ipc_camera_blc_disable);
        // BLC needs a mode list and a non-empty current mode.
        blc.setDisabled(this.imageParams.blcModes == null || this.imageParams.blcMode == null || this.imageParams.blcMode.equals(""));
        blc.setItemId(270);
        items.add(blc);
        this.menuList.setItems(items);
        // Opens sharpen only when it is supported; otherwise the previous content stays until the
        // user picks an item.
        if (this.imageParams.sharpenValue != -1) {
            this.selectMenu(267);
        }

    }

    /**
     * Highlights the balance button, fills the menu with the balance items and shows the balance
     * title.
     */
    private void showBalanceMenu() {
        if (this.balanceButton != null) {
            this.balanceButton.setButtonSelected(true);
        }

        this.buildBalanceMenu();
        String message = this.context.getString(R.string.IPCConfigure_Color_Balance);
        this.titleLabel.setText(message);
        if (this.titleCallback != null) {
            this.titleCallback.showMessage(message);
        }

    }

    /**
     * White balance (263), red gain (264) and blue gain (265); opening 263 first sets currentMenu
     * 263, which the red and blue sliders send through.
     */
    private void buildBalanceMenu() {
        List<MenuPanel.MenuItem> items = new ArrayList<>();
        MenuPanel.MenuItem balance = new MenuPanel.MenuItem();
        balance.setIconRes(R.drawable.ipc_camera_white_balance);
        balance.setIconOnRes(R.drawable.ipc_camera_white_balance_on);
        balance.setDisabledIconRes(R.drawable.ipc_camera_white_balance_disable);
        balance.setItemId(263);
        items.add(balance);
        MenuPanel.MenuItem red = new MenuPanel.MenuItem();
        red.setIconRes(R.drawable.ipc_camera_red_gain);
        red.setIconOnRes(R.drawable.ipc_camera_red_gain_on);
        red.setDisabledIconRes(R.drawable.ipc_camera_red_gain_disable);
        red.setItemId(264);
        items.add(red);
        MenuPanel.MenuItem blue = new MenuPanel.MenuItem();
        blue.setIconRes(R.drawable.ipc_camera_blue_gain);
        blue.setIconOnRes(R.drawable.ipc_camera_blue_gain_on);
        blue.setDisabledIconRes(R.drawable.ipc_camera_blue_gain_disable);
        blue.setItemId(265);
        items.add(blue);
        this.menuList.setItems(items);
        this.selectMenu(263);
    }

    /**
     * Highlights the color button, fills the menu with the color items and shows the color title.
     */
    private void showColorMenu() {
        if (this.colorButton != null) {
            this.colorButton.setButtonSelected(true);
        }

        this.buildColorMenu();
        String message = this.context.getString(R.string.Help_Live_Color);
        this.titleLabel.setText(message);
        if (this.titleCallback != null) {
            this.titleCallback.showMessage(message);
        }

    }

    /**
     * Lists brightness, hue, saturation and contrast. Each is disabled when its maximum is 0 or
     * less, read from imageParams for type 10 and from colorValues otherwise.
     */
    private void buildColorMenu() {
        List<MenuPanel.MenuItem> items = new ArrayList<>();
        new MenuPanel.MenuItem();
        MenuPanel.MenuItem brightness = new MenuPanel.MenuItem();
        brightness.setIconRes(R.drawable.ipc_camera_brightness);
        brightness.setIconOnRes(R.drawable.ipc_camera_brightness_on);
        brightness.setDisabledIconRes(R.drawable.ipc_camera_brightness_disable);
        brightness.setItemId(259);
        brightness.setDisabled(this.deviceMode == 10 ? this.imageParams.brightnessMax <= 0 : this.colorValues.brightnessMax <= 0);
        items.add(brightness);
        MenuPanel.MenuItem hue = new MenuPanel.MenuItem();
        hue.setIconRes(R.drawable.ipc_camera_hue);
        hue.setIconOnRes(R.drawable.ipc_camera_hue_on);
        hue.setDisabledIconRes(R.drawable.ipc_camera_hue_disable);
        hue.setItemId(262);
        hue.setDisabled(this.deviceMode == 10 ? this.imageParams.hueMax <= 0 : this.colorValues.hueMax <= 0);
        items.add(hue);
        MenuPanel.MenuItem saturation = new MenuPanel.MenuItem();
        saturation.setIconRes(R.drawable.ipc_camera_saturation);
        saturation.setIconOnRes(R.drawable.ipc_camera_saturation_on);
        saturation.setDisabledIconRes(R.drawable.ipc_camera_saturation_disable);
        saturation.setItemId(261);
        saturation.setDisabled(this.deviceMode == 10 ? this.imageParams.saturationMax <= 0 : this.colorValues.saturationMax <= 0);
        items.add(saturation);
        MenuPanel.MenuItem contrast = new MenuPanel.MenuItem();
        contrast.setIconRes(R.drawable.ipc_camera_contrast);
        contrast.setIconOnRes(R.drawable.ipc_camera_contrast_on);
        contrast.setDisabledIconRes(R.drawable.ipc_camera_contrast_disable);
        contrast.setItemId(260);
        contrast.setDisabled(this.deviceMode == 10 ? this.imageParams.contrastMax <= 0 : this.colorValues.contrastMax <= 0);
        items.add(contrast);
        this.menuList.setItems(items);
        // Opens the first supported item in the order brightness, hue, saturation, contrast. Only
        // the fallbacks also mark the item through setSelectedItem.
        if (this.deviceMode == 10 ? this.imageParams.brightnessMax > 0 : this.colorValues.brightnessMax > 0) {
            this.selectMenu(259);
        } else if (this.deviceMode == 10 ? this.imageParams.hueMax > 0 : this.colorValues.hueMax > 0) {
            this.selectMenu(262);
            this.menuList.setSelectedItem(262);
        } else if (this.deviceMode == 10 ? this.imageParams.saturationMax > 0 : this.colorValues.saturationMax > 0) {
            this.selectMenu(261);
            this.menuList.setSelectedItem(261);
        } else if (this.deviceMode == 10 ? this.imageParams.contrastMax > 0 : this.colorValues.contrastMax > 0) {
            this.selectMenu(260);
            this.menuList.setSelectedItem(260);
        }

    }

    /**
     * Clears the selected look from the category buttons. Color is cleared whenever it is active,
     * the other four only while enabled.
     */
    private void hideMenuHighlights() {
        if (this.colorButton != null && this.colorButton.isActive()) {
            this.colorButton.setButtonSelected(false);
        }

        if (this.balanceButton != null && this.balanceButton.isActive() && this.balanceButton.isEnabled()) {
            this.balanceButton.setButtonSelected(false);
        }

        if (this.cameraButton != null && this.cameraButton.isActive() && this.cameraButton.isEnabled()) {
            this.cameraButton.setButtonSelected(false);
        }

        if (this.imageButton != null && this.imageButton.isActive() && this.imageButton.isEnabled()) {
            this.imageButton.setButtonSelected(false);
        }

        if (this.azButton != null && this.azButton.isActive() && this.azButton.isEnabled()) {
            this.azButton.setButtonSelected(false);
        }

    }

    /**
     * Decides which tabs can be used from the data just received, opens the color tab when it
     * applies, and always ends by hiding the loading overlay.
     */
    public void refreshColorMenu() {
        if (this.deviceMode == 10) {
            if (this.imageParams.whiteBalanceModes != null && this.imageParams.whiteBalanceMode != null) {
                this.balanceButton.setEnabled(true);
                this.balanceButton.setButtonSelected(false);
            } else {
                this.balanceButton.setIconRes(R.drawable.ipc_camera_color_balance_disable);
                this.balanceButton.setEnabled(false);
            }

            // The image tab is disabled only when both mirror and flipDefault are -1.
            if (this.imageParams.mirror == -1 && this.imageParams.flipDefault == -1) {
                this.imageButton.setIconRes(R.drawable.ipc_camera_image_disable);
                this.imageButton.setEnabled(false);
            } else {
                this.imageButton.setEnabled(true);
                this.imageButton.setButtonSelected(false);
            }

            // The camera tab is disabled only when the sharpen, WDR and denoise switch defaults
            // and the shift default are all -1.
            if (this.imageParams.sharpenSwitchDefault == -1 && this.imageParams.wdrSwitchDefault == -1 && this.imageParams.denoiseSwitchDefault == -1 && this.imageParams.imageShiftDefault == -1) {
                this.cameraButton.setIconRes(R.drawable.ipc_camera_camera_disable);
                this.cameraButton.setEnabled(false);
            } else {
                this.cameraButton.setEnabled(true);
                this.cameraButton.setButtonSelected(false);
            }

            // With all four color values at -1, the color tab, the Default button, the menu
            // selection, the content and the title are cleared. Otherwise the color tab is
            // selected and rebuilt.
            if (this.imageParams.brightness == -1 && this.imageParams.saturation == -1 && this.imageParams.hue == -1 && this.imageParams.contrast == -1) {
                this.colorButton.setIconRes(R.drawable.ipc_camera_color_disable);
                this.colorButton.setEnabled(false);
                ((TextView) this.titleBar.getChildAt(1)).setEnabled(false);
                ((TextView) this.titleBar.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.common_text_right));
                this.menuList.clearSelection();
                this.contentPanel.removeAllViews();
                this.titleView.setText("");
            } else {
                this.colorButton.setButtonSelected(true);
                this.colorButton.setEnabled(true);
                ((TextView) this.titleBar.getChildAt(1)).setEnabled(true);
                ((TextView) this.titleBar.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.camera_configure_text));
                this.buildColorMenu();
            }
        } else if (this.colorValues.hueMax <= 0 && this.colorValues.brightnessMax <= 0 && this.colorValues.contrastMax <= 0 && this.colorValues.saturationMax <= 0) {
            this.colorButton.setIconRes(R.drawable.ipc_camera_color_disable);
            this.colorButton.setEnabled(false);
        } else {
            this.colorButton.setEnabled(true);
            this.colorButton.setButtonSelected(true);
            ((TextView) this.titleBar.getChildAt(1)).setEnabled(true);
            ((TextView) this.titleBar.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.camera_configure_text));
            this.buildColorMenu();
        }

        this.hideLoading(this.rootPanel);
    }

    /**
     * Type 7 first restores the saved color. Every type then marks lens control unavailable and
     * disables the az button until new lens data arrives.
     */
    public void resetColorMenu() {
        if (this.deviceMode == 7) {
            this.restoreSavedColor();
        }

        this.lensState.enabled = false;
        this.azButton.setIconRes(R.drawable.ipc_camera_az_disable);
        this.azButton.setEnabled(false);
    }

    /**
     * Asks the device for a lens reset over HTTP on a new thread, because Android forbids network
     * I/O on the UI thread. The result is only logged and nothing is reported to the views.
     */
    private void sendLensReset() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // deviceInfo is read when the thread runs; a null device ends the request
                // silently.
                if (CameraImageSettingsView.this.deviceInfo == null) {
                    return;
                }

                String path = "http://" + CameraImageSettingsView.this.deviceInfo.address + "/AZControl/0/LensReset";
                URL url = null;

                try {
                    url = new URL(path);
                    HttpURLConnection con = (HttpURLConnection)url.openConnection();
                    con.setRequestMethod("GET");
                    // Connecting may take up to 5 seconds; reading may wait up to 2,000,000 ms,
                    // about 33 minutes.
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(2000000);
                    String loginValue = CameraImageSettingsView.this.deviceInfo.userName + ":" + CameraImageSettingsView.this.deviceInfo.password;
                    // Basic authorization from "user:password". Base64 flag 2 is NO_WRAP, so no
                    // line break enters the header.
                    con.setRequestProperty("Authorization", "Basic " + new String(Base64.encodeToString(loginValue.getBytes(), 2)));
                    con.getResponseCode();
                    con.connect();
                    if (con.getResponseCode() == 200) {
                        Log.e("ipccamera", "Get方式请求成功，result--->" + AppConfig.readStream(con.getInputStream()));
                    } else {
                        Log.e("ipccamera", "Get方式请求失败");
                    }

                    con.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        })).start();
    }

    /**
     * Called after the Default prompt from restoreDefaultColor. It copies every default into its
     * live field, redraws the open item, and sends one XML that holds all four color fields plus
     * each other section that is supported.
     */
    @Override
    public void onDialogConfirm(int dialogId) {
        this.imageParams.brightness = this.imageParams.brightnessDefault;
        this.imageParams.contrast = this.imageParams.contrastDefault;
        this.imageParams.hue = this.imageParams.hueDefault;
        this.imageParams.saturation = this.imageParams.saturationDefault;
        this.imageParams.mirror = this.imageParams.mirrorDefault;
        this.imageParams.flip = this.imageParams.flipDefault;
        this.imageParams.imageShift = this.imageParams.imageShiftDefault;
        this.imageParams.wdrSwitch = this.imageParams.wdrSwitchDefault;
        this.imageParams.wdrValue = this.imageParams.wdrValueDefault;
        this.imageParams.whiteBalanceMode = this.imageParams.whiteBalanceModeDefault;
        this.imageParams.redValue = this.imageParams.redDefault;
        this.imageParams.blueValue = this.imageParams.blueDefault;
        this.imageParams.denoiseSwitch = this.imageParams.denoiseSwitchDefault;
        this.imageParams.denoiseValue = this.imageParams.denoiseDefault;
        this.imageParams.sharpenSwitch = this.imageParams.sharpenSwitchDefault;
        this.imageParams.sharpenValue = this.imageParams.sharpenDefault;
        this.imageParams.blcMode = this.imageParams.blcModeDefault;
        this.imageParams.hwdrLevel = this.imageParams.hwdrLevelDefault;
        selectMenu(this.currentMenu);
        StringBuffer strBuf = new StringBuffer(AppConfig.format("<content> <chl  id=\"{%s}\">",this.imageParams.channelId));
        // The four color fields are appended whatever their values. The following sections are
        // added only when the value is not -1, or the string is non-null and non-empty.
        this.appendModeBuffer(strBuf, 259);
        this.appendModeBuffer(strBuf, 260);
        this.appendModeBuffer(strBuf, 262);
        this.appendModeBuffer(strBuf, 261);
        if (this.imageParams.mirror != -1) {
            this.setMirrorBuffer(strBuf);
        }

        if (this.imageParams.flip != -1) {
            this.setFlipBuffer(strBuf);
        }

        if (this.imageParams.imageShift != -1) {
            this.setImageShiftBuffer(strBuf);
        }

        if (this.imageParams.wdrSwitch != -1) {
            this.setWDRBuffer(strBuf);
        }

        if (this.imageParams.whiteBalanceMode != null && !this.imageParams.whiteBalanceMode.equals("")) {
            this.setWhiteBalanceBuffer(strBuf);
        }

        if (this.imageParams.denoiseSwitch != -1) {
            this.setDenoiseBuffer(strBuf);
        }

        if (this.imageParams.sharpenSwitch != -1) {
            this.setSharpenBuffer(strBuf);
        }

        if (this.imageParams.blcModes != null && this.imageParams.blcMode != null) {
            this.setBLCModeBuffer(strBuf);
        }

        strBuf.append("</chl></content>");
        // Sent with request 4161 and method editChlVideoParam, the same as single edits, but
        // carrying every section at once.
        this.deviceInfo.client.sendXml(4161, "editChlVideoParam", strBuf.toString());
    }

    /**
     * The dialog cancel, touch and item click callbacks need no action here.
     */
    @Override
    public void onDialogCancel(int dialogId) {
    }

    @Override
    public void onTouch(MotionEvent ev) {
    }

    @Override
    public void onItemClick(int index) {
    }

    /**
     * Lens capabilities and settings for the current channel. focusMode stays -1 until a 4152 or
     * 3918 reply sets it, and focusTypes is emptied and refilled on each 4152 reply.
     */
    class LensState {
        String channelName;
        boolean enabled = false;
        int focusMode = -1;
        ArrayList<String> focusTypes = new ArrayList<>();
        public String focusType = null;
        public String focusInterval = null;
        public String[] focusTypeList = null;

        LensState() {
        }
    }

    /**
     * The four color values and their maxima, all 0 until the first message 3; a maximum of 0
     * disables its slider and menu item.
     */
    class ColorValues {
        int brightnessValue;
        int brightnessMax;
        int hueValue;
        int hueMax;
        int saturationValue;
        int saturationMax;
        int contrastValue;
        int contrastMax;

        ColorValues() {
        }
    }

    /**
     * Holds the values loaded from the device; onDataReceived fills it after each successful 4160
     * parse.
     */
    class ParamSnapshot {
        int brightness;
        int contrast;
        int hue;
        int saturation;
        int mirror;
        int flip;
        int imageShift;
        int wdrSwitch;
        int wdrValue;
        String whiteBalanceMode;
        int red;
        int blue;
        int denoiseSwitch;
        int denoiseValue;
        int sharpenSwitch;
        int sharpenValue;
        String blcMode;
        String hwdrLevel;
        String note = null;
        int count = 0;
        int index = -1;

        ParamSnapshot() {
        }
    }
}
