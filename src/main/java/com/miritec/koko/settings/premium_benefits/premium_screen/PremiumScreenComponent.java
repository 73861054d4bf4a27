/*
 * Holds the premium screen's presenter, interactor and router, which injection through the app
 * component's root subcomponent fills in during construction. The nested module builds the router
 * and interactor together, links each to the other and to the presenter, and keeps the interactor
 * in a field for later retrieval. provideModel wraps a fresh fragment as the screen's view state.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class PremiumScreenComponent {

    /**
     * Package-private so the members injector in this package can assign these three fields
     * directly.
     */
    PremiumScreenPresenter presenter;
    PremiumScreenInteractor interactor;
    PremiumScreenRouter controller;

    public PremiumScreenPresenter getPresenter() {
        return presenter;
    }

    public PremiumScreenInteractor getInteractor() {
        return interactor;
    }

    /**
     * Each call creates a new fragment, so every caller gets a separate screen instance.
     */
    public ViewState provideModel() {
        return new ControllerScreen(new PremiumScreenFragment());
    }

    /**
     * The fields stay null until injectMembers returns, so getPresenter and getInteractor only
     * return values after this constructor has finished.
     */
    public PremiumScreenComponent(AppComponent appComponent) {
        appComponent.getRootSubcomponent()
                .getPremiumScreenComponent()
                .injectMembers(this);
    }

    public interface Injector {
        void injectMembers(PremiumScreenComponent component);
    }

    public static class PremiumScreenModule {
        /**
         * Set only by provideController. getInteractor returns null before that call, and each
         * later call replaces the stored interactor.
         */
        private PremiumScreenInteractor interactor;

        public PremiumScreenInteractor getInteractor() {
            return this.interactor;
        }

        public PremiumScreenPresenter providePresenter() {
            return new PremiumScreenPresenter();
        }

        public PremiumScreenRouter provideController(Application application,
                                                     Scheduler subscribeScheduler,
                                                     Scheduler observeScheduler,
                                                     PremiumScreenPresenter presenter,
                                                     Observable<CircleEntity> circleObservable,
                                                     Flowable<CirclePremiumState> source,
                                                     PublishSubject<PremiumCheckout> subject,
                                                     AnalyticsTracker analyticsTracker,
                                                     InAppMessenger inAppMessenger,
                                                     PlaceAlertLimits placeAlertLimits) {
            // The router is built first with only the presenter because the interactor needs the
            // router in its constructor. The router and the presenter receive the interactor
            // afterwards through setters, which closes the cycle.
            PremiumScreenRouter router = new PremiumScreenRouter(presenter);
            interactor = new PremiumScreenInteractor(subscribeScheduler, observeScheduler, presenter, router,
                    circleObservable, source, subject, analyticsTracker, application, inAppMessenger, placeAlertLimits);
            router.setScreen(interactor);
            presenter.setRouter(interactor);
            return router;
        }
    }
}
