package unnamed;

/**
 * A day on which a channel has recordings, as ServerClient.getRecordDays lists them; the month
 * runs from 1 to 12.
 */
public class RecordDate {
    public int year;
    public int month;
    public int day;

    public RecordDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
