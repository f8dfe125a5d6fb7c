package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseView implements
		ChannelChangeListener.ChannelPanelListener, DeviceEventListener,
		PlaybackEventListener, ChannelSelector.SelectListener,
		ChannelListener, ThumbnailListener, FullscreenListener {
	private static String separator = " ";
	ChannelListView host;
	private boolean recording;
	private int bottomBarHeight2;
	private ConnectionListener bigImgCallback;
	private ControlPanel2 captureController;
	private boolean initialized = false;
	private final int viewMode;
	private boolean paused;
	private ReentrantLock frameLock;
	private ReentrantLock decodeLock;
	private BaseView rootLayout;
	private PlaybackManager playbackManager;
	private BaseView bottomOverlay;
	private ChannelSelector channelList;
	private BaseView frontView;
	private BaseView colorView;
	private BaseView channelPanel;
	private BaseView galleryContainer;
	private BaseView galleryLayout;
	private boolean liveLayout;
	private boolean playbackMode;
	private int screenWidth;
	private int screenHeight;
	private int titleBarHeight;
	private int statusBarHeight;
	private int menuWidth;
	private int menuHeight;
	private Handler handler;
	private Button captureButton;
	private PlaybackTimeBar timeBar;
	private CalendarPopup calendarPopup;
	private FrameLayout bottomFrame;
	private PopupController backupPanel;
	private TextView timeText;
	private PlaybackOperationView operationView;
	private TextView hardwareIcon;
	private TextView floatingLabel;
	private int lastEventType;
	private boolean snapshotDone;
	private Gallery channelGallery;
	private ChannelAdapter galleryAdapter;
	private ArrayList<PlaybackView2.FrameData> frames;
	ArrayList<ChannelEntry> alarms;
	private int currentWindow;
	private PlaybackThumbnail playbackTask;
	private BaseView galleryHolder;
	private TextView emptyLabel;
	private PopupWindow bottomPopup;

	/**
	 * Posts message 5377 rather than refreshing directly, so refreshState(true) runs on the thread
	 * that owns the handler and not on whichever thread runs this task.
	 */
	public class RefreshTask implements Runnable {
		@Override
		public void run() {
			PlaybackView2.this.handler.sendEmptyMessage(5377);
		}
	}

	/**
	 * One decoded frame as carried in the frames list; time, bitmap and raw data stay at their
	 * zero or null defaults until a producer fills them.
	 */
	public static class FrameData {
		public int index = 0;
		public int channel = 0;
		public long time = 0L;
		public Bitmap bitmap = null;
		public byte[] data = null;
		public int width = 0;
		public int height = 0;
	}

	class ChannelItem {
		public String name = "";
		public int index = -1;
	}

	/**
	 * Every UI update from playback callbacks is routed through here by message id; ids with no
	 * case, and 4864, 4865, 4873, 4881 and 4883, are deliberately ignored.
	 */
	private void handleMessage(Message message) {
		if (message == null)
			return;
		int msgId = message.what;
		switch (msgId) {
		case 5124:
			if (captureController != null) {
				captureController.setControlState(2, false);
			}
			if (recording) {
				recording = false;
				showToast(
						getContext(),
						getResources().getString(
								video.dvc.connect.R.string.LiveView_Record_Stop_Tips));
			}
			break;
		case 5634:
			updateStatusViews();
			break;
		case 4864:
		case 4865:
			break;
		// Tears down one player window found by server index and id. The timeline and clock are
		// rewound only when that window is the selected one, so another window's loss does not
		// move the visible time bar.
		case 4867: {
			String serverId = (String) message.obj;
			int serverIdx = message.arg1;
			PlaybackManager manager = playbackManager;
			if (manager == null)
				break;
			PlayerWindow wnd = manager.lookupPlayer(serverIdx, serverId, false);
			if (wnd == null)
				break;
			if (wnd.getSelectState()) {
				if (timeBar != null) {
					timeBar.setPlaybackTime(new ArrayList<>());
					// Progress is in whole seconds from the bar's start date, so both dates are
					// truncated to seconds before subtracting.
					timeBar.setProgress(timeBar.getCurrentDate().getTime()
							/ 1000L - timeBar.getStartDate().getTime() / 1000L);
					if (timeText != null) {
						String dateText = timeBar.formatTime(timeBar
								.getProgress());
						// In playback layout the first space between date and time is replaced by
						// the separator; live layout keeps the text as formatted.
						if (!liveLayout && playbackMode) {
							dateText = dateText.substring(0,
									dateText.indexOf(" "))
									+ separator
									+ dateText.substring(dateText
											.indexOf(" ") + 1);
						}
						timeText.setText(dateText);
					}
				}
			}
			// Playback state is cleared and the decoder stopped before the no-data view is shown
			// and its timer cancelled, so the window ends idle instead of waiting on a new no-data
			// timeout.
			wnd.setFrameReady(false);
			wnd.setPlaybackInfos(new ArrayList<TimeSegment>());
			wnd.stopDecodeThread();
			wnd.stopHardware();
			wnd.resetState();
			wnd.setPlaybackActive(false);
			wnd.setCanPtzShow(false);
			wnd.setCanColorShow(false);
			wnd.showNoData();
			wnd.cancelNoDataTimer();
			wnd.setCurrentTimestamp(0L);
			if (wnd.getSelectState()) {
				updateForPlayer(wnd);
			}
			if (channelList != null) {
				channelList
						.updateChannelList(false, getSelectChannelIndex());
			}
		}
			break;
		case 4868: {
			// Marked done before parsing, so the flag is set even when the message carries no
			// info.
			snapshotDone = true;
			String info = (String) message.obj;
			String path = "";
			if (info != null) {
				// The message carries "path/&&/detail"
				path = info.split("/&&/")[0];
				String detail = info.split("/&&/")[1];
				if (bigImgCallback != null)
					bigImgCallback.onCaptureComplete(path, detail);
			}
			if (liveLayout) {
				if (captureButton != null) {
					captureButton.setEnabled(true);
					captureButton
							.setBackgroundResource(video.dvc.connect.R.drawable.capturewhite);
				}
			}
			if (captureController != null) {
				captureController.setControlState(1, false);
			}
			updateTimeDisplay(playbackManager.getCurrentDate());
			ReceiverRegistry.unregister(path);
		}
			break;
		case 4869:
			showControls();
			break;
		case 4870:
			hideControls();
			break;
		case 4871: {
			ArrayList segments = (ArrayList) message.obj;
			if (timeBar != null) {
				timeBar.setPlaybackTime(segments);
			}
			if (backupPanel != null) {
				backupPanel.setSegments(segments);
			}
			PlaybackManager manager = playbackManager;
			if (manager != null) {
				updateTimeDisplay(manager.getCurrentDate());
			}
		}
			break;
		case 4872: {
			// arg1 is the new position in seconds from the time bar's start, the same unit
			// setProgress uses.
			int posTime = message.arg1;
			if (timeBar == null) {
				break;
			}

			playbackManager.getCurrentDate();
			timeBar.setProgress(posTime);
			if (timeText != null) {
				String dateText = timeBar.formatTime(timeBar.getProgress());
				if (!liveLayout && playbackMode) {
					dateText = dateText.substring(0, dateText.indexOf(" "))
							+ separator
							+ dateText.substring(dateText.indexOf(" ") + 1);
				}
				timeText.setText(dateText);
			}

			// The backup panel follows the position only while it is visible.
			if (backupPanel != null && backupPanel.isShowing()) {
				backupPanel.seekTo((long) posTime);
			}
		}
			break;
		case 4873:
		case 4881:
		case 4883:
			break;
		case 4874:
			updatePlaybackControls();
			break;
		case 4875:
			showToast(getContext(), getResources().getString(
					video.dvc.connect.R.string.No_Use_Tip11));
			break;
		case 4876: {
			PlayerWindow wnd = (PlayerWindow) message.obj;
			if (wnd == null || !wnd.getSelectState())
				break;
			if (operationView != null) {
				operationView.setAudioState(0);
			}
			if (captureController != null) {
				captureController.setControlState(2, false);
			}
		}
			break;
		case 4877:
			refreshState(false);
			break;
		case 4878:
			if (this.channelList != null) {
				Date d = this.calendarPopup.getSelectedDate();
				String dateText = AppConfig.getDateFormat("yyyy-MM-dd")
						.format(d);
				this.channelList.setCurrentChannelName(dateText);
			}
			break;
		case 4879:
			if (liveLayout) {
				if (channelPanel != null && channelPanel.getVisibility() == 0) {
					layoutButtons();
				}
			}
			if (floatingLabel != null) {
				floatingLabel
						.setBackgroundResource(video.dvc.connect.R.drawable.hardware_themecolor_with_shadow);
			}
			if (hardwareIcon != null) {
				hardwareIcon
						.setBackgroundResource(video.dvc.connect.R.drawable.hardware_themecolor_with_shadow);
			}
			break;
		case 4880:
			if (floatingLabel != null) {
				floatingLabel
						.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
			}
			if (hardwareIcon != null) {
				hardwareIcon
						.setBackgroundResource(video.dvc.connect.R.drawable.hardware_failed_with_shadow);
			}
			break;
		case 4882:
			resetPlayback();
			break;
		case 4884:
			if (operationView != null) {
				operationView.setAudioState(0);
			}
			if (captureController != null) {
				captureController.setControlState(2, false);
			}
			break;
		case 4885: {
			PlayerWindow wnd = (PlayerWindow) message.obj;
			if (wnd == null) {
				break;
			}
			wnd.stopDecodeThread();
			wnd.clearFrameQueue();
			wnd.showPlayEnd();
			wnd.setPlayMode(4615);
			if (wnd.getSelectState()) {
				updateForPlayer(wnd);
			}
		}
			break;
		case 4886: {
			PlayerWindow wnd = (PlayerWindow) message.obj;
			if (wnd == null || !wnd.getSelectState())
				break;
			updateForPlayer(wnd);
		}
			break;
		case 4887:
			setToolbarShown(((Boolean) message.obj).booleanValue());
			updateRootVisibility(rootLayout);
			break;
		case 4888:
			this.timeBar.setProgress((Float) message.obj);
			break;
		case 4889:
			refreshPlayerInfo();
			break;
		case 4890:
			updateTimeDisplay(playbackManager.getCurrentDate());
			break;
		// Sent when the window has no recording for its event type; unlike 4867 it keeps the
		// decoder and segments and only shows the no-data view.
		case 4891: {
			PlayerWindow wnd = (PlayerWindow) message.obj;
			wnd.setRenderReady(false);
			wnd.setPlayMode(4615);
			wnd.showNoData();
			updateForPlayer(wnd);
			if (wnd.getSelectState()) {
				if (timeBar != null) {
					timeBar.setProgress(timeBar.getCurrentDate().getTime()
							/ 1000L - timeBar.getStartDate().getTime() / 1000L);
					if (timeText != null) {
						String dateText = timeBar.formatTime(timeBar
								.getProgress());
						if (!liveLayout && playbackMode) {
							dateText = dateText.substring(0,
									dateText.indexOf(" "))
									+ separator
									+ dateText.substring(dateText
											.indexOf(" ") + 1);
						}
						timeText.setText(dateText);
					}
				}
			}
		}
			break;
		case 4892:
			if (galleryLayout != null) {
				if (galleryAdapter != null) {
					galleryAdapter.replaceItems(frames);
				}
				if (calendarPopup != null && calendarPopup.isShowing()) {
					calendarPopup.hide();
				}
				// Visibility 4 is INVISIBLE and 0 is VISIBLE; the gallery is raised above sibling
				// views only when it was hidden.
				if (galleryLayout.getVisibility() == 4) {
					galleryLayout.setVisibility(0);
					galleryLayout.bringToFront();
				}
				galleryHolder.setVisibility(4);
				emptyLabel.setVisibility(4);
				int position = message.arg1;
				channelGallery.setSelection(position);
				if (galleryAdapter != null) {
					galleryAdapter.setHighlight(position);
				}
				PlaybackThumbnail thumbnail = this.playbackTask;
			}
			break;
		case 4893:
			if (galleryAdapter != null)
				galleryAdapter.replaceItems(frames);
			break;
		case 5377:
			refreshState(true);
			break;
		case 5378:
			host.setShown(false);
			host.updateItems(alarms);
			break;
		case 5379:
			if (galleryAdapter != null) {
				galleryAdapter.setItems((ArrayList) message.obj);
			}
			break;
		case 5380:
			openChannel((String) message.obj, message.arg1);
			break;
		case 5381:
			closeChannel((String) message.obj, message.arg1);
			break;
		default:
			break;
		}
	}

	void initPopup() {
		int width = screenWidth;
		// The list fills the screen below the status bar and above the bottom bar.
		int height = screenHeight - statusBarHeight - bottomBarHeight2;
		if (host == null) {
			host = new ChannelListView(getContext());
			host.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
					height, 0, 0));
			host.setBackgroundColor(getResources().getColor(
					video.dvc.connect.R.color.common_background_single));
			host.setOnTouchListener(touchListener);
			host.setData(width, height, null);
			host.setListener(new ChannelListView.AlarmOutListener() {

				@Override
				public void onSwitchChanged(String flagName) {
					PlaybackView2.this.sendAlarmOutStatus(flagName);
				}

				@Override
				public void onClearClicked(int channelIndex) {

				}

				@Override
				public void onTriggerClicked(int channelIndex) {

				}

				@Override
				public void onNameChanged(String newName) {

				}

				@Override
				public void onEditItem(String oldName) {

				}

			});
		}
		if (bottomPopup == null) {
			bottomPopup = new PopupWindow(host);
			bottomPopup.setWidth(width);
			bottomPopup.setHeight(height);
			// A background drawable is set so the popup window reacts to outside touches and can
			// be dismissed by them.
			bottomPopup.setBackgroundDrawable(new BitmapDrawable());
			bottomPopup.setOutsideTouchable(true);
			bottomPopup.setFocusable(true);
		}
	}

	private void togglePopup(ArrayList<ChannelEntry> alarms) {

		// Closing empties the list so stale alarm items are not shown the next time it opens.
		if (bottomPopup.isShowing()) {
			if (host != null) {
				host.setShown(false);
				host.updateItems(new ArrayList<ChannelEntry>());
			}

			bottomPopup.dismiss();
		} else {
			hideControls();
			cancelAutoHide();

			// Landscape shows the list at the right edge, portrait below the player area
			if (getContext().getResources().getConfiguration().orientation == 2) {
				bottomPopup.showAtLocation(rootLayout, 0,
						AppConfig.screenWidth
								- (int) (Dimens.dimenLowAU * screenHeight), 0);
			} else
				bottomPopup.showAsDropDown(playbackManager);
			host.setShown(true);
			host.updateItems(alarms);
		}
	}

	/**
	 * Prepares a player window for playback of the date chosen in the calendar; any missing
	 * dependency leaves the window unchanged.
	 */
	private void configurePlaybackItem(PlayerWindow item,
			ServerClient selectServer, int selectChannel) {
		if (item == null)
			return;
		if (playbackManager == null)
			return;
		if (selectServer == null)
			return;
		if (calendarPopup == null)
			return;

		Date date = calendarPopup.getSelectedDate();
		if (date == null)
			return;

		// Start of the chosen day in epoch seconds; every later segment and seek time is stored
		// relative to this offset.
		int playbackStartTime = (int) (date.getTime() / 1000L);

		DeviceInfo deviceInfo = AppConfig.deviceInfoCache.lookup(selectServer);
		if (deviceInfo == null)
			return;

		int eventType;
		// With time sync on, all windows share the current window value as event type; otherwise
		// -1 is used.
		if (AppConfig.timeSyncEnabled) {
			eventType = this.currentWindow;
		} else {
			eventType = -1;
		}
		item.setEventType(eventType);
		if (item.getSelectState())
			timeBar.setEventType(eventType);

		item.setMoveDirectionType(5120);
		item.setCanColorShow(false);
		item.setCanPtzShow(false);
		item.setLiveMode(false);
		item.clearPlaybackState();
		item.setPlaybackActive(true);
		item.setTimeOffset(playbackStartTime);

		playbackManager.bindPlayer(deviceInfo.playbackType, selectServer,
				selectChannel, item, deviceInfo.streamFlag);
		// For device type 10, a channel the server does not list is played without the pre-coded
		// stream.
		if (selectServer.getDeviceType() == 10
				&& !selectServer.hasChannel(selectChannel)) {
			item.setPreCodeStream(false);
		}

	}

	/**
	 * Converts a server's record list into day-relative segments for one player, then starts
	 * playback from where that player left off.
	 */
	private void applySegments(ServerClient client,
			ArrayList<PacketEntry> segments) {
		if (segments != null && segments.size() != 0 && client != null) {

			if (playbackManager == null)
				return;

			ArrayList<TimeSegment> timelineSegments = new ArrayList<TimeSegment>();
			PlayerWindow player = null;
			int playbackStartTime = 0;
			int startTime = 0;
			int baseChannelIdx = 0;
			int channel = 0;
			for (int idx = 0; idx < segments.size(); idx++) {
				PacketEntry segment = segments.get(idx);
				channel = segment.channelIndex;
				// The player and its day offset are looked up from the first entry that yields
				// one; while the offset is still 0 each entry tries again.
				if (playbackStartTime == 0) {
					// Entry channel numbers are zero-based while players are looked up one-based,
					// hence the +1.
					player = playbackManager.findPlayer(
							client.getServerAddress(), channel + 1);
					if (player != null) {
						baseChannelIdx = player.getChannelId();
						playbackStartTime = player.getTimeOffset();
						// Timestamps are in microseconds, so dividing by 1,000,000 gives seconds;
						// for example a timestamp of 1,700,000,100,000,000 with an offset of
						// 1,700,000,000 gives 100.
						startTime = (int) (player.getCurrentTimestamp()
								/ 1000000L - playbackStartTime);

						if (player.getCurrentTimestamp() == 0L)
							startTime = 0;

						// Wrap the offset into one day
						while (startTime < 0)
							startTime += 86400;
						while (startTime > 86400)
							startTime -= 86400;
					}
				}

				int beginTime = segment.startTime - playbackStartTime;
				int endTime = segment.endTime - playbackStartTime;

				// Segments reaching outside the day are clipped to 0..86400 seconds.
				if (beginTime < 0) {
					beginTime = 0;
				}
				if (endTime > 86400)
					endTime = 86400;
				timelineSegments.add(new TimeSegment((long) beginTime,
						(long) endTime, segment.type));

			}
			if (player != null) {
				player.setPlaybackInfos(timelineSegments);
				if (player.getSelectState()) {
					Message msg = handler.obtainMessage();
					msg.obj = timelineSegments;
					msg.what = 4871;
					handler.sendMessage(msg);
				}
			}
			String address = client.getServerAddress();
			int playerIndex = channel + 1;
			// A channel still waiting in the active list stops here after its segments are stored.
			if (removeFromActiveList(address, playerIndex))
				return;
			if (player == null)
				return;
			if (player.getPlayerIndex() != playerIndex)
				return;
			if (!player.getServerAddress().equals(client.getServerAddress()))
				return;
			// This move direction always starts from the beginning of the day.
			if (player.getMoveDirectionType() == 5120) {
				startTime = 0;
			}

			this.lastEventType = player.getPlayMode();
			// With time sync on, the shared playback position overrides this player's own position
			// so all windows seek to the same second.
			if (AppConfig.timeSyncEnabled) {
				long currentTimestamp = playbackManager
						.getPlaybackPosition(true, false);
				startTime = (int) (currentTimestamp / 1000000L - playbackStartTime);
				if (currentTimestamp == 0L)
					startTime = 0;

				while (startTime < 0)
					startTime += 86400;
				while (startTime > 86400)
					startTime -= 86400;
			}

			int bpTime = playbackStartTime + startTime;
			// The last second of the day, 86399 seconds after its start.
			int dayEnd = playbackStartTime + 86399;
			sendPlaybackCommand(client, playerIndex, false, bpTime, dayEnd,
					true, baseChannelIdx, true, player.getEventType());
			player.startNoDataTimer();
			int playMode = this.lastEventType;
			if (playMode == 4610) {
				requestPlaybackRange(client, channel, true, 9,
						player.getChannelId(), bpTime, dayEnd);
			} else if (playMode == 4611) {
				client.sendRequest(1286, 1 << channel - 1, 9,
						player.getChannelId(), bpTime, dayEnd);
			}
		}

	}

	/**
	 * Same flow as applySegments for the DataEntry record format, where channels are found by name
	 * and indices are already one-based.
	 */
	private void applyPlaybackSegments(ServerClient client,
			ArrayList<DataEntry> dataPaths) {
		if (client == null || dataPaths == null)
			return;

		int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
		ArrayList<TimeSegment> timelineSegments = new ArrayList<TimeSegment>();
		int size = dataPaths.size();
		PlayerWindow player = null;
		int startMin = 0;
		int endMax = 0;
		int baseChannelIdx = 0;
		int startTime = 0;
		int channelIdx = -1;
		int playbackStartTime = 0;
		for (int i = 0; i < size; i++) {

			DataEntry dataPath = dataPaths.get(i);
			if (dataPath == null)
				continue;
			// An entry of type 0 only carries the current device time
			if (dataPath.type == 0) {
				nowSeconds = dataPath.endTime;
				continue;
			}

			channelIdx = client.findChannelIndex(dataPath.channel.name);
			// A name that resolves to 0 or below matches no channel and is skipped.
			if (channelIdx <= 0)
				continue;

			if (playbackStartTime == 0) {
				player = playbackManager.findPlayer(
						client.getServerAddress(), channelIdx);
				if (player == null)
					continue;
				baseChannelIdx = player.getChannelId();
				playbackStartTime = player.getTimeOffset();
				startTime = (int) (player.getCurrentTimestamp()
						/ 1000000L - playbackStartTime);

				if (player.getCurrentTimestamp() == 0L)
					startTime = 0;

				while (startTime < 0)
					startTime += 86400;
				while (startTime > 86400)
					startTime -= 86400;
			}

			int startSeconds = dataPath.startTime - playbackStartTime;
			int endSeconds = dataPath.endTime - playbackStartTime;

			if (startSeconds < 0)
				startSeconds = 0;
			if (endSeconds > 86400)
				endSeconds = 86400;

			// A record without an end time is still running
			if (endSeconds <= 0) {
				endSeconds = nowSeconds - playbackStartTime;
			}

			if (startMin > startSeconds) {
				startMin = startSeconds;
			}
			if (endMax < endSeconds) {
				endMax = endSeconds;
			}

			timelineSegments.add(new TimeSegment((long) startSeconds,
					(long) endSeconds, dataPath.type));

		}

		boolean bSelectStream;
		if (player != null) {
			bSelectStream = player.getPreCodeStream();
			player.setPlaybackInfos(timelineSegments);
			if (player.getSelectState()) {
				Message msg = handler.obtainMessage();
				msg.obj = timelineSegments;
				msg.what = 4871;
				handler.sendMessage(msg);
			}
		} else {
			bSelectStream = false;
		}
		if (removeFromActiveList(client.getServerAddress(), channelIdx))
			return;

		if (player == null)
			return;
		if (player.getPlayerIndex() != channelIdx)
			return;
		if (!player.getServerAddress().equals(client.getServerAddress()))
			return;
		// With no recording for the window's event type, playback is not requested and the no-data
		// path of message 4891 runs instead.
		if (!player.hasPlaybackAt(player.getEventType())) {
			Message msg = handler.obtainMessage();
			msg.obj = player;
			msg.what = 4891;
			handler.sendMessage(msg);
			return;
		}
		if (player.getMoveDirectionType() == 5120
				&& player.getPushTime() > 0L) {
			player.setPushTime(0L);
		}

		if (AppConfig.timeSyncEnabled) {
			long currentTimestamp = playbackManager.getPlaybackPosition(
					true, false);
			startTime = (int) (currentTimestamp / 1000000L - playbackStartTime);

			// A position before the day start is moved to 0 here rather than wrapped by the loops
			// below.
			if (startTime < 0)
				startTime = 0;
			if (currentTimestamp == 0L) {
				startTime = 0;
			}

			while (startTime < 0)
				startTime += 86400;
			while (startTime > 86400)
				startTime -= 86400;

		}

		this.lastEventType = player.getPlayMode();
		int playMode = this.lastEventType;
		if (playMode == 4610) {
			int bpTime = playbackStartTime + startTime;
			int dayEnd = playbackStartTime + 86399;
			sendPlaybackCommand(client, channelIdx, false, bpTime, dayEnd,
					true, baseChannelIdx, bSelectStream, player.getEventType());
			// The range request ends one second before the day end sent with the playback command.
			requestPlaybackRange(client, channelIdx, true, 9,
					player.getChannelId(), bpTime, dayEnd - 1);
		} else if (playMode == 4611) {
			sendPlaybackCommand(client, channelIdx, false, playbackStartTime,
					playbackStartTime + 86399, true, baseChannelIdx,
					bSelectStream, player.getEventType());
			// In mode 4611 the range is requested from one second before the start point back to
			// the day start.
			requestPlaybackRange(client, channelIdx, false, 9,
					player.getChannelId(), playbackStartTime + startTime - 1,
					playbackStartTime);
		} else {
			sendPlaybackCommand(client, channelIdx, false, playbackStartTime
					+ startTime, playbackStartTime + 86399, true,
					baseChannelIdx, bSelectStream, player.getEventType());
		}

		// Only layout mode 1 shows thumbnails; the task is reused and retargeted to this client
		// and channel on each call.
		if (playbackManager != null && playbackManager.getLayoutMode() == 1) {
			if (playbackTask == null) {
				playbackTask = new PlaybackThumbnail(getContext());
			}
			playbackTask.setListener(this);
			playbackTask.setCallback(client);
			playbackTask.setTargetIndex(channelIdx);
			Logger.info("-----1---m_PBThumbnail.setChannel = " + channelIdx);
			resetThumbnail();
			requestThumbnail(0, 0);
		}
		// Started last, after every request has been sent.
		player.startNoDataTimer();
	}

}
