/*
 * Keeps the launcher-activity tables of this app's own content providers in step with installed
 * packages, using WorkManager one-time work. The static schedule methods pack an action and its
 * arguments into work input data, park a ParcelableData in the shared map under a random worker
 * id, and enqueue unique work. startWork later reads the action, takes the map entry back out and
 * runs either PackageUpdater or DatabaseCleaner on the background executor. PackageUpdater first
 * gathers the target package's enabled launcher activities, then rewrites that package's rows in
 * each enabled provider of this app whose class extends LauncherActivityProvider.
 */
package com.pririrex.libs.app_db.services;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.pririrex.libs.app_db.providers.LauncherActivityProvider;
import com.pririrex.libs.app_db.providers.LauncherActivityProvider.LauncherActivities;
import com.pririrex.libs.commons.services.CPOExecutor;
import com.pririrex.libs.commons.utils.JobUtils;
import com.pririrex.libs.commons.utils.ParcelableData;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.utils.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class LauncherActivitiesUpdaterService extends ListenableWorker {

    /**
     * Every key, action and unique-work name below starts with this fully qualified class name.
     */
    private static final String CLASSNAME = LauncherActivitiesUpdaterService.class.getName();

    private static final Uri DUMMY_URI = new Uri.Builder().authority(CLASSNAME).build();

    public static final String WORKER_ID = CLASSNAME + ".WORKER_ID";
    public static final String ACTION = CLASSNAME + ".ACTION";

    public static final String ACTION_UPDATE_PACKAGE = CLASSNAME + ".UPDATE_PACKAGE";
    public static final String EXTRA_PACKAGE_NAME = CLASSNAME + ".PACKAGE_NAME";

    public static final String ACTION_CLEAR_DATABASE = CLASSNAME + ".CLEAR_DATABASE";
    public static final String EXTRA_LAUNCHER_ACTIVITY_PROVIDER = CLASSNAME + ".LAUNCHER_ACTIVITY_PROVIDER";

    /**
     * Hands per-request ParcelableData from the scheduling call to the worker, keyed by worker id;
     * it lives only in this process, so work run after a restart finds no entry here. Workers read it
     * on background threads, so it is synchronized.
     */
    public static final Map<String, ParcelableData> mParcelableData = Collections.synchronizedMap(new HashMap<>());

    /**
     * Removes the entry rather than reading it, so each worker id yields its data at most once; a
     * second call, or a call for an id never stored, returns null.
     */
    @Nullable
    public static ParcelableData acquireParcelableData(@NonNull String workerId) {
        return mParcelableData.remove(workerId);
    }

    public LauncherActivitiesUpdaterService(@NonNull Context context,
                                            @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Schedules a refresh of one package's rows. The unique-work name is built from the action
     * plus the package name, so scheduling "com.example.app" again while the first request is
     * unfinished replaces that request (ExistingWorkPolicy.REPLACE), while different packages get
     * separate work.
     */
    public static void schedulePackageUpdater(@NonNull Context context,
                                              @NonNull String packageName) {
        final String workerId = UUID.randomUUID().toString();
        final String tag = JobUtils.createTag(CLASSNAME, ACTION_UPDATE_PACKAGE + packageName);

        final Bundle bundle = new Bundle();
        bundle.putString(WORKER_ID, workerId);
        bundle.putString(ACTION, ACTION_UPDATE_PACKAGE);
        bundle.putString(EXTRA_PACKAGE_NAME, packageName);
        ParcelableData data = new ParcelableData();
        // The ParcelableData is passed to JobUtils.convert together with the bundle, and the same
        // object is then stored under workerId, where startWork looks it up.
        final Data inputData = JobUtils.convert(bundle, data);

        // The entry is stored before enqueueing, since the worker may start as soon as the request
        // is queued.
        mParcelableData.put(workerId, data);

        OneTimeWorkRequest r = new OneTimeWorkRequest.Builder(LauncherActivitiesUpdaterService.class)
                .setInputData(inputData)
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, r);
    }

    /**
     * Schedules clearing for one provider; repeats for the same ComponentName replace each other,
     * as in schedulePackageUpdater. startWork reads the ComponentName back from the
     * ParcelableData, not from the plain input data.
     */
    public static void scheduleDatabaseCleaner(@NonNull Context context,
                                               @NonNull ComponentName providerName) {
        final String workerId = UUID.randomUUID().toString();
        final String tag = JobUtils.createTag(CLASSNAME, ACTION_CLEAR_DATABASE + providerName.toString());

        final Bundle bundle = new Bundle();
        bundle.putString(WORKER_ID, workerId);
        bundle.putString(ACTION, ACTION_CLEAR_DATABASE);
        bundle.putParcelable(EXTRA_LAUNCHER_ACTIVITY_PROVIDER, providerName);
        ParcelableData data = new ParcelableData();
        final Data inputData = JobUtils.convert(bundle, data);

        mParcelableData.put(workerId, data);

        OneTimeWorkRequest r = new OneTimeWorkRequest.Builder(LauncherActivitiesUpdaterService.class)
                .setInputData(inputData)
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, r);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // startWork is called on the main thread, so the work runs on the background executor and
        // completes the future there.
        return CallbackToFutureAdapter.getFuture(completer -> {
            final Callable<Boolean> work = () -> {
                final Data inputData = getInputData();
                final String workerId = inputData.getString(WORKER_ID);
                // Without a worker id the request can't be matched to its map entry, so it fails
                // at once.
                if (workerId == null) return completer.set(Result.failure());
                final String action = inputData.getString(ACTION);
                if (ACTION_UPDATE_PACKAGE.equals(action)) {
                    // The package action needs nothing from the map, but the entry is still
                    // removed so it does not stay in the static map; the package name comes from
                    // the plain input data.
                    acquireParcelableData(workerId);
                    String pkgName = inputData.getString(EXTRA_PACKAGE_NAME);
                    new PackageUpdater(getApplicationContext(), pkgName).run();
                } else if (ACTION_CLEAR_DATABASE.equals(action)) {
                    final ParcelableData data = acquireParcelableData(workerId);
                    // For clearing, the provider name is read only from the ParcelableData, so a
                    // missing entry fails the work instead of running the cleaner.
                    if (data == null) return completer.set(Result.failure());
                    ComponentName provider = data.getParcelable(EXTRA_LAUNCHER_ACTIVITY_PROVIDER);
                    new DatabaseCleaner(getApplicationContext(), provider).run();
                }

                // An action matching neither branch also ends here and reports success without
                // doing anything.
                return completer.set(Result.success());
            };
            getBackgroundExecutor().execute(() -> {
                try {
                    work.call();
                } catch (Exception e) {
                    // Any exception from the updater or cleaner fails the future rather than being
                    // lost on the executor thread.
                    completer.setException(e);
                }
            });
            // The returned string only labels the future for debugging.
            return CLASSNAME;
        });
    }

    @Override
    public void onStopped() {
    }

    /**
     * Rebuilds one package's rows. run must finish its first phase before handleProvider is called
     * for each provider, because handleProvider reads mPackageExisted and mMapActivityNames set
     * there.
     */
    protected static class PackageUpdater implements Runnable {

        private final Context mContext;
        private final String mPackageName;
        /**
         * True only when the package is installed and enabled; false means handleProvider deletes
         * its rows and inserts none.
         */
        private boolean mPackageExisted;
        /**
         * Enabled launcher activities mapped to their labels; stays null when mPackageExisted is
         * false, which is why handleProvider checks the flag first.
         */
        private Map<ResolveInfo, CharSequence> mMapActivityNames;

        public PackageUpdater(@NonNull Context context,
                              @NonNull String packageName) {
            mContext = context;
            mPackageName = packageName;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(mPackageName)) return;
            // A missing package is not an error: NameNotFoundException leaves the flag false, so
            // its rows are only removed.
            mPackageExisted = false;
            try {
                @SuppressWarnings("unused")
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mPackageName, 0);
                mPackageExisted = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            PackageInfo packageInfo = null;
            try {
                // The providers come from this app's own package, not the target one, since those
                // hold the tables to update.
                packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                        PackageManager.GET_PROVIDERS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }

            if (packageInfo == null) return;
            // With no declared providers there is nothing to update.
            if (packageInfo.providers == null) return;

            if (mPackageExisted) {
                boolean packageEnabled = false;
                try {
                    ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mPackageName,
                            0);
                    packageEnabled = applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the package vanished between the two lookups, the run stops without
                    // touching any table.
                    return;
                }

                // A disabled package only has its old rows deleted.
                mPackageExisted = packageEnabled;
            }
            if (mPackageExisted) {
                Intent intent = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(mPackageName);
                // Asks for MAIN/LAUNCHER activities of this package only; labels are loaded once
                // here so every provider reuses them.
                List<ResolveInfo> resolveInfoList = mContext.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_ALL);

                mMapActivityNames = new HashMap<>();
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    // Interruption here stops the run before any provider is changed.
                    if (Thread.currentThread().isInterrupted()) return;
                    if (resolveInfo.activityInfo.enabled)
                        mMapActivityNames.put(resolveInfo, resolveInfo.activityInfo.loadLabel(mContext.getPackageManager()));
                }
            }

            for (ProviderInfo info : packageInfo.providers) {
                // Checked per provider, so an interrupted run can leave some providers updated and
                // others not.
                if (Thread.currentThread().isInterrupted()) return;
                handleProvider(info);
            }
        }

        @SuppressWarnings("unchecked")
        private void handleProvider(@NonNull ProviderInfo providerInfo) {
            if (!providerInfo.enabled) return;
            Class<? extends LauncherActivityProvider> providerClass = null;
            // The provider class is loaded by its declared name; only subclasses of
            // LauncherActivityProvider are handled, and a class that can't be loaded skips this
            // provider.
            try {
                Class<? extends ContentProvider> mappedProviderClass =
                        (Class<? extends ContentProvider>) Class.forName(providerInfo.name);
                if (LauncherActivityProvider.class.isAssignableFrom(mappedProviderClass))
                    providerClass = (Class<? extends LauncherActivityProvider>) mappedProviderClass;
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
            if (providerClass == null) return;

            final Uri contentUri = SimpleContract.getContentUri(mContext, providerClass,
                    LauncherActivityProvider.LauncherActivities.class);

            // Skip when the table exists but holds no rows yet.
            try (Cursor c = mContext.getContentResolver().query(contentUri
                            .buildUpon()
                            .appendQueryParameter(LauncherActivityProvider.PARAM_RAW_QUERY, Boolean.TRUE.toString())
                            .build(),
                    new String[]{"COUNT(*)"},
                    null, null, null)) {
                // A count of 0 returns before the delete, so an empty table stays empty; a count
                // of 3, a null cursor or no result row all go on to delete and insert. A failing
                // query skips this provider entirely.
                if (c != null && c.moveToFirst() && c.getInt(0) <= 0) return;
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }

            // Remove old values.
            mContext.getContentResolver().delete(contentUri,
                    Strings.join(LauncherActivities.COLUMN_PACKAGE, '=', DatabaseUtils.sqlEscapeString(mPackageName)),
                    null);
            // A missing or disabled package, or one with no enabled launcher activities, gets only
            // the delete above.
            if (mPackageExisted && !mMapActivityNames.isEmpty()) {
                CPOExecutor.Builder ex = new CPOExecutor.Builder(mContext).uri(contentUri);
                for (ResolveInfo info : mMapActivityNames.keySet()) {
                    if (!info.activityInfo.enabled) continue;
                    CharSequence displayName = mMapActivityNames.get(info);
                    Uri iconUri = LauncherActivityProvider.generateActivityIcon(mContext, providerClass,
                            info.activityInfo.packageName, info.activityInfo.name, null);
                    ContentValues values = new ContentValues();
                    values.put(LauncherActivities.COLUMN_PACKAGE, info.activityInfo.packageName);
                    values.put(LauncherActivities.COLUMN_CLASS, info.activityInfo.name);
                    // An empty label is stored as null rather than as an empty string.
                    values.put(LauncherActivities.COLUMN_DISPLAY_NAME, TextUtils.isEmpty(displayName) ? null : displayName.toString());
                    // When generateActivityIcon returns null the row is written without an icon
                    // column value.
                    if (iconUri != null) values.put(LauncherActivities.COLUMN_ICON_URI, iconUri.toString());
                    ex.addBulkInsertValue(values);
                }
                // The collected rows are handed to CPOExecutor only after every activity has been
                // added.
                ex.schedule();
            }
        }

    }

    /**
     * Hands the whole job to LauncherActivityProvider's cleaner; the component can be null when
     * the stored data lacks it.
     */
    private class DatabaseCleaner implements Runnable {

        private final Context mContext;
        private final ComponentName mComponentName;

        public DatabaseCleaner(@NonNull Context context,
                               @Nullable ComponentName componentName) {
            mContext = context;
            mComponentName = componentName;
        }

        @Override
        public void run() {
            new LauncherActivityProvider.LauncherActivityProviderCleaner(mContext, mComponentName).run();
        }
    }
}
