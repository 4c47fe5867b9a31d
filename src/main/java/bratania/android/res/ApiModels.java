package bratania.android.res;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.pririrex.libs.commons.services.AppShortcutService;

/**
 * Wrappers for calls that need a newer API level.
 */
public final class ApiModels {

    /**
     * Don't do anything.
     */
    public static void noop() {
        // Do nothing.
    }//noop()

    /**
     * Creates a {@link NotificationChannel} (API 26+).
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        // Callers must check for API 26 before calling, since NotificationChannel is missing on
        // older platforms.
        return new NotificationChannel(id, name, importance);
    }//createNotificationChannel()

    /**
     * Creates a {@link JobWorkItem} (API 26+).
     */
    public static JobWorkItem createJobWorkItem(Intent intent) {
        // JobWorkItem exists only from API 26, so the caller has to check the version first.
        return new JobWorkItem(intent);
    }//createJobWorkItem()

    /**
     * Calls {@code startForeground()} with a foreground service type on the given service (API 29+).
     */
    public static void startForeground(AppShortcutService service, int id, Notification notification, int foregroundServiceType) {
        // This three-argument startForeground exists only from API 29, so callers must check the
        // version before calling it.
        service.startForeground(id, notification, foregroundServiceType);
    }//startForeground()
}//class ApiModels
