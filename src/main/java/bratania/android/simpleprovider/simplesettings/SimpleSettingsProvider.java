package bratania.android.simpleprovider.simplesettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTable;

/**
 * A provider of key/value settings. Subclasses name their database file and are declared in the
 * manifest; {@link SimpleSettings} reads and writes their values.
 */
public abstract class SimpleSettingsProvider extends SimpleProvider {

    /**
     * The settings table: one row a key. Setting a key again replaces its row.
     */
    @Table("simple_settings")
    public static final class SimpleSettings implements BaseTable {

        @Column(type = Column.Type.TEXT, notNull = true, unique = true, extraStatements = "ON CONFLICT REPLACE")
        public static final String COLUMN_KEY = "key";

        @Column(type = Column.Type.TEXT)
        public static final String COLUMN_VALUE = "value";

        private SimpleSettings() {
        }

        /**
         * @return the value of {@code key}, or {@code null} if it is not set.
         */
        public static String getValue(Context context, Class<? extends SimpleSettingsProvider> provider,
                String key) {
            Cursor cursor = context.getContentResolver().query(
                    SimpleContract.getContentUri(context, provider, SimpleSettings.class),
                    new String[]{COLUMN_VALUE}, COLUMN_KEY + "=?", new String[]{key}, null);
            // A null cursor, as when the provider cannot be found, reads as not set.
            if (cursor == null) return null;
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }

        public static void setValue(Context context, Class<? extends SimpleSettingsProvider> provider,
                String key, String value) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            // A null value is stored as SQL NULL and reads back as not set.
            values.put(COLUMN_VALUE, value);
            context.getContentResolver().insert(
                    SimpleContract.getContentUri(context, provider, SimpleSettings.class), values);
        }

        public static void setValue(Context context, Class<? extends SimpleSettingsProvider> provider,
                String key, int value) {
            setValue(context, provider, key, Integer.toString(value));
        }

        /**
         * @return the value of {@code key} as an int, or {@code defaultValue} if it is not set.
         */
        public static int getInt(Context context, Class<? extends SimpleSettingsProvider> provider,
                String key, int defaultValue) {
            String value = getValue(context, provider, key);
            // A stored value that is not an int throws NumberFormatException.
            return value == null ? defaultValue : Integer.parseInt(value);
        }
    }
}
