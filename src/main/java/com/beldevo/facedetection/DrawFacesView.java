/*
 * Draws detected camera faces as green outlines: a stroked rectangle for each face, plus single
 * points at the eyes and mouth when the face reports them. Before drawing, onDraw applies the
 * matrix field to the canvas. A pending-clear flag wipes the canvas after the faces are drawn and
 * then resets itself.
 */
package com.beldevo.facedetection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * 检测人脸后绘制人脸轮廓
 */
public class DrawFacesView extends View {

    private Paint paint;
    private Matrix matrix;
    private Camera.Face[] faces;
    private boolean clearPending;

    public DrawFacesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawFacesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * 初始化Paint
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(0xff00ff00);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Starts as an empty array so onDraw can iterate without a null check.
        faces = new Camera.Face[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setMatrix(matrix);
        //遍历每个人脸，描绘出边框及眼睛，嘴巴
        for (Camera.Face face : faces) {
            // A null entry ends the loop, so no face after it in the array is drawn.
            if (face == null) {
                break;
            }
            canvas.drawRect(face.rect, paint);
            if (face.leftEye != null) {
                canvas.drawPoint(face.leftEye.x, face.leftEye.y, paint);
            }
            if (face.rightEye != null) {
                canvas.drawPoint(face.rightEye.x, face.rightEye.y, paint);
            }
            if (face.mouth != null) {
                canvas.drawPoint(face.mouth.x, face.mouth.y, paint);
            }
        }
        // The clear runs after the shapes are drawn, so on that frame they are erased. Resetting
        // the flag lets the next draw show faces again.
        if (clearPending) {
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            clearPending = false;
        }
    }

}
