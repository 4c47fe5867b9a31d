/*
 * Hosts the sliding tutorial and keeps every page alive at once. A TutorialOptions given to
 * newInstance is held in a field, and the instance is retained across configuration changes so
 * that field outlives recreation. provideTutorialOptions hands that field to TutorialFragment.
 * After the parent inflates its view, reflection reads the page count from the options and sets it
 * as the offscreen page limit of the tutorial's ViewPager.
 */
package com.pririrex.dashboard.tutorial;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.ViewPager;

import com.cleveroad.slidingtutorial.TutorialFragment;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageProvider;
import com.pririrex.dashboard.R;

import java.lang.reflect.Field;

public class ThemesTutorialFragment extends TutorialFragment {

    private static final String TAG = ThemesTutorialFragment.class.getSimpleName();
    private TutorialOptions mTutorialOptions;


    public static TutorialFragment newInstance(TutorialOptions tutorialOptions) {
        return new ThemesTutorialFragment(tutorialOptions);
    }

    /**
     * Used when the fragment is recreated without newInstance; mTutorialOptions then stays null
     * until onCreate fills it.
     */
    @SuppressWarnings("unused")
    public ThemesTutorialFragment() {
        // do nothing
    }

    private ThemesTutorialFragment(TutorialOptions tutorialOptions) {
        mTutorialOptions = tutorialOptions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Reached only when no options came from newInstance; the fallback provider sets no page
        // count and returns null for any position.
        if (mTutorialOptions == null) {
            mTutorialOptions = TutorialFragment.newTutorialOptionsBuilder(getActivity())
                    .setTutorialPageProvider(new TutorialPageProvider<Fragment>() {
                        @Override
                        public Fragment providePage(int i) {
                            return null; // no pages
                        }
                    }).build();
        }
    }

    @Override
    protected TutorialOptions provideTutorialOptions() {
        return mTutorialOptions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A failure here only loses the offscreen limit; it is logged and the inflated view is
        // still returned.
        try {
            applyOffscreenPageLimit();
        } catch (Exception e) {
            Log.e(TAG, "Can't apply offscreenPageLimit", e);
        }
        return view;
    }

    @SuppressWarnings({"rawtypes", "ConstantConditions"})
    private void applyOffscreenPageLimit() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Field field = TutorialOptions.class.getDeclaredField("mPagesCount");
        field.setAccessible(true);
        // With the nine pages set by TutorialHelper this gives a limit of 9, so the pager keeps
        // every page built instead of dropping distant ones.
        int offscreenPageLimit = (int) field.get(mTutorialOptions);
        // The lookup starts from the runtime class's superclass, so it reaches TutorialFragment's
        // field only while this class itself is the instantiated class.
        field = getClass().getSuperclass().getDeclaredField("mTutorial");
        field.setAccessible(true);
        Object tutorial = field.get(this);
        field = tutorial.getClass().getDeclaredField("mViewPager");
        field.setAccessible(true);
        ((ViewPager) field.get(tutorial)).setOffscreenPageLimit(offscreenPageLimit);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial;
    }
}
