package bratania.android.res.intents;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An {@link Intent} builder for broadcasts.
 */
public class BroadcastBuilder extends IntentBuilder {

    /**
     * Creates new instance of {@link BroadcastBuilder}.
     *
     * @param context
     *            the context. Cannot be {@code null}.
     * @param intent
     *            the {@link Intent} object.
     */
    public BroadcastBuilder(Context context, Intent intent) {
	// The Intent is kept as given and is not copied.
	super(context, intent);
    }// BroadcastBuilder()

    /**
     * Creates new instance of {@link BroadcastBuilder}.
     *
     * @param context
     *            the context. Cannot be {@code null}.
     * @param cls
     *            the target broadcast receiver {@link Class}.
     */
    public BroadcastBuilder(Context context, Class<? extends BroadcastReceiver> cls) {
	// This creates an explicit Intent that targets the given receiver class.
	this(context, new Intent(context, cls));
    }// BroadcastBuilder()

    /**
     * This builds through getBroadcast. If the auto-build URI flag is set, the Intent's data is
     * rewritten first.
     */
    public PendingIntent buildPendingIntent(int requestCode, int flags) {
	return buildBroadcastPendingIntent(requestCode, flags);
    }// buildPendingIntent()
}// BroadcastBuilder
