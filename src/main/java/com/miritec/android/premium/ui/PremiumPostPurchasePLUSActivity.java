/*
 * Shows a three-page, swipeable set of feature cards, each built from an image, a title, a body
 * string and its pager position, and tracks which page is viewed. onCreate fills a ViewInfo list
 * and hands it to PremiumPostPurchaseAdapter, which creates one
 * PremiumPostPurchasePLUSViewFragment per entry inside the ViewPager. A CirclePageIndicator shows
 * the current page, and a show metric is logged for each page reached. Each page fragment calls
 * back through PremiumDialogListener: Next moves the pager one page forward, and Close finishes
 * the activity. onCreate also reports a trial-start event, chosen by the plan type that start()
 * puts in the intent.
 */
package com.miritec.android.premium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.belroria.android.friendlocator.R;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PremiumPostPurchasePLUSActivity extends NewBaseFragmentActivity
implements PremiumPostPurchasePLUSViewFragment.PremiumDialogListener {

    /**
     * Maps each page to its pager position (0, 1, 2), so the activity and the fragment compare
     * positions against the same numbers.
     */
    public enum PageState {
        FIRST_PAGE(0),
        SECOND_PAGE(1),
        THIRD_PAGE(2);

        private final int value;

        public int getValue() {
            return value;
        }

        PageState(int value) {
            this.value = value;
        }
    }

    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.circle_page_indicator) CirclePageIndicator indicator;

    private List<PremiumPostPurchaseAdapter.ViewInfo> viewInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Page 1 appears without any page change, so its show event is logged here, and the
        // listener below covers pages reached later.
        MetricsApi.trackEvent(getApplicationContext(), "premium-fue-plus-show", "page", "1");

        // Fills viewPager and indicator from the layout, and both stay null until this call.
        ButterKnife.bind(this);
        // The last ViewInfo argument is the pager position, and it must equal the list index: the
        // fragment compares it with PageState to pick its metric label and the last-page button
        // text.
        viewInfoList = new ArrayList<>();
        viewInfoList.add(new PremiumPostPurchaseAdapter.ViewInfo(R.drawable.premium_post_purchase_history, R.string.premium_fue_plus_history_title,  R.string.premium_fue_plus_history_body, 0));
        viewInfoList.add(new PremiumPostPurchaseAdapter.ViewInfo(R.drawable.premium_post_purchase_alerts, R.string.premium_fue_plus_alert_title, R.string.premium_fue_plus_alert_body, 1));
        viewInfoList.add(new PremiumPostPurchaseAdapter.ViewInfo(R.drawable.premium_post_purchase_crime, R.string.premium_fue_plus_crime_title, R.string.premium_fue_plus_crime_body, 2));

        PremiumPostPurchaseAdapter adapter = new PremiumPostPurchaseAdapter(getSupportFragmentManager());
        adapter.setViewInfoList(viewInfoList);
        viewPager.setAdapter(adapter);
        // Links the indicator to the pager so its dots follow the current page.
        indicator.setViewPager(viewPager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0, 1 and 2 log "1", "2" and "3", and any other position logs nothing.
                if (position == PageState.FIRST_PAGE.getValue()) {
                    MetricsApi.trackEvent(getApplicationContext(), "premium-fue-plus-show", "page", "1");
                } else if (position == PageState.SECOND_PAGE.getValue()) {
                    MetricsApi.trackEvent(getApplicationContext(), "premium-fue-plus-show", "page", "2");
                } else if (position == PageState.THIRD_PAGE.getValue()) {
                    MetricsApi.trackEvent(getApplicationContext(), "premium-fue-plus-show", "page", "3");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The extra is null when the activity is launched through getIntent alone, without
        // start(). In that case neither plan branch below runs.
        CheckoutPremium.PlanType planType =
                (CheckoutPremium.PlanType) getIntent().getSerializableExtra("extra_plan_type");

        if (planType == CheckoutPremium.PlanType.MONTH) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "start-plus-monthly-trial", null);
        } else if (planType == CheckoutPremium.PlanType.YEAR) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "start-plus-annual-trial", null);
        }

        // Logged for every plan type, including a null one, whenever the main app variant is
        // running.
        if (AppVariantUtils.isMainApp()) {
            AppEventsLogger.newLogger(this).logEvent("start-plus-trial");
        }
    }

    /**
     * Builds the launch intent and attaches the plan type that onCreate reads back under the same
     * "extra_plan_type" key.
     */
    public static void start(Context context, CheckoutPremium.PlanType planType) {
        Intent intent = getIntent(context);
        intent.putExtra("extra_plan_type", planType);
        context.startActivity(intent);
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, PremiumPostPurchasePLUSActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onClickClose() {
        finish();
    }

    @Override
    public void onClickNext() {
        // Moves one page forward. On the last page the fragment calls onClickClose instead, and
        // ViewPager clamps any index past the end to the last page.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public int getLayout() {
        return R.layout.premium_post_purchase_dialog_view_pager;
    }

    /**
     * Turns each ViewInfo into a page fragment. The bundle keys below are shared with the
     * fragment, which writes and reads its arguments with them.
     */
    public static class PremiumPostPurchaseAdapter extends FragmentPagerAdapter {
        public static final String HEADER_ID = "headerId";
        public static final String IMAGE_ID = "imageId";
        public static final String MESSAGE_ID = "messageId";
        public static final String POSITION = "position";
        private List<ViewInfo> viewInfoList;

        public PremiumPostPurchaseAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setViewInfoList(List<ViewInfo> viewInfoList) {
            this.viewInfoList = viewInfoList;
        }

        @Override
        public Fragment getItem(int position) {
            // With no list set, getCount reports 0, so the pager asks for no pages.
            if (viewInfoList == null) return null;

            // The pager position indexes the list directly, so list order is page order.
            ViewInfo viewInfo = viewInfoList.get(position);
            return PremiumPostPurchasePLUSViewFragment.newInstance(
                    viewInfo.getImageId(), viewInfo.getHeaderId(), viewInfo.getMessageId(), viewInfo.getPosition());
        }

        @Override
        public int getCount() {
            if (viewInfoList == null) return 0;
            return viewInfoList.size();
        }

        /**
         * Holds the resource ids and position for one page. There are no setters, so the values
         * are fixed once the object is built.
         */
        public static class ViewInfo {
            private int imageId;
            private int headerId;
            private int messageId;
            private int position;

            public int getImageId() {
                return imageId;
            }

            public int getHeaderId() {
                return headerId;
            }

            public int getMessageId() {
                return messageId;
            }

            public int getPosition() {
                return position;
            }

            public ViewInfo(int imageId, int headerId, int messageId, int position) {
                this.imageId = imageId;
                this.headerId = headerId;
                this.messageId = messageId;
                this.position = position;
            }
        }
    }
}
