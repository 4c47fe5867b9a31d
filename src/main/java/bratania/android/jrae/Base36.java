package bratania.android.jrae;

import java.math.BigInteger;

/**
 * Helper functions for base36.
 */
public final class Base36 {
    private Base36() {
    }

    /**
     * Converts a byte array to base36.
     *
     * @param data byte array to convert
     *
     * @return the converted string <b>in lowercase</b>
     */
    public static String toBase36(byte[] data) {
        return data.length == 0 ? new String() : new BigInteger(data).toString(JrAE.BASE36);
    }

    /**
     * Converts a base36 string to byte array.
     *
     * @param base36 base36 string to convert
     *
     * @return the converted byte array
     */
    public static byte[] toBytes(String base36) {
        return base36.trim().length() == 0 ? new byte[0] : new BigInteger(base36, JrAE.BASE36).toByteArray();
    }
}
