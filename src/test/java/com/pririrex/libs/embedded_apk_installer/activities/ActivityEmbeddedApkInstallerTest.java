/*
 * Robolectric tests of ActivityEmbeddedApkInstaller and EmbeddedApkInstallerService copying a raw
 * resource to a temporary file and handing it to the package installer. GatedService makes each
 * resource read after the first wait for a permit from the test, so a test can look at progress,
 * cancelling and failure in the middle of the copy. setUp binds the application to this service
 * and starts the activity as a caller would. It then hands the service its start request and waits
 * until the copy is blocked on its second read. Tests release permits and poll with await, which
 * runs the main looper between checks because the copy runs on another thread.
 */
package com.pririrex.libs.embedded_apk_installer.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririrex.libs.embedded_apk_installer.Constants;
import com.pririrex.libs.embedded_apk_installer.R;
import com.pririrex.libs.embedded_apk_installer.services.EmbeddedApkInstallerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import bratania.android.simpleprovider.HellFileProvider;

@RunWith(RobolectricTestRunner.class)
public class ActivityEmbeddedApkInstallerTest {

    /** The "APK": any raw resource of the app. */
    private static final int APK = com.pririrex.piptec.R.raw.wallpapers;

    /**
     * The service, whose raw resource is read 64 bytes at a time; each read after the first waits for a
     * permit of the test (and then fails, if asked). It keeps what the installer could read when started.
     */
    public static class GatedService extends EmbeddedApkInstallerService {
        /**
         * permits is released by the test to let one blocked read go on; waiting is released by
         * the stream each time a read is about to block, so the test knows the copy has reached
         * that point.
         */
        final Semaphore permits = new Semaphore(0), waiting = new Semaphore(0);
        volatile boolean failRead;
        volatile byte[] served;
        private Resources res;

