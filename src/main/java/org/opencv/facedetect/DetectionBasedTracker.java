package org.opencv.facedetect;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

/**
 * Face detection on a stream of gray frames with OpenCV's detection-based tracker. The native half
 * lives in the "FaceDetected" library, which its user loads before creating a tracker.
 */
public class DetectionBasedTracker {
    private long nativeObj = 0;

    public DetectionBasedTracker(String cascadeName, int minFaceSize) {
        nativeObj = nativeCreateObject(cascadeName, minFaceSize);
    }

    public void start() {
        nativeStart(nativeObj);
    }

    public void stop() {
        nativeStop(nativeObj);
    }

    public void setMinFaceSize(int size) {
        nativeSetFaceSize(nativeObj, size);
    }

    /** Finds the faces of a gray image; faces receives one rectangle per face. */
    public void detect(Mat imageGray, MatOfRect faces) {
        nativeDetect(nativeObj, imageGray.getNativeObjAddr(), faces.getNativeObjAddr());
    }

    private static native long nativeCreateObject(String cascadeName, int minFaceSize);

    private static native void nativeStart(long thiz);

    private static native void nativeStop(long thiz);

    private static native void nativeSetFaceSize(long thiz, int size);

    private static native void nativeDetect(long thiz, long inputImage, long faces);
}
