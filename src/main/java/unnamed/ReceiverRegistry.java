/*
 * Registers and unregisters broadcast receivers on the application object, and sends the app's
 * file-change broadcasts. register returns the receiver it made, which the caller keeps to pass to
 * unregister later.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.beldevo.network.LaunchApplication;

/**
 * Broadcast receivers registered on the application context. The app's own actions are sent to
 * this package only.
 */
public class ReceiverRegistry {

    public interface Listener {
        void onReceive(Intent intent);
    }

    public static BroadcastReceiver register(String action, Listener listener) {
        return register(new String[]{action}, listener);
    }

    public static BroadcastReceiver register(String[] actions, final Listener listener) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the intent is forwarded; the context is dropped.
                listener.onReceive(intent);
            }
        };
        Context context = LaunchApplication.getInstance();
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; older versions
        // register without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    public static void unregister(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // Unregistering twice throws IllegalArgumentException, which is caught so a repeated call
        // just returns.
        try {
            LaunchApplication.getInstance().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    /**
     * Tells the file screens that a picture or recording was deleted.
     */
    public static void notifyFileDeleted(String path) {
        send("delete.img.video", path);
    }

    /**
     * Tells the file screens that a picture or recording was saved.
     */
    public static void notifyFileAdded(String path) {
        send("add.img.video", path);
    }

    private static void send(String action, String path) {
        Context context = LaunchApplication.getInstance();
        Intent intent = new Intent(action);
        // Delivery is restricted to receivers in this app's package, and the path travels under
        // the extra imgPath.
        intent.setPackage(context.getPackageName());
        intent.putExtra("imgPath", path);
        context.sendBroadcast(intent);
    }
}