        @Override
        public Resources getResources() {
            final Resources r = super.getResources();
            // The wrapped Resources are built once and reused; every raw resource opened through
            // them comes back as a gated stream.
            if (res == null) res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    return new FilterInputStream(r.openRawResource(id)) {
                        int reads;

                        @Override
                        public int read(byte[] b) throws IOException {
                            // The first read goes through freely. Each later one signals waiting,
                            // blocks for a permit, and then throws if failRead is set.
                            if (reads++ > 0) {
                                waiting.release();
                                permits.acquireUninterruptibly();
                                if (failRead) throw new IOException("read failed");
                            }
                            // Reads at most 64 bytes whatever the buffer size, so progress moves
                            // in known steps: after two reads, 128 bytes have been copied.
                            return in.read(b, 0, 64);
                        }
                    };
                }
            };
            return res;
        }

        @Override
        public void startActivity(Intent intent) {
            // The start is recorded as usual, and then the content URI is read in full at once, as
            // an installer would, keeping the bytes in served.
            super.startActivity(intent);
            try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                served = readAll(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private GatedService service;
    private Activity caller;
    private ActivityEmbeddedApkInstaller activity;

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toByteArray();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, running the main looper each
        // time; the final assertion fails if the condition is still false.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Does the system's part for the next request that the code sent to the service. */
    private void deliverStartedService() {
        Intent started;
        // Skips started-service entries for other components or with no action, up to the next
        // start request for the installer service, then runs that command on the gated instance
        // directly.
        do started = shadowOf(app).getNextStartedService();
        while (!EmbeddedApkInstallerService.class.getName().equals(started.getComponent().getClassName())
                || started.getAction() == null); // Robolectric lists binds too
        service.onStartCommand(started, 0, 1);
    }

    private Notification notification() {
        // The first active notification, or null once the service has removed them all.
        return nm.getActiveNotifications().length == 0 ? null : nm.getActiveNotifications()[0].getNotification();
    }

    private File[] tempFiles() {
        // Temporary copies are kept in DIR_TEMP_FILES under the external cache directory.
        return new File(app.getExternalCacheDir(), EmbeddedApkInstallerService.DIR_TEMP_FILES).listFiles();
    }

    /** Starts the activity as a caller would; it binds the service and asks it to start the copy. */
    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(HellFileProvider.class);
        service = Robolectric.buildService(GatedService.class).create().get();
        // Binding to the installer service's name returns the gated instance's binder, so the
        // activity talks to this same service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EmbeddedApkInstallerService.class), service.onBind(null));
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityEmbeddedApkInstaller.startToExtractAndInstallApkFile(caller, APK, "Extra app");
        activity = Robolectric.buildActivity(ActivityEmbeddedApkInstaller.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Extra app", activity.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedService();
        // Waits until the copy has done its first read and is blocked before the second, so each
        // test starts from the same point.
        assertTrue(service.waiting.tryAcquire(5, TimeUnit.SECONDS));
    }

    @Test
    public void copiesTheResourceShowingProgressThenStartsTheInstallerAndCloses() throws Exception {
        // While the copy is blocked, the notification shows the title and an indeterminate
        // progress bar on a channel that exists.
        Notification n = notification();
        assertEquals("Extra app", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // a second request while the copy runs is dropped
        EmbeddedApkInstallerService.startToExtractAndInstallApkFile(app, APK, null);
        deliverStartedService();

        Thread.sleep(550); // progress is shown at most every 500 ms
        // One permit lets the second read finish, and waiting is taken again when the third read
        // blocks, so exactly 128 bytes have been copied.
        service.permits.release();
        assertTrue(service.waiting.tryAcquire(5, TimeUnit.SECONDS));
        int size = app.getResources().openRawResource(APK).available();
        // Float division, then truncation: for a 1024-byte resource, 128 * 100 / 1024 = 12.5 gives
        // 12; the activity's bar and the notification must both show this value.
        int percent = (int) (128 * 100f / size);
        await(() -> activity.<ProgressBar>findViewById(
                bratania.android.fad7.R.id.fad7_f5f48ccd__widget__loading_view__progress_bar).getProgress() == percent);
        assertEquals(percent, notification().extras.getInt(Notification.EXTRA_PROGRESS));

        // Ten more permits let the rest of the copy go on; after that, the activity finishes.
        service.permits.release(10);
        await(() -> activity.isFinishing());
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer intent views the copy as an APK through the provider's content URI, with
        // read permission granted.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Constants.MIME_TYPE_APK, install.getType());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.pririrex.piptec.hell_files", install.getData().getAuthority());
        // the installer reads the whole file as soon as it starts
        assertArrayEquals(readAll(app.getResources().openRawResource(APK)), service.served);
        // The installer is started once only, and one temporary file stays for it to read.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, tempFiles().length);
        await(() -> notification() == null);
    }

    @Test
    public void cancelStopsTheCopyAndCloses() throws Exception {
        // Cancel finishes the activity at once and sends a request to the service; the permits let
        // the blocked copy thread go on so that it can stop.
        activity.findViewById(R.id.nw__embedded_apk_installer__button__cancel).performClick();
        assertTrue(activity.isFinishing());
        deliverStartedService();
        service.permits.release(10);
        await(() -> shadowOf(service).isStoppedBySelf() && notification() == null);
        // A cancelled copy leaves no temporary file and starts no installer.
        assertEquals(0, tempFiles().length);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedCopyShowsTheFailureText() throws Exception {
        // The one permit lets the blocked read go on, and it then throws because failRead is set.
        service.failRead = true;
        service.permits.release();
        String failed = app.getString(R.string.nw__embedded_apk_installer__msg__failed_try_again);
        TextView text = activity.findViewById(bratania.android.fad7.R.id.fad7_f5f48ccd__widget__loading_view__text__info);
        // After a failure the loading view shows the failure text and the notification is no
        // longer indeterminate.
        await(() -> failed.equals(text.getText().toString()) && notification() != null
                && !notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        Notification n = notification();
        assertEquals(failed, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The failure notification is not ongoing, and the activity stays open afterwards instead
        // of finishing.
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
