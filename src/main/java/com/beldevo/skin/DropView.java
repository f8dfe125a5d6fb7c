/*
 * Builds a combo-box style control: a header row with an optional rounded background, an optional
 * icon, either a read-only TextView or an editable EditText, and a clickable arrow area, plus a
 * PopupWindow holding a ListView of ConfigEntry rows. The control must already have layout params,
 * then options (setRadar, setItemCount, setIcon) are set, then configure, then build or
 * buildRadar, then setValues; layoutPlain or layoutRadar re-place the children later. Tapping the
 * arrow area opens the popup at a place chosen by direction; tapping a row records selectedIndex,
 * updates the header text, may notify ItemSelectListener and closes the popup. Popup visibility is
 * tracked in popupShowing, which the dismiss listener clears and PopupStateListener observes.
 */
package com.beldevo.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BaseLayout;
import unnamed.ButtonView;
import unnamed.ConfigEntry;
import unnamed.Dimens;
import unnamed.DisplayUtil;
import unnamed.MaxBytesInputFilter;
import video.dvc.connect.R;

public class DropView extends BaseLayout {

	/**
	 * Fired from the row click handler with this control, the adapter and the clicked position;
	 * the id argument is always passed as 0L there.
	 */
	public interface ItemSelectListener {
		public void onItemSelected(DropView view, BaseAdapter adapter, int position, long id);
	}

	/**
	 * onPopupDismiss is called by the dismiss listener of either popup variant;
	 * onPopupStateChanged is called by the arrow toggle with the new popupShowing value.
	 */
	public interface PopupStateListener {
		public void onPopupDismiss();

		public void onPopupStateChanged(boolean showing);
	}

	private Context context;
	private boolean useTextView;
	/**
	 * showPopup's switch handles only 0 to 3 and has no default, so any other value opens nothing.
	 */
	private int direction = 3;// 下拉方向：0左 1上 2右 3下
	/**
	 * Only fillColor gets -1 (opaque white as an Android color int); borderColor stays 0 until
	 * configure sets it.
	 */
	private int borderColor, fillColor = -1;
	/**
	 * Read only in createViews, so setTextBackgroudApha must be called before build to affect the
	 * header background.
	 */
	private int fillAlpha = 255;

	/**
	 * Defaults only; computeSizes overwrites both from getLayoutParams(), so layout params must be
	 * set before configure.
	 */
	private int viewWidth = 100;// 整个控件大小
	private int viewHeight = 40;
	/**
	 * All in pixels, filled by computeSizes from the screen size scaled against a 1136 by 640
	 * reference; dropWidth and dropHeight are the popup size.
	 */
	private int padding, leftInset, verticalGap, dropWidth, dropHeight, minWidth, arrowSize, footerHeight, iconSize,
			iconMargin;// 布局信息
	/**
	 * -1 means no selection; written by row clicks, selectById and selectByText, read by
	 * getSelectedId, getSelectedText and the row highlighting in getView.
	 */
	private int selectedIndex = -1;
	/**
	 * Width of the arrow hit area at the right edge of the header; computeSizes overwrites it, and
	 * layoutRadar recomputes it from padding.
	 */
	private int clickWidth = 0;// 点击区域大小
	/**
	 * Only matters for direction 3: 1 lines up the popup's left edge with the control's left edge;
	 * any other value lines up their right edges.
	 */
	private int popupMode = 0;

	/**
	 * itemCount is read by computeSizes to derive dropHeight, so setItemCount must come before
	 * configure or a layout call.
	 */
	int itemHeight = 0, itemCount = 4, dividerHeight = 1;
	private int iconRes;
	/**
	 * Radar mode uses footerHeight as the popup gap, adds a title row in createPopup and lets
	 * setValues and updateItems toggle the divider children; set it before configure and build.
	 */
	private boolean radar = false;

	/**
	 * Root of the popup content; its child order is relied on by layoutRadar, setValues and
	 * updateItems.
	 */
	private AbsoluteLayout popupLayout;// 整个弹出布局
	/**
	 * Holds the arrow drawable and carries toggleClickListener, so only this area opens the popup.
	 */
	private AbsoluteLayout arrowLayout;// 右侧下拉箭头布局
	/**
	 * Exists only when showBackground was true at build time; the layout methods check it for
	 * null.
	 */
	private ButtonView headerBackground;
	/**
	 * Created only by createPopup, so layoutPlain needs the popup from build, not buildRadar.
	 */
	private ButtonView listBackground;

	private int arrowBackgroundRes;// 下拉箭头三角区域

