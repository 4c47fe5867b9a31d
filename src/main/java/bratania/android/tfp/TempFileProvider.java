package bratania.android.tfp;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTimingTable;
import bratania.android.simpleprovider.services.CPOExecutor;
import bratania.android.simpleprovider.utils.CPOBuilder;
import bratania.android.simpleprovider.utils.Strings;

import java.io.File;
import java.util.UUID;

/**
 * A provider on the fly.
 */
public class TempFileProvider extends SimpleProvider {

    /**
     * Schema for temp-files table.
     */
    @Table("temp_files")
    public interface TempFiles extends BaseTimingTable {

        /**
         * The column saves expiration-date of the file. Usually it should be
         * {@linkplain java.util.Calendar#getTimeInMillis()}.
         */
        @Column(type = Column.Type.INTEGER) String COLUMN_EXPIRATION_DATE = "expiration_date";

        /**
         * Holds the absolute path from File.getAbsolutePath(). Updates, deletes and cleanup by
         * file match it with exact string equality.
         */
        @Column(type = Column.Type.TEXT) String COLUMN_FILE_PATH       = "file_path";

        /**
         * Null when no tag was given. The expiry sweep filters on it when a tag is set, and
         * update() rewrites it on every call.
         */
        @Column(type = Column.Type.TEXT) String COLUMN_TAG = "tag";
    }

    /**
     * Serves both as the database file name and as the directory name passed to Context.getDir for
     * default temp files.
     */
    public static final String DIR_TEMP_FILES = Strings.joinWith('.', "temp-file-provider",
                                                                 "12a35856-47d4-4822-a439-7b20b82ecdf9", "temp-files");

    @Override
    protected Class<?>[] getTableClassesContainers() {
        // This class is returned as the container of the table interfaces, since TempFiles is
        // declared inside it.
        return new Class<?>[]{TempFileProvider.class};
    }

    @Override
    protected String getDatabaseFileName() {
        return DIR_TEMP_FILES;
    }

    /**
     * Creates new temp file. The generated file-name has pattern "<i>UUID</i>__<i>timestamp</i>", with optional prefix
     * and suffix.
     *
     * @param context                the context.
     * @param tempFileProviderClass  temp file provider class. See {@linkplain TempFileProvider}
     * @param dir                    the directory that temp file will be created in. This one can not be {@code null}.
     * @param expirationTimeInMillis the time (in millisecond) when this file is expired, and can be deleted.
     * @param prefix                 optional prefix.
     * @param suffix                 optional suffix.
     * @param tag                    optional tag.
     * @return the new temp file (not created on disk yet), or {@code null} if the thread is interrupted.
     */
    public static File newTempFile(Context context,
                                   Class<? extends TempFileProvider> tempFileProviderClass,
                                   File dir,
                                   long expirationTimeInMillis,
                                   CharSequence prefix, CharSequence suffix,
                                   CharSequence tag) {
        // Picks a name not yet present in dir and records it with its expiration. The file itself
        // is not created and no cleanup is scheduled here. The expiration is absolute
        // milliseconds, compared with System.currentTimeMillis() by the cleaner.
        String fileName = null;
        File f = null;
        // Retries until the name is unused. With prefix "img" and suffix "jpg", a name looks like
        // img__<uuid>__<millis>__jpg; no dot is added before the suffix.
        while (f == null || f.exists()) {
            // An interrupt returns null before any row is inserted.
            if (Thread.currentThread().isInterrupted()) return null;
            fileName = String.format("%s__%s", UUID.randomUUID(), System.currentTimeMillis());
            if (prefix != null) fileName = prefix + "__" + fileName;
            if (suffix != null) fileName += "__" + suffix;
            f = new File(dir, fileName);
        }

        final Uri contentUri = SimpleContract.getContentUri(context, tempFileProviderClass, TempFiles.class);
        final ContentProviderOperation.Builder cpoBuilder = CPOBuilder.newInsert(contentUri)
                .withValue(TempFiles.COLUMN_FILE_PATH, f.getAbsolutePath())
                .withValue(TempFiles.COLUMN_EXPIRATION_DATE, expirationTimeInMillis);
        // A null tag leaves the column unset.
        if (tag != null) cpoBuilder.withValue(TempFiles.COLUMN_TAG, tag.toString());
        // The insert goes to the authority of the given provider class, which must match the class
        // later passed to the cleaner.
        CPOExecutor.IntentBuilder.newBatchOperations(context, null, contentUri.getAuthority())
                                 .addOperations(cpoBuilder.build()).start();
        return f;
    }

