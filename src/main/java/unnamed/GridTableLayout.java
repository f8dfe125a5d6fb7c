/*
 * Builds a table with frozen headers from four absolutely placed regions: a fixed corner, a header
 * row that scrolls sideways, a header column that scrolls up and down, and content that scrolls
 * both ways. Scroll listeners copy each offset between the content and its matching header so they
 * stay aligned. The cell size decides where the regions meet. The row and column counts, with the
 * spacing, decide how far the groups can scroll.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Table with frozen headers: a fixed corner cell, a header row that scrolls sideways with the
 * content, a header column that scrolls up and down with it, and the content. Callers place their
 * views in the four groups at absolute positions.
 */
public class GridTableLayout extends AbsoluteLayout {
    private final AbsoluteLayout cornerView;
    private final AbsoluteLayout columnHeaderView;
    private final AbsoluteLayout rowHeaderView;
    private final AbsoluteLayout contentView;
    private final HorizontalScrollView columnHeaderScroll;
    private final ScrollView rowHeaderScroll;
    /**
     * Outer vertical scroller of the content. It holds contentHorizontalScroll, which holds
     * contentView, so a drag can move the content on either axis.
     */
    private final ScrollView contentScroll;
    private final HorizontalScrollView contentHorizontalScroll;
    /**
     * Width of the header column and of each content column; cellHeight is both the header row's
     * height and each row's height.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Added once to each scrolled extent, on top of the cells.
     */
    private int spacing;
    private int rowCount;
    private int columnCount;

    public GridTableLayout(Context context) {
        super(context);
        cornerView = new AbsoluteLayout(context);
        columnHeaderView = new AbsoluteLayout(context);
        rowHeaderView = new AbsoluteLayout(context);
        contentView = new AbsoluteLayout(context);

        columnHeaderScroll = new HorizontalScrollView(context);
        columnHeaderScroll.setHorizontalScrollBarEnabled(false);
        columnHeaderScroll.addView(columnHeaderView);
        rowHeaderScroll = new ScrollView(context);
        rowHeaderScroll.setVerticalScrollBarEnabled(false);
        rowHeaderScroll.addView(rowHeaderView);
        contentHorizontalScroll = new HorizontalScrollView(context);
        contentHorizontalScroll.addView(contentView);
        contentScroll = new ScrollView(context);
        contentScroll.addView(contentHorizontalScroll);

        // Each region starts at zero size. onMeasure sets the real sizes and positions through
        // these params, so they must stay AbsoluteLayout ones.
        addView(cornerView, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        addView(columnHeaderScroll, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        addView(rowHeaderScroll, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        addView(contentScroll, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));

        // the headers follow the content, and the content follows a header moved by hand
        contentScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                rowHeaderScroll.scrollTo(0, y);
            }
        });
        rowHeaderScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                contentScroll.scrollTo(0, y);
            }
        });
        contentHorizontalScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                columnHeaderScroll.scrollTo(x, 0);
            }
        });
        columnHeaderScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                contentHorizontalScroll.scrollTo(x, 0);
            }
        });
    }

    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        // The region split in onMeasure depends on the cell size, so a layout pass is requested
        // along with the new minimum sizes.
        updateExtent();
        requestLayout();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        updateExtent();
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        updateExtent();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        updateExtent();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public ViewGroup getCornerView() {
        return cornerView;
    }

    public ViewGroup getColumnHeaderView() {
        return columnHeaderView;
    }

    public ViewGroup getRowHeaderView() {
        return rowHeaderView;
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    // the scrolled groups are at least as large as the rows and columns set; children placed
    // further out make them larger
    private void updateExtent() {
        // Example: 5 columns of 200 px and 8 rows of 100 px, with spacing 10, give 1010 by 810.
        // The header row gets the same width and the header column the same height, so both scroll
        // over the same range as the content and copied offsets line up.
        int width = columnCount * cellWidth + spacing;
        int height = rowCount * cellHeight + spacing;
        columnHeaderView.setMinimumWidth(width);
        columnHeaderView.setMinimumHeight(cellHeight);
        rowHeaderView.setMinimumWidth(cellWidth);
        rowHeaderView.setMinimumHeight(height);
        contentView.setMinimumWidth(width);
        contentView.setMinimumHeight(height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Regions are recomputed from the offered size on each measure. Example: 1080 by 1920 with
        // 200 by 100 cells gives the corner 200x100 at (0,0), the header row 880x100 at (200,0),
        // the header column 200x1820 at (0,100) and the content 880x1820 at (200,100).
        place(cornerView, cellWidth, cellHeight, 0, 0);
        place(columnHeaderScroll, width - cellWidth, cellHeight, cellWidth, 0);
        place(rowHeaderScroll, cellWidth, height - cellHeight, 0, cellHeight);
        place(contentScroll, width - cellWidth, height - cellHeight, cellWidth, cellHeight);
        // The params are changed before the superclass measures, so this same pass already uses
        // the new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void place(View view, int width, int height, int x, int y) {
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        // A layout smaller than one cell would give a negative size, so it is clamped to zero and
        // that region just collapses.
        params.width = Math.max(0, width);
        params.height = Math.max(0, height);
        params.x = x;
        params.y = y;
    }
}
