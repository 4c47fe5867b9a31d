package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps resources in the app's locale.
 */
public class LanguageUtils
{
    private LanguageUtils()
    {
    }

    /**
     * Returns a context whose resources use the app's current locale ({@link Locale#getDefault()});
     * the given context is returned when it already does.
     */
    @SuppressWarnings("deprecation")
    public static Context updateLocale(final Context context)
    {
        final Locale locale = Locale.getDefault();
        // Works on a copy, so the context's own configuration is not changed.
        final Configuration config = new Configuration(context.getResources().getConfiguration());
        // Language, country, variant, script and extensions must all match for the same context to
        // be returned.
        if (locale.equals(config.locale))
            return context;
        config.setLocale(locale);
        // Example: a default of de_DE over en_US resources gives a new context with de_DE
        // resources.
        return context.createConfigurationContext(config);
    }
}
