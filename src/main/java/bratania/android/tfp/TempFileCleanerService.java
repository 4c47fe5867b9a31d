package bratania.android.tfp;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.utils.CPOBuilder;
import bratania.android.simpleprovider.utils.Strings;
import bratania.android.tfp.TempFileProvider.TempFiles;
import bratania.android.wls.CommandReceiver;
import bratania.android.wls.WakeLockService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Service to cleanup temp files.
 */
public class TempFileCleanerService extends WakeLockService {

    /**
     * Builder to build intent for this service.
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        /**
         * Creates new builder to cleanup temp files.
         *
         * @param context the context.
         * @return new instance of {@linkplain bratania.android.tfp.TempFileCleanerService.IntentBuilder}.
         */
        public static IntentBuilder newCleaner(Context context) {
            // All builders made here share one data URI (DUMMY_URI plus the action), so
            // Intent.filterEquals sees them as equal and they differ only by extras.
            return new IntentBuilder(context, ACTION_CLEAN_UP_TEMP_FILES);
        }

        /**
         * Creates new builder to cleanup temp files.
         *
         * @param context  the context.
         * @param obSuffix the object suffix will be used with this provider.
         * @return new instance of {@linkplain bratania.android.tfp.TempFileCleanerService.IntentBuilder}.
         */
        public static IntentBuilder newCleaner(Context context, Object obSuffix) {
            // Appending obSuffix gives a separate data URI, so PendingIntents from this builder
            // don't match those from newCleaner(Context). obSuffix must not be null, since
            // toString() is called on it. For example, suffix 7 gives .../CLEAN_UP_TEMP_FILES/7.
            return new IntentBuilder(context, ACTION_CLEAN_UP_TEMP_FILES,
                                     DUMMY_URI.buildUpon().appendPath(ACTION_CLEAN_UP_TEMP_FILES)
                                              .appendPath(obSuffix.toString()).build());
        }

