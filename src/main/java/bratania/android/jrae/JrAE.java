package bratania.android.jrae;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * JrAE is a small library to encrypt or decrypt bytes with AES Cipher Feedback mode with 8 BITS,
 * aka AES-CFB8.
 */
public final class JrAE {
    /**
     * The name of this library. It's just for information; you can ignore it.
     */
    public static final String LIB_NAME = "JR Android Encrypter";

    /**
     * The version of this library. It's just for information; you can ignore it.
     */
    public static final String LIB_VERSION_NAME = "6.2.0";

    public static final Calendar RELEASE_DATE = new GregorianCalendar(2018, Calendar.JUNE, 25);

    /**
     * The TAG of this library.
     */
    public static final String TAG = "JRAE_B5D107CF_6.2.0";

    /**
     * Universal Unique IDentifier of this library.
     */
    public static final String UUID = "d9a18c5b-9c3d-4a9a-a985-5233f6186480";

    public static final String SHA1 = "SHA-1";
    public static final String SHA256 = "SHA-256";
    public static final String SHA384 = "SHA-384";
    public static final String SHA512 = "SHA-512";
    public static final String MD5 = "MD5";

    public static final String SHA3_224 = "SHA3-224";
    public static final String SHA3_256 = "SHA3-256";
    public static final String SHA3_384 = "SHA3-384";
    public static final String SHA3_512 = "SHA3-512";

    /**
     * {@code UTF-8}
     */
    public static final String UTF8 = "UTF-8";

    /**
     * CFB8 without padding: the output length always equals the input length.
     */
    private static final String TRANSFORMATION = "AES/CFB8/NoPadding";

    private static final String SECRET_KEY_SPEC_ALGORITHM = "AES";

    /**
     * The default iteration count, which equals to {@value JrAE#DEFAULT_ITERATION_COUNT}.
     */
    public static final int DEFAULT_ITERATION_COUNT = 1;

    /**
     * Initialization Vector length in bytes, which equals to {@value JrAE#IV_LEN}.
     */
    public static final int IV_LEN = 16;

    /**
     * Secret Key length in bytes, which equals to {@value JrAE#SECRET_KEY_LEN}.
     */
    public static final int SECRET_KEY_LEN = 32;

    /**
     * {@value JrAE#BASE2}
     */
    public static final int BASE2 = 2;

    /**
     * {@value JrAE#BASE8}
     */
    public static final int BASE8 = 8;

    /**
     * {@value JrAE#BASE10}
     */
    public static final int BASE10 = 10;

    /**
     * {@value JrAE#BASE16}
     */
    public static final int BASE16 = 16;

    /**
     * {@value JrAE#BASE32}
     */
    public static final int BASE32 = 32;

    /**
     * {@value JrAE#BASE36}
     */
    public static final int BASE36 = 36;

    /**
     * {@value JrAE#BASE64}
     */
    public static final int BASE64 = 64;

    private static final int IO_BUFFER_SIZE = 8192;

    private JrAE() {
    }

