package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldevo.weeklib.Calendar;
import com.beldevo.weeklib.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar popup of remote playback: a title row with the selected day and buttons for the
 * months before and after, then the days; days with recordings are marked. Picking a day closes it.
 */
public class DateBar extends PopupWindow {

    public interface Listener {
        void onDismiss();

        void onDaySelected(Date date);
    }

    private final CalendarView calendarView;
    private final TextView titleView;
    private final LinearLayout content;
    private Listener listener;

    public DateBar(Context context, int width, int height, int titleHeight) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout title = new LinearLayout(context);
        title.setGravity(Gravity.CENTER_VERTICAL);
        TextView pre = new TextView(context);
        pre.setText("<");
        pre.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        TextView next = new TextView(context);
        next.setText(">");
        next.setGravity(Gravity.CENTER);
        title.addView(pre, new LinearLayout.LayoutParams(titleHeight, titleHeight));
        title.addView(titleView, new LinearLayout.LayoutParams(0, titleHeight, 1f));
        title.addView(next, new LinearLayout.LayoutParams(titleHeight, titleHeight));
        content.addView(title);
        calendarView = new CalendarView(context);
        calendarView.setMonthMode(true);
        content.addView(calendarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        setSize(width, height);
        // a background lets touches outside the popup close it
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToPre();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToNext();
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                updateTitle();
                if (isClick) {
                    dismiss();
                    if (listener != null) {
                        listener.onDaySelected(new Date(calendar.getTimeInMillis()));
                    }
                }
            }
        });
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        updateTitle();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
        content.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /** Shows the month of the date with its day selected. */
    public void setDate(Date date) {
        if (date == null) {
            return;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        calendarView.scrollToCalendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** Midnight of the selected day. */
    public Date getSelectedDate() {
        return new Date(calendarView.getSelectedCalendar().getTimeInMillis());
    }

    /**
     * Days with recordings as "yyyy-M-d"; they replace the earlier marks. Entries that do not parse
     * are skipped.
     */
    public void addEvents(String[] days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        for (String day : days) {
            if (day == null) {
                continue;
            }
            try {
                events.add(new CalendarEvent(-1, format.parse(day).getTime()));
            } catch (ParseException e) {
                // skipped
            }
        }
        calendarView.addEvents(events);
    }

    private void updateTitle() {
        Calendar day = calendarView.getSelectedCalendar();
        titleView.setText(String.format(Locale.ENGLISH, "%d-%02d-%02d", day.getYear(), day.getMonth(), day.getDay()));
    }
}
