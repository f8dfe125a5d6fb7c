/*
 * Feeds push messages to a list view. Each row shows a read-state dot, an alarm title, a relative
 * time and a content line, plus a delete button on a red strip placed at offset listWidth. The
 * constructor copies the list and computes pixel sizes and localized time suffixes once. getView
 * builds a row the first time, caches its views in a ViewHolder and then binds data by position.
 * Tapping delete sends the row index and msgId to the OnPushActionListener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import video.dvc.connect.R;

/*
 * 推送消息适配器
 */
public class PushMessageAdapter extends BaseAdapter {
	private Context context = null;
	private OnPushActionListener itemClickListener = null;
	/**
	 * The adapter's own copy of the messages: changes to the caller's list show up only after
	 * setItems.
	 */
	private ArrayList<PushMessageInfo> items = null;

	private int listWidth = 0;
	private int listHeight = 0;
	private int halfHeight = 0;
	private int thirdHeight = 0;
	private int textWidth = 0;
	private int deleteButtonSize = 0;
	private int padding = 0;
	private int rightPadding = 0;
	private int iconSize = 0;
	private float baseTextSize = 20;
	private float offset = 0.0f;
	private float extent = 0.0f;

	private String nowText = "";
	private String secondsAgoText = "";
	private String minutesAgoText = "";
	private String hoursAgoText = "";
	private String minuteAgoText = "";
	private String hourAgoText = "";
	private String yesterdayText = "";

	private final SimpleDateFormat dateFormat;

