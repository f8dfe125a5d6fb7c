/*
 * SAX handler that collects the text of a push message's fields into public strings as the parser
 * streams the document. startElement records the current element name, characters appends text to
 * the matching field, and endElement clears the name so text between elements is dropped. When
 * MsgContent ends and the message type read so far is "ADMsg", Gson decodes the buffered
 * MsgContent text into the nested PushMsgContent tree. One instance serves one document, since the
 * fields and the builder only grow.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PushMessageHandler extends DefaultHandler {

    /**
     * Stays null unless a MsgContent element closes after PushMsgType has been read as "ADMsg".
     */
    public PushMsgContent msgContent;
    /**
     * Name of the element whose text is being read, and null between elements. It comes from
     * localName, which SAX parsers fill in only when namespace processing is on, so the parser
     * must be namespace-aware for any field to be set.
     */
    private String currentElement = null;
    /**
     * Collects MsgContent text across characters calls, because a parser may split one text node
     * into several chunks; it is never cleared.
     */
    private StringBuilder contentBuilder = new StringBuilder();

    public String msgId = "";
    public String pushMsgType = "";
    public String pushMsgSubType = "";
    public String appId = "";
    public String appUserToken = "";
    public String title = "";
    public String msg = "";

    /**
     * Gson serializes every non-transient field, including the private parse state and msgContent.
     */
    public String toString(){

        return new Gson().toJson(this);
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

        currentElement = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        currentElement = null;

        // Order rule: PushMsgType must come before MsgContent in the document; if it comes later,
        // pushMsgType is still empty here and no JSON is decoded.
        if (localName.equals("MsgContent") && pushMsgType.equals("ADMsg")){
            msgContent = new Gson().fromJson(contentBuilder.toString(), PushMsgContent.class);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (currentElement == null)
            return;

        // Each field is appended to rather than assigned, because one text node can arrive in
        // several chunks; for example, "AD" followed by "Msg" builds "ADMsg".
        String data = new String(ch, start, length);
        if (currentElement.equals("MsgID")){
            msgId += data;
        } else if (currentElement.equals("PushMsgType")){
            pushMsgType += data;
        } else if (currentElement.equals("PushMsgSubType")){
            pushMsgSubType += data;
        } else if (currentElement.equals("AppIDStr")){
            appId += data;
        } else if (currentElement.equals("AppUserToken")){
            appUserToken += data;
        } else if (currentElement.equals("Title")){
            title += data;
        } else if (currentElement.equals("Msg")){
            msg += data;
        } else if (currentElement.equals("MsgContent")){
            contentBuilder.append(data);
        }

    }

    /**
     * Expected JSON shape is
     * {"id":…,"addata":{"adinfo":{"resource":{…},"info":{…}}},"downloadState":…}; object keys
     * missing from the JSON leave the matching fields null, and number keys leave them 0.
     */
    public static class PushMsgContent {

        @SerializedName("id")
        private int id;

        @SerializedName("addata")
        private PushMsgContent.AdData adData;

        @SerializedName("downloadState")
        private int downloadState = 0;

        public int getId() {
            return id;
        }

        public int getDownloadState() {
            return downloadState;
        }

        /**
         * downloadState comes from the JSON at parse time, and callers can overwrite it afterwards
         * through this setter.
         */
        public void setDownloadState(int downloadState) {
            this.downloadState = downloadState;
        }

        public PushMsgContent.AdData getAdData() {
            return adData;
        }

        public static class AdData {

            /**
             * Maps the "adinfo" object; it is null when "addata" lacks that key.
             */
            @SerializedName("adinfo")
            private PushMsgContent.AdData.AdInfo adInfo;

            public PushMsgContent.AdData.AdInfo getAdInfo() {
                return adInfo;
            }

            public static class AdInfo{

                /**
                 * The "resource" and "info" objects map to AdResource and AdDetail respectively.
                 */
                @SerializedName("resource")
                private PushMsgContent.AdData.AdInfo.AdResource resource;

                @SerializedName("info")
                private PushMsgContent.AdData.AdInfo.AdDetail info;

                public PushMsgContent.AdData.AdInfo.AdResource getResource() {
                    return resource;
                }

                public PushMsgContent.AdData.AdInfo.AdDetail getInfo() {
                    return info;
                }

                public static class AdDetail {

                    /**
                     * show_time must be a JSON number for Gson to fill this int; valid_time and
                     * ad_url are kept as strings exactly as given.
                     */
                    @SerializedName("show_time")
                    private int showTime;

                    @SerializedName("valid_time")
                    private String validTime;

                    @SerializedName("ad_url")
                    private String adUrl;

                    public int getShowTime(){
                        return showTime;
                    }

                    public String getValidTime(){
                        return validTime;
                    }

                    public String getAdUrl() {
                        return adUrl;
                    }

                }

                public static class AdResource {

                    @SerializedName("base_url")
                    private String baseUrl;

                    @SerializedName("bus_type")
                    private String busType;

                    @SerializedName("res_type")
                    private String resType;

                    @SerializedName("res_name")
                    private String resName;

                    /**
                     * Holds the JSON array's strings in order, or null when the "resolution" key
                     * is absent.
                     */
                    @SerializedName("resolution")
                    private List<String> resolution;

                    public String getBaseUrl(){
                        return baseUrl;
                    }

                    public String getBusType(){
                        return busType;
                    }

                    public String getResType(){
                        return resType;
                    }

                    public String getResName(){
                        return resName;
                    }

                    public List<String> getResolution(){
                        return resolution;
                    }
                }
            }
        }
    }
}
