/*
 * Drives a credit card purchase of a premium tier. onStart shows the trial label and purchase
 * info, forwards activity lifecycle events to the billing manager and starts billing once a circle
 * arrives; it also registers a listener for the purchase outcome. purchasePremium logs analytics,
 * builds a four-digit expiry year and starts the charge. After a completed purchase it waits up to
 * ten seconds for the stored circle to report the bought tier, then emits a progress result,
 * notifies the IAB listener and pushes the new premium state. setPurchaseInfo must run before
 * onStart, and a circle must have loaded before a purchase completes, because both are
 * dereferenced without checks.
 */
package com.miritec.koko.premium.credit_card;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.CreditCardBillingManager;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.R;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PremiumCreditCardInteractor extends BaseInteractor {

    private static final String TAG = PremiumCreditCardInteractor.class.getCanonicalName();

    private final CreditCardRouter navigator;
    private final CreditCardPresenter presenter;
    private final CreditCardBillingManager billingManager;
    private final EventBus resultSender;

    private final BehaviorProcessor<CirclePremiumState> stateProcessor;
    private final ModelStoreManager repository;
    private final PublishSubject<ActivityEvent> activityEvents;
    private final Observable<CircleEntity> circleObservable;
    private final PremiumInAppBillingManager premiumManager;
    private final AnalyticsTracker analyticsTracker;
    private final Context context;

    /**
     * Holds the latest circle from circleObservable; onPurchaseSuccess reads its id for the new
     * premium state.
     */
    private CircleEntity circle;
    /**
     * Optional: every use checks it for null first.
     */
    private PremiumInAppBillingManager.IABListener iabListener;
    /**
     * Holds the tier and plan being bought. onStart and purchasePremium dereference it, so it must
     * be set before either runs.
     */
    private CheckoutPremium.CreditCardPurchaseInfo purchaseInfo;

    public void setPurchaseInfo(CheckoutPremium.CreditCardPurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public void setIabListener(PremiumInAppBillingManager.IABListener iabListener) {
        this.iabListener = iabListener;
    }

    protected PremiumCreditCardInteractor(final Application app, Scheduler subscribeScheduler, Scheduler observeScheduler, CreditCardRouter navigator,
                                          CreditCardPresenter presenter, CreditCardBillingManager billingManager, Observable<CircleEntity> circleObservable,
                                          PublishSubject<ActivityEvent> activityEvents, BehaviorProcessor<CirclePremiumState> stateProcessor,
                                          ModelStoreManager repository, EventBus resultSender, AnalyticsTracker analyticsTracker,
                                          PremiumInAppBillingManager premiumManager) {
        super(subscribeScheduler, observeScheduler);
        this.context = app;
        this.navigator = navigator;
        this.presenter = presenter;
        this.billingManager = billingManager;
        this.circleObservable = circleObservable;
        this.activityEvents = activityEvents;
        this.stateProcessor = stateProcessor;
        this.repository = repository;
        this.resultSender = resultSender;
        this.analyticsTracker = analyticsTracker;
        this.premiumManager = premiumManager;
    }

    @Override
    public void onStart() {
        // The trial day count comes from the premium manager for the tier in purchaseInfo and is
        // formatted into the submit label.
        presenter.setSubmitText(context.getString(R.string.premium_checkout_trial_for_x_days, premiumManager.getMonthTrialDaysForPremiumTier(purchaseInfo.getPremiumTier())));
        // Both streams deliver on the observe scheduler, so their handlers run there, and the
        // disposables are collected for onStop.
        addDisposable(activityEvents.observeOn(getObserveScheduler())
                .subscribe(this::handleActivityEvent));
        addDisposable(circleObservable.observeOn(getObserveScheduler())
                .subscribe(this::onCircleLoaded));

        // The purchase info goes to the billing manager before the listener is set and before
        // init, which runs only when a circle arrives.
        billingManager.setCreditCardPurchaseInfo(purchaseInfo);
        billingManager.setCcListener(new CreditCardBillingManager.CCListener() {
            @Override
            public void purchaseCompleted() {
                // This first result marks the modal as displayed; onPurchaseSuccess later sends
                // the same kind of result with false.
                sendPurchaseResult(true);

                // Waits for the first stored circle whose tier equals the purchased one. If none
                // arrives within 10 seconds, the timeout errors into onPurchaseError, so both
                // paths end in onPurchaseSuccess. The method references point at this anonymous
                // listener, hence the explicit outer this for addDisposable.
                PremiumCreditCardInteractor.this.addDisposable(repository.getCircleEntityObservable()
                        .filter(this::isSameTier)
                        .timeout(10L, TimeUnit.SECONDS)
                        .firstElement()
                        .subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler())
                        .subscribe(this::onCircleUpdated, this::onPurchaseError));
            }

            private boolean isSameTier(CircleEntity fetchedCircle) throws Exception {
                // Tiers are compared by reference with ==.
                return fetchedCircle.getPremiumTier() == purchaseInfo.getPremiumTier();
            }

            private void onCircleUpdated(CircleEntity fetchedCircle) throws Exception {
                presenter.showProgress();
                onPurchaseSuccess();
            }

            private void onPurchaseError(Throwable throwable) throws Exception {
                // the circle could not be retrieved after the purchase; continue anyway
                presenter.showToastResource(R.string.connection_error_toast, false);
                presenter.showProgress();
                onPurchaseSuccess();
            }

            @Override
            public void purchaseCancelled() {
                // inform listener
                if (iabListener != null) {
                    iabListener.purchaseCancelled();
                }
            }
        });
        presenter.showPurchaseInfo(purchaseInfo);
    }

    /**
     * Maps the three lifecycle states the billing manager handles; any other state is ignored.
     */
    private void handleActivityEvent(ActivityEvent activityEvent) throws Exception {
        if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_RESUME) {
            billingManager.onResumeHandler();
        } else if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_PAUSE) {
            billingManager.onPauseHandler();
        } else if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_BACK_PRESSED) {
            billingManager.onBackPressedHandler();
        }
    }

    /**
     * Every emitted circle replaces the stored one and runs billing init again with its id.
     */
    private void onCircleLoaded(CircleEntity circleEntity) throws Exception {
        this.circle = circleEntity;
        billingManager.setActiveCircleId(circleEntity.getId().toString());
        billingManager.init();
        presenter.showMessage(circleEntity.getName());
    }

    private void sendPurchaseResult(final boolean isDisplayingModal) {
        // Packs the modal flag and this class's canonical name, used as the tag, into a bundle,
        // which is emitted on the bus with the fixed code shown.
        final Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(isDisplayingModal, TAG);
        resultSender.emit(18, args);
    }

    private void onPurchaseSuccess() {
        this.sendPurchaseResult(false);
        if (iabListener != null) {
            iabListener.purchaseCompleted();
        }
        // Requires circle to have been set by onCircleLoaded. The state carries the purchased
        // tier, the circle id value and true.
        stateProcessor.onNext(new CirclePremiumState(purchaseInfo.getPremiumTier(), circle.getId().getValue(), true));
    }

    @Override
    public void onStop() {
        dispose();
    }

    public void purchasePremium(String cardName, String expireMonth, String expireYear, String cardNumber, boolean monthly) {
        String sku = null;
        boolean trackAnalytics = false;
        // This feature flag is checked across all circles, and it only changes the tier 2 sku.
        boolean licContextFlg = Features.isEnabledForAnyCircle(context, "premiumDpLite");

        // Only TIER_1 and TIER_2 set an sku and enable analytics. Any other tier leaves sku null
        // and logs nothing, but the purchase below still proceeds.
        switch (purchaseInfo.getPremiumTier()) {
            case TIER_1:
                sku = "plus";
                trackAnalytics = true;
                break;
            case TIER_2:
                sku = "driver-protect";
                if(licContextFlg){
                    sku = "driver-protect-light";
                }

                trackAnalytics = true;
                break;
        }
        if (trackAnalytics) {
            analyticsTracker.logEvent("premium-credit-card-start-trial-tapped",
                    "sku", sku,
                    "selected-billing-frequency", monthly ? "monthly" : "annual");
        }

        // Takes the first two digits of the current year and appends the two-digit input. For
        // example, current year 2024 and input "27" give "20" + "27" = "2027".
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(0,2);
        year += expireYear;

        // The month is passed as typed, the year in four digits, and the monthly flag selects the
        // billing plan.
        billingManager.purchasePremium(cardName, expireMonth, year, cardNumber, monthly);
    }

    public void openTermsOfService() {
        // Opening the terms page is delegated to the router.
        navigator.openUrl("https://www.vendor.example/app-tos/");
    }
}
