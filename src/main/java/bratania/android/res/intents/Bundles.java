package bratania.android.res.intents;

import android.os.Bundle;
import android.os.Message;

/**
 * A utility class for {@link Bundle}.
 */
public final class Bundles {

    /**
     * The private constructor stops instantiation, because this class only holds static helpers.
     */
    private Bundles() {
    }// Bundles()

    /**
     * Gets a clone message from the given {@code params}.
     *
     * @param params
     *            parameters.
     * @param key
     *            key.
     * @return we'll always get a clone message (using
     *         {@link Message#obtain(Message)}) from the given {@code params} so
     *         you can do whatever you want without affecting the original
     *         message; or {@code null} if there is no {@link Message} with the
     *         given {@code key}.
     */
    public static Message cloneMessage(final Bundle params, final String key) {
	// params must not be null. A value under key that is not a Message makes the cast fail at
	// runtime.
	Message result = params.getParcelable(key);
	// The obtained copy is returned, so the caller can change or recycle it without touching the
	// stored message.
	return result != null ? Message.obtain(result) : null;
    }// cloneMessage()
}
