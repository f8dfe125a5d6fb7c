package unnamed;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

/**
 * A ListView placed by a ListConfig, for lists that are added to an AbsoluteLayout in code.
 */
public class ScrollableListView extends ListView {

    public ScrollableListView(Context context, ListViewBase.ListConfig listConfig) {
        super(context);
        if (listConfig != null) {
            setLayoutParams(new AbsoluteLayout.LayoutParams(listConfig.width, listConfig.height, listConfig.x, listConfig.y));
        }
    }
}
