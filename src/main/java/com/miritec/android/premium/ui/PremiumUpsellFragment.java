/*
 * Shows a paged screen that offers premium tiers for the active circle, with one page per tier the
 * circle can still buy. The static start methods pack a boolean and an optional promo type into a
 * Bundle. onCreate reads that Bundle back, resolves the active circle and creates a
 * PremiumInAppBillingManager with this fragment as its listener, or closes the activity if there
 * is no circle. onCreateView builds the ViewInfo page list from cached premium status JSON, picks
 * the starting page, and wires the ViewPager, arrows and indicator. The billing callbacks then
 * refresh prices or end the screen, and lifecycle events are forwarded to the manager.
 */
package com.miritec.android.premium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belroria.android.friendlocator.R;
import com.google.gson.Gson;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;

import java.util.ArrayList;
import java.util.List;

public class PremiumUpsellFragment extends Life360Fragment implements PremiumInAppBillingManager.IABListener
{

    /**
     * createBundle writes these keys and onCreate reads them, so both sides must use the same
     * strings or the arguments come back as defaults.
     */
    private final static String EXTRA_SHOW_PREMIUM_ON_UPGRADE = "EXTRA_SHOW_PREMIUM_ON_UPGRADE";
    private final static String EXTRA_PROMO_TYPE = "EXTRA_PROMO_TYPE";

    protected final String LOG_TAG = "PremiumUpsellFragment";

    /**
     * This stays null unless the arguments carried a promo name, and null makes onCreateView try
     * to start on the driver protect page.
     */
    protected PremiumUpsellHookDialog.PremiumPromoType mPromoType;

    /**
     * Set once in onCreate from the active circle, then reused by onCreateView,
     * premiumStatusUpdated and invalidateGlobalData, so all of them look up the same circle even
     * if the active circle changes later.
     */
    private String mCircleId;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;

    private PremiumInAppBillingManager mPremiumInAppBillingManager;

    private ImageView mCloseButton;

    private boolean mShowPremiumOnUpgrade;

    /**
     * Assigned in onCreateView; purchaseCompleted and purchaseCancelled call it, so they rely on
     * the view having been built first.
     */
    private PremiumMultiTierPagerAdapter adapter;

    /*
    ================================================================================
    Constructor Methods
    ================================================================================
     */
    public PremiumUpsellFragment()
    {
    }

    /*
    ================================================================================
    Public Methods
    ================================================================================
     */
    public static void start(Context context, boolean showPremiumOnUpgrade)
    {
        // Passing a null promo type makes createBundle leave the promo key out entirely.
        start(context, showPremiumOnUpgrade, null);
    }

    public static void start(Context context, boolean showPremiumOnUpgrade, PremiumUpsellHookDialog.PremiumPromoType promoType)
    {
        MainFragmentActivity.start(context, PremiumUpsellFragment.class, createBundle(showPremiumOnUpgrade, promoType));
    }

    /**
     * Same arguments as start, but launched through MainMapActivity instead of
     * MainFragmentActivity.
     */
    public static void startFromLaunch(Context context, boolean showPremiumOnUpgrade)
    {
        MainMapActivity.startFragmentActivity(context, PremiumUpsellFragment.class, createBundle(showPremiumOnUpgrade, null));
    }

    public static void startFromLaunch(Context context, boolean showPremiumOnUpgrade, PremiumUpsellHookDialog.PremiumPromoType promoType)
    {
        MainMapActivity.startFragmentActivity(context, PremiumUpsellFragment.class, createBundle(showPremiumOnUpgrade, promoType));
    }

    public static void startForResult(Fragment fragment, int requestCode, boolean showPremiumOnUpgrade)
     {
         // A caller using this variant receives RESULT_OK with its requestCode when
         // purchaseCompleted runs.
         MainFragmentActivity.startForResult(fragment, PremiumUpsellFragment.class, createBundle(showPremiumOnUpgrade, null), requestCode);
     }

