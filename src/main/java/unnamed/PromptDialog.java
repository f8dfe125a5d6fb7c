/*
 * Builds and manages the app's modal pop-ups in code: message prompts with one, two or three
 * buttons, a single-line text input, a two-field range input, spinner progress boxes and a
 * cancellable waiting message. Every size is scaled from AppConfig screen dimensions against
 * reference values of 1136 and 640, and the dialog width comes from screenHeight instead of
 * screenWidth when the configuration is landscape. Message, input and range prompts share one
 * AlertDialog held in inputDialog, the three progress variants share progressDialog, and the
 * waiting message uses its own showmessageDialog. Button taps are reported to the DialogCallback
 * as onConfirm, onCancel or onNo, and callers read entered text back through the getter methods.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import video.dvc.connect.R;

/**
 * One instance owns at most one window of each kind. Calling a show method again reuses that
 * window instead of stacking a second one, so showing a new prompt replaces whatever prompt was on
 * screen.
 */
public class PromptDialog {
    /**
     * Used for every view, string, color and system-service lookup, and each AlertDialog is built
     * from it, so it must be a context that can host dialog windows.
     */
    private Context context = null;
    /**
     * May be null. Every click handler checks it before reporting, and the buttons that close
     * their window still do so without a listener.
     */
    private DialogCallback callback = null;
    private AlertDialog messageDialog = null;
    /**
     * Shared window for showMessageDialog, showInputDialog and showRangeDialog. Its style and size
     * are set only by whichever of them creates it first, because later calls just cancel it and
     * show it again with new content.
     */
    private AlertDialog inputDialog = null;
    /**
     * Shared by showProgress, showProgressWithSave and showProgressMessage and never reset to
     * null. After the first build, a call to any of the three only shows this window again with
     * the content it was built with.
     */
    private AlertDialog progressDialog = null;
    /**
     * Kept so that the reuse path can restart the spin on the existing image.
     */
    private ImageView progressImage = null;
    /**
     * Id handed to the callback. Click handlers read this field when tapped, not when built, so a
     * later show call changes the id that an already-built button reports.
     */
    int dialogId = 0;
    /**
     * Edit box of the most recent showInputDialog. getInputText and hideKeyboard read it, and it
     * stays set after the dialog closes.
     */
    private EditText inputEdit = null;
    private RotateAnimation spinAnimation = null;
    /**
     * Built once per instance; holds a single MaxBytesInputFilter with a limit of 32.
     */
    private InputFilter[] emailFilter = new InputFilter[]{new MaxBytesInputFilter(32)};
    /**
     * Inflated on the first showRangeDialog and reused afterwards; the views found inside it are
     * cached in the fields that follow.
     */
    LinearLayout llRangeView = null;
    private TextView tvFaceDialogTitle = null;
    private TextView tvCancel = null;
    private TextView tvSure = null;
    private EditText etMinTemp = null;
    private EditText etMaxTemp = null;
    private TextView tvMinTempTips = null;
    private TextView tvMaxTempTips = null;
    /**
     * State of the waiting message from showTimedMessage. dismissMessage clears the dialog,
     * spinner and animation fields but keeps this text view.
     */
    private TextView showmessageText = null;
    private AlertDialog showmessageDialog = null;
    private ImageView showmessageSpinner = null;
    private Animation showmessageSpinnerAnimation = null;

