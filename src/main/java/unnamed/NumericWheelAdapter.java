/*
 * Presents the integers min through max as wheel items. It reports no current item (-1).
 */
package unnamed;

/**
 * The numbers min..max as wheel items.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String getItemText(int index) {
        if (index >= 0 && index < getItemCount()) {
            return String.valueOf(min + index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // For example, min 1 and max 12 give 12 items, and index 0 shows "1". If max is below min,
        // no index is valid.
        return max - min + 1;
    }

    @Override
    public int getCurrentItem() {
        return -1;
    }
}
