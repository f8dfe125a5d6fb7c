package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import com.beldevo.network.MyGLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the GL thread and the window surface behind com.beldevo.network.MyGLSurfaceView
 * (VideoRenderView). Robolectric gives a GLSurfaceView no surface, so its renderer would never run.
 * For MyGLSurfaceView instances no GL thread is started: the renderer is called on the caller's
 * thread: onSurfaceCreated and onSurfaceChanged when the view is first laid out with a size (and
 * onSurfaceChanged again when that size changes, or when the holder reports a new one), followed by
 * one onDrawFrame, and onDrawFrame on each requestRender once the surface exists. The GL calls are
 * given a null GL10/EGLConfig. Other GLSurfaceViews keep Robolectric's behaviour.
 */
@Implements(GLSurfaceView.class)
public class ShadowMyGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean created;
    private int width, height;

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void setRenderer(GLSurfaceView.Renderer renderer);

        @Direct
        void setRenderMode(int renderMode);

        @Direct
        void requestRender();

        @Direct
        void surfaceChanged(SurfaceHolder holder, int format, int w, int h);
    }

    private boolean standsIn() {
        return view instanceof MyGLSurfaceView;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (!standsIn()) {
            reflector(GLSurfaceViewReflector.class, view).setRenderer(renderer);
            return;
        }
        this.renderer = renderer;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                resize(right - left, bottom - top);
            }
        });
    }

    // the renderer draws when asked; there is no continuous mode without a GL thread
    @Implementation
    protected void setRenderMode(int renderMode) {
        if (!standsIn()) {
            reflector(GLSurfaceViewReflector.class, view).setRenderMode(renderMode);
        }
    }

    @Implementation
    protected void requestRender() {
        if (!standsIn()) {
            reflector(GLSurfaceViewReflector.class, view).requestRender();
            return;
        }
        GLSurfaceView.Renderer r;
        synchronized (this) {
            r = created ? renderer : null;
        }
        if (r != null) {
            r.onDrawFrame(null);
        }
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (!standsIn()) {
            reflector(GLSurfaceViewReflector.class, view).surfaceChanged(holder, format, w, h);
            return;
        }
        resize(w, h);
    }

    /** The surface takes the view's size: created on the first size, changed on each new one. */
    private void resize(int w, int h) {
        boolean create, change;
        GLSurfaceView.Renderer r;
        synchronized (this) {
            r = renderer;
            if (r == null || w <= 0 || h <= 0) {
                return;
            }
            create = !created;
            change = create || w != width || h != height;
            created = true;
            width = w;
            height = h;
        }
        // the renderer is called outside this shadow's lock: it takes its own view's lock
        if (create) {
            r.onSurfaceCreated(null, null);
        }
        if (change) {
            r.onSurfaceChanged(null, w, h);
            r.onDrawFrame(null);
        }
    }
}
