package bratania.android.res.intents;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link Intent} builder for activities.
 */
public class ActivityBuilder extends IntentBuilder {

    /**
     * Every extra key below is prefixed with this class's fully qualified name, so the keys cannot
     * collide with extras that other code puts on the same Intent.
     */
    private static final String CLASSNAME		= ActivityBuilder.class.getName();
    /**
     * See {@link #setTitle(CharSequence)}. It's a string or resource ID.
     */
    public static final String	EXTRA_TITLE		= CLASSNAME + ".TITLE";
    /**
     * Theme.
     */
    public static final String	EXTRA_THEME		= CLASSNAME + ".THEME";
    /**
     * See {@link #setStyles(int...)}. Default is empty.
     */
    public static final String	EXTRA_STYLES		= CLASSNAME + ".STYLES";
    /**
     * See {@link #setAttrStyles(int...)}. Default is empty.
     */
    public static final String	EXTRA_ATTR_STYLES	= CLASSNAME + ".ATTR_STYLES";

    /**
     * Creates new instance of {@link ActivityBuilder}.
     *
     * @param context
     *            the context. Cannot be {@code null}.
     * @param intent
     *            the {@link Intent} object.
     */
    public ActivityBuilder(final Context context, final Intent intent) {
	// The Intent is kept as given and is not copied, so changes made through this builder also
	// change the caller's Intent object.
	super(context, intent);
    }// ActivityBuilder()

    /**
     * Creates new instance of {@link ActivityBuilder}.
     *
     * @param context
     *            the context. Cannot be {@code null}.
     * @param cls
     *            the target activity {@link Class}.
     */
    public ActivityBuilder(final Context context, final Class<? extends Activity> cls) {
	// This creates an explicit Intent that targets the given activity class in the context's own
	// package.
	this(context, new Intent(context, cls));
    }// ActivityBuilder()

    /**
     * This is the activity variant of building a PendingIntent. If
     * isAutoBuildUriForPendingIntent() is set, the Intent's data is rewritten before the
     * PendingIntent is created.
     */
    public PendingIntent buildPendingIntent(int requestCode, int flags, Bundle options) {
	return buildActivityPendingIntent(requestCode, flags, options);
    }// buildPendingIntent()

    /**
     * Passing null options means PendingIntent.getActivity is called without activity options.
     */
    public PendingIntent buildPendingIntent(int requestCode, int flags) {
	return buildPendingIntent(requestCode, flags, null);
    }// buildPendingIntent()

    /**
     * Starts an activity with so you don't have to call {@link Context#startActivity(Intent)} yourself.
     *
     * @see #startForResult(Activity, int)
     * @see #startForResult(Activity, int, Bundle)
     */
    public void start() {
	// This delegates to Context#startActivity. When the context is not an Activity, the caller has
	// to add FLAG_ACTIVITY_NEW_TASK first, for example through makeNewTask().
	startActivity();
    }// start()

    /**
     * Starts an activity and waits for its result.
     *
     * @param activity
     *            the activity that will receive the result via {@link Activity#onActivityResult(int, int, Intent)}.
     * @param requestCode
     *            the request code.
     * @param options
     *            {@link Activity#startActivityForResult(Intent, int, Bundle)}.
     */
    public void startForResult(final Activity activity, int requestCode, final Bundle options) {
	// The result is delivered to the given activity, so it must be the one that will handle
	// onActivityResult for requestCode.
	activity.startActivityForResult(build(), requestCode, options);
    }// startForResult()

    /**
     * Starts an activity and waits for its result.
     *
     * @param activity
     *            the activity that will receive the result via {@link Activity#onActivityResult(int, int, Intent)}.
     * @param requestCode
     *            the request code.
     */
    public void startForResult(final Activity activity, int requestCode) {
	// Passing null options starts the activity without activity options.
	startForResult(activity, requestCode, null);
    }// startForResult()

    /**
     * Starts an activity and waits for its result.
     *
     * @param fragment
     *            the fragment that will trigger {@link Fragment#onActivityResult(int, int, Intent)}.
     * @param requestCode
     *            request code.
     * @see #startForResult(Fragment, int, Bundle)
     */
    public void startForResult(final Fragment fragment, int requestCode) {
	// The result comes back through the fragment's onActivityResult rather than the host
	// activity's.
	fragment.startActivityForResult(build(), requestCode);
    }// startForResult()

    /**
     * Starts an activity and waits for its result.
     *
     * @param fragment
     *            the fragment that will trigger {@link Fragment#onActivityResult(int, int, Intent)}.
     * @param requestCode
     *            request code.
     * @param options
     *            {@link Fragment#startActivity(Intent, Bundle)}.
     */
    public void startForResult(final Fragment fragment, int requestCode, final Bundle options) {
	// This overload forwards options to Fragment#startActivityForResult together with the request
	// code.
	fragment.startActivityForResult(build(), requestCode, options);
    }// startForResult()

