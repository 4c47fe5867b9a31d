/*
 * Background service that copies an apk from raw resources into a temporary file in external cache
 * storage, then opens the system installer on it. Start intents carry the requests: the extract
 * action submits one ApkFileExtractor through the inherited submitCommand, and the cancel action
 * interrupts it through the stored Future and stops the service. The extractor keeps one
 * notification updated and sends progress and end codes through the inherited sendMsg; these are
 * the codes that ActivityEmbeddedApkInstaller handles. The temporary file is registered with
 * TempFileCleanerService for later deletion, and an alarm delivers the inherited stop action five
 * seconds after scheduleToStopSelf is called.
 */
package com.pririrex.libs.embedded_apk_installer.services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pririrex.libs.commons.utils.Files;
import com.pririrex.libs.commons.utils.IntentUtils;
import com.pririrex.libs.embedded_apk_installer.Constants;
import com.pririrex.libs.embedded_apk_installer.EmbeddedApkInstaller;
import com.pririrex.libs.embedded_apk_installer.R;

import bratania.android.simpleprovider.HellFileProvider;
import bratania.android.tfp.TempFileCleanerService;
import bratania.android.tfp.TempFileProvider;
import bratania.android.wls.WakeLockService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Future;

/**
 * The service to extract and install an apk file in raw resource.
 */
public class EmbeddedApkInstallerService extends WakeLockService {

    private static final String CLASSNAME = EmbeddedApkInstallerService.class.getName();

    /** 500ms */
    private static final long NOTIFICATIONS_MIN_PERIOD = 500l;

    private static final long MIN_FREE_SPACE = 20 * 1024 * 1024;

    /**
     * Time to cache in millisecond, for the temp file.
     * That means, after this time, the temp-files-cleaner-service will try to delete the file.
     */
    public static final long TEMP_FILE_CACHE_TIME = 1800000l;

    /**
     * Together with NOTIFICATION_TAG, this identifies the single notification that every update
     * replaces.
     */
    private static final int NOTIFICATION_ID__APK_FILE_EXTRACTOR = 1;

    /** The directory to put temp files. */
    public static final String DIR_TEMP_FILES
            = EmbeddedApkInstaller.LIB_CODE_NAME
            + "." + EmbeddedApkInstaller.UUID
            + "." + "temp-files";

    /**
     * <strong>Action:</strong> try to extract and install an apk file in the resources. <br/>
     * <strong>Arguments:</strong>
     * <ul>
     *     <li>{@link #EXTRA_RES_ID_APK_FILE}</li>
     * </ul>
     */
    public static final String ACTION_EXTRACT_AND_INSTALL_APK_FILE =
            EmbeddedApkInstallerService.class.getName() + ".EXTRACT_AND_INSTALL_APK_FILE";

    /** The ID of raw resource, which is an apk file. */
    public static final String EXTRA_RES_ID_APK_FILE =
            EmbeddedApkInstallerService.class.getName() + ".RES_ID_APK_FILE";

    /** The title in notification. */
    public static final String EXTRA_NOTIFICATION_TITLE =
            EmbeddedApkInstallerService.class.getName() + ".NOTIFICATION_TITLE";

    /**
     * <strong>Action:</strong> cancel current task. <br/>
     * <strong>Arguments:</strong> none.
     */
    public static final String ACTION_CANCEL_CURRENT_TASK =
            EmbeddedApkInstallerService.class.getName() + ".CANCEL_CURRENT_TASK";

    /** The progress in percentage. Only to be used in the message. */
    public static final String EXTRA_PROGRESS =
            EmbeddedApkInstallerService.class.getName() + ".PROGRESS";

    /**
     * The what-value for progress messages; it is distinct from the negative end codes -1, -2 and
     * -3.
     */
    public static final int MSG_UPDATE_PROGRESS = 0;

    /**
     * Also used as the notification channel ID.
     */
    private static final String NOTIFICATION_TAG
            = EmbeddedApkInstaller.UUID + "." + EmbeddedApkInstallerService.class.getName();

    //+----------------+
    //| INTENT HELPERS |
    //+----------------+

