/*
 * Parses the replies sketched above into plain holders through RecordConfigData's helpers for the
 * root element, named children, their text, numbers and enum lists. Each parse starts from
 * defaults (empty strings, zero, false and empty lists) and overwrites only what it finds, so a
 * null root from parseXml returns an all-default object. TimeZoneNames and DaylightSupported are
 * parallel arrays indexed by the position in the page's zone list.
 */
package unnamed;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Replies to TimeSyncView's queries of a family-10 device, in the element names its edits
 * (editBasicCfg, editTimeCfg) write, option lists as &lt;enum&gt; items under &lt;types&gt;:
 * <pre>
 * 4133: &lt;content&gt;&lt;deviceNumber/&gt;&lt;name/&gt;&lt;videoType/&gt;&lt;bootWizardSwitch/&gt;&lt;autoLogout/&gt;
 *   &lt;autoLogoutWaitTime/&gt;&lt;resolution/&gt;&lt;resolution2/&gt;&lt;/content&gt;
 *   &lt;types&gt;&lt;resolution&gt;&lt;enum&gt;..&lt;/enum&gt;&lt;/resolution&gt;&lt;resolution2&gt;..&lt;/resolution2&gt;&lt;/types&gt;
 * 4110: &lt;content&gt;&lt;timezoneInfo&gt;&lt;timeZone/&gt;&lt;daylightSwitch/&gt;&lt;/timezoneInfo&gt;
 *   &lt;synchronizeInfo&gt;&lt;type/&gt;&lt;ntpServer/&gt;&lt;currentTime/&gt;&lt;/synchronizeInfo&gt;
 *   &lt;formatInfo&gt;&lt;date/&gt;&lt;time/&gt;&lt;/formatInfo&gt;&lt;/content&gt;
 *   &lt;types&gt;&lt;synchronizeType&gt;&lt;enum&gt;NTP&lt;/enum&gt;..&lt;/synchronizeType&gt;&lt;/types&gt;
 * </pre>
 */
public class ConfigData {

    /**
     * The time zones in the order of the page's zone list, as the device names them.
     */
    public static String[] TimeZoneNames = {
            "GMT-12", "GMT-11", "GMT-10", "GMT-9", "GMT-8", "GMT-7", "GMT-6", "GMT-6(1)", "GMT-5",
            "GMT-5(1)", "GMT-4:30", "GMT-4", "GMT-4(1)", "GMT-4(2)", "GMT-4(3)", "GMT-4(4)", "GMT-3:30",
            "GMT-3", "GMT-3(1)", "GMT-3(2)", "GMT-3(3)", "GMT-2", "GMT-1", "GMT", "GMT+1", "GMT+1(1)",
            "GMT+2", "GMT+2(1)", "GMT+2(2)", "GMT+2(3)", "GMT+2(4)", "GMT+2(5)", "GMT+3", "GMT+3:30",
            "GMT+4", "GMT+4(1)", "GMT+4(2)", "GMT+4:30", "GMT+5", "GMT+5:30", "GMT+5:45", "GMT+6",
            "GMT+6:30", "GMT+7", "GMT+8", "GMT+8(1)", "GMT+9", "GMT+9:30", "GMT+9:30(1)", "GMT+10",
            "GMT+10(1)", "GMT+11", "GMT+11:30", "GMT+12", "GMT+12(1)", "GMT+12(2)", "GMT+12(3)",
            "GMT+12:45", "GMT+13", "GMT+13(1)"
    };

    /**
     * Whether each zone of TimeZoneNames offers daylight saving time.
     */
    public static boolean[] DaylightSupported = new boolean[TimeZoneNames.length];

    static {
        // Marks every zone as offering daylight saving, so as filled here the flags do not tell
        // zones apart.
        Arrays.fill(DaylightSupported, true);
    }

    /**
     * The device's basic settings from a 4133 reply, plus the values its two resolution fields may
     * take.
     */
    public static class DeviceConfig {
        public String name = "";
        public int deviceNumber;
        public String videoType = "";
        public String resolution = "";
        /**
         * The choices for resolution, read from the enum items under types/resolution;
         * resolutions2 does the same for resolution2.
         */
        public ArrayList<String> resolutions = new ArrayList<String>();
        public String resolution2 = "";
        public ArrayList<String> resolutions2 = new ArrayList<String>();
        public boolean bootWizard;
        public boolean autoLogout;
        public int autoLogoutWaitTime;

