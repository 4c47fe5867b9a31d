/*
 * Checks the worker that keeps launcher-activity rows in step with installed packages by
 * scheduling it through WorkManager and polling the providers until their rows change. Setup
 * starts WorkManager, registers the settings, library, icon-pack and icon-file providers, installs
 * one launcher app and reads both providers once. One test follows a single package through an
 * added activity, a disabled app and a deleted app. Another runs startWork on a collecting
 * executor to show that the result waits for the background work. The third empties only the
 * icon-pack provider and checks that its icon files go with it.
 */
package com.pririrex.libs.app_db.services;

import static com.pririrex.libs.app_db.providers.LauncherActivityProviderTest.installLauncherApp;
import static com.pririrex.libs.app_db.providers.LauncherActivityProviderTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.pririrex.libs.app_db.providers.LauncherActivityProvider;
import com.pririrex.libs.app_db.providers.LauncherActivityProvider.LauncherActivities;
import com.pririrex.libs.app_db.providers.LibSettings;
import com.pririrex.libs.commons.TestWork;
import com.pririrex.piptec.providers.DefaultIconPackLauncherActivityProvider;
import com.pririrex.piptec.providers.LauncherIconFileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bratania.android.simpleprovider.HellFileProvider;
import bratania.android.simpleprovider.SimpleContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivitiesUpdaterServiceTest {
    /**
     * Robolectric gives each test a new application, which is why setUp restarts WorkManager every
     * time.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both Uris are set in setUp and point at the same LauncherActivities table in two different
     * providers.
     */
    private Uri libraryUri, iconPackUri;

    /**
     * Adds the provider's raw-query parameter with the value "true"; every check after setUp reads
     * the providers through this form.
     */
    private Uri raw(Uri uri) {
        return uri.buildUpon().appendQueryParameter(LauncherActivityProvider.PARAM_RAW_QUERY, "true").build();
    }

    @Before
    public void setUp() throws Exception {
        // Must run before any work is scheduled: it drops the previous test's WorkManager and
        // startup singletons and starts them again for this application.
        TestWork.start(context);
        Robolectric.setupContentProvider(LibSettings.class);
        Robolectric.setupContentProvider(LauncherActivityProvider.class);
        Robolectric.setupContentProvider(DefaultIconPackLauncherActivityProvider.class);
        Robolectric.setupContentProvider(LauncherIconFileProvider.class);
        installLauncherApp(context, "org.example.notes", "org.example.notes.Main", "Notes");
        libraryUri = SimpleContract.getContentUri(context, LauncherActivityProvider.class, LauncherActivities.class);
        iconPackUri = SimpleContract.getContentUri(context, DefaultIconPackLauncherActivityProvider.class,
                LauncherActivities.class);
        // Each provider is read once without the raw parameter before any test body runs; the
        // cleaner test then expects the icon pack to already hold a row for org.example.notes.Main
        // that carries an icon Uri.
        rows(context, libraryUri);
        rows(context, iconPackUri);
    }

    @Test
    public void packageUpdaterRewritesThePackageInEveryProvider() throws Exception {
        // Adds a second launcher activity to the same package, so the updater has a new row to
        // write into both providers.
        installLauncherApp(context, "org.example.notes", "org.example.notes.Widgets", "Notes widgets");
        LauncherActivitiesUpdaterService.schedulePackageUpdater(context, "org.example.notes");
        // idleUntil idles the main looper and sleeps 10 ms per try, up to 300 tries (about 3 s),
        // then asserts the condition, so a missing row fails the test there.
        TestWork.idleUntil(() -> rows(context, raw(libraryUri)).containsKey("org.example.notes.Widgets")
                && rows(context, raw(iconPackUri)).containsKey("org.example.notes.Widgets"));
        // The rewrite keeps the package's existing activity next to the new one.
        assertTrue(rows(context, raw(iconPackUri)).containsKey("org.example.notes.Main"));

        // A disabled app loses every row in the icon pack; this step waits on the icon pack only.
        context.getPackageManager().setApplicationEnabledSetting("org.example.notes",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        LauncherActivitiesUpdaterService.schedulePackageUpdater(context, "org.example.notes");
        TestWork.idleUntil(() -> rows(context, raw(iconPackUri)).keySet().stream()
                .noneMatch(c -> c.startsWith("org.example.notes.")));

        // After deletion the package's rows must also leave the library provider.
        shadowOf(context.getPackageManager()).deletePackage("org.example.notes");
        LauncherActivitiesUpdaterService.schedulePackageUpdater(context, "org.example.notes");
        TestWork.idleUntil(() -> rows(context, raw(libraryUri)).keySet().stream()
                .noneMatch(c -> c.startsWith("org.example.notes.")));
    }

    @Test
    public void startWorkLeavesTheWorkToTheBackgroundExecutor() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Input for a package update of org.example.notes under worker id "w".
        Data input = new Data.Builder().putString(LauncherActivitiesUpdaterService.WORKER_ID, "w")
                .putString(LauncherActivitiesUpdaterService.ACTION, LauncherActivitiesUpdaterService.ACTION_UPDATE_PACKAGE)
                .putString(LauncherActivitiesUpdaterService.EXTRA_PACKAGE_NAME, "org.example.notes").build();
        // background::add is the worker's task executor here, so any task it submits is collected
        // in the list and not run.
        ListenableFuture<ListenableWorker.Result> result = new LauncherActivitiesUpdaterService(context,
                new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
                        0, background::add, null, null, null, null)).startWork();
        // startWork has returned, but with the tasks not yet run its future is still pending.
        assertFalse(result.isDone());
        // Runs the collected tasks on the test thread, which is what completes the future.
        background.forEach(Runnable::run);
        assertEquals(ListenableWorker.Result.success(), result.get());
    }

    @Test
    public void databaseCleanerEmptiesOneProviderAndDeletesItsIcons() throws Exception {
        // The second column of the icon-pack row for Notes.Main holds its icon Uri; it is resolved
        // to a file so the test can check that deletion follows.
        Uri icon = Uri.parse(rows(context, raw(iconPackUri)).get("org.example.notes.Main")[1]);
        File file = HellFileProvider.getFile(context, LauncherIconFileProvider.class, icon);
        assertTrue(file.isFile());

        // The cleaner is aimed at one provider, named by its ComponentName.
        LauncherActivitiesUpdaterService.scheduleDatabaseCleaner(context,
                new ComponentName(context, DefaultIconPackLauncherActivityProvider.class));
        TestWork.idleUntil(() -> rows(context, raw(iconPackUri)).isEmpty());
        assertFalse(file.exists());
        // The library provider is untouched by cleaning the icon pack.
        assertFalse(rows(context, raw(libraryUri)).isEmpty());
    }
}
