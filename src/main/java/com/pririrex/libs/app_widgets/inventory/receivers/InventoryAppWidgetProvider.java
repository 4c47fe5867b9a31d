/*
 * An app widget provider that draws each inventory widget from the activities table and per-widget
 * settings. It also forwards package add, change, replace and removal broadcasts to the
 * launcher-activity updater service. When widgets are deleted, it batches one settings-delete
 * operation per id and schedules them against the settings provider's authority. For updates, the
 * base class gets an AppWidgetsUpdater runnable. For each valid id, the runnable picks the stored
 * theme, fills slots from table rows by item_order, clears unclaimed slots, and pushes the result.
 */
package com.pririrex.libs.app_widgets.inventory.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pririrex.libs.app_db.services.LauncherActivitiesUpdaterService;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings;
import com.pririrex.libs.app_widgets.inventory.widgets.InventoryAppWidgetTheme;
import com.pririrex.libs.commons.providers.BaseAppWidgetProvider2;
import com.pririrex.libs.commons.services.AppShortcutService;
import com.pririrex.libs.commons.services.CPOExecutor;
import com.pririrex.libs.commons.utils.IntentUtils;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.utils.Strings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class InventoryAppWidgetProvider extends BaseAppWidgetProvider2 {

    private static final String CLASSNAME = "com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProvider";

    /**
     * Collects one LIKE delete per removed id and hands the whole list to a single CPOExecutor
     * schedule call. The authority is LibSettings' because the operations target its content URI.
     * An empty id array yields an empty batch.
     */
    @Override
    protected void deleteAppWidgetsSettings(Context context, int[] appWidgetIds) {
        List<ContentProviderOperation> cpo = new ArrayList<>();
        for (int appWidgetId : appWidgetIds)
            cpo.add(LibSettings.InventoryAppWidgets.getCpoToDeleteSettings(context, appWidgetId));

        new CPOExecutor.Builder(context)
                .authority(SimpleProvider.getAuthorities(context, LibSettings.class))
                .addOperations(cpo)
                .schedule();
    }

    /**
     * Returns the runnable that redraws the given ids; nothing is done until it is run.
     */
    @Override
    protected AppWidgetsUpdater newAppWidgetsUpdater(Context context,
                                                     int[] appWidgetIds) {
        return new AppWidgetsUpdater(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts update that package's launcher activities; everything else goes to
        // the base provider.
        final String action = intent.getAction();
        // Package broadcasts return early so the base provider never treats them as widget
        // updates. An added package that replaces another is left to the PACKAGE_REPLACED that follows.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The package name is the data URI's scheme-specific part, so
            // package:com.example.notes yields com.example.notes.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                LauncherActivitiesUpdaterService.schedulePackageUpdater(context, intent.getData().getSchemeSpecificPart());
            return;
        }
        if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action) ||
                Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                Intent.ACTION_PACKAGE_CHANGED.equals(action) ||
                Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            LauncherActivitiesUpdaterService.schedulePackageUpdater(context, intent.getData().getSchemeSpecificPart());
            return;
        }

        super.onReceive(context, intent);
    }

    /**
     * Holds the context and ids given at construction; the widget manager is fetched only when run
     * is called.
     */
    protected class AppWidgetsUpdater implements Runnable {

        private final Context mContext;
        private int[] mAppWidgetIds;
        private AppWidgetManager mAppWidgetManager;

        public AppWidgetsUpdater(Context context, int[] appWidgetIds) {
            mContext = context;
            mAppWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            mAppWidgetManager = AppWidgetManager.getInstance(mContext);

            // Themes and the table URI are resolved once and shared by every id in this run.
            final InventoryAppWidgetTheme[] themes = InventoryAppWidgetTheme.getThemes(mContext);
            final Uri contentUri = SimpleContract.getContentUri(mContext, InventoryAppWidgetActivitiesProvider.class, InventoryAppWidgetActivities.class);

            for (int appWidgetId : mAppWidgetIds) {
                // Skips invalid ids and ids the manager has no provider info for, so no view is
                // pushed for them.
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID
                        || mAppWidgetManager.getAppWidgetInfo(appWidgetId) == null) {
                    continue;
                }

                int themeIndex = LibSettings.InventoryAppWidgets.getThemeIndex(mContext, appWidgetId);
                // A stored index outside the theme list falls back to theme 0, so index 5 with 3
                // themes uses theme 0. This fallback needs at least one theme.
                if (themeIndex < 0 || themeIndex >= themes.length)
                    themeIndex = 0;
                final InventoryAppWidgetTheme theme = themes[themeIndex];

                RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), themes[themeIndex].appWidgetLayoutRes);
                // The RemoteViews is built fresh for each widget, so the content and slot
                // backgrounds must be set on every update.
                remoteViews.setInt(theme.contentViewId, "setBackgroundResource", theme.backgroundRes);
                for (InventoryAppWidgetTheme.Slot slot : theme.slots) {
                    remoteViews.setInt(slot.containerId, "setBackgroundResource", slot.backgroundRes);
                }

                // Marks which slots a row has filled, so the loop after the query clears only the
                // rest.
                boolean[] slotsState = new boolean[theme.slots.length];

                // Fetches only this widget's rows. The selection joins the column name, '=' and
                // the id, and passes no selection arguments and no sort order.
                Cursor cursor = mContext.getContentResolver().query(contentUri,
                        new String[]{
                                InventoryAppWidgetActivities.COLUMN_ICON_URI,
                                InventoryAppWidgetActivities.COLUMN_ITEM_ORDER,
                                InventoryAppWidgetActivities.COLUMN_PACKAGE,
                                InventoryAppWidgetActivities.COLUMN_CLASS},
                        Strings.join(InventoryAppWidgetActivities.COLUMN_APP_WIDGET_ID, '=', appWidgetId),
                        null,
                        null);
                // Declared outside the try so the finally block can recycle the bitmap decoded for
                // the last row read.
                Bitmap iconBitmap = null;
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // item_order is used directly as the slot index. With 4 slots, a row
                            // with order 4 or more is skipped, and orders are expected to be
                            // non-negative.
                            int slot = cursor.getInt(cursor.getColumnIndex(InventoryAppWidgetActivities.COLUMN_ITEM_ORDER));
                            if (slot >= theme.slots.length)
                                continue;

                            // If two rows share an order, the later row's icon and click handler
                            // overwrite the earlier one's in that slot.
                            slotsState[slot] = true;

                            String strIconUri = cursor.getString(cursor.getColumnIndex(InventoryAppWidgetActivities.COLUMN_ICON_URI));
                            String packageName = cursor.getString(cursor.getColumnIndex(InventoryAppWidgetActivities.COLUMN_PACKAGE));
                            String className = cursor.getString(cursor.getColumnIndex(InventoryAppWidgetActivities.COLUMN_CLASS));
                            // Reset for each row so a missing or failed icon shows no image
                            // instead of the previous row's bitmap.
                            iconBitmap = null;
                            if (!TextUtils.isEmpty(strIconUri)) {
                                InputStream isIcon = null;
                                try {
                                    // Open, read and close failures are printed and leave the
                                    // bitmap null. decodeStream also returns null for data it
                                    // cannot decode.
                                    isIcon = mContext.getContentResolver().openInputStream(Uri.parse(strIconUri));
                                    try {
                                        iconBitmap = BitmapFactory.decodeStream(isIcon);
                                    } finally {
                                        if (isIcon != null)
                                            isIcon.close();
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }

                            remoteViews.setImageViewBitmap(theme.slots[slot].slotId, iconBitmap);

                            // Both package and class are needed to build a launch target;
                            // otherwise the slot's click handler is cleared.
                            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                                ComponentName componentName = new ComponentName(packageName, className);
                                Intent startActivityIntent = AppShortcutService.newIntentToLaunchAppShortcut(mContext, componentName);
                                PendingIntent startActivityPendingIntent;
                                // From Android O, starting a background service from the
                                // background is restricted, so the click starts the shortcut
                                // service as a foreground service there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    startActivityPendingIntent =
                                            PendingIntent.getForegroundService(mContext, 0, startActivityIntent, IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
                                else
                                    startActivityPendingIntent =
                                            PendingIntent.getService(mContext, 0, startActivityIntent, IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
                                remoteViews.setOnClickPendingIntent(theme.slots[slot].containerId, startActivityPendingIntent);
                            } else {
                                remoteViews.setOnClickPendingIntent(theme.slots[slot].containerId, null);
                            }
                        } while (cursor.moveToNext());
                    } else {
                        // With no rows, every slot stays unmarked and the loop below clears all of
                        // them.
                        iconBitmap = null;
                    }

                    // Slots that no row claimed get no image and no click handler.
                    for (int i = 0; i < slotsState.length; i++)
                        if (!slotsState[i]) {
                            remoteViews.setImageViewBitmap(theme.slots[i].slotId, null);
                            remoteViews.setOnClickPendingIntent(theme.slots[i].containerId, null);
                        }

                    // Pushes the whole RemoteViews for this id, with theme, icons and click
                    // handlers together.
                    mAppWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                } finally {
                    // Closes the cursor and recycles the last decoded bitmap even if querying rows
                    // or the update throws.
                    if (cursor != null)
                        cursor.close();
                    if (iconBitmap != null)
                        iconBitmap.recycle();
                }
            }
        }
    }
}