        /**
         * Reads content first, then types; a reply without one of them leaves that group's fields
         * at their defaults.
         */
        public static DeviceConfig parse(String xml) {
            DeviceConfig config = new DeviceConfig();
            Element root = RecordConfigData.parseXml(xml);
            if (root == null) {
                return config;
            }
            Element content = RecordConfigData.child(root, "content");
            if (content != null) {
                config.name = RecordConfigData.text(RecordConfigData.child(content, "name"));
                config.deviceNumber = RecordConfigData.toInt(RecordConfigData.text(RecordConfigData.child(content, "deviceNumber")));
                config.videoType = RecordConfigData.text(RecordConfigData.child(content, "videoType"));
                config.resolution = RecordConfigData.text(RecordConfigData.child(content, "resolution"));
                config.resolution2 = RecordConfigData.text(RecordConfigData.child(content, "resolution2"));
                // Only the exact text "true" turns a switch on; "TRUE", "1" or an empty element
                // read as false.
                config.bootWizard = "true".equals(RecordConfigData.text(RecordConfigData.child(content, "bootWizardSwitch")));
                config.autoLogout = "true".equals(RecordConfigData.text(RecordConfigData.child(content, "autoLogout")));
                config.autoLogoutWaitTime = RecordConfigData.toInt(RecordConfigData.text(RecordConfigData.child(content, "autoLogoutWaitTime")));
            }
            Element types = RecordConfigData.child(root, "types");
            if (types != null) {
                config.resolutions = RecordConfigData.enums(RecordConfigData.child(types, "resolution"));
                config.resolutions2 = RecordConfigData.enums(RecordConfigData.child(types, "resolution2"));
            }
            return config;
        }
    }

    /**
     * The time settings of a 4110 reply: zone and daylight flag, how and from which NTP server the
     * clock is synchronised, the device's current time, and its display formats.
     */
    public static class TimeConfig {
        public String timeZone = "";
        public boolean daylightSwitch;
        public String syncType = "";
        public ArrayList<String> syncTypes = new ArrayList<String>();
        public String ntpServer = "";
        public String currentTime = "";
        public String dateFormat = "";
        /**
         * Read as a number from formatInfo/time, unlike dateFormat, which keeps the device's text.
         */
        public int timeFormat;

        /**
         * Takes each field from its section of content, e.g. timeZone from
         * content/timezoneInfo/timeZone, then the synchronisation choices from types.
         */
        public static TimeConfig parse(String xml) {
            TimeConfig config = new TimeConfig();
            Element root = RecordConfigData.parseXml(xml);
            if (root == null) {
                return config;
            }
            Element content = RecordConfigData.child(root, "content");
            if (content != null) {
                Element zone = RecordConfigData.child(content, "timezoneInfo");
                config.timeZone = RecordConfigData.text(RecordConfigData.child(zone, "timeZone"));
                // As in DeviceConfig, only the exact text "true" switches daylight saving on.
                config.daylightSwitch = "true".equals(RecordConfigData.text(RecordConfigData.child(zone, "daylightSwitch")));
                Element sync = RecordConfigData.child(content, "synchronizeInfo");
                config.syncType = RecordConfigData.text(RecordConfigData.child(sync, "type"));
                config.ntpServer = RecordConfigData.text(RecordConfigData.child(sync, "ntpServer"));
                config.currentTime = RecordConfigData.text(RecordConfigData.child(sync, "currentTime"));
                Element format = RecordConfigData.child(content, "formatInfo");
                config.dateFormat = RecordConfigData.text(RecordConfigData.child(format, "date"));
                config.timeFormat = RecordConfigData.toInt(RecordConfigData.text(RecordConfigData.child(format, "time")));
            }
            Element types = RecordConfigData.child(root, "types");
            if (types != null) {
                // The allowed synchronisation types, such as NTP, from the enum items under
                // types/synchronizeType.
                config.syncTypes = RecordConfigData.enums(RecordConfigData.child(types, "synchronizeType"));
            }
            return config;
        }
    }
}
