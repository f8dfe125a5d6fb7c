package unnamed;

import android.util.Base64;

import com.beldevo.feedback.interfaceJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * The local snapshots and recordings of the file screens. LiveVideoView saves them as
 * <storageDir>/<appFolder>/<device folder>/<channel>/yyyy-MM-dd-HH-mm-ss[-NN].(mp4|avi|bmp|png),
 * where the device folder is "<serial>#@#<address with '_' for ':'>", stored encrypted ('/' written
 * as '@') by the current version and plain by older ones. A recording keeps its thumbnail beside
 * it as a hidden ".<name>.bmp".
 */
public class LocalFileHelper {

    /** The last full scan, kept for the search screen until clearCache. */
    private static ArrayList<MediaItem> cachedItems = null;

    public static String getRootPath() {
        return AppConfig.storageDir + "/" + AppConfig.appFolder;
    }

    /**
     * Scans root and groups the files by day. Always a new list, newest first.
     */
    public static ArrayList<FileGroup> loadFiles(String root) {
        return toGroups(scan(root));
    }

    /**
     * Every file under the root path, newest first. The list is kept until clearCache; files deleted
     * meanwhile are dropped from it.
     */
    public static synchronized ArrayList<MediaItem> loadAll() {
        if (cachedItems == null) {
            cachedItems = scan(getRootPath());
        } else {
            for (int i = cachedItems.size() - 1; i >= 0; i--) {
                if (!new File(cachedItems.get(i).path).exists()) {
                    cachedItems.remove(i);
                }
            }
        }
        return cachedItems;
    }

    public static synchronized void clearCache() {
        cachedItems = null;
    }

    /**
     * The items whose device name, date or time contains the keyword (device names ignore case).
     */
    public static ArrayList<MediaItem> filterByKeyword(ArrayList<MediaItem> items, String keyword) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        if (items == null) {
            return result;
        }
        for (MediaItem item : items) {
            if (matches(item, keyword)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The items that match every keyword; empty words (from repeated spaces) are skipped.
     */
    public static Collection<MediaItem> filterByKeywords(ArrayList<MediaItem> items, String[] keywords) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        if (items == null) {
            return result;
        }
        for (MediaItem item : items) {
            boolean all = true;
            for (String keyword : keywords) {
                if (!matches(item, keyword)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean matches(MediaItem item, String keyword) {
        if (keyword == null || keyword.length() == 0) {
            return true;
        }
        if (item.time != null && item.time.contains(keyword)) {
            return true;
        }
        return item.deviceName != null && item.deviceName.toLowerCase().contains(keyword.toLowerCase());
    }

    /**
     * One group per day, in the order of the items. The group title is the date; an item's label is
     * "<device>-<channel> (<HH:mm:ss>[_NN])", so that with the date put after "(" it reads as the
     * text the live view gave the file.
     */
    public static ArrayList<FileGroup> toGroups(ArrayList<MediaItem> items) {
        ArrayList<FileGroup> groups = new ArrayList<FileGroup>();
        if (items == null) {
            return groups;
        }
        FileGroup group = null;
        for (MediaItem item : items) {
            if (group == null || !group.title.equals(item.date)) {
                group = new FileGroup();
                group.title = item.date;
                group.children = new ArrayList<FileGroup.FileItem>();
                groups.add(group);
            }
            FileGroup.FileItem fileItem = new FileGroup.FileItem();
            fileItem.path = item.path;
            String time = item.time.substring(11);
            if (item.suffix != null) {
                time = time + "_" + item.suffix;
            }
            fileItem.label = item.deviceName + "-" + item.folderName + " (" + time + ")";
            group.children.add(fileItem);
        }
        return groups;
    }

    /**
     * The known devices that have files under the root path, in the device list's order, none
     * ticked.
     */
    public static ArrayList<DeviceSelection> getDevices() {
        ArrayList<String> keys = new ArrayList<String>();
        for (MediaItem item : loadAll()) {
            String key = item.deviceId + "#@#" + item.address;
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        ArrayList<DeviceSelection> list = new ArrayList<DeviceSelection>();
        ArrayList<DeviceInfo> devices = AppConfig.deviceManager.getDeviceList();
        if (devices == null) {
            return list;
        }
        for (DeviceInfo device : devices) {
            if (keys.remove(device.serialNumber + "#@#" + device.address)) {
                list.add(new DeviceSelection(device, false));
            }
        }
        return list;
    }

    /**
     * Reads every device folder under root. Only files of devices in the device list are kept, as
     * the device name comes from there.
     */
    private static ArrayList<MediaItem> scan(String root) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        File[] folders = new File(root).listFiles();
        if (folders == null) {
            return list;
        }
        ArrayList<DeviceInfo> devices = AppConfig.deviceManager.getDeviceList();
        if (devices == null) {
            return list;
        }
        for (File folder : folders) {
            if (!folder.isDirectory()) {
                continue;
            }
            String[] key = decodeDeviceFolder(folder.getName());
            if (key == null) {
                continue;
            }
            String deviceId = key[0];
            String address = key[1].replace("_", ":");
            String deviceName = null;
            for (DeviceInfo device : devices) {
                if (deviceId.equals(device.serialNumber) && address.equals(device.address)) {
                    deviceName = device.name;
                }
            }
            if (deviceName == null || deviceName.equals("")) {
                continue;
            }
            File[] channels = folder.listFiles();
            if (channels == null) {
                continue;
            }
            for (File channel : channels) {
                if (channel.isDirectory()) {
                    scanMediaFolder(list, channel, deviceId, address, deviceName);
                }
            }
        }
        // Names start with the time stamp, so sorting them backwards puts the newest first.
        Collections.sort(list, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                return b.baseName.compareTo(a.baseName);
            }
        });
        return list;
    }

    /**
     * "<serial>#@#<address>" from a device folder name, plain or encrypted; null for other folders.
     */
    private static String[] decodeDeviceFolder(String name) {
        String plain = name;
        if (name.split("#@#").length != 2) {
            try {
                plain = new String(Base64.decode(interfaceJNI.getInstance().aes256_decrypt_string("1.0", name.replaceAll("@", "/").getBytes()), 2)).trim();
            } catch (RuntimeException e) {
                return null;
            }
        }
        String[] key = plain.split("#@#");
        return key.length == 2 ? key : null;
    }

    private static void scanMediaFolder(ArrayList<MediaItem> list, File folder, String deviceId, String address, String deviceName) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || name.startsWith(".")) {
                continue;
            }
            if (!(name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".bmp") || name.endsWith(".png"))) {
                continue;
            }
            // A copy made for sharing with a watermark is left over from an earlier share.
            if (name.endsWith("_watermark.png")) {
                file.delete();
                continue;
            }
            // "yyyy-MM-dd-HH-mm-ss.mp4" is 23 characters, "yyyy-MM-dd-HH-mm-ss-NN.bmp" 26.
            if (name.length() != 23 && name.length() != 26) {
                continue;
            }
            MediaItem item = new MediaItem();
            item.path = file.getAbsolutePath();
            item.deviceId = deviceId;
            item.address = address;
            item.deviceName = deviceName;
            item.folderName = folder.getName();
            item.baseName = name.substring(0, name.indexOf('.'));
            item.date = item.baseName.substring(0, 10);
            item.time = item.date + " " + item.baseName.substring(11, 19).replace("-", ":");
            if (item.baseName.length() == 22) {
                item.suffix = item.baseName.substring(20);
            }
            list.add(item);
        }
    }
}
