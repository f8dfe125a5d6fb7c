package unnamed;

/**
 * LogFacade所使用的日志后端
 */
public interface LogBackend {

    /**
     * Format semantics depend on the implementation; LogFacade.info passes format and args through
     * unchanged.
     */
    void info(String format, Object... args);

    void warning(String format, Object... args);

    /**
     * 设置全局的日志标签
     * @param tag 日志标签
     */
    void setTag(String tag);

    /**
     * 设置全局的日志前缀
     * @param prefix 日志前缀
     */
    void setPrefix(String prefix);

    /**
     * 设置全局使用的Logger
     * @param logger 输出日志的Logger
     */
    void plant(Logger logger);

}