    /**
     * Sets the activity label.
     * <p>
     * <b>Note</b>: internally, put an extra with name {@link #EXTRA_TITLE}, value is a
     * {@link CharSequence}.
     * </p>
     *
     * @param title
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setTitle(final CharSequence title) {
	// Both overloads of setTitle share EXTRA_TITLE, so the last call wins. Readers must accept
	// either a CharSequence or an int under this key.
	getIntent().putExtra(EXTRA_TITLE, title);
	// The unchecked cast lets chained calls keep the subclass type. It only holds when T matches
	// the builder's real runtime class.
	return (T) this;
    }// setTitle()

    /**
     * Sets the activity label.
     * <p>
     * <b>Note</b>: internally, put an integer extra with name {@link #EXTRA_TITLE}, value is the given string
     * resource ID. If it's {@code 0}, the extra is removed.
     * </p>
     *
     * @param resId
     *            string resource id.
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setTitle(int resId) {
	// A resource ID of 0 is treated as "no title" and clears any title set earlier, including one
	// set as a CharSequence.
	if (resId != 0) {
	    getIntent().putExtra(EXTRA_TITLE, resId);
	} else getIntent().removeExtra(EXTRA_TITLE);
	return (T) this;
    }// setTitle()

    /**
     * Sets the theme. If it's {@code 0}, the extra is removed.
     *
     * @param themeResId
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setTheme(int themeResId) {
	// A theme of 0 clears the extra, so a reader never receives 0 as a theme ID.
	if (themeResId != 0) {
	    getIntent().putExtra(EXTRA_THEME, themeResId);
	} else getIntent().removeExtra(EXTRA_THEME);
	return (T) this;
    }// setTheme()

    /**
     * Internally, put an integer array list extra with name {@link #EXTRA_STYLES}.
     *
     * @param styleResIds
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setStyles(final ArrayList<Integer> styleResIds) {
	// Null and empty lists both remove the extra, so EXTRA_STYLES is either absent or non-empty.
	// The given list itself is handed to the Intent.
	if (styleResIds != null && styleResIds.size() > 0) {
	    getIntent().putIntegerArrayListExtra(EXTRA_STYLES, styleResIds);
	} else getIntent().removeExtra(EXTRA_STYLES);
	return (T) this;
    }// setStyles()

    /**
     * Internally, put an integer array list extra with name {@link #EXTRA_STYLES}.
     *
     * @param styleResIds
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setStyles(int... styleResIds) {
	// styles stays null when there are no IDs, so the setStyles(ArrayList) overload removes the
	// extra.
	ArrayList<Integer> styles = null;
	if (styleResIds != null && styleResIds.length > 0) {
	    styles = new ArrayList<>();
	    for (int resId : styleResIds) {
		styles.add(resId);
	    }// for
	}// if
	// The call is routed through the ArrayList overload so the empty-removes rule lives in one
	// place.
	return setStyles(styles);
    }// setStyles()

    /**
     * Internally, put an integer array list extra with name {@link #EXTRA_STYLES}.
     *
     * @param styleResIds
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setStyles(final Collection<Integer> styleResIds) {
	// An ArrayList is passed through as-is, even when empty, because the ArrayList overload
	// removes empty lists. Any other empty or null collection becomes null. For example, a HashSet
	// {3, 1} becomes a new ArrayList in the set's own iteration order.
	return setStyles(styleResIds instanceof ArrayList                                                        ? (ArrayList<Integer>) styleResIds
			: (styleResIds != null && styleResIds.size() > 0 ? new ArrayList<>(styleResIds) : null));
    }// setStyles()

    /**
     * Adds more style.
     * <p>
     * <b>Note</b>: internally, get an {@link Intent#getIntegerArrayListExtra(String)} object with key
     * {@link #EXTRA_STYLES}. If it's {@code null}, create new {@link ArrayList}. Then, all given {@code styleResIds}
     * will be added to the {@link ArrayList}, then pass it to {@link #setStyles(ArrayList)}.
     * </p>
     *
     * @param styleResIds
     *            style resource IDs.
     */
    public <T extends ActivityBuilder> T addStyles(int... styleResIds) {
	// New IDs are appended after the existing styles, so order is preserved, for example [a] plus
	// (b, c) gives [a, b, c]. Duplicates are not filtered.
	ArrayList<Integer> styles = getIntent().getIntegerArrayListExtra(EXTRA_STYLES);
	// A missing extra starts a new list. Calling this with no IDs on an empty state leaves the
	// extra removed.
	if (styles == null) styles = new ArrayList<>();
	for (int itemRes : styleResIds) {
	    styles.add(itemRes);
	}// for
	return setStyles(styles);
    }// addStyles()

    /**
     * Inserts styles to given {@code index}.
     *
     * @param index
     *            from here, given styles will be inserted.
     * @param styleResIds
     *            style resource IDs.
     */
    public <T extends ActivityBuilder> T insertStyles(int index, int... styleResIds) {
	// The index must lie between 0 and the current list size, or ArrayList#add throws
	// IndexOutOfBoundsException. On a missing extra, only index 0 is valid.
	ArrayList<Integer> styles = getIntent().getIntegerArrayListExtra(EXTRA_STYLES);
	if (styles == null) styles = new ArrayList<>();
	for (int itemRes : styleResIds) {
	    // The index is incremented after each insert so the new IDs keep their argument order. For
	    // example, [a, d] with index 1 and (b, c) gives [a, b, c, d].
	    styles.add(index++, itemRes);
	}
	return setStyles(styles);
    }// insertStyles()