    /**
     * See
     * {@linkplain bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, Class, java.io.File, long,
     * java.lang.CharSequence, java.lang.CharSequence, java.lang.CharSequence)
     * newTempFile(context, tempFileProviderClass, context.getDir(DIR_TEMP_FILES, 0), expirationTimeInMillis, prefix,
     * suffix, tag)}.
     */
    public static File newTempFile(Context context, Class<? extends TempFileProvider> tempFileProviderClass,
                                   long expirationTimeInMillis,
                                   CharSequence prefix, CharSequence suffix,
                                   CharSequence tag) {
        // The default directory comes from Context.getDir in private mode (0), which creates it if
        // absent.
        return newTempFile(context, tempFileProviderClass, context.getDir(DIR_TEMP_FILES, 0), expirationTimeInMillis,
                           prefix, suffix, tag);
    }

    /**
     * See
     * {@linkplain bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, Class, java.io.File, long, java.lang.CharSequence,
     * java.lang.CharSequence, java.lang.CharSequence)
     * newTempFile(context, tempFileProviderClass, dir, expirationTimeInMillis, null, null, tag)}.
     */
    public static File newTempFile(Context context, Class<? extends TempFileProvider> tempFileProviderClass,
                                   File dir,
                                   long expirationTimeInMillis,
                                   CharSequence tag) {
        return newTempFile(context, tempFileProviderClass, dir, expirationTimeInMillis, null, null, tag);
    }

    /**
     * See
     * {@linkplain bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, Class, long, java.lang.CharSequence,
     * java.lang.CharSequence, java.lang.CharSequence)
     * newTempFile(context, tempFileProviderClass, expirationTimeInMillis, null, null, tag)}.
     */
    public static File newTempFile(Context context, Class<? extends TempFileProvider> tempFileProviderClass,
                                   long expirationTimeInMillis,
                                   CharSequence tag) {
        return newTempFile(context, tempFileProviderClass, expirationTimeInMillis, null, null, tag);
    }

    /**
     * See
     * {@linkplain bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, Class, java.io.File, long,
     * java.lang.CharSequence)
     * newTempFile(context, tempFileProviderClass, dir, expirationTimeInMillis, null)}.
     */
    public static File newTempFile(Context context, Class<? extends TempFileProvider> tempFileProviderClass,
                                   File dir,
                                   long expirationTimeInMillis) {
        return newTempFile(context, tempFileProviderClass, dir, expirationTimeInMillis, null);
    }

    /**
     * See
     * {@linkplain bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, Class, long, java.lang.CharSequence)
     * newTempFile(context, tempFileProviderClass, expirationTimeInMillis, null)}.
     */
    public static File newTempFile(Context context, Class<? extends TempFileProvider> tempFileProviderClass,
                                   long expirationTimeInMillis) {
        return newTempFile(context, tempFileProviderClass, expirationTimeInMillis, null);
    }

    /**
     * Creates new temp file with default {@linkplain bratania.android.tfp.TempFileProvider TempFileProvider} class.
     * <p>Same as
     * {@link bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, java.lang.Class, java.io.File,
     * long, java.lang.CharSequence, java.lang.CharSequence, java.lang.CharSequence)
     * TempFileProvider.newTempFile(context, TempFileProvider.class, dir, expirationTimeInMillis, prefix, suffix, tag)}.
     * </p>
     */
    public static File newTempFile(Context context, File dir,
                                   long expirationTimeInMillis,
                                   CharSequence prefix, CharSequence suffix, CharSequence tag) {
        return newTempFile(context, TempFileProvider.class, dir, expirationTimeInMillis, prefix, suffix, tag);
    }

    /**
     * Creates new temp file with default {@linkplain bratania.android.tfp.TempFileProvider TempFileProvider} class.
     * <p>Same as
     * {@link bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, java.lang.Class, long,
     * java.lang.CharSequence, java.lang.CharSequence, java.lang.CharSequence)
     * TempFileProvider.newTempFile(context, TempFileProvider.class, expirationTimeInMillis, prefix, suffix, tag)}.</p>
     */
    public static File newTempFile(Context context, long expirationTimeInMillis,
                                   CharSequence prefix, CharSequence suffix, CharSequence tag) {
        return newTempFile(context, TempFileProvider.class, expirationTimeInMillis, prefix, suffix, tag);
    }

