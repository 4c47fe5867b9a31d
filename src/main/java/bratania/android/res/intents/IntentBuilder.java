package bratania.android.res.intents;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.Log;

import bratania.android.res.Res;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * A base class for {@link Intent} builder. All subclasses don't have to have
 * their own {@link Intent} object; the builder class will create it.
 * <p>
 * This class has some shortcut methods for you to work with your activities:
 * </p>
 * <ul>
 * <li>{@link #addMessengers(Messenger...)}.</li>
 * <li>{@link #cloneMessage(String)}.</li>
 * <li>{@link #addCategories(String...)}.</li>
 * <li>{@link #removeCategories(String...)}.</li>
 * <li>{@link #setAction(String)}.</li>
 * <li>{@link #setData(Uri)}.</li>
 * <li>{@link #addFlags(int)}.</li>
 * <li>{@link #addMessengers(Messenger...)}.</li>
 * <li>{@link #removeMessengers(Messenger...)}.</li>
 * <li>{@link #clearMessengers()}.</li>
 * </ul>
 */
public class IntentBuilder {
    /**
     * The extra holds a single caller-defined value whose type depends on the argument given to
     * setCallerAttachment.
     */
    public static final String EXTRA_CALLER_ATTACHMENT = IntentBuilder.class.getName() + ".CALLER_ATTACHMENT";
    /**
     * The key to the messengers.
     *
     * @see #addMessengers(Intent, Messenger...)
     */
    public static final String EXTRA_MESSENGERS = IntentBuilder.class.getName() + ".MESSENGERS";
    /**
     * Pending intents.
     *
     * @see #sendPostPendingIntents(Intent)
     */
    public static final String EXTRA_POST_PENDING_INTENTS = IntentBuilder.class.getName() + ".POST_PENDING_INTENTS";

    /**
     * Gets messengers list in the {@code intent}.
     *
     * @param intent
     *            {@link Intent}.
     * @return messengers list or {@code null} if not found.
     */
    public static ArrayList<Messenger> getMessengers(final Intent intent) {
	// This returns null when the extra is absent.
	return intent
			.getParcelableArrayListExtra(EXTRA_MESSENGERS);
    }// getMessengers()

    /**
     * Merging through a HashSet drops duplicates, using Messenger equality, but the resulting list
     * order is not stable across calls.
     */
    public static void addMessengers(final Intent intent, Messenger... values) {
	ArrayList<Messenger> messengers = getMessengers(intent);
	if (messengers == null) messengers = new ArrayList<>();

	// Existing messengers are copied into the set before the new ones are added, so messengers
	// already stored are kept.
	HashSet<Messenger> set = new HashSet<>(messengers);
	Collections.addAll(set, values);

	intent.putParcelableArrayListExtra(EXTRA_MESSENGERS, new ArrayList<>(set));
    }// addMessengers()

    /**
     * A missing or empty list returns early without writing anything back.
     */
    public static void removeMessengers(final Intent intent, Messenger... values) {
	ArrayList<Messenger> messengers = getMessengers(intent);
	if (messengers == null || messengers.isEmpty())
	    return;

	for (Messenger item : values) {
	    // Only the first equal occurrence is removed per value. The list is still written back
	    // even when it ends up empty.
	    messengers.remove(item);
	}// for

	intent.putParcelableArrayListExtra(EXTRA_MESSENGERS, messengers);
    }// removeMessengers()

    /**
     * This removes the whole list under EXTRA_MESSENGERS.
     */
    public static void clearMessengers(final Intent intent) {
	intent.removeExtra(EXTRA_MESSENGERS);
    }// clearMessengers()

    /**
     * Gets {@link PendingIntent} list in the {@code intent}.
     *
     * @param intent
     *            {@link Intent}.
     * @return {@link PendingIntent} list or {@code null} if not found.
     */
    public static ArrayList<PendingIntent> getPostPendingIntents(final Intent intent) {
	// This returns null when the extra is absent.
	return intent
			.getParcelableArrayListExtra(EXTRA_POST_PENDING_INTENTS);
    }// getPostPendingIntents()

    /**
     * Adds some {@link PendingIntent}.
     *
     * @param intent
     *            {@link Intent}.
     * @param values
     *            {@link PendingIntent}s.
     */
    public static void addPostPendingIntents(final Intent intent, PendingIntent... values) {
	// Unlike the messenger list, pending intents are appended without dedup and in argument order.
	ArrayList<PendingIntent> pendingIntents = getPostPendingIntents(intent);
	if (pendingIntents == null) pendingIntents = new ArrayList<>();

	Collections.addAll(pendingIntents, values);

	intent.putParcelableArrayListExtra(EXTRA_POST_PENDING_INTENTS, pendingIntents);
    }// addPostPendingIntents()

    public static void removePostPendingIntents(final Intent intent, PendingIntent... values) {
	// A missing or empty list returns early and leaves the extra as it was.
	ArrayList<PendingIntent> pendingIntents = getPostPendingIntents(intent);
	if (pendingIntents == null || pendingIntents.isEmpty())
	    return;

	for (PendingIntent item : values) {
	    // Each value removes at most one equal entry from the list.
	    pendingIntents.remove(item);
	}// for

	intent.putParcelableArrayListExtra(EXTRA_POST_PENDING_INTENTS, pendingIntents);
    }// removePostPendingIntents()

    /**
     * This removes the whole pending-intent list.
     */
    public static void clearPostPendingIntents(final Intent intent) {
	intent.removeExtra(EXTRA_POST_PENDING_INTENTS);
    }// clearPostPendingIntents()

    /**
     * Sends the {@link PendingIntent}s. If {@code ignoreErrors} is {@code false}, this will stop at the first
     * {@link Throwable} thrown.
     *
     * @param intent
     *            the {@link Intent} contains the {@link PendingIntent} list.
     * @param ignoreErrors
     *            if this is set to {@code true}, this will continue running even if an error occurs, it will not throw an
     *            exception.
     * @return {@code true} if there are pending intents and no errors.
     * @throws RuntimeException
     *             contains original error thrown by {@link PendingIntent#send()}, if {@code ignoreErrors} is
     *             {@code false}.
     * @see #EXTRA_POST_PENDING_INTENTS
     */
    public static boolean sendPostPendingIntents(final Intent intent, boolean ignoreErrors)
		    throws RuntimeException {
	// The return value is false both when there is nothing to send and when an error occurred.
	ArrayList<PendingIntent> pendingIntents = getPostPendingIntents(intent);
	if (pendingIntents == null || pendingIntents.isEmpty()) return false;

	int numErrors = 0;
	for (PendingIntent pendingIntent : pendingIntents) {
	    try {
		// The intents are sent in list order.
		pendingIntent.send();
	    } catch (Throwable ex) {
		// In strict mode, the first failure is rethrown wrapped in a RuntimeException and later
		// intents are not sent.
		if (!ignoreErrors) throw new RuntimeException(ex);
		Log.e(Res.TAG, ex.getMessage(), ex);
		// In lenient mode, every intent is still attempted, and the error count decides the
		// result.
		++numErrors;
	    }// try
	}// for
	return numErrors == 0;
    }// sendPostPendingIntents()

    /**
     * @see #sendPostPendingIntents(Intent, boolean)
     */
    public static boolean sendPostPendingIntents(final Intent intent) {
	// By default errors are ignored, so this overload never throws because of a send failure.
	return sendPostPendingIntents(intent, true);
    }// sendPostPendingIntents()

    /**
     * The context is used for starting components and building PendingIntents. It is never
     * null-checked here.
     */
    private final Context	context;
    private final Intent	intent;

    /**
     * The flag is off by default, so the Intent data is left alone unless the caller enables it.
     */
    private boolean autoBuildUriForPendingIntent = false;

    /**
     * Creates new instance of {@link IntentBuilder}.
     *
     * @param context
     *            the context. Cannot be {@code null}.
     * @param intent
     *            the {@link Intent} object.
     */
    public IntentBuilder(Context context, Intent intent) {
	// Both fields are stored as given. The builder mutates this same Intent in every setter.
	this.context = context;
	this.intent = intent;
    }// IntentBuilder()

    /**
     * Creates new instance of {@link IntentBuilder}.
     *
     * @param context
     *            the context. Cannot be {@code null}.
     */
    public IntentBuilder(Context context) {
	// This starts with an empty Intent that has no component, action or data.
	this(context, new Intent());
    }// IntentBuilder()

    /**
     * @return the context passed to the constructor.
     */
    public Context getContext() {
	return context;
    }// getContext()

    /**
     * @return the {@link Intent}.
     */
    public Intent getIntent() {
	// This returns the live Intent and not a copy.
	return intent;
    }// getIntent()

    /**
     * Sets value for {@link #isAutoBuildUriForPendingIntent()}.
     *
     * @param value
     *            value.
     */
    public final void setAutoBuildUriForPendingIntent(final boolean value) {
	// The setting only affects the build*PendingIntent methods.
	autoBuildUriForPendingIntent = value;
    }// setAutoBuildUriForPendingIntent()

    /**
     * When building a pending Intent, whether to call
     * {@link Intents#buildUri(Context, Intent, String)} before building the pending Intent.
     * This is useful when you want create unique pending Intent.
     * <p>
     * <b>NOTE</b>: this should be used carefully with senders.
     * </p>
     *
     * @return the value.
     * @see #setAutoBuildUriForPendingIntent(boolean)
     */
    public final boolean isAutoBuildUriForPendingIntent() {
	return autoBuildUriForPendingIntent;
    }// isAutoBuildUriForPendingIntent()

    /**
     * This method is used internally but you can use anywhere you want.
     * <p>
     * You should have your own {@code buildPendingIntent(int, int, Bundle)} method:
     * </p>
     *
     * <pre>
     *     public PendingIntent buildPendingIntent(int requestCode, int flags, Bundle options)
     *     {
     *         return buildActivityPendingIntent(requestCode, flags, options);
     *     }//buildPendingIntent()
     * </pre>
     *
     * @param requestCode
     * @param flags
     * @param options
     * @return the pending Intent.
     * @see #isAutoBuildUriForPendingIntent()
     */
    protected PendingIntent buildActivityPendingIntent(int requestCode, int flags, Bundle options) {
	// This rewrites the Intent's data in place before the PendingIntent is built. Because the data
	// is part of Intent equality, different extras then give distinct PendingIntents.
	if (isAutoBuildUriForPendingIntent()) Intents.buildUri(context, intent, "res");
	// The options argument may be null.
	return PendingIntent.getActivity(context, requestCode, build(), flags, options);
    }// buildActivityPendingIntent()

    /**
     * @see #buildActivityPendingIntent(int, int, Bundle)
     */
    protected PendingIntent buildActivityPendingIntent(int requestCode, int flags) {
	// This passes null options.
	return buildActivityPendingIntent(requestCode, flags, null);
    }// buildActivityPendingIntent()

    /**
     * Helps you easily build and get the built Intent.
     *
     * @return the {@link #intent} object passed to the constructor.
     */
    public Intent build() {
	// This returns the same Intent object on every call, so later builder calls change Intents
	// already returned by build().
	return intent;
    }// build()

    protected PendingIntent buildServicePendingIntent(int requestCode, int flags) {
	// The data is rewritten in the same way as for activities, and the "res" scheme is only used
	// when the Intent has no data yet.
	if (isAutoBuildUriForPendingIntent()) Intents.buildUri(context, intent, "res");
	return PendingIntent.getService(context, requestCode, build(), flags);
    }// buildServicePendingIntent()

    protected PendingIntent buildBroadcastPendingIntent(int requestCode, int flags) {
	// This uses the same data rewrite before getBroadcast.
	if (isAutoBuildUriForPendingIntent()) Intents.buildUri(context, intent, "res");
	return PendingIntent.getBroadcast(context, requestCode, build(), flags);
    }// buildBroadcastPendingIntent()

    /**
     * Some times you want to attach your own stuff to the Intent, for example some values that are
     * related to the caller and called specifically by the caller. In this case, you can put an
     * object with extra key {@link #EXTRA_CALLER_ATTACHMENT} to the Intent.
     *
     * @param attachment
     *            the attachment. It must be one of followings:
     *            <ul>
     *            <li>{@link Character}.</li>
     *            <li>{@code char[]}.</li>
     *            <li>{@link String}.</li>
     *            <li>{@code String[]}.</li>
     *            <li>{@link CharSequence}.</li>
     *            <li>{@code CharSequence[]}.</li>
     *            <li>{@link Boolean}.</li>
     *            <li>{@code boolean[]}.</li>
     *            <li>{@link Byte}.</li>
     *            <li>{@code byte[]}.</li>
     *            <li>{@link Short}.</li>
     *            <li>{@code short[]}.</li>
     *            <li>{@link Integer}.</li>
     *            <li>{@code int[]}.</li>
     *            <li>{@link Long}.</li>
     *            <li>{@code long[]}.</li>
     *            <li>{@link Float}.</li>
     *            <li>{@code float[]}.</li>
     *            <li>{@link Double}.</li>
     *            <li>{@code double[]}.</li>
     *            <li>{@link Serializable}.</li>
     *            <li>{@link Bundle}.</li>
     *            <li>{@link Parcelable}.</li>
     *            <li>{@code Parcelable[]}.</li>
     *            </ul>
     *            otherwise this method will throw {@link IllegalArgumentException}.
     * @return this object.
     * @throws IllegalArgumentException
     *             if the given {@code attachment} is not one of the type above.
     * @see IntentBuilder
     * @see #EXTRA_CALLER_ATTACHMENT
     * @see #getIntent()
     */
    public <T extends IntentBuilder> T setCallerAttachment(final Object attachment) {
	// The order of checks matters. String is tested before CharSequence and Serializable, and the
	// boxed and array types before Serializable, so each value gets its typed putExtra. A Bundle
	// matches Serializable? No: Bundle is checked after Serializable, so a Parcelable that is also
	// Serializable is stored as Serializable. A null attachment matches nothing and throws.
	if (attachment instanceof Character) intent.putExtra(EXTRA_CALLER_ATTACHMENT, ((Character) attachment).charValue());
	else if (attachment instanceof char[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (char []) attachment);
	else if (attachment instanceof String) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (String) attachment);
	else if (attachment instanceof String[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (String []) attachment);
	else if (attachment instanceof CharSequence)
	    intent.putExtra(EXTRA_CALLER_ATTACHMENT, (CharSequence) attachment);
	else if (attachment instanceof CharSequence[])
	    intent.putExtra(EXTRA_CALLER_ATTACHMENT, (CharSequence []) attachment);
	else if (attachment instanceof Boolean) intent.putExtra(EXTRA_CALLER_ATTACHMENT, ((Boolean) attachment).booleanValue());
	else if (attachment instanceof boolean[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (boolean []) attachment);
	else if (attachment instanceof Byte) intent.putExtra(EXTRA_CALLER_ATTACHMENT, ((Byte) attachment).byteValue());
	else if (attachment instanceof byte[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (byte []) attachment);
	else if (attachment instanceof Short) intent.putExtra(EXTRA_CALLER_ATTACHMENT, ((Short) attachment).shortValue());
	else if (attachment instanceof short[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (short []) attachment);
	else if (attachment instanceof Integer) intent.putExtra(EXTRA_CALLER_ATTACHMENT, ((Integer) attachment).intValue());
	else if (attachment instanceof int[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (int []) attachment);
	else if (attachment instanceof Long) intent.putExtra(EXTRA_CALLER_ATTACHMENT, ((Long) attachment).longValue());
	else if (attachment instanceof long[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (long []) attachment);
	else if (attachment instanceof Float) intent.putExtra(EXTRA_CALLER_ATTACHMENT, ((Float) attachment).floatValue());
	else if (attachment instanceof float[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (float []) attachment);
	else if (attachment instanceof Double) intent.putExtra(EXTRA_CALLER_ATTACHMENT, ((Double) attachment).doubleValue());
	else if (attachment instanceof double[]) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (double []) attachment);
	else if (attachment instanceof Serializable)
	    intent.putExtra(EXTRA_CALLER_ATTACHMENT, (Serializable) attachment);
	else if (attachment instanceof Bundle) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (Bundle) attachment);
	else if (attachment instanceof Parcelable) intent.putExtra(EXTRA_CALLER_ATTACHMENT, (Parcelable) attachment);
	else if (attachment instanceof Parcelable[])
	    intent.putExtra(EXTRA_CALLER_ATTACHMENT, (Parcelable []) attachment);
	else {
	    // Any type not listed above, including null, ends here.
	    throw new IllegalArgumentException("Unsupported attachment: " + attachment);
	}// if
	return (T) this;
    }// setCallerAttachment()

    /**
     * Adds categories.
     *
     * @param categories
     *            categories.
     * @return this object.
     */
    public <T extends IntentBuilder> T addCategories(String... categories) {
	// A null varargs array throws NullPointerException. Categories that are already present are
	// not added twice.
	for (String c : categories) {
	    intent.addCategory(c);
	}// for
	return (T) this;
    }// addCategories()

    /**
     * Removes categories.
     *
     * @param categories
     *            categories.
     * @return this object.
     */
    public <T extends IntentBuilder> T removeCategories(String... categories) {
	// Removing a category that is not present has no effect.
	for (String c : categories) {
	    intent.removeCategory(c);
	}// for
	return (T) this;
    }// removeCategories()

    /**
     * Sets action.
     *
     * @param action
     *            action.
     * @return this object.
     */
    public <T extends IntentBuilder> T setAction(String action) {
	// This replaces the action. Null clears it.
	intent.setAction(action);
	return (T) this;
    }// setAction()

    /**
     * Sets data.
     *
     * @param data
     *            data.
     * @return this object.
     */
    public <T extends IntentBuilder> T setData(Uri data) {
	// Intent#setData also clears any MIME type that was set, for example the type set in the
	// EmailBuilder constructor.
	intent.setData(data);
	return (T) this;
    }// setData()

    /**
     * Adds flags.
     *
     * @param flags
     *            flags.
     * @return this object.
     */
    public <T extends IntentBuilder> T addFlags(int flags) {
	// Flags are OR-ed in, so this cannot unset flags.
	intent.addFlags(flags);
	return (T) this;
    }// addFlags()

    /**
     * <p>
     * Adds some messengers to the Intent, with data key {@link #EXTRA_MESSENGERS}. If the given
     * Messenger has already existed, it will not be added.
     * </p>
     * <p>
     * <b>Note</b>: this is for sending which means each messenger will receive an individual
     * message.
     * </p>
     *
     * @param messengers
     *            messengers.
     * @return this object.
     */
    public <T extends IntentBuilder> T addMessengers(Messenger... messengers) {
	// This goes through the static helper, so duplicates are dropped.
	addMessengers(intent, messengers);
	return (T) this;
    }// addMessengers()

    /**
     * Removes some messengers from the {@link Intent}. If the given messenger doesn't exist, it
     * will be ignored.
     *
     * @param messengers
     *            the messengers.
     * @return this object.
     */
    public <T extends IntentBuilder> T removeMessengers(Messenger... messengers) {
	// Messengers that are not in the list are ignored.
	removeMessengers(intent, messengers);
	return (T) this;
    }// removeMessengers()

    /**
     * Clears all messengers.
     *
     * @return this object.
     */
    public <T extends IntentBuilder> T clearMessengers() {
	// This removes the whole extra rather than storing an empty list.
	clearMessengers(intent);
	return (T) this;
    }// clearMessengers()

    /**
     * Adds some {@link PendingIntent}s.
     *
     * @param values
     *            the values.
     * @return this object.
     * @see #addMessengers(Messenger...)
     */
    public <T extends IntentBuilder> T addPostPendingIntents(PendingIntent... values) {
	// This appends without dedup, in the given order.
	addPostPendingIntents(intent, values);
	return (T) this;
    }// addPostPendingIntents()

    /**
     * At most one occurrence is removed per value.
     */
    public <T extends IntentBuilder> T removePostPendingIntents(PendingIntent... values) {
	removePostPendingIntents(intent, values);
	return (T) this;
    }// removePostPendingIntents()

    /**
     * This removes the EXTRA_POST_PENDING_INTENTS extra entirely.
     */
    public <T extends IntentBuilder> T clearPostPendingIntents() {
	clearPostPendingIntents(intent);
	return (T) this;
    }// clearPostPendingIntents()

    /**
     * <p>
     * Clones the message with given data key. Internally, this will parse the value that holds in
     * the Intent's extra data with key {@code key}. The message must be a {@link Parcelable}.
     * </p>
     * <p>
     * <b>Note</b>: this is for receiving, i.e. the Intent can be received from other processes.
     * </p>
     *
     * @param key
     *            key.
     * @return we'll always get a clone message (using {@link Message#obtain(Message)}) from the
     *         Intent; or {@code null} if there is no {@link Message} with the given
     *         {@code key}.
     */
    public Message cloneMessage(String key) {
	// This returns a copy obtained from the message, or null when the key is absent.
	return Intents.cloneMessage(intent, key);
    }// cloneMessage()

    /**
     * Starts an activity with so you don't have to call {@link Context#startActivity(Intent)}
     * yourself.
     */
    public void startActivity() {
	// Without an Activity context, FLAG_ACTIVITY_NEW_TASK is needed for this to start.
	context.startActivity(build());
    }// startActivity()

    /**
     * Starts a service with so you don't have to call {@link Context#startService(Intent)}
     * yourself.
     *
     * @return the actual ComponentName of the service that has been started, or null if the
     *         specified service does not exist.
     * @see Context#startService(Intent)
     */
    public ComponentName startService() {
	// This returns null when no matching service exists.
	return context.startService(build());
    }// startService()

    /**
     * Starts a service that is allowed to be running in the foreground. <br>
     * When starting with API level 26+, we use
     * {@link Context#startForegroundService(Intent)} and when starting with other API level, we
     * use {@link Context#startService(Intent)}.
     * <p>
     * <b>Note</b>: don't forget to add permission <tt>android.permission.FOREGROUND_SERVICE</tt>.
     * </p>
     *
     * @return The name of the component that was found and the service is now starting, or
     *         {@code null} if the specified service does not exist.
     */
    public ComponentName startForegroundService() {
	// The local variable shadows the field, and both hold the same Intent.
	Intent intent = build();
	// From API 26 onward, startForegroundService is used. The started service must then call
	// startForeground soon after, or the system stops it.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return context.startForegroundService(intent);
	return context.startService(intent);
    }// startForegroundService()
}// IntentBuilder
