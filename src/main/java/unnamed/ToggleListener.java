/*
 * Callback that receives the new checked state after a toggle.
 */
package unnamed;

/**
 * 切换监听器接口
 */
public interface ToggleListener {
    void onToggled(boolean checked);
}
