/*
 * Shows a row of inventory slots whose layout, backgrounds and slot count come from a theme stored
 * in the fragment arguments, and lets the user drag a slot's icon onto another slot. Slot contents
 * live in the arguments as an array of Intents, one per slot, whose data URI is the icon. The
 * array can be written by the setter, by a local broadcast, or from a cursor loaded for the app
 * widget id, and each of these paths then calls updateSlotsIcons to repaint. Drags never edit the
 * array themselves: a drop sends slot-changed broadcasts naming slot indexes for the settings
 * activity. The arguments bundle must exist before any setter is called, and the theme must be set
 * before the view is created.
 */
package com.pririrex.libs.app_widgets.inventory.fragments;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pririrex.libs.app_widgets.inventory.R;
import com.pririrex.libs.app_widgets.inventory.activities.InventoryAppWidgetSettingsActivity;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities;
import com.pririrex.libs.app_widgets.inventory.widgets.InventoryAppWidgetTheme;
import com.pririrex.libs.commons.utils.Views;

import bratania.android.fad7.Fad7;
import bratania.android.res.Ids;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.utils.Strings;

/**
 * All state that must survive recreation is kept in the arguments bundle. The view arrays are
 * index-aligned with the theme's slots, so slot i's container, image view and icon intent share
 * the same index.
 */
public class InventoryAppWidgetFragment extends Fad7 implements LoaderManager.LoaderCallbacks<Cursor> {

    @SuppressWarnings("unused")
    private static final String CLASSNAME = InventoryAppWidgetFragment.class.getName();

    /**
     * Read in onViewCreated, updateSlotsIcons and changeCursorData, so it must be set before the
     * view is created.
     */
    public static final String EXTRA_INVENTORY_THEME = CLASSNAME + ".INVENTORY_THEME";
    /**
     * Extra: elements of this array can be {@code null}, which means empty.
     */
    public static final String EXTRA_SLOTS_ICONS = CLASSNAME + ".SLOTS_ICONS";
    /**
     * Whether this key is present decides whether onActivityCreated starts the cursor loader at
     * all.
     */
    public static final String EXTRA_APP_WIDGET_ID = CLASSNAME + ".APP_WIDGET_ID";

    /**
     * Listened for through LocalBroadcastManager; the broadcast's EXTRA_SLOTS_ICONS array replaces
     * the stored one wholesale.
     */
    public static final String ACTION_UPDATE_SLOTS_ICONS = CLASSNAME + ".UPDATE_SLOTS_ICONS";

    /**
     * Extra.
     */
    private static final String EXTRA_SOURCE_INDEX = CLASSNAME + ".SOURCE_INDEX";

    /**
     * Containers are the drop targets, one per theme slot.
     */
    private View[] mContainerViews;
    /**
     * Image views show the icons and start drags on long click.
     */
    private ImageView[] mImageViews;

    /**
     * Owned here: the previous cursor is closed whenever a new one (or null) replaces it.
     */
    private Cursor mCursorData;
    /**
     * Id of the current loader; every callback compares against it so results from other loaders
     * are ignored.
     */
    private int mIdLoaderData;

    /**
     * The generic return type lets subclasses chain setters without casting; the value is written
     * straight into the existing arguments bundle.
     */
    public <T extends InventoryAppWidgetFragment> T setInventoryTheme(InventoryAppWidgetTheme theme) {
        getArguments().putParcelable(EXTRA_INVENTORY_THEME, theme);
        // noinspection unchecked
        return (T) this;
    }

    /**
     * Passing null removes the key, which makes updateSlotsIcons clear every image.
     */
    public <T extends InventoryAppWidgetFragment> T setSlotsIcons(Intent[] intents) {
        if (intents != null)
            getArguments().putParcelableArray(EXTRA_SLOTS_ICONS, intents);
        else
            getArguments().remove(EXTRA_SLOTS_ICONS);
        // noinspection unchecked
        return (T) this;
    }

    public <T extends InventoryAppWidgetFragment> T setAppWidgetId(int appWidgetId) {
        getArguments().putInt(EXTRA_APP_WIDGET_ID, appWidgetId);
        // noinspection unchecked
        return (T) this;
    }

