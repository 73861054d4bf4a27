/*
 * Paged tour of premium driver features. onCreate builds an ordered list of page descriptors, each
 * with an image, a title, a message, a colour and a video address. It hands the list to a
 * PremiumFUEPagerAdapter behind a ViewPager and links a circle page indicator. A page-change
 * listener on the indicator starts the selected page's video, stops the videos of the other
 * created pages, and logs each page shown. The fragments' close callback finishes the activity.
 */
package com.miritec.android.premium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.Metrics;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PremiumPostPurchaseActivity extends NewBaseFragmentActivity implements PremiumFUEFragment.PremiumFUEListener {

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.circle_page_indicator)
    CirclePageIndicator indicator;

    /**
     * Kept as a field so that the page listener can loop over every page position.
     */
    private List<PremiumFUEPagerAdapter.ViewInfo> viewInfoList;

    public static void start(Context context) {
        context.startActivity(getIntent(context));
    }

    public static Intent getIntent(final Context context) {
        return new Intent(context, PremiumPostPurchaseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // With premiumDpLite enabled for any circle, the crash detection and roadside assistance
        // pages are left out. That leaves two pages (safe drive, Plus) instead of four.
        boolean lite = Features.isEnabledForAnyCircle(this, "premiumDpLite");

        // The order of the add calls is the page order: crash, safe drive, roadside, Plus.
        viewInfoList = new ArrayList<>();
        if (!lite) {
            viewInfoList.add(new PremiumFUEPagerAdapter.ViewInfo(R.drawable.premium_fue_crash, R.string.prem_multi_tier_crash_detection, getString(R.string.premium_fue_crash_detection_msg), R.color.text_watermelon_600, "https://media.example/client/videos/premiumfue/premium-driver-fue-crashdetection.mp4"));
        }

        viewInfoList.add(new PremiumFUEPagerAdapter.ViewInfo(R.drawable.premium_fue_safe_drive, R.string.premium_fue_safe_drive_title, getString(R.string.premium_fue_safe_drive_msg), R.color.primary_text_grape_600, "https://media.example/client/videos/premiumfue/premium-driver-fue-safedrive.mp4"));

        if (!lite) {
            viewInfoList.add(new PremiumFUEPagerAdapter.ViewInfo(R.drawable.premium_fue_support, R.string.extended_roadside_assistance, getString(R.string.premium_fue_roadside_assistance_msg), R.color.text_blueberry_600, "https://media.example/client/videos/premiumfue/premium-driver-fue-roadside-assistance.mp4"));
        }

        // The Plus tier name is both the title and the format argument inserted into the message.
        viewInfoList.add(new PremiumFUEPagerAdapter.ViewInfo(R.drawable.premium_fue_places, R.string.premium_promo_plus_tier, getString(R.string.premium_fue_plus_msg_new, getString(R.string.premium_promo_plus_tier)), R.color.text_mango_600, "https://media.example/client/videos/premiumfue/premium-driver-fue-plusfeatures.mp4"));


        PremiumFUEPagerAdapter adapter = new PremiumFUEPagerAdapter(getSupportFragmentManager());
        adapter.setViewInfoList(viewInfoList);

        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // The listener is set on the indicator rather than the pager, because setViewPager makes
        // the indicator receive the pager's callbacks and pass them on.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The pager reports no selection for its initial page, so this flag lets the first
            // scroll callback start page 0's video.
            boolean firstTime = true;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // Start the first page's video once, on the first scroll callback
                if (firstTime && position == 0) {
                    ((PremiumFUEFragment) adapter.getFragment(position)).startVideo();
                    firstTime = false;
                }
            }

            @Override
            public void onPageSelected(final int position) {
                // Positions are zero-based, so the metric counts pages from 1; for example, the
                // third page logs page 3.
                Metrics.logEvent("premium-fue-driver-show", "page", position + 1);
                // Every page except the selected one is stopped, so leaving a page halts its
                // video.
                for (int i = 0; i < viewInfoList.size(); i++) {
                    PremiumFUEFragment fragment = (PremiumFUEFragment) adapter.getFragment(i);
                    // A page whose fragment is not available yields null and is skipped.
                    if (fragment != null) {
                        if (i == position) {
                            fragment.startVideo();
                        } else {
                            fragment.stopVideo();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Called by the fragments through PremiumFUEListener; finishing ends the tour.
     */
    @Override
    public void onClickClose() {
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fue_post_purchase;
    }
}
