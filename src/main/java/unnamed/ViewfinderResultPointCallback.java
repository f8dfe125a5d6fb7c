/*
 * Passes each candidate point that ZXing reports during decoding to the viewfinder overlay given
 * at construction, so the overlay can draw it.
 */
package unnamed;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.beldevo.network.camera.ViewfinderView;

public final class ViewfinderResultPointCallback implements ResultPointCallback {
    private final ViewfinderView viewfinder;

    public ViewfinderResultPointCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }
}
