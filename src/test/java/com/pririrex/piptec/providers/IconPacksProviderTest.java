/*
 * Robolectric tests of IconPacksProvider through a ContentResolver. setUp registers the provider
 * and builds the table URI before each test. The insert helper fills all three columns, and the
 * names helper reads only the name column in cursor order. The tests cover insert, query by table
 * and by row, update with its change notification, delete by row URI and by selection, and an
 * insert missing a column that must not be null.
 */
package com.pririrex.piptec.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pririrex.piptec.providers.IconPacksProvider.IconPacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bratania.android.simpleprovider.SimpleContract;

@RunWith(RobolectricTestRunner.class)
public class IconPacksProviderTest {
    private ContentResolver resolver;
    private Uri uri;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(IconPacksProvider.class);
        resolver = context.getContentResolver();
        uri = SimpleContract.getContentUri(context, IconPacksProvider.class, IconPacks.class);
    }

    /**
     * Sets every column, including res id 7 and the hidden group, so the insert passes the check
     * that missingNotNullColumnIsRefused fails; it returns the new row's URI.
     */
    private Uri insert(String name) {
        ContentValues values = new ContentValues();
        values.put(IconPacks.COLUMN_NAME, name);
        values.put(IconPacks.COLUMN_RES_ID, 7);
        values.put(IconPacks.COLUMN_GROUP_ID, IconPacks.GROUP_ID_HIDDEN);
        return resolver.insert(uri, values);
    }

    /**
     * The query gives no sort order, so the asserted order is whatever the provider returns by
     * default.
     */
    private List<String> names(Uri from) {
        List<String> result = new ArrayList<>();
        try (Cursor c = resolver.query(from, new String[]{IconPacks.COLUMN_NAME}, null, null, null)) {
            while (c.moveToNext()) result.add(c.getString(0));
        }
        return result;
    }

    @Test
    public void insertQueryUpdateDelete() {
        Uri beta = insert("beta");
        Uri alpha = insert("Alpha");
        insert("Gamma");
        // A row URI is the table URI with the row ID appended.
        assertEquals("content://com.pririrex.piptec.icon_packs/icon_packs/" + ContentUris.parseId(beta),
                beta.toString());
        // The rows were inserted as beta, Alpha, Gamma and come back as Alpha, beta, Gamma, so
        // sorting ignores case; a case-sensitive order would put "beta" after "Gamma".
        assertEquals(List.of("Alpha", "beta", "Gamma"), names(uri));
        // Querying a row URI returns only that row.
        assertEquals(List.of("beta"), names(beta));

        ContentValues values = new ContentValues();
        values.put(IconPacks.COLUMN_NAME, "Delta");
        // Updating by row URI changes exactly one row and notifies that same URI.
        assertEquals(1, resolver.update(beta, values, null, null));
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(beta)));
        assertEquals(1, resolver.delete(alpha, null, null));
        assertEquals(List.of("Delta", "Gamma"), names(uri));
        // Deleting through the table URI with a selection removes only the matching row.
        assertEquals(1, resolver.delete(uri, IconPacks.COLUMN_NAME + "=?", new String[]{"Gamma"}));
        assertEquals(List.of("Delta"), names(uri));
    }

    @Test
    public void missingNotNullColumnIsRefused() {
        ContentValues values = new ContentValues();
        values.put(IconPacks.COLUMN_NAME, "no res id");
        values.put(IconPacks.COLUMN_GROUP_ID, 1);
        // Leaving out COLUMN_RES_ID makes the insert return null and adds no row.
        assertNull(resolver.insert(uri, values));
        assertEquals(List.of(), names(uri));
    }
}
