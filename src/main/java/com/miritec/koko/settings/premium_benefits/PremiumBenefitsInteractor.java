/*
 * Picks which premium screen to open once started. onStart takes the first circle's premium state,
 * built from the circle's premium flag and a per-circle carousel feature flag. handlePremiumState
 * then routes to the post-purchase, pre-purchase or premium screen. Both purchase paths set the
 * billing tier, register a billing listener and init the billing manager; the listener opens the
 * screen when a status arrives and then unregisters itself. setView, setInfo and setShowCarousel
 * must be done before the state arrives, because the handlers read those fields then.
 */
package com.miritec.koko.settings.premium_benefits;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;

import io.reactivex.functions.Consumer;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class PremiumBenefitsInteractor extends BaseInteractor<PremiumBenefitsRouter> {

    private static final String TAG = PremiumBenefitsInteractor.class.getSimpleName();

    private final PremiumBenefitsRouter router;
    private final Maybe<PremiumState> premiumState;
    private final PremiumInAppBillingManager billingManager;
    private final EventBus analytics;

    /**
     * Null means no benefits info was supplied, and handlePremiumState branches on that first.
     */
    private PremiumBenefitsInfo info;
    private boolean showCarousel;
    private LifecyclePresenter<?> presenter;

    public void setView(LifecyclePresenter<?> view) {
        this.presenter = view;
    }

    public void setInfo(PremiumBenefitsInfo info) {
        this.info = info;
    }

    public void setShowCarousel(boolean showCarousel) {
        this.showCarousel = showCarousel;
    }

    /**
     * Turns the circle stream into a Maybe of the first circle's premium state. If the stream
     * completes empty, no value arrives and no screen is chosen.
     */
    PremiumBenefitsInteractor(Scheduler subscribeOnScheduler, Scheduler observerOnScheduler,
                              final Application application, PremiumBenefitsRouter router,
                              Observable<CircleEntity> circleObservable,
                              PremiumInAppBillingManager billingManager,
                              EventBus analytics) {
        this(subscribeOnScheduler, observerOnScheduler, router, circleObservable
                .map(circle -> PremiumState.create(application, circle))
                .firstElement(), billingManager, analytics);
    }

    PremiumBenefitsInteractor(Scheduler subscribeOnScheduler,
                              Scheduler observerOnScheduler, PremiumBenefitsRouter router,
                              Maybe<PremiumState> premiumState,
                              PremiumInAppBillingManager billingManager,
                              EventBus analytics) {
        super(subscribeOnScheduler, observerOnScheduler);
        this.router = router;
        this.premiumState = premiumState;
        this.billingManager = billingManager;
        this.analytics = analytics;
    }

    @Override
    public void onStart() {
        // The state is observed on the observe scheduler, so routing and billing calls run there;
        // the subscription is held for onStop to dispose.
        addDisposable(premiumState.observeOn(getObserveScheduler())
                .subscribe(new Consumer<PremiumState>() {
                    @Override
                    public void accept(PremiumState state) throws Exception {
                        handlePremiumState(state);
                    }
                }));
    }

    /**
     * Traced outcomes: info null and premium opens post-purchase with no event. Info null and not
     * premium, or info set with the carousel off, tracks an active event and runs
     * startPurchaseFlow. Info set with the carousel on tracks and runs startPremiumPurchase. In
     * every branch, onStop then disposes the subscriptions, while a registered billing listener
     * stays in place.
     */
    private void handlePremiumState(PremiumState state) throws Exception {
        if (info == null || !state.isCarouselEnabled()) {
            if (info == null) {
                if (state.isPremium()) {
                    router.showPostPurchase(presenter);
                } else {
                    trackPremiumEvent(true);
                    startPurchaseFlow();
                }
            } else {
                trackPremiumEvent(true);
                startPurchaseFlow();
            }
        } else {
            // Info is set and the carousel is enabled
            trackPremiumEvent(true);
            startPremiumPurchase();
        }
        onStop();
    }

    /**
     * Needs info to be non-null because the tier is read from it; handlePremiumState calls this
     * only when info is set.
     */
    private void startPremiumPurchase() {
        billingManager.setPremiumTier(info.getRequiredTier());
        // The listener reacts only to a status update. It tracks an inactive event, opens the
        // premium screen with showCarousel, and then removes itself so a later update does not
        // open the screen again.
        billingManager.setIABListener(new PremiumInAppBillingManager.IABListener() {
            @Override
            public void premiumStatusUpdated(PremiumStatus premiumStatusEntity) {
                trackPremiumEvent(false);
                router.showPremiumScreen(presenter, info, premiumStatusEntity, showCarousel);
                billingManager.setIABListener(null);
            }

            @Override
            public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo creditCardPurchaseInfo) {

            }

            @Override
            public void purchaseCancelled() {
            }

            @Override
            public void purchaseCompleted() {

            }
        });
        // init is called last, after the tier and listener are in place.
        billingManager.init();
    }

    private void startPurchaseFlow() {
        // The null check lets this path run without info, leaving the billing manager's tier as it
        // was.
        if (info != null) {
            billingManager.setPremiumTier(info.getRequiredTier());
        }
        billingManager.setIABListener(new PremiumInAppBillingManager.IABListener() {
            @Override
            public void premiumStatusUpdated(PremiumStatus premiumStatusEntity) {
                trackPremiumEvent(false);
                router.showPrePurchase(presenter, info, premiumStatusEntity);
                billingManager.setIABListener(null);
            }

            @Override
            public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo creditCardPurchaseInfo) {
            }

            @Override
            public void purchaseCancelled() {
            }

            @Override
            public void purchaseCompleted() {
            }
        });
        billingManager.init();
    }

    /**
     * Wraps the active flag and this class's simple name as fullscreen-progress arguments and
     * posts them on the bus under code 18. True is sent before billing starts and false once a
     * status arrives.
     */
    private void trackPremiumEvent(boolean isActive) {
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(isActive, TAG);
        analytics.emit(18, bundle);
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * Immutable pair of flags read once per start to pick the screen.
     */
    static class PremiumState {
        private final boolean premium;
        private final boolean carouselEnabled;

        PremiumState(boolean premium, boolean carouselEnabled) {
            this.premium = premium;
            this.carouselEnabled = carouselEnabled;
        }

        public boolean isPremium() {
            return premium;
        }

        public boolean isCarouselEnabled() {
            return carouselEnabled;
        }

        /**
         * The carousel flag is looked up per circle, keyed by the value of the circle's id.
         */
        static PremiumState create(Context context, CircleEntity circle) {
            return new PremiumState(
                    circle.isPremium(),
                    Features.isEnabled(context, "kokoPremiumCarousel", circle.getId().getValue())
            );
        }
    }

    /**
     * Carries the feature, premium flag and source text through Android parcels. Fields are
     * written and read in the same order: premium as one byte, then feature, then source.
     */
    public static class PremiumBenefitsInfo implements Parcelable {

        public static final Creator<PremiumBenefitsInfo> CREATOR = new Creator<PremiumBenefitsInfo>() {
            @Override
            public PremiumBenefitsInfo createFromParcel(Parcel in) {
                return new PremiumBenefitsInfo(in);
            }

            @Override
            public PremiumBenefitsInfo[] newArray(int size) {
                return new PremiumBenefitsInfo[size];
            }
        };
        private final boolean premium;
        private final CircleFeatures.PremiumFeature feature;
        private final String source;

        public boolean isPremium() {
            return premium;
        }

        public CircleFeatures.PremiumFeature getFeature() {
            return feature;
        }

        public String getSource() {
            return source;
        }

        public PremiumBenefitsInfo(CircleFeatures.PremiumFeature feature, boolean premium, String source) {
            this.premium = premium;
            this.feature = feature;
            this.source = source;
        }

        protected PremiumBenefitsInfo(Parcel in) {
            // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
            this.premium = in.readByte() != 0;
            this.feature = in.readParcelable(CircleFeatures.PremiumFeature.class.getClassLoader());
            this.source = in.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flate) {
            parcel.writeByte(this.premium ? (byte) 1 : (byte) 0);
            parcel.writeParcelable(this.feature, flate);
            parcel.writeString(this.source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the tier straight from feature, so a null feature throws NullPointerException
         * here.
         */
        public CircleFeatures.PremiumTier getRequiredTier() {
            return feature.minimalTierRequired;
        }
    }
}
