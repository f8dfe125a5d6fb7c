package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import video.dvc.connect.R;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements PreviewPanel.PreviewListener, FrameListListener, PlayerStateListener,
		DeviceChannelLayout.DeviceChannelCallback, ClickCallback, ChannelEventListener, LifecycleCallback {

	private final int maxChannels;
	private ReentrantLock frameLock;
	private boolean initialized = false;

	ChannelListView host;						
	private PlaybackManager playbackManager;			
	private KeyFrameCache playbackTask;
	
	private DeviceChannelLayout channelList;			
	private ControlPanel2 captureController;
	private BaseLayout alarmCircle;
	private BaseLayout colorView;				
	private BaseLayout eventView;
	private BaseLayout alarmView;
	private boolean paused;
	private int mode;												

	private boolean audioEnabled;
	private boolean playbackMode;

	private int statusBarHeight;
	private int currentWindow;

	class ChannelItem {
		public String name = "";										
		public int index = -1;											
	}

	public class RefreshTask implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(5377);
		}
	}
	
	public static class FrameData {
		public int width;
		public int height;
		public long timestamp;
		public Bitmap bitmap;
		public byte[] data;
		public int frameType;
		public int height2;

		public FrameData() {
			width = 0;
			height = 0;
			timestamp = 0;
			bitmap = null;
			data = null;
			frameType = 0;
			height2 = 0;
		}
	}

	private int buttonSize3;											
	private int bottomMargin;											

	private Handler handler;
	private PlaybackTimeBar timeBar;
	private DatePicker calendarPopup;
	private WeekCalendarView bottomOverlay2;
	private PlaybackOperationView operationView;
	private TextView floatingLabel;
	private TextView hardwareIcon;
	private TextView clarityButton;
	private TextView clarityButton2;
	
	@Override
	public void playChannel(String addr, int index, int windowIndex, boolean cache) {
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hideControlBar(false);
		}
		
		if (playbackManager == null)
			return;
		
		handler.sendEmptyMessage(4868);

		int playerCount = playbackManager.getWindowCount();
		
		DeviceInfo deviceInfo = AppConfig.deviceManager.findDevice(addr, true);
		
		if(deviceInfo == null)
			return;
		
		int deviceType = deviceInfo.productType;
		
		// Product types 6, 9 and 10 skip the capability check. For other types a null client also
		// passes here, but the method returns later when the client is null.
		if (deviceType != 6 &&
			deviceType != 9 &&
			deviceType != 10 &&
			deviceInfo.serverClient != null &&
			!deviceInfo.serverClient.supportsPlayback()) 
		{
			String message = getResources().getString(R.string.Playback_Not_Support_Playback);
			showToast(getContext(), message);
			return;
		}
		
		playbackManager.prepare();
	
		LiveVideoView selectedPlayer;
		// A windowIndex of -1 means the currently selected window is the target.
		if (windowIndex == -1) {
			selectedPlayer = playbackManager.getSelectedPlayer();
		} else {
			selectedPlayer = playbackManager.getPlayer(windowIndex);
		}
		
		if (selectedPlayer == null)
			return;
		
		// A channel already open in any window is refused, so the same stream is never opened
		// twice.
		if (playbackManager.findPlayer(index, addr, true) != null) {	
			String message = getResources().getString(
					R.string.Serverlist_Same_Channel);
			showToast(this.getContext(), message);
			return;
		}
		
		if (toolPanel != null)
		{
			toolPanel.setShowing(false);
			toolPanel.refresh();
		}

		if (playbackManager.isSingleView()) {
			playbackManager.setSingleView(false);
		}

		// In sync mode, the mode this window will use is worked out before the old channel is
		// stopped. A window that was already playing leaves sync when its mode is 4616, 4617 or
		// 4609. An empty window in a multi-window layout copies the first other active window.
		if (AppConfig.syncPlayback) {
			if (selectedPlayer.getPlayerIndex() != -1 && selectedPlayer.getPlaybackMode() != 4615) {
				int prevMode = selectedPlayer.getPlaybackMode();
				if (prevMode == 4616 || prevMode == 4617 || prevMode == 4609) {
					stopSyncPlayback();
				}
			} else if (playerCount != 1) {
				// take over the mode of the first other playing channel
				int nextMode = 4608;
				for (int i = 0; i < playerCount; i++) {
					LiveVideoView player = playbackManager.getPlayer(i);
					if (player == null)
						continue;
					if (!player.getSelectState() && player.getPlayerIndex() != -1 &&
							player.getPlaybackMode() != 4615) {
						
						nextMode = player.getPlaybackMode();
						break;
					}
				}
				selectedPlayer.setPlaybackMode(nextMode);
			} else {
				selectedPlayer.setPlaybackMode(4608);
			}
		}
		
		int selectTime = 0;
		
		if (selectedPlayer.getPlayerIndex() != -1 && selectedPlayer.getPlaybackInfos().size() > 0) {
			// getCurrentTimestamp is in microseconds; dividing by 1,000,000 gives epoch seconds,
			// e.g. 1,700,000,000,000,000 becomes 1,700,000,000. Zero means no position yet, so the
			// start of the day is used instead.
			selectTime = (int) (selectedPlayer.getCurrentTimestamp() / (1000 * 1000));
			if (selectTime == 0) {
				selectTime = selectedPlayer.getDayStart();
			}
			
			// Sends a stop for the channel the window was playing. It passes the old serial and
			// stream flag, so this must run before the window is reset and given a new serial.
			sendPlaybackCommand(
					selectedPlayer.getServerClient(),
					selectedPlayer.getPlayerIndex(), 
					selectedPlayer.getAudioState(),
					selectedPlayer.getDayStart(), 
					selectedPlayer.getDayStart() + 86400 - 1, 
					false, 
					selectedPlayer.getSerial(),
					selectedPlayer.getPreCodeStream(),
					selectedPlayer.getEventType());

			if (selectedPlayer.getRecordState()) {
				selectedPlayer.toggleRecord();
			}
			if (selectedPlayer.getAudioState()) {
				selectedPlayer.setAudioState(false);
			}
			if (selectedPlayer.getSelectState()) {
				if (operationView != null) {
					operationView.setAudioState(0);
				}
				if (captureController != null) {
					captureController.setButtonState(2, false);
				}
				if (timeBar != null) {
					timeBar.setPlaybackTime(new ArrayList<TimeSegment>());
				}
			}
			
		}
		
		int prevEventType = selectedPlayer.getEventType();
		// The return value is discarded, so this call has no effect on the flow below.
		selectedPlayer.getPlaybackMode();
		// Resetting clears the window's previous channel state, so the getters used for the stop
		// command above would no longer return the old values.
		playbackManager.resetState();
		playbackManager.resetPlayer(selectedPlayer);
		selectedPlayer.setCurrentTimestamp(0);

		resetThumbnail();
		currentWindow = -1;

		if (selectedPlayer.getSelectState()) {
			updateButtonStates2();
		}
		selectedPlayer.setLoading(true);

		audioEnabled = true;

		selectedPlayer.setLoading(true);

		ServerClient client = deviceInfo.serverClient;

		if (client == null)
			return;
		
		// Each request gets a fresh serial. Replies that carry an older serial can then be told
		// apart from the stream just requested.
		int channelNumber = AppConfig.nextSerial();

		configurePlaybackItem(selectedPlayer, client, index);

		// The preceding "true" is always overwritten. The cache or main stream is used only for a
		// single window with streamMode 1 and mode 1. Product type 10 channels without dual-stream
		// support are forced back to true because they have only one stream.
		boolean usecache = true;
		if (playerCount == 1 && AppConfig.streamMode == 1) {
			usecache = (mode == 1);
		} else {
			usecache = false;
		}
		if (!usecache) {
			if (deviceType == 10
					&& !client.supportsDualStream(index)) {
				usecache = true;
			}
		}

		// This holds the sync flag from before this channel joined. The two branches below compare
		// it with the newly computed syncability.
		boolean wasPlaying = AppConfig.syncPlayback;
		AppConfig.syncPlayback = playbackManager.isSyncable();

		// Sync has just become possible. Every window is aligned to the latest start time among
		// the players, and the calendar and week strip follow that date. maxStartSeconds is
		// widened to long before multiplying, so 1,700,000,000 s becomes 1,700,000,000,000 ms
		// without int overflow.
		if (!wasPlaying && AppConfig.syncPlayback) {
			int maxStartSeconds = playbackManager.getMaxStartTime();
			Date maxSeekDate = new Date(maxStartSeconds * (long) 1000);
			selectedPlayer.setTimeOffset(maxStartSeconds);
			calendarPopup.setDate(maxSeekDate);
			bottomOverlay2.scrollToDate(maxSeekDate);
			resetUnselectedChannels();
		} else if (!AppConfig.syncPlayback) {
			selectedPlayer.setPlaybackMode(4608);
		}

		// A single window always plays in mode 4608. With cache set it resumes from the position
		// saved above, converted back from seconds to microseconds.
		if (playerCount == 1) {
			selectedPlayer.setPlaybackMode(4608);
			if (cache) {
				selectedPlayer.setCurrentTimestamp(selectTime * (long) 1000000);
			}
		} else if (playerCount == 4 && wasPlaying && AppConfig.syncPlayback) {
			selectedPlayer.setEventType(prevEventType);
			if (timeBar != null) {
				timeBar.setEventType(prevEventType);
			}
		}

		selectedPlayer.setSerial(channelNumber);
		selectedPlayer.setPreCodeStream(usecache);

		sendPlaybackRequest(
				client, 
				deviceType, 
				index, 
				selectedPlayer.getDayStart(),
				selectedPlayer.getDayStart() + 86400 - 1, 
				channelNumber,
				selectedPlayer.getEventType()
				);
		
		selectedPlayer.startNoDataTimer();

		if (selectedPlayer.getSelectState()) {
			refreshDateList(client, index);
		}
	}

	@Override
	public void playChannels(ArrayList<DeviceInfo> deviceInfos, int type) {
	
		if (playbackManager == null) {
			return;
		}

		if (deviceInfos == null) {
			return;
		}

		// With exactly one device it is checked up front, so the user gets a toast. In the
		// multi-device loop, unsupported devices are skipped silently.
		int playCount = deviceInfos.size();
		
		if(playCount == 1) {
			DeviceInfo tmp = AppConfig.deviceManager.findDevice(deviceInfos.get(0).serverAddress, true);
			
			if(tmp == null) {
				String message = getResources().getString(R.string.Playback_Not_Support_Playback);
				showToast(getContext(), message);
				return;
			} else {
				if (tmp.productType != 6 &&
					tmp.productType != 9 &&
					tmp.productType != 10 &&
					tmp.serverClient != null &&
					!tmp.serverClient.supportsPlayback()) 
				{
					String message = getResources().getString(R.string.Playback_Not_Support_Playback);
					showToast(getContext(), message);
					return;
				}
			}
		}
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hideControlBar(true);
		}

		// Existing players are cleared before the layout is switched, so old streams do not keep
		// running in the new windows.
		clearPlayers();

		if (playCount == 1) {
			playbackManager.setLayout(1, false);
		} else {
			playbackManager.setLayout(4, false);
		}
		
		currentWindow = -1;
		
		// A device at position k goes into window k. Entries beyond the number of windows in the
		// layout get a null player and are skipped.
		for (int k = 0; k < playCount; k++) {
			
			LiveVideoView player = playbackManager.getPlayer(k);
			if (player == null)
				continue;
			
			DeviceInfo deviceInfo = deviceInfos.get(k);
			if (deviceInfo == null) {
				continue;
			}
			
			DeviceInfo tmp = AppConfig.deviceManager.findDevice(deviceInfo.serverAddress, true);
			
			if(tmp == null) {
				continue;
			} else {
				// This condition reduces to productType == 7. Only type 7 devices are checked for
				// a client and for playback support here, but a null client is skipped just below
				// for every type.
				if (tmp.productType != 6 &&
					tmp.productType != 9 &&
					tmp.productType != 10 &&
					tmp.productType == 7) 	
				{
					if(tmp.serverClient == null) {
						continue;
					} else if(!tmp.serverClient.supportsPlayback()){
						continue;
					}
				}
			}

			ServerClient client = tmp.serverClient;

			if (client == null)
				continue;

			configurePlaybackItem(player, client, deviceInfo.channelIndex);

			int serial = AppConfig.nextSerial();

			player.setSerial(serial);
			
			boolean usecache = true;
			if (playCount == 1) {
				if (mode == 1 && AppConfig.streamMode == 1) {
					usecache = true;
				} else {
					usecache = false;
				}
			} else {
				usecache = false;
			}

			if (!usecache) {
				if (client.getProductType() == 10
						&& !client.supportsDualStream(deviceInfo.channelIndex)) {
					usecache = true;
				}
			}
			player.setPreCodeStream(usecache);
			player.setLoading(true);
			player.setPlaybackMode(4608);
			player.setCurrentTimestamp(0);
			// When a window is reopened on the channel it last played, the previous index is
			// cleared so the window is not treated as a continuation.
			if (player.getPreServerAddr().equals(player.getServerAddress())
					&& player.getPrePlayerIndex() == player.getPlayerIndex()) {
				player.setPrePlayIndex(-1);
			}
			
			sendPlaybackRequest(
					client, 
					client.getProductType(), 
					deviceInfo.channelIndex,
					player.getDayStart(), 
					player.getDayStart() + 86400 - 1, 
					serial,
					player.getEventType()
					);
			player.startNoDataTimer();
		}
		if (channelList != null) {
			channelList.updateChannelList(false, getSelectChannelIndex());
		}
		
		LiveVideoView mainView = playbackManager.getSelectedPlayer();
		updateForPlayer(mainView);
		
		// This is set unconditionally, so multi-channel playback always starts in sync mode.
		AppConfig.syncPlayback = true;
		if (toolPanel != null)
		{
			toolPanel.setShowing(false);
			toolPanel.refresh();
		}

	}

	public void setWindowCount(int count) 
	{
		hideFishEyeView();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			hideControlBar(false);
		}

		if (playbackManager == null)
			return;

		if (count == 1) {
			// This assumes a selected player exists. A null selected player throws here.
			playbackManager.switchToWindow(playbackManager.getSelectedPlayer().getVideoWindowIndex());
		} else {
			resetThumbnail();
			if (playbackManager.isSingleView()) {
				playbackManager.switchToWindow(playbackManager.getSelectedPlayer().getVideoWindowIndex());
			}
			LiveVideoView mainPlayer = playbackManager.getSelectedPlayer();

			// map the selected player's mode onto the mode used for the new layout
			int prevMode = mainPlayer.getPlaybackMode();
			// Modes 4609 and 4615 fall back to 4608. Mode 4616 maps to 4610 and 4617 maps to 4611.
			// Any other mode is kept.
			if (prevMode != 4609
					&& prevMode != 4615) {
				if (prevMode == 4616) {
					prevMode = 4610;
				} else if (prevMode == 4617) {
					prevMode = 4611;
				}
			} else {
				prevMode = 4608;
			}
			mainPlayer.setLoading(true);
			mainPlayer.setPlaybackMode(prevMode);
			
			updateForPlayer(mainPlayer);

			ServerClient client = mainPlayer.getServerClient();
			
			int j = mainPlayer.getPlayerIndex();
			if (client != null) {
				int maxCount = client.getChannelCount();

				// Unselected windows are filled with the channels after the selected one on the
				// same device, wrapping from maxCount back to 1. For example, selected channel 3
				// of 4 fills channels 4, 1 and 2. The window count is capped at the device's
				// channel count.
				int k = 0;
				int end = count < maxCount ? count : maxCount;
				while (k < end) {
					LiveVideoView player = playbackManager.getPlayer(k);
					if (!player.getSelectState()) {
						j++;
						if (j > maxCount) {
							j = 1;
						}
						player.setSerial(AppConfig.nextSerial());

						configurePlaybackItem(player, client, j);

						player.setPreCodeStream(true);
						player.setPlaybackMode(prevMode);
						player.setLoading(true);
						player.setEventType(mainPlayer.getEventType());
					}
					k++;
				}
			}
		}
		
		playbackManager.prepare();
		
		playbackManager.setLayout(count, false);
		
		if (count == 1) {
			LiveVideoView lastPlayer = playbackManager.getSelectedPlayer();
			if (lastPlayer != null) {
				if (lastPlayer.getServerClient() != null) {
					if (playbackTask == null) {
						playbackTask = new KeyFrameCache(getContext());
					}
					playbackTask.setListener(PlaybackView2.this);
					playbackTask.setCallback(lastPlayer.getServerClient());
					playbackTask.setTargetIndex(lastPlayer.getPlayerIndex());
				}
			}
			resetThumbnail();
			requestThumbnail(0, 0);
		}
		
		AppConfig.syncPlayback = true;
		if (toolPanel != null)
		{
			toolPanel.setShowing(false);
			toolPanel.refresh();
		}
		
		boolean useCache = false;
		if (count == 1 && mode == 1 && AppConfig.streamMode == 1) {
			useCache = true;
		}
		
		// All 16 possible windows are visited. Windows at or beyond count are stopped and hidden,
		// and windows inside count are switched to the stream that suits the new layout.
		for (int i = 0; i < 16; i++) {
			LiveVideoView player = playbackManager.getPlayer(i);
			if (player == null) {
				continue;
			}
			
			int seekTime = (int) (player.getCurrentTimestamp() / (1000 * 1000));
			if (seekTime == 0) {
				seekTime = player.getDayStart();
			}
			
			if (player.getPlayerIndex() == -1) {
				player.setCurrentTimestamp(0);
				continue;
			}

			if (i < count) {
				ServerClient client = player.getServerClient();
				if (client == null) {
					continue;
				}

				// Only windows whose cache flag differs from the target layout restart their
				// stream. A channel without dual stream always stays on the cache stream.
				if (!(player.getPreCodeStream() == useCache)) {
					boolean usecache = true;
					if (!client.supportsDualStream(player.getPlayerIndex())) {
						usecache = true;
					} else {
						usecache = useCache;
					}

					if (player.getSelectState()) {
						int channelType = client.getProductType();
						if (channelType == 10) {
							if (player.getPlaybackInfos().size() > 0) {
								// For the selected type 10 window, the old stream is stopped and a
								// new one is started at the same seek time. A 4610 or 4611 mode
								// then reissues the range request.
								sendPlaybackCommand(
										player.getServerClient(),
										player.getPlayerIndex(),
										player.getAudioState(),
										seekTime,
										player.getDayStart() + 86400 - 1, 
										false, 
										player.getSerial(),
										usecache,
										player.getEventType()
										);

								player.startNoDataTimer();

								player.setAudioState(false);
								
								sendPlaybackCommand(
										player.getServerClient(),
										player.getPlayerIndex(),
										false,
										seekTime,
										player.getDayStart() + 86400 - 1,
										true, 
										player.getSerial(),
										usecache,
										player.getEventType()
										);
								
								int playbackMode = player.getPlaybackMode();
								if (playbackMode == 4610) {
									requestPlaybackRange(
											client, 
											player.getPlayerIndex(), 
											true, 
											9, 
											player.getSerial(), 
											seekTime,
											player.getDayStart());
								} else if (playbackMode == 4611) {
									requestPlaybackRange(
											client, 
											player.getPlayerIndex(),
											false, 
											9, 
											player.getSerial(), 
											seekTime,
											player.getDayStart());
								}
							}
						}
					} else {
						if (AppConfig.syncPlayback) {
							player.setCurrentTimestamp(seekTime * (long) 1000000);
						}

						player.startNoDataTimer();

						player.setMoveDirectionType(5123);
						
						sendPlaybackRequest(
								client, 
								client.getProductType(),
								player.getPlayerIndex(), 
								player.getDayStart(), 
								player.getDayStart() + 86400 - 1, 
								player.getSerial(),
								player.getEventType()
								);
					}
					player.setPreCodeStream(usecache);
				} else if (player.getAudioState()) {
					ServerClient client1 = player.getServerClient();
					int channelType = client.getProductType();
					if (channelType == 6
							|| channelType == 9) {
						
						sendPlaybackCommand(
								client, 
								player.getPlayerIndex(), 
								false,
								seekTime,
								player.getDayStart() + 86400 - 1, 
								false, 
								player.getSerial(),
								player.getPreCodeStream(),
								player.getEventType()
								);
						
						player.setSerial(AppConfig.nextSerial());
						
						sendPlaybackCommand(
								client1, 
								player.getPlayerIndex(), 
								false,
								seekTime, 
								player.getDayStart() + 86400 - 1, 
								true, 
								player.getSerial(),
								useCache,
								player.getEventType()
								);
					} else if (channelType == 10 || channelType == 7) {
						client1.setAudio(player.getPlayerIndex(), false, 0, 0);
					}
					player.setAudioState(false);
				}

				if (count == 1) {
					// Hardware decoding is started only in single-window view and when the zoomed
					// height reaches the minimum. It also needs a type 6 or 9 device, or a channel
					// without dual stream.
					if (player.getZoomedHeight() >= PlayerStateListener.ZoomState.minHeight) {
						int channelType = client.getProductType();
						if (channelType == 6
								|| channelType == 9
								|| !client.supportsDualStream(player.getPlayerIndex())) {
							if (player.getRenderModel() != 0) {
								player.startHardware();
								player.setHardwareEnabled(true);
							}
						}
					}
				}

				if (player.getRecordState()) {
					player.toggleRecord();
				}
				if (player.getSelectState()) {
					if (operationView != null) {
						operationView.setAudioState(0);
					}
					if (captureController != null) {
						captureController.setButtonState(2, false);
					}
				}
				
				String serverAddr = player.getServerAddress();
				updateRenderModes(serverAddr, false);
			} else {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.serverAddress = player.getServerAddress();
				deviceInfo.channelIndex = player.getPlayerIndex();

				
				if (player.getServerClient() != null) {
					
					sendPlaybackCommand(
							player.getServerClient(),
							player.getPlayerIndex(),
							player.getAudioState(),
							seekTime, 
							player.getDayStart() + 86400 - 1, 
							false, 
							player.getSerial(),
							player.getPreCodeStream(),
							player.getEventType());

					if (player.getRecordState()) {
						player.toggleRecord();
					}
					if (player.getAudioState()) {
						player.setAudioState(false);
					}
					if (player.getSelectState()) {
						if (operationView != null) {
							operationView.setAudioState(0);
						}
						if (captureController != null) {
							captureController.setButtonState(2, false);
						}
					}
					
					
					// The window's recording segments are cleared. In the lines below it is made
					// invisible and reset, so it starts empty if it is shown again.
					player.setPlaybackInfos(new ArrayList<TimeSegment>());
				}

				player.setCurrentTimestamp(0);
				player.setPreCodeStream(false);
				player.setVisibility(View.INVISIBLE);
				playbackManager.resetPlayer(player);
			}
		}

		LiveVideoView selectPlayer = playbackManager.getSelectedPlayer();

		if (selectPlayer != null) {
			
			
			if (count == 1) {
				eventView.setVisibility(GONE);
				int hwState = selectPlayer.getHardwareState();
				if (hwState == 4096) {
					eventView.setVisibility(INVISIBLE);
					if (floatingLabel != null) {
						floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
					}
				} else if (hwState == 4099) {
					if (hardwareIcon != null) {
						hardwareIcon.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
					}
					if (floatingLabel != null) {
						floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
					}
				} else {
					if (hardwareIcon != null) {
						hardwareIcon.setBackgroundResource(selectPlayer.isHardwareDecoding() ? R.drawable.hardware_themecolor_with_shadow
								: R.drawable.hardware_white_with_shadow);
					}
					if (floatingLabel != null) {
						floatingLabel.setBackgroundResource(selectPlayer.isHardwareDecoding() ? R.drawable.hardware_themecolor_with_shadow
								: R.drawable.hardware_gray_with_shadow);
					}
				}
				
				ServerClient tempClient = selectPlayer.getServerClient();

				boolean isAlarm;
				if (tempClient != null) {
					alarmView.setVisibility(VISIBLE);
					int productType = tempClient.getProductType();
					isAlarm = productType == 10
							&& selectPlayer.canSwitchStream() && AppConfig.streamMode != 0
							&& tempClient.supportsDualStream(selectPlayer.getPlayerIndex()) ;
					if (!isAlarm) {
						alarmView.setVisibility(INVISIBLE);
					}
					if (clarityButton != null) {
						clarityButton.setBackgroundResource(productType == 10 &&
								tempClient.supportsDualStream(selectPlayer.getPlayerIndex())?
								R.drawable.clarity_gray:
								R.drawable.clarity_disable);
					}
					if (clarityButton2 != null) {
						clarityButton2.setBackgroundResource(productType == 10 &&
								tempClient.supportsDualStream(selectPlayer.getPlayerIndex())?
								R.drawable.clarity_white_with_shadow:
								R.drawable.clarity_disable);
					}
				} else {
					alarmView.setVisibility(INVISIBLE);
					isAlarm = false;
				}
				
				setRecordingState(isAlarm);
				
				if (timeBar != null) {
					timeBar.setPlaybackTime(selectPlayer.getPlaybackInfos());

					// The position is converted from microseconds to seconds, then made relative
					// to the time bar's start date, which is in milliseconds and divided by 1000.
					int useTime = (int) (selectPlayer.getCurrentTimestamp() / (1000 * 1000));
					
					if (useTime != 0) {
						int seconds = (int) (useTime - timeBar.getStartDate().getTime() / 1000);
						timeBar.setProgress(seconds);
					}
				}
				
				refreshDateList(selectPlayer.getServerClient(),
						selectPlayer.getPlayerIndex());
				
				updateForPlayer(selectPlayer);	
			} else {
				eventView.setVisibility(INVISIBLE);
				if (floatingLabel != null) {
					floatingLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
				}
				alarmView.setVisibility(INVISIBLE);
				if (clarityButton != null) {
					clarityButton.setBackgroundResource(R.drawable.clarity_disable);
				}
			}
			
			if (channelList != null) {
				channelList.updateChannelList(false, getSelectChannelIndex());
			}
		}
	}

	public int getSelectChannelIndex() {
		if (playbackManager != null) {
			LiveVideoView lastPlayer = playbackManager.getSelectedPlayer();
			if (lastPlayer != null) {
				return lastPlayer.getPlayerIndex();
			}
		}
		return -1;
	}

	@Override
	public int getSelectChannelPosition() {
		
		return getSelectChannelIndex();
	}

	@Override
	public int getChannelCount() {
		if (playbackManager != null) {
			return playbackManager.getWindowCount();
		}
		return 0;
	}

	
	@Override
	public ArrayList<DeviceInfo> getChannelsByServer(String addr) {
		ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();

		if (playbackManager == null)
			return deviceInfos;

		for (int i = 0; i < playbackManager.getWindowCount(); i++) {
			LiveVideoView player = null;
			// With one window, the selected player is the one shown, whatever its position.
			if (playbackManager.getWindowCount() == 1) {
				player = playbackManager.getSelectedPlayer();
			} else {
				player = playbackManager.getPlayer(i);
			}
			if (player == null)
				continue;

			if (player.getPlayerIndex() == -1) {
				continue;
			}
			// An empty address matches every active window.
			if (addr.equals("")) {
				DeviceInfo tmp = new DeviceInfo();
				tmp.serverAddress = player.getServerAddress();
				tmp.channelIndex = player.getPlayerIndex();
				deviceInfos.add(tmp);
			} else {
				
				if (player.getServerAddress().equals(addr)) {
					DeviceInfo tmp = new DeviceInfo();
					tmp.serverAddress = player.getServerAddress();
					tmp.channelIndex = player.getPlayerIndex();
					deviceInfos.add(tmp);
				}
			}
		}
		return deviceInfos;
	}

	@Override
	public void stopServer(String addr) {

		// This does nothing unless playback mode is on.
		if (!playbackMode)
			return;

		if (playbackManager == null || addr == null)
			return;

		for (int i = 0; i < playbackManager.getWindowCount(); i++) {
			LiveVideoView player = playbackManager.getPlayer(i);
			if (player == null)
				continue;
			String str = player.getServerAddress();
			if (str == null)
				continue;
			if (str.equals(addr)) {
				ServerClient client = player.getServerClient();
				if (client != null && player.getAudioState()) {
					player.setAudioState(false);
				}
				
				if (player.getRecordState()) {
					player.toggleRecord();
				}
				if (player.getAudioState()) {
					player.setAudioState(false);
				}
				if (player.getSelectState()) {
					if (operationView != null) {
						operationView.setAudioState(0);
					}
					if (captureController != null) {
						captureController.setButtonState(2, false);
					}
				}
				
				if (player.snapshotPending) {
					player.snapshotPending = false;
				}

				// Stops the stream at the current position, converted from microseconds to
				// seconds. This is sent before the player's state is reset, because it reads the
				// current serial and stream values.
				sendPlaybackCommand(client, player.getPlayerIndex(),
						false, 
						(int) (player.getCurrentTimestamp() / (1000 * 1000)),
						player.getDayStart() + 86400 - 1, 
						false, 
						player.getSerial(),
						player.getPreCodeStream(),
						player.getEventType());

				player.resetPlayback();
				player.stopHardware();
				player.clearDisplay();
				player.cancelNoDataTimer();

				
				player.showOfflineText(true);

				// let the handler finish the disconnect for this player
				Message msg = handler.obtainMessage();
				msg.obj = player;
				msg.what = 4876;
				handler.sendMessage(msg);
			}
		}
	}

}
