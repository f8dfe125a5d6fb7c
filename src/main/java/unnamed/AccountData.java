package unnamed;

/**
 * One user account of the device's account list (item 278): type, rights, MAC binding, the
 * per-channel right masks, then name, password and bound MAC.
 */
public class AccountData {
    public int userType;
    public int permissions;
    public int macBound;
    public long recordChannels;
    public long playbackChannels;
    public long backupChannels;
    public long ptzChannels;
    public long remoteLiveviewChannels;
    public long liveviewChannels;
    public byte[] name = new byte[36];
    public byte[] password = new byte[36];
    public byte[] mac = new byte[6];

    public static int size() {
        return 3 * 4 + 6 * 8 + 36 + 36 + 6;
    }
}
