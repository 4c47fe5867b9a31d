/*
 * Declares the icon_packs table for SimpleProvider through annotations, stored in
 * icon-packs.sqlite.
 */
package com.pririrex.piptec.providers;

import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTable;

@SuppressWarnings("unused")
public class IconPacksProvider extends SimpleProvider {
    /**
     * NOCASE ordering sorts "apple" before "Banana".
     */
    @Table(value = "icon_packs",
            defaultSortOrder = "name COLLATE NOCASE")
    public interface IconPacks extends BaseTable {
        /**
         * Name of pack.
         */
        @Column(type = Column.Type.TEXT)
        String COLUMN_NAME = "name";

        /**
         * Every row must carry an integer resource ID.
         */
        @Column(type = Column.Type.INTEGER,
                notNull = true)
        String COLUMN_RES_ID = "res_id";

        /**
         * The icon pack is currently hidden.
         */
        long GROUP_ID_HIDDEN = -1L;

        /** The group ID. This must always set. */
        @Column(type = Column.Type.INTEGER,
                notNull = true)
        String COLUMN_GROUP_ID = "group_id";
    }

    @Override
    protected String getDatabaseFileName() {
        return "icon-packs.sqlite";
    }
}
