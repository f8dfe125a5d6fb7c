package unnamed;

/**
 * One local snapshot or recording found by LocalFileHelper's scan. time is "yyyy-MM-dd HH:mm:ss",
 * taken from the file name.
 */
public class MediaItem {
    public String path;
    public String deviceId;
    public String address;
    public String deviceName;
    /** The folder under the device folder: the channel the file was taken from. */
    public String folderName;
    /** The file name before its first dot, e.g. "2024-01-02-10-20-30-01". */
    public String baseName;
    public String date;
    public String time;
    /** The "-NN" counter of a burst snapshot, without the dash; null for other files. */
    public String suffix;
    public String key;
}
