package unnamed;

/**
 * 提供日志输出以及是否输出的判断
 */
public interface Logger {

    /**
     * 输出一条日志
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    void println(int priority, String tag, String message);

    /**
     * 判断指定的Tag和priority组合的日志是否需要输出
     * @param priority The priority/type of the log message
     * @param tag Used to identify the source of a log message.
     * @return 需要输出时返回true
     */
    boolean isLoggable(int priority, String tag);

}
