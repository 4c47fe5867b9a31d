/*
 * Base widget provider that adds timed refreshes of all its widgets through AlarmManager. Callers
 * use the static methods, which broadcast a schedule or cancel action to a concrete subclass. Its
 * onReceive then runs the instance methods, because the alarm's PendingIntent is built with that
 * subclass's runtime class. Each alarm delivers an update-all broadcast, which calls the
 * onUpdateAllAppWidgets hook. Intervals under a minute are re-armed after each delivery. Every
 * other action goes to the standard AppWidgetProvider handling.
 */
package com.pririrex.libs.commons.appwidgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.pririrex.libs.commons.utils.IntentUtils;

public class BaseAppWidgetProvider extends AppWidgetProvider
{

    //==============================================================================================
    // STATIC VARIABLES
    //==============================================================================================

    private static final String CLASSNAME              = BaseAppWidgetProvider.class.getName();

    // Use this action to update all app widgets at once, for example to refresh data, etc.
    private static final String ACTION_UPDATE_ALL_APP_WIDGETS
            = CLASSNAME + ".UPDATE_ALL_APP_WIDGETS";

    // Use this action to schedule updating all app widgets.
    private static final String ACTION_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS =
            CLASSNAME + ".SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS";

    /**
     * Sent by the static cancel helper and handled in onReceive.
     */
    private static final String ACTION_CANCEL_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS =
            CLASSNAME + ".CANCEL_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS";

    /**
     * Interval in milliseconds, carried by schedule requests and by the alarm's own intent.
     */
    private static final String EXTRA_UPDATE_INTERVAL = CLASSNAME + ".UPDATE_INTERVAL";

    //==============================================================================================
    // METHODS
    //==============================================================================================

    /** Schedules to update all app widgets at once. */
    public static void scheduleToUpdateAllAppWidgets(Context context,
                                                     Class<? extends BaseAppWidgetProvider> appWidgetClass,
                                                     long interval)
    {
        // Explicit intent to the given provider class; the alarm itself is set later in that
        // class's onReceive.
        Intent intentScheduleToUpdateAllAppWidgets
                = new Intent(ACTION_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS,
                             null,
                             context,
                             appWidgetClass);
        // Read in onReceive with a default of -1, which the scheduler ignores.
        intentScheduleToUpdateAllAppWidgets.putExtra(EXTRA_UPDATE_INTERVAL, interval);
        // Scheduling happens in the receiver, not in the caller's thread.
        context.sendBroadcast(intentScheduleToUpdateAllAppWidgets);
    }//scheduleToUpdateAllAppWidgets()

    //==============================================================================================

    /** Cancels a schedule to update all app widgets at once. */
    public static void cancelScheduleToUpdateAllAppWidgets(Context context,
                                                           Class<? extends BaseAppWidgetProvider> appWidgetClass)
    {
        // Carries no extras; cancellation needs only the matching PendingIntent.
        Intent intentCancelScheduleToUpdateAllAppWidgets
                = new Intent(ACTION_CANCEL_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS,
                             null,
                             context,
                             appWidgetClass);
        context.sendBroadcast(intentCancelScheduleToUpdateAllAppWidgets);
    }//cancelScheduleToUpdateAllAppWidgets()

    //==============================================================================================

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Each custom action returns early, so only other actions reach the superclass.
        String action = intent.getAction();

        // Update all app widgets synchronously (in the thread executing this BroadcastReceiver).
        if (ACTION_UPDATE_ALL_APP_WIDGETS.equals(action)) {
            // Runs the subclass hook before any rescheduling.
            onUpdateAllAppWidgets(context);
            // Intervals under a minute use a non-repeating alarm, so schedule the next one.
            long interval = intent.getLongExtra(EXTRA_UPDATE_INTERVAL, 0);
            // For example, an interval of 30000 ms sets a one-shot alarm each time; intervals of a
            // minute or more repeat by themselves and are not rescheduled here.
            if (interval > 0 && interval < DateUtils.MINUTE_IN_MILLIS)
                scheduleToUpdateAllAppWidgets(context, interval);
            return;
        }

        // Schedule to update all app widget.
        if (ACTION_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS.equals(action)) {
            // A schedule request without the interval extra passes -1, which does nothing.
            scheduleToUpdateAllAppWidgets(context,
                                          intent.getLongExtra(EXTRA_UPDATE_INTERVAL, -1));
            return;
        }

        // Cancel a schedule to update all app widgets.
        if (ACTION_CANCEL_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS.equals(action)) {
            // Calls the instance method, which targets this provider's own PendingIntent.
            cancelScheduleToUpdateAllAppWidgets(context);
            return;
        }

        // The platform's update, delete and other widget broadcasts reach the normal
        // AppWidgetProvider callbacks.
        super.onReceive(context, intent);
    }//onReceive()

    //==============================================================================================

    protected ComponentName getComponentName(Context context)
    { return new ComponentName(context, getClass()); }

    //==============================================================================================

    private PendingIntent getPendingIntentToUpdateAllAppWidgets(Context context, long interval)
    {
        // Request code 0 with the same action and component for every interval means extras do not
        // affect which PendingIntent matches. FLAG_UPDATE_CURRENT then swaps in the new interval,
        // and cancelling with interval 0 matches the same alarm.
        return PendingIntent.getBroadcast(context,
                                          0,
                                          new Intent(ACTION_UPDATE_ALL_APP_WIDGETS,
                                                     null,
                                                     context,
                                                     getClass())
                                                  .putExtra(EXTRA_UPDATE_INTERVAL,
                                                            interval),
                                          IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
    }//getPendingIntentToUpdateAllAppWidgets()

    //==============================================================================================

    protected void scheduleToUpdateAllAppWidgets(Context context, long interval)
    {
        // Zero or negative intervals are ignored and leave any existing alarm unchanged.
        if (interval <= 0) return;
        int[] appWidgetIds
                = AppWidgetManager.getInstance(context).getAppWidgetIds(getComponentName(context));
        // With no placed widgets, any pending alarm is cancelled instead of being set.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            cancelScheduleToUpdateAllAppWidgets(context);
            return;
        }

        // The PendingIntent is shared by both branches, so a new schedule replaces the earlier
        // alarm.
        AlarmManager          alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent alarmIntent
                                      = getPendingIntentToUpdateAllAppWidgets(context, interval);

        // A repeating alarm starting at the current time, so the first update comes almost
        // immediately and then once per interval.
        if (interval >= DateUtils.MINUTE_IN_MILLIS) {
            alarmManager.setRepeating(AlarmManager.RTC,
                                      System.currentTimeMillis(),
                                      interval,
                                      alarmIntent);
        } else {
            // A one-shot alarm that may fire from now + interval up to now + 2 × interval; with
            // 30000 ms, that is between 30 and 60 seconds from now.
            alarmManager.setWindow(AlarmManager.RTC,
                                   System.currentTimeMillis() + interval,
                                   interval,
                                   alarmIntent);
        }//if
    }//scheduleToUpdateAllAppWidgets()

    //==============================================================================================

    protected void cancelScheduleToUpdateAllAppWidgets(Context context)
    {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(getPendingIntentToUpdateAllAppWidgets(context, 0));
    }//cancelScheduleToUpdateAllAppWidgets()

    //==============================================================================================

    protected void onUpdateAllAppWidgets(Context context)
    { /*TO BE OVERRIDDEN*/ }//onUpdateAllAppWidgets()

    //==============================================================================================

}//BaseAppWidgetProvider
