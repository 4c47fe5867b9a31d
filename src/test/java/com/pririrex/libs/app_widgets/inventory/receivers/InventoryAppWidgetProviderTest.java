/*
 * Checks the inventory widget's broadcast receiver and provides static helpers (slot binding,
 * widget placement, bitmap reading, a shared icon Uri) that the activity tests import. An update
 * broadcast must draw the stored theme and slot icons into the widget's views, and a tap on a
 * bound slot must start AppShortcutService with that slot's component. Deleting one widget clears
 * only that widget's settings. Package broadcasts schedule the launcher-activity updater, except
 * for an add that replaces an existing package.
 */
package com.pririrex.libs.app_widgets.inventory.receivers;

import static com.pririrex.libs.commons.TestWork.idleUntil;
import static com.pririrex.libs.commons.TestWork.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.pririrex.libs.app_db.services.LauncherActivitiesUpdaterService;
import com.pririrex.libs.app_widgets.inventory.R;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings.InventoryAppWidgets;
import com.pririrex.libs.commons.TestWork;
import com.pririrex.libs.commons.services.AppShortcutService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import bratania.android.simpleprovider.SimpleContract;

@RunWith(RobolectricTestRunner.class)
public class InventoryAppWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow returned by placeWidgets in setUp; tests read the rendered widget views through
     * it.
     */
    private ShadowAppWidgetManager widgets;

    /** Binds an app to a widget's slot, as the settings screen stores it. */
    public static void bindSlot(Application app, int appWidgetId, int slot, String pkg, String cls, String icon) {
        // One row per slot: the widget id and the slot index (item order) locate it, and package,
        // class and icon Uri describe the app; a null icon is stored as given.
        ContentValues values = new ContentValues();
        values.put(InventoryAppWidgetActivities.COLUMN_APP_WIDGET_ID, appWidgetId);
        values.put(InventoryAppWidgetActivities.COLUMN_ITEM_ORDER, slot);
        values.put(InventoryAppWidgetActivities.COLUMN_PACKAGE, pkg);
        values.put(InventoryAppWidgetActivities.COLUMN_CLASS, cls);
        values.put(InventoryAppWidgetActivities.COLUMN_ICON_URI, icon);
        app.getContentResolver().insert(SimpleContract.getContentUri(app, InventoryAppWidgetActivitiesProvider.class,
                InventoryAppWidgetActivities.class), values);
    }

    /**
     * An android.resource Uri to a drawable, loadable without any installed app.
     */
    public static final String ICON = "android.resource://com.pririrex.piptec/drawable/icon_camera";

    @Before
    public void setUp() throws Exception {
        TestWork.start(app);
        Robolectric.setupContentProvider(LibSettings.class);
        Robolectric.setupContentProvider(InventoryAppWidgetActivitiesProvider.class);
        // Widget 7 is bound before each test; the tests then store its settings and send
        // broadcasts for it.
        widgets = placeWidgets(app, 7);
    }

    /** Places widgets on the home screen, as the host does. */
    public static ShadowAppWidgetManager placeWidgets(Application app, int... ids) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The installed-provider entry that the host needs before ids can be bound to this
        // receiver; the row layout is given as its initial layout.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, InventoryAppWidgetProvider.class);
        info.initialLayout = R.layout.iaw_f26c9f3d__app_widget__row;
        widgets.addInstalledProvider(info);
        // Each id is bound in the order given.
        for (int id : ids)
            widgets.bindAppWidgetId(id, info.provider);
        return widgets;
    }

    /** The bitmap an ImageView shows, null if none. */
    public static Bitmap icon(View parent, int id) {
        // The id must name an ImageView under parent; the result is null when it shows no drawable
        // or a drawable that is not a bitmap.
        Drawable d = ((ImageView) parent.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Clicks a slot container and takes the service start it caused; getNextStartedService removes
     * that intent, so each tap reads only its own start.
     */
    private ComponentName tap(View widget, int containerId) {
        widget.findViewById(containerId).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AppShortcutService.class), started.getComponent());
        // The component to launch travels as a parcelable extra under EXTRA_APP_SHORTCUT.
        return started.getParcelableExtra(AppShortcutService.EXTRA_APP_SHORTCUT);
    }

    @Test
    public void widgetDrawsItsThemeAndSlotsAndEachSlotLaunchesItsOwnApp() {
        // Theme 1 is the six-slot grid.
        InventoryAppWidgets.setThemeIndex(app, 7, 1);
        bindSlot(app, 7, 0, "org.example.notes", "org.example.notes.Main", ICON);
        // A slot with a null icon Uri still launches its app, as its tap shows below.
        bindSlot(app, 7, 4, "org.example.mail", "org.example.mail.Inbox", null);

        // An explicit update broadcast for widget 7 only, which the receiver answers by drawing
        // the widget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, InventoryAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View widget = widgets.getViewFor(7);
        // the grid theme: six slots
        assertNotNull(widget.findViewById(R.id.iaw_f26c9f3d__container_5));
        assertNotNull(icon(widget, R.id.iaw_f26c9f3d__slot_0));
        // Slot 1 was never bound, so it shows no bitmap.
        assertNull(icon(widget, R.id.iaw_f26c9f3d__slot_1));

        assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"),
                tap(widget, R.id.iaw_f26c9f3d__container_0));
        assertEquals(new ComponentName("org.example.mail", "org.example.mail.Inbox"),
                tap(widget, R.id.iaw_f26c9f3d__container_4));
        // An empty slot's click starts nothing, which the null next service confirms.
        widget.findViewById(R.id.iaw_f26c9f3d__container_1).performClick();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deletingAWidgetRemovesOnlyItsSettings() throws Exception {
        InventoryAppWidgets.setThemeIndex(app, 7, 1);
        // A second widget, 70, with the same theme must keep its settings when 7 is deleted.
        InventoryAppWidgets.setThemeIndex(app, 70, 1);
        // The provider name only needs to round-trip through the settings; no such class is
        // loaded.
        ComponentName provider = new ComponentName(app, "com.example.Provider");
        InventoryAppWidgets.setLauncherActivityProvider(app, 7, provider);
        InventoryAppWidgets.setInitialLauncherActivityProvider(app, provider);

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, null, app, InventoryAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // Deletion is handled in the background, so the test waits for widget 7's provider to be
        // cleared.
        idleUntil(() -> InventoryAppWidgets.getLauncherActivityProvider(app, 7) == null);
        // A widget with no stored theme reads as index 0.
        assertEquals(0, InventoryAppWidgets.getThemeIndex(app, 7));
        assertEquals(1, InventoryAppWidgets.getThemeIndex(app, 70));
        // The initial provider is app-wide, not tied to widget 7, and outlives its deletion.
        assertEquals(provider, InventoryAppWidgets.getInitialLauncherActivityProvider(app));
    }

    @Test
    public void packageBroadcastsScheduleThePackageUpdater() throws Exception {
        String updater = LauncherActivitiesUpdaterService.class.getName();
        InventoryAppWidgetProvider receiver = new InventoryAppWidgetProvider();
        // An ACTION_PACKAGE_ADDED that carries EXTRA_REPLACING true schedules no update.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Work is found by the tag WorkManager gives it, which is the worker's class name.
        assertTrue(states(app, updater).isEmpty());

        // A plain add schedules one updater request; a full removal of another package adds a
        // second.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")));
        idleUntil(() -> states(app, updater).size() == 1);
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:org.example.mail")));
        idleUntil(() -> states(app, updater).size() == 2);
    }
}
