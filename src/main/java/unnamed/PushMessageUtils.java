/*
 * Builds display strings for push alarms from parsed PushMessageInfo fields and localized
 * resources, and holds push connection settings and small helper types. buildNotificationText
 * joins the device and channel names, a phrase spaced by locale, and getAlarmDescription's text
 * for the subtype; buildTitle uses only the names. PushResponseHandler is a SAX handler that pulls
 * a message type, push type and numeric response code out of a reply. escapeXml and
 * getAccessTypeLabel are standalone helpers.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import video.dvc.connect.R;

public class PushMessageUtils {
    protected static String serviceClassName = "com.beldevo.push.PushMessageService";

    /**
     * Public and non-final, so these defaults can be reassigned at runtime.
     */
    public static String serverHost = "push.example";
    public static int serverPort = 7010;
    public static String channelName = "PushChannel";

    /**
     * 4 * 1024 = 4096.
     */
    public static int bufferSize = 4 * 1024;

    /**
     * Each known subtype maps to one localized string, and any other subtype falls back to the
     * given description; subType must be non-null since equals is called on it.
     */
    public static String getAlarmDescription(Context context, String subType, String description, ArrayList<String> channels) {
        StringBuffer stringBuffer = new StringBuffer();
        if (subType.equals("motion")) {
            stringBuffer.append(context.getString(R.string.No_Use_Motion_Alarm));
        } else if (subType.equals("sensor")) {
            stringBuffer.append(context.getString(R.string.Configure_Alarm_UI_Sensor));
        } else if (subType.equals("diskFull")) {
            stringBuffer.append(context.getString(R.string.Configure_Alarm_OtherA_Trigger_DiskShortage));
        } else if (subType.equals("diskRWError")) {
            stringBuffer.append(context.getString(R.string.Information_Disk_RWError));
        } else if (subType.equals("illegalAccess")) {
            stringBuffer.append(context.getString(R.string.Information_Alarm_Status_IllegalAccess));
        } else if (subType.equals("frontEndOffline")) {
            stringBuffer.append(context.getString(R.string.Information_Front_Offline));
        } else if (subType.equals("videoLoss")) {
            stringBuffer.append(context.getString(R.string.Configure_Alarm_UI_VideoLoss));
        } else if (subType.equals("noDisk")) {
            stringBuffer.append(context.getString(R.string.ERROR_NO_DISC));
        } else if (subType.equals("hddPullOut")) {
            stringBuffer.append(context.getString(R.string.Push_Alarm_Hdd_Pull_Out));
        } else if (subType.equals("ipConflict")) {
            stringBuffer.append(context.getString(R.string.Information_Ip_Conflict));
        } else if (subType.equals("networkBreak")) {
            stringBuffer.append(context.getString(R.string.Push_Alarm_Network_Break));
        } else if (subType.equals("pushTest")) {
            stringBuffer.append(context.getString(R.string.Push_Alarm_Test));
        } else if (subType.equals("expiredAlarmMsg")) {
            // the third related channel entry carries the number of expired messages
            try {
                // Example: channels [a, b, 15] gives the message formatted with 15.
                // PushMessageInfo skips widening for this subtype, so the raw text reaches
                // parseInt.
                stringBuffer.append(AppConfig.format(context.getString(R.string.Push_Alarm_Expired_Alarm_Msg), Integer.parseInt(channels.get(2))));
            } catch (Exception e) {
                // A null list, a list shorter than three or non-numeric text lands here, and the
                // count defaults to 20.
                stringBuffer.append(AppConfig.format(context.getString(R.string.Push_Alarm_Expired_Alarm_Msg), 20));
            }
        } else if (subType.equals("osc")) {
            stringBuffer.append(context.getString(R.string.PushConfigure_Message_OSC));
        } else if (subType.equals("avd")) {
            stringBuffer.append(context.getString(R.string.PushConfigure_Message_AVD));
        } else if (subType.equals("tripwire")) {
            stringBuffer.append(context.getString(R.string.PushConfigure_Message_TRIPWIRE));
        } else if (subType.equals("pea")) {
            stringBuffer.append(context.getString(R.string.PushConfigure_Message_PEA));
        } else if (subType.equals("intelligent")) {
            stringBuffer.append(context.getString(R.string.PushConfigure_Message_INTELLIGENT));
        } else if (subType.equals("vfd")) {
            stringBuffer.append(context.getString(R.string.FaceFeature_Alarm_Face_Detection));
        } else if (subType.equals("FaceMatch")) {
            stringBuffer.append(context.getString(R.string.FaceFeature_Alarm_Face_Comparison));
        } else if (subType.equals("VehiclePlateMatch")) {
            stringBuffer.append(context.getString(R.string.Plate_Recognition_Alarm));
        } else if (subType.equals("temperature")) {
            stringBuffer.append(context.getString(R.string.Temperature_Exception_Alarm));
        } else if (subType.equals("mask")) {
            stringBuffer.append(context.getString(R.string.Mask_Exception_Alarm));
        } else {
            // buildNotificationText passes pushMsgDes here, so unknown subtypes show the message's
            // own description.
            stringBuffer.append(description);
        }
        return stringBuffer.toString();
    }

    /**
     * Returns devName, plus "-" and channelName when the channel name is non-empty: NVR and Cam1
     * give NVR-Cam1, an empty channel name gives NVR alone, and a null message gives an empty
     * string.
     */
    public static String buildTitle(Context context, PushMessageInfo pushMessageInfo) {
        if (pushMessageInfo == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(pushMessageInfo.devName);
        if (pushMessageInfo.channelName.length() != 0) {
            stringBuffer.append("-");
            stringBuffer.append(pushMessageInfo.channelName);
        }
        return stringBuffer.toString();
    }

    public static String buildNotificationText(Context context, PushMessageInfo pushMessageInfo) {
        if (pushMessageInfo == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(pushMessageInfo.devName);
        if (pushMessageInfo.channelName.length() != 0) {
            stringBuffer.append("-");
            stringBuffer.append(pushMessageInfo.channelName);
        }
        // For these subtypes the eighth related entry (index 7) is appended; PushMessageInfo skips
        // widening for them, so it arrives as parsed.
        if (pushMessageInfo.pushMsgSubType.equals("FaceMatch") || pushMessageInfo.pushMsgSubType.equals("temperature") || pushMessageInfo.pushMsgSubType.equals("mask")) {
            // With seven or fewer entries nothing is appended, rather than an index error.
            if (pushMessageInfo.relationVideoChannels.size() >= 8) {
                stringBuffer.append(" ");
                stringBuffer.append(pushMessageInfo.relationVideoChannels.get(7));
            }
        }
        // Chinese locales join the phrase without spaces; others pad it, giving for example
        // "NVR-Cam1 <phrase> <alarm text>".
        if (isChineseLocale()) {
            stringBuffer.append(context.getString(R.string.PushMessage_Happen));
        } else {
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(R.string.PushMessage_Happen));
            stringBuffer.append(" ");
        }
        stringBuffer.append(PushMessageUtils.getAlarmDescription(context, pushMessageInfo.pushMsgSubType, pushMessageInfo.pushMsgDes, pushMessageInfo.relationVideoChannels));
        return stringBuffer.toString();
    }

    /**
     * Plain holder with public fields and no logic.
     */
    public static class PushInfo {
        public int code;
        public String description;
        public int subCode;
        public long timestamp;
        public String type;
    }

    /**
     * Name/value pair with accessors and no validation.
     */
    public static class PushKeyValue {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String str) {
            this.name = str;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String str) {
            this.value = str;
        }
    }

    /**
     * Ampersands are replaced first so the & inside the &lt; and &gt; added later is not escaped
     * again; e.g. a<b&c becomes a&lt;b&amp;c. Null comes back as null. replaceAll takes regex
     * patterns, but &, < and > are literal there and the replacements hold no $ or backslash.
     */
    public static String escapeXml(String str) {
        if (str == null) {
            return str;
        }
        if (str.contains("&")) {
            str = str.replaceAll("&", "&amp;");
        }
        if (str.contains("<")) {
            str = str.replaceAll("<", "&lt;");
        }
        return str.contains(">") ? str.replaceAll(">", "&gt;") : str;
    }

    /**
     * Collects three fields from a SAX-parsed reply; currentElement is cleared at each end tag so
     * text between elements is ignored.
     */
    public static class PushResponseHandler extends DefaultHandler {
        private String currentElement = null;
        public String msgType = "";
        public String pushMsgType = "";
        /**
         * Stays -1 if the reply has no ResponseCode element.
         */
        public int responseCode = -1;

        public PushResponseHandler() {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            this.currentElement = localName;
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            this.currentElement = null;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            if (this.currentElement != null) {
                String str = new String(ch, start, length);
                if (this.currentElement.equals("MsgType")) {
                    this.msgType = str;
                } else if (this.currentElement.equals("ResponseCode")) {
                    // Non-numeric text throws NumberFormatException, which propagates out of the
                    // handler.
                    this.responseCode = Integer.parseInt(str);
                } else if (this.currentElement.equals("PushMsgType")) {
                    this.pushMsgType = str;
                }
            }
        }
    }

    /**
     * True when the language string from CommonUtils contains zh-HK or zh-TW; other Chinese tags
     * such as zh-CN do not match.
     */
    public static boolean isChineseLocale() {
        return CommonUtils.getLanguage().contains("zh-HK") || CommonUtils.getLanguage().contains("zh-TW");
    }

    /**
     * Maps vip, whiteList and blackList to localized labels, attendance to a fixed literal, and
     * anything else to an empty string; str must be non-null.
     */
    public static String getAccessTypeLabel(Context context, String str) {
        if (str.equals("vip")) {
            return context.getResources().getString(R.string.VIP);
        }
        if (str.equals("whiteList")) {
            return context.getString(R.string.Live_FaceFeature_Allow);
        }
        // The negated test sends every value except blackList to the attendance check, so only
        // blackList reaches the reject label below.
        if (!str.equals("blackList")) {
            return str.equals("attendance") ? "XXX-公司" : "";
        }
        return context.getString(R.string.Live_FaceFeature_Reject);
    }
}
