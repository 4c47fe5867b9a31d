/*
 * Robolectric tests that broadcast to AnalogClockWidget and check the results. An update broadcast
 * should draw an AnalogClock for each bound widget ID and get UpdateAllWidgetsWorker enqueued. A
 * delete broadcast should lead to that worker being cancelled. setUp hands the application to
 * TestWork.start before each test, and each test then waits on the worker's state through
 * idleUntil and states.
 */
package com.pririrex.piptec.aclock;

import static com.pririrex.libs.commons.TestWork.idleUntil;
import static com.pririrex.libs.commons.TestWork.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AnalogClock;

import androidx.work.WorkInfo;

import com.pririrex.libs.commons.TestWork;
import com.pririrex.libs.commons.workers.UpdateAllWidgetsWorker;
import com.pririrex.piptec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AnalogClockWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The worker's fully qualified class name, passed to states() in every wait below.
     */
    private final String worker = UpdateAllWidgetsWorker.class.getName();

    @Before
    public void setUp() throws Exception {
        TestWork.start(app);
    }

    @Test
    public void updateBroadcastDrawsEveryWidgetAndSchedulesTheWorker() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = {1, 2};
        // Both IDs are bound to AnalogClockWidget, so the shadow manager can return a drawn view
        // for each one after the update.
        for (int id : ids) widgets.bindAppWidgetId(id, new ComponentName(app, AnalogClockWidget.class));

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, AnalogClockWidget.class));
        // The view checks below run only after this wait returns.
        idleUntil(() -> states(app, worker).contains(WorkInfo.State.ENQUEUED));
        for (int id : ids) {
            View view = widgets.getViewFor(id);
            assertTrue(view instanceof AnalogClock);
            assertEquals(R.id.analog_appwidget, view.getId());
        }
        // Clicking a widget must start the stock desk clock activity, and getNextStartedActivity
        // returns the intent that click launched.
        widgets.getViewFor(ids[1]).performClick();
        Intent clock = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"), clock.getComponent());
    }

    @Test
    public void deletingTheLastWidgetStopsTheWorker() throws Exception {
        // No widget ID is bound in this test, and ID 5 in the deletion is never bound either, so
        // no AnalogClockWidget remains in the manager.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, AnalogClockWidget.class));
        idleUntil(() -> states(app, worker).contains(WorkInfo.State.ENQUEUED));
        // the system has removed the widget when it broadcasts its deletion
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, null, app, AnalogClockWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        // Robolectric hands the update to every widget receiver (the inventory widget schedules its own worker too)
        idleUntil(() -> states(app, worker).contains(WorkInfo.State.CANCELLED));
    }
}
