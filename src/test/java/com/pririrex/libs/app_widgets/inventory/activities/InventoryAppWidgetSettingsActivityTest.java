/*
 * Drives the settings activity that configures one inventory widget: choosing a theme page,
 * choosing a launcher-activity provider (icon pack) from a spinner, and binding apps to slots by
 * drag and drop. Drags are built by hand as a started event followed by a drop or a drag-ended
 * event, the same order the system uses. Pressing Done must return RESULT_OK with the widget id,
 * save the theme, the chosen provider and the initial provider for the next widget, and write the
 * bound slots asynchronously to the slot provider. Back, a wrong action or a missing widget id
 * must all finish the activity without saving.
 */
package com.pririrex.libs.app_widgets.inventory.activities;

import static com.pririrex.libs.app_db.providers.LauncherActivityProviderTest.installLauncherApp;
import static com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProviderTest.icon;
import static com.pririrex.libs.commons.TestWork.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pririrex.libs.app_db.providers.LauncherActivityProvider;
import com.pririrex.libs.app_widgets.inventory.R;
import com.pririrex.libs.app_widgets.inventory.fragments.InventoryAppWidgetFragment;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings.InventoryAppWidgets;
import com.pririrex.libs.app_widgets.inventory.widgets.InventoryAppWidgetTheme;
import com.pririrex.libs.commons.TestWork;
import com.pririrex.piptec.providers.DefaultIconPackLauncherActivityProvider;
import com.pririrex.piptec.providers.LauncherIconFileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

import bratania.android.simpleprovider.SimpleContract;

import java.util.HashMap;
import java.util.Map;

