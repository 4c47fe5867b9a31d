/*
 * Lists every placed instance of the inventory home-screen widget and previews each one in its
 * chosen theme, filled with the icons stored for its slots. The activity asks AppWidgetManager for
 * the widget ids bound to InventoryAppWidgetProvider, hands them to the inner adapter and switches
 * between the list and an empty-state text. The adapter starts one cursor loader per widget id the
 * first time that row is bound. It turns each loaded cursor into a slot-indexed array of icon URIs
 * and rebinds the rows when data arrives. Tapping a row opens the settings screen for that widget.
 */
package com.pririrex.libs.app_widgets.inventory.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.libs.app_widgets.inventory.R;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings;
import com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProvider;
import com.pririrex.libs.app_widgets.inventory.widgets.InventoryAppWidgetTheme;
import com.pririrex.libs.commons.utils.LanguageUtils;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.res.Ids;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.utils.Strings;
import bratania.android.wls.ToastsService;

public class InventoryAppWidgetManagerActivity extends ActivityWithFragments {

    @SuppressWarnings("UnusedDeclaration")
    private static final String CLASSNAME = "com.pririrex.libs.app_widgets.inventory.activities.InventoryAppWidgetManagerActivity";

    private RecyclerView mRecyclerView;
    private View mTextNoWidgets;
    private InventoryAppWidgetsAdapter mInventoryAppWidgetsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Home-as-up is shown only when this activity is not the root of its task, so the up arrow
        // appears only when there is a screen below it.
        assignIntentBuilder()
                .setUseToolbarAsActionBar()
                .setHomeAsUp(!isTaskRoot())
                .setPadding(Padding.ALL)
                .setLayoutId(R.layout.iaw_f26c9f3d__activity__inventory_app_widget_manager);
        super.onCreate(savedInstanceState);

        mRecyclerView = findViewById(R.id.iaw_f26c9f3d__recycler);
        mTextNoWidgets = findViewById(R.id.iaw_f26c9f3d__text__no_widgets);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mInventoryAppWidgetsAdapter = new InventoryAppWidgetsAdapter(this, getSupportLoaderManager());
        mRecyclerView.setAdapter(mInventoryAppWidgetsAdapter);

        // The same method runs again from the refresh menu action, so both paths share the list
        // and empty-state switching.
        updateInventoryAppWidgetsAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.iaw_f26c9f3d__activity__inventory_app_widget_manager, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh re-reads the widget ids only; widget ids that already have a loader keep it, and
        // only newly seen ids get a loader when their row is bound.
        if (item.getItemId() == R.id.iaw_f26c9f3d__action__refresh) {
            updateInventoryAppWidgetsAdapter();
            ToastsService.toastShort(getContext(), R.string.iaw_f26c9f3d__refreshed);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateInventoryAppWidgetsAdapter() {
        final int[] appWidgetIds = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, InventoryAppWidgetProvider.class));
        mInventoryAppWidgetsAdapter.setAppWidgetIds(appWidgetIds);

        // getItemCount also returns 0 when AppWidgetManager gave no ids, so the empty-state text
        // shows in that case too.
        if (mInventoryAppWidgetsAdapter.getItemCount() > 0) {
            mTextNoWidgets.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mTextNoWidgets.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets every resource lookup in this activity use the locale
        // chosen by LanguageUtils.
        super.attachBaseContext(LanguageUtils.updateLocale(newBase));
    }

