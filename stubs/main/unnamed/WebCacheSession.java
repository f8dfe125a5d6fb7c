package unnamed;

/**
 * Stand-in for the web page cache library: one page's cache session, bound to the WebViewBinder
 * of the WebView that shows the page. WebCacheFactory makes none in this build.
 */
public class WebCacheSession {

    final String url;
    private WebViewBinder client;

    WebCacheSession(String url) {
        this.url = url;
    }

    public void bindClient(WebViewBinder binder) {
        client = binder;
        binder.session = this;
    }

    public WebViewBinder getClient() {
        return client;
    }

    public void release() {
        if (client != null) {
            client.session = null;
            client = null;
        }
    }
}
