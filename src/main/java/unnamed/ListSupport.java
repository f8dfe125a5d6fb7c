package unnamed;

import android.widget.ExpandableListView;

/**
 * The expandable list under the file browser's group list (FileGroupListView).
 */
public class ListSupport extends ExpandableListView {

    protected ListSupport() {
        super(null);
    }
}
