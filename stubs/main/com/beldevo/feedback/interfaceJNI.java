package com.beldevo.feedback;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's native library that encrypts the app's profile files and uploads logs.
 * Encryption is real AES-256 (CBC, PKCS5 padding) with a fixed key and IV, so the same text always
 * gives the same result: the app uses encrypted device keys as folder names. The log upload
 * sends the log file (zipped when asked) with the app's parameters to the logging server's host
 * and port over plain HTTP (standin.LogServer answers there) and reports the result to the
 * registered LoggingCallback.
 */
public class interfaceJNI {

    public interface LoggingCallback {
        void onLoggingTransCallback(String message, String id);
    }

    private static final String PROFILE_VERSION = "1.0";
    private static final byte[] KEY = "video.dvc.connect profile key 01".getBytes();
    private static final byte[] IV = "profile iv 0123.".getBytes();

    private static interfaceJNI instance = null;

    public static synchronized interfaceJNI getInstance() {
        if (instance == null) {
            instance = new interfaceJNI();
        }
        return instance;
    }

    public String get_encry_profile_version() {
        return PROFILE_VERSION;
    }

    /** Encrypts the bytes (the callers pass Base64 text) and returns the cipher as Base64 text. */
    public byte[] aes256_encrypt_string(byte[] plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain);
            return Base64.encode(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** The inverse of aes256_encrypt_string; an empty array for anything it cannot decrypt. */
    public byte[] aes256_decrypt_string(String version, byte[] cipherText) {
        try {
            if (!PROFILE_VERSION.equals(version)) {
                return new byte[0];
            }
            byte[] raw = Base64.decode(new String(cipherText, "US-ASCII").trim(), Base64.NO_WRAP);
            return cipher(Cipher.DECRYPT_MODE).doFinal(raw);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }

    // log upload

    private final Map<String, String> logParams = new LinkedHashMap<String, String>();
    private String loggingUrl;
    private String loggingVersion;
    private LoggingCallback pendingCallback;
    private LoggingCallback loggingCallback;
    private boolean zipLogs;

    public void initParameter() {
        logParams.clear();
    }

    public void setAppVersion(String version) {
        logParams.put("AppVersion", version);
    }

    public void setAppID(String id) {
        logParams.put("AppID", id);
    }

    public void setUUID(String uuid) {
        logParams.put("UUID", uuid);
    }

    public void setPbVersion(String version) {
        logParams.put("PbVersion", version);
    }

    public void setIsRegister(boolean registered) {
        logParams.put("IsRegister", String.valueOf(registered));
    }

    public void setHwModel(String model) {
        logParams.put("HwModel", model);
    }

    public void setMobileDevFwVersion(String version) {
        logParams.put("FwVersion", version);
    }

    public void setMemoryNum(int megabytes) {
        logParams.put("MemoryNum", String.valueOf(megabytes));
    }

    public void setCpuCoreNum(int cores) {
        logParams.put("CpuCoreNum", String.valueOf(cores));
    }

    public void setAppLoginTime(String time) {
        logParams.put("AppLoginTime", time);
    }

    public void setMobileDevMCC(String mcc) {
        logParams.put("MCC", mcc);
    }

    public void setMobileDevNetConnType(int type) {
        logParams.put("NetConnType", String.valueOf(type));
    }

    public void startLoggingServer(String url, String version) {
        loggingUrl = url;
        loggingVersion = version;
    }

    public void setLoggingCallback(LoggingCallback callback) {
        pendingCallback = callback;
    }

    /** The callback set last is the one told of later uploads. */
    public void registerCallBack() {
        loggingCallback = pendingCallback;
    }

    /** compress with format "zip" sends the files as one zip archive; encryption is not done. */
    public void setDefaultLogFormat(boolean compress, String format, boolean encrypt, String password) {
        zipLogs = compress && "zip".equals(format);
    }

    /**
     * Uploads the file at path (and the files named in files) on a thread of its own, then tells
     * the registered callback: "0x0220" and the server's log id on success, "0x0221" and "" when
     * the upload failed.
     */
    public void sendLoggingToServer(final String path, final String[] files, String extra) {
        final String url = loggingUrl;
        final String version = loggingVersion;
        final Map<String, String> params = new LinkedHashMap<String, String>(logParams);
        final boolean zip = zipLogs;
        final LoggingCallback callback = loggingCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = upload(url, version, params, zip, path, files);
                if (callback != null) {
                    callback.onLoggingTransCallback(id != null ? LOG_SENT : LOG_FAILED, id != null ? id : "");
                }
            }
        }, "LogUpload").start();
    }

    private static final String LOG_SENT = "0x0220";
    private static final String LOG_FAILED = "0x0221";

    /**
     * One plain HTTP POST to the host and port of the logging server's URL (the library's TLS is
     * not reproduced): the parameters in the query, the log (or its zip) as the body. The reply
     * body is the log id. Returns null on any failure.
     */
    private static String upload(String serverUrl, String version, Map<String, String> params, boolean zip,
                                 String path, String[] files) {
        HttpURLConnection conn = null;
        try {
            URL server = new URL(serverUrl);
            int port = server.getPort() != -1 ? server.getPort() : server.getDefaultPort();
            File log = new File(path);
            StringBuilder query = new StringBuilder("ProtocolVersion=").append(URLEncoder.encode(String.valueOf(version), "UTF-8"));
            query.append("&FileName=").append(URLEncoder.encode(log.getName(), "UTF-8"));
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            ArrayList<File> all = new ArrayList<File>();
            all.add(log);
            if (files != null) {
                for (String f : files) {
                    all.add(new File(f));
                }
            }
            byte[] body = zip ? zipFiles(all) : readFile(log);

            conn = (HttpURLConnection) new URL("http", server.getHost(), port, server.getPath() + "?" + query).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", zip ? "application/zip" : "application/octet-stream");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String id = new String(readAll(conn.getInputStream()), "UTF-8").trim();
            return id.isEmpty() ? null : id;
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] zipFiles(List<File> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File f : files) {
            zip.putNextEntry(new ZipEntry(f.getName()));
            zip.write(readFile(f));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] readFile(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
