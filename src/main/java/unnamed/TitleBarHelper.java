package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.skin.PTZ3DAnimationView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import video.dvc.connect.R;

public class TitleBarHelper extends BaseLayout implements ButtonClickListener, ClickCallback, ChannelEventListener
{
	private int gap;
	private int sideWidth;
	private int menuWidth;
	private int menuHeight;
	private int unitHeight;
	private int footerHeight;
	private int contentHeight;
	private OnVideoControlListener controller = null;
	private int layoutWidth = 0;
	private int layoutHeight = 0;
	private int menuPadding = 0;
	LiveVideoView2 preview = null;
	AbsoluteLayout bodyLayout = null;
	private int listMode = 0;
	private ListView presetList = null;
	private PresetListAdapter listAdapter = null;
	private ArrayList<PresetRecord> presetBlocks = null;
	private ArrayList<CruiseRecord> cruiseBlocks = null;
	private ArrayList<Preset> presetItems = null;
	private ArrayList<Cruise> cruiseItems = null;
	private ArrayList<DeviceInfo2> presetEntries = new ArrayList<>();
	private ArrayList<Table> cruiseEntries = new ArrayList<>();
	private ArrayList<DeviceInfo> displayItems = null;
	private DeviceInfo currentDevice = null;
	private double goldenRatio = 0.618;
	private int ptzIconSize = 0;
	private PTZ3DAnimationView animationView = null;
	private int previewHeight = 0;
	private ActionButton zoomButton = null;
	private ActionButton irisButton = null;
	private ActionButton focusButton = null;
	private ActionButton presetButton = null;
	private ActionButton cruiseButton = null;
	private ActionButton closeButton = null;
	private int selectedMode = 0;
	private AbsoluteLayout menuLayout = null;
	private TextView shadowView = null;
	final int zoomId;
	final int focusId;
	final int irisId;
	final int presetId;
	final int cruiseId;
	final int closeId;
	final int refreshMessageId;
	private int currentId;
	boolean expanded;
	private LinearLayout cruiseRow;
	private LinearLayout runButtonLayout;
	private LinearLayout stopButtonLayout;
	private Button runButton;
	private Button stopButton;
	private int buttonSize;
	private int separatorHeight;
	private boolean presetDirty;
	private boolean cruiseDirty;
	private Handler handler;
	private Context context;

