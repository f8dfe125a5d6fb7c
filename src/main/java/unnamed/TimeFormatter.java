package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats "yyyy-MM-dd HH:mm:ss" strings for display, following the system 12/24-hour setting and
 * date field order. Each method returns "" when the input cannot be parsed.
 */
public class TimeFormatter {

	// Form a full time string "xxxx/xx/xx HH:MM:SS"
	public static String formatDateTime(Context mContext, String timeStr) {
		String tempStr = "";
		SimpleDateFormat format = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(timeStr);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date.getTime());

			// The following processing to format time according to system
			// settings
			String timeFormat = Settings.System.getString(
					mContext.getContentResolver(),
					Settings.System.TIME_12_24);
			String timeRegex;
			String AM_PM = "";
			// TIME_12_24 can be null when the user never chose a mode, so null falls through to
			// 24-hour.
			if (timeFormat != null && timeFormat.equals("12")) {/* 12 Hour format */
				timeRegex = "hh:mm:ss";
				// With "hh", 13:05 shows as "01:05", so the AM/PM marker is computed here and
				// appended after the formatted text.
				AM_PM = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM"
						: "PM";
			} else {/* else to 24 Hour */
				timeRegex = "HH:mm:ss";
			}
			// The date part is placed ahead of the time, so the result reads e.g. "MM/dd/yyyy
			// hh:mm:ss".
			String dateRegex = getDatePattern(mContext);
			if (dateRegex != null)
				timeRegex = dateRegex + " " + timeRegex;
			else
				timeRegex = "yyyy/MM/dd HH:mm:ss";// Reset the
														// "/"separated
														// format
			format = AppConfig.getDateFormat(timeRegex);
			// In 24-hour mode AM_PM is empty, so the result still ends in a trailing space.
			tempStr = format.format(calendar.getTime()) + " " + AM_PM;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tempStr;
	}

	// Form a short time string "MM/DD HH:MM:SS"
	public static String formatShortDateTime(Context mContext, String timeStr) {
		String tempStr = "";
		SimpleDateFormat format = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(timeStr);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date.getTime());

			// The following processing to format time according to system
			// settings
			String timeFormat = Settings.System.getString(
					mContext.getContentResolver(), Settings.System.TIME_12_24);
			String timeRegex;
			String AM_PM = "";
			if (timeFormat != null && timeFormat.equals("12")) {/** 12 Hour format */
				timeRegex = "hh:mm:ss";

				AM_PM = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM"
						: "PM";
			} else {/** else to 24 Hour */
				timeRegex = "HH:mm:ss";
			}

			// Only the month and day order is used, e.g. "dd/MM HH:mm:ss", with no year.
			String dateRegex = getShortDatePattern(mContext);
			if (dateRegex != null)
				timeRegex = dateRegex + " " + timeRegex;
			else
				timeRegex = "MM/dd HH:mm:ss";// Reset the "/" separated
													// format
			format = AppConfig.getDateFormat(timeRegex);// Reset the format
			tempStr = format.format(calendar.getTime()) + " " + AM_PM;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tempStr;
	}

	// Form a short time string "HH:MM:SS"
	public static String formatTime(Context mContext, String timeStr) {
		String tempStr = "";
		SimpleDateFormat format = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(timeStr);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date.getTime());

			// The following processing to format time according to system
			// settings
			String timeFormat = Settings.System.getString(
					mContext.getContentResolver(), Settings.System.TIME_12_24);
			String timeRegex;
			String AM_PM = "";
			if (timeFormat != null && timeFormat.equals("12")) {/** 12 Hour format */
				timeRegex = "hh:mm:ss";
				AM_PM = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM"
						: "PM";
			} else {/** else to 24 Hour */
				timeRegex = "HH:mm:ss";
			}

			// Only the time of day is formatted; the parsed date is dropped.
			format = AppConfig.getDateFormat(timeRegex);// Reset the format
			tempStr = format.format(calendar.getTime()) + " " + AM_PM;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tempStr;
	}

	// Form a date string "xxxx/xx/xx"
	public static String formatDate(Context mContext, String timeStr) {
		String tempStr;
		SimpleDateFormat format = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(timeStr);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date.getTime());

			// Reset the corresponding format according to system settings.
			String dateRegex = getDatePattern(mContext);
			// Falls back to year/month/day when the system date order cannot be read.
			if (dateRegex == null)
				dateRegex = "yyyy/MM/dd";// Reset the "/" separated format
			format = AppConfig.getDateFormat(dateRegex);

			tempStr = format.format(calendar.getTime());
		} catch (ParseException e) {
			tempStr = "";
			e.printStackTrace();
		}

		return tempStr;
	}

	/**
	 * Generate the corresponding date display format according to system
	 * 
	 * @param mContext
	 *            Local
	 * 
	 * @return Returns the corresponding time display format, the form is
	 *         "yyyy/MM/dd",return NULL is failed
	 */
	private static String getDatePattern(Context mContext) {
		// The order holds the characters 'M', 'd' and 'y'; their positions decide the field order.
		char[] sp = DateFormat.getDateFormatOrder(mContext);
		if (sp == null)
			return null;

		String strOrder = new String(sp);
		int monthPosition, dayPosition, yearPostion;

		monthPosition = strOrder.indexOf('M');
		dayPosition = strOrder.indexOf('d');
		yearPostion = strOrder.indexOf('y');
		// Returns null if any field is missing, so callers use their own fixed pattern.
		if (monthPosition < 0 || dayPosition < 0 || yearPostion < 0)
			return null;

		// Year comes first only when it comes before both month and day; for example, the order
		// "yMd" gives "yyyy/MM/dd".
		if (yearPostion < monthPosition && yearPostion < dayPosition) {
			if (monthPosition < dayPosition)
				return AppConfig.format("%s/%s/%s", "yyyy", "MM", "dd");
			else
				return AppConfig.format("%s/%s/%s", "yyyy", "dd", "MM");
		} else if (monthPosition < dayPosition) {
			if (dayPosition < yearPostion)
				return AppConfig.format("%s/%s/%s", "MM", "dd", "yyyy");
			else
				return AppConfig.format("%s/%s/%s", "MM", "yyyy", "dd");
		} else {
			if (monthPosition < yearPostion)
				return AppConfig.format("%s/%s/%s", "dd", "MM", "yyyy");
			else
				return AppConfig.format("%s/%s/%s", "dd", "yyyy", "MM");
		}
	}

	/**
	 * Generate the corresponding date display format according to system
	 * 
	 * @param mContext
	 *            Local
	 * 
	 * @return Returns the corresponding time display format, the form is
	 *         "MM/dd",return NULL is failed
	 */
	private static String getShortDatePattern(Context mContext) {
		char[] sp = DateFormat.getDateFormatOrder(mContext);
		if (sp == null)
			return null;

		String strOrder = new String(sp);
		int monthPosition, dayPosition;

		monthPosition = strOrder.indexOf('M');
		dayPosition = strOrder.indexOf('d');
		// Year is ignored here, so an order without 'y' still gives a pattern.
		if (monthPosition < 0 || dayPosition < 0)
			return null;

		if (monthPosition < dayPosition)
			return AppConfig.format("%s/%s", "MM", "dd");
		else
			return AppConfig.format("%s/%s", "dd", "MM");
	}
}
