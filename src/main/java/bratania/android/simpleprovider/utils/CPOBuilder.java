/*
 * Static helpers that start ContentProviderOperation builders for assert-query, insert, update and
 * delete and pre-fill them with values and a selection. Each returns the Builder unbuilt, so
 * callers can chain more calls before build(). Shorter overloads delegate to longer ones, passing
 * a null selectionArgs array when none is given. newOperations gathers finished operations into
 * the ArrayList form that ContentResolver.applyBatch accepts.
 */
package bratania.android.simpleprovider.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;

/**
 * {@link ContentProviderOperation} builder.
 *
 */
public final class CPOBuilder
{

    /**
     * Blocks instantiation; every member is static.
     */
    private CPOBuilder()
    {
    }

    public static ArrayList<ContentProviderOperation> newOperations(ContentProviderOperation... operations)
    {
        // A fresh list is made on each call, so callers may add to it freely.
        ArrayList<ContentProviderOperation> result = new ArrayList<>();
        // Null or zero-length varargs yield an empty list rather than an exception; for example,
        // newOperations() returns a list of size 0.
        if (operations != null && operations.length > 0)
            Collections.addAll(result, operations);
        return result;
    }

    public static ContentProviderOperation.Builder newAssertQuery(Uri uri)
    {
        return ContentProviderOperation.newAssertQuery(uri);
    }

    public static ContentProviderOperation.Builder newAssertQuery(Uri uri, ContentValues values)
    {
        return newAssertQuery(uri).withValues(values);
    }

    public static ContentProviderOperation.Builder newAssertQuery(Uri uri, String selection, String[] selectionArgs)
    {
        return newAssertQuery(uri).withSelection(selection, selectionArgs);
    }

    public static ContentProviderOperation.Builder newAssertQuery(Uri uri, String selection)
    {
        // The cast picks the (Uri, String, String[]) overload; a bare null would be ambiguous with
        // the (Uri, String, ContentValues) overload of the same arity and would not compile.
        return newAssertQuery(uri, selection, (String[]) null);
    }

    public static ContentProviderOperation.Builder newAssertQuery(Uri uri, String selection, String[] selectionArgs,
            ContentValues values)
    {
        // Values and selection are set on the same builder, so one operation carries both.
        return newAssertQuery(uri, values).withSelection(selection, selectionArgs);
    }

    public static ContentProviderOperation.Builder newAssertQuery(Uri uri, String selection, ContentValues values)
    {
        return newAssertQuery(uri, selection, (String[]) null, values);
    }

    public static ContentProviderOperation.Builder newInsert(Uri uri)
    {
        return ContentProviderOperation.newInsert(uri);
    }

    public static ContentProviderOperation.Builder newInsert(Uri uri, ContentValues values)
    {
        return newInsert(uri).withValues(values);
    }

    public static ContentProviderOperation.Builder newUpdate(Uri uri)
    {
        return ContentProviderOperation.newUpdate(uri);
    }

    public static ContentProviderOperation.Builder newUpdate(Uri uri, ContentValues values)
    {
        return newUpdate(uri).withValues(values);
    }

    public static ContentProviderOperation.Builder newUpdate(Uri uri, String selection, String[] selectionArgs,
            ContentValues values)
    {
        return newUpdate(uri, values).withSelection(selection, selectionArgs);
    }

    public static ContentProviderOperation.Builder newUpdate(Uri uri, String selection, ContentValues values)
    {
        return newUpdate(uri, selection, (String[]) null, values);
    }

    public static ContentProviderOperation.Builder newUpdate(Uri uri, String selection, String[] selectionArgs)
    {
        return newUpdate(uri).withSelection(selection, selectionArgs);
    }

    public static ContentProviderOperation.Builder newUpdate(Uri uri, String selection)
    {
        // As with newAssertQuery, the cast avoids ambiguity with newUpdate(Uri, String,
        // ContentValues).
        return newUpdate(uri, selection, (String[]) null);
    }

    public static ContentProviderOperation.Builder newDelete(Uri uri)
    {
        return ContentProviderOperation.newDelete(uri);
    }

    public static ContentProviderOperation.Builder newDelete(Uri uri, String selection, String[] selectionArgs)
    {
        return newDelete(uri).withSelection(selection, selectionArgs);
    }

    public static ContentProviderOperation.Builder newDelete(Uri uri, String selection)
    {
        // A plain null is unambiguous here because only one three-argument newDelete exists.
        return newDelete(uri, selection, null);
    }

}
