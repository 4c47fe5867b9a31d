package bratania.android.wls;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * A {@link WakeLockService} to {@link #ACTION_NOTIFY} a notification,
 * {@link #ACTION_CANCEL} a notification or {@link #ACTION_CANCEL_ALL}
 * notifications.
 */
@SuppressWarnings("deprecation")
public class NotifService extends WakeLockService {

    private static final String CLASSNAME = NotifService.class.getName();

    /** The action to notify a notification. */
    public static final String ACTION_NOTIFY = CLASSNAME + ".NOTIFY";

    /** The action to cancel to a specified notification. */
    public static final String ACTION_CANCEL = CLASSNAME + ".CANCEL";

    /** The action to cancel all notifications of the app. */
    public static final String ACTION_CANCEL_ALL = CLASSNAME + ".CANCEL_ALL";

    /**
     * Extra to add {@link Notification} to {@link Intent}.
     * <p>
     * Can be used for {@link #ACTION_NOTIFY}.
     * </p>
     * <p>
     * Type: {@link Notification}
     * </p>
     */
    public static final String EXTRA_NOTIFICATION = CLASSNAME + ".NOTIFICATION";

    /**
     * Extra to add tag string to {@link Intent}.
     * <p>
     * Can be used for {@link #ACTION_NOTIFY} and {@link #ACTION_CANCEL}.
     * </p>
     * <p>
     * Type: String
     * </p>
     */
    public static final String EXTRA_TAG = CLASSNAME + ".TAG";

    /**
     * Private extra to save ID.
     * <p>
     * {@code Type: int}
     * </p>
     */
    private static final String EXTRA_ID = CLASSNAME + ".ID";

    /**
     * Canceller handle {@link NotifService#ACTION_CANCEL} and
     * {@link NotifService#ACTION_CANCEL_ALL}.
     */
    private class Canceller extends CommandHandler {

        /**
         * Shadows the outer CLASSNAME, so log messages from this handler carry the Canceller class
         * name.
         */
        private final String CLASSNAME = Canceller.class.getName();

        public Canceller(Intent intent, int flags, int startId) {
            super(intent, flags, startId);
        }

        @Override
        public void run() {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                final String action = getIntent().getAction();
                if (ACTION_CANCEL.equals(action)) {
                    String tag = getIntent().getStringExtra(EXTRA_TAG);
                    // A missing ID reads as 0, so a builder that never set one cancels
                    // notification 0.
                    int id = getIntent().getIntExtra(EXTRA_ID, 0);
                    // A null or empty tag cancels by ID alone; any other tag cancels only the
                    // entry posted with that same tag and ID.
                    if (TextUtils.isEmpty(tag))
                        notificationManager.cancel(id);
                    else
                        notificationManager.cancel(tag, id);
                } else if (ACTION_CANCEL_ALL.equals(action)) {
                    notificationManager.cancelAll();
                } else {
                    // An action this handler does not know is logged and returns before the post
                    // pending intents are sent.
                    Log.e("WLS::AA65E7A2::12.16.0", CLASSNAME + "#run() >> unknown action: " + action);
                    return;
                }
                // Runs only after a cancel succeeded; an exception above skips it and ends in the
                // catch below.
                sendPostPendingIntents();
            } catch (Throwable t) {
                // Catches every Throwable, so a failed cancel is only logged and never reaches the
                // caller.
                Log.e("WLS::AA65E7A2::12.16.0", t.getMessage(), t);
            }
        }

    }// Canceller

    /**
     * Does nothing but notify the notification.
     */
    private class Notifier extends CommandHandler {

        public Notifier(Intent intent, int flags, int startId) {
            super(intent, flags, startId);
        }

        @Override
        public void run() {
            try {
                // May be null when the intent was built without setNotif; the failure then lands
                // in the catch below.
                Notification notification = getIntent().getParcelableExtra(EXTRA_NOTIFICATION);
                String tag = getIntent().getStringExtra(EXTRA_TAG);
                // A missing ID reads as 0, the same default the Canceller uses, so notify and
                // cancel without an ID pair up.
                int id = getIntent().getIntExtra(EXTRA_ID, 0);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The tag rule must match the Canceller: a notification posted with a tag can only
                // be cancelled with that tag.
                if (TextUtils.isEmpty(tag))
                    notificationManager.notify(id, notification);
                else
                    notificationManager.notify(tag, id, notification);
                // Sent only after notify returns without throwing.
                sendPostPendingIntents();
            } catch (Throwable t) {
                // Any failure, including a missing notification, is only logged.
                Log.e("WLS::AA65E7A2::12.16.0", t.getMessage(), t);
            }
        }

    }// Notifier

    /**
     * Builds intents for this service.
     * <p>
     * The IDs are for {@link NotificationManager}.
     * </p>
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        /**
         * The {@link Notification} for {@link #ACTION_NOTIFY} will be added.
         *
         * @param context
         * @param notification
         *            the {@link Notification} for {@link #ACTION_NOTIFY}.
         * @param tag
         *            optional tag for {@link #ACTION_NOTIFY} and
         *            {@link #ACTION_CANCEL}.
         * @param id
         *            optional ID for {@link #ACTION_NOTIFY} and
         *            {@link #ACTION_CANCEL}.
         */
        public static NotifService.IntentBuilder newNotifier(Context context, Notification notification, String tag, int id) {
            // Tag and ID are always written, so the extras hold a null tag when none is given.
            return new IntentBuilder(context, ACTION_NOTIFY).setNotif(notification).setTag(tag).setId(id);
        }

        /**
         * The {@link Notification} for {@link #ACTION_NOTIFY} will be added.
         *
         * @param context
         * @param notification
         *            the {@link Notification} for {@link #ACTION_NOTIFY}.
         * @param id
         *            optional ID for {@link #ACTION_NOTIFY} and
         *            {@link #ACTION_CANCEL}.
         * @see #newNotifier(Context, Notification, String, int)
         */
        public static NotifService.IntentBuilder newNotifier(Context context, Notification notification, int id) {
            return newNotifier(context, notification, null, id);
        }

        /**
         * @param context
         * @param tag
         *            optional tag for {@link #ACTION_NOTIFY} and
         *            {@link #ACTION_CANCEL}.
         * @param id
         *            optional ID for {@link #ACTION_NOTIFY} and
         *            {@link #ACTION_CANCEL}.
         */
        public static NotifService.IntentBuilder newCanceller(Context context, String tag, int id) {
            // Tag and ID here must match those given to newNotifier for the cancel to reach that
            // notification.
            return new IntentBuilder(context, ACTION_CANCEL).setTag(tag).setId(id);
        }

        /**
         * @param context
         * @param id
         *            optional ID for {@link #ACTION_NOTIFY} and
         *            {@link #ACTION_CANCEL}.
         * @see #newCanceller(Context, String, int)
         */
        public static NotifService.IntentBuilder newCanceller(Context context, int id) {
            return newCanceller(context, null, id);
        }

        /**
         * @param context
         */
        public static NotifService.IntentBuilder newAllCanceller(Context context) {
            return new IntentBuilder(context, ACTION_CANCEL_ALL);
        }

        @SuppressWarnings("unchecked")
        private IntentBuilder(Context context, String action) {
            super(context, NotifService.class, action, null);
            // Turned on for every intent this builder makes.
            this.setAutoBuildUriForPendingIntent(true);
        }

        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setNotif(Notification notification) {
            getIntent().putExtra(EXTRA_NOTIFICATION, notification);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTag(String tag) {
            getIntent().putExtra(EXTRA_TAG, tag);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setId(int id) {
            getIntent().putExtra(EXTRA_ID, id);
            return (T) this;
        }

    }// IntentBuilder

    /**
     * Notify and cancel actions run through executeCommand and are not restarted if the process is
     * killed; every other intent, null included, goes to the superclass.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is passed straight to the superclass without reading an action.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        final String action = intent.getAction();
        if (ACTION_NOTIFY.equals(action)) {
            executeCommand(new Notifier(intent, flags, startId));
            return START_NOT_STICKY;
        }

        if (ACTION_CANCEL.equals(action) || ACTION_CANCEL_ALL.equals(action)) {
            executeCommand(new Canceller(intent, flags, startId));
            return START_NOT_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
