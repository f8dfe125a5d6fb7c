/*
 * Holds one download thread's progress: its thread id, the bytes completed and the source URL,
 * matching one row of the download_info table.
 */
package unnamed;

public class DownloadInfo {

    private int threadId;
    private int completeSize;
    private String url;

    /**
     * The argument order matches the column order that queryByUrl reads.
     */
    public DownloadInfo(int threadId, int completeSize, String url) {
        this.threadId = threadId;
        this.completeSize = completeSize;
        this.url = url;
    }

    public DownloadInfo() {
    }

    public String getUrl() {
        return url;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    @Override
    public String toString() {
        return "DownloadInfo [threadId=" + threadId + ", compeleteSize=" + completeSize + "]";
    }
}
