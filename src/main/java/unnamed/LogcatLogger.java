package unnamed;

import android.util.Log;

/**
 * 通过Android的Log类将日志输出到logcat
 */
public class LogcatLogger implements LogSink {

    /**
     * 调用Log.println输出日志，tag为null时使用"NO_TAG"
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message.
     * @param message The message you would like logged.
     */
    @Override
    public void println(int priority, String tag, String message) {
        // A null message fails here before it reaches Log.
        Checks.requireNonNull(message);
        // Log.println requires a non-null tag, so a placeholder is used instead.
        tag = (tag == null) ? "NO_TAG" : tag;
        Log.println(priority, tag, message);
    }

}
