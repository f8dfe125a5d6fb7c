/*
 * Base ViewPager adapter that shows one page per FaceInfo and leaves the page layout to subclasses
 * through createView. The adapter keeps its own copy of the list. instantiateItem builds a page,
 * adds it full-size to the container and returns the view itself as the page key, which
 * isViewFromObject compares by identity. Because getItemPosition always answers POSITION_NONE,
 * each notifyDataSetChanged makes the pager drop and rebuild every live page.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.XmlUtils.FaceMessage.FaceInfo;

public abstract class FaceDetailPagerAdapter extends PagerAdapter {

    /**
     * These flags are read by subclasses when they choose which fields a page shows.
     */
    boolean isOldVersion;
    boolean showSimilarity;
    boolean showTypeDetail;
    private List<FaceInfo> items = new ArrayList<>();

    OnPageListener listener;

    public FaceDetailPagerAdapter(boolean isOldVersion, boolean showTypeDetail, boolean showSimilarity) {
        this.isOldVersion = isOldVersion;
        this.showTypeDetail = showTypeDetail;
        this.showSimilarity = showSimilarity;
    }

    public void setListener(OnPageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container, position, items.get(position));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Copies the given list but does not notify, so the pager sees the new items only on the next
     * notifyDataSetChanged.
     */
    public void setItems(List<FaceInfo> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * An out-of-range position leaves the list unchanged but still triggers a full rebuild of the
     * pages.
     */
    public void updateItem(int position, FaceInfo item) {
        if (position >= 0 && position < getCount()) {
            items.set(position, item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    abstract View createView(ViewGroup group, int position, final FaceInfo item);

    /**
     * Does nothing here; subclasses can override it to react to status changes.
     */
    public void onStatusUpdate(String faceId, String status) {

    }

    public interface OnPageListener {
        void onPositionClick(int position);
    }

}
