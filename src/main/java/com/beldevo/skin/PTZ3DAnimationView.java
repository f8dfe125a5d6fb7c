/*
 * Draws two white rings growing from the view's centre while running. Each frame advances one of
 * STEPS steps and posts the next draw after FRAME_DELAY ms, so the loop lasts until stopAnimation
 * clears running and hides the view. The rings are half a cycle apart and fade as they grow.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that spread out from the point a PTZ camera is sent to (3D positioning), until stopped.
 */
public class PTZ3DAnimationView extends View {
    private static final int FRAME_DELAY = 40;
    private static final int STEPS = 25;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running = false;
    private int step = 0;

    public PTZ3DAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        paint.setColor(Color.WHITE);
    }

    /**
     * Starts the rings; restart begins them again from the centre when they already run.
     */
    public void setToRestart(boolean restart) {
        // Without restart a running animation keeps its phase; a stopped one always begins at step
        // 0.
        if (restart || !running) {
            step = 0;
        }
        running = true;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void stopAnimation() {
        running = false;
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stopped view returns without posting another frame, which is what ends the loop.
        if (!running) {
            return;
        }
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float max = Math.min(cx, cy);
        for (int ring = 0; ring < 2; ring++) {
            // The second ring lags by 12 steps (25 / 2 in integer math); e.g. at step 20 the rings
            // sit at steps 20 and 7, radii 80% and 28% of the half size, alpha 51 and 184.
            int s = (step + ring * STEPS / 2) % STEPS;
            paint.setAlpha(255 - 255 * s / STEPS);
            canvas.drawCircle(cx, cy, max * s / STEPS, paint);
        }
        step = (step + 1) % STEPS;
        postInvalidateDelayed(FRAME_DELAY);
    }
}
