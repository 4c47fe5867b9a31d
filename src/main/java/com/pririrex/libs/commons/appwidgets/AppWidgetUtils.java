/*
 * Finds the app widget IDs that belong to given provider classes and asks those providers to
 * redraw. Single-class methods send one ACTION_APPWIDGET_UPDATE broadcast carrying every ID. The
 * array-of-classes methods first look up which class owns each ID and then send one broadcast per
 * ID. It also holds view setter names as strings and minimum widget sizes in dp.
 */
package com.pririrex.libs.commons.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetUtils
{

    //==============================================================================================
    // STATIC VARIABLES
    //==============================================================================================

    private static final String CLASSNAME                        = AppWidgetUtils.class.getName();

    /**
     * View setter method names kept as string constants for calls that take a method by name.
     */
    public static final  String METHOD_NAME_setAlpha             = "setAlpha";
    public static final  String METHOD_NAME_setBackgroundColor   = "setBackgroundColor";
    public static final  String METHOD_NAME_setBackgroundResource
                                                                 = "setBackgroundResource";
    public static final  String METHOD_NAME_setColorFilter       = "setColorFilter";
    public static final  String METHOD_NAME_setImageAlpha        = "setImageAlpha";

    /** Minimum size of 1 cell. */
    public static final float MIN_SIZE_1_CELL_DP  = 40f;
    /** Minimum size of 2 cells. */
    public static final float MIN_SIZE_2_CELLS_DP = /*2 cells*/ 2 * 70f - 30f;
    /** Minimum size of 3 cells. */
    public static final float MIN_SIZE_3_CELLS_DP = /*3 cells*/ 3 * 70f - 30f;
    /** Minimum size of 4 cells. */
    public static final float MIN_SIZE_4_CELLS_DP = /*4 cells*/ 4 * 70f - 30f;

    //==============================================================================================
    // CONSTRUCTORS
    //==============================================================================================

    private AppWidgetUtils()
    {
    }

    //==============================================================================================
    // METHODS
    //==============================================================================================

    public static List<Integer> getAppWidgetIds(Context context,
                                                Class<? extends AppWidgetProvider>[] appWidgetClasses)
    {
        // Collects IDs from every class in array order; duplicates are not removed.
        List<Integer> ids             = new ArrayList<>();
        AppWidgetManager  systemManager = AppWidgetManager.getInstance(context);
        for (Class<?> appWidgetClass : appWidgetClasses) {
            // One AppWidgetManager query per provider class.
            int[] id = systemManager.getAppWidgetIds(new ComponentName(context, appWidgetClass));
            // A null result is skipped, so that class adds nothing.
            if (id != null)
                for (int i : id)
                    ids.add(i);
        }//for

        // Empty when no classes are given or no widgets exist.
        return ids;
    }//getAppWidgetIds()

    //==============================================================================================

    public static int[] getAppWidgetIdsAsArray(Context context,
                                               Class<? extends AppWidgetProvider> appWidgetClass)
    { return getAppWidgetIdsAsArray(context, new Class[]{appWidgetClass}); }

    //==============================================================================================

    public static int[] getAppWidgetIdsAsArray(Context context,
                                               Class<? extends AppWidgetProvider>[] appWidgetClasses)
    {
        // Unboxes the merged list into a primitive array of the same length and order.
        List<Integer> ids    = getAppWidgetIds(context, appWidgetClasses);
        int[]         result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }//getAppWidgetIdsAsArray()

    //==============================================================================================

    public static boolean updateAllAppWidgets(Context context,
                                              Class<? extends AppWidgetProvider> appWidgetClass)
    {
        // Returns false and sends no broadcast when the class has no placed widgets.
        final int[] ids = getAppWidgetIdsAsArray(context, appWidgetClass);
        if (ids.length == 0) return false;
        // Resolves to the private single-class overload, so one broadcast carries every ID.
        updateAppWidgets(context, appWidgetClass, ids);
        return true;
    }//updateAllAppWidgets()

    //==============================================================================================

    public static void updateAppWidget(Context context,
                                       Class<? extends AppWidgetProvider> appWidgetClass,
                                       int appWidgetId)
    { updateAppWidgets(context, appWidgetClass, new int[]{appWidgetId}); }

    //==============================================================================================

    /**
     * For app widgets with multiple configuration activities, it is a little complicated to update them.
     *
     * @param appWidgetClasses the classes.
     * @param appWidgetId      the ID.
     */
    public static void updateAppWidget(Context context,
                                       Class<? extends AppWidgetProvider>[] appWidgetClasses,
                                       int appWidgetId)
    {
        // Needed because an ID from a list of classes must go to the provider that owns it; when
        // no class owns the ID, nothing is sent.
        Class<? extends AppWidgetProvider> appWidgetClass = getAppWidgetClassById(context, appWidgetClasses, appWidgetId);
        if (appWidgetClass != null)
            updateAppWidget(context, appWidgetClass, appWidgetId);
    }//updateAppWidget()

    //==============================================================================================

    public static void updateAppWidgets(Context context,
                                        Class<? extends AppWidgetProvider>[] appWidgetClasses,
                                        int[] appWidgetIds)
    {
        // Sends one broadcast per ID, and each one queries the manager once per class until it
        // finds the owner.
        for (int id : appWidgetIds) updateAppWidget(context, appWidgetClasses, id);
    }//updateAppWidgets()

    //==============================================================================================

    private static void updateAppWidgets(Context context,
                                         Class<? extends AppWidgetProvider> appWidgetClass,
                                         int[] appWidgetIds)
    {
        // An explicit intent to the provider class with ACTION_APPWIDGET_UPDATE, so
        // AppWidgetProvider hands the given IDs to that provider's onUpdate.
        Intent intentUpdateAppWidgets = new Intent(context, appWidgetClass);
        intentUpdateAppWidgets.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentUpdateAppWidgets.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intentUpdateAppWidgets);
    }//updateAppWidgets()

    //==============================================================================================

    @SuppressWarnings("unchecked")
    public static Class<? extends AppWidgetProvider> getAppWidgetClassById(Context context,
                                                                           Class<?>[] appWidgetClasses,
                                                                           int appWidgetId)
    {
        // Returns the first class whose widget IDs contain appWidgetId, checking classes in array
        // order.
        for (Class<?> appWidgetClass : appWidgetClasses) {
            int[] ids = AppWidgetManager.getInstance(context)
                                        .getAppWidgetIds(new ComponentName(context, appWidgetClass));
            for (int id : ids)
                if (id == appWidgetId) return (Class<? extends AppWidgetProvider>) appWidgetClass;
        }//for

        // No listed class owns the ID.
        return null;
    }//getAppWidgetClassById()

    //==============================================================================================

}//AppWidgetUtils
