/*
 * Dagger factory that creates a SignInInteractor on every get call by pulling one value from each
 * of its eight providers and passing them to SignInModule.provideSignInInteractor. The factory
 * keeps no instance itself, so any sharing comes from how the providers behave. Because the
 * interactor's constructor calls router.setInteractor, each call also rebinds whatever
 * SignInRouter the router provider returns to the new interactor.
 */
package com.miritec.koko.logged_out.sign_in;

import android.content.Context;

import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.root.RootPresenter;
import com.miritec.onboarding.util.LoginUtil;
import com.miritec.onboarding.util.UserLookupUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class SignInInteractorFactory implements Factory<SignInInteractor> {
    private final SignInModule module;
    /**
     * The two Scheduler providers have the same type and differ only by position: the first feeds
     * subscribeOn and the second observeOn. Swapping them at a call site still compiles but moves
     * the work between schedulers.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<SignInRouter> routerProvider;
    private final Provider<UserLookupUtil> userLookupUtilProvider;
    private final Provider<LoginUtil> loginUtilProvider;
    private final Provider<LoggedOutInteractor.ScreenListener> screenListenerProvider;
    private final Provider<RootPresenter.SessionSwitcher> sessionSwitcherProvider;
    private final Provider<Context> contextProvider;

    @Override
    public SignInInteractor get() {
        return provideInteractor();
    }

    public SignInInteractorFactory(SignInModule module,
                                   Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider,
                                   Provider<SignInRouter> routerProvider,
                                   Provider<UserLookupUtil> userLookupUtilProvider,
                                   Provider<LoginUtil> loginUtilProvider,
                                   Provider<LoggedOutInteractor.ScreenListener> screenListenerProvider,
                                   Provider<RootPresenter.SessionSwitcher> sessionSwitcherProvider,
                                   Provider<Context> contextProvider) {
        // Each assert guards one argument, but only when assertions are enabled; otherwise a null
        // provider fails later, on the first get.
        assert module != null;
        this.module = module;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert userLookupUtilProvider != null;
        this.userLookupUtilProvider = userLookupUtilProvider;
        assert loginUtilProvider != null;
        this.loginUtilProvider = loginUtilProvider;
        assert screenListenerProvider != null;
        this.screenListenerProvider = screenListenerProvider;
        assert sessionSwitcherProvider != null;
        this.sessionSwitcherProvider = sessionSwitcherProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public SignInInteractor provideInteractor() {
        // Java evaluates the arguments left to right, so the providers are read in the module's
        // parameter order; a null interactor from the module becomes a NullPointerException with
        // the message below.
        return Preconditions.<SignInInteractor>checkNotNull(
                module.provideSignInInteractor(
                        subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), routerProvider.get(),
                        userLookupUtilProvider.get(), loginUtilProvider.get(), screenListenerProvider.get(),
                        sessionSwitcherProvider.get(), contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignInInteractor> create(SignInModule module,
                                                   Provider<Scheduler> subscribeSchedulerProvider,
                                                   Provider<Scheduler> observeSchedulerProvider,
                                                   Provider<SignInRouter> routerProvider,
                                                   Provider<UserLookupUtil> userLookupUtilProvider,
                                                   Provider<LoginUtil> loginUtilProvider,
                                                   Provider<LoggedOutInteractor.ScreenListener> screenListenerProvider,
                                                   Provider<RootPresenter.SessionSwitcher> sessionSwitcherProvider,
                                                   Provider<Context> contextProvider) {
        // Arguments are forwarded in the constructor's order, which matches the parameter list
        // above, including the subscribe-then-observe order of the schedulers.
        return new SignInInteractorFactory(module, subscribeSchedulerProvider, observeSchedulerProvider,
                routerProvider, userLookupUtilProvider, loginUtilProvider, screenListenerProvider,
                sessionSwitcherProvider, contextProvider);
    }
}
