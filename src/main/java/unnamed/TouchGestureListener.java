package unnamed;

/**
 * The face mode the face search labels follow: a device in comparison ("match than") mode reports
 * matches as compared and misses as missed, one in recognition mode reports matches as
 * recognised; otherwise matches are allowed faces and misses strangers.
 */
public class TouchGestureListener {
    public static boolean matchThanMode = false;
    public static boolean recognitionMode = false;

    public static boolean isMatchThanMode() {
        return matchThanMode;
    }

    public static boolean isRecognitionMode() {
        return recognitionMode;
    }
}
