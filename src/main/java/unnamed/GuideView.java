/*
 * Runs the app's first-launch flow. checkFirstRun reads per-version preferences and restores any
 * pending data. It then shows the privacy agreement, builds three swipeable guide pages, or goes
 * straight to the main view. From the last guide page, or after the agreement, restoreBackup looks
 * for backup files on storage and imports devices through the shared device manager. It then
 * switches to the main view, offers a one-entry backup dialog, or opens the add-device login
 * layout. saveFirstRun marks the current app version as seen. A scanned QR payload is parsed into
 * login fields, and the player callbacks this class implements do nothing or return neutral
 * values.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.other.HomeWatcherReceiver;
import com.beldevo.skin.DropView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import video.dvc.connect.R;

public class GuideView extends BaseLayout implements DeviceChannelLayout.PlayerCallback, DialogCallback {

    private PrivacyAgreementView privacyView;


    final int fadeDuration = 30;

    final int fadeStep = 10;

    private AbsoluteLayout rootLayout = null;

    /**
     * One indicator per guide page, built in buildPages; highlightDot sets the selected one opaque
     * and dims the rest.
     */
    private ImageView[] dots = null;
    private ImageView[] spareDots = null;

    private AbsoluteLayout contentLayout = null;
    private AbsoluteLayout tipLayout = null;
    private PagedIndicatorView pageView;

    private AddDeviceLayout loginView;

    private DropView dropView;
    private ArrayList<ConfigEntry> channelList;

    /**
     * Filled by parseServerInfo from a scanned QR payload; serverAddress ends up as host and port
     * joined by a colon, passed through formatAddress.
     */
    private String serverAddress = "";
    private String serverName = "";
    private String userName = "";
    private int serverVersion = 0;

    private AbsoluteLayout returnLayout = null;

    private EditText serverNameInput = null;
    private EditText userInput = null;
    private EditText passwordInput = null;

    public TextView titleView = null;
    public TextView subtitleView = null;
    private AbsoluteLayout hintLayout = null;

    private PlaybackDelegateView taskController = null;
    public  boolean   isFirstRun = false;

    private HomeWatcherReceiver homeWatcher = null;
    private IntentFilter homeFilter = null;

    private DeviceHelper deviceHelper = null;

    private QrCodeView progressOverlay = null;
    private Context context = null;

    /**
     * Read from the device manager once, in the constructor.
     */
    private ArrayList<DeviceInfo> deviceList = null;

    private String lastHost = "";
    private String lastCode = "";
    private String lastTitle = "";
    private int lastSelect = 0;
    private int lastMode = 0;
    /**
     * Set by buildPages to 10/1136 of the screen height; a quarter of it becomes the top of each
     * page image.
     */
    private int topOffset;
    /**
     * Dot diameter scaled to screen height; buildPages centres the indicator dots inside a bottom
     * band of this height.
     */
    private int  bottomMargin;
    private NotificationManager notificationManager;
    /**
     * Created without a Looper, so it handles messages on the thread that built the view. Message
     * 1 tears down the QR overlay and closes the drop-down, message 2 hides returnLayout, and
     * message 3 pushes channelList into the drop-down. Each case checks its target for null first.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Remove the QR scan view and close the drop-down
                    if (progressOverlay != null) {
                        progressOverlay.stopScanning();
                        progressOverlay.setVisibility(View.INVISIBLE);
                        progressOverlay.removeAllViews();
                        rootLayout.removeView(progressOverlay);
                        // Clearing the field lets onConnectResult and stopTasks skip an overlay
                        // that has already been removed.
                        progressOverlay = null;
                    }
                    if (dropView != null) {
                        dropView.dismiss();
                    }
                    break;
                case 2:
                    if (returnLayout != null) {
                        returnLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    if (dropView != null) {
                        dropView.setValues(channelList);
                    }
                    break;
            }
        }
    };

    /**
     * Adapts backup entries to list rows. Row geometry comes from GuideView's dialogWidth,
     * rowHeight and rowPadding, so those must be set before rows are laid out, as showBackupDialog
     * does before it attaches this adapter.
     */
    class BackupAdapter extends BaseAdapter {
        private Context context = null;

        private ArrayList<BackupEntry> items = null;

        class ViewHolder {
            TextView label;
            ImageView divider;
        }

        /**
         * The entries are copied into the adapter's own list, so a later clear of backupEntries
         * does not change the rows already shown.
         */
        public BackupAdapter(Context context, List<GuideView.BackupEntry> list) {
            this.context = context;
            this.items = new ArrayList<>();
            this.items.addAll(list);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {// 循環使用
                convertView = new AbsoluteLayout(context);

                // The holder is built only for new rows and kept as the row's tag, so recycled
                // rows reuse the same label and divider.
                ViewHolder holder = new ViewHolder();

                holder.label = new TextView(context);
                holder.label.setTextSize(AppConfig.textSize);
                holder.label.setTextColor(getResources().getColor(R.color.common_text));
                // The label spans the dialog width less padding on both sides. For example, with
                // dialogWidth 560 and rowPadding 20 it is 520 wide at x = 20, centred on one row
                // height.
                holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogWidth - rowPadding * 2, rowHeight, rowPadding, 0));
                holder.label.setGravity(Gravity.CENTER);
                ((AbsoluteLayout) convertView).addView(holder.label);

                holder.divider = new ImageView(context);
                // One-pixel line placed at y = rowHeight - 1, so it sits on the bottom edge of the
                // row.
                holder.divider.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogWidth - rowPadding * 2, 1, rowPadding, rowHeight - 1));
                holder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));
                ((AbsoluteLayout) convertView).addView(holder.divider);

                convertView.setTag(holder);
            }

            // An out-of-range position returns the row untouched, keeping whatever text it last
            // showed.
            if ((position > items.size() - 1) || (position < 0)) {
                return convertView;
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            convertView.setId(position);

            BackupEntry entry = items.get(position);

            holder.label.setText(entry.name);
            holder.divider.setVisibility(View.VISIBLE);

            return convertView;
        }
    }

    /**
     * A backup choice: the name shown in the list and the file path handed to loadDevicesFromPath.
     * The name is "" for the app's own backup.
     */
    class BackupEntry {
        public String name;
        public String path;
    }

    /**
     * Filled by loadBackupList, replaced by showBackupDialog, and read by restoreBackup and the
     * dialog's item click.
     */
    private ArrayList<BackupEntry> backupEntries = new ArrayList<BackupEntry>();

    /**
     * Pairs of display name and backup file path under storageDir. loadBackupList keeps the pairs
     * whose file exists, and restoreBackup matches column 0 against AppConfig.preferencesPrefix.
     */
    String[][] backupSources =
        {
            {"Transcendent", AppConfig.storageDir + "/Transcendent/Transcendent_backup.txt"},
            {"Grizzly VideoPhone", AppConfig.storageDir + "/SuperCamData/Grizzly_backup.txt"},
            {"EZLIVE", AppConfig.storageDir + "/SuperCamData/EZLIVE_backup.txt"},
            {"BroView", AppConfig.storageDir + "/SuperCamData/BroView_backup.txt"},
            {"RXC Viewer", AppConfig.storageDir + "/RXC Viewer/backup.txt"},
            {"Eclipse Live", AppConfig.storageDir + "/Eclipse Live/backup.txt"},
            {"HMS", AppConfig.storageDir + "/HMS/backup.txt"}
        };

    /**
     * Triples of prefix matched against AppConfig.preferencesPrefix, the name shown in the backup
     * dialog, and the backup file path.
     */
    String[][] extendSources =
        {
            {"SuperLivePlus", "SuperLivePro", AppConfig.storageDir + "/SuperCamData/SuperLivePro_backup.txt"},
            {"SmartEyesplus", "慧眼", AppConfig.storageDir + "/Insight/Insight_backup.txt"}
        };

    /**
     * Created by showBackupDialog; the list's item click dismisses it.
     */
    private AlertDialog dialog;
    private int        titleHeight;
    /**
     * Dialog and row geometry, zero until showBackupDialog computes it; BackupAdapter.getView
     * reads these values.
     */
    private int        dialogWidth = 0;
    private int        dialogHeight = 0;
    private int        rowHeight = 0;
    private int        rowPadding = 0;


    /**
     * rootLayout is sized to the full screen here but only attached once checkFirstRun decides to
     * show the agreement or the guide.
     */
    public GuideView(MainViewActivity activity, Context context) {
        super(context, activity);

        this.dialog = null;
        this.context = context;
        this.rootLayout = new AbsoluteLayout(this.context);
        this.rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));

        // Scales a height given on a 1136-pixel reference screen. For example, itemHeight 88 on a
        // 2272-pixel screen gives 176.
        this.titleHeight = AppConfig.screenHeight * Dimens.itemHeight / 1136;
        this.deviceList = AppConfig.deviceManager.getDeviceList();
    }

    /**
     * Preference keys carry the version name, so each new app version counts as a first run again.
     * firstEnter is "" until saveFirstRun writes "false" for this version.
     */
    public void checkFirstRun() {
        SharedPreferences defaultPre = this.context.getSharedPreferences(getResources().getString(R.string.app_name) + AppConfig.prefsSuffix,
                                       Context.MODE_PRIVATE);

        String firstEnter = defaultPre.getString("FirstEnterApp" + getVersionName(), "");

        int  iPreCount = defaultPre.getInt("FirstEnterApp_No_Device" + getVersionName(), -1);

        AppConfig.deviceManager.getDeviceCount();

        String  backupPath = AppConfig.deviceManager.getRestoreData();

        // Only non-blank restore data triggers a restore. The dataRestored flag it sets makes
        // onDataRestored fire at the end of this method.
        if ((backupPath != null) && (!backupPath.trim().equals(""))) {
            AppConfig.dataRestored = true;
            AppConfig.deviceManager.restoreData();
        }

       // When an agreement is required, a first run shows it and returns early, so neither the
       // guide nor onDataRestored runs on that path. Otherwise firstEnter is forced to "false",
       // which sends the flow to the main view below.
       if (AppConfig.needPrivacyAgreement()) {
            if ((TextUtils.isEmpty(firstEnter)) && (AppConfig.skipGuide == false)) {
                addView(rootLayout);

                showPrivacyAgreement();

                return;
            } else {
                firstEnter = "false";
            }
        }

        // There are three outcomes. A first run without skipGuide builds the guide. A run already
        // seen, or one with skipGuide, marks the version seen with value 1 and switches to main
        // view mode 3. Any other stored string with skipGuide off does neither.
        if ((firstEnter.equals("")) && (AppConfig.skipGuide == false)) {
            addView(rootLayout);

           buildPages();
        } else if ((firstEnter.equals("false")) || (AppConfig.skipGuide)) {
            saveFirstRun(1);

            if (mainActivity != null) {
                mainActivity.switchView("", 3);
            }
        }

        // Reached after both the guide branch and the main-view branch.
        if ((AppConfig.dataRestored) && (mainActivity != null)) {
            mainActivity.onDataRestored();
        }
    }

    /**
     * Always stores "false" as the seen marker. The value goes to the No_Device key: 1 when
     * devices were found or the flow is done, 0 when the login overlay is shown. commit writes
     * synchronously.
     */
    public void saveFirstRun(int value) {
        SharedPreferences defaultPre = context.getSharedPreferences(getResources().getString(R.string.app_name) + AppConfig.prefsSuffix,
                                       Context.MODE_PRIVATE);

        SharedPreferences.Editor preEditor = defaultPre.edit();

        preEditor.putString("FirstEnterApp" + getVersionName(), "false");

        preEditor.putInt("FirstEnterApp_No_Device" + getVersionName(), value);

        preEditor.commit();
    }

    /**
     * Returns "" if the package lookup fails, so the keys then reduce to their bare prefixes.
     */
    private String getVersionName() {
        String versionName = "";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Builds one page per image, so only the first three of the eight title and tip pairs in temp
     * are shown. Pages 0 and 1 get a skip link and page 2 gets two buttons; the pages are then
     * handed to pageView and the dots are created.
     */
    void buildPages() {
        AbsoluteLayout.LayoutParams layoutParams;
        int          index;
        int          dotSize;
        int          dotMargin;
        int          leftPos;
        int          topPos;
        TextView     tempWord;
        Button       tempButton;

        int gestureWidth = AppConfig.screenWidth * 120 / 640;

        topOffset = AppConfig.screenHeight * 10 / 1136;
        bottomMargin = Dimens.dotRadius * 2 * AppConfig.screenHeight / 1136;

        this.contentLayout = new AbsoluteLayout(context);
        this.contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));

        rootLayout.addView(this.contentLayout);

        this.pageView = new PagedIndicatorView(context);
        this.pageView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));

        this.contentLayout.addView(this.pageView);

        // Converts Dimens values from the 1136-pixel reference height. For example, lineHeight 60
        // on a 1920-pixel screen gives 60*1920/1136 = 101 after integer division.
        int     row_height = Dimens.lineHeight * AppConfig.screenHeight / 1136;
        int     baseHeight = AppConfig.screenWidth / 3;
        int     space = Dimens.buttonHeight * AppConfig.screenHeight / 1136;
        // hei2 equals the screen height, so top reduces to topOffset/4; for example, topOffset 16
        // gives 4.
        int     hei2 = AppConfig.screenHeight;
        int     top = (AppConfig.screenHeight - hei2) / 2 + topOffset / 4;
        int     titleHeight = AppConfig.screenHeight * 30 / 1136;
        int     subTitleHeight = Dimens.titleMargin * 2 * AppConfig.screenHeight / 1136;

        // Leftover width after two third-width buttons, split into quarters. For example, on a
        // 1080 screen baseHeight is 360 and buttonSpace is 90, which puts the buttons at x = 90
        // and x = 630, leaving a 90-pixel margin on the right.
        int     buttonSpace = (AppConfig.screenWidth - baseHeight * 2) / 4;
        String[][] temp = new String[8][2];

        temp[0][0] = getResources().getString(R.string.Fish_Eye_Name);
        temp[0][1] = getResources().getString(R.string.Wizard_Fish_Eye_Model_Type);

        temp[1][0] = getResources().getString(R.string.Help_File_Manager_Thumbnails);
        temp[1][1] = getResources().getString(R.string.Wizard_Remote_Playback_Thumbnail);

        temp[2][0] = getResources().getString(R.string.RemoteConfig_Lens_Adjustment);
        temp[2][1] = getResources().getString(R.string.Wizard_Len_Adjustment);

        temp[3][0] = getResources().getString(R.string.Guide_Page_Share_With_Email);
        temp[3][1] = getResources().getString(R.string.Guide_Page_Share_With_Email_Tip);

        temp[4][0] = getResources().getString(R.string.Guide_Share);
        temp[4][1] = getResources().getString(R.string.Guide_Share_Tip);

        temp[5][0] = getResources().getString(R.string.Guide_Land_Screen);
        temp[5][1] = getResources().getString(R.string.Guide_Land_Screen_Tip);

        temp[6][0] = getResources().getString(R.string.Guide_Time);
        temp[6][1] = getResources().getString(R.string.Guide_Time_Tip);

        temp[7][0] = getResources().getString(R.string.Guide_Gesture);
        temp[7][1] = getResources().getString(R.string.Guide_Gesture_Tip);

        int[] imageDrawable = {
            R.drawable.study_1,
            R.drawable.study_2,
            R.drawable.study_3
        };

        BaseLayout[] layouts = new BaseLayout[imageDrawable.length];

        for (index = 0; index < layouts.length; ++index) {
            layouts[index] = new BaseLayout(context);
            layoutParams = new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            layouts[index].setLayoutParams(layoutParams);

            layouts[index].setBackgroundResource(R.drawable.wz_bg);

            // The image covers the whole page and is centred inside it without cropping.
            ImageView imgv = addImageView(context, layouts[index], imageDrawable[index],
                AppConfig.screenWidth, hei2, 0, top, 1);
            imgv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The title sits at subTitleHeight; the tip below starts right after the title's
            // 7/4-row height.
            addTextView(context, layouts[index], temp[index][0],
                getResources().getColor(R.color.white), AppConfig.titleTextSize, Gravity.CENTER, AppConfig.screenWidth, row_height * 7 / 4, 0, subTitleHeight, 1);

            addTextView(context, layouts[index], temp[index][1],
                getResources().getColor(R.color.white), AppConfig.tipTextSize, Gravity.CENTER, AppConfig.screenWidth, row_height * 3 / 2, 0, subTitleHeight + row_height * 7 / 4, 1);

            // The last page carries the two start buttons, the others a skip link
            if (index == 2) {
                // The left button on the last page hands control to the activity with
                // skipLocalConfig(true). Its top is the screen height minus the button height, one
                // row and subTitleHeight.
                tempButton = addButton(getContext(),
                                         layouts[index],
                                         getResources().getString(R.string.No_Use_LocalCfg),
                                         baseHeight,
                                         space + buttonSpace/4,
                                         buttonSpace,
                                       AppConfig.screenHeight - space - row_height - subTitleHeight, 1);
                tempButton.setTextSize(AppConfig.textSize);
                tempButton.setTextColor(getResources().getColor(R.color.white));
                tempButton.setGravity(Gravity.CENTER);
                tempButton.setBackgroundResource(R.drawable.background_whitecolorbox_click);
                tempButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mainActivity != null) {
                            mainActivity.skipLocalConfig(true);
                        }
                    }
                });

                // The right button is placed at baseHeight + 3 * buttonSpace. Because hei2 equals
                // the screen height, it shares the left button's top.
                tempButton = addButton(getContext(),
                                         layouts[index],
                                         getResources().getString(R.string.Guide_Start_Experience),
                                         baseHeight,
                                         space + buttonSpace/4,
                                         baseHeight + buttonSpace * 3,
                                         hei2 - space - row_height - subTitleHeight, 1);
                tempButton.setTextSize(AppConfig.textSize);
                tempButton.setTextColor(getResources().getColor(R.color.white));
                tempButton.setGravity(Gravity.CENTER);
                tempButton.setBackgroundResource(R.drawable.background_whitecolorbox_click);
                tempButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the agreement was already accepted the restore runs at once.
                        // Otherwise the agreement view's callback runs it after acceptance.
                        if (AppConfig.privacyAgreed) {
                            restoreBackup();
                        } else {
                            showPrivacyAgreement();
                        }
                    }
                });
            } else {
                // The skip link's right edge is inset by subTitleHeight/3 from the screen edge,
                // and its top is at the same distance from the top.
                tempWord = addTextView(getContext(), layouts[index], getResources().getString(R.string.Guide_Skip),
                    baseHeight, space, AppConfig.screenWidth - baseHeight - subTitleHeight / 3, subTitleHeight / 3, 1);
                tempWord.setGravity(Gravity.RIGHT | Gravity.TOP);
                tempWord.setTextSize(AppConfig.textSize);

                tempWord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Jumps to page index 2, the page holding the start buttons.
                        goToPage(2);
                    }
                });
            }
        }

        pageView.setPages(layouts);

        // Dot diameter is scaled on a 640-pixel reference width. dotMargin centres three dots
        // separated by buttonSpace gaps. For example, width 1080, dotSize 20 and buttonSpace 90
        // give a margin of (1080-60-180)/2 = 420, with dots at x = 420, 530 and 640.
        dotSize = Dimens.dotRadius * 2 * AppConfig.screenWidth / 640;
        dotMargin = (AppConfig.screenWidth - dotSize * 3 - (buttonSpace * 2)) / 2;
        leftPos = dotMargin;
        // Places each dot's centre at half of bottomMargin above the bottom of the screen.
        topPos = AppConfig.screenHeight - bottomMargin / 2 - dotSize / 2;

        // highlightDot depends on this array, so it can only run after this point.
        dots = new ImageView[3];

        for (index = 0; index < dots.length; ++index) {
            dots[index] = new ImageView(context);
            dots[index].setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(dotSize, dotSize, leftPos + (dotSize + buttonSpace) * index, topPos));
            dots[index].setBackgroundResource(R.drawable.background_info_listview);
        }

        highlightDot(0);
    }

    /**
     * Each call stacks a new agreement view over rootLayout. The listener restores backups
     * whatever value it receives for agreed.
     */
    public void showPrivacyAgreement() {
        privacyView = new PrivacyAgreementView(context, mainActivity);
        rootLayout.addView(privacyView, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        privacyView.showPrivacyAgreement(false, true, false);
        privacyView.setOnPrivacyAgreementListener(new PrivacyAgreementView.PrivacyAgreementListener() {
            @Override
            public void onAgreed(boolean agreed) {
                restoreBackup();
            }
        });
    }


    /**
     * Gives the selected dot full alpha (255) and the others 100. It needs buildPages to have
     * filled dots first.
     */
    public void highlightDot(int item) {
        for (int index = 0; index < dots.length; ++index) {
            if (index == item) {
                dots[index].getBackground().setAlpha(255);
            } else {
                dots[index].getBackground().setAlpha(100);
            }

            dots[index].invalidate();
        }
    }

    /**
     * Does nothing before buildPages has created pageView.
     */
    public void goToPage(int page) {
        if (pageView != null) {
            this.pageView.setCurrentPage(page, false);
        }
    }


    /**
     * Reads a tag-based QR payload. If it has a <sn> tag, user, ip, port and ver come from their
     * tags: "<sn>A1</sn><user>u</user><ip>cam</ip>" gives serverAddress "cam:80" before
     * formatting. Without <sn>, the whole scan text is treated as an HTTP link or a bare serial.
     */
    void parseServerInfo(String xml) {
        serverName = AppConfig.deviceManager.substringBetween(xml, "<sn>", "</sn>");

        if (!serverName.equals("")) {
            userName = AppConfig.deviceManager.substringBetween(xml, "<user>", "</user>");
            serverAddress = AppConfig.deviceManager.substringBetween(xml, "<ip>", "</ip>");

            String portString = AppConfig.deviceManager.substringBetween(xml, "<port>", "</port>");
            // Port 80 is used when the <port> tag is missing or empty.
            int     serverPort = 80;

            if (!portString.equals(""))
                serverPort = Integer.parseInt(portString);

            serverAddress += ":" + serverPort;
            serverAddress = AppConfig.deviceManager.formatAddress(serverAddress);

            String verString = AppConfig.deviceManager.substringBetween(xml, "<ver>", "</ver>");

            try {
                // A missing or non-numeric version falls back to 0.
                serverVersion = Integer.parseInt(verString);
            } catch (NumberFormatException exception) {
                serverVersion = 0;
            }
        } else {
            if (AppConfig.scanResult.toUpperCase().startsWith("HTTP://")) {
                if (messageDialog != null) {
                    messageDialog.showPromptTwoButtons(AppConfig.scanResult, getResources().getString(R.string.QRcode_URL_Goto), 0);
                }

                return;
            } else {
                // Any other scanned text is taken as the device serial, with user "admin" and no
                // address.
                serverName = AppConfig.scanResult;
                userName = "admin";
                serverAddress = "";
                serverVersion = 0;
            }
        }

        // Rejects a payload with a serial but an empty <user> tag, or a serial that is still
        // empty, before any field is touched.
        if ((serverName.equals("")) || (userName.equals(""))) {
            if (messageDialog != null) {
                messageDialog.showPrompt(getResources().getString(R.string.QRCode_Invalid));
            }

            return;
        }

        // Shows the serial in both the text field and the drop-down, and clears the password so an
        // old one is not reused.
        serverNameInput.setText(serverName);
        dropView.setText(serverName);

        userInput.setText(userName);
        passwordInput.setText("");
    }

   @Override
   public void onDialogConfirm(int action) {
        Intent browserIntent = null;

        // The base handler runs first for every action. Only actions 0 and 4 get extra handling
        // here.
        super.onDialogConfirm(action);

        switch (action) {
            case 0:
                browserIntent = new Intent();
                browserIntent.setAction("android.intent.action.VIEW");
                browserIntent.setData(Uri.parse(AppConfig.scanResult));
                context.startActivity(browserIntent);

                break;

            case 4:
                // Cancels all notifications this app has posted before the exit cleanup.
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();

                if (progressOverlay != null) {
                    progressOverlay.stopScanning();
                }

                if (taskController != null) {
                    taskController.release();
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // The first number is the session length in milliseconds, measured since
                // launchTime.
                LogFacade.info("informations-->ExitApp from GuideView time:" + (System.currentTimeMillis() - AppConfig.launchTime) + ";LoginApp:" + format.format(new Date(
                                                                                                                                        (AppConfig.launchTime))));

                // Runs after the scanner and task controller have been stopped and the session is
                // logged.
                AppConfig.deviceManager.resetAppState();

                break;
        }
    }

    /**
     * Creates a new add-device layout (mode 2) over the whole view on each call. A successful
     * login marks the version seen with value 1, replacing the 0 that showLoginOverlay stored.
     */
    void showLoginView() {
       loginView = new AddDeviceLayout(getContext(), mainActivity, false, 2);
       addView(loginView, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
       loginView.initLayout(false);
       loginView.setLoginLayoutInterface(new LoginLayoutListener() {
           @Override
           public void execute() {
              saveFirstRun(1);
           }
       });
       loginView.setOnClickReturnListener(new ViewClickListener() {
           @Override
           public void onViewClicked(View v) {
               // Return skips GuideView.onBackPressed, so it does not loop back into
               // loginView.onBackPressed.
               GuideView.super.onBackPressed();
           }
       });
    }

    /**
     * Stores 0 in the No_Device key before showing login. Either a new login layout is built, or
     * returnLayout is shown again and brought to the front.
     */
    public void showLoginOverlay() {
        saveFirstRun(0);

        if (this.returnLayout == null) {
            showLoginView();
        } else {
            this.returnLayout.setVisibility(VISIBLE);

            this.returnLayout.bringToFront();
        }
    }

    public void hideHintLayout() {
        hintLayout.setVisibility(INVISIBLE);
    }

    /**
     * Code 0 shows the invalid-QR prompt, and code 1 parses a non-empty scan result. For any code,
     * the scanning overlay is removed afterwards.
     */
    public void onConnectResult(int resultCode) {
        if (resultCode == 0) {
            if (messageDialog != null) {
                messageDialog.showPrompt(getResources().getString(R.string.QRCode_Invalid));
            }
        } else if (resultCode == 1) {
            if (!AppConfig.scanResult.equals("")) {
                parseServerInfo(AppConfig.scanResult);
            }
        }

        if (progressOverlay != null) {
            progressOverlay.setVisibility(INVISIBLE);
            progressOverlay.removeAllViews();

            rootLayout.removeView(progressOverlay);
            progressOverlay = null;
        }
    }

    /**
     * The teardown goes through uiHandler message 1 instead of running inline.
     */
    @Override
    public void onViewHidden() {
        super.onViewHidden();

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage((1));
        }
    }

    /**
     * Stops the scanner and releases the task controller, as the exit action does, but leaves
     * notifications and app state alone.
     */
    public void stopTasks() {
        if (progressOverlay != null) {
            progressOverlay.stopScanning();
        }

        if (taskController != null) {
            taskController.release();
        }
    }


    /**
     * This and the player callbacks below do nothing or return neutral answers: 0 windows, no hit,
     * null lists and -1 for the selected channel.
     */
    public void onPageChanged(int index, boolean forced) {}

    @Override
    public int getWindowIndexAt(int page, int row) {
        return 0;
    }



    @Override
    public boolean containsPoint(int x, int y) {
        return false;
    }

    @Override
    public ArrayList<DeviceInfo> getPlayingChannels(String name) {
        return null;
    }

    @Override
    public void openServerInfo(int page) {}

    @Override
    public int getSelectChannelPosition() {
        return -1;
    }

    @Override
    public int getMaxWindowCount() {
        return 0;
    }

    @Override
    public void onDeviceConnected(String tag) {}

    @Override
    public void onDeviceDisconnected(String message) {}

    public void onProgress(int key) {}

    @Override
    public void onDeviceSelected(String tip) {}

    @Override
    public void closeDeviceLayout() {}

    @Override
    public void stopPreview() {}

    /**
     * Collects the backupSources whose file exists, in declared order. With multiBrandBackup off,
     * that list is discarded and only the app's own backup at storageDir/prefix+suffix is kept,
     * with an empty name, so the list holds at most one entry.
     */
    public void loadBackupList() {
        this.backupEntries.clear();

        int     count = this.backupSources.length;

        for (int index = 0; index < count; ++index) {
            BackupEntry entry = new BackupEntry();
            File          file = new File(this.backupSources[index][1]);

            if (file.exists()) {
                entry.name = this.backupSources[index][0];
                entry.path = this.backupSources[index][1];

                this.backupEntries.add(entry);
            }
        }

        if (AppConfig.multiBrandBackup == false) {
            this.backupEntries.clear();

            BackupEntry entry = new BackupEntry();
            String  path = AppConfig.storageDir + "/" + AppConfig.preferencesPrefix + AppConfig.backupSuffix;
            File    file = new File(path);

            if (file.exists()) {
                entry.name = "";
                entry.path = path;
                this.backupEntries.add(entry);
            }
        }
    }

    /**
     * Merges and saves the device lists, then marks the version seen, then counts devices. With
     * devices present it opens the main view. In single-brand mode it imports the app's backup or
     * falls back to login. In multi-brand mode it goes to showBackupDialog.
     */
    private void restoreBackup() {
        loadBackupList();
        AppConfig.deviceManager.mergeAndSaveLists();
        saveFirstRun(1);

        if (AppConfig.deviceManager.getDeviceCount() > 0) {
            if (mainActivity != null) {
                mainActivity.setDeviceLoaded(true);
                mainActivity.switchView("", 3);
            }
        } else if (AppConfig.multiBrandBackup == false) {
            // Entry 0 is the app's own backup here. It is imported only when preferencesPrefix
            // matches a name in backupSources; when no name matches, the loop ends with no view
            // switch and no login.
            if (this.backupEntries.size() > 0) {
                int     count = this.backupSources.length;
                String  path;

                for (int index = 0; index < count; ++index) {
                    if (this.backupSources[index][0].equals(AppConfig.preferencesPrefix)) {
                        path = ((GuideView.BackupEntry) this.backupEntries.get
                                (0)).path;
                        AppConfig.deviceManager.loadDevicesFromPath(path);
                        AppConfig.deviceManager.mergeAndSaveLists();

                        // If the import leaves no devices, the user is sent to add one.
                        if (AppConfig.deviceManager.getDeviceCount() == 0) {
                            showLoginOverlay();
                        } else {
                            if (mainActivity != null) {
                                mainActivity.setDeviceLoaded(true);
                                mainActivity.switchView("", 3);

                                // The app's own backup file is consumed once imported
                                if (path.equals(AppConfig.storageDir + "/" + AppConfig.preferencesPrefix + AppConfig.backupSuffix)) {
                                    (new File(path)).delete();
                                }
                            }
                        }

                        break;
                    }
                }
            } else {
                // With no backup file at all, login is the only path.
                showLoginOverlay();
            }
        } else {
            showBackupDialog();
        }
    }

    /**
     * Needs extendBackupEnabled, otherwise it goes straight to login. It finds the extendSources
     * row matching preferencesPrefix and test-loads its file. If that yields any devices, it
     * offers a one-row dialog for that backup. When no row matches, nothing is shown.
     */
    private void showBackupDialog() {
        if (!AppConfig.extendBackupEnabled) {
            showLoginOverlay();

            return;
        }

        int     count = extendSources.length;

        for (int index = 0; index < count; ++index) {
            if (extendSources[index][0].equals(AppConfig.preferencesPrefix)) {
                // A load count of zero or less means there is nothing to offer, so login is shown
                // instead.
                if (AppConfig.deviceManager.loadDevicesFromPath(extendSources[index][2]) <= 0) {
                    showLoginOverlay();

                    return;
                }

                // The dialog lists only this extended source, replacing whatever loadBackupList
                // found.
                this.backupEntries.clear();

                BackupEntry tempEntry = new BackupEntry();

                tempEntry.name = extendSources[index][1];
                tempEntry.path = extendSources[index][2];

                this.backupEntries.add(tempEntry);

                // Sets the geometry BackupAdapter relies on. For example, rowHeight 100 and
                // rowPadding 20 give a dialog 100*(4+1)+20 = 520 high, and 40 narrower than this
                // view.
                rowPadding = Dimens.dialogPadding * AppConfig.screenWidth / 640;
                rowHeight = Dimens.itemHeight * AppConfig.screenHeight / 1136;

                int rowCount = 4;

                // Reads this view's own layout params, so they must already be set when the dialog
                // opens.
                dialogWidth = this.getLayoutParams().width - rowPadding * 2;
                dialogHeight = rowHeight * (rowCount + 1) + rowPadding * 1;

                BaseLayout dialogLayout = new BaseLayout(getContext());

                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(dialogWidth, dialogHeight, 0, 0);

                dialogLayout.setLayoutParams(layoutParams);
                dialogLayout.setBackgroundResource(R.drawable.background_whitebox_fillet);

                // Header row with the tip text. A one-pixel line sits on its bottom edge at y =
                // rowHeight - 1.
                TextView tipView = addTextView(getContext(), dialogLayout, getResources().getString(R.string.Guide_Extends_Tip), dialogWidth, rowHeight, 0, 0, 1);
                tipView.setTextColor(getResources().getColor(R.color.common_text));
                tipView.setTextSize(AppConfig.textSize);
                tipView.setGravity(Gravity.CENTER);
                tipView.setBackgroundResource(R.drawable.background_bluebox_fillet);

                TextView line = addTextView(getContext(), dialogLayout, "", dialogWidth, 1, 0, rowHeight - 1, 1);
               line.setBackgroundColor(getResources().getColor(R.color.common_line));

                // The list starts below the header and is four rows tall.
                ListView mListView = addListView(getContext(),
                                                  dialogLayout,
                                                  dialogWidth,
                                                  rowHeight * rowCount, 0, rowHeight, 1);

                // A transparent background and cache hint let the dialog's rounded background show
                // through.
                mListView.setBackgroundColor(0);
                mListView.setCacheColorHint(0);
                mListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mListView.setDivider(null);
                mListView.setSelector(R.drawable.info_listview_shape);

                mListView.setVerticalScrollBarEnabled(true);

                final BackupAdapter adapter = new BackupAdapter(getContext(), this.backupEntries);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Ignores positions outside the current entries.
                        if ((position > backupEntries.size() - 1) || (position < 0)) {
                            return;
                        }

                        // The dialog is closed before the import so the next view can take over.
                        dialog.dismiss();

                        String  path = ((BackupEntry) backupEntries.get
                                (position)).path;
                        // Loads the chosen file again (showBackupDialog already test-loaded it)
                        // and merges before counting devices.
                        AppConfig.deviceManager.loadDevicesFromPath(path);
                        AppConfig.deviceManager.mergeAndSaveLists();

                        if (AppConfig.deviceManager.getDeviceCount() == 0) {
                            showLoginOverlay();
                        } else {
                            if (mainActivity != null) {
                                mainActivity.setDeviceLoaded(true);
                                mainActivity.switchView("", 3);
                            }
                        }
                    }
                });

                mListView.setAdapter(adapter);

                // Content is set after show(), so the custom layout takes the place of the
                // dialog's default content. Cancelling is turned off, which leaves an item click
                // as the only way to close the dialog.
                dialog = new AlertDialog.Builder(getContext()).create();

                dialog.getWindow().setLayout(dialogWidth, dialogHeight);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setContentView(dialogLayout);

                break;
            }
        }
    }

