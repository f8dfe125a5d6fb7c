/*
 * Keeps a single face image, face.jpg under the app's face folder. saveFaceBitmap scales the
 * bitmap to fit 480x640, compresses it to JPEG and overwrites the file. The load methods read that
 * same path back as bytes, as a bitmap or as its dimensions. Each method rebuilds the path from
 * AppConfig on every call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FaceImageStore {

    private static final File storageRoot = Environment.getExternalStorageDirectory();

    private static String cachedPath = "";

    /**
     * Returns "" for a null source; otherwise it returns the file path, even when writing failed.
     * When no scaling is needed, the source itself is recycled inside compressBitmap, so callers
     * must not use it afterwards.
     */
    public static String saveFaceBitmap(Bitmap source) {
        if (source == null) {
            return "";
        }
        String baseDir = AppConfig.storageDir + "/" + AppConfig.appFolder + "/face";
        File dir = new File(baseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float targetWidth = 480.0F;
        float targetHeight = 640.0F;
        Bitmap finalBitmap;
        // Only scales down, keeping the aspect ratio. A 568x320 bitmap gets scale min(480/568,
        // 640/320) ≈ 0.845 and becomes about 480x270; a 400x300 bitmap is kept as it is.
        if (width > targetWidth || height > targetHeight) {
            float scale = Math.min(targetWidth / width, targetHeight / height);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            finalBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } else {
            finalBitmap = source;
        }
        String filePath = baseDir + "/" + "face.jpg";
        FileOutputStream fos = null;
        byte[] compressData;
        try {
            compressData = compressBitmap(finalBitmap);
            BitmapFactory.decodeByteArray(compressData, 0, compressData.length);
            File file = new File(filePath);
            // The old file is deleted first so the new data replaces it entirely.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(compressData);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return filePath;
    }

    /**
     * Reads the whole file in one read sized by available(), and returns null when the file is
     * missing or reading fails.
     */
    public static byte[] loadFaceBytes() {
        String filePath = AppConfig.storageDir + "/" + AppConfig.appFolder + "/face/face.jpg";
        try {
            FileInputStream fis = new FileInputStream(new File(filePath));
            byte[] data = new byte[fis.available()];
            fis.read(data, 0, data.length);
            return data;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap loadFaceBitmap() {
        String filePath = AppConfig.storageDir + "/" + AppConfig.appFolder + "/face/face.jpg";
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(new File(filePath));
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }

    /**
     * Returns {width, height}, or {0, 0} when the file is missing or cannot be decoded; the
     * decoded bitmap is recycled straight away.
     */
    public static int[] loadFaceSize() {
        String filePath = AppConfig.storageDir + "/" + AppConfig.appFolder + "/face/face.jpg";
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        int[] size = new int[2];
        if (bitmap != null) {
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
            bitmap.recycle();
        }
        return size;
    }


    /**
     * Encodes as JPEG. While the result is 71 KB or more (integer division by 1024), it re-encodes
     * at quality 100, 90, 80 and so on. The input bitmap is recycled before returning.
     */
    private static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 70) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        bitmap.recycle();
        return baos.toByteArray();
    }

}
