/*
 * Shows and edits a device's basic settings page, filled from data the device sends back and
 * written back to it as one binary packet. onLayoutDone asks the session for data and shows a
 * loading overlay. onDataReceived splits each reply into a header, record descriptors and values,
 * and hands each value to applyField, which stores it in a field. Key 280 posts to refreshHandler,
 * which builds the widgets on the first message and only refreshes them after that. On close,
 * sendConfig reads the widgets back and writes the same header, descriptor and value layout,
 * leaving out the video format and video output records when they match savedVideoFormat and
 * savedVideoOutput.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;

import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BasicSettingsView extends DeviceSettingsView {

    private ScrollView scrollView = null;

    private EditText deviceNameEdit=null;
    private EditText deviceIdEdit=null;
    private DropView videoFormatDrop=null;
    private DropView maxOnlineUserDrop=null;
    private DropView videoOutputDrop=null;
    private SwitchView passwordCheckBox=null;
    private SwitchView systemTimeCheckBox=null;
    private DropView screenSaverDrop=null;
    private DropView dateFormatDrop=null;
    private DropView timeFormatDrop=null;


    /**
     * Copied from this view's layout params in onLayoutDone, then used to size the scroll area and
     * every loading overlay.
     */
    private int layoutWidth;
    private int layoutHeight;

    /**
     * Set from key -1023. applyField uses it to choose between ByteBlob and PaddedBlob when
     * reading the name, and buildViews passes it to MaxBytesInputFilter as the device name limit.
     */
    private int protocolVersion;
    private int deviceId;
    private String deviceName;
    /**
     * Bit 1 offers NTSC (id 0) and bit 2 offers PAL (id 1) in the video format list. If neither
     * bit is set, the list is empty.
     */
    private int videoFormatMask;
    private int videoFormat;
    private int passwordCheckEnabled;
    private int maxOnlineUser;
    /**
     * Each set bit from 1 through 128 adds one video output option whose id equals that bit. For
     * example, a mask of 129 offers CVBS (id 1) and HDMI (id 128).
     */
    private int videoOutputMask;
    private int videoOutput;
    private int screenSaverMode;
    private int screenSaverTimeout;
    private int dateFormat;
    private int timeFormat;
    private int powerMode;
    private int timeOffset;
    private int dstEnabled;
    /**
     * Set from key -1005, this is the number of choices in the max online user list.
     * maxOnlineUser, set from key 280, is the choice currently selected.
     */
    private int maxOnlineUsers;
    private int systemTimeEnabled;

    /**
     * The values last loaded or sent. sendConfig writes records 260 and 276 only when the current
     * selection differs from them, and onCloseCallback asks for confirmation only when the video
     * format differs.
     */
    private int savedVideoFormat;
    private int savedVideoOutput;

    /**
     * Option lists for the drop views. Each entry's priority is the value passed to selectById, so
     * it must match the number the device reports for that setting.
     */
    private ArrayList<ConfigEntry> videoFormats = null;
    private ArrayList<ConfigEntry> maxOnlineUserItems = null;
    private ArrayList<ConfigEntry> videoOutputItems = null;
    private ArrayList<ConfigEntry> screenSaverItems = null;
    private ArrayList<ConfigEntry> dateFormatItems = null;
    private ArrayList<ConfigEntry> timeFormatItems = null;
    private ArrayList<ConfigEntry> extraItems = null;

    private AbsoluteLayout rootLayout = null;

    /**
     * Nothing happens when an option is picked; sendConfig reads the selections later with
     * getSelectedId.
     */
    private DropView.ItemSelectListener itemListener = new DropView.ItemSelectListener()
    {
        @Override
        public void onItemSelected(DropView view, BaseAdapter adapter, int position, long id)
        {
        }
    };

    /**
     * A Handler made with no Looper argument belongs to the thread that creates this view.
     * Messages posted from applyField therefore run buildViews and refreshViews on that thread.
     */
    private Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // the first reply builds the page, later replies only refresh it
            if (scrollView == null)
            {
                // scrollView stays null until buildViews runs, so this branch runs once. It needs
                // videoFormatMask, maxOnlineUsers and videoOutputMask to be stored already,
                // because the option lists are built from them.
                buildViews();
            }
            else
            {
                // Later replies reuse the widgets already built. The option lists are not rebuilt,
                // so new masks or counts that arrive later do not change the choices shown.
                refreshViews();
            }
        }
    };

    public BasicSettingsView(Context context, String device)
    {
        super(context, device);
    }

    @Override
    public void onLayoutDone()
    {
        // The layout params must carry explicit pixel sizes here, because they are used directly
        // as widths and heights.
        layoutWidth = getLayoutParams().width;
        layoutHeight = getLayoutParams().height;

        ArrayList<Integer> activateKeys = new ArrayList<Integer>();
        activateKeys.add(64513);
        activateKeys.add(64527);
        activateKeys.add(64531);
        activateKeys.add(64535);
        // The request is skipped when there is no session.
        if (session != null) session.applyChannelSelection(activateKeys, false);

        // The overlay covers the whole view until buildViews or refreshViews calls hideLoading.
        showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);
    }

    /**
     * Lays out rows from top to bottom in an absolute layout, with cy as the running y position.
     * Each row is cellHeight tall and is followed by a 1-pixel divider. Design sizes are scaled to
     * the screen against a 640-wide and 1136-tall reference. For example, a margin of 20 on a
     * 1080-wide screen becomes 20*1080/640 = 33 after integer division.
     */
    private void buildViews()
    {
        int cy, scrollHeight;
        int marginW;
        marginW = Dimens.horizontalMargin * AppConfig.screenWidth / 640;

        // The scroll view starts below the title bar and fills the rest of the view. For example,
        // with a layoutHeight of 1000 and a titleBarHeight of 100, it is 900 tall and placed at y
        // 100.
        cy = layoutHeight - this.titleBarHeight;
        scrollHeight = cy;
        cy = this.titleBarHeight;
        scrollView = addScrollView(getContext(), this, layoutWidth, scrollHeight, 0, cy, 1);

        AbsoluteLayout rootLayout = addLayout(getContext(), scrollView, layoutWidth, scrollHeight, 0, 0);
        rootLayout.setBackgroundColor(Color.WHITE);

        int cellHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;
        int fontHeight = Dimens.editHeight * AppConfig.screenHeight / 1136;
        // This offset centres a value widget of height fontHeight in a row of height cellHeight.
        // For example, (88 - 60) / 2 = 14.
        int labelOffset = (cellHeight - fontHeight) / 2;

        int ew = layoutWidth;
        // The label column takes 40% of the width and the value column 60%, each minus one margin,
        // and the value column starts at marginW + ex. With a width of 1080 and a margin of 33: ex
        // = 432 - 33 = 399 and dx = 648 - 33 = 615. The value column then spans 432 to 1047, which
        // ends one margin short of the right edge.
        int ex = (int)(ew * 0.4) - marginW;
        int dx = (int)(ew * 0.6) - marginW;
        int regularWidth = AppConfig.screenWidth - marginW * 2;
        int checkHeight = Dimens.switchHeight * AppConfig.screenHeight / 1136;
        int checkWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;
        // Switches are aligned right, one margin in from the screen edge, and centred vertically
        // in their row by checkY.
        int checkX = AppConfig.screenWidth - marginW - checkWidth;
        int checkY = (cellHeight - checkHeight) / 2;

        cy = 0;

        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_DeviceName),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        deviceNameEdit = addEditText(getContext(), rootLayout, "",
                dx, fontHeight, marginW + ex, cy + labelOffset, 1, 1);
        deviceNameEdit.setEllipsize(TextUtils.TruncateAt.END);

        cy = cy + cellHeight;
        // Each divider is a 1-pixel-high empty text view in the line colour, which is why cy then
        // moves forward by 1.
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Information_System_DeviceID),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        deviceIdEdit = addEditText(getContext(), rootLayout, "",
                dx, fontHeight, marginW + ex, cy + labelOffset, 1, 2);
        deviceIdEdit.setEllipsize(TextUtils.TruncateAt.END);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_VideoFormat),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        videoFormats = new ArrayList<ConfigEntry>();
        // The ids here are compared with the videoFormat the device reports and with what
        // sendConfig writes back for key 260.
        if((videoFormatMask & 1) == 1)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 0;
            item.title = "NTSC";
            videoFormats.add(item);
        }
        if((videoFormatMask & 2) == 2)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 1;
            item.title = "PAL";
            videoFormats.add(item);
        }
        videoFormatDrop = addDropView(getContext(), rootLayout, dx, fontHeight, dx, true, marginW + ex, cy + labelOffset, 2, videoFormats.size());
        videoFormatDrop.setValues(videoFormats);
        videoFormatDrop.selectById(videoFormat);
        // Records the starting format so that onCloseCallback can tell whether the user changed
        // it.
        savedVideoFormat = videoFormat;
        videoFormatDrop.setItemInterface(itemListener);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_PWDCheck),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        passwordCheckBox = addSwitch(getContext(), rootLayout, "", false, 1, checkWidth, checkHeight,
                checkX, cy + checkY, 1);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_SystemTime),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        systemTimeCheckBox = addSwitch(getContext(), rootLayout, "", false, 1, checkWidth, checkHeight,
                checkX, cy + checkY, 1);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_MaxOnlineUser),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);

        int i;
        maxOnlineUserItems = new ArrayList<ConfigEntry>();
        // Builds the choices 1 to maxOnlineUsers, each with an id equal to its number. For
        // example, maxOnlineUsers = 4 gives ids 1, 2, 3 and 4.
        for(i=0; i<maxOnlineUsers; i++)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = i + 1;
            item.title = "" + (i + 1);
            maxOnlineUserItems.add(item);
        }
        maxOnlineUserDrop = addDropView(getContext(), rootLayout, dx, fontHeight, dx, true, marginW + ex, cy + labelOffset, 2, maxOnlineUserItems.size());
        maxOnlineUserDrop.setValues(maxOnlineUserItems);
        // Picks the entry at index maxOnlineUser - 1, whose id is maxOnlineUser. This needs 1 <=
        // maxOnlineUser <= maxOnlineUsers, otherwise get throws IndexOutOfBoundsException. For
        // example, a value of 2 selects index 1.
        maxOnlineUserDrop.selectById(maxOnlineUserItems.get(maxOnlineUser - 1).priority);
        maxOnlineUserDrop.setItemInterface(itemListener);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_VideoOutput),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        videoOutputItems = new ArrayList<ConfigEntry>();
        if((videoOutputMask & 1) == 1)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 1;
            item.title = "CVBS";
            videoOutputItems.add(item);
        }
        if((videoOutputMask & 2) == 2)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 2;
            item.title = "720*480";
            videoOutputItems.add(item);
        }
        if((videoOutputMask & 4) == 4)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 4;
            item.title = "720*576";
            videoOutputItems.add(item);
        }
        if((videoOutputMask & 8) == 8)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 8;
            item.title = "VGA 800*600";
            videoOutputItems.add(item);
        }
        if((videoOutputMask & 16) == 16)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 16;
            item.title = "VGA 1024*768";
            videoOutputItems.add(item);
        }
        if((videoOutputMask & 32) == 32)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 32;
            item.title = "VGA 1280*960";
            videoOutputItems.add(item);
        }
        if((videoOutputMask & 64) == 64)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 64;
            item.title = "VGA 1280*1024";
            videoOutputItems.add(item);
        }
        if((videoOutputMask & 128) == 128)
        {
            ConfigEntry item = new ConfigEntry();
            item.priority = 128;
            item.title = "HDMI";
            videoOutputItems.add(item);
        }
        // Records the starting output so that sendConfig can include key 276 only when it changes.
        savedVideoOutput = videoOutput;
        videoOutputDrop = addDropView(getContext(), rootLayout, dx, fontHeight, dx, true, marginW + ex, cy + labelOffset, 2, videoOutputItems.size());
        videoOutputDrop.setValues(videoOutputItems);
        videoOutputDrop.selectById(videoOutput);
        videoOutputDrop.setItemInterface(itemListener);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_ScreenSaver),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        // Screen saver ids are in seconds: 0 for never, then 30, 60, 180 and 300. Titles are
        // minutes, worked out as priority/60, so 180 shows "3". The 30-second entry is given "0.5"
        // directly because 30/60 in integer division is 0.
        screenSaverItems = new ArrayList<ConfigEntry>();
        ConfigEntry noItem = new ConfigEntry();
        noItem.priority = 0;
        noItem.title = getContext().getString(video.dvc.connect.R.string.Configure_Basic_Never);
        screenSaverItems.add(noItem);
        ConfigEntry minHalfItem = new ConfigEntry();
        minHalfItem.priority = 30;
        minHalfItem.title = "0.5";
        screenSaverItems.add(minHalfItem);
        ConfigEntry min1Item = new ConfigEntry();
        min1Item.priority = 60;
        min1Item.title = "" + (min1Item.priority / 60);
        screenSaverItems.add(min1Item);
        ConfigEntry min3Item = new ConfigEntry();
        min3Item.priority = 180;
        min3Item.title = "" + (min3Item.priority / 60);
        screenSaverItems.add(min3Item);
        ConfigEntry min5Item = new ConfigEntry();
        min5Item.priority = 300;
        min5Item.title = "" + (min5Item.priority / 60);
        screenSaverItems.add(min5Item);
        screenSaverDrop = addDropView(getContext(), rootLayout, dx, fontHeight, dx, true, marginW + ex, cy + labelOffset, 2, screenSaverItems.size());
        screenSaverDrop.setValues(screenSaverItems);
        screenSaverDrop.selectById(screenSaverTimeout);
        screenSaverDrop.setItemInterface(itemListener);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        // A section heading in the larger title text size, followed by a divider drawn from x 0
        // across the full screen width.
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_DateTime),
                Color.BLACK, AppConfig.titleTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, AppConfig.screenWidth, 1, 0, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_DateFormat),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        // Date format ids are 1 to 3 and time format ids are 1 to 2. They are matched against the
        // values read for keys 266 and 267.
        dateFormatItems = new ArrayList<ConfigEntry>();
        ConfigEntry dateYMDItem = new ConfigEntry();
        dateYMDItem.priority = 1;
        dateYMDItem.title = getContext().getString(video.dvc.connect.R.string.Configure_Basic_DateFormat_Y_M_D);
        dateFormatItems.add(dateYMDItem);
        ConfigEntry dateMDYItem = new ConfigEntry();
        dateMDYItem.priority = 2;
        dateMDYItem.title = getContext().getString(video.dvc.connect.R.string.Configure_Basic_DateFormat_M_D_Y);
        dateFormatItems.add(dateMDYItem);
        ConfigEntry dateDMYItem = new ConfigEntry();
        dateDMYItem.priority = 3;
        dateDMYItem.title = getContext().getString(video.dvc.connect.R.string.Configure_Basic_DateFormat_D_M_Y);
        dateFormatItems.add(dateDMYItem);
        dateFormatDrop = addDropView(getContext(), rootLayout, dx, fontHeight, dx, true, marginW + ex, cy + labelOffset, 2, dateFormatItems.size());
        dateFormatDrop.setValues(dateFormatItems);
        dateFormatDrop.selectById(dateFormat);
        dateFormatDrop.setItemInterface(itemListener);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        this.addTextView(getContext(), rootLayout, getContext().getString(video.dvc.connect.R.string.Configure_Basic_TimeFormat),
                Color.BLACK, AppConfig.labelTextSize, Gravity.CENTER_VERTICAL, ex, cellHeight, marginW, cy, 1);
        timeFormatItems = new ArrayList<ConfigEntry>();
        ConfigEntry time12Item = new ConfigEntry();
        time12Item.priority = 1;
        time12Item.title = getContext().getString(video.dvc.connect.R.string.Configure_Basic_TimeFormat_12);
        timeFormatItems.add(time12Item);
        ConfigEntry time24Item = new ConfigEntry();
        time24Item.priority = 2;
        time24Item.title = getContext().getString(video.dvc.connect.R.string.Configure_Basic_TimeFormat_24);
        timeFormatItems.add(time24Item);
        timeFormatDrop = addDropView(getContext(), rootLayout, dx, fontHeight, dx, true, marginW + ex, cy + labelOffset, 2, timeFormatItems.size());
        timeFormatDrop.setValues(timeFormatItems);
        timeFormatDrop.selectById(timeFormat);
        timeFormatDrop.setItemInterface(itemListener);

        cy = cy + cellHeight;
        this.addTextView(getContext(), rootLayout, "", 0, 0, 0, regularWidth, 1, marginW, cy, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

        cy = cy + 1;
        // Blank space below the last row, scaled as 100/1136 of the screen height.
        this.addTextView(getContext(), rootLayout, "", layoutWidth, AppConfig.screenHeight * 100 / 1136, 0, cy, 1);

        // The filters are installed before setText, and TextView applies its input filters to
        // setText too, so the initial name and ID are held to the same byte limits as typing.
        InputFilter[] filters = new InputFilter[]{new MaxBytesInputFilter(protocolVersion)};
        InputFilter[] filters2 = new InputFilter[]{new MaxBytesInputFilter(5)};
        deviceNameEdit.setFilters(filters);
        deviceNameEdit.setText(deviceName);
        deviceIdEdit.setFilters(filters2);
        // The ID is shown as decimal text; sendConfig parses it back with Integer.parseInt.
        deviceIdEdit.setText("" + deviceId);
        passwordCheckBox.setChecked(passwordCheckEnabled==1);
        systemTimeCheckBox.setChecked(systemTimeEnabled==1);

        hideLoading(this);
    }

    /**
     * Pushes the latest field values into the existing widgets and removes the loading overlay.
     * The max online user list is selected by id here, which is the same as the choice number.
     */
    private void refreshViews()
    {
        // Trims the stored name before display.
        deviceNameEdit.setText(deviceName.trim());
        deviceIdEdit.setText("" + deviceId);
        videoFormatDrop.selectById(videoFormat);
        // A fresh reply becomes the new baseline for the video format confirmation check.
        savedVideoFormat = videoFormat;
        passwordCheckBox.setChecked(passwordCheckEnabled==1);
        systemTimeCheckBox.setChecked(systemTimeEnabled==1);
        maxOnlineUserDrop.selectById(maxOnlineUser);
        videoOutputDrop.selectById(videoOutput);
        screenSaverDrop.selectById(screenSaverTimeout);
        dateFormatDrop.selectById(dateFormat);
        timeFormatDrop.selectById(timeFormat);

        hideLoading(this);
    }

    @Override
    public void onStop()
    {
        // Hides any current overlay before showing a new one.
        hideLoading(this);
        showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);

        // Passes the flag true for the keys listed in setFieldsEnabled.
        setFieldsEnabled(true);
    }

    /**
     * Sends thirteen keys, together with the flag, to session.applyChannelSelection. The list
     * holds every key sendConfig writes plus 271 and 273. applyField calls this with false when
     * key -1001 arrives, and onStop calls it with true.
     */
    private void setFieldsEnabled(boolean enabled)
    {
        ArrayList<Integer> activateKeys = new ArrayList<Integer>();
        activateKeys.add(258);
        activateKeys.add(259);
        activateKeys.add(260);
        activateKeys.add(261);
        activateKeys.add(266);
        activateKeys.add(267);
        activateKeys.add(270);
        activateKeys.add(271);
        activateKeys.add(272);
        activateKeys.add(273);
        activateKeys.add(274);
        activateKeys.add(276);
        activateKeys.add(280);

        if (session != null) session.applyChannelSelection(activateKeys, enabled);
    }

    @Override
    public void onCloseCallback()
    {
        // Compares the current format choice with the one loaded from the device.
        long selectedId = videoFormatDrop.getSelectedId();
        if(selectedId != savedVideoFormat)
        {
            // When the format has changed, nothing is sent yet. The prompt carries tag 80001, and
            // onDialogConfirm sends only when that tag comes back.
            messageDialog.showPromptIcon(getContext().getString(video.dvc.connect.R.string.Configure_Basic_Alert), 80001, -1);
        }
        else
        {
            // The overlay stays up until the reply handling or the empty-name check in sendConfig
            // hides it.
            hideLoading(this);
            showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);
            sendConfig();
        }
    }

    @Override
    public void onDialogConfirm(int tag)
    {
        // Tags other than 80001 are ignored.
        if(tag == 80001)
        {
            hideLoading(this);
            showLoading(getContext(), this, layoutWidth, layoutHeight, 0, 0);
            sendConfig();
        }
    }

    /**
     * Builds the packet in two passes. The first pass adds up each record's value length plus one
     * descriptor size. The second writes the header, then all descriptors, then all values in the
     * same order. Every record must appear in all three sections under the same condition, or
     * later offsets shift. With both videos unchanged there are 9 records: 7 four-byte ints, a
     * ByteBlob and a ShortHeader. That gives content_size = header + 9 descriptors + 28 +
     * ByteBlob.getSize() + ShortHeader.getSize().
     */
    public void sendConfig()
    {
        int record_count = 0;
        int content_size = 0;

        int deviceIdValue = 0;
        int videoFormatValue = 0;
        byte[] deviceNameValue;
        int passwordCheckedValue = 0;
        int maxOnlineUserValue = 0;

        int videoOutputValue = 0;
        int screenSaverTimeoutValue = 0;
        int dateFormatValue = 0;
        int timeFormatValue = 0;
        int powerModeValue = 0;

        String strDeviceId = deviceIdEdit.getText().toString();
        // An empty ID is sent as 0, and the field is rewritten to show "0".
        if(strDeviceId.length() <= 0)
        {
            deviceIdEdit.setText("0");
            deviceIdValue = 0;
        }
        else
        {
            // Integer.parseInt accepts only decimal integer text and throws NumberFormatException
            // on anything else.
            deviceIdValue = Integer.parseInt(deviceIdEdit.getText().toString());
        }
        // Values above 65535 are clamped, and the field is rewritten to match. For example, 70000
        // becomes 65535. The five-byte filter lets input reach 99999.
        if(deviceIdValue > 65535)
        {
            deviceIdEdit.setText("65535");
            deviceIdValue = 65535;
        }

        // In this first pass, descriptors are built only to add up sizes. They are rebuilt
        // identically for writing below.
        record_count++;
        AccountListRecord record = new AccountListRecord();
        record.id = 258;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        String strDeviceName = deviceNameEdit.getText().toString();
        // An empty name stops the send: a prompt is shown and the overlay hidden. Nothing is sent,
        // and the saved values are left unchanged.
        if(strDeviceName.length() <= 0)
        {
            messageDialog.showPrompt(getContext().getString(video.dvc.connect.R.string.Configure_Basic_Alert_DeviceNameNil));
            hideLoading(this);
            return;
        }
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        deviceNameValue = deviceNameEdit.getText().toString().getBytes();
        if(deviceNameValue == null)
        {
            messageDialog.showPrompt(getContext().getString(video.dvc.connect.R.string.Configure_Basic_ChannelNameBlank));
            hideLoading(this);
            return;
        }

        // The name bytes go into a blob of fixed size, so the descriptor length is
        // ByteBlob.getSize() whatever the name's byte count.
        ByteBlob deviceNameBlob = new ByteBlob();
        ByteUtil.copy(deviceNameValue, deviceNameBlob.data, 0);
        record_count++;
        record = new AccountListRecord();
        record.id = 259;
        record.count = 1;
        record.itemSize = (short)ByteBlob.getSize();
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        videoFormatValue = videoFormatDrop.getSelectedId();
        // Key 260 is counted only when the format changed. The same test guards its descriptor and
        // its value below.
        if(savedVideoFormat != videoFormatValue)
        {
            record_count++;
            record = new AccountListRecord();
            record.id = 260;
            record.count = 1;
            record.itemSize = 4;
            record.length = record.itemSize * record.count;
            content_size += record.length + AccountListRecord.getSize();
        }

        boolean isPasswordChecked = passwordCheckBox.isChecked();
        if(isPasswordChecked)
        {
            passwordCheckedValue = 1;
        }
        else
        {
            passwordCheckedValue = 0;
        }
        record_count++;
        record = new AccountListRecord();
        record.id = 261;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        dateFormatValue = dateFormatDrop.getSelectedId();
        record_count++;
        record = new AccountListRecord();
        record.id = 266;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        timeFormatValue = timeFormatDrop.getSelectedId();
        record_count++;
        record = new AccountListRecord();
        record.id = 267;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        // The power mode has no widget; the value last received for key 270 is sent back as it
        // was.
        powerModeValue = powerMode;
        record_count++;
        record = new AccountListRecord();
        record.id = 270;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        boolean isSystemTimeChecked = systemTimeCheckBox.isChecked();
        int systemTimeCheckedValue = 0;
        if(isSystemTimeChecked)
        {
            systemTimeCheckedValue = 1;
        }
        else
        {
            systemTimeCheckedValue = 0;
        }
        // The switch state travels in the count field of a ShortHeader. applyField reads it back
        // from that same field for key 272.
        ShortHeader systemTimeHeader = new ShortHeader();
        systemTimeHeader.count = systemTimeCheckedValue;
        record_count++;
        record = new AccountListRecord();
        record.id = 272;
        record.count = 1;
        record.itemSize = (short) ShortHeader.getSize();
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        screenSaverTimeoutValue = screenSaverDrop.getSelectedId();
        record_count++;
        record = new AccountListRecord();
        record.id = 274;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        videoOutputValue = videoOutputDrop.getSelectedId();
        if(savedVideoOutput != videoOutputValue)
        {
            record_count++;
            record = new AccountListRecord();
            record.id = 276;
            record.count = 1;
            record.itemSize = 4;
            record.length = record.itemSize * record.count;
            content_size += record.length + AccountListRecord.getSize();
        }

        maxOnlineUserValue = maxOnlineUserDrop.getSelectedId();
        record_count++;
        record = new AccountListRecord();
        record.id = 280;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        content_size += record.length + AccountListRecord.getSize();

        // The header records its own size, the number of records and version 3. Its size is added
        // so that the buffer holds header, descriptors and values.
        PacketHeader3 s_header = new PacketHeader3();
        s_header.size = PacketHeader3.getSize();
        s_header.count = record_count;
        s_header.version = 3;
        content_size += s_header.size;

        // packet layout: header, all record descriptors, then the values in the same order
        byte[] content = new byte[content_size];
        int offset = 0;

        // Each RecordCodec writer returns the offset just past what it wrote. ByteUtil.writeInt is
        // followed by a manual offset += 4 instead.
        offset = RecordCodec.writePacketHeader3(s_header, content, offset);

        record = new AccountListRecord();
        record.id = 258;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        record = new AccountListRecord();
        record.id = 259;
        record.count = 1;
        record.itemSize = (short)ByteBlob.getSize();
        record.length = record.itemSize * record.count;
        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        // This descriptor is built every time but written only when the format changed, matching
        // the sizing pass.
        record = new AccountListRecord();
        record.id = 260;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        if(savedVideoFormat != videoFormatValue)
        {
            offset = RecordCodec.writeAccountListRecord(record, content, offset);
        }

        record = new AccountListRecord();
        record.id = 261;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;

        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        record = new AccountListRecord();
        record.id = 266;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;

        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        record = new AccountListRecord();
        record.id = 267;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        record = new AccountListRecord();
        record.id = 270;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        record = new AccountListRecord();
        record.id = 272;
        record.count = 1;
        record.itemSize = (short) ShortHeader.getSize();
        record.length = record.itemSize * record.count;
        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        record = new AccountListRecord();
        record.id = 274;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        if(savedVideoOutput != videoOutputValue)
        {
            record = new AccountListRecord();
            record.id = 276;
            record.count = 1;
            record.itemSize = 4;
            record.length = record.itemSize * record.count;
            offset = RecordCodec.writeAccountListRecord(record, content, offset);
        }

        record = new AccountListRecord();
        record.id = 280;
        record.count = 1;
        record.itemSize = 4;
        record.length = record.itemSize * record.count;
        offset = RecordCodec.writeAccountListRecord(record, content, offset);

        // Values start here in descriptor order, beginning with the device ID as a four-byte int.
        ByteUtil.writeInt(deviceIdValue, content, offset);
        offset += 4;

        offset = RecordCodec.writeByteBlob(deviceNameBlob, content, offset);

        if(savedVideoFormat != videoFormatValue)
        {
            ByteUtil.writeInt(videoFormatValue, content, offset);
            offset += 4;
        }

        ByteUtil.writeInt(passwordCheckedValue, content, offset);
        offset += 4;

        ByteUtil.writeInt(dateFormatValue, content, offset);
        offset += 4;

        ByteUtil.writeInt(timeFormatValue, content, offset);
        offset += 4;

        ByteUtil.writeInt(powerModeValue, content, offset);
        offset += 4;

        offset = RecordCodec.writeShortHeader(systemTimeHeader, content, offset);

        ByteUtil.writeInt(screenSaverTimeoutValue, content, offset);
        offset += 4;

        if(savedVideoOutput != videoOutputValue)
        {
            ByteUtil.writeInt(videoOutputValue, content, offset);
            offset += 4;
        }

        // The last value; offset is not advanced because nothing follows it.
        ByteUtil.writeInt(maxOnlineUserValue, content, offset);

        // The whole buffer is sent in one call, which is skipped when there is no session.
        if (session != null) session.sendRawBytes(content, content_size);

        // Once sent, the chosen output becomes the baseline, so the next close includes key 276
        // only if the output changes again. savedVideoFormat is not changed here; refreshViews
        // sets it from the next reply.
        savedVideoOutput = videoOutputValue;
    }

    @Override
    public void onDataReceived(int cmd, byte[] content, int size)
    {
        switch (cmd)
        {
            default:
                // Empty replies, sizes larger than the array and replies shorter than a header are
                // dropped.
                if(content == null || size <= 0) return;
                if(size > content.length || size < PacketHeader3.getSize()) return;

                PacketHeader3 s_header = RecordCodec.readPacketHeader3(content, 0);
                // The header must report at least one record.
                if(s_header.count <= 0) return;
                // record descriptors follow the header, their values follow the descriptors
                int recordStart = PacketHeader3.getSize();
                // The count must fit in the bytes after the header. For example, with size 100, an
                // 8-byte header and 8-byte descriptors, at most 11 records are allowed.
                if(s_header.count > (size - recordStart) / AccountListRecord.getSize()) return;
                int dataStart = recordStart + s_header.count * AccountListRecord.getSize();
                int tailSize = size - dataStart;
                // Copies only the value region into its own buffer. Values are then taken from its
                // front one by one.
                byte[] tailData = new byte[tailSize];
                ByteUtil.copy(content, tailData, dataStart);

                AccountListRecord target = null;
                int remaining = tailSize;
                // Reads each descriptor in turn and checks its length against the value bytes
                // still left. It passes the front of tailData to applyField, then moves the rest
                // of the values to index 0, so every value is read at offset 0.
                for (int i = 0; i < s_header.count; i++) {
                    target = RecordCodec.readAccountListRecord(content, recordStart);
                    // A negative or oversized length stops the loop. Fields already applied keep
                    // their new values.
                    if (target.length < 0 || target.length > remaining) break;
                    remaining -= target.length;

                    applyField(target.id, tailData, target.length, target.count);

                    int shift = 0;
                    shift = target.length;
                    ByteUtil.copy(tailData, tailData, shift);

                    recordStart += AccountListRecord.getSize();
                }
                break;
        }
    }

    /**
     * Stores one received value in the field for its key, always reading from index 0 of buffer.
     * Keys with no case are ignored. The offset argument receives the value's length.
     */
    private void applyField(short key, byte[] buffer, int offset, int count)
    {
        switch (key)
        {
            case 258:
                this.deviceId = ByteUtil.readInt(buffer, 0);
                break;
            case 259:
                // protocolVersion must already be stored from key -1023 for the right blob type to
                // be chosen. Until then it is 0, so ByteBlob is used.
                if(protocolVersion <= 32)
                {
                    ByteBlob tag = RecordCodec.readByteBlob(buffer, 0);
                    try
                    {
                        // Decodes the bytes as UTF-8, keeps the text before the first NUL and
                        // trims it. For example, "Cam1" followed by zero bytes gives "Cam1".
                        this.deviceName = (new String(tag.data, "UTF-8")).split("\0")[0].trim();
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    PaddedBlob data = RecordCodec.readPaddedBlob(buffer, 0);
                    try
                    {
                        this.deviceName = (new String(data.data, "UTF-8")).split("\0")[0].trim();
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case -1023:
                this.protocolVersion = ByteUtil.readInt(buffer, 0);
                break;
            case -1009:
                this.videoFormatMask = ByteUtil.readInt(buffer, 0);
                break;
            case 260:
                this.videoFormat = ByteUtil.readInt(buffer, 0);
                break;
            case 276:
                this.videoOutput = ByteUtil.readInt(buffer, 0);
                break;
            case 272:
                ShortHeader systemTimeHeader = RecordCodec.readShortHeader(buffer, 0);
                this.systemTimeEnabled = systemTimeHeader.count;
                break;
            case 261:
                this.passwordCheckEnabled = ByteUtil.readInt(buffer, 0);
                break;
            case 280:
                this.maxOnlineUser = ByteUtil.readInt(buffer, 0);
                // Key 280 is the only key that posts to refreshHandler, so it triggers both the
                // first page build and every refresh.
                refreshHandler.sendEmptyMessage(0);
                break;
            case 273:
                this.screenSaverMode = ByteUtil.readInt(buffer, 0);
                break;
            case 274:
                this.screenSaverTimeout = ByteUtil.readInt(buffer, 0);
                break;
            case 266:
                this.dateFormat = ByteUtil.readInt(buffer, 0);
                break;
            case 267:
                this.timeFormat = ByteUtil.readInt(buffer, 0);
                break;
            case 268:
                ByteUtil.readInt(buffer, 0);
                break;
            case 269:
                this.timeOffset = ByteUtil.readInt(buffer, 0);
                break;
            case 270:
                this.powerMode = ByteUtil.readInt(buffer, 0);
                break;
            case 295: {
                ScheduleData schedule = RecordCodec.readScheduleData(buffer, 0);
                try {
                    (new String(schedule.buffer, "UTF-8")).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // From key 295, the schedule's type and size fields are stored as timeOffset and
                // dstEnabled.
                this.timeOffset = schedule.type;
                this.dstEnabled = schedule.size;
                break;
            }
            case -1005:
                this.maxOnlineUsers = ByteUtil.readInt(buffer, 0);
                break;
            case -1001:
                this.videoOutputMask = ByteUtil.readInt(buffer, 0);
                // Receiving the output mask also sends the setFieldsEnabled key list with false.
                setFieldsEnabled(false);
                break;
        }
    }

    @Override
    public void onPause() {
        // Removes the loading overlay without showing another.
        hideLoading(this);
    }
}
