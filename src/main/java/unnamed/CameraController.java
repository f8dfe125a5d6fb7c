package unnamed;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The one device camera the camera preview views share: opened for a camera id, previewed on a
 * surface and released when the surface goes away.
 */
public class CameraController {
    private static CameraController instance;

    private Camera camera;
    // Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
    private int facing = 0;
    // the clockwise rotation of the preview on the display, in degrees
    private int rotation = 0;

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    /**
     * Opens the camera and turns its preview to the display of the activity (natural orientation
     * when activity is null). Leaves no camera open if it cannot be opened.
     */
    public void open(Activity activity, int cameraId) {
        release();
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            LogFacade.info("CameraController open failed: " + e);
            camera = null;
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        facing = info.facing;
        int degrees = 0;
        if (activity != null) {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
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
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(rotation);
    }

    /**
     * Starts the preview on holder with the supported preview size whose width/height is closest
     * to ratio (the largest of those).
     */
    public void startPreview(SurfaceHolder holder, float ratio) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                if (best == null) {
                    best = size;
                    continue;
                }
                float diff = Math.abs((float) size.width / size.height - ratio);
                float bestDiff = Math.abs((float) best.width / best.height - ratio);
                if (diff < bestDiff || diff == bestDiff && size.width > best.width) {
                    best = size;
                }
            }
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
                camera.setParameters(params);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogFacade.info("CameraController preview failed: " + e);
        }
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public int getFacing() {
        return facing;
    }

    public int getRotation() {
        return rotation;
    }
}
