package unnamed;

/**
 * The backup task events BackupBroadcast hands on; every method gets the task's id.
 */
public interface BackupListener {
    // the task waits for its turn (new, or started again)
    void onAdded(String taskId);

    // the task is downloading
    void onStarted(String taskId);

    void onFinished(String taskId);

    void onFailed(String taskId);

    void onRemoved(String taskId);

    void onPaused(String taskId);

    // progress in percent
    void onProgress(String taskId, int progress);
}
