/*
 * Base dialog for premium upsell prompts, with behaviour that subclasses adjust through the
 * protected metric fields and an optional custom billing listener. The learn-more path logs the
 * left metric and opens the upsell page with a promo type. The free-trial path runs a TIER_2
 * checkout only while the active circle has no SKU id, and otherwise falls back to the upsell
 * page. The billing manager is created on the first trial tap and reused for later taps. From then
 * on, activity-result, resume, pause and destroy callbacks are forwarded to it, and destroy
 * releases and clears it.
 */
package com.miritec.android.premium.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.PremiumUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

public class PremiumUpsellBaseDialog extends PriorityDialogFragment {

    /**
     * The key's string value differs from the constant's name, so callers must pass the constant,
     * not a literal.
     */
    public static final String BUNDLE_ARG_DIALOG_TYPE = "BUNDLE_ARG_RIGHT_BUTTON_METRIC";

    // base class metrics; subclasses may set their own values for these
    protected String leftButtonMetric;
    protected String rightButtonMetric;
    protected String showMetric;
    protected String metricValue; // used in combination with metricKey, both must be non-null to be used
    protected String metricKey; // used in combination with metricValue, both must be non-null to be used
    protected String dialogType; // set from argument. May be null

    protected PremiumInAppBillingManager.IABListener customIabListener;
    protected PremiumInAppBillingManager premiumInAppBillingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog closes on back press or outside tap, and the translucent theme keeps the
        // screen behind it visible.
        this.setCancelable(true);

        // Transparent background
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);

        if (getArguments() != null) {
            // If there are no arguments, dialogType stays null and no trial-started log is sent
            // later.
            dialogType = getArguments().getString(BUNDLE_ARG_DIALOG_TYPE);
        }
    }


    /**
     * Logs the left button metric, with the key/value pair only when both are set, then marks
     * learn-more as clicked, opens the upsell page for this promo type and dismisses.
     */
    protected void handleLearnMore(PremiumUpsellHookDialog.PremiumPromoType type) {

        // Log learn more button press
        if (leftButtonMetric != null) {
            // For example, metricKey "source" with a null metricValue logs the bare event name
            // without any pair.
            if (metricValue != null && metricKey != null) {
                Metrics.logEvent(leftButtonMetric, metricKey , metricValue);
            } else {
                Metrics.logEvent(leftButtonMetric);
            }
        }

        InAppMessaging.setLearnMoreClicked(this.getActivity(), true);

        // Show premium upsell page with type of promo/offer
        PremiumUpsellFragment.start(this.getActivity(), true, type);
        this.dismiss();
    }

    /**
     * Runs the checkout or falls back to the upsell page, depending on canShowFreeTrial.
     */
    protected void handleFreeTrial(final View clickedView) {

        // Start a free trial only if the active circle has no SKU id
        if (canShowFreeTrial()) {

            // Log free trial button press
            if (rightButtonMetric != null) {
                if (metricValue != null && metricKey != null) {
                    Metrics.logEvent(rightButtonMetric, metricKey , metricValue);
                } else {
                    Metrics.logEvent(rightButtonMetric);
                }
            }

            InAppMessaging.setFreeTrialClicked(this.getActivity(), true);

            if (!TextUtils.isEmpty(dialogType)) {
                PremiumUtils.logNoCommitmentTrialStarted(getContext(), dialogType);
            }

            // The manager is built once, on the first trial tap. Later taps reuse its tier, plan
            // type and listener, so setCustomIABListener has no effect after that.
            if (premiumInAppBillingManager == null) {
                premiumInAppBillingManager = new PremiumInAppBillingManager(PremiumUpsellBaseDialog.this, CirclesManager.getInstance(getActivity()).getActiveCircle());

                // Subscribe directly to the TIER 2/PLUS plan
                premiumInAppBillingManager.setPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2);

                // set annual
                if (Features.isEnabledForActiveCircle(getContext(), "hooksAnnualPrice")) {
                    // Without the feature flag the plan type keeps the manager's own default.
                    premiumInAppBillingManager.setPlanType(CheckoutPremium.PlanType.YEAR);
                }

                // Use a custom IAB Listener if set, otherwise setup default
                if (customIabListener != null) {
                    premiumInAppBillingManager.setIABListener(customIabListener);

                } else {
                    // The default listener dismisses the dialog and makes the tapped view
                    // clickable again, whether the purchase completes or is cancelled. Status
                    // updates are ignored.
                    premiumInAppBillingManager.setIABListener(new PremiumInAppBillingManager.IABListener() {
                        @Override
                        public void purchaseCompleted() {
                            PremiumUpsellBaseDialog.this.dismiss();
                            clickedView.setClickable(true);
                        }

                        @Override
                        public void purchaseCancelled() {
                            PremiumUpsellBaseDialog.this.dismiss();
                            clickedView.setClickable(true);
                        }

                        @Override
                        public void premiumStatusUpdated(PremiumStatus status) { }
                    });
                }

                // init runs once, right after setup, and before the first startCheckout.
                premiumInAppBillingManager.init();
            }
            //start checkout
            premiumInAppBillingManager.startCheckout();

            // The tapped view stays unclickable until a listener callback restores it. Only the
            // default listener does this, so a custom listener must re-enable it itself.
            clickedView.setClickable(false);
        }
        else {

            // In the fallback the left metric is logged, not the right one, and the upsell page
            // opens without a promo type.
            if (leftButtonMetric != null) {
                // circle already has a sku id, so send them to the upsell page
                if (metricValue != null && metricKey != null) {
                    Metrics.logEvent(leftButtonMetric, metricKey , metricValue);
                } else {
                    Metrics.logEvent(leftButtonMetric);
                }
            }
            PremiumUpsellFragment.start(getActivity(), true);
            dismiss();
        }
    }

    protected boolean canShowFreeTrial() {
        Circle activeCircle = CirclesManager.getInstance(getActivity()).getActiveCircle();
        // Returns false when there is no active circle, and true only when its SKU id is null or
        // empty.
        return ((activeCircle != null) && (TextUtils.isEmpty(activeCircle.getSkuId())));
    }

    public void setCustomIABListener(PremiumInAppBillingManager.IABListener customIabListener) {
        this.customIabListener = customIabListener;
    }

    /**
     * Does nothing here, so subclasses can override it.
     */
    public void purchaseFinished(boolean wasSuccessful){
        //Implement in subclasses if you want
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results are forwarded only once a manager exists, which means after the first trial tap.
        if (premiumInAppBillingManager != null) {
            premiumInAppBillingManager.onActivityResultHandler(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (premiumInAppBillingManager != null) {
            premiumInAppBillingManager.onResumeHandler();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (premiumInAppBillingManager != null) {
            premiumInAppBillingManager.onPauseHandler();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (premiumInAppBillingManager != null) {
            premiumInAppBillingManager.destroy();
            // Setting the field to null makes later resume or pause callbacks skip the released
            // manager.
            premiumInAppBillingManager = null;
        }
    }


    @Override
    public DialogPriorityManager.Category getCategory() {
        return DialogPriorityManager.Category.PREMIUM;
    }

    @Override
    public String getDialogId() {
        // Every subclass returns this same id unless it overrides getDialogId.
        return ID;
    }

    private static final String ID = "PremiumUpsellBaseDialog";
}
