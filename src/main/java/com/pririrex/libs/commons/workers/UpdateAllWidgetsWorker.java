/*
 * Keeps one recurring background job per widget provider class that refreshes all of that
 * provider's widgets. schedule() and buildPendingUpdate() store the provider's class name under
 * EXTRA_CLASS_NAME, and startWork() reads it back from the input data. All three static entry
 * points tag the job with that class name through tagExtra. startWork() resolves the class, asks
 * AppWidgetUtils to update every widget, and cancels its own schedule through stop() when that
 * update reports failure.
 */
package com.pririrex.libs.commons.workers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.pririrex.libs.commons.appwidgets.AppWidgetUtils;
import com.pririrex.libs.commons.services.WorkerSchedulerService;

public class UpdateAllWidgetsWorker extends ListenableWorker {
   private static final String CLASSNAME =
            "com.pririrex.libs.commons.workers.UpdateAllWidgetsWorker";

    /**
     * Keeps only the text after the last dot, giving "UpdateAllWidgetsWorker" as the log tag.
     */
    private static final String TAG = CLASSNAME.substring(CLASSNAME.lastIndexOf(".") +1);

    /**
     * Input-data key that schedule() and buildPendingUpdate() write and startWork() reads, so all
     * three must use this same constant.
     */
    private static final String EXTRA_CLASS_NAME = CLASSNAME + ".CLASS_NAME";

    /**
     * 30 × 1000 ms = 30000 ms between runs.
     */
    private static final long WORKER_INTERVAL_MS = 30 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Schedules a background worker to run every 30 seconds that updates the provided class of widgets.
     * @param context the application context
     * @param clsWidget the widget class
     */
    public static void schedule(Context context, @NonNull Class<? extends AppWidgetProvider> clsWidget) {
        Log.i(TAG, String.format("Worker for updating %s scheduled.", clsWidget.getName()));

        // The builder's delay is in whole seconds, so the interval is converted back: 30000 /
        // 1000f = 30.0, rounded to 30.
        int intervalInSeconds = Math.round(WORKER_INTERVAL_MS / (float) DateUtils.SECOND_IN_MILLIS);

        // The widget class name is used both as the tag extra and as the input value; stop()
        // rebuilds the same tag from the class name to cancel this job.
        new WorkerSchedulerService.Builder(context, UpdateAllWidgetsWorker.class)
                .tagExtra(clsWidget.getName())
                .addExtra(EXTRA_CLASS_NAME, clsWidget.getName())
                .recurring()
                .delay(intervalInSeconds)
                .schedule();
    }

    /**
     * Cancels by the same class-name tag that schedule() used; startWork() also calls this when an
     * update fails.
     */
    public static void stop(Context context, @NonNull Class<? extends AppWidgetProvider> clsWidget) {
        Log.i(TAG, String.format("Worker for updating %s stopped.", clsWidget.getName()));

        new WorkerSchedulerService.Builder(context, UpdateAllWidgetsWorker.class)
                .tagExtra(clsWidget.getName()).cancel();
    }

    /**
     * Builds the same tag and input data as schedule(), without the recurring and delay settings,
     * and returns a PendingIntent instead of scheduling.
     */
    public static PendingIntent buildPendingUpdate(Context context,
                                                   @NonNull Class<? extends AppWidgetProvider> clsWidget) {

        return new WorkerSchedulerService.Builder(context, UpdateAllWidgetsWorker.class)
                .tagExtra(clsWidget.getName())
                .addExtra(EXTRA_CLASS_NAME, clsWidget.getName())
                .buildPendingIntent();
    }

    public UpdateAllWidgetsWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        // All work runs inside the resolver lambda, and every exit path completes the future
        // through completer.set.
        return CallbackToFutureAdapter.getFuture(completer -> {
            Data data = getInputData();
            // The scheduler service's worker-class extra is used only in log messages.
            String workerName = data.getString(WorkerSchedulerService.EXTRA_WORKER_CLASS_NAME);
            Log.i(TAG, String.format("Worker (%s) started.", workerName));

            Class<? extends AppWidgetProvider> clsWidget = null;
            try {
                String widgetName = data.getString(EXTRA_CLASS_NAME);
                // Without a class name there is nothing to update, so the run ends as a failure.
                if (widgetName == null) {
                    Log.e(TAG, "No widget's class provided for update.");
                    return completer.set(Result.failure());
                }
                // Class.forName takes the fully qualified name, the form that getName() stored.
                clsWidget = (Class<? extends AppWidgetProvider>)Class.forName(widgetName);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
                return completer.set(Result.failure());
            }

            boolean success = AppWidgetUtils.updateAllAppWidgets(getApplicationContext(),
                    clsWidget);
            // A false result stops the recurring schedule, so later runs are not attempted for
            // this provider.
            if (!success) {
                Log.i(TAG, String.format("Worker (%s) cancelled.", workerName));
                UpdateAllWidgetsWorker.stop(getApplicationContext(), clsWidget);
                return completer.set(Result.failure());
            }

            Log.i(TAG, String.format("Worker (%s) finished", workerName));
            return completer.set(Result.success());
        });
    }

    @Override
    public void onStopped() {

    }
}
