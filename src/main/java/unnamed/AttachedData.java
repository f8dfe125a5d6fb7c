package unnamed;

/**
 * The push message a face-match playback was opened for, handed to the player once.
 */
public class AttachedData {
    private PushMessageInfo pendingInfo;

    public AttachedData(PushMessageInfo pendingInfo) {
        this.pendingInfo = pendingInfo;
    }

    public PushMessageInfo getPendingInfo() {
        return pendingInfo;
    }

    public void clearPendingInfo() {
        pendingInfo = null;
    }
}
