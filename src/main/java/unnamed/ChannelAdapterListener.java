package unnamed;

/**
 * Taps on the rows of a SingleDeviceRateAdapter list: the row's position and name.
 */
public interface ChannelAdapterListener {
    void onItemClick(int position, String name);

    // a list without a long-press action ignores it
    default void onItemLongClick(int position, String name) {
    }
}
