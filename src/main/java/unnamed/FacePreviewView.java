package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import org.opencv.android.JavaCameraView;

/**
 * The OpenCV camera view of the face capture, which also knows how its frames are turned against
 * the display and can switch the torch.
 */
public class FacePreviewView extends JavaCameraView {
    private WindowManager windowManager;

    public FacePreviewView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /** CAMERA_ID_BACK, CAMERA_ID_FRONT or a camera number. */
    public int getCameraIndex() {
        return mCameraIndex;
    }

    /**
     * The clockwise rotation, in degrees, that turns a frame of the current camera upright on the
     * display (mirrored for the front camera, as its preview is shown).
     */
    public int getDisplayOrientation() {
        Camera.CameraInfo info = findCameraInfo();
        if (info == null) {
            return 90;
        }
        int degrees = 0;
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Switches the torch of the open camera; does nothing while no camera is open. */
    public void setTorchEnabled(boolean enabled) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            LogFacade.info("FacePreviewView torch: " + e);
        }
    }

    private Camera.CameraInfo findCameraInfo() {
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (mCameraIndex == CAMERA_ID_FRONT && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    || mCameraIndex == CAMERA_ID_BACK && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    || mCameraIndex == i || mCameraIndex == CAMERA_ID_ANY) {
                return info;
            }
        }
        return null;
    }
}
