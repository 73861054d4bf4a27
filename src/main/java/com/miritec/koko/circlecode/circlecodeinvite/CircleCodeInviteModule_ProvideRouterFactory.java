/*
 * Builds the router by fetching one value from each of eleven providers and passing them, in
 * parameter order, to the module's provideRouter. That call also creates the interactor and stores
 * it on the module, so calling get() here is what lets the interactor factory return something.
 * Every get() repeats the whole construction, producing a new router and replacing the stored
 * interactor.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import android.content.Context;
import android.view.MenuItem;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CircleCodeInviteModule_ProvideRouterFactory implements Factory<InviteRouter> {
    /**
     * Module whose provideRouter does the actual construction and keeps the interactor.
     */
    private final CircleCodeInviteModule module;

    /**
     * Scheduler for subscription work; it has the same type as the next provider, so only its
     * position in the constructor tells them apart.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;

    /**
     * Scheduler the interactor observes results on; swapping it with the previous one would not be
     * caught by the compiler.
     */
    private final Provider<Scheduler> observeSchedulerProvider;

    /**
     * Presenter that the router is built around and that receives the interactor through
     * setRouter.
     */
    private final Provider<InvitePresenter> presenterProvider;

    /**
     * Supplies the code manager whose cache decides whether a code must be fetched.
     */
    private final Provider<CircleCodesStateManager> circleCodesProvider;

    /**
     * Menu clicks the interactor watches for the Done item.
     */
    private final Provider<Observable<MenuItem>> menuItemObservableProvider;

    /**
     * Circle stream whose first item gives the id of the code to load.
     */
    private final Provider<Observable<CircleEntity>> circleObservableProvider;

    /**
     * Context passed to the interactor for the code service call.
     */
    private final Provider<Context> contextProvider;

    /**
     * Analytics sink for the screen's view and tap events.
     */
    private final Provider<AnalyticsTracker> analyticsProvider;

    /**
     * Activity events whose results tell the interactor that a share finished.
     */
    private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

    /**
     * Event bus passed on as the interactor's progress channel.
     */
    private final Provider<EventBus> core360Provider;

    /**
     * Member stream read for the admin flag in analytics events.
     */
    private final Provider<Flowable<MemberEntity>> memberObservableProvider;

    public CircleCodeInviteModule_ProvideRouterFactory(
            CircleCodeInviteModule module,
            Provider<Scheduler> subscribeSchedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<InvitePresenter> presenterProvider,
            Provider<CircleCodesStateManager> circleCodesProvider,
            Provider<Observable<MenuItem>> menuItemObservableProvider,
            Provider<Observable<CircleEntity>> circleObservableProvider,
            Provider<Context> contextProvider,
            Provider<AnalyticsTracker> analyticsProvider,
            Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
            Provider<EventBus> core360Provider,
            Provider<Flowable<MemberEntity>> memberObservableProvider) {
        // Each assert checks its argument for null only with assertions enabled; otherwise a null
        // provider surfaces later inside get().
        assert module != null;
        this.module = module;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert circleCodesProvider != null;
        this.circleCodesProvider = circleCodesProvider;
        assert menuItemObservableProvider != null;
        this.menuItemObservableProvider = menuItemObservableProvider;
        assert circleObservableProvider != null;
        this.circleObservableProvider = circleObservableProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert activityEventsProvider != null;
        this.activityEventsProvider = activityEventsProvider;
        assert core360Provider != null;
        this.core360Provider = core360Provider;
        assert memberObservableProvider != null;
        this.memberObservableProvider = memberObservableProvider;
    }

    @Override
    public InviteRouter get() {
        // Every provider is queried on each call before provideRouter runs, and a null router
        // would make checkNotNull throw with the message below.
        return Preconditions.checkNotNull(
                module.provideRouter(
                        subscribeSchedulerProvider.get(),
                        observeSchedulerProvider.get(),
                        presenterProvider.get(),
                        circleCodesProvider.get(),
                        menuItemObservableProvider.get(),
                        circleObservableProvider.get(),
                        contextProvider.get(),
                        analyticsProvider.get(),
                        activityEventsProvider.get(),
                        core360Provider.get(),
                        memberObservableProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut to the constructor, taking the same arguments in the same order.
     */
    public static Factory<InviteRouter> create(
            CircleCodeInviteModule module,
            Provider<Scheduler> subscribeSchedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<InvitePresenter> presenterProvider,
            Provider<CircleCodesStateManager> circleCodesProvider,
            Provider<Observable<MenuItem>> menuItemObservableProvider,
            Provider<Observable<CircleEntity>> circleObservableProvider,
            Provider<Context> contextProvider,
            Provider<AnalyticsTracker> analyticsProvider,
            Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
            Provider<EventBus> core360Provider,
            Provider<Flowable<MemberEntity>> memberObservableProvider) {
        return new CircleCodeInviteModule_ProvideRouterFactory(
                module,
                subscribeSchedulerProvider,
                observeSchedulerProvider,
                presenterProvider,
                circleCodesProvider,
                menuItemObservableProvider,
                circleObservableProvider,
                contextProvider,
                analyticsProvider,
                activityEventsProvider,
                core360Provider,
                memberObservableProvider);
    }
}