// ImageView.setImageURI decodes through ImageDecoder, which needs the native graphics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class InventoryAppWidgetSettingsActivityTest {
    /**
     * Robolectric gives each test a new application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same icon Uri that InventoryAppWidgetProviderTest uses; it is stored verbatim as a
     * slot's icon_uri.
     */
    private static final String ICON = "android.resource://com.pririrex.piptec/drawable/icon_camera";

    @Before
    public void setUp() throws Exception {
        // WorkManager is restarted for this application before any provider or activity can
        // schedule work.
        TestWork.start(app);
        Robolectric.setupContentProvider(LibSettings.class);
        Robolectric.setupContentProvider(InventoryAppWidgetActivitiesProvider.class);
        // The app_db library has its own LibSettings class with the same simple name, so it is
        // written out in full; both settings providers are needed.
        Robolectric.setupContentProvider(com.pririrex.libs.app_db.providers.LibSettings.class);
        Robolectric.setupContentProvider(LauncherActivityProvider.class);
        Robolectric.setupContentProvider(DefaultIconPackLauncherActivityProvider.class);
        Robolectric.setupContentProvider(LauncherIconFileProvider.class);
        // Two apps are installed, so the app grid has entries to drag.
        installLauncherApp(app, "org.example.notes", "org.example.notes.Main", "Notes");
        installLauncherApp(app, "org.example.mail", "org.example.mail.Inbox", "Mail");
    }

    /**
     * Builds the intent through the activity's own IntentBuilder and runs the activity through
     * create, start and resume.
     */
    private InventoryAppWidgetSettingsActivity configure(int appWidgetId) {
        Intent intent = InventoryAppWidgetSettingsActivity.IntentBuilder.newAppWidgetUpdater(app, appWidgetId).getIntent();
        return Robolectric.buildActivity(InventoryAppWidgetSettingsActivity.class, intent).setup().get();
    }

    /** The page fragment showing the theme with the given number of slots. */
    private View page(InventoryAppWidgetSettingsActivity activity, int slots) {
        // Pages are matched by the slot count of the theme in each fragment's arguments, not by
        // pager position; if no page matches, an AssertionError is thrown.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof InventoryAppWidgetFragment && ((InventoryAppWidgetTheme) f.getArguments()
                    .getParcelable(InventoryAppWidgetFragment.EXTRA_INVENTORY_THEME)).slots.length == slots)
                return f.getView();
        throw new AssertionError("no page with " + slots + " slots");
    }

    /** A drag as the system runs it: started on the target, then the given end (a drop or a drag ended). */
    private static void drag(View target, Object localState, ClipData clip, int end, boolean result) {
        // Sends DRAG_STARTED and then the given end action to the same view, each carrying the
        // same local state, clip and result, and idles the main looper after each so that posted
        // work runs before the next event.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, end}) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(localState)
                    .setClipData(clip).setClipDescription(clip.getDescription()).setResult(result).build());
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * One clip item: an intent whose data is the icon Uri and whose component is pkg/cls, under
     * the slot-icon MIME type the drop targets check.
     */
    private static ClipData clip(String pkg, String cls) {
        return new ClipData(null, new String[]{InventoryAppWidgetTheme.MIMETYPE_SLOT_ICON},
                new ClipData.Item(new Intent(null, Uri.parse(ICON)).setClassName(pkg, cls)));
    }

    private Map<Integer, String> storedSlots(int appWidgetId) {
        Map<Integer, String> result = new HashMap<>();
        try (Cursor c = app.getContentResolver().query(SimpleContract.getContentUri(app,
                        InventoryAppWidgetActivitiesProvider.class, InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities.class),
                new String[]{"item_order", "class", "icon_uri"}, "app_widget_id=" + appWidgetId, null, null)) {
            while (c.moveToNext())
                result.put(c.getInt(0), c.getString(1) + " " + c.getString(2));
        }
        return result;
    }

    @Test
    public void slotsBoundByDraggingAreStoredOnDone() throws Exception {
        // the icon pack confirmed for an earlier widget comes first
        InventoryAppWidgets.setInitialLauncherActivityProvider(app, new ComponentName(app, LauncherActivityProvider.class));
        // Widget 9 has no stored settings before this.
        InventoryAppWidgetSettingsActivity activity = configure(9);
        ViewPager pager = activity.findViewById(R.id.iaw_f26c9f3d__pager);
        // One page per theme, so two themes are offered.
        assertEquals(2, pager.getAdapter().getCount());
        // both launcher-activity providers answer, so the icon pack can be chosen
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iaw_f26c9f3d__view_group__icon_packs).getVisibility());
        Spinner spinner = activity.findViewById(R.id.iaw_f26c9f3d__spinner__icon_packs);
        // Two entries, one per provider: the library and the icon pack.
        assertEquals(2, spinner.getCount());
        // Position 1 comes from the initial provider set above; position 0 is the icon pack, as
        // the saved choice checked after Done shows.
        assertEquals(1, spinner.getSelectedItemPosition());
        spinner.setSelection(0);
        RecyclerView apps = activity.findViewById(R.id.iaw_f26c9f3d__recycler);
        // the two apps and this app's own launcher activity
        idleUntil(() -> apps.getAdapter().getItemCount() == 3 && apps.getVisibility() == View.VISIBLE);

        // Page 1 is the six-slot theme, and its index, 1, is what Done stores as the theme.
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View grid = page(activity, 6);
        // apps of the grid dragged onto slots 0 and 4 (their long click starts the drag)
        drag(grid.findViewById(R.id.iaw_f26c9f3d__container_0), InventoryAppWidgetTheme.class,
                clip("org.example.notes", "org.example.notes.Main"), DragEvent.ACTION_DROP, true);
        drag(grid.findViewById(R.id.iaw_f26c9f3d__container_4), InventoryAppWidgetTheme.class,
                clip("org.example.mail", "org.example.mail.Inbox"), DragEvent.ACTION_DROP, true);
        // Slot 4 shows a bitmap as soon as the drop is handled.
        assertNotNull(icon(grid, R.id.iaw_f26c9f3d__slot_4));
        // slot 0 dragged out of the widget is emptied
        drag(grid.findViewById(R.id.iaw_f26c9f3d__container_2), 0, clip("org.example.notes", "org.example.notes.Main"),
                DragEvent.ACTION_DRAG_ENDED, false);
        assertNull(icon(grid, R.id.iaw_f26c9f3d__slot_0));
        assertNotNull(icon(grid, R.id.iaw_f26c9f3d__slot_4));

        // Done finishes the activity at once, while the slot rows are written in the background.
        shadowOf(activity).clickMenuItem(R.id.iaw_f26c9f3d__action__done);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(1, InventoryAppWidgets.getThemeIndex(app, 9));
        ComponentName chosen = new ComponentName(app, DefaultIconPackLauncherActivityProvider.class);
        // The chosen provider is saved for widget 9 and also as the initial provider, which is the
        // one preselected for the next widget configured.
        assertEquals(chosen, InventoryAppWidgets.getLauncherActivityProvider(app, 9));
        assertEquals(chosen, InventoryAppWidgets.getInitialLauncherActivityProvider(app));
        // Slot rows are written asynchronously after finishing, so the test polls for them.
        idleUntil(() -> !storedSlots(9).isEmpty());
        // Only slot 4 remains, because slot 0 was emptied before Done.
        assertEquals(Map.of(4, "org.example.mail.Inbox " + ICON), storedSlots(9));
    }

    @Test
    public void backCancelsAndAWrongStartFinishesAtOnce() {
        InventoryAppWidgetSettingsActivity activity = configure(9);
        // Back cancels instead of saving.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // An intent from the builder with only its action changed to ACTION_MAIN is rejected
        // during onCreate.
        ActivityController<InventoryAppWidgetSettingsActivity> wrongAction = Robolectric.buildActivity(
                InventoryAppWidgetSettingsActivity.class,
                InventoryAppWidgetSettingsActivity.IntentBuilder.newAppWidgetUpdater(app, 9).getIntent().setAction(Intent.ACTION_MAIN));
        assertTrue(wrongAction.create().get().isFinishing());
        // An invalid widget id also finishes the activity during onCreate and reports
        // RESULT_CANCELED.
        ActivityController<InventoryAppWidgetSettingsActivity> noId = Robolectric.buildActivity(
                InventoryAppWidgetSettingsActivity.class,
                InventoryAppWidgetSettingsActivity.IntentBuilder.newAppWidgetUpdater(app, AppWidgetManager.INVALID_APPWIDGET_ID).getIntent());
        assertTrue(noId.create().get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId.get()).getResultCode());
    }
}
