package unnamed;

import android.webkit.WebView;

/**
 * Stand-in for the web page cache library: links a WebView to its WebCacheSession. With nothing
 * cached, every resource comes from the network.
 */
public class WebViewBinder {

    WebCacheSession session;
    private WebView webView;

    public void bindWebView(WebView view) {
        webView = view;
    }

    /** The WebView is ready: the session's page is loaded. */
    public void clientReady() {
        if (webView != null && session != null) {
            webView.loadUrl(session.url);
        }
    }

    /** Nothing is stored, so a finished page needs no bookkeeping. */
    public void notifyPageFinished(String url) {
    }

    /** A WebResourceResponse from the cache, or null to let the WebView fetch the resource. */
    public Object requestResource(String url) {
        return null;
    }
}
