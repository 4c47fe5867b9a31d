/*
 * Serves SQLite tables through content URIs. attachInfo finds the table types by reflection and
 * registers two match codes for each table. Each CRUD call turns the matched code back into a
 * table, and for an item URI adds an _id condition ahead of the caller's selection. The database
 * is opened lazily through getDbHelper, which creates every registered table when it first makes
 * the file. Successful writes notify the resolver on the request URI. mTables must be filled by
 * attachInfo before any request, because match codes index into it.
 */
package bratania.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseEmptyTable;
import bratania.android.simpleprovider.database.BaseTable;
import bratania.android.simpleprovider.database.BaseTimingTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A content provider over one SQLite database whose tables are the {@link Table}-annotated
 * {@link BaseEmptyTable} types nested in {@link #getTableClassesContainers()}. Each table answers at
 * {@code content://<authority>/<path part>} and, for single rows, at {@code .../<path part>/<_id>}.
 */
public abstract class SimpleProvider extends ContentProvider {

    private static final String TAG = "SimpleProvider";

    /**
     * Every authority registers the same codes, so a match code identifies only the table and its
     * URI kind, never the authority.
     */
    private final UriMatcher mTableMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Table of URI match code {@code 2 * index} (collection) and {@code 2 * index + 1} (item).
     */
    private final List<Class<? extends BaseEmptyTable>> mTables = new ArrayList<>();
    /**
     * Created lazily by getDbHelper and kept for the provider's lifetime.
     */
    private SQLiteOpenHelper mDbHelper;

    /**
     * @return the name of the database file of this provider; by default, the class name.
     */
    protected String getDatabaseFileName() {
        return getClass().getName() + ".sqlite";
    }

    /**
     * @return the types whose nested table types this provider serves; by default, the provider's own
     * class.
     */
    protected Class<?>[] getTableClassesContainers() {
        return new Class<?>[]{getClass()};
    }

    @Override
    public boolean onCreate() {
        // The database is not opened here; it opens on the first getDbHelper call from a request.
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        for (Class<?> container : getTableClassesContainers()) {
            for (Class<?> cls : container.getClasses()) {
                // A nested type needs both the BaseEmptyTable supertype and the Table annotation;
                // anything else in the container is ignored.
                if (BaseEmptyTable.class.isAssignableFrom(cls) && cls.isAnnotationPresent(Table.class))
                    mTables.add((Class<? extends BaseEmptyTable>) cls);
            }
        }
        // The manifest may list several authorities separated by semicolons, and every one answers
        // for all tables.
        for (String authority : info.authority.split(";")) {
            for (int i = 0; i < mTables.size(); i++) {
                String path = SimpleContract.getAuthorityPathPart(mTables.get(i));
                mTableMatcher.addURI(authority, path, 2 * i);
                mTableMatcher.addURI(authority, path + "/#", 2 * i + 1);
            }
        }
        // The tables and URIs are registered before this call, which goes on to run onCreate.
        super.attachInfo(context, info);
    }

    /**
     * @return the helper of this provider's database, created on first use.
     */
    protected synchronized SQLiteOpenHelper getDbHelper() {
        // Synchronized, so concurrent requests on binder threads share a single helper.
        if (mDbHelper == null) {
            mDbHelper = new SQLiteOpenHelper(getContext(), getDatabaseFileName(), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // onCreate runs only when the database file does not exist yet, and it creates
                    // each table registered at attach time.
                    for (Class<? extends BaseEmptyTable> table : mTables)
                        db.execSQL(SimpleContract.buildSqlCreator(table, null));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return mDbHelper;
    }

    /**
     * @return {@code true} if {@code uri} is the collection URI of one of this provider's tables.
     */
    protected boolean isContentUri(Uri uri) {
        int match = mTableMatcher.match(uri);
        // UriMatcher.NO_MATCH is negative, so unknown URIs give false. Even codes are collections
        // and odd codes are items.
        return match >= 0 && match % 2 == 0;
    }

    private Class<? extends BaseEmptyTable> getTable(int match, Uri uri) {
        // Every request method except getType fails through this check on an unknown URI.
        if (match < 0) throw new IllegalArgumentException("Unknown URI: " + uri);
        // Integer division undoes the encoding: codes 2 and 3 both give index 1.
        return mTables.get(match / 2);
    }

    private static String itemSelection(int match, String selection) {
        if (match % 2 == 0) return selection;
        // For match 3 and selection x=?, this gives _id=? AND (x=?). The parentheses keep an OR in
        // the caller's selection from widening past the _id restriction.
        return BaseTable._ID + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] itemSelectionArgs(int match, Uri uri, String[] selectionArgs) {
        if (match % 2 == 0) return selectionArgs;
        List<String> args = new ArrayList<>();
        // The row id goes first because its placeholder comes first in itemSelection.
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) Collections.addAll(args, selectionArgs);
        return args.toArray(new String[0]);
    }

    @Override
    public String getType(Uri uri) {
        int match = mTableMatcher.match(uri);
        // Unknown URIs return null here instead of throwing.
        if (match < 0) return null;
        String suffix = uri.getAuthority() + "." + SimpleContract.getAuthorityPathPart(getTable(match, uri));
        return match % 2 == 0 ? SimpleContract.getContentType(suffix) : SimpleContract.getContentItemType(suffix);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = mTableMatcher.match(uri);
        Class<? extends BaseEmptyTable> table = getTable(match, uri);
        // An empty caller sort order falls back to the table annotation's default. If that is
        // empty too, null is passed and SQLite applies no ORDER BY.
        if (TextUtils.isEmpty(sortOrder)) sortOrder = table.getAnnotation(Table.class).defaultSortOrder();
        Cursor result = getDbHelper().getReadableDatabase().query(SimpleContract.getTableName(table), projection,
                itemSelection(match, selection), itemSelectionArgs(match, uri, selectionArgs), null, null,
                TextUtils.isEmpty(sortOrder) ? null : sortOrder);
        // Lets the cursor's observers hear later writes that notify this URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = mTableMatcher.match(uri);
        Class<? extends BaseEmptyTable> table = getTable(match, uri);
        // This check comes after getTable, so an unknown URI reports Unknown URI instead.
        if (match % 2 != 0) throw new IllegalArgumentException("Cannot insert into an item URI: " + uri);
        // The values are copied, so adding the creation time never changes the caller's object.
        values = values == null ? new ContentValues() : new ContentValues(values);
        // A caller-supplied creation time is kept; only a missing one gets the current time in
        // milliseconds.
        if (BaseTimingTable.class.isAssignableFrom(table) && !values.containsKey(BaseTimingTable._DATE_CREATED))
            values.put(BaseTimingTable._DATE_CREATED, System.currentTimeMillis());
        long id = getDbHelper().getWritableDatabase().insert(SimpleContract.getTableName(table), null, values);
        // A failed insert returns null and notifies no observers.
        if (id == SimpleContract.INVALID_ID) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row's URI is the request's collection URI with the id appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = mTableMatcher.match(uri);
        int count = getDbHelper().getWritableDatabase().update(SimpleContract.getTableName(getTable(match, uri)),
                values, itemSelection(match, selection), itemSelectionArgs(match, uri, selectionArgs));
        // Observers are notified only when some row changed.
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = mTableMatcher.match(uri);
        int count = getDbHelper().getWritableDatabase().delete(SimpleContract.getTableName(getTable(match, uri)),
                itemSelection(match, selection), itemSelectionArgs(match, uri, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Applies all operations in one transaction: either all of them take effect, or none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // The base applyBatch runs each operation through this provider's insert, update and
            // delete, which reach the same database on this thread and so join this transaction.
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            // Without setTransactionSuccessful, for instance when an operation throws, this rolls
            // back every operation.
            db.endTransaction();
        }
    }

    /**
     * Inserts all rows in one transaction.
     *
     * @return the number of rows inserted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                // Each row goes through insert, so timing defaults and item-URI rejection apply
                // and each row notifies on its own. Rows that return null are not counted.
                if (insert(uri, v) != null) count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /* Manifest look-ups */

    public static ProviderInfo getProviderInfo(Context context, ComponentName providerName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getProviderInfo(providerName, flags);
    }

    public static ProviderInfo getProviderInfo(Context context, Class<?> providerClass, int flags)
            throws PackageManager.NameNotFoundException {
        return getProviderInfo(context, new ComponentName(context, providerClass), flags);
    }

    /**
     * @return the authorities that the manifest gives the provider, or {@code null} if it is not declared.
     */
    public static String getAuthorities(Context context, ComponentName providerName) {
        try {
            // The authority string may hold several authorities separated by semicolons, as
            // attachInfo expects.
            return getProviderInfo(context, providerName, 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            // An undeclared provider is logged and gives null instead of an exception.
            return null;
        }
    }

    public static String getAuthorities(Context context, Class<?> providerClass) {
        return getAuthorities(context, new ComponentName(context, providerClass));
    }
}
