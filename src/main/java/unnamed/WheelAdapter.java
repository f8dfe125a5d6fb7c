package unnamed;

/**
 * Items of a wheel: their text, their number and the item shown first (-1: none).
 */
public interface WheelAdapter {
    String getItemText(int index);

    int getItemCount();

    int getCurrentItem();
}
