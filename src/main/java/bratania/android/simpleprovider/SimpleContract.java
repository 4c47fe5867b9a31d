package bratania.android.simpleprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseEmptyTable;
import bratania.android.simpleprovider.utils.Strings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses for declaring all {@linkplain BaseEmptyTable}s inside your application. This class will help you to:
 * <ol>
 * <li>build URIs; and</li>
 * <li>generate SQL scripts.</li>
 * </ol>
 *
 * <h3>Getting parameter values from URI</h3>
 * <p>
 * You can use {@link #getBooleanQueryParameter(Uri, String, boolean)} to get parameters as boolean, or you can use
 * {@link Uri#getQueryParameter(String)} which is much more flexible.
 * </p>
 */
public final class SimpleContract {

    /**
     * Only static members are offered, so no instances are made.
     */
    private SimpleContract() {
    }

    /* MIME types */

    /**
     * Generates a MIME type for collection of items.
     *
     * @param contentTypeSuffix content type suffix.
     * @return a MIME type for collection of items.
     */
    public static String getContentType(String contentTypeSuffix) {
        // For example, "notes" gives "vnd.android.cursor.dir/vnd.notes".
        return "vnd.android.cursor.dir/vnd." + contentTypeSuffix;
    }

    /**
     * Generates a MIME type for a single item.
     *
     * @param contentTypeSuffix content type suffix.
     * @return a MIME type for a single item.
     */
    public static String getContentItemType(String contentTypeSuffix) {
        // For example, "notes" gives "vnd.android.cursor.item/vnd.notes".
        return "vnd.android.cursor.item/vnd." + contentTypeSuffix;
    }

    /* Basic URI components */

    public static Uri getContentUri(Context context, Class<? extends SimpleProvider> fromProvider,
            Class<? extends BaseEmptyTable> forTable) {
        return getContentUri(SimpleProvider.getAuthorities(context, fromProvider), forTable);
    }

    public static Uri getContentUri(String providerAuthority, Class<? extends BaseEmptyTable> forTable) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                                .authority(providerAuthority)
                                .appendPath(getAuthorityPathPart(forTable))
                                .build();
    }

    public static Uri getContentItemBaseUri(Context context, Class<? extends SimpleProvider> fromProvider,
            Class<? extends BaseEmptyTable> forTable) {
        return getContentItemBaseUri(SimpleProvider.getAuthorities(context, fromProvider), forTable);
    }

    public static Uri getContentItemBaseUri(String providerAuthority,
            Class<? extends BaseEmptyTable> forTable) {
        // This builds the same URI as getContentUri; item URIs are formed by appending an ID to
        // it.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                                .authority(providerAuthority)
                                .appendPath(getAuthorityPathPart(forTable))
                                .build();
    }

    public static Uri getContentItemUri(Context context, Class<? extends SimpleProvider> fromProvider,
            Class<? extends BaseEmptyTable> forTable, long itemId) {
        return getContentItemUri(SimpleProvider.getAuthorities(context, fromProvider), forTable, itemId);
    }

    public static Uri getContentItemUri(String providerAuthority,
            Class<? extends BaseEmptyTable> forTable, long itemId) {
        return ContentUris.withAppendedId(getContentItemBaseUri(providerAuthority, forTable), itemId);
    }

    /* Table names, authority path parts */

    public static String getTableName(Class<? extends BaseEmptyTable> forTable) {
        // forTable must carry @Table, since the annotation is dereferenced directly.
        return forTable.getAnnotation(Table.class).value();
    }

    public static String getAuthorityPathPart(Class<? extends BaseEmptyTable> forTable) {
        return getAuthorityPathPart(forTable.getAnnotation(Table.class));
    }

    /**
     * Gets the authority path part of a {@link BaseEmptyTable} class.
     *
     * @param tableAnnotation the {@link Table} annotation of a {@link BaseEmptyTable} class.
     * @return the authority path part of a {@link BaseEmptyTable} class.
     */
    public static String getAuthorityPathPart(Table tableAnnotation) {
        // A non-empty auth() wins; otherwise a table named "Notes" maps to the path part "notes".
        return TextUtils.isEmpty(tableAnnotation.auth()) ? tableAnnotation.value().toLowerCase() : tableAnnotation.auth();
    }

    /* SQL creators */

    public static String buildSqlCreator(Class<?> tableClass, boolean[] includeForeignKeys) {
        // Returns null, not an empty script, when the class is not a BaseEmptyTable or lacks
        // @Table.
        if (!BaseEmptyTable.class.isAssignableFrom(tableClass) || !tableClass.isAnnotationPresent(Table.class))
            return null;

        // includeForeignKeys is an optional out-parameter: slot 0 is cleared here and set to true
        // below only if some column emits a FOREIGN KEY clause.
        if (includeForeignKeys != null && includeForeignKeys.length > 0)
            includeForeignKeys[0] = false;

        final Table annTable = tableClass.getAnnotation(Table.class);

        /**
         * List of parents' column names which are declared again in subclass: we should skip parents' such columns.
         */
        final List<String> parentColumns = new ArrayList<>();
        // getDeclaredFields sees only this class, so this records the public static final String
        // @Column fields that may hide same-named fields of a parent.
        for (final Field field : tableClass.getDeclaredFields()) {
            if (!field.isAnnotationPresent(Column.class))
                continue;

            final int modifier = field.getModifiers();
            if (Modifier.isPublic(modifier) && Modifier.isStatic(modifier) && Modifier.isFinal(modifier) && field
                    .getType() == String.class)
                parentColumns.add(field.getName());
        }

        StringBuilder /* This is the creator */ creator = null;
        StringBuilder /* I group primary keys in 1 statement for compound-primary key */ primaryKeys = null;
        StringBuilder /* Group foreign keys in one statement */ foreignKeys = null;

        // getFields returns public fields including inherited ones, so a parent's column is seen
        // twice when the subclass redeclares it; the check below keeps only the subclass copy.
        for (final Field field : tableClass.getFields()) {
            if (!field.isAnnotationPresent(Column.class))
                continue;

            final int modifier = field.getModifiers();
            if (!Modifier.isStatic(modifier) || !Modifier.isFinal(modifier))
                throw new RuntimeException("Not using `static final`: " + field.getName());
            if (field.getType() != String.class)
                throw new RuntimeException("Not string: " + field.getName());

            // A parent's field is skipped only when this class declares a field of the same name,
            // which keeps each column name to one definition.
            if (tableClass != field.getDeclaringClass() && parentColumns.contains(field.getName()))
                /* A field which has already declared in the parent class */
                continue;

            if (creator == null) {
                String virtualTable = annTable.virtualTable();
                if (TextUtils.isEmpty(virtualTable)) {
                    creator = new StringBuilder(Strings.join("CREATE", "TABLE", "IF",
                            "NOT", "EXISTS", annTable.value(), '('));
                } else {
                    String tokenizeArgs;
                    // The trailing comma lets the first column definition follow the tokenize
                    // argument inside the same parentheses.
                    tokenizeArgs = "tokenize=" + annTable.virtualTableTokenizer() + " " + annTable
                            .virtualTableTokenizerArgs() + ",";
                    creator = new StringBuilder(/* Create */Strings.join("CREATE", "VIRTUAL",
                            /* Virtual table `the_table_name` */"TABLE", "IF", "NOT",
                            "EXISTS", annTable.value(), /* USING <virtual table module> */
                            "USING", virtualTable, '(',
                            /* tokenize=<tokenizer> <tokenizer args> */
                            tokenizeArgs));
                }
            } else
                /* And `, ` to separate columns */
                creator.append(", ");

            Column annColumn = field.getAnnotation(Column.class);
            final String columnName;
            try {
                field.setAccessible(true);
                // The column name is the static field's value, not the field's name.
                columnName = field.get(null).toString();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            /* Column name and type */
            creator.append(columnName + " " + annColumn.type());

            // SQLite accepts AUTOINCREMENT only on a column-level INTEGER PRIMARY KEY, so such a
            // column is declared inline and never joins the grouped PRIMARY KEY clause.
            if (annColumn.autoIncrement()) {
                if (annColumn.primaryKey()) {
                    creator.append(" PRIMARY KEY");
                    creator.append(" AUTOINCREMENT");
                }
            } else {
                if (annColumn.primaryKey()) {
                    // Non-autoincrement primary key columns are gathered so that columns a and b
                    // become one compound PRIMARY KEY clause listing a, b.
                    if (primaryKeys == null) {
                        primaryKeys = new StringBuilder(Strings.join(/* PRIMARY KEY( */"PRIMARY", "KEY",
                                '('));
                    } else
                        primaryKeys.append(", ");

                    primaryKeys.append(columnName);
                }

                if (annColumn.foreignKey()) {
                    if (includeForeignKeys != null && includeForeignKeys.length > 0) {
                        includeForeignKeys[0] = true;
                    }

                    final String referenceTable = annColumn
                            /* Get the reference table class from the annotation */
                            .foreignKeyReferenceTable()
                            /* Get its `@bratania.android.simpleprovider.annotation.Table annotation */
                            .getAnnotation(Table.class)
                            /* Of course I need the table name string */
                            .value();

                    // Foreign keys are kept apart because SQLite requires table constraints to
                    // come after every column definition.
                    if (foreignKeys == null) {
                        foreignKeys = new StringBuilder();
                    } else
                        foreignKeys.append(", ");

                    foreignKeys.append(Strings.join(/* FOREIGN KEY( */"FOREIGN", "KEY",
                            '('));
                    foreignKeys.append(columnName);
                    foreignKeys.append(/* ) */") ");
                    /* REFERENCES <the table> ( */
                    foreignKeys.append("REFERENCES ");
                    foreignKeys.append(/* <table_name> */referenceTable);
                    foreignKeys.append('(');
                    foreignKeys.append(/* <reference column name> */annColumn.foreignKeyReferenceColumn());
                    foreignKeys.append(/* ) */')');
                }
            }

            if (annColumn.notNull()) {
                creator.append(" NOT NULL");
            }

            if (annColumn.unique()) {
                creator.append(" UNIQUE");
            }

            /* If there's default value for this column... */
            if (annColumn.hasDefaultValue()) {
                // Only TEXT, INTEGER and REAL get a DEFAULT; the TEXT value is appended verbatim,
                // so any quoting must already be part of it.
                switch (annColumn.type()) {
                    case TEXT:
                        creator.append(" DEFAULT " + annColumn.defaultValueAsString());
                        break;
                    case INTEGER:
                        creator.append(" DEFAULT " + annColumn.defaultValueAsLong());
                        break;
                    case REAL:
                        creator.append(" DEFAULT " + annColumn.defaultValueAsDouble());
                        break;
                }
            }

            if (!TextUtils.isEmpty(annColumn.extraStatements())) {
                creator.append(" " + annColumn.extraStatements());
            }
        }

        // Order matters: column definitions, then PRIMARY KEY, FOREIGN KEY and
        // columnsExtraStatements, then the closing parenthesis, then WITHOUT ROWID and table
        // extras.
        if (creator != null) {
            if (primaryKeys != null) {
                primaryKeys.append(')');
                creator.append(", ").append(primaryKeys);
            }

            if (foreignKeys != null)
                creator.append(", ").append(foreignKeys);

            if (!TextUtils.isEmpty(annTable.columnsExtraStatements())) {
                creator.append(", ").append(annTable.columnsExtraStatements());
            }

            creator.append(')');

            if (annTable.withoutRowId()) {
                creator.append(" ").append(Strings.join("WITHOUT", "ROWID"));
            }

            if (!TextUtils.isEmpty(annTable.extraStatements())) {
                creator.append(" ").append(annTable.extraStatements());
            }

            creator.append(';');
        }

        return creator.toString();
    }

    /* Values */

    /**
     * This value is provided for human readable only. You should pass SQLite booleans by {@link #TRUE_AS_INT}.
     */
    public static final String TRUE_AS_STRING = Boolean.TRUE.toString();
    /**
     * This value is provided for human readable only. You should pass SQLite booleans by {@link #FALSE_AS_INT}.
     */
    public static final String FALSE_AS_STRING = Boolean.FALSE.toString();
    /**
     * Used in database for boolean {@code true}.
     */
    public static final int TRUE_AS_INT = 1;
    /**
     * Used in database for boolean {@code false}.
     */
    public static final int FALSE_AS_INT = 0;
    /**
     * Invalid ID.
     */
    public static final long INVALID_ID = -1L;

    /**
     * Gets a boolean query parameter.
     *
     * @param uri          {@link Uri}.
     * @param key          query parameter's key.
     * @param defaultValue default value if the parameter is missing.
     * @return a boolean query parameter.
     */
    public static boolean getBooleanQueryParameter(Uri uri, String key, boolean defaultValue) {
        String sValue = uri.getQueryParameter(key);
        // The default applies only when the key is absent from the query.
        if (sValue == null)
            return defaultValue;

        // Only the exact strings "true" and "1" count as true, so "TRUE", "yes" or a present but
        // empty value all give false rather than the default.
        return TRUE_AS_STRING.equals(sValue) || Integer.toString(TRUE_AS_INT).equals(sValue);
    }

    /**
     * Gets a boolean query parameter.
     *
     * @param uri {@link Uri}.
     * @param key query parameter's key.
     * @return a boolean query parameter.
     */
    public static boolean getBooleanQueryParameter(Uri uri, String key) {
        // An absent key counts as false.
        return getBooleanQueryParameter(uri, key, false);
    }
}
