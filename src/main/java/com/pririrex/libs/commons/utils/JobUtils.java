package com.pririrex.libs.commons.utils;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.work.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for background jobs: unique job tags, and job input built from a {@link Bundle}.
 */
public class JobUtils
{
    private JobUtils()
    {
    }

    /**
     * Builds a job tag; the same arguments always give the same tag, so a job can be cancelled by
     * building its tag again.
     */
    public static String createTag(final String name, final String extra)
    {
        // Example: ("sync", "a") gives "sync#a".
        return name + '#' + extra;
    }

    /**
     * Builds a job tag from a name, app widget IDs (may be null) and an extra.
     */
    public static String createTag(final String name, final int[] appWidgetIds, final String extra)
    {
        // IDs and extra are joined directly: ("w", {3, 5}, "a") gives "w#[3, 5]a"; null IDs give
        // "w#a".
        return createTag(name, (appWidgetIds == null ? "" : Arrays.toString(appWidgetIds)) + extra);
    }

    /**
     * Converts a bundle to job input: {@link Parcelable} values, arrays and lists of them go to
     * {@code parcelableData} (WorkManager's {@link Data} cannot hold them), the others to the
     * returned {@link Data}.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static Data convert(final Bundle bundle, final ParcelableData parcelableData)
    {
        final Map<String, Object> values = new HashMap<>();
        // A null bundle gives empty Data and leaves parcelableData untouched.
        if (bundle != null)
            for (final String key : bundle.keySet())
            {
                // Each value is fetched untyped and sorted by its runtime class.
                final Object value = bundle.get(key);
                if (value instanceof Parcelable)
                    parcelableData.put(key, (Parcelable) value);
                else if (value instanceof Parcelable[])
                    parcelableData.put(key, (Parcelable[]) value);
                else if (value instanceof ArrayList)
                    parcelableData.put(key, (ArrayList<? extends Parcelable>) value);
                else
                    values.put(key, value);
            }
        return new Data.Builder().putAll(values).build();
    }
}
