package bratania.android.wls;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Fires alarms set by the static helpers below. On each one it either sends a stored PendingIntent
 * command or starts a stored service intent, optionally taking a partial wake lock first.
 */
public class CommandReceiver extends BroadcastReceiver {

    private static final String ID = "3f41afaa-eab3189e-c0ff4bcc-06302bd7.CommandReceiver";

    private static final String ACTION_RUN_COMMAND = ID + ".RUN_COMMAND";
    private static final String ACTION_RUN_FOREGROUND_SERVICE = ID + ".RUN_FOREGROUND_SERVICE";
    private static final String EXTRA_COMMAND = ID + ".COMMAND";
    private static final String EXTRA_SERVICE = ID + ".SERVICE";
    /**
     * A positive value denotes the duration of a partial wake lock acquired when the intent is received.
     *
     * @see #getPendingIntentForCommand(Context, PendingIntent, Object, long)
     */
    private static final String EXTRA_WAKEUP_TIME = ID + ".WAKEUP_TIME";
    /**
     * PendingIntent matching compares action, data and component but not extras. This URI base is
     * what keeps schedules with different ids apart. For example, id 42 with a command gives
     * ".../<ID>/<RUN_COMMAND action>?<COMMAND extra>=42".
     */
    private static final Uri DUMMY_URI = new Uri.Builder()
            .authority("wake-lock-service.4c470c59-48c7-4d3b-b9a5-726baad3e29e")
            .appendPath(ID)
            .build();

    /**
     * Builds pending intent for a command.
     *
     * @param context    You can use UI Context.
     * @param command    The command to be scheduled.
     * @param id         Identifier for the URI. Its value must not be {@code null}.
     * @param wakeupTime a positive value denotes the duration of a partial wake lock acquired
     *                   before running the command, otherwise ignored.
     * @return the pending intent you can use {@link AlarmManager#setExact(int, long, PendingIntent)
     * AlarmManager#setExact(type, time, intent)} to set schedule to run your command.
     */
    public static PendingIntent getPendingIntentForCommand(Context context,
                                                           final PendingIntent command,
                                                           Object id,
                                                           long wakeupTime) {
        /*
         * If we don't use different data (URI), it is actually the same intent.
         */
        return PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_RUN_COMMAND)
                        .setData(DUMMY_URI.buildUpon()
                                .appendPath(ACTION_RUN_COMMAND)
                                .appendQueryParameter(EXTRA_COMMAND, id.toString()).build())
                        .setClass(context, CommandReceiver.class)
                        .putExtra(EXTRA_COMMAND, command)
                        .putExtra(EXTRA_WAKEUP_TIME, wakeupTime),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Schedules command for {@link CommandReceiver}.
     * After that, the receiver will receive intent and run the (pending intent) command for you.
     *
     * @param context     You can use UI Context.
     * @param command     The command to be scheduled.
     * @param id          Identifier for the intent. Its value must not be {@code null}.
     * @param triggerAtMillis The time at which the alarm goes off.
     * @param wakeupTime  Non-negative to wake up the device; a positive value is also the duration
     *                    of a partial wake lock.
     */
    public static void scheduleCommand(Context context,
                                       PendingIntent command,
                                       Object id,
                                       long triggerAtMillis,
                                       long wakeupTime) {
        int type;
        // 0 still wakes the device but takes no wake lock. A negative value uses RTC, which does
        // not wake the device and is delivered on its next wake-up.
        if (wakeupTime >= 0) type = AlarmManager.RTC_WAKEUP;
        else type = AlarmManager.RTC;

        final PendingIntent intent = getPendingIntentForCommand(context, command, id, wakeupTime);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // triggerAtMillis is wall-clock time in milliseconds since the epoch, because both alarm types
        // are RTC.
        alarmManager.setExact(type, triggerAtMillis, intent);
    }

