package com.pririrex.libs.commons.utils;

import android.content.Context;

import java.io.File;

/**
 * File helpers.
 */
public class Files
{
    private Files()
    {
    }

    /**
     * Gets (and creates) a directory in the app's external cache directory.
     *
     * @return the directory, or {@code null} if external storage is not available or the directory
     * cannot be created.
     */
    public static File getExternalCacheDir(final Context context, final String dirName)
    {
        // The platform returns null when external storage is not available.
        final File root = context.getExternalCacheDir();
        if (root == null)
            return null;
        final File dir = new File(root, dirName);
        // isDirectory comes first because mkdirs returns false for a directory that already
        // exists; a plain file with that name gives null.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * Same as {@link File#setReadable(boolean, boolean)}.
     */
    public static boolean setReadable(final File file, final boolean readable, final boolean ownerOnly)
    {
        return file.setReadable(readable, ownerOnly);
    }
}
