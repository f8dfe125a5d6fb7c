/*
 * Turns the XML reply of a channel's picture-parameter query into one flat object. Each ranged
 * setting gives its current value from the element text and its min, max and default from
 * attributes. The white-balance and backlight groups give text modes, and the option lists under
 * the types element are read as strings. Each field starts at its not-reported value and parse
 * overwrites only what it finds, so a reply with no chl element yields an object with all fields
 * unchanged.
 */
package unnamed;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * A camera channel's picture parameters, the reply to CameraImageSettingsView's query 4160, in
 * the element names its edit (editChlVideoParam) writes; option lists as &lt;enum&gt; items under
 * &lt;types&gt;:
 * <pre>
 * &lt;content&gt;&lt;chl id="{GUID}"&gt;&lt;bright min=".." max=".." default=".."&gt;50&lt;/bright&gt; (contrast, saturation, hue alike)
 *   &lt;whiteBalance&gt;&lt;mode default="auto"&gt;auto&lt;/mode&gt;&lt;red min max default&gt;..&lt;/red&gt;&lt;blue ..&gt;..&lt;/blue&gt;&lt;/whiteBalance&gt;
 *   &lt;WDR&gt;&lt;switch default="false"&gt;true&lt;/switch&gt;&lt;value min max default&gt;..&lt;/value&gt;&lt;/WDR&gt; (sharpen, denoise alike)
 *   &lt;imageShift min max default&gt;..&lt;/imageShift&gt; &lt;mirrorSwitch default="false"&gt;false&lt;/mirrorSwitch&gt; (flipSwitch alike)
 *   &lt;backlightCompensation&gt;&lt;mode default=".."&gt;..&lt;/mode&gt;&lt;HWDRLevel default=".."&gt;..&lt;/HWDRLevel&gt;&lt;/backlightCompensation&gt;
 * &lt;/chl&gt;&lt;/content&gt;
 * &lt;types&gt;&lt;whiteBalance&gt;&lt;enum&gt;auto&lt;/enum&gt;..&lt;/whiteBalance&gt;&lt;BLCMode&gt;..&lt;/BLCMode&gt;&lt;HWDRLevel&gt;..&lt;/HWDRLevel&gt;&lt;/types&gt;
 * </pre>
 * A number the camera does not report is -1; a text or list it does not report is null. Switches
 * are 1 (true) or 0.
 */
public class ImageParams {
    /**
     * Id of the channel the reply describes, without braces; stays empty when the reply has no chl
     * element.
     */
    public String channelId = "";
    public int brightness = -1, brightnessMin = -1, brightnessMax = -1, brightnessDefault = -1;
    public int contrast = -1, contrastMin = -1, contrastMax = -1, contrastDefault = -1;
    public int saturation = -1, saturationMin = -1, saturationMax = -1, saturationDefault = -1;
    public int hue = -1, hueMin = -1, hueMax = -1, hueDefault = -1;
    public String whiteBalanceMode = null;
    public String whiteBalanceModeDefault = null;
    /**
     * Allowed white-balance modes, filled from the types element only when a current mode was
     * reported.
     */
    public ArrayList<String> whiteBalanceModes = null;
    public int redValue = -1, redMin = -1, redMax = -1, redDefault = -1;
    public int blueValue = -1, blueMin = -1, blueMax = -1, blueDefault = -1;
    /**
     * Switch pairs hold 1, 0 or -1, for the current state and for the default.
     */
    public int wdrSwitch = -1, wdrSwitchDefault = -1;
    public int wdrValue = -1, wdrMin = -1, wdrMax = -1, wdrValueDefault = -1;
    public int sharpenSwitch = -1, sharpenSwitchDefault = -1;
    public int sharpenValue = -1, sharpenMin = -1, sharpenMax = -1, sharpenDefault = -1;
    public int denoiseSwitch = -1, denoiseSwitchDefault = -1;
    public int denoiseValue = -1, denoiseMin = -1, denoiseMax = -1, denoiseDefault = -1;
    public int imageShift = -1, imageShiftMin = -1, imageShiftMax = -1, imageShiftDefault = -1;
    public int mirror = -1, mirrorDefault = -1;
    public int flip = -1, flipDefault = -1;
    public String blcMode = null;
    public String blcModeDefault = null;
    public ArrayList<String> blcModes = null;
    public String hwdrLevel = null;
    public String hwdrLevelDefault = null;
    public ArrayList<String> hwdrLevels = null;