    /**
     * Stores both references only; no window is built until a show method runs.
     */
    public PromptDialog(Context context, DialogCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    /**
     * Single-button prompt with dialogId -1. title and button are empty because in one-button mode
     * the only button always carries the fixed OK string.
     */
    public void showPrompt(String message) {
        showMessageDialog(message, "", "", -1, 1, R.drawable.promp_box_promp);
    }

    /**
     * Same single OK button, but the caller's dialogId is reported on tap.
     */
    public void showPromptOk(String message, int dialogId) {
        showMessageDialog(message, context.getString(R.string.Configure_Alarm_Trigger_OK), "", dialogId, 1, R.drawable.promp_box_promp);
    }

    /**
     * Two buttons: the OK string labels the one that reports onConfirm, and the Cancel string
     * labels the one that reports onCancel.
     */
    public void showPromptOkCancel(String message, int dialogId) {
        showMessageDialog(message, context.getString(R.string.Configure_Alarm_Trigger_OK), context.getString(R.string.Free_Version_Alert_Cancel), dialogId, 2, R.drawable.promp_box_promp);
    }

    /**
     * leftText is passed as showMessageDialog's title, which labels the button reporting
     * onConfirm. The fixed OK string goes in as button, which labels the button reporting
     * onCancel.
     */
    public void showPromptTwoButtons(String message, String leftText, int dialogId) {
        showMessageDialog(message, leftText, context.getString(R.string.Configure_Alarm_Trigger_OK), dialogId, 2, R.drawable.promp_box_promp);
    }

    /**
     * leftText becomes the title, the label of the onConfirm button, and rightText becomes the
     * label of the onCancel button.
     */
    public void showPromptButtons(String message, String leftText, String rightText, int dialogId) {
        showMessageDialog(message, leftText, rightText, dialogId, 2, R.drawable.promp_box_promp);
    }

    public void showPromptIcon(String message, int dialogId, int icon) {
        // -1 selects the default prompt icon; any other value is used directly as a drawable
        // resource id.
        if (icon == -1) {
            icon = R.drawable.promp_box_promp;
        }
        showMessageDialog(message, context.getString(R.string.Configure_Alarm_Trigger_OK), context.getString(R.string.Free_Version_Alert_Cancel), dialogId, 2, icon);
    }

    public void showPromptIconButtons(String message, String leftText, String rightText, int dialogId, int icon) {
        // -1 selects the default prompt icon, as in showPromptIcon; the labels are passed through
        // unchanged.
        if (icon == -1) {
            icon = R.drawable.promp_box_promp;
        }
        showMessageDialog(message, leftText, rightText, dialogId, 2, icon);
    }

    public void showPromptWarning(String content, String title, String button, int dialogId, int picId) {
        // Three-button mode. button labels the left onCancel button, a fixed No string labels the
        // middle onNo button, and title labels the right onConfirm button; picId -1 means the
        // default icon.
        if (picId == -1) {
            picId = R.drawable.promp_box_promp;
        }
        showMessageDialog(content, title, button, dialogId, 3, picId);
    }

    /**
     * Shows a non-cancelable box with a spinning image on the left and a fixed tip text filling
     * the rest.
     */
    public void showProgress() {
        int dialogW ;
        int dialogH;
        int buttonH;
        int imageWH;
        int pad;
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. Both branches compute the
        // same values except that the width comes from screenHeight in landscape.
        if (context.getResources().getConfiguration().orientation == 2) {
            dialogW = AppConfig.screenHeight * 4 / 5;
            buttonH = AppConfig.screenHeight * 70 / 1136;
            pad = Dimens.progressPadding * AppConfig.screenWidth / 640;
            imageWH = buttonH;
            dialogH = buttonH + pad*2;
        } else {
            dialogW = AppConfig.screenWidth * 4 / 5;
            // buttonH scales against a 1136 reference: a screenHeight of 1920 gives 1920*70/1136 =
            // 118. The image is a square of that size, and the box is pad taller on each side, so
            // the image sits centered vertically.
            buttonH = AppConfig.screenHeight * 70 / 1136;
            pad = Dimens.progressPadding * AppConfig.screenWidth / 640;
            imageWH = buttonH;
            dialogH = buttonH + pad*2;
        }

        BaseLayout baseLayout = null;
        TextView tvMessage = null;
        // Reuse path. cancel hides the window, show brings it back with the content built the
        // first time, and the spin is restarted from zero degrees. Nothing is rebuilt, so the text
        // stays as it was first set.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.show();
            progressImage.startAnimation(spinAnimation);
            return;
        }
        progressDialog = new AlertDialog.Builder(context).create();
        // The back key and outside taps cannot close it; only dismissProgress does.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setLayout(dialogW, dialogH);
        // Shown before setContentView so that the custom layout replaces the content AlertDialog
        // installs when it is first shown.
        progressDialog.show();

        baseLayout = new BaseLayout(context);
        baseLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogW, dialogH, 0, 0));
        baseLayout.setBackgroundResource(R.drawable.background_promp_box);
        progressDialog.setContentView(baseLayout);
        // Keeps the keyboard down; the box has no input field.
        progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 进度条
        progressImage = baseLayout.addImageView(context, baseLayout, R.drawable.progressbar1, imageWH, imageWH, pad, pad, 1);
        // Rotates from 0 to 360 degrees around the image's own center at constant speed, 1500 ms
        // per turn. A repeat count of -1 is Animation.INFINITE, so it spins until the view is
        // cleared or hidden.
        spinAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        spinAnimation.setInterpolator(lirInterpolator);
        spinAnimation.setDuration(1500);// 设置动画持续时间
        spinAnimation.setRepeatCount(-1);
        progressImage.setAnimation(spinAnimation);
        progressImage.startAnimation(spinAnimation);
        // 提示文本
        tvMessage = baseLayout.addTextView(context, baseLayout, context.getString(R.string.Skin_ProgressView_Tip), dialogW - imageWH - pad, dialogH, imageWH + pad, 0, 1);
        // The text starts where the image ends, at imageWH + pad, and fills the remaining width
        // and the full height, centered in both directions.
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextSize(AppConfig.editTextSize);
        tvMessage.setTextColor(context.getResources().getColor(R.color.showmessage_text));
    }

    /**
     * Only hides the window. progressDialog stays set, so the next progress call of any kind takes
     * the reuse path.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hides the shared window, whatever it currently holds: an input, range or message prompt. The
     * confirm buttons of the input and range dialogs do not close it, so either this call or their
     * Cancel button does.
     */
    public void dismissInput() {
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
    }

    /**
     * Shows a message, one single-line edit box capped at MaxBytes UTF-8 bytes, and Cancel and OK
     * buttons, all placed at absolute positions. inputtext must not be null, because it is
     * compared with equals.
     */
    public void showInputDialog(String inputtext, int dialogId, String message, String hint, final int MaxBytes) {
        int dialogW = 0;
        int dialogH = 0;
        int buttonH = 0;
        int inputH = 0;
        int pad = 0;
        int toppad = 0;
        if (context.getResources().getConfiguration().orientation == 2) {
            dialogW = AppConfig.screenHeight * 4 / 5;
            dialogH = AppConfig.screenWidth * 272 / 1136;
            buttonH = AppConfig.screenWidth * 86 / 1136;
            inputH = AppConfig.screenWidth * 80 / 1136;
            pad = AppConfig.screenHeight * 20 / 640;
            toppad = AppConfig.screenWidth * 30 / 1136;
        } else {
            // On a 640x1136 portrait screen these come to dialogW 512, dialogH 272, buttonH 86,
            // inputH 80, pad 20 and toppad 30.
            dialogW = AppConfig.screenWidth * 4 / 5;
            dialogH = AppConfig.screenHeight * 272 / 1136;
            buttonH = AppConfig.screenHeight * 86 / 1136;
            inputH = AppConfig.screenHeight * 80 / 1136;
            pad = AppConfig.screenWidth * 20 / 640;
            toppad = AppConfig.screenHeight * 30 / 1136;
        }
        int line = 1;
        int buttonW = (dialogW - line) / 2;
        int messageH = dialogH - buttonH - line - toppad - inputH;

        // If the shared window exists, cancel hides it first. Otherwise it is created here once,
        // non-cancelable and at this size, and it keeps that size when the other prompt methods
        // reuse it.
        if (inputDialog != null) {
            inputDialog.cancel();
        } else {
            inputDialog = new AlertDialog.Builder(context).create();
            inputDialog.setCancelable(false);
            inputDialog.getWindow().setLayout(dialogW, dialogH);
        }
        // Set before the buttons exist; both buttons read it at click time.
        this.dialogId = dialogId;
        inputDialog.show();

        // A new layout is built on every call and replaces the previous content, so nothing from
        // an earlier prompt remains.
        BaseLayout baseLayout = new BaseLayout(context);
        baseLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogW, dialogH, 0, 0));
        baseLayout.setBackgroundResource(R.drawable.promp_box_fav_bg);
        inputDialog.setContentView(baseLayout);
        inputDialog.show();
        // AlertDialog blocks the soft keyboard when its builder has no text field. Clearing these
        // flags lets the edit box, which is added afterwards, take focus, and the soft input mode
        // then asks for the keyboard to be shown.
        inputDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The message fills the full width and the top messageH pixels.
        TextView tvMessageText = baseLayout.addTextView(context, baseLayout, message, dialogW, messageH, 0, 0, 1);
        tvMessageText.setGravity(Gravity.CENTER);
        tvMessageText.setTextSize(AppConfig.normalTextSize);
        tvMessageText.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));

        // 编辑框
        inputEdit = baseLayout.addEditText(context, baseLayout, "", dialogW - pad * 2, inputH, pad, messageH, 1, 1);
        inputEdit.setTextSize(AppConfig.editTextSize);
        // Single line, so Enter cannot add a line break that would count toward the byte cap.
        inputEdit.setSingleLine();
        // Keeps the content within MaxBytes UTF-8 bytes. When a change goes over, the text is cut
        // back to what came before the edit point, trimmed, and the cursor is placed at its end.
        // Example with MaxBytes 6: pasting "xyz" after "abcd" gives start 4 and 7 bytes, so the
        // text becomes "abcd". A CJK character counts as 3 bytes, and text after a mid-string edit
        // is dropped as well.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String str = s.subSequence(0, start).toString().trim();
                    byte[] b = s.toString().getBytes("UTF-8");
                    // setText re-enters this method with start 0 and the shorter prefix, which
                    // passes the check unless the prefix itself is over the limit.
                    if (b.length > MaxBytes) {
                        inputEdit.setText(str);
                        inputEdit.setSelection(str.trim().length());
                    }
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // An empty inputtext shows the hint in the hint color instead of preset text.
        if (inputtext.equals("")) {
            inputEdit.setHint(hint);
            inputEdit.setHintTextColor(context.getResources().getColor(R.color.common_text_hint));
        } else {
            // The watcher is already attached, so a preset longer than MaxBytes bytes triggers it
            // with start 0 and is emptied.
            inputEdit.setText(inputtext);
            // The cursor goes to the end of the trimmed text but no further than 31. A
            // 40-character preset puts it at 31, and a 10-character one at 10.
            inputEdit.setSelection(inputEdit.getText().toString().trim().length() > 31 ? 31 : inputEdit.getText().toString().trim().length());
        }

        // 分隔线
        TextView splitText = baseLayout.addTextView(context, baseLayout, "", dialogW, line, 0, messageH + inputH + toppad, 1);
        // A horizontal divider one line high at y = messageH + inputH + toppad, directly above the
        // buttons.
        splitText.setBackgroundColor(context.getResources().getColor(R.color.common_line));

        // 取消按钮
        TextView btLeft = baseLayout.addTextView(context, baseLayout, context.getString(R.string.Free_Version_Alert_Cancel), buttonW, buttonH, 0, messageH + inputH + line + toppad, 1);
        // The Cancel button starts at x 0, one line below the divider.
        btLeft.setGravity(Gravity.CENTER);
        btLeft.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
        btLeft.setTextSize(AppConfig.normalTextSize);
        btLeft.setBackgroundResource(R.drawable.promp_box_left_btn_click);
        // Hides the keyboard first, then reports onCancel, then closes the window.
        btLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起虚拟键盘
                KeyboardUtils.hideKeyboard(inputEdit);
                if (callback != null) {
                    callback.onCancel(PromptDialog.this.dialogId);
                }

                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
            }
        });
        // 分隔线
        TextView btAddLine = baseLayout.addTextView(context, baseLayout, "", line, buttonH, buttonW, messageH + inputH + line + toppad, 1);
        // Vertical divider at x = buttonW between the two buttons; the right button starts at
        // buttonW + line.
        btAddLine.setBackgroundColor(context.getResources().getColor(R.color.common_line));

        // 确定
        TextView btRight = baseLayout.addTextView(context, baseLayout, context.getString(R.string.Configure_Alarm_Trigger_OK), buttonW, buttonH, buttonW + line, messageH + inputH + line + toppad, 1);
        btRight.setGravity(Gravity.CENTER);
        btRight.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
        btRight.setTextSize(AppConfig.normalTextSize);
        btRight.setBackgroundResource(R.drawable.promp_box_right_btn_click);
        // Confirm only reports onConfirm and leaves the window open. The receiver can read
        // getInputText and then close the window with dismissInput.
        btRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起虚拟键盘
                KeyboardUtils.hideKeyboard(inputEdit);
                if (callback != null) {
                    callback.onConfirm(PromptDialog.this.dialogId);
                }
            }
        });
    }

    public String getMinTempText() {
        // Trimmed text of the lower range field, or "" before showRangeDialog has ever built it.
        if (etMinTemp != null) {
            return etMinTemp.getText().toString().trim();
        }
        return "";
    }

    public String getMaxTempText() {
        // Trimmed text of the upper range field, or "" before the range view exists.
        if (etMaxTemp != null) {
            return etMaxTemp.getText().toString().trim();
        }
        return "";
    }

    /**
     * Shows a title with two edit fields, each followed by a unit label, from an inflated layout
     * placed in the shared window. Sizes are computed as in showInputDialog, but only dialogW is
     * applied to the layout, whose height wraps its content.
     */
    public void showRangeDialog(String minTempText, String maxTempText, int dialogId, String message, final int MaxBytes,String unit) {
        int dialogW = 0;
        int dialogH = 0;
        int buttonH = 0;
        int inputH = 0;
        int pad = 0;
        int toppad = 0;
        if (context.getResources().getConfiguration().orientation == 2) {
            dialogW = AppConfig.screenHeight * 4 / 5;
            dialogH = AppConfig.screenWidth * 272 / 1136;
            buttonH = AppConfig.screenWidth * 86 / 1136;
            inputH = AppConfig.screenWidth * 80 / 1136;
            pad = AppConfig.screenHeight * 20 / 640;
            toppad = AppConfig.screenWidth * 30 / 1136;
        } else {
            dialogW = AppConfig.screenWidth * 4 / 5;
            dialogH = AppConfig.screenHeight * 272 / 1136;
            buttonH = AppConfig.screenHeight * 86 / 1136;
            inputH = AppConfig.screenHeight * 80 / 1136;
            pad = AppConfig.screenWidth * 20 / 640;
            toppad = AppConfig.screenHeight * 30 / 1136;
        }
        int line = 1;
        int buttonW = (dialogW - line) / 2;
        int messageH = dialogH - buttonH - line - toppad - inputH;

        // Same window handling as showInputDialog: hide and reuse, or create at dialogW by
        // dialogH.
        if (inputDialog != null) {
            inputDialog.cancel();
        } else {
            inputDialog = new AlertDialog.Builder(context).create();
            inputDialog.setCancelable(false);
            inputDialog.getWindow().setLayout(dialogW, dialogH);
        }
        this.dialogId = dialogId;
        inputDialog.show();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogW, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This block runs once per instance. unit, MaxBytes and all listeners are taken from the
        // first call only; later calls just update the title and field texts.
        if (llRangeView == null) {
            // The corner radius scales from 3 px at a width of 640: a 1080-wide screen gives
            // 3240/640 = 5. RoundRectShape takes eight values, an x and a y radius for each of the
            // four corners.
            int pad1 = AppConfig.screenWidth * 3 / 640;
            float[] outerR = new float[]{pad1, pad1, pad1, pad1, pad1, pad1, pad1, pad1};
            final ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
            // SRC_ATOP with white paints the shape white while keeping its rounded outline.
            shapeDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            final ShapeDrawable shapeDrawable1 = new ShapeDrawable(new RoundRectShape(outerR, null, null));
            shapeDrawable1.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            llRangeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.face_dialog_search_temp_edit_view, null, false);
            tvFaceDialogTitle = (TextView) llRangeView.findViewById(R.id.tvFaceDialogTitle);
            tvCancel = (TextView) llRangeView.findViewById(R.id.tvCancel);
            tvSure = (TextView) llRangeView.findViewById(R.id.tvSure);
            etMinTemp = (EditText) llRangeView.findViewById(R.id.etMinTemp);
            etMinTemp.setTextSize(AppConfig.editTextSize);
            etMinTemp.setBackgroundDrawable(shapeDrawable);
            etMaxTemp = (EditText) llRangeView.findViewById(R.id.etMaxTemp);
            etMaxTemp.setTextSize(AppConfig.editTextSize);
            // Both edit fields get the same drawable object, and both unit labels share
            // shapeDrawable1.
            etMaxTemp.setBackgroundDrawable(shapeDrawable);
            tvMinTempTips = (TextView) llRangeView.findViewById(R.id.tvMinTempTips);
            tvMinTempTips.setBackgroundDrawable(shapeDrawable1);
            tvMinTempTips.setText(unit);
            tvMaxTempTips = (TextView) llRangeView.findViewById(R.id.tvMaxTempTips);
            tvMaxTempTips.setBackgroundDrawable(shapeDrawable1);
            tvMaxTempTips.setText(unit);

            // Hides the keyboard, reports onCancel, then closes the shared window.
            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 收起虚拟键盘
                    KeyboardUtils.hideKeyboard(etMinTemp);
                    if (callback != null) {
                        callback.onCancel(PromptDialog.this.dialogId);
                    }

                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            });

            // As in the input dialog, confirm reports but does not close; the values are read
            // through getMinTempText and getMaxTempText.
            tvSure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 收起虚拟键盘
                    KeyboardUtils.hideKeyboard(etMaxTemp);

                    if (callback != null) {
                        callback.onConfirm(PromptDialog.this.dialogId);
                    }
                }
            });

            // Same UTF-8 byte cap as the input dialog's watcher, cutting the field back to the
            // text before the edit point, using MaxBytes from the first call.
            etMinTemp.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String str = s.subSequence(0, start).toString().trim();
                        byte[] b = s.toString().getBytes("UTF-8");
                        if (b.length > MaxBytes) {
                            etMinTemp.setText(str);
                            etMinTemp.setSelection(str.trim().length());
                        }
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Identical cap for the upper field, with the same captured MaxBytes.
            etMaxTemp.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String str = s.subSequence(0, start).toString().trim();
                        byte[] b = s.toString().getBytes("UTF-8");
                        if (b.length > MaxBytes) {
                            etMaxTemp.setText(str);
                            etMaxTemp.setSelection(str.trim().length());
                        }
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // A null or empty argument leaves the view as it was, so a title or value set by an
        // earlier call stays visible.
        if (tvFaceDialogTitle != null && !TextUtils.isEmpty(message)) {
            tvFaceDialogTitle.setText(message);
        }
        if (etMinTemp != null && !TextUtils.isEmpty(minTempText)) {
            etMinTemp.setText(minTempText);
        }
        if (etMaxTemp != null && !TextUtils.isEmpty(maxTempText)) {
            etMaxTemp.setText(maxTempText);
        }

        // Set after the first show so that it replaces the AlertDialog content; the keyboard flags
        // are then cleared as in showInputDialog.
        inputDialog.setContentView(llRangeView, layoutParams);
        inputDialog.show();
        inputDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Builds an icon, a message and a button row into the shared window. iconCount picks the row:
     * 1 gives one full-width OK button; 2 a left button labeled by button reporting onCancel and a
     * right one labeled by title reporting onConfirm; 3 adds a middle No button reporting onNo.
     * Any other count shows no buttons. Every button here reports first and then closes the
     * window.
     */
    @SuppressLint("ResourceAsColor")
    void showMessageDialog(String content, String title, String button, final int dialogId, int iconCount, int picId) {
        int dialogW = 0;
        int dialogH = 0;
        int buttonH = 0;
        int messageH = 0;
        int pad = 0;
        int picWH = 0;
        int line = 1;
        if (context.getResources().getConfiguration().orientation == 2) {
            dialogW = AppConfig.screenHeight * 4 / 5;
            // Rounds dialogW down to a multiple of 6 so that halves and thirds come out whole: 800
            // becomes 798, which gives 399-pixel halves and 266-pixel thirds.
            dialogW = dialogW - dialogW % 6;
            dialogH = AppConfig.screenWidth * 192 / 1136;
            // The divider thickness is 0.3 px per 1136 pixels of width, truncated. Any width below
            // about 3787 px yields 0, so the floor of 1 applies.
            line = (int) (AppConfig.screenWidth * 0.3 / 1136);
            if (line < 1) {
                line = 1;
            }

            buttonH = AppConfig.screenWidth * 80 / 1136;
            pad = AppConfig.screenHeight * Dimens.messagePadding / 640;
            picWH = AppConfig.screenWidth * 104 / 1136;
        } else {
            dialogW = AppConfig.screenWidth * 4 / 5;
            dialogW = dialogW - dialogW % 6;
            dialogH = AppConfig.screenHeight * 192 / 1136;
            line = (int) (AppConfig.screenWidth * 0.3 / 1136);
            if (line < 1) {
                line = 1;
            }

            buttonH = AppConfig.screenHeight * 80 / 1136;
            pad = AppConfig.screenWidth * Dimens.messagePadding / 640;
            picWH = AppConfig.screenHeight * 104 / 1136;
        }
        int buttonW = dialogW / 2;
        // With a portrait screenHeight of 1920, buttonH is 1920*80/1136 = 135 and dialogH is 324,
        // so messageH is 324-135-1 = 188, and the text's minimum height later is 188-135 = 53.
        messageH = dialogH - buttonH - line;

        // The MessageDialog style and the full-screen window size apply only when this method
        // creates the shared window. If showInputDialog or showRangeDialog created it first, its
        // earlier size stays.
        if (inputDialog != null) {
            inputDialog.cancel();
        } else {
            inputDialog = new AlertDialog.Builder(context, R.style.MessageDialog).create();
            inputDialog.setCancelable(false);
            inputDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Stored before any button is built; the handlers read it at tap time.
        this.dialogId = dialogId;
        inputDialog.show();

        // A full-window backdrop that centers the dialogW-wide box inside it.
        LinearLayout showMessageLayout = new LinearLayout(context);
        showMessageLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showMessageLayout.setBackgroundResource(R.drawable.dialog_background);
        showMessageLayout.setOrientation(LinearLayout.VERTICAL);
        showMessageLayout.setGravity(Gravity.CENTER);
        inputDialog.setContentView(showMessageLayout);
        // Keeps the keyboard down, undoing the visible state the input prompts may have left on
        // the shared window.
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Assigning lp.flags replaces the window's whole flag set rather than adding to it, with
        // the value chosen by AppConfig.landscapeMode.
        if (AppConfig.landscapeMode) {
            WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
            lp.flags = 1024;
            inputDialog.getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
            lp.flags = 2048;
            inputDialog.getWindow().setAttributes(lp);
        }

        LinearLayout showMessageBackground = new LinearLayout(context);
        LinearLayout.LayoutParams showMessageBackgroundLayoutParams = new LinearLayout.LayoutParams(dialogW, LinearLayout.LayoutParams.WRAP_CONTENT);
        showMessageBackgroundLayoutParams.gravity = Gravity.CENTER;
        showMessageBackground.setLayoutParams(showMessageBackgroundLayoutParams);
        showMessageBackground.setBackgroundResource(R.drawable.background_promp_box);
        showMessageBackground.setOrientation(LinearLayout.VERTICAL);
        showMessageLayout.addView(showMessageBackground);

        ImageView showMessageIcon = new ImageView(context);
        showMessageIcon.setBackgroundResource(picId);
        // Square icon of picWH, centered, pad below the top edge of the box.
        LinearLayout.LayoutParams showMessageIconLayoutParams = new LinearLayout.LayoutParams(picWH, picWH);
        showMessageIconLayoutParams.topMargin = pad;
        showMessageIconLayoutParams.gravity = Gravity.CENTER;
        showMessageIcon.setLayoutParams(showMessageIconLayoutParams);
        showMessageBackground.addView(showMessageIcon);

        TextView showMessageText = new TextView(context);
        LinearLayout.LayoutParams showMessageTextLayoutParams = new LinearLayout.LayoutParams(dialogW, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half padding on top, because the icon's top margin already leaves space above.
        showMessageText.setPadding(pad, pad / 2, pad, pad);
        showMessageText.setLayoutParams(showMessageTextLayoutParams);
        // Gives short messages a minimum height so the box does not shrink around a single line.
        showMessageText.setMinHeight(messageH - buttonH);
        showMessageText.setGravity(Gravity.CENTER);
        showMessageText.setTextSize(AppConfig.normalTextSize);
        showMessageText.setText(content);
        showMessageText.setTextColor(context.getResources().getColor(R.color.showmessage_text));
        showMessageBackground.addView(showMessageText);

        if (iconCount == 3) {
            // Exact thirds, thanks to the multiple-of-6 rounding of dialogW.
            int butW = dialogW / 3;
            AbsoluteLayout baseLayout = new AbsoluteLayout(context);
            baseLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogW, buttonH));
            showMessageBackground.addView(baseLayout);
            TextView cancelButton = new TextView(context);
            cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(butW, buttonH, 0, 0));
            cancelButton.setText(button);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            cancelButton.setTextSize(AppConfig.normalTextSize);
            cancelButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
            // Reports onCancel with the shared id, then closes the window.
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onCancel(PromptDialog.this.dialogId);
                    }

                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            });
            baseLayout.addView(cancelButton);

            TextView cancel1Button = new TextView(context);
            cancel1Button.setLayoutParams(new AbsoluteLayout.LayoutParams(butW, buttonH, butW, 0));
            cancel1Button.setText(context.getString(R.string.ShowMessage_No));
            cancel1Button.setGravity(Gravity.CENTER);
            cancel1Button.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            cancel1Button.setTextSize(AppConfig.normalTextSize);
            cancel1Button.setBackgroundResource(R.drawable.promp_box_center_btn_click);
            // The middle button is the only one that reports onNo.
            cancel1Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onNo(PromptDialog.this.dialogId);
                    }

                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            });
            baseLayout.addView(cancel1Button);

            TextView okButton = new TextView(context);
            // The right button starts at two thirds of the width and reports onConfirm.
            okButton.setLayoutParams(new AbsoluteLayout.LayoutParams(butW, buttonH, butW * 2, 0));
            okButton.setText(title);
            okButton.setGravity(Gravity.CENTER);
            okButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            okButton.setTextSize(AppConfig.normalTextSize);
            okButton.setBackgroundResource(R.drawable.promp_box_right_btn_click);
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onConfirm(PromptDialog.this.dialogId);
                    }

                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            });
            baseLayout.addView(okButton);

            TextView leftLineText = new TextView(context);
            leftLineText.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            // The dividers are 80% of the row height and start a tenth of the way down, so they
            // are centered vertically: with buttonH 135 they are 108 tall at y 13.
            baseLayout.addView(leftLineText, new AbsoluteLayout.LayoutParams(line, buttonH * 4 / 5, butW, buttonH / 10));

            TextView rightLineText = new TextView(context);
            rightLineText.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            baseLayout.addView(rightLineText, new AbsoluteLayout.LayoutParams(line, buttonH * 4 / 5, butW * 2, buttonH / 10));

        } else if (iconCount == 2) {
            AbsoluteLayout baseLayout = new AbsoluteLayout(context);
            baseLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogW, buttonH));
            showMessageBackground.addView(baseLayout);

            TextView cancelButton = new TextView(context);
            // Left half, labeled by button, reporting onCancel.
            cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonW, buttonH, 0, 0));
            cancelButton.setText(button);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            cancelButton.setTextSize(AppConfig.normalTextSize);
            cancelButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onCancel(PromptDialog.this.dialogId);
                    }

                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            });
            baseLayout.addView(cancelButton);

            TextView okButton = new TextView(context);
            // Right half, labeled by title, starting at buttonW and reporting onConfirm.
            okButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonW, buttonH, buttonW, 0));
            okButton.setText(title);
            okButton.setGravity(Gravity.CENTER);
            okButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            okButton.setTextSize(AppConfig.normalTextSize);
            okButton.setBackgroundResource(R.drawable.promp_box_right_btn_click);
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onConfirm(PromptDialog.this.dialogId);
                    }

                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            });
            baseLayout.addView(okButton);

            TextView lineText = new TextView(context);
            lineText.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            baseLayout.addView(lineText, new AbsoluteLayout.LayoutParams(line, buttonH * 4 / 5, buttonW - line / 2, buttonH / 10));

        } else if (iconCount == 1) {
            // Always labeled with the fixed OK string; title and button are ignored in this mode.
            TextView okButton = new TextView(context);
            okButton.setLayoutParams(new LinearLayout.LayoutParams(dialogW, buttonH));
            okButton.setText(context.getString(R.string.Configure_Alarm_Trigger_OK));
            okButton.setGravity(Gravity.CENTER);
            okButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
            okButton.setTextSize(AppConfig.buttonTextSize);
            okButton.setBackgroundResource(R.drawable.promp_box_whole_btn_click);
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onConfirm(PromptDialog.this.dialogId);
                    }

                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
            });
            showMessageBackground.addView(okButton);
        }
    }

    public String getInputText() {
        // Trimmed text of the last input dialog's edit box, or "" before showInputDialog has run.
        if (inputEdit != null) {
            return inputEdit.getText().toString().trim();
        }
        return "";
    }

    /**
     * Builds the same spinner box as showProgress, but sizes the image from
     * Dimens.progressImageSize and shows the save text. Because all three share progressDialog,
     * this text appears only if this method is the first of the three to build the window.
     */
    public void showProgressWithSave() {
        int dialogW = 0;
        int dialogH = 0;
        int pad = 0;
        int picWH = 0;
        if (context.getResources().getConfiguration().orientation == 2) {
            dialogW = AppConfig.screenHeight * 4 / 5;
            picWH = Dimens.progressImageSize * AppConfig.screenHeight / 1136;
            pad = AppConfig.screenWidth * Dimens.progressPadding / 640;
            dialogH = picWH + pad * 2;
        } else {
            dialogW = AppConfig.screenWidth * 4 / 5;
            picWH = Dimens.progressImageSize * AppConfig.screenHeight / 1136;
            pad = AppConfig.screenWidth * Dimens.progressPadding / 640;
            dialogH = picWH + pad * 2;
        }

        BaseLayout baseLayout = null;
        TextView tvMessage = null;
        // Reuse path: hide, show again with the original content, and restart the spin from zero.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.show();
            progressImage.startAnimation(spinAnimation);
            return;
        }
        progressDialog = new AlertDialog.Builder(context).create();
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setLayout(dialogW, dialogH);
        progressDialog.show();

        baseLayout = new BaseLayout(context);
        baseLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogW, dialogH, 0, 0));
        // Same box background as showProgress; showProgressMessage uses a different one.
        baseLayout.setBackgroundResource(R.drawable.background_promp_box);
        progressDialog.setContentView(baseLayout);
        progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 进度条
        progressImage = baseLayout.addImageView(context, baseLayout, R.drawable.progressbar1, picWH, picWH, pad, pad, 1);
        spinAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        spinAnimation.setInterpolator(lirInterpolator);
        spinAnimation.setDuration(1500);// 设置动画持续时间
        spinAnimation.setRepeatCount(-1);
        progressImage.setAnimation(spinAnimation);
        progressImage.startAnimation(spinAnimation);
        // 提示文本
        tvMessage = baseLayout.addTextView(context, baseLayout, context.getString(R.string.Configure_Alarm_AreaSet_Save), dialogW - picWH - pad, dialogH, picWH + pad, 0, 1);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextSize(AppConfig.normalTextSize);
        tvMessage.setTextColor(context.getResources().getColor(R.color.dropview_text));
    }

    /**
     * Same spinner box with caller-supplied text. message is shown only when this call builds the
     * window; on the reuse path the text built first stays.
     */
    public void showProgressMessage(String message) {
        int dialogW = 0;
        int dialogH = 0;
        int pad = 0;
        int picWH = 0;
        if (context.getResources().getConfiguration().orientation == 2) {
            dialogW = AppConfig.screenHeight * 4 / 5;
            picWH = Dimens.progressImageSize * AppConfig.screenHeight / 1136;
            pad = AppConfig.screenWidth * Dimens.progressPadding / 640;
            dialogH = picWH + pad * 2;
        } else {
            dialogW = AppConfig.screenWidth * 4 / 5;
            picWH = Dimens.progressImageSize * AppConfig.screenHeight / 1136;
            pad = AppConfig.screenWidth * Dimens.progressPadding / 640;
            dialogH = picWH + pad * 2;
        }

        BaseLayout baseLayout = null;
        TextView tvMessage = null;
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.show();
            progressImage.startAnimation(spinAnimation);
            return;
        }
        progressDialog = new AlertDialog.Builder(context).create();
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setLayout(dialogW, dialogH);
        progressDialog.show();

        baseLayout = new BaseLayout(context);
        baseLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogW, dialogH, 0, 0));
        // The only progress variant with this background.
        baseLayout.setBackgroundResource(R.drawable.push_msg_get_expired_msg_wait);
        progressDialog.setContentView(baseLayout);
        progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 进度条
        progressImage = baseLayout.addImageView(context, baseLayout, R.drawable.progressbar1, picWH, picWH, pad, pad, 1);
        spinAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        spinAnimation.setInterpolator(lirInterpolator);
        spinAnimation.setDuration(1500);// 设置动画持续时间
        spinAnimation.setRepeatCount(-1);
        progressImage.setAnimation(spinAnimation);
        progressImage.startAnimation(spinAnimation);
        // 信息内容
        tvMessage = baseLayout.addTextView(context, baseLayout, message, dialogW - picWH - pad, dialogH, picWH + pad, 0, 1);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextSize(AppConfig.normalTextSize);
        // Text starts right of the image at picWH + pad and fills the remaining width, centered.
        tvMessage.setTextColor(context.getResources().getColor(R.color.common_text));
    }

    /**
     * 显示无限旋转的正在等待哪个提示框
     */
    public void showTimedMessage(String content, final int dialogId, int picId) {
        int dialogW = 0;
        int dialogH = 0;
        int buttonH = 0;
        int messageH = 0;
        int pad = 0;
        int picWH = 0;
        int line = 1;
        if (context.getResources().getConfiguration().orientation == 2) {
            dialogW = AppConfig.screenHeight * 4 / 5;
            dialogW = dialogW - dialogW % 6;
            dialogH = AppConfig.screenWidth * 192 / 1136;
            line = (int) (AppConfig.screenWidth * 0.3 / 1136);
            if (line < 1) {
                line = 1;
            }

            buttonH = AppConfig.screenWidth * 80 / 1136;
            pad = AppConfig.screenHeight * Dimens.messagePadding / 640;
            picWH = AppConfig.screenWidth * 104 / 1136;
        } else {
            dialogW = AppConfig.screenWidth * 4 / 5;
            dialogW = dialogW - dialogW % 6;
            dialogH = AppConfig.screenHeight * 192 / 1136;
            line = (int) (AppConfig.screenWidth * 0.3 / 1136);
            if (line < 1) {
                line = 1;
            }

            buttonH = AppConfig.screenHeight * 80 / 1136;
            pad = AppConfig.screenWidth * Dimens.messagePadding / 640;
            picWH = AppConfig.screenHeight * 104 / 1136;
        }
        int buttonW = dialogW / 2;
        messageH = dialogH - buttonH - line;

        // Reuse path: cancel hides the window, and the rest of this method replaces its content. A
        // new window exists only after dismissMessage has cleared the field.
        if (showmessageDialog != null) {
            showmessageDialog.cancel();
        } else {
            showmessageDialog = new AlertDialog.Builder(context).create();
            showmessageDialog.setCancelable(false);
            // Sized dialogW by dialogH when created; later reuse keeps that size.
            showmessageDialog.getWindow().setLayout(dialogW, dialogH);
        }
        showmessageDialog.show();

        LinearLayout showMessageBackground = new LinearLayout(context);
        LinearLayout.LayoutParams showMessageBackgroundLayoutParams = new LinearLayout.LayoutParams(dialogW, LinearLayout.LayoutParams.WRAP_CONTENT);
        showMessageBackground.setLayoutParams(showMessageBackgroundLayoutParams);
        showMessageBackground.setBackgroundResource(R.drawable.background_promp_box);
        showMessageBackground.setOrientation(LinearLayout.VERTICAL);
        // Keyboard kept down; the box has no input field.
        showmessageDialog.setContentView(showMessageBackground);
        showmessageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        showmessageSpinner = new ImageView(context);
        showmessageSpinner.setBackgroundResource(picId);
        LinearLayout.LayoutParams showMessageIconLayoutParams = new LinearLayout.LayoutParams(picWH, picWH);
        showMessageIconLayoutParams.topMargin = pad;
        // A left margin of (dialogW - picWH)/2 centers the icon horizontally within the vertical
        // layout.
        showMessageIconLayoutParams.leftMargin = (dialogW - picWH) / 2;
        showmessageSpinner.setLayoutParams(showMessageIconLayoutParams);
        showMessageBackground.addView(showmessageSpinner);
        // 显示进度加载中的动画图标
        showmessageSpinnerAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        showmessageSpinnerAnimation.setInterpolator(lirInterpolator);
        showmessageSpinnerAnimation.setDuration(1500);// 设置动画持续时间
        showmessageSpinnerAnimation.setRepeatCount(-1);
        // Started directly, 1500 ms per turn and repeating without end; dismissMessage clears and
        // cancels it.
        showmessageSpinner.startAnimation(showmessageSpinnerAnimation);

        showmessageText = new TextView(context);
        LinearLayout.LayoutParams showMessageTextLayoutParams = new LinearLayout.LayoutParams(dialogW, LinearLayout.LayoutParams.WRAP_CONTENT);
        showmessageText.setPadding(pad, pad / 2, pad, pad);
        showmessageText.setLayoutParams(showMessageTextLayoutParams);
        // Same minimum height as the message prompts, so short texts keep the box height steady.
        showmessageText.setMinHeight(messageH - buttonH);
        showmessageText.setGravity(Gravity.CENTER);
        showmessageText.setTextSize(AppConfig.normalTextSize);
        showmessageText.setText(content);
        showmessageText.setTextColor(context.getResources().getColor(R.color.showmessage_text));
        showMessageBackground.addView(showmessageText);


        // Labeled with the Cancel string. It reports onConfirm with the dialogId argument captured
        // by this listener, not the shared field, so later show calls do not change the id it
        // reports.
        TextView okButton = new TextView(context);
        okButton.setLayoutParams(new LinearLayout.LayoutParams(dialogW, buttonH));
        okButton.setText(context.getString(R.string.Free_Version_Alert_Cancel));
        okButton.setGravity(Gravity.CENTER);
        okButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
        okButton.setTextSize(AppConfig.buttonTextSize);
        okButton.setBackgroundResource(R.drawable.promp_box_whole_btn_click);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onConfirm(dialogId);
                }

                // Dismisses without clearing the field, so the next showTimedMessage takes the
                // reuse path.
                if (showmessageDialog != null) {
                    showmessageDialog.dismiss();
                }
            }
        });
        showMessageBackground.addView(okButton);
    }

    public void updateMessage(String content) {
        // Changes the text of the last built waiting message and does nothing before the first
        // showTimedMessage. The reference survives dismissMessage, so a call after dismissal
        // changes a view that is no longer shown.
        if (showmessageText != null) {
            showmessageText.setText(content);
        }
    }

    public void dismissMessage() {
        // Dismisses the waiting window and drops it, so the next showTimedMessage builds a fresh
        // one.
        if (showmessageDialog != null) {
            showmessageDialog.dismiss();
            showmessageDialog = null;
        }

        // 停止图标动画效果
        if (showmessageSpinner != null) {
            // Stops the spin on the icon before the reference is dropped.
            showmessageSpinner.clearAnimation();
            showmessageSpinner = null;
        }

        if (showmessageSpinnerAnimation != null) {
            // Cancels the animation object itself; the next showTimedMessage creates a new one.
            showmessageSpinnerAnimation.cancel();
            showmessageSpinnerAnimation = null;
        }
    }

    /**
     * True while any of the prompt, input, progress or waiting-message windows is on screen.
     */
    public boolean isShowing() {
        return (inputDialog != null && inputDialog.isShowing())
                || (progressDialog != null && progressDialog.isShowing())
                || (showmessageDialog != null && showmessageDialog.isShowing());
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hideKeyboard() {
        // Does nothing before the first showInputDialog. It acts only on the window holding
        // inputEdit, not on the range fields.
        if (inputEdit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
