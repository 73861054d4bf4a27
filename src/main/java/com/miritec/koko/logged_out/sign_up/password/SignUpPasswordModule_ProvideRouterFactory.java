/*
 * Supplies the router by calling the module's createRouter with values from five providers: the
 * application, two schedulers, the presenter and the sign-up ScreenListener. Each get() fetches
 * all five again and calls createRouter again. That builds a new router and interactor and
 * replaces the interactor stored in the module.
 */
package com.miritec.koko.logged_out.sign_up.password;

import android.app.Application;

import com.miritec.koko.logged_out.sign_up.SignUpInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SignUpPasswordModule_ProvideRouterFactory implements Factory<SignUpPasswordRouter> {
    private final SignUpPasswordModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<SignUpPasswordPresenter> presenterProvider;
    /**
     * Provides the sign-up ScreenListener that the new interactor dispatches to on submit.
     */
    private final Provider<SignUpInteractor.ScreenListener> interactorProvider;

    public SignUpPasswordModule_ProvideRouterFactory(
            SignUpPasswordModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> subscribeSchedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<SignUpPasswordPresenter> presenterProvider,
            Provider<SignUpInteractor.ScreenListener> interactorProvider) {
        // These checks run only with JVM assertions enabled, so in a normal build a null provider
        // surfaces later as a NullPointerException in provideRouter.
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
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    @Override
    public SignUpPasswordRouter get() {
        return provideRouter();
    }

    public SignUpPasswordRouter provideRouter() {  
        // The arguments are fetched left to right before createRouter runs. The presenter fetched
        // here is the one linked to the new interactor. It matches the builder's injected
        // presenter only if presenterProvider returns the same instance both times.
        return Preconditions.checkNotNull(
            module.createRouter(
                applicationProvider.get(),
                subscribeSchedulerProvider.get(),
                observeSchedulerProvider.get(),
                presenterProvider.get(),
                interactorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static counterpart of the constructor, taking the same six arguments.
     */
    public static Factory<SignUpPasswordRouter> create(
            SignUpPasswordModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> subscribeSchedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<SignUpPasswordPresenter> presenterProvider,
            Provider<SignUpInteractor.ScreenListener> interactorProvider) {  
        return new SignUpPasswordModule_ProvideRouterFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, interactorProvider);
    }
}
