/*
 * Sets up the launcher screen: onCreate inflates the layout, keeps the toolbar that the themed
 * base installs as action bar after creation, shows the home page and takes the screen title from
 * it. The public changelog and tutorial methods each decide from stored state whether to show
 * anything.
 */
package com.pririrex.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.dashboard.adapters.BulletPointListViewAdapter;
import com.pririrex.dashboard.fragments.HomeBannersFragment;
import com.pririrex.dashboard.fragments.base.BasePageFragment;
import com.pririrex.dashboard.tutorial.TutorialActivity;
import com.pririrex.dashboard.ui.base.BaseThemedActivity;
import com.pririrex.dashboard.util.VersionCheck;

/**
 * The launcher screen: a toolbar, the home page and the ad container.
 */
public class MainActivity extends BaseThemedActivity {

    private static final String TUTORIAL_SHOWN_PREF = "tutorial_shown";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);

        BasePageFragment page;
        // On a fresh start the home page is added; after recreation the fragment manager has
        // already restored the page into R.id.content, so it is looked up rather than replaced.
        if (savedInstanceState == null) {
            page = new HomeBannersFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commit();
        } else {
            page = (BasePageFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        // getTitle gives a string resource ID, so this uses the setTitle(int) overload.
        setTitle(page.getTitle());

        updateGDPRconsent();
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Shows the changelog once for each new version code, or always when forced.
     */
    public void showChangelogIfNecessary(boolean force) {
        // isNewVersion compares with the code that VersionCheck.init loaded, so init has to run
        // first for the once-per-version rule to hold; force skips the check.
        if (!force && !VersionCheck.isNewVersion()) {
            return;
        }
        // Marked seen before the dialog opens, so a second call right after returns early even if
        // the dialog is still up or was dismissed without OK.
        VersionCheck.setVersionSeen(this);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BulletPointListViewAdapter(this, R.array.changelog));
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.changelog_title, BuildConfig.VERSION_NAME))
                .setView(list)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Starts the tutorial on the first start only.
     */
    public void showTutorialIfNecessary() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(TUTORIAL_SHOWN_PREF, false)) {
            return;
        }
        // The flag is written before the tutorial starts, so leaving the tutorial early won't
        // bring it back; apply updates the in-memory preferences at once, so a call right after
        // already sees true.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(TUTORIAL_SHOWN_PREF, true).apply();
        startActivity(new Intent(this, TutorialActivity.class));
    }
}
