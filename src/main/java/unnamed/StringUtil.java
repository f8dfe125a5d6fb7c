package unnamed;

public class StringUtil {

    /**
     * Never returns null: a missing text becomes "".
     */
    public static String sanitize(String text) {
        return text == null ? "" : text;
    }
}
