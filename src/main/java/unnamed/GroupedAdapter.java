/*
 * Supplies group and item counts from a list of FaceGroupItem. A null list counts as no groups, a
 * null group counts as empty, and each group is capped at 10 items, so 15 items show as 10.
 */
package unnamed;

import java.util.List;

/** 适配器需要保证每组最多输出10张头像 */
public abstract class GroupedAdapter<T> extends ExpandableGridAdapter {
	public List<FaceData.FaceGroupItem> groups;
	public GroupedAdapter(List<FaceData.FaceGroupItem> groups) {
		this.groups = groups;
	}
	@Override
	public int getGroupSize() {
		if (groups == null) {
			return 0;
		} else {
			return groups.size();
		}
	}
	@Override
	public int getChildCount(int groupPosition) {
		FaceData.FaceGroupItem group = groups.get(groupPosition);
		if (group == null) {
			return 0;
		} else {
			return group.items.size() > 10 ? 10 : group.items.size();
		}
	}
}
