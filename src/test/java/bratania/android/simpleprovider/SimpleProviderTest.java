/*
 * Tests a contract built from @Table and @Column interfaces and two providers: content URIs, MIME
 * types and CREATE TABLE statements; a read-only provider that refuses writes but answers queries;
 * and HellFileProvider serving a file's name, size, type and bytes while refusing to be exported.
 */
package bratania.android.simpleprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.pririrex.piptec.providers.IconPacksProvider;
import com.pririrex.piptec.providers.IconPacksProvider.IconPacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseEmptyTable;
import bratania.android.simpleprovider.database.BaseTable;

@RunWith(RobolectricTestRunner.class)
public class SimpleProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A read-only provider with one table, registered under a test authority so its write paths
     * can be tried.
     */
    public static class Catalog extends ReadOnlyProvider {
        @Table("items")
        public interface Items extends BaseTable {
            @Column(type = Column.Type.TEXT) String COLUMN_TITLE = "title";
        }
    }

    /**
     * A table with no row id: the text tag is its primary key, and pack refers to the _id of
     * IconPacks.
     */
    @Table(value = "tagged", withoutRowId = true)
    public interface Tagged extends BaseEmptyTable {
        @Column(type = Column.Type.INTEGER, foreignKey = true, foreignKeyReferenceTable = IconPacks.class,
                foreignKeyReferenceColumn = "_id") String COLUMN_PACK = "pack";
        @Column(type = Column.Type.TEXT, primaryKey = true) String COLUMN_TAG = "tag";
        @Column(type = Column.Type.INTEGER, hasDefaultValue = true, defaultValueAsLong = 4) String COLUMN_N = "n";
    }

    @Test
    public void contractBuildsUrisTypesAndSql() {
        assertEquals("content://com.pririrex.piptec.icon_packs/icon_packs/5",
                SimpleContract.getContentItemUri(context, IconPacksProvider.class, IconPacks.class, 5).toString());
        // The dir and item types differ only in the cursor part, and the name gets a vnd. prefix.
        assertEquals("vnd.android.cursor.dir/vnd.notes", SimpleContract.getContentType("notes"));
        assertEquals("vnd.android.cursor.item/vnd.notes", SimpleContract.getContentItemType("notes"));
        assertEquals("CREATE TABLE IF NOT EXISTS icon_packs (name TEXT, res_id INTEGER NOT NULL, "
                + "group_id INTEGER NOT NULL, _id INTEGER PRIMARY KEY AUTOINCREMENT);",
                SimpleContract.buildSqlCreator(IconPacks.class, null));
        // A one-element array serves as an out flag that the builder sets when the table declares
        // a foreign key; null is accepted when the caller does not need it.
        boolean[] foreignKeys = new boolean[1];
        // Primary and foreign keys become table constraints after the column list, the default
        // value is inlined, and WITHOUT ROWID closes the statement.
        assertEquals("CREATE TABLE IF NOT EXISTS tagged (pack INTEGER, tag TEXT, n INTEGER DEFAULT 4, "
                + "PRIMARY KEY (tag), FOREIGN KEY (pack) REFERENCES icon_packs(_id)) WITHOUT ROWID;",
                SimpleContract.buildSqlCreator(Tagged.class, foreignKeys));
        assertEquals(true, foreignKeys[0]);
        // Running the statement in an in-memory SQLite database shows SQLite accepts it; a WITHOUT
        // ROWID table needs the explicit PRIMARY KEY.
        SQLiteDatabase.create(null).execSQL(SimpleContract.buildSqlCreator(Tagged.class, null));
    }

    @Test
    public void readOnlyProviderAnswersQueriesAndWritesNothing() throws Exception {
        Robolectric.setupContentProvider(Catalog.class, "test.catalog");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = SimpleContract.getContentUri("test.catalog", Catalog.Items.class);
        ContentValues values = new ContentValues();
        values.put(Catalog.Items.COLUMN_TITLE, "x");

        // Each write path reports nothing done: null from insert and applyBatch, zero from
        // bulkInsert.
        assertNull(resolver.insert(uri, values));
        assertEquals(0, resolver.bulkInsert(uri, new ContentValues[]{values}));
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        assertNull(resolver.applyBatch("test.catalog", ops));
        // The query still returns a cursor with the table's columns and no rows, so the title
        // column resolves.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.getColumnIndexOrThrow(Catalog.Items.COLUMN_TITLE);
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void hellFileProviderServesAFile() throws Exception {
        Robolectric.setupContentProvider(HellFileProvider.class);
        File file = new File(context.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Uri uri = new HellFileProvider.UriBuilder(context, file).setType("text/plain").build();
        ContentResolver resolver = context.getContentResolver();

        // The five bytes of hello give SIZE 5, and DISPLAY_NAME is the file's own name.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("note.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("text/plain", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // getFile maps the URI back to the file it was built from.
        assertEquals(file, HellFileProvider.getFile(context, uri));
        // A URI built without setType still reports text/plain for this .txt file.
        assertEquals("text/plain", resolver.getType(new HellFileProvider.UriBuilder(context, file).build()));
    }

    @Test
    public void hellFileProviderRefusesToBeExported() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.files";
        info.exported = true;
        info.grantUriPermissions = true;
        // Creating the provider with exported set to true throws SecurityException.
        assertThrows(SecurityException.class,
                () -> Robolectric.buildContentProvider(HellFileProvider.class).create(info));
    }
}
