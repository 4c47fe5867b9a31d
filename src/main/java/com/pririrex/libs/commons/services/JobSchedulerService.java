/*
 * Turns a JobService class and an Intent of extras into Firebase JobDispatcher jobs, and cancels
 * them. Builder collects the job class name, widget ids, action and other extras in an Intent. Its
 * schedule() dispatches the job at once, while buildPendingIntent() wraps the Intent so that
 * starting this service later schedules it. Scheduling and cancel() both build the dispatcher tag
 * from the class name, the widget ids, and the action joined with a tag extra, so a cancel matches
 * only a job scheduled with the same values.
 */
package com.pririrex.libs.commons.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.pririrex.libs.commons.utils.IntentUtils;
import com.pririrex.libs.commons.utils.JobUtils;

/**
 * Service that schedules {@link JobService} jobs through the Firebase job dispatcher.
 */
public class JobSchedulerService extends Service {
    private static final String CLASSNAME = "com.pririrex.libs.commons.services.JobSchedulerService";
    private static final String TAG = "JobSchedulerService";

    /**
     * Extra keys are prefixed with the class name. The whole extras bundle, these keys included,
     * is handed to the job.
     */
    public static final String EXTRA_JOB_CLASS_NAME = CLASSNAME + ".JOB_CLASS_NAME";
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";
    public static final String EXTRA_ACTION = CLASSNAME + ".ACTION";

    /**
     * Holds builder state in one Intent plus three fields. The tag extra, delay and recurring flag
     * stay out of the Intent, so a PendingIntent built here does not carry them.
     */
    public static class Builder {
        @NonNull private final Context mContext;
        @NonNull private final Intent mIntent;
        private String mTagExtra;
        /**
         * Zero, the default, means the job triggers at once, and so does any negative value.
         */
        private int mDelaySeconds;
        private boolean mRecurring;

        public Builder(@NonNull Context context, Class<? extends JobService> jobClass)
        {
            mContext = context;
            mIntent = new Intent(context, JobSchedulerService.class);
            mIntent.putExtra(EXTRA_JOB_CLASS_NAME, jobClass.getName());
        }

        public Builder appWidgetId(int appWidgetId)
        {
            // Stores the single id as a one-element array, so tags and jobs always read one extra
            // type. It overwrites any ids set earlier.
            mIntent.putExtra(EXTRA_APP_WIDGET_IDS, new int[]{ appWidgetId });
            return this;
        }

        public Builder appWidgetIds(int[] appWidgetIds)
        {
            mIntent.putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds);
            return this;
        }

        public Builder addExtra(String name, boolean value)
        {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder addExtra(String name, String value)
        {
            mIntent.putExtra(name, value);
            return this;
        }

        public Builder action(String action)
        {
            mIntent.putExtra(EXTRA_ACTION, action);
            return this;
        }

        public Builder tagExtra(String tagExtra)
        {
            mTagExtra = tagExtra;
            return this;
        }

        public Builder delay(int delaySeconds)
        {
            mDelaySeconds = delaySeconds;
            return this;
        }

        public Builder recurring()
        {
            mRecurring = true;
            return this;
        }

        public PendingIntent buildPendingIntent()
        {
            // The request code comes from the job's tag, so each job gets its own PendingIntent; a
            // later builder of the same job updates its extras.
            final String tag = JobUtils.createTag(mIntent.getStringExtra(EXTRA_JOB_CLASS_NAME), mIntent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS),
                    String.format("%s%s", mIntent.getStringExtra(EXTRA_ACTION), mTagExtra));
            // The request code is the tag's hash, so two different tags with equal hashes would
            // share and overwrite one PendingIntent.
            return PendingIntent.getService(mContext, tag.hashCode(), mIntent, IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
        }

        @SuppressWarnings("unchecked")
        public void schedule() {
            try {
                // An unknown class name, or any dispatcher failure, is logged, and nothing is
                // scheduled.
                Class jobClass = Class.forName(mIntent.getStringExtra(EXTRA_JOB_CLASS_NAME));
                scheduleJob(mContext, jobClass, mIntent, mTagExtra, mRecurring, mDelaySeconds);
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void cancel() {
            final String jobClassName = mIntent.getStringExtra(EXTRA_JOB_CLASS_NAME);
            final int[] appWidgetIds = mIntent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
            final String action = mIntent.getStringExtra(EXTRA_ACTION);
            cancelJob(mContext, jobClassName, appWidgetIds, action, mTagExtra);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            Class jobClass = Class.forName(intent.getStringExtra(EXTRA_JOB_CLASS_NAME));
            // Jobs started through this service always get a null tag extra, no delay and no
            // recurrence. String.format renders a null tag extra or action as the text "null",
            // giving for example "refreshnull".
            scheduleJob(this, jobClass, intent, null, false, 0);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // If the process is killed, the service is not restarted, so an undelivered start is
        // dropped.
        return Service.START_NOT_STICKY;
    }

    private static void scheduleJob(Context context, Class<? extends JobService> jobClass, Intent intent, String tagExtra, boolean recurring, int delaySeconds)
    {
        // A new dispatcher is built on each call. The driver needs Google Play services on the
        // device.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        final int[] appWidgetIds = intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
        final String action = intent.getStringExtra(EXTRA_ACTION);
        // With action "sync" and tagExtra "A", the third tag part is "syncA".
        final String tag = JobUtils.createTag(jobClass.getName(), appWidgetIds, String.format("%s%s", action, tagExtra));
        // mustSchedule throws when the dispatcher refuses the job. Both callers catch and log it.
        // setReplaceCurrent(true) means rescheduling a tag replaces the job already pending. A
        // delay of 30 gives an execution window that opens and closes at 30 seconds.
        dispatcher.mustSchedule(
                dispatcher.newJobBuilder()
                        .setService(jobClass)
                        .setTag(tag)
                        .setRecurring(recurring)
                        .setTrigger(delaySeconds > 0 ? Trigger.executionWindow(delaySeconds, delaySeconds) : Trigger.NOW)
                        .setReplaceCurrent(true)
                        .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                        .setExtras(intent.getExtras())
                        .build()
        );
    }

    // The tag must be built the same way as in scheduleJob so the scheduled job is matched.
    private static void cancelJob(Context context, String jobClassName, int[] appWidgetIds, String action, String tagExtra)
    {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // A null action or tag extra becomes "null" here too, matching scheduleJob.
        dispatcher.cancel(JobUtils.createTag(jobClassName, appWidgetIds, String.format("%s%s", action, tagExtra)));
    }
}
