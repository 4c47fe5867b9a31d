/*
 * Launches either a given activity component or the system date settings screen from a started
 * service, then stops itself. The two static factories build the start intents, each carrying its
 * own intent URI as data. On Android O and later, onCreate moves the service to the foreground
 * with a silent low-priority notification, and the service stops itself if the notification cannot
 * be built or shown. onStartCommand matches the action, starts the activity in a new task, logs
 * any failure and calls stopSelf with the start id.
 */
package com.pririrex.libs.commons.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pririrex.libs.commons.Commons;
import com.pririrex.libs.commons.R;

/*
 * TODO: chưa có clear task khi open App Shortcut
 */
public class AppShortcutService extends Service {
    private static final String CLASSNAME = AppShortcutService.class.getName();
    /**
     * Action and extra names are prefixed with the full class name to keep them distinct from
     * other actions and extras.
     */
    public static final String ACTION_LAUNCH_APP_SHORTCUT = CLASSNAME + ".LAUNCH_APP_SHORTCUT";
    public static final String ACTION_LAUNCH_DATE_SETTINGS = CLASSNAME + ".LAUNCH_DATE_SETTINGS";
    public static final String EXTRA_APP_SHORTCUT = CLASSNAME + ".APP_SHORTCUT";

    public static Intent newIntentToLaunchAppShortcut(@NonNull Context context, @NonNull ComponentName appShortcut) {
        final Intent result = new Intent(ACTION_LAUNCH_APP_SHORTCUT, null, context, AppShortcutService.class)
                .putExtra(EXTRA_APP_SHORTCUT, appShortcut);
        // Sets the intent's own URI as its data so intents that differ only in extras stay
        // distinct when used for pending intents; toUri() leaves parcelable extras out, so the
        // app shortcut goes into it as text.
        result.setData(Uri.parse(new Intent(result).putExtra(EXTRA_APP_SHORTCUT, appShortcut.flattenToString())
                .toUri(Intent.URI_INTENT_SCHEME)));
        return result;
    }//newIntentToLaunchAppShortcut()

    public static Intent newIntentToLaunchDateSettings(@NonNull Context context) {
        final Intent result = new Intent(ACTION_LAUNCH_DATE_SETTINGS, null, context, AppShortcutService.class);
        // With no extras, the URI holds only the action and the target component, so this intent's
        // data is the same on every call.
        result.setData(Uri.parse(result.toUri(Intent.URI_INTENT_SCHEME)));
        return result;
    }//newIntentToLaunchDateSettings()

    public AppShortcutService() {
    }//constructor

    @SuppressLint({"NewApi", "LogNotTimber"})
    @Override
    public void onCreate() {
        super.onCreate();
        // Doing this in onCreate means it happens once per service instance, before the first
        // onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) moveToForeground(this);
    }//onCreate()

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
        super.onDestroy();
    }//onDestroy()

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        if (ACTION_LAUNCH_APP_SHORTCUT.equals(intent.getAction())) {
            final ComponentName appShortcut = intent.getParcelableExtra(EXTRA_APP_SHORTCUT);
            // Without a component nothing is launched and the base class's default start result is
            // returned.
            if (appShortcut == null) return super.onStartCommand(intent, flags, startId);

            // A new task flag is required to start an activity from a service context, which is
            // not an activity.
            final Intent launchIntent = new Intent()
                    .setComponent(appShortcut)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(launchIntent);
            } catch (Throwable e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            }

            // stopSelf(startId) stops the service only if no newer start request has arrived
            // since, so overlapping launches are not cut short.
            stopSelf(startId);
            // If the process dies before stopping, this return value asks the system to restart
            // the service and deliver this intent again.
            return START_REDELIVER_INTENT;
        }//if()

        if (ACTION_LAUNCH_DATE_SETTINGS.equals(intent.getAction())) {
            final Intent dateSettingsIntent = new Intent(Settings.ACTION_DATE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(dateSettingsIntent);
            } catch (Throwable e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            }

            stopSelf(startId);
            return START_REDELIVER_INTENT;
        }//if()

        return super.onStartCommand(intent, flags, startId);
    }//onStartCommand()

    @Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }//onBind()

    @TargetApi(Build.VERSION_CODES.O)
    private void moveToForeground(@NonNull final Context context) {
        final Notification notification = buildNotification(context);
        if (notification == null) {
            Log.e(CLASSNAME, "Failed to create notification");
            // Without a notification the service cannot be moved to the foreground, so it stops
            // itself.
            stopSelf();
            return;
        }

        try {
            // The short-service type exists from Android 14 (U) on and is passed there; earlier
            // releases reject it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                startForeground(Commons.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            else startForeground(Commons.NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Log.e(CLASSNAME, "Error starting foreground service", e);
            // A refused foreground start is logged and ends the service the same way.
            stopSelf();
        }
    }//moveToForeground()

    @TargetApi(Build.VERSION_CODES.O)
    @Nullable
    private Notification buildNotification(@NonNull final Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                NOTIFICATION_SERVICE);
        if (notificationManager == null) return null;

        final String NOTIFICATION_TITLE = context.getString(R.string.nw_commons__text__starting_app);
        final String NOTIFICATION_CHANNEL_NAME = context.getString(R.string.nw_commons__text__starting_app_notification_channel_name);
        final int NOTIFICATION_IMPORTANCE = NotificationManager.IMPORTANCE_LOW;
        // The channel id is fixed, so later calls reuse the same channel; creating an existing
        // channel again does not change its importance.
        final String NOTIFICATION_CHANNEL_ID = "app_shortcut_service";

        final NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel appShortcutChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NOTIFICATION_IMPORTANCE);
            appShortcutChannel.enableLights(false);
            appShortcutChannel.enableVibration(false);
            // Lights, vibration and sound are all turned off so the notification stays silent.
            appShortcutChannel.setSound(null, null);
            notificationManager.createNotificationChannel(appShortcutChannel);
            builder = new NotificationCompat.Builder(context, appShortcutChannel.getId());
        } else builder = new NotificationCompat.Builder(context);

        // The minimum priority applies on releases before O; from O on, the channel's low
        // importance decides how the notification is shown.
        builder.setContentTitle(NOTIFICATION_TITLE)
                .setSmallIcon(R.drawable.nw_commons__ic__action__refresh__light)
                .setSound(null)
                .setCategory(NotificationCompat.CATEGORY_SERVICE).setPriority(NotificationCompat.PRIORITY_MIN);

        return builder.build();
    }//buildNotification()

}//AppShortcutService()
