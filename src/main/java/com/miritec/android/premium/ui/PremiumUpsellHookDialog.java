/*
 * Shows a premium upsell dialog for one promo type, choosing its title, body, illustration and
 * tier colors from that type and the hooksAnnualPrice feature value. newInstance packs the promo
 * type and three optional metric names into the arguments bundle. onCreate reads them back, logs
 * the show metric and reports the impression to InAppMessaging. The left button logs its metric
 * and opens PremiumUpsellFragment. The right button logs its metric and starts checkout through a
 * PremiumInAppBillingManager that it creates on the first tap and reuses after that. The lifecycle
 * overrides pass activity results, resume, pause and destroy to that manager only once it exists.
 */
package com.miritec.android.premium.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.PremiumInAppBillingManager.PremiumTier;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.error_handling.Preconditions;

public class PremiumUpsellHookDialog extends PremiumDialogFragment {

    public static final String TAG = "PremiumUpsellHookDialog";
    /**
     * Returned by getDialogId; it has the same value as TAG but stays private.
     */
    private static final String ID = "PremiumUpsellHookDialog";

    /**
     * The promo type is stored by its enum name and parsed back with valueOf in onCreate, so
     * renaming a constant breaks any bundle that still holds the old name.
     */
    public static final String BUNDLE_ARG_PROMO_TYPE = "BUNDLE_ARG_PROMO_TYPE";
    public static final String BUNDLE_ARG_SHOW_METRIC = "BUNDLE_ARG_SHOW_METRIC";
    public static final String BUNDLE_ARG_LEFT_BUTTON_METRIC = "BUNDLE_ARG_LEFT_BUTTON_METRIC";
    public static final String BUNDLE_ARG_RIGHT_BUTTON_METRIC = "BUNDLE_ARG_RIGHT_BUTTON_METRIC";

    /**
     * A null promo type is rejected here because createBundle calls name() on it. Any of the three
     * metric names may be null, and then that event is simply not logged.
     */
    public static PremiumUpsellHookDialog newInstance(PremiumPromoType promoType, String showMetric,
            String leftButtonMetric, String rightButtonMetric) {
        Preconditions.checkArgument(promoType != null);
        PremiumUpsellHookDialog dialog = new PremiumUpsellHookDialog();
        dialog.setArguments(
                createBundle(promoType, showMetric, leftButtonMetric, rightButtonMetric));
        return dialog;
    }

