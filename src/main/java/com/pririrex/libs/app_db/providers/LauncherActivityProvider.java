package com.pririrex.libs.app_db.providers;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.text.TextUtils;

import com.pririrex.libs.app_db.AppDb;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTimingTable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;

/**
 * A provider to provide apps installed in device. The difference between this provider and others
 * is we take and store custom icon files for each activity.
 * <ol type="1">
 * <li>Call {@link #sayHi(Context, ComponentName)} to make sure the provider is available. When its
 * content URI is queried and the database is empty, it will
 * {@link #generateActivityIcon(Context, ComponentName, String, String, Uri) generate icon files}
 * for all launcher activities installed in device.</li>
 * <li>When an app is installed or removed, you call
 * {@link #generateActivityIcon(Context, ComponentName, String, String, Uri)} or
 * {@link #deleteIconUri(Context, ComponentName, Uri)} respectively.</li>
 * <li>If another package needs access, grant permissions first with
 * {@link #grantUriPermissions(Context, Class, String)}.</li>
 * </ol>
 * 
 */
public class LauncherActivityProvider extends SimpleProvider {

    /**
     * The directory that its parent is directory by
     * {@link Context#getDir(String, int)}{@code (}
     * {@value #APP_ICONS_DIR_NAME}
     * {@code , Context.MODE_PRIVATE)} that contains all app icons.
     */
    public static final String APP_ICONS_DIR_NAME = AppDb.LIB_CODE_NAME + "." + AppDb.UUID + ".app-icons";

    private static final String CLASSNAME = LauncherActivityProvider.class.getName();

    /**
     * Parameter key must be "raw_query". This is to query raw data from database. <b>It does not
     * work with {@link Uri.Builder}.</b>
     */
    public static final String PARAM_RAW_QUERY = "raw_query";

    /** Constants for URI matcher. */
    private static final int MATCH_CMD_URI = 0;

    /** Say hi to make sure this provider is available. */
    protected static final String CMD_HI = "hi";

    /** Path part for command. */
    protected static final String PATH_PART_CMD = "cmd";

    /** See {@link #generateActivityIcon(Context, ComponentName, String, String, Uri)}. */
    protected static final String CMD_GENERATE_ICON_URI = "generate_icon_uri";

    /** See {@link #deleteIconUri(Context, ComponentName, Uri)}. */
    protected static final String CMD_DELETE_ICON_URI = "delete_icon_uri";

    /** For {@link #CMD_GENERATE_ICON_URI}. */
    protected static final String PARAM_PACKAGE_NAME = "package_name",
            PARAM_ACTIVITY_CLASS_NAME = "activity_class_name";

    /** For {@link #CMD_GENERATE_ICON_URI}. */
    protected static final String PARAM_OUTPUT_URI = "output_uri";

    /** For {@link #CMD_DELETE_ICON_URI}. */
    protected static final String PARAM_ICON_URI = "icon_uri";

    /**
     * Grant permissions for URI of this provider and of {@link LibSettings}.
     * 
     * @param context
     * @param cls
     *            the provider's class.
     * @param packageName
     *            the package name
     * @return the granted base URIs.
     */
    public static Uri[] grantUriPermissions(Context context, final Class<? extends LauncherActivityProvider> cls,
            String packageName) {
        String authorities = getAuthorities(context, cls);
        String libSettingsAuthorities = getAuthorities(context, LibSettings.class);
        // Both base URIs carry no path, so the prefix flag below is what extends each grant to
        // every path under the authority.
        Uri providerUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authorities).build();
        Uri libSettingsUri =
                new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(libSettingsAuthorities).build();
        Uri[] uris = new Uri[] { providerUri, libSettingsUri };
        // Persistable lets the receiving package keep the grant across restarts by taking it;
        // prefix covers command and table URIs alike.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
        for (final Uri uri : uris) {
            context.grantUriPermission(packageName, uri, flags);
        }

