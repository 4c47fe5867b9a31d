package bratania.android.simpleprovider.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type as a table; retained at runtime so the table settings can be read by reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /**
     * Name of the table.
     */
    String value();

    /**
     * Whether the table is read only.
     */
    boolean readOnly() default false;

    /**
     * If you have table column you want to orderBy in default if needed.
     */
    String defaultSortOrder() default "";

    /**
     * If table has extra statements other than the columns, put them here.
     */
    String extraStatements() default "";

    /**
     * Indicate if the table is a virtual table. If this property is not an
     * empty string, it's assumed the table was a virtual table.
     *
     * @see #VIRTUAL_TABLE_FTS3
     */
    String virtualTable() default "";

    /**
     * Indicate what tokenizer will be used for FTS3, FTS4. It has no effect if
     * {@link #virtualTable() virtualTable} is empty.<br>
     * <br>
     * The built-in tokenizers are:
     * <ul>
     * <li>simple (default)</li>
     * <li>porter</li>
     * <li>icu</li>
     * <li>unicode61</li>
     * </ul>
     *
     * @see #TOKENIZER_SIMPLE
     */
    String virtualTableTokenizer() default TOKENIZER_SIMPLE;

    /**
     * Indicate what arguments will be used for the tokenizer. It has no effect
     * if {@link #virtualTable() virtualTable} is empty.
     *
     * @see #TOKENIZER_SIMPLE
     */
    String virtualTableTokenizerArgs() default "";

    /**
     * If you use this property, the tables will be created with
     * {@code WITHOUT ROWID} statement.
     */
    boolean withoutRowId() default false;

    /**
     * Extra statements such as {@code FOREIGN KEY (`_id`)}, placed in the
     * table definition together with the columns.
     */
    String columnsExtraStatements() default "";

    /**
     * Auth string of the table.
     */
    String auth() default "";

    // ////////////////////////////////////////////////////////////////////////
    // STATIC FIELDS
    // ////////////////////////////////////////////////////////////////////////

    String TOKENIZER_SIMPLE = "simple";

    /**
     * Tokenizer names for virtualTableTokenizer; they only matter when virtualTable is non-empty.
     */
    String TOKENIZER_PORTER = "porter";

    /**
     * Kept as constants so callers pass the exact lowercase names instead of string literals.
     */
    String TOKENIZER_UNICODE61 = "unicode61";

    /**
     * Listed alongside simple, porter and unicode61 as a built-in tokenizer name.
     */
    String TOKENIZER_ICU = "icu";

    /**
     * FTS3 is the old style FTS technique.
     */
    String VIRTUAL_TABLE_FTS3 = "fts3";

    /**
     * FTS4 is the new style FTS technique.
     */
    String VIRTUAL_TABLE_FTS4 = "fts4";
}
