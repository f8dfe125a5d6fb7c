package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app update server that UpdateChecker asks (About: "check for update", and the
 * download link shown as the share-app QR code). It answers from the version it is started with.
 *
 * <h3>Wire format</h3>
 * {@code GET /GetVersion.aspx?TokenID=<id>&AppID=<app>&AppVerNum=<version>&Action=<action>[&ActionInfo=<info>]},
 * the reply a text body with its Content-Length:
 * <ul>
 * <li>Action=GetVersion: {@code <version>|<download url>}, or {@code null} when started without a version.</li>
 * <li>Action=GetQrDownUrl: {@code <download url>}, or {@code null} when started without a version.</li>
 * <li>anything else: 404.</li>
 * </ul>
 * The download URL is {@code http://update.vendor.example/Download.aspx?AppID=<AppID of the request>}.
 *
 * <h3>Reaching it</h3>
 * The app dials update.vendor.example on port 80 (UpdateChecker.performRequest). stubs/hosts maps
 * the name to 127.0.0.1. Start the server on port 80 (needs the right to bind it), or on a free port
 * ({@code new UpdateServer(0, "9.9.9")}) and send the JVM's plain HTTP through it as a proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=getPort()): it answers absolute-form requests too.
 */
public class UpdateServer extends HttpStandIn {

    public static final String HOST = "update.vendor.example";

    private final String version;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** version: the newest app version to report, or null to report none. */
    public UpdateServer(int port, String version) throws IOException {
        super(port);
        this.version = version;
        start();
    }

    /** The query parameters of every request received, oldest first. */
    public List<Map<String, String>> getRequests() {
        synchronized (requests) {
            return new ArrayList<Map<String, String>>(requests);
        }
    }

    @Override
    void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(query);
        String action = query.get("Action");
        String body = null;
        if (exchange.getRequestURI().getPath().endsWith("/GetVersion.aspx") && "GET".equals(exchange.getRequestMethod())) {
            String downloadUrl = "http://" + HOST + "/Download.aspx?AppID=" + query.get("AppID");
            if ("GetVersion".equals(action)) {
                body = version == null ? "null" : version + "|" + downloadUrl;
            } else if ("GetQrDownUrl".equals(action)) {
                body = version == null ? "null" : downloadUrl;
            }
        }
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        reply(exchange, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }
}
