/*
 * Callback that receives the view that was clicked.
 */
package unnamed;

import android.view.View;

/**
 * 视图点击监听器接口
 */
public interface ViewClickListener {
    void onViewClicked(View view);
}
