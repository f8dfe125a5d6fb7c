/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource by converting every pixel to one greyscale
 * byte in the constructor. getRow copies one row out of that array, and getMatrix hands out the
 * array itself, not a copy.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {
    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Convert the entire image to a greyscale array up front.
        int[] pixels = new int[width * height];
        // Reads the whole image with a stride equal to its width, so row y starts at index y ×
        // width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                // Extracts the red, green and blue bytes from the packed ARGB int and ignores
                // alpha.
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                if ((r == g) && (g == b)) {
                    // Image is already greyscale, so pick any channel.
                    luminances[offset + x] = (byte) r;
                } else {
                    // Calculate luminance cheaply, favoring green.
                    luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // Reuses the caller's buffer when it is large enough, and otherwise allocates a new one.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);

        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array, so changes a caller makes to it also change later getRow
        // results.
        return luminances;
    }
}
