/*
 * Drives the in-app premium purchase for the loaded circle. onStart subscribes to activity
 * lifecycle events, which go to the billing manager, to circle updates, which are pushed into the
 * billing manager, and to checkout requests, which start a purchase once a circle has loaded.
 * startCheckout installs a billing listener. On completion, that listener emits a progress event
 * and polls the circle once a second, for up to 30 seconds, until its tier matches the purchased
 * one; it then notifies the checkout's listener and publishes a new premium state. When in-app
 * billing is unsupported, it logs an analytics event and routes to credit card checkout.
 */
package com.miritec.koko.premium.injection;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class PremiumPresenter extends BaseInteractor {
    private static final String CANONICAL_NAME = PremiumPresenter.class.getCanonicalName();
    private static final String SIMPLE_NAME = PremiumPresenter.class.getSimpleName();
    private final PublishSubject<ActivityEvent> activityEvents;
    private final BehaviorProcessor<CirclePremiumState> premiumStateProcessor;
    private final AnalyticsTracker analyticsLogger;
    private final Context context;
    private final PremiumRouter router;
    private final PremiumInAppBillingManager billingManager;
    private final Observable<CircleEntity> circleObservable;
    private final ModelStoreManager circleCache;
    private CircleEntity circle;
    private boolean circleLoaded;
    private final PublishSubject<PremiumCheckout> checkoutEvents;
    private final EventBus sessionTracker;

    protected PremiumPresenter(Scheduler ioScheduler, Scheduler mainScheduler, Context context, PremiumRouter router, PremiumInAppBillingManager billingManager, Observable<CircleEntity> circleObservable, PublishSubject<ActivityEvent> activityEvents, PublishSubject<PremiumCheckout> checkoutEvents, BehaviorProcessor<CirclePremiumState> premiumStateProcessor, ModelStoreManager circleCache, EventBus sessionTrackerEventBus, AnalyticsTracker analyticsTracker) {
        super(ioScheduler, mainScheduler);
        this.context = context;
        this.router = router;
        this.billingManager = billingManager;
        this.circleObservable = circleObservable;
        this.activityEvents = activityEvents;
        this.checkoutEvents = checkoutEvents;
        this.premiumStateProcessor = premiumStateProcessor;
        this.circleCache = circleCache;
        this.sessionTracker = sessionTrackerEventBus;
        this.analyticsLogger = analyticsTracker;
    }

    @Override
    public void onStart() {
        // All three streams are observed on the observe scheduler, so the handlers run there, and
        // they are subscribed before billingManager.init() is called.
        addDisposable(this.activityEvents.observeOn(getObserveScheduler()).subscribe((io.reactivex.functions.Consumer<ActivityEvent>) this::onActivityEvent));
        addDisposable(this.circleObservable.observeOn(getObserveScheduler()).subscribe((io.reactivex.functions.Consumer<CircleEntity>) this::onCircleLoaded));
        addDisposable(this.checkoutEvents.observeOn(getObserveScheduler()).subscribe((io.reactivex.functions.Consumer<PremiumCheckout>) this::onCheckoutEvent));
        this.billingManager.init();
    }

    private void onActivityEvent(ActivityEvent event) throws Exception {
        if (event.getActivityState() == ActivityEvent.ActivityState.ON_RESUME) {
            this.billingManager.onResumeHandler();
        } else if (event.getActivityState() == ActivityEvent.ActivityState.ON_PAUSE) {
            this.billingManager.onPauseHandler();
        } else if (event.getActivityState() == ActivityEvent.ActivityState.ON_ACTIVITY_RESULT) {
            this.billingManager.onActivityResultHandler(event.getRequestCode(), event.getResultCode(), event.getData());
        }
    }

    /**
     * Keeps the latest circle for completePurchase, which reads its id, and hands the circle and
     * its members to the billing manager.
     */
    private void onCircleLoaded(CircleEntity circleEntity) throws Exception {
        this.circle = circleEntity;
        this.billingManager.setCircle(circleEntity);
        this.billingManager.setCircleMembers(circleEntity.getMembers());
        this.circleLoaded = true;
    }

    private void onCheckoutEvent(PremiumCheckout checkout) throws Exception {
        // Checkout requests that arrive before the first circle has loaded are dropped, not
        // queued.
        if (this.circleLoaded) {
            startCheckout(checkout);
        }
    }

    @Override
    public void onStop() {
        this.billingManager.destroy();
        dispose();
    }

    public void startCheckout(final PremiumCheckout checkout) {
        // Plan type, tier and listener are all set on the billing manager before its startCheckout
        // is called last.
        this.billingManager.setPlanType(checkout.getPlanType());
        this.billingManager.setPremiumTier(checkout.getPremiumTier());
        this.billingManager.setIABListener(new PremiumInAppBillingManager.IABListener() {
            @Override
            public void premiumStatusUpdated(PremiumStatus premiumStatus) {
            }

            @Override
            public void purchaseCompleted() {
                PremiumPresenter.this.sendPurchaseResult(true);
                PremiumPresenter.this.circleCache.getCircleEntityObservable();
                // The refresh deadline is 30 seconds of uptime after the purchase completes.
                PremiumPresenter.this.scheduleRefresh(checkout, SystemClock.uptimeMillis() + 30000);
            }

            @Override
            public void purchaseCancelled() {
                if (checkout.getListener() != null) {
                    checkout.getListener().purchaseCancelled();
                }
            }

            @Override
            public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo purchaseInfo) {
                boolean plusPremiumDpLiteFeatureEnabled = Features.isEnabledForAnyCircle(PremiumPresenter.this.context, "premiumDpLite");
                boolean send = false;
                String sku = null;
                // Only TIER_1 and TIER_2 set send; any other tier leaves it false, and nothing is
                // logged.
                switch (purchaseInfo.getPremiumTier()) {
                    case TIER_1:
                        sku = "plus";
                        send = true;
                        break;
                    case TIER_2:
                        sku = plusPremiumDpLiteFeatureEnabled ? "driver-protect-light" : "driver-protect";
                        send = true;
                        break;
                }
                String frequency = null;
                switch (purchaseInfo.getPlanType()) {
                    case MONTH:
                        frequency = "monthly";
                        break;
                    case YEAR:
                        frequency = "annual";
                        break;
                    // A plan type other than MONTH or YEAR also suppresses the event; for example,
                    // TIER_2 on YEAR with premiumDpLite enabled logs sku driver-protect-light and
                    // frequency annual.
                    default:
                        send = false;
                        break;
                }
                if (send) {
                    PremiumPresenter.this.analyticsLogger.logEvent("premium-credit-card-viewed", "sku", sku, "default-billing-frequency", frequency);
                }
                // Credit card checkout is shown whether or not the event was logged, and it
                // receives the checkout's listener, which may be null.
                PremiumPresenter.this.router.showCreditCardCheckout(checkout.getCircle(), purchaseInfo, checkout.getListener());
            }
        });
        this.billingManager.startCheckout();
    }

    private void sendPurchaseResult(boolean isPremium) {
        // Emits event code 18 on the session tracker with the premium flag and this class's simple
        // name; it is sent with true when the purchase completes and with false once the refresh
        // ends.
        this.sessionTracker.emit(18, FullscreenProgressArgs.createFullscreenProgressArgs(isPremium, SIMPLE_NAME));
    }

    private void scheduleRefresh(PremiumCheckout checkout, long deadline) {
        // The no-argument Handler uses the calling thread's looper, and each poll runs one second
        // after it is scheduled.
        new Handler().postDelayed(() -> refreshWhenReady(checkout, deadline), 1000);
    }

    // Re-checks every second until the circle reports the purchased tier or the deadline passes.
    private void refreshWhenReady(PremiumCheckout checkout, long deadline) {
        // blockingFirst waits on the current thread for the circle observable's first item. If the
        // deadline passes with no match, the purchase is still completed, so the listener always
        // hears back; a tier that never updates gives about 30 polls, then completion.
        if (this.circleObservable.blockingFirst().getPremiumTier() == checkout.getPremiumTier()) {
            completePurchase(checkout);
        } else if (SystemClock.uptimeMillis() < deadline) {
            scheduleRefresh(checkout, deadline);
        } else {
            completePurchase(checkout);
        }
    }

    private void completePurchase(PremiumCheckout checkout) {
        sendPurchaseResult(false);
        if (checkout.getListener() != null) {
            checkout.getListener().purchaseCompleted();
        }
        // Publishes premium true with the purchased tier and the circle id stored by
        // onCircleLoaded, so this.circle must already be set; the circleLoaded check guarantees
        // that for checkouts arriving as events.
        this.premiumStateProcessor.onNext(new CirclePremiumState(checkout.getPremiumTier(), this.circle.getId().getValue(), true));
    }
}
