/*
 * A settings row that shows a label, a value text and an arrow, and opens an AlertDialog listing
 * ConfigEntry items when it is tapped. In single-choice mode, tapping a row writes its title into
 * the value text, notifies the item listener and closes the dialog. In check-all mode, rows and
 * the check-all button flip the entries' enabled flags in place, and the value text is summarised
 * when the dialog closes. In OK mode, the adapter edits copies that are written back only by the
 * OK button. Call setDisplayParams first, then buildViews, then the mode setters, then setValues,
 * because each step reads views or sizes made by the step before.
 */
package com.beldevo.skin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.ActionButton;
import unnamed.AppConfig;
import unnamed.BaseLayout;
import unnamed.ButtonClickListener;
import unnamed.ConfigEntry;
import unnamed.Dimens;
import video.dvc.connect.R;

public class DialogSpinner extends BaseLayout {
	
	/**
	 * Same value as the literal id given to the OK button in createPopup and checked in
	 * mOkClickListener.
	 */
	final int mDefaultId = 0x1001;
	private int mMaxHeight = 100;
	private int mDefaultItemHeight = 40;
	/**
	 * A value of -1 means nothing is selected. selectByValue and single-choice row clicks set it,
	 * and getSelectedValue and getSelectedIndex read it.
	 */
	private int mSelectedIndex = -1;
	private int mReservedT = 0;
	int mHorizontalGap = 0;
	private ActionButton mCheckAll;

	/**
	 * Number of rows the popup list is sized for in createPopup. It must be set before buildViews
	 * or layoutViews to take effect. With the default of 4, the list plus the title row fills the
	 * popup's five-row height.
	 */
	int mItemCount = 4;
	int mSpacingUnit = 1;
	
	private int mWidth = 0;              //width of spinner
	private int mHeight = 0;             //height of spinner
	private String mTitle = "";   //title
	
	private int mPadding;          //common padding
	private int mTextMargin;       //common text margin
	private int mArrowWidth = 0;   //arrow button size
	
	private TextView mLabelView = null;
	private AbsoluteLayout mContainer = null;
	private TextView mValueView = null;
	private TextView mArrowView = null;
	private EditText mHintView;
	private AbsoluteLayout mTriangleView;
	
	private ListView mListView;              //spinner item list
	private ItemAdapter mAdapter;            //spinner item adapter
	
	private AlertDialog mDialog;             
	private AbsoluteLayout mPopupContent;            

	
	/**
	 * Row height is shared by the popup title row and each list row. The popup height is always
	 * five rows plus one padding.
	 */
	private int mRowHeight = 0;      //height of each popup item
	private int mPopupWidth = 0;     //width of popup
	private int mPopupHeight = 0;    //height of popup
	private int mValueWidth = 0;     //width of value text
	
	private int mDropViewWidth;
	private int mDropViewHeight;

	private boolean  mLabelEnabled = false;
	private int mViewId = 0;
	
	private boolean mClickable = true;
	
	/**
	 * mMultipleChoice edits entries in place and summarises on dismiss. mMultipleChoiceOk edits
	 * copies and commits them on OK.
	 */
	private boolean mMultipleChoice = false;
	private boolean mMultipleChoiceOk = false;
	private int mCheckWidth = 0;
	
	private Context mContext = null;
	private TextView mOkButton;
	private TextView mPopupTitleView;
	
	private boolean mShowNameSelect = true;
	boolean mEnabledFlag = false;
	
	private int mIconSize;
	/**
	 * The spinner's own entry list. Outside OK mode the adapter holds these same objects, so row
	 * toggles change them directly.
	 */
	private ArrayList<ConfigEntry> mItems;
	
	private OnShowPopupListener mPopupListener;

    public interface OnShowPopupListener {
	}
	
    public interface OnItemSelectListener {
		void onItemSelected(DialogSpinner spinner,
				BaseAdapter adapter, int index, final int viewId);

		void onSelectionDone(int index);
	}

    public interface OnBaseClickListener {
		void onBaseClick();
	}

	private OnItemSelectListener mItemListener;
	private OnBaseClickListener mBaseClickCallback;

	
	public DialogSpinner(Context context) {
		super(context);
		mContext = context;
	}
	
	public DialogSpinner(Context context, AttributeSet attrs) {
		super(context);
		mContext = context;
	}
	
	public void setItemCount(int count)
	{
		mItemCount = count;
	}
	
