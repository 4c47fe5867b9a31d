package com.pririrex.dashboard.fragments.base;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * A page of the dashboard; its title is shown in the toolbar.
 */
public abstract class BasePageFragment extends Fragment {

    /**
     * A string resource ID, which MainActivity passes to setTitle.
     */
    @StringRes
    public abstract int getTitle();
}
