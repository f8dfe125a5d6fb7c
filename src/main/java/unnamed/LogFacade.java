/*
 * A static logging entry point that forwards plant, info, warning, setTag and setPrefix to one
 * shared LogBackend, created as a DefaultLogBackend when the class loads.
 */
package unnamed;

/**
 * 日志功能的静态入口，所有调用都交给内部的LogBackend
 */
public final class LogFacade {

    /**
     * Shared by all callers. Nothing in this class reassigns it.
     */
    private static LogBackend backend = new DefaultLogBackend();

    /**
     * 只提供静态方法，不需要实例
     */
    private LogFacade() {
    }

    /**
     * 设置全局使用的Logger
     * @param logger 不能为null
     */
    public static void plant(Logger logger) {
        // The logger goes through Checks.requireNonNull before it reaches the backend.
        backend.plant(Checks.requireNonNull(logger));
    }

    public static void info(String format, Object... args) {
        backend.info(format, args);
    }

    public static void warning(String format, Object... args) {
        backend.warning(format, args);
    }

    /**
     * 设置全局的日志标签
     * @param tag 日志标签
     */
    public static void setTag(String tag) {
        backend.setTag(tag);
    }

    /**
     * 设置全局的日志前缀
     * @param prefix 日志前缀
     */
    public static void setPrefix(String prefix) {
        backend.setPrefix(prefix);
    }

    public static void logObject(Object obj) {}

    public static void logFormat(String format, Object... args) {}

    public static void trace(String format, Object... args) {}

}
