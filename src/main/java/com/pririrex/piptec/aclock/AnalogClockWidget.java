/*
 * Supplies an update task for the analog clock widget. The task builds RemoteViews from the clock
 * layout, sets a click that opens the clock app's launcher activity, and pushes those views to the
 * given widget IDs. Deleting widget settings does nothing for this widget.
 */
package com.pririrex.piptec.aclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririrex.libs.commons.providers.BaseAppWidgetProvider2;
import com.pririrex.libs.commons.utils.IntentUtils;
import com.pririrex.piptec.R;

@SuppressWarnings("unused")
public class AnalogClockWidget extends BaseAppWidgetProvider2 {
    @Override
    protected Runnable newAppWidgetsUpdater(@NonNull Context context, @Nullable int[] appWidgetIds) {
        return new Runnable() {
            @Override
            public void run() {
                RemoteViews rvs = new RemoteViews(context.getPackageName(),
                        getLayoutResId());

                // An explicit component targets the DeskClock activity in the
                // com.android.deskclock package, started as a MAIN/LAUNCHER intent.
                ComponentName compName = new ComponentName("com.android.deskclock",
                        "com.android.deskclock.DeskClock");
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(compName);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching
                // PendingIntent before this one is created; the flag is passed through
                // IntentUtils.withImmutable.
                rvs.setOnClickPendingIntent(
                        R.id.analog_appwidget,
                        PendingIntent.getActivity(context,
                                0,
                                launcherIntent,
                                IntentUtils.withImmutable(PendingIntent.FLAG_CANCEL_CURRENT)));

                // One RemoteViews instance is applied to every ID in appWidgetIds.
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, rvs);
            }
        };
    }

    @Override
    protected void deleteAppWidgetsSettings(@NonNull Context context, @NonNull int[] appWidgetIds) {

    }

    /**
     * Protected so a subclass can supply another layout; the update task reads it when it builds
     * the RemoteViews.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.aclock_appwidget;
    }
}
