/*
 * Draws a yellow, partly transparent box over each detected camera face. setFaces stores the
 * latest array and asks for a redraw. onDraw then builds a mapping matrix from the shared
 * CameraController's facing and rotation and this view's size. It maps each face rectangle through
 * that matrix and strokes the result. The view's own image is drawn only when at least one face is
 * present, and after the boxes, so it appears on top of them.
 */
package com.beldevo.facedetection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.CameraController;
import unnamed.MatrixUtils;

import video.dvc.connect.R;

public class FaceView extends ImageView {
    // 人脸的信息数组，用以绘制人脸框
    private Camera.Face[] faces;
    // 上下文
    private Context context;

    // 绘制矩形选择框
    private Paint paint;

    private Matrix matrix = new Matrix();
    //人脸范围
    private RectF bounds = new RectF();

    //人脸图标
    private Drawable placeholder = null;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        this.context = context;
        placeholder = getResources().getDrawable(R.drawable.ic_face_find_2);
    }

    public int getFacesLength() {
        // Returns 0 when no faces have been set.
        if (faces != null) {
            return faces.length;
        }
        return 0;
    }

    //设置识别出来的人脸，并请求刷新视图
    public void setFaces(Camera.Face[] faces) {
        this.faces = faces;
        //触发重绘
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no faces nothing is drawn, including the ImageView's own image.
        if (faces != null && faces.length >= 1) {
            //如果检测出至少一张人脸，则绘制方框
            boolean flipHorizontal = false;
            // Facing 1 mirrors horizontally; any other value keeps the default of no mirroring.
            switch (CameraController.getInstance().getFacing()) {
                case 0:
                    flipHorizontal = false;
                    break;
                case 1:
                    flipHorizontal = true;
                    break;
            }
            MatrixUtils.configureMatrix(matrix, flipHorizontal, CameraController.getInstance().getRotation(), this.getWidth(), this.getHeight());
            canvas.save();
            matrix.postRotate(0);
            canvas.rotate(-0);
            //识别人脸，并标注人脸的位置
            for (int i = 0; i < faces.length; i++) {
                // bounds is reused for each face. face.rect is in the camera's -1000 to 1000 face
                // coordinates, and mapRect converts it in place to view pixels.
                bounds.set(faces[i].rect);
                matrix.mapRect(bounds);
                canvas.drawRect(bounds, paint);
            }
            canvas.restore();
            super.onDraw(canvas);

        }
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffff00);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // Set after setColor, because setColor replaces the alpha with the colour's own fully
        // opaque value; 180 out of 255 leaves the box partly transparent.
        paint.setAlpha(180);
    }
}
