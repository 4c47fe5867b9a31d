/*
 * Configures one inventory app widget. Each theme is shown as a swipeable preview page. A spinner
 * of launcher-activity providers, declared in the activity's metadata, appears only when there are
 * two or more of them. A list of launcher activities can be long-pressed and dragged onto the
 * preview's slots. The slot map and the chosen provider are kept as extras on the activity's own
 * Intent, and every method reads and writes them through getIntent(). Slot changes arrive as a
 * local broadcast, update that map and are sent back to the previews as an array of slot icons.
 * Done saves the theme and provider, then schedules a batch that replaces this widget's stored
 * rows and updates the widgets before the activity finishes.
 */
package com.pririrex.libs.app_widgets.inventory.activities;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.AmateurFragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pririrex.libs.app_db.providers.LauncherActivityProvider;
import com.pririrex.libs.app_db.providers.LauncherActivityProvider.LauncherActivities;
import com.pririrex.libs.app_db.services.LauncherActivitiesUpdaterService;
import com.pririrex.libs.app_widgets.inventory.R;
import com.pririrex.libs.app_widgets.inventory.fragments.InventoryAppWidgetFragment;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings.InventoryAppWidgets;
import com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProvider;
import com.pririrex.libs.app_widgets.inventory.widgets.InventoryAppWidgetTheme;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;
import com.pririrex.libs.commons.services.CPOExecutor;
import com.pririrex.libs.commons.widgets.ViewPagerIndicator;
import com.pririrex.libs.commons.workers.UpdateAllWidgetsWorker;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.fad7.ActivityWithFragments.FragmentInfo;
import bratania.android.fad7.Fad7;
import bratania.android.res.Ids;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.pririrex.libs.commons.utils.Spinners.newSimpleArrayAdapter;
import static com.pririrex.libs.commons.utils.Views.shortVibrate;
import static bratania.android.simpleprovider.utils.CPOBuilder.newDelete;
import static bratania.android.simpleprovider.utils.CPOBuilder.newInsert;
import static bratania.android.simpleprovider.utils.Strings.join;

/**
 * Settings screen of an inventory app widget: lets the user pick a theme, an icon pack and the apps
 * placed in the inventory slots.
 */
public class InventoryAppWidgetSettingsActivity extends BaseActivityAppWidgetSettings {

    /**
     * Prefix for the private setting keys, the public action and extras, and the authority of
     * DUMMY_URI, so these names cannot collide with extras or actions of other classes.
     */
    private static final String CLASSNAME
            = "com.pririrex.libs.app_widgets.inventory.activities.InventoryAppWidgetSettingsActivity";

    /**
     * Authority-only base URI. newAppWidgetUpdater appends the configure action and the widget id
     * to it, so configure intents for different widget ids differ in their data and are not equal
     * under Intent.filterEquals.
     */
    private static final Uri DUMMY_URI = new Uri.Builder().authority(CLASSNAME).build();

    /**
     * Name of the activity metadata field which specifies the list of launcher-activity providers.
     *
     * <p><em>Format: {@code provider-1}, {@code provider-2}, {@code provider-3}, ...</em></p>
     */
    public static final String METADATA_LAUNCHER_ACTIVITY_PROVIDERS = "launcher_activity_providers";

    /**
     * Extra on this activity's own Intent holding the selected provider's ComponentName. It is
     * written by setupIconPacks() and the spinner listener, and read by
     * getLauncherActivityProviderName().
     */
    private static final String SETTING_KEY_LAUNCHER_ACTIVITY_PROVIDER = CLASSNAME
            + ".SETTING__LAUNCHER_ACTIVITY_PROVIDER";
    /**
     * Extra on this activity's own Intent holding a serializable HashMap from slot index to an
     * Intent. Each Intent carries the app component and, as its data, the icon URI.
     */
    private static final String SETTING_KEY_MAP_INVENTORY_VIEW_SLOTS = CLASSNAME
            + ".SETTING__MAP_INVENTORY_VIEW_SLOTS";

