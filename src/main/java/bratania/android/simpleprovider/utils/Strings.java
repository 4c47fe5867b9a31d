package bratania.android.simpleprovider.utils;

/**
 * String helpers used to compose SQL and keys.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Joins the string values of {@code parts} with a single space, e.g. {@code join("a", '=', 1)} gives
     * {@code "a = 1"}.
     */
    public static String join(Object... parts) {
        return joinWith(' ', parts);
    }

    /**
     * Joins the string values of {@code parts} with {@code separator}.
     */
    public static String joinWith(char separator, Object... parts) {
        StringBuilder result = new StringBuilder();
        // Each part goes in through String.valueOf, so null parts give "null" and no parts give
        // "". For example, joinWith(',', "a", null) gives "a,null".
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) result.append(separator);
            result.append(parts[i]);
        }
        return result.toString();
    }
}
