/*
 * Keeps broadcasts within the calling app. Each send helper points the intent at the caller's own
 * package and requires a permission whose name is built from that package. The receiver helpers
 * register with the same permission, so only senders holding it are delivered. Every method gets
 * that permission from getInternalBroadcastPermission, so senders and receivers agree as long as
 * both pass a Context with the same package name. No state is kept between calls.
 */
package bratania.android.gi3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Group of functions to help implement a private broadcasting.
 */
public final class Gi3 {
    public static final String LIB_NAME = "Gi3";
    public static final String LIB_VERSION_NAME = "1.0.1";
    public static final String TAG = "GI3_E97F0800_1.0.1";
    public static final String UUID = "fe8ac018-d1fa-4683-98c9-02d777cd118b";
    public static final Calendar RELEASE_DATE = new GregorianCalendar(2016, Calendar.JULY, 13);

    private Gi3() {
    }

    /**
     * Built fresh on each call from the package name plus a fixed suffix, so two apps get
     * different names; for a package a.b the result starts with "a.b.GI3_".
     */
    public static final String getInternalBroadcastPermission(Context context) {
        return context.getPackageName() + ".GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST";
    }

    @SuppressWarnings("unused")
    public static Intent registerReceiver(Context context,
                                          BroadcastReceiver receiver, IntentFilter filter, Handler scheduler) {
        // With a null scheduler the receiver runs on the main thread; the permission argument
        // limits which senders it accepts.
        return context.registerReceiver(receiver, filter, getInternalBroadcastPermission(context), scheduler);
    }

    public static Intent registerReceiver(Context context,
                                          BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(context, receiver, filter, null);
    }

    @SuppressWarnings("unused")
    public static IntentFilter newIntentFilter(String[] categories, String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        // A null categories array is skipped, but actions is not checked; a call with no actions
        // yields a filter with no actions.
        if (categories != null)
            for (String category : categories)
                intentFilter.addCategory(category);

        for (String action : actions)
            intentFilter.addAction(action);

        return intentFilter;
    }

    public static void sendBroadcast(Context context, Intent intent) {
        // setPackage changes the caller's intent in place, so the intent stays bound to this
        // package after this returns.
        context.sendBroadcast(intent.setPackage(context.getPackageName()), getInternalBroadcastPermission(context));
    }

    @SuppressWarnings("unused")
    public static void sendBroadcastAsUser(Context context, Intent intent,
                                           UserHandle user) {
        context.sendBroadcastAsUser(intent.setPackage(context.getPackageName()),
                user, getInternalBroadcastPermission(context));
    }

    @SuppressWarnings("unused")
    public static void sendOrderedBroadcast(Context context, Intent intent,
                                            BroadcastReceiver resultReceiver,
                                            Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        // If resultReceiver is given, it is called last with the code, data and extras left by the
        // receivers, starting from the initial values passed here.
        context.sendOrderedBroadcast(intent.setPackage(context.getPackageName()),
                getInternalBroadcastPermission(context), resultReceiver,
                scheduler, initialCode, initialData, initialExtras);
    }

    public static void sendOrderedBroadcast(Context context, Intent intent) {
        context.sendOrderedBroadcast(intent.setPackage(context.getPackageName()),
                getInternalBroadcastPermission(context));
    }

    @SuppressWarnings("unused")
    public static void sendOrderedBroadcastAsUser(Context context,
                                                  Intent intent, UserHandle user,
                                                  BroadcastReceiver resultReceiver, Handler scheduler,
                                                  int initialCode, String initialData, Bundle initialExtras) {
        context.sendOrderedBroadcastAsUser(intent.setPackage(context.getPackageName()), user,
                getInternalBroadcastPermission(context), resultReceiver,
                scheduler, initialCode, initialData, initialExtras);
    }
}
