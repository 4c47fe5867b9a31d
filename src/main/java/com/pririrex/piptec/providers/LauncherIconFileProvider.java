/*
 * Wraps the parent's attachInfo so that any error it raises is printed instead of propagated; it
 * also serves icon files.
 */
package com.pririrex.piptec.providers;

import android.content.Context;
import android.content.pm.ProviderInfo;

import bratania.android.simpleprovider.HellFileProvider;

@SuppressWarnings("unused")
public class LauncherIconFileProvider extends HellFileProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