    /**
     * Schedules the said intent for {@link CommandReceiver}.
     * After that, the receiver will receive intent and start the service for you.
     *
     * @param context     You can use UI Context.
     * @param intent      The service intent to be started.
     * @param id          Identifier for the URI. Its value must not be {@code null}.
     * @param triggerAtMillis The time at which the alarm goes off.
     * @param wakeupTime  Non-negative to wake up the device; a positive value is also the duration
     *                    of a partial wake lock.
     */
    public static void scheduleForegroundService(Context context,
                                                 final Intent intent,
                                                 final String id,
                                                 long triggerAtMillis,
                                                 long wakeupTime) {
        int type;
        if (wakeupTime >= 0) type = AlarmManager.RTC_WAKEUP;
        else type = AlarmManager.RTC;

        // Here the id goes into a path segment, not a query parameter. onReceive reads it back
        // with getLastPathSegment().
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_RUN_FOREGROUND_SERVICE)
                        .setData(DUMMY_URI.buildUpon()
                                .appendPath(ACTION_RUN_FOREGROUND_SERVICE)
                                .appendPath(id).build())
                        .setClass(context, CommandReceiver.class)
                        .putExtra(EXTRA_SERVICE, intent)
                        .putExtra(EXTRA_WAKEUP_TIME, wakeupTime),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(type, triggerAtMillis, pendingIntent);
    }

    /**
     * Cancel schedule for the said command.
     *
     * @param context You can use UI Context.
     */
    public static void cancelScheduleForCommand(final Context context,
                                                PendingIntent command,
                                                Object id) {
        final AlarmManager alarmManager
                = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only action, data and component need to match, so the 0 wake-up time is irrelevant.
        // Rebuilding with FLAG_UPDATE_CURRENT replaces the stored extras before the cancel.
        alarmManager.cancel(getPendingIntentForCommand(context, command, id, 0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure is logged and swallowed, so a bad broadcast never propagates out of
        // onReceive. This covers a missing extra, a missing id or a cancelled PendingIntent.
        try {
            final String act = intent.getAction();

            boolean wakeLockPermissionGranted = false;
            // Without WAKE_LOCK the command or service still runs, just with no wake lock held.
            if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(
                    Manifest.permission.WAKE_LOCK)) {
                wakeLockPermissionGranted = true;
            }

            if (ACTION_RUN_COMMAND.equals(act)) {
                final PendingIntent command = intent.getParcelableExtra(EXTRA_COMMAND);
                if (wakeLockPermissionGranted) {
                    /*
                     * Get the extra wakeup time. If it is positive, acquire partial wake lock.
                     */
                    long wakeupTime = intent.getLongExtra(EXTRA_WAKEUP_TIME, 0);
                    if (wakeupTime > 0) {
                        // The id is the query parameter written by getPendingIntentForCommand and
                        // is used to name the wake lock.
                        final String id = intent.getData().getQueryParameter(EXTRA_COMMAND).trim();
                        Log.i("WLS::AA65E7A2::12.16.0", ID + "#onReceive() >> acquiring partial wake lock in "
                                + wakeupTime + "ms, for " + id);
                        WakeLockService.acquirePartialWakeLock(context, id, wakeupTime);
                    }
                }
                /*
                 * Check API Level 26.
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and above the command is handed to JobDispatcherService instead of
                    // being sent from the receiver.
                    JobDispatcherService.dispatchJob(context, command);
                } else {
                    command.send();
                }
            } else if (ACTION_RUN_FOREGROUND_SERVICE.equals(act)) {
                final Intent service = intent.getParcelableExtra(EXTRA_SERVICE);
                if (wakeLockPermissionGranted) {
                    /*
                     * Get the extra wakeup time. If it is positive, acquire partial wake lock.
                     */
                    long wakeupTime = intent.getLongExtra(EXTRA_WAKEUP_TIME, 0);
                    if (wakeupTime > 0) {
                        final String id = intent.getData().getLastPathSegment().trim();
                        Log.i("WLS::AA65E7A2::12.16.0", ID + "#onReceive() >> acquiring partial wake lock in "
                                + wakeupTime + "ms, for " + id);
                        WakeLockService.acquirePartialWakeLock(context, id, wakeupTime);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26, a service started this way must call startForeground() shortly
                    // after starting, or the system stops the app.
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
        } catch (Throwable t) {
            Log.e("WLS::AA65E7A2::12.16.0", t.getMessage(), t);
        }
    }
}