        /**
         * Sets temp-file-provider class. Specified this if you're not using build-in provider.
         *
         * @param providerClass the class. The value {@code null} will be ignored.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTempFileProviderClass(Class<? extends TempFileProvider> providerClass) {
            // A null class is stored as a null extra. TempFileCleaner reads that the same as a
            // missing extra and uses TempFileProvider.class.
            getIntent().putExtra(EXTRA_TEMP_FILE_PROVIDER_CLASS, providerClass);
            return (T) this;
        }

        /**
         * Sets temp-file ids. If specified, the Cleaner will cleanup temp files by ids.
         *
         * @param ids the ids.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTempFileIds(ArrayList<Long> ids) {
            // The key is stored even when ids is null or empty. Its presence alone makes the
            // service clean by ids and paths and skip the expiry sweep.
            getIntent().putExtra(EXTRA_TEMP_FILE_IDS, ids);
            return (T) this;
        }

        /**
         * Sets temp-file ids. If specified, the Cleaner will cleanup temp files by ids.
         *
         * @param ids the ids.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTempFileIds(Collection<Long> ids) {
            // Intent extras need a Serializable list, so any other collection is copied into an
            // ArrayList. An ArrayList or null is passed on as is.
            if (ids != null && !(ids instanceof ArrayList)) {
                final ArrayList<Long> _ids = new ArrayList<>();
                _ids.addAll(ids);
                return setTempFileIds(_ids);
            }
            return setTempFileIds((ArrayList<Long>) ids);
        }

        /**
         * Sets temp-file ids. If specified, the Cleaner will cleanup temp files by ids.
         *
         * @param ids the ids.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTempFileIds(Long... ids) {
            // A null array stays null instead of becoming an empty list. Either way the extra key
            // ends up set.
            ArrayList<Long> _ids;
            if (ids == null) {
                _ids = null;
            } else {
                _ids = new ArrayList<>();
                Collections.addAll(_ids, ids);
            }
            return setTempFileIds(_ids);
        }

        /**
         * Adds temp-file ids for cleanup on the fly.
         *
         * @param ids the ids.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T addTempFileIds(Collection<Long> ids) {
            // Null or empty input leaves the intent untouched, so an absent key stays absent.
            if (ids != null && !ids.isEmpty()) {
                final ArrayList<Long> _ids
                        = (ArrayList<Long>) getIntent().getSerializableExtra(EXTRA_TEMP_FILE_IDS);
                if (_ids == null) {
                    return setTempFileIds(ids);
                } else {
                    _ids.addAll(ids);
                    return setTempFileIds(_ids);
                }
            }
            return (T) this;
        }

        /**
         * Adds temp-file ids for cleanup on the fly.
         *
         * @param ids the ids.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T addTempFileIds(Long... ids) {
            if (ids == null || ids.length == 0) return (T) this;
            final ArrayList<Long> _ids = new ArrayList<>();
            Collections.addAll(_ids, ids);
            return addTempFileIds(_ids);
        }

        /**
         * Sets temp-file paths. If specified, the Cleaner will cleanup temp files by paths.
         *
         * @param filePaths the paths.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTempFilePaths(ArrayList<CharSequence> filePaths) {
            // As with ids, the key is set even for null, which selects the by-ids/paths branch in
            // the service.
            getIntent().putCharSequenceArrayListExtra(EXTRA_TEMP_FILE_PATHS, filePaths);
            return (T) this;
        }

        /**
         * Sets temp-file paths. If specified, the Cleaner will cleanup temp files by paths.
         *
         * @param filePaths the paths.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTempFilePaths(Collection<CharSequence> filePaths) {
            // Non-ArrayList collections are copied so they can go into a CharSequence list extra.
            if (filePaths != null && !(filePaths instanceof ArrayList)) {
                final ArrayList<CharSequence> _filePaths = new ArrayList<>();
                _filePaths.addAll(filePaths);
                return setTempFilePaths(_filePaths);
            }
            return setTempFilePaths((ArrayList<CharSequence>) filePaths);
        }

        /**
         * Sets temp-file paths. If specified, the Cleaner will cleanup temp files by paths.
         *
         * @param filePaths the paths.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTempFilePaths(CharSequence... filePaths) {
            ArrayList<CharSequence> _filePaths;
            if (filePaths == null) {
                _filePaths = null;
            } else {
                _filePaths = new ArrayList<>();
                Collections.addAll(_filePaths, filePaths);
            }
            return setTempFilePaths(_filePaths);
        }

        /**
         * Adds temp-file paths for cleanup on the fly.
         *
         * @param filePaths the paths.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T addTempFilePaths(Collection<CharSequence> filePaths) {
            // Null or empty input adds nothing, so an absent key stays absent.
            if (filePaths != null && !filePaths.isEmpty()) {
                final ArrayList<CharSequence> _filePaths
                        = getIntent().getCharSequenceArrayListExtra(EXTRA_TEMP_FILE_PATHS);
                if (_filePaths == null) {
                    return setTempFilePaths(filePaths);
                } else {
                    _filePaths.addAll(filePaths);
                    return setTempFilePaths(_filePaths);
                }
            }
            return (T) this;
        }

        /**
         * Adds temp-file paths for cleanup on the fly.
         *
         * @param filePaths the paths.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T addTempFilePaths(CharSequence... filePaths) {
            if (filePaths == null || filePaths.length == 0) return (T) this;
            final ArrayList<CharSequence> _filePaths = new ArrayList<>();
            Collections.addAll(_filePaths, filePaths);
            return addTempFilePaths(_filePaths);
        }

        /**
         * Sets temp-file tag. If specified, the Cleaner will cleanup temp files with specified tag only, ignores tags when
         * cleanup by ids or paths.
         *
         * @param tag the tag.
         * @return this builder.
         */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setTempFileTag(CharSequence tag) {
            // Only the expiry sweep reads the tag. Cleaning by ids or paths ignores it.
            getIntent().putExtra(EXTRA_TEMP_FILE_TAG, tag);
            return (T) this;
        }

        /**
         * Creates new instance of {@linkplain bratania.android.tfp.TempFileCleanerService.IntentBuilder}.
         *
         * @param context the context.
         * @param action  the action.
         * @param data    the data URI.
         */
        private IntentBuilder(Context context, String action, Uri data) {
            super(context, TempFileCleanerService.class, action, data);
        }