    public static final Intent newIntentToExtractAndInstallApkFile(
            Context context, int resIdApkFile,
            CharSequence notificationTitle) {
        // The explicit component makes it reach this service; the activity forwards its own extras
        // into it.
        return new Intent(ACTION_EXTRACT_AND_INSTALL_APK_FILE, null, context,
                EmbeddedApkInstallerService.class)
                .putExtra(EXTRA_RES_ID_APK_FILE, resIdApkFile)
                .putExtra(EXTRA_NOTIFICATION_TITLE, notificationTitle);
    }

    public static final void startToExtractAndInstallApkFile(Context context,
                                                             int resIdApkFile,
                                                             CharSequence notificationTitle) {
        context.startService(newIntentToExtractAndInstallApkFile(
                context, resIdApkFile, notificationTitle));
    }

    public static final Intent newIntentToCancelCurrentTask(Context context) {
        return new Intent(ACTION_CANCEL_CURRENT_TASK, null, context,
                EmbeddedApkInstallerService.class);
    }

    public static final void startToCancelCurrentTask(Context context) {
        context.startService(newIntentToCancelCurrentTask(context));
    }

    //+------------+
    //| OVERRIDDEN |
    //+------------+

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent means the system restarted the service, so the parent class decides what
        // to do.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        Log.d(CLASSNAME, "onStartCommand() >> " + intent);

        // A new extract request is accepted only when the service reports the stopped state (-1)
        // and no task is held, so a repeat request during a copy is ignored.
        if (ACTION_EXTRACT_AND_INSTALL_APK_FILE.equals(intent.getAction())) {
            // -1: service stopped
            if ((getServiceState() == -1)
                    && (mCurrentTask == null))
                mCurrentTask = submitCommand(new ApkFileExtractor(intent) {
                    @Override
                    public void run() {
                        try {
                            super.run();
                        } finally {
                            // Cleared whether the run ends normally or by an exception, so the
                            // next extract request can start a new task.
                            mCurrentTask = null;
                        }
                    }
                });
        } else if (ACTION_CANCEL_CURRENT_TASK.equals(intent.getAction())) {
            // Read once into a local, since the worker thread may clear the field at any moment.
            Future currentTask = mCurrentTask;
            // cancel(true) interrupts the worker thread, and the copy loop checks for that after
            // each read.
            if (currentTask != null)
                currentTask.cancel(true);
            stopSelf(); // no need to wait
        } else {
            return super.onStartCommand(intent, flags, startId);
        }

        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    @Override
    protected void scheduleToStopSelf() {
        // Request code 0 and the same intent are used as in cancelScheduleToStopSelf;
        // FLAG_CANCEL_CURRENT replaces any earlier pending stop.
        PendingIntent pi = PendingIntent.getService(this, 0, new Intent(
                        ACTION_STOP_SELF, null, this, getClass()),
                IntentUtils.withImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires five seconds from now even if the device is asleep.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000,
                pi);
    }

