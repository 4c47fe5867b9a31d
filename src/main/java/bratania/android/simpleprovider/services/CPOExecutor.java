/*
 * Runs content-provider writes on an IntentService worker thread, either as a
 * ContentProviderOperation batch against an authority or as a bulk insert into one URI, each
 * described entirely by Intent extras. After a write that took effect, the service notifies the
 * listed local URIs and then fires the builder's post pending intents. In every case it reports
 * the outcome through an optional ResultReceiver and an optional result PendingIntent. The nested
 * IntentBuilder assembles those intents by accumulating operations, values and notification URIs
 * in extras, and its build() rejects an intent that lacks the extras its action requires.
 */
package bratania.android.simpleprovider.services;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import bratania.android.res.intents.ServiceBuilder;
import bratania.android.simpleprovider.SimpleContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CPOExecutor extends BaseIntentService {

    /**
     * Result codes sent to both the receiver and the pending intent. OK means no throwable was
     * caught; unlike Activity.RESULT_OK (-1), it is 0.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_ERROR = 1;

    /**
     * Query parameter read from each notification URI; it decides the syncToNetwork flag passed to
     * notifyChange, and false is used when it is absent.
     */
    public static final String PARAM_SYNC_TO_NETWORK = "8f0c7dd3-8671-464d-982e-fa8d93658938.SYNC_TO_NETWORK";

    /**
     * Default worker thread name, also the prefix of actions and extras.
     */
    private static final String CLASSNAME = CPOExecutor.class.getName();

    /**
     * Action and extra keys are prefixed with the class name, so they stay distinct from other
     * apps' keys.
     */
    public static final String ACTION_EXECUTE_OPERATIONS = CLASSNAME + ".EXECUTE_OPERATIONS";

    public static final String ACTION_BULK_INSERT = CLASSNAME + ".BULK_INSERT";

    /**
     * @see String
     */
    public static final String EXTRA_TASK_ID = CLASSNAME + ".TASK_ID";

    /**
     * @see String
     */
    public static final String EXTRA_AUTHORITY = CLASSNAME + ".AUTHORITY";

    /**
     * @see ArrayList&lt;ContentProviderOperation&gt;
     */
    public static final String EXTRA_OPERATIONS = CLASSNAME + ".OPERATIONS";

    /**
     * @see Uri
     */
    public static final String EXTRA_URI = CLASSNAME + ".URI";

    /**
     * @see ArrayList&lt;ContentValues&gt;
     */
    public static final String EXTRA_CONTENT_VALUES = CLASSNAME + ".CONTENT_VALUES";

    /**
     * @see ResultReceiver
     */
    public static final String EXTRA_RESULT_RECEIVER = CLASSNAME + ".RESULT_RECEIVER";

    /**
     * @see PendingIntent
     */
    public static final String EXTRA_PENDING_INTENT_RESULT = CLASSNAME + ".PENDING_INTENT_RESULT";

    /**
     * @see ArrayList&lt;Uri&gt;
     */
    public static final String EXTRA_NOTIFICATION_URIS = CLASSNAME + ".NOTIFICATION_URIS";

    /**
     * Reply keys, used in both the ResultReceiver bundle and the pending-intent fill-in data.
     */
    public static final String EXTRA_CONTENT_PROVIDER_RESULTS = CLASSNAME + ".CONTENT_PROVIDER_RESULTS";

    public static final String EXTRA_BULK_INSERT_COUNT = CLASSNAME + ".BULK_INSERT_COUNT";

    public static final String EXTRA_THROWABLE = CLASSNAME + ".THROWABLE";

    /**
     * The name becomes the IntentService worker thread name.
     */
    public CPOExecutor(String name) {
        super(name);
    }

    public CPOExecutor() {
        this(CLASSNAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents are ignored, and so are intents with an unknown action.
        if (intent == null) return;

        if (ACTION_EXECUTE_OPERATIONS.equals(intent.getAction())) {
            executeOperations(intent);
        } else if (ACTION_BULK_INSERT.equals(intent.getAction())) {
            bulkInsert(intent);
        }
    }

    /**
     * @param intent {@link #ACTION_EXECUTE_OPERATIONS}. In addition to pre-post
     *               pending intents, you can put a {@code result pending-intent} in an extra
     *               {@link #EXTRA_PENDING_INTENT_RESULT}.
     */
    protected void executeOperations(Intent intent) {
        final String taskID = intent.getStringExtra(EXTRA_TASK_ID);
        final String authority = intent.getStringExtra(EXTRA_AUTHORITY);
        final ArrayList<ContentProviderOperation> operations =
                intent.getParcelableArrayListExtra(EXTRA_OPERATIONS);

        boolean canNotify = false;
        ContentProviderResult[] statuses = null;
        Throwable throwable = null;
        try {
            // Any failure here, thrown by the provider or caused by a missing extra, is caught
            // below, leaving statuses null and canNotify false.
            statuses = getContentResolver().applyBatch(authority, operations);
            canNotify = true;

            /** Check results */
            for (ContentProviderResult status : statuses) {
                // A result counts as having no effect when it carries neither a nonzero count nor
                // a URI. For example, an update that matched 0 rows stops notification and post
                // intents, but the reply still says RESULT_OK. An empty batch leaves canNotify
                // true.
                if ((status.count == null || status.count == 0) && status.uri == null) {
                    canNotify = false;
                    break;
                }
            }

            /** Notify changes to local URIs. */
            if (canNotify) notifyChangesToUris(intent);
        } catch (Throwable t) {
            throwable = t;
            Log.e("SP_EAFFE9CF_31.1.1", t.getMessage(), t);
        }

        // The receiver gets the task ID, the raw results (null after a failure) and the throwable,
        // which is sent as a Serializable.
        ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            Bundle data = new Bundle();
            data.putString(EXTRA_TASK_ID, taskID);
            data.putParcelableArray(EXTRA_CONTENT_PROVIDER_RESULTS, statuses);
            data.putSerializable(EXTRA_THROWABLE, throwable);
            resultReceiver.send(throwable == null ? RESULT_OK : RESULT_ERROR, data);
        }

        PendingIntent pendingIntentResult = intent.getParcelableExtra(EXTRA_PENDING_INTENT_RESULT);
        if (pendingIntentResult != null) {
            Intent data = new Intent()
                    .putExtra(EXTRA_TASK_ID, taskID)
                    .putExtra(EXTRA_CONTENT_PROVIDER_RESULTS, statuses)
                    .putExtra(EXTRA_THROWABLE, throwable);
            // Failures while sending, such as a cancelled PendingIntent, are only logged so that
            // the post step below still runs.
            try {
                pendingIntentResult.send(this,
                        throwable == null ? RESULT_OK : RESULT_ERROR,
                        data);
            } catch (Throwable t) {
                Log.e("SP_EAFFE9CF_31.1.1", t.getMessage(), t);
            }
        }

        // Post pending intents go out only after the results have been reported, and only when
        // every operation took effect.
        if (canNotify) {
            IntentBuilder.sendPostPendingIntents(intent);
        }

    }//executeOperations()

    /**
     * @param intent {@link #ACTION_BULK_INSERT}. In addition to pre-post
     *               pending intents, you can put a {@code result pending-intent} in an extra
     *               {@link #EXTRA_PENDING_INTENT_RESULT}.
     */
    protected void bulkInsert(Intent intent) {
        final String taskID = intent.getStringExtra(EXTRA_TASK_ID);
        final Uri uri = intent.getParcelableExtra(EXTRA_URI);
        final ArrayList<ContentValues> values = intent.getParcelableArrayListExtra(EXTRA_CONTENT_VALUES);

        boolean canNotify = false;
        int inserted = 0;
        Throwable throwable = null;
        try {
            // A missing values extra makes toArray throw, and the catch turns that into
            // RESULT_ERROR with inserted left at 0.
            inserted = getContentResolver().bulkInsert(uri,
                    values.toArray(new ContentValues[values.size()]));
            // Notification requires the provider to report every row as inserted. For example, 5
            // values with 4 inserted skips notification and post intents, yet the reply is still
            // RESULT_OK.
            canNotify = inserted == values.size();

            /** Notify changes to local URIs. */
            if (canNotify) notifyChangesToUris(intent);
        } catch (Throwable t) {
            throwable = t;
            Log.e("SP_EAFFE9CF_31.1.1", t.getMessage(), t);
        }

        ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            Bundle data = new Bundle();
            data.putString(EXTRA_TASK_ID, taskID);
            data.putInt(EXTRA_BULK_INSERT_COUNT, inserted);
            data.putSerializable(EXTRA_THROWABLE, throwable);
            resultReceiver.send(throwable == null ? RESULT_OK : RESULT_ERROR, data);
        }

        PendingIntent pendingIntentResult = intent.getParcelableExtra(EXTRA_PENDING_INTENT_RESULT);
        if (pendingIntentResult != null) {
            Intent data = new Intent()
                    .putExtra(EXTRA_TASK_ID, taskID)
                    .putExtra(EXTRA_BULK_INSERT_COUNT, inserted)
                    .putExtra(EXTRA_THROWABLE, throwable);
            try {
                pendingIntentResult.send(this,
                        throwable == null ? RESULT_OK : RESULT_ERROR,
                        data);
            } catch (Throwable t) {
                Log.e("SP_EAFFE9CF_31.1.1", t.getMessage(), t);
            }
        }

        if (canNotify) {
            IntentBuilder.sendPostPendingIntents(intent);
        }

    }//bulkInsert(Intent)

    /**
     * Call this method to send the changes (in URIs) to local device (not
     * network!).<br>
     * <br>
     * You will know something has changed and you should do something.
     */
    protected void notifyChangesToUris(Intent intent) {
        // A missing URI list means nothing is notified.
        ArrayList<Uri> notifyUris = intent.getParcelableArrayListExtra(EXTRA_NOTIFICATION_URIS);
        if (notifyUris == null) return;

        /**
         * Each URI decides by its own query param PARAM_SYNC_TO_NETWORK whether
         * the change should be synced to network.
         */
        for (Uri uri : notifyUris) {
            // No observer is excluded (null), so every registered observer of each URI is told of
            // the change.
            getContentResolver().notifyChange(uri, null,
                    SimpleContract.getBooleanQueryParameter(uri, PARAM_SYNC_TO_NETWORK, false));
        }
    }//notifyChangesToUris()

    /**
     * Builds CPOExecutor intents. Instances come only from the two factory methods, each of which
     * sets the task ID, the target and the action.
     */
    public static class IntentBuilder extends ServiceBuilder {

        /**
         * Maps each supported action to the extras that build() insists on. Its keys are also the
         * only actions build() accepts.
         */
        private static final Map<String, String[]> MAP__ACTIONS__REQUIRED_EXTRAS;

        static {
            Map<String, String[]> map = new HashMap<>();
            map.put(ACTION_EXECUTE_OPERATIONS, new String[]{
                    EXTRA_TASK_ID,
                    EXTRA_AUTHORITY,
                    EXTRA_OPERATIONS
            });
            map.put(ACTION_BULK_INSERT, new String[]{
                    EXTRA_TASK_ID,
                    EXTRA_URI,
                    EXTRA_CONTENT_VALUES
            });

            // Wrapped as unmodifiable so the shared static table cannot be altered after class
            // initialisation.
            MAP__ACTIONS__REQUIRED_EXTRAS = Collections.unmodifiableMap(map);
        }

        /**
         * Create new {@link IntentBuilder} for
         * {@link CPOExecutor#ACTION_EXECUTE_OPERATIONS}. Note that method
         * {@link #setAutoBuildUriForPendingIntent(boolean)} for the builder is
         * true!
         *
         * @param context You'll want to use application context :)
         * @param taskID  the string, of course.
         * @param target  the authority, if you forget it.
         */
        public static IntentBuilder newBatchOperations(Context context,
                                                       String taskID,
                                                       String target) {
            return new IntentBuilder(context)
                    .setTaskId(taskID)
                    .setAuthority(target)
                    .setAction(ACTION_EXECUTE_OPERATIONS);
        }

        /**
         * Create new {@link IntentBuilder} for {@link #ACTION_BULK_INSERT}.
         * Note that method {@link #setAutoBuildUriForPendingIntent(boolean)} for
         * the builder is {@code true}!
         *
         * @param context You'll want to use application context :)
         * @param taskID  the string, of course.
         * @param target  the URI, if you forget it.
         */
        public static IntentBuilder newBulkInsert(Context context,
                                                  String taskID,
                                                  Uri target) {
            return new IntentBuilder(context)
                    .setTaskId(taskID)
                    .setUri(target)
                    .setAction(ACTION_BULK_INSERT);
        }

        /**
         * Private so that every builder starts from a factory method. Auto-building of
         * pending-intent URIs is switched on here for every instance.
         */
        private IntentBuilder(Context context) {
            super(context, CPOExecutor.class);
            setAutoBuildUriForPendingIntent(true);
        }

        @Override
        public Intent build() throws IllegalArgumentException {
            // An action outside the map fails with "Missing action". A bulk insert with no values
            // fails with "Missing required extra: …CONTENT_VALUES", because addValues with an
            // empty input never writes that extra.
            String[] extras = MAP__ACTIONS__REQUIRED_EXTRAS.get(getIntent().getAction());
            if (extras == null) throw new IllegalArgumentException("Missing action");

            /** Check if all required extras are OK! */
            for (String e : extras) {
                if (!getIntent().hasExtra(e))
                    throw new IllegalArgumentException("Missing required extra: " + e);
            }

            return super.build();
        }

        /**
         * The unchecked cast to T lets chained calls return whatever builder type is inferred at
         * the call site.
         */
        public <T extends IntentBuilder> T setTaskId(String taskId) {
            getIntent().putExtra(EXTRA_TASK_ID, taskId);
            return (T) this;
        }

        public <T extends IntentBuilder> T setAuthority(String authority) {
            getIntent().putExtra(EXTRA_AUTHORITY, authority);
            return (T) this;
        }

        public <T extends IntentBuilder> T addOperations(ContentProviderOperation... operations) {
            // An empty or null array leaves the intent unchanged. Otherwise the array is copied
            // into a list and the collection overload does the work.
            if (operations == null || operations.length == 0)
                return (T) this;
            ArrayList<ContentProviderOperation> list = new ArrayList<>();
            Collections.addAll(list, operations);
            return addOperations(list);
        }

        public <T extends IntentBuilder> T addOperations(
                Collection<ContentProviderOperation> operations) {
            if (operations == null || operations.isEmpty()) return (T) this;

            // Read-append-write: the current list is fetched, extended and put back, so repeated
            // calls accumulate operations in call order.
            ArrayList<ContentProviderOperation> operationList =
                    getIntent().getParcelableArrayListExtra(EXTRA_OPERATIONS);
            if (operationList == null)
                operationList = new ArrayList<>();
            operationList.addAll(operations);
            getIntent().putParcelableArrayListExtra(EXTRA_OPERATIONS, operationList);
            return (T) this;
        }

        public <T extends IntentBuilder> T setOperations(
                ContentProviderOperation... operations) {
            // Removing first turns add into replace. Passing nothing leaves the extra absent,
            // which build() then rejects.
            getIntent().removeExtra(EXTRA_OPERATIONS);
            return addOperations(operations);
        }

        public <T extends IntentBuilder> T setOperations(
                Collection<ContentProviderOperation> operations) {
            getIntent().removeExtra(EXTRA_OPERATIONS);
            return addOperations(operations);
        }

        public <T extends IntentBuilder> T setUri(Uri uri) {
            getIntent().putExtra(EXTRA_URI, uri);
            return (T) this;
        }

        public <T extends IntentBuilder> T addValues(ContentValues... values) {
            if (values == null || values.length == 0) return (T) this;

            ArrayList<ContentValues> list = new ArrayList<>();
            Collections.addAll(list, values);
            return addValues(list);
        }

        public <T extends IntentBuilder> T addValues(Collection<ContentValues> values) {
            // Same accumulate-in-order scheme as addOperations, applied to the bulk-insert rows.
            if (values == null || values.isEmpty()) return (T) this;

            ArrayList<ContentValues> valueList =
                    getIntent().getParcelableArrayListExtra(EXTRA_CONTENT_VALUES);
            if (valueList == null)
                valueList = new ArrayList<>();
            valueList.addAll(values);
            getIntent().putParcelableArrayListExtra(EXTRA_CONTENT_VALUES, valueList);
            return (T) this;
        }

        public <T extends IntentBuilder> T setValues(ContentValues... values) {
            // Replace semantics: old rows are dropped before the new ones are added.
            getIntent().removeExtra(EXTRA_CONTENT_VALUES);
            return addValues(values);
        }

        public <T extends IntentBuilder> T setValues(Collection<ContentValues> values) {
            getIntent().removeExtra(EXTRA_CONTENT_VALUES);
            return addValues(values);
        }

        public <T extends IntentBuilder> T setResultReceiver(ResultReceiver resultReceiver) {
            // Optional. executeOperations and bulkInsert reply to it only when it is present.
            getIntent().putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
            return (T) this;
        }

        public <T extends IntentBuilder> T setPendingIntentResult(PendingIntent pendingIntentResult) {
            getIntent().putExtra(EXTRA_PENDING_INTENT_RESULT, pendingIntentResult);
            return (T) this;
        }

        public <T extends IntentBuilder> T addNotificationUris(Uri... uris) {
            // Unlike addOperations, this overload writes the list extra even when no URIs are
            // passed, leaving an empty list.
            ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra(EXTRA_NOTIFICATION_URIS);
            if (uriList == null)
                uriList = new ArrayList<>();
            Collections.addAll(uriList, uris);
            getIntent().putParcelableArrayListExtra(EXTRA_NOTIFICATION_URIS, uriList);
            return (T) this;
        }

        public <T extends IntentBuilder> T addNotificationUris(Collection<Uri> uris) {
            ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra(EXTRA_NOTIFICATION_URIS);
            if (uriList == null)
                uriList = new ArrayList<>();
            // The URIs are appended after any added earlier, so notifications follow insertion
            // order.
            uriList.addAll(uris);
            getIntent().putParcelableArrayListExtra(EXTRA_NOTIFICATION_URIS, uriList);
            return (T) this;
        }
    }//IntentBuilder
}
