/*
 * Builds the premium screen router by pulling one value from each of ten providers and passing
 * them to the module's provideController, which also creates and stores the interactor. get and
 * provideController do the same work, and create is a static alternative to the constructor. Every
 * call asks all providers again and runs the module method again. Each call therefore yields a new
 * router and a new interactor, and that interactor replaces the one the module holds.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import android.app.Application;

import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get returns Object, while provideController returns the
 * typed router.
 */
public final class PremiumScreenModule_ProvideControllerFactory implements Factory {
    private final PremiumScreenComponent.PremiumScreenModule module;
    /**
     * Each provider field maps to one provideController parameter, in the same order.
     */
    private final Provider<Application> applicationProvider;
    /**
     * Both scheduler providers have the same type, so swapping them still compiles but hands the
     * interactor its subscribe and observe schedulers the wrong way round.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<PremiumScreenPresenter> presenterProvider;
    private final Provider<Observable<CircleEntity>> circleObservableProvider;
    private final Provider<Flowable<CirclePremiumState>> sourceProvider;
    private final Provider<PublishSubject<PremiumCheckout>> subjectProvider;
    /**
     * utilsProvider, utilitiesProvider and premiumProvider supply the AnalyticsTracker,
     * InAppMessenger and PlaceAlertLimits respectively.
     */
    private final Provider<AnalyticsTracker> utilsProvider;
    private final Provider<InAppMessenger> utilitiesProvider;
    private final Provider<PlaceAlertLimits> premiumProvider;

    /**
     * Delegates to provideController, so a caller of the untyped get receives the router as an
     * Object.
     */
    @Override
    public Object get() {
        return provideController();
    }

    /**
     * Each assert runs only when the JVM has assertions enabled. Without them, a null provider
     * surfaces later as a NullPointerException inside provideController.
     */
    public PremiumScreenModule_ProvideControllerFactory(PremiumScreenComponent.PremiumScreenModule module,
                                                        Provider<Application> applicationProvider,
                                                        Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider,
                                                        Provider<PremiumScreenPresenter> presenterProvider,
                                                        Provider<Observable<CircleEntity>> circleObservableProvider,
                                                        Provider<Flowable<CirclePremiumState>> sourceProvider,
                                                        Provider<PublishSubject<PremiumCheckout>> subjectProvider,
                                                        Provider<AnalyticsTracker> utilsProvider,
                                                        Provider<InAppMessenger> utilitiesProvider,
                                                        Provider<PlaceAlertLimits> premiumProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert circleObservableProvider != null;
        this.circleObservableProvider = circleObservableProvider;
        assert sourceProvider != null;
        this.sourceProvider = sourceProvider;
        assert subjectProvider != null;
        this.subjectProvider = subjectProvider;
        assert utilsProvider != null;
        this.utilsProvider = utilsProvider;
        assert utilitiesProvider != null;
        this.utilitiesProvider = utilitiesProvider;
        assert premiumProvider != null;
        this.premiumProvider = premiumProvider;
    }

    /**
     * The providers are queried left to right in argument order before the module method runs. A
     * null return from the module throws a NullPointerException carrying the given message.
     */
    public PremiumScreenRouter provideController() {
        return Preconditions.checkNotNull(
                module.provideController(applicationProvider.get(), subscribeSchedulerProvider.get(),
                        observeSchedulerProvider.get(), presenterProvider.get(),
                        circleObservableProvider.get(), sourceProvider.get(),
                        subjectProvider.get(), utilsProvider.get(),
                        utilitiesProvider.get(), premiumProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes the same arguments in the same order as the constructor and returns the instance typed
     * as a router factory.
     */
    public static Factory<PremiumScreenRouter> create(PremiumScreenComponent.PremiumScreenModule module,
                                 Provider<Application> applicationProvider,
                                 Provider<Scheduler> subscribeSchedulerProvider,
                                 Provider<Scheduler> observeSchedulerProvider,
                                 Provider<PremiumScreenPresenter> presenterProvider,
                                 Provider<Observable<CircleEntity>> circleObservableProvider,
                                 Provider<Flowable<CirclePremiumState>> sourceProvider,
                                 Provider<PublishSubject<PremiumCheckout>> subjectProvider,
                                 Provider<AnalyticsTracker> utilsProvider,
                                 Provider<InAppMessenger> utilitiesProvider,
                                 Provider<PlaceAlertLimits> premiumProvider) {
        return new PremiumScreenModule_ProvideControllerFactory(module,
                applicationProvider,
                subscribeSchedulerProvider,
                observeSchedulerProvider,
                presenterProvider,
                circleObservableProvider,
                sourceProvider,
                subjectProvider,
                utilsProvider,
                utilitiesProvider,
                premiumProvider);
    }
}
