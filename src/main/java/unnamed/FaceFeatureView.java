/*
 * Builds a full-screen form for adding a face entry. The name, birthday, gender, native-place, ID,
 * phone, PTZ-number, group and optional start and end time values are sent, with face image bytes
 * from FaceImageStore, to the device client's addFaceFeature. The caller sets the device and the
 * callback, then calls init. init lays out the form, hands the device to the callback and starts a
 * 30-second timeout. Replies come in through sendGroupList and onCreateFaceFeatureReply. Both move
 * onto the handler's thread, where the shared timeoutTimer is cancelled and the loading overlay is
 * removed. The canEdit and isViewOnly flags and the device type decide which rows are shown and
 * whether the time rows can be tapped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.facedetection.FaceDialogSpinner;
import com.beldevo.network.MainViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import video.dvc.connect.R;

public class FaceFeatureView extends BaseLayout {

    private Context context = null;

    /**
     * Screen size is copied from AppConfig in init, and every width, height and offset in the
     * layout is derived from these two values.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * Created in init on the calling thread. Timer tasks, group-list replies and save replies all
     * reach the UI through it, so it must exist before any of them can fire.
     */
    private Handler handler;

    private BaseLayout titleBar;

    private int titleHeight;

    private int bottomHeight;

    private int buttonSize;

    private int margin;

    private int rightMargin;

    private AbsoluteLayout contentLayout;

    private ScrollView scrollView;

    private AbsoluteLayout formLayout;

    private EditText nameInput;

    /**
     * Holds only the date part, yyyy-MM-dd, and save() sends this text unchanged as the birthday.
     */
    private TextView birthdayValue;

    private DateTimePicker birthdayPicker;

    private FaceDialogSpinner genderSpinner;

    private EditText nativePlaceInput;

    private FaceDialogSpinner idTypeSpinner;

    private EditText idNumberInput;

    private EditText ptzNoInput;

    private EditText phoneInput;

    private FaceDialogSpinner groupSpinner;

    /**
     * Its checked state alone decides whether save() sends the shown start and end times or "0"
     * for both.
     */
    private SwitchView limitedSwitch;

    private DateTimePicker startTimePicker;

    private DateTimePicker endTimePicker;

    private TextView startTimeValue;

    private TextView endTimeValue;

    private TextView startTimeLabel;

    private TextView endTimeLabel;

    private TextView startTimeArrow;

    private TextView endTimeArrow;

    /**
     * Set by setCallBack. init reads it, so it has to be set before init or no group request is
     * made and canEdit stays false.
     */
    private FaceFeatureCallback callback;

    /**
     * The timer that the handler cancels on any message. Each startTimeout call replaces it with a
     * new Timer, so only the most recent one can be cancelled through this field.
     */
    private Timer timeoutTimer;

    private TimerTask timeoutTask;

    /**
     * Message code posted when a save gets no reply in time. startTimeout tests the literal 3,
     * which has to stay equal to this value.
     */
    final int saveTimeoutWhat = 3;

    /**
     * Message code posted when the group list does not arrive in time. startTimeout tests the
     * literal 4, which has to stay equal to this value.
     */
    final int listTimeoutWhat = 4;

    /**
     * Filled from the callback in init before buildForm runs. When false, the switch row is hidden
     * and the time rows follow the status of the selected group.
     */
    private boolean canEdit;

    /**
     * Set by setDevice and read by init, buildForm and save, so setDevice must run before init.
     */
    private String deviceId;

    private int channel;

    /**
     * Tappable start and end rows. The switch, the group spinner and updateGroupList all enable or
     * disable them together.
     */
    private AbsoluteLayout startTimeLayout;

    private AbsoluteLayout endTimeLayout;

    /**
     * Last list given to updateGroupList. save() searches it by value for the chosen group's id,
     * remark and status.
     */
    private XmlUtils.GroupQueryResult groupList;

    /**
     * Turned on by setDevice for clients at or above the version threshold. buildForm then hides
     * the switch row and both time rows and rolls the layout position back for each.
     */
    private boolean isViewOnly = false;

    /**
     * Host hooks. onSaveSuccess runs after a reply with code 0 or after the leave prompt is
     * confirmed. onDeviceSet runs from init just before the list timeout starts. isDeviceEditable
     * supplies canEdit before the form is built.
     */
    public interface FaceFeatureCallback {
        void onSaveSuccess();

        void onDeviceSet(String deviceId, int channel);

        boolean isDeviceEditable(String deviceId, int channel);

    }

    /**
     * Only stores the context and builds no views. Call setDevice and setCallBack before init,
     * because init reads what they set.
     */
    public FaceFeatureView(Context context, MainViewActivity activity) {

        super(context, activity);

        this.context = context;

    }

    /**
     * Runs once in a fixed order: sizes, title bar, canEdit, form, handler, device hand-off with
     * timeout, then overlay. Each step relies on what the earlier ones created.
     */
    public void init() {

        setBackgroundColor(getResources().getColor(R.color.common_background));

        // Consumes every touch on the root view so taps do not fall through to views layered
        // beneath this full-screen form.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Long presses are likewise reported as handled by returning true.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        this.screenWidth = AppConfig.screenWidth;

        this.screenHeight = AppConfig.screenHeight;

        // Design values are scaled to the screen with integer division: vertical ones by
        // screenHeight/1136, horizontal ones by screenWidth/640. A design value of 88 on a
        // 1920-pixel-high screen gives 88*1920/1136 = 168960/1136 = 148.
        this.buttonSize = Dimens.backButtonSize * AppConfig.screenHeight / 1136;

        this.margin = Dimens.horizontalMargin * AppConfig.screenWidth / 640;

        this.rightMargin = Dimens.rightMargin * AppConfig.screenHeight / 1136;

        this.titleHeight = Dimens.titleBarHeight * AppConfig.screenHeight / 1136;

        this.bottomHeight = Dimens.bottomBarHeight * AppConfig.screenHeight / 1136;

        // 标题栏
        initTitleBar();

        // canEdit must be known before buildForm, which uses it to hide the switch row. Without a
        // callback it keeps its default of false.
        if (null != callback) {
            canEdit = callback.isDeviceEditable(deviceId, channel);
        }
        // 表单
        buildForm(canEdit);

        // Created after the form and before the callback runs, because both the timer task and the
        // reply paths send to this handler.
        this.handler = new FaceFeatureHandler();

        // Without a callback, nothing is handed off and no timer starts, yet the loading overlay
        // below is still shown.
        if (null != callback) {
            callback.onDeviceSet(deviceId, channel);
            // 30-second guard. If no handler message arrives first, the list-timeout toast appears
            // and the overlay is removed.
            startTimeout(listTimeoutWhat);
        }

        // Covers the whole screen until a handler message or a save reply calls hideLoading.
        showLoading(context, this, screenWidth, screenHeight, 0, 0);
    }

    /**
     * The title text spans the full width. A separate layout, buttonSize + 2*margin wide, is laid
     * over its left end and acts as the touch target for the back icon.
     */
    private void initTitleBar() {
        TextView titleView = addTextView(context, this, getResources()
                .getString(R.string.FaceFeature_Face_Feature), AppConfig.screenWidth, titleHeight, 0, 0, 1);

        titleView.setTextSize(AppConfig.titleTextSize);

        titleView.setTextColor(getResources().getColor(R.color.common_title_text));

        titleView.setGravity(Gravity.CENTER);

        titleView.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));

        this.titleBar = addLayout(getContext(), this, buttonSize + margin * 2, titleHeight, 0, 0);

        // Back icon is centred vertically in the title bar. With titleHeight 100 and buttonSize
        // 60, y = (100 - 60)/2 = 20.
        final TextView backButton = addTextView(context, titleBar, "", buttonSize, buttonSize, margin,
                (titleHeight - buttonSize) / 2, 1);

        backButton.setGravity(Gravity.CENTER);

        backButton.setBackgroundResource(R.drawable.returnbtn_white);

        // Returning true on ACTION_DOWN is what lets this layout receive the later ACTION_UP. The
        // pressed image is shown on down and restored on up or cancel.
        titleBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        backButton.setBackgroundResource(R.drawable.returnbtn_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        backButton.setBackgroundResource(R.drawable.returnbtn_white);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        backButton.setBackgroundResource(R.drawable.returnbtn_white);
                        // Releasing does not leave directly. It opens the confirm prompt, whose OK
                        // is handled in onDialogConfirm.
                        showSaveTip();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return true;
            }
        });


    }

    /**
     * Must be called before init, which reads the callback twice.
     */
    public void setCallBack(FaceFeatureCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows an OK/Cancel prompt tagged with action 12288. onDialogConfirm tests the same value and
     * then calls onSaveSuccess, so confirming hands control to the host without saving anything.
     */
    public void showSaveTip() {
        messageDialog.showPromptOkCancel(getResources().getString(
                        R.string.FaceFeature_Save_Feature_Tip),
                12288);
    }

    /**
     * Places rows top to bottom in an absolute layout inside a ScrollView. layoutY is the running
     * y position: it grows by inputHeight per row and by 1 per divider, and is rolled back when a
     * row is hidden so the next row takes its place.
     */
    private void buildForm(boolean canEdit) {
        // Current time as "yyyy-MM-dd HH:mm:ss". substring(0,10) is the date alone;
        // substring(0,11) is the date plus its trailing space, which the time defaults build on.
        String defaultDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA).format(new Date());
        contentLayout = new AbsoluteLayout(getContext());
        contentLayout
                .setBackgroundColor(getResources().getColor(R.color.common_background));
        // Content sits between the title and the bottom bar: height screenHeight - titleHeight -
        // bottomHeight, placed at y = titleHeight.
        contentLayout.setLayoutParams(new LayoutParams(screenWidth, screenHeight
                - titleHeight - bottomHeight, 0, titleHeight));
        addView(contentLayout);

        final int labelTextSize = AppConfig.labelTextSize;
        final int inputHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;
        final int inputMargin = Dimens.inputPadding * AppConfig.screenHeight / 1136;
        int layoutWidth = screenWidth;
        int layoutHeight = screenHeight - titleHeight - bottomHeight;
        final int contentHeight = Dimens.contentHeight * AppConfig.screenHeight / 1136;
        // Inputs take two thirds of the width inside the margins. With screenWidth 1080 and margin
        // 30: 2*(1080-60)/3 = 680 wide, at x = 1020/3 + 30 = 370, right of a label 1080/3 - 30 =
        // 330 wide.
        int inputWidth = 2 * (screenWidth - margin * 2) / 3;
        int layoutY = 0;
        int color = getContext().getResources().getColor(R.color.common_list_bg);
        int lineColor = getResources().getColor(R.color.common_line);
        int textColor = getResources().getColor(R.color.common_text);
        int textRightColor = getResources().getColor(R.color.common_text_right);
        // 输入筛选器
        InputFilter[] inputFilter = new InputFilter[]
                {
                        new MaxBytesInputFilter(15)
                };
        // Together with the 15-byte filter above, these set the caps: 15 for the PTZ number, 11
        // for the phone, and 31 for native place and ID number. The name gets no filter and is
        // capped by nameWatcher instead.
        InputFilter[] inputPhoneFilter = new InputFilter[]
                {
                        new MaxBytesInputFilter(11)
                };
        InputFilter[] inputNameFilter = new InputFilter[]
                {
                        new MaxBytesInputFilter(31)
                };
        {
            // The form layout is the ScrollView's only child, so every row added to it below
            // scrolls together.
            scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(new LayoutParams(layoutWidth, layoutHeight, 0, layoutY));
            contentLayout.addView(scrollView);

            formLayout = new AbsoluteLayout(getContext());
            formLayout.setLayoutParams(new LayoutParams(layoutWidth, layoutHeight, 0, layoutY));
            formLayout.setBackgroundColor(color);
            scrollView.addView(formLayout);
        }

        // Half-margin strip in the background colour, used as a top spacer before the first row.
        addTextView(getContext(), formLayout, "", layoutWidth, margin / 2, 0, layoutY, 1)
                .setBackgroundColor(getResources().getColor(R.color.common_background));

        layoutY += margin / 2;
        {
            TextView label = addTextView(context, formLayout, getResources().getString(R.string.FaceFeature_Name),
                    screenWidth / 3 - margin, inputHeight, margin, layoutY, 1);
            label.setTextSize(labelTextSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER_VERTICAL);
            // Two lines, then an ellipsis, so a long translated label wraps instead of running
            // under its input.
            label.setLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);

            inputWidth = 2 * (screenWidth - margin * 2) / 3;
            nameInput = addEditText(getContext(), formLayout, "",
                    inputWidth, inputHeight - inputMargin * 2, (screenWidth - margin * 2) / 3 + margin, layoutY + inputMargin, 1, 1);
            nameInput.setTextColor(textRightColor);
            // nameWatcher caps the name at 31 bytes and swaps the red error box that save() sets
            // back to gray.
            nameInput.addTextChangedListener(nameWatcher);
            layoutY += inputHeight;
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }
        {
            // Tappable-row geometry: the arrow sits at the right edge, a value box 3*contentHeight
            // wide sits to its left, and the label fills what is left after four margins.
            int rightButton = Dimens.arrowSize * AppConfig.screenWidth / 640;
            int rightWidth = contentHeight * 3;
            int labelWidth2 = layoutWidth - margin * 4 - rightButton - rightWidth;
            AbsoluteLayout inputLayout = new AbsoluteLayout(getContext());
            inputLayout.setLayoutParams(new LayoutParams(layoutWidth, inputHeight, 0, layoutY));
            inputLayout.setBackgroundResource(R.drawable.cfg_btn_click);
            // The picker needs a full date-time string, so " 00:00:00" is appended to the shown
            // date to give its starting value.
            inputLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != birthdayValue) {
                        if (null != birthdayPicker) {
                            String defaultTimeStr = birthdayValue.getText().toString().trim() + " " + "00:00:00";
                            birthdayPicker.show(defaultTimeStr, Gravity.BOTTOM);
                        }
                    }
                }
            });
            formLayout.addView(inputLayout);

            TextView label = addTextView(context, inputLayout, getResources().getString(R.string.FaceFeature_Birthday),
                    labelWidth2, inputHeight, margin, 0, 1);
            label.setTextSize(labelTextSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);

            // x = layoutWidth - 2*margin - arrow - valueWidth puts the value box one margin to the
            // left of the arrow, whose x is layoutWidth - margin - arrow.
            birthdayValue = addTextView(getContext(), inputLayout, defaultDate.substring(0,
                    10), rightWidth, inputHeight,
                    layoutWidth - margin * 2 - rightButton - rightWidth, 0, 1);
            birthdayValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            birthdayValue.setTextColor(getResources().getColor(R.color.common_text_right));
            birthdayValue.setTextSize(AppConfig.valueTextSize);
            birthdayValue.setSingleLine();
            birthdayValue.setEllipsize(TextUtils.TruncateAt.END);

            // Centres the arrow vertically: (inputHeight - arrowSize)/2.
            int arrowY = (inputHeight - rightButton) / 2;
            TextView arrow = addTextView(getContext(), inputLayout, "", rightButton, rightButton, layoutWidth - margin - rightButton, arrowY, 1);
            arrow.setBackgroundResource(R.drawable.arrow_right);

            layoutY += inputHeight;
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }
        // 性别
        {
            // Gender entries use values 0 and 1. save() sends "male" for 0 and "female" for any
            // other value.
            ArrayList<ConfigEntry> genderList = new ArrayList<ConfigEntry>();
            ConfigEntry item = new ConfigEntry();
            item.priority = 0;
            item.title = getResources().getString(R.string.male);
            genderList.add(item);
            item = new ConfigEntry();
            item.priority = 1;
            item.title = getResources().getString(R.string.Female);
            genderList.add(item);
            genderSpinner = addSpinner(getContext(), formLayout, layoutWidth, inputHeight, 0, layoutY, Gravity.RIGHT,
                    getResources().getString(R.string.FaceFeature_Gender), getResources().getString(R.string.FaceFeature_Gender), contentHeight * 2, false, 0);
            genderSpinner.setValues(genderList);
            genderSpinner.selectByValue(0);

            layoutY += inputHeight;
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }

        // Looked up once and reused for the native-place, start-time and end-time rows, all of
        // which are hidden for device type 7.
        DeviceInfo deviceInfo;
        // 籍贯
        {
            TextView label = addTextView(context, formLayout, getResources().getString(R.string.FaceFeature_Native_Place),
                    screenWidth / 3 - margin, inputHeight, margin, layoutY, 1);
            label.setTextSize(labelTextSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);
            inputWidth = 2 * (screenWidth - margin * 2) / 3;
            nativePlaceInput = addEditText(getContext(), formLayout, "",
                    inputWidth, inputHeight - inputMargin * 2, (screenWidth - margin * 2) / 3 + margin, layoutY + inputMargin, 1, 1);
            nativePlaceInput.setFilters(inputNameFilter);
            nativePlaceInput.setTextColor(textRightColor);

            // For device type 7, the input is hidden and layoutY does not advance by the row
            // height. The divider below is still drawn and still adds 1.
            deviceInfo = AppConfig.deviceManager.findDevice(deviceId, true);
            if (deviceInfo != null && deviceInfo.deviceType == 7) {
                nativePlaceInput.setVisibility(View.GONE);
            } else {
                layoutY += inputHeight;
            }
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }
        // 证件类型
        {
            // Only value 0 is offered, which save() sends as "idCard". Any other value would be
            // sent as an empty string.
            ArrayList<ConfigEntry> idList = new ArrayList<ConfigEntry>();
            ConfigEntry item = new ConfigEntry();
            item.priority = 0;
            item.title = getResources().getString(R.string.FaceFeature_ID_Card);
            idList.add(item);
            idTypeSpinner = addSpinner(getContext(), formLayout, layoutWidth, inputHeight, 0, layoutY, Gravity.RIGHT,
                    getResources().getString(R.string.FaceFeature_ID_Type), getResources().getString(R.string.FaceFeature_ID_Type), contentHeight * 2, false, 0);
            idTypeSpinner.setValues(idList);
            idTypeSpinner.selectByValue(0);

            layoutY += inputHeight;
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }
        // 证件号码
        {
            TextView label = addTextView(context, formLayout, getResources().getString(R.string.FaceFeature_ID_Number),
                    screenWidth / 3 - margin, inputHeight, margin, layoutY, 1);
            label.setTextSize(labelTextSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);
            inputWidth = 2 * (screenWidth - margin * 2) / 3;
            idNumberInput = addEditText(getContext(), formLayout, "",
                    inputWidth, inputHeight - inputMargin * 2, (screenWidth - margin * 2) / 3 + margin, layoutY + inputMargin, 1, 1);
            idNumberInput.setFilters(inputNameFilter);
            idNumberInput.setTextColor(textRightColor);
            layoutY += inputHeight;
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }

        // 手机号码
        {
            TextView label = addTextView(context, formLayout, getResources().getString(R.string.FaceFeature_Phone_Number),
                    screenWidth / 3 - margin, inputHeight, margin, layoutY, 1);
            label.setTextSize(labelTextSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);
            inputWidth = 2 * (screenWidth - margin * 2) / 3;
            phoneInput = addEditText(getContext(), formLayout, "",
                    inputWidth, inputHeight - inputMargin * 2, (screenWidth - margin * 2) / 3 + margin, layoutY + inputMargin, 1, 1);
            phoneInput.setFilters(inputPhoneFilter);
            phoneInput.setTextColor(textRightColor);
            // Phone keyboard plus a digits-only key listener, so only 0–9 can be entered.
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            layoutY += inputHeight;
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }
        // 关联ptz
        {
            TextView label = addTextView(context, formLayout, getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_NO),
                    screenWidth / 3 - margin, inputHeight, margin, layoutY, 1);
            label.setTextSize(labelTextSize);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);

            inputWidth = 2 * (screenWidth - margin * 2) / 3;
            ptzNoInput = addEditText(getContext(), formLayout, "",
                    inputWidth, inputHeight - inputMargin * 2, (screenWidth - margin * 2) / 3 + margin, layoutY + inputMargin, 1, 1);
            ptzNoInput.setFilters(inputFilter);
            ptzNoInput.setTextColor(textRightColor);
            // Same digits-only input as the phone row, under the 15-byte filter.
            ptzNoInput.setInputType(InputType.TYPE_CLASS_PHONE);
            ptzNoInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            layoutY += inputHeight;
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }

        // 分组
        {
            groupSpinner = addSpinner(getContext(), formLayout, layoutWidth, inputHeight, 0, layoutY, Gravity.RIGHT,
                    getResources().getString(R.string.Favorite_Group_Format), getResources().getString(R.string.Favorite_Group_Format), contentHeight * 2, false, 0);

            // Acts on a picked group only when canEdit is false. A group whose notes are "limited"
            // enables both time rows and any other disables them. When canEdit is true, the rows
            // keep whatever state the switch gave them.
            groupSpinner.setItemInterface(new FaceDialogSpinner.ItemCallback() {
                @Override
                public void onItemSelected(FaceDialogSpinner parent, BaseAdapter adapter,
                                        int position, int visibale) {
                    if (FaceFeatureView.this.canEdit) {
                        return;
                    }
                    ConfigEntry item = (ConfigEntry) parent.getValues().get(position);
                    if (item.notes.equals("limited")) {
                        startTimeLayout.setEnabled(true);
                        startTimeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
                        startTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                        startTimeArrow.setBackgroundResource(R.drawable.arrow_right);
                        endTimeLayout.setEnabled(true);
                        endTimeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
                        endTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                        endTimeArrow.setBackgroundResource(R.drawable.arrow_right);
                    } else {
                        startTimeLayout.setEnabled(false);
                        startTimeLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                        startTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
                        startTimeArrow.setBackgroundResource(R.drawable.arrow_right_disable);
                        endTimeLayout.setEnabled(false);
                        endTimeLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                        endTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
                        endTimeArrow.setBackgroundResource(R.drawable.arrow_right_disable);
                    }
                }

                @Override
                public void onItemClick(int visibale) {

                }
            });

            // Before the list arrives the spinner has no values, so its dialog is closed at once
            // rather than shown empty.
            groupSpinner.setBaseClickCallback(new FaceDialogSpinner.BaseClickCallback() {
                @Override
                public void onBaseClick() {
                    if (groupSpinner.getValues() == null) {
                        groupSpinner.dismissDialog();
                    }
                }
            });

            layoutY += inputHeight;
            addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1)
                    .setBackgroundColor(lineColor);
            layoutY += 1;
        }
        // 时间段限制
        {
            TextView switchLabel = addTextView(context, formLayout, getResources().getString(R.string.AddFace_Limited),
                    screenWidth / 3 - margin, inputHeight, margin, layoutY, 1);
            switchLabel.setTextSize(labelTextSize);
            switchLabel.setTextColor(textColor);
            switchLabel.setGravity(Gravity.CENTER_VERTICAL);
            switchLabel.setLines(2);
            switchLabel.setEllipsize(TextUtils.TruncateAt.END);

            // Square switch with side inputHeight - 2*inputMargin, right-aligned at x =
            // screenWidth - margin - side and inset by inputMargin from the top of the row.
            limitedSwitch = addSwitch(getContext(),
                    formLayout,
                    "",
                    true,
                    0,
                    inputHeight - inputMargin * 2,
                    inputHeight - inputMargin * 2,
                    screenWidth - margin - (inputHeight - inputMargin * 2),
                    layoutY + inputMargin
                    , 1);
            layoutY += inputHeight;


            // On enables and highlights both time rows; off greys them and disables their click
            // handlers. save() reads the time values only while the switch is on.
            limitedSwitch.setSwitchListener(new SwitchListener() {
                @Override
                public void onSwitchChanged(SwitchView switchView, int id, boolean buttonValue) {
                    if (buttonValue) {
                        startTimeLayout.setEnabled(true);
                        startTimeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
                        startTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                        startTimeArrow.setBackgroundResource(R.drawable.arrow_right);
                        endTimeLayout.setEnabled(true);
                        endTimeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
                        endTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                        endTimeArrow.setBackgroundResource(R.drawable.arrow_right);
                    } else {
                        startTimeLayout.setEnabled(false);
                        startTimeLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                        startTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
                        startTimeArrow.setBackgroundResource(R.drawable.arrow_right_disable);
                        endTimeLayout.setEnabled(false);
                        endTimeLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                        endTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
                        endTimeArrow.setBackgroundResource(R.drawable.arrow_right_disable);
                    }
                }
            });
            TextView line = addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1);
            line.setBackgroundColor(lineColor);
            layoutY += 1;

            // Hidden when not editable or in view-only mode, and layoutY loses the row and its
            // divider so the next row moves up. The switch keeps its checked state, which save()
            // still reads.
            if (canEdit == false || isViewOnly) {
                switchLabel.setVisibility(View.GONE);
                limitedSwitch.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                layoutY -= inputHeight;
                layoutY -= 1;
            }
        }
        TextView startTimeLine;
        // 开始时间
        {
            int rightButton = Dimens.arrowSize * AppConfig.screenWidth / 640;
            int rightWidth = contentHeight * 3;
            int labelWidth2 = layoutWidth - margin * 4 - rightButton - rightWidth;

            // Start row. Its label starts in the grey value colour, and the switch, the spinner or
            // updateGroupList later set its final look.
            startTimeLayout = new AbsoluteLayout(getContext());
            startTimeLayout.setLayoutParams(new LayoutParams(layoutWidth, inputHeight, 0, layoutY));
            startTimeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
            startTimeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != startTimeValue) {
                        if (null != startTimePicker) {
                            // The shown text is passed to the picker as its initial value.
                            String defaultTimeStr = startTimeValue.getText().toString();
                            startTimePicker.show(defaultTimeStr, Gravity.BOTTOM);
                        }
                    }
                }
            });
            formLayout.addView(startTimeLayout);

            startTimeLabel = addTextView(context, startTimeLayout, getResources().getString(R.string.FileManager_StartTime),
                    labelWidth2, inputHeight, margin, 0, 1);
            startTimeLabel.setTextSize(labelTextSize);
            startTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
            startTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
            startTimeLabel.setLines(2);
            startTimeLabel.setEllipsize(TextUtils.TruncateAt.END);

            startTimeValue = addTextView(getContext(), startTimeLayout, "2018-03-21 15:51", rightWidth, inputHeight,
                    layoutWidth - margin * 2 - rightButton - rightWidth, 0, 1);
            startTimeValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            startTimeValue.setTextColor(getResources().getColor(R.color.common_text_right));
            startTimeValue.setTextSize(AppConfig.valueTextSize);
            startTimeValue.setSingleLine();
            startTimeValue.setEllipsize(TextUtils.TruncateAt.END);

            int arrowY = (inputHeight - rightButton) / 2;
            startTimeArrow = addTextView(getContext(), startTimeLayout, "", rightButton, rightButton, layoutWidth - margin - rightButton, arrowY, 1);
            startTimeArrow.setBackgroundResource(R.drawable.arrow_right);

            // Same device-type rule as native place: hidden, with no row height added, though its
            // divider still takes 1.
            if (deviceInfo != null && deviceInfo.deviceType == 7) {
                startTimeLayout.setVisibility(View.GONE);
            } else {
                layoutY += inputHeight;
            }
            startTimeLine = addTextView(getContext(), formLayout, "", layoutWidth, 1, 0, layoutY, 1);
            startTimeLine.setBackgroundColor(lineColor);
            layoutY += 1;

            // View-only mode hides the row and its divider and rolls layoutY back by both.
            if (isViewOnly) {
                startTimeLayout.setVisibility(View.GONE);
                startTimeLine.setVisibility(View.GONE);
                layoutY -= inputHeight;
                layoutY -= 1;
            }
        }

        {
            // The birthday picker's upper bound is defaultDate, so nothing later than the moment
            // the form was built can be chosen. Its callback keeps only the first 10 characters,
            // the date.
            birthdayPicker = new DateTimePicker(context, new DateTimePicker.Callback() {
                @Override
                public boolean onDateTimeSet(String dateTime, Long milliseconds) {
                    String dateString = dateTime;
                    birthdayValue.setText(dateString.substring(0, 10));
                    return true;
                }
            }, "1910-01-01 00:00:00", defaultDate);
            birthdayPicker.setSecondsVisible(false);

            // Start and end pickers share the same fixed bounds, and their callbacks store the
            // full returned string as shown text.
            startTimePicker = new DateTimePicker(context, new DateTimePicker.Callback() {
                @Override
                public boolean onDateTimeSet(String dateTime, Long milliseconds) {
                    startTimeValue.setText(dateTime);
                    return true;
                }
            }, "2010-01-01 00:00:00", "2037-12-31 23:59:59");
        }
        {
            int rightButton = Dimens.arrowSize * AppConfig.screenWidth / 640;
            int rightWidth = contentHeight * 3;
            int labelWidth2 = layoutWidth - margin * 4 - rightButton - rightWidth;

            endTimeLayout = new AbsoluteLayout(getContext());
            endTimeLayout.setLayoutParams(new LayoutParams(layoutWidth, inputHeight, 0, layoutY));
            endTimeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
            endTimeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != endTimeValue) {
                        if (null != endTimePicker) {
                            String defaultTimeStr = endTimeValue.getText().toString();
                            endTimePicker.show(defaultTimeStr, Gravity.BOTTOM);
                        }
                    }
                }
            });
            formLayout.addView(endTimeLayout);
            // In view-only mode, the end row and the divider above it are hidden, and layoutY is
            // rolled back by a row and a divider.
            if (isViewOnly) {
                endTimeLayout.setVisibility(View.GONE);
                startTimeLine.setVisibility(View.GONE);
                layoutY -= inputHeight;
                layoutY -= 1;
            }

            endTimeLabel = addTextView(context, endTimeLayout, getResources().getString(R.string.FileManager_EndTime),
                    labelWidth2, inputHeight, margin, 0, 1);
            endTimeLabel.setTextSize(labelTextSize);
            endTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
            endTimeLabel.setGravity(Gravity.CENTER_VERTICAL);
            endTimeLabel.setLines(2);
            endTimeLabel.setEllipsize(TextUtils.TruncateAt.END);

            endTimeValue = addTextView(getContext(), endTimeLayout, "2018-03-21 17:07", rightWidth, inputHeight,
                    layoutWidth - margin * 2 - rightButton - rightWidth, 0, 1);
            endTimeValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            endTimeValue.setTextColor(getResources().getColor(R.color.common_text_right));
            endTimeValue.setTextSize(AppConfig.valueTextSize);
            endTimeValue.setSingleLine();
            endTimeValue.setEllipsize(TextUtils.TruncateAt.END);

            int arrowY = (inputHeight - rightButton) / 2;
            endTimeArrow = addTextView(getContext(), endTimeLayout, "", rightButton, rightButton, layoutWidth - margin - rightButton, arrowY, 1);
            endTimeArrow.setBackgroundResource(R.drawable.arrow_right);

            if (deviceInfo != null && deviceInfo.deviceType == 7) {
                endTimeLayout.setVisibility(View.GONE);
            } else {
                layoutY += inputHeight;
            }
        }

        {
            endTimePicker = new DateTimePicker(context, new DateTimePicker.Callback() {
                @Override
                public boolean onDateTimeSet(String dateTime, Long milliseconds) {
                    endTimeValue.setText(dateTime);
                    return true;
                }
            }, "2010-01-01 00:00:00", "2037-12-31 23:59:59");

        }

        {
            // Half-margin spacer at the bottom of the form, drawn in the background colour.
            TextView text = addTextView(getContext(), formLayout, "", layoutWidth, margin / 2, 0, layoutY, 1);
            text.setBackgroundColor(getResources().getColor(R.color.common_background));
        }

        // The save bar is pinned to the bottom of the screen outside the ScrollView, so it stays
        // visible while the form scrolls.
        BaseLayout menuLayout = addLayout(getContext(), this, screenWidth, bottomHeight, 0,
                screenHeight - bottomHeight);
        menuLayout.setBackgroundColor(Color.WHITE);

        TextView saveButton = addTextView(context, menuLayout, "", screenWidth,
                bottomHeight, 0, 0, 1);

        saveButton.setGravity(Gravity.CENTER);
        saveButton.setTextColor(getResources().getColor(R.color.common_text));
        saveButton.setTextSize(AppConfig.labelTextSize);
        saveButton.setText(getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
        saveButton.setBackgroundResource(R.drawable.cfg_btn_click);
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                save();
            }
        });

        // One-pixel divider along the top edge of the save bar.
        addTextView(getContext(), menuLayout, "", layoutWidth, 1, 0, 0, 1)
                .setBackgroundColor(lineColor);


        // Resets every control: empty texts, the current date for the birthday, value 0 in each
        // spinner, and a time window from 00:00:00 to 23:59:59 of the current day, built from the
        // 11-character "yyyy-MM-dd " prefix.
        nameInput.setText("");
        birthdayValue.setText(defaultDate.substring(0, 10));
        genderSpinner.selectByValue(0);
        nativePlaceInput.setText("");
        idTypeSpinner.selectByValue(0);
        idNumberInput.setText("");
        phoneInput.setText("");
        ptzNoInput.setText("");
        groupSpinner.selectByValue(0);
        startTimeValue.setText(defaultDate.substring(0, 11) + "00:00:00");
        endTimeValue.setText(defaultDate.substring(0, 11) + "23:59:59");
    }

    /**
     * Records the target device and channel. If the device and its client are found, the client's
     * version is compared against the threshold using "_" as separator. isViewOnly is only ever
     * turned on here and never reset, and it must be set before init for buildForm to see it.
     */
    public void setDevice(String devId, int chl) {
        deviceId = devId;
        channel = chl;
        DeviceInfo item = AppConfig.deviceManager.findDevice(deviceId, true);
        if ((item != null) && (item.client != null)) {
            String verName = item.client.getVersion(item.versionKey);
            // from version 1_4_3 on the time limit rows are hidden
            if (AppConfig.compareVersion(verName, "1_4_3", "_") >= 0) {
                isViewOnly = true;
            }
        }
    }

    /**
     * Reads every control and validates in this order: name, group list loaded, time order, group
     * found. It then sends one addFaceFeature request and starts the save timeout. Each failed
     * check shows a toast and returns before the overlay is touched.
     */
    private void save() {
        String nameString = nameInput.getText().toString();
        String genderString;
        // Maps spinner value 0 to "male" and any other value to "female".
        if (genderSpinner.getSelectedValue() == 0) {
            genderString = "male";
        } else {
            genderString = "female";
        }
        String birthdayString = birthdayValue.getText().toString();
        String nativePlace = nativePlaceInput.getText().toString();
        String idTypeString;
        if (idTypeSpinner.getSelectedValue() == 0) {
            idTypeString = "idCard";
        } else {
            idTypeString = "";
        }
        String idNumberString = idNumberInput.getText().toString();
        String phoneNumber = phoneInput.getText().toString();
        // Only the PTZ number is trimmed; the other texts are sent exactly as typed.
        String linkPtzChannel = ptzNoInput.getText().toString().trim();
        // "0" is sent for both times when the switch is off. The shown values replace them only
        // while it is on.
        String startTime = "0";
        String entTime = "0";

        int groupValue = groupSpinner.getSelectedValue();
        XmlUtils.GroupQueryResult.GroupItem groupItem = null;

        boolean limitedOpen = limitedSwitch.isChecked();

        if (limitedOpen) {
            startTime = startTimeValue.getText().toString();
            entTime = endTimeValue.getText().toString();
        }

        // An empty name gets the red box and scrolls the form to the top so the field is visible.
        // nameWatcher restores the gray box on the next inserted character.
        if (nameString.equals("")) {
            showToast(context, getResources().getString(
                    R.string.FaceFeature_Face_Name_Invalid));
            nameInput.setBackgroundResource(R.drawable.background_redbox);
            scrollView.scrollTo(0, 0);
            return;
        }
        // No spinner values means the group list never arrived.
        if (groupSpinner.getValues() == null) {
            showToast(context, getResources().getString(
                    R.string.FaceFeature_Group_Not_Empty));
            return;
        }

        if (limitedOpen) {
            try{
                // The pattern stops at minutes, and parse() ignores the trailing ":ss", so seconds
                // do not count. A start of 08:00:30 and an end of 08:00:10 on the same day give
                // dtMs 0 and pass; only a start in a later minute is rejected.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date beginTime = format.parse(startTime);
                Date endTime = format.parse(entTime);

                long startMs = beginTime.getTime();
                long endMs = endTime.getTime();
                long dtMs = startMs - endMs;
                if (dtMs > 0) {
                    showToast(context, getResources().getString(R.string.FileManager_Selected_Time_Error));
                    return;
                }
            }
            catch(Exception e) {
                LogFacade.trace(e.toString(), new Object[0]);
            }
        }

        // Finds the list item whose value equals the selected value, to send its id, remark and
        // status. A missing list or no match shows the same toast as an empty list.
        if (groupList != null) {
            Iterator<XmlUtils.GroupQueryResult.GroupItem> iterator = groupList.items.iterator();
            while (iterator.hasNext()) {
                XmlUtils.GroupQueryResult.GroupItem item = iterator.next();
                if (item.value == groupValue) {
                    groupItem = item;
                    break;
                }
            }
        }
        if (groupItem == null) {
            showToast(context, getResources().getString(
                    R.string.FaceFeature_Group_Not_Empty));
            return;
        }

        // Any existing overlay is removed before a new one is shown for the request.
        hideLoading(this);
        showLoading(getContext(), this, screenWidth, screenHeight, 0, 0);
        String sn = deviceId;
        // Without a device id, the failure reply runs with code -1, which falls to the generic
        // save-failed tip. This path returns before a save timeout is started.
        if (sn == null) {
            this.onCreateFaceFeatureReply(sn, -1);
            return;
        }
        DeviceInfo info = AppConfig.deviceManager.findDevice(deviceId, true);
        if (info != null && info.client != null) {
            // The first two elements of the stored size are sent after the image bytes.
            int[] pictureSize = FaceImageStore.loadFaceSize();
            info.client.addFaceFeature(nameString,
                    genderString,
                    birthdayString,
                    nativePlace,
                    idTypeString,
                    idNumberString,
                    phoneNumber,
                    linkPtzChannel,
                    groupItem.id,
                    groupValue,
                    groupItem.remark,
                    groupItem.status,
                    startTime,
                    entTime,
                    FaceImageStore.loadFaceBytes(),
                    pictureSize[0],
                    pictureSize[1]);
        } else {
            // Unknown device or missing client gives the same -1 reply. It is posted, so it runs
            // after startTimeout below and cancels that new timer.
            this.onCreateFaceFeatureReply("", -1);
        }

        // 30-second guard for the device's reply. onCreateFaceFeatureReply cancels it when the
        // reply arrives.
        startTimeout(saveTimeoutWhat);
    }


    /**
     * Posts to the handler so the UI work runs on its thread, whatever thread reports the reply.
     * It cancels the pending timer, removes the overlay, shows the tip for the code and, on code
     * 0, notifies the host.
     */
    public void onCreateFaceFeatureReply(String snid, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                timeoutTimer.cancel();
                hideLoading(FaceFeatureView.this);
                String tip = "";
                // Each listed code selects its own string. Any other value, including the -1 from
                // save(), shows the generic save-failed string.
                switch (code) {
                    case 0: {
                        tip = getResources().getString(
                                R.string.Configure_Save_Succeed);
                        break;
                    }
                    case 536870953: {
                        tip = getResources().getString(
                                R.string.Configure_No_Authority);
                        break;
                    }
                    case 536870913:{
                        tip = getResources().getString(
                                R.string.Face_Pic_Exist);
                        break;
                    }
                    case 536871025:{
                        tip = getResources().getString(
                                R.string.FaceFeature_PICTURE_TOO_LARGE);
                        break;
                    }
                    case 536871026:{
                        tip = getResources().getString(R.string.FaceFeature_FACE_EXTRACT_FAILED);
                        break;
                    }
                    case 536871028:{
                        tip = getResources().getString(R.string.FaceFeature_TARGET_GROUP_NOT_EXIST);
                        break;
                    }
                    case 536871031:{
                        tip = getResources().getString(R.string.FaceFeature_TARGET_GROUP_FULL);
                        break;
                    }
                    case 536871030:{
                        tip = getResources().getString(R.string.ERROR_NO_DISC);
                        break;
                    }
                    case 536871033:{
                        tip = getResources().getString(R.string.FaceFeature_FACE_NOT_EXIST);
                        break;
                    }
                    case 536871032: {
                        tip = getResources().getString(R.string.FaceFeature_TARGET_DATABASE_FULL);
                        break;
                    }
                    case 536871043: {
                        tip = getResources().getString(R.string.FaceFeature_Picture_Too_Small);
                        break;
                    }
                    case 536871034: {
                        tip = getResources().getString(R.string.FaceFeature_PICTURE_DECODE_FAILED);
                        break;
                    }
                    default: {
                        tip = getResources().getString(R.string.Configure_Save_Failed);
                        break;
                    }
                }
                showToast(context, tip);

                LogFacade.info("-------onCreateFaceFeatureReply-----" + "code = " + code);

                // Only success reaches the host. On failure the form stays open with its values,
                // so the user can correct them and save again.
                if ((code == 0) && (null != callback)) {
                    callback.onSaveSuccess();
                }
            }
        });
    }

    /**
     * Creates a new one-shot Timer on each call. The task runs on the timer's own thread, so it
     * only sends a message and leaves all UI work to the handler.
     */
    public void startTimeout(int type) {

        timeoutTimer = new Timer();
        final int which = type;
        this.timeoutTask = new TimerTask() {

            @Override
            public void run() {
                // 3 and 4 equal saveTimeoutWhat and listTimeoutWhat. For any other type, the
                // scheduled task sends nothing.
                if (which == 3) {
                    handler.sendEmptyMessage(3);
                } else if (which == 4) {
                    handler.sendEmptyMessage(4);
                }
            }
        };

        // 30 * 1000 ms is 30 seconds, and the task runs once.
        timeoutTimer.schedule(timeoutTask, 30 * 1000);
    }

    /**
     * Turns the group list into spinner entries, selects the first kept entry, then sets the time
     * rows from that entry's status and canEdit.
     */
    public void updateGroupList(XmlUtils.GroupQueryResult result) {
        groupList = result;
        ArrayList<ConfigEntry> specialList = new ArrayList<ConfigEntry>();
        int index = -1;

        // A null result (no device to ask) lists no groups, so it ends in the failure tip below.
        List<XmlUtils.GroupQueryResult.GroupItem> items = result != null ? result.items
                : new ArrayList<XmlUtils.GroupQueryResult.GroupItem>();
        // priority holds item.value and acts as the spinner value. notes holds the status, which
        // the "limited" checks read.
        for (XmlUtils.GroupQueryResult.GroupItem item : items) {
            ConfigEntry entry = new ConfigEntry();
            entry.priority = item.value;
            entry.notes = item.status;
            // Items with value 9 are left out of the spinner, so they can never be the selected
            // group.
            if (item.value == 9) {
                continue;
            }

            // Title rules: "allow" shows the allow text followed by the value, e.g. value 2 gives
            // the allow string plus "2", unless a non-empty remark replaces it. "reject" works the
            // same without the number. "limited" always uses the trimmed remark. The three list
            // statuses use fixed strings, and any other status sets no title.
            if (item.status.equals("allow")) {
                entry.title = getResources().getString(
                        R.string.Live_FaceFeature_Allow) + String.valueOf(item.value);
                if (!TextUtils.isEmpty(item.remark)) {
                    entry.title = item.remark;
                }
            } else if (item.status.equals("reject")) {
                entry.title = getResources().getString(R.string.Live_FaceFeature_Reject);
                if (!TextUtils.isEmpty(item.remark)) {
                    entry.title = item.remark;
                }
            } else if (item.status.equals("limited")) {
                entry.title = item.remark.trim();
            } else if (item.status.equals("whiteList")) {
                entry.title = getResources().getString(
                        R.string.Live_FaceFeature_Allow);
            } else if (item.status.equals("blackList")) {
                entry.title = getResources().getString(
                        R.string.Live_FaceFeature_Reject);
            }else if (item.status.equals("stranger")){
                entry.title = getResources().getString(
                        R.string.Live_FaceFeature_Stranger);
            }
            specialList.add(entry);
            // index ends up as the value of the first kept item, the default selection. It stays
            // -1 only when nothing was kept.
            if (index == -1) {
                index = item.value;
            }
        }

        groupSpinner.setValues(specialList);
        // When nothing was kept this selects -1, and the empty check right after handles that
        // case.
        groupSpinner.selectByValue(index);
        // Empty list: the shown text is cleared and the failure toast appears. It returns before
        // the time rows are touched.
        if (specialList.size() == 0) {
            groupSpinner.setSelectedText("");
            showToast(context, getResources().getString(
                    R.string.FaceFeature_GetGroupList_Fail));
            return;
        }
        // The rows are disabled only when the selected group is not "limited" and canEdit is
        // false. With canEdit true they are enabled whatever the status; with a first group of
        // "allow" and canEdit false they are greyed.
        if (!specialList.get(groupSpinner.getSelectedIndex()).notes
                .equals("limited") && (canEdit == false)) {
            startTimeLayout.setEnabled(false);
            startTimeLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
            startTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
            startTimeArrow.setBackgroundResource(R.drawable.arrow_right_disable);
            endTimeLayout.setEnabled(false);
            endTimeLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
            endTimeLabel.setTextColor(getResources().getColor(R.color.common_text_right));
            endTimeArrow.setBackgroundResource(R.drawable.arrow_right_disable);
        } else {
            startTimeLayout.setEnabled(true);
            startTimeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
            startTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
            startTimeArrow.setBackgroundResource(R.drawable.arrow_right);
            endTimeLayout.setEnabled(true);
            endTimeLayout.setBackgroundResource(R.drawable.cfg_btn_click);
            endTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
            endTimeArrow.setBackgroundResource(R.drawable.arrow_right);
        }
    }

    /**
     * Ignores back while a dialog is showing, so no second prompt opens over the first. Otherwise
     * it asks before leaving.
     */
    @Override
    public void onBackPressed() {
        if (messageDialog.isShowing()) {
            return;
        } else{
            showSaveTip();
        }
    }

    /**
     * Base handling runs first. Then the action value used by showSaveTip hands off to
     * onSaveSuccess; other actions only get the base handling.
     */
    @Override
    public void onDialogConfirm(int action) {
        super.onDialogConfirm(action);
        if (action == 12288) {

            if (callback != null) {
                callback.onSaveSuccess();
            }
        }
    }

    /**
     * Caps the name at max = 31 bytes by deleting characters just before the cursor. It also
     * clears the red error box once text is inserted.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private int max = 31;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // count > 0 means characters were inserted. Pure deletions leave the box as it is.
            if (count > 0) {
                nameInput.setBackgroundResource(R.drawable.background_graybox);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = nameInput.getSelectionStart();
            selectionEnd = nameInput.getSelectionEnd();
            // Detached while it edits, because setText would otherwise call this watcher again and
            // recurse.
            nameInput.removeTextChangedListener(nameWatcher);
            if (!TextUtils.isEmpty(nameInput.getText())) {
                // In UTF-8, Android's default charset, CJK characters take 3 bytes each. Ten of
                // them are 30 bytes, and an eleventh makes 33 > 31, so the character before the
                // cursor is deleted and the cursor moves back one.
                while (byteLength(s.toString()) > max) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
            }

            // Writes the trimmed text back, restores the cursor at its adjusted position, then
            // reattaches the watcher.
            nameInput.setText(s);
            nameInput.setSelection(selectionStart);
            nameInput.addTextChangedListener(nameWatcher);
        }

        // Counts bytes in the platform default charset, not characters.
        private int byteLength(String s) {
            return s.getBytes().length;
        }
    };

    /**
     * Wraps the list in a message with what = 16384, so updateGroupList runs on the handler's
     * thread. The handler also cancels the pending timer and hides the overlay.
     */
    public void sendGroupList(String deviceId, int channel, XmlUtils.GroupQueryResult result) {
        Message msg = handler.obtainMessage();
        msg.obj = result;
        msg.what = 16384;
        handler.sendMessage(msg);
    }


    /**
     * Runs the group-list reply and both timeouts on the thread that created it in init.
     */
    class FaceFeatureHandler extends Handler {

        private FaceFeatureHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message cancels the current timer first. A group list stops the list timeout,
            // while for a timeout message the timer has already fired and cancel has no further
            // effect.
            timeoutTimer.cancel();
            switch (msg.what) {

                // Group-list reply posted by sendGroupList. The overlay is removed before the
                // spinner is filled.
                case 16384: {
                    hideLoading(FaceFeatureView.this);
                    updateGroupList((XmlUtils.GroupQueryResult) msg.obj);
                    break;
                }
                // Save timeout: the overlay is removed and the save-timeout toast is shown, and
                // the form keeps its values.
                case saveTimeoutWhat: {
                    hideLoading(FaceFeatureView.this);
                    showToast(context, getResources().getString(
                            R.string.PushConfigure_Save_Timeout));
                    break;
                }
                case listTimeoutWhat: {
                    hideLoading(FaceFeatureView.this);
                    showToast(context, getResources().getString(
                            R.string.FaceFeature_GetGroupList_TimeOut));
                    break;
                }

            }
            super.handleMessage(msg);
        }
    }
}
