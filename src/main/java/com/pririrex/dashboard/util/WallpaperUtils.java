package com.pririrex.dashboard.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pririrex.dashboard.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's wallpapers: a list of name/url pairs shipped as the raw resource {@code wallpapers.json}.
 */
public class WallpaperUtils {

    /** Where a list handed to a {@link Callback} comes from. */
    public enum Source {
        /** Read from the wallpaper data file. */
        DATA_FILE,
        /** The copy kept from an earlier read of the data file. */
        MEMORY
    }

    public interface Callback {
        /**
         * Called once on the main thread: the list, or the error, or a {@code null} holder when
         * there are no wallpapers.
         */
        void onResult(WallpaperHolder holder, Throwable t, Source source);
    }

    public static class Wallpaper {
        public final String name;
        public final String url;

        public Wallpaper(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    public static class WallpaperHolder {
        public final Wallpaper[] wallpapers;

        public WallpaperHolder(Wallpaper[] wallpapers) {
            this.wallpapers = wallpapers;
        }
    }

    /**
     * One worker runs the loads in call order, so a request queued after a reload sees that
     * reload's result in sLoaded.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Written only on the worker; volatile makes the latest copy visible to any thread.
     */
    private static volatile WallpaperHolder sLoaded;

    /**
     * Loads the wallpaper list off the main thread.
     *
     * @param reload {@code true} reads the data file again; {@code false} answers from the copy
     *               kept from an earlier read, when there is one.
     */
    public static void getAll(Context context, boolean reload, Callback callback) {
        // The queued task keeps the application context, not the caller's activity.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            WallpaperHolder holder = sLoaded;
            Source source = Source.MEMORY;
            Throwable error = null;
            if (reload || holder == null) {
                source = Source.DATA_FILE;
                try {
                    holder = read(appContext);
                    // Kept even when the list is empty, so later calls without reload answer from
                    // memory instead of reading again.
                    sLoaded = holder;
                } catch (Exception e) {
                    // A failed read leaves the earlier copy in sLoaded as it was.
                    holder = null;
                    error = e;
                }
            }
            // An empty list is reported as a null holder with no error.
            final WallpaperHolder result = holder != null && holder.wallpapers.length > 0 ? holder : null;
            final Throwable t = error;
            final Source s = source;
            // The callback always runs on the main thread.
            handler.post(() -> callback.onResult(result, t, s));
        });
    }

    private static WallpaperHolder read(Context context) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(R.raw.wallpapers)) {
            byte[] buffer = new byte[4096];
            // Reads the whole resource in 4096-byte chunks before parsing.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        Wallpaper[] wallpapers = new Wallpaper[array.length()];
        for (int i = 0; i < wallpapers.length; i++) {
            JSONObject item = array.getJSONObject(i);
            // getString throws when name or url is missing, and then the whole read fails.
            wallpapers[i] = new Wallpaper(item.getString("name"), item.getString("url"));
        }
        return new WallpaperHolder(wallpapers);
    }
}
