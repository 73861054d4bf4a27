/*
 * Dagger factory that builds the pillar home section by taking a value from each of its providers
 * and passing them to PillarHomeModule.providePillarHomeSection, which also creates and wires the
 * presenter. The constructor stores the module and twelve providers. get draws a fresh value from
 * every provider on each call. Since the module method always constructs new objects, each call
 * yields a new section and presenter and replaces the module's presenter field. create is a static
 * shortcut for the constructor with the same argument order.
 */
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

public final class PillarHomeRouterFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AnalyticsTracker> analyticsProvider;
    private final javax.inject.Provider<Application> applicationProvider;
    private final javax.inject.Provider<MemberRepository> memberStoreProvider;
    private final javax.inject.Provider<CircleRepository> circleStoreProvider;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<EventBus> eventBusProvider;
    private final javax.inject.Provider<PlaceRepository> placesStoreProvider;
    /**
     * Module whose providePillarHomeSection does the building on every get call.
     */
    private final PillarHomeModule module;
    /**
     * Supplies the presenter's observe scheduler, passed after the subscribe scheduler.
     */
    private final javax.inject.Provider<Scheduler> observeSchedulerProvider;
    /**
     * Supplies the ModelStoreManager the presenter asks to refresh when the place list changes.
     */
    private final javax.inject.Provider<ModelStoreManager> sectionHandlerProvider;
    /**
     * Supplies the logged-in member id, which the presenter compares with member ids to choose
     * which dialog to show.
     */
    private final javax.inject.Provider<String> loggedInMemberIdProvider;
    /**
     * Supplies the scroller given to both the section and its presenter.
     */
    private final javax.inject.Provider<PillarHomeScroller> scrollerProvider;
    /**
     * Supplies the presenter's subscribe scheduler, passed before the observe scheduler.
     */
    private final javax.inject.Provider<Scheduler> subscribeSchedulerProvider;

    /**
     * Untyped alias that returns the result of get.
     */
    public Object b() {
        return get();
    }

    /**
     * Provider order must match the parameters of providePillarHomeSection.
     * subscribeSchedulerProvider and observeSchedulerProvider are both scheduler providers and
     * loggedInMemberIdProvider supplies the logged-in member id, so swapping the two schedulers
     * still compiles.
     */
    public PillarHomeRouterFactory(PillarHomeModule pillarHomeModule, javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<Scheduler> subscribeSchedulerProvider, javax.inject.Provider<Scheduler> observeSchedulerProvider, javax.inject.Provider<AnalyticsTracker> analyticsProvider, javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<MemberRepository> memberStoreProvider, javax.inject.Provider<PillarHomeScroller> scrollerProvider, javax.inject.Provider<String> loggedInMemberIdProvider, javax.inject.Provider<ModelStoreManager> sectionHandlerProvider, javax.inject.Provider<PlaceRepository> placesStoreProvider, javax.inject.Provider<CircleRepository> circleStoreProvider, javax.inject.Provider<Context> contextProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider surfaces
        // at the first get call.
        assert pillarHomeModule != null;
        this.module = pillarHomeModule;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert eventBusProvider != null;
        this.eventBusProvider = eventBusProvider;
        assert memberStoreProvider != null;
        this.memberStoreProvider = memberStoreProvider;
        assert scrollerProvider != null;
        this.scrollerProvider = scrollerProvider;
        assert loggedInMemberIdProvider != null;
        this.loggedInMemberIdProvider = loggedInMemberIdProvider;
        assert sectionHandlerProvider != null;
        this.sectionHandlerProvider = sectionHandlerProvider;
        assert placesStoreProvider != null;
        this.placesStoreProvider = placesStoreProvider;
        assert circleStoreProvider != null;
        this.circleStoreProvider = circleStoreProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public PillarHomeSection get() {
        // Arguments follow providePillarHomeSection's parameter order, and a null section from the
        // module raises NullPointerException with this message.
        return dagger.internal.Preconditions.checkNotNull(this.module.providePillarHomeSection(this.applicationProvider.get(), this.subscribeSchedulerProvider.get(), this.observeSchedulerProvider.get(), this.analyticsProvider.get(), this.eventBusProvider.get(), this.memberStoreProvider.get(), this.scrollerProvider.get(), this.loggedInMemberIdProvider.get(), this.sectionHandlerProvider.get(), this.placesStoreProvider.get(), this.circleStoreProvider.get(), this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static dagger.internal.Factory<PillarHomeSection> create(PillarHomeModule pillarHomeModule, javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<Scheduler> subscribeSchedulerProvider, javax.inject.Provider<Scheduler> observeSchedulerProvider, javax.inject.Provider<AnalyticsTracker> analyticsProvider, javax.inject.Provider<EventBus> eventBusProvider, javax.inject.Provider<MemberRepository> memberStoreProvider, javax.inject.Provider<PillarHomeScroller> scrollerProvider, javax.inject.Provider<String> loggedInMemberIdProvider, javax.inject.Provider<ModelStoreManager> sectionHandlerProvider, javax.inject.Provider<PlaceRepository> placesStoreProvider, javax.inject.Provider<CircleRepository> circleStoreProvider, javax.inject.Provider<Context> contextProvider) {
        // Passes every argument straight to the constructor in the same order.
        return new PillarHomeRouterFactory(pillarHomeModule, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, analyticsProvider, eventBusProvider, memberStoreProvider, scrollerProvider, loggedInMemberIdProvider, sectionHandlerProvider, placesStoreProvider, circleStoreProvider, contextProvider);
    }
}
