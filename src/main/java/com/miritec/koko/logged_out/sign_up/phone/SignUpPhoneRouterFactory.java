/*
 * Supplies the screen's router by pulling the application, two schedulers, a presenter and the
 * sign-up listener from their providers and passing them to the module's provideRouter. Each get
 * builds a new router and, through the module, a new interactor, which replaces the one
 * provideInteractor returns. create is a static shorthand for the constructor.
 */
package com.miritec.koko.logged_out.sign_up.phone;

import android.app.Application;

import com.miritec.koko.logged_out.sign_up.SignUpInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SignUpPhoneRouterFactory implements Factory<SignUpPhoneRouter> {
    private final SignUpPhoneModule module;
    private final Provider<Application> applicationProvider;
    /**
     * Two providers of the same Scheduler type, told apart only by position: the first becomes the
     * interactor's subscribe scheduler, the second its observe scheduler.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<SignUpPhonePresenter> presenterProvider;
    private final Provider<SignUpInteractor.ScreenListener> signUpListenerProvider;

    @Override
    public SignUpPhoneRouter get() {
        return createRouter();
    }

    public SignUpPhoneRouterFactory(SignUpPhoneModule module,
                                    Provider<Application> applicationProvider,
                                    Provider<Scheduler> subscribeSchedulerProvider,
                                    Provider<Scheduler> observeSchedulerProvider,
                                    Provider<SignUpPhonePresenter> presenterProvider,
                                    Provider<SignUpInteractor.ScreenListener> signUpListenerProvider) {
        // Each assert checks a provider only when assertions are enabled.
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
        assert signUpListenerProvider != null;
        this.signUpListenerProvider = signUpListenerProvider;
    }

    public SignUpPhoneRouter createRouter() {
        // All five providers are read on every call, and the presenter taken here is the one wired
        // to the new interactor and router. A null router fails with NullPointerException.
        return Preconditions.checkNotNull(module.provideRouter(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), presenterProvider.get(), signUpListenerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpPhoneRouter> create(SignUpPhoneModule module,
                                                    Provider<Application> applicationProvider,
                                                    Provider<Scheduler> subscribeSchedulerProvider,
                                                    Provider<Scheduler> observeSchedulerProvider,
                                                    Provider<SignUpPhonePresenter> presenterProvider,
                                                    Provider<SignUpInteractor.ScreenListener> signUpListenerProvider) {
        return new SignUpPhoneRouterFactory(module, applicationProvider, subscribeSchedulerProvider,
            observeSchedulerProvider, presenterProvider, signUpListenerProvider);
    }
}
