package unnamed;

/**
 * Usage statistics of the video windows: the resolution a channel is shown in and whether the
 * hardware decoder shows it. Each report goes to the log.
 */
public class VideoStatistics {
    private static VideoStatistics instance = null;

    public static synchronized VideoStatistics getInstance() {
        if (instance == null) {
            instance = new VideoStatistics();
        }
        return instance;
    }

    private VideoStatistics() {
    }

    public void reportResolution(String address, int channelIndex, int width, int height, boolean hardware) {
        LogFacade.info("VideoStatistics resolution " + address + " channel " + channelIndex + " " + width + "x" + height
                + (hardware ? " hardware" : " software"));
    }
}
