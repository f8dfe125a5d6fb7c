package unnamed;

import android.content.Context;

public class ViewUtils {
    // the default height of a drop-down popup: half the screen
    public static int getPopupHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels / 2;
    }
}
