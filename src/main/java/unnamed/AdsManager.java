/*
 * Keeps one ad record as JSON on disk and that ad's media file in a cache directory. Initialize
 * sets the ids and paths and restores the last saved record. UpdateAdsFile then posts the current
 * ad id. A newer, unexpired answer is saved with download state 0 and passed to DownloadFile,
 * which fetches the resource and rewrites the record with state 1 once the file is written.
 * getAdsInfo turns the saved record into display data. Both HTTP calls are enqueued with OkHttp,
 * so AdsListener callbacks arrive on its background threads, and mAdsId, mPreAdsFile and
 * mDownloadState are shared between callers and those threads.
 */
package unnamed;

import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

//web广告管理类
public enum AdsManager {
    /**
     * The single constant gives one process-wide manager, so every caller shares the fields below.
     */
    INSTANCE;

    private final String BASE_URL = "http://distribution.vendor.example/openapi/ad/getadinfo";
    private String mAppId;
    private String mAppUserId;
    private String mAppVerNum;
    private String mAdsInfoDir = "";
    private String mAdsCacheDir = "";
    /**
     * Id of the newest ad known here. It is sent with each request, and a server ad is accepted
     * only when its id is greater than this.
     */
    private int mAdsId;
    private volatile boolean mDownloadState;//true 表示正在下载广告资源，false 表示没有下载广告资源

    public interface AdsListener {
        public void onAdsResult(int code, PushMessageHandler.PushMsgContent content);

        public void onDownloadResult(int code);
    }

    private boolean mInitState = false;
    private String mPreAdsFile = "";//上一次显示的广告资源文件名称

    /**
     * Must run before the other methods, because the ids and both paths used by every request,
     * read and download are set only here. The cache directory is created when absent.
     */
    public void Initialize(String appUserId, String appId, String appVerNum, String fileStoragePath, String fileCachePath) {
        mInitState = true;
        mAppUserId = appUserId;
        mAppId = appId;
        mAppVerNum = appVerNum;
        mAdsInfoDir = fileStoragePath + File.separator + "Ads.bat";
        mAdsCacheDir = fileCachePath + File.separator + "Ads";//缓存广告文件路径
        File file = new File(mAdsCacheDir);//缓存路径如果不存在，自动创建
        if (!file.exists()) {
            file.mkdirs();
            LogFacade.info("file.exists = " + file.exists());
        }

        // Restores the last saved ad so the next request sends its id, and so DownloadFile can
        // delete its old file before fetching a replacement.
        PushMessageHandler.PushMsgContent info = readAdsInfo();
        if (info != null) {
            mAdsId = info.getId();
            mPreAdsFile = AppConfig.format("%s", info.getAdData().getAdInfo().getResource().getResName() + "." + info.getAdData().getAdInfo().getResource().getResType());
        }
    }

    public boolean isInitialize() {
        return mInitState;
    }

