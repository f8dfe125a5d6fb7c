package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.beldevo.timelib.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog with year, month, day, hour, minute and second wheels for a time between start and end
 * ("yyyy-MM-dd HH:mm:ss"). OK hands the picked time to the callback; the dialog closes when the
 * callback returns true.
 */
public class DateTimePicker {

    public interface Callback {
        boolean onDateTimeSet(String dateTime, Long milliseconds);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Context context;
    private final Callback callback;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private boolean secondsVisible = true;

    public DateTimePicker(Context context, Callback callback, String startTime, String endTime) {
        this.context = context;
        this.callback = callback;
        start.setTime(parse(startTime, new Date(0)));
        end.setTime(parse(endTime, new Date()));
    }

    public void setSecondsVisible(boolean visible) {
        secondsVisible = visible;
    }

    public void show(String defaultTime, int gravity) {
        Calendar current = Calendar.getInstance();
        current.setTime(parse(defaultTime, new Date()));
        if (current.before(start)) {
            current.setTime(start.getTime());
        } else if (current.after(end)) {
            current.setTime(end.getTime());
        }

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final int firstYear = start.get(Calendar.YEAR);
        final WheelView year = addWheel(row, firstYear, end.get(Calendar.YEAR), current.get(Calendar.YEAR) - firstYear);
        final WheelView month = addWheel(row, 1, 12, current.get(Calendar.MONTH));
        final WheelView day = addWheel(row, 1, 31, current.get(Calendar.DAY_OF_MONTH) - 1);
        final WheelView hour = addWheel(row, 0, 23, current.get(Calendar.HOUR_OF_DAY));
        final WheelView minute = addWheel(row, 0, 59, current.get(Calendar.MINUTE));
        final WheelView second = addWheel(row, 0, 59, secondsVisible ? current.get(Calendar.SECOND) : 0);
        second.setVisibility(secondsVisible ? View.VISIBLE : View.GONE);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.getWindow().setGravity(gravity);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(Calendar.YEAR, firstYear + year.getCurrentItem());
                        picked.set(Calendar.MONTH, month.getCurrentItem());
                        // a day past the month's end becomes its last day
                        int lastDay = picked.getActualMaximum(Calendar.DAY_OF_MONTH);
                        picked.set(Calendar.DAY_OF_MONTH, Math.min(day.getCurrentItem() + 1, lastDay));
                        picked.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
                        picked.set(Calendar.MINUTE, minute.getCurrentItem());
                        picked.set(Calendar.SECOND, second.getCurrentItem());
                        if (picked.before(start)) {
                            picked.setTime(start.getTime());
                        } else if (picked.after(end)) {
                            picked.setTime(end.getTime());
                        }
                        String text = new SimpleDateFormat(FORMAT, Locale.US).format(picked.getTime());
                        if (callback == null || callback.onDateTimeSet(text, picked.getTimeInMillis())) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private WheelView addWheel(LinearLayout row, int min, int max, int item) {
        WheelView wheel = new WheelView(context);
        wheel.setAdapter(new NumericWheelAdapter(min, max));
        wheel.setCyclic(false);
        wheel.setCurrentItem(item);
        row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    // accepts a full time, a time without seconds or a date alone
    private static Date parse(String text, Date fallback) {
        if (text != null) {
            String[] formats = {FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
            for (String format : formats) {
                try {
                    return new SimpleDateFormat(format, Locale.US).parse(text.trim());
                } catch (ParseException e) {
                    // try the next shape
                }
            }
        }
        return fallback;
    }
}
