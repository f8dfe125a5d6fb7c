package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.PlaybackTimeBar;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackView2 extends BaseLayout implements
		PreviewPanel.PreviewListener, FrameListListener, PlayerStateListener,
		DeviceChannelLayout.DeviceChannelCallback, ClickCallback, ChannelEventListener, LifecycleCallback {
	// Replaces the space between date and time in the date label
	private static String blankText = " ";
	PlaybackContext playbackContext;
	private int operationBarHeight;
	private int operationButtonSize;
	private int timeBarScaleColor;
	private int timeBarBackgroundColor;
	private int timeBarTextColor;
	private boolean initialized = false;
	private final int maxChannels;
	private final Object lock;
	private ReentrantLock cacheLock;
	private ArrayList<ChannelItem> cachedChannelList;
	private ReentrantLock decodeLock;
	private ArrayList<ChannelItem> decodeList;
	private ReentrantLock listLock;
	private RecorderInterface recorder;
	private BaseLayout rootLayout;
	private BaseLayout contentLayout;
	private PlaybackManager playbackManager;
	private BaseLayout timeBarContainer;
	private BaseLayout operationLayout;
	private BaseLayout liveControlLayout;
	private BaseLayout channelPanel;
	private DeviceChannelLayout channelList;
	private BaseLayout tipLayout;
	private TipView tipView;
	private BaseLayout dateLabelLayout;
	private BaseLayout fullScreenLayout;
	private BaseLayout overlayLayout;
	private BaseLayout previewLayout;
	private TextView channelPanelDivider;
	private TextView titleLabel;
	private TextView subtitleLabel;
	private boolean isLandscape;
	private boolean isPlayback;
	private String deviceId;
	private String currentServer;
	private int screenWidth;
	private int screenHeight;
	private int titleBarHeight;
	private int videoAreaHeight;
	private int liveButtonSize;
	private int buttonSpace;
	private int buttonGap;
	private int dateLabelHeight;
	private int fullScreenButtonSize;
	private int timeBarHeight;
	private int thumbnailHeight;
	private TimerTask hideTask;
	private Button rewindButton;
	private Button captureButton;
	private Button audioButton;
	private TextView timeBarTopDivider;
	private TextView operationBarDivider;
	private TextView liveControlDivider;
	private PlaybackTimeBar timeBar;
	private CalendarPopup calendarPopup;
	private WeekCalendarView weekCalendar;
	private FrameLayout timeBarFrame;
	private TextView dateText;
	private TextView dateLabelDivider;
	private TextView timeBarDivider;
	private boolean isTouchingTimeBar;
	private PlaybackOperationView operationView;
	private int maxProgress;
	private long startTime;
	private Gallery thumbnailGallery;
	private ThumbnailAdapter thumbnailAdapter;
	private ThumbnailLoader thumbnailLoader;
	private int seekTime;
	private BaseLayout loadingLayout;
	private TextView noThumbnailLabel;
	private View.OnTouchListener buttonTouchListener;

	public class RefreshTask implements Runnable {
		@Override
		public void run() {
			PlaybackView2.this.handler.sendEmptyMessage(5377);
		}
	}

	public static class FrameData {
		public int width = 0;
		public int height = 0;
		public long timestamp = 0L;
		public Bitmap bitmap = null;
		public byte[] data = null;
		public int type = 0;
		public int size = 0;
	}

	class ChannelItem {
		public String name = "";
		public int index = -1;
	}

	private void initTimeBarLayout() {
		int width = screenWidth;
		int areaHeight = screenHeight - videoAreaHeight - operationBarHeight;
		int dateLabelTop = areaHeight - this.timeBarHeight - this.dateLabelHeight;
		int scaledThumbnailWidth = DesignSizes.thumbnailWidth * AppGlobals.screenHeight / 1136;
		thumbnailHeight = DesignSizes.thumbnailHeight * AppGlobals.screenHeight / 1136;
		timeBarContainer = addLayout(getContext(), rootLayout, width, areaHeight, 0, videoAreaHeight);
		// Start of today, or of the day of the requested start time
		Calendar calendar = new GregorianCalendar();
		// Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so this zeroes the
		// clock on today's date; milliseconds are left as they are.
		calendar.set(11, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		Date time = calendar.getTime();
		long startTime = this.startTime;
		// A non-zero startTime is in milliseconds and overrides today; it is truncated to midnight
		// of that day in the same way.
		if (startTime != 0L) {
			time = new Date(startTime);
			time.setHours(0);
			time.setMinutes(0);
			time.setSeconds(0);
		}
		timeBarFrame = new FrameLayout(getContext());
		int labelHeight;
		timeBarContainer.addView(timeBarFrame,
				new AbsoluteLayout.LayoutParams(width, dateLabelTop - (labelHeight = this.dateLabelHeight), 0, labelHeight));
		dateLabelLayout = addLayout(getContext(), timeBarContainer, width, this.dateLabelHeight, 0, dateLabelTop);
		dateLabelLayout.setId(4101);
		dateLabelLayout.setBackgroundColor(timeBarBackgroundColor);
		int textSize = AppGlobals.defaultTextSize;
		this.dateText = addTextView(getContext(), dateLabelLayout, "",
				getResources().getColor(video.dvc.connect.R.color.common_text), textSize, 17, width,
				this.dateLabelHeight, 0, 0, 1);
		timeBarTopDivider = addLabel(getContext(), timeBarContainer, "", width, 1, 0, 0, 1);
		timeBarTopDivider.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));
		dateLabelDivider = addLabel(getContext(), timeBarContainer, "", width, 1, 0, dateLabelTop - 1, 1);
		dateLabelDivider.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));
		timeBarDivider = addLabel(getContext(), timeBarContainer, "", width, 1, 0, areaHeight - this.timeBarHeight - 1, 1);
		timeBarDivider.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));
		this.timeBar = new PlaybackTimeBar(getContext());
		int barHeight;
		this.timeBar.setLayoutParams(
				new AbsoluteLayout.LayoutParams(width, barHeight = this.timeBarHeight, 0, areaHeight - barHeight));
		this.timeBar.setOrientation(1);
		this.timeBar.setCurrentDate(time);
		// Subtracting zero leaves the start date at the midnight computed above, with any
		// sub-second part dropped by the divide and multiply.
		Date date = new Date((time.getTime() / 1000L - 0L) * 1000L);
		this.timeBar.setStartDate(date);
		// 43200 seconds is twelve hours, so the bar first opens at noon of the chosen day;
		// progress is always seconds from the start date.
		this.timeBar.setProgress(time.getTime() / 1000L + 43200L - date.getTime() / 1000L);
		this.timeBar.setColors(timeBarBackgroundColor, timeBarScaleColor, timeBarTextColor);
		this.timeBar.setOnSeekBarChangeListener(new PlaybackTimeBar.OnSeekBarChangeListener() {
			@Override
			public void onStopZoom(PlaybackTimeBar bar, float scale) {
				LogUtil.debug("-----------onStopZoom-------------");
				if (!PlaybackView2.this.isLandscape) {
					PlaybackView2.this.cancelHideTimer();
					PlaybackView2.this.startHideTimer();
				}
				PlaybackView2.this.isTouchingTimeBar = false;
			}

			@Override
			public void onStopTrackingTouch(PlaybackTimeBar bar, long seconds, int action) {
				LogUtil.debug("-----------onStopTrackingTouch-------------");
				if (PlaybackView2.this.previewLayout != null && PlaybackView2.this.previewLayout.getVisibility() == 0) {
					PlaybackView2.this.previewLayout.setVisibility(4);
				}
				if (PlaybackView2.this.thumbnailLoader != null) {
					PlaybackView2.this.thumbnailLoader.setSelectedTime(0L);
				}
				if (bar != null && PlaybackView2.this.playbackManager != null) {
					if (!PlaybackView2.this.isLandscape) {
						PlaybackView2.this.startHideTimer();
					}
					if (seconds == 0L) {
						return;
					}
					Date currentDate = bar.getCurrentDate();
					if (currentDate == null) {
						return;
					}
					int direction = 5121;
					// Offset is seconds since the bar's start date; a drop past maxProgress pins
					// the bar there and switches every window to the 5122 direction type instead
					// of 5121.
					long offset = seconds - bar.getStartDate().getTime() / 1000L;
					if (offset > PlaybackView2.this.maxProgress) {
						bar.setProgress(offset);
						direction = 5122;
					}
					// With several windows shown and onlyCurrentWindow off, each window gets the
					// direction; otherwise the selected window is used, and onlyCurrentWindow
					// stops after one pass.
					int count = PlaybackView2.this.playbackManager.getWindowCount();
					for (int index = 0; index < count; index++) {
						PlayWindow window;
						if (!AppGlobals.onlyCurrentWindow && !PlaybackView2.this.playbackManager.isSingleWindowShown()
								&& count != 1) {
							window = PlaybackView2.this.playbackManager.getWindow(index);
						} else {
							window = PlaybackView2.this.playbackManager.getSelectedWindow();
						}
						if (window != null) {
							window.setMoveDirectionType(direction);
						}
						if (AppGlobals.onlyCurrentWindow) {
							break;
						}
					}
					// The listener reports seconds, so it is scaled to milliseconds for Date.
					Date date = new Date(1000L * seconds);
					if (PlaybackView2.this.calendarPopup != null) {
						PlaybackView2.this.calendarPopup.setDate(date);
						PlaybackView2.this.weekCalendar.setDate(date);
					}
					if (PlaybackView2.this.dateText != null) {
						PlaybackView2.this.dateText.setText(AppGlobals.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
						String s = PlaybackView2.this.dateText.getText().toString();
						// In portrait playback the space between date and time is swapped for
						// blankText; indexOf(" ") assumes the formatted text contains a space, as
						// the "yyyy-MM-dd HH:mm:ss" pattern does.
						String s1 = !PlaybackView2.this.isLandscape && PlaybackView2.this.isPlayback
								? s.substring(0, s.indexOf(" ")) + PlaybackView2.blankText + s.substring(s.indexOf(" ") + 1)
								: s;
						PlaybackView2.this.dateText.setText(s1);
					}
					String s = AppGlobals.getDateFormat("yyyy-MM-dd").format(date);
					String s1 = AppGlobals.getDateFormat("yyyy-MM-dd").format(currentDate);
					// Dragged onto another day: reload that day
					if (PlaybackView2.this.isPlayback && !s.equals(s1)) {
						PlaybackView2.this.switchDate(date);
						PlaybackView2.this.isTouchingTimeBar = false;
						return;
					}
					// isTouchingTimeBar is cleared only on the two paths that act on the drop; a
					// zero time or a null date returns with it still set.
					PlaybackView2.this.seekTo(seconds);
					PlaybackView2.this.isTouchingTimeBar = false;
					return;
				}
			}

			@Override
			public void onStartZoom(PlaybackTimeBar bar, float x, float y) {
				PlaybackView2.this.isTouchingTimeBar = true;
				PlaybackView2.this.cancelHideTimer();
			}

			@Override
			public void onProgressChanged(PlaybackTimeBar bar, float x, float y, long time, int touchCount) {
				// seekTime holds the bar time as an int, so it is shared with the thumbnail and
				// record checks below.
				PlaybackView2.this.seekTime = (int) time;
				PlaybackView2.this.isTouchingTimeBar = true;
				PlaybackView2.this.cancelHideTimer();
				String s = bar.formatProgress(bar.getProgress());
				if (PlaybackView2.this.dateText != null) {
					String s1 = !PlaybackView2.this.isLandscape && PlaybackView2.this.isPlayback
							? s.substring(0, s.indexOf(" ")) + PlaybackView2.blankText + s.substring(s.indexOf(" ") + 1)
							: s;
					PlaybackView2.this.dateText.setText(s1);
				}
				// Outside playback the gallery follows the drag: the thumbnail index is looked up
				// from absolute seconds, progress plus the start date.
				if (!PlaybackView2.this.isPlayback) {
					if (PlaybackView2.this.previewLayout != null && PlaybackView2.this.thumbnailGallery != null) {
						if (PlaybackView2.this.previewLayout.getVisibility() == 4) {
							PlaybackView2.this.previewLayout.setVisibility(0);
							PlaybackView2.this.previewLayout.bringToFront();
						}
						PlaybackView2 view = PlaybackView2.this;
						if (!view.hasThumbnailAt((long) view.seekTime)) {
							PlaybackView2.this.noThumbnailLabel.setVisibility(0);
						} else {
							PlaybackView2.this.noThumbnailLabel.setVisibility(4);
							int index = PlaybackView2.this.getThumbnailIndex(
									(long) bar.getProgress() + bar.getStartDate().getTime() / 1000L);
							PlaybackView2.this.thumbnailGallery.setSelection(index);
							PlaybackView2.this.thumbnailAdapter.setSelectedIndex(index);
						}
					}
				} else {
					// A two-finger gesture is a zoom, so the preview is hidden and the selected
					// thumbnail time is reset to zero rather than shown.
					if (touchCount >= 2) {
						if (PlaybackView2.this.previewLayout != null && PlaybackView2.this.previewLayout.getVisibility() == 0) {
							PlaybackView2.this.previewLayout.setVisibility(4);
						}
						if (PlaybackView2.this.thumbnailLoader != null) {
							PlaybackView2.this.thumbnailLoader.setSelectedTime(0L);
						}
						return;
					}
					// Only a single window whose server type is 10 shows drag previews;
					// previewLayout and loadingLayout are used without null checks here.
					if (PlaybackView2.this.isSingleCameraDevice() && PlaybackView2.this.thumbnailLoader != null) {
						if (PlaybackView2.this.calendarPopup != null && PlaybackView2.this.calendarPopup.isShowing()) {
							PlaybackView2.this.calendarPopup.dismiss();
						}
						if (PlaybackView2.this.previewLayout.getVisibility() == 4) {
							PlaybackView2.this.previewLayout.setVisibility(0);
							PlaybackView2.this.previewLayout.bringToFront();
						}
						PlaybackView2 view = PlaybackView2.this;
						if (!view.hasRecordAt((long) view.seekTime)) {
							PlaybackView2.this.loadingLayout.setVisibility(4);
							PlaybackView2.this.noThumbnailLabel.setVisibility(0);
						} else {
							PlaybackView2.this.noThumbnailLabel.setVisibility(4);
							// The loading indicator stays up until the loader has the thumbnail
							// for this time; with an empty adapter the no-thumbnail label is shown
							// as well.
							if (PlaybackView2.this.thumbnailLoader.isTimeLoaded((long) PlaybackView2.this.seekTime)) {
								PlaybackView2.this.loadingLayout.setVisibility(4);
							} else {
								PlaybackView2.this.loadingLayout.setVisibility(0);
								if (PlaybackView2.this.thumbnailAdapter.getCount() == 0) {
									PlaybackView2.this.noThumbnailLabel.setVisibility(0);
								}
							}
						}
					}
				}
			}

			@Override
			public void onStartTrackingTouch(PlaybackTimeBar bar) {
				PlaybackView2.this.isTouchingTimeBar = true;
				PlaybackView2.this.cancelHideTimer();
			}

			@Override
			public void onLongPressed() {
				LogUtil.debug("----------1-------onLongPressed-------------");
				if (!PlaybackView2.this.isPlayback) {
					return;
				}
				// A long press with more or fewer than one touch point cancels the preview, the
				// same as a zoom.
				if (PlaybackView2.this.timeBar != null && PlaybackView2.this.timeBar.getPointCount() != 1) {
					if (PlaybackView2.this.previewLayout != null && PlaybackView2.this.previewLayout.getVisibility() == 0) {
						PlaybackView2.this.previewLayout.setVisibility(4);
					}
					if (PlaybackView2.this.thumbnailLoader != null) {
						PlaybackView2.this.thumbnailLoader.setSelectedTime(0L);
					}
					return;
				}
				PlaybackView2 view = PlaybackView2.this;
				if (!view.hasRecordAt((long) view.seekTime)) {
					return;
				}
				// A thumbnail is requested only when the time has a record and is not loaded yet;
				// playback is stopped and the loader cleared first so the new request replaces any
				// earlier one.
				if (PlaybackView2.this.isSingleCameraDevice() && PlaybackView2.this.thumbnailLoader != null
						&& !PlaybackView2.this.thumbnailLoader.isTimeLoaded((long) PlaybackView2.this.seekTime)) {
					PlaybackView2.this.stopAllPlayback();
					PlaybackView2.this.thumbnailLoader.clear();
					PlaybackView2.this.thumbnailLoader.setSelectedTime((long) PlaybackView2.this.seekTime);
					PlaybackView2 target = PlaybackView2.this;
					target.requestThumbnail(target.seekTime, 0);
				}
			}
		});
		timeBarContainer.addView(this.timeBar);
		if (!isPlayback) {
			// Outside playback the bar is fixed: no zooming, a fixed scale and a fixed progress
			// value.
			this.timeBar.setCanZoom(false);
			this.timeBar.setScale(120.0F);
			this.timeBar.setProgress(1.2528E06F);
			TextView label = this.dateText;
			PlaybackTimeBar bar = this.timeBar;
			label.setText(bar.formatProgress(bar.getProgress()));
		} else {
			long requestedTime = this.startTime;
			// A requested start time in milliseconds moves the cursor to that second, measured
			// from the start date.
			if (requestedTime > 0L) {
				PlaybackTimeBar bar = this.timeBar;
				bar.setProgress(requestedTime / 1000L - bar.getStartDate().getTime() / 1000L);
			}
			TextView label = this.dateText;
			PlaybackTimeBar bar = this.timeBar;
			label.setText(bar.formatProgress(bar.getProgress()));
		}
	}

	/**
	 * Expects exactly one window with a selected window present; getSelectedWindow() is
	 * dereferenced without a check.
	 */
	public boolean isSingleCameraDevice() {
		if (playbackManager.getWindowCount() == 1) {
			PlayWindow window = playbackManager.getSelectedWindow();
			if (window.getServerClient() != null && window.getServerClient().getServerType() == 10) {
				return true;
			}
		}
		return false;
	}

	private void initOperationLayout() {
		int width = screenWidth;
		int barHeight = this.operationBarHeight;
		int buttonSize = this.operationButtonSize;
		// Four button widths are taken from the screen width, and the rest is split into eighths
		// for items and thirds for spacing.
		int usableWidth = width - buttonSize * 4;
		int itemWidth = usableWidth / 8;
		int buttonTop = (barHeight - buttonSize) / 2;
		int spacing = (usableWidth - itemWidth * 2) / 3;
		// The bar is pinned to the bottom of the screen; liveControlLayout takes the same
		// rectangle, and only one of the two is visible for a given mode.
		operationLayout = addLayout(getContext(), rootLayout, width, barHeight, 0, screenHeight - barHeight);
		operationLayout.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_title_bg));
		// Clicking the bar in portrait restarts the auto-hide timer, so the controls stay up while
		// in use.
		operationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!PlaybackView2.this.isLandscape) {
					PlaybackView2.this.cancelHideTimer();
					PlaybackView2.this.startHideTimer();
				}
			}
		});
		operationBarDivider = addLabel(getContext(), operationLayout, "", width, 1, 0, 0, 1);
		operationBarDivider.setBackgroundColor(Color.rgb(215, 215, 215));
		operationView = new PlaybackOperationView(getContext());
		operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, barHeight, 0, 0));
		operationView.init();
		operationView.setEventState(2);
		operationView.setCallback(new PlaybackOperationView.Callback() {
			@Override
			public void onDeviceSelect() {
				BurialPointUtil.getInstance().sendClickEventPlaybackDevSelect(PlaybackView2.this.getConfigurationState());
				PlaybackView2.this.showDeviceSelect();
			}

			@Override
			public void onAudio() {
				BurialPointUtil.getInstance().sendClickEventPlaybackAudio(PlaybackView2.this.getConfigurationState());
				// If audio cannot be turned on, the button is set back to state 0 so it does not
				// look active.
				if (!PlaybackView2.this.toggleAudio()) {
					PlaybackView2.this.operationView.setAudioState(0);
				}
			}

			@Override
			public void onDivisionMode(View view) {
				BurialPointUtil.getInstance().sendClickEventPlaybackDivisionMode(PlaybackView2.this.getConfigurationState());
				PlaybackView2.this.showDivisionModePopup(view);
			}

			@Override
			public void onRecordingType() {
				BurialPointUtil.getInstance().sendClickEventPlaybackRecordingType(PlaybackView2.this.getConfigurationState());
				PlaybackView2.this.showRecordTypePopup();
			}

			@Override
			public void onDateChange() {
				BurialPointUtil.getInstance().sendClickEventPlaybackDateChange(PlaybackView2.this.getConfigurationState());
				PlaybackView2.this.toggleCalendar();
			}
		});
		operationLayout.addView(operationView);
		if (!isPlayback) {
			operationLayout.setVisibility(4);
		}
	}

	private void initLiveControlLayout() {
		int width = screenWidth;
		int barHeight = this.operationBarHeight;
		int buttonSize = this.liveButtonSize;
		// The two buttons split the width into four equal gaps: the capture button starts after
		// one gap and the audio button after three gaps plus one button width.
		int buttonSpacing = (width - buttonSize * 2) / 4;
		int buttonTop = (barHeight - buttonSize) / 2;
		this.liveControlLayout = addLayout(getContext(), rootLayout, width, barHeight, 0, screenHeight - barHeight);
		this.liveControlLayout.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_title_bg));
		// Swallows clicks so they do not reach the views below
		this.liveControlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {}
		});
		liveControlDivider = addLabel(getContext(), this.liveControlLayout, "", width, 1, 0, 0, 1);
		liveControlDivider.setBackgroundColor(Color.rgb(215, 215, 215));
		Context context = getContext();
		BaseLayout layout = this.liveControlLayout;
		int buttonHeight = buttonSize;
		captureButton = addButton(context, layout, "", buttonSize, buttonHeight, buttonSpacing, buttonTop, 1);
		captureButton.setId(4353);
		captureButton.setBackgroundResource(video.dvc.connect.R.drawable.capturewhite);
		captureButton.setOnTouchListener(buttonTouchListener);
		audioButton = addButton(getContext(), this.liveControlLayout, "", buttonSize, buttonHeight,
				buttonSize + buttonSpacing * 3, buttonTop, 1);
		audioButton.setId(4356);
		audioButton.setBackgroundResource(video.dvc.connect.R.drawable.audiowhite);
		audioButton.setOnTouchListener(buttonTouchListener);
		if (isPlayback) {
			this.liveControlLayout.setVisibility(4);
		}
	}

	private void initChannelPanel() {
		int width = screenWidth;
		// The panel fills the area between the video and the bottom bar, shifted down by
		// titleBarHeight, and starts hidden.
		int panelHeight = screenHeight - videoAreaHeight - operationBarHeight - titleBarHeight;
		channelPanel = addLayout(getContext(), rootLayout, width, panelHeight, 0, videoAreaHeight + titleBarHeight);
		channelPanel.setBackgroundColor(-1);
		channelPanelDivider = addLabel(getContext(), channelPanel, "", width, 1, 0, 0, 1);
		channelPanelDivider.setBackgroundColor(Color.rgb(215, 215, 215));
		if (isPlayback) {
			channelList = new DeviceChannelLayout(getContext(), this, this, rootLayout, displayMode, true);
			// The list starts one pixel down so the top divider stays visible.
			channelList.setLayoutParams(new AbsoluteLayout.LayoutParams(width, panelHeight - 1, 0, 1));
			channelList.setPlaybackMode(true);
			channelList.refresh(true, getSelectChannelIndex());
			channelPanel.addView(channelList);
		}
		channelPanel.setVisibility(4);
	}

	private void initTipLayout() {
		int tipWidth = screenWidth * 2 / 5;
		// The tip is two fifths of the screen width and a quarter of the video height below the
		// title bar, centred vertically in that area and kept a scaled margin from the right edge.
		int tipHeight = (this.videoAreaHeight - this.titleBarHeight) / 4;
		int rightMargin = AppGlobals.screenWidth * 5 / 640;
		Context context = getContext();
		BaseLayout parent = this.rootLayout;
		int tipLeft = screenWidth - tipWidth - rightMargin;
		int areaHeight = this.videoAreaHeight;
		int topOffset = this.titleBarHeight;
		tipLayout = addLayout(context, parent, tipWidth, tipHeight, tipLeft, (areaHeight - topOffset - tipHeight) / 2 + topOffset);
		tipLayout.setVisibility(4);
		tipView = new TipView(getContext());
		tipView.setLayoutParams(new AbsoluteLayout.LayoutParams(tipWidth, tipHeight, 0, 0));
		tipView.init();
		tipLayout.addView(tipView);
		tipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tip is hidden before the click is handled, so the handler sees it gone.
				PlaybackView2.this.hideTipLayout();
				PlaybackView2.this.handleTipClick();
			}
		});
	}

	private void initFullScreenLayout() {
		Context context = getContext();
		BaseLayout parent = this.rootLayout;
		int buttonSize;
		int layoutHeight = buttonSize = this.fullScreenButtonSize;
		fullScreenLayout = addLayout(context, parent, buttonSize, layoutHeight, 0, 0);
		fullScreenLayout.setBackgroundColor(0);
		Context labelContext = getContext();
		BaseLayout labelParent = fullScreenLayout;
		int labelSize;
		int labelHeight = labelSize = this.fullScreenButtonSize;
		TextView view = addLabel(labelContext, labelParent, "", labelSize, labelHeight, 0, 0, 1);
		view.setGravity(17);
		view.setBackgroundResource(video.dvc.connect.R.drawable.enterfs_white_with_shadow);
		fullScreenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PlaybackView2.this.channelPanel == null) {
					return;
				}
				// Only closes an open channel panel; in landscape it stops after hiding, without
				// restoring the window layout or restarting the hide timer.
				if (PlaybackView2.this.channelPanel.getVisibility() == 0) {
					PlaybackView2.this.channelPanel.setVisibility(4);
					if (PlaybackView2.this.operationView != null) {
						PlaybackView2.this.operationView.setDeviceState(0);
					}
					if (PlaybackView2.this.isLandscape) {
						return;
					}
					if (PlaybackView2.this.playbackManager != null) {
						PlaybackView2.this.playbackManager.restoreLayout();
					}
					PlaybackView2.this.updateChannelSelection(false);
					PlaybackView2.this.cancelHideTimer();
					PlaybackView2.this.startHideTimer();
				}
			}
		});
		fullScreenLayout.setVisibility(4);
	}
}