    /**
     * Creates new temp file with default {@linkplain bratania.android.tfp.TempFileProvider TempFileProvider} class.
     * <p>Same as
     * {@link bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, java.lang.Class, java.io.File,
     * long, java.lang.CharSequence) TempFileProvider.newTempFile(context, TempFileProvider.class, dir,
     * expirationTimeInMillis, tag)}.</p>
     */
    public static File newTempFile(Context context, File dir,
                                   long expirationTimeInMillis, CharSequence tag) {
        return newTempFile(context, dir, expirationTimeInMillis, null, null, tag);
    }

    /**
     * Creates new temp file with default {@linkplain bratania.android.tfp.TempFileProvider TempFileProvider} class.
     * <p>Same as
     * {@link bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, java.lang.Class, long,
     * java.lang.CharSequence) TempFileProvider.newTempFile(context, TempFileProvider.class, expirationTimeInMillis,
     * tag)}.</p>
     */
    public static File newTempFile(Context context, long expirationTimeInMillis,
                                   CharSequence tag) {
        return newTempFile(context, expirationTimeInMillis, null, null, tag);
    }

    /**
     * Creates new temp file with default {@linkplain bratania.android.tfp.TempFileProvider TempFileProvider} class.
     * <p>Same as
     * {@link bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, java.lang.Class, java.io.File,
     * long) TempFileProvider.newTempFile(context, TempFileProvider.class, dir, expirationTimeInMillis)}.</p>
     */
    public static File newTempFile(Context context, File dir,
                                   long expirationTimeInMillis) {
        return newTempFile(context, dir, expirationTimeInMillis, null);
    }

    /**
     * Creates new temp file with default {@linkplain bratania.android.tfp.TempFileProvider TempFileProvider} class.
     * <p>Same as
     * {@link bratania.android.tfp.TempFileProvider#newTempFile(android.content.Context, java.lang.Class, long)
     * TempFileProvider.newTempFile(context, TempFileProvider.class, expirationTimeInMillis)}.</p>
     */
    public static File newTempFile(Context context, long expirationTimeInMillis) {
        return newTempFile(context, expirationTimeInMillis, null);
    }

    /**
     * Updates the row with this id. The tag is always written, so a null tag clears the stored
     * one. A null expirationDate leaves the date unchanged.
     */
    public static void update(Context context,
                              Class<? extends TempFileProvider> tempFileProviderClass,
                              long id,
                              Long expirationDate,
                              CharSequence tag) {
        final Uri uri = SimpleContract.getContentItemUri(context, tempFileProviderClass, TempFiles.class, id);
        final ContentProviderOperation.Builder cpoBuilder = CPOBuilder.newUpdate(uri)
                .withValue(TempFiles.COLUMN_TAG, tag != null ? tag.toString() : null);
        if (expirationDate != null) cpoBuilder.withValue(TempFiles.COLUMN_EXPIRATION_DATE, expirationDate);
        CPOExecutor.IntentBuilder.newBatchOperations(context, null, uri.getAuthority())
                                 .addOperations(cpoBuilder.build()).start();
    }

    public static void update(Context context,
                              Class<? extends TempFileProvider> tempFileProviderClass,
                              long id,
                              long expirationDate) {
        // Passes a null tag, which clears any tag on the row.
        update(context, tempFileProviderClass, id, expirationDate, null);
    }

    public static void update(Context context,
                              Class<? extends TempFileProvider> tempFileProviderClass,
                              long id,
                              CharSequence tag) {
        // Passes a null date, so only the tag changes.
        update(context, tempFileProviderClass, id, null, tag);
    }

    public static void update(Context context,
                              long id,
                              Long expirationDate,
                              CharSequence tag) {
        update(context, TempFileProvider.class, id, expirationDate, tag);
    }

    public static void update(Context context,
                              long id,
                              long expirationDate) {
        update(context, id, expirationDate, null);
    }

    public static void update(Context context,
                              long id,
                              CharSequence tag) {
        update(context, id, null, tag);
    }

