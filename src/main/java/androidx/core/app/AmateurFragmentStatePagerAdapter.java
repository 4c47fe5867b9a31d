package androidx.core.app;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A {@link FragmentStatePagerAdapter} for pagers such as {@link androidx.core.view.AmateurViewPager}:
 * subclasses give the page count and make each page's fragment.
 */
public abstract class AmateurFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{

    /**
     * The manager given here adds, saves and removes the page fragments of this adapter.
     */
    public AmateurFragmentStatePagerAdapter(@NonNull FragmentManager fm)
    {
        super(fm);
    }
}
