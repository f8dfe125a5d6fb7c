/*
 * Ties the camera to the lifecycle of this view's surface through the shared CameraController.
 * When the surface is created it opens the camera whose id came from the constructor. Each size
 * change starts preview on this view's holder with a fixed 1.333f value. Destruction releases the
 * camera.
 */
package com.beldevo.facedetection;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.CameraController;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    SurfaceHolder holder;
    Context context;

    // 当前使用的摄像机id
    private int cameraId = 0;

    public CameraSurfaceView(Context context, AttributeSet attrs, int id) {
        super(context, attrs);
        this.context = context;
        this.cameraId = id;

        holder = this.getHolder();
        //设置透明背景
        holder.setFormat(PixelFormat.TRANSPARENT);
        // Needed for camera preview on older platform versions; later versions ignore this call
        // and set the type themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 打开摄像机
        CameraController.getInstance().open(null, cameraId);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraController.getInstance().startPreview(this.holder, 1.333f);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraController.getInstance().release();
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }
}