    public static ImageParams parse(String xml) {
        ImageParams params = new ImageParams();
        // The chl element is looked up under content under the root, while the option lists sit
        // under types directly under the root.
        Element root = RecordConfigData.parseXml(xml);
        Element chl = RecordConfigData.child(RecordConfigData.child(root, "content"), "chl");
        if (chl == null) {
            return params;
        }
        // Braces are stripped from the GUID, for example "{A1B2}" becomes "A1B2".
        params.channelId = chl.getAttribute("id").replace("{", "").replace("}", "");
        // Brightness, contrast, saturation and hue share one shape: the element text is the
        // current value, and min, max and default are attributes.
        Element e = RecordConfigData.child(chl, "bright");
        params.brightness = value(e);
        params.brightnessMin = attr(e, "min");
        params.brightnessMax = attr(e, "max");
        params.brightnessDefault = attr(e, "default");
        e = RecordConfigData.child(chl, "contrast");
        params.contrast = value(e);
        params.contrastMin = attr(e, "min");
        params.contrastMax = attr(e, "max");
        params.contrastDefault = attr(e, "default");
        e = RecordConfigData.child(chl, "saturation");
        params.saturation = value(e);
        params.saturationMin = attr(e, "min");
        params.saturationMax = attr(e, "max");
        params.saturationDefault = attr(e, "default");
        e = RecordConfigData.child(chl, "hue");
        params.hue = value(e);
        params.hueMin = attr(e, "min");
        params.hueMax = attr(e, "max");
        params.hueDefault = attr(e, "default");

        // The white-balance fields are read only when the group exists. Otherwise the mode stays
        // null, and the red and blue fields stay -1.
        Element group = RecordConfigData.child(chl, "whiteBalance");
        if (group != null) {
            e = RecordConfigData.child(group, "mode");
            params.whiteBalanceMode = RecordConfigData.text(e);
            // getAttribute gives an empty string for a missing attribute. So a mode element
            // without a default yields "" here, while a missing mode element yields null.
            params.whiteBalanceModeDefault = e == null ? null : e.getAttribute("default");
            e = RecordConfigData.child(group, "red");
            params.redValue = value(e);
            params.redMin = attr(e, "min");
            params.redMax = attr(e, "max");
            params.redDefault = attr(e, "default");
            e = RecordConfigData.child(group, "blue");
            params.blueValue = value(e);
            params.blueMin = attr(e, "min");
            params.blueMax = attr(e, "max");
            params.blueDefault = attr(e, "default");
        }
        // WDR, sharpen and denoise each hold an on/off switch, read by bool and boolAttr, and a
        // ranged value element.
        group = RecordConfigData.child(chl, "WDR");
        params.wdrSwitch = bool(RecordConfigData.child(group, "switch"));
        params.wdrSwitchDefault = boolAttr(RecordConfigData.child(group, "switch"));
        e = RecordConfigData.child(group, "value");
        params.wdrValue = value(e);
        params.wdrMin = attr(e, "min");
        params.wdrMax = attr(e, "max");
        params.wdrValueDefault = attr(e, "default");
        group = RecordConfigData.child(chl, "sharpen");
        params.sharpenSwitch = bool(RecordConfigData.child(group, "switch"));
        params.sharpenSwitchDefault = boolAttr(RecordConfigData.child(group, "switch"));
        e = RecordConfigData.child(group, "value");
        params.sharpenValue = value(e);
        params.sharpenMin = attr(e, "min");
        params.sharpenMax = attr(e, "max");
        params.sharpenDefault = attr(e, "default");
        group = RecordConfigData.child(chl, "denoise");
        params.denoiseSwitch = bool(RecordConfigData.child(group, "switch"));
        params.denoiseSwitchDefault = boolAttr(RecordConfigData.child(group, "switch"));
        e = RecordConfigData.child(group, "value");
        params.denoiseValue = value(e);
        params.denoiseMin = attr(e, "min");
        params.denoiseMax = attr(e, "max");
        params.denoiseDefault = attr(e, "default");

        e = RecordConfigData.child(chl, "imageShift");
        params.imageShift = value(e);
        params.imageShiftMin = attr(e, "min");
        params.imageShiftMax = attr(e, "max");
        params.imageShiftDefault = attr(e, "default");
        // Mirror and flip are plain switches directly under chl, with no range.
        params.mirror = bool(RecordConfigData.child(chl, "mirrorSwitch"));
        params.mirrorDefault = boolAttr(RecordConfigData.child(chl, "mirrorSwitch"));
        params.flip = bool(RecordConfigData.child(chl, "flipSwitch"));
        params.flipDefault = boolAttr(RecordConfigData.child(chl, "flipSwitch"));

        // The backlight mode and the HWDR level are kept as text, since their choices come from
        // the option lists under types.
        group = RecordConfigData.child(chl, "backlightCompensation");
        if (group != null) {
            e = RecordConfigData.child(group, "mode");
            params.blcMode = RecordConfigData.text(e);
            params.blcModeDefault = e == null ? null : e.getAttribute("default");
            e = RecordConfigData.child(group, "HWDRLevel");
            params.hwdrLevel = RecordConfigData.text(e);
            params.hwdrLevelDefault = e == null ? null : e.getAttribute("default");
        }
        Element types = RecordConfigData.child(root, "types");
        if (types != null) {
            // A list is read only when its current mode was reported. The HWDR levels are read on
            // blcMode, so they stay null whenever the backlight mode is absent.
            if (params.whiteBalanceMode != null) {
                params.whiteBalanceModes = RecordConfigData.enums(RecordConfigData.child(types, "whiteBalance"));
            }
            if (params.blcMode != null) {
                params.blcModes = RecordConfigData.enums(RecordConfigData.child(types, "BLCMode"));
                params.hwdrLevels = RecordConfigData.enums(RecordConfigData.child(types, "HWDRLevel"));
            }
        }
        return params;
    }

    private static int value(Element e) {
        // An absent element gives -1, the same value a field keeps when nothing is reported.
        return e == null ? -1 : RecordConfigData.toInt(RecordConfigData.text(e));
    }

    // the panel's own edits spell the default attribute "defalut"; both are read
    private static int attr(Element e, String name) {
        if (e == null) {
            return -1;
        }
        String value = e.getAttribute(name);
        // Example: a bright element with min "0", max "100" and defalut "50" gives
        // brightnessDefault 50 through this fallback. Min and max never fall back, and an
        // attribute missing under both spellings gives -1.
        if (value.length() == 0 && name.equals("default")) {
            value = e.getAttribute("defalut");
        }
        return value.length() == 0 ? -1 : RecordConfigData.toInt(value);
    }

    private static int bool(Element e) {
        // Only the exact text "true" gives 1. "false", "TRUE", "1" or empty text give 0, and a
        // missing element gives -1.
        return e == null ? -1 : ("true".equals(RecordConfigData.text(e)) ? 1 : 0);
    }

    private static int boolAttr(Element e) {
        // A missing default attribute, or one that is not "true", gives 0; only a missing element
        // gives -1.
        return e == null ? -1 : ("true".equals(e.getAttribute("default")) ? 1 : 0);
    }
}
