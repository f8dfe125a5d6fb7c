/*
 * Builds a full-screen page with a title bar, a back button and the filtered device list. A row
 * tap posts MSG_CONFIG, whose handler lays a session over contentLayout and hides it; while
 * remotePanel is set, back, refresh, onStop and device events act on the session. Animations that
 * use animationListener clear mainActivity.allowClick at start and post MSG_ANIM_END at end, which
 * restores clicks and either drops the session or leaves the page. With no session, device events
 * reload the shared devices list under devicesLock and post MSG_REFRESH to update the adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.dvc.connect.R;

/**
 * Lists devices that pass the source type and version filter, and opens a DeviceSession for the one
 * tapped. The list and the page slide over each other, and the end of each animation is handled on
 * the handler.
 */
public class RemoteConfigView extends BaseLayout implements SessionCallback {
	private ListView listView;
	private ArrayList<DeviceInfo> devices;
	private DeviceListAdapter adapter;
	/**
	 * Null while the list is showing; it is set only in MSG_CONFIG and cleared by MSG_ANIM_END or
	 * a later MSG_CONFIG.
	 */
	private DeviceSession remotePanel;
	/**
	 * Set by a row tap just before MSG_CONFIG is posted, so it is non-null whenever remotePanel
	 * is, which onDeviceEvent depends on.
	 */
	private DeviceInfo selectedDevice;
	
	/**
	 * Distinct from MSG_REFRESH (0) and MSG_CONFIG (111), so the handler's switch can tell the
	 * three apart.
	 */
	private final int MSG_ANIM_END = 1 << 13;//8192
	
	/**
	 * Pixel sizes set once in initDimensions; the adapter also reads itemHeight, itemMargin,
	 * iconSize and lineHeight to lay out each row.
	 */
	private int titleBarHeight;
	private int itemHeight;
	private int itemMargin;
	private int lineHeight;
	private int contentWidth;
	private int iconSize;
	private int titleHeight;
	private int topMargin;
	
	
	ReentrantLock lock=new ReentrantLock();
	/**
	 * Created on the first MSG_REFRESH that finds no devices and no session, then reused.
	 */
	private TextView emptyView = null;
	private AbsoluteLayout contentLayout = null;
	public RemoteConfigView(Context context, MainViewActivity activity) {
		super(context, activity);
		this.initDimensions();
		
		this.initViews();
		if (mainActivity != null)
			mainActivity.setPageMode(1);
		
	}

	private void initDimensions() {
		// Heights scale a value given for a 1136-pixel-tall screen, and widths one given for 640
		// pixels wide. Multiplying before dividing keeps integer division from truncating early: a
		// screenHeight of 2272 and a dimen of 88 give 2272 * 88 / 1136 = 176.
		titleBarHeight = AppConfig.screenHeight * Dimens.dimenLowA / 1136;
		itemHeight = AppConfig.screenHeight * Dimens.dimenLowE/ 1136;
		itemMargin = AppConfig.screenWidth * Dimens.dimenLowAa/ 640;
		lineHeight = 1;
		iconSize = AppConfig.screenWidth * Dimens.dimenLowK / 640;
		titleHeight = AppConfig.screenHeight * Dimens.dimenLowX / 1136;
		contentWidth = AppConfig.screenWidth - itemMargin;
		this.topMargin = titleHeight;
		this.setBackgroundColor(this.getResources().getColor(
				R.color.common_background));
	}

	private void initViews() {
		// Holds everything but the session; MSG_CONFIG hides it under the session, and
		// MSG_ANIM_END shows it again.
		contentLayout = addLayout(this.getContext(),this, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
		contentLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.common_background));
		TextView title = addTextView(this.getContext(),this.contentLayout, this.getContext().getResources().getString(
				R.string.LiveView_Remote_Config), this.getResources().getColor(
				R.color.common_title_text),AppConfig.titleTextSize, Gravity.CENTER, AppConfig.screenWidth, titleBarHeight, 0, 0,1);
		title.setBackgroundColor(this.getContext().getResources().getColor(R.color.common_title_bg));
		
