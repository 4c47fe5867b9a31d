/*
 * Base class for handlers of one service start command: it keeps the intent, flags and start id
 * passed to onStartCommand, and sends that intent's post-pending intents through IntentBuilder.
 */
package bratania.android.wls;

import android.content.Intent;

import bratania.android.res.intents.IntentBuilder;

public abstract class CommandHandler extends Commander {

    private final Intent intent;
    private final int flags;
    private final int startId;

    public CommandHandler(Intent intent, int flags, int startId) {
        this.intent = intent;
        this.flags = flags;
        this.startId = startId;
    }

    /**
     * Shorter constructors fill the missing values with 0, so a handler built from only an intent
     * has flags 0 and startId 0.
     */
    public CommandHandler(Intent intent, int flags) {
        this(intent, flags, 0);
    }

    public CommandHandler(Intent intent) {
        this(intent, 0);
    }

    public final Intent getIntent() {
        return intent;
    }

    public final int getFlags() {
        return flags;
    }

    public final int getStartId() {
        return startId;
    }

    /**
     * Uses {@link IntentBuilder#sendPostPendingIntents(Intent)} to send post-pending intents.
     *
     * @return returns the same value of {@link IntentBuilder#sendPostPendingIntents(Intent)}.
     */
    protected boolean sendPostPendingIntents() {
        return IntentBuilder.sendPostPendingIntents(getIntent());
    }
}
