package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements
		MediaPreviewView.PreviewListener, FrameListListener,
		PlayerStateListener, DeviceChannelLayout.DeviceChannelCallback, ClickCallback,
		ChannelEventListener, LifecycleCallback{

	private static String separator = " ";
	PlaybackHelper playbackHelper;
	private boolean paused;
	private boolean landscape;// 横竖屏标记
	private boolean dirty;
	private int selectedOffset;
	private WeekCalendarView bottomOverlay2;
	private CalendarPopup calendarPopup;
	private PlaybackEventPopup eventPopup;
	private FrameLayout bottomFrame;
	private EventTimeline backupPanel;
	private FrameLayout backupContainer;
	private PlaybackTimeBar timeBar;
	private Button forwardButton;
	private Button rewindButton;
	private Button playButton;
	private Button captureButton;
	private Button audioButton2;
	private Handler handler;
	private int buttonSpace;
	private int buttonSize;
	private BaseLayout colorView;
	private BaseLayout overlayView;
	private ControlPanel2 captureController;
	private DeviceChannelLayout channelList;
	private BaseLayout calendarView;
	private PlaybackManager playbackManager;
	private FishEyeModelPanel bottomPanel;
	private BaseLayout alarmLayout;
	private TimeSelector leftButtonArea;
	private boolean dateChanging;
	private boolean playbackMode;
	private PlaybackOperationView operationView;
	private TextView timeText;
	private BaseLayout alarmCircle;
	private int titleBarHeight;
	private int statusBarHeight;
	private boolean audioEnabled;
	private boolean seekRequested;
	private MediaPlayer audioPlayer;
	private int buttonSize3;
	private int playerIndex;
	private int channelIndex;
	private int channelCount;
	private int eventFlags;
	private ArrayList<Long> timestamps;
	private ArrayList<ChannelItem> pendingItems;
	private ArrayList<ChannelItem> activeChannels;
	private ReentrantLock decodeLock;
	private ReentrantLock frameLock;
	private ReentrantLock listLock;
	private int pendingCount;
	private int pendingIndex;
	private boolean audioPending;
	private long seekTime;
	private int lastEventType;// 上一次设备的播放状态
	private int eventMode;
	private int currentWindow;
	private int frameIndex;
	private long currentTime;
	public static class FrameData {
		public int width = 0;
		public int height = 0;
		public long timestamp = 0;
		public Bitmap bitmap = null;
		public byte[] data = null;
		public int frameType = 0;
		public int height2 = 0;
	}

	class ChannelItem {
		public String name = "";
		public int index = -1;
	}
	private ArrayList<Long> audioChannels;
	private String channelName;
	private boolean audioEnabled2;
	private boolean initialized=false;
	private void stopPlayback() {
		if(playbackManager != null)
			playbackManager.pauseAll();
		if(playbackMode)
			return;
		clearState();
		this.paused = true;
		this.audioEnabled2=false;
		if(playbackManager != null){
			LiveVideoView player = playbackManager.getSelectedView();
			if(player!=null){
				player.showPlayEnd();
				lastEventType=4614;
				player.setPlayMode(4614);
			}
		}
		if (this.playButton != null) {
			if(captureController!=null)
				this.captureController.setButtonImage(1, video.dvc.connect.R.drawable.capture_disable);
			if (this.landscape) {
				this.playButton
						.setBackgroundResource(video.dvc.connect.R.drawable.playback_play);
				if (this.captureButton != null) {
					this.captureButton.setEnabled(false);
					this.captureButton
							.setBackgroundResource(video.dvc.connect.R.drawable.capture_disable);
				}
				if (this.audioButton2 != null) {
					this.audioButton2.setEnabled(false);
					this.audioButton2
							.setBackgroundResource(video.dvc.connect.R.drawable.audio_disable);
				}
			} else {
				this.playButton
						.setBackgroundResource(video.dvc.connect.R.drawable.playback_play_lan);
				if(captureController!=null)
					this.captureController.setButtonImage(1, video.dvc.connect.R.drawable.capture_disable);
			}
			this.rewindButton
					.setBackgroundResource(video.dvc.connect.R.drawable.playback_rewind_disable);
			this.forwardButton
					.setBackgroundResource(video.dvc.connect.R.drawable.playback_forward_disable);
		}
	}

	private void seekToTime(long time) { //时间条 选择时间
		if(playbackManager==null)
			return;
		LiveVideoView player = playbackManager.getSelectedView();
		if (player == null)
			return;
		if (!this.playbackMode) {   //不是播放模式
			int playMode = 4610;
			if (this.timestamps == null)
				return;
			// The timeline passes seconds, but timestamps and audioChannels hold values in
			// milliseconds. For example, 3600 becomes 3600000 before the comparisons below.
			time *= 1000;
			int size = this.timestamps.size();
			// Throws on an empty timestamps list, because size - 1 is -1. A time past the last
			// entry gets the no-data toast and nothing changes.
			if (time > this.timestamps.get(size - 1)) {
				this.showToast(this.getContext(), this.getResources().getString(
						video.dvc.connect.R.string.VideoView_Info_No_Data));
				return;
			}
			int index;
			// Picks the first entry at or after the requested time. If none matches, pendingIndex
			// keeps its earlier value.
			for (index = 0; index < size; index++) {
				if (this.timestamps.get(index) >= time) {
					this.pendingIndex = index;
					break;
				}
			}
			// Reads audioChannels without a null check, so it must be set whenever timestamps is
			// set.
			size = this.audioChannels.size();
			for (index = 0; index < size; index++) {
				if (this.audioChannels.get(index) >= time) {
					this.frameIndex = index;
					break;
				}
			}
			this.updateButtonStates2();
			this.seekTime = this.currentTime;
			this.lastEventType = 4613;
			eventMode = 4618;
			this.seekRequested = true;
			// A stopped session has to be reopened before it plays. The channel is opened,
			// playback is requested, then playback starts at pendingIndex, and only after that is
			// the mode set to 4608.
			if (this.paused) {
				this.paused = false;
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.name = this.channelName;
				player.setChannelInfo(deviceInfo);
				player.setLiveMode(false);
				this.playbackManager.openChannel("", null, this.playerIndex,
						player, "");
				this.dirty = true;
				player.setRenderReady(true);
				player.preparePlayback();
				this.playbackManager.requestPlayback(this.playerIndex, this.channelIndex,
						this.channelCount, null, this.eventFlags, 0, 0);
				this.startPlayback( this.pendingIndex);
				player.setPlayMode(4608);
				return;
			}
			// Maps the current mode to the mode to resume in. 4609 resumes as 4608, 4617 as 4611,
			// 4616 keeps the starting value 4610, and any other mode is kept.
			int currentMode = player.getPlayMode();
			switch (currentMode) {
			case 4609:
				playMode = 4608;
				break;
			case 4616:
				// keeps the initial mode
				break;
			case 4617:
				playMode = 4611;
				break;
			default:
				playMode = currentMode;
				break;
			}
			this.dirty = true;
			player.setRenderReady(true);
			player.setPlayMode(playMode);
			this.updateForPlayer(player);
			return;
		}
		// In single mode, or with a single view, every pass works on the selected view and never
		// on view i.
		int j = this.playbackManager.getViewCount();
		for (int i = 0; i < j; i++) {
			LiveVideoView previewView = (this.playbackManager.isSingleMode() || (j == 1)) ? this.playbackManager
					.getSelectedView() : this.playbackManager
					.getView(i);
			// Without sync playback, only selected views are seeked. With sync playback, every
			// view that is bound to a client and channel is seeked.
			if ((previewView == null) || (!(AppConfig.syncPlayback || previewView.getSelectState())))
				continue;
			ServerClient serverClient = previewView.getServerClient();
			if (serverClient == null)
				continue;
			int playerIndex =previewView.getPlayerIndex();
			if (playerIndex==-1)
				continue;
			if (previewView.getRecordState())  //停止录像
					if (previewView.getSelectState()) {
						this.clearPlayerSelection();
					} else {
						previewView.stopRecord();
					}
			this.lastEventType = previewView.getPlayMode();
			int timeOffset =previewView.getTimeOffset();
			// A paused view, or one in mode 4615, is only switched back to 4608 here. Any other
			// view first gets a stop command for its current day, from timeOffset through
			// timeOffset + 86399, which is 23:59:59 of that day.
			if (this.paused || (this.lastEventType == 4615)) {
				if (previewView.getSelectState())
					this.updateButtonStates2();
				previewView.setRenderReady(true);
				this.dirty = true;
				this.lastEventType = 4608;
				previewView.setPlayMode(4608);
			} else {
				sendPlaybackCommand(serverClient, playerIndex, previewView.getAudioState(), timeOffset, timeOffset + 86399, false, previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
			}
			previewView.clearFrameQueue();
			// Seeks on the server only when the target, taken relative to the view's day start, is
			// at or before the latest time the view has received. Otherwise the local decoder is
			// restarted at the new time.
			if (((time - timeOffset) <= previewView.getLatestPlaybackTime()) && (previewView.getLatestPlaybackTime() != 0)) {
				// Modes 4610, 4616, 4611 and 4617 keep a short 5-frame buffer and drop queued
				// frames. All other modes keep a 30-frame buffer.
				if ((this.lastEventType == 4610)
						|| (this.lastEventType == 4616)
						|| (this.lastEventType == 4611)
						|| (this.lastEventType == 4617)) {
					previewView.clearFrameQueue();
					previewView.setBufferFrameCount(5);
				} else {
					previewView.setBufferFrameCount(30);
				}
				if ((this.lastEventType == 4610) || (this.lastEventType == 4616)) {
					boolean audioState = previewView.getAudioState();
					sendPlaybackCommand(serverClient, playerIndex, audioState, (int) time,
							timeOffset + 86399, true,previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
					// A 10 ms pause separates the play command from the range request that follows
					// it.
					SystemClock.sleep(10L);
					// The boolean is true for 4610 and 4616 and false for 4611 and 4617, so the
					// range request is sent in two variants.
					requestPlaybackRange(serverClient, playerIndex, true, 9,previewView.getChannelId(),
							(int) time, timeOffset + 86399);
					previewView.setPlayMode(4610);
				} else if ((this.lastEventType == 4611) || (this.lastEventType == 4617)) {
					if (serverClient.getDeviceType() == 10) {
						sendPlaybackCommand(serverClient, playerIndex, previewView.getAudioState(), (int) time,
								timeOffset + 86399, true,previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
					} else {
						sendPlaybackCommand(serverClient, playerIndex, previewView.getAudioState(), (int) time,
								timeOffset + 86399, true,previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
					}
					SystemClock.sleep(10L);
					requestPlaybackRange(serverClient, playerIndex, false, 9,previewView.getChannelId(),
							(int) time, timeOffset + 86399);
					previewView.setPlayMode(4611);
				} else {
					sendPlaybackCommand(serverClient, playerIndex, previewView.getAudioState(), (int) time,
							timeOffset + 86399, true,previewView.getChannelId(),previewView.getPreCodeStream(),previewView.getEventType());
					previewView.setPlayMode(4608);
				}
				previewView.refreshPlayback();
				previewView.setRenderReady(true);
				if (previewView.getSelectState())
					this.updateForPlayer(previewView);
			} else {
				previewView.stopDecodeThread();
				previewView.setPlayMode(4615);
				// Converts seconds to microseconds, which is the unit getCurrentTimestamp uses
				// elsewhere, such as the division by 1000000L in onPlaybackClosed.
				previewView.setCurrentTimestamp(time * 1000 * 1000);
				if (previewView.getSelectState()) {
					updateForPlayer(previewView);
				}
				// Stays false until the restarted decode thread is running, so stale frames are
				// not drawn.
				previewView.setRenderReady(false);
				previewView.startDecodeThread();

			}
		}
	}



	private boolean removePendingItem(String name, int index) {
		if (this.pendingItems == null)
			return false;
		// The lock is held while the list is scanned and while the match is removed. Only the
		// first entry with that name and index is removed.
		this.listLock.lock();
		int j = this.pendingItems.size();
		boolean ret = false;
		for (int i = 0; i < j; i++) {
			ChannelItem item = this.pendingItems.get(i);
			if ((item.index == index) && (item.name.equals(name))) {
				this.pendingItems.remove(i);
				ret = true;
				break;
			}
		}
		this.listLock.unlock();
		return ret;
	}

	/**
	 * Returns the index of the first pending item with this name and removes that item. Returns -1
	 * when there is no match or no list.
	 */
	private int takePendingIndex(String paramString) {
		if (this.pendingItems == null)
			return -1;
		this.listLock.lock();
		int j = this.pendingItems.size();
		int i = -1;
		for (int result = 0; ; result++) {
			if (result >= j)
				break;
			ChannelItem localChannelItem =  this.pendingItems.get(result);
			if (localChannelItem.name.equals(paramString)) {
				i = localChannelItem.index;
				this.pendingItems.remove(result);
				break;
			}
		}
		this.listLock.unlock();
		return i;
	}

	private boolean removeActiveChannel(String name, int index) {
		if (this.activeChannels == null)
			return false;
		// activeChannels is guarded by frameLock, not by listLock, so the two lists have separate
		// locks.
		this.frameLock.lock();
		int j = this.activeChannels.size();
		boolean ret = false;
		for (int i = 0; i < j; i++) {
			ChannelItem item =this.activeChannels.get(i);
			if ((item != null) && (item.name.equals(name))
					&& (item.index == index)) {
				this.activeChannels.remove(item);
				ret = true;
				break;
			}
		}
		this.frameLock.unlock();
		return ret;
	}

	@Override
	public void onServerClientChanged(LiveVideoView videoView, ServerClient server, int index,boolean paramBoolean)
	{
		if ((videoView == null) || (server==null))
			return;
		videoView.setRenderReady(true);
		this.lastEventType = 4608;
		this.dirty = true;
		videoView.setRenderReady(true);

		if (AppConfig.syncPlayback) {
			// With sync playback, a newly bound view takes the shared device info and the selected
			// view's mode, so all views stay in step.
			DeviceInfo deviceInfo = this.playbackManager.getDeviceInfo(true, false);
			videoView.setDeviceInfo(deviceInfo);
			LiveVideoView podSurface = this.playbackManager.getSelectedView();
			if (podSurface != null)
				this.lastEventType = podSurface.getPlayMode();
		}
		videoView.setPlayMode(this.lastEventType);
		// These values are read before bindServerClient and written back after it, so rebinding
		// keeps the view's day, event type and position.
		int timeOffset = videoView.getTimeOffset();
		int streamType = AppConfig.getStreamType();
		int eventType =  videoView.getEventType();
		long timeStamp = videoView.getCurrentTimestamp();
		videoView.setStreamType(streamType);
		bindServerClient(videoView, server, index);

		videoView.setTimeOffset(timeOffset);
		videoView.setMoveDirectionType(5123);
		videoView.setPreCodeStream(videoView.getPreCodeStream());
		videoView.setEventType(eventType);
		videoView.setCurrentTimestamp(timeStamp);
		// Requests the whole day, from timeOffset through timeOffset + 86399 seconds.
		this.sendPlaybackRequest(server, server.getDeviceType(), index, videoView.getTimeOffset(), videoView.getTimeOffset()+ 86399, streamType, videoView.getEventType());
		videoView.refreshPlayback();
		if ( videoView.getSelectState()) {
			this.refreshDateList(server, (long) index);
		}
	}

	@Override
	public void onPlaybackClosed(LiveVideoView videoView, ServerClient serverClient, int index) {
		if ((videoView == null) || (serverClient==null))
			return;
		// Sends a stop command at the view's current position. The microsecond timestamp is
		// divided by 1000000L to give seconds.
		sendPlaybackCommand(serverClient, index,videoView.getAudioState(), (int) (videoView.getCurrentTimestamp() / 1000000L),
				videoView.getTimeOffset() + 86399, false, videoView.getChannelId(),videoView.getPreCodeStream(),videoView.getEventType());
		this.resetThumbnail();
		videoView.setPlayMode(4608);
		this.dirty = true;
		videoView.setRenderReady(true);
		videoView.setPlaybackInfos(new ArrayList<TimeSegment>());
		if (videoView.getSelectState()) {
			if(this.captureController!=null)
				this.captureController.setButtonState(2, false);
			if(operationView!=null)
			{
				operationView.setAudioState(0);
			}
			if (this.timeBar != null)
				this.timeBar.setPlaybackTime(new ArrayList<>());
			if (this.calendarPopup != null) {
				// The placeholder "0-0-0" stands for a list with no record dates.
				String[] arr = new String[] { "0-0-0" };
				this.calendarPopup.setRecordDates(arr);
				bottomOverlay2.setRecordDates(arr);
			}
			videoView.setCurrentTimestamp(0L);
		}
		if (videoView.getRecordState())
			videoView.stopRecord();
		if (videoView.getAudioState())
			videoView.setAudioState(false);
		if (this.playbackManager != null) {
			this.playbackManager.closeView(videoView);
			// When closing a view turns sync playback from off to on, currentWindow is reset and
			// the unselected channels are reset.
			boolean ac =AppConfig.syncPlayback;
			AppConfig.syncPlayback =this.playbackManager
					.isSyncPlayback();
			if ((ac==false)&& (AppConfig.syncPlayback)) {
				this.currentWindow = -1;
				this.resetUnselectedChannels();
			}
		}
		if (this.controlBar != null) {
			this.controlBar.setExpanded(false);
			this.controlBar.refreshLayout();
		}
	}

	@Override
	public boolean onSwitchChannel(LiveVideoView videoView, int id,boolean paramBoolean) {
		if (videoView == null)
			return false;
		if ((this.backupPanel != null) && (this.backupPanel.isShowing())) {
			return false;
		}
		switch (id) {
		case 1:
			int i = videoView.getPlayerIndex();
			if (i == -1)
				return false;
			DeviceInfo deviceInfo = AppConfig.deviceManager.getDeviceInfo(
					videoView.getServerAddress(), true);
			if (deviceInfo == null)
				return false;
			int index = deviceInfo.channelCount;
			// Channel numbers run from 1 to channelCount and wrap around at both ends. For
			// example, next after channelCount gives 1, and previous from 1 gives channelCount.
			if (paramBoolean == true) //下一通道
				i = (i == index) ? 1 : (i + 1);
			else if (i == 1)  //第一个
				i = index;
			else
				i--;

			this.updatePlayerSelection(videoView.getServerAddress(),i,-1,true);
			if (this.channelList != null)
				this.channelList.refreshChannels(true, getSelectChannelIndex());

			if (this.controlBar != null) {
				this.controlBar.setExpanded(false);
				this.controlBar.refreshLayout();
			}
			if (!this.landscape) {
				if ((this.operationView != null)
						&& (this.operationView.getVisibility() == 0))
					this.hideControls();
			}
			break;
		}
		return true;
	}

	private void playCaptureSound()
	{
		// If the first sound resource cannot be loaded, the second is tried. A player in an
		// invalid state is released and rebuilt once.
		if(this.audioPlayer==null){
			this.audioPlayer= MediaPlayer.create(this.getContext(),video.dvc.connect.R.raw.captureaudio);
			if(this.audioPlayer==null)
				this.audioPlayer= MediaPlayer.create(this.getContext(),video.dvc.connect.R.raw.captureaudio1);
			if(this.audioPlayer!=null)
				this.audioPlayer.start();
		}
		else{
			try {
				this.audioPlayer.start();
			}catch (IllegalStateException e){
				e.printStackTrace();
				this.audioPlayer.release();
				this.audioPlayer=null;
				this.audioPlayer= MediaPlayer.create(this.getContext(),video.dvc.connect.R.raw.captureaudio);
				if(this.audioPlayer==null)
					this.audioPlayer= MediaPlayer.create(this.getContext(),video.dvc.connect.R.raw.captureaudio1);
				if(this.audioPlayer!=null)
					this.audioPlayer.start();
			}

		}

	}

	@Override
	public void onCaptureFinished(String path, String soundPath) {
		// The sound is flagged unless the path is the empty string. A null path also sets the
		// flag.
		if ((path == null) || (!path.equals(""))) {
			this.audioPending = true;
		}
		// The sound and message 4868 are sent only once, when the last pending capture finishes.
		// The message carries "path/&&/soundPath" only when both are non-empty.
		this.pendingCount--;
		if ((this.pendingCount == 0) && (this.audioPending == true)){
			this.playCaptureSound();
			this.audioPending = false;
		}
		if (this.pendingCount == 0) {
			Message message = this.handler.obtainMessage();
			message.what = 4868;
			// soundPath is dereferenced without a null check whenever path is non-empty.
			if ((path != null) && (!path.equals("")) && (!soundPath.equals(""))) {
				message.obj = path + "/&&/" + soundPath;
			}
			this.handler.sendMessage(message);
		}
	}

	@Override
	public void onPlayerSelected(final LiveVideoView playbackSurface) {
		if (playbackSurface == null) {
			return;
		}
		if ((this.backupPanel != null) && (this.backupPanel.isShowing()))
			return;
		if (!this.landscape){
			if( (this.eventPopup!=null) && (this.eventPopup.isShowing()))
				return;
			if(this.calendarPopup!=null && this.calendarPopup.isShowing())
				return;
			int count = 1;
			if (this.playbackManager != null)
				count = this.playbackManager.getViewCount();
			if ((this.overlayView != null) && (this.overlayView.getVisibility() == 4)) {
				if ((this.alarmLayout != null) && (this.alarmLayout.getVisibility() == 4)
						&& (this.bottomPanel != null) && (this.bottomPanel.getVisibility() == 4)) {
					this.hideControls();
				}
			} else if (count == 1) {
				this.hideSidePanels();
				this.showPlaybackPanel();
			} else {
				this.hideControls();
			}
		}else{
			toggleControlBar();
		}
		if (!playbackMode)
			return;
		this.handler.sendEmptyMessage(4868);
		String serverName = playbackSurface.getServerName();
		if ((serverName != null) && (!serverName.equals("")) && (this.channelList != null)) {
			this.channelList.selectChannel(serverName,playbackSurface.getPlayerIndex());
		}
		this.dirty = playbackSurface.isRenderReady();
		updateForPlayer(playbackSurface);
		int time = playbackSurface.getTimeOffset();
		// A view with no day set takes the calendar's selected date, stored in seconds.
		if (time == 0){
			time = (int) (this.calendarPopup.getSelectedDate().getTime() / 1000L);
			playbackSurface.setTimeOffset(time);
		}
		Date date = new Date(time * 1000L);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		if (this.timeBar != null) {
			this.timeBar.setEventType(playbackSurface.getEventType());
			this.timeBar.setPlaybackTime(playbackSurface.getFilteredPlaybackInfos());
			int progressTime = (int) (playbackSurface.getCurrentTimestamp() / 1000000);
			if (progressTime == 0) {
				// With no position, or no filtered recordings, the bar is placed at noon (43200 s)
				// of the view's day.
				progressTime = time + 43200;
			}
			if(playbackSurface.getFilteredPlaybackInfos().size() == 0)
				progressTime = time + 43200;
			this.timeBar.setCurrentDate(date);

			this.timeBar.setStartDate(date);
			// The bar's progress counts seconds from the start date, which is midnight of the
			// view's day.
			progressTime = (int) (progressTime- this.timeBar.getStartDate().getTime()/ 1000L);
			this.timeBar.setProgress(progressTime);
		}
		if (playbackSurface.getTimeOffset() != 0) {
			this.calendarPopup.setDate(date);
			bottomOverlay2.setDate(date);
			refreshDateList(playbackSurface.getServerClient(), (long) playbackSurface.getPlayerIndex());
		}
		if (this.timeText != null) {
			    String dateStr="";
			    if(timeBar!=null)
			    	dateStr = timeBar.getTimeText(timeBar.getProgress());
				if (!this.landscape && this.playbackMode) {
					// Assumes the time text has a space in it. If it has none, indexOf returns -1
					// and substring throws.
					dateStr = dateStr.substring(0, dateStr.indexOf(" ")) + separator
							+ dateStr.substring(dateStr.indexOf(" ") + 1);
				}
				this.timeText.setText(dateStr);

		}
	}

	@Override
	public void onPlayerUnselected(final LiveVideoView playbackSurface) {
		if (playbackSurface == null) {
			return;
		}
		if ((this.backupPanel != null) && (this.backupPanel.isShowing()))
			return;
		if (this.captureController != null)
			this.captureController.setButtonState(2 , playbackSurface.getRecordState());
		if (playbackSurface.getAudioState()) {
			if(operationView!=null)
				operationView.setAudioState(1);
			audioButton2
					.setBackgroundResource(video.dvc.connect.R.drawable.audio_themecolor);
		} else {
			if(this.landscape)
			   audioButton2
					.setBackgroundResource(video.dvc.connect.R.drawable.audiowhite);
			else
				audioButton2
						.setBackgroundResource(video.dvc.connect.R.drawable.audiogray);
			if(operationView!=null)
				operationView.setAudioState(0);
			if (this.audioChannels != null)
				if (this.audioChannels.size() <= 0) {
					audioButton2
							.setBackgroundResource(video.dvc.connect.R.drawable.audio_disable);
				}
		}
		updateForPlayer(playbackSurface);
		int time = playbackSurface.getTimeOffset();
		if (playbackSurface.getPlayerIndex()==-1)
			time=0;
		if (time == 0){
			time = (int) (this.calendarPopup.getSelectedDate().getTime() / 1000L);
			playbackSurface.setTimeOffset(time);
		}

		Date date = new Date(time * 1000L);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		if (this.timeBar != null) {
			this.timeBar.setPlaybackTime(playbackSurface.getFilteredPlaybackInfos());
			time = (int) (playbackSurface.getCurrentTimestamp() / 1000000);
            if (time == 0) {
				time = playbackSurface.getTimeOffset() + 43200;
			}
			this.timeBar.setCurrentDate(date);

			this.timeBar.setStartDate(date);
			time = (int) (time- this.timeBar.getStartDate().getTime()/ 1000L);
			this.timeBar.setProgress(time);
		}
        if (playbackSurface.getTimeOffset() != 0) {
            this.calendarPopup.setDate(date);
            bottomOverlay2.setDate(date);
            refreshDateList(playbackSurface.getServerClient(), (long) playbackSurface.getPlayerIndex());
        }

		if (this.timeText != null) {
				String dateStr="";
			if(this.timeBar!=null)
			    dateStr= this.timeBar.getTimeText(timeBar.getProgress());
			if (!this.landscape && this.playbackMode) {
				dateStr = dateStr.substring(0, dateStr.indexOf(" ")) + separator
						+ dateStr.substring(dateStr.indexOf(" ") + 1);
			}
			this.timeText.setText(dateStr);
		}
	}

	@Override
	public void onPlayTimeUpdate(LiveVideoView playbackSurface, int playbackViewId, long timestamp) {
		if(timestamp == 0)
			return;
		if(!playbackMode){
			seekRequested = true;
			return;
		}
		if (this.timeBar == null)
			return;
		if (playbackSurface == null) {
			return;
		}
		if (!playbackSurface.getSelectState()) {
			return;
		}
		if(playbackSurface.getPlayerIndex() != playbackViewId){
			return;
		}
		if (playbackSurface.getPlayMode() == 4614) {
			return;
		}
		// The values -256 and -257 are signals, not times. Each is forwarded as its own handler
		// message.
		if(timestamp == -256L){
			handler.sendEmptyMessage(4889);
			return;
		}
		else if(timestamp == -257L){
			handler.sendEmptyMessage(4890);
			return;
		}
		if ((this.dateChanging)) {
			return;
		}
		// Converts the microsecond timestamp to seconds from the bar's start date. For example,
		// 1000000 µs past a midnight start gives 1.
		int data = (int) (timestamp / 1000000 - this.timeBar.getStartDate().getTime()/1000L);
		// While a 5122 or 5121 move with a rewind index above 0 is running, progress updates are
		// ignored.
		if ((playbackSurface.getMoveDirectionType() == 5122)
				&& (playbackSurface.getRewindIndex() > 0)) {
			return;
		}
		if ((playbackSurface.getMoveDirectionType() == 5121)
				&& (playbackSurface.getRewindIndex() > 0)) {
			return;
		}
		playbackSurface.setMoveDirectionType(5120);
		Date date = new Date(timestamp/ 1000L);
		Date d = calendarPopup.getSelectedDate();
		if(d==null)
			return;
		// the playing day differs from the selected day
		if(playbackMode)
		if(!AppConfig.getDateFormat("yyyy-MM-dd").format(date).equals(AppConfig.getDateFormat("yyyy-MM-dd").format(d)))
		  if(playbackSurface.getPlayMode()==4611)
		    if((playbackSurface.getServerClient().getDeviceType()==6)||(playbackSurface.getServerClient().getDeviceType()==9))
			  sendSwitchMessage(playbackSurface);
		selectedOffset = data;
		Message m = handler.obtainMessage();
		m.arg1 = selectedOffset;
		m.what = 4872;
		handler.sendMessage(m);

	}
	private void sendSwitchMessage(LiveVideoView videoView)
	{
		Message m = handler.obtainMessage();
		m.obj = videoView;
		m.what = 4885;
		handler.sendMessage(m);
	}
	public class RefreshTask implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(5377);
		}
	}
}