    private class InventoryAppWidgetsAdapter
            extends RecyclerView.Adapter<InventoryAppWidgetsAdapter.ViewHolder>
            implements LoaderManager.LoaderCallbacks<Cursor> {

        private final Context mContext;
        private final LoaderManager mLoaderManager;
        private final InventoryAppWidgetTheme[] mThemes;
        /**
         * Maps widget id to loader id; onCreateLoader and changeCursor look it up in reverse, from
         * loader id back to widget id, via indexOfValue.
         */
        private final SparseIntArray mMapAppWidgetIdsLoaderIds = new SparseIntArray();
        /**
         * Holds the last cursor delivered for each widget, so the previous one can be closed when
         * a new cursor or null replaces it.
         */
        private final SparseArray<Cursor> mMapAppWidgetIdsCursors = new SparseArray<>();
        /**
         * <@example {Uri1, Uri2, Uri3, null, null}>
         */
        private final SparseArray<Uri[]> mMapAppWidgetIdsSlots = new SparseArray<>();

        /**
         * Stays null until setAppWidgetIds is called, which getItemCount treats as an empty list.
         */
        private int[] mAppWidgetIds;

        /**
         * Inflates the theme's own widget layout into the stub, so a holder can only show one
         * theme; this is why the view type is the theme index.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final InventoryAppWidgetTheme theme;
            public final View contentView;
            public final ImageView[] imageViews;
            public final FrameLayout[] containerViews;

            public ViewHolder(View itemView,
                              InventoryAppWidgetTheme theme) {
                super(itemView);

                this.theme = theme;

                final ViewStub stub = itemView.findViewById(R.id.iaw_f26c9f3d__stub);
                stub.setLayoutResource(theme.appWidgetLayoutRes);
                stub.inflate();

                contentView = itemView.findViewById(theme.contentViewId);

                // imageViews and containerViews are parallel to theme.slots, so index i always
                // refers to the same slot in all three.
                imageViews = new ImageView[theme.slots.length];
                for (int i = 0; i < theme.slots.length; ++i) {
                    imageViews[i] = itemView.findViewById(theme.slots[i].slotId);
                }

                containerViews = new FrameLayout[theme.slots.length];
                for (int i = 0; i < theme.slots.length; ++i) {
                    containerViews[i] = itemView.findViewById(theme.slots[i].containerId);
                }
            }
        }

        public InventoryAppWidgetsAdapter(Context context, LoaderManager loaderManager) {
            super();

            mContext = context;
            mLoaderManager = loaderManager;
            mThemes = InventoryAppWidgetTheme.getThemes(mContext);
            // Stable ids are the widget ids themselves, returned by getItemId.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mAppWidgetIds == null ? 0 : mAppWidgetIds.length;
        }

        @Override
        public long getItemId(int position) {
            return mAppWidgetIds[position];
        }

        @Override
        public int getItemViewType(int position) {
            final int theme = LibSettings.InventoryAppWidgets
                    .getThemeIndex(mContext, mAppWidgetIds[position]);
            // An out-of-range stored index falls back to the first theme; with 3 themes, an index
            // of -1 or 5 gives 0. changeCursor applies the same clamp, so the slot array it builds
            // has the length this holder expects.
            return theme < 0 || theme >= mThemes.length ? 0 : theme;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is always a valid index here because getItemViewType clamps it.
            final InventoryAppWidgetTheme theme = mThemes[viewType];
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout
                                    .iaw_f26c9f3d__activity__inventory_app_widget_manager__list_item__inventory_app_widget,
                            parent, false);
            return new ViewHolder(view, theme);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final int appWidgetId = mAppWidgetIds[position];

            final InventoryAppWidgetTheme theme = mThemes[holder.getItemViewType()];
            // A loader is started only on the first bind of a widget id; later binds reuse
            // whatever slots that loader has already produced.
            if (mMapAppWidgetIdsLoaderIds.indexOfKey(appWidgetId) < 0) {
                // The widget id is stored before initLoader runs, because onCreateLoader may be
                // called during initLoader and needs the reverse lookup to succeed.
                final int loaderId = Ids.newUid();
                mMapAppWidgetIdsLoaderIds.put(appWidgetId, loaderId);
                //noinspection unchecked
                mLoaderManager.initLoader(loaderId, null, this);
            }

            // Every slot visual is reset below because a recycled holder may still show another
            // widget's icons.
            holder.contentView.setBackgroundResource(theme.backgroundRes);

            final ViewGroup.LayoutParams contentViewLayoutParams = holder.contentView.getLayoutParams();
            if (contentViewLayoutParams != null) {
                // Forcing wrap-content width makes the preview only as wide as the theme layout's
                // slots rather than the width the layout file declares.
                contentViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.contentView.setLayoutParams(contentViewLayoutParams);
            }

            for (int i = 0; i < theme.slots.length; ++i) {
                holder.containerViews[i].setBackgroundResource(theme.slots[i].backgroundRes);
                holder.containerViews[i].setForeground(null);
                holder.imageViews[i].setImageBitmap(null);
            }

            final Uri[] slots = mMapAppWidgetIdsSlots.get(appWidgetId);
            if (slots != null) {
                // The min bound guards against a slot array built for a different slot count than
                // this holder's, for example after the widget's theme changed between load and
                // bind.
                for (int i = 0; i < Math.min(slots.length, holder.imageViews.length); ++i)
                    if (slots[i] != null) {
                        holder.imageViews[i].setImageURI(slots[i]);
                    }
            }

            // appWidgetId is captured per bind, so a recycled row always opens the settings for
            // the widget it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InventoryAppWidgetSettingsActivity
                            .IntentBuilder.newAppWidgetUpdater(
                            InventoryAppWidgetsAdapter.this.mContext, appWidgetId)
                            .setHomeAsUp(true)
                            .start();
                }
            });
        }

        public void setAppWidgetIds(int... ids) {
            mAppWidgetIds = ids;
            // A full-data notification is used because the new id array can differ in length and
            // order from the old one.
            notifyDataSetChanged();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Recovers the widget id from the loader id; the where clause built below limits rows
            // to that single widget.
            final int appWidgetId = mMapAppWidgetIdsLoaderIds.keyAt(mMapAppWidgetIdsLoaderIds.indexOfValue(id));
            return new CursorLoader(
                    getContext(),
                    SimpleContract.getContentUri(mContext,
                            InventoryAppWidgetActivitiesProvider.class,
                            InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities.class),
                    new String[]{InventoryAppWidgetActivities.COLUMN_ICON_URI, InventoryAppWidgetActivities.COLUMN_ITEM_ORDER},
                    Strings.join(InventoryAppWidgetActivities.COLUMN_APP_WIDGET_ID, '=', appWidgetId),
                    null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Loader ids are unique per widget, so the loader id alone identifies which widget's
            // data changed.
            changeCursor(loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Passing null closes the held cursor and drops the slots, so the row falls back to
            // empty slots.
            changeCursor(loader.getId(), null);
        }

        private void changeCursor(int loaderId, Cursor cursor) {
            final int appWidgetId = mMapAppWidgetIdsLoaderIds.keyAt(mMapAppWidgetIdsLoaderIds.indexOfValue(loaderId));

            // The new cursor is stored before the old one is closed, so the map never holds a
            // closed cursor.
            final Cursor oldCursor = mMapAppWidgetIdsCursors.get(appWidgetId);
            mMapAppWidgetIdsCursors.put(appWidgetId, cursor);
            if (oldCursor != null) oldCursor.close();
            // Old slots are cleared first, so an empty result leaves the row with no icons rather
            // than stale ones.
            mMapAppWidgetIdsSlots.delete(appWidgetId);

            if (cursor != null && cursor.moveToFirst()) {
                int theme = LibSettings.InventoryAppWidgets.getThemeIndex(mContext, appWidgetId);
                // Same clamp as getItemViewType, keeping the slot count in step with the holder's
                // views.
                if (theme < 0 || theme >= mThemes.length) theme = 0;
                final Uri[] newSlots = new Uri[mThemes[theme].slots.length];

                final int columnIconUriIndex = cursor.getColumnIndex(InventoryAppWidgetActivities.COLUMN_ICON_URI);
                final int columnItemOrderIndex = cursor.getColumnIndex(InventoryAppWidgetActivities.COLUMN_ITEM_ORDER);
                String iconUri;
                int itemOrder;
                do {
                    iconUri = cursor.getString(columnIconUriIndex);
                    itemOrder = cursor.getInt(columnItemOrderIndex);
                    // Rows whose order does not fit are skipped, as are rows with an empty icon;
                    // with 4 slots, an order of 5 is dropped. If two rows share an order, the
                    // later row wins.
                    if (itemOrder < newSlots.length && !TextUtils.isEmpty(iconUri))
                        newSlots[itemOrder] = Uri.parse(iconUri);
                } while (cursor.moveToNext());

                mMapAppWidgetIdsSlots.put(appWidgetId, newSlots);
            }

            // Every row is rebound because widget-to-position mapping is not tracked here, only
            // widget-to-slots.
            notifyDataSetChanged();
        }
    }
}
