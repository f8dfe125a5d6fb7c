package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.skin.UIProgressBar;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;
import video.dvc.connect.R;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements
        PreviewPanel.PreviewListener, FrameListListener, PlayerStateListener,
        DeviceChannelPanel.DeviceChannelCallback, ClickCallback, ChannelEventListener, LifecycleCallback {

    ViewController controller;
    private PlaybackManager playbackManager;
    private final int maxChannels;
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    private int titleBarHeight;
    private int bottomBarHeight;
    private int controlBarOffset;
    private int bottomBarHeight2;
    private int buttonSpace;
    private boolean initialized = false;

    // container views
    private BaseLayout rootLayout;
    private BaseLayout bottomContainer;
    private BaseLayout dateContainer;
    private BaseLayout channelHeader;
    private BaseLayout galleryContainer;
    private BaseLayout bottomOverlay;
    private BaseLayout overlayView;
    private BaseLayout colorView;
    private BaseLayout eventView;
    private BaseLayout alarmView;
    private BaseLayout alarmPanel;
    private BaseLayout fishEyeContainer;
    private BaseLayout galleryHolder;
    private FishEyeModelPanel bottomPanel;

    // buttons and views
    private TextView hardwareIcon;
    private TextView clarityButton2;
    private TextView alarmIcon2;
    private TextView fishEyeIcon;
    private TextView emptyLabel;
    private int buttonSize3;

    // gallery
    private Gallery channelGallery;
    private ChannelAdapter galleryAdapter;
    private ArrayList<PlaybackView2.FrameData> frames;

    // channel list
    private ListView channelListView;
    private PresetListAdapter channelAdapter;
    private ArrayList<DeviceInfo> channelItems;
    private PopupWindow audioPopup;

    // state
    private int mode;
    private String currentServer;
    private boolean playbackMode;
    private boolean dropDownMode;
    private List<Integer> eventTypes;
    private ReentrantLock listLock;
    private Timer hideTimer;
    private Handler handler;

    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

    private RefreshTask hideRunnable;

    public static class FrameData {
        public int index = 0;
        public int channel = 0;
        public long timestamp = 0L;
        public Bitmap bitmap = null;
        public byte[] imageData = null;
        public int width = 0;
        public int height = 0;
    }

    class ChannelItem {
        public String name = "";
        public int index = -1;
    }

    /**
     * Lays out a strip of five equal square slots, right-aligned below the title bar. With
     * displayW = 1280 and iconMargin = 10, btnIconSize = 20 and btnSize = buttonSize3 + 40. The
     * icon sits inside each slot with a 20 px inset on every side.
     */
    private void initSidePanel() {
        final int displayW = AppConfig.displayWidth;
        int btnIconSize = Dimens.iconMargin * displayW / 640;
        int btnSize = buttonSize3 + btnIconSize * 2;
        int btnW = btnSize * 5;
        int offsetX = displayW - btnW;

        // Slot x positions are multiples of btnSize from the strip's left edge. Fullscreen takes
        // slot 4 (rightmost), alarm slot 3 and clarity slot 1.
        bottomOverlay = createContainer(getContext(), rootLayout,
                btnW, btnSize, offsetX, titleBarHeight);
        colorView = createContainer(getContext(), bottomOverlay,
                btnSize, btnSize, btnW - btnSize, 0);
        colorView.setVisibility(View.INVISIBLE);

        TextView iconView = createTextView(getContext(), colorView, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        iconView.setGravity(Gravity.CENTER);
        iconView.setBackgroundResource(R.drawable.enterfs_white_with_shadow);

        View.OnTouchListener selectListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.enterfs_themecolor_with_shadow);
                    break;
                case MotionEvent.ACTION_UP:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.enterfs_white_with_shadow);
                    // Fullscreen entry hides the control bar, stops the hide timers and hides the
                    // overlay in one step, so no pending timer can change the overlay afterwards.
                    hideControlBar(false);
                    stopHideTimers();
                    bottomOverlay.setVisibility(View.INVISIBLE);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.enterfs_white_with_shadow);
                    break;
                }
                // Returning true for ACTION_DOWN is what makes the view receive the later
                // ACTION_UP and ACTION_CANCEL for the same gesture.
                return true;
            }
        };
        colorView.setOnTouchListener(selectListener);

        alarmPanel = createContainer(getContext(), bottomOverlay,
                btnSize, btnSize, btnW - btnSize * 2, 0);
        alarmPanel.setVisibility(View.INVISIBLE);
        alarmIcon2 = createTextView(getContext(), alarmPanel, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        alarmIcon2.setGravity(Gravity.CENTER);
        alarmIcon2.setBackgroundResource(R.drawable.alarm_white_with_shadow);
        alarmPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.alarm_themecolor_with_shadow);
                    break;
                case MotionEvent.ACTION_UP:
                    BurialPointUtil.getInstance().sendClickEventPlaybackIPCAlarmManual();

                    // Restart the 5-second auto-hide only while the overlay is showing. Cancelling
                    // first keeps a single hide callback pending, so repeated taps push the
                    // deadline back instead of queueing several hides.
                    if (bottomOverlay != null && bottomOverlay.getVisibility() == View.VISIBLE) {
                        cancelHideCallback();
                        bottomOverlay.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideRunnable, 5000L);
                    }
                    hideFishEyeView();
                    requestAlarmOutStatus();
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.alarm_white_with_shadow);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.alarm_white_with_shadow);
                    break;
                }
                return true;
            }
        });

        alarmView = createContainer(getContext(), bottomOverlay,
                btnSize, btnSize, btnW - btnSize * 4, 0);
        alarmView.setVisibility(View.INVISIBLE);
        clarityButton2 = createTextView(getContext(), alarmView, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        clarityButton2.setGravity(Gravity.CENTER);
        clarityButton2.setBackgroundResource(R.drawable.clarity_white_with_shadow);
        alarmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All touch phases are ignored unless a current player exists, is not in one of
                // the three excluded play modes and has at least one filtered playback record. The
                // event is still consumed, so no other view handles it.
                LiveVideoView pv = playbackManager.getCurrentPlayer();
                if (pv != null && pv.getPlayMode() != 4609
                        && pv.getPlayMode() != 4616
                        && pv.getPlayMode() != 4617
                        && pv.getFilteredPlaybackInfos().size() != 0) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.clarity_themecolor);
                        break;
                    case MotionEvent.ACTION_UP:
                        BurialPointUtil.getInstance().sendClickEventPlaybackIPCVideoDefinition(getConfigurationState());
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.clarity_white_with_shadow);

                        // Same hide-timer restart as the alarm button: cancel any pending hide,
                        // then post a fresh one 5000 ms out, so the bar stays up for 5 s after the
                        // last tap.
                        if (bottomOverlay != null && bottomOverlay.getVisibility() == View.VISIBLE) {
                            cancelHideCallback();
                            bottomOverlay.setVisibility(View.VISIBLE);
                            handler.postDelayed(hideRunnable, 5000L);
                        }
                        hideFishEyeView();
                        toggleMenu();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.clarity_white_with_shadow);
                        break;
                    }
                    return true;
                }
                return true;
            }
        });

        // The event button and the fish-eye container both sit at slot 0, at the same position.
        eventView = createContainer(getContext(), bottomOverlay, btnSize, btnSize, 0, 0);
        eventView.setVisibility(View.INVISIBLE);
        hardwareIcon = createTextView(getContext(), eventView, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        hardwareIcon.setGravity(Gravity.CENTER);
        hardwareIcon.setBackgroundResource(R.drawable.hardware_white_with_shadow);
        eventView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each guard returns true instead of false. The touch is swallowed even when the
                // button is inert, so it never falls through to views behind the overlay.
                if (playbackManager == null) return true;
                if (playbackManager.getState() != 1) return true;
                LiveVideoView pv = playbackManager.getCurrentPlayer();
                if (pv == null || pv.getPlayMode() == 4609
                        || pv.getFilteredPlaybackInfos().size() == 0)
                    return true;
                int state = pv.getStreamState();
                if (state == 4096 || state == 4099) return true;

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
                    break;
                case MotionEvent.ACTION_UP:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.hardware_white_with_shadow);

                    // Same hide-timer restart as the other buttons, done before the record buttons
                    // are updated.
                    if (bottomOverlay != null && bottomOverlay.getVisibility() == View.VISIBLE) {
                        cancelHideCallback();
                        bottomOverlay.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideRunnable, 5000L);
                    }
                    updateRecordButtons();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.hardware_white_with_shadow);
                    break;
                }
                return true;
            }
        });

        fishEyeContainer = createContainer(getContext(), bottomOverlay, btnSize, btnSize, 0, 0);
        fishEyeContainer.setVisibility(View.INVISIBLE);
        fishEyeIcon = createTextView(getContext(), fishEyeContainer, "",
                buttonSize3, buttonSize3, btnIconSize, btnIconSize, 1);
        fishEyeIcon.setGravity(Gravity.CENTER);
        fishEyeIcon.setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
        fishEyeContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fish-eye button only reacts when the current player's client reports
                // fish-eye support for that player index. Otherwise the touch is consumed without
                // feedback.
                if (playbackManager == null) return true;
                if (playbackManager.getState() != 1) return true;
                LiveVideoView pv = playbackManager.getCurrentPlayer();
                if (pv == null || pv.getServerClient() == null
                        || !pv.getServerClient().supportsFishEye(pv.getPlayerIndex()))
                    return true;

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The pressed icon shows the state a tap will switch to: "on" while the panel
                    // is hidden or not yet created, "normal" while it is visible.
                    if (bottomPanel == null || bottomPanel.getVisibility() != View.VISIBLE) {
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.fish_eye_on_with_shadow);
                    } else {
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    BurialPointUtil.getInstance().sendClickEventPlaybackIPCFishEyeMode(getConfigurationState());
                    toggleFishEyeView();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((AbsoluteLayout) v).getChildAt(0)
                            .setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
                    break;
                }
                return true;
            }
        });
        // Every button starts invisible, and so does the whole strip. Showing the overlay alone
        // does not reveal a button until that button is made visible.
        bottomOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * The popup fills the screen width and the height between the status bar and the bottom bar.
     */
    private void initMenu() {
        int menuW = screenWidth;
        int menuH = screenHeight - statusBarHeight - bottomBarHeight2;

        channelItems = new ArrayList<DeviceInfo>();

        // Item order matters: sub stream is index 0 and starts checked, and mode is set to 0 to
        // match it.
        DeviceInfo subStream = new DeviceInfo();
        subStream.title = getResources().getString(R.string.Configure_NVMS_Record_Sub_Stream);
        subStream.checked = true;
        channelItems.add(subStream);

        DeviceInfo mainStream = new DeviceInfo();
        mainStream.title = getResources().getString(R.string.Configure_Local_Main_Code_Stream);
        mainStream.checked = false;
        channelItems.add(mainStream);

        mode = 0;

        channelHeader = new BaseLayout(getContext());
        channelHeader.setBackgroundColor(Color.WHITE);
        channelListView = createListView(getContext(), channelHeader, menuW, menuH,
                0, 0, 1);
        channelListView.setCacheColorHint(0);
        channelListView.setDivider(null);
        channelListView.setSelector(R.drawable.info_listview_shape);
        channelListView.setVerticalScrollBarEnabled(true);
        channelListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        channelAdapter = new PresetListAdapter(getContext(), channelItems, this,
                3, menuH, false);
        channelListView.setAdapter(channelAdapter);

        audioPopup = new PopupWindow(channelHeader);
        audioPopup.setWidth(menuW);
        audioPopup.setHeight(menuH);
        // A non-null background drawable is what lets PopupWindow close on outside touches.
        // Without it, setOutsideTouchable has no effect on many Android versions.
        audioPopup.setBackgroundDrawable(new BitmapDrawable());
        audioPopup.setOutsideTouchable(true);
        audioPopup.setFocusable(true);
    }

    /**
     * The gallery band is the display height minus the status, title, control and bottom bars,
     * aligned just above the bottom bars. Thumbnails use a 3:2 aspect: h = 200 gives thumbW = 300,
     * centred at (w - 300) / 2.
     */
    private void initGallery() {
        int offsetX = Dimens.iconMargin * AppConfig.displayWidth / 640;
        int w = AppConfig.displayWidth;
        int h = AppConfig.displayHeight - statusBarHeight - bottomBarHeight2
                - controlBarOffset - bottomBarHeight - titleBarHeight;
        int thumbW = h * 3 / 2;

        galleryContainer = createContainer(getContext(), rootLayout, w, h, offsetX,
                AppConfig.displayHeight - h - controlBarOffset - bottomBarHeight - bottomBarHeight2);

        channelGallery = new ReversedGallery(getContext());
        channelGallery.setCallbackDuringFling(false);
        // Negative spacing makes neighbouring thumbnails overlap. With screenWidth = 1280, -44.8
        // truncates toward zero to -44 px.
        int spacing = (int) (-screenWidth * 0.035);
        channelGallery.setSpacing(spacing);
        channelGallery.setLayoutParams(
                new AbsoluteLayout.LayoutParams(thumbW, h, (w - thumbW) / 2, 0));
        galleryContainer.addView(channelGallery);

        // The adapter shares the frames list rather than copying it, so changes to frames appear
        // after the adapter is notified.
        galleryAdapter = new ChannelAdapter(getContext(), frames, thumbW, h);
        channelGallery.setAdapter(galleryAdapter);
        galleryContainer.setVisibility(View.INVISIBLE);

        // The error label and the loading holder share the gallery's size and position. They are
        // meant to cover the centre thumbnail and start hidden.
        emptyLabel = createTextView(getContext(), galleryContainer, "",
                thumbW, h, (w - thumbW) / 2, 0, 1);
        emptyLabel.setBackgroundResource(R.drawable.playback_error);
        emptyLabel.setVisibility(View.INVISIBLE);

        galleryHolder = createContainer(getContext(), galleryContainer,
                thumbW, h, (w - thumbW) / 2, 0);
        galleryHolder.setBackgroundColor(Color.BLACK);
        // An alpha of 170 out of 255 dims the thumbnail under the spinner instead of hiding it.
        galleryHolder.getBackground().setAlpha(170);
        ProgressBar ring = new UIProgressBar(getContext());
        // The spinner is an h/3 square, centred horizontally and placed one third down, so it is
        // also centred vertically. With h = 300 it is 100 px at y = 100.
        ring.setLayoutParams(new AbsoluteLayout.LayoutParams(
                h / 3, h / 3, (thumbW - h / 3) / 2, h / 3));
        galleryHolder.addView(ring);
        galleryHolder.setVisibility(View.INVISIBLE);
    }

    /**
     * A showing popup is always dismissed first, whatever the player state, so the menu can be
     * closed even after playback has stopped.
     */
    private void toggleMenu() {
        if (audioPopup == null) return;
        if (audioPopup.isShowing()) {
            audioPopup.dismiss();
            return;
        }
        // The menu opens only in playback mode, with manager state 1, an allowed play mode, a
        // client in login state 10, a ready frame and an opened player for that index. Any failed
        // check silently does nothing.
        if (!playbackMode) return;
        if (playbackManager == null) return;
        if (playbackManager.getState() != 1) return;

        LiveVideoView pv = playbackManager.getCurrentPlayer();
        if (pv == null) return;
        if (pv.getPlayMode() == 4609
                || pv.getPlayMode() == 4616
                || pv.getPlayMode() == 4617)
            return;

        ServerClient client = pv.getServerClient();
        if (client == null) return;
        if (client.getLoginState() != 10) return;
        if (!pv.isFrameReady()) return;
        if (!client.isPlayerOpened(pv.getPlayerIndex())) return;

        // In drop-down mode the popup is anchored below the playback manager view. Otherwise it is
        // pinned to the right edge of the root layout.
        if (dropDownMode) {
            audioPopup.showAsDropDown(playbackManager);
        } else {
            audioPopup.showAtLocation(rootLayout, Gravity.RIGHT, 0, 0);
        }

        // Auto-hide is cancelled and the controls hidden only after the popup is actually shown,
        // so a refused open leaves the controls untouched.
        cancelAutoHide();
        hideControls();
    }

}
