package bratania.android.res;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Resource utilities.
 */
@SuppressWarnings("WeakerAccess")
public final class Ru {

    /**
     * {@code drawable} dir name.
     */
    public static final String DIR_DRAWABLE = "drawable";
    /**
     * {@code mipmap} dir name.
     */
    public static final String DIR_MIPMAP = "mipmap";
    /**
     * {@code anim} dir name.
     */
    public static final String DIR_ANIM = "anim";
    /**
     * {@code animator} dir name.
     */
    public static final String DIR_ANIMATOR = "animator";
    /**
     * {@code interpolator} dir name.
     */
    public static final String DIR_INTERPOLATOR = "interpolator";
    /**
     * {@code transition} dir name.
     */
    public static final String DIR_TRANSITION = "transition";
    /**
     * {@code layout} dir name.
     */
    public static final String DIR_LAYOUT = "layout";
    /**
     * {@code menu} dir name.
     */
    public static final String DIR_MENU = "menu";
    /**
     * {@code xml} dir name.
     */
    public static final String DIR_XML = "xml";
    /**
     * {@code raw} dir name.
     */
    public static final String DIR_RAW = "raw";
    /**
     * {@code color} dir name.
     */
    public static final String DIR_COLOR = "color";
    /**
     * {@code values} dir name.
     */
    public static final String DIR_VALUES = "values";
    /**
     * The path separator <code>'/'</code>.
     */
    public static final char URI_PATH_SEPARATOR = '/';

    /**
     * {@code android_asset} path.
     */
    public static final String ANDROID_ASSET = "android_asset";
    /**
     * Path separator <code>'/'</code> in an asset file.
     */
    public static final char ASSET_PATH_SEPARATOR = '/';


    /**
     * Resolves ID of a resource that is mapped with input attribute.
     *
     * @param context      the {@link Context}.
     * @param attr         the attribute.
     * @param defaultResId if input <code>attr</code> is not exist in current theme, return this.
     * @return the resource ID.
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static int resolveResourceId(Context context, int attr, int defaultResId) throws Resources.NotFoundException {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so a chain of theme references is followed down to the final
        // resource ID; a value that is not a resource, such as a literal color, gives resourceId
        // 0.
        if (context.getTheme().resolveAttribute(attr, value, true)) return value.resourceId;
        return defaultResId;
    }//resolveResourceId()

    /**
     * Similar to {@link #resolveResourceId(Context, int, int)} but input default value is {@code 0} (zero).
     *
     * @param context the {@link Context}.
     * @param attr    the attribute.
     * @return the resource ID.
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static int resolveResourceId(Context context, int attr) throws Resources.NotFoundException {
        return resolveResourceId(context, attr, 0);
    }//resolveResourceId()

    /**
     * Returns the color represented by input index. Returned value might be resolved into another index, based on type
     * of {@link TypedArray#peekValue(int)}.
     *
     * @param context      the {@link Context}.
     * @param a            the {@link TypedArray}.
     * @param index        the index.
     * @param defaultColor what to return if trying to resolve fails.
     * @return the resolved color.
     */
    public static int resolveColor(Context context, TypedArray a, int index, int defaultColor) throws Resources.NotFoundException {
        // peekValue returns null when the index has no value, which yields the default without
        // touching the theme.
        TypedValue value = a.peekValue(index);
        if (value == null) return defaultColor;
        // A theme attribute reference like ?colorAccent is resolved against the current theme; its
        // resolved data is returned as the color.
        if (value.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedValue resolved = new TypedValue();
            return context.getTheme().resolveAttribute(value.data, resolved, true)
                    ? resolved.data
                    : defaultColor;
        }//if
        return a.getColor(index, defaultColor);
    }//resolveColor()

