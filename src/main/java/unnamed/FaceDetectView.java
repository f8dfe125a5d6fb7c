/*
 * Camera preview that counts faces in every frame with OpenCV and, on request, saves a frame
 * showing exactly one face as a JPEG. The host calls initCameraView first, because it sizes the
 * preview from this view's layout params, and then initOpenCv, which loads the cascade into a
 * tracker and a classifier and enables the camera. onCameraViewStarted allocates the working mats
 * and a scaled-down bitmap whose size becomes detectRegion. Each onCameraFrame shrinks, rotates
 * and tracks the gray frame, reports the count, and hands the color frame to grabFaceImage when
 * requestCapture has set shotPicture. detectFaceCount runs the classifier on a still bitmap, apart
 * from the preview.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.beldevo.network.MainViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.facedetect.DetectionBasedTracker;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import video.dvc.connect.R;

/**
 * 人脸检测视图
 */

@SuppressLint("ViewConstructor")
public class FaceDetectView extends BaseLayout implements CameraBridgeViewBase.CvCameraViewListener2 {

    /**
     * Height in pixels that each camera frame is scaled to before detection; the width follows the
     * frame's aspect ratio.
     */
    private static final int TARGET_WIDTH = 320;

    private final Scalar SCAN_COLOR = new Scalar(0, 255, 0, 255);

    private CascadeClassifier mJavaDetector;
    private DetectionBasedTracker tracker;

    private Mat mRgba;
    private Mat mRgbFinal;
    private Mat mGray;
    private Mat mGrayRot;
    private Mat mOutput;
    /**
     * Smallest face size in pixels given to the tracker; it is computed on the first frame, while
     * it is still 0.
     */
    private int minFaceSize = 0;

    private Bitmap mBitmap;

    private Size detectRegion;
    /**
     * Set by requestCapture and cleared by grabFaceImage, so each request saves at most one frame.
     */
    private boolean shotPicture = false;

    private FaceDetectListener listener;

    private FacePreviewView openCvCameraView;

