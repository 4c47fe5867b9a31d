/*
 * Robolectric tests that follow an InterstitialAdLoader through its listener callbacks. Each test
 * builds a loader whose listener appends one label per callback to a shared list. It then runs the
 * queued main-looper tasks and compares the list with the expected order of events, together with
 * the loader's loaded and loading flags.
 */
package com.pririrex.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdLoaderTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * No separate load call is made anywhere, so loading starts here. Its callbacks only reach the
     * list once the main looper is idled.
     */
    private InterstitialAdLoader load(String adUnitId) {
        return new InterstitialAdLoader(RuntimeEnvironment.getApplication(), adUnitId,
                new AdRequest.Builder().build(), new InterstitialAdLoader.Listener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(LoadAdError e) { events.add("failed to load"); }
            public void onAdShowed() { events.add("shown"); }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdFailedToShow(AdError e) { events.add("failed to show"); }
        });
    }

    /**
     * Runs every main-looper task that is due now. Without it, no callback would have been
     * delivered when the asserts run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsLoadedShownAndDismissed() {
        InterstitialAdLoader loader = load("unit");
        idle();
        loader.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        idle();
        assertEquals(List.of("loaded", "shown", "dismissed"), events);
        // After the ad has been shown and dismissed, the loader no longer holds a loaded ad.
        assertFalse(loader.isLoaded());
    }

    @Test
    public void failedLoadLeavesNoAdAndNotLoading() {
        // The test expects an empty ad unit id to make the load fail.
        InterstitialAdLoader loader = load("");
        idle();
        assertEquals(List.of("failed to load"), events);
        assertFalse(loader.isLoaded() || loader.isLoading());
    }

    @Test
    public void cleanedUpLoaderReportsNothing() {
        InterstitialAdLoader loader = load("unit");
        // Cleanup runs before the pending load result is delivered, so that result must be dropped
        // rather than reported.
        loader.cleanup();
        idle();
        assertEquals(List.of(), events);
        assertFalse(loader.isLoaded());
    }
}
