/*
 * Supplies the router to Dagger by calling SignInPasswordModule.provideRouter with an application,
 * two schedulers, a presenter and a navigator drawn from its providers. Each get pulls all five
 * dependencies again. It therefore also makes the module build and store a new interactor,
 * replacing the one the interactor factory would return.
 */
package com.miritec.koko.logged_out.sign_in.password;

import android.app.Application;

import com.miritec.koko.logged_out.sign_in.SignInInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class SignInPasswordModule_ProvideRouterFactory implements Factory<SignInPasswordRouter> {
    private final SignInPasswordModule module;

    private final Provider<Application> applicationProvider;

    /**
     * Handed to the module as the interactor's subscribe scheduler.
     */
    private final Provider<Scheduler> ioScheduler;

    /**
     * Handed to the module as the interactor's observe scheduler.
     */
    private final Provider<Scheduler> mainScheduler;

    private final Provider<SignInPasswordPresenter> presenterProvider;

    private final Provider<SignInInteractor.Navigator> listenerProvider;

    public SignInPasswordModule_ProvideRouterFactory(SignInPasswordModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioScheduler, Provider<Scheduler> mainScheduler, Provider<SignInPasswordPresenter> presenterProvider, Provider<SignInInteractor.Navigator> listenerProvider) {
        // These asserts are skipped when Java assertions are disabled, so null providers are not
        // rejected here.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert listenerProvider != null;
        this.listenerProvider = listenerProvider;
    }

    @Override
    public SignInPasswordRouter get() {
        return provideRouter();
    }

    public SignInPasswordRouter provideRouter() {
        // Argument order must match provideRouter's parameters. The two schedulers share one type,
        // so swapping them still compiles but swaps which scheduler subscribes and which observes.
        return Preconditions.checkNotNull(
                module.provideRouter(
                        applicationProvider.get(),
                        ioScheduler.get(),
                        mainScheduler.get(),
                        presenterProvider.get(),
                        listenerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignInPasswordRouter> create(SignInPasswordModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioScheduler, Provider<Scheduler> mainScheduler, Provider<SignInPasswordPresenter> presenterProvider, Provider<SignInInteractor.Navigator> listenerProvider) {
        return new SignInPasswordModule_ProvideRouterFactory(module, applicationProvider, ioScheduler, mainScheduler, presenterProvider, listenerProvider);
    }
}
