/*
 * Shows an in-app alert dialog for a push message at the top of the screen, with a title, one line
 * of text and a bottom row of action buttons chosen by the kind of message. layoutViews builds the
 * views once; postTipMessage or showTip then pack the fields into a Bundle and send it through a
 * Handler, so the views are changed on the thread that created this object. showFromBundle shows
 * the dialog only when this app's package owns the top task, sounds an alarm when a sound is
 * given, and starts a Timer that later posts a dismiss message. A button click reports the device
 * id and a trigger string to TipTriggerListener, then closes the dialog.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

/**
 * Uses BaseLayout for its addButton, addTextView and addLayout helpers and resources; the dialog
 * shows rootLayout, not this view.
 */
public class PushTipDialog extends BaseLayout {
    /**
     * Called on the thread that handles the click, with the device id stored by the latest
     * postTipMessage; upgradeUrl is non-empty only for DeviceUpgrade.
     */
    public interface TipTriggerListener {
        // triggerType为:"LP"-实况、"PB"-回放、"MA"-手工录像、"EA"-普通告警消息、"DeviceUpgrade"-设备升级消息、"FM"-人脸比对消息
        public void onTrigger(String devId,String triggerType,String upgradeUrl);
    }

    /**
     * Bundle keys shared by postTipMessage and showFromBundle; each field must use the same
     * constant on both sides.
     */
    private final static String KEY_TITLE               = "title";
    private final static String KEY_SUB_TITLE           = "sub_title";
    private final static String KEY_TIME                = "time";
    private final static String KEY_SOUND               = "sound";
    private final static String KEY_INTERVAL            = "interval";
    private final static String KEY_EXPIRED_MSG           = "expired_msg";
    private final static String KEY_ENABLE_BUTTON       = "enable_button";
    private final static String KEY_FACE_MATCH_MSG      = "face_match_msg";
    private final static String KEY_PLATE_MATCH_MSG     = "plate_match_msg";
    private final static String KEY_DEVICE_UPGRADE      = "device_upgrade";
    private final static String KEY_DEVICE_UPGRADE_ADDR = "device_upgrade_addr";

    /**
     * Advanced through nextSeq each time a tip is shown.
     */
    private int           messageSeq         = 0;
    private Context       context            = null;
    /**
     * Margin in pixels computed in layoutViews from the screen size.
     */
    private int           padding            = 0;
    /**
     * Created once by layoutViews; hide and showFromBundle need it to exist, while dismissTip
     * checks for null.
     */
    private Dialog        dialog             = null;
    private BaseLayout    rootLayout         = null;
    private TextView      contentText        = null;
    private TextView      titleText          = null;

    private TextView      spareText          = null;
    private TextView      topDivider         = null;
    private BaseLayout    liveLayout         = null;
    private Button        liveButton         = null;
    private BaseLayout    playbackLayout     = null;
    private Button        playbackButton     = null;
    private BaseLayout    manualLayout       = null;
    private Button        manualButton       = null;
    private BaseLayout    expiredLayout      = null;
    private Button        expiredButton      = null;
    private BaseLayout    faceLayout         = null;
    private Button        faceButton         = null;
    private BaseLayout    plateLayout        = null;
    private TextView      leftDivider        = null;
    private TextView      rightDivider       = null;

    /**
     * Routes message 257 (show) and 256 (dismiss) to dispatchMessage on the looper of the
     * constructing thread.
     */
    private Handler                  handler   = null;
    private Timer                    timer     = null;
    private TimerTask                timerTask = null;
    /**
     * Guards timer and timerTask, which are changed both on the handler thread and on the Timer
     * thread.
     */
    private ReentrantLock            lock      = new ReentrantLock();
    private boolean                  pending   = false;
    private String                   deviceId  = "";
    /**
     * Created on the first alarm and reused for later ones.
     */
    private MediaPlayer              mediaPlayer = null;
    private TipTriggerListener       triggerListener;

