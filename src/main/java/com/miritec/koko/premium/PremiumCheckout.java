/*
 * Describes one premium purchase request: the plan type, the tier, the presenter to render into,
 * and a listener that callers get back. The given listener is wrapped, so that a completed
 * purchase also turns drive analysis on or off by tier and a cancelled one logs an analytics
 * event, before each call is forwarded to the original listener. When no listener is given,
 * getListener returns null, and callers must check for that.
 */
package com.miritec.koko.premium;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miritec.inapppurchase.CheckoutPremium.CreditCardPurchaseInfo;
import com.miritec.inapppurchase.CheckoutPremium.PlanType;
import com.miritec.inapppurchase.PremiumInAppBillingManager.IABListener;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.base.localstore.CircleFeatures.PremiumTier;

public class PremiumCheckout {
    private final Context context;
    private final InAppMessenger analytics;
    private LifecyclePresenter circle;
    private IABListener listener;
    private PlanType planType;
    private PremiumTier tier;

    public PlanType getPlanType() {
        return this.planType;
    }

    public PremiumTier getPremiumTier() {
        return this.tier;
    }

    public IABListener getListener() {
        return this.listener;
    }

    public LifecyclePresenter getCircle() {
        return this.circle;
    }

    public PremiumCheckout(PlanType planType, PremiumTier tier, IABListener listener, LifecyclePresenter circle, InAppMessenger analytics, Context context) {
        this.planType = planType;
        this.tier = tier;
        this.circle = circle;
        this.analytics = analytics;
        this.context = context;
        wrapListener(listener);
    }

    private void wrapListener(final IABListener delegate) {
        if (delegate != null) {
            this.listener = new IABListener() {
                @Override
                public void premiumStatusUpdated(PremiumStatus premiumStatus) {
                    // Status updates and billing-not-supported calls pass straight through to the
                    // delegate.
                    delegate.premiumStatusUpdated(premiumStatus);
                }

                @Override
                public void purchaseCompleted() {
                    // The analysis flag is set in a task queued on the main looper, so it runs
                    // later on the main thread, possibly after the delegate's callback has
                    // returned.
                    new Handler(Looper.getMainLooper()).post(this::enableAnalysis);
                    delegate.purchaseCompleted();
                }

                private void enableAnalysis() {
                    boolean isTierTwo;
                    DriveAnalysisManager driveAnalysisManager = new DriveAnalysisManager(PremiumCheckout.this.context);
                    if (PremiumCheckout.this.tier == PremiumTier.TIER_2) {
                        isTierTwo = true;
                    } else {
                        isTierTwo = false;
                    }
                    // Analysis is enabled only for TIER_2; any other tier, including null, turns
                    // it off.
                    driveAnalysisManager.setAnalysisEnabled(isTierTwo);
                }

                @Override
                public void purchaseCancelled() {
                    String sku;
                    String period;
                    if (PremiumCheckout.this.tier == PremiumTier.TIER_2) {
                        sku = "driverprotect";
                    } else {
                        sku = "plus";
                    }
                    if (PremiumCheckout.this.planType == PlanType.MONTH) {
                        period = "monthly";
                    } else {
                        period = "annual";
                    }
                    // Logs the sku and the period; for example, TIER_1 on a YEAR plan gives sku
                    // plus and period annual, and any plan other than MONTH counts as annual.
                    PremiumCheckout.this.analytics.triggerEventWithAttributes("premium-cancelled-iap-process", new String[]{"sku", "period"}, new String[]{sku, period});
                    delegate.purchaseCancelled();
                }

                @Override
                public void inAppBillingNotSupported(CreditCardPurchaseInfo purchaseInfo) {
                    delegate.inAppBillingNotSupported(purchaseInfo);
                }
            };
        }
    }
}
