package com.pririrex.dashboard.ui.base;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.pririrex.dashboard.config.Config;

/**
 * Base of the dashboard's screens: they carry the ads, and a screen's toolbar, if it has one,
 * serves as its action bar.
 */
public abstract class BaseThemedActivity extends BaseAdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the ads base reads the ad unit IDs from Config before the first resume sets it
        Config.setContext(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without a toolbar the action bar is left as the theme gives it.
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * May return null for a screen without a toolbar.
     */
    public abstract Toolbar getToolbar();
}
