/*
 * Persists the device's language code in a settings provider with its own SQLite file, so the
 * launcher-activity query can compare it with the current locale and clear and rebuild its table
 * when they differ.
 */
package com.pririrex.libs.app_db.providers;

import android.content.Context;
import android.content.res.Configuration;

import com.pririrex.libs.app_db.AppDb;

import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;

public class LibSettings extends SimpleSettingsProvider {

    private static final Class<? extends SimpleSettingsProvider> CLASS = LibSettings.class;

    private static final String //
            KEY_DEVICE_LANGUAGE = "device_language";

    public static String getDeviceLanguage(Context context) {
        return SimpleSettings.getValue(context, CLASS, KEY_DEVICE_LANGUAGE);
    }

    public static void updateDeviceLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Stores only the language part of the current locale, the same value the query compares
        // against, so a region-only change triggers no rebuild.
        SimpleSettings.setValue(context, CLASS, KEY_DEVICE_LANGUAGE, config.locale.getLanguage());
    }

    @Override
    protected String getDatabaseFileName() {
        return AppDb.LIB_CODE_NAME + "." + AppDb.UUID + ".lib-settings.sqlite";
    }

}
