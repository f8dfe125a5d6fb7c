package unnamed;

import android.widget.TextView;

/**
 * What the channel grid and the device list of the channel panel report to it: taps, long
 * presses and drags of a channel or device (deviceKey is the device's name).
 */
public interface ChannelListener {
    void onChannelSelected(String deviceKey, int channelIndex);

    // a channel cell was dropped at the screen point x, y
    void onGestureDropChannel(int x, int y, String deviceKey, int channelIndex);

    void onShowDragHint();

    void onHideDragHint();

    void onItemAction(int position, String deviceKey);

    // a device row of size width x height was dropped with its corner at the screen point x, y
    void onGesturePlayDevice(int x, int y, String deviceKey, int width, int height);

    void onGestureDragServer(int x, int y, String deviceKey, int width, int height);

    void onTitleClick(TextView titleView);

    void onPlayEvent(int action, String deviceKey);

    void onShowMenu();

    void onHideMenu();
}
