package unnamed;

/**
 * Told when a time picker's wheels change.
 */
public interface TimeChangeListener {
    void onTimeChanged();
}
