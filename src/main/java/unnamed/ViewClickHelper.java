/*
 * Shared click handling for a view. onClick passes the clicked view's id to the callback only
 * while a callback is set and the helper is clickable, and long clicks are never consumed.
 * setImage changes the image and disables clicks; setActive re-enables clicks and records the
 * selected flag.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class ViewClickHelper
        implements View.OnClickListener, View.OnLongClickListener {
    protected ClickCallback callback = null;
    protected ImageView imageView = null;
    public View view;
    public Context context;
    protected boolean selected = false;
    protected boolean clickable = true;
    private boolean ignoreClick = false;

    public ViewClickHelper(View view) {
        if (null != view) {
            this.context = view.getContext();
            this.view = view;
        }
    }

    public void setActive(boolean active) {
        this.clickable = true;
        this.selected = active;
    }

    /**
     * Needs imageView to have been set by a subclass; the base class leaves it null.
     */
    public void setImage(int srcId) {
        this.clickable = false;
        this.imageView.setImageResource(srcId);
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if ((null != this.callback) && (!this.ignoreClick) &&
                (this.clickable)) {
            this.callback.onItemClick(v.getId());
        }

        // Reset after every click, whether or not the callback ran.
        this.ignoreClick = false;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
