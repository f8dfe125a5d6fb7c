package com.beldevo.network;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * A GLSurfaceView that also tells its renderer when the surface goes away, so the renderer can
 * drop what it drew on it.
 */
public class MyGLSurfaceView extends GLSurfaceView {
    private SurfaceRenderer surfaceRenderer = null;

    public MyGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        if (renderer instanceof SurfaceRenderer) {
            surfaceRenderer = (SurfaceRenderer) renderer;
        }
        super.setRenderer(renderer);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceRenderer != null) {
            surfaceRenderer.onSurfaceDestroyed();
        }
        super.surfaceDestroyed(holder);
    }

    public interface SurfaceRenderer extends Renderer {
        void onSurfaceDestroyed();
    }
}
