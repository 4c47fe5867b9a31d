/*
 * A SQLite-backed content provider whose one table holds, for each app widget id, an ordered list
 * of activities (package and class) with an optional icon URI. Its database file name combines the
 * library code name and UUID. The widget updater reads item_order as a slot index and draws each
 * slot from the icon URI.
 */
package com.pririrex.libs.app_widgets.inventory.providers;

import com.pririrex.libs.app_widgets.inventory.InventoryAppWidget;

import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTimingTable;

public class InventoryAppWidgetActivitiesProvider extends SimpleProvider {

	@Override
	protected String getDatabaseFileName() {
		return InventoryAppWidget.LIB_CODE_NAME + "." + InventoryAppWidget.UUID + ".inventory_app_widget_activities.sqlite";
	}

	@Table(value = "inventory_app_widget_activities", defaultSortOrder = InventoryAppWidgetActivities.COLUMN_ITEM_ORDER)
	public interface InventoryAppWidgetActivities extends BaseTimingTable {

		@Column(type = Column.Type.INTEGER, notNull = true)
		String COLUMN_APP_WIDGET_ID = "app_widget_id";

		/**
		 * Defaults to 0, so a row inserted without an order lands in the widget's first slot.
		 */
		@Column(type = Column.Type.INTEGER, defaultValueAsLong = 0L, hasDefaultValue = true)
		String COLUMN_ITEM_ORDER = "item_order";

		@Column(type = Column.Type.TEXT, notNull = true)
		String COLUMN_PACKAGE = "package";

		@Column(type = Column.Type.TEXT, notNull = true)
		String COLUMN_CLASS = "class";

		@Column(type = Column.Type.TEXT)
		String COLUMN_ICON_URI = "icon_uri";
	}
}