    /* BEGIN: Fragment methods */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outer layout only holds a stub; the theme's own layout replaces it in onViewCreated.
        return inflater.inflate(R.layout.iaw_f26c9f3d__fragment__inventory_app_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final InventoryAppWidgetTheme inventoryTheme = getArguments().getParcelable(EXTRA_INVENTORY_THEME);

        final ViewStub viewStub = view.findViewById(R.id.iaw_f26c9f3d__stub);
        // The stub's layout is chosen per theme, so the same fragment can show different widget
        // designs.
        viewStub.setLayoutResource(inventoryTheme.appWidgetLayoutRes);
        final View rootView = viewStub.inflate();

        {
            final View contentView = rootView.findViewById(inventoryTheme.contentViewId);
            // The content view takes the theme background, and its width is forced to WRAP_CONTENT
            // whatever the theme layout says; this is skipped when it has no layout params.
            contentView.setBackgroundResource(inventoryTheme.backgroundRes);
            final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(layoutParams);
            }
        }

        // Both arrays are sized by the theme's slot count, which bounds every later loop over
        // slots.
        mContainerViews = new View[inventoryTheme.slots.length];
        mImageViews = new ImageView[inventoryTheme.slots.length];

        // Each slot's containerId and slotId must resolve in the inflated theme layout.
        for (int i = 0; i < inventoryTheme.slots.length; i++) {
            mContainerViews[i] = rootView.findViewById(inventoryTheme.slots[i].containerId);
            mContainerViews[i].setBackgroundResource(inventoryTheme.slots[i].backgroundRes);
            mContainerViews[i].setOnDragListener(mContainerViewsOnDragListener);
            mImageViews[i] = rootView.findViewById(inventoryTheme.slots[i].slotId);
            mImageViews[i].setOnLongClickListener(mImageViewsOnLongClickListener);
        }

