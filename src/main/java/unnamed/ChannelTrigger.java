package unnamed;

/**
 * What an alarm makes one PTZ channel do: go to a preset, run a cruise or a track, each with
 * an on/off byte and its number; two bytes pad it to 8.
 */
public class ChannelTrigger {
    public byte presetMode;
    public byte presetValue;
    public byte cruiseMode;
    public byte cruiseValue;
    public byte trackMode;
    public byte trackValue;

    public static int getSize() {
        return 8;
    }
}
