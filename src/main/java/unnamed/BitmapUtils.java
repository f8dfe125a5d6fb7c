package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Bitmaps of the local pictures and recordings for the viewer.
 */
public class BitmapUtils {

    /**
     * Decodes a picture. With fitWidth it is scaled to the screen width; otherwise a picture larger
     * than 1620 pixels on a side is shrunk to fit 1620 x 1620. Null for a missing or unreadable
     * file.
     */
    public static Bitmap decodeBitmap(String path, boolean fitWidth) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        float scale;
        if (fitWidth) {
            scale = AppConfig.screenWidth / (float) bitmap.getWidth();
        } else if (bitmap.getWidth() > 1620 || bitmap.getHeight() > 1620) {
            scale = Math.min(1620f / bitmap.getWidth(), 1620f / bitmap.getHeight());
        } else {
            return bitmap;
        }
        if (scale <= 0 || scale == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * A recording's picture: the hidden ".<name>.bmp" saved beside it, scaled to the screen width.
     */
    public static Bitmap getVideoThumbnail(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot == -1) {
            return null;
        }
        return decodeBitmap(file.getParent() + "/." + name.substring(0, dot) + ".bmp", true);
    }

    /**
     * Decodes a picture from a content or file uri, sampled down by powers of two while both sides
     * stay at least reqSize. Null if it cannot be read.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The clockwise rotation a JPEG file's EXIF orientation asks for: 0, 90, 180 or 270.
     */
    public static int readRotationDegrees(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A copy turned clockwise by degrees; the bitmap itself when degrees is 0. The source is left
     * as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A camera frame turned upright: rotated clockwise by degrees and, for a mirrored (front)
     * camera, flipped left to right. The bitmap itself when there is nothing to do; the source is
     * left as it is.
     */
    public static Bitmap adjustOrientation(Bitmap bitmap, int degrees, boolean mirror) {
        if (bitmap == null || (degrees % 360 == 0 && !mirror)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
