/*
 * Turns the XML replies of four device queries into plain holders with public fields: the
 * recording distribution settings with their allowed options, a per-channel list of encode and
 * record-time settings, the system capabilities, and the channel list. Every parse method first
 * calls parseXml, which wraps the reply in an artificial root element. It then walks the tree with
 * the shared static helpers child, children, text, enums, split and toInt. Missing or unparseable
 * parts never throw. They leave fields at their defaults: strings stay "", numbers 0 and lists
 * empty, and a reply that fails to parse yields an object holding only defaults.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Replies to the record-config queries of RecordConfigPanel. The element names are the ones the
 * panel asks for (requireField) and writes back in its edits:
 * <pre>
 * queryRecordDistributeInfo:
 *   &lt;content&gt;&lt;recMode&gt;&lt;mode&gt;auto&lt;/mode&gt;&lt;autoMode eventType="MOTION,ALARM"&gt;EVENT&lt;/autoMode&gt;&lt;/recMode&gt;
 *   &lt;urgencyRecDuration&gt;10&lt;/urgencyRecDuration&gt;&lt;loopRecSwitch&gt;true&lt;/loopRecSwitch&gt;
 *   &lt;expiration unit="d"&gt;30&lt;/expiration&gt;&lt;/content&gt;
 *   &lt;types&gt;&lt;recModeType&gt;&lt;enum&gt;manual&lt;/enum&gt;&lt;enum&gt;auto&lt;/enum&gt;&lt;/recModeType&gt;
 *   &lt;autoModeType&gt;&lt;enum&gt;EVENT&lt;/enum&gt;..&lt;/autoModeType&gt; &lt;autoModeEvent&gt;&lt;enum&gt;MOTION&lt;/enum&gt;..&lt;/autoModeEvent&gt;
 *   &lt;urgencyRecDuration&gt;&lt;enum&gt;0&lt;/enum&gt;..&lt;/urgencyRecDuration&gt; &lt;expiration&gt;&lt;enum&gt;0&lt;/enum&gt;..&lt;/expiration&gt;&lt;/types&gt;
 * queryNodeEncodeInfo: &lt;content type="list"&gt;&lt;item id="{GUID}"&gt;&lt;name&gt;..&lt;/name&gt;&lt;main enct="h264"/&gt;
 *   &lt;mainCaps&gt;&lt;item res="1920x1080" fps="25"/&gt;..&lt;/mainCaps&gt; (subCaps alike)
 *   &lt;mainStreamQualityNote&gt;512,1024&lt;/mainStreamQualityNote&gt; (subStreamQualityNote alike)
 *   &lt;mainStreamQualityCaps&gt;&lt;item res="1920x1080" enct="h264"&gt;512,1024&lt;/item&gt;&lt;/mainStreamQualityCaps&gt;
 *   &lt;me|ae|mn|an res=".." fps=".." QoI=".." audio="ON|OFF" type="main"/&gt; &lt;sub res fps QoI/&gt;
 *   &lt;rec per="5" post="10"/&gt; &lt;preRecordTimeNote&gt;0,5,10&lt;/preRecordTimeNote&gt;
 *   &lt;delayedRecordTimeNote&gt;10,30&lt;/delayedRecordTimeNote&gt;&lt;/item&gt;..&lt;/content&gt;
 * querySystemCaps: &lt;content&gt;&lt;audioInputCount&gt;2&lt;/audioInputCount&gt;&lt;/content&gt;
 * queryNodeList: &lt;content type="list"&gt;&lt;item id="{GUID}"&gt;&lt;chlIndex&gt;0&lt;/chlIndex&gt;
 *   &lt;sourceType&gt;..&lt;/sourceType&gt;&lt;/item&gt;..&lt;/content&gt;
 * </pre>
 */
public class RecordConfigData {

    /**
     * Current recording distribution settings together with the option lists the device accepts;
     * current values come from the content element and the option lists from its sibling types
     * element.
     */
    public static class RecordDistributeInfo {
        public String mode = "";
        /**
         * Allowed values for mode, read from the enum children of types/recModeType.
         */
        public ArrayList<String> modes = new ArrayList<String>();
        public String autoMode = "";
        public ArrayList<String> autoModes = new ArrayList<String>();
        /**
         * Events currently chosen for automatic recording, taken from the comma-separated
         * eventType attribute of autoMode, so "MOTION,ALARM" gives [MOTION, ALARM].
         */
        public ArrayList<String> autoModeEvents = new ArrayList<String>();
        /**
         * Events the device offers for automatic recording, from types/autoModeEvent;
         * autoModeEvents holds the ones actually chosen.
         */
        public ArrayList<String> autoModeCaps = new ArrayList<String>();
        public int urgencyRecDuration;
        public ArrayList<Integer> urgencyDurations = new ArrayList<Integer>();
        public boolean loopRecSwitch;
        /**
         * Only the number of the expiration element is kept; its unit attribute is not read.
         */
        public int expiration;
        public ArrayList<Integer> expirationDays = new ArrayList<Integer>();