	private TextView textView;
	private EditText editText;
	/**
	 * Created only by createRadarPopup when showTitle is true; whether it is null decides the
	 * first child index used in setValues and updateItems.
	 */
	TextView titleView = null;// 需要设置标题的radar
	private ListView listView;
	private PopupWindow popupWindow;
	private DropAdapter adapter;
	/**
	 * Its bottom edge in window coordinates is the lowest point a downward popup may reach in
	 * showPopup.
	 */
	private ViewGroup referenceView;

	/**
	 * Read for every row in getView; layoutRadar forces it to true.
	 */
	private boolean centerText;

	private ItemSelectListener itemSelectListener;
	private PopupStateListener popupListener;
	private ArrayList<ConfigEntry> items;
	private boolean showBackground = true;
	/**
	 * Gates the arrow toggle and picks gray text when false.
	 */
	private boolean enabled = true;

	public void setReferenceView(ViewGroup referenceView) {
		this.referenceView = referenceView;
	}

	/** 设置下拉框可视条目 */
	public void setItemCount(int itemCount) {
		// Takes effect only at the next computeSizes, which computes dropHeight = itemCount *
		// itemHeight + footerHeight.
		this.itemCount = itemCount;
	}

	boolean ready = false;
	/**
	 * Set by the arrow toggle, cleared by the toggle and by the dismiss listener; the toggle reads
	 * it together with isShowing to decide whether to open.
	 */
	public boolean popupShowing = false;// 弹出的界面的显示状态

	/**
	 * No child views exist until build or buildRadar runs.
	 */
	public DropView(Context context) {
		super(context);
		this.context = context;
	}

	public DropView(Context context, AttributeSet attrs) {
		super(context);
		this.context = context;
	}

	/**
	 * Scales every metric to the screen: the long side is compared to 1136 and the short side to
	 * 640, choosing screenWidth or screenHeight by orientation. Multiplying before dividing keeps
	 * integer precision; results truncate. Example in landscape with screenWidth 2272: arrowSize =
	 * 2272 * 26 / 1136 = 52, minWidth = 176, and the non-radar verticalGap = 20.
	 */
	private void computeSizes() {
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横向
			footerHeight = Dimens.dropFooterHeight * AppConfig.screenWidth / 1136;
			verticalGap = radar ? footerHeight : AppConfig.screenWidth * 10 / 1136;
			dividerHeight = 1;
			clickWidth = Dimens.dropClickWidth * AppConfig.screenHeight / 640;
			itemHeight = Dimens.dropItemHeight * AppConfig.screenWidth / 1136;
			minWidth =AppConfig.screenWidth * 88 / 1136;
			padding = Dimens.dropPadding * AppConfig.screenWidth / 1136;
			arrowSize = AppConfig.screenWidth * 26 / 1136;
			// Narrow controls get no left text inset; with a short side of 1280 pixels the
			// threshold is 1280 * 150 / 640 = 300, so a 280 pixel wide control gets leftInset 0.
			if (viewWidth < AppConfig.screenHeight * 150 / 640) {
				leftInset = 0;
			} else {
				leftInset = padding;
			}
		} else {
			//竖向
			footerHeight = Dimens.dropFooterHeight * AppConfig.screenHeight / 1136;
			verticalGap = radar ? footerHeight : AppConfig.screenHeight * 10 / 1136;
			dividerHeight = 1;
			clickWidth = Dimens.dropClickWidth * AppConfig.screenWidth / 640;
			itemHeight = Dimens.dropItemHeight * AppConfig.screenHeight / 1136;
			minWidth = AppConfig.screenHeight * 88 / 1136;
			padding = Dimens.dropPadding * AppConfig.screenHeight / 1136;
			arrowSize = AppConfig.screenHeight * 26 / 1136;
			if (viewWidth < AppConfig.screenWidth * 150 / 640) {
				leftInset = 0;
			} else {
				leftInset = padding;
			}
		}

