/*
 * Tracks the last version code the user has seen: init loads it from the default shared
 * preferences into a static field, isNewVersion compares it with BuildConfig.VERSION_CODE, and
 * setVersionSeen updates both the field and the preferences.
 */
package com.pririrex.dashboard.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pririrex.dashboard.BuildConfig;

/**
 * Version check: the version code of this build against the one last seen by the user.
 */
public class VersionCheck {

    private static final String LAST_SEEN_VERSION_CODE_PREF = "last_seen_version_code";

    /**
     * -1 means nothing seen, so before init, or on a first install, every build counts as new.
     */
    private static int sLastSeenVersionCode = -1;

    public static void init(Context context) {
        sLastSeenVersionCode = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(LAST_SEEN_VERSION_CODE_PREF, -1);
    }

    public static boolean isNewVersion() {
        return sLastSeenVersionCode != BuildConfig.VERSION_CODE;
    }

    public static void setVersionSeen(Context context) {
        sLastSeenVersionCode = BuildConfig.VERSION_CODE;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(LAST_SEEN_VERSION_CODE_PREF, BuildConfig.VERSION_CODE).apply();
    }
}
