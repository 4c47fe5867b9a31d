/*
 * Feeds the dashboard's wallpapers to Muzei as artwork. When Muzei asks for a load, the list is
 * fetched through WallpaperUtils.getAll. Its callback turns each wallpaper into an Artwork keyed
 * by its URL and adds them all in one batch. Errors and empty results are only logged.
 */
package com.pririrex.dashboard.providers;

import android.net.Uri;
import android.util.Log;

import com.google.android.apps.muzei.api.provider.Artwork;
import com.google.android.apps.muzei.api.provider.MuzeiArtProvider;
import com.pririrex.dashboard.util.WallpaperUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperMuzeiArtProvider extends MuzeiArtProvider {

    @Override
    protected void onLoadRequested(boolean initial) {
        Log.d("WallpaperMuzeiArtProvider", "Downloading artworks to Muzei");
        // The callback checks the throwable first, so when one is passed nothing is published for
        // that load, whatever the holder holds.
        WallpaperUtils.getAll(getContext(), true, (wallpaperHolder, t, source) -> {
            if (t != null) {
                Log.e(
                        "WallpaperMuzeiArtProvider",
                        String.format("Downloading artworks to Muzei completed with an error: %s", t.getMessage()),
                        t);

                return;
            }
            if (wallpaperHolder == null) {
                Log.d("WallpaperMuzeiArtProvider", "Downloading artworks to Muzei completed: no wallpapers available");

                return;
            }

            Log.d("WallpaperMuzeiArtProvider",
                    String.format("Downloading artworks to Muzei completed: %d wallpapers", wallpaperHolder.wallpapers.length));
            List<Artwork> artworks = new ArrayList<>();
            // A wallpaper whose URL fails to parse or whose artwork fails to build is logged and
            // skipped, so the rest are still published.
            for (WallpaperUtils.Wallpaper wallpaper : wallpaperHolder.wallpapers) {
                Uri uri = null;
                try {
                    uri = Uri.parse(wallpaper.url);
                    Log.d("WallpaperMuzeiArtProvider", String.format("Publishing artwork to Muzei: %s", uri));
                    // The URL string serves as both the token and the persistent URI, so the same
                    // URL always gives the same token.
                    artworks.add(new Artwork.Builder()
                            .token(uri.toString())
                            .title(wallpaper.name)
                            .persistentUri(uri)
                            .build());
                } catch (Exception e) {
                    Log.e("WallpaperMuzeiArtProvider",
                            String.format("Error while preparing artwork %s to Muzei: %s", uri, e.getMessage()), e);
                }
            }
            // Adds the whole batch in one call; an empty list is passed through as is when every
            // wallpaper failed.
            addArtwork(artworks);
        });
    }
}