		// Example: itemCount 4, itemHeight 80, footerHeight 10 gives dropHeight 330.
		dropHeight = itemCount * itemHeight + footerHeight;
	}

	public void configureWithBackground(int width, int dropDirection, int background, boolean seleEnable, int popupMode,
			int boundColor, boolean textCenter, boolean useTxttextView, boolean showBackground) {
		// Stored before configure so that a later build sees it; it has no effect on views already
		// created.
		this.showBackground = showBackground;
		configure(width, dropDirection, background, seleEnable, popupMode, boundColor, textCenter, useTxttextView);
	}

	public void configure(int width, int dropDirection, int background, boolean seleEnable, int popupMode,
			int boundColor, boolean textCenter, boolean useTxttextView) {
		// Runs first so minWidth is current before the width is clamped below.
		computeSizes();
		this.centerText = textCenter;
		this.popupMode = popupMode;
		borderColor = boundColor;
		arrowBackgroundRes = background;
		direction = dropDirection;
		enabled = seleEnable;
		dropWidth = width;
		// Example: width 100 with minWidth 176 gives a popup 176 pixels wide.
		if (dropWidth < minWidth) {
			dropWidth = minWidth;
		}
		this.useTextView = useTxttextView;
	}

	public void setIcon(int iconSize, int iconMargin, int iconRes) {
		this.iconSize = iconSize;
		this.iconMargin = iconMargin;
		this.iconRes = iconRes;
	}

	public int getDropViewHeight() {
		return dropHeight;
	}

	public int getDropViewWidth() {
		return dropWidth;
	}

	/**
	 * Both steps read the metrics set by configure, so configure must be called first; the popup
	 * must exist before setValues or any layout call.
	 */
	public void build() {
		createViews();
		createPopup();
	}

	public void buildRadar(boolean showTitle) {
		createViews();
		createRadarPopup(showTitle);
	}

	/**
	 * Recomputes metrics, then replaces padding with the radar value and derives clickWidth =
	 * padding * 2 + arrowSize, e.g. padding 12 and arrowSize 52 give 76. Assumes the popup from
	 * buildRadar, whose children are the white list area, the optional title, the divider lines,
	 * the footer shadow and the list.
	 */
	public void layoutRadar(int width) {
		computeSizes();
		padding = Dimens.radarPadding *AppConfig.screenWidth / 1136;
		clickWidth = padding * 2 + arrowSize;
		dropWidth = width;
		if (headerBackground != null) {
			setViewLayout(headerBackground, viewWidth, viewHeight, 0, 0);
		}

		if (iconSize > 0) {
			setViewLayout(textView, viewWidth - leftInset - clickWidth - iconSize - iconMargin * 3,
					viewHeight, iconSize + iconMargin * 3, 0);

		} else {
			setViewLayout(textView, viewWidth - leftInset - clickWidth, viewHeight, leftInset, 0);
		}

		setViewLayout(arrowLayout, clickWidth, viewHeight, viewWidth - clickWidth, 0);
		if (arrowLayout.getChildCount() >= 1) {
			setViewLayout(arrowLayout.getChildAt(0), arrowSize, arrowSize, (clickWidth - arrowSize) / 2,
					(viewHeight - arrowSize) / 2);
		}
		centerText = true;
		int itemHeight = this.itemHeight;
		int children = popupLayout.getChildCount();
		int listWidth = dropWidth - padding * 2;
		// Leaves one item height at the top for a title row and removes the footer; e.g. 330 - 80
		// - 10 = 240.
		int listHeight = dropHeight - itemHeight - footerHeight;
		int bgWidth = dropWidth;

		setViewLayout(titleView, bgWidth, itemHeight, 0, 0);

		if (children >= 1) {
			setViewLayout(popupLayout.getChildAt(0), dropWidth, dropHeight - footerHeight, 0, 0);
		}
		// Children from index 2 up to, but not including, the last two are treated as dividers,
		// each placed so its bottom touches y = itemHeight * i; e.g. i = 2, itemHeight 80,
		// dividerHeight 1 gives y 159.
		for (int i = 2; i < children - 2; i++) {
			setViewLayout(popupLayout.getChildAt(i), dropWidth - padding * 2, dividerHeight, padding, itemHeight * i
					- dividerHeight);
		}
		// 倒数第二个子视图是底部阴影线，最后一个是列表
		setViewLayout(popupLayout.getChildAt(children - 2), dropWidth, footerHeight, 0, dropHeight - footerHeight);

		setViewLayout(listView, listWidth, listHeight, padding, itemHeight);

		// Width comes from the argument, height from the dropHeight just recomputed.
		popupWindow.setWidth(width);
		popupWindow.setHeight(dropHeight);
	}

	/**
	 * For the popup from build: the white background spans viewWidth by dropHeight, and the list
	 * is inset by padding at the sides and the background stroke width at the top, with height
	 * itemCount * itemHeight - 2 * stroke, e.g. 4 * 80 - 4 = 316.
	 */
	public void layoutPlain(int width) {
		computeSizes();
		dropWidth = width;

		if (headerBackground != null) {
			setViewLayout(headerBackground, viewWidth, viewHeight, 0, 0);
		}

		if (iconSize > 0) {
			setViewLayout(textView, viewWidth - leftInset - clickWidth - iconSize - iconMargin * 3,
					viewHeight, iconSize + iconMargin * 3, 0);

		} else {
			setViewLayout(textView, viewWidth - leftInset - clickWidth, viewHeight, leftInset, 0);
		}

		setViewLayout(arrowLayout, clickWidth, viewHeight, viewWidth - clickWidth, 0);
		setViewLayout(listBackground, viewWidth, dropHeight, 0, 0);
		int boundary = listBackground.getStrokeWidth();
		setViewLayout(listView, viewWidth - padding * 2, itemCount * itemHeight - 2 * boundary, padding, boundary);

		popupWindow.setWidth(width);
		popupWindow.setHeight(dropHeight);
	}

	public void setTextBackgroudApha(int value){
		this.fillAlpha=value;
	}

	/**
	 * A disabled control shows gray whatever color is passed.
	 */
	public void setShowTextColor(int textColor) {
		if (useTextView) {
			textView.setTextColor(enabled ? textColor : Color.GRAY);
		} else {
			editText.setTextColor(enabled ? textColor : Color.GRAY);
		}
	}

	/*************** create dropping items ***************/
	private void createViews() {
		// Children are added in a fixed order: background, icon, text field, arrow area; all sizes
		// come from the metrics computed by configure.
		if (showBackground) {
			headerBackground = new ButtonView(context);
			headerBackground.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0));
			headerBackground.setStyle(borderColor, fillColor, fillAlpha, DisplayUtil.dip2px(getContext(), 5.0F));
			addView(headerBackground);
		}

		if (iconSize > 0) {
			// Vertically centered at x = iconMargin; the text field then starts at iconSize +
			// iconMargin * 3.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(iconRes);
			addView(imageView, new AbsoluteLayout.LayoutParams(iconSize, iconSize, iconMargin,
					(viewHeight - iconSize) / 2));
		}
		if (useTextView) {
			textView = new TextView(context);
			textView.setTextSize(AppConfig.textSize);
			textView.setTextColor(enabled ? Color.BLACK : Color.GRAY);
			textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setText("");
			if (iconSize > 0) {
				// Example: viewWidth 400, leftInset 0, clickWidth 76, iconSize 40, iconMargin 8
				// gives a text width of 260 at x 64.
				addView(textView, new AbsoluteLayout.LayoutParams(viewWidth - leftInset - clickWidth - iconSize
						- iconMargin * 3, viewHeight, iconSize + iconMargin * 3,0));
			} else {
				addView(textView, new AbsoluteLayout.LayoutParams(viewWidth - leftInset - clickWidth, viewHeight,
						leftInset, 0));
			}
		} else {
			InputFilter[] editFilters = new InputFilter[1];
			editFilters[0] = new MaxBytesInputFilter(100);
			editText = new EditText(context);
			// Transparent so the header background drawn behind it stays visible.
			editText.setBackgroundColor(0);
			editText.setTextSize(AppConfig.textSize);
			editText.setTextColor(enabled ? Color.BLACK : Color.GRAY);
			editText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			editText.setSingleLine();
			editText.setEllipsize(TextUtils.TruncateAt.END);
			editText.setPadding(5, 0, 0, 0);
			if (iconSize != 0) {
				addView(editText, new AbsoluteLayout.LayoutParams(viewWidth - leftInset - clickWidth - iconSize
						- iconMargin * 3, viewHeight, iconSize + iconMargin * 3, 0));
			} else {
				addView(editText, new AbsoluteLayout.LayoutParams(viewWidth - leftInset - clickWidth, viewHeight,
						leftInset, 0));
			}
		}
		arrowLayout = new AbsoluteLayout(context);
		addView(arrowLayout, new AbsoluteLayout.LayoutParams(clickWidth, viewHeight, viewWidth - clickWidth, 0));
		arrowLayout.setOnClickListener(toggleClickListener);
		TextView tri = new TextView(context);
		tri.setBackgroundResource(arrowBackgroundRes);
		// The arrow drawable is centered in the hit area: (clickWidth - arrowSize) / 2
		// horizontally and (viewHeight - arrowSize) / 2 vertically.
		arrowLayout.addView(tri, new AbsoluteLayout.LayoutParams(arrowSize, arrowSize,
				(clickWidth - arrowSize) / 2, (viewHeight - arrowSize) / 2));
	}

	/**
	 * @descript 设置默认字符
	 */
	public void setHint(String hint){
		// Does nothing in TextView mode, where editText is never created.
		if(editText != null){
			editText.setHint(hint);
			editText.setHintTextColor(getResources().getColor(R.color.common_text_hint));
		}
	}

	public void setClickWidth(int width){
		// computeSizes and layoutRadar overwrite this, so a value set here holds only until the
		// next configure or layout call.
		this.clickWidth = width;
	}
	public void focusInput() {
		// Does nothing in TextView mode.
		if (editText != null) {
			editText.requestFocus();
		}
	}

	/**
	 * Forwards to the inner field instead of changing this view's own focusability; needs build to
	 * have run.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		if (useTextView) {
			textView.setFocusable(focusable);
		} else {
			editText.setFocusable(focusable);
		}
	}

	/**
	 * Writes to whichever field useTextView selected; needs build to have run.
	 */
	public void setText(String text) {
		if (useTextView) {
			textView.setText(text);
		} else {
			editText.setText(text);
		}
	}

	public String getText() {
		return useTextView ? textView.getText().toString() : editText.getText().toString();
	}

	public void setTextColor(int color) {
		if (useTextView) {
			textView.setTextColor(color);
		} else {
			editText.setTextColor(color);
		}
	}

	public void setSingleLine(boolean singleLine) {
		if (useTextView) {
			textView.setSingleLine(singleLine);
		} else {
			editText.setSingleLine(singleLine);
		}
	}

	public void setSelection(int current) {

		// Scrolls the list only; selectedIndex and the header text are not changed.
		listView.setSelection(current);
	}

	/**
	 * With Gravity.NO_GRAVITY, showAtLocation treats x and y as offsets from the window's
	 * top-left, so positions are built from this control's window coordinates.
	 */
	private void showPopup() {
		int[] listviewCord = new int[2];
		getLocationInWindow(listviewCord);
		int parentX = listviewCord[0];
		int parentY = listviewCord[1];

		// Stays 0 without a reference view, but then the overflow checks below are skipped.
		int windowHeight = 0;
		if (referenceView != null) {
			listviewCord = new int[2];
			referenceView.getLocationInWindow(listviewCord);
			windowHeight = listviewCord[1] + referenceView.getHeight();
		}

		switch (direction) {
			case 2:
				popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, viewWidth, 0);
				break;
			case 0:
				popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, -viewWidth, 0);
				break;
			case 1:
				// Upward: the popup's bottom sits verticalGap above the control's top.
				popupWindow.showAtLocation(useTextView ? textView : editText, Gravity.NO_GRAVITY, parentX, parentY
						- dropHeight - verticalGap);
				break;
			case 3:
				// Downward: if the popup would pass the reference view's bottom, it is moved up so
				// its bottom sits there. Example: parentY 600, viewHeight 60, gap 20, dropHeight
				// 330 reach 1010; with a bottom of 900 the popup is placed at y 570.
				if (popupMode == 1) {
					if ((referenceView != null)
							&& (parentY + viewHeight + verticalGap + dropHeight) > windowHeight) {
						popupWindow.showAtLocation(useTextView ? textView : editText, Gravity.NO_GRAVITY,
								parentX, windowHeight - dropHeight);
					} else {
						popupWindow.showAtLocation(useTextView ? textView : editText, Gravity.NO_GRAVITY,
								parentX, parentY + viewHeight + verticalGap);
					}
				} else { // default case
					if ((referenceView != null)
							&& (parentY + viewHeight + verticalGap + dropHeight) > windowHeight) {
						// Right edges line up: parentX 100, dropWidth 500, viewWidth 400 give x 0.
						popupWindow.showAtLocation(useTextView ? textView : editText, Gravity.NO_GRAVITY,
								parentX - (dropWidth - viewWidth), windowHeight - dropHeight);
					} else {
						popupWindow.showAtLocation(useTextView ? textView : editText, Gravity.NO_GRAVITY,
								parentX - (dropWidth - viewWidth), parentY + viewHeight + verticalGap);
					}
				}
				break;
		}
	}

	/**
	 * Lays out the non-radar popup: a white background filling it, an optional radar title with a
	 * line under it, and the list inset by padding and the background stroke.
	 */
	@SuppressLint("NewApi")
	private void createPopup() {

		popupLayout = new AbsoluteLayout(context);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(dropWidth, dropHeight, 0, 0);

		listBackground = new ButtonView(context);
		listBackground.setStyle(borderColor, Color.WHITE, 255, DisplayUtil.dip2px(getContext(), 5.0F));
		popupLayout.addView(listBackground, layoutParams);

		int titleHeight=0;
		if (radar) {
			// Example: itemHeight 80 and dividerHeight 1 give a title 82 pixels tall; the list
			// then starts at y = stroke + 82.
			titleHeight= itemHeight + 1 + dividerHeight;
			TextView title = new TextView(context);
			title.setText(getResources().getString(R.string.ServerList_Radar_Device));
			title.setBackgroundResource(R.drawable.rader_shader);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(AppConfig.textSize);
			title.setTextColor(getResources().getColor(R.color.common_title_bg));
			layoutParams = new AbsoluteLayout.LayoutParams(dropWidth - DisplayUtil.dip2px(getContext(), 2.0F), titleHeight,
					DisplayUtil.dip2px(getContext(), 1.0F), DisplayUtil.dip2px(getContext(), 1.0F));
			popupLayout.addView(title, layoutParams);

			ImageView line = new ImageView(getContext());
			line.setLayoutParams(new AbsoluteLayout.LayoutParams(dropWidth - DisplayUtil.dip2px(getContext(), 2.0F),
					dividerHeight, DisplayUtil.dip2px(getContext(), 1.0F), titleHeight + DisplayUtil.dip2px(getContext(), 1.0F)));
			line.setBackgroundColor(getResources().getColor(R.color.common_line));
			popupLayout.addView(line);
		}

		int boundary = listBackground.getStrokeWidth();
		listView = new ListView(context);
		listView.setBackgroundColor(0);
		listView.setCacheColorHint(0);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//改变滚动条
		listView.setVerticalScrollBarEnabled(true);//设置有垂直滚动条
		listView.setScrollBarSize(2);
		listView.setDivider(null);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setVerticalScrollBarEnabled(true);

		// Example: 4 * 80 - 2 * 2 - 82 = 234 pixels of list height when the title is shown.
		layoutParams = new AbsoluteLayout.LayoutParams(dropWidth - padding * 2, itemCount * itemHeight - boundary * 2 - titleHeight,
				padding, boundary + titleHeight);
		popupLayout.addView(listView, layoutParams);

		popupWindow = new PopupWindow(popupLayout);
		popupWindow.setWidth(dropWidth);
		popupWindow.setHeight(dropHeight);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击窗外边取消
		popupWindow.setOutsideTouchable(true);// 点击窗外边取消
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);// popwindow得到焦点，后退键可以取消popwindow
		// Runs on every dismissal, whether from an outside tap, the back key or dismiss(), so
		// popupShowing is cleared and the next arrow tap can open the popup again.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				popupShowing = false;
				if(popupListener != null) {
					popupListener.onPopupDismiss();
				}
			}
		});
	}

	/**
	 * Builds the radar popup: a white area above the footer, an optional title row, static divider
	 * lines, a footer shadow strip and the list, in that child order.
	 */
	public void createRadarPopup(boolean showTitle) {

		popupLayout = new AbsoluteLayout(context);
		AbsoluteLayout listArea = new AbsoluteLayout(getContext());
		popupLayout.addView(listArea, new AbsoluteLayout.LayoutParams(dropWidth, dropHeight - footerHeight, 0, 0));
		listArea.setBackgroundColor(Color.WHITE);

		int titleHeight = 0;
		int i = 0;
		if (showTitle) {
			titleHeight = itemHeight;
			titleView = new TextView(context);
			titleView.setText(getResources().getString(R.string.ServerList_Radar_Device));
			titleView.setBackgroundColor(getResources().getColor(R.color.dialogSpinner_title_bg));
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(AppConfig.textSize);
			titleView.setTextColor(getResources().getColor(R.color.common_text));
			popupLayout.addView(titleView, new AbsoluteLayout.LayoutParams(dropWidth, titleHeight, 0, 0));
			i = 1;
		} else {
			i = 0;
		}

		// Starts at 1 when a title is shown, so there are itemCount - 1 dividers without a title
		// and itemCount - 2 with one. Example, itemCount 4 and no title: lines at y 79, 159 and
		// 239.
		for (; i < itemCount - 1; i++) {
			TextView line = addTextView(getContext(), popupLayout, "", dropWidth - padding * 2,
					dividerHeight, padding, itemHeight * (i + 1) - dividerHeight, 1);
			line.setBackgroundColor(getResources().getColor(R.color.common_line));
			line.setId(itemCount);
		}
		addTextView(getContext(), popupLayout, "", dropWidth, footerHeight, 0, dropHeight - footerHeight, 1)
				.setBackgroundResource(R.drawable.shadow_line);

		listView = new ListView(context);
		listView.setBackgroundColor(0);
		listView.setCacheColorHint(0);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		listView.setDivider(null);
		listView.setSelector(R.drawable.info_listview_shape);
		listView.setVerticalScrollBarEnabled(true);

		// The list fills the space between the title and the footer; e.g. 330 - 0 - 10 = 320
		// without a title.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(dropWidth - padding * 2, dropHeight - titleHeight
				- footerHeight, padding, titleHeight);
		popupLayout.addView(listView, layoutParams);

		popupWindow = new PopupWindow(popupLayout);
		popupWindow.setWidth(dropWidth);
		popupWindow.setHeight(dropHeight);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击窗外边取消
		popupWindow.setOutsideTouchable(true);// 点击窗外边取消
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);// popwindow得到焦点，后退键可以取消popwindow

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				popupShowing = false;
				if(popupListener != null) {
					popupListener.onPopupDismiss();
				}
			}
		});
	}

	public void setEnabledState(boolean enable) {
		// Besides recoloring, this flag decides whether the arrow opens the popup.
		enabled = enable;
		applyTextColor(enabled);
	}

	void applyTextColor(boolean enabled) {
		int textColor = enabled ? Color.BLACK : getResources().getColor(R.color.line_bg);
		// Always writes to textView, using black or the line_bg color.
		textView.setTextColor(textColor);
	}

	public void setEditEnabled(boolean enable) {
		if(editText != null) {
			editText.setEnabled(enable);
		}
	}

	public void dismiss() {
		// Does nothing before a popup exists or while it is hidden; otherwise the dismiss listener
		// runs.
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void setItemInterface(ItemSelectListener itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	/** 根据当前点击的条目获取对应id */
	public int getSelectedId() {
		// Returns the selected entry's priority, not its index; 0 is also returned when nothing is
		// selected or the index is out of range.
		if (selectedIndex < 0)
			return 0;
		if ((items != null) && (items.size() > selectedIndex) && (selectedIndex >= 0)) {
			return items.get(selectedIndex).priority;
		}
		return 0;
	}

	/** 根据指定id设置显示文字 */
	public void selectById(int id) {
		// Linear scan on priority where the first match wins; a miss clears selectedIndex and the
		// shown text.
		if (items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			ConfigEntry entry = items.get(i);
			if (entry.priority == id) {
				listView.setSelection(i);
				selectedIndex = i;
				setText(entry.title);
				return;
			}
		}
		selectedIndex = -1;
		if (useTextView) {
			if (textView != null) {
				textView.setText("");
			}
		}else if(editText != null){
			editText.setText("");
		}
	}

	/***************** adapter *******************/
	class DropAdapter extends BaseAdapter {

		/**
		 * Holds its own copy of the list, so changes to the caller's list are not seen until
		 * replaceItems; rows are drawn from the outer items field while clicks look up this copy.
		 */
		private ArrayList<ConfigEntry> itemList = null;

		public DropAdapter(ArrayList<ConfigEntry> list) {
			itemList = new ArrayList<ConfigEntry>();
			itemList.addAll(list);
		}

		public void replaceItems(ArrayList<ConfigEntry> list){
			// A null list is ignored and the current rows stay.
			if(list == null){
				return;
			}
			itemList.clear();
			itemList.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				AbsoluteLayout listItem = new AbsoluteLayout(getContext());
				convertView = listItem;
				holder = new ViewHolder();
				holder.label = new TextView(getContext());
				holder.label.setTextSize(AppConfig.textSize);
				holder.label.setTextColor(getResources().getColor(R.color.dropview_text));
				holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight - dividerHeight, 0, 0));
				holder.label.setGravity(Gravity.CENTER);
				listItem.addView(holder.label);

				holder.icon = new ImageView(getContext());
				holder.icon.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight, 0,
						itemHeight - dividerHeight));
				holder.icon.setBackgroundColor(getResources().getColor(R.color.common_line));
				listItem.addView(holder.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A position outside items returns the row unbound rather than throwing.
			if(position > items.size() - 1 || position < 0) {
				return convertView;
			}

			ConfigEntry item = items.get(position);
			holder.label.setText(item.title);
			if (centerText) {
				holder.label.setGravity(Gravity.CENTER);
			} else {
				holder.label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			}
			// The click handler reads the position back from the view id.
			convertView.setId(position);
			// In edit mode a row is highlighted when the typed text is non-empty and found in its
			// title; in TextView mode only the selected row is. The tag_first flag mirrors the
			// highlight.
			if(editText != null){
				if(!editText.getText().toString().equals("") && item.title.indexOf(editText.getText().toString())!=-1){
					convertView.setTag(R.id.tag_first, true);
					holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
				}else {
					convertView.setTag(R.id.tag_first, false);
					holder.label.setTextColor(getResources().getColor(R.color.dropview_text));
				}
			}else {
				if(selectedIndex==position){
					convertView.setTag(R.id.tag_first, true);
					holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
				}else {
					convertView.setTag(R.id.tag_first, false);
					holder.label.setTextColor(getResources().getColor(R.color.dropview_text));
				}
			}

			// Without a listener the title always replaces the header text. With one, the text is
			// replaced and the callback fired only when the current text is empty or not contained
			// in the title: text "Cam" and title "Camera 1" do neither. The refresh redraws the
			// highlight, then the popup closes.
			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					selectedIndex = v.getId();

					if (adapter != null) {
						ConfigEntry selectedItem = itemList.get(v.getId());
						if (selectedItem != null) {
							String key = getText();
							if (itemSelectListener == null) {
								setText(selectedItem.title);
							}
							if (itemSelectListener != null && key != null && (key.isEmpty() || !selectedItem.title.contains(key))) {

								setText(selectedItem.title);
								itemSelectListener.onItemSelected(DropView.this, adapter,
										v.getId(), 0L);
							}
						}
					}
					DropAdapter.this.notifyDataSetChanged();
					dismiss();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView label;
			ImageView icon;
		}
	}

	public BaseAdapter getAdapter() {
		// Null until setValues has created an adapter.
		return adapter != null ? adapter : null;
	}

	/**
	 * Needs the list from build. In radar mode the static divider children, from index 1 (2 when a
	 * title exists) up to itemCount - 1, are hidden when there are more items than itemCount and
	 * shown when there are fewer; an equal count leaves them as they are.
	 */
	public void setValues(ArrayList<ConfigEntry> list) {
		items = list;
		adapter = new DropAdapter(items);
		listView.setAdapter(adapter);
		if (radar && list.size() > itemCount) {
			int j = titleView == null ? 1 : 2;
			for (int i = j; i < itemCount; i++) {
				popupLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		} else if (radar && list.size() < itemCount) {
			int j = titleView == null ? 1 : 2;
			for (int i = j; i < itemCount; i++) {
				popupLayout.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Needs setValues to have created the adapter. The threshold drops to itemCount - 1 when a
	 * title takes a row: with itemCount 5 and a title, 5 items hide the dividers, 3 show them and
	 * 4 change nothing.
	 */
	public void updateItems(ArrayList<ConfigEntry> list) {
		if (list == null) {
			return;
		}

		items = list;
		adapter.replaceItems(items);
		if (radar && list.size() > (titleView != null ? (itemCount - 1) : itemCount)) {
			int j = titleView == null ? 1 : 2;
			for (int i = j; i < itemCount; i++) {
				popupLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			}

		} else if (radar && list.size() < (titleView != null ? (itemCount - 1) : itemCount)) {
			int j = titleView == null ? 1 : 2;
			for (int i = j; i < itemCount; i++) {
				popupLayout.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}

	public ArrayList<ConfigEntry> getItems() {
		return items;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * A hidden popup with the flag clear is opened; any other tap only clears popupShowing without
	 * calling dismiss here. The listener always gets the new flag.
	 */
	private OnClickListener toggleClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(!enabled) {
				return;
			}
			if (popupWindow != null) {
				if (!popupWindow.isShowing() && !popupShowing) {
					showPopup();
					popupShowing = true;
				} else {
					popupShowing = false;
				}
				if(popupListener != null) {
					popupListener.onPopupStateChanged(popupShowing);
				}
			}
		}
	};

	/**
	 * @return the enabled
	 */
	public boolean isDropEnabled() {
		return enabled;
	}

	/** 控制右侧三角显隐 */
	public void setTriangleVisible(boolean show) {
		// Arrow visibility and enabled move together: hiding disables the toggle, and showing
		// re-enables it only if the arrow was hidden.
		if (show) {
			if(arrowLayout.getVisibility()==GONE||arrowLayout.getVisibility()==INVISIBLE){
				arrowLayout.setVisibility(View.VISIBLE);
				enabled = true;
			}
		} else {
			arrowLayout.setVisibility(View.INVISIBLE);
			enabled = false;
		}
	}

	/** 根据已知text值设置选项 */
	public void selectByText(String text) {
		// Exact title match, first match wins; unlike selectById a miss changes nothing, and the
		// text is always written to textView.
		if (items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			ConfigEntry entry = items.get(i);
			if (entry.title.equals(text)) {
				listView.setSelection(i);
				selectedIndex = i;
				textView.setText(entry.title);
				return;
			}
		}
	}

	/** 根据已有的索引获取显示文字 */
	public String getSelectedText() {
		// Returns an empty string when nothing is selected or the index is out of range.
		if ((items != null) && (items.size() > selectedIndex) && (selectedIndex >= 0)) {
			return items.get(selectedIndex).title;
		}
		return "";
	}

	public void setOnShowPopupWindowListener(PopupStateListener listener) {
		popupListener = listener;
	}

	/**
	 * Read by computeSizes and the popup builders, so it must be set before configure and build.
	 */
	public void setRadar(boolean radar) {
		this.radar = radar;
	}
}
