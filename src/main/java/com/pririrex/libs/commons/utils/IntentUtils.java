package com.pririrex.libs.commons.utils;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Helpers for intents and pending intents.
 */
public class IntentUtils
{
    private IntentUtils()
    {
    }

    /**
     * Adds {@link PendingIntent#FLAG_IMMUTABLE} to the given pending intent flags where the system
     * knows it (API 23 and later).
     */
    public static int withImmutable(final int flags)
    {
        // Example: FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE on API 23 and
        // later, and stays as it is below that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
