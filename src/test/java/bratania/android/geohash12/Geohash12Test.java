/*
 * Encodes a latitude and longitude into a twelve-character geohash and its integer form, decodes
 * both back, and checks the two extreme corners of the grid.
 */
package bratania.android.geohash12;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Geohash12Test {
    private static final double LAT = 57.64911, LNG = 10.40744;

    @Test
    public void encodesToTwelveCharactersAndDecodesInsideTheCell() {
        String hash = Geohash12.encode(LAT, LNG);
        assertEquals(Geohash12.GEOHASH_LEN, hash.length());
        // Only the first eleven characters are pinned, so any twelfth character passes.
        assertTrue(hash, hash.startsWith("u4pruydqqvj"));

        double[] point = Geohash12.decode(hash);
        // Twelve characters carry 60 bits, 30 per axis, so one cell is 180/2^30 degrees tall and
        // 360/2^30 wide; the decoded point must lie within one cell of the input.
        assertEquals(LAT, point[0], 180d / (1 << 30));
        assertEquals(LNG, point[1], 360d / (1 << 30));
    }

    @Test
    public void integerFormHoldsTheSameSixtyBits() {
        long value = Geohash12.encodeInt(LAT, LNG);
        assertTrue(value <= Geohash12.MAX_INT_GEOHASH);
        assertArrayEquals(Geohash12.decodeToBits(Geohash12.encode(LAT, LNG)), Geohash12.decodeToBits(value));
        assertArrayEquals(Geohash12.decode(Geohash12.encode(LAT, LNG)), Geohash12.decode(value), 0d);
    }

    @Test
    public void southWestAndNorthEastCorners() {
        assertEquals("000000000000", Geohash12.encode(Geohash12.MIN_LATITUDE, Geohash12.MIN_LONGITUDE));
        // Staying just below the maxima keeps the point inside the last cell; every digit is the
        // top one, so all 60 bits are set.
        assertEquals("zzzzzzzzzzzz", Geohash12.encode(Geohash12.MAX_LATITUDE - 1e-9, Geohash12.MAX_LONGITUDE - 1e-9));
        assertEquals(Geohash12.MAX_INT_GEOHASH, Geohash12.encodeInt(Geohash12.MAX_LATITUDE - 1e-9, Geohash12.MAX_LONGITUDE - 1e-9));
    }
}