    private Handler faceTipsHandler = new MessageHandler(new MessageHandler.MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            showToast(getContext(), getResources().getString(R.string.FaceFeature_Face_Invalid));
        }
    });

    /**
     * Once OpenCV is loaded: loads the tracker's native library, copies the cascade from raw
     * resources into a private file, and builds both detectors from it before the camera view is
     * started. The copy must finish before the file path is handed to either detector.
     */
    private void loadDetectors() {
        // The native tracker library has to be loaded before DetectionBasedTracker is constructed
        // below.
        System.loadLibrary("FaceDetected");
        FileOutputStream os = null;
        try {
            InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
            File cascadeDir = mainActivity.getDir("cascade", Context.MODE_PRIVATE);
            File mCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            // Both detectors take a file path, so the raw resource is streamed into a file in the
            // app's private cascade directory in 4 KB chunks.
            os = new FileOutputStream(mCascadeFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            mJavaDetector = new CascadeClassifier(mCascadeFile.getAbsolutePath());
            // A detector whose cascade did not load is dropped, so detectFaceCount then returns 0.
            if (mJavaDetector.empty()) {
                mJavaDetector = null;
            }
            // The tracker is built from the same file even when the classifier above was dropped,
            // and startTracker runs it right away.
            tracker = new DetectionBasedTracker(mCascadeFile.getAbsolutePath(), 0);
            startTracker();
            cascadeDir.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The camera is enabled even when copying the cascade threw; in that case tracker stays
        // null and every frame reports zero faces.
        openCvCameraView.enableView();
        openCvCameraView.setCameraPermissionGranted();
    }

    public FaceDetectView(Context context, MainViewActivity activity) {
        super(context, activity);
    }

    public void setCallback(FaceDetectListener listener) {
        this.listener = listener;
    }

    /**
     * Needs layout params with concrete width and height, because the preview gets the same size
     * and is placed at the top-left corner with AbsoluteLayout params.
     */
    public void initCameraView() {
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        openCvCameraView = new FacePreviewView(getContext(), CameraBridgeViewBase.CAMERA_ID_BACK);
        openCvCameraView.setVisibility(VISIBLE);
        openCvCameraView.setCvCameraViewListener(this);
        openCvCameraView.setWindowManager(mainActivity.getWindowManager());
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        openCvCameraView.setLayoutParams(params);
        addView(openCvCameraView);
    }

    /**
     * If the bundled library cannot be initialized, only a log line is written, so the detectors
     * are not loaded and the camera is not enabled here.
     */
    public void initOpenCv() {
        if (!OpenCVLoader.initLocal()) {
            LogFacade.logFormat(getClass().getSimpleName(), "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            LogFacade.logFormat(getClass().getSimpleName(), "OpenCV library found inside package. Using it!");
            loadDetectors();
        }
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        mRgba = new Mat();
        mOutput = new Mat();
        mRgbFinal = new Mat();
        mGray = new Mat();
        mGrayRot = new Mat();
        // Worked example: a 1280x720 frame gives scaleFactor 720 / 320 = 2.25, so valueH = 568,
        // valueV = 320 and detectRegion is 568x320. The guards keep createBitmap from getting a
        // zero dimension.
        float scaleFactor = (float) height / TARGET_WIDTH;
        int valueH = (int) ((float) width / scaleFactor);
        int valueV = (int) ((float) height / scaleFactor);
        mBitmap = Bitmap.createBitmap(valueH > 0 ? valueH : 1, valueV > 0 ? valueV : 1, Bitmap.Config.ARGB_4444);
        // mRgbFinal takes its size and content from mBitmap; onCameraFrame copies it into mGray on
        // every frame as the canvas for the face circles.
        Utils.bitmapToMat(mBitmap, mRgbFinal);
        Core.rotate(mRgbFinal, mRgbFinal, 0);
        detectRegion = new Size(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public void onCameraViewStopped() {
        // Frees everything onCameraViewStarted allocated; the next start allocates it again.
        mRgba.release();
        mOutput.release();
        mRgbFinal.release();
        mGray.release();
        mGrayRot.release();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    // saves the frame as the face image when exactly one face is visible
    private void grabFaceImage(int faceCount, Mat rgba) {
        shotPicture = false;
        // With zero or several faces, a message goes to faceTipsHandler, whose callback shows the
        // invalid-face toast, and nothing is saved.
        if (faceCount != 1) {
            faceTipsHandler.sendEmptyMessage(0);
            return;
        }
        Mat cutMat = new Mat(detectRegion, CvType.CV_8UC4);
        Imgproc.resize(rgba, cutMat, detectRegion);
        // The frame is scaled to detectRegion and turned by the display orientation, with a flag
        // for the front camera. FaceImageStore then writes it and returns the file path that is
        // passed to the listener.
        Bitmap dst = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Utils.matToBitmap(cutMat, dst);
        Bitmap resultBitmap = BitmapUtils.adjustOrientation(dst, openCvCameraView.getDisplayOrientation(), openCvCameraView.getCameraIndex() == CameraBridgeViewBase.CAMERA_ID_FRONT);
        String path = FaceImageStore.saveFaceBitmap(resultBitmap);
        // adjustOrientation may return the bitmap it was given, so dst is recycled separately only
        // when a different bitmap came back.
        if (dst != resultBitmap) {
            dst.recycle();
        }
        resultBitmap.recycle();
        if (listener != null) {
            listener.getBitmapForPath(path);
        }
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Detection works on the gray frame scaled down to detectRegion in cutMat, which is
        // released later in this method.
        mRgba = inputFrame.gray();
        Mat cutMat = new Mat(detectRegion, CvType.CV_8UC4);
        Imgproc.resize(mRgba, cutMat, detectRegion);
        mRgbFinal.copyTo(mGray);
        // Front-camera frames are flipped horizontally, around the y axis.
        if (openCvCameraView.getCameraIndex() == CameraBridgeViewBase.CAMERA_ID_FRONT) {
            Core.flip(cutMat, cutMat, 1);
        }
        if (minFaceSize == 0) {
            // With the 568x320 example, cutMat has 320 rows and minFaceSize becomes round(32.0) =
            // 32. If the rounded value were 0, minFaceSize would stay 0 and this block would run
            // again on the next frame.
            float mRelativeFaceSize = 0.1f;
            float height = cutMat.rows();
            if (Math.round(height * mRelativeFaceSize) > 0) {
                minFaceSize = Math.round(height * mRelativeFaceSize);
            }
            if (tracker != null) {
                tracker.setMinFaceSize(minFaceSize);
            }
        }
        MatOfRect faces = new MatOfRect();
        // The frame is rotated for the tracker: counterclockwise when the display orientation is
        // 270, clockwise for any other value.
        if (openCvCameraView.getDisplayOrientation() == 270) {
            Core.rotate(cutMat, mGrayRot, Core.ROTATE_90_COUNTERCLOCKWISE);
        } else {
            Core.rotate(cutMat, mGrayRot, Core.ROTATE_90_CLOCKWISE);
        }
        if (tracker != null) {
            tracker.detect(mGrayRot, faces);
        }
        Rect[] facesArray = faces.toArray();
        // each face is marked with the circle around its box
        for (Rect anArray : facesArray) {
            Point center = new Point(anArray.x + anArray.width / 2.0, anArray.y + anArray.height / 2.0);
            Imgproc.circle(mGray, center, Math.max(anArray.width, anArray.height) / 2, SCAN_COLOR, 1);
        }
        // The annotated mGray is rotated counterclockwise into mOutput, the mat returned for
        // display.
        Core.rotate(mGray, mOutput, Core.ROTATE_90_COUNTERCLOCKWISE);
        cutMat.release();
        // The capture uses the full color frame, not the scaled gray one, together with this
        // frame's face count.
        if (shotPicture) {
            grabFaceImage(facesArray.length, inputFrame.rgba());
        }
        // The count is reported on every frame, including 0 when there is no tracker.
        if (listener != null) {
            listener.onFaceCount(facesArray.length);
        }
        return mOutput;
    }

    // Without OpenCV there is no tracker to start or stop.
    public void startTracker() {
        if (tracker != null) {
            tracker.start();
        }
    }

    public void stopTracker() {
        if (tracker != null) {
            tracker.stop();
        }
    }

    /**
     * Counts faces in a still bitmap with the cascade classifier, without the preview or the
     * tracker. Returns 0 when the classifier was not loaded or any step throws.
     */
    public int detectFaceCount(Bitmap bitmap) {
        int faceCount = 0;
        try {
            Mat rgba = new Mat();
            Utils.bitmapToMat(bitmap, rgba);
            Mat gray = new Mat();
            Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
            MatOfRect faces = new MatOfRect();
            if (mJavaDetector != null) {
                mJavaDetector.detectMultiScale(gray, faces);
                Rect[] facesArray = faces.toArray();
                faceCount = facesArray.length;
            }
            gray.release();
            rgba.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return faceCount;
    }

    /**
     * Toggles between the front and back camera; disabling and re-enabling the view reopens the
     * camera with the new index.
     */
    public void switchCamera() {
        if (openCvCameraView.getCameraIndex() == CameraBridgeViewBase.CAMERA_ID_FRONT) {
            openCvCameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_BACK);
        } else {
            openCvCameraView.setCameraIndex(CameraBridgeViewBase.CAMERA_ID_FRONT);
        }
        openCvCameraView.disableView();
        openCvCameraView.enableView();
    }

    public int getCameraIndex() {
        return openCvCameraView.getCameraIndex();
    }

    public void resumeCamera() {
        openCvCameraView.enableView();
        openCvCameraView.setVisibility(VISIBLE);
    }

    /**
     * Stops the camera and hides the preview with GONE; resumeCamera reverses both steps.
     */
    public void pauseCamera() {
        openCvCameraView.disableView();
        openCvCameraView.setVisibility(GONE);
    }

    /**
     * 截图
     */
    public void requestCapture() {
        // Only sets the flag; the frame is saved on the next call to onCameraFrame.
        shotPicture = true;
    }

    public void setTorchEnabled(boolean enabled) {
        // Ignored until initCameraView has created the preview.
        if (openCvCameraView != null) {
            openCvCameraView.setTorchEnabled(enabled);
        }
    }

    /**
     * onFaceCount is called once per processed frame; getBitmapForPath receives the saved file
     * path after a capture, and its return value is not used here.
     */
    public interface FaceDetectListener {

        void onFaceCount(int count);

        Bitmap getBitmapForPath(String path);
    }
}