        return uris;
    }

    /* PUBLIC STATIC ************************************************************/
    /* PUBLIC STATIC ************************************************************/
    /* PUBLIC STATIC ************************************************************/

    /**
     * Default {@link #generateActivityIcon(Context, Uri, String, String, Uri) output URI} that is
     * used by {@link #generateActivityIcon(Context, Class, String, String, Uri)}.
     * <p>
     * URI: {@code file://}{@linkplain File#getAbsolutePath() absolute path} of {@code directory
     * packageName + "," + activityClassName}.
     * </p>
     * 
     * @param context
     * @param cls
     * @param packageName
     * @param activityClassName
     * @return the URI, or {@code null} if the directory could not be created.
     */
    public static final Uri getDefaultActivityIconUri(Context context,
            Class<? extends LauncherActivityProvider> cls, String packageName,
            String activityClassName) {
        // Files end up at getDir(APP_ICONS_DIR_NAME)/<provider class
        // name>/<packageName>,<activityClassName>; for example package "p" and activity "p.Main"
        // give the file "p,p.Main".
        final File dir = new File(
                context.getDir(LauncherActivityProvider.APP_ICONS_DIR_NAME, Context.MODE_PRIVATE),
                cls.getName());
        // mkdirs() returns false when the directory already exists, so it is only tried when
        // isDirectory() is false.
        if (!dir.isDirectory() && !dir.mkdirs())
            return null;

        return Uri.fromFile(new File(dir, packageName + "," + activityClassName));
    }

    /**
     * Make sure the provider with the specific {@link Uri} to this provider is available.
     * <p>
     * This function is not expected to be ran on UI thread.
     * </p>
     * 
     * @param context
     * @param uri
     *            the base {@link Uri}, without command.
     * @see #sayHi(Context, Class)
     * @see #sayHi(Context, ComponentName)
     * @see #sayHi(Context, String)
     * @see #getAuthorities(Context, ComponentName)
     */
    public static final boolean sayHi(Context context, Uri uri) {
        // Builds <base>/cmd/hi, which the provider's insert answers by returning the same URI.
        Uri cmdUri = uri.buildUpon().appendPath(PATH_PART_CMD).appendPath(CMD_HI).build();
        try {
            // Any failure, such as an unknown authority or a provider that throws, counts as
            // unavailable rather than propagating.
            return cmdUri.equals(context.getContentResolver().insert(cmdUri, new ContentValues()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Making sure the provider with this authority is available.
     * <p>
     * This function is not expected to be ran on UI thread.
     * </p>
     * 
     * @param context
     * @param authority
     * @see #sayHi(Context, Class)
     * @see #sayHi(Context, ComponentName)
     * @see #sayHi(Context, Uri)
     * @see #getAuthorities(Context, ComponentName)
     */
    public static final boolean sayHi(Context context, String authority) {
        return sayHi(
                context,
                new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build());
    }

    /**
     * Making sure the provider {@code cls} is available.
     * <p>
     * This function is not expected to be ran on UI thread.
     * </p>
     * 
     * @param context
     * @param cls
     * @see #sayHi(Context, ComponentName)
     * @see #sayHi(Context, Uri)
     * @see #sayHi(Context, String)
     * @see #getAuthorities(Context, ComponentName)
     */
    public static final boolean sayHi(Context context, Class<? extends LauncherActivityProvider> cls) {
        return sayHi(context, getAuthorities(context, cls));
    }

    /**
     * Making sure the provider {@code providerName} is available.
     * <p>
     * This function is not expected to be ran on UI thread.
     * </p>
     * 
     * @param context
     * @param providerName
     * @see #sayHi(Context, Class)
     * @see #sayHi(Context, String)
     * @see #sayHi(Context, Uri)
     * @see #getAuthorities(Context, ComponentName)
     */
    public static final boolean sayHi(Context context, ComponentName providerName) {
        String authorities = getAuthorities(context, providerName);
        // An empty authority means the component is not a known provider, so no call is made.
        if (TextUtils.isEmpty(authorities))
            return false;

        return sayHi(context, authorities);
    }

    /**
     * Generate the icon for the activity specified by {@code packageName} and
     * {@code activityClassName}.
     * <p>
     * If successfully, the new icon will be saved to {@code output}.
     * </p>
     * <p>
     * Remember: you must delete the icon file if you don't need it anymore. I recommend you to call
     * {@link #getDefaultActivityIconUri(Context, Class, String, String)} first, then you use it in
     * {@code generateActivityIcon(Context, Uri, String, String, Uri)}. Next time you want to get it
     * back, just use {@link File#exists()}. When you don't need it anymore, just use
     * {@link #deleteIconUri(Context, Uri, Uri)} to delete it.
     * </p>
     * <p>
     * Call {@link #getDefaultActivityIconUri(Context, Class, String, String)} here if you don't
     * want to send an {@code output} {@link Uri}. But remember to call
     * {@link #deleteIconUri(Context, Class, Uri)}
     * </p>
     * <p>
     * THIS FUNCTION IS NOT EXPECTED TO BE RAN ON UI THREAD.
     * </p>
     * 
     * @param context
     *            the acting context. Please consider using {@link Context#getApplicationContext()}
     * @param uri
     *            the base {@link Uri}, without command.
     * @param packageName
     * @param activityClassName
     * @param output
     *            the {@link Uri} to save output. It will be passed to
     *            {@link ContentResolver#openOutputStream(Uri)}. If {@code null}, the return value
     *            of {@link #getDefaultActivityIconUri(Context, Class, String, String)} will be
     *            used.
     * @return <ul>
     *         <li>{@code null} if any error occurs,</li>
     *         <li>the {@code output URI} if success,</li>
     *         <li>if {@code output} a {@code null} value, the return value of
     *         {@link #getDefaultActivityIconUri(Context, Class, String, String)} will be returned
     *         instead.</li>
     *         </ul>
     * @see #sayHi(Context, ComponentName)
     * @see #deleteIconUri(Context, ComponentName, Uri)
     * @see #getAuthorities(Context, ComponentName)
     * @see ContentResolver#openOutputStream(Uri)
     */
    public static final Uri generateActivityIcon(Context context, Uri uri, String packageName,
            String activityClassName, Uri output) {
        ContentValues values = new ContentValues();
        values.put(PARAM_PACKAGE_NAME, packageName);
        values.put(PARAM_ACTIVITY_CLASS_NAME, activityClassName);
        if (output != null) {
            values.put(PARAM_OUTPUT_URI, output.toString());
        }
        // When output is absent, the provider chooses the default file itself, and that URI is
        // what insert returns.
        Uri cmdUri = uri.buildUpon().appendPath(PATH_PART_CMD).appendPath(CMD_GENERATE_ICON_URI)
                .build();
        return context.getContentResolver().insert(cmdUri, values);
    }

    /**
     * Generate the icon for the activity specified by {@code packageName} and
     * {@code activityClassName}.
     * <p>
     * If successfully, the new icon will be saved to {@code output}.
     * </p>
     * <p>
     * Remember: you must delete the icon file if you don't need it anymore. I recommend you to call
     * {@link #getDefaultActivityIconUri(Context, Class, String, String)} first, then you use it in
     * {@code generateActivityIcon(Context, Uri, String, String, Uri)}. Next time you want to get it
     * back, just use {@link File#exists()}. When you don't need it anymore, just use
     * {@link #deleteIconUri(Context, Uri, Uri)} to delete it.
     * </p>
     * <p>
     * THIS FUNCTION IS NOT EXPECTED TO BE RAN ON UI THREAD.
     * </p>
     * 
     * @param context
     *            the acting context. Please consider using {@link Context#getApplicationContext()}
     * @param authority
     * @param packageName
     * @param activityClassName
     * @param output
     *            the {@link Uri} to save output. It will be passed to
     *            {@link ContentResolver#openOutputStream(Uri)}. If {@code null}, the return value
     *            of {@link #getDefaultActivityIconUri(Context, Class, String, String)} will be
     *            used.
     * @return <ul>
     *         <li>{@code null} if any error occurs,</li>
     *         <li>the {@code output URI} if success,</li>
     *         <li>if {@code output} a {@code null} value, the return value of
     *         {@link #getDefaultActivityIconUri(Context, Class, String, String)} will be returned
     *         instead.</li>
     *         </ul>
     * @see #sayHi(Context, ComponentName)
     * @see #deleteIconUri(Context, ComponentName, Uri)
     * @see #getAuthorities(Context, ComponentName)
     * @see ContentResolver#openOutputStream(Uri)
     */
    public static final Uri generateActivityIcon(Context context, String authority,
            String packageName, String activityClassName, Uri output) {
        return generateActivityIcon(
                context,
                new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                        .build(),
                packageName, activityClassName, output);
    }

    /**
     * Generate the icon for the activity specified by {@code packageName} and
     * {@code activityClassName}.
     * <p>
     * If successfully, the new icon will be saved to {@code output}.
     * </p>
     * <p>
     * Remember: you must delete the icon file if you don't need it anymore. I recommend you to call
     * {@link #getDefaultActivityIconUri(Context, Class, String, String)} first, then you use it in
     * {@code generateActivityIcon(Context, Uri, String, String, Uri)}. Next time you want to get it
     * back, just use {@link File#exists()}. When you don't need it anymore, just use
     * {@link #deleteIconUri(Context, Uri, Uri)} to delete it.
     * </p>
     * <p>
     * THIS FUNCTION IS NOT EXPECTED TO BE RAN ON UI THREAD.
     * </p>
     * 
     * @param context
     *            the acting context. Please consider using {@link Context#getApplicationContext()}
     * @param cls
     * @param packageName
     * @param activityClassName
     * @param output
     *            the {@link Uri} to save output. It will be passed to
     *            {@link ContentResolver#openOutputStream(Uri)}. If {@code null}, the return value
     *            of {@link #getDefaultActivityIconUri(Context, Class, String, String)} will be
     *            used.
     * @return <ul>
     *         <li>{@code null} if any error occurs,</li>
     *         <li>the {@code output URI} if success,</li>
     *         <li>if {@code output} a {@code null} value, the return value of
     *         {@link #getDefaultActivityIconUri(Context, Class, String, String)} will be returned
     *         instead.</li>
     *         </ul>
     * @see #sayHi(Context, ComponentName)
     * @see #deleteIconUri(Context, ComponentName, Uri)
     * @see #getAuthorities(Context, ComponentName)
     * @see ContentResolver#openOutputStream(Uri)
     */
    public static final Uri generateActivityIcon(Context context,
            Class<? extends LauncherActivityProvider> cls, String packageName,
            String activityClassName, Uri output) {
        return generateActivityIcon(context, getAuthorities(context, cls), packageName, activityClassName,
                output);
    }

    /**
     * Generate the icon for the activity specified by {@code packageName} and
     * {@code activityClassName}.
     * <p>
     * If successfully, the new icon will be saved to {@code output}.
     * </p>
     * <p>
     * Remember: you must delete the icon file if you don't need it anymore. I recommend you to call
     * {@link #getDefaultActivityIconUri(Context, Class, String, String)} first, then you use it in
     * {@code generateActivityIcon(Context, Uri, String, String, Uri)}. Next time you want to get it
     * back, just use {@link File#exists()}. When you don't need it anymore, just use
     * {@link #deleteIconUri(Context, Uri, Uri)} to delete it.
     * </p>
     * <p>
     * THIS FUNCTION IS NOT EXPECTED TO BE RAN ON UI THREAD.
     * </p>
     * 
     * @param context
     *            the acting context. Please consider using {@link Context#getApplicationContext()}
     * @param providerName
     *            the {@link ComponentName} of the provider.
     * @param packageName
     * @param activityClassName
     * @param output
     *            the {@link Uri} to save output. It will be passed to
     *            {@link ContentResolver#openOutputStream(Uri)}. If {@code null}, the return value
     *            of {@link #getDefaultActivityIconUri(Context, Class, String, String)} will be
     *            used.
     * @return <ul>
     *         <li>{@code null} if any error occurs,</li>
     *         <li>the {@code output URI} if success,</li>
     *         <li>if {@code output} a {@code null} value, the return value of
     *         {@link #getDefaultActivityIconUri(Context, Class, String, String)} will be returned
     *         instead,</li>
     *         </ul>
     * @see #sayHi(Context, ComponentName)
     * @see #deleteIconUri(Context, ComponentName, Uri)
     * @see #getAuthorities(Context, ComponentName)
     * @see ContentResolver#openOutputStream(Uri)
     */
    public static final Uri generateActivityIcon(Context context, ComponentName providerName,
            String packageName, String activityClassName, Uri output) {
        String authorities = getAuthorities(context, providerName);
        // Returns null without a call when the component has no authority.
        if (TextUtils.isEmpty(authorities))
            return null;

        return generateActivityIcon(context, authorities, packageName, activityClassName, output);
    }

    /**
     * Delete the icon identified {@link Uri} {@code iconUri}.
     * <p>
     * THIS FUNCTION IS NOT EXPECTED TO BE RAN ON UI THREAD.
     * </p>
     * 
     * @param context
     * @param baseUri
     *            the base URI without command.
     * @param iconUri
     *            the icon {@link Uri} that was returned by
     *            {@link #generateActivityIcon(Context, ComponentName, String, String, Uri)}.
     * @return {@code true} if success.
     * @see #sayHi(Context, ComponentName)
     * @see #generateActivityIcon(Context, ComponentName, String, String, Uri)
     * @see #getAuthorities(Context, ComponentName)
     */
    public static final boolean deleteIconUri(Context context, Uri baseUri, Uri iconUri) {
        final ContentValues values = new ContentValues();
        values.put(PARAM_ICON_URI, iconUri.toString());
        // The icon URI travels as a string value because a command is carried by insert.
        Uri cmdUri = baseUri.buildUpon().appendPath(PATH_PART_CMD).appendPath(CMD_DELETE_ICON_URI)
                .build();
        // The provider answers null only when it deleted the file, so a null result is read as
        // success.
        return context.getContentResolver().insert(cmdUri, values) == null;
    }

    /**
     * Delete the icon identified {@link Uri} {@code iconUri}.
     * <p>
     * THIS FUNCTION IS NOT EXPECTED TO BE RAN ON UI THREAD.
     * </p>
     * 
     * @param context
     * @param authorities
     * @param iconUri
     *            the icon {@link Uri} that was returned by
     *            {@link #generateActivityIcon(Context, ComponentName, String, String, Uri)}.
     * @return {@code true} if success.
     * @see #sayHi(Context, ComponentName)
     * @see #generateActivityIcon(Context, ComponentName, String, String, Uri)
     * @see #getAuthorities(Context, ComponentName)
     */
    public static final boolean deleteIconUri(Context context, String authorities, Uri iconUri) {
        Uri baseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authorities).build();
        return deleteIconUri(context, baseUri, iconUri);
    }

    /**
     * Delete the icon identified {@link Uri} {@code iconUri}.
     * <p>
     * THIS FUNCTION IS NOT EXPECTED TO BE RAN ON UI THREAD.
     * </p>
     * 
     * @param context
     * @param cls
     * @param iconUri
     *            the icon {@link Uri} that was returned by
     *            {@link #generateActivityIcon(Context, ComponentName, String, String, Uri)}.
     * @return {@code true} if success.
     * @see #sayHi(Context, ComponentName)
     * @see #generateActivityIcon(Context, ComponentName, String, String, Uri)
     * @see #getAuthorities(Context, ComponentName)
     */
    public static final boolean deleteIconUri(Context context,
            Class<? extends LauncherActivityProvider> cls, Uri iconUri) {
        return deleteIconUri(context, getAuthorities(context, cls), iconUri);
    }

    /**
     * Delete the icon identified {@link Uri} {@code iconUri}.
     * <p>
     * THIS FUNCTION IS NOT EXPECTED TO BE RAN ON UI THREAD.
     * </p>
     * 
     * @param context
     * @param providerName
     *            the {@link ComponentName} of the provider. You should use
     *            {@code new ComponentName(context, cls)}.
     * @param iconUri
     *            the icon {@link Uri} that was returned by
     *            {@link #generateActivityIcon(Context, ComponentName, String, String, Uri)}.
     * @return {@code true} if success.
     * @see #sayHi(Context, ComponentName)
     * @see #generateActivityIcon(Context, ComponentName, String, String, Uri)
     * @see #getAuthorities(Context, ComponentName)
     */
    public static final boolean deleteIconUri(Context context, ComponentName providerName, Uri iconUri) {
        String authorities = getAuthorities(context, providerName);
        // Returns false without a call when the component has no authority.
        if (TextUtils.isEmpty(authorities))
            return false;

        return deleteIconUri(context, authorities, iconUri);
    }

    /**
     * Gets activity's display name.
     * 
     * @param context
     * @param packageName
     * @param activityClassName
     * @return the display name, or {@code null} if the {@code activityClassName} does not exist.
     */
    public static final CharSequence getActivityDisplayName(Context context, String packageName,
            String activityClassName) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new ComponentName(packageName, activityClassName), 0);
            return info.loadLabel(context.getPackageManager());
        } catch (final NameNotFoundException e) {
            return null;
        }
    }

    /* VARIABLES ****************************************************************/
    /* VARIABLES ****************************************************************/
    /* VARIABLES ****************************************************************/

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private final Collator mCollator = Collator.getInstance();

    /* PUBLIC METHODS BEGIN *****************************************************/
    /* PUBLIC METHODS BEGIN *****************************************************/
    /* PUBLIC METHODS BEGIN *****************************************************/

    /** {@inheritDoc} This method builds {@link #mUriMatcher}. */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

        mUriMatcher.addURI(info.authority, PATH_PART_CMD + "/*", MATCH_CMD_URI);
    }

    @Override
    protected String getDatabaseFileName() {
        // The lib name and UUID prefix keep this database from clashing with the host app's own
        // files.
        return AppDb.LIB_CODE_NAME + "." + AppDb.UUID + ".launcher_activities.sqlite";
    }

    @Override
    protected Class<?>[] getTableClassesContainers() {
        // The table definitions are read from this class, which is where LauncherActivities is
        // nested.
        return new Class<?>[] { LauncherActivityProvider.class };
    }

    protected boolean isCommandUri(Uri uri) {
        return mUriMatcher.match(uri) == MATCH_CMD_URI;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isCommandUri(uri)) {
            // The single segment after "cmd" is the command name.
            String cmd = uri.getLastPathSegment();
            if (CMD_HI.equals(cmd)) {
                return uri;
            } else if (CMD_GENERATE_ICON_URI.equals(cmd)) {
                // An output URI from another app is checked before anything is written to it.
                return isOutputAllowed(values) ? generateActivityIcon(uri, values) : null;
            } else if (CMD_DELETE_ICON_URI.equals(cmd)) {
                return deleteIconUri(uri, values);
            }
            // Unknown commands answer null and never reach the table insert.
            return null;
        }

        return super.insert(uri, values);
    }

    /**
     * Handles {@link #CMD_GENERATE_ICON_URI}.
     * 
     * @param uri
     * @param values
     * @return the icon {@link Uri}, or {@code null} on error.
     */
    protected Uri generateActivityIcon(Uri uri, ContentValues values) {
        if (values == null)
            return null;
        String packageName = values.getAsString(PARAM_PACKAGE_NAME);
        if (TextUtils.isEmpty(packageName))
            return null;
        String activityClassName = values.getAsString(PARAM_ACTIVITY_CLASS_NAME);
        if (TextUtils.isEmpty(activityClassName))
            return null;
        String sOutput = values.getAsString(PARAM_OUTPUT_URI);
        // An empty output string is treated as no output, which selects the default file.
        Uri output = TextUtils.isEmpty(sOutput) ? null : Uri.parse(sOutput);

        ActivityInfo activityInfo;
        try {
            activityInfo = getContext().getPackageManager().getActivityInfo(
                    new ComponentName(packageName, activityClassName), 0);
        } catch (final NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        Drawable drawable = activityInfo.loadIcon(getContext().getPackageManager());
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size report -1, for example a plain colour, and cannot be
        // sized into a bitmap, so no icon is produced.
        if (width <= 0 || height <= 0)
            return null;
        boolean isBitmapDrawable = drawable instanceof BitmapDrawable;
        // A BitmapDrawable's own bitmap is used as is; any other drawable is rendered into a new
        // ARGB_8888 bitmap, which keeps transparency.
        Bitmap bitmap = isBitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null || bitmap.isRecycled())
            return null;
        Uri result = null;
        try {
            if (!(drawable instanceof BitmapDrawable)) {
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
            }
            // With no output given, the file goes to the default location under the icons
            // directory for this provider class.
            result = output != null ? output : getDefaultActivityIconUri(getContext(), getClass(),
                    packageName, activityClassName);
            OutputStream os = getContext().getContentResolver().openOutputStream(result);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect on it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                os.close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
            // delete only default file generated by this library; don't touch output file.
            if (result != null && result != output) {
                deleteIconUri(getContext(), getClass(), result);
            }
            result = null;
        } finally {
            // A BitmapDrawable's bitmap belongs to the drawable, so only a bitmap created here is
            // recycled.
            if (!isBitmapDrawable)
                bitmap.recycle();
        }

        return result;
    }

    /**
     * Handles {@link #CMD_DELETE_ICON_URI}.
     * 
     * @param uri
     * @param values
     * @return {@code null} if the icon file was deleted, otherwise the icon {@link Uri}.
     */
    protected Uri deleteIconUri(Uri uri, ContentValues values) {
        if (values == null)
            return null;
        String sIconUri = values.getAsString(PARAM_ICON_URI);
        if (TextUtils.isEmpty(sIconUri))
            return null;
        Uri iconUri = Uri.parse(sIconUri);
        // Only the path of the URI is used, so the scheme is ignored here.
        File f = new File(iconUri.getPath());
        // Only a regular file inside the icons directory is removed; anything else is left alone
        // and its URI is returned, signalling failure.
        if (isInsideIconsDir(f) && f.isFile() && f.delete())
            iconUri = null;

        return iconUri;
    }

    /**
     * Checks that an output URI sent by another app is one it may write itself: a file inside the
     * directory {@link #APP_ICONS_DIR_NAME}, or a content URI of its own provider or granted to it.
     * 
     * @param values
     * @return {@code true} if there is no output URI, or if it may be written.
     */
    private boolean isOutputAllowed(ContentValues values) {
        // A missing values object is treated like an absent output URI.
        String sOutput = values == null ? null : values.getAsString(PARAM_OUTPUT_URI);
        int uid = Binder.getCallingUid();
        // No output means the default file, and calls from this process, including buildDatabase,
        // are allowed. Outside a binder call getCallingUid() returns this process's own uid.
        if (TextUtils.isEmpty(sOutput) || uid == Process.myUid())
            return true;
        Uri output = Uri.parse(sOutput);
        // A file URI from another app may only point into the icons directory.
        if (ContentResolver.SCHEME_FILE.equals(output.getScheme()))
            return isInsideIconsDir(new File(output.getPath()));
        // Any scheme other than file and content is refused.
        if (!ContentResolver.SCHEME_CONTENT.equals(output.getScheme()))
            return false;
        // A content URI is allowed when the calling uid owns the target provider, or has been
        // granted write access to that URI.
        ProviderInfo info = getContext().getPackageManager().resolveContentProvider(output.getAuthority(), 0);
        return (info != null && info.applicationInfo.uid == uid) || getContext().checkCallingUriPermission(
                output, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether {@code file} lies inside the directory {@link #APP_ICONS_DIR_NAME}.
     * 
     * @param file
     * @return {@code true} if the file is inside the icons directory.
     */
    private boolean isInsideIconsDir(File file) {
        try {
            // The trailing separator makes the check a whole-directory match, so a sibling whose
            // name merely starts with the same text does not pass.
            String base = getContext().getDir(APP_ICONS_DIR_NAME, Context.MODE_PRIVATE)
                    .getCanonicalPath() + File.separator;
            // Canonical paths resolve ".." and symbolic links, so "icons/../x" is judged by where
            // it really points.
            return file.getCanonicalPath().startsWith(base);
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Queries with parameter {@link #PARAM_RAW_QUERY} skip the language check and rebuild. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String sRaw = uri.getQueryParameter(PARAM_RAW_QUERY);
        // The cleaner queries this way, since the language check or rebuild inside its own query
        // would clear or refill the table it is reading.
        if (Boolean.TRUE.toString().equals(sRaw))
            return super.query(uri, projection, selection, selectionArgs, sortOrder);

        // Only the table's content URI triggers the language check and the rebuild; other URIs are
        // queried as is.
        final boolean queryMainUri = isContentUri(uri);

        if (queryMainUri) {
            // The settings provider and the cleaner are reached through ContentResolver, so this
            // calling identity is cleared to make them run as this app rather than as the caller.
            // The finally block restores it even if clearing throws.
            final long ident = Binder.clearCallingIdentity();
            try {
                // If the device language is changed, just rebuild index!
                if (!TextUtils.equals(
                        LibSettings.getDeviceLanguage(getContext()),
                        getContext().getResources().getConfiguration().locale.getLanguage())) {
                    // The table is cleared before the new language is recorded; the now-empty
                    // table is then rebuilt below with labels in the current language.
                    clearDatabase();
                    LibSettings.updateDeviceLanguage(getContext());
                }
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }

        Cursor data = super.query(uri, projection, selection, selectionArgs, sortOrder);

        // An empty table, including the first query after a language change, is filled from the
        // package manager and queried again.
        if (queryMainUri && (data == null || data.getCount() <= 0)) {
            if (data != null) {
                // The empty cursor is closed before it is replaced by the second query.
                data.close();
            }
            buildDatabase();
            data = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return data;
    }

    /* PUBLIC METHODS END *******************************************************/
    /* PUBLIC METHODS END *******************************************************/
    /* PUBLIC METHODS END *******************************************************/

    /* PROTECTED METHODS BEGIN **************************************************/
    /* PROTECTED METHODS BEGIN **************************************************/
    /* PROTECTED METHODS BEGIN **************************************************/

    /** Synchronized block; builds only an empty table. */
    protected synchronized void buildDatabase() {
        // The count is checked again inside the lock, so concurrent queries that both saw an empty
        // table build it only once.
        if (DatabaseUtils.queryNumEntries(getDbHelper().getReadableDatabase(), LauncherActivities.TABLE_NAME) > 0)
            return;
        SQLiteDatabase db = null;
        // MATCH_ALL lists every MAIN/LAUNCHER activity; disabled ones are then skipped by hand.
        for (final ResolveInfo resolveInfo : getContext().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                PackageManager.MATCH_ALL)) {
            // An activity is skipped when either its application or the activity itself is
            // disabled.
            if (!resolveInfo.activityInfo.applicationInfo.enabled || !resolveInfo.activityInfo.enabled)
                continue;

            // This goes through ContentResolver back into this provider's insert with no output,
            // so the icon lands in the default file. It returns null on failure, which leaves the
            // row without an icon.
            Uri iconUri = generateActivityIcon(getContext(), getClass(),
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name, null);

            CharSequence displayName = resolveInfo.activityInfo.loadLabel(getContext()
                    .getPackageManager());

            ContentValues values = new ContentValues();
            values.put(LauncherActivities.COLUMN_PACKAGE, resolveInfo.activityInfo.packageName);
            values.put(LauncherActivities.COLUMN_CLASS, resolveInfo.activityInfo.name);
            // An empty label leaves display_name null, which the column allows.
            if (!TextUtils.isEmpty(displayName)) {
                values.put(LauncherActivities.COLUMN_DISPLAY_NAME, displayName.toString());
            }
            if (iconUri != null) {
                values.put(LauncherActivities.COLUMN_ICON_URI, iconUri.toString());
            }

            // The writable database is opened only once there is a row to insert.
            if (db == null)
                db = getDbHelper().getWritableDatabase();
            db.insert(LauncherActivities.TABLE_NAME, null, values);
        }
    }

    /** Synchronized block. */
    protected synchronized void clearDatabase() {
        // The cleaner works through ContentResolver against this provider's own authority,
        // deleting the icon files first and then the rows.
        new LauncherActivityProviderCleaner(getContext(), new ComponentName(getContext(), getClass())).run();
    }

    /* PROTECTED METHODS END ****************************************************/
    /* PROTECTED METHODS END ****************************************************/
    /* PROTECTED METHODS END ****************************************************/

    /* INNER CLASSES ************************************************************/
    /* INNER CLASSES ************************************************************/
    /* INNER CLASSES ************************************************************/

    /** Table info. */
    @Table(value = LauncherActivities.TABLE_NAME, defaultSortOrder = LauncherActivities.COLUMN_DISPLAY_NAME
            + " COLLATE NOCASE")
    public static interface LauncherActivities extends BaseTimingTable {
        String TABLE_NAME = "launcher_category_activities";

        /**
         * Package and class are always present for a row; display name and icon URI may be null,
         * since buildDatabase omits them when they are empty or unavailable.
         */
        @Column(notNull = true, type = Column.Type.TEXT)
        String COLUMN_PACKAGE = "package";

        @Column(notNull = true, type = Column.Type.TEXT)
        String COLUMN_CLASS = "class";

        @Column(type = Column.Type.TEXT)
        String COLUMN_DISPLAY_NAME = "display_name";

        @Column(type = Column.Type.TEXT)
        String COLUMN_ICON_URI = "icon_uri";
    }

    /**
     * Clean database: delete related icon {@link File}(s), then all rows.
     * 
     */
    public static class LauncherActivityProviderCleaner implements Runnable {

        private final Context mContext;

        private final ComponentName mLauncherActivityProviderName;

        /**
         * @param context
         * @param launcherActivityProviderName
         *            the {@link ComponentName} of the {@link LauncherActivityProvider} you want to
         *            clear database of.
         */
        public LauncherActivityProviderCleaner(Context context,
                ComponentName launcherActivityProviderName) {
            mContext = context;
            mLauncherActivityProviderName = launcherActivityProviderName;
        }

        @Override
        public void run() {
            // With no authority for the component, there is nothing to clean.
            String authorities = SimpleProvider.getAuthorities(mContext,
                    mLauncherActivityProviderName);
            if (TextUtils.isEmpty(authorities))
                return;

            Uri contentUri = SimpleContract.getContentUri(authorities, LauncherActivities.class);

            try {
                // The raw query reads the stored rows directly: no language check, and no rebuild
                // when the table is empty.
                Cursor data = mContext
                        .getContentResolver()
                        .query(contentUri.buildUpon()
                                .appendQueryParameter(PARAM_RAW_QUERY, Boolean.TRUE.toString())
                                .build(),
                                new String[] { LauncherActivities.COLUMN_ICON_URI }, null, null,
                                null);

                try {
                    if (data != null && data.moveToFirst()) {
                        int colIconUri = data.getColumnIndex(LauncherActivities.COLUMN_ICON_URI);
                        String sIconUri;

                        do {
                            // Rows without an icon URI hold null here and are skipped.
                            sIconUri = data.getString(colIconUri);
                            if (!TextUtils.isEmpty(sIconUri)) {
                                // Each file is removed through the provider's delete command, so
                                // only files inside the icons directory are touched.
                                LauncherActivityProvider.deleteIconUri(mContext, authorities,
                                        Uri.parse(sIconUri));
                            }
                        } while (data.moveToNext());
                    }
                } finally {
                    if (data != null) {
                        data.close();
                    }
                }

                // Rows are deleted only after the files, because the file URIs are read from those
                // rows.
                mContext.getContentResolver().delete(contentUri, null, null);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