    /**
     * Internally, put an integer array list extra with name {@link #EXTRA_ATTR_STYLES}.
     *
     * @param attrResIds
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setAttrStyles(final ArrayList<Integer> attrResIds) {
	// The same rules as setStyles apply here, but for EXTRA_ATTR_STYLES: null or empty removes the
	// extra.
	if (attrResIds != null && attrResIds.size() > 0) {
	    getIntent().putIntegerArrayListExtra(EXTRA_ATTR_STYLES, attrResIds);
	} else getIntent().removeExtra(EXTRA_ATTR_STYLES);
	return (T) this;
    }// setAttrStyles()

    /**
     * Internally, put an integer array list extra with name {@link #EXTRA_ATTR_STYLES}.
     *
     * @param attrResIds
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setAttrStyles(int... attrResIds) {
	// attrs stays null for null or empty input, which leads to removal of the extra.
	ArrayList<Integer> attrs = null;
	if (attrResIds != null && attrResIds.length > 0) {
	    attrs = new ArrayList<>();
	    for (int resId : attrResIds) {
		attrs.add(resId);
	    }// for
	}// if
	return setAttrStyles(attrs);
    }// setAttrStyles()

    /**
     * Internally, put an integer array list extra with name {@link #EXTRA_ATTR_STYLES}.
     *
     * @param attrResIds
     * @return builder object.
     */
    public <T extends ActivityBuilder> T setAttrStyles(final Collection<Integer> attrResIds) {
	// An ArrayList is passed through as-is. Other collections are copied, and empty or null ones
	// become null.
	return setAttrStyles(attrResIds instanceof ArrayList                                             ? (ArrayList<Integer>) attrResIds
			: (attrResIds != null && attrResIds.size() > 0 ? new ArrayList<>(attrResIds) : null));
    }// setAttrStyles()

    /**
     * Adds more attribute style.
     * <p>
     * <b>Note</b>: internally, get an {@link Intent#getIntegerArrayListExtra(String)} object with key
     * {@link #EXTRA_ATTR_STYLES}. If it's {@code null}, create new {@link ArrayList}. Then, all given
     * {@code attrResIds} will be added to the {@link ArrayList}, then pass it to {@link #setAttrStyles(ArrayList)}.
     * </p>
     *
     * @param attrResIds
     *            attribute style resource IDs.
     */
    public <T extends ActivityBuilder> T addAttrStyles(int... attrResIds) {
	// New attribute IDs are appended after the existing ones, and duplicates are kept.
	ArrayList<Integer> attrs = getIntent().getIntegerArrayListExtra(EXTRA_ATTR_STYLES);
	if (attrs == null) attrs = new ArrayList<>();
	for (int itemRes : attrResIds) {
	    attrs.add(itemRes);
	}// for
	return setAttrStyles(attrs);
    }// addAttrStyles()

    /**
     * Inserts styles to given {@code index}.
     *
     * @param index
     *            from here, given styles will be inserted.
     * @param attrResIds
     *            style resource IDs.
     */
    public <T extends ActivityBuilder> T insertAttrStyles(int index, int... attrResIds) {
	// The index must lie between 0 and the current size, or ArrayList#add throws
	// IndexOutOfBoundsException.
	ArrayList<Integer> attrs = getIntent().getIntegerArrayListExtra(EXTRA_ATTR_STYLES);
	if (attrs == null) attrs = new ArrayList<>();
	for (int itemRes : attrResIds) {
	    // The index is advanced after each insert so the inserted IDs stay in argument order.
	    attrs.add(index++, itemRes);
	}
	return setAttrStyles(attrs);
    }// insertAttrStyles()

    /**
     * Adds new task flag.
     *
     * @return builder object.
     * @see Intent#FLAG_ACTIVITY_NEW_TASK
     */
    public <T extends ActivityBuilder> T makeNewTask() {
	// Flags are OR-ed into the existing ones; earlier flags are never cleared.
	return addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }// makeNewTask()

    /**
     * Adds 3 flags: {@link Intent#FLAG_ACTIVITY_NEW_TASK}, {@link Intent#FLAG_ACTIVITY_CLEAR_TOP} and
     * {@link Intent#FLAG_ACTIVITY_CLEAR_TASK}.
     *
     * @return builder object.
     */
    public <T extends ActivityBuilder> T makeRestartTask() {
	// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which is
	// why both are added in the same call.
	return addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }// makeRestartTask()

    /**
     * Transforms current intent into a launcher (with action {@link Intent#ACTION_MAIN} and category
     * {@link Intent#CATEGORY_LAUNCHER}).
     *
     * @return builder object.
     */
    public <T extends ActivityBuilder> T makeLauncher() {
	// The action is replaced, but the launcher category is added alongside any existing
	// categories.
	return setAction(Intent.ACTION_MAIN).addCategories(Intent.CATEGORY_LAUNCHER);
    }// makeLauncher()
}// ActivityBuilder
