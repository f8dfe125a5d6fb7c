package unnamed;

/**
 * Stand-in for the web page cache library the About screen's product page uses (a session per
 * URL that serves cached resources to a WebView). This build has no cache: createSession
 * returns null, and the page loads straight from the network (AboutView then calls loadUrl).
 */
public class WebCacheFactory {

    private static final WebCacheFactory instance = new WebCacheFactory();

    public static WebCacheFactory getInstance() {
        return instance;
    }

    private WebCacheFactory() {
    }

    public WebCacheSession createSession(String url, WebCacheConfig config) {
        return null;
    }
}
