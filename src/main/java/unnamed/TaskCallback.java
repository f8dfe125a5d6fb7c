package unnamed;

/**
 * A job that TcpSender.scheduleCallback runs on its thread pool, given the id it was scheduled with.
 */
public interface TaskCallback {
    void onTask(int id);
}
