/*
 * Exercises JrAE's encryption with an optional digest check, its hex, fingerprint and CRC-32
 * helpers, Base36 round trips, and the supported key store types.
 */
package bratania.android.jrae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class JrAETest {
    private static final byte[] ABC = "abc".getBytes(StandardCharsets.UTF_8);

    @Test
    public void encryptThenDecryptWithKeyAndIvOfAnyLength() throws Exception {
        // Neither the nine-byte key nor the three-byte IV is a block-cipher size, yet both must be
        // accepted.
        byte[] key = "short key".getBytes(StandardCharsets.UTF_8), iv = {1, 2, 3};
        byte[] plain = "some secret content".getBytes(StandardCharsets.UTF_8);

        byte[] encrypted = JrAE.encrypt(key, iv, plain);
        // Output length equals input length, so nothing is appended to the ciphertext.
        assertEquals(plain.length, encrypted.length);
        assertFalse(java.util.Arrays.equals(plain, encrypted));

        // A null digest skips the check; a matching SHA-1 of the plaintext lets the bytes through,
        // while a digest of other data makes decrypt return null.
        assertArrayEquals(plain, JrAE.decrypt(key, iv, encrypted, null));
        assertArrayEquals(plain, JrAE.decrypt(key, iv, encrypted, JrAE.digest(JrAE.SHA1, plain)));
        assertNull(JrAE.decrypt(key, iv, encrypted, JrAE.digest(JrAE.SHA1, ABC)));
    }

    @Test
    public void digestsHexFingerprintAndCrc() throws Exception {
        String sha1 = "a9993e364706816aba3e25717850c26c9cd0d89d";
        assertEquals(sha1, JrAE.hexDigest(JrAE.SHA1, ABC));
        // The trailing 2 equals hashing the digest once more, so it counts SHA-1 rounds.
        assertEquals(JrAE.hexDigest(JrAE.SHA1, JrAE.digest(JrAE.SHA1, ABC)), JrAE.hexDigest(JrAE.SHA1, ABC, 2));
        assertEquals("a9:99:3e:36:47:06:81:6a:ba:3e:25:71:78:50:c2:6c:9c:d0:d8:9d",
                JrAE.hexDigestAsFingerprint(JrAE.SHA1, ABC));
        // The standard CRC-32 check value for the ASCII digits one to nine.
        assertEquals(0xCBF43926L, JrAE.crc32("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void base36RoundTripAndKeyStoreTypes() {
        byte[] data = {0x12, 0x34, 0x56, 0x78};
        assertEquals(Long.toString(0x12345678L, 36), Base36.toBase36(data));
        assertArrayEquals(data, Base36.toBytes(Base36.toBase36(data)));
        assertEquals(0, Base36.toBytes(" ").length);
        // Leading 0x00 and 0xFF bytes must survive the round trip, which a bare numeric conversion
        // does not keep.
        byte[] zeroLed = {0, 0, 7}, ffLed = {-1, -1, 5};
        assertArrayEquals(zeroLed, Base36.toBytes(Base36.toBase36(zeroLed)));
        assertArrayEquals(ffLed, Base36.toBytes(Base36.toBase36(ffLed)));

        assertTrue(KeyStores.getSupportedTypes().contains(KeyStores.TYPE_ANDROID_KEY_STORE));
        assertFalse(KeyStores.getSupportedTypes().contains(KeyStores.TYPE_BCPKCS12));
        assertSame(KeyStores.getSupportedTypes(), KeyStores.getSupportedTypes());
    }
}
