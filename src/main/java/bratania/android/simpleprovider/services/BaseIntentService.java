/*
 * Runs an IntentService that can keep the CPU awake for its whole lifetime by holding a partial
 * wake lock from onCreate until onDestroy. The lock is taken only when the service's manifest
 * meta-data does not turn it off and the app holds the WAKE_LOCK permission. A destroyed flag, set
 * in onDestroy, lets subclasses check whether teardown has begun.
 */
package bratania.android.simpleprovider.services;

import android.Manifest;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

public abstract class BaseIntentService extends IntentService {

    public static final String METADATA_SHOULD_USE_WAKE_LOCK = "shouldUseWakeLock";

    /**
     * Wake lock tag.
     */
    private static final String CLASSNAME = BaseIntentService.class.getName();

    private PowerManager.WakeLock wakeLock;
    private boolean destroyed = false;

    public BaseIntentService(String name) {
        super(name);
    }

    /**
     * Set this one in manifest meta-data to {@code false} if you want.
     *
     * @return {@code true} if want to use wake lock, {@code false} otherwise.
     * @see #METADATA_SHOULD_USE_WAKE_LOCK
     */
    protected boolean shouldUseWakeLock() {
        // Reads this service's own manifest entry. A missing meta-data bundle, a missing key or a
        // failed lookup all give true, so a subclass is opted out only by an explicit false value.
        try {
            Bundle metaData = getPackageManager().getServiceInfo(
                    new ComponentName(this, getClass()), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData.getBoolean(METADATA_SHOULD_USE_WAKE_LOCK, /** default */
                        true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SP_EAFFE9CF_31.1.1", e.getMessage(), e);
        }

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Cleared on creation so isDestroyed() reports false from onCreate until onDestroy sets
        // it.
        destroyed = false;

        // When either check fails, wakeLock stays null and onDestroy has nothing to release. The
        // lock is acquired with no timeout, so it is held until onDestroy.
        if (shouldUseWakeLock() &&
                checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME);
            wakeLock.acquire();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The isHeld check skips a lock that was never acquired. Any throwable is logged so
            // that super.onDestroy() still runs.
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        } catch (Throwable e) {
            Log.e("SP_EAFFE9CF_31.1.1", e.getMessage(), e);
        }

        destroyed = true;
        super.onDestroy();
    }

    protected boolean isDestroyed() {
        return destroyed;
    }
}
