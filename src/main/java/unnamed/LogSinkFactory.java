package unnamed;

import android.os.HandlerThread;

/**
 * Makes the LogSink a ForwardingLogger writes to: logcat, or a csv file in a folder.
 */
public class LogSinkFactory {

    /** Largest size (bytes) of the csv file; older lines are dropped beyond it. */
    private static final int MAX_FILE_SIZE = 1024 * 1024;

    private static final LogSinkFactory instance = new LogSinkFactory();

    public static LogSinkFactory getInstance() {
        return instance;
    }

    private LogSinkFactory() {
    }

    public LogSink createSink() {
        return new LogcatLogger();
    }

    /**
     * A sink writing to logs_0.csv in the folder logDir, on a thread of its own.
     */
    public Builder createSink(String logDir) {
        return new Builder(logDir);
    }

    public static class Builder {
        private final String logDir;

        Builder(String logDir) {
            this.logDir = Checks.requireNonNull(logDir);
        }

        public LogSink build() {
            HandlerThread thread = new HandlerThread("FileLog");
            thread.start();
            return new HandlerLogger(new HandlerLogger.FileLogHandler(thread.getLooper(), logDir, MAX_FILE_SIZE));
        }
    }
}
