package unnamed;

/**
 * The stored launch advert as AdsManager.getAdsInfo reads it back from Ads.bat.
 */
public class AdsInfo {
    /** The downloaded resource in the ad cache folder. */
    public String filePath;
    /** Page opened when the advert is tapped. */
    public String linkUrl;
    public String id;
    /** png, jpg, bmp, gif or html. */
    public String resType;
    /** Seconds the advert stays on screen (the skip countdown). */
    public int startTime;
    /** End of validity, as the server sends it. */
    public String endTime;
    /** 1 once the resource is downloaded. */
    public int downloadState;
}
