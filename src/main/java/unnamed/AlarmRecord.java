package unnamed;

import java.util.ArrayList;

/**
 * One alarm of the device's alarm statistics: where and when it came from and what it triggers.
 */
public class AlarmRecord {

    public static class Source {
        public String key = "";
        public String name = "";
    }

    public Source source = new Source();
    public String time = "";
    public String abnormalType = "";
    public String intelligentType = "";
    public ArrayList<String> recordChannels = new ArrayList<String>();
    public String alarmOutputs = "";
    public String presets = "";
    public boolean snap;
    public boolean buzzer;
    public boolean videoPopup;
    public boolean messagePopup;
    public boolean email;
}
