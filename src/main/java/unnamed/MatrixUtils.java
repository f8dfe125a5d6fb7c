/*
 * Builds a matrix that maps a -1000..1000 square onto a width×height view after mirroring and
 * rotating; for example, without mirror or rotation, x = 1000 lands at width.
 */
package unnamed;

import android.graphics.Matrix;

public class MatrixUtils {
    public static void configureMatrix(Matrix matrix, boolean mirror, int rotation, int width, int height){
        float scaleX = mirror ? -1.0F : 1.0F;
        matrix.setScale(scaleX, 1.0F);
        matrix.postRotate((float) rotation);
        matrix.postScale((float) width / 2000.0F, (float) height / 2000.0F);
        matrix.postTranslate((float) width / 2.0F, (float) height / 2.0F);
    }
}