	/**
	 * Rebuilds the value text and the check-all icon from the enabled flags. For example, A on, B
	 * off and C on gives "A,C" with the plain icon, and all on gives the open-all string with the
	 * tick. A null or empty list shows the no-channel string. This needs mCheckAll, so call it
	 * only after the popup is built.
	 */
	public void updateCheckAllState()
	{
		if (mItems != null && mItems.size() > 0) {
			boolean isAllChecked = true;
			boolean isAllUnchecked = true;
			ConfigEntry item;
			String strValue = "";
			for (int i = 0; i < mItems.size(); i++) {
				item = mItems.get(i);
				if (!item.enabled) {
					isAllChecked = false;
				}
				else {
					isAllUnchecked = false;
					// The first enabled title is added without a leading comma, and later ones are
					// joined with ",".
					if (strValue.equals("")) {
						strValue = strValue + item.title;
					}
					else {
						strValue = strValue + "," + item.title;
					}	
				}
			}
			
			if (isAllChecked) {
				setValueText(getResources().getString(R.string.UIPushConfigureView_Open_All));
				mCheckAll.setImageResource(R.drawable.tick_on);
			}
			else if (isAllUnchecked) {
				setValueText(getResources().getString(R.string.UIPushConfigureView_Close_All));
				mCheckAll.setImageResource(R.drawable.image_edit_ok);
			}
			else {
				setValueText(strValue);
				mCheckAll.setImageResource(R.drawable.image_edit_ok);
			}
		}
		else {
			setValueText(getResources().getString(R.string.Push_Configure_No_Channel));
			mCheckAll.setImageResource(R.drawable.image_edit_ok);
		}
	}
	
