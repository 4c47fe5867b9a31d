/*
 * Schedules any ListenableWorker class with WorkManager, either directly through Builder.schedule
 * or later, when the PendingIntent from Builder.buildPendingIntent starts this service. The start
 * intent carries the worker class name, optional widget ids, an action and other extras.
 * JobUtils.convert turns these into Data plus a ParcelableData payload, kept in the static
 * mParcelableData map under the work's tag. The tag is built from the class name, the widget ids,
 * the action and an optional extra tag, so the same combination names the same unique work and a
 * new request replaces the old one. Builder.cancel rebuilds that tag to cancel the work and drop
 * its payload.
 */
package com.pririrex.libs.commons.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.pririrex.libs.commons.utils.IntentUtils;
import com.pririrex.libs.commons.utils.JobUtils;
import com.pririrex.libs.commons.utils.ParcelableData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WorkerSchedulerService extends Service {
    private static final String TAG = WorkerSchedulerService.class.getSimpleName();

    private static final String CLASSNAME = WorkerSchedulerService.class.getName();
    public static final String EXTRA_WORKER_ID = CLASSNAME + ".WORKER_ID";
    public static final String EXTRA_WORKER_CLASS_NAME = CLASSNAME + ".WORKER_CLASS_NAME";
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";
    public static final String EXTRA_ACTION = CLASSNAME + ".ACTION";

    /**
     * Holds parcelable extras outside Data, keyed by worker id, which is the work's tag: every run
     * of recurring work finds its entry, scheduling the work again replaces it and cancelling the
     * work removes it. Entries are lost if the process dies.
     */
    public static final Map<String, ParcelableData> mParcelableData = Collections.synchronizedMap(new HashMap<>());

    public static ParcelableData acquireParcelableData(@NonNull final String workerId) {
        return mParcelableData.get(workerId);
    }//acquireParcelableData()

    public WorkerSchedulerService() {
    }//constructor

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        try {
            // A missing class name makes Class.forName throw, which is caught below and only
            // logged.
            final Class workerClass = Class.forName(intent.getStringExtra(EXTRA_WORKER_CLASS_NAME));

            // No extra tag is used here, so the tag depends only on the class name, widget ids and
            // action in the intent.
            String workerId = workTag(intent, null);
            // The id is added to the intent before conversion so the worker finds it in its input.
            intent.putExtra(EXTRA_WORKER_ID, workerId);
            final ParcelableData pData = new ParcelableData();
            final Data inputData = JobUtils.convert(intent.getExtras(), pData);
            mParcelableData.put(workerId, pData);

            // Work started from the service is always one-time with no delay.
            scheduleWork(this, workerClass, inputData, null, false, 0);

        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }//try

        // The service is not restarted with this intent if its process is killed.
        return START_NOT_STICKY;
    }//onStartCommand()

    @Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        return null;
    }//onBind()

    public static class Builder {
        private final Intent mIntent;
        private final Context mContext;
        private String mTagExtra;
        private int mDelaySeconds;
        private boolean mRecurring;

        public Builder(@NonNull Context context, @NonNull Class<? extends ListenableWorker> workerClass) {
            mContext = context;
            // An explicit intent to this service; buildPendingIntent wraps this same intent.
            mIntent = new Intent(mContext, WorkerSchedulerService.class)
                    .putExtra(EXTRA_WORKER_CLASS_NAME, workerClass.getName());
        }//constructor

        public Builder appWidgetId(int appWidgetId) {
            // A single id is stored as a one-element array, so the tag comes out as it would from
            // appWidgetIds with that one id.
            mIntent.putExtra(EXTRA_APP_WIDGET_IDS, new int[]{appWidgetId});
            return this;
        }//appWidgetId()

        public Builder appWidgetIds(@NonNull final int[] appWidgetIds) {
            mIntent.putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds);
            return this;
        }//appWidgetIds()

        public Builder addExtra(@NonNull final String name, final boolean value) {
            mIntent.putExtra(name, value);
            return this;
        }//addExtra()

        public Builder addExtra(@NonNull final String name, @NonNull final String value) {
            mIntent.putExtra(name, value);
            return this;
        }//addExtra()

        public Builder action(@NonNull final String action) {
            mIntent.putExtra(EXTRA_ACTION, action);
            return this;
        }//action()

        /**
         * Kept out of the intent and used only in the tag, so it tells apart works that share
         * class, ids and action.
         */
        public Builder tagExtra(@NonNull final String tagExtra) {
            mTagExtra = tagExtra;
            return this;
        }//tagExtra()

        /**
         * The same seconds value sets the initial delay and the retry backoff, and for recurring
         * work also the repeat interval.
         */
        public Builder delay(int delaySeconds) {
            mDelaySeconds = delaySeconds;
            return this;
        }//delay()

        /**
         * Without this call the work runs once.
         */
        public Builder recurring() {
            mRecurring = true;
            return this;
        }//recurring()

        public PendingIntent buildPendingIntent() {
            // The request code comes from the work's tag, so each work gets its own pending intent;
            // a later builder of the same work updates its extras.
            return PendingIntent.getService(mContext, workTag(mIntent, mTagExtra).hashCode(), mIntent,
                    IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
        }//buildPendingIntent()

        public void schedule() {
            try {
                final Class workerClass = Class.forName(mIntent.getStringExtra(EXTRA_WORKER_CLASS_NAME));

                // The id is the unique work tag, so scheduling the same work again replaces its
                // stored payload.
                String workerId = workTag(mIntent, mTagExtra);
                mIntent.putExtra(EXTRA_WORKER_ID, workerId);

                final ParcelableData pData = new ParcelableData();
                final Data inputData = JobUtils.convert(mIntent.getExtras(), pData);
                mParcelableData.put(workerId, pData);

                scheduleWork(mContext, workerClass, inputData, mTagExtra, mRecurring, mDelaySeconds);

            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
            }//try
        }//schedule()

        /**
         * The tag is rebuilt from this builder's class, ids, action and tag extra, so these must
         * match the values used when the work was scheduled.
         */
        public void cancel() {
            try {
                final Class workerClass = Class.forName(mIntent.getStringExtra(EXTRA_WORKER_CLASS_NAME));
                final int[] appWidgetIds = mIntent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);

                final String actionStr = mIntent.getStringExtra(EXTRA_ACTION);
                cancelWork(mContext, workerClass, appWidgetIds, actionStr, mTagExtra);

            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
            }//try
        }//cancel()

    }//Builder

    private static void scheduleWork(@NonNull Context context,
                                     @NonNull Class<? extends ListenableWorker> workerClass,
                                     @NonNull Data inputData,
                                     @Nullable String extraTag,
                                     boolean isRecurring,
                                     int delaySeconds) {

        // The ids and action used for the tag are read from the converted Data.
        final int[] appWidgetIds = inputData.getIntArray(EXTRA_APP_WIDGET_IDS);
        final String action = inputData.getString(EXTRA_ACTION);

        // For recurring work delaySeconds is also the interval, and WorkManager raises intervals
        // below fifteen minutes to that minimum, so delay(60) repeats every fifteen minutes after
        // a first wait of 60 seconds.
        WorkRequest.Builder workRequestBuilder = isRecurring
                ? new PeriodicWorkRequest.Builder(workerClass, delaySeconds, TimeUnit.SECONDS)
                : new OneTimeWorkRequest.Builder(workerClass);

        // WorkManager also raises a backoff below ten seconds to ten seconds, so a delay of 0
        // still retries 10 seconds apart.
        final WorkRequest workRequest = workRequestBuilder
                .setInputData(inputData)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, delaySeconds, TimeUnit.SECONDS)
                .build();

        final String workTag = workTag(workerClass.getName(), appWidgetIds, action, extraTag);

        // REPLACE cancels any running or pending work with the same tag before the new request
        // takes its place.
        if (isRecurring)
            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(workTag, ExistingPeriodicWorkPolicy.REPLACE, (PeriodicWorkRequest) workRequest);
        else
            WorkManager.getInstance(context)
                    .enqueueUniqueWork(workTag, ExistingWorkPolicy.REPLACE, (OneTimeWorkRequest) workRequest);

    }//scheduleWork()

    private static void cancelWork(@NonNull Context context,
                                   @NonNull Class<? extends ListenableWorker> workerClass,
                                   @Nullable int[] appWidgetIds,
                                   @Nullable String action,
                                   @Nullable String extraTag) {

        final String workTag = workTag(workerClass.getName(), appWidgetIds, action, extraTag);
        WorkManager.getInstance(context)
                .cancelUniqueWork(workTag);
        // The payload key is the tag, the same value that was used as the worker id when the
        // payload was stored.
        mParcelableData.remove(workTag);

    }//cancelWork()

    private static String workTag(@NonNull Intent intent, @Nullable String extraTag) {
        return workTag(intent.getStringExtra(EXTRA_WORKER_CLASS_NAME), intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS),
                intent.getStringExtra(EXTRA_ACTION), extraTag);
    }//workTag()

    private static String workTag(@NonNull String workerClassName, @Nullable int[] appWidgetIds,
                                  @Nullable String action, @Nullable String extraTag) {
        // String.format writes null as the text null, so action "refresh" with no extra tag gives
        // "refreshnull", and both null give "nullnull".
        return JobUtils.createTag(workerClassName, appWidgetIds, String.format("%s%s", action, extraTag));
    }//workTag()

}//WorkerSchedulerService
