package unnamed;

/**
 * One channel of a device's intelligent alarm lists (osc, avd, tripwire, pea, vfd).
 */
public class ChannelItem {
    public ChannelId channel = new ChannelId();
    public String name = "";
}
