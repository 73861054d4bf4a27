/*
 * Draws a row of dots for a ViewPager and keeps the selected dot in step with it. setViewPager
 * makes this view the pager's page change listener, and rebuildIndicators creates one ImageView
 * per adapter page. onPageSelected repaints the dots through setCurrentItem. All three page
 * callbacks are then forwarded to the listener given to setOnPageChangeListener, since the pager
 * reports only to this view.
 */
package com.miritec.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroria.android.friendlocator.R;
import com.miritec.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	ViewPager viewPager;
	private Context context;
	private LinearLayout indicatorContainer;
	private List<ImageView> indicators;
	/**
	 * Gets each pager event after this view has handled it; may be null.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int selectedDrawable = R.drawable.pagination_selected;
	private int unselectedDrawable = R.drawable.pagination_unselected;
	/**
	 * One listener shared by every dot; each dot's tag holds its page index.
	 */
	private View.OnClickListener itemClickListener = new PageClickListener(this);

	public SimpleViewPagerIndicator(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null) {
			inflater.inflate(R.layout.view_pager_indicator, this);

			indicatorContainer = (LinearLayout)findViewById(R.id.pager_indicator_container);
			indicators = new ArrayList<>();
		}
	}

	public void rebuildIndicators() {
		if(viewPager == null
				|| viewPager.getAdapter() == null) {
			return;
		}
		indicatorContainer.removeAllViews();
		// Removing the list from itself empties it, keeping the list matched to the container's
		// children.
		indicators.removeAll(indicators);

		// Example: with 3 pages and current item 1, dot 1 gets the selected image and dots 0 and 2
		// the unselected one; each has 5 dp, converted to pixels, on both sides.
		for(int i = 0 ; i < viewPager.getAdapter().getCount() ; i++) {
			ImageView indicator = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			int dp5_margin = DensityUtils.dpToPx(context, 5);
			params.setMargins(dp5_margin, 0, dp5_margin, 0);
			indicator.setLayoutParams(params);

			if(i == viewPager.getCurrentItem()) {
				indicator.setImageResource(selectedDrawable);
			} else {
				indicator.setImageResource(unselectedDrawable);
			}

			indicator.setTag(i);
			indicator.setOnClickListener(itemClickListener);

			indicators.add(indicator);
			indicatorContainer.addView(indicator);
		}
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// This replaces any listener already on the pager, so outside listeners must be set
		// through setOnPageChangeListener here.
		this.viewPager.setOnPageChangeListener(this);
	}

	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return pageChangeListener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	private void setCurrentItem(int position) {
		if(viewPager == null
				|| viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// The loop follows the adapter's current count, so rebuildIndicators must have run since
		// the count last changed or indicators.get would run past the list.
		for(int i = 0 ; i < count ; i++) {
			ImageView indicator = indicators.get(i);
			if(indicator != null) {
				if(i == position) {
					indicator.setImageResource(selectedDrawable);
				}
				else {
					indicator.setImageResource(unselectedDrawable);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);

		if(pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}
}
