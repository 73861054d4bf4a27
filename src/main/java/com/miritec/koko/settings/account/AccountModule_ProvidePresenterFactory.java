/*
 * Dagger factory for AccountSettingsPresenter. Each get reads every dependency from its provider
 * and passes them to AccountModule.providePresenter in its parameter order. Nothing is cached
 * here, so each get builds a new settings presenter and list presenter and overwrites the module's
 * listPresenter. A null result is rejected with an exception.
 */
package com.miritec.koko.settings.account;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class AccountModule_ProvidePresenterFactory implements Factory<AccountSettingsPresenter> {
    /**
     * Module that does the building. It is shared by every get on this factory.
     */
    private final AccountModule module;
    private final Provider<Application> $$NexusModule_ApplicationProvider;
    /**
     * The two scheduler providers have the same type, so only the argument order decides which
     * scheduler is used for subscribing and which for observing.
     */
    private final Provider<Scheduler> $$KokoAppSchedulersModule_SubscribeSchedulerProvider;
    private final Provider<Scheduler> $$KokoAppSchedulersModule_ObserveSchedulerProvider;
    private final Provider<AccountViewModel> $$KokoAccountModule_ViewModelProvider;
    private final Provider<EventBus> $$TrackerModules$_TrackerProvider;
    private final Provider<Context> $$NexusModule_ContextProvider;
    private final Provider<MemberRepository> $$KokoRepositoryModule_MemberStoreProvider;
    private final Provider<AnalyticsTracker> $$CoreAnalyticsModule_AnalyticsTrackerProvider;

    /**
     * The constructor only stores the providers. None of them is called until get, so dependencies
     * are resolved lazily at each get.
     */
    public AccountModule_ProvidePresenterFactory(AccountModule module,
                                                 Provider<Application> $$NexusModule_ApplicationProvider,
                                                 Provider<Scheduler> $$KokoAppSchedulersModule_SubscribeSchedulerProvider,
                                                 Provider<Scheduler> $$KokoAppSchedulersModule_ObserveSchedulerProvider,
                                                 Provider<AccountViewModel> $$KokoAccountModule_ViewModelProvider,
                                                 Provider<EventBus> $$TrackerModules$_TrackerProvider,
                                                 Provider<Context> $$NexusModule_ContextProvider,
                                                 Provider<MemberRepository> $$KokoRepositoryModule_MemberStoreProvider,
                                                 Provider<AnalyticsTracker> $$CoreAnalyticsModule_AnalyticsTrackerProvider) {
        // These checks are asserts and only run with assertions enabled. Otherwise a null provider
        // is accepted here and causes a NullPointerException later, in providePresenter.
        assert module != null;
        this.module = module;
        assert $$NexusModule_ApplicationProvider != null;
        this.$$NexusModule_ApplicationProvider = $$NexusModule_ApplicationProvider;
        assert $$KokoAppSchedulersModule_SubscribeSchedulerProvider != null;
        this.$$KokoAppSchedulersModule_SubscribeSchedulerProvider = $$KokoAppSchedulersModule_SubscribeSchedulerProvider;
        assert $$KokoAppSchedulersModule_ObserveSchedulerProvider != null;
        this.$$KokoAppSchedulersModule_ObserveSchedulerProvider = $$KokoAppSchedulersModule_ObserveSchedulerProvider;
        assert $$KokoAccountModule_ViewModelProvider != null;
        this.$$KokoAccountModule_ViewModelProvider = $$KokoAccountModule_ViewModelProvider;
        assert $$TrackerModules$_TrackerProvider != null;
        this.$$TrackerModules$_TrackerProvider = $$TrackerModules$_TrackerProvider;
        assert $$NexusModule_ContextProvider != null;
        this.$$NexusModule_ContextProvider = $$NexusModule_ContextProvider;
        assert $$KokoRepositoryModule_MemberStoreProvider != null;
        this.$$KokoRepositoryModule_MemberStoreProvider = $$KokoRepositoryModule_MemberStoreProvider;
        assert $$CoreAnalyticsModule_AnalyticsTrackerProvider != null;
        this.$$CoreAnalyticsModule_AnalyticsTrackerProvider = $$CoreAnalyticsModule_AnalyticsTrackerProvider;
    }

    /**
     * Delegates straight to providePresenter on every call.
     */
    @Override
    public AccountSettingsPresenter get() {
        return providePresenter();
    }

    /**
     * Same as calling the constructor with the same arguments.
     */
    public static Factory<AccountSettingsPresenter> create(AccountModule module,
                                                           Provider<Application> $$NexusModule_ApplicationProvider,
                                                           Provider<Scheduler> $$KokoAppSchedulersModule_SubscribeSchedulerProvider,
                                                           Provider<Scheduler> $$KokoAppSchedulersModule_ObserveSchedulerProvider,
                                                           Provider<AccountViewModel> $$KokoAccountModule_ViewModelProvider,
                                                           Provider<EventBus> $$TrackerModules$_TrackerProvider,
                                                           Provider<Context> $$NexusModule_ContextProvider,
                                                           Provider<MemberRepository> $$KokoRepositoryModule_MemberStoreProvider,
                                                           Provider<AnalyticsTracker> $$CoreAnalyticsModule_AnalyticsTrackerProvider) {
        return new AccountModule_ProvidePresenterFactory(module, $$NexusModule_ApplicationProvider, $$KokoAppSchedulersModule_SubscribeSchedulerProvider, $$KokoAppSchedulersModule_ObserveSchedulerProvider, $$KokoAccountModule_ViewModelProvider, $$TrackerModules$_TrackerProvider, $$NexusModule_ContextProvider, $$KokoRepositoryModule_MemberStoreProvider, $$CoreAnalyticsModule_AnalyticsTrackerProvider);
    }

    /**
     * The argument order must match the module method: application, subscribe scheduler, observe
     * scheduler, view model, event bus, context, member repository, analytics. Swapping the two
     * Scheduler providers would still compile but would swap the threads.
     */
    public AccountSettingsPresenter providePresenter() {
        // checkNotNull throws with the given message if the module method returns null.
        return Preconditions.checkNotNull(module.providePresenter($$NexusModule_ApplicationProvider.get(), $$KokoAppSchedulersModule_SubscribeSchedulerProvider.get(), $$KokoAppSchedulersModule_ObserveSchedulerProvider.get(), $$KokoAccountModule_ViewModelProvider.get(), $$TrackerModules$_TrackerProvider.get(), $$NexusModule_ContextProvider.get(), $$KokoRepositoryModule_MemberStoreProvider.get(), $$CoreAnalyticsModule_AnalyticsTrackerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
