package unnamed;

/**
 * The type of GuideView's task controller field, which nothing assigns in this version of the
 * app; GuideView releases it, when present, on exit and when its tasks stop.
 */
public class PlaybackDelegateView {

    public void release() {
    }
}
