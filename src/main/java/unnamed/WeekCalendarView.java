/*
 * Wraps a library CalendarView inflated into a given container, with previous and next buttons
 * that scroll it. Dates reach the caller through OnDateSelectListener only for selections flagged
 * as clicks. setDate moves the calendar from code, and addEvents marks days given as yyyy-MM-dd
 * strings. show and hide toggle the container.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldevo.weeklib.Calendar;
import com.beldevo.weeklib.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import video.dvc.connect.R;

public class WeekCalendarView {

    private Context context;
    private View rootView;
    private ImageView preButton;
    private ImageView nextButton;
    private CalendarView calendarView;
    private OnDateSelectListener listener;
    FrameLayout container;

    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.SIMPLIFIED_CHINESE);
    private Date today;

    public WeekCalendarView(Context context, FrameLayout container) {

        this.context = context;
        this.container = container;
        initView();
    }

    private void initView() {

        // Inflating with the container as root attaches the layout to it, so rootView is the
        // container and the views are found inside it.
        rootView = LayoutInflater.from(context).inflate(R.layout.playback_week_layout, container);
        this.preButton = rootView.findViewById(R.id.iv_playback_week_pre);
        this.nextButton = rootView.findViewById(R.id.iv_playback_week_next);
        this.calendarView = rootView.findViewById(R.id.calendarView);

        bindListeners();

        this.today = new Date(System.currentTimeMillis());
    }

    private void bindListeners() {

        this.preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarView != null) {
                    calendarView.scrollToPre();
                }
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarView != null) {
                    calendarView.scrollToNext();
                }
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(final Calendar calendar, boolean isClick) {
                LogFacade.logObject("isClick = " + isClick);

                // Only selections with isClick true reach the listener; all others are only
                // logged.
                if (listener != null && isClick) {
                    // The library calendar's millis are turned into a java.util.Date for the
                    // listener.
                    Date date = new Date(calendar.getTimeInMillis());
                    LogFacade.logObject("datestr = " + new SimpleDateFormat("yyyy-MM-dd").format(date));
                    listener.onDateSelected(date);
                }
            }
        });
    }

    /**
     * Converts the library's selected calendar to a Date through its millis.
     */
    public Date getSelectedDate() {

        Calendar calendar = calendarView.getSelectedCalendar();
        Date selected = new Date(calendar.getTimeInMillis());
        return selected;
    }

    /**
     * 滚动到指定日期
     *
     * @param date 指定日期
     */
    public void setDate(Date date) {

        if (date == null) {
            return;
        }

        // Splits the date in the default time zone. MONTH is zero-based in java.util.Calendar,
        // hence the + 1: a March date gives MONTH 2, so m is 3.
        java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        c.setTime(date);

        int y = c.get(java.util.Calendar.YEAR);
        int m = c.get(java.util.Calendar.MONTH) + 1;
        int d = c.get(java.util.Calendar.DAY_OF_MONTH);
        Calendar sel = calendarView.getSelectedCalendar();

        LogFacade.logObject("Week " + y + ":" + m + ":" + d);
        if (sel != null) {
            LogFacade.logObject("Week " + sel.getYear() + "-" + sel.getMonth() + "-" + sel.getDay());
        }

        int flag = 0;
        // Compares m with the library calendar's getMonth as a 1-based month. When year, month and
        // day already match the selection, no scroll happens.
        if (sel != null && sel.getDay() == d && sel.getYear() == y && sel.getMonth() == m) {
            flag = 1;
        }

        if (flag == 0) {
            calendarView.scrollToCalendar(y, m, d);
        }
    }

    /** Redraws the week after the container changed size. */
    public void refresh() {
        calendarView.requestLayout();
        calendarView.invalidate();
    }

    /** Only the week of the shown day, without paging to other weeks. */
    public void setSimpleMode() {
        preButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    public void show() {
        this.container.setVisibility(View.VISIBLE);
        // bringToFront raises the container above its siblings, so the calendar draws on top.
        this.container.bringToFront();
    }

    public void hide() {
        // INVISIBLE hides the container but keeps its layout space, unlike GONE.
        this.container.setVisibility(View.INVISIBLE);
    }

    public void addEvents(String[] days) {
        // Each day is parsed in the default time zone as that day's midnight. Entries that fail to
        // parse are printed and skipped, and the rest are still added.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        List<CalendarEvent> list = new ArrayList<>();
        for (String day : days) {
            try {
                Date d = df.parse(day);
                CalendarEvent event = new CalendarEvent(-1, d.getTime());
                list.add(event);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // All parsed days are passed to the calendar in a single addEvents call.
        if (calendarView != null) {
            calendarView.addEvents(list);
        }
    }

    public void setListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Called only for selections flagged as clicks, with the day's millis as a Date.
     */
    public interface OnDateSelectListener {
        void onDateSelected(Date date);
    }

}
