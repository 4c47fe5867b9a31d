package bratania.android.jrae;

import java.math.BigInteger;
import java.util.Arrays;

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
     * @return the converted string <b>in lowercase</b>; each redundant leading byte (0x00, or 0xFF
     * before a negative number) is kept as a '0' digit after the sign
     */
    public static String toBase36(byte[] data) {
        if (data.length == 0) return new String();
        BigInteger value = new BigInteger(data);
        // Keeps the leading bytes that BigInteger drops, so the length survives. For example,
        // {0x00, 0x01} gives "01" and {0xFF, 0xFF} gives "-01".
        String zeros = new String(new char[data.length - value.toByteArray().length]).replace('\0', '0');
        return value.signum() < 0 ? "-" + zeros + value.negate().toString(JrAE.BASE36) : zeros + value.toString(JrAE.BASE36);
    }

    /**
     * Converts a base36 string to byte array.
     *
     * @param base36 base36 string to convert
     *
     * @return the converted byte array
     */
    public static byte[] toBytes(String base36) {
        if (base36.trim().length() == 0) return new byte[0];
        BigInteger value = new BigInteger(base36, JrAE.BASE36);
        // Each leading zero after the sign becomes one extra sign byte, so "01" gives {0x00,
        // 0x01}, undoing toBase36.
        byte[] bytes = value.toByteArray(), result = new byte[base36.replaceFirst("^[-+]?(0*).+$", "$1").length() + bytes.length];
        Arrays.fill(result, 0, result.length - bytes.length, (byte) (value.signum() < 0 ? -1 : 0));
        System.arraycopy(bytes, 0, result, result.length - bytes.length, bytes.length);
        return result;
    }
}
