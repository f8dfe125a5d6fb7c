/*
 * Wraps a FaceSearchResultAdapter in a scrolling list and forwards photo, similarity, temperature,
 * listener and append calls to it. The adapter exists only after setFaces, so every forwarding
 * method except updateFaces, which checks for null, needs setFaces first. init adds a scroll
 * listener that marks the adapter selectable while the list moves, then clears that flag and
 * refreshes the adapter once scrolling stops.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.AbsListView;

import java.util.List;

import video.dvc.connect.R;

public class FaceListView extends ScrollableListView {
    private FaceSearchResultAdapter adapter;
    private Context context;

    public FaceListView(Context context, ListViewBase.ListConfig listConfig) {
        super(context, listConfig);
        this.context = context;
    }

    /** 初始化FaceListView的UI界面 */
    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.common_background));
        // The scroll listener reads adapter only when scrolling happens, so init may run before
        // setFaces as long as the list isn't scrolled first.
        setOnScrollListener(new OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        adapter.setSelectable(true);
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        adapter.setSelectable(true);
                        break;

                    // Rows are refreshed only on idle, after the selectable flag is cleared, so
                    // they redraw with the flag off.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        adapter.setSelectable(false);
                        adapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void init() {
        initView();
    }

    @SuppressLint("ResourceAsColor")
    public void setFaces(List<XmlUtils.FaceMessage.FaceInfo> faces, int type, boolean isOpenTemperature) {
        // Each call builds a new adapter, discarding the previous one and any listener set on it,
        // so setFaceInfoClickListener must be called again afterward.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setCacheColorHint(android.R.color.transparent);
        setFadingEdgeLength(0);
        setDivider(null);
        setSelector(android.R.color.transparent);
        setBackgroundColor(getContext().getResources().getColor(R.color.common_background));
        adapter = new FaceSearchResultAdapter(getContext(), faces, type, isOpenTemperature);
        setAdapter(adapter);
    }

    public List<XmlUtils.FaceMessage.FaceInfo> getDataArray() {
        return adapter.getItems();
    }

    public void setFaceImage(int position, byte[] image) {
        adapter.setPhoto(position, image);
    }

    public void setItemState(int position, int type) {
        adapter.setSimilarity(position, type);
    }
    
    /**
     * Passes the name, rank and temperature text for the row at position to the adapter in one
     * call.
     */
    public void updateFace(int position, String name, int rank, String absoluteTemper) {
    	adapter.setTemperature(position, name, rank, absoluteTemper);
    }

    /** 设置人脸信息的监听接口触发器 */
    public void setFaceInfoClickListener(FaceInfoClickListener<XmlUtils.FaceMessage.FaceInfo> fClickListener) {
        adapter.setListener(fClickListener);
    }

    /**
     * 动态更新数据List的接口
     * @param userInfos 更新数据集合
     */
    public void updateFaces(List<XmlUtils.FaceMessage.FaceInfo> userInfos) {
        // Unlike the other forwarding methods, this does nothing before setFaces.
        if (adapter != null) {
            adapter.addResults(userInfos);
        }
    }

    /**
     * 列表单击监听器接口
     */
    public interface FaceInfoClickListener<T> {
        /**
         * 每个子列表项的单击事件
         * @param t 点击的item项
         * @param clickListPos 从0到N的位置
         */
        void onItemClick(T t, int clickListPos);

        /**
         * 子项的复选选中列表
         * @param t list子项集合
         * @param clickListPos 具体的某个ID
         */
        void onListClick(List<T> t, int clickListPos);

        /**
         * 判断当前子项是否是编辑模式
         * @return true 表示可编辑状态，false表示不可编辑状态
         */
        boolean isEditable();

        /**
         * 判断当前子项是否是选择状态
         * @return true 表示可选择状态，false表示不可选择状态
         */
        boolean isSelectMode();

        /**
         * 子项的图片尚未加载，请求加载
         * @param t 需要图片的item项
         * @param position 从0到N的位置
         */
        void requestPhoto(T t, int position);
    }
}
