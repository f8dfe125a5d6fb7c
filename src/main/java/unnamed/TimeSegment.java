/*
 * Holds a start time, an end time and a type value for one interval.
 */
package unnamed;

/**
 * 时间段类，表示一段时间间隔
 */
public class TimeSegment {
    public long startTime;
    public long endTime;
    public int type;

    public TimeSegment(long start, long end, int segmentType) {
        startTime = start;
        endTime = end;
        type = segmentType;

    }
}
