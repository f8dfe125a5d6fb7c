/*
 * Gallery that draws its selected child last so it sits above its neighbours.
 */
package unnamed;

import android.content.Context;
import android.widget.Gallery;

public class ReversedGallery extends Gallery {
    public ReversedGallery(Context context){
        super(context);
    }

    protected int getChildDrawingOrder(int childCount, int i) {
        // Children before the selection keep their order and the rest are reversed. Example: with
        // 5 children and 2 selected, the order is 0, 1, 4, 3, 2.
        int selectedPos = getSelectedItemPosition() - getFirstVisiblePosition();
        if (i < selectedPos)
            return i;
        else
            return childCount - 1 - i + selectedPos;
    }
}
