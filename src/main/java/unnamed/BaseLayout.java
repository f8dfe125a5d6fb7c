package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldevo.facedetection.FaceDialogSpinner;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DialogSpinner;
import com.beldevo.skin.DropView;

import video.dvc.connect.R;

/**
 * Base of the app's absolute-layout pages and panels. It holds the MainViewActivity that shows the
 * page, the page's prompt dialog (messageDialog, whose buttons come back through onDialogConfirm /
 * onDialogCancel), the factories that create a child view, place it in a parent at (x, y) with
 * size w x h and return it, the loading overlay, toasts, the slide animations between layers and
 * the hooks MainViewActivity calls on the page it shows.
 *
 * The last int of a factory is the placement: 0 adds the child to a LinearLayout parent with size
 * only, any other value places it at (x, y) in an AbsoluteLayout parent.
 */
public class BaseLayout extends AbsoluteLayout implements DialogCallback {
    private static final String LOADING_TAG = "BaseLayout.loading";

    public MainViewActivity mainActivity = null;
    public PromptDialog messageDialog;
    /** Set on a layer so that touches do not fall through to the views beneath it. */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    };
    /** The slide of the layer that pushView brought in. */
    public Animation pushAnimation;
    /** The slide of the layer that popView took away; callers hang their end listener on it. */
    public Animation popAnimation;
    /** Played on a layer that comes back into view from under another one. */
    public Animation inAnimation;
    /** The loading overlay while one is shown, else null. */
    public AbsoluteLayout overlay = null;
    /** The turning image of the loading overlay. */
    public ImageView loadingView = null;
    private Toast toast = null;
    private final Handler toastHandler = new Handler(Looper.getMainLooper());

    public BaseLayout(Context context) {
        super(context);
        init(context);
    }

    public BaseLayout(Context context, MainViewActivity mainActivity) {
        super(context);
        this.mainActivity = mainActivity;
        init(context);
    }

    private void init(Context context) {
        messageDialog = new PromptDialog(context, this);
        if (context != null) {
            pushAnimation = AnimationUtils.loadAnimation(context, R.anim.right_in);
            popAnimation = AnimationUtils.loadAnimation(context, R.anim.right_out);
            inAnimation = new AlphaAnimation(0.5F, 1.0F);
            inAnimation.setDuration(popAnimation.getDuration());
        }
    }

    // ---------------------------------------------------------------- placement

    private static void placeChild(ViewGroup parent, View child, int w, int h, int x, int y, int flag) {
        if (flag == 0) {
            parent.addView(child, new LinearLayout.LayoutParams(w, h));
        } else {
            parent.addView(child, new AbsoluteLayout.LayoutParams(w, h, x, y));
        }
    }

    /**
     * Moves and resizes a view in its parent. A value of -1 keeps the current width, height, x or
     * y; a view that is not in an AbsoluteLayout only gets the size.
     */
    public static void setViewLayout(View view, int w, int h, int x, int y) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) params;
            if (w != -1) p.width = w;
            if (h != -1) p.height = h;
            if (x != -1) p.x = x;
            if (y != -1) p.y = y;
            view.setLayoutParams(p);
        } else if (params != null) {
            if (w != -1) params.width = w;
            if (h != -1) params.height = h;
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        }
    }

    public void setViewSize(View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        } else {
            params.width = w;
            params.height = h;
            view.setLayoutParams(params);
        }
    }

    // ---------------------------------------------------------------- factories

    public TextView addTextView(Context context, ViewGroup parent, String text, int w, int h, int x, int y, int flag) {
        TextView view = new TextView(context);
        view.setText(text);
        placeChild(parent, view, w, h, x, y, flag);
        return view;
    }

    /**
     * A colour, size or gravity of 0 leaves the TextView's default.
     */
    public TextView addTextView(Context context, ViewGroup parent, String text, int color, float size, int gravity,
                                int w, int h, int x, int y, int flag) {
        TextView view = addTextView(context, parent, text, w, h, x, y, flag);
        if (color != 0) view.setTextColor(color);
        if (size != 0) view.setTextSize(size);
        if (gravity != 0) view.setGravity(gravity);
        return view;
    }

    public Button addButton(Context context, ViewGroup parent, String text, int w, int h, int x, int y, int flag) {
        Button button = new Button(context);
        button.setText(text);
        placeChild(parent, button, w, h, x, y, flag);
        return button;
    }

    /**
     * A rounded button: border colour, fill colour, corner radius, text, text colour and size.
     */
    public ButtonView addButton(Context context, ViewGroup parent, int strokeColor, int fillColor, int radius, String text,
                                int textColor, float textSize, int w, int h, int x, int y) {
        ButtonView button = new ButtonView(context);
        button.setStyle(strokeColor, fillColor, text, textColor, textSize, radius, 255);
        button.setTouch(true);
        placeChild(parent, button, w, h, x, y, 1);
        return button;
    }

    /**
     * res 0 adds an empty ImageView (callers then give it a background).
     */
    public ImageView addImageView(Context context, ViewGroup parent, int res, int w, int h, int x, int y, int flag) {
        ImageView view = new ImageView(context);
        if (res != 0) view.setImageResource(res);
        placeChild(parent, view, w, h, x, y, flag);
        return view;
    }

    /**
     * An ImageView that shows pressedColorRes behind its image while pressed.
     */
    public ImageView addClickableImageView(Context context, ViewGroup parent, int res, int w, int h, int x, int y,
                                           int pressedColorRes) {
        ImageView view = new ImageView(context);
        if (res != 0) view.setImageResource(res);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(context.getResources().getColor(pressedColorRes)));
        background.addState(new int[]{}, new ColorDrawable(0));
        view.setBackground(background);
        view.setClickable(true);
        placeChild(parent, view, w, h, x, y, 1);
        return view;
    }

    /**
     * inputType is an InputType value (1 text, 2 number, 129 password).
     */
    public EditText addEditText(Context context, ViewGroup parent, String text, int w, int h, int x, int y, int flag,
                                int inputType) {
        EditText edit = new EditText(context);
        edit.setInputType(inputType);
        edit.setText(text);
        placeChild(parent, edit, w, h, x, y, flag);
        return edit;
    }

    public BaseLayout addLayout(Context context, ViewGroup parent, int w, int h, int x, int y) {
        return addLayout(context, parent, w, h, x, y, 1);
    }

    public BaseLayout addLayout(Context context, ViewGroup parent, int w, int h, int x, int y, int flag) {
        BaseLayout layout = new BaseLayout(context);
        placeChild(parent, layout, w, h, x, y, flag);
        return layout;
    }

    public LinearLayout addLinearLayout(Context context, ViewGroup parent, int w, int h) {
        return addLinearLayout(context, parent, w, h, 0, 0, 0);
    }

    public LinearLayout addLinearLayout(Context context, ViewGroup parent, int w, int h, int x, int y, int flag) {
        LinearLayout layout = new LinearLayout(context);
        placeChild(parent, layout, w, h, x, y, flag);
        return layout;
    }

    public ScrollView addScrollView(Context context, ViewGroup parent, int w, int h, int x, int y, int flag) {
        ScrollView scroll = new ScrollView(context);
        scroll.setVerticalScrollBarEnabled(false);
        placeChild(parent, scroll, w, h, x, y, flag);
        return scroll;
    }

    public ListView addListView(Context context, ViewGroup parent, int w, int h, int x, int y, int flag) {
        ListView list = new ListView(context);
        list.setCacheColorHint(0);
        placeChild(parent, list, w, h, x, y, flag);
        return list;
    }

    /**
     * An icon button w x h with an iconW x iconH icon centred in it; see ActionButton.
     */
    public ActionButton addActionButton(Context context, ViewGroup parent, int res, int activeRes, int disabledRes,
                                        boolean toggle, ButtonClickListener listener, int w, int iconW, int h,
                                        int iconH, int x, int y) {
        ActionButton button = new ActionButton(context);
        button.setup(res, activeRes, disabledRes, toggle, w, iconW, h, iconH);
        button.setCustomClickListener(listener);
        placeChild(parent, button, w, h, x, y, 1);
        return button;
    }

    /**
     * An image button that shows pressedRes while held down and reports clicks to listener.
     */
    public ImageView addImageButton(Context context, ViewGroup parent, int res, int pressedRes,
                                    View.OnClickListener listener, int w, int h, int x, int y, int flag) {
        ImageView view = new ImageView(context);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedRes));
        states.addState(new int[]{}, context.getResources().getDrawable(res));
        view.setImageDrawable(states);
        view.setOnClickListener(listener);
        placeChild(parent, view, w, h, x, y, flag);
        return view;
    }

    /**
     * style is SwitchView.STYLE_CHECK (a check box with the label) or SwitchView.STYLE_TOGGLE.
     */
    public SwitchView addSwitch(Context context, ViewGroup parent, String label, boolean checked, int style,
                                int w, int h, int x, int y, int flag) {
        SwitchView view = new SwitchView(context);
        placeChild(parent, view, w, h, x, y, flag);
        view.configure(label, style);
        view.setChecked(checked);
        return view;
    }

    /**
     * A drop-down w x h at (x, y) whose list is dropWidth wide and shows itemCount rows; direction
     * is where the list opens (0 left, 1 up, 2 right, 3 down).
     */
    public DropView addDropView(Context context, ViewGroup parent, int w, int h, int dropWidth, boolean enabled,
                                int x, int y, int direction, int itemCount) {
        DropView drop = new DropView(context);
        drop.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        drop.setItemCount(itemCount);
        drop.configure(dropWidth, direction, R.drawable.editfavgroup_arrow_down, enabled, 0,
                context.getResources().getColor(R.color.common_line), false, true);
        drop.build();
        parent.addView(drop);
        return drop;
    }

    /**
     * The full form: arrow background, popup mode, border colour, centred text, a plain TextView
     * (instead of an EditText), an icon before the text, and a radar list with its title.
     */
    public DropView addDropView(Context context, ViewGroup parent, int w, int h, int dropWidth, int arrowRes,
                                boolean enabled, int x, int y, int direction, int popupMode, int borderColor,
                                boolean centerText, boolean useTextView, int iconSize, int iconMargin, int iconRes,
                                boolean radar) {
        DropView drop = new DropView(context);
        drop.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        drop.configure(dropWidth, direction, arrowRes, enabled, popupMode, borderColor, centerText, useTextView);
        drop.setIcon(iconSize, iconMargin, iconRes);
        if (radar) {
            drop.buildRadar(true);
        } else {
            drop.build();
        }
        parent.addView(drop);
        return drop;
    }

    /**
     * A row with a title that opens a list dialog: itemCount visible rows, the value shown in
     * valueWidth; labelEnabled lets the title be highlighted; viewId tells the spinners apart.
     */
    public DialogSpinner addDialogSpinner(Context context, ViewGroup parent, int w, int h, int x, int y, int itemCount,
                                          String title, int valueWidth, boolean labelEnabled, int viewId) {
        DialogSpinner spinner = new DialogSpinner(context);
        spinner.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        spinner.setItemCount(itemCount);
        spinner.setDisplayParams(title, valueWidth, labelEnabled, viewId);
        spinner.buildViews();
        parent.addView(spinner);
        return spinner;
    }

    /**
     * The face-feature form's spinner: baseTitle on the row, dialogTitle on its list dialog.
     * FaceDialogSpinner sizes its value area itself, so valueWidth is not applied.
     */
    public FaceDialogSpinner addSpinner(Context context, ViewGroup parent, int w, int h, int x, int y, int itemCount,
                                        String baseTitle, String dialogTitle, int valueWidth, boolean highlight,
                                        int id) {
        FaceDialogSpinner spinner = new FaceDialogSpinner(context);
        spinner.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        spinner.setItemCount(itemCount);
        spinner.configure(baseTitle, dialogTitle, highlight, id);
        spinner.initViews();
        parent.addView(spinner);
        return spinner;
    }

    /**
     * A slider with a thumbSize thumb (thumbRes) on a bar barHeight thick; see PlaybackSeekBar.
     */
    public PlaybackSeekBar addSeekBar(Context context, ViewGroup parent, int thumbRes, int thumbSize, int barHeight,
                                      boolean horizontal, int w, int h, int x, int y, int flag) {
        PlaybackSeekBar seekBar = new PlaybackSeekBar(context, thumbRes, thumbSize, barHeight, horizontal);
        placeChild(parent, seekBar, w, h, x, y, flag);
        return seekBar;
    }

    /**
     * A day schedule bar w x h (a TimeSelectView).
     */
    public TimeSelectView addTimeSelectView(Context context, ViewGroup parent, int w, int h, int x, int y, int flag) {
        TimeSelectView view = new TimeSelectView(context, 0, w, 0, h);
        placeChild(parent, view, w, h, x, y, flag);
        return view;
    }

    /**
     * Numbered check boxes for count channels, perRow in a row, w wide; a negative h (wrap
     * content) makes it as high as its rows.
     */
    public ChannelSelectGrid addChannelGrid(Context context, ViewGroup parent, int perRow, int count, int w, int h,
                                            int x, int y, int flag) {
        ChannelSelectGrid grid = new ChannelSelectGrid(context, perRow, count, w);
        placeChild(parent, grid, w, h < 0 ? grid.getChannelViewHeight() : h, x, y, flag);
        return grid;
    }

    /**
     * A MAC address input w x h (six hex fields).
     */
    public MacSelectView addMacSelectView(Context context, ViewGroup parent, int w, int h, int x, int y, int flag) {
        MacSelectView view = new MacSelectView(context, w, h);
        placeChild(parent, view, w, h, x, y, flag);
        return view;
    }

    /**
     * A tab button w x h at (x, y) with an iconSize icon (iconOnRes while selected) that reports
     * taps to listener.onMenuSelected(its id).
     */
    public ControlPanel addControlButton(Context context, ViewGroup parent, MenuPanel.Callback listener, int iconRes,
                                         int iconOnRes, int w, int h, int x, int y, int iconSize, boolean selected) {
        ControlPanel button = new ControlPanel(context, listener, iconRes, iconOnRes, iconSize, selected);
        placeChild(parent, button, w, h, x, y, 1);
        return button;
    }

    // ---------------------------------------------------------------- loading overlay

    /**
     * Covers (x, y, w, h) of parent with a layer that takes all touches and shows a turning
     * spinner in its middle, until hideLoading(parent).
     */
    public void showLoading(Context context, ViewGroup parent, int w, int h, int x, int y) {
        AbsoluteLayout layer = new AbsoluteLayout(context);
        layer.setTag(LOADING_TAG);
        layer.setOnTouchListener(touchListener);
        placeChild(parent, layer, w, h, x, y, 1);
        ImageView spinner = new ImageView(context);
        spinner.setImageResource(R.drawable.progressbar1);
        layer.addView(spinner, spinnerParams(w, h));
        RotateAnimation turn = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        turn.setInterpolator(new LinearInterpolator());
        turn.setDuration(1500);
        turn.setRepeatCount(Animation.INFINITE);
        spinner.startAnimation(turn);
        overlay = layer;
        loadingView = spinner;
    }

    /**
     * Removes the loading overlays that showLoading put on parent.
     */
    public void hideLoading(ViewGroup parent) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (LOADING_TAG.equals(child.getTag())) {
                if (child == overlay) {
                    loadingView.clearAnimation();
                    overlay = null;
                    loadingView = null;
                }
                child.clearAnimation();
                parent.removeView(child);
            }
        }
    }

    /**
     * Moves the current loading overlay to a new box, for example after a rotation.
     */
    public void layoutLoadingView(Context context, int w, int h, int x, int y) {
        if (overlay != null) {
            setViewLayout(overlay, w, h, x, y);
            loadingView.setLayoutParams(spinnerParams(w, h));
        }
    }

    private AbsoluteLayout.LayoutParams spinnerParams(int w, int h) {
        int size = Math.min(Math.min(w, h), AppConfig.screenHeight * 70 / 1136);
        return new AbsoluteLayout.LayoutParams(size, size, (w - size) / 2, (h - size) / 2);
    }

    /**
     * True while a loading overlay is shown.
     */
    public boolean isBusy() {
        return overlay != null;
    }

    // ---------------------------------------------------------------- toasts

    public void showToast(Context context, String text) {
        dismissToast();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows a toast for durationMs milliseconds.
     */
    public void showTimedToast(Context context, String text, int durationMs) {
        showToast(context, text);
        final Toast shown = toast;
        toastHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shown.cancel();
                if (toast == shown) {
                    toast = null;
                }
            }
        }, durationMs);
    }

    /**
     * An error reported by a child control (the gesture pad); shown as a toast unless the page
     * shows it itself.
     */
    public void showError(String text) {
        showToast(getContext(), text);
    }

    public void dismissToast() {
        toastHandler.removeCallbacksAndMessages(null);
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * The screen configuration the page is shown in: true in landscape.
     */
    public boolean getConfigurationState() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ---------------------------------------------------------------- layer slides

    /**
     * Slides the layer to in from the right over from; pushAnimation is the running slide.
     */
    public void pushView(View from, View to) {
        to.setVisibility(View.VISIBLE);
        to.bringToFront();
        to.clearAnimation();
        pushAnimation.setAnimationListener(null);
        to.startAnimation(pushAnimation);
    }

    /**
     * Slides the layer leaving out to the right and brings back back beneath it. The caller hides
     * or removes leaving from the end listener it sets on popAnimation.
     */
    public void popView(View back, View leaving) {
        back.setVisibility(View.VISIBLE);
        back.clearAnimation();
        leaving.clearAnimation();
        popAnimation.setAnimationListener(null);
        back.startAnimation(inAnimation);
        leaving.startAnimation(popAnimation);
    }

    // ---------------------------------------------------------------- prompt dialog results

    @Override
    public void onConfirm(int dialogId) {
        onDialogConfirm(dialogId);
    }

    @Override
    public void onCancel(int dialogId) {
        onDialogCancel(dialogId);
    }

    /**
     * The middle "No" button of the three-button prompt; no page acts on it.
     */
    @Override
    public void onNo(int dialogId) {
    }

    /**
     * A prompt shown through messageDialog under dialogId was confirmed. Pages override this.
     */
    public void onDialogConfirm(int dialogId) {
    }

    /**
     * A prompt shown through messageDialog under dialogId was cancelled. Pages override this.
     */
    public void onDialogCancel(int dialogId) {
    }

    // ---------------------------------------------------------------- hooks MainViewActivity calls

    /**
     * The back key while this page is shown: by default the page is left for the live view
     * (switch code 2). Pages with sub-layers override this.
     */
    public void onBackPressed() {
        if (mainActivity != null) {
            mainActivity.switchView("", 2);
        }
    }

    /**
     * True while the page shows a tip that the back key should close first.
     */
    public boolean isTipShowing() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onConfigChanged(Configuration newConfig) {
    }

    /**
     * The page is shown (visibility VISIBLE) or hidden; fullScreen tells whether it covers the
     * screen.
     */
    public void onVisibilityChanged(int visibility, boolean fullScreen) {
    }

    /**
     * The page was covered by another one.
     */
    public void onViewHidden() {
    }

    /**
     * The page was taken off the screen.
     */
    public void onDetach() {
    }

    /**
     * The answer to a permission request the page made.
     */
    public void onPermissionResult(int requestCode, boolean granted) {
    }

    /**
     * A sub-page (the QR scanner) finished with the given result.
     */
    public void onResult(int result) {
    }

    /**
     * The channel the page plays changed to channel, or stopped; pages with a player override
     * these.
     */
    public void onChannelChanged(int channel) {
    }

    public void onChannelStopped(int channel) {
    }

    /**
     * A device connection changed state.
     */
    public void onDeviceEvent(ServerClient client, DeviceInfo device, int state) {
    }

    /**
     * Frees what the page holds: its dialogs, its loading overlay and its toast. Pages that hold
     * more override this and call super.
     */
    public void release() {
        messageDialog.dismissInput();
        messageDialog.dismissProgress();
        messageDialog.dismissMessage();
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            hideLoading((ViewGroup) overlay.getParent());
        }
        dismissToast();
    }
}
