/*
 * Supplies EditPlaceModel to dependency injection. On each get() it reads every provider once and
 * hands the values in a fixed positional order to PlaceEditModule.createModel. That method also
 * builds the EditPlacePresenter and points the controller at it. Because of this side effect, each
 * call yields a new model and a new presenter, and replaces the presenter the module hands out
 * afterwards.
 */
package com.miritec.koko.places.edit;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class EditPlaceModelFactory implements Factory<EditPlaceModel> {
    /**
     * The module owns the place id, mode and subject, so every model built through this factory
     * shares them.
     */
    private final PlaceEditModule module;

    private final Provider<Application> application;

    /**
     * Both schedulers have the same type, so only their position tells them apart; swapping them
     * at a call site swaps which one is used for subscribing and which for observing.
     */
    private final Provider<Scheduler> subscribeScheduler;

    private final Provider<Scheduler> observeScheduler;

    private final Provider<EditPlaceController2> controller;

    private final Provider<PlaceRepository> placeStore;

    private final Provider<PublishSubject<PremiumCheckout>> premiumSubject;

    private final Provider<EventBus> messenger;

    private final Provider<AnalyticsTracker> analytics;

    private final Provider<Observable<FeatureFlags>> circleObservable;

    private final Provider<InAppMessenger> eventTracker;

    private final Provider<Context> context;

    private final Provider<PremiumInAppBillingManager> premiumManager;

    public EditPlaceModelFactory(
            PlaceEditModule module,
            Provider<Application> application,
            Provider<Scheduler> subscribeScheduler,
            Provider<Scheduler> observeScheduler,
            Provider<EditPlaceController2> controller,
            Provider<PlaceRepository> placeStore,
            Provider<PublishSubject<PremiumCheckout>> premiumSubject,
            Provider<EventBus> messenger,
            Provider<AnalyticsTracker> analytics,
            Provider<Observable<FeatureFlags>> circleObservable,
            Provider<InAppMessenger> eventTracker,
            Provider<Context> context,
            Provider<PremiumInAppBillingManager> premiumManager) {
        // These asserts only run when assertions are enabled in the JVM; otherwise a null provider
        // fails later, at the first get().
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert subscribeScheduler != null;
        this.subscribeScheduler = subscribeScheduler;
        assert observeScheduler != null;
        this.observeScheduler = observeScheduler;
        assert controller != null;
        this.controller = controller;
        assert placeStore != null;
        this.placeStore = placeStore;
        assert premiumSubject != null;
        this.premiumSubject = premiumSubject;
        assert messenger != null;
        this.messenger = messenger;
        assert analytics != null;
        this.analytics = analytics;
        assert circleObservable != null;
        this.circleObservable = circleObservable;
        assert eventTracker != null;
        this.eventTracker = eventTracker;
        assert context != null;
        this.context = context;
        assert premiumManager != null;
        this.premiumManager = premiumManager;
    }

    @Override
    public EditPlaceModel get() {
        return provideModel();
    }

    public EditPlaceModel provideModel() {
        // Arguments are evaluated left to right, so the providers are queried in declaration order
        // before createModel runs; a null model throws NullPointerException with the message
        // below.
        return Preconditions.checkNotNull(
                module.createModel(
                        application.get(),
                        subscribeScheduler.get(),
                        observeScheduler.get(),
                        controller.get(),
                        placeStore.get(),
                        premiumSubject.get(),
                        messenger.get(),
                        analytics.get(),
                        circleObservable.get(),
                        eventTracker.get(),
                        context.get(),
                        premiumManager.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    /**
     * Only forwards to the constructor, keeping the same parameter order.
     */
    public static Factory<EditPlaceModel> create(
            PlaceEditModule module,
            Provider<Application> application,
            Provider<Scheduler> subscribeScheduler,
            Provider<Scheduler> observeScheduler,
            Provider<EditPlaceController2> controller,
            Provider<PlaceRepository> placeStore,
            Provider<PublishSubject<PremiumCheckout>> premiumSubject,
            Provider<EventBus> messenger,
            Provider<AnalyticsTracker> analytics,
            Provider<Observable<FeatureFlags>> circleObservable,
            Provider<InAppMessenger> eventTracker,
            Provider<Context> context,
            Provider<PremiumInAppBillingManager> premiumManager) {
        return new EditPlaceModelFactory(
                module,
                application,
                subscribeScheduler,
                observeScheduler,
                controller,
                placeStore,
                premiumSubject,
                messenger,
                analytics,
                circleObservable,
                eventTracker,
                context,
                premiumManager
        );
    }
}
