/*
 * Parses one push-message XML document with SAX into its own public fields, which also carry Gson
 * names for JSON use. startElement and endElement track the current tag and whether parsing is
 * inside RelationVideoChannels, and characters routes each piece of text into the field for that
 * tag. Each ChannelID inside RelationVideoChannels becomes one list entry. A numeric one is
 * widened to a 32-character form, and an empty element still gets an empty entry. Nothing is reset
 * when a document starts, so each instance holds one parsed message.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PushMessageInfo extends DefaultHandler {
    /**
     * The parser never sets this field.
     */
    public Object extra;

    /**
     * Size of relationVideoChannels recorded when a nested ChannelID starts, compared at its end
     * to detect an element that produced no text.
     */
    private int channelIndex = 0;
    /**
     * Set only while inside RelationVideoChannels; it decides whether a ChannelID is the message's
     * own channel or a related one.
     */
    private String currentParentTag = null;
    /**
     * Name of the element whose text is being read; cleared at every end tag so whitespace between
     * elements matches no field.
     */
    private String currentTag = null;

    @SerializedName("MsgID")
    public String msgId = "";

    @SerializedName("PushMsgType")
    public String pushMsgType = "";

    @SerializedName("PushMsgSubType")
    public String pushMsgSubType = "";

    @SerializedName("PushMsgDes")
    public String pushMsgDes = "";

    @SerializedName("PushMsgTime")
    public String pushMsgTime = "";

    @SerializedName("PushMsgTimeDes")
    public String pushMsgTimeDes = "";

    @SerializedName("DevType")
    public String devType = "";

    @SerializedName("DevProductType")
    public String devProductType = "";

    @SerializedName("DevSN")
    public String devSN = "";

    @SerializedName("DevName")
    public String devName = "";

    @SerializedName("ChannelID")
    public String channelId = "";

    @SerializedName("ChannelName")
    public String channelName = "";

    @SerializedName("RelationVideoChannels")
    public ArrayList<String> relationVideoChannels = new ArrayList<>();

    @SerializedName("PushTrigger")
    public String pushTrigger = "";

    /**
     * Stays true when the document has no IsOfflineMsg element; any text other than Y makes it
     * false.
     */
    @SerializedName("IsOfflineMsg")
    public boolean isOfflineMsg = true;

    @SerializedName("isRead")
    public boolean isRead = false;

    @SerializedName("isSend")
    public boolean isSend = true;

    @SerializedName("Sound")
    public String sound = "";

    public PushMessageInfo() {
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        this.currentTag = localName;
        if (localName.equals("RelationVideoChannels")) {
            this.currentParentTag = "RelationVideoChannels";
        }
        if (!TextUtils.isEmpty(this.currentParentTag) && this.currentParentTag.equals("RelationVideoChannels") && !TextUtils.isEmpty(this.currentTag) && this.currentTag.equals("ChannelID")) {
            // Example: with two related entries already stored, a new nested ChannelID records
            // index 2.
            this.channelIndex = this.relationVideoChannels.size();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        this.currentTag = null;
        // Leaving RelationVideoChannels clears the parent, so a later ChannelID goes to channelId
        // again.
        if (localName.equals("RelationVideoChannels")) {
            this.currentParentTag = null;
        }
        // an empty ChannelID element still gets an entry so positions stay aligned
        if (!TextUtils.isEmpty(this.currentParentTag) && !TextUtils.isEmpty(localName) && this.currentParentTag.equals("RelationVideoChannels") && localName.equals("ChannelID") && this.channelIndex == this.relationVideoChannels.size()) {
            // If characters added nothing since the start tag, the size still equals channelIndex
            // (2 and 2 in the example above), and this entry keeps the list count equal to the
            // element count.
            this.relationVideoChannels.add("");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text outside any tracked element, and whitespace after an end tag, is ignored.
        if (this.currentTag != null) {
            String value = new String(ch, start, length);
            if (this.currentTag.equals("MsgID")) {
                this.msgId = value;
            } else if (this.currentTag.equals("PushMsgType")) {
                this.pushMsgType = value;
            } else if (this.currentTag.equals("PushMsgSubType")) {
                this.pushMsgSubType = value;
            } else if (this.currentTag.equals("PushMsgDes")) {
                this.pushMsgDes = value;
            } else if (this.currentTag.equals("PushMsgTime")) {
                this.pushMsgTime = value;
            } else if (this.currentTag.equals("PushMsgTimeDes")) {
                this.pushMsgTimeDes = value;
            } else if (this.currentTag.equals("DevType")) {
                this.devType = value;
            } else if (this.currentTag.equals("DevProductType")) {
                this.devProductType = value;
            } else if (this.currentTag.equals("DevSN")) {
                this.devSN = value;
            } else if (this.currentTag.equals("DevName")) {
                // DevName and ChannelName append rather than overwrite, so their text stays whole
                // if the parser delivers it in several chunks.
                this.devName += value;
            } else if (this.currentParentTag == null && this.currentTag.equals("ChannelID")) {
                this.channelId = value;
            } else if (this.currentTag.equals("ChannelName")) {
                this.channelName += value;
            } else if (this.currentParentTag != null && this.currentParentTag.equals("RelationVideoChannels") && this.currentTag.equals("ChannelID")) {
                // The subtype test reads pushMsgSubType as parsed so far, so the listed subtypes
                // keep raw values only if PushMsgSubType comes before RelationVideoChannels in the
                // document.
                if (value.length() < 32 && !this.pushMsgSubType.equals("expiredAlarmMsg") && !this.pushMsgSubType.equals("FaceMatch") && !this.pushMsgSubType.equals("VehiclePlateMatch") && !this.pushMsgSubType.equals("temperature") && !this.pushMsgSubType.equals("mask")) {
                    // numeric channel ids are widened to the 32-character GUID form
                    try {
                        // Example: "5" becomes 00000005 followed by 24 zeros, 32 characters in
                        // all; non-numeric or out-of-int-range text throws and is stored unchanged
                        // after the log line.
                        value = AppConfig.format("%08X000000000000000000000000", Integer.parseInt(value));
                    } catch (Exception e1) {
                        LogFacade.info("PushMessageInfo RelationVideoChannels data = " + value + " is error.");
                    }
                }
                // Added whether or not widening succeeded, so the entry count follows the element
                // count.
                this.relationVideoChannels.add(value);

            } else if (this.currentTag.equals("PushTrigger")) {
                this.pushTrigger = value;
            } else if (this.currentTag.equals("IsOfflineMsg")) {
                this.isOfflineMsg = value.equals("Y");
            } else if (this.currentTag.equals("Sound")) {
                this.sound = value;
                this.sound = AppConfig.defaultNotifySound;
            }
        }
    }
}
