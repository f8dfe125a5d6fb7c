package unnamed;

/**
 * A face search by event the user saved under a name: its time range and temperature range
 * ("" for no limit). Kept as JSON in the app's preferences.
 */
public class SavedSearchItem {
    public String name = "";
    public String startTime = "";
    public String endTime = "";
    public String minTemperature = "";
    public String maxTemperature = "";
}
