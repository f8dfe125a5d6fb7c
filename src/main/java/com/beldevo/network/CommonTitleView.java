/*
 * Title bar widget that inflates a layout with a back arrow, a centre title, a right icon and two
 * optional custom slots, all configured from XML attributes. The constructor reads the attributes
 * before initViews, because initViews uses those values to choose icons, title text and custom
 * layouts. Clicks on the title, the arrow and the right icon all go to onClick, which forwards
 * them to a replaceable TitleClickListener whose default methods do nothing.
 */
package com.beldevo.network;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import video.dvc.connect.R;

public class CommonTitleView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private ConstraintLayout titleParent;
    private ImageView leftArrow;//返回键，可以换成其他自定义样式view
    private ImageView leftRedDot;
    private ImageView rightIcon;//顶部右边按钮，可以换成其他自定义view
    private ImageView rightRedDot;//顶部右边按钮红点
    private TextView titleText;
    /**
     * Resource ids from attributes; 0 means unset and leaves that part as the layout defines it.
     */
    private int leftIconRes;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private int leftCustomRes;
    private int rightIconRes;
    private String titleString;
    private int rightCustomRes;
    /**
     * Starts as a no-op listener, so clicks that arrive before setOnCustomListener do nothing.
     */
    private TitleClickListener customListener = new TitleClickListener();

    public CommonTitleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        readAttributes(attributeSet);
        initViews();
    }

    /**
     * instantiation widget
     */
    private void initViews() {

        LayoutInflater.from(context).inflate(R.layout.common_title_layout, this);
        titleParent = (ConstraintLayout) findViewById(R.id.cl_title_parent);
        leftArrow = (ImageView) findViewById(R.id.iv_left_arrow);
        leftRedDot = (ImageView) findViewById(R.id.iv_left_red);
        titleText = (TextView) findViewById(R.id.tv_center_title);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightRedDot = (ImageView) findViewById(R.id.iv_right_red);
        leftContainer = (FrameLayout) findViewById(R.id.fl_left_custom_container);
        rightContainer = (FrameLayout) findViewById(R.id.fl_right_custom_container);
        titleText.setText(titleString);
        // An icon is shown only when an attribute gave it a resource.
        if (leftIconRes != 0) {
            leftArrow.setImageResource(leftIconRes);
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (rightIconRes != 0) {
            rightIcon.setImageResource(rightIconRes);
            rightIcon.setVisibility(View.VISIBLE);
        }
        if (leftCustomRes != 0) {
            leftContainer.setVisibility(View.VISIBLE);
            // Inflated with the container as parent but not attached, so the view gets FrameLayout
            // params that can be cast and centred vertically before it is added.
            View leftView = LayoutInflater.from(context).inflate(leftCustomRes, leftContainer, false);
            FrameLayout.LayoutParams params = (LayoutParams) leftView.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            leftContainer.addView(leftView, params);
        }
        if (rightCustomRes != 0) {
            rightContainer.setVisibility(View.VISIBLE);
            View rightView = LayoutInflater.from(context).inflate(rightCustomRes, rightContainer, false);
            FrameLayout.LayoutParams params = (LayoutParams) rightView.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            rightContainer.addView(rightView, params);
        }
        titleText.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    /**
     * 设置左键资源图片
     */
    public void setLeftDrawable(int drawable) {
        leftArrow.setImageResource(drawable);
    }

    public void setText(String s) {
        titleText.setText(s);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. The arrow and the right icon pass themselves, and the title
        // passes the clicked view.
        if (v == titleText) customListener.onTitleClick(v);
        else if (v == leftArrow) customListener.onLeftClick(leftArrow);
        else if (v == rightIcon) customListener.onRightClick(rightIcon);
    }

    public View getLeftCustomContainerView() {
        return leftContainer;
    }

    public View getRightCustomContainerView() {
        return rightContainer;
    }

    @Override
    public View getRootView() {
        // Overrides View.getRootView to return the inflated title parent, not the top of the
        // window's view tree, so callers get the bar's own layout.
        return titleParent;
    }

    public void startMarquee() {
        // A marquee needs horizontal scrolling and the selected state to run; a repeat limit of -1
        // scrolls without end.
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setHorizontallyScrolling(true);
        titleText.setMarqueeRepeatLimit(-1);
        titleText.setSelected(true);
    }

    private void readAttributes(AttributeSet set) {
        // Reads five values by index from the CommonTitleView styleable. Missing ids default to 0
        // and a missing title to null, and the array is recycled after reading.
        TypedArray ta = context.obtainStyledAttributes(set, R.styleable.CommonTitleView);
        if (ta != null) {
            rightIconRes = ta.getResourceId(3, 0);
            leftIconRes = ta.getResourceId(2, 0);
            titleString = ta.getString(4);
            rightCustomRes = ta.getResourceId(1, 0);
            leftCustomRes = ta.getResourceId(0, 0);
        }
        ta.recycle();
    }

    public void setOnCustomListener(TitleClickListener onCustomListener) {
        // A null listener is ignored, and the current one is kept.
        if (onCustomListener != null)
            customListener = onCustomListener;
    }

    /**
     * A class rather than an interface, so callers override only the clicks they need.
     */
    public static class TitleClickListener {
        public void onLeftClick(View v) {

        }

        public void onTitleClick(View v) {

        }

        public void onRightClick(View v) {

        }
    }
}