        /**
         * Reads content and types independently, so a reply carrying only one of them still fills
         * that half. The names urgencyRecDuration and expiration appear in both parts: under
         * content they hold the current value, under types a list of allowed values, each
         * converted with toInt.
         */
        public static RecordDistributeInfo parse(String xml) {
            RecordDistributeInfo info = new RecordDistributeInfo();
            Element root = parseXml(xml);
            if (root == null) {
                return info;
            }
            Element content = child(root, "content");
            Element types = child(root, "types");
            if (content != null) {
                Element recMode = child(content, "recMode");
                if (recMode != null) {
                    info.mode = text(child(recMode, "mode"));
                    Element autoMode = child(recMode, "autoMode");
                    // text returns "" for a missing autoMode, so only the eventType read needs the
                    // null check below.
                    info.autoMode = text(autoMode);
                    if (autoMode != null) {
                        info.autoModeEvents = split(autoMode.getAttribute("eventType"));
                    }
                }
                info.urgencyRecDuration = toInt(text(child(content, "urgencyRecDuration")));
                // Only the exact trimmed text "true" turns looping on; "TRUE", "1" or a missing
                // element all give false.
                info.loopRecSwitch = "true".equals(text(child(content, "loopRecSwitch")));
                info.expiration = toInt(text(child(content, "expiration")));
            }
            if (types != null) {
                info.modes = enums(child(types, "recModeType"));
                info.autoModes = enums(child(types, "autoModeType"));
                info.autoModeCaps = enums(child(types, "autoModeEvent"));
                for (String value : enums(child(types, "urgencyRecDuration"))) {
                    info.urgencyDurations.add(toInt(value));
                }
                for (String value : enums(child(types, "expiration"))) {
                    info.expirationDays.add(toInt(value));
                }
            }
            return info;
        }
    }

    /**
     * One resolution a stream can use and the highest frame rate allowed at it, from the res and
     * fps attributes of an item of mainCaps or subCaps.
     */
    public static class CountOption {
        public String resolution = "";
        public int maxFps;
    }

    /**
     * Bitrates allowed for one resolution and encoding, from the item's comma-separated text, so
     * "512,1024" gives [512, 1024].
     */
    public static class BitrateTable {
        public String resolution = "";
        public String encodeType = "";
        public ArrayList<Integer> bitrates = new ArrayList<Integer>();
    }

    /**
     * Settings of one stream; bitrate comes from the QoI attribute, and audio is true only when
     * that attribute is exactly "ON".
     */
    public static class StreamSetting {
        public String resolution = "";
        public int fps;
        public int bitrate;
        public boolean audio;
        public String streamType = "";
    }

    /**
     * Everything one channel item of the encode reply holds. The four record streams map from
     * short element names: manualEvent from me, autoEvent from ae, manualNormal from mn,
     * autoNormal from an, and subStream from sub.
     */
    public static class ChannelRecordConfig {
        public String id = "";
        public String name = "";
        public String encodeType = "";
        public ArrayList<CountOption> mainCaps = new ArrayList<CountOption>();
        public ArrayList<CountOption> subCaps = new ArrayList<CountOption>();
        /**
         * General bitrate options from the comma-separated mainStreamQualityNote and
         * subStreamQualityNote; mainQualityCaps and subQualityCaps hold the same kind of list
         * split per resolution and encoding.
         */
        public ArrayList<Integer> mainBitrates = new ArrayList<Integer>();
        public ArrayList<Integer> subBitrates = new ArrayList<Integer>();
        public ArrayList<BitrateTable> mainQualityCaps = new ArrayList<BitrateTable>();
        public ArrayList<BitrateTable> subQualityCaps = new ArrayList<BitrateTable>();
        public StreamSetting manualEvent = new StreamSetting();
        public StreamSetting autoEvent = new StreamSetting();
        public StreamSetting manualNormal = new StreamSetting();
        public StreamSetting autoNormal = new StreamSetting();
        public StreamSetting subStream = new StreamSetting();
        /**
         * Allowed pre-record times from preRecordTimeNote; postRecordTimes is filled from
         * delayedRecordTimeNote.
         */
        public ArrayList<Integer> preRecordTimes = new ArrayList<Integer>();
        public ArrayList<Integer> postRecordTimes = new ArrayList<Integer>();
        /**
         * Current pre-record time from the per attribute of rec and post-record time from its post
         * attribute; both stay 0 when there is no rec element.
         */
        public int preRecordTime;
        public int postRecordTime;

