package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The connection to recorders of server type 10 (NAT traversal type 20001), which answer XML
 * requests: the channel list comes from queryNodeList (tag 4144) instead of the binary list,
 * sendQueries sends one XML query per code, and the device offers a cloud upgrade.
 */
public class XmlConnection extends ServerClient {
    // cloud upgrade requests; the replies carry <status>, <currentVersion>, <newVersion>,
    // <description> and <percent>
    static final int TAG_CLOUD_CHECK = 4170;
    static final int TAG_CLOUD_PREPARE = 4171;
    static final int TAG_CLOUD_START = 4172;
    static final int TAG_CLOUD_STATUS = 4173;

    private volatile FirmwareInfo firmware = null;
    // the disk ids of the last disk list (4108), asked for their space (4116) after the status (4107)
    private final ArrayList<String> diskIds = new ArrayList<String>();

    public XmlConnection(ServerConnector owner, String user, String password) {
        super(owner, user, password);
    }

    @Override
    protected void requestChannelList() {
        sendXml(TAG_NODE_LIST, "queryNodeList", "<nodeType>chls</nodeType>");
    }

    /**
     * The command of a query the callers give only by its code: the device-information queries
     * (answered to onRawData) and the basic (4133) and time (4110) configuration (to onDeviceData).
     */
    static String queryName(int code) {
        switch (code) {
            case 4103: return "queryChlStatus";
            case 4104: return "queryRecStatus";
            case 4106: return "queryAlarmStatus";
            case 4107: return "queryDiskStatus";
            case 4108: return "queryDiskInfo";
            case 4109: return "queryBasicInfo";
            case 4110: return "queryTimeCfg";
            case 4115: return "queryNetPortCfg";
            case 4116: return "queryStorageInfo";
            case 4133: return "queryBasicCfg";
            case 4134: return "queryNetStatus";
            default: return null;
        }
    }

    private static boolean isInfoQuery(int tag) {
        return tag != 4110 && tag != 4133 && queryName(tag) != null;
    }

    /** One XML query per code (the disk list 4108 brings its status 4107 and space 4116 after it). */
    @Override
    public boolean sendQueries(ArrayList<Integer> codes, boolean refresh) {
        boolean sent = !codes.isEmpty();
        for (Integer code : codes) {
            String name = queryName(code.intValue());
            sent &= name != null && sendXml(code.intValue(), name, "");
        }
        return sent;
    }

    /** Network status (4134), then the ports (4115), in that order. */
    @Override
    public void queryNetworkInfo() {
        sendXml(4134, "queryNetStatus", "");
        sendXml(4115, "queryNetPortCfg", "");
    }

    @Override
    protected void onXmlReply(int tag, byte[] body) {
        String xml = new String(body, StandardCharsets.UTF_8);
        if (tag == TAG_NODE_LIST) {
            NodeList items = XmlUtils.getNodesByTag(xml, "item");
            if (items != null) {
                ArrayList<String> names = new ArrayList<String>();
                for (int i = 0; i < items.getLength(); i++) {
                    NodeList name = ((Element) items.item(i)).getElementsByTagName("name");
                    names.add((name.getLength() > 0 ? name.item(0) : items.item(i)).getTextContent().trim());
                }
                setChannelNames(names);
            }
        } else if (tag >= TAG_CLOUD_CHECK && tag <= TAG_CLOUD_STATUS) {
            onCloudReply(tag, xml);
            return;
        } else if (isInfoQuery(tag)) {
            PlayerStateListener l = playerListener;
            if (l != null) {
                l.onRawData(tag, body, body.length);
            }
            if (tag == 4108) {
                synchronized (diskIds) {
                    diskIds.clear();
                    NodeList items = XmlUtils.getNodesByTag(xml, "item");
                    for (int i = 0; items != null && i < items.getLength(); i++) {
                        diskIds.add(((Element) items.item(i)).getAttribute("id"));
                    }
                }
                sendXml(4107, queryName(4107), "");
            } else if (tag == 4107) {
                synchronized (diskIds) {
                    for (String id : diskIds) {
                        sendXml(4116, queryName(4116), "<diskId>" + id + "</diskId>");
                    }
                }
            }
            return;
        }
        super.onXmlReply(tag, body);
    }

    // ---------------------------------------------------------------- cloud upgrade

    @Override
    public boolean supportsCloudUpgrade() {
        return true;
    }

    @Override
    public FirmwareInfo getFirmwareInfo() {
        return firmware;
    }

    /** Asks whether newer firmware is offered; the answer becomes getFirmwareInfo(). */
    @Override
    public void checkCloudUpgrade() {
        sendXml(TAG_CLOUD_CHECK, "checkCloudUpgrade", "");
    }

    /** The device fetches the package description and resets its download. */
    @Override
    public void prepareUpgrade() {
        sendXml(TAG_CLOUD_PREPARE, "prepareCloudUpgrade", "");
    }

    @Override
    public void startCloudUpgrade() {
        FirmwareInfo info = firmware;
        if (info != null) {
            info.upgrading = true;
        }
        sendXml(TAG_CLOUD_START, "startCloudUpgrade", "");
    }

    /** Polls the upgrade; without a link the answer is "not connected" at once. */
    @Override
    public void queryUpgradeStatus() {
        if (!sendXml(TAG_CLOUD_STATUS, "queryCloudUpgradeStatus", "")) {
            reportUpgrade(STATUS_UPGRADE_PROGRESS, "", 0, "", false);
        }
    }

    private void onCloudReply(int tag, String xml) {
        String status = text(xml, "status");
        if (tag == TAG_CLOUD_CHECK) {
            FirmwareInfo checked = new FirmwareInfo();
            FirmwareInfo last = firmware;
            checked.currentVersion = text(xml, "currentVersion");
            checked.newVersion = text(xml, "newVersion");
            checked.description = text(xml, "description");
            checked.latest = !XmlUtils.CloudUpgrade.UpdateStatus.newVersion.getType().equals(status);
            checked.ignored = last != null && last.ignored && last.newVersion.equals(checked.newVersion);
            firmware = checked;
            reportStatus(info != null ? info : newDeviceInfo(), STATUS_UPGRADE_CHECKED);
        } else if (tag == TAG_CLOUD_STATUS) {
            int percent;
            try {
                percent = Integer.parseInt(text(xml, "percent"));
            } catch (NumberFormatException e) {
                percent = 0;
            }
            reportUpgrade(STATUS_UPGRADE_PROGRESS, status, percent, text(xml, "description"), true);
            boolean failed = XmlUtils.CloudUpgrade.UpdateStatus.DownloadFail.getType().equals(status);
            if (failed || XmlUtils.CloudUpgrade.UpdateStatus.DownloadFinish.getType().equals(status)) {
                reportUpgrade(STATUS_UPGRADE_RESULT, status, percent, "", !failed);
            }
        }
    }

    /** Packs an upgrade status as DeviceManagerView.postInfoUpdate does and reports it. */
    private void reportUpgrade(int code, String status, int percent, String message, boolean ok) {
        DeviceInfo device = new DeviceInfo();
        device.address = getServerAddress();
        device.updateUrl = status;
        device.channelIndex = percent;
        device.updateTip = message;
        device.recommendUpdate = ok;
        reportStatus(device, code);
    }
}