    /**
     * Similar to {@link Context#getColor(int)}.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static int getColor(Context context, int id) throws Resources.NotFoundException {
        // Context.getColor needs API 23 or later.
        return context.getColor(id);
    }//getColor()

    /**
     * Returns a color resource mapped by input attribute. Might return input <code>defaultColor</code>.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static int getAttrColor(Context context, int attr, int defaultColor) throws Resources.NotFoundException {
        int resId = resolveResourceId(context, attr);
        // 0 means the attribute was missing from the theme, so the default color is returned
        // instead of looking up resource 0.
        return resId != 0 ? getColor(context, resId) : defaultColor;
    }//getAttrColor()

    /**
     * Similar to {@link Context#getDrawable(int)}.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static Drawable getDrawable(Context context, int id) throws Resources.NotFoundException {
        // Context.getDrawable needs API 21 or later.
        return context.getDrawable(id);
    }//getDrawable()

    /**
     * Returns a drawable resource mapped by input attribute. Falls back to input <code>defaultDrawableId</code> if the
     * attribute is not in the theme; returns {@code null} if the resulting ID is <code>0</code>.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static Drawable getAttrDrawable(Context context, int attr, int defaultDrawableId) throws Resources.NotFoundException {
        int resId = resolveResourceId(context, attr, defaultDrawableId);
        // An ID of 0 gives null rather than a lookup that would throw.
        return resId == 0 ? null : getDrawable(context, resId);
    }//getAttrDrawable()

    /**
     * Similar to {@link #getAttrDrawable(Context, int, int)} but default value for <code>defaultDrawableId</code> is
     * <code>0</code>.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static Drawable getAttrDrawable(Context context, int attr) throws Resources.NotFoundException {
        return getAttrDrawable(context, attr, 0);
    }//getAttrDrawable()

    /**
     * Creates a {@link Uri} that references to resource ID. Internally, we use {@link
     * Uri.Builder#appendPath(String)} to append resource ID. For example, if you call {@link
     * Context#getPackageName()} <code>my.package</code> and <code>id</code> is <code>0x1234</code>, the result
     * might be:
     *
     * <pre>android.resource://my.package/4660</pre>
     */
    public static Uri getResIdUri(Context context, int id) {
        // The ID goes in as a decimal path segment, so 0x1234 becomes "4660".
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(Integer.toString(id))
                .build();
    }//getResIdUri()

