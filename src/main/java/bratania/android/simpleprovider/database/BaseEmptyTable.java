package bratania.android.simpleprovider.database;

/**
 * Base of every table type: a nested type of a provider that carries {@code @Table} and declares its
 * columns as {@code @Column static final String} fields.
 */
public interface BaseEmptyTable {
}
