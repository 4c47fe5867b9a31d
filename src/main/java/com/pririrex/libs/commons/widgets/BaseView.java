/*
 * Provides a View whose onMeasure sizes each axis from the MeasureSpec and from a minimum supplied
 * by overridable hooks. measureWidth and measureHeight call measureMinWidth and measureMinHeight,
 * which by default return only the padding, so subclasses change the size by overriding the hooks.
 * It also converts dip and sp through Views using the view's resources.
 */
package com.pririrex.libs.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pririrex.libs.commons.utils.Views;

/**
 * This view class adds methods to handle measures.
 */
public class BaseView extends View
{
    public BaseView(Context context)
    {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int width = measureWidth(widthMeasureSpec);
        final int height = measureHeight(heightMeasureSpec);
        // setMeasuredDimension must be called from onMeasure, or the framework throws.
        setMeasuredDimension(width, height);
    }

    protected int measureWidth(int widthMeasureSpec)
    {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        final int size = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the given size.
        int width = size;
        if (mode != MeasureSpec.EXACTLY)
        {
            final int minWidth = measureMinWidth();
            // AT_MOST caps the minimum at the limit, so a limit of 100 with a minimum of 80 gives
            // 80, and with 120 it gives 100. UNSPECIFIED takes the minimum.
            if (mode == MeasureSpec.AT_MOST)
                width = Math.min(minWidth, size);
            else
                width = minWidth;
        }
        return width;
    }

    protected int measureMinWidth()
    {
        // Default minimum, the horizontal padding; subclasses override it to add content.
        return getPaddingLeft() + getPaddingRight();
    }

    protected int measureHeight(int heightMeasureSpec)
    {
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        final int size = MeasureSpec.getSize(heightMeasureSpec);
        int height = size;
        if (mode != MeasureSpec.EXACTLY)
        {
            // Same rules as measureWidth, applied to the vertical axis.
            final int minHeight = measureMinHeight();
            if (mode == MeasureSpec.AT_MOST)
                height = Math.min(minHeight, size);
            else
                height = minHeight;
        }
        return height;
    }

    protected int measureMinHeight()
    {
        return getPaddingTop() + getPaddingBottom();
    }

    protected float applyDimensionDip(final float value)
    {
        return Views.applyDimensionDip(getResources(), value);
    }

    protected float applyDimensionSp(final float value)
    {
        return Views.applyDimensionSp(getResources(), value);
    }
}
