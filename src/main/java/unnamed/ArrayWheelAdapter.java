/*
 * Presents a fixed array to a wheel as item text built with toString. An out-of-range index gives
 * null, and the preset index is -1 unless one is given.
 */
package unnamed;

public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;
	private int defaultIndex;

	public ArrayWheelAdapter(T[] _items, int defaultIndex){
		this.items = _items;
		this.defaultIndex = defaultIndex;
	}
	public ArrayWheelAdapter(T[] _items){
		this(_items, -1);
	}
	@Override
	public String getItemText(int index){
		if (index >= 0 && index < items.length) { return items[index].toString();}
		return null;
	}
	@Override
	public int getItemCount(){
		return items.length;
	}
	@Override
	public int getCurrentItem(){
		return defaultIndex;
	}
}
