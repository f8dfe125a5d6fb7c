/*
 * Routes enable, image and callback calls to one of two helpers built on the same view: index 1
 * goes to the ImageViewHelper and index 2 to the RecordItemHolder. Any other index is ignored, and
 * isEnabledAt returns false for it.
 */
package unnamed;

import android.view.View;

public class ViewPairController {
    private RecordItemHolder toggleHelper;
    private ImageViewHelper imageHelper;

    /**
     * With a null view neither helper is created, so the other methods need a non-null view.
     */
    public ViewPairController(View view) {
        if (null != view) {
            imageHelper = new ImageViewHelper(view);
            toggleHelper = new RecordItemHolder(view);
        }
    }

    public void setEnabledAt(int viewIndex, boolean enabled) {
        if (1 == viewIndex)
            imageHelper.setActive(enabled);

        else if (2 == viewIndex)
            toggleHelper.setActive(enabled);
    }

    public void setImageAt(int viewIndex, int srcId) {
        if (1 == viewIndex)
            imageHelper.setImage(srcId);
        else if (2 == viewIndex)
            toggleHelper.setImage(srcId);
    }

    public boolean isEnabledAt(int viewIndex) {
        if (1 == viewIndex)
            return imageHelper.isClickable();

        if (2 == viewIndex)
            return toggleHelper.isClickable();

        return false;
    }

    public void setImageCallback(ClickCallback callback) {
        imageHelper.setCallback(callback);
    }

    public void setToggleCallback(ClickCallback callback) {
        toggleHelper.setCallback(callback);
    }
}
