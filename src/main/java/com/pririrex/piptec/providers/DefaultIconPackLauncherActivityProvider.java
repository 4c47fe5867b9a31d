/*
 * Resolves icons for launcher activities, preferring themed drawables listed in the raw appfilter
 * XML. That XML is parsed once into a cache that maps "package/activity" strings to
 * android.resource URIs in com.pririrex.piptec. On a cache hit, the drawable is copied to the
 * requested output URI, or its resource URI is returned. On a miss, the parent's generated file is
 * returned through LauncherIconFileProvider. clearDatabase() drops the cache, so the next lookup
 * parses the XML again.
 */
package com.pririrex.piptec.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririrex.libs.app_db.providers.LauncherActivityProvider;
import com.pririrex.piptec.R;

import bratania.android.simpleprovider.HellFileProvider;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("unused")
public class DefaultIconPackLauncherActivityProvider extends LauncherActivityProvider {
    private static final String CLASSNAME =
            "com.pririrex.piptec.providers." +
                    "DefaultIconPackLauncherActivityProvider";

    @Override
    protected String getDatabaseFileName() {
        return "com.pririrex.piptec.default-icon-pack-launcher-activities.sqlite";
    }

    /**
     * Lazily built cache. Null means it has not been loaded yet. It is read and reset only in the
     * synchronized methods checkToLoadMapAppsIcons() and clearDatabase().
     */
    private Map<String, Uri> mMapAppsIcons;

    @Nullable
    @Override
    protected Uri generateActivityIcon(@NonNull Uri uri,
                                       @Nullable ContentValues values) {
        if (values == null)
            return null;

        String packageName = values.getAsString(PARAM_PACKAGE_NAME);
        if (TextUtils.isEmpty(packageName))
            return null;

        String activityClassName = values.getAsString(PARAM_ACTIVITY_CLASS_NAME);
        if (TextUtils.isEmpty(activityClassName))
            return null;

        // The output URI is optional; when it is empty, a themed icon is returned as its resource
        // URI without copying.
        String _iconUri = values.getAsString(PARAM_OUTPUT_URI);
        Uri iconUri = TextUtils.isEmpty(_iconUri) ? null : Uri.parse(_iconUri);

        // Uses the same form as the cleaned appfilter keys, e.g. "com.a/com.a.Main".
        String component = packageName + "/" + activityClassName;

        Uri hexUri = checkToLoadMapAppsIcons().get(component);

        // Activities without a themed icon fall back to the generated icon. Only file results are
        // exposed, re-wrapped through LauncherIconFileProvider; other schemes, or no icon, yield null.
        if (hexUri == null) {
            Uri iconFileUri = super.generateActivityIcon(uri, values);
            if (iconFileUri != null && "file".equals(iconFileUri.getScheme())) {
                return new HellFileProvider.UriBuilder(getContext(), new File(iconFileUri.getPath()))
                        .setClass(LauncherIconFileProvider.class)
                        .build();
            } else {
                return null;
            }
        } else {
            if (iconUri == null)
                return hexUri;

            // Copies in 8 KiB chunks until read() returns -1; the interrupt check after each chunk
            // ends the copy early with a null result.
            try (InputStream is = getContext().getContentResolver().openInputStream(hexUri);
                 OutputStream os = getContext().getContentResolver().openOutputStream(iconUri)) {
                byte[] buffer = new byte[8 * 1024];
                int read;
                while ((read = is.read(buffer)) >= 0) {
                    os.write(buffer, 0, read);

                    // Stop copying if the thread was interrupted
                    if (Thread.currentThread().isInterrupted()) return null;
                }

                return iconUri;
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }
    }

    /**
     * A map that is empty or only partly filled after a parse error stays cached because it is
     * non-null, so parsing is not retried until clearDatabase() resets it.
     */
    private synchronized Map<String, Uri> checkToLoadMapAppsIcons() {
        if (mMapAppsIcons != null) {
            return mMapAppsIcons;
        }

        mMapAppsIcons = new HashMap<>();

        XmlPullParserFactory parserFactory;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
        } catch (Throwable t) {
            t.printStackTrace();
            return mMapAppsIcons;
        }

        try {
            XmlPullParser parser = parserFactory.newPullParser();
            InputStream is = getContext().getResources()
                    .openRawResource(R.raw.appfilter);

            try {
                parser.setInput(is, null);
                for (int eventType = parser.getEventType();
                     eventType != XmlPullParser.END_DOCUMENT;
                     eventType = parser.next()) {
                    // Entries are read on END_TAG events; an element whose component attribute is
                    // missing or blank is skipped.
                    if (eventType == XmlPullParser.END_TAG) {
                        String comp = parser.getAttributeValue(null, "component");

                        if (comp != null) {
                            comp = comp.trim();
                        }

                        if (TextUtils.isEmpty(comp)) {
                            continue;
                        }

                        // Strips the wrapper, e.g. "ComponentInfo{com.a/com.a.Main}" becomes
                        // "com.a/com.a.Main"; anything left blank is skipped.
                        comp = comp.replaceAll("(^ComponentInfo\\{)|(\\}$)", "").trim();

                        if (TextUtils.isEmpty(comp)) {
                            continue;
                        }

                        String drawable = parser.getAttributeValue(null, "drawable");

                        if (drawable != null) {
                            drawable = drawable.trim();
                        }

                        if (!TextUtils.isEmpty(drawable)) {
                            Uri iconUri = new Uri.Builder()
                                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                                    .authority("com.pririrex.piptec")
                                    .appendPath("drawable")
                                    .appendPath(drawable)
                                    .build();
                            mMapAppsIcons.put(comp, iconUri);
                        }
                    }
                }
            } finally {
                // Closes the raw resource stream even when parsing throws.
                if (is != null) {
                    is.close();
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }

        return mMapAppsIcons;
    }

    @Nullable
    @Override
    protected Uri deleteIconUri(@NonNull Uri uri, @Nullable ContentValues values) {
        if (values == null) return null;

        String _iconUri = values.getAsString(PARAM_ICON_URI);

        if (TextUtils.isEmpty(_iconUri))
            return null;

        Uri iconUri = Uri.parse(_iconUri);

        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(iconUri.getScheme())) {
            return iconUri;
        }

        File file = LauncherIconFileProvider.getFile(getContext(),
                LauncherIconFileProvider.class,
                iconUri);
        if (file != null) {
            return file.delete() ? null : iconUri;
        } else {
            return super.deleteIconUri(uri, values);
        }
    }

    @Override
    protected synchronized void clearDatabase() {
        super.clearDatabase();
        if (mMapAppsIcons != null) {
            mMapAppsIcons.clear();
            mMapAppsIcons = null;
        }
    }
}