        // Paints whatever icons are already in the arguments, such as those given through
        // setSlotsIcons before the view existed.
        updateSlotsIcons();
    }// onViewCreated()

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and unregistered in onDestroy; the receiver repaints through
        // mImageViews, which onViewCreated has already filled.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mInternalReceiver, new IntentFilter(ACTION_UPDATE_SLOTS_ICONS));

        // Without a widget id, icons come only from the setter and the broadcast.
        if (getArguments().containsKey(EXTRA_APP_WIDGET_ID)) {
            // A fresh id is taken each time, and the loader callbacks match on it to ignore other
            // loaders; the loader of a previous view is destroyed first.
            getLoaderManager().destroyLoader(mIdLoaderData);
            mIdLoaderData = Ids.newUid();
            getLoaderManager().initLoader(mIdLoaderData, null, this);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mInternalReceiver);
        super.onDestroy();
    }

    /* BEGIN: LoaderManager.LoaderCallbacks methods */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id gets null.
        if (id == mIdLoaderData) {
            final int appWidgetId = getArguments().getInt(EXTRA_APP_WIDGET_ID);
            // Queries the activities provider for class, icon URI, item order and package, with a
            // selection built by Strings.join from the app widget id column, '=' and this widget's
            // id; there are no selection args or sort order.
            return new CursorLoader(getContext(),
                    SimpleContract.getContentUri(getContext(),
                            InventoryAppWidgetActivitiesProvider.class,
                            InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities.class),
                    new String[]{
                            InventoryAppWidgetActivities.COLUMN_CLASS,
                            InventoryAppWidgetActivities.COLUMN_ICON_URI,
                            InventoryAppWidgetActivities.COLUMN_ITEM_ORDER,
                            InventoryAppWidgetActivities.COLUMN_PACKAGE},
                    Strings.join(InventoryAppWidgetActivities.COLUMN_APP_WIDGET_ID, '=', appWidgetId),
                    null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results from a stale loader id are dropped.
        if (loader.getId() == mIdLoaderData) changeCursorData(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the cursor is released by passing null, which also clears all icons.
        if (loader.getId() == mIdLoaderData) changeCursorData(null);
    }

    /* END: LoaderManager.LoaderCallbacks methods */

    /* END: Fragment methods */

    private void updateSlotsIcons() {
        // The stored Parcelable[] is copied into an Intent[] element by element. Only the first
        // min(slot count, array length) slots are touched: with 4 slots and a 2-entry array, slots
        // 0 and 1 are updated and slots 2 and 3 keep their previous images. A null entry, or an
        // intent without data, clears that slot's image. With no array at all, every image is
        // cleared.
        final InventoryAppWidgetTheme inventoryTheme = getArguments().getParcelable(EXTRA_INVENTORY_THEME);
        Parcelable[] tempParcels = getArguments().getParcelableArray(EXTRA_SLOTS_ICONS);
        if (tempParcels != null) {
            final Intent[] slotsIcons = new Intent[tempParcels.length];
            for (int i = 0; i < tempParcels.length; i++) {
                slotsIcons[i] = (Intent) tempParcels[i];
            }
            for (int i = 0; i < Math.min(inventoryTheme.slots.length, slotsIcons.length); i++) {
                if (slotsIcons[i] != null && slotsIcons[i].getData() != null)
                    mImageViews[i].setImageURI(slotsIcons[i].getData());
                else mImageViews[i].setImageBitmap(null);
            }
        } else for (ImageView eachImage : mImageViews) eachImage.setImageBitmap(null);
    }// updateSlotsIcons()

    /**
     * Replaces the owned cursor and rebuilds the icon array indexed by each row's item order. For
     * example, with 6 slots and rows with orders 0 and 3, entries 0 and 3 are filled and the other
     * four stay null. The array is then stored in the arguments and repainted.
     */
    private void changeCursorData(Cursor newCursor) {
        // Close the old cursor first
        if (mCursorData != null) mCursorData.close();
        mCursorData = newCursor;

        Intent[] slotsIcons = null;
        // An empty or null cursor leaves slotsIcons null, so every image is cleared.
        if (mCursorData != null && mCursorData.moveToFirst()) {
            final InventoryAppWidgetTheme inventoryTheme = getArguments().getParcelable(EXTRA_INVENTORY_THEME);
            slotsIcons = new Intent[inventoryTheme.slots.length];

            // Column indexes are looked up once, before the row loop.
            int columnIconUri = mCursorData.getColumnIndex(InventoryAppWidgetActivities.COLUMN_ICON_URI);
            int columnItemOrder = mCursorData.getColumnIndex(InventoryAppWidgetActivities.COLUMN_ITEM_ORDER);
            int columnPackage = mCursorData.getColumnIndex(InventoryAppWidgetActivities.COLUMN_PACKAGE);
            int columnClass = mCursorData.getColumnIndex(InventoryAppWidgetActivities.COLUMN_CLASS);

            do {
                String iconUri = mCursorData.getString(columnIconUri);
                int itemOrder = mCursorData.getInt(columnItemOrder);
                String pkgName = mCursorData.getString(columnPackage);
                String className = mCursorData.getString(columnClass);

                // Rows whose order is at or past the slot count are dropped, and a later row with
                // the same order overwrites an earlier one.
                if (itemOrder < slotsIcons.length) {
                    slotsIcons[itemOrder] = new Intent()
                            .setClassName(pkgName, className);
                    // The icon URI is optional. Without it the slot still holds an intent, so it
                    // can be dragged, but updateSlotsIcons shows it as empty.
                    if (!TextUtils.isEmpty(iconUri)) slotsIcons[itemOrder].setData(Uri.parse(iconUri));
                }
            } while (mCursorData.moveToNext());
        }// if

        // A null array is stored as a null value, so getParcelableArray returns null and all
        // images are cleared.
        getArguments().putParcelableArray(EXTRA_SLOTS_ICONS, slotsIcons);

        updateSlotsIcons();
    }// changeCursorData()

    private final BroadcastReceiver mInternalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast's array may be missing, which clears every image just as a null array
            // does.
            if (ACTION_UPDATE_SLOTS_ICONS.equals(action)) {
                getArguments().putParcelableArray(EXTRA_SLOTS_ICONS,
                        intent.getParcelableArrayExtra(EXTRA_SLOTS_ICONS));
                updateSlotsIcons();
            }
        }
    };

    /**
     * Used for dragging items from a slot to another slot.
     */
    private final View.OnLongClickListener mImageViewsOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The slot is found by comparing view identity against the image views.
            int slotIndex = -1;
            for (int i = 0; i < mImageViews.length; i++) {
                if (mImageViews[i] == v) {
                    slotIndex = i;
                    break;
                }
            }
            // The long click is consumed even when the view is not one of the slots.
            if (slotIndex < 0) return true;

            Parcelable[] tempParcels = getArguments().getParcelableArray(EXTRA_SLOTS_ICONS);
            if (tempParcels != null) {
                final Intent[] slotsIcons = new Intent[tempParcels.length];
                for (int i = 0; i < tempParcels.length; i++) {
                    slotsIcons[i] = (Intent) tempParcels[i];
                }
                // An empty slot has nothing to drag
                if (slotIndex < slotsIcons.length && slotsIcons[slotIndex] != null) {
                    // The clip carries the slot's intent tagged with its source index, and the
                    // local state carries the same index as an Integer for the drag listener.
                    v.startDrag(new ClipData(null,
                                    new String[]{InventoryAppWidgetTheme.MIMETYPE_SLOT_ICON},
                                    new ClipData.Item(slotsIcons[slotIndex].putExtra(EXTRA_SOURCE_INDEX, slotIndex))),
                            new View.DragShadowBuilder(v), slotIndex, 0);
                    Views.shortVibrate(getContext());
                }
            }
            return true;
        }
    };

    private final View.OnDragListener mContainerViewsOnDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The return value matters most for DRAG_STARTED: a container that returns false there
            // gets no further events for that drag.
            boolean consumed = false;
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only drags whose clip declares the slot-icon MIME type are accepted.
                    consumed = event.getClipDescription().hasMimeType(InventoryAppWidgetTheme.MIMETYPE_SLOT_ICON);
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    consumed = true;
                    // The pressed state is used as the hover highlight while a drag is over this
                    // container.
                    v.setPressed(true);
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    consumed = true;
                    // A false result means no view accepted the drop. A slot-changed broadcast is
                    // then sent with the source index and no intent, the same shape as the source
                    // broadcast on a successful move. Every container that accepted the drag
                    // receives DRAG_ENDED, so this is sent once per such container.
                    if (!event.getResult() && event.getLocalState() instanceof Integer) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                                new Intent(InventoryAppWidgetSettingsActivity.ACTION_INVENTORY_VIEW_SLOT_CHANGED)
                                        .putExtra(InventoryAppWidgetSettingsActivity.EXTRA_SLOT_INDEX,
                                                (int) event.getLocalState()));
                    }
                    v.setPressed(false);
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    consumed = true;
                    v.setPressed(false);
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    consumed = true;
                    v.setPressed(true);
                    break;

                case DragEvent.ACTION_DROP:
                    consumed = true;
                    ClipData clipData = event.getClipData();
                    // Only clips with exactly one item are handled.
                    if (clipData.getItemCount() == 1) {
                        Intent slotIntent = clipData.getItemAt(0).getIntent();
                        if (slotIntent != null) {
                            // The target slot is found by comparing view identity against the
                            // containers.
                            int lookingForSlotIndex = -1;
                            for (int i = 0; i < mContainerViews.length; i++) {
                                if (mContainerViews[i] == v) {
                                    lookingForSlotIndex = i;
                                    break;
                                }
                            }

                            // Don't update anything if slot is the same.
                            int sourceIndex = -1;
                            // The local state is only present for drags started in this same
                            // activity; otherwise sourceIndex stays -1 and only the target
                            // broadcast is sent.
                            if (event.getLocalState() instanceof Integer) {
                                sourceIndex = (int) event.getLocalState();
                            }

                            // Dropping a slot onto itself does nothing, e.g. source 2 onto target
                            // 2. Moving from 2 to 5 sends a broadcast for slot 2 with no intent,
                            // then one for slot 5 carrying the intent.
                            if (lookingForSlotIndex >= 0 && sourceIndex != lookingForSlotIndex) {
                                LocalBroadcastManager localBroadcastManager
                                        = LocalBroadcastManager.getInstance(getContext());

                                // To mark the source icon as empty, if needed
                                if (sourceIndex >= 0)
                                    localBroadcastManager.sendBroadcast(new Intent(InventoryAppWidgetSettingsActivity
                                            .ACTION_INVENTORY_VIEW_SLOT_CHANGED)
                                            .putExtra(InventoryAppWidgetSettingsActivity.EXTRA_SLOT_INDEX, sourceIndex));

                                // To mark the new icon for the new slot
                                localBroadcastManager.sendBroadcast(new Intent(InventoryAppWidgetSettingsActivity
                                        .ACTION_INVENTORY_VIEW_SLOT_CHANGED)
                                        .putExtra(InventoryAppWidgetSettingsActivity.EXTRA_SLOT_INDEX, lookingForSlotIndex)
                                        .putExtra(InventoryAppWidgetSettingsActivity.EXTRA_SLOT_INTENT,
                                                slotIntent));

                                Views.shortVibrate(getContext());
                            }
                        }// if
                    }// if
                    // The highlight is cleared after every drop, handled or not.
                    v.setPressed(false);
                    break;
            }
            return consumed;
        }
    };

}
