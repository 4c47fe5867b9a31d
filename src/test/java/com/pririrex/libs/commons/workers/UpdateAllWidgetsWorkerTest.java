/*
 * Tests UpdateAllWidgetsWorker end to end. Its pending update goes through WorkerSchedulerService
 * to the worker, which broadcasts APPWIDGET_UPDATE to the provider class with the ids bound to it.
 * schedule and stop enqueue and cancel work tagged with the worker's class name. WorkManager is
 * prepared by TestWork.start before each test, and the tests wait with idleUntil.
 */
package com.pririrex.libs.commons.workers;

import static com.pririrex.libs.commons.TestWork.idleUntil;
import static com.pririrex.libs.commons.TestWork.states;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import androidx.work.WorkInfo;

import com.pririrex.libs.commons.TestWork;
import com.pririrex.piptec.aclock.AnalogClockWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateAllWidgetsWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tag under which the worker's WorkInfo states are looked up.
     */
    private final String tag = UpdateAllWidgetsWorker.class.getName();

    @Before
    public void setUp() throws Exception {
        TestWork.start(app);
    }

    @Test
    public void workBroadcastsTheUpdateToTheProviderClass() throws Exception {
        // Binds widget id 3 to the clock provider, so the worker has an id to find and send.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(3, new ComponentName(app, AnalogClockWidget.class));
        UpdateAllWidgetsWorker.buildPendingUpdate(app, AnalogClockWidget.class).send();
        // The pending intent only records a service start; handing it to a built service runs the
        // worker.
        Robolectric.buildService(com.pririrex.libs.commons.services.WorkerSchedulerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idleUntil(() -> update() != null);
        assertArrayEquals(new int[]{3}, update().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void stopCancelsTheScheduledWork() throws Exception {
        UpdateAllWidgetsWorker.schedule(app, AnalogClockWidget.class);
        // Exactly one ENQUEUED entry: scheduling once makes a single work item, and stop moves
        // that same item to CANCELLED.
        idleUntil(() -> states(app, tag).equals(List.of(WorkInfo.State.ENQUEUED)));
        UpdateAllWidgetsWorker.stop(app, AnalogClockWidget.class);
        idleUntil(() -> states(app, tag).equals(List.of(WorkInfo.State.CANCELLED)));
    }

    /**
     * Returns the first recorded update broadcast aimed at the clock provider class, or null while
     * none has been sent, which is the condition idleUntil waits on.
     */
    private Intent update() {
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())
                    && AnalogClockWidget.class.getName().equals(i.getComponent().getClassName()))
                return i;
        return null;
    }
}
