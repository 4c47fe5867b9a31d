/*
 * Tracks which way a ViewPager is being scrolled. The pager subclass only forwards its
 * constructors. Its nested listener keeps the last page index and pixel offset seen in
 * onPageScrolled and compares each new callback against them to pick a direction constant.
 * Scroll-state changes mark when a scroll is active and reset the direction once the pager goes
 * idle.
 */
package androidx.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AmateurViewPager extends ViewPager
{

    public AmateurViewPager(Context context)
    {
        super(context);
    }

    public AmateurViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public static class SimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener
    {


        public static final int SCROLL_DIRECTION_UNKNOWN = -1;
        public static final int SCROLL_DIRECTION_LEFT_TO_RIGHT = 0;
        public static final int SCROLL_DIRECTION_RIGHT_TO_LEFT = 1;

        /**
         * Starts unknown and goes back to unknown on idle, on an unchanged offset, or on a
         * selection made while not scrolling.
         */
        private int scrollDirection = SCROLL_DIRECTION_UNKNOWN;

        private boolean scrolling = false;
        private int lastScrollingPosition;
        private int lastScrollOffset;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // A change of page index decides the direction before offsets are looked at: going
            // from page 2 to 3 gives LEFT_TO_RIGHT whatever the offset. Both trackers start at 0.
            if (this.lastScrollingPosition != position)
            {
                if (this.lastScrollingPosition < position)
                {
                    //右滑
                    scrollDirection = SCROLL_DIRECTION_LEFT_TO_RIGHT;
                } else
                {
                    scrollDirection = SCROLL_DIRECTION_RIGHT_TO_LEFT;
                }
                lastScrollingPosition = position;
            } else
            {
                // On the same page the pixel offsets decide: 300 then 250 gives RIGHT_TO_LEFT, and
                // an equal offset gives UNKNOWN.
                if (this.lastScrollOffset < positionOffsetPixels)
                    scrollDirection = SCROLL_DIRECTION_LEFT_TO_RIGHT;
                else if (this.lastScrollOffset > positionOffsetPixels)
                    scrollDirection = SCROLL_DIRECTION_RIGHT_TO_LEFT;
                else
                    scrollDirection = SCROLL_DIRECTION_UNKNOWN;
            }
            // Stored on both branches, so the next callback compares against the latest offset.
            lastScrollOffset = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position)
        {
            super.onPageSelected(position);

            // A selection that arrives outside a drag or settle clears any stale direction.
            if (!isScrolling())
                scrollDirection = SCROLL_DIRECTION_UNKNOWN;
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            super.onPageScrollStateChanged(state);
            // Any other state leaves both fields as they are.
            switch (state)
            {
                case ViewPager.SCROLL_STATE_IDLE:
                    scrollDirection = SCROLL_DIRECTION_UNKNOWN;
                    scrolling = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                case ViewPager.SCROLL_STATE_SETTLING:
                    scrolling = true;
                    break;
            }
        }

        public int getScrollDirection()
        {
            return scrollDirection;
        }

        public boolean isScrolling()
        {
            return scrolling;
        }
    }

}
