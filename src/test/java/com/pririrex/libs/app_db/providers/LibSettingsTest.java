/*
 * Checks that LibSettings stores the device language as one setting that is replaced on each
 * update. It also checks that a general integer setting returns its default until a value is
 * stored.
 */
package com.pririrex.libs.app_db.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider.SimpleSettings;

@RunWith(RobolectricTestRunner.class)
public class LibSettingsTest {
    @Test
    public void deviceLanguageIsStoredAndReplaced() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LibSettings.class);
        // Nothing is stored before the first update, so the language reads as null.
        assertNull(LibSettings.getDeviceLanguage(context));

        LibSettings.updateDeviceLanguage(context);
        // Robolectric's default locale gives en.
        assertEquals("en", LibSettings.getDeviceLanguage(context));

        RuntimeEnvironment.setQualifiers("fr");
        LibSettings.updateDeviceLanguage(context);
        assertEquals("fr", LibSettings.getDeviceLanguage(context));
        try (Cursor c = context.getContentResolver().query(
                SimpleContract.getContentUri(context, LibSettings.class, SimpleSettings.class), null, null, null, null)) {
            // After two updates the settings table still has exactly one row, so the language
            // value is replaced rather than appended.
            assertEquals(1, c.getCount());
        }
        // An absent key returns the given default of 3. After 5 is stored, the same call returns
        // 5.
        assertEquals(3, SimpleSettings.getInt(context, LibSettings.class, "n", 3));
        SimpleSettings.setValue(context, LibSettings.class, "n", 5);
        assertEquals(5, SimpleSettings.getInt(context, LibSettings.class, "n", 3));
    }
}
