package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad service of the launch advert (AdsManager.UpdateAdsFile and DownloadFile).
 * Plain: it serves the advert it is started with, or none.
 *
 * <h3>Wire format</h3>
 * <ul>
 * <li>{@code POST /openapi/ad/getadinfo} with {@code {"params":{"appid","appuserid","appvernum","adid"}}}:
 *   {@code {"code":0,"results":{"adinfo":<adinfo>}}}, or {@code {"code":0,"results":{}}} without an
 *   advert. {@code <adinfo>} is the JSON given to the constructor, in the shape of
 *   PushMessageHandler.PushMsgContent: {@code {"id":n,"addata":{"adinfo":{"resource":{"base_url",
 *   "bus_type","res_type","res_name","resolution":["W_H",...]},"info":{"show_time","valid_time","ad_url"}}}}}.</li>
 * <li>{@code GET <path of base_url>/<bus_type>?res_name=..&res_type=..&resolution=W_H}, in fact any
 *   other GET: the resource bytes given to the constructor (404 without an advert).</li>
 * </ul>
 *
 * <h3>Reaching it</h3>
 * The app dials distribution.vendor.example on port 80 (AdsManager.BASE_URL), and the resource at the
 * advert's base_url (give it a host of stubs/hosts, e.g. http://distribution.vendor.example/res).
 * stubs/hosts maps the name to 127.0.0.1. Start the server on port 80 (needs the right to bind it),
 * or on a free port and send the JVM's plain HTTP through it as a proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=getPort()): it answers absolute-form requests too.
 */
public class AdServer extends HttpStandIn {

    public static final String HOST = "distribution.vendor.example";

    private final String adInfoJson;
    private final byte[] resource;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** adInfoJson and resource: the advert to serve, or both null to serve none. */
    public AdServer(int port, String adInfoJson, byte[] resource) throws IOException {
        super(port);
        this.adInfoJson = adInfoJson;
        this.resource = resource;
        start();
    }

    /** Each request as "METHOD path?query", with the body of a POST after a space. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    @Override
    void answer(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String target = exchange.getRequestURI().getPath()
                + (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "");
        requests.add(exchange.getRequestMethod() + " " + target
                + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        byte[] reply = null;
        if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/openapi/ad/getadinfo")) {
            String json = adInfoJson == null ? "{\"code\":0,\"results\":{}}"
                    : "{\"code\":0,\"results\":{\"adinfo\":" + adInfoJson + "}}";
            reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if ("GET".equals(exchange.getRequestMethod()) && resource != null) {
            reply = resource;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        reply(exchange, reply);
    }
}
