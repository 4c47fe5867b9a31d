/*
 * Applies ContentProvider batch operations and bulk inserts in WorkManager background work, then
 * optionally fires a PendingIntent. The Builder collects the work and stores its parcelable parts
 * in the static mParcelableData map under a random worker id, and the map entry must exist before
 * the request runs. startWork removes that entry, so each payload is consumed once. It then runs
 * the batch, the bulk insert and the pending intent in that order, logging and skipping any step
 * that fails. Work under the same tag is chained rather than cancelled.
 */
package com.pririrex.libs.commons.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.pririrex.libs.commons.utils.JobUtils;
import com.pririrex.libs.commons.utils.ParcelableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CPOExecutor extends ListenableWorker {
    private static final String CLASSNAME = CPOExecutor.class.getName();
    private static final String TAG = CPOExecutor.class.getSimpleName();

    public static final String EXTRA_WORKER_ID = CLASSNAME + ".WORKER_ID";
    public static final String EXTRA_AUTHORITY = CLASSNAME + ".AUTHORITY";
    public static final String EXTRA_URI = CLASSNAME + ".URI";
    public static final String EXTRA_OPERATIONS = CLASSNAME + ".OPERATIONS";
    public static final String EXTRA_BULK_INSERT_VALUES = CLASSNAME + ".BULK_INSERT_VALUES";
    public static final String EXTRA_PENDING_INTENT = CLASSNAME + ".PENDING_INTENT";

    /**
     * Lives only in memory, so the payload of work that outlives the process is gone and that work
     * fails.
     */
    public static final Map<String, ParcelableData> mParcelableData = Collections.synchronizedMap(new HashMap<>());

    public static ParcelableData acquireParcelableData(@NonNull final String workerId) {
        // Removes rather than reads, so a second run with the same id finds nothing.
        return mParcelableData.remove(workerId);
    }//acquireParcelableData()

    public CPOExecutor(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }//constructor

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {

        // getFuture calls attachCompleter right away, so every provider call below runs on the
        // thread that called startWork, and the future is already complete when returned.
        class CPOTask implements CallbackToFutureAdapter.Resolver<Result> {

            @SuppressLint("LogNotTimber")
            @Nullable
            @Override
            public Object attachCompleter(@NonNull CallbackToFutureAdapter.Completer<Result> completer) {

                final Data inputData = getInputData();

                final String workerId = inputData.getString(EXTRA_WORKER_ID);
                if (workerId == null) return completer.set(Result.failure());

                final ParcelableData extras = acquireParcelableData(workerId);
                // A missing payload, whether already taken or lost with the process, ends the work
                // as failed.
                if (extras == null) return completer.set(Result.failure());

                // The authority comes from the converted Data, while the URI, the lists and the
                // pending intent come from the payload.
                final String authority = inputData.getString(EXTRA_AUTHORITY);
                Uri uri = extras.getParcelable(EXTRA_URI);
                final ArrayList<ContentProviderOperation> operations = extras.getParcelableArrayList(EXTRA_OPERATIONS);
                final ArrayList<ContentValues> bulkInsertValues = extras.getParcelableArrayList(EXTRA_BULK_INSERT_VALUES);
                final PendingIntent pendingIntent = extras.getParcelable(EXTRA_PENDING_INTENT);

                if (authority != null && operations != null && operations.size() > 0)
                    try {
                        // The batch results are not used; only a thrown failure is noticed, and it
                        // is just logged.
                        getApplicationContext().getContentResolver().applyBatch(authority, operations);
                    } catch (Throwable e) {
                        Log.e(TAG, e.getMessage(), e);
                    }//try

                // Runs whether or not the batch succeeded.
                if (uri != null && bulkInsertValues != null && bulkInsertValues.size() > 0)
                    try {
                        // bulkInsert takes an array, so the list is turned into one of the same
                        // size.
                        getApplicationContext().getContentResolver()
                                .bulkInsert(uri, bulkInsertValues.toArray(new ContentValues[bulkInsertValues.size()]));
                    } catch (Throwable e) {
                        Log.e(TAG, e.getMessage(), e);
                    }//try

                // Fires last, after both writes were attempted.
                if (pendingIntent != null)
                    try {
                        pendingIntent.send();
                    } catch (Throwable e) {
                        Log.e(TAG, e.getMessage(), e);
                    }//try

                // Success is reported even when a step failed, so WorkManager does not retry this
                // work.
                return completer.set(Result.success());
            }//attachCompleter()

        }//CPOTask

        return CallbackToFutureAdapter.getFuture(new CPOTask());
    }//startWork()

    @Override
    public void onStopped() {
        // TODO: implement this
    }//onStopped()

    public static class Builder {
        private final Context mContext;
        private final ArrayList<ContentProviderOperation> mOperations;
        private final ArrayList<ContentValues> mBulkInsertValues;
        private String mTag;
        private String mAuthority;
        private Uri mUri;
        private PendingIntent mPendingIntent;

        /**
         * Both lists start empty and only grow; entries cannot be removed.
         */
        public Builder(@NonNull Context context) {
            mContext = context;
            mOperations = new ArrayList<>();
            mBulkInsertValues = new ArrayList<>();
        }//constructor

        /**
         * An optional unique-work name; without it the name is built from the class name and the
         * authority.
         */
        public Builder tag(@NonNull String tag) {
            mTag = tag;
            return this;
        }//tag()

        public Builder authority(@NonNull String authority) {
            mAuthority = authority;
            return this;
        }//authority()

        public Builder uri(@NonNull Uri uri) {
            mUri = uri;
            return this;
        }//uri()

        public Builder addOperation(@NonNull ContentProviderOperation operation) {
            mOperations.add(operation);
            return this;
        }//addOperation()

        public Builder addOperations(@NonNull List<ContentProviderOperation> operations) {
            mOperations.addAll(operations);
            return this;
        }//addOperations()

        public Builder addBulkInsertValue(@NonNull ContentValues value) {
            mBulkInsertValues.add(value);
            return this;
        }//addBulkInsertValue()

        public Builder pendingIntent(@NonNull PendingIntent pendingIntent) {
            mPendingIntent = pendingIntent;
            return this;
        }//pendingIntent()

        public void schedule() {
            // Nothing is scheduled without operations and an authority, or a URI and bulk insert
            // values; a URI alone gives the authority.
            if (mAuthority == null && mUri != null) mAuthority = mUri.getAuthority();
            // Example: two operations plus an authority pass; no operations and a URI with zero
            // values return here without scheduling.
            if (mOperations.size() == 0 && (mUri == null || mBulkInsertValues.size() == 0)) return;
            if (mAuthority == null) return;

            // A fresh random id per schedule call ties this request to its own payload entry.
            final String workerId = UUID.randomUUID().toString();

            // Work is unique per tag and appended, so a new schedule for the same authority runs
            // after the earlier work instead of cancelling it.
            final String dbTag = mTag != null ? mTag : JobUtils.createTag(CLASSNAME, mAuthority);

            final Bundle extras = new Bundle();

            extras.putString(EXTRA_WORKER_ID, workerId);
            extras.putString(EXTRA_AUTHORITY, mAuthority);
            // The URI may be null; the worker checks it before the bulk insert.
            extras.putParcelable(EXTRA_URI, mUri);
            extras.putParcelableArrayList(EXTRA_OPERATIONS, mOperations);
            extras.putParcelableArrayList(EXTRA_BULK_INSERT_VALUES, mBulkInsertValues);
            if (mPendingIntent != null) extras.putParcelable(EXTRA_PENDING_INTENT, mPendingIntent);

            final ParcelableData pData = new ParcelableData();
            // JobUtils.convert returns the Data given to the request and fills pData, from which
            // the worker later reads the parcelables.
            final Data inputData = JobUtils.convert(extras, pData);
            // Stored before enqueueing so the entry is present when the worker starts.
            mParcelableData.put(workerId, pData);

            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(CPOExecutor.class)
                    .setInputData(inputData)
                    .build();

            // With APPEND_OR_REPLACE, if the earlier work under this name failed or was cancelled,
            // a new chain is started instead of attaching to it.
            WorkManager.getInstance(mContext)
                    .enqueueUniqueWork(dbTag, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);

        }//schedule()

    }//Builder

}//CPOExecutor
