/*
 * Draws one dot per ViewPager page in a row and highlights the current page, fading between two
 * dots while the pager scrolls. setViewPager registers this view as the pager's page listener, and
 * the scroll and select callbacks feed a fractional page position into setSelectedPage, which
 * redraws. The measuring hooks size the view from the page count, radius and divider. onDraw fills
 * the selected dot, outlines the rest, and blends fill and outline alpha for dots within one page
 * of the position.
 */
package com.pririrex.libs.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pririrex.libs.commons.R;

/**
 * A {@link android.view.View} which shows one dot per page of a view pager,
 * all in one line.
 */
public class ViewPagerIndicator extends BaseView implements ViewPager.OnPageChangeListener
{
    /**
     * White at alpha 204 of 255, the default outline color.
     */
    public static final int CIRCLE_BORDER_COLOR = Color.argb(204, 255, 255, 255);
    public static final int CIRCLE_SOLID_COLOR = Color.argb(204, 255, 255, 255);
    public static final float CIRCLE_BORDER_SIZE_DIP = 1.0f;
    public static final float CIRCLE_RADIUS_DIP = 5.0f;
    public static final float DIVIDER_SIZE_DIP = 5.0f;

    /**
     * One Paint shared by every dot; onDraw resets its color, alpha and style before each circle.
     */
    private final Paint mPaint = new Paint();

    private int mCircleBorderColor = CIRCLE_BORDER_COLOR;
    private int mCircleSolidColor = CIRCLE_SOLID_COLOR;
    private float mCircleBorderSize;
    private float mCircleRadius;
    private float mDividerSize;

    private ViewPager mViewPager;
    /**
     * Fractional page position, where 1.25 means a quarter of the way from page 1 to page 2; -1
     * leaves every dot outlined, since page 0 is then exactly one page away.
     */
    private float mSelectedPage = -1.0f;

