/*
 * Lets the user pick a schedule kind (schedule, motion or sensor), requests that kind's data from
 * the session, and edits it as seven per-day minute grids for each channel. Incoming packets reach
 * onDataReceived, which stores the payload in scheduleData and posts to uiHandler; the handler
 * builds the editor the first time and refreshes it afterwards. scheduleData holds one
 * WeekSchedule record per channel, back to back, and fillGridFromData and saveDay move bits
 * between one record and the grids. Switching channels, copying and closing all write the grids
 * back into scheduleData, and onCloseCallback sends the whole array in one packet.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.beldevo.skin.DropView;

import java.util.ArrayList;

import video.dvc.connect.R;

public class ScheduleView extends DeviceSettingsView {

	/**
	 * Record ids sent to and received from the session; the type item counts 1000, 1001 and 1002
	 * map onto these three in order.
	 */
	private static final int CMD_SCHEDULE = 1281;
	private static final int CMD_MOTION = 1282;
	private static final int CMD_SENSOR = 1283;

	private static final int ID_CHANNEL_SPINNER = 1003;
	private static final int ID_COPY_SPINNER = 1004;

	private InfoListView typeListView;
	private int layoutWidth;
	private int layoutHeight;
	private int scheduleType;
	private String scheduleTitle;
	AbsoluteLayout container;
	TimeSelectView[] dayGrids;
	/**
	 * One WeekSchedule per channel, back to back; channel i starts at i × WeekSchedule.getSize().
	 */
	byte[] scheduleData;
	int dataLength;
	DropView channelSpinner;
	DropView copySpinner;
	/**
	 * Channel whose data the grids currently show; saveDay writes the grids back here before a
	 * channel switch.
	 */
	int selectedIndex;
	ArrayList<InfoItem> typeItems = new ArrayList<InfoItem>();

	private Context appContext;

	public ScheduleView(Context context, String s) {
		super(context, s);
		appContext = context;
	}

	private DropView.ItemSelectListener channelSelectListener = new DropView.ItemSelectListener() {

		@Override
		public void onItemSelected(DropView dropView, BaseAdapter adapter,
				int position, long id) {
			int tag = (Integer) dropView.getTag();
			onChannelSelected(tag);
		}
	};

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the view; the message code is ignored.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (container == null) {
				buildLayout();
			} else {
				refreshLayout();
			}
		}
	};

	@Override
	public void onLayoutDone() {
		showDefaultTitle();

		layoutWidth = getLayoutParams().width;
		layoutHeight = getLayoutParams().height;

		typeItems.add(new InfoItem(getContext().getString(
				R.string.Configure_Schedule_UI_Schedule), 1000));
		typeItems.add(new InfoItem(getContext().getString(
				R.string.Configure_Schedule_UI_Motion), 1001));

		// The sensor item is added only when the server client supports it, so list positions
		// differ between devices; scheduleType reads the item's count, not its position.
		if (!session.getServerClient().isSensorUnsupported()) {
			typeItems.add(new InfoItem(getContext().getString(
					R.string.Configure_Schedule_UI_Sensor), 1002));
		}

		typeListView = new InfoListView(getContext());
		typeListView.setItems(getContext(), typeItems);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				AppConfig.screenWidth - margin, ViewGroup.LayoutParams.WRAP_CONTENT,
				margin / 2, titleBarHeight + margin);
		addView(typeListView, params);
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A previous editor is torn down so the next data packet goes through buildLayout
				// rather than refreshLayout.
				if (container != null) {
					container.removeAllViews();
					removeView(container);
					container = null;
				}

				hideLoading(ScheduleView.this);
				showLoading(getContext(), ScheduleView.this, layoutWidth, layoutHeight, 0, 0);

				scheduleType = typeItems.get(position).count;
				scheduleTitle = typeItems.get(position).text;

				sendSelectedType(false);
			}
		});
	}

	/**
	 * An unknown scheduleType leaves the list empty, and the empty list is still passed to the
	 * session; force is true only from onStop.
	 */
	private void sendSelectedType(boolean force) {
		ArrayList<Integer> selectedIds = new ArrayList<Integer>();
		switch (scheduleType) {
		case 1000:
			selectedIds.add(Integer.valueOf(CMD_SCHEDULE));
			break;
		case 1001:
			selectedIds.add(Integer.valueOf(CMD_MOTION));
			break;
		case 1002:
			selectedIds.add(Integer.valueOf(CMD_SENSOR));
			break;
		}
		if (null != session) {
			session.applyChannelSelection(selectedIds, force);
		}

		selectedIds.clear();
	}

	private void buildLayout() {
		showWithTitle(scheduleTitle);
		if (typeListView != null) {
			typeListView.setVisibility(View.INVISIBLE);
		}
		// values1 lists channels with priority 0..n-1 shown as 1..n; values2 puts an all-channels
		// entry at priority 0 and shifts channels to 1..n, which saveCurrentSchedule undoes.
		ArrayList<ConfigEntry> values1 = new ArrayList<ConfigEntry>();

		for (int i = 0; i < session.channelCount; i++) {
			ConfigEntry ptz = new ConfigEntry();
			ptz.priority = i;
			ptz.title = getContext().getString(
					R.string.Configure_Alarm_Trigger_Ptz_Channel)
					+ (ptz.priority + 1);
			values1.add(ptz);
		}
		ArrayList<ConfigEntry> values2 = new ArrayList<ConfigEntry>();
		ConfigEntry allChannels = new ConfigEntry();
		allChannels.title = getContext().getString(
				R.string.Configure_Alarm_Trigger_ALL);
		allChannels.priority = 0;
		values2.add(allChannels);
		for (int i = 0; i < session.channelCount; i++) {
			ConfigEntry ptz_items = new ConfigEntry();
			ptz_items.priority = i + 1;
			ptz_items.title = getContext().getString(
					R.string.Configure_Alarm_Trigger_Ptz_Channel)
					+ ptz_items.priority;
			values2.add(ptz_items);
		}

		// Sizes scale from a 640 × 1136 reference screen; at height 1136 a day label is 13 px and
		// a grid 15 px, so seven days take 7 × 28 = 196 px.
		int common_margin_l = (int) (10 * AppConfig.screenWidth / 640.0f);
		int common_margin_v = 10 * AppConfig.screenHeight / 1136;

		int contentHeight = layoutHeight - titleBarHeight;
		int grayLineHeight = 1;
		int rowHeight = Dimens.itemHeight * AppConfig.screenHeight / 1136;
		int lineWidth = AppConfig.screenWidth - common_margin_l * 2;
		int dayHeight = 13 * AppConfig.screenHeight / 1136;
		int dropHeight = Dimens.dropHeight * AppConfig.screenHeight / 1136;
		int copyDropWidth = (int) ((layoutWidth - common_margin_l * 3) * 0.5);
		int contentWidth = layoutWidth - common_margin_l * 2;
		int timeHeight = 15 * AppConfig.screenHeight / 1136;
		int topMargin = titleBarHeight;
		int applyWidth = (int) ((layoutWidth - common_margin_l * 3) * 0.25);
		int buttonWidth = (int) ((layoutWidth - common_margin_l * 3) * 0.25);

		container = addLayout(getContext(), this, layoutWidth, contentHeight, 0, topMargin);
		container.setBackgroundColor(Color.WHITE);

		int dropTop = (rowHeight - dropHeight) / 2;
		channelSpinner = addDropView(getContext(), container,
				contentWidth + 2, dropHeight, contentWidth + 2, true,
				common_margin_l, dropTop, 2, values1.size());

		channelSpinner.setTag(ID_CHANNEL_SPINNER);
		channelSpinner.setValues(values1);
		// With zero channels values1 is empty and get(0) throws IndexOutOfBoundsException.
		channelSpinner.selectById(values1.get(0).priority);
		channelSpinner.setItemInterface(channelSelectListener);

		dayGrids = new TimeSelectView[7];
		String strDays[] = { getContext().getString(R.string.Configure_Schedule_Week_Sun),
				getContext().getString(R.string.Configure_Schedule_Week_Mon),
				getContext().getString(R.string.Configure_Schedule_Week_Tue),
				getContext().getString(R.string.Configure_Schedule_Week_Wed),
				getContext().getString(R.string.Configure_Schedule_Week_Thu),
				getContext().getString(R.string.Configure_Schedule_Week_Fri),
				getContext().getString(R.string.Configure_Schedule_Week_Sat), };

		// x is a running vertical offset inside container; each row adds its height so the next
		// widget stacks below it.
		int x = rowHeight;
		for (int i = 0; i < 7; i++) {
			addTextView(getContext(), container, strDays[i],
					contentWidth, dayHeight,
					common_margin_l, x, 1);
			x += dayHeight;
			// Grids are indented by a tenth of contentWidth and narrowed by the same amount, so
			// their right edge lines up with the label's.
			dayGrids[i] = addTimeSelectView(getContext(), container,
					contentWidth - contentWidth / 10,
							timeHeight, common_margin_l + contentWidth / 10,
					x, 1);
			x += timeHeight;
		}
		x += dropTop;
		addTextView(getContext(), container, "", 0, 0, 0, lineWidth,
				1, common_margin_l, x, 1).setBackgroundColor(
								getContext().getResources().getColor(
										R.color.common_line));
		x += grayLineHeight;
		addTextView(getContext(), container, getContext()
				.getString(R.string.Configure_Schedule_Copy_Action), Color.BLACK,
				AppConfig.textSizeTitle, Gravity.CENTER_VERTICAL, contentWidth,
				rowHeight, common_margin_l, x, 1);
		x += rowHeight;
		addTextView(getContext(), container, "", 0, 0, 0, AppConfig.screenWidth, 1, 0, x,
				1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		x += grayLineHeight;
		addTextView(getContext(), container,
				getContext().getString(R.string.Configure_Schedule_Copy_Apply),
				Color.BLACK, AppConfig.textSizeNormal,
				Gravity.CENTER_VERTICAL, applyWidth, rowHeight,
				common_margin_l, x, 1);

		x += dropTop;
		copySpinner = addDropView(getContext(), container,
				copyDropWidth,
				dropHeight, copyDropWidth, true, applyWidth
						+ common_margin_l, x, 2,
				values2.size());

		// The button sits to the right of the copy spinner at the same y, so both share the row
		// that starts after dropTop.
		ButtonView button = new ButtonView(getContext());
		AbsoluteLayout.LayoutParams mMainLayoutParams = new AbsoluteLayout.LayoutParams(
				buttonWidth, dropHeight, applyWidth + copyDropWidth
						+ common_margin_l * 2, x);
		button.setLayoutParams(mMainLayoutParams);
		button.setStyle(getContext().getResources().getColor(R.color.common_button_click),
				getContext().getString(R.string.Configure_Schedule_Copy_Action),
				Color.WHITE, AppConfig.textSizeNormal, Color.WHITE, 0xE1, 5);
		container.addView(button);
		button.setTouch(true);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCurrentSchedule();
			}
		});

		copySpinner.setValues(values2);
		copySpinner.selectById(values2.get(0).priority);
		copySpinner.setTag(ID_COPY_SPINNER);

		copySpinner.setDirection(1);

		selectedIndex = 0;
		// Starts from the spinner's selection, which is channel 0 after the selectById above.
		selectedIndex = channelSpinner.getSelectedId();
		fillGridFromData(selectedIndex);
		hideLoading(ScheduleView.this);
	}

	private void refreshLayout() {
		selectedIndex = channelSpinner.getSelectedId();
		fillGridFromData(selectedIndex);
		hideLoading(ScheduleView.this);
	}

	/**
	 * Clears each day grid, then marks minute slot [m, m+1) for each set bit; for example, hour 2
	 * with bits 0 and 2 set marks 120–121 and 122–123.
	 */
	private void fillGridFromData(int index) {

		WeekSchedule weekSchedule = RecordCodec.readWeekSchedule(scheduleData, index
				* WeekSchedule.getSize());
		for (int day = 0; day < 7; day++) {
			dayGrids[day].reset();
			for (int hour = 0; hour < 24; hour++) {

				// one bit per minute of the hour
				long v = weekSchedule.days[day].values[hour];
				for (int min = 0; min < 60; min++) {

					int bitvalue = (int) ((v >> min) & 1);
					if (bitvalue == 1) {
						dayGrids[day].setSlot(hour * 60 + min, hour * 60 + min
								+ 1);
					}
				}
			}
			dayGrids[day].showSelection();
		}
	}

	/**
	 * Copy target 0 writes the current grids to every channel and target k to channel k-1;
	 * negative ids do nothing.
	 */
	private void saveCurrentSchedule() {

		int targetIndex = copySpinner.getSelectedId();

		if (targetIndex == 0) {

			for (int i = 0; i < session.channelCount; i++) {
				saveDay(i);
			}
		} else if (targetIndex > 0) {
			targetIndex = targetIndex - 1;
			saveDay(targetIndex);
		}
	}

	/**
	 * Writes all seven days of the grids into channel channelIndex; the record is read first, only
	 * its per-hour values are replaced, and it is written back at the same offset.
	 */
	private void saveDay(int channelIndex) {
		WeekSchedule schedule = RecordCodec.readWeekSchedule(scheduleData, channelIndex
				* WeekSchedule.getSize());
		for (int day = 0; day < 7; day++) {
			for (int hour = 0; hour < 24; hour++) {

				long value = 0;
				for (int min = 0; min < 60; min++) {
					if (dayGrids[day].isSlotSet(hour * 60 + min)) {
						// 1L keeps the shift 64-bit, since an int 1 would wrap for minutes 32–59;
						// minutes 0 and 59 give 1 | 1L << 59.
						value |= 1L << min;
					}
				}
				schedule.days[day].values[hour] = value;
			}
		}
		RecordCodec.writeWeekSchedule(schedule, scheduleData, channelIndex
				* WeekSchedule.getSize());

	}

	/**
	 * Reacts only to the channel spinner's tag; edits to the old channel are saved before the new
	 * one is loaded, and reselecting the same channel skips the save.
	 */
	private void onChannelSelected(int id) {
		if (id == ID_CHANNEL_SPINNER) {
			int newIndex = channelSpinner.getSelectedId();

			if (newIndex != selectedIndex) {

				saveDay(selectedIndex);
			}
			selectedIndex = newIndex;
			fillGridFromData(selectedIndex);
		}
	}

	@Override
	public void onStop() {
		hideLoading(ScheduleView.this);
		showLoading(getContext(), ScheduleView.this, layoutWidth, layoutHeight, 0, 0);
		// Re-requests the current kind with force set.
		sendSelectedType(true);
	}

	@Override
	public void onCloseCallback() {
		hideLoading(ScheduleView.this);
		showLoading(getContext(), ScheduleView.this, layoutWidth, layoutHeight, 0, 0);
		// Saves the visible grids into their channel first, so the packet carries any unsaved
		// edits.
		int selectedIndex = channelSpinner.getSelectedId();
		saveDay(selectedIndex);

		// Packet layout is a PacketHeader3, one AccountListRecord, then channelCount WeekSchedule
		// records; for example, 4 channels add 4 × WeekSchedule.getSize() bytes after the two
		// headers.
		int recordCount = session.channelCount;
		PacketHeader3 header3 = new PacketHeader3();
		header3.size = PacketHeader3.getSize();
		header3.count = 1;
		header3.version = 3;

		int pktLen = PacketHeader3.getSize();

		AccountListRecord accountListRecord = new AccountListRecord();
		switch (scheduleType) {
		case 1000:
			accountListRecord.id = CMD_SCHEDULE;
			break;
		case 1001:
			accountListRecord.id = CMD_MOTION;
			break;
		case 1002:
			accountListRecord.id = CMD_SENSOR;
			break;
		}
		accountListRecord.count = (short) recordCount;
		accountListRecord.itemSize = (short) WeekSchedule.getSize();
		accountListRecord.length = accountListRecord.count * accountListRecord.itemSize;

		pktLen += accountListRecord.length;
		pktLen += AccountListRecord.getSize();

		byte[] buffer = new byte[pktLen];

		int offset = 0;
		// Each write returns the offset just past what it wrote, which chains into the next write.
		offset = RecordCodec.writePacketHeader3(header3, buffer, offset);

		offset = RecordCodec.writeAccountListRecord(accountListRecord, buffer, offset);

		ByteUtil.writeBytes(scheduleData, buffer, offset);

		int dataType = dataLength;
		if (session != null) {
			session.sendRawBytes(buffer, pktLen);
		}
	}

	@Override
	public void onDataReceived(int commandId, byte[] data, int length) {
		// Rejects null data, non-positive or overlong lengths, and anything shorter than one
		// PacketHeader3.
		if ((data != null) && (length > 0) && (length <= data.length)
				&& (length >= PacketHeader3.getSize())) {
			// layout: packet header, record headers, then the payloads in record order
			int PACKAGE_HEADER_SIZE = 0;
			PacketHeader3 pHeader = RecordCodec.readPacketHeader3(data, PACKAGE_HEADER_SIZE);
			// Computed in long so a large header count cannot overflow before the bounds check;
			// count records of AccountListRecord.getSize() bytes each follow the packet header.
			long headersEnd = (long) PacketHeader3.getSize()
					+ (long) pHeader.count * AccountListRecord.getSize();
			if (pHeader.count > 0 && headersEnd <= length) {
				PACKAGE_HEADER_SIZE += PacketHeader3.getSize();
				// pBuffer holds everything after the record headers, length - header - count ×
				// record size bytes, copied from data at that offset.
				byte[] pBuffer = new byte[length - PACKAGE_HEADER_SIZE
						- pHeader.count * AccountListRecord.getSize()];
				ByteUtil.copy(data, pBuffer,
						PACKAGE_HEADER_SIZE + pHeader.count
								* AccountListRecord.getSize());
				int remaining = pBuffer.length;
				int i = 0;
				while (i < pHeader.count) {
					// Record headers are read in turn from data while PACKAGE_HEADER_SIZE advances
					// by one record size.
					AccountListRecord record = RecordCodec.readAccountListRecord(data, PACKAGE_HEADER_SIZE);
					PACKAGE_HEADER_SIZE += AccountListRecord.getSize();
					// A negative or oversized record length stops the loop, and later records are
					// left unhandled.
					if (record.length < 0 || record.length > remaining) {
						break;
					}
					short type = record.id;
					// record.count is passed as the channelId argument.
					handleDataPacket(type, pBuffer, record.length, record.count);
					// Each payload is handed over from index 0, so this copy from offset
					// record.length moves the next payload to the front before the next pass.
					ByteUtil.copy(pBuffer, pBuffer, record.length);
					remaining -= record.length;
					i++;
				}
			}
		}
	}

	/**
	 * All three kinds take the same path: scheduleData is replaced by a new array of length bytes
	 * filled from data, dataLength is recorded, and uiHandler is posted with the type's item code;
	 * other types are ignored.
	 */
	private void handleDataPacket(short type, byte[] data, int length, int channelId) {
		switch (type) {
		case CMD_SCHEDULE:
			if (scheduleData != null) {
				scheduleData = null;
			}
			scheduleData = new byte[length];
			if (scheduleData != null) {
				ByteUtil.copy(data, scheduleData, 0);
				dataLength = length;
			}
			uiHandler.sendEmptyMessage(1000);
			break;
		case CMD_MOTION:
			if (scheduleData != null) {
				scheduleData = null;
			}
			scheduleData = new byte[length];
			if (scheduleData != null) {
				ByteUtil.copy(data, scheduleData, 0);
				dataLength = length;
			}
			uiHandler.sendEmptyMessage(1001);
			break;
		case CMD_SENSOR:
			if (scheduleData != null) {
				scheduleData = null;
			}
			scheduleData = new byte[length];
			if (scheduleData != null) {
				ByteUtil.copy(data, scheduleData, 0);
				dataLength = length;
			}
			uiHandler.sendEmptyMessage(1002);
			break;
		}
	}

	@Override
	public void onPause() {
		hideLoading(ScheduleView.this);
	}

	/**
	 * Going back from the editor returns to the type list; going back from the list goes to the
	 * superclass.
	 */
	@Override
	public void handleReturn() {
		if (container != null) {
			showDefaultTitle();
			if (typeListView != null) {
				typeListView.setVisibility(View.VISIBLE);
			}
			container.removeAllViews();
			removeView(container);
			container = null;
		} else {
			super.handleReturn();
		}
	}
}
