/*
 * An event with a colour value and a millisecond timestamp, plus a data object that no shown code
 * sets. Two events are equal when colour, timestamp and data all match, and hashCode mixes the
 * same three fields so equal events hash alike.
 */
package unnamed;

/**
 * 一个带时间标签的事件
 */
public class Event
{
    private int color;
    private long timeInMillis;        //时间戳到毫秒
    private Object data;
    public Event(int color, long timeInMillis)
    {
        this.color = color;
        this.timeInMillis = timeInMillis;
    }
    public long getTimeInMillis()
    {
        return timeInMillis;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (color != event.color) return false;
        if (timeInMillis != event.timeInMillis) return false;
        // A null data field equals only another null data field.
        if (data != null ? !data.equals(event.data) : event.data != null) return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = color;
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high and low halves, as
        // Long.hashCode does.
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
    @Override
    public String toString()
    {
        return "Event{" +
                "color=" + color +
                ", timeInMillis=" + timeInMillis +
                ", data=" + data +
                '}';
    }
}
