package com.miritec.android.shared.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height follows its first child unless the height spec is EXACTLY.
 */
public class WrapContentHeightViewPager extends ViewPager
{
	public WrapContentHeightViewPager(Context context)
    {
	    super(context);
    }

	public WrapContentHeightViewPager(Context context, AttributeSet attrs)
    {
	    super(context, attrs);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Runs first so the width stays as measured here; only the height is replaced below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Get the first child and measure it
		View firstChild = getChildAt(0);
		// With no pages the height falls to 0 in AT_MOST and UNSPECIFIED modes.
		if (firstChild != null)
			firstChild.measure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, firstChild));
	}

	private int measureHeight(int measureSpec, View firstChildView)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// If we have an exact measurement (match_parent or fixed dp), just return this
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		else
		{
			// Otherwise, we may be in any mode (including MeasureSpec.AT_MOST). Use the measureHeight of the first child if we have it
			int measuredHeight = 0;
			if (firstChildView != null)
				measuredHeight = firstChildView.getMeasuredHeight();
			if (specMode == MeasureSpec.AT_MOST)
			{
				// Use the specified size if it is less than the measured children, otherwise just use the measured children
				result = Math.min(measuredHeight, specSize);
			}
			else
			{
				// UNSPECIFIED - Just use the measured size
				result = measuredHeight;
			}
		}
		return result;
	}
}
