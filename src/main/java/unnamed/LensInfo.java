package unnamed;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * A camera channel's lens settings, the reply to CameraImageSettingsView's query 4152, in the
 * element names its edit (editCameraLensCtrlParam) writes:
 * <pre>
 * &lt;content&gt;&lt;chl id="{GUID}"&gt;&lt;focusType&gt;auto&lt;/focusType&gt;&lt;timeInterval unit="s"&gt;30&lt;/timeInterval&gt;
 *   &lt;timeIntervalNote&gt;10,30,60&lt;/timeIntervalNote&gt;&lt;IrchangeFocus&gt;true&lt;/IrchangeFocus&gt;&lt;/chl&gt;&lt;/content&gt;
 * &lt;types&gt;&lt;focusType&gt;&lt;enum&gt;auto&lt;/enum&gt;&lt;enum&gt;manual&lt;/enum&gt;..&lt;/focusType&gt;&lt;/types&gt;
 * </pre>
 * channelName is the chl id without braces (empty: the channel has no lens control); focusMode
 * is 1 for IR-change focus on, 0 off, -1 not reported; focusTypeList the comma list of the
 * auto-focus intervals.
 */
public class LensInfo {
    public String channelName = "";
    public int focusMode = -1;
    public ArrayList<String> focusTypes = new ArrayList<String>();
    public String focusType = "";
    public String focusInterval = "";
    public String focusTypeList = null;

    public static LensInfo parse(String xml) {
        LensInfo info = new LensInfo();
        Element root = RecordConfigData.parseXml(xml);
        Element chl = RecordConfigData.child(RecordConfigData.child(root, "content"), "chl");
        if (chl == null) {
            return info;
        }
        info.channelName = chl.getAttribute("id").replace("{", "").replace("}", "");
        info.focusType = RecordConfigData.text(RecordConfigData.child(chl, "focusType"));
        info.focusInterval = RecordConfigData.text(RecordConfigData.child(chl, "timeInterval"));
        Element note = RecordConfigData.child(chl, "timeIntervalNote");
        if (note != null) {
            info.focusTypeList = RecordConfigData.text(note);
        }
        Element ir = RecordConfigData.child(chl, "IrchangeFocus");
        if (ir != null) {
            info.focusMode = "true".equals(RecordConfigData.text(ir)) ? 1 : 0;
        }
        info.focusTypes = RecordConfigData.enums(RecordConfigData.child(RecordConfigData.child(root, "types"), "focusType"));
        return info;
    }
}
