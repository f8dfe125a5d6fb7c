package unnamed;

/**
 * A day to mark in a calendar view (a day with recordings): an event type (-1 none) and a time of
 * that day in milliseconds.
 */
public class CalendarEvent {
    public final int type;
    public final long time;

    public CalendarEvent(int type, long time) {
        this.type = type;
        this.time = time;
    }
}