    /**
     * Same rules as the update by id, but matches rows whose stored path equals
     * file.getAbsolutePath() exactly. The update may match no row.
     */
    public static void update(Context context,
                              Class<? extends TempFileProvider> tempFileProviderClass,
                              File file,
                              Long expirationDate,
                              CharSequence tag) {
        final Uri contentUri = SimpleContract.getContentUri(context, tempFileProviderClass, TempFiles.class);
        final ContentProviderOperation.Builder cpoBuilder = CPOBuilder.newUpdate(contentUri,
                                                        Strings.join(TempFiles.COLUMN_FILE_PATH, '=',
                                                             DatabaseUtils.sqlEscapeString(file.getAbsolutePath()))
        ).withValue(TempFiles.COLUMN_TAG, tag != null ? tag.toString() : null);
        if (expirationDate != null) cpoBuilder.withValue(TempFiles.COLUMN_EXPIRATION_DATE, expirationDate);
        CPOExecutor.IntentBuilder.newBatchOperations(context, null, contentUri.getAuthority())
                                 .addOperations(cpoBuilder.build()).start();
    }

    public static void update(Context context,
                              Class<? extends TempFileProvider> tempFileProviderClass,
                              File file,
                              long expirationDate) {
        // Passes a null tag, which clears any tag on the matched row.
        update(context, tempFileProviderClass, file, expirationDate, null);
    }

    public static void update(Context context,
                              Class<? extends TempFileProvider> tempFileProviderClass,
                              File file,
                              CharSequence tag) {
        // Passes a null date, so only the tag changes.
        update(context, tempFileProviderClass, file, null, tag);
    }

    public static void update(Context context,
                              File file,
                              Long expirationDate,
                              CharSequence tag) {
        update(context, TempFileProvider.class, file, expirationDate, tag);
    }

    public static void update(Context context,
                              File file,
                              long expirationDate) {
        update(context, file, expirationDate, null);
    }

    public static void update(Context context,
                              File file,
                              CharSequence tag) {
        update(context, file, null, tag);
    }

    /** Deletes a temp-file, specifies its provider class. */
    public static void deleteTempFile(Context context,
                                      Class<? extends TempFileProvider> tempFileProvider,
                                      File file) {
        // Deletes the file on the calling thread, then queues removal of the row matched by
        // absolute path, whatever delete() returned.
        file.delete();
        final Uri contentUri = SimpleContract.getContentUri(context, tempFileProvider, TempFiles.class);
        final ContentProviderOperation cpo = CPOBuilder.newDelete(
                contentUri, TempFiles.COLUMN_FILE_PATH + '=' + DatabaseUtils.sqlEscapeString(file.getAbsolutePath()))
                .build();
        CPOExecutor.IntentBuilder.newBatchOperations(context, null, contentUri.getAuthority())
                                 .addOperations(cpo).start();
    }

    /**
     * Deletes a temp-file, specifies default {@linkplain bratania.android.tfp.TempFileProvider TempFileProvider} class.
     */
    public static void deleteTempFile(Context context, File file) {
        deleteTempFile(context, TempFileProvider.class, file);
    }

    /** Deletes temp-files by ids asynchronously. */
    public static void deleteTempFiles(Context context,
                                       Class<? extends TempFileProvider> tempFileProviderClass,
                                       Long... ids) {
        // Hands the ids to TempFileCleanerService, which keeps rows whose file exists but can't be
        // deleted. Null or empty ids still set the ids extra, so the service deletes nothing and
        // runs no expiry sweep.
        TempFileCleanerService.IntentBuilder.newCleaner(context)
                                            .setTempFileProviderClass(tempFileProviderClass)
                                            .setTempFileIds(ids)
                                            .start();
    }

    /**
     * Deletes temp-files with default {@linkplain bratania.android.tfp.TempFileProvider TempFileProvider} class.
     * <p>Same as
     * {@link bratania.android.tfp.TempFileProvider#deleteTempFiles(android.content.Context, java.lang.Class, java.lang.Long...)
     * TempFileProvider.deleteTempFiles(context, TempFileProvider.class, ids)}.</p>
     */
    public static void deleteTempFiles(Context context, Long... ids) {
        deleteTempFiles(context, TempFileProvider.class, ids);
    }
}
