package unnamed;

/**
 * A device offered in the advanced search, with its tick.
 */
public class DeviceSelection {
    public DeviceInfo device;
    public boolean selected;

    public DeviceSelection(DeviceInfo device, boolean selected) {
        this.device = device;
        this.selected = selected;
    }
}
