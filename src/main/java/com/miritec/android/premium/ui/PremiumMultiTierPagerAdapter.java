/*
 * Builds the swipeable pages of a multi-tier premium offer, one page per ViewInfo, each with a
 * month/year price toggle, a savings badge, a details popup and a button that starts checkout
 * through the billing manager. ViewInfo holds a page's fixed setup and its changing state: the
 * prices and trial days pushed in by updatePrices, the monthly/yearly choice flipped by the
 * toggle, and the text views and animator cached once the page is inflated. instantiateItem
 * renders whatever prices the ViewInfo holds at that moment, and updatePrices stores new values
 * and rewrites the live page if one exists. Either order of price arrival and page creation
 * therefore ends with the same text. A checkout click disables the try button, and
 * purchaseCompeted makes it clickable again.
 */
package com.miritec.android.premium.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.PremiumUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.ViewScaleAnimator;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class PremiumMultiTierPagerAdapter extends PagerAdapter {
    /**
     * Used for inflation, resources, feature checks, string lookups and starting the
     * terms-of-service activity.
     */
    FragmentActivity mActivity;
    /**
     * Reassigned on every instantiateItem call. The checkout click handler and purchaseCompeted
     * both act on whatever this field holds at that moment, which is the button of the page
     * instantiated last.
     */
    private View mTryButtonView;
    /**
     * Receives the tier and plan type chosen on a page just before startCheckout is called.
     */
    private PremiumInAppBillingManager mPremiumInAppBillingManager;

    /**
     * Upsell type passed to the no-commitment trial log when checkout starts from a TIER_2 page.
     */
    private static final String UPSELL_TYPE_DP_SIDEMENU = "dp-sidemenu";

    /**
     * Distance in dp between the slider's month and year positions; instantiateItem converts it to
     * pixels for each page.
     */
    private static final int BUTTON_SELECTOR_TRAVEL_DISTANCE = 107;
    /**
     * Slider animation length in milliseconds, as taken by Animation.setDuration.
     */
    private static final int SLIDER_TRANSLATION_DURATION = 50;

    /**
     * One entry per pager page. A page's position is its index in this list, which getCount and
     * updatePrices both rely on.
     */
    List<ViewInfo> mViewInfoList;

    /**
     * Per-page record. The constructor fixes tier, layouts, upgrade mode and the initial toggle
     * side. Prices, trial days, country and the Play flag stay unset until updatePrices fills
     * them, so prices are null and trial days are 0 before that. The view, the price text views
     * and the animator are filled in once instantiateItem has built the page.
     */
    public static class ViewInfo {
        private PremiumInAppBillingManager.PremiumTier mPremiumTier;
        private int mLayoutId;
        private int mDetailsLayoutId;
        private View mView;
        private String mMonthlyPrice;
        private String mYearlyPrice;
        private int mYearlyTrialDays;
        private int mMonthlyTrialDays;
        private String mLocaleCountry;
        private boolean mIsPlayPrice;
        private boolean mIsMonthlySelected = true;
        private boolean mIsUpgrade;
        private TextView mMonthlyPriceTextView;
        private TextView mYearlyPriceTextView;
        private Animator mAnimator;
        private String mMetricEvent;
        private Object[] mMetricParams;

        /**
         * isMonthlySelected picks the side the toggle starts on; the toggle listener later
         * overwrites it, and checkout reads the current value.
         */
        public ViewInfo(PremiumInAppBillingManager.PremiumTier premiumTier, int layoutId, int detailsLayoutId,
                        boolean isMonthlySelected, boolean upgradeMode,
                        String metricEvent, Object[] metricParams) {
            mPremiumTier = premiumTier;
            mLayoutId = layoutId;
            mDetailsLayoutId = detailsLayoutId;
            mIsMonthlySelected = isMonthlySelected;
            mIsUpgrade = upgradeMode;
            mMetricEvent = metricEvent;
            mMetricParams = metricParams;
        }

        public PremiumInAppBillingManager.PremiumTier getPremiumTier() {
            return mPremiumTier;
        }

        public int getLayoutId() {
            return mLayoutId;
        }

        public int getDetailsLayoutId() {
            return mDetailsLayoutId;
        }

        public int getMonthlyTrialDays() {
            return mMonthlyTrialDays;
        }

        public void setMonthlyTrialDays(int monthlyTrialDays) {
            mMonthlyTrialDays = monthlyTrialDays;
        }

        public String getLocaleCountry() {
            return mLocaleCountry;
        }

        public void setLocaleCountry(String localeCountry) {
            mLocaleCountry = localeCountry;
        }

        public boolean getIsPlayPrice() {
            return mIsPlayPrice;
        }

        public void setIsPlayPrice(boolean isPlayPrice) {
            mIsPlayPrice = isPlayPrice;
        }

        public int getYearlyTrialDays() {
            return mYearlyTrialDays;
        }

        public void setYearlyTrialDays(int yearlyTrialDays) {
            mYearlyTrialDays = yearlyTrialDays;
        }

        public String getMetricEvent() {
            return mMetricEvent;
        }

        public Object[] getMetricParams() {
            return mMetricParams;
        }

        public void setView(View view) {
            mView = view;
        }

        public View getView() {
            return mView;
        }

        public String getYearlyPrice() {
            return mYearlyPrice;
        }

        public void setYearlyPrice(String yearlyPrice) {
            mYearlyPrice = yearlyPrice;
        }

        public String getMonthlyPrice() {
            return mMonthlyPrice;
        }

        public void setMonthlyPrice(String monthlyPrice) {
            mMonthlyPrice = monthlyPrice;
        }

        public boolean getIsMonthlySelected() {
            return mIsMonthlySelected;
        }

        public void setIsMonthlySelected(boolean isMonthlySelected) {
            mIsMonthlySelected = isMonthlySelected;
        }

        public boolean getIsUpgrade() {
            return mIsUpgrade;
        }

        public void setIsUpgrade(boolean isUpgrade) {
            mIsUpgrade = isUpgrade;
        }

        public TextView getMonthlyPriceTextView() {
            return mMonthlyPriceTextView;
        }

        public void setMonthlyPriceTextView(TextView monthlyPriceTextView) {
            mMonthlyPriceTextView = monthlyPriceTextView;
        }

        public TextView getYearlyPriceTextView() {
            return mYearlyPriceTextView;
        }

        public void setYearlyPriceTextView(TextView yearlyPriceTextView) {
            mYearlyPriceTextView = yearlyPriceTextView;
        }

        public Animator getAnimator() {
            return mAnimator;
        }

        public void setAnimator(Animator animator) {
            mAnimator = animator;
        }

        /**
         * Does nothing until setAnimator has run, which instantiateItem does only when the page
         * layout contains a save circle.
         */
        public void startAnimation() {
            if (mAnimator != null) {
                mAnimator.start();
            }
        }
    }

    /**
     * The list is kept by reference, so entries later changed through updatePrices are the same
     * objects the pages were built from.
     */
    public PremiumMultiTierPagerAdapter(FragmentActivity activity, List<ViewInfo> viewInfoList,
                                        PremiumInAppBillingManager premiumInAppBillingManager) {
        mActivity = activity;
        mViewInfoList = viewInfoList;
        mPremiumInAppBillingManager = premiumInAppBillingManager;
    }

    @Override
    public int getCount() {
        return mViewInfoList.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final ViewInfo viewInfo = mViewInfoList.get(position);
        final LayoutInflater inflater =
            (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so it can be fully configured first. The container.addView
        // call further down adds it.
        View view = inflater.inflate(viewInfo.getLayoutId(), container, false);

        // Only non-upgrade TIER_2 pages rewrite this line, by formatting the premium-plus name
        // into the includes template. Such layouts are expected to contain the view.
        if (viewInfo.getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2 &&
            !viewInfo.getIsUpgrade()) {
            TextView text = (TextView) view.findViewById(R.id.driver_protect_includes);
            String premiumPlusText = mActivity.getString(R.string.premium_plus);
            String driverProtectIncludesText =
                mActivity.getString(R.string.prem_multi_tier_driver_protect_includes_new, premiumPlusText);
            text.setText(driverProtectIncludesText);
        }

        // Kept final so the toggle listener can refresh the same label when the plan side changes.
        final TextView tryButtonText = (TextView) view.findViewById(R.id.button_text);
        if (tryButtonText != null) {
            updateTryText(viewInfo, tryButtonText);
        }

        mTryButtonView = view.findViewById(R.id.button_view);
        if (mTryButtonView != null) {
            mTryButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only TIER_2 checkouts log a no-commitment trial start.
                    if (viewInfo.getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2) {
                        PremiumUtils.logNoCommitmentTrialStarted(mActivity, UPSELL_TYPE_DP_SIDEMENU);
                    }

                    // Tier and plan type must be set before startCheckout. The plan comes from the
                    // toggle state at click time, so whichever side is showing is the one checked
                    // out.
                    mPremiumInAppBillingManager.setPremiumTier(viewInfo.getPremiumTier());
                    mPremiumInAppBillingManager.setPlanType(viewInfo.getIsMonthlySelected() ?
                        CheckoutPremium.PlanType.MONTH : CheckoutPremium.PlanType.YEAR);
                    mPremiumInAppBillingManager.startCheckout();
                    // Stays unclickable until purchaseCompeted re-enables the button held in the
                    // field.
                    mTryButtonView.setClickable(false);
                    Metrics.logEvent("premium-new-checkout", "productID",
                            mPremiumInAppBillingManager.getProductIdMetric() );
                }
            });
        }

        // The crime line is hidden unless the premiumCrimeSex feature is on for the active circle.
        final TextView crimeText = (TextView)view.findViewById(R.id.crime_text);
        if (crimeText != null) {
            final boolean isEnabledPremiumCrimeSex =
                Features.isEnabledForActiveCircle(mActivity, "premiumCrimeSex");
            if (!isEnabledPremiumCrimeSex) {
                crimeText.setVisibility(View.GONE);
            }
        }

        View detailsButton = view.findViewById(R.id.details_button);
        if (detailsButton != null) {
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page name in metrics is "upgradedriver" for upgrade pages. Otherwise it
                    // is "driver" for TIER_2 and "plus" for any other tier. The toggle listener
                    // uses the same rule.
                    String tier = (viewInfo.getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2) ? "driver" : "plus";
                    Metrics.logEvent("premium-promo-details", "page", viewInfo.getIsUpgrade() ? "upgradedriver" : tier);

                    // Inflated fresh on every tap, so each tap builds a new popup with its own
                    // listeners.
                    final View detailsView = inflater.inflate(viewInfo.getDetailsLayoutId(), null);
                    // -1 is MATCH_PARENT for both width and height, so the popup covers the
                    // screen. The last argument makes it focusable.
                    final PopupWindow popup = new PopupWindow(detailsView, -1, -1, true);
                    popup.setAnimationStyle(R.style.PremiumDetailsPopupAnimation);

                    View downIcon = detailsView.findViewById(R.id.down_icon);
                    if (downIcon != null) {
                        downIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });
                    }

                    View tosButton = detailsView.findViewById(R.id.tos_button);
                    if (tosButton != null) {
                        tosButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.startActivity(AppUtils.createTosIntent());
                                Metrics.logEvent("premium-new-tos");
                            }
                        });
                    }

                    // The popup applies the same premiumCrimeSex check as the page to its crime
                    // options row.
                    final LinearLayout crimeOptions = (LinearLayout) detailsView.findViewById(R.id.crime_options_layout);
                    if (crimeOptions != null) {
                        final boolean isEnabledPremiumCrimeSex =
                            Features.isEnabledForActiveCircle(mActivity, "premiumCrimeSex");
                        if (!isEnabledPremiumCrimeSex) {
                            crimeOptions.setVisibility(View.GONE);
                        }
                    }

                    // Email body text and the english-only note are joined with one space.
                    TextView emailBodyText = (TextView)detailsView.findViewById(R.id.prem_detail_email_body);
                    if (emailBodyText != null) {
                        String buildNumberText =
                            mActivity.getString(R.string.prem_detail_email_body) + " " +
                                mActivity.getString(R.string.english_only);
                        emailBodyText.setText(buildNumberText);
                    }

                    // The premium-plus name is colored only when the template has a %s slot and
                    // the name is found in the formatted result. Otherwise the formatted text is
                    // set plain.
                    TextView driverProtectDetailText = (TextView)detailsView.findViewById(R.id.driver_protect_includes);
                    if (driverProtectDetailText != null) {
                        String originalString =
                            mActivity.getString(R.string.prem_multi_tier_driver_protect_includes_new);
                        if (originalString.contains("%s")) {
                            final String premiumPlusText = mActivity.getString(R.string.premium_plus);
                            final String driverProtectFormattedString =
                                mActivity.getString(R.string.prem_multi_tier_driver_protect_includes_new, premiumPlusText);
                            // endIndex is startIndex plus the name length, so the check below
                            // really hinges on startIndex. For example, a 12-character name found
                            // at index 30 colors characters 30 up to 42, end exclusive.
                            int startIndex = driverProtectFormattedString.indexOf(premiumPlusText);
                            int endIndex = driverProtectFormattedString.indexOf(premiumPlusText) + premiumPlusText.length();
                            if (startIndex > -1 && endIndex > -1) {
                                SpannableString span = new SpannableString(driverProtectFormattedString);
                                span.setSpan(new ForegroundColorSpan(
                                    mActivity.getResources().getColor(R.color.prem_tier1_dark)), startIndex, endIndex, 0);
                                driverProtectDetailText.setText(span);
                            } else {
                                String buildNumfString =
                                    mActivity.getString(R.string.prem_multi_tier_driver_protect_includes_new,
                                        mActivity.getString(R.string.premium_plus));
                                driverProtectDetailText.setText(buildNumfString);
                            }
                        } else {
                            // The template has no %s slot; formatting still runs, and the extra
                            // argument simply goes unused.
                            String buildNumfString =
                                mActivity.getString(R.string.prem_multi_tier_driver_protect_includes_new,
                                    mActivity.getString(R.string.premium_plus));
                            driverProtectDetailText.setText(buildNumfString);
                        }

                    }

                    // When premiumDpLite is on for any circle, four benefit rows are hidden in the
                    // popup. Each lookup is null-checked because not every details layout has
                    // every row.
                    boolean isDriverProtectLite =
                        Features.isEnabledForAnyCircle(mActivity, "premiumDpLite");
                    if (isDriverProtectLite) {
                        LinearLayout crashDetectionEmergencyLayout =
                            (LinearLayout)detailsView.findViewById(R.id.crash_detection_emergency_reponse_layout);
                        if (crashDetectionEmergencyLayout != null) {
                            crashDetectionEmergencyLayout.setVisibility(View.GONE);
                        }

                        LinearLayout passengerProtectionLayout =
                            (LinearLayout)detailsView.findViewById(R.id.driver_passenger_protection_layout);
                        if (passengerProtectionLayout != null) {
                            passengerProtectionLayout.setVisibility(View.GONE);
                        }

                        LinearLayout extendRoadsideAssistanceLayout =
                            (LinearLayout)detailsView.findViewById(R.id.extended_roadside_assitance_layout);
                        if (extendRoadsideAssistanceLayout != null) {
                            extendRoadsideAssistanceLayout.setVisibility(View.GONE);
                        }

                        LinearLayout driverCareSupportLayout =
                            (LinearLayout)detailsView.findViewById(R.id.driver_care_support_layout);
                        if (driverCareSupportLayout != null) {
                            driverCareSupportLayout.setVisibility(View.GONE);
                        }
                    }

                    // Anchored to the page view only to reach its window; the popup is centered
                    // with no offset.
                    popup.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            });
        }

        // The toggle is wired only when both selector sides and the slider exist. The price text
        // views are looked up here for the color swaps.
        final View priceSelectorLeft = view.findViewById(R.id.price_selector_left);
        final View priceSelectorRight = view.findViewById(R.id.price_selector_right);
        final View sliderButton = view.findViewById(R.id.selector_button);
        final TextView leftTextView = (TextView)view.findViewById(R.id.month_price);
        final TextView rightTextView = (TextView)view.findViewById(R.id.year_price);
        int colorResId;

        // The tier picks the try-button background and the accent color used for the selected
        // price and the badge. Any tier other than TIER_1 or TIER_2 falls back to the TIER_1 look.
        switch (viewInfo.getPremiumTier()) {
            case TIER_1:
                mTryButtonView.setBackgroundResource(R.drawable.rounded_btn_purple);
                colorResId = R.color.prem_tier1_light;
                break;
            case TIER_2:
                mTryButtonView.setBackgroundResource(R.drawable.rounded_btn_green);
                colorResId = R.color.main_kiwi_500;
                break;
            default:
                // use tier default
                mTryButtonView.setBackgroundResource(R.drawable.rounded_btn_purple);
                colorResId = R.color.prem_tier1_light;
                break;
        }

        // At start only the month price gets the accent color. The year side is colored only
        // through updatePriceColors, which runs below for pages that start on yearly.
        leftTextView.setTextColor(mActivity.getResources().getColor(colorResId));
        // Final copy so the animation listener can capture the accent color.
        final int color = colorResId;

        // animate the slider selectors for the monthly and yearly price on a click:
        float selectorTravelDist =
            AndroidUtils.dpToPx(mActivity.getResources(), BUTTON_SELECTOR_TRAVEL_DISTANCE);
        // Both animations are built once per page from the starting side and reused on every
        // toggle. They are relative to the slider's translationX. From monthly: right is 0 to d
        // and left is d to 0. From yearly the slider already sits at translationX d, set below, so
        // left goes 0 to -d, drawing it at 0, and right goes -d to 0, returning it to d. For
        // example, 107 dp at density 2 gives d = 214 px.
        if (priceSelectorLeft != null && priceSelectorRight != null && sliderButton != null) {
            Animation translationAnimation;
            Animation translationAnimation2;
            if (viewInfo.getIsMonthlySelected()) {
                // flipping to year
                translationAnimation =
                    buildTranslationAnimation(SLIDER_TRANSLATION_DURATION, 0, selectorTravelDist);
                // Returns the slider from the year position to the month position.
                translationAnimation2 =
                    buildTranslationAnimation(SLIDER_TRANSLATION_DURATION, selectorTravelDist, 0);
            } else {
                // flipping to month
                translationAnimation =
                    buildTranslationAnimation(SLIDER_TRANSLATION_DURATION, -selectorTravelDist, 0);
                // Starting from yearly, this moves the slider back onto its home translationX,
                // which is the year position.
                translationAnimation2 =
                    buildTranslationAnimation(SLIDER_TRANSLATION_DURATION, 0, -selectorTravelDist);
            }

            // Price colors are swapped when the slide finishes rather than on the tap, so the text
            // changes as the slider arrives. By then the selection flag has already been flipped.
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updatePriceColors(viewInfo, leftTextView, rightTextView, color);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            translationAnimation.setAnimationListener(animationListener);
            translationAnimation2.setAnimationListener(animationListener);

            // translationAnimation2 always moves toward the month side and translationAnimation
            // toward the year side, whichever side the page started on.
            final Animation slideLeftAnimation = translationAnimation2;
            final Animation slideRightAnimation = translationAnimation;

            // Both selector halves share this listener. A tap on either half flips the current
            // choice; it does not pick the tapped side.
            final View.OnClickListener toggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String tier =
                        (viewInfo.getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2) ?
                            "driver" : "plus";
                    final String tierName = viewInfo.getIsUpgrade() ?
                        "upgradedriver" : tier;

                    // The flag is flipped before the animation starts, so onAnimationEnd and
                    // updateTryText both read the new side.
                    if (!viewInfo.getIsMonthlySelected()) {
                        viewInfo.setIsMonthlySelected(true);
                        sliderButton.startAnimation(slideLeftAnimation);
                        Metrics.logEvent("premium-promo-toggle", "package", "month",
                                         "page", tierName);
                    } else {
                        viewInfo.setIsMonthlySelected(false);
                        sliderButton.startAnimation(slideRightAnimation);
                        Metrics.logEvent("premium-promo-toggle", "package", "year",
                                         "page", tierName);
                    }

                    // The button text is refreshed because monthly and yearly plans carry separate
                    // trial-day counts.
                    updateTryText(viewInfo, tryButtonText);
                }
            };

            priceSelectorLeft.setOnClickListener(toggleListener);
            priceSelectorRight.setOnClickListener(toggleListener);
        }

        // Price text is drawn only once updatePrices has supplied both a price and a country. The
        // text view is cached so later price updates skip the lookup.
        if (viewInfo.getMonthlyPrice() != null && viewInfo.getLocaleCountry() != null) {
            TextView monthlyPriceText = (TextView) view.findViewById(R.id.month_price);
            if (monthlyPriceText != null) {
                viewInfo.setMonthlyPriceTextView(monthlyPriceText);
                setMonthlyText(monthlyPriceText,
                               viewInfo.getMonthlyPrice(),
                               viewInfo.getLocaleCountry(),
                               viewInfo.getIsPlayPrice());
            }
        }

        if (viewInfo.getYearlyPrice() != null && viewInfo.getLocaleCountry() != null) {
            TextView yearlyPriceText = (TextView) view.findViewById(R.id.year_price);
            if (yearlyPriceText != null) {
                viewInfo.setYearlyPriceTextView(yearlyPriceText);
                setYearlyText(yearlyPriceText,
                              viewInfo.getYearlyPrice(),
                              viewInfo.getLocaleCountry(),
                              viewInfo.getIsPlayPrice());
            }
        }

        // Recording the view lets updatePrices reach this page after it is built.
        container.addView(view);
        viewInfo.setView(view);

        // A page that starts on yearly is placed directly, with no animation: the year side gets
        // the accent and the slider sits at the year offset. The slider must exist here.
        if (!viewInfo.getIsMonthlySelected()) {
            updatePriceColors(viewInfo, leftTextView, rightTextView, color);
            sliderButton.setTranslationX(selectorTravelDist);
        }

        // The badge starts hidden and is shown only when a savings percentage can be computed. Its
        // bounce animator is stored on the ViewInfo so updatePrices can replay it when the badge
        // first appears.
        TextView saveCircle = (TextView) view.findViewById(R.id.save_circle);
        if (saveCircle != null) {
            saveCircle.setVisibility(View.GONE);
            AndroidUtils.setViewBackgroundColor(mActivity.getResources(), saveCircle, colorResId);

            viewInfo.setAnimator(
                ViewScaleAnimator
                    .createBounceAnimator(saveCircle, 400, 1.0f, 0.7f));

            if (viewInfo.getMonthlyPrice() != null && viewInfo.getYearlyPrice() != null &&
                viewInfo.getLocaleCountry() != null) {
                if (setSavingsText(saveCircle,
                               viewInfo.getMonthlyPrice(),
                               viewInfo.getYearlyPrice(),
                               viewInfo.getLocaleCountry(),
                               viewInfo.getIsPlayPrice())) {
                    saveCircle.setVisibility(View.VISIBLE);
                    viewInfo.startAnimation();
                }
            }
        }

        // With premiumDpLite on for any circle, the crash-detection line is relabeled as the
        // weekly driver report and the drive-care line is hidden.
        boolean isDriverProtectLite =
            Features.isEnabledForAnyCircle(mActivity, "premiumDpLite");

        if (isDriverProtectLite) {
            TextView crashDetectionText =(TextView)view.findViewById(R.id.crash_detection_text);
            if (crashDetectionText != null) {
                crashDetectionText.setText(R.string.weekly_driver_report);
            }

            TextView driveCareText = (TextView)view.findViewById(R.id.drive_care_text);
            if (driveCareText != null) {
                driveCareText.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Checked in order: upgrade pages always say upgrade, and a non-upgrade TIER_2 page with
     * premiumNoCommitStatus above 0 says subscribe. Otherwise the trial-day count of the selected
     * plan is formatted into the button text. Before updatePrices has run that count is 0; with
     * monthly selected and 7 monthly trial days, 7 is inserted.
     */
    private void updateTryText(ViewInfo viewInfo, TextView tryButtonText) {
        if(viewInfo.getIsUpgrade()) {
            String upgradeText = mActivity.getResources().getString(R.string.upgrade_your_plan);
            tryButtonText.setText(upgradeText);
        } else if (viewInfo.getPremiumTier() == PremiumInAppBillingManager.PremiumTier.TIER_2
                && Features.get(mActivity, "premiumNoCommitStatus") > 0) {
            tryButtonText.setText(R.string.subscribe);
        } else {
            int trialDays;
            if (viewInfo.getIsMonthlySelected()) {
                trialDays = viewInfo.getMonthlyTrialDays();
            } else {
                trialDays = viewInfo.getYearlyTrialDays();
            }
            String text =
                mActivity.getResources().getString(R.string.prem_multi_tier_button_text, trialDays);
            tryButtonText.setText(text);
        }
    }

    /**
     * The selected side gets the tier accent and an "enabled" content description. The other side
     * gets the disabled color and a "disabled" description, so screen readers announce which plan
     * is active.
     */
    private void updatePriceColors(ViewInfo viewInfo,
                                   TextView monthPriceText,
                                   TextView yearPriceText,
                                   int colorResId) {
        if (viewInfo.getIsMonthlySelected()) {
            monthPriceText.setTextColor(mActivity.getResources().getColor(colorResId));
            monthPriceText.setContentDescription(mActivity.getResources()
                    .getString(R.string.premium_monthly_enabled));
            yearPriceText.setTextColor(
                mActivity.getResources().getColor(R.color.grape_background_disabled));
            yearPriceText.setContentDescription(mActivity.getResources()
                    .getString(R.string.premium_yearly_disabled));
        } else {
            monthPriceText.setTextColor(
                mActivity.getResources().getColor(R.color.grape_background_disabled));
            monthPriceText.setContentDescription(mActivity.getResources()
                    .getString(R.string.premium_monthly_disabled));
            yearPriceText.setTextColor(mActivity.getResources().getColor(colorResId));
            yearPriceText.setContentDescription(mActivity.getResources()
                    .getString(R.string.premium_yearly_enabled));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Moves only along x. fillAfter keeps the view drawn at toXDelta after the animation ends. A
     * view animation changes where the view is drawn, not its translationX, which is why the
     * offsets above are relative to the translationX set at build time.
     */
    protected Animation buildTranslationAnimation(int duration, float fromXDelta, float toXDelta) {
        TranslateAnimation animation =
            new TranslateAnimation(fromXDelta, toXDelta, 0, 0);

        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * An index at or past the list size is ignored. Values are stored before any view work, so a
     * page built later by instantiateItem picks them up. If the page already exists, its price
     * labels, badge and button text are redrawn in place.
     */
    public void updatePrices(int viewPagerIndex, String monthlyPrice, String yearlyPrice,
                             int monthlyTrialDays, int yearlyTrialDays,
                             String localeCountry, boolean isPlayPrice) {
        if (viewPagerIndex < mViewInfoList.size()) {
            ViewInfo viewInfo = mViewInfoList.get(viewPagerIndex);
            if (viewInfo != null) {
                viewInfo.setMonthlyPrice(monthlyPrice);
                viewInfo.setYearlyPrice(yearlyPrice);
                viewInfo.setMonthlyTrialDays(monthlyTrialDays);
                viewInfo.setYearlyTrialDays(yearlyTrialDays);
                viewInfo.setLocaleCountry(localeCountry);
                viewInfo.setIsPlayPrice(isPlayPrice);

                View view = viewInfo.getView();
                if (view != null) {
                    // A page built while prices were unset has no cached text view yet, so the
                    // view is looked up once here and cached for later updates.
                    TextView monthPriceText = viewInfo.getMonthlyPriceTextView();

                    if (monthPriceText == null) {
                        monthPriceText = (TextView) view.findViewById(R.id.month_price);
                        viewInfo.setMonthlyPriceTextView(monthPriceText);
                    }

                    if(monthPriceText != null){
                        setMonthlyText(monthPriceText, monthlyPrice, localeCountry, isPlayPrice);
                    }

                    TextView yearPriceText = viewInfo.getYearlyPriceTextView();

                    if (yearPriceText == null) {
                        yearPriceText = (TextView) view.findViewById(R.id.year_price);
                        viewInfo.setYearlyPriceTextView(yearPriceText);
                    }

                    if (yearPriceText != null){
                        setYearlyText(yearPriceText, yearlyPrice, localeCountry, isPlayPrice);
                    }

                    // The badge is shown and bounced only when it changes from not visible to
                    // visible, so repeated price updates do not replay the animation. It is hidden
                    // again when savings can't be computed.
                    TextView saveCircle = (TextView) view.findViewById(R.id.save_circle);
                    if (saveCircle != null) {
                        if (setSavingsText(saveCircle, monthlyPrice, yearlyPrice,
                                localeCountry, isPlayPrice)) {
                            if (saveCircle.getVisibility() != View.VISIBLE) {
                                saveCircle.setVisibility(View.VISIBLE);
                                viewInfo.startAnimation();
                            }
                        } else {
                            saveCircle.setVisibility(View.GONE);
                        }
                    }

                    // The button text depends on trial days, which this call may have just
                    // changed.
                    TextView tryButtonText = (TextView) view.findViewById(R.id.button_text);
                    if (tryButtonText != null) {
                        updateTryText(viewInfo, tryButtonText);
                    }
                }
            }
        }
    }

    /**
     * Play prices arrive already formatted and are inserted as given. Other prices are formatted
     * by the billing manager in a locale built from the device language and the supplied country;
     * for example, language "fr" with country "CA" gives fr_CA.
     */
    public void setMonthlyText(TextView monthlyPriceTextView, String monthlyPrice,
                               String localeCountry, boolean isPlayPrice) {
        if (isPlayPrice) {
            monthlyPriceTextView.setText(
                mActivity.getResources().getString(R.string.prem_multi_tier_per_month_label,
                                                   monthlyPrice));
        } else {
            Locale locale = new Locale(
                mActivity.getResources().getConfiguration().locale.getLanguage(), localeCountry);
            String formattedMonthlyPrice =
                PremiumInAppBillingManager.getCurrencyFormattedPrice(locale, monthlyPrice);

            monthlyPriceTextView.setText(
                mActivity.getResources().getString(R.string.prem_multi_tier_per_month_label,
                                                   formattedMonthlyPrice));
        }
    }

    /**
     * Builds the year label. When the billing manager can derive a per-month figure, the text is a
     * "12 months for" line over a per-month line, with the first line at 80% size. Otherwise it
     * falls back to the per-year label with the raw yearly price. The locale follows the same
     * Play/non-Play rule as setSavingsText.
     */
    public void setYearlyText(TextView yearlyPriceTextView, String yearlyPrice,
                              String localeCountry, boolean isPlayPrice) {
        Locale locale;
        if (isPlayPrice) {
            locale = mActivity.getResources().getConfiguration().locale;
        } else {
            locale = new Locale(
                mActivity.getResources().getConfiguration().locale.getLanguage(), localeCountry);
        }

        final String monthlyPriceText;

        // Built up front but used only as the fallback when no per-month figure is returned.
        final String yearlyPriceLabel = mActivity.getResources().getString(
            R.string.prem_multi_tier_per_year_label, yearlyPrice);

        final String monthlyPriceString =
            PremiumInAppBillingManager.getMonthlyPriceForYearlyPlan(locale, yearlyPrice);

        if (monthlyPriceString != null) {
            final String monthlyPriceLabel = mActivity.getString(
                R.string.prem_multi_tier_per_month_label, monthlyPriceString);
            // The count 12 is formatted into the "months for" template.
            final String monthsForText =
                mActivity.getString(R.string.x_months_for, 12);
            monthlyPriceText = monthsForText + "\n" + monthlyPriceLabel;

            SpannableString spannableString = new SpannableString(monthlyPriceText);

            // The span ends at the first line's length, so the newline and the per-month line keep
            // full size.
            spannableString.setSpan(
                new RelativeSizeSpan(0.8f), 0, monthsForText.length(), 0);

            yearlyPriceTextView.setText(spannableString);
        } else {
            yearlyPriceTextView.setText(yearlyPriceLabel);
        }
    }

    /**
     * Returns true only when the billing manager computes a yearly saving. On false the view's
     * text is left untouched, and callers hide the badge instead. The percentage is cut to an int
     * by intValue, so 19.7 shows as 19.
     */
    public boolean setSavingsText(TextView saveCircleView, String monthlyPrice, String yearlyPrice,
            String localeCountry, boolean isPlayPrice) {
        Locale locale;

        if (isPlayPrice) {
            locale = mActivity.getResources().getConfiguration().locale;
        } else {
            locale = new Locale(
                mActivity.getResources().getConfiguration().locale.getLanguage(), localeCountry);
        }

        BigDecimal savingsResult =
            PremiumInAppBillingManager.calcYearlySavings(locale, monthlyPrice, yearlyPrice);

        if(savingsResult != null) {
            // enlarge and bold the percentage part of the text
            final String prefixSavingsText = mActivity.getResources().getString(R.string.save_percent);
            // The start of the percentage is found in the unformatted template and its end in the
            // formatted text. For a template like "Save %d%%" the start is 5, and the formatted
            // "Save 19%" has its first % at 7. Enlarging 5 up to 8 then covers "19%".
            final int startPosPercent = prefixSavingsText.indexOf("%d");
            final String fullText =
                mActivity.getResources()
                         .getString(R.string.save_percent, savingsResult.intValue());
            final int endPosPercent = fullText.indexOf("%");

            // If either marker is missing or they are out of order, the formatted text is shown
            // without emphasis.
            if (startPosPercent < 0 || endPosPercent < 0 || startPosPercent >= endPosPercent) {
                saveCircleView.setText(fullText);
            } else {
                SpannableString spannableString = new SpannableString(fullText);
                spannableString.setSpan(new RelativeSizeSpan(1.2f), startPosPercent, endPosPercent + 1, 0);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startPosPercent, endPosPercent + 1, 0);
                saveCircleView.setText(spannableString);
            }
        }

        return savingsResult != null;
    }

    /**
     * Makes the button held in mTryButtonView clickable again after the checkout click disabled
     * it.
     */
    public void purchaseCompeted() {
        mTryButtonView.setClickable(true);
    }
}
