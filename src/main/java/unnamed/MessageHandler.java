package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that passes every message to its MessageCallback, so a view can keep its
 * message switch in an anonymous callback instead of a Handler subclass.
 */
public class MessageHandler extends Handler {
    private final MessageCallback callback;

    public MessageHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface MessageCallback {
        void handleMessage(Message msg);
    }
}
