/*
 * Shows an editor for four picture values of one device channel: brightness, contrast, saturation
 * and hue. It has one slider, a number label, four mode buttons and a bottom bar with two buttons.
 * The four values travel to and from the device packed into one int, one byte each. postColor
 * delivers the device's current values and per-value maxima through handler, which unpacks them
 * into the fields that selectMode reads to set up the slider. Slider moves are sent back at once,
 * and resetColor restores the last saved color. Set the layout params before calling buildLayout,
 * because init reads them, and call buildLayout before bind, selectMode or applyOrientation,
 * because those use the views it creates.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class LiveColorView extends BaseLayout {
	public LiveColorView(Context context) {
		super(context);
	}

	/**
	 * Must be set by bind before any listener or handler message runs; those paths call
	 * deviceInfo.client without a null check.
	 */
	private DeviceInfo deviceInfo;
	/**
	 * Channel number as given to bind; every setChannelColor call passes channel - 1.
	 */
	private int channel;

	/**
	 * When b is true, the slider range is collapsed to 0..0, so getCurrentColor returns -1 until
	 * handler applies the device's maxima; colorValue = -1 marks that no color has been received
	 * yet, and the loading view stays up until handler hides it. When b is false, the stored
	 * values are reused, the panel returns to brightness and any unsaved preview is reverted.
	 */
	public void bind(DeviceInfo obj, int channel, boolean b) {
		deviceInfo = obj;
		this.channel = channel;

		if (b) {
			colorSlider.setRange(0, 0);
			colorSlider.setProgress(0);
			valueLabel.setText("0");

			colorValue = -1;
			deviceInfo.client.setChannelColor(this.channel - 1, 0, 0);

			showLoading(getContext(), this, mWidth, mHeight, 0, 0);
		} else {
			currentMode = brightnessMode;
			selectMode(currentMode, true);
			resetColor();
			hideLoading(LiveColorView.this);
		}
	}

	// maximum of each value, as reported by the device
	public int alphaValue = 0;
	public int red = 0;
	public int green = 0;
	public int blue = 0;

	private int mWidth;
	private int mHeight;
	private boolean isPortrait = true;
	private BaseLayout titleLayout;
	private TextView titleText;
    private TextView valueLabel;
	private PlaybackSeekBar colorSlider;
	private BaseLayout iconBgLayout;
	private ActionButton brightnessButton = null;
	private ActionButton contrastButton = null;
	private ActionButton hueButton = null;
	private ActionButton saturationButton = null;
	private TextView colorLabel;
	private TextView ezcolorLine1;
	private TextView ezcolorLine2;

	/**
	 * Reads the current layout params, so the caller must size the view first; applyOrientation
	 * calls this again after a rotation. Each size is Dimens scaled by a screen side over 1136 or
	 * 640, with integer division: for example, screenHeight 1920 and a Dimens value of 88 give
	 * 1920 * 88 / 1136 = 148.
	 */
	private void init() {
		mWidth = getLayoutParams().width;
		mHeight = getLayoutParams().height;

		isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		if (isPortrait) {// 竖屏
			// height is the title row height and width is the height of the bottom button bar; the
			// layout code uses both fields that way.
			height = AppConfig.screenHeight * Dimens.titleHeight / 1136;

			width = AppConfig.screenHeight * Dimens.barHeight / 1136;

			iconBarHeight = AppConfig.screenHeight * Dimens.smallBarHeight / 1136;

			iconSize = AppConfig.screenHeight * Dimens.iconSize / 1136;
			iconPadding = AppConfig.screenWidth * Dimens.iconPadding / 640;

			thumbSize = AppConfig.screenHeight * Dimens.thumbSize / 1136;

			sliderHeight = AppConfig.screenHeight * Dimens.sliderHeight / 1136;

			// Splits the width left over after four buttons into eight equal gaps, one on each
			// side of each button. For example, mWidth 720, iconSize 60 and iconPadding 10 give
			// (720 - 320) / 8 = 50, so the buttons start at 50, 230, 410 and 590, and the last one
			// ends at 720 - 50.
			yGap = (mWidth - (iconSize + iconPadding * 2) * 4) / 8;
			xGap = AppConfig.screenWidth * Dimens.iconPadding * 4 / 640;
		} else {// 横屏
			// yTop is only computed in landscape; in portrait it keeps its previous value.
			yTop = AppConfig.screenWidth * Dimens.titleTop / 1136;

			height = AppConfig.screenWidth * Dimens.landscapeTitleHeight / 1136;

			width = AppConfig.screenWidth * Dimens.landscapeBarHeight / 1136;

			iconBarHeight = AppConfig.screenWidth * Dimens.barHeight / 1136;

			iconSize = AppConfig.screenWidth * Dimens.iconSize / 1136;

			iconPadding = AppConfig.screenHeight * Dimens.iconPadding / 640;

			thumbSize = AppConfig.screenWidth * Dimens.thumbSize / 1136;

			sliderHeight = AppConfig.screenWidth * Dimens.sliderHeight / 1136;

			xGap = AppConfig.screenWidth * Dimens.iconPadding * 2 / 640;
			// The same eight-gap split, taken vertically from the height left above the bottom
			// bar, because in landscape the icons are stacked in a column.
			yGap = (mHeight
					- width
					- (iconSize + iconPadding * 2) * 4
			) / 8;
		}
	}

	public void buildLayout() {
		init();
		createViews();
	}

	private void createViews() {
		setBackgroundColor(getResources()
				.getColor(video.dvc.connect.R.color.camera_configure_background));

		titleText = addTextView(getContext(), this, getResources()
				.getString(video.dvc.connect.R.string.Help_Live_Brightness), getResources()
				.getColor(video.dvc.connect.R.color.camera_configure_text), AppConfig.titleTextSize, Gravity.CENTER, mWidth, height, 0, 0, 1);

		titleText.setBackgroundColor(getResources()
				.getColor(video.dvc.connect.R.color.camera_configure_title_background));

		// The y offset centres the slider in the band between the title row and the icon bar;
		// valueLabel uses the same offset, in the xGap-wide column to the right of the slider.
		colorSlider = addSeekBar(getContext(), this, video.dvc.connect.R.drawable.camera_thumb, thumbSize, sliderHeight, true,
				mWidth - iconPadding - xGap, sliderHeight, iconPadding, height + (mHeight - height - width - iconBarHeight - sliderHeight) / 2, 1);

		valueLabel = addTextView(getContext(), this, "0", getResources().getColor(video.dvc.connect.R.color.camera_configure_text), AppConfig.titleTextSize, Gravity.CENTER, xGap, sliderHeight, mWidth - xGap, height + (mHeight - height - width - iconBarHeight - sliderHeight) / 2, 1);

		colorSlider.setRemoteRecTouched(new PlaybackSeekBar.SeekListener() {
			@Override
			public void onPreview(int progress) {
				valueLabel.setText("" + progress);

				// Stores the dragged value in the field that belongs to the active mode, so
				// getCurrentColor packs the new value with the other three unchanged.
				switch (currentMode) {
				case brightnessMode:
					currentBrightness = progress;
					break;
				case contrastMode:
					contrast = progress;
					break;
				case hueMode:
					hue = progress;
					break;
				case saturationMode:
					saturation = progress;
					break;
				}

				deviceInfo.client.setChannelColor(channel - 1, getCurrentColor(),1);
			}

			@Override
			public void onValueChanged(int progress) {
				valueLabel.setText("" + progress);
				
				// For deviceType 10, only the label follows the final value; the field stays as it
				// is and nothing is sent, so that device is driven by onPreview alone.
				if(deviceInfo.deviceType == 10){
					return;
				}

				switch (currentMode) {
				case brightnessMode:
					currentBrightness = progress;
					break;
				case contrastMode:
					contrast = progress;
					break;
				case hueMode:
					hue = progress;
					break;
				case saturationMode:
					saturation = progress;
					break;
				}

				deviceInfo.client.setChannelColor(channel - 1, getCurrentColor(),1);
			}
		});

		// The icon bar sits directly above the bottom bar, which occupies the last width pixels of
		// the view.
		iconBgLayout = addLayout(getContext(), this, mWidth, iconBarHeight, 0, mHeight - width - iconBarHeight);

		iconBgLayout.setBackgroundColor(getResources()
				.getColor(video.dvc.connect.R.color.camera_configure_title_background));


		int top = yGap;

		brightnessButton = addActionButton(getContext(), iconBgLayout, video.dvc.connect.R.drawable.ipc_camera_brightness, video.dvc.connect.R.drawable.ipc_camera_brightness_on, video.dvc.connect.R.drawable.ipc_camera_brightness_disable, true, clickListener, iconSize + iconPadding * 2, iconSize, iconBarHeight, iconSize, top, 0);
		// Each button's id is its mode constant; clickListener passes view.getId() straight to
		// selectMode.
		brightnessButton .setId(brightnessMode);
		brightnessButton.setClickState(true);

		top += iconSize + iconPadding * 2 + yGap * 2;

		hueButton = addActionButton(getContext(), iconBgLayout, video.dvc.connect.R.drawable.ipc_camera_hue, video.dvc.connect.R.drawable.ipc_camera_hue_on, video.dvc.connect.R.drawable.ipc_camera_hue_disable, true, clickListener, iconSize + iconPadding * 2, iconSize, iconBarHeight, iconSize, top, 0);
		hueButton.setId(hueMode);

		top += iconSize + iconPadding * 2 + yGap * 2;

		saturationButton = addActionButton(getContext(), iconBgLayout, video.dvc.connect.R.drawable.ipc_camera_saturation, video.dvc.connect.R.drawable.ipc_camera_saturation_on, video.dvc.connect.R.drawable.ipc_camera_saturation_disable, true, clickListener, iconSize + iconPadding * 2, iconSize, iconBarHeight, iconSize, top, 0);
		saturationButton.setId(saturationMode);

		top += iconSize + iconPadding * 2 + yGap * 2;

		contrastButton = addActionButton(getContext(), iconBgLayout, video.dvc.connect.R.drawable.ipc_camera_contrast, video.dvc.connect.R.drawable.ipc_camera_contrast_on, video.dvc.connect.R.drawable.ipc_camera_contrast_disable, true, clickListener, iconSize + iconPadding * 2, iconSize, iconBarHeight, iconSize, top, 0);
		contrastButton.setId(contrastMode);

		// Children are added in a fixed order: divider line, left button, right button, vertical
		// divider. applyOrientation finds them by index 0 to 3, so this order must not change.
		titleLayout = addLayout(getContext(), this, mWidth, width, 0, mHeight - width);

		addTextView(getContext(), titleLayout, "", mWidth, 1, 0, 0, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

		TextView leftButton = addTextView(getContext(), titleLayout, "", mWidth / 2, width - 1, 0, 1, 1);
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setTextColor(getResources().getColor(video.dvc.connect.R.color.camera_configure_text));
		leftButton.setTextSize(AppConfig.buttonTextSize);
		leftButton.setText(getResources().getString(video.dvc.connect.R.string.ServerList_Button_Default));
		leftButton.setBackgroundResource(video.dvc.connect.R.drawable.cfg_ipc_btn_click);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends 0 with last argument 2 and leaves the local values untouched; the panel
				// refreshes only when the device answers through postColor.
				deviceInfo.client.setChannelColor(channel - 1, 0,2);
			}
		});

		TextView rightButton = addTextView(getContext(), titleLayout, "", mWidth / 2, width - 1, mWidth / 2, 1, 1);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setTextColor(getResources().getColor(video.dvc.connect.R.color.camera_configure_text));
		rightButton.setTextSize(AppConfig.buttonTextSize);
		rightButton.setText(getResources().getString(video.dvc.connect.R.string.Configure_Alarm_AreaSet_Save));
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Records the current values as saved, so a later resetColor finds no difference
				// and sends nothing.
				colorValue = getCurrentColor();
				deviceInfo.client.setChannelColor(channel - 1, colorValue,3);
			}
		});

		rightButton.setBackgroundResource(video.dvc.connect.R.drawable.cfg_ipc_btn_click);

		// Vertical divider between the two buttons, two thirds of the bar height with a sixth
		// above it, so it is centred.
		addTextView(getContext(), titleLayout, "", 1, width * 2 / 3 - 1, mWidth / 2, width / 6, 1).setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_line));

	}

	private int yTop;
	private int height;
	private int width;
	private int iconBarHeight;
	private int iconSize;
	private int iconPadding;
	private int thumbSize;
	private int sliderHeight;
	private int yGap;
	private int xGap;

	/**
	 * Used both as view ids and as switch labels in selectMode and the slider listener.
	 */
	private final int brightnessMode = 0x103;
	private final int contrastMode = 0x104;
	private final int saturationMode = 0x105;
	private final int hueMode = 0x106;

	private int currentMode = brightnessMode;

	ButtonClickListener clickListener = new ButtonClickListener() {
		@Override
		public void onSelectionChanged(View view, boolean pressed) {
			selectMode(view.getId(), true);
		}
	};

	/**
	 * The slider range comes from the device-reported maximum for the mode: alphaValue for
	 * brightness, red for contrast, green for saturation and blue for hue. The progress comes from
	 * the stored value. An unknown mode leaves currentMode unchanged and sets the range to 0..0,
	 * which makes getCurrentColor return -1.
	 */
	private void selectMode(int mode, boolean updateButtons) {
		int max = 0;
		int progress = 0;

		switch (mode) {
		case brightnessMode:

			max = alphaValue;
			progress = currentBrightness;

			this.currentMode = brightnessMode;

			if (updateButtons) {

				saturationButton.setClickState(false);
				contrastButton.setClickState(false);
				hueButton.setClickState(false);
				brightnessButton.setClickState(true);

				titleText.setText(getResources().getString(video.dvc.connect.R.string.Help_Live_Brightness));
			}

			break;
		case contrastMode:

			max = red;
			progress = contrast;

			this.currentMode = contrastMode;

			if (updateButtons) {

				contrastButton.setClickState(true);
				saturationButton.setClickState(false);
				brightnessButton.setClickState(false);
				hueButton.setClickState(false);

				titleText.setText(getResources().getString(video.dvc.connect.R.string.Help_Live_Contrast));
			}

			break;
		case saturationMode:

			max = green;
			progress = saturation;

			this.currentMode = saturationMode;

			if (updateButtons) {

				saturationButton.setClickState(true);
				contrastButton.setClickState(false);
				brightnessButton.setClickState(false);
				hueButton.setClickState(false);

				titleText.setText(getResources().getString(video.dvc.connect.R.string.Help_Live_Saturation));
			}

			break;
		case hueMode:

			max = blue;
			progress = hue;

			this.currentMode = hueMode;

			if (updateButtons) {

				hueButton.setClickState(true);
				contrastButton.setClickState(false);
				brightnessButton.setClickState(false);
				saturationButton.setClickState(false);

				titleText.setText(getResources().getString(video.dvc.connect.R.string.Help_Live_Color_tone));
			}

			break;
		}

		colorSlider.setRange(0, max);
		colorSlider.setProgress(progress);
		valueLabel.setText(progress + "");

	}

	/**
	 * Last color that was received or saved, packed like getCurrentColor; resetColor sends it back
	 * when the sliders have drifted from it.
	 */
	private int colorValue = 0;
	private int threshold = 0;
	private int alarmAreaNum = 0;
	private int alarmType = 0;
	// current value of each setting
	public int currentBrightness = 0;
	public int contrast = 0;
	public int saturation = 0;
	public int hue = 0;

	/**
	 * May be called from another thread; the values are handed to handler so that the view updates
	 * run on the looper of the thread that created this view. arg1 carries the packed maxima and
	 * obj the packed current color.
	 */
	public void postColor(String name, int index, int color, int maxValues, boolean flag) {
		colorValue = color;

		Message localMessage = handler.obtainMessage();
		localMessage.obj = Integer.valueOf(color);
		localMessage.arg1 = maxValues;
		localMessage.what = 1024;
		handler.sendMessage(localMessage);
	}

	/**
	 * Reverts previews that were sent but not saved. If the packed sliders differ from colorValue,
	 * the saved color is sent again with last argument 1; with no client, nothing is sent.
	 */
	public void resetColor() {
		int color = getCurrentColor();

		if (colorValue != color && null != deviceInfo && null != deviceInfo.client) {
			Log.i(getClass().getSimpleName(), "-----2----LiveColorView.resetColor() m_iSavedColor = " + colorValue + ",color = " + color);
			deviceInfo.client.setChannelColor(channel - 1, colorValue,1);
		}
	}

	private int m_iSaturation = 0;

	// packs the four current values into one int, one byte each
	private int getCurrentColor() {
		// -1 comes back until buildLayout has run and a nonzero maximum is set, which covers the
		// state right after bind(..., true). With values, brightness 128, contrast 64, saturation
		// 32 and hue 16 pack to 0x80402010, which is negative because bit 31 is set.
		if (null != colorSlider) {
			if (0 != colorSlider.getMax()) {
				int color = currentBrightness << 24 | contrast << 16 | saturation << 8 | hue;
				return color;
			}
		}

		return -1;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1024:

				// obj carries the current color, arg1 the maximum of each value
				final int color = ((Integer) message.obj).intValue();

				if (colorValue == -1) {
					colorValue = color;
				}

				final int alaramBg = message.arg1;

				// Unpacks one byte per maximum: arg1 0x64FF8032 gives alphaValue 100, red 255,
				// green 128 and blue 50.
				alphaValue = (alaramBg >> 24 & 0xFF);
				red = (alaramBg >> 16 & 0xFF);
				green = (alaramBg >> 8 & 0xFF);
				blue = (alaramBg >> 0 & 0xFF);

				currentBrightness = (color >> 24 & 0xFF);
				LiveColorView.this.contrast = (color >> 16 & 0xFF);
				LiveColorView.this.saturation = (color >> 8 & 0xFF);
				LiveColorView.this.hue = (color >> 0 & 0xFF);

				// Applies the new maximum and value for the active mode before hiding the loading
				// view, then echoes the received color to the device with last argument 1.
				selectMode(currentMode ,true);

				hideLoading(LiveColorView.this);

				deviceInfo.client.setChannelColor(channel - 1, color,1);

				break;
			case 1:
				// Refreshes the slider from the values already stored, without unpacking new ones.
				selectMode(currentMode ,true);
				hideLoading(LiveColorView.this);
				break;
			}
		}
	};

	/**
	 * Order matters: unsaved previews are reverted while the old layout still applies, and init
	 * must run after the new layout params are in place, because every bound below is computed
	 * from the fresh mWidth and mHeight.
	 */
	public void applyOrientation(boolean landscape) {

		hideLoading(LiveColorView.this);
		this.resetColor();
		init();

		if (landscape) {

			// In landscape the icon bar becomes a right-hand column iconBarHeight wide, and the
			// title, slider and label share the space to its left.
			titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth - iconBarHeight, height, 0, yTop));
			titleText.setBackgroundColor(0);
			titleText.setTextColor(getResources().getColor(video.dvc.connect.R.color.camera_configure_text));

			// The slider turns vertical: its length runs from just under the title down to xGap
			// above the bottom bar, and it is centred horizontally in the left area.
			colorSlider.setLayoutParams(new AbsoluteLayout.LayoutParams(sliderHeight, mHeight - yTop - height - width - iconPadding - xGap, (mWidth - iconBarHeight - sliderHeight) / 2, yTop + height + iconPadding));

			colorSlider.setHorizontal(false, thumbSize, sliderHeight);

			// Its y equals the slider's top plus the slider's length, so the label sits directly
			// below the slider.
			valueLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth - iconBarHeight, xGap, 0, yTop + height + iconPadding + mHeight - yTop - height - width - iconPadding - xGap));

			iconBgLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(iconBarHeight, mHeight - width, mWidth - iconBarHeight, 0));

			int top = yGap;

			// Mirrors the portrait call with each size pair swapped and top moved to the last
			// argument, so the buttons are positioned along the column.
			brightnessButton.setBounds(iconBarHeight, iconSize, iconSize + iconPadding * 2, iconSize, 0, top);

			top += iconSize + iconPadding * 2 + yGap * 2;

			hueButton.setBounds(iconBarHeight, iconSize, iconSize + iconPadding * 2, iconSize, 0, top);

			top += iconSize + iconPadding * 2 + yGap * 2;

			saturationButton.setBounds(iconBarHeight, iconSize, iconSize + iconPadding * 2, iconSize, 0, top);

			top += iconSize + iconPadding * 2 + yGap * 2;

			contrastButton.setBounds(iconBarHeight, iconSize, iconSize + iconPadding * 2, iconSize, 0, top);

			titleLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth, width, 0, mHeight - width));

			titleLayout.getChildAt(0).setLayoutParams(new AbsoluteLayout.LayoutParams(iconBarHeight, 1, mWidth - iconBarHeight, 0));

			titleLayout.getChildAt(1).setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth / 2, width - 1, 0, 1));

			titleLayout.getChildAt(2).setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth - mWidth / 2, width - 1, mWidth / 2, 1));

			titleLayout.getChildAt(3).setLayoutParams(new AbsoluteLayout.LayoutParams(1, (width - 1) * 2 / 3, mWidth / 2, (width - 1) / 6 - 1));

			// The landscape title label and its two divider lines are created on the first
			// landscape switch; after that they are only shown or hidden.
			if (null == colorLabel) {
				colorLabel = addTextView(getContext(), this, getResources().getString(video.dvc.connect.R.string.Help_Live_Color), getResources().getColor(video.dvc.connect.R.color.camera_configure_text), AppConfig.titleTextSize, Gravity.CENTER, mWidth - iconBarHeight, yTop, 0, 0, 1);

				ezcolorLine1 = addTextView(getContext(), this, "", mWidth - iconBarHeight - iconPadding * 2, 1, iconPadding, yTop, 1);

				ezcolorLine1.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));

				ezcolorLine2 = addTextView(getContext(), this, "", mWidth - iconBarHeight - iconPadding * 2, 1, iconPadding, yTop + height, 1);

				ezcolorLine2.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));
			} else {
				colorLabel.setVisibility(View.VISIBLE);
				ezcolorLine1.setVisibility(View.VISIBLE);
				ezcolorLine2.setVisibility(View.VISIBLE);
			}
		} else {

			// Portrait restores the bounds that createViews used, so rotating back and forth
			// yields the original layout.
			if (null != colorLabel) {
				colorLabel.setVisibility(View.INVISIBLE);
				ezcolorLine1.setVisibility(View.INVISIBLE);
				ezcolorLine2.setVisibility(View.INVISIBLE);
			}

			titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth, height, 0, 0));
			titleText.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_list_bg));
			titleText.setTextColor(getResources().getColor(video.dvc.connect.R.color.camera_configure_text));

			colorSlider.setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth - xGap - iconPadding, sliderHeight,
					iconPadding, height + (mHeight - height - width - iconBarHeight - sliderHeight) / 2));

			colorSlider.setHorizontal(true, thumbSize, sliderHeight);

			valueLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(xGap, sliderHeight, 
					mWidth - xGap, height + (mHeight - height - width - iconBarHeight - sliderHeight) / 2));

			iconBgLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth, iconBarHeight, 0, mHeight - width - iconBarHeight));

			int top = yGap;

			brightnessButton.setBounds(iconSize + iconPadding * 2, iconSize, iconBarHeight, iconSize, top, 0);
			top += iconPadding * 2 + iconSize + yGap * 2;

			hueButton.setBounds(iconSize + iconPadding * 2, iconSize, iconBarHeight, iconSize, top, 0);
			top += iconPadding * 2 + iconSize + yGap * 2;

			saturationButton.setBounds(iconSize + iconPadding * 2, iconSize, iconBarHeight, iconSize, top, 0);
			top += iconPadding * 2 + iconSize + yGap * 2;

			contrastButton.setBounds(iconSize + iconPadding * 2, iconSize, iconBarHeight, iconSize, top, 0);

			titleLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth,
					width,
					0, mHeight - width));

			titleLayout.getChildAt(0).setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth, 1, 0, 0));

			titleLayout.getChildAt(1).setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth / 2, width - 1, 0, 1));

			titleLayout.getChildAt(2).setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth - mWidth / 2, width - 1, mWidth / 2, 1));

			titleLayout.getChildAt(3).setLayoutParams(new AbsoluteLayout.LayoutParams(1, (width - 1) * 2 / 3, mWidth / 2, (width - 1) / 6 - 1));

		}
	}
}
