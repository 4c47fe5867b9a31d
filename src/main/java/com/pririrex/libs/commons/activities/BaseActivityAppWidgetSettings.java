/*
 * Base activity for app widget configuration screens. onCreate marks the result as cancelled up
 * front and closes the screen unless it was launched with the platform's configure action and a
 * valid widget ID. Subclasses end by calling finishWithResultOk or finishWithResultCancelled. The
 * window is sized for large screens when it opens and again when the orientation changes.
 * IntentBuilder creates the launch intent with the action, a per-widget data URI and the ID extra
 * that onCreate checks.
 */
package com.pririrex.libs.commons.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pririrex.libs.commons.utils.LanguageUtils;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.fad7.Fad7;

public abstract class BaseActivityAppWidgetSettings extends ActivityWithFragments
{

    //==============================================================================================
    // STATIC VARIABLES
    //==============================================================================================

    private static final String CLASSNAME                 = BaseActivityAppWidgetSettings.class.getName();

    /**
     * Uses the platform's own extra key, so the widget ID from the system's configure intent is
     * read without any translation.
     */
    public static final  String EXTRA_APP_WIDGET_ID       = AppWidgetManager.EXTRA_APPWIDGET_ID;
    /**
     * Prefixed with the class name so the key does not clash with other extras.
     */
    public static final  String EXTRA_UPDATE_EXISTING_APP_WIDGET
            = CLASSNAME + ".UPDATE_EXISTING_APP_WIDGET";

    //==============================================================================================
    // FIELDS
    //==============================================================================================

    private int mScreenOrientation = Configuration.ORIENTATION_UNDEFINED;

    //==============================================================================================
    // METHODS
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the option is already in place when the base class's
        // onCreate runs.
        assignIntentBuilder().setUseToolbarAsActionBar();

        super.onCreate(savedInstanceState);

        // Cancelled is the default result until finishWithResultOk replaces it, so leaving early
        // or pressing back tells the widget host that configuration did not complete.
        setResult(RESULT_CANCELED);
        // Any launch that is not a widget configure request closes at once and returns the
        // cancelled result.
        if (!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction())) {
            finish();
            return;
        } //if: not configuring app widget

        // A missing ID extra falls back to INVALID_APPWIDGET_ID, and the screen closes the same
        // way.
        if (getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        } //if: no app widget ID specified

        // Stores the starting orientation so onConfigurationChanged can tell a real rotation from
        // other configuration changes.
        if (shouldUseFixedSizeWindow()) {
            mScreenOrientation = getResources().getConfiguration().orientation;
            Fad7.adjustDialogSizeForLargeScreens(getWindow());
        }//if

    }//onCreate()

    //==============================================================================================


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Resizes only when the orientation differs from the stored one, so other configuration
        // changes leave the window size alone.
        if (shouldUseFixedSizeWindow() && mScreenOrientation != newConfig.orientation) {
            mScreenOrientation = newConfig.orientation;
            Fad7.adjustDialogSizeForLargeScreens(getWindow());
        }//if
    }//onConfigurationChanged()

    //==============================================================================================

    @Override
    protected void attachBaseContext(Context newBase)
    { super.attachBaseContext(LanguageUtils.updateLocale(newBase)); }

    //==============================================================================================

    /** Gets the specified app widget ID. */
    public int getAppWidgetId()
    { return getIntent().getIntExtra(EXTRA_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID); }

    //==============================================================================================

    public boolean isUpdatingExistingAppWidget()
    { return getIntent().getBooleanExtra(EXTRA_UPDATE_EXISTING_APP_WIDGET, false); }

    //==============================================================================================

    protected void finishWithResultOk()
    {
        // The result intent carries the widget ID back alongside RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_APP_WIDGET_ID, getAppWidgetId()));
        finish();
    }//finishWithResultOk()

    //==============================================================================================

    protected void finishWithResultCancelled()
    {
        // Sets the same result that onCreate starts with, and then closes the screen.
        setResult(RESULT_CANCELED);
        finish();
    }//finishWithResultCancelled()

    //==============================================================================================

    protected boolean shouldUseFixedSizeWindow()
    { return true; }

    //==============================================================================================
    // INNER CLASSES
    //==============================================================================================

    public static class IntentBuilder extends ActivityWithFragments.IntentBuilder
    {

        //==========================================================================================
        // STATIC VARIABLES
        //==========================================================================================

        public static final String     APPLICATION_ID = "com.pririrex.libs.commons";
        /**
         * Base for launch data URIs: the library's ID as the authority, then the class name as a
         * path segment.
         */
        private static final Uri DUMMY_URI      = new Uri.Builder().authority(APPLICATION_ID)
                                                                   .appendPath(CLASSNAME)
                                                                   .build();

        //==========================================================================================
        // CONSTRUCTORS
        //==========================================================================================

        public IntentBuilder(@NonNull Context context,
                             @NonNull Class<? extends BaseActivityAppWidgetSettings> activityClass)
        { super(context, activityClass); }

        //==========================================================================================
        // METHODS
        //==========================================================================================

        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setAppWidgetId(int appWidgetId)
        {
            // Adds the extra to the builder's intent and returns this, cast to the caller's type
            // for chaining; choosing a T that does not match the real builder fails with
            // ClassCastException at the call site.
            getIntent().putExtra(EXTRA_APP_WIDGET_ID, appWidgetId);
            return (T) this;
        }//setAppWidgetId()

        //==========================================================================================

        /** Sets whether user is re-configuring an existing app widget. */
        @SuppressWarnings("unchecked")
        public <T extends IntentBuilder> T setUpdateExistingAppWidget(boolean value)
        {
            // Read back by isUpdatingExistingAppWidget, which defaults to false when this is never
            // called.
            getIntent().putExtra(EXTRA_UPDATE_EXISTING_APP_WIDGET, value);
            return (T) this;
        }//setUpdateExistingAppWidget()

        //==========================================================================================

        public static IntentBuilder newAppWidgetSettings(@NonNull Context context,
                                                         @NonNull Class<? extends BaseActivityAppWidgetSettings> activityClass,
                                                         int appWidgetId)
        {
            // setAppWidgetId returns the builder typed here as IntentBuilder, so the chain needs
            // no explicit type argument.
            IntentBuilder builder = new IntentBuilder(context, activityClass).setAppWidgetId(appWidgetId);
            // Intent equality ignores extras, so putting the ID in the data URI makes intents for
            // different widgets distinct. For ID 7, the URI gains the configure action as a path
            // segment and appWidgetId=7 as a query parameter.
            builder.getIntent()
                   .setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                   .setData(DUMMY_URI.buildUpon()
                                     .appendPath(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                                     .appendQueryParameter(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                                           Integer.toString(appWidgetId))
                                     .build());
            // The builder's intent now carries the action that onCreate requires and the ID extra
            // it reads.
            return builder;
        }//newAppWidgetSettings()

    }//IntentBuilder

}//BaseActivityAppWidgetSettings
