/*
 * Copies content to the primary clipboard on request, as a service built on WakeLockService.
 * IntentBuilder fills an intent with the copy action and its extras. onStartCommand hands a
 * matching intent to a ClipboardSetter, posted with postToUiThread. That setter picks one kind of
 * content, sets it, and then sends the intent's post-pending intents. Any other intent, including
 * null, goes to the parent's handling.
 */
package bratania.android.wls;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AmateurClipboardService extends WakeLockService {

    private static final String CLASSNAME = AmateurClipboardService.class.getName();

    /**** Actions ****/

    public static final String ACTION_COPY_TO_CLIPBOARD = CLASSNAME + ".COPY_TO_CLIPBOARD";

    /**** Extras ****/

    public static final String EXTRA_LABEL = CLASSNAME + ".LABEL";
    public static final String EXTRA_TEXT = CLASSNAME + ".TEXT";
    public static final String EXTRA_CLIP_DATA = CLASSNAME + ".CLIP_DATA";
    public static final String EXTRA_URI = CLASSNAME + ".URI";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so it is passed unchanged to the parent handling.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        if (ACTION_COPY_TO_CLIPBOARD.equals(intent.getAction())) {
            // The clipboard is not touched here: this method returns first, and the work happens
            // when the posted ClipboardSetter runs.
            postToUiThread(new ClipboardSetter(intent));
            // START_NOT_STICKY tells the system not to recreate the service just to redeliver this
            // command if the process is killed.
            return Service.START_NOT_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies various content types to clipboard.
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        public IntentBuilder(Context context) {
            super(context, AmateurClipboardService.class, ACTION_COPY_TO_CLIPBOARD, null);
            setAutoBuildUriForPendingIntent(true);
        }

        /**
         * Passing null removes the extra, so a reused builder drops an earlier value; the
         * unchecked cast to T lets subclasses keep chaining calls.
         */
        public <T extends IntentBuilder> T setLabel(CharSequence label) {
            if (label != null)
                getIntent().putExtra(EXTRA_LABEL, label);
            else
                getIntent().removeExtra(EXTRA_LABEL);
            return (T) this;
        }

        public <T extends IntentBuilder> T setText(CharSequence text) {
            if (text != null)
                getIntent().putExtra(EXTRA_TEXT, text);
            else
                getIntent().removeExtra(EXTRA_TEXT);
            return (T) this;
        }

        public <T extends IntentBuilder> T setClipData(ClipData clipData) {
            if (clipData != null)
                getIntent().putExtra(EXTRA_CLIP_DATA, clipData);
            else
                getIntent().removeExtra(EXTRA_CLIP_DATA);
            return (T) this;
        }

        public <T extends IntentBuilder> T setUri(Uri uri) {
            if (uri != null)
                getIntent().putExtra(EXTRA_URI, uri);
            else
                getIntent().removeExtra(EXTRA_URI);
            return (T) this;
        }
    }

    /**
     * Runs one copy request; the order of checks gives ClipData precedence over a URI, and a URI
     * precedence over text, so only one kind is ever set.
     */
    protected class ClipboardSetter implements Runnable {

        private final Intent intent;

        public ClipboardSetter(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            ClipboardManager clipboardManager
                    = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // If none of the three extras is present, the clipboard is left unchanged, but the
            // post-pending intents below are still sent.
            if (intent.hasExtra(EXTRA_CLIP_DATA)) {
                clipboardManager
                        .setPrimaryClip(intent.getParcelableExtra(EXTRA_CLIP_DATA));
            } else if (intent.hasExtra(EXTRA_URI)) {
                // The label may be null when EXTRA_LABEL was never set; the content resolver lets
                // ClipData look up the URI's MIME types.
                clipboardManager.setPrimaryClip(ClipData.newUri(
                        getContentResolver(),
                        intent.getCharSequenceExtra(EXTRA_LABEL),
                        intent.getParcelableExtra(EXTRA_URI)));
            } else if (intent.hasExtra(EXTRA_TEXT)) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(
                        intent.getCharSequenceExtra(EXTRA_LABEL),
                        intent.getCharSequenceExtra(EXTRA_TEXT)));
            }

            // Sent after the clipboard branch, whichever case ran.
            sendPostPendingIntents(intent);
        }
    }

}
