package bratania.android.res.intents;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Set;

/**
 * Contains some utilities for {@link Intent}.
 */
public final class Intents {

    /**
     * The {@code package} scheme.
     */
    public static final String SCHEME_PACKAGE	= "package";

    /**
     * The {@code tel} scheme.
     */
    public static final String SCHEME_TEL	= "tel";

    /**
     * The {@code mailto} scheme.
     */
    public static final String SCHEME_MAILTO	= "mailto";

    /**
     * The private constructor stops instantiation, because this class only holds static helpers.
     */
    private Intents() {
    }// Intents()

    /**
     * <p>
     * Builds the Intent's data. Without a data, some system apps like Notification and
     * PendingIntent will think that two different Intents is the same, and may not send the Intent
     * to the target.
     * </p>
     * <p>
     * The method will concat some different string to build the data. So before changing the
     * {@link Intent}, you may want to play around with
     * {@link android.app.PendingIntent#getActivity(Context, int, Intent, int)} method.
     * </p>
     *
     * @param context
     *            the context.
     * @param intent
     *            intent to get information from and modify.
     * @param defaultScheme
     *            default scheme. It's considered as default <b>because</b> if the given
     *            {@code intent} has had the data set (using {@link Intent#setData(Uri)}) then
     *            it is not used.
     * @return intent that has been built with additional data. Note that we just modify the given
     *         {@code intent} and return it.
     */
    public static Intent buildUri(final Context context, final Intent intent,
		    final String defaultScheme) {
	// Existing data is kept as the base, and only the extras are added as a query.
	Uri uri = intent.getData();

	if (uri == null) {
	    // The package name is used as the authority, so URIs from different apps differ.
	    Uri.Builder uriBuilder = new Uri.Builder().authority(context.getPackageName());
	    // An empty scheme leaves the URI without a scheme.
	    if (!TextUtils.isEmpty(defaultScheme)) uriBuilder.scheme(defaultScheme);
	    // Append component to path
	    ComponentName componentName = intent.getComponent();
	    if (componentName != null) {
		String componentString = componentName.getClassName();
		// Only the class name is appended, not the package part of the component.
		if (!TextUtils.isEmpty(componentString)) uriBuilder.appendPath(componentString);
	    }// if
	     // Append categories to path
	    Set<String> categories = intent.getCategories();
	    if (categories != null) {
		String categoriesArray[] = categories.toArray(new String[categories.size()]);
		// Categories are sorted so that the same set always gives the same path, whatever the
		// set's iteration order.
		Arrays.sort(categoriesArray);
		for (String category : categoriesArray) {
		    if (!TextUtils.isEmpty(category)) uriBuilder.appendPath(category);
		}// for
	    }// if
	     // Append action to path
	    String action = intent.getAction();
	    if (!TextUtils.isEmpty(action)) uriBuilder.appendPath(action);
	    uri = uriBuilder.build();
	}// if

	// Extras are always appended as sorted query parameters
	Bundle extraData = intent.getExtras();
	if (extraData != null && !extraData.isEmpty()) {
	    // Keys are sorted so that equal extras produce the same query string. For example, extras
	    // {b=2, a=1} append ?a=1&b=2.
	    String keysArray[] = extraData.keySet().toArray(new String[extraData.size()]);
	    Arrays.sort(keysArray);
	    Uri.Builder uriBuilder = uri.buildUpon();
	    for (String key : keysArray) {
		// Values are converted with String.valueOf, so a null value becomes "null" and arrays use
		// their default toString.
		uriBuilder.appendQueryParameter(key, String.valueOf(extraData.get(key)));
	    }// for
	    uri = uriBuilder.build();
	}// if
	// The Intent is modified in place. Calling this twice adds the extra parameters again to the
	// URI from the first call.
	intent.setData(uri);
	return intent;
    }// buildUri()

    /**
     * Take persistable URI permissions.
     *
     * @param resolver
     *            the resolver.
     * @param intent
     *            the intent.
     * @param flags
     *            {@link Intent#FLAG_GRANT_READ_URI_PERMISSION} and
     *            {@link Intent#FLAG_GRANT_WRITE_URI_PERMISSION}.
     */
    public static void takePersistableUriPermission(final ContentResolver resolver, final Intent intent, int flags) {
	// Only requested flags that the Intent actually carries are passed on, and of them only READ
	// and WRITE, the flags the resolver takes. For example, intent flags READ with requested
	// READ|WRITE gives READ.
	resolver.takePersistableUriPermission(intent.getData(), intent.getFlags() & flags
			& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }// takePersistableUriPermission()

    /**
     * Take persistable URI permissions.
     *
     * @param context
     *            the context.
     * @param intent
     *            the intent.
     * @param flags
     *            {@link Intent#FLAG_GRANT_READ_URI_PERMISSION} and
     *            {@link Intent#FLAG_GRANT_WRITE_URI_PERMISSION}.
     */
    public static void takePersistableUriPermission(final Context context, final Intent intent, int flags) {
	// This uses the context's ContentResolver.
	takePersistableUriPermission(context.getContentResolver(), intent, flags);
    }// takePersistableUriPermission()

    /**
     * Take persistable URI permissions with READ, WRITE and PREFIX.
     *
     * @param resolver
     *            the resolver.
     * @param intent
     *            the intent.
     */
    public static void takeAllPersistableUriPermissions(final ContentResolver resolver, final Intent intent) {
	// This requests all three grant flags, but only READ and WRITE present on the Intent survive
	// the mask; a prefix grant is persisted along with them.
	takePersistableUriPermission(resolver, intent, Intent.FLAG_GRANT_READ_URI_PERMISSION
			| Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
    }// takeAllPersistableUriPermissions()

    /**
     * Take persistable URI permissions with READ, WRITE and PREFIX.
     *
     * @param context
     *            the context.
     * @param intent
     *            the intent.
     */
    public static void takeAllPersistableUriPermissions(final Context context, final Intent intent) {
	// This resolves the ContentResolver from the context.
	takeAllPersistableUriPermissions(context.getContentResolver(), intent);
    }// takeAllPersistableUriPermissions()

    /**
     * Gets a clone message from the given {@code intent}.
     *
     * @param intent
     *            {@link Intent}.
     * @param key
     *            key.
     * @return we'll always get a clone message (using {@link Message#obtain(Message)}) from the given {@code intent} so
     *         you can do whatever you want without affecting the original message; or {@code null} if there is no
     *         {@link Message} with the given {@code key}.
     */
    public static Message cloneMessage(final Intent intent, final String key) {
	// A value under key that is not a Message makes the cast fail at runtime.
	Message result = intent.getParcelableExtra(key);
	// This returns a copy, so the caller can recycle it without affecting the extra.
	return result != null ? Message.obtain(result) : null;
    }// cloneMessage()
}
