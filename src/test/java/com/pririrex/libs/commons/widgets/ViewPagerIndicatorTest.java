/*
 * Checks that ViewPagerIndicator follows a ViewPager's page count and position, including the
 * fractional position during a scroll, and that it sizes itself from its circle radius. The pager
 * gets a three-page adapter whose pages are plain views added to the container.
 */
package com.pririrex.libs.commons.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerIndicatorTest {
    @Test
    public void indicatorFollowsThePagersPage() {
        Application app = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(app);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object o) { return view == o; }
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = new View(app);
                container.addView(v);
                return v;
            }
        });
        ViewPagerIndicator indicator = new ViewPagerIndicator(app);
        indicator.setViewPager(pager);
        assertEquals(3, indicator.getPageCount());
        assertEquals(0f, indicator.getSelectedPage(), 0f);

        pager.setCurrentItem(2);
        assertEquals(2f, indicator.getSelectedPage(), 0f);
        // A scroll at position 1 with offset 0.5 gives a selected page of 1.5, which lies between
        // the second and third dots.
        indicator.onPageScrolled(1, 0.5f, 0);
        assertEquals(1.5f, indicator.getSelectedPage(), 0f);
        // a page past the last one is ignored
        indicator.onPageSelected(3);
        assertEquals(1.5f, indicator.getSelectedPage(), 0f);

        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float r = indicator.getCircleRadius();
        // With 3 pages the width is three diameters plus one more diameter; for example radius 10
        // gives 60 + 20 = 80 pixels.
        assertEquals((int) (r * 2 * 3 + 2 * r), indicator.getMeasuredWidth());
    }
}