	public PushMessageAdapter(Context context,
			ArrayList<PushMessageInfo> list, int listWidth, int listHeight,
			OnPushActionListener listener) {
		this.context = context;
		this.itemClickListener = listener;

		items = new ArrayList<PushMessageInfo>();
		items.addAll(list);

		this.listWidth = listWidth;
		this.listHeight = listHeight;

		// Dimens values are scaled by the screen size against 640 wide and 1136 high. For example,
		// 20 on a 1080-pixel-wide screen gives 20*1080/640 = 33 after integer division.
		padding = Dimens.dimenLowAd * AppConfig.screenWidth / 640;
		halfHeight = this.listHeight / 2;
		thirdHeight = this.listHeight / 3;
		deleteButtonSize = Dimens.dimenLowV * AppConfig.screenHeight / 1136;

		// The title gets two thirds of the width left after both paddings. With listWidth 600 and
		// padding 30 that is 540*2/3 = 360, and the time text below gets 600-360-60 = 180.
		textWidth = (this.listWidth - padding * 2) * 2 / 3;
		baseTextSize = this.listHeight / 2;

		rightPadding = Dimens.dimenLowAT * AppConfig.screenWidth / 640;
		iconSize = Dimens.dimenLowAE * AppConfig.screenHeight / 1136;

		nowText = context.getString(R.string.PushMessage_Now);
		// The number is joined straight to the suffix in Chinese and with a space otherwise.
		String gap = PushMessageUtils.isChineseLocale() ? "" : " ";
		secondsAgoText = gap + context.getString(R.string.PushMessage_Before_Seconds);
		minutesAgoText = gap + context.getString(R.string.PushMessage_Before_Minutes);
		minuteAgoText = gap + context.getString(R.string.PushMessage_Before_Minute);
		hoursAgoText = gap + context.getString(R.string.PushMessage_Before_Hours);
		hourAgoText = gap + context.getString(R.string.PushMessage_Before_Hour);
		yesterdayText = context.getString(R.string.PushMessage_Yesterday);

		dateFormat = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Refills the existing list rather than replacing the reference; notifyDataSetChanged makes
	 * the view rebind its rows.
	 */
	public void setItems(ArrayList<PushMessageInfo> list) {
		this.items.clear();
		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Holds one row's views so that a recycled convertView is rebound through its tag without
	 * rebuilding the row.
	 */
	class ViewHolder {
		public TextView contentText = null, timeText = null;
		public ImageView avatarIcon = null;
		public ImageView deleteIcon = null;
		public ImageView dividerView = null;
		public TextView deleteButton = null;
		public TextView readStateIcon = null;
		public TextView titleText = null;

		private ViewHolder() {
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			BaseLayout layout = new BaseLayout(this.context);
			convertView = layout;
			layout.setPadding(0, 0, -rightPadding, 0);
			layout.setBackgroundColor(this.context.getResources().getColor(
					R.color.common_list_bg));

			holder = new ViewHolder();

			holder.readStateIcon = layout.addTextView(context, layout, "", iconSize,
					iconSize, padding / 3, (halfHeight - iconSize) / 2, 1);
			holder.readStateIcon
					.setBackgroundResource(R.drawable.push_message_read_state);

			holder.titleText = layout.addTextView(context, layout, "", textWidth, halfHeight, padding, 0, 1);
			holder.titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			holder.titleText.setTextSize(AppConfig.titleTextSize);
			holder.titleText.setTextColor(this.context.getResources().getColor(
					R.color.common_text));
			holder.titleText.setSingleLine();
			holder.titleText.setEllipsize(TextUtils.TruncateAt.END);

			holder.timeText = layout.addTextView(context, layout, "", listWidth - textWidth - padding * 2, halfHeight, textWidth + padding, 0, 1);
			holder.timeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.timeText.setTextSize(AppConfig.timeTextSize);
			holder.timeText.setTextColor(this.context.getResources().getColor(
					R.color.common_text_right));
			holder.timeText.setSingleLine();
			holder.timeText.setEllipsize(TextUtils.TruncateAt.END);

			holder.contentText = layout.addTextView(context, layout, "", listWidth - padding * 2, halfHeight, padding, halfHeight, 1);
			holder.contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			holder.contentText.setTextSize(AppConfig.contentTextSize);
			holder.contentText.setTextColor(this.context.getResources().getColor(
					R.color.common_text_right));
			holder.contentText.setSingleLine();
			holder.contentText.setEllipsize(TextUtils.TruncateAt.END);

			// 红色删除背景条
			layout.addTextView(context, layout, "", rightPadding, listHeight - 2, listWidth, 0, 1).setBackgroundColor(0xffff0000);

			// The offsets add half of the spare space, (rightPadding - deleteButtonSize)/2 and
			// (listHeight - deleteButtonSize)/2, which centres the button in the red strip.
			holder.deleteButton = layout.addTextView(context, layout, "",
					deleteButtonSize, deleteButtonSize, this.listWidth
					+ (this.rightPadding - deleteButtonSize) / 2,
					(listHeight - deleteButtonSize) / 2, 1);
			holder.deleteButton
					.setBackgroundResource(R.drawable.push_message_delete_selector);

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's id holds the row position, which is reset on every bind, so a
					// recycled button reports its current row. That index reads from this
					// adapter's copy of items.
					int index = v.getId();
					if (null != itemClickListener) {
						LogFacade.info("operation---> PushMessageLayout  delete");

						itemClickListener.onItemAction(v, index,
								259, items.get(index).msgId);
					}
				}
			});

			holder.dividerView = layout.addImageView(context, layout, 0, -1, 1, 0, halfHeight * 2 - 1, 1);
			holder.dividerView.setBackgroundColor(this.context.getResources().getColor(R.color.common_line));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Ids must be refreshed on every call, because a recycled view still carries the id of the
		// row it showed before.
		holder.deleteButton.setId(position);
		convertView.setId(position);

		PushMessageInfo info = items.get(position);
		if (null != info) {
			String title = PushMessageUtils.getAlarmDescription(context,
					info.pushMsgSubType.trim(), info.pushMsgDes,
					info.relationVideoChannels);
			String content = PushMessageUtils.buildNotificationText(context,
					info);

			if (info.pushMsgSubType.equals("expiredAlarmMsg")) {
				content = info.devName;
			}

			String time = formatRelativeTime(Clock.toLocalTime(info.pushMsgTime));

			holder.contentText.setText(content);
			holder.titleText.setText(title);
			holder.timeText.setText(time);

			// The else branch is needed because a recycled row may still have a visible dot.
			if (!info.isRead) {
				holder.readStateIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.readStateIcon.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Synchronized so that the one shared SimpleDateFormat, which is not thread-safe, is used by
	 * one caller at a time. It compares calendar fields one by one rather than an elapsed
	 * duration. Any case no branch matches, including a failed parse or a negative year
	 * difference, returns nowText.
	 */
	private synchronized String formatRelativeTime(String eventTime) {
		String tempStr = nowText;
		try {
			long currentTime = System.currentTimeMillis();
			Date date = dateFormat.parse(eventTime);

			Calendar current = Calendar.getInstance();
			current.setTimeInMillis(currentTime);

			Calendar pastTime = Calendar.getInstance();
			pastTime.setTime(date);

			// Each difference is between single fields, so it goes negative when a higher field
			// differs: 10:05 minus 9:58 gives hour 1 and minute -53.
			int year = current.get(Calendar.YEAR) - pastTime.get(Calendar.YEAR);
			int month = current.get(Calendar.MONTH) - pastTime.get(Calendar.MONTH);
			int day = current.get(Calendar.DAY_OF_MONTH) - pastTime.get(Calendar.DAY_OF_MONTH);
			int hour = current.get(Calendar.HOUR_OF_DAY) - pastTime.get(Calendar.HOUR_OF_DAY);

			int minute = current.get(Calendar.MINUTE) - pastTime.get(Calendar.MINUTE);

			int second = current.get(Calendar.SECOND) - pastTime.get(Calendar.SECOND);

			// An earlier year gives the full date; an earlier month, or a day difference of two or
			// more, gives the short date-time; a day difference of one gives the yesterday text
			// plus the time.
			if (year > 0) {
				tempStr = TimeFormatter.formatDate(context, eventTime);
			} else if (year == 0) {
				if ((month > 0) || (day >= 2)) {
					tempStr = TimeFormatter.formatShortDateTime(context, eventTime);
				} else if (month == 0) {
					if (day >= 1) {
						tempStr = yesterdayText + " " + TimeFormatter.formatTime(context, eventTime);
					} else if (day == 0) {
						if (hour > 0) {
							// When more than one hour apart, a negative minute difference, or zero
							// minutes with zero or fewer seconds, takes one hour off. For example,
							// 15:20:00 against 12:30:00 gives hour 3 and minute -10, shown as 2
							// hours.
							if (hour > 1) {
								if (minute > 0) {
									tempStr = hour + hoursAgoText;
								} else if (minute == 0) {
									if (second > 0) {
										tempStr = hour + hoursAgoText;
									} else {
										hour -= 1;
										tempStr = hour == 1 ? hour + hourAgoText: hour + hoursAgoText;
									}
								} else {
									hour -= 1;
									tempStr = hour == 1 ? hour + hourAgoText: hour + hoursAgoText;
								}
							} else {
								if (minute > 0) {
									tempStr = hour + hourAgoText;
								} else {
									// Adding 59 borrows the hour. 10:05 against 9:58 gives minute
									// -53, which becomes 6, shown as 6 minutes.
									minute += (60 - 1);
									if (minute == 1) {
										if (second > 0) {
											minute += 1;
											tempStr = minute + minutesAgoText;
										} else {
											tempStr = minute + minuteAgoText;
										}
									} else if (minute == 0) {
										if (second > 0) {
											minute += 1;
											tempStr = minute + minuteAgoText;
										} else {
											// For example, 10:00:05 against 9:59:50 gives minute
											// -59, which becomes 0, and second -45, which becomes
											// 14, shown as 14 seconds. A result under 10 shows
											// nowText.
											second += (60 - 1);
											tempStr = second < 10 ? nowText : second + secondsAgoText;
										}
									} else {
										tempStr = minute + minutesAgoText;
									}
								}
							}
						} else if (hour == 0) {
							if (minute > 0) {
								// 10:05:00 against 10:02:30 gives minute 3 and second -30, so one
								// minute is taken off and 2 minutes is shown. A drop from 2 to 1
								// uses the singular text.
								if (minute > 1) {
									if (second > 0) {
										tempStr = minute + minutesAgoText;
									} else {
										if (minute == 2) {
											minute -= 1;
											tempStr = minute + minuteAgoText;
										} else {
											minute -= 1;
											tempStr = minute + minutesAgoText;
										}
									}
								} else {
									if (second > 0) {
										tempStr = minute + minuteAgoText;
									} else {
										// 10:01:05 against 10:00:50 gives minute 1 and second -45,
										// which becomes 14 seconds.
										second += (60 - 1);
										tempStr = second < 10 ? nowText : second + secondsAgoText;
									}
								}
							} else if (minute == 0) {
								// Within the same minute only more than 10 seconds gets a count;
								// otherwise nowText stays.
								if (second > 10) {
									tempStr = second + secondsAgoText;
								}
							}
						}
					}
				}
			}
		} catch(ParseException e) {
			e.printStackTrace();
		}

		return tempStr;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
