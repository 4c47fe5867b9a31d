/*
 * Tests LauncherActivityProvider, which keeps an index of launcher activities with display names
 * and icon URIs taken from the package manager. It also offers static commands that create and
 * delete icon files. LibSettings is registered as well, because the index follows the stored
 * device language. The index is built on the first normal query and rebuilt when the language
 * changes. A query marked with PARAM_RAW_QUERY reads the table as stored, without building it. The
 * two static helpers are public so that activities can be installed and rows read in the same way
 * from elsewhere.
 */
package com.pririrex.libs.app_db.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;

import com.pririrex.libs.app_db.providers.LauncherActivityProvider.LauncherActivities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import bratania.android.simpleprovider.SimpleContract;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Installs a launcher activity in the device, as the system's package manager lists it. */
    public static void installLauncherApp(Context context, String pkg, String cls, String label) {
        // Registers the activity with the given label and a MAIN/LAUNCHER filter, so
        // package-manager queries for launcher activities list it. addIntentFilterForActivity can
        // throw a checked exception, which is turned into a test failure.
        ComponentName name = new ComponentName(pkg, cls);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(name).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(name, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Rows of the provider's table: class name to {display name, icon URI}. */
    public static Map<String, String[]> rows(Context context, Uri uri) {
        // Keyed by class name, so a later row with the same class replaces an earlier one. Columns
        // are read by position in the projection: 0 is the class, 1 the display name, 2 the icon
        // URI.
        Map<String, String[]> result = new HashMap<>();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{LauncherActivities.COLUMN_CLASS,
                LauncherActivities.COLUMN_DISPLAY_NAME, LauncherActivities.COLUMN_ICON_URI}, null, null, null)) {
            while (c.moveToNext())
                result.put(c.getString(0), new String[]{c.getString(1), c.getString(2)});
        }
        return result;
    }

    private Uri contentUri;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(LibSettings.class);
        Robolectric.setupContentProvider(LauncherActivityProvider.class);
        contentUri = SimpleContract.getContentUri(context, LauncherActivityProvider.class, LauncherActivities.class);
        // Notes is installed before any query, so it is part of the first index build.
        installLauncherApp(context, "org.example.notes", "org.example.notes.Main", "Notes");
    }

    @Test
    public void queryBuildsTheIndexOnceAndRebuildsItWhenTheLanguageChanges() throws Exception {
        Uri raw = contentUri.buildUpon().appendQueryParameter(LauncherActivityProvider.PARAM_RAW_QUERY, "true").build();
        // Before any normal query the index has not been built, so the raw table is empty.
        assertTrue(rows(context, raw).isEmpty());

        // The first normal query builds the index, including Notes and an icon URI that resolves
        // through the content resolver.
        String[] notes = rows(context, contentUri).get("org.example.notes.Main");
        assertEquals("Notes", notes[0]);
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(notes[1]))) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }

        installLauncherApp(context, "org.example.maps", "org.example.maps.Main", "Maps");
        // Maps was installed after the build. The index is not rebuilt for it, so it stays absent.
        assertFalse(rows(context, contentUri).containsKey("org.example.maps.Main"));

        // Switching the locale to French makes the next query rebuild the index, which now lists
        // Maps, and store fr as the device language.
        RuntimeEnvironment.setQualifiers("fr");
        assertTrue(rows(context, contentUri).containsKey("org.example.maps.Main"));
        assertEquals("fr", LibSettings.getDeviceLanguage(context));

        // a query that matches no rows leaves the built index as it is
        int built = rows(context, raw).size();
        try (Cursor c = context.getContentResolver().query(contentUri, null,
                LauncherActivities.COLUMN_PACKAGE + "=?", new String[]{"org.example.none"}, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = context.getContentResolver().query(raw, null, null, null, null)) {
            assertEquals(built, c.getCount());
        }
    }

    @Test
    public void commandsGenerateAndDeleteIcons() throws Exception {
        ComponentName provider = new ComponentName(context, LauncherActivityProvider.class);
        // sayHi returns true when the provider answers the command.
        assertTrue(LauncherActivityProvider.sayHi(context, provider));

        File out = new File(context.getCacheDir(), "notes.png");
        // With an explicit output file in the app's cache, the icon is written there and the same
        // URI is returned.
        Uri result = LauncherActivityProvider.generateActivityIcon(context, provider,
                "org.example.notes", "org.example.notes.Main", Uri.fromFile(out));
        assertEquals(Uri.fromFile(out), result);
        assertNotNull(BitmapFactory.decodeFile(out.getPath()));
        // only icons in the library's own directory are deleted
        assertFalse(LauncherActivityProvider.deleteIconUri(context, provider, result));
        assertTrue(out.exists());

        // A null output lets the provider choose a file in its own icon directory. Such files can
        // be deleted by URI.
        Uri icon = LauncherActivityProvider.generateActivityIcon(context, LauncherActivityProvider.class,
                "org.example.notes", "org.example.notes.Main", null);
        assertTrue(new File(icon.getPath()).isFile());
        assertTrue(LauncherActivityProvider.deleteIconUri(context, provider, icon));
        assertFalse(new File(icon.getPath()).exists());
        // An activity that is not installed yields null instead of an icon.
        assertEquals(null, LauncherActivityProvider.generateActivityIcon(context, provider,
                "org.example.notes", "org.example.notes.Missing", null));

        // another app's output is written only inside the icons directory
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        File other = new File(context.getFilesDir(), "notes.png");
        assertNull(LauncherActivityProvider.generateActivityIcon(context, provider,
                "org.example.notes", "org.example.notes.Main", Uri.fromFile(other)));
        assertFalse(other.exists());
        assertEquals(icon, LauncherActivityProvider.generateActivityIcon(context, provider,
                "org.example.notes", "org.example.notes.Main", icon));
        assertTrue(new File(icon.getPath()).isFile());
    }
}