    @Override
    protected void cancelScheduleToStopSelf() {
        PendingIntent pi = PendingIntent.getService(this, 0, new Intent(
                        ACTION_STOP_SELF, null, this, getClass()),
                IntentUtils.withImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // AlarmManager.cancel matches alarms by the intent's action, data and component, so this
        // clears the alarm set by scheduleToStopSelf.
        am.cancel(pi);
    }

    /*///
     ** MEMBER FIELDS **
     /*/

    /** The current running task. */
    private Future mCurrentTask;

    /*///
     ** MEMBER CLASSES **
     /*/

    /**
     * Extracts an apk file from raw resources
     */
    private class ApkFileExtractor implements Runnable {

        private final Intent mIntent;
        /**
         * Fixed at construction and shown as the time of every notification update, so the shown
         * time does not move.
         */
        private final long mStartTime = System.currentTimeMillis();
        /**
         * Taken from the stream before copying; it stays 0 until then, which showNotification
         * treats as an unknown size.
         */
        private int mFileSize = 0;
        /**
         * With mFileSize this gives the percentage, e.g. 4096 bytes of 8192 is 50.
         */
        private int mBytesWritten = 0;
        /**
         * Set by doMainTask for an empty resource or when no temp file can be made, or by run on
         * any throwable.
         */
        private boolean mFailed = false;
        /**
         * Set only when the copy loop sees an interrupt or a destroyed service, which turns the
         * end code into -2.
         */
        private boolean mCancelled = false;

        /** In order to showNotification, we need this one. */
        private NotificationManager mNotificationManager;

        /** The large icon to show in notification.
         * This bitmap will be created only once.
         */
        private Bitmap mLargeIcon;

        public ApkFileExtractor(final Intent intent) {
            mIntent = intent;
        }

        @Override
        public void run() {
            try {
                mNotificationManager = (NotificationManager) getSystemService(
                        NOTIFICATION_SERVICE);
                try {
                    // Any throwable from the copy, including an unknown resource ID, becomes a
                    // failure instead of escaping the worker.
                    doMainTask();
                } catch (Throwable t) {
                    Log.e(CLASSNAME, t.getMessage(), t);
                    mFailed = true;
                }

                // On failure the notification is reposted in its finished, non-ongoing form with
                // the failure text and -3 is sent; otherwise it is removed and -1, or -2 after a
                // cancel, follows.
                if (mFailed) {
                    showNotification(true);
                    // -3: task failed
                    sendMsg(-3);
                } else {
                    mNotificationManager.cancel(NOTIFICATION_TAG,
                            NOTIFICATION_ID__APK_FILE_EXTRACTOR);
                    // -2: task cancelled, -1: task finished
                    sendMsg(mCancelled ? -2 : -1);
                }
            } finally {
                // The icon is recycled only after the last notification that uses it has been
                // posted.
                if (mLargeIcon != null)
                    mLargeIcon.recycle();
            }
        }

        private void doMainTask() throws IOException {
            // The first notification goes out before the size is known, so it shows an
            // indeterminate bar.
            showNotification(false);

            InputStream in = getResources().openRawResource(
                    mIntent.getIntExtra(EXTRA_RES_ID_APK_FILE, 0));
            try {
                // available() is taken as the whole length of the resource; zero fails the task
                // before any file is made.
                mFileSize = in.available();
                if (mFileSize == 0) {
                    mFailed = true;
                    return;
                }

                // The expiry time, thirty minutes ahead, is passed both to the temp file and to
                // the cleanup schedule.
                final long timestamp = System.currentTimeMillis() + TEMP_FILE_CACHE_TIME;
                File tempFileDir = Files.getExternalCacheDir(getContext(),
                        DIR_TEMP_FILES);
                File tempFile = null;
                // The external cache directory may be unavailable; then no temp file is made and
                // the task fails.
                if (tempFileDir != null)
                    tempFile = TempFileProvider.newTempFile(getContext(),
                            tempFileDir, timestamp, EmbeddedApkInstaller.UUID);
                if (tempFile == null) {
                    mFailed = true;
                    return;
                }

                OutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
                try {
                    long checkPoint = System.currentTimeMillis();
                    byte[] buff = new byte[8192];
                    int count;
                    // The cancel check runs after each read and before its write, so at most one
                    // more buffer is read after cancel(true).
                    while ((count = in.read(buff)) >= 0) {
                        //+ Check if the service is cancelled/destroyed
                        if (Thread.currentThread().isInterrupted() || isDestroyed()) {
                            mCancelled = true;
                            // Removes the partial file; out is still closed by the finally below.
                            tempFile.delete();
                            return;
                        }

                        //TODO What if we know in advance that there's no enough space?
                        //TODO Maybe ask the user?
                        out.write(buff, 0, count);
                        mBytesWritten += count;
                        // Updates go out at most once every 500 ms. The multiply is done in float
                        // so large byte counts do not overflow int: for example, 4194304 of
                        // 8388608 bytes gives (int)(4194304*100f/8388608) = 50.
                        if ((System.currentTimeMillis() - checkPoint) >= NOTIFICATIONS_MIN_PERIOD) {
                            checkPoint = System.currentTimeMillis();
                            showNotification(false);
                            Message msg = Message.obtain(null, MSG_UPDATE_PROGRESS);
                            msg.getData().putInt(EXTRA_PROGRESS,
                                    (int)(mBytesWritten * 100f / mFileSize)
                            );
                            sendMsg(msg);
                        }
                    }

                    // Closed (so flushed) before the installer is started on the file.
                    out.close();
                    // Readable by all, not just the owner, so that before Android 7 the installer
                    // can open the file through a file URI.
                    Files.setReadable(tempFile, true, false);
                    Uri uri;

                    // From Android 7, passing a file URI to another app throws, so a content URI
                    // from HellFileProvider is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        uri = new HellFileProvider.UriBuilder(getContext(), tempFile).build();
                    else
                        uri = Uri.fromFile(tempFile);
                    // NEW_TASK is required because a service starts the activity; the read grant
                    // lets the installer open the content URI.
                    Intent goToInstall = new Intent(Intent.ACTION_VIEW)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            .setDataAndType(uri, Constants.MIME_TYPE_APK);
                    // Once the installer is launched, cleanup is scheduled one second past the
                    // expiry time, so the file is already due when the cleaner runs.
                    startActivity(goToInstall);
                    //TODO What will happen if user left the whole thing without actually install the apk?
                    // -> temp file is never deleted?
                    // -> system is never going to sleep?
                    TempFileCleanerService.scheduleToCleanupTempFiles(getContext(),
                            timestamp + 1000l);

                } finally {
                    out.close();
                }
            } finally {
                // The input stream is closed on every exit, including the early returns for an
                // empty resource or no temp file.
                in.close();
            }
        }

        private void showNotification(final boolean finished) {
            // An empty or absent title falls back to the caching text.
            CharSequence title = mIntent.getCharSequenceExtra(EXTRA_NOTIFICATION_TITLE);
            if (TextUtils.isEmpty(title))
                title = getString(R.string.nw__embedded_apk_installer__text__caching);

            // From Android 8 on, a notification needs a channel; making it again changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mNotificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_TAG,
                        getString(R.string.nw__embedded_apk_installer__text__caching),
                        NotificationManager.IMPORTANCE_LOW));
            // The tag doubles as the channel ID created above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), NOTIFICATION_TAG);

            // Only the first call sets the ticker and draws the icon; later updates reuse the same
            // bitmap.
            if (mLargeIcon == null) {
                builder.setTicker(title);

                //+ Draw the icon on the bitmap, which will be attached in all notifications
                Drawable d = getApplicationInfo().loadIcon(getPackageManager());
                // Sized to the app icon's intrinsic size; run recycles it when the task ends.
                mLargeIcon = Bitmap.createBitmap(
                        d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(mLargeIcon);
                d.setBounds(0, 0, mLargeIcon.getWidth(), mLargeIcon.getHeight());
                d.draw(c);
            }

            // Tapping the notification sends the cancel action to this service. It stays ongoing
            // until the finished form, which can then be dismissed.
            builder.setContentTitle(title)
                    .setWhen(mStartTime)
                    .setContentIntent(PendingIntent.getService(getContext(), 0,
                            newIntentToCancelCurrentTask(getContext()),
                            IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT)))
                    .setLargeIcon(mLargeIcon)
                    .setSmallIcon(R.drawable.nw__embedded_apk_installer__ic_stat_file_caching)
                    .setOngoing(!finished)
                    .setAutoCancel(true);
            // A failed run shows the failure text with no bar. Otherwise a determinate bar is
            // shown once the size is known, and an indeterminate one before that.
            if (mFailed) {
                builder.setContentText(getString(
                        R.string.nw__embedded_apk_installer__msg__failed_try_again));
            } else {
                builder.setContentText(getString(
                        R.string.nw__embedded_apk_installer__msg__tap_to_cancel));
                if (mFileSize > 0)
                    builder.setProgress(100, (int)(mBytesWritten*100f/mFileSize), false);
                else
                    builder.setProgress(0, 0, true);
            }

            // The same tag and ID are used on every call, so each call replaces the previous
            // notification.
            mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID__APK_FILE_EXTRACTOR,
                    builder.build());
        }

    }

}
