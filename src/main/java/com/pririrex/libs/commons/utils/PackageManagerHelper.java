package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PackageManagerHelper
{
    public static final String SCHEME_PACKAGE = "package";

    private PackageManagerHelper()
    {
    }

    /**
     * Query intent activities. Works like
     * {@link PackageManager#queryIntentActivities(Intent, int)}, but if that
     * call fails and the intent has no package set, each enabled package is
     * queried one by one instead.
     *
     * @param context the context.
     * @param intent  the intent to resolve.
     * @param flags   the flags.
     * @return a list of {@link ResolveInfo} matching the query.
     */
    public static List<ResolveInfo> queryIntentActivities(final Context context, final Intent intent, final int flags)
    {
        // If the direct query fails, the fallback changes the caller's intent package while it
        // runs and resets it to null at the end.
        final PackageManager pkgMngr = context.getPackageManager();
        try
        {
            return pkgMngr.queryIntentActivities(intent, flags);
        }
        catch (final Throwable t)
        {
            t.printStackTrace();
            final List<ResolveInfo> result = new ArrayList<>();
            // An intent that already targets one package cannot be split further, so it gets an
            // empty list instead.
            if (!TextUtils.isEmpty(intent.getPackage()))
                return result;

            // Only enabled packages are listed, because the argument is false.
            final List<String> packageNames = listPackageNames(false);
            for (final String packageName : packageNames)
            {
                // An interrupt stops the loop early and returns the partial result, with the
                // intent package still cleared.
                if (Thread.currentThread().isInterrupted())
                    break;
                intent.setPackage(packageName);
                // An exception thrown here escapes the method and leaves the intent's package set
                // to the last package tried.
                result.addAll(pkgMngr.queryIntentActivities(intent, flags));
            }
            intent.setPackage(null);
            return result;
        }
    }

    /**
     * Lists installed package names via the {@code pm} command.
     *
     * @param includeDisabled <i>true</i> to include disabled packages.
     * @return a list of package names.
     */
    private static List<String> listPackageNames(final boolean includeDisabled)
    {
        final List<String> result = new ArrayList<>();
        final String[] listPackageCommands = {"-e", "-d"};
        // When includeDisabled is false, n is 2 - 1 = 1, so only "-e" runs. When it is true, n is
        // 2 and "-d" runs as well.
        for (int i = 0, n = listPackageCommands.length - (includeDisabled ? 0 : 1); i < n; i++)
        {
            try
            {
                final String[] commands = {"pm", "list", "packages", listPackageCommands[i]};
                final Process pm = Runtime.getRuntime().exec(commands);
                BufferedReader reader = null;
                try
                {
                    String line;
                    reader = new BufferedReader(new InputStreamReader(pm.getInputStream()));
                    while ((line = reader.readLine()) != null)
                    {
                        // Lines without the "package:" prefix are ignored. The prefix is stripped
                        // from the lines that have it.
                        if (line.startsWith("package:"))
                            result.add(line.substring("package:".length()));
                    }
                }
                finally
                {
                    if (reader != null)
                        reader.close();
                    // The process is always destroyed, even when reading throws, so it is not left
                    // running.
                    pm.destroy();
                }
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                // The first IOException stops the loop, and whatever names were already collected
                // are returned.
                break;
            }
        }
        return result;
    }
}
