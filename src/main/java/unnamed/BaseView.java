/*
 * Builds nested BaseView layers: each addLayout call creates a new BaseView, attaches it to the
 * given parent and returns it, so further layers can be added inside it.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.beldevo.network.MainViewActivity;

/**
 * Base of the pages built from BaseView layers: a BaseLayout whose addLayout makes BaseView
 * layers.
 */
public class BaseView extends BaseLayout {

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, MainViewActivity mainActivity) {
        super(context, mainActivity);
    }

    @Override
    public BaseView addLayout(Context context, ViewGroup parent, int w, int h, int x, int y) {
        // Defaults to flag 1, so the layer is placed with the four-value LayoutParams that carries
        // x and y.
        return addLayout(context, parent, w, h, x, y, 1);
    }

    @Override
    public BaseView addLayout(Context context, ViewGroup parent, int w, int h, int x, int y, int flag) {
        BaseView layout = new BaseView(context);
        // Flag 0 suits a LinearLayout parent: only w and h are passed, and x and y are dropped.
        if (flag == 0) {
            parent.addView(layout, new android.widget.LinearLayout.LayoutParams(w, h));
        } else {
            parent.addView(layout, new LayoutParams(w, h, x, y));
        }
        return layout;
    }
}
