package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.backup.BackupBroadcast;
import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseView implements ChannelPanel.ChannelPanelListener, FrameListListener, PlayerStateListener, DeviceChannelLayout.PlayerCallback, ClickCallback, ChannelEventListener, LifecycleCallback
{
	private BackupBroadcast backupBroadcast;
	AlarmOutView host;
	private PlaybackEvents.PlaybackListener brightAudioCallback;
	private ControlPanel2 captureController;
	private boolean initialized = false;
	private final int maxChannels;
	private final Object frameLock;
	private boolean paused;
	private ReentrantLock decodeLock;
	private ArrayList<preListInfo> pendingItems;
	private ReentrantLock listLock;
	private ArrayList<preListInfo> activeChannels;
	private RecorderInterface recorder;
	private BaseView rootLayout;
	private BaseView calendarView;
	private PlaybackManager playbackManager;
	private BaseView frontView;
	private DeviceChannelLayout channelList;
	private TimeSelector leftButtonArea;
	private BaseView overlayView;
	private BaseView bottomOverlay;
	private BaseView eventView;
	private boolean remoteMode;
	private boolean playbackMode;
	private int screenWidth;
	private int screenHeight;
	private int titleBarHeight;
	private int statusBarHeight;
	private int bottomBarHeight;
	private Handler handler;
	private TimerTask timeoutTask;
	private TimerTask refreshTask;
	private Button captureButton;
	private Button audioButton2;
	private TextView dateText;
	private TextView leftLabel;
	private TextView timeText;
	private PlaybackTimeBar timeBar;
	private DatePicker calendarPopup;
	private WeekCalendarView bottomOverlay2;
	private EventTimeline backupPanel;
	private TextView dividerMiddle;
	private TextView floatingLabel;
	private TextView cornerLabel2;
	private boolean audioEnabled;
	private PlaybackOperationView operationView;
	private BackupTimePopup controlsHelper;
	private BackupFilesView backupMenu;
	private TextView hardwareIcon;
	private TextView remoteHardwareIcon;
	private boolean dateChanging;
	private int mode;
	private long startTime;
	private ScreenHelper snapshotHelper;
	private ScreenHelper shakeHelper;
	private ThumbnailAdapter galleryAdapter;
	private ClarityListAdapter clarityAdapter;
	private ArrayList<ClarityItem> clarityItems;
	private PopupWindow clarityPopup;
	private int clarityIndex;
	private PopupWindow bottomPopup;
	private BaseView instantView;
	private BaseView remoteView;
	private BaseView localView;

	public class RefreshTask implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(5377);
		}
	}

	public static class FrameData{
        public int width = 0;
        public int height = 0;
        public long timestamp = 0L;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int frameType = 0;
        public int height2 = 0;
	}

	class preListInfo {
        public String name = "";
        public int index = -1;
	}

	@Override
	public void onHide() {
		// Every player is suspended and paused before popups are dismissed and the manager is
		// released. Open backup views are closed through handleBack so that its usual back
		// handling runs.
		super.onHide();
		if(playbackManager != null)
			playbackManager.suspend();
		pausePlayback();

		if(clarityPopup != null && clarityPopup.isShowing())
			clarityPopup.dismiss();
		if(playbackManager != null)
			playbackManager.release();
		if(controlsHelper != null && controlsHelper.isShowing())
			controlsHelper.dismiss();
		if(backupMenu != null && backupMenu.isShowing())
			handleBack();
		if(backupPanel!=null&&backupPanel.isShowing()){
			handleBack();
		}
		// The alarm-out host is cleared, with an empty item list, before its popup is dismissed.
		if(bottomPopup !=null && bottomPopup.isShowing()){
			if(host != null){
				host.setShown(false);
				host.updateItems(new ArrayList<AlarmOutItem>());
			}
			bottomPopup.dismiss();
		}
	}

    @Override
    public void onRecordFileSelected(String startTime, String recordType) {
    	// A null or empty start time is ignored before any playback state is changed.
    	if(startTime == null || startTime.equals("")){
    		return;
    	}
    	if(operationView != null)
    		operationView.setAudioState(0);
    	if(captureController != null)
			captureController.setMode(2, false);
    	// Audio is turned off and playback is paused and cleared before the file manager opens. In
    	// playback mode the file manager is started from hostView; otherwise it is started from
    	// the current activity.
    	initialized = true;
    	playbackManager.applyAudio(false);
    	pausePlayback();
    	playbackManager.restoreState();
    	playbackManager.clearSession();
		if(playbackMode)
			FileManagerActivity.start(hostView, 2);
		else
			FileManagerActivity.start(ActivityHolder.getInstance().getActivity(), 2);
    }

    @Override
    public void onListEmpty() {
    	// This resumes what onRecordFileSelected paused once the record list comes back empty.
    	playbackManager.resumeAll();
    	resumePlayback();
		hostView.finishPending = true;
	}

	@Override
	public void onViewStateChanged(int oldState, boolean landscape) {
    	super.onViewStateChanged(oldState, landscape);
    	if(hostView != null){
    		if(instantView == null || instantView.getVisibility() != View.VISIBLE)
    			hostView.hideControls();
    		else
    			hostView.showControls();
    	}

		resumePlayback();

		// The hardware decoder is restarted only when exactly one player is shown. In stream state
		// 0x1001 the current decoder is released first and then restarted. In state 0x1002 it is
		// restarted directly.
		if(playbackManager != null && playbackManager.getPlayerCount() == 1){
    		ChannelPlayer player = playbackManager.getCurrentPlayer();
    		if(player != null){
    			if(player.getStreamState() == 0x1002)
    				player.startHardware();
    			else if(player.getStreamState() == 0x1001){
    				player.releaseDecoderNow();
    				player.startHardware();
    			}
    		}
    	}
	}

	@Override
	public void bringOverlaysToFront() {
		if(overlayView != null)
			overlayView.bringToFront();
		if(bottomOverlay != null)
			bottomOverlay.bringToFront();
	}

	@Override
	public void onActivated() {
		cancelAutoHide();
		if(!remoteMode){
			layoutViews(false);
		}
		if(calendarPopup != null && calendarPopup.isShowing())
			dismissCalendar();
	}

    private void refreshDateList(ServerClient sc, long currentTime) {
    	if(calendarPopup != null){
    		// The calendars are cleared first, so a null client, or a null list from the server,
    		// leaves them empty rather than showing dates from the previous server.
    		String[] dateArray = new String[0];
    		calendarPopup.addEvents(dateArray);
    		bottomOverlay2.addEvents(dateArray);
    	}
    	if(sc == null)
    		return ;
    	// The current time is cast to int before it is passed, so it must fit in 32 bits.
    	ArrayList<RecordDate> list = sc.getRecordDays((int)currentTime);
		if(list == null)
			return;
		int size = list.size();
		// A null entry in the list leaves a null slot in the array, because the loop skips it
		// without compacting. Dates are built without zero padding, for example 2024-3-5.
		String[] dateArray = new String[size];
		for(int i=0;i < size;i++){
			RecordDate info = list.get(i);
			if(info == null)
				continue;
			dateArray[i] = info.year + "-" + info.month  + "-" + info.day;
		}
		if(calendarPopup != null){
			calendarPopup.addEvents(dateArray);
			Log.d("DefaultWeekView", "DefaultWeekView dateArray111  "+dateArray.toString());
			bottomOverlay2.addEvents(dateArray);
			Log.d("DefaultWeekView", "DefaultWeekView dateArray222  "+dateArray.toString());
		}
		if(backupPanel != null)
			backupPanel.setEvents(dateArray);
    }

	/**
	 * Returns true only when the guide overlays were created. It returns false when instant
	 * playback is disabled, when running on a tablet, or when the Instant_Playback preference
	 * already reads true.
	 */
	private boolean showInstantPlaybackGuide() {
		if (AppConfig.instantPlaybackDisabled) {
			return false;
		}
		if (AppConfig.isTabletDevice()) {
			return false;
		}
		// The preferences file name is the app name plus AppConfig.prefsSuffix. The mark methods
		// below write to the same file.
		if (getContext().getSharedPreferences(getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0)
				.getString("Instant_Playback", "").equals("true")) {
			return false;
		}
		if(hostView != null)
			hostView.showControls();
		// The layout values are scaled from 1136-wide and 640-high reference designs. For example,
		// with a widthScale of 1136 the value of leftY equals GuideDimens.textHeight.
		int leftX = screenWidth / 2;
		int leftY = GuideDimens.textHeight * AppConfig.widthScale / 1136;
		int bgWidth = (screenWidth * 2) / 5;
		int bgHeight = GuideDimens.boxHeight * AppConfig.widthScale / 1136;
		int iconSize = GuideDimens.marginUnit * AppConfig.heightScale / 640;

		instantView = createOverlayView(getContext(),rootLayout,screenWidth, screenHeight,0,0);
		instantView.setBackgroundResource(video.dvc.connect.R.drawable.instant_listener_playback);
		// This empty click handler consumes taps so they do not reach the views under the overlay.
		instantView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		remoteView = createOverlayView(getContext(),rootLayout,screenWidth, screenHeight,0,0);
		remoteView.setBackgroundResource(video.dvc.connect.R.drawable.instant_listener_playback1);
		remoteView.setVisibility(View.INVISIBLE);
		remoteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		//步骤一
		TextView tipOne = createLabel(
				getContext(),
				instantView,
				"",
				(int)(screenWidth * 0.75),
				leftY,
				iconSize * 4,
				screenHeight - (int)(titleBarHeight * 4.6),
				1);
		tipOne.setTextSize(AppConfig.textSizeSmall);
		tipOne.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_Select_Date));
		tipOne.setGravity(Gravity.CENTER);
		//步骤二
		TextView tipTwo = createLabel(
				getContext(),
				instantView,
				"",
				(int)(screenWidth * 0.42),
				(int)(leftY * 1.5),
				iconSize,
				screenHeight - (int)(titleBarHeight * 1.8),
				1);

		tipTwo.setTextSize(AppConfig.textSizeSmall);
		tipTwo.setText(getResources().getString(video.dvc.connect.R.string.Remote_Playback_Select_Record_Type_Btn));
		tipTwo.setGravity(Gravity.END | Gravity.BOTTOM);

		Button okBtn = createButton(
				getContext(),
				instantView,
				getResources().getString(video.dvc.connect.R.string.Instant_Konw),
				bgWidth,
				leftY,
				(screenWidth - bgWidth) / 2,
				screenHeight / 4,
				1);
		okBtn.setGravity(Gravity.CENTER);
		okBtn.setTextColor(Color.WHITE);
		okBtn.setTextSize(AppConfig.textSizeLarge);
		okBtn.setBackgroundResource(video.dvc.connect.R.drawable.background_whitecolorbox_click);
		// The first step hides the instant overlay and shows the second, remote overlay. Playback
		// starts only after the second step is confirmed.
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(instantView != null)
					instantView.setVisibility(View.INVISIBLE);
				if(remoteView != null)
					remoteView.setVisibility(View.VISIBLE);
			}
		});
		// The three hint labels below split the width, after iconSize is removed, into thirds,
		// with offsets of 0, 1 and 2 times that width.
		int timebarWidth = (screenWidth - iconSize) / 3;
		TextView tipFour = createLabel(
				getContext(),
				remoteView,
				"",
				timebarWidth,
				leftY * 3,
				iconSize / 2,
				screenHeight - (int)(titleBarHeight * 8.7),
				1);
		tipFour.setTextSize(AppConfig.textSizeSmall);
		tipFour.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_Has_Record_Day));
		tipFour.setGravity(Gravity.BOTTOM);
		TextView tipFive = createLabel(
				getContext(),
				remoteView,
				"",
				timebarWidth,
				leftY * 3,
				iconSize / 2 + timebarWidth,
				screenHeight - (int)(titleBarHeight * 8.2),
				1);
		tipFive.setTextSize(AppConfig.textSizeSmall);
		tipFive.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_None_Record_Day));
		tipFive.setGravity(Gravity.BOTTOM);

		TextView tipSix = createLabel(
				getContext(),
				remoteView,
				"",
				timebarWidth,
				leftY * 3,
				iconSize / 2 + timebarWidth * 2,
				screenHeight - (int)(titleBarHeight * 7.6),
				1);
		tipSix.setTextSize(AppConfig.textSizeSmall);
		tipSix.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_Current_Day));
		tipSix.setGravity(Gravity.BOTTOM);

		TextView tipSeven = createLabel(
				getContext(),
				remoteView,
				"",
				timebarWidth,
				leftY * 2,
				(int)(iconSize * 10.5),
				screenHeight - (int)(titleBarHeight * 1.9),
				1);
		tipSeven.setTextSize(AppConfig.textSizeSmall);
		tipSeven.setText(getResources().getString(video.dvc.connect.R.string.Help_Remote_Playback_Select_Day));
		tipSeven.setGravity(Gravity.TOP);

		Button okBtn6 = createButton(
				getContext(),
				remoteView,
				getResources().getString(video.dvc.connect.R.string.Instant_Konw),
				bgWidth,
				leftY,
				(screenWidth - bgWidth) / 2,
				screenHeight / 4,
				1);
		okBtn6.setGravity(Gravity.CENTER);
		okBtn6.setTextColor(Color.WHITE);
		okBtn6.setTextSize(AppConfig.textSizeLarge);
		okBtn6.setBackgroundResource(video.dvc.connect.R.drawable.background_whitecolorbox_click);
		// Playback starts only after the seen flag has been written, so the guide is not shown
		// again.
		okBtn6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(instantView != null)
					instantView.setVisibility(View.INVISIBLE);
				if(remoteView != null)
					remoteView.setVisibility(View.INVISIBLE);
				markInstantPlaybackTipSeen();
				startPlayback(startTime);
			}
		});
		return true;
	}

	/**
	 * This is the same scheme as the instant guide, but it uses the Instant_Playback_local key and
	 * has no tablet check.
	 */
	private boolean showLocalPlaybackGuide() {

		if (AppConfig.instantPlaybackDisabled) {
			return false;
		}
		if (getContext().getSharedPreferences(getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0)
				.getString("Instant_Playback_local", "").equals("true")) {
			return false;
		}
		if(hostView != null)
			hostView.showControls();
		int leftY = GuideDimens.textHeight * AppConfig.widthScale / 1136;
		int bgWidth = (screenWidth * 2) / 5;
		int bgHeight = GuideDimens.boxHeight * AppConfig.widthScale / 1136;
		int iconSize = GuideDimens.marginUnit * AppConfig.heightScale / 640;
		localView = createOverlayView(getContext(),rootLayout,screenWidth, screenHeight,0,0);
		localView.setBackgroundResource(video.dvc.connect.R.drawable.instant_listener_playback_local);
		localView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		//步骤一
		TextView tipOne = createLabel(
				getContext(),
				localView,
				"",
				(int)(screenWidth * 0.5),
				leftY * 2,
				(int)(iconSize * 8.5),
				(int)(titleBarHeight * 4.3),
				1);
		tipOne.setTextSize(AppConfig.textSizeSmall);
		tipOne.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tipOne.setText(getResources().getString(video.dvc.connect.R.string.Help_File_Manager_Thumbnails));
		//步骤二
		TextView tipTwo = createLabel(
				getContext(),
				localView,
				"",
				screenWidth,
				leftY * 2,
				0,
				screenHeight - (int)(titleBarHeight * 4.2),
				1);
		tipTwo.setTextSize(AppConfig.textSizeSmall);
		tipTwo.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tipTwo.setText(getResources().getString(video.dvc.connect.R.string.Playback_Select_Time));

		Button okBtn = createButton(
				getContext(),
				localView,
				getResources().getString(video.dvc.connect.R.string.Instant_Konw),
				bgWidth,
				titleBarHeight,
				(screenWidth - bgWidth) / 2,
				screenHeight / 3,
				1);
		okBtn.setGravity(Gravity.CENTER);
		okBtn.setTextColor(Color.WHITE);
		okBtn.setTextSize(AppConfig.textSizeLarge);
		okBtn.setBackgroundResource(video.dvc.connect.R.drawable.background_whitecolorbox_click);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(localView != null)
					localView.setVisibility(View.INVISIBLE);
				markLocalPlaybackTipSeen();
				layoutPortraitHeader();
				startPlayback(startTime);
			}
		});
		return true;
	}

	private void markLocalPlaybackTipSeen() {
		SharedPreferences.Editor editor = getContext()
				.getSharedPreferences(getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0).edit();
		editor.putString("Instant_Playback_local", "true");
		// commit writes synchronously, so the flag is stored before playback starts.
		editor.commit();
		if(hostView != null)
			hostView.hideControls();
	}

	private void markInstantPlaybackTipSeen() {
		SharedPreferences.Editor editor = getContext()
				.getSharedPreferences(getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0).edit();
		editor.putString("Instant_Playback", "true");
		editor.commit();
		if(hostView != null)
			hostView.hideControls();
	}

	@Override
	public void onToolbarStateChanged(boolean z, boolean z1, int state, boolean z2) {
		// Toolbar changes are not passed on while the backup panel is showing.
		if(backupPanel != null && backupPanel.isShowing())
			return;
		if(hostView != null)
			hostView.onToolbarStateChanged(z, z1, state, z2);
		if(brightAudioCallback != null)
			brightAudioCallback.onToolbarStateChanged(z, z1, state, z2);
	}

	@Override
	public void onSelectPlayer(ChannelPlayer player) {
		// Controls are not refreshed while the date is changing.
		if(!dateChanging)
			refreshControls();
	}

	@Override
	public void onShowChannels(boolean show) {
		// Shown channels send message 4879, and hidden channels send 4880.
		handler.sendEmptyMessage(show ? 4879 : 4880);
	}

	private void updateHardwareButtons() {
		if(playbackManager == null)
			return;
		// Hardware icons are updated only in single-player view. Players in play mode 4609, and
		// players with an empty record list, leave the icons unchanged.
		if(playbackManager.getPlayerCount() != 1)
			return;
		playbackManager.suspend();
		ChannelPlayer player = playbackManager.getCurrentPlayer();
		if(player == null)
			return;
		if(player.getPlayMode() == 4609)
			return;
		if(player.getRecordList().size() == 0)
			return;
		int streamState = player.getStreamState();
		// States 4096 and 4099 show the failed hardware icon. Any other state shows gray or white
		// when hardware decoding is off for the current mode (remote playback or local), and the
		// theme color when it is on.
		if(streamState != 4096 && streamState != 4099){
			if(playbackMode ? !playbackManager.isHardwareDecodeEnabled() : !playbackManager.isLocalHardwareDecodeEnabled()){
				if(hardwareIcon != null)
					hardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_gray_with_shadow);
				if(remoteHardwareIcon != null)
					remoteHardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_white_with_shadow);
			}else {
				if(hardwareIcon != null)
					hardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_themecolor_with_shadow);
				if(remoteHardwareIcon != null)
					remoteHardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_themecolor_with_shadow);
			}
			return;
		}
		if(remoteHardwareIcon != null)
			remoteHardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
		if(hardwareIcon != null)
			hardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
	}

	private void refreshClaritySelection() {
		if(clarityItems == null)
			return;
		int size = clarityItems.size();
		for(int i = 0; i < size; i++){
			ClarityItem item = clarityItems.get(i);
			item.selected = false;
			if(i == clarityIndex)
				item.selected = true;
			clarityItems.set(i, item);
		}
		if(clarityAdapter != null)
			clarityAdapter.notifyDataSetChanged();
	}

	private void switchClarity(int index) {
		if(playbackManager == null)
			return;
		playbackManager.suspend();
		ChannelPlayer player = playbackManager.getCurrentPlayer();
		if(player == null)
			return;
		// The new index is stored before the server client and player index are checked. If either
		// check returns early, the selection list still shows the new entry even though no command
		// was sent.
		this.clarityIndex = index;
		boolean codeStream;
		// The alternate code stream is chosen only for clarity entry 1 and only when
		// AppConfig.codeStreamMode is 1. Every other index or mode requests the default stream.
		if(index == 1 && AppConfig.codeStreamMode == 1)
			codeStream = true;
		else
			codeStream = false;
		if(player.getServerClient() == null)
			return;
		int playerIndex = player.getPlayerIndex();
		if(playerIndex == -1)
			return;
		LogFacade.info("operation---> Clarity-bCodeStream:" + codeStream);
		// the requested range covers the whole day of the player's timestamp
		sendPlaybackCommand(player.getServerClient(), playerIndex, player.getAudioState(), (int)(player.getDayTimestamp() / 1000000L),
				(int)(player.getDayTimestamp() / 1000000L) + 86399, false, player.getPlaybackTypes(), player.getPreCodeStream(), player.getEventType());
		sendPlaybackCommand(player.getServerClient(), playerIndex, player.getAudioState(), (int)(player.getDayTimestamp() / 1000000L),
				(int)(player.getDayTimestamp() / 1000000L) + 86399, true, player.getPlaybackTypes(), codeStream, player.getEventType());
		player.resetPlayState();
		player.setPlayMode(4608);
		// The new flag is saved after both commands are sent, so the first command above still
		// reads the stream that was in use before the switch.
		player.setPreCodeStream(codeStream);
		refreshClaritySelection();
		updateForPlayer(player);
		updatePlaybackState();
	}

	@Override
	public void onItemClick(int position, String text) {
		if(position < 0)
			return;
		// A position past the end of the clarity list is ignored, and so is reselecting the entry
		// that is already active.
		if(position > clarityItems.size() - 1)
			return;
		if(clarityIndex == position)
			return;
		switchClarity(position);
	}

	@Override
	public void showPlaybackHint() {
		if(snapshotHelper == null)
			snapshotHelper = new ScreenHelper();
		snapshotHelper.attach(hostView);
	}

	@Override
	public void onDismissRequested() {
		handleBack();
	}

	@Override
	public void onHardwareStateChanged() {
		if(playbackManager == null)
			return;
		int count = playbackManager.getPlayerCount();
		ChannelPlayer player = playbackManager.getCurrentPlayer();
		if(player == null)
			return;
		int streamState = player.getStreamState();
		int themeIcon = video.dvc.connect.R.drawable.hardware_themecolor_with_shadow;
		if(remoteMode){
			// In remote mode, showing more than one player hides the event view, and no icon is
			// changed.
			if(count != 1){
				if(eventView != null)
					eventView.setVisibility(View.INVISIBLE);
				return;
			}
			if(streamState == 4096){
				if(eventView != null)
					eventView.setVisibility(View.INVISIBLE);
			}else if(streamState == 4099){
				if(remoteHardwareIcon != null)
					remoteHardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
			}else {
				if(remoteHardwareIcon != null)
					remoteHardwareIcon.setBackgroundResource(!player.isHardwarePlaying() ? video.dvc.connect.R.drawable.hardware_white_with_shadow : themeIcon);
			}
			return;
		}
		// Local mode uses the gray icon for software decoding, while remote mode above uses the
		// white icon for the same case.
		if(streamState != 4096 && streamState != 4099){
			if(hardwareIcon != null)
				hardwareIcon.setBackgroundResource(!player.isHardwarePlaying() ? video.dvc.connect.R.drawable.hardware_gray_with_shadow : themeIcon);
		}else {
			if(hardwareIcon != null)
				hardwareIcon.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
		}
	}

	@Override
	public void onSnapshotRequested(String remotePath) {
		handler.sendEmptyMessage(5124);
	}

	@Override
	public void onDialogConfirmed(int what) {
		// Dialog code 5376 is the shake prompt: it stops every channel and resets each player's
		// progress, time, segments and play mode before restarting. Code 5633 forces a refresh of
		// the current player. Code 5635 stops all backup tasks and closes the view.
		if(what == 5376){
			stopAllChannels();
			if(playbackManager == null)
				return;
			int count = playbackManager.getPlayerCount();
			for(int i = 0; i < count; i++){
				ChannelPlayer player = playbackManager.getPlayer(i);
				if(player != null){
					player.setProgress(0);
					player.setCurrentTime(0L);
					player.setTimeSegments(new ArrayList<TimeSegment>());
					player.setPlayMode(4608);
				}
			}
			playbackManager.resetAll();
			if(timeBar != null)
				timeBar.setPlaybackTime(new ArrayList<>());
			if(channelList != null)
				channelList.updateChannelList(false, getSelectChannelIndex());
			updateForPlayer(playbackManager.getCurrentPlayer());
			if(remoteMode){
				refreshRemoteView();
				setTimeBarVisible(false);
			}else {
				refreshLocalView();
			}
			playbackManager.restartPlayback();
		}else if(what == 5633){
			AppConfig.forceRefresh = true;
			if(playbackManager != null)
				restartPlayer(playbackManager.getCurrentPlayer());
		}else if(what == 5635){
			BackupTaskManager.getInstance().stopAll();
			handleBack();
		}
	}

	@Override
	public void onShakeDetected() {
		if(playbackManager == null)
			return;
		// The shake prompt is offered only while channels are playing.
		if(!playbackManager.getIfPlayChs())
			return;
		if(messageDialog != null)
			messageDialog.showMessage(getResources().getString(video.dvc.connect.R.string.Shake_Phone_Close_All_Channel_Tip), 5376);
		if(shakeHelper != null)
			shakeHelper.attach(getContext());
	}

	private String getFileName(){
		String dirPath = AppConfig.baseDir + "/" + AppConfig.fileDir;
		File file = new File(dirPath);

	    // If the folder is missing and cannot be created, the folder path is returned without a
	    // file name.
	    if(!file.exists() && !file.mkdir())
	    	return dirPath;
	    dirPath += "/" + AppConfig.currentTime("-") + "-" + AppConfig.currentDate("-") + ".bmp";
	    return dirPath;
	}

	// index of the first frame after the given time (seconds), or the last frame if all are earlier
	private int findFrameIndex(long time) {
		ThumbnailAdapter adapter = this.galleryAdapter;
		int index = 0;
		if(adapter == null)
			return 0;
		long target = time * 1000L;
		int count = adapter.getCount();
		for(int i = 0; i < count; i++){
			FrameData item = (FrameData) this.galleryAdapter.getItem(i);
			if(item != null && item.timestamp > target){
				index = i;
				break;
			}
		}
		// This check applies only when there are at least two frames. If the last frame is still
		// earlier than the target, the last index is returned instead of 0. For example, with
		// timestamps 1000, 2000 and 3000 and a time of 5 seconds, the result is 2.
		if(count > 1){
			int last = count - 1;
			// This cast and dereference assume the last adapter item is a non-null FrameData.
			if(((FrameData) this.galleryAdapter.getItem(last)).timestamp < target)
				return last;
		}
		return index;
	}
}
