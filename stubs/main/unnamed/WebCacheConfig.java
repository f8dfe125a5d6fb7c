package unnamed;

/**
 * Stand-in for the web page cache library: the options of one cache session (see WebCacheFactory).
 */
public class WebCacheConfig {

    public final boolean cacheEnabled;

    private WebCacheConfig(Builder builder) {
        cacheEnabled = builder.cacheEnabled;
    }

    public static class Builder {
        private boolean cacheEnabled = false;

        public Builder setCacheEnabled(boolean enabled) {
            cacheEnabled = enabled;
            return this;
        }

        public WebCacheConfig build() {
            return new WebCacheConfig(this);
        }
    }
}
