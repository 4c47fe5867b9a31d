package bratania.android.simpleprovider.database;

import bratania.android.simpleprovider.annotation.Column;

/**
 * A table whose rows record when they were created; the provider fills the column on insert.
 */
public interface BaseTimingTable extends BaseTable {

    /**
     * Creation time, in milliseconds since the epoch.
     */
    @Column(type = Column.Type.INTEGER)
    String _DATE_CREATED = "_date_created";
}
