package bratania.android.wls;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * Sends commands ({@link PendingIntent}s) from jobs, where the app may start its services while in
 * the background. {@link CommandReceiver} uses it on API 26+.
 */
@TargetApi(Build.VERSION_CODES.O)
public class JobDispatcherService extends JobService {

    private static final String EXTRA_COMMAND = JobDispatcherService.class.getName() + ".COMMAND";

    /**
     * Schedules a job that sends the command as soon as possible. The command is kept in the job's
     * transient extras, so the job is not persisted; the same command scheduled twice is sent once.
     */
    public static void dispatchJob(Context context, PendingIntent command) {
        Bundle extras = new Bundle();
        // The job id is the command's hash code, so scheduling again with an equal hash replaces
        // the pending job. Override deadline 0 lets the job run without waiting for other
        // constraints.
        extras.putParcelable(EXTRA_COMMAND, command);
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(
                new JobInfo.Builder(command.hashCode(), new ComponentName(context, JobDispatcherService.class))
                        .setTransientExtras(extras)
                        .setOverrideDeadline(0)
                        .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // A failure is only logged, and the job still ends here.
        try {
            PendingIntent command = params.getTransientExtras().getParcelable(EXTRA_COMMAND);
            command.send();
        } catch (Throwable t) {
            Log.e("WLS::AA65E7A2::12.16.0", t.getMessage(), t);
        }
        // Sending is done at once, nothing is left running.
        return false;
    }

    /**
     * false: a stopped job is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
