package unnamed;

/**
 * One text message that scrolls over a video window.
 */
public class BarrageItem {
    public String text;

    public BarrageItem(String text) {
        this.text = text;
    }
}
