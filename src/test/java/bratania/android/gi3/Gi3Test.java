/*
 * Registers a receiver through Gi3, sends a matching broadcast through Gi3 in the same app, and
 * checks that the receiver got the extra.
 */
package bratania.android.gi3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Gi3Test {
    @Test
    public void broadcastReachesReceiverRegisteredInTheSameApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Filled only from the receiver callback.
        List<String> received = new ArrayList<>();
        Gi3.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getStringExtra("x"));
            }
        }, Gi3.newIntentFilter(null, "gi3.TEST"));

        Gi3.sendBroadcast(context, new Intent("gi3.TEST").putExtra("x", "hello"));
        // Delivery is posted to the main looper, so it must be idled before the receiver has run
        // and the list can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("hello"), received);
    }
}
