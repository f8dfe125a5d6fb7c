/*
 * Makes the ShareFileView's imageView visible when an animation ends; start and repeat events are
 * ignored.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

class FadeInListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Must be set before the animation ends, since onAnimationEnd dereferences it.
     */
    ShareFileView view;

}
