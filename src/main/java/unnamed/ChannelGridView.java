package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

// channel list view implementation
@SuppressLint("NewApi")
public class ChannelGridView extends BaseLayout
{
    private static int itemsPerPage = 16;

    private ArrayList<DeviceInfo> channels;
    private int columns;
    private int rowsPerPage;
    private AbsoluteLayout contentLayout;
    private AbsoluteLayout innerLayout;

    private int viewWidth;
    private int viewHeight;

    // channel button views
    private ArrayList<TextView> channelViews;
    private ArrayList<TextView> label_views;

    private int verticalSpacing;
    private int margin;

    private int horizontalSpacing;
    private int lineWidth;
    private int density;
    private int cellSize;
    private AbsoluteLayout parentLayout;
    private ChannelListener listener;

    private ScrollView scrollView;

    private boolean longPressed;
    private boolean dragging;
    private boolean moved;

    private float downX;
    private float downY;

    private float moveX;
    private float moveY;

    // drag bubble
    private int dragOffsetX;
    private int dragOffsetY;
    private TextView dragBubble;

    private int selectedIndex;

    private float localDownX;
    private float localMoveX;
    private float localDownY;
    private float localMoveY;

    private TextView placeholderView;
    private int[] locationOnScreen;
    private PagedIndicatorView helper;
    private LongPressRunnable longPressTask;

    private BaseLayout[] pageLayouts;
    private BaseLayout indicatorLayout;

    private int pageCount;

    private boolean playbackMode;
    private View.OnTouchListener touchListener;
    private int currentPageIndex;

