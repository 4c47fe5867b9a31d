/*
 * Builds the last tutorial page as a DefaultPageTutorialFragment subtype with the same layout and
 * transform arguments.
 */
package com.pririrex.dashboard.tutorial;

import android.os.Bundle;

import com.cleveroad.slidingtutorial.TransformItem;

/**
 * Last page; same arguments as the default page.
 */
public class NinthPageTutorialFragment extends DefaultPageTutorialFragment {

    public static DefaultPageTutorialFragment newFragment(int layoutResId, TransformItem[] transformItems) {
        DefaultPageTutorialFragment pageFragment = new NinthPageTutorialFragment();

        // Arguments go in a Bundle, which the system restores when it recreates the fragment
        // through its no-argument constructor.
        Bundle args = new Bundle();
        args.putInt(LAYOUT_RES_ID, layoutResId);
        args.putParcelableArray(TRANSFORM_ITEMS, transformItems);
        pageFragment.setArguments(args);

        return pageFragment;
    }
}
