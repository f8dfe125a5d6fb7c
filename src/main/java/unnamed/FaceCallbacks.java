package unnamed;

/**
 * Callbacks of the face picture requests a ServerClient runs for the push message detail.
 */
public class FaceCallbacks {

    public interface ImageLoadListener {
        /**
         * result 0 means the picture arrived; picId is the id the request was made with.
         */
        void onImageLoaded(int result, String picId, FaceData.PictureResult pictureResult);

        void onImageProgress(int curLen, String picId, int len);
    }
}
