/*
 * Checks BaseAppWidgetProvider and AppWidgetUtils against the Robolectric widget and alarm
 * shadows. Updating all widgets of a provider class sends a standard update broadcast listing its
 * bound ids, and reports false when none are bound. Scheduling a repeating update sets an alarm
 * with the given interval, and firing that alarm reaches the provider's onUpdateAllAppWidgets.
 */
package com.pririrex.libs.commons.appwidgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts onUpdateAllAppWidgets calls, so a test can see whether the alarm path reached the
     * provider.
     */
    public static class ClockProvider extends BaseAppWidgetProvider {
        int updates;

        @Override
        protected void onUpdateAllAppWidgets(Context context) {
            updates++;
        }
    }

    @Test
    public void updateAllAppWidgetsBroadcastsTheProvidersIds() {
        // With no ids bound to ClockProvider, nothing is sent and the call returns false.
        assertFalse(AppWidgetUtils.updateAllAppWidgets(app, ClockProvider.class));
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(4, new ComponentName(app, ClockProvider.class));
        assertTrue(AppWidgetUtils.updateAllAppWidgets(app, ClockProvider.class));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The update is the last broadcast sent; the array holds only id 4, the one bound.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertArrayEquals(new int[]{4}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void scheduledAlarmReachesOnUpdateAllAppWidgets() throws Exception {
        // Both action strings are the base class name plus a suffix; the filter must list both, so
        // the schedule request and the update it triggers reach the same instance.
        String base = BaseAppWidgetProvider.class.getName();
        ClockProvider provider = new ClockProvider();
        IntentFilter filter = new IntentFilter(base + ".SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS");
        filter.addAction(base + ".UPDATE_ALL_APP_WIDGETS");
        // Registering this instance at run time, instead of letting the system create a receiver,
        // keeps its counter readable by the test.
        app.registerReceiver(provider, filter);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(4, new ComponentName(app, ClockProvider.class));

        // Asks for an update every 60,000 ms; the request goes out as a broadcast, so the looper
        // is idled before the alarm is read.
        BaseAppWidgetProvider.scheduleToUpdateAllAppWidgets(app, ClockProvider.class, 60_000);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(60_000, alarm.getIntervalMs());
        // Firing the alarm's PendingIntent sends the update broadcast, which is handled after the
        // next idle.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // One alarm firing gives exactly one onUpdateAllAppWidgets call.
        assertEquals(1, provider.updates);
    }
}
