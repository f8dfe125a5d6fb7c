package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import video.dvc.connect.R;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements PreviewPanel.PreviewListener, FrameListListener, PlayerStateListener,
        ChannelListPanel.DeviceChannelCallback, ClickCallback, ChannelEventListener, LifecycleCallback {
    private static String separator = " ";
    AlarmOutView host;
    private int bottomBarHeight2;
    private int backgroundColor;
    private int backgroundColor2;
    private int textColor;
    private BaseLayout closeAllLayout;
    private BottomPanelView bottomPanel;
    private ArrayList<PlaybackItem> playbackItems;
    private BaseLayout rootLayout;
    private BaseLayout overlayView;
    private PlaybackManager playbackManager;
    private BaseLayout toolbarView;
    private BaseLayout dateText;
    private BaseLayout calendarView;
    private BaseLayout navContainer;
    private BaseLayout alarmLayout;
    private ChannelListPanel channelList;
    private BaseLayout leftButtonArea;
    private DateContainerView dateContainer;
    private BaseLayout timeTextContainer;
    private BaseLayout alarmCircle;
    private BaseLayout frontView;
    private BaseLayout channelListContainer;
    private BaseLayout galleryContainer;
    private BaseLayout fishEyeButton;
    private TextView channelLabel;
    private TextView titleText;
    private TextView fullscreenView;
    private TextView backupTimeLabel;
    private boolean portrait;
    private boolean playbackMode;
    private int screenWidth;
    private int screenHeight;
    private int titleBarHeight;
    private int statusBarHeight;
    private int buttonSize;
    private int buttonSize2;
    private int buttonSpace;
    private int headerOffset;
    private int controlBarOffset;
    private int pointSize;
    private Handler handler;
    private Button audioButton;
    private Button captureButton;
    private Button audioButton2;
    private TextView hintText;
    private TextView statusText;
    private TextView topDivider;
    private TextView leftLabel;
    private TextView dateText2;
    private PlaybackTimeBar timeBar;
    private CalendarPopup calendarPopup;
    private BottomOverlayView bottomOverlay2;
    private FrameLayout bottomFrame;
    private TextView timeText;
    private TextView dividerMiddle;
    private TextView bottomDivider;
    private EventPopup eventPopup;
    private PlaybackOperationView operationView;
    private ModePopup modePopup;
    private ExtraPopupView extraPopup;
    private TextView floatingLabel;
    private LinearLayout audioContainer;
    private ConstraintLayout controlsLayout;
    private ConstraintLayout closeContainer;
    private ConstraintLayout fishContainer;
    private boolean audioEnabled;
    private int lastEventType;
    private Gallery channelGallery;
    private GalleryAdapter galleryAdapter;
    private ArrayList<Long> audioChannels;
    private BaseLayout galleryHolder;
    private TextView emptyLabel;
    private ListView channelListView;
    private ChannelAdapter channelAdapter;
    private PopupWindow audioPopup;
    private PopupWindow bottomPopup;
    private boolean audioEnabled2;
    private boolean audioEnabledFlag;

    // Turns audio off on the first player that has it on and restarts that player's stream.
    private void reopenAudioStreams() {
        PlaybackManager playbackManager = this.playbackManager;

        // There may be no manager yet, and then there are no players to walk through.
        if (playbackManager == null) {
            return;
        }

        int i = playbackManager.getPlayerCount();

        for (int i2 = 0; i2 < i; ++i2) {
            LiveVideoView player = this.playbackManager.getPlayer(i2);
            if (player != null && player.getAudioState()) {
                player.setAudioState(false);
                player.flushHardwareDecoder();
                // Device types 10 and 7 keep streaming with their audio off; any other type, or a
                // player with no server client, gets its playback request sent again.
                if (player.getServerClient() == null || (player.getServerClient().getDeviceType() != 10 && player.getServerClient().getDeviceType() != 7)) {
                    // The current timestamp is divided by 1,000,000 before the cast to int, so
                    // 5,000,000,000 becomes 5000. The second time value is 86399 plus the player's
                    // offset, which with an offset of 0 is the last second of a day.
                    this.sendPlaybackCommand(player.getServerClient(), player.getPlayerIndex(), false, (int) (player.getCurrentTimestamp() / 1000000L),
                            86399 + player.getTimeOffset(), true, player.getChannelId(), player.getPreCodeStream(), player.getEventType());
                    // Only the first matching player is restarted. The method returns here, so any
                    // later players with audio on are left unchanged.
                    return;
                }
            }
        }
    }

    @Override
    public void applyConfiguration(Configuration configuration) {
        // The new size is read from this view's own layout params, so they must already hold the
        // new orientation's size before this method is called.
        screenWidth = getLayoutParams().width;
        screenHeight = getLayoutParams().height;
        rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
        // An orientation of 2 means landscape. Every other value, including undefined, is handled
        // as portrait.
        this.portrait = configuration.orientation != 2;
        // The bottom popup is sized for the old orientation, so it is closed and the host's items
        // are cleared rather than resized.
        if (this.bottomPopup != null && this.bottomPopup.isShowing()) {
            if (this.host != null) {
                this.host.setShown(false);
                this.host.updateItems(new ArrayList<>());
            }

            this.bottomPopup.dismiss();
        }

        if (this.isOverlayShown()) {
            this.layoutOverlay(this.getContext(), this.screenWidth, this.screenHeight, 0, 0);
        }

        if (this.playbackManager != null) {
            this.playbackManager.refreshLayout();
        }

        this.hideAllPanels(false);
        if (!this.portrait) {
            this.backgroundColor = this.getResources().getColor(R.color.playback_background_land);
            // Landscape uses white for the secondary background and opaque black for the text, as
            // ARGB ints.
            this.backgroundColor2 = -1;
            this.textColor = -16777216;
            // In landscape the controls take the expanded layout whenever the alarm layout or the
            // bottom panel is visible, since 0 is View.VISIBLE.
            this.layoutViews(alarmLayout.getVisibility() == 0 || bottomPanel.getVisibility() == 0);
        } else {
            this.backgroundColor = this.getResources().getColor(R.color.playback_backgound);
            this.backgroundColor2 = this.getResources().getColor(R.color.playback_backgound1);
            this.textColor = this.getResources().getColor(R.color.common_text);
            // In portrait the controls stay on screen, so any pending auto-hide is cancelled
            // before they are shown.
            this.cancelAutoHide();
            this.showControls();
            this.layoutPortraitHeader();
        }

        if (this.playbackManager != null) {
            LiveVideoView player = this.playbackManager.getCurrentPlayer();
            if (player != null) {
                this.refreshDateList(player.getServerClient(), (long) player.getPlayerIndex());
            }
        }

        // Playback state is refreshed only in playback mode while the audio flag is off.
        if (!this.audioEnabled && this.playbackMode) {
            this.refreshPlaybackState();
        }

    }

    @Override
    public void onSlotChanged(ServerClient serverClient, DeviceInfo deviceInfo, int i) {
        super.onSlotChanged(serverClient, deviceInfo, i);
        if (this.channelList != null) {
            this.channelList.onLoginResult(serverClient, deviceInfo, i);
        }

        // A slot result of 0 puts the client's state back to -1, after the channel list has
        // already seen the result.
        if (i == 0) {
            serverClient.setState(-1);
        }
    }

    /**
     * Lays out the whole portrait screen from top to bottom: the title bar, the video area of
     * statusBarHeight, the toolbar, the alarm and channel list, and the bottom bar.
     * playbackManager, the current player, host and the popups must all be set before this runs. A
     * null current player fails at getPlayMode.
     */
    private void layoutPortraitHeader() {
        this.rootLayout.setBackgroundColor(this.backgroundColor);
        this.leftLabel.setVisibility(View.VISIBLE);
        this.dateText2.setVisibility(View.VISIBLE);
        this.overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, this.titleBarHeight, 0, 0));
        this.titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, this.titleBarHeight, 0, 0));
        this.titleText.setVisibility(View.VISIBLE);
        this.overlayView.setVisibility(View.VISIBLE);
        this.overlayView.setBackgroundColor(this.getResources().getColor(R.color.common_title_bg));
        this.fullscreenView.setVisibility(View.GONE);
        // The margin is scaled from a 640-pixel-wide design to the real screen width.
        int margin = LayoutMetrics.titleButtonMargin * ScreenSize.width / 640;
        this.setViewLayout(this.backupTimeLabel, this.buttonSize2, this.buttonSize2, this.screenWidth - this.buttonSize2 - margin,
                (this.titleBarHeight - this.buttonSize2) / 2);
        if (this.closeAllLayout != null) {
            this.closeAllLayout.setVisibility(View.INVISIBLE);
        }

        if (this.alarmCircle != null) {
            this.alarmCircle.setVisibility(View.INVISIBLE);
        }

        this.playbackManager.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, this.statusBarHeight, 0, 0));
        this.playbackManager.setFullScreen(false);
        LiveVideoView player = this.playbackManager.getCurrentPlayer();
        // Playback mode spaces the toolbar for 5 slots and live mode for 4. i is never 1, so the
        // division by i - 1 below is safe.
        int i = playbackMode ? 5 : 4;
        int width = screenWidth;
        int titleBarHeight = this.titleBarHeight;
        int buttonSize = this.buttonSize;
        // pN is half of the free space each slot gets. For example, with width 720, 5 slots and
        // buttonSize 80, pN = 320 / 10 = 32 and pSpace = (720 - 400 - 64) / 4 = 64.
        int pN = (width - i * buttonSize) / (2 * i);
        int pSpace = (width - i * buttonSize - 2 * pN) / (i - 1);
        int top = (titleBarHeight - buttonSize) / 2;
        this.audioContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, titleBarHeight, 0, 0));
        this.toolbarView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, titleBarHeight, 0, this.statusBarHeight));
        this.toolbarView.setBackgroundColor(this.getResources().getColor(R.color.playback_middle_bg));
        if (playbackMode) {
            this.closeContainer.setVisibility(View.VISIBLE);
            this.fishContainer.setVisibility(View.GONE);
            this.controlsLayout.setVisibility(View.GONE);
        }

        this.audioButton.setLayoutParams(
                new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, 2 * pN + 0 * (pN + pSpace), top));
        this.audioButton.setVisibility(View.INVISIBLE);
        this.floatingLabel.setLayoutParams(
                new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, 2 * pN + 1 * (pN + pSpace), top));
        this.floatingLabel.setVisibility(View.INVISIBLE);
        this.updateForPlayer(player);
        this.lastEventType = player.getPlayMode();
        // The alarm layout fills the height left after the status bar, the title bar and the
        // bottom bar.
        int cHeight = this.screenHeight - this.statusBarHeight - this.bottomBarHeight2 - this.titleBarHeight;
        this.alarmLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(width, cHeight, 0, this.statusBarHeight + this.titleBarHeight));
        this.alarmLayout.setBackgroundColor(Color.WHITE);
        alarmLayout.bringToFront();
        this.channelLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, 1, 0, 0));
        this.channelLabel.setVisibility(View.VISIBLE);
        if (this.channelList != null) {
            // The list starts at y 1, below the 1-pixel channelLabel line, so it is one pixel
            // shorter.
            this.channelList.setLayoutParams(new AbsoluteLayout.LayoutParams(width, cHeight - 1, 0, 1));
            this.channelList.applyLayoutMode(false, true);
        }

        this.frontView.setVisibility(View.INVISIBLE);
        // The date area is two fifths of the screen width, and a quarter of the space between the
        // video height and the title bar height.
        int galleryY = (width * 2) / 5;
        int galleryHeight = (this.statusBarHeight - this.titleBarHeight) / 4;
        int margin2 = 5 * ScreenSize.width / 640;

        this.leftButtonArea
                .setLayoutParams(
                        new AbsoluteLayout.LayoutParams(galleryY, galleryHeight, screenWidth - galleryY - margin2, this.titleBarHeight
                                + (this.statusBarHeight - this.titleBarHeight - galleryHeight) / 2));
        this.dateContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryY, galleryHeight, 0, 0));
        if (playbackMode) {
            this.calendarView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, this.bottomBarHeight2, 0, this.screenHeight - this.bottomBarHeight2));
            this.calendarView.setVisibility(View.VISIBLE);
            this.calendarView.setBackgroundColor(this.getResources().getColor(R.color.common_title_bg));
            operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, bottomBarHeight2, 0, 0));
            operationView.setPortraitMode(true);
            // The operation view's device state is reset only while the alarm layout is hidden.
            if (alarmLayout.getVisibility() == View.INVISIBLE) {
                operationView.setDeviceState(0);
            }
        } else {
            // In live mode there are two bottom buttons. Each is centred in half the width, so
            // margin3 is a quarter of the leftover space.
            int margin3 = (screenWidth - 2 * buttonSize) / 4;
            int top2 = (this.bottomBarHeight2 - buttonSize) / 2;
            this.navContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(this.screenWidth, this.bottomBarHeight2, 0, this.screenHeight - this.bottomBarHeight2));
            this.navContainer.setVisibility(View.VISIBLE);
            this.navContainer.setBackgroundColor(this.getResources().getColor(R.color.common_title_bg));
            this.captureButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, margin3, top2));
            this.captureButton.setVisibility(View.VISIBLE);
            this.audioButton2.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, margin3 * 3 + buttonSize, top2));
            // Without the flag, the audio icon needs at least one audio channel as well as audio
            // being on. With the flag, it only checks whether audio is on.
            if (!this.audioEnabledFlag) {
                this.audioButton2.setBackgroundResource((audioChannels.size() > 0 && audioEnabled2) ? R.drawable.audiowhite : R.drawable.audio_disable);
            } else {
                this.audioButton2.setBackgroundResource(audioEnabled2 ? R.drawable.audio_themecolor : R.drawable.audio_disable);
            }
        }

        // The content area runs from below the video to above the bottom bar. Its top part of
        // height `height` is left for the alarm and date views, above the time text and the time
        // bar.
        int contentHeight = this.screenHeight - this.statusBarHeight - this.bottomBarHeight2;
        int height = contentHeight - controlBarOffset - titleBarHeight;

        int pWidth = playbackMode ? (int) (width * .26) : 0;
        if (playbackMode) {
            int pointSpace = (pWidth - pointSize) / 4;
        }

        // The progress bar height is scaled from an 1136-pixel-tall design to the real screen
        // height.
        int progress = LayoutMetrics.progressBarHeight * ScreenSize.height / 1136;
        // The time bar's progress is saved first and put back after its colors and size change, so
        // a relayout does not lose the position.
        float progress1 = timeBar.getProgress();
        this.dateText.setLayoutParams(new AbsoluteLayout.LayoutParams(width, contentHeight, 0, this.statusBarHeight));

        if (alarmLayout.getVisibility() == View.VISIBLE) {
            this.dateText.setVisibility(View.INVISIBLE);
        }

        this.topDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(width, 1, 0, 0));
        this.dividerMiddle.setLayoutParams(new AbsoluteLayout.LayoutParams(width, 1, 0, height - 1));
        this.timeTextContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, this.titleBarHeight, 0, height));
        this.timeTextContainer.setBackgroundColor(this.backgroundColor2);
        this.timeText.setLayoutParams(new AbsoluteLayout.LayoutParams(width, this.titleBarHeight, 0, 0));
        this.timeText.setGravity(Gravity.CENTER);
        // The separator is a single space here, so this replace leaves the text as it is.
        String timeString = this.timeText.getText().toString().replace(separator, " ");
        this.timeText.setText(timeString);
        this.bottomDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(width, 1, 0, contentHeight - this.controlBarOffset - 1));
        this.timeBar.setLayoutParams(
                new AbsoluteLayout.LayoutParams(width, this.controlBarOffset, 0, contentHeight - this.controlBarOffset));
        this.timeBar.setColors(this.backgroundColor2, this.backgroundColor, this.textColor);
        this.timeBar.setProgress(progress1);
        this.timeBar.invalidate();
        this.timeTextContainer.setBackgroundColor(this.backgroundColor2);
        this.timeText.setTextColor(this.textColor);
        setViewLayout(channelListView, screenWidth, this.screenHeight - this.statusBarHeight - buttonSpace, -1, -1);
        this.channelListContainer.setBackgroundColor(-1);
        // A cache color hint of 0 stops the list drawing a dark background while it scrolls over
        // the white list.
        channelListView.setCacheColorHint(0);
        this.channelListView.setBackgroundColor(-1);
        channelAdapter.updateLayout(false, this.screenHeight - this.statusBarHeight - buttonSpace);
        channelAdapter.notifyDataSetChanged();
        this.audioPopup.setWidth(screenWidth);
        this.audioPopup.setHeight(this.screenHeight - this.statusBarHeight - buttonSpace);
        // The audio popup is resized and then closed, so it must be opened again by the user after
        // a rotation.
        this.audioPopup.dismiss();
        int pHeight = galleryContainer.getLayoutParams().height;
        // Gallery items keep a 3:2 aspect ratio at the container's current height. For example, a
        // height of 120 gives items 180 wide.
        int pWidth2 = 3 * pHeight / 2;
        this.galleryContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, pHeight, 0,
                ScreenSize.height - pHeight - controlBarOffset - headerOffset - bottomBarHeight2));
        this.channelGallery.setLayoutParams(new AbsoluteLayout.LayoutParams(pWidth2, pHeight, (width - pWidth2) / 2, 0));
        this.galleryAdapter.setItemSize(pWidth2, pHeight);
        this.emptyLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(pWidth2, pHeight, (width - pWidth2) / 2, 0));
        this.galleryHolder.setLayoutParams(new AbsoluteLayout.LayoutParams(pWidth2, pHeight, (width - pWidth2) / 2, 0));
        View gallery = this.galleryHolder.getChildAt(0);
        if (gallery != null) {
            // The first child is a third of the item's height and is drawn in the middle of the
            // item's height.
            gallery.setLayoutParams(new AbsoluteLayout.LayoutParams(pHeight / 3, pHeight / 3, pHeight * 7 / 12, pHeight / 3));
        }

        int height2 = this.screenHeight - this.statusBarHeight - this.bottomBarHeight2;
        // Alpha 255 makes the host's background fully opaque again.
        this.host.getBackground().setAlpha(255);
        this.host.setData(width, height2, null);
        this.bottomPopup.setWidth(screenWidth);
        this.bottomPopup.setHeight(height2);
        this.bottomPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, height2, 0, this.statusBarHeight));
        this.bottomPanel.updateLayout();
        bottomPanel.bringToFront();
        this.fishEyeButton.setVisibility(View.INVISIBLE);
        this.modePopup.updateLayout(true, width, height2);

        this.calendarPopup.setSize(width, (int) this.getResources().getDimension(R.dimen.screen_size_920px));
        this.eventPopup.setSize(width, this.getResources().getDimensionPixelSize(R.dimen.screen_size_766px));
        // The frame starts one pixel above headerOffset so it overlaps the divider line there.
        this.bottomFrame.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - headerOffset, 0, headerOffset - 1));
        this.hideCapturePanel();
        if (playbackMode) {
            this.bottomOverlay2.show();
        }
    }

    /**
     * Holds the fields of one decoded frame. Every field starts at zero or null until it is filled
     * in.
     */
    public static class FrameData {
        public int width = 0;
        public int height = 0;
        public long timestamp = 0L;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int frameType = 0;
        public int height2 = 0;
    }

    public class RefreshTask implements Runnable {

        @Override
        public void run() {
            // Message 5377 has to match the case the handler checks for, so both must change
            // together.
            handler.sendEmptyMessage(5377);
        }
    }
}
