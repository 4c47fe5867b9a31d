/*
 * Checks the colour schemes that Themes reports for theme styles. Each of the four library styles
 * maps to its own scheme with a title and an id. A style outside the library gets a custom scheme
 * with no colour or title and id -1.
 */
package com.pririrex.libs.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void themesGiveTheirColourSchemeAndId() {
        // Each library style maps to one shared constant, so identity (assertSame) is checked and
        // not just equality.
        assertSame(Themes.ColorScheme.AMBER, Themes.ColorScheme.getColorScheme(app, R.style.Nw_Commons__Theme_Amber));
        assertSame(Themes.ColorScheme.BLUE, Themes.ColorScheme.getColorScheme(app, R.style.Nw_Commons__Theme_Blue));
        assertSame(Themes.ColorScheme.GREEN_FO3, Themes.ColorScheme.getColorScheme(app, R.style.Nw_Commons__Theme_GreenFo3));
        assertSame(Themes.ColorScheme.GREEN_FO4, Themes.ColorScheme.getColorScheme(app, R.style.Nw_Commons__Theme_GreenFo4));
        assertEquals("Amber", Themes.ColorScheme.AMBER.getTitle(app).toString());
        // GreenFo4 gets id 3.
        assertEquals(3, Themes.getThemeId(app, R.style.Nw_Commons__Theme_GreenFo4));
    }

    @Test
    public void themeWithoutSchemeGivesItsCustomColour() {
        // The application's AppTheme is looked up by name in the app's package, so this test needs
        // no R field for it.
        int appTheme = app.getResources().getIdentifier("AppTheme", "style", app.getPackageName());
        Themes.ColorScheme custom = Themes.ColorScheme.getColorScheme(app, appTheme);
        // A style with no library scheme gets a custom scheme whose colour and title resource are
        // both 0.
        assertEquals(0, custom.color);
        assertEquals(0, custom.resTitle);
        assertEquals(-1, Themes.getThemeId(app, appTheme));
    }
}
