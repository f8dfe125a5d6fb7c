/*
 * Builds a backup panel in code, adds it to the bottom of the given container and wires its
 * buttons. The shown day is kept as local midnight in date, and the span as startSecond and
 * endSecond counted from that midnight, so getStartTime and getEndTime are midnight in epoch
 * seconds plus those offsets. The previous and next buttons search recordDays for the nearest
 * parseable day on that side and move to it. Play and download hand the span to the Listener. The
 * time bar only displays the day, its recordings and a cursor; nothing here reads a position back
 * from it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.skin.PlaybackTimeBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Backup panel of remote playback, at the bottom of its container: the day with buttons for the
 * record days before and after, the day's recordings, the chosen time span, and buttons that play
 * or download (back up) that span. The span is set in seconds of the day and reported in epoch
 * seconds.
 */
public class PopupController {

    /**
     * Receives the span as start and end in epoch seconds, and the new day when a record day
     * button moves to it.
     */
    public interface Listener {
        void onPlayRange(int start, int end);

        void onDownloadRange(int start, int end);

        void onDateSelected(Date date);
    }

    private final LinearLayout panel;
    private final TextView dateView;
    private final TextView rangeView;
    private final PlaybackTimeBar timeBar;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private Listener listener;
    /**
     * Never null: setRecordDays swaps null for an empty array, so selectRecordDay can loop without
     * a check.
     */
    private String[] recordDays = new String[0];
    private Date date;
    private int startSecond = 0;
    /**
     * The initial span is the first 30 minutes (1800 s) of the day.
     */
    private int endSecond = 1800;

    public PopupController(Context context, FrameLayout container) {
        // 48 density-independent pixels per row, converted to pixels with the screen density.
        int rowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // taps on the panel stay in it
        panel.setClickable(true);

        LinearLayout dateRow = new LinearLayout(context);
        TextView previous = createButton(context, "<");
        dateView = new TextView(context);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextColor(Color.BLACK);
        TextView next = createButton(context, ">");
        dateRow.addView(previous, new LinearLayout.LayoutParams(rowHeight, rowHeight));
        dateRow.addView(dateView, new LinearLayout.LayoutParams(0, rowHeight, 1f));
        dateRow.addView(next, new LinearLayout.LayoutParams(rowHeight, rowHeight));
        panel.addView(dateRow);

        timeBar = new PlaybackTimeBar(context);
        timeBar.setCanZoom(false);
        // 86400 is the number of seconds in a day, and 43200 is half of that (noon), where the
        // cursor starts.
        timeBar.setScale(86400f);
        timeBar.setProgress(43200f);
        panel.addView(timeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * 2));

        rangeView = new TextView(context);
        rangeView.setGravity(Gravity.CENTER);
        rangeView.setTextColor(Color.BLACK);
        panel.addView(rangeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        LinearLayout buttons = new LinearLayout(context);
        TextView play = createButton(context, context.getString(video.dvc.connect.R.string.Help_Live_Play_Video));
        TextView download = createButton(context, context.getString(video.dvc.connect.R.string.About_Share_Donwload));
        buttons.addView(play, new LinearLayout.LayoutParams(0, rowHeight, 1f));
        buttons.addView(download, new LinearLayout.LayoutParams(0, rowHeight, 1f));
        panel.addView(buttons);

        // Full width, as tall as its rows, pinned to the container's bottom; hide only makes the
        // panel gone and leaves it in the container.
        container.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRecordDay(-1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRecordDay(1);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The epoch seconds are cast to int for the listener.
                    listener.onPlayRange((int) getStartTime(), (int) getEndTime());
                }
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadRange((int) getStartTime(), (int) getEndTime());
                }
            }
        });
        // Shows today at first, which also sets date before any getter can run.
        setDate(new Date());
    }

    private static TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.rgb(0, 102, 255));
        return button;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Record type mask of the recordings shown, as the time bar takes it. */
    public void setEventType(int eventType) {
        timeBar.setEventType(eventType);
    }

    /** Days with recordings, "yyyy-M-d". */
    public void setRecordDays(String[] days) {
        recordDays = days != null ? days : new String[0];
    }

    public void setDate(Date date) {
        // A null day is ignored and the shown day stays.
        if (date == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Clearing the time fields turns date into local midnight. Example: a time of 14:30
        // becomes 00:00 of that day, and startSecond 3600 then gives midnight plus 3600 s, 01:00.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        this.date = c.getTime();
        timeBar.setStartDate(this.date);
        timeBar.setCurrentDate(this.date);
        dateView.setText(dayFormat.format(this.date));
        showRange();
    }

    /** The day's recordings, in seconds of the day. */
    public void setSegments(List<TimeSegment> segments) {
        timeBar.setPlaybackTime(segments != null ? segments : new ArrayList<TimeSegment>());
    }

    /** The span to back up, in seconds of the day. */
    public void setTimeRange(int startSecond, int endSecond) {
        // The values are stored as given, with no check that start comes before end or lies within
        // the day.
        this.startSecond = startSecond;
        this.endSecond = endSecond;
        showRange();
    }

    /** Start of the span in epoch seconds. */
    public long getStartTime() {
        return date.getTime() / 1000L + startSecond;
    }

    /** End of the span in epoch seconds. */
    public long getEndTime() {
        return date.getTime() / 1000L + endSecond;
    }

    /** Moves the panel's cursor to the playing position, in seconds of the day. */
    public void seekTo(long position) {
        timeBar.setProgress(position);
    }

    public boolean isShowing() {
        // Counts as showing only when it is attached to a parent and also visible.
        return panel.getParent() != null && panel.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    private void showRange() {
        rangeView.setText(timeBar.formatTime(startSecond).substring(11) + " - " + timeBar.formatTime(endSecond).substring(11));
    }

    // the nearest record day before (-1) or after (1) the shown day
    private void selectRecordDay(int direction) {
        Date found = null;
        for (String day : recordDays) {
            if (day == null) {
                continue;
            }
            Date d;
            try {
                d = dayFormat.parse(day);
            } catch (ParseException e) {
                // Null or unparseable entries are skipped, and the search goes on.
                continue;
            }
            // Multiplying by direction makes diff positive only for days on the requested side.
            // The shown day itself gives 0 and is skipped, because both it and the parsed days are
            // local midnight.
            long diff = (d.getTime() - date.getTime()) * direction;
            // Of those days, the closest one wins. Example: with record days 3 and 1 days earlier
            // and 2 days later, direction -1 picks the day 1 earlier.
            if (diff > 0 && (found == null || Math.abs(d.getTime() - date.getTime()) < Math.abs(found.getTime() - date.getTime()))) {
                found = d;
            }
        }
        // When no day lies on that side, nothing changes and the listener is not told.
        if (found == null) {
            return;
        }
        // setDate updates the time bar and labels before the listener hears of the new day.
        setDate(found);
        if (listener != null) {
            listener.onDateSelected(found);
        }
    }
}