        /**
         * Creates new instance of {@linkplain bratania.android.tfp.TempFileCleanerService.IntentBuilder}, using
         * {@code DUMMY_URI} with {@code action} appended as data.
         *
         * @param context the context.
         * @param action  the action.
         */
        private IntentBuilder(Context context, String action) {
            this(context, action, DUMMY_URI.buildUpon().appendPath(action).build());
        }
    }

    /**
     * This task periodically runs to cleanup expired temp files.
     */
    private class TempFileCleaner implements Runnable {

        private final Intent                           intent;
        private final Class<? extends TempFileProvider> tempFileProviderClass;
        private final CharSequence                     tempFileTag;

        /**
         * Creates new cleaner.
         *
         * @param cleaningUpIntent a valid intent to cleanup temp files.
         */
        public TempFileCleaner(Intent cleaningUpIntent) {
            intent = cleaningUpIntent;
            @SuppressWarnings("unchecked")
            final Class<? extends TempFileProvider> _tempFileProviderClass
                    = (Class<? extends TempFileProvider>) intent.getSerializableExtra(EXTRA_TEMP_FILE_PROVIDER_CLASS);
            // A missing or null class extra falls back to the built-in provider.
            tempFileProviderClass = _tempFileProviderClass == null ? TempFileProvider.class : _tempFileProviderClass;
            tempFileTag = intent.getCharSequenceExtra(EXTRA_TEMP_FILE_TAG);
        }

        @Override
        public void run() {
            try {
                // Either extra selects targeted cleanup, even when it holds null or an empty list.
                // If both are set, both lists are processed. The expiry sweep runs only when
                // neither key is present.
                if (intent.hasExtra(EXTRA_TEMP_FILE_IDS) || intent.hasExtra(EXTRA_TEMP_FILE_PATHS)) {
                    @SuppressWarnings("unchecked")
                    final ArrayList<Long> tempFileIds
                            = (ArrayList<Long>) intent.getSerializableExtra(EXTRA_TEMP_FILE_IDS);
                    if (tempFileIds != null && !tempFileIds.isEmpty()) cleanupTempFileByIds(tempFileIds);
                    final ArrayList<CharSequence> tempFilePaths
                            = intent.getCharSequenceArrayListExtra(EXTRA_TEMP_FILE_PATHS);
                    if (tempFilePaths != null && !tempFilePaths.isEmpty()) cleanupTempFileByPaths(tempFilePaths);
                } else {
                    cleanupTempFiles();
                }

            } finally {
                // Post pending intents are sent after success or after an exception, but not when
                // the thread was interrupted.
                if (!Thread.currentThread().isInterrupted()) sendPostPendingIntents(intent);
            }
        }

        /**
         * Deletes expired files and their rows in batches, then schedules the next run at the
         * earliest expiration still ahead. A row whose file exists but can't be deleted is kept
         * for a later run.
         */
        private void cleanupTempFiles() {
            final Uri contentUri = SimpleContract.getContentUri(getContext(), tempFileProviderClass,
                                                                TempFileProvider.TempFiles.class);
            final String[] columns = {BaseColumns._ID, TempFiles.COLUMN_FILE_PATH};

            // Selects rows expired at query time. With now = 5000, a row with expiration 5000
            // matches and one with 5001 does not.
            String
                    selection =
                    Strings.join(TempFiles.COLUMN_EXPIRATION_DATE, "<=", System.currentTimeMillis());
            // The tag is quoted with sqlEscapeString before it is joined into the selection.
            if (!TextUtils.isEmpty(tempFileTag))
                selection =
                        Strings.join(selection, "AND", TempFiles.COLUMN_TAG,
                                     '=', DatabaseUtils.sqlEscapeString(tempFileTag.toString()));
            // LIMIT is carried in the sort order, so each query returns at most 300 rows, oldest
            // created first. The outer loop re-queries until a pass deletes nothing.
            final String sortOrder = Strings.join(TempFiles._DATE_CREATED, "LIMIT", 300);

            // The first file that could not be deleted
            File undeletedFile = null;
            Cursor c = getContentResolver().query(contentUri, columns, selection, null, sortOrder);
            while (c != null) {
                ArrayList<ContentProviderOperation> cpoList = null;
                try {
                    // An empty result ends the sweep. The finally below still closes the cursor.
                    if (!c.moveToFirst()) break;

                    do {
                        // An interrupt stops reading rows, but operations already collected are
                        // still applied below.
                        if (Thread.currentThread().isInterrupted()) break;

                        final String filePath = c.getString(c.getColumnIndex(TempFiles.COLUMN_FILE_PATH));
                        File file = null;
                        // A row with no path has no file to remove. A path that is not a regular
                        // file, whether missing or a directory, counts as gone. Both kinds of row
                        // are deleted.
                        if (!TextUtils.isEmpty(filePath)) {
                            file = new File(filePath);
                            // No delete operation is added for this row, so both the row and its
                            // file remain.
                            if (file.isFile() && !file.delete()) {
                                if (undeletedFile == null) {
                                    undeletedFile = file;
                                    // continue inside a do-while goes on to moveToNext().
                                    continue;
                                } else if (undeletedFile.equals(file)) {
                                    // Seen again in a later pass: skipped, the rows after it are new.
                                    continue;
                                } else continue;
                            }
                        }

                        final long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
                        if (cpoList == null) cpoList = CPOBuilder.newOperations();
                        cpoList.add(CPOBuilder.newDelete(ContentUris.withAppendedId(contentUri, id)).build());
                    }
                    while (c.moveToNext());
                } finally {
                    c.close();
                }

                // A pass that deleted nothing found only undeletable rows: the sweep ends.
                if (cpoList == null) break;
                if (cpoList != null && !cpoList.isEmpty())
                    try {
                        // A failed batch is only printed. The loop goes on and queries again.
                        getContentResolver().applyBatch(contentUri.getAuthority(), cpoList);
                    } catch (Throwable e) { e.printStackTrace(); }

                // This is checked after the batch is applied, so rows of files already deleted in
                // this pass are removed before stopping.
                if (Thread.currentThread().isInterrupted()) break;

                c = getContentResolver().query(contentUri, columns, selection, null, sortOrder);
            }

            // An interrupted run schedules nothing.
            if (Thread.currentThread().isInterrupted()) return;

            // Reschedule
            selection = Strings.join(TempFiles.COLUMN_EXPIRATION_DATE, ">=", System.currentTimeMillis());
            if (!TextUtils.isEmpty(tempFileTag))
                selection =
                        Strings.join(selection, "AND", TempFiles.COLUMN_TAG,
                                     '=', DatabaseUtils.sqlEscapeString(tempFileTag.toString()));
            // Ascending by expiration with LIMIT 1 picks the nearest expiry from now on. If there
            // is no such row, nothing is scheduled.
            final String nextExpirySortOrder = Strings.join(TempFiles.COLUMN_EXPIRATION_DATE, "LIMIT", 1);
            c = null;
            try {
                c = getContentResolver().query(contentUri,
                                               new String[]{TempFiles.COLUMN_EXPIRATION_DATE},
                                               selection, null,
                                               nextExpirySortOrder);
                if (c != null && c.moveToFirst()) {
                    final long expDate = c.getLong(c.getColumnIndex(TempFiles.COLUMN_EXPIRATION_DATE));
                    // The scheduled run carries only the provider class and no tag, so it sweeps
                    // expired rows of every tag.
                    scheduleToCleanupTempFiles(getContext(), tempFileProviderClass, expDate);
                }
            } finally {
                if (c != null) c.close();
            }
        }

        /**
         * Removes each listed row once its file is deleted or found absent. Null entries and
         * unknown ids are skipped, and rows whose file exists but can't be deleted are kept.
         */
        private void cleanupTempFileByIds(Collection<Long> ids) {
            final Uri contentUri = SimpleContract.getContentUri(getContext(), tempFileProviderClass, TempFiles.class);
            final String[] columns = {TempFiles.COLUMN_FILE_PATH};

            ArrayList<ContentProviderOperation> cpoList = null;
            for (final Long id : ids) {
                if (Thread.currentThread().isInterrupted()) return;
                if (id == null) continue;
                final Uri uri = ContentUris.withAppendedId(contentUri, id);
                final Cursor c = getContentResolver().query(uri, columns, null, null, null);
                if (c == null) continue;
                try {
                    // continue inside try still runs the finally, so the cursor is closed.
                    if (!c.moveToFirst()) continue;
                    final String filePath = c.getString(c.getColumnIndex(TempFiles.COLUMN_FILE_PATH));
                    File file = null;
                    if (!TextUtils.isEmpty(filePath)) {
                        file = new File(filePath);
                        // The row is kept when the file exists but delete() fails.
                        if (file.isFile() && !file.delete()) continue;
                    }

                    if (cpoList == null) cpoList = CPOBuilder.newOperations();
                    cpoList.add(CPOBuilder.newDelete(uri).build());

                } finally {
                    c.close();
                }
            }

            if (cpoList != null && !cpoList.isEmpty())
                try {
                    // Failures applying the batch are printed and dropped.
                    getContentResolver().applyBatch(contentUri.getAuthority(), cpoList);
                } catch (Throwable e) { e.printStackTrace(); }
        }

        /**
         * Rows are matched by exact string equality on the stored path. newTempFile stores
         * absolute paths, so a relative path here matches no row.
         */
        private void cleanupTempFileByPaths(Collection<CharSequence> filePaths) {
            final Uri contentUri = SimpleContract.getContentUri(getContext(), tempFileProviderClass, TempFiles.class);
            final String[] columns = {TempFiles.COLUMN_FILE_PATH};

            ArrayList<ContentProviderOperation> cpoList = null;
            for (final CharSequence filePath : filePaths) {
                if (Thread.currentThread().isInterrupted()) return;
                if (TextUtils.isEmpty(filePath)) continue;
                final File file = new File(filePath.toString());
                // A file that exists but won't delete keeps its row.
                if (file.isFile() && !file.delete()) continue;

                if (cpoList == null) cpoList = CPOBuilder.newOperations();
                cpoList.add(CPOBuilder.newDelete(contentUri,
                                                 Strings.join(TempFiles.COLUMN_FILE_PATH,
                                                              '=', DatabaseUtils.sqlEscapeString(filePath.toString()))
                ).build());
            }

            if (cpoList != null && !cpoList.isEmpty())
                try {
                    getContentResolver().applyBatch(contentUri.getAuthority(), cpoList);
                } catch (Throwable e) { e.printStackTrace(); }
        }
    }

    /**
     * Prefix of the action and every extra key. Changing it changes all of them, so intents built
     * with the old keys stop matching.
     */
    private static final String CLASSNAME = "bratania.android.tfp.TempFileCleanerService";

    /**
     * Used only as Intent data, so cleaner intents can be told apart by path under
     * Intent.filterEquals.
     */
    private static final Uri DUMMY_URI = new Uri.Builder().authority("temp-file-provider.12a35856-47d4-4822-a439-7b20b82ecdf9")
                                                          .appendPath(CLASSNAME).build();

    /** Action: cleanup temp files. Use this one to cleanup temp files on the fly. */
    public static final String ACTION_CLEAN_UP_TEMP_FILES = CLASSNAME + ".CLEAN_UP_TEMP_FILES";

    /** Extra: a {@linkplain TempFileProvider} class attached to {@linkplain Intent}. */
    public static final String EXTRA_TEMP_FILE_PROVIDER_CLASS = CLASSNAME + ".TEMP_FILE_PROVIDER_CLASS";

    /** Extra: a list of temp-file-ids attached to {@linkplain Intent}. */
    public static final String EXTRA_TEMP_FILE_IDS = CLASSNAME + ".TEMP_FILE_IDS";

    /** Extra: a list of temp-file-paths attached to {@linkplain Intent}. */
    public static final String EXTRA_TEMP_FILE_PATHS = CLASSNAME + ".TEMP_FILE_PATHS";

    /** If this is set, the Cleaner will cleanup temp files with given tag only. Ignores when specifies ids or paths. */
    public static final String EXTRA_TEMP_FILE_TAG = CLASSNAME + ".TEMP_FILE_TAG";

    /**
     * Schedules to cleanup temp files. The cleaning-up job will be called at {@code timeInMs}, but does not mean
     * <b>real-time</b>.
     */
    public static void scheduleToCleanupTempFiles(Context context,
                                                  Class<? extends TempFileProvider> tempFileProviderClass,
                                                  long timeInMs) {
        // No ids, paths or tag are set, so the scheduled run is an expiry sweep. timeInMs is an
        // absolute time, compared with System.currentTimeMillis(). All calls share one
        // PendingIntent with request code 0, and FLAG_UPDATE_CURRENT replaces its extras,
        // including the provider class.
        final IntentBuilder intentBuilder = IntentBuilder.newCleaner(context)
                                                         .setTempFileProviderClass(tempFileProviderClass);
        CommandReceiver.scheduleCommand(context,
                                        intentBuilder.buildPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                                        intentBuilder.getIntent().getData(),
                                        timeInMs, 30000L);
    }

    /**
     * Schedules to cleanup temp files. This uses default settings.
     *
     * @see bratania.android.tfp.TempFileCleanerService#scheduleToCleanupTempFiles(android.content.Context, java.lang.Class, long)
     * scheduleToCleanupTempFiles(context, TempFileProvider.class, timeInMs)
     */
    public static void scheduleToCleanupTempFiles(Context context, long timeInMs) {
        scheduleToCleanupTempFiles(context, TempFileProvider.class, timeInMs);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is passed to WakeLockService unchanged.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        final String action = intent.getAction();
        if (ACTION_CLEAN_UP_TEMP_FILES.equals(action)) {
            executeCommand(new TempFileCleaner(intent));
            // START_NOT_STICKY: if the process is killed, the system does not restart the service
            // to redo this command.
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected boolean shouldUseWakeLock() {
        return false;
    }

}
