/*
 * Shows one dot per ViewPager page and keeps the dot for the current page highlighted.
 * setViewPager registers this view as the pager's page-change listener, rebuilds the dots from the
 * adapter's count and highlights the current page; later selections re-highlight before being
 * passed on to the optional listener set with setOnPageChangeListener. Tapping a dot moves the
 * pager to the page index stored in its tag. The dot count is taken only when setViewPager runs,
 * so an adapter whose count changes needs another call.
 */
package com.miritec.android.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.belroria.android.friendlocator.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout container;

    private int selectedResId;
    private int unselectedResId;

    private ViewPager.OnPageChangeListener pageChangeListener;

    private List<ImageView> indicators;

    private Context context;


    public SimpleViewPagerIndicator(Context context) {
        super(context);
        selectedResId = R.drawable.pagination_selected;
        unselectedResId = R.drawable.pagination_unselected;

        this.context = context;
        init();
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedResId = R.drawable.pagination_selected;
        unselectedResId = R.drawable.pagination_unselected;

        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // container and indicators are created only when an inflater is found; setViewPager uses
        // both.
        if (inflater != null) {
            inflater.inflate(R.layout.view_pager_indicator, this);
            container = (LinearLayout) findViewById(R.id.pager_indicator_container);
            indicators = new ArrayList<>();
        }

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // This single-listener setter replaces any listener already on the pager, which is why
        // other listeners must go through setOnPageChangeListener to be forwarded.
        this.viewPager.setOnPageChangeListener(this);
        // Drops dots from an earlier call so repeated calls don't pile them up.
        for (ImageView indicator : indicators) {
            container.removeView(indicator);
        }
        indicators.clear();
        if (viewPager.getAdapter() != null) {
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                ImageView indicator = new ImageView(context);
                // The boxed index is what itemClickListener reads back.
                indicator.setTag(i);
                indicator.setOnClickListener(itemClickListener);
                container.addView(indicator);
                indicators.add(indicator);
            }
            // Example: four pages with the pager on page 2 gives dot 2 the selected image and dots
            // 0, 1 and 3 the unselected one.
            setCurrentItem(viewPager.getCurrentItem());
        }
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    private void setCurrentItem(int position) {
        // Does nothing until a pager with an adapter is attached.
        if (viewPager != null && viewPager.getAdapter() != null) {
            int numPages = viewPager.getAdapter().getCount();
            // Only pages that have an indicator view can be updated
            for (int i = 0; i < numPages && i < indicators.size(); i++) {
                ImageView indicator = indicators.get(i);
                if (indicator != null) {
                    if (i == position) {
                        indicator.setImageResource(selectedResId);
                    } else {
                        indicator.setImageResource(unselectedResId);
                    }
                }
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pagerPosition = (Integer) v.getTag();
            viewPager.setCurrentItem(pagerPosition);
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null)
            pageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null)
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Highlights first, then forwards, so the outside listener sees the updated dots.
        setCurrentItem(position);

        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(position);
    }

}