    public ChannelGridView(final Context context, final AbsoluteLayout parentLayout, final ChannelListener listener)
    {
        super(context);
        this.channels = null;
        this.columns = 6;
        this.rowsPerPage = 0;
        this.contentLayout = null;
        this.innerLayout = null;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.channelViews = null;
        this.label_views = null;
        this.verticalSpacing = 0;
        this.horizontalSpacing = 0;
        this.lineWidth = 0;
        this.density = 0;
        this.cellSize = 0;
        this.parentLayout = null;
        this.listener = null;
        this.scrollView = null;
        this.longPressed = false;
        this.dragging = false;
        this.moved = false;
        this.downX = 0.0f;
        this.downY = 0.0f;
        this.moveX = 0.0f;
        this.moveY = 0.0f;
        this.dragOffsetX = 0;
        this.dragOffsetY = 0;
        this.dragBubble = null;
        this.selectedIndex = -1;
        this.localDownX = 0.0f;
        this.localMoveX = 0.0f;
        this.localDownY = 0.0f;
        this.localMoveY = 0.0f;
        this.placeholderView = null;
        this.locationOnScreen = new int[2];
        this.helper = null;
        this.longPressTask = new LongPressRunnable();
        this.pageLayouts = null;
        this.indicatorLayout = null;
        this.pageCount = 0;
        this.playbackMode = false;
        this.touchListener = new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Action codes follow MotionEvent: 0 is ACTION_DOWN, 1 is ACTION_UP, 2 is
                // ACTION_MOVE and 3 is ACTION_CANCEL. The mask keeps only the action and drops the
                // pointer index bits.
                switch (motionEvent.getAction() & 0xFF) {
                    case 0: {
                        // The long-press task fires 180 ms after touch-down unless a move of more
                        // than 10 px or the finger lifting removes it first. Only after it fires
                        // can a drag begin.
                        ChannelGridView.this.postDelayed(ChannelGridView.this.longPressTask, 180L);
                        ChannelGridView.this.downX = motionEvent.getRawX();
                        ChannelGridView.this.downY = motionEvent.getRawY();
                        ChannelGridView.this.localDownX = motionEvent.getX(0);
                        ChannelGridView.this.localDownY = motionEvent.getY(0);
                        if (ChannelGridView.this.dragBubble == null) {
                            ChannelGridView.this.dragBubble = new TextView(ChannelGridView.this.getContext());
                            ChannelGridView.this.dragBubble.setBackgroundResource(R.drawable.background_circle_for_ch_drag);
                            ChannelGridView.this.dragBubble.setTextColor(ChannelGridView.this.getResources().getColor(R.color.live_channel_selected));
                            ChannelGridView.this.dragBubble.setTextSize(AppConfig.bubbleTextSize);
                            ChannelGridView.this.dragBubble.setGravity(17);
                            ChannelGridView.this.dragBubble.setVisibility(View.INVISIBLE);
                            // The bubble is twice the cell size and is placed at the raw screen
                            // point minus the drag offset. It is positioned in parentLayout's
                            // coordinates, so the offsets move it away from under the finger.
                            ChannelGridView.this.dragBubble.setLayoutParams(new AbsoluteLayout.LayoutParams(ChannelGridView.this.cellSize * 2, ChannelGridView.this.cellSize * 2, (int)ChannelGridView.this.downX - ChannelGridView.this.dragOffsetX, (int)ChannelGridView.this.downY - ChannelGridView.this.dragOffsetY));
                        }
                        else {
                            BaseLayout.setViewLayout(ChannelGridView.this.dragBubble, ChannelGridView.this.cellSize * 2, ChannelGridView.this.cellSize * 2, (int)ChannelGridView.this.downX - ChannelGridView.this.dragOffsetX, (int)ChannelGridView.this.downY - ChannelGridView.this.dragOffsetY);
                        }
                        // indexAt compares raw screen coordinates against the on-screen bounds of
                        // each label, so a view-local coordinate here would hit the wrong cell.
                        ChannelGridView.this.selectedIndex = ChannelGridView.this.indexAt((int)ChannelGridView.this.downX, (int)ChannelGridView.this.downY);
                        if (ChannelGridView.this.selectedIndex > -1 && ChannelGridView.this.selectedIndex < ChannelGridView.this.channels.size()) {
                            ChannelGridView.this.dragBubble.setText(AppConfig.format("%02d", new Object[] { ChannelGridView.this.selectedIndex + 1 }));
                            // The bubble is removed and added again so it becomes the last child
                            // and draws above everything else in parentLayout. Adding it without
                            // the removal would fail once it already has a parent.
                            ChannelGridView.this.parentLayout.removeView(ChannelGridView.this.dragBubble);
                            ChannelGridView.this.parentLayout.addView(ChannelGridView.this.dragBubble);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        ChannelGridView.this.moveX = motionEvent.getRawX();
                        ChannelGridView.this.moveY = motionEvent.getRawY();
                        ChannelGridView.this.localMoveX = motionEvent.getX(0);
                        ChannelGridView.this.localMoveY = motionEvent.getY(0);
                        // A zero downX and downY is the reset state after up or cancel. Skipping
                        // the check then keeps a stray move from counting as a jump from the
                        // origin.
                        if (ChannelGridView.this.downX != 0.0f || ChannelGridView.this.downY != 0.0f) {
                            final int deltaX = (int)(ChannelGridView.this.moveX - ChannelGridView.this.downX);
                            final int deltaY = (int)(ChannelGridView.this.moveY - ChannelGridView.this.downY);
                            // Movement of more than 10 px on either axis marks the gesture as
                            // moved and cancels the pending long press. A long press is only
                            // recognised when the finger stays still.
                            if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
                                ChannelGridView.this.moved = true;
                                ChannelGridView.this.removeCallbacks(ChannelGridView.this.longPressTask);
                            }
                        }
                        // downX and downY are overwritten with each move, so the 10 px test
                        // measures the step since the last move event, not the distance from the
                        // first touch.
                        ChannelGridView.this.downX = ChannelGridView.this.moveX;
                        ChannelGridView.this.downY = ChannelGridView.this.moveY;
                        // The bubble follows the finger only when a long press has fired and the
                        // finger has moved since. Otherwise the move is treated as a horizontal
                        // page swipe.
                        if (ChannelGridView.this.moved && ChannelGridView.this.longPressed) {
                            if (ChannelGridView.this.dragBubble != null && ChannelGridView.this.selectedIndex > -1 && ChannelGridView.this.selectedIndex < ChannelGridView.this.channels.size()) {
                                // Stops the ScrollView from taking over the gesture while
                                // dragging, so later move events keep arriving here.
                                ChannelGridView.this.scrollView.requestDisallowInterceptTouchEvent(true);
                                ChannelGridView.this.dragBubble.setVisibility(View.VISIBLE);
                                BaseLayout.setViewLayout(ChannelGridView.this.dragBubble, -1, -1, (int)ChannelGridView.this.moveX - ChannelGridView.this.dragOffsetX, (int)ChannelGridView.this.moveY - ChannelGridView.this.dragOffsetY);
                                ChannelGridView.this.dragging = true;
                                break;
                            }
                            break;
                        }
                        else {
                            // The swipe offset uses the view-local x from touch-down, not the
                            // rolling raw position, so the pages follow the finger's total travel.
                            final float offsetX = ChannelGridView.this.localMoveX - ChannelGridView.this.localDownX;
                            // Vertical scrolling is only blocked once the horizontal travel passes
                            // 100 px, so a short sideways wobble still lets the ScrollView scroll.
                            if (Math.abs(ChannelGridView.this.localMoveX - ChannelGridView.this.localDownX) > 100.0f) {
                                ChannelGridView.this.scrollView.requestDisallowInterceptTouchEvent(true);
                            }
                            ChannelGridView.this.scrollPages(offsetX);
                            break;
                        }
                    }
                    case 1: {
                        ChannelGridView.this.removeCallbacks(ChannelGridView.this.longPressTask);
                        final int upX = (int)motionEvent.getRawX();
                        final int upY = (int)motionEvent.getRawY();
                        ChannelGridView.this.localMoveX = motionEvent.getX(0);
                        ChannelGridView.this.localMoveY = motionEvent.getY(0);
                        // A tap is an up event with no long press and no movement. The hit test is
                        // redone at the up position.
                        if (!ChannelGridView.this.longPressed && !ChannelGridView.this.moved) {
                            ChannelGridView.this.selectedIndex = ChannelGridView.this.indexAt(upX, upY);
                            if (ChannelGridView.this.selectedIndex > -1 && ChannelGridView.this.selectedIndex < ChannelGridView.this.channels.size() && ChannelGridView.this.listener != null) {
                                // The listener gets the channel id and a 1-based position,
                                // matching the "%02d" label numbering.
                                ChannelGridView.this.listener.onChannelSelected(ChannelGridView.this.channels.get(ChannelGridView.this.selectedIndex).address, ChannelGridView.this.selectedIndex + 1);
                            }
                        }
                        if (ChannelGridView.this.dragBubble != null) {
                            // A drop is reported only when the bubble was actually shown and moved
                            // during a long press. The reported point is the bubble's screen
                            // location, not the finger's.
                            if (ChannelGridView.this.dragging && ChannelGridView.this.selectedIndex > -1 && ChannelGridView.this.selectedIndex < ChannelGridView.this.channels.size()) {
                                if (ChannelGridView.this.listener != null) {
                                    ChannelGridView.this.dragBubble.getLocationOnScreen(ChannelGridView.this.locationOnScreen);
                                    ChannelGridView.this.listener.onGestureDropChannel(ChannelGridView.this.locationOnScreen[0], ChannelGridView.this.locationOnScreen[1], ChannelGridView.this.channels.get(ChannelGridView.this.selectedIndex).address, ChannelGridView.this.selectedIndex + 1);
                                }
                            }
                            else {
                                // A swipe counts as a page change once it passes one sixth of the
                                // view width. For example, with a 720 px wide view the threshold
                                // is 120 px. A rightward swipe goes back a page and a leftward
                                // swipe goes forward.
                                if (ChannelGridView.this.localMoveX - ChannelGridView.this.localDownX > ChannelGridView.this.viewWidth / 6) {
                                    if (ChannelGridView.this.listener != null) {
                                        ChannelGridView.this.switchPage(false);
                                    }
                                }
                                else if (ChannelGridView.this.localDownX - ChannelGridView.this.localMoveX > ChannelGridView.this.viewWidth / 6) {
                                    if (ChannelGridView.this.listener != null) {
                                        ChannelGridView.this.switchPage(true);
                                    }
                                }
                                // Always called after a non-drag release, so partly slid pages
                                // snap back to x = 0 and only the current page stays visible.
                                ChannelGridView.this.resetPageScroll();
                            }
                            ChannelGridView.this.dragBubble.setVisibility(View.INVISIBLE);
                        }
                        // Every gesture field is cleared so the next ACTION_DOWN starts fresh.
                        // downX and downY at zero also act as the "no gesture" marker for the move
                        // check.
                        ChannelGridView.this.downX = 0.0f;
                        ChannelGridView.this.downY = 0.0f;
                        ChannelGridView.this.moveX = 0.0f;
                        ChannelGridView.this.moveY = 0.0f;
                        ChannelGridView.this.longPressed = false;
                        ChannelGridView.this.dragging = false;
                        ChannelGridView.this.moved = false;
                        ChannelGridView.this.selectedIndex = -1;
                        ChannelGridView.this.localDownX = 0.0f;
                        ChannelGridView.this.localMoveX = 0.0f;
                        ChannelGridView.this.localDownY = 0.0f;
                        ChannelGridView.this.localMoveY = 0.0f;
                        break;
                    }
                    // On cancel there is no tap, drop or page switch. The bubble is hidden and the
                    // listener is told, and the state is cleared the same way as on release.
                    case 3: {
                        ChannelGridView.this.removeCallbacks(ChannelGridView.this.longPressTask);
                        if (ChannelGridView.this.dragBubble != null) {
                            ChannelGridView.this.dragBubble.setVisibility(View.INVISIBLE);
                        }
                        if (ChannelGridView.this.listener != null) {
                            ChannelGridView.this.listener.onHideDragHint();
                        }
                        ChannelGridView.this.downX = 0.0f;
                        ChannelGridView.this.downY = 0.0f;
                        ChannelGridView.this.moveX = 0.0f;
                        ChannelGridView.this.moveY = 0.0f;
                        ChannelGridView.this.longPressed = false;
                        ChannelGridView.this.dragging = false;
                        ChannelGridView.this.moved = false;
                        ChannelGridView.this.selectedIndex = -1;
                        ChannelGridView.this.localDownX = 0.0f;
                        ChannelGridView.this.localMoveX = 0.0f;
                        ChannelGridView.this.localDownY = 0.0f;
                        ChannelGridView.this.localMoveY = 0.0f;
                        break;
                    }
                }
                // Returning true consumes every event, which is needed to keep receiving the move
                // and up events after the down.
                return true;
            }
        };
        this.currentPageIndex = 0;
        this.channels = new ArrayList<DeviceInfo>();
        this.channelViews = new ArrayList<TextView>();
        this.label_views = new ArrayList<TextView>();
        this.parentLayout = parentLayout;
        this.listener = listener;
    }

    public void initLayout() {
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
        final boolean land = this.getContext().getResources().getConfiguration().orientation == 2;
        // The layout params must already be set before initLayout is called, because the width and
        // height are read from them.
        this.viewWidth = this.getLayoutParams().width;
        this.viewHeight = this.getLayoutParams().height;

        Log.i("serverlist","channlesview:height:"+this.viewHeight);
        // Sizes are scaled from a 640-wide reference width. In landscape the cell is scaled from
        // an 1136 reference on the screen width, and in portrait on the screen height.
        this.verticalSpacing = Dimens.channelSpacing*AppConfig.screenWidth/640;
        this.lineWidth = (int) (AppConfig.screenWidth*1.5)/640;
        this.density = 2;
        if (land) {
            this.columns= 4;
            this.cellSize = Dimens.channelSize*AppConfig.screenWidth/1136; // single cell's size
            // Spacing is split evenly over columns + 1 gaps, so the outer margins equal the gaps
            // between cells. For example, a 720 px width with 4 cells of 120 px gives (720 - 480)
            // / 5 = 48 px.
            this.horizontalSpacing = (this.viewWidth - this.columns * this.cellSize) / (this.columns + 1);
            this.dragOffsetX = (int) (this.cellSize * 2.5);
            this.dragOffsetY = (int) (this.cellSize * 1.3);
            this.margin = Dimens.indicatorSize*2*AppConfig.screenWidth/1136;
        } else {
            this.columns = 6; // columns count
            this.cellSize = Dimens.channelSize*AppConfig.screenHeight/1136; // single cell's size
            this.horizontalSpacing = (this.viewWidth - this.columns * this.cellSize) / (this.columns + 1);
            this.dragOffsetX = this.cellSize;
            this.dragOffsetY = this.cellSize * 3;
            this.margin = Dimens.indicatorSize*2*AppConfig.screenHeight/1136; // outside margin
        }
        // Must run after cellSize, verticalSpacing and margin are set, because it compares the
        // available height against rows of cells.
        this.updatePageSize();

        this.setBackgroundColor(this.getResources().getColor(R.color.live_channel_bg));
        this.scrollView = new ScrollView(this.getContext());
        // Two margins are left at the bottom for the page indicator strip that setChannels adds at
        // viewHeight - 2 * margin.
        this.scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.viewWidth, this.viewHeight - this.margin * 2, 0, 0));
        this.addView(this.scrollView);


        this.contentLayout = new AbsoluteLayout(this.getContext());
        this.contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(this.viewWidth, this.viewHeight - this.margin * 2, 0, 0));
        this.scrollView.addView(this.contentLayout);
        // The touch listener is on contentLayout, so all tap, drag and swipe gestures go through
        // the single handler above.
        this.contentLayout.setOnTouchListener(this.touchListener);

        this.innerLayout = new AbsoluteLayout(this.getContext());
        this.innerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(this.viewWidth, this.viewHeight - this.margin * 2, 0, 0));
        this.contentLayout.addView(this.innerLayout);
    }

    private void updatePageSize() {
        // Page capacity depends on how many rows fit in the height left after the margins. Fewer
        // than 2 rows gives 6 items, between 2 and 3 rows gives 12, otherwise 16. An exact fit of
        // 2 or 3 rows falls through to 16. The value is static, so every instance shares it.
        if (this.viewHeight - this.margin * 2 < this.verticalSpacing + (this.cellSize + this.verticalSpacing ) * 3 && this.viewHeight - this.margin * 2 > this.verticalSpacing + (this.cellSize + this.verticalSpacing ) * 2) {
            ChannelGridView.itemsPerPage = 12;
        }
        else if (this.viewHeight - this.margin * 2 < this.verticalSpacing + (this.cellSize + this.verticalSpacing ) * 2) {
            ChannelGridView.itemsPerPage = 6;
        }
        else {
            ChannelGridView.itemsPerPage = 16;
        }
    }

    private int findCurrentPageIndex(final ArrayList<DeviceInfo> list) {
        int selectedNumber = 0;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).selected) {
                // selectedNumber is 1-based, and it stays 0 when nothing is selected, which maps
                // to page 0.
                selectedNumber = i + 1;
                break;
            }
        }
        for (int j = 0; j < this.pageCount; ++j) {
            // Both bounds are inclusive. For example, with 16 per page, selection number 16
            // satisfies page 0's range first, so it resolves to page 0.
            if (selectedNumber >= j * ChannelGridView.itemsPerPage && selectedNumber <= (j + 1) * ChannelGridView.itemsPerPage) {
                return j;
            }
        }
        return 0;
    }

    public void setPlayback(final boolean playbackMode) {
        this.playbackMode = playbackMode;
    }

    public void setChannels(final ArrayList<DeviceInfo> list, final boolean resetPage) {
        // Page size is recomputed before the null check, so a null list still updates the shared
        // itemsPerPage.
        this.updatePageSize();
        if (list == null) {
            return;
        }
        if (resetPage) {
            this.currentPageIndex = 0;
        }
        this.channels.clear();
        this.channels.addAll(list);
        this.contentLayout.removeAllViews();
        final int size = this.channels.size();
        final int min = Math.min(ChannelGridView.itemsPerPage, size);
        // rowsPerPage is sized for a full page, or for all the channels if they fit on one page.
        // For example, 10 channels in 6 columns gives 2 rows.
        this.rowsPerPage = min / this.columns + ((min % this.columns > 0) ? 1 : 0);
        // The page count rounds up. For example, 20 channels at 16 per page gives 2 pages, and an
        // empty list gives 0.
        this.pageCount = size / ChannelGridView.itemsPerPage + ((size % ChannelGridView.itemsPerPage > 0) ? 1 : 0);
        // The page holding the selected channel overrides the resetPage value set above.
        this.currentPageIndex = this.findCurrentPageIndex(this.channels);
        this.pageLayouts = new BaseLayout[this.pageCount];
        if (this.indicatorLayout != null) {
            this.indicatorLayout.removeAllViews();
            this.removeView(this.indicatorLayout);
            this.indicatorLayout =null;
        }
        // The indicator strip is one margin wide per page and centred horizontally, sitting in the
        // bottom 2 * margin of the view.
        this.indicatorLayout = this.addLayout(this.getContext(), this, this.margin * this.pageCount, this.margin * 2, (this.viewWidth - this.pageCount * this.margin) / 2, this.viewHeight - this.margin * 2);
        this.channelViews.clear();
        // A single channel is drawn centred on its own page, not in the top-left grid slot.
        if (size == 1) {
            final DeviceInfo onlychannel = this.channels.get(0);
            if (onlychannel == null) {
                return;
            }
            this.pageLayouts[0] = this.addLayout(this.getContext(), this.contentLayout, this.viewWidth, this.viewHeight - this.margin * 2, 0, 0);


            final TextView label = this.addTextView(this.getContext(), this.pageLayouts[0], AppConfig.format("%02d", new Object[] { 1 }), this.cellSize, this.cellSize, (this.viewWidth - this.cellSize) / 2, (this.viewHeight - this.cellSize - this.margin * 2) / 2, 1);
            label.setTextColor(onlychannel.hasData ? Color.rgb(187, 11, 18) : this.getResources().getColor(R.color.live_channel_unSelected));
            label.setTextSize(AppConfig.channelTextSize);
            label.setGravity(17);
            label.setTag(onlychannel.channelId);
            this.applyChannelStyle(label, onlychannel);
            this.channelViews.add(label);
            final PageIndicator dot = new PageIndicator(this.getContext());
            dot.setLayoutParams(new AbsoluteLayout.LayoutParams(this.margin, this.margin, 0, this.margin / 2));
            dot.setSelectedState(true);
            dot.updateDimensions();
            this.indicatorLayout.addView(dot);
        }
        else {
            int channelNumber = 0;
            for (int page = 0; page < this.pageCount; ++page) {
                this.pageLayouts[page] = this.addLayout(this.getContext(), this.contentLayout, this.viewWidth, this.verticalSpacing + this.rowsPerPage * (this.cellSize + this.verticalSpacing ), 0, 0);

                for (int row = 0; row < this.rowsPerPage; ++row) {
                    // The loop stops at the per-page item limit and at the end of the list.
                    // channelNumber runs across all pages, so the labels and channelViews stay in
                    // global list order.
                    for (int column = 0; column < this.columns && row * this.columns + column < min && ChannelGridView.itemsPerPage * page + this.columns * row + column < size; ++column) {
                        final DeviceInfo channel = this.channels.get(channelNumber);
                        ++channelNumber;
                        if (channel == null) {
                            // A null entry ends only the current row. The channelNumber counter
                            // has already advanced, so the numbering stays aligned with list
                            // positions.
                            break;
                        }
                        final TextView label = this.addTextView(this.getContext(), this.pageLayouts[page], AppConfig.format("%02d", new Object[] { channelNumber }), this.cellSize, this.cellSize, this.horizontalSpacing + (this.cellSize + this.horizontalSpacing) * column, this.verticalSpacing + (this.cellSize + this.verticalSpacing) * row, 1);
                        label.setTextColor(channel.hasData ? Color.rgb(187, 11, 18) : this.getResources().getColor(R.color.live_channel_unSelected));
                        label.setId(channelNumber);
                        label.setTextSize(AppConfig.channelTextSize);
                        label.setGravity(17);
                        label.setTag(channel.channelId);
                        this.applyChannelStyle(label, channel);
                        this.channelViews.add(label);
                    }
                }
                if (page != this.currentPageIndex ) {
                    this.pageLayouts[page].setVisibility(View.INVISIBLE);
                }
                final PageIndicator dot = new PageIndicator(this.getContext());
                dot.setLayoutParams(new AbsoluteLayout.LayoutParams(this.margin, this.margin, page * this.margin, this.margin / 2));
                if (page == this.currentPageIndex ) {
                    dot.setSelectedState(true);
                }
                dot.updateDimensions();
                this.indicatorLayout.addView(dot);
            }
        }
    }

    private void applyChannelStyle(final TextView textView, final DeviceInfo deviceInfo) {
        // The highlighted style takes priority over selected, and selected over the normal style.
        // In playback mode the text colour depends on hasData.
        if (deviceInfo.highlighted) {
            textView.setBackgroundResource(R.drawable.circle_solid_ff8000_shape);
            textView.setTextColor(this.getResources().getColor(R.color.login_button_text));
        }
        else if (deviceInfo.selected) {
            textView.setBackgroundResource(R.drawable.background_circle_for_ch);
            int color;
            if (this.playbackMode) {
                if (deviceInfo.hasData) {
                    color = R.color.playback_play_data;
                }
                else {
                    color = R.color.playback_play_no_data;
                }
                textView.setTextColor(this.getResources().getColor(color));
            }
            else {
                textView.setTextColor(this.getResources().getColor(R.color.live_channel_selected));
            }
        }
        else {
            int color;
            if (deviceInfo.hasData) {
                color = R.drawable.background_circle_for_ch_playback;
            }
            else {
                color = R.drawable.background_circle_for_ch_normals;
            }
            textView.setBackgroundResource(color);
            int color2;
            if (this.playbackMode) {
                if (deviceInfo.hasData) {
                    color2 = R.color.playback_has_data;
                }
                else {
                    color2 = R.color.playback_play_no_data;
                }
                textView.setTextColor(this.getResources().getColor(color2));
            }
            else {
                textView.setTextColor(this.getResources().getColor(R.color.live_channel_unSelected));
            }
        }
    }

    private void scrollPages(final float offset) {
        if (this.pageLayouts == null) {
            return;
        }
        if (this.pageCount <= 1) {
            return;
        }
        // No swipe past the first or last page. The offset is positive when dragging right toward
        // the previous page.
        if (this.currentPageIndex == 0 && offset > 0.0f) {
            return;
        }
        if (this.currentPageIndex == this.pageCount - 1 && offset < 0.0f) {
            return;
        }
        if (offset > 0.0f) {
            final int previousPage = this.currentPageIndex - 1;
            this.pageLayouts[previousPage].setVisibility(View.VISIBLE);
            setViewLayout(this.pageLayouts[this.currentPageIndex], this.viewWidth, this.verticalSpacing + this.rowsPerPage * (this.cellSize + this.verticalSpacing ), (int)offset, 0);
            // The neighbouring page is placed just off-screen beside the current one so both slide
            // together. For example, an offset of 50 puts the previous page at x = 50 - viewWidth.
            setViewLayout(this.pageLayouts[previousPage], this.viewWidth, this.verticalSpacing + this.rowsPerPage * (this.cellSize + this.verticalSpacing ), (int)Math.abs(offset) - this.viewWidth, 0);
        }
        else {
            final int nextPage = this.currentPageIndex + 1;
            if (nextPage >= this.pageCount) {
                return;
            }
            this.pageLayouts[nextPage].setVisibility(View.VISIBLE);
            setViewLayout(this.pageLayouts[this.currentPageIndex], this.viewWidth, this.verticalSpacing + this.rowsPerPage * (this.cellSize + this.verticalSpacing ), (int)offset, 0);
            setViewLayout(this.pageLayouts[nextPage], this.viewWidth, this.verticalSpacing + this.rowsPerPage * (this.cellSize + this.verticalSpacing ), this.viewWidth - (int)Math.abs(offset), 0);
        }
    }

    public int indexAt(final int x, final int y) {
        // Until the labels exist for every channel, no hit test is possible.
        if (this.channelViews.size() < this.channels.size()) {
            return -1;
        }
        final int[] location = new int[2];
        for (int i = 0; i < this.channels.size(); ++i) {
            final TextView textView = this.channelViews.get(i);
            textView.getLocationOnScreen(location);
            if (x > location[0] && x < location[0] + textView.getWidth() && y > location[1] && y < location[1] + textView.getHeight()) {
                // The loop index i counts over all pages' labels, yet the current page offset is
                // added to it. The result is checked against channels.size() by the callers.
                return i + ChannelGridView.itemsPerPage * this.currentPageIndex;
            }
        }
        return -1;
    }

    private void resetPageScroll() {
        if (this.pageCount <= 1) {
            return;
        }
        for (int i = 0; i < this.pageCount; ++i) {
            if (this.pageLayouts[i] != null) {
                int visibility;
                if (i == this.currentPageIndex) {
                    visibility = View.VISIBLE;
                }
                else {
                    visibility = View.INVISIBLE;
                }
                this.pageLayouts[i].setVisibility(visibility);
                this.pageLayouts[i].setLayoutParams(new AbsoluteLayout.LayoutParams(this.viewWidth, this.verticalSpacing + this.rowsPerPage * (this.cellSize + this.verticalSpacing ), 0, 0));
            }
        }
        // The scroll position is reset so the newly shown page starts at the top.
        this.scrollView.scrollTo(0, 0);
    }

    private void switchPage(final boolean next) {
        if (this.pageCount <= 1) {
            return;
        }
        if (next) {
            if (this.currentPageIndex == this.pageCount - 1) {
                return;
            }
            ++this.currentPageIndex;
        }
        else {
            if (this.currentPageIndex == 0) {
                return;
            }
            --this.currentPageIndex;
        }
        for (int i = 0; i < this.pageCount; ++i) {
            if (this.pageLayouts[i] != null) {
                int visibility;
                if (i == this.currentPageIndex) {
                    visibility = View.VISIBLE;
                }
                else {
                    visibility = View.INVISIBLE;
                }
                this.pageLayouts[i].setVisibility(visibility);
            }
            if (this.indicatorLayout != null) {
                ((PageIndicator)this.indicatorLayout.getChildAt(i)).setSelectedState(i == this.currentPageIndex);
            }
        }
    }

    public int getCellSize() {
        return this.cellSize;
    }

    class PageIndicator extends View
    {
        private float dotRadius;
        private int dotWidth;
        private int dotHeight;
        private Paint dotPaint;

        public PageIndicator(final Context context) {
            super(context);
            this.dotRadius = 6.5f;
            this.dotWidth = 0;
            this.dotHeight = 0;
            (this.dotPaint = new Paint()).setColor(this.getResources().getColor(R.color.live_page_unselected));
            this.dotPaint.setStyle(Paint.Style.FILL);
            this.dotPaint.setAlpha(255);
            this.dotPaint.setStrokeWidth(2.0f);
        }

        public void updateDimensions() {
            this.dotWidth = this.getLayoutParams().width;
            this.dotHeight = this.getLayoutParams().height;
            // The radius is a quarter of the width, and the centre sits at 3/4 of the size minus
            // the radius, which places the dot at the middle of the view. For example, a 20 px
            // width gives radius 5 and centre 15 - 5 = 10.
            this.dotRadius = (float)(this.dotWidth / 4);
            this.invalidate();
        }

        public void setSelectedState(final boolean selected) {
            final Paint dotPaint = this.dotPaint;
            int color;
            if (selected) {
                color = R.color.live_page_selected;
            }
            else {
                color = R.color.live_page_unselected;
            }
            dotPaint.setColor(this.getResources().getColor(color));
            this.invalidate();
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            final float centerX = this.dotWidth * 3 / 4 - this.dotRadius;
            final float centerY = this.dotHeight * 3 / 4 - this.dotRadius;
            canvas.drawCircle(centerX, centerY, this.dotRadius, this.dotPaint);
        }
    }

    public class LongPressRunnable implements Runnable
    {
        @Override
        public void run() {
            // Runs on the UI thread through postDelayed. It marks the long press even when no
            // channel is under the finger, but only shows the bubble and notifies the listener for
            // a valid index.
            if (scrollView != null) {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
            ChannelGridView.this.longPressed = true;
            if (ChannelGridView.this.dragBubble != null && ChannelGridView.this.selectedIndex > -1 && ChannelGridView.this.selectedIndex < ChannelGridView.this.channels.size()) {
                ChannelGridView.this.dragBubble.setVisibility(View.VISIBLE);
                if (ChannelGridView.this.listener != null) {
                    ChannelGridView.this.listener.onShowDragHint();
                }
            }
        }
    }
}
