package com.miritec.koko.pillar_home;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Scheduler;

/**
 * Provider that builds PillarHomeSection, and with it a new PillarHomePresenter, through
 * PillarHomeModule.
 */
public final class PillarHomeRouterFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AnalyticsTracker> analyticsProvider;
    private final javax.inject.Provider<Application> applicationProvider;
    private final javax.inject.Provider<MemberRepository> memberStoreProvider;
    private final javax.inject.Provider<CircleRepository> circleStoreProvider;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<EventBus> eventBusProvider;
    private final javax.inject.Provider<PlaceRepository> placesStoreProvider;
    private final PillarHomeModule module;
    private final javax.inject.Provider<Scheduler> observeSchedulerProvider;
    private final javax.inject.Provider<ModelStoreManager> sectionHandlerProvider;
    private final javax.inject.Provider<String> loggedInMemberIdProvider;
    private final javax.inject.Provider<PillarHomeScroller> scrollerProvider;
    private final javax.inject.Provider<Scheduler> subscribeSchedulerProvider;

    public Object b() {
        return get();
    }

    /**
     * Provider order must match the parameters of providePillarHomeSection. provider2 and
     * provider3 are both scheduler providers and provider8 supplies the logged-in member id, so
     * swapping the two schedulers still compiles.
     */
    public PillarHomeRouterFactory(PillarHomeModule pillarHomeModule, javax.inject.Provider<Application> provider, javax.inject.Provider<Scheduler> provider2, javax.inject.Provider<Scheduler> provider3, javax.inject.Provider<AnalyticsTracker> provider4, javax.inject.Provider<EventBus> provider5, javax.inject.Provider<MemberRepository> provider6, javax.inject.Provider<PillarHomeScroller> provider7, javax.inject.Provider<String> provider8, javax.inject.Provider<ModelStoreManager> provider9, javax.inject.Provider<PlaceRepository> provider10, javax.inject.Provider<CircleRepository> provider11, javax.inject.Provider<Context> provider12) {
        // Java assert only runs with assertions enabled; otherwise null providers are stored.
        assert pillarHomeModule != null;
        this.module = pillarHomeModule;
        assert provider != null;
        this.applicationProvider = provider;
        assert provider2 != null;
        this.subscribeSchedulerProvider = provider2;
        assert provider3 != null;
        this.observeSchedulerProvider = provider3;
        assert provider4 != null;
        this.analyticsProvider = provider4;
        assert provider5 != null;
        this.eventBusProvider = provider5;
        assert provider6 != null;
        this.memberStoreProvider = provider6;
        assert provider7 != null;
        this.scrollerProvider = provider7;
        assert provider8 != null;
        this.loggedInMemberIdProvider = provider8;
        assert provider9 != null;
        this.sectionHandlerProvider = provider9;
        assert provider10 != null;
        this.placesStoreProvider = provider10;
        assert provider11 != null;
        this.circleStoreProvider = provider11;
        assert provider12 != null;
        this.contextProvider = provider12;
    }

    /**
     * Every call builds a new section and presenter and overwrites module.presenter, so a caller
     * that needs one instance must keep the result.
     */
    public PillarHomeSection get() {
        return dagger.internal.Preconditions.checkNotNull(this.module.providePillarHomeSection(this.applicationProvider.get(), this.subscribeSchedulerProvider.get(), this.observeSchedulerProvider.get(), this.analyticsProvider.get(), this.eventBusProvider.get(), this.memberStoreProvider.get(), this.scrollerProvider.get(), this.loggedInMemberIdProvider.get(), this.sectionHandlerProvider.get(), this.placesStoreProvider.get(), this.circleStoreProvider.get(), this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes the same argument order as the constructor.
     */
    public static dagger.internal.Factory<PillarHomeSection> create(PillarHomeModule pillarHomeModule, javax.inject.Provider<Application> provider, javax.inject.Provider<Scheduler> provider2, javax.inject.Provider<Scheduler> provider3, javax.inject.Provider<AnalyticsTracker> provider4, javax.inject.Provider<EventBus> provider5, javax.inject.Provider<MemberRepository> provider6, javax.inject.Provider<PillarHomeScroller> provider7, javax.inject.Provider<String> provider8, javax.inject.Provider<ModelStoreManager> provider9, javax.inject.Provider<PlaceRepository> provider10, javax.inject.Provider<CircleRepository> provider11, javax.inject.Provider<Context> provider12) {
        return new PillarHomeRouterFactory(pillarHomeModule, provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11, provider12);
    }
}
