package unnamed;

/**
 * Argument checks of the logging classes.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * Returns obj, or throws a NullPointerException when it is null.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
