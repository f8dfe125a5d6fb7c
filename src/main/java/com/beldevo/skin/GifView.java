/*
 * Draws a GIF decoded from a file path, stretched to the view. Before play it shows time 0. After
 * play, each draw picks the frame from the time elapsed since the first draw and posts the next
 * draw FRAME_DELAY ms later. The animation therefore loops for as long as the view keeps drawing.
 * A startTime of 0 means the clock starts at the next draw.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays an animated GIF file, scaled to the view.
 */
public class GifView extends View {

    /** Milliseconds between two frames while playing. */
    private static final long FRAME_DELAY = 40;

    private Movie movie;
    private long startTime = 0;
    private boolean playing = false;

    public GifView(Context context) {
        super(context);
        // Movie draws through the software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifPath(String path) {
        movie = Movie.decodeFile(path);
        startTime = 0;
        invalidate();
    }

    public void play() {
        playing = true;
        startTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null movie or one with no size draws nothing, which also keeps the scale below free of
        // division by zero.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // A zero duration is treated as one second so the modulo is never by zero; e.g. 2500 ms
        // into a 1000 ms GIF shows time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(playing ? (int) ((now - startTime) % duration) : 0);
        canvas.save();
        // Width and height are scaled separately, so the GIF's aspect ratio is not kept.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
