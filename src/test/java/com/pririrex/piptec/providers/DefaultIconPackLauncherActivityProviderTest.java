/*
 * A Robolectric test of DefaultIconPackLauncherActivityProvider's icon URIs. It installs two
 * launcher apps and reads the provider's LauncherActivities rows, keyed by activity class name.
 * The settings app gets a drawable packaged in this app. The notes app gets an icon file generated
 * under LauncherIconFileProvider. It then checks that deleting the generated icon removes its
 * file, that a packaged drawable is not deleted, and that an activity which is not installed gets
 * no generated icon.
 */
package com.pririrex.piptec.providers;

import static com.pririrex.libs.app_db.providers.LauncherActivityProviderTest.installLauncherApp;
import static com.pririrex.libs.app_db.providers.LauncherActivityProviderTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pririrex.libs.app_db.providers.LauncherActivityProvider;
import com.pririrex.libs.app_db.providers.LauncherActivityProvider.LauncherActivities;
import com.pririrex.libs.app_db.providers.LibSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bratania.android.simpleprovider.HellFileProvider;
import bratania.android.simpleprovider.SimpleContract;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DefaultIconPackLauncherActivityProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the URI through the content resolver and requires it to decode as a bitmap, which
     * covers both the android.resource and the content URIs used below.
     */
    private static void assertImage(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void themedAppsGetTheirDrawableOthersAGeneratedIconFile() throws Exception {
        // The generated icon's content URI is opened through LauncherIconFileProvider, so that
        // provider has to be registered along with the other two.
        Robolectric.setupContentProvider(LibSettings.class);
        Robolectric.setupContentProvider(DefaultIconPackLauncherActivityProvider.class);
        Robolectric.setupContentProvider(LauncherIconFileProvider.class);
        installLauncherApp(context, "com.android.settings", "com.android.settings.Settings", "Settings");
        installLauncherApp(context, "org.example.notes", "org.example.notes.Main", "Notes");

        // Index 1 of each row is read as the icon URI.
        Map<String, String[]> rows = rows(context, SimpleContract.getContentUri(context,
                DefaultIconPackLauncherActivityProvider.class, LauncherActivities.class));
        Uri themed = Uri.parse(rows.get("com.android.settings.Settings")[1]);
        // The settings activity maps to a drawable named icon_settings in this app's own package.
        assertEquals("android.resource://com.pririrex.piptec/drawable/icon_settings", themed.toString());
        assertImage(context, themed);

        Uri generated = Uri.parse(rows.get("org.example.notes.Main")[1]);
        // The notes app has no packaged drawable, so its icon URI falls under the icon file
        // provider's authority instead.
        assertEquals("com.pririrex.piptec.launcher_icon_files",
                generated.getAuthority());
        assertImage(context, generated);
        // Maps the content URI back to its file on disk, so the deletion below can be checked on
        // the file itself.
        File file = HellFileProvider.getFile(context, LauncherIconFileProvider.class, generated);
        assertTrue(file.isFile());

        // Deleting a generated icon returns true and removes its file.
        assertTrue(LauncherActivityProvider.deleteIconUri(context, DefaultIconPackLauncherActivityProvider.class, generated));
        assertFalse(file.exists());
        // An activity that is not installed ("Gone") yields no generated icon.
        assertEquals(null, LauncherActivityProvider.generateActivityIcon(context,
                DefaultIconPackLauncherActivityProvider.class, "org.example.notes", "org.example.notes.Gone", null));
        // a packaged drawable is not deleted
        assertFalse(LauncherActivityProvider.deleteIconUri(context, DefaultIconPackLauncherActivityProvider.class, themed));
    }
}
