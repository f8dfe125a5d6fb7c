/*
 * Builds an expandable list in which each group has exactly one child row holding a grid of item
 * views. Subclasses supply the group count, per-group item and column counts, and the group and
 * item views. getChildView wraps these in an XGridView backed by an InnerGridAdapter, which reads
 * counts and views back from this adapter. Clicks on group headers and grid items go through
 * PositionClickListener to the shared listener field.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.beldevo.expandablegridview.XGridView;

import video.dvc.connect.R;

public abstract class ExpandableGridAdapter extends BaseExpandableListAdapter {
	/**
	 * Read at click time, so it may be set after views are created; while it is null, clicks are
	 * ignored.
	 */
	public ItemClickListener listener;
	public int horizontalSpacing = 0;
	public int verticalSpacing = 0; // 网格之间的上下间距
	public abstract int getGroupSize();
	public abstract int getChildCount(int groupPosition);
	public abstract View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent); // 创建组件区域的view
	public abstract View createItemView(int groupPosition, int position, View convertView, ViewGroup parent); // 生成每个widget创建view的方法
	public abstract int getColumnCount(int groupPosition);
	class GridHolder {
		XGridView grid;
	}
	/**
	 * Feeds one group's items to the grid; groupPosition is rewritten when the child view is
	 * recycled for another group.
	 */
	class InnerGridAdapter extends BaseAdapter {
		private ExpandableGridAdapter owner;
		private int groupPosition;
		InnerGridAdapter(ExpandableGridAdapter owner, int groupPosition) {
			this.owner = owner;
			this.groupPosition = groupPosition;
		}
		void setGroupPosition(int groupPosition) {
			this.groupPosition = groupPosition;
		}
		@Override
		public int getCount() {
			return owner.getChildCount(groupPosition);
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new click listener is attached on every bind, so a recycled item view always
			// reports its current group and position.
			View ret = createItemView(groupPosition, position, convertView, parent);
			ret.setOnClickListener(new PositionClickListener(groupPosition, position, false));
			return ret;
		}
	}

	@Override
	@Deprecated
	public Object getChild(int groupPosition, int childPosition) { return null; }
	@Override
	@Deprecated
	public long getChildId(int groupPosition, int childPosition) { return 0; }
	/**
	 * Fixed at 1 because the grid for the whole group is that child; item counts come from
	 * getChildCount instead.
	 */
	@Override
	public int getChildrenCount(int groupPosition) { return 1; } // 每个组下只有1个子元素，那就是一个网格view
	@Override
	@Deprecated
	public Object getGroup(int groupPosition) { return null; }
	@Override
	@Deprecated
	public long getGroupId(int groupPosition) { return 0; }
	@Override
	public int getGroupCount() {
		return getGroupSize();
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View ret = createGroupView(groupPosition, isExpanded, convertView, parent);
		// Group clicks carry child position 0 and isGroup true, so they go to onGroupClick.
		ret.setOnClickListener(new PositionClickListener(groupPosition, 0, true));
		return ret;
	}
	@Override
	public boolean hasStableIds() { return false; }
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Sizes scale from a 640-wide layout: with screenWidth 1280, marginLeft = 40 and
			// widgetWidth = (1280 - 80) / 10 = 120, so the grid is 1200 wide and both views are
			// 160 high.
			int marginLeft = AppConfig.screenWidth * 20 / 640;
			int widgetWidth = (AppConfig.screenWidth - marginLeft * 2) / 10;
			AbsoluteLayout layout = new AbsoluteLayout(parent.getContext());
			layout.setBackgroundColor(parent.getContext().getResources().getColor(R.color.common_list_bg));
			GridHolder holder = new GridHolder();
			TextView middle = new TextView(parent.getContext());
			// This empty TextView only fills the left margin strip of the row.
			middle.setLayoutParams(new AbsoluteLayout.LayoutParams(marginLeft, widgetWidth + marginLeft, 0, 0));
			layout.addView(middle);
			int gridWidth = AppConfig.screenWidth - marginLeft * 2;
			holder.grid = new XGridView(parent.getContext());
			InnerGridAdapter adapter = new InnerGridAdapter(ExpandableGridAdapter.this, groupPosition);
			holder.grid.setLayoutParams(new AbsoluteLayout.LayoutParams(gridWidth, widgetWidth + marginLeft, marginLeft, 0));
			holder.grid.setVerticalScrollBarEnabled(false);
			holder.grid.setHorizontalSpacing(horizontalSpacing);
			holder.grid.setVerticalSpacing(verticalSpacing);
			holder.grid.setAdapter(adapter);
			// A transparent selector removes the grid's default highlight on press.
			holder.grid.setSelector(new ColorDrawable(0));
			layout.addView(holder.grid);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			// On reuse, the grid's existing adapter is pointed at the new group and refreshed
			// instead of building a new grid.
			InnerGridAdapter adapter = (InnerGridAdapter) ((GridHolder) convertView.getTag()).grid.getAdapter();
			adapter.setGroupPosition(groupPosition);
			adapter.notifyDataSetChanged();
		}
		((GridHolder) convertView.getTag()).grid.setNumColumns(getColumnCount(groupPosition));
		return convertView;
	}
	class PositionClickListener implements View.OnClickListener {
		private boolean isGroup = false;
		private int position, childPosition; // position是groupposition
		PositionClickListener(int position, int childPosition, boolean isGroup) {
			this.isGroup = isGroup;
			this.childPosition = childPosition;
			this.position = position;
		}
		@Override
		public void onClick(View arg0) {
			if (listener != null) {
				if (isGroup) {
					listener.onGroupClick(arg0, position);
				} else {
					listener.onChildClick(arg0, position, childPosition);
				}
			}
		}
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
