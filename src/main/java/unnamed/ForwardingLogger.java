package unnamed;

/**
 * 将日志转交给LogSink的Logger
 */
public class ForwardingLogger implements Logger {
    private final LogSink delegate;

    /**
     * 使用LogSinkFactory创建LogSink
     */
    public ForwardingLogger() {
        // The sink is created once per logger and reused for every println.
        delegate = LogSinkFactory.getInstance().createSink();
    }

    /**
     * 使用LogSinkFactory按照指定的标签创建LogSink
     *
     * @param tag 传递给LogSinkFactory用来构建LogSink的信息
     */
    public ForwardingLogger(String tag) {
        delegate = LogSinkFactory.getInstance().createSink(tag).build();
    }

    /**
     * 转交给内部的LogSink来完成输出
     *
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message.
     * @param message The message you would like logged.
     */
    @Override
    public void println(int priority, String tag, String message) {
        delegate.println(priority, tag, message);
    }

    /**
     * 不做过滤，直接返回true
     *
     * @param priority The priority/type of the log message
     * @param tag Used to identify the source of a log message.
     * @return Always true
     */
    @Override
    public boolean isLoggable(int priority, String tag) {
        // No filtering happens here, so any level filtering must occur inside the sink.
        return true;
    }
}
