/*
 * Supplies EditEmailRouter by pulling one value from each of nine providers and passing them in
 * parameter order to EditEmailModule.provideRouter. That method also creates the interactor and
 * links it to the presenter and the router. The factory is built once through create or the
 * constructor, and get may then be called repeatedly. Each call re-reads every provider and
 * produces a new router together with a new interactor.
 */
package com.miritec.koko.settings.edit_email;

import android.app.Application;
import android.content.Context;
import android.view.MenuItem;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;

import javax.inject.Provider;

public final class EditEmailModule_ProvideRouterFactory implements Factory<EditEmailRouter> {
    private final EditEmailModule module;

    /**
     * Fills provideRouter's first argument; the module builds the interactor from the separate
     * Context provider.
     */
    private final Provider<Application> applicationProvider;

    /**
     * This and the next field share the Scheduler type, so only their order tells them apart:
     * provideRouter takes the subscribe scheduler first, then the observe scheduler.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;

    private final Provider<Scheduler> observeSchedulerProvider;

    /**
     * The presenter passed into provideRouter, which calls setInteractor on it. The view's
     * onViewAttached then starts the interactor through that link.
     */
    private final Provider<EditEmailPresenter> presenterProvider;

    /**
     * Context given to the interactor, which uses it to resolve the active circle.
     */
    private final Provider<Context> contextProvider;
    /**
     * Read-side member source used by the interactor in onStart.
     */
    private final Provider<MemberRepository> memberStoreProvider;
    /**
     * Must yield the same subject the presenter exposes, or save clicks would never reach the
     * interactor.
     */
    private final Provider<Observable<MenuItem>> menuItemObservableProvider;
    /**
     * Write-side store the interactor calls when saving.
     */
    private final Provider<MemberStore> memberUpdaterProvider;
    private final Provider<AnalyticsTracker> analyticsProvider;

    public EditEmailModule_ProvideRouterFactory(
            EditEmailModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> subscribeSchedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<EditEmailPresenter> presenterProvider,
            Provider<Context> contextProvider,
            Provider<MemberRepository> memberStoreProvider,
            Provider<Observable<MenuItem>> menuItemObservableProvider,
            Provider<MemberStore> memberUpdaterProvider,
            Provider<AnalyticsTracker> analyticsProvider) {
        // Each check runs only with assertions enabled; when they are off, a null provider
        // surfaces as a NullPointerException in provideRouter.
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
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert memberStoreProvider != null;
        this.memberStoreProvider = memberStoreProvider;
        assert menuItemObservableProvider != null;
        this.menuItemObservableProvider = menuItemObservableProvider;
        assert memberUpdaterProvider != null;
        this.memberUpdaterProvider = memberUpdaterProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public EditEmailRouter get() {
        return provideRouter();
    }

    public EditEmailRouter provideRouter() {
        // Providers are read in this listed order. Swapping the two scheduler providers would
        // still compile, because they share a type. A null router from the module throws
        // NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.provideRouter(
                        applicationProvider.get(),
                        subscribeSchedulerProvider.get(),
                        observeSchedulerProvider.get(),
                        presenterProvider.get(),
                        contextProvider.get(),
                        memberStoreProvider.get(),
                        menuItemObservableProvider.get(),
                        memberUpdaterProvider.get(),
                        analyticsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point equivalent to the constructor; arguments follow the same order.
     */
    public static Factory<EditEmailRouter> create(
            EditEmailModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> subscribeSchedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<EditEmailPresenter> presenterProvider,
            Provider<Context> contextProvider,
            Provider<MemberRepository> memberStoreProvider,
            Provider<Observable<MenuItem>> menuItemObservableProvider,
            Provider<MemberStore> memberUpdaterProvider,
            Provider<AnalyticsTracker> analyticsProvider) {
        return new EditEmailModule_ProvideRouterFactory(
                module,
                applicationProvider,
                subscribeSchedulerProvider,
                observeSchedulerProvider,
                presenterProvider,
                contextProvider,
                memberStoreProvider,
                menuItemObservableProvider,
                memberUpdaterProvider,
                analyticsProvider);
    }
}