		addActionButton(this.getContext(),this.contentLayout, R.drawable.returnbtn_white,
				R.drawable.returnbtn_clicked, -1, false, new ButtonClickListener() {

					@Override
					public void onSelectionChanged(View view, boolean longClick) {
						RemoteConfigView.this.closeView();
					}
					
				}, this.topMargin+itemMargin*2, this.topMargin, this.titleBarHeight, this.topMargin, 0, 0);


		listView = new ListView(this.getContext());
		listView.setCacheColorHint(Color.WHITE);
		listView.setScrollingCacheEnabled(false);
		listView.setBackgroundColor(this.getContext().getResources().getColor(R.color.common_background));
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.info_listview_shape);
		// Filled before the adapter is built, because the adapter copies the list once in its
		// constructor.
		devices = new ArrayList<DeviceInfo>();
		reloadDevices();
		adapter = new DeviceListAdapter(this.getContext(), devices);
		listView.setAdapter(adapter);
		
		// Placed at titleBarHeight + 2 * itemMargin. With titleBarHeight 176 and itemMargin 20 it
		// spans 216 to 392, and the emptyView made in MSG_REFRESH starts at 176 * 2 + 20 * 2 =
		// 392, just below it.
		TextView noDeviceText = addTextView(getContext(), this.contentLayout, getResources().getString(R.string.Push_Configure_No_Config_Device), 
				AppConfig.screenWidth, titleBarHeight, 
				0, titleBarHeight+itemMargin*2,1);
		noDeviceText.setTextSize(AppConfig.textSize);
		noDeviceText.setTextColor(getResources().getColor(R.color.common_text_right));
				noDeviceText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		this.contentLayout.addView(listView, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - titleBarHeight
				- itemMargin, 0, titleBarHeight + itemMargin/2));
		this.contentLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.common_background));
		// Returning true consumes every touch that reaches this page, so touches do not fall
		// through to views beneath it.
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
	}

	/**
	 * Shows its own copy of the device list, which changes only through updateDevices.
	 */
	class DeviceListAdapter extends BaseAdapter {
		private Context context = null;
		private ArrayList<DeviceInfo> devices = null;

		/**
		 * Clears before copying, so devList must be a different list from this adapter's own; the
		 * outer devices list always is, because the constructor made a new one.
		 */
		public void updateDevices(ArrayList<DeviceInfo> devList) {
			this.devices.clear();
			this.devices.addAll(devList);
			this.notifyDataSetChanged();
		}

		class ViewHolder {
			TextView title;
			ImageView arrow;
			ImageView divider;
		}

		public DeviceListAdapter(Context context, ArrayList<DeviceInfo> devices) {
			// Copied so that a reload that clears the outer list does not change what the ListView
			// shows until updateDevices runs.
			this.devices = new ArrayList<DeviceInfo>();
			this.devices.addAll(devices);
			this.context = context;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder holder = null;
			final DeviceInfo device = this.devices.get(position);
			if (convertView == null) {
				// Row width follows the ListView's layout width, screenWidth. The arrow sits one
				// itemMargin from the right edge and is centred vertically: with itemHeight 100
				// and iconSize 40 its top is (100 - 40) / 2 = 30.
				int w = parent.getLayoutParams().width;
				v = new AbsoluteLayout(this.context);
				holder = new ViewHolder();
				v.setBackgroundResource(R.drawable.cfg_btn_click);
				v.setLayoutParams(new AbsListView.LayoutParams(w, itemHeight));
				holder.title = RemoteConfigView.this.addTextView(this.context, (AbsoluteLayout) v, "",
						RemoteConfigView.this.getContext().getResources().getColor(R.color.common_text), AppConfig.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, 
						w - 3 * itemMargin - iconSize,itemHeight,  itemMargin, 0,1);
				
				holder.title.setSingleLine();
				holder.title.setEllipsize(TextUtils.TruncateAt.END);
				holder.arrow = RemoteConfigView.this.addImageView(context, (AbsoluteLayout) v, R.drawable.arrow_right,
						iconSize, iconSize, w - itemMargin - iconSize,
						(itemHeight - iconSize) / 2,1);
				// A one-pixel line on the row's bottom edge at itemHeight - lineHeight; its colour
				// is chosen per position below.
				holder.divider = RemoteConfigView.this.addImageView(context, (AbsoluteLayout) v, 0, w, 
						lineHeight,
						0, itemHeight-lineHeight,1);
				
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			
			// Set on every call because a recycled row may last have been the final one, whose
			// divider is transparent.
			if (position != devices.size()-1) {
				holder.divider.setBackgroundColor(RemoteConfigView.this.getContext().getResources().getColor(R.color.common_line));
			} else
				holder.divider.setBackgroundColor(Color.TRANSPARENT);
			
			holder.title.setText(device.deviceName);
						
			// Replaced on each bind so the listener captures this position's device, not the one
			// the recycled row last showed; the session itself is built in the handler.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedDevice = device;
					handler.sendEmptyMessage(MSG_CONFIG);
				}

				
			});
			return v;
		}
	}// inner class DeviceListAdapter

	/**
	 * Keeps only non-null devices in state 10 (logged in) whose version passes isSupportedDevice. The
	 * lock covers reloads from refresh and from device events.
	 */
	private void reloadDevices() {
		synchronized(devicesLock) 
		{
		devices.clear();
		ArrayList<DeviceInfo> dl = AppConfig.deviceManager.getDeviceList();
		DeviceInfo device;
		for( int i = 0; i < dl.size(); i ++ )
		{
			device = (DeviceInfo)dl.get( i );
			if (device != null && device.state == 10) {
				if(isSupportedDevice(device.firmwareVersion))
					devices.add(device);
			}
		}
		LogFacade.info("--------setList devices.size = " + devices.size());
		}
	}

	/**
	 * Does nothing while clicks are blocked by an animation. Otherwise it reloads, calls popView
	 * with contentLayout and the session, and hooks popAnimation so its end posts MSG_ANIM_END.
	 */
	public void refresh() {
		if (this.mainActivity == null || this.mainActivity.allowClick) {
			this.reloadDevices();
			adapter.updateDevices(devices);
			this.popView(contentLayout, remotePanel);
			this.popAnimation.setAnimationListener(this.animationListener);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this lock and the handler already
	 * exist when initViews calls reloadDevices.
	 */
	Object devicesLock = new Object();
	private final int MSG_REFRESH = 0;
	private final int MSG_CONFIG = 111;
	Handler handler = new MessageHandler(new MessageHandler.MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With no session, an empty list shows emptyView below the no-device text, and a
			// non-empty list removes it.
			case MSG_REFRESH:
				RemoteConfigView.this.adapter.updateDevices(devices);
				if(remotePanel == null && devices.size()==0) {
					if(emptyView == null){
						emptyView = addTextView(
								getContext(),
								RemoteConfigView.this,
								"",
								AppConfig.screenWidth,
								titleBarHeight*8,
								0, titleBarHeight*2+itemMargin*2,1);
						emptyView.setBackgroundColor(getContext().getResources()
								.getColor(R.color.common_background));
					}else{
						// Removing first avoids adding a view that already has a parent, which
						// addView rejects. Re-adding also makes it the last child, drawn on top.
						removeView(emptyView);
						addView(emptyView);
					}
				}else if(remotePanel == null && devices.size()>0){
					removeView(emptyView);
				}
				break;
			case MSG_CONFIG:
				// Any earlier session is torn down before a new one is made for selectedDevice, so
				// at most one exists.
				if (remotePanel != null) {
					remotePanel.RemoveAllView();
					remotePanel = null;
				}
				remotePanel = new DeviceSession(mainActivity,RemoteConfigView.this
								.getContext(),RemoteConfigView.this);
				RemoteConfigView.this.addView(
						remotePanel,
								new AbsoluteLayout.LayoutParams(AppConfig.screenWidth,
										AppConfig.screenHeight, 0, 0));
				remotePanel.setBackgroundColor(RemoteConfigView.this
								.getResources().getColor(R.color.common_background));
				
				pushView(contentLayout, remotePanel);
				contentLayout.setVisibility(View.INVISIBLE);
				remotePanel.setDeviceInfo(selectedDevice);
				remotePanel.initLayout();
				break;

			// With a session present, it is removed and the list is shown again; otherwise the
			// page has slid out, and the activity switches view.
			case MSG_ANIM_END:
				if (mainActivity != null)
					mainActivity.allowClick = true;
				if(remotePanel != null) {
					removeView(remotePanel);
					remotePanel = null;
					contentLayout.setVisibility(View.VISIBLE);
				} else if (mainActivity != null)
					mainActivity.switchView("", 2);
				break;
			default:
				break;
			}// switch
		}// handle message

	});

	@Override
	public void onDeviceEvent(ServerClient client, DeviceInfo device, int type) {
		super.onDeviceEvent(client, device, type);
		if (this.remotePanel == null) {
			RemoteConfigView.this.reloadDevices();
			handler.sendEmptyMessage(MSG_REFRESH);
		} else {
			// Hide the config page when the selected device reports one of these states
			if (selectedDevice.deviceId.equals(device.deviceId)
					&& (type == 3
					|| type == 12296
					|| type == 12297)) {
				if(remotePanel != null)
					remotePanel.hidePage();
			}
		}
	}

	@Override
	public void onBackPressed() {
		closeView();
	}

	private void closeView() {
		// Back is ignored while an animation runs. Unlike elsewhere, mainActivity is dereferenced
		// here without a null check.
		if (!mainActivity.allowClick)
			return;
		// A visible session gets the back press; otherwise the whole page plays
		// right_out_for_view, whose end posts MSG_ANIM_END.
		if (remotePanel != null && remotePanel.getVisibility() == View.VISIBLE) {
			remotePanel.onBackPressed();
		}else
		{
			Animation animation = AnimationUtils.loadAnimation(this.getContext(),
					R.anim.right_out_for_view);
			animation.setAnimationListener(this.animationListener);
			this.startAnimation(animation);
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only a visible session gets onStop, but pausePanel refreshes any session, visible or
		// not.
		if (remotePanel != null && remotePanel.getVisibility() == View.VISIBLE) {
			remotePanel.onStop();
		}
		pausePanel();
	}

	/**
	 * Blocks clicks from the start of each animation it is attached to until MSG_ANIM_END is
	 * handled, so closeView and refresh, which check allowClick, do nothing meanwhile.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {

			handler.sendEmptyMessage(MSG_ANIM_END);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (mainActivity != null)
				mainActivity.allowClick = false;

		}

	};

	// Rejects empty versions and versions whose code matches u4a or u4b
	private boolean isSupportedDevice(String ver) {
		if (TextUtils.isEmpty(ver))
			return false;

		Matcher g24_matcher = Pattern.compile("^((?:\\d+\\.){3}\\d+)b(?:[^\\.]+\\.)([^\\.]+)\\.(\\w+)(?:\\(\\d+([a-z]).+\\)).*$",
				Pattern.CASE_INSENSITIVE).matcher(ver);
		if (g24_matcher.matches() && g24_matcher.groupCount() == 4) {
			String vendorCode = g24_matcher.group(3);
			vendorCode += g24_matcher.group(4);

			if (vendorCode.equalsIgnoreCase("u4a")
					|| vendorCode.equalsIgnoreCase("u4b"))
				return false;
		}

		Matcher g11_matcher = Pattern.compile("^((?:\\d+\\.){3}\\d+)r\\d+\\.b(?:[^\\.]+\\.){2}([^\\.]+)\\.(\\w+)(?:\\(\\d+([a-d]).+\\)).*$",
				Pattern.CASE_INSENSITIVE).matcher(ver);
		if (g11_matcher.matches() && g11_matcher.groupCount() == 4) {
			String vendorCode = g11_matcher.group(3);
			vendorCode += g11_matcher.group(4);

			if (vendorCode.equalsIgnoreCase("u4a")
					|| vendorCode.equalsIgnoreCase("u4b"))
				return false;

		}

		// A version matching neither pattern, or matching with another code, counts as supported.
		return true;
	}
	
	/**
	 * Called from onStop; does nothing without a session.
	 */
	public void pausePanel() {
		if (remotePanel != null)
			 remotePanel.refreshPage();
	}
}
