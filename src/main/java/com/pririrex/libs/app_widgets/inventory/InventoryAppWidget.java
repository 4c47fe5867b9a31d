package com.pririrex.libs.app_widgets.inventory;

/**
 * Identifiers for the inventory app widget library.
 */
public interface InventoryAppWidget {
    /**
     * The library codename: {@value}
     */
    String LIB_CODE_NAME = "inventory-app-widget";
    /**
     * The library UUID: {@value}
     */
    String UUID = "cafd8269-f250-435a-a668-f5ca9136a95b";
}
