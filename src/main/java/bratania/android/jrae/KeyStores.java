/*
 * Lists key store type names and caches a read-only set of five of them, built on the first
 * request. The two deprecated names are left out of that set.
 */
package bratania.android.jrae;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Functions about key store system.
 */
public final class KeyStores {
    public static final String TYPE_ANDROID_KEY_STORE = "AndroidKeyStore";
    public static final String TYPE_ANDROID_CA_STORE = "AndroidCAStore";
    public static final String TYPE_BOUNCY_CASTLE = "BouncyCastle";
    public static final String TYPE_BKS = "BKS";
    public static final String TYPE_PKCS12 = "PKCS12";

    @Deprecated
    public static final String TYPE_PKCS12_DEF = "PKCS12-DEF";
    @Deprecated
    public static final String TYPE_BCPKCS12 = "BCPKCS12";

    private KeyStores() {
    }

    /**
     * Null until the first getSupportedTypes call publishes a set.
     */
    private static final AtomicReference<Set<String>> SUPPORTED_TYPES = new AtomicReference<>();

    /**
     * Gets a set of supported types of key store system. These types are declared in this class.
     */
    public static Set<String> getSupportedTypes() {
        Set<String> supportedTypes = SUPPORTED_TYPES.get();
        if (supportedTypes != null)
            return supportedTypes;

        Set<String> tmp = new HashSet<>();
        tmp.add(TYPE_ANDROID_CA_STORE);
        tmp.add(TYPE_ANDROID_KEY_STORE);
        tmp.add(TYPE_BKS);
        tmp.add(TYPE_BOUNCY_CASTLE);
        tmp.add(TYPE_PKCS12);
        supportedTypes = Collections.unmodifiableSet(tmp);

        // When threads race, only one set is stored and every caller returns that one; a losing
        // thread drops its own copy.
        return SUPPORTED_TYPES.compareAndSet(null, supportedTypes) ? supportedTypes : SUPPORTED_TYPES.get();
    }
}
