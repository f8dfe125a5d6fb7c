package unnamed;

import android.util.Log;

/**
 * The LogBackend of LogFacade: formats a message, puts the prefix in front and hands it to the
 * planted Logger under the tag. Nothing is written until a Logger is planted.
 */
public class DefaultLogBackend implements LogBackend {

    private volatile Logger logger;
    private volatile String tag;
    private volatile String prefix;

    @Override
    public void info(String format, Object... args) {
        println(Log.INFO, format, args);
    }

    @Override
    public void warning(String format, Object... args) {
        println(Log.WARN, format, args);
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void plant(Logger logger) {
        this.logger = logger;
    }

    private void println(int priority, String format, Object... args) {
        Logger target = logger;
        if (target == null || format == null || !target.isLoggable(priority, tag)) {
            return;
        }
        // String.format only runs when there are arguments, so a message holding a '%' is
        // written as it is.
        String message = (args != null && args.length > 0) ? String.format(format, args) : format;
        if (prefix != null) {
            message = prefix + message;
        }
        target.println(priority, tag, message);
    }
}
