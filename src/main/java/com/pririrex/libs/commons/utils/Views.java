/*
 * Shows or hides the soft keyboard for a view, converts dip and sp values to pixels, and vibrates
 * the device. Each unit conversion runs a chain of overloads from Context to Resources to
 * DisplayMetrics, ending in TypedValue.applyDimension.
 */
package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Views
{
    private Views()
    {
    }

    public static final void showSoftInputFromView(final Context context, final View v)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 request the keyboard with no extra options.
        inputMethodManager.showSoftInput(v, 0);
    }

    public static final void hideSoftInputFromView(final Context context, final View v)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the view's window token, so the view has to be attached to a window
        // to have one.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static float applyDimensionDip(final Context context, final float value)
    {
        return applyDimensionDip(context.getResources(), value);
    }

    public static float applyDimensionDip(final Resources resources, final float value)
    {
        return applyDimensionDip(resources.getDisplayMetrics(), value);
    }

    public static float applyDimensionDip(final DisplayMetrics metrics, final float value)
    {
        // Scales by the display density: at density 2.0, 10 dip gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
    }

    public static float applyDimensionSp(final Context context, final float value)
    {
        return applyDimensionSp(context.getResources(), value);
    }

    public static float applyDimensionSp(final Resources resources, final float value)
    {
        return applyDimensionSp(resources.getDisplayMetrics(), value);
    }

    public static float applyDimensionSp(final DisplayMetrics metrics, final float value)
    {
        // Sp also follows the user's font scale, so 10 sp at density 2.0 and font scale 1.5 gives
        // 30 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics);
    }

    /**
     * Makes vibrate for a short time.
     *
     * @param context
     */
    public static void shortVibrate(final Context context)
    {
        // A fixed 100 ms pulse.
        vibrate(context, 100);
    }

    /**
     * Makes vibrate.
     *
     * @param context      the context.
     * @param milliseconds milliseconds to make vibrate.
     */
    public static void vibrate(final Context context, final long milliseconds)
    {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrating needs the VIBRATE permission.
        vibrator.vibrate(milliseconds);
    }
}