    private static Bundle createBundle(PremiumPromoType promoType, String showMetric,
            String leftButtonMetric, String rightButtonMetric) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_ARG_PROMO_TYPE, promoType.name());
        b.putString(BUNDLE_ARG_SHOW_METRIC, showMetric);
        b.putString(BUNDLE_ARG_LEFT_BUTTON_METRIC, leftButtonMetric);
        b.putString(BUNDLE_ARG_RIGHT_BUTTON_METRIC, rightButtonMetric);

        return b;
    }

    /**
     * onCreateView fills in content only for PLACES, HISTORY and CRIME; the tier and category
     * mappings below cover every constant.
     */
    public enum PremiumPromoType {
        PLACES,
        HISTORY,
        CRIME,
        LIVE_ADVISOR,
        CRASH_DETECTION,
        DRIVING_BEHAVIOR,
        PLUS_GENERAL
    }

    /**
     * Created on the first right-button tap and released in onDestroy. It is null until then, so
     * every lifecycle hook checks it first.
     */
    private PremiumInAppBillingManager mPremiumInAppBillingManager;

    private PremiumPromoType mPromoType;
    /**
     * If set before the first right-button tap, this replaces the built-in listener that dismisses
     * the dialog when a purchase completes or is cancelled.
     */
    private PremiumInAppBillingManager.IABListener mCustomIabListener;

    protected String mShowMetric;
    protected String mLeftButtonMetric;
    protected String mRightButtonMetric;
    /**
     * Sent as the "type" parameter with each metric. It is not in the arguments bundle, so it is
     * gone if the fragment is recreated, and it must be set before onCreate for the show metric to
     * carry it.
     */
    protected String mPlaceType;

    public void setCustomIABListener(PremiumInAppBillingManager.IABListener listener) {
        this.mCustomIabListener = listener;
    }

    public void setPlaceType(String mPlaceType) {
        this.mPlaceType = mPlaceType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the stored name matches no constant; newInstance always stores a valid one.
        mPromoType = PremiumPromoType.valueOf(getArguments().getString(BUNDLE_ARG_PROMO_TYPE));
        mShowMetric = getArguments().getString(BUNDLE_ARG_SHOW_METRIC);
        mLeftButtonMetric = getArguments().getString(BUNDLE_ARG_LEFT_BUTTON_METRIC);
        mRightButtonMetric = getArguments().getString(BUNDLE_ARG_RIGHT_BUTTON_METRIC);

        // The show metric is logged only when one was given, and it is tagged with the place type
        // if that was set.
        if (mShowMetric != null) {
            if (mPlaceType != null) {
                Metrics.logEvent(mShowMetric, "type", mPlaceType);
            } else {
                Metrics.logEvent(mShowMetric);
            }
        }

        // The DP flag and the category both come from the promo type, through isDP and
        // getAppBoyCategory.
        InAppMessaging.logShown(getActivity(), isDP(), getAppBoyCategory());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.premium_upsell_hook_dialog, container, true);

        ImageView illustrationImage = dialogView.findViewById(R.id.illustration_image);
        String body;
        int imageResourceId = 0;
        int tierTextResourceId = 0;
        int tierTextColorId = 0;
        int rightButtonBackgroundColorId = 0;
        int titleResourceId = 0;
        // Defaults to the plus plan. The driver-protect branch applies only when hooksAnnualPrice
        // is exactly 2 and drive analysis is on, the same test that getTierForPromoType uses. For
        // example, a value of 2 with drive analysis off keeps the plus text and the tier 1 colors.
        String planType = getActivity().getString(R.string.life360_plus);
        if (Features.get(getContext(), "hooksAnnualPrice") == 2
                && DriverBehaviorService.isDriveAnalysisEnabled(getContext())) {
            planType = getActivity().getString(R.string.life360_driver_protect);
            tierTextResourceId = com.miritec.inapppurchase.R.string.premium_promo_driver_protect_tier;
            tierTextColorId = R.color.main_kiwi_500;
            rightButtonBackgroundColorId = R.color.text_kiwi_600;
        } else {
            tierTextResourceId = R.string.premium_promo_plus_tier;
            tierTextColorId = R.color.prem_tier1_light;
            rightButtonBackgroundColorId = R.color.prem_tier1_dark;
        }
        // Each body string is formatted with the plan name chosen above.
        switch (mPromoType) {
            case PLACES:
                titleResourceId = R.string.premium_promo_title_places;
                body = getActivity().getString(R.string.premium_promo_body_text_places_new,
                        planType);
                imageResourceId = R.drawable.hook_places;
                break;
            case HISTORY:
                titleResourceId = R.string.premium_promo_title_history;
                body = getActivity().getString(R.string.premium_promo_body_text_history_new,
                        planType);
                imageResourceId = R.drawable.hook_history;
                // Only HISTORY makes the places bubble in the layout visible.
                dialogView.findViewById(R.id.premium_hook_places_bubble).setVisibility(View.VISIBLE);
                break;
            case CRIME:
                titleResourceId = R.string.premium_hook_title_crime;
                body = getActivity().getString(R.string.premium_hook_message_crime_new, planType);
                imageResourceId = R.drawable.hook_crime;
                break;
            // Any other promo type logs an error and resets every resource ID and color to zero.
            default:
                L360Log.logError(TAG, "Unsupported PremiumPromoType: " + mPromoType);
                body = "";
                imageResourceId = 0;
                tierTextResourceId = 0;
                tierTextColorId = 0;
                rightButtonBackgroundColorId = 0;
                titleResourceId = 0;
                break;
        }
        // The tier label and its color, set just below, both come from the plan branch above, not
        // from the promo type.
        illustrationImage.setImageResource(imageResourceId);

        TextView tierText = dialogView.findViewById(R.id.tier_text);
        tierText.setText(tierTextResourceId);
        tierText.setTextColor(getResources().getColor(tierTextColorId));

        TextView title = dialogView.findViewById(R.id.title_text);
        title.setText(titleResourceId);

        TextView bodyTextView = dialogView.findViewById(R.id.body_text);
        bodyTextView.setText(body);

        View leftButton = dialogView.findViewById(R.id.left_button);
        // The left button takes rightButtonBackgroundColorId as its background, and the right
        // button takes tierTextColorId further down.
        AndroidUtils.setViewBackgroundColor(getResources(), leftButton,
                rightButtonBackgroundColorId);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftButtonMetric != null) {
                    if (mPlaceType != null) {
                        Metrics.logEvent(mLeftButtonMetric, "type", mPlaceType);
                    } else {
                        Metrics.logEvent(mLeftButtonMetric);
                    }
                }
                InAppMessaging.logLearnMoreClicked(PremiumUpsellHookDialog.this.getActivity(),
                        PremiumUpsellHookDialog.this.isDP());
                // Opens the full upsell screen for the same promo type, then closes this dialog.
                PremiumUpsellFragment.start(getActivity(), true, mPromoType);
                dismiss();
            }
        });


        final View rightButton = dialogView.findViewById(R.id.right_button);
        // The label becomes Subscribe only when the tier sold is 2 and premiumNoCommitStatus is
        // positive. For example, PLACES with hooksAnnualPrice 0 is tier 1 and keeps the layout's
        // label.
        if (getTierForPromoType(mPromoType) == PremiumTier.TIER_2
                && Features.get(getContext(), "premiumNoCommitStatus") > 0) {
            ((TextView) dialogView.findViewById(R.id.right_button_text)).setText(R.string.subscribe);
        }
        AndroidUtils.setViewBackgroundColor(getResources(), rightButton,
                tierTextColorId);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightButtonMetric != null) {
                    if (mPlaceType != null) {
                        Metrics.logEvent(mRightButtonMetric, "type", mPlaceType);
                    } else {
                        Metrics.logEvent(mRightButtonMetric);
                    }
                }
                InAppMessaging.logClicked(PremiumUpsellHookDialog.this.getActivity(),
                        PremiumUpsellHookDialog.this.isDP());
                // The first tap builds the manager for the active circle and initializes it; later
                // taps reuse it and go straight to startCheckout.
                if (mPremiumInAppBillingManager == null) {
                    mPremiumInAppBillingManager = new PremiumInAppBillingManager(
                            PremiumUpsellHookDialog.this,
                            CirclesManager.getInstance(getActivity()).getActiveCircle());
                    mPremiumInAppBillingManager.setPremiumTier(getTierForPromoType(mPromoType));
                    // A yearly plan is sold when hooksAnnualPrice is enabled for the active circle
                    // and either the tier is 2 or the value is exactly 1. For example, CRIME with
                    // value 1 is tier 1 but gets YEAR, while CRIME with value 3 and drive analysis
                    // off leaves the plan type unset.
                    if (Features.isEnabledForActiveCircle(getContext(),
                            "hooksAnnualPrice")
                            && (getTierForPromoType(mPromoType) == PremiumTier.TIER_2
                            || Features.get(getContext(),
                            "hooksAnnualPrice") == 1)) {
                        mPremiumInAppBillingManager.setPlanType(CheckoutPremium.PlanType.YEAR);
                    }
                    // With a custom listener, nothing in this class makes the right button
                    // clickable again after checkout.
                    if (mCustomIabListener != null) {
                        mPremiumInAppBillingManager.setIABListener(mCustomIabListener);
                    } else {
                        mPremiumInAppBillingManager
                                .setIABListener(new PremiumInAppBillingManager.IABListener() {
                                    @Override
                                    public void premiumStatusUpdated(PremiumStatus premiumStatus) {}

                                    @Override
                                    public void purchaseCompleted() {
                                        // Both outcomes close the dialog and undo the double-tap
                                        // guard set after startCheckout.
                                        PremiumUpsellHookDialog.this.dismiss();
                                        rightButton.setClickable(true);
                                    }

                                    @Override
                                    public void purchaseCancelled() {
                                        PremiumUpsellHookDialog.this.dismiss();
                                        rightButton.setClickable(true);
                                    }
                                });
                    }
                    // init runs once, after the tier, plan type and listener have been set.
                    mPremiumInAppBillingManager.init();
                }

                mPremiumInAppBillingManager.startCheckout();
                // This prevents double tapping on the button which can cause the purchase flow to
                // be initiated twice.
                rightButton.setClickable(false);
            }
        });

        return dialogView;
    }

    /**
     * When hooksAnnualPrice is 2 and drive analysis is on, every promo type maps to TIER_2.
     * Otherwise PLACES, HISTORY, CRIME and PLUS_GENERAL are tier 1, and the driving, advisor and
     * crash types are tier 2.
     */
    private PremiumTier getTierForPromoType(PremiumPromoType promoType) {
        if (Features.get(getContext(), "hooksAnnualPrice") == 2
                && DriverBehaviorService.isDriveAnalysisEnabled(getContext())) {
            return PremiumTier.TIER_2;
        }
        switch (promoType) {
            case PLACES:
            case HISTORY:
            case CRIME:
            case PLUS_GENERAL:
                return PremiumTier.TIER_1;
            case DRIVING_BEHAVIOR:
            case LIVE_ADVISOR:
            case CRASH_DETECTION:
                return PremiumTier.TIER_2;
            default:
                return null;
        }
    }

    /**
     * This category goes to InAppMessaging.logShown. PLUS_GENERAL and LIVE_ADVISOR fall through to
     * the empty string.
     */
    private String getAppBoyCategory() {
        switch (mPromoType) {
            case PLACES:
                return "places";
            case HISTORY:
                return "history";
            case CRIME:
                return "crime";
            case DRIVING_BEHAVIOR:
                return "driver-behavior";
            case CRASH_DETECTION:
                return "crash-detection";
            default:
                return "";
        }
    }

    /**
     * Uses the same split as getTierForPromoType but without the feature override. So with
     * hooksAnnualPrice 2 and drive analysis on, a PLACES dialog sells tier 2 yet still reports
     * false here.
     */
    private boolean isDP() {
        switch (mPromoType) {
            case PLACES:
            case HISTORY:
            case CRIME:
            case PLUS_GENERAL:
                return false;
            case DRIVING_BEHAVIOR:
            case LIVE_ADVISOR:
            case CRASH_DETECTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Billing results go to the manager so it can finish a checkout. Results that arrive before
     * the first right-button tap reach only the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mPremiumInAppBillingManager != null) {
            mPremiumInAppBillingManager.onActivityResultHandler(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPremiumInAppBillingManager != null) {
            mPremiumInAppBillingManager.onResumeHandler();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPremiumInAppBillingManager != null) {
            mPremiumInAppBillingManager.onPauseHandler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The manager is destroyed and the field cleared, so no later hook reaches a destroyed
        // instance.
        if (mPremiumInAppBillingManager != null) {
            mPremiumInAppBillingManager.destroy();
            mPremiumInAppBillingManager = null;
        }
    }

    @Override
    public String getDialogId() {
        return ID;
    }
}
