package unnamed;

import android.content.Context;

/**
 * Entry point of the download engine; MainActivity gives it the application context at start,
 * and it hands it on to the playback backup tasks (PlaybackRecords).
 */
public class FileDownloadManager {

    private static FileDownloadManager instance = null;

    private Context context = null;

    public static synchronized FileDownloadManager getInstance() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    private FileDownloadManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        PlaybackRecords.getInstance().init(this.context);
    }
}