    /**
     * Creates a {@link Uri} that references to a resource by its full name from {@link Resources#getResourceName(int)}.
     * For example, if the resource name is <code>my.package:drawable/icon</code>, the result might be:
     *
     * <pre>android.resource://my.package/drawable/icon</pre>
     */
    public static Uri getResNameUri(Context context, int id) {
        // getResourceName gives "package:type/name"; replacing ':' with '/' turns it into the
        // authority and path, and it throws NotFoundException for an unknown ID.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourceName(id)
                .replace(':', '/'));
    }//getResNameUri

    /**
     * Returns a URI to the input <code>path</code> in <code>android_asset</code>.
     */
    public static Uri getAssetUri(final Context context, final String path) {
        return Uri.parse(ContentResolver.SCHEME_FILE + ":///"
                + ANDROID_ASSET
                + ASSET_PATH_SEPARATOR
                + path);
    }//getAssetUri()

    /**
     * Converts size of an object in density-independent-pixels (<b>dip</b>) to real pixels.
     *
     * @param ctx  the {@link Context}.
     * @param size size in <b>dip</b>.
     * @return size in pixels.
     */
    public static float applyDimensionDip(Context ctx, float size) {
        return applyDimensionDip(ctx.getResources(), size);
    }//applyDimensionDip()

    /**
     * Converts size of an object in density-independent-pixels (<b>dip</b>) to real pixels.
     *
     * @param res  the {@link Resources}.
     * @param size size in <b>dip</b>.
     * @return size in pixels.
     */
    public static float applyDimensionDip(Resources res, float size) {
        return applyDimensionDip(res.getDisplayMetrics(), size);
    }//applyDimensionDip()

    /**
     * Converts size of an object in density-independent-pixels (<b>dip</b>) to real pixels.
     *
     * @param metrics the {@link DisplayMetrics}.
     * @param size    size in <b>dip</b>.
     * @return size in pixels.
     */
    public static float applyDimensionDip(DisplayMetrics metrics, float size) {
        // With density 2.0, a size of 16 dip gives 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics);
    }//applyDimensionDip()

    /**
     * Converts size of an object in scale-independent-pixels (<b>sp</b>) to real pixels.
     *
     * @param ctx  the {@link Context}.
     * @param size size in <b>sp</b>.
     * @return size in pixels.
     */
    public static float applyDimensionSp(Context ctx, float size) {
        return applyDimensionSp(ctx.getResources(), size);
    }//applyDimensionSp()

    /**
     * Converts size of an object in scale-independent-pixels (<b>sp</b>) to real pixels.
     *
     * @param res  the {@link Resources}.
     * @param size size in <b>sp</b>.
     * @return size in pixels.
     */
    public static float applyDimensionSp(Resources res, float size) {
        return applyDimensionSp(res.getDisplayMetrics(), size);
    }//applyDimensionSp()

    /**
     * Converts size of an object in scale-independent-pixels (<b>sp</b>) to real pixels.
     *
     * @param metrics the {@link DisplayMetrics}.
     * @param size    size in <b>sp</b>.
     * @return size in pixels.
     */
    public static float applyDimensionSp(DisplayMetrics metrics, float size) {
        // Sp also scales by the user's font size setting: with scaledDensity 3.0, 14 sp gives 42
        // pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics);
    }//applyDimensionSp()

    /**
     * For API version &lt; 24, behavior is same as {@link Html#fromHtml(String)}.<br> Or else, behavior is same as
     * {@link Html#fromHtml(String, int)} with the flag is always {@link Html#FROM_HTML_MODE_LEGACY}.
     */
    public static Spanned fromHtml(String html) {
        // The one-argument fromHtml is deprecated from API 24, so the flag form with
        // FROM_HTML_MODE_LEGACY is used there to keep the same output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }//if... else...
    }//fromHtml()

    /**
     * Similar to {@link #fromHtml(String)} but input string is from
     * {@link Context#getString(int)}.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static Spanned fromHtml(Context context, int id) throws Resources.NotFoundException {
        return fromHtml(context.getString(id));
    }//fromHtml()

    /**
     * Similar to {@link #fromHtml(String)} but input string is from
     * {@link Context#getString(int, Object...)}.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static Spanned fromHtml(Context context, int id, Object... formatArgs) throws Resources.NotFoundException {
        return fromHtml(context.getString(id, formatArgs));
    }//fromHtml()

    /**
     * Checks if a list of permissions are granted.
     *
     * @param context     the {@link Context}.
     * @param permissions the list of permissions to check. This is the combination of many permission strings in {@link
     *                    android.Manifest.permission}.
     * @return {@code true} if none of the specified permissions returns {@link PackageManager#PERMISSION_DENIED}.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Only PERMISSION_DENIED fails the check; an empty list returns true.
        for (String permission : permissions) if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
            return false;
        return true;
    }//hasPermissions()

    /**
     * Determines whether two int-resources <b>really</b> contain the same value.
     *
     * @param res   the {@link Resources}.
     * @param intId first int-resource ID.
     * @param id2   second one.
     * @return {@code true} if the int represented by <code>intId</code> equals with one represented by <code>id2</code>.
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static boolean sameInt(Resources res, int intId, int id2) throws Resources.NotFoundException {
        // Compares the values after resource qualifiers are applied, so two IDs can match on one
        // device configuration and differ on another.
        return res.getInteger(intId) == res.getInteger(id2);
    }//sameInt()

    /**
     * Similar to {@link #sameInt(Resources, int, int)} but using {@link Context}.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static boolean sameInt(Context context, int intId, int id2) throws Resources.NotFoundException {
        return sameInt(context.getResources(), intId, id2);
    }//sameInt()

    /**
     * Determines whether two boolean-resources <b>really</b> have the same value.
     *
     * @param res    the {@link Resources}.
     * @param boolId first boolean-resource ID.
     * @param id2    second one.
     * @return {@code true} if two boolean-resources have the same value.
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static boolean sameBool(Resources res, int boolId, int id2) throws Resources.NotFoundException {
        return res.getBoolean(boolId) == res.getBoolean(id2);
    }//sameBool()

    /**
     * Similar to {@link #sameBool(Resources, int, int)} but using {@link Context}.
     *
     * @throws Resources.NotFoundException when resources is not found.
     */
    public static boolean sameBool(Context context, int boolId, int id2) throws Resources.NotFoundException {
        return sameBool(context.getResources(), boolId, id2);
    }//sameBool()

    /**
     * Holds only static helpers; the private constructor keeps it from being created.
     */
    private Ru() {}
}//class Ru
