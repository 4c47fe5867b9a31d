/*
 * Checks the screen that lists the placed inventory widgets. With no widget placed it shows the
 * empty-state text and hides the list. Once widgets exist and the refresh menu item runs, it shows
 * one preview per widget, drawn with that widget's theme and bound slots, and confirms with a
 * "Refreshed" toast. Tapping a preview opens the settings activity as a configure request for that
 * widget id.
 */
package com.pririrex.libs.app_widgets.inventory.activities;

import static com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProviderTest.ICON;
import static com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProviderTest.bindSlot;
import static com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProviderTest.icon;
import static com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProviderTest.placeWidgets;
import static com.pririrex.libs.commons.TestWork.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.libs.app_widgets.inventory.R;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings.InventoryAppWidgets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InventoryAppWidgetManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both providers hold the widget settings and slot bindings that the previews are built
        // from.
        Robolectric.setupContentProvider(LibSettings.class);
        Robolectric.setupContentProvider(InventoryAppWidgetActivitiesProvider.class);
    }

    @Test
    public void listsPlacedWidgetsAsPreviewsAndRefreshReloads() throws Exception {
        // No widget is placed yet, so the activity starts in its empty state.
        InventoryAppWidgetManagerActivity activity = Robolectric.setupActivity(InventoryAppWidgetManagerActivity.class);
        RecyclerView list = activity.findViewById(R.id.iaw_f26c9f3d__recycler);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iaw_f26c9f3d__text__no_widgets).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Widgets are placed after the activity is up, so the list only changes through the
        // refresh below.
        placeWidgets(app, 3, 4);
        // Widget 4 gets theme 1, the one whose layout has a slot 5, and an app is bound to that
        // slot.
        InventoryAppWidgets.setThemeIndex(app, 4, 1);
        bindSlot(app, 4, 5, "org.example.notes", "org.example.notes.Main", ICON);
        shadowOf(activity).clickMenuItem(R.id.iaw_f26c9f3d__action__refresh);
        // Waits for two previews, in widget-id order (3, then 4), with widget 4's slot 5 showing a
        // bitmap; the icon loads asynchronously, so the check is polled.
        idleUntil(() -> list.getChildCount() == 2
                && list.getChildAt(1).findViewById(R.id.iaw_f26c9f3d__slot_5) != null
                && icon(list.getChildAt(1), R.id.iaw_f26c9f3d__slot_5) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.iaw_f26c9f3d__text__no_widgets).getVisibility());
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        // widget 3 keeps the first theme, four empty slots
        assertNull(list.getChildAt(0).findViewById(R.id.iaw_f26c9f3d__slot_4));
        // Widget 3 has no bindings, so even its first slot shows no bitmap.
        assertNull(icon(list.getChildAt(0), R.id.iaw_f26c9f3d__slot_0));

        // Tapping widget 4's preview should start its settings screen.
        list.getChildAt(1).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(new ComponentName(app, InventoryAppWidgetSettingsActivity.class), settings.getComponent());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, settings.getAction());
        // The widget id travels as the standard EXTRA_APPWIDGET_ID; 0 is only the default used if
        // it is missing.
        assertEquals(4, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