    public ViewPagerIndicator(Context context)
    {
        super(context);
        init(null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private final void init(final AttributeSet attrs)
    {
        // Dip defaults come first so that XML attributes below can override them.
        mCircleBorderSize = applyDimensionDip(CIRCLE_BORDER_SIZE_DIP);
        mCircleRadius = applyDimensionDip(CIRCLE_RADIUS_DIP);
        mDividerSize = applyDimensionDip(DIVIDER_SIZE_DIP);

        if (attrs != null)
        {
            final TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.Nw_Commons__ViewPagerIndicator);
            mCircleBorderColor = a.getColor(R.styleable.Nw_Commons__ViewPagerIndicator_nw_commons__circle_border_color,
                    mCircleBorderColor);
            mCircleSolidColor = a.getColor(R.styleable.Nw_Commons__ViewPagerIndicator_nw_commons__circle_solid_color,
                    mCircleSolidColor);
            mCircleBorderSize = a.getDimension(
                    R.styleable.Nw_Commons__ViewPagerIndicator_nw_commons__circle_border_size, mCircleBorderSize);
            mCircleRadius = a.getDimension(R.styleable.Nw_Commons__ViewPagerIndicator_nw_commons__circle_radius,
                    mCircleRadius);
            mDividerSize = a.getDimension(R.styleable.Nw_Commons__ViewPagerIndicator_nw_commons__divider_size,
                    mDividerSize);
            // A TypedArray must be recycled after use.
            a.recycle();
        }

        mPaint.setAntiAlias(true);
        // Runs after the attributes are read, so the stroke uses the final border size.
        mPaint.setStrokeWidth(mCircleBorderSize);
    }

    @Override
    protected int measureMinWidth()
    {
        final int nPages = getPageCount();
        if (nPages == 0)
            return 0;
        // Dots plus the gaps between them, for example 3 pages with radius 10 px and divider 5 px
        // give 60 + 10 = 70 px plus padding.
        return (int) (mCircleRadius * 2 * nPages + (nPages - 1) * mDividerSize + getPaddingLeft() + getPaddingRight());
    }

    @Override
    protected int measureMinHeight()
    {
        final int nPages = getPageCount();
        // With no pages the view collapses to 0, ignoring padding.
        if (nPages == 0)
            return 0;
        // One dot's diameter plus vertical padding.
        return (int) (mCircleRadius * 2 + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        final int numberOfPages = getPageCount();
        // Drawing starts at (r, r) inside the padding, which the measured size includes.
        final float nextX = mCircleRadius;
        final float nextY = mCircleRadius + getPaddingTop();

        // The first dot's center sits one radius inside the left padding.
        float currX = nextX + getPaddingLeft();
        final float selectedPage = getSelectedPage();
        for (int i = 0; i < numberOfPages; i++)
        {
            // Only an exact integer position fills a dot at full color.
            if (selectedPage == i)
            {
                mPaint.setColor(mCircleSolidColor);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(currX, nextY, mCircleRadius, mPaint);
            }
            else
            {
                final float pageOffset = Math.abs(selectedPage - i);
                if (pageOffset < 1.0f)
                {
                    mPaint.setColor(mCircleSolidColor);
                    // setColor also resets the alpha, so setAlpha must come after it. At position
                    // 1.25, page 1 has offset 0.25 and gets fill alpha 0.75 × 204 = 153 and
                    // outline alpha 51; page 2 gets the reverse.
                    mPaint.setAlpha((int) ((1.0f - pageOffset) * Color.alpha(mCircleSolidColor)));
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(currX, nextY, mCircleRadius, mPaint);

                    mPaint.setColor(mCircleBorderColor);
                    mPaint.setAlpha((int) (pageOffset * Color.alpha(mCircleBorderColor)));
                    mPaint.setStyle(Paint.Style.STROKE);
                    // The stroke is centered on radius minus border, which keeps its outer edge
                    // inside the dot's radius.
                    canvas.drawCircle(currX, nextY, mCircleRadius - mCircleBorderSize, mPaint);
                }
                else
                {
                    mPaint.setColor(mCircleBorderColor);
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(currX, nextY, mCircleRadius - mCircleBorderSize, mPaint);
                }
            }
            // Steps one diameter plus the divider to the next center.
            currX += nextX * 2 + mDividerSize;
        }
    }

    /**
     * Gets the number of pages.
     *
     * @return 0 if {@link #setViewPager(ViewPager)} is not called.
     */
    public int getPageCount()
    {
        // Returns 0 both without a pager and when the pager has no adapter.
        return mViewPager == null ? 0 : mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    /**
     * Sets the selected page position.
     *
     * @param selectedPage the selected page.
     */
    public void setSelectedPage(final float selectedPage)
    {
        // Repeated values and positions outside [0, page count) are dropped without a redraw, so
        // no pages means no selection can be set.
        if (mSelectedPage == selectedPage || selectedPage < 0 || selectedPage >= getPageCount())
            return;
        mSelectedPage = selectedPage;
        invalidate();
    }

    /**
     * Gets the selected page position.
     *
     * @return the selected position, fractional while scrolling between pages.
     */
    public float getSelectedPage()
    {
        return mSelectedPage;
    }

    /**
     * Default is {@value #CIRCLE_RADIUS_DIP} dip.
     *
     * @param circleRadius
     */
    public void setCircleRadius(float circleRadius)
    {
        if (mCircleRadius == circleRadius)
            return;
        mCircleRadius = circleRadius;
        // The radius drives the measured size, so layout runs again as well as drawing.
        requestLayout();
        invalidate();
    }

    public float getCircleRadius()
    {
        return mCircleRadius;
    }

    /**
     * Default is {@value #CIRCLE_BORDER_SIZE_DIP} dip.
     *
     * @param circleBorderSize
     */
    public void setCircleBorderSize(float circleBorderSize)
    {
        if (mCircleBorderSize == circleBorderSize)
            return;
        mCircleBorderSize = circleBorderSize;
        // Keeps the shared paint's stroke width in step with the field.
        mPaint.setStrokeWidth(circleBorderSize);
        requestLayout();
        invalidate();
    }

    public float getCircleBorderSize()
    {
        return mCircleBorderSize;
    }

    public void setCircleSolidColor(int circleSolidColor)
    {
        if (mCircleSolidColor == circleSolidColor)
            return;
        mCircleSolidColor = circleSolidColor;
        invalidate();
    }

    public int getCircleSolidColor()
    {
        return mCircleSolidColor;
    }

    public void setCircleBorderColor(int circleBorderColor)
    {
        if (mCircleBorderColor == circleBorderColor)
            return;
        mCircleBorderColor = circleBorderColor;
        invalidate();
    }

    public int getCircleBorderColor()
    {
        return mCircleBorderColor;
    }

    /**
     * Sets the listener to observe {@link ViewPager} changes.
     *
     * @param viewPager
     */
    public void setViewPager(ViewPager viewPager)
    {
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(this);
        mViewPager = viewPager;
        if (mViewPager != null)
        {
            mViewPager.addOnPageChangeListener(this);
            // Picks up the pager's current page; the position is ignored if the adapter has no
            // pages yet.
            setSelectedPage(mViewPager.getCurrentItem());
        }
        // The page count sets the measured size, so a new layout is needed.
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Combines page and offset into one position, so 1 with offset 0.25 gives 1.25.
        setSelectedPage(position + positionOffset);
    }

    @Override
    public void onPageSelected(int position)
    {
        // Snaps to the whole page once the pager settles on it.
        setSelectedPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        /* do nothing */
    }
}
