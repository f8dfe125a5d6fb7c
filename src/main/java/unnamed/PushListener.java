/*
 * A callback interface for changes to the push message list: a loaded batch, a single message
 * added or removed, and the unread count.
 */
package unnamed;

import java.util.ArrayList;

public interface PushListener {
    void onMessagesLoaded(int total, ArrayList<StatusFlag> items);
    void onMessageChanged(PushMessageInfo msg, boolean isAdd);
    void onUnreadChanged(int count);
}