    /**
     * Broadcast-intent action: sent when an inventory-view slot has been changed. Extras:
     * <ul>
     *     <li>{@link #EXTRA_SLOT_INDEX}</li>
     *     <li>{@link #EXTRA_SLOT_INTENT}</li>
     * </ul>
     *
     * @see #EXTRA_SLOT_INDEX
     * @see #EXTRA_SLOT_INTENT
     */
    public static final String ACTION_INVENTORY_VIEW_SLOT_CHANGED = CLASSNAME
            + ".INVENTORY_VIEW_SLOT_CHANGED";

    /**
     * Value type: {@code int}.
     *
     * @see #ACTION_INVENTORY_VIEW_SLOT_CHANGED
     */
    public static final String EXTRA_SLOT_INDEX = CLASSNAME + ".SLOT_INDEX";

    /**
     * Value type: {@link Intent}.
     *
     * @see #ACTION_INVENTORY_VIEW_SLOT_CHANGED
     */
    public static final String EXTRA_SLOT_INTENT = CLASSNAME + ".SLOT_INTENT";

    /**
     * Handles only the icon-pack spinner. Other spinners using this listener are ignored.
     */
    private final OnItemSelectedListener mSpinnersOnItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(@NonNull AdapterView<?> parent,
                                   View view,
                                   int position,
                                   long id) {
            if (parent.getId() == R.id.iaw_f26c9f3d__spinner__icon_packs) {
                // The new provider is stored before the fragments are notified, because their
                // reload calls getLauncherActivityProviderName(), which reads this extra.
                getIntent().putExtra(
                        SETTING_KEY_LAUNCHER_ACTIVITY_PROVIDER,
                        ((LauncherActivityProviderInfo) parent.getItemAtPosition(position))
                                .providerName);
                // Walks the fragments registered through the ActivityWithFragments extra and looks
                // each one up by id. Only SettingsFragment instances are notified;
                // LauncherActivitiesFragment then restarts its loader against the new provider.
                ArrayList<FragmentInfo> fragmentList =
                        getIntent().getParcelableArrayListExtra(ActivityWithFragments.EXTRA_FRAGMENT_INFO_LIST);
                if (fragmentList != null) {
                    for (FragmentInfo fInfo : fragmentList) {
                        Fragment f = getSupportFragmentManager().findFragmentById(fInfo.id);
                        if (f instanceof SettingsFragment)
                            ((SettingsFragment) f).notifyLauncherActivityProviderChanged();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(@NonNull AdapterView<?> parent) {
        }
    };

    private ViewPager mPager;
    private ViewPagerIndicator mPagerIndicator;
    private InventoryAppWidgetFragmentAdapter mInventoryAppWidgetFragmentAdapter;

    /**
     * Receives slot changes over LocalBroadcastManager and keeps the slot map on the Intent up to
     * date. It then sends the whole slot layout to the preview fragments.
     */
    private final BroadcastReceiver mInternalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_INVENTORY_VIEW_SLOT_CHANGED.equals(action)) {
                // The changed slot overwrites any earlier entry for the same index. A missing
                // index extra becomes key -1, and a missing intent extra stores null for that
                // slot.
                HashMap<Integer, Intent> map = getMapInventorySlots();
                map.put(intent.getIntExtra(EXTRA_SLOT_INDEX, -1),
                        intent.getParcelableExtra(EXTRA_SLOT_INTENT));
                setMapInventorySlots(map);

                // Finds the highest slot key so the map can be turned into a dense array. For
                // example, keys {0, 3} give an array of length 4 with entries 1 and 2 left null.
                int maxIndex = -1;
                for (int k : map.keySet())
                    maxIndex = Math.max(maxIndex, k);

                // An empty map, or one whose keys are all below zero, sends nothing.
                if (maxIndex >= 0) {
                    Intent[] ret = new Intent[maxIndex + 1];
                    for (int k : map.keySet())
                        ret[k] = map.get(k);

                    // Sends the array to InventoryAppWidgetFragment instances, which redraw their
                    // slot icons from it.
                    LocalBroadcastManager.getInstance(InventoryAppWidgetSettingsActivity.this)
                            .sendBroadcast(new Intent(InventoryAppWidgetFragment
                                    .ACTION_UPDATE_SLOTS_ICONS)
                                    .putExtra(InventoryAppWidgetFragment
                                            .EXTRA_SLOTS_ICONS, ret));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and toolbar options are placed on the intent builder before super.onCreate(),
        // so they are in place when the base class's onCreate runs.
        assignIntentBuilder()
                .setUseToolbarAsActionBar()
                .setLayoutId(R.layout.iaw_f26c9f3d__activity__inventory_app_widget_settings);
        super.onCreate(savedInstanceState);

        // Must run before the pager adapter is created, because the adapter's getItem() reads the
        // slot map from the Intent.
        setupMapInventorySlots();

        // Registered for the whole life of the activity and unregistered in onDestroy().
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mInternalReceiver,
                        new IntentFilter(ACTION_INVENTORY_VIEW_SLOT_CHANGED));

        mPager = findViewById(R.id.iaw_f26c9f3d__pager);
        mPagerIndicator = findViewById(R.id.iaw_f26c9f3d__pager_indicator);
        // One preview page per theme returned by InventoryAppWidgetTheme.getThemes().
        mInventoryAppWidgetFragmentAdapter = new InventoryAppWidgetFragmentAdapter(
                this,
                getSupportFragmentManager());
        mPager.setAdapter(mInventoryAppWidgetFragmentAdapter);
        // The indicator follows page changes and is bound to the pager, so it tracks the current
        // theme.
        mPager.addOnPageChangeListener(mPagerIndicator);
        mPagerIndicator.setViewPager(mPager);
        // Restores the widget's saved theme. An index outside the page range falls back to page 0;
        // with 3 themes, a saved value of -1 or 5 opens page 0.
        int themeIndex = InventoryAppWidgets.getThemeIndex(this, getAppWidgetId());
        if (themeIndex < 0 || themeIndex >= mInventoryAppWidgetFragmentAdapter.getCount())
            themeIndex = 0;
        mPager.setCurrentItem(themeIndex);

        // Resolves the provider before the launcher-activities fragment is added, so the extra is
        // set when that fragment builds its loader.
        setupIconPacks();

        // The launcher-activities list is added to its container and loaded only after the
        // provider extra has been settled.
        assignIntentBuilder()
                .addFragment(LauncherActivitiesFragment.class,
                        R.id.iaw_f26c9f3d__fragment__launcher_activities);

        loadFragments();
    }

    /**
     * Fills the slot map from the stored rows of this widget, but only when the Intent does not
     * hold one yet. A map already on the Intent is never overwritten from the database. Rows with
     * an empty package or class are skipped. The item order becomes the slot index, and the icon
     * URI, when present, becomes the Intent's data.
     */
    private void setupMapInventorySlots() {
        if (getMapInventorySlots() != null)
            return;

        HashMap<Integer, Intent> map = new HashMap<>();

        Cursor c = getContentResolver()
                .query(SimpleContract.getContentUri(this,
                        InventoryAppWidgetActivitiesProvider.class,
                        InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities.class),
                        new String[]{
                                InventoryAppWidgetActivities.COLUMN_PACKAGE,
                                InventoryAppWidgetActivities.COLUMN_CLASS,
                                InventoryAppWidgetActivities.COLUMN_ITEM_ORDER,
                                InventoryAppWidgetActivities.COLUMN_ICON_URI},
                        join(InventoryAppWidgetActivities.COLUMN_APP_WIDGET_ID, '=',
                                getAppWidgetId()),
                        null, null);
        // The finally block closes the cursor whether the loop finishes or throws.
        try {
            if (c != null && c.moveToFirst())
                do {
                    String pkg = c.getString(c.getColumnIndex(InventoryAppWidgetActivities.COLUMN_PACKAGE));
                    if (TextUtils.isEmpty(pkg))
                        continue;
                    String cls = c.getString(c.getColumnIndex(InventoryAppWidgetActivities.COLUMN_CLASS));
                    if (TextUtils.isEmpty(cls))
                        continue;
                    int order = c.getInt(c.getColumnIndex(InventoryAppWidgetActivities.COLUMN_ITEM_ORDER));
                    String iconUri = c.getString(c.getColumnIndex(InventoryAppWidgetActivities.COLUMN_ICON_URI));
                    // An explicit component Intent, the same shape as the one the drag in
                    // AppAdapter carries and the one Done turns back into rows.
                    Intent intent = new Intent().setClassName(pkg, cls);
                    if (!TextUtils.isEmpty(iconUri))
                        intent.setData(Uri.parse(iconUri));
                    // When two rows share an order, the row read later replaces the earlier one.
                    map.put(order, intent);
                } while (c.moveToNext());
        } finally {
            if (c != null)
                c.close();
        }

        // Stored even when empty, so a later call returns early instead of querying again.
        setMapInventorySlots(map);
    }

    /**
     * Builds the list of usable providers from the comma-separated metadata value. Each entry is a
     * flattened component name such as "pkg.a/.ProviderOne". Each entry is trimmed, and blanks are
     * dropped. Entries whose provider lookup throws are skipped, as are those that are disabled or
     * do not answer LauncherActivityProvider.sayHi().
     */
    private void setupIconPacks() {
        List<LauncherActivityProviderInfo> list = null;

        try {
            ActivityInfo activityInfo = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo.metaData != null) {
                String metadata = activityInfo.metaData.getString(METADATA_LAUNCHER_ACTIVITY_PROVIDERS);
                if (!TextUtils.isEmpty(metadata)) {
                    String[] providerNames = metadata.split(",");
                    for (String s : providerNames) {
                        s = s.trim();
                        if (!TextUtils.isEmpty(s)) {
                            ComponentName providerName = ComponentName.unflattenFromString(s);
                            ProviderInfo providerInfo;
                            try {
                                // Any Throwable from the lookup, including one caused by an
                                // unparsable entry, skips only that entry.
                                providerInfo = SimpleProvider.getProviderInfo(this, providerName, 0);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                continue;
                            }

                            if (providerInfo != null && providerInfo.enabled
                                    && LauncherActivityProvider.sayHi(this, providerName)) {
                                CharSequence displayName = providerInfo.loadLabel(
                                        getPackageManager());

                                // The list is created lazily, so it stays null when nothing
                                // qualifies. Both null and empty are handled below.
                                if (list == null)
                                    list = new ArrayList<>();

                                list.add(new LauncherActivityProviderInfo(providerName,
                                        displayName));
                            }
                        }
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        // With no usable provider, the extra stays unset and getLauncherActivityProviderName()
        // falls back to this library's LauncherActivityProvider.
        if (list == null || list.isEmpty())
            return;

        // With exactly one provider, it is selected silently and the icon-pack group is not made
        // visible.
        if (list.size() == 1) {
            getIntent().putExtra(SETTING_KEY_LAUNCHER_ACTIVITY_PROVIDER,
                    list.get(0).providerName);
            return;
        }

        // Two or more providers: the icon-pack group is shown so the user can choose.
        findViewById(R.id.iaw_f26c9f3d__view_group__icon_packs)
                .setVisibility(View.VISIBLE);
        Spinner spinner = findViewById(R.id.iaw_f26c9f3d__spinner__icon_packs);
        spinner.setAdapter(newSimpleArrayAdapter(this, list,
                LauncherActivityProviderInfo.class));

        // Preselects the provider saved for this widget, or else the default saved by the last
        // Done. That value is stored in the extra even if it is not in the list, in which case the
        // spinner keeps its first item.
        ComponentName selectedProviderName
                = InventoryAppWidgets.getLauncherActivityProvider(this, getAppWidgetId());
        if (selectedProviderName == null)
            selectedProviderName = InventoryAppWidgets.getInitialLauncherActivityProvider(this);
        if (selectedProviderName != null) {
            getIntent().putExtra(SETTING_KEY_LAUNCHER_ACTIVITY_PROVIDER, selectedProviderName);

            for (int k = 0; k < list.size(); ++k)
                if (list.get(k).providerName.equals(selectedProviderName)) {
                    spinner.setSelection(k);
                    break;
                }
        }

        // The listener is attached only after the initial selection has been made.
        spinner.setOnItemSelectedListener(mSpinnersOnItemSelectedListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.iaw_f26c9f3d__activity__inventory_app_widget_settings, menu);

        return true;
    }

    /**
     * Done: saves the chosen provider both for this widget and as the default for the next widget,
     * and saves the current page as the theme index. It then rewrites this widget's activity rows
     * from the slot map.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iaw_f26c9f3d__action__done) {
            int appWidgetId = getAppWidgetId();
            int themeIndex = mPager.getCurrentItem();
            InventoryAppWidgetTheme theme = InventoryAppWidgetTheme.getThemes(this)[themeIndex];
            ComponentName launcherActivityProvider = getLauncherActivityProviderName();

            InventoryAppWidgets.setInitialLauncherActivityProvider(this, launcherActivityProvider);
            InventoryAppWidgets.setLauncherActivityProvider(this, appWidgetId,
                    launcherActivityProvider);
            InventoryAppWidgets.setThemeIndex(this, appWidgetId, themeIndex);

            // now, let's re-assign the apps to associate with appWidgetId
            Uri uriActivities = SimpleContract.getContentUri(this,
                    InventoryAppWidgetActivitiesProvider.class,
                    InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities.class);
            ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
            // The delete comes first in the batch, so the inserts that follow replace all of this
            // widget's earlier rows.
            cpos.add(newDelete(uriActivities,
                    join(InventoryAppWidgetActivities.COLUMN_APP_WIDGET_ID, '=', appWidgetId))
                    .build());

            HashMap<Integer, Intent> mapSlots = getMapInventorySlots();
            if (mapSlots != null)
                for (int k : mapSlots.keySet()) {
                    // Slots beyond the chosen theme's slot count are dropped. A map with key 7
                    // saved under a theme with 6 slots loses that entry.
                    if (k >= theme.slots.length)
                        continue;
                    Intent intent = mapSlots.get(k);
                    if (intent == null)
                        continue;

                    // The component comes from an explicit Intent built either in
                    // setupMapInventorySlots() or by the drag in AppAdapter.
                    ComponentName cn = intent.getComponent();
                    cpos.add(newInsert(uriActivities)
                            .withValue(InventoryAppWidgetActivities.COLUMN_APP_WIDGET_ID, appWidgetId)
                            .withValue(InventoryAppWidgetActivities.COLUMN_ITEM_ORDER, k)
                            .withValue(InventoryAppWidgetActivities.COLUMN_PACKAGE, cn.getPackageName())
                            .withValue(InventoryAppWidgetActivities.COLUMN_CLASS, cn.getClassName())
                            .withValue(InventoryAppWidgetActivities.COLUMN_ICON_URI, intent.getDataString())
                            .build());
                }

            // The operations run through CPOExecutor on the activities provider's authority. The
            // attached pending intent updates all InventoryAppWidgetProvider widgets.
            new CPOExecutor.Builder(this)
                    .authority(uriActivities.getAuthority())
                    .addOperations(cpos)
                    .pendingIntent(UpdateAllWidgetsWorker.buildPendingUpdate(InventoryAppWidgetSettingsActivity.this,
                            InventoryAppWidgetProvider.class))
                    .schedule();

            // Finishes with an OK result, which the base settings class reports for the widget.
            finishWithResultOk();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate(), so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInternalReceiver);

        super.onDestroy();
    }

    /**
     * Returns null until setMapInventorySlots() has stored a map on the Intent;
     * setupMapInventorySlots() relies on that null to decide whether to query.
     */
    @SuppressWarnings("unchecked")
    private HashMap<Integer, Intent> getMapInventorySlots() {
        return (HashMap<Integer, Intent>) getIntent()
                .getSerializableExtra(SETTING_KEY_MAP_INVENTORY_VIEW_SLOTS);
    }

    private void setMapInventorySlots(HashMap<Integer, Intent> mapSlots) {
        getIntent().putExtra(SETTING_KEY_MAP_INVENTORY_VIEW_SLOTS, mapSlots);
    }

    /**
     * Falls back to this app's own LauncherActivityProvider component when no provider has been
     * selected.
     */
    private ComponentName getLauncherActivityProviderName() {
        ComponentName ret = getIntent().getParcelableExtra(SETTING_KEY_LAUNCHER_ACTIVITY_PROVIDER);

        return ret != null ? ret : new ComponentName(this, LauncherActivityProvider.class);
    }

    /**
     * Supplies one InventoryAppWidgetFragment per theme, preloaded with the current slot icons.
     */
    private class InventoryAppWidgetFragmentAdapter extends AmateurFragmentStatePagerAdapter {
        private final Context mContext;
        private final InventoryAppWidgetTheme[] mThemes;

        public InventoryAppWidgetFragmentAdapter(Context context,
                                                 @NonNull FragmentManager fm) {
            super(fm);

            mContext = context;
            mThemes = InventoryAppWidgetTheme.getThemes(mContext);
        }

        @Override
        public int getCount() {
            return mThemes.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Sizes the icon array to the theme's slot count and fills index i from map key i.
            // Slots without an entry stay null, and map keys at or beyond the slot count are left
            // out.
            HashMap<Integer, Intent> mapSlots = getMapInventorySlots();
            Intent[] slotsIcons = new Intent[mThemes[position].slots.length];
            for (int i = 0; i < slotsIcons.length; ++i)
                slotsIcons[i] = mapSlots.get(i);
            return new InventoryAppWidgetFragment()
                    .setInventoryTheme(mThemes[position])
                    .setSlotsIcons(slotsIcons);
        }
    }

    /**
     * Base for fragments hosted in this activity that need the selected provider. The cast in
     * getLauncherActivityProviderName() requires this activity as host.
     */
    public static class SettingsFragment extends Fad7 {
        protected ComponentName getLauncherActivityProviderName() {
            return ((InventoryAppWidgetSettingsActivity) getActivity()).getLauncherActivityProviderName();
        }

        /**
         * Called when launcher activity provider ({@link LauncherActivityProvider}) has been changed.
         *
         * <p>Default implementation does nothing.</p>
         */
        protected void onLauncherActivityProviderChanged() {
        }

        /**
         * Call {@link #onLauncherActivityProviderChanged()}.
         */
        public void notifyLauncherActivityProviderChanged() {
            // Invoked by the spinner listener for every registered SettingsFragment.
            onLauncherActivityProviderChanged();
        }
    }

    /**
     * Builds the Intent that starts this activity for an existing widget.
     */
    public static class IntentBuilder extends BaseActivityAppWidgetSettings.IntentBuilder {
        /**
         * Creates new {@link Intent Intent} that launches
         * {@link InventoryAppWidgetSettingsActivity InventoryAppWidgetSettingsActivity} with
         * the action {@code android.appwidget.action.APPWIDGET_CONFIGURE}, which is used for widget
         * updater.
         */
        public static IntentBuilder newAppWidgetUpdater(Context context, int appWidgetId) {
            IntentBuilder ret = new IntentBuilder(context);

            // Adds the configure action, a per-widget data URI built on DUMMY_URI, and the widget
            // id extra that the base class reads back through getAppWidgetId().
            ret.getIntent()
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setData(DUMMY_URI.buildUpon()
                            .appendPath(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                            .appendPath(Integer.toString(appWidgetId))
                            .build())
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            return ret;
        }

        /**
         * Private, so instances come only from newAppWidgetUpdater().
         */
        private IntentBuilder(Context context) {
            super(context, InventoryAppWidgetSettingsActivity.class);
        }
    }

    /**
     * Shows the chosen provider's launcher activities in a grid whose column count fits the width.
     * It reloads when the provider changes and offers each item for dragging into a slot.
     */
    public static class LauncherActivitiesFragment extends SettingsFragment
            implements LoaderCallbacks<Cursor> {

        /**
         * The loader id is drawn from Ids.newUid() for each fragment instance and is checked in
         * every loader callback.
         */
        private final int mIdLoaderApps = Ids.newUid();

        private SwipeRefreshLayout mSwipeRefreshLayout;
        /**
         * Pull-to-refresh schedules the provider's database cleaner. The spinner keeps showing
         * until onLoadFinished() receives the next cursor.
         */
        private final SwipeRefreshLayout.OnRefreshListener mSwipeRefreshLayoutOnRefreshListener
                = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LauncherActivitiesUpdaterService.scheduleDatabaseCleaner(getContext(),
                        getLauncherActivityProviderName());
                mSwipeRefreshLayout.setRefreshing(true);
            }
        };

        private RecyclerView mRecyclerView;
        private AppAdapter mAppAdapter;
        private ProgressBar mProgressBar;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View ret = inflater.inflate(
                    R.layout.iaw_f26c9f3d__fragment__launcher_activities, container, false);

            mSwipeRefreshLayout = ret
                    .findViewById(R.id.iaw_f26c9f3d__swipe_refresh);
            mRecyclerView = ret.findViewById(R.id.iaw_f26c9f3d__recycler);
            mProgressBar = ret.findViewById(R.id.iaw_f26c9f3d__progress_bar);

            return ret;
        }

        @CallSuper
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mSwipeRefreshLayout
                    .setOnRefreshListener(mSwipeRefreshLayoutOnRefreshListener);

            // Four columns until setupRecyclerViewLayout() replaces them with a width-based count.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            mRecyclerView.setAdapter(mAppAdapter = new AppAdapter());

            setupRecyclerViewLayout();
        }

        /**
         * A new width, such as after rotation, needs a new column count.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            setupRecyclerViewLayout();
        }

        @CallSuper
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Starts or reconnects to the loader once the host activity exists.
            getLoaderManager().initLoader(mIdLoaderApps, null, this);
        }

        /**
         * Posts work that waits for the next global layout, removes its own listener, then sets
         * the span to floor(width / (icon size + 2 × padding)). For example, 1080 px / (48 + 2 ×
         * 8) = 16.875 gives 16 columns. A zero span, as when the view has no width yet, re-runs
         * the whole sequence. If the fragment is not added and resumed, or is detached or being
         * removed, nothing changes and nothing is retried.
         */
        private void setupRecyclerViewLayout() {
            //noinspection Java8LambdaCanBeUsed
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    final ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            //noinspection deprecation
                            if (vto.isAlive())
                                try {
                                    // Removed so the span is computed once per call rather than on
                                    // every layout.
                                    vto.removeOnGlobalLayoutListener(this);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                            if (isAdded() && !isDetached() && !isRemoving() && isResumed()) {
                                float itemSize = getResources().getDimension(R.dimen
                                        .iaw_f26c9f3d__app_icon__size)
                                        + getResources().getDimension(R.dimen
                                        .iaw_f26c9f3d__app_icon__padding) * 2f;
                                int spanCount = (int) Math.floor((float) mRecyclerView.getWidth()
                                        / itemSize);
                                if (spanCount == 0)
                                    setupRecyclerViewLayout();
                                else {
                                    ((GridLayoutManager) mRecyclerView.getLayoutManager())
                                            .setSpanCount(spanCount);
                                    //noinspection Java8LambdaCanBeUsed
                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted so the relayout with the new span count
                                            // happens after the current layout pass.
                                            mRecyclerView.requestLayout();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });
        }

        /**
         * Hides the grid and shows progress until onLoadFinished(). The authority is resolved from
         * the selected provider, so a restart after a provider change queries the new provider's
         * full launcher-activities table.
         */
        @Nullable
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == mIdLoaderApps) {
                mRecyclerView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                String authority = SimpleProvider.getAuthorities(getContext(), getLauncherActivityProviderName());

                return new CursorLoader(getContext(),
                        SimpleContract.getContentUri(authority, LauncherActivities.class),
                        null, null, null, null);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The adapter takes the new cursor, closing its previous one. The grid replaces the
            // progress bar, and any refresh indicator is cleared.
            if (loader.getId() == mIdLoaderApps) {
                mAppAdapter.changeCursor(data);
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor so the grid shows no items.
            if (loader.getId() == mIdLoaderApps) {
                mAppAdapter.changeCursor(null);
            }
        }

        @CallSuper
        @Override
        protected void onLauncherActivityProviderChanged() {
            super.onLauncherActivityProviderChanged();

            // Discards the current result and queries again using the provider now stored in the
            // activity's Intent.
            getLoaderManager().restartLoader(mIdLoaderApps, null, this);
        }

        /**
         * Binds a launcher-activities cursor to the grid. Column indices are cached in
         * changeCursor(), so they always match the current cursor.
         */
        private class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
            private Cursor mCursor;
            private int mColId, mColDisplayName, mColIconUri, mColPackage, mColClass;

            public class ViewHolder extends RecyclerView.ViewHolder {
                public final View contentView;
                public final ImageView imageIcon;
                public final TextView textName;

                public ViewHolder(View itemView) {
                    super(itemView);

                    contentView = itemView.findViewById(R.id.iaw_f26c9f3d__content);
                    imageIcon = itemView.findViewById(R.id.iaw_f26c9f3d__image__icon);
                    textName = itemView.findViewById(R.id.iaw_f26c9f3d__text__name);
                }
            }

            public AppAdapter() {
                // Stable ids come from the cursor's _ID column through getItemId().
                setHasStableIds(true);
            }

            @Override
            public int getItemCount() {
                return mCursor == null ? 0 : mCursor.getCount();
            }

            @Override
            public long getItemId(int position) {
                // Moves the shared cursor. Callers must pass a position below getItemCount().
                mCursor.moveToPosition(position);
                return mCursor.getLong(mColId);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View itemView = inflater.inflate(
                        R.layout.iaw_f26c9f3d__fragment__launcher_activities__list_item__app,
                        parent, false);

                return new ViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder,
                                         int position) {
                mCursor.moveToPosition(position);
                getItemId(position);
                String displayName = mCursor.getString(mColDisplayName);
                String iconUri = mCursor.getString(mColIconUri);
                final String packageName = mCursor.getString(mColPackage);
                final String className = mCursor.getString(mColClass);

                holder.textName.setText(displayName);
                final Uri iconUri0;
                // An empty icon URI clears the image, and a null URI is then also what the dragged
                // Intent carries as data.
                if (TextUtils.isEmpty(iconUri)) {
                    iconUri0 = null;
                    holder.imageIcon.setImageBitmap(null);
                } else {
                    iconUri0 = Uri.parse(iconUri);
                    holder.imageIcon.setImageURI(iconUri0);
                }

                //noinspection Java8LambdaCanBeUsed
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        shortVibrate(getContext());
                        ClipData clipData = new ClipData(null,
                                new String[]{InventoryAppWidgetTheme.MIMETYPE_SLOT_ICON},
                                new ClipData.Item(new Intent(null, iconUri0)
                                        .setClassName(packageName, className)));
                        holder.contentView.startDrag(clipData,
                                new View.DragShadowBuilder(holder.contentView),
                                InventoryAppWidgetTheme.class, 0);
                        return true;
                    }
                });
            }

            /**
             * Closes the previous cursor before taking the new one. Column indices are recomputed
             * only for a non-null cursor; with null, getItemCount() returns 0. The method is
             * synchronized on the adapter.
             */
            public synchronized void changeCursor(Cursor newCursor) {
                if (mCursor != null)
                    mCursor.close();
                mCursor = newCursor;

                if (mCursor != null) {
                    mColId = mCursor.getColumnIndex(LauncherActivities._ID);
                    mColDisplayName = mCursor.getColumnIndex(LauncherActivities.COLUMN_DISPLAY_NAME);
                    mColIconUri = mCursor.getColumnIndex(LauncherActivities.COLUMN_ICON_URI);
                    mColPackage = mCursor.getColumnIndex(LauncherActivities.COLUMN_PACKAGE);
                    mColClass = mCursor.getColumnIndex(LauncherActivities.COLUMN_CLASS);
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * One spinner entry: the provider's component plus its label. toString() returns the label, or
     * null when there is none.
     */
    private static class LauncherActivityProviderInfo {
        public final ComponentName providerName;
        public final CharSequence displayName;

        public LauncherActivityProviderInfo(ComponentName providerName,
                                            CharSequence displayName) {
            this.providerName = providerName;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName == null ? null : displayName.toString();
        }
    }
}
