/*
 * Holds a push connection's settings in public fields and makes copies of them through
 * Object.clone.
 */
package unnamed;

public class PushConfig implements Cloneable {
    public boolean autoReconnect = true;
    public String deviceId;
    public String deviceName;
    public boolean enabled = false;
    public boolean active = false;
    public boolean ready = false;
    public int priority = 0;
    public int level = 0;
    public int counter = 0;
    public int limit = 0;
    public int timeout = 0;
    public int retryCount;
    public boolean paused = false;
    public int sequence = 0;
    public String tag = "";
    public boolean secure = false;
    public int port = 0;
    public int version = 0;
    public int mode = 0;
    public int type;
    public int flags = 0;
    public int count = 0;
    public int index = 0;
    public ChannelId channel = new ChannelId();

    public Object clone() {
        return this.copy();
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares this object's ChannelId and String
     * references; copyObj stays null only if clone throws, which does not happen for a class that
     * implements Cloneable.
     */
    public PushConfig copy() {
        PushConfig copyObj = null;

        try
        {
            copyObj = (PushConfig)super.clone();
        }
        catch(CloneNotSupportedException ignored){}

        return copyObj;
    }

}
