/*
 * Releases an item through the base class, then lowers the item's count by one.
 */
package unnamed;

public class ReleasingHelper extends ReleasingBase {

	public ReleasingHelper(ReleasingOwner owner) {
		super(owner);
	}

	@Override
	public void release(ReleasingItem item) {
		super.release(item);

		item.count -= 1;
	}

}
