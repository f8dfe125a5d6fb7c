/*
 * A singleton client for a version service. Requests are queued and run one at a time on a worker
 * thread, each becoming an HTTP GET whose query carries the token, app id, version and action set
 * by init. A GetVersion or GetQrDownUrl reply caches the download URL in qrDownUrl; fetchQrDownUrl
 * polls for that value, and getUpdateUrl and getUniversalDownUrl build on it. Each request's
 * optional Callback2 receives code 0, or code 1 for a GetVersion reply of null or for any
 * exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UpdateChecker
{
    private String tokenId;
    private String appId;
    private String appVerNum;
    boolean pending = false;
    boolean ready = false;
    private ArrayList<Request2> requests = new ArrayList<Request2>();
    /**
     * Set by enqueue when it starts a worker and cleared inside processQueue's synchronized block
     * only when the queue is empty. An enqueue racing the drain is therefore either taken by the
     * current worker or starts a new one.
     */
    private boolean running = false;
    private Thread worker = null;
    private Callback2 callback = null;
    private static UpdateChecker instance = new UpdateChecker();
    private String qrDownUrl = null;
    private Runnable workerTask = new Runnable()
    {
        public void run()
        {
            UpdateChecker.this.processQueue();
        }
    };
    /**
     * Blocks the caller, polling once a second up to timeout times. For example, timeout 5 waits
     * about 5 s and then returns null. Because this is a do-while loop, timeout 0 still waits one
     * second.
     */
    public String fetchQrDownUrl(final int timeout)
    {
        if(qrDownUrl != null)
            return qrDownUrl;
        enqueue("GetQrDownUrl", null, null);
        int i = 0;
        do
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag. Later sleeps then throw at once, so the remaining
                // polls run without waiting.
                Thread.currentThread().interrupt();
            }
            i++;
            if(qrDownUrl != null)
                return qrDownUrl;
        }
        while (i < timeout);
        return null;
    }
    public String getUpdateUrl(int timeout)
    {
        if(qrDownUrl == null)
            fetchQrDownUrl(timeout);
        if(qrDownUrl == null)
            return null;
        // Appends the token, the update action and the current version to the cached URL with &,
        // after its own query.
        return AppConfig.format("%s&TokenID=%s&Action=update&OldVerNum=%s", qrDownUrl, tokenId, appVerNum);
    }
    public String getUniversalDownUrl()
    {
        if(qrDownUrl == null)
            return null;
        // Keeps the part before ? and takes the value after the first = that follows AppID,
        // stripping the prefixes below. For example, base?x=1&AppID=AND_M_PH_abc gives
        // base?UniversalDown=1&AppId=abc. Without AppID, the text after the URL's first = is used.
        int i = qrDownUrl.indexOf('?');
        String url = qrDownUrl.substring(0, i);
        int j = qrDownUrl.indexOf("AppID");
        String s = qrDownUrl;
        if(j != -1)
            s = s.substring(j, s.length());
        i = s.indexOf("=");
        String appId = "";
        if(i != -1)
            appId = s.substring(i + 1, s.length());
        //移除多余内容
        appId = appId.replace("AND_M_PH_", "");
        appId = appId.replace("AND_M_PD_", "");
        url = AppConfig.format("%s?UniversalDown=1&AppId=%s", url, appId);
        return url;
    }
    class Request2
    {
        public String action;
        public String actionInfo;
        public Callback2 requestCallback;

        private Request2() {}
    }
    public interface Callback2
    {
        void onResult(String action, int i, String qrCodeDownload);
    }

    public static UpdateChecker getInstance()
    {
        return instance;
    }
    private UpdateChecker(){}
    public void clearPending()
    {
        pending = false;
    }
    public boolean isReady()
    {
        return ready;
    }
    public void init(String tokenId, String appId, String appVerNum)
    {
        this.tokenId = tokenId;
        this.appId = appId;
        this.appVerNum = appVerNum;
        ready = true;
    }
    public synchronized void enqueue(String action, String actionInfo, Callback2 callback)
    {
        Request2 r = new Request2();
        r.action = action;
        r.actionInfo = actionInfo;
        r.requestCallback = callback;
        requests.add(r);
        if(!running)
        {
            if(worker != null)
            {
                try
                {
                    worker.join();
                }
                catch (InterruptedException e1)
                {
                    Thread.currentThread().interrupt();
                }
                worker = null;
            }
            worker = new Thread(workerTask);
            running = true;
            worker.start();
        }
    }
    private void processQueue()
    {
        while(running)
        {
            Request2 r = null;
            synchronized(this)
            {
                // Requests are taken in FIFO order under the lock but performed outside it, so
                // enqueue is not blocked during a network call.
                if(requests.size() > 0)
                    r = requests.remove(0);
                else
                    running = false;
            }
            if(r != null)
                performRequest(r);
        }
    }
    private void performRequest(Request2 r)
    {
        // init must have run first, since every request uses its token, app id and version.
        String url = AppConfig.format("http://%s/%s?TokenID=%s&AppID=%s&AppVerNum=%s&Action=%s",
                "update.vendor.example", "GetVersion.aspx", tokenId, appId, appVerNum, r.action);
        if(r.actionInfo != null)
            url += AppConfig.format("&ActionInfo=%s", r.actionInfo);
        try
        {
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads the whole body into memory before parsing it as UTF-8.
            while((n = is.read(buf)) != -1)
                body.write(buf, 0, n);
            is.close();
            int i = 0;
            String response = body.toString("UTF-8"), data = response;
            if(r.action.compareTo("GetVersion") == 0)
            {
                // For GetVersion, a literal null reply gives code 1 and empty data. Otherwise the
                // text before the first | goes to the callback and the rest is cached; for
                // example, v2|X gives data v2 and qrDownUrl X.
                if(response.compareTo("null") == 0)
                {
                    data = "";
                    i = 1;
                }
                else
                {
                    i = response.indexOf('|');
                    data = response.substring(0, i);
                    qrDownUrl = response.substring(i + 1, response.length());
                    i = 0;
                }
            }
            // GetQrDownUrl caches the whole body unless it is the literal null. Either way the
            // callback gets code 0 and the body.
            if(r.action.compareTo("GetQrDownUrl") == 0 && response.compareTo("null") != 0)
            {
                qrDownUrl = response;
            }
            if(r.requestCallback != null)
                r.requestCallback.onResult(r.action, i, data);
            conn.disconnect();
        }
        catch (Exception e)
        {
            // Any failure, including the exception getInputStream throws for an HTTP error status,
            // reports code 1 with null data.
            if(r.requestCallback != null)
                r.requestCallback.onResult(r.action, 1, null);
            e.printStackTrace();
        }
    }
}
