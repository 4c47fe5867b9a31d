/*
 * Shows a toast from a service. Callers build a start intent with IntentBuilder or the startToShow
 * helpers; the intent carries the message, either as text or as a string resource ID, and the
 * duration. handleCommand reads these extras and turns the duration into a short-or-long flag. It
 * then calls the static toast methods, which the app can also call directly. Each toast cancels
 * the one before through the shared static field, and the service stops itself after every
 * command.
 */
package bratania.android.wls;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Toast message on UI thread.
 */
@SuppressWarnings("deprecation")
public class ToastsService extends Service {
    private static final String CLASSNAME = ToastsService.class.getName();

    /** The action to show a Toast. */
    public static final String ACTION_SHOW_TOAST = CLASSNAME + ".SHOW_TOAST";

    /**
     * Extra {@code int/CharSequence} the message to be toasted.
     */
    public static final String EXTRA_MESSAGE = CLASSNAME + ".MESSAGE";

    /**
     * Extra {@code int} the duration, see {@link Toast#LENGTH_SHORT} and
     * {@link Toast#LENGTH_LONG}.
     */
    public static final String EXTRA_DURATION = CLASSNAME + ".DURATION";

    /**
     * Holds the most recently shown toast, shared by every call to toast, so that the next call
     * can cancel it.
     */
    private static Toast toast;

    /**
     * Builds intents for this service.
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        /**
         * @param context
         */
        public IntentBuilder(Context context) {
            super(context, ToastsService.class, ACTION_SHOW_TOAST, null);
            this.setAutoBuildUriForPendingIntent(true);
        }

        /**
         * @param message
         *            the message to be toasted.
         * @see #setMessage(int)
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setMessage(CharSequence message) {
            // Removing the extra instead of storing null leaves hasExtra false in handleCommand,
            // so the message there stays null.
            if (message != null) {
                getIntent().putExtra(EXTRA_MESSAGE, message);
            } else {
                getIntent().removeExtra(EXTRA_MESSAGE);
            }
            return (T) this;
        }

        /**
         * @param resId
         *            the resource ID of the message to be toasted.
         * @see #setMessage(CharSequence)
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setMessage(int resId) {
            // A resource ID of 0 counts as no message, just like null text; any other ID is stored
            // as an Integer for handleCommand to resolve.
            if (resId != 0) {
                getIntent().putExtra(EXTRA_MESSAGE, resId);
            } else {
                getIntent().removeExtra(EXTRA_MESSAGE);
            }
            return (T) this;
        }

        /**
         * @param duration
         *            the duration, see {@link Toast#LENGTH_SHORT} and
         *            {@link Toast#LENGTH_LONG}.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setDuration(int duration) {
            // Any int is stored, but handleCommand only checks for LENGTH_SHORT: a stored 5, for
            // example, gives a long toast.
            getIntent().putExtra(EXTRA_DURATION, duration);
            return (T) this;
        }

    }// IntentBuilder

    /**
     * Each helper only starts the service; the toast is shown later, by handleCommand inside the
     * service.
     */
    public static void startToShowShortToast(Context context, CharSequence message) {
        new IntentBuilder(context).setMessage(message).setDuration(Toast.LENGTH_SHORT).start();
    }

    public static void startToShowShortToast(Context context, int messageResId) {
        new IntentBuilder(context).setMessage(messageResId).setDuration(Toast.LENGTH_SHORT).start();
    }

    public static void startToShowLongToast(Context context, CharSequence message) {
        new IntentBuilder(context).setMessage(message).setDuration(Toast.LENGTH_LONG).start();
    }

    public static void startToShowLongToast(Context context, int messageResId) {
        new IntentBuilder(context).setMessage(messageResId).setDuration(Toast.LENGTH_LONG).start();
    }

    /**
     * Handles the older start callback. onStartCommand below does not call super, so each start
     * reaches handleCommand once.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // Not sticky, so the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    protected void handleCommand(Intent intent) {
        // There is nothing to show, so the service stops at once.
        if (intent == null) {
            stopSelf();
            return;
        }

        if (ACTION_SHOW_TOAST.equals(intent.getAction())) {
            CharSequence message = null;
            if (intent.hasExtra(EXTRA_MESSAGE)) {
                // The extra is an Integer from setMessage(int) or a CharSequence from
                // setMessage(CharSequence); an Integer is looked up with getString.
                Object tempMessage = intent.getExtras().get(EXTRA_MESSAGE);
                if (tempMessage instanceof Integer) {
                    message = getString((Integer) tempMessage);
                } else {
                    message = (CharSequence) tempMessage;
                }
            }

            // A missing duration defaults to short; any value other than LENGTH_SHORT gives a long
            // toast.
            toast(this, message, intent.getIntExtra(EXTRA_DURATION, Toast.LENGTH_SHORT) == Toast.LENGTH_SHORT);
        }

        // Runs for every action, including ones other than ACTION_SHOW_TOAST.
        stopSelf();
    }

    public static void toast(Context context, CharSequence sequence, boolean shortToast) {
        // Cancelling first means a new toast replaces the one on screen instead of queuing behind
        // it.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, sequence, shortToast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    public static void toast(Context context, int messageResId, boolean shortToast) {
        // getText keeps any styling in the resource, while the getString call in handleCommand
        // returns plain text.
        toast(context, context.getText(messageResId), shortToast);
    }

    public static void toastShort(Context context, CharSequence message) {
        toast(context, message, true);
    }

    public static void toastShort(Context context, int messageResId) {
        toast(context, messageResId, true);
    }

    public static void toastLong(Context context, CharSequence message) {
        toast(context, message, false);
    }

    public static void toastLong(Context context, int messageResId) {
        toast(context, messageResId, false);
    }

    /**
     * Not implemented.
     *
     * @param intent
     *            the intent
     * @return null anyway
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }
}
