/*
 * Shows pages in a ViewPager with a strip of dots near the bottom, one per page, where the filled
 * dot marks the current page. setPages must be called after the view has layout params. It builds
 * the dots and the pager from the given views and adds both as children. The page-change listener
 * then refills the dots on each page selection.
 */
package unnamed;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * 分页指示器视图
 * 包含ViewPager和指示点
 */
public class PagedIndicatorView extends AbsoluteLayout {

    private ViewPager pager       = null;
    private PageAdapter adapter   = null;
    private ArrayList<View> pages = null;
    private AbsoluteLayout indicatorLayout  = null;

    public PagedIndicatorView(Context context) {
        super(context);
    }

    public void setPages(View[] pageViews) {

        int pageCount = pageViews.length;

        // Both sizes come from this view's layout params, so they must be set before setPages.
        int width  = getLayoutParams().width;
        int height = getLayoutParams().height;

        //构建指示点布局
        int indicatorSize = (Dimens.pageIndicatorSize * AppConfig.screenHeight) / 1136;
        int indicatorSpace = (Dimens.pageIndicatorSize * AppConfig.screenWidth) / 640;
        indicatorLayout = new AbsoluteLayout(getContext());
        // The dot strip is n dots and n - 1 gaps wide, centered horizontally, with its top three
        // dot sizes above the bottom edge; for a width of 600, dots and gaps of 20 and three pages
        // it is 100 wide at x = 250.
        indicatorLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(indicatorSize * pageCount + indicatorSpace * (pageCount - 1), indicatorSize,
                (width - indicatorSize * pageCount - indicatorSpace * (pageCount - 1)) / 2, height - indicatorSize * 3));

        pages = new ArrayList<View>();

        for (int i = 0; i < pageCount; i++) {
            pages.add(pageViews[i]);

            //添加指示点
            TextView circle = new TextView(getContext());
            circle.setLayoutParams(new AbsoluteLayout.LayoutParams(indicatorSize, indicatorSize, (indicatorSize + indicatorSpace) * i, 0));
            // The pager opens on the first page, so only its dot starts filled.
            if (i == 0) {
                circle.setBackgroundResource(R.drawable.white_circle_fill);
            } else {
                circle.setBackgroundResource(R.drawable.white_circle_stroke);
            }
            indicatorLayout.addView(circle);
        }

        adapter = new PageAdapter(pages);
        pager   = new ViewPager(getContext());
        pager.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                int pages = indicatorLayout.getChildCount();
                // Positions beyond the dot count are ignored, leaving the dots as they were.
                if (position >= pages) {
                    return;
                }
                //遍历所有指示点
                for (int i = 0; i < pages; i++) {
                    TextView circle = (TextView) indicatorLayout.getChildAt(i);

                    if (position == i) {
                        circle.setBackgroundResource(R.drawable.white_circle_fill);
                    } else {
                        circle.setBackgroundResource(R.drawable.white_circle_stroke);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float position0, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The pager is added first so the dot strip is drawn over it.
        addView(pager);
        addView(indicatorLayout);
    }

    /**
     * Switches without a scroll animation; before setPages there is no pager and the call does
     * nothing.
     */
    public void setCurrentPage(int pageIndex, boolean animate) {
        if (pager != null) {
            pager.setCurrentItem(pageIndex, false);
        }
    }

    /**
     * 页面适配器
     */
    class PageAdapter extends PagerAdapter {

        private ArrayList<View> views = null;

        public PageAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(views.get(position));
            // Returning the page view itself as the key lets isViewFromObject match it by
            // identity.
            return views.get(position);
        }

        @Override
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
