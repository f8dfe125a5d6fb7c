/*
 * Renders one device group as a list: position 0 is a header row with edit and confirm buttons and
 * an expand arrow, and later positions are the group's devices, each with a check mark. Every row
 * is one reusable AbsoluteLayout whose children are placed in pixels from sizes that
 * refreshLayoutMetrics derives from the screen, so that method must run before rows are built.
 * getView switches the same row between the header and child looks by toggling child visibility,
 * and it writes the row position into view ids. Button taps come back through onSelectionChanged,
 * which maps each button's tag to a ChannelActionListener call carrying the stored groupPosition.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.TextView;

import video.dvc.connect.R;

public class ChannelTreeAdapter extends BaseAdapter implements ButtonClickListener {
	private Context context								= null;
	private DeviceGroup group							= null;
	private View headerView								= null;
	private ChannelActionListener listener				= null;
	private int groupPosition							= 0;
	/**
	 * The pixel sizes start at zero and are filled by refreshLayoutMetrics; lineHeight and
	 * lineWidth stay 1 pixel in both orientations.
	 */
	int rowHeight										= 0;
	int iconSize										= 0;
	int buttonWidth										= 0;
	int rowWidth										= 0;
	int lineHeight										= 1;
	int dividerWidth									= 0;
	int padding											= 0;
	int smallMargin										= 0;
	int topMargin										= 0;
	int buttonSize										= 0;
	int checkSize										= 0;
	int contentWidth									= 0;
	int arrowSize										= 0;
	int arrowAreaWidth									= 0;
	int lineWidth										= 1;
	
	/**
	 * These are the tags set on the three buttons. onSelectionChanged matches them by the same
	 * literal values, so these fields and its case labels must change together.
	 */
	final int editId									= 0x1000;
	final int okId										= 0x1001;
	final int checkId									= 0x1002;
	
	/**
	 * Holds the child views of one row and is kept as the row's tag, so a recycled row is restyled
	 * without being rebuilt. bottomLineParams is the very params object of bottomLine, so editing
	 * its width and x in getView moves the line.
	 */
	class ViewHolder {
		ActionButton toggleView							= null;
		ActionButton editView							= null;
		ActionButton checkView							= null;
		TextView titleView								= null;
		TextView arrowView								= null;
		TextView leftLine								= null;
		TextView rightLine								= null;
		TextView bottomLine								= null;
		
		AbsoluteLayout.LayoutParams bottomLineParams	= null;
	}
	
	/**
	 * A null group is replaced by an empty one so getCount and getView never dereference null.
	 * Metrics are computed at once because getView depends on them.
	 */
	public ChannelTreeAdapter(Context context, DeviceGroup group, ChannelActionListener listener) {
		this.context = context;
		if (group == null) {
			this.group = new DeviceGroup();
		}
		else {
			this.group = group;
		}
		this.listener = listener;
		refreshLayoutMetrics();
	}
	
	/**
	 * Scales each size from a 1136 by 640 design grid to the current screen. In landscape the long
	 * side is AppConfig.screenWidth, so lengths designed along 1136 use the width and those along
	 * 640 use the height. Portrait swaps the two and uses a padding of 20 design units instead of
	 * 30. Example in landscape on a 1136 by 640 screen: buttonSize is 48, padding is 30,
	 * contentWidth is 48 + 60 = 108 and arrowAreaWidth is 26 + 60 = 86.
	 */
	public void refreshLayoutMetrics() {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rowHeight		= AppConfig.screenWidth * Dimens.dimenLowA / 1136;
			iconSize		= AppConfig.screenWidth * Dimens.dimenLowV / 1136;
			buttonWidth		= AppConfig.screenHeight * Dimens.dimenLowAd / 640;
			rowWidth		= AppConfig.screenWidth;
			dividerWidth	= AppConfig.screenHeight * 2 / 640;
			padding			= AppConfig.screenHeight * 30 / 640;
			smallMargin		= AppConfig.screenWidth * 6 / 1136;
			topMargin		= AppConfig.screenWidth * 10 / 1136;
			buttonSize		= AppConfig.screenWidth * 48 / 1136;
			checkSize		= AppConfig.screenWidth * 36 / 1136;
			contentWidth	= buttonSize + padding * 2;
			arrowSize		= AppConfig.screenWidth * 26 / 1136;
			arrowAreaWidth	= arrowSize + padding * 2;
		}
		else {
			rowHeight		= AppConfig.screenHeight * Dimens.dimenLowA / 1136;
			iconSize		= AppConfig.screenHeight * Dimens.dimenLowV / 1136;
			buttonWidth		= AppConfig.screenWidth * Dimens.dimenLowAa / 640;
			rowWidth		= AppConfig.screenWidth;
			dividerWidth	= AppConfig.screenWidth * 2 / 640;
			padding			= AppConfig.screenWidth * 20 / 640;
			smallMargin		= AppConfig.screenHeight * 6 / 1136;
			topMargin		= AppConfig.screenHeight * 10 / 1136;
			buttonSize		= AppConfig.screenHeight * 48 / 1136;
			checkSize		= AppConfig.screenHeight * 36 / 1136;
			contentWidth	= buttonSize + padding * 2;
			arrowSize		= AppConfig.screenHeight * 26 / 1136;
			arrowAreaWidth	= arrowSize + padding * 2;
		}
	}
	
	/**
	 * The header row is always counted. Device rows are added only while group.visible is true, so
	 * a hidden or empty group yields 1.
	 */
	@Override
	public int getCount() {
		int count = 1;
		if (group.visible) {
			count += group.devices.size();
		}
		return count;
	}
	
	/**
	 * Indexes devices directly, without the one-row header offset that getView applies. It returns
	 * null for any index at or past the device count.
	 */
	@Override
	public Object getItem(int index) {
		if (index < group.devices.size()) {
			return group.devices.get(index);
		}
		
		return null;
	}
	
	/**
	 * Replaces the group without the null substitution the constructor does and without calling
	 * notifyDataSetChanged.
	 */
	public void setData(DeviceGroup group) {
		this.group = group;
	}
	
	/**
	 * This stored index is passed as the group argument of every listener callback.
	 */
	public void setGroupPosition(int position) {
		groupPosition = position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The row is built only when there is no view to recycle. Sizes fixed here do not follow
		// later metric changes on recycled rows.
		if (view == null) {
			AbsoluteLayout absoluteLayout = new AbsoluteLayout(context);
			ViewHolder holder = new ViewHolder();
			
			holder.titleView = new TextView(context);
			holder.titleView.setTextSize(AppConfig.titleTextSize);
			holder.titleView.setTextColor(context.getResources().getColor(R.color.common_text));
			holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			holder.titleView.setSingleLine();
			holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
			// The title runs from padding up to the arrow area and the two button columns, giving
			// a width of rowWidth - padding - 2 * contentWidth - arrowAreaWidth.
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(rowWidth - padding - contentWidth * 2 - arrowAreaWidth, rowHeight, padding, 0);
			absoluteLayout.addView(holder.titleView, params);
			
			// Buttons are placed from the right edge. Confirm fills the last contentWidth column
			// and edit fills the one before it, one line width further left. With rowWidth 1136
			// and contentWidth 108, confirm sits at x 1028 and edit at x 1136 - 216 - 1 = 919.
			holder.editView = new ActionButton(context);
			holder.editView.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize + padding * 2, rowHeight,
					rowWidth - (contentWidth * 2 + lineWidth), 0));
			absoluteLayout.addView(holder.editView);
			holder.editView.setup(R.drawable.devicemanager_edit, R.drawable.devicemanager_edit_on,
					-1, false, buttonSize + padding * 2, buttonSize,
					rowHeight, buttonSize);
			holder.editView.setCustomClickListener(this);
			holder.editView.setTag(editId);
			
			holder.toggleView = new ActionButton(context);
			holder.toggleView.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize + padding * 2, rowHeight,
					rowWidth - (buttonSize + padding * 2), 0));
			absoluteLayout.addView(holder.toggleView);
			holder.toggleView.setup(R.drawable.image_edit_ok, R.drawable.tick_on,
					-1, true, buttonSize + padding * 2, buttonSize,
					rowHeight, buttonSize);
			holder.toggleView.setCustomClickListener(this);
			holder.toggleView.setTag(okId);
			
			holder.arrowView = new TextView(context);
			// The arrow is centred vertically and ends padding to the left of the divider that
			// precedes the edit button.
			holder.arrowView.setLayoutParams(new AbsoluteLayout.LayoutParams(arrowSize, arrowSize,
					rowWidth - contentWidth * 2 - padding - lineWidth * 2 - arrowSize, (rowHeight - arrowSize) / 2));
			holder.arrowView.setBackgroundResource(R.drawable.arrow_right);
			absoluteLayout.addView(holder.arrowView);
			
			holder.leftLine = new TextView(context);
			// The vertical dividers are inset by topMargin at top and bottom. One sits just left
			// of the edit column and the other just left of the confirm column.
			holder.leftLine.setLayoutParams(new AbsoluteLayout.LayoutParams(lineWidth, rowHeight - topMargin * 2,
					rowWidth - contentWidth * 2 - lineWidth * 2, topMargin));
			holder.leftLine.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			absoluteLayout.addView(holder.leftLine);
			
			holder.rightLine = new TextView(context);
			holder.rightLine.setLayoutParams(new AbsoluteLayout.LayoutParams(lineWidth, rowHeight - topMargin * 2,
					rowWidth - contentWidth - lineWidth, topMargin));
			holder.rightLine.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			absoluteLayout.addView(holder.rightLine);
			
			// The check button overlaps the confirm column, and each row shows only one of the
			// two. Its right edge stops smallMargin short of the row edge, because x + width =
			// rowWidth - smallMargin.
			holder.checkView = new ActionButton(context);
			holder.checkView.setLayoutParams(new AbsoluteLayout.LayoutParams(checkSize + padding * 2, rowHeight,
					rowWidth - checkSize - smallMargin - padding * 2, 0));
			absoluteLayout.addView(holder.checkView);
			holder.checkView.setup(R.drawable.tick_off, R.drawable.checked_on,
					-1, true, checkSize + padding * 2, checkSize,
					rowHeight, checkSize);
			holder.checkView.setCustomClickListener(this);
			holder.checkView.setTag(checkId);
			
			
			holder.bottomLine = new TextView(context);
			// getView rewrites this line's width and x for each row type.
			holder.bottomLineParams = new AbsoluteLayout.LayoutParams(rowWidth - padding * 2, lineHeight, padding, rowHeight - lineHeight);
			holder.bottomLine.setLayoutParams(holder.bottomLineParams);
			holder.bottomLine.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			absoluteLayout.addView(holder.bottomLine);
			
			absoluteLayout.setTag(holder);
			view = absoluteLayout;
			
			// A row tap reports the view id, which getView sets to the adapter position.
			// onChildClick therefore gets 0 for the header and the device index + 1 for a device
			// row.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (listener != null) {
						listener.onChildClick(groupPosition, id);
					}
				}
			});
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// Row 0 is the group header; the following rows are its channels.
		if (position <= 0) {
			// Only the title's x changes with the row type: header text starts at padding and
			// child text at twice padding, which indents the children.
			updateLayoutParams(holder.titleView, -1, -1, padding, -1);
			holder.titleView.setText(group.displayName);
			holder.titleView.setTextSize(AppConfig.titleTextSize);
			// The header underline spans the whole row, while child underlines are inset by
			// padding on both sides.
			holder.bottomLineParams.width = rowWidth;
			holder.bottomLineParams.x = 0;
			
			// expanded chooses the confirm button image and visible chooses the arrow direction;
			// the two flags are independent.
			if (group.expanded) {
				holder.toggleView.setImageResource(R.drawable.tick_on);
			}
			else {
				holder.toggleView.setImageResource(R.drawable.image_edit_ok);
			}
			if (group.visible) {
				holder.arrowView.setBackgroundResource(R.drawable.editfavgroup_arrow_down);
			}
			else {
				holder.arrowView.setBackgroundResource(R.drawable.arrow_right);
			}
			
			// The header underline shows only when device rows follow it.
			if (group.visible && group.devices.size() != 0) {
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
			else {
				holder.bottomLine.setVisibility(View.INVISIBLE);
			}
			
			holder.editView.setVisibility(View.VISIBLE);
			holder.toggleView.setVisibility(View.VISIBLE);
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.leftLine.setVisibility(View.VISIBLE);
			holder.rightLine.setVisibility(View.VISIBLE);
			holder.checkView.setVisibility(View.INVISIBLE);
		}
		else {
			int childIndex = position - 1;
			// A position past the device list leaves the row with whatever content it had before.
			if (childIndex < group.devices.size()) {
				// The check image is set from the device's selected flag on every bind, because a
				// recycled row still shows the previous device's state.
				holder.checkView.setImageResource(group.devices.get(childIndex).selected ? R.drawable.checked_on : R.drawable.tick_off);
				updateLayoutParams(holder.titleView, -1, -1, padding * 2, -1);
				holder.titleView.setText(group.devices.get(childIndex).name + " - CH " + group.devices.get(childIndex).channelNo);
				holder.titleView.setTextSize(AppConfig.childTextSize);
				holder.bottomLineParams.width = rowWidth - padding * 2;
				holder.bottomLineParams.x = padding;
				
				holder.editView.setVisibility(View.INVISIBLE);
				holder.toggleView.setVisibility(View.INVISIBLE);
				holder.arrowView.setVisibility(View.INVISIBLE);
				holder.leftLine.setVisibility(View.INVISIBLE);
				holder.rightLine.setVisibility(View.INVISIBLE);
				holder.checkView.setVisibility(View.VISIBLE);
				
				// position equals devices.size() only for the last device row, for example row 3
				// of 3 devices, which then gets no underline.
				if (position == group.devices.size()) {
					holder.bottomLine.setVisibility(View.INVISIBLE);
				}
				else {
					holder.bottomLine.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// The ids carry the adapter position to the click handlers. They are reset on every bind
		// because rows are recycled across positions.
		view.setId(position);
		holder.toggleView.setId(position);
		holder.editView.setId(position);
		holder.titleView.setId(position);
		holder.checkView.setId(position);
		
		return view;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Applies each argument that is not -1 to the view's existing AbsoluteLayout params, editing
	 * them in place, and returns those params. -1 can never be set as a value. Returns null when
	 * the view or its params are missing.
	 */
	public AbsoluteLayout.LayoutParams updateLayoutParams(View view, int width, int height, int x, int y) {
		if (view == null) {
			return null;
		}
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		if (params == null) {
			return null;
		}
		if (width != -1) {
			params.width = width;
		}
		if (height != -1) {
			params.height = height;
		}
		if (x != -1) {
			params.x = x;
		}
		if (y != -1) {
			params.y = y;
		}
		return params;
	}
	
	/**
	 * Each ActionButton calls this with itself as v, and the switch uses v's tag; the selected
	 * flag is not read.
	 */
	@Override
	public void onSelectionChanged(View v, boolean selected) {
		switch ((Integer) v.getTag()) {
		case 0x1000:
			if (listener != null) {
				listener.onGroupEdit(groupPosition);
			}
			break;
			
		case 0x1001:
			int position = v.getId();
				if (listener != null) {
					listener.onGroupConfirm(groupPosition);
				}
			break;
			
		case 0x1002:
			// Reads the check button's id, which is the adapter position, so the child index sent
			// to onChildCheck is one more than the device's index in devices.
			position = v.getId();
			if (listener != null) {
				listener.onChildCheck(groupPosition, position);
			}
			break;

		default:
			break;
		}
		
	}
	
}
