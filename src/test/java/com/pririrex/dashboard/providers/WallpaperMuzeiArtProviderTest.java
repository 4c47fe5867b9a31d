/*
 * Checks that Muzei's load request makes WallpaperMuzeiArtProvider publish one artwork per
 * wallpaper. The provider is called the way Muzei calls it. Then its artwork table is polled until
 * rows appear, since the artwork may be added after the call has returned.
 */
package com.pririrex.dashboard.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.google.android.apps.muzei.api.provider.ProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperMuzeiArtProviderTest {
    /**
     * The provider is registered under this authority, and the content URI is built from it, so
     * the two must agree.
     */
    private static final String AUTHORITY = "com.pririrex.piptec.wallpapers.muzei";

    @Test
    public void loadRequestPublishesOneArtworkPerWallpaper() throws Exception {
        Robolectric.setupContentProvider(WallpaperMuzeiArtProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri contentUri = ProviderContract.getContentUri(AUTHORITY);

        // What Muzei does to ask the provider for artwork
        resolver.call(contentUri, "com.google.android.apps.muzei.api.REQUEST_LOAD", null, null);

        List<String> rows = new ArrayList<>();
        // Polls up to 200 times with 25 ms sleeps, about five seconds in all, and stops at the
        // first non-empty result. Each round first runs the pending main-looper tasks.
        for (int i = 0; i < 200 && rows.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sorting by title makes the order fixed: Amber comes before Teal.
            try (Cursor c = resolver.query(contentUri, null, null, null, ProviderContract.Artwork.TITLE)) {
                while (c.moveToNext()) {
                    // Each row is recorded as its title, a space, and its token. The token is the
                    // wallpaper's drawable resource URI.
                    rows.add(c.getString(c.getColumnIndexOrThrow(ProviderContract.Artwork.TITLE)) + " "
                            + c.getString(c.getColumnIndexOrThrow(ProviderContract.Artwork.TOKEN)));
                }
            }
            if (rows.isEmpty()) Thread.sleep(25);
        }
        assertEquals(List.of(
                "Amber android.resource://com.pririrex.piptec/drawable/wallpaper_amber",
                "Teal android.resource://com.pririrex.piptec/drawable/wallpaper_teal"), rows);
    }
}
