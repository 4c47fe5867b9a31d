/*
 * Robolectric tests for WorkerSchedulerService and its Builder, CPOExecutor and
 * AppShortcutService. RecordingWorker and RecordingProvider add what they receive to the static
 * lists ran and inserted. setUp clears these lists and calls TestWork.start on the application
 * before each test. Tests then wait with idleUntil, either for the recorded entries or for
 * WorkInfo states read through states(app, tag), so they don't depend on when background work
 * happens to run.
 */
package com.pririrex.libs.commons.services;

import static com.pririrex.libs.commons.TestWork.idleUntil;
import static com.pririrex.libs.commons.TestWork.states;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pririrex.libs.commons.TestWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Static because WorkManager builds the worker instances itself, so results cannot be handed
     * back through instance fields. Copy-on-write lists because workers add to them on background
     * threads while the test thread reads them.
     */
    static final List<Data> ran = new CopyOnWriteArrayList<>();
    static final List<ContentValues> inserted = new CopyOnWriteArrayList<>();

    public static class RecordingWorker extends Worker {
        public RecordingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            ran.add(getInputData());
            return Result.success();
        }
    }

    /**
     * A provider registered under a test authority in the tests that need it; only insert records
     * anything, and the other operations do nothing.
     */
    public static class RecordingProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { inserted.add(values); return uri; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The lists are static, so without clearing they would keep entries from earlier tests.
     */
    @Before
    public void setUp() throws Exception {
        ran.clear();
        inserted.clear();
        TestWork.start(app);
    }

    @Test
    public void builderSchedulesOnceOrRecurringAndCancels() throws Exception {
        // A one-off schedule runs the worker once, with the extras copied into its input data. The
        // single widget id 7 arrives as a one-element int array under EXTRA_APP_WIDGET_IDS.
        new WorkerSchedulerService.Builder(app, RecordingWorker.class).addExtra("k", "v").appWidgetId(7).schedule();
        idleUntil(() -> ran.size() == 1);
        assertEquals("v", ran.get(0).getString("k"));
        assertEquals(7, ran.get(0).getIntArray(WorkerSchedulerService.EXTRA_APP_WIDGET_IDS)[0]);

        // The recurring request is delayed, so it is still ENQUEUED and has not run when a new
        // builder with the same tag extra cancels it.
        WorkerSchedulerService.Builder recurring = new WorkerSchedulerService.Builder(app, RecordingWorker.class)
                .tagExtra("x").recurring().delay(30);
        recurring.schedule();
        idleUntil(() -> states(app, RecordingWorker.class.getName()).contains(WorkInfo.State.ENQUEUED));
        new WorkerSchedulerService.Builder(app, RecordingWorker.class).tagExtra("x").cancel();
        idleUntil(() -> states(app, RecordingWorker.class.getName()).contains(WorkInfo.State.CANCELLED));
        // Still one run: the recurring work was cancelled before it ever ran.
        assertEquals(1, ran.size());
    }

    @Test
    public void pendingIntentStartsTheServiceWhichRunsTheWorker() throws Exception {
        // The pending intent starts the service rather than the worker itself, so sending it only
        // records a service start. The test then hands that intent to a service it builds.
        new WorkerSchedulerService.Builder(app, RecordingWorker.class).addExtra("flag", true)
                .buildPendingIntent().send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WorkerSchedulerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WorkerSchedulerService.class, started).create().startCommand(0, 1);
        idleUntil(() -> ran.size() == 1);
        assertTrue(ran.get(0).getBoolean("flag", false));
    }

    @Test
    public void pendingIntentsForOtherWidgetsCarryTheirOwnIds() throws Exception {
        // A pending intent for widget 1 is built first; the later one for widget 2 must still
        // carry only its own id, not the extras of the earlier one.
        new WorkerSchedulerService.Builder(app, RecordingWorker.class).appWidgetId(1).buildPendingIntent();
        new WorkerSchedulerService.Builder(app, RecordingWorker.class).appWidgetId(2).buildPendingIntent().send();
        assertArrayEquals(new int[]{2},
                shadowOf(app).getNextStartedService().getIntArrayExtra(WorkerSchedulerService.EXTRA_APP_WIDGET_IDS));
    }

    @Test
    public void recurringWorkFindsItsParcelableDataOnEveryRun() throws Exception {
        // The worker id is taken from the first run's input data. acquireParcelableData must
        // return data on each of two calls with that id, so that a recurring worker finds its data
        // again on later runs instead of having it used up once.
        new WorkerSchedulerService.Builder(app, RecordingWorker.class).recurring().schedule();
        idleUntil(() -> ran.size() == 1);
        String workerId = ran.get(0).getString(WorkerSchedulerService.EXTRA_WORKER_ID);
        for (int run = 0; run < 2; run++) assertNotNull(WorkerSchedulerService.acquireParcelableData(workerId));
    }

    @Test
    public void cpoExecutorRunsOperationsAndBulkInsertThenSendsThePendingIntent() throws Exception {
        Robolectric.setupContentProvider(RecordingProvider.class, "cpo.test");
        Uri uri = Uri.parse("content://cpo.test/items");
        // A batch of one insert is applied through the authority, then the pending intent is sent;
        // the wait needs both the insert and the cpo.DONE broadcast.
        new CPOExecutor.Builder(app).authority("cpo.test")
                .addOperation(ContentProviderOperation.newInsert(uri).withValue("n", 1).build())
                .pendingIntent(PendingIntent.getBroadcast(app, 0, new Intent("cpo.DONE"), PendingIntent.FLAG_IMMUTABLE))
                .schedule();
        idleUntil(() -> inserted.size() == 1
                && shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "cpo.DONE".equals(i.getAction())));

        ContentValues a = new ContentValues(), b = new ContentValues();
        a.put("n", 2);
        b.put("n", 3);
        // a URI and bulk insert values alone, as LauncherActivitiesUpdaterService gives them
        new CPOExecutor.Builder(app).uri(uri).addBulkInsertValue(a).addBulkInsertValue(b).schedule();
        // Three inserts in all: one from the earlier operation and two bulk values added in order,
        // so the third holds n 3.
        idleUntil(() -> inserted.size() == 3);
        assertEquals(Integer.valueOf(3), inserted.get(2).getAsInteger("n"));
    }

    @Test
    public void cpoExecutorRunsEveryBatchScheduledForTheAuthority() throws Exception {
        Robolectric.setupContentProvider(RecordingProvider.class, "cpo.test");
        Uri uri = Uri.parse("content://cpo.test/items");
        // Two batches scheduled one right after the other for the same authority must both run;
        // neither may replace the other.
        for (int n = 1; n <= 2; n++)
            new CPOExecutor.Builder(app).authority("cpo.test")
                    .addOperation(ContentProviderOperation.newInsert(uri).withValue("n", n).build()).schedule();
        idleUntil(() -> inserted.size() == 2);
    }

    @Test
    public void appShortcutStartsTheActivityInANewTaskFromTheForeground() {
        ComponentName target = new ComponentName("com.example.app", "com.example.app.Main");
        // Creating the service already puts it in the foreground with a notification, before any
        // command arrives. The command then starts the target with FLAG_ACTIVITY_NEW_TASK, which
        // is needed because a service has no task of its own.
        ServiceController<AppShortcutService> controller = Robolectric.buildService(AppShortcutService.class,
                AppShortcutService.newIntentToLaunchAppShortcut(app, target)).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        controller.startCommand(0, 1);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(target, launched.getComponent());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An intent with the action but no target component starts no activity.
        Robolectric.buildService(AppShortcutService.class,
                new Intent(AppShortcutService.ACTION_LAUNCH_APP_SHORTCUT, null, app, AppShortcutService.class))
                .create().startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appShortcutBeforeAndroid14StartsForegroundWithoutTheShortServiceType() {
        // SDK_INT is set through reflection to Android 10 and put back in finally, so later tests
        // see the real value. Below Android 14 the service must go to the foreground with service
        // type 0.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            AppShortcutService service = Robolectric.buildService(AppShortcutService.class).create().get();
            assertNotNull(shadowOf(service).getLastForegroundNotification());
            assertEquals(0, service.getForegroundServiceType());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