	public TitleBarHelper(Context context, OnVideoControlListener controller)
	{
		super(context);
		zoomId = 4096;
		focusId = 4097;
		irisId = 4098;
		presetId = 4099;
		cruiseId = 4100;
		closeId = 4101;
		refreshMessageId = 4102;
		currentId = 4096;
		expanded = false;
		cruiseRow = null;
		runButtonLayout = null;
		stopButtonLayout = null;
		runButton = null;
		stopButton = null;
		buttonSize = 0;
		separatorHeight = 0;
		presetDirty = false;
		cruiseDirty = false;
		// Refreshes the open preset or cruise list once its data has arrived
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				if (currentId == 4099)
				{
					loadList(6);
					presetList.setVisibility(View.VISIBLE);
					listAdapter.setMode(listMode);
					listAdapter.notifyDataSetChanged();
					presetList.setSelection(0);
					hideLoading(bodyLayout);
				}
				else if (currentId == 4100)
				{
					loadList(7);
					presetList.setVisibility(View.VISIBLE);
					listAdapter.setMode(listMode);
					listAdapter.notifyDataSetChanged();
					presetList.setSelection(0);
					listAdapter.setSelectedPosition(0);
					updateCruiseControls();
					hideLoading(bodyLayout);
				}
				if (message.what == 4102)
				{
					refreshAnimation();
				}
			}
		};
		this.context = context;
		this.controller = controller;
	}

	public void buildLayout()
	{
		layoutWidth = getLayoutParams().width;
		layoutHeight = getLayoutParams().height;
		menuPadding = Dimens.menuPadding * AppConfig.screenWidth / 640;
		menuHeight = Dimens.menuHeight * AppConfig.screenHeight / 1136;
		buttonSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
		separatorHeight = Dimens.separatorHeight * AppConfig.screenHeight / 1136;
		unitHeight = AppConfig.screenWidth / 3;
		footerHeight = Dimens.footerHeight * AppConfig.screenHeight / 1136;
		contentHeight = AppConfig.screenHeight - menuHeight - unitHeight * 2 - footerHeight;
		ptzIconSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
		int iconSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
		gap = AppConfig.screenHeight * 10 / 1136;
		gap = gap < 1 ? 1 : gap;
		previewHeight = unitHeight * 2;

		preview = new LiveVideoView2(context, this, false, true);
		preview.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, previewHeight, 0, 0));
		preview.initViews();
		addView(preview);

		bodyLayout = new AbsoluteLayout(context);
		bodyLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, contentHeight, 0, previewHeight));
		bodyLayout.setBackgroundColor(context.getResources().getColor(R.color.ptz_bg));
		bodyLayout.setOnTouchListener(touchListener);
		addView(bodyLayout);

		menuLayout = new AbsoluteLayout(context);
		menuLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, menuHeight, 0, 0));
		menuLayout.setBackgroundColor(getResources().getColor(R.color.ptz_btn_menu));
		bodyLayout.addView(menuLayout);

		int spacing = (AppConfig.screenWidth - menuPadding * 2 - iconSize * 6) / 5;
		zoomButton = addActionButton(getContext(), menuLayout, R.drawable.ipc_az_zoom, R.drawable.ipc_az_zoom_on,
				-1, true, this, iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, 0, 0);
		zoomButton.setId(4096);
		focusButton = addActionButton(getContext(), menuLayout, R.drawable.ptz_focus_black, R.drawable.ptz_focus_on,
				-1, true, this, iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 1, 0);
		focusButton.setId(4097);
		irisButton = addActionButton(getContext(), menuLayout, R.drawable.ptz_iris_black, R.drawable.ptz_iris_on,
				-1, true, this, iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 2, 0);
		irisButton.setId(4098);
		presetButton = addActionButton(getContext(), menuLayout, R.drawable.ptz_preset_black, R.drawable.ptz_preset_on,
				-1, true, this, iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 3, 0);
		presetButton.setId(4099);
		cruiseButton = addActionButton(getContext(), menuLayout, R.drawable.ptz_cruise_black, R.drawable.ptz_cruise_on,
				-1, true, this, iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 4, 0);
		cruiseButton.setId(4100);
		closeButton = addActionButton(getContext(), menuLayout, R.drawable.ptz_close_black, R.drawable.ptz_close_on,
				-1, false, this, iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 5, 0);
		closeButton.setId(4101);

		presetList = new ListView(getContext());
		presetList.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth,

		contentHeight - menuHeight, 0, menuHeight));
		presetList.setCacheColorHint(getResources().getColor(R.color.ptz_bg));
		presetList.setDivider(null);
		presetList.setSelector(R.drawable.info_listview_shape);
		presetList.setScrollBarStyle(0);

		if (displayItems == null)
		{

			displayItems = new ArrayList<>();
		}


		listMode = 6;

		listAdapter = new PresetListAdapter(getContext(), displayItems, this, listMode, contentHeight - menuHeight, false);

		listAdapter.bindListView(presetList);
		presetList.setAdapter(listAdapter);
		presetList.setBackgroundColor(getResources().getColor(R.color.ptz_bg));
		bodyLayout.addView(presetList);
		presetList.setVisibility(AbsoluteLayout.INVISIBLE);


		cruiseRow = new LinearLayout(context);
		cruiseRow.setBackgroundColor(Color.WHITE);
		cruiseRow.setOrientation(LinearLayout.HORIZONTAL);
		cruiseRow.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, menuHeight, 0, contentHeight - menuHeight));
		cruiseRow.setVisibility(AbsoluteLayout.INVISIBLE);
		bodyLayout.addView(cruiseRow);


		runButtonLayout = addLinearLayout(this.context, cruiseRow, (AppConfig.screenWidth / 2) - 1, menuHeight,  0, 0, 1);
		runButtonLayout.setGravity(Gravity.CENTER);
		runButtonLayout.setBackgroundResource(R.drawable.cfg_btn_click);
		runButton = addButton(context, runButtonLayout, "", buttonSize, buttonSize, 0, 0, 0);
		runButton.setBackgroundResource(R.drawable.cruise_run_selector);

		runButtonLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int item = listAdapter.getSelectedPosition();
				TitleBarHelper.this.dispatchPtzCommand(true, item);
			}
		});


		runButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int item = listAdapter.getSelectedPosition();
				TitleBarHelper.this.dispatchPtzCommand(true, item);
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, separatorHeight);
		lp.gravity = Gravity.CENTER_VERTICAL;
		TextView view = new TextView(context);
		view.setBackgroundColor(context.getResources().getColor(R.color.common_line));
		cruiseRow.addView(view, lp);


		stopButtonLayout = addLinearLayout(this.context, cruiseRow, AppConfig.screenWidth / 2, menuHeight, 0, 0, 1);
		stopButtonLayout.setGravity(Gravity.CENTER);
		stopButtonLayout.setBackgroundResource(R.drawable.cfg_btn_click);
		stopButton = addButton(context, stopButtonLayout, "", buttonSize, buttonSize, 0, 0, 0);
		stopButton.setBackgroundResource(R.drawable.cruise_stop_selector);

		stopButtonLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int item = listAdapter.getSelectedPosition();
				TitleBarHelper.this.dispatchPtzCommand(false, item);
			}
		});


		stopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int item = listAdapter.getSelectedPosition();
				TitleBarHelper.this.dispatchPtzCommand(false, item);
			}
		});

		shadowView = addTextView(context, bodyLayout, "", AppConfig.screenWidth, gap, 0, menuHeight, 1);
		shadowView.setBackgroundResource(R.drawable.live_preset_shadow_gradient_horizontal);
	}

	public void applyExpanded(boolean isExpand)
	{
		expanded = isExpand;
		if (expanded)
		{
			sideWidth = (int) (AppConfig.screenHeight * Dimens.landscapePanelRatio);
			menuWidth = (AppConfig.screenWidth * 88) / 1136;

			int iconSize = (AppConfig.screenWidth * 46) / 1136;
			int padding = ((AppConfig.screenHeight * 20) / 640) * 2;
			int spacing = (AppConfig.screenHeight - padding - iconSize * 6) / 5;

			setViewLayout(preview, AppConfig.screenWidth - sideWidth, AppConfig.screenHeight, 0, 0);
			preview.setLandscape(expanded);

			setViewLayout(bodyLayout, sideWidth, AppConfig.screenHeight, AppConfig.screenWidth - sideWidth, 0);

			setViewLayout(menuLayout, menuWidth, AppConfig.screenHeight, sideWidth -
			menuWidth, 0);

			zoomButton.setBounds(menuWidth, iconSize, iconSize + padding, iconSize, 0, 0);
			focusButton.setBounds(menuWidth, iconSize, iconSize + padding, iconSize, 0, (spacing + iconSize) * 1);
			irisButton.setBounds(menuWidth, iconSize, iconSize + padding, iconSize, 0, (spacing + iconSize) * 2);
			presetButton.setBounds(menuWidth, iconSize, iconSize + padding, iconSize, 0, (spacing + iconSize) * 3);
			cruiseButton.setBounds(menuWidth, iconSize, iconSize + padding, iconSize, 0, (spacing + iconSize) * 4);
			closeButton.setBounds(menuWidth, iconSize, iconSize + padding, iconSize, 0, (spacing + iconSize) * 5);

			setViewLayout(shadowView, gap, AppConfig.screenHeight, sideWidth - menuWidth - gap, 0);
			shadowView.setBackgroundResource(R.drawable.live_preset_shadow_gradient_vertical);

			int listHeight = AppConfig.screenHeight;
			if (currentId == 4100)
			{
				listHeight -= menuHeight;
			}

			setViewLayout(presetList, sideWidth - menuWidth, listHeight, 0, 0);

			listAdapter.updateLayout(true, AppConfig.screenHeight);

			listAdapter.notifyDataSetChanged();

			layoutLoadingView(getContext(), sideWidth - menuWidth, listHeight, 0, 0);

			setViewLayout(cruiseRow, sideWidth - menuWidth, menuHeight, 0, listHeight);

			setViewSize(runButtonLayout, (sideWidth - menuWidth) / 2, menuHeight);
			setViewSize(stopButtonLayout, (sideWidth - menuWidth) / 2, menuHeight);
		}
		else
		{
			int iconSize = (Dimens.iconSize * AppConfig.screenHeight) / 1136;
			int spacing = (AppConfig.screenWidth - menuPadding * 2 - iconSize * 6) / 5;

			setViewLayout(preview, AppConfig.screenWidth, previewHeight, 0, 0);
			preview.setLandscape(expanded);

			setViewLayout(bodyLayout, AppConfig.screenWidth, contentHeight, 0, previewHeight);

			setViewLayout(menuLayout, AppConfig.screenWidth, menuHeight, 0, 0);

			zoomButton.setBounds(iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, 0, 0);
			focusButton.setBounds(iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 1, 0);
			irisButton.setBounds(iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 2, 0);
			presetButton.setBounds(iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 3, 0);
			cruiseButton.setBounds(iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 4, 0);
			closeButton.setBounds(iconSize + menuPadding * 2, iconSize, menuHeight, iconSize, (spacing + iconSize) * 5, 0);

			setViewLayout(shadowView, AppConfig.screenWidth, gap, 0, menuHeight);

			shadowView.setBackgroundResource(R.drawable.live_preset_shadow_gradient_horizontal);

			int listHeight = contentHeight - menuHeight;
			int rowTop;
			if (currentId == 4100)
			{
				rowTop = listHeight - menuHeight;
			}
			else
			{
				rowTop = listHeight;
			}

			setViewLayout(presetList, AppConfig.screenWidth, contentHeight - menuHeight, 0, menuHeight);

			listAdapter.updateLayout(false, contentHeight - menuHeight);

			listAdapter.notifyDataSetChanged();

			layoutLoadingView(getContext(), AppConfig.screenWidth, contentHeight - menuHeight, 0, menuHeight);

			setViewLayout(cruiseRow, AppConfig.screenWidth, menuHeight, 0, rowTop + menuHeight);

			setViewSize(runButtonLayout, AppConfig.screenWidth / 2, menuHeight);

			setViewSize(stopButtonLayout, AppConfig.screenWidth / 2, menuHeight);

		}
	}

	public void resetIcons()
	{
		zoomButton.setImageResource(R.drawable.ipc_az_zoom);
		irisButton.setImageResource(R.drawable.ptz_iris_black);
		focusButton.setImageResource(R.drawable.ptz_focus_black);
		presetButton.setImageResource(R.drawable.ptz_preset_black);
		cruiseButton.setImageResource(R.drawable.ptz_cruise_black);
	}

	public void selectIcon(int index)
	{
		resetIcons();
		selectedMode = index;
		switch (selectedMode)
		{
			case 0:
				zoomButton.setImageResource(R.drawable.ipc_az_zoom_on);
				break;
			case 1:
				focusButton.setImageResource(R.drawable.ptz_focus_on);
				break;
			case 2:
				irisButton.setImageResource(R.drawable.ptz_iris_on);
				break;
			case 3:
				presetButton.setImageResource(R.drawable.ptz_preset_on);
				break;
			case 4:
				cruiseButton.setImageResource(R.drawable.ptz_cruise_on);
				break;
		}
	}

	boolean loadList(int mode)
	{
		if (mode != 6)
		{

			int i = 1;

			if (mode != 7)
			{
				return true;
			}

			if (displayItems == null)
			{
				displayItems = new ArrayList<>();
			}
			else
			{
				displayItems.clear();
			}
			if (currentDevice == null)
			{
				return false;
			}


			if (currentDevice.deviceType == 7)
			{
				try
				{

					if (cruiseBlocks == null )
					{
						return false;
					}

					if (currentDevice.supportPtz)
					{
						i = cruiseBlocks.size();
					}
					else
					{
						i = 0;
					}


					for (int m = 0; m < i; m++)
					{
						DeviceInfo item = new DeviceInfo();
						if (new String(cruiseBlocks.get(m).data, "UTF-8").indexOf("\u0000") > 0)
						{
							item.name = new String(cruiseBlocks.get(m).data, "UTF-8").split("\u0000")[0].trim();
						}
						else
						{
							item.name = new String(cruiseBlocks.get(m).data, "UTF-8").trim();
						}
						item.index = cruiseBlocks.get(m).index;
						item.selected = false;
						displayItems.add(item);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				if (currentDevice.deviceType == 6)
				{
					if (cruiseEntries != null)
					{
						for (int n = 0; n < cruiseEntries.size(); n++)
						{
							DeviceInfo item = new DeviceInfo();
							item.name = cruiseEntries.get(n).label;
							item.selected = false;
							item.index = cruiseEntries.get(n).cols;
							displayItems.add(item);
						}
					}
					else
					{
						return false;
					}
				}
				else
				{
					if (currentDevice.deviceType == 10)
					{
						if (cruiseItems != null)
						{
							for (int i3 = 0; i3 < cruiseItems.size(); i3++)
							{
								DeviceInfo item = new DeviceInfo();
								item.name = new String(cruiseItems.get(i3).data).trim();
								item.selected = false;
								item.index = cruiseItems.get(i3).index;
								displayItems.add(item);
							}
						}
						else
						{
							return false;
						}
					}
				}
			}
			if (displayItems.size() == 0)
			{
				DeviceInfo item = new DeviceInfo();
				item.name = getResources().getString(R.string.Live_NoCruise);
				item.selected = false;
				displayItems.add(item);
				return cruiseDirty;
			}
			return cruiseDirty;
		}

		if (displayItems == null)
		{
			displayItems = new ArrayList<>();
		}
		else
		{
			displayItems.clear();
		}

		if (currentDevice == null)
		{
			return false;
		}

		if (currentDevice.deviceType == 7)
		{
			try
			{
				if (presetBlocks == null)
				{
					return false;
				}

				int size = presetBlocks.size();
				for (int i4 = 0; i4 < size; i4++)
				{
					DeviceInfo item = new DeviceInfo();
					if (new String(presetBlocks.get(i4).data, "UTF-8").indexOf("\u0000") > 0)
					{
						item.name = new String(presetBlocks.get(i4).data, "UTF-8").split("\u0000")[0].trim();
					}
					else
					{
						item.name = new String(presetBlocks.get(i4).data, "UTF-8").trim();
					}
					item.index = presetBlocks.get(i4).channel + 1;
					item.selected = false;
					displayItems.add(item);
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			if (currentDevice.deviceType == 6)
			{

				if (presetEntries == null)
				{
					return false;
				}


				for (int n = 0; n < presetEntries.size(); n++)
				{
					DeviceInfo item = new DeviceInfo();
					item.name = presetEntries.get(n).name;
					item.selected = false;
					item.index = presetEntries.get(n).channel;
					displayItems.add(item);
				}
			}
			else
			{
				if (currentDevice.deviceType == 10)
				{
					if (presetItems == null )
					{
						return false;
					}

					for (int z = 0; z < presetItems.size(); z++)
					{
						DeviceInfo item = new DeviceInfo();
						item.name = new String(presetItems.get(z).data).trim();
						item.selected = false;
						item.index = presetItems.get(z).index;

						displayItems.add(item);
					}
				}
			}
		}
		if (displayItems.size() == 0)
		{
			DeviceInfo item = new DeviceInfo();
			item.name = getResources().getString(R.string.Live_NoPreset);
			item.selected = false;
			displayItems.add(item);
			return presetDirty;
		}
		return presetDirty;
	}

	@Override
	public void onTouch(MotionEvent ev)
	{
		if (controller != null)
		{
			controller.onPtzTouch(ev);
		}
	}

	@Override
	public void onItemClick(int index)
	{
		if (controller != null)
		{
			controller.onPtzDirection(index);
		}
		if (animationView != null)
		{
			animationView.stopAnimation();
		}
	}

	@Override
	public void onToggled(boolean up, boolean Start)
	{
		if (controller != null)
		{
			controller.onPtzAdjust(up, selectedMode, Start);
		}
		if (animationView != null)
		{
			animationView.stopAnimation();
		}
	}

	@Override
	public void onReset()
	{
		if (controller != null)
		{
			controller.onPtzStop();
		}
	}

	@Override
	public void onListItemSelected(int position, String deviceId)
	{
		if (displayItems.size() == 1)
		{
			DeviceInfo first = displayItems.get(0);
			if (first.name.equals(getResources().getString(R.string.Live_NoPreset)) || first.name.equals(getResources().getString(R.string.Live_NoCruise)))
			{
				return;
			}
		}

		for (int idx = 0; idx < displayItems.size(); idx++)
		{
			DeviceInfo item = displayItems.get(idx);
			if (idx == position)
			{
				if (listMode == 7)
				{
					item.selected = !item.selected;
				}
				else
				{
					item.selected = true;
				}
				boolean isSelected = item.selected;
			}
			else
			{
				item.selected = false;
			}
		}

		if (listAdapter != null)
		{
			listAdapter.notifyDataSetChanged();
		}

		if (listMode == 6)
		{
			int i = position;
			if (displayItems.size() > position)
			{
				i = displayItems.get(position).index - 1;
			}

			if (controller != null)
			{
				controller.onPresetSelected(i);
			}
		}
		else if (listMode == 7)
		{
			if (listAdapter != null)
			{
				listAdapter.setSelectedPosition(position);
			}
		}
	}

	public void refreshPreview(int deviceId)
	{
		if (preview != null)
		{
			preview.setSelectedIndex(0);
		}
	}

	public void setCurDeviceItem(DeviceInfo deviceInfo)
	{
		currentDevice = deviceInfo;
		if (preview != null)
		{
			preview.setCurDeviceItem(deviceInfo);
		}
	}

	public void updatePreviewState()
	{
		if (preview != null)
		{
			preview.setAnimationRestart(AppConfig.ptzAnimationRestart);
		}
	}

	public void showAnimation()
	{
		if (currentDevice.deviceType == 10)
		{
			int aX = (int) (((double) preview.getWidth()) * (1.0d - goldenRatio)) - (ptzIconSize / 2);
			int aY = (int) (((double) previewHeight) * (1.0d - goldenRatio)) - (ptzIconSize / 2);
			if (animationView == null)
			{
				animationView = new PTZ3DAnimationView(context, null);
				animationView.setLayoutParams(new AbsoluteLayout.LayoutParams(ptzIconSize, ptzIconSize, aX, aY));
				addView(animationView);
			}
			else
			{
				setViewLayout(animationView, -1, -1, aX, aY);
			}
			animationView.setToRestart(AppConfig.ptzAnimationRestart);
		}
	}

	public void showAnimationAt(int x, int y)
	{
		if (currentDevice.deviceType == 10)
		{
			boolean toReStart = false;
			refreshPreview(0);
			if (animationView == null)
			{
				animationView = new PTZ3DAnimationView(context, null);
				animationView.setLayoutParams(new AbsoluteLayout.LayoutParams(ptzIconSize, ptzIconSize, x - (ptzIconSize / 2), y - (ptzIconSize / 2)));
				addView(animationView);
				toReStart = AppConfig.ptzAnimationRestart;
			}
			else
			{
				setViewLayout(animationView, -1, -1, x - (ptzIconSize / 2), y - (ptzIconSize / 2));
			}

			animationView.setToRestart(toReStart);
		}
	}

	public void onDataReceived(short cmd, byte[] data, int length, int totalCount)
	{
		if (cmd == 2064)
		{
			if (presetBlocks == null)
			{
				presetBlocks = new ArrayList<>();
			}
			presetBlocks.clear();
			int i = length / PresetRecord.getSize();
			int offset = 0;
			for (int m = 0; m < i; m++)
			{
				try
				{
					PresetRecord config = PresetRecord.fromBytes(data, offset);
					offset += PresetRecord.getSize();
					presetBlocks.add(config);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}

			}
			presetDirty = true;
			postRefresh();
		}
		else if (cmd == (short) 2128)
		{
			if (cruiseBlocks == null)
			{
				cruiseBlocks = new ArrayList<>();
			}
			cruiseBlocks.clear();
			int offset = 0;
			int end = Math.min(length, data.length);
			while (offset < end)
			{
				CruiseRecord config = new CruiseRecord();
				ResponseHeader header = null;
				try
				{
					header = ResponseHeader.parse(data, offset);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				if (header != null)
				{
					config.channel = header.type;
					config.pointCount = header.flags;
					config.index = header.length;
					System.arraycopy(header.body, 0, config.data, 0, 32);
				}
				offset += ResponseHeader.getSize();
				int pointCount = Math.min(config.pointCount, config.points.length);
				for (int n = 0; n < pointCount && offset + PacketInfo.infoSize() <= end; n++)
				{
					try
					{
						PacketInfo point = PacketInfo.fromBytes(data, offset);
						config.points[n] = new ChannelSchedule();
						config.points[n].flag = point.kind;
						String preset = "";
						int k = 0;
						while (k < presetBlocks.size())
						{
							if (point.kind != presetBlocks.get(k).channel)
							{
								k++;
							}
							else
							{
								byte[] columnCount = new byte[32];
								System.arraycopy(presetBlocks.get(k).data, 0, columnCount, 0, 32);
								preset = new String(columnCount, "GBK").trim();
								break;
							}
						}
						System.arraycopy(preset.getBytes(), 0, config.points[n].bits, 0, preset.length());
						config.points[n].startMinute = point.count;
						config.points[n].endMinute = point.level;
						offset += PacketInfo.infoSize();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
				cruiseBlocks.add(config);
			}
			cruiseDirty = true;
			postRefresh();
		}
		else if (cmd >= -2048 && cmd < (short) (currentDevice.channelCount + 63488))
		{
			int i = Math.min(length, data.length) / Thumbnail.getSize();
			for (int j = 0; j < i; j++)
			{
				DeviceInfo2 cfg = new DeviceInfo2();
				Thumbnail thumbnail = RecordCodec.readThumbnail(data, j * Thumbnail.getSize());

				cfg.id = cmd + 2048;
				cfg.status = thumbnail.height;
				cfg.channel = thumbnail.width;
				try
				{
					cfg.name = new String(thumbnail.data, "UTF-8").trim();
				}
				catch (UnsupportedEncodingException ex)
				{
					ex.printStackTrace();
				}
				presetEntries.add(cfg);
			}
			presetDirty = true;
			postRefresh();
		}
		else if (cmd >= -1984 && cmd < (short) (currentDevice.channelCount + 63552))
		{
			int i = 0;
			while (i < totalCount && (i + 1) * AreaPoint.getSize() <= data.length)
			{
				Table config = new Table();
				AreaPoint area = RecordCodec.readAreaPoint(data, i * AreaPoint.getSize());

				config.rows = cmd + 1984;
				config.cols = area.index;
				config.depth = area.pointCount;
				try
				{
					config.label = new String(area.name, "UTF-8").trim();
				}
				catch (UnsupportedEncodingException ex)
				{
					ex.printStackTrace();
				}
				for (int n = 0; n < area.pointCount; n++)
				{
					if (area.pointOffset < 0 || area.pointOffset + (StatusBytes.getSize() * (n + 1)) > data.length)
					{
						break;
					}
					DeviceInfo2 entry = new DeviceInfo2();
					StatusBytes statusBytes = RecordCodec.readStatusBytes(data, area.pointOffset + (StatusBytes.getSize() * n));
					entry.status = statusBytes.state;
					entry.flags = statusBytes.interval;
					entry.channel = statusBytes.type;
					config.entries.add(entry);
				}
				cruiseEntries.add(config);
				i++;
			}
			cruiseDirty = true;
			postRefresh();
		}
	}

	private void postRefresh()
	{
		handler.sendEmptyMessage(0);
	}

	public void setPresets(ArrayList<Preset> items)
	{
		if (items == null)
		{
			return;
		}
		presetDirty = true;
		if (presetItems == null)
		{
			presetItems = new ArrayList<>();
		}

		presetItems.clear();
		presetItems.addAll(items);
		postRefresh();
	}

	public void setCruises(ArrayList<Cruise> items)
	{
		if (items == null)
		{
			return;
		}
		cruiseDirty = true;
		if (cruiseItems == null)
		{
			cruiseItems = new ArrayList<>();
		}
		cruiseItems.clear();
		cruiseItems.addAll(items);
		postRefresh();
	}

	public void clearData()
	{
		if (presetBlocks != null)
		{
			presetBlocks.clear();
		}
		if (cruiseBlocks != null)
		{
			cruiseBlocks.clear();
		}
		if (presetEntries != null)
		{
			presetEntries.clear();
		}
		if (cruiseEntries != null)
		{
			cruiseEntries.clear();
		}
		if (presetItems != null)
		{
			presetItems.clear();
		}
		if (cruiseItems != null)
		{
			cruiseItems.clear();
		}
		if (displayItems != null)
		{
			displayItems.clear();
		}
		listAdapter.notifyDataSetChanged();
		currentId = 4096;
		hideLoading(bodyLayout);
		presetDirty = false;
		cruiseDirty = false;
	}

	@Override
	public void onSelectionChanged(View view, boolean pressed)
	{
		currentId = view.getId();
		switch (currentId)
		{
			case 4096:
			{
				LogFacade.info("operation--->PTZ:Zoom");
				hideLoading(bodyLayout);
				selectIcon(0);
				layoutList(false);
				cruiseRow.setVisibility(View.INVISIBLE);
				if (presetList != null)
				{
					presetList.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case 4097:
			{
				LogFacade.info("operation--->PTZ:Focus");
				hideLoading(bodyLayout);
				selectIcon(1);
				layoutList(false);
				cruiseRow.setVisibility(View.INVISIBLE);
				if (presetList != null)
				{
					presetList.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case 4098:
			{
				LogFacade.info("operation--->PTZ:Iris");
				hideLoading(bodyLayout);
				selectIcon(2);
				layoutList(false);
				cruiseRow.setVisibility(View.INVISIBLE);
				if (presetList != null)
				{
					presetList.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case 4099:
			{
				LogFacade.info("operation--->PTZ:Preset");
				hideLoading(bodyLayout);
				selectIcon(3);
				boolean loaded = loadList(6);
				listMode = 6;
				layoutList(false);
				cruiseRow.setVisibility(View.INVISIBLE);
				if (loaded)
				{
					presetList.setVisibility(View.VISIBLE);
					listAdapter.setMode(listMode);
					listAdapter.notifyDataSetChanged();
					presetList.setSelection(0);
				}
				else if (expanded)
				{
					showLoading(getContext(), bodyLayout, sideWidth - menuWidth, AppConfig.screenHeight, 0, 0);
				}
				else
				{
					showLoading(getContext(), bodyLayout, AppConfig.screenWidth, contentHeight - menuHeight, 0, menuHeight);
				}
				break;
			}
			case 4100:
			{
				LogFacade.info("operation--->PTZ:Cruise");
				hideLoading(bodyLayout);
				selectIcon(4);
				boolean loaded = loadList(7);
				listMode = 7;
				layoutList(true);
				cruiseRow.setVisibility(View.VISIBLE);
				if (loaded)
				{
					presetList.setVisibility(View.VISIBLE);
					listAdapter.setMode(listMode);
					listAdapter.notifyDataSetChanged();
					listAdapter.setSelectedPosition(0);
					presetList.setSelection(0);
				}
				else if (expanded)
				{
					showLoading(getContext(), bodyLayout, sideWidth - menuWidth, AppConfig.screenHeight, 0, 0);
				}
				else
				{
					showLoading(getContext(), bodyLayout, AppConfig.screenWidth, contentHeight - menuHeight, 0, menuHeight);
				}
				updateCruiseControls();
				break;
			}
			case 4101:
			{
				LogFacade.info("operation--->PTZ:Close");
				hideLoading(bodyLayout);
				if (controller != null)
				{
					controller.onPtzClose();
				}
				break;
			}
			default:
				break;
		}
	}

	public void hideControls()
	{
		if (cruiseRow != null)
		{
			cruiseRow.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshAnimation()
	{
		refreshPreview(0);
		if (animationView != null)
		{
			animationView.stopAnimation();
		}
		updatePreviewState();
		showAnimation();
	}

	// Sizes the list, leaving room for the cruise run/stop row when it is shown
	private void layoutList(boolean showCruiseRow)
	{
		if (expanded)
		{
			int listHeight = AppConfig.screenHeight;
			if (showCruiseRow)
			{
				listHeight -= menuHeight;
			}
			sideWidth = (int) (AppConfig.screenHeight * Dimens.landscapePanelRatio);
			menuWidth = (AppConfig.screenWidth * 88) / 1136;
			setViewLayout(presetList, sideWidth - menuWidth, listHeight, 0, 0);
			listAdapter.updateLayout(true, listHeight);
			listAdapter.notifyDataSetChanged();
			setViewLayout(cruiseRow, sideWidth - menuWidth, menuHeight, 0, listHeight);
			setViewSize(runButtonLayout, (sideWidth - menuWidth) / 2, menuHeight);
			setViewSize(stopButtonLayout, (sideWidth - menuWidth) / 2, menuHeight);
		}
		else
		{
			int listHeight = contentHeight - menuHeight;
			if (showCruiseRow)
			{
				listHeight -= menuHeight;
			}
			setViewLayout(presetList, AppConfig.screenWidth, listHeight, 0, menuHeight);
			listAdapter.updateLayout(false, listHeight);
			listAdapter.notifyDataSetChanged();
			layoutLoadingView(getContext(), AppConfig.screenWidth, contentHeight - menuHeight, 0, menuHeight);
			setViewLayout(cruiseRow, AppConfig.screenWidth, menuHeight, 0, listHeight + menuHeight);
			setViewSize(runButtonLayout, AppConfig.screenWidth / 2, menuHeight);
			setViewSize(stopButtonLayout, AppConfig.screenWidth / 2, menuHeight);
		}
	}

	private void dispatchPtzCommand(boolean run, int position)
	{
		if (position < 0)
		{
			return;
		}
		if (currentDevice.deviceType == 7 && displayItems.size() > position)
		{
			position = displayItems.get(position).index - 1;
		}
		if (controller != null)
		{
			controller.onCruiseControl(position, run);
		}
	}

	private void updateCruiseControls()
	{
		if (displayItems.size() > 1)
		{
			layoutList(true);
		}
		else if (displayItems.size() == 1)
		{
			if (displayItems.get(0).name.equals(getResources().getString(R.string.Live_NoCruise)))
			{
				layoutList(false);
				if (listAdapter != null)
				{
					listAdapter.clearSelection();
				}
			}
			else
			{
				layoutList(true);
			}
		}
		else
		{
			layoutList(false);
		}
	}

	@Override
	public void onDeviceInfo(int deviceId, int channel, String deviceType, int status, int control)
	{
	}

	@Override
	public void onCount(int count)
	{
	}

	@Override
	public void onNamedEvent(int id, String label)
	{
	}

	@Override
	public void onCode(int code)
	{
	}

	@Override
	public void onEmpty()
	{
	}

	@Override
	public void onCleared()
	{
	}


}