    @SuppressWarnings("unused")
    @Deprecated
    public static final byte[] encrypt(Context packageContext, int timeHashedKey, byte[] initVector, byte[] content)
            throws RuntimeException {
        try {
            // The key is the app's first signing certificate hashed timeHashedKey times with
            // SHA-256. A count of zero or less leaves the raw certificate bytes, which getCipher
            // hashes once unless they are 32 bytes long.
            return encrypt(digest(SHA256, getFirstSignature(packageContext), timeHashedKey), initVector, content);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unused")
    public static final byte[] encrypt(byte[] secretKey, byte[] initVector, byte[] content) throws RuntimeException {
        // Any failure, including a bad key or IV, surfaces as a RuntimeException.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // The cipher stream must close before baos is read, because closing flushes the
            // cipher's remaining output.
            try (OutputStream os = new CipherOutputStream(baos, getCipher(Cipher.ENCRYPT_MODE, secretKey, initVector))) {
                os.write(content);
            }

            return baos.toByteArray();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    @SuppressWarnings("unused")
    @Deprecated
    public static final byte[] decrypt(Context packageContext, int timeHashedKey, byte[] initVector, byte[] encrypted,
                                       byte[] sha1CheckSum) throws RuntimeException {
        try {
            // Uses the same key derivation as the deprecated encrypt, so both sides must pass the
            // same timeHashedKey.
            return decrypt(digest(SHA256, getFirstSignature(packageContext), timeHashedKey), initVector,
                    encrypted, sha1CheckSum);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unused")
    public static final byte[] decrypt(byte[] secretKey, byte[] initVector, byte[] encrypted, byte[] sha1CheckSum)
            throws RuntimeException {
        // Exceptions from getCipher already arrive as RuntimeException; only the checked ones
        // below need wrapping.
        try (InputStream is = new CipherInputStream(new ByteArrayInputStream(encrypted),
                getCipher(Cipher.DECRYPT_MODE, secretKey, initVector))) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                @SuppressWarnings("all")
                MessageDigest sha1Sum = MessageDigest.getInstance(SHA1);
                byte[] buffer = new byte[IO_BUFFER_SIZE];
                for (int n; (n = is.read(buffer)) >= 0; ) {
                    baos.write(buffer, 0, n);
                    // The checksum covers the decrypted plaintext, not the ciphertext.
                    sha1Sum.update(buffer, 0, n);
                }

                // A null checksum skips verification. A mismatch returns null instead of throwing,
                // so callers must check for null.
                return sha1CheckSum == null ? baos.toByteArray()
                        : Arrays.equals(sha1Sum.digest(), sha1CheckSum) ? baos.toByteArray() : null;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets a {@code AES/CFB8/NoPadding} {@code Cipher} object with time-hashed-key.
     *
     * @param packageContext the current context (Activity or Application or ...)
     * @param timeHashedKey  the hash time. See {@link #digest(String, byte[], int)}. You can hash it
     *                       if you want.
     * @param opmode         the operation mode of this cipher. This is one of the following values:
     *                       <br>
     *                       <b>javax.crypto.Cipher.ENCRYPT_MODE</b> <br>
     *                       ,<b>javax.crypto.Cipher.DECRYPT_MODE</b> <br>
     *                       ,and <br>
     *                       <b>javax.crypto.Cipher.WRAP_MODE</b> <br>
     * @param initVector     init vector. If <code>len(initVector)
     *                       &ne; {@value #IV_LEN}</code>, it will be hashed to {@value #IV_LEN}
     *                       bytes length. Use {@link #digest(String, byte[])} to hash your init
     *                       vector if you want.
     *
     * @return the cipher
     */
    public static final Cipher getCipher(Context packageContext, int opmode, int timeHashedKey, byte[] initVector)
            throws RuntimeException {
        try {
            return getCipher(opmode, digest(SHA256, getFirstSignature(packageContext), timeHashedKey),
                    initVector);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets a {@code AES/CFB8/NoPadding} {@code Cipher} object.
     *
     * @param opmode     the operation mode of this cipher. This is one of the following values:
     *                   <br>
     *                   <b>javax.crypto.Cipher.ENCRYPT_MODE</b> <br>
     *                   ,<b>javax.crypto.Cipher.DECRYPT_MODE</b> <br>
     *                   ,and <br>
     *                   <b>javax.crypto.Cipher.WRAP_MODE</b> <br>
     * @param secretKey  secret key with size <code>{@value JrAE#SECRET_KEY_LEN}Bytes</code>. If
     *                   <code>len(secretKey) &ne; {@value #SECRET_KEY_LEN}</code>, it will be hashed
     *                   to {@value #SECRET_KEY_LEN} bytes length. Use {@link #digest(String,
     *                   byte[])} to hash your secret key if you want.
     * @param initVector init vector. If <code>len(initVector)
     *                   &ne; {@value #IV_LEN}</code>, it will be hashed to {@value #IV_LEN} bytes
     *                   length. Use {@link #digest(String, byte[])} to hash your init vector if you
     *                   want.
     *
     * @return the cipher
     */
    public static final Cipher getCipher(int opmode, byte[] secretKey, byte[] initVector)
            throws RuntimeException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }

        SecretKeySpec secretKeySpec;
        try {
            // A key of any other length, empty included, is replaced by its 32-byte SHA-256, so
            // this is AES-256 either way.
            secretKeySpec = new SecretKeySpec(secretKey.length == SECRET_KEY_LEN ? secretKey : digest(SHA256, secretKey),
                    SECRET_KEY_SPEC_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        try {
            // An IV of any other length is replaced by its MD5, which is exactly 16 bytes.
            cipher.init(opmode, secretKeySpec, new IvParameterSpec(initVector.length == IV_LEN ? initVector
                    : digest(MD5, initVector)));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        return cipher;
    }

    public static final byte[] getFirstSignature(Context packageContext) throws RuntimeException {
        PackageInfo packageInfo;
        try {
            packageInfo = packageContext.getPackageManager().getPackageInfo(packageContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        // Only the first signer is used, so the derived keys change if the app is signed with a
        // different certificate.
        return packageInfo.signatures[0].toByteArray();
    }

    @SuppressWarnings({"unused", "unchecked"})
    public static final Object digest(String algorithm, byte[] data, int digestCount, boolean asHexString)
            throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        byte[] hashedBytes = data;
        int count = digestCount;
        // A digestCount of zero or less returns the input array itself, not a copy.
        while (count-- > 0) {
            messageDigest.update(hashedBytes);
            // digest() resets the object, so each round hashes only the previous round's output.
            hashedBytes = messageDigest.digest();
        }

        // The width is twice the algorithm's digest length (64 for SHA-256), so leading zero bytes
        // survive. It comes from the algorithm, not from the data's length.
        return asHexString ? String.format("%0" + (messageDigest.getDigestLength() * 2) + "x", new BigInteger(1, hashedBytes)) : hashedBytes;
    }

    @SuppressWarnings("unused")
    public static final byte[] digest(String algorithm, byte[] data, int digestCount) throws NoSuchAlgorithmException {
        return (byte[]) digest(algorithm, data, digestCount, false);
    }

    @SuppressWarnings("unused")
    public static final byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return digest(algorithm, data, DEFAULT_ITERATION_COUNT);
    }

    @SuppressWarnings("unused")
    public static final String hexDigest(String algorithm, byte[] data, int digestCount)
            throws NoSuchAlgorithmException {
        return (String) digest(algorithm, data, digestCount, true);
    }

    @SuppressWarnings("unused")
    public static final String hexDigest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return hexDigest(algorithm, data, DEFAULT_ITERATION_COUNT);
    }

    /**
     * This will create hex-string by calling {@link MessageDigest#digest()}. Remember, this method
     * will reset the digest.
     *
     * @param messageDigest the {@code MessageDigest} object
     *
     * @return the digest as hex-string
     */
    @SuppressWarnings("unused")
    public static final String hexDigest(MessageDigest messageDigest) {
        return String.format("%0" + (messageDigest.getDigestLength() * 2) + "x", new BigInteger(1, messageDigest.digest()));
    }

    /**
     * Formats a hex-digest to a fingerprint.
     *
     * @see #hexDigest(MessageDigest)
     */
    @SuppressWarnings("unused")
    public static final String formatHexDigestAsFingerprint(CharSequence hexDigest) {
        StringBuilder stringBuilder = new StringBuilder(hexDigest);
        // Each insert shifts the later characters by one, hence i * 3 - 1. For example, "abcdef"
        // gets ':' at 2 and then at 5, giving "ab:cd:ef". A trailing odd character joins the last
        // group.
        for (int i = 1, len = stringBuilder.length() / 2 - 1; i <= len; i++)
            stringBuilder.insert(i * 3 - 1, ':');

        return stringBuilder.toString();
    }

    /**
     * Calls {@link #formatHexDigestAsFingerprint(CharSequence)} then returns.
     *
     * @see #formatHexDigestAsFingerprint(CharSequence)
     */
    @SuppressWarnings("unused")
    public static final String hexDigestAsFingerprint(String algorithm, byte[] data, int digestCount)
            throws NoSuchAlgorithmException {
        return formatHexDigestAsFingerprint(hexDigest(algorithm, data, digestCount));
    }

    /**
     * Calls {@link #hexDigestAsFingerprint(String, byte[], int)} with <code>digestCount &larr;
     * {@link #DEFAULT_ITERATION_COUNT}</code>.
     */
    @SuppressWarnings("unused")
    public static final String hexDigestAsFingerprint(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return hexDigestAsFingerprint(algorithm, data, DEFAULT_ITERATION_COUNT);
    }

    /**
     * This will create hex-string fingerprint by calling {@link MessageDigest#digest()}. Remember,
     * this method will reset the digest.
     *
     * @param messageDigest the message digest
     *
     * @return the digest as hex-string fingerprint
     */
    @SuppressWarnings("unused")
    public static final String hexDigestAsFingerprint(MessageDigest messageDigest) {
        return formatHexDigestAsFingerprint(hexDigest(messageDigest));
    }

    /**
     * Gets CRC32 checksum of data.
     *
     * @param data the data
     *
     * @return CRC32 checksum as long (4 bytes)
     */
    @SuppressWarnings("unused")
    public static final long crc32(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);

        return crc32.getValue();
    }

    /**
     * Gets a readable-hex-string CRC32 checksum of data.
     *
     * @param data the data
     *
     * @return the readable-hex-string CRC32 checksum
     *
     * @see #crc32(byte[])
     */
    @SuppressWarnings("unused")
    public static final String hexCrc32(byte[] data) {
        // Padded to 8 hex digits because the CRC value fits in 32 bits.
        return String.format("%08x", crc32(data));
    }
}
