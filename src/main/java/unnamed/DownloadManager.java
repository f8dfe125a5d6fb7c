/*
 * A singleton that downloads one URL into one local file on background threads, records the bytes
 * written in the download_info table and reports progress to an optional Listener. init must run
 * before start3 or cancel, because both use the DAO it creates. The state field (1 at first, 2
 * while downloading, 3 after stop) blocks a second start and is polled by the worker loop so it
 * can end early. start3 starts one thread per stored record for the URL, or inserts a thread-0
 * record and starts that thread.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadManager
{
    private String url;
    private String filePath;
    private DownloadInfoDao dao;
    private List<DownloadInfo> infos;
    private int state = 1;
    /**
     * Written by each worker from the response's Content-Length, then passed to onStart.
     */
    private int totalSize = 0;
    private Listener listener = null;
    /**
     * Never reset, so the initial onProgress(startPos) report happens only once in the manager's
     * life.
     */
    private boolean firstProgress = true;
    private static DownloadManager instance = new DownloadManager();

    public interface Listener
    {
        void onError();
        void onStart(int totalSize);
        void onProgress(int progress);
    }

    private DownloadManager(){}
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
    public static DownloadManager getInstance()
    {
        return instance;
    }
    public void init(String url, String filePath, Context ctx)
    {
        this.url = url;
        this.filePath = filePath;
        dao = new DownloadInfoDao(ctx);
    }
    public void start3()
    {
        infos = dao.queryByUrl(url);
        // With stored records, one thread is started per record, and each begins at byte 0.
        if (infos.size() > 0)
        {
            // A download already in state 2 is not started again. This check comes after the
            // query, and in the else branch after the insert, so a repeated call still touches the
            // database.
            if (state == 2)
                return;
            // 修改下载状态为下载中
            state = 2;
            for (DownloadInfo info : infos)
            {
                DownloadThread thread = new DownloadThread(
                        info.getThreadId(), 0, info.getUrl());
                thread.start();
            }
        }
        else
        {
            // With no record yet, one is inserted for thread 0 at size 0 before the thread starts.
            DownloadInfo info = new DownloadInfo(0, 0, url);
            dao.insert(info);
            if (state == 2)
                return;
            // 修改下载状态为下载中
            state = 2;
            DownloadThread thread = new DownloadThread(info.getThreadId(), 0, info.getUrl());
            thread.start();
        }
    }
    public void cancel()
    {
        // Deletes the records before setting state 3, so a running thread's next
        // updateCompleteSize matches no row.
        dao.deleteByUrl(url);
        stop();
    }
    public void removeRecord(String url)
    {
        dao.deleteByUrl(url);
    }
    public void stop()
    {
        // Only changes the state. The worker notices after writing and recording its current
        // chunk, so up to one more 100 KB buffer may reach the file.
        state = 3;
    }
    public class DownloadThread extends Thread
    {
        private int threadId;
        private int startPos;
        private String url;

        public DownloadThread(int threadId, int startPos, String url)
        {
            this.threadId = threadId;
            this.startPos = startPos;
            this.url = url;
        }

        @Override
        public void run()
        {
            HttpResponse headRes;
            RandomAccessFile raf = null;
            try
            {
                HttpGet head = new HttpGet(url);
                // This first GET is used only to read Content-Length, which is narrowed to int.
                headRes = new DefaultHttpClient().execute(head);
                HttpEntity headEntity = headRes.getEntity();
                totalSize = (int) headEntity.getContentLength();
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                // Requests bytes from startPos to totalSize; for example, startPos 0 and totalSize
                // 5000 send "bytes=0-5000".
                get.addHeader(new BasicHeader("Range", "bytes=" + startPos + "-" + totalSize));
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                // onStart fires for every thread, while the startPos report fires only once,
                // guarded by firstProgress.
                if(listener != null)
                {
                    listener.onStart(totalSize);
                    if(firstProgress)
                    {
                        listener.onProgress(startPos);
                        firstProgress = false;
                    }
                }
                File file = new File(filePath);
                // Any existing file at filePath is deleted and recreated before writing begins at
                // startPos.
                if (file.exists())
                {
                    file.delete(); //删除以前的残余
                }
                file.createNewFile();
                raf = new RandomAccessFile(file,"rw");
                raf.seek(startPos);

                int len = 0;
                byte[] buffer = new byte[100 * 1024]; // 100KB
                // Each chunk is written first, then the running byte count is stored and reported.
                // The state check comes last, so a stop takes effect between chunks.
                while ((len = is.read(buffer)) != -1)
                {
                    raf.write(buffer, 0, len);
                    startPos += len;
                    dao.updateCompleteSize(threadId, startPos, url);
                    if(listener != null)
                        listener.onProgress(startPos);
                    if (state == 3)
                        break;
                }
                is.close();
            }
            catch (Exception e)
            {
                // Any failure sets state 3, which lets start3 run again, and then calls onError.
                stop();
                if(listener != null)
                    listener.onError();
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // The file is closed whether the loop ends normally, breaks or throws.
                    if (raf != null)
                        raf.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }
}
