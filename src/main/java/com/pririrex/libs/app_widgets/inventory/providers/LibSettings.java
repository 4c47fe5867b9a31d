/*
 * Keeps the library's key/value settings in a settings provider with its own database file, with
 * every key under the inventory_app_widgets prefix. Per-widget keys are built as
 * prefix.appWidgetId.name, for example inventory_app_widgets.42.theme_index. That shape lets
 * getCpoToDeleteSettings remove all of one widget's settings with a single LIKE delete. Component
 * names are stored in flattened string form and parsed back on read, and empty or unparseable
 * values read as null.
 */
package com.pririrex.libs.app_widgets.inventory.providers;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.pririrex.libs.app_widgets.inventory.InventoryAppWidget;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;
import bratania.android.simpleprovider.utils.CPOBuilder;
import bratania.android.simpleprovider.utils.Strings;

public class LibSettings extends SimpleSettingsProvider {

    /**
     * Passed to every SimpleSettings call so reads and writes go to this provider's store.
     */
    private static final Class<? extends SimpleSettingsProvider> CLASS = LibSettings.class;

    @Override
    protected String getDatabaseFileName() {
        return InventoryAppWidget.LIB_CODE_NAME + "." + InventoryAppWidget.UUID + ".lib-settings.sqlite";
    }

    public static class InventoryAppWidgets {

        private static final String KEY_PREFIX = "inventory_app_widgets";
        /**
         * This key has no widget id in it, so the per-widget LIKE delete pattern never matches it.
         */
        private static final String KEY_INITIAL_LAUNCHER_ACTIVITY_PROVIDER = KEY_PREFIX + ".initial_launcher_activity_provider";
        /**
         * Only a suffix; it is joined with the prefix and a widget id at each use.
         */
        private static final String KEY_THEME_INDEX = "theme_index";
        private static final String KEY_LAUNCHER_ACTIVITY_PROVIDER = "launcher_activity_provider";

        /**
         * Returns null when nothing or an empty string is stored, when the string has no '/'
         * separator (unflattenFromString returns null for that), or when parsing throws.
         */
        public static ComponentName getInitialLauncherActivityProvider(Context context) {
            String value = SimpleSettings.getValue(context, CLASS, KEY_INITIAL_LAUNCHER_ACTIVITY_PROVIDER);
            if (TextUtils.isEmpty(value))
                return null;
            try {
                return ComponentName.unflattenFromString(value);
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }

        public static void setInitialLauncherActivityProvider(Context context,
                                                              ComponentName value) {
            // A null component is written as a null value rather than flattened.
            SimpleSettings.setValue(context, CLASS, KEY_INITIAL_LAUNCHER_ACTIVITY_PROVIDER,
                    value != null ? value.flattenToString() : null);
        }

        public static void setThemeIndex(Context context, int appWidgetId, int value) {
            SimpleSettings.setValue(context,
                    CLASS,
                    Strings.joinWith('.', KEY_PREFIX, appWidgetId, KEY_THEME_INDEX),
                    value);
        }

        /**
         * Returns 0 when unset, which is also the index the widget updater falls back to for an
         * out-of-range value.
         */
        public static int getThemeIndex(Context context, int appWidgetId) {
            return SimpleSettings.getInt(context,
                    CLASS,
                    Strings.joinWith('.', KEY_PREFIX, appWidgetId, KEY_THEME_INDEX),
                    0);
        }

        public static ComponentName getLauncherActivityProvider(Context context, int appWidgetId) {
            String value = SimpleSettings.getValue(context, CLASS, Strings.joinWith('.', KEY_PREFIX, appWidgetId, KEY_LAUNCHER_ACTIVITY_PROVIDER));
            if (TextUtils.isEmpty(value))
                return null;
            try {
                return ComponentName.unflattenFromString(value);
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }

        public static void setLauncherActivityProvider(Context context, int appWidgetId,
                                                       ComponentName value) {
            SimpleSettings.setValue(context, CLASS, Strings.joinWith('.', KEY_PREFIX, appWidgetId, KEY_LAUNCHER_ACTIVITY_PROVIDER),
                    value != null ? value.flattenToString() : null);
        }

        /**
         * Only builds the delete and does not run it, so callers can batch one per widget. For
         * widget 4 the pattern is 'inventory_app_widgets.4.%'. The dot after the id keeps it from
         * matching widget 42's keys.
         */
        public static final ContentProviderOperation getCpoToDeleteSettings(Context context, int appWidgetId) {
            return CPOBuilder.newDelete(SimpleContract.getContentUri(context,
                    CLASS,
                    SimpleSettings.class),
                    Strings.join("key", "LIKE", "'" + KEY_PREFIX + "." + appWidgetId + ".%'"))
                    .build();
        }
    }
}