        /**
         * Builds one config per direct item child of content, in document order; a missing content
         * gives an empty list. streamSetting always returns an object, so the five stream fields
         * are never null even when their elements are missing.
         */
        public static ArrayList<ChannelRecordConfig> parse(String xml) {
            ArrayList<ChannelRecordConfig> list = new ArrayList<ChannelRecordConfig>();
            Element root = parseXml(xml);
            Element content = root == null ? null : child(root, "content");
            if (content == null) {
                return list;
            }
            for (Element item : children(content, "item")) {
                ChannelRecordConfig config = new ChannelRecordConfig();
                // An id of "{ABC}" becomes "ABC"; an id without both braces is kept as it is.
                config.id = stripBraces(item.getAttribute("id"));
                config.name = text(child(item, "name"));
                Element main = child(item, "main");
                if (main != null) {
                    config.encodeType = main.getAttribute("enct");
                }
                config.mainCaps = countOptions(child(item, "mainCaps"));
                config.subCaps = countOptions(child(item, "subCaps"));
                config.mainBitrates = toInts(split(text(child(item, "mainStreamQualityNote"))));
                config.subBitrates = toInts(split(text(child(item, "subStreamQualityNote"))));
                config.mainQualityCaps = bitrateTables(child(item, "mainStreamQualityCaps"));
                config.subQualityCaps = bitrateTables(child(item, "subStreamQualityCaps"));
                config.manualEvent = streamSetting(child(item, "me"));
                config.autoEvent = streamSetting(child(item, "ae"));
                config.manualNormal = streamSetting(child(item, "mn"));
                config.autoNormal = streamSetting(child(item, "an"));
                config.subStream = streamSetting(child(item, "sub"));
                Element rec = child(item, "rec");
                if (rec != null) {
                    config.preRecordTime = toInt(rec.getAttribute("per"));
                    config.postRecordTime = toInt(rec.getAttribute("post"));
                }
                config.preRecordTimes = toInts(split(text(child(item, "preRecordTimeNote"))));
                config.postRecordTimes = toInts(split(text(child(item, "delayedRecordTimeNote"))));
                list.add(config);
            }
            return list;
        }
    }

    public static class RecordCaps {
        public int audioInputCount;

        /**
         * audioInputCount stays 0 when the reply, its content or the count is missing or not a
         * number.
         */
        public static RecordCaps parse(String xml) {
            RecordCaps caps = new RecordCaps();
            Element root = parseXml(xml);
            Element content = root == null ? null : child(root, "content");
            if (content != null) {
                caps.audioInputCount = toInt(text(child(content, "audioInputCount")));
            }
            return caps;
        }
    }

    /**
     * One channel of the node list reply; channelId is built from the item id with its braces
     * removed.
     */
    public static class StreamRule {
        public ChannelId channelId;
        public int chlIndex;
        public String sourceType = "";
    }

    public static class StreamRules {
        public ArrayList<StreamRule> items = new ArrayList<StreamRule>();

        /**
         * Adds one rule per direct item child of content; a missing or unparseable reply gives an
         * empty items list.
         */
        public static StreamRules parse(String xml) {
            StreamRules rules = new StreamRules();
            Element root = parseXml(xml);
            Element content = root == null ? null : child(root, "content");
            if (content == null) {
                return rules;
            }
            for (Element item : children(content, "item")) {
                StreamRule rule = new StreamRule();
                rule.channelId = ChannelId.fromString(stripBraces(item.getAttribute("id")));
                rule.chlIndex = toInt(text(child(item, "chlIndex")));
                rule.sourceType = text(child(item, "sourceType"));
                rules.items.add(rule);
            }
            return rules;
        }
    }