     public static Bundle createBundle(boolean showPremiumOnUpgrade, PremiumUpsellHookDialog.PremiumPromoType promoType)
     {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SHOW_PREMIUM_ON_UPGRADE, showPremiumOnUpgrade);
        // The enum is stored by name() and restored in onCreate with valueOf, so renaming a
        // constant makes previously stored arguments throw IllegalArgumentException when read.
        if (promoType != null)
            bundle.putString(EXTRA_PROMO_TYPE, promoType.name());
        return bundle;
     }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get circle
        mCircleId = getCirclesManager().getActiveCircleId();
        // This lookup only decides whether billing can be set up; onCreateView looks the circle up
        // again by id.
        Circle circle = getCirclesManager().getCircle(mCircleId);

        // check args
        Bundle args = getArguments();
        if (args != null) {

            mShowPremiumOnUpgrade = args.getBoolean(EXTRA_SHOW_PREMIUM_ON_UPGRADE);

            String promoTypeStr = getArguments().getString(EXTRA_PROMO_TYPE);
            if (promoTypeStr != null) {
                // For example, "CRIME" becomes PremiumPromoType.CRIME; an unknown name throws
                // instead of leaving mPromoType null.
                mPromoType = PremiumUpsellHookDialog.PremiumPromoType.valueOf(promoTypeStr);
            }
        }

        if (circle != null) {
            mPremiumInAppBillingManager = new PremiumInAppBillingManager(this, circle);
            // The listener is registered before init(), so the fragment is already the listener
            // when initialization starts.
            mPremiumInAppBillingManager.setIABListener(this);
            mPremiumInAppBillingManager.init();
        } else {
            // No billing manager exists on this path, which is why onResume, onPause, onDestroy
            // and onActivityResult all null-check it while the activity finishes.
            Toast.makeText(mActivity, R.string.could_not_access_circle, Toast.LENGTH_LONG).show();
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return onCreateViewMultiTier(inflater, container, savedInstanceState);
    }

    public View onCreateViewMultiTier(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mActivity.getSupportActionBar() != null) {
            // The bar is hidden here, yet onResume still sets its title.
            mActivity.getSupportActionBar().hide();
        }

        View view = inflater.inflate(R.layout.premium_upsell_multi_tier, container, false);

        // get the circle
        Circle circle = getCirclesManager().getCircle(mCircleId);
        if (circle == null) {

            // The circle can disappear between onCreate and now; the inflated but unwired view is
            // still returned so the framework gets a non-null view while the screen closes.
            finish();
            return view;
        }

        // init view pager
        mViewPager = (ViewPager)view.findViewById(R.id.view_pager);

        // close button
        mCloseButton = (ImageView)view.findViewById(R.id.back_icon);
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                mActivity.onBackPressed();
            }
        });

        // build view info; only add views based on which tiers are valid for this circle
        final List<PremiumMultiTierPagerAdapter.ViewInfo> viewInfoList = new ArrayList<PremiumMultiTierPagerAdapter.ViewInfo>();

        // check to see if this circle is maxed out
        if (PremiumInAppBillingManager.PremiumTier.TIER_2 == PremiumInAppBillingManager.tierFromString(circle.getTier())){
            // A circle whose tier string maps to TIER_2 closes the screen before any page or
            // listener is built.
            finish();
            return view;
        }

        // get the premium status
        SharedPreferences prefs = mActivity.getSharedPreferences("com.miritec.android.premium.premium_status_data", Context.MODE_PRIVATE);
        // The cached status is JSON parsed with Gson; when absent, pages are built without prices,
        // trial days or locale until premiumStatusUpdated supplies them.
        String premiumStatusStr = prefs.getString("premium_status", null);
        PremiumStatus premiumStatus = null;
        if (premiumStatusStr != null)
            premiumStatus = new Gson().fromJson(premiumStatusStr, PremiumStatus.class);

        // check first tier
        if (circle.getTier() == null){

            // Plus view
            PremiumMultiTierPagerAdapter.ViewInfo info = new PremiumMultiTierPagerAdapter.ViewInfo(PremiumInAppBillingManager.PremiumTier.TIER_1,
                    R.layout.premium_multi_tier_slide_plus, R.layout.premium_multi_tier_detail_plus, false, false,
                    "premium-promo-show", new Object[]{"page", "plus"});
            if (premiumStatus != null){
                info.setMonthlyPrice(premiumStatus.getPrice(premiumStatus.getMonthlyProductId(PremiumInAppBillingManager.PremiumTier.TIER_1)));
                info.setYearlyPrice(premiumStatus.getPrice(premiumStatus.getYearlyProductId(PremiumInAppBillingManager.PremiumTier.TIER_1)));
                info.setMonthlyTrialDays(premiumStatus.getMonthTrialDaysForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1));
                info.setYearlyTrialDays(premiumStatus.getYearTrialDaysForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1));
                info.setLocaleCountry(premiumStatus.getLocaleForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1));
                info.setIsPlayPrice(premiumStatus.isPlayPrices());
            }
            // The Plus page is added only when the circle has no tier string at all, and it is
            // added first, so when present it is always index 0.
            viewInfoList.add(info);
        }

        // check driver protect
        if (DriverBehaviorService.isDriveAnalysisEnabled(mActivity)){

            // driver protect upgrade
            boolean hasSku = circle.getSkuId() != null;
            // hasSku picks the upgrade layout, the metric page name ("upgradedriver" vs "driver")
            // and the setIsUpgrade flag together, so all three stay consistent.
            int drivePageSlide = hasSku ? R.layout.premium_multi_tier_slide_driver_protect_upgrade : R.layout.premium_multi_tier_slide_driver_protect;
            PremiumMultiTierPagerAdapter.ViewInfo info = new PremiumMultiTierPagerAdapter.ViewInfo(PremiumInAppBillingManager.PremiumTier.TIER_2,
                    drivePageSlide, R.layout.premium_multi_tier_detail_driver_protect, false, hasSku,
                    "premium-promo-show", new Object[]{"page", hasSku ? "upgradedriver" : "driver"});
            info.setIsUpgrade(hasSku);
            if (premiumStatus != null){
                info.setMonthlyPrice(premiumStatus.getPrice(premiumStatus.getMonthlyProductId(PremiumInAppBillingManager.PremiumTier.TIER_2)));
                info.setYearlyPrice(premiumStatus.getPrice(premiumStatus.getYearlyProductId(PremiumInAppBillingManager.PremiumTier.TIER_2)));
                info.setMonthlyTrialDays(premiumStatus.getMonthTrialDaysForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2));
                info.setYearlyTrialDays(premiumStatus.getYearTrialDaysForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2));
                info.setLocaleCountry(premiumStatus.getLocaleForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2));
                info.setIsPlayPrice(premiumStatus.isPlayPrices());
            }
            viewInfoList.add(info);
        }

        // no pages to show, bail out
        if (viewInfoList.isEmpty()){
            // Example: a circle on TIER_1 with drive analysis disabled gets neither page, so the
            // screen closes.
            finish();
            return view;
        }

        // get the initial page to show
        int initialPage = 0;
        // A Features value of 2 for this key takes the same path as having no promo type, ignoring
        // mPromoType.
        if (mPromoType == null || Features.get(getContext(), "hooksAnnualPrice") == 2) {
            // show driver protect if possible
            if (DriverBehaviorService.isDriveAnalysisEnabled(mActivity)) {
                for (PremiumMultiTierPagerAdapter.ViewInfo current : viewInfoList) {
                    // Only the non-upgrade driver layout matches. Example: no tier, drive analysis
                    // on, no sku gives [plus, driver] and initialPage 1. With a sku the upgrade
                    // layout is used instead, nothing matches, and the start page stays 0.
                    if (current.getLayoutId() == R.layout.premium_multi_tier_slide_driver_protect) {
                        initialPage = viewInfoList.indexOf(current);
                    }
                }
            }
        } else {

            // PLACES, HISTORY, CRIME and PLUS_GENERAL aim at the Plus page; any other promo aims
            // at the driver page. If the aimed page is not in the list, the start page stays 0.
            int bestViewId = -1;

            switch (mPromoType) {
                case PLACES:
                case HISTORY:
                case CRIME:
                case PLUS_GENERAL:
                    bestViewId = R.layout.premium_multi_tier_slide_plus;
                    break;
                default:
                    bestViewId = R.layout.premium_multi_tier_slide_driver_protect;
                    break;
            }

            // try and display the best view id as our initial page
            if (bestViewId > -1) {
                for (PremiumMultiTierPagerAdapter.ViewInfo current : viewInfoList) {
                    if (current.getLayoutId() == bestViewId) {
                        initialPage = viewInfoList.indexOf(current);
                    }
                }
            }

        }

        // get the arrows
        final View leftArrow = view.findViewById(R.id.arrow_left);
        final View rightArrow = view.findViewById(R.id.arrow_right);

        // create onclick listeners
        leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // arrowScroll moves the pager one page in the given direction; the arrows'
                // visibility is managed by updateNavigationArrows.
                mViewPager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mViewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        // create the adapter
        adapter = new PremiumMultiTierPagerAdapter(getActivity(), viewInfoList, mPremiumInAppBillingManager);

        // add the adapter and a page change listener to fade the views
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Cross-fades the two pages during a swipe. At offset 0.5, the current page has
                // alpha 1 - 0.375 = 0.625 and the next page has 0.25 + 0.375 = 0.625; at offset 1
                // they reach 0.25 and 1.0. getView is null for pages the adapter has not built.
                PremiumMultiTierPagerAdapter.ViewInfo currentViewInfo = viewInfoList.get(position);

                if (currentViewInfo.getView() != null){
                    currentViewInfo.getView().setAlpha(1.0f - 0.75f * positionOffset);
                }

                // next
                if (position < viewInfoList.size()-1){

                    // This bounds check keeps the last page from reading past the end of the list.
                    PremiumMultiTierPagerAdapter.ViewInfo nextViewInfo = viewInfoList.get(position + 1);
                    if (nextViewInfo.getView() != null){
                        nextViewInfo.getView().setAlpha(0.25f + 0.75f * positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                // Each selection logs the page metric, tells InAppMessaging whether the selected
                // tier is TIER_2, and refreshes the arrows and indicator color.
                final PremiumMultiTierPagerAdapter.ViewInfo viewInfo = viewInfoList.get(position);

                // log the metrics event
                logViewInfoEvent(viewInfo);

                // update in-app messages
                InAppMessaging.onPremiumTierSelected(mActivity, viewInfo.getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2);

                updateNavigationArrows(position, viewInfoList.size(), leftArrow, rightArrow);

                // The color is chosen by index, not by tier, so a list holding only the driver
                // page shows the tier-1 color at position 0.
                switch (position){
                    case 0:
                        mIndicator.setFillColor(getResources().getColor(R.color.prem_tier1_light));
                        break;
                    case 1:
                        mIndicator.setFillColor(getResources().getColor(R.color.main_kiwi_500));
                        break;
                    default:
                        mIndicator.setFillColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void onPageScrollStateChanged(int page)
            {
            }
        });

        // set up the bubble indicator
        mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        // The page listener above dereferences mIndicator, so it must be assigned before any page
        // selection is dispatched, including the one from setCurrentItem below.
        mIndicator.setViewPager(mViewPager);
        mIndicator.setSnap(true);

        // don't show the pager indicator if there is one page to display
        if (viewInfoList.size() == 1){
            // With a single page the dots stay hidden; otherwise the fill starts at position 0's
            // color even when initialPage is 1, until onPageSelected changes it.
            mIndicator.setVisibility(View.INVISIBLE);
        }
        else{
            mIndicator.setFillColor(getResources().getColor(R.color.prem_tier1_light));
        }

        // set the current item
        mViewPager.setCurrentItem(initialPage);
        // The arrows and the metric for the starting page are set explicitly here rather than left
        // to the page listener.
        updateNavigationArrows(initialPage, viewInfoList.size(), leftArrow, rightArrow);

        // log the metrics event
        logViewInfoEvent(viewInfoList.get(initialPage));

        return view;
    }

    private void logViewInfoEvent(PremiumMultiTierPagerAdapter.ViewInfo viewInfo){

        // A null event logs nothing, and null params are sent as an empty array so
        // Metrics.logEvent always gets a non-null array.
        String event = viewInfo.getMetricEvent();
        if (event != null){
            Object[] params = viewInfo.getMetricParams();
            if (params != null){
                Metrics.logEvent(event, params);
            }
            else{
                Metrics.logEvent(event, new Object[0]);
            }
        }
    }

    /**
     * Example with two pages: at position 0 only the right arrow shows, and at position 1 only the
     * left arrow shows. With three pages, position 1 shows both.
     */
    private void updateNavigationArrows(int position, int numPages, View leftArrow, View rightArrow){

        // update arrows, first and last page
        if (numPages == 1) {

            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);

        }
        else if (position == 0) {

            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);

        }
        else if (position == numPages - 1) {

            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);

        }
        else {

            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /*
    ================================================================================
    premiumStatusUpdated

    Updates the prices shown on the pages with the new premium status.
    ================================================================================
     */
    @Override
    public void premiumStatusUpdated(final PremiumStatus premiumStatus)
    {

        // Updates that arrive while the fragment is not resumed are dropped, and the pages keep
        // whatever prices were set from the cached status.
        if (!isResumed())
            return;

        // Posted to the main thread so the adapter and its views are only touched there, whatever
        // thread delivers the callback.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {

                int pageIndex = 0;

                // update prices
                final PremiumMultiTierPagerAdapter adapter = (PremiumMultiTierPagerAdapter)mViewPager.getAdapter();

                Circle circle = getCirclesManager().getCircle(mCircleId);
                // pageIndex advances in the same order onCreateView added pages: Plus first, then
                // driver. Here the Plus slot is filled when the tier does not map to TIER_1, while
                // onCreateView added that page only for a null tier string.
                if (PremiumInAppBillingManager.tierFromString(circle.getTier()) != PremiumInAppBillingManager.PremiumTier.TIER_1){
                    adapter.updatePrices(pageIndex++, premiumStatus.getPrice(premiumStatus.getMonthlyProductId(PremiumInAppBillingManager.PremiumTier.TIER_1)),
                            premiumStatus.getPrice(premiumStatus.getYearlyProductId(PremiumInAppBillingManager.PremiumTier.TIER_1)),
                            premiumStatus.getMonthTrialDaysForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1),
                            premiumStatus.getYearTrialDaysForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1),
                            premiumStatus.getLocaleForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1),
                            premiumStatus.isPlayPrices());
                }

                if (DriverBehaviorService.isDriveAnalysisEnabled(mActivity)){
                    // The driver page gets index 1 after a Plus update, or index 0 when the Plus
                    // branch was skipped.
                    adapter.updatePrices(pageIndex++, premiumStatus.getPrice(premiumStatus.getMonthlyProductId(PremiumInAppBillingManager.PremiumTier.TIER_2)),
                            premiumStatus.getPrice(premiumStatus.getYearlyProductId(PremiumInAppBillingManager.PremiumTier.TIER_2)),
                            premiumStatus.getMonthTrialDaysForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2),
                            premiumStatus.getYearTrialDaysForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2),
                            premiumStatus.getLocaleForPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2),
                            premiumStatus.isPlayPrices());
                }
            }
        });
    }

    @Override
    public void purchaseCompleted()
    {
        // The caller of startForResult receives RESULT_OK. The adapter is told about the purchase
        // after the activity starts finishing.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();

        adapter.purchaseCompeted();
    }

    @Override
    public void purchaseCancelled(){
        // A cancel uses the same adapter call as a completed purchase, but the screen stays open.
        adapter.purchaseCompeted();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setTitle(getString(R.string.premium_title));
        }

        // The billing manager is null when onCreate found no circle, or after onDestroy.
        if (mPremiumInAppBillingManager != null)
            mPremiumInAppBillingManager.onResumeHandler();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (mPremiumInAppBillingManager != null)
            mPremiumInAppBillingManager.onPauseHandler();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mPremiumInAppBillingManager != null) {
            // It is cleared after destroy so that later lifecycle or result callbacks skip it
            // through their null checks.
            mPremiumInAppBillingManager.destroy();
            mPremiumInAppBillingManager = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPremiumInAppBillingManager != null)
            mPremiumInAppBillingManager.onActivityResultHandler(requestCode, resultCode, data);
    }

    @Override
    protected void invalidateData(Intent intent){

    }

    @Override
    protected void invalidateGlobalData(Intent intent)
    {
        // Runs for the circles-updated action declared below; if the circle behind mCircleId is
        // gone, the screen closes instead of showing a stale circle.
        if (!getCirclesManager().hasCircle(mCircleId))
            finish();
    }

    // KEYS FOR LISTENER PATTERN

    @Override
    protected String[] getActionListenerList() {
        // No local actions are registered, which matches the empty invalidateData.
        return new String[]{};
    }

    @Override
    protected String[] getGlobalActionListenerList(){
        // This is the only global action, and it is what drives invalidateGlobalData.
        return new String[]{".CustomIntent.ACTION_CIRCLES_UPDATED"};
    }

}