	/**
	 * Needs the popup views, so call it after buildViews. The dismiss listener re-summarises
	 * whenever the dialog closes, because this mode has no OK step to commit changes.
	 */
	public void setMultipleChoice(boolean flag) {
		mMultipleChoice = flag;
		if (mMultipleChoice) {
		    mPopupTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    mPopupTitleView.setPadding(mPadding, 0, 0, 0);
			mCheckAll.setVisibility(View.VISIBLE);
			if (mDialog != null) {
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						updateCheckAllState();
	    			}
				});
			}
		}
		else {
			mCheckAll.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Must be set before setValues, because the ItemAdapter constructor reads the flag to decide
	 * whether to copy entries. The no-op dismiss listener replaces any listener that
	 * setMultipleChoice set, so closing without OK leaves the value text unchanged.
	 */
	public void setMultipleChoiceWithOKBtn(boolean flag) {
		mMultipleChoiceOk = flag;
		if (mMultipleChoiceOk) {
			mPopupTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    mPopupTitleView.setPadding(mPadding, 0, 0, 0);
			mOkButton.setVisibility(View.VISIBLE);
			if (mDialog != null) {
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
	    			}
				});
			}
		}
		else {
			mOkButton.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * mClickable also gates mAnchorClickListener, so a non-clickable row both looks greyed and
	 * never opens the popup.
	 */
	public void setViewClickable(boolean isClickable) {
		mClickable = isClickable;

		if (mClickable) {
			mContainer.setBackgroundResource(R.drawable.cfg_btn_click);
			mLabelView.setTextColor(getResources().getColor(R.color.common_text));
			mValueView.setTextColor(getResources().getColor(R.color.common_text_right));
			mArrowView.setBackgroundResource(R.drawable.arrow_right);
		} 
		else {
			mContainer.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
			mLabelView.setTextColor(getResources().getColor(R.color.common_text_right));
			mValueView.setTextColor(getResources().getColor(R.color.common_text_right));
			mArrowView.setBackgroundResource(R.drawable.arrow_right_disable);
		}
	}
	
	/**
	 * Scales Dimens values against a 1136 by 640 reference screen, using whichever screen axis
	 * matches the reference in the current orientation. Multiplying before dividing limits integer
	 * truncation. For example, if dimenLowA were 88 and screenHeight were 1920 in portrait,
	 * mRowHeight would be 88*1920/1136 = 148. The view must already have layout params, because
	 * width and height come from them.
	 */
	private void updateDimensions() {
		mWidth = getLayoutParams().width;
		mHeight = getLayoutParams().height;

		int orientation = mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mHorizontalGap = AppConfig.screenWidth * 20 / 1136;
			mPadding = Dimens.dimenLowAd * AppConfig.screenHeight / 640;
			mTextMargin = Dimens.dimenLowAb * AppConfig.screenHeight / 640;
			mArrowWidth = Dimens.dimenLowK * AppConfig.screenHeight / 640;
			mRowHeight = Dimens.dimenLowA * AppConfig.screenWidth / 1136;
			mPopupWidth = AppConfig.screenHeight * 4 / 5;
			// Five rows plus one padding, where the title row and four list rows make up the five
			// rows.
			mPopupHeight = mRowHeight * 5 + mPadding * 1;
			mTextMargin = Dimens.dimenLowAb * AppConfig.screenHeight / 640;
			mCheckWidth = Dimens.dimenK * AppConfig.screenWidth / 1136;
			mIconSize = Dimens.dimenR * AppConfig.screenWidth / 1136;
		}
		else {
			mHorizontalGap = AppConfig.screenHeight * 20 / 1136;
			mPadding = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
			mArrowWidth = Dimens.dimenLowK * AppConfig.screenWidth / 640;
			mRowHeight = Dimens.dimenLowA * AppConfig.screenHeight / 1136;
			mPopupWidth = AppConfig.screenWidth * 4 / 5;
			mPopupHeight = mRowHeight * 5 + mPadding * 1;
			mTextMargin = Dimens.dimenLowAb * AppConfig.screenWidth / 640;
			mCheckWidth = Dimens.dimenK * AppConfig.screenHeight / 1136;
			mIconSize = Dimens.dimenR * AppConfig.screenHeight / 1136;
		}
    }
	/***
	* DialogSpinner display parameters on the main screen
	* @param title - title 
	* @param valueWidth - value text width
	* @param labelEnabled - whether the label may be highlighted
	* @param viewId - id of the anchor container
	***/
	public void setDisplayParams(String title, int valueWidth, boolean labelEnabled, int viewId) {
		// Sizes are refreshed here, so the layout params must be in place before this call and
		// before buildViews.
		updateDimensions();
		mTitle = title;
		mValueWidth = valueWidth;
		mLabelEnabled = labelEnabled;
		mViewId = viewId;
	}
	
	public int getDropViewHeight() {
		return mDropViewHeight;
	}

	public int getDropViewWidth() {
		return mDropViewWidth;
	}
	
	/**
	 * Anchor views come first, and the popup follows, reading the title and sizes stored by
	 * setDisplayParams.
	 */
	public void buildViews() {
		createAnchorViews();
		createPopup();
	}
	
	public void layoutViews(boolean changed) {
		// labelWidth uses mWidth and the padding values from before the refresh below.
		int labelWidth = mWidth - (4 * mPadding) - mArrowWidth - mValueWidth;
		updateDimensions();

		setViewLayout(mContainer,   mWidth, mHeight,  0, 0);
		setViewLayout(mLabelView,   labelWidth, mHeight, mPadding, 0);
		setViewLayout(mValueView,   mValueWidth, mHeight, mWidth - (2 * mPadding) - mArrowWidth - mValueWidth, 0);
		setViewLayout(mArrowView,   mArrowWidth, mArrowWidth, mWidth - mPadding - mArrowWidth, (mHeight - mArrowWidth) / 2);

		// Builds new popup views, a new list and a new dialog. Check-all visibility, title gravity
		// and any dismiss listener set on the old objects must be applied again after this call.
		createPopup();
		if (mAdapter != null &&
				mListView != null) {
			// The list view is brand new, so the existing adapter is attached to it again.
			mListView.setAdapter(mAdapter);
		}
	}
	
	public void setLabelHighlight(boolean flag)
	{
		// Has no effect unless setDisplayParams was given labelEnabled = true.
		if (mLabelView != null && 
				mLabelEnabled) {
			if (flag) {
				mLabelView.setTextColor(getResources().getColor(R.color.common_button_click));
			}
			else {
				mLabelView.setTextColor(getResources().getColor(R.color.common_text));
			}
		}
	}
	
	private void createAnchorViews() {
		// Worked layout with mWidth 600, mPadding 20, mArrowWidth 30 and mValueWidth 200. The
		// label is 290 wide at x 20, the value text starts at x 330, and the arrow starts at x
		// 550. That leaves 20-pixel gaps between the parts and at the right edge.
		int labelWidth = mWidth - (4 * mPadding) - mArrowWidth - mValueWidth;
	    
		mContainer = addLayout(getContext(), this, 
				mWidth, mHeight, 
				0, 0);
		mContainer.setBackgroundResource(R.drawable.cfg_btn_click);
		
		// This id is passed back as viewId in onItemSelected, so callers can tell several spinners
		// apart.
		mContainer.setId(mViewId);
		mContainer.setOnClickListener(mAnchorClickListener);
		
		mLabelView = addTextView(getContext(), mContainer, 
				mTitle, labelWidth, mHeight, 
				mPadding, 0, 1);
		mLabelView.setTextColor(getResources().getColor(R.color.common_text));
		mLabelView.setTextSize(AppConfig.textSizeMedium);
		
		mValueView = addTextView(getContext(), mContainer, 
				"", mValueWidth, mHeight, 
				mWidth - (2 * mPadding) - mArrowWidth - mValueWidth, 0, 
				1);
		mValueView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		mValueView.setTextColor(getResources().getColor(R.color.common_text_right));
		mValueView.setTextSize(AppConfig.textSizeSmall);
		// A long comma-joined summary from updateCheckAllState is cut off with an ellipsis instead
		// of wrapping.
		mValueView.setSingleLine();
		mValueView.setEllipsize(TextUtils.TruncateAt.END);
		
		mArrowView = addTextView(getContext(), mContainer, 
				"", mArrowWidth, mArrowWidth, 
				mWidth - mPadding - mArrowWidth, (mHeight - mArrowWidth) / 2, 
				1);
		mArrowView.setBackgroundResource(R.drawable.arrow_right);
	}
	
	public void setHint(String hint) {
		if (mHintView != null) {
			mHintView.setHint(hint);
			mHintView.setHintTextColor(getResources().getColor(R.color.common_text_hint));
		}
	}
	
	/***
	 * Sets the text shown in the value view.
	 * @param text - value text
	 */
	public void setValueText(String text) {
		// The anchor views must exist, so call this after buildViews.
		mValueView.setText(text);
	}
	
	public String getValueText() {
		return mValueView.getText().toString();
	}
	
	public void setSelection(int position) {
		mListView.setSelection(position);
	}
	
	/**
	 * setValues must have been called first, so that mAdapter exists. The adapter is refreshed
	 * from mItems before showing, which in OK mode discards copy toggles left over from an earlier
	 * visit that was not confirmed.
	 */
	public void showPopup() {
		mAdapter.setItems(mItems);
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		// The content is set after show(), because AlertDialog installs its own layout when first
		// shown and would replace a view set earlier.
		mDialog.setContentView(mPopupContent);
	}
	
	/**
	 * Lays out the popup as a title row at y 0, with the check-all icon and the OK text sharing
	 * its right side. The list sits below from y = mRowHeight, with an empty strip of padding
	 * height at the bottom. The check-all button and the OK button start invisible until a mode
	 * setter shows them.
	 */
	private void createPopup() {
		mPopupContent = new AbsoluteLayout(mContext);
		mPopupContent.setLayoutParams(new AbsoluteLayout.LayoutParams(
				mPopupWidth, mPopupHeight, 
				0, 0));
		
		mPopupContent.setBackgroundResource(R.drawable.background_graybox_fillet);
		
		
		mPopupTitleView = addTextView(getContext(), mPopupContent, 
				mTitle, mPopupWidth, mRowHeight, 
				0, 0, 1);
		mPopupTitleView.setTextColor(getResources().getColor(R.color.common_text));
		mPopupTitleView.setTextSize(AppConfig.textSizeLarge);
		mPopupTitleView.setGravity(Gravity.CENTER);
		mPopupTitleView.setBackgroundResource(R.drawable.background_bluebox_fillet);
		
		mCheckAll = new ActionButton(getContext());
		mCheckAll.setLayoutParams(new AbsoluteLayout.LayoutParams(
				mIconSize + (mPadding * 2), mRowHeight, 
				mPopupWidth - mIconSize - mPadding * 2, 0));
		mPopupContent.addView(mCheckAll);
		mCheckAll.setup(R.drawable.image_edit_ok, R.drawable.tick_on, 
				Color.WHITE,
				true, mIconSize + (mPadding * 2), mIconSize, mRowHeight, mIconSize);
		
		// The tag holds the check-all state as a Boolean, which the listener below reads and
		// flips.
		mCheckAll.setTag(Boolean.valueOf(false));
		mCheckAll.setVisibility(View.INVISIBLE);
		// Flips the tag and icon, then copies the new state into the enabled flag of every entry
		// in the spinner's list before redrawing the rows.
		mCheckAll.setCustomClickListener(new ButtonClickListener() {
			
			@Override
			public void onSelectionChanged(View v, boolean isPressed) {
				ImageView imgView = (ImageView)v;
				boolean state = (Boolean)imgView.getTag();
				if(state)
				{
					imgView.setTag(Boolean.valueOf(false));
					imgView.setImageResource(R.drawable.image_edit_ok);
				}
				else{
					imgView.setTag(Boolean.valueOf(true));
					imgView.setImageResource(R.drawable.tick_on);
				}					
				if (mItems != null) {
					for (int i = 0; i < mItems.size(); i++) {
						mItems.get(i).enabled = (Boolean)imgView.getTag();
					}
				}
				
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mOkButton = addTextView(getContext(), mPopupContent, 
				getResources().getString(R.string.Configure_Alarm_Trigger_OK), mPopupWidth/2, mRowHeight, 
				mPopupWidth/2, 0, 1);
		mOkButton.setPadding(0, 0, mPadding, 0);
		mOkButton.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		mOkButton.setTextColor(getResources().getColor(R.color.common_title_bg));
		mOkButton.setTextSize(AppConfig.textSizeMedium);
		mOkButton.setId(0x1001);
		mOkButton.setText(getResources().getString(R.string.Configure_Alarm_Trigger_OK));
		mOkButton.setVisibility(View.INVISIBLE);
		// Darkens the text while pressed and restores it on release. Returning false lets the
		// click still reach mOkClickListener.
		mOkButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((TextView) view).setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_UP:
					((TextView) view).setTextColor(getResources().getColor(R.color.common_title_bg));
					break;
				}
				return false;
			}
		});
		mOkButton.setOnClickListener(mOkClickListener);
		
		mListView = new ListView(mContext);
		// A transparent background and cache hint let the popup's rounded background show through
		// the list.
		mListView.setBackgroundColor(0);
		mListView.setCacheColorHint(0);
		mListView.setScrollBarStyle(AbsListView.SCROLLBARS_INSIDE_OVERLAY);
		mListView.setDivider(null);
		mListView.setSelector(R.drawable.info_listview_shape);
		mListView.setVerticalScrollBarEnabled(true);
		// For example, 4 rows at a height of 148 give a list 592 tall, placed just under the title
		// row.
		int lh = mItemCount * mRowHeight;
		mPopupContent.addView(mListView, new AbsoluteLayout.LayoutParams(
				mPopupWidth, lh,
				0, mRowHeight));
		
		addTextView(getContext(), mPopupContent, 
				"", mPopupWidth - (mPadding * 4), mPadding, 
				mPadding * 2,  mPopupHeight - mPadding, 1);
		
		
		mDialog = new AlertDialog.Builder(getContext()).create();
		// The window is sized to the popup so the absolute positions above fit exactly.
		mDialog.getWindow().setLayout(mPopupWidth, mPopupHeight);
	}
	
	/**
	 * Commits OK-mode edits from the adapter's copies into mItems, then refreshes the summary and
	 * closes the dialog.
	 */
	View.OnClickListener mOkClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == 0x1001){
				
				ArrayList<ConfigEntry> items = mAdapter.getItems();
				boolean isFunmflag = false;
				// Checks whether at least one copy is enabled.
				for (int i = 0; i < items.size(); i++) {
					if(items.get(i).enabled){
						isFunmflag = true;
						break;
					}
				}
				if(isFunmflag){
				    // Copies are paired with entries by index, so they are written back only when
				    // both lists have the same length.
				    if (mItems.size() == items.size()) {
					    for (int i = 0; i < items.size(); i++)
					    {
						    ConfigEntry item = items.get(i);
						    mItems.get(i).enabled = item.enabled;
					    }
				    }
				}
				else
				{
					// nothing checked: enable every entry
					for (int i = 0; i < mItems.size(); i++)
					    mItems.get(i).enabled = true;
				}
				// For example, if both copies of a two-entry list are off, both entries become
				// enabled and the value text shows the open-all string.
				updateCheckAllState();
				mDialog.dismiss();
			}
		}
	};
	
	private View.OnClickListener mAnchorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens only when the row is clickable, the dialog exists and it is not already
			// showing, so repeated taps do not re-show it.
			if (mClickable 
					&& mDialog != null 
					&& !mDialog.isShowing()) {
				showPopup();
				if (mBaseClickCallback != null) {
					// The base-click callback runs after the popup has been shown.
					mBaseClickCallback.onBaseClick();
				}
			}
		}
	};

	

	/****
	 * set the item listener, main interface come here, use the listener to handle the
	 * value changed, set select event
	 * @param itfListener
	 */
	public void setItemInterface(OnItemSelectListener itfListener) {
		mItemListener = itfListener;
	}
	
	public void setBaseClickCallback(OnBaseClickListener callback) {
		this.mBaseClickCallback = callback;
	}
	
	public int getSelectedValue() {
		// Returns -1 when nothing is selected, the selected entry's priority otherwise, and 0 when
		// the stored index is past the end of the list.
		if (mSelectedIndex < 0) {
			return -1;
		}
		if (mItems != null && mItems.size() > mSelectedIndex) {
			return mItems.get(mSelectedIndex).priority;
		}
		return 0;
	}
	
	public int getSelectedIndex() {
		// Maps "nothing selected" to 0, so it cannot tell the first row from no selection. Use
		// getSelectedValue for that.
		return 0 > mSelectedIndex ? 0 : mSelectedIndex;
	}

	/***
	 * select the item whose priority matches and show its title in the value view
	 * @param priority
	 */
	public void selectByValue(int priority) 
	{
		// Does nothing before setValues. A priority of -1 shows a fixed string and leaves
		// mSelectedIndex unchanged.
		if(mItems == null){
			return;
		}
		if (priority == -1) 
		{
			mValueView.setText(this.getResources().getString(R.string.Local_GesturePsw_Null));
			return ;
		}
		
		for(int i = 0; i < mItems.size(); i++)
		{

			ConfigEntry item = mItems.get(i);
			// When several entries share a priority, the first match wins. Its row is scrolled to
			// and its title becomes the value text.
			if(item.priority == priority)
			{
				mListView.setSelection(i);
				mSelectedIndex = i;
				if(mValueView != null){
					mValueView.setText(item.title);
				}
				return ;
			}
		}
		
		mSelectedIndex = -1; //not find set as error value
		if(mValueView != null){
			mValueView.setText("");
		}
	}

	public void dismissPopup() {
		// Safe to call at any time, because it only dismisses a dialog that is currently showing.
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	public BaseAdapter getAdapter() {
		if (mAdapter != null) {
			return (BaseAdapter)mAdapter;
		}
		return null;
	}
	
	public void setValues(ArrayList<ConfigEntry> list) {
		mItems = list;	
		// Makes a new adapter, which copies the entries when OK mode is already on. Needs
		// mListView, so call it after buildViews.
		mAdapter = new ItemAdapter(mItems);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * The spinner and its adapter take the new entries.
	 */
	public void notifyItemsChanged(ArrayList<ConfigEntry>  list) {
		mItems = list;
		// In OK mode the adapter only re-copies enabled flags by index when the sizes match. It
		// does not take new titles or a new length from list.
		mAdapter.setItems(list);
	}
	
	public ArrayList<ConfigEntry> getItems() {
		return mItems;
	}
	
	public void setTriangleVisible(boolean visible) {
		if (visible) {
			if (mTriangleView.getVisibility() == View.GONE
					|| mTriangleView.getVisibility() == View.INVISIBLE) {
				mTriangleView.setVisibility(View.VISIBLE);
				mTriangleVisible = true;
			}
		} 
		else {
			mTriangleView.setVisibility(View.INVISIBLE);
			mTriangleVisible = false;
		}
	}
	
	public void setOnShowPopupWindowListener(OnShowPopupListener listner) {
		mPopupListener = listner;
	}
	
	public void setIsShowNameSelect(boolean isShow) {
		mShowNameSelect = isShow;
	}
	
	private boolean mTriangleVisible = true;

	/**
	 * Supplies popup rows for the spinner's entries, and keeps either the same entry objects or
	 * copies of them depending on OK mode.
	 */
	class ItemAdapter extends BaseAdapter {
		private ArrayList<ConfigEntry> mItems = null;
		
		public ItemAdapter(ArrayList<ConfigEntry> items) {
			if(items == null ){
				return;
			}
			mItems = new ArrayList<ConfigEntry>();
	    	// Copies title, priority and enabled so that toggles stay off mItems until OK is
	    	// pressed.
	    	if (mMultipleChoiceOk) {
	    		// work on copies; they are written back when OK is pressed
	    		for (int i = 0; i < items.size(); i++)
	    		{
	    			ConfigEntry entry = new ConfigEntry();
	    			entry.title = items.get(i).title;
	    			entry.priority = items.get(i).priority;
	    			entry.enabled = items.get(i).enabled;
	    			mItems.add(entry);
	    		}
	    	}
	    	else
	    	{
	    		// Adds the same entry objects, so toggles write straight through to the spinner's
	    		// list.
	    		mItems.addAll(items);	
	    	}
		}
		
		public void setItems(ArrayList<ConfigEntry> items)
		{
			if (items == null) {
				return;
			}
			
			// In OK mode only the flags are synced back from the spinner's list. For example, a
			// copy turned on and then left without OK is turned off again on the next showPopup.
			if (mMultipleChoiceOk) {
				if (DialogSpinner.this.mItems.size() == mItems.size()) {
					for (int i = 0; i < mItems.size(); i++) {
						mItems.get(i).enabled = DialogSpinner.this.mItems.get(i).enabled;
					}
				}
			}
			else {
				// Outside OK mode the contents are replaced with the entries of items.
				mItems.clear();
				mItems.addAll(items);
			}
			this.notifyDataSetChanged();
		}
		
		public ArrayList<ConfigEntry> getItems() {
			return mItems;
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a row once and keeps its parts in a ViewHolder on the row's tag, so recycled
			// rows are only rebound.
			View view = convertView;
			ViewHolder holder;
			
			if (view == null) {
	            view = new AbsoluteLayout(getContext());
	            
	    	 	holder = new ViewHolder();
	    	 	
	    	 	holder.label = new TextView(getContext());
	    	 	holder.label.setTextSize(AppConfig.textSizeMedium);
	    	 	holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
	    	 	holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(
	    	 			mPopupWidth - mCheckWidth - mTextMargin*2, mRowHeight,
	    	 			mTextMargin, 0));
	    	 	holder.label.setGravity(Gravity.CENTER);
	    	 	holder.label.setLines(1);
	    	 	holder.label.setEllipsize(TextUtils.TruncateAt.END);
	        	((AbsoluteLayout)view).addView(holder.label);
	        	
            	holder.checkBox = new ActionButton(getContext());
            	// The check box sits at the right end of the row, sized for the check icon plus
            	// padding on both sides.
            	holder.checkBox.setLayoutParams(new AbsoluteLayout.LayoutParams(
            			mCheckWidth + 2 * mPadding, mRowHeight,
            			mPopupWidth - mCheckWidth -  mTextMargin - mPadding, 0));
            	((AbsoluteLayout)view).addView(holder.checkBox);
            	holder.checkBox.setup(R.drawable.tick_off_gray, R.drawable.checked_on, 
            			Color.WHITE, 
            			true, mCheckWidth + mPadding * 2, mCheckWidth, 
            			mRowHeight, mCheckWidth);
                holder.checkBox.setTag(false);
                // Reads the row position from the check box id set during binding. Turning an
                // entry off always clears check-all, and turning one on sets check-all only when
                // every entry is then enabled.
                holder.checkBox.setCustomClickListener(new ButtonClickListener() {
					
					@Override
					public void onSelectionChanged(View v, boolean isPressed) {
						int posi = v.getId();
						if (mItems != null && posi >= 0 && posi < mItems.size()) {
							mItems.get(posi).enabled = !mItems.get(posi).enabled;
				    		if (!mItems.get(posi).enabled) {
				    			mCheckAll.setTag(Boolean.valueOf(false));
				    			mCheckAll.setImageResource(R.drawable.image_edit_ok);
				    		}
							else if (mItems != null) {
								boolean isAllChecked = true;
								for (int i = 0; i < mItems.size(); i++) {
									if (mItems.get(i).enabled == false) {
										isAllChecked = false;
									}
								}
								if (isAllChecked) {
									mCheckAll.setTag(Boolean.valueOf(true));
									mCheckAll.setImageResource(R.drawable.tick_on);
								}
							}
						}
			    		
						ItemAdapter.this.notifyDataSetChanged();
					}
				});
	        	
	        	holder.divider = new ImageView(getContext());
	        	holder.divider.setLayoutParams(new AbsoluteLayout.LayoutParams(
	        			mPopupWidth - 2 * mPadding, 1,
	        			mPadding, mRowHeight - 1));
	        	holder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));
	        	((AbsoluteLayout)view).addView(holder.divider);

                view.setTag(holder);
			} 
			else {
	            holder = (ViewHolder) view.getTag();
	        }
			
			// Out-of-range positions return the row without binding it.
			if ( position > mItems.size() -1
					|| position < 0) {
				return view;
			}
			
            // Both multiple-choice modes show the check box and left-align a narrower label.
            // Single choice centres a full-width label.
            if (mMultipleChoice || mMultipleChoiceOk) {
            	holder.label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            	holder.checkBox.setVisibility(View.VISIBLE);
            	holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(
            			mPopupWidth - mCheckWidth - mTextMargin*2, mRowHeight,
            			mTextMargin, 0));
            }
            else {
               	holder.label.setGravity(Gravity.CENTER);
            	holder.checkBox.setVisibility(View.INVISIBLE);
            	holder.label.setLayoutParams(new AbsoluteLayout.LayoutParams(
            			mPopupWidth - 2*mTextMargin, mRowHeight,
            			mTextMargin, 0));
            }
			ConfigEntry item = (ConfigEntry) mItems.get(position);
			holder.label.setText(item.title);
			// Enabled entries use the highlight colour. In single-choice mode the block below then
			// overrides it with the selection colour.
			if (item.enabled) {
				holder.checkBox.setImageResource(R.drawable.checked_on);
	    	    holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
            }
            else {
            	holder.checkBox.setImageResource(R.drawable.tick_off_gray);
        	    holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
            }
			
			// Ids are reset to the position on every bind, because recycled rows move between
			// positions and the click listeners rely on these ids.
			view.setId(position);
			
			holder.checkBox.setId(position);
			
			if (mMultipleChoice || mMultipleChoiceOk) {
				
			}
			else {
				if (mSelectedIndex == position) {
		    	    holder.label.setTextColor(getResources().getColor(R.color.common_button_click));
				}
				else {
		    	    holder.label.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
				}
			}
			
			holder.divider.setVisibility(View.VISIBLE);
	        
			// In multiple-choice modes a row tap toggles the entry and updates check-all. In
			// single choice it sets the value text, calls onItemSelected, closes the dialog, calls
			// onSelectionDone and then highlights the label.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The index is recorded in every mode, and single choice then draws this row
					// in the selection colour.
					mSelectedIndex = view.getId();
					if (mMultipleChoice || mMultipleChoiceOk) {
			    		if (mAdapter != null) {
			    			mItems.get(view.getId()).enabled = !mItems.get(view.getId()).enabled;
			    		}
			    		
			    		if (mItems != null) {
							boolean isAllChecked = true;
							for (int i = 0; i < mItems.size(); i++) {
								if (mItems.get(i).enabled == false) {
									isAllChecked = false;
								}
							}
							
							if (isAllChecked) {
								mCheckAll.setTag(Boolean.valueOf(true));
								mCheckAll.setImageResource(R.drawable.tick_on);
							}
							else {
								mCheckAll.setTag(Boolean.valueOf(false));
								mCheckAll.setImageResource(R.drawable.image_edit_ok);
							}
						}
					}
					else {
											
						if (mAdapter != null) {
			    			    ConfigEntry item = (ConfigEntry)mItems.get(view.getId());
			    		    	if (item != null) {
			    			        setValueText(item.title);
			    		    	}
			    			if (mItemListener != null) {
				    			mItemListener.onItemSelected(DialogSpinner.this, mAdapter, view.getId(), mViewId);
				    		}
				    		if (mDialog != null) {
				    			mDialog.dismiss();
				    		}
				    		if (mItemListener != null) {
				    			mItemListener.onSelectionDone(view.getId());
				    		}
				    		if (mShowNameSelect) {
					    	    setLabelHighlight(true);
				    		}
			    		}
					}
					// Redraws the rows so the new check states and selection colour appear.
					ItemAdapter.this.notifyDataSetChanged();
				}
			});
			return view;
		}

		/**
		 * Caches one row's parts so that getView can rebind them without looking them up again.
		 */
		class ViewHolder   {
			ActionButton checkBox;
			TextView label;
			ImageView divider;
		}
	}
}