    /**
     * Returns null when the record file does not exist or cannot be opened. Malformed JSON makes
     * Gson throw its unchecked exception out of this method.
     */
    public PushMessageHandler.PushMsgContent readAdsInfo() {
        synchronized (this) {
            File file = new File(mAdsInfoDir);
            if (!file.exists()) {
                return null;
            }
            try {
                return new Gson().fromJson(new FileReader(mAdsInfoDir), PushMessageHandler.PushMsgContent.class);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //保存广告信息
    public void saveAdsInfo(PushMessageHandler.PushMsgContent info) {
        // A null record is ignored. Otherwise the file is created if needed and overwritten whole,
        // since append is false.
        if (info == null) return;
        String fileName = mAdsInfoDir;
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file, false);
            outStream.write(new Gson().toJson(info).getBytes());
        } catch (IOException ex) {
            LogFacade.trace(ex.toString());
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server for an ad newer than mAdsId. On a network failure the listener gets
     * onAdsResult(-1, null). Otherwise onResponse always ends with onAdsResult.
     */
    public void UpdateAdsFile(final int decodeWidth, final int decodeHeight, final AdsListener listener) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        String json = AppConfig.format("{\"params\":{\"appid\":\"%s\", \"appuserid\":\"%s\",\"appvernum\":\"%s\",\"adid\":%d}}", mAppId, mAppUserId, mAppVerNum, mAdsId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder().url(BASE_URL).post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogFacade.trace(e.toString());
                if (listener != null) listener.onAdsResult(-1, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // resultCode stays -1 unless the ad is accepted. adsContent is still passed to the
                // listener when the ad was rejected as expired or not newer.
                int resultCode = -1;
                AdsResponse adsResponse = null;
                PushMessageHandler.PushMsgContent adsContent = null;
                String result = response.body().string();
                LogFacade.info(result);
                try {
                    adsResponse = new Gson().fromJson(result, AdsResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdsResponse.ResultsBody resultsBody = adsResponse != null ? adsResponse.results : null;
                if (adsResponse != null && resultsBody != null) {
                    if (resultsBody.adinfo != null) {
                        adsContent = adsResponse.getResults().getAdinfo();
                        SimpleDateFormat format = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
                        long expireTime = 0;
                        try {
                            // If the valid time cannot be parsed, expireTime stays 0 and the ad
                            // counts as expired.
                            expireTime = format.parse(Clock.toLocalTime(adsContent.getAdData().getAdInfo().getInfo().getValidTime())).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Example: with mAdsId 7, an ad with id 8 and a valid time in the future
                        // is stored with state 0 before the download starts. Id 7 or an expired ad
                        // is dropped.
                        if (System.currentTimeMillis() < expireTime && adsContent.getId() > mAdsId) {
                            adsContent.setDownloadState(0);
                            saveAdsInfo(adsContent);
                            // DownloadFile runs here before onAdsResult, so its synchronous error
                            // path can report onDownloadResult(-1) before the listener sees
                            // onAdsResult.
                            DownloadFile(adsContent, decodeWidth, decodeHeight, listener);
                            resultCode = adsResponse.getCode();
                        }
                    }
                }
                if (listener != null)
                    listener.onAdsResult(resultCode, adsContent);
            }
        });
    }

    public boolean getDownloadState() {
        return mDownloadState;
    }

    /**
     * Fetches the resource of an ad into the cache directory. Completion is reported through
     * onDownloadResult: 0 when a file was written and -1 on any failure.
     */
    public void DownloadFile(PushMessageHandler.PushMsgContent info, int decodeWidth, int decodeHeight, final AdsListener listener) {
        String resType = info.getAdData().getAdInfo().getResource().getResType();
        // An html ad has no file to fetch. It is marked downloaded at once, no onDownloadResult is
        // sent, and mAdsId is left unchanged.
        if (resType.equals("html")) {
            info.setDownloadState(1);
            saveAdsInfo(info);
            return;
        }
        // The previously shown file is removed before the new fetch, so the cache holds at most
        // the newest resource.
        DelResFile(mPreAdsFile);
        mAdsId = info.getId();
        PushMessageHandler.PushMsgContent.AdData.AdInfo.AdResource resInfo = info.getAdData().getAdInfo().getResource();
        String resolution = getResolution(resInfo.getResolution(), decodeWidth, decodeHeight);
        StringBuilder builder = new StringBuilder();
        builder.append(resInfo.getBaseUrl());
        if (!resInfo.getBaseUrl().endsWith(File.separator)) {
            builder.append(File.separator);
        }
        builder.append(resInfo.getBusType());
        builder.append("?");
        builder.append(AppConfig.format("res_name=%s", resInfo.getResName()));
        builder.append("&");
        builder.append(AppConfig.format("res_type=%s", resType));
        builder.append("&");
        builder.append(AppConfig.format("resolution=%s", resolution));
        LogFacade.info(builder.toString());

        String fileName = AppConfig.format("%s", resInfo.getResName() + "." + resInfo.getResType());
        final File file = new File(mAdsCacheDir + File.separator + fileName);
        // The resource name comes from the server. If the name resolves outside the cache
        // directory, for example through "..", nothing is fetched and -1 is reported.
        if (!isInCacheDir(file)) {
            LogFacade.trace("invalid resource file name " + fileName);
            if (listener != null) {
                listener.onDownloadResult(-1);
            }
            return;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        Request request = new Request.Builder().url(builder.toString()).build();
        Call call = okHttpClient.newCall(request);
        // Set before enqueueing so getDownloadState reports true for the whole transfer. Both
        // callbacks clear it after notifying the listener.
        mDownloadState = true;
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                LogFacade.trace("onFailure " + e.toString());
                if (listener != null) {
                    listener.onDownloadResult(-1);
                }
                mDownloadState = false;
            }

            @Override
            public void onResponse(Response response) {
                InputStream in = null;
                FileOutputStream out = null;
                int resultCode = -1;
                try {
                    in = response.body().byteStream();
                    LogFacade.info("下载开始：长度为" + response.body().contentLength());
                    // A zero or unknown length (OkHttp reports -1) writes nothing and leaves
                    // resultCode at -1.
                    if (response.body().contentLength() > 0) {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        out = new FileOutputStream(file);
                        byte[] buf = new byte[2048];
                        int c;
                        while ((c = in.read(buf)) != -1) {
                            out.write(buf, 0, c);
                        }
                        out.flush();

                        PushMessageHandler.PushMsgContent content = INSTANCE.readAdsInfo();
                        // If another ad has been saved during the transfer, rewriting this record
                        // would replace the newer one, so its state is left alone.
                        if (content != null && content.getId() == info.getId()) {//广告信息未被替换时才标记资源已下载
                            info.setDownloadState(1);
                            saveAdsInfo(info);
                        }
                        resultCode = 0;
                        LogFacade.info("下载完成");
                    }
                } catch (IOException ex) {
                    LogFacade.trace("onResponse " + fileName + "--->" + ex.toString());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }

                if (listener != null) {
                    listener.onDownloadResult(resultCode);
                }
                mDownloadState = false;
            }
        });
    }

    /**
     * Picks from entries formatted "W_H" the one whose aspect ratio is nearest to
     * decodeWidth/decodeHeight. Only differences below 1.0 are taken, so an empty list, no close
     * ratio, or a zero height returns "". Widths are parsed as integers on ties.
     */
    private String getResolution(List<String> resolution, int decodeWidth, int decodeHeight) {
        float windowRatio = (float) decodeWidth / decodeHeight;
        String bestValue = "";
        float bestRatio = 1.0f;
        for (String res : resolution) {
            String[] value = res.split("_");
            float ratioValue = windowRatio - Float.parseFloat(value[0]) / Float.parseFloat(value[1]);
            if (Math.abs(ratioValue) < bestRatio) {
                bestRatio = Math.abs(ratioValue);
                bestValue = res;
            } else if (Math.abs(ratioValue) == bestRatio) {
                String[] bestValue2 = bestValue.split("_");
                if (Math.abs(Integer.parseInt(bestValue2[0]) - decodeWidth) > Math.abs(Integer.parseInt(value[0]) - decodeWidth)) {
                    bestValue = res;
                } else if (Math.abs(Integer.parseInt(bestValue2[0]) - decodeWidth) == Math.abs(Integer.parseInt(value[0]) - decodeWidth)) {
                    if (Integer.parseInt(value[0]) > Integer.parseInt(bestValue2[0])) {
                        bestValue = res;
                    }
                }
            }
        }
        return bestValue;
    }

    /**
     * Builds display data from the saved record, or returns null when none exists. downloadState
     * tells whether filePath can be opened yet.
     */
    public AdsInfo getAdsInfo() {
        synchronized (this) {
            PushMessageHandler.PushMsgContent pushMessageInfo = AdsManager.INSTANCE.readAdsInfo();
            if (pushMessageInfo == null) return null;
            AdsInfo adsInfo = new AdsInfo();
            adsInfo.filePath = AppConfig.format("%s/%s", mAdsCacheDir, pushMessageInfo.getAdData().getAdInfo().getResource().getResName() + "." + pushMessageInfo.getAdData().getAdInfo().getResource().getResType());
            adsInfo.linkUrl = pushMessageInfo.getAdData().getAdInfo().getInfo().getAdUrl();
            adsInfo.id = String.valueOf(pushMessageInfo.getId());
            adsInfo.resType = pushMessageInfo.getAdData().getAdInfo().getResource().getResType();
            adsInfo.startTime = pushMessageInfo.getAdData().getAdInfo().getInfo().getShowTime();
            adsInfo.downloadState = pushMessageInfo.getDownloadState();
            adsInfo.endTime = pushMessageInfo.getAdData().getAdInfo().getInfo().getValidTime();
            return adsInfo;
        }
    }

    /**
     * Deletes a file name relative to the cache directory. Names resolving outside that directory
     * are ignored.
     */
    private void DelResFile(String fileName) {
        fileName = AppConfig.format("%s/%s", mAdsCacheDir, fileName);
        File file = new File(fileName);
        if (!isInCacheDir(file)) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The path must lie
     * strictly inside the directory, not be the directory itself. Any IO error counts as outside.
     */
    private boolean isInCacheDir(File file) {
        try {
            String base = new File(mAdsCacheDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