    /**
     * Returns the element whose direct children include content, or null when the input is null or
     * does not parse. The body is wrapped in an artificial root so that sibling top-level elements
     * such as content and types form one well-formed document. For
     * "<response><content>..</content></response>" the root has no direct content but its first
     * element does, so the response element is returned instead.
     */
    static Element parseXml(String xml) {
        if (xml == null) {
            return null;
        }
        String body = xml.trim();
        // a reply may carry an XML declaration and need not have one root element
        if (body.startsWith("<?")) {
            // Drops everything up to the end of the declaration, because a declaration inside the
            // added root element would not parse.
            body = body.substring(body.indexOf("?>") + 2);
        }
        try {
            // The wrapped text is encoded as UTF-8 bytes, which the parser reads by default when
            // no declaration is present.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(("<root>" + body + "</root>").getBytes("UTF-8")));
            Element root = document.getDocumentElement();
            // the parts may also be wrapped in one response element
            Element response = firstElement(root);
            if (child(root, "content") == null && response != null && child(response, "content") != null) {
                return response;
            }
            return root;
        } catch (Exception e) {
            // On any setup or parse error the trace is printed and null returned, and each parse
            // method then falls back to its default object.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * First direct child that is an element, skipping text and whitespace nodes; null when there
     * is none.
     */
    private static Element firstElement(Element parent) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    /**
     * Searches only direct children, not deeper descendants, so urgencyRecDuration under types is
     * never taken for the one under content. Returns the first match, or null for a null parent or
     * no match.
     */
    static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * All direct children with the name, in document order. Unlike child, it needs a non-null
     * parent, and every caller here checks for null first.
     */
    private static ArrayList<Element> children(Element parent, String name) {
        ArrayList<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(node.getNodeName())) {
                list.add((Element) node);
            }
        }
        return list;
    }

    /**
     * Concatenated text of the element and all its descendants, trimmed; "" for a missing element.
     */
    static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    /**
     * Trimmed text of each direct enum child, in order; an absent parent gives an empty list.
     */
    static ArrayList<String> enums(Element parent) {
        ArrayList<String> list = new ArrayList<String>();
        if (parent != null) {
            for (Element item : children(parent, "enum")) {
                list.add(text(item));
            }
        }
        return list;
    }

    /**
     * Splits on commas and drops blank parts, so " 5, ,10 " gives [5, 10], while "" or null gives
     * an empty list.
     */
    static ArrayList<String> split(String value) {
        ArrayList<String> list = new ArrayList<String>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (part.trim().length() > 0) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    /**
     * Any failure, including null or non-numeric text, gives 0, so a 0 field cannot tell a real
     * zero from a missing value.
     */
    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Keeps one entry per input string; a part that is not a number becomes 0 rather than being
     * dropped.
     */
    private static ArrayList<Integer> toInts(ArrayList<String> values) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String value : values) {
            list.add(toInt(value));
        }
        return list;
    }

    private static String stripBraces(String id) {
        if (id.startsWith("{") && id.endsWith("}")) {
            return id.substring(1, id.length() - 1);
        }
        return id;
    }

    private static ArrayList<CountOption> countOptions(Element parent) {
        ArrayList<CountOption> list = new ArrayList<CountOption>();
        if (parent != null) {
            for (Element item : children(parent, "item")) {
                CountOption option = new CountOption();
                option.resolution = item.getAttribute("res");
                option.maxFps = toInt(item.getAttribute("fps"));
                list.add(option);
            }
        }
        return list;
    }

    private static ArrayList<BitrateTable> bitrateTables(Element parent) {
        ArrayList<BitrateTable> list = new ArrayList<BitrateTable>();
        if (parent != null) {
            for (Element item : children(parent, "item")) {
                BitrateTable table = new BitrateTable();
                table.resolution = item.getAttribute("res");
                table.encodeType = item.getAttribute("enct");
                table.bitrates = toInts(split(text(item)));
                list.add(table);
            }
        }
        return list;
    }

    /**
     * A missing element gives a setting with every field at its default.
     */
    private static StreamSetting streamSetting(Element element) {
        StreamSetting setting = new StreamSetting();
        if (element != null) {
            setting.resolution = element.getAttribute("res");
            setting.fps = toInt(element.getAttribute("fps"));
            setting.bitrate = toInt(element.getAttribute("QoI"));
            setting.audio = "ON".equals(element.getAttribute("audio"));
            setting.streamType = element.getAttribute("type");
        }
        return setting;
    }
}
