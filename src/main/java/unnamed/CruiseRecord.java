package unnamed;

/**
 * One cruise of a type-7 device's cruise list (item 2128): channel, cruise index, name and its
 * points.
 */
public class CruiseRecord {
    public int channel;
    public int index;
    public int pointCount;
    public byte[] data = new byte[32];
    public ChannelSchedule[] points = new ChannelSchedule[32];
}