    public PushTipDialog(Context context,TipTriggerListener listener)
    {
        super(context, null);
        this.context         = context;
        this.triggerListener = listener;
        // The no-argument Handler binds to the current thread's Looper, so this object must be
        // created on a thread that has one, such as the UI thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                PushTipDialog.this.dispatchMessage(msg);
            }
        };
    }

    /**
     * Builds the whole view tree for a width x height dialog; later calls return at once. The
     * height is split into a 27.5% header, a 40% button row and the rest for content. Example:
     * 600x200 gives header 55, header icon 34, content 65, button row 80, columns 200, dividers 60
     * high and button icons 48.
     */
    public void layoutViews(int width, int height)
    {
        if (dialog != null) return;

        int headHeight     = ((int)(height * 0.275));
        int headIconWidth  = ((int)(headHeight * 0.63));
        int headIconHeight = headIconWidth;
        int columnWidth = width / 3;
        int bottomHeight = (int)(height * 0.4);
        int contentHeight = height - headHeight - bottomHeight;
        int dividerHeight = (int)(bottomHeight * 0.75);

        // Scales dimenLowAa by screen width over 640 in portrait, or by screen height over 1136
        // otherwise.
        if (AppConfig.screenWidth < AppConfig.screenHeight) {
            padding = AppConfig.screenWidth * Dimens.dimenLowAa / 640;
        }
        else {
            padding = AppConfig.screenHeight * Dimens.dimenLowAa / 1136;
        }

        rootLayout = new BaseLayout(context);
        rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        rootLayout.setBackgroundResource(R.drawable.background_whitebox_fillet);

        // Every section is placed in rootLayout by absolute x and y; headLayout and bottomLayout
        // are only other names for it.
        BaseLayout headLayout = rootLayout;
        Button icon = addButton(context, headLayout, "", headIconWidth, headIconHeight,
                padding, (headHeight - headIconHeight) / 2, 1);
        icon.setBackgroundResource(R.drawable.push_alarm);

        titleText = addTextView(context, headLayout, "", width - padding * 3 - headIconWidth,headHeight,
                padding * 2 + headIconWidth,0,
                1);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(AppConfig.textSize);
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        int y = headHeight;
        topDivider = addTextView(context, headLayout, "", width - padding * 2, 1,
                padding, y, 1);
        topDivider.setBackgroundColor(getResources().getColor(R.color.common_line));

        y += 0;
        // Starts at the same y as the 1-pixel divider, which it overlaps.
        contentText = addTextView(context, headLayout, "", width - padding * 3, contentHeight,
                padding * 3 / 2, y,
                1);
        contentText.setTextColor(getResources().getColor(R.color.common_text_right));
        contentText.setTextSize(AppConfig.textSize);
        contentText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        contentText.setSingleLine();
        contentText.setEllipsize(TextUtils.TruncateAt.END);

        y += contentHeight;
        BaseLayout bottomLayout = headLayout;
        // Full-width strip behind the button row, added before the button layouts so they draw
        // over it.
        BaseLayout background = addLayout(context, bottomLayout, width, bottomHeight,
                0, y);
        background.setBackgroundResource(R.drawable.background_push_tip_bottom);

        int bottomIconWidth = ((int)(bottomHeight * 0.6));
        int bottomIconHeight = bottomIconWidth;

        // Three one-third columns for live, playback and manual. The expired, face and plate
        // layouts below span the full width at the same y, and showFromBundle keeps only the set
        // in use visible.
        liveLayout = addLayout(context, headLayout, columnWidth,bottomHeight, 0, y);
        liveButton = addButton(context, liveLayout, "", bottomIconWidth, bottomIconHeight,
                (columnWidth - bottomIconWidth) / 2,
                (bottomHeight - bottomIconHeight) / 2, 1);
        liveButton.setBackgroundResource(R.drawable.push_message_live_tip_selector);
        // The view id selects the trigger string in buttonClickListener.
        liveButton.setId(LIVE_TRIGGER);
        liveButton.setOnClickListener(buttonClickListener);

        playbackLayout = addLayout(context, headLayout, columnWidth,bottomHeight, columnWidth, y);
        playbackButton = addButton(context, playbackLayout, "", bottomIconWidth, bottomIconHeight,
                (columnWidth - bottomIconWidth) / 2,
                (bottomHeight - bottomIconHeight) / 2, 1);
        playbackButton.setBackgroundResource(R.drawable.push_message_playback_tip_selector);
        playbackButton.setId(PLAYER_TRIGGER);
        playbackButton.setOnClickListener(buttonClickListener);

        manualLayout = addLayout(context, headLayout, columnWidth, bottomHeight, columnWidth * 2, y);
        manualButton = addButton(context, manualLayout, "", bottomIconWidth, bottomIconHeight,
                (columnWidth - bottomIconWidth) / 2,
                (bottomHeight - bottomIconHeight) / 2, 1);
        manualButton.setBackgroundResource(R.drawable.push_message_manual_tip_selector);
        manualButton.setId(MANUAL_TRIGGER);
        manualButton.setOnClickListener(buttonClickListener);

        expiredLayout = addLayout(context, headLayout, width, bottomHeight, 0, y);
        expiredButton = addButton(context, expiredLayout, "", bottomIconWidth, bottomIconHeight,
                (width - bottomIconWidth) / 2,
                (bottomHeight - bottomIconHeight) / 2, 1);
        expiredButton.setBackgroundResource(R.drawable.push_message_open_expired_selector);
        expiredButton.setId(OPEN_EXPIRED_TRIGGER);
        expiredButton.setOnClickListener(buttonClickListener);

        faceLayout = addLayout(context, headLayout, width, bottomHeight, 0, y);
        faceButton = addButton(context, faceLayout, "", bottomIconWidth, bottomIconHeight,
                (width - bottomIconWidth) / 2,
                (bottomHeight - bottomIconHeight) / 2, 1);
        faceButton.setBackgroundResource(R.drawable.push_message_get_face_match_selector);
        faceButton.setId(FACE_MATCH_TRIGGER);
        faceButton.setOnClickListener(buttonClickListener);

        plateLayout = addLayout(context, headLayout, width, bottomHeight, 0, y);
        Button plateButton = addButton(context, plateLayout, "", bottomIconWidth, bottomIconHeight,
                (width - bottomIconWidth) / 2,
                (bottomHeight - bottomIconHeight) / 2, 1);
        plateButton.setBackgroundResource(R.drawable.push_message_get_plate_match_selector);
        plateButton.setId(PLATE_MATCH_TRIGGER);
        plateButton.setOnClickListener(buttonClickListener);

        // Dividers sit on the two column boundaries and are centred vertically in the button row.
        leftDivider = addTextView(context, headLayout, "", 1, dividerHeight, columnWidth,
                y + (bottomHeight - dividerHeight) / 2, 1);
        leftDivider.setBackgroundColor(getResources().getColor(R.color.common_line));

        rightDivider = addTextView(context, headLayout, "", 1, dividerHeight, columnWidth * 2,
                y + (bottomHeight - dividerHeight) / 2, 1);
        rightDivider.setBackgroundColor(getResources().getColor(R.color.common_line));

        dialog = new Dialog(getContext(), R.style.MessageTipDialog);
        dialog.setContentView(rootLayout);
        // Cancelling by back or by touching outside closes the dialog without notifying
        // triggerListener; the auto-hide timer still fires later and calls dismiss again.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wmlp = window.getAttributes();
            // Anchors the window at the top centre of the screen at exactly width x height.
            window.setGravity(Gravity.TOP | Gravity.CENTER);
            wmlp.width = width;
            wmlp.height = height;
            window.setAttributes(wmlp);
        }
    }

    public int getWindowWidth()
    {
        // Valid only after layoutViews; rootLayout is null before it.
        return rootLayout.getLayoutParams().width;
    }

    public int getWindowHeight()
    {
        return rootLayout.getLayoutParams().height;
    }

    /**
     * Unlike dismissTip, this catches no exceptions and needs layoutViews to have run.
     */
    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A plain tip stamped with the current time, using the device id from ChannelId, silent, with
     * buttons enabled and url passed as the upgrade address. A non-empty url shows only the
     * full-width button, which then reports DeviceUpgrade; an empty url shows the live, playback
     * and manual row.
     */
    public void showTip(String head,String content,String url)
    {
        postTipMessage(head,
                TimeFormatter.formatShortDateTime(context,Clock.currentTime(AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss"))),
                content, ChannelId.getInstance().getId(),"",false,
                false,false,true,url);
    }

    /**
     * Packs the tip into a Bundle with a fixed 5000 ms auto-hide interval and sends it as message
     * 257, so the dialog changes later on the handler's thread, not during this call. Any
     * non-empty sound string triggers the alarm, and a null or empty one is silent.
     */
    public void postTipMessage(String title,
                               String time,
                               String content,
                               String deviceId,
                               String sound,
                               boolean expiredmessage,
                               boolean faceMatchMessage,
                               boolean plateMatchMessage,
                               boolean enableButton,
                               String upgradeAddr) {
        // Stored at once rather than when shown, so a click on a tip still on screen reports the
        // newest posted device id.
        this.deviceId = deviceId;
        Message msg = handler.obtainMessage();
        msg.what = 257;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INTERVAL, 5000);
        bundle.putString(KEY_SOUND, sound);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_SUB_TITLE, content);
        bundle.putString(KEY_TIME,time);

        bundle.putBoolean(KEY_EXPIRED_MSG, expiredmessage);

        if (!TextUtils.isEmpty(upgradeAddr)) {
            // device_upgrade_addr不为空,表示当前消息为device_upgrade消息
            bundle.putBoolean(KEY_DEVICE_UPGRADE, true);
            bundle.putString(KEY_DEVICE_UPGRADE_ADDR, upgradeAddr);
        }

        bundle.putBoolean(KEY_ENABLE_BUTTON, enableButton);

        bundle.putBoolean(KEY_FACE_MATCH_MSG, faceMatchMessage);

        bundle.putBoolean(KEY_PLATE_MATCH_MSG, plateMatchMessage);

        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Does nothing unless this app's package is the top activity's package. Otherwise it closes
     * any current tip and sets up the same dialog again for the new one, then shows it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void showFromBundle(Bundle data) {
        if (data == null) return;
        if (!isAppOnTop(context)) {
            return;
        }

        // Dismissing first closes the old tip's window before its flags and content are replaced.
        dismissTip();
        String title = data.getString(KEY_TITLE, "");
        String content = data.getString(KEY_SUB_TITLE, "");
        String sound = data.getString(KEY_SOUND, "");
        String time = data.getString(KEY_TIME, "");
        int interval    = data.getInt(KEY_INTERVAL, 0);
        boolean expiredmessage = data.getBoolean(KEY_EXPIRED_MSG);
        boolean enableButton = data.getBoolean(KEY_ENABLE_BUTTON);
        boolean faceMatchMessage = data.getBoolean(KEY_FACE_MATCH_MSG);
        boolean upgradeMessage = data.getBoolean(KEY_DEVICE_UPGRADE, false);
        String upgradeAddr = data.getString(KEY_DEVICE_UPGRADE_ADDR);
        boolean plateMatchMessage = data.getBoolean(KEY_PLATE_MATCH_MSG, false);

        // All layouts start visible and the unused ones are hidden. Expired or upgrade outranks
        // face match, which outranks plate match, which outranks the default. Each of the first
        // three keeps only its own full-width layout, and the default keeps the three-column row
        // with its dividers.
        liveLayout.setVisibility(View.VISIBLE);
        playbackLayout.setVisibility(View.VISIBLE);
        manualLayout.setVisibility(View.VISIBLE);
        expiredLayout.setVisibility(View.VISIBLE);
        faceLayout.setVisibility(View.VISIBLE);
        plateLayout.setVisibility(View.VISIBLE);
        leftDivider.setVisibility(View.VISIBLE);
        rightDivider.setVisibility(View.VISIBLE);

        // Tests the address itself rather than KEY_DEVICE_UPGRADE; postTipMessage sets both
        // together.
        if (expiredmessage || !TextUtils.isEmpty(upgradeAddr)) {
            liveLayout.setVisibility(View.GONE);
            playbackLayout.setVisibility(View.GONE);
            manualLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
            plateLayout.setVisibility(View.GONE);
            leftDivider.setVisibility(View.GONE);
            rightDivider.setVisibility(View.GONE);
        } else {
            if (faceMatchMessage) {
                liveLayout.setVisibility(View.GONE);
                playbackLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.GONE);
                expiredLayout.setVisibility(View.GONE);
                plateLayout.setVisibility(View.GONE);
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.GONE);
            } else {
                if (plateMatchMessage) {
                    liveLayout.setVisibility(View.GONE);
                    playbackLayout.setVisibility(View.GONE);
                    manualLayout.setVisibility(View.GONE);
                    expiredLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    leftDivider.setVisibility(View.GONE);
                    rightDivider.setVisibility(View.GONE);
                } else {
                    expiredLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    plateLayout.setVisibility(View.GONE);
                }
            }
        }

        // Only these four buttons follow enableButton; the face and plate buttons are not changed
        // here.
        liveButton.setEnabled(enableButton);
        playbackButton.setEnabled(enableButton);
        manualButton.setEnabled(enableButton);
        expiredButton.setEnabled(enableButton);

        // buttonClickListener reads this tag to tell an upgrade click from an expired-message
        // click; it is null when no address was posted.
        expiredButton.setTag(upgradeAddr);

        titleText.setText(title);
        contentText.setText(content);

        boolean horizontal = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Assigning replaces all existing window flags: fullscreen in landscape, forced
        // non-fullscreen otherwise.
        lp.flags = horizontal ? WindowManager.LayoutParams.FLAG_FULLSCREEN
                : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        window.setAttributes(lp);
        dialog.show();
        // The sound text is only checked for emptiness; playAlarm always uses the default
        // notification tone.
        if (!sound.equals("")) this.playAlarm(context);

        messageSeq = nextSeq(messageSeq);
        // Restarts the timer, so each new tip gets its full interval.
        scheduleAutoHide(interval);
    }

    /**
     * Does nothing before layoutViews has run; any exception thrown by dismiss is caught and
     * logged.
     */
    public void dismissTip() {
        try {
            if (dialog != null) dialog.dismiss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 256 dismisses and 257 shows from the message's Bundle; other codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        if (msg.what == 256) {
            dismissTip();
        }
        else
        if (msg.what == 257) {
            showFromBundle(msg.getData());
        }
    }

    /**
     * Replaces any pending timer with a new one-shot Timer. After interval ms its task posts
     * message 256 to the handler and then cancels the timer. cancelAutoHide takes the same
     * reentrant lock first, so calling it here does not block.
     */
    private void scheduleAutoHide(int interval)
    {
        cancelAutoHide();

        lock.lock();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Posting instead of dismissing directly keeps the dialog work on the handler's
                // thread.
                if (handler != null) handler.sendEmptyMessage(256);
                // Clears timer and timerTask once the task has fired and ends that Timer's thread.
                cancelAutoHide();
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, interval);

        lock.unlock();
    }

    /**
     * Cancels and drops both the task and its Timer; with nothing scheduled it does nothing.
     */
    private void cancelAutoHide()
    {
        lock.lock();

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        lock.unlock();
    }

    /**
     * Plays the default notification tone and vibrates for 500 ms. When there is no default tone
     * it returns without vibrating.
     */
    private synchronized void playAlarm(Context context)
    {
        if (context == null) {
            return;
        }
        Uri uri = getRingtoneUri(context);
        if (uri == null) {
            return;
        }
        // The File is built only to log whether the URI path exists; playback uses the URI.
        File file = new File(uri.getPath());
        LogFacade.trace(getClass().getSimpleName() + " file.exists() = " + file.exists());

        // Created from the first tone's URI and reused for every later alarm.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, uri);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.prepare();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    private Uri getRingtoneUri(Context context)
    {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
    }

    private boolean isAppOnTop(Context context)
    {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the most recent running task and compares its top activity's package with this
        // app's; an empty name or a different package returns false.
        ActivityManager.RunningTaskInfo task = manager.getRunningTasks(1).get(0);

        String topPackageName = task.topActivity.getPackageName();

        if (TextUtils.isEmpty(topPackageName) || !topPackageName.equals(context.getPackageName())) return false;

        return true;
    }

    private int nextSeq(int seq)
    {
        int ns = seq + 1;
        if (ns >= Integer.MAX_VALUE) ns = 0;
        return ns;
    }

    /**
     * View ids given to the bottom buttons in layoutViews and matched in buttonClickListener.
     */
    private final static int LIVE_TRIGGER           = 512;
    private final static int PLAYER_TRIGGER         = 513;
    private final static int MANUAL_TRIGGER         = 514;
    private final static int OPEN_EXPIRED_TRIGGER   = 515;
    private final static int FACE_MATCH_TRIGGER     = 516;
    private final static int PLATE_MATCH_TRIGGER    = 517;
    /**
     * Maps the clicked button's id to a trigger string; the face and plate buttons both report
     * "FM". On the full-width expired button, a non-empty String tag gives "DeviceUpgrade" with
     * that address, and anything else gives "EA". It then notifies the listener and closes the
     * tip, cancelling its timer first so no later dismiss message is sent.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String triggerType = "";
            String deviceUpgradeAddr = "";
            switch(view.getId()) {
                case LIVE_TRIGGER:
                    triggerType = "LP";
                    break;
                case PLAYER_TRIGGER:
                    triggerType = "PB";
                    break;
                case MANUAL_TRIGGER:
                    triggerType = "MA";
                    break;
                case OPEN_EXPIRED_TRIGGER:
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof String) {
                        String upgradeAddr = (String)tag;
                        if (!TextUtils.isEmpty(upgradeAddr)) {
                            deviceUpgradeAddr = upgradeAddr;
                            triggerType = "DeviceUpgrade";
                        }
                        else {
                            triggerType = "EA";
                        }
                    }
                    else {
                        triggerType = "EA";
                    }
                    break;
                case FACE_MATCH_TRIGGER:
                    triggerType = "FM";
                    break;
                case PLATE_MATCH_TRIGGER:
                    triggerType = "FM";
                    break;
                default:
                    break;
            }

            LogFacade.trace(getClass().getSimpleName() + " triggerType = " + triggerType);

            if (triggerListener != null) {
                triggerListener.onTrigger(deviceId, triggerType, deviceUpgradeAddr);
            }

            cancelAutoHide();
            dismissTip();
        }
    };
}
