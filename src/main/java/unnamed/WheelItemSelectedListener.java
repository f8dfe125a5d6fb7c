package unnamed;

/**
 * Told which item a wheel settled on.
 */
public interface WheelItemSelectedListener {
    void onItemSelected(int index);
}
