package unnamed;

/**
 * 日志输出的底层接口
 */
public interface LogSink {

    /**
     * 输出一条日志
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    void println(int priority, String tag, String message);

}
