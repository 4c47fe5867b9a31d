package bratania.android.simpleprovider.database;

import android.provider.BaseColumns;

import bratania.android.simpleprovider.annotation.Column;

/**
 * A table with the {@code _id} primary key that item URIs address.
 */
public interface BaseTable extends BaseEmptyTable {

    @Column(type = Column.Type.INTEGER, primaryKey = true, autoIncrement = true)
    String _ID = BaseColumns._ID;
}
