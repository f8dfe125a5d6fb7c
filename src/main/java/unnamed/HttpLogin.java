/*
 * Probes a device over HTTP for its server type and its command and data ports. It normalises the
 * address and requests "/device" with the credentials, sent either as basic authentication or as a
 * posted form. The "key=value" lines of a 200 reply are read into three fields. Callers read the
 * getters after login or loginAlternate returns true.
 */
package unnamed;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The HTTP probe made before a direct connection: asks the device at "http://host:port" for its
 * server type and its command and data ports. The device answers "/device" with lines
 * "serverType=N", "cmdPort=N" and "dataPort=N". The user and password are checked later, by the
 * login on the command port.
 */
public class HttpLogin {
    private int serverType = 0;
    private int cmdPort = 0;
    private int dataPort = 0;

    /** GET with basic authentication. */
    public boolean login(String url, String user, String pwd) {
        return probe(url, user, pwd, false);
    }

    /** POST of the credentials as a form, for devices that refuse the GET. */
    public boolean loginAlternate(String url, String user, String pwd) {
        return probe(url, user, pwd, true);
    }

    public int getServerType() {
        return serverType;
    }

    public int getCmdPort() {
        return cmdPort;
    }

    public int getDataPort() {
        return dataPort;
    }

    private boolean probe(String url, String user, String pwd, boolean post) {
        serverType = 0;
        HttpURLConnection conn = null;
        try {
            if (!url.startsWith("http://")) {
                url = "http://" + url;
            }
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            conn = (HttpURLConnection) new URL(url + "/device").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Redirects are not followed, so a 3xx reply fails the probe at the status check.
            conn.setInstanceFollowRedirects(false);
            if (post) {
                // Both values are URL-encoded, so an '&' or '=' in a password cannot split the
                // form.
                byte[] form = ("user=" + URLEncoder.encode(user, "UTF-8") + "&password="
                        + URLEncoder.encode(pwd, "UTF-8")).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            } else {
                // NO_WRAP keeps the Base64 value on one line, as a header value needs.
                String auth = Base64.encodeToString((user + ":" + pwd).getBytes("UTF-8"), Base64.NO_WRAP);
                conn.setRequestProperty("Authorization", "Basic " + auth);
            }
            if (conn.getResponseCode() != 200) {
                return false;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                // Lines without '=' or with an empty key are skipped. A value that is not a number
                // throws, and the catch turns the whole probe into false.
                if (eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                int value = Integer.parseInt(line.substring(eq + 1).trim());
                if (key.equals("serverType")) {
                    serverType = value;
                } else if (key.equals("cmdPort")) {
                    cmdPort = value;
                } else if (key.equals("dataPort")) {
                    dataPort = value;
                }
            }
            reader.close();
            // A data port is not required. A reply that lacks serverType or cmdPort, or gives 0
            // for either, fails.
            return serverType > 0 && cmdPort > 0;
        } catch (Exception e) {
            // Timeouts (5 s for connect and for read), I/O errors and bad numbers all end as
            // false.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
