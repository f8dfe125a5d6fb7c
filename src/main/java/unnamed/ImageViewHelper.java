/*
 * Binds a capture image and its background inside the given view to the click handling it
 * inherits. Its enabled state is kept on the image view itself instead of in the inherited
 * clickable flag.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import video.dvc.connect.R;

public class ImageViewHelper
        extends ViewClickHelper {
    private ImageView backgroundView;

    public ImageViewHelper(View view) {
        super(view);
        if (null != view) {
            this.context = view.getContext();
            bindViews(view);
        }
    }

    private void bindViews(View parent) {
        backgroundView = ((ImageView) parent.findViewById(R.id.iv_capture_bg));
        imageView = ((ImageView) parent.findViewById(R.id.iv_capture_src));
        // Taps go to the image and long presses to the background.
        imageView.setOnClickListener(this);
        backgroundView.setOnLongClickListener(this);
    }

    /**
     * Ignores srcId and only disables the image; the displayed image stays the same.
     */
    @Override
    public void setImage(int srcId) {
        this.imageView.setEnabled(false);
    }

    /**
     * Enables the image whatever value is passed.
     */
    @Override
    public void setActive(boolean active) {
        this.imageView.setEnabled(true);
    }

    @Override
    public boolean isClickable() {
        return this.imageView.isEnabled();
    }
}
