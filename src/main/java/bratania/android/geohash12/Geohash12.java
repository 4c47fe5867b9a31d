package bratania.android.geohash12;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Encodes coordinates to 12-character geohashes or 60-bit integers and decodes them back. All
 * methods are static.
 */
public final class Geohash12 {
    public static final String LIB_NAME = "Geohash12";
    public static final String LIB_VERSION_NAME = "4.1.0";
    public static final String TAG = "GH12_9DB4F976_4.1.0";
    public static final String UUID = "bc9e0bb5-4d58-4543-98c9-bb3defd351e4";
    public static final Calendar RELEASE_DATE = new GregorianCalendar(2017, Calendar.DECEMBER, 03);

    public static final double MAX_LATITUDE = 90d;

    public static final double MIN_LATITUDE = -MAX_LATITUDE;

    public static final double MAX_LONGITUDE = 180d;

    public static final double MIN_LONGITUDE = -MAX_LONGITUDE;

    /**
     * Each character stands for one 5-bit group, and the group's value is its index here. The
     * string must therefore stay exactly 32 characters long.
     */
    public static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    public static final int GEOHASH_LEN = 12;

    public static final int GEOBYTE_SIZE = 5;

    /**
     * Number of bits to be converted to {@link #GEOHASH_LEN} characters,
     * i.e. {@code GEOBYTE_SIZE * GEOHASH_LEN}.
     */
    public static final int GEOHASH_BITS = GEOBYTE_SIZE * GEOHASH_LEN;

    public static final int GEOHASH_BITS_HI = GEOHASH_BITS - 1;

    /**
     * All ones shifted right by 64 - 60 = 4 leaves the low 60 bits set, i.e. 2^60 - 1.
     */
    public static final long MAX_INT_GEOHASH = 0xFFFFFFFFFFFFFFFFL >>> (64 - GEOHASH_BITS);

    /**
     * Encodes coordinatrs to {@link #GEOHASH_LEN} characters or 60 bits.
     *
     * @param latitude  latitude of location must be between {@value
     *                  #MIN_LATITUDE} and {@value #MAX_LATITUDE}
     * @param longitude longitude of location must be between {@value
     *                  #MIN_LONGITUDE} and {@value #MAX_LONGITUDE}
     * @param bits      (output) the output array to store geohash in bits
     *
     * @return the geohash as an integer, stored in the lower 60 bits.
     */
    public static long encodeInt(double latitude, double longitude, byte[] bits) {
        // These are built fresh on each call because the loop narrows them in place.
        double[][] intervals = {
                {MIN_LONGITUDE, MAX_LONGITUDE},
                {MIN_LATITUDE, MAX_LATITUDE},
        };
        double[] lngLat = {longitude, latitude};
        // Bits are written only to an array of exactly 60 elements. A null array or one of any
        // other length is left untouched.
        boolean storeBits = bits != null && bits.length == GEOHASH_BITS;
        long hash = 0;

        int intervalIndex = 0; // Longitude is the 1st element.
        for (int i = 0; i < GEOHASH_BITS; i++) {
            double currentInterval[] = intervals[intervalIndex];
            double middle = (currentInterval[0] + currentInterval[1]) / 2;
            // A value exactly on the midpoint goes to the lower half. Out-of-range values are not
            // rejected; they saturate to all 0s or all 1s on that axis.
            if (lngLat[intervalIndex] <= middle) {
                currentInterval[1] = middle;
                if (storeBits)
                    bits[i] = 0;
            } else {
                currentInterval[0] = middle;
                if (storeBits)
                    bits[i] = 1;

                // Bit i lands at position 59 - i, so the first (longitude) bit is the most
                // significant of the 60.
                hash = hash | (1L << (GEOHASH_BITS_HI - i));
            }

            // Alternates the axes, so even bits are longitude and odd bits are latitude.
            intervalIndex = intervalIndex ^ 1;
        }

        return hash;
    }

