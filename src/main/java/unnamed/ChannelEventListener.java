package unnamed;

/**
 * The PTZ panel's list rows and device replies: a preset or cruise row was picked
 * (PresetListAdapter), and the panel's device facts as they are read.
 */
public interface ChannelEventListener {
    void onListItemSelected(int position, String deviceId);

    default void onDeviceInfo(int deviceId, int channel, String deviceType, int status, int control) {
    }

    default void onCount(int count) {
    }

    default void onNamedEvent(int id, String label) {
    }

    default void onCode(int code) {
    }

    default void onEmpty() {
    }

    default void onCleared() {
    }
}