/**
 * A visible login layout handles Back first; otherwise the base behaviour runs.
 */
@Override
   public void onBackPressed() {
       if ((loginView != null) && (loginView.getVisibility() == VISIBLE)) {
           loginView.onBackPressed();
       } else {
           super.onBackPressed();
       }
   }

    /**
     * Results are delivered only to a visible login layout and are dropped otherwise.
     */
    public  void   forwardActivityResult(int requestCode,final int resultCode,final Intent data) {
        if ((loginView != null) && (loginView.getVisibility() == VISIBLE)) {
            loginView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ignores events without a device. Others go only to a visible login layout that is
     * previewing.
     */
    @Override
    public void onDeviceEvent(ServerClient server, DeviceInfo device, int channel) {
        if (device == null) {
            return;
        }

        if ((loginView != null) && (loginView.getVisibility() == VISIBLE) && (loginView.getPreview())) {
            loginView.onDeviceEvent(server, device, channel);
        }
    }

    /**
     * Empty like the callbacks below; this view does not react to login failures or channel
     * playback.
     */
    @Override
    public void onLoginFailed(String name, String value) {

    }


    @Override
    public DeviceInfo getSelectedChannel() {
        return null;
    }

    @Override
    public void openChannel(String message, int type, int index, boolean success) {

    }

    @Override
    public void closeAllVideo() {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void turnChannelPage(boolean isRefreshing) {

    }

    @Override
    public void prepareChannelRefresh() {
    }


    @Override
    public void playChannels(ArrayList<DeviceInfo> list, int mode) {

    }
}
