/*
 * Tests the service and scheduling helpers: ToastsService, NotifService, AmateurClipboardService,
 * CommandReceiver with JobDispatcherService, and a WakeLockService subclass bound through
 * IWakeLockService. Each helper call only records a service start, so runStarted runs the recorded
 * intent and await polls the main looper for work done off the test thread. The scheduling tests
 * take the alarm from ShadowAlarmManager and deliver it by hand.
 */
package bratania.android.wls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.pririrex.piptec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WlsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service the way the system does for the intent that the code started. */
    private <S extends Service> ServiceController<S> runStarted(Class<S> cls) {
        // Fails unless the recorded start targets the expected class; the controller is returned
        // so a test can reach the instance.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(cls, started).create().startCommand(0, 1);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds, 10 ms apart, of idling the main looper; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void toastsServiceShowsTextOrStringResource() {
        // The text form shows a short toast; the resource form below shows a long one with the
        // resolved string.
        ToastsService.startToShowShortToast(app, "Copied");
        runStarted(ToastsService.class);
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        ToastsService.startToShowLongToast(app, R.string.app_name);
        runStarted(ToastsService.class);
        assertEquals(app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void notifServicePostsAndCancelsNotifications() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder(app, "c").setContentTitle("t").build();
        NotifService.IntentBuilder.newNotifier(app, n, "tag", 7).start();
        NotifService service = runStarted(NotifService.class).get();
        // Posted with a tag, the notification is found under tag and id only; the same id without
        // a tag finds nothing.
        await(() -> shadowOf(nm).getNotification("tag", 7) != null);
        assertNull(shadowOf(nm).getNotification(7));
        // the service stops itself once its command ended
        await(() -> shadowOf(service).isStoppedBySelf());

        // Id 8 with no tag is a second, separate notification.
        NotifService.IntentBuilder.newNotifier(app, n, 8).start();
        runStarted(NotifService.class);
        await(() -> shadowOf(nm).size() == 2);

        NotifService.IntentBuilder.newCanceller(app, "tag", 7).start();
        runStarted(NotifService.class);
        await(() -> shadowOf(nm).getNotification("tag", 7) == null);
        assertNotNull(shadowOf(nm).getNotification(8));

        NotifService.IntentBuilder.newAllCanceller(app).start();
        runStarted(NotifService.class);
        await(() -> shadowOf(nm).size() == 0);
    }

    @Test
    public void clipboardServiceCopiesThenSendsPostPendingIntents() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        PendingIntent done = PendingIntent.getBroadcast(app, 0, new Intent("done"), PendingIntent.FLAG_IMMUTABLE);
        AmateurClipboardService.IntentBuilder builder = new AmateurClipboardService.IntentBuilder(app).setLabel("L");
        // Besides copying, the service sends each post PendingIntent; here that is the done
        // broadcast.
        builder.setText("hello").addPostPendingIntents(done);
        builder.start();
        runStarted(AmateurClipboardService.class);
        // Idling runs what is still queued on the main looper before the clipboard and broadcasts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("L", cm.getPrimaryClip().getDescription().getLabel());
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText());
        assertEquals("done", shadowOf(app).getBroadcastIntents().get(0).getAction());

        Uri uri = Uri.parse("content://x/1");
        // A URI instead of text yields a clip whose first item is that URI.
        new AmateurClipboardService.IntentBuilder(app).setLabel("U").setUri(uri).start();
        runStarted(AmateurClipboardService.class);
        shadowOf(Looper.getMainLooper()).idle();
        ClipData clip = cm.getPrimaryClip();
        assertEquals("U", clip.getDescription().getLabel());
        assertEquals(uri, clip.getItemAt(0).getUri());
    }

    @Test
    public void commandReceiverRunsScheduledCommandThroughJob() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        PendingIntent command = PendingIntent.getService(app, 0,
                new Intent("cmd", null, app, NotifService.class), PendingIntent.FLAG_IMMUTABLE);

        // the system grants the manifest's normal permissions at install
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        // The same 5 is passed again to cancelScheduleForCommand below to remove this alarm; 1000
        // becomes the alarm's trigger time.
        CommandReceiver.scheduleCommand(app, command, 5, 1000L, 30000L);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(1000L, alarm.getTriggerAtMs());

        // the alarm fires: the receiver takes a wake lock and hands the command to a job
        new CommandReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job targets JobDispatcherService; the test calls onStartJob itself with parameters
        // built from the pending job's id and both extras bundles.
        JobInfo job = js.getAllPendingJobs().get(0);
        assertEquals(JobDispatcherService.class.getName(), job.getService().getClassName());
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(),
                job.getTransientExtras(), null, 0, true, false, false, null, null, null);
        Robolectric.buildService(JobDispatcherService.class).create().get().onStartJob(params);
        // Running the job starts the command's own service, seen here by its action.
        assertEquals("cmd", shadowOf(app).getNextStartedService().getAction());

        CommandReceiver.cancelScheduleForCommand(app, command, 5);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void commandReceiverStartsScheduledForegroundService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent service = new Intent("fg", null, app, NotifService.class);
        // With -1 as the last argument the alarm is plain RTC, not a wakeup alarm.
        CommandReceiver.scheduleForegroundService(app, service, "id", 2000L, -1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());

        // The service start is recorded right after onReceive, with no job run by the test.
        new CommandReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals("fg", shadowOf(app).getNextStartedService().getAction());
    }

    /** A service whose command sends a message, as its subclasses do. */
    public static class Messaging extends WakeLockService {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // START_NOT_STICKY keeps the system from restarting the service after it is killed.
            executeCommand(() -> sendMsg(42));
            return START_NOT_STICKY;
        }
    }

    @Test
    public void boundListenerReceivesStateChangesAndMessages() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        // Creating the service already acquires the wake lock, before any command.
        ServiceController<Messaging> controller = Robolectric.buildService(Messaging.class).create();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Stub.asInterface turns the binder from onBind into the interface the listener is
        // registered through.
        IWakeLockService service = IWakeLockService.Stub.asInterface(controller.get().onBind(new Intent()));
        service.registerEventListener(new IWakeLockServiceEventListener.Stub() {
            @Override
            public void onStateChanged(int newState) {
                events.add("state " + newState);
            }

            @Override
            public void onMessage(Message msg) {
                events.add("msg " + msg.what);
            }
        });
        controller.startCommand(0, 1);
        // Four events arrive in this order: state -1, state 0, the message 42 sent by the command,
        // and state -1 again.
        await(() -> events.size() == 4);
        assertEquals(List.of("state -1", "state 0", "msg 42", "state -1"), events);

        // Destroying the service releases the wake lock it took at creation.
        controller.destroy();
        assertTrue(!lock.isHeld());
    }
}
