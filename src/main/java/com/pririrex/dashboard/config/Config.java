/*
 * Holds one shared instance whose getters read the AdMob IDs from string resources through the
 * context given to setContext, which must be called before any getter, since mContext starts out
 * null.
 */
package com.pririrex.dashboard.config;

import android.content.Context;

import com.pririrex.dashboard.R;

/**
 * The dashboard's settings, read from string resources of the context last set.
 */
public class Config {

    private static final Config INSTANCE = new Config();

    private Context mContext;

    public static Config get() {
        return INSTANCE;
    }

    public static void setContext(Context context) {
        // Keeps the application context, so a passed activity isn't held by the static instance.
        INSTANCE.mContext = context.getApplicationContext();
    }

    public String googleAdMobBannerAdUnitId() {
        return mContext.getString(R.string.google_admob_banner_ad_unit_id);
    }

    public String googleAdMobInterstitialAdUnitId() {
        return mContext.getString(R.string.google_admob_interstitial_ad_unit_id);
    }

    public String googleAdMobPublisherId() {
        return mContext.getString(R.string.google_admob_publisher_id);
    }
}
