/*
 * Tests TempFileProvider and its cleaner against a Robolectric provider and the temp-file
 * directory. Records are registered, updated and deleted through intents that start CPOExecutor,
 * and cleaning runs in TempFileCleanerService, so each step runs the recorded service and waits
 * until it stops itself before rows are read. The last test follows the cleaner's next-run alarm
 * through CommandReceiver, a scheduled job and JobDispatcherService back to the cleaner.
 */
package bratania.android.tfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.concurrent.Callable;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.tfp.TempFileProvider.TempFiles;
import bratania.android.wls.CommandReceiver;
import bratania.android.wls.JobDispatcherService;

@RunWith(RobolectricTestRunner.class)
public class TfpTest {
    /** A regular file that no one, root included, can delete. */
    private static final String UNDELETABLE = "/proc/version";

    private final Application app = RuntimeEnvironment.getApplication();
    private Uri uri;
    private File dir;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TempFileProvider.class);
        uri = SimpleContract.getContentUri(app, TempFileProvider.class, TempFiles.class);
        // The same private directory the provider creates temp files in.
        dir = app.getDir(TempFileProvider.DIR_TEMP_FILES, 0);
    }

    /**
     * Polls up to 500 times, 10 ms apart with the main looper idled, then asserts the condition
     * one last time.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Does the system's part: runs the service that the code started, until it stops itself. */
    private <S extends Service> void runStarted(Class<S> cls) throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        S service = Robolectric.buildService(cls, started).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Reads one row by id as strings, so numbers come back as decimal text; null when no row has
     * that id.
     */
    private String[] row(long id) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(uri, id), new String[]{
                TempFiles.COLUMN_FILE_PATH, TempFiles.COLUMN_EXPIRATION_DATE, TempFiles.COLUMN_TAG}, null, null, null)) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        }
    }

    private long insert(File file, long expiration, String tag) throws Exception {
        // The fixed system file already exists and cannot be created, so it is only registered.
        if (!file.getPath().equals(UNDELETABLE)) assertTrue(file.createNewFile());
        ContentValues values = new ContentValues();
        values.put(TempFiles.COLUMN_FILE_PATH, file.getAbsolutePath());
        values.put(TempFiles.COLUMN_EXPIRATION_DATE, expiration);
        values.put(TempFiles.COLUMN_TAG, tag);
        return ContentUris.parseId(app.getContentResolver().insert(uri, values));
    }

    @Test
    public void newTempFileRegistersThenUpdateAndDeleteChangeIt() throws Exception {
        // The prefix and extension sit at either end between double underscores; the file itself
        // is not created, only its record is queued.
        File f = TempFileProvider.newTempFile(app, 5000L, "img", "jpg", "t1");
        assertEquals(dir, f.getParentFile());
        assertTrue(f.getName().startsWith("img__") && f.getName().endsWith("__jpg"));
        assertFalse(f.exists());
        // The record is written by CPOExecutor, so row 1 exists only after the started service has
        // run.
        runStarted(bratania.android.simpleprovider.services.CPOExecutor.class);
        assertEquals(f.getAbsolutePath(), row(1)[0]);
        assertEquals("5000", row(1)[1]);
        assertEquals("t1", row(1)[2]);
        // A second temp file in the same directory gets a distinct name; with no tag given its row
        // has a null tag.
        assertFalse(f.getName().equals(TempFileProvider.newTempFile(app, dir, 1L).getName()));
        runStarted(bratania.android.simpleprovider.services.CPOExecutor.class);
        assertNull(row(2)[2]);

        TempFileProvider.update(app, 1, 9000L, "t2");
        runStarted(bratania.android.simpleprovider.services.CPOExecutor.class);
        assertEquals("9000", row(1)[1]);
        assertEquals("t2", row(1)[2]);
        // by path, a tag alone keeps the date
        TempFileProvider.update(app, f, "t3");
        runStarted(bratania.android.simpleprovider.services.CPOExecutor.class);
        assertEquals("9000", row(1)[1]);
        assertEquals("t3", row(1)[2]);

        assertTrue(f.createNewFile());
        // The file goes at once, while its row goes only after the service runs; row 2 is
        // untouched.
        TempFileProvider.deleteTempFile(app, f);
        assertFalse(f.exists());
        runStarted(bratania.android.simpleprovider.services.CPOExecutor.class);
        assertNull(row(1));
        assertEquals("1", row(2)[1]);
    }

    @Test
    public void cleanerRemovesGivenIdsAndPathsKeepingUndeletableAndOthers() throws Exception {
        File a = new File(dir, "a"), b = new File(dir, "b"), c = new File(dir, "c");
        // All records expire at 1 ms after the epoch, so each one is already expired.
        long ia = insert(a, 1L, null), ib = insert(b, 1L, null), ic = insert(c, 1L, null);
        long iu = insert(new File(UNDELETABLE), 1L, null);

        // Id 99 matches no row and is passed over; the undeletable record stays because its file
        // could not be removed.
        TempFileProvider.deleteTempFiles(app, ia, iu, 99L);
        runStarted(TempFileCleanerService.class);
        assertFalse(a.exists());
        assertNull(row(ia));
        assertEquals(UNDELETABLE, row(iu)[0]);

        TempFileCleanerService.IntentBuilder.newCleaner(app).setTempFilePaths(b.getAbsolutePath()).start();
        runStarted(TempFileCleanerService.class);
        assertFalse(b.exists());
        assertNull(row(ib));
        // targeted cleaning never sweeps expired ones
        assertTrue(c.exists());
        assertEquals("1", row(ic)[1]);
    }

    @Test
    public void sweepRemovesExpiredOfTagPassesUndeletableAndSchedulesNextRun() throws Exception {
        // d expires an hour from now and is the only unexpired record.
        long later = System.currentTimeMillis() + 3600000L;
        long iu = insert(new File(UNDELETABLE), 1L, "x");
        File a = new File(dir, "a"), b = new File(dir, "b"), d = new File(dir, "d");
        long ia = insert(a, 1L, "x"), ib = insert(b, 1L, "y"), id = insert(d, later, "x");

        // Only tag x is swept: a goes, while b has tag y and d has not expired, so both stay.
        TempFileCleanerService.IntentBuilder.newCleaner(app).setTempFileTag("x").start();
        runStarted(TempFileCleanerService.class);
        assertFalse(a.exists());
        assertNull(row(ia));
        assertTrue(b.exists() && d.exists());
        assertEquals(UNDELETABLE, row(iu)[0]);

        // the next run is due when d expires; it goes through CommandReceiver and a job
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(later, alarm.getTriggerAtMs());
        assertTrue(shadowOf(alarm.operation).isImmutable());
        // Delivering the alarm's saved intent to a new receiver is what the alarm going off does.
        new CommandReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        // The job's transient extras hold the command PendingIntent under a single key, taken here
        // as the first key.
        PendingIntent command = job.getTransientExtras().getParcelable(job.getTransientExtras().keySet().iterator().next());
        assertTrue(shadowOf(command).isImmutable());
        // Calling onStartJob with the job's own id and extras makes the dispatcher send the
        // command, which starts the cleaner.
        Robolectric.buildService(JobDispatcherService.class).create().get().onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, true, false, false, null, null, null));

        // the scheduled run sweeps every tag
        runStarted(TempFileCleanerService.class);
        assertFalse(b.exists());
        assertNull(row(ib));
        // The run happens now, not at the alarm time, so d is still unexpired and keeps its tag.
        assertTrue(d.exists());
        assertEquals("x", row(id)[2]);
        assertEquals(UNDELETABLE, row(iu)[0]);
    }
}
