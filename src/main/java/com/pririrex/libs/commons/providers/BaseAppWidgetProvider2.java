/*
 * Keeps an app widget provider's widgets redrawn and a periodic refresh scheduled through the
 * widget lifecycle. The update callbacks below (onUpdate, the update broadcast and options
 * changes) all end in updateAndSchedule. That method localizes the context with LanguageUtils,
 * runs the subclass's updater Runnable on the calling thread and then asks UpdateAllWidgetsWorker
 * to schedule refreshes for the concrete class. The refresh is scheduled when the first widget is
 * enabled, and stopped when the provider is disabled or no widgets remain after a deletion.
 * Subclasses supply the updater and the per-widget settings cleanup.
 */
package com.pririrex.libs.commons.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririrex.libs.commons.utils.LanguageUtils;
import com.pririrex.libs.commons.workers.UpdateAllWidgetsWorker;

public abstract class BaseAppWidgetProvider2 extends AppWidgetProvider {
    @Override
    @CallSuper
    public void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Redraws only the ids passed in, but the rescheduling covers this provider class as a
        // whole.
        updateAndSchedule(context, appWidgetIds);
    }//onUpdate()

    @Override
    @CallSuper
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        final String action = intent.getAction();

        // The update action is handled here instead of by super.onReceive, so the framework's own
        // dispatch to onUpdate does not happen for it; an update broadcast without the ids extra
        // refreshes every widget of this provider.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            if (!intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                updateAndScheduleAll(context);
            } else {
                // A null or empty array here makes updateAppWidgets return early, while
                // scheduleNextUpdate still runs.
                final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                updateAndSchedule(context, appWidgetIds);
            }//if()

        }//if()
        else super.onReceive(context, intent);
    }//onReceive()

    @Override
    @CallSuper
    public void onEnabled(@NonNull Context context) {
        super.onEnabled(context);
        // Only schedules; nothing is drawn here until an update arrives.
        scheduleNextUpdate(context);
    }//onEnabled()

    @Override
    @CallSuper
    public void onDisabled(@NonNull Context context) {
        super.onDisabled(context);
        stopUpdating(context);
    }//onDisabled()

    /**
     * Called when a widget has been assigned a new size or has been moved to a different location.
     * This method is given a specific AppWidget identifier and the new dimensions of the widget being updated.
     *
     * @see #onUpdate(Context, AppWidgetManager, int[]) onUpdate()
     */
    @Override
    @CallSuper
    public void onAppWidgetOptionsChanged(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAndSchedule(context, new int[]{appWidgetId});
    }//onAppWidgetOptionsChanged()

    @Override
    @CallSuper
    public void onDeleted(@NonNull Context context, @NonNull int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        deleteAppWidgetsSettings(context, appWidgetIds);
        final int[] allAppWidgetIds = getAllAppWidgetIds(context);
        // The refresh is stopped only when the manager reports no widgets left for this provider,
        // as null or as an empty array.
        if (allAppWidgetIds == null || allAppWidgetIds.length == 0) stopUpdating(context);
    }//onDeleted()

    @NonNull
    abstract protected Runnable newAppWidgetsUpdater(@NonNull Context context, @NonNull int[] appWidgetIds);

    abstract protected void deleteAppWidgetsSettings(@NonNull Context context, @NonNull int[] appWidgetIds);

    protected void updateAndScheduleAll(@NonNull Context context) {
        updateAndSchedule(context, getAllAppWidgetIds(context));
    }//updateAndScheduleAll()

    protected void updateAndSchedule(@NonNull Context context, @NonNull int[] appWidgetIds) {
        // The localized context replaces the argument so the updater and the scheduler both use
        // it.
        context = LanguageUtils.updateLocale(context);
        updateAppWidgets(context, appWidgetIds);
        scheduleNextUpdate(context);
    }//updateAndSchedule()

    protected void updateAppWidgets(@NonNull Context context, @NonNull int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) return;
        final Runnable worker = newAppWidgetsUpdater(context, appWidgetIds);
        // Runs synchronously, so the updater's work happens on the thread that delivered the
        // callback.
        worker.run();
    }//updateAppWidgets()

    protected void scheduleNextUpdate(@NonNull Context context) {
        // getClass() is the runtime subclass, so each concrete provider is passed on rather than
        // this base class.
        UpdateAllWidgetsWorker.schedule(context, getClass());
    }//scheduleNextUpdate()

    protected void stopUpdating(@NonNull Context context) {
        UpdateAllWidgetsWorker.stop(context, getClass());
    }//stopUpdating()

    @Nullable
    protected int[] getAllAppWidgetIds(@NonNull Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
    }//getAllAppWidgetIds()

}//BaseAppWidgetProvider2
