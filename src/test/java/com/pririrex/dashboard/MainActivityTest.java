/*
 * Robolectric tests of MainActivity's start-up behaviour: the home banner list and its links, the
 * banner ad, the changelog dialog, the first-start tutorial, and the consent flow with its error
 * toast. Each test starts the activity through its full lifecycle and drains the main looper so
 * that tasks posted during start-up have run. Stored choices are checked in the default shared
 * preferences and in ConsentInformation. Robolectric resets application state between tests, so
 * each test begins as a first start. A second start within one test sees what the first one
 * stored.
 */
package com.pririrex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.pririrex.dashboard.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Consent choices are mirrored into the default preferences, which the consent tests read
     * here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * setup() runs create, start, post-create, resume and making the activity visible. The idle
     * then runs what those steps posted, but not tasks posted with a delay.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void showsHomeBannersAndATapOpensTheBannersUrl() {
        MainActivity activity = start().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        String[] urls = app.getResources().getStringArray(R.array.homepage_urls);
        // One list item per entry in the homepage_urls array.
        assertEquals(urls.length, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.home), activity.getToolbar().getTitle().toString());

        // On a first start the activity also launches the tutorial. Clearing the queue makes the
        // next started activity the one caused by the click.
        shadowOf(activity).clearNextStartedActivities();
        // Tapping the second item, index 1, must open urls[1] through an ACTION_VIEW intent.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(urls[1], intent.getDataString());
    }

    @Test
    public void bannerAdIsPlacedInTheContainerNonPersonalizedByDefault() {
        ViewGroup container = start().get().findViewById(R.id.ad_view_container);
        AdView adView = (AdView) container.getChildAt(0);
        // With no consent stored, the ad placed in the container reports a non-personalized
        // request.
        assertEquals("Ad (non-personalized)", adView.getText().toString());
    }

    @Test
    public void changelogShowsOncePerVersionAndAlwaysWhenForced() {
        ActivityController<MainActivity> controller = start();
        // The changelog appears on a first start as an androidx AlertDialog.
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog instanceof androidx.appcompat.app.AlertDialog && changelog.isShowing());
        changelog.dismiss();

        // Pausing and resuming must not show it again: the latest dialog stays the same instance.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(changelog, ShadowDialog.getLatestDialog());

        // Passing true forces a new changelog dialog even though this version's changelog was
        // already shown.
        controller.get().showChangelogIfNecessary(true);
        assertNotSame(changelog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tutorialStartsOnTheFirstStartOnly() {
        MainActivity first = start().get();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The second start sees the state stored by the first start in this test, so it launches
        // no tutorial.
        MainActivity second = start().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void unknownConsentShowsTheDialogAfterItsDelayAndTheChoiceIsStored() {
        start();
        // The changelog is an androidx dialog, not an android.app.AlertDialog, so this check shows
        // that the consent dialog has not appeared yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Advancing the looper clock by five seconds runs the delayed task that shows the consent
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog gdpr = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gdpr.isShowing());

        // The negative button chooses non-personalized ads. The choice must be stored in
        // ConsentInformation and in the preference.
        gdpr.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        // The default of true makes this pass only if false was actually written.
        assertFalse(prefs.getBoolean("personalized_consent", true));
    }

    @Test
    public void knownConsentIsMirroredIntoThePreferenceWithoutADialog() {
        // A consent status that is already known before start must be copied into the preference,
        // and no dialog is shown.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The default of false proves the true value was written.
        assertTrue(prefs.getBoolean("personalized_consent", false));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void failedConsentUpdateShowsTheErrorToast() {
        // With no active network, the consent update fails. The failure message is formatted into
        // the couldnt_update_consent_status string and shown as a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(app.getString(R.string.couldnt_update_consent_status, "No network connection"),
                ShadowToast.getTextOfLatestToast());
    }
}
