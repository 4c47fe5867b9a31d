package bratania.android.simpleprovider.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Convenient methods for working with {@link Uri}.
 * 
 */
public final class Uris {

    /**
     * Only static helpers are offered, so instances are never created.
     */
    private Uris() {
    }

    /**
     * Gets a query parameter of specified {@code key}, parse as {@code int}. If
     * not found or empty, returns {@code defaultValue}.
     * 
     * @param uri the {@link Uri}.
     * @param key the key.
     * @param defaultValue the default value.
     * @return {@code int}.
     */
    public static int getIntQueryParameter(Uri uri, String key, int defaultValue) {
        // A missing key and an empty value such as "?limit=" both fall back to defaultValue.
        String strValue = uri.getQueryParameter(key);
        // A non-empty value that is not a valid int, such as "abc" or "3000000000", throws
        // NumberFormatException rather than returning the default.
        return (!TextUtils.isEmpty(strValue)) ? Integer.parseInt(strValue) : defaultValue;
    }

    /**
     * Equivalent to {@code getIntQueryParameter(uri, key, 0)}
     */
    public static int getIntQueryParameter(Uri uri, String key) {
        return getIntQueryParameter(uri, key, 0);
    }

    /**
     * Gets a query parameter of specified {@code key}, parse as {@code long}.
     * If not found or empty, returns {@code defaultValue}.
     * 
     * @param uri the {@link Uri}.
     * @param key the key.
     * @param defaultValue the default value.
     * @return {@code long}.
     */
    public static long getLongQueryParameter(Uri uri, String key, long defaultValue) {
        // A missing or empty value returns defaultValue; "12x" throws NumberFormatException.
        String strValue = uri.getQueryParameter(key);
        return (!TextUtils.isEmpty(strValue)) ? Long.parseLong(strValue) : defaultValue;
    }

    /**
     * Equivalent to {@code getLongQueryParameter(uri, key, 0)}
     */
    public static long getLongQueryParameter(Uri uri, String key) {
        return getLongQueryParameter(uri, key, 0L);
    }

    /**
     * Gets a query parameter of specified {@code key}, parse as {@code float}.
     * If not found or empty, returns {@code defaultValue}.
     * 
     * @param uri the {@link Uri}.
     * @param key the key.
     * @param defaultValue the default value.
     * @return {@code float}.
     */
    public static float getFloatQueryParameter(Uri uri, String key, float defaultValue) {
        // Float.parseFloat accepts forms such as "1e3" giving 1000.0f and "NaN", and throws on
        // other text.
        String strValue = uri.getQueryParameter(key);
        return (!TextUtils.isEmpty(strValue)) ? Float.parseFloat(strValue) : defaultValue;
    }

    /**
     * Equivalent to {@code getFloatQueryParameter(uri, key, 0)}
     */
    public static float getFloatQueryParameter(Uri uri, String key) {
        return getFloatQueryParameter(uri, key, 0f);
    }

    /**
     * Gets a query parameter of specified {@code key}, parse as {@code double}.
     * If not found or empty, returns {@code defaultValue}.
     * 
     * @param uri the {@link Uri}.
     * @param key the key.
     * @param defaultValue the default value.
     * @return {@code double}.
     */
    public static double getDoubleQueryParameter(Uri uri, String key, double defaultValue) {
        // Non-empty text that is not a double throws NumberFormatException instead of yielding the
        // default.
        String strValue = uri.getQueryParameter(key);
        return (!TextUtils.isEmpty(strValue)) ? Double.parseDouble(strValue) : defaultValue;
    }

    /**
     * Equivalent to {@code getDoubleQueryParameter(uri, key, 0)}
     */
    public static double getDoubleQueryParameter(Uri uri, String key) {
        return getDoubleQueryParameter(uri, key, 0d);
    }
}
