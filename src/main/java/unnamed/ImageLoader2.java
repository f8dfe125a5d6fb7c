/*
 * Loads local picture files into image views through one shared instance. displayImage serves a
 * cached bitmap at once; otherwise it clears the view, decodes on a three-thread pool and posts
 * the result to the main thread. Each view's tag holds the key of the picture it last asked for,
 * and a finished decode is shown only if the tag still matches. Submitted decodes are tracked so
 * cancelAll can drop the pending ones.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shows local pictures ("file://" uris) in image views: decoded on background threads, scaled down
 * to the requested size and kept in a memory cache. A view asked for another picture meanwhile
 * keeps the later one.
 */
public class ImageLoader2 {

    private static ImageLoader2 instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Future<?>> tasks = new ArrayList<Future<?>>();

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    private ImageLoader2() {
        // The cache budget is an eighth of the heap limit, counted in kilobytes to match sizeOf;
        // for example, a 256 MB limit gives 32768 KB.
        int kiloBytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(kiloBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, new TargetSize(0, 0));
    }

    public void displayImage(final String uri, final ImageView imageView, final TargetSize size) {
        if (uri == null || imageView == null) {
            return;
        }
        final String key = uri + "@" + size.width + "x" + size.height;
        imageView.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null && !cached.isRecycled()) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clearing first keeps a reused view from showing its previous picture while the new one
        // decodes.
        imageView.setImageDrawable(null);
        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(toPath(uri), size);
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another picture meanwhile. In that case the
                        // bitmap stays cached but is not shown.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        synchronized (tasks) {
            // Finished tasks are pruned on each submit, so the list holds only tasks that may
            // still be pending or running.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (tasks.get(i).isDone()) {
                    tasks.remove(i);
                }
            }
            tasks.add(task);
        }
    }

    /**
     * Drops the pictures not decoded yet.
     */
    public void cancelAll() {
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                // cancel(false) does not interrupt a decode that is already running. That decode
                // finishes, is cached, and is shown if the tag still matches.
                task.cancel(false);
            }
            tasks.clear();
        }
    }

    public void clearCache() {
        cache.evictAll();
    }

    private static String toPath(String uri) {
        return uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
    }

    private static Bitmap decode(String path, TargetSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved picture still reaches the target; with no target
        // width it stays 1. Example: 4000x3000 to 500x0 goes 2, 4, 8 and stops before 16, since
        // 4000/16 is under 500, so about 500x375 is decoded.
        while ((size.width > 0 && options.outWidth / (sample * 2) >= size.width)
                && (size.height <= 0 || options.outHeight / (sample * 2) >= size.height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