    /**
     * Calls {@link #encodeInt(double, double, byte[])} with parameter {@code bits} is {@code null}.
     */
    public static long encodeInt(double latitude, double longitude) {
        return encodeInt(latitude, longitude, null);
    }

    public static String encode(double latitude, double longitude) {
        byte[] bits = new byte[GEOHASH_BITS];
        encodeInt(latitude, longitude, bits);
        StringBuilder sb = new StringBuilder();

        // Each 5-bit group is read most significant first. For example, bits 0,1,1,0,1 give 8 + 4
        // + 1 = 13 as the BASE32 index.
        for (int i = 0; i < GEOHASH_LEN; i++) {
            int index = 0;
            for (int j = 0; j < GEOBYTE_SIZE; j++) {
                if (bits[i * GEOBYTE_SIZE + j] != 0)
                    index = (int) (index + (1L << (4 - j)));
            }

            sb.append(BASE32.charAt(index));
        }

        return sb.toString();
    }

    /**
     * Convert a geohash to latitude and longitude.
     *
     * @param geohash the geohash
     *
     * @return an array of 2 elements: first element is the latitude, second is the longitude
     */
    public static double[] decode(String geohash) {
        return decodeBits(decodeToBits(geohash));
    }

    /**
     * Convert a geohash to latitude and longitude.
     *
     * @param geohash the geohash as integer
     *
     * @return an array of 2 elements: first element is the latitude, second is the longitude
     */
    public static double[] decode(long geohash) {
        return decodeBits(decodeToBits(geohash));
    }

    /**
     * @param geohashBits the geohash in bits
     *
     * @return an array of 2 elements: first element is the latitude, second is the longitude
     */
    public static double[] decodeBits(byte[] geohashBits) {
        double[] coordinates = new double[2];

        // Latitude comes first here, the reverse of encodeInt, to match the order of the returned
        // array.
        double[][] intervals = {
                {MIN_LATITUDE, MAX_LATITUDE},
                {MIN_LONGITUDE, MAX_LONGITUDE},
        };

        for (int e = 0; e < 2; e++) {
            // Latitude (e = 0) reads odd bits starting at 1, and longitude reads even bits
            // starting at 0. Any length works: fewer bits give a coarser cell, and an empty array
            // yields 0, 0. Any byte other than 1 counts as 0.
            for (int i = e ^ 1; i < geohashBits.length; i += 2) {
                double currentInterval[] = intervals[e];
                double middle = (currentInterval[0] + currentInterval[1]) / 2;
                if (geohashBits[i] == 1)
                    currentInterval[0] = middle;
                else
                    currentInterval[1] = middle;
            }

            double currentInterval[] = intervals[e];
            // Returns the centre of the final cell, not its corner.
            coordinates[e] = (currentInterval[0] + currentInterval[1]) / 2;
        }

        return coordinates;
    }

    public static byte[] decodeToBits(String geohash) {
        int len = geohash.length();
        // Any length is accepted, including empty. Each character gives 5 bits, stored most
        // significant first.
        byte[] bits = new byte[len * GEOBYTE_SIZE];
        for (int i = 0; i < len; i++) {
            int index = BASE32.indexOf(geohash.charAt(i));
            for (int j = GEOBYTE_SIZE; j > 0; ) {
                j--;
                bits[i * GEOBYTE_SIZE + j] = (byte) (index % 2);
                index >>= 1;
            }
        }

        return bits;
    }

    public static byte[] decodeToBits(long geohash) {
        byte[] bits = new byte[GEOHASH_BITS];
        // Values wider than 60 bits clamp to all ones. Zero and negative values leave all zeros,
        // because the loop only runs while geohash > 0.
        if (geohash > MAX_INT_GEOHASH)
            Arrays.fill(bits, (byte) 1);
        else
            for (int i = GEOHASH_BITS_HI; geohash > 0; geohash >>= 1, i--) {
                bits[i] = (byte) (geohash % 2);
            }

        return bits;
    }

    private Geohash12() {
    }
}
