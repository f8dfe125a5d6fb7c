/*
 * Holds a label and a code string; FlagValues supplies the constants Y, N and U.
 */
package unnamed;

public class StatusFlag {
    public String label;
    public String code;

    public static class FlagValues {
        public static String YES = "Y";
        public static String NO = "N";
        public static String UNKNOWN = "U";
    }
}
