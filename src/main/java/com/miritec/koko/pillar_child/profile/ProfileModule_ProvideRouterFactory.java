/*
 * Builds ProfileRouter instances for Dagger by passing twenty provided values to
 * ProfileModule.provideRouter, in the fixed order get() lists them. Construction only stores the
 * module and the providers. Each get() pulls one value from every provider and calls the module
 * anew. The presenter also comes through a provider, so the router is built around whatever
 * presenter that provider yields at get() time. The streams arrive as plain Observables, and only
 * the premium checkout arrives as a PublishSubject.
 */
package com.miritec.koko.pillar_child.profile;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

/**
 * Each get() builds a router; the module builds the interactor along with it.
 */
public final class ProfileModule_ProvideRouterFactory implements Factory<ProfileRouter> {
    /**
     * The same module object serves every get(); only provideRouter is called on it.
     */
    private final ProfileModule module;
    private final Provider<Application> applicationProvider;
    /**
     * Both scheduler providers have the type Scheduler, so only their position separates them.
     * Swapping these two here or in provideRouter's parameters would still compile.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<Context> contextProvider;
    /**
     * Resolved on each get(), so this factory does not hold one presenter itself; what it yields
     * depends on how the provider is bound.
     */
    private final Provider<ProfilePresenter> presenterProvider;
    private final Provider<Observable<CircleEntity>> circleObservableProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<ModelStoreManager> modelStoreManagerProvider;
    private final Provider<MemberRepository> memberRepositoryProvider;
    private final Provider<PlaceRepository> placeRepositoryProvider;
    /**
     * Read-only Observable forms of the record, cell and history streams. The presenter factory
     * takes these three as PublishSubjects instead.
     */
    private final Provider<Observable<ProfileRecord>> profileRecordsProvider;
    private final Provider<Observable<PlaceViewModel>> profileCellsProvider;
    private final Provider<Observable<IntHolder>> historyProvider;
    /**
     * KokoNetworkApi, a different type from the KokoV4NetworkApi the presenter factory passes to
     * ProfilePresenter.
     */
    private final Provider<KokoNetworkApi> networkApiProvider;
    private final Provider<AnalyticsTracker> analyticsProvider;
    /**
     * Same PublishSubject<PremiumCheckout> type that the presenter factory passes to
     * ProfilePresenter.
     */
    private final Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider;
    private final Provider<Observable<Boolean>> visibilityProvider;
    private final Provider<Observable<FeatureFlags>> featureFlagsProvider;
    private final Provider<InAppMessenger> inAppMessengerProvider;
    private final Provider<PremiumInAppBillingManager> billingManagerProvider;

    /**
     * The assert is active only with assertions enabled; a null module otherwise fails at the
     * first get(). None of the twenty providers is checked here.
     */
    public ProfileModule_ProvideRouterFactory(ProfileModule module, Provider<Application> applicationProvider, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<Context> contextProvider, Provider<ProfilePresenter> presenterProvider, Provider<Observable<CircleEntity>> circleObservableProvider, Provider<EventBus> eventBusProvider, Provider<ModelStoreManager> modelStoreManagerProvider, Provider<MemberRepository> memberRepositoryProvider, Provider<PlaceRepository> placeRepositoryProvider, Provider<Observable<ProfileRecord>> profileRecordsProvider, Provider<Observable<PlaceViewModel>> profileCellsProvider, Provider<Observable<IntHolder>> historyProvider, Provider<KokoNetworkApi> networkApiProvider, Provider<AnalyticsTracker> analyticsProvider, Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider, Provider<Observable<Boolean>> visibilityProvider, Provider<Observable<FeatureFlags>> featureFlagsProvider, Provider<InAppMessenger> inAppMessengerProvider, Provider<PremiumInAppBillingManager> billingManagerProvider) {
        assert module != null;
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        this.observeSchedulerProvider = observeSchedulerProvider;
        this.contextProvider = contextProvider;
        this.presenterProvider = presenterProvider;
        this.circleObservableProvider = circleObservableProvider;
        this.eventBusProvider = eventBusProvider;
        this.modelStoreManagerProvider = modelStoreManagerProvider;
        this.memberRepositoryProvider = memberRepositoryProvider;
        this.placeRepositoryProvider = placeRepositoryProvider;
        this.profileRecordsProvider = profileRecordsProvider;
        this.profileCellsProvider = profileCellsProvider;
        this.historyProvider = historyProvider;
        this.networkApiProvider = networkApiProvider;
        this.analyticsProvider = analyticsProvider;
        this.premiumSubjectProvider = premiumSubjectProvider;
        this.visibilityProvider = visibilityProvider;
        this.featureFlagsProvider = featureFlagsProvider;
        this.inAppMessengerProvider = inAppMessengerProvider;
        this.billingManagerProvider = billingManagerProvider;
    }

    @Override
    public ProfileRouter get() {
        // All twenty provider calls run left to right before provideRouter, so one failing
        // provider aborts the build. A null router throws NullPointerException with the message
        // below.
        return Preconditions.checkNotNull(module.provideRouter(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), contextProvider.get(), presenterProvider.get(), circleObservableProvider.get(), eventBusProvider.get(), modelStoreManagerProvider.get(), memberRepositoryProvider.get(), placeRepositoryProvider.get(), profileRecordsProvider.get(), profileCellsProvider.get(), historyProvider.get(), networkApiProvider.get(), analyticsProvider.get(), premiumSubjectProvider.get(), visibilityProvider.get(), featureFlagsProvider.get(), inAppMessengerProvider.get(), billingManagerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Equivalent to the constructor; each call returns a new factory and resolves nothing yet.
     */
    public static Factory<ProfileRouter> create(ProfileModule module, Provider<Application> applicationProvider, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<Context> contextProvider, Provider<ProfilePresenter> presenterProvider, Provider<Observable<CircleEntity>> circleObservableProvider, Provider<EventBus> eventBusProvider, Provider<ModelStoreManager> modelStoreManagerProvider, Provider<MemberRepository> memberRepositoryProvider, Provider<PlaceRepository> placeRepositoryProvider, Provider<Observable<ProfileRecord>> profileRecordsProvider, Provider<Observable<PlaceViewModel>> profileCellsProvider, Provider<Observable<IntHolder>> historyProvider, Provider<KokoNetworkApi> networkApiProvider, Provider<AnalyticsTracker> analyticsProvider, Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider, Provider<Observable<Boolean>> visibilityProvider, Provider<Observable<FeatureFlags>> featureFlagsProvider, Provider<InAppMessenger> inAppMessengerProvider, Provider<PremiumInAppBillingManager> billingManagerProvider) {
        return new ProfileModule_ProvideRouterFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, contextProvider, presenterProvider, circleObservableProvider, eventBusProvider, modelStoreManagerProvider, memberRepositoryProvider, placeRepositoryProvider, profileRecordsProvider, profileCellsProvider, historyProvider, networkApiProvider, analyticsProvider, premiumSubjectProvider, visibilityProvider, featureFlagsProvider, inAppMessengerProvider, billingManagerProvider);
    }
}
