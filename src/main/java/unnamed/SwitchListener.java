package unnamed;

/**
 * Told when the user flips a SwitchView; id is the view id and checked the new state.
 */
public interface SwitchListener {
    void onSwitchChanged(SwitchView switchView, int id, boolean checked);
}
